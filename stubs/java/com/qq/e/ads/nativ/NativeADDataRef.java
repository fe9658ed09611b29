/*
 * Stand-in for the GDT SDK: one loaded native ad. A click opens its landing URL.
 */
package com.qq.e.ads.nativ;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class NativeADDataRef {

    private final String mTitle;
    private final String mDesc;
    private final String mIconUrl;
    private final String mImgUrl;
    private final String mLandingUrl;

    NativeADDataRef(String title, String desc, String iconUrl, String imgUrl, String landingUrl) {
        mTitle = title;
        mDesc = desc;
        mIconUrl = iconUrl;
        mImgUrl = imgUrl;
        mLandingUrl = landingUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    /** The stand-in has no server to count impressions on. */
    public void onExposured(View view) {
    }

    /**
     * This stub only opens the landing URL in a browser, while the GDT SDK also records the click
     * itself.
     */
    public void onClicked(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLandingUrl));
        try {
            view.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
