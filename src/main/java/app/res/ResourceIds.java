package app.res;

/** Holds a raw resource id value. */
public final class ResourceIds {
  /**
   * Compile-time constant, so Java inlines it into callers; changing it requires recompiling them.
   */
  public static final int resourceId = 2131297035;
}
