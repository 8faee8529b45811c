/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class
 * and returns the caller's default when the lookup fails. A debug helper logs the public method
 * and field names of any class.
 */
package com.ixsatro.gameshow.tools;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertiesUtils {

    private static final String TAG = "XXX";

    private static Class<?> createClassObject() throws ClassNotFoundException {
        Class<?> classType = Class.forName("android.os.SystemProperties");
        return classType;
    }

    /**
     * Calls the static get(String, String) by reflection; the receiver passed to invoke is ignored
     * for a static method. A null default is sent as "", so a missing key returns "", but any
     * caught exception returns defalutValue itself, which may be null.
     */
    public static String getProperties(String key, String defalutValue) {
        String value = defalutValue;
        try {
            Class<?> cls = createClassObject();
            Method hideMethod = cls.getMethod("get", new Class<?>[] { String.class, String.class });
            value = (String) hideMethod.invoke(cls, new Object[] { key, defalutValue == null ? "" : defalutValue });
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Logs at error level under TAG the names of all public methods and public fields, inherited
     * ones included, as getMethods and getFields return them.
     */
    public static void printMethod(Class<?> cls) {
        Log.e(TAG, "--------printMethod-------");
        Method hideMethod[] = cls.getMethods();
        for (int i = 0; i < hideMethod.length; i++) {
            Log.e(TAG, hideMethod[i].getName().toString());
        }
        Log.e(TAG, "--------print static var-------");
        Field fields[] = cls.getFields();
        for (int i = 0; i < fields.length; i++) {
            Log.e(TAG, fields[i].getName());
        }
    }

}
