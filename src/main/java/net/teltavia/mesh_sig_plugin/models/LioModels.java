/*
 * Builds, once per instance, an in-memory catalogue of device models. The constructor fills a
 * table of I/O blocks and a table of manufacturers, then builds a list of models. Each model holds
 * an ordered array of feature references, and each reference pairs a feature fetched from a
 * LioFeatures object with the I/O block instances that feature uses in that model. setModels needs
 * both the block table and the LioFeatures object to exist first, because every reference it
 * builds calls getFeature and getIoBlockById. Callers then read results through linear-scan
 * lookups by numeric id (getModelById, getIoBlockById, getManufacturerById) or take the whole
 * models array, with the nested enums supplying the ids.
 */
package net.teltavia.mesh_sig_plugin.models;

/**
 * This class contains the description of the LiO models that the app can handle.
 */
public class LioModels {
    // Properties
    private LioFeatures lioFeatures;    // Instance containing the description of the LioFeatures this LioModels is declared for
    /**
     * Filled by setIoBlocks, and within this class read only by getIoBlockById. It has to be
     * assigned before setModels runs, because every IoBlockInstance built there finds its block
     * through that scan. The IoBlock objects stored here are the ones every model points at, so
     * one block row is shared by many instances.
     */
    private IoBlock[] ioBlocks;         // Catalogue of predefined IoBlocks that can be assigned to Models in the declaration
    /**
     * Holds the 15 rows from setManufacturers, one per LioManufacturersEnum constant. Models do
     * not point into this array: LioModel.manufacturer is a plain int, so code that wants the row
     * passes that int to getManufacturerById.
     */
    private LioManufacturer[] manufacturers;
    /**
     * Assigned at the very end of setModels to the 56-entry array built there. getModelById scans
     * it in array order, and getModels hands out this same array object.
     */
    private LioModel[] models;          // Catalogue of models (that each contains references to Features declared in lioFeatures)

    /**
     * An instance field that is neither static nor final, so each LioModels object carries its own
     * copy, and any holder of the object can reassign it.
     */
    public String VERSION = "2.43.15.0";

    /**
     * The order of the four steps matters: setModels reads both lioFeatures and ioBlocks, so those
     * two have to be in place before it runs. setManufacturers feeds nothing in the model build;
     * it only has to finish before the constructor returns for getManufacturerById to work.
     */
    public LioModels() {
        // Created first because each LioFeatureReference built in setModels takes its feature from
        // lioFeatures.getFeature. If this field were still null at that point, the first such call
        // would throw a NullPointerException.
        lioFeatures = new LioFeatures();
        // Independent of the other two tables; it reads ids only from LioManufacturersEnum, so its
        // position among the steps does not affect the models.
        setManufacturers();
        // Has to come before setModels. getIoBlockById iterates ioBlocks with an enhanced for
        // loop, and iterating a null array throws a NullPointerException, so building any
        // IoBlockInstance before this call would fail on its first lookup.
        setIoBlocks();
        // Runs last and creates every model, feature reference and block instance in one pass.
        // Once it returns, models is non-null and all three lookup methods can be used.
        setModels();
    }

    /**
     * Registers 34 blocks whose ids run from 0 to 63 with gaps (8, 9, 11 and others are unused),
     * so an id is a key, not an array position. Each entry's name and id match the IoBlocksEnum
     * constant of the same name one for one, which is why every
     * getIoBlockById(IoBlocksEnum.X.getId()) call in setModels finds a block. A new block has to
     * be added in both places with the same id, or lookups for it return null.
     */
    private void setIoBlocks() {
        // List of IoBlocks defined
        LioModels.IoBlock[] blocks = {
                new LioModels.IoBlock("POWER_3V", 0, "Power supply Battery 3V"),
                new LioModels.IoBlock("POWER_230V", 1, "Power Supply AC 230V - DC 12/3V"),
                new LioModels.IoBlock("POWER_EH", 2, "Power Supply Energy Harversting"),
                new LioModels.IoBlock("RF", 3, "BLE RF"),
                new LioModels.IoBlock("RB", 4, "Reset button"),
                new LioModels.IoBlock("LED", 5, "State leds"),
                new LioModels.IoBlock("UART", 6, "Serial Interface"),
                new LioModels.IoBlock("BATT", 7, "Battery Level Measurement"),
                new LioModels.IoBlock("DC", 10, "Dry Contact"),
                new LioModels.IoBlock("AI", 12, "Analog Input"),
                new LioModels.IoBlock("BO", 13, "Binary output"),
                new LioModels.IoBlock("BI", 14, "Binary input"),
                new LioModels.IoBlock("I2C", 19, "External I2C"),
                new LioModels.IoBlock("PB", 20, "Push button"),
                new LioModels.IoBlock("BATTI", 23, "External battery Input"),
                new LioModels.IoBlock("BATTO", 24, "Internal battery Output"),
                new LioModels.IoBlock("POWO", 25, "Power supply Output"),
                new LioModels.IoBlock("EHSR", 26, "Energy Harversting State released"),
                new LioModels.IoBlock("EHSP", 27, "Energy Harversting State pressed"),
                new LioModels.IoBlock("LI", 30, "Line Input 230V"),
                new LioModels.IoBlock("DCO", 40, "Dry Contact Output"),
                new LioModels.IoBlock("LOD", 41, "Line output (Dimmer)"),
                new LioModels.IoBlock("LOR", 42, "Line Output (Relay)"),
                new LioModels.IoBlock("EM", 50, "Energy Metering"),
                new LioModels.IoBlock("ZCD", 51, "Zero Crossing Detection"),
                new LioModels.IoBlock("PWO", 55, "Pilot Wire Output"),
                new LioModels.IoBlock("PWI", 56, "Pilot Wire Input"),
                new LioModels.IoBlock("CPU_TEMP", 57, "CPU Temperature Sensor"),
                new LioModels.IoBlock("CLKO", 58, "Clock output for test purpose only"),
                new LioModels.IoBlock("OW", 59, "one wire bus"),
                new LioModels.IoBlock("RGB", 60, "led RGB"),
                new LioModels.IoBlock("SVO", 61, "servo-motor"),
                new LioModels.IoBlock("SPI", 62, "SPI Interface"),
                new LioModels.IoBlock("PIR", 63, "PIR Sensor"),
        };
        // Replaces the field in one assignment, so getIoBlockById sees either null before this
        // point or the full 34-entry table after it. Table position sets lookup cost: LED (id 5)
        // is the 6th entry, PB (20) the 14th, LI (30) the 20th and PIR (63) the 34th.
        ioBlocks = blocks;
    }

