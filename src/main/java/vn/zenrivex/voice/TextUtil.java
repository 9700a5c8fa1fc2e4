/*
 * Cleans text taken from screen segments before it is spoken. filterSegments() first narrows the
 * segments to a region or a focus point when one is given. It then drops short, symbol-only,
 * edge-of-screen and duplicate text and returns each kept text ending in punctuation. normalize()
 * collapses whitespace for every step, and segmentKey() and hashText() build keys from the same
 * normalized lower-case text.
 */
package vn.zenrivex.voice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/** Normalize and dedupe text segments before TTS. */
public abstract class TextUtil {

  /**
   * Matches runs of whitespace, no-break spaces and zero-width spaces, which normalize() turns
   * into one space.
   */
  public static final Pattern whitespace = Pattern.compile("[\\s\\u00A0\\u200B]+");
  public static final Pattern percentPattern = Pattern.compile("^\\d{1,3} ?%$");
  public static final Pattern timePattern = Pattern.compile(
          "^\\d{1,2}[:.]\\d{2}( ?(AM|PM|SA|CH))?$", Pattern.CASE_INSENSITIVE);
  public static final Pattern noLetterPattern = Pattern.compile("^[^\\p{L}\\p{N}]+$");

  public static String normalize(String text) {
    if (text == null) return "";
    return whitespace.matcher(text).replaceAll(" ").trim();
  }

  public static ArrayList<String> filterSegments(List<TextSegment> segments, SplitOptions options) {
    List<TextSegment> useful = new ArrayList<>(segments.size());
    for (TextSegment segment : segments) {
      if (segment != null) useful.add(segment);
    }

    if (options.bounds != null) {
      useful = filterByRegionAndOverlap(useful, options.bounds);
    }

    if (options.focusPoint != null && !useful.isEmpty()) {
      useful = filterByFocus(useful, options.focusPoint);
    }

    // With the default height 2340 these give 280, 2106 and 105 pixels.
    double screen = options.screenHeight;
    int headerCutoff = (int) (screen * 0.12);
    int footerCutoff = (int) (screen * 0.90);
    int miniHeight = (int) (screen * 0.045);
    ArrayList<String> kept = new ArrayList<>();
    List<String> keptKeys = new ArrayList<>();
    HashSet<String> seen = new HashSet<>();

    segmentLoop:
    for (TextSegment segment : useful) {
      String text = normalize(segment.text);
      boolean tooShort = text.length() < 2;
      // Empty text is always dropped; a single character is kept only if it is a letter or digit
      // and a region was given.
      if (tooShort && (text.length() != 1 || !Character.isLetterOrDigit(text.charAt(0))
              || options.bounds == null)) {
        continue;
      }
      if (noLetterPattern.matcher(text).matches()) continue;

      String textKey = text.toLowerCase(Locale.ROOT);

      // Without a region or focus point, text ending above miniHeight is dropped if it looks like
      // a time or a percentage or has at most 12 characters.
      if (options.bounds == null && options.focusPoint == null
              && segment.bottom <= miniHeight
              && (timePattern.matcher(text).matches() || percentPattern.matcher(text).matches()
              || text.length() <= 12)) {
        continue;
      }

      if (options.mainOnly && options.bounds == null) {
        if (segment.editable) continue;
        if (options.skipKeys != null && options.skipKeys.contains(segmentKey(segment,
                options.screenHeight))) {
          continue;
        }

        // Outside the body area between header and footer.
        boolean chrome = !(segment.top >= headerCutoff && segment.bottom <= footerCutoff);
        // e.g. a 20-character heading with top at 150 on the default screen lies above the 280
        // header cutoff and is skipped.
        if (segment.heading && text.length() <= 24 && chrome) continue;
      }

      if (options.ignoredWords != null && options.ignoredWords.contains(textKey)) continue;
      if (seen.contains(textKey)) continue;

      // A key is dropped when one of the last 8 kept keys, at least 12 characters and longer,
      // already contains it.
      int from = Math.max(0, keptKeys.size() - 8);
      for (int i = from; i < keptKeys.size(); i += 1) {
        String prev = keptKeys.get(i);
        if (prev.length() >= textKey.length() + 1 && prev.length() >= 12
                && prev.contains(textKey)) {
          continue segmentLoop;
        }
      }

      // In the reverse case, shorter kept keys at the end that the new key contains are removed,
      // which keeps kept and keptKeys the same length; their keys stay in seen.
      while (!keptKeys.isEmpty()) {
        String tail = keptKeys.get(keptKeys.size() - 1);
        if (textKey.length() > tail.length() && tail.length() >= 2 && textKey.contains(tail)) {
          keptKeys.remove(keptKeys.size() - 1);
          kept.remove(kept.size() - 1);
        } else {
          break;
        }
      }

      seen.add(textKey);
      char last = text.charAt(text.length() - 1);
      // Text not ending in one of these marks, a quote or a closing bracket gets a period; text is
      // non-empty here because shorter texts were skipped above.
      if (".!?…:;,".indexOf(last) < 0 && last != '"' && last != '\u201d' && last != ')') {
        text += ".";
      }
      kept.add(text);
      keptKeys.add(textKey);
    }

    return kept;
  }

