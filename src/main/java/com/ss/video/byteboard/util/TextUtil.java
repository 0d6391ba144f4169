/*
 * Text helpers for the text panel: an input filter that drops emoji and caps the length.
 */
package com.ss.video.byteboard.util;

import android.text.InputFilter;
import android.text.Spanned;

public class TextUtil {

    /**
     * Drops emoji (supplementary characters, variation selectors and joiners) from typed text and
     * cuts what remains so the whole text stays within maxLength chars.
     */
    public static class LengthAndEmojiFilter implements InputFilter {

        private final int maxLength;

        public LengthAndEmojiFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; ) {
                int codePoint = Character.codePointAt(source, i);
                if (!isEmoji(codePoint)) {
                    kept.appendCodePoint(codePoint);
                }
                i += Character.charCount(codePoint);
            }
            int room = maxLength - (dest.length() - (dend - dstart));
            if (room <= 0) {
                return "";
            }
            if (kept.length() > room) {
                kept.setLength(room);
            }
            if (kept.length() == end - start) {
                // Nothing removed: keep the source as it is.
                return null;
            }
            return kept.toString();
        }

        private static boolean isEmoji(int codePoint) {
            return Character.isSupplementaryCodePoint(codePoint)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
                    || codePoint == 0x200D;
        }
    }
}
