/*
 * Tests the rules of PortDataHolder and ShipDataHolder by calling them directly, mostly without
 * Game on screen. Covered are building cycles started by NewTimer, the AI's choices of upgrades
 * and new buildings, fire sales and bankruptcy, ship arrival through PortArrive, and the number
 * formatting of GameShipsFrag.PrettyOutput. Timer callbacks run only when a test advances the
 * paused main looper. The shipBoundForBremen helper prepares one loaded ship for the three docking
 * tests.
 */
package com.gardenor.mercantilism;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The holder rules that the game's jobs rest on, with no page shown. */
@RunWith(RobolectricTestRunner.class)
public class HolderRulesTest {

    /**
     * Resets the static holders, so that each rule is tested against the default game.
     */
    @Before
    public void setUp() {
        Fresh.game();
    }

    @Test
    public void aBuildingShortOfInputsRunsOnWhatIsInStockAndStopsWithNone() {
        // Bergen's Fishery needs 150 Salt for 300 Cod; with 75 it makes 150.
        PortDataHolder.Res[9][1] = 75;
        int cod = PortDataHolder.Res[10][1];
        // NewTimer takes the inputs when the cycle starts, so Salt drops from 75 to 0 at once. It
        // also scales the cycle to the stock: 75 of the 150 needed halves the output from 300 to
        // 150.
        PortDataHolder.NewTimer(1, 1);
        assertEquals(75, PortDataHolder.BuildingInput0No[1][1]);
        assertEquals(0, PortDataHolder.Res[9][1]);
        assertEquals(150, PortDataHolder.BuildingOutputNo[1][1]);
        assertFalse(PortDataHolder.TradingExternally[9][1]); // the AI keeps a short input
        // Idling one Fishery cycle length finishes the shortened cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PortDataHolder.BuildingTypeMillis[11]));
        assertEquals(cod + 150, PortDataHolder.Res[10][1]);
        assertNull(PortDataHolder.BuildingTimer[1][1]); // no Salt left for another cycle

        // Amsterdam's Customs House without Copper stops, and so does its effect.
        PortDataHolder.Res[3][0] = 0;
        // Slot 2 of Amsterdam gets no timer without Copper, and CustomsActive is cleared with it.
        // The port's customs effect is therefore tied to that building running.
        PortDataHolder.NewTimer(0, 2);
        assertNull(PortDataHolder.BuildingTimer[0][2]);
        assertFalse(PortDataHolder.CustomsActive[0]);
    }

    @Test
    public void theAiUpgradesOnlyWithCashToSpare() {
        // 12999 is one short of 13000, so no upgrade happens and the level stays 1.
        PortDataHolder.Res[0][1] = 12999; // 5000 for the upgrade and 8000 kept back, less one
        PortDataHolder.NewTimer(1, 1);
        assertEquals(1, PortDataHolder.BuildLevs[1][1]);

        // Clears the timer left by the first call, so the second NewTimer starts alone.
        Game.StopTimers(PortDataHolder.BuildingTimer);
        PortDataHolder.Res[0][1] = 13000;
        int lumber = PortDataHolder.Res[7][1];
        // At exactly 13000 the upgrade goes through: 5000 is spent, leaving the 8000 reserve, and
        // 400 Lumber is used.
        PortDataHolder.NewTimer(1, 1);
        assertEquals(2, PortDataHolder.BuildLevs[1][1]);
        assertEquals(8000, PortDataHolder.Res[0][1]);
        assertEquals(lumber - 400, PortDataHolder.Res[7][1]);
    }

    @Test
    public void theAiBuildsTheAffordableSupportBuildingWithMostInputsInStock() {
        PortDataHolder.Res[0][1] = 34000; // over 5 × 5000 + 8000, and too little to upgrade it after
        PortDataHolder.Res[7][1] = 3000;
        PortDataHolder.Res[3][1] = 3000;
        PortDataHolder.Res[4][1] = 1000; // too little Glass for Customs, Church or University
        PortDataHolder.Res[2][1] = 60000; // Cloth: the Customs House would score highest
        PortDataHolder.Res[10][1] = 6000; // Cod: the Inn beats the Market
        // The result, an Inn (type 15) that sets InnLevel 1, shows that Customs was excluded for
        // lack of Glass despite its higher Cloth score. The affordable types were then ranked by
        // their stock of inputs.
        PortDataHolder.NewTimer(1, 2);
        assertEquals(15, PortDataHolder.Builds[1][2]);
        assertEquals(1, PortDataHolder.BuildLevs[1][2]);
        assertEquals(1, PortDataHolder.InnLevel[1]);
        // 34000 − 5 × 5000 = 9000, which is below the 13000 an upgrade would need.
        assertEquals(9000, PortDataHolder.Res[0][1]);
        assertNotNull(PortDataHolder.BuildingTimer[1][2]);
    }

