/*
 * Stand-in for OpenGL ES 1.1 (GL10 and GL11) on hosts that have no GL, such as Robolectric; no
 * renderer is rebuilt here. glGenBuffers and glGenTextures hand out fresh ids; every other call
 * does nothing and returns its type's default, so glReadPixels leaves its buffer black.
 */
package opengl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class StandInGL {
    public static GL10 create() {
        int[] lastId = {0};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("glGenBuffers") || name.equals("glGenTextures")) {
                for (int i = 0; i < (Integer) args[0]; i++) {
                    if (args[1] instanceof int[]) {
                        ((int[]) args[1])[(Integer) args[2] + i] = ++lastId[0];
                    } else {
                        ((IntBuffer) args[1]).put(i, ++lastId[0]);
                    }
                }
            }
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "StandInGL";
            }
            Class<?> type = method.getReturnType();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            return null;
        });
    }
}
