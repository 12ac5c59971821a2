/*
 * Manages one BLE link to a mesh node, acting as its own connection observer and passing events
 * and data on to a BleMeshManagerCallbacks. During service discovery, MeshManagerGattCallback
 * picks the mesh proxy service when present, otherwise the provisioning service. It records that
 * choice in isProvisioningComplete and caches that service's data-in and data-out characteristics,
 * plus any Device Information characteristics. initialize then queues an MTU request and
 * subscribes to the chosen data-out characteristic, forwarding each notification, while sendPdu
 * splits outgoing PDUs into MTU-sized writes to the chosen data-in characteristic. connectToDevice
 * and onDeviceFailedToConnect share isTryingToConnect and connectRetries to retry failed connects,
 * and onDeviceReady reads device information, when found, before reporting the connection.
 */
package net.teltavia.mesh_sig_plugin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import net.teltavia.mesh_sig_plugin.lgs.LgsCallbacks;
import net.teltavia.mesh_sig_plugin.models.DIS;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

public class BleMeshManager extends BleManager implements ConnectionObserver {
    /**
     * Mesh Provisioning (0x1827) and Mesh Proxy (0x1828) service UUIDs, each a 16-bit Bluetooth
     * SIG UUID on the base UUID; the four characteristics below are the data-in and data-out pair
     * of each service.
     */
    public static final UUID MESH_PROVISIONING_UUID = UUID.fromString("00001827-0000-1000-8000-00805F9B34FB");
    public static final UUID MESH_PROXY_UUID = UUID.fromString("00001828-0000-1000-8000-00805F9B34FB");
    private static final UUID MESH_PROVISIONING_DATA_IN = UUID.fromString("00002ADB-0000-1000-8000-00805F9B34FB");
    private static final UUID MESH_PROVISIONING_DATA_OUT = UUID.fromString("00002ADC-0000-1000-8000-00805F9B34FB");
    private static final UUID MESH_PROXY_DATA_IN = UUID.fromString("00002ADD-0000-1000-8000-00805F9B34FB");
    private static final UUID MESH_PROXY_DATA_OUT = UUID.fromString("00002ADE-0000-1000-8000-00805F9B34FB");
    private static final UUID TELTAVIA_LMP_SERVICE =  UUID.fromString("41C15000-6DEF-11E5-BCDE-0002A5D5C51B");
    private static final UUID TELTAVIA_TXRX_CHARACTERISTIC = UUID.fromString("00005002-0000-1000-8000-00805f9b34fb");
    /**
     * Device Information Service (0x180A) and its string characteristics; readDISCharacteristics
     * reads them only when discovery found the service.
     */
    private final static UUID DIS_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_MANUFACTURER_NAME = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_SOFTWARE_VERSION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_HARDWARE_VERSION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_SERIAL_NUMBER = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    private final static int MTU_SIZE_MAX = 517; // maximum ATT MTU
    private final static int MTU_SIZE_DEFAULT = 23; // 23 bytes is the default MTU supported over BLE
    private final String TAG = "BleMeshManager";
    private BluetoothGattCharacteristic mMeshProvisioningDataInCharacteristic, mMeshProvisioningDataOutCharacteristic, mMeshProxyDataInCharacteristic, mMeshProxyDataOutCharacteristic;
    private BluetoothGattCharacteristic manufacturerNameCharacteristic, modelNumberCharacteristic, serialNumberCharacteristic, hardwareVersionCharacteristic, softwareVersionCharacteristic, firmwareVersionCharacteristic;
    private BleMeshManagerCallbacks bleMeshManagerCallbacks;
    private LgsCallbacks lgsCallbacks;

