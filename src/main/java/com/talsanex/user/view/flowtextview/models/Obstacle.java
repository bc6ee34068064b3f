/*
 * Plain holder for a rectangle given by its top-left and bottom-right corners.
 */
package com.talsanex.user.view.flowtextview.models;

public class Obstacle {

    public int topLeftx;
    public int topLefty;
    public int bottomRightx;
    public int bottomRighty;
}
