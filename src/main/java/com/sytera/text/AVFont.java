/*
 * Wraps libgdx's default BitmapFont and hands out single glyphs as AVTextureRegions cut from the
 * font's page texture.
 */
package com.sytera.text;

import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

/**
 * Glyph art of libgdx's own default font.
 */
public class AVFont {

	private final BitmapFont font = new BitmapFont();

	/**
	 * @return the glyph of charCode, or null when the font lacks it
	 */
	public AVTextureRegion getTextureRegion(int charCode) {
		Glyph glyph = font.getData().getGlyph((char) charCode);
		if (glyph == null)
			return null;
		// Every call builds a new region from the glyph's source rectangle on its page; nothing is
		// cached.
		return new AVTextureRegion(new AtlasRegion(font.getRegion(glyph.page)
				.getTexture(), glyph.srcX, glyph.srcY, glyph.width,
				glyph.height));
	}

}
