/*
 * Holds the whole game state for eighteen ports in static arrays, and runs the simulation that
 * drives it. Static tables indexed by building type give inputs, outputs, upgrade costs and cycle
 * times, while per-port arrays indexed [port][slot] or [resource][port] hold stocks, levels,
 * timers and flags. NewGame fills the state; RunBuildings then calls NewTimer for every slot,
 * which takes inputs and runs an Android CountDownTimer whose onFinish credits output and restarts
 * the port's idle slots, so production repeats by itself. For ports the player does not own,
 * NewTimer also upgrades and buys buildings, and Checkforfiresale sells stock to hold cash or
 * marks the port bankrupt.
 */
package com.gardenor.mercantilism;

import android.os.CountDownTimer;

public class PortDataHolder {

    public PortDataHolder(){}

    /**
     * Port names; a port's index here is the port number used by every per-port array and by
     * drawablePort, so the order must match those tables.
     */
    static String[] Name = {"Amsterdam","Bergen","Bremen","Bruges","Copenhagen","Danzig","Groningen",
            "Hamburg","Konigsberg","London","Lubeck","Malmo","Novgorod","Reval","Riga","Rostock",
            "Stockholm","Visby"};
    /**
     * Building type names; a type number is an index here and into every BuildingType* and
     * UpgradeType* table. Types 14 to 18 are the support buildings that the switch statements map
     * to the Customs, Inn, Church, University and Market level and active arrays.
     */
    static String[] BuildingName = {"Vacant Land", "Gold Mine","Brewery","Textile Workshop","Copper Mine",
            "Glass Blower","Farm","Shipyard","Sawmill","Ashery","Salt Mine",
            "Fishery","Tar Kiln","Winery",
            "Customs House","Inn","Church","University","Market"};
    /**
     * Resource names; index 0 is cash and matches row 0 (Gold) of Res, and the other rows follow
     * this same order.
     */
    static String[] ResName = {"Marks","Beer","Cloth","Copper","Glass","Grains",
            "Hulls","Lumber","Potash","Salt","Cod","Tar","Wine"};
    static String[] BuildingRole = {"Tariff","Prod","Input","Upgr","Dem"};
    /**
     * Percent rates paired with BuildingRole. The code reads index 1 for the Inn output bonus,
     * index 2 for the Church input saving and index 3 for the University upgrade saving.
     */
    static int[] BaseRate = {2,4,3,2,1};
    /**
     * 18, the length of every per-port array below.
     */
    static int NoPorts=Name.length;
    static boolean[] Owned = new boolean[NoPorts];
    static boolean[] Bankrupt = new boolean[NoPorts];
    static int GameResult = 0;
    static int[]
            Gold=new int[NoPorts],
            Beer=new int[NoPorts],
            Cloth=new int[NoPorts],
            Copper=new int[NoPorts],
            Glass=new int[NoPorts],
            Grains=new int[NoPorts],
            Hulls=new int[NoPorts],
            Lumber=new int[NoPorts],
            Potash=new int[NoPorts],
            Salt=new int[NoPorts],
            Cod=new int[NoPorts],
            Tar=new int[NoPorts],
            Wine=new int[NoPorts];

    /**
     * Res[r][p] is the stock of resource r at port p. The rows are the same array objects as Gold,
     * Beer and the others, so writing through either name changes the same values.
     */
    static int[][] Res = {Gold,Beer,Cloth,Copper,Glass,Grains,Hulls,Lumber,Potash,Salt,Cod,Tar,Wine};
    static int NoReses = Res.length;
    /**
     * Cached totals of each resource over the player's non-bankrupt ports, filled by GetResOwned.
     */
    static long[] ResOwned = new long[NoReses];

    // Building types per port slot: index into BuildingName, -1 for an unusable slot
    static int[] Build0=new int[6];
    /**
     * Six building slots per port, read through Builds.
     */
    static int[] Build1=new int[6];
    static int[] Build2=new int[6];
    static int[] Build3=new int[6];
    static int[] Build4=new int[6];
    static int[] Build5=new int[6];
    static int[] Build6=new int[6];
    static int[] Build7=new int[6];
    static int[] Build8=new int[6];
    static int[] Build9=new int[6];
    static int[] Build10=new int[6];
    static int[] Build11=new int[6];
    static int[] Build12=new int[6];
    static int[] Build13=new int[6];
    static int[] Build14=new int[6];
    static int[] Build15=new int[6];
    static int[] Build16=new int[6];
    static int[] Build17=new int[6];
    /**
     * Builds[port][slot] holds the building type in that slot. 0 is vacant land and -1 is a slot
     * that can never be used, which NewTimer skips.
     */
    static int[][] Builds = {Build0,Build1,Build2,Build3,Build4,Build5,Build6,
            Build7,Build8,Build9,Build10,Build11,Build12,Build13,Build14,Build15,Build16,Build17
                            };
    static int[] BuildLev0=new int[6];
    static int[] BuildLev1=new int[6];
    static int[] BuildLev2=new int[6];
    static int[] BuildLev3=new int[6];
    static int[] BuildLev4=new int[6];
    static int[] BuildLev5=new int[6];
    static int[] BuildLev6=new int[6];
    static int[] BuildLev7=new int[6];
    static int[] BuildLev8=new int[6];
    static int[] BuildLev9=new int[6];
    static int[] BuildLev10=new int[6];
    static int[] BuildLev11=new int[6];
    static int[] BuildLev12=new int[6];
    static int[] BuildLev13=new int[6];
    static int[] BuildLev14=new int[6];
    static int[] BuildLev15=new int[6];
    static int[] BuildLev16=new int[6];
    static int[] BuildLev17=new int[6];

    /**
     * BuildLevs[port][slot] is the level of the building in that slot, 0 for vacant or unusable
     * slots. It scales input, output and upgrade cost, and GetMaxLevel scales the AI thresholds
     * from it.
     */
    static int[][] BuildLevs = {BuildLev0,BuildLev1,BuildLev2,BuildLev3,BuildLev4,BuildLev5,BuildLev6,
            BuildLev7,BuildLev8,BuildLev9,BuildLev10,BuildLev11,BuildLev12,BuildLev13,BuildLev14,BuildLev15,
            BuildLev16,BuildLev17};
    /**
     * A null entry means the slot is idle. NewTimer starts a timer only into a null entry, and
     * onFinish nulls it again.
     */
    static CountDownTimer[][] BuildingTimer = new CountDownTimer[NoPorts][6];

