/*
 * Base for sound backends that holds the sound and music switches, both on by default, while
 * subclasses do the loading, playback and volume.
 */
package com.sytera.sound;

public abstract class SoundPlayer {

	protected boolean soundEnabled;
	protected boolean musicEnabled;

	public SoundPlayer() {
		soundEnabled = true;
		musicEnabled = true;
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	/**
	 * Calls endBGM or resumeBGM on every call, even when the setting is unchanged.
	 */
	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;

		if (!musicEnabled) {
			endBGM();
		} else {
			resumeBGM();
		}
	}

	public abstract void setSfxVolume(float vol);

	public abstract void setMusicVolume(float vol);

	public abstract void loadSounds();

	public abstract void playSound(int i);

	public abstract void startBGM(int i);

	public abstract void resumeBGM();

	public abstract void endBGM();

	public abstract void stopSound(int i);
}
