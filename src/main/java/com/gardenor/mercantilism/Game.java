package com.gardenor.mercantilism;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.vending.billing.BillingHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game: three swiped pages (port, ships, indulgences) over PortDataHolder and ShipDataHolder.
 * The holders' timers run only while this activity is in front; leaving it stops them and saves.
 */
public class Game extends AppCompatActivity {

    /**
     * Private save file that every Savelocal writes and EntryMenu.Loadlocal reads.
     */
    static String SAVENAME = "mercantilism.sav";

    /**
     * Page in front: 1 port, 2 ships, 3 indulgences, 99 tutorial. The holders draw only into the
     * page it names.
     */
    static int GAMEMODE = 0;

    /**
     * Context for the pages' toasts, adapters and colours; set before the pages draw.
     */
    static Context GameContext;

    static String SKU250 = "crosses250";
    static String SKU500 = "crosses500";
    static String SKU750 = "crosses750";
    static String SKU1000 = "crosses1000";

    static BillingHelper mABHelper;

    /**
     * A paid purchase adds the crosses of its SKU (GameSaleFrag.buyportions, in SKU order), saves
     * and redraws the indulgence page.
     */
    static BillingHelper.OnPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(String sku, boolean paid) {
            if (!paid) {
                Toast.makeText(GameContext, "Purchase not completed", Toast.LENGTH_SHORT).show();
                return;
            }
            String[] skus = {SKU250, SKU500, SKU750, SKU1000};
            for (int i = 0; i < skus.length; i++) {
                if (skus[i].equals(sku)) {
                    PortDataHolder.crosses += Integer.parseInt(GameSaleFrag.buyportions[i]);
                }
            }
            Savelocal();
            GameSaleFrag.InitialiseStockPile();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameContext = this;
        mABHelper = new BillingHelper();
        setContentView(R.layout.activity_game);
        // The order is the tutorial's swipe order: port, ships, indulgences.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new GamePortFrag();
                    case 1:
                        return new GameShipsFrag();
                    default:
                        return new GameSaleFrag();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    protected void onResume() {
        super.onResume();
        PortDataHolder.RunBuildings();
        ShipDataHolder.RunShips();
    }

    /**
     * Every running timer is cancelled and its slot cleared. TimeLeft keeps the rest of each
     * cycle, so the next onResume resumes it.
     */
    protected void onPause() {
        super.onPause();
        StopTimers(PortDataHolder.BuildingTimer);
        StopTimers(ShipDataHolder.ShipTimer);
        Savelocal();
    }

    static void StopTimers(CountDownTimer[][] timers) {
        for (CountDownTimer[] row : timers) {
            for (int j = 0; j < row.length; j++) {
                if (row[j] != null) {
                    row[j].cancel();
                    row[j] = null;
                }
            }
        }
    }

    /**
     * Won when every port is owned or bankrupt, lost when no owned port is left unbankrupt.
     * Either ends the game once: GameResult 1 for a win, 2 for a loss, a toast, and a save that
     * EntryMenu will not offer for Continue.
     */
    static void Checkifgamewin() {
        boolean won = true;
        boolean lost = true;
        for (int i = 0; i < PortDataHolder.NoPorts; i++) {
            if (!PortDataHolder.Bankrupt[i]) {
                if (PortDataHolder.Owned[i]) {
                    lost = false;
                } else {
                    won = false;
                }
            }
        }
        if (PortDataHolder.GameResult != 0 || !(won || lost)) {
            return;
        }
        PortDataHolder.GameResult = won ? 1 : 2;
        PortDataHolder.isthereasave = false;
        PortDataHolder.issaveloaded = false;
        Toast.makeText(GameContext, won ? "Victory! Every port is yours or bankrupt" : "Defeat! You have no port left", Toast.LENGTH_LONG).show();
        Savelocal();
    }

    /**
     * Same save-with-fallback as the other activities: one retry with the default game, then a
     * RuntimeException.
     */
    static void Savelocal() {
        for (int tries = 0; ; tries++) {
            try (FileOutputStream outputstream = GameContext.openFileOutput(SAVENAME, MODE_PRIVATE)) {
                outputstream.write(puttoBytes());
                return;
            } catch (Exception e) {
                if (tries > 0) {
                    throw new RuntimeException("Input/Output Error");
                }
                PortDataHolder.NewGame(10, 0);
                ShipDataHolder.NewGame(10, 2, 0);
            }
        }
    }

    /**
     * Every saved array, in file order. Loading fills them in place, so the rows of
     * PortDataHolder.Res stay the Gold, Beer, ... arrays. The support levels are left out: they
     * are cached from Builds and BuildLevs.
     */
    static Object[] SavedArrays() {
        return new Object[]{PortDataHolder.Owned, PortDataHolder.Bankrupt, PortDataHolder.Res,
                PortDataHolder.Builds, PortDataHolder.BuildLevs, PortDataHolder.TimeLeft,
                PortDataHolder.BuildingInput0No, PortDataHolder.BuildingInput1No, PortDataHolder.BuildingOutputNo,
                PortDataHolder.CustomsActive, PortDataHolder.InnActive, PortDataHolder.ChurchActive,
                PortDataHolder.UniversityActive, PortDataHolder.MarketActive, PortDataHolder.Enroute,
                PortDataHolder.TradingInternally, PortDataHolder.TradingExternally,
                ShipDataHolder.ShipLevel, ShipDataHolder.CargoRes, ShipDataHolder.CargoNo, ShipDataHolder.Origin,
                ShipDataHolder.Destination, ShipDataHolder.TimeLeft, ShipDataHolder.SalaryAccrued};
    }

    static byte[] puttoBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(PortDataHolder.SAVE_FORMAT);
        Write(out, SavedArrays());
        out.writeInt(PortDataHolder.Selected);
        out.writeInt(PortDataHolder.GameResult);
        out.writeInt(PortDataHolder.crosses);
        out.writeBoolean(PortDataHolder.adsdeactive);
        out.writeBoolean(PortDataHolder.customgameunlocked);
        return bytes.toByteArray();
    }

