/*
 * Wraps one AudioTrack per sink. init builds and starts it, write feeds PCM, stop drops queued
 * audio and release frees it. setVolume applies both to a live track and to the one init will
 * make. Every access to track happens under the sink's monitor except the write itself, so a
 * blocking write never holds the lock that stop, release or setVolume need.
 */
package com.cymevo.echovoice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays PCM through a streaming AudioTrack, made with the AudioAttributes of the AudioParams, or
 * their stream type when they have none. stop may come from another thread than the writes.
 */
final class AudioSink {
    private final EchoVoiceService.AudioParams params;
    private final int sampleRate;
    private final int audioFormat;
    private final int channelCount;
    private AudioTrack track;
    /**
     * Starts as params.volume; a setVolume made before init is kept here and applied when init
     * publishes the track.
     */
    private float volume;

    AudioSink(EchoVoiceService.AudioParams params, int sampleRate, int audioFormat, int channelCount) {
        this.params = params;
        this.sampleRate = sampleRate;
        this.audioFormat = audioFormat;
        this.channelCount = channelCount;
        this.volume = params.volume;
    }

    boolean init() {
        // Any channel count other than 1 is played as stereo.
        final int channelMask = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // getMinBufferSize gives a negative code for unsupported parameters; taking the max with
        // 1024 also sets a floor of 1024 bytes.
        final int bufferSize = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelMask, audioFormat), 1024);
        final AudioTrack audioTrack;
        if (params.attributes != null) {
            final AudioFormat format = new AudioFormat.Builder().setSampleRate(sampleRate)
                    .setEncoding(audioFormat).setChannelMask(channelMask).build();
            audioTrack = new AudioTrack(params.attributes, format, bufferSize, AudioTrack.MODE_STREAM,
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
        } else {
            audioTrack = new AudioTrack(params.streamType, sampleRate, channelMask, audioFormat, bufferSize,
                    AudioTrack.MODE_STREAM);
        }
        // A track that failed to initialize is released and never stored, so write, stop and
        // setVolume keep treating the sink as having no track.
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            audioTrack.release();
            return false;
        }
        synchronized (this) {
            track = audioTrack;
            track.setStereoVolume(volume, volume);
            track.play();
        }
        return true;
    }

    void write(byte[] data) {
        final AudioTrack audioTrack;
        synchronized (this) {
            audioTrack = track;
        }
        if (audioTrack != null) {
            audioTrack.write(data, 0, data.length);
        }
    }

    synchronized void stop() {
        if (track != null) {
            // pause comes first because flush only discards queued data on a paused or stopped
            // track.
            track.pause();
            track.flush();
        }
    }

    synchronized void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }

    synchronized void setVolume(float volume) {
        this.volume = volume;
        if (track != null) {
            track.setStereoVolume(volume, volume);
        }
    }

    int bytesToMillis(int bytes) {
        // 8-bit PCM takes one byte per sample and any other encoding two. Example: stereo 16-bit
        // at 22050 Hz gives a 4-byte frame, so 88200 bytes are 88200000 / 4 / 22050 = 1000 ms. The
        // long product keeps bytes times 1000 from overflowing an int.
        final int frameSize = channelCount * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2);
        return (int) (1000L * bytes / frameSize / sampleRate);
    }
}
