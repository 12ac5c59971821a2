/*
 * Maps each command, status, event and parameter name to a one-byte opcode. Values fall into
 * bands: LMP_COMMAND_ entries sit in 0x00 to 0x7A, status and event entries in 0x80 to 0x97, and
 * LMP_PARAM_ entries in 0xB0 to 0xCA. LMP_EVENT_PTM215B_COMMISSIONING_DATA (0x97) is declared
 * among the commands. Only name-to-number exists, with no lookup map, so decoding a received
 * opcode means scanning values() and comparing getOpcode().
 */
package net.teltavia.mesh_sig_plugin.lgs.constants.lmp;

public enum LmpOpcodes {
    LMP_COMMAND_RESET                   (0x00),
    LMP_COMMAND_FACTORY_RESET           (0x01),
    LMP_COMMAND_CONFIG_SET              (0x05),
    LMP_COMMAND_REGISTER                (0x10),
    LMP_COMMAND_UNREGISTER              (0x11),
    LMP_COMMAND_CRYPT_NONCE_GENERATE    (0x13),
    LMP_COMMAND_CRYPT_NONCE_GET         (0x14),
    LMP_COMMAND_CRYPT_NONCE_SET         (0x15),
    LMP_COMMAND_CRYPT_AUTHKEY_GENERATE  (0x16),
    LMP_COMMAND_CRYPT_AUTHKEY_GET       (0x17),
    LMP_COMMAND_CRYPT_AUTHKEY_SET       (0x18),
    LMP_COMMAND_CRYPT_SET               (0x19),
    LMP_COMMAND_DATETIME_SET            (0x1A),
    LMP_COMMAND_ROLE_SET                (0x20),
    LMP_COMMAND_ADV_CONNECT_REQ         (0x21),
    LMP_COMMAND_CONNECT_CHECK           (0x22),
    LMP_COMMAND_MASTER_SLAVE_SET        (0x23),
    LMP_COMMAND_IDENTIFICATION_REQ      (0x24),
    LMP_COMMAND_HEARTBEAT_REQ           (0x2A),
    LMP_COMMAND_NETWORK_GET             (0x2B),
    LMP_COMMAND_MODULE_INFO_GET         (0x30),
    LMP_COMMAND_MODULE_NAME_SET         (0x31),
    LMP_COMMAND_DEVICE_INFO_GET         (0x32),
    LMP_COMMAND_DEVICE_ADD              (0x33),
    LMP_COMMAND_DEVICE_DELETE           (0x34),
    LMP_COMMAND_MODULE_PROPERTY_SET     (0x35),
    LMP_COMMAND_MODULE_PROPERTY_GET     (0x36),
    LMP_COMMAND_MODULE_PROPERTY_DELETE  (0x37),
    LMP_COMMAND_DEVICE_DATA_SET         (0x41),
    LMP_COMMAND_DEVICE_DATA_GET         (0x42),
    LMP_COMMAND_DEVICE_PROPERTY_SET     (0x43),
    LMP_COMMAND_DEVICE_PROPERTY_GET     (0x44),
    LMP_COMMAND_DEVICE_PROPERTY_DELETE  (0x45),
    /**
     * Declaration order is not numeric: 0x4A precedes 0x46 here, and 0x97 and 0x75 follow 0x7A
     * below. As a result, ordinal() and compareTo() do not follow opcode order.
     */
    LMP_COMMAND_DEVICES_DATA_LIST_GET   (0x4A),
    LMP_COMMAND_HOST_MSG_SEND           (0x46),
    LMP_COMMAND_HOST_PARAM_SET          (0x47),
    LMP_COMMAND_HOST_PARAM_GET          (0x48),
    LMP_COMMAND_GROUP_GET               (0x51),
    LMP_COMMAND_GROUP_SET               (0x52),
    LMP_COMMAND_GROUP_ADD               (0x53),
    LMP_COMMAND_GROUP_DELETE            (0x54),
    LMP_COMMAND_GROUP_DELETE_ALL        (0x55),
    LMP_COMMAND_GROUP_DATA_SET          (0x56),
    LMP_COMMAND_RULE_GET                (0x61),
    LMP_COMMAND_RULE_SET                (0x62),
    LMP_COMMAND_RULE_ADD                (0x63),
    LMP_COMMAND_RULE_DELETE             (0x64),
    LMP_COMMAND_RULE_DELETE_ALL         (0x65),
    LMP_COMMAND_RULE_SCHEDULE_ADD       (0x6B),
    LMP_COMMAND_RULE_SCHEDULE_SET       (0x6C),
    LMP_COMMAND_RULE_PAYLOAD_ADD        (0x6D),
    LMP_COMMAND_RULE_PAYLOAD_SET        (0x6E),
    LMP_COMMAND_RULE_ACTIVATE           (0x6F),
    LMP_COMMAND_VISUAL_NOTIF_SET        (0x70),
    LMP_COMMAND_PTM215B_LIST            (0x76),
    LMP_COMMAND_PTM215B_GET             (0x77),
    LMP_COMMAND_PTM215B_SET             (0x78),
    LMP_COMMAND_PTM215B_ADD             (0x79),
    LMP_COMMAND_PTM215B_DELETE          (0x7A),
    /**
     * 0x97 falls in the event band even though it sits among the PTM215B commands, which end at
     * 0x7A.
     */
    LMP_EVENT_PTM215B_COMMISSIONING_DATA(0x97),
    LMP_COMMAND_TEST_LOOPBACK           (0x75),
    /**
     * From here on values are 0x80 or higher. The field is an int, so getOpcode() stays positive,
     * but a cast to byte turns 0x80 into -128. A received signed byte must therefore be masked
     * with 0xFF before it is compared.
     */
    LMP_STATUS_ACK                      (0x80),
    LMP_STATUS_REGISTRATION             (0x81),
    LMP_STATUS_NETWORK                  (0x82),
    LMP_STATUS_HEARTBEAT                (0x83),
    LMP_STATUS_NETWORK_GTW_LIST         (0x84),
    LMP_STATUS_BEACON_INFO              (0x90),
    LMP_STATUS_DEVICE_INFO              (0x91),
    LMP_EVENT_DEVICE_DATA               (0x92),
    LMP_STATUS_DEVICE_DATA              (0x93),
    LMP_STATUS_DEVICE_ALARM             (0x94),
    LMP_EVENT_SERIAL_MSG                (0x95),
    LMP_EVENT_HOST_PARAM_IND            (0x96),
    /**
     * Parameter codes start at 0xB0 and leave gaps, such as 0xBC to 0xBF and 0xC3 to 0xC9, with no
     * constant.
     */
    LMP_PARAM_MAC_ADDRESS               (0xB0),
    LMP_PARAM_SHORT_ADDRESS             (0xB1),
    LMP_PARAM_MANUFACTURER_NAME         (0xB2),
    LMP_PARAM_MODEL_NAME                (0xB3),
    LMP_PARAM_MODULE_TYPE               (0xB4),
    LMP_PARAM_MODULE_SW_VERSION         (0xB5),
    LMP_PARAM_MODULE_HW_VERSION         (0xB6),
    LMP_PARAM_MODULE_NAME               (0xB7),
    LMP_PARAM_MODULE_API_VERSION        (0xB8),
    LMP_PARAM_DEV_LIST_CHANGEABLE       (0xB9),
    LMP_PARAM_REGISTRATION              (0xBA),
    LMP_PARAM_AUTHKEY                   (0xBB),
    LMP_PARAM_BATTERY_LEVEL             (0xC0),
    LMP_PARAM_ROLE                      (0xC1),
    LMP_PARAM_RSSI                      (0xC2),
    LMP_PARAM_CONFIG_STRUCT             (0xCA);

    private int opcode;

    LmpOpcodes(int opcode) {
        this.opcode = opcode;
    }

    /**
     * Returns the raw int with no range check; each value fits one unsigned byte, and the largest
     * is 0xCA.
     */
    public int getOpcode() {
        return this.opcode;
    }
}
