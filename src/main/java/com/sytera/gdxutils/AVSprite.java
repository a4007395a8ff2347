/*
 * Entity that draws one atlas region, shifted by the region's trim offset so the trimmed pixels
 * land where they sat in the full image.
 */
package com.sytera.gdxutils;

import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class AVSprite extends Entity {

    private final AVTextureRegion region;

    public AVSprite(AVTextureRegion region) {
        this.region = region;
    }

    @Override
    protected void drawSelf(SpriteBatch batch) {
        batch.draw(region, region.offsetX, region.offsetY);
    }

    /**
     * Size of the art before trimming, not the size of the drawn pixels.
     */
    public int getUntrimmedWidth() {
        return region.untrimmedWidth;
    }

    public int getUntrimmedHeight() {
        return region.untrimmedHeight;
    }
}
