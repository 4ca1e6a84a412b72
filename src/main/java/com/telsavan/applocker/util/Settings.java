/*
 * Returns a boolean preference from the default preference table, keyed by the invisiblepattern
 * string resource, or false when it is unset.
 */
package com.telsavan.applocker.util;

import android.content.Context;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.util.PrefUtil;

public class Settings {

    public static boolean isHidePattern(Context context) {
        return PrefUtil.getBoolean(context, PrefUtil.getDefaultTableName(context),
                context.getString(R.string.invisiblepattern), false);
    }

}
