/*
 * Plain holder for a horizontal span: two x bounds and its width.
 */
package com.talsanex.user.view.flowtextview.models;

public class Area {
    public float x1;
    public float x2;
    public float width;
}
