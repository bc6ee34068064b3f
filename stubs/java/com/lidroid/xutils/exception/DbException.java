// Stand-in for xUtils 2 (outside code not served by any registry): the error a DbUtils call reports.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
