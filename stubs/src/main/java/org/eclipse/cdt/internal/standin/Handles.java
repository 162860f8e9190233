/*
 * Stand-in helper (no CDT counterpart): presents a small stand-in object as one of CDT's large
 * model interfaces (ICProject, ITranslationUnit, IIndex, ...). A call goes to the stand-in's public
 * method of the same name and parameter types; a member the stand-in does not have is not served.
 */
package org.eclipse.cdt.internal.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class Handles {

	private Handles() {
	}

	/** Returns impl seen as the given interfaces. */
	public static <T> T as(Class<T> api, Object impl, Class<?>... more) {
		Class<?>[] types = new Class<?>[more.length + 1];
		types[0] = api;
		System.arraycopy(more, 0, types, 1, more.length);
		return api.cast(Proxy.newProxyInstance(api.getClassLoader(), types, new Handler(impl)));
	}

	/** Returns the stand-in object behind a handle made by {@link #as}, or null. */
	public static Object impl(Object handle) {
		if (handle != null && Proxy.isProxyClass(handle.getClass())
				&& Proxy.getInvocationHandler(handle) instanceof Handler) {
			return ((Handler) Proxy.getInvocationHandler(handle)).impl;
		}
		return null;
	}

	private static final class Handler implements InvocationHandler {
		final Object impl;

		Handler(Object impl) {
			this.impl = impl;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("equals") && method.getParameterCount() == 1) {
				Object other = impl(args[0]);
				return impl.equals(other != null ? other : args[0]);
			}
			Method target;
			try {
				target = impl.getClass().getMethod(method.getName(), method.getParameterTypes());
			} catch (NoSuchMethodException e) {
				throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "."
						+ method.getName() + " is not served by the stand-in " + impl.getClass().getName());
			}
			target.setAccessible(true);
			try {
				return target.invoke(impl, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}
}
