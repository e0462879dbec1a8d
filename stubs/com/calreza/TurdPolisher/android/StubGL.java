package com.calreza.TurdPolisher.android;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL10 that Android's GL thread hands the renderer: under Robolectric there is
 * no GL. glGenTextures hands out new names; every other call does nothing and is only noted in
 * calls, by name and arguments.
 */
public class StubGL implements InvocationHandler {
	public record Call(String name, Object[] args) {}

	public final List<Call> calls = new ArrayList<>();
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);
	private int lastName;

	public Object invoke(Object proxy, Method method, Object[] args) {
		if (method.getName().equals("glGenTextures") && args[1] instanceof int[] names) {
			for (int i = 0; i < (Integer) args[0]; i++)
				names[(Integer) args[2] + i] = ++lastName;
		}
		calls.add(new Call(method.getName(), args));
		// glGetString gives null here; a real GL10 returns the named string.
		return method.getReturnType() == int.class ? 0 : null;
	}
}
