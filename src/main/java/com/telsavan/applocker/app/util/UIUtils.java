/*
 * Formats byte counts as short readable sizes, either whole or split into a number and a unit, and
 * holds small UI helpers for text, the soft keyboard, the app label and image-loader setup. The
 * size methods scan the parallel dividers and units arrays from TB down and use the first divider
 * not larger than the size.
 */
package com.telsavan.applocker.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import bodosoft.libs.imageloader.config.LoaderConfiguration;
import bodosoft.libs.imageloader.thread.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public class UIUtils {

	public static final int MIN_MB_SHOWN_WITHOUT_DECIMAL = 10;
	public static final double MIN_MB_SHOWN_AS_ONE_GB = 999.5;

	/**
	 * Binary multiples: T is 1024^4, G 1024^3, M 1024^2 and K 1024.
	 */
	private static final long T = 1099511627776L;
	private static final long G = 1073741824L;
	private static final long M = 1048576L;
	private static final long K = 1024L;

	/*
	 * 70MB 1.2GB ~~1000KB 6,5GB
	 */
	final static String[] units = new String[]{"TB", "GB", "MB", "KB", "bytes"};
	/**
	 * Must stay index-aligned with units; the last divider, 1, catches every size from 1 up, so
	 * only sizes below 1 fall through.
	 */
	final static long[] dividers = new long[]{T, G, M, K, 1L};

	public static String byteCountToDisplaySizeWithUnits(long size) {
		// Kept when no divider matches, which for a non-negative size means 0.
		String res = "0 byte";
		if (size < 0L)
			throw new IllegalArgumentException("Invalid size: " + size);
		for (int i = 0; i < dividers.length; i++) {
			long divider = dividers[i];
			if (size >= divider) {
				res = format(size, divider, units[i]);
				break;
			}
		}
		return res;

	}

	private static String format(long size, long divider, String unit) {
		// Example: 1536 bytes matches K, giving 1.5 and "1.5 KB", and 5 bytes gives "5 bytes"; the
		// ###0.# pattern keeps at most one decimal and uses the default locale's separator.
		double result = divider > 1 ? (double) size / divider : (double) size;
		String res = "";
		if (divider == 1 && result == 1) {
			res = "1 byte";// don`t show - or < 1 bytes
		} else if (divider == M && result >= MIN_MB_SHOWN_AS_ONE_GB){
			res = "1 GB";
		} else if (divider == M && result >= MIN_MB_SHOWN_WITHOUT_DECIMAL) {
			res = new DecimalFormat("###0").format(result) + " " + unit;
		} else {
			res = new DecimalFormat("###0.#").format(result) + " " + unit;
		}
		return res;

	}

	public static String byteCountToDisplaySizeValue(long size) {
		String res = "0";
		// Same selection as format but without the unit, and with no check for negatives: any size
		// below 1 returns "0".
		for (int i = 0; i < dividers.length; i++) {
			long divider = dividers[i];
			if (size >= divider) {
				double result = divider > 1 ? (double) size / divider : (double) size;
				if (divider == 1 && result == 1) {
					res = "1";// don`t show - or < 1 bytes
				} else if (divider == M && result >= MIN_MB_SHOWN_AS_ONE_GB) {
					res = "1";
				} else if (divider == M && result >= MIN_MB_SHOWN_WITHOUT_DECIMAL) {
					res = new DecimalFormat("###0").format(result);
				} else {
					res = new DecimalFormat("###0.#").format(result);
				}
				break;
			}
		}
		return res;
	}

	public static String byteCountToDisplaySizeUnits(long size) {
		String res = "byte";
		for (int i = 0; i < dividers.length; i++) {
			long divider = dividers[i];
			if (size >= divider) {
				// Pairs with byteCountToDisplaySizeValue: "byte" for sizes below 1 or exactly 1,
				// "bytes" from 2 to 1023, and "GB" where the value shows 1.
				res = units[i];
				double result = divider > 1 ? (double) size / divider : (double) size;
				if (divider == 1 && result == 1) {
					res = "byte";// don`t show - or < 1 bytes
				} else if (divider == M && result >= MIN_MB_SHOWN_AS_ONE_GB) {
					res = "GB";
				}
				break;
			}
		}
		return res;
	}

	public static void setTextWithError(TextView tv, int txtId, boolean withErrorStyle) {
		if (tv != null) {
			tv.setText(txtId);
			if (withErrorStyle) {
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setTextColor(Color.WHITE);
			}
		}
	}

	public static void focusAndShowKeyboardInEditText(final EditText editText) {
		if (editText != null) {
			editText.requestFocus();
			// The keyboard request runs 200 ms later on the view's queue, after requestFocus has
			// been issued.
			editText.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				}
			}, 200);
		}
	}


	public static void hideSoftKeyboard(Activity activity) {
		if (activity != null) {
			// Changes the window's soft input mode rather than dismissing the keyboard through
			// InputMethodManager.
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}


	public static String getApplicationName(Context context) {
		// Requires the manifest label to be a string resource; labelRes is 0 for a literal label.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

	public static ImageLoader initImageLoader(Context context) {
		LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
		// Images are cached under a cache folder in the external cache directory, with 200 by 200
		// thumbnails and transitions turned off.
		builder.setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache").setThumbnailSize(200, 200);
		builder.setUseTransition(false);
		return ImageLoader.init(context, builder.build());
	}

	public static ImageLoader initImageLoader(Context context, int loadingImageRes, int couldNotLoadImageRes) {
		LoaderConfiguration.Builder builder = new LoaderConfiguration.Builder();
		builder.setCacheDirPath(context.getExternalCacheDir() + File.separator + "cache").setThumbnailSize(200, 200);
		builder.setUseTransition(false);
		builder.setLoadingImageResource(loadingImageRes);
		builder.setCouldNotLoadImageResource(couldNotLoadImageRes);
		return ImageLoader.init(context, builder.build());
	}


}
