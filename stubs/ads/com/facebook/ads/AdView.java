// Stand-in for the Audience Network ad SDK, which is not served: a plain banner-sized view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void loadAd() {
        // Sets the text Ad at once, whereas the SDK fetches an ad over the network.
        setText("Ad");
    }

    public void destroy() {
        setText("");
    }
}
