/*
 * Main menu that loads any saved game when created and then routes each button press to another
 * screen or action. Loadlocal restores state through Game.Loadfrombyte and sets the PortDataHolder
 * flags that onResume reads. Those flags decide whether the continue and custom-game buttons are
 * shown. One click handler serves every button by switching on the view id. A new game is set up
 * with fixed defaults and saved before Game opens, while continue opens Game on the state already
 * in memory.
 */
package com.gardenor.mercantilism;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Space;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class EntryMenu extends AppCompatActivity implements View.OnClickListener {

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu);
    // Loading happens only here, not in onResume, so the save is read once per activity instance
    // and later visits rely on state held in memory.
    Loadlocal();
  }

  protected void onResume() {
    super.onResume();
    (findViewById(R.id.newgamebutton)).setOnClickListener(this);

    (findViewById(R.id.marketbutton)).setOnClickListener(this);
    (findViewById(R.id.ratebutton)).setOnClickListener(this);
    (findViewById(R.id.sharebutton)).setOnClickListener(this);
    (findViewById(R.id.aboutbutton)).setOnClickListener(this);
    (findViewById(R.id.tutorialbutton)).setOnClickListener(this);

    Button continuebutton = (Button) findViewById(R.id.continuebutton);
    Space continuespace = (Space) findViewById(R.id.continuespace);
    // Continue is offered only when a save exists and was loaded. Otherwise the button and its
    // spacer are set to GONE, which removes them from layout so no gap is left.
    if (PortDataHolder.isthereasave && PortDataHolder.issaveloaded) {
      continuebutton.setOnClickListener(this);
    } else {
      continuebutton.setVisibility(View.GONE);
      continuespace.setVisibility(View.GONE);
      Log.i("EntryMenu", "isthereasave=" + PortDataHolder.isthereasave + " and issaveloaded=" + PortDataHolder.issaveloaded);
    }

    Button custombutton = (Button) findViewById(R.id.customgamebutton);
    Space customspace = (Space) findViewById(R.id.customspace);
    // The custom-game button is reachable only once customgameunlocked is set.
    if (!PortDataHolder.customgameunlocked) {
      custombutton.setVisibility(View.GONE);
      customspace.setVisibility(View.GONE);
    } else {
      custombutton.setOnClickListener(this);
    }

  }

  public void Loadlocal(){
    try (FileInputStream inputstream = openFileInput(Game.SAVENAME)) {
      BufferedInputStream buf = new BufferedInputStream(inputstream);
      // The buffer size comes from available(), and the whole save is read into one array before
      // Game.Loadfrombyte parses it.
      int leng = buf.available();
      byte[] loadeddata = new byte[leng];
      buf.read(loadeddata, 0, leng);
      Game.Loadfrombyte(loadeddata);
    } catch (Exception e) {
      PortDataHolder.isthereasave=false;
      PortDataHolder.crosses=0;
    }
    // Checked even after a successful load: a nonzero GameResult clears both flags, which hides
    // the continue option.
    if (PortDataHolder.GameResult != 0) {
      PortDataHolder.isthereasave=false;
      PortDataHolder.issaveloaded=false;
    }
  }

  /**
   * Same write-then-fallback as CustomGame.Savelocal: after a failed write the default game is set
   * up and written again, and a second failure throws.
   */
  public void Savelocal(){
    try (FileOutputStream outputstream = openFileOutput(Game.SAVENAME, MODE_PRIVATE)) {
      outputstream.write(Game.puttoBytes());
    } catch (Exception e) {
      PortDataHolder.NewGame(10,0);
      ShipDataHolder.NewGame(10,2,0);
      try (FileOutputStream outputstream = openFileOutput(Game.SAVENAME, MODE_PRIVATE)) {
        outputstream.write(Game.puttoBytes());
      } catch (Exception d) {
        throw new RuntimeException("Input/Output Error");
      }
    }
  }

  public void onClick(View view) {
    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
    switch (view.getId()) {
      case R.id.newgamebutton:
        // Default new game uses port index 10, difficulty 0 and 2 ships, the same values Savelocal
        // falls back to; it is saved before Game starts.
        PortDataHolder.NewGame(10,0);
        ShipDataHolder.NewGame(10,2,0);
        Savelocal();
        startActivity(new Intent(getApplicationContext(), Game.class));
        break;
      case R.id.customgamebutton:
        startActivity(new Intent(getApplicationContext(), CustomGame.class));
        break;
      case R.id.continuebutton:
        startActivity(new Intent(getApplicationContext(), Game.class));
        break;

      case R.id.marketbutton:
        startActivity(new Intent(getApplicationContext(), Market.class));
        break;
      case R.id.tutorialbutton:
        startActivity(new Intent(getApplicationContext(), Tutorial.class));
        break;
      case R.id.aboutbutton:
        startActivity(new Intent(getApplicationContext(), About.class));
        break;
      case R.id.ratebutton: {
        // The market: scheme needs an installed store app; if none handles it,
        // ActivityNotFoundException sends the user to the web page instead.
        try {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        break;
      }
      case R.id.sharebutton: {
        // Sends the store link as plain text through a chooser, so the user picks the target app
        // each time.
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String sharelink= "https://play.google.com/store/apps/details?id=" + appPackageName;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharelink);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Check out Mercantilism, the strategic trading port management game");
        startActivity(Intent.createChooser(shareIntent, "Share Where?"));
      }
    }
  }

  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

}
