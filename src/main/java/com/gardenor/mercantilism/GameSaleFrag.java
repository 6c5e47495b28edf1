/*
 * Shows a trading and purchase screen for the currently selected port, with all state kept in
 * static fields shared by the fragment and its listeners. When the page is visible, onResume moves
 * the selection to an owned port through PickSuitable, wires the buttons and then refreshes
 * everything through CallableInitialising, which fills the stock pile and the purchase spinner.
 * Tapping a resource tile sets tradingfor and redraws the screen. The trade button spends
 * shipmentcost crosses to add shipmentrec units of that resource to the selected port. The buy
 * button maps the spinner position to an SKU and starts an in-app purchase flow through
 * Game.mABHelper.
 */
package com.gardenor.mercantilism;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class GameSaleFrag extends Fragment{

	/**
	 * Static so the static listeners and refresh methods can reach the views; it is assigned in
	 * onCreateView and must be set before any of them runs.
	 */
	static ViewGroup rootView;
	/**
	 * Index of the resource being traded for, used as the first index of PortDataHolder.Res and to
	 * choose which tile is highlighted; it starts at 0.
	 */
	static int tradingfor = 0;
	
	/**
	 * Tile layout ids in resource order; the position of a tapped id in this array becomes
	 * tradingfor.
	 */
	static int[] idtradings = new int[]{R.id.mat0back,R.id.mat1back,R.id.mat2back,R.id.mat3back,
		R.id.mat4back,R.id.mat5back,R.id.mat6back,R.id.mat7back,R.id.mat8back,R.id.mat9back,
		R.id.mat10back,R.id.mat11back,R.id.mat12back};

	/**
	 * Spinner labels; the chosen position indexes dollarportions for the price text and picks one
	 * of four SKUs in Buy, so these must keep the same four-entry order.
	 */
	static String[] buyportions = new String[]{"250","500","750","1000"};
	static String[] dollarportions = new String[]{"N/A","N/A","N/A","N/A"};
	
	/**
	 * Crosses charged per trade and units credited for it, e.g. a player with 30 crosses pays 25,
	 * keeps 5 and receives 10000 units of the chosen resource.
	 */
	static int shipmentcost = 25;
	static int shipmentrec = 10000;
	
	/**
	 * Spinner position, kept across refreshes so the spinner is restored to it.
	 */
	static int selectedportion = 0;
	
	private static OnClickListener DoTrade = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// The trade is refused only when crosses fall below the cost; a balance equal to the
			// cost is enough.
			if(PortDataHolder.crosses < shipmentcost)
				Toast.makeText(Game.GameContext, "Cannot afford transaction", Toast.LENGTH_SHORT).show();
			else
			{
				PortDataHolder.crosses-=shipmentcost;
				PortDataHolder.Res[tradingfor][PortDataHolder.Selected] += shipmentrec;
				Toast.makeText(Game.GameContext, "Shipment received", Toast.LENGTH_SHORT).show();
				// After a shipment this resource is marked as not traded externally for the port,
				// then the stock pile redraws to show the new amount and balance.
				PortDataHolder.TradingExternally[tradingfor][PortDataHolder.Selected] = false;
				InitialiseStockPile();
			}
		}
	};

	private static OnClickListener SelectTrade = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int selected = -1;
			// Scans every id without breaking; an id not in idtradings leaves selected at -1, so
			// nothing changes.
			for(int i=0;i<idtradings.length;i++)
			{
				if(id == idtradings[i])
					selected = i;
			}
			
			if(selected != -1)
			{
				tradingfor = selected;
				InitialiseStockPile();
			}
			
			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

				rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sale, container, false);

				return rootView;

	}

	/**
	 * The visibility hint can change after the fragment is already resumed, so this reruns
	 * onResume once the page becomes visible, while onResume itself does nothing when hidden.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isResumed()) {
			onResume();
		}
	}

	public void onResume() {
		super.onResume();
		if (getUserVisibleHint()) {

			

			// A port that isn't owned, or is bankrupt, makes the selection step forward with
			// PickSuitable before the interface is drawn.
			if (!PortDataHolder.Owned[PortDataHolder.Selected])
				PickSuitable(1);

			if (PortDataHolder.Bankrupt[PortDataHolder.Selected])
				PickSuitable(1);

			InitialiseInterface();
			Game.GAMEMODE = 3;
		}
	}
	

	/**
	 * Attaches the instance listeners, which need the fragment for startActivity and getActivity,
	 * then runs the static refresh.
	 */
	private void InitialiseInterface() {

		ImageView downowned = (ImageView) rootView.findViewById(R.id.downowned);
		downowned.setOnClickListener(SelectionChange);
		ImageView upowned = (ImageView) rootView.findViewById(R.id.upowned);
		upowned.setOnClickListener(SelectionChange);

		Button buycross = (Button) rootView.findViewById(R.id.buycross);
		buycross.setOnClickListener(Buy);

		Button menu = (Button) rootView.findViewById(R.id.menubut);
		menu.setOnClickListener(GoMenu);

		CallableInitialising();

	}

	/**
	 * Redraws name, background, stock and spinner from the current PortDataHolder.Selected; it
	 * needs no fragment instance, only that rootView is set.
	 */
	static void CallableInitialising()
	{
		TextView portname = (TextView) rootView.findViewById(R.id.cityname);
		portname.setText(PortDataHolder.Name[PortDataHolder.Selected]);

		LinearLayout WholeView = (LinearLayout) rootView.findViewById(R.id.salelayout);
		WholeView.setBackgroundResource(PortDataHolder.drawablePort[PortDataHolder.Selected]);

		InitialiseStockPile();
		InitialiseIAP();

	}
	
	static void InitialiseStockPile()
	{
		// Label ids in resource order, matching the first index of PortDataHolder.Res.
		int[] idarray = new int[]{R.id.mat0no,R.id.mat1no,R.id.mat2no,R.id.mat3no,R.id.mat4no,R.id.mat5no,R.id.mat6no,R.id.mat7no,R.id.mat8no,R.id.mat9no,R.id.mat10no,R.id.mat11no,R.id.mat12no};
		
		int i;
		for(i=0;i<idarray.length;i++)
		{
			TextView temptextview = (TextView) rootView.findViewById(idarray[i]);
			int value = PortDataHolder.Res[i][PortDataHolder.Selected];
			GameShipsFrag.PrettyOutput(value, temptextview, false);
		}
		
		// Only the first PortDataHolder.NoReses tiles are highlighted and made clickable, so
		// NoReses must not exceed the 13 ids in idtradings.
		for(i=0;i<PortDataHolder.NoReses;i++)
		{
			LinearLayout templayout = (LinearLayout) rootView.findViewById(idtradings[i]);
			if(i==tradingfor)
				templayout.setBackgroundResource(R.drawable.back_freetrade);
			else
				templayout.setBackgroundResource(R.drawable.back_whiteround);
			templayout.setOnClickListener(SelectTrade);
		}
		
		TextView nocrosses = (TextView) rootView.findViewById(R.id.nocrosses);
		// The crosses balance is displayed multiplied by 100.
		GameShipsFrag.PrettyOutput(PortDataHolder.crosses*100, nocrosses, false);
		
		Button tradebutton = (Button) rootView.findViewById(R.id.tradebut);
		tradebutton.setOnClickListener(DoTrade);
		
		ImageView receivedpic = (ImageView) rootView.findViewById(R.id.receivething);
		// The received-resource picture follows tradingfor, indexing
		// PortDataHolder.ResourceDrawable.
		receivedpic.setImageResource(PortDataHolder.ResourceDrawable[tradingfor]);
		
		TextView crossno = (TextView) rootView.findViewById(R.id.payno);
		crossno.setText(String.valueOf(shipmentcost));
		
		TextView receiveno = (TextView) rootView.findViewById(R.id.receiveno);
		GameShipsFrag.PrettyOutput(shipmentrec, receiveno, false);
		
		UpdatePrice();
	}
	
	private OnClickListener SelectionChange = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();	
			switch(id)
			{
			case R.id.upowned:
				PickSuitable(1);	
				break;

			case R.id.downowned:
				PickSuitable(-1);	
				break;

			default:
				Log.i("GamePortFrag", "SelectionChange onclicklistener error");	
			}
			// Redraws the whole interface for the newly chosen port, even after the logged default
			// case.
			InitialiseInterface();
		}	
	};

	private OnClickListener GoMenu = new OnClickListener()
	{
		@Override
		public void onClick(View v) {	
			startActivity(new Intent(Game.GameContext, EntryMenu.class));
		}
	};


	private static void InitialiseIAP() {

		Spinner howmanytobuy = (Spinner) rootView.findViewById(R.id.howmanytobuy);

		ArrayAdapter<String> adapterspin = new ArrayAdapter<String>(Game.GameContext, R.layout.spinclass, GameSaleFrag.buyportions);
		adapterspin.setDropDownViewResource(R.layout.spinclass);
		howmanytobuy.setAdapter (adapterspin);
		// The selection is set without animation before the listener is attached, and the listener
		// ignores a position equal to selectedportion, so only a real change updates the price.
		howmanytobuy.setSelection(selectedportion,false);
		howmanytobuy.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				if(position != selectedportion)
				{
					selectedportion = position;
					UpdatePrice();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	static void UpdatePrice()
	{
		TextView pricetxt = (TextView) rootView.findViewById(R.id.price);
		// E.g. position 2 shows "for " followed by the third dollarportions entry.
		pricetxt.setText("for " + dollarportions[selectedportion]);
	}

	private OnClickListener Buy = new OnClickListener()
	{
		@Override
		public void onClick(View v) {

			String sku;
			// Positions 0 to 3 map to the four SKU constants; any other value returns without
			// starting a purchase.
			switch (selectedportion)
			{
			case 0:
				sku = Game.SKU250;
				break;
			case 1:
				sku = Game.SKU500;
				break;
			case 2:
				sku = Game.SKU750;
				break;
			case 3:
				sku = Game.SKU1000;
				break;
			default:
				return;
			}

			// Any exception from starting the flow is caught and reported as a toast and a log
			// entry instead of ending the screen; 666 is passed as the request code.
			try{
			Log.i("GameSaleFrag","Launching IAB purchase flow for " + sku);
			Game.mABHelper.launchPurchaseFlow(getActivity(), sku, 666, Game.mPurchaseFinishedListener);
			}catch (Exception e){
				Toast.makeText(Game.GameContext, "An error occured. Check your internet connection and try again", Toast.LENGTH_SHORT).show();
				Log.i("GameSaleFrag","Error was " + e);
			}
			
		}
	};



	/**
	 * Steps Selected by tendency, 1 or -1, wrapping from the last port to 0 and back, until it
	 * lands on an owned port; the starting port is reached again only after a full lap. E.g. with
	 * 4 ports, Selected 3 and tendency 1, port 0 is tried first.
	 */
	static void PickSuitable(int tendency)
	{
		int i = PortDataHolder.Selected;
		boolean acceptabletarget = false;

		//set the limit if its over or under
		if(i<0)
			i = PortDataHolder.NoPorts -1; 
		else if(i >= PortDataHolder.NoPorts)
			i=0;

		while(!acceptabletarget)
		{
			i+=tendency;

			if(i<0)
				i = PortDataHolder.NoPorts -1; 
			else if(i >= PortDataHolder.NoPorts)
				i=0;

			if(PortDataHolder.Owned[i])
				acceptabletarget = true;
			else
				acceptabletarget = false;
		}
		
		PortDataHolder.Selected = i;
	}
}
