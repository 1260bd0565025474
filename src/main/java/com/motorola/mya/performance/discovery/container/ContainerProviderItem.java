// Base of the discovery provider's tables: each answers a query with one MatrixCursor.
package com.motorola.mya.performance.discovery.container;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.motorola.mya.performance.discovery.contract.Column;

import java.util.ArrayList;
import java.util.List;

/**
 * A subclass supplies getColumns and builds its cursor in getMatrixCursor. It typically fills the
 * cursor's rows with fillData and addRow.
 */
public abstract class ContainerProviderItem {

    protected abstract List<String> getColumns();

    protected abstract MatrixCursor getMatrixCursor(String[] projection);

    public Cursor query(String[] projection) {
        // The projection is passed through unchanged, so each subclass decides how to treat it.
        return getMatrixCursor(projection);
    }

    protected static void addRow(MatrixCursor cursor, Object[] row) {
        cursor.addRow(row);
    }

    /**
     * One value per projection column, in projection order; a column it does not know gets null.
     */
    protected static List<Object> fillData(String[] projection, int enabled, int title,
            int description, int icon, int type, int value, String uri, int link,
            int displayStatus) {
        // A null projection makes the loop throw NullPointerException.
        List<Object> data = new ArrayList<>();
        for (String column : projection) {
            if (Column.ENABLED.equals(column)) {
                data.add(enabled);
            } else if (Column.TITLE.equals(column)) {
                data.add(title);
            } else if (Column.DESCRIPTION.equals(column)) {
                data.add(description);
            } else if (Column.ICON.equals(column)) {
                data.add(icon);
            } else if (Column.TYPE.equals(column)) {
                data.add(type);
            } else if (Column.VALUE.equals(column)) {
                data.add(value);
            } else if (Column.URI.equals(column)) {
                data.add(uri);
            } else if (Column.LINK_ACTION.equals(column)) {
                data.add(link);
            } else if (Column.DISCOVERY_STATUS.equals(column)) {
                data.add(displayStatus);
            } else {
                // Example: projection {TITLE, "x", ENABLED}, with title 5 and enabled 1, gives [5,
                // null, 1]. A column listed twice gets its value twice.
                data.add(null);
            }
        }
        return data;
    }
}
