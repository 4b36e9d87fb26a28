/*
 * Event kinds, each tied to an int code; INVALID uses -1 and UNKNOWN uses 0.
 */
package com.jaltetix.wifi.event;

public enum EventType {
    UNKNOWN(0),
    INVALID(-1),
    DELETE(1),
    UPDATE(2),
    INSERT_LIST(3),
    UPDATE_LIST(4),
    DELETE_ALL(5),
    SUCCEED(6),
    FAILED(7),
    NERWORK_STATUS(8);

    int code;

    EventType(int code) {
        this.code = code;
    }
}
