/*
 * Runs a minefield game on libGDX: it draws the board, a header bar and overlay menus each frame,
 * and turns touch, key and scroll input into game and menu actions. Input handlers mostly set
 * target values (menu_to, zoom_to, pan_to, thumb_to and the slider offsets), and render eases the
 * current values toward them every frame before applying them to the camera and the drawing.
 * menu_page picks which overlay render draws and how touchUp reads a tap; menu_to above zero means
 * the menu owns input. Settings and per-board best times live in Preferences, while the running
 * game is written through saver whenever show_menu(true) runs and is read back once in create.
 * create must run before any input or render call, because it builds the cameras, batch, font and
 * sounds they use.
 */
package com.syvevia.minesweeper;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.HAlignment;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.syvevia.minesweeper.ScoreLoader.ScoreLoaderCallback;
import com.syvevia.minesweeper.ScoreObject.ScoreEntry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Minesweeper implements ApplicationListener, InputProcessor {

	/**
	 * Written as the first int of every save stream; load reads it and discards it, so the field
	 * order after it must stay the same in save and load.
	 */
	static final int SAVE_VERSION = 1;

	/**
	 * Only the sign of thumb_side is tested when drawing, and touchUp negates it to swap sides, so
	 * THUMB_NONE must stay 0 for that negation to leave "off" unchanged.
	 */
	private static final int THUMB_LEFT = -1;
	private static final int THUMB_NONE = 0;
	private static final int THUMB_RIGHT = 1;

	// Graphics / texture

	SpriteBatch batch = null;
	Texture texture = null;

	// 9Patch
	TextureRegion[] region_mode = new TextureRegion[2];
	TextureRegion region_black = null;
	TextureRegion region_patch = null;
	TextureRegion region_title = null;
	TextureRegion region_under = null;
	TextureRegion region_slider = null;
	TextureRegion region_thumb = null;
	TextureRegion region_gear = null;

	// Countdown to the next interstitial
	final float interstitial_frequency = 150.0f; // 150 seconds
	/**
	 * Counts down in seconds, and only while a game runs with the menu closed (see render).
	 * show_menu asks for an interstitial once it reaches zero, and ResetInterstitial sets it back
	 * to the full interval.
	 */
	float interstitial_counter = interstitial_frequency;

	/**
	 * Both two-entry region arrays are indexed by grid.mode or grid.getRealMode(), so those values
	 * must stay 0 or 1.
	 */
	TextureRegion[] region_single = new TextureRegion[2];
	BitmapFont font;
	NinePatch patch;

	// Interfaces
	public IAdHandler adhandler = null;
	public SaveGame saver = null;
	public Highscore highscore = null;
	public ScoreLoader scoreloader = null;
	/**
	 * render returns at once while this is false; show_menu sets it back to true.
	 */
	public boolean render_flag = true;

	// Cameras
	OrthographicCamera cam = null;
	/**
	 * cam follows pan and zoom and draws the board; cam_default never moves, so the HUD and menus
	 * are drawn in fixed view units and touches are turned into those same units.
	 */
	OrthographicCamera cam_default = null;
	/**
	 * Reused scratch vector for every unproject call, so touch handling creates no new objects.
	 */
	Vector3 camvec = new Vector3();
	Matrix4 mat_reset = new Matrix4();

	// State : render menu
	private float menu_to = 1.0f;
	/**
	 * menu_cr eases toward menu_to. Input treats the menu as open as soon as menu_to is above
	 * zero, while render keeps drawing it until menu_cr falls to 0.01, which gives the fade out.
	 */
	private float menu_cr = 0.0f;
	private float zoom_to = 1.0f;
	private float zoom_cr = 1.0f;

	// Settings chooser
	private int cur_field_w = 10;
	private int cur_field_h = 10;
	/**
	 * Mine density in percent, kept between 10 and 50; width and height are kept between 5 and
	 * 1000.
	 */
	private int cur_field_m = 20;

	// Screen settings
	private int view_width = 0;
	private int view_height = 0;
	private float view_scale = 1.0f;

	// Sliders
	private float f_cur_field_w = cur_field_w;
	private float f_cur_field_h = cur_field_h;
	private float f_cur_field_m = cur_field_m;
	private int slider_w_dir = 0;
	private int slider_h_dir = 0;
	private int slider_m_dir = 0;
	/**
	 * These start values are overwritten by resize, which puts the width, height and mines rows 64
	 * units apart around the middle of the view.
	 */
	private int cur_field_w_y = cur_field_w;
	private int cur_field_h_y = cur_field_h * 2;
	private int cur_field_m_y = cur_field_w * 3;
	/**
	 * -1 is what getLocalHighScore returns when no best exists; every check treats a value of 0 or
	 * less as "no best yet".
	 */
	private int cur_field_highscore = -1;
	/**
	 * Where the last menu touch went down, in view units; touchDragged measures slider offsets
	 * from it, and touchUp clears it to (0, 0).
	 */
	private Vector2 cur_slider_down_pos = new Vector2();

	// Game
	Grid grid = new Grid();
	/**
	 * Replaced in resize once the view size is known.
	 */
	private Rectangle switch_rect = new Rectangle();

	// State : is moving
	private boolean has_moved = false;
	/**
	 * Sum of the drag of one finger since it went down; once either axis passes 20 units the touch
	 * counts as a pan, and touchUp then does not treat it as a tap.
	 */
	private int move_x_tmp = 0;
	private int move_y_tmp = 0;
	// State : is moving using auto-pan
	private Vector2 pan_to = new Vector2();
	/**
	 * pan_cr moves a quarter of the way to pan_to each frame, and the camera is placed at pan_cr.
	 */
	private Vector2 pan_cr = new Vector2();

	// Finger checker pointer
	int fingers_down = 0;
	/**
	 * fingers_down counts only touches on the board; a thumb-switcher touch returns before the
	 * count. The two pointer ids say which touches feed finger1 and finger2.
	 */
	int finger1_pointer = 0;
	int finger2_pointer = 0;
	// Zoom
	float finger_distance = 0;
	/**
	 * Set when a second finger goes down and cleared only when every finger has lifted, so lifting
	 * one finger of a pinch does not open a tile.
	 */
	boolean has_zoomed = false;
	Vector2 finger1 = new Vector2();
	Vector2 finger2 = new Vector2();

	// Sounds
	Sound snd_shovel = null;
	Sound snd_flag = null;
	Sound snd_explo = null;
	Sound snd_no = null;

	/**
	 * Alpha, and on the right side also scale, of the thumb switcher: it moves toward 1 while held
	 * and toward 0.25 after release.
	 */
	private float thumb_cr = 0.5f;
	private float thumb_to = 0.5f;
	private int thumb_side = THUMB_LEFT;
	/**
	 * Pointer id that holds the thumb switcher, or -1 when none; touchUp and touchDragged check it
	 * first.
	 */
	private int thumb_finger = -1;

	// MENU PAGES
	private final int MENU_MAIN = 0;
	private final int MENU_SETTINGS = 1;
	private final int MENU_SCORE = 2;
	private final int MENU_RESULT = 3;
	private final int MENU_SAVESCORE = 4;
	private final int MENU_TUTORIAL = 5;
	/**
	 * The tutorial has 9 pages, and touchUp keeps tutorial_page between 1 and 9.
	 */
	private int tutorial_page = 1;

	// SUBMENU PAGES
	private int menu_page = MENU_MAIN;

	// SETTINGS
	private boolean use_vibrate = true;
	/**
	 * Read from the "settings" preferences in create and written back when the settings page is
	 * left.
	 */
	private boolean use_sound = true;
	private boolean use_online = true;

	@Override
	public void create() {
		// Success and error both go to the score page, so the "sending" screen ends either way;
		// render also leaves it once hasFinished() is true.
		scoreloader = new ScoreLoader(new ScoreLoaderCallback() {

			@Override
			public void OnSuccess() {
				menu_page = MENU_SCORE;
			}

			@Override
			public void OnError() {
				menu_page = MENU_SCORE;

			}
		});
		// Builds cam and cam_default first, because render, save and the touch handlers all use
		// them.
		force_resize();
		batch = new SpriteBatch();

		// Initialize State
		texture = new Texture(Gdx.files.internal("miner.png"), true);
		// The texture is built with mipmaps (the true argument), which the MipMapLinearLinear
		// filter needs when the board is zoomed out.
		texture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);

		// Regions are pixel rectangles inside miner.png, most offsets written as multiples of 16.
		region_mode[1] = new TextureRegion(texture, 16 * 26, 16 * 4, 96, 32);
		region_mode[0] = new TextureRegion(texture, 16 * 26, 16 * 6, 96, 32);
		region_black = new TextureRegion(texture, 16 * 16, 128, 64, 64);
		region_title = new TextureRegion(texture, 16 * 10, 320, 352, 96); // Title
		region_under = new TextureRegion(texture, 16 * 10, 192, 352, 96); // under
		region_slider = new TextureRegion(texture, 16 * 20, 96, 96, 32);
		region_thumb = new TextureRegion(texture, 0, 16 * 8, 96, 96);
		region_gear = new TextureRegion(texture, 16 * 28, 16 * 8, 64, 64);
		region_single[0] = new TextureRegion(texture, 0, 16 * 16, 32, 32);
		region_single[1] = new TextureRegion(texture, 16 * 4, 16 * 16, 32, 32);

		region_patch = new TextureRegion(texture, 0, 16 * 18, 128, 128);
		// Keeps 32-pixel borders fixed and stretches only the middle, so one region draws panels
		// and buttons of any size.
		patch = new NinePatch(region_patch, 32, 32, 32, 32);

		TextureRegion region_font = new TextureRegion(texture, 0, 416, 512, 96);
		// The glyph image comes from the same atlas texture instead of a page file of its own.
		font = new BitmapFont(Gdx.files.internal("fnt.fnt"), region_font, false);
		// Digits share one width, so the running timer does not shift sideways as it changes.
		font.setFixedWidthGlyphs("0123456789");

		// highscore is passed as it is at this moment and may still be null if it was not assigned
		// before create.
		grid.setTexture(texture, highscore);
		// Catching Back and Menu sends those keys to keyDown instead of letting the system handle
		// them.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);

		// Sound
		snd_shovel = Gdx.audio.newSound(Gdx.files.internal("shovel.ogg"));
		snd_flag = Gdx.audio.newSound(Gdx.files.internal("flag.ogg"));
		snd_explo = Gdx.audio.newSound(Gdx.files.internal("explo.ogg"));
		snd_no = Gdx.audio.newSound(Gdx.files.internal("no.ogg"));

		// Params
		thumb_side = Gdx.app.getPreferences("settings").getInteger("thumb", THUMB_NONE);
		use_sound = Gdx.app.getPreferences("settings").getBoolean("sound", true);
		use_vibrate = Gdx.app.getPreferences("settings").getBoolean("vibrate", true);
		use_online = Gdx.app.getPreferences("settings").getBoolean("online", true);
		// Loads the best time for the default 10 x 10 board with 20% mines.
		cur_field_highscore = getLocalHighScore(cur_field_w, cur_field_h, cur_field_m);

		// Load Saved or create default
		boolean loaded_savegame = false;
		// Without a saver, every launch starts a new board.
		if (saver != null) {
			loaded_savegame = load();
		}
		if (!loaded_savegame) {
			// grid.reset returns the point the camera should centre on; setting both current and
			// target values skips the easing at start.
			pan_to.set(grid.reset(cur_field_w, cur_field_h, cur_field_m));
			pan_cr.set(pan_to);
			zoom_to = 1.0f;
			zoom_cr = zoom_to;
		}
		//
		// Init UI Menu
		//
		show_menu(false);
	}

	/**
	 * Recomputes the view size and scaling for the current screen size
	 */
	public void force_resize() {
		// Make sure the scaling is correct
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	/**
	 * Changing the values computed here resizes the whole UI, because every menu hit test reads
	 * view_width, view_height and the row positions set below.
	 */
	@Override
	public void resize(int width, int height) {
		int w, h;
		// Keep small screens above 405 pixels height (e.g. 854x480)
		if (height < 405) {
			// Example: a 640 x 360 screen gives fact 1.125, so the view becomes 720 x 405 and
			// view_scale 1.125 turns screen pixels into view units when dragging.
			float fact = 405f / height;
			h = 405;
			w = (int) (width * fact);
			// Scaling to apply, used to convert screen-to-world coordinates
			view_scale = fact;
		}
		// Bigger screens will keep the device pixel density. A value that shows
		// same sized ui on all device.
		else {
			// Example: density 2 on a 1920 x 1080 screen gives view_scale 0.5 and a 960 x 540
			// view.
			view_scale = Gdx.graphics.getDensity(); // get the density of this screen
			view_scale = 1f / view_scale; // scale to real-world units.
			h = (int) (height * view_scale);
			w = (int) (width * view_scale);
		}

		// --- ---

		// Main camera
		view_width = w;
		view_height = h;
		// Both cameras are rebuilt on every resize and moved by half the view, so (0, 0) is the
		// bottom-left corner of the view.
		cam = new OrthographicCamera(w, h);

		cam.translate(w / 2, h / 2, 0);
		cam_default = new OrthographicCamera(w, h);
		cam_default.translate(w / 2, h / 2, 0);
		cam.update();
		cam_default.update();

		// With view_scale 1, height32 is 32 and the switcher's left edge is w/2 - 48, which
		// centres its 96-unit width.
		int height32 = (int) (view_scale * 32);
		switch_rect = new Rectangle(w / 2f - height32 * 1.5f, h - 40, 96, 32);
		// touchDown and touchDragged hit-test each row from 32 below to 20 above these values.
		cur_field_m_y = h / 2 - 44;
		cur_field_h_y = h / 2 + 20;
		cur_field_w_y = h / 2 + 84;

	}

	/**
	 * LOAD SAVED FILE
	 */
	private boolean load() {
		boolean loaded_savegame = false;
		if (saver != null) {
			// try-with-resources closes the stream on every path. The read order (version, camera
			// x, y, zoom, then the grid) must match save.
			try (DataInputStream stream = new DataInputStream(saver.load())) {
				// Save version, for upgrading old versions, in case
				stream.readInt();

				float cam_x = stream.readFloat();
				float cam_y = stream.readFloat();
				pan_cr.set(cam_x, cam_y);
				pan_to.set(pan_cr);
				zoom_cr = stream.readFloat();
				zoom_to = zoom_cr;
				grid.load(stream);

				// The sliders take the loaded board's settings, so Start builds a board of the
				// same size.
				cur_field_w = grid.size_x;
				cur_field_h = grid.size_y;
				cur_field_m = grid.bombs_percent;
				// Clears touch tracking so a touch count from before the save does not carry over.
				fingers_down = 0;
				finger1_pointer = 0;
				finger2_pointer = 0;
				finger_distance = 0;
				has_zoomed = false;
				has_moved = false;
				loaded_savegame = true;
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
		return loaded_savegame;
	}

	@Override
	public void render() {
		if (!render_flag) {
			return;
		}

		// The game clock and the interstitial countdown move only while the game is running and
		// the menu target is closed.
		if (!grid.game_over && !grid.game_full && !(menu_to > 0.0f)) {
			float delta = Gdx.graphics.getDeltaTime();
			grid.second_counter += delta;
			interstitial_counter -= delta;
			if (interstitial_counter < 0)
				interstitial_counter = 0;
		}

		// Sliders act only while the menu is almost fully shown. The drag offset has a dead zone
		// of 10 units; past that, each frame adds offset x 0.005 to the float value, so a 60-unit
		// drag adds 0.3 per frame, or one step about every four frames.
		if (menu_cr >= 0.9f) {
			// Change setting
			if (slider_m_dir < -10) {
				f_cur_field_m += slider_m_dir * 0.005f;
				cur_field_m = (int) f_cur_field_m;
			} else if (slider_m_dir > 10) {
				f_cur_field_m += slider_m_dir * 0.005f;
				cur_field_m = (int) f_cur_field_m;
			}
			if (cur_field_m < 10) {
				cur_field_m = 10;
			}
			if (cur_field_m > 50) {
				cur_field_m = 50;
			}

			if (slider_w_dir < -10) {
				f_cur_field_w += slider_w_dir * 0.005f;
				cur_field_w = (int) f_cur_field_w;
			} else if (slider_w_dir > 10) {
				f_cur_field_w += slider_w_dir * 0.005f;
				cur_field_w = (int) f_cur_field_w;
			}
			if (cur_field_w < 5) {
				cur_field_w = 5;
			}
			if (cur_field_w > 1000) {
				cur_field_w = 1000;
			}
			if (slider_h_dir < -10) {
				f_cur_field_h += slider_h_dir * 0.005f;
				cur_field_h = (int) f_cur_field_h;
			} else if (slider_h_dir > 10) {
				f_cur_field_h += slider_h_dir * 0.005f;
				cur_field_h = (int) f_cur_field_h;
			}
			if (cur_field_h < 5) {
				cur_field_h = 5;
			}
			if (cur_field_h > 1000) {
				cur_field_h = 1000;
			}
		}

		// Moves a quarter of the remaining distance each frame.
		pan_cr.lerp(pan_to, 0.25f);

		// Exponential easing by 10% a frame: going from 0 toward 1 gives 0.1, then 0.19, then
		// 0.271.
		menu_cr = menu_cr * 0.9f + menu_to * 0.1f;

		zoom_cr = zoom_cr * 0.9f + zoom_to * 0.1f;

		thumb_cr = thumb_cr * 0.9f + thumb_to * 0.1f;

		cam.position.set(pan_cr.x, pan_cr.y, 0);
		cam.zoom = zoom_cr;
		cam.update();

		// The bounds given to grid.render are the camera view widened by 92 and 108 units and
		// scaled by zoom, centred on the camera. Example: a 960 x 540 view at zoom 2 gives 2104 x
		// 1296.
		int w = (int) cam.viewportWidth;
		int h = (int) cam.viewportHeight;
		float min_x = cam.position.x;
		float min_y = cam.position.y;
		float max_w = (w + 92) * cam.zoom;
		float max_h = (h + 108) * cam.zoom;
		min_x -= max_w / 2;
		min_y -= max_h / 2;

		batch.setProjectionMatrix(cam.combined);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		batch.begin();
		// render game
		grid.render(batch, min_x, min_y, max_w, max_h);
		batch.end();

		// The HUD and menus use the fixed camera, so pan and zoom do not move them.
		batch.setProjectionMatrix(cam_default.combined);

		batch.begin();

		font.setColor(1, 1, 1, 1);

		// Render 64 px header-bar
		batch.draw(region_black, 0, h - 64, w, 64);

		if (grid.isRunning()) {
			// Render mode switcher
			if (thumb_side != THUMB_NONE) {
				// With the thumb switcher on, the header shows grid.getRealMode() instead of
				// grid.mode, and a note appears while mode_temp_override is set.
				batch.draw(region_mode[grid.getRealMode()], switch_rect.x, switch_rect.y, 48, 16,
						switch_rect.width, switch_rect.height, 1, 1, 0);

				if (grid.mode_temp_override) {
					font.drawMultiLine(batch, "Thumb pressed", 0, h - 60, w, HAlignment.CENTER);
				}
			} else {
				batch.draw(region_mode[grid.mode], switch_rect.x, switch_rect.y, 48, 16,
						switch_rect.width, switch_rect.height, 1, 1, 0);
			}
			// Render thumb switcher for left handers !
			if (thumb_side < 0) {
				// The left thumb is drawn at its native size. The right one is mirrored by a
				// negative width and grows with thumb_cr: at 1 it is 1.75 x 96 = 168 units.
				batch.setColor(1, 1, 1, thumb_cr);
				batch.draw(region_thumb, 0, 0);
				batch.draw(region_single[grid.mode], 16, 16);
				batch.setColor(1, 1, 1, 1);
			} else if (thumb_side > 0) {
				batch.setColor(1, 1, 1, thumb_cr);
				batch.draw(region_thumb, w, 0, -96 * (0.75f + thumb_cr), 96 * (0.75f + thumb_cr));
				batch.draw(region_single[grid.mode], w - 16, 16, -32 * (0.75f + thumb_cr), 32
						* (0.75f + thumb_cr));
				batch.setColor(1, 1, 1, 1);
			}
		}

		// Render statistics
		int t_minutes = (int) grid.second_counter / 60;
		// The cast comes before the division: 125.7 seconds becomes 125, which prints as 2:05.
		int t_seconds = (int) grid.second_counter % 60;

		// Views narrower than 500 units drop the "Time:" and "Bombs:" labels.
		if (w < 500) {
			font.draw(batch,
					String.format("%d:%02d", t_minutes, t_seconds), 10,
					h - 24);
			if (grid.isRunning())
				font.drawMultiLine(batch, "" + grid.bombs_left, 0, h - 24, w - 10, HAlignment.RIGHT);
		} else {
			font.draw(batch,
					"Time: "
							+ String.format("%d:%02d", t_minutes, t_seconds), 10,
					h - 24);
			if (grid.isRunning()) {
				font.drawMultiLine(batch, "Bombs: " + grid.bombs_left, 0, h - 24, w - 10,
						HAlignment.RIGHT);
				if (grid.mode == Grid.MODE_DIG) {
					font.draw(batch, "Dig", switch_rect.x + switch_rect.width + 10, h - 24);
					// Dims the inactive mode label; later drawing sets the font colour again
					// before use.
					font.setColor(1f, 1, 1, 0.5f);
					font.drawMultiLine(batch, "Flag", 0, h - 24, switch_rect.x - 10, HAlignment.RIGHT);
				} else {
					font.drawMultiLine(batch, "Flag", 0, h - 24, switch_rect.x - 10, HAlignment.RIGHT);
					font.setColor(1f, 1, 1, 0.5f);
					font.draw(batch, "Dig", switch_rect.x + switch_rect.width + 10, h - 24);
				}
			}
		}

		// Render game-over interface
		if (!grid.isRunning()) {
			// The result text uses the spot where the bomb count is shown while the game runs.
			if (grid.game_full) {
				font.drawMultiLine(batch, "SUCCEED!", 0, h - 24, w - 10, HAlignment.RIGHT);
			} else {
				font.drawMultiLine(batch, "FAILED!", 0, h - 24, w - 10, HAlignment.RIGHT);
			}
		}

		// render menu
		if (menu_cr > 0.01f) {
			if (is_menu(MENU_TUTORIAL)) {
				font.setColor(1, 1, 1, 1);
				int tx = w / 2;
				// The first patch covers the whole view, reaching 32 units past each edge so its
				// borders do not show; the second forms a 300-unit centre column.
				patch.draw(batch, -32, -32, (w + 64), (h + 64));
				patch.draw(batch, tx - 150, -32, 300, (h + 64));
				batch.draw(region_under, w / 2 - region_title.getRegionWidth() / 2, 0);
				// BACK sits at the centre and the arrows 110 units to each side; touchUp splits
				// this bottom row at w/2 - 60 and w/2 + 60.
				button(w / 2, 0, 150, "BACK");
				if (tutorial_page > 1)
					button(w / 2 - 110, 0, 70, "<<");
				if (tutorial_page < 9)
					button(w / 2 + 110, 0, 70, ">>");

				// This button spans y 60 to 124; touchUp reacts to taps with y from 64 up to 128.
				if (highscore != null)
					button(w / 2, 60, 200, "Watch Video");

				if (tutorial_page == 1) {
					font.drawMultiLine(batch, "TUTORIAL 1/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"Clear the minefield\n"
									+ "by setting a flag\n"
									+ "on each field\n"
									+ "that contains a mine\n"
									+ "and reveal all\n"
									+ "other fields", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 2) {
					font.drawMultiLine(batch, "TUTORIAL 2/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(batch, "If you dig a\n" + "field with a mine\n"
							+ "in it you lose\n" + "the game\n", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 3) {
					font.drawMultiLine(batch, "TUTORIAL 3/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"A digit on a field\n"
									+ "indicates the number\n"
									+ "of mines in adjacent\n"
									+ "fields.\n"
									+ "So a ONE means,\n"
									+ "there is only ONE\n"
									+ "mine in all 6 adjacent\n"
									+ "fields.", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 4) {
					font.drawMultiLine(batch, "TUTORIAL 4/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"On the top of the\n"
									+ "screen you can switch\n"
									+ "between dig and flag\n"
									+ "mode.\n"
									+ "\n"
									+ "Normally you will use\n"
									+ "flag mode only,\n"
									+ "because...", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 5) {
					font.drawMultiLine(batch, "TUTORIAL 5/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"...if you have flagged\n"
									+ "every mine around a\n"
									+ "digit-field, you can\n"
									+ "just tap the digit field\n"
									+ "to quickly clear the\n"
									+ "fields around it", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 6) {
					font.drawMultiLine(batch, "TUTORIAL 6/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"So just flag the\n"
									+ "correct number of\n"
									+ "mines around a digit\n"
									+ "field and tap the digit\n"
									+ "to quickly solve\n"
									+ "the board", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 7) {
					font.drawMultiLine(batch, "TUTORIAL 7/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"You can zoom in and\n"
									+ "out by using pinch to\n"
									+ "zoom technique.\n"
									+ "\n"
									+ "You can also move\n"
									+ "the board by sliding\n"
									+ "over the screen", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 8) {
					font.drawMultiLine(batch, "TUTORIAL 8/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"Solve the board as\n"
									+ "fast as possible to\n"
									+ "score better.\n"
									+ "\n"
									+ "If enabled, your score\n"
									+ "is submitted to the\n"
									+ "global scoreboard", 0, h - 64, w, HAlignment.CENTER);
				} else if (tutorial_page == 9) {
					font.drawMultiLine(batch, "TUTORIAL 9/9", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"If you like the game,\n"
									+ "please leave us a\n"
									+ "comment in the store!\n"
									+ "\n"
									+ "Visit\n"
									+ "www.gamestudio.example\n"
									+ "for more games!", 0, h - 64, w, HAlignment.CENTER);
				}

			} else if (is_menu(MENU_RESULT)) {
				int tx = w / 2;
				patch.draw(batch, -32, -32, (w + 64), (h + 64));
				patch.draw(batch, tx - 150, -32, 300, (h + 64));

				font.setColor(1, 1, 1, 1);
				// When loosing render lose>-message
				if (grid.game_over) {
					font.drawMultiLine(batch, "You failed", 0, h - 16, w, HAlignment.CENTER);
				} else {
					font.drawMultiLine(batch, "You succeed", 0, h - 16, w, HAlignment.CENTER);
					font.drawMultiLine(
							batch,
							"Your time:",
							tx - 130,
							h - 16 - 40,
							260,
							HAlignment.LEFT);
					font.drawMultiLine(
							batch,
							String.format("%d:%02d", t_minutes, t_seconds),
							tx - 130,
							h - 16 - 40,
							260,
							HAlignment.RIGHT);

					// This best time comes from show_menu, which looks it up with the finished
					// board's own size and density.
					t_minutes = cur_field_highscore / 60;
					t_seconds = cur_field_highscore % 60;

					font.drawMultiLine(batch, "Your Best Time:", tx - 130, h - 16 - 80, 260,
							HAlignment.LEFT);
					if (cur_field_highscore <= 0) {
						font.drawMultiLine(batch, "n/a", tx - 130, h - 16 - 80, 260,
								HAlignment.RIGHT);
					} else {
						font.drawMultiLine(
								batch,
								String.format("%d:%02d", t_minutes, t_seconds),
								tx - 130,
								h - 16 - 80,
								260,
								HAlignment.RIGHT);
					}
					if (!use_online) {
						font.drawWrapped(batch, "Online Scores are disabled", tx - 130, h - 16 - 170,
								260, HAlignment.CENTER);
					}

					else if (highscore != null
							&& (canEnterHighscore() || cur_field_highscore <= 0)
							&& grid.current_score != null) {
						// Render textbox-less
						button(w / 2, h - 16 - 160, 240, grid.current_score.n);
						// Enter name
						font.drawWrapped(batch, "Congratulations!\n"
								+ " You archived a new Highscore!\n" + "Please enter your name",
								tx - 130, h - 16 - 170, 260, HAlignment.CENTER);
					} else if (highscore == null) {

						font.drawWrapped(batch, "You need internet connection to save your score online",
								tx - 130, h - 16 - 170, 260, HAlignment.CENTER);
					}
				}
				// The footer slides with menu_cr: y = rh * menu_cr - rh, so with rh 96 it sits at
				// -48 halfway and at 0 when fully open.
				int rh = region_title.getRegionHeight();
				batch.draw(region_under, w / 2 - region_title.getRegionWidth() / 2, rh * menu_cr - rh);
				button(w / 2, 0, 170, "CONTINUE");

			} else if (menu_page == MENU_SAVESCORE) {
				int tx = w / 2;
				patch.draw(batch, -32, -32, (w + 64), (h + 64));
				patch.draw(batch, tx - 150, -32, 300, (h + 64));

				font.setColor(1, 1, 1, 1);
				// Switches to the score list as soon as the loader reports it is done.
				if (scoreloader.hasFinished()) {
					menu_page = MENU_SCORE;
				} else {
					font.drawMultiLine(batch, "...sending...", 0, h - 16 - 100, w, HAlignment.CENTER);
				}

				int rh = region_title.getRegionHeight();
				batch.draw(region_under, w / 2 - region_title.getRegionWidth() / 2, rh * menu_cr - rh);
				button(w / 2, 0, 200, "PLEASE WAIT");

			} else if (menu_page == MENU_SCORE) {
				int tx = w / 2;
				patch.draw(batch, -32, -32, (w + 64), (h + 64));
				patch.draw(batch, tx - 150, -32, 300, (h + 64));

				font.setColor(1, 1, 1, 1);
				font.drawMultiLine(batch, "Your Best Time:", tx - 130, h - 16, 260, HAlignment.LEFT);

				t_minutes = cur_field_highscore / 60;
				t_seconds = cur_field_highscore % 60;

				if (cur_field_highscore <= 0) {
					font.drawMultiLine(batch, "n/a", tx - 130, h - 16, 260, HAlignment.RIGHT);
				} else {
					font.drawMultiLine(
							batch,
							String.format("%d:%02d", t_minutes, t_seconds),
							tx - 130,
							h - 16,
							260,
							HAlignment.RIGHT);
				}

				if (!use_online) {
					font.drawMultiLine(batch, "ONLINE SCORES\n" + "DISABLED\n" + "\n"
							+ "You can re-enable it\n" + "in the settings menu", 0, h - 16 - 40, w,
							HAlignment.CENTER);
				}

				else if (highscore != null) {
					font.drawMultiLine(batch, "TOP SCORES", 0, h - 16 - 40, w, HAlignment.CENTER);
					if (scoreloader.hasFinished()) {
						// render as list
						int i = 4;
						if (scoreloader.score.scores == null) {
							font.drawMultiLine(batch, "no scores found", 0, h - 16 - 100, w,
									HAlignment.CENTER);
						} else {
							for (ScoreEntry e : scoreloader.score.scores) {
								font.drawMultiLine(batch, e.name, tx - 130, h - 16 - i * 20, 260,
										HAlignment.LEFT);
								t_minutes = e.time / 60;
								t_seconds = e.time % 60;

								font.drawMultiLine(
										batch,
										String.format("%d:%02d", t_minutes, t_seconds),
										tx - 130,
										h - 16 - i * 20,
										260,
										HAlignment.RIGHT);
								i++;
							}
						}
					} else {
						// loading indicator
						font.drawMultiLine(batch, "...loading...", 0, h - 16 - 100, w,
								HAlignment.CENTER);
					}

				}

				int rh = region_title.getRegionHeight();
				batch.draw(region_under, w / 2 - region_title.getRegionWidth() / 2, rh * menu_cr - rh);
				button(w / 2, 0, 150, "BACK");

			} else if (is_menu(MENU_SETTINGS)) {
				// Rows sit at ty + 100, + 50, 0, - 50 and - 100, which match the ±24 tap bands in
				// touchUp.
				int ty = h / 2;
				int tx = w / 2;
				patch.draw(batch, -32, -32, (w + 64), (h + 64));
				patch.draw(batch, tx - 150, -32, 300, (h + 64));

				font.setColor(1, 1, 1, 1);
				font.drawMultiLine(batch, "Settings", 0, h - 16, w, HAlignment.CENTER);

				font.drawMultiLine(batch, "Sound", tx - 130, ty + 100);
				if (use_sound) {
					font.setColor(1, 1, 1, 1);
					font.drawMultiLine(batch, "YES", tx - 130, ty + 100, 260, HAlignment.RIGHT);
				} else {
					font.setColor(1f, 1f, 1f, 0.5f);
					font.drawMultiLine(batch, "NO", tx - 130, ty + 100, 260, HAlignment.RIGHT);
				}

				font.setColor(1, 1, 1, 1);
				font.drawMultiLine(batch, "Vibrate", tx - 130, ty + 50);
				if (use_vibrate) {
					font.setColor(1, 1, 1, 1);
					font.drawMultiLine(batch, "YES", tx - 130, ty + 50, 260, HAlignment.RIGHT);
				} else {
					font.setColor(1f, 1f, 1f, 0.5f);
					font.drawMultiLine(batch, "NO", tx - 130, ty + 50, 260, HAlignment.RIGHT);
				}

				font.setColor(1, 1, 1, 1);
				font.drawMultiLine(batch, "Online Scores", tx - 130, ty + 0);
				if (use_online) {
					font.setColor(1, 1, 1, 1);
					font.drawMultiLine(batch, "YES", tx - 130, ty + 0, 260, HAlignment.RIGHT);
				} else {
					font.setColor(1f, 1f, 1f, 0.5f);
					font.drawMultiLine(batch, "NO", tx - 130, ty + 0, 260, HAlignment.RIGHT);
				}

				font.setColor(1, 1, 1, 1);
				font.drawMultiLine(batch, "Thumb-Switcher", tx - 130, ty - 50);
				if (thumb_side == THUMB_NONE) {
					font.setColor(1f, 1f, 1f, 0.5f);
					font.drawMultiLine(batch, "OFF", tx - 130, ty - 50, 260, HAlignment.RIGHT);
				} else {
					font.setColor(1, 1, 1, 1);
					font.drawMultiLine(batch, "ON", tx - 130, ty - 50, 260, HAlignment.RIGHT);

					// The side row appears only while the switcher is on; the active side is drawn
					// at full alpha.
					if (thumb_side < 0) {
						font.setColor(1f, 1f, 1f, 0.5f);
						font.drawMultiLine(batch, "Right", tx - 130, ty - 100, 260, HAlignment.RIGHT);

						font.setColor(1, 1, 1, 1);
						font.drawMultiLine(batch, "Left", tx - 130, ty - 100);
					} else {
						font.setColor(1f, 1f, 1f, 0.5f);
						font.drawMultiLine(batch, "Left", tx - 130, ty - 100);

						font.setColor(1, 1, 1, 1);
						font.drawMultiLine(batch, "Right", tx - 130, ty - 100, 260, HAlignment.RIGHT);
					}
				}

				// Any tap below 64 on this page goes back through keyDown, which also stores the
				// settings.
				button(w / 2, 0, 150, "OK");

			} else {
				// Main menu, faded in with menu_cr
				batch.setColor(1, 1, 1, menu_cr);
				patch.draw(batch, -32, -32, (w + 64), (h + 64));

				patch.draw(batch, w / 2 - 150, -32, 300, (h + 64));
				// Title and footer slide in with menu_cr
				int rh = region_title.getRegionHeight();
				batch.setColor(1, 1, 1, 1);
				batch.draw(region_title, w / 2 - region_title.getRegionWidth() / 2, h - rh * menu_cr);
				batch.draw(region_under, w / 2 - region_title.getRegionWidth() / 2, rh * menu_cr - rh);
				batch.setColor(1, 1, 1, menu_cr);
				font.setColor(1, 1, 1, menu_cr);

				// Render 9Patch : Setting button
				button(w / 2 - 116, 60, 70, "");
				batch.draw(region_gear, w / 2 - 116 - 16, 76, 32, 32);

				button(w / 2 + 116, 60, 70, "?");

				// Start and Resume share the bottom row, which touchUp splits at w/2; the row
				// above it is split at w/2 - 80 and w/2 + 80 into settings, highscores and
				// tutorial.
				button(w / 2 - 80, 0, 150, "Start");
				button(w / 2, 60, 170, "Highscores");
				button(w / 2 + 80, 0, 150, "Resume");

				font.draw(batch, "Mines:", w / 2 - 110, cur_field_m_y);
				font.draw(batch, "Height:", w / 2 - 110, cur_field_h_y);
				font.draw(batch, "Width:", w / 2 - 110, cur_field_w_y);

				font.drawMultiLine(batch, "" + cur_field_m + "%", w / 2, cur_field_m_y, 120,
						HAlignment.CENTER);
				font.drawMultiLine(batch, "" + cur_field_h, w / 2, cur_field_h_y, 120,
						HAlignment.CENTER);
				font.drawMultiLine(batch, "" + cur_field_w, w / 2, cur_field_w_y, 120,
						HAlignment.CENTER);

				// Slider graphics start at w/2 and are 120 units wide; touchDown treats w/2 + 60
				// as their middle.
				batch.draw(region_slider, w / 2, cur_field_m_y - 20, 120, 32);
				batch.draw(region_slider, w / 2, cur_field_h_y - 20, 120, 32);
				batch.draw(region_slider, w / 2, cur_field_w_y - 20, 120, 32);
				batch.setColor(1, 1, 1, 1);
			}
		} else {
			// With the menu closed on a finished game, taps below 64 reach touchUp's end-of-game
			// handling.
			if (grid.game_over || grid.game_full) {
				button(w / 2, 0, 170, "CONTINUE");
			}
		}
		batch.end();
	}

	/**
	 * Centres a 64-unit-tall button on x with its bottom at y; the label baseline is 34 units up,
	 * and a null label prints as "null".
	 */
	private void button(int x, int y, int w, String str) {
		patch.draw(batch, x - w / 2, y, w, 64);
		font.drawMultiLine(batch, "" + str, x - w / 2, y + 34, w, HAlignment.CENTER);
	}

	/**
	 * show_menu(true) also writes the save, so going to the background keeps the current board.
	 */
	@Override
	public void pause() {
		// If you go to background, even for rotate, go in pause-menu
		show_menu(true);
	}

	private boolean is_menu(int m) {
		return (menu_page == m);
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * While a new best name can be entered, DEL deletes one character and returns, so it does not
	 * also act as Back; ENTER is turned into BACK to confirm the name.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// Type the highscore name
		if (grid.current_score != null && canEnterHighscore()) {
			// BACKSPACE
			if (keycode == Input.Keys.DEL) {
				if (grid.current_score.n.length() > 0) {

					grid.current_score.n = grid.current_score.n.substring(0,
							grid.current_score.n.length() - 1);
					grid.current_score.cleanName();
				}
				return true;
			}
			// ENTER
			if (keycode == Input.Keys.ENTER) {
				keycode = Input.Keys.BACK;
			}
		}

		// Handle Keyboard
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL
				|| keycode == Input.Keys.ESCAPE) {
			// With the menu open, Back leaves a subpage; on the main page it exits the app.
			if (menu_to > 0.0f) {
				if (is_menu(MENU_SETTINGS)) {
					menu_page = MENU_MAIN;
					//save settings
					Preferences settings = Gdx.app.getPreferences("settings");
					settings.putInteger("thumb", thumb_side);
					settings.putBoolean("sound", use_sound);
					settings.putBoolean("vibrate", use_vibrate);
					settings.putBoolean("online", use_online);
					settings.flush();
				} else if (is_menu(MENU_SCORE) || is_menu(MENU_TUTORIAL)) {
					menu_page = MENU_MAIN; // back to main
				} else if (is_menu(MENU_RESULT)) {
					if (highscore != null)
						highscore.CloseKeyboard();
					// The online check must run before setLocalHighScore: that call sets
					// cur_field_highscore to this time, after which canEnterHighscore fails
					// because t < t is false.
					if (use_online && highscore != null && grid.current_score != null
							&& grid.current_score.n.length() > 0 && canEnterHighscore()) {
						scoreloader.saveScore(grid.current_score);
						menu_page = MENU_SAVESCORE;
					} else {
						menu_page = MENU_MAIN;
					}
					// A new local best is stored, whether or not it is sent online.
					if (canEnterHighscore())
						setLocalHighScore();
				} else {
					Gdx.app.exit();
				}
			} else {
				// Backing out of a won game goes to the result page; show_menu then saves and
				// loads that board's best time.
				if (grid != null && grid.game_full) {
					menu_page = MENU_RESULT;
				}
				show_menu(true);
			}

		} else if (keycode == Input.Keys.MENU) {
			// Menu opens settings from the main page, or opens the menu during play.
			if (menu_to > 0.0f && menu_page == MENU_MAIN) {
				menu_page = MENU_SETTINGS;
			} else if (menu_to <= 0.0f) {
				show_menu(true);
			}
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {

		// Type the highscore name
		if (grid.current_score != null && canEnterHighscore()) {
			// Appends only while the name is shorter than 13 characters, so it can reach 13 before
			// cleanName filters it.
			if (grid.current_score.n.length() < 13) {
				grid.current_score.n += character;

			}
			// Filter out special chars
			grid.current_score.cleanName();
		}

		return false;
	}

	@Override
	public boolean touchDown(int _x, int _y, int pointer, int button) {

		camvec.set(_x, _y, 0);
		// Converts the touch into view units, the same space used for drawing the HUD and menus.
		cam_default.unproject(camvec);
		int x = (int) camvec.x;
		int y = (int) camvec.y;

		// check click
		if (menu_to < 1.0f) {
			// Click on Thumb
			if (thumb_side < 0) {
				// The left thumb is hit within 96 units of the bottom-left corner; holding it sets
				// the temporary mode override.
				float len = cur_slider_down_pos.tmp().set(x, y).len();
				if (len <= 96) {
					thumb_finger = pointer;
					grid.mode_temp_override = true;
					thumb_to = 1.0f;

					return true;
				}
			} else if (thumb_side > 0) {
				// Mirrors x so the right thumb is measured from the bottom-right corner.
				float len = cur_slider_down_pos.tmp().set(view_width - x, y).len();
				if (len <= 96) {
					thumb_finger = pointer;
					grid.mode_temp_override = true;
					thumb_to = 1.0f;
					return true;
				}
			}

			// The second finger starts a pinch: the starting distance is measured in raw screen
			// pixels, which touchDragged uses too.
			fingers_down++;
			if (fingers_down == 1) {
				finger1_pointer = pointer;
				finger1.set(_x, _y);
			} else if (fingers_down == 2) {
				finger2_pointer = pointer;
				finger2.set(_x, _y);
				finger_distance = finger1.dst(finger2);
				has_zoomed = true;
			}

			// reset helper-vars for moving
			move_x_tmp = 0;
			move_y_tmp = 0;

		} else {
			// reset slides
			f_cur_field_w = cur_field_w;
			f_cur_field_h = cur_field_h;
			f_cur_field_m = cur_field_m;

			cur_slider_down_pos.set(x, y);
			// down settings
			int w = view_width / 2;
			w += 60;
			int mod = 0;
			int height32 = (int) (32 * view_scale);
			if (cur_slider_down_pos.x > w + height32) {
				mod = 1;
			} else if (cur_slider_down_pos.x < w - height32) {
				mod = -1;
			}

			if (mod != 0 && is_menu(MENU_MAIN)) {
				// Constraint use x
				if (cur_slider_down_pos.y < cur_field_m_y + 20
						&& cur_slider_down_pos.y > cur_field_m_y - 32) {
					cur_field_m += mod;
					if (cur_field_m < 10) {
						cur_field_m = 10;
					} else if (cur_field_m > 50) {
						cur_field_m = 50;
					}
				} else if (cur_slider_down_pos.y < cur_field_h_y + 20
						&& cur_slider_down_pos.y > cur_field_h_y - 32) {
					cur_field_h += mod;
					if (cur_field_h < 5) {
						cur_field_h = 5;
					} else if (cur_field_h > 1000) {
						cur_field_h = 1000;
					}
				} else if (cur_slider_down_pos.y < cur_field_w_y + 20
						&& cur_slider_down_pos.y > cur_field_w_y - 32) {
					cur_field_w += mod;
					if (cur_field_w < 5) {
						cur_field_w = 5;
					} else if (cur_field_w > 1000) {
						cur_field_w = 1000;
					}
				}
				// The best time shown follows the new settings.
				cur_field_highscore = getLocalHighScore(cur_field_w, cur_field_h, cur_field_m);
			}
		}
		return true;
	}

	/**
	 * Key is width_height_density, for example "10_10_20"; -1 means no entry.
	 */
	private int getLocalHighScore(int w, int h, int m) {
		Preferences prefs = Gdx.app.getPreferences("scores");
		return prefs.getInteger(w + "_" + h + "_" + m, -1);
	}

	/**
	 * Stores the score under its own w, h and d, which show_menu reads with the same key order;
	 * flush writes it to storage.
	 */
	private void setLocalHighScore() {
		if (grid == null || grid.current_score == null)
			return;
		cur_field_highscore = grid.current_score.t;
		// Save to local highscore
		Preferences prefs = Gdx.app.getPreferences("scores");
		prefs.putInteger(grid.current_score.w + "_" + grid.current_score.h + "_"
				+ grid.current_score.d, grid.current_score.t);

		prefs.flush();
	}

	/**
	 * Only sets the menu target; render then fades the menu in. Touch state is cleared so a
	 * gesture does not continue into the menu.
	 */
	public void show_menu(boolean save) {
		render_flag = true;
		if (adhandler != null)
			adhandler.updateAds();
		has_moved = false;
		has_zoomed = false;
		move_x_tmp = 0;
		move_y_tmp = 0;
		fingers_down = 0;
		menu_to = 1.0f;

		if (save) {
			save();
		}
		// A won board is compared with its own best, even if the sliders moved after it started.
		if (grid.current_score != null)
			cur_field_highscore = getLocalHighScore(grid.current_score.w, grid.current_score.h,
					grid.current_score.d);
		else
			cur_field_highscore = getLocalHighScore(cur_field_w, cur_field_h, cur_field_m);
		// Needs cur_field_highscore from the step above; no interstitial is shown while a new best
		// name can still be entered.
		if (adhandler != null && interstitial_counter <= 0 && !canEnterHighscore()) {
			adhandler.interstitial();
		}
	}

	public void ResetInterstitial() {
		interstitial_counter = interstitial_frequency;
	}

	/**
	 * Only the target changes; the menu keeps drawing while menu_cr fades out.
	 */
	private void hide_menu() {
		menu_to = 0.0f;
		has_zoomed = false;
		fingers_down = 0;
		has_moved = false;
		move_x_tmp = 0;
		move_y_tmp = 0;
	}

	/**
	 * Example: a best of 90 and a time of 75 gives true; a time of 0 is never accepted.
	 */
	private boolean canEnterHighscore() {
		return grid.current_score != null &&
				grid.current_score.t >= 1 // only enter when at least 1 second
				&&
				// no old highscore or better score
				(cur_field_highscore <= 0 || grid.current_score.t < cur_field_highscore)
		;

	}

	/**
	 * Writes the eased camera position, not pan_to, in the order load reads it back; write errors
	 * are ignored.
	 */
	private void save() {
		if (saver != null) {
			try (DataOutputStream stream = new DataOutputStream(saver.save())) {
				// Save version, for upgrading old versions, in case
				stream.writeInt(SAVE_VERSION);
				// Saves Camera-Position
				// Saves Zoom

				stream.writeFloat(cam.position.x);
				stream.writeFloat(cam.position.y);
				stream.writeFloat(cam.zoom);

				// Save Grid
				grid.save(stream);
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}
		}
	}

	@Override
	public boolean touchUp(int _x, int _y, int pointer, int button) {

		// Every release stops slider movement, whichever finger lifts.
		slider_m_dir = 0;
		slider_h_dir = 0;
		slider_w_dir = 0;
		// Releasing the thumb ends the temporary mode and returns before any tap handling.
		if (pointer == thumb_finger) {
			thumb_finger = -1;
			grid.mode_temp_override = false;
			thumb_to = .25f;

			return true;
		}

		cur_slider_down_pos.set(0, 0);
		// Check if touch in Menu
		if (menu_to > 0.0f) {
			// Handle Menu-Clicks
			camvec.set(_x, _y, 0);
			cam_default.unproject(camvec);
			int x = (int) camvec.x;
			int y = (int) camvec.y;
			if (menu_page == MENU_SETTINGS) {
				// The OK row goes back through keyDown, which stores the settings.
				if (y < 64) {
					keyDown(Keys.BACK);
				} else {
					int ty = view_height / 2;
					if (y > ty + 100 - 24 && y < ty + 100 + 24) {
						use_sound = !use_sound;
					} else if (y > ty + 50 - 24 && y < ty + 50 + 24) {
						use_vibrate = !use_vibrate;
					} else if (y > ty + 0 - 24 && y < ty + 0 + 24) {
						use_online = !use_online;
					} else if (y > ty - 100 - 24 && y < ty - 100 + 24) {
						// Negation swaps left and right sides; NONE stays 0.
						thumb_side *= -1;
					} else if (y > ty - 50 - 24 && y < ty - 50 + 24) {
						// Turning the switcher on always starts on the left side.
						if (thumb_side == THUMB_NONE) {
							thumb_side = THUMB_LEFT;
						} else {
							thumb_side = THUMB_NONE;
						}
					}
				}
			} else if (menu_page == MENU_TUTORIAL) {
				// The bottom row is split at 60 units either side of the centre into back arrow,
				// BACK and forward arrow.
				if (y < 64) {
					int t = view_width / 2;
					int t2 = 60;
					if (x < t - t2) {
						tutorial_page--;
						if (tutorial_page < 1) {
							tutorial_page = 1;
						}
					} else if (x > t + t2) {
						tutorial_page++;
						if (tutorial_page > 9) {
							tutorial_page = 9;
						}
					} else {
						keyDown(Keys.BACK);
					}
				} else if (y < 128) {
					if (highscore != null)
						highscore.OpenVideo("https://www.youtube.com/watch?v=qvbRkKeta9o");
				}
			} else if (menu_page == MENU_SCORE || menu_page == MENU_RESULT) {
				if (y < 64) {

					keyDown(Keys.BACK);
				}
			} else {
				// settings click
				if (y > view_height - 64) {
					menu_page = MENU_SETTINGS;
				} else if (y < 60) {
					// Start builds a new board from the slider values; Resume only closes the
					// menu.
					if (x < view_width / 2) { // Start
						pan_to.set(grid.reset(cur_field_w, cur_field_h, cur_field_m));
						hide_menu();
					} else { // Resume
						hide_menu();
					}
				} else if (y < 120) {
					int t = view_width / 2;
					if (x < t - 80) { // Settings-Button
						menu_page = MENU_SETTINGS;
					} else if (x > t + 80) { // Tutorial-Button
						menu_page = MENU_TUTORIAL;
						tutorial_page = 1;
					}
					else {
						// Highscore Online
						menu_page = MENU_SCORE;
						// The score page opens at once and shows "loading" until the loader
						// finishes; with online scores off or no highscore, nothing is loaded.
						if (highscore != null && use_online) {
							scoreloader.loadScores(cur_field_w, cur_field_h, cur_field_m);
						}
					}
				}

			}

		} else {
			// Lifting the last finger ends the pinch state, so the next single tap can open a
			// tile.
			fingers_down--;
			if (fingers_down <= 0) {
				has_zoomed = false;
			}
			camvec.set(_x, _y, 0);
			cam_default.unproject(camvec);
			int x = (int) camvec.x;
			int y = (int) camvec.y;

			// tap on the board
			if (!has_moved && !has_zoomed) {
				if (grid.game_full) {
					// On a won board, a tap on CONTINUE opens the keyboard when a new best can be
					// entered, then goes to the result page through keyDown.
					if (y < 64) {
						// New Highscore
						if (highscore != null && canEnterHighscore())
							highscore.OpenKeyboard();
						keyDown(Keys.BACK);
					}
				}
				// GAME OVER - ONLY SAY CONTINUE
				else if (grid.game_over) {
					if (y < 64) {
						show_menu(true);
					}
				} else {

					// inside the header button?
					if (y > view_height - 50) {
						if (grid.mode == Grid.MODE_DIG) {
							grid.mode = Grid.MODE_FLG;
						} else {
							grid.mode = Grid.MODE_DIG;
						}
					} else {
						// inside the game field?
						camvec.set(_x, _y, 0);
						// Uses the game camera so the tap lands in board coordinates, with pan and
						// zoom applied.
						cam.unproject(camvec);
						x = (int) camvec.x;
						y = (int) camvec.y;
						// x / Grid.SX is integer division, so Math.round changes nothing; gx and gy
						// only pick a start cell, and getNearest below settles the actual tile.
						int gx = Math.round(x / Grid.SX);
						int gy = y / Grid.SY;
						if (gx % 2 == 0) {
							gy = y / Grid.SY;
						}

						GridItem tmp = grid.get(gx, gy);

						tmp = grid.getNearest(tmp, x, y);

						if (tmp != null) {
							// open_field's result picks the sound: 0 plays the shovel, 1 the flag,
							// anything else the "no" sound. Vibration lasts 1000 ms on an
							// explosion and 50 ms otherwise.
							int t = grid.open_field(tmp.grid_x, tmp.grid_y);
							if (grid.game_over) {
								if (use_sound) {
									snd_explo.play();
								}
								if (use_vibrate) {
									Gdx.input.vibrate(1000);
								}

							} else {
								if (use_sound) {
									if (t == 0) {
										snd_shovel.play();
									} else if (t == 1) {
										snd_flag.play();
									} else {
										snd_no.play();
									}
								}
								if (use_vibrate) {
									Gdx.input.vibrate(50);
								}
							}
						}
					}
				}
			}
		}
		// Clears pan tracking so the next touch starts fresh.
		has_moved = false;
		move_x_tmp = 0;
		move_y_tmp = 0;
		return false;
	}

	@Override
	public boolean touchDragged(int _x, int _y, int pointer) {
		// Drags of the finger holding the thumb are ignored.
		if (pointer != thumb_finger) {

			if (menu_to > 0.0f) {
				camvec.set(_x, _y, 0);
				cam_default.unproject(camvec);
				int x = (int) camvec.x;
				int y = (int) camvec.y;

				int w = view_width / 2;
				// Only a drag that started right of the centre moves a slider. The offset from the
				// start point is stored, and render turns it into value changes each frame.
				if (cur_slider_down_pos.x > w && is_menu(MENU_MAIN)) {

					if (cur_slider_down_pos.y < cur_field_m_y + 20
							&& cur_slider_down_pos.y > cur_field_m_y - 32) {
						slider_m_dir = x - (int) cur_slider_down_pos.x;
					} else if (cur_slider_down_pos.y < cur_field_h_y + 20
							&& cur_slider_down_pos.y > cur_field_h_y - 32) {
						slider_h_dir = x - (int) cur_slider_down_pos.x;
					} else if (cur_slider_down_pos.y < cur_field_w_y + 20
							&& cur_slider_down_pos.y > cur_field_w_y - 32) {
						slider_w_dir = x - (int) cur_slider_down_pos.x;
					}
					cur_field_highscore = getLocalHighScore(cur_field_w, cur_field_h, cur_field_m);
				}
			}

			// handle panning and multi-finger zoom
			else if (fingers_down == 1) {
				// Deltas are scaled into view units before the 20-unit pan threshold is checked.
				move_x_tmp = (int) (move_x_tmp + Gdx.input.getDeltaX(finger1_pointer) * view_scale);
				move_y_tmp = (int) (move_y_tmp + Gdx.input.getDeltaY(finger1_pointer) * view_scale);

				if (!has_moved && (Math.abs(move_x_tmp) > 20) || (Math.abs(move_y_tmp) > 20)) {
					has_moved = true;
				}

				if (has_moved) {
					// x is negated so the board follows the finger; y is not, since screen y grows
					// downward while world y grows upward. Multiplying by zoom keeps content under
					// the finger: at zoom 2, one unit of drag moves the camera 2.
					pan_to.add(-Gdx.input.getDeltaX(finger1_pointer) * view_scale * cam.zoom,
							Gdx.input.getDeltaY(finger1_pointer) * view_scale * cam.zoom);
				}
			} else if (fingers_down == 2) {
				if (pointer == finger1_pointer)
					finger1.set(_x, _y);
				if (pointer == finger2_pointer)
					finger2.set(_x, _y);
				float distance = finger1.dst(finger2);
				// Each drag event changes the zoom by 5% of the current zoom, whatever the size of
				// the change in distance; at zoom 2 that step is 0.1, and the result stays between
				// 1 and 3.
				if (finger_distance > distance) {
					zoom_to += cam.zoom * 0.05f;
				} else {
					zoom_to -= cam.zoom * 0.05f;
				}
				if (zoom_to < 1)
					zoom_to = 1;
				if (zoom_to > 3)
					zoom_to = 3;
				finger_distance = distance;
			}

		}
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y) {

		return false;
	}

	/**
	 * A positive scroll raises zoom, which shows more of the board; the value stays between 1 and
	 * 3 as with pinch.
	 */
	@Override
	public boolean scrolled(int amount) {

		// Handle zooming using mouse wheel
		if (amount > 0) {
			zoom_to += cam.zoom * 0.05f;
		} else if (amount < 0) {
			zoom_to -= cam.zoom * 0.05f;
		}

		if (zoom_to < 1)
			zoom_to = 1;
		if (zoom_to > 3)
			zoom_to = 3;
		return false;
	}

}
