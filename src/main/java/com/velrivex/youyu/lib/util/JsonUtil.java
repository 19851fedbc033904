/*
 * Converts objects to JSON text and back with two recursive walkers over org.json values. wrap
 * turns a Java value into String, Number, Boolean, JSONObject, JSONArray or JSONObject.NULL.
 * unwrap reverses this guided by a reflect Type, so a field typed as a List of some bean class
 * drives how each element is converted. fieldsOf gives both directions the same field list.
 * Checked failures reach callers as IllegalArgumentException.
 */
package com.velrivex.youyu.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bean to JSON text and back, by reflection over the bean's fields (gson-like): every non-static,
 * non-transient field of the class and its superclasses is written under its own name; null
 * fields are left out. Strings, numbers, booleans, chars, enums, lists, arrays, string-keyed maps
 * and nested beans are supported.
 */
public class JsonUtil
{
    public static String toJson(Object object)
    {
        if (object == null)
        {
            return "null";
        }
        try
        {
            Object value = wrap(object);
            // A top-level String, Character or enum wraps to a plain String, which would print
            // without quotes, so it is quoted and escaped here.
            if (value instanceof String)
            {
                return JSONObject.quote((String) value);
            }
            return value.toString();
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the bean read from json, or null for null, empty or "null" text
     * @throws IllegalArgumentException when the text is not JSON or does not fit the class
     */
    public static <T> T fromJson(String json, Class<T> cls)
    {
        if (json == null || json.trim().length() == 0 || "null".equals(json.trim()))
        {
            return null;
        }
        try
        {
            String text = json.trim();
            Object parsed;
            // org.json only parses objects and arrays, so a bare value such as 42 is parsed as
            // [42] and its single element taken.
            if (text.startsWith("{"))
            {
                parsed = new JSONObject(text);
            }
            else if (text.startsWith("["))
            {
                parsed = new JSONArray(text);
            }
            else
            {
                parsed = new JSONArray("[" + text + "]").get(0);
            }
            @SuppressWarnings("unchecked")
            T result = (T) unwrap(parsed, cls);
            return result;
        }
        catch (JSONException | ReflectiveOperationException | ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object wrap(Object value) throws JSONException
    {
        if (value == null)
        {
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number
                || value instanceof JSONObject || value instanceof JSONArray)
        {
            return value;
        }
        if (value instanceof Character || value instanceof Enum)
        {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Collection)
        {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value)
            {
                // Null elements become JSONObject.NULL so positions are kept, while null map
                // values and null bean fields are skipped.
                array.put(wrap(item));
            }
            return array;
        }
        if (value.getClass().isArray())
        {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++)
            {
                array.put(wrap(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof Map)
        {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
            {
                if (entry.getValue() != null)
                {
                    object.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
                }
            }
            return object;
        }
        JSONObject object = new JSONObject();
        for (Field field : fieldsOf(value.getClass()))
        {
            try
            {
                Object fieldValue = field.get(value);
                if (fieldValue != null)
                {
                    object.put(field.getName(), wrap(fieldValue));
                }
            }
            catch (IllegalAccessException e)
            {
                // Rethrown as JSONException so toJson reports it as IllegalArgumentException like
                // any other failure.
                throw new JSONException(e.toString());
            }
        }
        return object;
    }

    private static Object unwrap(Object json, Type type) throws JSONException, ReflectiveOperationException
    {
        // JSON null gives Java null for every target, including primitives; the bean branch then
        // leaves such a primitive field at its default.
        if (json == null || json == JSONObject.NULL)
        {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == String.class)
        {
            // Any JSON value converts through toString, so the number 5 becomes "5" and a nested
            // object becomes its JSON text.
            return json.toString();
        }
        if (raw == int.class || raw == Integer.class)
        {
            // Numeric targets take a JSON number, narrowed by the matching Number method, or
            // numeric text, so 12 and "12" both give 12; other text throws NumberFormatException,
            // itself an IllegalArgumentException.
            return json instanceof Number ? ((Number) json).intValue() : Integer.parseInt(json.toString().trim());
        }
        if (raw == long.class || raw == Long.class)
        {
            return json instanceof Number ? ((Number) json).longValue() : Long.parseLong(json.toString().trim());
        }
        if (raw == double.class || raw == Double.class)
        {
            return json instanceof Number ? ((Number) json).doubleValue() : Double.parseDouble(json.toString().trim());
        }
        if (raw == float.class || raw == Float.class)
        {
            return json instanceof Number ? ((Number) json).floatValue() : Float.parseFloat(json.toString().trim());
        }
        if (raw == short.class || raw == Short.class)
        {
            return json instanceof Number ? ((Number) json).shortValue() : Short.parseShort(json.toString().trim());
        }
        if (raw == byte.class || raw == Byte.class)
        {
            return json instanceof Number ? ((Number) json).byteValue() : Byte.parseByte(json.toString().trim());
        }
        if (raw == boolean.class || raw == Boolean.class)
        {
            // Anything but a JSON boolean goes through Boolean.parseBoolean, so only the text
            // "true", in any case, gives true.
            return json instanceof Boolean ? json : Boolean.parseBoolean(json.toString().trim());
        }
        if (raw == char.class || raw == Character.class)
        {
            String s = json.toString();
            return s.length() > 0 ? s.charAt(0) : '\0';
        }
        if (raw.isEnum())
        {
            for (Object constant : raw.getEnumConstants())
            {
                if (((Enum<?>) constant).name().equals(json.toString()))
                {
                    return constant;
                }
            }
            // A name matching no constant gives null rather than an error.
            return null;
        }
        if (raw == Object.class)
        {
            // With no more specific type, the org.json value itself is returned, so untyped lists
            // and maps hold JSONObject, JSONArray or boxed values.
            return json;
        }
        if (raw.isArray())
        {
            // A value of the wrong kind, such as an object where an array is expected, throws
            // ClassCastException, which fromJson reports as IllegalArgumentException.
            JSONArray array = (JSONArray) json;
            Object result = Array.newInstance(raw.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++)
            {
                Array.set(result, i, unwrap(array.get(i), raw.getComponentType()));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw))
        {
            JSONArray array = (JSONArray) json;
            Type itemType = typeArgument(type, 0);
            // Interfaces and abstract types such as List get an ArrayList; a concrete collection
            // class needs a no-argument constructor.
            @SuppressWarnings("unchecked")
            Collection<Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? new ArrayList<>() : (Collection<Object>) newInstance(raw);
            for (int i = 0; i < array.length(); i++)
            {
                result.add(unwrap(array.get(i), itemType));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw))
        {
            JSONObject object = (JSONObject) json;
            Type valueType = typeArgument(type, 1);
            // Interface or abstract map types get a LinkedHashMap, which keeps keys in the order
            // JSONObject.keys returns them.
            @SuppressWarnings("unchecked")
            Map<String, Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? new LinkedHashMap<String, Object>() : (Map<String, Object>) newInstance(raw);
            Iterator<String> keys = object.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                result.put(key, unwrap(object.get(key), valueType));
            }
            return result;
        }
        JSONObject object = (JSONObject) json;
        Object bean = newInstance(raw);
        for (Field field : fieldsOf(raw))
        {
            // A key missing from the JSON leaves the field as the constructor set it.
            if (object.has(field.getName()))
            {
                Object value = unwrap(object.get(field.getName()), field.getGenericType());
                // Field.set cannot store null in a primitive field, so such fields keep their
                // default.
                if (value != null || !field.getType().isPrimitive())
                {
                    field.set(bean, value);
                }
            }
        }
        return bean;
    }

    /**
     * Walks from the class up to, not including, Object, subclass fields first. It skips static,
     * transient and compiler-generated fields, such as an inner class's reference to its outer
     * instance. setAccessible lets private fields be read and written.
     */
    private static List<Field> fieldsOf(Class<?> cls)
    {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
        {
            for (Field field : c.getDeclaredFields())
            {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic())
                {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Needs a no-argument constructor, which may be private; without one NoSuchMethodException is
     * thrown and fromJson reports it as IllegalArgumentException.
     */
    private static Object newInstance(Class<?> cls) throws ReflectiveOperationException
    {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Class<?> rawClass(Type type)
    {
        if (type instanceof Class)
        {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType)
        {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Wildcards, type variables and generic arrays fall back to Object.class, so values under
        // them stay raw org.json values.
        return Object.class;
    }

    private static Type typeArgument(Type type, int index)
    {
        if (type instanceof ParameterizedType)
        {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length)
            {
                return arguments[index];
            }
        }
        // A raw type such as a plain List field also gives Object.class, so its elements stay
        // unconverted.
        return Object.class;
    }
}
