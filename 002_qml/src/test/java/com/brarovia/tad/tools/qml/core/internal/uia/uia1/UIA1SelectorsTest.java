/*
 * Each test turns a folder name into a selector list through sel. It then compares the list's
 * text, its key from CommonUtil, or the Weight computed from it.
 */
package com.brarovia.tad.tools.qml.core.internal.uia.uia1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brarovia.tad.tools.qml.core.internal.uia.CommonUtil;
import com.brarovia.tad.tools.qml.core.internal.uia.Weight;
import com.brarovia.tad.tools.qml.core.uia.Selector;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Qt 4 folder names: the selectors the recognisers make and how Weight ranks them. */
class UIA1SelectorsTest {

    /**
     * Copies the result into an ArrayList so the test can add selectors to it. The copy would
     * throw on a null result, so the unrecognised name below calls the recogniser directly.
     */
    private static List<Selector> sel(String folder) {
        return new ArrayList<Selector>(UIA1Recognizers.recognizeStaticSelectors(folder));
    }

    @Test
    void folderNamesGiveTheirSelectors() {
        assertEquals("[DeviceResolutionSelector(720x720)]", sel("720x720").toString());
        assertEquals("[ResolutionBucketSelector(12ppd)]", sel("12ppd").toString());
        assertNull(UIA1Recognizers.recognizeStaticSelectors("images"));
        // equal by value, whatever the theme's case; one of each kind is never "exclusive"
        List<Selector> all = sel("VisualStyle.Dark-720x720-12ppd-mindw80du");
        assertEquals(sel("VisualStyle.dark-720x720-12ppd-mindw80du"), all);
        // The same four parts in another order give the same key, so the key does not depend on
        // order.
        assertEquals(CommonUtil.getSelectorsKey(all), CommonUtil.getSelectorsKey(sel("12ppd-mindw80du-VisualStyle.dark-720x720")));
        all.add(new PixelDensitySelector("356ppi"));
        all.add(new DeviceKindSelector("phone"));
        all.add(new OrientationSelector("landscape"));
        assertFalse(Weight.computeWeight(all).isExclusive());
        // Two device resolutions in one folder name make the weight exclusive.
        assertTrue(Weight.computeWeight(sel("720x720-1280x768")).isExclusive());
    }

    @Test
    void exactResolutionOutranksBucketsAndTheme() {
        // An exact resolution on its own must outrank each of the other kinds on its own.
        Weight resolution = Weight.computeWeight(sel("720x720"));
        for (String other : new String[] { "12ppd", "VisualStyle.dark", "mindw80du" }) {
            assertTrue(resolution.compareTo(Weight.computeWeight(sel(other))) > 0, other);
        }
    }
}