    private BluetoothGattCharacteristic lgsTxRxCharacteristic;
    /**
     * MTU asked for in initialize; the link can settle on a smaller value, which getMtuSize reads
     * back from the base class.
     */
    private int mtuSize = MTU_SIZE_MAX;
    /**
     * Set during discovery: true when the proxy service was found. It chooses which data-in
     * characteristic send writes to and which data-out characteristic initialize subscribes to.
     */
    private boolean isProvisioningComplete;
    private BluetoothDevice connectingDevice = null;
    /**
     * Stored by setConnectedDevice; onServicesInvalidated reports it together with isDeviceProxy
     * and then clears both.
     */
    private ExtendedBluetoothDevice connectedDevice = null;
    private boolean isDeviceProxy = false;
    /**
     * Retry state shared by connectToDevice, onDeviceFailedToConnect and onDeviceReady:
     * isTryingToConnect marks a connect in progress, and connectRetries counts retries after the
     * first attempt, up to 5.
     */
    private boolean isTryingToConnect =false;
    private int connectRetries=0;

    /**
     * Static, so the value is shared by every instance; it is written in
     * isRequiredServiceSupported and read in onDeviceReady.
     */
    private static Boolean HAS_DIS_SERVICE = false;

    public BleMeshManager(final Context context, BleMeshManagerCallbacks bleMeshManagerCallbacks) {
        super(context);
        this.bleMeshManagerCallbacks = bleMeshManagerCallbacks;
        // Registers this object as the observer, so the onDevice* methods below receive connection
        // events.
        this.setConnectionObserver(this);
    }

    public interface DISCallback {
        void onDISReceived(DIS information);
    }

    /**
     * Enqueues one read per DIS characteristic and calls disCallback once every read has finished,
     * while the device is still connected. A characteristic the device lacks, or a read that
     * fails, leaves its DIS field null.
     */
    private  void readDISCharacteristics(DISCallback disCallback) {

        ArrayList<BluetoothGattCharacteristic> characteristics = new ArrayList<>();
        HashMap<String, String> result = new HashMap<>();
        characteristics.add(manufacturerNameCharacteristic);
        characteristics.add(modelNumberCharacteristic);
        characteristics.add(softwareVersionCharacteristic);
        characteristics.add(hardwareVersionCharacteristic);
        characteristics.add(serialNumberCharacteristic);
        // The list holds five or six entries: the first five DIS slots are added even when null,
        // and only firmware is left out when missing, so characteristics.size() is the number of
        // completions to wait for.
        if (firmwareVersionCharacteristic!=null)
            characteristics.add(firmwareVersionCharacteristic);

        // The counter is held in a one-element array because a lambda cannot assign a captured
        // local.
        final int[] finished = {0};
        for (BluetoothGattCharacteristic characteristic : characteristics) {

            readCharacteristic(characteristic).with((device, data) -> {
                // Values are keyed by UUID string, the same form the DIS_* lookups below use;
                // getStringValue(0) decodes the value from offset 0 as a string.
                result.put(characteristic.getUuid().toString(), data.getStringValue(0));
            }).then(device -> {
                // For example, with six characteristics only the sixth completion makes
                // finished[0] equal 6 and builds the DIS; keys for reads that stored no value come
                // back as null from result.get.
                if (++finished[0] == characteristics.size() && isConnected()) {
                    DIS dis = new DIS(
                            result.get(DIS_MANUFACTURER_NAME.toString()),
                            result.get(DIS_MODEL_NUMBER.toString()),
                            result.get(DIS_SOFTWARE_VERSION.toString()),
                            result.get(DIS_HARDWARE_VERSION.toString()),
                            result.get(DIS_SERIAL_NUMBER.toString()),
                            result.get(DIS_FIRMWARE_VERSION.toString())
                    );
                    disCallback.onDISReceived(dis);
                }
            }).enqueue();
        }


    }

    /**
     * A new MeshManagerGattCallback is created on each call; its overrides run discovery,
     * initialization and invalidation for this manager.
     */
    @Override
    public BleManagerGattCallback getGattCallback() {
        return new MeshManagerGattCallback();
    }

