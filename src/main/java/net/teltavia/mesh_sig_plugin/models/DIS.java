/*
 * Holds the six Device Information Service strings of a node and can parse the serial number into
 * SerialNumberData. All values are fixed by the constructor, and getSerialNumberData parses the
 * serial again on every call.
 */
package net.teltavia.mesh_sig_plugin.models;

/**
 * Device Information Service values read from a node, in the order of the constructor.
 */
public class DIS {

    private String manufacturerName;
    private String modelNumber;
    private String softwareVersion;
    private String hardwareVersion;
    private String serialNumber;
    private String firmwareVersion;

    public DIS(String manufacturerName, String modelNumber, String softwareVersion, String hardwareVersion, String serialNumber, String firmwareVersion) {
        this.manufacturerName = manufacturerName;
        this.modelNumber = modelNumber;
        this.softwareVersion = softwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Null when the serial is missing or shorter than the 11 bytes (22 hex digits) that
     * SerialNumberData reads.
     */
    public SerialNumberData getSerialNumberData() {
        // Only the length is checked here, in characters; any serial of 22 characters or more is
        // handed to the parser as it is. A null result here makes Utils.isDeviceGateway report
        // false.
        if (serialNumber == null || serialNumber.length() < 22) {
            return null;
        }
        return SerialNumberData.getSerialNumberDataFromString(serialNumber);
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}
