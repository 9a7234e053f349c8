package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

/**
 * Names a server host in the shell config's host map.
 */
@NotProguard
public enum HostKey {
}
