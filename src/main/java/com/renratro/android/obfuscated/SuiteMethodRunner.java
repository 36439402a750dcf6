/*
 * Builds a runner from a class's public static suite() method, invoking it reflectively and
 * passing the returned Sized to TestRunnerAdapter.
 */
package com.renratro.android.obfuscated;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class SuiteMethodRunner extends TestRunnerAdapter
{

    public SuiteMethodRunner( Class<?> klass ) throws Throwable {
        super(getSuite(klass));
    }
    public static Sized getSuite(Class<?> klass) throws Throwable
    {
        try
        {
            // getMethod finds only public suite methods with no arguments, including inherited
            // ones, and throws NoSuchMethodException when there is none.
            Method method = klass.getMethod("suite");
            if (!Modifier.isStatic(method.getModifiers()))
                throw new Exception(klass.getName() + ".suite() must be static");
            return (Sized) method.invoke(null); // static method
        }
        catch (InvocationTargetException e)
        {
            // Unwrapping rethrows the exception that suite() itself raised rather than the
            // reflection wrapper.
            throw e.getCause();
        }
    }
}
