/*
 * Base class for ad tiles. Subclasses look up their child views in init, which runs when the view
 * finishes inflating from XML. initWithAd then wires the click behaviour and reports an impression
 * on a shared background thread pool. A view built in code without inflation never gets
 * onFinishInflate, so its init never runs.
 */
package com.telsavan.applocker.ads.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import bodosoft.libs.imageloader.thread.ImageLoader;

import com.telsavan.applocker.ads.Ad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AdBaseView extends RelativeLayout {

    public static final String TAG = "AdView";
    /**
     * One static pool of three threads is shared by every ad view, so impression calls from all
     * tiles queue on it.
     */
    public static ExecutorService exec = Executors.newFixedThreadPool(3);

    public AdBaseView(Context context) {
        super(context);
    }

    public AdBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Runs before the superclass callback so subclass fields are ready as soon as inflation
        // completes.
        init(getContext());
        super.onFinishInflate();
    }

    public void initWithAd(final Ad ad, final ImageLoader imageLoader, final OnClickAdListener clickListener) {
        // The click does nothing unless a listener was given. The listener runs first, then the
        // click URL opens in a view activity; FLAG_ACTIVITY_NEW_TASK lets startActivity work when
        // the context is not an Activity.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    Log.v(TAG, "click: " + ad.getClickUrl());
                    clickListener.onClick(ad, v);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(browserIntent);
                }
            }
        });
        // Each call to initWithAd submits one more impression, so binding the same view again
        // reports again.
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ad.notifyImpression();
            }
        });
    }

    protected abstract void init(Context context);

    public interface OnClickAdListener {
        public void onClick(Ad ad, View view);
    }
}
