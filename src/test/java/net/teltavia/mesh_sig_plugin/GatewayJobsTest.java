/*
 * Drives the gateway commands on a provisioned gateway model: Wi-Fi SSID and password, realm uuid,
 * Wi-Fi scan, connect and disconnect, and the network status read. All of them are answered as
 * FeaturePropertyStatus. The success helper expects every command to answer within three simulated
 * seconds and fails the test otherwise. Events the gateway raises on its own, scan results and
 * network status changes, reach the test only through recorder callbacks. The last test sends the
 * same commands to a non-gateway node, an unknown uuid and null, and expects no answer and no
 * callback.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.lgs.WifiScanResult;
import net.teltavia.mesh_sig_plugin.lgs.constants.NetworkStatusOpcodes;
import net.teltavia.mesh_sig_plugin.models.LioFeatures.LioPropertiesEnum;
import net.teltavia.mesh_sig_plugin.models.LioModels.LioModelsEnum;
import net.teltavia.mesh_sig_plugin.transport.FeaturePropertyStatus;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/** Job 23: gateway Wi-Fi and realm settings, feature properties on a gateway's element 0 through the connected proxy. */
public class GatewayJobsTest extends DeviceTestBase {

    private static final String MAC = "AA:BB:CC:DD:EE:23";

    private FeaturePropertyStatus success(Consumer<CommandResultCallbacks> command) {
        // A fresh CommandResult per command, so one command's answer cannot be read as the next
        // one's.
        CommandResult result = new CommandResult();
        command.accept(result);
        assertTrue("no answer", awaitSimulated(() -> result.done(), 3000));
        // The cast throws ClassCastException when the command answered with an error string
        // instead of a status.
        return (FeaturePropertyStatus) result.answers.get(0);
    }

    private String text(FeaturePropertyStatus status) {
        // String properties travel as raw bytes and are decoded here as UTF-8.
        return new String(status.getValue(), StandardCharsets.UTF_8);
    }

    @Test
    public void ssidPasswordAndRealmAreSetAndReadBack() {
        String uuid = provision(device(MAC, LioModelsEnum.GROPYUS_GATEWAY), MAC);
        FeaturePropertyStatus set = success(cb -> controller.setGatewaySSID(uuid, "HomeNet", cb));
        assertTrue(set.isStatusSetSuccess());
        // getPropertyId is compared as a short, so the enum id is narrowed before comparing.
        assertEquals((short) LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(), set.getPropertyId());
        FeaturePropertyStatus ssid = success(cb -> controller.getGatewaySSID(uuid, cb));
        assertTrue(ssid.isStatusGetSuccess());
        assertEquals("HomeNet", text(ssid));
        // The é takes two bytes in UTF-8, so the byte length differs from the character count; a
        // read-back that mixed bytes and characters would show here.
        assertTrue(success(cb -> controller.setGatewayPassword(uuid, "s3cret-é", cb)).isStatusSetSuccess());
        assertEquals("s3cret-é", text(success(cb -> controller.getGatewayPassword(uuid, cb))));
        String realm = controller.getCurrentRealm().getRealmUuid();
        assertTrue(success(cb -> controller.setGatewayRealmUuid(uuid, realm, cb)).isStatusSetSuccess());
        // The realm uuid is read back through the generic property get on index 0, the same
        // property the gateway setter wrote.
        assertEquals(realm, text(success(cb -> controller.sendFeaturePropertyGet(uuid, 0, LioPropertiesEnum.FEATURE_PROPERTY_REALM_UUID.getId(), cb))));
    }

    @Test
    public void wifiScanReportsNetworks() {
        String uuid = provision(device(MAC, LioModelsEnum.GROPYUS_GATEWAY), MAC);
        // The start command answers first; the two scan results then arrive as separate callbacks,
        // each carrying its own index and the total of 2.
        assertTrue(success(cb -> controller.setGatewayWifiScanStart(uuid, 10, cb)).isStatusSetSuccess());
        assertTrue(awaitSimulated(() -> recorder.named("onGatewayWifiScanResult").size() == 2, 2000));
        WifiScanResult first = (WifiScanResult) recorder.named("onGatewayWifiScanResult").get(0).arg(0);
        assertEquals("HomeNet", first.getSsid());
        assertEquals(-40, first.getRssi());
        assertEquals(0, first.getIndex());
        assertEquals(2, first.getTotal());
        // The last of the two results is the second network.
        assertEquals("Guest", ((WifiScanResult) recorder.last("onGatewayWifiScanResult").arg(0)).getSsid());
        assertTrue(success(cb -> controller.setGatewayWifiScanStop(uuid, cb)).isStatusSetSuccess());
    }

    @Test
    public void wifiConnectReportsNetworkStatus() {
        String uuid = provision(device(MAC, LioModelsEnum.GROPYUS_GATEWAY), MAC);
        assertTrue(success(cb -> controller.setGatewayWifiConnect(uuid, cb)).isStatusSetSuccess());
        assertTrue(awaitSimulated(() -> recorder.last("onGatewayNetworkStatusChanged") != null, 2000));
        // The connection is reported afterwards as a network status change, not in the set's
        // answer.
        assertEquals(NetworkStatusOpcodes.LIO_WIFI_STATUS_CONNECTED_GOT_IP, recorder.last("onGatewayNetworkStatusChanged").arg(0));
        int heard = recorder.named("onGatewayNetworkStatusChanged").size();
        // A status read both answers the command and fires the network status listener once more,
        // as the count check below shows.
        assertEquals(7, success(cb -> controller.getGatewayNetworkStatus(uuid, cb)).getValue()[1]);
        assertEquals(heard + 1, recorder.named("onGatewayNetworkStatusChanged").size());
        assertTrue(success(cb -> controller.setGatewayWifiDisconnect(uuid, cb)).isStatusSetSuccess());
        // After the disconnect, the last reported status becomes NOT_CONNECTED.
        assertTrue(awaitSimulated(() -> recorder.last("onGatewayNetworkStatusChanged").arg(0) == NetworkStatusOpcodes.LIO_WIFI_STATUS_NOT_CONNECTED, 2000));
    }

    @Test
    public void nodeThatIsNoGatewayOrUnknownUuidIsRefusedSilently() {
        String node = provision(device(MAC, LioModelsEnum.TELTAVIA_SINP1), MAC);
        // One CommandResult is shared by all thirty calls, so an answer from any of them would
        // land in it.
        CommandResult result = new CommandResult();
        int heard = recorder.named("onFeaturePropertyStatusReceived").size();
        // Each of these is refused: a node that is not a gateway, a uuid no node was provisioned
        // with, and null.
        for (String uuid : new String[]{node, "00000000-0000-0000-0000-000000000000", null}) {
            controller.setGatewaySSID(uuid, "HomeNet", result);
            controller.getGatewaySSID(uuid, result);
            controller.setGatewayPassword(uuid, "secret", result);
            controller.getGatewayPassword(uuid, result);
            controller.setGatewayRealmUuid(uuid, "realm", result);
            controller.setGatewayWifiConnect(uuid, result);
            controller.setGatewayWifiDisconnect(uuid, result);
            controller.setGatewayWifiScanStart(uuid, 10, result);
            controller.setGatewayWifiScanStop(uuid, result);
            controller.getGatewayNetworkStatus(uuid, result);
        }
        // The condition never holds, so this only lets two simulated seconds pass for any late
        // answer to arrive.
        awaitSimulated(() -> false, 2000);
        assertTrue(result.answers.isEmpty());
        assertEquals(heard, recorder.named("onFeaturePropertyStatusReceived").size());
    }
}
