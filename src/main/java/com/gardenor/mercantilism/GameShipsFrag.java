/*
 * Displays the berths and stockpile of the port whose index is in PortDataHolder.Selected. It lets
 * the player change port, cycle a resource's trading mode, build ships into empty berths and
 * upgrade existing ones. onCreateView stores the inflated layout in the static rootView, and the
 * static methods and listeners here find their views through it, so none of them may run before
 * the first inflation. onResume, which setUserVisibleHint also reaches when the page becomes
 * visible, calls InitialiseInterface to wire the arrows and port name; CallableInitialising then
 * redraws the background, bankrupt banner, name bar, stockpile and berths from the shared
 * PortDataHolder and ShipDataHolder arrays. Click handlers change those arrays, post a ticker line
 * through UpdateTicker and redraw, and PrettyOutput turns hundredths into short coloured text for
 * the counts shown.
 */
package com.gardenor.mercantilism;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameShipsFrag extends Fragment    { 
	
	/**
	 * Shared by every static method and the static listeners. It is replaced on each onCreateView,
	 * and a static call made before the first inflation would throw a NullPointerException.
	 */
	static ViewGroup rootView; 
	
	/**
	 * These four arrays are index-aligned: entry n belongs to berth n, or to resource n for
	 * idtradings. Berth loops use them up to ShipDataHolder.MaxNoShips and the trading loop up to
	 * PortDataHolder.NoReses, so those counts must not exceed 10 and 13.
	 */
	static int[] idShipbar = {R.id.ship0bar,R.id.ship1bar,R.id.ship2bar,R.id.ship3bar,R.id.ship4bar,R.id.ship5bar,R.id.ship6bar,R.id.ship7bar,R.id.ship8bar,R.id.ship9bar};
	static int[] idShipsalaryno = {R.id.ship0salaryno,R.id.ship1salaryno,R.id.ship2salaryno,R.id.ship3salaryno,R.id.ship4salaryno,R.id.ship5salaryno,R.id.ship6salaryno,R.id.ship7salaryno,R.id.ship8salaryno,R.id.ship9salaryno};
	static int[] idtradings={R.id.mat0back,R.id.mat1back,R.id.mat2back,R.id.mat3back,R.id.mat4back,R.id.mat5back,R.id.mat6back,R.id.mat7back,R.id.mat8back,R.id.mat9back,R.id.mat10back,R.id.mat11back,R.id.mat12back};
	static int[] idShipwhole = {R.id.ship0,R.id.ship1,R.id.ship2,R.id.ship3,R.id.ship4,R.id.ship5,R.id.ship6,R.id.ship7,R.id.ship8,R.id.ship9};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
	{ 
		// attachToRoot is false because the fragment framework adds the returned view itself. The
		// view is also kept in the static field so static code can reach it.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ships, container, false); 
		return rootView;
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
        // The views are redrawn whether or not this page is visible. Only the visible page below
        // sets GAMEMODE and handles the banner.
        InitialiseInterface();
        if (this.getUserVisibleHint()) {
            Game.GAMEMODE = 2;
            Log.i("GameShipsFrag","AdRequest");
            AdView bannerad = (AdView) rootView.findViewById(R.id.adView);

            if (PortDataHolder.adsdeactive || Game.GAMEMODE==99) {
            	bannerad.setVisibility(View.GONE);
            }  else {
            	bannerad.setVisibility(View.VISIBLE);
            	// adisloaded is an instance field, so the banner request is made once per fragment
            	// instance and not again on later resumes.
            	if (!adisloaded) {
            		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();
            		bannerad.loadAd(adRequest);
            		adisloaded=true;
            	}
            } 
            
        } 
    }
    
    //----------------------------------------------------------------------------
    //
    //	INITIALISING
    //
    //----------------------------------------------------------------------------
    
    void InitialiseInterface()  {
    	// Four arrows share one listener, and SelectionChange tells them apart by view id. They
    	// are rewired on every call because InitialiseInterface runs again after each port change.
    	ImageView downarrow = (ImageView) rootView.findViewById(R.id.downarrow); 
    	downarrow.setOnClickListener(SelectionChange); 
    	ImageView uparrow = (ImageView) rootView.findViewById(R.id.uparrow); 
    	uparrow.setOnClickListener(SelectionChange); 
    	ImageView downowned = (ImageView) rootView.findViewById(R.id.downowned); 
    	downowned.setOnClickListener(SelectionChange); 
    	ImageView upowned = (ImageView) rootView.findViewById(R.id.upowned); 
    	upowned.setOnClickListener(SelectionChange); 
    	
    	TextView portname = (TextView) rootView.findViewById(R.id.cityname);
    	portname.setText(PortDataHolder.Name[PortDataHolder.Selected]);
    	
    	CallableInitialising();
	}
    
    /**
     * This method is static and needs only rootView, so it can redraw the current port without
     * rewiring the arrows or resetting the port name.
     */
    static void CallableInitialising()  {
    	RelativeLayout WholeView = (RelativeLayout)rootView.findViewById(R.id.shiplayout);
    	TextView bankruptcy = (TextView)rootView.findViewById(R.id.bankrupt);
    	
    	// drawablePort, Bankrupt and Owned are all indexed by port, and Selected must be a valid
    	// port index here.
    	WholeView.setBackgroundResource(PortDataHolder.drawablePort[PortDataHolder.Selected]);
    	if (PortDataHolder.Bankrupt[PortDataHolder.Selected])  {
    		bankruptcy.setVisibility(View.VISIBLE);
    	} else  {
    		bankruptcy.setVisibility(View.GONE);
    	}
    	
    	LinearLayout namebox = (LinearLayout)rootView.findViewById(R.id.namebar);
    	if (PortDataHolder.Owned[PortDataHolder.Selected]) {
    		namebox.setBackgroundResource(R.drawable.back_owned);
    	} else {
    		namebox.setBackgroundResource(R.drawable.back_white);
    	}
    	
    	InitialiseStockPile();
    	
    	// Each berth is redrawn against rootView, which makes it eligible for click listeners in
    	// InitialiseShip.
    	for (int i=0;i<ShipDataHolder.MaxNoShips;i++)  {
    		InitialiseShip(i,rootView);
    	}
    }
    
    static void InitialiseStockPile()  {

    	// Entry i is the count label for resource i. It matches idtradings and the first index of
    	// PortDataHolder.Res.
    	int[] idarray={R.id.mat0no,R.id.mat1no,R.id.mat2no,R.id.mat3no,R.id.mat4no,R.id.mat5no,R.id.mat6no,R.id.mat7no,R.id.mat8no,R.id.mat9no,R.id.mat10no,R.id.mat11no,R.id.mat12no};
    	int i;
    	
    	for (i=0;i<idarray.length;i++)  {
    		TextView temptextview = (TextView)rootView.findViewById(idarray[i]);
        	int value= PortDataHolder.Res[i][PortDataHolder.Selected];
        	
        	// Res values are in hundredths. PrettyOutput is called with false so it uses the
        	// colours meant for a white background.
        	PrettyOutput(value, temptextview, false);
        	
        	LinearLayout templayout = (LinearLayout)rootView.findViewById(idtradings[i]);
        	// The tag records the mode currently shown, and CycleTrading parses it to choose the
        	// next mode. Not trading internally gives "2" (stockpiled); internal and external
        	// gives "0" (free trade); internal only gives "1" (production only).
        	if (!PortDataHolder.TradingInternally[i][PortDataHolder.Selected]) {
            	templayout.setBackgroundResource(R.drawable.back_stockpile);
            	templayout.setTag("2");
            } else {
            	if (PortDataHolder.TradingExternally[i][PortDataHolder.Selected]) {
            		templayout.setBackgroundResource(R.drawable.back_freetrade);
            		templayout.setTag("0");
            	} else  {
            		templayout.setBackgroundResource(R.drawable.back_noexport);
                	templayout.setTag("1");
            	}
            }
        	
        	// Resource 0 never gets a listener, so its mode cannot be cycled here. Other resources
        	// are clickable only in a port the player owns.
        	if (PortDataHolder.Owned[PortDataHolder.Selected] && i!=0) {
        		templayout.setOnClickListener(CycleTrading);
        	} else  {
        		templayout.setOnClickListener(null);
        	}
        	
        	// This runs after the owner check so that a bankrupt port loses any listener set just
        	// above and hides the tile.
        	if (PortDataHolder.Bankrupt[PortDataHolder.Selected])  {
        		templayout.setOnClickListener(null);
        		templayout.setVisibility(View.GONE);
        	} else  {
        		templayout.setVisibility(View.VISIBLE);
        	}
    	}
    }
    
    /**
     * Uses the game-wide context for PrettyOutput's colour lookup.
     */
    static void InitialiseShip(int shp, View root)  {
    	InitialiseShip(shp,root,Game.GameContext);
    }
    
    /**
     * root is the view tree searched for berth views. Click listeners are attached only when root
     * is rootView, so drawing into another tree never makes it interactive. shp must be in 0–9
     * because the id tables hold ten entries.
     */
    static void InitialiseShip(int shp, View root, Context context)  {

    	// Berth arrays in ShipDataHolder are indexed [port][berth], and the port is the one being
    	// viewed.
    	int owner = PortDataHolder.Selected;
    	int[] idShippic= new int[10];
    			idShippic[0] = R.id.ship0pic;
    			idShippic[1] = R.id.ship1pic;
    			idShippic[2] = R.id.ship2pic;
    			idShippic[3] = R.id.ship3pic;
    			idShippic[4] = R.id.ship4pic;
    			idShippic[5] = R.id.ship5pic;
    			idShippic[6] = R.id.ship6pic;
    			idShippic[7] = R.id.ship7pic;
    			idShippic[8] = R.id.ship8pic;
    			idShippic[9] = R.id.ship9pic;
    	int[] idShiplevpic= new int[10];
    			idShiplevpic[0] = R.id.ship0levpic;
    			idShiplevpic[1] = R.id.ship1levpic;
    			idShiplevpic[2] = R.id.ship2levpic;
    			idShiplevpic[3] = R.id.ship3levpic;
    			idShiplevpic[4] = R.id.ship4levpic;
    			idShiplevpic[5] = R.id.ship5levpic;
    			idShiplevpic[6] = R.id.ship6levpic;
    			idShiplevpic[7] = R.id.ship7levpic;
    			idShiplevpic[8] = R.id.ship8levpic;
    			idShiplevpic[9] = R.id.ship9levpic;
    	int[] idShiplevno= new int[10];
    			idShiplevno[0] = R.id.ship0levno;
    			idShiplevno[1] = R.id.ship1levno;
    			idShiplevno[2] = R.id.ship2levno;
    			idShiplevno[3] = R.id.ship3levno;
    			idShiplevno[4] = R.id.ship4levno;
    			idShiplevno[5] = R.id.ship5levno;
    			idShiplevno[6] = R.id.ship6levno;
    			idShiplevno[7] = R.id.ship7levno;
    			idShiplevno[8] = R.id.ship8levno;
    			idShiplevno[9] = R.id.ship9levno;
    	int[] idShipcargopic= new int[10];
    			idShipcargopic[0] = R.id.ship0cargopic;
    			idShipcargopic[1] = R.id.ship1cargopic;
    			idShipcargopic[2] = R.id.ship2cargopic;
    			idShipcargopic[3] = R.id.ship3cargopic;
    			idShipcargopic[4] = R.id.ship4cargopic;
    			idShipcargopic[5] = R.id.ship5cargopic;
    			idShipcargopic[6] = R.id.ship6cargopic;
    			idShipcargopic[7] = R.id.ship7cargopic;
    			idShipcargopic[8] = R.id.ship8cargopic;
    			idShipcargopic[9] = R.id.ship9cargopic;
    	int[] idShipcargono= new int[10];
    			idShipcargono[0] = R.id.ship0cargono;
    			idShipcargono[1] = R.id.ship1cargono;
    			idShipcargono[2] = R.id.ship2cargono;
    			idShipcargono[3] = R.id.ship3cargono;
    			idShipcargono[4] = R.id.ship4cargono;
    			idShipcargono[5] = R.id.ship5cargono;
    			idShipcargono[6] = R.id.ship6cargono;
    			idShipcargono[7] = R.id.ship7cargono;
    			idShipcargono[8] = R.id.ship8cargono;
    			idShipcargono[9] = R.id.ship9cargono;
    	int[] idShipsalarypic= new int[10];
    			idShipsalarypic[0] = R.id.ship0salarypic;
    			idShipsalarypic[1] = R.id.ship1salarypic;
    			idShipsalarypic[2] = R.id.ship2salarypic;
    			idShipsalarypic[3] = R.id.ship3salarypic;
    			idShipsalarypic[4] = R.id.ship4salarypic;
    			idShipsalarypic[5] = R.id.ship5salarypic;
    			idShipsalarypic[6] = R.id.ship6salarypic;
    			idShipsalarypic[7] = R.id.ship7salarypic;
    			idShipsalarypic[8] = R.id.ship8salarypic;
    			idShipsalarypic[9] = R.id.ship9salarypic;
    	int[] idShiporigin= new int[10];
    			idShiporigin[0] = R.id.ship0from;
    			idShiporigin[1] = R.id.ship1from;
    			idShiporigin[2] = R.id.ship2from;
    			idShiporigin[3] = R.id.ship3from;
    			idShiporigin[4] = R.id.ship4from;
    			idShiporigin[5] = R.id.ship5from;
    			idShiporigin[6] = R.id.ship6from;
    			idShiporigin[7] = R.id.ship7from;
    			idShiporigin[8] = R.id.ship8from;
    			idShiporigin[9] = R.id.ship9from;
    	int[] idShipdest= new int[10];
    			idShipdest[0] = R.id.ship0to;
    			idShipdest[1] = R.id.ship1to;
    			idShipdest[2] = R.id.ship2to;
    			idShipdest[3] = R.id.ship3to;
    			idShipdest[4] = R.id.ship4to;
    			idShipdest[5] = R.id.ship5to;
    			idShipdest[6] = R.id.ship6to;
    			idShipdest[7] = R.id.ship7to;
    			idShipdest[8] = R.id.ship8to;
    			idShipdest[9] = R.id.ship9to;
    	
    	ImageView Shippic;
    	ImageView Shiplevpic;
    	TextView Shiplevno;
    	ProgressBar Shipbar;
    	ImageView Shipcargopic;
    	TextView Shipcargono;
    	TextView Shiporigin;
    	TextView Shipdest;
    	ImageView Shipsalarypic;
    	TextView Shipsalaryno;
    	LinearLayout Shipwhole;
    	
    	double upgrademultiplier;
    	
    	int Shiplevel;
    	int shipcargoresno;
    	int actualcargono;
    	int shipdrawableno;
    	int shipsalarynoof;
    	int shipsalaryresno;
    	int origin;
    	int destination;
    	
    	boolean canaffordupgrade;
    	
  	
    	// The cost factor drops as the university level rises. If BaseRate[3] were 10 at level 1,
    	// it gives 0.8×0.9 + 0.2/1 = 0.92. At level 2 it gives 0.8×0.81 + 0.2/2^0.1 ≈ 0.648 +
    	// 0.187 = 0.835. Without an active university it stays at 1.
    	if (PortDataHolder.UniversityActive[PortDataHolder.Selected] && PortDataHolder.UniversityLevel[PortDataHolder.Selected] > 0) {
    		upgrademultiplier = 0.8 * Math.pow( (1.0 - PortDataHolder.BaseRate[3]/100.0), PortDataHolder.UniversityLevel[PortDataHolder.Selected]) + 0.2/Math.pow( PortDataHolder.UniversityLevel[PortDataHolder.Selected],0.1);
    	} else  {
    		upgrademultiplier = 1;
    	}
    	
    	Shippic = (ImageView)root.findViewById(idShippic[shp]);
    	Shiplevpic= (ImageView)root.findViewById(idShiplevpic[shp]);
    	Shiplevno = (TextView)root.findViewById(idShiplevno[shp]);
    	Shipbar = (ProgressBar)root.findViewById(idShipbar[shp]);
    	
    	Shipcargopic = (ImageView)root.findViewById(idShipcargopic[shp]);
    	Shipcargono = (TextView)root.findViewById(idShipcargono[shp]);
    	Shiporigin = (TextView)root.findViewById(idShiporigin[shp]);
    	Shipdest = (TextView)root.findViewById(idShipdest[shp]);
    	
    	Shipsalarypic = (ImageView)root.findViewById(idShipsalarypic[shp]);
    	Shipsalaryno = (TextView)root.findViewById(idShipsalaryno[shp]);
    	
    	Shipwhole = (LinearLayout)root.findViewById(idShipwhole[shp]);
    	
    	// A bankrupt port hides the whole berth and leaves its listener and background untouched.
    	if (PortDataHolder.Bankrupt[PortDataHolder.Selected])  {
    		Shipwhole.setVisibility(View.GONE);
    	} else  {
    	
    		Shipwhole.setVisibility(View.VISIBLE);
    		Shiplevel = ShipDataHolder.ShipLevel[owner][shp];
    			
    			// Level 0 or below means no ship. Cargo, salary and the progress bar are hidden,
    			// and only the buy-cost check below decides the look and the click action.
    			if (Shiplevel<=0)	{
    				//Empty berth
    				Shippic.setImageDrawable(null); 
    	        	Shippic.setImageResource(ShipDataHolder.ShipDrawable[0]);
    	        	Shiplevpic.setImageDrawable(null); 
    	        	Shiplevpic.setImageResource(ShipDataHolder.ShipLevelDrawable[0]);
    	        	Shiplevno.setText("0");
    	        	Shipbar.setVisibility(View.INVISIBLE);
    	        	Shipcargopic.setVisibility(View.INVISIBLE);
    	        	Shipcargono.setVisibility(View.INVISIBLE);
    	        	Shipsalarypic.setVisibility(View.INVISIBLE);
    	        	Shipsalaryno.setVisibility(View.INVISIBLE);
    	        	Shipdest.setText("No Ship");
    	        	Shiporigin.setText("Open Berth");
    	        	
    	        	// An owned port is checked with GetResOwned for each upgrade resource. Any
    	        	// other port is checked against its own Res column. The threshold for a new
    	        	// ship is UpgradeNo × NewShipMultiplier for each of the three resources.
    	        	if (PortDataHolder.Owned[PortDataHolder.Selected]) {
        	        	//Owned by Player
        	        	if (PortDataHolder.GetResOwned(ShipDataHolder.Upgrade0Res) >= ShipDataHolder.Upgrade0No * ShipDataHolder.NewShipMultiplier && PortDataHolder.GetResOwned(ShipDataHolder.Upgrade1Res) >= ShipDataHolder.Upgrade1No * ShipDataHolder.NewShipMultiplier && PortDataHolder.GetResOwned(ShipDataHolder.Upgrade2Res) >= ShipDataHolder.Upgrade2No * ShipDataHolder.NewShipMultiplier) {
        	        		canaffordupgrade = true;
        	        	} else  {
        	        		canaffordupgrade = false;
        	        	}
        	        } else {
        	        	if (PortDataHolder.Res[ShipDataHolder.Upgrade0Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade0No * ShipDataHolder.NewShipMultiplier && PortDataHolder.Res[ShipDataHolder.Upgrade1Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade1No * ShipDataHolder.NewShipMultiplier && PortDataHolder.Res[ShipDataHolder.Upgrade2Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade2No * ShipDataHolder.NewShipMultiplier) {
        	        		canaffordupgrade = true;
        	        	} else  {
        	        		canaffordupgrade = false;
        	        	}
        	        }
                	
                	// Buying needs all three: the port is owned, the cost is affordable, and the
                	// view is the live fragment view.
                	if (PortDataHolder.Owned[PortDataHolder.Selected] && canaffordupgrade && root == rootView) {
                		Shipwhole.setOnClickListener(BuyShip);
                	} else  {
                		Shipwhole.setOnClickListener(null);
                	}
                	
    			} else {
    				// Ship exists
    				Shipbar.setVisibility(View.VISIBLE);
    	        	Shipcargopic.setVisibility(View.VISIBLE);
    	        	Shipcargono.setVisibility(View.VISIBLE);
    	        	Shipsalarypic.setVisibility(View.VISIBLE);
    	        	Shipsalaryno.setVisibility(View.VISIBLE);
    				
    				// Upgrade cost grows with the current level. With Upgrade0No 10, multiplier
    				// 0.92 and level 3, the check needs at least 27.6 of that resource, and the
    				// other two resources must also pass.
    				if (PortDataHolder.Owned[PortDataHolder.Selected]) {
    		        	//Owned by Player
    		        	if (PortDataHolder.GetResOwned(ShipDataHolder.Upgrade0Res) >= ShipDataHolder.Upgrade0No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp] && PortDataHolder.GetResOwned(ShipDataHolder.Upgrade1Res) >= ShipDataHolder.Upgrade1No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp] && PortDataHolder.GetResOwned(ShipDataHolder.Upgrade2Res) >= ShipDataHolder.Upgrade2No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp]) {
    		        		canaffordupgrade = true;
    		        	} else  {
    		        		canaffordupgrade = false;
    		        	}
    		        } else {
    		        	if (PortDataHolder.Res[ShipDataHolder.Upgrade0Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade0No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp] && PortDataHolder.Res[ShipDataHolder.Upgrade1Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade1No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp] && PortDataHolder.Res[ShipDataHolder.Upgrade2Res][PortDataHolder.Selected] >= ShipDataHolder.Upgrade2No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shp]) {
    		        		canaffordupgrade = true;
    		        	} else  {
    		        		canaffordupgrade = false;
    		        	}
    		        }
                	
                	if (PortDataHolder.Owned[PortDataHolder.Selected] && canaffordupgrade && root == rootView) {
                		Shipwhole.setOnClickListener(UpgradeShip);
                	} else  {
                		Shipwhole.setOnClickListener(null);
                	}
    				
    				// A CargoRes of -1 or below means the ship carries nothing, which the check
    				// further down relies on.
    				shipcargoresno = ShipDataHolder.CargoRes[owner][shp];
    				
    				// Ship images step every two levels. Levels 1–2 use image 1, 3–4 image 2, 5–6
    				// image 3, 7–8 image 4, and any level above 8 also uses image 4.
    				if (Shiplevel<=0)	{
    					shipdrawableno = 0; 
    	    		} else if (Shiplevel > 8) {
    	    			shipdrawableno = 4;
    	    		} else   {
    	    			shipdrawableno = (Shiplevel+1)/2;
    	    		}
    				
    				Shippic.setImageDrawable(null); 
    	        	Shippic.setImageResource(ShipDataHolder.ShipDrawable[shipdrawableno]);
    	        	Shiplevpic.setImageDrawable(null); 
    	        	// The level badge repeats every ten levels, so level 12 shows badge 2.
    	        	// ShipLevelDrawable must hold at least ten images.
    	        	Shiplevpic.setImageResource(ShipDataHolder.ShipLevelDrawable[Shiplevel%10]);
    	        	Shiplevno.setText(String.valueOf(Shiplevel));
    	        	
    	        	origin = ShipDataHolder.Origin[owner][shp];
    				destination = ShipDataHolder.Destination[owner][shp];
    	        	
    	        	// Origin and Destination are port indices used for both names and TravelTime.
    	        	Shiporigin.setText(PortDataHolder.Name[origin]);
    	        	Shipdest.setText(PortDataHolder.Name[destination]);
    	        	
    	        	Shipbar.setAnimation(null);
    	        	Shipbar.setMax(100);
    	        	// Progress is the share of the trip already done, in whole percent with
    	        	// integer division. With TravelTime 200 and TimeLeft 50, it gives 100×150/200
    	        	// = 75. TravelTime for the route must not be zero. This sets the value
    	        	// directly, while UpdateBar animates it between redraws.
    	        	Shipbar.setProgress(100*(ShipDataHolder.TravelTime[origin][destination]-(int)ShipDataHolder.TimeLeft[owner][shp])/ShipDataHolder.TravelTime[origin][destination]);
    				
    	        	if (shipcargoresno > -1) {
    	        		//Ship has Cargo
    	        		Shipcargono.setVisibility(View.VISIBLE);
    	        		Shipcargopic.setVisibility(View.VISIBLE);
    	        		Shipcargopic.setImageDrawable(null); 
    	        		Shipcargopic.setImageResource(PortDataHolder.ResourceDrawable[shipcargoresno]);
    	        		actualcargono= ShipDataHolder.CargoNo[owner][shp];
    	        		// CargoNo is in hundredths like the stockpile, so 250 shows as "2.50".
    	        		PrettyOutput(actualcargono, Shipcargono,false,context);
    	        		
    	        	} else {
    					//Ship has no cargo
    	        		Shipcargono.setVisibility(View.INVISIBLE);
    	        		Shipcargopic.setVisibility(View.INVISIBLE);
    	        	} 

    				
    	        	// Accrued salary is rounded to whole hundredths before formatting. Its icon is
    	        	// always resource 0's image.
    	        	shipsalarynoof = (int)Math.round(ShipDataHolder.SalaryAccrued[owner][shp]);
    	        	shipsalaryresno = 0;
    	        	
    	        	Shipsalarypic.setImageDrawable(null); 
    	        	Shipsalarypic.setImageResource(PortDataHolder.ResourceDrawable[shipsalaryresno]);
    	        	PrettyOutput(shipsalarynoof, Shipsalaryno,false,context);
    			} 

    			// Four backgrounds result: upgradable ship, vacant berth the player can buy into,
    			// running ship that is not affordable, and vacant berth that is not affordable.
    			if (canaffordupgrade) {
    				if (Shiplevel>0) {
    					Shipwhole.setBackgroundResource(R.drawable.back_upgradable);
    				} else  {
    					Shipwhole.setBackgroundResource(R.drawable.back_vacantupgradable);
    				}
    			} else  {
    				if (Shiplevel>0) {
    					Shipwhole.setBackgroundResource(R.drawable.back_running);
    				} else  {
    					Shipwhole.setBackgroundResource(R.drawable.back_vacant);
    				}
    			}
    		
    		
    	}
    }
    
  
    
    //-------------------------------------------------------------------------------
    //
    //	UPDATING
    //
    //-------------------------------------------------------------------------------
    
    
    static void UpdateBar(int timeleft, int shp) {
    	
    	// Only the bar and the salary label of berth shp are refreshed. The berth must already
    	// have a ship, since its route is used to look up TravelTime.
    	ProgressBar tempbar= (ProgressBar)rootView.findViewById(idShipbar[shp]);
    	int owner= PortDataHolder.Selected;
    	
    	// With a single target value, ObjectAnimator starts from the bar's current progress. The
    	// bar therefore slides over half a second from its last value to the new percentage, using
    	// the same formula as InitialiseShip.
    	ObjectAnimator animation = ObjectAnimator.ofInt(tempbar, "progress",(100*(ShipDataHolder.TravelTime[ShipDataHolder.Origin[owner][shp]][ShipDataHolder.Destination[owner][shp]]-(int)ShipDataHolder.TimeLeft[owner][shp])/ShipDataHolder.TravelTime[ShipDataHolder.Origin[owner][shp]][ShipDataHolder.Destination[owner][shp]])); 
    	animation.setDuration(500L);
    	animation.setInterpolator(new LinearInterpolator());
    	animation.start();
    	
    	int shipsalarynoof;

    	TextView salaryno = (TextView)rootView.findViewById(idShipsalaryno[shp]);
    		shipsalarynoof = (int)Math.round(ShipDataHolder.SalaryAccrued[owner][shp]);
    		PrettyOutput(shipsalarynoof, salaryno,false);
    	
	}
    //------------------------------------------------------------------------------------
    // 
    // OnClickListener defs
    //
    //------------------------------------------------------------------------------------
    
    static void UpdateTicker(String message, int res0, int res0no,int res1, int res1no, int res2, int res2no,int res3, int res3no)  {
    	// Each of the four resource slots is hidden when its index is negative. Otherwise it shows
    	// that resource's icon and the amount in green or red, using the colours for a dark
    	// background.
    	TextView Message = (TextView)rootView.findViewById(R.id.announcetxt0);
    	Message.setText(message);
    	ImageView Res0 = (ImageView)rootView.findViewById(R.id.tickerres0);
    	TextView Res0txt = (TextView)rootView.findViewById(R.id.tickertxt0);
    	ImageView Res1 = (ImageView)rootView.findViewById(R.id.tickerres1);
    	TextView Res1txt = (TextView)rootView.findViewById(R.id.tickertxt1);
    	ImageView Res2 = (ImageView)rootView.findViewById(R.id.tickerres2);
    	TextView Res2txt = (TextView)rootView.findViewById(R.id.tickertxt2);
    	ImageView Res3 = (ImageView)rootView.findViewById(R.id.tickerres3);
    	TextView Res3txt = (TextView)rootView.findViewById(R.id.tickertxt3);
    	
		    	if (res0 < 0 ) {
		    		Res0.setVisibility(View.GONE);
		    		Res0txt.setVisibility(View.GONE);
		    	}  else {
		    		Res0.setVisibility(View.VISIBLE);
		    		Res0txt.setVisibility(View.VISIBLE);
		    		Res0.setImageResource(PortDataHolder.ResourceDrawable[res0]);
		    		PrettyOutput(res0no, Res0txt, true);
		    	}
		    	if (res1 < 0 ) {
		    		Res1.setVisibility(View.GONE);
		    		Res1txt.setVisibility(View.GONE);
		    	}  else {
		    		Res1.setVisibility(View.VISIBLE);
		    		Res1txt.setVisibility(View.VISIBLE);
		    		Res1.setImageResource(PortDataHolder.ResourceDrawable[res1]);
		    		PrettyOutput(res1no, Res1txt, true);
		    	}
		    	if (res2 < 0 ) {
		    		Res2.setVisibility(View.GONE);
		    		Res2txt.setVisibility(View.GONE);
		    	}  else {
		    		Res2.setVisibility(View.VISIBLE);
		    		Res2txt.setVisibility(View.VISIBLE);
		    		Res2.setImageResource(PortDataHolder.ResourceDrawable[res2]);
		    		PrettyOutput(res2no, Res2txt, true);
		    	}
		    	if (res3 < 0 ) {
		    		Res3.setVisibility(View.GONE);
		    		Res3txt.setVisibility(View.GONE);
		    	}  else {
		    		Res3.setVisibility(View.VISIBLE);
		    		Res3txt.setVisibility(View.VISIBLE);
		    		Res3.setImageResource(PortDataHolder.ResourceDrawable[res3]);
		    		PrettyOutput(res3no, Res3txt, true);
		    	}
    }

    boolean adisloaded=false;
    
    /**
     * This listener is not static because it calls the instance method InitialiseInterface after
     * changing the selected port.
     */
    private OnClickListener SelectionChange = new OnClickListener() {
		@Override
		public void onClick(View v) { 
		    int id = v.getId();
		    boolean acceptabletarget;
		    int i=PortDataHolder.Selected;
			acceptabletarget=false;
			
		    switch (id)  {
		    	// The plain arrows step one port and wrap around. From port 0, down goes to
		    	// NoPorts − 1; from the last port, up goes to 0.
		    	case (R.id.downarrow) : PortDataHolder.Selected--;
		    									if (PortDataHolder.Selected < 0 ) {
		    										PortDataHolder.Selected = PortDataHolder.NoPorts - 1;
		    									}
		    									break;
		    	// This searches downward, wrapping around, for the next owned port. If NoPorts is
		    	// 5, Selected is 0 and only port 3 is owned, i goes 4 (skipped) then 3. If no port
		    	// is owned the loop never ends, and if only the current port is owned it comes
		    	// back to it.
		    	case (R.id.downowned) : if (i<0) {
		    										i = PortDataHolder.NoPorts - 1;
		    									}
							    				while (!acceptabletarget) {
							    					i--;
							    					if (i<0) { 
							    						i = PortDataHolder.NoPorts - 1;
							    					}
							    					if (PortDataHolder.Owned[i]) {
							    						acceptabletarget=true;
					    					  	
							    					}
							    				}
							    				PortDataHolder.Selected=i; 
							    				break;
		    	// This is the upward twin of the owned search, with the same wrap and the same
		    	// need for at least one owned port.
		    	case (R.id.upowned) : if (i>=PortDataHolder.NoPorts) {
		    										i = 0;
		    									}
							    				while (!acceptabletarget) {
							    					i++;
							    					if (i>=PortDataHolder.NoPorts) { 
							    						i = 0; 	    						
							    					}
							    					if (PortDataHolder.Owned[i]) {
							    						acceptabletarget=true;
					    					  	
							    					}
							    				}
							    				PortDataHolder.Selected=i; 
							    				break;
		    	case (R.id.uparrow) : PortDataHolder.Selected++;
		    									if (PortDataHolder.Selected >= PortDataHolder.NoPorts ) {
		    										PortDataHolder.Selected = 0;
		    									}
		    									break;
		    	default : Log.i("GamePortFrag","SelectionChange onclicklistener error");
		    }

		   
			// The ticker is reset with every resource slot hidden before the new port is drawn.
			UpdateTicker(PortDataHolder.Name[PortDataHolder.Selected]+" viewed",-1,-1,-1,-1,-1,-1,-1,-1);
			
			
		    InitialiseInterface();
		    
			
		}
	};
    
	private static OnClickListener CycleTrading = new OnClickListener() {
		@Override
		public void onClick(View v) { 
		    int id = v.getId();
		    // The tag comes from InitialiseStockPile and names the mode now shown. Each click
		    // moves one step through free trade, production only, stockpiled, then back to free
		    // trade.
		    int tag = Integer.parseInt(v.getTag().toString());
		    int SelectedRes = 0;
		    String tickerdesc;
		    
		    // SelectedRes stays 0 if no tile id matches, and resource 0 tiles never receive this
		    // listener.
		    for (int i=0;i<PortDataHolder.NoReses;i++) {
		    	if (idtradings[i]==id) {
		    		SelectedRes=i;
		    	}
		    }
		    
		    switch ( tag) {
		    case 0 :
		    		PortDataHolder.TradingInternally[SelectedRes][PortDataHolder.Selected]=true;
		    		PortDataHolder.TradingExternally[SelectedRes][PortDataHolder.Selected]=false;
		    		tickerdesc="used only in production";
		    		break;
		    case 1 :
		    		PortDataHolder.TradingInternally[SelectedRes][PortDataHolder.Selected]=false;
		    		PortDataHolder.TradingExternally[SelectedRes][PortDataHolder.Selected]=false;
		    		tickerdesc="stockpiled";
		    		break;
		    default :
		    		PortDataHolder.TradingInternally[SelectedRes][PortDataHolder.Selected]=true;
		    		PortDataHolder.TradingExternally[SelectedRes][PortDataHolder.Selected]=true;
		    		tickerdesc="traded freely";
		    }
			// The ticker shows the resource icon with its current stock at this port. Only the
			// stockpile is redrawn, because berths do not depend on trading modes.
			UpdateTicker(PortDataHolder.ResName[SelectedRes]+" is to be "+tickerdesc,SelectedRes,PortDataHolder.Res[SelectedRes][PortDataHolder.Selected] ,-1,-1,-1,-1,-1,-1);
		    
		    InitialiseStockPile();
		    
			
		}
	};
    
	private static OnClickListener UpgradeShip = new OnClickListener() {
		@Override
		public void onClick(View v) { 
		    int id = v.getId();
		    int i;
		    int shpno=ShipDataHolder.MaxNoShips;
		    int Shiplevel;
		    
		    double upgrademultiplier;
		    
	    	if (PortDataHolder.UniversityActive[PortDataHolder.Selected] && PortDataHolder.UniversityLevel[PortDataHolder.Selected] > 0) {
	    		upgrademultiplier = 0.8 * Math.pow( (1.0 - PortDataHolder.BaseRate[3]/100.0), PortDataHolder.UniversityLevel[PortDataHolder.Selected]) + 0.2/Math.pow( PortDataHolder.UniversityLevel[PortDataHolder.Selected],0.1);
	    	} else  {
	    		upgrademultiplier = 1;
	    	}
		    
		    // MaxNoShips stays as the marker for a view that matched no berth id.
		    for (i=0;i<ShipDataHolder.MaxNoShips;i++) {
		    	if (idShipwhole[i]==id) {
		    		shpno=i;
		    	}
		    }
		    
		    // Shiplevel keeps the level before the upgrade. Both the charge and the ticker amounts
		    // are worked out from it after the level is incremented.
		    Shiplevel=ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno];
		    
		    // The berth id must match and all three owned totals must cover the level-scaled cost.
		    // The check is made again here because the costs may have changed since the berth was
		    // drawn.
		    if (shpno!=ShipDataHolder.MaxNoShips && 
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade0Res) >= ShipDataHolder.Upgrade0No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno] &&
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade1Res) >= ShipDataHolder.Upgrade1No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno] &&
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade2Res) >= ShipDataHolder.Upgrade2No * upgrademultiplier* ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno] ) {
		    	
		    	// Charges are rounded to whole hundredths. With Upgrade0No 10, level 3 and
		    	// multiplier 0.92, Math.round(27.6) charges 28.
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade0Res,Math.round(ShipDataHolder.Upgrade0No*Shiplevel* upgrademultiplier));
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade1Res,Math.round(ShipDataHolder.Upgrade1No*Shiplevel* upgrademultiplier));
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade2Res,Math.round(ShipDataHolder.Upgrade2No*Shiplevel* upgrademultiplier));
		    	ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno]++;
			    UpdateTicker("Ship upgraded to level "+String.valueOf(ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno]),
				    		ShipDataHolder.Upgrade0Res,-(int)Math.round(ShipDataHolder.Upgrade0No*Shiplevel* upgrademultiplier),
				    		ShipDataHolder.Upgrade1Res,-(int)Math.round(ShipDataHolder.Upgrade1No*Shiplevel* upgrademultiplier),
				    		ShipDataHolder.Upgrade2Res,-(int)Math.round(ShipDataHolder.Upgrade2No*Shiplevel* upgrademultiplier),
				    		-1,-1);
			    // The stockpile is redrawn to show the charge. The berth loop below always runs,
			    // so every berth's affordability and listener are rebuilt even when the upgrade
			    // was refused.
			    InitialiseStockPile();
		    }
		    
		    for (i=0;i<ShipDataHolder.MaxNoShips;i++) {
		    	InitialiseShip(i, rootView);
		    }
		    
		}
	};
    
	private static OnClickListener BuyShip = new OnClickListener() {
		@Override
		public void onClick(View v) { 
		    int id = v.getId();
		    int i;
		    // Left at MaxNoShips when no berth id matches the clicked view, so the guard below
		    // refuses the purchase.
		    int shpno=ShipDataHolder.MaxNoShips;
		    
		    
		    for (i=0;i<ShipDataHolder.MaxNoShips;i++) {
		    	if (idShipwhole[i]==id) {
		    		shpno=i;
		    	}
		    }
		    
		    if (shpno!=ShipDataHolder.MaxNoShips && 
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade0Res) >= ShipDataHolder.Upgrade0No * ShipDataHolder.NewShipMultiplier &&
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade1Res) >= ShipDataHolder.Upgrade1No * ShipDataHolder.NewShipMultiplier &&
		    		PortDataHolder.GetResOwned(ShipDataHolder.Upgrade2Res) >= ShipDataHolder.Upgrade2No * ShipDataHolder.NewShipMultiplier ) {
		    	
		    	// A new ship always costs the flat UpgradeNo × NewShipMultiplier, with no
		    	// university factor, and starts at level 1.
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade0Res,ShipDataHolder.Upgrade0No * ShipDataHolder.NewShipMultiplier);
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade1Res,ShipDataHolder.Upgrade1No * ShipDataHolder.NewShipMultiplier);
		    	GamePortFrag.ApportionResource(ShipDataHolder.Upgrade2Res,ShipDataHolder.Upgrade2No * ShipDataHolder.NewShipMultiplier);
		    	ShipDataHolder.ShipLevel[PortDataHolder.Selected][shpno]=1;
		    	PortDataHolder.crosses++;
			    UpdateTicker("New ship built",
			    		ShipDataHolder.Upgrade0Res,-ShipDataHolder.Upgrade0No * ShipDataHolder.NewShipMultiplier,
			    		ShipDataHolder.Upgrade1Res,-ShipDataHolder.Upgrade1No * ShipDataHolder.NewShipMultiplier,
			    		ShipDataHolder.Upgrade2Res,-ShipDataHolder.Upgrade2No * ShipDataHolder.NewShipMultiplier,
			    		-1,-1);
			    // The berth's timer slot is cleared and its time left set to 1000 before NewTimer
			    // is called for this port and berth.
			    ShipDataHolder.ShipTimer[PortDataHolder.Selected][shpno]=null;
			    ShipDataHolder.TimeLeft[PortDataHolder.Selected][shpno]=1000L;
			    ShipDataHolder.NewTimer(PortDataHolder.Selected,shpno);
			    InitialiseStockPile();
		    }
		    
		    // Every berth is redrawn, because the purchase lowers stocks and can make others
		    // unaffordable.
		    for (i=0;i<ShipDataHolder.MaxNoShips;i++) {
		    	InitialiseShip(i, rootView);
		    }
		    
		}
	};
	
	
	
	//---------------------------------------------------------------------------------
    //
    //	Nice Printing Outputs
    //
    //---------------------------------------------------------------------------------
       
    static void PrettyOutput(int value, TextView v, boolean blackback) {
    	// Uses the game-wide context for the colour lookup.
    	PrettyOutput(value, v, blackback,Game.GameContext);
    }
    
    
    /**
     * value is treated as hundredths of a unit. Positive values: below 999 print with two decimals
     * (250 → "2.50"). Up to 999998 they print rounded whole units (12345 → "123"). Up to 99999998
     * they print thousands plus "K" (2500000 → "25K"). Above that they print millions plus "M".
     * String.format uses the default locale, so the decimal mark may be a comma.
     */
    static void PrettyOutput(int value, TextView v, boolean blackback, Context context) {
    	//blackback  - false for printing on white background
    	
    	if (value >= 0) {
		    if (Math.abs(value) >= 999)  {
		    	if (Math.abs(value) >= 999999) {
		    		if (Math.abs(value) >= 99999999) {
		    			// Millions are rounded to whole numbers, so 150000000 hundredths gives 1.5
		    			// and prints "2M".
		    			v.setText(String.valueOf(Math.round(value/1E08))+"M");
		    		} else {
		    			v.setText(String.valueOf(Math.round(value/100000.0))+"K");
		    		}
		    	} else  {
		    		// Switching from two decimals to whole units happens at 999: 998 prints
		    		// "9.98", while 999 rounds 9.99 up to "10".
		    		v.setText(String.valueOf(Math.round(value/100.0)));
		    	}
			 } else {
				v.setText(String.format("%.2f",value/100.0));
			 }
		 } else {
			 // Negative values switch to K and M one digit earlier (at 99999 and 9999999) and show
			 // one decimal below K and in M. For example, -250 → "-2.5" and -12000000 → "-0.1M".
			 // Math.round rounds halves up, so -150000 → "-1K".
			 if (Math.abs(value) >= 999)  {
			    	if (Math.abs(value) >= 99999) {
			    		if (Math.abs(value) >= 9999999) {
			    			v.setText(String.format("%.1f",value/1E08)+"M");
			    		} else {
			    			v.setText(String.valueOf(Math.round(value/100000.0))+"K");
			    		}
			    	} else  {
			    		v.setText(String.valueOf(Math.round(value/100.0)));
			    	}
				 } else {
					v.setText(String.format("%.1f",value/100.0));
				 }
		 }
	   // Zero counts as positive and is shown in green. blackback chooses between the red/green
	   // pair for a dark background and the pair for a white one.
	   if (blackback) {
	    if (value < 0 ) {
			   v.setTextColor(context.getResources().getColor(R.color.textwhitered));
			  } else  {
			   v.setTextColor(context.getResources().getColor(R.color.textwhitegreen));
			  }
	   } else {
		   if (value < 0 ) {
			   v.setTextColor(context.getResources().getColor(R.color.textblackred));
			  } else  {
			   v.setTextColor(context.getResources().getColor(R.color.textblackgreen));
			  }
	   }
	}
   
}
