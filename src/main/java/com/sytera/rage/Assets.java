/*
 * Static holder for the game's textures, loaded from internal files and shared by every user of
 * these fields.
 */
package com.sytera.rage;

import com.sytera.texture.AVTexturePack;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Assets {

    public static AVTexturePack pack1;
    public static AVTexturePack barrelsexplode;
    public static TextureRegion background;

    /**
     * Loads the art from assets/ the first time it is called.
     */
    public static void load() {
        // pack1 serves as the loaded flag, so a repeated call, such as from a second create, does
        // not read the files again.
        if (pack1 != null)
            return;
        pack1 = new AVTexturePack(Gdx.files.internal("pack1.atlas"));
        barrelsexplode = new AVTexturePack(Gdx.files.internal("barrelsexplode.atlas"));
        background = new TextureRegion(new Texture(Gdx.files.internal("background.png")));
    }
}
