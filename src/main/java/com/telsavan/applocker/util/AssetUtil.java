/*
 * Reads a text asset line by line into a list of strings, and holds the names of three asset files
 * that can be passed to it.
 */
package com.telsavan.applocker.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Helper methods for operating with assets.
 */
public class AssetUtil {

    public static final String RECOMMENDED_FILE_NAME = "recommended.txt";
    public static final String RECOMMENDED_SYSTEM_FILE_NAME = "recommended_system.txt";
    public static final String ALL_SYSTEM_FILE_NAME = "all_system.txt";

    /**
     * Decodes the asset as UTF-8, skips empty lines and removes every space character from the
     * rest, so a line of only spaces passes the empty check and becomes an empty string. On an
     * IOException the list holds the lines read so far and is still returned, never null.
     */
    public static List<String> readAppsFromAssets(Context context, String fileName) {
        List<String> res = new LinkedList<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty()) {
                    res.add(line.replace(" ", ""));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
