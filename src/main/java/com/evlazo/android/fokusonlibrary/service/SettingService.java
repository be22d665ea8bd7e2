/*
 * Builds the app's effective Setting by reading the stored settings row through the content
 * provider and then running one policy per field. Each policy either keeps the stored value or
 * replaces it with a string resource looked up by name in the package resolved at class load.
 * Boolean feature flags are read from resources once and cached in static fields shared by every
 * instance. getSetting marks that cache as bootstrapped only after all policies finish, and
 * resetBootstrap makes the next call read the resources again. updateSetting writes a Setting back
 * through the same provider URI. loadRequestRoutingUrl takes the router URL from getSetting and
 * queues a GET request for it on the shared Volley queue.
 */
package com.evlazo.android.fokusonlibrary.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.evlazo.android.fokusonlibrary.access.contentprovider.FokusOnContentProvider;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractSetting;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRoutingResponse;
import com.evlazo.android.fokusonlibrary.model.EndpointServiceException;
import com.evlazo.android.fokusonlibrary.model.RenderingMethod;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.transformer.SettingTransformer;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SettingService extends BaseService {

    private static final String TAG = SettingService.class.getSimpleName();

    /**
     * Resolved once, when the class loads. Every getIdentifier lookup below resolves resources in
     * this package, falling back to "com.evlazo.android".
     */
    public static final String PACKAGE_DEFINITION = initPackageDefinition();

    /**
     * Static, so it covers every instance: once any getSetting call completes, all eleven flag
     * getters below return their cached field instead of reading resources, until resetBootstrap
     * clears it.
     */
    private static boolean sSettingBootstrapped = false;

    /**
     * Each flag field is written only when its resource exists. A missing resource leaves the
     * field unchanged while the getter returns false, except for sAllowMobileAccess, which is then
     * set to true.
     */
    private static boolean sAllowMobileAccess = false;
    private static boolean sNpvrEnabledInApp = false;
    private static boolean sNpvrPlaybackEnabled = false;
    private static boolean sParentalLocksEnabled = false;
    private static boolean sShowFairWarningEnabledInApp = false;
    private static boolean sAutomaticSubtitleSelectionEnabled = false;
    private static boolean sSubtitlesEnabled = false;
    private static boolean sFavoritesEnabled = false;
    private static boolean sWidgetPortalCallbackClosedCaptionEnabled = false;
    private static boolean sWidgetPortalCallbackSubtitlesEnabled = false;
    private static boolean sVodEnabled = false;

    /**
     * Refreshed on every getSetting call from the stored flag, not from a resource, so it always
     * reflects the most recently read row.
     */
    private static boolean sPortalUrlModified = false;
    private static boolean sRenderingMethodModified = false;

    /**
     * Source of the content resolver, of every resource lookup, and of the Volley queue singleton.
     */
    private Context mContext;
    private SettingTransformer mSettingTransformer;


    /**
     * Each instance gets its own transformer, but the flag cache it reads through is static and
     * shared with every other instance.
     */
    public SettingService(final Context context) {
        this.mContext = context;
        mSettingTransformer = new SettingTransformer();
    }


    /**
     * Passes no selection or selection arguments, so which rows the update touches is left to the
     * provider behind CONTENT_URI. The returned row count is ignored.
     */
    public void updateSetting(final Setting setting) {
        final ContentValues values = mSettingTransformer.settingToContentValues(setting);
        mContext.getContentResolver().update(
                ContentProviderContractSetting.CONTENT_URI,
                values,
                null,
                null);
    }


    /**
     * Stored values are kept or replaced by client resources, one policy per field. Missing
     * required string resources throw EndpointServiceException.
     */
    public Setting getSetting() {
        // The projection comes from the settings contract and there is no selection or sort order,
        // so which row becomes the Setting depends on cursorToSetting.
        final Cursor cursor = mContext.getContentResolver().query(
                ContentProviderContractSetting.CONTENT_URI, ContentProviderContractSetting.SETTING_PROJECTION, null, null, null);

        final Setting setting = mSettingTransformer.cursorToSetting(cursor);
        // cursorToSetting has already read the cursor; closed here, it stays closed when a policy
        // below throws.
        cursor.close();

        // Policies
        setting.setPortalClientUrl(getPortalClientBaseUrl(setting));
        // This field keys off isSettingsModified rather than the portal-URL flag. A stored
        // sub-page therefore survives only when the general modified flag is set, even if the
        // portal URL was edited.
        setting.setPortalClientSubPage(getPortalClientSubPage(setting));
        // These flag setters take no Setting argument, so whatever the row held for these fields
        // is always overwritten by a resource value or a cached value.
        setting.setAllowMobileNetworkAccess(isAllowMobileAccess());
        // The DRM fields keep stored values more readily than the portal fields do. The id is
        // replaced only when it is empty or null, the URL only when it is null, and the port only
        // when it is zero.
        setting.setDrmCasId(getDrmCasId(setting));
        setting.setDrmCasUrl(getDrmCasUrl(setting));
        setting.setDrmCasPort(getDrmCasPort(setting));
        setting.setNpvrEnabledInApp(isNpvrEnabled());
        setting.setNpvrPlaybackEnabled(isNpvrPlayoutEnabled());
        setting.setParentalLocksEnabled(isParentalLocksEnabled());
        setting.setShowFairWarningEnabledInApp(isFairWarningEnabled());
        setting.setAutomaticSubtitleSelectionEnabled(isAutomaticSubtitleSelectionEnabled());
        setting.setSubtitlesEnabled(isSubtitlesEnabled());
        // The rendering method follows the same rule as the sub-page: it is replaced from
        // resources unless isSettingsModified is set and a value is present.
        setting.setRenderingMethod(getRenderingMethod(setting));
        setting.setFavoritesEnabled(isFavoritesEnabled());
        setting.setWidgetPortalCallbackClosedCaptionEnabled(isWidgetPortalCallbackClosedCaptionEnabled());
        setting.setWidgetPortalCallbackSubtitlesEnabled(isWidgetPortalCallbackSubtitlesEnabled());
        setting.setVodEnabledInApp(isVodEnabled());

        // The decoders treat zero as unset, so a stored 0 always triggers a resource read.
        setting.setFoMediaPlayerVideoDecoder(getVideoDecoder(setting));
        setting.setFoMediaPlayerAudioDecoder(getAudioDecoder(setting));
        setting.setRedirectRouterUrl(getRedirectRouterUrl(setting));

        // The stored modified flag is passed through unchanged and also copied into
        // sPortalUrlModified.
        setting.setPortalClientUrlModified(isPortalUrlModified(setting) );

        // This is reached only when no policy threw. If, say, the decoder_audio resource is
        // missing, EndpointServiceException escapes and the marker stays false, so the next call
        // reads every flag resource again, although flags read earlier in this call are already
        // stored in their static fields.
        sSettingBootstrapped = true;
        return setting;
    }


    /**
     * An instance method that clears static state, so it affects all instances; the next
     * getSetting on any of them re-reads every flag resource.
     */
    public void resetBootstrap() {
        sSettingBootstrapped = false;
    }

    /**
     * Loads client.provider.PackageDefinition through the content provider's class loader and
     * reads its PACKAGE_DEFINITION field with get(null), which requires the field to be static. On
     * any of the four caught reflection failures the error is logged and "com.evlazo.android" is
     * returned. For example, when the class is absent, ClassNotFoundException is logged and the
     * default comes back.
     */
    public static String initPackageDefinition() {
        String packageDef = "com.evlazo.android";
        try {
            Class packageDefinitionClass = FokusOnContentProvider.class.getClassLoader().loadClass("client.provider.PackageDefinition");
            Field field = packageDefinitionClass.getDeclaredField("PACKAGE_DEFINITION");
            // toString is applied to whatever the field holds, so the field does not have to be
            // declared as a String.
            packageDef = field.get(null).toString();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Exception", e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception", e);
        }
        return packageDef;
    }

    /**
     * A stored URL survives only when it is non-empty and isPortalClientUrlModified is true. For
     * example, a non-empty stored URL whose modified flag is false is still replaced by
     * url_base_client_portal.
     */
    private String getPortalClientBaseUrl(final Setting setting) {
        String portalUrl = setting.getPortalClientUrl();
        if ("".equals(portalUrl) || portalUrl == null || !setting.isPortalClientUrlModified()) {
            try {
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException. The catch below turns that into
                // EndpointServiceException; the other try blocks in this class use the same
                // mechanism.
                final int clientPortalResId = mContext.getResources().getIdentifier("url_base_client_portal", "string", PACKAGE_DEFINITION);
                portalUrl = mContext.getString(clientPortalResId);
            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource url_base_client_portal defined in String.xml");
            }
        }
        return portalUrl;
    }

    /**
     * This has a side effect: besides returning the stored flag, it overwrites the static
     * sPortalUrlModified on each call.
     */
    private boolean isPortalUrlModified( final Setting setting) {
        sPortalUrlModified = setting.isPortalClientUrlModified();
        return sPortalUrlModified;
    }


    private String getPortalClientSubPage(final Setting setting) {
        String path = setting.getPortalClientSubPage();
        if ("".equals(path) || path == null || !setting.isSettingsModified()) {
            try {
                final int clientPortalResId = mContext.getResources().getIdentifier("subpage_widget_portal", "string",  PACKAGE_DEFINITION);
                path = mContext.getString(clientPortalResId);
            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource subpage_widget_portal defined in String.xml");
            }
        }
        return path;
    }

    private String getDrmCasUrl(final Setting setting) {
        String drmCasUrl = setting.getDrmCasUrl();
        // Only null triggers the fallback, so an empty stored URL is kept as it is, unlike the id
        // and router URL, where empty also triggers it.
        if (drmCasUrl == null) {
            Log.v(TAG, "No drmCasUrl url found - fetch it from the client...");
            try {
                final int drmCasUrlResId = mContext.getResources().getIdentifier("drm_cas_url", "string", PACKAGE_DEFINITION);
                drmCasUrl = mContext.getString(drmCasUrlResId);
            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource drm_cas_url defined in String.xml");
            }
        }
        return drmCasUrl;
    }

    /**
     * A stored zero means unset. The whole lookup, including the parse, sits inside one try, so
     * any failure surfaces as the missing-resource exception.
     */
    private int getDrmCasPort(final Setting setting) {
        int drmCasPort = setting.getDrmCasPort();

        try {
            if (drmCasPort == 0) {
                final int drmCasPortResId = mContext.getResources().getIdentifier("drm_cas_port", "string", PACKAGE_DEFINITION);
                final String drmCasPortString = mContext.getString(drmCasPortResId);

                // An empty drm_cas_port resource is not an error; it yields port 80.
                if( drmCasPortString.equals("") )
                {
                    drmCasPort = 80;
                }
                else
                {
                    // For example, "8080" parses to 8080. A non-numeric value such as "abc" throws
                    // NumberFormatException, which is reported with the missing-resource message.
                    drmCasPort = Integer.parseInt(drmCasPortString);
                }
            }

        } catch (final Exception e) {
            throw new EndpointServiceException("No string resource drm_cas_port defined in String.xml");
        }

        return drmCasPort;
    }

    private String getDrmCasId(final Setting setting) {
        String drmCasId = setting.getDrmCasId();

        // The empty check comes first; it is harmless for null because "".equals(null) is false.
        if ("".equals(drmCasId) || drmCasId == null) {
            try {
                final int drmCasIdResId = mContext.getResources().getIdentifier("drm_cas_id", "string", PACKAGE_DEFINITION);
                drmCasId = mContext.getString(drmCasIdResId);

            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource drm_cas_id defined in String.xml");
            }
        }

        return drmCasId;
    }

    private String getRedirectRouterUrl(final Setting setting) {
        String redirectRouterUrl = setting.getRedirectRouterUrl();

        // Empty and null both fall back to url_request_router, which loadRequestRoutingUrl uses as
        // the target of its GET request.
        if ("".equals(redirectRouterUrl) || redirectRouterUrl == null) {
            try {
                final int redirectRouterUrlResId = mContext.getResources().getIdentifier("url_request_router", "string", PACKAGE_DEFINITION);
                redirectRouterUrl = mContext.getString(redirectRouterUrlResId);

            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource url_request_router defined in String.xml");
            }
        }

        return redirectRouterUrl;
    }

    /**
     * If the stored value is 0, decoder_video is read and parsed. A resource of "2" yields 2,
     * while a missing or non-numeric resource throws EndpointServiceException.
     */
    private int getVideoDecoder(final Setting setting) {
        int videoDecoder = setting.getFoMediaPlayerVideoDecoder();
        if (videoDecoder == 0) {
            Log.v(TAG, "No videoDecoder definition found - fetch it from the client...");
            try {
                final int videoDecoderResId = mContext.getResources().getIdentifier("decoder_video", "string", PACKAGE_DEFINITION);
                videoDecoder = Integer.parseInt(mContext.getString(videoDecoderResId));
            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource decoder_video defined in String.xml");
            }
        }
        return videoDecoder;
    }

    /**
     * Mirrors getVideoDecoder, using the decoder_audio resource and the audio field.
     */
    private int getAudioDecoder(final Setting setting) {
        int audioDecoder = setting.getFoMediaPlayerAudioDecoder();
        if (audioDecoder == 0) {
            Log.v(TAG, "No audioDecoder definition found - fetch it from the client...");
            try {
                final int audioDecoderResId = mContext.getResources().getIdentifier("decoder_audio", "string", PACKAGE_DEFINITION);
                audioDecoder = Integer.parseInt(mContext.getString(audioDecoderResId));
            } catch (final Exception e) {
                throw new EndpointServiceException("No string resource decoder_audio defined in String.xml");
            }
        }
        return audioDecoder;
    }

    private boolean isAllowMobileAccess() {
        boolean allowMobileAccess;

        // Unlike the other flags, the comparison is case-sensitive, so only exactly "true" enables
        // it. A missing resource yields true here rather than false, and is cached as true.
        if (sSettingBootstrapped) {
            return sAllowMobileAccess;
        }

        final int allowMobileAccessResId = mContext.getResources().getIdentifier("allow_mobile_network_access", "string", PACKAGE_DEFINITION);
        if (allowMobileAccessResId != 0) {
            final String allowMobileAccessString = mContext.getString(allowMobileAccessResId);
            sAllowMobileAccess = "true".equals(allowMobileAccessString);
            allowMobileAccess = sAllowMobileAccess;
        } else {
            sAllowMobileAccess = true;
            allowMobileAccess = true;
        }

        return allowMobileAccess;
    }

    /**
     * The comparison is case-insensitive, so "TRUE" or "True" enables the flag, and any other
     * text, including an empty string, disables it. A missing resource gives false for this call
     * without touching the cached field.
     */
    private boolean isNpvrEnabled() {
        boolean result;
        if (sSettingBootstrapped) {
            result = sNpvrEnabledInApp;
        } else {

            final int npvrEnabledResId = mContext.getResources().getIdentifier("npvr_enabled", "string", PACKAGE_DEFINITION);
            if (npvrEnabledResId != 0) {
                final String npvrEnabledString = mContext.getString(npvrEnabledResId);
                sNpvrEnabledInApp = "true".equalsIgnoreCase(npvrEnabledString);
                result = sNpvrEnabledInApp;
            } else {
                result = false;
            }
        }

        return result;
    }


    /**
     * Reads npvr_playout_enabled with the same case-insensitive rule and caching as isNpvrEnabled.
     */
    private boolean isNpvrPlayoutEnabled() {
        boolean result;
        if (sSettingBootstrapped) {
            result = sNpvrPlaybackEnabled;
        } else {

            final int npvrPlayoutEnabledResId = mContext.getResources().getIdentifier("npvr_playout_enabled", "string", PACKAGE_DEFINITION);
            if (npvrPlayoutEnabledResId != 0) {
                final String npvrPlayoutEnabledString = mContext.getString(npvrPlayoutEnabledResId);
                sNpvrPlaybackEnabled = "true".equalsIgnoreCase(npvrPlayoutEnabledString);
                result = sNpvrPlaybackEnabled;
            } else {
                result = false;
            }
        }

        return result;
    }

    private boolean isFairWarningEnabled() {
        boolean isFairWarningEnabled;

        if (sSettingBootstrapped) {
            return sShowFairWarningEnabledInApp;
        }

        // The resource consulted here is named ooh_fair_warning_enabled.
        final int fairWarningResId = mContext.getResources().getIdentifier("ooh_fair_warning_enabled", "string", PACKAGE_DEFINITION);
        if (fairWarningResId != 0) {
            final String fairWarningString = mContext.getString(fairWarningResId);
            sShowFairWarningEnabledInApp = "true".equalsIgnoreCase(fairWarningString);
            isFairWarningEnabled = sShowFairWarningEnabledInApp;
        } else {
            isFairWarningEnabled = false;
        }

        return isFairWarningEnabled;
    }

    /**
     * The resource read is enable_automatic_subtitle_selection.
     */
    private boolean isAutomaticSubtitleSelectionEnabled() {
        boolean isAutomaticSubtitleSelectionEnabled;

        if (sSettingBootstrapped) {
            return sAutomaticSubtitleSelectionEnabled;
        }

        final int automaticSubtitleSelectionResId = mContext.getResources().getIdentifier("enable_automatic_subtitle_selection", "string", PACKAGE_DEFINITION);
        if (automaticSubtitleSelectionResId != 0) {
            final String automaticSubtitleSelectionString = mContext.getString(automaticSubtitleSelectionResId);
            sAutomaticSubtitleSelectionEnabled = "true".equalsIgnoreCase(automaticSubtitleSelectionString);
            isAutomaticSubtitleSelectionEnabled = sAutomaticSubtitleSelectionEnabled;
        } else {
            isAutomaticSubtitleSelectionEnabled = false;
        }

        return isAutomaticSubtitleSelectionEnabled;
    }

    /**
     * Same pattern as the other flags: resource enable_subtitles, case-insensitive "true", false
     * when the resource is absent.
     */
    private boolean isSubtitlesEnabled() {
        boolean subtitlesEnabled;

        if (sSettingBootstrapped) {
            return sSubtitlesEnabled;
        }

        final int subtitlesResId = mContext.getResources().getIdentifier("enable_subtitles", "string", PACKAGE_DEFINITION);
        if (subtitlesResId != 0) {
            final String subtitlesString = mContext.getString(subtitlesResId);
            sSubtitlesEnabled = "true".equalsIgnoreCase(subtitlesString);
            subtitlesEnabled = sSubtitlesEnabled;
        } else {
            subtitlesEnabled = false;
        }

        return subtitlesEnabled;
    }

    /**
     * This value is not cached statically. Whenever the condition holds, the resource is read
     * again on every getSetting call, even after bootstrap.
     */
    private RenderingMethod getRenderingMethod(final Setting setting) {
        RenderingMethod renderingMethod = setting.getRenderingMethod();

        if (renderingMethod == null || "".equals(renderingMethod) || !setting.isSettingsModified()) {
            final int renderingMethodResId = mContext.getResources().getIdentifier("rendering_method", "string", PACKAGE_DEFINITION);
            // Unlike the string policies, a missing resource is detected here by the zero id
            // rather than by catching an exception, and it leads to the throw below.
            if (renderingMethodResId != 0) {
                final String renderingMethodStr = mContext.getString(renderingMethodResId);

                // Each comparison is a whole-string, case-insensitive match against an enum name,
                // so the order of the chain does not matter. For example, "hybrid_full" selects
                // HYBRID_FULL and "Native" selects NATIVE.
                if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.AUTOMATIC.name())) {
                    renderingMethod = RenderingMethod.AUTOMATIC;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.HYBRID.name())) {
                    renderingMethod = RenderingMethod.HYBRID;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.NATIVE.name())) {
                    renderingMethod = RenderingMethod.NATIVE;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.HYBRID_FULL.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_TEST.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL_TEST;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.AUTOMATIC_APILEVEL21.name())) {
                    renderingMethod = RenderingMethod.AUTOMATIC_APILEVEL21;
                } else if (renderingMethodStr.equalsIgnoreCase(RenderingMethod.HYBRID_FULL_APILEVEL21.name())) {
                    renderingMethod = RenderingMethod.HYBRID_FULL_APILEVEL21;
                } else {
                    // An unrecognised value, including an empty string, falls back to AUTOMATIC
                    // without raising an error.
                    renderingMethod = RenderingMethod.AUTOMATIC;
                }
            } else {
                throw new EndpointServiceException("No string resource rendering_method defined in String.xml");
            }
        }

        return renderingMethod;
    }

    /**
     * Reads parental_control_enabled; the flag is true only for a case-insensitive "true".
     */
    private boolean isParentalLocksEnabled() {
        boolean value;
        if (sSettingBootstrapped) {
            value = sParentalLocksEnabled;
        } else {
            final int resId = mContext.getResources().getIdentifier("parental_control_enabled", "string", PACKAGE_DEFINITION);
            if (resId != 0) {
                final String valueStr = mContext.getString(resId);
                sParentalLocksEnabled = "true".equalsIgnoreCase(valueStr);
                value = sParentalLocksEnabled;
            } else {
                value = false;
            }
        }

        return value;
    }

    /**
     * Reads favorites_enabled with the shared flag rules.
     */
    private boolean isFavoritesEnabled() {
        boolean value;
        if (sSettingBootstrapped) {
            value = sFavoritesEnabled;
        } else {
            final int resId = mContext.getResources().getIdentifier("favorites_enabled", "string", PACKAGE_DEFINITION);
            if (resId != 0) {
                final String valueStr = mContext.getString(resId);
                sFavoritesEnabled = "true".equalsIgnoreCase(valueStr);
                value = sFavoritesEnabled;
            } else {
                value = false;
            }
        }

        return value;
    }

    /**
     * Reads widget_portal_callback_closed_caption_enabled with the shared flag rules.
     */
    private boolean isWidgetPortalCallbackClosedCaptionEnabled() {
        boolean value;
        if (sSettingBootstrapped) {
            value = sWidgetPortalCallbackClosedCaptionEnabled;
        } else {
            final int resId = mContext.getResources().getIdentifier("widget_portal_callback_closed_caption_enabled", "string", PACKAGE_DEFINITION);
            if (resId != 0) {
                final String valueStr = mContext.getString(resId);
                sWidgetPortalCallbackClosedCaptionEnabled = "true".equalsIgnoreCase(valueStr);
                value = sWidgetPortalCallbackClosedCaptionEnabled;
            } else {
                value = false;
            }
        }

        return value;
    }

    /**
     * Reads widget_portal_callback_subtitles_enabled with the shared flag rules.
     */
    private boolean isWidgetPortalCallbackSubtitlesEnabled() {
        boolean value;
        if (sSettingBootstrapped) {
            value = sWidgetPortalCallbackSubtitlesEnabled;
        } else {
            final int resId = mContext.getResources().getIdentifier("widget_portal_callback_subtitles_enabled", "string", PACKAGE_DEFINITION);
            if (resId != 0) {
                final String valueStr = mContext.getString(resId);
                sWidgetPortalCallbackSubtitlesEnabled = "true".equalsIgnoreCase(valueStr);
                value = sWidgetPortalCallbackSubtitlesEnabled;
            } else {
                value = false;
            }
        }

        return value;
    }

    /**
     * Reads vod_enabled with the shared flag rules.
     */
    private boolean isVodEnabled() {
        boolean value;
        if (sSettingBootstrapped) {
            value = sVodEnabled;
        } else {
            final int resId = mContext.getResources().getIdentifier("vod_enabled", "string", PACKAGE_DEFINITION);
            if (resId != 0) {
                final String valueStr = mContext.getString(resId);
                sVodEnabled = "true".equalsIgnoreCase(valueStr);
                value = sVodEnabled;
            } else {
                value = false;
            }
        }

        return value;
    }


    /**
     * The result arrives later through the listeners. Any EndpointServiceException from resolving
     * settings is thrown synchronously, before anything is queued.
     */
    public void loadRequestRoutingUrl(
            GsonRequest.SuccessListener<HttpRoutingResponse, HttpRoutingRequest> successListener,
            Response.ErrorListener errorListener
    ) {
        // This runs the full getSetting path, including the provider query and every policy, only
        // to obtain the router URL, and as a side effect it marks the flag cache as bootstrapped.
        final String url = getSetting().getRedirectRouterUrl();

        final HttpRoutingRequest httpRoutingRequest = new HttpRoutingRequest();
        httpRoutingRequest.setUrl(url);

        // An empty parameter map, so the GET is sent to the router URL with no extra parameters
        // from here.
        final HashMap<String, String> params = new HashMap<>();
        final GsonRequest<HttpRoutingResponse, HttpRoutingRequest> requestRouterRequest =
                new GsonRequest<HttpRoutingResponse, HttpRoutingRequest>(
                        Request.Method.GET,
                        httpRoutingRequest,
                        HttpRoutingResponse.class,
                        successListener,
                        errorListener,
                        params,
                        null
                );

        // The queue is shared through the singleton for this Context. Adding the request returns
        // at once, and Volley performs the request asynchronously.
        final RequestQueue rq = VolleyQueueSingleton.getInstance(mContext).getRequestQueue();
        rq.add(requestRouterRequest);
    }
}
