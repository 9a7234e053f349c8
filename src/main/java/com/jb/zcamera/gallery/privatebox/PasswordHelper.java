package com.jb.zcamera.gallery.privatebox;

import com.jb.zcamera.gallery.encrypt.EncryptManager2;

/**
 * The private page's PIN: whether one is set, and storing a new one (its hash).
 */
public class PasswordHelper {

    private PasswordRecord record;

    public PasswordHelper(PasswordRecord record) {
        this.record = record;
    }

    public void setRecord(PasswordRecord record) {
        this.record = record;
    }

    public PasswordRecord getRecord() {
        return record;
    }

    public boolean hasPassword() {
        return record != null && record.getPassword() != null;
    }

    /** Keeps {@code password} (a PIN hash) as the box's PIN. */
    public void setPassword(byte[] password) {
        record = new PasswordRecord(true, password);
        EncryptManager2.getInstance().savePasswordRecord(record);
    }
}
