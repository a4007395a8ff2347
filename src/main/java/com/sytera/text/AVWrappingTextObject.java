/*
 * Lays out text as glyph regions from an AVFont, wrapped at a fixed width, and draws it as an
 * Entity. setText splits on single spaces, groups glyphs into words and lines, and records each
 * line's width and the total height. draw walks those lists from the top down with the chosen
 * justification, inside a transform and colour it applies to the batch and undoes afterwards.
 */
package com.sytera.text;

import com.sytera.gdxutils.Entity;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

public class AVWrappingTextObject extends Entity implements AVText {

	public AVWrappingTextObject(AVFont font, String text, float width) {
		this.font = font;
		maxWidth = width;
		lines = new ArrayList<ArrayList<ArrayList<AVTextureRegion>>>();
		lineWidths = new ArrayList<Integer>();

		justification = Justification.LEFT;

		setText(text);
	}

	public void setJustification(Justification j) {
		justification = j;
	}

	@Override
	public void draw(SpriteBatch batch) {

		if (visible) {

			// The batch's own matrix is changed in place, so the translate, rotate and scale steps
			// are undone in the opposite order at the end.
			Matrix4 matrix = batch.getTransformMatrix();
			matrix.translate(x, y, 0);
			matrix.rotate(0, 0, 1, rotation);
			matrix.scale(scaleX, scaleY, 1);
			batch.setTransformMatrix(matrix);

			batch.setColor(r, g, b, alpha);
			float xPos;
			// Drawing starts at the accumulated layout height and steps down by each line's
			// tallest glyph.
			float yPos = height;

			for (int i = 0; i < lines.size(); i++) {

				float biggestHeight = 0;
				ArrayList<ArrayList<AVTextureRegion>> line = lines.get(i);

				// Stored line widths include the 10-unit gap after the last word; for example,
				// with maxWidth 200 and width 120, RIGHT starts at 80 and CENTER at 100 - 60 = 40.
				if (justification == Justification.LEFT) {
					xPos = 0;
				} else if (justification == Justification.RIGHT) {
					xPos = (int) (maxWidth - lineWidths.get(i));
				} else {
					xPos = (int) (maxWidth / 2 - lineWidths.get(i) / 2);
				}

				for (int j = 0; j < line.size(); j++) {
					ArrayList<AVTextureRegion> word = line.get(j);

					float wordHeight = 0;

					for (int k = 0; k < word.size(); k++) {
						if (word.get(k).getRegionHeight() > wordHeight) {
							wordHeight = word.get(k).getRegionHeight();
						}
					}

					if (wordHeight > biggestHeight) {
						biggestHeight = wordHeight;
					}

					for (int k = 0; k < word.size(); k++) {
						AVTextureRegion ch = word.get(k);
						batch.draw(ch, xPos, yPos);
						xPos += ch.getRegionWidth() + spacing;
					}

					// This is the same 10-unit word gap that setText adds when measuring.
					xPos += 10;
				}

				yPos -= biggestHeight;
			}

			matrix.scale(1 / scaleX, 1 / scaleY, 1);
			matrix.rotate(0, 0, 1, -rotation);
			matrix.translate(-x, -y, 0);

			batch.setColor(1, 1, 1, 1);
			batch.setTransformMatrix(matrix);

		}
	}

	private String contents;
	/**
	 * Lines hold words, and words hold glyph regions in order.
	 */
	private final ArrayList<ArrayList<ArrayList<AVTextureRegion>>> lines;
	private final ArrayList<Integer> lineWidths;
	private final float maxWidth;

	@Override
	public void setText(String text) {

		// Layout is rebuilt only when the text changes. A null text fails at split.
		if (contents == null || !contents.equals(text)) {
			while (children.size() > 0) {
				children.remove(0);
			}

			contents = text;
			lines.clear();
			lineWidths.clear();
			height = 0;

			// Interior runs of spaces yield empty words, each measured as zero width plus the gap.
			String[] split = text.split(" ");

			ArrayList<ArrayList<AVTextureRegion>> line = new ArrayList<ArrayList<AVTextureRegion>>();
			int xPos = 0;
			int biggestHeight = 0;

			for (int i = 0; i < split.length; i++) {

				System.out.println("word = " + split[i]);

				ArrayList<AVTextureRegion> word = new ArrayList<AVTextureRegion>();
				int wordWidth = 0;
				int wordHeight = 0;

				for (int j = 0; j < split[i].length(); j++) {

					char c = split[i].charAt(j);

					AVTextureRegion t = font.getTextureRegion(c);
					// Characters with no region are logged and dropped, so they add no width.
					if (t == null) {
						Gdx.app.log("AVTextObject", "could not find " + c);
					} else {
						word.add(t);
						wordWidth += t.getRegionWidth();

						if (t.getRegionHeight() > wordHeight) {
							wordHeight = t.getRegionHeight();
						}
					}

				}

				// wrap onto a new line when the word does not fit
				if (xPos + wordWidth > maxWidth) {
					// The closed line's width is xPos, trailing gap included. For example, with
					// maxWidth 100 and words 60 and 50 wide: 60 fits, so xPos becomes 70; then 70
					// + 50 = 120 wraps, and the new line starts at xPos 60.
					lines.add(line);
					lineWidths.add(xPos);
					line = new ArrayList<ArrayList<AVTextureRegion>>();
					line.add(word);
					xPos = wordWidth + 10;

					// Height grows only here, when a line is closed, by that line's tallest glyph.
					height += biggestHeight;
					biggestHeight = wordHeight;

				} else {
					line.add(word);
					xPos += wordWidth;
					xPos += 10;
					if (wordHeight > biggestHeight) {
						biggestHeight = wordHeight;
					}
				}

			}

			// The line still in progress is always stored, so even an empty string yields one
			// line.
			lineWidths.add(xPos);
			lines.add(line);

		}

	}

	private float r = 1;
	private float g = 1;
	private float b = 1;

	@Override
	public void setColor(float r, float g, float b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}

	private final AVFont font;
	private float spacing;
	private float height;
	private Justification justification;
	private float alpha = 1;

	@Override
	public void setSpacing(float spacing) {
		this.spacing = spacing;
	}

	@Override
	public float getWidth() {
		return maxWidth;
	}

	@Override
	public float getHeight() {
		return height;
	}

	public static enum Justification {
		LEFT, CENTER, RIGHT
	}

	@Override
	public float getAlpha() {
		return alpha;
	}

	@Override
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

}
