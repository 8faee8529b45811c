/*
 * Loads a properties file from a filesystem path and reads single keys from it with a fallback
 * value. Two separate static caches back the two loaders: getProperties fills mProp and
 * getPropertiesByTest fills mTestProp, each on its first call with an existing path. get() then
 * looks up a key in whichever Properties object the caller passes in.
 */
package com.dordero.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 获取properties文件数据
 * 例如prop.properties文件在sd卡根目录,希望读取prop的内容key1=value1此属性的类容
 * 实例：
 mProperties = PropertiesUtil.getProperties("prop.properties");
 PropertiesUtil.get(mProperties, "key1", "default");
 */
public class PropertiesUtil {

    /**
     * Set by the first getProperties call whose path exists. After that it is returned for every
     * later existing path, even a different one.
     */
    private static Properties	mProp;
    private static Properties	mTestProp;

    /**
     * Follows the same flow as getProperties but caches into mTestProp, so the two loaders never
     * share a result.
     */
    public static Properties getPropertiesByTest(String filepath) {
        if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
            if (mTestProp != null) {
                return mTestProp;
            }
            InputStream in = null;
            Properties props = new Properties();
            try {
                in = new FileInputStream(filepath);
                props.load(in);
            } catch (Exception e) {
                // A read failure is only logged. The possibly empty Properties is still cached
                // below, so later calls do not retry the load.
                LogUtils.w("getProperties[" + filepath + "] failed. " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            mTestProp = props;
            return mTestProp;
        }
        // An empty path or a file that does not exist returns null and leaves the cache untouched.
        return null;
    }

    /**
	 * 获取properties数据 没有文件返回null
	 * @param filepath
	 * @return
	 */
    public static Properties getProperties(String filepath) {
        if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
            if (mProp != null) {
                return mProp;
            }
            InputStream in = null;
            Properties props = new Properties();
            try {
                in = new FileInputStream(filepath);
                props.load(in);
            } catch (Exception e) {
                LogUtils.w("getProperties[" + filepath + "] failed. " + e.getMessage());
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            mProp = props;
            return mProp;
        }
        return null;
    }

    /**
	 * 通过properties获取某个key的数据
	 * @param properties
	 * @param key
	 * @param defaultValue
	 * @return
	 */
    public static String get(Properties properties, String key, String defaultValue) {
        // A null or empty Properties, as after a failed load, yields defaultValue without any
        // lookup.
        if (properties == null || properties.isEmpty()) {
            return defaultValue;
        }
        return properties.getProperty(key, defaultValue);
    }

}
