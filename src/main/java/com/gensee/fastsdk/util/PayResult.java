package com.gensee.fastsdk.util;

/**
 * The answer of the payment sdk's pay(): "resultStatus={9000};memo={...};result={...}".
 * 9000 is paid, 8000 still in process, anything else failed.
 */
public class PayResult {

    private static final String KEY_STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        // rawResult must not be null; only the status is read, the last match wins, and without
        // one the status stays null.
        for (String item : rawResult.split(";")) {
            if (item.startsWith(KEY_STATUS) && item.endsWith("}")) {
                // Strips the key and braces: "resultStatus={9000}" gives "9000".
                resultStatus = item.substring(KEY_STATUS.length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
