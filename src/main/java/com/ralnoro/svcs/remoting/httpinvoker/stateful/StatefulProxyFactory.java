package com.ralnoro.svcs.remoting.httpinvoker.stateful;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes a proxy of an interface whose calls go to the same-named method of a stateful object, so
 * that the object's state lives on across the calls.
 */
public final class StatefulProxyFactory {

	private StatefulProxyFactory() {
	}

	/**
	 * @param useInterfaceClassLoader define the proxy in the interface's class loader instead of the
	 *            thread's context class loader
	 */
	public static Object getProxy(final Object stateful, Class<?> iface, boolean useInterfaceClassLoader) {
		ClassLoader loader = useInterfaceClassLoader || null == Thread.currentThread().getContextClassLoader()
				? iface.getClassLoader() : Thread.currentThread().getContextClassLoader();
		InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
			if (method.getDeclaringClass() == Object.class && "equals".equals(method.getName())) {
				return proxy == args[0];
			}
			Method target = stateful.getClass().getMethod(method.getName(), method.getParameterTypes());
			try {
				target.setAccessible(true);
				return target.invoke(stateful, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
		};
		return Proxy.newProxyInstance(loader, new Class<?>[] { iface }, handler);
	}
}
