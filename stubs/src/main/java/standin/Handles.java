/*
 * Stand-in for the runtime's object handles: the Java wrappers of the project's classes hold a
 * handle (m_native) that the runtime maps to its own object. Here a handle maps to an object of
 * standin.Model; one model object keeps one handle per wrapper class, so wrappers of the same
 * object compare equal, as they do over the real runtime.
 */
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Handles {
	private static final Map<Long, Object> g_objects = new HashMap<Long, Object>();
	private static final Map<Class<?>, Map<Object, Long>> g_handles = new HashMap<Class<?>, Map<Object, Long>>();
	private static long g_next = 1;

	/** A wrapper of the given class over the model object, made through its handle constructor. */
	public static synchronized <T> T wrap(Class<T> type, Object model, Object... args) {
		if (model == null) {
			return null;
		}
		Map<Object, Long> handles = g_handles.get(type);
		if (handles == null) {
			g_handles.put(type, handles = new IdentityHashMap<Object, Long>());
		}
		Long handle = handles.get(model);
		if (handle == null) {
			handles.put(model, handle = Long.valueOf(g_next++));
			g_objects.put(handle, model);
		}
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			Class<?>[] params = c.getParameterTypes();
			if (params.length == args.length + 1 && (params[0] == int.class || params[0] == long.class)) {
				Object[] values = new Object[params.length];
				values[0] = params[0] == int.class ? (Object) Integer.valueOf(handle.intValue()) : (Object) handle;
				System.arraycopy(args, 0, values, 1, args.length);
				try {
					c.setAccessible(true);
					return type.cast(c.newInstance(values));
				} catch (Exception e) {
					throw new IllegalStateException("cannot wrap " + type.getName(), e);
				}
			}
		}
		throw new IllegalStateException("no handle constructor in " + type.getName());
	}

	/** Gives a wrapper that Java code made (e.g. new MenuItem(label)) a handle onto a new model object. */
	public static synchronized void bind(Object wrapper, Object model) {
		Long handle = Long.valueOf(g_next++);
		g_objects.put(handle, model);
		for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("m_native");
				f.setAccessible(true);
				f.set(wrapper, f.getType() == int.class ? (Object) Integer.valueOf(handle.intValue()) : (Object) handle);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The model object behind a wrapper. */
	public static synchronized Object of(Object wrapper) {
		for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("m_native");
				f.setAccessible(true);
				return g_objects.get(Long.valueOf(((Number) f.get(wrapper)).longValue()));
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("no handle in " + wrapper.getClass().getName());
	}

	/** Calls a method that the runtime calls on the Java side (a callback), whatever its access. */
	public static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(target instanceof Class ? null : target, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalStateException("no method " + name);
	}
}
