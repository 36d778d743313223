/*
 * Neither call carries data, so an implementer keeps any check state itself.
 */
package com.cymevo.echovoice;

/**
 * The engine service's start-up steps: the licence check it schedules and its completion.
 */
public interface EchoServiceCallbacks {
    void scheduleLicenseCheck();

    void onLicenseCheckDone();
}
