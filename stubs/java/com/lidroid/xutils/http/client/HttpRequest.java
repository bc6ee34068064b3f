// Stand-in for xUtils 2 (outside code not served by any registry): holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /** Only POST is used: HttpUtils.send posts the form. */
    public enum HttpMethod { POST }
}
