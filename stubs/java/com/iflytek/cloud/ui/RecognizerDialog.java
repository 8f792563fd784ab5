// Stand-in for the iFlytek speech SDK (a cloud service with no served package): only the members the app calls.
// There is no microphone or speech service here: showing the dialog reports a SpeechError to the listener.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, Object initListener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public RecognizerDialogListener getListener() {
        return listener;
    }

    public void show() {
        if (listener != null) {
            listener.onError(new SpeechError("speech service unavailable"));
        }
    }
}
