/*
 * Stand-in for the native speech engine and its licence and signature checks, which are not to
 * be had here. The hashed names are the engine's own. Its results come as local broadcasts, as
 * the engine's do: the signature check passes only when the account app is signed like this app,
 * and every licence is refused. Synthesis renders the text, without its tags, to 16 kHz mono
 * 16-bit PCM: one tone a letter or digit, its length set by the speed, its loudness by the volume
 * and its height by the character and the pitch; other characters are silence.
 */
package com.cymevo.echonative;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

public final class JniWrapper {
    private static final String ACTION_LICENSE = "com.cymevo.echonative.LICENSE_STATE";
    private static final String ACTION_SIGNATURE = "com.cymevo.echonative.SIGNATURE_STATE";
    private static final int SAMPLE_RATE = 16000;

    private static Context context;
    private static String resourcePath;
    private static volatile boolean stopped = false;

    /** Keeps the application context. */
    public static void JW30DB597822C6E06C6737052260426F45(Context appContext) {
        context = appContext;
    }

    /** The licence-state broadcast: extra "PackageSN". */
    public static IntentFilter JW665F32D92A8920C4CF07DECD1D72AE65() {
        return new IntentFilter(ACTION_LICENSE);
    }

    /** The signature-check broadcast: extra "PackageSignature". */
    public static IntentFilter JW446727034D21A82BE045FC7F115D71B5() {
        return new IntentFilter(ACTION_SIGNATURE);
    }

    /** Checks this app's signature against the account app's. */
    public static void JW0776A920F784A146744E8C546551977A() {
        final boolean match = context.getPackageManager().checkSignatures(context.getPackageName(),
                "com.cymevo.echoaccount") == PackageManager.SIGNATURE_MATCH;
        broadcast(new Intent(ACTION_SIGNATURE).putExtra("PackageSignature", match));
    }

    /** Verifies a licence: the licence server is not reachable from here, so it is refused. */
    public static void JW57C2FBDCC39E9099C2FC9BD1997A6A04(String packageName, String sn, String secretKey) {
        broadcast(new Intent(ACTION_LICENSE).putExtra("PackageSN", false));
    }

    /** Records the engine's resource file. */
    public static void JW3A54E240C4C1A0C006DA04C58D472837(String path) {
        resourcePath = path;
    }

    /**
     * Synthesizes one piece of text into the callback. Returns 0, or -1 once stopped or when the
     * callback refuses the audio.
     */
    public static int JW493A2C566435FA9AF97EF1D57A7FD589(String text, EchoSynthesisCallback callback,
                                                          int speed, int volume, int pitch) {
        stopped = false;
        final String plain = text.replaceAll("\\[[^\\]]*\\]", "");
        // Speed 0 to 100 gives 300 to 60 ms a character; volume and pitch are centred on 0.
        final int samples = SAMPLE_RATE * Math.max(60, 300 - speed * 12 / 5) / 1000;
        final double amplitude = 16000.0 * (Math.max(-32768, Math.min(32767, volume)) + 32768) / 65536;
        final double pitchFactor = Math.pow(2, pitch / 32760.0);
        final byte[] buffer = new byte[samples * 2];
        for (int i = 0; i < plain.length(); i++) {
            if (stopped) {
                return -1;
            }
            final char c = plain.charAt(i);
            final double frequency = Character.isLetterOrDigit(c) ? (150 + c % 200) * pitchFactor : 0;
            for (int n = 0; n < samples; n++) {
                final double envelope = Math.sin(Math.PI * n / samples);
                final short sample = (short) (amplitude * envelope * Math.sin(2 * Math.PI * frequency * n / SAMPLE_RATE));
                buffer[2 * n] = (byte) sample;
                buffer[2 * n + 1] = (byte) (sample >> 8);
            }
            if (callback.audioAvailable(buffer, buffer.length) != 0) {
                return -1;
            }
        }
        return stopped ? -1 : 0;
    }

    /** Stops the running synthesis. */
    public static void JWD71B0A38F683840E82639A3681AE1CA4() {
        stopped = true;
    }

    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
