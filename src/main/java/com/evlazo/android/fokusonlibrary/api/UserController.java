/*
 * Runs the client's account flows (login, device registration, active-profile loading, product
 * subscriptions, profile-setting updates and logout) as chains of asynchronous service calls and
 * Volley requests, where each success listener starts the next step. Login goes from
 * authenticateUser to registerDevice, then, by the version number cached in Setting, to
 * updateDevice followed by loadActiveProfile, to loadActiveProfile alone, or straight to
 * onUserLogin. Authentication, registration and device-update failures all go to the listener
 * built by createLoginErrorListener. The services sit in static fields filled once by getInstance,
 * while each observer field holds at most one listener, replaced on register and cleared on
 * unregister. The version number comes from the Fokuson-Version response header, and it chooses
 * both the device identifier and the steps after registration.
 */
package com.evlazo.android.fokusonlibrary.api;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlazo.android.fokusonlibrary.access.http.CustomErrorListener;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest;
import com.evlazo.android.fokusonlibrary.access.http.GsonRequest.SuccessListener;
import com.evlazo.android.fokusonlibrary.access.http.NetworkStatus;
import com.evlazo.android.fokusonlibrary.access.http.VolleyQueueSingleton;
import com.evlazo.android.fokusonlibrary.access.http.VolleyService;
import com.evlazo.android.fokusonlibrary.access.model.HttpBaseResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpCustomerAuthResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpForgotPasswordResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProductSubscriptionResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveResponse.Settings;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpProfileActiveUpdateSettingResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpRegisterResponse;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceRequest;
import com.evlazo.android.fokusonlibrary.access.model.HttpUpdateDeviceResponse;
import com.evlazo.android.fokusonlibrary.model.Product;
import com.evlazo.android.fokusonlibrary.model.ProductType;
import com.evlazo.android.fokusonlibrary.model.Setting;
import com.evlazo.android.fokusonlibrary.model.User;
import com.evlazo.android.fokusonlibrary.model.UserAction;
import com.evlazo.android.fokusonlibrary.service.AsyncTaskThreadPool;
import com.evlazo.android.fokusonlibrary.service.ChannelService;
import com.evlazo.android.fokusonlibrary.service.FavoritesService;
import com.evlazo.android.fokusonlibrary.service.NpvrService;
import com.evlazo.android.fokusonlibrary.service.PortalWidgetService;
import com.evlazo.android.fokusonlibrary.service.ProductService;
import com.evlazo.android.fokusonlibrary.service.ProgramService;
import com.evlazo.android.fokusonlibrary.service.SettingService;
import com.evlazo.android.fokusonlibrary.service.UserService;
import com.evlazo.android.fokusonlibrary.transformer.ProductTransformer;
import com.evlazo.android.fokusonlibrary.util.Util;
import com.evlazo.fokuson.mediaplayer.FoMediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The api user controller is a wrapper for functionality related to this.
 * This controller is based on the Singleton design pattern.
 *
 */
public class UserController extends BaseController {
    private static final String TAG = UserController.class.getSimpleName();
    
    /**
     * Callback for the result of updating a setting of the active profile.
     */
    public static interface OnUserProfileSettingCallback {
        /**
         * The key and value are the ones that were sent. The status is SUCCESS, or the one mapped
         * from the Volley error, so one callback covers both outcomes.
         */
        void onUserProfileSettingUpdatedCallback(NetworkStatus status, String key, String value);
    }	

	/**
	 * Each listener slot holds one observer, and callbacks check it for null before calling.
	 * mUserListener is told the login result from several places: registration success on low
	 * version numbers, profile success or failure, and every login error.
	 */
	private OnUserLoginListener mUserListener = null;
	private OnUserActionListener mOnUserActionListener = null;
	private OnUserAgeRatingUpdateListener mOnUserAgeRatingUpdateListener;
    private OnUserProfileListener mOnUserProfileListener;
    private OnUserProductsUpdatedListener mOnUserProductsUpdatedListener;
    private OnForgotPasswordListener mOnForgotPasswordListener;

    /**
     * An observer to trigger the user that a user action is needed.
     */
    public static interface OnUserActionListener {
    	
