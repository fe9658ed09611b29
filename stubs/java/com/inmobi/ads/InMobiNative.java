/*
 * Stand-in for the InMobi SDK's native ad. load: the content below, or failed when InMobiSdk has
 * no valid account id or the placement is not a positive number. The content is JSON with title
 * "InMobi ad <placement>", description, landingURL, icon.url and screenshots.url; the URLs start
 * with the System property "stubs.contentBase" (the stand-in server's address).
 */
package com.inmobi.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public class InMobiNative {

    public interface NativeAdListener {
        void onAdDismissed(InMobiNative ad);

        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    private static final Map<View, InMobiNative> sBound = new WeakHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final long mPlacementId;
    private final NativeAdListener mListener;
    private JSONObject mContent;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        mContext = context;
        mPlacementId = placementId;
        mListener = listener;
    }

    /** The stand-in sends no request that would carry them. */
    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        mHandler.post(() -> {
            InMobiAdRequestStatus error = InMobiAdRequestStatus.check(mPlacementId);
            if (error != null) {
                mContent = null;
                mListener.onAdLoadFailed(this, error);
                return;
            }
            String base = System.getProperty("stubs.contentBase", "");
            try {
                mContent = new JSONObject()
                        .put("title", "InMobi ad " + mPlacementId)
                        .put("description", "InMobi native ad for placement " + mPlacementId)
                        .put("landingURL", base + "sdk/landing?network=inmobi&placement=" + mPlacementId)
                        .put("icon", new JSONObject().put("url", base + "sdk/icon.png"))
                        .put("screenshots", new JSONObject().put("url", base + "sdk/image.png"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mListener.onAdLoadSucceeded(this);
        });
    }

    /** The loaded content as a JSON string, or null before a successful load. */
    public Object getAdContent() {
        return mContent == null ? null : mContent.toString();
    }

    /** Ties the view to the ad; the first bind of a view counts as the ad being displayed. */
    public static void bind(View view, InMobiNative ad) {
        if (sBound.put(view, ad) != ad) {
            ad.mHandler.post(() -> ad.mListener.onAdDisplayed(ad));
        }
    }

    public static void unbind(View view) {
        sBound.remove(view);
    }

    /** The stand-in has no server to count clicks on; the caller opens the landing page. */
    public void reportAdClick(Map<String, String> params) {
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        if (mContent == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContent.optString("landingURL")));
        try {
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        mHandler.post(() -> mListener.onUserLeftApplication(this));
    }
}