    @Test
    public void fireSalesRaiseCashAndAPortWithNothingToSellGoesBankrupt() {
        // The player's port sells its largest traded stock until its cash is back above 0.
        PortDataHolder.Res[9][10] = 50000;
        int cod = PortDataHolder.Res[10][10];
        PortDataHolder.Res[0][10] = -250;
        // Lubeck sells its largest traded stock, the 50000 Salt, until cash is at or above 0. Cod
        // stays untouched, so only that one good is sold.
        PortDataHolder.Checkforfiresale(10);
        assertTrue(PortDataHolder.Res[0][10] >= 0);
        assertTrue(PortDataHolder.Res[9][10] < 50000);
        assertEquals(cod, PortDataHolder.Res[10][10]);

        // An AI port tops its cash up to 4000 per level and sells any good above 5000 per level.
        PortDataHolder.Res[0][1] = 1000;
        PortDataHolder.Res[10][1] = 9000;
        // Port 1's Cod is cut to exactly 5000, and its cash ends at 4000 or more.
        PortDataHolder.Checkforfiresale(1);
        assertTrue(PortDataHolder.Res[0][1] >= 4000);
        assertEquals(5000, PortDataHolder.Res[10][1]);

        // A good kept out of trade is sold when nothing else is left, then the port is bankrupt.
        for (int res = 1; res < PortDataHolder.NoReses; res++) {
            PortDataHolder.Res[res][2] = 0;
        }
        PortDataHolder.Res[11][2] = 500;
        PortDataHolder.TradingExternally[11][2] = false;
        PortDataHolder.Res[0][2] = -1;
        // Good 11, kept out of export, is the only stock left, so it is sold and the port is not
        // bankrupt.
        PortDataHolder.Checkforfiresale(2);
        assertFalse(PortDataHolder.Bankrupt[2]);
        assertTrue(PortDataHolder.Res[11][2] < 500);
        PortDataHolder.Res[11][2] = 0;
        PortDataHolder.Res[0][2] = -1;
        // With nothing left to sell and cash negative, the port goes bankrupt. GameResult stays 0
        // because other ports remain.
        PortDataHolder.Checkforfiresale(2);
        assertTrue(PortDataHolder.Bankrupt[2]);
        assertEquals(0, PortDataHolder.GameResult);
    }

    @Test
    public void aPortThatExportsNoGoodSellsARestrictedOneWhenItsCashRunsOut() {
        // Game has to be shown here so that the ship timers and trade-mode clicks run through the
        // real page.
        Fresh.start(Game.class, null);
        for (int res = 1; res < PortDataHolder.NoReses; res++) {
            PortPageTest.view(GamePortFrag.idtradings[res]).performClick(); // used only in production
        }
        PortDataHolder.Res[9][10] = 50000;
        PortDataHolder.Res[0][10] = -20000; // more than a trip earns
        // Waits until the later of Lubeck's two ships is due, plus 10 ms, so both have docked. The
        // test expects a shortfall in cash to make the port sell its restricted Salt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(ShipDataHolder.TimeLeft[10][0], ShipDataHolder.TimeLeft[10][1]) + 10));
        assertTrue(PortDataHolder.Res[9][10] < 50000);
        assertTrue(PortDataHolder.Res[0][10] >= 0);
        assertFalse(PortDataHolder.Bankrupt[10]);
        assertEquals(0, PortDataHolder.GameResult);
    }

    /**
     * Sets up ship 0 of Lubeck sailing from Lubeck to Bremen with 900 Salt and 100 in wages owed.
     * The Enroute entry matches the cargo, and Bremen gets 100000 cash so it can pay for the
     * cargo.
     */
    static void shipBoundForBremen() {
        ShipDataHolder.Origin[10][0] = 10;
        ShipDataHolder.Destination[10][0] = 2;
        ShipDataHolder.CargoRes[10][0] = 9;
        ShipDataHolder.CargoNo[10][0] = 900;
        ShipDataHolder.SalaryAccrued[10][0] = 100;
        PortDataHolder.Enroute[9][2] = 900;
        PortDataHolder.Res[0][2] = 100000;
    }

