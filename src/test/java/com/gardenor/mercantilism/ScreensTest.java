/*
 * Drives the menu's Custom Game, Market and Tutorial screens under Robolectric and checks what
 * they leave in the static game state of PortDataHolder and ShipDataHolder. Screens are chained
 * through the intents that Fresh.click hands back, which are then passed to Fresh.start or
 * Robolectric.buildActivity, so each hand-off between activities is exercised as the app would see
 * it. The custom-game and market tests also check persistence: they overwrite or clear the
 * in-memory fields and expect a reload or a restarted menu to bring the saved values back.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu's other screens: Custom Game, Market and Tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // The holders' fields are static and outlive a single test, so each test begins from
        // Fresh.game() rather than from whatever the previous test left behind.
        Fresh.game();
    }

    @Test
    public void customGameIsMadeFromTheSpinnerPicksSavedAndOpened() throws Exception {
        // Set before the menu is started, so the menu is built with Custom Game already unlocked.
        PortDataHolder.customgameunlocked = true;
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        CustomGame custom = Fresh.start(CustomGame.class, Fresh.click(menu, R.id.customgamebutton));
        ((Spinner) custom.findViewById(R.id.portspinner)).setSelection(3);
        ((Spinner) custom.findViewById(R.id.shipspinner)).setSelection(4);
        ((Spinner) custom.findViewById(R.id.diffspinner)).setSelection(2);
        // Spinner selection callbacks are delivered by the main looper, so a frame is run before
        // the click for the activity to see all three picks.
        Fresh.frame();
        Intent game = Fresh.click(custom, R.id.startgame);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());

        // A different new game overwrites the in-memory state, so the checks below can only pass
        // if Loadfrombyte restores the custom game from the saved bytes.
        PortDataHolder.NewGame(10, 0);
        Game.Loadfrombyte(Fresh.readSave());
        assertTrue(PortDataHolder.Owned[3]);
        assertEquals(3, PortDataHolder.Selected);
        // The ship list starts at "1", so position 4 is the entry "5": slots 0 to 4 of port 3 get
        // a level-1 ship and slot 5 stays empty.
        assertEquals(1, ShipDataHolder.ShipLevel[3][4]); // five ships
        assertEquals(0, ShipDataHolder.ShipLevel[3][5]);
        assertEquals(4 * 6000, PortDataHolder.Res[0][0]); // Patrician: AI ports start four times richer
        // Port 3, the player's own port, keeps the base amount; only port 0 shows the difficulty
        // multiplier.
        assertEquals(6000, PortDataHolder.Res[0][3]);
        Game opened = Fresh.start(Game.class, game);
        // The game opened from the start intent names the picked port 3.
        assertEquals("Bruges", ((TextView) opened.findViewById(R.id.cityname)).getText().toString());
    }

    @Test
    public void customGameShipSpinnerShowsTheCountThatIsUsedAfterAResume() throws Exception {
        PortDataHolder.customgameunlocked = true;
        // Built through a controller instead of Fresh.start so the same instance can be paused,
        // stopped and resumed below.
        ActivityController<CustomGame> controller = Robolectric.buildActivity(CustomGame.class).setup();
        CustomGame custom = controller.get();
        Fresh.frame();
        Spinner ships = custom.findViewById(R.id.shipspinner);
        // Before any pick, the spinner shows its first entry and the field used to start the game
        // agrees with it.
        assertEquals("1", ships.getSelectedItem());
        assertEquals(1, custom.selectedships);

        ships.setSelection(9);
        Fresh.frame();
        // A full stop and restart of the same activity; the pick made before it must still be
        // shown and used afterwards.
        controller.pause().stop().restart().start().resume();
        Fresh.frame();
        // Looked up again so the check reads the spinner as it stands after the resume.
        ships = custom.findViewById(R.id.shipspinner);
        assertEquals("10", ships.getSelectedItem());
        Fresh.click(custom, R.id.startgame);
        assertEquals(1, ShipDataHolder.ShipLevel[10][9]); // ten ships
    }

    @Test
    public void marketSellsAnUnlockForCrossesAndSavesIt() throws Exception {
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        Market market = Fresh.start(Market.class, Fresh.click(menu, R.id.marketbutton));
        // With nothing selected, buying only shows a toast.
        market.findViewById(R.id.purchasebutton).performClick();
        assertEquals("Please select an item", ShadowToast.getTextOfLatestToast());

        // One cross short of the 200 that the item costs, so the purchase must be refused and the
        // game stay locked.
        PortDataHolder.crosses = 199;
        market.findViewById(R.id.custombut).performClick();
        assertEquals("200", ((TextView) market.findViewById(R.id.crosscost)).getText().toString());
        assertEquals("Custom Game", ((TextView) market.findViewById(R.id.selectedtitle)).getText().toString());
        market.findViewById(R.id.purchasebutton).performClick();
        assertEquals("You cannot afford that item", ShadowToast.getTextOfLatestToast());
        assertFalse(PortDataHolder.customgameunlocked);

        // 230 minus the cost of 200 leaves 30, which must appear both in the field and in the
        // nocrosses label.
        PortDataHolder.crosses = 230;
        market.findViewById(R.id.purchasebutton).performClick();
        assertEquals(30, PortDataHolder.crosses);
        // The bought item's button is hidden while the ads button stays on show.
        assertEquals(View.INVISIBLE, market.findViewById(R.id.custombut).getVisibility());
        assertTrue(Fresh.shown(market, R.id.adsbut));
        assertEquals("30", ((TextView) market.findViewById(R.id.nocrosses)).getText().toString());

        Intent back = Fresh.click(market, R.id.returnbut);
        assertEquals(EntryMenu.class.getName(), back.getComponent().getClassName());
        // Clearing both fields before the menu restarts means the checks below only pass if the
        // menu reads back what the purchase saved.
        PortDataHolder.customgameunlocked = false;
        PortDataHolder.crosses = 0;
        EntryMenu again = Fresh.start(EntryMenu.class, back);
        assertTrue(PortDataHolder.customgameunlocked);
        assertEquals(30, PortDataHolder.crosses);
        assertTrue(Fresh.shown(again, R.id.customgamebutton));
    }

    @Test
    public void tutorialWalksThrough33StepsThenGoesBackToTheMenu() {
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        ActivityController<Tutorial> controller = Robolectric.buildActivity(Tutorial.class, Fresh.click(menu, R.id.tutorialbutton)).setup();
        Tutorial tutorial = controller.get();
        // Starting the tutorial puts the game into its own mode.
        assertEquals(99, Game.GAMEMODE);
        // Each of the 33 steps checks the step's text, that its page is visible and, where there
        // is one, that its highlighted item is drawn with the highlight background.
        for (int step = 0; step < 33; step++) {
            assertEquals(tutorial.activetext[step], ((TextView) tutorial.findViewById(R.id.tutetxt)).getText().toString());
            View page = tutorial.findViewById(tutorial.activeviews[step]);
            assertEquals(View.VISIBLE, page.getVisibility());
            // A 0 in activeitem means the step highlights nothing.
            if (tutorial.activeitem[step] != 0) {
                View highlight = page.findViewById(tutorial.activeitem[step]);
                assertEquals(R.drawable.back_tutehighlight, shadowOf(highlight.getBackground()).getCreatedFromResId());
            }
            if (step == 15) {
                assertEquals("Buy Port", ((TextView) page.findViewById(R.id.buyport)).getText().toString());
                assertEquals("Malmo", ((TextView) page.findViewById(R.id.cityname)).getText().toString());
            }
            Intent next = Fresh.click(tutorial, R.id.next);
            // Only the click on the last step, index 32, starts an activity; every earlier click
            // just advances and starts nothing.
            assertEquals(step == 32, next != null);
            if (next != null) {
                assertEquals(EntryMenu.class.getName(), next.getComponent().getClassName());
            }
        }
        // The port page draws its slots for display only.
        View farm = tutorial.findViewById(R.id.frag_port).findViewById(R.id.building0);
        assertFalse(farm.hasOnClickListeners());
        // Besides the final return to the menu, nothing else was started.
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        // Its game stops when it is left, as Game's does.
        assertNotNull(ShipDataHolder.ShipTimer[10][0]);
        // Pausing alone is enough to clear both the ship and the building timers.
        controller.pause();
        assertNull(ShipDataHolder.ShipTimer[10][0]);
        assertNull(PortDataHolder.BuildingTimer[10][0]);
    }
}
