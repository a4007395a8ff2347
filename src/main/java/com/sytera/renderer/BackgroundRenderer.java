/*
 * Draws a full-screen background image and then one entity through a screen-sized orthographic
 * camera centred on the origin. render refreshes the camera, restores the batch's starting
 * transform, then runs two separate begin/end passes, with the background first and the entity on
 * top.
 */
package com.sytera.renderer;

import com.sytera.gdxutils.Entity;
import com.sytera.libgdxparts.Game;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;

public class BackgroundRenderer implements Renderer {

    static final float FRUSTUM_WIDTH = Game.getScreenWidth();
    static final float FRUSTUM_HEIGHT = Game.getScreenHeight();

    public OrthographicCamera cam;

    private final SpriteBatch batch;
    private final TextureRegion back;
    private final Matrix4 m;

    public BackgroundRenderer(TextureRegion back) {
        this.back = back;

        cam = new OrthographicCamera(FRUSTUM_WIDTH, FRUSTUM_HEIGHT);
        cam.position.set(0, 0, 0);

        batch = new SpriteBatch();
        // Copy of the batch's starting transform, restored before each frame so that changes an
        // entity's draw leaves on the matrix do not carry over.
        m = batch.getTransformMatrix().cpy();
    }

    public void renderBackground() {
        batch.begin();
        batch.draw(back, cam.position.x - FRUSTUM_WIDTH / 2, cam.position.y - FRUSTUM_HEIGHT / 2, FRUSTUM_WIDTH,
                FRUSTUM_HEIGHT);
        batch.end();
    }

    @Override
    public void render(Entity entity) {
        cam.update();
        batch.setProjectionMatrix(cam.combined);
        batch.setTransformMatrix(m);

        renderBackground();
        batch.begin();
        entity.draw(batch);
        batch.end();
    }

}
