/*
 * Callback interface that receives the dismissed object, typed only as Object.
 */
package com.talsanex.user.view.alertview;

public interface OnDismissListener {
    void onDismiss(Object o);
}
