/*
 * Carries account tokens and their expiration to the app; the fields are set by the constructor
 * and only read through getters afterwards.
 */
package net.teltavia.mesh_sig_plugin.models;

/**
 * The account tokens handed to the app, with the same four fields as AccountAccessTokenModel.
 */
public class AccountAccessToken {

    private String accessToken;
    private String refreshToken;
    private String idToken;
    private long expirationDate;

    /**
     * Argument order is access, refresh and ID token, then expiration, the same as in the stored
     * model's constructor.
     */
    public AccountAccessToken(String accessToken, String refreshToken, String idToken, long expirationDate) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.expirationDate = expirationDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
