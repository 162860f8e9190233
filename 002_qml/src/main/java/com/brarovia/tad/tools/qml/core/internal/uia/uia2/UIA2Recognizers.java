/*
 * Maps a single path segment to a static Selector by trying recognizers in a fixed order:
 * platform, then locale, then general. The first applicable recognizer wins, and a segment no
 * recognizer accepts yields null.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia2;

import com.brarovia.tad.tools.qml.core.uia.Selector;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class UIA2Recognizers
{
  /**
   * Order matters: the general recognizer accepts any '+'-prefixed segment, so placed first it
   * would hide the platform and locale ones.
   */
  static List<SelectorRecognizer> staticRecognizers = new LinkedList<SelectorRecognizer>();
  static {
    staticRecognizers.add(new Qt5PlatformRecognizer());
    staticRecognizers.add(new Qt5LocaleRecognizer());
    staticRecognizers.add(new Qt5GeneralRecognizer());
  }

  /**
   * Recognizes static Selector
   * @param segment
   * @return static Selector or null if no matching Selector found
   */
  public static Selector recognizeStaticSelectors(final String segment) {
    // Null input and unrecognized segments both yield null, which callers read as "ordinary
    // folder".
    if (segment == null) {
      return null;
    }

    Selector selector = null;
    for (final SelectorRecognizer recognizer : staticRecognizers) {
      if (recognizer.isApplicable(segment)) {
        selector = recognizer.create(segment);
        break;
      }
    }
    return selector;
  }

  interface SelectorRecognizer
  {
    boolean isApplicable(String string);

    Selector create(String string);

  }

  static class Qt5GeneralRecognizer implements SelectorRecognizer
  {
    /**
     * Matches any segment beginning with '+', including a bare "+".
     */
    private static Pattern pattern = Pattern.compile("^\\+.*");

    public boolean isApplicable(final String string) {
      return pattern.matcher(string.toLowerCase()).matches();
    }

    public Selector create(final String string) {
      if (isApplicable(string)) {
        return new Qt5GeneralSelector(string);
      } else {
        throw new IllegalArgumentException("Cannot create Qt5 General selector from " + string);
      }
    }
  }

  static class Qt5PlatformRecognizer implements SelectorRecognizer
  {
    /**
     * Input is lowercased first, so "+IOS" and "+ios" both match, but only these exact names with
     * nothing after them.
     */
    private static Pattern pattern = Pattern.compile("^\\+(android|blackberry|ios|mac|linux|wince|unix|windows)$");

    public boolean isApplicable(final String string) {
      return pattern.matcher(string.toLowerCase()).matches();
    }

    public Selector create(final String string) {
      if (isApplicable(string)) {
        return new Qt5PlatformSelector(string);
      } else {
        throw new IllegalArgumentException("Cannot create Qt5 Platform selector from " + string);
      }
    }
  }

  /**
   * Recognizes Language and Country Selector according to ISO standards
   */
  static class Qt5LocaleRecognizer implements SelectorRecognizer
  {
    /**
     * ISO codes from the JDK: languages are lowercase and countries uppercase, and because
     * isApplicable does not lowercase, "+en_US" matches while "+en_us" falls through to the
     * general recognizer.
     */
    private static String[] lang = Locale.getISOLanguages();
    private static String[] cntr = Locale.getISOCountries();

    /**
     * Joins the codes with '|' and trims the trailing separator, and an empty array gives an empty
     * string.
     */
    private static String printer(final String[] items) {
      final StringBuilder buffer = new StringBuilder();
      for (final String item : items) {
        buffer.append(item);
        buffer.append("|");
      }
      String res = buffer.toString();
      if (res.endsWith("|")){
        res = res.substring(0, res.length() - 1);
      }
      return res;
    }

    /**
     * Static fields initialize in textual order, so lang and cntr must stay declared above this
     * line or printer would receive null.
     */
    private static Pattern pattern = Pattern.compile("^\\+("+printer(lang)+")_("+printer(cntr)+")$");

    public boolean isApplicable(final String string) {
      return pattern.matcher(string).matches();
    }

    public Selector create(final String string) {
      if (isApplicable(string)) {
        return new Qt5LocaleSelector(string);
      } else {
        throw new IllegalArgumentException("Cannot create Qt5 Locale selector from " + string);
      }
    }
  }
}
