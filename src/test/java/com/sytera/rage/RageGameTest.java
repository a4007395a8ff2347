package com.sytera.rage;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.standin.gl.GL20StandIn;
import com.sytera.gdxutils.AVSprite;
import com.sytera.gdxutils.Entity;
import com.sytera.libgdxparts.AndroidActivityBase;
import com.sytera.libgdxparts.Game;
import com.sytera.math.Point;
import com.sytera.rage.entities.Barrel;
import com.sytera.rage.entities.Smashable;
import com.sytera.rage.physics.Level;
import com.sytera.renderer.BackgroundRenderer;
import com.sytera.sound.GdxSoundPlayer;
import com.sytera.sound.SoundPlayer;
import com.sytera.text.AVFont;
import com.sytera.text.AVWrappingTextObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the game does on headless libgdx, with the GL20 stand-in in stubs/ for the GPU. Audio, input
 * and the log are recording stubs of the test's own.
 */
public class RageGameTest {

	private static final List<String> heard = new ArrayList<String>();
	/**
	 * Each Gdx.app.log call is stored as "tag: message".
	 */
	private static final List<String> logged = new ArrayList<String>();
	/**
	 * The answer to Input.isTouched. It is read on every call, so a test can set it between
	 * frames.
	 */
	private static boolean touched;
	private SoundPlayer sound;

	/**
	 * Wraps an interface in a dynamic proxy. A null answer for a primitive return type is replaced
	 * by that type's default, because a proxy that returns null there throws NullPointerException
	 * on unboxing.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, InvocationHandler answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			Object r = answer.invoke(p, m, a);
			Class<?> t = m.getReturnType();
			if (r != null || !t.isPrimitive() || t == void.class)
				return r;
			// A one-element array of the return type holds its default value, for example 0 for
			// int and 0f for float.
			return t == boolean.class ? false : Array.get(Array.newInstance(t, 1), 0);
		});
	}

	/** A sound or music that records play, pause and stop under its file's name. */
	private static <T> T heardAs(Class<T> type, Object file) {
		// The argument is the FileHandle given to newSound or newMusic. name() has no folders, so
		// entries read like "bgm0.wav play".
		String name = ((FileHandle) file).name();
		return stub(type, (p, m, a) -> {
			// Only play, pause and stop are recorded; calls such as setVolume or dispose fall
			// through to the stub's defaults.
			if (Arrays.asList("play", "pause", "stop").contains(m.getName()))
				heard.add(name + " " + m.getName());
			return null;
		});
	}

	/** Records where each region is drawn and in what colour. */
	static class RecordingBatch extends SpriteBatch {
		final List<String> draws = new ArrayList<String>();

		@Override
		public void draw(TextureRegion region, float x, float y, float width, float height) {
			// getColor is the batch tint at draw time, so a colour set on text shows up here.
			// Colour.toString gives RGBA8888 hex, for example ffffffff for white.
			draws.add(x + "," + y + " " + getColor());
			super.draw(region, x, y, width, height);
		}
	}

	@BeforeClass
	public static void startHeadless() {
		// Loads the gdx native library, which Assets.load needs to decode its images.
		GdxNativesLoader.load();
		Gdx.files = new HeadlessFiles();
		Gdx.gl = Gdx.gl20 = GL20StandIn.create();
		Gdx.graphics = new MockGraphics();
		// For log, the handler returns add's boolean; that value is dropped because log returns
		// void.
		Gdx.app = stub(Application.class, (p, m, a) -> m.getName().equals("log") ? logged.add(a[0] + ": " + a[1]) : null);
		Gdx.input = stub(Input.class, (p, m, a) -> m.getName().equals("isTouched") ? touched : null);
		Gdx.audio = stub(Audio.class, (p, m, a) -> m.getName().equals("newSound") ? heardAs(Sound.class, a[0])
				: m.getName().equals("newMusic") ? heardAs(Music.class, a[0]) : null);
		Game.setScreenSize(800, 480);
		Assets.load();
	}

	@Before
	public void reset() {
		heard.clear();
		logged.clear();
		touched = false;
		// Settings.rage is static, so each test starts counting rage from zero.
		Settings.rage = 0;
		sound = new GdxSoundPlayer();
		// Loading goes through Gdx.audio, so each test gets fresh recorder sounds.
		sound.loadSounds();
	}

	private static Level level(String pieces) {
		// Level reads its pieces through readString. This override supplies the text with no file
		// on disk.
		return new Level(new FileHandle("level.txt") {
			@Override
			public String readString() {
				return pieces;
			}
		}, new GdxSoundPlayer() {
			@Override
			public void playSound(int i) {
				heard.add("sound" + i);
			}
		});
	}

	private static List<String> draws(Entity entity) {
		RecordingBatch batch = new RecordingBatch();
		batch.begin();
		entity.draw(batch);
		batch.end();
		// Checks that the entity put the batch tint back to white after drawing.
		assertEquals("ffffffff", batch.getColor().toString());
		return batch.draws;
	}

	private static int drawn(Entity entity) {
		return draws(entity).size();
	}

