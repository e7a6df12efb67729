package ch.nextgen.deskbell;

public final class BuildConfig {

    public final static boolean DEBUG = false;
}
