/*
 * Builds the JSON strings that the storage and battery cards store as their content, with one
 * JSONStringer per call that opens and closes nested objects in strict order. Each method writes a
 * version number, a current object, a descriptions array of string resource ids and a suggestions
 * object. Storage suggestions have six fixed entries, the no-permission variant has a single
 * permission entry, and battery suggestions have an apps entry plus optional extended and overheat
 * entries. Every method returns the finished text, or null if JSONStringer throws JSONException on
 * misnested calls.
 */
package com.motorola.mya.performance.card;

import android.icu.text.NumberFormat;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONStringer;

public class CardJsonHelper {

    /**
     * Every size array must hold at least two elements, read as the size at index 0 and the unit
     * at index 1; a shorter array throws ArrayIndexOutOfBoundsException, which is not caught here.
     * Result shape:
     * {"version":v,"current":{"size","unit"},"descriptions":[ids],"suggestions":{"photos","apps","files","large","apk","residual"}},
     * and each suggestion holds size, unit and action.
     */
    public static String getStorageJson(int version, String[] currentSize, int[] descList,
            String[] photosSize, String photosAction,
            String[] appsSize, String appsAction,
            String[] filesSize, String filesAction, String[] largeSize, String largeAction,
            String[] apkSize, String apkAction,
            String[] residualSize, String residualAction) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            // Each object() and array() must be matched by endObject() or endArray() in reverse
            // order, and the indentation below mirrors that nesting.
            jsonStringer.object();

                jsonStringer.key("version").value(version);

                jsonStringer.key("current");
                jsonStringer.object();
                jsonStringer.key("size").value(currentSize[0]);
                jsonStringer.key("unit").value(currentSize[1]);
                jsonStringer.endObject();

                jsonStringer.key("descriptions");
                jsonStringer.array();
                // Resource ids go in as numbers in the caller's order; an empty descList yields an
                // empty array.
                for (int resId : descList) {
                    jsonStringer.value(resId);
                }
                jsonStringer.endArray();

                // All six suggestion entries are written unconditionally, even when their size is
                // zero.
                jsonStringer.key("suggestions");
                jsonStringer.object();
                jsonStringer.key("photos");
                    jsonStringer.object();
                    jsonStringer.key("size").value(photosSize[0]);
                    jsonStringer.key("unit").value(photosSize[1]);
                    jsonStringer.key("action").value(photosAction);
                    jsonStringer.endObject();
                    jsonStringer.key("apps");
                    jsonStringer.object();
                    jsonStringer.key("size").value(appsSize[0]);
                    jsonStringer.key("unit").value(appsSize[1]);
                    jsonStringer.key("action").value(appsAction);
                    jsonStringer.endObject();
                    jsonStringer.key("files");
                    jsonStringer.object();
                    jsonStringer.key("size").value(filesSize[0]);
                    jsonStringer.key("unit").value(filesSize[1]);
                    jsonStringer.key("action").value(filesAction);
                    jsonStringer.endObject();

