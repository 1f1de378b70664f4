package com.elmeno.ui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: starts the MIDlet in MicroEmulator's Headless mode, as the phone would, and
 * drives it by keys and commands. The MIDlet's classes come from MicroEmulator's own class
 * loader, so they are reached by reflection.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	static final File HOME = new File(System.getProperty("user.home"), ".microemulator");

	static Object midlet;

	/** Starts the MIDlet; fresh wipes the record stores left by earlier starts. */
	static void start(boolean fresh) throws Exception {
		stop();
		if (fresh) delete(HOME);
		Headless.main(new String[] { "--quiet", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
				"--propertiesjad", "target/classes/META-INF/MANIFEST.MF",
				"--appclasspath", "target/classes", "com.elmeno.ui.FlashCardMidLet" });
		midlet = MIDletBridge.getCurrentMIDlet();
		waitFor("splash", () -> is(current(), "SplashScreen"));
	}

	/** Starts the MIDlet and passes the splash screen to the cards. */
	static void startCards(boolean fresh) throws Exception {
		start(fresh);
		key(FIRE);
		waitFor("card screen", () -> is(current(), "GameScreen"));
	}

	static void stop() {
		if (midlet != null && !get(midlet, "state").equals(FlashCardMidLet.STATE_DESTROY)) {
			try { MIDletBridge.getMIDletAccess().destroyApp(true); } catch (Exception e) { }
		}
		midlet = null;
	}

	/** The MIDlet's deck of cards. */
	static Object deck() {
		return get(midlet, "deck");
	}

	/** The width of the card screen's first line of kanji images, as last drawn. */
	static int kanjiWidth() {
		return ((Image) ((Object[]) get(midlet, "kanjiImages"))[0]).getWidth();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static boolean is(Object o, String simpleName) {
		return o != null && o.getClass().getSimpleName().equals(simpleName);
	}

	/** Presses and releases a key, then waits until the phone has handled it. */
	static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	/** Chooses the command of the current screen that has this label. */
	static void command(String label) throws Exception {
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				display().commandAction(c, d);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	/** Chooses an item of the current List, as its select key does. */
	static void choose(String item) throws Exception {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(item)) {
				list.setSelectedIndex(i, true);
				display().commandAction((Command) get(list, "selCommand"), list);
				settle();
				return;
			}
		}
		throw new AssertionError("no item " + item + " on " + list.getTitle());
	}

	/**
	 * Waits until the phone has handled the events before this call and those that they queued
	 * (a new screen queues the old one's hideNotify), and painted.
	 */
	static void settle() throws Exception {
		for (int round = 0; round < 3; round++) {
			final CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(done::countDown);
			done.await(10, TimeUnit.SECONDS);
		}
		display().serviceRepaints();
	}

	/** Covers the current screen with another and shows it again: its drawing thread from before ends, and a new one draws. */
	static void coverAndShowAgain() throws Exception {
		Displayable shown = current();
		Thread before = (Thread) get(shown, "animThread");
		display().getDisplay().setCurrent(new Form("over"));
		settle();
		display().getDisplay().setCurrent(shown);
		settle();
		waitFor("the first drawing thread to end", () -> !before.isAlive());
		if (!((Thread) get(shown, "animThread")).isAlive()) throw new AssertionError("no drawing thread after showing again");
	}

	/** The phone's screen as it was last painted. */
	static BufferedImage screen() {
		return (BufferedImage) ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
	}

	/** Counts the pixels near this colour (text is smoothed) in a band of the screen. */
	static int pixels(int rgb, int top, int bottom) {
		BufferedImage screen = screen();
		int n = 0;
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < screen.getWidth(); x++) {
				int near = 0;
				for (int shift = 0; shift < 24; shift += 8)
					if (Math.abs((screen.getRGB(x, y) >> shift & 0xFF) - (rgb >> shift & 0xFF)) <= 80) near++;
				if (near == 3) n++;
			}
		return n;
	}

	interface Check { boolean ok() throws Exception; }

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static Object get(Object o, String name) {
		try {
			Class c = o instanceof Class ? (Class) o : o.getClass();
			while (true) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(o instanceof Class ? null : o);
				} catch (NoSuchFieldException e) {
					c = c.getSuperclass();
					if (c == null) throw e;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls a method by name and argument count, on an object or a class. */
	static Object call(Object o, String name, Object... args) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		for (Method m : c.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(o instanceof Class ? null : o, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** A class of the MIDlet, from its own class loader. */
	static Class type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) for (File c : files) delete(c);
		f.delete();
	}
}
