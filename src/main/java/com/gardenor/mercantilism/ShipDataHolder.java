/*
 * Runs the fleet of every port as Android CountDownTimers, with each ship's state held in static
 * [port][slot] arrays. NewGame fills the arrays, then RunShips starts a timer for each active ship
 * through NewTimer. Before starting a timer, NewTimer lets ports that are not Owned spend
 * resources to build or upgrade ships. A finished timer calls PortArrive, which sells the cargo,
 * picks the next load and destination with FindMaxincome (or PickDestination when the port is
 * bankrupt), and restarts the idle timers. All trading reads and writes PortDataHolder's Res and
 * Enroute tables, and NewGame must run before RunShips.
 */
package com.gardenor.mercantilism;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Handles data on the ships of every port
 */
public class ShipDataHolder
{
	/**
	 * Fixed number of slots per port; a slot whose ShipLevel is 0 holds no ship, and NewTimer
	 * never starts a timer for it.
	 */
	static int MaxNoShips = 10; 
	/**
	 * Copied from PortDataHolder when the class loads and used to size every array below, so
	 * TravelTime must have at least this many rows and columns.
	 */
	static int NoPorts = PortDataHolder.NoPorts;
	static int [][] ShipLevel = new int [NoPorts][MaxNoShips];
	static int [][] CargoRes = new int [NoPorts][MaxNoShips];
	static int [][] CargoNo = new int [NoPorts][MaxNoShips];
	static int [][] Origin = new int [NoPorts][MaxNoShips];
	static int [][] Destination = new int [NoPorts][MaxNoShips];
	/**
	 * Remaining trip time in ms, rewritten on every tick; any new timer for the ship starts from
	 * this value.
	 */
	static long [][] TimeLeft = new long [NoPorts][MaxNoShips];
	static double [][] SalaryAccrued = new double [NoPorts][MaxNoShips];
	/**
	 * A null entry means the ship has no running timer; NewTimer starts one only for null entries,
	 * and PortArrive nulls the entry before restarting.
	 */
	static CountDownTimer [][] ShipTimer = new CountDownTimer [NoPorts][MaxNoShips];
	/**
	 * Carrying capacity is BaseCapacity*level^CapacityMul: 900 at level 1 and about 900*2.462 =
	 * 2216 at level 2.
	 */
	static int BaseCapacity=900;
	static double CapacityMul = 1.3;
	/**
	 * Each 500 ms tick adds BaseSalary*level^1.1*0.05, which is 51 gold at level 1 and about 109
	 * at level 2.
	 */
	static int BaseSalary=1020; // per 10,000 milliseconds
	static int HugeNumber=9999999;
	static double marketbalanceno = 2.2; // the lower the higher effect of market the sale price depends on when trying to buy goods
	static double incomebalanceno = 1.2; // the lower the more the port pays for goods sold to it
	/**
	 * Trip times in ms between every pair of ports; HugeNumber fills the diagonal.
	 */
	static int [][] TravelTime = {{HugeNumber,11000,6000,4000,13000,17000,5000,7000,18000,6000,12000,13000,22000,22000,21000,13000,21000,17000},
		{11000,HugeNumber,11000,13000,10000,15000,11000,11000,16000,13000,12000,10000,25000,20000,19000,12000,19000,14000},
		{6000,11000,HugeNumber,8000,10000,15000,5000,4000,15000,10000,10000,10000,19000,19000,20000,10000,18000,12000},
		{4000,13000,8000,HugeNumber,14000,19000,7000,8000,20000,5000,14000,14000,23000,24000,23000,14000,23000,19000},
		{13000,10000,10000,14000,HugeNumber,7000,11000,10000,8000,16000,5000,4000,17000,12000,11000,4000,11000,7000},
		{17000,15000,15000,19000,7000,HugeNumber,15000,14000,4000,20000,8000,7000,15000,10000,8000,7000,9000,6000},
		{5000,11000,5000,7000,11000,15000,HugeNumber,5000,16000,8000,11000,11000,22000,20000,19000,11000,19000,15000},
		{7000,11000,4000,8000,10000,14000,5000,HugeNumber,15000,10000,6000,10000,20000,19000,18000,9000,18000,14000},
		{18000,16000,15000,20000,8000,4000,16000,15000,HugeNumber,21000,9000,8000,15000,9000,8000,8000,10000,6000},
		{6000,13000,10000,5000,16000,20000,8000,10000,21000,HugeNumber,16000,16000,28000,25000,24000,16000,24000,20000},
		{12000,12000,10000,14000,5000,8000,11000,6000,9000,16000,HugeNumber,5000,19000,13000,12000,4000,12000,8000},
		{13000,10000,10000,14000,4000,7000,11000,10000,8000,16000,5000,HugeNumber,17000,12000,11000,4000,11000,7000},
		{22000,25000,19000,23000,17000,15000,22000,20000,15000,28000,19000,17000,HugeNumber,8000,11000,18000,12000,13000},
		{22000,20000,19000,24000,12000,10000,20000,19000,9000,25000,13000,12000,8000,HugeNumber,6000,12000,6000,7000},
		{21000,19000,20000,23000,11000,8000,19000,18000,8000,24000,12000,11000,11000,6000,HugeNumber,11000,7000,6000},
		{13000,12000,10000,14000,4000,7000,11000,9000,8000,16000,4000,4000,18000,12000,11000,HugeNumber,11000,7000},
		{21000,19000,18000,23000,11000,9000,19000,18000,10000,24000,12000,11000,12000,6000,7000,11000,HugeNumber,4000},
		{17000,14000,13000,19000,7000,6000,15000,14000,6000,20000,8000,7000,13000,7000,6000,7000,4000,HugeNumber}};
	

