/*
 * Builds the street from a text file. After that, each update moves the truck right while the
 * screen is touched, lets each barrel test for explosion against the two wheel points, drops
 * finished barrels, and passes the wheels to every smashable. Collisions use only the wheel
 * points, which move in step with the truck sprite. The view centre is kept in static fields that
 * RageGame reads for its camera.
 */
package com.sytera.rage.physics;

import com.sytera.gdxutils.AVSprite;
import com.sytera.gdxutils.Entity;
import com.sytera.libgdxparts.Game;
import com.sytera.math.Point;
import com.sytera.rage.Assets;
import com.sytera.rage.entities.Barrel;
import com.sytera.rage.entities.Smashable;
import com.sytera.sound.SoundPlayer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;

/**
 * The street: pieces read from a level file, and a truck that drives right while the screen is
 * touched. Each line of the file is "type x y angle"; type is barrel or a Smashable type.
 */
public class Level extends Entity {

    /**
     * Centre of the view, which follows the truck.
     */
    public static float LEVEL_X;
    public static float LEVEL_Y;

    /**
     * The truck moves SPEED units along x on each update while the screen is touched; both wheels
     * start at height GROUND.
     */
    private static final float GROUND = 100;
    private static final float WHEEL_BASE = 100;
    private static final float SPEED = 6;

    private final ArrayList<Barrel> barrels = new ArrayList<Barrel>();
    private final ArrayList<Smashable> smashables = new ArrayList<Smashable>();
    private final Entity explosionLayer = new Entity();
    private final AVSprite truck;
    private final Point backWheel = new Point(100, GROUND);
    private final Point frontWheel = new Point(100 + WHEEL_BASE, GROUND);

    public Level(FileHandle levelFile, SoundPlayer soundPlayer) {
        for (String line : levelFile.readString().split("\n")) {
            String[] piece = line.trim().split("\\s+");
            // Blank or short lines are skipped; a line whose numbers do not parse still throws
            // from parseFloat.
            if (piece.length < 4)
                continue;
            float x = Float.parseFloat(piece[1]);
            float y = Float.parseFloat(piece[2]);
            float angle = Float.parseFloat(piece[3]);

            if (piece[0].equals("barrel")) {
                Barrel barrel = new Barrel(x, y, angle, explosionLayer, soundPlayer);
                barrels.add(barrel);
                addChild(barrel);
            } else {
                try {
                    // Smashables take integer positions, so fractions are cut off; any exception
                    // from the constructor is logged and that line is skipped instead of ending
                    // the load.
                    Smashable smashable = new Smashable((int) x, (int) y, angle, piece[0], soundPlayer);
                    smashables.add(smashable);
                    addChild(smashable);
                } catch (Exception e) {
                    Gdx.app.log("Level", "skipped piece: " + e.getMessage());
                }
            }
        }

        // The truck art's wheels sit 14 px in from its left edge and WHEEL_BASE apart.
        truck = new AVSprite(Assets.pack1.getTextureRegion("truck"));
        truck.setPosition((float) backWheel.x - 14, GROUND);
        addChild(truck);
        // Added last, so anything the barrels place on the explosion layer draws over the barrels,
        // the pieces and the truck.
        addChild(explosionLayer);
        follow();
    }

    private void follow() {
        // Keeps the back wheel 100 px right of the view's left edge: with the back wheel at 100 on
        // an 800-wide screen, LEVEL_X is 100 + 400 - 100 = 400, so the left edge is at 0.
        LEVEL_X = (float) backWheel.x + Game.getScreenWidth() / 2f - 100;
        LEVEL_Y = Game.getScreenHeight() / 2f;
    }

    public void update() {
        if (Gdx.input.isTouched()) {
            backWheel.x += SPEED;
            frontWheel.x += SPEED;
            truck.x += SPEED;
            follow();
        }

        for (int i = 0; i < barrels.size(); i++) {
            Barrel barrel = barrels.get(i);
            // Only a barrel that can still explode tests the wheels, but every barrel is updated
            // each frame.
            if (barrel.canExplode())
                barrel.testShouldExplode(frontWheel, backWheel);
            barrel.update();
            if (barrel.shouldBeRemoved()) {
                explosionLayer.removeChild(barrel.getExplosion());
                removeChild(barrel);
                // The i-- undoes the coming increment, so the barrel that moves into slot i is not
                // skipped; the removed barrel's explosion is also taken off the layer.
                barrels.remove(i--);
            }
        }

        for (int i = 0; i < smashables.size(); i++) {
            smashables.get(i).update(frontWheel, backWheel);
        }
    }
}
