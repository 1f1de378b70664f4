/*
 * Checks the study screen that NUM1 opens on the card screen, and the forms Conjugator returns. On
 * the built-in deck, NUM1 on the first card, a verb, opens a StudyCanvas whose cardList holds the
 * forms, while on 静か and 本 it shows an alert that leaves by itself. The last test builds Word and
 * Conjugator through the MIDlet's class loader and compares one field of each returned form with
 * the expected plain or polite forms.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** GAME_A on the card screen, and the forms that Conjugator builds. */
public class ConjugationTest {
	@After
	public void stop() {
		Phone.stop();
	}

	@Test
	public void gameAOnAVerbOpensTheStudyScreen() throws Exception {
		Phone.startCards(true);
		// The screen change and the filling of cardList can come after the key has settled, so
		// both are polled.
		Phone.key(Canvas.KEY_NUM1);
		Phone.waitFor("study screen", () -> Phone.is(Phone.current(), "StudyCanvas") && Phone.get(Phone.current(), "cardList") != null);
		Object study = Phone.current();
		// Entry 0 of cardList changes from the dictionary form 飲む to 飲みます after DOWN.
		assertEquals("飲む", Phone.get(((Object[]) Phone.get(study, "cardList"))[0], "kanji"));
		Phone.key(Phone.DOWN);
		assertEquals("飲みます", Phone.get(((Object[]) Phone.get(study, "cardList"))[0], "kanji"));
		// UP goes back, and FIRE must leave both showKana and showReading true; OK then returns to
		// the cards.
		Phone.key(Phone.UP);
		Phone.key(Phone.FIRE);
		assertTrue((Boolean) Phone.get(study, "showKana") && (Boolean) Phone.get(study, "showReading"));
		Phone.command("OK");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
	}

	@Test
	public void coveredAndShownAgainTheStudyScreenDrawsFromOneThread() throws Exception {
		Phone.startCards(true);
		Phone.key(Canvas.KEY_NUM1);
		Phone.waitFor("study screen", () -> Phone.is(Phone.current(), "StudyCanvas"));
		// Covers the study screen with a Form and shows it again, then requires the old animThread
		// to end and a new one to be alive.
		Phone.coverAndShowAgain();
	}

	@Test
	public void gameAOnANaAdjectiveOrANounShowsTheAlert() throws Exception {
		Phone.startCards(true);
		// Four RIGHT presses from the first card reach 静か; each loop pass then moves one card on,
		// to 本.
		for (int i = 0; i < 4; i++) Phone.key(Phone.RIGHT);
		for (String kanji : new String[] { "静か", "本" }) {
			assertEquals(kanji, Phone.get(Phone.call(Phone.deck(), "current"), "kanji"));
			Phone.key(Canvas.KEY_NUM1);
			// The alert is current right after the key; it is not dismissed, so the test waits for
			// it to give way to the card screen.
			assertTrue(((Alert) Phone.current()).getString().startsWith("Only available for"));
			Phone.waitFor("the cards again", () -> Phone.is(Phone.current(), "GameScreen"));
			Phone.key(Phone.RIGHT);
		}
	}

	/**
	 * Builds a Word from seven strings, in the order the tests pass them: kanji, kana, romanji,
	 * English, verb group and two more, the sixth being i for the adjective. Conjugator is made
	 * with the first constructor reflection lists, its public polite field set, and the named
	 * String field of each form from conjugate is returned.
	 */
	static String[] forms(boolean polite, String field, String... word) throws Exception {
		Class[] strings = new Class[7];
		Arrays.fill(strings, String.class);
		// The cast to Object[] spreads the seven strings as seven arguments instead of passing one
		// array.
		Object w = Phone.type("unnamed.Word").getConstructor(strings).newInstance((Object[]) word);
		Object conjugator = Phone.type("unnamed.Conjugator").getConstructors()[0].newInstance(w);
		Phone.type("unnamed.Conjugator").getField("polite").setBoolean(conjugator, polite);
		Object[] forms = (Object[]) Phone.call(conjugator, "conjugate");
		String[] result = new String[forms.length];
		for (int i = 0; i < forms.length; i++) result[i] = (String) Phone.get(forms[i], field);
		return result;
	}