    /**
     * Builds one LioManufacturer per LioManufacturersEnum constant, in the enum's declaration
     * order. Ids come from getId() rather than literals, so each stored id equals its enum value.
     * The third argument repeats the constant's name as a string label, and the second is a
     * shorter display name.
     */
    private void setManufacturers() {
        // The array literal has 15 entries with ids 0 to 12, 14 and 99, so getManufacturerById
        // returns null for anything else, 13 included. The trailing comma after the last entry is
        // legal Java and adds no element.
        manufacturers = new LioManufacturer[]{
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_TELTAVIA.getId(), "TELTAVIA", "MANUFACTURER_ID_TELTAVIA"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_SMARTANDGREEN.getId(), "SANDG", "MANUFACTURER_ID_SMARTANDGREEN"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_NODON.getId(), "NODON", "MANUFACTURER_ID_NODON"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_HAGER.getId(), "HAGER", "MANUFACTURER_ID_HAGER"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_HBF.getId(), "HBF", "MANUFACTURER_ID_HBF"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_COTHERM.getId(), "COTHERM", "MANUFACTURER_ID_COTHERM"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_IDLED.getId(), "IDLED", "MANUFACTURER_ID_IDLED"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_FERMOB.getId(), "FERMOB", "MANUFACTURER_ID_FERMOB"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_MAIORI.getId(), "MAIORI", "MANUFACTURER_ID_MAIORI"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_SLIDE.getId(), "SLIDE", "MANUFACTURER_ID_SLIDE"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_EUROHM.getId(), "EUROHM", "MANUFACTURER_ID_EUROHM"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_HYDRAO.getId(), "HYDRAO", "MANUFACTURER_ID_HYDRAO"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_GROPYUS.getId(), "GROPYUS", "MANUFACTURER_ID_GROPYUS"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_FLEXIMAX.getId(), "FLEXIMAX", "MANUFACTURER_ID_FLEXIMAX"),
           new LioManufacturer(LioManufacturersEnum.MANUFACTURER_ID_LB4TECH.getId(), "LB4TECH", "MANUFACTURER_ID_LB4TECH"),
        };
    }

    /**
     * This method describes each LiO model that this app is able to manage.
     * Feature numbers are the identifiers of the features declared in LioFeatures.
     */
    private void setModels() {

        // TELTAVIA_SINP1
            LioModels.LioFeatureReference fref0_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                }
            );
            // Index 1 of model 21 binds feature 200 to DCO instance 0. The index written in each
            // reference matches its position in the array passed to the LioModel constructor, and
            // every model built in this method keeps that match, so features[i].index equals i.
            LioModels.LioFeatureReference fref0_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(200),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0)
                }
            );
            // Feature 301 uses I2C instance 0, and the next reference uses I2C instance 1. One
            // block type can appear in several references, told apart only by the instance number
            // stored in each IoBlockInstance.
            LioModels.LioFeatureReference fref0_l2 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(301),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                }
            );
            // Feature 90 sits on I2C instance 1 here. Other models bind the same feature number to
            // LI 0, PIR 0, I2C 0 or I2C 2, or to no block at all, so the blocks are chosen per
            // reference and are not a property of the feature.
            LioModels.LioFeatureReference fref0_l3 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(90),
                3,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 1)
                }
            );
            // Feature 414 lists DCO instance 0, the instance index 1 already uses. Nothing in
            // these classes checks that a block instance belongs to only one feature, so overlaps
            // like this are accepted as written.
            LioModels.LioFeatureReference fref0_l4 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(414),
                4,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0)
                }
            );
        // Model 21 with manufacturer 0 and both flags false. Its five references are passed in
        // index order 0 to 4. LioModel keeps the array as given, so position and index stay
        // aligned only because the list is written in that order.
        LioModels.LioModel m_sinp1 = new LioModels.LioModel(21, "TELTAVIA_SINP1", 0, false, false, new LioModels.LioFeatureReference[]{
                fref0_l0, fref0_l1, fref0_l2, fref0_l3, fref0_l4
        });

        // TELTAVIA_SINRS
            LioModels.LioFeatureReference fref1_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                }
            );
            // Feature 410 takes two DCO instances, 0 and 1, in a single reference. The trailing
            // comma in the array initializer does not add a third element.
            LioModels.LioFeatureReference fref1_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(410),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                }
            );
        // Model 22 has two entries in features: the shared LED and PB reference at index 0 plus
        // the two-output reference at index 1.
        LioModels.LioModel m_sinrs = new LioModels.LioModel(22, "TELTAVIA_SINRS", 0, false, false, new LioModels.LioFeatureReference[]{
                fref1_l0, fref1_l1
        });

        // TELTAVIA_SINFP
            LioModels.LioFeatureReference fref2_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                    }
            );
            // Feature 412 is bound to PWO instance 0 here. Model 917513 binds the same feature
            // number to RGB 0 and to LOD 1, and model 786436 gives it no blocks.
            LioModels.LioFeatureReference fref2_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(412),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PWO.getId()), 0)
                    }
            );
            // Feature 301 on I2C 0 at index 2, the same slot and block as in model 21. Built as a
            // new object, so the two models share no reference objects even where their contents
            // match.
            LioModels.LioFeatureReference fref2_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                    }
            );
            // Feature 90 on I2C instance 1 at index 3, again the same as model 21, which keeps the
            // two models' I2C numbering identical.
            LioModels.LioFeatureReference fref2_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 1)
                    }
            );
        // Model 24 has four references. Compared with model 21, it has feature 412 on PWO at index
        // 1 instead of feature 200, and no feature 414.
        LioModels.LioModel m_sinfp = new LioModels.LioModel(24, "TELTAVIA_SINFP", 0, false, false, new LioModels.LioFeatureReference[]{
                fref2_l0, fref2_l1, fref2_l2, fref2_l3
        });

        // TELTAVIA_SINTS
            LioModels.LioFeatureReference fref3_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                    }
            );
            // Feature 10 on I2C instance 0. In this model the three references after index 0 take
            // I2C instances 0, 1 and 2 in turn, one each.
            LioModels.LioFeatureReference fref3_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(10),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                    }
            );
            // Feature 301 moves to I2C instance 1 here, unlike models 21 and 24 where it sits on
            // instance 0; in this model instance 0 is held by feature 10.
            LioModels.LioFeatureReference fref3_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 1)
                    }
            );
            // Feature 90 on I2C instance 2, the highest I2C instance number used in this method.
            LioModels.LioFeatureReference fref3_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 2)
                    }
            );
        // Model 25: four references at indexes 0 to 3, manufacturer 0, both flags false.
        LioModels.LioModel m_sints = new LioModels.LioModel(25, "TELTAVIA_SINTS", 0, false, false, new LioModels.LioFeatureReference[]{
                fref3_l0, fref3_l1, fref3_l2, fref3_l3
        });

        // TELTAVIA_SINTSP1
            LioModels.LioFeatureReference fref4_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                    }
            );
            // Built as new objects rather than reusing model 25's references, so model 26 holds
            // distinct reference and block-instance objects with equal contents. A change made
            // through one model's references leaves the other untouched.
            LioModels.LioFeatureReference fref4_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(10),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                    }
            );
            // Feature 301 on I2C instance 1, the same as index 2 of model 25.
            LioModels.LioFeatureReference fref4_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 1)
                    }
            );
            // Feature 90 on I2C instance 2, the same as index 3 of model 25.
            LioModels.LioFeatureReference fref4_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 2)
                    }
            );
        // Same references as TELTAVIA_SINTS; only id 26 and the name differ.
        LioModels.LioModel m_sintsp1 = new LioModels.LioModel(26, "TELTAVIA_SINTSP1", 0, false, false, new LioModels.LioFeatureReference[]{
                fref4_l0, fref4_l1, fref4_l2, fref4_l3
        });

        // TELTAVIA_BULBLITE
            LioModels.LioFeatureReference fref5_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0)
                    }
            );
            // Feature 400 uses LOD instance 0 here, but RGB in TELTAVIA_LINKIHOME. The block list is
            // chosen per model.
            LioModels.LioFeatureReference fref5_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(400),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0)
                    }
            );
        // Model 6 with two references. Its index-0 block list has three instances, LED 0, PB 0 and
        // BATT 0, and getIoBlockById scans 6, 14 and 8 table entries to resolve them.
        LioModels.LioModel m_bulblite = new LioModels.LioModel(6, "TELTAVIA_BULBLITE", 0, false, false, new LioModels.LioFeatureReference[]{
                fref5_l0, fref5_l1
        });

        // TELTAVIA_AIRIO
        LioModels.LioFeatureReference fref6_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                }
        );
        // Feature 413 bound to BO instance 0. The same feature and block pair appears again at
        // index 1 of model 917511.
        LioModels.LioFeatureReference fref6_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(413),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BO.getId()), 0)
                }
        );
        // Feature 301 on I2C instance 0 at index 2; model 917511 uses the same pair at the same
        // index.
        LioModels.LioFeatureReference fref6_l2 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(301),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                }
        );

        // Model 27: three references, manufacturer 0, both flags false.
        LioModels.LioModel m_airio = new LioModels.LioModel(27, "TELTAVIA_AIRIO", 0, false, false, new LioModels.LioFeatureReference[]{
                fref6_l0, fref6_l1, fref6_l2
        });

        // TELTAVIA_LIO52
            LioModels.LioFeatureReference fref7_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0)
                    }
            );
            // Feature 300 is declared with an empty block array. Empty arrays are accepted
            // throughout this method, so code reading a reference's ioBlocks has to handle length
            // 0, although it never sees null here.
            LioModels.LioFeatureReference fref7_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(300),
                1,
                new LioModels.IoBlockInstance[]{
                }
            );
        // Model 10 with two references; like model 6, its index 0 includes BATT 0 as well as LED
        // and PB.
        LioModels.LioModel m_lio52 = new LioModels.LioModel(10, "TELTAVIA_LIO52", 0, false, false, new LioModels.LioFeatureReference[]{
                fref7_l0, fref7_l1
        });

        // TELTAVIA_LINKIHOME
            LioModels.LioFeatureReference fref8_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0)
                    }
            );
            // Feature 1 binds PB instances 1 and 2. PB instance 0 stays with the index-0
            // reference, so this model splits its push buttons by instance number.
            LioModels.LioFeatureReference fref8_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2)
                    }
            );
            // Feature 3 lists the same two PB instances as index 1. Features 1, 3, 5, 6 and 7 each
            // get their own IoBlockInstance objects, but all of them point at the one shared PB
            // row from the block table.
            LioModels.LioFeatureReference fref8_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2)
                    }
            );
            // Feature 5 on PB 1 and 2, the third of five references over that pair of instances.
            LioModels.LioFeatureReference fref8_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2)
                    }
            );
            // Feature 6 on PB 1 and 2; each of these references calls getIoBlockById twice,
            // scanning 14 table entries each time to reach PB.
            LioModels.LioFeatureReference fref8_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2)
                    }
            );
            // Feature 7 on PB 1 and 2, the last of the five references sharing those two button
            // instances.
            LioModels.LioFeatureReference fref8_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2)
                    }
            );
            // Feature 200 on DCO instance 0, the same pairing as index 1 of model 21.
            LioModels.LioFeatureReference fref8_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(200),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0)
                    }
            );
            // Feature 400 on RGB instance 0, while models 6, 13, 655370, 655461 and 917512 bind
            // feature 400 to LOD 0.
            LioModels.LioFeatureReference fref8_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(400),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.RGB.getId()), 0)
                    }
            );
            // Feature 410 on SVO instances 1 and 2. Instance numbering does not have to start at
            // 0, and SVO instance 0 is not used anywhere in this method.
            LioModels.LioFeatureReference fref8_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(410),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.SVO.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.SVO.getId()), 2)
                    }
            );
            // Feature 411 on LOD instances 1 and 2; LOD 0 is not used in this model.
            LioModels.LioFeatureReference fref8_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(411),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 2)
                    }
            );
            // Feature 431 on BO instance 0; index 13 below lists BO 0 again, together with AI 0.
            LioModels.LioFeatureReference fref8_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(431),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BO.getId()), 0)
                    }
            );
            // Feature 90 on LI instance 0, the 20th entry of the block table.
            LioModels.LioFeatureReference fref8_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0)
                    }
            );
            // Feature 301 with two block types, OW 0 and I2C 0, in one reference. A reference's
            // block list can mix types freely; nothing groups or sorts them.
            LioModels.LioFeatureReference fref8_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.OW.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0)
                    }
            );
            // Feature 101 with AI 0 and BO 0. Model 655400 binds the same feature number to BI 0
            // alone.
            LioModels.LioFeatureReference fref8_l13 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(101),
                    13,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.AI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BO.getId()), 0)
                    }
            );

        // Model 11 with 14 references at indexes 0 to 13. The trailing comma after the last
        // reference is legal Java and does not add a null element.
        LioModels.LioModel m_linkihome = new LioModels.LioModel(11, "TELTAVIA_LINKIHOME", 0, false, false, new LioModels.LioFeatureReference[]{
                fref8_l0, fref8_l1, fref8_l2, fref8_l3, fref8_l4, fref8_l5, fref8_l6, fref8_l7, fref8_l8, fref8_l9, fref8_l10, fref8_l11, fref8_l12, fref8_l13,
        });

        // TEST PURPOSE FOR LIO LEDIO /////////////////////////////////////////////////////////////////////////////////////////////////////:
        LioModels.LioFeatureReference frefTe8_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1002),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // A named one-element array. Passing it to the constructor works the same as the inline
        // array literals used for the other models.
        LioModels.LioFeatureReference[] frefArrayTest = {
                frefTe8_l0
        };
        // Listed in modelsArray and in LioModelsEnum as TELTAVIA_TEST_LEDIO, so getModelById(12)
        // finds it like any other model. Its index-0 feature is 1002, not the 1001 used by
        // TELTAVIA_LEDIO.
        LioModels.LioModel m_testLedio = new LioModels.LioModel(12, "TELTAVIA_TEST_LEDIO", 0, false, false, frefArrayTest);
        // //////////////////////////////////////////// END TEST PURPOSE LIO_LEDIO/////////////////////////////////////////////////////////////

        // TELTAVIA_LEDIO
        LioModels.LioFeatureReference fref9_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 90 on PIR instance 0. PIR has id 63 and is the last of 34 table entries, so this
        // is the longest getIoBlockById scan in setModels, and the only use of that block.
        LioModels.LioFeatureReference fref9_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(90),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PIR.getId()), 0),
                }
        );
        // Feature 301 on I2C instance 0 at index 2.
        LioModels.LioFeatureReference fref9_l2= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(301),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                }
        );
        // Feature 400 on LOD instance 0 at index 3.
        LioModels.LioFeatureReference fref9_l3= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(400),
                3,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                }
        );
        // Model 13: four references, manufacturer 0, both flags false.
        LioModels.LioModel m_ledio = new LioModels.LioModel(13, "TELTAVIA_LEDIO", 0, false, false, new LioModels.LioFeatureReference[]{
                fref9_l0, fref9_l1, fref9_l2, fref9_l3
        });

        // EUROHM //////////////////////////////////////////////////////////////////////////////////////////////////////:

            // REF01 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef01_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Feature 1 with DC instances 0 and 1. The next reference repeats feature 1 with the
            // same blocks at index 2, so this model has two slots for one feature.
            LioModels.LioFeatureReference frefRef01_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // A second reference to feature 1 with the same blocks; only index tells the two
            // apart. A scan of features that matches on the feature alone stops at index 1 first.
            LioModels.LioFeatureReference frefRef01_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Features 3, 5, 6 and 7 follow the same doubled pattern, each at two consecutive
            // indexes with DC 0 and DC 1, giving indexes 3 to 10.
            LioModels.LioFeatureReference frefRef01_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Second feature-3 reference, index 4, with its own DC 0 and DC 1 instance objects.
            LioModels.LioFeatureReference frefRef01_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // First feature-5 reference, index 5; getFeature is called again for each reference
            // rather than once per feature number.
            LioModels.LioFeatureReference frefRef01_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Second feature-5 reference, index 6.
            LioModels.LioFeatureReference frefRef01_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // First feature-6 reference, index 7.
            LioModels.LioFeatureReference frefRef01_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Second feature-6 reference, index 8.
            LioModels.LioFeatureReference frefRef01_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // First feature-7 reference, index 9.
            LioModels.LioFeatureReference frefRef01_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Second feature-7 reference, index 10, closing the run of doubled DC references.
            LioModels.LioFeatureReference frefRef01_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 104 takes LI instance 0 only, a single-block reference among the paired DC
            // ones.
            LioModels.LioFeatureReference frefRef01_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(104),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 90 also uses LI instance 0, so two references in this model share that
            // instance number.
            LioModels.LioFeatureReference frefRef01_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 8 appears twice, at indexes 13 and 14, after the single-block references at
            // 11 and 12, so the doubled features are not all adjacent in index order.
            LioModels.LioFeatureReference frefRef01_l13 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    13,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Second feature-8 reference, index 14, the last of 15.
            LioModels.LioFeatureReference frefRef01_l14 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    14,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // 655361 = 10 * 65536 + 1. Among EUROHM models, isLpn is true exactly when the index-0
            // reference includes BATT: here and in REF22, REF27, REF32, REF33 and REF40.
            // TELTAVIA_BULBLITE, TELTAVIA_LIO52 and FLEXIMAX_LUMMAX also list BATT but pass isLpn
            // false, so the flag is not derived from the blocks.
            LioModels.LioModel m_eurohm_ref01 = new LioModels.LioModel(655361, "EUROHM_REF01", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef01_l0, frefRef01_l1, frefRef01_l2, frefRef01_l3, frefRef01_l4, frefRef01_l5, frefRef01_l6, frefRef01_l7,
                    frefRef01_l8, frefRef01_l9, frefRef01_l10, frefRef01_l11, frefRef01_l12, frefRef01_l13, frefRef01_l14
            });
            // END REF01 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF02 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef02_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655362 has the same 15-slot layout as model 655361, feature for feature and
            // index for index. It binds LI instances 0 and 1 where that model uses DC, and its
            // index 0 has no BATT.
            LioModels.LioFeatureReference frefRef02_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Second feature-1 reference, on the same LI pair as index 1.
            LioModels.LioFeatureReference frefRef02_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 3 at index 3, first of its pair on LI 0 and 1.
            LioModels.LioFeatureReference frefRef02_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 3 again at index 4; the pair repeats exactly as in model 655361.
            LioModels.LioFeatureReference frefRef02_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 5 at index 5 on LI 0 and 1.
            LioModels.LioFeatureReference frefRef02_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 5 again at index 6.
            LioModels.LioFeatureReference frefRef02_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 6 at index 7.
            LioModels.LioFeatureReference frefRef02_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 6 again at index 8.
            LioModels.LioFeatureReference frefRef02_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 7 at index 9.
            LioModels.LioFeatureReference frefRef02_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 7 again at index 10.
            LioModels.LioFeatureReference frefRef02_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 104 on LI 0 only, as at index 11 of model 655361.
            LioModels.LioFeatureReference frefRef02_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(104),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 90 on LI 0, sharing that instance with feature 104 at index 11.
            LioModels.LioFeatureReference frefRef02_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 8 at index 13 with LI 0 and 1.
            LioModels.LioFeatureReference frefRef02_l13 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    13,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 8 again at index 14, the last of 15.
            LioModels.LioFeatureReference frefRef02_l14 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    14,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // 655362 = 655360 + 2: manufacturer 10, both flags false, 15 references at indexes 0
            // to 14.
            LioModels.LioModel m_eurohm_ref02 = new LioModels.LioModel(655362, "EUROHM_REF02", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef02_l0, frefRef02_l1, frefRef02_l2, frefRef02_l3, frefRef02_l4, frefRef02_l5, frefRef02_l6, frefRef02_l7,
                    frefRef02_l8, frefRef02_l9, frefRef02_l10, frefRef02_l11, frefRef02_l12, frefRef02_l13, frefRef02_l14
            });
            // END REF02 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF10 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef10_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655370 starts like the previous two, with features 1 and 3 doubled on DC 0 and
            // 1. From index 5 it switches to single-block output references.
            LioModels.LioFeatureReference frefRef10_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 1 again at index 2, on the same DC pair.
            LioModels.LioFeatureReference frefRef10_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 3 at index 3.
            LioModels.LioFeatureReference frefRef10_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 3 again at index 4. The doubled run stops here, so features 5, 6 and 7 are
            // not in this model.
            LioModels.LioFeatureReference frefRef10_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 200 on LOD instance 0; index 6 binds feature 400 to that same LOD instance.
            LioModels.LioFeatureReference frefRef10_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(200),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                    }
            );
            // Feature 400 on LOD 0, shared with feature 200 above. Nothing checks this overlap.
            LioModels.LioFeatureReference frefRef10_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(400),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                    }
            );
            // Feature 120 with no blocks. Every reference to feature 120 in this method is
            // declared with an empty array.
            LioModels.LioFeatureReference frefRef10_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(120),
                    7,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 90 on LI 0, the only LI use in this model; its inputs are on DC.
            LioModels.LioFeatureReference frefRef10_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 8 at index 9 with DC 0 and 1.
            LioModels.LioFeatureReference frefRef10_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 8 again at index 10, the last of 11 references.
            LioModels.LioFeatureReference frefRef10_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // 655370 = 655360 + 10; 11 references at indexes 0 to 10.
            LioModels.LioModel m_eurohm_ref10 = new LioModels.LioModel(655370, "EUROHM_REF10", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef10_l0, frefRef10_l1, frefRef10_l2, frefRef10_l3, frefRef10_l4, frefRef10_l5, frefRef10_l6, frefRef10_l7,
                    frefRef10_l8, frefRef10_l9, frefRef10_l10
            });
            // END REF10 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF10NC //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef10NC_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655461 keeps three references: the usual LED and PB index 0, feature 3 on DC 0
            // and 1, and feature 400 on LOD 0.
            LioModels.LioFeatureReference frefRef10NC_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DC.getId()), 1),
                    }
            );
            // Feature 400 on LOD 0, the same pairing as index 6 of model 655370.
            LioModels.LioFeatureReference frefRef10NC_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(400),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                    }
            );
            // 655461 = 655360 + 101, so its per-model number is 101 even though it sits between
            // 655370 and 655371 in modelsArray. getModelById compares ids, so position does not
            // matter.
            LioModels.LioModel m_eurohm_ref10_nc = new LioModels.LioModel(655461, "EUROHM_REF10NC", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef10NC_l0, frefRef10NC_l1, frefRef10NC_l2
            });
            // END REF10NC //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF11 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef11_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Feature 104 on PWI instance 0, where models 655361 and 655362 bind it to LI 0. This
            // is the only use of PWI.
            LioModels.LioFeatureReference frefRef11_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(104),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PWI.getId()), 0),
                    }
            );
            // Feature 412 on PWO instance 0, as in model 24.
            LioModels.LioFeatureReference frefRef11_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(412),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PWO.getId()), 0),
                    }
            );
            // 655371 = 655360 + 11; three references.
            LioModels.LioModel m_eurohm_ref11 = new LioModels.LioModel(655371, "EUROHM_REF11", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef11_l0, frefRef11_l1, frefRef11_l2
            });
            // END REF11 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF12 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef12_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655372 opens like model 655362, with features 1, 3, 5, 6 and 7 paired on LI 0
            // and 1 at indexes 1 to 10. It then adds output references on DCO 0 and 1.
            LioModels.LioFeatureReference frefRef12_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 1 again at index 2.
            LioModels.LioFeatureReference frefRef12_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 3 at index 3 on LI 0 and 1.
            LioModels.LioFeatureReference frefRef12_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 3 again at index 4.
            LioModels.LioFeatureReference frefRef12_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 5 at index 5.
            LioModels.LioFeatureReference frefRef12_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 5 again at index 6.
            LioModels.LioFeatureReference frefRef12_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 6 at index 7.
            LioModels.LioFeatureReference frefRef12_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 6 again at index 8.
            LioModels.LioFeatureReference frefRef12_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 7 at index 9.
            LioModels.LioFeatureReference frefRef12_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 7 again at index 10, the last of the LI-paired inputs before the DCO
            // outputs.
            LioModels.LioFeatureReference frefRef12_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 200 on DCO 0 and 1 at index 11; it repeats at index 12.
            LioModels.LioFeatureReference frefRef12_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(200),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Second feature-200 reference, listing both DCO instances again.
            LioModels.LioFeatureReference frefRef12_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(200),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Feature 410 on the same DCO pair. Each of the references at indexes 11 to 16 lists
            // both DCO instances.
            LioModels.LioFeatureReference frefRef12_l13 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(410),
                    13,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Feature 431 at index 14, repeated at index 15.
            LioModels.LioFeatureReference frefRef12_l14 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(431),
                    14,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Second feature-431 reference.
            LioModels.LioFeatureReference frefRef12_l15 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(431),
                    15,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Feature 411, the last of the DCO group before the empty feature-120 slot.
            LioModels.LioFeatureReference frefRef12_l16 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(411),
                    16,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Feature 120 with no blocks, index 17.
            LioModels.LioFeatureReference frefRef12_l17 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(120),
                    17,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 90 on LI 0.
            LioModels.LioFeatureReference frefRef12_l18 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    18,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 8 on LI 0 and 1 at index 19, repeated at 20.
            LioModels.LioFeatureReference frefRef12_l19 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    19,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Second feature-8 reference.
            LioModels.LioFeatureReference frefRef12_l20 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    20,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 1),
                    }
            );
            // Feature 414 on DCO 0 and 1 at index 21, repeated at 22. These come after the LI
            // references, so this model's DCO references are in two separate runs.
            LioModels.LioFeatureReference frefRef12_l21 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(414),
                    21,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // Second feature-414 reference, index 22, the last.
            LioModels.LioFeatureReference frefRef12_l22 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(414),
                    22,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                    }
            );
            // 655372 = 655360 + 12. Its 23 references, at indexes 0 to 22, make the longest
            // features array in this method.
            LioModels.LioModel m_eurohm_ref12 = new LioModels.LioModel(655372, "EUROHM_REF12", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef12_l0, frefRef12_l1, frefRef12_l2, frefRef12_l3, frefRef12_l4, frefRef12_l5, frefRef12_l6, frefRef12_l7,
                    frefRef12_l8, frefRef12_l9, frefRef12_l10, frefRef12_l11, frefRef12_l12, frefRef12_l13, frefRef12_l14, frefRef12_l15,
                    frefRef12_l16, frefRef12_l17, frefRef12_l18, frefRef12_l19, frefRef12_l20, frefRef12_l21, frefRef12_l22
            });
            // END REF12 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF13 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef13_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655373 uses a single LI instance per input reference instead of a pair, and
            // LOR for its outputs.
            LioModels.LioFeatureReference frefRef13_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 3 on LI 0 only.
            LioModels.LioFeatureReference frefRef13_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 200 on LOR instance 0. Other models put feature 200 on DCO or LOD, so the
            // output block differs by model.
            LioModels.LioFeatureReference frefRef13_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(200),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOR.getId()), 0),
                    }
            );
            // Feature 120 with no blocks, as in every model that lists it.
            LioModels.LioFeatureReference frefRef13_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(120),
                    4,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 90 on LI 0; four references in this model use that same LI instance.
            LioModels.LioFeatureReference frefRef13_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 8 on LI 0 only.
            LioModels.LioFeatureReference frefRef13_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LI.getId()), 0),
                    }
            );
            // Feature 414 on LOR 0, the instance feature 200 already uses at index 3.
            LioModels.LioFeatureReference frefRef13_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(414),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOR.getId()), 0),
                    }
            );
            // 655373 = 655360 + 13; eight references.
            LioModels.LioModel m_eurohm_ref13 = new LioModels.LioModel(655373, "EUROHM_REF13", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef13_l0, frefRef13_l1, frefRef13_l2, frefRef13_l3, frefRef13_l4, frefRef13_l5, frefRef13_l6, frefRef13_l7
            });
            // END REF13 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF20 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef20_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // In model 655380 every reference, index 0 included, has an empty block array, while
            // most other index-0 references list LED 0 and PB 0.
            LioModels.LioFeatureReference frefRef20_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Each of features 1, 3, 5, 6, 7 and 8 appears once here, not doubled as in model
            // 655361.
            LioModels.LioFeatureReference frefRef20_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    2,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 5 at index 3, no blocks.
            LioModels.LioFeatureReference frefRef20_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    3,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 6 at index 4, no blocks.
            LioModels.LioFeatureReference frefRef20_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    4,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 7 at index 5, no blocks.
            LioModels.LioFeatureReference frefRef20_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    5,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 8 at index 6, the last reference.
            LioModels.LioFeatureReference frefRef20_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    6,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // 655380 = 655360 + 20; seven references, none with blocks.
            LioModels.LioModel m_eurohm_ref20 = new LioModels.LioModel(655380, "EUROHM_REF20", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef20_l0, frefRef20_l1, frefRef20_l2, frefRef20_l3, frefRef20_l4, frefRef20_l5, frefRef20_l6
            });
            // END REF20 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PTM215B //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPtm215b_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Model 655575 repeats the doubled run of 655361 (features 1, 3, 5, 6 and 7 twice
            // each) and adds feature 8 twice. It has no 104 or 90, and every block array is empty.
            LioModels.LioFeatureReference frefPtm215b_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 1 again at index 2.
            LioModels.LioFeatureReference frefPtm215b_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 3 at index 3.
            LioModels.LioFeatureReference frefPtm215b_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 3 again at index 4.
            LioModels.LioFeatureReference frefPtm215b_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 5 at index 5.
            LioModels.LioFeatureReference frefPtm215b_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    5,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 5 again at index 6.
            LioModels.LioFeatureReference frefPtm215b_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    6,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 6 at index 7.
            LioModels.LioFeatureReference frefPtm215b_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    7,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 6 again at index 8.
            LioModels.LioFeatureReference frefPtm215b_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    8,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 7 at index 9.
            LioModels.LioFeatureReference frefPtm215b_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    9,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 7 again at index 10.
            LioModels.LioFeatureReference frefPtm215b_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    10,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 8 at index 11.
            LioModels.LioFeatureReference frefPtm215b_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    11,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 8 again at index 12, the last.
            LioModels.LioFeatureReference frefPtm215b_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    12,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // 655575 = 655360 + 215; 13 references, all with empty block arrays.
            LioModels.LioModel m_eurohm_ptm215b = new LioModels.LioModel(655575, "EUROHM_PTM215B", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPtm215b_l0, frefPtm215b_l1, frefPtm215b_l2, frefPtm215b_l3, frefPtm215b_l4, frefPtm215b_l5, frefPtm215b_l6,
                    frefPtm215b_l7, frefPtm215b_l8, frefPtm215b_l9, frefPtm215b_l10, frefPtm215b_l11, frefPtm215b_l12
            });
            // END PTM215B //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF22 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef22_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Feature 1 on PB instance 2 alone. Each reference after index 0 in this model uses
            // that one instance.
            LioModels.LioFeatureReference frefRef22_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 3 on PB 2.
            LioModels.LioFeatureReference frefRef22_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 7 comes at index 3, before features 5 and 6, so index order is not
            // feature-number order. Code that relies on index has to read it from the reference,
            // not infer it from the feature.
            LioModels.LioFeatureReference frefRef22_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 5 at index 4.
            LioModels.LioFeatureReference frefRef22_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 6 at index 5.
            LioModels.LioFeatureReference frefRef22_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 8 at index 6, the last.
            LioModels.LioFeatureReference frefRef22_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // 655382 = 655360 + 22; seven references.
            LioModels.LioModel m_eurohm_ref22 = new LioModels.LioModel(655382, "EUROHM_REF22", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef22_l0, frefRef22_l1, frefRef22_l2, frefRef22_l3, frefRef22_l4, frefRef22_l5, frefRef22_l6
            });
            // END REF22 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF23 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef23_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655383 repeats 655382's references, including the 1, 3, 7, 5, 6, 8 order on PB
            // 2; only its index 0 lacks BATT.
            LioModels.LioFeatureReference frefRef23_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 3 on PB 2.
            LioModels.LioFeatureReference frefRef23_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 7 at index 3, ahead of features 5 and 6 as in model 655382.
            LioModels.LioFeatureReference frefRef23_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 5 at index 4.
            LioModels.LioFeatureReference frefRef23_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 6 at index 5.
            LioModels.LioFeatureReference frefRef23_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // Feature 8 at index 6.
            LioModels.LioFeatureReference frefRef23_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 2),
                    }
            );
            // 655383 = 655360 + 23, with isLpn false.
            LioModels.LioModel m_eurohm_ref23 = new LioModels.LioModel(655383, "EUROHM_REF23", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef23_l0, frefRef23_l1, frefRef23_l2, frefRef23_l3, frefRef23_l4, frefRef23_l5, frefRef23_l6
            });
            // END REF23 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF27 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef27_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Model 655387 binds its features to PB instances 1 and 3 and skips 2. Instance
            // numbers are labels, not a contiguous range.
            LioModels.LioFeatureReference frefRef27_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 1 again at index 2 on PB 1 and 3.
            LioModels.LioFeatureReference frefRef27_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 3 at index 3.
            LioModels.LioFeatureReference frefRef27_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 3 again at index 4.
            LioModels.LioFeatureReference frefRef27_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // The feature-7 pair comes at indexes 5 and 6, before features 5 and 6, the same order
            // as in model 655382.
            LioModels.LioFeatureReference frefRef27_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 7 again at index 6.
            LioModels.LioFeatureReference frefRef27_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 5 at index 7.
            LioModels.LioFeatureReference frefRef27_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 5 again at index 8.
            LioModels.LioFeatureReference frefRef27_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 6 at index 9.
            LioModels.LioFeatureReference frefRef27_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 6 again at index 10.
            LioModels.LioFeatureReference frefRef27_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 8 at index 11.
            LioModels.LioFeatureReference frefRef27_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 8 again at index 12, the last.
            LioModels.LioFeatureReference frefRef27_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // 655387 = 655360 + 27; 13 references.
            LioModels.LioModel m_eurohm_ref27 = new LioModels.LioModel(655387, "EUROHM_REF27", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef27_l0, frefRef27_l1, frefRef27_l2, frefRef27_l3, frefRef27_l4, frefRef27_l5, frefRef27_l6,
                    frefRef27_l7, frefRef27_l8, frefRef27_l9, frefRef27_l10, frefRef27_l11, frefRef27_l12
            });
            // END REF27 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF28 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef28_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Model 655388 copies 655387's twelve references on PB 1 and 3. Only its index 0
            // differs, having no BATT.
            LioModels.LioFeatureReference frefRef28_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 1 again at index 2.
            LioModels.LioFeatureReference frefRef28_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 3 at index 3.
            LioModels.LioFeatureReference frefRef28_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 3 again at index 4.
            LioModels.LioFeatureReference frefRef28_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(3),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 7 at index 5.
            LioModels.LioFeatureReference frefRef28_l5 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    5,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 7 again at index 6.
            LioModels.LioFeatureReference frefRef28_l6 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(7),
                    6,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 5 at index 7.
            LioModels.LioFeatureReference frefRef28_l7 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    7,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 5 again at index 8.
            LioModels.LioFeatureReference frefRef28_l8 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(5),
                    8,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 6 at index 9.
            LioModels.LioFeatureReference frefRef28_l9 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    9,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 6 again at index 10.
            LioModels.LioFeatureReference frefRef28_l10 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(6),
                    10,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 8 at index 11.
            LioModels.LioFeatureReference frefRef28_l11 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    11,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // Feature 8 again at index 12.
            LioModels.LioFeatureReference frefRef28_l12 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(8),
                    12,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 1),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 3),
                    }
            );
            // 655388 = 655360 + 28, with isLpn false.
            LioModels.LioModel m_eurohm_ref28 = new LioModels.LioModel(655388, "EUROHM_REF28", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef28_l0, frefRef28_l1, frefRef28_l2, frefRef28_l3, frefRef28_l4, frefRef28_l5, frefRef28_l6,
                    frefRef28_l7, frefRef28_l8, frefRef28_l9, frefRef28_l10, frefRef28_l11, frefRef28_l12
            });
            // END REF28 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF30 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef30_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Feature 90 on I2C instance 0, the 13th entry in the block table.
            LioModels.LioFeatureReference frefRef30_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                    }
            );
            // 655390 = 655360 + 30; two references.
            LioModels.LioModel m_eurohm_ref30 = new LioModels.LioModel(655390, "EUROHM_REF30", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef30_l0, frefRef30_l1
            });
            // END REF30 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF32 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef32_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Feature 90 on I2C 0, as in model 655390. The two models differ only in BATT at index
            // 0, the id and isLpn.
            LioModels.LioFeatureReference frefRef32_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(90),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                    }
            );
            // 655392 = 655360 + 32.
            LioModels.LioModel m_eurohm_ref32 = new LioModels.LioModel(655392, "EUROHM_REF32", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef32_l0, frefRef32_l1
            });
            // END REF32 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF33 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef33_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Feature 301 on I2C 0.
            LioModels.LioFeatureReference frefRef33_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                    }
            );
            // 655393 = 655360 + 33.
            LioModels.LioModel m_eurohm_ref33 = new LioModels.LioModel(655393, "EUROHM_REF33", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef33_l0, frefRef33_l1
            });
            // END REF33 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF40 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef40_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                    }
            );
            // Feature 101 on BI instance 0, the only use of the BI block in this method.
            LioModels.LioFeatureReference frefRef40_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(101),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BI.getId()), 0),
                    }
            );
            // 655400 = 655360 + 40; two references.
            LioModels.LioModel m_eurohm_ref40 = new LioModels.LioModel(655400, "EUROHM_REF40", 10, false, true, new LioModels.LioFeatureReference[]{
                    frefRef40_l0, frefRef40_l1
            });
            // END REF40 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF50 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef50_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // Feature 10 on SPI instance 0, where models 25 and 26 bind it to I2C 0. This is the
            // only use of SPI.
            LioModels.LioFeatureReference frefRef50_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(10),
                    1,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.SPI.getId()), 0),
                    }
            );
            // Feature 414 on DCO 0.
            LioModels.LioFeatureReference frefRef50_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(414),
                    2,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                    }
            );
            // Feature 412 on PWO 0.
            LioModels.LioFeatureReference frefRef50_l3 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(412),
                    3,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PWO.getId()), 0),
                    }
            );
            // Feature 301 on I2C 0.
            LioModels.LioFeatureReference frefRef50_l4 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(301),
                    4,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                    }
            );
            // 655410 = 655360 + 50; five references.
            LioModels.LioModel m_eurohm_ref50 = new LioModels.LioModel(655410, "EUROHM_REF50", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefRef50_l0, frefRef50_l1, frefRef50_l2, frefRef50_l3, frefRef50_l4
            });
            // END REF50 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // REF90 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefRef90_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1000),
                    0,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 999 with no blocks. Index 0 here uses feature 1000, not 1001; models 786438
            // and 917594 start with the same 1000, 999 pair.
            LioModels.LioFeatureReference frefRef90_l1 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(999),
                    1,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // Feature 440 with no blocks; it appears only here and at index 2 of model 917594.
            LioModels.LioFeatureReference frefRef90_l2 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(440),
                    2,
                    new LioModels.IoBlockInstance[]{
                    }
            );
            // 655450 = 655360 + 90, passed with isGateway true and isLpn false.
            LioModels.LioModel m_eurohm_ref90 = new LioModels.LioModel(655450, "EUROHM_REF90", 10, true, false, new LioModels.LioFeatureReference[]{
                    frefRef90_l0, frefRef90_l1, frefRef90_l2
            });
            // END REF90 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // CONTROLLER //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefController_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655360 is 10 times 65536 with a per-model number of 0. isGateway is true, yet its
            // only reference is the usual 1001 reference on LED and PB, so the flag cannot be
            // derived from the features.
            LioModels.LioModel m_eurohm_controller = new LioModels.LioModel(655360, "EUROHM_CONTROLLER", 10, true, false, new LioModels.LioFeatureReference[]{
                    frefController_l0
            });
            // END CONTROLLER //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB1A //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb1a_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // The six models from 655615 down to 655610 share one shape: a single feature-1002
            // reference on LED 0 and PB 0, manufacturer 10, both flags false. 655615 = 655360 +
            // 255. Feature 1002 is otherwise used only by model 12.
            LioModels.LioModel m_eurohm_pcb1a = new LioModels.LioModel(655615, "EUROHM_PCB1A", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb1a_l0
            });
            // END PCB1A //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB1C //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb1c_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655614 = 655360 + 254; same single reference as 655615.
            LioModels.LioModel m_eurohm_pcb1c = new LioModels.LioModel(655614, "EUROHM_PCB1C", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb1c_l0
            });
            // END PCB1C //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB1D //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb1d_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655613 = 655360 + 253.
            LioModels.LioModel m_eurohm_pcb1d = new LioModels.LioModel(655613, "EUROHM_PCB1D", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb1d_l0
            });
            // END PCB1D //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB2 //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb2_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655612 = 655360 + 252.
            LioModels.LioModel m_eurohm_pcb2 = new LioModels.LioModel(655612, "EUROHM_PCB2", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb2_l0
            });
            // END PCB2 //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB3A //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb3a_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655611 = 655360 + 251.
            LioModels.LioModel m_eurohm_pcb3a = new LioModels.LioModel(655611, "EUROHM_PCB3A", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb3a_l0
            });
            // END PCB3A //////////////////////////////////////////////////////////////////////////////////////////////////////

            // PCB3B //////////////////////////////////////////////////////////////////////////////////////////////////////:
            LioModels.LioFeatureReference frefPcb3b_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1002),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );
            // 655610 = 655360 + 250, the lowest of the six.
            LioModels.LioModel m_eurohm_pcb3b = new LioModels.LioModel(655610, "EUROHM_PCB3B", 10, false, false, new LioModels.LioFeatureReference[]{
                    frefPcb3b_l0
            });
            // END PCB3B //////////////////////////////////////////////////////////////////////////////////////////////////////

        // END EUROHM //////////////////////////////////////////////////////////////////////////////////////////////////////

        // HYDRAO //////////////////////////////////////////////////////////////////////////////////////////////////////
            // EH1000 //////////////////////////////////////////////////////////////////////////////////////////////////////
            LioModels.LioFeatureReference frefEH1000_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );

            // 720896 = 11 * 65536 + 0: manufacturer 11, isGateway true. Its index 0 is the usual
            // 1001 reference on LED and PB.
            LioModels.LioModel m_eh1000 = new LioModels.LioModel(720896, "HYDRAO_GATEWAY",11, true, false, new LioModels.LioFeatureReference[]{
                    frefEH1000_l0
            });
            // END EH1000 //////////////////////////////////////////////////////////////////////////////////////////////////////
            // EH1000V2 //////////////////////////////////////////////////////////////////////////////////////////////////////
            LioModels.LioFeatureReference frefEH1000V2_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );

            // 720897 has the same single reference and flags as 720896, built as separate objects.
            LioModels.LioModel m_eh1000v2 = new LioModels.LioModel(720897, "HYDRAO_GATEWAY_V2",11, true, false, new LioModels.LioFeatureReference[]{
                    frefEH1000V2_l0
            });
            // END EH1000V2 //////////////////////////////////////////////////////////////////////////////////////////////////////
            // EH1000B2B //////////////////////////////////////////////////////////////////////////////////////////////////////
            LioModels.LioFeatureReference frefEH1000B2B_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );

            // 720898, with the same contents as the two before it.
            LioModels.LioModel m_eh1000b2b = new LioModels.LioModel(720898, "HYDRAO_GATEWAY_B2B",11, true, false, new LioModels.LioFeatureReference[]{
                    frefEH1000B2B_l0
            });
            // END EH1000B2B //////////////////////////////////////////////////////////////////////////////////////////////////////
            // EH1000B2C //////////////////////////////////////////////////////////////////////////////////////////////////////
            LioModels.LioFeatureReference frefEH1000B2C_l0 = new LioModels.LioFeatureReference(
                    lioFeatures.getFeature(1001),
                    0,
                    new LioModels.IoBlockInstance[]{
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                            new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                    }
            );

            // 720899, the last of the four manufacturer-11 models, all with identical contents.
            LioModels.LioModel m_eh1000b2c = new LioModels.LioModel(720899, "HYDRAO_GATEWAY_B2C",11, true, false, new LioModels.LioFeatureReference[]{
                    frefEH1000B2C_l0
            });
            // END EH1000B2C //////////////////////////////////////////////////////////////////////////////////////////////////////
        // END HYDRAO //////////////////////////////////////////////////////////////////////////////////////////////////////

        // GROPYUS

        // SINP1 //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefSINP1_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 200 on DCO 0, as at index 1 of model 21; this model stops after it.
        LioModels.LioFeatureReference frefSINP1_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(200),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0)
                }
        );
        // 786432 = 12 * 65536 + 0.
        LioModels.LioModel m_sinp1Gropyus = new LioModels.LioModel(786432, "GROPYUS_SINP1", 12, false, false, new LioModels.LioFeatureReference[]{
                frefSINP1_l0, frefSINP1_l1
        });
        // END SINP1 //////////////////////////////////////////////////////////////////////////////////////////////////////

        // SINRS //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefSINRS_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 410 on DCO 0 and 1, as in model 22.
        LioModels.LioFeatureReference frefSINRS_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(410),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                }
        );
        // 786434 = 12 * 65536 + 2. Manufacturer 12's per-model numbers go 0, 2, 4, 6 and then 7 to
        // 10.
        LioModels.LioModel m_sinrsGropyus = new LioModels.LioModel(786434, "GROPYUS_SINRS", 12, false, false, new LioModels.LioFeatureReference[]{
                frefSINRS_l0, frefSINRS_l1
        });
        // END SINRS //////////////////////////////////////////////////////////////////////////////////////////////////////

        // SINFP //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefSINFP_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 412 has no blocks here, unlike TELTAVIA_SINFP, where it uses PWO 0.
        LioModels.LioFeatureReference frefSINFP_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(412),
                1,
                new LioModels.IoBlockInstance[]{
                }
        );
        // 786436 = 12 * 65536 + 4; two references.
        LioModels.LioModel m_sinfpGropyus = new LioModels.LioModel(786436, "GROPYUS_SINFP", 12, false, false, new LioModels.LioFeatureReference[]{
                frefSINFP_l0, frefSINFP_l1
        });
        // END SINFP //////////////////////////////////////////////////////////////////////////////////////////////////////

        // GATEWAY //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefGROPYUS_GW_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1000),
                0,
                new LioModels.IoBlockInstance[]{
                }
        );
        // Feature 999 with no blocks, after the feature-1000 reference at index 0, as in model
        // 655450.
        LioModels.LioFeatureReference frefGROPYUS_GW_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(999),
                1,
                new LioModels.IoBlockInstance[]{
                }
        );
        // 786438, isGateway true; two references, both without blocks.
        LioModels.LioModel m_gropyusGW = new LioModels.LioModel(786438, "GROPYUS_GATEWAY", 12, true, false, new LioModels.LioFeatureReference[]{
                frefGROPYUS_GW_l0, frefGROPYUS_GW_l1
        });
        // END GATEWAY //////////////////////////////////////////////////////////////////////////////////////////////////////

        // PIR //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefGROPYUS_PIR_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 90 is declared without blocks, while TELTAVIA_LEDIO binds it to PIR 0.
        LioModels.LioFeatureReference frefGROPYUS_PIR_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(90),
                1,
                new LioModels.IoBlockInstance[]{
                }
        );
        // 786439; two references, the second without blocks.
        LioModels.LioModel m_pirGropyus = new LioModels.LioModel(786439, "GROPYUS_PIR", 12, false, false, new LioModels.LioFeatureReference[]{
                frefGROPYUS_PIR_l0, frefGROPYUS_PIR_l1
        });
        // END PIR //////////////////////////////////////////////////////////////////////////////////////////////////////

        // DRV010 //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefGROPYUS_DRV010_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 511 on LOD 0; 511 is used only in this model.
        LioModels.LioFeatureReference frefGROPYUS_DRV010_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(511),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                }
        );
        // 786440 = 12 * 65536 + 8.
        LioModels.LioModel m_drv010Gropyus = new LioModels.LioModel(786440, "GROPYUS_DRV010", 12, false, false, new LioModels.LioFeatureReference[]{
                frefGROPYUS_DRV010_l0, frefGROPYUS_DRV010_l1
        });
        // END DRV010 //////////////////////////////////////////////////////////////////////////////////////////////////////

        // VALVE //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefGROPYUS_VALVE_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1003),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 420 on UART instance 0, the only UART use. This model's index 0 is feature 1003
        // instead of 1001.
        LioModels.LioFeatureReference frefGROPYUS_VALVE_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(420),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.UART.getId()), 0),
                }
        );
        // 786441 = 12 * 65536 + 9.
        LioModels.LioModel m_valveGropyus = new LioModels.LioModel(786441, "GROPYUS_VALVE", 12, false, false, new LioModels.LioFeatureReference[]{
                frefGROPYUS_VALVE_l0, frefGROPYUS_VALVE_l1
        });
        // END VALVE //////////////////////////////////////////////////////////////////////////////////////////////////////

        // SINP2 //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference frefSINP2_l0 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 200 at index 1 on DCO 0 only; index 2 repeats feature 200 on DCO 1. Each
        // reference gets one output, unlike model 655372, where both feature-200 references list
        // both instances.
        LioModels.LioFeatureReference frefSINP2_l1 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(200),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 0),
                }
        );
        // Second feature-200 reference, on DCO 1 alone.
        LioModels.LioFeatureReference frefSINP2_l2 = new LioModels.LioFeatureReference(
                lioFeatures.getFeature(200),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.DCO.getId()), 1),
                }
        );
        // 786442 = 12 * 65536 + 10; three references.
        LioModels.LioModel m_sinp2Gropyus = new LioModels.LioModel(786442, "GROPYUS_SINP2", 12, false, false, new LioModels.LioFeatureReference[]{
                frefSINP2_l0, frefSINP2_l1, frefSINP2_l2
        });
        // END SINP2 //////////////////////////////////////////////////////////////////////////////////////////////////////

        // END GROPYUS



        // FLEXIMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
            // GEMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref10_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1003),
                0,
                new LioModels.IoBlockInstance[]{
                }
        );
        // Feature 999 with no blocks. Index 0 here is feature 1003, also without blocks.
        LioModels.LioFeatureReference fref10_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(999),
                1,
                new LioModels.IoBlockInstance[]{
                }
        );
        // 917505 = 14 * 65536 + 1, manufacturer 14. Both flags are false even though it carries
        // feature 999, as the isGateway models 655450, 786438 and 917594 do.
        LioModels.LioModel m_gemaxFleximax = new LioModels.LioModel(917505, "FLEXIMAX_GEMAX", 14, false, false, new LioModels.LioFeatureReference[]{
                fref10_l0, fref10_l1
        });
            // END GEMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
            // ERLMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref11_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1003),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 120 with no blocks; the blank line inside the braces leaves the array empty.
        LioModels.LioFeatureReference fref11_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(120),
                1,
                new LioModels.IoBlockInstance[]{

                }
        );
        // 917506 = 917504 + 2; two references.
        LioModels.LioModel m_erlMax = new LioModels.LioModel(917506, "FLEXIMAX_ERLMAX", 14, false, false, new LioModels.LioFeatureReference[]{
                fref11_l0, fref11_l1
        });
            // END ERLMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
            // CEVMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref12_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1003),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 415 on BO 0; 415 is used only here.
        LioModels.LioFeatureReference fref12_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(415),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BO.getId()), 0),
                }
        );
        // 917507 = 917504 + 3.
        LioModels.LioModel m_cevMaxFleximax = new LioModels.LioModel(917507, "FLEXIMAX_CEVMAX", 14, false, false, new LioModels.LioFeatureReference[]{
                fref12_l0, fref12_l1
        });
            // END CEVMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        // CLIMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref13_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 413 on BO 0 at index 1; with feature 301 at index 2 this matches model 27 from
        // index 1 on.
        LioModels.LioFeatureReference fref13_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(413),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BO.getId()), 0),
                }
        );
        // Feature 301 on I2C 0.
        LioModels.LioFeatureReference fref13_l2= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(301),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.I2C.getId()), 0),
                }
        );
        // 917511 = 917504 + 7; three references.
        LioModels.LioModel m_cliMaxFleximax = new LioModels.LioModel(917511, "FLEXIMAX_CLIMAX", 14, false, false, new LioModels.LioFeatureReference[]{
                fref13_l0,fref13_l1, fref13_l2
        });
            // END CLIMAX //////////////////////////////////////////////////////////////////////////////////////////////
        // PASSMAX //////////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref14_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1000),
                0,
                new LioModels.IoBlockInstance[]{
                }
        );
        // Feature 999 with no blocks, after feature 1000 at index 0.
        LioModels.LioFeatureReference fref14_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(999),
                1,
                new LioModels.IoBlockInstance[]{
                }
        );
        // Feature 440 with no blocks, matching index 2 of model 655450.
        LioModels.LioFeatureReference fref14_l2= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(440),
                2,
                new LioModels.IoBlockInstance[]{
                }
        );
        // 917594 = 917504 + 90, with isGateway true. Its three references match model 655450's
        // feature for feature; only the id and manufacturer differ.
        LioModels.LioModel m_passMaxFleximax = new LioModels.LioModel(917594, "FLEXIMAX_PASSMAX", 14, true, false, new LioModels.LioFeatureReference[]{
                fref14_l0, fref14_l1, fref14_l2
        });
            // END PASSMAX //////////////////////////////////////////////////////////////////////////////////////////////
            // LUMMAX //////////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref15_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.BATT.getId()), 0),
                }
        );
        // Feature 400 on LOD 0. Together with index 0 this is the same two-reference layout as
        // model 6.
        LioModels.LioFeatureReference fref15_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(400),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 0),
                }
        );
        // 917512 = 917504 + 8. It is lower than 917594 but comes after it in modelsArray, which
        // getModelById does not depend on.
        LioModels.LioModel m_lumMaxFleximax = new LioModels.LioModel(917512, "FLEXIMAX_LUMMAX", 14, false, false, new LioModels.LioFeatureReference[]{
                fref15_l0, fref15_l1
        });
            // END LUMMAX //////////////////////////////////////////////////////////////////////////////////////////////
        // FLEXIHOME //////////////////////////////////////////////////////////////////////////////////////////////
        LioModels.LioFeatureReference fref16_l0= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(1001),
                0,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LED.getId()), 0),
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.PB.getId()), 0),
                }
        );
        // Feature 412 on RGB 0; index 3 binds feature 412 again, to LOD 1.
        LioModels.LioFeatureReference fref16_l1= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(412),
                1,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.RGB.getId()), 0),
                }
        );
        // Feature 413 on SVO instance 1; SVO 0 is not used.
        LioModels.LioFeatureReference fref16_l2= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(413),
                2,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.SVO.getId()), 1),
                }
        );

        // Second feature-412 reference, on LOD 1. Two references to one feature can use different
        // block types.
        LioModels.LioFeatureReference fref16_l3= new LioModels.LioFeatureReference(
                lioFeatures.getFeature(412),
                3,
                new LioModels.IoBlockInstance[]{
                        new LioModels.IoBlockInstance(getIoBlockById(IoBlocksEnum.LOD.getId()), 1),
                }
        );

        // 917513 = 917504 + 9; four references.
        LioModels.LioModel m_flexihomeFleximax = new LioModels.LioModel(917513, "FLEXIMAX_FLEXIHOME", 14, false, false, new LioModels.LioFeatureReference[]{
                fref16_l0, fref16_l1, fref16_l2, fref16_l3
        });
        // END FLEXIHOME //////////////////////////////////////////////////////////////////////////////////////////////

        // END FLEXIMAX //////////////////////////////////////////////////////////////////////////////////////////////////////



        LioModels.LioModel[] modelsArray = {
                m_sinp1, m_sinrs, m_sinfp, m_sints, m_sintsp1, m_bulblite, m_airio, m_lio52, m_linkihome, m_testLedio, m_ledio,
                m_eurohm_ref01, m_eurohm_ref02, m_eurohm_ref10, m_eurohm_ref10_nc, m_eurohm_ref11,
                m_eurohm_ref12, m_eurohm_ref13, m_eurohm_ref20, m_eurohm_ptm215b, m_eurohm_ref22, m_eurohm_ref23, m_eurohm_ref27, m_eurohm_ref28,
                m_eurohm_ref30, m_eurohm_ref32, m_eurohm_ref33, m_eurohm_ref40, m_eurohm_ref50, m_eurohm_ref90, m_eurohm_controller, m_eurohm_pcb1a,
                m_eurohm_pcb1c, m_eurohm_pcb1d, m_eurohm_pcb2, m_eurohm_pcb3a, m_eurohm_pcb3b,
                m_eh1000, m_eh1000v2, m_eh1000b2b, m_eh1000b2c,
                m_sinp1Gropyus, m_sinrsGropyus, m_sinfpGropyus, m_gropyusGW, m_pirGropyus, m_drv010Gropyus, m_valveGropyus, m_sinp2Gropyus,
                m_gemaxFleximax, m_erlMax, m_cevMaxFleximax, m_cliMaxFleximax, m_passMaxFleximax, m_lumMaxFleximax, m_flexihomeFleximax
        };
        // Assigned last, so models stays null until every model is built. A model built above but
        // left out of modelsArray could not be found by getModelById. All 56 built models are
        // listed, one for each of the 56 LioModelsEnum constants.
        models = modelsArray;
    }

    /**
     * Returns the LioFeatures object created in the constructor, the same one setModels queried
     * for every reference.
     */
    public LioFeatures getFeatures() {
        return lioFeatures;
    }

    /**
     * Gets an IoBlock based on its identifier provided in the parameter.
     * @param id IoBlock unique identifier (e.g: IoBlocksEnum.LED.getId())
     * @return The IoBlock that matches the given id, or null if none matches
     */
    public IoBlock getIoBlockById(int id) {
        // Linear scan over the 34-entry table in insertion order; the first block whose id matches
        // is returned. It needs ioBlocks to be set, since iterating a null array throws a
        // NullPointerException.
        for(IoBlock b : ioBlocks) {
            // Ids are compared as ints. IoBlocksEnum.PIR.getId() is 63, which matches the last
            // entry after 34 comparisons, while LED (5) matches on the 6th.
            if (b.id == id) return b;
        }

        // Reached for any id not in the table, such as 8 or 64. setModels passes only IoBlocksEnum
        // ids, all of which are in the table, so none of its calls get null.
        return null;
    }

    /**
     * Looks up a manufacturer by the int stored in LioModel.manufacturer. For 14 the match is the
     * 14th row; 13 returns null because no row has that id.
     */
    public LioManufacturer getManufacturerById(int id) {
        // Same first-match linear scan as getIoBlockById, over 15 rows.
        for(LioManufacturer b : manufacturers) {
            if (b.id == id) return b;
        }

        // null when no manufacturer has the id, for example 13 or 15.
        return null;
    }

    /**
     * Finds a model by id with a linear scan of models in array order. For 655362 the match is
     * models[12], found on the 13th comparison; an id with no model, such as 0, scans all 56
     * entries and returns null.
     */
    public LioModel getModelById(int id) {
        // models is set by the time the constructor returns, so the scan always has an array once
        // a LioModels object exists.
        for(LioModel m : models) {
            // The ids in setModels are all distinct, so the first match is the only match; a
            // duplicate id would hide the later model.
            if (m.id == id) return m;
        }

        // null when no model has the id. Every LioModelsEnum value resolves, because each has a
        // model built with the same id.
        return null;
    }

    /**
     * Returns the field itself, not a copy, so writing into the returned array changes what later
     * getModelById calls find.
     */
    public LioModel[] getModels() { return models; }

    /**
     * A non-static inner class: each instance carries a hidden reference to its LioModels, so code
     * outside needs an existing LioModels object to create one, as in lioModels.new LioModel(...).
     */
    public class LioModel {
        /**
         * Key for getModelById. It has to be unique within models, since the scan returns the
         * first match.
         */
        public int id;
        public String name;
        /**
         * An int, not a LioManufacturer reference; pass it to getManufacturerById to get the row.
         * setModels uses 0, 10, 11, 12 and 14.
         */
        public int manufacturer;
        /**
         * Set by hand per model. It is true for nine models, 655360, 655450, 720896 to 720899,
         * 786438 and 917594, and false for the rest.
         */
        public boolean isGateway;
        /**
         * True only for 655361, 655382, 655387, 655392, 655393 and 655400; every other model
         * passes false.
         */
        public boolean isLpn;
        /**
         * In every model built in setModels, features[i].index equals i. The constructor stores
         * the caller's array without copying it.
         */
        public LioFeatureReference[] features;

        /**
         * Stores each argument as given, with no checks, so a null array, repeated indexes or a
         * null feature would all be kept.
         */
        public LioModel(int id, String name, int manufacturer, boolean isGateway, boolean isLpn, LioFeatureReference[] features) {
            this.id = id;
            this.name = name;
            this.manufacturer = manufacturer;
            this.isGateway = isGateway;
            this.isLpn = isLpn;
            this.features = features;
        }
    }

    /**
     * A non-static inner class holding one row built by setManufacturers.
     */
    public class LioManufacturer {
        public int id;
        public String name;
        /**
         * In every row built by setManufacturers this equals the name of the matching
         * LioManufacturersEnum constant.
         */
        public String codeLabel;

        public LioManufacturer(int id, String name, String codeLabel) {
            this.id = id;
            this.name = name;
            this.codeLabel = codeLabel;
        }
    }

    /**
     * Binds one feature to a slot in one model and lists the block instances that feature uses
     * there. The same feature number can appear in several references, within one model or across
     * models.
     */
    public class LioFeatureReference {
        /**
         * Whatever lioFeatures.getFeature returned for the number given in setModels.
         */
        public LioFeatures.LioFeature feature;
        /**
         * Slot of this reference in its model's features array. It tells repeated references to
         * one feature apart, for example feature 1 at indexes 1 and 2 of model 655361.
         */
        public int index;
        /**
         * May be empty (feature 120 always has zero entries) but is non-null in every reference
         * built here. Inside this class it shadows the outer ioBlocks table, which is reached
         * there only as LioModels.this.ioBlocks.
         */
        public IoBlockInstance[] ioBlocks;

        public LioFeatureReference(LioFeatures.LioFeature feature, int index, IoBlockInstance[] ioBlocks) {
            this.feature = feature;
            this.index = index;
            this.ioBlocks = ioBlocks;
        }
    }

    /**
     * Pairs a catalogue IoBlock with an instance number so one block type can be used several
     * times in a model. The IoBlock object is shared with the table, while each IoBlockInstance is
     * a new object.
     */
    public class IoBlockInstance {
        public IoBlock ioBlock;
        /**
         * Values used in setModels run from 0 to 3: PB uses 0 to 3, DC, LI and DCO use 0 and 1,
         * LOD reaches 2, and SVO uses only 1 and 2.
         */
        public int instanceId;

        public IoBlockInstance(IoBlock ioBlock, int instanceId) {
            this.ioBlock = ioBlock;
            this.instanceId = instanceId;
        }
    }

    /**
     * A table row created once per id in setIoBlocks and shared by every IoBlockInstance that
     * refers to it.
     */
    public class IoBlock {
        public String name;
        /**
         * Lookup key for getIoBlockById; it equals the value of the IoBlocksEnum constant whose
         * name matches this row's name.
         */
        public int id;
        public String description;

        public IoBlock(String name, int id, String description) {
            this.name = name;
            this.id = id;
            this.description = description;
        }
    }

    /**
     * This enumerator describes each Input/Output block that can be used, and assigns a specific decimal code to each
     */
    public enum IoBlocksEnum {
        /**
         * The 34 constants carry the same ids as the rows in setIoBlocks. Ids skip values, so
         * ordinal() and getId() agree up to BATT and differ from DC on: DC has ordinal 8 but id
         * 10.
         */
        POWER_3V(0),
        POWER_230V(1),
        POWER_EH(2),
        RF(3),
        RB(4),
        LED(5),
        UART(6),
        BATT(7),
        DC(10),
        AI(12),
        BO(13),
        BI(14),
        I2C(19),
        PB(20),
        BATTI(23),
        BATTO(24),
        POWO(25),
        EHSR(26),
        EHSP(27),
        LI(30),
        DCO(40),
        LOD(41),
        LOR(42),
        EM(50),
        ZCD(51),
        PWO(55),
        PWI(56),
        CPU_TEMP(57),
        CLKO(58),
        OW(59),
        RGB(60),
        SVO(61),
        SPI(62),
        PIR(63)
        ;

        /**
         * Set once in the constructor; only getId reads it.
         */
        private int id;

        /**
         * Enum constructors are implicitly private; each constant above passes its id here.
         */
        IoBlocksEnum(int value){
            this.id=value;
        }

        /**
         * The value setModels passes to getIoBlockById for each block instance.
         */
        public int getId(){
            return this.id;
        }
    }
    /**
     * Each value must equal the id passed to the LioModel of the same name in setModels.
     * getModelById is the only link between the two. Values follow manufacturer * 65536 plus a
     * per-model number (EUROHM_REF01 = 10 * 65536 + 1 = 655361), which is why the TELTAVIA entries,
     * with manufacturer 0, are small.
     */
    public enum LioModelsEnum {
        TELTAVIA_SINP1(21),
        TELTAVIA_SINRS(22),
        TELTAVIA_SINFP(24),
        TELTAVIA_SINTS(25),
        TELTAVIA_SINTSP1(26),
        TELTAVIA_BULBLITE(6),
        TELTAVIA_AIRIO(27),
        TELTAVIA_LIO52(10),
        TELTAVIA_LINKIHOME(11),
        /**
         * Id 12 is the one-reference model built on feature 1002 with LED and PB.
         */
        TELTAVIA_TEST_LEDIO(12),
        TELTAVIA_LEDIO(13),
        EUROHM_REF01(655361),
        EUROHM_REF02(655362),
        EUROHM_REF10(655370),
        /**
         * 655461 is listed out of numeric order here, as in modelsArray; lookups compare ids and
         * do not depend on order.
         */
        EUROHM_REF10NC(655461),
        EUROHM_REF11(655371),
        EUROHM_REF12(655372),
        EUROHM_REF13(655373),
        EUROHM_REF20(655380),
        /**
         * 655575 is also out of numeric order among its neighbours.
         */
        EUROHM_PTM215B(655575),
        EUROHM_REF22(655382),
        EUROHM_REF23(655383),
        EUROHM_REF27(655387),
        EUROHM_REF28(655388),
        EUROHM_REF30(655390),
        EUROHM_REF32(655392),
        EUROHM_REF33(655393),
        EUROHM_REF40(655400),
        EUROHM_REF50(655410),
        EUROHM_REF90(655450),
        /**
         * 655360, the lowest manufacturer-10 id, comes after 655450 in this list.
         */
        EUROHM_CONTROLLER(655360),
        /**
         * The six ids from 655615 down to 655610 are listed in descending order.
         */
        EUROHM_PCB1A(655615),
        EUROHM_PCB1C(655614),
        EUROHM_PCB1D(655613),
        EUROHM_PCB2(655612),
        EUROHM_PCB3A(655611),
        EUROHM_PCB3B(655610),
        /**
         * The manufacturer-11 ids run 720896 to 720899.
         */
        HYDRAO_GATEWAY(720896),
        HYDRAO_GATEWAY_V2(720897),
        HYDRAO_GATEWAY_B2B(720898),
        HYDRAO_GATEWAY_B2C(720899),
        /**
         * The manufacturer-12 ids start at 786432, which is 12 * 65536.
         */
        GROPYUS_SINP1(786432),
        GROPYUS_SINRS(786434),
        GROPYUS_SINFP(786436),
        GROPYUS_GATEWAY(786438),
        GROPYUS_PIR(786439),
        GROPYUS_DRV010(786440),
        GROPYUS_VALVE(786441),
        GROPYUS_SINP2(786442),
        /**
         * The manufacturer-14 ids start at 917505, one above 14 * 65536.
         */
        FLEXIMAX_GEMAX(917505),
        FLEXIMAX_ERLMAX(917506),
        FLEXIMAX_CEVMAX(917507),
        FLEXIMAX_CLIMAX(917511),
        /**
         * 917594 is listed before 917512 and 917513.
         */
        FLEXIMAX_PASSMAX(917594),
        FLEXIMAX_LUMMAX(917512),
        FLEXIMAX_FLEXIHOME(917513)
        ;

        /**
         * Set once per constant; getId returns it for getModelById.
         */
        private int id;

        LioModelsEnum(int value){
            this.id=value;
        }

        /**
         * Pass the result to getModelById to get the model built with the same id.
         */
        public int getId(){
            return this.id;
        }
    }

    /**
     * Ids 0 to 12, 14 and 99. setManufacturers builds one row per constant from these ids, and
     * LioModel.manufacturer holds 0, 10, 11, 12 or 14.
     */
    public enum LioManufacturersEnum {
        MANUFACTURER_ID_TELTAVIA(0),
        MANUFACTURER_ID_SMARTANDGREEN(1),
        MANUFACTURER_ID_NODON(2),
        MANUFACTURER_ID_HAGER(3),
        MANUFACTURER_ID_HBF(4),
        MANUFACTURER_ID_COTHERM(5),
        MANUFACTURER_ID_IDLED(6),
        MANUFACTURER_ID_FERMOB(7),
        MANUFACTURER_ID_MAIORI(8),
        MANUFACTURER_ID_SLIDE(9),
        /**
         * 10 is the manufacturer of every model whose id lies from 655360 to 655615.
         */
        MANUFACTURER_ID_EUROHM(10),
        MANUFACTURER_ID_HYDRAO(11),
        MANUFACTURER_ID_GROPYUS(12),
        /**
         * There is no constant for 13, so getManufacturerById(13) returns null.
         */
        MANUFACTURER_ID_FLEXIMAX(14),
        /**
         * 99 is far above the other ids, and no model in setModels uses it.
         */
        MANUFACTURER_ID_LB4TECH(99);

        /**
         * Set once in the constructor and read only by getId.
         */
        private int id;

        LioManufacturersEnum(int value){
            this.id=value;
        }

        /**
         * Used by setManufacturers as each row's id.
         */
        public int getId(){
            return this.id;
        }
    }
}
