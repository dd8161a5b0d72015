package app.enums;

/**
 * Helper class for getting enum values by name for an enum class known only at runtime.
 */
class EnumHelper {
  public static Object valueOf(Class<? extends Enum<?>> enumClass, String name) {
    // The raw cast lets Enum.valueOf take a wildcard enum class; an unknown name throws
    // IllegalArgumentException.
    return Enum.valueOf((Class) enumClass, name);
  }
}