	static int[] ShipDrawable = {R.drawable.slev0, R.drawable.slev1, R.drawable.slev2, R.drawable.slev3, R.drawable.slev4};
	static int[] ShipLevelDrawable = {R.drawable.faclevel0, R.drawable.faclevel1, R.drawable.faclevel2, R.drawable.faclevel3, R.drawable.faclevel4,
		R.drawable.faclevel5, R.drawable.faclevel6, R.drawable.faclevel7, R.drawable.faclevel8, R.drawable.faclevel9};
	/**
	 * Resource index 0 is the gold column in PortDataHolder.Res. Upgrading from level L costs
	 * UpgradeNo*L, times any university multiplier. A new ship costs UpgradeNo*NewShipMultiplier,
	 * which is 3000 of resource 6, 1500 of resource 7 and 37500 gold.
	 */
	static int Upgrade0Res=6;
	static int Upgrade0No=1000;
	static int Upgrade1Res=7;
	static int Upgrade1No=500;
	static int Upgrade2Res=0;
	static int Upgrade2No=12500;
	static int NewShipMultiplier=3;
	/**
	 * Gives every port shipno ships at level 1 in slots 0 to shipno-1 and marks the rest of its
	 * slots empty, all docked at their own port with no cargo.
	 */
	static void NewGame(int ownedport, int shipno, int diff)
	{
		for(int i=0; i<PortDataHolder.NoPorts;i++)
		{
			for(int j=0; j<MaxNoShips; j++)
			{
				// Ships start with TimeLeft 1 at their home port, so their first timer ends at
				// once and they trade there to pick a first load. A timer of 0 would finish
				// inside start(), before ShipTimer holds it, and then run on out of reach.
				if(j<shipno)
				{
					ShipLevel[i][j]=1;
					CargoRes[i][j]=1;
					CargoNo[i][j]=0;
					Origin[i][j]=0;
					Destination[i][j]=i;
					TimeLeft[i][j]=1;
					SalaryAccrued[i][j]=0.0;
				}
				else
				{
					ShipLevel[i][j]=0;
					CargoRes[i][j]=1;
					CargoNo[i][j]=0;
					Origin[i][j]=0;
					Destination[i][j]=i;
					// An empty slot's TimeLeft is replaced with 1000 when NewTimer builds a ship
					// there, so this value only matters until then.
					TimeLeft[i][j]=TravelTime[Origin[i][j]][Destination[i][j]];
					SalaryAccrued[i][j]=0.0;
				}ShipTimer[i][j]=null;
			}
		}
	}
	/**
	 * Calls NewTimer on every slot; NewTimer itself skips slots that are empty, already running or
	 * belong to a bankrupt port.
	 */
	static void RunShips()
	{
		for(int i=0; i<PortDataHolder.NoPorts;i++)
		{
			for(int j=0; j<MaxNoShips;j++)
			{
				NewTimer(i,j);
			}
		}
	}
	static void NewTimer(int i, int j)
	{
		// Only an idle, existing ship of a non-bankrupt port gets past here. The build and upgrade
		// steps therefore run only as a side effect of starting a timer.
		if(ShipTimer[i][j]==null && !PortDataHolder.Bankrupt[i] && ShipLevel[i][j]!=0)
		{//check that there is a ship capacity left, if yes build ship
			// The gold test also keeps a reserve of AICashRetain*GetMaxLevel(i) on top of the ship
			// price, but only the price itself is deducted below.
			if(!PortDataHolder.Owned[i] && PortDataHolder.Res[Upgrade0Res][i]>=Upgrade0No*NewShipMultiplier && 
					PortDataHolder.Res[Upgrade1Res][i]>=Upgrade1No*NewShipMultiplier && PortDataHolder.Res[Upgrade2Res][i]>=Upgrade2No*NewShipMultiplier+PortDataHolder.AICashRetain*PortDataHolder.GetMaxLevel(i))
			{
				int shiptobeupgraded=-1;
				// Finds the first empty slot; setting checkship to MaxNoShips ends the loop at the
				// first match.
				for(int checkship=0; checkship<MaxNoShips;checkship++)
				{
					if(ShipLevel[i][checkship]==0)
					{
						shiptobeupgraded=checkship;
						checkship=MaxNoShips;
					}
				}
				if(shiptobeupgraded>-1)
				{
					PortDataHolder.Res[Upgrade0Res][i]=PortDataHolder.Res[Upgrade0Res][i]-Upgrade0No*NewShipMultiplier;
					PortDataHolder.Res[Upgrade1Res][i]=PortDataHolder.Res[Upgrade1Res][i]-Upgrade1No*NewShipMultiplier;
					PortDataHolder.Res[Upgrade2Res][i]=PortDataHolder.Res[Upgrade2Res][i]-Upgrade2No*NewShipMultiplier;
					ShipLevel[i][shiptobeupgraded]=1;
					ShipTimer[i][shiptobeupgraded]=null;
					// The new ship starts at its home port, since empty slots keep Destination i.
					// It docks after 1 s and loads its first cargo there.
					TimeLeft[i][shiptobeupgraded]=1000;
					// The recursive call starts the new ship's timer. Because that call repeats
					// the build test, one call can build several ships while resources last.
					NewTimer(i,shiptobeupgraded);			
					if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
					{
						GameShipsFrag.UpdateTicker("New ship built", Upgrade0Res, -Upgrade0No*NewShipMultiplier, Upgrade1Res, -Upgrade1No*NewShipMultiplier,
								Upgrade2Res,-Upgrade2No*NewShipMultiplier,-1,-1);
					}
					else if(PortDataHolder.Selected==i && Game.GAMEMODE==1)
					{
						GamePortFrag.UpdateTicker("New ship built", Upgrade0Res, -Upgrade0No*NewShipMultiplier, Upgrade1Res, -Upgrade1No*NewShipMultiplier,
								Upgrade2Res,-Upgrade2No*NewShipMultiplier,-1,-1);
					}
				}
			}
			
			
			//upgrade ship if the port has got enough resources; an active university lowers the cost
			double upgrademultiplier = 1.0;
			if(PortDataHolder.UniversityActive[i] && PortDataHolder.UniversityLevel[i]>0)
			{
				// With a BaseRate[3] of 10, level 1 gives 0.8*0.9+0.2 = 0.92 and level 2 gives
				// 0.648+0.187 ≈ 0.835. The UniversityLevel>0 guard keeps 0.2/pow(0,0.1) from
				// dividing by zero.
				upgrademultiplier = 0.8*Math.pow(1-PortDataHolder.BaseRate[3]/100.0,(PortDataHolder.UniversityLevel[i])) + 0.2/Math.pow(PortDataHolder.UniversityLevel[i],0.1);
			}
			// The cost scales with the ship's current level, and at most one upgrade happens per
			// call. The gold test keeps AICashRetain in reserve, and the tests use unrounded costs
			// while the deduction below rounds them.
			if(!PortDataHolder.Owned[i] && PortDataHolder.Res[Upgrade0Res][i]>=Upgrade0No*ShipLevel[i][j]*upgrademultiplier && 
					PortDataHolder.Res[Upgrade1Res][i]>=Upgrade1No*ShipLevel[i][j]*upgrademultiplier && PortDataHolder.Res[Upgrade2Res][i]>=Upgrade2No*ShipLevel[i][j]*upgrademultiplier+PortDataHolder.AICashRetain)
			{
				PortDataHolder.Res[Upgrade0Res][i]=PortDataHolder.Res[Upgrade0Res][i]-(int)Math.round(Upgrade0No*ShipLevel[i][j]*upgrademultiplier);
				PortDataHolder.Res[Upgrade1Res][i]=PortDataHolder.Res[Upgrade1Res][i]-(int)Math.round(Upgrade1No*ShipLevel[i][j]*upgrademultiplier);
				PortDataHolder.Res[Upgrade2Res][i]=PortDataHolder.Res[Upgrade2Res][i]-(int)Math.round(Upgrade2No*ShipLevel[i][j]*upgrademultiplier);
				ShipLevel[i][j]++;
				if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
				{
					// ShipLevel has already been raised, so the ticker rebuilds the paid cost from
					// level-1.
					GameShipsFrag.UpdateTicker("Ship upgraded to level "+ShipLevel[i][j], Upgrade0Res, -(int)Math.round(Upgrade0No*(ShipLevel[i][j]-1)*upgrademultiplier), Upgrade1Res,
							-(int)Math.round(Upgrade1No*(ShipLevel[i][j]-1)*upgrademultiplier), Upgrade2Res,-(int)Math.round(Upgrade2No*(ShipLevel[i][j]-1)*upgrademultiplier),-1,-1);
				}
				else if(PortDataHolder.Selected==i && Game.GAMEMODE==1)
				{
					GamePortFrag.UpdateTicker("Ship upgraded to level "+ShipLevel[i][j], Upgrade0Res, -(int)Math.round(Upgrade0No*(ShipLevel[i][j]-1)*upgrademultiplier), Upgrade1Res,
							-(int)Math.round(Upgrade1No*(ShipLevel[i][j]-1)*upgrademultiplier), Upgrade2Res,-(int)Math.round(Upgrade2No*(ShipLevel[i][j]-1)*upgrademultiplier),-1,-1);
				}
			}
			
			
			
			
			//Start Timer
			ShipTimer[i][j]=new CountDownTimer(TimeLeft[i][j], 500)
			{
				// Stores the remaining time and charges one tick of salary; the total is paid from
				// the owner's gold when the ship docks.
				public void onTick(long millisUntilFinished)
				{
					TimeLeft[i][j]=millisUntilFinished;

					
					SalaryAccrued[i][j]=SalaryAccrued[i][j]+BaseSalary*Math.pow(ShipLevel[i][j],1.1)*500.0/10000.0;
					if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
					{
						GameShipsFrag.UpdateBar((int)millisUntilFinished,j);
					}
				}
				public void onFinish()
				{
					// Arrival does all the trading and then restarts this port's idle timers, so
					// each ship loops from trip to trip.
					PortArrive(i,j);
				}
			}.start();
		}
	}
	/**
	 * Handles a ship docking at Destination[i][j]. The owner port i pays the accrued salary, and
	 * the cargo is removed from the destination's Enroute count. A bankrupt destination keeps the
	 * cargo on board and the ship is sent elsewhere; otherwise the ship sells, buys and picks a
	 * new mission.
	 */
	static void PortArrive(int i, int j)
	{
		int arrivedat=Destination[i][j];
		// The salary is truncated to whole gold, and the fractional remainder is lost when
		// SalaryAccrued is reset.
		PortDataHolder.Res[0][i]=PortDataHolder.Res[0][i]-(int)SalaryAccrued[i][j];
		int salary=(int)SalaryAccrued[i][j];
		SalaryAccrued[i][j]=0;
		int unloadedcargo=CargoRes[i][j];
		PortDataHolder.Enroute[unloadedcargo][arrivedat]=PortDataHolder.Enroute[unloadedcargo][arrivedat]-CargoNo[i][j];

		if(PortDataHolder.Bankrupt[arrivedat])
		{
			Log.i("ShipDataHolder", "Docked and couldn't sell " + unloadedcargo + " at "+PortDataHolder.Name[arrivedat]);
			// The port just reached is passed as notallowed, so the ship cannot be sent straight
			// back to it.
			Destination[i][j]=PickDestination(CargoRes[i][j],arrivedat,ShipLevel[i][j]);
			Origin[i][j]=arrivedat;//origin where failed to unload
			TimeLeft[i][j]=TravelTime[arrivedat][Destination[i][j]];
			// The unsold cargo now counts as heading to the new destination.
			PortDataHolder.Enroute[unloadedcargo][Destination[i][j]]=PortDataHolder.Enroute[unloadedcargo][Destination[i][j]]+CargoNo[i][j];
			
			//firesale time!
			PortDataHolder.Checkforfiresale(i);
			
			if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
			{
				GameShipsFrag.InitialiseStockPile();
				GameShipsFrag.InitialiseShip(j, GameShipsFrag.rootView);
			}
			else if(PortDataHolder.Selected==i && Game.GAMEMODE==1)
			{
				GamePortFrag.InitialiseStockPile();
			}
			else if(PortDataHolder.Selected==i && Game.GAMEMODE==3)
			{
				GameSaleFrag.InitialiseStockPile();
			}
		}
		else//actually do trading
		{
			// Returns {cargo resource, destination} chosen from the arrival port, excluding the
			// resource just delivered.
			int [] NextMission = FindMaxincome(arrivedat, unloadedcargo, ShipLevel[i][j]);
			
			CargoRes[i][j]=NextMission[0];
			int newcargo=CargoRes[i][j];
			double multiplier=1.0;//Market
			if(PortDataHolder.MarketActive[arrivedat])
			{
				PortDataHolder.CheckBuildingLevel(arrivedat, 18);
				// For example, MarketLevel 2 with BaseRate[4] of 5 gives a multiplier of 1.1.
				multiplier=1+PortDataHolder.MarketLevel[arrivedat]*PortDataHolder.BaseRate[4]/100.0;
			}
			int soldamount=CargoNo[i][j];
			// The owner is paid at the market-boosted price for the stock held before unloading.
			// The arrival port pays less: with a multiplier of 1.1 its price uses 1+0.1/2.2 ≈
			// 1.045, then divided by 1.2, about 0.87 of the base price.
			int earnedgold=(int)Math.round(CargoNo[i][j]*PriceCalc(PortDataHolder.Res[unloadedcargo][arrivedat],multiplier));
			int portcostgold=(int)Math.round(CargoNo[i][j]*PriceCalc(PortDataHolder.Res[unloadedcargo][arrivedat],1+(multiplier-1)/marketbalanceno)/incomebalanceno);
			int soldtariff=0;
			// The tariff share is 1 minus the customs factor; with a BaseRate[0] of 10 at level 1
			// that is 1-0.92 = 8% of earnedgold, moved from the owner to the port.
			if(PortDataHolder.CustomsActive[arrivedat]){PortDataHolder.CheckBuildingLevel(arrivedat, 14);soldtariff=(int)Math.round((1-(0.8*Math.pow(
					1-PortDataHolder.BaseRate[0]/100.0,(PortDataHolder.CustomsLevel[arrivedat])) + 0.2/Math.pow(PortDataHolder.CustomsLevel[arrivedat],0.1)))*earnedgold);}
			
			PortDataHolder.Res[0][i]=PortDataHolder.Res[0][i]+earnedgold-soldtariff;
			PortDataHolder.Res[0][arrivedat]=PortDataHolder.Res[0][arrivedat]+soldtariff-portcostgold;
			PortDataHolder.Res[unloadedcargo][Destination[i][j]]=PortDataHolder.Res[unloadedcargo][Destination[i][j]]+CargoNo[i][j];
			
			Destination[i][j]=NextMission[1];
			Origin[i][j]=arrivedat;



			//buy as much as the ship can carry or the port has in stock
			int amountpurchased=Math.min((int)(BaseCapacity*Math.pow(ShipLevel[i][j],CapacityMul)),PortDataHolder.Res[CargoRes[i][j]][arrivedat]);

			// Capacity is truncated here, and the port's stock caps the load, so a ship can leave
			// with 0 units.
			CargoNo[i][j]=amountpurchased;
			
			//Buy on Return Trip
			multiplier=1.0;
			int buygold=(int)Math.round(amountpurchased*PriceCalc(PortDataHolder.Res[CargoRes[i][j]][arrivedat],multiplier));
			int buytariff=0;

			PortDataHolder.Res[CargoRes[i][j]][arrivedat]=PortDataHolder.Res[CargoRes[i][j]][arrivedat]-amountpurchased;
			PortDataHolder.Res[0][arrivedat]=PortDataHolder.Res[0][arrivedat]+buygold+buytariff;
			PortDataHolder.Res[0][i]=PortDataHolder.Res[0][i]-buygold-buytariff;
			// The new load counts as heading to the new destination until that ship docks there.
			PortDataHolder.Enroute[CargoRes[i][j]][Destination[i][j]]=PortDataHolder.Enroute[CargoRes[i][j]][Destination[i][j]]+amountpurchased;
			
			PortDataHolder.JustThisPort(arrivedat);
				

			// The next timer runs for the leg from the port just reached to the new destination.
			TimeLeft[i][j]=TravelTime[arrivedat][Destination[i][j]];

			if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
			{
				GameShipsFrag.InitialiseStockPile();
				// Every ship row is redrawn because the port's resources, shown for all ships,
				// changed.
				for(int shiptocheck=0; shiptocheck<MaxNoShips;shiptocheck++)
				{
					GameShipsFrag.InitialiseShip(shiptocheck, GameShipsFrag.rootView);
				}
			}
			else if((PortDataHolder.Selected==i || PortDataHolder.Selected==arrivedat) && Game.GAMEMODE==1)
			{
				GamePortFrag.InitialiseStockPile();
			}
			else if((PortDataHolder.Selected==i || PortDataHolder.Selected==arrivedat) && Game.GAMEMODE==3)
			{
				GameSaleFrag.InitialiseStockPile();
			}
			
			//Update Ticker
			if(PortDataHolder.Selected==arrivedat && Game.GAMEMODE==1)
			{
				int tickerres0=0;
				// Signs follow the arrival port's view: it gains tariff and purchase gold minus
				// what it paid, gains the delivered goods and loses the sold load.
				int tickerno0=soldtariff-portcostgold+buygold+buytariff;
				int tickerres1=unloadedcargo;
				int tickerno1=soldamount;
				int tickerres2=newcargo;
				int tickerno2=-amountpurchased;
				GamePortFrag.UpdateTicker("Ship docked at port and traded", tickerres0, tickerno0, tickerres1, tickerno1, tickerres2, tickerno2,-1,-1);
			}
			else if(PortDataHolder.Selected==i && Game.GAMEMODE==2)
			{
				int tickerres0=0;
				// Signs follow the owner's view, including the salary paid on this arrival.
				int tickerno0=earnedgold-soldtariff-buygold-buytariff-salary;
				int tickerres1=unloadedcargo;
				int tickerno1=-soldamount;
				int tickerres2=newcargo;
				int tickerno2=amountpurchased;
				GameShipsFrag.UpdateTicker("Ship docked at "+PortDataHolder.Name[arrivedat] + " and traded", tickerres0, tickerno0, tickerres1, tickerno1, tickerres2, tickerno2,-1,-1);
			}
			PortDataHolder.Checkforfiresale(i);
			PortDataHolder.Checkforfiresale(arrivedat);
	
		}
		// The entry must be null before the loop so that this ship's next leg starts; the loop
		// also restarts any other idle ship of port i.
		ShipTimer[i][j]=null;
		for(int shiptocheck=0; shiptocheck<MaxNoShips;shiptocheck++)
		{
			if(ShipTimer[i][shiptocheck]==null)
			{
				NewTimer(i,shiptocheck);
			}
		}
	}
	/**
	 * The unit price falls as stock rises: stock 0 gives about 5.537+0.5 = 6.04, and stock 10000
	 * gives 5/(log10(38)*1.0513)+5000/10039.8 ≈ 3.01+0.50 = 3.51, before the multiplier.
	 */
	static double PriceCalc(int stock, double multiplier)
	{
		return (5.0/(Math.log10(8.0+stock*0.3/100.0)*Math.pow(1.0005,stock/100.0))+5000.0/(10000.0+Math.pow(stock/100.0,0.8)))*multiplier;
	}

