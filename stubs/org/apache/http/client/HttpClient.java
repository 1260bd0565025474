// Stand-in for the legacy Apache HTTP client interface (org.apache.http.client.HttpClient) that a pre-P device
// carries on its boot class path (Android P took it off). Volley's newRequestQueue, which the battery check-in
// helper calls, links against it for its pre-SDK-9 branch, which never runs; so it only has to resolve, and no
// member of it is called.
package org.apache.http.client;

public interface HttpClient {
}
