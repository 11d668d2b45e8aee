/*
 * Runs one playable test of a player-built bridge. The constructor loads sounds, sprites,
 * explosion and bird animations for the level's vehicles and creates a Box2D world through
 * PhysicsWorld and LevelBuilder. Each frame, update sets gravity, pushes the vehicle, checks the
 * stall, fall, win and crash conditions, scores a win and moves the camera, while render steps the
 * physics and draws the layers, the buttons and the end panels. The contact callback only records
 * a crash, and render then acts on it. Joints on the bridge break when their squared reaction
 * force passes a limit. render draws the background and the font without null checks, so bindHud
 * must run before it, and setRunning(true) or the play button builds the level that reset tears
 * down.
 */
package com.cytaza.level;

import android.widget.Toast;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer10;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;
import com.cytaza.bridgearchitect.R;
import com.cytaza.score.ScoreStore;
import com.cytaza.support.GameSettings;

import java.util.ArrayList;
import java.util.List;

public final class LevelScreen implements ContactListener {
	/**
	 * Slot indices into buttonRects. Each slot holds three ints: x, y and a visible flag.
	 */
	private static final int POS_PLAY = 0;
	private static final int POS_MAINTAIN = 1;
	private static final int POS_NEXT = 2;

	/**
	 * The flake constants are in screen pixels. Each flake falls between 0.9 and 1.9 pixels per
	 * frame and respawns once it is 20 pixels below the bottom edge.
	 */
	private static final float FLAKE_DRIFT = 1.9f;
	private static final float FLAKE_RECYCLE_MARGIN = -20.0f;
	private static final float FLAKE_RESPAWN_MIN_Y = 480.0f;
	private static final float FLAKE_RESPAWN_HEIGHT = 600.0f;
	private static final float FLAKE_SCALE_BASE = 0.5f;
	private static final float FLAKE_SEGMENT_WIDTH = 22.0f;

	private static final int STATE_PLAYING = 0;
	private static final int STATE_FINISHED = 1;
	private static final int STATE_FAILED = -1;

	/**
	 * Compared with chassis x multiplied by WORLD_SCALE, so this is in pixels, not Box2D units.
	 */
	private static final float GRAVITY_X_THRESHOLD = 680.0f;

	private static final int BUTTON_ROW_Y_TOP = 479;

	private static final float VIEW_HALF_WIDTH = 360.0f;

	private static final float EXPLOSION_ANIM_SECONDS = 2.4f;

	private static final float GEAR_ROTATION_OFFSET = 60.0f;

	private static final int LVL_CARD = 15;
	private static final int LVL_GEAR = 18;

	/**
	 * Position and scale for each of the three background icons drawn on the LVL_CARD level.
	 */
	private static final float GEAR_CARD_X_A = 1070.0f, GEAR_CARD_Y_A = 220.0f, GEAR_CARD_SCALE_A = 0.7f;
	private static final float GEAR_CARD_X_B = 450.0f, GEAR_CARD_Y_B = 220.0f, GEAR_CARD_SCALE_B = 0.4f;
	private static final float GEAR_CARD_X_C = 350.0f, GEAR_CARD_Y_C = 145.0f, GEAR_CARD_SCALE_C = 1.0f;
	private static final float BIRD_LAUNCH_DISTANCE = 250.0f;

	private static final int LVL_SNOW_A = 26;
	private static final int LVL_SNOW_B = 27;

	private static final float FAIL_TEXT_X = 360.0f, FAIL_TEXT_Y = 260.0f;

	private static final int LVL_SEAGULL_CITY = 3;
	private static final int LVL_SEAGULL_SHIP = 11;
	private static final int LVL_SEAGULL_DOCK = 16;
	private static final int LVL_SEAGULL_PORT = 21;
	private static final int LVL_SEAGULL_BAY = 23;

	/**
	 * Converts Box2D positions to pixels. A body at x = 68 is drawn at pixel 680.
	 */
	private static final float WORLD_SCALE = 10.0f;

	private static final float STAR_ROW_Y = 310.0f;

	private static final float STAR_SPACING = 40.0f;

	float cameraOffset = 0.0f;

	/**
	 * Three slots of {x, y, visible}. Index 2 shows play, index 5 shows maintain and index 8 shows
	 * next. render draws a button only when its flag is 1, and handleTap only hit-tests those
	 * buttons.
	 */
	private int[] buttonRects = new int[9];

	/**
	 * Largest squared reaction force (len2) seen on a front or rear joint since the last reset. It
	 * feeds the max-load text and the speed term of the score.
	 */
	float peakForce;
	BitmapFont font;
	private Sprite foreground;
	private Sprite background;
	BridgeEditor.EditorHost messages;
	private Sprite overlay;
	/**
	 * Counts only front and rear joint breaks. Left and right breaks are not added.
	 */
	int breakCount;
	/**
	 * Crash location in Box2D units, set by beginContact. It is multiplied by WORLD_SCALE when the
	 * explosion is drawn or the camera follows it.
	 */
	Vector2 crashPoint;
	TextureRegion currentFrame;
	private final SpriteBatch bridgeBatch = new SpriteBatch();
	Sprite bodySprite;
	Sprite wheelSprite;
	Sprite frontWagonSprite;
	Sprite rearWagonSprite;
	Sprite tiresSprite;
	Sprite trussSprite;
	Sprite prefabSprite;
	Sprite flakeSprite;
	Sprite flake2Sprite;
	/**
	 * Screen-pixel positions. The flake batch gets no camera translate, so flakes stay fixed on
	 * the screen.
	 */
	Vector2[] flakePositions;
	float[] flakeScales;
	Texture explosionTexture;
	TextureRegion[] explosionFrames;
	Animation explosionAnim;
	Texture birdTexture;
	TextureRegion[] birdFrames;
	TextureRegion birdFrame;
	Animation birdAnim;
	/**
	 * birdsLaunched starts the flight. birdsDone freezes the animation once the level ends, but
	 * the birds are still drawn.
	 */
	boolean birdsLaunched;
	boolean birdsDone;
	Debris[] birds;
	int frameCount = 0;
	SoundSlot crashSound;
	SoundSlot incSound;
	SoundSlot bellSound;
	SoundSlot breakSound;
	/**
	 * Stays null when sound was off at construction. Every sound call checks it together with
	 * soundOn.
	 */
	List sounds = null;
	SoundSlot creakSound;
	SoundSlot creak2Sound;
	SoundSlot engineSound;
	SoundSlot screamSound;
	SoundSlot seagullSound;
	/**
	 * Both flags blink at 2.5 Hz through the elapsed-time test in update. render shows one message
	 * or the other, and gravityWarning takes priority.
	 */
	boolean gravityWarning = false;
	boolean tiltWarning = false;
	String maxLoadText;
	String breakText;
	String partsText;
	String scoreText;
	String positionText;
	float touchStartX;
	Sprite playButton;
	Sprite maintainButton;
	Sprite nextButton;
	/**
	 * scoreInputPending is set by a tap on the send area and consumed by the next update.
	 * scoreSent stops later submissions.
	 */
	boolean scoreSent = false;
	boolean scoreInputPending = false;
	Sprite sendButton;
	Sprite starIcon;
	TextureAtlas scoreAtlas;
	/**
	 * Reused scratch vector. update fills it with gravity and then overwrites it with the forward
	 * impulse in the same frame.
	 */
	Vector2 gravity = new Vector2();
	/**
	 * Seconds of explosion played. Once it passes EXPLOSION_ANIM_SECONDS the level is failed.
	 */
	float failTimer = 0f;
	boolean hasBirds = false;
	TextureAtlas vehicleAtlas;
	/**
	 * Nanosecond base for elapsed in update. It is set by setRunning and by the play button, so
	 * the blink phases restart with each run.
	 */
	long startTime;
	private static final int VIEW_W = 720;
	private static final int VIEW_H = 480;
	public boolean running = false;
	private boolean paused = false;
	/**
	 * Set by pause while playing. It freezes physics and update logic until the next tap, which
	 * handleTap consumes to clear it.
	 */
	boolean resuming = false;
	/**
	 * BodyPart entries filled by LevelBuilder. render draws every one of them each frame, and
	 * reset clears the list.
	 */
	List drawables = new ArrayList();
	/**
	 * crashed runs the explosion and removes the vehicle in render. collapsed halts physics after
	 * a stopMotion break, and crackedPart is the part that then blinks.
	 */
	boolean crashed = false;
	boolean collapsed = false;
	BodyPart crackedPart = null;
	/**
	 * Fixed physics step of 0.025 s per rendered frame, independent of the real frame time.
	 */
	private static final float WORLD_STEP = 1.0f / 40f;
	/**
	 * Downward chassis speed in Box2D units per second. Falling faster than this triggers the
	 * scream, and a contact at this speed counts as a crash.
	 */
	private static final float MAX_IMPACT_SPEED = -6.0f;
	VehicleIcon vehicleIcon;
	GearDrawer gearDrawer;
	/**
	 * All thresholds are compared with len2, the squared force. 1950 is a force of about 44.2,
	 * 3950 is about 62.8, and the creak threshold of 50 is about 7.1.
	 */
	private static final float REACTION_FORCE_CREAK_THRESHOLD = 50.0f;
	private static final float REACTION_FORCE_STRESS_SCALE = 200.0f;
	private static final float REACTION_FORCE_BREAK_NORMAL = 1950.0f;
	private static final float STAR_X_OFFSET = 35.0f;
	private static final float REACTION_FORCE_BREAK_HEAVY = 3950.0f;

