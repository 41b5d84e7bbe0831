package com.oblavio;

/**
 * A utility class that will be a convenience class to generated view bindings.
 */
public class BR {
  /**
   * Id 0 is the data-binding id that refreshes every bound property.
   */
  public static final int _all = 0;
}
