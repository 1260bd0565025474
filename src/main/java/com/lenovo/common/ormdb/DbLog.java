package com.lenovo.common.ormdb;

/**
 * Where the ORM writes its log; see {@link DbManager#setLog(DbLog)}.
 */
public interface DbLog {
    void log(String tag, String message);

    void error(String tag, String message, Throwable th);

    void error(String tag, String message);
}
