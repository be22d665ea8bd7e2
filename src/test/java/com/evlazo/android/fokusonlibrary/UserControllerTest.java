package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;

import org.junit.Test;

import java.util.List;

/** UserController's jobs against the backend stand-in, called as the login and settings screens call them. */
public class UserControllerTest extends AppTest {

    private final UserAction[] userAction = new UserAction[1];

    private UserController userController() {
        UserController userController = UserController.getInstance(context());
        userController.registerUserActionListener(new UserController.OnUserActionListener() {
            @Override
            public void onUserActionRequired(UserAction action) {
                userAction[0] = action;
            }
        });
        return userController;
    }

    /** Loads the product subscriptions as ChannelListActivity does; waits for the stored list to be replaced. */
    private static List<Product> loadProducts(UserController userController) {
        final boolean[] updated = new boolean[1];
        userController.registerUserProductsUpdatedListener(new UserController.OnUserProductsUpdatedListener() {
            @Override
            public void onUserProductsListUpdated(List<Product> productList) {
                updated[0] = true;
            }
        });
        userController.loadProductSubscriptions();
        waitFor("product subscriptions", () -> updated[0]);
        return new ProductService(context()).getProducts();
    }

    @Test
    public void loginStoresTheUserWithItsDeviceAndProfile() {
        assertEquals(NetworkStatus.SUCCESS, loginAs("anna", "anna-pass"));

        User user = new UserService(context()).getActiveUser();
        assertEquals("C-1001", user.getCustomerNumber());
        assertEquals(1, backend.deviceCount("anna"));
        assertTrue(user.getDeviceId() > 0 && !user.getAccessKey().isEmpty());
        assertEquals(501, user.getProfileId());
        assertEquals(18, user.getAgeRating());
        assertEquals(31502, new SettingService(context()).getSetting().getFokusOnVersion());
    }

    @Test
    public void aWrongPasswordIsRefusedAndLogsOutAStoredUser() {
        UserController userController = userController();
        assertEquals(NetworkStatus.AUTH_FAILURE_ERROR, loginAs("anna", "wrong"));
        assertNull(userController.getActiveUser());
        assertNull(userAction[0]);

        loginAs("anna", "anna-pass");
        assertEquals(NetworkStatus.AUTH_FAILURE_ERROR, loginAs("anna", "wrong"));
        assertEquals(UserAction.LOGIN_REQUIRED, userAction[0]);
        assertNull(userController.getActiveUser());
    }

    @Test
    public void aDeviceBeyondTheLimitIsRefusedAndLogsOut() {
        UserController userController = userController();
        loginAs("ben", "ben-pass");
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "second-device");

        assertEquals(NetworkStatus.CONFLICT, loginAs("ben", "ben-pass"));
        assertEquals(UserAction.TOO_MANY_REGISTRED_DEVICES, userAction[0]);
        assertNull(userController.getActiveUser());
        assertEquals(1, backend.deviceCount("ben"));
    }

    @Test
    public void productSubscriptionsAreStoredAndMakeRecordingsAvailable() {
        loginAs("anna", "anna-pass");
        UserController userController = UserController.getInstance(context());

        List<Product> products = loadProducts(userController);
        assertEquals(1, products.size());
        assertEquals("npvr-20h", products.get(0).getOperatorRef());
        assertTrue(userController.isProductAvailable(ProductType.NETWORK_RECORDING));
    }

    @Test
    public void anotherAccountsProductsReplaceTheStoredOnes() {
        loginAs("anna", "anna-pass");
        UserController userController = UserController.getInstance(context());
        loadProducts(userController);
        userController.logout();
        loginAs("ben", "ben-pass");

        assertTrue(loadProducts(userController).isEmpty());
        assertFalse(userController.isProductAvailable(ProductType.NETWORK_RECORDING));
    }

    @Test
    public void aChangedAgeRatingIsStoredOnTheServerAndTheUser() {
        loginAs("anna", "anna-pass");
        UserController userController = UserController.getInstance(context());
        final NetworkStatus[] status = new NetworkStatus[1];
        userController.registerOnUserAgeRatingListener(new UserController.OnUserAgeRatingUpdateListener() {
            @Override
            public void onUserAgeRatingUpdatedListener(NetworkStatus networkStatus) {
                status[0] = networkStatus;
            }
        });
        userController.updateAgeRatingAgeLevel(12);
        waitFor("age rating", () -> status[0] != null);

        assertEquals(NetworkStatus.SUCCESS, status[0]);
        assertEquals(12, userController.getActiveUser().getAgeRating());
        // The profile as the server now has it.
        final boolean[] loaded = new boolean[1];
        userController.registerOnUserProfileListener(new UserController.OnUserProfileListener() {
            @Override
            public void onUserActiveProfileLoaded() {
                loaded[0] = true;
            }
        });
        userController.loadActiveProfile();
        waitFor("active profile", () -> loaded[0]);
        assertEquals(12, userController.getActiveUser().getAgeRating());
    }
}
