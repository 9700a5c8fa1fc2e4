package app.compat;

/** Holds options for logging. */
public final class MlKitLoggingOptions {

  @Override
  public final String toString() {
    return "MLKitLoggingOptions{libraryName=vision-common, enableFirelog=true, firelogEventType=1}";
  }

  @Override
  public final boolean equals(Object another) {
    if (another == this) {
      return true;
    }

    if (another instanceof MlKitLoggingOptions) {
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return 1269983555;
  }
}
