package com.ralnevan.global.android.social.common;

import com.ralnevan.annotations.proguard.PrivateAPI;
import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.social.AppdataApi;
import com.ralnevan.ww.android.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to key-value application data of the current user.
 */
@PublicAPI
public class Appdata extends CommonAPIBase {
    /**
     * Tag passed to every Logger call in this class except the two credential-error logs, which
     * use a string resource as the message.
     */
    private static String LOG_TAG = "ww.android.social.common.Appdata";

    /**
     * Callback for request methods for String values of data keys.
     * 
     *
     * @see Appdata#getEntries(List, IGetEntriesCallback)
     */
    @PublicAPI
    public interface IGetEntriesCallback {
        /**
         * @param status        SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
         * @param error         The error associated with an unsuccessful request, null when "status" is success
         * @param data          The data requested
         */
        void onComplete(SimpleAPIStatus status, Error error, Map<String, String> data);
    }
    
    /**
     * Callback for updateEntries request methods
     * 
     *
     * @see Appdata#updateEntries(Map, IUpdateEntriesCallback)
     */
    @PublicAPI
    public interface IUpdateEntriesCallback {
        /**
         * @param status            SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
         * @param error             The error associated with an unsuccessful request, null when "status" is success
         * @param failedKeys        A list of all the keys that were not successfully saved, or null
         */
        void onComplete(SimpleAPIStatus status, Error error, List<String> failedKeys);
    }
    
    /**
     * Callback for delete request methods.
     * 
     *
     * @see Appdata#deleteEntries(List, IDeleteEntriesCallback)
     */
    @PublicAPI
    public interface IDeleteEntriesCallback {
        /**
         * @param status            SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
         * @param error             The error associated with an unsuccessful request, null when "status" is success
         * @param failedKeys        A list of keys that failed to be deleted, or null
         */
        void onComplete(SimpleAPIStatus status, Error error, List<String> failedKeys);
    }


    /**
     * This request will fetch key-value pairs stored under the current user id.
     * 
     * @param keys List of keys to fetch values from.
     * @param callback Data returned as key-value pairs of the data requested.
     */
    public static void getEntries(List<String> keys, final IRalnevanHttpResponseHandler.OnGetAppDataResponseHandler callback) {
  	    // The session check runs first, so getCurrentUser() below is only reached with a valid
  	    // session. On failure the callback gets an error and no request is sent.
  	    if (! CommonAPIBase.__private.hasValidSession()) {
            callback.onError(new Error(ErrorMap.COMMON_APIINVALID_SESSION));
            return;
        }
    	try {
            // The current user's id selects whose data is read. The keys are forwarded as given.
            AppdataApi.getEntries(Ralnevan.__private.getSession().getCurrentUser().getId(), keys,
            		Ralnevan.__private.getServerConfig(),
            		Ralnevan.__private.getCredentials(),
            		Ralnevan.getInstance().getAppKey(),
                    callback);
        } catch (InvalidParameterException e) {
            // Parameter problems reported by AppdataApi are not rethrown. The caller gets an
            // invalid-argument error with the exception attached as its cause.
            Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
            error.setCause(e);
            Logger.errorThrowable(LOG_TAG, error.getDescription(), error);
            callback.onError(error);
        } catch (InvalidCredentialsConfigurationException e) {
            // A credentials configuration problem is reported as the SDK not being initialized. No
            // cause is attached in this branch.
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Logger.errorThrowable(LOG_TAG, error.getDescription(), error);
            callback.onError(error);
        }
    }

