/*
 * Decodes a hex serial string into a manufacturer id, a model id, a custom id and a BLE MAC
 * address. It also combines the manufacturer and model ids into one reference id.
 */
package net.teltavia.mesh_sig_plugin.models;

import net.teltavia.mesh_sig_plugin.Utils;

public class SerialNumberData {
    private int manufacturerId;
    private int modelId;
    private int customId;
    private String bleMacAddress;

    public SerialNumberData(int manufacturerId, int modelId, int customId, String bleMacAddress) {
        this.manufacturerId = manufacturerId;
        this.modelId = modelId;
        this.customId = customId;
        this.bleMacAddress = bleMacAddress;
    }

    /**
     * Returns null for null input. Otherwise it converts the hex to bytes and slices at fixed
     * offsets, so a result shorter than five bytes throws at the customId read.
     */
    public static SerialNumberData getSerialNumberDataFromString(String serialString){
        SerialNumberData serialNumberData = null;
        if (serialString != null) {
            byte[] serialStringData = Utils.hexStringToByteArray(serialString);
            int manufacturerId = Utils.byteArrayToNumber(Utils.subArrayOfByte(serialStringData, 0, 1));
            int modelId = Utils.byteArrayToNumber(Utils.subArrayOfByte(serialStringData, 2, 3));
            // Java bytes are signed, so a byte of 0xF0 becomes customId -16.
            int customId = serialStringData[4];
            String bleMacAddress = Utils.byteArrayToHex(Utils.subArrayOfByte(serialStringData, 5, 10));
            serialNumberData = new SerialNumberData(manufacturerId, modelId, customId, bleMacAddress);
        }
        return serialNumberData;
    }

    public String getBleMacAddress() {
        return bleMacAddress;
    }

    public int getCustomId() {
        return customId;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public int getModelId() {
        return modelId;
    }

    /**
     * Puts the manufacturer id in the upper 16 bits and adds the model id. For example,
     * manufacturer 2 and model 5 give 131072 + 5 = 131077.
     */
    public int getReferenceId(){
        return (this.manufacturerId << 16) + this.modelId;
    }
}
