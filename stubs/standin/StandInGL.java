/*
 * Stand-in for the device's OpenGL ES 1 renderer, for running the game on a host without a GPU
 * (Robolectric). It is not GL: it draws nothing. Its one object, gl, implements GL10, GL11 and
 * GL11Ext; every call made on it is logged with its arguments, glGenTextures and glGenBuffers
 * hand out fresh names, and every other call returns zero or false.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class StandInGL implements InvocationHandler {

	/** Each call made on gl: its method name, then its arguments. */
	public final List<Object[]> calls = new ArrayList<Object[]>();

	public final GL10 gl = (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, this);

	private int lastName = 0;

	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		Object[] call = new Object[1 + (args == null ? 0 : args.length)];
		call[0] = method.getName();
		if (args != null) {
			System.arraycopy(args, 0, call, 1, args.length);
		}
		calls.add(call);

		if ((call[0].equals("glGenTextures") || call[0].equals("glGenBuffers")) && args[1] instanceof int[]) {
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				names[(Integer) args[2] + i] = ++lastName;
			}
		}

		Class<?> type = method.getReturnType();
		// glIsEnabled and the like always answer false here, while real GL reports the state that
		// was set.
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		return null;
	}

	/** The calls of one name, oldest first. */
	public List<Object[]> calls(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		for (Object[] call : calls) {
			if (call[0].equals(name)) found.add(call);
		}
		return found;
	}
}
