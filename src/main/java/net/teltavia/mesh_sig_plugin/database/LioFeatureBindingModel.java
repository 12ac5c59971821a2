/*
 * Holds one feature binding in memory: a realm uuid, an emitter id with a feature id and index, a
 * receiver id with a feature id and index, and the row id used by LioFeatureBindingTable. The
 * seven-argument constructor builds a binding before it is stored, and the eight-argument one
 * rebuilds a stored row with its id. The getters feed the table's insert values and its matching
 * query.
 */
package net.teltavia.mesh_sig_plugin.database;

public class LioFeatureBindingModel extends AbstractDaoModel{

    /**
     * Stays 0 when the seven-argument constructor is used, since Java defaults int fields to 0.
     * Only the eight-argument constructor or setId give it a real value.
     */
    private int id;
    private String realmUuid;
    private String emitterId;
    private int emitterFeatureId;
    private int emitterFeatureIndex;
    private String receiverId;
    private int receiverFeatureId;
    private int receiverFeatureIndex;

    /**
     * Leaves id at 0. This is enough for LioFeatureBindingTable's createOrUpdate, which finds
     * duplicates by matching the other seven fields.
     */
    public LioFeatureBindingModel(String realmUuid,
                                   String emitterId,
                                   int emitterFeatureId,
                                   int emitterFeatureIndex,
                                   String receiverId,
                                   int receiverFeatureId,
                                   int receiverFeatureIndex) {

        this.realmUuid = realmUuid;
        this.emitterId = emitterId;
        this.emitterFeatureId = emitterFeatureId;
        this.emitterFeatureIndex = emitterFeatureIndex;
        this.receiverId = receiverId;
        this.receiverFeatureId = receiverFeatureId;
        this.receiverFeatureIndex = receiverFeatureIndex;
    }

    /**
     * Used by LioFeatureBindingTable.convertToType, which passes the stored id first and then the
     * seven fields in the same order as the other constructor.
     */
    public LioFeatureBindingModel(int id,
                                   String realmUuid,
                                   String emitterId,
                                   int emitterFeatureId,
                                   int emitterFeatureIndex,
                                   String receiverId,
                                   int receiverFeatureId,
                                   int receiverFeatureIndex) {

        this.id = id;
        this.realmUuid = realmUuid;
        this.emitterId = emitterId;
        this.emitterFeatureId = emitterFeatureId;
        this.emitterFeatureIndex = emitterFeatureIndex;
        this.receiverId = receiverId;
        this.receiverFeatureId = receiverFeatureId;
        this.receiverFeatureIndex = receiverFeatureIndex;
    }

    public int getEmitterFeatureId() {
        return emitterFeatureId;
    }

    public int getEmitterFeatureIndex() {
        return emitterFeatureIndex;
    }

    public String getEmitterId() {
        return emitterId;
    }

    public int getId() {
        return id;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public int getReceiverFeatureId() {
        return receiverFeatureId;
    }

    public int getReceiverFeatureIndex() {
        return receiverFeatureIndex;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setEmitterFeatureId(int emitterFeatureId) {
        this.emitterFeatureId = emitterFeatureId;
    }

    public void setEmitterFeatureIndex(int emitterFeatureIndex) {
        this.emitterFeatureIndex = emitterFeatureIndex;
    }

    public void setEmitterId(String emitterId) {
        this.emitterId = emitterId;
    }

    /**
     * Lets a caller attach a row id later. The table's getDeleteQuery uses this value to pick the
     * row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setRealmUuid(String realmUuid) {
        this.realmUuid = realmUuid;
    }

    public void setReceiverFeatureId(int receiverFeatureId) {
        this.receiverFeatureId = receiverFeatureId;
    }

    public void setReceiverFeatureIndex(int receiverFeatureIndex) {
        this.receiverFeatureIndex = receiverFeatureIndex;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }
}
