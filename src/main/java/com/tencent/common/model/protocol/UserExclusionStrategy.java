/*
 * Gson exclusion strategy that skips fields marked with UserExclude. Each instance is built for
 * one direction, and the annotation's serialize or deserialize flag decides whether the field is
 * skipped in that direction. Classes are never skipped.
 */
package com.tencent.common.model.protocol;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class UserExclusionStrategy implements ExclusionStrategy {
    private final boolean serializing;

    public UserExclusionStrategy(boolean serializing) {
        this.serializing = serializing;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        UserExclude userExclude = f.getAnnotation(UserExclude.class);
        if (userExclude == null) {
            return false;
        }
        return serializing ? userExclude.serialize() : userExclude.deserialize();
    }
}
