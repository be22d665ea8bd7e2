/*
 * Runs the electronic program guide: it fetches channel locks, favorite lists, channels and
 * programs over HTTP through the service classes, writes the results to the local database in
 * background tasks, and reports results to registered listeners. A channel refresh is a chain of
 * callbacks. On settings versions at or above 31500, locks are fetched first, then favorites, then
 * channels, and the kept lock responses are merged into the channel rows before they are written.
 * Parental locking has two layers, a UI flag per channel and a UI flag per program. Both are
 * recomputed from the channel lock state, the user's age rating and a timed unlock session held in
 * instance fields. Callers obtain the singleton through getInstance, which also rebuilds the
 * static services before any other member is used.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelLockResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpChannelResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpFavoriteResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpStationResponse;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Favorite;
import com.evlazo.android.fokusonlibrary.model.Program;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.FavoritesService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.ChannelTransformer;
import com.evlazo.android.fokusonlibrary.transformer.FavoritesTransformer;
import com.evlazo.android.fokusonlibrary.transformer.ProgramTransformer;
import com.evlazo.android.fokusonlibrary.util.Constant;
import com.evlazo.android.fokusonlibrary.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * EPG Controller
 */

public class EpgController extends BaseController {

    private static final String TAG = EpgController.class.getSimpleName();

    /**
     * Single shared controller, created on the first getInstance call and returned by every later
     * call.
     */
    private static EpgController sInstance;
    /**
     * Settings snapshot read on each getInstance call. updateNowNextPrograms and the per-channel
     * program lock pass use it, while the sync tasks and the program writer read a fresh setting
     * for their own decisions.
     */
    private static Setting sConstructorSetting;

    /**
     * Transformers and services are static and rebuilt on every getInstance call, so later reads,
     * including those made in background tasks, see the objects built by the most recent call.
     */
    private static ChannelTransformer mChannelTransformer;
    private static ProgramTransformer mProgramTransformer;

    private static ProgramService mProgramService;
    private static ChannelService mChannelService;
    private static SettingService mSettingService;
    private static FavoritesService mFavoritesService;
    private static UserService sUserService;

    /**
     * Loader listeners keyed by hashCode; results of channel and program loads are broadcast to
     * all entries.
     */
    private static SparseArray<OnEpgLoaderListener> mOnEpgLoaderListeners;

    /**
     * These three arrays are parallel. Each is written and cleared with the same listener hash
     * key, so one index gives the listener, the channel it watches and the program snapshot taken
     * at registration or at the last reported change.
     */
    private static SparseArray<OnEpgParentalLockChangeListener> mOnEpgSessionChangeListeners;
    private static SparseArray<Channel> mOnEpgSessionChangeChannels;
    private static SparseArray<Program> mOnEpgSessionChangePrograms;

    /**
     * Only one channel-lock listener and one favorites listener are held; registering another
     * replaces the previous one.
     */
    private OnEpgChannelLockListener mOnEpgChannelLockListener;
    private OnFavoritesListener mOnFavoritesListener;

    /**
     * Lock responses from the latest successful lock request, which AddChannelToDbAsyncTask merges
     * into each fetched channel list. The array starts empty, so a channel load made before any
     * lock request merges nothing.
     */
    private HttpChannelLockResponse[] mHttpChannelLockResponse = new HttpChannelLockResponse[0];

    /**
     * Channel unlocked in the current parental session, or null when no session is open or it has
     * expired.
     */
    private Channel mChannelUnlocked = null;
    /**
     * Epoch milliseconds of the last heartbeat; the session expires once the current time exceeds
     * this plus SESSION_PARENTAL_CONTROL_VALIDATION_TIMESTAMP. Zero until the first heartbeat.
     */
    private long mParentalControlHeartbeatTimestamp = 0L;

    /**
     * Stores the context, creates the singleton and its listener arrays on first use, then
     * rebuilds every static service and transformer and rereads the setting on each call. The
     * listener arrays are created only once, so registrations survive later getInstance calls.
     */
    public static EpgController getInstance(Context context) {
        setContext(context);
        if(sInstance == null) {
            sInstance = new EpgController();
            mOnEpgLoaderListeners = new SparseArray<OnEpgLoaderListener>();

            mOnEpgSessionChangeChannels = new SparseArray<Channel>();
            mOnEpgSessionChangeListeners = new SparseArray<OnEpgParentalLockChangeListener>();
            mOnEpgSessionChangePrograms = new SparseArray<Program>();
        }
        mProgramService = new ProgramService(getContext());
        mChannelService = new ChannelService(getContext());
        mSettingService = new SettingService(getContext());
        // The channel transformer receives the setting at construction, so it reflects the
        // settings as they were at this call.
        mChannelTransformer = new ChannelTransformer(getContext(), mSettingService.getSetting());
        mProgramTransformer = new ProgramTransformer();
        sUserService = new UserService(getContext());
        mFavoritesService = new FavoritesService();
        sConstructorSetting = mSettingService.getSetting();

        return sInstance;
    }

    /**
     * Keyed by hashCode: registering the same listener twice keeps one entry, and two listeners
     * with equal hash codes replace each other. A null listener throws here.
     */
    public void registerEpgLoaderListener(OnEpgLoaderListener listener) {
        mOnEpgLoaderListeners.put(listener.hashCode(), listener);
    }

    /**
     * Null is ignored, and removing a listener that was never registered leaves the array
     * unchanged.
     */
    public void unRegisterEpgLoaderListener(OnEpgLoaderListener listener) {
        if(listener != null) {
            mOnEpgLoaderListeners.remove(listener.hashCode());
        }
    }
    
    public void registerEpgChannelLockListener(OnEpgChannelLockListener listener) {
        mOnEpgChannelLockListener = listener;
    }    

    public void unRegisterEpgChannelLockListener() {
        mOnEpgChannelLockListener=null;
    }
    
