package app.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Text cleanup for stored titles, mail input and search keys.
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /**
     * Unicode NFKC form without surrounding blanks: full-width letters and digits become
     * half-width, half-width kana full-width. null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFKC).trim();
    }

    /**
     * Folds the variants of one search word into one form: letters to lower case, katakana to
     * hiragana.
     */
    public static String collapse(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append(c >= '\u30a1' && c <= '\u30f6' ? (char) (c - 0x60) : c);
        }
        return sb.toString();
    }

    /** Keeps letters and digits only, so punctuation and symbols do not decide a match. */
    public static String sanitize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (Character.isLetterOrDigit(cp) || cp == '\u30fc') {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }
}
