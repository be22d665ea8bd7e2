/*
 * Checks that a failed login clears the stored user and asks for a new login through the
 * user-action listener. It also checks that logging in as another account replaces the stored
 * product subscriptions. Listener results go into one-slot arrays, which the anonymous callbacks
 * can write to, and the tests poll them with waitFor.
 */
package com.evlazo.android.fokusonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.AppTest;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.api.UserController;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.ProductService;

import org.junit.Test;

import java.util.List;

/** UserController's jobs against the backend stand-in, called as the login and settings screens call them. */
public class UserControllerTest extends AppTest {

    /**
     * Last action passed to onUserActionRequired; null until the controller asks for one.
     */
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
        // A one-element array so the anonymous listener can set it; waitFor polls it until the
        // stored list has been replaced.
        final boolean[] updated = new boolean[1];
        userController.registerUserProductsUpdatedListener(new UserController.OnUserProductsUpdatedListener() {
            @Override
            public void onUserProductsListUpdated(List<Product> productList) {
                updated[0] = true;
            }
        });
        userController.loadProductSubscriptions();
        waitFor("product subscriptions", () -> updated[0]);
        // Reads products back from the local store, not from the callback's list, so callers see
        // what was saved.
        return new ProductService(context()).getProducts();
    }

    @Test
    public void aWrongPasswordLogsOutAStoredUser() {
        UserController userController = userController();
        loginAs("anna", "anna-pass");
        // A second login with a wrong password returns AUTH_FAILURE_ERROR even though the first
        // login succeeded.
        assertEquals(NetworkStatus.AUTH_FAILURE_ERROR, loginAs("anna", "wrong"));
        assertEquals(UserAction.LOGIN_REQUIRED, userAction[0]);
        assertNull(userController.getActiveUser());
    }

    @Test
    public void anotherAccountsProductsReplaceTheStoredOnes() {
        loginAs("anna", "anna-pass");
        UserController userController = UserController.getInstance(context());
        loadProducts(userController);
        // The ben account is expected to have no subscriptions, so an empty list shows anna's were
        // replaced rather than kept.
        userController.logout();
        loginAs("ben", "ben-pass");

        assertTrue(loadProducts(userController).isEmpty());
        // With no products stored, network recording is reported as unavailable.
        assertFalse(userController.isProductAvailable(ProductType.NETWORK_RECORDING));
    }
}