    /**
     * Registers a lock-change listener for one channel and snapshots that channel and its current
     * program; notifyParentalLockChangeListener compares the database flags against these
     * snapshots.
     */
    public void registerOnEpgParentalLockChangeListener(Channel channel, OnEpgParentalLockChangeListener listener) {
        mOnEpgSessionChangeListeners.put(listener.hashCode(), listener);
        mOnEpgSessionChangeChannels.put(listener.hashCode(), channel);
        mOnEpgSessionChangePrograms.put(listener.hashCode(), getCurrentProgram(channel));
    }

    /**
     * Removes the same key from all three parallel arrays so their indexes stay aligned.
     */
    public void unRegisterOnEpgParentalLockChangeListener(OnEpgParentalLockChangeListener listener) {
        mOnEpgSessionChangeListeners.remove(listener.hashCode());
        mOnEpgSessionChangeChannels.remove(listener.hashCode());
        mOnEpgSessionChangePrograms.remove(listener.hashCode());
    }

    public void registerOnFavoritesListener(OnFavoritesListener listener) {
        mOnFavoritesListener = listener;
    }

    public void unRegisterOnFavoritesListener() {
        mOnFavoritesListener = null;
    }

    /**
     * Refreshes now/next data, then starts the network chain when an update is due or forced.
     * Otherwise it tells every loader listener at once that channels loaded. At settings versions
     * at or above 31500 the chain runs locks, then favorites, then channels; below that only
     * channels are requested. A failure at any step reports the Volley error status to the loader
     * listeners and ends the chain.
     */
    public void loadChannels(String foPlayerVersion, boolean forceUpdate) {
        // Runs on the caller's thread before any request, so listeners see refreshed now/next data
        // even when no network update follows.
        updateNowNextPrograms();

        if (mChannelService.isTimeToUpdateChannels() || forceUpdate) {
            // The version is read from the stored setting on each call, so a settings change takes
            // effect on the next load.
            if (mSettingService.getSetting().getFokusOnVersion() >= 31500L) {
                loadChannelLocks(foPlayerVersion);
            } else {
                mChannelService.loadChannels(foPlayerVersion, createChannelListSuccesListener(), createChannelListErrorListener());
            }
        } else {
            // No update due: listeners receive SUCCESS synchronously, before this method returns.
            if(mOnEpgLoaderListeners != null) {
                for(int i=0;i<mOnEpgLoaderListeners.size();i++) {
                    int key = mOnEpgLoaderListeners.keyAt(i);
                    OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                    onEpgListener.onEpgChannelsLoaded(NetworkStatus.SUCCESS);
                }
            }
        }
    }

