/*
 * Robolectric tests that drive the Game activity against the static PortDataHolder and
 * ShipDataHolder arrays, which Fresh.game resets before each test. A test either sets holder
 * values and then starts Game, or starts it and clicks its views. It then advances the paused main
 * looper so that building and ship timers fire, and asserts on holder state, saved bytes, toasts
 * and shown text. Save behaviour is checked as a round trip: Game.puttoBytes produces the bytes,
 * and Game.Loadfrombyte reads them or Fresh.readSave returns what the activity wrote.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Game: its timers, save, end of game and the indulgence and ships pages. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Needed because the holders are static: without this reset, timers, owned ports and crosses
     * from one test would carry into the next.
     */
    @Before
    public void setUp() {
        Fresh.game();
    }

    /**
     * Moves the main looper's clock forward and runs each callback that falls due in that span.
     * Fresh pauses the choreographer, so time moves only through calls like this one.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Index 1 gives the ships page (GAMEMODE 2) and index 2 the indulgence page (GAMEMODE 3), as
     * the tests below assert. Passing false skips the smooth scroll, so the single frame that
     * follows is enough to lay the page out before any clicks.
     */
    static Game page(int index) {
        Game game = Fresh.start(Game.class, null);
        ((ViewPager) game.findViewById(R.id.pager)).setCurrentItem(index, false);
        Fresh.frame();
        return game;
    }

    @Test
    public void whileGameIsShownBuildingsProduceAndShipsTrade() {
        ShipDataHolder.NewGame(10, 0, 0);
        ShipDataHolder.ShipLevel[10][0] = 1; // one ship, at home in Lubeck
        // With only 1 ms left, the ship arrives during the 20 ms frame that Fresh.start lets pass.
        ShipDataHolder.TimeLeft[10][0] = 1;
        Fresh.start(Game.class, null);

        // It traded at once at home and sailed.
        int cargo = ShipDataHolder.CargoRes[10][0];
        // Enroute counts goods in transit per resource and destination port, so a loaded ship must
        // appear there with its whole cargo.
        int dest = ShipDataHolder.Destination[10][0];
        assertEquals(10, ShipDataHolder.Origin[10][0]);
        assertTrue(ShipDataHolder.CargoNo[10][0] > 0);
        assertEquals(ShipDataHolder.CargoNo[10][0], PortDataHolder.Enroute[cargo][dest]);

        // Bergen's Fishery turns its Salt into Cod every 3300 ms.
        int cod = PortDataHolder.Res[10][1];
        // The full 150 Salt input is checked first, so the comparison below rests on a whole cycle
        // rather than a scaled-down one.
        assertEquals(150, PortDataHolder.BuildingInput0No[1][1]);
        // That is 3300 ms plus a 10 ms margin, so the Fishery's tick has surely fired.
        idle(3310);
        assertEquals(cod + PortDataHolder.BuildingOutputNo[1][1], PortDataHolder.Res[10][1]);

        // Together with the time already idled, this covers the whole trip, so the ship has docked
        // at its destination.
        idle(ShipDataHolder.TravelTime[10][dest]);
        assertEquals(dest, ShipDataHolder.Origin[10][0]);
        assertNotEquals(dest, ShipDataHolder.Destination[10][0]);
        // The old destination's Enroute entry returns to 0 and the new load is counted against the
        // next port. This shows that a single arrival sells, reloads and sails again.
        assertEquals(0, PortDataHolder.Enroute[cargo][dest]);
        assertEquals(ShipDataHolder.CargoNo[10][0], PortDataHolder.Enroute[ShipDataHolder.CargoRes[10][0]][ShipDataHolder.Destination[10][0]]);
        // The ticker tells the selected port's latest event.
        String ticker = ((TextView) GamePortFrag.rootView.findViewById(R.id.announcetxt0)).getText().toString();
        assertTrue(ticker, ticker.startsWith("Production completed at "));
    }

    @Test
    public void leavingGameStopsTheTimersAndSavesSoThatTheGameResumes() throws Exception {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        Fresh.frame();
        // 980 ms here plus the 20 ms frame in Fresh.frame gives 1000 ms, which is where the 3800
        // checked below comes from (4800 − 1000).
        idle(980);
        assertNotNull(PortDataHolder.BuildingTimer[10][0]);
        // Pausing must null every timer in both holders and write the save file.
        controller.pause();
        for (int i = 0; i < PortDataHolder.NoPorts; i++) {
            assertTrue(Arrays.stream(PortDataHolder.BuildingTimer[i]).allMatch(t -> t == null));
            assertTrue(Arrays.stream(ShipDataHolder.ShipTimer[i]).allMatch(t -> t == null));
        }
        assertEquals(3800, PortDataHolder.TimeLeft[10][0]); // the Farm's 4800 ms cycle, 1000 ms in
        byte[] saved = Fresh.readSave();
        // No timers run after the pause, so state is frozen and the saved file must match a fresh
        // serialisation byte for byte.
        assertArrayEquals(Game.puttoBytes(), saved);

        int grains = PortDataHolder.Res[5][10];
        // Ten seconds pass with no timers running, so resource 5 at port 10 stays unchanged.
        idle(10000);
        assertEquals(grains, PortDataHolder.Res[5][10]);
        controller.resume();
        assertNotNull(PortDataHolder.BuildingTimer[10][0]);
        // The 3800 ms that remained, plus 10 ms. TimeLeft is then back to the full cycle length,
        // which proves the resumed timer continued from 3800 instead of starting over.
        idle(3810);
        assertEquals(PortDataHolder.BuildingTypeMillis[6], PortDataHolder.TimeLeft[10][0]);
    }

    /**
     * Many fields are given values that differ from the defaults, so that a load which dropped any
     * of them would fail the byte comparison at the end.
     */
    @Test
    public void aSaveGivesBackTheWholeGameAndOtherBytesChangeNothing() throws Exception {
        PortDataHolder.NewGame(14, 2);
        ShipDataHolder.NewGame(14, 7, 2);
        PortDataHolder.Builds[14][5] = 17;
        PortDataHolder.BuildLevs[14][5] = 3;
        PortDataHolder.Bankrupt[2] = true;
        PortDataHolder.TradingInternally[4][14] = false;
        PortDataHolder.Enroute[6][3] = 900;
        PortDataHolder.TimeLeft[14][1] = 1234;
        ShipDataHolder.SalaryAccrued[14][6] = 76.5;
        ShipDataHolder.Destination[14][6] = 8;
        PortDataHolder.Selected = 9;
        PortDataHolder.GameResult = 2;
        PortDataHolder.crosses = 77;
        PortDataHolder.adsdeactive = true;
        PortDataHolder.customgameunlocked = true;
        byte[] saved = Game.puttoBytes();

        PortDataHolder.NewGame(1, 0);
        ShipDataHolder.NewGame(1, 1, 0);
        PortDataHolder.crosses = 0;
        PortDataHolder.adsdeactive = false;
        PortDataHolder.customgameunlocked = false;
        byte[] other = Game.puttoBytes();
        // Three malformed inputs are tried: the save cut short by 3 bytes, a short ASCII string
        // and an empty array. Each must throw IOException.
        for (byte[] wrong : new byte[][]{Arrays.copyOf(saved, saved.length - 3), "beta".getBytes(), new byte[0]}) {
            try {
                Game.Loadfrombyte(wrong);
                fail("loaded " + wrong.length + " bytes");
            } catch (IOException expected) {
                // Comparing with the bytes of the other game shows that a failed load leaves state
                // untouched, so the input is rejected before anything is written.
                assertArrayEquals(other, Game.puttoBytes());
            }
        }

        Game.Loadfrombyte(saved);
        assertArrayEquals(saved, Game.puttoBytes());
        // Gold and Res[0] must be the same array object after a load, so loading has to restore
        // that alias rather than fill two separate arrays.
        assertSame(PortDataHolder.Gold, PortDataHolder.Res[0]);
        // UniversityLevel is not set directly. It is derived from building type 17 at level 3 in
        // port 14, so loading recomputes it.
        assertEquals(3, PortDataHolder.UniversityLevel[14]);
        assertEquals(PortDataHolder.Res[0][14], PortDataHolder.ResOwned[0]);
        assertTrue(PortDataHolder.isthereasave && PortDataHolder.issaveloaded);
    }

    /**
     * Starting Game first means the end-of-game toast and save run with the activity present.
     */
    @Test
    public void theGameIsWonWhenEveryPortIsOwnedOrBankruptAndLostWithNoPortLeft() throws Exception {
        Fresh.start(Game.class, null);
        for (int i = 0; i < PortDataHolder.NoPorts; i++) {
            // Every port except 10, 5 and 6 becomes bankrupt. Port 6 is then made the player's,
            // which leaves Danzig (5) as the only rival.
            PortDataHolder.Bankrupt[i] = i != 10 && i != 5 && i != 6;
        }
        PortDataHolder.Owned[6] = true;
        for (int res = 1; res < PortDataHolder.NoReses; res++) {
            PortDataHolder.Res[res][5] = 0;
        }
        // With every good at 0 and cash negative, Checkforfiresale has nothing to sell.
        PortDataHolder.Res[0][5] = -100;
        PortDataHolder.Checkforfiresale(5); // nothing left to sell: Danzig goes bankrupt
        assertTrue(PortDataHolder.Bankrupt[5]);
        assertEquals(1, PortDataHolder.GameResult);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Victory"));
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        assertEquals(1, PortDataHolder.GameResult);
        // A menu opened after the game has ended offers no continue.
        assertFalse(Fresh.shown(menu, R.id.continuebutton));

        Fresh.game();
        Fresh.start(Game.class, null);
        PortDataHolder.Owned[6] = true;
        // Port 6 is owned but bankrupt, so Lubeck is the player's last port, and its bankruptcy
        // leaves none.
        PortDataHolder.Bankrupt[6] = true;
        for (int res = 1; res < PortDataHolder.NoReses; res++) {
            PortDataHolder.Res[res][10] = 0;
        }
        PortDataHolder.Res[0][10] = -5;
        PortDataHolder.Checkforfiresale(10);
        assertEquals(2, PortDataHolder.GameResult);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Defeat"));
        // Reading the save file back shows that the defeat was written to disk, not only held in
        // memory.
        Game.Loadfrombyte(Fresh.readSave());
        assertEquals(2, PortDataHolder.GameResult);
    }

    @Test
    public void crossesBoughtWithMoneyArriveOnlyWhenPaid() throws Exception {
        Game game = page(2);
        assertEquals(3, Game.GAMEMODE);
        // No payment is armed yet, so the purchase fails and no crosses are added.
        game.findViewById(R.id.buycross).performClick();
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PortDataHolder.crosses);

        ((Spinner) game.findViewById(R.id.howmanytobuy)).setSelection(2);
        Fresh.frame();
        // Arms the billing helper so that the next purchase completes as paid.
        BillingHelper.payNextPurchase();
        game.findViewById(R.id.buycross).performClick();
        assertEquals(750, PortDataHolder.crosses);
        assertEquals("750", ((TextView) GameSaleFrag.rootView.findViewById(R.id.nocrosses)).getText().toString());
        // Clearing crosses and then reloading the save shows that the purchase was saved at once.
        PortDataHolder.crosses = 0;
        Game.Loadfrombyte(Fresh.readSave());
        assertEquals(750, PortDataHolder.crosses);
    }

    @Test
    public void indulgencesBuyAShipmentOfTheChosenGood() {
        PortDataHolder.crosses = 30;
        Game game = page(2);
        int copper = PortDataHolder.Res[3][10];
        GameSaleFrag.rootView.findViewById(R.id.mat3back).performClick();
        // 30 crosses drop to 5, so one shipment of 10000 Copper costs 25 crosses. The good is then
        // kept out of export.
        game.findViewById(R.id.tradebut).performClick();
        assertEquals("Shipment received", ShadowToast.getTextOfLatestToast());
        assertEquals(5, PortDataHolder.crosses);
        assertEquals(copper + 10000, PortDataHolder.Res[3][10]);
        assertFalse(PortDataHolder.TradingExternally[3][10]);

        // With only 5 crosses left, a second shipment is refused and the count stays at 5.
        game.findViewById(R.id.tradebut).performClick();
        assertEquals("Cannot afford transaction", ShadowToast.getTextOfLatestToast());
        assertEquals(5, PortDataHolder.crosses);

        PortDataHolder.Owned[3] = true;
        // Steps to the next owned port, which is Bruges (3).
        GameSaleFrag.rootView.findViewById(R.id.upowned).performClick();
        assertEquals("Bruges", ((TextView) GameSaleFrag.rootView.findViewById(R.id.cityname)).getText().toString());

        Intent menu = Fresh.click(game, R.id.menubut);
        assertEquals(EntryMenu.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void shipsPageUpgradesAndBuildsShipsTheOwnedPortsCanPayFor() {
        // Cash and resources 6 and 7 at Lubeck are raised so that both the upgrade and one new
        // ship are affordable, but not a second new ship.
        PortDataHolder.Res[6][10] = 5000;
        PortDataHolder.Res[7][10] = 5000;
        PortDataHolder.Res[0][10] = 60000;
        Game game = page(1);
        assertEquals(2, Game.GAMEMODE);
        // GetResOwned returns a total across the player's ports, which is why the costs below are
        // checked against that total.
        long hulls = PortDataHolder.GetResOwned(6);
        long cash = PortDataHolder.GetResOwned(0);

        // Upgrading ship 0 from level 1 to 2 costs 1000 of resource 6 and 12500 cash.
        game.findViewById(R.id.ship0).performClick();
        assertEquals(2, ShipDataHolder.ShipLevel[10][0]);
        assertEquals(hulls - 1000, PortDataHolder.GetResOwned(6));
        assertEquals(cash - 12500, PortDataHolder.GetResOwned(0));

        // Berth 2 is empty, so clicking it builds a ship: it costs 3000 more of resource 6 (4000 −
        // 1000) and starts the ship's timer. The cross count goes from 0 to 1.
        game.findViewById(R.id.ship2).performClick();
        assertEquals(1, ShipDataHolder.ShipLevel[10][2]);
        assertEquals(1, PortDataHolder.crosses);
        assertNotNull(ShipDataHolder.ShipTimer[10][2]);
        assertEquals(hulls - 4000, PortDataHolder.GetResOwned(6));

        // Not enough left for another: the empty berth does nothing.
        game.findViewById(R.id.ship3).performClick();
        assertEquals(0, ShipDataHolder.ShipLevel[10][3]);

        // A tap on the ships page moves good 4 into the same production-only mode as a first tap
        // on the port page.
        GameShipsFrag.rootView.findViewById(R.id.mat4back).performClick();
        assertFalse(PortDataHolder.TradingExternally[4][10]);
        assertTrue(PortDataHolder.TradingInternally[4][10]);
        GameShipsFrag.rootView.findViewById(R.id.uparrow).performClick();
        assertEquals("Malmo", ((TextView) GameShipsFrag.rootView.findViewById(R.id.cityname)).getText().toString());
    }
}
