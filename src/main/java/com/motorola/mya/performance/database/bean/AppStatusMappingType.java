/*
 * Two mapping kinds, each tied to a fixed integer code, 1 or 2, that value() returns.
 */
package com.motorola.mya.performance.database.bean;

public enum AppStatusMappingType {
    TYPE_REMIND_APP_TO_USER(1),
    TYPE_POP_ALERT_DIALOG(2);

    private int type;

    private AppStatusMappingType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }
}
