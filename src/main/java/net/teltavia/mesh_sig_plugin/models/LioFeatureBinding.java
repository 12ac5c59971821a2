/*
 * Links an emitter feature on one device to a receiver feature on a receiver device, each
 * identified by device, feature and feature index, under a realm and numeric id. Every field has a
 * getter and none has a setter, so nothing in the class changes a binding after construction.
 */
package net.teltavia.mesh_sig_plugin.models;

public class LioFeatureBinding {

    private int id;
    private String realmUuid;
    /**
     * Emitter and receiver are held by reference, so later changes to those LioDevice objects show
     * through this binding.
     */
    private LioDevice emitter;
    private LioFeatures.LioFeature emitterFeature;
    /**
     * Feature indexes are stored as given; nothing here checks them against the device's features.
     */
    private int emitterFeatureIndex;
    private LioDevice receiver;
    private LioFeatures.LioFeature receiverFeature;
    private int receiverFeatureIndex;

    public LioFeatureBinding(int id, String realmUuid, LioDevice emitter, LioFeatures.LioFeature emitterFeature, int emitterFeatureIndex, LioDevice receiver, LioFeatures.LioFeature receiverFeature, int receiverFeatureIndex) {
        this.id = id;
        this.realmUuid = realmUuid;
        this.emitter = emitter;
        this.emitterFeature = emitterFeature;
        this.emitterFeatureIndex = emitterFeatureIndex;
        this.receiver = receiver;
        this.receiverFeature = receiverFeature;
        this.receiverFeatureIndex = receiverFeatureIndex;
    }

    public LioDevice getEmitter() {
        return emitter;
    }

    public LioFeatures.LioFeature getEmitterFeature() {
        return emitterFeature;
    }

    public int getEmitterFeatureIndex() {
        return emitterFeatureIndex;
    }

    public int getId() {
        return id;
    }

    public String getRealmUuid() {
        return realmUuid;
    }

    public LioDevice getReceiver() {
        return receiver;
    }

    public LioFeatures.LioFeature getReceiverFeature() {
        return receiverFeature;
    }

    public int getReceiverFeatureIndex() {
        return receiverFeatureIndex;
    }

    /**
     * Leaves id at 0 and realmUuid at null, so getId and getRealmUuid return those defaults for a
     * binding built here.
     */
    public LioFeatureBinding(LioDevice emitter, LioFeatures.LioFeature emitterFeature, int emitterFeatureIndex, LioDevice receiver, LioFeatures.LioFeature receiverFeature, int receiverFeatureIndex) {
        this.emitter = emitter;
        this.emitterFeature = emitterFeature;
        this.emitterFeatureIndex = emitterFeatureIndex;
        this.receiver = receiver;
        this.receiverFeature = receiverFeature;
        this.receiverFeatureIndex = receiverFeatureIndex;
    }
}
