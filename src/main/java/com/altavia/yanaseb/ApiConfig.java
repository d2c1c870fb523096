package com.altavia.yanaseb;

public class ApiConfig {

    protected String baseUrl = "https://api.mlab.com/api/1/databases/yanasseb/collections/li";
    /**
     * getBaseUrl and getKeyPath are concatenated without a separator into one request URL.
     */
    private String keyPath = "st?apiKey=API_KEY_PART_1";



    public String getBaseUrl () {
        return baseUrl;
    }

    public  String getKeyPath() {
        return keyPath;
    }

}
