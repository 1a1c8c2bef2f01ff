/*
 * Carries no fields; a fresh instance serves purely as a signal object.
 */
package com.miritra.event;

public class UpdateUserInfoEvent {

    public UpdateUserInfoEvent() {
    }
}
