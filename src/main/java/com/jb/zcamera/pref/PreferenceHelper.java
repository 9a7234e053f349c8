package com.jb.zcamera.pref;

/**
 * The same settings store as {@link ConfigPrefs}, under the name CommunityUtils uses, so the
 * account and ban flags it writes are the ones the screens read.
 */
public class PreferenceHelper extends ConfigPrefs {
}