	@Test
	public void gameStartsAndTheTruckSmashesTheWholeStreet() {
		List<String> calls = new ArrayList<String>();
		// Records each method name; the ternary yields null either way, so every call gives a
		// default.
		AndroidActivityBase activity = stub(AndroidActivityBase.class, (p, m, a) -> calls.add(m.getName()) ? null : null);
		RageGame game = new RageGame(activity, new GdxSoundPlayer());
		game.create();
		assertEquals(Arrays.asList("removePreloader"), calls);
		game.pause();
		game.resume();
		// Pausing pauses bgm0, and resuming plays it again.
		assertEquals(Arrays.asList("bgm0.wav play", "bgm0.wav pause", "bgm0.wav play"), heard);

		touched = true;
		// Holding touch for 500 frames drives the truck past every piece in the level.
		for (int i = 0; i < 500; i++)
			game.render();
		// six smashables and two barrels, 5 rage each
		assertEquals(40, Settings.rage);
		// sound0 is the barrel explosion, sound4 the box and sound10 the dumpster, as the crush
		// and barrel tests show.
		assertTrue(heard.containsAll(Arrays.asList("sound0.wav play", "sound4.wav play", "sound10.wav play")));
		assertTrue(Level.LEVEL_X > 2500);
	}

	@Test
	public void soundPlayerPlaysSoundsAndMusicAsEnabled() {
		GdxSoundPlayer fresh = new GdxSoundPlayer();
		// Calling endBGM before any startBGM must not throw.
		fresh.endBGM();
		fresh.loadSounds();
		fresh.playSound(0);
		fresh.playSound(10);
		fresh.startBGM(0);
		fresh.setMusicEnabled(false);
		fresh.setMusicEnabled(true);
		fresh.setSoundEnabled(false);
		fresh.playSound(4);
		fresh.stopSound(4);
		// Switching music off and on pauses and replays bgm0. With sound disabled, playSound(4)
		// records nothing, but stopSound still stops.
		assertEquals(Arrays.asList("sound0.wav play", "sound10.wav play", "bgm0.wav play", "bgm0.wav pause",
				"bgm0.wav play", "sound4.wav stop"), heard);
	}

	@Test
	public void backgroundIsDrawnAtTheCameraBeforeTheEntities() throws Exception {
		BackgroundRenderer renderer = new BackgroundRenderer(Assets.background);
		RecordingBatch batch = new RecordingBatch();
		Field field = BackgroundRenderer.class.getDeclaredField("batch");
		field.setAccessible(true);
		// The renderer's private batch is swapped for a recording one.
		field.set(renderer, batch);
		Entity world = new Entity();
		AVSprite truck = new AVSprite(Assets.pack1.getTextureRegion("truck"));
		world.addChild(truck);

		renderer.cam.position.set(1000, 300, 0);
		renderer.render(world);
		// The camera at (1000, 300) minus half of the 800x480 screen puts the background at (600,
		// 60). The truck is drawn after it, at its origin.
		assertEquals(Arrays.asList("600.0,60.0 ffffffff", "0.0,0.0 ffffffff"), batch.draws);
	}

