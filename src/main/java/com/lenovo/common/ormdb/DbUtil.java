/*
 * Converts between Android ContentValues and the DbFieldValue arrays used by the database layer.
 * It also offers builders for single-value and single-order arrays, plus a list that collects
 * field values before handing them out as an array. Empty input to either conversion returns null
 * rather than an empty result.
 */
package com.lenovo.common.ormdb;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.os.Build;

import com.lenovo.common.ormdb.DbManager.DbFieldValue;
import com.lenovo.common.ormdb.DbManager.DbOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * @see android.content.ContentValues
 * @see android.content.ContentValues#size
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DbUtil {
	
	/**
	 * Each value is cast by its javaType and put with the matching ContentValues overload, so a
	 * value must match its declared kind or the cast throws ClassCastException. Chars are stored
	 * as their int code ('A' → 65), null values become explicit NULLs, and OTHER values are left
	 * out entirely.
	 */
	public static ContentValues convertContentValues(DbFieldValue[] dbFieldValues) {
		if (dbFieldValues == null || dbFieldValues.length == 0) {
			return null;
		}
		ContentValues contentValues = new ContentValues();
		for (DbFieldValue dbFieldValue : dbFieldValues) {
			if (dbFieldValue.value == null) {
				contentValues.putNull(dbFieldValue.name);
			} else {
				switch (dbFieldValue.javaType) {
				case INT:
					contentValues.put(dbFieldValue.name, (Integer) dbFieldValue.value);
					break;
				case LONG:
					contentValues.put(dbFieldValue.name, (Long) dbFieldValue.value);
					break;
				case BYTE:
					contentValues.put(dbFieldValue.name, (Byte) dbFieldValue.value);
					break;
				case CHAR:
					char charValue = (Character) dbFieldValue.value;
					contentValues.put(dbFieldValue.name, (int)charValue);
					break;
				case DOUBLE:
					contentValues.put(dbFieldValue.name, (Double) dbFieldValue.value);
					break;
				case FLOAT:
					contentValues.put(dbFieldValue.name, (Float) dbFieldValue.value);
					break;
				case SHORT:
					contentValues.put(dbFieldValue.name, (Short) dbFieldValue.value);
					break;
				case STRING:
					contentValues.put(dbFieldValue.name, (String) dbFieldValue.value);
					break;
				case BOOLEAN:
					contentValues.put(dbFieldValue.name, (Boolean) dbFieldValue.value);
					break;
				case BYTES:
					contentValues.put(dbFieldValue.name, (byte[]) dbFieldValue.value);
					break;
				case OTHER:// 不匹配任何类型
				default:
					break;
				}
			}
		}
		return contentValues;
	}

	/**
	 * The array length equals the number of keys, and entries follow whatever order the key set
	 * iterates in.
	 */
	public static DbFieldValue[] convertFieldValues(ContentValues contentValues) {
		if (contentValues == null || contentValues.size() == 0) {
			return null;
		}
		DbFieldValue[] dbFieldValues = new DbFieldValue[contentValues.size()];
		int index = 0;
		for (String key : contentValues.keySet()) {
			dbFieldValues[index] = new DbFieldValue(key, contentValues.get(key));
			index++;
		}
		return dbFieldValues;
	}
	
	public static class DbFieldValueAdder {
		private ArrayList<DbFieldValue> values;
		public DbFieldValueAdder() {
			values = new ArrayList<DbFieldValue>();
		}
		public void add(DbFieldValue dbFieldValue) {
			values.add(dbFieldValue);
		}
		public boolean isEmpty() {
			return values.isEmpty();
		}
		/**
		 * Returns null when nothing was added, following the null-for-empty convention of the
		 * conversions above.
		 */
		public DbFieldValue[] getValues() {
			if (values.isEmpty()) {
				return null;
			}
			return values.toArray(new DbFieldValue[values.size()]);
		}
	}

	/**
	 * A null or empty list gives null, so a null result can't distinguish an empty list from a
	 * null first element.
	 */
	public static <O> O getFirstItem(List<O> list) {
		if (list == null || list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	public static DbFieldValue[] createSingleDbFieldValues(String fieldName, Object value) {
		return new DbFieldValue[]{new DbFieldValue(fieldName, value)};
	}
	
	public static DbOrder[] createSingleDbOrders(String orderFieldName, boolean isDesc) {
		return new DbOrder[]{new DbOrder(orderFieldName, isDesc)};
	}
}
