package com.lenovo.photoview;

public final class R {
  private R() {}
}
