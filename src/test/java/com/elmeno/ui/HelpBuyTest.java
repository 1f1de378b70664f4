/*
 * Opens the Help and Buy pages from the card screen and checks which text file the page canvas
 * shows, by comparing its currentText with that file read from target/classes/res. waitForPage
 * also needs a cardImage object other than the last one seen, kept in the static shown, so each
 * page turn must redraw. One test lays out text ending in a carriage return through ImageCache
 * directly.
 */
package com.elmeno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** Help and Buy show their pages. */
public class HelpBuyTest {
	@After
	public void stop() {
		Phone.stop();
	}

	/**
	 * Image of the last page waited for; null before the first, and kept across tests.
	 */
	static Object shown;

	/** Waits until the page canvas shows this page, drawn anew. */
	static void waitForPage(final String page) throws Exception {
		final String text = new String(Files.readAllBytes(Paths.get("target/classes/res", page)), StandardCharsets.UTF_8);
		final Object before = shown;
		Phone.waitFor(page, () -> Phone.is(Phone.current(), "CardImageCanvas") && text.equals(Phone.get(Phone.current(), "currentText"))
				&& Phone.get(Phone.current(), "cardImage") != null && Phone.get(Phone.current(), "cardImage") != before);
		shown = Phone.get(Phone.current(), "cardImage");
	}

	@Test
	public void helpPagesTurnByCommandsAndKeys() throws Exception {
		Phone.startCards(true);
		Phone.command("Help");
		waitForPage("help_cards.txt");
		Phone.key(Phone.DOWN);
		// One DOWN press scrolls help_cards up by 10 pixels, to imageY -10; UP returns it to 0.
		assertEquals("a long page scrolls", -10, Phone.get(Phone.current(), "imageY"));
		Phone.key(Phone.UP);
		assertEquals(0, Phone.get(Phone.current(), "imageY"));
		Phone.command("Next");
		waitForPage("help_study.txt");
		Phone.key(Phone.RIGHT);
		waitForPage("help_quiz.txt");
		Phone.key(Phone.RIGHT);
		waitForPage("help_menu.txt");
		Phone.key(Phone.LEFT);
		waitForPage("help_quiz.txt");
		Phone.command("Prev");
		waitForPage("help_study.txt");
		Phone.command("OK");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
	}

	@Test
	public void coveredAndShownAgainTheHelpPageDrawsFromOneThread() throws Exception {
		Phone.startCards(true);
		Phone.command("Help");
		waitForPage("help_cards.txt");
		Phone.coverAndShowAgain();
	}

	@Test
	public void textEndingInACarriageReturnIsLaidOut() throws Exception {
		Phone.start(true);
		Class glyphs = Phone.type("unnamed.ImageCache");
		// layoutLines is called after useAlphaMode, with 100 as its second argument.
		Phone.call(glyphs, "useAlphaMode");
		Image[] lines = (Image[]) Phone.call(glyphs, "layoutLines", "ab\r", 100);
		assertEquals("the line, then the empty one after the carriage return", 2, lines.length);
	}

	@Test
	public void buyShowsItsPageWhereThePhoneDoesNotOpenTheUrl() throws Exception {
		Phone.startCards(true);
		Phone.command("Buy");
		waitForPage("buy.txt");
		Phone.command("OK");
		assertTrue(Phone.is(Phone.current(), "GameScreen"));
	}
}