  public static String segmentKey(TextSegment segment, int screenH) {
    // Zone 0 is the top 15% by centerY(), 2 the bottom 15%, 1 the rest; e.g. on a 2340 screen,
    // centerY 300 gives zone 0.
    int zone = segment.centerY() < screenH * 0.15 ? 0
            : (segment.centerY() > screenH * 0.85 ? 2 : 1);
    return zone + "|" + normalize(segment.text).toLowerCase(Locale.ROOT);
  }

  public static String hashText(List<String> texts) {
    StringBuilder builder = new StringBuilder();
    int count = 0;
    for (String text : texts) {
      builder.append(normalize(text).toLowerCase(Locale.ROOT)).append('\n');
      count++;
      // At most 41 texts are used, since the check comes after the append.
      if (count > 40) break;
    }
    return Integer.toHexString(builder.toString().hashCode());
  }

  private static List<TextSegment> filterByRegionAndOverlap(List<TextSegment> segments,
                                                            int[] region) {
    int left = region[0];
    int top = region[1];
    int right = region[2];
    int bottom = region[3];

    List<TextSegment> kept = new ArrayList<>();
    for (TextSegment segment : segments) {
      int centerX = (segment.left + segment.right) / 2;

      // A segment is kept when its centre lies in the region, or when at least half its area()
      // overlaps it; e.g. a 100×40 segment with a 60×40 overlap has ratio 0.6.
      boolean insideEasy = centerX >= left && centerX <= right
              && segment.centerY() >= top && segment.centerY() <= bottom;
      boolean overlapKeep = false;

      if (!insideEasy) {
        int overlapW = Math.min(segment.right, right) - Math.max(segment.left, left);
        int overlapH = Math.min(segment.bottom, bottom) - Math.max(segment.top, top);
        double ratio = 0;
        if (overlapW > 0 && overlapH > 0) {
          long area = segment.area();
          if (area != 0) ratio = (double) overlapW * overlapH / area;
        }
        overlapKeep = ratio >= 0.5;
      }

      if (insideEasy || overlapKeep) kept.add(segment);
    }
    return kept;
  }

  private static List<TextSegment> filterByFocus(List<TextSegment> segments, int[] focus) {
    int fx = focus[0];
    int fy = focus[1];

    int bestIndex = -1;
    long bestArea = Long.MAX_VALUE;

    for (int i = 0; i < segments.size(); i += 1) {
      TextSegment segment = segments.get(i);
      // Among segments containing the point, the one with non-empty text and the smallest area()
      // wins.
      if (fx >= segment.left && fx < segment.right && fy >= segment.top && fy < segment.bottom) {
        if (normalize(segment.text).length() > 0 && segment.area() < bestArea) {
          bestArea = segment.area();
          bestIndex = i;
        }
      }
    }

    // With no hit, the first segment in list order whose top is at or below the point is used.
    if (bestIndex < 0) {
      for (int i = 0; i < segments.size(); i += 1) {
        if (segments.get(i).top >= fy) {
          bestIndex = i;
          break;
        }
      }
    }

    // Segments before the chosen one are dropped; with index 0 or no match the list comes back
    // unchanged.
    if (bestIndex > 0) {
      return new ArrayList<>(segments.subList(bestIndex, segments.size()));
    }
    return segments;
  }
}