    /**
     * Records the device and passes the event straight on to the callbacks.
     */
    @Override
    public void onDeviceConnecting(@NonNull final BluetoothDevice device) {
        Log.v(TAG, "On device connecting");
        this.connectingDevice = device;
        this.bleMeshManagerCallbacks.onDeviceConnecting(device);
    }

    @Override
    public void onDeviceConnected(@NonNull final BluetoothDevice device) {
        Log.v(TAG, "On device connected");
    }

    @Override
    public void onDeviceFailedToConnect(@NonNull final BluetoothDevice device, final int reason) {
        Log.v(TAG, "On device failed to connect");
        // Retries go through connectToDevice, which raises connectRetries. Traced: the first
        // attempt fails at 0 and retries as 1, and so on until the attempt made at 5 fails; that
        // sixth failure clears isTryingToConnect and reports the failure. Failures while no
        // connect is in progress are only logged.
        if (isTryingToConnect && connectRetries<5) {
            connectToDevice(device);
        } else {
            if (isTryingToConnect && connectRetries>=5) {
                // The failure is reported, and the in-progress flag cleared, only when callbacks
                // were given.
                if (bleMeshManagerCallbacks!=null) {
                    isTryingToConnect = false;
                    bleMeshManagerCallbacks.onDeviceFailedToConnect(device);
                }
            }

        }
    }

    @Override
    public void onDeviceReady(@NonNull final BluetoothDevice device) {
        Log.v(TAG, "On device ready");
        Log.v(TAG, "Has dis service : " + HAS_DIS_SERVICE);
        // With DIS present, onDeviceConnected waits for the DIS reads and is not called if the
        // link drops before they finish; the retry state below is reset at once either way.
        if (HAS_DIS_SERVICE) {
            // we can assume our device has DIS service - so get the information for it.

            readDISCharacteristics(
                    dis ->  bleMeshManagerCallbacks.onDeviceConnected(device, dis)
                    );
        } else {
            bleMeshManagerCallbacks.onDeviceConnected(device, null);
        }
        isTryingToConnect = false;
        connectRetries = 0;
    }

