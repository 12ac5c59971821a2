/*
 * Holds one device UUID string, set once when the object is built.
 */
package net.teltavia.mesh_sig_plugin.iothub;

public class IotHubDevice {
    private String uuid;

    public IotHubDevice(String uuid) {
        this.uuid = uuid;
    }
}
