package com.jb.zcamera.pip.data.model;

/**
 * A PiP style of a scene group.
 */
public class TStyleInfo {

    public String name;
}