	public OrthographicCamera camera;

	private final SpriteBatch overlayBatch;
	PhysicsWorld world;
	private ImmediateModeRenderer10 shapeRenderer;
	LevelBuilder level;
	/**
	 * One of STATE_PLAYING, STATE_FINISHED or STATE_FAILED. It gates physics stepping, the grey
	 * overlay, the end panels and the button behaviour.
	 */
	int state;

	public LevelScreen(TextureAtlas atlas) {
		// Sounds are only loaded when sound is on; the second argument is the clip duration in ms.
		LevelSettings settings = VehicleType.layouts[BridgeEditor.savedLevel - 1];
		if (GameSettings.soundOn) {
			this.sounds = new ArrayList();
			SoundSlot slot = null;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/explosion.ogg", Files.FileType.Internal)), 0);
			this.sounds.add(slot);
			this.crashSound = slot;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/inc.ogg", Files.FileType.Internal)), 0);
			this.sounds.add(slot);
			this.incSound = slot;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/till-with-bell.ogg", Files.FileType.Internal)), 0);
			this.sounds.add(slot);
			this.bellSound = slot;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/break.ogg", Files.FileType.Internal)), 240);
			this.sounds.add(slot);
			this.breakSound = slot;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/creaking.ogg", Files.FileType.Internal)), 1132);
			this.sounds.add(slot);
			this.creakSound = slot;

			slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/creaking2.ogg", Files.FileType.Internal)), 743);
			this.sounds.add(slot);
			this.creak2Sound = slot;

			// Vehicle family decides the engine + impact audio.
			if (settings.leadVehicle.isTruck()) {
				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/truck.ogg", Files.FileType.Internal)), 9222);
				this.sounds.add(slot);
				this.engineSound = slot;

				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/analogchill__scream.ogg", Files.FileType.Internal)), 0);
				this.sounds.add(slot);
				this.screamSound = slot;
			} else if (settings.leadVehicle.isTank()) {
				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/tank.ogg", Files.FileType.Internal)), 4376);
				this.sounds.add(slot);
				this.engineSound = slot;

				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/cdrk_scream.ogg", Files.FileType.Internal)), 0);
				this.sounds.add(slot);
				this.screamSound = slot;
			} else {
				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/train.ogg", Files.FileType.Internal)), 2284);
				this.sounds.add(slot);
				this.engineSound = slot;

				if (settings.leadVehicle.isTrain2()) {
					slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/scream-group.ogg", Files.FileType.Internal)), 0);
					this.sounds.add(slot);
					this.screamSound = slot;
				} else {
					slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/cdrk_scream.ogg", Files.FileType.Internal)), 0);
					this.sounds.add(slot);
					this.screamSound = slot;
				}
			}
			// Seagull sound for the levels with birds.
			if (BridgeEditor.savedLevel == LVL_SEAGULL_DOCK || BridgeEditor.savedLevel == LVL_SEAGULL_CITY || BridgeEditor.savedLevel == LVL_SEAGULL_SHIP
					|| BridgeEditor.savedLevel == LVL_SEAGULL_PORT || BridgeEditor.savedLevel == LVL_SEAGULL_BAY) {
				slot = new SoundSlot(Gdx.audio.newSound(Gdx.files.getFileHandle("data/sfx/seagulls.ogg", Files.FileType.Internal)), 4960);
				this.sounds.add(slot);
				this.seagullSound = slot;
			}
		}

		// Play and maintain sit on the top row at x 1 and 81, and next sits in the bottom-right
		// corner. Their flags start at 0, so all three stay hidden until endLevel or a collapse
		// shows them.
		this.playButton = atlas.createSprite("play");
		placeButton(playButton, POS_PLAY, 1.0f, BUTTON_ROW_Y_TOP - playButton.getHeight());

		this.maintainButton = atlas.createSprite("maintain");
		placeButton(maintainButton, POS_MAINTAIN, 81.0f, BUTTON_ROW_Y_TOP - maintainButton.getHeight());

		this.nextButton = atlas.createSprite("next");
		placeButton(nextButton, POS_NEXT, 720.0f - nextButton.getWidth(), 5.0f);
		this.scoreAtlas = new TextureAtlas(Gdx.files.internal("data/score"));

		this.sendButton = scoreAtlas.createSprite("send");
		sendButton.setPosition(270.0f, 41.0f);
		this.starIcon = scoreAtlas.createSprite("star");

		// The level code chooses between the two vehicle atlases. Every vehicle sprite below comes
		// from the chosen one.
		if (LevelSettings.isValidCode(BridgeEditor.savedLevel))
			this.vehicleAtlas = new TextureAtlas(Gdx.files.internal("data/vehicles"));
		else {
			this.vehicleAtlas = new TextureAtlas(Gdx.files.internal("data/vehicles2"));
		}

		// Find the "prefab" region; the last match wins.
		Array<TextureAtlas.AtlasRegion> regions = vehicleAtlas.getRegions();
		// Stays null if the atlas has no "prefab" region, and is passed to LevelBuilder as it
		// stands.
		TextureAtlas.AtlasRegion prefabRegion = null;
		for (int i = 0; i < regions.size; i++)
			prefabRegion = regions.get(i).name.equals("prefab") ? regions.get(i) : prefabRegion;

		this.bodySprite = vehicleAtlas.createSprite(settings.leadVehicle.getTextureName());
		this.wheelSprite = vehicleAtlas.createSprite(settings.leadVehicle.getTireName());

		this.frontWagonSprite = vehicleAtlas.createSprite(settings.frontWagon.getTextureName());
		this.rearWagonSprite = vehicleAtlas.createSprite(settings.rearWagon.getTextureName());

		this.tiresSprite = vehicleAtlas.createSprite("tires");

		this.trussSprite = vehicleAtlas.createSprite("trussC");
		trussSprite.setPosition(0.0f, 0.0f);

		this.prefabSprite = vehicleAtlas.createSprite("prefab");
		prefabSprite.setPosition(0.0f, 0.0f);

		Sprite coneSprite = vehicleAtlas.createSprite("cone");

		// Snow levels: flakes start above the screen at random heights.
		if ((BridgeEditor.savedLevel == LVL_SNOW_A) || (BridgeEditor.savedLevel == LVL_SNOW_B)) {
			this.flakeSprite = vehicleAtlas.createSprite("flake");
			this.flake2Sprite = vehicleAtlas.createSprite("flake2");
			this.flakePositions = new Vector2[32];
			this.flakeScales = new float[32];

			// Flakes are spaced 22 pixels apart, covering x 0 to 682. They start 480 to 1080
			// pixels up, above the 480-pixel view, so they drift in, at scales from 0.5 to 1.0.
			for (int i = 0; i < 32; ++i) {
				this.flakePositions[i] = new Vector2();
				this.flakePositions[i].x = (i * FLAKE_SEGMENT_WIDTH);
				this.flakePositions[i].y = FLAKE_RESPAWN_MIN_Y + ((float) Math.random() * FLAKE_RESPAWN_HEIGHT);
				this.flakeScales[i] = ((float) Math.random() / 2.0f + FLAKE_SCALE_BASE);

			}

		}

		this.explosionTexture = new Texture(Gdx.files.internal("data/explosion.png"));
		// The sheet is cut into a 6-by-4 grid and copied row by row into 24 frames.
		TextureRegion[][] frames = TextureRegion.split(this.explosionTexture, this.explosionTexture.getWidth() / 6, explosionTexture.getHeight() / 4);

		this.explosionFrames = new TextureRegion[24];
		int frame = 0;
		for (int i = 0; i < 4; i++) {
			for (int column = 0; column < 6; column++) {
				explosionFrames[frame] = frames[i][column];
				frame++;
			}
		}
		// 24 frames at 0.1 s make a 2.4 s cycle, the same length as EXPLOSION_ANIM_SECONDS, so the
		// fail check comes after one full cycle.
		explosionAnim = new Animation(0.1f, explosionFrames);

		if ((BridgeEditor.savedLevel == LVL_SEAGULL_DOCK) || (BridgeEditor.savedLevel == LVL_SEAGULL_CITY) || (BridgeEditor.savedLevel == LVL_SEAGULL_SHIP)
				|| (BridgeEditor.savedLevel == LVL_SEAGULL_PORT) || (BridgeEditor.savedLevel == LVL_SEAGULL_BAY)) {
			this.birdTexture = new Texture(Gdx.files.internal("data/bird.png"));

			// A 3-by-3 grid: the six frames in the first two rows plus frames[2][0] make the
			// 7-frame flap cycle, and frames[2][1] is the still frame used before launch and after
			// reset.
			frames = TextureRegion.split(this.birdTexture, this.birdTexture.getWidth() / 3, birdTexture.getHeight() / 3);
			this.birdFrames = new TextureRegion[7];
			frame = 0;
			for (int i = 0; i < 2; i++) {
				for (int column = 0; column < 3; column++) {
					birdFrames[frame] = frames[i][column];
					frame++;
				}
			}
			birdFrames[frame] = frames[2][0];
			birdFrame = frames[2][1];
			birdAnim = new Animation(0.1f, birdFrames);

			this.birdsLaunched = false;
			this.birdsDone = false;
			// Always six birds, matching the fixed loops in render and reset.
			this.birds = new Debris[6];
			for (int i = 0; i < 6; i++)
				birds[i] = new Debris(BridgeEditor.savedLevel, birdFrame);

			hasBirds = true;
		}

		// The camera is sized to the device screen, but drawing uses fixed 720x480 ortho
		// projections, so only position.x and zoom are read from it.
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(0.0f, 0.0f, 0.0f);
		camera.zoom = 1.0f;

		this.overlayBatch = new SpriteBatch();
		this.world = new PhysicsWorld();
		// Registers this screen so beginContact sees every contact in the world.
		world.world.setContactListener(this);

		this.shapeRenderer = new ImmediateModeRenderer10();
		this.level = new LevelBuilder(world.world, drawables, trussSprite, prefabSprite, bodySprite, wheelSprite, frontWagonSprite, rearWagonSprite, tiresSprite,
				coneSprite, prefabRegion);
		state = STATE_PLAYING;

		vehicleIcon = new VehicleIcon();
		gearDrawer = new GearDrawer();

	}

