package com.apptimize;

/**
 * Each event kind's key is its enum name in lower case; for example, KEY_VALUE gives "key_value".
 */
enum EventType {
    CACHE_STATE_REPORTED,
    CHECKSUM,
    CONFIG_LOADED,
    EMPTY_PAYLOAD,
    INCOMPATIBLE_DEVICE,
    KEY_VALUE,
    MISSING_CONTEXT_KEY,
    PARSE_ERROR;

    String getKey() {
        return name().toLowerCase();
    }
}
