package com.telsavan.applocker.ui.view.funpatternview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsavan.applocker.R;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView.Pattern;
import com.telsavan.applocker.ui.view.funpatternview.FunPatternView.VibroLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored password is Pattern's string, and the vibration preference's values map to levels.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternRulesTest {

    @Test
    public void serializeParseAndEquals() {
        // No stored password reads as no pattern.
        assertNull(Pattern.parse(null));
        assertNull(Pattern.parse(""));

        String s = "0:0,1:1,2:2,2:1,6:6";
        assertEquals(s, Pattern.parse(s).serializeToString());
        assertEquals(Pattern.parse(s), Pattern.parse(s));
        assertEquals(Pattern.parse(s).hashCode(), Pattern.parse(s).hashCode());
        // Order, every dot and the length count.
        assertNotEquals(Pattern.parse(s), Pattern.parse("6:6,2:1,2:2,1:1,0:0"));
        assertNotEquals(Pattern.parse(s), Pattern.parse("0:0,1:1,2:2,1:2,6:6"));
        assertNotEquals(Pattern.parse(s), Pattern.parse("0:0,1:1,2:2,2:1"));
    }

    @Test
    public void vibroLevelsFollowPreferenceValues() {
        assertEquals(VibroLevel.OFF, VibroLevel.fromInt(0));
        assertEquals(VibroLevel.SHORT, VibroLevel.fromInt(1));
        assertEquals(VibroLevel.LONG, VibroLevel.fromInt(2));
        assertEquals(0, VibroLevel.OFF.getTime());
        assertTrue(VibroLevel.SHORT.getTime() > 0);
        assertTrue(VibroLevel.LONG.getTime() > VibroLevel.SHORT.getTime());
        int def = Integer.valueOf(RuntimeEnvironment.getApplication().getString(R.string.def_vibrokey));
        assertEquals(VibroLevel.SHORT, VibroLevel.fromInt(def));
    }
}
