/*
 * Models a street prop that a vehicle can crush. The type string picks the intact art, a one-shot
 * crushing animation, the final wreck art, a hit radius, and whether the prop counts as metal.
 * Each update call measures the distance from the prop's centre to both wheel points. Inside the
 * radius, it swaps the intact sprite for the crushing animation and plays a sound. When that
 * animation ends, it swaps in the wreck art and adds 5 to Settings.rage.
 */
package com.sytera.rage.entities;

import com.sytera.gdxutils.AVSprite;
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

public class Smashable extends Entity {

    private AVSprite unsmashed;
    private Entity smashedArt;
    private AVSpriteAnimation crushing;
    private int radius = 60;
    private boolean smashed;
    private Point myPos;
    private boolean metal = false;
    private SoundPlayer soundPlayer;

    public Smashable(int xPos, int yPos, float angle, String type, SoundPlayer soundPlayer) throws Exception {

        this.soundPlayer = soundPlayer;
        x = xPos;
        y = yPos;
        rotation = angle;


        // A null type fails here with a NullPointerException, before the unknown-type exception
        // below can be reached.
        if (type.equals("dumpster")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("dumpster"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("dumpster0002"), Assets.pack1.getTextureRegion("dumpster0003"), Assets.pack1.getTextureRegion("dumpster0004"),
                    Assets.pack1.getTextureRegion("dumpster0005"), Assets.pack1.getTextureRegion("dumpster0006"), Assets.pack1.getTextureRegion("dumpster0007"),
                    Assets.pack1.getTextureRegion("dumpster0008"), Assets.pack1.getTextureRegion("dumpster0009"), Assets.pack1.getTextureRegion("dumpster0010"), Assets.pack1.getTextureRegion("dumpster0011"),
                    Assets.pack1.getTextureRegion("dumpster0012"), Assets.pack1.getTextureRegion("dumpster0013"), Assets.pack1.getTextureRegion("dumpster0014"), Assets.pack1.getTextureRegion("dumpster0015"),
                    Assets.pack1.getTextureRegion("dumpster0016"),};
            crushing = new AVSpriteAnimation(regions);
            // Dumpster crush frames are shifted by (-18, -40), and the wreck art uses the same
            // offset so the last crush frame and the wreck line up.
            crushing.x = -18;
            crushing.y = -40;

            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("dumpster0017"));
            smashedArt.setPosition(-18, -40);

            // Only dumpsters are metal, which selects sound 10 instead of 4 in update.
            metal = true;

        } else if (type.equals("phonebooth")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("phonebooth"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("phonebooth0002"), Assets.pack1.getTextureRegion("phonebooth0003"), Assets.pack1.getTextureRegion("phonebooth0004"),
                    Assets.pack1.getTextureRegion("phonebooth0005"), Assets.pack1.getTextureRegion("phonebooth0006"), Assets.pack1.getTextureRegion("phonebooth0007"),
                    Assets.pack1.getTextureRegion("phonebooth0008"), Assets.pack1.getTextureRegion("phonebooth0009"), Assets.pack1.getTextureRegion("phonebooth0010")};
            crushing = new AVSpriteAnimation(regions);

            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("phonebooth0011"));


        } else if (type.equals("stall")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("stall"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("stall0002"), Assets.pack1.getTextureRegion("stall0003"), Assets.pack1.getTextureRegion("stall0004"),
                    Assets.pack1.getTextureRegion("stall0005"), Assets.pack1.getTextureRegion("stall0006"), Assets.pack1.getTextureRegion("stall0007"),
                    Assets.pack1.getTextureRegion("stall0008"), Assets.pack1.getTextureRegion("stall0009"), Assets.pack1.getTextureRegion("stall0010"), Assets.pack1.getTextureRegion("stall0011"),
                    Assets.pack1.getTextureRegion("stall0012")};
            crushing = new AVSpriteAnimation(regions);

            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("stall0013"));

        } else if (type.equals("box")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("box"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("box0002"), Assets.pack1.getTextureRegion("box0003"), Assets.pack1.getTextureRegion("box0004"),
                    Assets.pack1.getTextureRegion("box0005"), Assets.pack1.getTextureRegion("box0006"), Assets.pack1.getTextureRegion("box0007"),
                    Assets.pack1.getTextureRegion("box0008"), Assets.pack1.getTextureRegion("box0009"), Assets.pack1.getTextureRegion("box0010")};
            crushing = new AVSpriteAnimation(regions);

            // Here the offset is added to the animation's existing position, while the wreck
            // sprite is placed absolutely at (-20, -10). The two match only when the animation
            // starts at the origin.
            crushing.x -= 20;
            crushing.y -= 10;

            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("box0011"));
            smashedArt.setPosition(-20, -10);
            // Boxes (20) and benches (30) use a smaller hit radius than the default 60.
            radius = 20;


        } else if (type.equals("bench")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("bench0001"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("bench0002"), Assets.pack1.getTextureRegion("bench0003"), Assets.pack1.getTextureRegion("bench0004"),
                    Assets.pack1.getTextureRegion("bench0005"), Assets.pack1.getTextureRegion("bench0006"), Assets.pack1.getTextureRegion("bench0007"),
                    Assets.pack1.getTextureRegion("bench0008"), Assets.pack1.getTextureRegion("bench0009"), Assets.pack1.getTextureRegion("bench0010"), Assets.pack1.getTextureRegion("bench0011")};
            crushing = new AVSpriteAnimation(regions);


            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("bench0012"));

            radius = 30;
        } else if (type.equals("newsstand")) {

            unsmashed = new AVSprite(Assets.pack1.getTextureRegion("newsstand0001"));

            AVTextureRegion regions[] = {Assets.pack1.getTextureRegion("newsstand0002"), Assets.pack1.getTextureRegion("newsstand0003"), Assets.pack1.getTextureRegion("newsstand0004"),
                    Assets.pack1.getTextureRegion("newsstand0005"), Assets.pack1.getTextureRegion("newsstand0006"), Assets.pack1.getTextureRegion("newsstand0007"),
                    Assets.pack1.getTextureRegion("newsstand0008"), Assets.pack1.getTextureRegion("newsstand0009"), Assets.pack1.getTextureRegion("newsstand0010"), Assets.pack1.getTextureRegion("newsstand0011"),
                    Assets.pack1.getTextureRegion("newsstand0012")};
            crushing = new AVSpriteAnimation(regions);

            smashedArt = new AVSprite(Assets.pack1.getTextureRegion("newsstand0013"));

        } else {
            // Any type other than the six names handled above ends construction with this
            // exception.
            throw new Exception("invalid smashable could not find " + type);
        }


        // The hit point is the centre of the intact art, taken from the untrimmed size so that
        // trimmed atlas regions do not shift it. For example, a 100 by 40 sprite at (300, 50)
        // gives (350, 70). The point is fixed here, so later changes to x, y or rotation do not
        // move it.
        myPos = new Point(xPos + unsmashed.getUntrimmedWidth() / 2.0F, yPos + unsmashed.getUntrimmedHeight() / 2.0F);
        addChild(unsmashed);
        crushing.setLooping(false);
        // Crushing is created stopped and is not yet a child; update attaches it on impact.
        crushing.stop();


    }

    @Override
    public void draw(SpriteBatch spriteBatch) {

        // Skips drawing beyond 0.7 of a screen width or height from the level reference point.
        if (x > Level.LEVEL_X + Game.getScreenWidth() * .7 || x < Level.LEVEL_X - Game.getScreenWidth() * .7 || y < Level.LEVEL_Y - Game.getScreenHeight() * .7 || y > (Level.LEVEL_Y + Game.getScreenHeight() * .7))
            return;

        super.draw(spriteBatch);

    }

    /**
     * @param frontWheelPos
     * @param backWheelPos
     * @return false only while the crushing animation is still playing
     */
    public boolean update(Point frontWheelPos, Point backWheelPos) {

        // Starts true, so the method returns true while the prop is intact, on the call that
        // detects a hit, and on every call after the wreck art is in place.
        boolean delete = true;

        if (!smashed) {

            // The comparison is strict: with radius 60, a wheel 59.9 units away triggers a hit,
            // but one exactly 60 away does not.
            if (AVMathFunctions.distanceBetweenPoints(myPos, frontWheelPos) < radius || AVMathFunctions.distanceBetweenPoints(myPos, backWheelPos) < radius) {
                smashed = true;
                removeChild(unsmashed);
                addChild(crushing);
                crushing.gotoAndPlay(0);
                if (metal) {
                    soundPlayer.playSound(10);
                } else {
                    soundPlayer.playSound(4);
                }
            }

        } else if (children.contains(crushing)) {

            if (crushing.onFinalFrame()) {

                // Rage is credited when the crush finishes rather than at impact. It happens only
                // once, because crushing is removed right after.
                Settings.rage += 5;

                removeChild(crushing);
                addChild(smashedArt);
            } else {
                delete = false;
            }
        }
        return delete;

    }
}
