/*
 * Checks that the detector tells English from Japanese, both through detect and detectMain.
 */
package net.alromex.database.textSearch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LanguageDetectTest {

	@Test
	void tellsEnglishFromJapaneseAndGivesNullForTooShortText() {
		LanguageDetect detect = LanguageDetect.getLanguageDetect();
		assertEquals("en", detect.detect("Black played a strong move in the corner and white had to defend the group."));
		assertEquals("ja", detect.detect("黒は隅に強い手を打ち、白は石を守らなければならなかった。"));
		assertEquals("ja", detect.detectMain("黒は隅に強い手を打ち、白は石を守らなければならなかった。"));
		// Digits and spaces alone give null.
		assertNull(detect.detect("12 34"));
	}
}
