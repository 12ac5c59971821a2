/*
 * Creates accounts and fetches the signed-in user over REST, reporting every outcome
 * asynchronously through the injected callbacks instead of return values. Both requests go through
 * the shared HttpService, and a 401 response first reports an invalid token through
 * onTokenStatusChanged and then the normal error callback. A fetched user is cached in
 * currentUser, so later getCurrentUser calls answer from memory until setCurrentUser replaces the
 * cache or sets it to null.
 */
package net.teltavia.mesh_sig_plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.ArrayMap;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.teltavia.mesh_sig_plugin.models.LioUser;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

public class AccountManager {

    public static String TAG = "AccountManager";


    /**
     * Route read with GET to load the signed-in user.
     */
    private static final String ROUTE_USERS_ME ="/api-v1/me";

    /**
     * Route that receives the POST body built in createUser.
     */
    private static final String ROUTE_USERS_CREATE = "/api-v1/endusers";


    /**
     * Compared with the role argument; only INSTALLER makes company and region mandatory.
     */
    public final static String INSTALLER = "Installer";
    public final static String END_USER = "EndUser";


    private final Context context;
    private final AccountManagerCallbacks accountManagerCallbacks;
    private final HttpService httpService;

    /**
     * Filled by a successful getCurrentUser or by setCurrentUser; while it is non-null,
     * getCurrentUser sends no request.
     */
    private LioUser currentUser;


    public AccountManager(
            Context context,
            AccountManagerCallbacks accountManagerCallbacks,
            HttpService httpService) {
        this.context = context;
        this.accountManagerCallbacks = accountManagerCallbacks;
        this.httpService = httpService;
    }


    /**
     * Returns false when there is no active network at all, not only when it is disconnected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Checks email, firstName and lastName in that order, reports only the first missing one
     * through onUserCreateError and then returns without sending anything.
     */
    public void createUser( final String email, String firstName, String lastName, String role, String company, String region, String phone, String language, Integer supplierId){

        if (email == null) {
            accountManagerCallbacks.onUserCreateError("No email provided");
            return;
        }

        if (firstName == null) {
            accountManagerCallbacks.onUserCreateError("No firstName provided");
            return;
        }

        if (lastName == null) {
            accountManagerCallbacks.onUserCreateError("No lastName provided");
            return;
        }

        // phone, language and roleName are put even when null.
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("email", email);
        requestParams.put("roleName", role);
        requestParams.put("firstName", firstName);
        requestParams.put("lastName", lastName);
        requestParams.put("phone", phone);
        requestParams.put("language", language);

        // For role "Installer", company and region must both be present; for any other role they
        // are left out even when supplied.
        if (role.equals(INSTALLER)) {
            if (company == null) {
                accountManagerCallbacks.onUserCreateError("No company provided");
                return;
            }

            if (region == null) {
                accountManagerCallbacks.onUserCreateError("No region provided");
                return;
            }

            requestParams.put("company", company);
            requestParams.put("region", region);
        }

        // supplierId is sent only when one is given.
        if (supplierId != null) {
            requestParams.put("supplierId", supplierId);
        }


        // This runs after validation, so a missing field is reported before "No connection".
        if (!isNetworkAvailable()) {
            accountManagerCallbacks.onUserCreateError("No connection");
            return;
        }


        httpService.post(
                ROUTE_USERS_CREATE,
                requestParams,
                new HttpCallbacks() {
                    // A 401 means the server rejected the token; the token callback fires first,
                    // then the generic error with the exception message.
                    @Override
                    public void onError(Exception e) {

                        if(e instanceof HttpResponseException){
                            if(((HttpResponseException) e).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED){
                                accountManagerCallbacks.onTokenStatusChanged(new TokenStatus(false));
                            }
                        }

                        accountManagerCallbacks.onUserCreateError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(GenericJson response) {
                        // The pretty-printed body is only logged, and an IOException here does not
                        // stop the user from being built.
                        try {
                            Log.v(TAG, response.toPrettyString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String phone = null;
                        LioUser.EndUser endUser = null;
                        LioUser.Installer installer = null;

                        // A phone that is absent or not a string stays null here, whereas
                        // getCurrentUser falls back to "".
                        if (response.get("phone") != null && response.get("phone") instanceof String) {
                            phone = (String) response.get("phone");
                        }

                        // enduser is always wrapped, while user becomes an Installer only when it
                        // is present as a map.
                        @SuppressWarnings("unchecked")
                        ArrayMap<String, Object> endUserMap = (ArrayMap<String, Object>) response.get("enduser");
                        endUser = new LioUser.EndUser(endUserMap);

                        if (response.get("user") != null && response.get("user") instanceof ArrayMap) {
                            @SuppressWarnings("unchecked")
                            ArrayMap<String, Object> userMap = (ArrayMap<String, Object>) response.get("user");
                            installer = new LioUser.Installer(userMap);
                        }

                        // The id is set to 0 and email and names come from the arguments; the
                        // create response supplies only phone, enduser and user.
                        accountManagerCallbacks.onUserCreated(new LioUser( 0, email, firstName, lastName, phone, endUser, installer));
                    }
                });

    }


    /**
     * With a cached user, this answers at once through onUserGot; otherwise it loads the user from
     * ROUTE_USERS_ME and caches the result.
     */
    public void getCurrentUser() {

        if (this.currentUser != null) {
            accountManagerCallbacks.onUserGot(this.currentUser);
            return;
        }

        httpService.get(
                ROUTE_USERS_ME,
                new HttpCallbacks() {
                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Could not get the user");
                        if(e instanceof HttpResponseException){
                            if(((HttpResponseException) e).getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED){
                                accountManagerCallbacks.onTokenStatusChanged(new TokenStatus(false));
                            }
                        }
                        accountManagerCallbacks.onUserGetError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(GenericJson response) {

                        String phone = "";

                        if (response.get("phone") != null && response.get("phone") instanceof String) {
                            phone = (String) response.get("phone");
                        }

                        // The JSON parser delivers id as a BigDecimal, which is narrowed to int;
                        // email_notification is read from inside the enduser map, and smartphones
                        // is passed on as a list of maps.
                        currentUser = new LioUser(
                                ((BigDecimal) response.get("id")).intValue(),
                                (String) response.get("email"),
                                (String) response.get("firstName"),
                                (String) response.get("lastName"),
                                phone,
                                new LioUser.EndUser((ArrayMap<String, Object>) response.get("enduser")),
                                (response.get("user") != null && response.get("user") instanceof ArrayMap) ? new LioUser.Installer((ArrayMap<String, Object>) response.get("user")) : null,
                                (Boolean) ((Map) response.get("enduser")).get("email_notification"),
                                (List<Map<String, Object>>) response.get("smartphones")
                        );
                        // The cache is set before the callback, so a getCurrentUser call made from
                        // inside onUserGot is served from memory.
                        accountManagerCallbacks.onUserGot(currentUser);
                    }
                },
                false
        );
    }

    /**
     * Reads the cache only, with no request; this is null until a fetch succeeds or setCurrentUser
     * is called.
     */
    public LioUser getUser() {
        return currentUser;
    }


    /**
     * Passing null makes the next getCurrentUser go back to the server.
     */
    public void setCurrentUser(LioUser currentUser) {
        this.currentUser = currentUser;
    }
}
