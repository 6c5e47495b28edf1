package com.gardenor.mercantilism;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

/**
 * Port page of the game: the selected port's stockpile and six building slots, the arrows that
 * change port, and the Buy Port / Local Sale control. As in GameShipsFrag, drawing is in static
 * methods on the shared rootView, so the holders can refresh this page without the fragment.
 */
public class GamePortFrag extends Fragment {

	static ViewGroup rootView;

	static int[] idtradings = {R.id.mat0back,R.id.mat1back,R.id.mat2back,R.id.mat3back,R.id.mat4back,R.id.mat5back,R.id.mat6back,R.id.mat7back,R.id.mat8back,R.id.mat9back,R.id.mat10back,R.id.mat11back,R.id.mat12back};
	static int[] idBuildwhole = {R.id.building0,R.id.building1,R.id.building2,R.id.building3,R.id.building4,R.id.building5};
	static int[] idBuildbar = {R.id.build0bar,R.id.build1bar,R.id.build2bar,R.id.build3bar,R.id.build4bar,R.id.build5bar};
	static int[] idBuildpic = {R.id.build0pic,R.id.build1pic,R.id.build2pic,R.id.build3pic,R.id.build4pic,R.id.build5pic};
	static int[] idBuildname = {R.id.build0name,R.id.build1name,R.id.build2name,R.id.build3name,R.id.build4name,R.id.build5name};
	static int[] idBuildlevpic = {R.id.build0levpic,R.id.build1levpic,R.id.build2levpic,R.id.build3levpic,R.id.build4levpic,R.id.build5levpic};
	static int[] idBuildlevno = {R.id.build0levno,R.id.build1levno,R.id.build2levno,R.id.build3levno,R.id.build4levno,R.id.build5levno};
	static int[] idInput0back = {R.id.build0input0back,R.id.build1input0back,R.id.build2input0back,R.id.build3input0back,R.id.build4input0back,R.id.build5input0back};
	static int[] idInput0pic = {R.id.build0input0pic,R.id.build1input0pic,R.id.build2input0pic,R.id.build3input0pic,R.id.build4input0pic,R.id.build5input0pic};
	static int[] idInput0no = {R.id.build0input0no,R.id.build1input0no,R.id.build2input0no,R.id.build3input0no,R.id.build4input0no,R.id.build5input0no};
	static int[] idInput1back = {R.id.build0input1back,R.id.build1input1back,R.id.build2input1back,R.id.build3input1back,R.id.build4input1back,R.id.build5input1back};
	static int[] idInput1pic = {R.id.build0input1pic,R.id.build1input1pic,R.id.build2input1pic,R.id.build3input1pic,R.id.build4input1pic,R.id.build5input1pic};
	static int[] idInput1no = {R.id.build0input1no,R.id.build1input1no,R.id.build2input1no,R.id.build3input1no,R.id.build4input1no,R.id.build5input1no};
	static int[] idOutputback = {R.id.build0outputback,R.id.build1outputback,R.id.build2outputback,R.id.build3outputback,R.id.build4outputback,R.id.build5outputback};
	static int[] idOutputpic = {R.id.build0outputpic,R.id.build1outputpic,R.id.build2outputpic,R.id.build3outputpic,R.id.build4outputpic,R.id.build5outputpic};
	static int[] idOutputno = {R.id.build0outputno,R.id.build1outputno,R.id.build2outputno,R.id.build3outputno,R.id.build4outputno,R.id.build5outputno};

	/**
	 * The four parts of an upgrade's cost per building type: a resource and an amount per level,
	 * as NewTimer charges the AI.
	 */
	static int[][] upgraderes = {PortDataHolder.UpgradeType0Res,PortDataHolder.UpgradeType1Res,PortDataHolder.UpgradeType2Res,PortDataHolder.UpgradeType3Res};
	static int[][] upgradeno = {PortDataHolder.UpgradeType0No,PortDataHolder.UpgradeType1No,PortDataHolder.UpgradeType2No,PortDataHolder.UpgradeType3No};

