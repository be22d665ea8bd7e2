/*
 * Checks that the routing answer becomes the stored portal URL, and that an answer naming a
 * different host from the stored URL logs the active user out. The callback writes its status and
 * validity flag into a shared two-slot array. loadRouting resets that array before each call and
 * then polls it.
 */
package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.SettingController;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Setting;

import org.junit.Test;

/** The routing call, as StartupActivity makes it before a login. */
public class SettingControllerTest extends AppTest {

    /**
     * Slot 0 holds the NetworkStatus and slot 1 the isPortalClientUrlValid flag; slot 0 stays null
     * until the callback runs.
     */
    private final Object[] routing = new Object[2];

    private void loadRouting() {
        // Clearing slot 0 makes a second call in the same test wait for its own answer instead of
        // passing on the first one's.
        routing[0] = null;
        SettingController.getInstance(context()).loadRequestRoutingData(new SettingController.OnSettingRequestServiceCallback() {
            @Override
            public void onSettingRequestServiceResponse(NetworkStatus networkStatus, String message, boolean isPortalClientUrlValid) {
                routing[0] = networkStatus;
                routing[1] = isPortalClientUrlValid;
            }
        });
        waitFor("routing", () -> routing[0] != null);
    }

    @Test
    public void theRoutingAnswerBecomesThePortalUrl() {
        loadRouting();

        assertEquals(NetworkStatus.SUCCESS, routing[0]);
        assertEquals(true, routing[1]);
        Setting setting = SettingController.getInstance(context()).getSetting();
        assertEquals("http://localhost:18089/fokuson", setting.getPortalClientUrl());
        assertTrue(setting.isPortalClientUrlModified());
    }

    @Test
    public void aRoutingAnswerNamingAnotherHostLogsOut() {
        loginAs("anna", "anna-pass");
        loadRouting();
        UserController userController = UserController.getInstance(context());
        assertEquals("C-1001", userController.getActiveUser().getCustomerNumber());

        SettingController settingController = SettingController.getInstance(context());
        Setting setting = settingController.getSetting();
        // A host string different from the routing answer's, so the next loadRouting sees a
        // changed host.
        setting.setPortalClientUrl("http://127.0.0.1:18089/fokuson");
        settingController.update(setting);
        loadRouting();

        // The changed host logged the user out, and the stored URL was set back to the routing
        // answer's.
        assertNull(userController.getActiveUser());
        assertEquals("http://localhost:18089/fokuson", settingController.getSetting().getPortalClientUrl());
    }
}