	/**
	 * Scores each resource by how much cheaper it is here than at the port with the lowest stock
	 * (GetMinRes), weighted by the share of a full load available. Gold, notallowed and resources
	 * not TradingExternally here are skipped. If no score beats -1, NoReses-1 is returned.
	 */
	static int PickCargo(int Port, int notallowed, int shiplevel)
	{
		int selectedRes=PortDataHolder.NoReses-1;
		double bestscore=-1;
		for(int i=PortDataHolder.NoReses-1; i>=0;i--)
		{
			// The load is rounded here but divided by the unrounded capacity below, so a full load
			// scores a share of about 1.
			int availableno=Math.min(PortDataHolder.Res[i][Port],(int)Math.round(BaseCapacity*Math.pow(shiplevel,CapacityMul)));
			double tempno=(-PriceCalc(PortDataHolder.Res[i][Port],1.0)+PriceCalc(PortDataHolder.GetMinRes(i),1.0))*availableno/(BaseCapacity*Math.pow(shiplevel,CapacityMul));
			if(tempno>bestscore && i!=notallowed && i!=0 && PortDataHolder.TradingExternally[i][Port])
			{
				selectedRes=i;
				bestscore=tempno;
			}
		}
		return selectedRes;
	}
	/**
	 * Rates each port by the sale value of a full load there (counting goods already en route),
	 * minus the value of its largest other tradeable stock at full load, minus the trip salary. It
	 * returns the best port other than notallowed that is not bankrupt, or 0 if none scores above
	 * -HugeNumber.
	 */
	static int PickDestination(int Resorc, int notallowed, int level)
	{
		int selectedDest=0;
		double ProjIncome=-HugeNumber;
		for(int i=0; i<PortDataHolder.NoPorts;i++)
		{
			double incmultiplier=1;
			double debmultiplier=1;
			if(PortDataHolder.MarketActive[i]){PortDataHolder.CheckBuildingLevel(i, 18);incmultiplier = 1+PortDataHolder.MarketLevel[i]*PortDataHolder.BaseRate[4]/100.0;}
			if(PortDataHolder.CustomsActive[i] && PortDataHolder.CustomsLevel[i]>0){PortDataHolder.CheckBuildingLevel(i, 14);debmultiplier = 0.8*Math.pow(
					1-PortDataHolder.BaseRate[0]/100.0,(PortDataHolder.CustomsLevel[i])) + 0.2/Math.pow(PortDataHolder.CustomsLevel[i],0.1);}
			int targetno=0;
			for(int j=1; j<PortDataHolder.NoReses; j++)
			{
				if(PortDataHolder.Res[j][i]>targetno && PortDataHolder.TradingExternally[j][i] && j!=Resorc)
				{
					targetno=PortDataHolder.Res[j][i];
				}
			}
			double part1=PriceCalc(PortDataHolder.Res[Resorc][i]+PortDataHolder.Enroute[Resorc][i],incmultiplier)*BaseCapacity*Math.pow(level,CapacityMul)*debmultiplier;
			double part2=PriceCalc(targetno,1.0)*(BaseCapacity*Math.pow(level,CapacityMul))*1.0;
			// Trip salary at the 10-second rate: an 11000 ms leg at level 1 costs 1020*1.1 = 1122.
			double part3=(BaseSalary*((double)TravelTime[notallowed][i]/10000.0))*Math.pow(level,1.1);
			double tempincome=(part1-part2-part3);
			if(tempincome>ProjIncome && i!=notallowed && !PortDataHolder.Bankrupt[i])
			{
				selectedDest=i;
				ProjIncome=tempincome;
			}
		}
		return selectedDest;
	}
	/**
	 * Scores every destination and resource pair from currentport and returns {resource,
	 * destination}. The defaults are resource 1 and the next port in index order, wrapping from
	 * NoPorts-1 to 0.
	 */
	static int [] FindMaxincome(int currentport, int droppedres, int level)
	{
		
		int [] outputstoring = {0,0};
		
		int selectedDest=0;
		if(currentport==NoPorts-1)
		{
			selectedDest=0;
		}
		else
		{
			selectedDest=currentport+1;
		}
		double ProjIncome=-HugeNumber;
		int targetres=1;
		
		for(int desttest=0; desttest<NoPorts;desttest++)
		{
			
			double incmultiplier=1;
			double debmultiplier=1;
			if(PortDataHolder.MarketActive[desttest]){PortDataHolder.CheckBuildingLevel(desttest, 18);incmultiplier = 1+PortDataHolder.MarketLevel[desttest]*PortDataHolder.BaseRate[4]/100.0;}
			if(PortDataHolder.CustomsActive[desttest] && PortDataHolder.CustomsLevel[desttest]>0){PortDataHolder.CheckBuildingLevel(desttest, 14);debmultiplier = 0.8*Math.pow(
					1-PortDataHolder.BaseRate[0]/100.0,(PortDataHolder.CustomsLevel[desttest])) + 0.2/Math.pow(PortDataHolder.CustomsLevel[desttest],0.1);}
			
			double part3=(BaseSalary*((double)TravelTime[currentport][desttest]/10000.0))*Math.pow(level,1.1);
			
			for(int restest=1; restest<PortDataHolder.NoReses; restest++)
			{
				// The share of a full load that GetMaxResatPort allows at the destination, clamped
				// to 0..1: for example, 450 against a capacity of 900 gives 0.5.
				double loadshare=Math.min(Math.max(PortDataHolder.GetMaxResatPort(desttest, restest),0),BaseCapacity*Math.pow(level,CapacityMul))/(BaseCapacity*Math.pow(level,CapacityMul));

				
				// The income counts only what currentport can supply, up to capacity, while part2
				// below charges a full load at currentport's price.
				double part1=PriceCalc(PortDataHolder.Res[restest][desttest]+PortDataHolder.Enroute[restest][desttest],incmultiplier)*Math.min(BaseCapacity*Math.pow(level,CapacityMul),PortDataHolder.Res[restest][currentport])*loadshare*debmultiplier;
				double part2=PriceCalc(PortDataHolder.Res[restest][currentport],1.0)*(BaseCapacity*Math.pow(level,CapacityMul))*1.0;
				double tempincome=(part1-part2-part3);
				// The ProjIncome==-HugeNumber test makes the first allowed candidate win whatever its
				// score, so a losing trip is still chosen when nothing allowed pays. With no
				// allowed candidate, the defaults from above are returned.
				if((tempincome>ProjIncome || ProjIncome==-HugeNumber) && restest!=droppedres && desttest!=currentport&& PortDataHolder.TradingExternally[restest][currentport] && !PortDataHolder.Bankrupt[desttest])
				{
					ProjIncome=tempincome;
					targetres=restest;
					selectedDest=desttest;
				}
			}
		}
		// If no candidate passes the tests, the defaults from above are returned unchanged.
		outputstoring[0]=targetres;
		outputstoring[1]=selectedDest;//new cargo resource and new destination
		return outputstoring;
	}
}
