/*
 * Tests EntryMenu as a fresh start would show it. Covered are which buttons appear depending on
 * the save file and the custom-game unlock, and the new-game and continue flows that write and
 * read the save through Game.puttoBytes and Game.Loadfrombyte. Also covered are saves rejected as
 * bad, and the intents fired by the About, Rate and Share buttons. A new menu is started after
 * each change to the save file or holder flags, so every check sees a freshly created menu.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void setUp() {
        Fresh.game();
    }

    @Test
    public void continueAndCustomGameShowOnlyWhenASaveIsLoadedAndCustomIsUnlocked() throws Exception {
        // Fresh.game leaves no save file, so continue and custom game both start hidden.
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        assertFalse(Fresh.shown(menu, R.id.continuebutton));
        assertFalse(Fresh.shown(menu, R.id.customgamebutton));
        assertTrue(Fresh.shown(menu, R.id.newgamebutton));

        PortDataHolder.customgameunlocked = true;
        // Writes a valid save with the unlock set, then builds a new menu so it reads that file.
        Fresh.writeSave(Game.puttoBytes());
        menu = Fresh.start(EntryMenu.class, null);
        assertTrue(Fresh.shown(menu, R.id.continuebutton));
        assertTrue(Fresh.shown(menu, R.id.customgamebutton));
    }

    @Test
    public void newGameMakesSavesAndOpensTheDefaultGame() throws Exception {
        // Port 3 is set up first, so the later Owned[10] and Selected 10 can only come from the
        // new game the button starts.
        PortDataHolder.NewGame(3, 2);
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        // These are set after the menu has started, to check that the new save carries them.
        PortDataHolder.crosses = 12;
        PortDataHolder.adsdeactive = true;
        Intent game = Fresh.click(menu, R.id.newgamebutton);
        assertEquals(Game.class.getName(), game.getComponent().getClassName());

        // Scrambles state before the load, so every value asserted below must come from the file.
        PortDataHolder.NewGame(0, 0);
        PortDataHolder.crosses = 0;
        PortDataHolder.adsdeactive = false;
        Game.Loadfrombyte(Fresh.readSave());
        assertEquals(12, PortDataHolder.crosses); // crosses and unlocks outlast a game
        assertTrue(PortDataHolder.adsdeactive);
        assertEquals(10, PortDataHolder.Selected);
        assertTrue(PortDataHolder.Owned[10]);
        assertEquals(6000, PortDataHolder.Res[0][3]); // difficulty 0
        assertEquals(1, ShipDataHolder.ShipLevel[10][1]);
        assertEquals(0, ShipDataHolder.ShipLevel[10][2]);

        // The intent that the button started opens Game on Lubeck.
        Game opened = Fresh.start(Game.class, game);
        assertEquals("Lubeck", ((TextView) opened.findViewById(R.id.cityname)).getText().toString());
    }

    @Test
    public void continueOpensTheSavedGameWhereItWasLeft() throws Exception {
        PortDataHolder.NewGame(4, 1);
        PortDataHolder.Selected = 7;
        PortDataHolder.BuildLevs[4][1] = 3;
        Fresh.writeSave(Game.puttoBytes());
        // Overwrites memory after the save is written, so Hamburg's ownership and level 3 can come
        // only from the file.
        PortDataHolder.NewGame(10, 0);

        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        Game game = Fresh.start(Game.class, Fresh.click(menu, R.id.continuebutton));
        assertEquals("Hamburg", ((TextView) game.findViewById(R.id.cityname)).getText().toString());
        assertTrue(PortDataHolder.Owned[4]);
        assertEquals(3, PortDataHolder.BuildLevs[4][1]);
    }

    @Test
    public void aMissingUnreadableShortOrEndedSaveGivesNoContinue() throws Exception {
        byte[] good = Game.puttoBytes();
        // Keeps the full length but changes one byte near the start.
        byte[] otherformat = good.clone();
        otherformat[2] = 'b';
        PortDataHolder.GameResult = 1;
        // A complete save of a game that has ended, with GameResult 1.
        byte[] ended = Game.puttoBytes();
        PortDataHolder.GameResult = 0;
        // The cases are: no file, 3 bytes, a changed byte near the start, one byte short, and an
        // ended game. Each must hide both continue and its spacer.
        for (byte[] save : Arrays.asList(null, new byte[]{1, 2, 3}, otherformat, Arrays.copyOf(good, good.length - 1), ended)) {
            RuntimeEnvironment.getApplication().deleteFile(Game.SAVENAME);
            if (save != null) {
                Fresh.writeSave(save);
            }
            PortDataHolder.crosses = 40;
            EntryMenu menu = Fresh.start(EntryMenu.class, null);
            assertFalse(Fresh.shown(menu, R.id.continuebutton));
            assertFalse(Fresh.shown(menu, R.id.continuespace));
            // Crosses set to 40 in memory end as 0, so in none of these cases does the menu keep
            // the value held in memory.
            assertEquals(0, PortDataHolder.crosses);
        }
    }

    @Test
    public void aboutOpensAndShowsItsText() {
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        About about = Fresh.start(About.class, Fresh.click(menu, R.id.aboutbutton));
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the About window carries this text.
        about.getWindow().getDecorView().findViewsWithText(found, "strategic trading game", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void rateOpensTheStoreAppElseTheStorePage() {
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        // With Robolectric's default, any intent counts as started, so the market link is the one
        // recorded.
        Intent rate = Fresh.click(menu, R.id.ratebutton);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.gardenor.mercantilism", rate.getDataString());

        // Without a store app the market link can't be opened, so the web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.gardenor.mercantilism"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getDataString(), Fresh.click(menu, R.id.ratebutton).getDataString());
    }

    @Test
    public void shareOffersAChooserWithTheStoreLink() {
        EntryMenu menu = Fresh.start(EntryMenu.class, null);
        // The share button starts a chooser wrapping an ACTION_SEND whose text is the store's web
        // link.
        Intent chooser = Fresh.click(menu, R.id.sharebutton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.gardenor.mercantilism", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
