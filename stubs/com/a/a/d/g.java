// Stand-in for fastjson's util.TypeUtils (obfuscated as com.a.a.d.g), the members c_2 calls: hands on to
// com.alibaba.fastjson.util.TypeUtils; a(AccessibleObject) is written here because TypeUtils.setAccessible is
// package-private in fastjson 1.2.83 (same logic: give up after the first refusal).
package com.a.a.d;

import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Type;

public class g {

    private static volatile boolean setAccessibleEnabled = true;

    public static void a(AccessibleObject obj) {
        if (!setAccessibleEnabled) {
            return;
        }
        try {
            obj.setAccessible(true);
        } catch (Throwable error) {
            setAccessibleEnabled = false;
        }
    }

    public static boolean a(Type type) {
        return TypeUtils.isGenericParamType(type);
    }

    public static Type b(Type type) {
        return TypeUtils.getGenericParamType(type);
    }

    public static Class<?> d(Type type) {
        return TypeUtils.getClass(type);
    }
}
