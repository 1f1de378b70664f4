/*
 * Drives the running MIDlet through the Phone harness to check the card screen: each test starts
 * it either fresh, with stored data wiped, or not, to read back what an earlier run saved. It then
 * sends keys and commands and reads fields of the MIDlet and its deck by reflection. The @After
 * hook stops the MIDlet after every test. Two tests build a CardDeck directly, without the phone,
 * to check shuffle on its own.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import unnamed.CardDeck;
import unnamed.Word;

/** Start, browsing the cards, Options, Shuffle, About and Exit. */
public class CardScreenTest {
	/**
	 * Runs after failing tests too, so a MIDlet left running is destroyed before the next test
	 * starts its own.
	 */
	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Reflective call to the deck's no-argument current method; it returns whatever object that
	 * method gives back.
	 */
	static Object card() throws Exception {
		return Phone.call(Phone.deck(), "current");
	}

	/**
	 * Reads a field of the running MIDlet instance by name; a missing field makes Phone.get throw,
	 * and a field that is not a Boolean fails the cast.
	 */
	static boolean flag(String name) {
		return ((Boolean) Phone.get(Phone.midlet, name)).booleanValue();
	}

	@Test
	public void splashOkLoadsTheBuiltInDeckAndShowsTheCards() throws Exception {
		// start(true) stops at the splash screen, so OK is the step under test here.
		Phone.start(true);
		Phone.command("OK");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
		assertEquals("Set-1.xml", Phone.get(Phone.deck(), "name"));
		assertEquals(6, Phone.call(Phone.deck(), "cardCount"));
		assertEquals("飲む", Phone.get(card(), "kanji"));
		// Counts near-red pixels in screen rows 0 to 219 of the last paint; zero means no red text
		// reached that band.
		assertEquals("no error drawn", 0, Phone.pixels(0xFF0000, 0, 220));
	}

	@Test
	public void aKeyWhileTheSettingsStillLoadWaitsForThemAndShowsTheCards() throws Exception {
		Phone.start(true);
		// The test thread holds the settings object's lock through load and for half a second
		// after the key, so any code that locks settings is blocked while the key is handled; the
		// card screen is only expected after the lock is released.
		Object settings = Phone.get(Phone.midlet, "settings");
		synchronized (settings) {
			Phone.call(settings, "load");
			Phone.display().keyPressed(Phone.FIRE);
			Phone.display().keyReleased(Phone.FIRE);
			Thread.sleep(500);
		}
		// Polled for up to 15 seconds, because the screen change may come on another thread after
		// the lock is dropped.
		Phone.waitFor("card screen", () -> Phone.is(Phone.current(), "GameScreen"));
	}

