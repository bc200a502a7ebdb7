/*
 * Fragment that shows one AdMob banner inside a card and picks the ad unit and size from the
 * screen orientation and the screen height in dp. onCreateView inflates the card layout.
 * onActivityCreated measures the display, builds a new AdView, adds it to the card's content
 * layout and requests an ad, and onDestroyView releases it.
 */
package ixnevel.rezepte;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import hamburger.recipes.R;

import ixnevel.rezepte.utils.Tools;

public class NativeCardFragment extends Fragment {
    private AdView mAdView;

    private MyAdMobListener adListener = new MyAdMobListener(NativeCardFragment.this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_native, container, false);
    }

    @Override
    public void onDestroyView() {
        // Releases the AdView before the fragment's view hierarchy is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidthPixel = displaymetrics.widthPixels;
        int screenHeightPixel = displaymetrics.heightPixels;
        float density = displaymetrics.density;
        // Pixels divided by density give dp. Example: 1080x1920 px at density 3.0 is 360x640 dp;
        // in portrait, 640 > 540 picks the big unit at 250x370, while in landscape (1920x1080 px)
        // the height is 360 dp and gets the tiny unit at 200x230.
        float screenWidthDp = screenWidthPixel / density;
        float screenHeightDp = screenHeightPixel / density;

        float screenSizeDp = Math.min(screenWidthDp, screenHeightDp);
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Pick the ad unit and size that fit the screen height in dp
        AdSize adSize;
        String adUnitId = "";
        if (isLandscape) {
            if (screenHeightDp > 552.0) {
                adUnitId = getString( R.string.admobNativeAppsBigAdUnit);
                adSize = new AdSize(250, 370);
                Log.d("QQQ", "l3");
            } else if (screenHeightDp > 390.0) {
                adUnitId = getString(R.string.admobNativeAppsSmallAdUnit);
                adSize = new AdSize(250, 300);
                Log.d("QQQ", "l2");
            } else {
                adUnitId = getString(R.string.admobNativeAppsTinyAdUnit);
                adSize = new AdSize(200, 230);
                Log.d("QQQ", "l1");
            }
        } else {
            if (screenHeightDp > 540.0) {
                adUnitId = getString(R.string.admobNativeAppsBigAdUnit);
                adSize = new AdSize(250, 370);
                Log.d("QQQ", "p3");
            } else {
                adUnitId = getString(R.string.admobNativeAppsSmallAdUnit);
                adSize = new AdSize(250, 300);
                Log.d("QQQ", "p2");
            }
        }

        RelativeLayout cardContent = (RelativeLayout) getView().findViewById(R.id.contentLyt);
        // If the card already holds an ad view from an earlier pass, it is destroyed and removed,
        // so only one AdView with this id is in the card.
        if (cardContent.findViewById(R.id.adView) != null && mAdView != null) {
            mAdView.destroy();
            cardContent.removeView(mAdView);
        }
        mAdView = new AdView(getContext());
        mAdView.setId(R.id.adView);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(adSize);
        mAdView.setAdListener(adListener);
        cardContent.addView(mAdView);
        // The view has layout params only after addView, which gives the child RelativeLayout
        // params, so this cast must come after adding it; before that, getLayoutParams returns
        // null.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        AdRequest adRequest = Tools.getAdRequest();
        mAdView.loadAd(adRequest);
    }

    /**
     * Keeps a reference to the owning fragment; a successful load does nothing, and a failure only
     * logs, which leaves the card's slot without an ad.
     */
    class MyAdMobListener extends AdListener {
        final NativeCardFragment fragment;

        MyAdMobListener(NativeCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("aaa", "Error");
        }
    }
}
