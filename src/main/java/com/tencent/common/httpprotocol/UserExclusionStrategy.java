package com.tencent.common.httpprotocol;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Skips the fields marked {@link UserExclude} for one direction: serializing when built with
 * true, deserializing when built with false.
 */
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
