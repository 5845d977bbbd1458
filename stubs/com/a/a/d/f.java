// Stand-in for fastjson's util.ParameterizedTypeImpl (obfuscated as com.a.a.d.f): the real one underneath.
package com.a.a.d;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class f extends ParameterizedTypeImpl implements ParameterizedType {

    public f(Type[] actualTypeArguments, Type ownerType, Type rawType) {
        super(actualTypeArguments, ownerType, rawType);
    }
}
