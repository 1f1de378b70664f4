/*
 * Holds one vocabulary entry: its readings, English gloss, grammar tags, example sentences and
 * answer statistics. Examples are kept in four parallel vectors that addExample extends together.
 * The English text may hold several glosses separated by slashes; randomEnglish picks one of them
 * and then keeps returning it.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class Word {
    public String kanji = "";
    public String hiragana = "";
    public String romanji = "";
    public String english = "";
    public String verbGroup = "";
    public String adjective = "";
    private String definition = "";
    private Vector exampleMeanings = new Vector(3);
    private Vector exampleHiragana = new Vector(3);
    private Vector exampleKanji = new Vector(3);
    private Vector exampleRomaji = new Vector(3);    
    public AnswerStats stats = new AnswerStats();    
    /**
     * -1 means no gloss has been picked yet. After the first randomEnglish call it holds the
     * chosen index for the life of the object.
     */
    private int englishIndex = -1;
    private void assign(String kanji,String hiragana,String romanji,
            String english,String verbGroup,String adjective, String definition){
        this.kanji = kanji;
        this.hiragana = hiragana;
        this.romanji = romanji;
        this.english = english;
        this.verbGroup = verbGroup;
        this.adjective = adjective;
        this.definition = definition;
    }
    public Word(String kanji, String hiragana,String romanji,
            String english,String verbGroup,String adjective, String definition) {
        assign(kanji,hiragana, romanji,english,verbGroup,adjective, definition);       
    }
    /**
     * Copies only the text fields, so the copy starts with no examples, fresh stats and no chosen
     * gloss.
     */
    public Word(Word w) {
       assign(w.kanji,w.hiragana, w.romanji,w.english,w.verbGroup,w.adjective, w.definition);              
    }
    public final void addExample(String kanji, String hiragana,
                    String romaji, String meaning) {
        // All four vectors grow by one here, so index i in each one refers to the same example.
        exampleKanji.addElement(kanji);
        exampleHiragana.addElement(hiragana);
        exampleRomaji.addElement(romaji);
        exampleMeanings.addElement(meaning);
    }
    public final int exampleCount() {
        return exampleKanji.size();
    }
    public final String getExampleKanji(int index) {
        return (String)exampleKanji.elementAt(index);
    }
    public final String getExampleHiragana(int index) {
        return (String)exampleHiragana.elementAt(index);
    }
    public final String getExampleRomaji(int index) {
        return (String)exampleRomaji.elementAt(index);
    }
    public final String getExampleMeaning(int index) {
        return (String)exampleMeanings.elementAt(index);
    }
    public final int englishCount(){
        return (StringSplitter.split(english, "/")).length;
    }    
    private String getEnglish(int index){
        String[] parts = StringSplitter.split(english, "/");
        // An index past the end falls back to the first gloss; for english eat/drink, index 5
        // returns eat.
        if( index >= parts.length)index = 0;
        return parts[index];
    }
    public final String randomEnglish(){
        // if englishIndex = -1, then pick an index      
        if(englishIndex == -1){            
            Random r = new Random();
            r.setSeed(System.currentTimeMillis());
            englishIndex = r.nextInt(englishCount());
        }
        return getEnglish(englishIndex);
    }    
}
