// Stand-in for the legacy Apache HTTP type org.apache.http.HttpEntity that a pre-P device carries on its boot class
// path (see client/HttpClient.java): Volley links against it, and no member of it is called.
package org.apache.http;

public interface HttpEntity {
}
