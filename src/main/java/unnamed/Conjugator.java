package unnamed;

// ============================================================
//  Conjugator
//  Generates all conjugation forms for a Word object.
//  Call conjugate() to get Word[4]:
//    [0] = now/future  +ve      [1] = now/future  -ve
//    [2] = past        +ve      [3] = past        -ve
// ============================================================
public final class Conjugator {

  private Word word = null;

  /** When true, produces polite masu/masen forms instead of plain form.
      Set before calling conjugate(). */
  public boolean polite = false;
  public Conjugator(Word pWord) { word = pWord; }

  // ---------------------------------------------------------------
  // Dispatch entry point.
  // Returns a 4-element Word[] with a label prefixed to each
  // English field, or null if the word is neither an i-adjective
  // nor a verb of group 1, 2 or 3.
  // ---------------------------------------------------------------
  public final Word[] conjugate() throws Exception {
    if (word.adjective.equals("i"))
      return adjectiveForms();
    if (word.verbGroup.startsWith("1"))
      return godanForms();
    if (word.verbGroup.startsWith("2"))
      return ichidanForms();
    if (word.verbGroup.startsWith("3"))
      return irregularForms();
    return null;
  }

  // ---------------------------------------------------------------
  // I-ADJECTIVES
  // Stem: all chars except last (the い).
  // ---------------------------------------------------------------
  private Word[] adjectiveForms() {
    String[] postfix = {"i", "kunai", "katta", "kunakatta"};
    String[] kanjis = {"い", "くない", "かった", "くなかった"};
    String[] labels = {"is ", "is not ", "was ", "was not "};
    Word[] forms = new Word[4];
 for(int i=0;i<4;i++){
           forms[i]=new Word(word);
           forms[i].romanji = stripLastChar(word.romanji) + postfix[i];
      forms[i].kanji = stripLastChar(word.kanji) + kanjis[i];
      forms[i].english = labels[i] + word.english;
      forms[i].hiragana = stripLastChar(word.hiragana) + kanjis[i];

      }
      return forms;
 }



  // ---------------------------------------------------------------
  // GODAN  (う-verbs  buy, drink, read, wait, talk…)
  // Mutate the final kana to its い-row and あ-row variants.
  // ---------------------------------------------------------------
  private Word[] godanForms() {
    String[] endings           = null;
    String[] kanjiAlternatives = null;
    String[] labels            = null;

    // Romanji of the final kana and of its i-row and a-row variants.
    char  lastKanji    = word.kanji.charAt(word.kanji.length() - 1);
    String lastKanjiRom = KanaConverter.romanjiOf(lastKanji);
    String i_form       = KanaConverter.applyVowel(lastKanjiRom, 'i');
    String a_form       = KanaConverter.applyVowel(lastKanjiRom, 'a');

    // Kana characters of the a-row and i-row variants
    char  a_kana = (char) KanaConverter.unicodeOf(a_form);
    char  i_kana = (char) KanaConverter.unicodeOf(i_form);

    // Plain past (ta) form, in romanji and converted to kana
    String ta_form = KanaConverter.taTeForm(i_form, true);
    String ta_kana = KanaConverter.toKana( ta_form );

    if (polite) {
      // Polite (masu/masen) register: stem = i-form kana
      String masu_stem = "" + i_kana;
      endings           = new String[]{ "masu", "masen", "mashita", "masendeshita" };
      kanjiAlternatives = new String[]{
          masu_stem + "ます", masu_stem + "ません",
          masu_stem + "ました", masu_stem + "ませんでした"
      };
      labels = new String[]{
          "now/future +ve:", "now/future -ve: ", "past +ve:", "past -ve:"
      };
    } else {
      // Plain form
      endings           = new String[]{ lastKanjiRom, a_form + "nai", ta_form, a_form + "nakatta" };
      kanjiAlternatives = new String[]{
          String.valueOf(lastKanji),  // dictionary form
          a_kana + "ない",            // a-row kana + nai
          ta_kana,                    // past form
          a_kana + "なかった",         // a-row kana + nakatta
      };
      labels = new String[]{
          "now/future +ve:", "now/future -ve:", "past +ve:", "past -ve:"
      };
    }

    Word[] result = new Word[endings.length];
    for (int counter = 0; counter < 4; counter++) {
      result[counter] = new Word(word);
      // Strip the romanji of the final kana and append the suffix, after the i-form when polite
      result[counter].romanji =
          stripSuffix(word.romanji, lastKanjiRom.length())
          + (polite ? i_form : "") + endings[counter];
      result[counter].kanji   = stripLastChar(word.kanji)   + kanjiAlternatives[counter];
      result[counter].english = labels[counter] + word.english;
      result[counter].hiragana = stripLastChar(word.hiragana) + kanjiAlternatives[counter];
    }
    return result;
  }


