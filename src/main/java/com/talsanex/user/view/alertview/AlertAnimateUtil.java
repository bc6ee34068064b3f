/*
 * Maps an alert's gravity and in/out direction to an animation resource: slides for bottom, fades
 * for center, and -1 for any other value, including combined flags.
 */
package com.talsanex.user.view.alertview;

import android.view.Gravity;

import com.talsanex.user.R;

public class AlertAnimateUtil {

    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
        }
        return INVALID;
    }

}
