/*
 * Requests playback info for a channel and keeps the server-side playback lease alive while the
 * channel plays. A successful response stores the channel id and, when it carries a lease lifetime
 * header, starts a loop on a Handler that sends a PUT heartbeat every half lifetime.
 * stopPlaybackHeartbeat cancels that loop and sends a DELETE to the same path to release the
 * lease. A failed request stops the heartbeat and maps the server's error key to a
 * PlaybackInfoError and a stream limit. The singleton shares static services, handlers and the
 * ANDROID_ID session id, so getInstance must run before any other call.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackHeartbeatResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpPlaybackInfoErrorResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoChannel;
import com.evlazo.android.fokusonlibrary.model.PlaybackInfoError;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.PlaybackInfoChannelTransformer;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

/**
 * One shared instance holds the lease state (channel id, lifetime, started flag), so a later
 * getInstance call keeps a running heartbeat.
 */
public class PlayerChannelController extends BaseController {
	private static final String TAG = PlayerChannelController.class.getSimpleName();

	private static final long PARENTAL_CONTROL_SESSION_REFRESH_INTERVAL = 10000L;

	/**
	 * Null while no screen is registered; both playback info callbacks check it before reporting
	 * anything.
	 */
	private OnPlayerChannelControllerPlaybackInfoListener mOnPlayerControllerPlaybackInfoListener;

	private static PlayerChannelController sInstance = null;
	private static PlaybackInfoChannelTransformer sPlaybackInfoTransformer;
	private static ChannelService sChannelService;
	private static UserService sUserService;
	/**
	 * Read from ANDROID_ID on each getInstance call and sent with the playback info request, every
	 * heartbeat and the release request.
	 */
	private static String sPlaybackSessionId;

	/**
	 * Taken from the playback info response, not from the Channel passed in; heartbeat and release
	 * URLs are built from it, and it stays at the long default 0 until a response arrives.
	 */
	private long mPlaybackChannelId;
	/**
	 * -1 means no active lease; once set from a header it is milliseconds and at least 10000.
	 */
	private long mPlaybackLeaseLifeTime = -1;
	/**
	 * Keeps a repeated successful playback info from starting a second loop while one is running.
	 */
	private boolean mPlaybackHeartbeatStarted = false;
	private static Handler sPlaybackHeartBeatHandler;
	/**
	 * Replaced on each start; the field, not a captured reference, is what the runnable reposts.
	 */
	private Runnable mPlaybackHeartBeatRunnable;
	private static Handler sParentalControlSessionRefreshHandler;
	private Runnable mParentalControlSessionRefreshRunnable;
	/**
	 * Filled from the player version before each playback info request and sent only on PUT
	 * heartbeats.
	 */
	private String mDeviceModel = "";

	/**
	 * Every call replaces the services; both handlers are made by the first call only, so a
	 * pending heartbeat stays on the handler that stopPlaybackHeartbeat removes it from. new
	 * Handler() binds to the calling thread's Looper, so this must be called on a thread that has
	 * one.
	 */
	public static PlayerChannelController getInstance(Context context) {
		// Must come first, because the services created below read getContext().
		setContext(context);

		if (sInstance == null) {
			sInstance = new PlayerChannelController();
		}

		sPlaybackSessionId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		sChannelService = new ChannelService(getContext());
		sUserService = new UserService(getContext());
		sPlaybackInfoTransformer = new PlaybackInfoChannelTransformer();
		if (sPlaybackHeartBeatHandler == null) {
			sPlaybackHeartBeatHandler = new Handler();
			sParentalControlSessionRefreshHandler = new Handler();
		}

		return sInstance;
	}

	/*
	 * Listener should be registered in Activity onStart().
	 */
	public void registerPlayerChannelControllerPlaybackInfoListener(OnPlayerChannelControllerPlaybackInfoListener listener) {
		mOnPlayerControllerPlaybackInfoListener = listener;
	}

	/*
	 * Listeners should be un-registered in Activity onStop() to not update
	 * screen after Activity is possibly destroyed.
	 */
	public void unRegisterPlayerChannelControllerPlaybackInfoListeners() {
		mOnPlayerControllerPlaybackInfoListener = null;
	}
	
