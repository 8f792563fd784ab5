// Stand-in for the QQ open SDK (not served): only the members the app calls. No QQ app is
// installed here, so each share answers the listener with an error, as the SDK does without QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "未安装QQ", "no QQ app: " + params.getString("title")));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "未安装QQ", "no QQ app: " + params.getString("title")));
    }
}