                    jsonStringer.key("large");
                    jsonStringer.object();
                    jsonStringer.key("size").value(largeSize[0]);
                    jsonStringer.key("unit").value(largeSize[1]);
                    jsonStringer.key("action").value(largeAction);
                    jsonStringer.endObject();
                    jsonStringer.key("apk");
                    jsonStringer.object();
                    jsonStringer.key("size").value(apkSize[0]);
                    jsonStringer.key("unit").value(apkSize[1]);
                    jsonStringer.key("action").value(apkAction);
                    jsonStringer.endObject();
                    jsonStringer.key("residual");
                    jsonStringer.object();
                    jsonStringer.key("size").value(residualSize[0]);
                    jsonStringer.key("unit").value(residualSize[1]);
                    jsonStringer.key("action").value(residualAction);
                    jsonStringer.endObject();
                jsonStringer.endObject();

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            // Null signals failure; StorageCardDao.updateForCard treats a null or empty string as
            // nothing to write and returns false.
            return null;
        }
        return jsonStringer.toString();
    }

    /**
     * Uses the same version, current and descriptions layout as getStorageJson, but suggestions
     * holds only a permission entry with an action string and a message resource id.
     */
    public static String getStorageJsonNoPermission(int version, String[] currentSize,
            int[] descList, String permissionAction, int permissionResid) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();

                jsonStringer.key("version").value(version);

                jsonStringer.key("current");
                jsonStringer.object();
                jsonStringer.key("size").value(currentSize[0]);
                jsonStringer.key("unit").value(currentSize[1]);
                jsonStringer.endObject();

                jsonStringer.key("descriptions");
                jsonStringer.array();
                for (int resId : descList) {
                    jsonStringer.value(resId);
                }
                jsonStringer.endArray();

                jsonStringer.key("suggestions");
                jsonStringer.object();
                jsonStringer.key("permission");
                jsonStringer.object();
                jsonStringer.key("action").value(permissionAction);
                jsonStringer.key("resid").value(permissionResid);
                jsonStringer.endObject();
                jsonStringer.endObject();

            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }

    /**
     * Here the current object stores currentSize[1] under "resid" instead of "unit". Zero acts as
     * the absent value: a zero extendedDrain drops the extended entry entirely, and an empty or
     * null overheatAction drops the overheat entry.
     */
    public static String getBatteryJson(int version, String[] currentSize, int[] descList,
            int appsDrain, String appsAction, int appsTitle, int appsDetail,
            int extendedDrain, String extendedAction, int extendedTitle,
            int extendedDetail,
            int overheatDrain, String overheatAction, int overheatTitle, int overheatDetail) {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            {
                jsonStringer.key("version").value(version);

                jsonStringer.key("current");
                jsonStringer.object();
                jsonStringer.key("size").value(currentSize[0]);
                jsonStringer.key("resid").value(currentSize[1]);
                jsonStringer.endObject();

                jsonStringer.key("descriptions");
                jsonStringer.array();
                for (int resId : descList) {
                    jsonStringer.value(resId);
                }
                jsonStringer.endArray();

                jsonStringer.key("suggestions");
                jsonStringer.object();
                {
                    jsonStringer.key("apps");
                    jsonStringer.object();
                    {
                        jsonStringer.key("titleResId").value(appsTitle);
                        // detailResId is present only for a non-zero id, so this key can be
                        // missing from any of the three entries.
                        if (appsDetail != 0) {
                            jsonStringer.key("detailResId").value(appsDetail);
                        }
                        if (appsDrain != 0) {
                            // Apps drain is written as its plain integer text, so 12 becomes "12",
                            // while a zero drain becomes an empty string.
                            jsonStringer.key("drain").value(String.valueOf(appsDrain));
                        } else {
                            jsonStringer.key("drain").value("");
                        }
                        jsonStringer.key("action").value(appsAction);
                    }
                    jsonStringer.endObject();
                    if (extendedDrain != 0) {
                        jsonStringer.key("extended");
                        jsonStringer.object();
                        {
                            jsonStringer.key("titleResId").value(extendedTitle);
                            if (extendedDetail != 0) {
                                jsonStringer.key("detailResId").value(extendedDetail);
                            }
                            jsonStringer.key("drain").value(String.valueOf(extendedDrain));
                            jsonStringer.key("action").value(extendedAction);
                        }
                        jsonStringer.endObject();
                    }
                    // TextUtils.isEmpty treats null and "" alike, so either one suppresses the
                    // overheat entry even when overheatDrain is non-zero.
                    if (!TextUtils.isEmpty(overheatAction)) {
                        jsonStringer.key("overheat");
                        jsonStringer.object();
                        {
                            jsonStringer.key("titleResId").value(overheatTitle);
                            if (overheatDetail != 0) {
                                jsonStringer.key("detailResId").value(overheatDetail);
                            }
                            if (overheatDrain != 0) {
                                int drain = overheatDrain;
                                // Overheat drain is treated as a whole percentage: 35 is divided
                                // to 0.35 and formatted with the default-locale percent format,
                                // which gives "35%" in an English locale.
                                String drainString = NumberFormat.getPercentInstance().format(
                                        (double)drain / 100);
                                jsonStringer.key("drain").value(drainString);
                            } else {
                                jsonStringer.key("drain").value("");
                            }
                            jsonStringer.key("action").value(overheatAction);
                        }
                        jsonStringer.endObject();
                    }
                }
                jsonStringer.endObject();
            }
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
