package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toasty library, which no registry here serves: custom() returns a plain Toast
 * with the message for the given duration; the icon and tint arguments are accepted and not drawn.
 */
public class Toasty {
    public static Toast custom(Context context, CharSequence message, int iconRes, int tintColorRes,
                               int duration, boolean withIcon, boolean shouldTint) {
        return Toast.makeText(context, message, duration);
    }
}