	@Test
	public void everyTypeBuildsAndAnUnknownTypeThrows() throws Exception {
		for (String type : new String[] { "dumpster", "phonebooth", "stall", "box", "bench", "newsstand" })
			assertEquals(1, drawn(new Smashable(0, 0, 0, type, sound)));
		try {
			new Smashable(0, 0, 0, "rocket", sound);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("rocket"));
		}
	}

	@Test
	public void wheelSmashesOnlyWithinTheTypesRadius() throws Exception {
		Point far = new Point(5000, 5000);
		Object[][] radii = { { "box", 20 }, { "bench", 30 }, { "stall", 60 } };
		for (Object[] r : radii) {
			// the 32 px placeholder art puts the centre at (16, 16)
			Smashable inside = new Smashable(0, 0, 0, (String) r[0], sound);
			// The front wheel is radius-1 right of the centre, which is a hit. The other piece's
			// back wheel is radius+1 below its centre, which misses. For box: 19 px versus 21 px.
			inside.update(new Point(16 + (Integer) r[1] - 1, 16), far);
			Smashable outside = new Smashable(0, 0, 0, (String) r[0], sound);
			outside.update(far, new Point(16, 16 - (Integer) r[1] - 1));
			assertEquals(r[0] + " hit once", 1, heard.size());
			heard.clear();
		}
	}

	@Test
	public void crushAddsRageAndWreckedArtOnlyWhenItEnds() throws Exception {
		Point wheel = new Point(16, 16);
		Smashable dumpster = new Smashable(0, 0, 0, "dumpster", sound);
		assertTrue(dumpster.update(wheel, wheel));
		assertEquals(Arrays.asList("sound10.wav play"), heard);
		int frames = 0;
		// The loop counts the updates that return false while the crush runs, then stops at the
		// true one. Rage stays 0 during the 14 false frames and becomes 5 only on the frame that
		// ends the crush.
		while (!dumpster.update(wheel, wheel) || frames == 0) {
			assertEquals(0, Settings.rage);
			drawn(dumpster);
			frames++;
		}
		assertEquals(14, frames);
		assertEquals(5, Settings.rage);
		assertTrue(dumpster.update(wheel, wheel));
		// An update after the crush has ended does not add rage again.
		assertEquals(5, Settings.rage);

		new Smashable(0, 0, 0, "box", sound).update(wheel, wheel);
		// Index 0 is the dumpster's sound10, so the box's sound is index 1.
		assertEquals("sound4.wav play", heard.get(1));
	}

	@Test
	public void piecesFarFromTheViewAreNotDrawn() throws Exception {
		Smashable box = new Smashable(0, 0, 0, "box", sound);
		Barrel barrel = new Barrel(0, 0, 0, new Entity(), sound);
		Level.LEVEL_Y = 0;
		// Moving the view 2 px across the culling edge hides or shows both pieces at x 0.
		Level.LEVEL_X = 561;
		assertEquals(0, drawn(box) + drawn(barrel));
		Level.LEVEL_X = 559;
		assertEquals(2, drawn(box) + drawn(barrel));
	}

	@Test
	public void levelSkipsAnUnknownPieceAndTheViewFollowsTheTruck() {
		// Each line is "type x y n"; blank lines are skipped. An unknown type is logged and
		// skipped instead of stopping the load.
		Level level = level("dumpster 400 84 0\nrocket 500 84 0\n\n");
		assertEquals(Arrays.asList("Level: skipped piece: invalid smashable could not find rocket"), logged);
		// the dumpster and the truck
		assertEquals(2, drawn(level));

		float start = Level.LEVEL_X;
		level.update();
		assertEquals(start, Level.LEVEL_X, 0);
		touched = true;
		level.update();
		// The view stays still without touch and moves 6 px on each touched update.
		assertEquals(start + 6, Level.LEVEL_X, 0);
	}

	@Test
	public void barrelExplodesWithinSixtyAndIsRemovedWhenTheExplosionEnds() {
		// wheels start at x 100 and 200: the first barrel is 50 from the back wheel, the second 61
		// from the front one
		Level level = level("barrel 150 100 0\nbarrel 261 100 0\n");
		level.update();
		// Only the first barrel is within 60 px (50 < 60, 61 > 60). Its sound comes through the
		// level's own player.
		assertEquals(Arrays.asList("sound0"), heard);
		assertEquals(5, Settings.rage);
		// the truck, two barrels and the explosion
		assertEquals(4, drawn(level));
		// The explosion lasts 32 updates, counting the first one. After that it and the exploded
		// barrel are gone, leaving the truck and the second barrel. Rage is not added again.
		for (int i = 0; i < 31; i++) {
			level.update();
			drawn(level);
		}
		level.update();
		assertEquals(2, drawn(level));
		assertEquals(5, Settings.rage);
	}

	@Test
	public void textWrapsAtSpacesAndPlacesLinesLeftCentreOrRight() {
		AVFont font = new AVFont();
		int ab = font.getTextureRegion('a').getRegionWidth() + font.getTextureRegion('b').getRegionWidth();
		int cd = font.getTextureRegion('c').getRegionWidth() + font.getTextureRegion('d').getRegionWidth();
		AVWrappingTextObject oneLine = new AVWrappingTextObject(font, "ab cd", ab + 10 + cd);
		// At width ab+10+cd all four glyphs sit on row y 0.
		assertEquals(4, draws(oneLine).stream().map(d -> d.split(",")[1]).filter(y -> y.startsWith("0.0")).count());

		// One pixel narrower forces a wrap at the space. Draw 0 is 'a' and draw 2 is 'c', on
		// different rows.
		AVWrappingTextObject text = new AVWrappingTextObject(font, "ab cd", ab + 10 + cd - 1);
		for (AVWrappingTextObject.Justification j : AVWrappingTextObject.Justification.values()) {
			text.setJustification(j);
			List<String> drawn = draws(text);
			float first = Float.parseFloat(drawn.get(0).split(",")[0]);
			float second = Float.parseFloat(drawn.get(2).split(",")[0]);
			assertNotEquals(drawn.get(0).split(",")[1], drawn.get(2).split(",")[1]);
			if (j == AVWrappingTextObject.Justification.LEFT)
				assertEquals(first, second, 0);
			else if (j == AVWrappingTextObject.Justification.RIGHT)
				assertEquals(first + ab, second + cd, 0);
			else
				assertEquals(first + ab / 2, second + cd / 2, 1);
		}
	}

	@Test
	public void textTakesColourAndAlphaAndSkipsMissingGlyphs() {
		// U+4E00 has no glyph in the font. It is logged once at construction and skipped, so two
		// glyphs are drawn.
		AVWrappingTextObject text = new AVWrappingTextObject(new AVFont(), "a\u4e00b", 300);
		assertEquals(1, logged.size());
		text.setColor(1, 0, 0);
		text.setAlpha(.5f);
		List<String> drawn = draws(text);
		assertEquals(2, drawn.size());
		// Red at alpha 0.5 gives 0.5*255 = 127.5, stored as 127, which is 7f.
		assertTrue(drawn.get(0).endsWith("ff00007f"));
	}
}