    	/**
    	 * Trigger the user that a user action is needed
    	 * @param userAction is the user action required
    	 */
    	void onUserActionRequired(UserAction userAction);
    }
	
	/**
	 * An observer of the user login.
	 */
	public static interface OnUserLoginListener {
		
		/**
		 * Called when the user becomes connected.
		 * @param networkStatus is the network connected state
		 * @param user is the logged in user
		 */
		void onUserLogin(NetworkStatus networkStatus, User user);
	}
	
    /**
    * The OnUserAgeRatingUpdateListener interface defines the listener for the age update.
    */
    public interface OnUserAgeRatingUpdateListener {
    	/**
    	 * OnUserAgeRatingUpdateListener() respond on successful updated age
    	 * @param networkStatus is the network
    	 */
    	void onUserAgeRatingUpdatedListener(NetworkStatus networkStatus);
    }

	/**
	 * An observer of the user profile.
	 */
    public static interface OnUserProfileListener {
		
		/**
		 * Called when the user active profile has been loaded.
		 */
    	void onUserActiveProfileLoaded();
	}
	
	/**
	 * The OnUserProductssUpdatedListener should respond on products updated. 
	 */
    public static interface OnUserProductsUpdatedListener {
    	
    	/**
    	 * onUserProductsListUpdated() should respond on products updated.
    	 * @param productList is a list of subscripted products 
    	 */
    	void onUserProductsListUpdated(List<Product> productList);
    }

	/**
	 * The OnForgotPasswordListener should respond on successful sent 
	 * recover password email.
	 */
    public static interface OnForgotPasswordListener {
    	
    	/**
    	 * onForgotPasswordResend() is the respond of successful sent
    	 * recover password email request.
    	 * @param networkStatus is the network connected status
    	 * @param email is the email where to send a recovery email
    	 */
    	void onForgotPasswordResend(NetworkStatus networkStatus, String email);
    }

	/* Services used in this controller */
	private static UserService sUserService;
	/**
	 * These static services are assigned only inside getInstance, on its first call, so they stay
	 * null until then.
	 */
	private static SettingService sSettingService;
	private static ChannelService sChannelService;
	private static ProgramService sProgramService;
	private static NpvrService sNpvrService;
	private static PortalWidgetService sPortalWidgetService;
		
	/** The instance of this singleton */
	private static UserController sInstance = null;

	/*
	 * This class is implemented as a Singleton.
	 * The services are created together with the instance
	 * and kept in static fields.
	 */
	public static UserController getInstance(Context context) {
		// setContext runs on every call, before the null check, whereas the services are built
		// from getContext() only on the first call.
		setContext(context);
		
		if(sInstance == null) {
			sInstance = new UserController();

			sUserService = new UserService(getContext());
			sSettingService = new SettingService(getContext());
			sChannelService = new ChannelService(getContext());
			sProgramService = new ProgramService(getContext());
			sNpvrService = new NpvrService(getContext());
			sPortalWidgetService = new PortalWidgetService(getContext());
		}

		return sInstance;
	}

	/**
	 * A second register call replaces the first listener, because only one observer per kind is
	 * kept.
	 */
	public void registerUserLoginListener(OnUserLoginListener userListener) {
		mUserListener = userListener;
	}

	
	public void unRegisterUserLoginListener() {
		mUserListener = null;
	}
	
	public void registerUserActionListener(OnUserActionListener onUserActionListener) {
		mOnUserActionListener = onUserActionListener;
	}

	
	public void unRegisterUserActionListener() {
		mOnUserActionListener = null;
	}
	
	public void registerOnUserAgeRatingListener(OnUserAgeRatingUpdateListener onUserAgeRatingUpdateListener) {
		mOnUserAgeRatingUpdateListener = onUserAgeRatingUpdateListener;
	}
	
	
	public void unRegisterOnUserAgeRatingListener() {
		mOnUserAgeRatingUpdateListener = null;
	}

	public void registerOnUserProfileListener(OnUserProfileListener onUserProfileListener) {
		mOnUserProfileListener = onUserProfileListener;
	}
	
	
	public void unRegisterOnUserProfileListener() {
		mOnUserProfileListener = null;
	}
	
