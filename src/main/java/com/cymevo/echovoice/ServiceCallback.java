/*
 * Both calls carry no data; implementations track the active state themselves.
 */
package com.cymevo.echovoice;

/**
 * Told when the speaking service becomes active and when it stops being active.
 */
public interface ServiceCallback {
    void onActivated();

    void onDeactivated();
}
