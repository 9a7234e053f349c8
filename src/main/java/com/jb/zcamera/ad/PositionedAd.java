package com.jb.zcamera.ad;

/**
 * An ad page of the photo pager: it knows its place in the pager.
 */
public interface PositionedAd {

    int getPosition();
}
