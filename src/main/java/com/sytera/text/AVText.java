/*
 * Contract for a text object: content, colour, letter spacing, size and alpha.
 */
package com.sytera.text;

public interface AVText {

	public void setText(String text);

	public void setColor(float r, float g, float b);

	public void setSpacing(float spacing);

	public float getWidth();

	public float getHeight();

	public float getAlpha();

	public void setAlpha(float alpha);

}