	/**
	 * Records the corner truncated to int and hides the button. The hit box in handleTap extends
	 * 64 pixels from this corner in both directions.
	 */
	private void placeButton(Sprite button, int slot, float x, float y) {
		button.setPosition(x, y);
		buttonRects[slot * 3] = (int) x;
		buttonRects[slot * 3 + 1] = (int) y;
		buttonRects[slot * 3 + 2] = 0;
	}

	/**
	 * Must be called before render, which draws background and messages without null checks. It
	 * also hands the lead, front and rear vehicle sprites to the HUD.
	 */
	final void bindHud(Sprite background, Sprite foreground, Sprite overlay, BitmapFont font, BridgeEditor.EditorHost messages, BridgeHudRenderer hud) {
		this.background = background;
		this.foreground = foreground;
		this.overlay = overlay;
		this.font = font;
		this.messages = messages;

		hud.leftSprite = this.bodySprite;
		hud.rightSprite = this.frontWagonSprite;
		hud.centerSprite = this.rearWagonSprite;
	}

	/** Per-frame game logic: score submission, gravity, win/fail checks and camera. */
	public final void update(Application game) {
		// Seconds since startTime. It drives only the blink phases, not physics.
		float elapsed = (System.nanoTime() - startTime) / 1000000000.0f;

		// The send button was tapped: submit the score.
		if (scoreInputPending && !scoreSent) {
			// The flag is cleared before the request, so one tap causes at most one attempt. A
			// null result shows the server error, and an empty result leaves scoreSent false so
			// the player can tap again.
			scoreInputPending = false;
			String result = ScoreStore.resolveUserId(BridgeEditor.savedLevel, scoreText,
					messages.getString2(R.string.ScoreDefaultName), messages.getString2(R.string.ScoreInsertname));

			if (result != null) {
				if (result.length() > 0) {
					scoreSent = true;
					positionText = messages.getString2(R.string.ScorePosition) + result;
				}
			} else {
				if (messages != null)
					messages.showToast(messages.getString2(R.string.SSInternetServerError), Toast.LENGTH_LONG);
				else
					Gdx.app.log("Score server connection error", "Please check internet connection.");
			}

		}
		// This path runs every frame until a score is sent. Unlike the tap path, it marks the
		// score as sent even when the result is empty.
		if ((ScoreStore.confirmNick(messages.getString2(R.string.ScoreDefaultName)) != null) && (!scoreSent)) {
			String result = ScoreStore.resolveUserId(BridgeEditor.savedLevel, scoreText,
					messages.getString2(R.string.ScoreDefaultName), messages.getString2(R.string.ScoreInsertname));

			if (result != null) {
				scoreSent = true;
				if (result.length() > 0) {
					positionText = messages.getString2(R.string.ScorePosition) + result;
				}
			} else {
				if (messages != null)
					messages.showToast(messages.getString2(R.string.SSInternetServerError), Toast.LENGTH_LONG);
			}
		}

		// While paused only the score checks above run. Camera, gravity and win checks wait for
		// the resuming tap.
		if (resuming) {
			return;
		}
		// With 5 × elapsed mod 2, the colour flips every 0.2 s: elapsed 1.1 gives 1.5, which is
		// red.
		if (collapsed) {
			// Blink the broken part between yellow and red.
			if (((5.0f * elapsed) % 2.0f) < 1.0f)
				crackedPart.setTint(1.0f, 1.0f, 0.0f);
			else
				crackedPart.setTint(1.0f, 0.0f, 0.0f);
			// Show the play and maintain buttons.
			buttonRects[2] = 1;
			buttonRects[5] = 1;
		}
		// Normal play: the sound clocks advance, then the gravity, failure, win and joint checks
		// run. A finished, failed or collapsed level only moves the camera.
		if ((state == STATE_PLAYING) && (!collapsed)) {
			if (GameSettings.soundOn && (sounds != null)) {
				engineSound.play();
				for (java.util.Iterator i = sounds.iterator(); i.hasNext();) {
					SoundSlot slot = (SoundSlot) i.next();
					// Each slot's position grows by the frame time in ms. When it passes lengthMs
					// the slot is marked as no longer playing, and the creak and seagull logic
					// reads these values.
					slot.position = (slot.position + (int) (Gdx.graphics.getDeltaTime() * 1000.0f));
					if (slot.position > slot.lengthMs)
						slot.playing = false;
				}
			}
			// Advance the background animations.
			vehicleIcon.update(Gdx.graphics.getDeltaTime() * 60.0f);
			GearDrawer gears = this.gearDrawer;
			float step = Gdx.graphics.getDeltaTime() * 60.0f;
			// Rotation advances 0.3 degrees per 60 Hz frame times the speed factor; at 30 fps,
			// step = 2 gives 0.6 × scale.
			gears.rotation = (float) (gears.rotation + 0.3 * step * gears.rotationSpeed);

			if (level.vehicle.chassis != null) {
				Vector2 position = level.vehicle.chassis.getPosition();
				Vector2 velocity = level.vehicle.chassis.getLinearVelocity();

				// The warning zone spans pixels 680 to 800 and blinks with the same 0.4 s period
				// as the tilt marker.
				if ((BridgeEditor.isSandbox) && ((position.x * WORLD_SCALE) > GRAVITY_X_THRESHOLD) && ((position.x * WORLD_SCALE) < 800.0f)
						&& (((elapsed * 5.0f) % 2.0f) < 1.0f))
					gravityWarning = true;
				else {
					gravityWarning = false;
				}

				// Tilt-driven gravity inside the sandbox gravity zone.
				if ((BridgeEditor.isSandbox) && ((position.x * WORLD_SCALE) > GRAVITY_X_THRESHOLD) && ((position.x * WORLD_SCALE) < 1320.0f)) {
					// Between pixels 680 and 1320 in sandbox mode, the accelerometer sets gravity.
					// Y tilt becomes horizontal gravity divided by 4, and above pixel 490 the
					// vertical tilt is ignored.
					gravity.x = (game.getInput().getAccelerometerY() / 4.0f);

					if ((position.y * WORLD_SCALE) > 490.0f)
						gravity.y = (-VehicleType.layouts[BridgeEditor.savedLevel - 1].gravity - GameSettings.difficulty);
					else
						gravity.y = (-game.getInput().getAccelerometerX() - VehicleType.layouts[BridgeEditor.savedLevel - 1].gravity
								- GameSettings.difficulty);
					world.world.setGravity(gravity);

					if (((elapsed * 5.0f) % 2.0f) < 1.0f)
						tiltWarning = true;
					else
						tiltWarning = false;
				} else {
					// Outside the zone gravity points straight down. With a level gravity of 10,
					// difficulty 1 gives -11 + 0.7 = -10.3, difficulty 2 gives -12 + 0.2 = -11.8
					// and difficulty 3 gives -13.
					gravity.x = 0;
					gravity.y = (-VehicleType.layouts[BridgeEditor.savedLevel - 1].gravity - GameSettings.difficulty);
					if (GameSettings.difficulty == 1)
						gravity.y = (float) (gravity.y + 0.7);
					if (GameSettings.difficulty == 2)
						gravity.y = (float) (gravity.y + 0.2);
					world.world.setGravity(gravity);

					tiltWarning = false;
				}

				// Push the vehicle forward while it is still left of the start.
				gravity.x = (15.0f);
				gravity.y = (0.0f);

				// The impulse is applied every frame while the chassis is left of x = 0, but never
				// for a tank lead vehicle.
				if ((position.x < 0.0f) && (!VehicleType.layouts[BridgeEditor.savedLevel - 1].leadVehicle.isTank()))
					level.vehicle.chassis.applyLinearImpulse(gravity, level.vehicle.chassis.getWorldCenter(), true);

				// Every 4 seconds, fail the level if the vehicle has barely moved.
				if (level.vehicle.stallTimer >= 4.0f) {
					// Moving less than 0.5 units (5 pixels) in 4 s past the start fails the level.
					// Saved x 11.7 and current x 12.0 differ by 0.3, which fails.
					if (((position.x - level.vehicle.position.x) < 0.5f) && (position.x > 0.0f)) {
						endLevel(false);
						state = STATE_FAILED;
					}

					level.vehicle.position.x = (position.x);
					level.vehicle.position.y = (position.y);

					level.vehicle.stallTimer = 0.0f;
				} else {
					level.vehicle.stallTimer += Gdx.graphics.getDeltaTime();
				}

				// Falling to y ≤ 0, or any trailing body going below ground, fails the level. The
				// state check stops a repeat endLevel.
				if ((((position.y <= 0.0f) || (hasPartBelowGround()))) && (state == STATE_PLAYING)) {
					endLevel(false);
					state = STATE_FAILED;
				}

				// The vehicle went far past the end of the bridge.
				if (((position.x * WORLD_SCALE) > BridgeEditor.bridgeWidth + 1000) && (state == STATE_PLAYING)) {
					endLevel(false);
					state = STATE_FAILED;
				}

				// The started check keeps the scream from restarting while the vehicle keeps
				// falling fast.
				if ((velocity.y < MAX_IMPACT_SPEED) && GameSettings.soundOn && (sounds != null)) {
					if (!screamSound.started)
						screamSound.play();
				}
				if (((BridgeEditor.isSandbox) && (velocity.y > 4.4) && GameSettings.soundOn) && (sounds != null)) {
					if (!incSound.started)
						incSound.play();
				}
				// Success requires every vehicle body to be past the bridge end.
				if ((((position.x * WORLD_SCALE) > BridgeEditor.bridgeWidth) && (allPartsReachedEnd())) && (state != STATE_FINISHED)) {
					// The state != STATE_FINISHED guard makes the scoring run once. endLevel(true)
					// also shows the next button.
					endLevel(true);
					if (GameSettings.soundOn && (sounds != null))
						bellSound.play();

					state = STATE_FINISHED;

					// Total number of parts used.
					int catalogUsed = BridgeEditor.usedGirders + BridgeEditor.usedRopes;
					int totalUsed = BridgeEditor.usedPrefabs + catalogUsed;

					maxLoadText = "" + (int) peakForce;
					breakText = "" + breakCount;
					partsText = (totalUsed) + "/" + BridgeEditor.totalBudget;

					// peakForce is squared, so a smoother run gives a higher speed term. peakForce
					// 500 gives 1000 / 500 = 2, which is worth 1000 points. Zero load, or a load
					// under about 333, hits the cap of 3 (1500 points).
					float speed = 0.0f;

					if (peakForce != 0)
						speed = (1000.0f / peakForce);
					else
						speed = 3.0f;

					if (speed > 3.0f)
						speed = 3.0f;

					// The budget term uses integer division: budget 10 with 8 parts used gives
					// 11500 / 8 = 1437. If totalUsed is 0, or difficulty is 0, this
					// throws ArithmeticException. The break penalty per break is 500, 250 or 166
					// for difficulty 1, 2 or 3.
					float score = (speed * 500.0f) + BridgeEditor.totalBudget * 1150 / totalUsed - (500 / GameSettings.difficulty)
							* breakCount;

					// Worked case: speed 2, budget 10, 8 parts, difficulty 2, one break gives 1000
					// + 1437 - 250 = 2187. Then 2187 × 1.2 + 200 = 2824.4, shown as 2824.
					if (score < 0)
						score = 0;

					// Each difficulty adds its own bonus after the clamp to zero, so even a zero
					// score ends at 100, 200 or 500.
					if (GameSettings.difficulty == 1) {
						score += 100;
					}

					if (GameSettings.difficulty == 2) {
						score *= 1.2;
						score += 200;
					}

					if (GameSettings.difficulty == 3) {
						score *= 1.44;
						score += 500;
					}

					scoreText = "" + (int) (score);
					ScoreStore.saveLevelScore(BridgeEditor.savedLevel, (int) (score), (int) (peakForce), breakCount,
							VehicleType.layouts[BridgeEditor.savedLevel - 1], BridgeEditor.usedGirders, BridgeEditor.usedRopes, BridgeEditor.usedPrefabs,
							GameSettings.difficulty);

					if (messages != null)
						messages.setUiVisible(true);

				}

				// Runs after the win check on every frame that has a chassis, so over-stretched
				// couplings also separate after the finish.
				releaseStretchedJoints();
				updateCamera(position.x * WORLD_SCALE);
			}

			// Joint stress is checked even after the chassis has been removed by a crash, so the
			// bridge can keep breaking.
			breakOverstressedJoints();
		} else if (level.vehicle.chassis != null) {
			updateCamera(level.vehicle.chassis.getPosition().x * WORLD_SCALE);
		} else if (crashPoint != null) {
			updateCamera(crashPoint.x * WORLD_SCALE);
		}
	}

