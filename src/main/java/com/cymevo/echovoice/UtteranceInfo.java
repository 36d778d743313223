package com.cymevo.echovoice;

import android.os.Bundle;

/**
 * Contains information about the utterance being synthesized.
 */
public final class UtteranceInfo {

    /**
     * The text to be synthesized.
     */
    private final CharSequence text;

    private int startOffset;  // start position of current word in text
    private int endOffset;    // end position of current word in text
    private int wordIndex;    // count of currently read words
    private int wordCount;    // count of all words in text
    private int phonemeCount; // count of all phonemes in text

    private final Bundle extras;

    public UtteranceInfo(CharSequence text, Bundle extras) {
        this.text = text;
        this.extras = new Bundle(extras);
    }

    // -------------------------- Get --------------------------

    /**
     * The text to be synthesized.
     */
    public CharSequence getText() {
        return this.text;
    }

    /**
     * Get all words count of the text.
     *
     * @return count of all words in text
     */
    public int getWordCount() {
        return this.wordCount;
    }

    /**
     * Get synthesize word position in text.
     *
     * @return end position of current word in text
     */
    public int getEndOffset() {
        return this.endOffset;
    }

    /**
     * Start offset of current word being synthesized in text.
     *
     * @return start position of current word in text
     */
    public int getStartOffset() {
        return this.startOffset;
    }

    /**
     * Get current word index of being synthesized.
     *
     * @return count of currently read words
     */
    public int getWordIndex() {
        return this.wordIndex;
    }

    // -------------------------- Set, for internal use only --------------------------
    void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    void setPhonemeCount(int phonemeCount) {
        this.phonemeCount = phonemeCount;
    }

    void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }


}
