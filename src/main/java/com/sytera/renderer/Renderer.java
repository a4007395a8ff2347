/*
 * Single-method contract for drawing an entity tree.
 */
package com.sytera.renderer;

import com.sytera.gdxutils.Entity;

public interface Renderer {

    public void render(Entity entity);
}
