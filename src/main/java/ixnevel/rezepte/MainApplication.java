/*
 * Application subclass that owns the app's single analytics switch and sends each user action to
 * Google Analytics and, when a manager is supplied, to Amazon Mobile Analytics. onCreate stores
 * the instance in a static field, plants a Timber tree that forwards some logs to Crashlytics, and
 * re-applies the stored opt-in state. Every event method first checks isTrackingEnabled, which
 * reads shared preferences once and then serves a cached Boolean, so calling
 * setEnableTracking(false) silences every later call. Callers get an AWS manager from
 * getAWSAnalyticsManager and pass it back into each event method, which accepts null; the GA side
 * goes through one lazily created, IP-anonymized tracker.
 */
package ixnevel.rezepte;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hamburger.recipes.R;

import java.util.HashMap;

import timber.log.Timber;

import ixnevel.rezepte.utils.ABTesting;
import ixnevel.rezepte.utils.AdConfiguration;
import ixnevel.rezepte.utils.Tools;

public class MainApplication extends Application {
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
    }

    private static MainApplication mInstance;
    /**
     * One tracker per enum key, created on the first getTracker call for that key; access goes
     * through getTracker's synchronization.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Boxed so that null means the value has not been read yet; isTrackingEnabled fills it from
     * preferences and setEnableTracking overwrites it, after which preferences are no longer read.
     */
    private Boolean mTrackingEnabled;

    public void setEnableTracking(boolean isEnabled) {
        if (isEnabled)
            Timber.i("t enabled");
        else
            Timber.i("t disabled");
        // The cache is set before the try, so isTrackingEnabled reports the new value even if the
        // GA or preference calls below throw.
        mTrackingEnabled = isEnabled;
        try {
            // The app-level GA opt-out is the inverse of the flag, so enabling tracking clears the
            // opt-out.
            GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!isEnabled);
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putBoolean(getString(R.string.com42sdkEnabled), isEnabled).apply();
        } catch (Exception e) {
            e.printStackTrace();
            // Logged at ERROR with a throwable, so once the Crashlytics tree is planted this
            // reaches Crashlytics.log, but only while tracking reads as enabled.
            Timber.e(e, "sEt");
        }
    }

    /**
     * Defaults to true when nothing is stored.
     */
    public boolean isTrackingEnabled() {
        // Stays false if reading the preference throws; mTrackingEnabled is then still null, so
        // the next call tries the read again.
        boolean trackingEnabled = false;
        if (mTrackingEnabled == null) {
            try {
                String key = getApplicationContext().getString(R.string.analyticsEnabledKey);
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getApplicationContext());
                // A missing key yields true, so a fresh install starts with tracking on.
                mTrackingEnabled = sharedPref.getBoolean(key, true);
                trackingEnabled = mTrackingEnabled;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            trackingEnabled = mTrackingEnabled;
        }
        return trackingEnabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the tree is planted: CrashReportingTree.log calls
        // getInstance().isTrackingEnabled() for every INFO-or-higher message, including the
        // Timber.i inside setEnableTracking two lines below.
        mInstance = this;
        Timber.plant(new CrashReportingTree());
        // Reads the stored choice (true if none is stored) and re-applies it, which sets the GA
        // opt-out and writes the value back to preferences.
        setEnableTracking(isTrackingEnabled());
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Synchronized so that two threads cannot both find the key missing and each build a tracker;
     * the tracking ID comes from a string resource.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(getString(R.string.gaTrackingId));
            t.setAnonymizeIp(true);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    private void sendEvent(Context ctx, String category, String action, String label) {
        if (isTrackingEnabled()) {
            // Throws ClassCastException if the context's application is not a MainApplication;
            // every public caller wraps this call in try/catch.
            MainApplication application = (MainApplication) ctx.getApplicationContext();
            Tracker t = application.getTracker(TrackerName.APP_TRACKER);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * The screen name is set on the shared tracker, so it stays on that tracker for later hits
     * until it is changed.
     */
    public void sendScreenView(Context ctx, String screenName) {
        if (isTrackingEnabled()) {
            MainApplication application = (MainApplication) ctx.getApplicationContext();
            Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Initializes the Facebook SDK on each resume before logging app activation; with tracking
     * off, neither step runs.
     */
    public void handleFBResume(Context ctx) {
        if (isTrackingEnabled()) {
            FacebookSdk.sdkInitialize(ctx);
            AppEventsLogger.activateApp(ctx.getApplicationContext(), getString(R.string.fbApplicationId));
        }
    }

    public void handleFBPause(Context ctx) {
        if (isTrackingEnabled())
            AppEventsLogger.deactivateApp(ctx, getString(R.string.fbApplicationId));
    }

    // AWS MOBILE ANALYTICS
    public MobileAnalyticsManager getAWSAnalyticsManager(Context context) {
        // Returns null when tracking is off or initialization fails; the event methods below skip
        // the AWS side when given null.
        MobileAnalyticsManager awsAnalytics = null;
            if (isTrackingEnabled()) {
                // Initialize Amazon Mobile Analytics with the app ID and the
                // Cognito identity pool ID.
                try {
                    awsAnalytics = MobileAnalyticsManager.getOrCreateInstance(context,
                            context.getString(R.string.awsMobileAnalyticsIdPrd),
                            context.getString(R.string.awsCognitoIdentityPoolIdPrd));
                } catch (InitializationException e) {
                    Log.e("aws", "Failed to initialize Amazon Mobile Analytics", e);
                }
            }
        return awsAnalytics;
    }

    /**
     * Pauses the session and then flushes queued events; both steps are skipped if tracking is off
     * or there is no manager.
     */
    public void handleAWSPause(MobileAnalyticsManager awsAnalytics) {
        if (isTrackingEnabled())
            if (awsAnalytics != null) {
                awsAnalytics.getSessionClient().pauseSession();
                awsAnalytics.getEventClient().submitEvents();
            }
    }

    public void handleAWSResume(MobileAnalyticsManager awsAnalytics) {
        if (isTrackingEnabled())
            if (awsAnalytics != null)
                awsAnalytics.getSessionClient().resumeSession();
    }

    /**
     * Adds a language attribute to each event: Tools.LANG.DE maps to de-DE and any other language
     * to en-GB. The variant attribute and the recording itself happen only with a non-null
     * manager.
     */
    private void recordAWSEventIncludingVariantName(Context context, MobileAnalyticsManager awsAnalytics, AnalyticsEvent event) {
        event.addAttribute("lang", Tools.LANG.DE == Tools.getLanguage(context) ? "de-DE" : "en-GB");
        if (awsAnalytics != null) {
            event.addAttribute("variant", ABTesting.getABVariant(context));
            awsAnalytics.getEventClient().recordEvent(event);
        }
    }

    /**
     * With a null awsAnalytics (tracking was off when it was fetched, or AWS failed to start) only
     * the GA event is sent.
     */
    public void onOpenWebHook(String name, String url, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(
                        context, awsAnalytics, awsAnalytics.getEventClient().createEvent("OpenWebHook")
                                .withAttribute("name", name)
                                .withAttribute("url", url)
                                .withAttribute("banner_home_enabled", AdConfiguration.shouldShowBannerHomeAd(context) ? "true" : "false")
                                .withAttribute("banner_list_enabled", AdConfiguration.shouldShowBannerListAd(context) ? "true" : "false")
                                .withAttribute("native_enabled", AdConfiguration.shouldShowNativeAd(context) ? "true" : "false")
                );
            try {
                // Any failure while sending the GA hit, including a context whose application is
                // not a MainApplication, is printed and swallowed, so analytics errors never reach
                // the caller.
                getInstance().sendEvent(context.getApplicationContext(), "recipe_list", "show_web_hook", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onOpenCategory(String category, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            // Same pattern as onOpenWebHook: an AWS event that carries the current ad flags as the
            // strings true or false, then a GA event in category recipe_list with the category as
            // its label.
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("OpenCategory")
                                .withAttribute("category", category)
                                .withAttribute("banner_home_enabled", AdConfiguration.shouldShowBannerHomeAd(context) ? "true" : "false")
                                .withAttribute("banner_list_enabled", AdConfiguration.shouldShowBannerListAd(context) ? "true" : "false")
                                .withAttribute("native_enabled", AdConfiguration.shouldShowNativeAd(context) ? "true" : "false")
                );
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe_list", "show_category", category);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPromoClicked(String who, String type, String promo_event, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("ClickPromo")
                                .withAttribute("location", who)
                                .withAttribute("type", type)
                                .withAttribute("optional_var", promo_event)
                );
            try {
                // The GA event uses the caller's values directly: location as category, type as
                // action, promo_event as label. For example, PromoteAppCardFragment sends
                // promo_inside_list, playstore_app and the package name.
                getInstance().sendEvent(context.getApplicationContext(), who, type, promo_event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBackPressed(MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("BackPressed"));
            try {
                // The GA label here is null, where most other methods pass an empty string.
                getInstance().sendEvent(context.getApplicationContext(), "UX", "onBackPressedLeavingApp", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onActionBarClick(String type, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("ActionBarClick").withAttribute("name", type));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "action_bar", type, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShare(String url, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("Share").withAttribute("url", url));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe", "share_via_intent", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onBookmark(String name, String id, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("Bookmark")
                                .withAttribute("name", name)
                                .withAttribute("id", id));
            try {
                // The recipe id becomes the GA action, while the AWS event carries both the name
                // and the id.
                getInstance().sendEvent(context.getApplicationContext(), "recipe_bookmark", id, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRemoveBookmark(String name, String id, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("RemoveBookmark")
                                .withAttribute("name", name)
                                .withAttribute("id", id));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe_remove_bookmark", id, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onOpenBookmarks(MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("OpenBookmarks"));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe_list", "show_bookmarks", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSearch(String searchquery, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("Search").withAttribute("name", searchquery));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe_list", "show_search_results", searchquery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onSearchNotFound(String searchquery, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("SearchNotFound").withAttribute("name", searchquery));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "recipe_list", "no_search_results", searchquery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRateUsDialog(String type, MobileAnalyticsManager awsAnalytics, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("RateUsDialog").withAttribute("name", type));
            try {
                getInstance().sendEvent(context.getApplicationContext(), "RateUsDialog", type, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShowInterstitial(MobileAnalyticsManager awsAnalytics, String name, Context context) {
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("ShowInterstitial").withAttribute("name", name));
            try {
                // The name goes only to AWS; the GA event is a fixed Action and ShowInterstitial
                // pair with an empty label.
                getInstance().sendEvent(context.getApplicationContext(), "Action", "ShowInterstitial", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onInstallReferrer(MobileAnalyticsManager awsAnalytics, Context context, String referrer, String source, String medium,
                                  String term, String content, String campaignName, String advertisingId) {
        // Only an AWS event is recorded; no GA hit is sent for install attribution.
        if (isTrackingEnabled()) {
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("InstalledWithReferrer")
                                .withAttribute("utm_source", source)
                                .withAttribute("utm_medium", medium)
                                .withAttribute("utm_term", term)
                                .withAttribute("utm_content", content)
                                .withAttribute("utm_campaign", campaignName)
                                .withAttribute("advertising_id", advertisingId));
        }
    }

    public void onFirstInstall(MobileAnalyticsManager awsAnalytics, Context context, String advertisingId) {
        if (isTrackingEnabled()) {
            // Like onInstallReferrer, this records only an AWS event and sends no GA hit.
            if (awsAnalytics != null)
                recordAWSEventIncludingVariantName(context, awsAnalytics,
                        awsAnalytics.getEventClient().createEvent("FirstInstall")
                                .withAttribute("advertising_id", advertisingId));
        }
    }

    /**
     * Timber CrashReportingTree
     */
    private static class CrashReportingTree extends Timber.Tree {

        /**
         * Example: Timber.e(e, "sEt") from setEnableTracking arrives here as ERROR with a
         * throwable and, if tracking is on, becomes a Crashlytics.log line with the message sEt;
         * the throwable itself is not sent.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {

            // Verbose and debug output is never forwarded.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            // Messages without a throwable are dropped at any priority, and so is everything while
            // tracking is off; INFO and ASSERT pass this check but match neither branch below, so
            // they are dropped as well.
            if (!MainApplication.getInstance().isTrackingEnabled() || t == null)
                return;

            if (priority == Log.ERROR) {
                Crashlytics.log(Log.ERROR, "RezepteSammlung", message);
            } else if (priority == Log.WARN) {
                Crashlytics.logException(t);
            }
        }
    }

    /**
     * Evaluates to "MainApplication".
     */
    public static final String TAG = MainApplication.class
            .getSimpleName();
}