	@Test
	public void formsOfEachKindPlainAndPolite() throws Exception {
		// The MIDlet only has to run so type can reach its class loader; no screen is used.
		Phone.start(true);
		// godan, through the kana table: the a-row and i-row kana, and the sound changes of the past
		assertArrayEquals(new String[] { "飲む", "飲まない", "飲んだ", "飲まなかった" }, forms(false, "kanji", "飲む", "のむ", "nomu", "to drink", "1", "", ""));
		// Polite group 1 forms take the i-row kana before ます: のむ gives のみます.
		assertArrayEquals(new String[] { "のみます", "のみません", "のみました", "のみませんでした" }, forms(true, "hiragana", "飲む", "のむ", "nomu", "to drink", "1", "", ""));
		assertArrayEquals(new String[] { "買う", "買わない", "買った", "買わなかった" }, forms(false, "kanji", "買う", "かう", "kau", "to buy", "1", "", ""));
		assertArrayEquals(new String[] { "書く", "書かない", "書いた", "書かなかった" }, forms(false, "kanji", "書く", "かく", "kaku", "to write", "1", "", ""));
		assertArrayEquals(new String[] { "待ちます", "待ちません", "待ちました", "待ちませんでした" }, forms(true, "kanji", "待つ", "まつ", "matsu", "to wait", "1", "", ""));
		assertArrayEquals(new String[] { "話す", "話さない", "話した", "話さなかった" }, forms(false, "kanji", "話す", "はなす", "hanasu", "to speak", "1", "", ""));
		assertArrayEquals(new String[] { "nomu", "nomanai", "nonda", "nomanakatta" }, forms(false, "romanji", "飲む", "のむ", "nomu", "to drink", "1", "", ""));
		assertArrayEquals(new String[] { "nomimasu", "nomimasen", "nomimashita", "nomimasendeshita" }, forms(true, "romanji", "飲む", "のむ", "nomu", "to drink", "1", "", ""));
		// ichidan
		assertArrayEquals(new String[] { "食べる", "食べない", "食べた", "食べなかった" }, forms(false, "kanji", "食べる", "たべる", "taberu", "to eat", "2", "", ""));
		assertArrayEquals(new String[] { "たべます", "たべません", "たべました", "たべませんでした" }, forms(true, "hiragana", "食べる", "たべる", "taberu", "to eat", "2", "", ""));
		assertArrayEquals(new String[] { "taberu", "tabenai", "tabeta", "tabenakatta" }, forms(false, "romanji", "食べる", "たべる", "taberu", "to eat", "2", "", ""));
		// kuru and suru
		assertArrayEquals(new String[] { "くる", "こない", "きた", "こなかった" }, forms(false, "hiragana", "来る", "くる", "kuru", "to come", "3", "", ""));
		assertArrayEquals(new String[] { "来ます", "来ません", "来ました", "来ませんでした" }, forms(true, "kanji", "来る", "くる", "kuru", "to come", "3", "", ""));
		assertArrayEquals(new String[] { "kimasu", "kimasen", "kimashita", "kimasendeshita" }, forms(true, "romanji", "来る", "くる", "kuru", "to come", "3", "", ""));
		assertArrayEquals(new String[] { "勉強する", "勉強しない", "勉強した", "勉強しなかった" }, forms(false, "kanji", "勉強する", "べんきょうする", "benkyousuru", "to study", "3", "", ""));
		assertArrayEquals(new String[] { "benkyoushimasu", "benkyoushimasen", "benkyoushimashita", "benkyoushimasendeshita" }, forms(true, "romanji", "勉強する", "べんきょうする", "benkyousuru", "to study", "3", "", ""));
		// i-adjective, with its English reading
		assertArrayEquals(new String[] { "高い", "高くない", "高かった", "高くなかった" }, forms(false, "kanji", "高い", "たかい", "takai", "tall", "", "i", ""));
		// For an i-adjective the english field wraps the meaning in is or was, with not for the
		// negatives.
		assertArrayEquals(new String[] { "is tall", "is not tall", "was tall", "was not tall" }, forms(false, "english", "高い", "たかい", "takai", "tall", "", "i", ""));
		// For a verb the english field is a tense label, a colon, then the meaning.
		assertArrayEquals(new String[] { "now/future +ve:to eat", "now/future -ve:to eat", "past:to eat", "past -ve:to eat" }, forms(false, "english", "食べる", "たべる", "taberu", "to eat", "2", "", ""));
	}
}
