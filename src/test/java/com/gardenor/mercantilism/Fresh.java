package com.gardenor.mercantilism;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers. The holders are static and outlive each test, so every test starts from a fresh
 * default game with no timers, no save flags and no crosses.
 */
final class Fresh {

    static void game() {
        // Robolectric would otherwise advance its clock for each animation frame, and the bars
        // animate on every timer tick.
        ShadowChoreographer.setPaused(true);
        Game.StopTimers(PortDataHolder.BuildingTimer);
        Game.StopTimers(ShipDataHolder.ShipTimer);
        Game.GAMEMODE = 0;
        Game.GameContext = RuntimeEnvironment.getApplication();
        GameSaleFrag.selectedportion = 0;
        GameSaleFrag.tradingfor = 0;
        PortDataHolder.crosses = 0;
        PortDataHolder.adsdeactive = false;
        PortDataHolder.customgameunlocked = false;
        PortDataHolder.isthereasave = false;
        PortDataHolder.issaveloaded = false;
        PortDataHolder.NewGame(10, 0);
        ShipDataHolder.NewGame(10, 2, 0);
    }

    static void writeSave(byte[] bytes) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(Game.SAVENAME, 0)) {
            out.write(bytes);
        }
    }

    static byte[] readSave() throws Exception {
        return java.nio.file.Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(Game.SAVENAME).toPath());
    }

    /** Clicks a view and returns the activity that the click started. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts an activity and lets one frame pass, which lays out Game's pages. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        frame();
        return activity;
    }

    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
