/*
 * Enumerates pattern grid sizes from 3x3 to 7x7 and stores the chosen size in default preferences
 * as its ordinal in string form, which getFromPrefValue and readGridSizeFromPref both decode.
 */
package com.telsavan.applocker.common;

import android.content.Context;
import android.text.TextUtils;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.util.PrefUtil;

public enum PatternSize {
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN;

    /**
     * Any string other than "0" to "4", including null, falls back to THREE.
     */
    public static PatternSize getFromPrefValue(String prefVal) {
        return "0".equals(prefVal)? THREE :
                "1".equals(prefVal)? FOUR :
                        "2".equals(prefVal)? FIVE :
                                "3".equals(prefVal)? SIX :
                                        "4".equals(prefVal)? SEVEN :
                                                THREE;
    }

    public static int readGridSizeFromPref(Context context) {
        String val = PrefUtil.getString(context, PrefUtil.getDefaultTableName(context), context.getString(R.string.patternsizekey));
        if(TextUtils.isEmpty(val))
            val = "0";
        // A missing or empty value reads as THREE. Non-numeric text throws NumberFormatException
        // and any number outside 0 to 4 throws ArrayIndexOutOfBoundsException. A stored "2" gives
        // FIVE and so grid size 5.
        PatternSize size = PatternSize.values()[Integer.parseInt(val)];
        return size.getGridSize();
    }

    public void saveToPref(Context context) {
        PrefUtil.saveString(context, PrefUtil.getDefaultTableName(context), context.getString(R.string.patternsizekey),String.valueOf(this.ordinal()));
    }

    public int getGridSize() {
        // Each constant maps to its ordinal plus 3; the initial 3 only covers the switch falling
        // through.
        int size = 3;
        switch (this) {
            case THREE:
                size = 3;
                break;
            case FOUR:
                size = 4;
                break;
            case FIVE:
                size = 5;
                break;
            case SIX:
                size = 6;
                break;
            case SEVEN:
                size = 7;
                break;
        }
        return size;
    }
}
