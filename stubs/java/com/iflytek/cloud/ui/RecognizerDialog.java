// Stand-in for the iFlytek speech SDK (a cloud service with no served package): only the members the app calls.
// There is no microphone or speech service here: showing the dialog reports a SpeechError to the listener.
// A test plays the service through the dialog last shown (getShown) and its listener.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
    private static RecognizerDialog shown;
    private RecognizerDialogListener listener;

    public static RecognizerDialog getShown() {
        return shown;
    }

    public RecognizerDialog(Context context, Object initListener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public RecognizerDialogListener getListener() {
        return listener;
    }

    public void show() {
        shown = this;
        if (listener != null) {
            listener.onError(new SpeechError("speech service unavailable"));
        }
    }
}
