package de.norvario.smsbackup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