    /**
     * Milliseconds left in each slot's current cycle, updated on every tick, so a new timer
     * resumes from where the last one stood instead of starting a full cycle.
     */
    static long[][] TimeLeft = new long[NoPorts][6];

    /**
     * First input resource per building type (an index into Res); -1 only for vacant land.
     */
    static int[] BuildingTypeInput0Res = {-1,10,5,10,5,10,8,7,10,
            7,5,9,10,10,3,10,12,1,9};
    /**
     * Second input resource per type, or -1 when the type needs only one input; every type with -1
     * here has 0 in BuildingTypeInput1No.
     */
    static int[] BuildingTypeInput1Res = {-1,-1,8,-1,-1,-1,-1,11,-1,
            5,-1,-1,-1,-1,2,1,-1,-1,12};
    /**
     * Output resource per type. Types 1 to 13 produce resource type-1 (a Gold Mine makes cash, a
     * Brewery makes Beer), and support types 14 to 18 produce nothing.
     */
    static int[] BuildingTypeOutputRes = {-1,0,1,2,3,4,5,6,7,8,9,10,11,12,-1,-1,-1,-1,-1};
    /**
     * Base input amounts per run at level 1, before the Church multiplier and level scaling in
     * NewTimer.
     */
    static int[] BuildingTypeInput0No = {0,300,75,150,150,150,150,75,150,
            75,150,150,150,150,75,75,150,150,75};
    static int[] BuildingTypeInput1No = {0,0,75,0,0,0,0,75,0,
            75,0,0,0,0,75,75,0,0,75};
    /**
     * Base output per run at level 1, before the Inn bonus and level scaling.
     */
    static int[] BuildingTypeOutputNo = {0,300,300,300,300,300,300,300,300,
            300,300,300,300,300,0,0,0,0,0};
    /**
     * Inputs already taken from stock for the slot's current run; both zero means the next start
     * must take them again.
     */
    static int[][] BuildingInput0No = new int[NoPorts][6];
    static int[][] BuildingInput1No = new int[NoPorts][6];
    /**
     * Output the slot's running timer will add when it finishes.
     */
    static int[][] BuildingOutputNo = new int[NoPorts][6];

    /**
     * Each type has four upgrade cost parts: the UpgradeType0..3Res tables name a resource and
     * UpgradeType0..3No give the amount per current level. Every entry of UpgradeType3Res is 0, so
     * the fourth part is always cash.
     */
    static int[] UpgradeType0Res = {0,7,7,7,7,7,7,7,3,
            7,7,7,7,7,7,7,7,7,7};
    static int[] UpgradeType1Res= {0,4,4,4,2,2,2,2,4,
            2,2,2,4,2,2,2,2,2,2};
    static int[] UpgradeType2Res= {0,3,3,3,4,3,3,3,2,
            3,4,3,3,4,4,3,4,4,3};
    static int[] UpgradeType3Res= {0,0,0,0,0,0,0,0,0,
            0,0,0,0,0,0,0,0,0,0};
    static int[] UpgradeType0No = {0,400,400,400,400,400,400,400,400,
            400,400,400,400,400,400,400,400,400,400};
    static int[] UpgradeType1No = {0,400,400,400,400,400,400,400,400,
            400,400,400,400,400,400,400,400,400,400};
    static int[] UpgradeType2No = {0,400,400,400,400,400,400,400,400,
            400,400,400,400,400,400,400,400,400,400};
    /**
     * Cash part of the cost: 5000 per current level for an upgrade, and 5 × 5000 = 25000 when the
     * AI buys a support building.
     */
    static int[] UpgradeType3No = {0,5000,5000,5000,5000,5000,5000,5000,5000,
            5000,5000,5000,5000,5000,5000,5000,5000,5000,5000};


    /**
     * Shared scale for all cycle lengths in BuildingTypeMillis; read only when that array is
     * initialised, so changing it later has no effect.
     */
    static double buildingmultiplier = 0.6;
    /**
     * Cycle length per type in ms, scaled by buildingmultiplier: Gold Mine 0.6 × 15000 = 9000 ms.
     */
    static int[] BuildingTypeMillis = {(int) (buildingmultiplier*1000),(int) (buildingmultiplier*15000),(int) (buildingmultiplier*8500),
            (int) (buildingmultiplier*6000),(int) (buildingmultiplier*6500),(int) (buildingmultiplier*9500),
            (int) (buildingmultiplier*8000),(int) (buildingmultiplier*12000),(int) (buildingmultiplier*5000),
            (int) (buildingmultiplier*9000),(int) (buildingmultiplier*7000),(int) (buildingmultiplier*5500),
            (int) (buildingmultiplier*7500),(int) (buildingmultiplier*10000),(int) (buildingmultiplier*12500),
            (int) (buildingmultiplier*13000),(int) (buildingmultiplier*13500),(int) (buildingmultiplier*14000),
            (int) (buildingmultiplier*14500)};
    /**
     * Icon per building type, indexed the same way as BuildingName.
     */
    static int[] BuildingTypeDrawable = {R.drawable.btype0,R.drawable.btype1,R.drawable.btype2,R.drawable.btype3,
            R.drawable.btype4,R.drawable.btype5,R.drawable.btype6,R.drawable.btype7,
            R.drawable.btype8,R.drawable.btype9,R.drawable.btype10,R.drawable.btype11,
            R.drawable.btype12,R.drawable.btype13,R.drawable.btype14,R.drawable.btype15,
            R.drawable.btype16,R.drawable.btype17,R.drawable.btype18};
    /**
     * Level badges for levels 0 to 9.
     */
    static int[] BuildingLevelDrawable = {R.drawable.faclevel0, R.drawable.faclevel1, R.drawable.faclevel2, R.drawable.faclevel3,
            R.drawable.faclevel4, R.drawable.faclevel5,R.drawable.faclevel6, R.drawable.faclevel7, R.drawable.faclevel8,
        R.drawable.faclevel9};
    /**
     * Icon per resource, indexed like ResName.
     */
    static int[] ResourceDrawable = {R.drawable.res0,R.drawable.res1,R.drawable.res2,R.drawable.res3, R.drawable.res4,
    R.drawable.res5, R.drawable.res6, R.drawable.res7, R.drawable.res8, R.drawable.res9, R.drawable.res10, R.drawable.res11,
    R.drawable.res12};

