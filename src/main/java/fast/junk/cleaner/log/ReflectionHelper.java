/*
 * Looks up a public method by fully qualified class name, throwing if the class or the method is
 * absent.
 */
package fast.junk.cleaner.log;

import java.lang.reflect.Method;

public class ReflectionHelper {

    public static Method findMethod(String className, String methodName, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getMethod(methodName, parameterTypes);
    }
}
