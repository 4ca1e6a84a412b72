package ixvirix.tracksdk.util;

import android.os.Build;

import java.util.UUID;

public class Utils {

    /**
     * Device id built from the build properties only, so it stays the same across calls and
     * needs no permission.
     */
    public static String getUniquePseudoID() {
        String devIdShort = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(devIdShort.getBytes()).toString();
    }
}
