package com.elmeno;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 *
 *  Settings
 *  <code>
 *  Settings s = new Settings("Name");
 *  String value = s.getValue("myFirstSetting");
 *  s.setValue("myFirstSetting", "new value");
 *  s.setValue("anotherSettings", "another value");
 *  </code>
 */
public class Settings implements Runnable {
    /** Thrown by writeRecords when the record store can't be written */
    public static class SettingsException extends Exception {
        public SettingsException(String message) {
            super(message);
        }
    }

    private String recordStoreName = "EJKFSettings";
    private Hashtable values = null;
    private RecordStore store = null;
    public boolean loading = false;
    private Thread loadThread = null;
    private Thread saveThread = null;

    public Settings(String recordStoreNameToUse){
        values = new Hashtable();
        recordStoreName = recordStoreNameToUse;
    }

    public Settings(){
        values = new Hashtable();
    }

    /**
     * Load from Record Store
     */
    public final void load(){
        loading = true;
        loadThread = new Thread(this);
        loadThread.start();
    }
    
    private synchronized void readRecords(){
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);

            while(records.hasNextElement()) {
                byte[] entry = records.nextRecord();

                String s = new String(entry);
                try {
                    decodeRecord(s);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            records.destroy();
            store.closeRecordStore();
            loading = false;
        }catch(InvalidRecordIDException ex){
            ex.printStackTrace();
            return;
        }catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
            return;
        } catch (RecordStoreException ex) {            
            ex.printStackTrace();
            return;
        }finally{
            loading = false;
            notifyAll();
        }
    }

    /**
     * Encode String key and String value to store using format key|value
     * @param key cannot contain | character
     * @param value anything
     * @return a string you can save to record store and parse back into
     * with a call to decodeRecord
     */
    private static String encodeRecord(String key, String value){
            StringBuffer sb = new StringBuffer();
            sb.append(key);
            sb.append('|');
            sb.append(value);
            return sb.toString();
    }

    /**
     * Parse a string that is in the format key|value and add
     * to settings hastable
     * @param s record text; the key is everything before the first |
     * @throws java.lang.Exception if the record has no | separator
     */
    private void decodeRecord(String s) throws Exception{
        int separatorPos = s.indexOf("|");
        if (separatorPos != -1){
            String key = s.substring(0, separatorPos);
            String val = s.substring(separatorPos + 1);

            //value is just a string
            values.put(key, val);
        }else{
            throw new Exception("Invalid record format, no | separator found!");
        }
        
    }

    /**
     * Save to record store in another thread
     */
    public final void saveAsync(){
        saveThread = new Thread(this);
        saveThread.start();
    }

    /**
     * Called by run to write the records that
     * are stored in the values hashtable.
     * You probably shouldn't call this, use saveAsync
     * instead.
     */
    public final synchronized void writeRecords() throws SettingsException{
        // delete records
        try{
            RecordStore.deleteRecordStore(recordStoreName);
        }catch(Exception ex){}
        // add all values in the hashtable
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);

            for (Enumeration e = values.keys(); e.hasMoreElements();){
                String key = (String)e.nextElement();
                String value = (String)values.get(key);
                String record = encodeRecord(key, value);
                byte[] bytes = record.getBytes();
                try{
                    store.addRecord(bytes, 0, bytes.length);
                }catch(RecordStoreNotOpenException ex){
                    ex.printStackTrace();
                    throw new SettingsException(ex.toString());
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                    throw new SettingsException(ex.toString());
                }
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex2) {
            ex2.printStackTrace();
            throw new SettingsException(ex2.toString());
        }finally{
            notifyAll();
        }
    }

    public final void setValue(String key, String value){
        String record = encodeRecord(key, value);
        //save this value in the hashtable
        try {
            decodeRecord(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get value for 'key' setting
     * @param key setting name
     * @return the stored value, or null if there is none
     */
    public final String getValue(String key){        
        try {
            return (String)values.get(key);
        } catch (Throwable t) {
            return null;
        }
    }

    public void run(){
        try {
            if(Thread.currentThread() == loadThread)
                readRecords();
            if(Thread.currentThread() == saveThread) {
                // a save waits for a running load, and doesn't read the store again
                synchronized(this) { while(loading) wait(); }
                writeRecords();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