    /**
     * Throws, changing nothing, on bytes of another format or length; every save of this format
     * has the same length.
     */
    static void Loadfrombyte(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (!PortDataHolder.SAVE_FORMAT.equals(in.readUTF()) || data.length != puttoBytes().length) {
            throw new IOException("Not a save of format " + PortDataHolder.SAVE_FORMAT);
        }
        Read(in, SavedArrays());
        PortDataHolder.Selected = in.readInt();
        PortDataHolder.GameResult = in.readInt();
        PortDataHolder.crosses = in.readInt();
        PortDataHolder.adsdeactive = in.readBoolean();
        PortDataHolder.customgameunlocked = in.readBoolean();

        for (int i = 0; i < PortDataHolder.NoPorts; i++) {
            for (int j = 14; j <= 18; j++) {
                PortDataHolder.CheckBuildingLevel(i, j);
            }
        }
        for (int i = 0; i < PortDataHolder.NoReses; i++) {
            PortDataHolder.GetResOwned(i);
        }
        PortDataHolder.isthereasave = true;
        PortDataHolder.issaveloaded = true;
    }

    static void Write(DataOutputStream out, Object array) throws IOException {
        if (array instanceof int[]) {
            for (int value : (int[]) array) out.writeInt(value);
        } else if (array instanceof long[]) {
            for (long value : (long[]) array) out.writeLong(value);
        } else if (array instanceof double[]) {
            for (double value : (double[]) array) out.writeDouble(value);
        } else if (array instanceof boolean[]) {
            for (boolean value : (boolean[]) array) out.writeBoolean(value);
        } else {
            for (Object row : (Object[]) array) Write(out, row);
        }
    }

    static void Read(DataInputStream in, Object array) throws IOException {
        if (array instanceof int[]) {
            int[] values = (int[]) array;
            for (int k = 0; k < values.length; k++) values[k] = in.readInt();
        } else if (array instanceof long[]) {
            long[] values = (long[]) array;
            for (int k = 0; k < values.length; k++) values[k] = in.readLong();
        } else if (array instanceof double[]) {
            double[] values = (double[]) array;
            for (int k = 0; k < values.length; k++) values[k] = in.readDouble();
        } else if (array instanceof boolean[]) {
            boolean[] values = (boolean[]) array;
            for (int k = 0; k < values.length; k++) values[k] = in.readBoolean();
        } else {
            for (Object row : (Object[]) array) Read(in, row);
        }
    }
}
