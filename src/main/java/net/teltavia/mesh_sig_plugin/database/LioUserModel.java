/*
 * Holds one stored user, an email with first and last name, fixed by the constructor and exposed
 * only through getters; nothing checks for null.
 */
package net.teltavia.mesh_sig_plugin.database;

/**
 * A row of lio_user_table; the email identifies the row.
 */
public class LioUserModel extends AbstractDaoModel {

    private String email;
    private String firstName;
    private String lastName;

    public LioUserModel(String email, String firstName, String lastName) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
