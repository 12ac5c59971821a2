package net.teltavia.mesh_sig_plugin.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A DIS serial maps to a model of the catalogue; every model, feature and property id resolves. */
public class LioCatalogueTest {

    private final LioModels lioModels = new LioModels();

    @Test
    public void serialNumberMapsToModel() {
        SerialNumberData data = SerialNumberData.getSerialNumberDataFromString("000E000207AABBCCDDEEFF");
        assertEquals(14, data.getManufacturerId());
        assertEquals(2, data.getModelId());
        assertEquals(7, data.getCustomId());
        assertEquals("AABBCCDDEEFF", data.getBleMacAddress());
        LioModels.LioModel model = lioModels.getModelById(data.getReferenceId());
        assertEquals("FLEXIMAX_ERLMAX", model.name);
        assertEquals("FLEXIMAX", lioModels.getManufacturerById(model.manufacturer).name);

        assertNull(SerialNumberData.getSerialNumberDataFromString(null));
        assertNull(lioModels.getModelById(SerialNumberData.getSerialNumberDataFromString("0FFF000107AABBCCDDEEFF").getReferenceId()));
        assertNull(lioModels.getManufacturerById(13));
        assertNull(lioModels.getIoBlockById(8));
    }

    @Test
    public void everyCatalogueIdResolves() {
        List<String> gateways = new ArrayList<>();
        for (LioModels.LioModelsEnum id : LioModels.LioModelsEnum.values()) {
            LioModels.LioModel model = lioModels.getModelById(id.getId());
            assertEquals(id.name(), model.name);
            assertNotNull(lioModels.getManufacturerById(model.manufacturer));
            for (int i = 0; i < model.features.length; i++) {
                assertEquals(id.name(), i, model.features[i].index);
                assertNotNull(id.name(), model.features[i].feature);
                for (LioModels.IoBlockInstance block : model.features[i].ioBlocks) assertNotNull(id.name(), block.ioBlock);
            }
            if (model.isGateway) gateways.add(id.name());
        }
        assertEquals(Arrays.asList("EUROHM_REF90", "EUROHM_CONTROLLER", "HYDRAO_GATEWAY", "HYDRAO_GATEWAY_V2",
                "HYDRAO_GATEWAY_B2B", "HYDRAO_GATEWAY_B2C", "GROPYUS_GATEWAY", "FLEXIMAX_PASSMAX"), gateways);

        LioFeatures features = lioModels.getFeatures();
        for (LioFeatures.LioFeaturesEnum id : LioFeatures.LioFeaturesEnum.values()) {
            for (LioFeatures.LioFeatureProperty property : features.getFeature(id.getId()).properties) assertNotNull(id.name(), property);
        }
        for (LioFeatures.LioPropertiesEnum id : LioFeatures.LioPropertiesEnum.values()) {
            assertEquals(id.getId(), features.getFeaturePropertyById(id.getId()).id);
        }
        assertEquals("onoff-controller", features.getFeature(200).name);
        assertEquals("wifi-ssid", features.getFeaturePropertyById(45058).name);
        assertNull(features.getFeature(2));
        assertNull(features.getFeaturePropertyById(99999));
    }
}
