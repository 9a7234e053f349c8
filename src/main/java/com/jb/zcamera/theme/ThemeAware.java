package com.jb.zcamera.theme;

/**
 * A view that redraws itself in the user's primary and emphasis colours.
 */
public interface ThemeAware {

    void doColorUIChange(int primaryColor, int emphasisColor);
}
