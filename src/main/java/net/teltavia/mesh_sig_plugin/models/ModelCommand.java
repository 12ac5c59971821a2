/*
 * Describes a mesh command aimed at one model on one element of a node, adding the element address
 * and model id to the base command. It derives a string key from the message type and those three
 * numbers.
 */
package net.teltavia.mesh_sig_plugin.models;

import no.nordicsemi.android.mesh.transport.ConfigModelPublicationSet;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionAdd;
import no.nordicsemi.android.mesh.transport.ConfigModelSubscriptionDelete;
import no.nordicsemi.android.mesh.transport.MeshMessage;
import no.nordicsemi.android.mesh.transport.SceneDelete;
import no.nordicsemi.android.mesh.transport.SceneStore;

public class ModelCommand extends Command {
    private int elementAddress;
    private int modelId;

    public ModelCommand(int unicastAddress, MeshMessage meshMessage, int timeout, CommandCallbacks callbacks, int elementAddress, int modelId) {
        super(unicastAddress, meshMessage, timeout, callbacks);
        this.elementAddress = elementAddress;
        this.modelId = modelId;
    }

    public int getElementAddress() {
        return elementAddress;
    }

    /**
     * The key has the form prefix_unicast_element_model. Subscription add and delete share
     * "subscribe_", and scene store and delete share "scene_", so each pair produces one key per
     * model. For example, a publication set with unicast 2, element 3 and model 4096 gives
     * "publish_2_3_4096".
     */
    @Override
    public String getKey() {
        if (getMeshMessage() instanceof ConfigModelPublicationSet) {
            return "publish_" + getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
        } else if (getMeshMessage() instanceof ConfigModelSubscriptionAdd) {
            return "subscribe_" + getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
        } else if (getMeshMessage() instanceof ConfigModelSubscriptionDelete) {
            return "subscribe_" + getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
        } else if (getMeshMessage() instanceof SceneStore) {
            return "scene_" + getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
        } else if (getMeshMessage() instanceof SceneDelete) {
            return "scene_" + getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
        }
        // Any other message type gets no prefix, for example "2_3_4096".
        return getUnicastAddress() + "_" + getElementAddress() + "_" + getModelId();
    }

    public int getModelId() {
        return modelId;
    }
}
