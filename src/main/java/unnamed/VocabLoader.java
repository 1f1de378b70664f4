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
    public static CardDeck loadVocabulary(String name, String uri,boolean unparsedVocab) throws Exception{
        CardDeck v = fetchXml(uri, unparsedVocab);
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
        
        boolean loop = false;
        
        
        int cursor1;
        while(loop == false)
        {
            boolean hasExamples;
            
            int _word = 0;

            // txt starts at the current word; attributes are searched from its start
            cursor = 0;
            
            //determine end of word attributes; if the word ends via /> or via </word>
            cursor1 = txt.indexOf(">");
            if(txt.charAt(cursor1 - 1) == '/')
            {
                hasExamples = false;
                cursor1++;
            }
            else
            {
                hasExamples = true;
                cursor1 = txt.indexOf("</word>") + 7;
            }
            
            String kanji = extractAttribute(txt, cursor, "kanji", cursor1);
            String hiragana = extractAttribute(txt, cursor, "hiragana", cursor1);            
            String romanji = extractAttribute(txt, cursor, "romanji", cursor1);
            String english = extractAttribute(txt, cursor, "english", cursor1);
            String verbGroup = extractAttribute(txt, cursor, "verbgroup", cursor1, "");
            String adjective = extractAttribute(txt, cursor, "adj", cursor1, "");
            String definition = extractAttribute(txt, cursor, "definition", cursor1, "");

            Word w = new Word(kanji,hiragana,romanji,english,verbGroup,adjective,definition);
            v.addCard(w);
            // example sentences loop
            int example = 0;
            while(hasExamples)
            {
                String getMeaning = txt.substring(txt.indexOf("<native>", cursor) + 8, txt.indexOf("</native>", cursor));

                // kanji comes from an untyped foreign element, else from one typed as kanji
                String kanji1 = "";
                example = txt.indexOf("<foreign>", cursor) + 9;
                if(example > 8 && example < cursor1)
                {
                    kanji1 = txt.substring(example, txt.indexOf("</foreign>", cursor));
                }
                else
                {
                    example = txt.indexOf("<foreign type=\"kanji\">", cursor) + 22;
                    if(example > 21 && example < cursor1)
                        kanji1 = txt.substring(example, txt.indexOf("</foreign>", example));
                }

                example = txt.indexOf("<foreign type=\"hiragana\">", cursor) + 25;
                String hiragana1 = "";
                if(example != 24 && example < cursor1)
                    hiragana1 = txt.substring(example, txt.indexOf("</foreign>", example));

                example = txt.indexOf("<foreign type=\"romaji\">", cursor) + 23;
                String romaji = "";
                if(example > 22 && example < cursor1)
                    romaji = txt.substring(example, txt.indexOf("</foreign>", example));

                w.addExample(kanji1,hiragana1,romaji,getMeaning);
                
                // more examples?
                example = txt.indexOf("</example>", cursor) + 10;
                if(example < cursor1 - 13)
                {
                    cursor = example;
                    hasExamples = true;
                }
                else
                {
                    hasExamples = false;
                }
            }

            // continue parsing?            
            _word = txt.indexOf("</vocab>", cursor1);
            boolean moreWords = _word - cursor1 > 7 ? true : false;                        
            if(moreWords){
                txt = txt.substring(cursor1);
            }else{
                loop = true;                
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
        int curs1 = 0;
        curs1 = doc.indexOf(attribute + "=\"", from);
        if(curs1 == -1)
            return defaultValue;
        if(curs1 > to)
            return defaultValue;        
        curs1 = curs1 + attribute.length() + 2;
        int end = doc.indexOf("\"", curs1);
        if(end == -1)
            return defaultValue;        
        return doc.substring(curs1,end);        
    }
}
