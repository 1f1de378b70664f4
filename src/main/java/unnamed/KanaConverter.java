package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class KanaConverter {

  // -----------------------------------------------------------------------
  //  Static tables – populated once by loadTable()
  // -----------------------------------------------------------------------
  private static String    dataPath       = "/res/HiraganaRomanji.xml";

  private static Hashtable romanjiKeys    = new Hashtable();
  private static Hashtable hiraganaByRomanji  = new Hashtable();
  private static Hashtable romanjiByHiragana  = new Hashtable();
  private static Hashtable unicodeByRomanji   = new Hashtable();
  private static Hashtable rowByRomanji       = new Hashtable();

  // -----------------------------------------------------------------------
  //  Loading
  // -----------------------------------------------------------------------

  /**
   * Parse the XML data file and populate all lookup tables.
   * A simple indexOf-based scan is used instead of a full XML DOM parser.
   */
  public static void loadTable() throws Exception {
    try {
      String data = ResourceReader.readText(dataPath, true);
      int pos = 0;

      while (pos != -1) {
        pos = data.indexOf("<map", pos);

        int nextMap = data.indexOf("<map", pos + 4);
        if (nextMap == -1) nextMap = Integer.MAX_VALUE;

        if (pos != -1) {
          String hiragana = readAttribute(data, pos, "hiragana", nextMap);
          String romanji  = readAttribute(data, pos, "romanji",  nextMap);
          String unicode  = readAttribute(data, pos, "unicode",  nextMap);
          String row      = readAttribute(data, pos, "line",     nextMap);

          romanjiKeys.put(romanji, romanji);
          hiraganaByRomanji.put(romanji, hiragana);
          romanjiByHiragana.put(hiragana, romanji);
          if (unicode != null) {
            unicodeByRomanji.put(romanji, unicode);
          }
          if (row != null) {
            rowByRomanji.put(romanji, row);
          }
          pos += 4; // move past "<map"
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e.toString());
    }
  }

  /**
   * Read an XML attribute  name="value"  starting from {@code start}.
   * Returns null if the attribute is absent before {@code limit}.
   */
  private static String readAttribute(String data, int start,
                                      String name, int limit) {
    String key  = name + "=";
    int    pos  = data.indexOf(key, start);
    if (pos == -1)  return null;
    if (pos > limit) return null;

    int valStart = pos + name.length() + 2; // +2 for the = and "
    int valEnd   = data.indexOf("\"", valStart);
    if (valEnd == -1) return null;

    return data.substring(valStart, valEnd);
  }

  // -----------------------------------------------------------------------
  //  Conversion
  // -----------------------------------------------------------------------

  /**
   * Convert a romanji string to its kana string by tokenising the input
   * (handling っ doubling and the ん rule) then converting
   * each token to a kana character via its unicode code point.
   *
   * @param romanji romanji string to convert
   * @return        the converted kana string
   */
  public static String toKana(String romanji) {
    String result = "";

    try {
      Vector tokens = tokenize(romanji);
      Enumeration e = tokens.elements();

      while (e.hasMoreElements()) {
        String token = (String) e.nextElement();
        result += (char) unicodeOf(token);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  // -----------------------------------------------------------------------
  //  Pure-string helpers
  // -----------------------------------------------------------------------

  /**
   * Apply the っ / ん / い sound-change rules to an i-form mora, and add
   * ta/te to し. Returns the past (ta/da) ending when {@code past} is true,
   * otherwise the te/de ending; other moras are returned unchanged.
   */
  public static String taTeForm(String mora, boolean past) {
    if (mora.equals("chi") || mora.equals("ri") || mora.equals("i")) {
      return past ? "tta" : "tte";
    }
    if (mora.equals("bi") || mora.equals("mi") || mora.equals("ni")) {
      return past ? "nda" : "nde";
    }
    if (mora.equals("ki")) {
      return past ? "ita" : "ite";
    }
    if (mora.equals("gi")) {
      return past ? "ida" : "ide";
    }
    if (mora.equals("shi")) {
      return past ? "shita" : "shite";
    }
    return mora;
  }

  /**
   * Replace the vowel of {@code romanji} with {@code vowel}.
   * <br>For a single-vowel mora return the vowel alone ("wa" for 'a').
   * <br>Otherwise take the first letter of the mora's row from the table
   * and append the new vowel.
   * <br>Special cases: t + i → chi,  s + i → shi.
   */
  public static String applyVowel(String romanji, char vowel) {
    // Single-character vowel-only form
    if (romanji.length() == 1) {
      return vowel == 'a' ? "wa" : String.valueOf(vowel);
    }

    // Mora form: row letter + new vowel
    String row = (String) rowByRomanji.get(romanji);
    String consonant = row.substring(0, 1);
    String result = consonant + vowel;

    // Palatalised shifts
    if (vowel == 'i') {
      if (result.equals("ti")) result = "chi";
      if (result.equals("si")) result = "shi";
    }

    return result;
  }

  // -----------------------------------------------------------------------
  //  Hashtable look-ups
  // -----------------------------------------------------------------------

  /** Return the romanji for a known hiragana character string. */
  public static String romanjiOf(char hiragana) {
    return (String) romanjiByHiragana.get(String.valueOf(hiragana));
  }

  /** Return the unicode code-point for a known romanji string. */
  public static int unicodeOf(String romanji) {
    String s = (String) unicodeByRomanji.get(romanji);
    return Integer.valueOf(s).intValue();
  }

  // -----------------------------------------------------------------------
  //  Tokeniser
  // -----------------------------------------------------------------------

  /**
   * Split a romanji string into a vector of individual kana tokens.
   *
   * <ul>
   *   <li>Handles っ (double consonant) by inserting "ttsu" or "n".</li>
   *   <li>Grows the candidate one letter at a time until it matches
   *       a known mora.</li>
   *   <li>Applies the special ん rule: "n" is only a valid token when it
   *       is the last character in the string, or is NOT followed by a
   *       vowel (otherwise it starts a longer mora such as na or ni).</li>
   * </ul>
   *
   * @param romanji the romanji text to tokenise
   * @return        Vector of kana-token strings
   * @throws Exception if no known mora is found within the allowed length
   */
  private static Vector tokenize(String romanji) throws Exception {
    int    pos   = 0;
    int    pos0  = 0;
    Vector result = new Vector();

    // substring end index is exclusive
    pos = 1;

    while (pos <= romanji.length()) {
      pos0 = pos - 1;

      // ----------------------------------------------------------------
      //  Handle っ – double consonant → ttsu or n
      // ----------------------------------------------------------------
      if ((pos0 + 1 < romanji.length())
          && (romanji.charAt(pos0) == romanji.charAt(pos0 + 1))
          && !isVowel(romanji.charAt(pos0))) {

        if (romanji.charAt(pos0) == 'n') {
          result.addElement("n");
        } else {
          result.addElement("ttsu");
        }
        pos0++;
        pos++;
      }

      // ----------------------------------------------------------------
      //  Extract the candidate substring
      // ----------------------------------------------------------------
      String candidate;
      boolean scanning = true;

      while (scanning) {
        candidate = romanji.substring(pos0, pos);
        char firstChar = candidate.charAt(0);

        // Punctuation marks are skipped (stop scanning)
        if (!isPunctuation(firstChar)) {
        	if (romanjiKeys.get(candidate) != null) {
                // Special handling for ん:
                // Only valid as a token when at end-of-string or when
                // the next char is NOT a vowel
                if (candidate.equals("n") && candidate.length() == 1) {
                  if (pos0 == romanji.length() - 1) {
                    // last character → ん
                    result.addElement(candidate);
                    scanning = false;
                  } else if (!isVowel(romanji.charAt(pos))) {
                    // next char is a consonant → ん
                    result.addElement(candidate);
                    scanning = false;
                  }
                  // else: next char is a vowel – keep scanning
                  // to find the longer mora
                } else {
                  result.addElement(candidate);
                  scanning = false;
                }
              }
        } else {
        	scanning = false;
        }

        pos++;

        if (pos - pos0 > 5) {
          throw new Exception("Cannot have r char>3:" + candidate);
        }
      }
    }

    return result;
  }

  private static boolean isVowel(char c) {
	  char[] vowels = { 'a', 'e', 'i', 'o', 'u', 'y'} ;
	  for (int i=0; i < vowels.length;i++) {
		  if (vowels[i] == c) {
			  return true;
		  }
	  }
	  return false;

  }

  private static boolean isPunctuation(char c) {
	  char[] punctuation = { '.', '~'} ;
	  for (int i=0; i < punctuation.length;i++) {
		  if (punctuation[i] == c) {
			  return true;
		  }
	  }
	  return false;
  }
}
