package com.ralnoro.util;

/**
 * Loads classes by name.
 */
public class Classes {
	private Classes() {
	}

	/**
	 * @param loader the class loader to use, or null for the caller's
	 * @param caller the object whose class loader is used when no loader is given
	 */
	public static Class loadClass(String name, ClassLoader loader, Object caller) throws ClassNotFoundException {
		if (name == null)
			throw new ClassNotFoundException("No class name");
		ClassLoader l = loader != null ? loader : caller != null ? caller.getClass().getClassLoader() : Classes.class.getClassLoader();
		return Class.forName(name, true, l);
	}
}
