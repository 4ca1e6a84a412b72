/*
 * Checks Pattern's string form. Parsing null or an empty string gives null, and parsing then
 * serializing returns the same string. Two parses of one string are equal with equal hash codes,
 * while a reversed order, one changed pair or one pair fewer makes them unequal.
 */
package com.telsavan.applocker.ui.view.funpatternview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.telsavan.applocker.ui.view.funpatternview.FunPatternView.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored password is Pattern's string.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {

    @Test
    public void serializeParseAndEquals() {
        // No stored password reads as no pattern.
        assertNull(Pattern.parse(null));
        assertNull(Pattern.parse(""));

        // Five comma-separated colon pairs.
        String s = "0:0,1:1,2:2,2:1,6:6";
        assertEquals(s, Pattern.parse(s).serializeToString());
        assertEquals(Pattern.parse(s), Pattern.parse(s));
        assertEquals(Pattern.parse(s).hashCode(), Pattern.parse(s).hashCode());
        // Order, every dot and the length count.
        assertNotEquals(Pattern.parse(s), Pattern.parse("6:6,2:1,2:2,1:1,0:0"));
        // Only the fourth pair differs, with its two numbers swapped, so the order inside a pair
        // counts too.
        assertNotEquals(Pattern.parse(s), Pattern.parse("0:0,1:1,2:2,1:2,6:6"));
        // The same pairs with the last one dropped.
        assertNotEquals(Pattern.parse(s), Pattern.parse("0:0,1:1,2:2,2:1"));
    }
}
