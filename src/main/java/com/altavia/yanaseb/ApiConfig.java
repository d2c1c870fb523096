package com.altavia.yanaseb;

public class ApiConfig {

    protected String baseUrl = root() + "/api/1/databases/yanasseb/collections/li";
    /**
     * getBaseUrl and getKeyPath are concatenated without a separator into one request URL.
     */
    private String keyPath = "st?apiKey=API_KEY_PART_1";



    /**
     * The data API's root; the system property yanaseb.api.root points the app at another server.
     */
    static String root() {
        return System.getProperty("yanaseb.api.root", "https://api.mlab.com");
    }

    public String getBaseUrl () {
        return baseUrl;
    }

    public  String getKeyPath() {
        return keyPath;
    }

}
