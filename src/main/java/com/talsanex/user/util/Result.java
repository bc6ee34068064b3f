/*
 * Splits a raw result on semicolons and keeps the value of the resultStatus part, stripping one
 * enclosing pair of braces. The field stays null for null input or when no part matches.
 */
package com.talsanex.user.util;

/**
 * Reads the status out of a raw Alipay result: "resultStatus={6001};memo={..};result={..}".
 */
public class Result {

    public String resultStatus;

    public Result(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            if (part.startsWith("resultStatus=")) {
                String value = part.substring("resultStatus=".length());
                // For example, resultStatus={9000} gives 9000, and a value without braces is kept
                // as is.
                if (value.startsWith("{") && value.endsWith("}")) {
                    value = value.substring(1, value.length() - 1);
                }
                resultStatus = value;
            }
        }
    }
}
