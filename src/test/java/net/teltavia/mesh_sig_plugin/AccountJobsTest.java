/*
 * Exercises the account calls of TeltaviaBleMeshController against a local HTTP backend: storing
 * and clearing the access token, creating and fetching a user, keeping users in the local table,
 * and reporting token validity through onTokenStatusChanged. One backend process serves the whole
 * class, and before each test the controller is pointed at it and given a fresh token string.
 * Callbacks arrive on the recorder from ControllerTestBase, and the tests wait for them with await
 * and a timeout in milliseconds.
 */
package net.teltavia.mesh_sig_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.LioUser;
import net.teltavia.mesh_sig_plugin.models.TokenStatus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Job 29: access token, create user, current user and the local user table, against the stand-in backend. */
public class AccountJobsTest extends ControllerTestBase {

    /**
     * Static so that one server process is started before the first test and stopped after the
     * last.
     */
    private static BackendServer server;
    /**
     * Counts up across tests so each test uses its own token: account-token-0, account-token-1 and
     * so on.
     */
    private static int nextToken;
    private String token;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new BackendServer();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void pointAtServer() {
        assertTrue(controller.setBackendUrl(server.url()));
        token = "account-token-" + nextToken++;
    }

    /**
     * The token goes first, and tokenIsStoredAndCleared reads it back through getAccessToken, so
     * it is the access token.
     */
    private boolean setToken(TeltaviaBleMeshController target, long expiresAt) {
        return target.setAccountAccessToken(token, "access", "refresh", expiresAt);
    }

    private List<Boolean> tokenStates(CallbackRecorder from) {
        List<Boolean> states = new ArrayList<>();
        for (CallbackRecorder.Call call : from.named("onTokenStatusChanged")) {
            // One entry per callback, in order, taken from the isValid value of the status result.
            states.add((Boolean) ((TokenStatus) call.arg(0)).getResult().get("isValid"));
        }
        return states;
    }

    private void createInstaller() {
        controller.createUser("ann@example.com", "Ann", "Lee", "ACME", "Installer", "Brittany", "", "", null);
        assertTrue(await(() -> recorder.last("onUserCreated") != null, 5000));
    }

    @Test
    public void tokenIsStoredAndCleared() {
        // A null access token is refused; since the states list below holds a single true, this
        // refusal sent no status callback.
        assertFalse(controller.setAccountAccessToken(null, "access", "refresh", 1L));
        assertTrue(setToken(controller, System.currentTimeMillis() + 3_600_000));
        assertEquals(List.of(true), tokenStates(recorder));
        assertEquals(token, controller.getAccountAccessToken().getAccessToken());

        controller.clearAccountAccessToken();
        assertNull(controller.getAccountAccessToken());
    }

    @Test
    public void createdInstallerIsGotAndKeptInTheUserTable() {
        setToken(controller, System.currentTimeMillis() + 3_600_000);
        createInstaller();
        LioUser created = (LioUser) recorder.last("onUserCreated").arg(0);
        assertEquals("ACME", created.getInstaller().company);
        assertEquals("Brittany", created.getInstaller().region);

        controller.getCurrentUser();
        assertTrue(await(() -> recorder.last("onUserGot") != null, 5000));
        LioUser got = (LioUser) recorder.last("onUserGot").arg(0);
        assertEquals("ann@example.com", got.getEmail());
        assertEquals("Ann", got.getFirstName());

        // After the create and get calls, the local table holds one row, which deleteUser removes
        // by email.
        assertEquals(1, controller.getUsers().size());
        assertEquals("Lee", controller.getUsers().get(0).getLastName());
        controller.deleteUser("ann@example.com");
        assertTrue(controller.getUsers().isEmpty());
    }

    @Test
    public void twoRequestsInFlightEachGetTheirOwnResult() throws InterruptedException {
        setToken(controller, System.currentTimeMillis() + 3_600_000);
        createInstaller();
        controller.getCurrentUser();
        controller.getIotHubRealms();
        // Both responses arrive before the main looper runs either callback.
        Thread.sleep(500);
        assertTrue(await(() -> recorder.last("onIotHubRealmsGot") != null, 5000));
        // onUserGot is checked only after the realms callback has run, and it must still carry the
        // user's email rather than the other response.
        assertEquals("ann@example.com", ((LioUser) recorder.last("onUserGot").arg(0)).getEmail());
    }

    @Test
    public void createUserReportsMissingFields() {
        controller.createUser(null, "Ann", "Lee", "ACME", "Installer", "Brittany", "", "", null);
        controller.createUser("ann@example.com", null, "Lee", "ACME", "Installer", "Brittany", "", "", null);
        controller.createUser("ann@example.com", "Ann", null, "ACME", "Installer", "Brittany", "", "", null);
        controller.createUser("ann@example.com", "Ann", "Lee", "", "Installer", "Brittany", "", "", null);
        controller.createUser("ann@example.com", "Ann", "Lee", "ACME", "Installer", null, "", "", null);
        // Read without await, so each validation error must already be recorded when createUser
        // returns, in call order; an empty company counts as missing, just like null.
        List<Object> messages = new ArrayList<>();
        for (CallbackRecorder.Call call : recorder.named("onUserCreateError")) {
            messages.add(call.arg(0));
        }
        assertEquals(List.of("No email provided", "No firstName provided", "No lastName provided", "No company provided", "No region provided"), messages);

        // An end user needs neither company nor region.
        setToken(controller, System.currentTimeMillis() + 3_600_000);
        // The token set just above is needed only for this call, which must reach the server.
        controller.createUser("bob@example.com", "Bob", "Ray", null, "EndUser", null, "", "", null);
        assertTrue(await(() -> recorder.last("onUserCreated") != null, 5000));
        assertNull(((LioUser) recorder.last("onUserCreated").arg(0)).getInstaller());
    }

    @Test
    public void unauthorizedAccountCallsMarkTheTokenInvalid() {
        // No token is set in this test, so both requests are refused and each one reports the
        // token as invalid, giving two false states.
        controller.getCurrentUser();
        controller.createUser("ann@example.com", "Ann", "Lee", "ACME", "Installer", "Brittany", "", "", null);
        assertTrue(await(() -> recorder.last("onUserGetError") != null && recorder.last("onUserCreateError") != null, 5000));
        assertEquals(List.of(false, false), tokenStates(recorder));
    }

    @Test
    public void storedUnexpiredTokenSetsTheHeaderAtConstruction() {
        setToken(controller, System.currentTimeMillis() + 3_600_000);
        createInstaller();

        // A new controller reads the stored token when it is constructed, so it can fetch the user
        // without setToken.
        TeltaviaBleMeshController second = newController();
        CallbackRecorder secondRecorder = recorderOfLastController();
        second.setBackendUrl(server.url());
        second.getCurrentUser();
        assertTrue(await(() -> secondRecorder.last("onUserGot") != null, 15000));
        assertEquals("ann@example.com", ((LioUser) secondRecorder.last("onUserGot").arg(0)).getEmail());

        // An expired token is not sent, so the server refuses the request.
        setToken(controller, System.currentTimeMillis() - 1000);
        // The expired token is stored through the first controller; the third controller starts
        // with it and gets a single false state.
        TeltaviaBleMeshController third = newController();
        CallbackRecorder thirdRecorder = recorderOfLastController();
        third.setBackendUrl(server.url());
        third.getCurrentUser();
        assertTrue(await(() -> thirdRecorder.last("onUserGetError") != null, 15000));
        assertEquals(List.of(false), tokenStates(thirdRecorder));
    }
}
