// Stand-in for the Audience Network ad SDK, which is not served: only what MainActivity calls.
package com.facebook.ads;

public class AdSize {
    /**
     * The SDK offers more sizes, such as BANNER_HEIGHT_90.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
