/*
 * Turns a hyphen-separated name segment into static asset selectors by testing each piece against
 * a fixed, ordered list of recognizers, each pairing a regular expression with the selector it
 * builds. recognizeStaticSelectors is the entry point; the static block fills the list once at
 * class load with the visual style, device resolution, layout bucket and resolution bucket
 * recognizers, so the pixel density, device kind and orientation recognizers take no part in that
 * method.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import com.brarovia.tad.tools.qml.core.uia.Selector;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class UIA1Recognizers {
    /**
     * Order matters: the first recognizer whose pattern accepts a piece builds its selector and
     * later ones are not tried for that piece.
     */
    static List<SelectorRecognizer> staticRecognizers = new LinkedList<SelectorRecognizer>();
    private static Pattern splitter = Pattern.compile("-");

    static {
        staticRecognizers.add(new VisualStyleRecognizer());
        staticRecognizers.add(new DeviceResolutionRecognizer());
        staticRecognizers.add(new LayoutBucketRecognizer());
        staticRecognizers.add(new ResolutionBucketRecognizer());
    }

    public static Collection<? extends Selector> recognizeStaticSelectors(String segment) {
        if (segment == null)
            return null;
        List<Selector> selectors = null;
        // Limit 0 drops trailing empty pieces, so 1280x768- yields one piece, while a leading or
        // doubled hyphen leaves an empty piece that no pattern accepts, making the whole result
        // null.
        String[] candidates = splitter.split(segment, 0);
        for (String candidate : candidates) {
            boolean resolved = false;
            for (SelectorRecognizer recognizer : staticRecognizers) {
                if (recognizer.isApplicable(candidate)) {
                    if (selectors == null) {

                        selectors = new LinkedList<Selector>();
                    }
                    selectors.add(recognizer.create(candidate));
                    resolved = true;
                    break;
                }
            }
            // All-or-nothing: one unrecognized piece discards selectors already found, e.g.
            // VisualStyle.dark-foo returns null although its first piece matched.
            if (!resolved)
                return null;
        }
        // A non-null result always has at least one selector, since the list is only created when
        // a piece matches; a segment of only hyphens splits to no pieces and returns null.
        return selectors;
    }

    static class VisualStyleRecognizer implements SelectorRecognizer {
        /**
         * The whole piece must match, and the captured theme is lowercased, e.g. VisualStyle.Dark
         * gives a selector for theme dark.
         */
        private static Pattern pattern = Pattern.compile("^VisualStyle.(\\w+)$");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            Matcher matcher = pattern.matcher(string);
            if (matcher.matches()) {
                String theme = matcher.group(1);
                return new VisualStyleSelector(theme.toLowerCase());
            }
            throw new IllegalArgumentException("Cannot create visual style selector from " + string);
        }
    }

    static class PixelDensityRecognizer implements SelectorRecognizer {
        /**
         * Accepts a number followed by ppi, such as 326ppi.
         */
        private static Pattern pattern = Pattern.compile("^\\d+ppi$");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            if (isApplicable(string)) {
                return new PixelDensitySelector(string);
            }
            throw new IllegalArgumentException("Cannot create pixel density selector from " + string);
        }
    }

    static class LayoutBucketRecognizer implements SelectorRecognizer {
        /**
         * Accepts min, an optional d, then a width, a height or both, each without a leading zero,
         * then du: for example minw720du, mindh600du or minw720h1280du.
         */
        private static Pattern pattern = Pattern.compile("^min(d)?((w|h)[1-9][0-9]*|w[1-9][0-9]*h[1-9][0-9]*)du");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            if (isApplicable(string)) {
                return new LayoutBucketSelector(string);
            }
            throw new IllegalArgumentException("Cannot create layout buckets selector from " + string);
        }
    }

    static class ResolutionBucketRecognizer implements SelectorRecognizer {
        /**
         * Accepts a number without a leading zero followed by ppd, such as 160ppd.
         */
        private static Pattern pattern = Pattern.compile("^[1-9][0-9]*ppd");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            if (isApplicable(string)) {
                return new ResolutionBucketSelector(string);
            }
            throw new IllegalArgumentException("Cannot create layout buckets selector from " + string);
        }
    }

    static class DeviceResolutionRecognizer implements SelectorRecognizer {
        /**
         * Accepts two digit runs around an x separator, such as 1280x768 or 720X720.
         */
        private static Pattern pattern = Pattern.compile("^(\\d+)[x|X](\\d+)$");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            if (isApplicable(string)) {
                return new DeviceResolutionSelector(string);
            }
            throw new IllegalArgumentException("Cannot create device resolution selector from " + string);
        }
    }

    static class DeviceKindRecognizer implements SelectorRecognizer {
        static Pattern pattern = Pattern.compile("^(phone|table)$");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        /**
         * Unlike the four registered recognizers, this one returns null instead of throwing when
         * the string does not match.
         */
        public Selector create(String string) {
            if (isApplicable(string)) {
                return new DeviceKindSelector(string);
            }
            return null;
        }
    }

    static class OrientationRecognizer implements SelectorRecognizer {
        /**
         * This pattern needs a whole file name with a hyphen before the orientation and an
         * extension after it, e.g. main-landscape.qml, so a piece produced by splitting on hyphens
         * can never match it.
         */
        static Pattern pattern = Pattern.compile("^.+-(landscape|portrait)\\..+$");
        static Selector DUMMY_ORIENTATION = new OrientationSelector("dummy");

        public boolean isApplicable(String string) {
            return pattern.matcher(string).matches();
        }

        public Selector create(String string) {
            Matcher matcher = pattern.matcher(string);
            if (matcher.matches()) {
                String orientation = matcher.group(1);
                return new OrientationSelector(orientation);
            }
            return null;
        }
    }

    /**
     * create is only meant for strings that isApplicable accepts; the registered recognizers throw
     * IllegalArgumentException otherwise, while the device kind and orientation ones return null.
     */
    interface SelectorRecognizer {
        boolean isApplicable(String string);

        Selector create(String string);
    }
}
