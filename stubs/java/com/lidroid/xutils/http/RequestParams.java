// Stand-in for xUtils 2 (outside code not served by any registry): the body fields, files and headers of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /** Text fields in the order added; a null value is sent as "". */
    public final List<String[]> bodyParams = new ArrayList<String[]>();
    public final List<Object[]> fileParams = new ArrayList<Object[]>();
    public final List<String[]> headers = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value == null ? "" : value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[] {name, file});
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }
}
