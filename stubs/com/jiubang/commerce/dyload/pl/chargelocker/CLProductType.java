package com.jiubang.commerce.dyload.pl.chargelocker;

/**
 * Stand-in for the charge-locker plugin's product names: the app that hosts the locker.
 */
public enum CLProductType {
    ZeroCamera
}
