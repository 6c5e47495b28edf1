/*
 * Runs an interactive walkthrough of the game screens. onCreate starts a fresh game whose data
 * fills the port, ships and sale views. Each tap on the next button advances state, an index into
 * three parallel 33-entry tables that give the visible fragment, the highlighted view and the
 * caption for that step. GoToNext remembers the outgoing step's highlight, and Initialise then
 * clears it, switches fragments, refills the shown fragment from PortDataHolder and
 * ShipDataHolder, sets the caption and highlights the new item. The step index survives recreation
 * through the saved instance state, and passing the last step opens EntryMenu.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

public class Tutorial extends AppCompatActivity {

    /**
     * Current tutorial step, from 0 to 32; it indexes activeviews, activeitem and activetext, is
     * restored in onCreate and is saved in onSaveInstanceState.
     */
    int state = 0;

    static int[] idBuildbar = {R.id.build0bar, R.id.build1bar, R.id.build2bar, R.id.build3bar, R.id.build4bar, R.id.build5bar};
    static int[] idBuildwhole = {R.id.building0, R.id.building1, R.id.building2, R.id.building3, R.id.building4, R.id.building5};
    /**
     * Background view ids of the 13 resource tiles, indexed by resource number;
     * InitialiseStockPile colours these to show each resource's trading mode.
     */
    static int[] idtradings = {R.id.mat0back, R.id.mat1back, R.id.mat2back, R.id.mat3back, R.id.mat4back, R.id.mat5back,
            R.id.mat6back, R.id.mat7back, R.id.mat8back, R.id.mat9back, R.id.mat10back, R.id.mat11back, R.id.mat12back};

    /**
     * Fragment shown at each step: entries 0 to 16 are the port view, 17 to 25 the ships view and
     * 26 to 32 the sale view, so the view changes right after the steps whose captions mention
     * swiping.
     */
    int [] activeviews = {R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,
    R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,
    R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,R.id.frag_port,
    R.id.frag_port,R.id.frag_port,R.id.frag_ships,R.id.frag_ships,R.id.frag_ships,
    R.id.frag_ships,R.id.frag_ships,R.id.frag_ships,R.id.frag_ships,R.id.frag_ships,
    R.id.frag_ships,R.id.frag_sale,R.id.frag_sale,R.id.frag_sale,R.id.frag_sale,
    R.id.frag_sale,R.id.frag_sale,R.id.frag_sale};

    /**
     * View to highlight at each step, looked up inside that step's fragment so the same id, such
     * as materialsbar, works in every fragment; 0 means no highlight, so steps such as 0, 1 and 16
     * show only the caption.
     */
    int [] activeitem = {0,0,R.id.materialsbar,R.id.mat0back,R.id.materialsbar,
            R.id.materialsbar,R.id.tickerbar,R.id.building0,R.id.building0,R.id.build0input0back,
            R.id.build0outputback,R.id.build0levpic,R.id.building2, R.id.buybar,R.id.namebar,
            R.id.buybar,0,0,R.id.resbar,R.id.ship0,
            R.id.ship0,R.id.ship0cargoback,R.id.ship0salary,R.id.ship0levpic,R.id.tickerbar,
            0,R.id.crossbar,R.id.materialsbar,R.id.realcurrencybar,
            0,0,0,0};

    /**
     * Caption for each step; GoToNext stops at this array's length, so activeviews and activeitem
     * must have at least as many entries (all three hold 33).
     */
    String [] activetext = {"Welcome to Mercantilism","This is your port, Lubeck which has resources and buildings","Resources are traded between ports and used for purchases",
    "Marks are earned from trading and paid in crew salaries as well",
    "Tapping a resource switches between trading, internal use and stockpiling",
            "Protip-Usually you don't want to trade resources which you use as inputs",
            "The ticker keeps you up to date on things that happen",
    "The buildings in your port are listed here (scroll for all of them)","Each building requires inputs to run and will produce outputs or an effect","The inputs are shown on the left in red",
    "While the outputs are on the right in black","Each building has a level, which can be upgraded by tapping it",
    "Tapping an empty space lets you build there, if you can afford it","You can sell your resources locally, but for a lower price",
    "View different ports by tapping the arrows, blue is your ports only","You can buy competitor's ports if you have enough marks",
    "Swiping sideways will show your ships",
    "The ship view shows your ships and their actions",
    "The resource bar and ticker are the same as in the port view",
            "Your ships are listed here (scroll for more)",
            "Ships are controlled automatically",
            "Each ship shows its current cargo","Crew salaries are gradually accumulated and paid when docked",
    "Ships also have levels, and tapping one will upgrade it",
    "When a ship reaches its destination, the trade is shown on the ticker",
    "Swiping sideways again shows you the indulgence view",
    "As you play, you'll earn indulgences represented by crosses",
    "These can be traded for shipments of resources to your ports",
    "Indulgences can also be bought by bribing the pope with your local currency",
    "Indulgences are persistent across games",
    "Indulgences are also used for unlocks in the market",
    "To win, you need to own or have driven bankrupt every port",
    "Good luck!"};

    private View.OnClickListener GoToNext = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The outgoing step's highlight and fragment are kept so that Initialise can restore
            // that view's normal background.
            lastactive = activeitem[state];
            lastview = activeviews[state];
            // Leaving step 14, which explains switching ports, sets the displayed port to 11 for
            // the purchase step that follows; leaving step 16 sets it to 10 for the ships and sale
            // steps.
            if(state==14){PortDataHolder.Selected = 11;}
            if(state==16){PortDataHolder.Selected = 10;}
            state++;
            // Past the last step, state is stepped back to 32 so the array lookups stay in range
            // if this activity resumes, and the entry menu is opened instead.
            if(state >= activetext.length){
                state--;
                startActivity(new Intent(getApplicationContext(), EntryMenu.class));
            } else {Initialise(state);}
        }
    };

    /**
     * Zero means nothing was highlighted, which is also the case before the first tap and after
     * recreation.
     */
    int lastactive=0;
    int lastview=0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a first launch savedInstanceState is null, so getInt throws and the catch starts at
        // step 0; after recreation the saved step is restored.
        try {state = savedInstanceState.getInt("state",0);}
        catch(Exception e){state=0;}
        setContentView(R.layout.activity_tutorial);
        Game.GAMEMODE = 99;
        // A fresh game is created each time the activity is created, and one round of buildings
        // and ships is run so the views have data to show.
        PortDataHolder.NewGame(10,0);
        ShipDataHolder.NewGame(10,2,0);
        PortDataHolder.RunBuildings();
        ShipDataHolder.RunShips();
    }

    protected void onResume(){
        super.onResume();
        // Rebuilds the current step's screen each time the activity comes to the foreground,
        // including the first start.
        Initialise(state);
    }

    /**
     * The game that onCreate started runs only while the tutorial is shown.
     */
    protected void onPause(){
        super.onPause();
        Game.StopTimers(PortDataHolder.BuildingTimer);
        Game.StopTimers(ShipDataHolder.ShipTimer);
    }

    void Initialise(int stat){
        Log.i("Tutorial","Start of Initialise no " + stat);
        View fragport = findViewById(R.id.frag_port);
        View fragships = findViewById(R.id.frag_ships);
        View fragsale = findViewById(R.id.frag_sale);
        int idfrag = activeviews[stat];

        View rooty = findViewById(idfrag);
        // The old highlight is restored only when the previous step used the same fragment; the
        // ticker, cross and real-currency bars get their own backgrounds back, and any other view
        // has its background removed.
        if(lastactive > 0 && lastview == idfrag) {
            View last = rooty.findViewById(lastactive);
            int lastid = last.getId();
            switch (lastid) {
                case R.id.tickerbar:
                    last.setBackgroundColor(getResources().getColor(R.color.ticker));
                    break;
                case R.id.crossbar:
                    last.setBackgroundResource(R.drawable.back_white);
                    break;
                case R.id.realcurrencybar:
                    last.setBackgroundResource(R.drawable.back_white);
                    break;
                default:
                    last.setBackgroundResource(0);
            }
        }

        // Exactly one of the three fragments is made visible, and an unknown id falls back to the
        // port view.
        switch (idfrag){
            case R.id.frag_port:
                fragport.setVisibility(View.VISIBLE);
                fragships.setVisibility(View.INVISIBLE);
                fragsale.setVisibility(View.INVISIBLE);
                Initialiseport(stat);
                break;
            case R.id.frag_ships:
                fragport.setVisibility(View.INVISIBLE);
                fragships.setVisibility(View.VISIBLE);
                fragsale.setVisibility(View.INVISIBLE);
                Initialiseships(stat);
                break;
            case R.id.frag_sale:
                fragport.setVisibility(View.INVISIBLE);
                fragships.setVisibility(View.INVISIBLE);
                fragsale.setVisibility(View.VISIBLE);
                Initialisesale(stat);
                break;
            default:
                fragport.setVisibility(View.VISIBLE);
                fragships.setVisibility(View.INVISIBLE);
                fragsale.setVisibility(View.INVISIBLE);
                Initialiseport(stat);
                break;
        }

        TextView tutetext = (TextView) findViewById(R.id.tutetxt);
        tutetext.setText(activetext[stat]);
        Button nextbutton = (Button) findViewById(R.id.next);
        nextbutton.setOnClickListener(GoToNext);
        // Highlighting comes last, after the fragment's initialiser has set its own backgrounds,
        // which would otherwise overwrite it; step 3, for example, highlights mat0back, which
        // InitialiseStockPile also colours.
        if(activeitem[stat]!=0){rooty.findViewById(activeitem[stat]).setBackgroundResource(R.drawable.back_tutehighlight);}
    }

    void Initialiseport(int sta) {
        View rooty = findViewById(activeviews[sta]);
        InitialiseStockPile(rooty);
        // Fills building slots 0 to 5 through GamePortFrag.InitialiseBuilding, with this fragment
        // as the root.
        for(int i=0;i<6;i++){GamePortFrag.InitialiseBuilding(i,rooty,getApplicationContext());}

        LinearLayout namebox = (LinearLayout) rooty.findViewById(R.id.namebar);
        LinearLayout Buybar = (LinearLayout) rooty.findViewById(R.id.buybar);
        ImageView PortCoin = (ImageView) rooty.findViewById(R.id.portcoin);
        TextView Buybutton = (TextView) rooty.findViewById(R.id.buyport);
        TextView PortCost = (TextView) rooty.findViewById(R.id.portprice);
        TextView Bankruptcy = (TextView) rooty.findViewById(R.id.bankrupt);

        // An owned port offers local sale and hides the price, while an unowned one shows the coin
        // and price for buying it; the bankruptcy label is hidden in both cases.
        if (PortDataHolder.Owned[PortDataHolder.Selected]){
            Buybar.setVisibility(View.VISIBLE);
            Bankruptcy.setVisibility(View.GONE);
            PortCoin.setVisibility(View.GONE);
            PortCost.setVisibility(View.GONE);
            Buybutton.setText("Local Sale");
            namebox.setBackgroundResource(R.drawable.back_owned);
        } else {
            Buybar.setVisibility(View.VISIBLE);
            Bankruptcy.setVisibility(View.GONE);
            PortCoin.setVisibility(View.VISIBLE);
            PortCost.setVisibility(View.VISIBLE);
            Buybutton.setText("Buy Port");
            namebox.setBackgroundResource(R.drawable.back_white);
        }

        Log.i("GamePortFrag","AdRequest");
        AdView bannerad = (AdView) rooty.findViewById(R.id.adView);
        // The banner ad is hidden during the tutorial.
        bannerad.setVisibility(View.GONE);
    }

    void Initialiseships(int sta){
        View rooty = findViewById(activeviews[sta]);
        InitialiseStockPile(rooty);

        LinearLayout namebox = (LinearLayout) rooty.findViewById(R.id.namebar);
        TextView Bankruptcy = (TextView) rooty.findViewById(R.id.bankrupt);

        Bankruptcy.setVisibility(View.GONE);

        if (PortDataHolder.Owned[PortDataHolder.Selected]){namebox.setBackgroundResource(R.drawable.back_owned);}
        else {  namebox.setBackgroundResource(R.drawable.back_white);}

        // Fills every ship slot from 0 up to ShipDataHolder.MaxNoShips through
        // GameShipsFrag.InitialiseShip.
        for(int i=0;i< ShipDataHolder.MaxNoShips;i++){
            GameShipsFrag.InitialiseShip(i,rooty,getApplicationContext());}
        AdView bannerad = (AdView) rooty.findViewById(R.id.adView);
        bannerad.setVisibility(View.GONE);
    }

    /**
     * The sale view needs only the shared resource bar and the owner colour of the name bar.
     */
    void Initialisesale(int sta){
        View rooty = findViewById(activeviews[sta]);
        InitialiseStockPile(rooty);
        LinearLayout namebox = (LinearLayout) rooty.findViewById(R.id.namebar);
        if(PortDataHolder.Owned[PortDataHolder.Selected]) {namebox.setBackgroundResource(R.drawable.back_owned);}
        else{namebox.setBackgroundResource(R.drawable.back_white);}
    }

    /**
     * Fills the resource bar that all three fragments share for the selected port, then adds parts
     * that depend on which fragment baseview is.
     */
    void InitialiseStockPile(View baseview){
        TextView portname = (TextView) baseview.findViewById(R.id.cityname);
        portname.setText(PortDataHolder.Name[PortDataHolder.Selected]);

        int[] idarray = {R.id.mat0no, R.id.mat1no, R.id.mat2no, R.id.mat3no, R.id.mat4no, R.id.mat5no, R.id.mat6no,
                R.id.mat7no, R.id.mat8no, R.id.mat9no, R.id.mat10no, R.id.mat11no, R.id.mat12no};
        int i=0;
        for (i=0; i < idarray.length; i++) {
            TextView temptextview = (TextView) baseview.findViewById(idarray[i]);
            // Res is indexed first by resource, then by port.
            int value = PortDataHolder.Res[i][PortDataHolder.Selected];
            GameShipsFrag.PrettyOutput(value,temptextview,false,getApplicationContext());
        }
        // NoReses must not exceed the 13 ids in idtradings. Outside the sale view, each tile shows
        // its trading mode and carries it as a tag: not trading internally gives stockpile "2",
        // internal plus external trading gives free trade "0", and internal only gives no export
        // "1".
        for(i=0;i<PortDataHolder.NoReses;i++){
            LinearLayout templayout = (LinearLayout) baseview.findViewById(idtradings[i]);
            if(baseview != findViewById(R.id.frag_sale)){
                if(!PortDataHolder.TradingInternally[i][PortDataHolder.Selected]){
                    templayout.setBackgroundResource(R.drawable.back_stockpile);
                    templayout.setTag("2");
                } else {
                    if(PortDataHolder.TradingExternally[i][PortDataHolder.Selected]){
                        templayout.setBackgroundResource(R.drawable.back_freetrade);
                        templayout.setTag("0");
                    } else {
                        templayout.setBackgroundResource(R.drawable.back_noexport);
                        templayout.setTag("1");
                    }
                }


            } else {
                // In the sale view only resource 0 is marked, matching the shipment preview below,
                // which shows resource 0's picture.
                if(i==0) {templayout.setBackgroundResource(R.drawable.back_freetrade);}
                else{templayout.setBackgroundResource(R.drawable.back_whiteround);}
            }
        }

        if (baseview == findViewById(R.id.frag_port)){InitialisePortPrice(baseview);}

        if(baseview==findViewById(R.id.frag_sale)){
            TextView nocrosses = (TextView) baseview.findViewById(R.id.nocrosses);
            // The number of crosses is multiplied by 100 before formatting, so 3 crosses pass 300
            // to PrettyOutput.
            GameShipsFrag.PrettyOutput(PortDataHolder.crosses*100,nocrosses,false,getApplicationContext());

            ImageView receivedpic = (ImageView) baseview.findViewById(R.id.receivething);
            receivedpic.setImageResource(PortDataHolder.ResourceDrawable[0]);

            TextView crossno = (TextView) baseview.findViewById(R.id.payno);
            crossno.setText(String.valueOf(GameSaleFrag.shipmentcost));

            TextView receiveno = (TextView) baseview.findViewById(R.id.receiveno);
            GameShipsFrag.PrettyOutput(GameSaleFrag.shipmentrec,receiveno,false,getApplicationContext());

        }
    }

    /**
     * Writes the selected port's purchase price into the port view's price field.
     */
    void InitialisePortPrice(View baseview){
        if (!PortDataHolder.Owned[PortDataHolder.Selected]){
            // Only computed for ports the player does not own.
            long portprice = PortDataHolder.GetPortPrice(PortDataHolder.Selected);
            TextView Buyprice = (TextView) baseview.findViewById(R.id.portprice);
            GameShipsFrag.PrettyOutput((int) portprice,Buyprice,false,getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the step so that recreation, such as on rotation, resumes at the same caption.
        outState.putInt("state",state);
        super.onSaveInstanceState(outState);
    }
}
