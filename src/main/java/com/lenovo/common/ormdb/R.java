package com.lenovo.common.ormdb;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {

  private R() {}
}
