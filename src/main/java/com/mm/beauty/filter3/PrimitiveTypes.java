/*
 * Maps a boxed value's wrapper class to its primitive class by simple name, and leaves any other
 * class unchanged.
 */
package com.mm.beauty.filter3;

import java.util.HashMap;
import java.util.Map;

public class PrimitiveTypes {
    public static final Map<String, Class<?>> primitiveTypes = new HashMap<>();

    static {
        primitiveTypes.put("Integer", Integer.TYPE);
        primitiveTypes.put("Byte", Byte.TYPE);
        primitiveTypes.put("Character", Character.TYPE);
        primitiveTypes.put("Short", Short.TYPE);
        primitiveTypes.put("Long", Long.TYPE);
        primitiveTypes.put("Float", Float.TYPE);
        primitiveTypes.put("Double", Double.TYPE);
        primitiveTypes.put("Boolean", Boolean.TYPE);
    }

    /**
     * An Integer value yields int.class, while a String yields String.class. obj must not be null,
     * because getClass is called on it.
     */
    public static Class<?> toPrimitiveClass(Object obj) {
        String simpleName = obj.getClass().getSimpleName();
        return primitiveTypes.containsKey(simpleName) ? primitiveTypes.get(simpleName) : obj.getClass();
    }
}
