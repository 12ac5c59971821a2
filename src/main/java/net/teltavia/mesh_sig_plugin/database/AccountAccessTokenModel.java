/*
 * Holds one stored set of account tokens: the access, refresh and ID token plus an expiration.
 * Every field is set once by the constructor and only read after that, with no checks on null
 * values.
 */
package net.teltavia.mesh_sig_plugin.database;

/**
 * The row of account_access_token_table. expirationDate is stored as an integer.
 */
public class AccountAccessTokenModel extends AbstractDaoModel {

    private String accessToken;
    private String refreshToken;
    private String idToken;
    private long expirationDate;

    /**
     * Argument order matches AccountAccessToken.
     */
    public AccountAccessTokenModel(String accessToken, String refreshToken, String idToken, long expirationDate) {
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