	/**
	 * Moves the camera to follow the vehicle, shifted by the player's drag offset
	 * and clamped to the level bounds.
	 *
	 * @param cameraX vehicle world-X used as the anchor.
	 */
	private void updateCamera(float cameraX) {
		// The offset is clamped on both sides, then the scroll is clamped to the level. With
		// bridgeWidth 1500 and cameraX 1000, offset is at most 140, and scroll 640 + 140 = 780
		// equals the limit 1500 - 720.
		if (cameraOffset < -BridgeEditor.bridgeWidth - VIEW_HALF_WIDTH) {
			cameraOffset = (-BridgeEditor.bridgeWidth - VIEW_HALF_WIDTH);
		}

		if (cameraOffset > BridgeEditor.bridgeWidth - cameraX - VIEW_HALF_WIDTH) {
			cameraOffset = (BridgeEditor.bridgeWidth - cameraX - VIEW_HALF_WIDTH);
		}

		// Keeps the vehicle centred (360 pixels in) once it is past the first half-screen, and
		// holds the view at 0 before that.
		float scrollX = (cameraX - VIEW_HALF_WIDTH < 0.0f ? 0.0f : cameraX - VIEW_HALF_WIDTH);

		scrollX = (scrollX + cameraOffset);

		if (scrollX < 0.0f)
			scrollX = 0.0f;

		if (scrollX > BridgeEditor.bridgeWidth - VIEW_W)
			scrollX = (BridgeEditor.bridgeWidth - VIEW_W);

		// Negated because render translates every layer by this value, so world pixel scrollX
		// lands at screen x 0.
		camera.position.x = (-scrollX);
	}

