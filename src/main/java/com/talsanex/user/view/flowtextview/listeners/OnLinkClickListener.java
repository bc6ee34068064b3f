/*
 * Callback receiving the URL string of a clicked link.
 */
package com.talsanex.user.view.flowtextview.listeners;

public interface OnLinkClickListener {

    void onLinkClick(String url);
}
