/*
 * Builds a JSON object from put calls and, in toString, adds the non-static fields declared by
 * anonymous subclasses.
 */
package com.afollestad.ason;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the Ason JSON library (not served here): a JSON object built with put, whose
 * text also holds the fields that anonymous subclasses declare.
 */
public class Ason {
    private final JSONObject mJson = new JSONObject();

    public Ason put(String key, Object value) {
        try {
            mJson.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            for (Class<?> c = getClass(); c != Ason.class; c = c.getSuperclass()) {
                if (!c.isAnonymousClass()) {
                    continue;
                }
                for (Field field : c.getDeclaredFields()) {
                    if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(this);
                    json.put(field.getName(), value == null ? JSONObject.NULL : value);
                }
            }
            for (java.util.Iterator<String> keys = mJson.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, mJson.get(key));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
