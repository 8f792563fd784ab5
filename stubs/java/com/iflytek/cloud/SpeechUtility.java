// Stand-in for the iFlytek speech SDK (a cloud service with no served package): only the members the app calls.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