	/**
	 * Per instance, as in GameShipsFrag, so a new fragment instance requests the banner again.
	 */
	boolean adisloaded=false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_port, container, false);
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
		InitialiseInterface();
		if (this.getUserVisibleHint()) {
			Game.GAMEMODE = 1;
			AdView bannerad = (AdView) rootView.findViewById(R.id.adView);
			if (PortDataHolder.adsdeactive) {
				bannerad.setVisibility(View.GONE);
			} else {
				bannerad.setVisibility(View.VISIBLE);
				if (!adisloaded) {
					bannerad.loadAd(new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build());
					adisloaded=true;
				}
			}
		}
	}

	void InitialiseInterface() {
		rootView.findViewById(R.id.downarrow).setOnClickListener(SelectionChange);
		rootView.findViewById(R.id.uparrow).setOnClickListener(SelectionChange);
		rootView.findViewById(R.id.downowned).setOnClickListener(SelectionChange);
		rootView.findViewById(R.id.upowned).setOnClickListener(SelectionChange);
		CallableInitialising();
	}

	/**
	 * Port background, bankrupt label, owned or white name bar, the buy bar, then the stockpile
	 * and the six slots. The buy bar offers Local Sale on an owned port and Buy Port with its
	 * price on another; a bankrupt port has none.
	 */
	static void CallableInitialising() {
		int port = PortDataHolder.Selected;
		boolean owned = PortDataHolder.Owned[port];
		rootView.setBackgroundResource(PortDataHolder.drawablePort[port]);
		((TextView) rootView.findViewById(R.id.cityname)).setText(PortDataHolder.Name[port]);
		rootView.findViewById(R.id.bankrupt).setVisibility(PortDataHolder.Bankrupt[port] ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.namebar).setBackgroundResource(owned ? R.drawable.back_owned : R.drawable.back_white);

		rootView.findViewById(R.id.buybar).setVisibility(PortDataHolder.Bankrupt[port] ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.portcoin).setVisibility(owned ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.portprice).setVisibility(owned ? View.GONE : View.VISIBLE);
		TextView buybutton = (TextView) rootView.findViewById(R.id.buyport);
		buybutton.setText(owned ? "Local Sale" : "Buy Port");
		buybutton.setOnClickListener(owned ? LocalSale : BuyPort);

		InitialiseStockPile();
		for (int i=0;i<6;i++) {
			InitialiseBuilding(i, rootView);
		}
	}

	/**
	 * The 13 goods as GameShipsFrag draws them: tag "0" free trade, "1" internal only, "2"
	 * stockpiled, and CycleTrading on owned ports for every good but cash. Then the port price.
	 */
	static void InitialiseStockPile() {
		int port = PortDataHolder.Selected;
		int[] idarray={R.id.mat0no,R.id.mat1no,R.id.mat2no,R.id.mat3no,R.id.mat4no,R.id.mat5no,R.id.mat6no,R.id.mat7no,R.id.mat8no,R.id.mat9no,R.id.mat10no,R.id.mat11no,R.id.mat12no};
		for (int i=0;i<idarray.length;i++) {
			GameShipsFrag.PrettyOutput(PortDataHolder.Res[i][port], (TextView) rootView.findViewById(idarray[i]), false);
			LinearLayout templayout = (LinearLayout) rootView.findViewById(idtradings[i]);
			if (!PortDataHolder.TradingInternally[i][port]) {
				templayout.setBackgroundResource(R.drawable.back_stockpile);
				templayout.setTag("2");
			} else if (PortDataHolder.TradingExternally[i][port]) {
				templayout.setBackgroundResource(R.drawable.back_freetrade);
				templayout.setTag("0");
			} else {
				templayout.setBackgroundResource(R.drawable.back_noexport);
				templayout.setTag("1");
			}
			boolean bankrupt = PortDataHolder.Bankrupt[port];
			templayout.setOnClickListener(PortDataHolder.Owned[port] && i!=0 && !bankrupt ? CycleTrading : null);
			templayout.setVisibility(bankrupt ? View.GONE : View.VISIBLE);
		}
		InitialisePortPrice();
	}

	static void InitialisePortPrice() {
		if (!PortDataHolder.Owned[PortDataHolder.Selected]) {
			GameShipsFrag.PrettyOutput((int) PortDataHolder.GetPortPrice(PortDataHolder.Selected), (TextView) rootView.findViewById(R.id.portprice), false);
		}
	}

	static void InitialiseBuilding(int slot, View root) {
		InitialiseBuilding(slot, root, Game.GameContext);
	}

	/**
	 * root may be a view other than rootView, as the tutorial's; handlers are set only on an owned
	 * port and only when root == rootView, so other roots get display only.
	 */
	static void InitialiseBuilding(int slot, View root, Context context) {
		int port = PortDataHolder.Selected;
		int type = PortDataHolder.Builds[port][slot];
		int level = PortDataHolder.BuildLevs[port][slot];
		LinearLayout whole = (LinearLayout) root.findViewById(idBuildwhole[slot]);

		if (type < 0) {
			whole.setVisibility(View.GONE);
			return;
		}
		whole.setVisibility(View.VISIBLE);
		((ImageView) root.findViewById(idBuildpic[slot])).setImageResource(PortDataHolder.BuildingTypeDrawable[type]);
		((TextView) root.findViewById(idBuildname[slot])).setText(PortDataHolder.BuildingName[type]);

		// Vacant land shows only its picture and name.
		int shown = type > 0 ? View.VISIBLE : View.GONE;
		int[][] buildingonly = {idBuildlevpic,idBuildlevno,idInput0back,idInput1back,idOutputback,idBuildbar};
		for (int[] ids : buildingonly) {
			root.findViewById(ids[slot]).setVisibility(shown);
		}

		boolean canafford;
		if (type > 0) {
			((ImageView) root.findViewById(idBuildlevpic[slot])).setImageResource(PortDataHolder.BuildingLevelDrawable[level%10]);
			((TextView) root.findViewById(idBuildlevno[slot])).setText(String.valueOf(level));

			// Inputs in red, as negative amounts; the output in black.
			DrawAmount(root, idInput0back[slot], idInput0pic[slot], idInput0no[slot], PortDataHolder.BuildingTypeInput0Res[type], -InputNo(port, level, PortDataHolder.BuildingTypeInput0No[type]), context);
			DrawAmount(root, idInput1back[slot], idInput1pic[slot], idInput1no[slot], PortDataHolder.BuildingTypeInput1Res[type], -InputNo(port, level, PortDataHolder.BuildingTypeInput1No[type]), context);
			DrawAmount(root, idOutputback[slot], idOutputpic[slot], idOutputno[slot], PortDataHolder.BuildingTypeOutputRes[type], OutputNo(port, level, type), context);
			((TextView) root.findViewById(idOutputno[slot])).setTextColor(Color.BLACK);

			ProgressBar bar = (ProgressBar) root.findViewById(idBuildbar[slot]);
			bar.setMax(100);
			bar.setProgress(Progress(port, slot, (int) PortDataHolder.TimeLeft[port][slot]));

			canafford = CanAfford(port, type, level*UniversityMultiplier(port));
		} else {
			canafford = false;
			for (int newtype=1;newtype<PortDataHolder.BuildingName.length;newtype++) {
				canafford |= CanAfford(port, newtype, 5);
			}
		}

		if (type > 0) {
			whole.setBackgroundResource(canafford ? R.drawable.back_upgradable : R.drawable.back_running);
		} else {
			whole.setBackgroundResource(canafford ? R.drawable.back_vacantupgradable : R.drawable.back_vacant);
		}

		if (PortDataHolder.Owned[port] && root == rootView) {
			whole.setOnClickListener(type > 0 ? UpgradeBuilding : BuildOnVacant);
		} else {
			whole.setOnClickListener(null);
		}
	}

	/**
	 * One input or output: hidden when res is -1.
	 */
	static void DrawAmount(View root, int idback, int idpic, int idno, int res, int amount, Context context) {
		root.findViewById(idback).setVisibility(res < 0 ? View.GONE : View.VISIBLE);
		if (res >= 0) {
			((ImageView) root.findViewById(idpic)).setImageResource(PortDataHolder.ResourceDrawable[res]);
			GameShipsFrag.PrettyOutput(amount, (TextView) root.findViewById(idno), false, context);
		}
	}

	/**
	 * An input that NewTimer takes at this level: base × level^0.9 × the Church discount.
	 */
	static int InputNo(int port, int level, int baseno) {
		double multiplier = 1;
		if (PortDataHolder.ChurchActive[port] && PortDataHolder.ChurchLevel[port] > 0) {
			multiplier = 0.8*Math.pow(1-PortDataHolder.BaseRate[2]/100.0, PortDataHolder.ChurchLevel[port]) + 0.2/Math.pow(PortDataHolder.ChurchLevel[port],0.10);
		}
		return (int) Math.round(baseno*multiplier*Math.pow(level,0.9));
	}

	/**
	 * The full output of a cycle at this level, with the Inn bonus, as NewTimer computes it.
	 */
	static int OutputNo(int port, int level, int type) {
		double multiplier = 1;
		if (PortDataHolder.InnActive[port]) {
			multiplier += PortDataHolder.InnLevel[port]*PortDataHolder.BaseRate[1]/100.;
		}
		return (int) Math.round(PortDataHolder.BuildingTypeOutputNo[type]*Math.pow(level,1.1)*multiplier);
	}

	/**
	 * University discount on upgrades, the one NewTimer gives the AI; 1 without a running
	 * University.
	 */
	static double UniversityMultiplier(int port) {
		if (PortDataHolder.UniversityActive[port] && PortDataHolder.UniversityLevel[port] > 0) {
			return 0.8*Math.pow(1-PortDataHolder.BaseRate[3]/100.0, PortDataHolder.UniversityLevel[port]) + 0.2/Math.pow(PortDataHolder.UniversityLevel[port],0.10);
		}
		return 1;
	}

	/**
	 * Whether the four parts of a cost, upgradeno × times, are in stock: across the owned ports
	 * for an owned port, at the port itself for another (which only colours it).
	 */
	static boolean CanAfford(int port, int type, double times) {
		for (int k=0;k<4;k++) {
			int res = upgraderes[k][type];
			long stock = PortDataHolder.Owned[port] ? PortDataHolder.GetResOwned(res) : PortDataHolder.Res[res][port];
			if (stock < upgradeno[k][type]*times) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Charges the four parts of a cost to the owned ports and shows them on the ticker.
	 */
	static void Pay(String message, int type, double times) {
		int[] cost = new int[4];
		for (int k=0;k<4;k++) {
			cost[k] = (int) (upgradeno[k][type]*times);
			ApportionResource(upgraderes[k][type], cost[k]);
		}
		UpdateTicker(message, upgraderes[0][type], -cost[0], upgraderes[1][type], -cost[1],
				upgraderes[2][type], -cost[2], upgraderes[3][type], -cost[3]);
	}

	/**
	 * Takes amount of res from the owned, unbankrupt ports, in proportion to each one's stock. What
	 * rounding leaves over comes from the largest stock, so the total falls by exactly amount.
	 */
	static void ApportionResource(int res, long amount) {
		long total = PortDataHolder.GetResOwned(res);
		long taken = 0;
		int largest = -1;
		for (int i=0;i<PortDataHolder.NoPorts;i++) {
			if (PortDataHolder.Owned[i] && !PortDataHolder.Bankrupt[i]) {
				long share = total > 0 ? amount*PortDataHolder.Res[res][i]/total : 0;
				PortDataHolder.Res[res][i] -= share;
				taken += share;
				if (largest < 0 || PortDataHolder.Res[res][i] > PortDataHolder.Res[res][largest]) {
					largest = i;
				}
			}
		}
		if (largest >= 0) {
			PortDataHolder.Res[res][largest] -= amount-taken;
		}
		PortDataHolder.GetResOwned(res);
	}

	static int Progress(int port, int slot, int timeleft) {
		int millis = PortDataHolder.BuildingTypeMillis[PortDataHolder.Builds[port][slot]];
		return 100*(millis-timeleft)/millis;
	}

	static void UpdateBar(int timeleft, int slot) {
		ObjectAnimator animation = ObjectAnimator.ofInt(rootView.findViewById(idBuildbar[slot]), "progress", Progress(PortDataHolder.Selected, slot, timeleft));
		animation.setDuration(500L);
		animation.setInterpolator(new LinearInterpolator());
		animation.start();
	}

	static void UpdateTicker(String message, int res0, int res0no,int res1, int res1no, int res2, int res2no,int res3, int res3no) {
		((TextView) rootView.findViewById(R.id.announcetxt0)).setText(message);
		int[] res = {res0,res1,res2,res3};
		int[] resno = {res0no,res1no,res2no,res3no};
		int[] idpics = {R.id.tickerres0,R.id.tickerres1,R.id.tickerres2,R.id.tickerres3};
		int[] idtxts = {R.id.tickertxt0,R.id.tickertxt1,R.id.tickertxt2,R.id.tickertxt3};
		for (int i=0;i<4;i++) {
			ImageView pic = (ImageView) rootView.findViewById(idpics[i]);
			TextView txt = (TextView) rootView.findViewById(idtxts[i]);
			pic.setVisibility(res[i] < 0 ? View.GONE : View.VISIBLE);
			txt.setVisibility(res[i] < 0 ? View.GONE : View.VISIBLE);
			if (res[i] >= 0) {
				pic.setImageResource(PortDataHolder.ResourceDrawable[res[i]]);
				GameShipsFrag.PrettyOutput(resno[i], txt, true);
			}
		}
	}

	static int SlotOf(View v) {
		int slot = 0;
		for (int i=0;i<6;i++) {
			if (idBuildwhole[i] == v.getId()) {
				slot = i;
			}
		}
		return slot;
	}

	/**
	 * Plain arrows step one port, wrapping at both ends; the owned arrows step to the next owned
	 * port, as GameSaleFrag.PickSuitable does.
	 */
	private OnClickListener SelectionChange = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.downarrow: PortDataHolder.Selected = (PortDataHolder.Selected+PortDataHolder.NoPorts-1)%PortDataHolder.NoPorts; break;
				case R.id.uparrow: PortDataHolder.Selected = (PortDataHolder.Selected+1)%PortDataHolder.NoPorts; break;
				case R.id.downowned: GameSaleFrag.PickSuitable(-1); break;
				case R.id.upowned: GameSaleFrag.PickSuitable(1); break;
			}
			UpdateTicker(PortDataHolder.Name[PortDataHolder.Selected]+" viewed",-1,-1,-1,-1,-1,-1,-1,-1);
			InitialiseInterface();
		}
	};

	/**
	 * The cycle of GameShipsFrag: free trade, then internal only, then stockpiled, then free again.
	 */
	private static OnClickListener CycleTrading = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = Integer.parseInt(v.getTag().toString());
			int port = PortDataHolder.Selected;
			int SelectedRes = 0;
			for (int i=0;i<PortDataHolder.NoReses;i++) {
				if (idtradings[i] == v.getId()) {
					SelectedRes = i;
				}
			}
			String[] tickerdesc = {"used only in production","stockpiled","traded freely"};
			PortDataHolder.TradingInternally[SelectedRes][port] = tag != 1;
			PortDataHolder.TradingExternally[SelectedRes][port] = tag == 2;
			UpdateTicker(PortDataHolder.ResName[SelectedRes]+" is to be "+tickerdesc[tag],SelectedRes,PortDataHolder.Res[SelectedRes][port],-1,-1,-1,-1,-1,-1);
			InitialiseStockPile();
		}
	};

	/**
	 * Costs upgradeno × level × the University discount, checked across the owned ports.
	 */
	private static OnClickListener UpgradeBuilding = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int port = PortDataHolder.Selected;
			int slot = SlotOf(v);
			int type = PortDataHolder.Builds[port][slot];
			int level = PortDataHolder.BuildLevs[port][slot];
			double times = level*UniversityMultiplier(port);
			if (CanAfford(port, type, times)) {
				Pay(PortDataHolder.BuildingName[type]+" upgraded to level "+(level+1), type, times);
				PortDataHolder.BuildLevs[port][slot]++;
				PortDataHolder.CheckBuildingLevel(port, type);
			}
			CallableInitialising();
		}
	};

	private static OnClickListener BuildOnVacant = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int slot = SlotOf(v);
			new AlertDialog.Builder(v.getContext()).setTitle("Build")
					.setItems(Arrays.copyOfRange(PortDataHolder.BuildingName, 1, PortDataHolder.BuildingName.length), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Build(slot, which+1);
						}
					}).show();
		}
	};

	/**
	 * A new building costs five times its type's level-1 upgrade cost, as the AI pays in NewTimer,
	 * and starts at level 1 with a full cycle.
	 */
	static void Build(int slot, int type) {
		int port = PortDataHolder.Selected;
		if (!CanAfford(port, type, 5)) {
			Toast.makeText(Game.GameContext, "You cannot afford a "+PortDataHolder.BuildingName[type], Toast.LENGTH_SHORT).show();
			return;
		}
		Pay("Built new "+PortDataHolder.BuildingName[type], type, 5);
		PortDataHolder.Builds[port][slot] = type;
		PortDataHolder.BuildLevs[port][slot] = 1;
		PortDataHolder.TimeLeft[port][slot] = PortDataHolder.BuildingTypeMillis[type];
		PortDataHolder.CheckBuildingLevel(port, type);
		PortDataHolder.NewTimer(port, slot);
		CallableInitialising();
	}

	private static OnClickListener LocalSale = new OnClickListener() {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(v.getContext()).setTitle("Local Sale")
					.setItems(Arrays.copyOfRange(PortDataHolder.ResName, 1, PortDataHolder.NoReses), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SellLocally(which+1);
						}
					}).show();
		}
	};

	/**
	 * Sells the selected port's whole stock of one good at the fire-sale price.
	 */
	static void SellLocally(int res) {
		int port = PortDataHolder.Selected;
		int noof = PortDataHolder.Res[res][port];
		int price = PortDataHolder.FireSalePrice(port, res, noof);
		PortDataHolder.DoFireSale(port, res, noof);
		UpdateTicker(PortDataHolder.ResName[res]+" sold locally", res, -noof, 0, price, -1,-1,-1,-1);
		InitialiseStockPile();
	}

	private static OnClickListener BuyPort = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long price = PortDataHolder.GetPortPrice(PortDataHolder.Selected);
			if (PortDataHolder.GetResOwned(0) >= price) {
				ApportionResource(0, price);
				PortDataHolder.Owned[PortDataHolder.Selected] = true;
				UpdateTicker("Bought "+PortDataHolder.Name[PortDataHolder.Selected], 0, (int) -price, -1,-1,-1,-1,-1,-1);
				Game.Checkifgamewin();
				CallableInitialising();
			} else {
				Toast.makeText(Game.GameContext, "You cannot afford this port", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
