/*
 * Converts Java objects into org.json values by reflection. getJSONValue is the dispatcher.
 * JSONObject instances, numbers, booleans and strings pass through unchanged. JsonModel or
 * anonymous classes go to toJSONObject, and iterables and arrays go to a toJSONArray overload.
 * toJSONObject walks the class hierarchy in addAnnotatedFields, reads every JsonField field and
 * no-argument method, and hands each non-null value to putAnnotatedValue. putAnnotatedValue
 * converts the value again through getJSONValue, so nested models, lists and arrays become nested
 * JSON.
 */
package com.ralnevan.global.android.models;

import com.ralnevan.annotations.proguard.PublicAPI;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public class JSONBuilder {
	/**
	 * Thrown by toJSONObject when the class lacks JsonModel, then caught there and wrapped in
	 * JSONConversionException, so callers only meet it as a cause.
	 */
	public class AnnotationExpectedException extends Exception {
		private static final long serialVersionUID = 1L;
		private Class<?> expectedAnnotation;
		private Object obj;
	
		public AnnotationExpectedException(Class<?> expectedAnnotation, Object obj) {
			// Building the message calls obj.toString(), so obj must be non-null.
			super("Expected object (" + obj.toString() + ") to have " + expectedAnnotation.toString() + " annotation.");
			this.expectedAnnotation = expectedAnnotation;
			this.obj = obj;
		}
		
		Class<?> getExpectedAnnotation()
		{
			return expectedAnnotation;
		}
		
		Object getObject()
		{
			return obj;
		}
	}
	
	public class JSONConversionException extends Exception {
		private static final long serialVersionUID = 1L;
	
		public JSONConversionException(final String message) {
			super(message);
		}
		
		public JSONConversionException(final String message, final Exception e) {
			super(message, e);
		}
	}
	
	/**
	 * value must be non-null, because getClass is called first. The JsonModel test comes before
	 * the Iterable test, so an annotated class that also implements Iterable is written as an
	 * object, not an array.
	 */
	public Object getJSONValue(final Object value) throws JSONConversionException {
		Class<?> clazz = value.getClass();
		Object jsonValue = value;
	
		if (!(value instanceof JSONObject))
		{
			if (clazz.isAnnotationPresent(JsonModel.class) || clazz.isAnonymousClass()) {
				jsonValue = toJSONObject(value);
			} else if (value instanceof Iterable)
			{
				jsonValue = toJSONArray((Iterable<?>)value);
			} else if (clazz.isArray())
			{
				// int, boolean and long arrays use their typed overloads. Other primitive arrays,
				// such as double[] or char[], are read element by element through Array.get, which
				// boxes each value before it is put.
				if ((clazz.getComponentType() == int.class))			
					jsonValue = toJSONArray((int[])value);
				else if ((clazz.getComponentType() == boolean.class))
					jsonValue = toJSONArray((boolean[])value);
				else if ((clazz.getComponentType() == long.class))
					jsonValue = toJSONArray((long[])value);
				else if (clazz.getComponentType().isPrimitive()) {
					JSONArray array = new JSONArray();
					for (int i = 0; i < Array.getLength(value); i++)
						array.put(Array.get(value, i));
					jsonValue = array;
				}
				else 
					jsonValue = toJSONArray((Object[])value);
			}
			else if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String))
			{
				throw new JSONConversionException("Type cannot be converted to JSON object");
			}
		} 

		return jsonValue;
	}
	
	// Puts the value under a dotted key path, creating nested objects as needed.
	private void putAnnotatedValue(final JSONObject json, final String jsonKey,
			final Object value) throws JSONConversionException {
		try {
			// For the name "a.b.c" and value 5, the tokens are a, b and c, and the result is
			// {"a":{"b":{"c":5}}}. An object already under "a" is reused, so the names "a.b" and
			// "a.c" merge into one object. A non-object value under "a" is replaced, because
			// optJSONObject returns null for it.
			StringTokenizer st = new StringTokenizer(jsonKey, ".");
			JSONObject currentObj = json;
			String key = st.nextToken();
			while(st.hasMoreTokens()) {
				JSONObject nextObj = currentObj.optJSONObject(key);
				if (nextObj == null) {
					nextObj = new JSONObject();
					currentObj.put(key, nextObj);
				}
				
				key = st.nextToken();
				currentObj = nextObj;
			}
			
			// The last token is the leaf key, and an existing value under it is overwritten.
			currentObj.put(key, getJSONValue(value));
		} catch (JSONException e) {
			throw new JSONBuilder.JSONConversionException(
					"error during addJsonValue", e);
		}
	}
	
	private void addAnnotatedFields(final JSONObject json, final Class<?> clazz,
			final Object obj) throws JSONBuilder.JSONConversionException,
			IllegalArgumentException, InvocationTargetException {

		// Only a type that reports JsonModel contributes members, and the walk up the
		// hierarchy stops at the first type without it. Superclass and interfaces are written
		// before this type's own members, so a key repeated here overwrites the inherited value.
		if (clazz
				.isAnnotationPresent(JsonModel.class)) {
				
			Class<?> sup = clazz.getSuperclass();
			if (sup != null) {
				addAnnotatedFields(json, sup, obj);
			}
			Class<?>[] interfaces = clazz.getInterfaces();
			for (Class<?> inter : interfaces) {
				addAnnotatedFields(json, inter, obj);
			}
			// getDeclaredFields includes private and static fields; setAccessible lets private
			// ones be read. If IllegalAccessException is still raised, value stays null and the
			// field is skipped.
			for (Field f : clazz.getDeclaredFields()) {
				JsonField jsonField = f
						.getAnnotation(JsonField.class);
				Object value = null;
				try {
					f.setAccessible(true);
					value = f.get(obj);
				} catch (IllegalAccessException e) {}
				// Members without JsonField, and members whose value is null, produce no key.
				if (jsonField != null && value != null) {
					putAnnotatedValue(json, jsonField.name(),
							value);
				}
			}
			// Methods are written after fields of the same class, so a method sharing a field's
			// key wins. invoke passes no arguments. An exception thrown inside the getter arrives
			// as InvocationTargetException and is wrapped by toJSONObject.
			for (Method m : clazz.getDeclaredMethods()) {
				JsonField jsonField = m
						.getAnnotation(JsonField.class);
				if (jsonField == null) {
					continue;
				}
				Object value = null;
				try {
					m.setAccessible(true);
					value = m.invoke(obj);
				} catch (IllegalAccessException e) {}
				if (jsonField != null && value != null) {
					putAnnotatedValue(json, jsonField.name(),
							value);
				}
			}
		}
	}

	public JSONObject toJSONObject(final Object obj)
			throws JSONConversionException {
		// The broad catch also wraps JSONConversionException from nested conversions, so a failure
		// deep in a model surfaces as a chain of causes.
		try {
			Class<?> clazz = obj.getClass();

			// An anonymous class is accepted here, but addAnnotatedFields writes nothing unless
			// the class reports JsonModel, so such an object yields an empty JSONObject.
			if (clazz
					.isAnnotationPresent(JsonModel.class) || clazz.isAnonymousClass()) {
				JSONObject json = new JSONObject();
				
				addAnnotatedFields(json, clazz, obj);
				

				return json;
			} else {
				throw new JSONBuilder.AnnotationExpectedException(
						JsonModel.class, obj);
			}
		} catch (Exception e) {
			throw new JSONBuilder.JSONConversionException(
					"Error while toJsonObject", e);
		}
	}

	/**
	 * Each element is converted through getJSONValue, so an iterable of models becomes an array of
	 * objects.
	 */
	public JSONArray toJSONArray(final Iterable<?> iter) throws JSONConversionException {
		JSONArray json = new JSONArray();

		for (Object obj : iter) {
			json.put(getJSONValue(obj));
		}

		return json;
	}

	/**
	 * Primitive values are put directly with no per-element conversion.
	 */
	public JSONArray toJSONArray(final int[] arr) throws JSONConversionException {
		JSONArray json = new JSONArray();

		for (int value : arr) {
			json.put(value);
		}

		return json;
	}
	
	public JSONArray toJSONArray(final boolean[] arr) throws JSONConversionException {
		JSONArray json = new JSONArray();

		for (boolean value : arr) {
			json.put(value);
		}

		return json;
	}
	
	public JSONArray toJSONArray(final long[] arr) throws JSONConversionException {
		JSONArray json = new JSONArray();

		for (long value : arr) {
			json.put(value);
		}

		return json;
	}
	
	/**
	 * Used for Object[] values; each element goes back through getJSONValue.
	 */
	public <T> JSONArray toJSONArray(final T[] arr) throws JSONConversionException {
		JSONArray json = new JSONArray();
		for (T obj : arr) {
			json.put(getJSONValue(obj));
		}

		return json;
	}

}
