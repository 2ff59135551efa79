/*
 * Assembles an ad request string for a server hostname by handing inherited helpers a fixed
 * sequence of key/value pairs. Values come from ClientMetadata, LocationService, each adapter
 * configuration's bidding token, the consent sources held in inherited fields, RequestRateTracker
 * and ViewabilityManager. Location data is gathered only while personal information may be
 * collected. The returned string is the result of the inherited f() after every pair has been
 * passed.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.mopub.common.AdUrlGenerator;
import com.mopub.common.AdapterConfiguration;
import com.mopub.common.AdapterConfigurationManager;
import com.mopub.common.ClientMetadata;
import com.mopub.common.LocationService;
import com.mopub.common.MoPub;
import com.mopub.common.Preconditions;
import com.mopub.common.ViewabilityManager;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.common.util.DateAndTime;
import com.mopub.network.RequestRateTracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAdUrlGenerator extends AdUrlGenerator {
    public WebViewAdUrlGenerator(Context context) {
        super(context);
    }

    @Override
    public String generateUrlString(String serverHostname) {
        // The hostname and path are passed before any key/value pair, and the pairs then follow in
        // a fixed order.
        g(serverHostname, "/m/ad");
        b("v", "6");

        final ClientMetadata clientMetadata = ClientMetadata.getInstance(e_4);
        b("id", f);
        b("nv", clientMetadata.getSdkVersion());

        d();
        e();

        h(clientMetadata.getDeviceManufacturer(),
                clientMetadata.getDeviceModel(),
                clientMetadata.getDeviceProduct());

        final String appPackageName = clientMetadata.getAppPackageName();
        if (!TextUtils.isEmpty(appPackageName)) {
            b("bundle", appPackageName);
        }

        b("q", g);

        // Keyword and location pairs are passed only while MoPub.canCollectPersonalInformation()
        // returns true. It is checked again before each group, so a false answer at any check
        // drops that group.
        if (MoPub.canCollectPersonalInformation()) {
            String userDataKeywords = h;
            if (MoPub.canCollectPersonalInformation()) {
                b("user_data_q", userDataKeywords);
            }

            if (MoPub.canCollectPersonalInformation()) {
                final Location lastKnownLocation = LocationService.getLastKnownLocation(
                        e_4
                );
                if (lastKnownLocation != null) {
                    // For a fix at 51.5, -0.12 with an accuracy of 12.9 m, "ll" gets "51.5,-0.12"
                    // and "lla" gets "12", because the cast truncates.
                    b("ll",
                            lastKnownLocation.getLatitude() + "," + lastKnownLocation.getLongitude()
                    );
                    b("lla",
                            String.valueOf((int) lastKnownLocation.getAccuracy())
                    );

                    Preconditions.checkNotNull(lastKnownLocation);
                    final long locationTimeInMillis = lastKnownLocation.getTime();
                    // The age of the fix in milliseconds: at 10000 with a fix time of 7500 the
                    // value is "2500". Ages above Integer.MAX_VALUE, about 24.8 days, wrap when
                    // cast to int.
                    b("llf",
                            String.valueOf(
                                    (int) ((System.currentTimeMillis() - locationTimeInMillis))
                            )
                    );

                    b("llsdk", "1");
                }
            }
        }

        b("z", DateAndTime.getTimeZoneOffsetString());
        b("o", clientMetadata.getOrientationString());

        final Point deviceDimensions = clientMetadata.getDeviceDimensions();

        Point maxAdSize = this.i;
        WindowInsets windowInsets = this.j;
        // When this.i is null both limits stay 0, so "cw" and "ch" become "0" on either branch.
        int maxWidth = 0;
        int maxHeight = 0;
        if (maxAdSize != null) {
            maxWidth = maxAdSize.x;
            maxHeight = maxAdSize.y;
        }

        // On API 28 and up with a display cutout, each limit is capped by the screen size minus
        // the cutout's safe insets. A height of 2340 with a top inset of 80 gives 2260, so a limit
        // of 2000 sends "2000".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && windowInsets != null
                && windowInsets.getDisplayCutout() != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            int safeAreaWidth = deviceDimensions.x
                    - displayCutout.getSafeInsetLeft()
                    - displayCutout.getSafeInsetRight();
            int safeAreaHeight = deviceDimensions.y
                    - displayCutout.getSafeInsetTop()
                    - displayCutout.getSafeInsetBottom();
            b("cw", "" + Math.min(safeAreaWidth, maxWidth));
            b("ch", "" + Math.min(safeAreaHeight, maxHeight));
        } else {
            b("cw", "" + maxWidth);
            b("ch", "" + maxHeight);
        }
        // "w" and "h" carry the full device size, with no cutout subtracted.
        b("w", "" + deviceDimensions.x);
        b("h", "" + deviceDimensions.y);

        b("sc", "" + clientMetadata.getDensity());

        final String networkOperator = clientMetadata.getNetworkOperatorForUrl();
        // The operator string is split after its third character: "123456" gives mcc "123" and mnc
        // "456". A string of three or fewer characters goes wholly to mcc with an empty mnc, and
        // null gives two empty strings.
        b("mcc",
                networkOperator == null ? "" : networkOperator.substring(0, Math.min(3, networkOperator.length())));
        b("mnc",
                networkOperator == null ? "" : networkOperator.substring(Math.min(3, networkOperator.length())));
        b("iso", clientMetadata.getIsoCountryCode());
        b("cn", clientMetadata.getNetworkOperatorName());
        b("ct", clientMetadata.getActiveNetworkType().toString());
        b("av", clientMetadata.getAppVersion());

        // Collect the bidding tokens of all configured adapters as JSON
        final Context context = e_4;
        Preconditions.checkNotNull(context);
        final AdapterConfigurationManager adapterConfigurationManager = MoPub.g;
        String bidderTokens = null;
        if (adapterConfigurationManager != null) {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(context);
            final Map<String, AdapterConfiguration> adapterConfigurations = adapterConfigurationManager.a_4;
            JSONObject tokens = null;
            // tokens is created only when the first non-empty bidding token is found, so with no
            // adapters or no tokens bidderTokens stays null. Otherwise each entry is keyed by
            // network name and holds an object with a "token" field.
            if (adapterConfigurations != null && !adapterConfigurations.isEmpty()) {
                for (AdapterConfiguration configuration : adapterConfigurations.values()) {
                    try {
                        final String biddingToken = configuration.getBiddingToken(context);
                        if (TextUtils.isEmpty(biddingToken)) {
                            continue;
                        }
                        final JSONObject token = new JSONObject();
                        token.put("token", biddingToken);
                        if (tokens == null) {
                            tokens = new JSONObject();
                        }
                        // JSONObject.put replaces an earlier entry with the same network name, so
                        // the last adapter reporting that name wins.
                        tokens.put(configuration.getMoPubNetworkName(), token);
                    } catch (JSONException exception) {
                        MoPubLog.log(MoPubLog.SdkLogEvent.ERROR,
                                "JSON parsing failed for MoPub network name: "
                                        + configuration.getMoPubNetworkName());
                    }
                }
            }
            if (tokens != null) {
                bidderTokens = tokens.toString();
            }
        }
        b("abt", bidderTokens);

        c();

        // Each privacy pair below is passed only when its source, this.k or this.l, is non-null.
        PersonalInfoManager personalInfoManager = this.k;
        if (personalInfoManager != null) {
            a("gdpr_applies", personalInfoManager.gdprApplies());
        }

        ConsentData consentData = this.l;
        if (consentData != null) {
            a("force_gdpr_applies", consentData.isForceGdprApplies());
        }

        if (personalInfoManager != null) {
            b("current_consent_status", personalInfoManager.getPersonalInfoConsentStatus().getValue());
        }

        if (consentData != null) {
            b("consented_privacy_policy_version", consentData.getConsentedPrivacyPolicyVersion());
        }

        if (consentData != null) {
            b("consented_vendor_list_version", consentData.getConsentedVendorListVersion());
        }

        final RequestRateTracker.TimeRecord requestRateInfo = RequestRateTracker.getInstance().getRecordForAdUnit(f);
        // Backoff pairs are sent only for a record whose block interval is at least 1 ms; a
        // missing record or an interval of 0 leaves both out.
        if (requestRateInfo != null && requestRateInfo.mBlockIntervalMs >= 1) {
            b("backoff_ms", String.valueOf(requestRateInfo.mBlockIntervalMs));
            b("backoff_reason", requestRateInfo.mReason);
        }

        // "vv" is "4" when viewability is enabled and "0" otherwise.
        b("vv", String.valueOf(ViewabilityManager.isViewabilityEnabled() ? 4  : 0));
        Preconditions.checkUiThread("getOmidVersion() must be called on the UI thread.");
        b("vver", "1.3.4-Mopub");

        b("mr", "1");

        return f();
    }
}
