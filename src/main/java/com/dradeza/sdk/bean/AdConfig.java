/*
 * Holds one module entry: a key, a class name and an integer version, as plain mutable fields with
 * accessors. ShellConfig keeps these in a map under string keys and hands them out by key or all
 * together, and toString prints the three fields for logging.
 */
package com.dradeza.sdk.bean;

import com.dradeza.sdk.util.NotProguard;

@NotProguard
public class AdConfig {

    private String key;

    private String className;

    private int version;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return "AdConfig{" +
                "key='" + key + '\'' +
                ", className='" + className + '\'' +
                ", version=" + version +
                '}';
    }
}
