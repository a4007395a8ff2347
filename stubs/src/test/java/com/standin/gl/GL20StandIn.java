/*
 * Stand-in for the GPU's OpenGL ES 2.0, for game-side tests: shaders compile and link, each
 * glCreate*, glGen* and location call gives a new id, and every other call does nothing.
 */
package com.standin.gl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.graphics.GL20;

public class GL20StandIn {

	public static GL20 create() {
		int[] ids = { 0 };
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
				new Class<?>[] { GL20.class }, (proxy, method, args) -> {
					String name = method.getName();
					Class<?> type = method.getReturnType();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
						int pname = (Integer) args[1];
						((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS
								|| pname == GL20.GL_LINK_STATUS ? 1 : 0);
						return null;
					}
					if (type == String.class)
						return "";
					if (type == int.class)
						return name.startsWith("glCreate") || name.startsWith("glGen")
								|| name.endsWith("Location") ? ++ids[0] : 0;
					if (type == boolean.class)
						return false;
					// Void queries such as glGetIntegerv leave their output buffers untouched,
					// where real GL writes the queried values.
					return type == float.class ? 0f : null;
				});
	}

}
