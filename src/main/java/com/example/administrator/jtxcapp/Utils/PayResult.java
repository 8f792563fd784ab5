package com.example.administrator.jtxcapp.Utils;

// PENDING (issue 7)
public class PayResult {
    public PayResult(String rawResult) {
    }

    public String getResultStatus() {
        return null;
    }

    public String getResult() {
        return null;
    }

    public String getMemo() {
        return null;
    }
}
