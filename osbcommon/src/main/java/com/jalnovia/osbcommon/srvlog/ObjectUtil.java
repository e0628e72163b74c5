/*
 * Static helpers for null and emptiness checks, type-compatibility tests, class loading and
 * instantiation by reflection, and parsing yes/true flags. The methods share no state and can be
 * called in any order.
 */
package com.jalnovia.osbcommon.srvlog;

import java.util.Collection;

public class ObjectUtil {

    public static boolean isArray(Object obj) {
	return obj.getClass().isArray();
    }

    public static boolean isNotNull(Object obj) {
	if (obj == null)
	    return false;
        return true;
    }

    public static boolean isNotNull(Collection coll) {
	if (coll == null || coll.size() == 0)
	    return false;
        return true;
    }

    /**
     * An array whose first element is null counts as empty even when later elements are set, so
     * {null, "a"} gives false.
     */
    public static boolean isNotNull(Object[] objects) {
	if (objects == null || objects.length == 0 || objects[0] == null)
	    return false;
        return true;
    }

    /**
     * The value is trimmed before comparing, so a whitespace-only string also counts as empty.
     */
    public static boolean isNotNull(String str) {
	if (str == null || "".equals(str.trim()))
	    return false;
        return true;
    }

    /**
     * A null path gives false without loading anything. Otherwise obj must be non-null, because
     * its own class loader loads implpath.
     */
    public static boolean isInterfaceImpl(Object obj, String implpath, Class inter) throws ClassNotFoundException {
	if (implpath != null) {
	    return inter.isAssignableFrom(obj.getClass().getClassLoader().loadClass(implpath));
	}
        return false;
    }

    public static boolean isInterfaceImpl(Class impl, Class inter) {
        return inter.isAssignableFrom(impl);
    }

    public static boolean isInstance(Class type, Object obj) {
	if (type.isInstance(obj)) {
            return true;
	}
        return false;
    }

    public static Object loadInstance(String clazz) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
	return ObjectUtil.class.getClassLoader().loadClass(clazz.trim()).newInstance();
    }

    public static Object loadInstance(Class clazz) throws InstantiationException, IllegalAccessException {
        return clazz.newInstance();
    }

    public static Class loadClass(String path) throws ClassNotFoundException {
        return ObjectUtil.class.getClassLoader().loadClass(path);
    }

    /**
     * The comparison ignores case, so only Y, YES or TRUE give true; anything else, including
     * null, gives false.
     */
    public static boolean isTrue(String str) {
	if (str == null)
	    return false;
	if (str.equalsIgnoreCase("Y") || str.equalsIgnoreCase("YES") || str.equalsIgnoreCase("TRUE")) {
	    return true;
	}
	return false;
    }

}
