/*
 * Scene graph node that draws itself and its children under one transform. draw applies translate,
 * rotate and scale to the batch's transform matrix, draws the entity's own art through drawSelf
 * and then each child, and undoes the same steps in reverse order. Children inherit the transform
 * built up so far, so a child's position, rotation and scale are relative to its parent.
 */
package com.sytera.gdxutils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

/**
 * A node of the scene tree: drawn at its position, rotation and scale, with its children on top in
 * the order they were added.
 */
public class Entity {

    public float x;
    public float y;
    public float rotation;
    public float scaleX = 1;
    public float scaleY = 1;
    public boolean visible = true;
    protected final ArrayList<Entity> children = new ArrayList<Entity>();

    /**
     * An invisible entity skips its children as well.
     */
    public void draw(SpriteBatch batch) {
        if (visible) {
            // What was batched so far is flushed before the shared matrix changes in place.
            batch.flush();
            Matrix4 matrix = batch.getTransformMatrix();
            matrix.translate(x, y, 0);
            matrix.rotate(0, 0, 1, rotation);
            matrix.scale(scaleX, scaleY, 1);
            batch.setTransformMatrix(matrix);

            drawSelf(batch);
            // The size is read on every pass, so a child added while drawing is drawn in the same
            // pass.
            for (int i = 0; i < children.size(); i++) {
                children.get(i).draw(batch);
            }

            batch.flush();
            // Undoing in reverse order gives back the parent's matrix: for example, a scale of 2
            // is undone by 0.5, then the rotation, then the translation.
            matrix.scale(1 / scaleX, 1 / scaleY, 1);
            matrix.rotate(0, 0, 1, -rotation);
            matrix.translate(-x, -y, 0);
            batch.setTransformMatrix(matrix);
        }
    }

    /**
     * Draws this entity's own art, under its children, in its own coordinates.
     */
    protected void drawSelf(SpriteBatch batch) {
    }

    public void addChild(Entity child) {
        children.add(child);
    }

    public void removeChild(Entity child) {
        children.remove(child);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setRotation(float angle) {
        rotation = angle;
    }
}
