/*
 * libgdx game loop. create loads assets and sounds, starts music, builds the level and a rage
 * counter under one world entity, and then drops the preloader. Each render updates the level,
 * centres the camera on the level's view centre, refreshes the counter and draws the world.
 */
package com.sytera.rage;

import com.sytera.gdxutils.Entity;
import com.sytera.libgdxparts.AndroidActivityBase;
import com.sytera.libgdxparts.Game;
import com.sytera.rage.physics.Level;
import com.sytera.renderer.BackgroundRenderer;
import com.sytera.sound.SoundPlayer;
import com.sytera.text.AVFont;
import com.sytera.text.AVWrappingTextObject;
import com.badlogic.gdx.Gdx;

public class RageGame extends Game {

    private final AndroidActivityBase activity;
    private final SoundPlayer soundPlayer;
    /**
     * Root of everything drawn; the level is added before the text, so the text draws on top.
     */
    private final Entity world = new Entity();
    private Level level;
    private BackgroundRenderer renderer;
    private AVWrappingTextObject rageText;

    public RageGame(AndroidActivityBase activity, SoundPlayer soundPlayer) {
        this.activity = activity;
        this.soundPlayer = soundPlayer;
    }

    @Override
    public void create() {
        Assets.load();
        soundPlayer.loadSounds();
        soundPlayer.startBGM(0);

        level = new Level(Gdx.files.internal("level.txt"), soundPlayer);
        renderer = new BackgroundRenderer(Assets.background);
        rageText = new AVWrappingTextObject(new AVFont(), "Rage " + Settings.rage, 300);
        world.addChild(level);
        world.addChild(rageText);

        // Called last, so the preloader stays up until assets, sounds and the level are ready.
        activity.removePreloader();
    }

    @Override
    public void render() {
        level.update();
        renderer.cam.position.set(Level.LEVEL_X, Level.LEVEL_Y, 0);

        // The rage count stays in the top left corner of the view.
        rageText.setText("Rage " + Settings.rage);
        // On an 800x480 screen with the view centre at (500,240), the text sits at (110,450): 10
        // px in from the left edge and 30 px below the top.
        rageText.setPosition(Level.LEVEL_X - getScreenWidth() / 2f + 10, Level.LEVEL_Y + getScreenHeight() / 2f - 30);
        renderer.render(world);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {
        soundPlayer.endBGM();
    }

    @Override
    public void resume() {
        soundPlayer.resumeBGM();
    }

    @Override
    public void dispose() {
    }
}