    @Override
    public void onDeviceDisconnecting(@NonNull final BluetoothDevice device) {
        Log.v(TAG, "On device disconnecting : " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(@NonNull final BluetoothDevice device, final int reason) {
        Log.v(TAG, "On device disconnected : " + device.getAddress());

    }

    /**
     * A call with no connect in progress starts a fresh attempt with connectRetries at 0; a call
     * during one counts as a retry and does nothing after five retries. useAutoConnect(false) asks
     * Android for a direct connection rather than a background one.
     */
    public void connectToDevice(final BluetoothDevice device) {
        if (!isTryingToConnect) {
            isTryingToConnect = true;
            connectRetries = 0;
            connect(device).useAutoConnect(false).enqueue();
        } else if (connectRetries < 5){
            connectRetries++;
            connect(device).useAutoConnect(false).enqueue();
        }
    }

    public void sendPdu(final byte[] pdu) {
        //Add data chunking as per the mtu
        final int totalNumberOfSegments = (pdu.length + getMtuSize() - 1) / getMtuSize();
        if (totalNumberOfSegments > 1) {
            int totalSentSegments = 0;
            while (totalSentSegments < totalNumberOfSegments) {
                // Segment i starts at i * getMtuSize(); the last one takes only the remaining
                // bytes.
                final int length = Math.min(pdu.length - totalSentSegments * getMtuSize(), getMtuSize());
                final byte[] data = new byte[length];
                System.arraycopy(pdu, totalSentSegments * getMtuSize(), data, 0, length);
                send(data);
                totalSentSegments++;
            }
        } else
            send(pdu);
    }

    /**
     * Each chunk goes to the data-in characteristic chosen by isProvisioningComplete. onDataSent
     * fires after each write completes, with that chunk and the payload size at that time. When
     * that characteristic is null, nothing is written and no callback fires.
     */
    private void send(final byte[] data) {
        if (isProvisioningComplete) {
            //If the provisioning was completed, all data will be sent via proxy data in characteristic
            if (mMeshProxyDataInCharacteristic != null) {
                // The write type is set before queuing; discovery accepted this characteristic
                // only if it supports write without response.
                mMeshProxyDataInCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                writeCharacteristic(mMeshProxyDataInCharacteristic, data)
                        .done(device -> bleMeshManagerCallbacks.onDataSent(device, getMtuSize(), data)).enqueue();
            }
        } else {
            //If the provisioning was not completed all data will be sent via provisioning data in characteristic
            if (mMeshProvisioningDataInCharacteristic != null) {
                mMeshProvisioningDataInCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                writeCharacteristic(mMeshProvisioningDataInCharacteristic, data)
                        .done(device -> bleMeshManagerCallbacks.onDataSent(device, getMtuSize(), data)).enqueue();
            }
        }
    }

    /**
     * Returns the connected device.
     */
    public ExtendedBluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Kept apart from the connection events; only onServicesInvalidated reads the stored device,
     * to report the disconnection.
     */
    public void setConnectedDevice(final ExtendedBluetoothDevice device, final boolean isDeviceProxy) {
        this.connectedDevice = device;
        this.isDeviceProxy = isDeviceProxy;
    }

    /**
     * Returns true if connected to a proxy node
     */
    public boolean isDeviceProxy() {
        return isDeviceProxy;
    }

    /**
     * Returns the required MTU size
     * ATT Maximum Transmission Unit:
     * The ATT MTU is the maximum size of any packet sent between a client and a server.
     * Both devices will exchange this information and adopt the **smaller** of the two values as the MTU for the connection.
     * The ATT_MTU shall be in the range 23 to 517 inclusive.
     */
    public int getMtuSize() {
        // Traced: the default ATT MTU of 23 gives 20 bytes of payload, and 517 gives 514.
        return super.getMtu() - 3;    // 3 bytes used for operation code and attribute handle
    }

    public class MeshManagerGattCallback extends BleManagerGattCallback {

        /**
         * Private, so only getGattCallback creates instances.
         */
        private MeshManagerGattCallback() {
        }

        @Override
        public void initialize() {
            // Queued first, so the notification setup below runs after the MTU exchange; a failed
            // request is only logged.
            requestMtu(mtuSize)
                    .with((device, mtu) -> Log.v(TAG, "MTU: " + mtu))
                    .fail((device, status) -> Log.e(TAG, "error " + status))
                    .done(device -> Log.d(TAG, "successfully request mtu"))
                    .enqueue();

            // isRequiredServiceSupported has already set isProvisioningComplete, so this branch
            // subscribes to the data-out characteristic of whichever service it accepted.
            if (isProvisioningComplete) {
                setNotificationCallback(mMeshProxyDataOutCharacteristic)
                        .with(new DataReceivedCallback() {
                            @Override
                            public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                                Log.v(TAG, "onDataReceived: " + data.toString());
                                // getMtuSize is read when each notification arrives, so it
                                // reflects the MTU in force at that moment.
                                bleMeshManagerCallbacks.onDataReceived(device, getMtuSize(), data.getValue());
                            }
                        });
                enableNotifications(mMeshProxyDataOutCharacteristic)
                        .done(device -> Log.v(TAG, "Notification enabled"))
                        .enqueue();
            } else {
                setNotificationCallback(mMeshProvisioningDataOutCharacteristic)
                        .with(new DataReceivedCallback() {
                            @Override
                            public void onDataReceived(@NonNull final BluetoothDevice device, @NonNull final Data data) {
                                Log.v(TAG, "onDataReceived: " + data.toString());
                                bleMeshManagerCallbacks.onDataReceived(device, getMtuSize(), data.getValue());
                            }
                        });
                enableNotifications(mMeshProvisioningDataOutCharacteristic)
                        .done(device -> Log.v(TAG, "Notification enabled"))
                        .enqueue();
            }
        }

        @Override
        public boolean isOptionalServiceSupported(@NonNull final BluetoothGatt gatt) {
            return super.isOptionalServiceSupported(gatt);
        }

        /**
         * Accepts the device when the proxy service, or failing that the provisioning service, has
         * both data characteristics and its data-in supports write without response. With neither
         * service it returns false. DIS is checked first and never affects the result.
         */
        @Override
        public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
            BluetoothGattService meshProxyService = gatt.getService(MESH_PROXY_UUID);

            BluetoothGattService service = gatt.getService(DIS_SERVICE);
            if (service != null) {
                // Any of these can be null if the service lacks it; readDISCharacteristics still
                // adds the first five.
                manufacturerNameCharacteristic =  service.getCharacteristic(DIS_MANUFACTURER_NAME);
                modelNumberCharacteristic =  service.getCharacteristic(DIS_MODEL_NUMBER);
                softwareVersionCharacteristic = service.getCharacteristic(DIS_SOFTWARE_VERSION);
                hardwareVersionCharacteristic = service.getCharacteristic(DIS_HARDWARE_VERSION);
                serialNumberCharacteristic = service.getCharacteristic(DIS_SERIAL_NUMBER);
                firmwareVersionCharacteristic = service.getCharacteristic(DIS_FIRMWARE_VERSION);

                HAS_DIS_SERVICE = true;
            } else {
                HAS_DIS_SERVICE = false;
            }

            if (meshProxyService != null) {
                isProvisioningComplete = true;
                mMeshProxyDataInCharacteristic = meshProxyService.getCharacteristic(MESH_PROXY_DATA_IN);
                mMeshProxyDataOutCharacteristic = meshProxyService.getCharacteristic(MESH_PROXY_DATA_OUT);
                // Non-zero when the write-without-response property bit is set.
                final boolean writeRequest = mMeshProxyDataInCharacteristic != null && (mMeshProxyDataInCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                return mMeshProxyDataInCharacteristic != null && mMeshProxyDataOutCharacteristic != null && writeRequest;
            } else {
                final BluetoothGattService meshProvisioningService = gatt.getService(MESH_PROVISIONING_UUID);
                if (meshProvisioningService != null) {
                    isProvisioningComplete = false;

                    mMeshProvisioningDataInCharacteristic = meshProvisioningService.getCharacteristic(MESH_PROVISIONING_DATA_IN);

                    mMeshProvisioningDataOutCharacteristic = meshProvisioningService.getCharacteristic(MESH_PROVISIONING_DATA_OUT);
                    final boolean writeRequest = mMeshProvisioningDataInCharacteristic != null && (mMeshProvisioningDataInCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0;
                    return mMeshProvisioningDataInCharacteristic != null && mMeshProvisioningDataOutCharacteristic != null && writeRequest;
                }
            }
            return false;
        }

        @Override
        public void onDeviceReady() {
            super.onDeviceReady();
        }

        /**
         * Clears the mesh characteristics and provisioning flag, but not the DIS characteristics
         * or HAS_DIS_SERVICE, which the next discovery overwrites. A disconnection is reported
         * only when setConnectedDevice stored a device.
         */
        @Override
        public void onServicesInvalidated() {
            Log.e(TAG, "On services invalidated");
            mMeshProvisioningDataInCharacteristic = null;
            mMeshProvisioningDataOutCharacteristic = null;
            mMeshProxyDataInCharacteristic = null;
            mMeshProxyDataOutCharacteristic = null;

            isProvisioningComplete = false;
            if (connectedDevice != null) {
                bleMeshManagerCallbacks.onDeviceDisconnected(connectedDevice, isDeviceProxy);
            }
            connectedDevice = null;
            isDeviceProxy = false;
        }
    }
}