    /**
     * Map image per port, in the same order as Name.
     */
    static int[] drawablePort = {R.drawable.map_amsterdam, R.drawable.map_bergen, R.drawable.map_bremen,
            R.drawable.map_bruges, R.drawable.map_copenhagen, R.drawable.map_danzig, R.drawable.map_groningen,
            R.drawable.map_hamburg, R.drawable.map_konigsberg, R.drawable.map_london, R.drawable.map_lubeck,
            R.drawable.map_malmo, R.drawable.map_novgorod, R.drawable.map_reval, R.drawable.map_riga,
            R.drawable.map_rostock, R.drawable.map_stockholm, R.drawable.map_visby};




    // Config arrays for building support infrastructure
    static int[] CustomsLevel=new int[NoPorts];
    /**
     * Cached level of each support building per port, recomputed by CheckBuildingLevel from the
     * slot tables; 0 when the port has none.
     */
    static int[] InnLevel=new int[NoPorts];
    static int[] ChurchLevel=new int[NoPorts];
    static int[] UniversityLevel=new int[NoPorts];
    static int[] MarketLevel=new int[NoPorts];
    /**
     * Whether each support building is currently running. NewTimer sets them false when its inputs
     * are missing and true when it runs; NewGame starts them all true.
     */
    static boolean[] CustomsActive= new boolean[NoPorts];
    static boolean[] InnActive=new boolean[NoPorts];
    static boolean[] ChurchActive =new boolean[NoPorts];
    static boolean[] UniversityActive =new boolean[NoPorts];
    static boolean[] MarketActive =new boolean[NoPorts];


    /**
     * Cash the AI keeps back per level of its best building before it upgrades or buys: with a
     * best level of 2 it holds 16000 on top of the cost.
     */
    static int AICashRetain = 8000;
    /**
     * AI cash floor per level of its best building; Checkforfiresale sells stock until cash
     * reaches it.
     */
    static int AICashMin = 4000;
    /**
     * Per-level stock cap for AI ports; Checkforfiresale sells anything above AIResSellPoint × max
     * level.
     */
    static int AIResSellPoint = 5000;

    static int crosses;

    static boolean isthereasave = false;
    static boolean issaveloaded = false;
    static String SAVE_FORMAT = "alpha";

    /**
     * Port currently shown in the UI. The simulation refreshes fragments only when the port it
     * changed equals this value.
     */
    static int Selected;

    /**
     * Per [resource][port] amount in transit, read by MaxEnroute.
     */
    static int[][] Enroute = new int[NoReses][NoPorts];
    /**
     * [resource][port] flags. A building consumes an input only while that input's
     * TradingInternally entry is true, and the AI and fire sale pick what to sell from
     * TradingExternally.
     */
    static boolean[][] TradingInternally = new boolean[NoReses][NoPorts];
    static boolean[][] TradingExternally = new boolean[NoReses][NoPorts];

    static boolean adsdeactive= false;
    static boolean customgameunlocked = false;

    /**
     * Walks every port; slots that already have a timer or belong to a bankrupt port are left
     * alone by NewTimer.
     */
    static void RunBuildings(){
        for(int i = 0;i<NoPorts;i++){
            JustThisPort(i);
        }
    }

    /**
     * Tries to start all six slots of port i.
     */
    static void JustThisPort(int i){
        for(int j = 0;j<6;j++){
            NewTimer(i,j);
        }
    }

