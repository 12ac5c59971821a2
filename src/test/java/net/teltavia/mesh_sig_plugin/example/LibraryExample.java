package net.teltavia.mesh_sig_plugin.example;

import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.BackendServer;
import net.teltavia.mesh_sig_plugin.CommandResultCallbacks;
import net.teltavia.mesh_sig_plugin.DeviceTestBase;
import net.teltavia.mesh_sig_plugin.TeltaviaBleMeshControllerCallbacks;
import net.teltavia.mesh_sig_plugin.models.FeatureOnOffStatus;
import net.teltavia.mesh_sig_plugin.models.LioModels;
import net.teltavia.stubs.device.MeshNodeDevice;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * The library's example: builds TeltaviaBleMeshController on the main looper (DeviceTestBase), hands in callbacks
 * that print what they receive, points it at the stand-in backend, puts a stand-in device in range and runs a few
 * jobs end to end. Run: mvn -B test -Dtest=LibraryExample
 */
public class LibraryExample extends DeviceTestBase {

    /** A result object as the plugin's caller reads it: its getResult() map where it has one. */
    static Object readable(Object value) {
        try {
            return value == null ? null : value.getClass().getMethod("getResult").invoke(value);
        } catch (ReflectiveOperationException e) {
            return value;
        }
    }

    @Test
    public void runJobs() throws Exception {
        TeltaviaBleMeshControllerCallbacks recorded = recorder.callbacks;
        controller.setTeltaviaBleMeshControllerCallbacks((TeltaviaBleMeshControllerCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TeltaviaBleMeshControllerCallbacks.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName() + (args == null ? "" : " " + Arrays.toString(Arrays.stream(args).map(LibraryExample::readable).toArray())));
                    return method.invoke(recorded, args);
                }));

        try (BackendServer server = new BackendServer()) {
            controller.setBackendUrl(server.url());
            controller.setAccountAccessToken("example-account", "example-token", "example-refresh", System.currentTimeMillis() + 3_600_000L);
            controller.createUser("ada@example.org", "Ada", "Lovelace", null, "EndUser", null, null, "ENGLISH", null);
            assertTrue(await(() -> recorder.last("onUserCreated") != null, 10000));
        }

        MeshNodeDevice device = MeshNodeDevice.create(context, "AA:BB:CC:DD:EE:01", LioModels.LioModelsEnum.TELTAVIA_SINP1).advertise();
        String uuid = provision(device, "AA:BB:CC:DD:EE:01");
        System.out.println("provisioned node " + uuid);

        controller.configureFeature(uuid, 1, true);
        assertTrue(awaitSimulated(() -> recorder.last("onFeatureConfigured") != null, 30000));
        Object[] result = new Object[1];
        CommandResultCallbacks print = new CommandResultCallbacks() {
            @Override
            public void onSuccess(Object data, Object details) {
                result[0] = data;
                System.out.println("command result " + data);
            }

            @Override
            public void onError(String error) {
                result[0] = error;
                System.out.println("command error " + error);
            }
        };
        controller.sendFeatureOnOffSet(uuid, 1, true, print);
        assertTrue(awaitSimulated(() -> result[0] != null, 10000));
        result[0] = null;
        controller.sendFeatureOnOffGet(uuid, 1, print);
        assertTrue(awaitSimulated(() -> result[0] != null, 10000));
        System.out.println("OnOff of feature 1 is on: " + ((FeatureOnOffStatus) result[0]).isOn());

        controller.createRealm("Example realm");
        assertTrue(awaitSimulated(() -> recorder.last("onRealmCreated") != null, 5000));
        System.out.println("realms " + controller.getRealms().size());
        System.out.println("exported database " + controller.exportDatabase());
    }
}
