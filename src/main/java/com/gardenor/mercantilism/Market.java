/*
 * Lets the player spend crosses on one of two unlocks: custom games for 200 or ad removal for 750.
 * The arrays selectionids, costs, titles and descriptions are indexed in parallel by selected,
 * which ChangeSelect sets from the tapped button and Initialise uses to redraw the balance,
 * highlight and details. DoPurchase checks the selection and funds, deducts the cost, sets the
 * matching PortDataHolder flag, saves through Savelocal and clears the selection. Leaving, by
 * button or back key, opens EntryMenu.
 */
package com.gardenor.mercantilism;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;

public class Market extends AppCompatActivity {

    /**
     * -1 means nothing is chosen; Initialise then shows placeholder texts and DoPurchase asks for
     * a selection.
     */
    int selected = -1;

    int[] selectionids = {R.id.custombut,R.id.adsbut};

    /**
     * Costs in crosses, in the same order as selectionids, titles and descriptions.
     */
    int[] costs = {200,750};

    String[] titles = new String[]{"Custom Game","Remove Ads"};

    String[] descriptions = new String[]{"Expand the possibilities with Custom Games, where you can change the starting port, difficulty and ships","Remove adverts for a crisp, clean look"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
    }

    protected void onResume()
    {
        super.onResume();
        // Refreshes on every resume so a balance changed elsewhere is shown.
        Initialise();
    }

    void Initialise()
    {
        TextView nocrosses = (TextView) findViewById(R.id.nocrosses);
        nocrosses.setText(String.valueOf(PortDataHolder.crosses));

        for(int i=0;i<selectionids.length;i++)
        {
            ImageButton tempbutton = (ImageButton) findViewById(selectionids[i]);
            tempbutton.setOnClickListener(ChangeSelect);

            boolean alreadybought;

            // Index 0 reads the custom game flag and every other index reads the ads flag; a
            // button whose item is already owned is hidden.
            switch(i)
            {
                default:
                    alreadybought = PortDataHolder.adsdeactive;
                    break;
                case 0:
                    alreadybought = PortDataHolder.customgameunlocked;
            }

            if(selected == i)
                tempbutton.setBackgroundResource(R.drawable.custombuttondark);
            else
                tempbutton.setBackgroundResource(R.drawable.custombutton);

            if(alreadybought)
                tempbutton.setVisibility(View.INVISIBLE);
        }

        TextView crosscost = (TextView) findViewById(R.id.crosscost);
        if(selected >= 0)
            crosscost.setText(String.valueOf(costs[selected]));
        else
            crosscost.setText("N/A");

        TextView title = (TextView) findViewById(R.id.selectedtitle);
        if(selected >= 0)
            title.setText(titles[selected]);
        else
            title.setText("Select Item");

        TextView desc = (TextView) findViewById(R.id.selecteddesc);
        if(selected >= 0)
            desc.setText(descriptions[selected]);
        else
            desc.setText("Select an item to purchase");

        Button purchasebut = (Button) findViewById(R.id.purchasebutton);
        purchasebut.setOnClickListener(DoPurchase);

        Button returnbut = (Button) findViewById(R.id.returnbut);
        returnbut.setOnClickListener(DoReturn);
    }

    private View.OnClickListener ChangeSelect = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // An unmatched id keeps the previous selection.
            for(int i=0;i<selectionids.length;i++)
            {
                if(id == selectionids[i])
                    selected = i;
            }

            Initialise();
        }
    };

    private View.OnClickListener DoPurchase = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            if(selected < 0)
                Toast.makeText(Market.this,"Please select an item",Toast.LENGTH_SHORT).show();
            else if(PortDataHolder.crosses < costs[selected])
                Toast.makeText(Market.this,"You cannot afford that item",Toast.LENGTH_SHORT).show();
            else
            {
                PortDataHolder.crosses -= costs[selected];

                switch(selected)
                {
                    case 0:
                        PortDataHolder.customgameunlocked = true;
                        break;
                    case 1:
                        PortDataHolder.adsdeactive = true;
                        break;
                }

                Savelocal();

                // The selection is cleared before redrawing, so the details return to placeholders
                // while the bought item's button is hidden.
                selected = -1;
                Initialise();
            }
        }
    };

    /**
     * Writes the whole game state from Game.puttoBytes into the private save file. If that write
     * fails, port and ship data are reset to a new game and the write is retried once; a second
     * failure throws a RuntimeException.
     */
    public void Savelocal()
    {
        try (FileOutputStream outputstream = openFileOutput( Game.SAVENAME, Context.MODE_PRIVATE))
        {
            outputstream.write(Game.puttoBytes());

        }

        catch(Exception e) {
            PortDataHolder.NewGame(10,0);
            ShipDataHolder.NewGame(10, 2, 0);
            try (FileOutputStream outputstream = openFileOutput(Game.SAVENAME, Context.MODE_PRIVATE)) {
                outputstream.write(Game.puttoBytes());
            }
            catch(Exception e2){throw new RuntimeException("Input/Output Error");}
        }
    }

    private View.OnClickListener DoReturn = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed()
    {
        // Opens EntryMenu first, then the default back handling finishes this activity.
        startActivity(new Intent(getApplicationContext(), EntryMenu.class));
        super.onBackPressed();
    }


}
