/*
 * Gives quiz statistics to three words of the built-in deck by calling record directly, then
 * checks the order each sort command leaves and that the card screen redraws the card now at the
 * deck's index. The three unanswered words are compared as a set, since their order among
 * themselves is not checked.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Sort by speed and Sort by need, on the built-in deck with some words answered and some not. */
public class SortTest {
	@After
	public void stop() {
		Phone.stop();
	}

	static Vector cards() {
		return (Vector) Phone.get(Phone.deck(), "cards");
	}

	/** Answers some words, and leaves the last card (本, one glyph) on the screen. */
	static void answerSome() throws Exception {
		Phone.startCards(true);
		for (Object word : cards()) {
			Object stats = Phone.get(word, "stats");
			String romanji = (String) Phone.get(word, "romanji");
			// taberu gets one right at 3000, kuru one right at 1000 and one wrong at 2000, and hon
			// one wrong at 500.
			if (romanji.equals("taberu")) Phone.call(stats, "record", true, 3000L);
			if (romanji.equals("kuru")) {
				Phone.call(stats, "record", true, 1000L);
				Phone.call(stats, "record", false, 2000L);
			}
			if (romanji.equals("hon")) Phone.call(stats, "record", false, 500L);
		}
		// LEFT from the first card wraps to the last, 本, so a later 48-pixel kanji width shows the
		// sort redrew the card at the index.
		Phone.key(Phone.LEFT);
	}

	static String[] order() {
		String[] romanji = new String[cards().size()];
		for (int i = 0; i < romanji.length; i++) romanji[i] = (String) Phone.get(cards().elementAt(i), "romanji");
		return romanji;
	}

	static final HashSet<String> UNANSWERED = new HashSet<String>(Arrays.asList("nomu", "takai", "shizuka"));

	@Test
	public void sortBySpeedPutsTheQuickestFirst() throws Exception {
		answerSome();
		Phone.command("Sort by speed");
		String[] order = order();
		// The unanswered words come first, then hon, kuru and taberu.
		assertEquals(UNANSWERED, new HashSet<String>(Arrays.asList(order).subList(0, 3)));
		assertEquals(Arrays.asList("hon", "kuru", "taberu"), Arrays.asList(order).subList(3, 6));
		assertEquals("the card at the index is drawn: 食べる", 3 * 16, Phone.kanjiWidth());
	}

	@Test
	public void sortByNeedFollowsThePriority() throws Exception {
		answerSome();
		Phone.command("Sort by need");
		String[] order = order();
		// kuru and hon, each with a wrong answer, lead; taberu, with only a right answer, is last.
		assertEquals(Arrays.asList("kuru", "hon"), Arrays.asList(order).subList(0, 2));
		assertEquals(UNANSWERED, new HashSet<String>(Arrays.asList(order).subList(2, 5)));
		assertEquals("taberu", order[5]);
		assertEquals("the card at the index is drawn: 食べる", 3 * 16, Phone.kanjiWidth());
	}
}
