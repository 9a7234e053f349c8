package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: only whether the e-mail address is asked for.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    private final boolean emailRequested;

    private GoogleSignInOptions(boolean emailRequested) {
        this.emailRequested = emailRequested;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    /** Builds options from a base set. */
    public static class Builder {

        private boolean email;

        public Builder(GoogleSignInOptions base) {
            email = base.emailRequested;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email);
        }
    }
}