    @Test
    public void aDockingShipSellsItsCargoBuysANewOneAndSailsOn() {
        shipBoundForBremen();
        int salt = PortDataHolder.Res[9][2];
        // On arrival the ship unloads into Bremen, clears its Enroute entry and pays its wages. It
        // then loads a different good and sets its origin to Bremen. It sets off for another port,
        // with TimeLeft equal to the travel time from Bremen and a new timer.
        ShipDataHolder.PortArrive(10, 0);
        assertEquals(salt + 900, PortDataHolder.Res[9][2]);
        assertEquals(0, PortDataHolder.Enroute[9][2]);
        assertEquals(0, ShipDataHolder.SalaryAccrued[10][0], 0);
        int cargo = ShipDataHolder.CargoRes[10][0];
        int dest = ShipDataHolder.Destination[10][0];
        assertNotEquals(9, cargo);
        assertEquals(2, ShipDataHolder.Origin[10][0]);
        assertNotEquals(2, dest);
        assertEquals(ShipDataHolder.CargoNo[10][0], PortDataHolder.Enroute[cargo][dest]);
        assertEquals(ShipDataHolder.TravelTime[2][dest], ShipDataHolder.TimeLeft[10][0]);
        assertNotNull(ShipDataHolder.ShipTimer[10][0]);
    }

    @Test
    public void aMarketAtTheArrivalPortRaisesWhatTheShipEarns() {
        shipBoundForBremen();
        // Bremen's goods are zeroed so the ship leaves empty and the cash change comes only from
        // the sale.
        for (int res = 1; res < PortDataHolder.NoReses; res++) {
            PortDataHolder.Res[res][2] = 0; // nothing to buy back
        }
        PortDataHolder.CustomsActive[2] = false; // no tariff
        // Building type 18 at level 10 gives 10 × 1% = 10%, so the price factor is 1.1. The
        // expected cash is the starting cash − 100 wages + round(900 × PriceCalc(0, 1.1)), where
        // the 0 is Bremen's now empty Salt stock.
        PortDataHolder.Builds[2][2] = 18;
        PortDataHolder.BuildLevs[2][2] = 10; // 1% a level
        int cash = PortDataHolder.Res[0][10];
        ShipDataHolder.PortArrive(10, 0);
        assertEquals(0, ShipDataHolder.CargoNo[10][0]);
        assertEquals(cash - 100 + Math.round(900 * ShipDataHolder.PriceCalc(0, 1.1)), PortDataHolder.Res[0][10]);
    }

    @Test
    public void aShipDockingAtABankruptPortKeepsItsCargoAndSailsElsewhere() {
        shipBoundForBremen();
        // Amsterdam is also bankrupt, so the new destination must be checked as not bankrupt,
        // rather than merely as not Bremen.
        PortDataHolder.Bankrupt[2] = true;
        PortDataHolder.Bankrupt[0] = true;
        int salt = PortDataHolder.Res[9][2];
        // The cargo stays aboard and Bremen's Salt is unchanged. The 900 in transit move from
        // Bremen's Enroute entry to the new destination's.
        ShipDataHolder.PortArrive(10, 0);
        int dest = ShipDataHolder.Destination[10][0];
        assertEquals(salt, PortDataHolder.Res[9][2]);
        assertEquals(9, ShipDataHolder.CargoRes[10][0]);
        assertEquals(900, ShipDataHolder.CargoNo[10][0]);
        assertEquals(2, ShipDataHolder.Origin[10][0]);
        assertFalse(PortDataHolder.Bankrupt[dest]);
        assertEquals(0, PortDataHolder.Enroute[9][2]);
        assertEquals(900, PortDataHolder.Enroute[9][dest]);
        assertEquals(ShipDataHolder.TravelTime[2][dest], ShipDataHolder.TimeLeft[10][0]);
    }

    @Test
    public void prettyOutputShowsHundredthsInFourFormsAndColoursTheSign() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Values are in hundredths. For example, 12345 shows as "123", 2500000 as "25K" and
        // 150000000 as "2M", while negatives such as −250 show as "-2.5".
        int[] values = {250, 0, 12345, 2500000, 150000000, -250, -12345, -150000};
        String[] shown = {"2.50", "0.00", "123", "25K", "2M", "-2.5", "-123", "-1K"};
        for (int i = 0; i < values.length; i++) {
            GameShipsFrag.PrettyOutput(values[i], view, false, RuntimeEnvironment.getApplication());
            assertEquals(shown[i], view.getText().toString());
            // Black text colours are used when the boolean argument is false. A value of 0 counts
            // as positive and is green.
            int colour = values[i] < 0 ? R.color.textblackred : R.color.textblackgreen;
            assertEquals(RuntimeEnvironment.getApplication().getColor(colour), view.getCurrentTextColor());
        }
        // With true, the white variants are used, and the sign still chooses between red and
        // green.
        GameShipsFrag.PrettyOutput(-1, view, true, RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.textwhitered), view.getCurrentTextColor());
        GameShipsFrag.PrettyOutput(1, view, true, RuntimeEnvironment.getApplication());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.textwhitegreen), view.getCurrentTextColor());
    }
}
