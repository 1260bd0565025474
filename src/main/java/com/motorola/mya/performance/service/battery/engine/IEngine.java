/*
 * Engine contract: get the cached drain result, rerun detection, or clear the cache.
 */
package com.motorola.mya.performance.service.battery.engine;

public interface IEngine {
    public Result getLastResult();

    public void reSearch();

    // 清理缓存的结果
    public void clearCache();
}
