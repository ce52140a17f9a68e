package com.pelvavex.photosuit.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Made as an anonymous subclass, it gives the type argument T, as Gson's TypeToken does. */
public abstract class TypeTokenBase<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
