/*
 * In-memory form of one row of LioRealmTable: its uuid, name, network and application keys,
 * sequence number and two flags.
 */
package net.teltavia.mesh_sig_plugin.database;

public class LioRealmModel extends AbstractDaoModel{

    private String realmUuid;
    /**
     * LioRealmTable.getValues writes this as 1 or 0, and it is read back as true for any nonzero
     * value.
     */
    private boolean iothubKnown;
    private String name;
    private String netKey;
    private String appKey;
    private boolean beta;
    /**
     * Kept as text to match the TEXT column in LioRealmTable, so no numeric parsing happens here.
     */
    private String sequenceNumber;

    /**
     * Argument order follows LioRealmTable's column order, and both convertToType and
     * createOrUpdateRealm pass values in that order.
     */
    public LioRealmModel(String realmUuid, boolean iothubKnown, String name, String netKey, String appKey, boolean beta, String sequenceNumber) {
        this.realmUuid = realmUuid;
        this.iothubKnown = iothubKnown;
        this.name = name;
        this.netKey = netKey;
        this.appKey = appKey;
        this.beta = beta;
        this.sequenceNumber = sequenceNumber;
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean getBeta() {
        return beta;
    }

    public boolean getIothubKnown() {
        return iothubKnown;
    }

    public String getName() {
        return name;
    }

    public String getNetKey() {
        return netKey;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public void setIothubKnown(boolean iothubKnown) {
        this.iothubKnown = iothubKnown;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
