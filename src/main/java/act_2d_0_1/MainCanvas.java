/*
 * Runs a side-scrolling fighting game on a fixed 176x220 full-screen canvas. run() loops until
 * gameState is 0. Each frame it turns raw key bits into per-frame edges, advances the gameState
 * machine in updateState, then paints through paint, which switches on the same gameState.
 * resetStage loads the images for stageIndex and fills the shared static actors pool from the
 * spawn tables. Gameplay frames then apply player input, camera follow, counter checks, enemy AI
 * and Actor.update to that pool. Static tables give sprite-strip frame bounds, draw offsets, level
 * layers and hitboxes, and the static collision helpers work on the same pool.
 */
package act_2d_0_1;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the frame loop in run(); PlayerListener lets the MIDI player restart itself at
 * end of media in playerUpdate.
 */
public class MainCanvas extends Canvas implements Runnable, PlayerListener{

	/**
	 * Single MIDI player built by loadMusic. It stays null if creation fails and becomes null
	 * again after releaseMusic; startMusic answers false in that case.
	 */
	public Player player;  
		
	//音乐开关
	private boolean musicOn = false;  
	
	/**
	 * Shown on the stage-clear screen; nothing in this class changes it.
	 */
	public static int lives = 30;
	
	/**
	 * Label appended to the pause menu's music item. State 3 starts music only while it reads "开",
	 * and the pause toggle writes "开" or "关".
	 */
	private String musicSwitch = "开";

	//各关卡开始游戏出现画面的名称
	String[] splashImageNames = { "first" , "second" , "third" };
	/**
	 * Stage intro picture named by splashImageNames[stageIndex]. It is loaded in states 3 and 15
	 * and on stage clear, and set to null on the first gameplay frame.
	 */
	Image splashImage;

	//角色动作
	public final static int ACT_IDLE = 0;
	/**
	 * Values of Actor.action. Besides these, -1 marks a free slot in the actors pool;
	 * findFreeActorSlot looks for it, and drawing and hit tests skip such slots.
	 */
	public final static int ACT_WALK = 1;
	public final static int ACT_HURT = 2;
	public final static int ACT_DIE = 3;
	public final static int ACT_ATTACK = 4;
	public final static int ACT_ATTACK2 = 5;
	public final static int ACT_JUMP = 6;
	public final static int ACT_FALL = 7;
	public final static int ACT_SKILL = 8;
	public final static int ACT_SKILL2 = 9;
	public final static int ACT_BLOCK = 10;
	public final static int ACT_THROW = 11;
	public final static int ACT_GUARD = 12;
	public final static int ACT_SKILL3 = 13;
	public final static int ACT_STUN = 14;
	public final static int ACT_COUNTER = 15;

	//人物朝向
	public final static int FACING_LEFT = 0;//向左
	/**
	 * Any facing other than these two builds no attack box in checkAttackHit or
	 * checkAttackHitOnce, leaving the box at {0,0,0,0}.
	 */
	public final static int FACING_RIGHT = 1;//向右

	
	/** 手持武器图片偏移  {{x1,x2,x3,....},{y1,y2,y3,...}} */
	public static int[][][] weaponOffsets = {
		{{27,34,24,11,15,-1,-1,-1,-1,-1,3,30,-1,-1,14,58,-1,56,27},
		{26,34,37,41,41,-1,-1,-1,-1,-1,44,37,59,79,39,45,-1,20,20}},
		
		{{22,34,24,11,15,-1,-1,-1,-1,-1,3,30,-1,-1,9,58,-1,56,27},
		{18,34,37,41,41,-1,-1,-1,-1,-1,44,37,59,79,30,45,-1,20,20}},
		
		{{14,34,24,11,15,-1,-1,-1,-1,-1,3,30,-1,-1,9,58,-1,56,27},
		{19,44,47,51,51,-1,-1,-1,-1,-1,44,37,59,79,30,45,-1,20,20}},
	};


	public static byte phase;
	
	/**
	 * World x and screen y where drawBackground draws background image number 16 in stage 0 while
	 * it is on screen.
	 */
	public static int[] bonusPosition = {1770, 5};

	/** 第一关地刺位置  {{x1,x2,x3,....}*/
	public static int[][] spikePositions = {
		{40,160,283,605,801,1305,1406,1508},
	};
	
	/** 前景图片索引	*/
	public static final byte[][] layerImageIds = {
		//第一关背景图片索引
		{1, 2, 3, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6,
		 5, 5, 5, 5, 5, 5, 5, 6, 7, 8, 9, 9, 9, 9,
		 9, 8, 9, 9, 9, 9, 9, 10, 11, 5, 5, 5, 5, 5,
		 5, 6, 2, 12, 3, 13, 12, 3, 13, 12, 3, 13, 5, 5,
		 5, 5, 5, 5, 5, 6, 7, 8, 9, 9, 9, 9, 9, 8, 9},
		 
		//第二关背景图片索引
		{1, 2, 3, 4, 5, 6, 7, 4, 6, 8, 8, 8, 8, 8,
		 2, 3, 4, 6, 8, 8, 2, 7, 6, 3},
		 
		//第三关背景图片索引
		{1, 2, 3, 1, 2, 2, 4, 1, 3, 4, 
		 1, 2, 2, 2},
	};
	
	/** 前景图片位置   */
	public static final int[][] layerPositions = {
		{0, 40, 135, 168, 174, 190, 206, 222, 238, 254, 270, 286, 302, 318, 357,
		 373, 389, 405, 421, 437, 453, 469, 508, 515, 593, 617, 641, 665, 689, 713,
		 784, 808, 832, 856, 880, 904, 911, 950, 966, 982, 998, 1014, 1030, 1046, 1085,
		 1180, 1269, 1302, 1308, 1397, 1430, 1436, 1525, 1558, 1564, 1580, 1596, 1612, 1628, 1644,
		 1660, 1676, 1715, 1722, 1800, 1824, 1848, 1872, 1896, 1920, 1998, 2000},
		 
		{0, 13, 57, 193, 259, 320, 360, 504, 570, 688, 785,
		 877, 964, 1060, 1145, 1189, 1325, 1391, 1458, 1525,
		 1601, 1645, 1789, 1829},
		 
		{0, 153, 307, 460, 613, 767, 921, 1048, 1201, 1354, 1481, 1634, 1788, 1942},
	};	
	
	/** 各图片条的帧分割数据 {{帧高度, 帧0起点x, 帧1起点x, ...},...} */
	public static final int[][] frameData = {
		{77, 0, 43, 80, 107, 139, 168, 228, 292, 335, 407, 458, 503, 574, 648,
		 712, 773, 809, 869, 915, 958, 1027, 1100, 1141, 1197},
		 
		{75, 0, 48, 85, 109, 147, 174, 226, 298, 329, 369, 433, 511},
		
		{76, 0, 46, 85, 116, 167, 230, 305, 363, 417, 487, 571},
	
		{80, 0, 46, 93, 138, 184, 232, 304, 352, 405, 478, 552},

		{80, 0, 46, 92, 139, 185, 255, 309, 372, 445, 524},
		
		{46, 0, 38},			
		
		{36, 0, 47},			

		{20, 0, 14, 38},
		
		{49, 0, 66, 105, 126, 164, 216},
		
		{47, 0, 48, 64, 99, 124},

		{18, 0, 28, 44, 64, 99},
		
		{4, 0, 9},				
	};
	
	/** 各帧绘制时的x偏移，与frameData中的帧对应 */
	public static final int[][] frameOffsets = {
		{0, 0, 0, 0, 0, 0, 0, 0, 15, 17, 
		 0, 30, 30, 14, 0, 0, 0, 5, 2, 5,
		 9, 27, 26,},
		 
		{10, 0, 0, 0, 0, 21, 21, 0, 14, 30, 40,},
		
		{0, 0, 0, 5, 0, 0, 0, 8, 30, 30,},		
	
		{1, 2, 2, 2, 0, 0, 6, 9, 30, 30,},
	
		{1, 3, 5, 2, 0, 10, 30, 30, 40,},
		
		{0,},	

		{0,},		
		
		{0, 0,},

		{0, 39, 0, 0, 0,},	
		
		{0, 0, 0, 23,},

		{0, 0, 8, 0,},		

		{0,},			
	};
	
	/** 技能背景图裁剪数组 {高度, 帧0起点x, 帧1起点x, ...} */
	public static final int[] skillRects = {
		97, 0, 52, 115, 185, 280, 384, 485
	};
	/**
	 * Selects a frame of skill_back: frame k spans skillRects[k+1] to skillRects[k+2], so valid
	 * values are -1 (none) to 5. For example, 1 gives x 52 to 115, width 63, height 97. resetStage
	 * sets it to -1.
	 */
	public static byte skillIndex = -1;
	
	//flag：世界是否凝固
	public static boolean freezeWorld = false;
	
