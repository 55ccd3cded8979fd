/*
 * Finds a run in the text that matches a pattern. A pattern initial-consonant jamo matches any
 * precomposed syllable that begins with it, and every other pattern character must match exactly.
 */
package com.rallavio.lib.tag;

// Matches Hangul text against a word of initial consonants (chosung).
public class HangulMatcher {
    private static final char[] chosungTable = {
        0x3131, 0x3132, 0x3134, 0x3137, 0x3138, 0x3139, 0x3141, 0x3142, 0x3143,
        0x3145, 0x3146, 0x3147, 0x3148, 0x3149, 0x314A, 0x314B, 0x314C, 0x314D,
        0x314E
    };

    public static boolean containsChosungMatch(String input, String chosungWord) {
        int inputLength = input.length();
        int chosungWordLength = chosungWord.length();
        // Each start from 0 to endIndex is tried. A pattern longer than the input gives false, and
        // an empty pattern matches any input because j stays at 0, which equals its length.
        int endIndex = inputLength - chosungWordLength;

        if (endIndex >= 0) {
            for (int i = 0; i <= endIndex; i++) {
                int j = 0;
                for (; j < chosungWordLength; j++) {
                    if (isChosung(chosungWord.charAt(j)) && isHangulSyllable(input.charAt(i + j))) {
                        if (toChosung(input.charAt(i + j)) != chosungWord.charAt(j)) {
                            break;
                        }
                    } else if (input.charAt(i + j) != chosungWord.charAt(j)){
                        break;
                    }
				}

                if (j == chosungWordLength) return true;
            }
        }
        return false;
    }

    private static char toChosung(char ch) {
        int syllableValue = ch - 0xAC00;
        // Each initial covers 21*28 = 588 consecutive syllables, e.g. 0xAC00 gives index 0 and
        // 0xD7A3 gives 11171/588 = 18, the last of the 19 entries; callers test isHangulSyllable
        // first, so the index stays in range.
        int chosungIndex = syllableValue / (21 * 28);
        return chosungTable[chosungIndex];
    }

	private static boolean isChosung(char ch) {
		for (char c : chosungTable) {
            if (c == ch) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHangulSyllable(char ch) {
        return ('\uAC00' <= ch) && (ch <= '\uD7A3');
    }
}
