/*
 * Implements VipApi by turning each method's arguments into a SQL selection string, querying the
 * provider, and mapping each cursor row to a Vip or LikelyNumber. Both methods reject unsupported
 * type codes with IllegalArgumentException before any query runs. Both return an empty, modifiable
 * list on a null cursor and close the cursor in a finally block. A missing column throws out of
 * getColumnIndexOrThrow.
 */
package com.motorola.context.api;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

class VipApiImpl extends BaseContextEngineApi implements VipApi {

    VipApiImpl(Context context) {
        super(context, Publishers.PUBLISHER_VIP);
    }

    @Override
    public List<Vip> getVipList(int type) {
        final String selection;
        // -1 means no type filter. A value of 1 or 3 gives, for example, the selection type=3. Any
        // other value, including 0, throws.
        if (type == -1) {
            selection = null;
        } else if (type == TYPE_CALL || type == TYPE_SMS) {
            selection = "type=" + type;
        } else {
            throw new IllegalArgumentException("Only call and sms type is supported.");
        }
        // Sorting by score DESC puts the highest-scoring VIP first, which gives the decreasing
        // order VipApi describes.
        Cursor cursor = mContext.getContentResolver().query(Publishers.URI_VIP, null,
                selection, null, "score DESC");
        if (cursor == null) {
            return new ArrayList<Vip>();
        }
        try {
            List<Vip> data = new ArrayList<Vip>();
            while (cursor.moveToNext()) {
                long contactId = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String lookup = cursor.getString(cursor.getColumnIndexOrThrow("lookup_key"));
                int score = cursor.getInt(cursor.getColumnIndexOrThrow("score"));

                data.add(new Vip(contactId, name, lookup, score));
            }

            return data;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<LikelyNumber> getLikelyNumber(String name, int type, int contextMode) {
        // Only 0, 1 and 3 get past this check. 0 adds no type filter; 1 and 3 are written into
        // the selection.
        if (type != 0 && type != TYPE_CALL && type != TYPE_SMS) {
            throw new IllegalArgumentException("Only 0, call and sms type are supported.");
        }

        // Clauses are joined with " and ". For type 1, name Ann and contextMode 2, the selection
        // becomes type=1 and name='Ann' and address_type=2.
        StringBuilder selection = new StringBuilder();
        if (type != 0) {
            selection.append("type=");
            selection.append(type);
            selection.append(" and ");
        }

        selection.append("name=");
        // appendEscapedSQLString wraps the name in single quotes and doubles any quote inside it,
        // so O'Neil becomes 'O''Neil' and cannot close the literal early.
        DatabaseUtils.appendEscapedSQLString(selection, name);

        // Any contextMode other than -1 is written into the selection as is, with no range check.
        if (contextMode != -1) {
            selection.append(" and address_type=");
            selection.append(contextMode);
        }

        Cursor cursor = mContext.getContentResolver().query(Publishers.URI_LIKELY_NUMBER, null,
                selection.toString(), null, null);
        if (cursor == null) {
            return new ArrayList<LikelyNumber>();
        }
        try {
            List<LikelyNumber> data = new ArrayList<LikelyNumber>();
            while (cursor.moveToNext()) {
                int addressType = cursor.getInt(cursor.getColumnIndexOrThrow("address_type"));
                String address = cursor.getString(cursor.getColumnIndexOrThrow("address"));
                float probability = cursor.getFloat(
                        cursor.getColumnIndexOrThrow("probability"));
                float confidence = cursor.getFloat(
                        cursor.getColumnIndexOrThrow("Confidence"));

                data.add(new LikelyNumber(addressType, address, probability, confidence));
            }

            return data;
        } finally {
            cursor.close();
        }
    }
}
