package com.motorola.mya;

/**
 * The application Robolectric creates in the tests (it picks Test + the manifest's application name): App itself,
 * with the host's part installed first, as a phone has its services and other apps in place before an app starts.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        Host.install(this);
        super.onCreate();
    }
}
