/*
 * Lets the player choose a starting port, a ship count from 1 to 10 and one of three difficulty
 * levels, then starts a new game with those choices. Three spinners are rebuilt on every resume,
 * and each writes its position into a field of the activity. Because the choices live in those
 * fields, they survive a pause and are restored as the spinners' selection. The start button hands
 * the fields to PortDataHolder.NewGame and ShipDataHolder.NewGame, writes the new state to the
 * save file through Savelocal, and only then opens Game.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.io.FileOutputStream;

public class CustomGame extends AppCompatActivity {

  /**
   * Index into PortDataHolder.Name; it must be a valid position in that list, since it goes
   * straight to setSelection and to both NewGame calls.
   */
  int selectedport = 10;
  /**
   * Ship count is kept 1-based while the spinner is 0-based, so position 0 means 1 ship and
   * position 9 means 10 ships.
   */
  int selectedships = 1;
  /**
   * Index into diffopts: 0 is Default, 1 Trader, 2 Patrician.
   */
  int selecteddiff = 0;
  String[] shipopts = {"1","2","3","4","5","6","7","8","9","10"};
  String[] diffopts = {"Default","Trader","Patrician"};

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customgame);
  }

  protected void onResume() {
    super.onResume();
    // Called here rather than in onCreate, so adapters and listeners are rebuilt on each return to
    // this screen and show the current field values.
    Initialise();
  }

  void Initialise() {
    Spinner PortSpinner = (Spinner) findViewById(R.id.portspinner);
    ArrayAdapter<String> adapterport = new ArrayAdapter<>(getApplicationContext(), R.layout.spinclass, PortDataHolder.Name);
    adapterport.setDropDownViewResource(R.layout.spinclass);
    PortSpinner.setAdapter(adapterport);
    PortSpinner.setSelection(selectedport, false);
    PortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != selectedport) {
          selectedport = position;
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    Spinner ShipSpinner = (Spinner) findViewById(R.id.shipspinner);
    ArrayAdapter<String> adapterShip = new ArrayAdapter<>(getApplicationContext(), R.layout.spinclass, shipopts);
    adapterShip.setDropDownViewResource(R.layout.spinclass);
    ShipSpinner.setAdapter(adapterShip);
    // Converts the 1-based count back to a spinner position; for example, 3 ships selects position
    // 2.
    ShipSpinner.setSelection(selectedships-1,false);
    ShipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position+1 != selectedships) {
          selectedships = position + 1;
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    Spinner DiffSpinner = (Spinner) findViewById(R.id.diffspinner);
    ArrayAdapter<String> adapterDiff = new ArrayAdapter<>(getApplicationContext(), R.layout.spinclass, diffopts);
    adapterDiff.setDropDownViewResource(R.layout.spinclass);
    DiffSpinner.setAdapter(adapterDiff);
    DiffSpinner.setSelection(selecteddiff,false);
    DiffSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != selecteddiff) {
          selecteddiff = position;
        }
      }
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });

    Button starbut = (Button) findViewById(R.id.startgame);
    starbut.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v) {
        // Both holders are reset before Savelocal runs, so the file written holds the new game
        // rather than the previous one.
        PortDataHolder.NewGame(selectedport,selecteddiff);
        ShipDataHolder.NewGame(selectedport, selectedships, selecteddiff);
        Savelocal();
        Intent intent = new Intent(getApplicationContext(), Game.class);
        startActivity(intent);
      }
    });
  }

  /**
   * Overwrites the save file with Game.puttoBytes. If that write fails for any reason, the state
   * is replaced by the default game (port 10, 2 ships, difficulty 0) and written once more, which
   * drops the custom choices. A second failure ends in a RuntimeException.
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

}
