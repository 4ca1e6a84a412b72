/*
 * Fetches ads from a remote ad service over HTTP and keeps them as a list of Ad objects for the
 * rest of the ads code. execute() builds the request parameters and sends them with the one
 * HttpClient made in the constructor. It then parses the XML reply into AppiaAd objects and stores
 * them in ads. getAds() and getFilteredAds() only read that list, so execute() must run first.
 * Each execute() call replaces the list, and setConfig() changes how many ads the next request
 * asks for.
 */
package com.telsavan.applocker.ads.appiasdk;

import android.util.Log;

import com.telsavan.applocker.ads.Ad;
import com.telsavan.applocker.ads.AdConfig;
import com.telsavan.applocker.ads.AdsAPI;
import com.telsavan.applocker.ads.AppsIdFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppiaAPI implements AdsAPI{

    // XML tag of a single ad in the response
    private static final String TAG_AD = "ad";

    /**
     * Log tag, also returned by getName() as the name of this ad source.
     */
    public static final String TAG = "AppiaApi";

    /**
     * Request parameter names that generateRequestParams() pairs with their values.
     */
    private final String ID = "id";
    private final String PASSWORD = "password";
    private final String SITE_ID = "siteId";
    private final String USER_AGENT_HEADER = "userAgentHeader";
    private final String SESSION_ID = "sessionId";
    private final String IP_ADDRESS = "ipAddress";
    private final String PLACEMENT_ID = "placementId";
    private final String TOTAL_CAMPAIGNS_REQUESTED = "totalCampaignsRequested";
    private final String IMAGE_HEIGHT = "imageHeight";

    /**
     * System property whose value is sent as the user agent parameter.
     */
    private final String PROPERTY_HTTP_AGENT = "http.agent";

    private final String url = "http://ads.appia.com/v2/getAds?";

    /**
     * Credentials and placement sent unchanged with every request.
     */
    private final String appId = "YOUR_APPIA_ID";
    private final String appPassword = "YOUR_APPIA_PASSWORD";
    private final String placementId = "1";
    /**
     * Sent as a decimal string, so 200 goes out as "200".
     */
    private final int imageHeight = 200;

    private String siteId;
    private AdConfig config;

    private HttpClient client;

    /**
     * Null until execute() runs, then holds the ads parsed by the latest call, or an empty list
     * when that call failed.
     */
    private List<Ad> ads;


    public AppiaAPI(AdConfig config, String siteId){
        this.config = config;
        this.siteId = siteId;

        client = new DefaultHttpClient();
    }
    @Override
    public List<Ad> getAds() {
        return ads;
    }

    @Override
    public ArrayList<Ad> getFilteredAds(AppsIdFilter filter) {
        ArrayList<Ad> res = new ArrayList<Ad>();
        for(Ad ad: ads){
            if(!filter.contains(ad.getAppId())){
                res.add(ad);
            }
        }
        return res;
    }

    @Override
    public void setConfig(AdConfig config) {
        this.config = config;
    }

    @Override
    public long getTTLForAds() {
        // Ads from this source are given no expiry time.
        return Long.MAX_VALUE;
    }

    /**
     * Form-encodes the parameters as UTF-8 and appends them to the base url, which ends in '?'.
     * They travel in the query string of a POST that has no body, e.g.
     * "...getAds?id=...&password=...&siteId=...".
     */
    private HttpResponse executeRequest() throws IOException {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(generateRequestParams(), HTTP.UTF_8);
        Log.v(TAG, "apia url: "+url);
        HttpPost request = new HttpPost(url+EntityUtils.toString(entity));
        HttpResponse response = client.execute(request);
        return response;
    }

    private List<NameValuePair> generateRequestParams(){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair(ID, appId));
        parameters.add(new BasicNameValuePair(PASSWORD, appPassword));
        parameters.add(new BasicNameValuePair(SITE_ID, siteId));
        parameters.add(new BasicNameValuePair(USER_AGENT_HEADER, System.getProperty(PROPERTY_HTTP_AGENT)));
        // A new random session id is made for each request.
        parameters.add(new BasicNameValuePair(SESSION_ID, getSessionId()));
        parameters.add(new BasicNameValuePair(IP_ADDRESS, ""));
        parameters.add(new BasicNameValuePair(PLACEMENT_ID, placementId));
        // Read from the current config at request time, so a setConfig() call takes effect on the
        // next execute().
        parameters.add(new BasicNameValuePair(TOTAL_CAMPAIGNS_REQUESTED, String.valueOf(config.getAdsCount())));
        parameters.add(new BasicNameValuePair(IMAGE_HEIGHT, String.valueOf(imageHeight)));

        return parameters;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean execute(){
        ads = new ArrayList<Ad>();
        try {
            HttpResponse response  = executeRequest();

            InputStream xmlInputStream = response.getEntity().getContent();

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Turns off external entity loading where the parser allows it; a parser that
                // rejects these feature names is used with its defaults.
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // parser does not support these features
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlInputStream);
            // Merges adjacent text nodes in the tree before the ad elements are read.
            doc.getDocumentElement().normalize();

            // Matches ad elements by tag anywhere in the document, not only as direct children of
            // the root.
            NodeList adsElements = doc.getElementsByTagName(TAG_AD);
            for (int i = 0; i < adsElements.getLength(); i++) {
                Node nNode = adsElements.item(i);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) nNode;
                    // An ad that fails to parse is skipped and the loop goes on, so one bad entry
                    // does not drop the rest.
                    try{
                        Ad currentAd = AppiaAd.fromXMLElement(element);
                        ads.add(currentAd);
                    } catch (Ad.AdParseException e1){
                        e1.printStackTrace();
                    }
                }
            }
            return ads.size() > 0;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a random int from 0 up to but not including Integer.MAX_VALUE as a decimal string; a
     * new Random is made on each call.
     */
    private String getSessionId(){
        Random randomGenerator = new Random();
        return String.valueOf(randomGenerator.nextInt(Integer.MAX_VALUE));

    }

}
