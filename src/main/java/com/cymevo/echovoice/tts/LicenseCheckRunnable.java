/*
 * run makes the native call with this package's name and the service's stored sn and key, then
 * calls onLicenseCheckDone. That call therefore comes only after the native call has returned.
 */
package com.cymevo.echovoice.tts;

import com.cymevo.echonative.JniWrapper;

/**
 * Verifies the stored sn and secret key; the engine answers with the licence-state broadcast that
 * ServiceFlagReceiver reads.
 */
class LicenseCheckRunnable implements Runnable {
    final EchoTtsService service;

    LicenseCheckRunnable(EchoTtsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(service.getPackageName(),
                service.voiceSettings.getSn(), service.voiceSettings.getSecretKey());
        service.onLicenseCheckDone();
    }
}
