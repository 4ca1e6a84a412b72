/*
 * Static helpers for the UI: checking whether a package is installed, opening a feedback e-mail
 * chooser or an app's store page, and scoring junk and memory figures with fitted polynomials and
 * combining those scores. Other helpers configure the image loader, map a value between ranges
 * with clamping, derive an accent colour from a bitmap and count days between two timestamps. The
 * class holds no mutable state. The only calls between its methods are the map overloads sharing
 * filterValue and goToPlayStore using its own overload and getPlayStoreUrl.
 */
package com.telsavan.applocker.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import bodosoft.libs.imageloader.config.LoaderConfiguration;
import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.R;
import com.telsavan.applocker.app.util.UIUtils;

import java.io.File;

public class Utils {

    private static final String TAG = "Utils";

    public static boolean isPackageInstalled(final String packageName, PackageManager packageManager) {
        try {
            // A NameNotFoundException means the package is absent and yields false; any returned
            // info counts as installed.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void sendFeedbackEmail(@NonNull Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail; the body is left
        // empty for the user to fill in.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.rate_us_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rate_us_subj));
        intent.putExtra(Intent.EXTRA_TEXT, "");

        // If no app can take the chooser intent, a toast is shown instead of the exception
        // escaping.
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.rate_us_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.rate_us_error_toast), Toast.LENGTH_SHORT).show();
        }
    }

    public static void goToPlayStore(@NonNull Context context, @NonNull String appPackageName) {
        goToPlayStore(context, appPackageName, null);
    }

    public static void goToPlayStore(@NonNull Context context, @NonNull String appPackageName,
                                     @Nullable String referrer) {
        try {
            Uri uri = Uri.parse("market://details?id=" + appPackageName
                    + (referrer == null ? "" : ("&referrer=" + referrer)));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the call succeed from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            Log.d(TAG, "referrer : " + uri.toString());
        } catch (ActivityNotFoundException anfe) {
            // The referrer is appended to the package name before getPlayStoreUrl adds its prefix,
            // so the fallback URL carries the same query string.
            Uri uri = Uri.parse(getPlayStoreUrl(appPackageName + (referrer == null ? "" : ("&referrer=" + referrer))));
            Log.d(TAG, "referrer : " + uri.toString());
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static String getPlayStoreUrl(String packageName) {
        return "http://play.google.com/store/apps/details?id=" + packageName;
    }

    public static float calcTotalPerformance(float fromJunk, float fromMemory) {
        // Combines two scores in 0..1 by multiplying them: 0.8 and 0.5 give 0.4, logged as 40%. If
        // either is zero or negative, the result is 0.
        float performance = 0;
        if (fromJunk <= 0 || fromMemory <= 0) {
            return performance;
        }

        performance = fromJunk * fromMemory;
        Log.d(TAG, "TotalPerformance : junk " + fromJunk + " + memory " + fromMemory + " = " + 100 * performance +
                "%");
        return performance;
    }

    /**
     * [1,89231*10^-7*p^5-3,7366*10^-5*p^4+2,25237*10^-3*p^3
     * -5,45038*10^-2*p^2+0,394104*p+100,113]/100, clamped to [0, 1]
     *
     * @param current
     * @param junk
     */
    public static float calcJunkPerformance(long current, long junk) {
        // Expresses the current junk size as a percentage p of the reference size and feeds it
        // through the polynomial above, divided by 100 and clamped to 0..1. At p = 0 the raw value
        // 1.00113 is clamped to 1; at p = 100 it is about 0.026. A non-positive reference size
        // returns 0 before any division.
        float performance;
        if (junk <= 0) {
            return 0;
        } else {
            float percent = ((float) current / (float) junk) * 100f;
            performance = (float) ((1.89231 * Math.pow(10, -7) * Math.pow(percent, 5) -
                    3.7366 * Math.pow(10, -5) * Math.pow(percent, 4) +
                    2.25237 * Math.pow(10, -3) * Math.pow(percent, 3) -
                    5.45038 * Math.pow(10, -2) * Math.pow(percent, 2) +
                    0.394104 * percent +
                    100.113) / 100.0f);
            // Clamping is needed because the polynomial slightly exceeds 1 near p = 0 and grows
            // without bound for large p.
            if (performance > 1)
                performance = 1;
            if (performance < 0)
                performance = 0;


            Log.d(TAG, "JunkPerformance : " + UIUtils.byteCountToDisplaySizeWithUnits(current) + " from " +
                    UIUtils.byteCountToDisplaySizeWithUnits(junk) + " (" + percent + " %) = " + 100 *
                    performance + "%");
            return performance;
        }

    }

    /**
     * [-5,49073*10^-9*p^6+1,61118*10^-6*p^5-1,68508*10^-4*p^4+7,55322*10^-3*p^3
     * -1,52782*10^-1*p^2+1,04752*p+99,7694]/100;
     */
    public static float calcMemoryPerformance(long fromMemory, long totalMemory) {
        // Same scheme for memory: p is fromMemory as a percentage of totalMemory, fed to the
        // sixth-degree polynomial above. At p = 0 it gives 0.997694; at p = 100 about 0.0019. A
        // non-positive total returns 0.
        float performance;
        if (totalMemory <= 0) {
            return 0;
        } else {
            float percent = ((float) fromMemory / (float) totalMemory) * 100f;
            performance = (float) ((-5.49073 * Math.pow(10, -9) * Math.pow(percent, 6) +
                    1.61118 * Math.pow(10, -6) * Math.pow(percent, 5) -
                    1.68508 * Math.pow(10, -4) * Math.pow(percent, 4) +
                    7.55322 * Math.pow(10, -3) * Math.pow(percent, 3) -
                    1.52782 * Math.pow(10, -1) * Math.pow(percent, 2) +
                    1.04752 * percent +
                    99.7694) / 100.0f);
            if (performance > 1)
                performance = 1;
            if (performance < 0)
                performance = 0;


            Log.d(TAG, "MemoryPerformance : " + UIUtils.byteCountToDisplaySizeWithUnits(fromMemory) + " from " +
                    UIUtils.byteCountToDisplaySizeWithUnits(totalMemory) + " (" + percent + " %) = " + 100 *
                    performance + "%");
        }
        return performance;
    }

    /**
     * Configures the image loader with a folder named cache under the external cache directory,
     * 200 by 200 thumbnails and transitions off, and returns the loader from ImageLoader.init.
     */
    public static ImageLoader initImageLoader(Context context) {
        LoaderConfiguration.Builder loaderConfig = new LoaderConfiguration.Builder();
        loaderConfig
                .setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache")
                .setThumbnailSize(200, 200);

        loaderConfig.setUseTransition(false);

        return ImageLoader.init(context, loaderConfig.build());
    }

    /**
     * Same configuration, plus resources to show while an image loads and when it fails.
     */
    public static ImageLoader initImageLoader(Context context, int loadingImageRes, int couldNotLoadImageRes) {
        LoaderConfiguration.Builder loaderConfig = new LoaderConfiguration.Builder();
        loaderConfig
                .setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache")
                .setThumbnailSize(200, 200);

        loaderConfig.setUseTransition(false);
        loaderConfig.setLoadingImageResource(loadingImageRes);
        loaderConfig.setCouldNotLoadImageResource(couldNotLoadImageRes);

        return ImageLoader.init(context, loaderConfig.build());
    }


    /**
     * Linearly rescales value from the real range to the needed range after clamping it into the
     * real range, then truncates toward zero. For example, 5 in 0..10 mapped to 0..100 gives 50,
     * and 15 is first clamped to 10, giving 100.
     */
    public static int map(float value, float realRangeStart, float realRangeEnd,
                          int neededRangeStart, int neededRangeEnd) {

        float val = filterValue(value, realRangeStart, realRangeEnd);
        int res = (int) ((val - realRangeStart) / (realRangeEnd - realRangeStart) *
                (neededRangeEnd - neededRangeStart) + neededRangeStart);

        return res;
    }


    /**
     * Float variant of the same mapping without truncation; 2.5 in 0..10 mapped to 0..1 gives
     * 0.25.
     */
    public static float map(float value, float realRangeStart, float realRangeEnd,
                            float neededRangeStart, float neededRangeEnd) {

        float val = filterValue(value, realRangeStart, realRangeEnd);
        float res = (val - realRangeStart) / (realRangeEnd - realRangeStart) *
                (neededRangeEnd - neededRangeStart) + neededRangeStart;
        return res;
    }


    /**
     * Clamps value between the two ends regardless of their order; with start 10 and end 0, 12
     * becomes 10 and -3 becomes 0.
     */
    private static float filterValue(float value, float realRangeStart, float realRangeEnd) {
        float val = value;
        if (realRangeStart > realRangeEnd) {
            if (val > realRangeStart) {
                val = realRangeStart;
            }
            if (val < realRangeEnd) {
                val = realRangeEnd;
            }
        } else {
            if (val < realRangeStart) {
                val = realRangeStart;
            }
            if (val > realRangeEnd) {
                val = realRangeEnd;
            }
        }
        return val;
    }


    /**
     * Averages the red, green and blue of every pixel, keeps only the hue of that average and
     * forces saturation to 0.75 and value to 0.5. An average of pure red therefore returns a dark
     * red of about rgb(128, 32, 32).
     */
    public static int obtainOptimalColor(Bitmap bitmap) {
        // The sums are longs because adding up to 255 per pixel over a large bitmap can exceed the
        // int range.
        long redBucket = 0;
        long greenBucket = 0;
        long blueBucket = 0;

        long pixelCount = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);

                pixelCount++;
                redBucket += Color.red(c); // 255
                greenBucket += Color.green(c); // 255
                blueBucket += Color.blue(c); // 255

            }
        }

        int averageColor = Color.rgb((int) (redBucket / pixelCount), (int) (greenBucket / pixelCount),
                (int) (blueBucket / pixelCount));

        float[] res = new float[3];
        Color.colorToHSV(averageColor, res);
        res[1] = .75f;
        res[2] = .5f;


        return Color.HSVToColor(res);
    }

    /**
     * Divides the millisecond difference by the milliseconds in a day. The long division already
     * drops any partial day before Math.round, so 36 hours gives 1, and a now earlier than last
     * gives a negative count.
     */
    public static int daysDiffBetween(long last, long now) {
        long dif = (now - last);
        int days = Math.round(dif / (24 * 60 * 60 * 1000));
        return days;
    }
}
