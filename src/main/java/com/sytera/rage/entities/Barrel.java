/*
 * Models a barrel that a wheel can set off. When either wheel point comes within 60 units of the
 * barrel's position, it adds 5 to Settings.rage, plays sound 0, starts a one-shot collapse
 * animation on itself and starts a one-shot explosion on a separate layer. The constructor builds
 * both animations in advance. testShouldExplode fires them, update drops the collapse once it
 * ends, and shouldBeRemoved reports when the explosion reaches its last frame.
 */
package com.sytera.rage.entities;

import com.sytera.gdxutils.Entity;
import com.sytera.gdxutils.animation.AVSpriteAnimation;
import com.sytera.libgdxparts.Game;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.rage.Assets;
import com.sytera.rage.Settings;
import com.sytera.rage.physics.Level;
import com.sytera.sound.SoundPlayer;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Barrel extends Entity {

    private AVSpriteAnimation explosion;
    private AVSpriteAnimation smash;
    private boolean exploded = false;
    private Entity explosionLayer;
    private SoundPlayer soundPlayer;

    public Barrel(float xPos, float yPos, float angle, Entity explosionLayer, SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;

        setPosition(xPos, yPos);
        setRotation(angle);
        this.explosionLayer = explosionLayer;

        // Frame names are padded to four digits: i = 0 gives suffix 0001, i = 8 gives 0009, and
        // from i = 9 the shorter prefix gives 0010, up to 0031 at i = 30.
        AVTextureRegion[] regions = new AVTextureRegion[31];
        for (int i = 0; i < regions.length; i++) {
            if (i > 8) {
                regions[i] = Assets.barrelsexplode.getTextureRegion("explosion00" + (i + 1));
            } else {
                regions[i] = Assets.barrelsexplode.getTextureRegion("explosion000" + (i + 1));
            }

        }

        // The explosion art sits at (-90, -10) in the barrel's local frame. Rotating that offset
        // by the barrel's rotation before adding the position keeps the explosion aligned with a
        // tilted barrel, so setRotation must run before this.
        Point pos = new Point(-90, -10);
        pos = AVMathFunctions.rotatePoint(pos, new Point(0, 0), rotation);

        explosion = new AVSpriteAnimation(regions);
        explosion.setPosition((float) (getX() + pos.x), (float) (getY() + pos.y));
        explosion.rotation = rotation;

        explosion.setLooping(false);

        AVTextureRegion[] smashes = {Assets.pack1.getTextureRegion("barrel"), Assets.pack1.getTextureRegion("barrelcollapse0001"), Assets.pack1.getTextureRegion("barrelcollapse0002"),
                Assets.pack1.getTextureRegion("barrelcollapse0003"), Assets.pack1.getTextureRegion("barrelcollapse0004"), Assets.pack1.getTextureRegion("barrelcollapse0005"),
                Assets.pack1.getTextureRegion("barrelcollapse0006"),};

        smash = new AVSpriteAnimation(smashes);
        smash.setLooping(false);
        // Held stopped until impact; its first frame is the intact barrel art, so the barrel shows
        // whole until then.
        smash.stop();

        addChild(smash);


    }

    public boolean shouldBeRemoved() {
        return explosion.onFinalFrame();
    }

    public AVSpriteAnimation getExplosion() {
        return explosion;
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {

        // Skips drawing when the barrel is more than 0.7 of a screen width or height from the
        // level reference point; an 800-wide screen gives 560 units either side.
        if (x > Level.LEVEL_X + Game.getScreenWidth() * .7 || x < Level.LEVEL_X - Game.getScreenWidth() * .7 || y < Level.LEVEL_Y - Game.getScreenHeight() * .7 || y > (Level.LEVEL_Y + Game.getScreenHeight() * .7))
            return;

        super.draw(spriteBatch);

    }

    /**
     * Reads no flag itself, so canExplode is what tells whether it has already fired.
     */
    public void testShouldExplode(Point frontWheelPos, Point backWheelPos) {
        Point mine = new Point(getX(), getY());
        double distance = AVMathFunctions.distanceBetweenPoints(mine, frontWheelPos);
        double distance2 = AVMathFunctions.distanceBetweenPoints(mine, backWheelPos);

        if (distance < 60 || distance2 < 60) {
            Settings.rage += 5;
            exploded = true;
            smash.gotoAndPlay(0);
            explosionLayer.addChild(explosion);
            explosion.gotoAndPlay(0);

            soundPlayer.playSound(0);
        }
    }

    public boolean canExplode() {
        return !exploded;
    }

    @Override
    public void setRotation(float angle) {
        rotation = angle;
    }

    public void update() {
        // Once the collapse reaches its last frame, the barrel art is detached, leaving only the
        // explosion on its layer.
        if (smash.onFinalFrame()) {

            removeChild(smash);

        }
    }
}
