/*
 * Collects declared fields across a class hierarchy, and creates instances through the no-argument
 * constructor even when that constructor is private.
 */
package com.lenovo.common.ormdb;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

class ReflectionUtil {

	public static Field[] getAllFields(Class<?> clazz, Class<?> stopType) {
		return getAllFields(clazz, stopType, false);
	}

	public static Field[] getAllFieldsIgnore(Class<?> clazz, Class<?> stopType) {
		return getAllFields(clazz, stopType, true);
	}

	public static Field[] getAllFields(Class<?> clazz) {
		return getAllFieldsIgnore(clazz, Object.class);
	}
	
	/**
	 * Walks up the superclass chain with subclass fields first. With ignore set, the walk stops
	 * before stopType; without it, stopType's own fields are included and then the walk ends. When
	 * no fields are found, the result is null.
	 */
	private static Field[] getAllFields(Class<?> clazz, Class<?> stopType, boolean ignore) {
		ArrayList<Field> fieldList = new ArrayList<Field>();
		while (clazz != null && (!ignore || clazz != stopType)) {
			Field[] fields = clazz.getDeclaredFields();
			if (fields != null && fields.length > 0) {
				for (Field field : fields) {
					fieldList.add(field);
				}
			}
			if (!ignore && clazz == stopType) {
				clazz = null;
			} else {
				clazz = clazz.getSuperclass();
			}
		}
		if (fieldList.size() == 0) {
			return null;
		}
		Field[] fieldArray = new Field[fieldList.size()];
		return fieldList.toArray(fieldArray);
	}

	/**
	 * Any failure, such as a missing no-arg constructor or an exception thrown by it, returns
	 * null.
	 */
	public static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor((Class[])null);
			constructor.setAccessible(true);
			return constructor.newInstance((Object[])null);
		} catch (Exception e) {
			return null;
		}
	}
}