	public void registerUserProductsUpdatedListener(OnUserProductsUpdatedListener onUserProductsUpdatedListener) {
		mOnUserProductsUpdatedListener = onUserProductsUpdatedListener;
	}
	
	
	public void unRegisterUserProductsUpdatedListener() {
		mOnUserProductsUpdatedListener = null;
	}

	public void registerOnForgotPasswordListener(OnForgotPasswordListener onForgotPasswordListener) {
		mOnForgotPasswordListener = onForgotPasswordListener;
	}
	
	public void unRegisterOnForgotPasswordListener() {
		mOnForgotPasswordListener = null;
	}
	

	/**
	 * The ValidateLogin method should validate whether or not user is logged in
	 * foMediaPlayer need to be passed in order to generate Unique Identifier for DRM
	 * @param foMediaPlayer
	 */
	public void validateLogin(FoMediaPlayer foMediaPlayer){
		Log.d(TAG, "ValidateLogin");
		// Re-authentication uses the stored username and password. When no active user is stored,
		// nothing is sent and no listener is called.
		User user = sUserService.getActiveUser();
		Setting setting = sSettingService.getSetting();
		
		if (user != null) {
			// The automatic-login flag comes from the global Setting, not from the user record.
			authenticateUser(user.getUsername(), user.getPassword(), setting.isAutomaticLogin(), foMediaPlayer);
		}
	}
	
	public boolean validatePassword(String password) {
		return sUserService.validatePassword(password);
	}
	
	/**
	 * Login the user and update profile information
	 * @param username
	 * @param password
	 * @param automaticLogin
	 * foMediaPlayer need to be passed in order to generate Unique Identifier for DRM
	 * @param foMediaPlayer
	 */
	public void login(String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer) {
		// authenticate user
		authenticateUser(username, password, automaticLogin, foMediaPlayer);
	}
	
	
	/**
	 * Logs out of the portal client
	 */
	public void logout(){
		// The user record is kept, but its credentials and device binding are blanked: the
		// password and access key become empty, the device id and EPG timestamp become 0, and the
		// fair-warning flag is set again.
		User user = sUserService.getActiveUser();
		
		if (user != null) {
			user.setPassword("");
			user.setEpgUpdateTimestamp(0);
			user.setShowFairWarning(true);
			user.setAccessKey("");
			user.setDeviceId(0);
			sUserService.update(user);
		}

		Setting setting = sSettingService.getSetting();
		// Clearing the active user id detaches the stored user. The version is reset to 0 so that
		// the next authentication response stores its header value again.
		setting.setActiveUserId(0L);
		setting.setFokusOnVersion(0);
		sSettingService.updateSetting(setting);
		// clearCache removes the cached channels, programs, recordings and favorites, and then the
		// widget shared preferences are deleted too.
		clearCache();
		sPortalWidgetService.deleteAllSharedPreferences();
	}

	/**
	 * Request a password reset
	 * <p>Note: Asynchronous method
	 * @param email wanting password reset
	 */
	public void forgotPassword(String email) {
		// Both outcomes reach mOnForgotPasswordListener. The email is handed to the error listener
		// here because a Volley error does not carry the request.
		sUserService.forgotPassword(getContext(), email, createForgotPasswordSuccessListener(), 
				                    createCustomerForgotPasswordErrorListener(email));
	}
	
	private SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest> createForgotPasswordSuccessListener() {
		return new SuccessListener<HttpForgotPasswordResponse, HttpForgotPasswordRequest>() {

			@Override
			public void onResponse(HttpForgotPasswordResponse response, HttpForgotPasswordRequest request) {
				Log.d(TAG, "onForgotPasswordResponse: " + response);
				if (mOnForgotPasswordListener != null) {
					// The address reported back is the one stored in the request object.
					mOnForgotPasswordListener.onForgotPasswordResend(NetworkStatus.SUCCESS, request.getEmail());
				}
			}
		};
	}

