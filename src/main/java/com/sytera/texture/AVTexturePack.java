/*
 * Loads a libgdx TextureAtlas and wraps each region looked up by name as an AVTextureRegion.
 */
package com.sytera.texture;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * A texture atlas packed with its regions' untrimmed sizes.
 */
public class AVTexturePack {

    private final TextureAtlas atlas;

    public AVTexturePack(FileHandle packFile) {
        atlas = new TextureAtlas(packFile);
    }

    public AVTextureRegion getTextureRegion(String name) {
        // Every call does a lookup by name and builds a new wrapper.
        return new AVTextureRegion(atlas.findRegion(name));
    }
}
