package com.lorrara.yinyuekestu.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局的键值对.
 *
 */
public class GlobalMap {
    /**
     * ConcurrentHashMap rejects null keys and values, so putting null throws NullPointerException.
     */
    private static Map<String, Object> map = new ConcurrentHashMap<String, Object>();

    /**
     * 根据对应的key取值，并把它从列表中删除，此函数只允许取一次值
     * @param key
     * @return Object值
     */
    public static Object getValue(String key) {
        // Consumes the entry; a second call for the same key returns null.
        return map.remove(key);
    }

    /**
     * 根据对应的key取值，并有可能把它从列表中删除，在isDleete为true时有用
     * @param key
     * @param isDleete
     * @return Object值
     */
    public static Object getValue(String key,boolean isDleete) {
        return isDleete ? map.remove(key) :  map.get(key);
    }

    /**
     * 保存对应的key与value值，此key不能重复
     * @param key
     * @param value
     * @return Object值
     */
    public static Object putValue(String key, Object value) {
        // Overwrites an existing key and returns the previous value, or null.
        return map.put(key, value);
    }

    /**
     * 删除全局Map中的存取（value值，可是多个类型），并返回该value值
     * @param key
     * @return 当前对象的值
     */
    public static Object removeValue(String key){
        return map.remove(key);
    }

    /**
     * 根据对应的key取值，并有可能把它从列表中删除，在isDleete为true时有用（只用于存String的值）
     * @param key
     * @param isDleete
     * @return String值
     */
    public static String getStringValue(String key, boolean isDleete) {
        Object obj = isDleete ? map.remove(key) : map.get(key);
        // Missing keys give an empty string; a non-String value throws ClassCastException.
        obj = obj == null ? "" : (String) obj;
        return (String) obj;
    }
    /**
     * 保存对应的key与value值，此key不能重复（只用于存String的值）
     * @param key
     * @param value
     * @return Object值
     */
    public static Object putStringValue(String key, String value) {
        return map.put(key, value);
    }

    /**
     * 获取返回Boolean的值
     * @param key
     * @param isDleete
     * @return Boolea值
     */
    public static boolean getBooleanValue(String key, boolean isDleete) {
        Object obj = isDleete ? map.remove(key) : map.get(key);
        // Missing keys give false; a non-Boolean value throws ClassCastException.
        return obj == null ? false : (Boolean) obj;
    }
    /**
     * 保存对应的key与value值，此key不能重复（只用于存boolean的值）
     * @param key
     * @param value
     * @return Object值
     */
    public static Object putBooleanValue(String key, boolean value) {
        return map.put(key, value);
    }
}
