/*
 * Converts between entity field values and SQLite. getValue renders a field as an inline SQL
 * literal chosen by its JavaType, while setValue and readValueFromCursor read the column named
 * after the field and parse it back into the field's type. getTableName and getDbFields find the
 * table name and the DbField-annotated fields by reflection, and getType picks a column type for
 * table creation. No state is kept between calls.
 */
package com.lenovo.common.ormdb;

import android.database.Cursor;
import android.text.TextUtils;

import com.lenovo.common.ormdb.annotation.DbField;
import com.lenovo.common.ormdb.annotation.DbTable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

class DbInnerUtil {

	/**
	 * BOOLEAN, BYTE and SHORT share INT; STRING, CHAR and every other kind, byte arrays included,
	 * fall to TEXT.
	 */
	public static String getDefaultType(JavaType javaType) {
		if (javaType == null) {
			return null;// 不支持的类型
		}
		switch (javaType) {
		case INT:
		case BOOLEAN:
		case BYTE:
		case SHORT:
			return "INT";
		case LONG:
			return "BIGINT";
		case FLOAT:
			return "FLOAT";
		case DOUBLE:
			return "DOUBLE";
		case STRING:
		case CHAR:
		default:
			return "TEXT";
		}
	}

	public static String getType(DbField dbField, JavaType javaType) {
		if (TextUtils.isEmpty(dbField.type())) {
			return getDefaultType(javaType);
		}
		return dbField.type();
	}

	/**
	 * Text kinds are quoted with each single quote doubled (it's → 'it''s'); other kinds pass
	 * through unchanged, so the string must already be a valid SQL literal.
	 */
	public static String getDefaultValue(JavaType javaType, String value) {
		switch (javaType) {
		case STRING:
		case CHAR:
			return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
		case BOOLEAN:
		case BYTE:
		case BYTES:
		case DOUBLE:
		case FLOAT:
		case INT:
		case LONG:
		case SHORT:
		case OTHER:
		default:
			return value;
		}
	}

