/*
 * Tests GamePortFrag through Game the way a player uses it: cycling trade modes, stepping between
 * ports, upgrading and building, local sales, buying ports, the display of bankrupt ports and
 * removed ads, and ApportionResource. The helpers reach views through the static
 * GamePortFrag.rootView, and read backgrounds by the drawable resource they were created from.
 * Dialog choices are made by clicking items on the latest AlertDialog. Each test starts from
 * Fresh.game, with Lubeck (10) as the selected, owned port.
 */
package com.gardenor.mercantilism;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Game's port page (GamePortFrag), as the player uses it. */
@RunWith(RobolectricTestRunner.class)
public class PortPageTest {

    @Before
    public void setUp() {
        Fresh.game();
    }

    static View view(int id) {
        return GamePortFrag.rootView.findViewById(id);
    }

    static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the drawable resource ID the background was inflated from, so it can be compared
     * with R.drawable constants.
     */
    static int background(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    static void pick(int item) {
        // Takes the dialog opened by the last click, so this must be called right after the click
        // that opens it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    @Test
    public void tappingAGoodCyclesItsTradeMode() {
        Fresh.start(Game.class, null);
        assertEquals(1, Game.GAMEMODE);
        // Copper starts in free trade. Three taps cycle it to production only, then to stockpile
        // with both flags off, then back to free trade.
        assertEquals(R.drawable.back_freetrade, background(R.id.mat3back));
        view(R.id.mat3back).performClick();
        assertEquals("Copper is to be used only in production", text(R.id.announcetxt0));
        assertTrue(PortDataHolder.TradingInternally[3][10] && !PortDataHolder.TradingExternally[3][10]);
        assertEquals(R.drawable.back_noexport, background(R.id.mat3back));
        view(R.id.mat3back).performClick();
        assertFalse(PortDataHolder.TradingInternally[3][10] || PortDataHolder.TradingExternally[3][10]);
        assertEquals(R.drawable.back_stockpile, background(R.id.mat3back));
        view(R.id.mat3back).performClick();
        assertTrue(PortDataHolder.TradingInternally[3][10] && PortDataHolder.TradingExternally[3][10]);

        // Cash can't be cycled, nor can another's port.
        assertFalse(view(R.id.mat0back).hasOnClickListeners());
        view(R.id.uparrow).performClick();
        assertFalse(view(R.id.mat3back).hasOnClickListeners());
        assertFalse(view(R.id.building0).hasOnClickListeners());
    }

    @Test
    public void arrowsStepThroughAllPortsOrOwnedPortsOnly() {
        PortDataHolder.Owned[3] = true;
        Fresh.start(Game.class, null);
        // The owned-only arrows move between 10 and 3 and wrap between them, so 10 → 3 → 10.
        view(R.id.upowned).performClick();
        assertEquals(3, PortDataHolder.Selected);
        assertEquals("Bruges viewed", text(R.id.announcetxt0));
        view(R.id.upowned).performClick();
        assertEquals(10, PortDataHolder.Selected);
        view(R.id.downowned).performClick();
        assertEquals("Bruges", text(R.id.cityname));
        // Four steps down from Bruges go 3 → 2 → 1 → 0 → 17, so the list wraps to 17 as the last
        // port, and one step up returns to 0, Amsterdam.
        view(R.id.downarrow).performClick();
        view(R.id.downarrow).performClick();
        view(R.id.downarrow).performClick();
        view(R.id.downarrow).performClick();
        assertEquals(17, PortDataHolder.Selected); // wraps below the first port
        view(R.id.uparrow).performClick();
        assertEquals("Amsterdam", text(R.id.cityname));
    }

    @Test
    public void tappingABuildingUpgradesItWhenTheOwnedPortsCanPay() {
        PortDataHolder.Owned[11] = true;
        Fresh.start(Game.class, null);
        // Lumber is split as 300 + 100 across the two owned ports, so the upgrade has to draw on
        // both and leaves 0 in total.
        PortDataHolder.Res[7][10] = 300; // Lumber: 400 is taken from both owned ports
        PortDataHolder.Res[7][11] = 100;
        PortDataHolder.Res[0][10] = 5000;
        PortDataHolder.Res[0][11] = 0;
        PortDataHolder.Res[2][10] = PortDataHolder.Res[3][10] = 400;
        view(R.id.building0).performClick(); // the Farm
        assertEquals(2, PortDataHolder.BuildLevs[10][0]);
        assertEquals(0, PortDataHolder.Res[7][10] + PortDataHolder.Res[7][11]);
        assertEquals(0, PortDataHolder.Res[0][10]);
        assertEquals("Farm upgraded to level 2", text(R.id.announcetxt0));
        assertEquals("2", text(R.id.build0levno));

        // Too little left: nothing happens.
        view(R.id.building0).performClick();
        assertEquals(2, PortDataHolder.BuildLevs[10][0]);
        assertEquals(R.drawable.back_running, background(R.id.building0));

        // A level 2 University discounts the next upgrade: 2 × (0.8 × 0.98² + 0.2 / 2^0.1).
        PortDataHolder.Builds[10][3] = 17;
        PortDataHolder.BuildLevs[10][3] = 2;
        // Setting Builds and BuildLevs by hand does not update derived values. CheckBuildingLevel
        // recomputes them, and CallableInitialising redraws the page so the background reflects
        // the new costs.
        PortDataHolder.CheckBuildingLevel(10, 17);
        PortDataHolder.Res[7][10] = PortDataHolder.Res[2][10] = PortDataHolder.Res[3][10] = 1000;
        PortDataHolder.Res[0][10] = 10000;
        GamePortFrag.CallableInitialising();
        assertEquals(R.drawable.back_upgradable, background(R.id.building0));
        // The factor works out to about 1.9099. 400 × 1.9099 ≈ 763.9 gives 763 Lumber, and 5000 ×
        // 1.9099 ≈ 9549.6 gives 9549 cash, so the costs are truncated, not rounded.
        view(R.id.building0).performClick();
        assertEquals(3, PortDataHolder.BuildLevs[10][0]);
        assertEquals(1000 - 763, PortDataHolder.Res[7][10]);
        assertEquals(10000 - 9549, PortDataHolder.Res[0][10]);
    }

    @Test
    public void tappingVacantLandBuildsThePickedTypeWhenThePlayerCanPay() {
        Fresh.start(Game.class, null);
        PortDataHolder.Res[0][10] = 30000;
        PortDataHolder.Res[7][10] = PortDataHolder.Res[4][10] = PortDataHolder.Res[3][10] = 2500;
        assertEquals("Vacant Land", text(R.id.build2name));
        view(R.id.building2).performClick();
        // The cash check is 30000 − 25000 = 5000, and Lumber is 2500 − 2000 = 500. The new
        // building starts a full cycle of its type at once.
        pick(1); // Brewery: five times 400 Lumber, Glass and Copper and 5000 cash
        assertEquals(2, PortDataHolder.Builds[10][2]);
        assertEquals(1, PortDataHolder.BuildLevs[10][2]);
        assertEquals(5000, PortDataHolder.Res[0][10]);
        assertEquals(500, PortDataHolder.Res[7][10]);
        assertNotNull(PortDataHolder.BuildingTimer[10][2]);
        assertEquals(PortDataHolder.BuildingTypeMillis[2], PortDataHolder.TimeLeft[10][2]);
        assertEquals("Brewery", text(R.id.build2name));

        view(R.id.building3).performClick();
        // Item 16 is the University, which is too costly, so neither the slot nor the cash
        // changes.
        pick(16);
        assertEquals("You cannot afford a University", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PortDataHolder.Builds[10][3]);
        assertEquals(5000, PortDataHolder.Res[0][10]);
    }

    @Test
    public void localSaleSellsAWholeStockAtTheFireSalePrice() {
        Fresh.start(Game.class, null);
        assertEquals("Local Sale", text(R.id.buyport));
        assertEquals(View.GONE, view(R.id.portprice).getVisibility());
        int salt = PortDataHolder.Res[9][10];
        int cash = PortDataHolder.Res[0][10];
        // The price is computed before the sale, from the whole Salt stock that item 8 sells.
        int price = PortDataHolder.FireSalePrice(10, 9, salt);
        view(R.id.buyport).performClick();
        pick(8);
        assertEquals(0, PortDataHolder.Res[9][10]);
        assertEquals(cash + price, PortDataHolder.Res[0][10]);
        // The fire-sale price is below the stock's value at PriceCalc, so a local sale loses
        // money.
        assertTrue(price < salt * ShipDataHolder.PriceCalc(salt, 1));
        assertEquals("Salt sold locally", text(R.id.announcetxt0));
    }

    @Test
    public void buyPortTakesThePriceShownWhenThePlayerCanPay() {
        Fresh.start(Game.class, null);
        view(R.id.uparrow).performClick(); // Malmo
        assertEquals("Buy Port", text(R.id.buyport));
        assertEquals(View.VISIBLE, view(R.id.portprice).getVisibility());
        long price = PortDataHolder.GetPortPrice(PortDataHolder.Selected);
        assertEquals(PortDataHolder.GetPortPrice(11), price);

        // One short of the price is refused with no change.
        PortDataHolder.Res[0][10] = (int) price - 1;
        view(R.id.buyport).performClick();
        assertEquals("You cannot afford this port", ShadowToast.getTextOfLatestToast());
        assertFalse(PortDataHolder.Owned[11]);

        // Buying with 700 to spare leaves exactly 700, so the whole shown price is charged to
        // Lubeck's cash. The game does not end, and the page switches to the owned-port view.
        PortDataHolder.Res[0][10] = (int) price + 700;
        view(R.id.buyport).performClick();
        assertTrue(PortDataHolder.Owned[11]);
        assertEquals(700, PortDataHolder.Res[0][10]);
        assertEquals(0, PortDataHolder.GameResult);
        assertEquals("Local Sale", text(R.id.buyport));
        assertEquals(R.drawable.back_owned, background(R.id.namebar));
    }

    @Test
    public void bankruptPortsAndRemovedAdsChangeWhatThePageShows() {
        PortDataHolder.Bankrupt[11] = true;
        PortDataHolder.Builds[11][3] = -1;
        Fresh.start(Game.class, null);
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        assertEquals(View.GONE, view(R.id.bankrupt).getVisibility());
        // On bankrupt Malmo the banner shows, and the buy bar, the goods row and building slot 3
        // are hidden.
        view(R.id.uparrow).performClick();
        assertEquals(View.VISIBLE, view(R.id.bankrupt).getVisibility());
        assertEquals(View.GONE, view(R.id.buybar).getVisibility());
        assertEquals(View.GONE, view(R.id.mat1back).getVisibility());
        assertEquals(View.GONE, view(R.id.building3).getVisibility());

        Fresh.game();
        // The ad flag must be set before Game starts, since it is read as the page is laid out.
        PortDataHolder.adsdeactive = true;
        Fresh.start(Game.class, null);
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
    }

    @Test
    public void apportioningTakesExactlyTheAmountInProportionFromOwnedUnbankruptPorts() {
        PortDataHolder.Owned[11] = PortDataHolder.Owned[12] = true;
        PortDataHolder.Bankrupt[12] = true;
        PortDataHolder.Res[9][10] = 300;
        PortDataHolder.Res[9][11] = 100;
        PortDataHolder.Res[9][12] = 500;
        // Port 12 is owned but bankrupt and is left out. The 101 is split 300:100 between 10 and
        // 11: 75.75 → 75 and 25.25 → 25, and the 1 left over comes from Lubeck, so Lubeck loses 76
        // and Malmo 25.
        GamePortFrag.ApportionResource(9, 101);
        assertEquals(224, PortDataHolder.Res[9][10]); // 75 of the 101, and the 1 left over
        assertEquals(75, PortDataHolder.Res[9][11]);
        assertEquals(500, PortDataHolder.Res[9][12]);
        // ResOwned is 224 + 75 = 299, and the 500 at bankrupt port 12 is not counted.
        assertEquals(299, PortDataHolder.ResOwned[9]);
    }
}
