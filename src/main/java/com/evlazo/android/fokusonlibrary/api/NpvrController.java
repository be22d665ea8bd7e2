/*
 * Coordinates network personal video recordings between REST calls, a local content provider and
 * UI listeners through one process-wide singleton. Loading, scheduling and deleting each hand
 * success and error listeners to NpvrService. Those callbacks write results into the local
 * recording table, updating first and inserting when no row matched, then report a NetworkStatus
 * to whichever listener is currently registered. After a load is stored, a scheduled recording is
 * written or a schedule request fails, a background task recomputes every recording's UI
 * parental-lock flag from its stored lock and the active user's age rating. getInstance must run
 * first because it creates the shared services the other methods use.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.CursorLoader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.ContentProviderContractPrograms;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingDeleteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRecordingScheduleResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Recording;
import com.evlazo.android.fokusonlibrary.model.RecordingParentalLock;
import com.evlazo.android.fokusonlibrary.model.RecordingScheduleState;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.NpvrTransformer;

import java.util.List;

public class NpvrController extends BaseController {

	private static final String TAG = NpvrController.class.getSimpleName();

	public interface OnRecordingStateChangedForProgramListener {
		void onRecordingChangedState(boolean isRecording);
	}

	/**
	 * Only one controller exists; the listener fields below hold a single listener each, so
	 * registering a new one replaces the previous one.
	 */
	private static NpvrController sInstance = null;
	private OnRecordingsLoaderListener mOnRecordingsLoaderListener;
	private OnRecordingsSchedulingListener mOnRecordingsSchedulingListener;
	private OnRecordingStateChangedForProgramListener mOnRecordingStateChangedForProgramListener;
	/**
	 * Private copy of the program being watched; the content observer updates its recording flag
	 * on each change.
	 */
	private Program mObservableProgram;
	/**
	 * Created once, together with sInstance, from the context passed to the first getInstance
	 * call; later calls do not recreate them.
	 */
	private static NpvrService sNpvrService = null;
	private static UserService sUserService = null;

	/**
	 * Get an instance of the NpvrController. This call will always return an
	 * instance to the controller.
	 * 
	 * @param context
	 */
	public static NpvrController getInstance(Context context) {
		// The context is replaced on every call, but the static services keep the one they were
		// built with.
		BaseController.setContext(context);
		if (sInstance == null) {
			sInstance = new NpvrController();
			sUserService = new UserService(BaseController.getContext());
			sNpvrService = new NpvrService(BaseController.getContext());
		}
		return sInstance;
	}

	public void registerOnRecordingsLoaderListener(OnRecordingsLoaderListener onRecordingsLoaderListener) {
		mOnRecordingsLoaderListener = onRecordingsLoaderListener;
	}

	public void unRegisterOnRecordingsLoaderListener() {
		mOnRecordingsLoaderListener = null;
	}

	public void registerOnRecordingSchedulingListener(OnRecordingsSchedulingListener onRecordingsSchedulingListener) {
		mOnRecordingsSchedulingListener = onRecordingsSchedulingListener;
	}

	public void unRegisterOnRecordingsSchedulingListener() {
		mOnRecordingsSchedulingListener = null;
	}

	public void registerOnRecordingStateChangedForProgramListener(Program program,
			OnRecordingStateChangedForProgramListener recordingChangedStateListener) {
		// Passing a null program keeps whatever program was observed before, while the listener is
		// still replaced.
		mOnRecordingStateChangedForProgramListener = recordingChangedStateListener;
		if (program != null) {
			try {
				// A clone is stored so that setRecording in the observer changes only this copy,
				// not the caller's object.
				mObservableProgram = (Program) program.clone();
			} catch (CloneNotSupportedException e) {

			}
		}
		// Unregistering first means repeated registrations leave exactly one observer attached;
		// notifyForDescendants is true, so changes on child URIs of the programs URI also trigger
		// it.
		getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
		getContext().getContentResolver().registerContentObserver(ContentProviderContractPrograms.CONTENT_URI, true,
				recordingContentObserver);
	}

	public void unRegisterRecordingStateChangedForProgramListener() {
		mOnRecordingStateChangedForProgramListener = null;
		getContext().getContentResolver().unregisterContentObserver(recordingContentObserver);
	}

	/**
	 * Returns the last row of the program's recordings cursor when several match, or null when the
	 * cursor is empty; the cursor is closed in both cases.
	 */
	public Recording getRecording(Program program) {
		Recording recording = null;
		Cursor cursor = sNpvrService.getAllRecordingsCursor(program);
		if (cursor.moveToLast()) {
			NpvrTransformer npvrTransformer = new NpvrTransformer();
			recording = npvrTransformer.cursorToRecording(cursor);
		}
		cursor.close();
		return recording;
	}
	
	public Recording getRecording(long rowId) {
		return sNpvrService.getRecording(rowId);
	}

	/*
	 * Call to load all recordings from http REST endpoint. When loading
	 * succeeded or failed the onRecordingsLoadedListener is notified.
	 */
	public void loadRecordings(String foPlayerVersion) {
		// Fresh listeners are created per call; both report to the loader listener registered at
		// the time the response arrives.
		sNpvrService.loadRecordings(foPlayerVersion, createRecordingSuccessListener(), createRecordingErrorListener());
	}

	/**
	 * Runs on the shared thread pool, so lock flags are rewritten off the calling thread.
	 */
	public void syncParentalLocks() {
		SyncParentalLocksAllRecordingsTask syncParentalLocksAllRecordingsTask = new SyncParentalLocksAllRecordingsTask();
		syncParentalLocksAllRecordingsTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR);
	}

	/*
	 * Create success listener for recording response
	 */
	private GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest> createRecordingSuccessListener() {

		return new GsonRequest.SuccessListener<HttpRecordingResponse[], HttpRecordingRequest>() {
			@Override
			public void onResponse(HttpRecordingResponse[] httpRecordingResponse, HttpRecordingRequest request) {

				// Database writes happen in the background, and the loader listener is told
				// SUCCESS right away, before those writes finish.
				AddRecordingsToDbAsyncTask addRecordingsToDbAsyncTask = new AddRecordingsToDbAsyncTask();
				addRecordingsToDbAsyncTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR,
						httpRecordingResponse);

				if (mOnRecordingsLoaderListener != null) {
					mOnRecordingsLoaderListener.onRecordingsLoaded(NetworkStatus.SUCCESS);
				}
			}
		};
	}

	/*
	 * Create an error listener for recording request
	 */
	private Response.ErrorListener createRecordingErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mOnRecordingsLoaderListener != null) {
					// The Volley error is mapped to a NetworkStatus so listeners see one status
					// type for success and failure.
					mOnRecordingsLoaderListener.onRecordingsLoaded(VolleyService.getVolleyErrorNetworkStatus(error));
				}
			}
		};
	}

	/*
	 * Observes program content changes and updates the recording state of the
	 * observed program
	 */
	ContentObserver recordingContentObserver = new ContentObserver(new Handler()) {

		// new Handler() binds to the looper of the thread that builds the controller, so onChange
		// is delivered on that thread.
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange);
			if (mOnRecordingStateChangedForProgramListener != null && mObservableProgram != null) {
				// Any change under the programs URI triggers a fresh lookup of whether the watched
				// program has a recording attached; the result is stored on the copy and passed
				// on.
				NpvrService npvrService = new NpvrService(BaseController.getContext());
				boolean isRecording = npvrService.hasProgramAttachedRecording(mObservableProgram);
				mObservableProgram.setRecording(isRecording);
				mOnRecordingStateChangedForProgramListener.onRecordingChangedState(isRecording);
			}

		};
	};

	/**
	 * Provide cursor loader to get list of ongoing/completed recordings
	 * 
	 * @return CursorLoader for ongoing/completed recordings
	 */
	public CursorLoader getActiveRecordingListCursorLoader() {
		// Each loader call builds a new NpvrService from the current context rather than using the
		// static one.
		NpvrService npvrService = new NpvrService(getContext());
		return npvrService.getRecordingListCursorLoader();
	}

	/**
	 * Provide cursor loader to get list of scheduled recordings
	 * 
	 * @return CursorLoader for scheduled recordings
	 */
	public CursorLoader getScheduledRecordingListCursorLoader() {
		NpvrService npvrService = new NpvrService(getContext());
		return npvrService.getScheduledListCursorLoader();
	}

	/**
	 * Call to schedule a recording for a program on a channel
	 * 
	 * @param foPlayerVersion Current foPlayerVersion
	 * @param program The program to schedule a recording for
	 * @param channel The channel to schedule a recording from
	 */
	public void scheduleRecording(String foPlayerVersion, final Program program, Channel channel) {
		// This request object only carries the channel and program for the error listener; the
		// success listener receives the request from the service's callback.
		final HttpRecordingScheduleRequest httpRecordingScheduleRequest = new HttpRecordingScheduleRequest(channel.getChannelId(), program.getStationId());
		httpRecordingScheduleRequest.setChannel(channel);
		httpRecordingScheduleRequest.setProgram(program);
		sNpvrService.scheduleRecording(foPlayerVersion, program, channel, createRecordingScheduleSuccessListener(), createCustomRecordingScheduleErrorListener(httpRecordingScheduleRequest));
	}

	/**
	 * Create success listener for a http recording schedule response
	 * 
	 * @return success listener for schedule recording
	 */
	private GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest> createRecordingScheduleSuccessListener() {
		return new GsonRequest.SuccessListener<HttpRecordingScheduleResponse, HttpRecordingScheduleRequest>() {
			@Override
			public void onResponse(HttpRecordingScheduleResponse httpRecordingScheduleResponse, HttpRecordingScheduleRequest httpRecordingScheduleRequest) {
				// The scheduling listener hears SUCCESS before the local database is written, and
				// whether or not a Location header is present.
				if (mOnRecordingsSchedulingListener != null) {
					mOnRecordingsSchedulingListener.onRecordingScheduled(NetworkStatus.SUCCESS, RecordingScheduleState.SUCCESS, httpRecordingScheduleRequest.getChannel(), httpRecordingScheduleRequest.getProgram());
				}

				NpvrService npvrService = new NpvrService(BaseController.getContext());

				// Insert the scheduled recording into database
				if (httpRecordingScheduleResponse.getHeaders().containsKey("Location")) {
					// The new recording's id is the text after the last slash of the Location
					// header; for example, a value ending in "/recordings/4711" gives 4711.
					// Without a slash, lastIndexOf returns -1, so the whole value is parsed, and
					// Long.valueOf throws NumberFormatException on non-numeric text.
					String location = httpRecordingScheduleResponse.getHeaders().get("Location");
					String customerRecordingIdStr = location.substring(location.lastIndexOf("/") + 1, location.length());
					long customerRecordingId = Long.valueOf(customerRecordingIdStr);

					Channel channel = httpRecordingScheduleRequest.getChannel();
					Program program = httpRecordingScheduleRequest.getProgram();

					ChannelService channelService = new ChannelService(BaseController.getContext());
					// Channel and program are reloaded from local storage by id, so the stored
					// recording is built from the persisted rows rather than the objects the
					// caller passed in.
					channel = channelService.getChannel(channel.getId());

					ProgramService programService = new ProgramService(BaseController.getContext());
					program = programService.getProgram(program.getId());

					NpvrTransformer npvrTransformer = new NpvrTransformer();

					long recordingUpdateTimestamp = npvrService.getRecordingUpdateTimestamp();

					// -1 means no stored update timestamp, so the current time is used instead.
					if (recordingUpdateTimestamp == -1) {
						recordingUpdateTimestamp = System.currentTimeMillis();
					}

					RecordingParentalLock recordingParentalLock = getRecordingParentalLock(channel);

					Recording recording = npvrTransformer.programAndChannelToRecording(program, channel, customerRecordingId, recordingUpdateTimestamp, recordingParentalLock, "");
					// An update returning 0 rows means the id is not stored yet, so the recording
					// is inserted; this avoids duplicate rows when a load already wrote it.
					if (npvrService.updateNewScheduledRecordingSynchonous(recording) == 0) {
						// record not existing insert the new record
						npvrService.insertNewScheduledRecording(recording);

					}

					// Synchronize parental locks
					syncParentalLocks();
				}

			}
		};
	}

	/**
	 * Derives a recording's lock from its channel. The result stays UNLOCKED when the channel is
	 * null or the stored FokusOn version is below 31500. Example at version 31500 or above: a
	 * parental-locked channel whose lock cannot be overwritten gives LOCKED. If it can be
	 * overwritten, ChannelLock LOCKED gives LOCKED, UNLOCKED gives UNLOCKED and clears the
	 * channel's UI flag, and any other value gives LOCKED. A channel without a parental lock
	 * simply follows ChannelLock.
	 */
	private RecordingParentalLock getRecordingParentalLock(Channel channel) {
		RecordingParentalLock recordingParentalLock = RecordingParentalLock.UNLOCKED;
		SettingController settingController = SettingController.getInstance(getContext());
		// Check if overwrite parental locks is activated
		boolean canOverWriteParentalLocks = settingController.loadCanOverwriteParentalLocks();
		Setting setting = settingController.getSetting();

		// Lock checks only apply from FokusOn version 31500 on
		if (setting.getFokusOnVersion() >= 31500L && channel != null) {

			if (channel.isParentalLock()) {
				// Can overwrite parental locks
				if (canOverWriteParentalLocks) {
					// Lock recording parental
					if (channel.getChannelLock() == ChannelLock.LOCKED) {
						recordingParentalLock = RecordingParentalLock.LOCKED;
					}

					// Unlock recording parental
					else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
						// Side effect: the channel object passed in is modified as well as the
						// result being chosen.
						channel.setUiParentalLocked(false);
						recordingParentalLock = RecordingParentalLock.UNLOCKED;
					}

					// Local parental locked
					else if (channel.isParentalLock()) {
						recordingParentalLock = RecordingParentalLock.LOCKED;
					}

					else {
						recordingParentalLock = RecordingParentalLock.UNLOCKED;
					}
				}

				// Make recording parental locked
				else {
					recordingParentalLock = RecordingParentalLock.LOCKED;
				}
			}

			else {
				if (channel.getChannelLock() == ChannelLock.LOCKED) {
					recordingParentalLock = RecordingParentalLock.LOCKED;
				} else {
					recordingParentalLock = RecordingParentalLock.UNLOCKED;
				}
			}

		}

		return recordingParentalLock;
	}

	/**
	 * Create an error listener for a recording schedule request
	 * 
	 * @return error listener for schedule recording
	 */
	private CustomErrorListener<HttpRecordingScheduleRequest> createCustomRecordingScheduleErrorListener(HttpRecordingScheduleRequest httpRecordingScheduleRequest) {
		// The request object is captured here and handed back to onError, giving the failure path
		// the channel and program to report.
		return new CustomErrorListener<HttpRecordingScheduleRequest>(new CustomErrorListener.OnCustomErrorListener<HttpRecordingScheduleRequest>() {
			@Override
			public void onError(VolleyError volleyError, HttpRecordingScheduleRequest httpRecordingScheduleRequest) {
				if (mOnRecordingsSchedulingListener != null) {

					NpvrService npvrService = new NpvrService(BaseController.getContext());
					RecordingScheduleState recordingScheduleState = RecordingScheduleState.UNKNOWN;
					// The schedule state is read from the response body when there is one; without
					// a body, for example on a timeout, it stays UNKNOWN.
					if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
						recordingScheduleState = npvrService.getRecordingScheduleState(new String(volleyError.networkResponse.data));
					}
					mOnRecordingsSchedulingListener.onRecordingScheduled(VolleyService.getVolleyErrorNetworkStatus(volleyError), recordingScheduleState, httpRecordingScheduleRequest.getChannel(), httpRecordingScheduleRequest.getProgram());
				}
				// Runs even when no scheduling listener is registered.
				syncParentalLocks();
			}
		}, httpRecordingScheduleRequest);
	}

	/**
	 * Delete a recording
	 * 
	 * @param recording
	 * @param foPlayerVersion
	 * @param deleteImmediately
	 */
	public void deleteRecording(Recording recording, String foPlayerVersion, boolean deleteImmediately) {
		// A null recording sends no request; the listener gets UNKOWN_ERROR instead.
		if (recording != null) {
			sNpvrService.deleteRecording(recording, foPlayerVersion, deleteImmediately, createRecordingDeleteSuccessListener(), createRecordingDeleteErrorListener(recording));
		} else {
			Log.e(TAG, "Recording is null - cannot be deleted");
			if (mOnRecordingsSchedulingListener != null) {
				mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.UNKOWN_ERROR);
			}
		}
	}

	/**
	 * Create success listener for a http recording delete response
	 */
	private GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest> createRecordingDeleteSuccessListener() {
		return new GsonRequest.SuccessListener<HttpRecordingDeleteResponse, HttpRecordingDeleteRequest>() {
			@Override
			public void onResponse(HttpRecordingDeleteResponse httpRecordingDeleteResponse, HttpRecordingDeleteRequest httpRecordingDeleteRequest) {
				NpvrService npvrService = new NpvrService(BaseController.getContext());
				// The local row is removed only when deleteImmediately is false.
				if (!httpRecordingDeleteRequest.isDeleteImmediately()) {
					npvrService.deleteRecording(httpRecordingDeleteRequest.getRecording());
				}

				if (mOnRecordingsSchedulingListener != null) {
					mOnRecordingsSchedulingListener.onRecordingDeleted(NetworkStatus.SUCCESS);
				}
			}
		};
	}

	/**
	 * Create an error listener for a recording delete request
	 */
	private CustomErrorListener<Recording> createRecordingDeleteErrorListener(Recording recording) {
		return new CustomErrorListener<Recording>(new CustomErrorListener.OnCustomErrorListener<Recording>() {
			@Override
			public void onError(VolleyError volleyError, Recording recording) {
				NpvrService npvrService = new NpvrService(BaseController.getContext());
                // On a failed delete, the recording is written back locally, updating it or
                // inserting it when no row matched, so it stays listed.
                if (npvrService.updateRecordingSynchronous(recording) == 0) {
                    npvrService.insertRecording(recording);
                }
				if (mOnRecordingsSchedulingListener != null) {
					mOnRecordingsSchedulingListener.onRecordingDeleted(VolleyService.getVolleyErrorNetworkStatus(volleyError));
				}
			}
		}, recording);
	}

	/**
	 * Converts a load response into recordings, assigns each one a parental lock from its channel,
	 * upserts them and then prunes old rows. When it finishes, the UI lock flags are
	 * resynchronised.
	 */
	private class AddRecordingsToDbAsyncTask extends AsyncTask<HttpRecordingResponse, Void, Void> {

		@Override
		protected Void doInBackground(HttpRecordingResponse... httpRecordingResponse) {

			if (!isCancelled()) {
				ChannelService channelService = new ChannelService(BaseController.getContext());
				// Every recording in this batch carries this one timestamp, which is also passed
				// to removeObsoleteRecordings so it can separate rows from this batch from earlier
				// ones.
				long recordingUpdateTimestamp = System.currentTimeMillis();
				// Convert and update the recording
				NpvrTransformer npvrTransformer = new NpvrTransformer();
				NpvrService npvrService = new NpvrService(BaseController.getContext());
				List<Recording> recordings = npvrTransformer.httpRecordingListResponseToRecordingList(httpRecordingResponse, recordingUpdateTimestamp);
				for (Recording recording : recordings) {

					// Get channel for this recording
					Channel channel = channelService.getChannelFromChannelId(recording.getChannelId());

					// The channel comes from ChannelService by channel id, and
					// getRecordingParentalLock already handles a null channel.
					RecordingParentalLock recordingParentalLock = getRecordingParentalLock(channel);

					recording.setRecordingParentalLock(recordingParentalLock);
					if (npvrService.updateRecordingSynchronous(recording) == 0) {
						// record not existing insert the new record
						npvrService.insertRecording(recording);
					}
				}

				// Remove all old recordings
				npvrService.removeObsoleteRecordings(recordingUpdateTimestamp);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs after doInBackground, so the lock sync starts only once this
			// batch is stored; it also runs when the task skipped its work because it was
			// cancelled.
			syncParentalLocks();
		}
	}

	/**
	 * Walks every stored recording and sets its UI parental-lock flag, writing only rows whose
	 * flag actually changes.
	 */
	private class SyncParentalLocksAllRecordingsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... ignore) {

			if (!isCancelled()) {
				// The active user's age rating decides the lock for recordings that are not
				// explicitly LOCKED.
				User user = sUserService.getActiveUser();
				Cursor recordingsCursor = sNpvrService.getAllRecordingsCursor();
				NpvrTransformer npvrTransformer = new NpvrTransformer();

				while (recordingsCursor.moveToNext()) {
					Recording recording = npvrTransformer.cursorToRecording(recordingsCursor);
					// A recording with lock LOCKED is always UI-locked, whatever the user's age
					// rating.
					if (recording.getRecordingParentalLock() == RecordingParentalLock.LOCKED) {
						if (!recording.isUiParentalLocked()) {
							recording.setUiParentalLocked(true);
							sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
						}
					} else {

						// Example: with a user rating of 12, a recording of minimum age 0 or 16 is
						// locked, and one of minimum age 12 or 6 is unlocked. A user rating of 0
						// unlocks every recording that is not LOCKED.
						if (recording.getMinimumAge() == 0 && user.getAgeRating() > 0) {
							if (!recording.isUiParentalLocked()) {
								recording.setUiParentalLocked(true);
								sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
							}
						} else if (user.getAgeRating() < recording.getMinimumAge() && user.getAgeRating() > 0) {
							if (!recording.isUiParentalLocked()) {
								recording.setUiParentalLocked(true);
								sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
							}
						} else {
							// The flag is cleared only when it was set, so unchanged rows are not
							// rewritten.
							if (recording.isUiParentalLocked()) {
								recording.setUiParentalLocked(false);
								sNpvrService.updateUiParentalLockFlagsSyncronous(recording);
							}
						}
					}
				}

				recordingsCursor.close();

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Receives the outcome of scheduleRecording and deleteRecording calls; the channel and program
	 * are the ones from the request.
	 */
	public interface OnRecordingsSchedulingListener {
		void onRecordingDeleted(NetworkStatus networkStatus);

		void onRecordingScheduled(NetworkStatus networkStatus, RecordingScheduleState recordingScheduleState, Channel channel, Program program);
	}

	/**
	 * Told once per loadRecordings response, with SUCCESS or the status mapped from the Volley
	 * error.
	 */
	public interface OnRecordingsLoaderListener {
		void onRecordingsLoaded(NetworkStatus networkStatus);
	}
}
