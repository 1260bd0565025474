/*
 * Names the kinds of drain search, each with a distinct power-of-two code.
 */
package com.motorola.mya.performance.service.battery.engine;

public enum SearchType {
    NONE(1),
    USELESS(2), //后台耗电
    RAPID(4), //快速耗电
    ALWAYS(8); //持续耗电

    int type;

    private SearchType(int type) {
        this.type = type;
    }

    public int value() {
        return type;
    }

    /**
     * Maps a code back to its constant; 1 and any unmatched code both give NONE.
     */
    public static SearchType getSearchType(int type) {
        if (type == USELESS.value()) {
            return USELESS;
        } else if (type == RAPID.value()) {
            return RAPID;
        } else if (type == ALWAYS.value()) {
            return ALWAYS;
        }
        return NONE;
    }
}
