/*
 * Lists the kinds of value the mapper distinguishes when reading, writing and declaring columns.
 * getType classifies a class by testing the ClassUtil predicates in turn, and anything unmatched,
 * null included, becomes OTHER.
 */
package com.lenovo.common.ormdb;

enum JavaType {
	BYTE, CHAR, SHORT, INT, LONG, FLOAT, DOUBLE, STRING, BOOLEAN, BYTES, OTHER;

	public static JavaType getType(Class<?> type) {
		if (ClassUtil.isString(type)) {
			return STRING;
		} else if (ClassUtil.isInteger(type)) {
			return INT;
		} else if (ClassUtil.isLong(type)) {
			return LONG;
		} else if (ClassUtil.isBoolean(type)) {
			return BOOLEAN;
		} else if (ClassUtil.isFloat(type)) {
			return FLOAT;
		} else if (ClassUtil.isDouble(type)) {
			return DOUBLE;
		} else if (ClassUtil.isByte(type)) {
			return BYTE;
		} else if (ClassUtil.isChar(type)) {
			return CHAR;
		} else if (ClassUtil.isShort(type)) {
			return SHORT;
		} else if (ClassUtil.isBytes(type)) {
			return BYTES;
		} else {
			return OTHER;
		}
	}
}