	@Test
	public void keysBrowseTurnAndToggleTheCard() throws Exception {
		Phone.startCards(true);
		// Two RIGHT presses move the index from 0 to 2; LEFT then brings it back to index 1, the
		// card 食べる.
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.RIGHT);
		assertEquals(2, Phone.get(Phone.deck(), "index"));
		Phone.key(Phone.LEFT);
		assertEquals("食べる", Phone.get(card(), "kanji"));
		// FIRE flips showingFront, and a second FIRE flips it back.
		Phone.key(Phone.FIRE);
		assertFalse(flag("showingFront"));
		Phone.key(Phone.FIRE);
		assertTrue(flag("showingFront"));
		Phone.key(Phone.UP);
		assertFalse(flag("showHiragana"));
		Phone.key(Phone.DOWN);
		assertTrue(flag("showRomanji"));
		// From index 1, the first LEFT reaches index 0 and the second wraps to the last card, 本.
		Phone.key(Phone.LEFT);
		Phone.key(Phone.LEFT);
		assertEquals("LEFT from the first card goes to the last", "本", Phone.get(card(), "kanji"));
		// exampleState is a static field, so it is read from the MIDlet's class; one NUM3 gives
		// the hiragana state and three give the kanji state.
		Phone.key(Canvas.KEY_NUM3);
		assertEquals(FlashCardMidLet.STATE_EXAMPLE_HIRAGANA, Phone.get(Phone.midlet.getClass(), "exampleState"));
		Phone.key(Canvas.KEY_NUM3);
		Phone.key(Canvas.KEY_NUM3);
		assertEquals(FlashCardMidLet.STATE_EXAMPLE_KANJI, Phone.get(Phone.midlet.getClass(), "exampleState"));
		assertEquals("no error drawn", 0, Phone.pixels(0xFF0000, 0, 220));
	}

	/**
	 * Opens Options, which must list eight entries, sets each check from flags in list order and
	 * confirms with OK; flags holds one value per entry.
	 */
	static void setOptions(boolean... flags) throws Exception {
		Phone.command("Options");
		List options = (List) Phone.current();
		assertEquals(8, options.size());
		options.setSelectedFlags(flags);
		Phone.command("OK");
	}

	@Test
	public void optionsApplyToTheCardsAndAreKeptAcrossExitAndStart() throws Exception {
		Phone.startCards(true);
		// The first seven flags match the seven MIDlet fields in names by position; the eighth,
		// false here, is read back as the static soundOn.
		boolean[] chosen = { false, true, true, false, true, false, true, false };
		setOptions(chosen);
		String[] names = { "showKanji", "showHiragana", "showRomanji", "showVerbGroup", "showExamples", "showCardCount", "showCardStats" };
		for (int i = 0; i < names.length; i++) assertEquals(names[i], chosen[i], flag(names[i]));
		assertFalse(((Boolean) Phone.get(Phone.midlet.getClass(), "soundOn")).booleanValue());
		// Exit, then a start without wiping storage, must read the same choices back.
		Phone.command("Exit");
		Phone.startCards(false);
		for (int i = 0; i < names.length; i++) assertEquals(names[i], chosen[i], flag(names[i]));
		assertFalse(((Boolean) Phone.get(Phone.midlet.getClass(), "soundOn")).booleanValue());
	}

	@Test
	public void kanjiTurnedBackOnDrawsTheCurrentCard() throws Exception {
		Phone.startCards(true);
		// Kanji is hidden, the deck moves from 飲む to 食べる, then kanji is shown again; a first kanji
		// image 48 pixels wide, three 16-pixel glyphs, shows the redraw used the new current card.
		setOptions(false, true, false, true, true, true, true, true);
		Phone.key(Phone.RIGHT);
		setOptions(true, true, false, true, true, true, true, true);
		assertEquals("three glyphs of 食べる, not two of 飲む", 3 * 16, Phone.kanjiWidth());
	}

	@Test
	public void shuffleReordersTheSameCards() throws Exception {
		Phone.startCards(true);
		// A copy, so the old order is kept even if the deck reorders its own Vector in place.
		Vector before = new Vector((Vector) Phone.get(Phone.deck(), "cards"));
		// Shuffles up to 20 times and stops at the first changed order, since one random shuffle
		// can leave the order as it was.
		for (int i = 0; i < 20 && before.equals(Phone.get(Phone.deck(), "cards")); i++) Phone.command("Shuffle");
		Vector after = (Vector) Phone.get(Phone.deck(), "cards");
		assertNotEquals(before, after);
		// Same size and every earlier card still present: no card lost or added.
		assertTrue(after.containsAll(before) && after.size() == before.size());
	}

	@Test
	public void everyShuffleReorders() {
		// A 30-word deck built without the phone; each of 20 shuffles in a row must change the
		// order.
		CardDeck deck = new CardDeck();
		for (int i = 0; i < 30; i++) deck.addCard(new Word("k" + i, "h" + i, "r" + i, "e" + i, "", "", ""));
		for (int i = 0; i < 20; i++) {
			Vector before = new Vector(deck.cards);
			deck.shuffle();
			assertFalse("shuffle " + i + " left the order as it was", before.equals(deck.cards));
		}
	}

	/**
	 * Joins the text of every item in order; any item that is not a StringItem fails the cast.
	 */
	static String text(Form form) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < form.size(); i++) sb.append(((StringItem) form.get(i)).getText());
		return sb.toString();
	}

	@Test
	public void aboutShowsTheMidletAttributesOnceAndOkGoesBack() throws Exception {
		Phone.startCards(true);
		Phone.command("About");
		Form about = (Form) Phone.current();
		assertTrue(text(about), text(about).contains("FlashCards version 1.0\nBy elmeno\n"));
		// The same Form is checked after reopening, so text appended a second time would show as a
		// larger item count.
		int items = about.size();
		Phone.command("Ok");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
		Phone.command("About");
		assertEquals("opened again, the text stands once", items, about.size());
	}

	@Test
	public void exitSavesTheSettingsAndEndsTheMidlet() throws Exception {
		Phone.startCards(true);
		// DOWN sets showRomanji, which Exit must save before the MIDlet ends and the unwiped start
		// then reads back.
		Phone.key(Phone.DOWN);
		Object midlet = Phone.midlet;
		Phone.command("Exit");
		// state is read as a static field; after Exit the emulator's current MIDlet is no longer
		// this instance.
		assertEquals(FlashCardMidLet.STATE_DESTROY, Phone.get(midlet.getClass(), "state"));
		assertNotEquals(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
		Phone.startCards(false);
		assertTrue(flag("showRomanji"));
	}
}
