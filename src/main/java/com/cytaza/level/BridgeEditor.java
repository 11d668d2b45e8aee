/*
 * Runs the bridge editor screen. create loads the level's art, anchors, fonts and any saved
 * bridge. render draws the grid, the placed members, the live preview and the HUD each frame. The
 * touch callbacks work as a press, drag and release cycle: touchDown picks a start joint,
 * touchDragged updates the preview sprite or records a freehand path, and touchUp either presses a
 * HUD button or commits members through addGirder. Placed members are tracked twice: girders holds
 * BridgeJoint records with prev/next links, and drawables holds their sprites, alongside static
 * usage counters checked against the level limits. Pressing play rebuilds the links from the
 * geometry and hands control to levelScreen, whose running state reroutes render and input until
 * it stops; pause writes the bridge in the format loadBridge reads back.
 */
package com.cytaza.level;

import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.TextBounds;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;
import com.cytaza.bridgearchitect.R;
import com.cytaza.support.GameSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the application listener and, after create registers it, as the input processor, so
 * the frame code and the touch callbacks share every field below directly.
 */
public final class BridgeEditor extends InputAdapter implements ApplicationListener {
	/**
	 * Working level number used for art, geometry and level-specific branches; the sandbox level
	 * is redirected to 7 here while savedLevel keeps the number passed in.
	 */
	static int level;
	static int savedLevel;
	static boolean isSandbox;
	/**
	 * Points of the level's ground outline from LevelGeometry.loadLevelAnchors; placement rejects
	 * an endpoint inside this polygon unless that endpoint is on a ground joint. dispose clears
	 * and nulls it.
	 */
	static ArrayList groundAnchors;
	/**
	 * Road height reference: isOnRoadLine treats a drag as a road run only when it starts at
	 * groundPoint.y, and isOutsideDeckBand requires both prefab ends at this height.
	 */
	static Vector2 groundPoint;
	static Vector2 spawnPoint;
	static int totalBudget;
	static int bridgeWidth = 0;
	/**
	 * Filled when play is pressed with every member reachable from a ground anchor, in discovery
	 * order; it is cleared at the start of each such pass.
	 */
	static ArrayList highlightedGirders = new ArrayList();
	/**
	 * Material counters shared through static state; addGirder raises them and removal lowers them
	 * through adjustMaterialCount, and hasMaterial compares them with the level limits.
	 */
	static int usedGirders = 0;
	static int usedRopes = 0;
	static int usedPrefabs = 0;
	Sprite rightEndSprite;
	public LevelScreen levelScreen;
	BitmapFont font;
	int camOffsetX;
	int camOffsetY;
	BridgeJoint groundJoint;
	Sprite zoomOutSprite;
	float regionHeight;
	BridgeStats stats;
	BridgeHudRenderer buttonPanel;
	boolean reducedTextures;
	ArrayList simplifiedPath;
	private SpriteBatch batch;
	private TextureAtlas uiAtlas;
	float regionX;
	float regionY;
	float regionWidth;
	Sprite zoomInSprite;
	private TextureAtlas levelAtlas;
	private ImmediateModeRenderer10 lineRenderer;
	Sprite deleteSprite;
	Sprite playSprite;
	Sprite girderSprite;
	Sprite ropeSprite;
	Sprite undoSprite;
	Sprite prefabSprite;
	Sprite magnetSprite;
	Sprite rope2Sprite;
	Sprite girder2Sprite;
	Sprite penSprite;
	Sprite plusSprite;
	Sprite trussSprite;
	Sprite prefabItemSprite;
	Sprite trussTemplate;
	Sprite trussASprite;
	Sprite prefabTemplate;
	Sprite truss2Template;
	Sprite truss2Sprite;
	float touchDownX;
	float touchDownY;
	public OrthographicCamera camera;
	Sprite levelImage;
	Sprite levelImageBlue;
	Sprite leftEndSprite;
	public OptionsScreen options;
	/**
	 * Bottom-left corner of each of the 11 HUD buttons, stored as x,y pairs by button index, so
	 * button i occupies slots 2i and 2i+1; findButtonAt tests a 64 by 64 box from there.
	 */
	private int[] buttonPositions;
	private boolean[] buttonEnabled;
	Color highlightColor;
	/**
	 * Tool flags; each tool handler sets one of the four and clears the other three, and
	 * currentMaterialType derives the material from them.
	 */
	boolean girderMode;
	boolean ropeMode;
	boolean deleteMode;
	boolean prefabMode;
	boolean showSimulateHint;
	boolean magnetHintShown;
	boolean penHintShown;
	boolean showSwitchCableHint;
	boolean showSwitchGirderHint;
	/**
	 * Ground attachment points from LevelGeometry.loadLegacyAnchors; any joint lookup that lands
	 * near one returns groundJoint rather than a member.
	 */
	List anchorPoints;
	/**
	 * BridgeJoint records in creation order; pause saves prev/next links as indices into this
	 * list, so its order is the save order.
	 */
	List girders;
	/**
	 * Sprites actually drawn: one segment plus two joint markers per member, added by addGirder
	 * and removed by detachGirder.
	 */
	List drawables;
	/**
	 * Joint found under the finger on the last touchDown; it becomes the existing joint at the
	 * start of the next member.
	 */
	BridgeJoint pendingJoint;
	Sprite previewSprite;
	/**
	 * Becomes 1 when a tap-mode touchDown finds a start joint and returns to 0 on the following
	 * touchUp; while it is 1, dragging previews a member instead of panning.
	 */
	int pressCount;

	final int girderMaxLength = 120;
	final int ropeMaxLength = 960;
	/**
	 * SpawnEntry records for undo: placed 1 means a member was added, 0 means one was removed;
	 * undo consumes the last entry.
	 */
	List actionHistory;
	public boolean simulating;
	boolean magnetOn;
	boolean magnetLocked;
	boolean ropeUpgraded;
	boolean ropeSelected;
	boolean girderUpgraded;
	boolean girderSelected;
	EditorHost host;
	boolean loadingPending;
	boolean exitCountdown;
	boolean fitMode;
	Vector2 unusedPlaceholder;
	boolean zoomToFitEnabled;
	String saveFilePrefix;
	public boolean showUi;
	public boolean inputReady;
	LevelSettings levelInfo;
	/**
	 * anchorX/anchorY are the start point of the member being drawn; previewX/previewY are its
	 * current end; lastAttachX/lastAttachY hold the point the magnet last grabbed.
	 */
	float anchorX;
	float anchorY;
	float previewX;
	float previewY;
	float lastAttachX;
	float lastAttachY;
	/**
	 * Freehand path in bridge coordinates, with the start joint first and later samples rounded to
	 * multiples of 5.
	 */
	ArrayList pathPoints;
	/**
	 * Material type saved by toggleDeleteMode so leaving delete mode restores the tool in use
	 * before it.
	 */
	int savedMode;
	/**
	 * Grid cell under the cursor for the coordinate readout; -1 hides the readout.
	 */
	int hoverX;
	int hoverY;
	boolean penOn;
	final boolean penLocked;
	String locale;
	boolean backPressed;

	public BridgeEditor(int levelNumber, EditorHost host, String locale, boolean penLocked, boolean zoomToFitEnabled) {
		options = null;
		buttonPositions = new int[22];
		buttonEnabled = new boolean[11];
		highlightColor = new Color(1.0F, 0.85F, 0.2F, 1.0F);
		girderMode = true;
		ropeMode = false;
		deleteMode = false;
		prefabMode = false;
		showSimulateHint = false;
		magnetHintShown = true;
		penHintShown = true;
		showSwitchCableHint = false;
		showSwitchGirderHint = false;
		anchorPoints = new ArrayList();
		girders = new ArrayList();
		drawables = new ArrayList();
		pendingJoint = null;
		previewSprite = null;
		pressCount = 0;
		actionHistory = new ArrayList();
		simulating = false;
		magnetOn = false;
		magnetLocked = false;
		ropeUpgraded = false;
		ropeSelected = false;
		girderUpgraded = false;
		girderSelected = false;
		loadingPending = false;
		exitCountdown = false;
		fitMode = false;
		this.zoomToFitEnabled = true;
		showUi = true;
		inputReady = false;
		pathPoints = new ArrayList();
		savedMode = -1;
		hoverX = -1;
		hoverY = -1;
		penOn = false;
		backPressed = false;
		saveFilePrefix = "bridge_save";
		this.locale = locale;
		level = levelNumber;
		this.host = host;
		isSandbox = false;
		savedLevel = level;
		// Level 25 is the sandbox: it reuses level 7's art and geometry, while savedLevel keeps 25
		// for the layout table and isSandbox makes loading and saving use slot 25.
		if (level == 25) {
			level = 7;
			isSandbox = true;
		}

		this.penLocked = penLocked;
		this.zoomToFitEnabled = zoomToFitEnabled;
	}

	private void placeSprite(Sprite sprite, int index, float x, float y) {
		placeSprite(sprite, index, x, y, true);
	}

	/**
	 * Positions a HUD button and records its truncated coordinates and enabled flag under index,
	 * which is what findButtonAt hit-tests. girder and girder2 share index 4, and rope and rope2
	 * share 5, so the later call's enabled flag is the one kept.
	 */
	private void placeSprite(Sprite sprite, int index, float x, float y, boolean enabled) {
		sprite.setPosition(x, y);
		buttonPositions[index * 2] = (int) x;
		buttonPositions[index * 2 + 1] = (int) y;
		buttonEnabled[index] = enabled;
	}

	/**
	 * Builds everything in an order the later steps depend on: settings before textures, levelInfo
	 * before the buttons whose enabled flags read it, fonts before the HUD objects that take them,
	 * and groundJoint, anchors and levelInfo before loadBridge, because addGirder and the totals
	 * use them. inputReady is set last, so touches arriving earlier are ignored.
	 */
	@Override
	public final void create() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		GameSettings.loadSettings();
		batch = new SpriteBatch();
		lineRenderer = new ImmediateModeRenderer10();
		levelInfo = VehicleType.layouts[savedLevel - 1];
		FileHandle handle = Gdx.files.internal("data/options2");
		uiAtlas = new TextureAtlas(handle);
		Array regions = uiAtlas.getRegions();
		TextureAtlas.AtlasRegion region = null;
		// Scans every region and keeps the last one named prefab; its rectangle is later used to
		// crop the prefab texture by member length.
		for (int idx = 0; idx < regions.size; idx++) {
			region = ((TextureAtlas.AtlasRegion) regions.get(idx)).name.equals("prefab")
					? (TextureAtlas.AtlasRegion) regions.get(idx) : region;
		}
		if (region != null) {
			// Converts the prefab region into texture coordinates by dividing by 256 and 512; for
			// example, a region starting at pixel x 128 gives regionX 0.5. render crops prefab
			// sprites from these four values.
			regionX = region.getRegionX() / 256.0F;
			regionY = region.getRegionY() / 512.0F;
			regionWidth = region.originalWidth / 256.0F;
			regionHeight = region.originalHeight / 512.0F;
		}