	/**
	 * @return true if, outside sandbox mode, any vehicle body after the first fell below y = 0.
	 */
	private boolean hasPartBelowGround() {
		if (!BridgeEditor.isSandbox) {
			// Index 0 is the lead vehicle, whose height update checks itself, so only the trailing
			// bodies are scanned.
			for (int i = 1; i < level.vehicles.size(); ++i) {
				Vehicle next = (Vehicle) level.vehicles.get(i);

				if (next.chassis.getPosition().y < 0.0f)
					return true;
			}

			return false;
		}
		return false;
	}

	/** @return true once every vehicle body after the first is past the bridge end (always true in sandbox mode). */
	private boolean allPartsReachedEnd() {
		if (!BridgeEditor.isSandbox) {
			for (int i = 1; i < level.vehicles.size(); ++i) {
				Vehicle next = (Vehicle) level.vehicles.get(i);
				if ((next.chassis.getPosition().x * WORLD_SCALE) < BridgeEditor.bridgeWidth)
					return false;
			}

			return true;
		}
		return true;
	}

	/**
	 * Destroys the joint between consecutive vehicle bodies once they drift too far apart.
	 */
	private void releaseStretchedJoints() {
		// This walks consecutive pairs (n1, n2). n1.link is the joint linking n1 to the next
		// body, and it is destroyed when the squared distance between them exceeds
		// n1.linkLengthSq + 10. dst2 is squared, so it is compared against a squared length.
		Vehicle n1 = (Vehicle) level.vehicles.get(0);

		if (n1 != null) {
			Vector2 c1 = n1.chassis.getPosition();

			// Pairs advance together, so each link is tested against the next body's current
			// position in the same pass.
			for (int pn = 1; pn < level.vehicles.size(); pn++) {
				Vehicle n2 = (Vehicle) level.vehicles.get(pn);
				Vector2 c2 = n2.chassis.getPosition();

				if ((n1.link != null)) {
					float dist = c2.dst2(c1);
					if (dist > (n1.linkLengthSq + 10.0f)) {
						level.world.destroyJoint(n1.link);
						n1.link = null;
					}
				}

				n1 = n2;
				c1 = c2;

			}

		}
	}