	/**
	 * Booleans become 1 or 0, bytes their signed int value, and text is quoted with doubled
	 * quotes; a null kind or null value returns null instead of a literal.
	 */
	public static String getValue(JavaType javaType, Object objValue) {
		if (javaType == null || objValue == null) {
			return null;
		}
		String result = "";
		switch (javaType) {
		case INT:
			result = objValue + "";
			break;
		case LONG:
			result = objValue + "";
			break;
		case FLOAT:
			result = objValue + "";
			break;
		case DOUBLE:
			result = objValue + "";
			break;
		case STRING:
		case CHAR:
			result = "'" + String.valueOf(objValue).replaceAll("'", "''") + "'";
			break;
		case BYTE:
			result = ((int) ((Byte) objValue).byteValue()) + "";
			break;
		case BOOLEAN:
			result = (((Boolean) objValue) ? 1 : 0) + "";
			break;
		case SHORT:
			result = objValue + "";
			break;
		case BYTES:
			// Masking to 0..255 and ORing with 0x100 forces three hex digits, and the leading 1 is
			// then dropped: -1 gives 1ff → ff, and 10 gives 10a → 0a, so {-1, 10} becomes X'ff0a'.
			StringBuilder hex = new StringBuilder("X'");
			for (byte b : (byte[]) objValue) {
				hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			result = hex.append("'").toString();
			break;
		case OTHER:
			String stringValue = objValue.toString();
			if (!TextUtils.isEmpty(stringValue)) {
				result = "'" + stringValue.replaceAll("'", "''") + "'";
			} else {
				result = stringValue;
			}
			break;
		default:
			result = objValue + "";
			break;
		}
		return result;
	}

	public static String getValue(Object object, Field field, JavaType javaType) throws IllegalAccessException,
			IllegalArgumentException {
		if (field == null) {
			return null;
		}
		Object objValue = field.get(object);
		if (objValue == null) {
			return null; // 取值为null
		}
		return getValue(javaType, objValue);
	}

	/**
	 * A null read leaves the field's current value in place, so primitive fields keep their
	 * initial value when the column is empty.
	 */
	public static void setValue(Object object, Field field, JavaType columnType, Cursor cursor)
			throws IllegalAccessException, IllegalArgumentException {
		if (object == null || field == null || cursor == null) {
			return;
		}
		Class<?> fieldType = field.getType();
		String fieldName = field.getName();
		Object valueObject = readValueFromCursor(fieldType, columnType, fieldName, cursor);
		if (valueObject != null) {
			field.set(object, valueObject);
		}
	}

	/**
	 * Columns are found by field name. BYTES is read as a blob and STRING as the raw string, null
	 * included; for other kinds an empty or null string gives null, otherwise a typed cursor
	 * getter or string parser returns a boxed value for field.set.
	 */
	public static Object readValueFromCursor(Class<?> fieldType, JavaType dbType, String fieldName, Cursor cursor) {
		int index = cursor.getColumnIndex(fieldName);
		if (dbType == JavaType.BYTES) {
			return cursor.getBlob(index);// 优先判断是否是二进制数据
		}

		String stringValue = cursor.getString(index);
		if (dbType == JavaType.STRING) {
			return stringValue;
		}
		if (TextUtils.isEmpty(stringValue)) {
			return null;
		}
		switch (dbType) {
		case INT:
			return cursor.getInt(index);
		case LONG:
			return cursor.getLong(index);
		case FLOAT:
			return cursor.getFloat(index);
		case DOUBLE:
			return cursor.getDouble(index);
		case BOOLEAN:
			return string2Boolean(stringValue);
		case BYTE:
			return string2Byte(stringValue);
		case CHAR:
			return string2Char(stringValue);
		case SHORT:
			return cursor.getShort(index);
		case OTHER:
		default:
			// 使用反射机制，去匹配fieldType 里的 from 方法
			return string2Object(fieldType, stringValue);
		}
	}

	private interface String2NumberMethod {
		Object invoke(String s);
	}

	private static Object string2Number(String s, String2NumberMethod string2NumberMethod) {
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		return string2NumberMethod.invoke(s);
	}

	private static int string2Int(String s) {
		Object result = string2Number(s, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Integer.valueOf(s);
			}
		});
		return result == null ? 0 : (Integer) result;
	}

	@SuppressWarnings("unused")
	private static long string2Long(String s) {
		Long result = (Long) string2Number(s, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Long.valueOf(s);
			}
		});
		return result == null ? 0l : result;
	}

	@SuppressWarnings("unused")
	private static float string2Float(String s) {
		Float result = (Float) string2Number(s, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Float.valueOf(s);
			}
		});
		return result == null ? 0f : result;
	}

	@SuppressWarnings("unused")
	private static double string2Double(String s) {
		Double result = (Double) string2Number(s, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Double.valueOf(s);
			}
		});
		return result == null ? 0.0d : result;
	}

	/**
	 * Keeps the low 8 bits of the int, so "200" becomes -56 and "256" becomes 0; non-numeric text
	 * throws NumberFormatException.
	 */
	private static byte string2Byte(String s) {
		int result = string2Int(s);
		return (byte) (result & 0xFF);
	}

	/**
	 * Only the first character survives, so "abc" reads back as 'a'.
	 */
	private static char string2Char(String s) {
		if (s == null || s.length() == 0) {
			return 0;
		}
		return s.charAt(0);
	}

	@SuppressWarnings("unused")
	private static Short string2Short(String s) {
		Object result = string2Number(s, new String2NumberMethod() {
			@Override
			public Object invoke(String s) {
				return Short.valueOf(s);
			}
		});
		return result == null ? 0 : (Short) result;
	}

	/**
	 * Accepts true/TRUE/false/FALSE; otherwise it parses an int where nonzero means true, so "2" →
	 * true and "0" → false, and other text throws NumberFormatException.
	 */
	private static boolean string2Boolean(String s) {
		if ("true".equals(s) || "TRUE".equals(s)) {
			return true;
		} else if ("false".equals(s) || "FALSE".equals(s)) {
			return false;
		}
		return string2Int(s) == 0 ? false : true;
	}

	/**
	 * Calls a public static from(String) method on the field's class. A missing method, or any
	 * exception it throws, is swallowed and yields null, which setValue treats as no value.
	 */
	private static Object string2Object(Class<?> fieldType, String s) {
		Method from;
		Object result = null;
		try {
			from = fieldType.getMethod("from", String.class);
			result = from.invoke(null, s);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns null without DbTable; an empty name in the annotation falls back to the simple class
	 * name.
	 */
	public static String getTableName(Class<?> dbClass) {
		DbTable dbTable = dbClass.getAnnotation(DbTable.class);
		if (dbTable == null) {
			return null;
		}
		return TextUtils.isEmpty(dbTable.name()) ? dbClass.getSimpleName() : dbTable.name();
	}

	/**
	 * Scans the class and its superclasses below Object, and returns null rather than an empty
	 * array when no field carries DbField.
	 */
	public static Field[] getDbFields(Class<?> dbClass) {
		if (dbClass == null) {
			return null;
		}
		Field[] fields = ReflectionUtil.getAllFields(dbClass);
		if (fields == null || fields.length == 0) {
			return null;// 该类没有成员变量，不进行处理
		}
		ArrayList<Field> dbFieldArray = new ArrayList<Field>();
		for (Field field : fields) {
			DbField dbField = field.getAnnotation(DbField.class);
			if (dbField != null) {
				dbFieldArray.add(field);
			}
		}
		if (dbFieldArray == null || dbFieldArray.size() <= 0) {
			return null;
		}
		Field[] dbFields = new Field[dbFieldArray.size()];
		dbFields = dbFieldArray.toArray(dbFields);
		return dbFields;
	}

	/**
	 * Result index i holds the field of columns[i], and getColumns keeps the same alignment for
	 * the annotations.
	 */
	public static Field[] getFields(ColumnInfo[] columns) {
		if (columns == null || columns.length == 0) {
			return null;
		}
		int count = columns.length;
		Field[] result = new Field[count];

		for (int i = 0; i < count; i++) {
			result[i] = columns[i].field;
		}

		return result;
	}

	public static DbField[] getColumns(ColumnInfo[] columns) {
		if (columns == null || columns.length == 0) {
			return null;
		}
		int count = columns.length;
		DbField[] result = new DbField[count];
		for (int i = 0; i < count; i++) {
			result[i] = columns[i].column;
		}
		return result;
	}

	public static boolean isDbType(Class<?> clazz) {
		return JavaType.getType(clazz) != JavaType.OTHER;
	}
}
