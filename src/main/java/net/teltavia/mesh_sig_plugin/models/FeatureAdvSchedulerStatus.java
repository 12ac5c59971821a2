/*
 * Carries one advanced-scheduler status reported for a node feature: a status byte, a program id
 * and register id, the arrays of program and register ids, and a data payload with its type. All
 * values are set once in the constructor and only read back through getters.
 */
package net.teltavia.mesh_sig_plugin.models;

public class FeatureAdvSchedulerStatus extends FeatureStatus {
    private byte status;
    private byte progId;
    private byte regId;
    private byte[] data;
    private byte dataType;
    private byte[] programIds;
    private byte[] registerIds;

    public FeatureAdvSchedulerStatus(String nodeUuid, int featureId, byte status, byte progId, byte regId, byte[] programIds, byte[] registerIds, byte[] data, byte dataType) {
        super(nodeUuid, featureId);
        this.status = status;
        this.progId = progId;
        this.regId = regId;
        this.data = data;
        this.dataType = dataType;
        this.programIds = programIds;
        this.registerIds = registerIds;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The byte is widened with its sign, so a stored 0xFF comes back as -1, not 255.
     */
    public int getDataType() {
        return dataType;
    }

    public byte getProgId() {
        return progId;
    }

    public byte[] getProgramIds() {
        return programIds;
    }

    public byte getRegId() {
        return regId;
    }

    public byte[] getRegisterIds() {
        return registerIds;
    }

    public byte getStatus() {
        return status;
    }
}
