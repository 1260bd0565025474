/*
 * Type predicates used to classify field types for column mapping. Each returns false for null,
 * and the numeric, boolean and char checks accept both the primitive class and its wrapper, so
 * int.class and Integer.class both pass isInteger. JavaType.getType chains them to choose a kind.
 */
package com.lenovo.common.ormdb;

class ClassUtil {

	public static boolean isBoolean(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Boolean.class == type) || (Boolean.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isByte(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Byte.class == type) || (Byte.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isShort(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Short.class == type) || (Short.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isInteger(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Integer.class == type) || (Integer.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isLong(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Long.class == type) || (Long.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isFloat(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Float.class == type) || (Float.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isDouble(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Double.class == type) || (Double.TYPE == type)) {
			return true;
		}
		return false;
	}

	public static boolean isChar(Class<?> type) {
		if (type == null) {
			return false;
		}
		if ((Character.class == type) || (Character.TYPE == type)) {
			return true;
		}
		return false;
	}

	/**
	 * Only String itself matches; other CharSequence types do not.
	 */
	public static boolean isString(Class<?> type) {
		if (type == null) {
			return false;
		}
		if (String.class == type) {
			return true;
		}
		return false;
	}

	public static boolean isArray(Class<?> type) {
		if (type == null) {
			return false;
		}
		return type.isArray();
	}

	/**
	 * Checks the component type, so byte[] and Byte[] pass while byte[][] and other arrays fail;
	 * null and non-array types stop at the isArray check.
	 */
	public static boolean isBytes(Class<?> type) {
		if (!isArray(type)) {
			return false;
		}
		return isByte(type.getComponentType());
	}
}
