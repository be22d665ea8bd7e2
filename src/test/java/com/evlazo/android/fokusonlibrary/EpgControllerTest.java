/*
 * Runs EpgController's channel, programme and lock jobs against the backend after logging in as
 * anna. Each test waits on the controller's listeners or on stored data, as the screens do.
 * Programmes are checked for their time span, their contiguity across pages and their fields, and
 * locks for how they travel between backend and phone.
 */
package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.EpgController;
import com.evlazo.android.fokusonlibrary.model.Channel;
import com.evlazo.android.fokusonlibrary.model.ChannelLock;
import com.evlazo.android.fokusonlibrary.model.Program;

import org.junit.Test;

import java.util.List;

/** EpgController's jobs against the backend stand-in, called as the channel, guide and settings screens call them. */
public class EpgControllerTest extends AppTest {

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    private static NetworkStatus setChannelLock(EpgController epgController, long channelId, boolean locked) {
        // The listener's status is passed out through a one-slot array, because the anonymous
        // class cannot assign a local variable.
        final NetworkStatus[] status = new NetworkStatus[1];
        epgController.registerEpgChannelLockListener(new EpgController.OnEpgChannelLockListener() {
            @Override
            public void onEpgChannelLockUpdated(NetworkStatus networkStatus, Channel channel) {
                status[0] = networkStatus;
            }
        });
        epgController.setChannelLock(epgController.getChannelByChannelId(channelId), locked);
        // Waits until the lock listener has been called, whatever the outcome.
        waitFor("lock of channel " + channelId, () -> status[0] != null);
        // What UserSettingParentalControlFragment does on the answer.
        epgController.syncParentalLocks(epgController.getChannelByChannelId(channelId));
        return status[0];
    }

    @Test
    public void aDayOfAChannelsProgrammesIsStoredFromNowOn() {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        // Loads the first day for channel 2 without paging.
        assertEquals(NetworkStatus.SUCCESS, loadPrograms(2, false));

        List<Program> programs = storedPrograms(2);
        long now = System.currentTimeMillis();
        Program first = programs.get(0);
        // The first stored programme is the one running now.
        assertTrue(first.getStartTime().getTime() <= now && first.getEndTime().getTime() > now);
        Program last = programs.get(programs.size() - 1);
        // The last one reaches about a day ahead, ending after now + 23 h and starting before now
        // + 25 h.
        assertTrue(last.getEndTime().getTime() > now + 23 * HOUR && last.getStartTime().getTime() < now + 25 * HOUR);
        for (Program program : programs) {
            assertEquals(2, program.getChannelId());
        }
        assertTrue(programs.stream().anyMatch(p -> "Feature Film".equals(p.getTitle()) && p.getMinimumAge() == 12 && p.isRecordable()));
    }

    @Test
    public void pagingLoadsTheNextDayAfterTheStoredOne() {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        loadPrograms(3, false);
        int firstDay = storedPrograms(3).size();

        // With paging, the next day is added after what is stored, bringing the end past now + 46
        // h.
        assertEquals(NetworkStatus.SUCCESS, loadPrograms(3, true));
        List<Program> programs = storedPrograms(3);
        assertTrue(programs.size() > firstDay);
        assertTrue(programs.get(programs.size() - 1).getEndTime().getTime() > System.currentTimeMillis() + 46 * HOUR);
        for (int i = 1; i < programs.size(); i++) {
            // Each programme starts exactly where the previous one ends, so the seam between the
            // two days has no gap or overlap.
            assertEquals(programs.get(i - 1).getEndTime(), programs.get(i).getStartTime());
        }
    }

    @Test
    public void anOperatorsChannelLockIsOverruledAndStaysSoWithTheChannels() {
        loginAs("anna", "anna-pass");
        loadChannels(false);
        EpgController epgController = EpgController.getInstance(context());
        // Syncing the locks brings the operator's lock on channel 4 to the phone.
        epgController.syncParentalLocks();
        waitFor("lock of channel 4", () -> epgController.isParentalLocked(epgController.getChannelByChannelId(4)));

        // Channel 4 is locked by the operator, which this customer may overrule.
        assertEquals(NetworkStatus.SUCCESS, setChannelLock(epgController, 4, false));
        waitFor("unlock of channel 4", () -> !epgController.isParentalLocked(epgController.getChannelByChannelId(4)));

        // The backend keeps just this customer's overrule: channel 4 set to unlocked.
        assertEquals("{4=false}", backend.locks("anna").toString());
        // Reloading the channels with a refresh keeps channel 4 unlocked.
        loadChannels(true);
        assertEquals(ChannelLock.UNLOCKED, epgController.getChannelByChannelId(4).getChannelLock());
    }
}
