/*
 * Stand-in for the device's EGL, for tests under Robolectric: the real EGLContext loads a native
 * EGL that no test machine has. getEGL gives an EGL10 that reports one config and success.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
			EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (method.getName().equals("eglChooseConfig"))
					((int[]) args[4])[0] = 1;
				if (method.getName().equals("eglGetError"))
					return EGL10.EGL_SUCCESS;
				if (type == boolean.class)
					return true;
				return type == int.class ? 0 : null;
			});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();

}
