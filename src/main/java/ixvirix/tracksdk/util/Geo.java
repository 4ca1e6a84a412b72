/*
 * Gson fills countryCode from the JSON key of the same name.
 */
package ixvirix.tracksdk.util;

public class Geo {
    public String   countryCode;
}