	private CustomErrorListener<String> createCustomerForgotPasswordErrorListener(String email) {
		// CustomErrorListener keeps the email given at creation and passes it back to onError, so
		// a failure can still name the address.
		return new CustomErrorListener<String>(new CustomErrorListener.OnCustomErrorListener<String>() {
			
			@Override
			public void onError(VolleyError error, String email) {
				Log.d(TAG, "onForgtoPasswordErrorResponse: " + error);
				if (mOnForgotPasswordListener != null) {
					mOnForgotPasswordListener.onForgotPasswordResend(VolleyService.getVolleyErrorNetworkStatus(error), email);
				}
			}
		}, email);
	}

	/**
	 * Clear the cache of the portal client
	 */
	public void clearCache(){
		// Delete all cached data in database
		sChannelService.deleteAllChannels();
		// Only cached content is removed here; the user and settings rows stay, so this can also
		// run apart from logout.
		sProgramService.deleteAllPrograms();
		sNpvrService.deleteAllRecordings();
		
		FavoritesService favoritesService = new FavoritesService();
		favoritesService.deleteAllFavorites(getContext());
	}
	
	/**
	 * Request the user authentication
	 * <p>Note: Asynchronous method
	 * @param username
	 * @param password
	 * @param automaticLogin
	 * @param foMediaPlayer 
	 */
	private void authenticateUser(String username, String password, boolean automaticLogin, FoMediaPlayer foMediaPlayer) {
		// New listeners are made for each call. Success continues into registerDevice, and any
		// failure goes to the shared login error listener.
		sUserService.authenticateUser(getContext(), username, password, automaticLogin, 
				             foMediaPlayer, createAuthenticationSuccessListener(), createLoginErrorListener());
	}
	
	private SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest> createAuthenticationSuccessListener() {
		return new SuccessListener<HttpCustomerAuthResponse, HttpCustomerAuthRequest>() {
			
			@Override
			public void onResponse(HttpCustomerAuthResponse response, HttpCustomerAuthRequest request) {
				// The version is stored before the user is built, because registerDevice reads it
				// back from Setting to choose the identifier.
				updateFokusOnVersion(response);
				// The credentials come from the request object, since the response listener has no
				// other access to what was sent.
				User user = sUserService.httpCustomerAuthResponseToUser(request.getUsername(), 
						                                                request.getPassword(), 
						                                                request.isAutomaticLogin(),
						                                                response);
				// The media player travels inside the request objects, so it is still available
				// after each asynchronous step.
				registerDevice(user, request.getFoMediaPlayer());
			}
		};
	}
	
	/**
	 * A missing header, or a value with non-digit characters, gives 0. For example, header "31502"
	 * stores 31502; with no header and a cached 31502, the cache is overwritten with 0.
	 */
	private void updateFokusOnVersion(HttpBaseResponse response) {
		Setting setting = sSettingService.getSetting();
		Map<String, String> headers = response.getHeaders();
		long fokusonVersionCached = setting.getFokusOnVersion();
		
		long fokusonVersionFromHeader = 0L;
		if (headers.containsKey("Fokuson-Version")) {
			String version = headers.get("Fokuson-Version");
			if (TextUtils.isDigitsOnly(version)) {
				fokusonVersionFromHeader = Long.valueOf(headers.get("Fokuson-Version"));
			}
		}
		
		// Setting is written only when the value differs, so an unchanged version causes no
		// database update.
		if (fokusonVersionCached != fokusonVersionFromHeader) {
			setting.setFokusOnVersion(fokusonVersionFromHeader);
			sSettingService.updateSetting(setting);
			
			Log.e(TAG, "FokusOn version number changed from " + fokusonVersionCached + " to " + fokusonVersionFromHeader + ".");
		}
	}
	
