package com.talsanex.user.view.flowtextview.models;

public class Line {
    /**
     * The number pixels from the left of the {@code FlowTextView} to the left-most part of the line of text.
     */
    public float leftBound;
    /**
     * The number pixels from the right of the {@code FlowTextView} to the left-most part of the line of text.
     */
    public float rightBound;
}
