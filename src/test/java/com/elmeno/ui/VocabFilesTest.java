/*
 * Tests loading a vocabulary file from the Vocab files menu: the built-in Set-1.xml, and a file
 * written into the emulator's file system under its home folder, reached by opening folders in the
 * file list. listing and open poll the current List for an item, because a folder's listing can
 * appear after the choice has settled. The local file must become the deck, stay the deck after
 * Exit and an unwiped start, and keep each example's texts apart.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Test;

/** Vocab files: the built-in list, and a local file through the phone's file system. */
public class VocabFilesTest {
	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * True only when the current screen is a List with an item of exactly this text.
	 */
	static Phone.Check listing(String item) {
		return () -> {
			if (!(Phone.current() instanceof List)) return false;
			List list = (List) Phone.current();
			for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(item)) return true;
			return false;
		};
	}

	/** Chooses an item of the file list and waits until the list shows another item. */
	static void open(String item, String shows) throws Exception {
		// choose fires the list's select command; the wait then allows up to 15 seconds for the
		// item named by shows.
		Phone.choose(item);
		Phone.waitFor(item + " to list " + shows, listing(shows));
	}

	@Test
	public void builtInReloadsSet1() throws Exception {
		Phone.startCards(true);
		// Shuffle and RIGHT move away from the first card, so reloading must reset the index to 0
		// and the card to 飲む.
		Phone.command("Shuffle");
		Phone.key(Phone.RIGHT);
		Phone.command("Vocab files");
		Phone.choose("Built-in");
		assertEquals("Built-in Files", ((List) Phone.current()).getTitle());
		Phone.choose("Set-1.xml");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
		assertEquals("Set-1.xml", Phone.get(Phone.deck(), "name"));
		assertEquals(0, Phone.get(Phone.deck(), "index"));
		assertEquals("飲む", Phone.get(Phone.call(Phone.deck(), "current"), "kanji"));
	}

	@Test
	public void loadLocalOpensFoldersAndLoadsTheFileForThisAndTheNextStart() throws Exception {
		Phone.startCards(true);
		// filesystem/c under the emulator home is listed as the root c/.
		File folder = new File(Phone.HOME, "filesystem/c/words");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "mine.xml"));
		// A verb and a noun with two examples, each example holding its native text and kanji,
		// hiragana and romaji texts.
		out.write(("<vocab name=\"mine\">\n<word kanji=\"読む\" hiragana=\"よむ\" romanji=\"yomu\" english=\"to read\" verbgroup=\"1\"/>\n"
				+ "<word kanji=\"本\" hiragana=\"ほん\" romanji=\"hon\" english=\"book\">\n"
				+ "<example><native>A book.</native><foreign type=\"kanji\">本です。</foreign><foreign type=\"hiragana\">ほんです。</foreign><foreign type=\"romaji\">hon desu.</foreign></example>\n"
				+ "<example><native>I read.</native><foreign type=\"kanji\">読む。</foreign><foreign type=\"hiragana\">よむ。</foreign><foreign type=\"romaji\">yomu.</foreign></example>\n"
				+ "</word>\n</vocab>\n").getBytes("UTF-8"));
		out.close();
		Phone.key(Phone.RIGHT);
		Phone.command("Vocab files");
		// Going down to words/, back up twice with .. and down again checks the parent entry at
		// both depths.
		open("Load local", "c/");
		open("c/", "words/");
		open("words/", "mine.xml");
		open("..", "words/");
		open("..", "c/");
		open("c/", "words/");
		open("words/", "mine.xml");
		Phone.choose("mine.xml");
		// Loading may finish after the choice settles, so both the screen and the deck name are
		// polled.
		Phone.waitFor("the cards", () -> Phone.is(Phone.current(), "GameScreen") && "mine.xml".equals(Phone.get(Phone.deck(), "name")));
		assertEquals(2, Phone.call(Phone.deck(), "cardCount"));
		Object book = ((Vector) Phone.get(Phone.deck(), "cards")).elementAt(1);
		assertEquals("本です。", Phone.call(book, "getExampleKanji", 0));
		assertEquals("each example its own kanji, kana and romaji", "読む。よむ。yomu.",
				"" + Phone.call(book, "getExampleKanji", 1) + Phone.call(book, "getExampleHiragana", 1) + Phone.call(book, "getExampleRomaji", 1));
		assertEquals(FlashCardMidLet.STATE_FLASH, Phone.get(Phone.midlet, "state"));
		Phone.settle();
		// 読む is two 16-pixel glyphs, 32 pixels; the cards stood on 食べる, 48 pixels, before the
		// load.
		assertEquals("読む is drawn, not 食べる of the last deck", 2 * 16, Phone.kanjiWidth());
		Phone.command("Exit");
		Phone.startCards(false);
		assertEquals("mine.xml", Phone.get(Phone.deck(), "name"));
		assertEquals("読む", Phone.get(Phone.call(Phone.deck(), "current"), "kanji"));
	}
}
