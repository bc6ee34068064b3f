// Stand-in for xUtils 2 (outside code not served by any registry): holds the request method names.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /** POST sends the form; GET sends none. */
    public enum HttpMethod { GET, POST }
}