  // ---------------------------------------------------------------
  // ICHIDAN  (る-verbs  eat, see, wear, get, say)
  // Stem: all chars except last (the る), the last two of the romanji (ru).
  // ---------------------------------------------------------------
  private Word[] ichidanForms() {
    String[] endings           = null;
    String[] kanjiAlternatives = null;
    String[] labels            = null;

    // Ichidan forms:
    //   る -> る/ない/た/なかった
    //   ます -> ます/ません/ました/ませんでした
    if (polite) {
    	endings           = new String[]{ "masu", "masen", "mashita", "masendeshita" };
    	kanjiAlternatives = new String[]{ "ます", "ません", "ました", "ませんでした" };
    	labels = new String[]{
    			"now/future +ve:", "now/future -ve: ", "past:", "past -ve:"
    	};
    } else {
    	endings           = new String[]{ "ru", "nai", "ta", "nakatta" };
    	kanjiAlternatives = new String[]{ "る", "ない", "た", "なかった" };
    	labels = new String[]{
    			"now/future +ve:", "now/future -ve:", "past:", "past -ve:"
    	};
    }

    Word[] result = new Word[endings.length];
    for (int i = 0; i < 4; i++) {
      result[i] = new Word(word);
      result[i].romanji = stripSuffix(word.romanji, 2)  + endings[i];
      result[i].kanji   = stripLastChar(word.kanji)    + kanjiAlternatives[i];
	    result[i].english = labels[i] + word.english;
      result[i].hiragana = stripLastChar(word.hiragana) + kanjiAlternatives[i];
    }
    return result;
  }


  // ---------------------------------------------------------------
  // IRREGULAR  (する and くる, including する-compounds)
  // Stem: all chars except the する or くる ending.
  // ---------------------------------------------------------------
  private Word[] irregularForms() {
    String[] endings           = null;
    String[] hirAlternatives   = null;
    String[] kanjiAlternatives = null;
    String[] labels            = null;

    boolean isKuru = word.romanji.equals("kuru");

    if (polite) {
      // Polite (masu/masen) register for irregular verbs
      if (isKuru) {
        endings           = new String[]{ "kimasu", "kimasen", "kimashita", "kimasendeshita" };
        hirAlternatives   = new String[]{ "きます", "きません", "きました", "きませんでした" };
        kanjiAlternatives   = new String[]{ "ます", "ません", "ました", "ませんでした" };
        labels = new String[]{
            "now/future +ve:", "now/future -ve: ", "past:", "past -ve:"
        };
      } else {
        endings           = new String[]{ "shimasu", "shimasen", "shimashita", "shimasendeshita" };
        hirAlternatives =kanjiAlternatives= new String[]{
            "します", "しません", "しました", "しませんでした"
        };
        labels = new String[]{
            "now/future +ve:", "now/future -ve: ", "past:", "past -ve:"
        };
      }
    } else {
      // Plain irregular verb forms
      if (isKuru) {
        // くる conjugations
        endings           = new String[]{ "kuru", "konai", "kita", "konakatta" };
        hirAlternatives   = new String[]{ "くる", "こない", "きた", "こなかった" };
        kanjiAlternatives   = new String[]{ "る", "ない", "た", "なかった" };
      } else {
        // する conjugations
        endings           = new String[]{ "suru", "shinai", "shita", "shinakatta" };
        hirAlternatives =kanjiAlternatives= new String[]{ "する", "しない", "した", "しなかった" };
      }
      labels = new String[]{
          "now/future +ve:", "now/future -ve:", "past:", "past -ve:"
      };
    }
    Word[] result = new Word[endings.length];
    for (int i = 0; i < 4; i++) {
        result[i] = new Word(word);
        // Strip the correct number of chars from the kanji stem:
        //   する -> 2 chars  くる -> 1 char
        result[i].kanji = (isKuru) ? stripSuffix(word.kanji,1) + kanjiAlternatives[i] :
               stripSuffix(word.kanji,2) + kanjiAlternatives[i];
	result[i].hiragana = stripSuffix(word.hiragana,2) + ((isKuru) ? hirAlternatives[i] : kanjiAlternatives[i] );
        result[i].romanji = stripSuffix(word.romanji, 4) + endings[i];
        result[i].english = labels[i] + word.english;
    }
    return result;
  }

  // ---------------------------------------------------------------
  // String helpers
  // ---------------------------------------------------------------
  private static String stripSuffix(String s, int numChars) {
    return s.substring(0, s.length() - numChars);
  }

  private static String stripLastChar(String s) {
    return s.substring(0, s.length() - 1);
  }
}
