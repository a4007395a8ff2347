/*
 * Texture region that also carries the atlas trim data, so drawing at offsetX, offsetY puts the
 * trimmed art where it sat in the full image.
 */
package com.sytera.texture;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A texture region that keeps its atlas region's size before trimming and the offset of the
 * trimmed part within it.
 */
public class AVTextureRegion extends TextureRegion {

    public final int untrimmedWidth;
    public final int untrimmedHeight;
    public final float offsetX;
    public final float offsetY;

    public AVTextureRegion(AtlasRegion region) {
        super(region);
        // Copied once here, so later changes to the atlas region are not seen.
        untrimmedWidth = region.originalWidth;
        untrimmedHeight = region.originalHeight;
        offsetX = region.offsetX;
        offsetY = region.offsetY;
    }
}
