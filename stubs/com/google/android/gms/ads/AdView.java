// Stand-in for Google Mobile Ads' banner AdView (com.google.android.gms.ads), which is not served
// here. There is no ad server: loading puts a plain placeholder of the banner's size into the view
// and tells the listener the ad has loaded; a tap on it is reported as the ad being opened.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The placeholder is added on the view's thread, as the real banner arrives there.
     */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adListener != null) {
                            adListener.onAdOpened();
                        }
                    }
                });
                removeAllViews();
                addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density),
                        (int) (adSize.getHeight() * density), Gravity.CENTER));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
