package com.motorola.context.api;

/**
 * The empty R class on API module.
 */
public final class R {

    private R() {
        // Avoid extra instantiation
    }
}