		zoomOutSprite = uiAtlas.createSprite("zoomm");
		placeSprite(zoomOutSprite, 1, 5.0F, 1.0F);
		zoomInSprite = uiAtlas.createSprite("zoomp");
		placeSprite(zoomInSprite, 2, 5.0F, 72.0F);
		playSprite = uiAtlas.createSprite("play");
		// Places play near the top left: y is 480 minus the sprite height minus a 1-unit margin.
		placeSprite(playSprite, 3, 1.0F, 480.0F - playSprite.getHeight() - 1.0F);
		deleteSprite = uiAtlas.createSprite("delete");
		placeSprite(deleteSprite, 0, 720.0F - deleteSprite.getWidth() - 1.0F, 415.0F);
		girderSprite = uiAtlas.createSprite("girder");
		// The girder button starts tinted because girderMode starts true; refreshToolButtons
		// resets the buttons of inactive tools to white.
		placeSprite(girderSprite, 4, 720.0F - deleteSprite.getWidth(), 316.0F, true);
		girderSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
		girder2Sprite = uiAtlas.createSprite("girder2");
		placeSprite(girder2Sprite, 4, 720.0F - deleteSprite.getWidth(), 316.0F,
				levelInfo.girderLimit > 0 || levelInfo.hasGirderUpgrade);
		ropeSprite = uiAtlas.createSprite("rope");
		placeSprite(ropeSprite, 5, 720.0F - deleteSprite.getWidth(), 216.0F, true);
		rope2Sprite = uiAtlas.createSprite("rope2");
		placeSprite(rope2Sprite, 5, 720.0F - deleteSprite.getWidth(), 216.0F,
				levelInfo.ropeLimit > 0 || levelInfo.hasRopeUpgrade);
		undoSprite = uiAtlas.createSprite("undo");
		placeSprite(undoSprite, 6, 720.0F - deleteSprite.getWidth() - 1.0F, 16.0F);
		prefabSprite = uiAtlas.createSprite("prefabic");
		placeSprite(prefabSprite, 7, 720.0F - deleteSprite.getWidth(), 116.0F, levelInfo.prefabLimit > 0);
		magnetSprite = uiAtlas.createSprite("magnet");
		placeSprite(magnetSprite, 8, 0.0F, 310.0F);
		penSprite = uiAtlas.createSprite("pen");
		placeSprite(penSprite, 9, 0.0F, 220.0F, !penLocked);
		plusSprite = uiAtlas.createSprite("plus");
		placeSprite(plusSprite, 10, 1.0F, 480.0F - plusSprite.getHeight() - 1.0F);
		trussSprite = uiAtlas.createSprite("truss");
		trussSprite.setSize(40.0F, 10.0F);
		prefabItemSprite = uiAtlas.createSprite("prefab");
		prefabItemSprite.setSize(40.0F, 10.0F);
		truss2Sprite = uiAtlas.createSprite("truss2");
		truss2Sprite.setSize(40.0F, 10.0F);
		trussTemplate = uiAtlas.createSprite("truss");
		truss2Template = uiAtlas.createSprite("truss2");
		trussASprite = uiAtlas.createSprite("trussA");
		prefabTemplate = uiAtlas.createSprite("prefab");
		int[] maxTexture = new int[1];
		// Reads the device's maximum texture size, which decides between the full and the
		// half-size level atlas below.
		Gdx.app.getGraphics().getGL10().glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTexture, 0);
		boolean lowResArt;
		// The half-size level art (data/levels/1024) is used when the device's maximum texture size
		// is under 2048, or when the host asks for low resolution. Scale 2 doubles the sprite sizes so they match.
		if (maxTexture[0] >= 2048 && (host == null || !host.isLowRes())) {
			lowResArt = false;
		} else {
			lowResArt = true;
		}
		if (host != null && host.isLowRes()) {
			reducedTextures = true;
		} else {
			reducedTextures = false;
		}

		String atlasPath = LevelGeometry.levelPath(level, lowResArt);
		int scale;
		if (lowResArt) {
			scale = 2;
		} else {
			scale = 1;
		}

		FileHandle atlasHandle = Gdx.files.internal(atlasPath);
		levelAtlas = new TextureAtlas(atlasHandle);
		levelImage = levelAtlas.createSprite("liv" + level);
		levelImageBlue = levelAtlas.createSprite("blu liv" + level);
		// Bridge width is the level image width times the art scale; for example, a 1024-wide
		// half-size image at scale 2 gives 2048 world units. Camera limits, fit zoom and the grid
		// all use this width.
		bridgeWidth = (int) levelImage.getWidth() * scale;
		levelImage.setBounds(0.0F, 0.0F, bridgeWidth, 480.0F);
		levelImageBlue.setBounds(0.0F, 0.0F, bridgeWidth, 480.0F);
		// Levels in this list get an x1 end piece; levels also named in the inner exclusion list
		// get no x2, so rightEndSprite stays null for them and both render and LevelScreen receive
		// null.
		if (level == 2 || level == 3 || level == 5 || level == 6 || level == 8 || level == 9 || level == 11
				|| level == 13 || level == 14 || level == 19 || level == 26 || level == 16 || level == 17 || level == 18
				|| level == 20 || level == 21 || level == 30 || level == 23 || level == 28 || level == 31) {
			leftEndSprite = levelAtlas.createSprite("x1");
			if (level != 5 && level != 9 && level != 3 && level != 11 && level != 16 && level != 18 && level != 20
					&& level != 21 && level != 23 && level != 31) {
				rightEndSprite = levelAtlas.createSprite("x2");
			}
			if (leftEndSprite != null) {
				leftEndSprite.setBounds(0.0F, 0.0F, leftEndSprite.getWidth() * scale, leftEndSprite.getHeight() * scale);
			}
			if (rightEndSprite != null) {
				rightEndSprite.setBounds(0.0F, 0.0F, rightEndSprite.getWidth() * scale, scale * rightEndSprite.getHeight());
			}
			// Hard-coded world positions for the end pieces; a listed level without a case here
			// keeps the (0,0) position set by setBounds.
			if (level == 2) {
				leftEndSprite.setPosition(0.0F, 157.0F);
				rightEndSprite.setPosition(756.0F, 156.0F);
			}
			if (level == 5) {
				leftEndSprite.setPosition(597.0F, 156.0F);
			}
			if (level == 6) {
				leftEndSprite.setPosition(0.0F, 195.0F);
				rightEndSprite.setPosition(732.0F, 196.0F);
			}
			if (level == 8) {
				leftEndSprite.setPosition(0.0F, 197.0F);
				rightEndSprite.setPosition(1125.0F, 197.0F);
			}
			if (level == 3) {
				leftEndSprite.setPosition(201.0F, 0.0F);
			}
			if (level == 9) {
				leftEndSprite.setPosition(-35.0F, -42.0F);
			}
			if (level == 11) {
				leftEndSprite.setPosition(0.0F, 0.0F);
			}
			if (level == 13) {
				leftEndSprite.setPosition(0.0F, 215.0F);
				rightEndSprite.setPosition(1479.0F, 215.0F);
			}
			if (level == 14) {
				leftEndSprite.setPosition(148.0F, 0.0F);
				rightEndSprite.setPosition(634.0F, 0.0F);
			}
			if (level == 30) {
				leftEndSprite.setPosition(0.0F, 266.0F);
				rightEndSprite.setPosition(1079.0F, 261.0F);
			}
			if (level == 26) {
				leftEndSprite.setPosition(37.0F, 67.0F);
				rightEndSprite.setPosition(1270.0F, 34.0F);
			}
			if (level == 19) {
				leftEndSprite.setPosition(0.0F, 112.0F);
				rightEndSprite.setPosition(1000.0F, 112.0F);
			}
			if (level == 16) {
				leftEndSprite.setPosition(0.0F, 0.0F);
			}
			if (level == 28) {
				leftEndSprite.setPosition(0.0F, 0.0F);
			}
		}
		if (level == 11 || level == 16) {
			leftEndSprite.setSize(2048.0F, 64.0F);
		}
		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();
		// The camera only holds the offset and zoom: render applies them itself through
		// glTranslatef and glScalef, the batch projection stays fixed at 720 by 480, and
		// camera.update is not called in this class.
		camera = new OrthographicCamera(screenWidth, screenHeight);
		camera.position.set(0.0F, 0.0F, 0.0F);
		camera.zoom = 1.0F;
		camOffsetX = 0;
		camOffsetY = 0;
		// Zero-length sentinel that stands for being attached to the ground; joint lookups return
		// it for points near anchorPoints, and pause writes it as index -1.
		groundJoint = new BridgeJoint(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, null, null, 0);
		LevelGeometry.loadLegacyAnchors(anchorPoints, level);
		groundAnchors = new ArrayList();
		LevelGeometry.loadLevelAnchors(level, groundAnchors);
		// Road height comes from the anchors unless a level overrides it; spawnPoint is the same
		// object as groundPoint except on levels 7 and 31.
		groundPoint = LevelGeometry.findNearestAnchorY(groundAnchors, anchorPoints);
		if (level == 8 || level == 7) {
			groundPoint = new Vector2(0.0F, 200.0F);
		}
		if (level == 19) {
			groundPoint = new Vector2(0.0F, 120.0F);
		}
		if (level != 7) {
			spawnPoint = groundPoint;
		} else {
			spawnPoint = new Vector2(0.0F, 254.0F);
		}
		if (level == 31) {
			spawnPoint = new Vector2(0.0F, 205.0F);
		}

		// The first match wins: each test uses contains, so a locale string holding more than one
		// of these codes gets the font of the earliest test.
		if (locale.contains("zh")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-zh.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-zh.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("ru")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-ru.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-ru.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("ko")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-ko.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-ko.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("de")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-de.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-de.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("spa")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-es.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-es.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("por")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-pt.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-pt.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else if (locale.contains("fr")) {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font-fr.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font-fr.png");
			font = new BitmapFont(fontFile, fontImage, false);
		} else {
			FileHandle fontFile = Gdx.files.internal("data/fonts/font.fnt");
			FileHandle fontImage = Gdx.files.internal("data/fonts/font.png");
			font = new BitmapFont(fontFile, fontImage, false);
		}
		font.setColor(Color.WHITE);
		font.setScale(1.0F);
		buttonPanel = new BridgeHudRenderer(lineRenderer, host, font, girderSprite, girder2Sprite, ropeSprite, rope2Sprite, prefabSprite);
		levelScreen = new LevelScreen(uiAtlas);
		levelScreen.bindHud(levelImage, leftEndSprite, rightEndSprite, font, host, buttonPanel);
		options = new OptionsScreen(font, uiAtlas, buttonPanel, host);
		// loadBridge first clears the bridge and counters through resetBridge, so the counters
		// reflect only what was loaded; a load failure leaves the bridge empty or partly loaded.
		loadBridge(isSandbox ? 25 : level, GameSettings.saveToSd);
		totalBudget = levelInfo.girderLimit + levelInfo.ropeLimit + levelInfo.prefabLimit;
		if (level == 1) {
			showSimulateHint = true;
		}

		if (level == 16) {
			showSwitchCableHint = true;
		}

		if (level == 18) {
			showSwitchGirderHint = true;
		}

		if (levelInfo.hasRopeUpgrade) {
			ropeUpgraded = true;
		}

		if (levelInfo.hasGirderUpgrade) {
			girderUpgraded = true;
		}

		// Unpacks GameSettings.backColor as 0xRRGGBB; dividing by 256 maps a channel of 255 to
		// about 0.996 rather than 1.
		float bgR = GameSettings.backColor >> 16 & 0xff;
		float bgG = GameSettings.backColor >> 8 & 0xff;
		float bgB = GameSettings.backColor & 0xff;
		Gdx.app.getGraphics().getGL10().glClearColor(bgR / 256.0F, bgG / 256.0F, bgB / 256.0F, 1.0F);
		stats = new BridgeStats(level, reducedTextures);
		// Every level after the first opens in fit mode showing the whole bridge; the first tap or
		// back press returns to zoom 1.
		if (level > 1) {
			fitMode = true;
			fitCameraToBridge();
		}

		inputReady = true;
	}

	/**
	 * While levelScreen is not running, draws the editor in layers: preview, members, anchor
	 * markers and labels in one batch pass, then grid lines, dot grid, ground meshes, border,
	 * freehand path, reach wheel and angle gauge, and the HUD in a second batch pass. While it
	 * runs, drawing is delegated and the two-frame loading exit is handled.
	 */
	@Override
	public final void render() {
		GL10 gl10 = Gdx.app.getGraphics().getGL10();
		gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (levelScreen == null || !levelScreen.isRunning()) {
			// A set simulating flag makes the next editor frame clear every member and counter
			// through resetBridge before drawing.
			if (simulating) {
				resetBridge();
			}
			batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, 720.0F, 480.0F);
			batch.begin();
			batch.setColor(Color.WHITE);
			gl10.glTranslatef(camera.position.x, camera.position.y, 0.0F);
			gl10.glScalef(camera.zoom, camera.zoom, 1.0F);
			if (previewSprite != null) {
				// Crops the shared prefab texture to the preview's length: the right texture edge
				// moves by width/240 of the region, so a 120-unit piece shows half the region and
				// a 240-unit piece all of it.
				if (prefabMode) {
					previewSprite.setRegion(regionX, regionY, regionX + previewSprite.getWidth() / 240.0F * regionWidth,
							regionY + regionHeight);
				}
				// Rotations of 90 degrees or more flip the preview for this draw, so the texture is
				// not drawn upside down; it is flipped back after it.
				if (Math.abs(previewSprite.getRotation()) >= 90.0F) {
					previewSprite.flip(true, true);
				}
				previewSprite.draw(batch);
				if (Math.abs(previewSprite.getRotation()) >= 90.0F) {
					previewSprite.flip(true, true);
				}
			}
			// With reduced textures, the truss templates switch between fixed texture rows
			// depending on whether the view is scaled below 1, as in the fit view.
			if (reducedTextures) {
				if (camera.zoom < 1.0F) {
					trussTemplate.setRegion(0.0F, 0.58984375F, 1.0F, 0.640625F);
					truss2Template.setRegion(0.0F, 0.640625F, 0.00390625F, 0.6425781F);
				} else {
					trussTemplate.setRegion(0.0F, 0.640625F, 1.0F, 0.6894531F);
					truss2Template.setRegion(0.0F, 0.58984375F, 1.0F, 0.640625F);
				}
			}
			// Unpacks GameSettings.drawColor as 0xRRGGBB; members, anchor markers and labels are
			// all tinted with it.
			float red = (GameSettings.drawColor >> 16 & 0xff) / 256.0F;
			float green = (GameSettings.drawColor >> 8 & 0xff) / 256.0F;
			float blue = (GameSettings.drawColor & 0xff) / 256.0F;
			// Drawables share a few template sprites, so each one is fully re-posed (color,
			// origin, position, rotation, size) right before its draw; no pose carries over
			// between segments. Joint markers are recolored here too, replacing the tint set in
			// createJoint.
			for (BridgeSegment seg : (List<BridgeSegment>) this.drawables) {
				// The prefab template is recropped to this piece's length and then flipped on both
				// axes; the recrop sets the texture coordinates afresh, so the flip does not build
				// up across draws.
				if (seg.sprite == prefabTemplate) {
					prefabTemplate.setRegion(regionX, regionY, regionX + seg.width / 240.0F * regionWidth,
							regionY + regionHeight);
					seg.sprite.flip(true, true);
				}
				seg.sprite.setColor(red, green, blue, 1.0F);
				seg.sprite.setOrigin(0.0F, 0.0F);
				seg.sprite.setPosition(seg.x, seg.y);
				seg.sprite.setRotation(seg.rotation);
				seg.sprite.setSize(seg.width, seg.height);
				seg.sprite.draw(batch);
			}
			// Each ground anchor gets a 16 by 16 marker centred on its point.
			for (Vector2 anchor : (List<Vector2>) anchorPoints) {
				trussASprite.setColor(red, green, blue, 1.0F);
				trussASprite.setSize(16.0F, 16.0F);
				trussASprite.setPosition(anchor.x - 8.0F, anchor.y - 8.0F);
				trussASprite.draw(batch);
			}
			BridgeStats hudStats = stats;
			BitmapFont labelFont = font;
			SpriteBatch hudBatch = batch;
			labelFont.setScale(0.45F);
			labelFont.setColor(red, green, blue, 0.95F);
			// Each label entry is a list holding a Vector2 position and then its text; null
			// entries are skipped, and the text is drawn 10 units above the point.
			for (int idx = 0; idx < hudStats.labels.size(); idx++) {
				ArrayList entry = (ArrayList) hudStats.labels.get(idx);
				if (entry != null) {
					Vector2 pos = (Vector2) entry.get(0);
					labelFont.drawMultiLine(hudBatch, (String) entry.get(1), (int) pos.x, (int) pos.y + 10);
				}
			}
			batch.end();
			float viewWidth = bridgeWidth;
			float viewHeight = 480.0F;
			gl10.glEnable(GL10.GL_BLEND);
			gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			float lineScale = 1.0F;
			// Grid spacing follows gridSize at zoom 1 or more and is fixed at 40 in the
			// scaled-down view.
			int gridStep = gridSize();
			if (camera.zoom < 1.0F) {
				gridStep = 40;
			}
			gl10.glPushMatrix();
			// Vertical lines are centred on y 240 and extend halfHeight up and down, which covers
			// 480 units at zoom 1 or more and 480/zoom when zoomed out.
			gl10.glTranslatef(0.0F, 240.0F, 0.0F);
			if (camera.zoom < 1.0F) {
				viewHeight = 480.0F / camera.zoom;
			}
			float halfHeight = viewHeight / 2.0F;
			int vCount = (int) (viewWidth / gridStep);
			int startIdx = 0;
			if (camera.zoom < 1.0F) {
				startIdx = -vCount;
			}
			// Lines are drawn thinner at zoom 2 and twice as thick below zoom 1, so their
			// on-screen width stays closer to constant after scaling.
			if (camera.zoom == 2.0F) {
				lineScale = 0.71428573F;
			}
			if (camera.zoom < 1.0F) {
				lineScale *= 2.0F;
			}
			for (int col = startIdx; col <= vCount; col++) {
				float lineHalf;
				// At step 20, odd lines are half width, so lines on 40-unit multiples stand out;
				// for example, column 3 at x 60 is thin and column 4 at x 80 is full width.
				if (gridStep == 20 && col % 2 != 0) {
					lineHalf = lineScale / 2.0F;
				} else {
					lineHalf = lineScale;
				}
				gl10.glPushMatrix();
				gl10.glTranslatef(gridStep * col, 0.0F, 0.0F);
				lineRenderer.begin(GL10.GL_TRIANGLE_STRIP);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(-lineHalf - lineHalf, -halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(-lineHalf - lineHalf, halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(-lineHalf, -halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(-lineHalf, halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(lineHalf, -halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(lineHalf, halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(lineHalf + lineHalf, -halfHeight, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(lineHalf + lineHalf, halfHeight, 0.0F);
				lineRenderer.end();
				gl10.glPopMatrix();
			}
			gl10.glPopMatrix();
			gl10.glPushMatrix();
			float halfViewWidth = viewWidth / 2.0F;
			int hCount = (int) (viewHeight / gridStep);
			gl10.glTranslatef(halfViewWidth, 0.0F, 0.0F);
			// The horizontal loop reuses startIdx, so it starts at 0 or, when zoomed out, at
			// -vCount, the same start as the vertical lines.
			for (; startIdx <= hCount; startIdx++) {
				float rowHalf;
				if (gridStep == 20 && startIdx % 2 != 0) {
					rowHalf = lineScale / 2.0F;
				} else {
					rowHalf = lineScale;
				}
				gl10.glPushMatrix();
				gl10.glTranslatef(0.0F, gridStep * startIdx, 0.0F);
				lineRenderer.begin(GL10.GL_TRIANGLE_STRIP);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(-halfViewWidth, -rowHalf - rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(halfViewWidth, -rowHalf - rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(-halfViewWidth, -rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(halfViewWidth, -rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(-halfViewWidth, rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.2F);
				lineRenderer.vertex(halfViewWidth, rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(-halfViewWidth, rowHalf + rowHalf, 0.0F);
				lineRenderer.color(0.8F, 0.8F, 0.8F, 0.0F);
				lineRenderer.vertex(halfViewWidth, rowHalf + rowHalf, 0.0F);
				lineRenderer.end();
				gl10.glPopMatrix();
			}
			gl10.glPopMatrix();
			gl10.glPushMatrix();
			// Dot grid: a 4 by 4 square at every 40-unit crossing, independent of the chosen grid
			// step.
			int cellsX = (int) (viewWidth / 40.0F);
			int cellsY = (int) (viewHeight / 40.0F);
			int row = 0;
			if (camera.zoom < 1.0F) {
				row = -cellsY;
			}
			for (; row < cellsY; row++) {
				for (int cell = 0; cell < cellsX; cell++) {
					lineRenderer.begin(GL10.GL_TRIANGLE_STRIP);
					lineRenderer.color(0.8F, 0.8F, 0.8F, 0.6F);
					lineRenderer.vertex(-2.0F + cell * 40, -2.0F + row * 40, 0.0F);
					lineRenderer.color(0.8F, 0.8F, 0.8F, 0.6F);
					lineRenderer.vertex(-2.0F + cell * 40, 2.0F + row * 40, 0.0F);
					lineRenderer.color(0.8F, 0.8F, 0.8F, 0.6F);
					lineRenderer.vertex(2.0F + cell * 40, -2.0F + row * 40, 0.0F);
					lineRenderer.color(0.8F, 0.8F, 0.8F, 0.6F);
					lineRenderer.vertex(2.0F + cell * 40, 2.0F + row * 40, 0.0F);
					lineRenderer.end();
				}
			}
			gl10.glPopMatrix();
			Gdx.gl.glDisable(GL10.GL_BLEND);
			BridgeStats statsCopy = stats;
			ImmediateModeRenderer10 lineRend = lineRenderer;
			// Converts zoom into screen pixels per world unit so the border line keeps a width of
			// 2 world units at any zoom or screen size.
			float pixelScale = camera.zoom * 1.0F * Gdx.graphics.getWidth() / 720.0F;
			Gdx.gl.glEnable(GL10.GL_BLEND);
			// meshes and axles are parallel lists read by the same index; sensor entries are drawn
			// as separate triangles and the others as strips.
			for (int idx = 0; idx < statsCopy.meshes.size(); idx++) {
				Mesh mesh = (Mesh) statsCopy.meshes.get(idx);
				Axle axle = (Axle) statsCopy.axles.get(idx);
				if (mesh != null) {
					if (axle.isSensor()) {
						mesh.render(GL10.GL_TRIANGLES);
					} else {
						mesh.render(GL10.GL_TRIANGLE_STRIP);
					}
				}
			}
			if (statsCopy.leftMesh != null) {
				statsCopy.leftMesh.render(GL10.GL_TRIANGLES);
			}
			if (statsCopy.rightMesh != null) {
				statsCopy.rightMesh.render(GL10.GL_TRIANGLES);
			}
			Gdx.gl.glDisable(GL10.GL_BLEND);
			Gdx.gl10.glLineWidth(2.0F * pixelScale);
			lineRend.begin(GL10.GL_LINE_STRIP);
			lineRend.color(1.0F, 1.0F, 1.0F, 1.0F);
			lineRend.vertex(0.0F, 0.0F, 0.0F);
			lineRend.color(1.0F, 1.0F, 1.0F, 1.0F);
			lineRend.vertex(0.0F, 480.0F, 0.0F);
			lineRend.color(1.0F, 1.0F, 1.0F, 1.0F);
			lineRend.vertex(bridgeWidth, 480.0F, 0.0F);
			lineRend.color(1.0F, 1.0F, 1.0F, 1.0F);
			lineRend.vertex(bridgeWidth, 0.0F, 0.0F);
			lineRend.color(1.0F, 1.0F, 1.0F, 1.0F);
			lineRend.vertex(0.0F, 0.0F, 0.0F);
			lineRend.end();
			Gdx.gl10.glLineWidth(1.0F);
			ImmediateModeRenderer10 lines = lineRenderer;
			ArrayList path = pathPoints;
			// The freehand path is drawn smoothed: each interior vertex is the average of itself
			// and its two neighbours, while the ends stay exact. For example, (0,0), (10,30),
			// (20,0) draws its middle vertex at (10,10).
			if (path.size() > 0) {
				gl10.glPushMatrix();
				gl10.glTranslatef(0.0F, 0.0F, 0.0F);
				gl10.glLineWidth(3.0F);
				lines.begin(GL10.GL_LINE_STRIP);
				Vector2 first = (Vector2) path.get(0);
				lines.color(1.0F, 1.0F, 0.0F, 1.0F);
				lines.vertex(first.x, first.y, 0.0F);
				for (int idx = 1; idx < path.size() - 1; idx++) {
					Vector2 prev = (Vector2) path.get(idx - 1);
					Vector2 mid = (Vector2) path.get(idx);
					Vector2 next = (Vector2) path.get(idx + 1);
					lines.color(1.0F, 1.0F, 0.0F, 1.0F);
					lines.vertex((prev.x + mid.x + next.x) / 3.0F, (prev.y + mid.y + next.y) / 3.0F,
							0.0F);
				}
				Vector2 last = (Vector2) path.get(path.size() - 1);
				lines.color(1.0F, 1.0F, 0.0F, 1.0F);
				lines.vertex(last.x, last.y, 0.0F);
				lines.end();
				gl10.glLineWidth(1.0F);
				gl10.glPopMatrix();
			}
			// With the viewfinder option, device tilt pans the camera, scaled by frame time so the
			// speed does not depend on frame rate.
			if (GameSettings.viewfinder) {
				panCamera(-Gdx.input.getAccelerometerY() * Gdx.graphics.getDeltaTime() * 20.0F,
						-Gdx.input.getAccelerometerX() * Gdx.graphics.getDeltaTime() * 20.0F);
			}
			// Draws a reach wheel of 20 spokes, one every 18 degrees, around the preview end; its
			// radius is 200/zoom, so its size on screen stays about the same.
			if (previewSprite != null) {
				ImmediateModeRenderer10 rend2 = lineRenderer;
				float previewBaseX = previewX;
				float previewBaseY = previewY;
				float radius = 200.0F / camera.zoom;
				Color color = previewSprite.getColor();
				gl10.glEnable(GL10.GL_BLEND);
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl10.glPushMatrix();
				float spokeHalf = radius / 16.0F;
				gl10.glTranslatef(previewBaseX, previewBaseY, 0.0F);
				for (int spoke = 0; spoke < 20; spoke++) {
					gl10.glPushMatrix();
					gl10.glRotatef(spoke * 18, 0.0F, 0.0F, 1.0F);
					gl10.glTranslatef(radius / 2.0F, 0.0F, 0.0F);
					rend2.begin(GL10.GL_TRIANGLE_FAN);
					rend2.color(color.r, color.g, color.b, 0.2F);
					rend2.vertex(-5.0F, -spokeHalf, 0.0F);
					rend2.color(color.r, color.g, color.b, 0.2F);
					rend2.vertex(-5.0F, spokeHalf, 0.0F);
					rend2.color(color.r, color.g, color.b, 0.2F);
					rend2.vertex(5.0F, spokeHalf, 0.0F);
					rend2.color(0.8F, 0.8F, 0.8F, 0.2F);
					rend2.vertex(5.0F, -spokeHalf, 0.0F);
					rend2.end();
					gl10.glPopMatrix();
				}
				gl10.glPopMatrix();
				Gdx.gl.glDisable(GL10.GL_BLEND);
			}
			// The angle gauge is drawn at a fixed screen spot after glLoadIdentity, so it ignores
			// camera pan and zoom.
			if (GameSettings.drawingInfo && previewSprite != null) {
				ImmediateModeRenderer10 rend2 = lineRenderer;
				float dx = anchorX - previewX;
				float dy = anchorY - previewY;
				Color color = highlightColor;
				gl10.glEnable(GL10.GL_BLEND);
				gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl10.glPushMatrix();
				gl10.glLoadIdentity();
				gl10.glTranslatef(200.0F, 390.0F, 0.0F);
				int angleDeg = (int) (LevelGeometry.normalizeAngle(dx, dy) / Math.PI * 180.0);
				// Converts the member angle into arc steps at 50 per full turn; for example, 90
				// degrees gives 12 steps, and the sign picks the arc direction.
				int arcSteps = angleDeg * 50 / 360;
				int sign;
				if (arcSteps < 0) {
					sign = -1;
				} else {
					sign = 1;
				}

				SpokeRenderer.drawSpokes(gl10, rend2, Math.abs(arcSteps), sign, 150.0F, color, false);
				SpokeRenderer.drawSpokes(gl10, rend2, Math.abs(arcSteps), sign, 75.0F, color, true);
				if (angleDeg != 0) {
					SpokeRenderer.drawTick(gl10, rend2, 0.0F, 30.0F, sign, color);
					SpokeRenderer.drawTick(gl10, rend2, 0.0F, -30.0F, sign, color);
					SpokeRenderer.drawTick(gl10, rend2, angleDeg, -30.0F, -sign, color);
					SpokeRenderer.drawTick(gl10, rend2, angleDeg, 30.0F, -sign, color);
				}
				SpokeRenderer.drawBeam(gl10, rend2, 0.0F, 75.0F, 0.0F, color);
				SpokeRenderer.drawBeam(gl10, rend2, 0.0F, 75.0F, 0.0F, color);
				SpokeRenderer.drawBeam(gl10, rend2, angleDeg, 47.5F, 37.5F, color);
				gl10.glPopMatrix();
				Gdx.gl.glDisable(GL10.GL_BLEND);
			}
			batch.begin();
			undoSprite.draw(batch);
			zoomOutSprite.draw(batch);
			zoomInSprite.draw(batch);
			// With the UI hidden only undo, the zoom buttons and plus are drawn, which matches the
			// buttons findButtonAt still accepts in that state.
			if (showUi) {
				if (levelInfo.ropeLimit > 0) {
					if (ropeSelected) {
						rope2Sprite.draw(batch);
					} else {
						ropeSprite.draw(batch);
					}
				}
				if (levelInfo.girderLimit > 0) {
					if (girderSelected) {
						girder2Sprite.draw(batch);
					} else {
						girderSprite.draw(batch);
					}
				}
				if (levelInfo.prefabLimit > 0) {
					prefabSprite.draw(batch);
				}
				playSprite.draw(batch);
				deleteSprite.draw(batch);
				magnetSprite.draw(batch);
				if (!penLocked) {
					penSprite.draw(batch);
				}
			} else {
				plusSprite.draw(batch);
			}
			font.setColor(Color.WHITE);
			font.setScale(0.8F);
			if (hoverX != -1) {
				// The hover readout shows grid indices, not world units: hoverX 120 at grid 40
				// prints as 3.
				font.draw(batch, hoverX / gridSize() + "," + hoverY / gridSize(), 100.0F, 460.0F);
			}
			font.setScale(1.0F);
			// Usage counter of the active material against its level limit, hidden in fit mode.
			if (!fitMode) {
				if (girderMode) {
					font.draw(batch, usedGirders + "/" + levelInfo.girderLimit, 360.0F, 460.0F);
				}
				if (ropeMode) {
					font.draw(batch, usedRopes + "/" + levelInfo.ropeLimit, 360.0F, 460.0F);
				}
				if (prefabMode) {
					font.draw(batch, usedPrefabs + "/" + levelInfo.prefabLimit, 360.0F, 460.0F);
				}
			}
			if (showSimulateHint) {
				font.setScale(0.8F);
				font.setColor(0.8F, 0.0F, 0.1F, 1.0F);
				font.draw(batch, host.getString2(R.string.SPSimulation), 80.0F, 460.0F);
				TextBounds undoBounds = font.getBounds(host.getString2(R.string.SPUndo));
				font.draw(batch, host.getString2(R.string.SPUndo), 640.0F - undoBounds.width, 60.0F);
				TextBounds deleteBounds = font.getBounds(host.getString2(R.string.SPDelete));
				font.draw(batch, host.getString2(R.string.SPDelete), 640.0F - deleteBounds.width, 460.0F);
				font.draw(batch, host.getString2(R.string.SPZoomInOut), 80.0F, 74.0F);
				font.draw(batch, host.getString2(R.string.SPMagneticHook), 80.0F, 354.0F);
				if (!penLocked) {
					font.draw(batch, host.getString2(R.string.SPPenMode), 80.0F, 260.0F);
				}
			}
			if (showSwitchCableHint) {
				font.setScale(0.8F);
				font.setColor(0.8F, 0.0F, 0.1F, 1.0F);
				TextBounds cableBounds = font.getMultiLineBounds(host.getString2(R.string.SPSwitchCable));
				font.drawMultiLine(batch, host.getString2(R.string.SPSwitchCable),
						650.0F - cableBounds.width, 275.0F);
			}
			if (showSwitchGirderHint) {
				font.setScale(0.8F);
				font.setColor(0.8F, 0.0F, 0.1F, 1.0F);
				TextBounds girderBounds = font.getMultiLineBounds(host.getString2(R.string.SPSwitchGirder));
				font.drawMultiLine(batch, host.getString2(R.string.SPSwitchGirder),
						650.0F - girderBounds.width, 375.0F);
			}
			font.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			font.setScale(0.8F);
			// For a horizontal girder preview longer than 120, shows how many pieces it will take:
			// (width + 119) / 120 rounds up, so a width of 300 prints 3X.
			if (girderMode && previewSprite != null && previewSprite.getWidth() > 120.0F
					&& (previewSprite.getRotation() == 0.0F || previewSprite.getRotation() == -180.0F)) {
				int segCount = (int) ((previewSprite.getWidth() + 120.0F - 1.0F) / 120.0F);
				float previewLeft = previewSprite.getX();
				float halfW = previewSprite.getWidth() / 2.0F;
				// The label sits halfway along the preview; at -180 degrees the sprite extends
				// left of its position, so the offset is negated.
				float labelX = (previewSprite.getRotation() == 0.0F ? 1 : -1) * halfW + previewLeft;
				// The label position is converted from bridge coordinates to screen coordinates
				// with zoom and camera offset, the reverse of the conversion the touch handlers
				// apply.
				font.draw(batch, segCount + "X", labelX * camera.zoom + camera.position.x, previewSprite.getY() * camera.zoom + camera.position.y - 6.0F);
			}
			if (GameSettings.drawingInfo && previewSprite != null) {
				font.setColor(1.0F, 0.85F, 0.2F, 1.0F);
				float dx = anchorX - previewX;
				float dy = anchorY - previewY;
				int angleDeg = (int) (LevelGeometry.normalizeAngle(dx, dy) / Math.PI * 180.0);
				// Length in grid units with one decimal place: 100 world units at grid 40 gives
				// dist 25 and prints "L = 2.5".
				float dist = (float) Math.sqrt(dx * dx + dy * dy) / gridSize() * 10.0F;
				font.draw(batch, "L = " + (int) dist / 10 + "." + (int) (dist % 10.0F), 175.0F, 390.0F);
				String angleText = angleDeg + "~";
				TextBounds angleBounds = font.getBounds(angleText);
				// Places the angle text on an arc of radius 75 around (205, 400) at half the
				// member angle, since angleDeg/360*PI is half the angle in radians.
				font.draw(batch, angleText,
						205.0F - angleBounds.width / 2.0F + (float) Math.cos(angleDeg / 360.0F * Math.PI) * 75.0F,
						(float) Math.sin(angleDeg / 360.0F * Math.PI) * 75.0F + 400.0F);
			}
			batch.end();
			if (fitMode) {
				buttonPanel.render(gl10, batch);
			}
			if (options != null && options.isActive()) {
				OptionsScreen.resetState();
				options.draw();
			}
			return;
		} else {
			// While levelScreen runs it updates and draws itself; the editor adds only the loading
			// text.
			levelScreen.update(Gdx.app);
			levelScreen.render(Gdx.app);
			// Exit takes two frames: the first draws the loading text and sets exitCountdown, and
			// the next reports the finish to the host and exits, so the text is shown at least
			// once.
			if (loadingPending) {
				batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, 720.0F, 480.0F);
				batch.begin();
				font.setColor(0.992F, 0.823F, 0.152F, 1.0F);
				font.setScale(0.9F);
				TextBounds loadingBounds = font.getBounds(host.getString2(R.string.Loading));
				font.draw(batch, host.getString2(R.string.Loading), 640.0F - loadingBounds.width, 55.0F);
				batch.end();
				if (exitCountdown) {
					exitCountdown = false;
					loadingPending = false;
					if (host != null) {
						host.onLevelFinished();
					}
					Gdx.app.exit();
				} else {
					exitCountdown = true;
				}
				return;
			}
			return;
		}
	}

	@Override
	public final void resize(int width, int height) {
		// The batch always works in a 720 by 480 virtual space whatever the window size; touch
		// input is mapped into the same space.
		batch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, 720.0F, 480.0F);
	}

	@Override
	public final void dispose() {
		levelScreen.world.world.dispose();
		if (groundAnchors != null) {
			groundAnchors.clear();
		}

		groundAnchors = null;
		groundPoint = null;
		spawnPoint = null;
		batch.dispose();
		uiAtlas.dispose();
		levelAtlas.dispose();
		font.dispose();
		options.dispose();
		levelScreen.dispose();
		lineRenderer.dispose();
		BridgeStats statsCopy = stats;
		statsCopy.leftMesh.dispose();
		statsCopy.rightMesh.dispose();
		for (int idx = 0; idx < statsCopy.meshes.size(); idx++) {
			Mesh mesh = (Mesh) statsCopy.meshes.get(idx);
			if (mesh != null) {
				mesh.dispose();
			}
		}
		buttonPanel.gridMesh.dispose();
	}

	/**
	 * Writes the bridge in the format loadBridge reads: an int count, then for each member six
	 * floats (start x and y, end x and y, length, angle), its type, and prev and next indices.
	 * Indices point into girders, with -1 for ground and -2 for none. On failure the stream is
	 * closed and the error logged, and settings are still saved.
	 */
	@Override
	public final void pause() {
		int levelNumber;
		if (isSandbox) {
			levelNumber = 25;
		} else {
			levelNumber = level;
		}
		boolean saveToSdCard = GameSettings.saveToSd;
		DataOutputStream stream = null;
		try {
			if (saveToSdCard) {
				FileHandle handle = Gdx.files.external("bridgearchitect/" + saveFilePrefix + levelNumber);
				stream = new DataOutputStream(handle.write(false));
			} else {
				stream = host.openSaveStream(levelNumber);
			}
			stream.writeInt(girders.size());
			for (int idx = 0; idx < girders.size(); idx++) {
				BridgeJoint joint = (BridgeJoint) girders.get(idx);
				stream.writeFloat(joint.startX);
				stream.writeFloat(joint.startY);
				stream.writeFloat(joint.endX);
				stream.writeFloat(joint.endY);
				stream.writeFloat(joint.length);
				stream.writeFloat(joint.angle);
				stream.writeInt(joint.index);
				int prevIndex;
				if (joint.prev != null) {
					prevIndex = indexOfGirder(joint.prev);
				} else {
					prevIndex = -2;
				}

				int nextIndex;
				if (joint.next != null) {
					nextIndex = indexOfGirder(joint.next);
				} else {
					nextIndex = -2;
				}

				stream.writeInt(prevIndex);
				stream.writeInt(nextIndex);
			}
			stream.close();
		} catch (Exception e1) {
			StreamUtils.closeQuietly(stream);
			Gdx.app.log("Error", "Error while saving file " + saveFilePrefix + " " + e1);
		}
		GameSettings.saveSettings();
		if (levelScreen.isRunning()) {
			levelScreen.pause();
		}
	}

	/**
	 * Reloads settings and reapplies the clear color so background changes stored in settings show
	 * on return.
	 */
	@Override
	public final void resume() {
		GameSettings.loadSettings();
		float bgR = GameSettings.backColor >> 16 & 0xff;
		float bgG = GameSettings.backColor >> 8 & 0xff;
		float bgB = GameSettings.backColor & 0xff;
		Gdx.app.getGraphics().getGL10().glClearColor(bgR / 256.0F, bgG / 256.0F, bgB / 256.0F, 1.0F);
	}

	@Override
	public final boolean keyDown(int keycode) {
		// BACK and DEL count as back. Acting on key release only when the press was also seen
		// stops a back press from an earlier screen from firing here.
		if (keycode != Input.Keys.BACK && keycode != Input.Keys.DEL) {
			backPressed = false;
		} else {
			backPressed = true;
		}
		return false;
	}

	@Override
	public final boolean keyUp(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
			if (!backPressed) {
				return false;
			}

			backPressed = false;
			if (levelScreen.isRunning()) {
				levelScreen.reset();
				levelScreen.setRunning(false);
				levelScreen.resuming = false;
				if (host != null) {
					host.setUiVisible(false);
				}
			} else if (options.isActive()) {
				options.setActive(false);
			} else if (fitMode) {
				applyZoom(1.0F);
				fitMode = false;
			} else if (host != null && host.isMenuOpen()) {
				host.openMenu();
			} else {
				Gdx.app.exit();
			}
		}
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (keycode == Input.Keys.B) {
				fitMode = true;
				fitCameraToBridge();
			}
			if (keycode == Input.Keys.O) {
				closeDialog();
			}
			if (keycode == Input.Keys.C) {
				resetBridge();
			}
			if (keycode == Input.Keys.I) {
				showUi = !showUi;
			}
		}
		return false;
	}

	/**
	 * Returns the highest-index enabled button whose 64 by 64 box contains the point, with
	 * exclusive bounds, or -1. With the UI hidden only zoom out (1), zoom in (2), undo (6) and
	 * plus (10) respond; with it shown, plus does not.
	 */
	private int findButtonAt(int x, int y) {
		int found = -1;
		for (int idx = 0; idx < 11; idx++) {
			if (buttonEnabled[idx]
					&& (showUi || idx == 1 || idx == 2 || idx == 6 || idx == 10)
					&& (!showUi || idx != 10)
					&& x > buttonPositions[idx * 2] && x < buttonPositions[idx * 2] + 64
					&& y > buttonPositions[idx * 2 + 1]
					&& y < buttonPositions[idx * 2 + 1] + 64) {
				found = idx;
			}
		}
		return found;
	}

	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean handled;
		if (!inputReady) {
			handled = false;
		} else {
			// A negative x marks stylus input; a negative y requests deleting the nearest girder.
			int stylusInput = 0;
			int deleteRequest = 0;
			if (screenX < 0) {
				screenX = -screenX;
				if (girderMode || deleteMode) {
					stylusInput = 1;
				}
			}
			if (screenY < 0) {
				screenY = -screenY;
				deleteRequest = 1;
			}
			// Pen mode makes every girder or delete gesture freehand, the same as stylus input.
			int freehandInput = penOn && (girderMode || deleteMode) ? 1 : stylusInput;
			int worldX = (int) screenToWorldX(screenX);
			int worldY = (int) screenToWorldY(screenY);
			// Release routing in priority order: options dialog, running simulation, fit mode,
			// delete request, then HUD buttons or placement.
			if (options.isActive()) {
				handled = options.handleTap(worldX, worldY);
			} else if (levelScreen.isRunning()) {
				if (levelScreen.handleTap(worldX, worldY)) {
					// A tap that levelScreen reports as finishing starts the two-frame loading
					// exit handled in render.
					loadingPending = true;
					exitCountdown = false;
				}
				handled = true;
			} else if (fitMode) {
				applyZoom(1.0F);
				fitMode = false;
				handled = true;
			} else if (deleteRequest != 0) {
				// Delete requests convert the tap into bridge coordinates and remove the nearest
				// member within 40 units.
				removeGirderNear((int) ((worldX - camera.position.x) / camera.zoom), (int) ((worldY - camera.position.y) / camera.zoom), 40.0F);
				handled = true;
			} else {
				int tappedButton = findButtonAt(worldX, worldY);
				// Buttons respond only when no member preview or freehand path is in progress, so
				// a drag released over a button is still committed as a placement.
				if (tappedButton != -1 && previewSprite == null && pathPoints.size() <= 0) {
					// Play rebuilds every prev/next link from geometry. All links are cleared,
					// then each member touching an anchor is linked to groundJoint (next when its
					// start is on the anchor, prev when its end is). A sweep then follows each
					// frontier member's free tip and links members sharing that point, and stops
					// when a round finds nothing, which starts the simulation.
					if (tappedButton == 3) {
						showSimulateHint = false;
						ArrayList matched = new ArrayList();
						int matchCount = 0;
						if (highlightedGirders != null) {
							highlightedGirders.clear();
						}
						for (int idx = 0; idx < girders.size(); idx++) {
							BridgeJoint joint = (BridgeJoint) girders.get(idx);
							joint.prev = null;
							joint.next = null;
						}
						for (int anchorIdx = 0; anchorIdx < anchorPoints.size(); anchorIdx++) {
							Vector2 anchor = (Vector2) anchorPoints.get(anchorIdx);
							for (int idx = 0; idx < girders.size(); idx++) {
								BridgeJoint joint = (BridgeJoint) girders.get(idx);
								if (joint.startX == anchor.x && joint.startY == anchor.y || joint.endX == anchor.x && joint.endY == anchor.y) {
									if (joint.startX == anchor.x && joint.startY == anchor.y) {
										joint.next = groundJoint;
									}
									if (joint.endX == anchor.x && joint.endY == anchor.y) {
										joint.prev = groundJoint;
									}
									highlightedGirders.add(joint);
									matched.add(joint);
									matchCount++;
								}
							}
						}
						while (true) {
							int newCount = 0;
							// The free tip is the start when prev is already set and the end
							// otherwise; for example, a member whose end sits on an anchor has
							// prev set to ground, so the sweep continues from its start.
							for (int k = 0; k < matchCount; k++) {
								BridgeJoint joint = (BridgeJoint) matched.get(k);
								Vector2 tip;
								if (joint.prev != null) {
									tip = new Vector2(joint.startX, joint.startY);
								} else {
									tip = new Vector2(joint.endX, joint.endY);
								}

								for (int m = 0; m < girders.size(); m++) {
									BridgeJoint other = (BridgeJoint) girders.get(m);
									if (other != joint && (other.prev == null || other.next == null)
											&& (other.startX == tip.x && other.startY == tip.y || other.endX == tip.x && other.endY == tip.y)) {
										if (other.startX == tip.x && other.startY == tip.y
												&& other.next == null) {
											other.next = joint;
										}
										if (other.endX == tip.x && other.endY == tip.y
												&& other.prev == null) {
											other.prev = joint;
										}
										if (!highlightedGirders.contains(other)) {
											highlightedGirders.add(other);
										}
										matched.add(other);
										newCount++;
									}
								}
							}
							// matched holds the current frontier followed by the members found
							// this round; removing the first matchCount entries leaves only the
							// new frontier.
							for (int k = matchCount - 1; k >= 0; k--) {
								matched.remove(k);
							}
							if (newCount <= 0) {
								levelScreen.setRunning(true);
								break;
							}
							matchCount = newCount;
						}
					}
					// Zoom out divides by 1.42 and never goes below 1; at zoom 1, with zoom-to-fit
					// enabled, it switches to the whole-bridge view. For example, 2 becomes 1.408,
					// and the next tap clamps to 1.
					if (tappedButton == 1) {
						showSimulateHint = false;
						if (zoomToFitEnabled && camera.zoom <= 1.0F) {
							fitCameraToBridge();
						} else {
							camera.zoom = (float) (camera.zoom / 1.42);
							if (camera.zoom < 1.0F) {
								camera.zoom = 1.0F;
							}
							applyZoom(camera.zoom);
						}
					}
					// Zoom in multiplies by 1.42 up to a cap of 2 and jumps from the fit view
					// straight to 1; for example, 1 becomes 1.42, and the next tap gives 2.016,
					// clamped to 2.
					if (tappedButton == 2) {
						showSimulateHint = false;
						if (camera.zoom < 1.0F) {
							camera.zoom = 1.0F;
						} else {
							camera.zoom = (float) (camera.zoom * 1.42);
							if (camera.zoom > 2.0F) {
								camera.zoom = 2.0F;
							}
						}
						applyZoom(camera.zoom);
					}
					// With the upgrade, tapping while already in girder mode flips between the two
					// girder variants, while arriving from another tool keeps the variant chosen
					// before; the tinted sprite follows girderSelected.
					if (tappedButton == 4 && levelInfo.girderLimit > 0) {
						if (girderUpgraded) {
							showSwitchGirderHint = false;
							if (girderMode && !girderSelected || !girderMode && girderSelected) {
								girderSelected = true;
								girder2Sprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
								girderSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							} else {
								girder2Sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
								girderSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
								girderSelected = false;
							}
						} else {
							girderSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						}
						girderMode = true;
						ropeMode = false;
						deleteMode = false;
						prefabMode = false;
						refreshToolButtons();
					}
					// Same variant logic as the girder button, applied to the two rope sprites.
					if (tappedButton == 5 && levelInfo.ropeLimit > 0) {
						if (ropeUpgraded) {
							showSwitchCableHint = false;
							if (ropeMode && !ropeSelected || !ropeMode && ropeSelected) {
								ropeSelected = true;
								rope2Sprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
								ropeSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
							} else {
								rope2Sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
								ropeSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
								ropeSelected = false;
							}
						} else {
							ropeSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						}
						girderMode = false;
						ropeMode = true;
						deleteMode = false;
						prefabMode = false;
						refreshToolButtons();
					}
					if (tappedButton == 0) {
						if (host != null) {
							host.showToast(host.getString2(R.string.SPToastDelete), Toast.LENGTH_SHORT);
						}
						showSimulateHint = false;
						girderMode = false;
						ropeMode = false;
						deleteMode = true;
						prefabMode = false;
						deleteSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						refreshToolButtons();
					}
					// Undo reverses the last history entry. A placement is removed and refunded. A
					// removal is re-added with the end point passed first, which addGirder turns
					// back into the same start and end, but only if the spot is free and material
					// remains; either way the entry is dropped.
					if (tappedButton == 6) {
						showSimulateHint = false;
						if (actionHistory.size() > 0) {
							SpawnEntry entry = (SpawnEntry) actionHistory.get(actionHistory.size() - 1);
							if (entry.placed == 1) {
								girders.remove(entry.girder);
								detachGirder(entry.girder);
								adjustMaterialCount(entry.girder.index, -1);
							}
							if (entry.placed == 0) {
								BridgeJoint startJoint = findJointAt(entry.girder.endX, entry.girder.endY);
								BridgeJoint endJoint = findJointAt(entry.girder.startX, entry.girder.startY);
								if (!hasGirderBetween(entry.girder.startX, entry.girder.startY, entry.girder.endX, entry.girder.endY)
										&& hasMaterial(entry.girder.index)) {
									BridgeJoint restored = addGirder(entry.girder.endX, entry.girder.endY,
											entry.girder.startX, entry.girder.startY, startJoint, endJoint, entry.girder.index);
									// Older placement entries still point to the removed object;
									// retargeting them lets a later undo remove the restored
									// member.
									retargetActions(entry.girder, restored);
								}
							}
							actionHistory.remove(entry);
						}
					}
					if (tappedButton == 7 && levelInfo.prefabLimit > 0) {
						girderMode = false;
						ropeMode = false;
						deleteMode = false;
						prefabMode = true;
						prefabSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						refreshToolButtons();
					}
					// Toggles the magnet, shows its explanation once per editor, and tints the
					// button while it is on.
					if (tappedButton == 8) {
						showSimulateHint = false;
						if (host != null && magnetHintShown) {
							host.showToast(host.getString2(R.string.SPToastMagnetic), Toast.LENGTH_LONG);
							magnetHintShown = false;
						}
						magnetOn = !magnetOn;
						if (magnetOn) {
							magnetSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						} else {
							magnetSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
						}
					}
					if (tappedButton == 9 && !penLocked) {
						showSimulateHint = false;
						if (host != null && penHintShown) {
							host.showToast(host.getString2(R.string.SPToastSPen), Toast.LENGTH_LONG);
							penHintShown = false;
						}
						penOn = !penOn;
						// The tint follows the current green channel: white (1.0) becomes the
						// highlight and the highlight (0.7) becomes white, so the button stays in
						// step with penOn.
						if (penSprite.getColor().g > 0.7) {
							penSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
						} else {
							penSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
						}
					}
					if (tappedButton == 10) {
						showUi = true;
					}
					handled = false;
				} else {
					// Converts the virtual-screen point into bridge coordinates; for example,
					// worldX 400 with camera x -200 and zoom 2 gives 300.
					float wx = (worldX - camera.position.x) / camera.zoom;
					float wy = (worldY - camera.position.y) / camera.zoom;
					float snapX = snapToGrid(wx);
					float snapY = snapToGrid(wy);
					if (deleteMode) {
						removeGirderNear((int) wx, (int) wy, 40.0F);
					}
					float endY;
					// A long, nearly level drag from road height keeps the anchor's y; anything
					// else is clamped to the tool's reach and snapped to the grid.
					if (isOnRoadLine(anchorX, anchorY, snapX, snapY)) {
						endY = anchorY;
					} else {
						Vector2 snapped = clampToReach(wx, wy);
						snapX = snapped.x;
						endY = snapped.y;
					}
					if (freehandInput != 0) {
						if (deleteMode) {
							handled = false;
						} else {
							if (pathPoints.size() > 0) {
								commitDrawnPath();
							}
							handled = false;
						}
					} else {
						// Tap mode commits the previewed member. The checks below return true
						// without placing anything when the member is too long, leaves the prefab
						// deck height, or has zero length.
						if (pressCount == 1) {
							previewSprite = null;
							pressCount = 0;
							if (deleteMode) {
								return false;
							}
							if (isBlockedSegment(snapX, endY, anchorX, anchorY)) {
								return true;
							}
							if (isOutsideDeckBand(endY, anchorY)) {
								return true;
							}
							if (snapX == anchorX && endY == anchorY) {
								return true;
							}
							int materialType = currentMaterialType();
							Vector2 hitPoint = new Vector2();
							// The end joint is searched first at the finger and then at the
							// snapped point, within 20 units and excluding the start point itself.
							BridgeJoint hitJoint = findNearestJoint(wx, wy, hitPoint, anchorX, anchorY, 20.0F);
							if (hitJoint == null) {
								hitJoint = findNearestJoint(snapX, endY, hitPoint, anchorX, anchorY, 20.0F);
							}
							// Snaps to that joint unless the gesture is a road run and the joint
							// is at a different height; otherwise a locked magnet within 50 units
							// of its grab point pulls the end there.
							if (hitJoint != null
									&& !isBlockedSegment(anchorX, anchorY, hitPoint.x, hitPoint.y)
									&& (!isOnRoadLine(anchorX, anchorY, snapX, endY)
											|| isOnRoadLine(anchorX, anchorY, snapX, endY) && hitPoint.y == anchorY)) {
								snapX = hitPoint.x;
								endY = hitPoint.y;
							} else if (magnetOn && magnetLocked
									&& distance2D(lastAttachX, lastAttachY, snapX, endY) < 50.0F) {
								snapX = lastAttachX;
								endY = lastAttachY;
							}
							magnetLocked = false;
							BridgeJoint pending = pendingJoint;
							// An end inside the ground polygon is rejected unless it landed on a
							// ground joint.
							int endOnGround = hitJoint == groundJoint ? 1 : 0;
							if (LevelGeometry.isInsidePolygon(groundAnchors, snapX, endY) && endOnGround == 0) {
								return true;
							}
							// Road runs are filled with pieces of at most 120 units from the
							// anchor toward the finger, without links.
							if (isOnRoadLine(snapX, endY, anchorX, anchorY)) {
								placeGirdersAlong(snapX, anchorY, anchorX, materialType);
								return false;
							}
							if (!hasGirderBetween(anchorX, anchorY, snapX, endY)
									&& hasMaterial(materialType)
									&& !isAnchoredPair(hitJoint, pending)) {
								// Picks which existing joints are passed to addGirder; with
								// neither found, mode -1 places nothing. Every placement is
								// recorded for undo.
								int mode;
								if (hitJoint != null && pending != null) {
									mode = 2;
								} else if (hitJoint != null) {
									mode = 0;
								} else if (pending != null) {
									mode = 1;
								} else {
									mode = -1;
								}

								BridgeJoint made = null;
								if (mode == 0) {
									made = addGirder(snapX, endY, anchorX, anchorY, hitJoint, null, materialType);
								}
								if (mode == 1) {
									made = addGirder(snapX, endY, anchorX, anchorY, null, pending, materialType);
								}
								if (mode == 2) {
									made = addGirder(snapX, endY, anchorX, anchorY, hitJoint, pending, materialType);
								}
								if (made != null) {
									actionHistory.add(new SpawnEntry(made, 1));
								}
							}
						}
						handled = false;
					}
				}
			}
		}
		return handled;
	}

	/**
	 * Turns the freehand path into members. The path is simplified with a tolerance of 0.45 grid
	 * (18 units at grid 40). Every point after the first is snapped to a joint within 40 units (50
	 * with the magnet) or else to the grid, and duplicates are dropped. Each leg is then built
	 * with buildGirderChain, chained through the joint it returns.
	 */
	private void commitDrawnPath() {
		ArrayList path = pathPoints;
		double tolerance = gridSize() * 0.45;
		if (path != null && path.size() >= 3) {
			int start = 0;
			int end = path.size() - 1;
			ArrayList keep = new ArrayList();
			keep.add(0);
			keep.add(end);
			// Trailing points equal to the start are skipped for the simplification, so a path
			// that loops back is simplified up to its last distinct point; the kept list still
			// holds the original last index.
			while (((Vector2) path.get(start)).equals(path.get(end))) {
				--end;
			}
			PolylineSimplifier.simplify(path, 0, end, tolerance, keep);
			ArrayList simplified = new ArrayList();
			Collections.sort(keep);
			int k = 0;
			while (k < keep.size()) {
				simplified.add(((Vector2) path.get(((Integer) keep.get(k)).intValue())).cpy());
				++k;
			}
			path = simplified;
		}
		simplifiedPath = path;
		Vector2 found = new Vector2();
		// Starts at 1 because the first point is already the start joint found on touchDown.
		for (int idx = 1; idx < simplifiedPath.size(); idx++) {
			Vector2 point = (Vector2) simplifiedPath.get(idx);
			if (findJointNear(point.x, point.y, found, magnetOn ? 50 : 40) != null) {
				point.x = found.x;
				point.y = found.y;
			} else {
				point.x = snapToGrid(point.x);
				point.y = snapToGrid(point.y);
			}
		}
		PointListUtils.removeRedundantPoints(simplifiedPath);
		int materialType = currentMaterialType();
		BridgeJoint startJoint = pendingJoint;
		for (int idx = 0; idx < simplifiedPath.size() - 1; idx++) {
			Vector2 from = (Vector2) simplifiedPath.get(idx);
			Vector2 to = (Vector2) simplifiedPath.get(idx + 1);
			BridgeJoint toJoint = findJointAt(to.x, to.y);
			startJoint = buildGirderChain(from, to, materialType, startJoint, toJoint);
			// A leg ending on the ground starts the next leg from groundJoint instead of the
			// member just built.
			if (toJoint == groundJoint) {
				startJoint = groundJoint;
			}
		}
		pathPoints.clear();
	}

	/**
	 * A member is allowed when the same segment does not already exist, material remains, it does
	 * not join ground to ground, and neither end is inside the ground polygon unless that end is
	 * on a ground joint.
	 */
	private boolean canPlaceGirder(Vector2 from, float toX, float toY, int materialType, BridgeJoint startJoint, BridgeJoint endJoint) {
		boolean result = false;
		if (!hasGirderBetween(from.x, from.y, toX, toY)
				&& hasMaterial(materialType)
				&& !isAnchoredPair(startJoint, endJoint)) {
			int endOnGround = endJoint == groundJoint ? 1 : 0;
			if (!LevelGeometry.isInsidePolygon(groundAnchors, toX, toY) || endOnGround != 0) {
				int startOnGround = startJoint == groundJoint ? 1 : 0;
				if (!LevelGeometry.isInsidePolygon(groundAnchors, from.x, from.y)
						|| startOnGround != 0) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Builds members from one point to another and returns the last one built, or null. Legs under
	 * 20 units build nothing. A leg shorter than the tool's limit becomes one member; a longer one
	 * is cut into limit-length steps, and the remainder is handled by recursion.
	 */
	private BridgeJoint buildGirderChain(Vector2 from, Vector2 to, int materialType, BridgeJoint startJoint, BridgeJoint endJoint) {
		Vector2 delta = new Vector2(to.x - from.x, to.y - from.y);
		float maxLen = girderMaxLength;
		float segLen = delta.len();
		BridgeJoint result;
		if (segLen < 20.0F) {
			result = null;
		} else {
			if (girderMode) {
				maxLen = girderMaxLength;
				// Diagonal girders get extra reach: a 120 by 80 run (ratio 1.5) is about 144.2
				// long and fits under 145, and a 120 by 60 run (ratio 2) is about 134.2 and fits
				// under 135. The same holds for the inverse ratios.
				if (gridSize() == 20 || PointListUtils.isOnGridLine(from.x, from.y) || PointListUtils.isOnGridLine(to.x, to.y)) {
					maxLen = girderMaxLength;
					float absX = Math.abs(delta.x);
					float absY = Math.abs(delta.y);
					if (absY != 0.0F) {
						float ratio = absX / absY;
						if (ratio > 1.33 && ratio < 1.8) {
							maxLen = 145.0F;
						} else if (ratio > 1.8 && ratio < 2.5) {
							maxLen = 135.0F;
						} else if (ratio > 0.55 && ratio < 0.75) {
							maxLen = 145.0F;
						} else if (ratio > 0.38 && ratio < 0.55) {
							maxLen = 135.0F;
						}
					}
				}
			}
			if (ropeMode) {
				maxLen = ropeMaxLength;
			}
			if (prefabMode) {
				maxLen = 240.0F;
			}
			// At grid 40 the limit gains 19 units of slack, so a straight girder may reach 139.
			if (gridSize() == 40) {
				maxLen += (float) (gridSize() / 2 - 1);
			}
			if (segLen < maxLen) {
				if (!canPlaceGirder(from, to.x, to.y, materialType, startJoint, endJoint)) {
					result = null;
				} else {
					result = addGirder(from.x, from.y, to.x, to.y, null, startJoint, materialType);
					actionHistory.add(new SpawnEntry(result, 1));
				}
			} else {
				// For example, a 300-unit rope-free leg at limit 139 makes 2 steps of about 139,
				// then recurses on the rest. A step that fails canPlaceGirder still moves the
				// cursor, so later pieces continue from its end.
				int steps = (int) (segLen / maxLen);
				delta.nor();
				Vector2 cursor = new Vector2(from.x, from.y);
				BridgeJoint lastJoint = startJoint;
				for (int step = 0; step < steps; step++) {
					float nextX;
					float nextY;
					// A cursor already on a grid line steps 20 units short and snaps with
					// PointListUtils, so the step lands on a grid point within reach.
					if (gridSize() == 40 && PointListUtils.isOnGridLine(cursor.x, cursor.y)) {
						nextX = PointListUtils.snapToGrid(cursor.x + delta.x * (maxLen - 20.0F));
						nextY = PointListUtils.snapToGrid(cursor.y + delta.y * (maxLen - 20.0F));
					} else {
						nextX = snapToGrid(cursor.x + delta.x * maxLen);
						nextY = snapToGrid(cursor.y + delta.y * maxLen);
					}

					if (canPlaceGirder(cursor, nextX, nextY, materialType, lastJoint, findJointAt(nextX, nextY))) {
						lastJoint = addGirder(cursor.x, cursor.y, nextX, nextY, null, lastJoint, materialType);
						actionHistory.add(new SpawnEntry(lastJoint, 1));
					}
					cursor.x = nextX;
					cursor.y = nextY;
				}
				return buildGirderChain(cursor, to, materialType, lastJoint, endJoint);
			}
		}
		return result;
	}

	/**
	 * Entering delete mode saves the current material type and clears both variant selections;
	 * leaving it restores that tool, tint and variant.
	 */
	public final void toggleDeleteMode() {
		if (!deleteMode) {
			savedMode = currentMaterialType();
			girderMode = false;
			ropeMode = false;
			deleteMode = true;
			prefabMode = false;
			girderSelected = false;
			ropeSelected = false;
			deleteSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
		} else {
			deleteMode = false;
			if (savedMode == 0) {
				girderMode = true;
				girderSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
			}
			if (savedMode == 1) {
				ropeMode = true;
				ropeSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
			}
			if (savedMode == 2) {
				prefabMode = true;
				prefabSprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
			}
			if (savedMode == 3) {
				girderMode = true;
				girderSelected = true;
				girder2Sprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
			}
			if (savedMode == 4) {
				ropeMode = true;
				ropeSelected = true;
				rope2Sprite.setColor(1.0F, 0.7F, 0.5F, 1.0F);
			}
		}
		refreshToolButtons();
	}

	/**
	 * Turns a pointer position into the snapped grid point shown in the readout; an x of -1 hides
	 * the readout.
	 */
	public final void updateHoverCoords(float screenX, float screenY) {
		if (screenX == -1.0F) {
			hoverX = -1;
		} else {
			float worldX = (int) screenToWorldX((int) screenX);
			float worldY = (int) screenToWorldY((int) screenY);
			float localX = (worldX - camera.position.x) / camera.zoom;
			float localY = (worldY - camera.position.y) / camera.zoom;
			hoverX = (int) snapToGrid(localX);
			hoverY = (int) snapToGrid(localY);
		}
	}

	private void refreshToolButtons() {
		if (!girderMode) {
			girderSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			girder2Sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		if (!ropeMode) {
			ropeSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
			rope2Sprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		if (!deleteMode) {
			deleteSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
		if (!prefabMode) {
			prefabSprite.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		}
	}

	private boolean isAnchoredPair(BridgeJoint joint1, BridgeJoint joint2) {
		return joint1 == groundJoint && joint2 == groundJoint;
	}

	/**
	 * Variants 3 and 4 cost two units, so they need two free units: with a girder limit of 10 and
	 * 9 used, type 0 is allowed but type 3 is not.
	 */
	private boolean hasMaterial(int type) {
		return type == 0 && usedGirders < levelInfo.girderLimit
				|| type == 1 && usedRopes < levelInfo.ropeLimit
				|| type == 2 && usedPrefabs < levelInfo.prefabLimit
				|| type == 3 && usedGirders < levelInfo.girderLimit - 1
				|| type == 4 && usedRopes < levelInfo.ropeLimit - 1;
	}

	/**
	 * Records the press as the drag reference point. Outside buttons, while not in delete mode and
	 * with no member started, it looks for a joint within 40 units. A found joint becomes the
	 * start: freehand input begins a path there, and tap input sets pressCount for preview and
	 * commit.
	 */
	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled = true;
		if (!inputReady) {
			handled = false;
		} else {
			int freehandInput;
			if (screenX < 0) {
				screenX = -screenX;
				if (girderMode || deleteMode) {
					freehandInput = 1;
				} else {
					freehandInput = 0;
				}
			} else {
				freehandInput = 0;
			}
			if (screenY < 0) {
				screenY = -screenY;
			}
			if (penOn && (girderMode || deleteMode)) {
				freehandInput = 1;
			}
			int worldX = (int) screenToWorldX(screenX);
			int worldY = (int) screenToWorldY(screenY);
			if (options.isActive()) {
				// While options are shown, the result comes from OptionsScreen.isPaused.
				handled = OptionsScreen.isPaused();
			} else if (levelScreen.isRunning()) {
				handled = levelScreen.handleTouchDown(worldX);
			} else if (!fitMode) {
				float wx = (worldX - camera.position.x) / camera.zoom;
				float wy = (worldY - camera.position.y) / camera.zoom;
				touchDownX = worldX;
				touchDownY = worldY;
				if (findButtonAt(worldX, worldY) == -1) {
					if (pressCount == 0 && !deleteMode) {
						Vector2 found = new Vector2();
						pendingJoint = findJointNear(wx, wy, found, 40.0F);
						if (pendingJoint != null) {
							anchorX = found.x;
							anchorY = found.y;
							if (freehandInput != 0) {
								float startX = anchorX;
								float startY = anchorY;
								pathPoints.clear();
								Vector2 firstPoint = new Vector2(startX, startY);
								pathPoints.add(firstPoint);
							} else {
								pressCount++;
							}
						}
					}
					if (magnetOn) {
						magnetLocked = false;
					}
					handled = false;
				}
			}
		}
		return handled;
	}

	/**
	 * Drag routing mirrors touchDown. In the editor a drag does one of four things: erases members
	 * in freehand delete, pans the camera when no member is being drawn, extends the freehand
	 * path, or updates the tap-mode preview and its color.
	 */
	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean handled;
		if (!inputReady) {
			handled = false;
		} else {
			int freehandInput = 0;
			if (screenX < 0) {
				screenX = -screenX;
				if (girderMode || deleteMode) {
					freehandInput = 1;
				}
			}
			if (screenY < 0) {
				screenY = -screenY;
			}
			if (penOn && (girderMode || deleteMode)) {
				freehandInput = 1;
			}
			int worldX = (int) screenToWorldX(screenX);
			int worldY = (int) screenToWorldY(screenY);
			if (options.isActive()) {
				handled = options.handleDifficultyTap(worldX, worldY);
			} else if (levelScreen.isRunning()) {
				handled = levelScreen.handleDrag(worldX);
			} else if (fitMode) {
				handled = true;
			} else {
				float wx = (worldX - camera.position.x) / camera.zoom;
				float wy = (worldY - camera.position.y) / camera.zoom;
				float dragDx = worldX - touchDownX;
				float dragDy = worldY - touchDownY;
				// Freehand erasing removes members within 10 units of the finger once any member
				// is within 80; the drag reference is moved so panning does not jump afterwards.
				if (deleteMode && freehandInput != 0) {
					int ix = (int) wx;
					int iy = (int) wy;
					int idx = 0;
					float bestDist = 10000.0F;
					while (idx < girders.size()) {
						BridgeJoint joint = (BridgeJoint) girders.get(idx);
						float segDist = LevelGeometry.distanceToSegment(ix, iy, joint.startX, joint.startY, joint.endX, joint.endY);
						if (!(segDist < bestDist)) {
							segDist = bestDist;
						}
						idx++;
						bestDist = segDist;
					}
					if (bestDist < 80.0F) {
						removeGirderNear((int) wx, (int) wy, 10.0F);
						touchDownX = worldX;
						touchDownY = worldY;
						return false;
					}
				}
				// Panning happens only while no member is being drawn, and it moves by the change
				// since the last drag event, which is why touchDownX/Y are updated.
				if ((pressCount != 1 && freehandInput == 0 || freehandInput != 0 && pathPoints.size() <= 0)
						&& (dragDx != 0.0F || dragDy != 0.0F)) {
					panCamera(-dragDx, -dragDy);
					touchDownX = worldX;
					touchDownY = worldY;
				}
				if (freehandInput != 0 && pathPoints.size() > 0) {
					// Samples are rounded to a 5-unit lattice; for lattice points, a squared
					// distance under 25 happens only for an identical point, so repeated samples
					// replace the previous one.
					float gx = Math.round(wx / 5.0F) * 5;
					float gy = Math.round(wy / 5.0F) * 5;
					Vector2 gridPoint = new Vector2(gx, gy);
					if (pathPoints.size() > 1) {
						Vector2 lastPoint = (Vector2) pathPoints.get(pathPoints.size() - 1);
						if (lastPoint.dst2(gridPoint) < 25.0F) {
							pathPoints.remove(lastPoint);
						}
						pathPoints.add(gridPoint);
					} else {
						pathPoints.add(gridPoint);
					}
				}
				if (pressCount == 1) {
					float snapX = snapToGrid(wx);
					float snapY = snapToGrid(wy);
					float endY;
					if (isOnRoadLine(anchorX, anchorY, snapX, snapY)) {
						endY = anchorY;
					} else {
						Vector2 clamped = clampToReach(wx, wy);
						snapX = clamped.x;
						endY = clamped.y;
					}
					// Same end-point snapping as touchUp; a joint found within reach also arms the
					// magnet with that point, so a release slightly off the joint still attaches
					// to it.
					Vector2 found = new Vector2();
					if (findNearestJoint(wx, wy, found, anchorX, anchorY, 20.0F) != null
							&& !isBlockedSegment(anchorX, anchorY, found.x, found.y)
							&& (!isOnRoadLine(anchorX, anchorY, snapX, endY)
									|| isOnRoadLine(anchorX, anchorY, snapX, endY) && found.y == anchorY)) {
						snapX = found.x;
						endY = found.y;
						if (magnetOn) {
							lastAttachX = snapX;
							lastAttachY = endY;
							magnetLocked = true;
						}
					} else if (magnetOn) {
						if (magnetLocked && distance2D(lastAttachX, lastAttachY, snapX, endY) < 50.0F) {
							snapX = lastAttachX;
							endY = lastAttachY;
						} else {
							magnetLocked = false;
						}
					}
					previewX = snapX;
					previewY = endY;
					if (snapX != anchorX || endY != anchorY) {
						float startX = anchorX;
						float startY = anchorY;
						int materialType = currentMaterialType();
						int matWidth = materialWidth(materialType);
						// lineDir points from the end back to the start; shifting the sprite by
						// half the material width along its normal centres the sprite on the line.
						Vector2 lineDir = new Vector2(startX - snapX, startY - endY);
						Vector2 normal = new Vector2();
						normal.x = lineDir.y;
						normal.y = -lineDir.x;
						Vector2 normalN = normal.nor();
						normalN.mul(matWidth / 2);
						double angleDeg = LevelGeometry.normalizeAngle(lineDir.x, lineDir.y) / Math.PI * 180.0;
						if (previewSprite == null) {
							if (!prefabMode) {
								previewSprite = trussSprite;
								if (materialType == 3 || materialType == 4) {
									previewSprite = truss2Sprite;
								}
							} else {
								previewSprite = prefabItemSprite;
							}
							previewSprite.setPosition(startX - normalN.x, startY - normalN.y);
							previewSprite.setRotation((float) angleDeg);
							previewSprite.setOrigin(0.0F, 0.0F);
						} else {
							previewSprite.setPosition(startX - normalN.x, startY - normalN.y);
							previewSprite.setSize(lineDir.len(), matWidth);
							previewSprite.setRotation((float) angleDeg);
						}
						BridgeJoint endJoint = findJointAt(snapX, endY);
						int endOnGround = 0;
						if (endJoint == groundJoint) {
							endOnGround = 1;
						}
						BridgeJoint startJoint = findJointAt(startX, startY);
						int bothOnGround = endOnGround != 0 && startJoint == groundJoint ? 1 : 0;
						float red = (GameSettings.drawColor >> 16 & 0xff) / 256.0F;
						float green = (GameSettings.drawColor >> 8 & 0xff) / 256.0F;
						float blue = (GameSettings.drawColor & 0xff) / 256.0F;
						// Red marks a member that cannot be placed (too long, no material,
						// ground-to-ground off the road, off the deck height, or ending inside the
						// ground); green marks an end on an existing joint; otherwise the drawing
						// color is used.
						if (isBlockedSegment(startX, startY, snapX, endY) || !hasMaterial(materialType) || bothOnGround != 0 && !isOnRoadLine(startX, startY, snapX, endY) || isOutsideDeckBand(startY, endY) || LevelGeometry.isInsidePolygon(groundAnchors, snapX, endY) && endOnGround == 0) {
							previewSprite.setColor(1.0F, 0.0F, 0.0F, 1.0F);
						} else if (endJoint != null) {
							previewSprite.setColor(0.0F, 1.0F, 0.0F, 1.0F);
						} else {
							previewSprite.setColor(red, green, blue, 1.0F);
						}
					}
				}
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * Limits the member from the anchor toward the target and snaps the result to the grid.
	 * Girders at grid 40 reach 120; at grid 20 they reach 145 or 135 on the favoured diagonals and
	 * 120 otherwise. Ropes stop at 960 and prefabs at 240. For example, anchor (0,0) and target
	 * (300,0) with a girder at grid 40 give (120,0).
	 */
	private Vector2 clampToReach(float targetX, float targetY) {
		float maxReach = girderMaxLength;
		Vector2 vector = new Vector2(targetX - anchorX, targetY - anchorY);
		float len = vector.len();
		if (girderMode && len > girderMaxLength) {
			if (gridSize() == 40) {
				len = girderMaxLength;
			}
			if (gridSize() == 20) {
				float absX = Math.abs(vector.x);
				float absY = Math.abs(vector.y);
				if (absY != 0.0F) {
					float ratio = absX / absY;
					if (ratio > 1.33 && ratio < 1.8) {
						maxReach = 145.0F;
					} else if (ratio > 1.8 && ratio < 2.5) {
						maxReach = 135.0F;
					} else if (ratio > 0.55 && ratio < 0.75) {
						maxReach = 145.0F;
					} else if (ratio > 0.38 && ratio < 0.55) {
						maxReach = 135.0F;
					}
				}
			} else {
				maxReach = len;
			}
		} else {
			maxReach = len;
		}
		if (ropeMode && maxReach > ropeMaxLength) {
			maxReach = ropeMaxLength;
		}
		if (prefabMode && maxReach > 240.0F) {
			maxReach = 240.0F;
		}
		vector.nor();
		vector.x = snapToGrid(anchorX + vector.x * maxReach);
		vector.y = snapToGrid(anchorY + maxReach * vector.y);
		return vector;
	}

	/**
	 * Pans only at zoom 1 or more. Offsets stay within -(zoom*width - 720) to 0 horizontally and
	 * -(480*zoom - 480) to 0 vertically, and a move that would leave that range is skipped rather
	 * than clamped; for example, width 1440 at zoom 1 allows x from -720 to 0.
	 */
	private void panCamera(float dx, float dy) {
		float zoom = camera.zoom;
		if (!(camera.zoom < 1.0F)) {
			float maxOffsetX = -(zoom * bridgeWidth - 720.0F);
			if (camOffsetY - dy >= -(480.0F * zoom - 480.0F) && camOffsetY - dy <= 0.0F) {
				camOffsetY = (int) ((float) camOffsetY - (float) Math.floor(dy));
			}
			if (camOffsetX - dx >= maxOffsetX && camOffsetX - dx <= 0.0F) {
				camOffsetX = (int) ((float) camOffsetX - (float) Math.floor(dx));
			}
			camera.position.x = camOffsetX;
			camera.position.y = camOffsetY;
		}
	}

	/**
	 * Clamps the stored offsets into the range valid for the new zoom before applying it, so
	 * zooming in or out never shows space beyond the level edges.
	 */
	private void applyZoom(float zoom) {
		float minY = -(480.0F * zoom - 480.0F);
		float minX = -(bridgeWidth * zoom - 720.0F);
		if (camOffsetY - 0.0F < minY) {
			camOffsetY = (int) minY;
		}
		if (camOffsetY - 0.0F > 0.0F) {
			camOffsetY = 0;
		}
		if (camOffsetX - 0.0F < minX) {
			camOffsetX = (int) minX;
		}
		if (camOffsetX - 0.0F > 0.0F) {
			camOffsetX = 0;
		}
		camera.position.x = camOffsetX;
		camera.position.y = camOffsetY;
		camera.zoom = zoom;
	}

	/**
	 * Scales the whole bridge to the 720-unit width and centres it: width 1440 gives zoom 0.5, x
	 * offset 0 and y offset 120.
	 */
	private void fitCameraToBridge() {
		float fitZoom = 720.0F / bridgeWidth;
		camera.position.x = -(bridgeWidth * fitZoom - 720.0F) / 2.0F;
		camera.position.y = (480.0F - 480.0F * fitZoom) / 2.0F;
		camera.zoom = fitZoom;
	}

	/**
	 * Fills a horizontal road run with pieces of at most 120, starting at endX (the anchor) and
	 * moving toward startX; for example, from 0 to 300 it builds 0-120, 120-240 and 240-300.
	 * Occupied or unaffordable pieces are skipped.
	 */
	private void placeGirdersAlong(float startX, float startY, float endX, int materialType) {
		int count = Math.abs((int) (endX - startX)) / 120;
		int remainder = Math.abs((int) (endX - startX)) % 120;
		if (remainder > 0) {
			count++;
		}
		int dir;
		if (endX < startX) {
			dir = 1;
		} else {
			dir = -1;
		}

		int idx = 0;
		while (idx < count) {
			float stepX;
			if (remainder > 0 && idx == count - 1) {
				stepX = endX + remainder * dir;
			} else {
				stepX = endX + dir * 120;
			}
			if (!hasGirderBetween(endX, startY, stepX, startY) && hasMaterial(materialType)) {
				BridgeJoint made = addGirder(endX, startY, stepX, startY, null, null, materialType);
				if (made != null) {
					actionHistory.add(new SpawnEntry(made, 1));
				}
			}
			idx++;
			endX = stepX;
		}
	}

	/**
	 * A road run needs girder mode, a start at road height, a height change under 80 and a
	 * horizontal span over 120.
	 */
	private boolean isOnRoadLine(float x1, float y1, float x2, float y2) {
		return groundPoint != null && girderMode && y1 == groundPoint.y
				&& Math.abs(y1 - y2) < 80.0F && Math.abs(x1 - x2) > 120.0F;
	}

	/**
	 * Matches only an exact duplicate of the same two endpoints, in either direction; overlapping
	 * but different segments are not detected.
	 */
	private boolean hasGirderBetween(float x1, float y1, float x2, float y2) {
		boolean result = false;
		for (int idx = 0; idx < girders.size(); idx++) {
			BridgeJoint joint = (BridgeJoint) girders.get(idx);
			if (joint.startX == x1 && joint.startY == y1 && joint.endX == x2 && joint.endY == y2
					|| joint.startX == x2 && joint.startY == y2 && joint.endX == x1 && joint.endY == y1) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds one member from (x2,y2) to (x1,y1): the BridgeJoint stores start (x2,y2) and end
	 * (x1,y1), so callers pass the far end first. The sprite is placed at the end with the larger
	 * x, shifted half a width along the normal, and its rotation is derived from the angle between
	 * the member and the x axis by quadrant. The segment and two joint markers go into drawables,
	 * and the usage count rises.
	 */
	private BridgeJoint addGirder(float x1, float y1, float x2, float y2, BridgeJoint startJoint, BridgeJoint endJoint, int type) {
		int width = materialWidth(type);
		Vector2 dir = new Vector2(x1 - x2, y1 - y2);
		Vector2 normal = new Vector2();
		normal.x = dir.y;
		normal.y = -dir.x;
		Vector2 normalN = normal.nor();
		normalN.mul(width / 2);
		double angleDeg = LevelGeometry.angleBetween(dir, new Vector2(1.0F, 0.0F)) / Math.PI * 180.0;
		Sprite spriteForType = trussTemplate;
		if (type == 2) {
			spriteForType = prefabTemplate;
		}
		if (type == 3) {
			spriteForType = truss2Template;
		}
		if (type == 4) {
			spriteForType = truss2Template;
		}
		BridgeSegment segment;
		if (x1 > x2) {
			segment = new BridgeSegment(x1 - normalN.x, y1 - normalN.y, dir.len(), width, spriteForType);
			if (y1 > y2) {
				angleDeg = -180.0 + angleDeg;
			} else {
				angleDeg = 180.0 - angleDeg;
			}
		} else {
			segment = new BridgeSegment(normalN.x + x2, normalN.y + y2, dir.len(), width, spriteForType);
			if (!(y1 > y2)) {
				angleDeg = -angleDeg;
			}
		}
		segment.rotation = (float) angleDeg;
		segment.sprite.setOrigin(0.0F, 0.0F);
		drawables.add(segment);
		BridgeJoint joint = new BridgeJoint(x2, y2, x1, y1, dir.len(), (float) angleDeg, startJoint, endJoint, type);
		girders.add(joint);
		joint.endPoint = new Vector2(x1, y1);
		joint.startPoint = new Vector2(x2, y2);
		joint.endMarker = createJoint(x1, y1);
		joint.startMarker = createJoint(x2, y2);
		joint.segment = segment;
		adjustMaterialCount(type, 1);
		return joint;
	}

	/**
	 * Variants 3 and 4 count double against the girder and rope totals.
	 */
	private static void adjustMaterialCount(int type, int delta) {
		if (type == 0) {
			usedGirders += delta;
		}
		if (type == 1) {
			usedRopes += delta;
		}
		if (type == 2) {
			usedPrefabs += delta;
		}
		if (type == 3) {
			usedGirders += delta * 2;
		}
		if (type == 4) {
			usedRopes += delta * 2;
		}
	}

	/**
	 * A 10 by 10 joint marker centred on the point.
	 */
	private BridgeSegment createJoint(float x, float y) {
		BridgeSegment segment = new BridgeSegment(x - 5.0F, y - 5.0F, 10.0F, 10.0F, trussASprite);
		segment.sprite.setColor(0.6F, 0.6F, 0.8F, 1.0F);
		drawables.add(segment);
		return segment;
	}

	/**
	 * 0 girder, 1 rope, 2 prefab, 3 selected girder variant, 4 selected rope variant; delete mode
	 * yields 0 or 3, since no tool flag is set and only girderSelected can still be true.
	 */
	private int currentMaterialType() {
		int type = 0;
		if (ropeMode) {
			type = 1;
		}
		if (prefabMode) {
			type = 2;
		}
		int typeB = type == 0 && girderSelected ? 3 : type;
		return ropeMode && ropeSelected ? 4 : typeB;
	}

	/**
	 * Drawn width per type: rope 5, prefab 45, girder variant 11, rope variant 7, and 10 for plain
	 * girders.
	 */
	private static int materialWidth(int type) {
		return type == 1 ? 5 : (type == 2 ? 45 : (type == 3 ? 11 : (type == 4 ? 7 : 10)));
	}

	private static float distance2D(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	private boolean isOutsideDeckBand(float y1, float y2) {
		return prefabMode && (y1 != groundPoint.y || y2 != groundPoint.y);
	}

	/**
	 * Returns true when a member is too long for the current tool. Girder diagonals near 3:2 or
	 * its inverse are allowed up to 159. Road runs are never blocked. Otherwise the limits are
	 * girders gridSize - 1 + 120 (159 at grid 40), ropes 960 and prefabs 240.
	 */
	private boolean isBlockedSegment(float x1, float y1, float x2, float y2) {
		boolean blocked = true;
		Vector2 vector = new Vector2(x1 - x2, y1 - y2);
		float absX = Math.abs(vector.x);
		float absY = Math.abs(vector.y);
		if (absY != 0.0F) {
			float ratio = absX / absY;
			int nearThreeToTwo = ratio > 1.33 && ratio < 1.8 ? 1 : (ratio > 0.55 && ratio < 0.75 ? 1 : 0);
			if (girderMode && nearThreeToTwo != 0) {
				if (vector.len() > 159.0F) {
					return blocked;
				}
				return false;
			}
		}
		if (isOnRoadLine(x1, y1, x2, y2)) {
			blocked = false;
		} else if ((!girderMode || !(vector.len() > gridSize() - 1 + girderMaxLength))
				&& (!ropeMode || !(vector.len() > ropeMaxLength))
				&& (!prefabMode || !(vector.len() > 240.0F))) {
			blocked = false;
		}
		return blocked;
	}

	/**
	 * Returns groundJoint when any anchor lies strictly within radius, otherwise null.
	 */
	private BridgeJoint findGroundNear(float x, float y, float radius) {
		BridgeJoint result;
		for (int idx = 0; idx < anchorPoints.size(); idx++) {
			Vector2 anchor = (Vector2) anchorPoints.get(idx);
			if (distance2D(anchor.x, anchor.y, x, y) < radius) {
				result = groundJoint;
				return result;
			}
		}
		result = null;
		return result;
	}

	/**
	 * Finds what a point is attached to: ground within 15 units first, then the first member whose
	 * start or end is within 15 units, which also gets its state reset to 0. Returns null when
	 * nothing is close.
	 */
	private BridgeJoint findJointAt(float x, float y) {
		BridgeJoint found = findGroundNear(x, y, 15.0F);
		if (found == null) {
			for (int idx = 0; idx < girders.size(); idx++) {
				found = (BridgeJoint) girders.get(idx);
				if (distance2D(found.startX, found.startY, x, y) < 15.0F) {
					found.state = 0;
					return found;
				}
				if (distance2D(found.endX, found.endY, x, y) < 15.0F) {
					found.state = 0;
					return found;
				}
			}
			return null;
		}
		return found;
	}

	private BridgeJoint findJointNear(float x, float y, Vector2 outPoint, float radius) {
		return findNearestJoint(x, y, outPoint, -1.0F, -1.0F, radius);
	}

	/**
	 * Finds the closest ground anchor or member endpoint strictly within radius, skipping the
	 * point (excludeX, excludeY), and writes its exact position into outPoint. Anchors resolve to
	 * groundJoint. A member endpoint must be strictly closer than the best anchor to win, and
	 * outPoint is left untouched when nothing is found.
	 */
	private BridgeJoint findNearestJoint(float x, float y, Vector2 outPoint, float excludeX, float excludeY, float radius) {
		int idx = 0;
		float bestDist = 100000.0F;
		BridgeJoint result = null;
		int anchorIdx = 0;
		while (anchorIdx < anchorPoints.size()) {
			Vector2 anchor = (Vector2) anchorPoints.get(anchorIdx);
			float dist;
			if ((anchor.x != excludeX || anchor.y != excludeY)
					&& (dist = distance2D(anchor.x, anchor.y, x, y)) < radius
					&& dist < bestDist) {
				result = groundJoint;
				outPoint.x = anchor.x;
				outPoint.y = anchor.y;
			} else {
				dist = bestDist;
			}
			anchorIdx++;
			bestDist = dist;
		}
		for (; idx < girders.size(); idx++) {
			BridgeJoint joint = (BridgeJoint) girders.get(idx);
			float startDist = distance2D(joint.startX, joint.startY, x, y);
			if (startDist < radius
					&& startDist < bestDist
					&& (joint.startX != excludeX || joint.startY != excludeY)) {
				outPoint.x = joint.startX;
				outPoint.y = joint.startY;
				result = joint;
				bestDist = startDist;
			}
			float endDist = distance2D(joint.endX, joint.endY, x, y);
			if (endDist < radius
					&& endDist < bestDist
					&& (joint.endX != excludeX || joint.endY != excludeY)) {
				outPoint.x = joint.endX;
				outPoint.y = joint.endY;
				result = joint;
				bestDist = endDist;
			}
		}
		return result;
	}

	/**
	 * Maps a pixel into the 720 by 480 virtual space, flipping y so it grows upward; on a 1440 by
	 * 960 screen, pixel (720, 0) becomes (360, 480).
	 */
	private static float screenToWorldX(int screenX) {
		return screenX / (Gdx.graphics.getWidth() / 720.0F);
	}

	private static float screenToWorldY(int screenY) {
		return (Gdx.graphics.getHeight() - screenY) / (Gdx.graphics.getHeight() / 480.0F);
	}

	/**
	 * Grid step is 40 divided by the grid setting at zoom 1 or more (a setting of 2 gives 20) and
	 * 40 whenever zoom is below 1.
	 */
	private int gridSize() {
		int step = 40 / GameSettings.gridSize;
		return !(camera.zoom < 1.0F) ? step : 40;
	}

	/**
	 * Rounds to the nearest grid multiple: at step 40, 57 becomes 40 and 61 becomes 80.
	 */
	private float snapToGrid(float value) {
		int step = gridSize();
		return step * Math.round(value / step);
	}

	/**
	 * Removes the member whose segment is nearest the point if it is within radius, refunds its
	 * material and records the removal so undo can restore it.
	 */
	private boolean removeGirderNear(int x, int y, float radius) {
		boolean removed = false;
		BridgeJoint nearest = null;
		float bestDist = 10000.0F;
		int idx = 0;
		while (idx < girders.size()) {
			BridgeJoint joint = (BridgeJoint) girders.get(idx);
			float dist = LevelGeometry.distanceToSegment(x, y, joint.startX, joint.startY, joint.endX, joint.endY);
			if (!(dist < bestDist)) {
				dist = bestDist;
				joint = nearest;
			}
			idx++;
			bestDist = dist;
			nearest = joint;
		}
		if (nearest != null && bestDist <= radius) {
			girders.remove(nearest);
			detachGirder(nearest);
			adjustMaterialCount(nearest.index, -1);
			actionHistory.add(new SpawnEntry(nearest, 0));
			removed = true;
		}
		return removed;
	}

	/**
	 * Removes the member's three drawables and relinks every member that pointed to it to ground
	 * or to another member sharing the freed point. On the undo and delete paths the member is
	 * already out of girders, so the search sees only the remaining members.
	 */
	private void detachGirder(BridgeJoint joint) {
		drawables.remove(joint.endMarker);
		drawables.remove(joint.startMarker);
		drawables.remove(joint.segment);
		for (int idx = 0; idx < girders.size(); idx++) {
			BridgeJoint other = (BridgeJoint) girders.get(idx);
			if (other.prev == joint) {
				other.prev = findReplacementJoint(other, other.endPoint);
			}
			if (other.next == joint) {
				other.next = findReplacementJoint(other, other.startPoint);
			}
		}
	}

	/**
	 * Looks for ground within one grid step first, then the last other member with an endpoint
	 * exactly at the point; returns null when there is neither.
	 */
	private BridgeJoint findReplacementJoint(BridgeJoint joint, Vector2 point) {
		BridgeJoint found = findGroundNear(point.x, point.y, gridSize());
		if (found == null) {
			int idx = 0;
			while (idx < girders.size()) {
				BridgeJoint other = (BridgeJoint) girders.get(idx);
				if (other == joint || (point.x != other.startX || point.y != other.startY)
						&& (point.x != other.endX || point.y != other.endY)) {
					other = found;
				}
				idx++;
				found = other;
			}
			return found;
		}
		return found;
	}

	/**
	 * Clears every member, sprite, counter, history entry and freehand point.
	 */
	private void resetBridge() {
		simulating = false;
		for (int idx = 0; idx < girders.size(); idx++) {
			detachGirder((BridgeJoint) girders.get(idx));
		}
		usedGirders = 0;
		usedRopes = 0;
		usedPrefabs = 0;
		girders.clear();
		actionHistory.clear();
		drawables.clear();
		pathPoints.clear();
	}

	private void retargetActions(BridgeJoint from, BridgeJoint to) {
		for (int idx = 0; idx < actionHistory.size(); idx++) {
			SpawnEntry entry = (SpawnEntry) actionHistory.get(idx);
			if (entry.girder == from && entry.placed == 1) {
				entry.girder = to;
			}
		}
	}

	/**
	 * Encodes a link for saving: its position in girders, -1 for groundJoint, or -2 for anything
	 * else.
	 */
	private int indexOfGirder(BridgeJoint joint) {
		int idx;
		for (idx = 0; idx < girders.size(); idx++) {
			if (joint == girders.get(idx)) {
				return idx;
			}
		}
		if (joint == groundJoint) {
			idx = -1;
		} else {
			idx = -2;
		}
		return idx;
	}

	/**
	 * Reads the format pause writes. Length and angle are skipped because addGirder recomputes
	 * them, and the end point is passed first so start and end come back unchanged. Links are
	 * resolved only after all members exist, because an index may refer to a later member. On
	 * failure the error is logged, and members read before it stay in place.
	 */
	private void loadBridge(int levelNumber, boolean fromSd) {
		DataInputStream stream = null;
		try {
			resetBridge();
			if (fromSd) {
				FileHandle handle = Gdx.files.external("bridgearchitect/" + saveFilePrefix + levelNumber);
				stream = new DataInputStream(handle.read());
			} else {
				stream = host.openLoadStream(levelNumber);
			}
			int count = stream.readInt();
			for (int idx = 0; idx < count; idx++) {
				float sx = stream.readFloat();
				float sy = stream.readFloat();
				float ex = stream.readFloat();
				float ey = stream.readFloat();
				stream.readFloat();
				stream.readFloat();
				int typeValue = stream.readInt();
				int prevValue = stream.readInt();
				int nextValue = stream.readInt();
				BridgeJoint joint = addGirder(ex, ey, sx, sy, null, null, typeValue);
				joint.prevIndex = prevValue;
				joint.nextIndex = nextValue;
			}
			for (int idx = 0; idx < girders.size(); idx++) {
				BridgeJoint joint = (BridgeJoint) girders.get(idx);
				if (joint.prevIndex == -1) {
					joint.prev = groundJoint;
				} else if (joint.prevIndex >= 0) {
					joint.prev = (BridgeJoint) girders.get(joint.prevIndex);
				}
				if (joint.nextIndex == -1) {
					joint.next = groundJoint;
				} else if (joint.nextIndex >= 0) {
					joint.next = (BridgeJoint) girders.get(joint.nextIndex);
				}
				// endPoint and startPoint hold the end and start points, the same pair addGirder
				// sets. detachGirder relies on them to find replacement links.
				joint.endPoint = new Vector2(joint.endX, joint.endY);
				joint.startPoint = new Vector2(joint.startX, joint.startY);
			}
			stream.close();
			return;
		} catch (Exception e1) {
			StreamUtils.closeQuietly(stream);
			Gdx.app.log("Error", "Error while opening file " + saveFilePrefix + " " + e1);
		}
	}

	/**
	 * Opening options first leaves fit mode at zoom 1.
	 */
	public final void closeDialog() {
		if (options != null) {
			if (fitMode) {
				applyZoom(1.0F);
				fitMode = false;
			}
			options.setActive(true);
		}
	}

	/**
	 * Toggling the UI also dismisses every tutorial hint for good.
	 */
	public final void toggleFullUi() {
		showUi = !showUi;
		showSwitchGirderHint = false;
		showSwitchCableHint = false;
		showSimulateHint = false;
	}

	/**
	 * Services the editor takes from its host: strings by resource id, toasts, menu and UI
	 * visibility control, the save and load streams used when external storage is off, and the
	 * callback when a level is finished.
	 */
	public interface EditorHost {

		void openMenu();

		String getString2(int resId);

		void showToast(CharSequence text, int duration);

		boolean isLowRes();

		boolean isMenuOpen();

		DataOutputStream openSaveStream(int levelNumber) throws FileNotFoundException;

		DataInputStream openLoadStream(int levelNumber) throws FileNotFoundException;

		void onLevelFinished();

		void setUiVisible(boolean visible);
	}
}
