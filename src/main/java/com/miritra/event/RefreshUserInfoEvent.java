/*
 * An empty event type with no data; only its class carries meaning.
 */
package com.miritra.event;

public class RefreshUserInfoEvent {

    public RefreshUserInfoEvent() {
    }
}
