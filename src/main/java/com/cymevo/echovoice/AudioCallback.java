package com.cymevo.echovoice;

/**
 * Interface for receiving synthesis progress information.
 */
public interface AudioCallback {

    /**
     * Start a audio
     *
     * @param sampleRate Audio Sampling rate in hertz of the audio data
     * @param audioFormat Audio format of the data
     * @param channelCount The number of channels.
     * @return status code
     */
    int start(int sampleRate, int audioFormat, int channelCount);

    /**
     * Audio data is available.
     *
     * @param audio byte array of the data
     * @param offset offset of the data in the array
     * @param length length of the data
     * @return status code
     */
    int audioAvailable(byte[] audio, int offset, int length);

    /**
     * Completes speech queuing operation.
     */
    int done();

    /**
     * An error has occurred during speech synthesis.
     */
    void error();

    /**
     * Get current status if finished or not
     */
    boolean hasFinished();

    /**
     * Get current status if started or not
     */
    boolean hasStarted();

}
