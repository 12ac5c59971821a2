/*
 * Holds a user profile with contact fields, an end-user record, an installer record, and email and
 * push notification settings. Each nested record can be built in three ways: from explicit values,
 * from an ArrayMap of parsed key/value data, or as a placeholder with empty strings and id -1.
 * Each record turns back into a plain map through toJson. When reading an ArrayMap, missing or
 * non-string text entries fall back to empty strings, but the id entry must be present as a
 * BigDecimal.
 */
package net.teltavia.mesh_sig_plugin.models;

import com.google.api.client.util.ArrayMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LioUser {

    public int personId;
    public String email;
    public String firstName;
    public String lastName;
    public String phone;
    public EndUser endUser;
    public Installer installer;
    public boolean emailNotification;
    /**
     * Each entry is an untyped map. The seven-argument constructor leaves this null, and there is
     * no setter, so it is filled only by the nine-argument constructor or by writing the public
     * field directly.
     */
    public List<Map<String, Object>> pushNotification;

    /**
     * Leaves emailNotification at its default false and pushNotification null. Use the
     * nine-argument constructor when those settings are known.
     */
    public LioUser(int personId, String email, String firstName, String lastName, String phone, EndUser endUser, Installer installer) {
        this.personId = personId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.endUser = endUser;
        this.installer = installer;
    }

    public String getEmail() {
        return email;
    }

    public boolean getEmailNotification() {
        return emailNotification;
    }

    public EndUser getEndUser() {
        return endUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public Installer getInstaller() {
        return installer;
    }

    public String getLastName() {
        return lastName;
    }

    public int getPersonId() {
        return personId;
    }

    public String getPhone() {
        return phone;
    }

    public List<Map<String, Object>> getPushNotification() {
        return pushNotification;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEndUser(EndUser endUser) {
        this.endUser = endUser;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public LioUser(int personId, String email, String firstName, String lastName, String phone, EndUser endUser, Installer installer, boolean emailNotification, List<Map<String, Object>> pushNotification) {
        this.personId = personId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.endUser = endUser;
        this.installer = installer;
        this.emailNotification = emailNotification;
        this.pushNotification = pushNotification;
    }

    /**
     * Groups the linked voice-assistant user ids and tokens with a numeric id. The no-argument
     * constructor marks an absent record with id -1 and empty strings.
     */
    public static class EndUser {
        public String alexaNotificationUserId;
        public String alexaAccessToken;
        public String alexaRefreshToken;
        public String googleHomeUserId;
        public String googleHomeNotificationUserId;
        public int id;

        public EndUser(String alexaNotificationUserId, String alexaAccessToken, String alexaRefreshToken, String googleHomeUserId, String googleHomeNotificationUserId, int id) {
            this.alexaNotificationUserId = alexaNotificationUserId;
            this.alexaAccessToken = alexaAccessToken;
            this.alexaRefreshToken = alexaRefreshToken;
            this.googleHomeUserId = googleHomeUserId;
            this.googleHomeNotificationUserId = googleHomeNotificationUserId;
            this.id = id;
        }

        /**
         * Writes all six fields under the same key names that the ArrayMap constructor reads. Here
         * id is stored as a boxed Integer, whereas that constructor expects a BigDecimal under the
         * same key.
         */
        public Map<String, Object> toJson() {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("alexaNotificationUserId", alexaNotificationUserId);
            temp.put("alexaAccessToken", alexaAccessToken);
            temp.put("alexaRefreshToken", alexaRefreshToken);
            temp.put("googleHomeUserId", googleHomeUserId);
            temp.put("googleHomeNotificationUserId", googleHomeNotificationUserId);
            temp.put("id", id);
            return temp;
        }

        public EndUser() {
            this.alexaNotificationUserId = "";
            this.alexaAccessToken = "";
            this.alexaRefreshToken = "";
            this.googleHomeUserId = "";
            this.googleHomeNotificationUserId = "";
            this.id = -1;
        }

        public EndUser(ArrayMap data) {
            // Each text field takes the entry only when the key exists and its value is a String.
            // A missing key, a null or a number yields "", so {"googleHomeUserId": 42} gives
            // googleHomeUserId "".
            this.alexaNotificationUserId = data.containsKey("alexaNotificationUserId") && data.get("alexaNotificationUserId") instanceof String ? (String) data.get("alexaNotificationUserId") : "";
            this.alexaAccessToken = data.containsKey("alexaAccessToken") && data.get("alexaAccessToken") instanceof String ? (String) data.get("alexaAccessToken") : "";
            this.alexaRefreshToken = data.containsKey("alexaRefreshToken") && data.get("alexaRefreshToken") instanceof String ? (String) data.get("alexaRefreshToken") : "";
            this.googleHomeUserId = data.containsKey("googleHomeUserId") && data.get("googleHomeUserId") instanceof String ? (String) data.get("googleHomeUserId") : "";
            this.googleHomeNotificationUserId = data.containsKey("googleHomeNotificationUserId") && data.get("googleHomeNotificationUserId") instanceof String ? (String) data.get("googleHomeNotificationUserId") : "";
            // Unlike the text fields, id has no fallback. An absent key throws a
            // NullPointerException and a non-BigDecimal value throws a ClassCastException.
            // intValue drops any fraction, so 7.9 becomes 7.
            this.id = ((BigDecimal) data.get("id")).intValue();
        }
    }

    /**
     * Holds an installer's id, company and region. The no-argument constructor gives the same -1
     * and empty-string placeholder as EndUser.
     */
    public static class Installer {
        public int id;
        public String company;
        public String region;

        public Installer(int id, String company, String region) {
            this.id = id;
            this.company = company;
            this.region = region;
        }

        public Map<String, Object> toJson() {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("id", id);
            temp.put("company", company);
            temp.put("region", region);

            return temp;
        }

        public Installer() {
            this.id = -1;
            this.company = "";
            this.region = "";
        }

        /**
         * Reads id first with the same strict BigDecimal cast as EndUser, so a missing or
         * non-decimal id aborts construction before company or region are examined. Those two fall
         * back to "" the same way as the end-user text fields.
         */
        public Installer(ArrayMap data) {
            this.id = ((BigDecimal) data.get("id")).intValue();
            this.company = data.containsKey("company") && data.get("company") instanceof String ? (String) data.get("company") : "";
            this.region = data.containsKey("region") && data.get("region") instanceof String ? (String) data.get("region") : "";
        }
    }
}