	/** Main per-frame entry: step physics, then draw HUD/cards/bridge/vehicle. */
	public final void render(Application game) {
		// Physics tick: skipped unless playing, not collapsed and not paused.

		if (((state == STATE_PLAYING) && ((!collapsed)) && (!resuming))) {
			// Three velocity and three position iterations per step. Pausing, a collapse or any
			// end state freezes the world in its current pose.
			world.world.step(WORLD_STEP, 3, 3);
		}

		GL10 gl = game.getGraphics().getGL10();

		// Every batch draws in a fixed 720x480 space whatever the device resolution. The
		// glTranslatef after begin shifts that layer by the camera scroll.
		overlayBatch.getProjectionMatrix().setToOrtho2D(0, 0, VIEW_W, VIEW_H);
		overlayBatch.begin();
		gl.glTranslatef(camera.position.x, camera.position.y, 0);
		background.draw(overlayBatch);
		overlayBatch.end();

		// Level-specific background decorations, drawn before the bridge.
		if (BridgeEditor.savedLevel == LVL_CARD) {
			vehicleIcon.draw(shapeRenderer, gl, GEAR_CARD_X_A, GEAR_CARD_Y_A, GEAR_CARD_SCALE_A, 2);
			vehicleIcon.draw(shapeRenderer, gl, GEAR_CARD_X_B, GEAR_CARD_Y_B, GEAR_CARD_SCALE_B, 2);
			vehicleIcon.draw(shapeRenderer, gl, GEAR_CARD_X_C, GEAR_CARD_Y_C, GEAR_CARD_SCALE_C, 1);

		}

		if (BridgeEditor.savedLevel == LVL_GEAR) {
			gearDrawer.drawGear(shapeRenderer, gl, 100, 358, 0.2f, 0);
			gearDrawer.drawGear(shapeRenderer, gl, 500, 288, 0.4f, GEAR_ROTATION_OFFSET);
			gearDrawer.drawGear(shapeRenderer, gl, 1074, 244, 0.6f, GEAR_ROTATION_OFFSET * 2);
			gearDrawer.drawGear(shapeRenderer, gl, 1670, 274, 0.34f, GEAR_ROTATION_OFFSET / 1.5f);

		}

		this.bridgeBatch.getProjectionMatrix().setToOrtho2D(0, 0, VIEW_W, VIEW_H);
		bridgeBatch.begin();
		bridgeBatch.setColor(Color.WHITE);
		gl.glTranslatef(camera.position.x, camera.position.y, 0);
		gl.glScalef(camera.zoom, camera.zoom, 1.0f);

		// Sprites are shared between parts, so origin, position, rotation, size and colour are all
		// set again for each part before it is drawn.
		java.util.Iterator iter = drawables.iterator();
		while (iter.hasNext()) {
			BodyPart next = (BodyPart) iter.next();
			Vector2 vec = next.body.getPosition();
			float deg = MathUtils.radiansToDegrees * next.body.getAngle();
			// A part without a sprite gets the truss sprite, and the assignment stays on the part.
			if (next.sprite == null)
				next.sprite = trussSprite;
			// The part's width and height are in pixels. The origin sits at the body centre minus
			// the part offset, so the sprite rotates about the body position.
			next.sprite.setOrigin((next.width / 2.0f - next.offsetX), (next.height / 2.0f - next.offsetY));
			// Example: body at x 30 (pixel 300), width 100, offsetX 10. The left edge is 300 - 50
			// + 10 = 260, and an origin of 40 puts the pivot at pixel 300.
			next.sprite.setPosition((vec.x * WORLD_SCALE - next.width / 2.0f + next.offsetX), (vec.y * WORLD_SCALE - next.height / 2.0f + next.offsetY));
			next.sprite.setRotation(deg);
			next.sprite.setSize(next.width, next.height);
			next.sprite.setColor(next.red, next.green, next.blue, 1.0f);

			// A positive minX marks a part with its own texture rectangle. It replaces the shared
			// sprite's region and is flipped vertically.
			if (next.minX > 0) {
				next.sprite.setRegion(next.minX, next.minY, next.maxX, next.maxY);
				next.sprite.flip(false, true);
			}
			next.sprite.draw(bridgeBatch);
		}
		bridgeBatch.end();

		overlayBatch.begin();
		gl.glTranslatef(camera.position.x, camera.position.y, 0);

		if (foreground != null)
			foreground.draw(overlayBatch);

		if (overlay != null)
			overlay.draw(overlayBatch);

		overlayBatch.end();

		if (crashed) {
			// This runs on the first frame after the crash. The axles go, the chassis is disabled
			// and parked below ground, and the nulled chassis sends update and the bird logic to
			// their vehicle-less branches.
			if (crashed && level.vehicle.chassis != null) {
				// Remove the crashed vehicle from the world.
				world.world.destroyJoint(level.vehicle.axleFront);
				world.world.destroyJoint(level.vehicle.axleRear);

				level.vehicle.chassis.setActive(false);
				level.vehicle.chassis.setTransform(new Vector2(1.0f, -10.0f), 0.0f);
				level.vehicle.chassis = null;
			}

			if ((!resuming) && (!collapsed)) {
				failTimer += Gdx.graphics.getDeltaTime();
				// The timer stops while paused or collapsed, so the explosion holds its frame and
				// the fail check waits.
				currentFrame = explosionAnim.getKeyFrame(failTimer, true);
			}

			bridgeBatch.begin();
			gl.glTranslatef(camera.position.x, camera.position.y, 0);

			// The frame is drawn at twice its size and shifted left by one region width, so it is
			// centred horizontally on the crash point.
			bridgeBatch.draw(currentFrame, crashPoint.x * WORLD_SCALE - currentFrame.getRegionWidth(), crashPoint.y * WORLD_SCALE,
					currentFrame.getRegionWidth() * 2, currentFrame.getRegionHeight() * 2);
			bridgeBatch.end();

			// Clearing crashed ends the explosion drawing. The state check keeps an already
			// finished or failed level from being ended again.
			if (failTimer > EXPLOSION_ANIM_SECONDS) {
				crashed = false;

				if (state == STATE_PLAYING) {
					endLevel(false);
					state = STATE_FAILED;
				}
			}

		}

		if (hasBirds) {
			if (((!resuming) && (!collapsed)) && (!birdsDone)) {
				// Birds launch once the chassis comes within 250 pixels of the first bird's start
				// x. They launch at once if the vehicle has already been removed.
				if (!birdsLaunched) {
					if (level.vehicle.chassis == null) {
						// No vehicle left: launch the birds right away.
						birdsLaunched = true;

						if (GameSettings.soundOn && (sounds != null))
							seagullSound.play();
					} else {
						if ((level.vehicle.chassis.getPosition().x * WORLD_SCALE) > (birds[0].x - BIRD_LAUNCH_DISTANCE)) {
							birdsLaunched = true;

							if (GameSettings.soundOn && (sounds != null))
								seagullSound.play();
						}
					}
				}

				if (birdsLaunched) {
					for (int i = 0; i < 6; i++) {
						// Birds move by a fixed velocity per frame. The rotation field is used as
						// the animation clock, which picks the flap frame.
						birds[i].position.x += birds[i].velocity.x;
						birds[i].position.y += birds[i].velocity.y;
						birds[i].rotation += Gdx.graphics.getDeltaTime();

						birds[i].region = birdAnim.getKeyFrame(birds[i].rotation, true);
					}

					// After the first call the seagull clip can replay only when it is silent, its
					// clock has passed 1.5 clip lengths, and a 1% roll succeeds on that frame.
					if (((GameSettings.soundOn && (sounds != null)) && (!seagullSound.playing))
							&& ((seagullSound.position > (seagullSound.lengthMs * 1.5f)) && ((Math.random() > 0.99D)))) {
						seagullSound.play();
					}
				}

			}

			bridgeBatch.begin();
			gl.glTranslatef(camera.position.x, camera.position.y, 0);

			for (int i = 0; i < 6; i++)
				bridgeBatch.draw(birds[i].region, birds[i].position.x, birds[i].position.y, (birds[i].scale * birds[i].region.getRegionWidth()),
						(birds[i].scale * birds[i].region.getRegionHeight()));

			bridgeBatch.end();
		}

		// Flakes move only while the level is playing and not paused, but they are still drawn
		// afterwards so the scene does not empty.
		if ((BridgeEditor.savedLevel == LVL_SNOW_A) || (BridgeEditor.savedLevel == LVL_SNOW_B)) {
			bridgeBatch.begin();

			for (int i = 0; i < 32; i++) {
				if (((!resuming) && (state == STATE_PLAYING))) {
					// Each frame a flake shifts up to ±0.5 pixels sideways and falls 0.9 to 1.9
					// pixels. Below y = -20 it respawns 480 to 1080 pixels up.
					flakePositions[i].x += (float) (Math.random() - 0.5);
					flakePositions[i].y -= FLAKE_DRIFT - Math.random();
					if (flakePositions[i].y < FLAKE_RECYCLE_MARGIN)
						flakePositions[i].y = FLAKE_RESPAWN_MIN_Y + ((float) Math.random() * FLAKE_RESPAWN_HEIGHT);
				}

				Sprite spt = flakeSprite;

				// Odd flakes use the second flake sprite, so the two images alternate across the
				// row.
				if ((i % 2) == 1)
					spt = flake2Sprite;

				spt.setPosition(flakePositions[i].x, flakePositions[i].y);
				spt.setScale(flakeScales[i]);
				spt.setRotation(0.0f);
				spt.draw(bridgeBatch);
			}

			bridgeBatch.end();
		}

		// A translucent grey quad covers the whole 720x480 view whenever play is paused or over.
		// The identity load detaches it from the camera scroll.
		if ((state != STATE_PLAYING) || resuming) {
			gl.glPushMatrix();

			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glLoadIdentity();
			gl.glTranslatef(VIEW_HALF_WIDTH, 240.0f, 0);

			shapeRenderer.begin(GL10.GL_TRIANGLE_FAN);

			shapeRenderer.color(0.8f, 0.8f, 0.8f, 0.5f);
			shapeRenderer.vertex(-VIEW_HALF_WIDTH, -240.0f, 0);

			shapeRenderer.color(0.8f, 0.8f, 0.8f, 0.5f);
			shapeRenderer.vertex(-VIEW_HALF_WIDTH, 240.0f, 0);

			shapeRenderer.color(0.8f, 0.8f, 0.8f, 0.5f);
			shapeRenderer.vertex(VIEW_HALF_WIDTH, 240.0f, 0);

			shapeRenderer.color(0.8f, 0.8f, 0.8f, 0.5f);
			shapeRenderer.vertex(VIEW_HALF_WIDTH, -240.0f, 0);

			shapeRenderer.end();

			gl.glPopMatrix();

			Gdx.gl.glDisable(GL10.GL_BLEND);
		}

		overlayBatch.begin();

		// The failure message is centred on x 360 by subtracting half its measured width. It is
		// hidden while paused so the resume prompt stands alone.
		if (state == STATE_FAILED) {
			font.setColor(0.5f, 0.1f, 0.1f, 1);
			font.setScale(1.5f);

			if (!resuming) {
				BitmapFont.TextBounds bounds = font.getBounds(messages.getString2(R.string.SSLevelfailed));
				font.draw(overlayBatch, messages.getString2(R.string.SSLevelfailed), FAIL_TEXT_X - bounds.width / 2, FAIL_TEXT_Y);
			}

			font.setColor(0.0f, 0.0f, 0.0f, 1);

		} else {
			// The gravity-zone warning hides the tilt marker while it blinks. Colour is reset to
			// black after each message for the text drawn later.
			if (gravityWarning) {
				font.setColor(0.1f, 0.1f, 0.1f, 1);
				font.setScale(1.5f);
				font.draw(overlayBatch, messages.getString2(R.string.SSGravityControl), 140.0f, FAIL_TEXT_Y);
				font.setColor(0.0f, 0.0f, 0.0f, 1);
			} else {
				if (tiltWarning) {
					font.setColor(0.1f, 0.1f, 0.1f, 1);
					font.setScale(1.0f);
					font.draw(overlayBatch, "G", 340.0f, 460.0f);
					font.setColor(0.0f, 0.0f, 0.0f, 1);
				}

			}

		}
		// The resume prompt is centred the same way as the failure text, 40 pixels higher.
		if (resuming) {
			font.setColor(0.5f, 0.1f, 0.1f, 1);
			font.setScale(1.5f);

			BitmapFont.TextBounds bounds = font.getBounds(messages.getString2(R.string.SSResumeGame));
			font.draw(overlayBatch, messages.getString2(R.string.SSResumeGame), 360.0f - bounds.width / 2, 300.0f);
		}

		// Visibility comes only from the flags in buttonRects, set by endLevel, a collapse or
		// reset.
		if (buttonRects[2] == 1)
			playButton.draw(overlayBatch);

		if (buttonRects[5] == 1)
			maintainButton.draw(overlayBatch);

		if (buttonRects[8] == 1)
			nextButton.draw(overlayBatch);

		// Debrief panel: only shown after the level is cleared.
		if (state == STATE_FINISHED) {
			// The finish panel draws labels, pauses the batch to draw the shaded divider lines and
			// side edges with the shape renderer, then resumes the batch for the values.
			sendButton.draw(overlayBatch);

			font.setColor(0.01f, 0.01f, 0.01f, 1);
			font.setScale(0.86f);

			font.draw(overlayBatch, messages.getString2(R.string.ScoreScores), 190, 335);
			font.draw(overlayBatch, messages.getString2(R.string.ScoreMaxLoad), 29, 290);
			font.draw(overlayBatch, messages.getString2(R.string.ScoreBreakages), 29, 245);
			font.draw(overlayBatch, messages.getString2(R.string.ScoreUsedparts), 29, 200);
			font.draw(overlayBatch, messages.getString2(R.string.ScoreScore), 29, 155);

			overlayBatch.end();

			// The batch is ended first because the shape renderer sends its own vertices, and
			// blending lets the alpha fades in the colours show.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glPushMatrix();
			gl.glTranslatef(19.0f, 105.0f, 0.0f);

			shapeRenderer.begin(GL10.GL_TRIANGLE_STRIP);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(0.0f, 0.0f, 0.0f);
			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(440.0f, 0.0f, 0.0f);
			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(0.0f, 2.5f, 0.0f);
			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(440.0f, 2.5f, 0.0f);
			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.0f);
			shapeRenderer.vertex(0.0f, 5.0f, 0.0f);
			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.0f);
			shapeRenderer.vertex(440.0f, 5.0f, 0.0f);

