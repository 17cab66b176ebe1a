/*
 * Calls a public no-argument method by name through reflection and falls back to a default value.
 */
package de.zenrorix.android.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper {

    public static <E> E callWithDefault(Object object, String methodName, E defaultValue) {
        Method method = null;

        E result = defaultValue;
        try {
            method = object.getClass().getMethod(methodName);
            // If the method is missing, inaccessible or throws, result keeps defaultValue.
            result = (E) method.invoke(object);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        return result;
    }
}
