package teldavel.android.wallpaper.loveflow;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