    /**
     * Hands the parsed channel array to a background task; the database writes and the listener
     * notification happen there, not in this callback.
     */
    private GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest> createChannelListSuccesListener() {
        return new GsonRequest.SuccessListener<HttpChannelResponse[], HttpChannelRequest>() {
            @Override
            public void onResponse(HttpChannelResponse[] httpChannelListResponse, HttpChannelRequest httpChannelListRequest) {
                //Store retrieved channels
                AddChannelToDbAsyncTask addChannelToDbAsyncTask = new AddChannelToDbAsyncTask();
                // Runs on the library's shared executor rather than the default AsyncTask
                // executor.
                addChannelToDbAsyncTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, httpChannelListResponse);
            }
        };
    }

    /**
     * Channel list failure: each loader listener gets the network status derived from the Volley
     * error, and this listener makes no database change.
     */
    private Response.ErrorListener createChannelListErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mOnEpgLoaderListeners != null) {
                    for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                        int key = mOnEpgLoaderListeners.keyAt(i);
                        OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                        onEpgListener.onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                    }
                }
            }
        };
    }

    public Channel getFavoriteChannelByPosition(int position) {
        return mChannelService.getFavoriteChannelByPosition(position);
    }

    public int getPositionByChannel(Channel channel) {
        return mChannelService.getPositionByChannel(channel);
    }

    public Channel getChannel(long id) {
        return mChannelService.getChannel(id);
    }

    public Channel getFavoriteChannel(long id) {
        return mChannelService.getFavoriteChannel(id);
    }

    public Channel getChannelByChannelId(long channelId, int preferredWidthInDp, int preferredHeightInDp) {
        return mChannelService.getChannelFromChannelId(channelId, preferredWidthInDp, preferredHeightInDp);
    }

    public Channel getChannelByChannelId(long channelId) {
        return mChannelService.getChannelFromChannelId(channelId);
    }

    public CursorLoader getChannelListCursorLoader() {
        return mChannelService.getChannelListCursorLoader();
    }

    public CursorLoader getFavoriteChannelListCursorLoader() {
        return mChannelService.getFavoriteChannelListCursorLoader();
    }

    public Cursor getChannelListCursor() {
        return mChannelService.getChannelListCursor();
    }

    /**
     * The loaded cursor is passed straight through to cb; a null cb is skipped.
     */
    public void getFavoriteChannelListCursor(final OnDbQueryCallback cb) {
        mChannelService.getFavoriteChannelListCursor(new ChannelService.OnDbCursorQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cb != null) {
                    cb.onCursorLoaded(cursor);
                }
            }
        });
    }
    
    public Cursor getFavoriteChannelListCursor() {
        return mChannelService.getFavoriteChannelListCursor();
    }
    
    /**
     * Asynchronous channel query with the service's default order; the cursor goes to cb when one
     * is given.
     */
    public void getChannelListCursor(final OnDbQueryCallback cb) {
        mChannelService.getChannelListCursorAsync(new ChannelService.OnDbCursorQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cb != null) {
                    cb.onCursorLoaded(cursor);
                }
            }
        });
    }

    /**
     * Same as the one-argument form, but passes sortOrder through to the channel service.
     */
    public void getChannelListCursor(final OnDbQueryCallback cb, String sortOrder) {
        mChannelService.getChannelListCursorAsync(new ChannelService.OnDbCursorQueryCallback() {
            @Override
            public void onCursorLoaded(Cursor cursor) {
                if (cb != null) {
                    cb.onCursorLoaded(cursor);
                }
            }
        }, sortOrder);
    }

    /**
     * Asks the channel service to refresh now/next programs for each row of the channel list
     * cursor, one channel at a time on the calling thread. A new transformer is built from
     * sConstructorSetting, so the conversion matches the setting captured by the last getInstance
     * call.
     */
    protected void updateNowNextPrograms() {
        ChannelTransformer channelTransformer = new ChannelTransformer(getContext(), sConstructorSetting);
        Cursor cursor = getChannelListCursor();
        while (cursor.moveToNext()) {
            mChannelService.updateChannelNowNextPrograms(channelTransformer.cursorToChannel(cursor));
        }

        cursor.close();
    }

    /**
     * For each registered lock listener, reloads its channel and current program from the database
     * and compares their UI lock flags with the stored snapshots. On a difference the snapshots
     * are replaced and the listener receives the fresh channel. When the channel has no current
     * program, the listener is notified on every call and the snapshots are left as they are.
     * Called from the sync tasks' onPostExecute, after the flags have been written.
     */
    protected void notifyParentalLockChangeListener() {
        if (mOnEpgSessionChangeListeners != null) {
            for (int i = 0; i < mOnEpgSessionChangeListeners.size(); i++) {
                int key = mOnEpgSessionChangeListeners.keyAt(i);
                OnEpgParentalLockChangeListener listener = mOnEpgSessionChangeListeners.get(key);

                Channel channel = mOnEpgSessionChangeChannels.get(key);
                Channel channelFromDb = getChannel(channel.getId());
                Program program = mOnEpgSessionChangePrograms.get(key);
                Program programFromDb = getCurrentProgram(channel);

                // Example: the snapshot channel is unlocked and a sync has locked the stored
                // channel. The first test is true, the listener receives the locked channel and it
                // becomes the new snapshot, so later calls stay silent until the flag flips again.
                if ((channel != null && channelFromDb != null &&
                        channel.isUiParentalLocked() != channelFromDb.isUiParentalLocked()) ||
                        (programFromDb != null && program != null &&
                        programFromDb.isUiParentalLocked() != program.isUiParentalLocked())) {
                    // setValueAt takes the listener index i. That index is valid for the channel
                    // and program arrays because all three hold the same key set and SparseArray
                    // orders entries by key.
                    mOnEpgSessionChangeChannels.setValueAt(i, channelFromDb);
                    mOnEpgSessionChangePrograms.setValueAt(i, programFromDb);
                    listener.onEpgParentalLockChanged(channelFromDb);
                } else if (programFromDb == null) {
                    listener.onEpgParentalLockChanged(channelFromDb);
                }
            }
        }
    }

    /**
     * Opens the unlock session with a non-null channel, or closes it with null. It stores the
     * channel and refreshes the heartbeat, then recomputes lock flags in the background for that
     * channel alone or for all channels.
     */
    public void validateParentalLockSession(Channel channel) {
        mChannelUnlocked = channel;
        updateParentalControlHeartbeatTimestamp();

        if (channel != null) {
            syncParentalLocks(channel);
        } else {
            syncParentalLocks();
        }
    }

    /**
     * True only when an unexpired session exists and its channel has the same channelId as the
     * argument; an expired session is cleared as a side effect. Example: a heartbeat at time T
     * keeps the session for channel 7 valid until T plus the validation constant. The first check
     * after that clears mChannelUnlocked and returns false for every channel.
     */
    public boolean isParentalLockSessionValid(Channel channel) {
        if (mParentalControlHeartbeatTimestamp + Constant.SESSION_PARENTAL_CONTROL_VALIDATION_TIMESTAMP < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }

        return mChannelUnlocked != null && mChannelUnlocked.getChannelId() == channel.getChannelId();
    }

    /**
     * Extends the unlock session; without further calls the session lapses after the validation
     * interval.
     */
    public void updateParentalControlHeartbeatTimestamp() {
        mParentalControlHeartbeatTimestamp = System.currentTimeMillis();
    }

    /**
     * Clears an expired session first, so the background pass locks channels that a session no
     * longer covers.
     */
    public void syncParentalLocks() {
        // Invalidate parental lock session if app hasn't received a heartbeat response in some time
        if (mParentalControlHeartbeatTimestamp + Constant.SESSION_PARENTAL_CONTROL_VALIDATION_TIMESTAMP < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }

        // Listeners are notified from onPostExecute once every channel and its programs have been
        // updated.
        SyncParentalLocksAllChannelsTask syncParentalLocksAllChannelsTask = new SyncParentalLocksAllChannelsTask();
        syncParentalLocksAllChannelsTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR);
    }

    /**
     * Same expiry check as the all-channel form, then recomputes the flags of this one channel in
     * the background.
     */
    public void syncParentalLocks(Channel channel) {
        // Invalidate parental lock session if app hasn't received a heartbeat response in some time
        if (mParentalControlHeartbeatTimestamp + Constant.SESSION_PARENTAL_CONTROL_VALIDATION_TIMESTAMP < System.currentTimeMillis()) {
            mChannelUnlocked = null;
        }

        SyncParentalLocksSingleChannelTask syncParentalLocksSingleChannelTask = new SyncParentalLocksSingleChannelTask();
        syncParentalLocksSingleChannelTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, channel);
    }

    /**
     * Recomputes the UI lock flag of each stored program of the channel, using the setting
     * captured by the last getInstance call. The controller's monitor serializes this method
     * across the sync tasks that call it.
     */
    private void updateProgramParentalLocksSynchronously(Channel channel, User user) {
        synchronized (this) {
            Cursor programCursor = mProgramService.getChannlProgramListCursor(channel.getChannelId(), 0, true);
            while (programCursor.moveToNext()) {
                Program program = mProgramTransformer.cursorToProgram(programCursor);
                updateProgramParentalLock(user, channel, program, sConstructorSetting);
            }
            programCursor.close();
        }
    }

    /**
     * Decides the UI lock of one program and writes it only when the flag changes; a null user
     * leaves the program untouched. A valid session for the channel, or a settings version below
     * 31500, unlocks the program. Otherwise a locked channel locks it. On an unlocked channel, a
     * non-zero user rating locks programs with minimum age 0 or above the rating. Example: rating
     * 12 with minimum age 16 locks, and minimum age 12 unlocks; rating 0 unlocks.
     */
    private void updateProgramParentalLock(User user, Channel channel, Program program, Setting setting) {
        if (user != null) {
            if (isParentalLockSessionValid(channel) || setting.getFokusOnVersion() < 31500L) {
                if (program.isUiParentalLocked()) {
                    program.setUiParentalLocked(false);
                    mProgramService.updateProgramParentLockFlags(program);
                }
            } else {
                // Without a valid session, a locked channel locks all its programs whatever their
                // age rating.
                if (channel.isUiParentalLocked()) {
                    if (!program.isUiParentalLocked()) {
                        program.setUiParentalLocked(true);
                        mProgramService.updateProgramParentLockFlags(program);
                    }
                } else {
                    // A program with no minimum age is locked for any user whose rating is
                    // non-zero.
                    if (program.getMinimumAge() == 0 && user.getAgeRating() != 0) {
                        if (!program.isUiParentalLocked()) {
                            program.setUiParentalLocked(true);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    } else if (user.getAgeRating() < program.getMinimumAge() && user.getAgeRating() != 0) {
                        if (!program.isUiParentalLocked()) {
                            program.setUiParentalLocked(true);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    } else {
                        if (program.isUiParentalLocked()) {
                            program.setUiParentalLocked(false);
                            mProgramService.updateProgramParentLockFlags(program);
                        }
                    }
                }
            }
        }
    }

    /**
     * Background pass over all stored channels. It decides and writes each channel's UI lock, then
     * recomputes that channel's program flags, and notifies lock listeners on the main thread when
     * done.
     */
    private class SyncParentalLocksAllChannelsTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... objects) {
            // A cancelled task skips all work. AsyncTask does not call onPostExecute after
            // cancellation, so no listener is notified either.
            if (!isCancelled()) {
                User user = sUserService.getActiveUser();
                SettingController settingController = SettingController.getInstance(getContext());
                // Read once per pass; decides below whether the channel's lock state can unlock a
                // channel whose parental lock is set.
                boolean canOverWriteParentalLocks = settingController.loadCanOverwriteParentalLocks();
                Setting setting = mSettingService.getSetting();

                Cursor channelCursor = mChannelService.getChannelListCursor();
                while (channelCursor.moveToNext()) {
                    Channel channel = mChannelTransformer.cursorToChannel(channelCursor);
                    if (channel != null) {
                        // Lock rules apply only at settings versions at or above 31500 and only
                        // when no valid session covers this channel; otherwise the channel is
                        // shown unlocked. Example: parental lock set, overwriting allowed and
                        // state UNLOCKED gives unlocked. The same channel with overwriting
                        // disallowed gives locked. No parental lock with state LOCKED gives
                        // locked.
                        if (setting.getFokusOnVersion() >= 31500L && !isParentalLockSessionValid(channel)) {
                            if (channel.isParentalLock()) {
                                if (canOverWriteParentalLocks) {
                                    if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                        channel.setUiParentalLocked(true);
                                    } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                                        channel.setUiParentalLocked(false);
                                    } else {
                                        if (channel.isParentalLock()) {
                                            channel.setUiParentalLocked(true);
                                        } else {
                                            channel.setUiParentalLocked(false);
                                        }
                                    }
                                } else {
                                    channel.setUiParentalLocked(true);
                                }
                            } else {
                                if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                    channel.setUiParentalLocked(true);
                                } else {
                                    channel.setUiParentalLocked(false);
                                }
                            }
                        } else {
                            channel.setUiParentalLocked(false);
                        }
                        // The channel row is written for each channel even when its flag did not
                        // change, then its programs follow, so both layers agree before listeners
                        // are told.
                        mChannelService.updateChannelParentalLockFlags(channel);

                        updateProgramParentalLocksSynchronously(channel, user);
                    }
                }
                channelCursor.close();
            }
            return null;
        }

        /**
         * Main-thread step after the whole pass; compares the new flags against the listener
         * snapshots.
         */
        protected void onPostExecute(Void arg) {
            notifyParentalLockChangeListener();
        }
    }

    /**
     * Single-channel form of the all-channel pass, using the same rules. The channel is reloaded
     * by row id first, so the decision uses stored data rather than the caller's copy.
     */
    private class SyncParentalLocksSingleChannelTask extends AsyncTask<Channel, Void, Void> {

        @Override
        protected Void doInBackground(Channel... channels) {
            if (!isCancelled()) {
                // Only the first argument is read; syncParentalLocks(Channel) passes exactly one.
                Channel channel = channels[0];
                User user;
                Setting setting = mSettingService.getSetting();
                SettingController settingController = SettingController.getInstance(getContext());

                boolean canOverWriteParentalLocks = settingController.loadCanOverwriteParentalLocks();

                // A channel no longer in the database yields null; the task then writes nothing,
                // but onPostExecute still notifies listeners.
                channel = getChannel(channel.getId());
                if(channel != null) {
                    user = sUserService.getActiveUser();

                    // Same decision table as SyncParentalLocksAllChannelsTask; a change to one
                    // must be mirrored in the other.
                    if (setting.getFokusOnVersion() >= 31500L && !isParentalLockSessionValid(channel)) {
                        if (channel.isParentalLock()) {
                            if (canOverWriteParentalLocks) {
                                if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                    channel.setUiParentalLocked(true);
                                } else if (channel.getChannelLock() == ChannelLock.UNLOCKED) {
                                    channel.setUiParentalLocked(false);
                                } else {
                                    if (channel.isParentalLock()) {
                                        channel.setUiParentalLocked(true);
                                    } else {
                                        channel.setUiParentalLocked(false);
                                    }
                                }
                            } else {
                                channel.setUiParentalLocked(true);
                            }
                        } else {
                            if (channel.getChannelLock() == ChannelLock.LOCKED) {
                                channel.setUiParentalLocked(true);
                            } else {
                                channel.setUiParentalLocked(false);
                            }
                        }
                    } else {
                        channel.setUiParentalLocked(false);
                    }

                    mChannelService.updateChannelParentalLockFlags(channel);
                    updateProgramParentalLocksSynchronously(channel, user);
                }
            }
            return null;
        }

        protected void onPostExecute(Void arg) {
            notifyParentalLockChangeListener();
        }
    }

    /**
     * Locked when either layer is locked: the stored channel flag or the flag of its current
     * program. Both are read fresh, so the argument only supplies the row id and the channel for
     * the program lookup.
     */
    public boolean isParentalLocked(Channel channel) {
        Program program = getCurrentProgram(channel);
        Channel channelFromDb = getChannel(channel.getId());

        return (channelFromDb != null && channelFromDb.isUiParentalLocked()) || (program != null && program.isUiParentalLocked());
    }

    /**
     * Writes a fetched channel list to the database in the background, then refreshes now/next
     * data and reports success to the loader listeners.
     */
    private class AddChannelToDbAsyncTask extends AsyncTask<HttpChannelResponse, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Called on the main thread before the background work starts.
            mChannelService.notifyChannelsUpdated();
        }

        @Override
        protected Void doInBackground(HttpChannelResponse... httpChannelListResponse) {
            if (!isCancelled()) {
                synchronized (this) {
                    // One timestamp is passed to the transformer for this whole load and then to
                    // removeObsoleteChannels, so both calls use the same value.
                    long updateTimestamp = System.currentTimeMillis();
                    List<Channel> channelList = mChannelTransformer.httpChannelListResponseToChannelList(httpChannelListResponse, updateTimestamp, 0L);

                    // insert lock info in channel list
                    for (HttpChannelLockResponse item : mHttpChannelLockResponse) {
                        // Each lock response sets LOCKED or UNLOCKED on the first channel with the
                        // same channelId. Channels without a response keep the lock state the
                        // transformer gave them. The nested scan costs lock count times channel
                        // count.
                        for (Channel channel : channelList) {
                            if (channel.getChannelId() == item.getChannelId()) {
                                channel.setChannelLock(item.isLocked() ? ChannelLock.LOCKED : ChannelLock.UNLOCKED);
                                break;
                            }
                        }
                    }

                    // Channels are written in favorite order. An update that touches zero rows
                    // means the channel is new, so it is then inserted.
                    FavoritesService fs = new FavoritesService();
                    List<Favorite> favorites = fs.getFavorites(BaseController.getContext());
                    List<Channel> sortedChannelList = fs.getSortedFavoriteLists(favorites, channelList);
                    for (Channel channel : sortedChannelList) {
                        if (mChannelService.updateChannelSynchronous(channel, true, false) == 0) {
                            mChannelService.insertChannel(channel);
                        }
                    }

                    // Removal runs after all writes, and the count of removed rows is only logged.
                    Log.d(TAG, "Removed channels: " + mChannelService.removeObsoleteChannels(updateTimestamp));
                }
            }
            return null;
        }

        protected void onPostExecute(Void arg) {
            // Runs on the main thread, so the now/next refresh walks the channels there before the
            // listeners are told.
            updateNowNextPrograms();

            if (mOnEpgLoaderListeners != null) {
                for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                    int key = mOnEpgLoaderListeners.keyAt(i);
                    OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                    onEpgListener.onEpgChannelsLoaded(NetworkStatus.SUCCESS);
                }
            }
        }
    }

    /**
     * Requests programs for one channel after pruning ended programs. Paging needs paginate set
     * and at least one stored program; it continues from the stored end hour. Otherwise a fresh
     * load starts at the current hour.
     */
    public void loadChannelPrograms(Channel channel, boolean paginate, int deltaHours, int programLimit) {
        mProgramService.removeProgramsPassedEndtimeSynchronously();

        // Getting start time for HTTP request
        Program programLast = mProgramService.getLastProgram(channel.getChannelId());

        if (programLast != null && paginate) {
            mProgramService.insertProgramBusyItem(channel.getChannelId()); // Prevent double loading of pagination

            // Start hour for the next page: the end hour saved by the last unlimited load minus
            // one, or, when none is saved, the hour of the last program's start time. Example: a
            // stored end hour of 100 gives a request from hour 99.
            long hours = channel.getUnixTimeEndHour();
            if (hours == 0) {
                long startTimeUnixTime = programLast.getStartTime().getTime();
                hours = mProgramService.getHoursFromUnixTimestamp(startTimeUnixTime);
            } else {
                hours = hours - 1;
            }
            // Paging passes the last program's update timestamp rather than the current time.
            mProgramService.loadChannelListPrograms(channel, createChannelProgramsSuccesListener(), createChannelProgramErrorListener(channel), hours, programLast.getUpdateTimestamp(), deltaHours, programLimit);
        } else {
            // Fresh load: the current hour is the start and the current time is the update
            // timestamp.
            long hours = mProgramService.getHoursFromUnixTimestamp();
            mProgramService.loadChannelListPrograms(channel, createChannelProgramsSuccesListener(), createChannelProgramErrorListener(channel), hours, System.currentTimeMillis(), deltaHours, programLimit);
        }
    }

    /**
     * Passes response and request to the background task in that order; the task reads them back
     * by position as objects[0] and objects[1].
     */
    private GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest> createChannelProgramsSuccesListener() {
        return new GsonRequest.SuccessListener<HttpStationResponse[], HttpStationRequest>() {
            @Override
            public void onResponse(HttpStationResponse[] httpStationListResponse, HttpStationRequest httpStationListRequest) {
                //Store retrieved station
                AddChannelProgramsToDbAsyncTask addChannelProgramsToDbAsyncTask = new AddChannelProgramsToDbAsyncTask();
                addChannelProgramsToDbAsyncTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, httpStationListResponse, httpStationListRequest);
            }
        };
    }

    /**
     * On failure, ended programs are pruned and the channel's pagination item is removed.
     * Listeners then get the error status with the channel bound when this listener was created.
     */
    private CustomErrorListener<Channel> createChannelProgramErrorListener(Channel channel) {
        return new CustomErrorListener<>(new CustomErrorListener.OnCustomErrorListener<Channel>() {
            @Override
            public void onError(VolleyError volleyError, Channel channel) {
                mProgramService.removeProgramsPassedEndtimeSynchronously();
                mProgramService.removeProgramPaginationItem(channel.getChannelId());

                if (mOnEpgLoaderListeners != null && mOnEpgLoaderListeners.size() > 0) {
                    for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                        int key = mOnEpgLoaderListeners.keyAt(i);
                        OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                        onEpgListener.onEpgChannelProgramsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError), channel);
                    }
                }
            }
        }, channel);
    }

    // Clear EPG
    public void invalidateProgramCache() {
        // Sets the EPG timestamp of the loaded active user to zero, if there is one. It then
        // deletes all programs, all recordings and schedules, and all favorites.
        User user = sUserService.getActiveUser();
        if(user != null) {
            user.setEpgUpdateTimestamp(0);
        }

        mProgramService.deleteAllPrograms();

        // Delete npvr schedules and recordings
        NpvrService npvrService = new NpvrService(getContext());
        npvrService.deleteAllRecordings();

        // Delete favorites
        FavoritesService favoritesService = new FavoritesService();
        favoritesService.deleteAllFavorites(getContext());
    }

    /**
     * Keeps, in input order, the programs whose end time is later than the current time with the
     * time zone offset applied, stopping once limit programs are kept. Example: limit 2, with
     * programs ending before now, after, after and after, returns the second and third. Called
     * only with a positive limit.
     */
    private List<Program> createLimitedProgramListAfterEndTime(List<Program> programList, int limit) {
        List<Program> newProgramList = new ArrayList<Program>();
        for (Program program : programList) {
            if (program.getEndTime().getTime() > Util.getUnixTimestampWithTimeZoneOffset()) {
                newProgramList.add(program);
                if (newProgramList.size() >= limit) {
                    break;
                }
            }
        }
        return newProgramList;
    }

    /**
     * Background writer for one channel's programs. It returns the resolved channel so
     * onPostExecute can sync locks and notify, or null when the task was cancelled.
     */
    private class AddChannelProgramsToDbAsyncTask extends AsyncTask<Object, Void, Channel> {

        @Override
        protected Channel doInBackground(Object... objects) {
            if (!isCancelled()) {
                synchronized (objects) {
                    User user = sUserService.getActiveUser();
                    Setting setting = mSettingService.getSetting();

                    HttpStationResponse[] httpStationListResponse = (HttpStationResponse[]) objects[0];
                    HttpStationRequest httpStationListRequest = (HttpStationRequest) objects[1];

                    // A positive limit trims the list to upcoming programs. Zero or less keeps the
                    // whole response and also saves the request's end time on the channel below.
                    int limit = httpStationListRequest.getProgramLimit();
                    long updateTimestamp = httpStationListRequest.getUpdateTimestamp();

                    List<Program> programList = mProgramTransformer.httpStationResponseListToProgramList(httpStationListResponse, updateTimestamp);

                    // Looked up by the request's channelId. When null, programs are stored without
                    // lock flags and no listener is notified.
                    Channel channel = mChannelService.getChannelFromChannelId(httpStationListRequest.getChannelId());

                    // Remove programs passing endtime
                    if (limit > 0) {
                        programList = createLimitedProgramListAfterEndTime(programList, limit);
                    }

                    if (programList.size() > 0) {
                        // Insert programs for channels in database
                        int count = 0;
                        for (Program program : programList) {
                            // Every program is tagged with the station and channel ids of the
                            // request.
                            program.setEpgStationId(httpStationListRequest.getEpgStationId());
                            program.setChannelId(httpStationListRequest.getChannelId());

                            // Check if program has recording/npvr schedule attached
                            NpvrService npvrService = new NpvrService(getContext());
                            // The recording flag is set before the write, so it is stored with the
                            // row.
                            program.setRecording(npvrService.hasProgramAttachedRecording(program));

                            // Update or insert program
                            int updates = mProgramService.updateProgram(program);
                            // Update first; zero affected rows means a new program, which is then
                            // inserted.
                            if (updates == 0) {
                                mProgramService.insertProgram(program);
                            }

                            // Lock flag computed with the freshly read setting, after the row
                            // exists so the flag update has a target.
                            if (channel != null) {
                                updateProgramParentalLock(user, channel, program, setting);
                            }

                            count++;
                        }

                        // Remove outdated program db items
                        mProgramService.removeUnknownPrograms(updateTimestamp, httpStationListRequest.getChannelId());
                        mProgramService.removeProgramsPassedEndtimeSynchronously();
                        // A non-empty result leaves a pagination item for the channel.
                        mProgramService.insertProgramPaginationItem(httpStationListRequest.getChannelId());

                    } else {
                        // An empty result removes the channel's pagination item.
                        mProgramService.removeProgramPaginationItem(httpStationListRequest.getChannelId());
                    }

                    // Only unlimited loads store the request's end time as the channel's end hour;
                    // loadChannelPrograms reads it back through getUnixTimeEndHour to start the
                    // next page.
                    if (channel != null && limit <= 0) {
                        channel.setUnixTimeEndHour(httpStationListRequest.getUnixTimeEndTime());
                        mChannelService.updateChannelSynchronous(channel, false, true);
                    }

                    return channel;
                }
            }
            return null;
        }

        /**
         * Runs only when a channel was resolved and at least one loader listener is registered. It
         * starts a single-channel lock sync, notifies each listener of success and refreshes the
         * channel's now/next programs. Listeners can hear of the load before the lock sync has
         * finished.
         */
        protected void onPostExecute(Channel channel) {
            if (channel != null && mOnEpgLoaderListeners != null && mOnEpgLoaderListeners.size() > 0) {
                syncParentalLocks(channel);

                for (int i = 0; i < mOnEpgLoaderListeners.size(); i++) {
                    int key = mOnEpgLoaderListeners.keyAt(i);
                    OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                    onEpgListener.onEpgChannelProgramsLoaded(NetworkStatus.SUCCESS, channel);
                }

                // Update now and next programs for the channel
                mChannelService.updateChannelNowNextPrograms(channel);
            }
        }
    }

    public CursorLoader getChannelProgramListCursorLoader(Channel channel) {
        return mProgramService.getChannelProgramListCursorLoader(channel.getChannelId(), -1);
    }

    /**
     * Deletes programs whose end time has passed, either in the background with the deleted count
     * ignored, or on the calling thread.
     */
    public void removeProgramsPassedEndtime(boolean runAsync) {
        if (runAsync) {
            mProgramService.removeProgramsPassedEndtimeAsynchronously(new ProgramService.OnProgramsDeleteCompleteCallback() {
                @Override
                public void onProgramDeleteComplete(int result) {

                }
            });
        } else {
            mProgramService.removeProgramsPassedEndtimeSynchronously();
        }
    }

    /**
     * Receives the cursor produced by the asynchronous channel queries.
     */
    public interface OnDbQueryCallback {
        public void onCursorLoaded(Cursor result);
    }

    /**
     * Receives the current program from the asynchronous getCurrentProgram.
     */
    public interface OnProgramDbQueryCallback {
        public void onProgram(Program program);
    }

    public interface OnChannelDbUpdateCallback {
        public void onChannlUpdated(int result);
    }

    /**
     * Receives the outcome of channel list loads and of per-channel program loads; failures carry
     * the status derived from the Volley error.
     */
    public interface OnEpgLoaderListener {
        public void onEpgChannelsLoaded(NetworkStatus status);

        public void onEpgChannelProgramsLoaded(NetworkStatus status, Channel channel);
    }
    
    /**
     * Called after setChannelLock succeeds or fails, with the channel concerned.
     */
    public interface OnEpgChannelLockListener {
        public void onEpgChannelLockUpdated(NetworkStatus status, Channel channel);
    }

    /**
     * Called with the channel as reloaded from the database when its lock flags or its current
     * program's flags change, or when it has no current program.
     */
    public interface OnEpgParentalLockChangeListener {
        public void onEpgParentalLockChanged(Channel channel);
    }

    /**
     * Called after saving the default favorite list succeeds or fails.
     */
    public interface OnFavoritesListener {
        public void onFavoritesUpdated(NetworkStatus status);
    }

    /**
     * Asynchronous form: the program service delivers the current program to callback.
     */
    public void getCurrentProgram(Channel channel, OnProgramDbQueryCallback callback) {
        mProgramService.getCurrentProgram(channel, callback);
    }

    public Program getCurrentProgram(Channel channel) {
        return mProgramService.getCurrentProgram(channel);
    }

    /**
     * Negative ids return null without a lookup.
     */
    public Program getProgram(long id) {
        if (id > -1) {
            return mProgramService.getProgram(id);
        } else {
            return null;
        }
    }
    
    /**
     * First step of the channel chain at newer settings versions.
     */
    private void loadChannelLocks(String foPlayerVersion) {        
        mChannelService.loadChannelLocks(foPlayerVersion, createChannelLockSuccessListener(), createChannelLockFailureListener());
    }
    
    private GsonRequest.SuccessListener<HttpChannelLockResponse [], HttpChannelLockRequest> createChannelLockSuccessListener() {
        return new GsonRequest.SuccessListener<HttpChannelLockResponse [], HttpChannelLockRequest>() {
            @Override
            public void onResponse(HttpChannelLockResponse [] httpChannelLockResponse, HttpChannelLockRequest httpChannelLockRequest) {
                // Kept before favorites are requested, so the channel task at the end of the chain
                // merges this array. The request carries the player version on to the next step.
                mHttpChannelLockResponse = httpChannelLockResponse;                
                loadFavoriteLists(httpChannelLockRequest.getFoPlayerVersion());                
            }
        };
    }    
    
    /**
     * A lock failure ends the chain: no favorites or channels are requested, and loader listeners
     * get the error status.
     */
    private Response.ErrorListener createChannelLockFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if(mOnEpgLoaderListeners != null) {
                    for(int i=0; i<mOnEpgLoaderListeners.size(); i++) {
                        int key = mOnEpgLoaderListeners.keyAt(i);
                        OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                        onEpgListener.onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                    }
                }                
            }
        };
    }
    
    /**
     * Sends the new lock state for one channel; the outcome arrives through the two listeners
     * below.
     */
    public void setChannelLock(Channel channel, boolean locked) {     
        mChannelService.setChannelLock(channel, locked, createChannelLockUpdateSuccessListener(), createChannelLockUpdateFailureListener(channel));
    }
   
    
    private GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest> createChannelLockUpdateSuccessListener() {
        return new GsonRequest.SuccessListener<HttpChannelLockResponse, HttpChannelLockRequest>() {
            @Override
            public void onResponse(HttpChannelLockResponse httpChannelLockResponse, HttpChannelLockRequest httpChannelLockRequest) {
                Channel channel = httpChannelLockRequest.getChannel();
                // The stored lock state follows the request's flag, not a field of the response.
                if(httpChannelLockRequest.isLocked()) {
                    channel.setChannelLock(ChannelLock.LOCKED);
                }
                else {
                    channel.setChannelLock(ChannelLock.UNLOCKED);
                }
                // Written to the database before the parental sync, because the sync task rereads
                // the channel by id.
                mChannelService.updateChannelSynchronous(channel, false, false);
                // The lock flags follow the new lock also when the screen that set it no longer listens
                syncParentalLocks(channel);
                
                if(mOnEpgChannelLockListener != null) {
                    mOnEpgChannelLockListener.onEpgChannelLockUpdated(NetworkStatus.SUCCESS, channel);
                }
            }
        };
    }    
    
    /**
     * The channel is bound here and handed back as channelModel, so the listener gets the channel
     * the request was for.
     */
    private CustomErrorListener<Channel> createChannelLockUpdateFailureListener(final Channel channel) {
        return new CustomErrorListener<Channel>(new CustomErrorListener.OnCustomErrorListener<Channel>() {
            @Override
            public void onError(VolleyError volleyError, Channel channelModel) {
                if(mOnEpgChannelLockListener != null) {
                    mOnEpgChannelLockListener.onEpgChannelLockUpdated(VolleyService.getVolleyErrorNetworkStatus(volleyError), channelModel);
                }
            }
        }, channel);
    }    
    
    
    /**
     * Second step of the channel chain. When called on its own, its success still triggers a
     * channel load.
     */
    public void loadFavoriteLists(String foPlayerVersion) {        
        FavoritesService fs = new FavoritesService();
        fs.getFavoriteList(getContext(), foPlayerVersion, createGetFavoriteListSuccessListener(), createGetFavoriteListFailureListener());
    }    
    
    private GsonRequest.SuccessListener<HttpFavoriteResponse [], HttpFavoriteRequest> createGetFavoriteListSuccessListener() {
        return new GsonRequest.SuccessListener<HttpFavoriteResponse [], HttpFavoriteRequest>() {
            @Override
            public void onResponse(HttpFavoriteResponse [] httpFavoriteResponse, HttpFavoriteRequest httpFavoriteRequest) {         
                FavoritesService fs = new FavoritesService();    
                // Favorites are stored under the list name favourites before channels are
                // requested, so AddChannelToDbAsyncTask sorts the channels by the new lists.
                fs.updateElseInsertHttpFavorites(httpFavoriteResponse, BaseController.getContext(), "favourites");

                mChannelService.loadChannels(httpFavoriteRequest.getFoPlayerVersion(), createChannelListSuccesListener(), createChannelListErrorListener());
            }
        };
    }
    
    /**
     * Logs the error and reports it to loader listeners; no channel request is made.
     */
    private Response.ErrorListener createGetFavoriteListFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onFavorites error listener invoked " + volleyError.getLocalizedMessage() + " " + volleyError.getMessage());
                if(mOnEpgLoaderListeners != null) {
                    for(int i=0; i<mOnEpgLoaderListeners.size(); i++) {
                        int key = mOnEpgLoaderListeners.keyAt(i);
                        OnEpgLoaderListener onEpgListener = mOnEpgLoaderListeners.get(key);
                        onEpgListener.onEpgChannelsLoaded(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                    }
                }                
            }
        };
    }
      
    /**
     * Returns the stored default favorite list cursor; the caller owns and closes it.
     */
    public Cursor getDefaultFavoriteListCursor() {
        FavoritesService fs = new FavoritesService();        
        return fs.getDefaultFavoriteListCursor(getContext(), true);      
    }    
    
    /**
     * Saves the given channels, in order, as the default favorite list on the server. It updates
     * the stored default list when one exists and otherwise creates one. The result goes to the
     * favorites listener.
     */
    public void saveDefaultFavoriteList(List <Channel> channels) {
        FavoritesService fs = new FavoritesService();        
        FavoritesTransformer favoritesTransformer = new FavoritesTransformer();
        List <Long> channelListIds = new ArrayList<Long>();
        for(Channel channel: channels) {
            channelListIds.add(channel.getChannelId());
        }
        
        Cursor cursor = fs.getDefaultFavoriteListCursor(getContext(), false);        
        // Only the first row is read; its favorite id selects the list to update.
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            Favorite favorite = favoritesTransformer.cursorToFavorite(cursor);
            fs.updateFavoriteList(favorite.getFavoriteId(), "favourites", channelListIds, true, 0, createNewFavoriteListSuccessListener(), createNewFavoriteListFailureListener(), getContext());
        }
        else {
            fs.createFavoriteList("favourites", channelListIds, true, 0, createNewFavoriteListSuccessListener(), createNewFavoriteListFailureListener(), getContext());
        }
        
        // Closed after the request is queued; the favorite id was already copied out.
        cursor.close();
    } 
    
    /**
     * On success the returned list is stored locally, then the channel list is reloaded
     * asynchronously and each channel's favorite data is rewritten from the sorted favorites. The
     * favorites listener is told of success right after that query starts, without waiting for the
     * channel updates.
     */
    private GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest> createNewFavoriteListSuccessListener() {
        return new GsonRequest.SuccessListener<HttpFavoriteResponse, HttpFavoriteRequest>() {
            @Override
            public void onResponse(HttpFavoriteResponse httpFavoriteResponse, HttpFavoriteRequest httpFavoriteRequest) {
                HttpFavoriteResponse [] httpFavoriteResponses = {httpFavoriteResponse};
                mFavoritesService.updateElseInsertHttpFavorites(httpFavoriteResponses, BaseController.getContext(), "favourites");  
                
                getChannelListCursor(new OnDbQueryCallback() {                    
                    @Override
                    public void onCursorLoaded(Cursor cursor) {
                        // Converts every channel row, then closes the cursor this callback
                        // received.
                        List<Channel> channels = new ArrayList<>();
                         while (cursor.moveToNext()) {
                            Channel channel = mChannelTransformer.cursorToChannel(cursor);
                            channels.add(channel);
                        }

                        cursor.close();

                        List<Favorite> favorites = mFavoritesService.getFavorites(BaseController.getContext());                      
                        List<Channel> sortedChannelList = mFavoritesService.getSortedFavoriteLists(favorites, channels);
                        for (Channel channel : sortedChannelList) {
                            mChannelService.updateChannelFavorite(channel);
                        }
                    }
                });
                      
                if(mOnFavoritesListener != null) {
                    mOnFavoritesListener.onFavoritesUpdated(NetworkStatus.SUCCESS);
                }    
            }
        };
    }    
    
    /**
     * Logs the error and passes its status to the favorites listener; no local change is made.
     */
    private Response.ErrorListener createNewFavoriteListFailureListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "onFavorites new list error listener invoked " + volleyError.getLocalizedMessage() + " " + volleyError.getMessage());
                if(mOnFavoritesListener != null) {
                    mOnFavoritesListener.onFavoritesUpdated(VolleyService.getVolleyErrorNetworkStatus(volleyError));
                }                
            }
        };
    }
}
