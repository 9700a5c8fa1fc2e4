package vn.zenrivex.voice;

import java.util.HashSet;

/** Options for filtering and de-duplicating text segments. */
public final class SplitOptions {
  public int[] bounds;
  public int[] focusPoint;
  public HashSet<String> ignoredWords;
  public boolean mainOnly = true;
  public HashSet<String> skipKeys = new HashSet<>();
  /**
   * This is the pixel height the header, footer and zone cutoffs in TextUtil are computed from.
   */
  public int screenHeight = 2340;
}
