// Stand-in for xUtils 2 (outside code not served by any registry): the error a failed HTTP request reports.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
