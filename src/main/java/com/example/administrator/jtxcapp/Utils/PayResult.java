/*
 * Parses a string of the form key={value};key={value} into three fields. The constructor looks up
 * each key once, and the getters only return what it stored. A null input leaves all three fields
 * null.
 */
package com.example.administrator.jtxcapp.Utils;

/**
 * 支付宝返回的结果串：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = getValue(rawResult, "resultStatus");
        memo = getValue(rawResult, "memo");
        result = getValue(rawResult, "result");
    }

    /**
     * Returns the text between "key={" and the next "};", or up to the last "}" when no "};"
     * follows. For example, in "a={1};b={x}" with key "b", the prefix is found, no "};" comes
     * after it, and the last "}" ends the value, giving "x". A key that is absent gives null.
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start = start + prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        return content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