	/** 各动作帧对应的手持武器图片帧索引，-1表示不画武器	*/
	public static final int[][] attackFrames = {
		{0, 1, 2, 3, 4, 5, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,},
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,},		
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,},			
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,},			    
		{0, 1, 2, 3, 4, 5, 6, 7, 8, 9,},		
		{0,},				
		{0,},				
		{0, 1,},
		{1, 2, 3, 3, 3, -1, -1, -1, -1, -1, 1, 3, 4, 0, 1, 3, -1, -1, -1, -1, -1, -1, -1,},
		{3, 1, 1, 2, 2, -1, -1, -1, -1, -1, 3, 3, 0, 0, 3, 2, -1, -1, -1, -1, -1, -1, -1,},
		{1, 2, 2, 2, 2, -1, -1, -1, -1, -1, 2, 2, 0, 0, -1, -1, -1, 3, 1, -1, -1, -1, -1,},
		{0,},						
	};
	
	public static final int[][][] animationSequences = {
		{{1, 2, 3, 4}, {5, 0}, {6, 0}, {7, 8, 9}, {10},
					{11, 12, 12, 13}, {16}, {17}, {14, 15}, {18, 19, 20, 21}, {14, 7, 22, 23},},
		{{1, 2, 3, 4}, {5, 6}, {7, 8, 9, 10}, {8, 9, 10},},
		{{1, 2}, {3, 4, 5}, {6, 7, 8, 9}, {7, 8, 9},},
		{{1, 2, 3}, {4, 5}, {6, 7, 8, 9}, {7, 8, 9},},
		{{1, 2}, {3, 4}, {5, 6, 7, 8}, {5, 7, 8},},
	};
	
	/** 敌人出现数据，首列为关卡索引 */
	public static final int[][] enemySpawnTable = {
			
		{0,10,30,180,60, 0,1,150,2},
		{0,10,30,300,70, 0,1,150,-2},
		{0,10,30,320,55, 0,1,150,-2},
		{0,10,30,380,72, 0,1,150,3},
		{0,10,30,490,83, 0,1,150,-2},
		{0,10,30,550,83, 0,1,150,-2},
		{0,10,30,580,83, 0,1,150,4},
		{0,10,30,650,83, 0,1,150,-2},
		{0,10,30,670,78, 0,1,150,2},
		{0,10,30,720,78, 0,1,150,-2},
		{0,10,30,830,70, 0,1,150,-2},
		{0,10,30,920,83, 0,1,150,-2},
		{0,10,30,930,83, 0,1,150,-2},
		{0,10,30,1100,83,0,1,150,3},
		{0,10,30,1180,83,0,1,150,-2},
		{0,10,30,1300,83,0,1,150,4},
		{0,10,30,1430,83,0,1,150,-2},
		{0,10,30,1500,83,0,1,150,-2},
		{0,10,30,1800,83,0,102,500,-2},
		
		{1,10,30,180,70, 0,2,150,2},
		{1,10,30,300,70, 0,2,150,-2},
		{1,10,30,320,65, 0,2,150,-2},
		{1,10,30,380,72, 0,2,150,3},
		{1,10,30,490,83, 0,2,200,-2},
		{1,10,30,550,60, 0,2,200,-2},
		{1,10,30,580,55, 0,2,150,4},
		{1,10,30,650,72, 0,2,200,-2},
		{1,10,30,670,93, 0,2,200,2},
		{1,10,30,920,72, 0,2,200,-2},
		{1,10,30,930,83, 0,2,200,-2},
		{1,10,30,1100,62, 0,2,150,3},
		{1,10,30,1180,83, 0,2,200,-2},
		{1,10,30,1300,93, 0,2,200,-2},
		{1,10,30,1430,55, 0,2,150,4},
		{1,10,30,1500,80, 0,2,200,-2},
		{1,50,50,1800,80, 0,103,700,-2},
	

		{2,10,30,180,70, 0,3,200,2},
		{2,10,30,300,80, 0,3,250,-2},
		{2,10,30,320,65, 0,2,200,-2},
		{2,10,30,350,55, 0,3,200,3},
		{2,10,30,380,72, 0,2,200,-2},
		{2,10,30,490,83, 0,2,150,-2},
		{2,10,30,550,60, 0,2,250,4},
		{2,10,30,560,70, 0,3,200,-2},
		{2,10,30,580,55, 0,3,200,2},
		{2,10,30,650,72, 0,3,200,-2},
		{2,10,30,670,90, 0,2,150,-2},
		{2,10,30,920,72, 0,3,150,3},
		{2,10,30,850,70, 0,3,200,-2},
		{2,10,30,930,83, 0,2,200,-2},
		{2,10,30,1100,62, 0,3,210,4},
		{2,10,30,1200,70, 0,3,200,-2},
		{2,10,30,1180,83, 0,2,200,-2},
		{2,10,30,1300,90, 0,3,250,2},
		{2,10,30,1430,70, 0,3,200,-2},
		{2,10,30,1500,80, 0,3,150,3},
		{2,10,30,1850,80, 0,3,200,-2},
		{2,10,40,1800,80, 0,104,850,-2},
	};
	
	/**
	 * Rows {stage, x, y, last initState argument}. resetStage creates one actor for each row whose
	 * first column equals stageIndex, passing -6 as the eighth initState argument.
	 */
	public static final int[][] itemSpawnTable = {
		{0,800,80,0},
		{1,740,60,0},
		{2,740,80,0},
	};
	
	/**
	 * Same layout as itemSpawnTable, but resetStage passes -5 as the eighth initState argument.
	 */
	public static final int[][] bossSpawnTable = {
		{0,1650,60,1},
		{1,1650,70,1},
		{2,1650,65,1},
	};
	
	/**
	 * resetStage adds one hidden actor per row in every stage, whatever the first column holds; it
	 * reads only column 1, which goes into Actor.offset.
	 */
	public static final int[][] bulletSpawnTable = {
			{-11,0,0,30},
			{-11,10,0,30},
			{-11,20,0,30},
	};
	
	public static final int[][] dropTable = {
		{-7,1,40},
		{-7,0,100},
		{-8,13,0},
		{-9,13,0},
		{-10,13,0},
	};

	/** 攻击矩形范围数据   {{x, y, w, h, damage},...}*/
	public static final int[][][] hitboxData = {
		{{30,10,30,30,10},{30,10,30,30,15},{30,10,30,30,20},{0,10,70,30,50},{0,10,70,30,50},{9,4,10,10,35},},
		{{10,10,50,20,15},},
		{{10,10,50,20,15},},
		{{10,10,50,20,40},},
		{{10,10,50,30,10},{10,10,50,30,25},{10,10,50,30,25},{0,10,80,30,25},{20,10,15,20,35},},
	};
	
	
	/**
	 * drawTimeLeft concatenates the tens and units entries, so 7 shows as "07".
	 */
	public static final String[] digitLabels = {"0","1","2","3","4","5","6","7","8","9"};
	/**
	 * Indexed by menuIndex 0..3 in state 6; the same index picks the action when the item is
	 * confirmed.
	 */
	public static final String[] mainMenuItems = {"开始","帮助","关于","退出"};
	/**
	 * Indexed by menuIndex in state 10; entry 2 is drawn with musicSwitch appended.
	 */
	public static final String[] pauseMenuItems = {"继续游戏","返回主菜单","音乐","游戏帮助"};
	public static final String[] stageTitles = {"第一关","第二关","第三关"};
	/**
	 * Assigned only in loadSavedProgress and closed there after the read.
	 */
	private RecordStore saveStore;

	//大号字体
	public static final Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	//小号字体
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * 0 quit (ends run), 1 play, 2 stage clear, 3 stage start, 4 logo, 5 title, 6 main menu, 8
	 * about, 9 help, 10 pause, 11 defeat, 12 victory, 13 in-game help, 14 demo play, 15 demo
	 * setup.
	 */
	static int gameState;
	/**
	 * Range 0..2. It indexes every per-stage table, so larger values throw in resetStage and in
	 * the draw methods. The main menu resets it to 0 and stage clear advances it.
	 */
	static byte stageIndex;         //当前关卡
	
	/**
	 * Bits that went from released to pressed since the previous frame, computed in
	 * updateKeyState.
	 */
	static int newKeys;
	/**
	 * Snapshot of keyMask taken each frame; gameplay uses it as the held-keys argument.
	 */
	static int prevKeys;
	/**
	 * Live key bits written from key events: 0x01 left, 0x02 right, 0x04 up, 0x08 down, 0x10 key
	 * 1, 0x20 fire or 5, 0x40 key 7, 0x80 #, 0x100 key 0, 512 key 3, 1024 *, 0x800 right soft key,
	 * 0x1000 key 9, 0x2000 left soft key.
	 */
	static int keyMask;

	/**
	 * World x shown at the screen's left edge. toScreenX subtracts it, and the tiled layers take
	 * it modulo their image width.
	 */
	static int cameraX;
	static int spareTimer;
	
	
	/**
	 * Set to constants in the constructor rather than read from the canvas, so every layout
	 * position assumes a 176x220 screen.
	 */
	static int screenWidth;
	static int screenHeight;

	/**
	 * World width; with the camera unlocked, cameraMaxX is levelWidth - screenWidth = 1872.
	 */
	static int levelWidth;

	/** 镜头可移动的最小值、最大值 */
	static int cameraMinX;
	/**
	 * cameraMaxX bounds the player's walkable right edge in isBlocked. updateCamera keeps the
	 * camera's left edge at or below cameraMaxX - screenWidth. resetStage sets both bounds to 0,
	 * and updateCamera recomputes them.
	 */
	static int cameraMaxX;
	
	static byte spawnIndex;

	/**
	 * Counter from 99; updateGameplay lowers it once per 120 frames and kills the player when it
	 * reaches 0.
	 */
	static byte timeLeft;
	
	/**
	 * Number of updateEnemyAi calls in the last actor pass. updateGameplay resets it just before
	 * the pass, so the grunt-spawn test earlier in the frame reads the previous frame's count.
	 */
	static byte enemyCount;
	
	/**
	 * Frames since timeLeft last dropped; cleared when it reaches 120.
	 */
	static int frameTimer;
	/**
	 * Index into the result screen's resultFrames table, kept within 0..6 by state 2.
	 */
	static int animFrame;
	/**
	 * Shared counter whose meaning changes with gameState: title blink cycle, menu animation
	 * phase, result-screen clock, stage-title countdown, and the delay before defeat or victory
	 * returns to the menu.
	 */
	static int stateTimer;
	/**
	 * Raised by 10 at three points of resetStage, each followed by a forced repaint.
	 */
	static int loadProgress;
	static int pendingCount;
	/**
	 * Cursor for the main and pause menus, and the page number on the help screens.
	 */
	static int menuIndex;

	/**
	 * Horizontal position used by drawScrollingTitle; it goes negative as the title slides left.
	 */
	static int titleScrollX;
	static byte introDone;
	/**
	 * Millisecond timestamp for the demo's timed phases 1 and 7.
	 */
	static long lastTimeMillis;

	/**
	 * Fixed pool of 50 actors; slot 0 is the player and action -1 marks a free slot. releaseImages
	 * sets every slot to null, so resetStage must rebuild the pool before any update or draw
	 * touches it.
	 */
	static Actor[] actors = new Actor[50];
	
	static Actor[] effectActors = new Actor[3];

	/**
	 * Sprite strips indexed by Math.abs(kind) or by weapon id; entries stay null for strips a
	 * stage does not load.
	 */
	Image[] stageImages; // 精灵图片条数组

	Image skillWaveImage;
	Image skillBackImage;

	/**
	 * Indexed by image number minus 1; resetStage loads file ACT<stage+1>/<n>.png into slot n-1.
	 */
	Image[] backgroundImages;//背景图片条数组

	Image bulletImage = null;

	Image spareImage;

	Image hudImage;

	Image bossHeadImage;

	Image titleImage;

	Image flashImage;

	Image[] weaponIcons = new Image[3];

	/**
	 * Four slots, but resetStage loads two and drawActors picks bloodFrame % 2, so only slots 0
	 * and 1 are read.
	 */
	Image[] bloodImages = new Image[4];

	/**
	 * Shared generator. (nextInt() >>> 1) % n clears the sign bit first, so the result lies in
	 * 0..n-1.
	 */
	static Random random = new Random();

	/**
	 * Supplies drawSkillBack's jitter through nextBits.
	 */
	BoundedRandom boundedRandom;

	static int[] weaponIds = {0, 0, 0};

	/** 当前手上的武器，-1表示没有 */
	public static int selectedWeapon = -1;

	/**
	 * drawHudOverlay draws icons for i from 0 to weaponStock[k], so -1 shows none and 2 shows
	 * three. resetStage sets -1 and the return to the menu sets 0.
	 */
	public static int[] weaponStock = {0, 0, 0};

	/**
	 * Height of the green HUD bar in 2-pixel units; for example, 5 fills y 11 to 21.
	 */
	public static int energyBar;

	/**
	 * Counts up on the stage-clear screen to 99 - timeLeft, the time used.
	 */
	static int elapsedTime;
	/** 两个BOSS在actors中的索引 */
	static byte[] bossActorIndices = {-1, -1};		

	/**
	 * Gates updates and repaints in run(). hideNotify clears it outside play, and showNotify sets
	 * it again.
	 */
	static boolean running;

	static int pauseCounter;

	/**
	 * Current step of the scripted demo in updateStageLogic; 0 restarts the script.
	 */
	static int aiPhase;		//演示AI阶段

	/** 按敌人种类的反击硬直时间 */
	public int[] stunTimes = {45, 45, 40,  41, 40,};

	/** 玩家面向儲存 	*/
	static int savedFacing = 0;	
	/** 反击剩余時間 	*/
	int stunTimer = 0;						

	/**
	 * Index of the enemy whose counter stunned the player; read when stunTimer runs out.
	 */
	int targetActor = -1;

	/**
	 * Flips on every drawHud call; while the skill gauge equals maxHealth, this makes the second
	 * bar alternate between blue and white.
	 */
	boolean blinkToggle = true;

	/** 技能影像x坐标 	*/
	public static int waveOffset = 0;
	/**
	 * 0 draws the skill wave unflipped from the left; any other value draws it mirrored from the
	 * right edge.
	 */
	public static int waveDirection = 0;

	/** 提示文字剩余滚动次数 */
	int introRepeats = 2;

	/** 提示文字滚动距离 */
	int introScrollX = 0;	
					
	//闪光偏移值
	int[] flashOffsets = {-10, 0, 10, 20, 30, 20, 10, 0};

	/**
	 * Its character count sets the scroll distance in drawHudOverlay.
	 */
	public String introText = "#键大招攻击，*键特殊攻击，3键拾武器，5键攻击，方向键控制人物方向";

	/**
	 * Fixes the screen size and level width, starts in the logo state with the logo picture, and
	 * prepares music; updates only begin once run() executes.
	 */
	public MainCanvas() {
		// 设置全屏
		setFullScreenMode(true);
		screenWidth = 176;
		screenHeight = 220;
		levelWidth = 2048;
		// State 4 shows the logo. stateTimer starts at its static 0, and state 4 swaps in the
		// title picture once the timer reaches 50.
		gameState = 4;
		introDone = 0;					
		running = true;
		loadMusic();
		
		titleImage = loadImage("logo");

		pauseCounter = 0;
		boundedRandom = new BoundedRandom(this);

	}
    
	/**
	 * Loads /res/<name>.png. On IOException it logs and returns null, and callers store that null,
	 * so drawing a missing image fails only when it is used.
	 */
	public Image loadImage(String filename) {
		Image img = null;
		try {
			img = Image.createImage("/res/" + filename + ".png");// 读取图片
		} catch (IOException e) {
			System.err.print("ImageErr: " + e + "    " + filename + ".png");
		}
		return img;
	}
    
	// 音乐播放结束后从头循环
	public void playerUpdate(Player p, String event, Object eventData) {
		if(event == PlayerListener.END_OF_MEDIA)
		{
			try {
				// MicroEmulator closes a player at its end: load it again
				if (p.getState() == Player.CLOSED) {
					player = null;
					loadMusic();
					p = player;
				}
				// Rewinding to 0 before start makes the track loop; any failure here is only
				// logged.
				p.setMediaTime(0);
				p.start();
			} catch (Exception e) {
				
				System.out.println("music listioner err is " + e );
			}
		}
		
	}
  
	/**
	 * Opens /res/music.mid and, only when no player exists, builds a MIDI player, registers this
	 * class as its listener, and realizes and prefetches it so startMusic finds it PREFETCHED. The
	 * stream is closed once the player is prefetched. A failed lookup leaves the stream null; the
	 * createPlayer failure that follows is caught and logged, leaving player null.
	 */
	public void loadMusic()
	{
		DataInputStream is=null;
		try {
			is = new DataInputStream("".getClass().getResourceAsStream("/res/"+"music"+".mid"));
		} catch (Exception e1) {
			System.out.println("load musci source err is " + e1);
		}
		if(player==null)
		{
			try {
				player = Manager.createPlayer(is,"audio/midi");
				player.addPlayerListener(this);
				player.realize();
				player.prefetch();
				if(player!=null)
				{
					is.close();
					is = null;
					System.gc();
				}
			} catch (Exception e) {
				System.out.println("set music err is " + e);
			}
		}
		
	}	
    
	//开始播放
	public boolean startMusic()
	{
		try {
			int i=player.getState();
			if(i==Player.PREFETCHED)
			{
				player.start();
			}
			return true;	
		} catch (Exception e) {
			return false;
		}
	}
	//停止播放
	public boolean stopMusic()
	{
		if(player!=null)
		{
			try 
			{			
				 player.stop();						
				return true;
			} catch (Exception e) {
				System.out.println("stop music err is " + e);	
				return false;
			}		
		}
		return false;
	}
	//关闭
	public boolean releaseMusic()
    {
        stopMusic();
       
        if(player!=null)
        {
                player.close();
                player = null;
                System.gc();
        }
        return true;
    }
    

	
	/** 重新开始关卡 */
	public void resetStage() {

		// Rebuilds the stage for stageIndex. It clears counters and input, loads that stage's
		// images, and recreates all 50 actors. It then places the player and the stage's enemies,
		// items, bosses and hidden projectiles from the spawn tables. It runs on the update thread
		// while gameState is still 3 or 15.
		savedFacing = 0;
		stunTimer = 0;
		targetActor = -1;
		
		newKeys = 0;
		prevKeys = 0;
		keyMask = 0;

			
		// The countdown starts at 99, and stateTimer 50 gives about 50 frames of stage title.
		timeLeft = 99;
		elapsedTime = 0;
		enemyCount = 0;
		phase = 0;
		freezeWorld = false;
		skillIndex = -1;

		bossActorIndices[0] = -1;
		bossActorIndices[1] = -1;

		stateTimer = 50;
		frameTimer = 0;
		loadProgress = 0;
        cameraX = 0;
        spareTimer = 0;

		cameraMinX = 0;
		cameraMaxX = 0;
		// weaponStock -1 means drawHudOverlay shows no stock icons.
		for (int i = 0; i < 3; i++) {
			weaponIds[i] = 0;
			weaponStock[i] = -1;
		}
		introRepeats = 2;
		introScrollX = 0;
		selectedWeapon = -1;
		energyBar = 0;
		
		
		// Background image numbers per stage. Each number n becomes file ACT<stage+1>/n.png in
		// slot n-1, which is how the layer tables address them.
		int[][] imageIds = {
				{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18},
				{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11},
				{1, 2, 3, 4, 5},
		};
		backgroundImages = new Image[(imageIds[stageIndex]).length];

		for (int i = 0; i < backgroundImages.length; i++) {
			backgroundImages[i] = loadImage("ACT" + (stageIndex + 1) + "/"
					+ imageIds[stageIndex][i]);
		}

		// 负数表示本关不加载该图片
		int[][] spriteImageIds = {
				{0, 1, 2, -3, -4, 5, 6, 7, 8, 9, 10},
				{0, -1, 2, 3, -4, 5, 6, 7, 8, 9, 10},
				{0, -1, 2, 3, 4, 5, 6, 7, 8, 9, 10},
		};
		stageImages = new Image[spriteImageIds[stageIndex].length];

		for (int i = 0; i < stageImages.length; i++) {
			// A slot loads p<i> only when the table holds its own index. Negative entries, such as
			// -3 in stage 0, leave that strip null.
			if (i == spriteImageIds[stageIndex][i]) {
				stageImages[i] = loadImage("p" + spriteImageIds[stageIndex][i]);
			} else {
				stageImages[i] = null;
			}
		}		
		hudImage = loadImage("state");
		
		bossHeadImage = loadImage("BossHead");

		bulletImage = loadImage("bullet");
		flashImage = loadImage("flash");

		weaponIcons[0] = loadImage("w1");
		weaponIcons[1] = loadImage("w2");
		weaponIcons[2] = loadImage("w3");
		// Only blood1 and blood2 are loaded.
		for (int i = 0; i < 2; i++) {
			bloodImages[i] = loadImage("bloods/blood" + (i + 1));
		}
		skillWaveImage = loadImage("skill_wave");
		skillBackImage = loadImage("skill_back");
		
		// When called from state 3, each forced repaint here runs paint's stage-start branch,
		// which sleeps 3000 ms, so loading keeps the splash on screen for several seconds.
		loadProgress+=10;         //刷新loading... 进度
		repaint();
		serviceRepaints();
		// Creates a new Actor for every slot and marks it free with action -1; this also restores
		// the pool after releaseImages has nulled it.
		for (int i = 0; i < actors.length; i++) {
			actors[i] = new Actor();
			actors[i].action = -1;
		}
		loadProgress+=10;          //刷新loading... 进度
		repaint();
		serviceRepaints();
		
		// Starting player health, by stage.
		int[] healths = {60, 40, 40};
		// actors[0]初始角色
		actors[0].initState( 20,40,15, 0,	 healths[stageIndex], 1, 0, 0,	 300, -2);
		actors[0].setDrawPosition(150, 150);
		actors[0].carrying = false;
		// 300 is the full gauge value that handlePlayerInput accepts for the * skill.
		actors[0].skillGauge = 300;

		
		// Each enemy row whose column 0 equals stageIndex takes the lowest free slot. Columns 1..8
		// go to initState, with 0 inserted as the fourth and seventh arguments; when the pool is
		// full the row is skipped. Stage 0 has 19 rows, so the player and enemies fill slots
		// 0..19.
		int i = -1;
		// 載入敵人
		for (int eStageI = 0; eStageI < enemySpawnTable.length; eStageI++) {
			if (stageIndex == enemySpawnTable[eStageI][0]) {
				i = findFreeActorSlot();
				if (i != -1) {
					actors[i].initState(enemySpawnTable[eStageI][1], enemySpawnTable[eStageI][2], 
							enemySpawnTable[eStageI][3], 0, enemySpawnTable[eStageI][4], 
									enemySpawnTable[eStageI][5],0, enemySpawnTable[eStageI][6], 
											enemySpawnTable[eStageI][7], enemySpawnTable[eStageI][8]);
				}
			}
		}

		// Item rows take the next free slot; in stage 0 that is slot 20.
		i = -1;
		for (int iStageI = 0; iStageI < itemSpawnTable.length; iStageI++) {
			if (stageIndex == itemSpawnTable[iStageI][0]) {
				i = findFreeActorSlot();
				if (i != -1) {
					actors[i].initState(30, 20, itemSpawnTable[iStageI][1], 0, itemSpawnTable[iStageI][2], 1,0, -6, 1, itemSpawnTable[iStageI][3]);
				}
			}
		}

		// Boss rows follow; in stage 0 the boss takes slot 21.
		i = -1;
		for (int bStageI = 0; bStageI < bossSpawnTable.length; bStageI++) {
			if (stageIndex == bossSpawnTable[bStageI][0]) {
				i = findFreeActorSlot();
				if (i != -1) {
					actors[i].initState(30, 20, bossSpawnTable[bStageI][1], 0, bossSpawnTable[bStageI][2], 1, 0,-5, 1, bossSpawnTable[bStageI][3]);
				}
			}
		}

		// 每关都加载，初始不可见
		i = -1;
		// The three projectile actors land in slots 22..24 in stage 0.
		for (int startStageI = 0; startStageI < bulletSpawnTable.length; startStageI++) {
			i = findFreeActorSlot();
			if (i != -1) {
				actors[i].initState(5, 0, 0, 0,
						0, 1, 10, -11, 100, 0);				
				actors[i].visible = false;
				actors[i].offset = bulletSpawnTable[startStageI][1];
			}
		}		
		spawnIndex= -1;
		loadProgress+=10;
		repaint();
		serviceRepaints();
	}
	
	/** 释放图片 */
	public void releaseStageImages() {
		// Clears each strip and background entry but keeps the arrays, unlike releaseImages, which
		// drops the arrays and the actors. System.gc runs after each freed image.
		for (int i = 0; i < stageImages.length; i++) {
			if (stageImages[i] != null) {
				stageImages[i] = null;
				 System.gc();
			}
		}
		for (int i = 0; i < backgroundImages.length; i++) {
			if (backgroundImages[i] != null) {
				backgroundImages[i] = null;
				System.gc();
			}
		}

	}

	/**
	 * Returns the lowest index whose action is -1, or -1 when all 50 are busy. Slot 0 qualifies
	 * once the player's action becomes -1, and a null slot (after releaseImages) throws.
	 */
	public int findFreeActorSlot() {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].action == -1) {
				return i;
			}
		}
		return -1;
	}
	
	/** 計算兩個actor是否同一阵营（种类0为玩家）	*/
	public static boolean sameSide(int a1, int a2) {
		// Kind 0 is the player's side and every nonzero kind counts as one other side. So (0, 3)
		// gives false, while (2, -6) and (0, 0) give true.
		if (a1 == 0 || a2 == 0) {
			if (a1 != a2) {
				return false;
			}
		}
		return true;
	}
	
	/** 攻擊與對方的碰撞檢測
	 * @param a 攻撃方
	 * @param hitboxIndex 攻撃矩形索引*/
	public static boolean checkAttackHit(Actor a, int hitboxIndex) {
		// Builds one attack box and damages every overlapping target. The side test uses
		// hitboxKind, so kind ±11 takes hitbox row 0 and counts as the player's side: it can hit
		// enemies but not the player. Facing right shifts the box by its x offset minus 40: row
		// {30,10,30,30,10} at posX 100 gives x 90, width 30. Facing left, the box starts at posX.
		int[] atkArea = new int[4];	//攻击碰撞矩形
		int[] hurtArea = new int[4];	//被攻击碰撞矩形
		boolean hit = false;
		int hitboxKind = Math.abs(a.kind);
		if (hitboxKind == 11)
			hitboxKind = 0;
		try {
		// 计算攻击矩形
			if (a.facing == FACING_LEFT) {
				atkArea[0] = a.posX;
				atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
				atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
				atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
			}  else if (a.facing == FACING_RIGHT) {
				atkArea[0] = a.posX + hitboxData[hitboxKind][hitboxIndex][0] - 40;
				atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
				atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
				atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
			}
		
        // A target must be active, on the ground (posZ 0), not dying, on the other side, and
        // within 10 of the attacker's posY.
        for (int i = 0; i < actors.length; i++) {
			// 计算被攻击方矩形
			if (actors[i].action != -1 && actors[i].posZ == 0
					&& actors[i].action != ACT_DIE
					&& sameSide(actors[i].kind, hitboxKind) == false
					&& Math.abs(a.posY - actors[i].posY) < 10) {
				hurtArea[0] = actors[i].posX;
				hurtArea[1] = actors[i].posY;
				hurtArea[2] = actors[i].hitWidth;
				hurtArea[3] = actors[i].hitHeight;
				
				// 衝撞到, 受傷掉血
				if (rectsOverlap(atkArea, hurtArea, a.kind)) {
					// Non-player targets count hits in mode; maybeStartEnemyAttack then gives that
					// enemy a better chance to answer with an attack.
					if (i != 0) {
						actors[i].mode++;					
					}
					actors[i].action = ACT_HURT;
					// Column 4 is both the damage dealt and the cooldown added.
					actors[i].health -= hitboxData[hitboxKind][hitboxIndex][4];
					actors[i].cooldown += hitboxData[hitboxKind][hitboxIndex][4];
					actors[i].stepTimer = 0; // 硬直重新計算

					// Targets with kind >= 0 turn to face opposite the attacker's facing.
					if (actors[i].kind >= 0) {
						if (a.facing == FACING_LEFT) {
							actors[i].facing = FACING_RIGHT;
						} else {
							actors[i].facing = FACING_LEFT;
						}
					}
					hit = true;
				}
			}
        }
		} catch (Exception e) {
			// An out-of-range hitboxIndex or kind ends the check as a miss, though targets damaged
			// before the failure keep their damage.
			hit = false;
		}
		return hit;

	}
		

	/** 对所有已入场的敌对actor造成固定伤害 */
	public static boolean applyAreaHit(Actor a) {
		// Hits every active, grounded, engaged actor on the other side of a.kind for a flat 100
		// health and 50 cooldown. There is no distance or dying test, and the result is always
		// true.
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].action != -1 && actors[i].posZ == 0
					&& sameSide(actors[i].kind, a.kind) == false && actors[i].engaged) {
				if (i != 0) {
					actors[i].mode++;					
				}
				actors[i].action = ACT_HURT;
				actors[i].health -= 100;
				actors[i].cooldown += 50;
				actors[i].stepTimer = 0; // 硬直重新計算
				// 反向
				if( actors[i].kind >= 0 ) {				
					if (a.facing == FACING_LEFT) {
						actors[i].facing = FACING_RIGHT;
					} else {
						actors[i].facing = FACING_LEFT;
					}
					// bloodFrame 0 starts the blood splash that drawActors shows on targets with
					// kind >= 0.
					actors[i].bloodFrame = 0;
				}
			}
		}

		return true;

	}
	
	/**
	 * 攻击碰撞检测，命中一个目标即返回（投掷物除外）
	 */
	 public static boolean checkAttackHitOnce(Actor a, int hitboxIndex) {
		try {
		 int[] atkArea = new int[4];	//攻击碰撞矩形
		 int[] hurtArea = new int[4];	//被攻击碰撞矩形
			int hitboxKind = Math.abs(a.kind);	
			if (a.facing == FACING_LEFT) {
				atkArea[0] = a.posX + a.hitWidth
						- hitboxData[hitboxKind][hitboxIndex][0]
						- hitboxData[hitboxKind][hitboxIndex][2];
				atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
				atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
				atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
			}  else if (a.facing == FACING_RIGHT) {
				atkArea[0] = a.posX + hitboxData[hitboxKind][hitboxIndex][0];
				atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
				atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
				atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
			}
			
			// 玩家处于技能动作时，按动作进度决定攻击方向
			if (actors[0].action == ACT_SKILL || actors[0].action == ACT_SKILL3) {
				// The player's skill step overrides the box side for whichever actor attacks.
				// Before step 6 the box is on the left, for steps 6..12 it is on the right, and
				// from 13 on the facing box stays.
				if (actors[0].stepTimer < 6) {
					atkArea[0] = a.posX + a.hitWidth- hitboxData[hitboxKind][hitboxIndex][0]- hitboxData[hitboxKind][hitboxIndex][2];
					atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
					atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
					atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
				} else if (actors[0].stepTimer >= 6 && actors[0].stepTimer < 13) {

					atkArea[0] = a.posX + hitboxData[hitboxKind][hitboxIndex][0];

					atkArea[1] = a.posY + hitboxData[hitboxKind][hitboxIndex][1];
					atkArea[2] = hitboxData[hitboxKind][hitboxIndex][2];
					atkArea[3] = hitboxData[hitboxKind][hitboxIndex][3];
				}
			}

			for (int i = 0; i < actors.length; i++) {
				if (actors[i].action != -1 && actors[i].posZ == 0
						&& actors[i].action != ACT_DIE
						&& sameSide(actors[i].kind, a.kind) == false
						&& Math.abs(a.posY - actors[i].posY) < 10) {
					hurtArea[0] = actors[i].posX;
					hurtArea[1] = actors[i].posY;
					hurtArea[2] = actors[i].hitWidth;
					hurtArea[3] = actors[i].hitHeight;
					// 衝撞到,  受傷掉血
					if (rectsOverlap(atkArea, hurtArea, a.kind)) {
						if (i != 0) {
							actors[i].mode++;					
						}
						actors[i].action = ACT_HURT;
						actors[i].health -= hitboxData[hitboxKind][hitboxIndex][4];
						actors[i].cooldown += hitboxData[hitboxKind][hitboxIndex][4];
						actors[i].stepTimer= 0; // 硬直重新計算
						if( actors[i].kind >= 0 ) {				
							if (a.facing == FACING_LEFT ) {
								actors[i].facing = FACING_RIGHT;
							} else {
								actors[i].facing = FACING_LEFT;
							}
							actors[i].bloodFrame = 0;
						}
						// 投掷物可继续命中其他目标

						if( a.action != ACT_THROW ) {
							return true;
						}
					}
				}
			}
			} catch (Exception e) {
				System.out.println("conflictCheckAttack err is "  + e);
				return false;
			}
			
			// Returned when no target was hit, and also when a throw finished the loop, even if
			// that throw hit something.
			return false;
		} 	

		//檢測兩個矩形 {x, y, w, h} 是否重疊
		public static boolean rectsOverlap(int[] a, int[] b, int actorId) {

			// On each axis, the span from the earlier start to the end of the other box is
			// compared with the sum of the sizes; overlap needs span < sum on both axes. For a
			// {0,0,30,30} and b {25,0,10,10}, the x span is 35 < 40 and the y span is 30 < 40, so
			// the result is true. With b at x 30 the x span is 40, so boxes that only touch give
			// false.
			int px1, px2;
			if (a[0] < b[0]) {
				px1 = a[0];
				px2 = b[0] + b[2];
			} else {
				px1 = b[0];
				px2 = a[0] + a[2];
			}

			int py1, py2;
			if (a[1] < b[1]) {
				py1 = a[1];
				py2 = b[1] + b[3];
			} else {
				py1 = b[1];
				py2 = a[1] + a[3];
			}

			// 沒有重疊
			if (px2 - px1 >= a[2] + b[2] || py2 - py1 >= a[3] + b[3]) {
				return false;
			}
			
			return true;
		}

		/** 判断该位置在当前关卡中是否不可行走
		 * return true 不可行走，false 可行走  */
		public static boolean isBlocked(int x, int y, int z, int w, int h) {
			 // A spot is walkable when x and x + w lie within cameraMinX..cameraMaxX and z falls
			 // in a depth band per stage: 56..115 in stage 0, 35..100 in stage 1, 28..78 in stage
			 // 2. Player movement passes posY + speedY as z, so the band limits depth.
			 int x2 = x + w;
			int minX = cameraMinX;
			int gridY = 60;
			int maxX  = cameraMaxX;
			int gridY2 = 56;

			if (stageIndex == 1) {
				gridY2 = 35;
				gridY = 66;
			} else {
				if (stageIndex == 2) {
					gridY2 = 28;
					gridY  = 51;
				}
			}
            
			
			if( x >= minX && z >= gridY2 && x2 <= maxX && z < gridY2 + gridY) {
				return false;
			} 
				return true;
			
		}
		
		/**
		 * Sets one keyMask bit per key. Each negative code shares a bit with its matching number
		 * key, and -5 and 5 both set fire 0x20. Unlisted codes change nothing. updateKeyState
		 * samples the mask once per frame.
		 */
		public void keyPressed(int keyCode) {
			switch (keyCode) {
			case -1:
			case Canvas.KEY_NUM2:
				keyMask |= 0x04;// UP
				break;
			case -2:
			case Canvas.KEY_NUM8:
				keyMask |= 0x08;// DOWN
				break;
			case -3:
			case Canvas.KEY_NUM4:
				keyMask |= 0x01;// LEFT
				break;
			case -4:
			case Canvas.KEY_NUM6:
				keyMask |= 0x02;// RIGHT
				break;
			case -5:
				keyMask |= 0x20;// FIRE
				break;
			case -6:
				keyMask |= 0x2000;// 左软键
				break;
			case -7:
				keyMask |= 0x800;// 右软键
				break;
			case Canvas.KEY_NUM7:
				keyMask |= 0x40;
				break;
			case Canvas.KEY_NUM5:
				keyMask |= 0x20;
				break;
			case Canvas.KEY_NUM3:
				keyMask |= 512;
				break;
			case Canvas.KEY_NUM1:
				keyMask |= 0x10;
				break;
			case Canvas.KEY_NUM9:
				keyMask |= 0x1000;
				break;
			case Canvas.KEY_NUM0:
				keyMask |= 0x100;
				break;
			case Canvas.KEY_STAR:
				keyMask |= 1024;
				break;
			case Canvas.KEY_POUND:
				keyMask |= 0x80;
				break;
			default:
				break;
			}

		}
		
		/**
		 * Clears the same bits. Because paired keys share a bit, releasing one clears the bit even
		 * while its partner is still held.
		 */
		public void keyReleased(int keyCode) {
			switch (keyCode) {
			case -1:
			case Canvas.KEY_NUM2:
				keyMask &= ~0x04;
				break;
			case -2:
			case Canvas.KEY_NUM8:
				keyMask &= ~0x08;
				break;
			case -3:
			case Canvas.KEY_NUM4:
				keyMask &= ~0x01;
				break;
			case -4:
			case Canvas.KEY_NUM6:
				keyMask &= ~0x02;
				break;
			case -5:
				keyMask &= ~0x20;
				break;
			case -6:
				keyMask &= ~0x2000;
				break;
			case -7:
				keyMask &= ~0x800;
				break;
			case Canvas.KEY_NUM7:
				keyMask &= ~0x40;
				break;
			case Canvas.KEY_NUM5:
				keyMask &= ~0x20;
				break;
			case Canvas.KEY_NUM3:
				keyMask &= ~512;
				break;
			case Canvas.KEY_NUM1:
				keyMask &= ~0x10;
				break;
			case Canvas.KEY_NUM9:
				keyMask &= ~0x1000;
				break;
			case Canvas.KEY_NUM0:
				keyMask &= ~0x100;
				break;
			case Canvas.KEY_STAR:
				keyMask &= ~1024;
				break;
			case Canvas.KEY_POUND:
				keyMask &= ~0x80;
				break;
			default:
				break;
			}

		}
		
		/** 距離合適時，敌方对玩家发动反击，玩家进入硬直 	*/
		public void startCounterAttack(int i, int conflictDist, int counterRange, int depthGap, int depthRange) {
			// A counter triggers only when the facing gap lies in (counterRange-4, counterRange),
			// which is 47..49 with counterRange=50, and depthGap is below depthRange.
			if (conflictDist > counterRange - 4 && conflictDist < counterRange && depthGap < depthRange) {
				// On trigger, the enemy enters ACT_COUNTER and the player ACT_STUN, both from step
				// 0, and the player's facing is saved.
				targetActor = i;

				// 記録玩家方向
				savedFacing = actors[0].facing;

				actors[i].action = ACT_COUNTER;
				actors[0].action = ACT_STUN; 
				// 計算歸零
				actors[0].stepTimer = 0;
				actors[i].stepTimer = 0;

				// Player mode -1 keeps the enemy's health bar hidden in drawActors during the
				// counter; pressing fire while stunned sets it back to 0. stunTimer then comes
				// from stunTimes by enemy kind, for example 40 frames for kind 2.
				actors[0].mode = -1;
				actors[i].mode = 0;

				// 硬直時間按敌人种类
				stunTimer = stunTimes[actors[i].kind];					
			}
		}
		
		/** 反撃と硬直の処理 	*/
		public void updateCounterAttack() {
			// Scans from slot 1 and stops at the first enemy that is active, engaged, of kind
			// 1..4, and not hurt or dying. This also requires that no stun is running and that the
			// player is not carrying, hurt or dying. Only that enemy is tested for a counter this
			// frame; the stun countdown below runs every frame.
			int conflictDist = 0;
			int depthGap = 0;

			int counterRange = 50;
			int depthRange = 10; // 距離不能離太遠
			for (int i = 1; i < actors.length; i++) {
				if (actors[i].action != ACT_DIE && actors[i].action != ACT_HURT
						&& actors[i].action != -1 && 
						actors[i].engaged && stunTimer == 0
						&& actors[i].kind > 0
						&& actors[i].kind < 5

						&& actors[0].carrying == false
						&& actors[0].action != ACT_DIE
						&& actors[0].action != ACT_HURT
				) {
					// 雙方面向相對
					if (actors[0].facing == FACING_LEFT	&& actors[i].facing == FACING_RIGHT) {
						// conflictDist is positive when the enemy stands in front of the player;
						// if the two do not face each other it stays 0 and no counter starts.
						conflictDist = actors[0].posX - actors[i].posX;
				
						if (actors[0].posY > actors[i].posY) {
							// With the player lower on screen, the gap compares frame heights.
							// Enemy kind 1 (height 75), player height 77 and a posY difference of
							// 5 give 75 - (77 - 5) = 3, inside the limit of 10. Equal posY leaves
							// the gap at 0.
							depthGap = frameData[actors[i].kind][0] - ( frameData[actors[0].kind][0]- (actors[0].posY - actors[i].posY));
						} else if (actors[0].posY < actors[i].posY) {
							depthGap = actors[i].posY - actors[0].posY;
						}
					} else if (actors[0].facing == FACING_RIGHT && actors[i].facing == FACING_LEFT) {
						conflictDist = actors[i].posX - actors[0].posX;
						
						if (actors[0].posY > actors[i].posY) {
							depthGap = frameData[actors[i].kind][0] - ( frameData[actors[0].kind][0]- (actors[0].posY - actors[i].posY));
						} else if (actors[0].posY < actors[i].posY) {
							depthGap = actors[i].posY - actors[0].posY;
						}
					}
					// 判斷距離, 高低
					startCounterAttack(i, conflictDist, counterRange, depthGap, depthRange);
					break;
				}
			}

			// When the stun timer hits zero, the player (if still stunned) and the countering
			// enemy (if still alive and engaged) return to idle.
			if (stunTimer > 0) {
				stunTimer--;
				if (stunTimer == 0) {
					if (actors[0].action == ACT_STUN) actors[0].action = ACT_IDLE;
					// targetActor still holds the index set when this stun began.
					if( actors[targetActor].action != -1 ) {
						if( actors[targetActor].engaged ) {
							actors[targetActor].action = ACT_IDLE;
							actors[targetActor].stepTimer = 0;

						}
					}
				}
			}
		}
		 
	/**
	 * Runs one enemy's behaviour for a frame: engagement, boss registration, then facing,
	 * attacking or patrolling. Every call adds one to enemyCount, whether the enemy is engaged or
	 * not.
	 */
	public void updateEnemyAi( int actorIndex )
	{
		int distX = 0, distY = 0, distance = 0;
		int attackRange = 40;
		int attackOdds = 0;
		int walkSpeed = 0;
		int restTime = 0;
		enemyCount ++;
		// 入場判斷
		 if( actors[actorIndex].posX +actors[actorIndex].hitWidth < cameraX+screenWidth && actors[actorIndex].engaged == false ) {
				// An enemy engages once its right edge is left of cameraX + screenWidth, and
				// nothing here disengages it; unengaged enemies stand still.
				actors[actorIndex].engaged = true;
			}
		  // 記録Boss
		 if( actors[actorIndex].powered && actors[actorIndex].engaged ) {
				// Powered, engaged actors are written into the first empty boss slot; drawBossBars
				// and the stage-clear checks read these slots.
				for(int i = 0; i < 2; i++ ) {
					if( bossActorIndices[i] == -1 ) {
						bossActorIndices[i] = (byte)actorIndex;
						break;
					}
				}
		 }
		 //  行動AI，沒有engaged，就不動
		 if( actors[actorIndex].engaged ) {
			 if( actors[0].action != ACT_DIE && 
					 (actors[actorIndex].action == ACT_IDLE 
					  || actors[actorIndex].action == ACT_WALK) ) { 
				// Distance is Manhattan, distX + distY, and is used as the divisor in
				// moveEnemyToward.
				distX = Math.abs(actors[0].posX - actors[actorIndex].posX);
				distY = Math.abs(actors[0].posY - actors[actorIndex].posY);
				distance = distX + distY;
				// 不同敵人，使用不同的AI
				switch (actors[actorIndex].kind) {
					// Per kind: walk step, a 1-in-attackOdds attack chance, and rest length. Kinds
					// 2 and 4 roll a new speed of 2..4 and 4..6 on each call.
					case 1: 
						walkSpeed= 2;
						attackOdds = 6;
						restTime= 40;
						break;
					case 2: 
						walkSpeed = (random.nextInt() >>> 1) % 3 + 2;
						attackOdds = 4;
						restTime= 30;
						break;
					case 3: 
						walkSpeed = 2;
						attackOdds = 4;
						restTime = 20;
						break;
					case 4: 
						walkSpeed = (random.nextInt() >>> 1) % 3 + 4;
						attackOdds = 2;
						restTime= 10;
						break;
					default:
						break;
				}
				if( actors[actorIndex].action != ACT_GUARD ) {
					// Attack range is within 40 horizontally and 4 in depth. In the demo (state
					// 14), enemies in range only turn to face the player.
					if( distX <= attackRange &&  distY <= 4) {
						// 方向の変換
						if (actors[0].posX > actors[actorIndex].posX) {
							actors[actorIndex].facing = FACING_RIGHT;
						} else {
							actors[actorIndex].facing = FACING_LEFT;
						}
						if( gameState != 14 ) {
							maybeStartEnemyAttack(actorIndex, attackOdds);
						}
					} else {
						// Patrol timer: at 0 it rolls 1 in 7 for a rest of restTime frames,
						// otherwise it sets 150. Above restTime the enemy walks toward the player;
						// at or below it, the enemy faces the player and idles. So kind 1 walks
						// about 110 frames and waits 40 before rolling again.
						if( actors[actorIndex].pause == 0 ) {
							if( (random.nextInt() >>> 1) % 7 == 0 ) {
								actors[actorIndex].pause = restTime;
								actors[actorIndex].action = ACT_IDLE;
							} else {
								actors[actorIndex].pause = 150;
							}
						} else {
							if( actors[actorIndex].pause > restTime) {
								moveEnemyToward(actorIndex, walkSpeed, distance);
							} else {
								if (actors[0].posX > actors[actorIndex].posX) {
									actors[actorIndex].facing = FACING_RIGHT;
								} else {
									actors[actorIndex].facing = FACING_LEFT;
								}
								actors[actorIndex].action = ACT_IDLE;
							}
						}
						actors[actorIndex].pause--;
					}
				}
			}
		}
	}
	
	/**
	 * Attack odds per in-range frame are 1 in attackOdds while mode is 0; for example, 1 in 6 for
	 * kind 1. Starting an attack resets stepTimer.
	 */
	public void maybeStartEnemyAttack(int i, int attackOdds) {
		if (actors[i].mode == 0 && (random.nextInt() >>> 1) % attackOdds == 0) {
			actors[i].action = ACT_ATTACK;
			actors[i].stepTimer = 0; // 攻撃開始

		} else {
			// After being hit (mode != 0) the attack chance roughly doubles, since the modulus is
			// attackOdds/2. For kind 4, attackOdds is 2, so the modulus is 1 and the attack always
			// fires.
			if ( actors[i].mode != 0 && (random.nextInt() >>> 1) % (attackOdds >> 1) == 0) {
				actors[i].action = ACT_ATTACK;
				actors[i].stepTimer = 0; // 攻撃開始

				actors[i].mode = 0;
			}
		}
	}
	
	public void moveEnemyToward(int i, int walkSpeed,int distance)
	{
		int moveX = 0, moveY = 0;
		 // The step is split along x and y in proportion to the offsets over their Manhattan sum.
		 // Example: walkSpeed=2, dx=30, dy=10, sum 40 gives moveX 1 and moveY 0. distance is never
		 // 0 here because this branch only runs when distX exceeds the attack range.
		 moveX = walkSpeed*( actors[0].posX - actors[i].posX )/distance;
					moveY = walkSpeed*( actors[0].posY - actors[i].posY )/distance;
		// When both axes truncate to 0 the enemy stays put. The move does not consult isBlocked.
		if( moveX != 0 || moveY != 0 ) {
			actors[i].action = ACT_WALK;
			// A step with moveX of 0 and a vertical component faces left.
			if( moveX > 0 ) {
				actors[i].facing = FACING_RIGHT;
			} else {
				actors[i].facing = FACING_LEFT;
			}
	        actors[i].move( moveX, 0, moveY );			
		}
	}
	
	
	
	
	/**
	 * Turns pressed (new edges) and held keys into player actions for one frame. From idle it
	 * picks a basic attack, a throw or a guard depending on what is carried, then the skills,
	 * whose later assignments override the attack. Only idle and walking fall through to movement;
	 * hurt, attack and stun states just record follow-up input and return.
	 */
	public void handlePlayerInput( int pressed, int held ) {

		int speedX = 0, speedY = 0;

		switch (actors[0].action) {
			case ACT_IDLE:
				if( actors[0].carrying == false ) 
				{					
					// Holding fire or 5 restarts the chain at mode 0; while fire stays held,
					// ACT_ATTACK and ACT_ATTACK2 raise mode to 1 and 2.
					if ((held & 0x20) != 0) {
						actors[0].mode = 0;
						actors[0].action = ACT_ATTACK;
					}
				} 
				
				else if (selectedWeapon == 8 || selectedWeapon == 9) {
					// Weapons 8 and 9 are thrown while fire is held; weapon 10 guards on a fresh
					// press.
					if ((held & 0x20) != 0) {
						actors[0].action = ACT_THROW;	
					}
				} 
				
				else if( selectedWeapon == 10 ) {
					if( (pressed & 0x20) != 0 ) {
						actors[0].action = ACT_GUARD;
					}
				}
				
				// Key 3 starts ACT_SKILL2. * starts ACT_SKILL with a full 300 gauge or with 30+
				// health. # starts ACT_SKILL3 for 100 health when health exceeds 100, and freezes
				// the world.
				if ((pressed & 512) != 0) {
					actors[0].action = ACT_SKILL2;
				} else if ((pressed & 1024) != 0 && ( actors[0].skillGauge == 300  ||  actors[0].health >= 30) ) {
					actors[0].action = ACT_SKILL;
				} 
				
				else if((pressed & 128) != 0 && actors[0].health > 100 ) {
					actors[0].action = ACT_SKILL3;
					actors[0].health -= 100;//生命值下降
					freezeWorld = true;
				}

				break;
			case ACT_WALK:
				break;
			case ACT_HURT:
				if ((pressed & 1024) != 0 && ( actors[0].skillGauge == 300  ||  actors[0].health >= 30) ) {
					actors[0].action = ACT_SKILL;
				}
				return;
			case ACT_ATTACK://普通攻击
				if ((held & 0x20) != 0) {
					actors[0].mode = 1;
				}
				return;
			case ACT_ATTACK2:
				if ((held & 0x20) != 0) {
					actors[0].mode = 2;					
				}             
				return;
			case ACT_STUN:
				if ((pressed & 0x20) != 0) {
					actors[0].mode = 0;					
				}
				return; 	
			default:
				return;
		}
		// 方向鍵控制
		if ((held & 0x04) != 0) {
			// One direction applies per frame, in the order up, down, left, right. Depth moves 2
			// and horizontal moves 4, and only horizontal keys change facing.
			speedY -= 2;
		} else if ((held & 0x08) != 0) {
			speedY += 2;
		} else if ((held & 0x01) != 0) {
			actors[0].facing = FACING_LEFT;
			speedX -= 4;
		} else if ((held & 0x02) != 0) {
			actors[0].facing = FACING_RIGHT;
			speedX += 4;
		}
		// 停止移動狀態
		if (speedX == 0 && speedY == 0) {
			if (actors[0].action == ACT_WALK) {
				actors[0].action = ACT_IDLE;
			}
		} else {
			if (actors[0].action == ACT_IDLE) {
				actors[0].action = ACT_WALK;
			}			
			// The whole step is dropped when the destination is blocked; there is no sliding along
			// one axis.
			if( isBlocked( actors[0].posX + speedX, actors[0].posZ, actors[0].posY + speedY, actors[0].hitWidth, actors[0].hitHeight ) == false ) {
				actors[0].move( speedX, 0, speedY );
			}
		}

	}

	public void updateKeyState() {
		// newKeys holds only the bits that turned on since the last frame (edge detect), while
		// prevKeys holds the keys held now. handlePlayerInput therefore gets edges as pressed and
		// held keys as held.
		newKeys = ~prevKeys & keyMask;
		// With prevKeys 0x01 and keyMask 0x21, the line above yields newKeys 0x20. run() calls
		// this once per frame, before updateState.
		prevKeys = keyMask;
	}

	/** 演示关卡：由AI模拟按键 */
	public void updateStageLogic()
	{
		// 任意键跳过演示
		if( newKeys != 0 ) {
			// A key edge ends the demo; state 3 then rebuilds the stage for real play.
			gameState = 3;
			aiPhase = 0;
		}		
		
		
		// Finds the nearest enemy by xDif + yDif. With none present, index stays 0 (the player
		// itself) and minDist stays 2000.
		int xDif = 0, yDif = 0;		
		int minDist = 2000;
		int index = 0;	
		int pressed = 0;
		int held = 0;
		// 找一個離最近的敌人
		for( int i = 0; i <actors.length; i++ ) {
			if( actors[i].action != -1 && actors[i].kind > 0 ) {
				xDif = Math.abs( actors[0].posX - actors[i].posX );
				yDif = Math.abs( actors[0].posY - actors[i].posY );
				if( minDist > (xDif + yDif) ) {
					index = i;
					minDist = xDif + yDif;
				}
			}
		}
		
		// Phase 0 walks in and holds fire until the combo reaches mode 2. Phase 1 waits out a stun
		// and taps fire after 500 ms. Phase 2 closes to 40 and taps * until ACT_SKILL, and phase 3
		// taps key 3. Phase 4 attacks until back to idle, phase 6 starts ACT_SKILL3 directly, and
		// phase 7 hands over to real play 4 s after it.
		switch( aiPhase ) {
			case 0:		// 靠近并普通攻击
				if( minDist > 70 ) {
					if( actors[0].posX > actors[index].posX ) {						
						held = 0x01;
					} else {
						held = 0x02;
					}
				} else {
					held= 0x20;
					if( actors[0].mode == 2 ) {
						aiPhase = 1;
					}
				}
				break;
			case 1:
				if( minDist > 70 ) {
					if( actors[0].posX > actors[index].posX ) {						
						held = 0x01;
					} else {
						held = 0x02;
					}
				} 
				if( actors[0].action == ACT_STUN ) {
					if( lastTimeMillis == 0 ) {
						lastTimeMillis = System.currentTimeMillis();
					}
					if((System.currentTimeMillis() - lastTimeMillis) > 500 ) {
						pressed= 0x20;
						aiPhase = 2;
					}
				}
				break;
			case 2:
				if( minDist > 40 ) {
					if( actors[0].posX > actors[index].posX ) {						
						held = 0x01;
					} else {
						held = 0x02;
					}
				} else {
					pressed = 1024;
					if( actors[0].action == ACT_SKILL ) {
						aiPhase = 3;
					}
				}
				break;
		
			case 3:
				if( (actors[0].action == ACT_IDLE || actors[0].action == ACT_WALK) && (actors[0].carrying == false) ) {
					pressed = 512;
				}
				if( actors[0].carrying ) {
					aiPhase = 4;
				} else {
					aiPhase = 4;
				}
				break;

			case 4:
				if( minDist > 70 ) {
					if( actors[0].posX > actors[index].posX ) {						
						held = 0x01;
					} else {
						held = 0x02;
					}
				} else {
					held= 0x20;
					if( (actors[0].action == ACT_IDLE || actors[0].action == ACT_WALK) && (actors[0].carrying == false) ) {
						aiPhase = 6;
					}
				}
				break;				

			case 6:	// 靠近后放大招
				if( minDist > 40 ) {
					if( actors[0].posX > actors[index].posX ) {						
						held = 0x01;
					} else {
						held = 0x02;
					}
				} else {
					if( actors[0].action == ACT_IDLE || actors[0].action == ACT_WALK ) {
						// Sets the skill directly instead of through input, so the health > 100
						// check in handlePlayerInput does not apply here.
						actors[0].action = ACT_SKILL3;	
						actors[0].health -= 100;
					    freezeWorld = true;
					    aiPhase = 7;
					    lastTimeMillis = System.currentTimeMillis();
					}
				}
				break;
			case 7: // 大招结束4秒后进入正式游戏
				if(( actors[0].action == ACT_IDLE || actors[0].action == ACT_WALK) && (System.currentTimeMillis() - lastTimeMillis) > 4000 ) {
					gameState = 3;
					aiPhase = 0;
				}
				break;
			default:
				break;
		}
		
		// The rest mirrors updateGameplay, without the countdown, win checks or pause key.
		handlePlayerInput( pressed, held );
		if(freezeWorld == false  ) updateCamera( 6 );
		enemyCount = 0;

		updateCounterAttack();
		for (int i = 0; i < actors.length; i++) {
			try {
				// While the world is frozen, only kind-0 actors update, so the player finishes
				// ACT_SKILL3 while everything else stands.
				if (freezeWorld == false) {

					if( actors[i].action != -1  && actors[i].kind > 0 ) {
				        updateEnemyAi( i );
				    }
				    actors[i].update();
                } else if (freezeWorld == true) {
                	if (actors[i].kind == 0) {
                		actors[i].update();
                	}
                }
			} catch (Exception e) {
				System.out.println("actor update err " + e + "  i=" + i);
			}
		}		
	}
	
	/** 游戏进行中的更新 	*/
	public void updateGameplay() {
		// One gameplay frame, in order: timeout death, defeat check, stage clear and spawning,
		// countdown, gauge refill, input, camera, counter check, actor updates, pause key. Any
		// exception ends the frame early and is logged.
		try {
			// 时间用完，玩家死亡
			if (timeLeft == 0 && actors[0].action != ACT_DIE && actors[0].action != -1) {
				actors[0].action = ACT_DIE;
				actors[0].stepTimer = 0;
				actors[0].posZ = 0;
				actors[0].cooldown = 100;
				actors[0].health = 0;
			}
			// 玩家已消失，游戏失败
			if (actors[0].action == -1) {
				// State 11 shows the defeat screen until stateTimer counts down from 50 or a key
				// is pressed.
				gameState = 11;
				stateTimer = 50;
				//关闭音乐
				stopMusic();
				return;
			}
			// After resetStage this counts the stage title's 50 frames down.
			if (stateTimer > 0) {
				stateTimer--;
			}
			// In stages 0 and 1 the level ends when the first boss slot empties. Extra grunts
			// spawn while enemyCount < 3, and it is reset to 0 each frame.
			if (stageIndex < 2) {
				if (bossActorIndices[0] != -1) {
					// Boss被消灭则过关
					if (actors[bossActorIndices[0]].action == -1) {
						// The grunt spawn below still runs this frame.
						gameState = 2;
						//关闭音乐
						stopMusic();
					}
					//生成杂兵
					if (enemyCount < 3) {
						int i = findFreeActorSlot();
						if (i != -1) {
							// Half the grunts spawn 30 px left of the view and half 30 px right,
							// already engaged, with stageIndex + 1 as the eighth initState
							// argument.
							if( (random.nextInt() >>> 1) % 2 == 0 ) {
								actors[i].initState(20, 40,  cameraX - 30, 0,  65,1, 0,stageIndex+1, 100, -2);
								actors[i].engaged = true;
							} else {
								actors[i].initState(20, 40,  cameraX + screenWidth + 30, 0,  65,0, 0,stageIndex+1, 100, -2);
								actors[i].engaged = true;
							}
						}
					}
				}
			} else if (stageIndex == 2) {
				// Actions are -1 or above, so the sum is -2 only when both bosses are at -1.
				if (bossActorIndices[0] != -1
						&& bossActorIndices[1] != -1
						&& actors[bossActorIndices[0]].action
								+ actors[bossActorIndices[1]].action == -2) {
					gameState = 2;
					//关闭音乐
					stopMusic();
				}
			}
			frameTimer++;	
			if( actors[0].drawX < actors[0].drawY) {
				actors[0].drawX++;

			}
			

			
			// 每120帧倒计时减1
			if (frameTimer == 120 && timeLeft > 0) {
				// At 50 ms or more per frame, 120 frames take at least 6 seconds per unit.
				timeLeft--;
				frameTimer = 0;
			}
			// The skill gauge refills by one per frame up to 300, after which refilling clears.
			if (actors[0].refilling) {
				if (actors[0].skillGauge != 300) {
					actors[0].skillGauge++;
				} else {
					actors[0].refilling = false;
				}
			}
			
			// After updateKeyState, prevKeys equals the current keyMask, so it serves as the held
			// set.
			handlePlayerInput( newKeys, prevKeys );

			if (freezeWorld == false) {
				updateCamera( 6 );

			}
			// Reset after the spawn test above, which therefore sees the previous frame's count.
			enemyCount = 0;

			updateCounterAttack();
			//人物及关卡的更新
			for (int i = 0; i < actors.length; i++) {

				try {
					if (freezeWorld == false) {

						if( actors[i].action != -1  && actors[i].kind > 0 ) {
					        updateEnemyAi( i );
					    }
					    actors[i].update();
	                } else if (freezeWorld == true) {
	                	if (actors[i].kind == 0) {
	                		actors[i].update();
	                	}
	                }
				} catch (Exception e) {
					System.out.println("actor update err " + e + "  i=" + i);
				}
			
			}
            // 右软键打开暂停菜单
			if ((newKeys & 0x800) != 0) {
				// The right soft key pauses; paint then draws the scene without updating it.
				gameState = 10;
				menuIndex = 0;
			}

		} catch (Exception e) {
			System.out.println("drawActorUpdate():" + e);		
		}
	}

