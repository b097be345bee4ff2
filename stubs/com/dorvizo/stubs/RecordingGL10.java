/*
 * glGetString and any other call returning an object give null here, whereas a real GL10 returns
 * the driver's string. glGenTextures ids keep counting from 1 across calls.
 */
package com.dorvizo.stubs;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for a GL driver, which the host here (Robolectric) does not have: a GL10 that draws
 * nothing and records every call made on it, so that the renderer can run a frame and the calls it
 * made can be read back. glGenTextures hands out new ids; every other call returns zero.
 */
public class RecordingGL10 implements InvocationHandler {

    public static class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, this);
    private int nextTexture = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class)
            return method.invoke(this, args);
        calls.add(new Call(method.getName(), args));
        if (method.getName().equals("glGenTextures")) {
            int[] ids = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++)
                ids[(Integer) args[2] + i] = nextTexture++;
        }
        Class<?> type = method.getReturnType();
        if (!type.isPrimitive() || type == void.class)
            return null;
        return type == boolean.class ? Boolean.FALSE : Array.get(Array.newInstance(type, 1), 0);
    }

    /**
     * The calls of the given name, in order.
     */
    public List<Call> calls(String name) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls)
            if (call.name.equals(name))
                found.add(call);
        return found;
    }
}