	/**
	 * The result arrives later through the two listeners built below: success may start the
	 * heartbeat, failure stops it and reports the reason.
	 */
	public void getPlaybackInfoAndStartHeartBeat(
			final Channel channel, FoMediaPlayer foMediaPlayer) {
		mDeviceModel = foMediaPlayer.getFoPlayerVersion();
		
		sChannelService.getPlaybackInfo(channel, foMediaPlayer, sPlaybackSessionId, createPlaybackInfoSucccesListener(),
				createPlaybackInfoErrorListener());
	}

	private GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest> createPlaybackInfoSucccesListener() {
		return new GsonRequest.SuccessListener<HttpPlaybackInfoChannelResponse, HttpPlaybackInfoChannelRequest>() {

			@Override
			public void onResponse(
					HttpPlaybackInfoChannelResponse httpPlaybackInfoResponse,
					HttpPlaybackInfoChannelRequest httpPlaybackInfoRequest) {

				// Stored before the header check, so a running loop also targets the newly
				// returned channel from its next heartbeat on.
				mPlaybackChannelId = httpPlaybackInfoResponse.getChannelId();
				// Without headers or without the lifetime header, no heartbeat starts, but the
				// registered listener still gets the success.
				if (httpPlaybackInfoResponse.getHeaders() != null) {
					if (httpPlaybackInfoResponse.getHeaders().containsKey(
							"X-Playback-Lease-Lifetime")) {

						// The header is read as milliseconds and clamped to at least 10000. For
						// example, "4000" becomes a 10 s lifetime and "30000" stays 30 s; the
						// heartbeat goes out every half lifetime. A non-numeric value makes
						// parseLong throw.
						mPlaybackLeaseLifeTime = Long
								.parseLong(httpPlaybackInfoResponse
										.getHeaders()
										.get("X-Playback-Lease-Lifetime"));
						// Lease lifetime is never shorter than 10 seconds
						if (mPlaybackLeaseLifeTime < 10000L) {
							mPlaybackLeaseLifeTime = 10000L;
						}
						// If the loop already runs, only the lifetime changes, and that changes
						// the interval from the next cycle.
						if (!mPlaybackHeartbeatStarted) {
							startPlaybackHeartbeatThread();
						}
					}
				}

				if (mOnPlayerControllerPlaybackInfoListener != null) {
					mOnPlayerControllerPlaybackInfoListener
							.onPlayerChannelControllerPlaybackInfoSuccess(sPlaybackInfoTransformer
									.httpPlaybackInfoChannelResponseToPlaybackInfoChannel(httpPlaybackInfoResponse));
				}
			}
		};
	}

	private Response.ErrorListener createPlaybackInfoErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Only used in the catch branch, to read a stream limit out of the raw body.
				ChannelService channelService = new ChannelService(getContext());

