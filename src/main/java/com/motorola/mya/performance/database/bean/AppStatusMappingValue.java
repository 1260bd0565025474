/*
 * Three status codes, -1, 0 and 1, read through value() instead of the ordinal.
 */
package com.motorola.mya.performance.database.bean;

public enum AppStatusMappingValue {
    UN_DEFINED(-1),
    DISABLED(0),
    ENABLED(1);

    int status;

    private AppStatusMappingValue(int status) {
        this.status = status;
    }

    public int value() {
        return status;
    }
}
