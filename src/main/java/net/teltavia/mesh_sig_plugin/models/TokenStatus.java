/*
 * Holds one token validity flag and returns it in a new one-entry map under "isValid" on each
 * getResult call.
 */
package net.teltavia.mesh_sig_plugin.models;

import java.util.HashMap;

public class TokenStatus {
    private boolean isValid;

    public TokenStatus(boolean isValid) {
        this.isValid = isValid;
    }

    public HashMap<String, Object> getResult() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("isValid", this.isValid);
        return result;
    }
}
