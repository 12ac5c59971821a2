package net.teltavia.mesh_sig_plugin.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.teltavia.mesh_sig_plugin.models.DIS;
import net.teltavia.mesh_sig_plugin.models.LioDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Models written to their tables read back the same; a missing row reads as null. */
@RunWith(RobolectricTestRunner.class)
public class DaoTablesTest {

    private final DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());

    @After
    public void close() {
        db.close();
    }

    @Test
    public void deviceRoundTripAndUpdate() {
        DIS dis = new DIS("m", "n", "s", "h", "", "f");
        LioDeviceTable devices = db.lioDevices();
        assertNull(devices.getOne("dev-1"));

        devices.createOrUpdate(new LioDevice("dev-1", "realm-1", "AA:BB", false, dis, new ArrayList<>(), 1), "realm-1");
        LioDeviceModel read = devices.getOne("DEV-1");
        assertEquals("dev-1", read.getUuid());
        assertEquals("realm-1", read.getRealmUuid());
        assertEquals("AA:BB", read.getBluetoothIdentifier());
        assertFalse(read.isConfigured());

        devices.createOrUpdate(new LioDevice("dev-1", "realm-1", "CC:DD", true, dis, new ArrayList<>(), 1), "realm-2");
        assertEquals(1, devices.getAll().size());
        assertTrue(devices.getOne("dev-1").isConfigured());
        assertEquals("CC:DD", devices.getAllDevicesFromRealm("REALM-2").get(0).getBluetoothIdentifier());
        assertTrue(devices.getAllDevicesFromRealm("realm-1").isEmpty());

        devices.delete(read);
        assertNull(devices.getOne("dev-1"));
    }

    @Test
    public void disTokenAndEhDeviceRoundTrips() {
        db.dis().createOrUpdate(new DISModel("dev-1", "Maker \"X\"", "M1", "1.0", "H1", "000E000207AABBCCDDEEFF", "2.0"));
        db.dis().createOrUpdate(new DISModel("dev-1", "Maker \"X\"", "M1", "1.1", "H1", "000E000207AABBCCDDEEFF", "2.1"));
        DISModel dis = db.dis().getOne("dev-1");
        assertEquals(1, db.dis().getAll().size());
        assertEquals("Maker \"X\"", dis.getManufacturerName());
        assertEquals("M1", dis.getModelNumber());
        assertEquals("1.1", dis.getSoftwareVersion());
        assertEquals("H1", dis.getHardwareVersion());
        assertEquals("000E000207AABBCCDDEEFF", dis.getSerialNumber());
        assertEquals("2.1", dis.getFirmwareVersion());
        assertNull(db.dis().getOne("dev-2"));

        assertNull(db.accessToken().getOne());
        db.accessToken().create(new AccountAccessTokenModel("access", "refresh", "id", 1700000000000L));
        AccountAccessTokenModel token = db.accessToken().getOne();
        assertEquals("access", token.getAccessToken());
        assertEquals("refresh", token.getRefreshToken());
        assertEquals("id", token.getIdToken());
        assertEquals(1700000000000L, token.getExpirationDate());
        db.accessToken().delete(token);
        assertNull(db.accessToken().getOne());

        // An EH device update rewrites the name only.
        db.lioEHDevices().create(new LioEHDeviceModel("E1", "realm-1", "key-1", "Switch"));
        db.lioEHDevices().update(new LioEHDeviceModel("E1", "realm-2", "key-2", "Kitchen"));
        LioEHDeviceModel eh = db.lioEHDevices().getOne("e1");
        assertEquals("Kitchen", eh.getName());
        assertEquals("realm-1", eh.getRealmUuid());
        assertEquals("key-1", eh.getSecurityKey());
    }

    @Test
    public void aDatabaseOfAnOlderVersionOpensEmpty() {
        db.lioEHDevices().create(new LioEHDeviceModel("E1", "realm-1", "key-1", "Switch"));
        db.getWritableDatabase().setVersion(-1);   // any version below the current one
        db.close();
        DatabaseManager upgraded = new DatabaseManager(RuntimeEnvironment.getApplication());
        assertTrue(upgraded.lioEHDevices().getAll().isEmpty());
        upgraded.close();
    }

    @Test
    public void aBindingIsStoredForEachRealm() {
        db.featureBindings().createOrUpdate(new LioFeatureBindingModel("realm-1", "dev-1", 1002, 0, "dev-2", 1002, 0));
        db.featureBindings().createOrUpdate(new LioFeatureBindingModel("realm-2", "dev-1", 1002, 0, "dev-2", 1002, 0));
        db.featureBindings().createOrUpdate(new LioFeatureBindingModel("realm-2", "dev-1", 1002, 0, "dev-2", 1002, 0));
        assertEquals(1, db.featureBindings().getAllBindingsFromRealm("realm-1").size());
        assertEquals(1, db.featureBindings().getAllBindingsFromRealm("realm-2").size());
    }
}
