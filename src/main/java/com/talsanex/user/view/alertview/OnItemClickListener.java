/*
 * Callback receiving an untyped source object and the clicked position.
 */
package com.talsanex.user.view.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