				// With no listener registered the whole branch is skipped, including
				// stopPlaybackHeartbeat, so no release request is sent.
				if (mOnPlayerControllerPlaybackInfoListener != null) {
					// Sends the DELETE release and cancels pending runnables before the failure is
					// reported.
					stopPlaybackHeartbeat();

					NetworkStatus networkStatus = VolleyService
							.getVolleyErrorNetworkStatus(volleyError);

					// On a bad request the body is parsed as a JSON error. An error key other than
					// the three below is reported like other failures, with limit -1.
					if (networkStatus == NetworkStatus.BAD_REQUEST_ERROR) {
						Gson gson = new GsonBuilder().create();
						try {
							HttpPlaybackInfoErrorResponse httpPlaybackInfoErrorResponse = gson
									.fromJson(
											new String(
													volleyError.networkResponse.data),
											HttpPlaybackInfoErrorResponse.class);
							HttpPlaybackInfoErrorResponse.Elements elements = httpPlaybackInfoErrorResponse
									.getElements();

							// Keys are compared case-insensitively; each match reports its own
							// error type with the limit from the matching elements field, e.g.
							// "max-playback-leases-exceeded-channel" passes
							// getMaxChannelConcurrentStreams().
							if (httpPlaybackInfoErrorResponse
									.getErrorKey()
									.equalsIgnoreCase(
											"max-playback-leases-exceeded-channel")) {
								mOnPlayerControllerPlaybackInfoListener
										.onPlayerchannelControllerPlaybackInfoFailed(
												VolleyService
														.getVolleyErrorNetworkStatus(volleyError),
												PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CHANNEL,
												elements.getMaxChannelConcurrentStreams());
							} else if (httpPlaybackInfoErrorResponse
									.getErrorKey()
									.equalsIgnoreCase(
											"max-playback-leases-exceeded-concurrent")) {
								mOnPlayerControllerPlaybackInfoListener
										.onPlayerchannelControllerPlaybackInfoFailed(
												VolleyService
														.getVolleyErrorNetworkStatus(volleyError),
												PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT,
												elements.getMaxConcurrentStreams());
							} else if (httpPlaybackInfoErrorResponse
									.getErrorKey()
									.equalsIgnoreCase(
											"max-playback-leases-exceeded-device")) {
								mOnPlayerControllerPlaybackInfoListener
										.onPlayerchannelControllerPlaybackInfoFailed(
												VolleyService
														.getVolleyErrorNetworkStatus(volleyError),
												PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE,
												elements.getMaxDevices());
							} else {
								mOnPlayerControllerPlaybackInfoListener
										.onPlayerchannelControllerPlaybackInfoFailed(
												networkStatus,
												PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE,
												-1);
							}
						} catch (Exception e) {
							mOnPlayerControllerPlaybackInfoListener
									.onPlayerchannelControllerPlaybackInfoFailed(
											VolleyService
													.getVolleyErrorNetworkStatus(volleyError),
											PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_CONCURRENT,
											channelService
													.parseToManyConcurrentStreamsMessage(new String(
															volleyError.networkResponse.data)));
						}
					} else {
						// Errors other than a bad request are reported with the device error type
						// and limit -1.
						mOnPlayerControllerPlaybackInfoListener
								.onPlayerchannelControllerPlaybackInfoFailed(
										VolleyService
												.getVolleyErrorNetworkStatus(volleyError),
										PlaybackInfoError.MAX_PLAYBACK_LEASES_EXCEEDED_DEVICE,
										-1);

					}
				}
			}
		};
	}

	/**
	 * Posts the runnable to the handler created in getInstance, so heartbeats run on that
	 * handler's Looper thread.
	 */
	private void startPlaybackHeartbeatThread() {
		mPlaybackHeartbeatStarted = true;
		// Cancels a pending post of the previous runnable; otherwise it would run and post the new
		// runnable as well, leaving two heartbeats per cycle.
		sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);
		mPlaybackHeartBeatRunnable = new Runnable() {

			@Override
			public void run() {
				HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();
				RequestQueue rq = VolleyQueueSingleton.getInstance(
						getContext()).getRequestQueue();
				// Settings and the active user are read on each run, so a changed portal URL or
				// user applies to the next heartbeat.
				SettingService settingService = new SettingService(getContext());

				Setting setting = settingService.getSetting();
				User user = sUserService.getActiveUser();

				// For channel id 42 this is the portal URL followed by
				// "/auth/rs/channels/42/playing".
				String url = setting.getPortalClientUrl()
						+ String.format(
								"/auth/rs/channels/%s/playing",
								mPlaybackChannelId);

				httpPlaybackHeartbeatRequest.setUrl(url);

				// PUT renews the lease; the same path with DELETE in stopPlaybackHeartbeat
				// releases it.
				GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> heartBeatRequest = new GsonRequest<>(
						Request.Method.PUT, httpPlaybackHeartbeatRequest,
						HttpPlaybackHeartbeatResponse.class,
						createPlaybackHeartbeatSucccesListener(),
						createPlaybackHeatbeatErrorListener(),
						null,
						user);

				heartBeatRequest.setBodyContentType("application/json");
				heartBeatRequest.addHeader("X-Device-Model", mDeviceModel);
				heartBeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
				heartBeatRequest.addHeader("X-Guest-Login", "false");
				rq.add(heartBeatRequest);

				// The runnable reschedules itself at half the current lifetime, so the renewal
				// reaches the server before the lease ends, and a value updated by a heartbeat
				// response applies from the next cycle. Once stopPlaybackHeartbeat sets the
				// lifetime to -1, the loop ends.
				if (mPlaybackLeaseLifeTime > 0) {
					sPlaybackHeartBeatHandler.postDelayed(
							mPlaybackHeartBeatRunnable, mPlaybackLeaseLifeTime / 2);
				}
			}
		};
		// The first heartbeat is sent half a lifetime after start, not immediately. Playback info
		// has just acquired the lease.
		if (mPlaybackLeaseLifeTime > 0) {
			sPlaybackHeartBeatHandler.postDelayed(mPlaybackHeartBeatRunnable,
					mPlaybackLeaseLifeTime / 2);
		}

	}

	/**
	 * Sends the release even when no heartbeat was running, using whatever channel id was last
	 * stored.
	 */
	public void stopPlaybackHeartbeat() {
		mPlaybackHeartbeatStarted = false;
		// Setting -1 also keeps a runnable that is already executing from posting itself again,
		// because it checks the lifetime before reposting.
		mPlaybackLeaseLifeTime = -1;
		sPlaybackHeartBeatHandler.removeCallbacks(mPlaybackHeartBeatRunnable);
		sParentalControlSessionRefreshHandler
				.removeCallbacks(mParentalControlSessionRefreshRunnable);

		HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest = new HttpPlaybackHeartbeatRequest();
		RequestQueue rq = VolleyQueueSingleton
				.getInstance(getContext()).getRequestQueue();
		SettingService settingService = new SettingService(getContext());

		Setting setting = settingService.getSetting();
		User user = sUserService.getActiveUser();

		String url = setting.getPortalClientUrl()
				+ String.format(
						"/auth/rs/channels/%s/playing",
						mPlaybackChannelId);

		httpPlaybackHeartbeatRequest.setUrl(url);

		GsonRequest<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> heartBeatRequest = new GsonRequest<>(
				Request.Method.DELETE, httpPlaybackHeartbeatRequest,
				HttpPlaybackHeartbeatResponse.class,
				createPlaybackHeartbeatSucccesListener(),
				createPlaybackHeatbeatErrorListener(),
				null,
				user);

		heartBeatRequest.addHeader("Content-Type", "application/json");
		heartBeatRequest.addHeader("X-Playback-Session-Id", sPlaybackSessionId);
		// The DELETE reuses the heartbeat listeners, so its failure is only logged.
		rq.add(heartBeatRequest);
	}

	/**
	 * Only the lifetime is updated here; the running loop reads it at its next postDelayed call.
	 */
	private GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest> createPlaybackHeartbeatSucccesListener() {
		return new GsonRequest.SuccessListener<HttpPlaybackHeartbeatResponse, HttpPlaybackHeartbeatRequest>() {

			@Override
			public void onResponse(
					HttpPlaybackHeartbeatResponse httpPlaybackHeartbeatResponse,
					HttpPlaybackHeartbeatRequest httpPlaybackHeartbeatRequest) {

				if (httpPlaybackHeartbeatResponse.getHeaders() != null) {
					if (httpPlaybackHeartbeatResponse
							.getHeaders()
							.containsKey(
									"X-Playback-Lease-Lifetime")) {

						// For example, a header of "20000" makes the next heartbeat go out 10 s
						// after the current one; "5000" is clamped to 10000, giving 5 s.
						mPlaybackLeaseLifeTime = Long
								.parseLong(httpPlaybackHeartbeatResponse
										.getHeaders()
										.get("X-Playback-Lease-Lifetime"));

						if (mPlaybackLeaseLifeTime < 10000L) {
							mPlaybackLeaseLifeTime = 10000L;
						}
					}
				}
			}
		};
	}

	/**
	 * A failed heartbeat is only logged; the loop keeps its current interval and the lease is not
	 * requested again.
	 */
	private Response.ErrorListener createPlaybackHeatbeatErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d(TAG,
						"Could not invoke playback heartbeat on the server",
						volleyError);
			}
		};
	}

	/**
	 * Failed reports carry limit -1 when no limit could be read from the server response.
	 */
	public interface OnPlayerChannelControllerPlaybackInfoListener {
		void onPlayerChannelControllerPlaybackInfoSuccess(PlaybackInfoChannel playbackInfoChannel);

		void onPlayerchannelControllerPlaybackInfoFailed(
				NetworkStatus networkStatus,
				PlaybackInfoError playbackInfoError, int limit);
	}
}
