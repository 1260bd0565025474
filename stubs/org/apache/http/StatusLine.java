// Stand-in for the platform's legacy Apache HTTP library (org.apache.http.legacy), which SDK 35 keeps
// off the boot class path: Volley's BaseHttpStack names this interface in its adapter to the old
// HttpStack API, which the app does not use; the JVM's verifier (unlike ART's) loads it when it
// checks that class. Nothing calls a member of it.
package org.apache.http;

public interface StatusLine {
}