//状态更新 (0退出 1游戏中 2通关 3开始 4logo 5标题 6主菜单)
public void updateState() {
		// Advances the state machine one step per frame; paint then draws the same gameState.
		switch (gameState) {
		case 1:
			if (splashImage != null) {
				splashImage = null;
			}
			// Calling startMusic each frame resumes the track after it was stopped.
			if (musicOn) {
				startMusic();
			}
			
			updateGameplay();
			break;
		//通关
		case 2:
			// The clear screen runs until stateTimer passes 120. It then loads the next stage's
			// splash and goes to state 3, or after the third stage goes to the victory screen.
			if (stateTimer > 120) {
				if (stageIndex != 2) {
					stageIndex++;
					splashImage = loadImage(splashImageNames[stageIndex]);
					gameState = 3;				
				} else {
					gameState = 12;
					stateTimer = 50;
				}
			} else {
				// elapsedTime climbs one per frame up to the time used, so the shown value counts
				// up.
				if( elapsedTime < 99 - timeLeft ) {
					elapsedTime++;
				}
				// In each 40-frame cycle the first 20 frames show frame 0. At 20, animFrame
				// becomes 1, then advances on every second frame and wraps at 7.
				if( stateTimer % 40 >= 20 ) {
					if( stateTimer % 40 == 20 ) {
						animFrame = 1;						
					} else if( stateTimer % 2 == 0 ) {// 結果帧频
						animFrame++;
						if( animFrame >= 7 ) {
							animFrame = 0;
						}
					}
				} else {
					animFrame = 0;
				}
				stateTimer++;
			}

			break;
		case 3:

			if (splashImage == null) {
				splashImage = loadImage(splashImageNames[stageIndex]);
			}
			// resetStage runs while gameState is still 3, so its forced paints show the splash.
			resetStage();
			// The music starts only if the pause-menu switch reads "开", and the result becomes
			// musicOn.
			if (musicSwitch.equals("开")) {
			  musicOn = startMusic();
			}
			gameState = 1;// 進入游戏

			break;
		case 4: // logo
			// From its initial 0, stateTimer goes to 1, then 2 (marking introDone), then up to 50,
			// where the title replaces the logo: about 50 frames.
			if (stateTimer == 1) {
				stateTimer++;
				introDone = 1;
			} else if (stateTimer == 50) {				
				titleImage = loadImage("title");
				gameState = 5;
				stateTimer = 0;
			} else {
				stateTimer++;
			}

			break;
			
		case 5: {
			// stateTimer cycles 0..15; paint shows the prompt only above 5, so it blinks.
			stateTimer = (stateTimer != 15) ? (stateTimer + 1) : 0;
            // 按任意键进入主菜单
			if (newKeys != 0) {
				stateTimer = 0;
				gameState = 6;
			}

			break;
		}

		case 6:
			stateTimer = (stateTimer != 3) ? (stateTimer + 1) : 0;

			// 處理選單資訊
			if( (newKeys & 0x20 ) != 0 || (newKeys & 0x2000) != 0 ) {
				// Fire, 5 or the left soft key confirms. Start runs the demo (state 15) on stage 0
				// first.
				switch (menuIndex) {
					case 0:
						gameState = 15;		//演示关卡
						stageIndex = 0;
						
						break;
					case 1: // help
						gameState = 9;
						menuIndex = 0;
						break;
					case 2: // about
						gameState = 8;
						menuIndex = 0;
						break;
					case 3: // exit
						gameState = 0;
						//关闭音乐							
						releaseMusic();
						break;
					default:
						break;
				}
			} else if( (newKeys & 0x01) != 0 ) {
				// Left and right step through the four items with wrap-around.
				menuPrev( 0, 3 );
			} else if( (newKeys & 0x02) != 0 ) {
				menuNext( 3, 0 );
			}

			break;

		case 8: {
			stateTimer = (stateTimer != 5) ? (stateTimer + 1) : 0;

			if( (newKeys & 0x800) != 0 ) {
				gameState = 6;
				stateTimer = 0;
				menuIndex = 0;
			}

			break;
		}

		case 9: {
			stateTimer = (stateTimer != 5) ? (stateTimer + 1) : 0;
			// 處理選單資訊
			if( (newKeys & 0x04) != 0 ) {
				menuPrev( 0, 1 );
			} else if( (newKeys & 0x08) != 0 ) {
				menuNext( 1, 0 );
			} else if( (newKeys & 0x800) != 0 ) {
				gameState = 6;
				stateTimer = 0;
				menuIndex = 0;
			}

			break;

		}

		case 10: // 暂停
			if( (newKeys & 0x20) != 0 || (newKeys & 0x2000) != 0 ) {
				// Item 0 resumes play from the frozen scene.
				if( menuIndex == 0 ) {
					gameState = 1;
				} else if( menuIndex == 1 ) {
					// Item 1 returns to the main menu: it clears weapons, stops and rewinds music,
					// and drops images and actors. Play can then restart only through state 15 or
					// 3, both of which call resetStage.
					gameState = 6;
					menuIndex = 0;
					energyBar = 0;
					for (int i = 0; i < 3; i++) {
					weaponIds[i] = 0;
					weaponStock[i] = 0;
					}
					selectedWeapon = -1;
					energyBar = 0;
					actors[0].carrying = false;
					//关闭音乐
					stopMusic();
					try {
						player.setMediaTime(0);
					} catch (Exception e) {
						System.out.println("the err is in the pause() " +e );
					}	
					//释放图片
					 releaseImages();
				} else if( menuIndex == 2 ) {
					//音乐控制
					if(musicOn){
						// musicOn flips, and musicSwitch records the label the pause menu shows.
						stopMusic();
						musicOn = !musicOn;
						musicSwitch = "关";
					}
					else{
						startMusic();
						musicOn = !musicOn;
						musicSwitch = "开";
					}
				}  else {
					// Item 3 opens in-game help, which returns here with menuIndex 3.
					gameState = 13;
					menuIndex = 0;
				}
			}
			
			if( (newKeys & 0x01) != 0 ) {
				menuPrev( 0, 3 );
			}
			if( (newKeys & 0x02) != 0 ){
				menuNext( 3, 0 );
			}
			break;
		case 11: // 失败
		case 12: // 胜利
			// Any key, or the end of the 50-frame countdown, returns to the main menu.
			if( newKeys != 0 ) {
				gameState = 6;
				menuIndex = 0;
				//释放图片
				 releaseStageImages();
				 //关闭音乐
				stopMusic();
				try {
					player.setMediaTime(0);
				} catch (Exception e) {
				}	
			}
			if( stateTimer != 0 ) {
				stateTimer--;
			} else {
				gameState = 6;
				menuIndex = 0;
				stateTimer = 0;
				 //释放图片
				 releaseStageImages();
				 //关闭音乐
				stopMusic();
				try {
					player.setMediaTime(0);
				} catch (Exception e) {
				}	
			}
		
			// 返回主菜单时重置武器并释放图片
			if (gameState == 6) {
				// Runs on the frame the state becomes 6; it touches actors[0] before releaseImages
				// drops the pool.
				energyBar = 0;
				for (int i = 0; i < 3; i++) {
					weaponIds[i] = 0;
					weaponStock[i] = 0;
				}
				selectedWeapon = -1;
				energyBar = 0;
				actors[0].carrying = false;
				releaseImages();
			}
			break;

		case 13: // 操作幫助
			stateTimer = (stateTimer != 5) ? (stateTimer + 1) : 0;
			// 處理選單資訊
			if( (newKeys & 0x04) != 0 ) {
				menuPrev( 0, 1 );
			} else if( (newKeys & 0x08) != 0 ) {
				menuNext( 1, 0 );
			} else if( (newKeys & 0x800) != 0 ) {
				gameState = 10;
				stateTimer = 0;
				menuIndex = 3;
			}

			break;		
			case 14:
				updateStageLogic();
				break;
			case 15:
				if (splashImage == null) {
					splashImage = loadImage(splashImageNames[stageIndex]);
				}
				// resetStage sets stateTimer to 50 and the demo never counts it down, so the skip
				// prompt stays on screen.
				resetStage();
				gameState = 14;
				break;

			default:
				break;
		}
	}
	
	//保存记录
		public boolean saveProgress(int i) {

			// Stores one byte as record 1 of store "act01", creating the store on first use and
			// overwriting the record afterwards. Any failure returns false.
			ByteArrayOutputStream baos = null;
			DataOutputStream daos = null;
			boolean rt = false;
			try {

				baos = new ByteArrayOutputStream();
				daos = new DataOutputStream(baos);

				// Only the low 8 bits of i are written.
				daos.writeByte(i);

				byte[] data = baos.toByteArray();
				baos.close();
				daos.close();

				RecordStore rs = RecordStore.openRecordStore("act01", true);
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}

				rs.closeRecordStore();
				rt = true;
			} catch (Exception e) {
				rt = false;
			}

			return rt;

		}

		// 读取记录
		public byte loadSavedProgress() {

			// Reads the first byte of record 1. A missing store or record makes openRecordStore or
			// getRecord throw, which yields 0, the same value as a stored 0.
			ByteArrayInputStream bais = null;
			DataInputStream dais = null;
			byte ret = 0;

			try {
				saveStore = RecordStore.openRecordStore("act01", false);

				if (saveStore == null) {
					return ret;
				}
				bais = new ByteArrayInputStream(saveStore.getRecord(1));
				dais = new DataInputStream(bais);

				ret = dais.readByte();
              
				bais.close();
				dais.close();
				saveStore.closeRecordStore();
			} catch (Exception e) {
				ret = 0;
			}

			return ret;
		}

	/** 镜头跟随玩家；场上入场敌人较多时锁住镜头右边界 	
	 * @param t 每帧镜头移动的步长 */
	public void updateCamera(int t) {

		// Eases cameraX toward a target beside the player. The window trails the camera by 100 px
		// and locks on the right while three or more engaged actors exist.
		int actorCount = 0;
		int destX = 0;
		for (int i = 1; i < actors.length; i++) {
			if (actors[i].engaged) {
				actorCount++;
			}
		}
		
		// 镜头最多回退100
		if( cameraX - cameraMinX > 100 ) cameraMinX = cameraX - 100;
		// Example: cameraX 500 with cameraMinX 300 raises cameraMinX to 400, so neither the camera
		// nor the player (through isBlocked) can go back past 400.
		if( cameraMinX < 0 ) cameraMinX = 0;
		
		// With three or more engaged, the right edge freezes at the current view, cameraX +
		// screenWidth, and stays there until the count drops below 3.
		if( actorCount < 3 ) {
			cameraMaxX = levelWidth - screenWidth;
		} else {
			if( cameraMaxX == levelWidth - screenWidth ) {
			    cameraMaxX = cameraX + screenWidth;
			}
		}

		// The player sits 50 px from the left when facing right and 100 px when facing left,
		// leaving more room ahead.
		if (actors[0].facing == FACING_RIGHT) {
			destX = actors[0].posX - 50;
		} else {
			destX = actors[0].posX - 100;
		}


		if (destX < cameraMinX) {
			destX = cameraMinX;
		} else if (destX > (cameraMaxX - screenWidth)) {
			destX = cameraMaxX - screenWidth;
		}

		// Moves t px per frame until within 4, then snaps; from 200 toward 230 with t 6 the steps
		// are 206, 212, 218, 224, 230.
		if (Math.abs( cameraX - destX ) > 4) {
			if (cameraX > destX) {
				cameraX -= t;
			} else if (cameraX < destX) {
				cameraX += t;
			}
		} else {
			
			cameraX = destX;
		}

	}

	/**
	 * Draws the HUD frame and two 70 px gauges scaled by maxHealth: health in red at y 8 and the
	 * skill gauge at y 18. For example, health 30 of 60 fills 35 px.
	 */
	public void drawHud(Graphics g) {

		g.drawImage(hudImage, 0, 0, 0x14);

		int barColor1 = 0xFF0000;
		int barColor2 = 0xFFFFFF;
		// When skillGauge equals maxHealth, the second bar blinks blue on alternate frames.
		if (actors[0].skillGauge == actors[0].maxHealth) {
			if (blinkToggle) {
				barColor2 = 0xFF;
			}
			blinkToggle = !blinkToggle;
		} else {
			blinkToggle = !blinkToggle;
		}

		drawGauge(g, 15, 8, 70, 3, barColor1, -1, actors[0].health,	actors[0].maxHealth);

		drawGauge(g, 15, 18, 70, 3, barColor2, -1, actors[0].skillGauge, actors[0].maxHealth);
	}
	
	/**
	 * Draws a bar 10 px above y: black frame, red track, and a yellow fill of thisValue * (width -
	 * 2) / totalValue. For example, 20 of 40 with width 20 fills 9 px.
	 */
	public void drawProgressBar(Graphics g, int x, int y, int width,
			int thisValue, int totalValue) {
		g.setColor(0x0);
		g.fillRect(x, y - 10, width, 4);
		g.setColor(0xF80000);
		g.fillRect(x + 1, y - 9, width - 2, 2);
		g.setColor(0xF7F300);
		g.fillRect(x + 1, y - 9, thisValue * (width - 2) / totalValue, 2);
	}
	
  	/**
  	 * color2 of -1 skips the background. The fill width truncates, so a value below totalValue /
  	 * width draws nothing.
  	 */
  	public void drawGauge(Graphics g, int x, int y, int width, int height,
			int color1, int color2, int thisValue, int totalValue) {

		if (color2 > -1) {
			g.setColor(color2);
			g.fillRect(x, y, width, height);
		}
		g.setColor(color1);
		g.fillRect(x, y, thisValue * width / totalValue, height);

	}

	/** 画技能背景图（随机抖动位置） 	*/
	public void drawSkillBack(Graphics g) {

		// Random jitter of 0..127 px across and 0..31 px down each frame makes the backdrop shake.
		int imageX = boundedRandom.nextBits(7);
		int imageY = boundedRandom.nextBits(5);

		// Draws frame skillIndex, then frame max(skillIndex, 0) 50 px lower; with skillIndex -1
		// only that lower frame 0 appears.
		if (skillIndex != -1) {
			drawClippedImage(g, imageX, imageY, skillRects[skillIndex + 1], 0,
					skillRects[skillIndex + 2] - skillRects[skillIndex + 1],
					skillRects[0], skillBackImage);
		}

		int frameIndex = Math.max(skillIndex, 0);
		drawClippedImage(g, imageX, imageY + 50, skillRects[frameIndex + 1], 0,
				skillRects[frameIndex + 2] - skillRects[frameIndex + 1],
				skillRects[0], skillBackImage);
	}

	/**
	 * While a skill is active, draws five copies of the wave, each 25 px lower and 20 px further
	 * back. The offsets are 8, 28, 48, 68 and 88 from waveOffset, or measured from the right edge
	 * when waveDirection is not 0.
	 */
	public void drawSkillWave(Graphics g) {

		if (skillIndex != -1) {
			int waveWidth = 8;
			int repeats = 5;
			int y = (screenHeight - skillWaveImage.getHeight() - 60);
			int startx = 0;
			for (int i = 0; i < repeats; i++) {

				if (waveDirection == 0) {
					g.drawImage(skillWaveImage, waveOffset + startx - waveWidth,
							y, 0x14);

				} else {
					drawImageFlipped(g, skillWaveImage, screenWidth - waveOffset
							+ waveWidth, y, 0x14);
				}
				waveWidth += 20;
				y += 25;
			}
		}
	}

	public void drawTimeLeft(Graphics g) {

		// The range check keeps both digit lookups inside digitLabels.
		if (timeLeft >= 0 && timeLeft <= 99) {
			g.setColor(0xFFFFFF);
			g.drawString(digitLabels[timeLeft / 10]
					+ digitLabels[timeLeft % 10], 119, 7, Graphics.TOP
					| Graphics.LEFT);
		}
	}


	/**
	 * Draws the weapon stock icons, the scrolling control hint and the energy bar; the icons and
	 * bar are hidden in the demo, the hint is not.
	 */
	public void drawHudOverlay(Graphics g) {

		// 武器儲備
		for (int i = 0; i <= weaponStock[0]; i++) {
			if (gameState != 14) {
			// Icons stack upward 5 px apart from y 25, so a stock of 2 draws at 25, 20 and 15. The
			// three weapons use columns 24, 16 and 8 px from the right edge.
			g.drawImage(weaponIcons[0], screenWidth - 24, (5 - i) * 5,
					Graphics.TOP | Graphics.LEFT);			
			}
		}
		for (int i = 0; i <= weaponStock[1]; i++) {
			if (gameState != 14) {
			g.drawImage(weaponIcons[1], screenWidth - 24 + 8, (5 - i) * 5,
					Graphics.TOP | Graphics.LEFT);				
			}
		}
		for (int i = 0; i <= weaponStock[2]; i++) {
			if (gameState != 14) {
			g.drawImage(weaponIcons[2], screenWidth - 24 + 16, (5 - i) * 5,
					Graphics.TOP | Graphics.LEFT);				
			}
		}

		// 捲動訊息
		if (introRepeats > 0) {
			g.setColor(0xFFFFFF);
			// A line scrolls one pixel per frame across the full text plus screen width, and
			// introRepeats counts the repeats.
			if (introScrollX < bigFont.getHeight() * introText.length() + screenWidth) {
				// The scroll distance estimates text width as bigFont height per character, and
				// the string is drawn in whatever font g currently holds.
				g.drawString(introText, screenWidth - introScrollX, screenHeight
								- bigFont.getHeight() - 5,
						Graphics.TOP | Graphics.LEFT);
				introScrollX++;
			} else {
				introScrollX = 0;
				introRepeats--;
			}
		}	

		g.setColor(0x00A300);

		if (gameState != 14) {
		g.fillRect(96, 21 - 2 * energyBar, 4, 2 * energyBar);
		}	
	}
	
	
	/**
	 * Draws a boss portrait and health bar at (x, y). The portrait is a 25x25 window into BossHead
	 * shifted 25 px per bossIndex. The bar is 98 px scaled by health, so 350 of 700 gives 49 px;
	 * offsetY moves only the bar.
	 */
	public void drawBossBar(Graphics g, int healthIndex, int offsetY, int x, int y, int bossIndex) {

		int[] headOffsets = {0, 25, 50};
		g.setColor(0xFFFFFF);
		g.fillRoundRect(x - 1, y - 1, 27, 27, 2, 2);
		g.setColor(0xFF0000);
		g.fillRoundRect(x, y, 25, 25, 2, 2);
		g.setClip(x, y, 25, 25);
		g.drawImage(bossHeadImage, x - headOffsets[bossIndex], y,
				Graphics.TOP | Graphics.LEFT);
		// Restores the full-screen clip set for the portrait.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xEEEDFD);
		g.fillRect(x + 29, y + 10 + offsetY, 102, 4);
		g.setColor(0xB5AEC6);
		g.fillRect(x + 29, y + 14 + offsetY, 102, 4);
		g.setColor(0x101010);
		g.fillRect(x + 31, y + 12 + offsetY, 98, 4);
		g.setColor(0xF70000);
		g.fillRect(x + 31, y + 12 + offsetY, actors[healthIndex].health * 98
				/ actors[healthIndex].maxHealth, 4);

	}
	
	/** 如果Boss已出現，就畫Boss血條 */
	public void drawBossBars(Graphics g, int x, int y) {

		// Stages 0 and 1 show slot 0 once it is registered. Stage 2 waits for both slots, and its
		// loop draws only slot 0, 5 px higher.
		if (stageIndex < 2) {			
			if (bossActorIndices[0] != -1) {
				drawBossBar(g, bossActorIndices[0], 0, x, y, stageIndex);
			}			
		} else  {
			if( bossActorIndices[0] != -1 && bossActorIndices[1] != -1 ) {
				for(int i = 0; i < 1; i++ ) {
					drawBossBar(g, bossActorIndices[i], i*10, x, y - 5, stageIndex );
				}
			}
		}

	}

	/**
	 * Draws the left- and right-pointing menu arrows in one ARGB colour through DirectGraphics,
	 * filled and then outlined. The left tip is at (x1, y1 + 10), the right tip at (x2 + 5, y2 +
	 * 10).
	 */
	public void drawTriangleMarkers(Graphics g, int x1, int y1, int x2, int y2) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);

		// 左三角形
		dg.fillTriangle(x1, y1 + 10, x1 + 5, y1 + 5, x1 + 5, y1 + 15,
				0x990058F8);
		// 右三角形
		dg.fillTriangle(x2, y2 + 5, x2 + 5, y2 + 10, x2, y2 + 15, 0x990058F8);
		// 左三角形
		dg.drawTriangle(x1, y1 + 10, x1 + 5, y1 + 5, x1 + 5, y1 + 15,
				0x990058F8);
		// 右三角形
		dg.drawTriangle(x2, y2 + 5, x2 + 5, y2 + 10, x2, y2 + 15, 0x990058F8);

	}

	/**
	 * Draws black 20 px bands at the top and bottom.
	 */
	public void drawLetterbox(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 20);
		g.fillRect(0, screenHeight - 20, screenWidth, 20);

	}

	/**
	 * Slides the title 3 px left per call and draws two copies side by side. Once the first copy
	 * is fully off screen it jumps right by one width, so the strip repeats.
	 */
	public void drawScrollingTitle(Graphics g) {

		if (titleScrollX + titleImage.getWidth() < 0) {
			titleScrollX += titleImage.getWidth();
		} else {
			titleScrollX -= 3;
		}
		g.drawImage(titleImage, titleScrollX, 20, 0x14);
		g.drawImage(titleImage, titleScrollX + titleImage.getWidth(), 20, 0x14);

	}

	
	/**
	 * Draws the current gameState; the layered states (1, 10, 14) paint back to front so later
	 * calls cover earlier ones.
	 */
	public void paint(Graphics g) {
		int fontColor;
		switch (gameState) {
		case 1: {
			// Stage 2 has no background row, so its far and tiled backgrounds are skipped.
			if (stageIndex != 2) {
				drawBackground(g);
			}
			drawMidLayer(g);
			drawFrontLayer(g);
			if (freezeWorld) {
				drawSkillBack(g);
			}
			drawActors(g);
			if (freezeWorld) {
				drawSkillWave(g);
			}
			
			if (stageIndex == 0) {
				drawSpikes(g);
			}
			drawHud(g);
			drawTimeLeft(g);
			drawBossBars(g, 15, 180);
			drawHudOverlay(g);
			fontColor = 0x0058F8;
			if (stageIndex == 1) {
				fontColor = 0x00FF00;
			} else if (stageIndex == 2) {
				fontColor = 0xFF0000;
			}
			// The stage title shows while stateTimer counts down from 50.
			if (stateTimer > 0) {
				drawOutlinedText(g, stageTitles[stageIndex], 0xFFFFFF, fontColor, 63, 100,
						0x14, bigFont);
			}
			break;
		}
		case 2: {

			// Maps animFrame 0..6 to player frames through attackFrames[0]. animFrame 4 gives 7,
			// then frame 6: x 228..292 of strip 0, 64 px wide and 77 tall.
			int[] resultFrames = {0, 5, 0, 5, 7, 8, 9};

			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);

			drawOutlinedText(g, "第 ".concat(String.valueOf(stageIndex + 1)).concat(" 关"),
					0xFFFFFF, 0x0058F8, 62, 20, 0x14, bigFont);
			

			int[] clipInfo = {0, 0, 0, 0, 0};

			clipInfo = getFrameInfo(0,
					attackFrames[0][resultFrames[animFrame]]);
			drawClippedImage(g,
					15 - clipInfo[4] + 50, 38, clipInfo[0], 0, clipInfo[2],
					clipInfo[3], stageImages[0]);

			drawOutlinedText(g, "过关时间：" + elapsedTime,
					0xFFFFFF, 0x0058F8, 30,
					50 + stageImages[0].getHeight(), 0x14, bigFont);

			drawOutlinedText(g, "剩余血值：" + actors[0].health,
					0xFFFFFF, 0x0058F8, 30,
					50 + stageImages[0].getHeight() + 20, 0x14, bigFont);
			drawOutlinedText(g, "生      命：" + lives,
					0xFFFFFF, 0x0058F8, 30,
					50 + stageImages[0].getHeight() + 40, 0x14, bigFont);
			break;
		}
		case 3:// 关卡开始画面

			int[] colors = {0xD57575, 0x3981CB, 0x3B7E38};
			g.setColor(colors[stageIndex]);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(splashImage, 0, 0, 0x14);

			// Sleeping inside paint holds the splash for 3000 ms; the update thread waits in
			// serviceRepaints meanwhile.
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
				System.out.println("sleep err is " + e);
			}
			break;
		case 4:// logo

			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, 0x14);

			break;
		case 5:

			String str = "按任意键进入";			
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, 0x14);

			if (stateTimer > 5) {
				drawOutlinedText(g, str, 0xFFFFFF, 0x0058F8,
						(screenWidth >> 1) - 43, screenHeight - 25, 0x14,
						smallFont);
			}
			break;
		case 6: {

			g.drawImage(titleImage, 0, 0, 0x14);
			// stateTimer runs 0..3, so the arrows sit 2 px closer on two of every four frames and
			// appear to pulse.
			if (stateTimer % 3 == 0) {
				drawTriangleMarkers(g, 52, 200, 117, 200);
			} else {
				drawTriangleMarkers(g, 50, 200, 119, 200);
			}

			drawOutlinedText(g, mainMenuItems[menuIndex], 0xFFFFFF, 0x0058F8,
					(screenWidth >> 1) - 18, screenHeight - 28, 0x14,
					smallFont);
			break;
		}
		case 8: // about

			// Fixed text page; each line is drawn chSize px below the previous one.
			int x = 10, y = 25, chSize = 17;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);

			g.setColor(0xFFFFFF);
			g.setFont(smallFont);
			drawOutlinedText(g, "星河：飙风战警", 0xFFFFFF, 0x0058F8, x, y, 0x14,
					smallFont);

			drawOutlinedText(g, "游戏攻略：", 0xFFFFFF, 0x0058F8, x, y += chSize,
					0x14, smallFont);
			drawOutlinedText(g, "访问kjava.xinghe.example", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);

			drawOutlinedText(g, "内容提供：云帆软件", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "xinghe代理发行", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);

			drawOutlinedText(g, "客服联系人：王明", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "电话：4000000000", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);

			drawOutlinedText(g, "email：", 0xFFFFFF, 0x0058F8, x, y += chSize,
					0x14, smallFont);
			drawOutlinedText(g, "sms@xinghe.example", 0xFFFFFF, 0x0058F8, x,
					y += chSize, 0x14, smallFont);


			drawOutlinedText(g, "返回", 0xFFFFFF, 0x0058F8, screenWidth - 35,
					screenHeight - 40, 0x14, smallFont);

			break;
		case 9: // 帮助

			x = 10;
			y = 5;
			chSize = 17;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);

			g.setColor(0xFFFFFF);
			g.setFont(smallFont);

			// Help has two pages chosen by menuIndex; on page 0 the pointer blinks with
			// stateTimer, which cycles 0..5.
			if (menuIndex == 0) {			
			drawOutlinedText(g, "介绍：", 0xFFFFFF, 0x0058F8, x, y, 0x14,
						smallFont);
			drawOutlinedText(g, "卡琳自幼被拾荒者卡尔", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "收养，一直生活在贫民", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "窟。她的养父卡尔曾经", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "是一代空手道冠军，因", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "此卡琳也练就了一手强", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "悍的格斗技能。卡尔在", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "一次外出时偶然撞见正", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "在交易毒品的黑社会并", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "残遭其毒手，悲伤的卡", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
			drawOutlinedText(g, "琳在掩埋养父的遗体后", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
				if( stateTimer == 0 ) {
					drawPointer( g, 115, 195 );
				}
			} else if (menuIndex == 1) {
				drawOutlinedText(g, "孤身踏上了复仇之路。", 0xFFFFFF, 0x0058F8, x, y,
						0x14, smallFont);

				drawOutlinedText(g, "操作方法:", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "游戏过程中，右软键弹", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "出菜单，左软键确定，", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "查看菜单帮助内容时,", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "右软键返回。", 0xFFFFFF, 0x0058F8, x,
						y += chSize, 0x14, smallFont);

				drawOutlinedText(g, "返回", 0xFFFFFF, 0x0058F8, screenWidth - 35,
						screenHeight - 40, 0x14, smallFont);

			}
			break;
		case 10: // 暂停
		{
			//背景画面不动
			if (stageIndex != 2) {
				// Redraws the scene from frozen state; each layer has its own catch so one failure
				// does not blank the rest.
				try {
					drawBackground(g);
				} catch (Exception e) 
				{
					System.out.println("drawBack err is " +e );
				}
			}

			try {
				 drawMidLayer(g);
			} catch (Exception e) 
			{
				System.out.println("drawDround err" + e);
			}

			try {
				drawFrontLayer(g);
			} catch (Exception e) 
			{
				System.out.println("drawForaneLayer err" +e );
			}

			if (freezeWorld) {
				drawSkillBack(g);
			}
			//Actor动作
			drawActors(g);

			if (freezeWorld) {
				drawSkillWave(g);
			}
			
			//地刺
			if( stageIndex == 0 ) { 
				drawSpikes(g);
			}
		
			// 螢幕上方
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 34);

			// 螢幕下方
			g.setColor(0x000000);
			g.fillRect(0, 200, 176, 24);			
			
			g.setColor(0xFFFFFF);
			// Labels are centred assuming 14 px per character, so "继续游戏" lands at (176 - 56) / 2 =
			// 60. The music item is centred on its label without the switch text.
			int fixedX = 24;			
			if( menuIndex == 2 ) {
				fixedX = 19;
			}
			
			drawTriangleMarkers( g, 39, 200, 141, 200 );				
			if( menuIndex != 2 ) {
				drawOutlinedText(g, pauseMenuItems[menuIndex], 0xFFFFFF,
						0x0058F8, (screenWidth - pauseMenuItems[menuIndex]
						.length()*14) / 2,	screenHeight - 29, 0x14, smallFont);
			} else {
				drawOutlinedText(g, pauseMenuItems[menuIndex] + musicSwitch,
						0xFFFFFF, 0x0058F8, (screenWidth - pauseMenuItems[menuIndex]
						.length()*14) / 2,	screenHeight - 29, 0x14, smallFont);
			} 
		}
			break;

		case 11://失败
		{
			int[] clipInfo = { 0, 0, 0, 0, 0 };
			try {
				 // Frame 12 of strip 0 is drawn below on the defeat screen.
				 clipInfo = getFrameInfo(0, 12 );
			} catch (Exception e) {
				System.out.println("aaaa:" + e);
			}
	
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			try {
				drawClippedImage(g, 40, 50, clipInfo[0], 0, clipInfo[2], clipInfo[3], stageImages[0] );
			} catch (Exception e) {
				System.out.println("bbb:" +e );
			}

			g.setColor(0xffffff);

			drawOutlinedText(g, "游戏失败", 0xFFFFFF, 0x0058F8, 55, 60, 0x14, bigFont);
			break;
		}
		case 12://胜利
			{
				int[] clipInfo = getFrameInfo(0, 0);
				
				g.setColor(0x000000);
				g.fillRect(0, 0, screenWidth, screenHeight);
				drawClippedImage(g, 65, 80, clipInfo[0], 0, clipInfo[2], clipInfo[3], stageImages[0] );
			
				
				g.setColor(0xffffff);

				drawOutlinedText(g, "游戏胜利", 0xFFFFFF, 0x0058F8, 55, 60, 0x14, bigFont);			
				break;
			}
		case 13:// 操作幫助

			x = 10;
			y = 5;
			chSize = 17;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xFFFFFF);
			g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);

			g.setColor(0xFFFFFF);
			g.setFont(smallFont);

			if (menuIndex == 0) {			
				drawOutlinedText(g, "介绍：", 0xFFFFFF, 0x0058F8, x, y, 0x14,
							smallFont);
				drawOutlinedText(g, "卡琳自幼被拾荒者卡尔", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "收养，一直生活在贫民", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "窟。她的养父卡尔曾经", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "是一代空手道冠军，因", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "此卡琳也练就了一手强", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "悍的格斗技能。卡尔在", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "一次外出时偶然撞见正", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "在交易毒品的黑社会并", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "残遭其毒手，悲伤的卡", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
				drawOutlinedText(g, "琳在掩埋养父的遗体后", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
					if( stateTimer == 0 ) {
						drawPointer( g, 115, 195 );
					}
				}else if (menuIndex == 1) {
					drawOutlinedText(g, "孤身踏上了复仇之路。", 0xFFFFFF, 0x0058F8, x, y,
							0x14, smallFont);

					drawOutlinedText(g, "操作方法:", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
					drawOutlinedText(g, "游戏过程中，右软键弹", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
					drawOutlinedText(g, "出菜单，左软键确定，", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
					drawOutlinedText(g, "查看菜单帮助内容时,", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);
					drawOutlinedText(g, "右软键返回。", 0xFFFFFF, 0x0058F8, x,
							y += chSize, 0x14, smallFont);

					drawOutlinedText(g, "返回", 0xFFFFFF, 0x0058F8, screenWidth - 35,
							screenHeight - 40, 0x14, smallFont);

				}
				break;
			// The demo draws the scene with the overlay only: no HUD, timer, boss bars or spikes.
			case 14:

				if (stageIndex != 2) {
					drawBackground(g);
				}
				drawMidLayer(g);
				drawFrontLayer(g);
				if (freezeWorld) {
					drawSkillBack(g);
				}
				drawActors(g);
			

				if (freezeWorld) {
					drawSkillWave(g);
				}
				drawHudOverlay(g);
				fontColor = 0x0058F8;
				if (stageIndex == 1) {
					fontColor = 0x00FF00;
				} else if (stageIndex == 2) {
					fontColor = 0xFF0000;
				}
				if (stateTimer > 0) {
					drawOutlinedText(g, "按任意键跳过", 0xFFFFFF, fontColor, 50, 100,
							0x14, smallFont);
				}
				break;
			case 15:
			   	
				// Stage colour comes from the same palette as state 3.
				g.setColor(new int[]{0xD57575, 0x3981CB, 0x3B7E38}[stageIndex]);
				g.fillRect( 0, 0, 176, 220 );
				drawOutlinedText(g, "演示部分", 0xFFFFFF,0xFF0000, 60, 100,
						0x14, smallFont);
				break;
			default:
				break;
		}

	}


	/** 選單回圈向前 */
	public void menuPrev(int limit, int wrapTo) {
		// At limit it jumps to wrapTo, otherwise it steps back; menuPrev(0, 3) turns 0 into 3 and
		// 2 into 1.
		menuIndex = (menuIndex != limit) ? (menuIndex - 1) : wrapTo;
	}

	/** 選單回圈向後 */
	public void menuNext(int limit, int wrapTo) {
		// At limit it jumps to wrapTo, otherwise it steps forward; menuNext(3, 0) turns 3 into 0.
		menuIndex = (menuIndex != limit) ? (menuIndex + 1) : wrapTo;
	}
	
	/** 自製指標（向下的三角） */
	public void drawPointer( Graphics g, int x, int y ) {

		// Rows of 7, 5, 3 and 1 px form a down-pointing triangle.
		g.setColor(0x0058F8);
		g.drawLine(x, y, x + 6, y);
		g.drawLine(x + 1, y + 1, x + 5, y + 1);
		g.drawLine(x + 2, y + 2, x + 4, y + 2);
		g.drawLine(x + 3, y + 3, x + 3, y + 3);
	}


	/**
	 * Scatters one star per 10x10 cell at a random offset inside the cell, so every call draws a
	 * different pattern.
	 */
	public void drawStarfield(Graphics g) {		//随机产生星星

		for (int j = 0; j < screenHeight; j += 10) {
			for (int i = 0; i < screenWidth; i += 10) {
				drawStar(g, i + (random.nextInt() >>> 1) % 10, j + (random.nextInt() >>> 1) % 10);
			}
		}

	}

	//使星星显示不同的形状
	public void drawStar(Graphics g, int x, int y) {

		// Shape odds are 1 in 5 for a 2x2 square and 1 in 5 for a small plus; otherwise a single
		// pixel.
		int n = (random.nextInt() >>> 1) % 5;
		if (n == 0) {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, 2, 2);
		} else if (n == 1) {
			g.setColor(0xFFFFFF);
			g.drawLine(x, y, x, y + 2);
			g.drawLine(x - 1, y + 1, x + 1, y + 1);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, 1, 1);
		}

	}

	
	/** 远景滚动偏移 */
	int layerOffset = 0;

	/** 画远景，游戏中自动向左滚动 */
	public void drawFarLayer(Graphics g) {
		//远景图片编号
		int[] farLayerIds = {18, 10, 1};
		// Far-layer image numbers are 18, 10 and 1 per stage. screenWidth / image width + 2 tiles
		// cover both partial ends; a 64 px image needs 4.
		int tileCount = screenWidth / backgroundImages[farLayerIds[stageIndex] - 1].getWidth() + 2;
		
		// Drifts one pixel per frame only in state 1, independent of the camera, and wraps once
		// the offset equals the image width.
		if (gameState == 1) {
			layerOffset++;
		}

		for (int i = 0; i < tileCount; i++) {
			g.drawImage(backgroundImages[farLayerIds[stageIndex] - 1],
					(i * backgroundImages[farLayerIds[stageIndex] - 1]
							.getWidth())
							- layerOffset, 0, 0x14);
		}

		if (layerOffset == backgroundImages[farLayerIds[stageIndex] - 1]
				.getWidth()) {
			layerOffset = 0;
		}

	}
	
	//画背景，随镜头平铺
	public void drawBackground(Graphics g) {
		//背景图片编号
		int backgroundIds[][] = {{15, 16}, {11}, new int[0],};
		//不同关卡背景的y坐标
		byte[] backgroundOffsets = {56, 68,};
		// Drawn first so the far layer sits behind the tiled background. Stage 2 has an empty row
		// here and only two y values exist, which is why paint does not call this for stage 2.
		drawFarLayer(g);
		//超出循环图片的偏移
		int scrollX = cameraX % backgroundImages[backgroundIds[stageIndex][0] - 1].getWidth();
		int tileCount = screenWidth
				/ backgroundImages[backgroundIds[stageIndex][0] - 1]
						.getWidth() + 2;

		for (int i = 0; i < tileCount; i++) {
			g.drawImage(backgroundImages[backgroundIds[stageIndex][0] - 1],
					(i * backgroundImages[backgroundIds[stageIndex][0] - 1]
							.getWidth())
							- scrollX, backgroundOffsets[stageIndex], 0x14);
		}
		// Stage 0 also draws image 16 at its fixed world spot while on screen.
		if( stageIndex == 0 && isOnScreen(bonusPosition[0] - cameraX, bonusPosition[1], backgroundImages[backgroundIds[stageIndex][1] - 1].getWidth(), backgroundImages[backgroundIds[stageIndex][1] - 1].getHeight())) {
			g.drawImage(backgroundImages[backgroundIds[stageIndex][1] - 1], bonusPosition[0] - cameraX, bonusPosition[1], 0x14);
		}
	}
	
//画中景
	public void drawMidLayer(Graphics g) {

		// Middle layer: image 17, 9 or 5, tiled like the background at a per-stage y.
		int midLayerIds[][] = {{17}, {9}, {5},};
		//中景图片的绘制位置
		int midLayerY[] = {151, 141, 163,};
		int scrollX = cameraX	% backgroundImages[midLayerIds[stageIndex][0] - 1].getWidth();
		int tileCount = screenWidth
				/ backgroundImages[midLayerIds[stageIndex][0] - 1].getWidth()
				+ 2;

		for (int i = 0; i < tileCount; i++) {
			g.drawImage(backgroundImages[midLayerIds[stageIndex][0] - 1],
					(i * backgroundImages[midLayerIds[stageIndex][0] - 1]
							.getWidth())
							- scrollX, midLayerY[stageIndex], 0x14);
		}
		
	}

//画前层
	public void drawFrontLayer(Graphics g) {
		// Places props from two parallel tables. At each index, layerImageIds picks image n (slot
		// n - 1) and layerPositions gives its world x. Each prop is anchored bottom-left at the
		// stage's y; a failing entry is logged and skipped.
		int frontLayerY[] = {151, 142, 164,};
		for (int i = 0; i < layerImageIds[stageIndex].length; i++) {
			try {
				if (isOnScreen( (layerPositions[stageIndex][i] - cameraX), 0,
								 backgroundImages[layerImageIds[stageIndex][i] - 1]
									.getWidth(),
							     backgroundImages[layerImageIds[stageIndex][i] - 1]
									.getHeight())
							     && backgroundImages[layerImageIds[stageIndex][i] - 1] != null) {
					g.drawImage(
					        backgroundImages[layerImageIds[stageIndex][i] - 1],
							(layerPositions[stageIndex][i] - cameraX),
							frontLayerY[stageIndex],
							Graphics.LEFT | Graphics.BOTTOM);
				}
			} catch (Exception e) {
				System.out.println("err2" + e);
			}
		}
	}
	
	public void drawSpikes(Graphics g) {
		// Stage 0 uses image 14 for every spike in spikePositions, bottom-centred at screen y 220.
		// Other stages have no spike image, and paint calls this only for stage 0.
		byte spikeIndices[][] = {{14}, new byte[0], new byte[0],};

		for (int i = 0; i < spikePositions[stageIndex].length; i++) {
			try {
				if (isOnScreen( spikePositions[stageIndex][i] - cameraX, 0, backgroundImages[spikeIndices[stageIndex][0] - 1].getWidth(), backgroundImages[spikeIndices[stageIndex][0] - 1].getHeight()) && 
							backgroundImages[spikeIndices[stageIndex][0] - 1] != null) {
					g.drawImage( backgroundImages[spikeIndices[stageIndex][0] - 1], spikePositions[stageIndex][i] - cameraX,
								220, Graphics.BOTTOM | Graphics.HCENTER);
				}
			} catch (Exception e) {
				System.out.println("err2" + e);
			}			
		}
	}

	/** 水平翻轉繪製影像 */
	public void drawImageFlipped(Graphics g, Image img, int x, int y, int anchor) {
		// 0x2000 is DirectGraphics' horizontal flip.
		DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, 0x2000);

	}

	/** 地圖座標轉換為螢幕座標	*/
	public int toScreenX(int x) {
		// Converts world x to screen x; posX 300 with cameraX 250 gives 50.
		return (x - cameraX);
	}

	/**绘制图片条中的一帧
	 * @param img 图片对象
	 * @param clipX 图片上的裁剪点x
	 * @param clipY 图片上的裁剪点y
	 * @param clipW 裁剪宽度
	 * @param clipH 裁剪高度
	 */
	public void drawClippedImage(Graphics g, int x, int y, int clipX, int clipY,
			int clipW, int clipH, Image img) {

		// Limits drawing to the destination rectangle and offsets the whole strip so the frame at
		// clipX lands on x; a frame at 43 drawn at x 60 places the strip at 17. Off-screen frames
		// are skipped, and the full-screen clip is restored afterwards.
		if (isOnScreen(x, y, clipW, clipH)) {
			g.setClip(x, y, clipW, clipH);				//设置剪切区域
			g.clipRect(x, y, clipW, clipH);
			g.drawImage(img, (x - clipX), (y - clipY),
					Graphics.LEFT | Graphics.TOP);
			g.setClip(0, 0, screenWidth, screenHeight);		//恢复全屏剪切区域
			g.clipRect(0, 0, screenWidth, screenHeight);
			
		}
		
	}

	/** 水平鏡像繪製图片条中的一帧	
	 * @param img 图片对象
	 * @param clipX 图片上的裁剪点x
	 * @param clipY 图片上的裁剪点y
	 * @param clipW 裁剪宽度
	 * @param clipH 裁剪高度
	 */
	public void drawMirroredClip(Graphics g, int x, int y, int clipX, int clipY,
			int clipW, int clipH, Image img) {
		if (isOnScreen(x, y, clipW, clipH)) {

			// Flipping moves source column c to width - c, so the frame's left edge becomes width
			// - clipX - clipW; width 1200, clipX 43 and clipW 37 give 1120.
			int flipX = (img.getWidth() - clipX) - clipW;

			g.setClip(x, y, clipW, clipH);
			g.clipRect(x, y, clipW, clipH);
			DirectUtils.getDirectGraphics(g).drawImage(img, (x - flipX),
					(y - clipY), Graphics.LEFT | Graphics.TOP, 0x2000);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(0, 0, screenWidth, screenHeight);
		}
	}

	/** 按格子索引绘制等大小帧组成的图片 */
	public void drawTiledClip(Graphics g, int x, int y, int clipW, int clipH, int clipIndex, Image img) {
		if (isOnScreen(x, y, clipW, clipH)) {
			// Frames sit in rows of img width / clipW; width 100 and clipW 25 give four per row,
			// so clipIndex 6 is column 2 of row 1.
			int clipCol = img.getWidth() / clipW;
			g.setClip(x, y, clipW, clipH);
			g.clipRect(x, y, clipW, clipH);
			g.drawImage(img, (x - (clipIndex % clipCol) * clipW),
					(y - (clipIndex / clipCol) * clipH), Graphics.LEFT
							| Graphics.TOP);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.clipRect(0, 0, screenWidth, screenHeight);
		}
	}

	/** 判斷範圍是否在畫面區域以內	*/
	public boolean isOnScreen(int x, int y, int w, int h) {
		// Edges are inclusive, so x -30 with w 30 still counts as on screen.
		if ((x + w) >= 0) {
			if (x <= screenWidth) {
				if ((y + h) >= 0) {
					if (y <= screenHeight) {
						return true;
					}
				}
			}
		}
		return false;
	}

	
	
	/**
	 * Draws every visible active actor in depth order. The outer loop walks posY 0..119 and draws
	 * the actors on that row, so lower rows go first and actors outside that range are not drawn.
	 * Screen y is posY - frame height + posZ + groundY, with groundY 100, 106 or 133 by stage.
	 */
	public void drawActors(Graphics g) {
		int groundY = 100;
		int picID = 0;
		int[] clipInfo = {0, 0, 0, 0, 0};
		int[] attackInfo = {0, 0, 0, 0, 0};

		if( stageIndex == 1 ) {
			groundY = 106;
		} else if( stageIndex == 2 ) {
			groundY = 133;
		}

		
		
		// 按y坐标从后往前绘制
		for (int j = 0; j < 120; j++) {
			for (int i = 0; i < actors.length; i++) {
				try {
					if (actors[i].action != -1) {
						if (actors[i].posY == j) {					
							if( actors[i].visible ) {
								// Strip index is Math.abs(kind); kind 11 draws bulletImage instead
								// of a strip frame.
								picID = Math.abs(actors[i].kind);

								try {
									clipInfo = getFrameInfo(picID, actors[i].getSprite());
								} catch (Exception e) {
									System.out.println("1..err is  " + e );
								}
								// bodyInfo keeps the body frame because clipInfo is reused for the
								// weapon frame.
								int[] bodyInfo = clipInfo;
								// 面向右：原圖
								if (actors[i].facing == FACING_RIGHT) {
									if( picID != 11 ) {
										drawClippedImage(g, toScreenX(actors[i].posX) - clipInfo[4],
												actors[i].posY	- clipInfo[3] + actors[i].posZ	+ groundY, clipInfo[0], 0, clipInfo[2],
												clipInfo[3],stageImages[picID]);
										// The flash frame comes from the player's tick; frames in
										// flashImage are 75x24, one every 75 px.
										if( actors[i].tick != -1 ) {
											drawClippedImage(g, toScreenX(actors[i].posX) - clipInfo[4] - 8 + flashOffsets[actors[0].tick],	actors[i].posY + groundY - 20, actors[0].tick*75, 0, 75, 24,flashImage);
										}
									} else {
										// 子彈
										g.drawImage(bulletImage, toScreenX(actors[i].posX)- clipInfo[4], actors[i].posY	- clipInfo[3]	+ actors[i].posZ + groundY, 0x14);
									}
									if( actors[i].bloodFrame != -1 ) {
										// 被打了
										g.drawImage(bloodImages[actors[i].bloodFrame % 2],
													toScreenX(actors[i].posX) - clipInfo[4] + bloodImages[actors[i].bloodFrame % 2].getWidth()/2 - clipInfo[3]/2, actors[i].posY	- clipInfo[3] + actors[i].posZ + groundY, 0x14);
									}
									if( actors[i].carrying ) {
										// 手持武器
										if( selectedWeapon != -1 ) {
											picID = selectedWeapon;
											// attackFrames maps the body sprite to a weapon frame,
											// with -1 meaning none. weaponOffsets[weapon % 8] adds
											// an x and a y per sprite, relative to the body frame.
											if (attackFrames[picID][actors[i].sprite] != -1) {
													try {
														clipInfo = getFrameInfo(picID, attackFrames[picID][actors[i].sprite]);
													} catch (Exception e) {
														System.out.println("err is " + e);
													}

													try {
														drawClippedImage(g, toScreenX(actors[i].posX) - bodyInfo[4]
														     + weaponOffsets[picID % 8][0][(actors[i].sprite)] - clipInfo[4],
																actors[i].posY	- bodyInfo[3]	+ actors[i].posZ	+ groundY
																		+ (weaponOffsets[picID % 8][1][(actors[i].sprite)] - clipInfo[3]),
																		clipInfo[0], 0, clipInfo[2],
																		 clipInfo[3],stageImages[picID]);
													} catch (Exception e) {
														System.out.println("draw weapon err is " + e );
													}												
											}
										}
									}
								} else {
									// 面向左：鏡像
									if( picID != 11 ) {
										// Mirrored bodies are placed at screen x - (frame width -
										// hitWidth) + frame offset + 9.
										drawMirroredClip(g, toScreenX(actors[i].posX)
												- (clipInfo[2] - actors[i].hitWidth)
												+ clipInfo[4] + 9,
												actors[i].posY	- clipInfo[3] + actors[i].posZ + groundY, clipInfo[0], 0, 
												clipInfo[2], clipInfo[3], 																	
												stageImages[picID]);
										if( actors[i].tick != -1 ) {
											drawMirroredClip(g, toScreenX(actors[i].posX)
													- (clipInfo[2] - actors[i].hitWidth)
													+ clipInfo[4] + flashOffsets[actors[0].tick],
													actors[i].posY	+ groundY - 20,actors[0].tick*75, 0, 75, 24, flashImage);
										}
									} else {
										// 子彈
										drawImageFlipped( g, bulletImage, toScreenX(actors[i].posX)
														- (clipInfo[2] - actors[i].hitWidth)
														+ clipInfo[4],
														actors[i].posY	- clipInfo[3] + actors[i].posZ + groundY, 0x14 );
									}
									if( actors[i].bloodFrame != -1 ) {
										// 被打了
										g.drawImage(bloodImages[actors[i].bloodFrame % 2],
														toScreenX(actors[i].posX) - clipInfo[4] + bloodImages[actors[i].bloodFrame % 2].getWidth()/2 - clipInfo[3]/2 - 25, actors[i].posY - clipInfo[3]	+ actors[i].posZ + groundY, 0x14);
									}
									if( actors[i].carrying == true ) {
										// 手持武器
										if( selectedWeapon != -1 ) {
											picID = selectedWeapon;
											if (attackFrames[picID][actors[i].sprite] != -1) {												
												// The negative strip id makes getFrameInfo read its
												// offset from the mirrored weapon offset table.
												clipInfo = getFrameInfo(-picID, attackFrames[picID][actors[i].sprite]);
						                     	drawMirroredClip(g, toScreenX(actors[i].posX)
																- (bodyInfo[2] - actors[i].hitWidth)
																+ bodyInfo[4] + bodyInfo[2]
																- weaponOffsets[picID % 8][0][(actors[i].sprite)]
																					- clipInfo[4],
																actors[i].posY - bodyInfo[3] + actors[i].posZ	+ groundY
																		+ (weaponOffsets[picID % 8][1][(actors[i].sprite)] - clipInfo[3]),
																		clipInfo[0], 0, clipInfo[2],clipInfo[3], stageImages[picID]);
											}
										}
									}		
								}

								// 敌人受伤、死亡或反击时显示血条
								if (actors[i].kind > 0
										&& (actors[i].action == ACT_COUNTER && actors[0].mode != -1
												|| actors[i].action == ACT_HURT
												|| actors[i].action == ACT_DIE)
										&& actors[i].powered == false) {
									// Unpowered enemies show a bar while hurt or dying, or while
									// countering unless the player's mode is -1.
									drawProgressBar(g, toScreenX(actors[i].posX), actors[i].posY
														- bodyInfo[3]
														+ actors[i].posZ
														+ groundY, 20,
													actors[i].health,
													actors[i].maxHealth);
								}
							}												
						}
					}			
				} catch (Exception ex) {
					System.out.println("drawActor err=" + ex + "   j=" + j
								+ "  i=" + i + "    picID=" + picID);
				}

			}
		}
			
	} 	

	/**
	 * Called when the canvas is hidden: play turns into the pause menu, and any other state stops
	 * updates. Key state is cleared so no key stays stuck. Music stops, but musicOn is kept for
	 * showNotify.
	 */
	public void hideNotify() {//暂停
		if (gameState == 1) {
			gameState = 10;

		} else {
			running = false;
		}

		newKeys = 0;
		prevKeys = 0;
		keyMask = 0;

		if (musicOn == true) {

			stopMusic();
		}
	}

	/**
	 * Resumes updates and music; a game paused by hideNotify stays in the pause menu.
	 */
	public void showNotify() {//回复
		if (running == false) {
			running = true;
		}

		if (musicOn == true) {

			startMusic();
		}
	}

	/**  读出帧資料 {裁剪x, 结束x, 宽度, 高度, 绘制偏移}
	 * @param clipType 图片条索引，负数表示镜像武器偏移
	 * @param clipNumber 帧索引 */
	public static int[] getFrameInfo(int clipType, int clipNumber) {
		// Returns {start x, end x, width, height, draw offset} for frame n of strip t. Start and
		// end are frameData[t][n + 1] and [n + 2], and the height is frameData[t][0]; strip 1
		// frame 2 gives {85, 109, 24, 75, 0}. Index errors are logged and leave zeros.
		int[] clipInfo = {0, 0, 0, 0, 0};
		
		// Rows are selected by weapon id % 8, so weapons 8, 9 and 10 use rows 0, 1 and 2.
		int[][] mirroredWeaponOffsets = {{0, -6, 11, 28, 42},
									 {47, 8, 25, 0},
		                             {27, 8, 8, 27},}; 

		try {
			clipInfo[0] = frameData[Math.abs(clipType)][clipNumber + 1];
			clipInfo[1] = frameData[Math.abs(clipType)][clipNumber + 2];
			clipInfo[2] = clipInfo[1] - clipInfo[0];
			clipInfo[3] = frameData[Math.abs(clipType)][0];
		} catch (Exception ex) {
			System.out.println("(1).getClipImageInfo() err is " + ex
					+ "frame=" + clipNumber + "    picid="
					+ Math.abs(clipType));
		}

		try {
			if (clipType >= 0) {
				clipInfo[4] = frameOffsets[clipType][clipNumber];
			} else if (clipType < 0) {
				// A negative clipType reads its draw offset from the local mirroredWeaponOffsets table
				// rather than frameOffsets, while clip coordinates still come from frameData at
				// the absolute index.
				clipInfo[4] = mirroredWeaponOffsets[Math.abs(clipType) % 8][clipNumber];
			}
		} catch (Exception ex) {
			System.out.println("(1).getClipImageInfo() err is " + ex + "  picid=" + clipType + "   frame=" + clipNumber);
		}

		return clipInfo;
	}

	/**畫有外框的文字	
	 * @param color 文字主顏色
	 * @param outline 外框顏色
	 * @param anchor 錨點
	 * @param font 字體 */
	public static void drawOutlinedText(Graphics g, String text, int color,
			int outline, int x, int y, int anchor, Font font) {
		// Draws four copies in the outline colour, one pixel left, right, up and down, then the
		// main colour on top; every copy sits 10 px below y.
		g.setFont(font);
		g.setColor(outline);
		g.drawString(text, x - 1, y + 10, anchor);
		g.drawString(text, x + 1, y + 10, anchor);
		g.drawString(text, x, y + 9, anchor);
		g.drawString(text, x, y + 11, anchor);
		g.setColor(color);
		g.drawString(text, x, y + 10, anchor);
	}

	/** 从资源文件的指定偏移读取一段数据（前4字节为长度） */
	public byte[] readResourceBytes(String fn, int offset) {
		// Skips offset bytes, reads a 4-byte big-endian length, then reads that many bytes in one
		// call; bytes 00 00 01 00 give 256. Errors print a stack trace and return null.
		try {
			InputStream is = getClass().getResourceAsStream("/res/" + fn);
			is.skip(offset);

			// 讀取資料量
			byte[] dataBytes = new byte[((is.read() & 0xff) << 24)
					| ((is.read() & 0xff) << 16) | ((is.read() & 0xff) << 8)
					| (is.read() & 0xff)];
			is.read(dataBytes, 0, dataBytes.length);

			is.close();
			is = null;

			System.gc();

			return dataBytes;
		} catch (Exception ex) {

			ex.printStackTrace();
			System.gc();
			return null;
		}
	}

	/** 从资源文件的指定偏移读取图片数据（前4字节为长度） */
	public Image readResourceImage(String fn, int offset) {
		byte[] dataBytes;
		// Uses the same length-prefixed read as readResourceBytes, but decoding happens after the
		// try, so a bad image throws to the caller instead of returning null.
		try {
			InputStream is = getClass().getResourceAsStream("/res/" + fn);
			is.skip(offset);

			// 讀取圖片資料量
			dataBytes = new byte[((is.read() & 0xff) << 24)
					| ((is.read() & 0xff) << 16) | ((is.read() & 0xff) << 8)
					| (is.read() & 0xff)];
			is.read(dataBytes, 0, dataBytes.length);

			is.close();
			is = null;
			System.gc();
		} catch (Exception ex) {

			ex.printStackTrace();
			System.gc();
			return null;
		}

		// 以記憶體資料產生影像
		return Image.createImage(dataBytes, 0, dataBytes.length);
	}

	/** 釋放圖片資源   */
	public void releaseImages() {
		// Drops the image arrays and nulls every actor slot; until resetStage runs again, anything
		// that indexes actors or stageImages throws.
		backgroundImages = null;
		stageImages = null;
		hudImage = null;
		bossHeadImage = null;
		bulletImage = null;
		flashImage = null;
		weaponIcons[0] = null;
		weaponIcons[1] = null;
		weaponIcons[2] = null;
		for( int i = 0; i < 2; i++ ) {
			bloodImages[i] = null;
		}
		skillWaveImage = null;
		skillBackImage = null;
		for( int i = 0; i < actors.length; i++ ) {
			actors[i] = null;
		}
        System.gc();
    }
	
    
	

	/**
	 * While running, each frame samples key edges, advances the state (errors are logged) and
	 * paints synchronously through serviceRepaints. It then yields and spins until 50 ms after the
	 * frame began, so frames take at least 50 ms. When not running, it only spins. Reaching state
	 * 0 ends the loop and calls Main.instance.destroyApp(true).
	 */
	public void run() {		

        long timestamp;
        while(gameState != 0)
        {
                //記錄幀時間
                timestamp = System.currentTimeMillis() + 50;

                if(running)
                {
	                updateKeyState();     
                
	                try {
	                	updateState();
	                } catch (Exception e) {
						System.out.println("update() err " + e + "   " + gameState);
					} 
	                repaint();             //刷新
					serviceRepaints();
                }            
                
                Thread.yield();

                while(timestamp > System.currentTimeMillis());//每帧至少50毫秒

        }         
         Main.instance.destroyApp(true);
	}
	
/**
 * Random subclass that exposes the protected next(bits), returning 0..2^bits - 1; for example
 * 0..127 for 7 bits.
 */
static class BoundedRandom extends Random {

		private final MainCanvas owner;

		BoundedRandom(MainCanvas owner) {
			this.owner = owner;
		}

		/** 返回指定位数的随机数 */
		public int nextBits(int bits) {
			return super.next(bits);

		}

}
}
