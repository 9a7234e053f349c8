package com.jb.zcamera.gallery.privatebox;

/**
 * The private box's PIN as saved: whether the lock is on and the PIN's hash.
 */
public class PasswordRecord {
    private final boolean enabled;
    private final byte[] password;

    public PasswordRecord(boolean enabled, byte[] password) {
        this.enabled = enabled;
        this.password = password;
    }

    public PasswordRecord(PasswordRecord record) {
        this(record.enabled, record.password == null ? null : record.password.clone());
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The PIN's hash. */
    public byte[] getPassword() {
        return password;
    }
}