    /**
     * Starts one production cycle for slot j of port i. For AI ports it may first upgrade the
     * building or, on vacant land, buy a support building and recurse to run it; the running
     * timer's onFinish calls back here for every idle slot of the port.
     */
    static void NewTimer(int i, int j){

        // Only idle slots of live ports proceed, so calling this repeatedly never stacks two
        // timers on one slot.
        if(BuildingTimer[i][j]==null&&!Bankrupt[i]) {

            final int Type = Builds[i][j];

            boolean changed = false;

            // Types 1 to 18 produce; 0 (vacant) goes to the AI purchase branch and -1 (unusable)
            // does nothing.
            if (Type > 0) {// building only runs if there are inputs

                double multiplier = 1;

                if (!Owned[i]) {

                    // The University cuts upgrade cost: at level 1 with BaseRate[3] = 2, 0.8 ×
                    // 0.98 + 0.2 = 0.984, and at level 2 it is about 0.768 + 0.187 = 0.955.
                    if(UniversityActive[i]&&UniversityLevel[i]>0){
                        multiplier = (0.8* Math.pow((1-BaseRate[3]/100.0), UniversityLevel[i]) + 0.2/Math.pow(UniversityLevel[i],0.10));
                    }


                    // The AI upgrades only when all four parts cover the level-scaled cost. For a
                    // level 1 Gold Mine that is 400 each of Lumber, Glass and Copper, plus 5000
                    // cash and a reserve of AICashRetain × max level, so 13000 cash if its best
                    // building is level 1.
                    if (Res[UpgradeType0Res[Type]][i] >= (UpgradeType0No[Type] * BuildLevs[i][j]*multiplier) && Res[UpgradeType1Res[Type]][i] >= (UpgradeType1No[Type] * BuildLevs[i][j]*multiplier) &&
                            Res[UpgradeType2Res[Type]][i] >= (UpgradeType2No[Type] * BuildLevs[i][j]*multiplier) && Res[UpgradeType3Res[Type]][i] >= (UpgradeType3No[Type] * BuildLevs[i][j]*multiplier + AICashRetain*
                            GetMaxLevel(i))) {  // AI will upgrade buildings

                        // The int casts truncate the scaled cost, so the amount deducted can fall
                        // a fraction below what the check compared.
                        Res[UpgradeType0Res[Type]][i] = Res[UpgradeType0Res[Type]][i] - (int) (UpgradeType0No[Type] * BuildLevs[i][j]*multiplier);
                        Res[UpgradeType1Res[Type]][i] = Res[UpgradeType1Res[Type]][i] - (int) (UpgradeType1No[Type] * BuildLevs[i][j]*multiplier);
                        Res[UpgradeType2Res[Type]][i] = Res[UpgradeType2Res[Type]][i] - (int) (UpgradeType2No[Type] * BuildLevs[i][j]*multiplier);
                        Res[UpgradeType3Res[Type]][i] = Res[UpgradeType3Res[Type]][i] - (int) (UpgradeType3No[Type] * BuildLevs[i][j]*multiplier);

                        BuildLevs[i][j]++;

                        // Keeps the cached support-building level in step when the upgraded
                        // building is one of types 14 to 18.
                        CheckBuildingLevel(i, Type);

                        if (Selected == i && Game.GAMEMODE == 1) {
                            // The ticker shows the unscaled cost at the pre-upgrade level, taken
                            // as the new level minus one.
                            GamePortFrag.UpdateTicker(BuildingName[Builds[i][j]] + " upgraded to level " +
                                            String.valueOf(BuildLevs[i][j]), UpgradeType0Res[Builds[i][j]],
                                    -UpgradeType0No[Builds[i][j]] * (BuildLevs[i][j]-1),
                                    UpgradeType1Res[Builds[i][j]], -UpgradeType1No[Builds[i][j]] * (BuildLevs[i][j]-1),
                                    UpgradeType2Res[Builds[i][j]], -UpgradeType2No[Builds[i][j]] * (BuildLevs[i][j]-1),
                                    UpgradeType3Res[Builds[i][j]], -UpgradeType3No[Builds[i][j]] * (BuildLevs[i][j]-1));
                        }


                    }
                }

                int input0res = BuildingTypeInput0Res[Type];
                int input1res = BuildingTypeInput1Res[Type];

                // Reset so the University factor does not carry into the input calculation; the
                // Church factor (BaseRate[2] = 3, level 1 gives 0.976) lowers inputs instead.
                multiplier = 1;
                if(ChurchActive[i]&&ChurchLevel[i]>0){
                    multiplier = (0.8* Math.pow((1-BaseRate[2]/100.0), ChurchLevel[i]) + 0.2/Math.pow(ChurchLevel[i],0.10));
                }

                // Level scaling: a Gold Mine needs 300 Cod at level 1 and round(300 × 2^0.9) =
                // round(559.8) = 560 at level 2.
                int input0max = (int) Math.round(BuildingTypeInput0No[Type]*multiplier*Math.pow(BuildLevs[i][j],0.9));// input need grows slower than the building level
                int input1max = (int) Math.round(BuildingTypeInput1No[Type]*multiplier*Math.pow(BuildLevs[i][j],0.9));

                // AI ports offer an input for outside trade only while they hold at least ten full
                // runs of it, for example 3000 Cod for a level 1 Gold Mine, and withdraw it below
                // that.
                if(!Owned[i]){

                    if(input0res>-1) {
                        if (Res[input0res][i] < 10*input0max) {  // AI only trades an input externally while it holds ten runs' worth of it
                            TradingExternally[input0res][i] = false;
                        } else {
                            TradingExternally[input0res][i] = true;
                        }
                    }
                    if(input1res>-1) {
                        if (Res[input1res][i] < 10*input1max) {
                            TradingExternally[input1res][i] = false;
                        } else {
                            TradingExternally[input1res][i] = true;
                        }
                    }
                }



                    int input0no;
                    int input1no;

                // set execution of building to be # of inputs not requested amount
                if (input0res > -1) {
                    // With too little stock the run takes what is there and output is scaled down
                    // below, instead of waiting for a full load.
                    input0no = Math.min(Res[input0res][i], input0max);
                } else {
                    input0no = BuildingTypeInput0No[Type];
                }

                if (input1res > -1) {
                    input1no = Math.min(Res[input1res][i], input1max);
                } else {
                    // Types without a second input have 0 here, so input1no is 0 and the output
                    // formula ignores it.
                    input1no = BuildingTypeInput1No[Type];
                }

                boolean input1okay;
                // A missing second input counts as satisfied; otherwise it needs positive stock
                // and internal trading enabled.
                if(input1res<0){
                    input1okay = true;
                }else if(Res[input1res][i]>0&&TradingInternally[input1res][i]){
                    input1okay = true;
                }else{
                    input1okay = false;
                }

                // With no stock of the first input, an unusable second input or the first input
                // withheld from internal use, no timer starts and the slot stays null, so a later
                // NewTimer call tries again. A support building here also switches its effect off.
                if (Res[input0res][i] <= 0 || !input1okay || !TradingInternally[input0res][i]) {  // Check if building can run, if not, turn it off
                    switch (Type) {
                        case 14:
                            CustomsActive[i] = false;
                            break;
                        case 15:
                            InnActive[i] = false;
                            break;
                        case 16:
                            ChurchActive[i] = false;
                            break;
                        case 17:
                            UniversityActive[i] = false;
                            break;
                        case 18:
                            MarketActive[i] = false;
                            break;
                        default:
                            break;
                    }

                    // Redraws all six slots because a support building going inactive changes how
                    // the others display.
                    if (Game.GAMEMODE==1&&Selected==i) {
                        for(int k = 0;k<6;k++){
                            GamePortFrag.InitialiseBuilding(k, GamePortFrag.rootView);
                        }
                    }


                } else {


                    switch (Type) {
                        case 14:
                            CustomsActive[i] = true;
                            break;
                        case 15:
                            InnActive[i] = true;
                            break;
                        case 16:
                            ChurchActive[i] = true;
                            break;
                        case 17:
                            UniversityActive[i] = true;
                            break;
                        case 18:
                            MarketActive[i] = true;
                            break;
                        default:
                            break;
                    }

                    // Only subtract the amount of inputs once, rather than get them every cycle
                    if (BuildingInput0No[i][j] == 0 && BuildingInput1No[i][j] == 0) {
                        BuildingInput0No[i][j] = input0no;
                        BuildingInput1No[i][j] = input1no;
                        Res[input0res][i] -= input0no;
                        if (input1res > -1) {
                            Res[input1res][i] -= input1no;
                        }
                    }
                    // Only the fragment matching the current game mode is refreshed, and only for
                    // the selected port.
                    if (Selected == i && Game.GAMEMODE == 1) {
                        GamePortFrag.InitialiseStockPile();
                    } else if (Selected == i && Game.GAMEMODE == 2) {
                        GameShipsFrag.InitialiseStockPile();
                    }else if(Selected == i && Game.GAMEMODE == 3) {
                        GameSaleFrag.InitialiseStockPile();
                    }



                    final int outputres = BuildingTypeOutputRes[Type];

                    final int outputno;
                    if(outputres>-1) {

                        multiplier = 1;
                        // The Inn adds BaseRate[1] percent per level: at Inn level 1 the output
                        // multiplier is 1.04.
                        if(InnActive[i]){
                            multiplier += InnLevel[i]*BaseRate[1]/100.;
                        }

                        // Output grows faster than level: a level 2 Gold Mine makes round(300 ×
                        // 2^1.1) = round(643.07) = 643, or 669 with an active level 1 Inn.
                        int outputnomax = (int) Math.round(BuildingTypeOutputNo[Type]*Math.pow(BuildLevs[i][j],1.1)*multiplier);


                        if (input1res > -1) {
                            // Output drops in proportion to each input shortfall: 280 of 560 Cod
                            // gives 643 × 0.5 = 321.5, which rounds to 322. With two inputs both
                            // ratios multiply.
                            outputno = (int) Math.round(outputnomax * ((double) input0no / input0max) *
                                    ((double) input1no / input1max));
                        } else {
                            outputno = (int) Math.round(outputnomax * ((double) input0no / input0max));
                        }
                    }else{
                        outputno = 0;
                    }

                    // Stored so the UI can show what the running cycle will yield.
                    BuildingOutputNo[i][j] = outputno;

                    if (Game.GAMEMODE==1&&Selected==i) {
                        for(int k = 0;k<6;k++){
                            GamePortFrag.InitialiseBuilding(k, GamePortFrag.rootView);
                        }
                    }


                        // The timer starts from TimeLeft, not the full cycle, so interrupted
                        // cycles resume; it ticks every 500 ms, and i, j, Type and the computed
                        // amounts are captured for the callbacks.
                        BuildingTimer[i][j] = new CountDownTimer(TimeLeft[i][j], 500) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                                // Wedge this in to update remaining time on building bars
                                TimeLeft[i][j] = millisUntilFinished;

                                if (Selected == i&&Game.GAMEMODE==1) { // check which port and also to check that it is being selected(no need to update otherwise)
                                    GamePortFrag.UpdateBar((int) millisUntilFinished,j);
                                }
                            }

                            @Override
                            public void onFinish() {
                                // The next cycle for this slot starts at full length.
                                TimeLeft[i][j] = BuildingTypeMillis[Type];

                                if(outputres>-1) {
                                    Res[outputres][i] += outputno; // adds the output resource once timer completes
                                }

                                if (Selected == i&&Game.GAMEMODE==1) {
                                    GamePortFrag.InitialiseStockPile();
                                    GamePortFrag.UpdateBar((int) TimeLeft[i][j],j);
                                } else if(Selected == i&&Game.GAMEMODE==2){
                                    GameShipsFrag.InitialiseStockPile();
                                } else if(Selected == i&&Game.GAMEMODE==3){
                                    GameSaleFrag.InitialiseStockPile();
                                }

                                // The ticker has three resource/amount pairs. Inputs come first as
                                // negatives, then output as a positive, and a single-input
                                // building moves the output up into the second pair.
                                if(Selected == i && Game.GAMEMODE == 1) {
                                    int tickerres0 = input0res;
                                    int tickerno0 = -input0no;
                                    int tickerres1 = -1;
                                    int tickerno1 = -1;
                                    int tickerres2 = -1;
                                    int tickerno2 = -1;

                                    if(input1res>-1){
                                        tickerres1 = input1res;
                                        tickerno1 = -input1no;
                                        if(outputres>-1) {
                                            tickerres2 = outputres;
                                            tickerno2 = outputno;
                                        }
                                    }else{
                                        if(outputres>-1) {
                                            tickerres1 = outputres;
                                            tickerno1 = outputno;
                                        }
                                    }
                                    GamePortFrag.UpdateTicker("Production completed at " + BuildingName[Builds[i][j]], tickerres0, tickerno0
                                            , tickerres1, tickerno1, tickerres2, tickerno2,
                                            -1,-1);
                                }

                                BuildingInput0No[i][j] = 0; // puts inputs being used back to 0 so that they can be re-taken from res pile
                                BuildingInput1No[i][j] = 0;

                                // Clearing this slot before the loop makes the loop restart it
                                // too, which is what keeps production running.
                                BuildingTimer[i][j] = null;
                                for (int d = 0; d < 6; d++) {  // restart every idle building timer of this port
                                    if (BuildingTimer[i][d] == null) {
                                        NewTimer(i, d);
                                    }
                                }
                            }
                        }.start();

                }


            } else {

                // Only vacant land at an AI port reaches the purchase logic; player ports and
                // unusable slots do nothing here.
                if(Type == 0 && !Owned[i]) {

                    // AI buys a new support building on vacant land, but only if it can afford it

                    int temptype = 14;

                    // Flags for types 14 to 18 (index type-14) showing whether the AI can pay five
                    // times each upgrade cost part.
                    int[] canafford = new int[5];

                    for (; temptype < 19; temptype++) {

                        // The check uses strict greater-than and keeps the cash reserve: for types
                        // 14 to 18 the cash part is 25000, so with a best level of 1 the port
                        // needs more than 33000 cash.
                        if (Res[UpgradeType0Res[temptype]][i] > (UpgradeType0No[temptype] * 5) && Res[UpgradeType1Res[temptype]][i] > (UpgradeType1No[temptype] * 5) &&
                                Res[UpgradeType2Res[temptype]][i] > (UpgradeType2No[temptype] * 5) && Res[UpgradeType3Res[temptype]][i] >
                                (UpgradeType3No[temptype] * 5 + AICashRetain * GetMaxLevel(i))) {
                            canafford[temptype - 14] = 1;
                        } else {
                            canafford[temptype - 14] = 0;
                        }
                    }

                    // Second pass: choose which affordable support building to buy, skipping any
                    // the port already has.
                    temptype = 14;
                    double[] availableinputs = new double[5];
                    int buildtobuild = -1;

                    for (; temptype < 19; temptype++) {

                        // Refreshes the cached level first, so a support building already built
                        // anywhere at this port is seen and excluded.
                        CheckBuildingLevel(i, temptype);

                        int activelevel;

                        switch (temptype) {
                            case 14:
                                activelevel = CustomsLevel[i];
                                break;
                            case 15:
                                activelevel = InnLevel[i];
                                break;
                            case 16:
                                activelevel = ChurchLevel[i];
                                break;
                            case 17:
                                activelevel = UniversityLevel[i];
                                break;
                            case 18:
                                activelevel = MarketLevel[i];
                                break;
                            default:
                                activelevel = 0;
                                break;
                        }

                        // Already present (level above 0) marks the type with -1 so it is never
                        // chosen.
                        if (activelevel > 0) {
                            availableinputs[temptype - 14] = -1;
                        } else {
                            // Scores each candidate by how many base runs its stock covers: a
                            // Customs House with 1500 Copper and 1200 Cloth scores 1500/75 +
                            // 1200/75 = 36.
                            double part1 = 0;
                            if(BuildingTypeInput0Res[temptype]>-1) {
                                part1 = (double) Res[BuildingTypeInput0Res[temptype]][i] / BuildingTypeInput0No[temptype];
                            }
                            double part2 = 0;
                            if(BuildingTypeInput1Res[temptype]>-1) {
                                part2 = (double) Res[BuildingTypeInput1Res[temptype]][i] / BuildingTypeInput1No[temptype];
                            }
                            availableinputs[temptype - 14] = part1+part2;

                            // The first affordable candidate is taken, and a later one replaces it
                            // only with a strictly higher score, so ties keep the lower type
                            // number.
                            if (buildtobuild == -1) {
                                if (canafford[temptype-14] == 1) {
                                    buildtobuild = temptype;
                                }
                            } else {
                                if (availableinputs[buildtobuild - 14] < availableinputs[temptype - 14]) {
                                    if(canafford[temptype-14] == 1) {
                                        buildtobuild = temptype;
                                    }
                                }
                            }
                        }
                    }

                    if (buildtobuild > -1) {

                        // The cost paid is five times each part, without the AICashRetain reserve
                        // that was only required for the check.
                        Res[UpgradeType0Res[buildtobuild]][i] = Res[UpgradeType0Res[buildtobuild]][i] - (UpgradeType0No[buildtobuild] * 5);
                        Res[UpgradeType1Res[buildtobuild]][i] = Res[UpgradeType1Res[buildtobuild]][i] - (UpgradeType1No[buildtobuild] * 5);
                        Res[UpgradeType2Res[buildtobuild]][i] = Res[UpgradeType2Res[buildtobuild]][i] - (UpgradeType2No[buildtobuild] * 5);
                        Res[UpgradeType3Res[buildtobuild]][i] = Res[UpgradeType3Res[buildtobuild]][i] - (UpgradeType3No[buildtobuild]* 5);

                        // The slot becomes the new building at level 1; its TimeLeft is whatever
                        // the slot already held.
                        Builds[i][j] = buildtobuild;
                        BuildLevs[i][j] = 1;

                        changed = true;

                        CheckBuildingLevel(i, buildtobuild);

                        if(Selected == i&&Game.GAMEMODE==1) {
                            GamePortFrag.UpdateTicker("Bought new " + BuildingName[buildtobuild], UpgradeType0Res[buildtobuild], UpgradeType0No[buildtobuild] * 5,
                                    UpgradeType1Res[buildtobuild], UpgradeType1No[buildtobuild] * 5, UpgradeType2Res[buildtobuild], UpgradeType2No[buildtobuild] * 5,
                                    UpgradeType3Res[buildtobuild], UpgradeType3No[buildtobuild] * 5);
                            GamePortFrag.InitialiseBuilding(j, GamePortFrag.rootView);
                        } else if(Selected == i&&Game.GAMEMODE==2){
                            GameShipsFrag.UpdateTicker("Bought new " + BuildingName[buildtobuild], UpgradeType0Res[buildtobuild], UpgradeType0No[buildtobuild] * 5,
                                    UpgradeType1Res[buildtobuild], UpgradeType1No[buildtobuild] * 5, UpgradeType2Res[buildtobuild], UpgradeType2No[buildtobuild] * 5,
                                    UpgradeType3Res[buildtobuild], UpgradeType3No[buildtobuild] * 5);
                        }
                    }


                    if(changed){
                        if (Selected == i&&Game.GAMEMODE==1) {
                            GamePortFrag.InitialiseStockPile();
                        } else if(Selected == i&&Game.GAMEMODE==2){
                            GameShipsFrag.InitialiseStockPile();
                        }else if(Selected == i&&Game.GAMEMODE==3){
                            GameSaleFrag.InitialiseStockPile();
                        }

                        // Recursion now takes the Type > 0 branch and starts the new building's
                        // first run.
                        NewTimer(i,j);
                    }
                }
            }
        }


    }



    /**
     * Resets every port to the fixed opening layout. ownedport becomes the player's port and
     * Selected; diff picks the AI stock multiplier and must be 0, 1 or 2.
     */
    static void NewGame(int ownedport, int diff){

        // Each row is replaced with a new array, so from here on Builds[i] holds the layout, not
        // the BuildN fields declared above.
        Builds[0]=new int[] {13,10,14,0,0,0};
        Builds[1]=new int[] {9,11,0,-1,-1,-1};
        Builds[2]=new int[] {5,9,0,0,-1,-1};
        Builds[3]=new int[] {2,3,18,0,0,0};
        Builds[4]=new int[] {6,11,14,0,0,0};
        Builds[5]=new int[] {4,2,16,0,0,-1};
        Builds[6]=new int[] {6,10,0,-1,-1,-1};
        Builds[7]=new int[] {5,13,15,0,0,-1};
        Builds[8]=new int[] {6,9,0,0,-1,-1};
        Builds[9]=new int[] {3,7,18,0,0,0};
        Builds[10]=new int[] {6,10,0,0,0,0};
        Builds[11]=new int[] {6,11,0,0,-1,-1};
        Builds[12]=new int[] {10,12,16,0,0,0};
        Builds[13]=new int[] {8,3,0,-1,-1,-1};
        Builds[14]=new int[] {6,8,17,0,0,-1};
        Builds[15]=new int[] {6,7,15,0,0,-1};
        Builds[16]=new int[] {4,8,14,0,0,-1};
        Builds[17]=new int[] {9,11,0,-1,-1,-1};

        // AI starting stock scale per difficulty: at diff 2 an AI port gets 4 × (1000 to 1499) of
        // each good and 24000 cash.
        int[] multipliers = {1,2,4};


        for(int i=0;i<NoPorts;i++){
            for(int j=0;j<NoReses;j++){
                if(j!=0) {
                    if (i == ownedport) {
                        Res[j][i] = 1000 + (int) (Math.random()*500); // normal resource amounts
                    } else {
                        Res[j][i] = (multipliers[diff]) * (1000 + (int) (Math.random()*500)); // AI ports scaled by difficulty
                    }
                    // Goods start open to both internal use and outside trade.
                    TradingExternally[j][i] = true;
                    TradingInternally[j][i] = true;
                }else {  // money resource 0
                    if (i == ownedport) {
                        Res[j][i] = 6000; // normal resource amounts
                    } else {
                        Res[j][i] = (multipliers[diff])*6000; // AI ports scaled by difficulty
                    }
                    // Cash is never offered as a trade good and is never consumed as an input
                    // flag.
                    TradingExternally[j][i] = false;
                    TradingInternally[j][i] = false;
                }

                // ResOwned is cleared here for every port pass and rebuilt at the end by
                // GetResOwned.
                Enroute[j][i]=0;
                ResOwned[j]=0;


            }

            for(int j=0;j<6;j++){

                // Only real buildings start at level 1; vacant and unusable slots have level 0, so
                // they do not count in GetMaxLevel.
                if(Builds[i][j]>0){
                    BuildLevs[i][j]=1;
                }else{
                    BuildLevs[i][j]=0;
                }


                if(Builds[i][j]>-1) {

                    // Vacant land gets BuildingTypeMillis[0] = 600 ms.
                    TimeLeft[i][j] = BuildingTypeMillis[Builds[i][j]];
                    BuildingInput0No[i][j] = 0;
                    BuildingInput1No[i][j] = 0;


                }else{

                    // Unusable slots never run a timer; the value only keeps TimeLeft positive.
                    TimeLeft[i][j] = 1;

                    BuildingInput0No[i][j] = 0;
                    BuildingInput1No[i][j] = 0;
                }


            }
            // Support buildings start active; NewTimer turns them off if their inputs run short.
            CustomsActive[i] = true;
            InnActive[i] = true;
            ChurchActive[i] = true;
            UniversityActive[i] = true;
            MarketActive[i] = true;

            if(i!=ownedport) {
                Owned[i] = false;
            }else{
                Owned[i] = true;
            }

            Bankrupt[i] = false;

        }

        Selected=ownedport;

        // Fills the cached support-building levels from the opening layout.
        for(int i=0;i<NoPorts;i++){
            for(int j=14;j<=18;j++){
                CheckBuildingLevel(i,j);
            }
        }

        for(int i = 0;i<NoReses;i++){
            GetResOwned(i);
        }

        // Clears the end-of-game state from any earlier game.
        GameResult = 0;


    }

    /**
     * Sets the cached level of support type bld at a port to the level of a slot holding it. With
     * no such slot the level stays 0, and if several slots hold it the last one wins. Other types
     * leave all caches unchanged.
     */
    static void CheckBuildingLevel(int port, int bld){

        switch (bld){
            case 14: CustomsLevel[port] = 0; break;
            case 15: InnLevel[port] = 0; break;
            case 16: ChurchLevel[port] = 0; break;
            case 17: UniversityLevel[port] = 0; break;
            case 18: MarketLevel[port] = 0; break;
        }

        for(int j = 0;j<6;j++){
            if(Builds[port][j]==bld) {

                switch (bld){
                    case 14: CustomsLevel[port] = BuildLevs[port][j]; break;
                    case 15: InnLevel[port] = BuildLevs[port][j]; break;
                    case 16: ChurchLevel[port] = BuildLevs[port][j]; break;
                    case 17: UniversityLevel[port] = BuildLevs[port][j]; break;
                    case 18: MarketLevel[port] = BuildLevs[port][j]; break;
                }

            }
        }
    }

    /**
     * Sums resource res over ports the player owns that are not bankrupt, stores it in ResOwned
     * and returns it, using long to avoid int overflow on large totals.
     */
    static long GetResOwned(int res){
        ResOwned[res] = 0;
        for(int i = 0;i<NoPorts;i++){
            if(Owned[i]&&!Bankrupt[i]){
                ResOwned[res] += Res[res][i];
            }
        }


        return ResOwned[res];
    }

    /**
     * Values a port as cash at face value plus every other stock × 4, plus building and ship
     * costs.
     */
    static long GetPortPrice(int portno){
        long portprice = 0;

        int resmulti = 4;

        portprice += Res[0][portno];
        for(int i = 1;i<NoReses;i++){
            portprice+= Res[i][portno]*resmulti;
        }

        int newcost;
        for(int i = 0;i<6;i++) {
            int temptype = Builds[portno][i];
            int templevel = BuildLevs[portno][i];
            // A building adds each upgrade part as (amount × level + 4), times 4 unless the part
            // is cash. A level 2 Gold Mine adds 3 × 804 × 4 = 9648 plus 10004 cash, 19652 in all.
            if(temptype > 0&&templevel>0){
                newcost = 0;
                if(UpgradeType0Res[temptype] > 0){
                    newcost += (UpgradeType0No[temptype]*templevel+4)*resmulti;
                }else{
                    newcost += UpgradeType0No[temptype]*templevel+4;
                }
                if(UpgradeType1Res[temptype] > 0){
                    newcost += (UpgradeType1No[temptype]*templevel+4)*resmulti;
                }else{
                    newcost += UpgradeType1No[temptype]*templevel+4;
                }
                if(UpgradeType2Res[temptype] > 0){
                    newcost += (UpgradeType2No[temptype]*templevel+4)*resmulti;
                }else{
                    newcost += UpgradeType2No[temptype]*templevel+4;
                }
                if(UpgradeType3Res[temptype] > 0){
                    newcost += (UpgradeType3No[temptype]*templevel+4)*resmulti;
                }else{
                    newcost += UpgradeType3No[temptype]*templevel+4;
                }

                portprice += newcost;

            }
        }

        // Each ship with level above 0 adds (NewShipMultiplier + level - 1) × ((Upgrade0No +
        // Upgrade1No) × 4 + Upgrade2No), using ShipDataHolder's values.
        for(int i = 0;i<ShipDataHolder.MaxNoShips;i++){
            int shiplevel = ShipDataHolder.ShipLevel[portno][i];

            int shipcost;
            if(shiplevel>0){
                shipcost = ShipDataHolder.NewShipMultiplier + shiplevel-1;
                shipcost *= (ShipDataHolder.Upgrade0No+ShipDataHolder.Upgrade1No)*resmulti+
                        ShipDataHolder.Upgrade2No;
            }else{
                shipcost = 0;
            }

            portprice +=shipcost;
        }


        return portprice;
    }

    /**
     * Keeps a port's cash from going negative by selling stock at fire-sale prices, and marks the
     * port bankrupt when nothing is left to sell. For AI ports it also tops cash up to the
     * AICashMin floor and sells off stock above AIResSellPoint.
     */
    static void Checkforfiresale(int portno){

        if(Res[0][portno]<0){ // resource 0 is cash
            // Each pass sells from one resource and lowers its stock, so the loop either restores
            // cash or runs out of goods and returns through the bankrupt path.
            while (Res[0][portno]<0) {
                int moneyneeded;
                int noavailable;
                int notosell;
                // Prefers the largest stock that is open for outside trade.
                int restotrade = FindHighestRes(false, portno);

                noavailable = restotrade<NoReses ? Res[restotrade][portno] : 0; // NoReses: none open for sale

                if(noavailable<=0){
                    // If no open resource has stock, falls back to the largest stock regardless of
                    // trade flags before declaring bankruptcy.
                    restotrade = FindHighestRes(true, portno);
                    noavailable = Res[restotrade][portno];
                    if(noavailable<=0){ // nothing left to sell
                        // A bankrupt port is skipped by NewTimer, GetResOwned and the totals, and
                        // the game may end here through Game.Checkifgamewin.
                        Bankrupt[portno]=true;

                        Game.Checkifgamewin();

                        if(Selected==portno) {
                            switch (Game.GAMEMODE) {
                                case 1:
                                    GamePortFrag.CallableInitialising();
                                    break;
                                case 2:
                                    GameShipsFrag.CallableInitialising();
                                    break;
                                case 3:
                                    // On the sale screen a bankrupt AI port cannot stay selected,
                                    // so another port is picked before redrawing.
                                    if(!Owned[Selected]){
                                        GameSaleFrag.PickSuitable(1);
                                    }
                                    GameSaleFrag.CallableInitialising();
                                    break;
                            }
                        }
                        return;
                    }
                }

                if(Owned[portno]) {
                    // The player sells just enough to reach 10 cash: at -250 that is 260. An AI
                    // port aims for its full floor: with a best level of 2 and cash -500, that is
                    // 8000 + 500 = 8500.
                    moneyneeded = -Res[0][portno] + 10;
                }else{
                    moneyneeded = AICashMin*GetMaxLevel(portno)-Res[0][portno];
                }

                notosell = FindNoToSell(portno, restotrade,moneyneeded,noavailable);
                DoFireSale(portno, restotrade,notosell);

            }
        }else if(!Owned[portno]){
            int moneyneeded;
            int noavailable;
            int notosell;
            int restotrade;

            // An AI port at or under AICashMin × max level sells until it is back up, and returns
            // early when it has nothing to sell, which also skips the surplus sale below.
            if(Res[0][portno]<=AICashMin*GetMaxLevel(portno)){
                while (Res[0][portno]<AICashMin*GetMaxLevel(portno)) {

                    restotrade = FindHighestRes(false, portno);

                    noavailable = restotrade<NoReses ? Res[restotrade][portno] : 0;

                    if(noavailable<=0){
                        restotrade = FindHighestRes(true, portno);
                        noavailable = Res[restotrade][portno];
                        if(noavailable<=0){
                            return;
                        }
                    }

                    moneyneeded = AICashMin*GetMaxLevel(portno)-Res[0][portno];

                    notosell = FindNoToSell(portno, restotrade,moneyneeded,noavailable);
                    DoFireSale(portno, restotrade,notosell);
                }

            }

            // Sells each good's stock above AIResSellPoint × max level, ignoring trade flags: with
            // a best level of 2 and 12500 Salt, 2500 Salt is sold.
            for(int i = 1;i<NoReses;i++){
                if(Res[i][portno]>AIResSellPoint*GetMaxLevel(portno)){
                    int spareamount = Res[i][portno]-AIResSellPoint*GetMaxLevel(portno);
                    DoFireSale(portno,i,spareamount);
                }
            }
        }

    }

    /**
     * Works out how many units of res to sell for moneyneeded: twice the money needed divided by
     * PriceCalc at the current stock, rounded up and capped at the units available.
     */
    static int FindNoToSell(int portno, int res,int moneyneeded, int noavailable){

        double noof = (moneyneeded*2)/(ShipDataHolder.PriceCalc(Res[res][portno], 1));

        noof = Math.ceil(noof);

        return  (int) Math.min(noof,noavailable);

    }

    /**
     * Returns the resource (never cash) with the largest stock. With restrictedtradedallowed false
     * only externally traded goods count, and NoReses comes back when none qualifies; callers
     * check for that value.
     */
    static int FindHighestRes(boolean restrictedtradedallowed, int portno){
        int highestres = NoReses;
        int resnoof = -9999;

        for(int i = 1;i<NoReses;i++){
            // Strict greater-than keeps the lowest index on ties.
            if(Res[i][portno]>resnoof&&(TradingExternally[i][portno]||restrictedtradedallowed)){
                highestres = i;
                resnoof = Res[i][portno];
            }
        }

        return  highestres;
    }

    /**
     * A fire sale pays a third of noof × PriceCalc(current stock, 1), rounded.
     */
    static int FireSalePrice(int portno,int res,int noof){
        double price = noof*ShipDataHolder.PriceCalc(Res[res][portno], 1)/3.0;
        return (int) Math.round(price);
    }

    /**
     * Moves noof units of res out of stock and the fire-sale price into cash, then refreshes the
     * selected port's stock display.
     */
    static void DoFireSale(int portno, int res,int noof){
        int price = FireSalePrice(portno,res,noof);
        Res[res][portno] -= noof;
        Res[0][portno] += price;

        if(portno==Selected&&Game.GAMEMODE==1){
            GamePortFrag.InitialiseStockPile();
        }
        if(portno==Selected&&Game.GAMEMODE==2){
            GameShipsFrag.InitialiseStockPile();
        }
    }

    /**
     * Highest building level among the port's six slots, or 0 if none has a level; it scales the
     * AI cash reserve, floor and sell point.
     */
    static int GetMaxLevel(int portno){
        int maxlevel = 0;
        for(int i = 0;i<6;i++){
            if(BuildLevs[portno][i]>maxlevel){
                maxlevel = BuildLevs[portno][i];
            }
        }
        return maxlevel;
    }

    /**
     * Sums resource resno over all non-bankrupt ports, owned or not, in int.
     */
    static int GetTotalRes(int resno){
        int temp = 0;
        for(int i = 0;i<NoPorts;i++){
            if(!Bankrupt[i]) {
                temp += Res[resno][i];
            }
        }

        return temp;

    }

    /**
     * Smallest stock among non-bankrupt ports, starting from ShipDataHolder.HugeNumber; that value
     * comes back when no port is lower.
     */
    static int GetMinRes(int resno){
        int temp = ShipDataHolder.HugeNumber;
        for(int i = 0;i<NoPorts;i++){
            if(!Bankrupt[i]&&Res[resno][i]<temp) {
                temp = Res[resno][i];
            }
        }

        return temp;


    }

    /**
     * Largest stock among resources offered for outside trade at the port, leaving out
     * excludedres; -1 when none qualifies.
     */
    static int GetMaxResatPort(int portno, int excludedres){
        int temp = -1;
        for(int i = 0;i<NoReses;i++){
            if(TradingExternally[i][portno]&&Res[i][portno]>temp&&i!=excludedres) {
                temp = Res[i][portno];
            }
        }

        return temp;


    }

    /**
     * Largest amount in transit for any resource at the port, starting from -1.
     */
    static int MaxEnroute(int portno){
        int temp = -1;
        for(int i = 0;i<NoReses;i++){
            if(Enroute[i][portno]>temp) {
                temp = Enroute[i][portno];
            }
        }

        return temp;


    }



}
