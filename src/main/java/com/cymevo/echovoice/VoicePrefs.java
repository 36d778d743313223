/*
 * Reads and writes voice settings kept in the device-protected default preferences. Most values
 * are strings parsed by PrefUtils, with keys and defaults taken from string resources, while SN,
 * secret key and key type use fixed keys. updateSummary builds a tag string from the current
 * settings, and buildSummarySuffix adds voice tags to it.
 */
package com.cymevo.echovoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class VoicePrefs implements com.yarolegovich.mp.a.h {
    private final Map<String, Integer> cache = new HashMap<>();

    private final Context context;
    private final SharedPreferences preferences;
    private final Resources resources;

    /**
     * Resolved from resources once, at construction.
     */
    public final String voiceNameKey;
    public final String voiceNameDefault;
    public final String englishVoiceNameKey;
    public final String englishVoiceNameDefault;
    public final String speechSpeedKey;
    public final String speechSpeedDefault;
    public final String englishSpeedKey;
    public final String englishSpeedDefault;
    public final String speechVolumeKey;
    public final String speechVolumeDefault;
    public final String speechPitchKey;
    public final String speechPitchDefault;
    public final String readDigitKey;
    public final String readDigitDefault;
    public final String speakStyleKey;
    public final String speakStyleDefault;
    public final String readWordKey;
    public final String readWordDefault;

    /**
     * Written inside synchronized updateSummary and read without the lock in buildSummarySuffix;
     * volatile makes the new string visible to readers.
     */
    private volatile String summary = "";

    public VoicePrefs(@NonNull Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.preferences = PrefUtils.getPreferences(context);
        this.voiceNameKey = context.getString(R.string.pref_voice_name_key);
        this.voiceNameDefault = context.getString(R.string.pref_voice_name_default);
        this.englishVoiceNameKey = context.getString(R.string.pref_english_voice_name_key);
        this.englishVoiceNameDefault = context.getString(R.string.pref_english_voice_name_default);
        this.speechSpeedKey = context.getString(R.string.pref_speech_speed_key);
        this.speechSpeedDefault = context.getString(R.string.pref_speech_speed_default);
        this.englishSpeedKey = context.getString(R.string.pref_english_speed_key);
        this.englishSpeedDefault = context.getString(R.string.pref_english_speed_default);
        this.speechVolumeKey = context.getString(R.string.pref_speech_volume_key);
        this.speechVolumeDefault = context.getString(R.string.pref_speech_volume_default);
        this.speechPitchKey = context.getString(R.string.pref_speech_pitch_key);
        this.speechPitchDefault = context.getString(R.string.pref_speech_pitch_default);
        this.readDigitKey = context.getString(R.string.pref_read_digit_key);
        this.readDigitDefault = context.getString(R.string.pref_read_digit_default);
        this.speakStyleKey = context.getString(R.string.pref_speak_style_key);
        this.speakStyleDefault = context.getString(R.string.pref_speak_style_default);
        this.readWordKey = context.getString(R.string.pref_read_word_key);
        this.readWordDefault = context.getString(R.string.pref_read_word_default);
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public int getKeyType() {
        // Stored with putInt, unlike the resource-keyed settings, which are read as strings.
        return preferences.getInt("key_type", 0);
    }

    public int getPitch() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_speech_pitch_key, R.string.pref_speech_pitch_default);
    }

    public int getReadDigit() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_read_digit_key, R.string.pref_read_digit_default);
    }

    public int getReadWord() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_read_word_key, R.string.pref_read_word_default);
    }

    public String getSn() {
        return preferences.getString("sn", "");
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getSecretKey() {
        return preferences.getString("secret_key", "");
    }

    public int getSpeakStyle() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_speak_style_key, R.string.pref_speak_style_default);
    }

    public int getSpeechSpeed() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_speech_speed_key, R.string.pref_speech_speed_default);
    }

    public int getVoiceName() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_voice_name_key, R.string.pref_voice_name_default);
    }

    public int getSpeechVolume() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_speech_volume_key, R.string.pref_speech_volume_default);
    }

    public int getEnglishSpeed() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_english_speed_key, R.string.pref_english_speed_default);
    }

    public int getEnglishVoiceName() {
        return PrefUtils.getIntPreference(preferences, resources, R.string.pref_english_voice_name_key, R.string.pref_english_voice_name_default);
    }

    /**
     * Rebuilds the tags from the stored settings. Example: English voice 0, readDigit 0,
     * speakStyle 1, readWord 0 gives "[g1][n0][f1][h0]"; with English voice 2 the result is
     * "[g1][me2][n0][f1][h0]".
     */
    public synchronized void updateSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("[g1]");
        int englishVoice = getEnglishVoiceName();
        if (englishVoice != 0) {
            sb.append("[me").append(englishVoice).append("]");
        }
        sb.append("[n").append(getReadDigit()).append("]");
        sb.append("[f").append(getSpeakStyle()).append("]");
        sb.append("[h").append(getReadWord()).append("]");
        summary = sb.toString();
    }

    /**
     * Builds the summary on first use. When the summary has no English tag, voices 3, 54 and 55
     * also get "[me20]". Example: voice 3 with no English voice gives
     * "[g1][n0][f1][h0][mc3][me20]".
     */
    public String buildSummarySuffix(int voiceName) {
        if (TextUtils.isEmpty(summary)) {
            updateSummary();
        }
        String voiceTag = "[mc" + voiceName + "]";
        // Only the [me tag can contain "me", since the other tags use g, n, f and h.
        if (summary.indexOf("me") >= 0) {
            return summary + voiceTag;
        }
        if (voiceName == 3 || voiceName == 54 || voiceName == 55) {
            return summary + voiceTag + "[me20]";
        }
        return summary + "[mc" + voiceName + "]";
    }

    public void setSecretKey(String value) {
        // apply updates the in-memory values at once and writes them to disk asynchronously.
        preferences.edit().putString("secret_key", value).apply();
    }

    public void setKeyType(int value) {
        preferences.edit().putInt("key_type", value).apply();
    }

    public void setSn(String value) {
        preferences.edit().putString("sn", value).apply();
    }

    @Override
    public void a(String key, String value) {
        // Writes any key as a string with apply, in the same way as the typed setters.
        preferences.edit().putString(key, value).apply();
    }
}