	/**
	 * Register a device
	 * @param user that registering the device 
	 * foMediaPlayer need to be passed in order to generate Unique Identifier for DRM
	 * @param foMediaPlayer
	 */
	private void registerDevice(User user, FoMediaPlayer foMediaPlayer) {
		Setting setting = sSettingService.getSetting();
		
		// At 31500 or above, the device is identified by Util.getSerial; below that, by the
		// player's DRM unique identifier. For example, 31500 uses the serial and 31499 uses the
		// DRM id.
		if (setting.getFokusOnVersion() >= 31500L) {
			sUserService.registerDevice(getContext(), user, foMediaPlayer, Util.getSerial(getContext()), 
	                createRegistrationSuccessListener(), createLoginErrorListener());
		}
		else {
			sUserService.registerDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()), 
									    createRegistrationSuccessListener(), createLoginErrorListener());
		}
	}

	private SuccessListener<HttpRegisterResponse, HttpRegisterRequest> createRegistrationSuccessListener() {
		return new SuccessListener<HttpRegisterResponse, HttpRegisterRequest>() {
			
			@Override
			public void onResponse(HttpRegisterResponse response, HttpRegisterRequest request) {
				// The user and media player are taken back from the request, since they were
				// attached when the registration was queued.
				User user = request.getUser();
				FoMediaPlayer foMediaPlayer = request.getFoMediaPlayer();
				Setting setting = sSettingService.getSetting();
				
				//Save Mac based on information received from server
				if(setting.getMacAddress() == null || "".equalsIgnoreCase(setting.getMacAddress() + "") 
						                          || !setting.getMacAddress().equalsIgnoreCase(response.getMac())) {
					setting.setMacAddress(response.getMac());
					sSettingService.updateSetting(setting);
				}
				// The access key and device id from the response are set before the user is
				// stored, so the saved record holds them.
				user.setAccessKey(response.getAccessKey());
				user.setDeviceId(response.getId());
				Log.e(TAG, "DeviceId: " + response.getId());
				// The version is refreshed from this response's header, so the branch below
				// follows the newest value rather than the one from authentication.
				updateFokusOnVersion(response);
				
				//Store login information on device
				user = sUserService.updateElseInsertAuthenticatedUser(user);
				// For example, 31502 leads to updateDevice and then the profile load; 31450 loads
				// the profile directly; 31000 reports SUCCESS to the login listener with no
				// profile load.
				if (setting.getFokusOnVersion() >= 31500L) {
					updateDevice(user, foMediaPlayer);
				}
				else if (setting.getFokusOnVersion() >= 31400L) {
					loadActiveProfile();
				}
				else if (mUserListener != null) {
					mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
				}
			}
		};
	}
	
	/**
	 * This is reached only from the registration branch taken at 31500 or above, yet the version
	 * in the current Setting is checked again here to choose the identifier.
	 */
	private void updateDevice(User user, FoMediaPlayer foMediaPlayer) {
		Setting setting = sSettingService.getSetting();
		
		if (setting.getFokusOnVersion() >= 31500L) {
			sUserService.updateDevice(getContext(), user, foMediaPlayer, Util.getSerial(getContext()),
								      createUpdateDevicesSuccessListener(), createLoginErrorListener());
		}
		else {
			sUserService.updateDevice(getContext(), user, foMediaPlayer, foMediaPlayer.getDrmUniqueIdentifier(getContext()),
										  createUpdateDevicesSuccessListener(), createLoginErrorListener());
		}
	}

	private SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest> createUpdateDevicesSuccessListener() {
		return new SuccessListener<HttpUpdateDeviceResponse, HttpUpdateDeviceRequest>() {

			@Override
			public void onResponse(HttpUpdateDeviceResponse response, HttpUpdateDeviceRequest request) {
				Log.e(TAG, "Update device successfully!");
				// Loading the profile is the step that finally reports SUCCESS to the login
				// listener.
				loadActiveProfile();
			}
		};
	}

	/**
	 * AUTH_FAILURE_ERROR with a stored user logs out and asks for LOGIN_REQUIRED. CONFLICT logs
	 * out and asks for TOO_MANY_REGISTRED_DEVICES whether or not a user is stored. Other statuses
	 * take neither action.
	 */
	private Response.ErrorListener createLoginErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The user is read before any logout runs, and that same object is what the login
				// listener receives.
				User user = sUserService.getActiveUser();
				NetworkStatus networkStatus = VolleyService.getVolleyErrorNetworkStatus(volleyError);
				
				// An authentication failure with no stored user skips both the logout and the
				// action request.
				if (networkStatus == NetworkStatus.AUTH_FAILURE_ERROR && user != null) {
					logout();
					if (mOnUserActionListener != null) {
						mOnUserActionListener.onUserActionRequired(UserAction.LOGIN_REQUIRED);
					}
				}
				else if (networkStatus == NetworkStatus.CONFLICT) {
					logout();
					if (mOnUserActionListener != null) {
						mOnUserActionListener.onUserActionRequired(UserAction.TOO_MANY_REGISTRED_DEVICES);
					}
				}
				// This runs for every status, including the two handled above, so after any action
				// callback the login listener also gets the error status.
				if(mUserListener != null) {
					Log.d(TAG, "onUserLogin:  " +  VolleyService.getVolleyErrorNetworkStatus(volleyError).toString());
					mUserListener.onUserLogin(VolleyService.getVolleyErrorNetworkStatus(volleyError), user );
				}
			}
		};
	}
	
	/**
	 * Return the current active user in the system
	 * @return the current active user
	 */
	public User getActiveUser() {
		return sUserService.getActiveUser();
	}
	
	/**	 
	 * Update the given user
	 * @param user is the user that should be updated
	 */
	public void updateUser(User user) {
 		// Changes are saved through UserService; the profile and age-rating paths rely on this to
 		// save what they changed.
 		sUserService.update(user);
	}
		
	/**
	 * Responses go to AddProductAsyncTask. Errors are only logged, so no listener hears about a
	 * failed load.
	 */
	public void loadProductSubscriptions() {
		ProductService productService = new ProductService(getContext());
		productService.loadProductSubscriptions(createProductSubscriptionSuccessListener(), 
											    createProductSubscriptionErrorListener());
	}
	
	private SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest> createProductSubscriptionSuccessListener() {
		return new SuccessListener<HttpProductSubscriptionResponse[], HttpProductSubscriptionRequest>() {

			@Override
			public void onResponse(HttpProductSubscriptionResponse[] responses, HttpProductSubscriptionRequest request) {
				AddProductAsyncTask addProductAsyncTask = new AddProductAsyncTask();
				// The shared FOKUSON executor runs the comparison and database writes in the
				// task's background step, away from the Volley callback.
				addProductAsyncTask.executeOnExecutor(AsyncTaskThreadPool.FOKUSON_THREAD_EXECUTOR, responses);
			}
		};
	}
	
	private Response.ErrorListener createProductSubscriptionErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, "Error: " + volleyError.getMessage());
			}
		};
	}
	
	/**
	 * onPreExecute creates the service, doInBackground compares the fetched products with the
	 * stored ones and replaces them if they differ, and onPostExecute notifies only on a change.
	 */
	private class AddProductAsyncTask extends AsyncTask<HttpProductSubscriptionResponse, Void, Boolean> {
		private ProductService productService;
		
		@Override
		protected void onPreExecute() {
			productService = new ProductService(getContext());
		}
		
		@Override
		protected Boolean doInBackground(HttpProductSubscriptionResponse... httpProductSubscriptions) {
			// The result starts as true, so a cancelled task counts as unchanged and triggers no
			// callback.
			Boolean isProductListEqual = true;
			
			if(!isCancelled()) {
				ProductTransformer productTransformer = new ProductTransformer();
				List<Product> productList = productTransformer.HttpProductSubscriptionResponseToProductList(httpProductSubscriptions);
				// When the transformed list equals the stored one, nothing is written and the
				// listener is not called.
				isProductListEqual = productService.equalProductLists(productList, productService.getProducts());
				if(!isProductListEqual) {
					// A change replaces the whole table, deleting everything and then inserting
					// each product, instead of merging.
					productService.deleteAllProducts();
					for(final Product product : productList) {
						productService.insertProduct(product);
					}
				}
			}
			
			return isProductListEqual;
		}
		
		@Override
		protected void onPostExecute(Boolean isProductListEqual) {
			if(mOnUserProductsUpdatedListener != null && !isProductListEqual) {
				// The listener gets the list read back from storage, not the transformed list.
				mOnUserProductsUpdatedListener.onUserProductsListUpdated(productService.getProducts());
			}
		}
	}

	/**
	 * NETWORK_RECORDING is refused when NPVR is disabled in the app. XOD_SHOP is refused when VOD
	 * is disabled or the version is below 31502; at 31501 it is false even with a matching product
	 * stored. Otherwise, the result is true if any stored product's type equals the enum name,
	 * ignoring case, and false for an empty product list.
	 */
	public boolean isProductAvailable(ProductType productType) {
		Setting setting = sSettingService.getSetting();
		boolean productAvailable = false;
		
		if((productType == ProductType.NETWORK_RECORDING && !setting.isNpvrEnabledInApp()) ||
			(productType == ProductType.XOD_SHOP && (!setting.isVodEnabledInApp() || 
										   setting.getFokusOnVersion() < 31502L))) {
			productAvailable =  false;
		}
		else {
			ProductService productService = new ProductService(getContext());
			List<Product> products = productService.getProducts();
	
			for(Product product : products) {
				if(product.getProductProductType().equalsIgnoreCase(productType.name())) {
					productAvailable = true;
					break;
				}
			}
		}
		
		return productAvailable;
	}
	
	public void loadActiveProfile() {
		Log.d(TAG, "Load active profile");
		HttpProfileActiveRequest request = new HttpProfileActiveRequest();
		// Fresh service instances are built here instead of the static ones, each from the current
		// context.
		SettingService settingService = new SettingService(getContext());
		Setting setting = settingService.getSetting();
		// The URL is the portal client URL from Setting with the active-profile path added.
		String portalClientUrl = (setting.getPortalClientUrl() + "/auth/rs/profiles/active");

		UserService userService = new UserService(getContext());
		User user = userService.getActiveUser();

		// The params map is passed empty.
		HashMap<String, String> params = new HashMap<String, String>();
		
		// Start to call the rest service i.e. GET
		request.setUrl(portalClientUrl);
        GsonRequest<HttpProfileActiveResponse, HttpProfileActiveRequest> jsonObjectRequest = 
        		new GsonRequest<HttpProfileActiveResponse, HttpProfileActiveRequest>(
        				Method.GET, 
        				request, 
        				HttpProfileActiveResponse.class, 
        				createActiveProfileSuccessListener(),
        				createActiveProfileErrorListener(), 
        				params,
        				user);
        
        // The header is added before the request is queued; nothing is sent until it joins the
        // shared Volley queue.
        jsonObjectRequest.addHeader("X-Result-View", "EXTENDED");
        RequestQueue rq = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        rq.add(jsonObjectRequest);
	}

	
	private SuccessListener<HttpProfileActiveResponse, HttpProfileActiveRequest> createActiveProfileSuccessListener() {
		return new SuccessListener<HttpProfileActiveResponse, HttpProfileActiveRequest>() {
			
			@Override
			public void onResponse(HttpProfileActiveResponse profile, HttpProfileActiveRequest request) {
				User user = getActiveUser();
				
				// With no active user, nothing is saved, the login listener gets UNKOWN_ERROR with
				// a null user, and the profile listener is not called.
				if (user != null) {
					Settings settings = profile.getSettings();
					// The age rating, profile id and custom logo and support fields are copied
					// onto the user and saved before the listeners run, so they read the new
					// values.
					user.setAgeRating(settings.getAgeRatingAgeLevels());
					user.setProfileId(profile.getId());
					user.setCustomLogoUrl(settings.getCustomLogoUrl());
					user.setCustomSupportEmail(settings.getCustomSupportEmail());
					user.setCustomSupportPhone(settings.getCustomSupportPhone());
					user.setCustomSupportPageUrl(settings.getCustomSupportPageUrl());
					updateUser(user);
					
					if (mUserListener != null) {
						mUserListener.onUserLogin(NetworkStatus.SUCCESS, user);
					}
	
					if (mOnUserProfileListener != null) {
						mOnUserProfileListener.onUserActiveProfileLoaded();
					}
				}
				else if (mUserListener != null) {
					mUserListener.onUserLogin(NetworkStatus.UNKOWN_ERROR, null);
				}
			}
		};
	}
	
	private Response.ErrorListener createActiveProfileErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.e(TAG, "Error: " + volleyError.getMessage());
				if(mUserListener != null) {
					// A profile failure gives the login listener the error status together with
					// the stored user, while the profile listener is not called.
					User user = getActiveUser();
					mUserListener.onUserLogin( VolleyService.getVolleyErrorNetworkStatus(volleyError), user );
				}
			}
		};
	}
	
	public void updateProfileSetting(final String key, final String value, final OnUserProfileSettingCallback callback) {
		HttpProfileActiveUpdateSettingRequest request = new HttpProfileActiveUpdateSettingRequest();
		SettingService settingService = new SettingService(getContext());
		Setting setting = settingService.getSetting();
		// The key is put into the path as given. For example, key "ageRating.ageLevels" gives a
		// URL ending in /auth/rs/profiles/active/settings/ageRating.ageLevels.
		String portalClientUrl = (setting.getPortalClientUrl() + String.format("/auth/rs/profiles/active/settings/%s", key));

		request.setKey(key);
		request.setValue(value);
		// The key, value and callback are kept on the request so that both the success and error
		// listeners can reach them.
		request.setCallback(callback);
		
		UserService userService = new UserService(getContext());
		User user = userService.getActiveUser();

		HashMap<String, String> params = new HashMap<String, String>();
		
		// Start to call the rest service i.e. PUT
		request.setUrl(portalClientUrl);
        GsonRequest<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest> jsonObjectRequest = 
        		new GsonRequest<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest>(
        				Method.PUT, 
        				request, 
        				HttpProfileActiveUpdateSettingResponse.class, 
        				createActiveProfileUpdateSettingSuccessListener(),
        				createActiveProfileUpdateSettingErrorListener(request),
        				params,
        				user);
        
        // The raw value string is the whole body, sent with a JSON content type; for value "12"
        // the body is just 12.
        jsonObjectRequest.addBody(value);
        jsonObjectRequest.setBodyContentType("application/json");
        
        RequestQueue rq = VolleyQueueSingleton.getInstance(getContext()).getRequestQueue();
        rq.add(jsonObjectRequest);
	}
	
	
	private SuccessListener<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingSuccessListener() {
		return new SuccessListener<HttpProfileActiveUpdateSettingResponse, HttpProfileActiveUpdateSettingRequest>() {
			
			@Override
			public void onResponse(HttpProfileActiveUpdateSettingResponse response, HttpProfileActiveUpdateSettingRequest request) {
				if (request.getCallback() != null) {
					// The callback receives the key and value stored in the request, not anything
					// read from the response.
					request.getCallback().onUserProfileSettingUpdatedCallback(NetworkStatus.SUCCESS, request.getKey(), request.getValue());
				}
			}
		};
	}
	
	private CustomErrorListener<HttpProfileActiveUpdateSettingRequest> createActiveProfileUpdateSettingErrorListener(HttpProfileActiveUpdateSettingRequest request) {
		return new CustomErrorListener<HttpProfileActiveUpdateSettingRequest>(
				new CustomErrorListener.OnCustomErrorListener<HttpProfileActiveUpdateSettingRequest>() {
					
					@Override
					public void onError(VolleyError error, HttpProfileActiveUpdateSettingRequest request) {
						if (request.getCallback() != null) {
							request.getCallback().onUserProfileSettingUpdatedCallback(VolleyService.getVolleyErrorNetworkStatus(error), request.getKey(), request.getValue());
						}
					}
				}, request);
	}

	public void updateAgeRatingAgeLevel(final int ageRatingAgeLevel) {
		// The level is sent as its decimal string; for example, 16 becomes "16", which the
		// callback parses back to 16.
		updateProfileSetting("ageRating.ageLevels", "" + ageRatingAgeLevel, 
								new OnUserProfileSettingCallback() {
									
									@Override
									public void onUserProfileSettingUpdatedCallback(NetworkStatus status, String key, String value) {
										// The value is parsed before the status is checked. Here
										// it is always the string built from an int, so it parses.
										int ageRating = Integer.parseInt(value);
										
										// Only a successful update changes the stored user's age
										// rating, while the listener below is told the status in
										// both cases.
										if (status == NetworkStatus.SUCCESS) {
											User user = getActiveUser();
											user.setAgeRating(ageRating);
											updateUser(user);
										}
										
										if (mOnUserAgeRatingUpdateListener != null) {
											mOnUserAgeRatingUpdateListener.onUserAgeRatingUpdatedListener(status);
										}
									}
								});
	}

}
