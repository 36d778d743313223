/*
 * Base for audio callbacks: adds a finish hook and reports error code -1 unless overridden.
 */
package com.cymevo.echovoice;

abstract class AbstractAudioCallback implements AudioCallback {
    abstract void onFinished();

    int getErrorCode() {
        return -1;
    }
}
