/*
 * Data holder for a service's owning uid, binding package and binding uids, lifetime and
 * foreground origin, with one check on its bindings.
 */
package com.motorola.mya.performance.service.accelerate.policy.dump;

import com.motorola.mya.performance.service.accelerate.policy.util.StringUtils;

import java.util.ArrayList;

public class ServiceRecord {
    public String meUid;
    public String bindPkg;
    public ArrayList<String> bindUid = new ArrayList<>(1);
    public long lifeTime = 0;
    public boolean createdFromFg = false;

    /**
     * True when any entry of bindUid differs from meUid; e.g. meUid "10050" with bindUid ["10050",
     * "1000"] gives true, and an empty list gives false.
     */
    public boolean isBindOtherUid() {
        if (bindUid.isEmpty()) return false;

        for (int i = 0; i < bindUid.size(); i++) {
            if (!StringUtils.equals(meUid, bindUid.get(i))) {
                return true;
            }
        }
        return false;
    }
}
