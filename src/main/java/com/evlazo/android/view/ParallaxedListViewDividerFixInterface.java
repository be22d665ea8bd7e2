/*
 * Declares one method through which implementers receive an integer y value.
 */
package com.evlazo.android.view;

public interface ParallaxedListViewDividerFixInterface {
    void setClipY(int y);
}
