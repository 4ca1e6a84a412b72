/*
 * Gson fills country from the JSON key of the same name.
 */
package ixvirix.tracksdk.util;

public class Geo2 {
    public String    country;
}
