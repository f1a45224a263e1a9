/*
 * Loads, caches and releases the game's images, text tables, map data, music and actor resources,
 * all through static methods backed by one eagerly created instance that owns four hashtable
 * caches. Screens call paired load and release methods for each resource group (loading screen,
 * system menu, CG, game menu, battle, shop, personal), and these fill or null public static fields
 * that other classes read. Entering a map runs loadGameMapRes, which reads the map file, layer
 * images, tile grid, music, treasure boxes and hero start point. loadGameMapNpcAndEvents then
 * reads the matching event file and drains the NPCs and events that addActor and addEvent queued
 * while PlatformCheck.isReady() was false. Each loader catches IOException itself, logs it and
 * shows an error alert unless DebugFlags.silent and DebugFlags.muted are both set.
 */
package unnamed;

import com.molyfun.engine._main.TheInnOfJustice;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class Res {
    /**
     * Created by the static initializer below, so every static method can reach the caches without
     * first checking that the instance exists.
     */
    private static Res instance;

    /**
     * Set in the constructor from Engine.get(); loadGameActors and addEvent read the game state
     * through it, so Engine must be obtainable when this class is first used.
     */
    private static Engine engine;
	/**
	 * Rows parsed from resource /b/4 by loadLoadingRes; null before that call and after
	 * releaseLoadingRes.
	 */
	public static String[][] loadingTable;


	public static Image sysMenuBack;			
	public static Image[] sysMenuButtons;
	public static Image sysMenuArrow;
	public static String[] helpText;//帮助说明文字信息
	public static String[] aboutText;



	public static Image[][] emotions;//角色表情
	public static Image[] shadow2Images;
	public static Image[] shadow3Images;
	// //<地图资源>
	public static Image mapImage = null; 	//目前地图自定义缓冲图片(Tiled地编地图)	 
	/**
	 * Whole-map picture used by map types -3 and -2; loadGameMapRes sets either this or mapImage
	 * and nulls the other, so at most one of the two holds an image after a map load.
	 */
	public static Image mapImageSingle=null;

	/**
	 * Derived in loadMapImage as the tile-sheet width divided by 16, for example 16 for a 256
	 * pixel wide sheet.
	 */
	public static int mapTileWidth;
	/**
	 * Source id of the map whose picture is in mapImage or mapImageSingle; both loaders share it,
	 * and releaseCaches(true) resets it to -1 so the next map always reloads.
	 */
	private static byte lastMapId = -1;
	/**
	 * Music id last passed to MusicPlayer.play by loadMapMusic; when a map asks for the same id,
	 * the current track is rewound instead of restarted from the resource.
	 */
	private static String lastMusicId = "";



	// <宝箱>
	public static Image treasureBoxCover = null;

	// *********************常用基本资源*************************//
	// <人物信息>
	public static Image goldIcon; 	//金币图标
	public static Image[] moneyNumbers;  		//主角金钱数字字体
	public static Image[] frameOuterImages; //边框外框 8个可选
	public static Image[] frameInnerImages; //边框内框 8个可选
	public static Image arrowIcon; 				//小箭头

	// //<基本内容>
	public static Image yesButton; 
	public static Image backButton; 
	public static Image cancelButton; 
	public static Image quitButton; 
	public static Image skipButton; 
	public static Image[] anButtons;
	public static Image[] menuIcons;
	public static Image[] rIcons;

	// GAME基本共用资源
	public static Image[] ziImages;
	public static Image[] lsNumbers; // 在菜单上显示ls的数字字体图片
	public static Image[] jtArrows; 		 // 在菜单上显示的箭头
	public static Image[] equipIcons;	// 在菜单上显示的装备图标
	public static Image buttonNormal; 		// 未被选中普通按钮图标
	public static Image buttonPressed; // 被选中后普通按钮图标

	// *********************战斗*************************//;
	public static Image[] bottomHeads;
	public static Image[] skillIcons;

	/**
	 * Name of the image now in battleBackground; because it starts at "none", a request for
	 * background "none" counts as already loaded and loads nothing.
	 */
	private static String battleBgName = "none";
	public static Image battleBackground;

	public static Image battleBgB;
	public static Image battleBgC;
	public static Image battleBgI;
	public static Image middleChooseBox; //框
	public static Image uiHand;//手


	public static Image[] middleChoose;
	public static Image[] middleChooseMiddle;
	public static Image[] middleChooseFont;//字体


	public static Image[] hp1Images;
	public static Image[] hp2Images;
	public static Image[] hp3Images;
	public static Image hpImage; // HP血量
	public static Image mpImage; // MP魔量
	public static Image nuqiImage; // 怒气
	public static Image hpMpFrame; // 边框
	/**
	 * Pixel width of hpImage, set once when hpImage is first loaded; kept as a byte, so it holds
	 * widths up to 127.
	 */
	public static byte hpWidth = 0;
	// 商店相关
	public static Image[] shopStateImages;
	public static Image[] shopNameImages;
	public static Image[] shopNameImages2;

	public static Image personalImage;
	public static Image personalImageSmall;
	public static Image skillEffectImage;


	public static Image cgImage;

	/**
	 * Maps a file name under /c/g/b/ to either an Image or an Image[] strip, filled by loadUiImage
	 * and loadUiImages for map layers.
	 */
	private Hashtable imageCache;		//地图元素图片缓存
	/**
	 * Maps a resource name to the first Role loaded with it; later roles with the same name copy
	 * that role's images and height instead of reloading them.
	 */
	private Hashtable roleCache;		//具体表中是添加NPC,主角姿态图片,战斗人物,其它
	/**
	 * Reference-counted images for loadActImages: each name maps to its Image, and name + "count"
	 * maps to a Byte holding how many current users the image has.
	 */
	private Hashtable imageRefCache;
	/**
	 * Maps the decimal string of an animation id to the first Animation loaded for it; later
	 * requests get copies of it.
	 */
	private Hashtable portraitCache;

	//游戏未就绪时挂起的NPC
	private static Vector pendingActors = null;
	//游戏未就绪时挂起的Event
	private static Vector pendingEvents = null;

	//以下变量用于Tiled地编中地图数据的加载
	public static int bitMaskLow=0;  
	/**
	 * Set by loadMapTiles from the header bit widths: bitMaskLow selects the low dataBitWidth bits
	 * of a tile code and bitMaskHigh the bitlen bits just above them, so callers can split each
	 * stored code into those two fields.
	 */
	public static int bitMaskHigh=0; 
	/**
	 * Number of low bits in each tile code that hold the tile data, read from the tile file
	 * header.
	 */
	public static byte dataBitWidth = 0; 

	static {
		// Runs when the class is first touched, so the caches exist before any static load method
		// is called.
		instance=getInstance();
	}
	private static Res getInstance(){
		if (instance==null){
			instance=new Res();
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to create the shared object.
	 */
	private Res() {
		engine = Engine.get();
		initCaches();
	}

	private void initCaches() {
		imageCache = new Hashtable();
		roleCache = new Hashtable();
		imageRefCache = new Hashtable();
		portraitCache = new Hashtable();
	}
	
	/**
	 * Rebuilds the four caches only after releaseCaches(true) has nulled them, which it detects by
	 * imageCache being null. It must run after such a release and before the next load that uses a
	 * cache.
	 */
	public static void reloadCaches(){
		if (instance.imageCache==null) {           
			Log.print(" iam in res.reload ");
			instance.initCaches();
           }  
	}

	// <加载游戏最初始时候的LOADING界面所用到的资源列表文件>
	public static void loadLoadingRes() {
		// If the read returns null, the table keeps its earlier value; an IOException also leaves
		// it unchanged and shows the error alert.
		String loadingData = null;
		try {
			// 打开加载界面图片资源表
			if ((loadingData = ResFile.readFile("/b/4")) != null) {
				loadingTable = ResFile.parseTable(loadingData, '=', '|');
			}			
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initLoadingRES>");
			e.printStackTrace();
			Log.end();
			// The alert appears unless both DebugFlags.silent and DebugFlags.muted are true;
			// Alert.FOREVER keeps it on screen until the user dismisses it.
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initLoadingRES>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		// Requests a collection after parsing so the raw file text can be reclaimed.
		System.gc();
		Log.print("**********    initLoadingRES()执行完毕");
	}

	public static void releaseLoadingRes() {

		loadingTable = null;

		System.gc();
		Log.print("**********    releaseLoadingRES()执行完毕");
	}

	
	public static void loadSysmenuRes(){
		
		String menuText = null;
		try {
			// Loads the shared frames, buttons and number fonts first; it returns early without
			// reloading when the frame images already exist.
			loadUIparts();
			sysMenuBack=createImage("/c/f/sysmenuback");
			// Seven button images cut from one sheet laid out as 7 rows by 1 column.
			sysMenuButtons=splitImages(createImage("/c/f/sysmenubuttons"),7, 1, 0);
			sysMenuArrow=createImage("/c/f/sysmenuarrow");

			// Text file holding the "about" and "help" sections read below.
			menuText = ResFile.readFile("/b/9");

		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initSysmenuRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initSysmenuRES>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		String aboutText_s, helpText_s;
		// Each section is split into lines only when present, so a missing section leaves the
		// earlier aboutText or helpText in place.
		if ((aboutText_s = ResFile.getSection(menuText, "about")) != null){
			aboutText = ResFile.readLines(aboutText_s);
		}
		if ((helpText_s = ResFile.getSection(menuText, "help")) != null){
			helpText = ResFile.readLines(helpText_s);
		}

		System.gc();
		Log.print("系统菜单资源加载完毕");
		Log.print("**********    initSysmenuRES()执行完毕");
	}

	/**
	 * Clears only the three menu images; the shared UI parts, helpText and aboutText stay loaded.
	 */
	public static void releaseSysmenuRes(){
		sysMenuBack=null;
		sysMenuButtons=null;
		sysMenuArrow=null;
	}	
	
	
	public static void loadCgRes(String CG) {

		try {
			// CG names are relative to /c/e/; on failure cgImage keeps its earlier value.
			cgImage = createImage("/c/e/" + CG);
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initCGRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initCGRES>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		Log.print("**********    initCGRES()执行完毕");
	}

	public static void releaseCgRes() {
		cgImage = null;
		System.gc();
	}

	public static void loadGameActors() {

		// Takes one of two paths. A new game registers the roles already in the state and caches
		// them by resource name without loading images. A loaded game builds one ActorModel per
		// occupied roster slot and loads its images.
		GameState state = (GameState) engine.gameState;
		if (ActorRoster.isNewGame()) {
			for (byte g = 0; g < state.roles.length; g++) {
				if (state.roles[g] != null) {
					state.addRole(state.roles[g]);
					// 资源名称做为KEY进行缓存
					instance.roleCache.put(IdUtil.resName(state.roles[g].resId), state.roles[g]);										
				}
			}
			// Returning here skips ActorRoster.finishLoad, which only the roster path calls.
			return;
		}

		// Checks three roster slots; a slot is skipped when ActorRoster.hasRole is false for it.
		for (int i = 0; i < 3; i++) {
			if (ActorRoster.hasRole[i]) {
				byte roleid=ActorRoster.models[i].roleId;				
				ActorModel model=new ActorModel(roleid);
				try {		
					// If the image load fails, the model is still bound and added below, with its
					// image fields left unset.
					instance.loadRoleImages( model);
				} catch (IOException e) {
					Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
					Log.print("@<com.molyfun.engine.resource.Res.initGameActors>");
					e.printStackTrace();
					Log.end();
					if (!DebugFlags.silent || !DebugFlags.muted) {
						Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameActors>  出现异常!", null,
								AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						TheInnOfJustice.getDisplay().setCurrent(alert);
					}
				}
				state.bindRole(model, i);
				state.addModel(model);
				// Reset only after its role id has been copied into the new model.
				ActorRoster.models[i].reset();
				
			}
		}		
		ActorRoster.finishLoad();
		System.gc();
		Log.print("主角加载完毕");
		Log.print("********** initGameActor()执行完毕");
		
	}

	
     public static void loadEmotions(){
    	 try {
    		// Twelve expression images: the sheet is cut into 6 rows of 2 columns, indexed
    		// emotions[row][column].
    		emotions=splitImageGrid( createImage("/c/c/emotions"), 6, 2, 0);
 		} catch (IOException e) {
 			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
 			Log.print("@<com.molyfun.engine.resource.Res.initGameOwner>");
 			e.printStackTrace();
 			Log.end();
 			if (!DebugFlags.silent || !DebugFlags.muted) {
 				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameOwner>  出现异常!", null,
 						AlertType.ERROR);
 				alert.setTimeout(Alert.FOREVER);
 				TheInnOfJustice.getDisplay().setCurrent(alert);
 			}
 		}

    	 System.gc();
     }
     
	// 从菜单状态开始加载控制
	public static void loadGameMenuRes() {
		// Loads the left-menu images on every call, with no already-loaded check, replacing any
		// earlier arrays.
		try {
			loadLeftMenuRes();
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initGameMenuRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameMenuRES>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}

		Log.print("**********  initUIRes() 执行完毕");

	}
	public static void releaseGameMenuRes() {		
		releaseLeftMenuRes();
	}	
	
	
	/**
	 * Reads the map description /b/a/a/a/<mapid> as named sections and fills MapState. mapinfo
	 * chooses a whole-picture map or a tiled one; back, middle and front list the decoration
	 * layers; treasurebox and boxscript<id> give the unopened chests; actorpos gives the hero
	 * start point.
	 */
	public static void loadGameMapRes(int mapid) {

		String section;
		String data1 = null;
		String[][] data;
		
		try {
			data1 = ResFile.readFile("/b/a/a/a/" + mapid);
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initGameMapRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameMapRES>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		
		MapState cmap = MapState.get();
		Log.print("************* map file has been opened");
	// 基本信息
		section = ResFile.getSection(data1, "mapinfo");
		// mapinfo keys used: id, name, type, sourceID, sourceName and midiID.
		cmap.mapId=Byte.parseByte(ResFile.getValue(section, "id"));
		cmap.setName(ResFile.getValue(section, "name"));
		byte mapType=Byte.parseByte(ResFile.getValue(section, "type"));
		cmap.mapType=mapType;
		// Types -3 and -2 use one whole picture whose size becomes the map size; -1 and every
		// other value use a tile sheet plus the tile grid from loadMapTiles.
		switch (mapType) {	
		case -3:
		case -2:
			Log.print("******** 地图类型:单张图片");
			mapImage=null;	
			mapImageSingle =loadMapOnepiece(Byte.parseByte(ResFile.getValue(section, "sourceID")), ResFile.getValue(section, "sourceName"));
			cmap.setWidth(mapImageSingle.getWidth());
			cmap.setHeight(mapImageSingle.getHeight());
			break;
		case -1:
		default:
			Log.print("******** 地图类型:图片数组(地编型)");
			mapImageSingle=null;
			mapImage = loadMapImage(Byte.parseByte(ResFile.getValue(section, "sourceID")), ResFile.getValue(section, "sourceName"));			
			cmap.setTiles(instance.loadMapTiles( mapid));
			break;
		}
		Log.print("********* map info has been translated");	
		
		// Passing "null" keeps the current music and "none" stops it; any other id is played as a
		// new track.
		instance.loadMapMusic(ResFile.getValue(section, "midiID") );//地图音乐加载
		
		byte deep;
		int x;
		int y;
		byte refX;
		byte refY;
		boolean animated;
		byte looptype;
		byte frameCount;
		byte frameDelay;
	
		String[] frames;
		MapLayer[] sequence = null;
		String[] sequenceNames;
		// Three passes, order 0 to 2, read the back, middle and front sections in turn.
		for (int order = 0; order < 3; order++) {		
			String message;
			switch (order) {
			case 0:			
				section = ResFile.getSection(data1, "back");
				message = "\"back\"has been opened";
				Log.print(message);
				break;
			case 1:				
				section = ResFile.getSection(data1, "middle");
				message = "\"middle\"has been opened";
				Log.print(message);
				break;
			case 2:			
				section = ResFile.getSection(data1, "front");
				message = "\"front\"has been opened";
				Log.print(message);
				break;
			default:		
				break;
			}
			if (section != null) {
				// 若当前地图有此级元素
				data = ResFile.parseTable(section, '=', '|');
				sequence = new MapLayer[data.length];
				sequenceNames = new String[data.length];
				for (int q = 0; q < data.length; q++) {
					deep = Byte.parseByte(data[q][0]);// 层次
					// <解析动画/非动画>
					animated = data[q][1].equals("A") ? true : false;
					sequenceNames[q] = data[q][2]; // 源图片名
					x = Integer.parseInt(data[q][3]);
					y = Integer.parseInt(data[q][4]);
					refX = Byte.parseByte(data[q][5]);
					refY = Byte.parseByte(data[q][6]);
					if (animated) {
						/** 动画 */
						looptype = Byte.parseByte(data[q][7]);
						frameCount = Byte.parseByte(data[q][8]);
						frames = ResFile.splitList(data[q][9],
								',');
						sequence[q] = new TileLayer(deep, x, y, refY, refX, looptype, frameCount, frames);
					} else {
						// <源图>
						frameDelay = Byte.parseByte(data[q][7]);
						sequence[q] = new MapLayer(deep, x, y, refY, refX, frameDelay);
					}
				}
				Log.print("************************************************************");
				try {
					// Images load only after all rows are parsed. A static layer, or an animated
					// one with at most one frame, gets a single image; more frames load a strip
					// cut into frameCount columns.
					for (byte q = 0; q < sequence.length; q++) {
						if (sequence[q].animated) {
							frameCount = ((TileLayer) sequence[q]).frameCount;
							if (frameCount > 1) {
								// 若动画帧数大于1则按动画处理,否则当作普通图片处理
								((TileLayer) sequence[q]).setFrames(instance.loadUiImages(sequenceNames[q], frameCount));
							} else {
								sequence[q].image = instance.loadUiImage(sequenceNames[q]);
							}
						} else {
							sequence[q].image = instance.loadUiImage(sequenceNames[q]);
						}
					}					
				} catch (IOException e) {
					Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
					Log.print("@<com.molyfun.engine.resource.Res.initGameMapRES>");
					e.printStackTrace();
					Log.end();
					if (!DebugFlags.silent || !DebugFlags.muted) {
						Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameMapRES>  出现异常!", null,
								AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						TheInnOfJustice.getDisplay().setCurrent(alert);
					}
				}
				System.gc();
				// The middle layer goes through setMiddleLayer, while back and front are assigned
				// directly.
				switch (order) {
				case 0:
					cmap.back = sequence;
					break;
				case 1:
					cmap.setMiddleLayer(sequence);
					break;
				case 2:
					cmap.front = sequence;
					break;
				default:			
					break;
				}
				System.gc();
				message = "3层元素加载完毕";
			} else {
				// 若当前地图没有此级元素
				switch (order) {
				case 0:

					cmap.back = null;
					message = "\"back\"is Empty";
					break;
				case 1:
					cmap.setMiddleLayer(null);
					message = "\"middle\"is Empty";
					break;
				case 2:

					cmap.front = null;
					message = "\"front\"is Empty";
					break;
				default:

					continue;
				}
			}
			Log.print(message);
		}
		Log.print("**********   所有地图内元素加载完毕");
		
		// 宝箱部分
		String boxScript = "boxscript";
		boolean t_isOpened;
		Vector lb;
		TreasureBox[] tempboxes;		
		section = ResFile.getSection(data1, "treasurebox");
		
		if (section != null) {

			data = ResFile.parseTable(section, '=', '|');
			if (data != null) {
				byte w;			
				lb = new Vector();
			
				for (w = 0; w < data.length; w++) {
					// Each row is an id followed by two bytes for the TreasureBox constructor; a
					// box already recorded as opened for this map and id is dropped.
					t_isOpened = TreasureCheck.isOpened(mapid, Byte.parseByte(data[w][0]));				
					if (!t_isOpened) {
						lb.addElement(new TreasureBox(Byte.parseByte(data[w][0]), Byte.parseByte(data[w][1]), Byte
								.parseByte(data[w][2])));						
					}
				}
				if (lb.size() > 0) {
					tempboxes = new TreasureBox[lb.size()];
					lb.copyInto(tempboxes);			
					for (w = 0; w < tempboxes.length; w++) {
					// Each kept box gets the table of its own section, named "boxscript" followed
					// by its id, for example boxscript3.
					tempboxes[w].script=ResFile.parseTable(ResFile.getSection(data1, boxScript + tempboxes[w].id), '=', '|');
					}
					cmap.treasures = tempboxes;
					Log.print("宝箱数据加载完毕,宝箱原始数量为" + data.length + " 未开启的数量为" + tempboxes.length);
			//载入宝箱封面
					if(treasureBoxCover==null){
					try {
						treasureBoxCover = createImage("/c/g/b/boxcover");
					} catch (IOException e) {
						e.printStackTrace();
					    Log.printError(e);
					}
					}
					
				} else {
					cmap.treasures = null;
					Log.print("宝箱数据加载完毕,宝箱原始数量为" + data.length + " 未开启的数量为0个");

				}
				lb.removeAllElements();
			} else {
				cmap.treasures = null;
				Log.print("宝箱数据加载完毕,宝箱原始数量为0");
			}
		} else {
			// 若没有宝箱 则为空
			cmap.treasures = null;
			Log.print("宝箱数据加载完毕,宝箱原始数量为0");

		}		
		System.gc();
		
		// 主角位置点信息(NONE SCRIPT)
		Log.print("准备加载主角位置点信息");
		// Only the row at GameState.heroIndex() is used: its columns 1 to 3 become startPos[0..2],
		// and column 0 is not read.
		section = ResFile.getSection(data1, "actorpos");
		data = ResFile.parseTable(section, '=', '|');
		int[] startPos=new int[3];

		startPos[0] = Integer.parseInt(data[GameState.heroIndex()][1]);
		startPos[1] = Integer.parseInt(data[GameState.heroIndex()][2]);
		startPos[2] = Integer.parseInt(data[GameState.heroIndex()][3]);
		cmap.startPos=startPos;
		Log.print("场景内主角位置加载完毕");		
		System.gc();	

		Log.print("准备加载场景中NPC和事件信息,切换 事件 文件");
		Log.print("**********    initGameMapRES()执行完毕");
		
	}

	
	/**
	 * Reads the event file /b/a/a/b/<mapid> and turns its sections into enemy scripts, resident
	 * and queued NPCs with their scripts, and map events. Every step runs inside one outer try, so
	 * any exception abandons the remaining steps.
	 */
	public static final void loadGameMapNpcAndEvents(int mapid){
		// Progress marker updated after most steps and shown in the alert message, so a failure
		// reports the last step it reached.
		String tag="0";

		try{
			String buffer=null;
			String section = null;
			String[][] data2 = null;
			tag = "1";
			GameState game =GameState.get();
			tag = "game ==null" + (game==null);
			MapState map = MapState.get();
			tag = "cmap==null" + (map==null);
			String[][] data = null;
			
			try {
				buffer = ResFile.readFile("/b/a/a/b/" + mapid);
				tag = "data = Tools.loadFile";
			} catch (IOException e) {
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.print("@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents>");
				e.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents>  出现异常!", null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			
			}
					
			// Each row of enemysinfo is handed to game.addScript(-1, 1, row) in turn.
			section = ResFile.getSection(buffer, "enemysinfo");
			tag = "enemysinfo";
			if (section != null) {
				data = ResFile. parseTable(section, '=', '|');
				tag = "1535";
			}
			if (data != null) {
				for (byte i = 0; i < data.length; i++) {
					game.addScript(-1,  1, data[i]);
					tag ="1544:"+i;
					// Once map.battle is non-null after a row, the background for map.battleBg is
					// loaded and the loop stops, so later rows are not added; both the success and
					// failure paths leave through break.
					if (map.battle != null) {
						Log.print("本张地图遇敌~!");
						try {
							loadBattleBackground(map.battleBg );
							tag = "1553";
							break;
						} catch (IOException e) {
							Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
							Log.print("@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents>");
							e.printStackTrace();
							Log.end();
							if (!DebugFlags.silent || !DebugFlags.muted) {
								Alert alert = new Alert(e.toString(),
										"@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents> creatBattleground 出现异常!",
										null, AlertType.ERROR);
								alert.setTimeout(Alert.FOREVER);
								TheInnOfJustice.getDisplay().setCurrent(alert);
							}
						}
						break;
					}
				}
			} else {
				Log.print("---- 本张地图不遇敌!");
				// Only a missing enemysinfo section clears hasEnemies; when the section is
				// present, the flag is left as it was.
				map. hasEnemies = false;
				tag = "1588";
			}
			
			
			NpcActor pactor;
			String[] scriptkeys;
			
			int i0;
			byte viewDir;		
			int speed;	
			byte minstepx;
			byte maxstepx;
			int x;
			int y;
			byte kind;
			boolean hasScript;			
			byte howMuch;
			boolean heval;
			String keys;
			//场景内常驻NPC文件解析
			section = ResFile.getSection(buffer, "npcs");
			tag = "NPC 1626";
			data= null;
			// In each npcs row, column 0 is skipped; the rest are kind, x, y, view direction,
			// speed, min step, max step, has-script flag, how-much byte, heval flag, and a comma
			// list of script section keys or "none".
			if (section != null) {
				data = ResFile.parseTable(section, '=', '|');
				tag = "1633";
			}
			if (data != null) {
				Log.print("场景内常驻NPC解析完毕,****** 共有"+data.length+"个常驻NPC~！");
				// Appends to the queue that addActor fills while the platform is not ready, so
				// resident and queued NPCs are built together below.
				if (pendingActors == null){
					pendingActors = new Vector();
					tag ="1652";
				}
				for (i0  = 0; i0 < data.length; i0++) {				
					tag ="1658:"+i0;
					kind = Byte.parseByte(data[i0][1]);
					x = Integer.parseInt(data[i0][2]);						
					y = Integer.parseInt(data[i0][3]);
					viewDir = Byte.parseByte(data[i0][4]);						
					speed = Integer.parseInt(data[i0][5]);
				
					minstepx = Byte.parseByte(data[i0][6]);
					maxstepx = Byte.parseByte(data[i0][7]);

					// Flags are true only for the exact text "1".
					hasScript = data[i0][8].equals("1") ? true : false;
					howMuch = Byte.parseByte(data[i0][9]);
					heval = data[i0][10].equals("1") ? true : false;
					//脚本部分		
					scriptkeys = null;
					keys = data[i0][11];
					if (!keys.equals("none")) {
						scriptkeys = ResFile.splitList(keys,',');
						tag = "1685";
					}
					pactor = new NpcActor(kind,  viewDir, x, y, speed, minstepx, maxstepx, hasScript, null, howMuch, heval, scriptkeys);
	
					pendingActors.addElement(pactor);
					tag = "1691";
				}
			} else {
				
				// Without an npcs section map.npcs is cleared, but NPCs queued earlier by addActor
				// are still assigned below.
				map.npcs = null;
				tag = "1639";
			
				Log.print("场景内常驻NPC解析完毕,数量为0");
			}
			//动态脚本NPC
			section = ResFile.getSection(buffer, "dynpcscript");
			tag = "1700";
			data= null;
		
			if (section != null) {
				data = ResFile.parseTable(section, '=', '|');
				tag = "1707";
			}
			if (data != null) {
				// dynpcscript rows are passed to game.addScript like the enemy rows, before the
				// queue is drained.
				for (byte i = 0; i < data.length; i++) {
					game.addScript(-1,  1, data[i]);
					tag ="1715:"+i;
				}
			} else {
				Log.print("场景内动态NPC解析完毕,数量为0");
			}
			
			// 然后加载所有的NPC资源
			Log.print("*************  开始加载所有NPC 资源!");
			NpcActor[] waitingPactors = null;
			int npcNum = 0;
		
			// Drains the queue into an array and drops the Vector, so the next map starts with a
			// fresh queue; images for the whole array then load in one pass through the role
			// cache.
			if (pendingActors != null && pendingActors.size() > 0) {
				waitingPactors = new NpcActor[ pendingActors.size()];
				tag = "1739";
				Log.print(" **********    共计:" +  pendingActors.size() + "个NPC将被加载~!");
				npcNum = waitingPactors.length;
				pendingActors.copyInto(waitingPactors);
				tag = "1747";
					pendingActors.removeAllElements();
				
				tag = "1750";
				pendingActors = null;				
				instance.loadRolesImages(waitingPactors);
				tag = "1754";
				for (byte i = 0; i < waitingPactors.length; i++) {

					if (waitingPactors[i].hasScript) {
						tag ="1759";
						Log.print("******  " +IdUtil.nameOf( waitingPactors[i].resId)+ " 拥有脚本!加载脚本信息~!");
						// An NPC flagged as having a script gets the table of section "npcscript"
						// followed by its resource id.
						section = ResFile.getSection(buffer, "npcscript" +waitingPactors[i].resId);
						
						data2 = ResFile. parseTable(section, '=', '|');
						tag = "1765";
						waitingPactors[i].script = data2;									
						tag = "1767";
					}
					// Each key loads one more table, kept in key order; for example, keys a,b give
					// two tables.
					if (waitingPactors[i].scriptKeys!=null ){
						tag = "1771";						
						int lg= waitingPactors[i].scriptKeys.length;
						tag = "1773";
						String[][][] t_scripts=new String[lg][][];
						for(byte g=0;g<lg;g++){
							tag ="1777:"+g;
							section = ResFile.getSection(buffer, waitingPactors[i].scriptKeys[g]);
							t_scripts[g] = ResFile. parseTable(section, '=', '|');
						}
						waitingPactors[i].setScripts(t_scripts);
						tag = "1783";
					}
				}
				
				map.npcs = waitingPactors;
				tag = "1790";
				game.addNpcs(waitingPactors);
				tag = "1792";	
			}
			// The count is 0 when nothing was queued.
			map.setNpcCount(npcNum);
			tag = "1796";
			Log.print("**********    场景内所有NPC加载完毕,数量为" + npcNum);
			System.gc();
			
			MapEvent mapevent = null;
			MapEvent[] mapevents = null;
			String[][] mappart = null;
			String[][][] subevents ;
			String name=null;
			String title=null ;
			int px=0;
			int py=0;
			int w1=0;
			 int h=0; 

			byte inheritFlag;
			byte lockedIndex=0;
			byte lockedMaxTimes=0;
			byte type=0;
			String[] subIDs =null;
			
			 section = ResFile.getSection(buffer, "allevents");
			 tag = "1820";
			 data2=null;
			
			// allevents rows go to game.addScript; the events queued by addEvent are then drained
			// and built, so the reported event count is the size of that queue, not of allevents.
			if (section != null) {
				data2 = ResFile.parseTable(section, '=', '|');
				tag = "1826";
			}
			if (data2!= null) {				
				for (byte c = 0; c < data2.length; c++) {
					tag ="1836:"+ c;
					game.addScript(-1,  1, data2[c]);	
				}
				String[][] eventdata = new String[pendingEvents.size()][];
				tag = "1842";
				 pendingEvents.copyInto(eventdata);
				 tag = "1844";
				 pendingEvents.removeAllElements();
				 tag = "1846";
				 pendingEvents = null;
				mapevents = new MapEvent[eventdata.length];
				tag = "1850";
				for (byte m = 0; m <eventdata.length; m++) {
					tag ="1852:"+m;
					// Event rows hold name, title, x, y, width, height, inherit flag, locked
					// index, max lock count, type, and a comma list of sub-event section ids or
					// "none".
					name=eventdata[m][0];
					title=eventdata[m][1];
					px=Integer.parseInt(eventdata[m][2]);
					py=Integer.parseInt(eventdata[m][3]);
					 w1=Integer.parseInt(eventdata[m][4]);
					 h=Integer.parseInt(eventdata[m][5]);
					 inheritFlag=Byte.parseByte(eventdata[m][6]);
					 lockedIndex=Byte.parseByte(eventdata[m][7]);
					 lockedMaxTimes=Byte.parseByte(eventdata[m][8]); 
					 type=Byte.parseByte(eventdata[m][9]);
					subevents =null;
					if (!eventdata[m][10].equals("none")) {
						tag = "1867";
						subIDs = ResFile. splitList(eventdata[m][10],',');
						tag = "1869";
						subevents = new String[subIDs.length][][];
						tag = "1871";
						for (byte d = 0; d < subevents.length; d++) {
							tag ="1873:"+ d;
							Log.print(" subsid " + subIDs[d]);
							// Each sub-event id names its own section in the same file.
							subevents[d] = ResFile.parseTable(	ResFile.getSection(buffer, subIDs[d]), '=', '|');
							tag = "1881";
							Log.print(" subs =" + subevents[d][0][1]);
						}
					}

						// The main script of an event is the section "event" followed by its name.
						section = ResFile.getSection(buffer, "event" +name );
					
					mappart = ResFile. parseTable(section, '=', '|');
					tag = "1892";
					mapevent = new MapEvent(name,title,
							inheritFlag, px,py,w1,
							h, lockedIndex, lockedMaxTimes,
							type, mappart, subevents);			
					mapevents[m] = mapevent;					
					tag = "1896";
				}
				map.events = mapevents;
				tag ="1800";
				Log.print("场景内脚本事件加载完毕,数量为" + mapevents.length);
				
			} else {
				Log.print("场景内脚本事件加载完毕,数量为0");

			}
			
			}
			catch(Exception e2){
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e2);
				Log.print("@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents>  ");
				e2.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					// The alert title keeps only the text after the last dot; for example,
					// java.lang.NullPointerException becomes NullPointerException.
					String error = e2.toString();
					Alert alert = new Alert(error.substring(error.lastIndexOf('.') + 1),
							"@<com.molyfun.engine.resource.Res.initGameMapNpcAndEvents> " + tag + " 出现异常!", null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
		
			System.gc();
			Log.print("**********    InitGameMapNPCAndEvents()执行完毕");
			
			
	}
	
	// **************************BATTLE**************************//初始化战斗所用到的资源
	public static void loadBattleRes() {

		try {			
				loadBattleImages();			
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initBattleRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initBattleRES> createBattleImage 出现异常!",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
	}

	// 加载战斗背景
	private static void loadBattleBackground(String bg) throws IOException {
		// Skips the load when the same background name is already held.
		if (battleBgName.equals(bg)) {
			Log.print("****** 战斗背景一致不用加载~!");
			return;
		}
		battleBackground = createImage("/c/g/a/" + bg);
		battleBgName = bg;
	}

	
	
	// 创建战斗界面的各项资源
	private static void loadBattleImages() throws IOException {
		// Each battle image loads only while its field is null, and no release method in this
		// class clears them, so later battles reuse them.
		if (battleBgB == null) {
			battleBgB = createImage("/c/f/bg_b");
		}
		if (battleBgC == null) {
			battleBgC = createImage("/c/f/bg_c");
		}
		if (battleBgI == null) {
			battleBgI = createImage("/c/f/bg_i");
		}
		if (middleChoose == null) {
			// middleChoose, middleChooseMiddle and middleChooseFont are each one row of 4 frames.
			middleChoose = splitImages(createImage("/c/f/middleUI_choose"), 1, 4, 0);
		}
		if (middleChooseBox == null) {
			middleChooseBox = createImage("/c/f/middleUI_choose_kuang");
		}
		if (middleChooseMiddle == null) {
			middleChooseMiddle = splitImages(createImage("/c/f/middleUI_choose_middle"), 1, 4,
					0);
		}

		if (middleChooseFont == null) {
			middleChooseFont = splitImages(createImage("/c/f/middleUI_choose_font"), 1, 4, 0);
		}
		if (bottomHeads == null) {
			bottomHeads = splitImages(createImage("/c/f/bottomUI_head"), 1, 3, 0);
		}
		
		if (uiHand == null) {
			uiHand = createImage("/c/f/UI_shou");
		}
		
		if (hp1Images == null) {
			// Each hp sheet is cut into 10 columns in one row.
			hp1Images = splitImages(createImage("/c/f/hp1"), 1, 10, 0);
		}
		if (hp2Images == null) {
			hp2Images = splitImages(createImage("/c/f/hp2"), 1, 10, 0);
		}
		if (hp3Images == null) {
			hp3Images = splitImages(createImage("/c/f/hp3"), 1, 10, 0);
		}

		if (hpImage == null) {
			hpImage = createImage("/c/f/hp");
			hpWidth = (byte) hpImage.getWidth();
		}
		if (mpImage == null) {
			mpImage = createImage("/c/f/mp");
		}
		if (nuqiImage == null) {
			nuqiImage = createImage("/c/f/nuqi");
		}

		if (hpMpFrame == null) {
			hpMpFrame = createImage("/c/f/hpmpkuang");
		}
		
	}
	
	public static void loadShopRes(){
		try {
			loadShopImages();
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.initShopRES>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.initShopRES> createShopBackGround 出现异常!",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
	}
	
	/**
	 * Nulling the three sheets makes the next loadShopRes load them again.
	 */
	public static void releaseShopRes(){
		shopNameImages = null;
		shopNameImages2 = null;
		shopStateImages = null;
	}
	
	private static void loadShopImages() throws IOException {
		if (shopNameImages == null) {
			// Each name sheet holds 7 images in one row; the state sheet holds 3 images in one
			// column.
			shopNameImages = splitImages(createImage("/c/f/shopName"), 1, 7, 0);
		}
		if (shopNameImages2 == null) {
			shopNameImages2 = splitImages(createImage("/c/f/shopName2"), 1, 7, 0);
		}
		if (shopStateImages == null) {
			shopStateImages = splitImages(createImage("/c/f/shopState"), 3, 1, 0);
		}
	}
	
	//根据动编的ID加载所需要的图片资源
	public static Image[] loadActImages(byte actID) {
		// Entry 0 of the names is skipped and images use entries 1 onward, so the result has one
		// element fewer than names.
		String[] names = ResIndex.namesOf(actID);
		for (byte i = 0; i < names.length; i++)
			Log.print(names[i]);
		Image[] imgs = new Image[names.length - 1];
		for (byte i = 0; i < imgs.length; i++) {
			// A name already cached returns the shared image and raises its use count; for
			// example, a second animation using the same name moves the count from 1 to 2.
			if (instance.imageRefCache.containsKey(names[i + 1])) {
				Log.print("image name=" + names[i + 1]);
				imgs[i] = (Image) instance.imageRefCache.get(names[i + 1]);
				byte t = (byte) (((Byte) instance.imageRefCache.get(names[i + 1] + "count")).byteValue() + 1);
				instance.imageRefCache.put(names[i + 1] + "count", new Byte(t));
			} else {
				try {
					imgs[i] = createImage("/e/a/" + names[i + 1]);
				} catch (IOException e) {
					Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
					Log.print("@<com.molyfun.engine.resource.Res.createActImages>");
					e.printStackTrace();
					Log.end();
					if (!DebugFlags.silent || !DebugFlags.muted) {
						Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.createActImages> createImg 出现异常!", null,
								AlertType.ERROR);
						alert.setTimeout(Alert.FOREVER);
						TheInnOfJustice.getDisplay().setCurrent(alert);
					}
				}
				instance.imageRefCache.put(names[i + 1] + "count", new Byte((byte) 1));
				instance.imageRefCache.put(names[i + 1], imgs[i]);
			}
		}
		return imgs;
	}

	// 根据动编的ID释放用过的图片资源
	public static void releaseActImages(byte actID) {
		// Mirrors loadActImages. Each cached name's count drops by one, and the image and its
		// count are removed when the count reaches 0: 2 becomes 1 and the image stays, 1 becomes 0
		// and it is freed. Names not in the cache are ignored.
		String[] names = ResIndex.namesOf(actID);
		Log.print("准备释放ID=" + actID + " 的动编是用的图片~!");
		for (byte t = 1; t < names.length; t++) {
			if (instance.imageRefCache.containsKey(names[t])) {
				//图片被使用的次数
				byte count = (byte) (((Byte) instance.imageRefCache.get(names[t] + "count")).byteValue() - 1);
				Log.print("");
				if (count == 0) {
					Log.print("----------        " + names[t] + " 没有被调用,执行释放~!");
					instance.imageRefCache.remove(names[t] + "count");
					instance.imageRefCache.remove(names[t]);
				} else {
					instance.imageRefCache.put(names[t] + "count", new Byte(count));
				}
			}
		}
		System.gc();		
		Log.print("--------------------        释放 ID= " + actID + "动编使用的图片完毕~!");
	}

	public static Animation getActorSprite(byte roleId) {
		Animation head= null;
		 // The role id is first mapped to an animation id, so roles that map to the same id share
		 // one cached animation.
		 byte hid = SpriteIdMapper.mapId(roleId);
		 // The first request returns the cached Animation itself, and later requests get
		 // Animation.copy of it, so the first caller holds the cache's own object.
		 if (instance.portraitCache.containsKey("" + hid)){
			 head = (Animation)instance.portraitCache.get("" +hid );
			 return Animation.copy(head);
		}else{
			head = Animation.load(hid);
			instance.portraitCache.put("" +hid , head);
			Log.print("--------------------      "+roleId+"号角色动编加载完毕!");
			return head;	
		}
	}
	
	public static Animation getSkillEffectSprite() {
		Animation head = null;
		// Uses the fixed animation id -1, cached under the key "-1" in the same portrait cache.
		byte hid = -1;
		if (instance.portraitCache.containsKey("" + hid)) {
			Log.print(" asjdfksadfkjasdljflsk***************2");
			head = (Animation) instance.portraitCache.get("" + hid);
			return Animation.copy(head);
		} else {
			head = Animation.load(hid);
			instance.portraitCache.put("" + hid, head);
			Log.print("--------------------      技能效果动编加载完毕!");
			return head;
		}
	}
	
	// 添加场景中的NPC,游戏未就绪时先挂起
	public static final  void addActor(int mapId,String id, String x, String y, String viewDir, String speed, String minStep,
			String maxStep,String hasScript, String howmuch, String heval, String scripts) {
		String tag="addActor";
		// Every argument arrives as text and is parsed first; the flags are true only for "1", and
		// scripts is a comma list of section keys or "none".
		byte i_id = Byte.parseByte(id);
		int i_x = Integer.parseInt(x);
		int i_y = Integer.parseInt(y);
		byte i_viewDir = Byte.parseByte(viewDir);
		int i_speed = Integer.parseInt(speed);
		byte i_minStep = Byte.parseByte(minStep); 
		byte i_maxStep = Byte.parseByte(maxStep);
		boolean i_hasScript=hasScript.equals("1") ? true : false;
		byte i_how = Byte.parseByte(howmuch); 
		boolean i_heval = heval.equals("1") ? true : false;
		String[] datas = null;
		String[][] data2 = null;
		if (!scripts.equals("none")) {
			datas = ResFile.splitList(scripts, ',');
		}
		Log.print("开始创建角色模型~!");
		NpcActor npc = new NpcActor(i_id,
				i_viewDir, i_x, i_y, 
				i_speed,i_minStep, 
				i_maxStep,i_hasScript,null, i_how, i_heval, datas);
		// 如果游戏还没有完成装入,则计入队列中
		if (!PlatformCheck.isReady()) {
			if (pendingActors == null) {
				pendingActors = new Vector();
			}
			pendingActors.addElement(npc);
			return;
		}	
		String section;
		GameState game =GameState.get();
		MapState map = game.map;
		// After readiness, the NPC's script comes from section "npcscript" plus the given id in
		// the map's event file, which is read again on each call.
		if(i_hasScript){
			String partdata = null;
			Log.print(" 临时加载场景中 NPC 拥有脚本,打开 事件 文件");
			try {
				partdata = ResFile.readFile("/b/a/a/b/" + mapId);
			} catch (IOException e) {
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.print("@<com.molyfun.engine.resource.Res.addActor>");
				e.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.addActor> loadFile 出现异常!", null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
			section = ResFile.getSection(partdata, "npcscript" + i_id);
			data2 = ResFile.parseTable(section, '=', '|');

		} else {
			Log.print(" 临时加载场景中 NPC 没有脚本 !");
		}
		npc.script = data2;		

		String name = IdUtil.nameOf (npc.resId);
		Log.print("载入--" + name);
		try {
			instance.loadRoleImages(npc);

		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res." + tag + ">");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res." + tag + "> loadNPCIMG 出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		Log.print("**********     NPC " + i_id + " 资源加载完毕 ");
		// Registered as a map listener and added to both the map and game lists after its images
		// are in place.
		map.addListener(npc);
		map.addNpc(npc); 
		game.addNpc (npc); 
		System.gc();
		Log.print("**********  " + tag + "() 执行完毕");

	}
	
	// 添加场景中的新事件,游戏未就绪时先挂起
	public static final void addEvent(String[] ev) {
		// Follows the same queueing rule as addActor; queued rows are built by
		// loadGameMapNpcAndEvents.
		if (!PlatformCheck.isReady()) {
			if (pendingEvents == null)
				pendingEvents = new Vector();
			pendingEvents.addElement(ev);
			return;
		}
		
		GameState game = engine.game;
		MapState map = game.map;
		String section;
		String data = null;
		try {
			// Reads the event file of the map held in game.map rather than one chosen by the
			// caller.
			data = ResFile.readFile("/b/a/a/b/" + map.mapId);
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.addEvents>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.addEvents> loadFile 出现异常!", null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		String subevents[][][] = null;
		String events[][] = null;
		String name, title;		
		int absx, absy;		
		int width, height;	
		byte inheritFlag, maxlocks, type, lockedIndex;
		MapEvent mapevent;
		String subs[] = null;

		// ev uses the same column layout as the allevents rows.
		name = ev[0];
		title= ev[1];
		absx = Integer.parseInt(ev[2]);
		absy = Integer.parseInt(ev[3]);
		width = Integer.parseInt(ev[4]);
		height = Integer.parseInt(ev[5]);
		inheritFlag = Byte.parseByte(ev[6]);
		lockedIndex= Byte.parseByte(ev[7]);
		maxlocks = Byte.parseByte(ev[8]);
		type = Byte.parseByte(ev[9]);
		if (!ev[10].equals("none")) {
			subs = ResFile. splitList(ev[10],',');
			subevents = new String[subs.length][][];
			for (byte j = 0; j < subs.length; j++) {
				subevents[j] = ResFile.parseTable(ResFile.getSection(data, subs[j]),'=', '|');
			}
		}
		section = ResFile.getSection(data, "event" + name);
		events = ResFile.parseTable(section, '=', '|');
		mapevent = new MapEvent(name, title, inheritFlag,
				absx, absy, width,
				height, lockedIndex, maxlocks, 
				type, events, subevents);		
		map.addEvent(mapevent);
		Log.print("场景:" + map.mapId + "新事件:" + mapevent.name + "加载完毕!");		
		System.gc();

	}

	
	// 加载当前地图的背景图
	private static Image loadMapImage(byte mapid,String source) {
		String msg;
		// Reuses the sheet when one is loaded and the requested source id equals lastMapId.
		if ((mapImage != null) && (lastMapId == mapid)) {
			msg = "地图ID一致不需加载地图资源,直接跳过";
		} else {
			Image img = null;
			// 加载当前场景地图用background资源
			mapImage = null;
			System.gc(); // 先清空原来的图片资源			
			try {
				img = createImage("/c/g/c/" + source);
			} catch (IOException e) {
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.print("@<com.molyfun.engine.resource.Res.loadMapResource>");
				e.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					Alert alert = new Alert(e.toString(),
							"@<com.molyfun.engine.resource.Res.loadMapResource> createImg 出现异常!", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
			System.gc(); // 释放掉
			mapTileWidth = img.getWidth() / 16; // 贴片宽度
			mapImage = img; // 新图片资源
			System.gc();
			lastMapId = mapid;
			msg = "地图资源加载完毕";
		}		
		Log.print(msg);
		return mapImage;
	}
	
	/**
	 * Applies the same reuse test against lastMapId as loadMapImage, but for the whole-picture
	 * field, and leaves mapTileWidth unchanged.
	 */
	private static Image loadMapOnepiece(byte mapid,String source) {
		String msg;
		if ((mapImageSingle != null) && (lastMapId == mapid)) {
			msg = "地图ID一致不需加载地图资源,直接跳过";
		} else {
			// 加载当前场景地图用background资源
			mapImageSingle=null;
			
			System.gc(); // 先清空原来的图片资源			
			try {
				mapImageSingle = createImage("/c/g/c/" + source);
			} catch (IOException e) {
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.print("@<com.molyfun.engine.resource.Res.loadMapOnepiece>");
				e.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					Alert alert = new Alert(e.toString(),
							"@<com.molyfun.engine.resource.Res.loadMapOnepiece> createImg 出现异常!", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
			System.gc(); 
			lastMapId = mapid;
			msg = "地图资源加载完毕";
		}		
		Log.print(msg);
		return mapImageSingle;
	}
	
	
	// 装载和播放地图用的背景音乐
	private void loadMapMusic(String sourceID) {
		// Handles three cases: "null" leaves playback untouched, "none" stops it, and any other id
		// names a file under /d/.
		if (sourceID.equals("null")) {
			return;
		}
		if (sourceID.equals("none")) {
			MusicPlayer.stop();
			return;
		}
		String msg;	
		// The same id rewinds the current track only while the player still has one; otherwise the
		// track is started again from the resource.
		if (sourceID.equals(lastMusicId) && MusicPlayer.current()!= null) {
			MusicPlayer.rewind();
			msg = "地图音乐ID一致不需加载资源,直接跳过";
		} else {
			MusicPlayer.stop();
		
			MusicPlayer.play(this.getClass().getResourceAsStream("/d/" + sourceID));
			System.gc(); 		
			lastMusicId = sourceID;
			msg = "地图音乐资源加载完毕";
		}		
		Log.print(msg);
	}
	
	
	//Tiled引擎用的
	private short[][][] loadMapTiles(int mapid) {

		short[][][] tiles;
		byte hi = 0;
		byte vi = 0;
		byte d = 0;
		byte bitlen = 0;
		int rleShift, rleMask, tileRLE, code;

		// Tile file /b/a/<mapid> begins with five bytes: the three array dimensions, then bitlen
		// and dataBitWidth. The rest is a stream of run-length coded shorts.
		DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/b/a/" + mapid));
		
		System.gc();

		try {
			hi = dis.readByte();
			vi = dis.readByte();
			Log.print("地图行数=" + vi);
			d = dis.readByte();
			Log.print("地图列数=" + d);
			bitlen = dis.readByte();
			dataBitWidth = dis.readByte();
			Log.print("数据位长=" + dataBitWidth + " 翻转位数=" + bitlen);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		// rle使用的位掩罩
		rleShift = bitlen + dataBitWidth;
		bitMaskLow = (1 << dataBitWidth) - 1;
		bitMaskHigh = (1 << rleShift) - bitMaskLow - 1;
		rleMask = (1 << rleShift) - 1;
		tileRLE = 0;
		code = 0;
		// 返回的地编地图数据
		tiles = new short[hi][vi][d];

		for (int h = 0; h < tiles.length; h++) {
			for (int w = 0; w < tiles[0].length; w++) {
				for (int s = 0; s < tiles[0][0].length; s++) {
					// 解码 还原得到原地图数据
					if (tileRLE == 0) {
						try {
							short raw = dis.readShort();
							if ((raw & 0x8000) != 0) {
								// 最高位为1:低15位为重复次数,下一个short为数据
								tileRLE = raw & 0x7FFF;
								code = dis.readShort();
							} else {
								// The top bit is 0 in this branch, so the unsigned shift of the
								// widened short gives a nonnegative count.
								tileRLE = raw >>> rleShift;
								code = raw & rleMask;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					tiles[h][w][s] = (short) code;
					// A count of n fills n cells: with n = 3, cells are written at counts 3, 2 and
					// 1, then a new short is read. A count of 0 still fills one cell, the same as
					// 1.
					if (tileRLE > 0) {
						tileRLE--;
					}
				}
			}
			Log.print("************************************************************");
		}
		try {
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.print("地图地编数据加载完毕");
		return tiles;
	}

	//加载图片
	private Image loadUiImage(String filename) throws IOException {
			// Returns the cached entry only when it is a single Image; otherwise it loads
			// /c/g/b/<name> and overwrites the entry.
			if (imageCache.containsKey(filename) && imageCache.get(filename) instanceof Image) {
			return  (Image)imageCache.get(filename);
		} else {
			Image img = createImage("/c/g/b/" + filename);
			imageCache.put(filename, img);
			return img;
		}
	}

	private Image[] loadUiImages(String filename, int frame) throws IOException {
		// imageCache is shared with loadUiImage, which stores a single Image under the same file
		// name. A name cached as a single image is reloaded here as a strip, and the strip
		// replaces that entry; loadUiImage does the same the other way.
		if (imageCache.containsKey(filename) && imageCache.get(filename) instanceof Image[]) {
			return (Image[]) imageCache.get(filename);
		}else {
		Image[] imgs = splitImages(createImage("/c/g/b/" + filename), 1, frame, 0);
		imageCache.put(filename, imgs);
		return imgs;
	}
	}

	

	/**
	 * Batch form of loadRoleImages used for NPC arrays. An IOException for one role shows the
	 * alert and moves on to the next; unlike loadRoleImages, it does not reset frame.
	 */
	private void loadRolesImages(Role[] roles) {
		for (int i = 0; i < roles.length; i++) {
			Image image = null;
			Image[] images = null;		
			Image[][] middleImages = null;
			try {
				byte resId = roles[i].resId;
				String name = IdUtil.resName(resId);
				byte type = IdUtil.resType(resId); // 人物、战斗姿态图片的KEY
				byte frame = IdUtil.frameCount(resId); // 人物、场景角色动Frame
				byte middleFrame = IdUtil.middleFrameCount(resId); // 战斗姿态图片的KEYFRAME
				// The cached role is the first one loaded with this name, so its image arrays are
				// shared between roles, not duplicated.
				if (roleCache.containsKey(name)) {
					// 若缓冲中已有当前角色则直接返回并赋值
					Role r= (Role)roleCache.get(name);
					roles[i].image=r.image;
					roles[i].images =r.images;
					roles[i].middleImages=r.middleImages;					
					roles[i].setHeight(r.height);
				} else {
					// Type 0 is one image, and types 1 and 2 are a one-row strip of frame images;
					// any other type leaves all image fields null but still caches the role.
					switch (type) {
					case 0:
						// 若为单张图片类型
						image = createImage("/c/d/" + name);
						roles[i].setHeight(image.getHeight());
						break;
					case 1:
						images = splitImages(
								createImage("/c/d/" + name), 1, frame, 0);
						roles[i].setHeight(images[0].getHeight());
						break;
					case 2:
						images = splitImages(createImage("/c/d/" + name),
								1, frame, 0);						
						roles[i].setHeight(images[0].getHeight());
						break;
					case 3:
						// 角色资源
						images = splitImages(
								createImage("/c/d/" + name + "_s"), 1, frame, 0);
						middleImages = splitImageGrid(createImage("/c/d/" + name
								+ "_m"), middleFrame, 2, 0);
						roles[i].setHeight(images[0].getHeight());
						break;
					default:
						break;
					}
					roles[i].image=image;
					roles[i].images = images;
					roles[i].middleImages= middleImages;
					roleCache.put(name, roles[i]);
				}
			} catch (IOException e) {
				Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
				Log.print("@<com.molyfun.engine.resource.Res.loadRolesIMGs>");
				e.printStackTrace();
				Log.end();
				if (!DebugFlags.silent || !DebugFlags.muted) {
					Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.loadRolesIMGs>  出现异常!", null,
							AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					TheInnOfJustice.getDisplay().setCurrent(alert);
				}
			}
		}
	}

	/**
	 * Single-role loader that throws instead of alerting, so callers decide how to handle a
	 * failure. On a cache hit it copies the cached role's images and height and returns without
	 * touching frame.
	 */
	private void loadRoleImages(Role role) throws IOException {
		byte type = IdUtil.resType(role.resId); // 人物、战斗姿态图片的KEY
		byte frame = IdUtil.frameCount(role.resId); // 人物、场景角色动Frame
		byte middleFrame = IdUtil.middleFrameCount(role.resId); // 战斗姿态图片的KEYFRAME
		Image image = null;
		Image[] images = null;		
		Image[][] middleImages = null;
		String name = IdUtil.resName(role.resId);
		if (roleCache.containsKey(name)) {
			// 若缓冲中已有当前角色则直接返回并赋值
			Role r= (Role)roleCache.get(name);
			role.image=r.image;
			role.images =r.images;
			role.middleImages=r.middleImages;					
			role.setHeight(r.height);			
				return;
		}
		switch (type) {
		case 0:
			// 若为单张图片类型		
			image = createImage("/c/d/" + name);		
			role.setHeight(image.getHeight());			
			break;
		case 1:
		case 2:
			images = splitImages(
					createImage("/c/d/" + name), 1, frame, 0);
			role.setHeight(images[0].getHeight());		
			break;
		case 3:// 角色资源
			images = splitImages(
					createImage("/c/d/" + name + "_s"), 1, frame, 0);
			role.setHeight(images[0].getHeight());			
			middleImages = splitImageGrid(
					createImage("/c/d/" + name + "_m"), middleFrame, 2, 0);
			break;
		default:
			break;
		}
		role.image=image;
		role.images = images;
		role.middleImages= middleImages;
		// A freshly loaded role starts at frame 0.
		role.frame=0;
		roleCache.put(name, role);
	}

	// 重置并且清理当前角色缓冲
	public static void releaseCaches(boolean isNewGame) {			
		// Always empties the image, role and portrait caches. A new game also empties the
		// reference cache, nulls all four caches and drops the map pictures, chest cover and
		// emotions, so reloadCaches must run before the caches are used again.
		clearCaches(isNewGame);
		if (isNewGame) {
			mapImage = null;
			lastMapId = -1;
			mapImageSingle=null;
			treasureBoxCover = null;	 
			emotions = null;
		}
	}
	//清空各个缓存
	private static void clearCaches( boolean isNewGame) {
		instance.imageCache.clear();		
		 instance.roleCache.clear();
		instance.portraitCache.clear();	
		if (isNewGame) {
		instance.imageRefCache.clear();		
		instance.imageRefCache = null;		
		instance.portraitCache = null;
		instance.imageCache = null;	
		instance.roleCache= null;
		}
	}
	private static boolean loadUIparts() throws IOException {
	
		// Returns false and loads nothing when both frame arrays exist; every other image in this
		// method loads only together with them.
		if (frameInnerImages != null && frameOuterImages != null)
			return false;
		// Eight inner and eight outer frames, read from files numbered 0 to 7.
		frameInnerImages = new Image[8];
		frameOuterImages = new Image[8];
		
		for (byte i = 0; i <frameOuterImages.length; i++) {
			frameInnerImages[i] = createImage("/c/f/kuang_nei_" + i);
			frameOuterImages[i] = createImage("/c/f/kuang_wai_" +i);
		}
		moneyNumbers = splitImages(createImage("/c/f/money"), 1, 11, 0);		
		goldIcon = createImage("/c/f/gold");
		yesButton = createImage("/c/f/yes");
		backButton = createImage("/c/f/back");
		cancelButton = createImage("/c/f/cancel");
		skipButton = createImage("/c/f/skip");
		quitButton=createImage("/c/f/quit");
		
		arrowIcon = createImage("/c/f/xzjt");
		anButtons=splitImages(createImage("/c/f/anbutton"), 
				1, 2, 0);
		menuIcons=splitImages(createImage("/c/f/menuicon"), 
				1, 3, 0);
		// The only sheet in this method read with a full path and file extension.
		rIcons=splitImages(createImage("/h/ricon.png"), 
				1, 3, 0);
		
		shadow2Images=splitImages(createImage("/c/c/shadow2"),1,3 , 0);
		shadow3Images=splitImages(createImage("/c/c/shadow3"),1,4 , 0);
		
		Log.print("**********  loadUIparts() 执行完毕");
		return true;
	}
		
	private static void loadLeftMenuRes() throws IOException {
		// lsNumbers, like moneyNumbers, has 11 images in one row; ziImages is one column of 9.
		lsNumbers = splitImages(createImage("/c/f/LSnum"), 1, 11, 0);
		jtArrows = splitImages(createImage("/c/f/jt"), 1, 3, 0);
		equipIcons = splitImages(createImage("/c/f/zhuangbei"), 1, 6, 0);		
		buttonNormal = createImage("/c/f/bt_0");
		buttonPressed = createImage("/c/f/bt_1");						
		ziImages = splitImages(createImage("/c/f/zi"), 9, 1, 0);		
		skillIcons = splitImages(createImage("/c/f/skill_i"), 1, 3, 0);
		Log.print("**********  loadLeftMenuRes() 执行完毕");
		
		System.gc();
	}

	/**
	 * Nulls exactly the seven fields that loadLeftMenuRes sets.
	 */
	private static void releaseLeftMenuRes() {
		lsNumbers=null;
		jtArrows=null;
		equipIcons=null;
		buttonNormal=null;
		buttonPressed=null;		
		ziImages=null;		
		skillIcons=null;
		System.gc();
	}	
	
	
	public static void loadPersonalRes(String sid) {
		try {
			 // The first image uses the same file for every sid; the small image and skill effect
			 // are /c/h/<sid> and /c/h/<sid>_s.
			 personalImage = createImage("/c/h/texiao");
			 personalImageSmall= createImage("/c/h/" + sid);
			 skillEffectImage=createImage("/c/h/" + sid +"_s");
		} catch (IOException e) {
			Log.print("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<" + e);
			Log.print("@<com.molyfun.engine.resource.Res.loadPersonal>");
			e.printStackTrace();
			Log.end();
			if (!DebugFlags.silent || !DebugFlags.muted) {
				Alert alert = new Alert(e.toString(), "@<com.molyfun.engine.resource.Res.loadPersonal>  出现异常!", null,
						AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				TheInnOfJustice.getDisplay().setCurrent(alert);
			}
		}
		
	}
	
	public static void releasePersonalRes() {
		skillEffectImage=null;
		personalImageSmall= null;
		personalImage=null;
		System.gc();
	}
	
	
	
	private static Image cropImage(Image src, int x, int y, int width, int height, int transform) {
		// Copies a region of src with the given transform through the MIDP Image.createImage
		// overload.
		return Image.createImage(src, x, y, width, height, transform);
	}

	public static Image createImage(String name) throws IOException {
		// The name is a resource path inside the application archive; no extension is added.
		return Image.createImage(name);
	}

	/**
	 * Cuts img into rows × cols equal cells in row-major order. With 2 rows, 3 columns and a 90 ×
	 * 40 image, each cell is 30 × 20 and index 4 starts at (30, 20). Integer division drops any
	 * leftover pixels at the right and bottom edges.
	 */
	public static Image[] splitImages(Image img, int rows, int cols, int transform) {
		Image[] imgs = new Image[rows * cols];
		Image part;
		int partw, parth;
		partw = img.getWidth() / cols;
		parth = img.getHeight() / rows;

		// The byte counter limits one call to 127 cells.
		for (byte i = 0; i <imgs.length; i++) {
			part = cropImage(img, i % cols * partw, i / cols * parth, partw, parth, transform);
			imgs[i] = part;
		}
		return imgs;
	}

	/**
	 * Works like splitImages but indexes cells [row][column]; for example, emotions cut 6 × 2 has
	 * emotions[5][1] as its last cell.
	 */
	private static Image[][] splitImageGrid(Image img, int rows, int cols, int transform) {
		Image[][] imgs = new Image[rows][cols];
		Image part;
		int partw, parth;
		partw = img.getWidth() / cols;
		parth = img.getHeight() / rows;
		for (byte i = 0; i < rows; i++) {
			for (byte j = 0; j < cols; j++) {
				part = cropImage(img, j * partw, i * parth, partw, parth, transform);				
				imgs[i][j] = part;				
			}
		}
		return imgs;
	}
	
}
