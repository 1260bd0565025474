// Stand-in for the platform's legacy Apache HTTP library (org.apache.http.legacy), which SDK 35 keeps
// off the boot class path. Volley's toolbox names this interface only in the branch for Android
// before 2.3, which never runs; ART verifies that lazily, but the JVM's verifier loads the type when
// it checks Volley.newRequestQueue. Nothing calls a member of it.
package org.apache.http.client;

public interface HttpClient {
}
