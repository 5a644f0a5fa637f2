/*
 * Shows short toasts through one shared Toast built on the application context; init must run
 * before any show, and later messages reuse that Toast by replacing its text.
 */
package com.bellera.dpkat2020;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Context sContext;
    private static Toast sToast;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(int resId) {
        show(sContext.getString(resId));
    }
    public static void show(String msg) {
        if (sToast == null) {
            sToast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(msg);
        }
        sToast.show();
    }
}
