/*
 * Builds, for each instance, a catalogue of device features and the configurable properties they
 * expose, then answers lookups by numeric id. The constructor first fills the properties array
 * with one LioFeatureProperty per LioPropertiesEnum constant. It then builds each LioFeature by
 * fetching those objects by id, so features hold references to shared property objects rather than
 * copies. Each feature also carries an int array of mesh model numbers and a list of
 * LioFeaturesEnum entries it names as compatible. getFeature and getFeaturePropertyById scan their
 * arrays linearly and return null when nothing matches.
 */
package net.teltavia.mesh_sig_plugin.models;

/**
 * All state lives in the two instance arrays below and nothing is static. Each new LioFeatures
 * therefore builds its own fresh set of feature, property and value objects, and two catalogues
 * never share one.
 */
public class LioFeatures {

    /**
     * Filled by setFeatures in the order of its final array literal, then read by getFeature and
     * getFeatures. It stays null until the second constructor step has run.
     */
    private LioFeature[] features;
    /**
     * Lookup table behind getFeaturePropertyById. It must be complete before any feature is built,
     * because every feature's property list is assembled by searching this array. Each entry is
     * the single instance that every feature listing that id receives.
     */
    private LioFeatureProperty[] properties;

    /**
     * The order of the two calls matters. setFeatures calls getFeaturePropertyById, and that
     * method's for-each loop over a still-null properties array would throw NullPointerException.
     * Swapping the calls would make construction fail before any feature exists.
     */
    public LioFeatures()
    {
        // Initialise properties first
        setProperties();

        // Initialise features after
        setFeatures();
    }
    /**
     * Each block follows one recipe: a compatibility array of LioFeaturesEnum, an int array of
     * mesh model numbers, and a property array fetched from the already-built catalogue. These go,
     * with the feature's enum id and a hyphenated name, to the LioFeature constructor. A property
     * id with no entry in the properties array comes back as null and is stored in the feature's
     * list without any error. Any new property id used here must therefore also be built and
     * listed in setProperties.
     */
    private void setFeatures()
    {
        // Define onoff switch
        LioFeaturesEnum [] fe = {LioFeaturesEnum.FEATURE_TYPE_ONOFF_CONTROLLER};
        // The mesh model numbers are stored exactly as written. Nothing in this class interprets,
        // sorts or deduplicates them, so the order in this literal is the order callers later see
        // in the feature's meshModels field.
        int [] mo = {4097, 78250001};
        // Five lookups, each a linear scan of the properties array. The first three
        // (feature-enable, feature-option, feature-io) open most feature lists in this method. The
        // objects returned are the very instances the other features get, so a change to one
        // property's fields shows up in every feature that lists it.
        LioFeatureProperty [] pr = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_ONOFF_SWITCH_TYPE_COMPATIBILITY_MODE.getId())};
        // The id comes from the enum's getId, so this feature's id is 1 and getFeature(1) later
        // returns this object. Its compatibility array names the on/off controller, and that
        // controller's own array (fe15) names this switch back.
        LioFeature onoffSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_ONOFF_SWITCH.getId(),"onoff-switch",fe,mo,pr);

        // Define level switch
        LioFeaturesEnum [] fe2 = {LioFeaturesEnum.FEATURE_TYPE_LEVEL_CONTROLLER};
        // Starts and ends with the same numbers as the on/off switch's array and adds one in
        // between. Each feature gets its own int array even where the contents match, so editing
        // one array in place does not touch another.
        int [] mo2 = {4097, 4099, 78250001};
        // Seven entries: the common three, switch-type, then three level-switch properties. Of
        // those three, only level-switch-current-level is built in setProperties with explicit
        // bounds (0 to 100, default 0); the compatibility and variation modes are unbounded ENUMs.
        LioFeatureProperty [] pr2 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_COMPATIBILITY_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_VARIATION_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_CURRENT_LEVEL.getId())};
        // Registered under id 3. Its compatibility names the level controller, whose fe16 in turn
        // names this switch together with the motion detector.
        LioFeature levelSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_LEVEL_SWITCH.getId(),"level-switch",fe2,mo2,pr2);


        // Define shutter switch
        LioFeaturesEnum [] fe3 = {LioFeaturesEnum.FEATURE_TYPE_SHUTTER_CONTROLLER};
        // A single model number, unlike the on/off and level switches. The shutter switch shares
        // none of its numbers with them.
        int[] mo3 = {78250005};
        LioFeatureProperty [] pr3 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_SWITCH_DIRECTION.getId())};
        // shutter-switch-direction is the one entry in this list that no other switch carries. The
        // compatibility array names only the shutter controller, and fe17 below names only this
        // switch.
        LioFeature shutterSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_SHUTTER_SWITCH.getId(),"shutter-switch",fe3,mo3,pr3);

        // Define ventilation switch
        LioFeaturesEnum [] fe4 = {LioFeaturesEnum.FEATURE_TYPE_VENTILATION_CONTROLLER};
        int[] mo4 = {78250011};
        // The ventilation switch, and the chime switch below it, end their lists at switch-type.
        // They carry only the four properties shared by every switch in this group.
        LioFeatureProperty [] pr4 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId())};
        LioFeature ventilationSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_VENTILATION_SWITCH.getId(),"ventilation-switch",fe4,mo4,pr4);

        // Define chime switch
        LioFeaturesEnum [] fe5 = {LioFeaturesEnum.FEATURE_TYPE_CHIME_CONTROLLER};
        int[] mo5 = {78250017};
        LioFeatureProperty [] pr5 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId())};
        LioFeature chimeSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_CHIME_SWITCH.getId(),"chime-switch",fe5,mo5,pr5);

        // Define scenario switch
        LioFeaturesEnum [] fe6 = {};
        // The scenario switch's compatibility array is empty, not null, so a caller iterating it
        // gets zero iterations. Two of its three model numbers (4352 and 4353) recur in many
        // detector, sensor and controller entries further down.
        int[] mo6 = {4613, 4352, 4353};
        LioFeatureProperty [] pr6 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId())};
        LioFeature scenarioSwitch = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_SCENARIO_SWITCH.getId(),"scenario-switch",fe6,mo6,pr6);

        // Define thermostat
        LioFeaturesEnum [] fe7 = {};
        // Nine model numbers, the longest list in the switch group. The thermostat has an empty
        // compatibility array of its own. Yet the pilot-wire, infrared, heater and valve
        // controllers below list FEATURE_TYPE_THERMOSTAT in theirs, so compatibility entries are
        // independent per feature and not mirrored automatically.
        int[] mo7 = {78250008,78250009,4352,4353,4354,78250018,4608,4611,4612};
        // Thirteen properties, the largest set among the gateway-side features. It includes
        // pilot-wire-current-state, which the pilot-wire and charge controllers also list. It also
        // includes temperature-setpoint, the only property built with a negative lower bound
        // (-300).
        LioFeatureProperty [] pr7 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_TEMPERATURE_SETPOINT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_HYSTERESIS_TEMP.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_NO_FROST_TEMP.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_SENSOR_ADDRESS.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_BUTTONS_LOCK.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_MANUAL_SETTING_TEMP.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_RUNNING_PROGRAM.getId())};
        LioFeature thermostat = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_THERMOSTAT.getId(),"thermostat",fe7,mo7,pr7);

        // Define motion detector properties
        LioFeaturesEnum[] fe8 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT,
                LioFeaturesEnum.FEATURE_TYPE_ONOFF_CONTROLLER,
                LioFeaturesEnum.FEATURE_TYPE_LEVEL_CONTROLLER};
        // Compatibility here has three entries: the gateway client and both the on/off and level
        // controllers. Each of those controllers lists the motion detector back in fe15 and fe16.
        int[] mo8 = {4352, 4353};
        // motion-detector-luminosity is bounded 0 to 4294967295 in setProperties. That value
        // exceeds Integer.MAX_VALUE and fits only because the bound fields are long.
        LioFeatureProperty[] pr8 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_MOTION_DETECTOR_LUMINOSITY.getId())};
        LioFeature motionDetector = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_MOTION_DETECTOR.getId(), "motion-detector", fe8, mo8, pr8);

        // Define smoke detector properties
        LioFeaturesEnum[] fe9 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT};
        int[] mo9 = {4352, 4353, 4354};
        // Only two properties, with neither option nor io. smoke-detector-test is an ENUM with
        // listed values 0 and 1 and default 0, and it is marked adjustable.
        LioFeatureProperty[] pr9 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SMOKE_DETECTOR_TEST.getId())};
        LioFeature smokeDetector = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_SMOKE_DETECTOR.getId(), "smoke-detector", fe9, mo9, pr9);

        // Define pilot wire detector properties
        LioFeaturesEnum[] fe10 = {LioFeaturesEnum.FEATURE_TYPE_PILOT_WIRE_CONTROLLER};
        // A single model number, which also heads the model lists of the thermostat and the
        // pilot-wire controller's partner entries.
        int[] mo10 = {78250009};
        // The three common properties only. The closing brace on its own line has no effect on the
        // array's contents.
        LioFeatureProperty[] pr10 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId())
        };
        // Registered under id 104. fe20 below names this detector as compatible with the
        // pilot-wire controller, while this detector names the pilot-wire controller through fe10.
        LioFeature pilotWireDetector = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_PILOT_WIRE_DETECTOR.getId(), "pilot-wire-detector", fe10, mo10, pr10);

        // Define energy metering properties
        LioFeaturesEnum[] fe11 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT};
        // Energy metering and the three smart-sensor features below differ only in id and name.
        // Each has the gateway client as its sole compatibility, the same two model numbers and
        // feature-enable as its only property. Each still gets its own array instances, so they
        // can be edited separately.
        int[] mo11 = {4352, 4353};
        LioFeatureProperty[] pr11 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()) };
        LioFeature energyMetering = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_ENERGY_METERING.getId(), "energy-metering", fe11, mo11, pr11);

        // Define multi sensors properties
        LioFeaturesEnum[] fe12 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT};
        int[] mo12 = {4352, 4353};
        LioFeatureProperty[] pr12 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()) };
        LioFeature multiSensors = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_MULTI_SENSORS.getId(), "multi-sensors", fe12, mo12, pr12);

        // Define temperature sensor properties
        LioFeaturesEnum[] fe13 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT};
        int[] mo13 = {4352, 4353};
        LioFeatureProperty[] pr13 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()) };
        LioFeature temperatureSensor = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_TEMPERATURE_SENSOR.getId(), "temperature-sensor", fe13, mo13, pr13);

        // Define VOC sensor properties
        LioFeaturesEnum[] fe14 = {LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT};
        int[] mo14 = {4352, 4353};
        LioFeatureProperty[] pr14 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()) };
        LioFeature vocSensor = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_VOC_SENSOR.getId(), "voc-sensor", fe14, mo14, pr14);

        // Define onoff controller
        LioFeaturesEnum [] fe15 = {LioFeaturesEnum.FEATURE_TYPE_ONOFF_SWITCH, LioFeaturesEnum.FEATURE_TYPE_MOTION_DETECTOR};
        // The on/off controller's first number is one lower than the on/off switch's first (4096
        // versus 4097), and the same holds for 78250000 versus 78250001. The last two numbers,
        // 4611 and 4612, recur on most controllers below.
        int [] mo15 = {4096, 78250000, 4354, 4611, 4612};
        // Adds onoff-current-state (INT, bounded 0 to 1), controller-time-run-on and
        // output-zero-load-control to the common three. The level controller reuses the last two,
        // and several thermal controllers reuse controller-time-run-on.
        LioFeatureProperty [] pr15 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_ONOFF_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL.getId())};
        // Registered under id 200. getFeature(200) returns this object, while getFeature(2)
        // returns null because no LioFeaturesEnum constant has id 2.
        LioFeature onoffController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_ONOFF_CONTROLLER.getId(),"onoff-controller",fe15,mo15,pr15);

        // Define level controller
        LioFeaturesEnum [] fe16 = {LioFeaturesEnum.FEATURE_TYPE_LEVEL_SWITCH, LioFeaturesEnum.FEATURE_TYPE_MOTION_DETECTOR};
        int [] mo16 = {4096, 4098, 78250000, 4354, 4611, 4612};
        // Ten properties. level-controller-level-min and level-controller-level-max are built with
        // the same 0 to 100 bounds but defaults of 25 and 75, and their listed values are 0 and 25
        // for the minimum and 100 and 75 for the maximum.
        LioFeatureProperty [] pr16 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MIN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MAX.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_EDGE_CONTROL.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_MAX_LEVEL_CALIBRATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL.getId())};
        LioFeature levelController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_LEVEL_CONTROLLER.getId(),"level-controller",fe16,mo16,pr16);

        // Define shutter controller
        LioFeaturesEnum [] fe17 = {LioFeaturesEnum.FEATURE_TYPE_SHUTTER_SWITCH};
        // Has no on/off-style pair like the other controllers, just 78250004 beside the shared
        // 4611 and 4612.
        int [] mo17 = {78250004, 4611, 4612};
        // Thirteen properties. The four calibration entries are each bounded 0 to 65535 with
        // default 0, and they are adjustable. The rotation step and report timeout entries are
        // built non-adjustable, and the pulse length is bounded 50 to 4000 with default 300.
        LioFeatureProperty [] pr17 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_AUTO_RECALIBRATION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_UP.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_DOWN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_ACW.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_CW.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_ROTATION_STEP.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_REPORT_TIMEOUT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_PULSE_MS.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_INTERNAL_POWER_SUPPLY.getId())};
        LioFeature shutterController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_SHUTTER_CONTROLLER.getId(),"shutter-controller",fe17,mo17,pr17);

        // Define ventilation controller
        LioFeaturesEnum [] fe18 = {LioFeaturesEnum.FEATURE_TYPE_VENTILATION_SWITCH};
        int [] mo18 = {78250010, 4611, 4612};
        // ventilation-controller-boost-tempo is bounded 0 to 255 with default 30, and its listed
        // values are 0, 30 and 255.
        LioFeatureProperty [] pr18 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_CONTROLLER_BOOST_TEMPO.getId())};
        LioFeature ventilationController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_VENTILATION_CONTROLLER.getId(),"ventilation-controller",fe18,mo18,pr18);

        // Define ventilation level controller (no mesh models of its own)
        LioFeaturesEnum [] fe19 = {LioFeaturesEnum.FEATURE_TYPE_LEVEL_SWITCH};
        int [] mo19 = {};
        // Lists feature-enable and the three ventilation-level properties but not option or io.
        // The level defaults set in setProperties are 104, 207 and 0, each bounded 0 to 255.
        LioFeatureProperty [] pr19 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_OFF.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_NORMAL.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_FORCED.getId())};
        // Registered with an empty meshModels array rather than null. Code iterating meshModels
        // for this feature simply finds nothing.
        LioFeature ventilationLevelController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_VENTILATION_LEVEL_CONTROLLER.getId(),"ventilation-level-controller",fe19,mo19,pr19);

        // Define pilot wire controller
        LioFeaturesEnum [] fe20 = {LioFeaturesEnum.FEATURE_TYPE_PILOT_WIRE_DETECTOR,
                LioFeaturesEnum.FEATURE_TYPE_THERMOSTAT};
        // The pilot-wire, infrared and heater controllers all use this same three-number list,
        // each in its own array.
        int [] mo20 = {78250008, 4611, 4612};
        // Pairs pilot-wire-current-state (bounded 0 to 5) with derogation-duration (0 to 1440,
        // default 180). The thermostat, infrared, heater and charge controller entries carry
        // derogation-duration as well.
        LioFeatureProperty [] pr20 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId())};
        LioFeature pilotWireController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_PILOT_WIRE_CONTROLLER.getId(),"pilot-wire-controller",fe20,mo20,pr20);

        // Define infrared controller
        LioFeaturesEnum [] fe21 = {LioFeaturesEnum.FEATURE_TYPE_THERMOSTAT};
        int [] mo21 = {78250008, 4611, 4612};
        // Same shape as the pilot-wire list, except that infrared-detection takes the fourth slot.
        // That property is built adjustable and internal, bounded 0 to 65535.
        LioFeatureProperty [] pr21 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_INFRARED_DETECTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId())};
        LioFeature infraredController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_INFRARED_CONTROLLER.getId(),"infrared-controller",fe21,mo21,pr21);


        // Define heater controller
        LioFeaturesEnum [] fe22 = {LioFeaturesEnum.FEATURE_TYPE_THERMOSTAT};
        int [] mo22 = {78250008, 4611, 4612};
        // The heater controller's fourth property is onoff-current-state, the same shared object
        // the on/off controller lists. A value written through either feature is seen by both.
        LioFeatureProperty [] pr22 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_ONOFF_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId())};
        LioFeature heaterController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_HEATER_CONTROLLER.getId(),"heater-controller",fe22,mo22,pr22);

        // Define charge controller
        LioFeaturesEnum [] fe23 = {};
        // Empty compatibility, and only the first of the thermal controllers' model numbers. Its
        // property list is identical in content and order to the pilot-wire controller's.
        int [] mo23 = {78250008};
        LioFeatureProperty [] pr23 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId())};
        LioFeature chargeController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_CHARGE_CONTROLLER.getId(),"charge-controller",fe23,mo23,pr23);


        // Define valve controller
        LioFeaturesEnum [] fe24 = {LioFeaturesEnum.FEATURE_TYPE_THERMOSTAT};
        int [] mo24 = {78250008,4352, 4353};
        // Only the common three properties, although its compatibility names the thermostat.
        LioFeatureProperty [] pr24 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId())};
        LioFeature valveController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_VALVE_CONTROLLER.getId(),"valve-controller",fe24,mo24,pr24);

        // Define chime controller
        LioFeaturesEnum [] fe25 = {LioFeaturesEnum.FEATURE_TYPE_CHIME_SWITCH};
        int [] mo25 = {78250016, 4611, 4612};
        LioFeatureProperty [] pr25 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId())};
        LioFeature chimeController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_CHIME_CONTROLLER.getId(),"chime-controller",fe25,mo25,pr25);

        // Define scenario controller
        LioFeaturesEnum [] fe26 = {};
        // Shares 4096 with the on/off and level controllers, plus the common 4611 and 4612. Its
        // compatibility array fe26 is empty.
        int [] mo26 = {4096, 4611, 4612};
        // The three burglar properties appear in no other feature. Detection events are bounded 0
        // to 3 with default 3, action events 0 to 8 with default 0, and grace period 1 to 120 with
        // default 30, so 0 lies outside its range.
        LioFeatureProperty [] pr26 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_DETECTION_EVENTS.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_ACTION_EVENTS.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_GRACE_PERIOD.getId())
        };
        LioFeature scenarioController = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_SCENARIO_CONTROLLER.getId(),"scenario-controller",fe26,mo26,pr26);

        // Define gateway client
        LioFeaturesEnum [] fe27 = {};
        // Fourteen model numbers. Many match those on individual gateway-side features, for
        // example 4097, 4099, 78250005, 78250011, 78250017 and 4613. Its property list is
        // feature-enable alone.
        int[] mo27 = {78250003, 78249993, 4109, 4097, 4099, 4354, 78250005, 78250009, 78250011, 78250017, 4613, 78250019, 4352, 4353};
        LioFeatureProperty [] pr27 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()) };
        LioFeature gatewayClient = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CLIENT.getId(),"gateway-client",fe27,mo27,pr27);

        // Define gateway config properties
        LioFeaturesEnum[] fe28 = {};
        // The first four numbers are stored in the order 0, 2, 1, 3 as written. Nothing sorts
        // them, so meshModels[1] is 2, not 1.
        int[] mo28 = {0, 2, 1, 3, 78250002, 78249992};
        // Thirteen properties. It is the only feature that carries the wifi and realm entries,
        // which are all ENUM, internal and listed with the single value 0.
        LioFeatureProperty[] pr28 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CUSTOM_ID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_TX_POWER.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_MODES.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_SERIAL_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BLE_LGS_DISABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_REALM_UUID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD.getId())
        };
        LioFeature gatewayConfig = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_GATEWAY_CONFIG.getId(),"gateway-config",fe28,mo28,pr28);

        // Define device config properties
        LioFeaturesEnum[] fe29 = {};
        int[] mo29 = {0, 2, 78250002, 78249992, 4108};
        // Shares its first six properties with gateway-config, then adds terminate_friendship_lpn
        // and switches-detection before the two overheat entries.
        LioFeatureProperty[] pr29 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CUSTOM_ID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_TX_POWER.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_MODES.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_SERIAL_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BLE_LGS_DISABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCHES_DETECTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD.getId())
        };
        LioFeature deviceConfig = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_DEVICE_CONFIG.getId(),"device-config",fe29,mo29,pr29);

        // Define device test properties
        LioFeaturesEnum[] fe30= {};
        // Keeps only the first two model numbers of the config features. Its property list matches
        // device-config without the two overheat entries.
        int[] mo30 = {0, 2};
        LioFeatureProperty[] pr30 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CUSTOM_ID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_TX_POWER.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_MODES.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_SERIAL_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BLE_LGS_DISABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCHES_DETECTION.getId())
        };
        LioFeature deviceTest = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_DEVICE_TEST.getId(),"device-test",fe30,mo30,pr30);

        // Define co-processor config properties
        LioFeaturesEnum[] fe31 = {};
        // Same model numbers as device-config. The property list is device-config's plus
        // co-processor-fw-version and shell-register at the end.
        int[] mo31 = {0, 2, 78250002, 78249992, 4108};
        LioFeatureProperty[] pr31 = {getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CUSTOM_ID.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_TX_POWER.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_MODES.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_SERIAL_MODE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_BLE_LGS_DISABLE.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SWITCHES_DETECTION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_CO_PROCESSOR_FW_VERSION.getId()),
                getFeaturePropertyById(LioPropertiesEnum.FEATURE_PROPERTY_SHELL_REGISTER.getId())
        };
        LioFeature deviceConfigCoproc = new LioFeature(LioFeaturesEnum.FEATURE_TYPE_DEVICE_CONFIG_COPROC.getId(),"device-config-coproc",fe31,mo31,pr31);


        // This literal, not the order of the blocks above, decides the order getFeatures exposes
        // and getFeature searches. Every feature id is distinct, so search order never changes
        // which feature is found. Each LioFeaturesEnum constant has exactly one entry here.
        this.features = new LioFeature[]{
                // GATEWAY
                //////////////
                // Switches
                onoffSwitch,
                levelSwitch,
                shutterSwitch,
                ventilationSwitch,
                chimeSwitch,
                scenarioSwitch,
                thermostat,
                //////////////
                // Detectors
                motionDetector,
                smokeDetector,
                pilotWireDetector,
                //////////////
                // Metering
                energyMetering,
                //////////////
                // Smart sensors
                multiSensors,
                temperatureSensor,
                vocSensor,

                // DEVICE
                // /////////////
                // Gpio-out BLE
                onoffController,
                levelController,
                shutterController,
                ventilationController,
                ventilationLevelController,
                pilotWireController,
                infraredController,
                heaterController,
                chargeController,
                valveController,
                chimeController,
                // /////////////
                // Gpio-out Shell
                scenarioController,
                // /////////////
                // Internal processing mesh
                gatewayClient,
                gatewayConfig,
                deviceConfig,
                deviceTest,
                deviceConfigCoproc
        };
    }
    /**
     * Two constructor shapes are used. The eight-argument one builds properties without bounds,
     * leaving min and max at Java's default 0. The ten-argument one adds min, max and then
     * default. In both, the three booleans are positional as adjustable, internal,
     * shouldSynchronize, which differs from the field declaration order, so swapping them at a
     * call site compiles but changes meaning.
     */
    private void setProperties() {

        // Define Feature enable property details
        LioPropertyValue[] val1 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        // The booleans (false, false, true) make feature-enable not adjustable, not internal, and
        // shouldSynchronize true. feature-option is the only other property here built with
        // shouldSynchronize true.
        LioFeatureProperty FEATURE_PROPERTY_FEATURE_ENABLE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_ENABLE.getId(),
                "feature-enable", val1, false, false, true, LioPropertyFormatEnum.ENUM, 0L);

        // Define custom-id property details
        LioPropertyValue[] val2 = {new LioPropertyValue(0L)};
        // Bounded 0 to 255 with default 0. Its values array holds only 0, so the listed values and
        // the bounded range carry different information.
        LioFeatureProperty FEATURE_PROPERTY_CUSTOM_ID = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_CUSTOM_ID.getId(),
                "custom-id", val2, false, false, false, LioPropertyFormatEnum.INT, 0L, 255L, 0L);


        // Define device-tx-pwr property details
        LioPropertyValue[] val3 = {new LioPropertyValue(0L),
                new LioPropertyValue(2L),
                new LioPropertyValue(3L),
                new LioPropertyValue(4L),
                new LioPropertyValue(5L),
                new LioPropertyValue(6L),
                new LioPropertyValue(7L),
                new LioPropertyValue(8L)};
        // The values array lists 0 and then 2 through 8, with no 1. The default of 8 is the last
        // listed value, and the property is marked internal.
        LioFeatureProperty FEATURE_PROPERTY_DEVICE_RF_TX_POWER = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_TX_POWER.getId(),
                "device-rf-tx-power", val3, false, true, false, LioPropertyFormatEnum.ENUM, 8L);


        // Define device-rf-mds property details
        LioPropertyValue[] val4 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L),
                new LioPropertyValue(3L),
                new LioPropertyValue(4L)};
        // ENUM with listed values 0 to 4 and default 0. Like the other unbounded properties it
        // keeps min and max at 0.
        LioFeatureProperty FEATURE_PROPERTY_DEVICE_RF_MODES = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_RF_MODES.getId(),
                "device-rf-modes", val4, false, true, false, LioPropertyFormatEnum.ENUM, 0L);


        // Define device power type details
        LioPropertyValue[] val5 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L)};
        LioFeatureProperty FEATURE_PROPERTY_DEVICE_POWER_TYPE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_POWER_TYPE.getId(),
                "device-power-type", val5, false, false, false, LioPropertyFormatEnum.ENUM, 2L);


        // Define device serial mode details
        LioPropertyValue[] val6 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L)};
        // Internal ENUM with values 0, 1, 2 and default 0. It appears in every config feature:
        // gateway, device, test and co-processor.
        LioFeatureProperty FEATURE_PROPERTY_DEVICE_SERIAL_MODE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_DEVICE_SERIAL_MODE.getId(),
                "device-serial-mode", val6, false, true, false, LioPropertyFormatEnum.ENUM, 0L);

        // Define device lgs disable details
        LioPropertyValue[] val7 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_BLE_LGS_DISABLE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_BLE_LGS_DISABLE.getId(),
                "ble-lgs-disable", val7, false, true, false, LioPropertyFormatEnum.ENUM, 0L);


        // Define overheat alert details
        LioPropertyValue[] val8 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        // The alert flag and its threshold below are always listed together, in gateway-config,
        // device-config and device-config-coproc.
        LioFeatureProperty FEATURE_PROPERTY_OVERHEAT_ALERT = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT.getId(),
                "overheat-alert", val8, false, false, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define overheat alert threshold details
        LioPropertyValue[] val9 = {new LioPropertyValue(5000L),
                new LioPropertyValue(5000L),
                new LioPropertyValue(6000L),
                new LioPropertyValue(7000L),
                new LioPropertyValue(8500L)};
        // Bounded 100 to 100000 with default 5000. The values array starts at 5000 rather than at
        // the lower bound of 100.
        LioFeatureProperty FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD.getId(),
                "overheat-alert-threshold", val9, false, false, false, LioPropertyFormatEnum.INT,  100L, 100000L, 5000L);

        // Define feature option property details
        LioPropertyValue[] val10 = {new LioPropertyValue(0L)};
        // Bounded 0 to 10 with default 0. feature-io below uses the same bounds but lists values 0
        // to 3, so its listed values span a narrower range than its bounds.
        LioFeatureProperty FEATURE_PROPERTY_FEATURE_OPTION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_OPTION.getId(),
                "feature-option", val10, false, false, true, LioPropertyFormatEnum.INT, 0L, 10L, 0L);


        // Define feature io property details
        LioPropertyValue[] val11 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L),
                new LioPropertyValue(3L)};
        LioFeatureProperty FEATURE_PROPERTY_FEATURE_IO = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_FEATURE_IO.getId(),
                "feature-io", val11, false, false, false, LioPropertyFormatEnum.INT,  0L,  10L,  0L);


        // Define switches detection details
        LioPropertyValue[] val12 = {new LioPropertyValue(0L)};
        // Both adjustable and internal, which only switch-type, level-switch-variation-mode and
        // infrared-detection share with it. Bounded 0 to 65535.
        LioFeatureProperty FEATURE_PROPERTY_SWITCHES_DETECTION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SWITCHES_DETECTION.getId(),
                "switches-detection", val12, true, true, false, LioPropertyFormatEnum.INT,  0L,  65535L,  0L);


        // Define switch type details
        LioPropertyValue[] val13 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L),
                new LioPropertyValue(3L)};
        // Listed values 0 to 3, default 0. Every feature in the switch group except the thermostat
        // carries this object.
        LioFeatureProperty FEATURE_PROPERTY_SWITCH_TYPE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SWITCH_TYPE.getId(),
                "switch-type", val13, true, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define onoff-switch-type-compatibility-mode details
        LioPropertyValue[] val14 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_ONOFF_SWITCH_TYPE_COMPATIBILITY_MODE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_ONOFF_SWITCH_TYPE_COMPATIBILITY_MODE.getId(),
                "onoff-switch-type-compatibility-mode", val14, false, false, false, LioPropertyFormatEnum.ENUM,  0L);

        // Define output-zero-load-control properties
        LioPropertyValue[] val15 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL.getId(),
                "output-zero-load-control",val15, false, true, false, LioPropertyFormatEnum.ENUM, 0L);


        // Define level-switch-compatibility-mode details
        LioPropertyValue[] val16 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_SWITCH_COMPATIBILITY_MODE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_COMPATIBILITY_MODE.getId(),
                "level-switch-compatibility-mode", val16, false, false, false, LioPropertyFormatEnum.ENUM,  0L);

        // Define level-switch-variation-mode details
        LioPropertyValue[] val17 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L),
                new LioPropertyValue(2L)};
        // ENUM with values 0, 1, 2. It is adjustable and internal, which sets it apart from the
        // two level-switch modes next to it.
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_SWITCH_VARIATION_MODE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_VARIATION_MODE.getId(),
                "level-switch-variation-mode", val17, true, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define level-switch-current-level details
        LioPropertyValue[] val18 = {new LioPropertyValue(0L),
                new LioPropertyValue(100L)};
        // Bounded 0 to 100 with default 0, and the listed values are the two bounds.
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_SWITCH_CURRENT_LEVEL = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_SWITCH_CURRENT_LEVEL.getId(),
                "level-switch-current-level", val18, false, true, false, LioPropertyFormatEnum.INT,  0L, 100L, 0L);


        // Define level-controller-level-min details
        LioPropertyValue[] val19 = {new LioPropertyValue(0L),
                new LioPropertyValue(25L)};
        // Minimum level defaults to 25 while the matching maximum below defaults to 75. Both share
        // bounds 0 to 100, and the values arrays hold different numbers: 0 and 25 here, 100 and 75
        // below.
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MIN = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MIN.getId(),
                "level-controller-level-min", val19, true, false, false, LioPropertyFormatEnum.INT,  0L, 100L, 25L);


        // Define level-controller-level-max details
        LioPropertyValue[] val20 = {new LioPropertyValue(100L),
                new LioPropertyValue(75L)};
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MAX = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MAX.getId(),
                "level-controller-level-max", val20, true, false, false, LioPropertyFormatEnum.INT,  0L, 100L, 75L);


        // Define level-controller-edge-control details
        LioPropertyValue[] val21 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_CONTROLLER_EDGE_CONTROL = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_EDGE_CONTROL.getId(),
                "level-controller-edge-control", val21, true, false, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define level-controller-max-level-calibrate details
        LioPropertyValue[] val22 = {new LioPropertyValue(0L)};
        // Bounded 0 to 100 with default 0 and a single listed value. It is adjustable but not
        // internal.
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_CONTROLLER_MAX_LEVEL_CALIBRATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CONTROLLER_MAX_LEVEL_CALIBRATE.getId(),
                "level-controller-max-level-calibrate", val22, true, false, false, LioPropertyFormatEnum.INT,  0L, 100L, 0L);


        // Define shutter-switch-direction details
        LioPropertyValue[] val23 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_SWITCH_DIRECTION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_SWITCH_DIRECTION.getId(),
                "shutter-switch-direction", val23, true, false, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define generic controller time-run-on property details
        LioPropertyValue[] val24 = {new LioPropertyValue(0L)};
        // The upper bound 4294967295 exceeds Integer.MAX_VALUE (2147483647), so it only fits
        // because min, max and defaultValue are long. Narrowing these fields to int would break
        // this literal and the luminosity bound.
        LioFeatureProperty FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON.getId(),
                "controller-time-run-on", val24, true, false, false, LioPropertyFormatEnum.INT,  0L, 4294967295L, 0L);


        // Define shutter controller auto-recalibration details
        LioPropertyValue[] val25 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        // The default is 1, unlike most ENUM properties here, which default to 0.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_AUTO_RECALIBRATION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_AUTO_RECALIBRATION.getId(),
                "shutter-controller-auto-recalibration", val25, true, false, false, LioPropertyFormatEnum.ENUM,  1L);


        // Define shutter controller calibration-up details
        LioPropertyValue[] val26 = {new LioPropertyValue(0L),
                new LioPropertyValue(65535L)};
        // The four calibration entries are built identically: INT, adjustable, bounds 0 to 65535,
        // default 0, listed values 0 and 65535.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_UP = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_UP.getId(),
                "shutter-controller-calibration-up", val26, true, false, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define shutter controller calibration down details
        LioPropertyValue[] val27 = {new LioPropertyValue(0L),
                new LioPropertyValue(65535L)};
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_DOWN = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_DOWN.getId(),
                "shutter-controller-calibration-down", val27, true, false, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define shutter controller calibration rotation acw details
        LioPropertyValue[] val28 = {new LioPropertyValue(0L),
                new LioPropertyValue(65535L)};
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_ACW = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_ACW.getId(),
                "shutter-controller-calibration-rotation-acw", val28, true, false, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define shutter controller calibration rotation cw details
        LioPropertyValue[] val29 = {new LioPropertyValue(0L),
                new LioPropertyValue(65535L)};
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_CW = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_CW.getId(),
                "shutter-controller-calibration-rotation-cw", val29, true, false, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define shutter controller rotation step details
        LioPropertyValue[] val30 = {new LioPropertyValue(0L),
                new LioPropertyValue(10L),
        new LioPropertyValue(90L) };
        // Bounded 0 to 90 with default 10. It is not adjustable, unlike the calibration entries
        // just above.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_ROTATION_STEP = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_ROTATION_STEP.getId(),
                "shutter-controller-rotation-step", val30, false, false, false, LioPropertyFormatEnum.INT,  0L, 90L, 10L);


        // Define shutter controller rotation report timeout details
        LioPropertyValue[] val31 = {new LioPropertyValue(0L),
                new LioPropertyValue(72000L) };
        // Bounded 0 to 72000 with default 0, and the listed values are the two bounds.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_REPORT_TIMEOUT = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_REPORT_TIMEOUT.getId(),
                "shutter-controller-report-timeout", val31, false, false, false, LioPropertyFormatEnum.INT,  0L, 72000L, 0L);


        // Define shutter pulse duration details
        LioPropertyValue[] val32 = {new LioPropertyValue(50L),
                new LioPropertyValue(4000L),
                new LioPropertyValue(300L) };
        // The only calibration-related property with a non-zero lower bound. Its range is 50 to
        // 4000 with default 300, and the values array lists min, max, then default in that order.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_PULSE_MS = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_PULSE_MS.getId(),
                "shutter-controller-pulse-ms", val32, true, false, false, LioPropertyFormatEnum.INT, 50L, 4000L,  300L);



        // Define shutter controller internal-power-supply details
        LioPropertyValue[] val33 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CONTROLLER_INTERNAL_POWER_SUPPLY = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CONTROLLER_INTERNAL_POWER_SUPPLY.getId(),
                "shutter-controller-internal-power-supply", val33, true, false, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define ventilation controller boost tempo details
        LioPropertyValue[] val34 = {new LioPropertyValue(0L),
                new LioPropertyValue(30L),
                new LioPropertyValue(255L)};
        LioFeatureProperty FEATURE_PROPERTY_VENTILATION_CONTROLLER_BOOST_TEMPO = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_CONTROLLER_BOOST_TEMPO.getId(),
                "ventilation-controller-boost-tempo", val34, true, false, false, LioPropertyFormatEnum.INT, 0L, 255L,  30L);



        // Define ventilation controller level OFF details
        LioPropertyValue[] val35 = {new LioPropertyValue(104L)};
        // The off, normal and forced levels share bounds 0 to 255. They differ only in default and
        // single listed value: 104, 207 and 0.
        LioFeatureProperty FEATURE_PROPERTY_VENTILATION_LEVEL_OFF = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_OFF.getId(),
                "ventilation-level-off", val35, false, false, false, LioPropertyFormatEnum.INT, 0L, 255L,  104L);


        // Define ventilation controller level NORMAL details
        LioPropertyValue[] val36 = {new LioPropertyValue(207L)};
        LioFeatureProperty FEATURE_PROPERTY_VENTILATION_LEVEL_NORMAL = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_NORMAL.getId(),
                "ventilation-level-normal", val36, false, false, false, LioPropertyFormatEnum.INT, 0L, 255L,  207L);


        // Define ventilation controller level FORCE details
        LioPropertyValue[] val37 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_VENTILATION_LEVEL_FORCED = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_LEVEL_FORCED.getId(),
                "ventilation-level-forced", val37, false, false, false, LioPropertyFormatEnum.INT, 0L, 255L,  0L);


        // Define motion detector luminosity details
        LioPropertyValue[] val38 = {new LioPropertyValue(0L)};
        // Bounded up to 4294967295 like controller-time-run-on, with default 0.
        LioFeatureProperty FEATURE_PROPERTY_MOTION_DETECTOR_LUMINOSITY = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_MOTION_DETECTOR_LUMINOSITY.getId(),
                "motion-detector-luminosity", val38, false, false, false, LioPropertyFormatEnum.INT,  0L, 4294967295L, 0L);


        // Define terminate-friendship-lpn details
        LioPropertyValue[] val39 = {new LioPropertyValue(0L)};
        // The name string uses underscores where the others use hyphens. It is stored as written,
        // so any caller comparing on name must use this exact text.
        LioFeatureProperty FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN.getId(),
                "terminate_friendship_lpn", val39, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define smoke-detector-test details
        LioPropertyValue[] val40 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L) };
        // Adjustable ENUM with values 0 and 1, default 0. The smoke detector lists it as its only
        // property besides feature-enable.
        LioFeatureProperty FEATURE_PROPERTY_SMOKE_DETECTOR_TEST = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SMOKE_DETECTOR_TEST.getId(),
                "smoke-detector-test", val40, true, false, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define onoff-current-state details
        LioPropertyValue[] val41 = {new LioPropertyValue(0L)};
        // Bounded 0 to 1 with default 0. It is shared by the on/off and heater controllers.
        LioFeatureProperty FEATURE_PROPERTY_ONOFF_CURRENT_STATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_ONOFF_CURRENT_STATE.getId(),
                "onoff-current-state", val41, false, true, false, LioPropertyFormatEnum.INT,  0L, 1L, 0L);


        // Define level-current-state details
        LioPropertyValue[] val42 = {new LioPropertyValue(65536L)};
        // Bounded 0 to 131071 with default 65536. The single listed value equals the default.
        LioFeatureProperty FEATURE_PROPERTY_LEVEL_CURRENT_STATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_LEVEL_CURRENT_STATE.getId(),
                "level-current-state", val42, false, true, false, LioPropertyFormatEnum.INT,  0L, 131071L, 65536L);


        // Define shutter-current-state details
        LioPropertyValue[] val43 = {new LioPropertyValue(0L)};
        // Bounded 0 to 1684300900 with default 0. The long field holds the bound as written.
        LioFeatureProperty FEATURE_PROPERTY_SHUTTER_CURRENT_STATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHUTTER_CURRENT_STATE.getId(),
                "shutter-current-state", val43, false, true, false, LioPropertyFormatEnum.INT,  0L, 1684300900L, 0L);


        // Define ventilation-current-state details
        LioPropertyValue[] val44 = {new LioPropertyValue(1L)};
        // Bounded 0 to 2 with default 1. It is listed only by the ventilation controller.
        LioFeatureProperty FEATURE_PROPERTY_VENTILATION_CURRENT_STATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_VENTILATION_CURRENT_STATE.getId(),
                "ventilation-current-state", val44, false, true, false, LioPropertyFormatEnum.INT,  0L, 2L, 1L);


        // Define pilot-wire-current-state details
        LioPropertyValue[] val45 = {new LioPropertyValue(0L)};
        // Bounded 0 to 5 with default 0. The thermostat, pilot-wire controller and charge
        // controller all hold this same object.
        LioFeatureProperty FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE.getId(),
                "pilot-wire-current-state", val45, false, true, false, LioPropertyFormatEnum.INT,  0L, 5L, 0L);


        // Define thermostat mode
        LioPropertyValue[] val46 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_MODE = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_MODE.getId(),
                "thermostat-mode", val46, false, true, false, LioPropertyFormatEnum.INT,  0L, 5L, 0L);


        // Define temperature-setpoint
        LioPropertyValue[] val47 = {new LioPropertyValue(2000L)};
        // Bounded -300 to 5000 with default 2000. The negative lower bound works because the
        // fields are signed long, and no other property here has a negative bound.
        LioFeatureProperty FEATURE_PROPERTY_TEMPERATURE_SETPOINT = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_TEMPERATURE_SETPOINT.getId(),
                "temperature-setpoint", val47, false, true, false, LioPropertyFormatEnum.INT,  -300L, 5000L, 2000L);


        // Define derogation duration
        LioPropertyValue[] val48 = {new LioPropertyValue(0L),
                new LioPropertyValue(180L),
                new LioPropertyValue(1440L)};
        // Bounded 0 to 1440 with default 180. The values array lists 0, 180 and 1440, so the
        // default sits in the middle slot.
        LioFeatureProperty FEATURE_PROPERTY_DEROGATION_DURATION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_DEROGATION_DURATION.getId(),
                "derogation-duration", val48, false, false, false, LioPropertyFormatEnum.INT,  0L, 1440L, 180L);


        // Define thermostat hysteresis temperature
        LioPropertyValue[] val49 = {new LioPropertyValue(10L),
                new LioPropertyValue(50L),
                new LioPropertyValue(200L)};
        // Bounded 10 to 200 with default 50. The values array lists min, default, max.
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_HYSTERESIS_TEMP = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_HYSTERESIS_TEMP.getId(),
                "thermostat-hysteresis-temp", val49, false, false, false, LioPropertyFormatEnum.INT,  10L, 200L, 50L);


        // Define thermostat no-frost temperature
        LioPropertyValue[] val50 = {new LioPropertyValue(0L),
                new LioPropertyValue(700L),
                new LioPropertyValue(2000L)};
        // Bounded 0 to 2000 with default 700, listed as min, default, max.
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_NO_FROST_TEMP = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_NO_FROST_TEMP.getId(),
                "thermostat-no-frost-temp", val50, false, false, false, LioPropertyFormatEnum.INT,  0L, 2000L, 700L);


        // Define thermostat sensor address
        LioPropertyValue[] val51 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_SENSOR_ADDRESS = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_SENSOR_ADDRESS.getId(),
                "thermostat-sensor-address", val51, false, false, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define thermostat buttons lock
        LioPropertyValue[] val52 = {new LioPropertyValue(0L),
                new LioPropertyValue(1L)};
        // ENUM defaulting to 1, like shutter-controller-auto-recalibration.
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_BUTTONS_LOCK = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_BUTTONS_LOCK.getId(),
                "thermostat-buttons-lock", val52, false, false, false, LioPropertyFormatEnum.ENUM,  1L);


        // Define thermostat manual setting temp
        LioPropertyValue[] val53 = {new LioPropertyValue(0L),
                new LioPropertyValue(2000L),
                new LioPropertyValue(3000L)};
        // Bounded 0 to 3000 with default 2000, listed as min, default, max.
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_MANUAL_SETTING_TEMP = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_MANUAL_SETTING_TEMP.getId(),
                "thermostat-manual-setting-temp", val53, false, false, false, LioPropertyFormatEnum.INT,  0L, 3000L, 2000L);


        // Define thermostat running program
        LioPropertyValue[] val54 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_THERMOSTAT_RUNNING_PROGRAM = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_THERMOSTAT_RUNNING_PROGRAM.getId(),
                "thermostat-running-program", val54, false, true, false, LioPropertyFormatEnum.INT,  0L, 65535L, 0L);


        // Define burglar detection events attribute
        LioPropertyValue[] val55 = {new LioPropertyValue(0L),
                new LioPropertyValue(3L),
                new LioPropertyValue(3L)};
        // Bounded 0 to 3 with default 3, so the default equals the upper bound.
        LioFeatureProperty FEATURE_PROPERTY_BURGLAR_DETECTION_EVENTS = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_DETECTION_EVENTS.getId(),
                "burglar-detection-events", val55, false, false, false, LioPropertyFormatEnum.INT, 0L, 3L,  3L);


        // Define burglar action events attribute
        LioPropertyValue[] val56 = {new LioPropertyValue(0L),
                new LioPropertyValue(0L),
                new LioPropertyValue(7L)};
        // Bounded 0 to 8 with default 0. The largest listed value is 7, below the upper bound of
        // 8.
        LioFeatureProperty FEATURE_PROPERTY_BURGLAR_ACTION_EVENTS = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_ACTION_EVENTS.getId(),
                "burglar-action-events", val56, false, false, false, LioPropertyFormatEnum.INT, 0L, 8L,  0L);


        // Define burglar grace period attribute
        LioPropertyValue[] val57 = {new LioPropertyValue(1L),
                new LioPropertyValue(30L),
                new LioPropertyValue(120L)};
        // Bounded 1 to 120 with default 30, so a value of 0 falls outside the stored range.
        LioFeatureProperty FEATURE_PROPERTY_BURGLAR_GRACE_PERIOD = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_BURGLAR_GRACE_PERIOD.getId(),
                "burglar-grace-period", val57, false, false, false, LioPropertyFormatEnum.INT, 1L, 120L,  30L);


        // Define wifi scan property
        LioPropertyValue[] val58 = {new LioPropertyValue(0L)};
        // The wifi, realm and shell properties are all built the same way: ENUM, internal, not
        // adjustable, single listed value 0, default 0.
        LioFeatureProperty FEATURE_PROPERTY_WIFI_SCAN = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SCAN.getId(),
                "wifi-scan", val58, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define wifi connect property
        LioPropertyValue[] val59 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_WIFI_CONNECT = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_CONNECT.getId(),
                "wifi-connect", val59, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define wifi ssid property
        LioPropertyValue[] val60 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_WIFI_SSID = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_SSID.getId(),
                "wifi-ssid", val60, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define wifi password property
        LioPropertyValue[] val61 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_WIFI_PASSWORD = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_WIFI_PASSWORD.getId(),
                "wifi-password", val61, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define realm uuid property
        LioPropertyValue[] val62 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_REALM_UUID = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_REALM_UUID.getId(),
                "realm-uuid", val62, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define shell-register property
        LioPropertyValue[] val63 = {new LioPropertyValue(0L)};
        LioFeatureProperty FEATURE_PROPERTY_SHELL_REGISTER = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_SHELL_REGISTER.getId(),
                "shell-register", val63, false, true, false, LioPropertyFormatEnum.ENUM,  0L);


        // Define co-processor-fw-version property details
        LioPropertyValue[] val64 = {new LioPropertyValue(0L)};
        // Unlike its co-processor neighbour shell-register, this one is not internal.
        LioFeatureProperty FEATURE_PROPERTY_CO_PROCESSOR_FW_VERSION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_CO_PROCESSOR_FW_VERSION.getId(),
                "co-processor-fw-version", val64, false, false, false, LioPropertyFormatEnum.ENUM, 0L);


        // Define infrared-detection details
        LioPropertyValue[] val65 = {new LioPropertyValue(0L)};
        // INT, bounded 0 to 65535, adjustable and internal. The infrared controller is the only
        // feature that lists it.
        LioFeatureProperty FEATURE_PROPERTY_INFRARED_DETECTION = new LioFeatureProperty(LioPropertiesEnum.FEATURE_PROPERTY_INFRARED_DETECTION.getId(),
                "infrared-detection", val65, true, true, false, LioPropertyFormatEnum.INT,  0L, 65535L,  0L);




        // Listing a property here is what makes it findable. A LioFeatureProperty built above but
        // left out of this literal would be invisible to getFeaturePropertyById and to every
        // feature block. Property ids are all distinct, so the order only affects scan time.
        this.properties = new LioFeatureProperty[] {
                // GATEWAY
                // /////////////
                // Features
                FEATURE_PROPERTY_FEATURE_ENABLE,
                //////////////
                // Area
                FEATURE_PROPERTY_CUSTOM_ID,
                //////////////
                // RF
                FEATURE_PROPERTY_DEVICE_RF_TX_POWER,
                FEATURE_PROPERTY_DEVICE_RF_MODES,
                //////////////
                // Device's hardware
                FEATURE_PROPERTY_DEVICE_POWER_TYPE,
                FEATURE_PROPERTY_DEVICE_SERIAL_MODE,
                FEATURE_PROPERTY_BLE_LGS_DISABLE,
                FEATURE_PROPERTY_OVERHEAT_ALERT,
                FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD,
                //////////////
                // Features specific config
                FEATURE_PROPERTY_FEATURE_OPTION,
                FEATURE_PROPERTY_FEATURE_IO,
                FEATURE_PROPERTY_SWITCHES_DETECTION,
                FEATURE_PROPERTY_SWITCH_TYPE,
                FEATURE_PROPERTY_ONOFF_SWITCH_TYPE_COMPATIBILITY_MODE,
                FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL,
                FEATURE_PROPERTY_LEVEL_SWITCH_COMPATIBILITY_MODE,
                FEATURE_PROPERTY_LEVEL_SWITCH_VARIATION_MODE,
                FEATURE_PROPERTY_LEVEL_SWITCH_CURRENT_LEVEL,
                FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MIN,
                FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MAX,
                FEATURE_PROPERTY_LEVEL_CONTROLLER_EDGE_CONTROL,
                FEATURE_PROPERTY_LEVEL_CONTROLLER_MAX_LEVEL_CALIBRATE,
                FEATURE_PROPERTY_SHUTTER_SWITCH_DIRECTION,
                FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_AUTO_RECALIBRATION,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_UP,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_DOWN,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_ACW,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_CW,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_ROTATION_STEP,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_REPORT_TIMEOUT,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_PULSE_MS,
                FEATURE_PROPERTY_SHUTTER_CONTROLLER_INTERNAL_POWER_SUPPLY,
                FEATURE_PROPERTY_VENTILATION_CONTROLLER_BOOST_TEMPO,
                FEATURE_PROPERTY_VENTILATION_LEVEL_OFF,
                FEATURE_PROPERTY_VENTILATION_LEVEL_NORMAL,
                FEATURE_PROPERTY_VENTILATION_LEVEL_FORCED,
                FEATURE_PROPERTY_MOTION_DETECTOR_LUMINOSITY,
                FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN,
                FEATURE_PROPERTY_SMOKE_DETECTOR_TEST,
                //////////////
                // Features current-state attribute
                FEATURE_PROPERTY_ONOFF_CURRENT_STATE,
                FEATURE_PROPERTY_LEVEL_CURRENT_STATE,
                FEATURE_PROPERTY_SHUTTER_CURRENT_STATE,
                FEATURE_PROPERTY_VENTILATION_CURRENT_STATE,
                FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE,
                //////////////
                // Features thermostat attribute
                FEATURE_PROPERTY_THERMOSTAT_MODE,
                FEATURE_PROPERTY_TEMPERATURE_SETPOINT,
                FEATURE_PROPERTY_DEROGATION_DURATION,
                FEATURE_PROPERTY_THERMOSTAT_HYSTERESIS_TEMP,
                FEATURE_PROPERTY_THERMOSTAT_NO_FROST_TEMP,
                FEATURE_PROPERTY_THERMOSTAT_SENSOR_ADDRESS,
                FEATURE_PROPERTY_THERMOSTAT_BUTTONS_LOCK,
                FEATURE_PROPERTY_THERMOSTAT_MANUAL_SETTING_TEMP,
                FEATURE_PROPERTY_THERMOSTAT_RUNNING_PROGRAM,
                //////////////
                // Features scenario-controller attribute
                FEATURE_PROPERTY_BURGLAR_DETECTION_EVENTS,
                FEATURE_PROPERTY_BURGLAR_ACTION_EVENTS,
                FEATURE_PROPERTY_BURGLAR_GRACE_PERIOD,
                //////////////
                // Features gateway-config attribute
                FEATURE_PROPERTY_WIFI_SCAN,
                FEATURE_PROPERTY_WIFI_CONNECT,
                FEATURE_PROPERTY_WIFI_SSID,
                FEATURE_PROPERTY_WIFI_PASSWORD,
                FEATURE_PROPERTY_REALM_UUID,
                //////////////
                // Features co-processor internal
                FEATURE_PROPERTY_SHELL_REGISTER,
                FEATURE_PROPERTY_CO_PROCESSOR_FW_VERSION,
                //////////////
                // Features infrared controller attribute
                FEATURE_PROPERTY_INFRARED_DETECTION
        };
    }


    /**
     * Non-static inner class, so each instance is bound to an enclosing LioFeatures. Code outside
     * this class needs an existing catalogue (catalogue.new LioFeature(...)) to create one. All
     * fields are public and mutable.
     */
    public class LioFeature {
        public LioFeaturesEnum[] compatibility;
        public int id;
        public String name;
        public int [] meshModels;
        public LioFeatureProperty [] properties;
        /**
         * Stores the given array references as they are. The arrays built in setFeatures therefore
         * become this feature's own, while their elements remain the shared catalogue property
         * objects.
         */
        public LioFeature(int id, String name, LioFeaturesEnum[] compatibility, int[] meshModels, LioFeatureProperty [] props)
        {
            this.id = id;
            this.name = name;
            this.compatibility = compatibility;
            this.meshModels = meshModels;
            this.properties = props;
        }
    }

    /**
     * Walks features in array order and returns the first whose id equals the argument, or null
     * when none does. For example, getFeature(1003) returns device-config-coproc, and
     * getFeature(0) returns null. The constructor fills features before returning, so the array is
     * set by the time any caller reaches this.
     */
    public LioFeature getFeature(int idFeature)
    {
        for (LioFeature feature : this.features) {
            if(feature.id == idFeature)
            {
                return feature;
            }
        }
        return null;
    }

    /**
     * Non-static inner class holding one property's metadata. Features refer to these objects, so
     * one instance can sit in many features' lists at once. In setProperties every INT property
     * uses the bounded constructor and every ENUM property the unbounded one. For ENUM properties,
     * min and max therefore both read 0.
     */
    public class LioFeatureProperty {
        public int id;
        public String name;
        public LioPropertyValue[] values;
        public LioPropertyFormatEnum format;
        public boolean shouldSynchronize;
        public boolean adjustable;
        public boolean internal;
        public long defaultValue;
        public long min;
        public long max;
        // Property without min and max bounds
        public LioFeatureProperty(int id, String name, LioPropertyValue[] val, boolean adjustable, boolean internal, boolean shouldSynchronize, LioPropertyFormatEnum format, long defaultValue)
        {
            this.id = id;
            this.name = name;
            this.values = val;
            this.adjustable = adjustable;
            this.internal = internal;
            this.shouldSynchronize = shouldSynchronize;
            this.format = format;
            this.defaultValue = defaultValue;
        }
        // Property with min and max bounds
        public LioFeatureProperty(int id, String name, LioPropertyValue[] val, boolean adjustable, boolean internal, boolean shouldSynchronize, LioPropertyFormatEnum format, long min, long max, long defaultValue)
        {
            this.id = id;
            this.name = name;
            this.values = val;
            this.adjustable = adjustable;
            this.internal = internal;
            this.shouldSynchronize = shouldSynchronize;
            this.format = format;
            // Stores the three numbers without comparing them. Keeping defaultValue between min
            // and max is up to each call in setProperties, for example the pulse property with
            // range 50 to 4000 and default 300.
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Linear scan of properties that returns the first matching object itself or null. setFeatures
     * relies on this during construction, so properties must already be filled. A null result is
     * passed on silently into a feature's list.
     */
    public LioFeatureProperty getFeaturePropertyById(int idProperty)
    {
        for (LioFeatureProperty property : this.properties) {
            if(property.id == idProperty)
            {
                return property;
            }
        }
        return null;
    }

    /**
     * Wraps a single long. Each new LioPropertyValue in setProperties is a separate object, even
     * where two share a number, as in the repeated 5000 of the overheat threshold list.
     */
    public class LioPropertyValue
    {
        public long val;
        public LioPropertyValue(long val)
        {
            this.val = val;
        }
    }

    /**
     * A nested enum, so it is implicitly static and needs no LioFeatures instance. LioFeature.id
     * stores getId(), not the ordinal. Reordering these constants leaves ids and lookups
     * unchanged, but changing a number changes which id getFeature answers to.
     */
    public enum LioFeaturesEnum
    {
        FEATURE_TYPE_ONOFF_SWITCH(1),
        FEATURE_TYPE_LEVEL_SWITCH(3),
        FEATURE_TYPE_SHUTTER_SWITCH(5),
        FEATURE_TYPE_VENTILATION_SWITCH(6),
        FEATURE_TYPE_CHIME_SWITCH(7),
        FEATURE_TYPE_SCENARIO_SWITCH(8),
        FEATURE_TYPE_THERMOSTAT(10),
        FEATURE_TYPE_MOTION_DETECTOR(90),
        FEATURE_TYPE_SMOKE_DETECTOR(101),
        FEATURE_TYPE_PILOT_WIRE_DETECTOR(104),
        FEATURE_TYPE_ENERGY_METERING(120),
        FEATURE_TYPE_MULTI_SENSORS(300),
        FEATURE_TYPE_TEMPERATURE_SENSOR(301),
        FEATURE_TYPE_VOC_SENSOR(312),

        /**
         * The numbering jumps between groups, and FEATURE_TYPE_VENTILATION_LEVEL_CONTROLLER (511)
         * sits among controllers numbered 400 to 431.
         */
        FEATURE_TYPE_ONOFF_CONTROLLER(200),
        FEATURE_TYPE_LEVEL_CONTROLLER(400),
        FEATURE_TYPE_SHUTTER_CONTROLLER(410),
        FEATURE_TYPE_VENTILATION_CONTROLLER(411),
        FEATURE_TYPE_VENTILATION_LEVEL_CONTROLLER(511),
        FEATURE_TYPE_PILOT_WIRE_CONTROLLER(412),
        FEATURE_TYPE_INFRARED_CONTROLLER(413),
        FEATURE_TYPE_HEATER_CONTROLLER(414),
        FEATURE_TYPE_CHARGE_CONTROLLER(415),
        FEATURE_TYPE_VALVE_CONTROLLER(420),
        FEATURE_TYPE_CHIME_CONTROLLER(431),

        FEATURE_TYPE_SCENARIO_CONTROLLER(440),

        FEATURE_TYPE_GATEWAY_CLIENT(999),
        FEATURE_TYPE_GATEWAY_CONFIG(1000),
        FEATURE_TYPE_DEVICE_CONFIG(1001),
        FEATURE_TYPE_DEVICE_TEST(1002),
        FEATURE_TYPE_DEVICE_CONFIG_COPROC(1003);

        private int id;
        LioFeaturesEnum(int id)
        {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * Supplies every property id. setProperties uses these ids to build each LioFeatureProperty,
     * and setFeatures uses them to look the objects back up. Changing a number here therefore
     * changes both sides together within this class.
     */
    public enum LioPropertiesEnum
    {
        // Features
        FEATURE_PROPERTY_FEATURE_ENABLE(0),
        // Area
        FEATURE_PROPERTY_CUSTOM_ID(1),
        // RF
        FEATURE_PROPERTY_DEVICE_RF_TX_POWER(2),
        FEATURE_PROPERTY_DEVICE_RF_MODES(3),
        // Device's hardware
        FEATURE_PROPERTY_DEVICE_POWER_TYPE(10),
        FEATURE_PROPERTY_DEVICE_SERIAL_MODE(16),
        FEATURE_PROPERTY_BLE_LGS_DISABLE(17),
        FEATURE_PROPERTY_OVERHEAT_ALERT(32),
        FEATURE_PROPERTY_OVERHEAT_ALERT_THRESHOLD(33),
        // Device's specific config
        FEATURE_PROPERTY_FEATURE_OPTION(253),
        FEATURE_PROPERTY_FEATURE_IO(254),
        FEATURE_PROPERTY_SWITCHES_DETECTION(255),
        // - COMMON TO ALL GENERIC SWITCHES
        FEATURE_PROPERTY_SWITCH_TYPE(256),
        // - SPECIFIC TO ONOFF SWITCH
        FEATURE_PROPERTY_ONOFF_SWITCH_TYPE_COMPATIBILITY_MODE(257),
        FEATURE_PROPERTY_OUTPUT_ZERO_LOAD_CONTROL(259),
        // COMMON TO ALL LEVEL SWITCHES
        FEATURE_PROPERTY_LEVEL_SWITCH_COMPATIBILITY_MODE(273),
        FEATURE_PROPERTY_LEVEL_SWITCH_VARIATION_MODE(274),
        FEATURE_PROPERTY_LEVEL_SWITCH_CURRENT_LEVEL(275),
        // - COMMON TO ALL LEVEL CONTROLLERS
        FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MIN(276),
        FEATURE_PROPERTY_LEVEL_CONTROLLER_LEVEL_MAX(277),
        FEATURE_PROPERTY_LEVEL_CONTROLLER_EDGE_CONTROL(278),
        FEATURE_PROPERTY_LEVEL_CONTROLLER_MAX_LEVEL_CALIBRATE(279),
        // - SPECIFIC TO SHUTTER SWITCHES
        FEATURE_PROPERTY_SHUTTER_SWITCH_DIRECTION(338),
        // - COMMON TO CONTROLLERS
        FEATURE_PROPERTY_CONTROLLER_TIME_RUN_ON(33024),
        // - SPECIFIC TO SHUTTER CONTROLLERS
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_AUTO_RECALIBRATION(33104),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_UP(33105),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_DOWN(33106),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_ACW(33109),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_CALIBRATION_ROTATION_CW(33110),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_ROTATION_STEP(33111),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_REPORT_TIMEOUT(33112),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_PULSE_MS(33113),
        FEATURE_PROPERTY_SHUTTER_CONTROLLER_INTERNAL_POWER_SUPPLY(33120),
        // - SPECIFIC TO VENTILATION CONTROLLERS
        FEATURE_PROPERTY_VENTILATION_CONTROLLER_BOOST_TEMPO(354),
        FEATURE_PROPERTY_VENTILATION_LEVEL_OFF(368),
        FEATURE_PROPERTY_VENTILATION_LEVEL_NORMAL(369),
        FEATURE_PROPERTY_VENTILATION_LEVEL_FORCED(370),
        // - SPECIFIC TO MOTION DETECTOR
        FEATURE_PROPERTY_MOTION_DETECTOR_LUMINOSITY(514),
        FEATURE_PROPERTY_TERMINATE_FRIENDSHIP_LPN(768),
        // - SPECIFIC TO SMOKE DETECTOR
        FEATURE_PROPERTY_SMOKE_DETECTOR_TEST(1024),
        // Attributes specific
        // - SPECIFIC TO CONTROLLERS
        FEATURE_PROPERTY_ONOFF_CURRENT_STATE(40960),
        FEATURE_PROPERTY_LEVEL_CURRENT_STATE(40961),
        FEATURE_PROPERTY_SHUTTER_CURRENT_STATE(40962),
        FEATURE_PROPERTY_VENTILATION_CURRENT_STATE(40963),
        FEATURE_PROPERTY_PILOT_WIRE_CURRENT_STATE(40964),
        // - SPECIFIC TO THERMOSTAT CONTROLLERS
        FEATURE_PROPERTY_THERMOSTAT_MODE(40992),
        FEATURE_PROPERTY_TEMPERATURE_SETPOINT(40993),
        FEATURE_PROPERTY_DEROGATION_DURATION(40994),
        FEATURE_PROPERTY_THERMOSTAT_HYSTERESIS_TEMP(40995),
        FEATURE_PROPERTY_THERMOSTAT_NO_FROST_TEMP(40996),
        FEATURE_PROPERTY_THERMOSTAT_SENSOR_ADDRESS(40997),
        FEATURE_PROPERTY_THERMOSTAT_BUTTONS_LOCK(40998),
        FEATURE_PROPERTY_THERMOSTAT_MANUAL_SETTING_TEMP(40999),
        FEATURE_PROPERTY_THERMOSTAT_RUNNING_PROGRAM(41000),
        // - SPECIFIC TO SCENARIO-CONTROLLER
        FEATURE_PROPERTY_BURGLAR_DETECTION_EVENTS(41008),
        FEATURE_PROPERTY_BURGLAR_ACTION_EVENTS(41009),
        FEATURE_PROPERTY_BURGLAR_GRACE_PERIOD(41010),
        // - SPECIFIC TO GATEWAY CONFIG
        FEATURE_PROPERTY_WIFI_SCAN(45056),
        FEATURE_PROPERTY_WIFI_CONNECT(45057),
        FEATURE_PROPERTY_WIFI_SSID(45058),
        FEATURE_PROPERTY_WIFI_PASSWORD(45059),
        FEATURE_PROPERTY_REALM_UUID(45072),
        // - SPECIFIC TO COPROCESSOR CONFIG
        FEATURE_PROPERTY_SHELL_REGISTER(45073),
        FEATURE_PROPERTY_CO_PROCESSOR_FW_VERSION(61440),
        // - SPECIFIC TO INFRARED CONTROLLER
        FEATURE_PROPERTY_INFRARED_DETECTION(1280)
        ;

        private int id;
        LioPropertiesEnum(int id)
        {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }
    /**
     * LioFeatureProperty stores the constant itself rather than its number. getId maps ENUM to 0
     * and INT to 1 for callers that need the numeric form.
     */
    public enum LioPropertyFormatEnum
    {
        ENUM(0),
        INT(1);
        private int id;
        LioPropertyFormatEnum(int id)
        {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    /**
     * Returns the field itself, not a copy. Writing into the returned array changes what
     * getFeature finds on this catalogue.
     */
    public LioFeature[] getFeatures() {
        return features;
    }
}
