package unnamed;

import com.elmeno.Settings;

import java.util.Enumeration;

/**
 * Class for managing loading of vocabulary
 */
public final class VocabLoader {
    private static String xml = "";
    private static void loadStats(CardDeck v) {
        Settings s = null;
        try{            
            s = new Settings(v.name);
            synchronized (s) {                
                s.load();
                s.wait(5000);
            }

            for (Enumeration e = v.elements();e.hasMoreElements();) {
                Word w = (Word)e.nextElement();
                AnswerStats stats = w.stats;
                stats.correct = Integer.parseInt(s.getValue(w.romanji + "-C"));
                stats.incorrect = Integer.parseInt(s.getValue(w.romanji + "-W"));
                stats.correctAverage = Long.parseLong(s.getValue(w.romanji + "-CT"));
                stats.incorrectAverage = Long.parseLong(s.getValue(w.romanji + "-WT"));
            }
        }catch(NumberFormatException ex){
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        
    }
    public static void saveStats(CardDeck v)  {
        try{
        Settings s = new Settings(v.name);
        for (Enumeration e = v.elements();e.hasMoreElements();) {
            Word w = (Word)e.nextElement();
            AnswerStats stats = w.stats;
            s.setValue(w.romanji + "-C", String.valueOf(stats.correct));
            s.setValue(w.romanji + "-W", String.valueOf(stats.incorrect));
            s.setValue(w.romanji + "-CT", String.valueOf(stats.correctAverage));
            s.setValue(w.romanji + "-WT", String.valueOf(stats.incorrectAverage));
        }
        s.saveAsync();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }    
    public static CardDeck loadVocabulary(String name, String uri,boolean internal) throws Exception{
        CardDeck v = fetchXml(uri, internal);
        v.name = name;
        loadStats(v);
        return v;
    }

    private static CardDeck fetchXml(String url, boolean internal) throws Exception{
        try {
            xml = ResourceReader.readText(url, internal);            
        } catch (Exception ex) {
            System.err.println("oh no:" + ex.toString());
            url += ex.toString();
            throw new Exception(url);
        }
        return parseXml(xml);
    }

    private static CardDeck parseXml(String xml) throws Exception{
        CardDeck v = new CardDeck();
        
        String txt = xml;

        int cursor = txt.indexOf(">", txt.indexOf("<vocab")) + 1;
        txt = txt.substring(cursor, txt.length());
        
        boolean done = false;
        
        
        int wordEnd;
        while(!done)
        {
            boolean hasExamples;
            
            int vocabEnd = 0;

            // txt starts at the current word; attributes are searched from its start
            cursor = 0;
            
            //determine end of word attributes; if the word ends via /> or via </word>
            wordEnd = txt.indexOf(">");
            if(txt.charAt(wordEnd - 1) == '/')
            {
                hasExamples = false;
                wordEnd++;
            }
            else
            {
                hasExamples = true;
                wordEnd = txt.indexOf("</word>") + 7;
            }
            
            String kanji = extractAttribute(txt, cursor, "kanji", wordEnd);
            String hiragana = extractAttribute(txt, cursor, "hiragana", wordEnd);            
            String romanji = extractAttribute(txt, cursor, "romanji", wordEnd);
            String english = extractAttribute(txt, cursor, "english", wordEnd);
            String verbGroup = extractAttribute(txt, cursor, "verbgroup", wordEnd, "");
            String adjective = extractAttribute(txt, cursor, "adj", wordEnd, "");
            String definition = extractAttribute(txt, cursor, "definition", wordEnd, "");

            Word w = new Word(kanji,hiragana,romanji,english,verbGroup,adjective,definition);
            v.addCard(w);
            // example sentences loop
            int pos = 0;
            while(hasExamples)
            {
                String meaning = txt.substring(txt.indexOf("<native>", cursor) + 8, txt.indexOf("</native>", cursor));

                // kanji comes from an untyped foreign element, else from one typed as kanji
                String exampleKanji = "";
                pos = txt.indexOf("<foreign>", cursor) + 9;
                if(pos > 8 && pos < wordEnd)
                {
                    exampleKanji = txt.substring(pos, txt.indexOf("</foreign>", cursor));
                }
                else
                {
                    pos = txt.indexOf("<foreign type=\"kanji\">", cursor) + 22;
                    if(pos > 21 && pos < wordEnd)
                        exampleKanji = txt.substring(pos, txt.indexOf("</foreign>", pos));
                }

                pos = txt.indexOf("<foreign type=\"hiragana\">", cursor) + 25;
                String exampleHiragana = "";
                if(pos != 24 && pos < wordEnd)
                    exampleHiragana = txt.substring(pos, txt.indexOf("</foreign>", pos));

                pos = txt.indexOf("<foreign type=\"romaji\">", cursor) + 23;
                String exampleRomaji = "";
                if(pos > 22 && pos < wordEnd)
                    exampleRomaji = txt.substring(pos, txt.indexOf("</foreign>", pos));

                w.addExample(exampleKanji,exampleHiragana,exampleRomaji,meaning);
                
                // more examples?
                pos = txt.indexOf("</example>", cursor) + 10;
                if(pos < wordEnd - 13)
                {
                    cursor = pos;
                    hasExamples = true;
                }
                else
                {
                    hasExamples = false;
                }
            }

            // continue parsing?            
            vocabEnd = txt.indexOf("</vocab>", wordEnd);
            boolean moreWords = vocabEnd - wordEnd > 7;                        
            if(moreWords){
                txt = txt.substring(wordEnd);
            }else{
                done = true;                
            }
        }
        return v;
    }
    /**
     * Extract the value of the attribute named 'attribute' if it starts
     * after index 'from' and not after index 'to'. Assumes defaultValue null
     * @param doc text to search
     * @param from index to start searching at
     * @param attribute attribute name
     * @param to last index the attribute may start at
     * @return the attribute value, or null
     */
    private static String extractAttribute(String doc, int from, String attribute, int to){
        return extractAttribute(doc, from, attribute, to, null);
    }

    /**
     * Return the value of the attribute named 'attribute' if it starts
     * after index 'from' and not after index 'to', or return 'defaultValue'
     * if nothing can be extracted
     * @param doc text to search
     * @param from index to start searching at
     * @param attribute attribute name
     * @param to last index the attribute may start at
     * @param defaultValue value returned when nothing is found
     * @return the attribute value, or defaultValue
     */
    private static String extractAttribute(String doc, int from, String attribute, int to, String defaultValue){
        int start = 0;
        start = doc.indexOf(attribute + "=\"", from);
        if(start == -1)
            return defaultValue;
        if(start > to)
            return defaultValue;        
        start = start + attribute.length() + 2;
        int end = doc.indexOf("\"", start);
        if(end == -1)
            return defaultValue;        
        return doc.substring(start,end);        
    }
}