			shapeRenderer.end();

			shapeRenderer.begin(GL10.GL_TRIANGLE_STRIP);
			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.0f);
			shapeRenderer.vertex(2.5f, 241.5f, 0.0f);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.0f);
			shapeRenderer.vertex(440.0f, 241.5f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(2.5f, 244.0f, 0.0f);
			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(440.0f, 244.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(2.5f, 246.5f, 0.0f);
			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(440.0f, 246.5f, 0.0f);

			shapeRenderer.end();

			// Draw edges
			shapeRenderer.begin(GL10.GL_TRIANGLE_STRIP);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(0.0f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(0.0f, 246.5f, 0.0f);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(2.5f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(2.5f, 246.5f, 0.0f);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.0f);
			shapeRenderer.vertex(3.75f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.0f);
			shapeRenderer.vertex(3.75f, 246.5f, 0.0f);

			shapeRenderer.end();

			shapeRenderer.begin(GL10.GL_TRIANGLE_STRIP);
			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.0f);
			shapeRenderer.vertex(438.75f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.0f);
			shapeRenderer.vertex(438.75f, 246.5f, 0.0f);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(440.0f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(440.0f, 246.5f, 0.0f);

			shapeRenderer.color(0.02f, 0.02f, 0.02f, 0.99f);
			shapeRenderer.vertex(442.5f, 0.0f, 0.0f);

			shapeRenderer.color(0.94f, 0.94f, 0.94f, 0.8f);
			shapeRenderer.vertex(442.5f, 246.5f, 0.0f);

			shapeRenderer.end();
			gl.glPopMatrix();

			gl.glDisable(GL10.GL_BLEND);

			overlayBatch.begin();

			font.setColor(0.992f, 0.823f, 0.152f, 1);

			BitmapFont.TextBounds bounds = font.getBounds(messages.getString2(R.string.ScoreSend));
			font.draw(overlayBatch, messages.getString2(R.string.ScoreSend), 368.0f - bounds.width / 2, 84.0f);

			// One star is drawn for each difficulty level, 40 pixels apart: one at 35, two up to
			// 75, three up to 115.
			starIcon.setPosition(STAR_X_OFFSET, STAR_ROW_Y);
			starIcon.draw(overlayBatch);
			if (GameSettings.difficulty >= 2) {
				starIcon.setPosition(STAR_X_OFFSET + STAR_SPACING, STAR_ROW_Y);
				starIcon.draw(overlayBatch);
			}
			if (GameSettings.difficulty >= 3) {
				starIcon.setPosition(STAR_X_OFFSET + STAR_SPACING * 2, STAR_ROW_Y);
				starIcon.draw(overlayBatch);
			}
			font.setColor(Color.BLACK);
			font.setScale(0.9f);

			// The values come from the strings built when the level was won, aligned in a column
			// at x 330 next to their labels.
			font.draw(overlayBatch, "" + maxLoadText, 330, 291);
			font.draw(overlayBatch, "" + breakText, 330, 246);
			font.draw(overlayBatch, "" + partsText, 330, 201);
			font.draw(overlayBatch, "" + scoreText, 330, 155);

			if (positionText != null)
				font.draw(overlayBatch, "" + positionText, 25.0f, 100.0f);

		}

		overlayBatch.end();

		frameCount++;
	}

	/**
	 * The bird texture exists only on bird levels, so it is disposed only there. The textures and
	 * atlases made in the constructor are released here.
	 */
	public final void dispose() {
		bridgeBatch.dispose();
		overlayBatch.dispose();
		vehicleAtlas.dispose();
		scoreAtlas.dispose();

		explosionTexture.dispose();
		if (hasBirds) {
			birdTexture.dispose();
		}

		birds = null;

		shapeRenderer.dispose();

		// sounds is null if sound was off at construction; sounds loaded then are released even
		// when sound was switched off mid-level.
		if (sounds != null) {
			for (java.util.Iterator i = sounds.iterator(); i.hasNext();) {
				SoundSlot slot = (SoundSlot) i.next();

				slot.sound.dispose();
			}
		}
	}

	/**
	 * Stops every sound slot. resuming is set only during play, so pausing an ended level does not
	 * bring up the resume prompt.
	 */
	final void pause() {
		if (GameSettings.soundOn && (sounds != null)) {
			for (java.util.Iterator i = sounds.iterator(); i.hasNext();) {
				SoundSlot slot = (SoundSlot) i.next();
				slot.stop();
			}
		}

		if (state == STATE_PLAYING)
			resuming = true;
	}

	/**
	 * Turning running on restarts the clock and builds the level from the player's girders.
	 * Turning it off does nothing else.
	 */
	public final void setRunning(boolean running) {
		this.running = running;
		if (this.running) {
			this.startTime = System.nanoTime();
			this.level.build(BridgeEditor.highlightedGirders);
		}

	}

	public final boolean isRunning() {
		return this.running;
	}

	/**
	 * Stops the vehicle and sound and shows the end-of-level buttons.
	 *
	 * @param win whether the level was completed; also shows the next button
	 */
	private void endLevel(boolean win) {
		if (level.vehicle.chassis != null)
			level.vehicle.chassis.setActive(false);

		level.vehicle.wheelFront.setActive(false);
		level.vehicle.wheelRear.setActive(false);

		if (GameSettings.soundOn && (sounds != null))
			engineSound.stop();

		buttonRects[2] = 1;
		buttonRects[5] = 1;

		if (win)
			buttonRects[8] = 1;

		// Stops the bird flight and seagull calls for the rest of this run. reset clears it.
		birdsDone = true;
	}

	/**
	 * Destroys all joints and then all bodies, including the ground, recreates the ground, and
	 * clears every run flag. Callers must rebuild the level afterwards.
	 */
	final void reset() {
		Array<Joint> joints = new Array<Joint>();
		level.world.getJoints(joints);
		for (Joint joint : joints) {
			if (joint != null) level.world.destroyJoint(joint);
		}
		// Joints go first so that destroying bodies meets no joints still in the world.
		Array<Body> bodies = new Array<Body>();
		level.world.getBodies(bodies);
		for (Body body : bodies) {
			if (body != null) level.world.destroyBody(body);
		}
		// Clear the body references on the girders.
		for (BridgeJoint girder : (ArrayList<BridgeJoint>) BridgeEditor.highlightedGirders) {
			girder.bodyB = null;
			girder.bodyA = null;
		}

		drawables.clear();
		level.links.clear();

		// The ground is recreated because the body loop above destroyed it with everything else.
		world.createGround();

		if (GameSettings.soundOn && (sounds != null)) {
			for (java.util.Iterator i = sounds.iterator(); i.hasNext();) {
				SoundSlot slot = (SoundSlot) i.next();
				slot.stop();
			}
		}

		crashed = false;
		failTimer = 0.0f;

		buttonRects[8] = 0;
		buttonRects[5] = 0;
		buttonRects[2] = 0;

		state = STATE_PLAYING;
		peakForce = 0f;
		breakCount = 0;
		positionText = null;
		gravityWarning = false;
		scoreSent = false;
		scoreInputPending = false;
		collapsed = false;
		cameraOffset = 0.0f;

		// Put the birds back near their start positions.
		if (hasBirds) {
			for (int i = 0; i < 6; ++i) {
				Debris bird = birds[i];
				// Each bird returns to its start point with a random offset: x from -12 to +13
				// pixels and y from -4 to +4.
				bird.position.x = (bird.x + ((float) Math.random() * 25.0f) - 12.0f);
				bird.position.y = (bird.y + ((float) Math.random() * 8.0f) - 4.0f);
				bird.region = birdFrame;
			}
		}

		birdsLaunched = false;
		birdsDone = false;
	}

	/**
	 * Reads the four reaction forces of every link. Any above the limit is destroyed, a stopMotion
	 * collapse can stop the scan, and the load is tracked for the score, the creak sounds and the
	 * stress tint.
	 */
	private void breakOverstressedJoints() {
		if (level.world.getJointCount() > 0) {
			int broken = 0;

			for (int i = 0; i < level.links.size(); i++) {
				VehicleUnit link = (VehicleUnit) level.links.get(i);
				float force1 = 0.0F;

				// Missing joints count as force 0, so links that have already broken never pass
				// any threshold.
				if (link.jointFront != null)
					force1 = (link.jointFront.getReactionForce(1.0f).len2());

				float force2 = 0.0F;

				if (link.jointRear != null)
					force2 = (link.jointRear.getReactionForce(1.0f).len2());

				float force3 = 0.0F;

				if (link.jointLeft != null)
					force3 = link.jointLeft.getReactionForce(1.0f).len2();

				float force4 = 0.0F;

				if (link.jointRight != null)
					force4 = link.jointRight.getReactionForce(1.0f).len2();

				// Links with index 3 or 4 get the higher limit of 3950. All others use 1950, both
				// on the squared force.
				float maxForce = REACTION_FORCE_BREAK_NORMAL;

				if (link.index == 3)
					maxForce = REACTION_FORCE_BREAK_HEAVY;

				if (link.index == 4)
					maxForce = REACTION_FORCE_BREAK_HEAVY;

				// The joint field is nulled right after destroying it, so the next frame skips it
				// instead of reading a destroyed joint.
				if (force1 > maxForce) {
					level.world.destroyJoint(link.jointFront);
					if (GameSettings.soundOn && (sounds != null))
						breakSound.play();

					link.jointFront = null;
					breakCount++;
					broken++;
				}

				if (force2 > maxForce) {
					level.world.destroyJoint(link.jointRear);

					if (GameSettings.soundOn && (sounds != null))
						breakSound.play();

					link.jointRear = null;
					breakCount++;
					broken++;

				}

				// Left and right breaks play the sound but add nothing to breakCount or broken, so
				// they never start a collapse.
				if (force3 > maxForce) {
					level.world.destroyJoint(link.jointLeft);

					if (GameSettings.soundOn && (sounds != null))
						breakSound.play();

					link.jointLeft = null;

				}

				if (force4 > maxForce) {
					level.world.destroyJoint(link.jointRight);

					if (GameSettings.soundOn && (sounds != null))
						breakSound.play();

					link.jointRight = null;
				}

				// In stop-motion mode the first link with a front or rear break halts the scan.
				// Later links are not checked until play resumes.
				if ((GameSettings.stopMotion) && (broken > 0)) {
					collapsed = true;
					link.part.setTint(1.0f, 1.0f, 0.0f);
					crackedPart = link.part;

					if (GameSettings.soundOn && (sounds != null))
						engineSound.stop();

					return;
				}

				// Only front and rear forces count toward the peak load that feeds the score.
				if (force1 > peakForce)
					peakForce = force1;

				if (force2 > peakForce)
					peakForce = force2;

				// Occasionally play a creaking sound while the joints are under load.
				boolean creakDue = false;

				// Both creak clips must be silent and their clocks past three clip lengths. Then
				// each stressed link has a 1% chance per frame, split evenly between the two
				// clips.
				if (GameSettings.soundOn && (sounds != null)) {
					if (((force1 > REACTION_FORCE_CREAK_THRESHOLD) || (force2 > REACTION_FORCE_CREAK_THRESHOLD)) && (!creak2Sound.playing)
							&& (!creakSound.playing)) {
						creakDue = true;
					}

					if (creakDue && (creak2Sound.position > (creak2Sound.lengthMs * 3)) && (creakSound.position > (creakSound.lengthMs * 3))) {
						double val = Math.random();

						if (val > 0.99D) {
							if (val > 0.995D)
								creakSound.play();
							else {
								creak2Sound.play();
							}
						}
					}

				}

				// The stress tint uses the larger of the front and rear force divided by 200. A
				// force of 100 gives 0.5: an active link turns red at 0.5, an inactive or index-2
				// link is capped at 0.4 and becomes (1.0, 0.6, 0.6).
				if (GameSettings.stressTest) {
					if (force2 > force1)
						force1 = force2;

					float val = force1 / REACTION_FORCE_STRESS_SCALE;

					if (!link.active || (link.index == 2)) {

						if (val > 0.4f)
							val = 0.4f;

						link.part.setTint(val + 0.6f, 0.6f, 0.6f);

					} else {
						if (val > 1.0f)
							val = 1.0f;
						link.part.setTint(val, 0.0f, 0.0f);
					}
				}
			}
		}
	}

	@Override
	public final void beginContact(Contact contact) {
		// Both bodies must carry user data, the chassis must still exist and be falling faster
		// than 6 units per second, and no crash may be running. Only the first such contact is
		// used.
		Object userDataA = contact.getFixtureA().getBody().getUserData();
		Object userDataB = contact.getFixtureB().getBody().getUserData();

		if ((userDataA != null) && (userDataB != null) && (level.vehicle.chassis != null) && (level.vehicle.chassis.getLinearVelocity().y < MAX_IMPACT_SPEED) && (!crashed)) {
			crashPoint = contact.getWorldManifold().getPoints()[0].cpy();

			// If the contact is less than 5 units below the chassis, the midpoint is used. Chassis
			// at (50, 20) with contact (52, 18) gives (51, 19).
			if (crashPoint.y > level.vehicle.chassis.getPosition().y - 5.0f) {
				crashPoint.x = (crashPoint.x + (level.vehicle.chassis.getPosition().x)) / 2;
				crashPoint.y = (crashPoint.y + (level.vehicle.chassis.getPosition().y)) / 2;
			}

			if (GameSettings.soundOn && (sounds != null))
				crashSound.play();

			// Only sets the flag. render removes the vehicle on the next frame, outside the
			// physics step.
			crashed = true;

		}
	}

	@Override
	public final void endContact(Contact contact) {
	}

	@Override
	public final void preSolve(Contact contact, Manifold oldManifold) {
	}

	@Override
	public final void postSolve(Contact contact, ContactImpulse impulse) {
	}

	/** Handles a tap on the HUD buttons; returns true when the next button was hit. */
	public final boolean handleTap(int x, int y) {
		if (!resuming) {
			int hit = -1;

			// All three slots are tested and the last visible match wins.
			for (int i = 0; i < 3; i++) {
				if ((buttonRects[i * 3 + 2] == 1) && (x > buttonRects[i * 3]) && (x < (buttonRects[i * 3] + 64)) && (y > buttonRects[i * 3 + 1])
						&& (y < (buttonRects[i * 3 + 1] + 64)))
					hit = i;
			}

			if (hit != -1) {
				if (hit == POS_PLAY) {

					// During a stop-motion collapse, play only clears collapsed so physics resumes
					// with the bridge as it is. In every other case the level is reset and
					// rebuilt.
					if (!GameSettings.stopMotion || (state != STATE_PLAYING)) {
						reset();

						this.startTime = System.nanoTime();
						this.level.build(BridgeEditor.highlightedGirders);
					} else {
						collapsed = false;
					}
				}

				// Maintain tears down the run, hides the UI and turns running off so the editor
				// takes over.
				if (hit == POS_MAINTAIN) {
					reset();

					if (messages != null)
						messages.setUiVisible(false);

					this.running = false;
				}

				if (hit == POS_NEXT) {
					return true;
				}
			}

			// The send area is the 240x60 box around the send button, active only on the finish
			// panel. update handles the submission.
			if ((state == STATE_FINISHED) && (x > 220) && (x < 460) && (y > 50)
					&& (y < 110)) {
				scoreInputPending = true;
			}
		} else {
			resuming = false;
		}

		return false;
	}

	public final boolean handleTouchDown(int x) {
		touchStartX = x;
		return false;
	}

	/**
	 * The offset moves opposite to the drag. Dragging 30 pixels right lowers it by 30, and
	 * updateCamera then clamps it on the next frame.
	 */
	public final boolean handleDrag(int x) {
		float delta = x - touchStartX;
		if (delta != 0) {
			touchStartX = x;
			cameraOffset = (cameraOffset - delta);
		}
		return false;
	}

}
