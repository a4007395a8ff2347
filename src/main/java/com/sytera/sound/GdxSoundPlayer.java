/*
 * SoundPlayer that loads numbered WAV files once in loadSounds and plays effects by index at the
 * stored effect volume. It keeps one current background track, which startBGM switches and endBGM
 * pauses. The soundEnabled and musicEnabled flags from SoundPlayer are checked only when playback
 * starts.
 */
package com.sytera.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Plays the game's sounds and background music from assets/sounds through libgdx's audio.
 */
public class GdxSoundPlayer extends SoundPlayer {

	/**
	 * 0 is the barrel, 4 a crush and 10 a metal crush.
	 */
	private static final int[] SOUNDS = { 0, 4, 10 };
	private static final int BGM_COUNT = 1;

	/**
	 * Indexed directly by sound number, so its size must exceed the largest entry in SOUNDS;
	 * unlisted slots stay null and play nothing.
	 */
	private final Sound[] sounds = new Sound[11];
	private final Music[] bgms = new Music[BGM_COUNT];
	private Music bgm;
	private float sfxVolume = 1;
	private float musicVolume = 1;

	@Override
	public void loadSounds() {
		for (int i : SOUNDS) {
			sounds[i] = Gdx.audio.newSound(Gdx.files.internal("sounds/sound" + i + ".wav"));
		}
		for (int i = 0; i < BGM_COUNT; i++) {
			bgms[i] = Gdx.audio.newMusic(Gdx.files.internal("sounds/bgm" + i + ".wav"));
			bgms[i].setLooping(true);
		}
	}

	@Override
	public void playSound(int i) {
		if (soundEnabled && sounds[i] != null) {
			sounds[i].play(sfxVolume);
		}
	}

	@Override
	public void stopSound(int i) {
		if (sounds[i] != null) {
			sounds[i].stop();
		}
	}

	@Override
	public void startBGM(int i) {
		// Pauses the previous track first; i must be below BGM_COUNT and loadSounds must already
		// have run, or bgm is null here.
		endBGM();
		bgm = bgms[i];
		bgm.setVolume(musicVolume);
		resumeBGM();
	}

	@Override
	public void resumeBGM() {
		if (musicEnabled && bgm != null) {
			bgm.play();
		}
	}

	/**
	 * Pauses the music, so resumeBGM carries on from there. Before any BGM was started it does
	 * nothing.
	 */
	@Override
	public void endBGM() {
		if (bgm != null) {
			bgm.pause();
		}
	}

	@Override
	public void setSfxVolume(float vol) {
		sfxVolume = vol;
	}

	@Override
	public void setMusicVolume(float vol) {
		musicVolume = vol;
		if (bgm != null) {
			bgm.setVolume(vol);
		}
	}

}
