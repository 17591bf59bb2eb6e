package pelrator.memboosterpro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
