// Stand-in for the iFlytek speech SDK (a cloud service with no served package): only the members the app calls.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String result;

    public RecognizerResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