    /**
     * This request will fetch key-value pairs stored under the current user id.
     * 
     * @param keys List of keys to fetch values from.
     * @param callback Data returned as key-value pairs of the data requested.
     */
	public static void getEntries(List<String> keys, final IGetEntriesCallback callback) {
		// This adapts the two-method handler to the single onComplete(status, error, data) form.
		// Error is null on success, and data is null on error.
		getEntries(keys, new IRalnevanHttpResponseHandler.OnGetAppDataResponseHandler() {
			public void onComplete(HashMap<String, String> returnData) {
				callback.onComplete(SimpleAPIStatus.success, null, returnData);
			}

			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

    /**
     * This request will update any number of key-value pairs to store under the current user id.
     * 
     * @param data Map of key-value pairs to be stored under the current user id.
     * @param callback List with any keys that could not be saved.
     */
    public static void updateEntries(Map<String, String> data, final IRalnevanHttpResponseHandler.OnUpdateAppDataResponseHandler callback) {
    	// Same session guard as getEntries. Unlike getEntries, no user id is passed to AppdataApi
    	// here.
    	if (! CommonAPIBase.__private.hasValidSession()) {
            callback.onError(new Error(ErrorMap.COMMON_APIINVALID_SESSION));
            return;
        }    	
        try {
            AppdataApi.updateEntries(data,
            		Ralnevan.__private.getServerConfig(),
            		Ralnevan.__private.getCredentials(),
            		Ralnevan.getInstance().getAppKey(),
                    callback);
        } catch (InvalidParameterException e) {
        	Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        	error.setCause(e);
        	Logger.errorThrowable(LOG_TAG, error.getDescription(), error);
        	callback.onError(error);
        } catch (InvalidCredentialsConfigurationException e) {
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            // The logged message comes from the "invalid_session" string resource, not from the
            // error's description.
            Logger.errorThrowable(LOG_TAG, Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
            callback.onError(error);
        }
    }

    /**
     * This request will update any number of key-value pairs to store under the current user id.
     * 
     * @param data Map of key-value pairs to be stored under the current user id.
     * @param callback List with any keys that could not be saved.
     */
	public static void updateEntries(Map<String, String> data, final IUpdateEntriesCallback callback) {
		// failedKeys is passed through unchanged, so a success status may still list keys that
		// were not saved.
		updateEntries(data, new IRalnevanHttpResponseHandler.OnUpdateAppDataResponseHandler() {
			public void onComplete(ArrayList<String> failedKeys) {
				callback.onComplete(SimpleAPIStatus.success, null, failedKeys);
			}

			public void onError(Error error) {
				callback.onComplete(SimpleAPIStatus.error, error, null);
			}
		});
	}

    /**
     * This request will delete a number of key-value pairs stored under the current user id.
     * 
     * @param keys List of keys for which any existing data should be deleted.
     * @param callback List with any keys that could not be deleted.
     */
    public static void deleteEntries(List<String> keys, final IRalnevanHttpResponseHandler.OnDeleteAppDataResponseHandler callback) {
    	// Same session guard as the other request methods. The callback gets the error and no
    	// request is sent.
    	if (! CommonAPIBase.__private.hasValidSession()) {
            callback.onError(new Error(ErrorMap.COMMON_APIINVALID_SESSION));
            return;
        }    	
        try {
            AppdataApi.deleteEntries(keys,
            		Ralnevan.__private.getServerConfig(),
            		Ralnevan.__private.getCredentials(),
            		Ralnevan.getInstance().getAppKey(),
                    callback);
        } catch (InvalidParameterException e) {
        	Error error = new Error(ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT);
        	error.setCause(e);
        	Logger.errorThrowable(LOG_TAG, error.getDescription(), error);
        	callback.onError(error);
        } catch (InvalidCredentialsConfigurationException e) {
            Error error = new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED);
            Logger.errorThrowable(LOG_TAG, Ralnevan.__private.getString(Ralnevan.__private.getStringId("invalid_session")), error);
            callback.onError(error);
        }
    }

    /**
     * This request will delete a number of key-value pairs stored under the current user id.
     * 
     * @param keys List of keys for which any existing data should be deleted.
     * @param callback List with any keys that could not be deleted.
     */
    public static void deleteEntries(List<String> keys, final IDeleteEntriesCallback callback) {
        // Same adapter pattern as getEntries: failedKeys is passed through on success, and is null
        // on error.
        deleteEntries(keys, new IRalnevanHttpResponseHandler.OnDeleteAppDataResponseHandler() {
		    public void onComplete(ArrayList<String> failedKeys) {
		        callback.onComplete(SimpleAPIStatus.success, null, failedKeys);
		    }
		    
		    public void onError(Error error) {
		        callback.onComplete(SimpleAPIStatus.error, error, null);
		    }
        });
    }

    /**
     * Helpers here are marked PrivateAPI and built only on the public methods above.
     */
    @PrivateAPI
    public static class __private extends CommonAPIBase.__private {

        @PrivateAPI
        public interface IUpdateEntries2Callback {
            /**
             * @param status            SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
             * @param error            The error associated with an unsuccessful request, null when "status" is success
             * @param failedKeys        A list of all the keys that were not successfully saved, or null
             */
            void onComplete(SimpleAPIStatus status, Error error, List<String> failedKeys);
        }

        @PrivateAPI
        public interface IGetEntriesAsListsCallback {
            /**
             * @param status            SimpleAPIStatus.success if the request was successful, SimpleAPIStatus.error if unsuccessful
             * @param error            The error associated with an unsuccessful request, null when "status" is success
             * @param keyList          List of keys for which data was requested.
             * @param dataList         List of the data requested.
             */
            void onComplete(SimpleAPIStatus status, Error error, List<String> keyList, List<String>dataList);
        }

        /**
         * MapUtils.fromLists pairs keys with data before the update. Status, error and failedKeys
         * reach the callback unchanged.
         */
        public static void updateEntriesAsLists(List<String> keys, List<String> data, final IUpdateEntries2Callback callback) {
            Appdata.updateEntries(MapUtils.fromLists(keys, data), new IUpdateEntriesCallback() {
                public void onComplete(SimpleAPIStatus status, Error error,
                List<String> failedKeys) {
                    callback.onComplete(status, error, failedKeys);
                }
                
            });
        }

        public static void getEntriesAsLists(List<String> keys, final IGetEntriesAsListsCallback callback) {
            Appdata.getEntries(keys, new IGetEntriesCallback() {
                public void onComplete(SimpleAPIStatus status, Error error, Map<String, String> data) {
                    // On success the map is split into two parallel lists, so keyList[i] belongs
                    // to dataList[i]. Their order follows the map's iteration order. For example,
                    // {a=1, b=2} may yield [a, b] and [1, 2].
                    switch (status) {
                    case success:
                        List<String> keyList;
                        List<String> dataList;
                        int size = data.size();
                        keyList = new ArrayList<String>(size);
                        dataList = new ArrayList<String>(size);
                        for(Map.Entry<String, String> entry : data.entrySet()) {
                            keyList.add(entry.getKey());
                            dataList.add(entry.getValue());
                        }
                        callback.onComplete(status, error, keyList, dataList);
                        break;
                    case error:
                        // On error both lists are null, not empty.
                        callback.onComplete(status, error, null, null);
                        break;
                    }
                    
                }
            });
            
        }
        
    }
}
