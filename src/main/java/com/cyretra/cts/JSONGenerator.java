/*
 * Writes JSON text piece by piece to a BufferedWriter and inserts the commas between siblings
 * itself. A createJSON overload first binds the target, which can be a writer, a stream wrapped
 * with an encoding that defaults to UTF-8, or a file, and resets the state. Callers then pair
 * openObject, openArray and openLeaf with their close methods, use the putLeaf and putValue
 * helpers, and finish with closeJSON or close. The shared flag first records whether the next
 * element starts its container, so checkFirst adds a comma only after a sibling. col counts the
 * characters on the current line so the closing line break is written only after text. Nesting is
 * not tracked, so the caller must balance every open with a close.
 */
package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Date;

public class JSONGenerator implements AutoCloseable {
    
    /**
     * Target of every write; createJSON binds it, and closeJSON closes it together with the
     * writers and streams it wraps.
     */
    private BufferedWriter bw;
    /**
     * Number of spaces writeSp emits; createJSON sets it to 0.
     */
    private int sp;
    /**
     * Characters written since the last line break; write adds to it and writeln resets it, and
     * newline reads it to avoid writing an empty line.
     */
    private int col;
    /**
     * True while the next element opens its container or directly follows a key's colon, so no
     * comma is due. Every close method, closeLeaf and putValue set it false so the next sibling
     * gets one. A single flag is enough because each close leaves it false whatever the nesting
     * was.
     */
    private boolean first;
    
    /**
     * Every output path ends here or in writeln, so col stays equal to the number of characters on
     * the current line.
     */
    protected void write(String pStrg) throws IOException {
        bw.write(pStrg);
        col += pStrg.length();
    }
    
    
    protected void writeln(String pStrg) throws IOException {
        bw.write(pStrg);
        bw.newLine();
        col = 0;
    }


    
    protected void writeln() throws IOException {
        bw.newLine();
        col = 0;
    }

    /**
     * Builds sp spaces and sends them through write so col counts them; with sp at 0 nothing is
     * written.
     */
    protected void writeSp() throws IOException {
        if (sp != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i <= sp; i++) {
                sb.append(' ');
            }
            write(sb.toString());
        }
    }
    
    /**
     * With ln true, this ends the current line if it holds text; with ln false, as the direct
     * writers pass it, it writes nothing.
     */
    protected void flush(boolean ln) throws IOException {
        if (ln) { newline(); }
    }
    
    
    private void flush() throws IOException {
        flush(true);
    }

    
    /**
     * Breaks the line only when col is not 0, so repeated calls never produce empty lines.
     */
    protected void newline() throws IOException {
        if (col != 0) {
            writeln();
            col = 0;
        }
    }


    /**
     * Resets sp, col and first so the same generator can start a new document on another writer;
     * the first element written afterwards gets no comma.
     */
    public void createJSON(BufferedWriter pBW, String pEnc) throws IOException { 
        bw = pBW;
        sp = 0;
        col = 0;
        first = true;
    }

    
    public void createJSON(BufferedWriter pBW) throws IOException {
        createJSON(pBW, null);
    }
    
    
    /**
     * A null encoding falls back to UTF-8 before the stream is wrapped; an unknown encoding name
     * makes the OutputStreamWriter constructor throw UnsupportedEncodingException, which is an
     * IOException.
     */
    public void createJSON(OutputStream pOS, String pEnc) throws IOException {
        pEnc = (pEnc != null ? pEnc : "UTF-8");
        OutputStreamWriter osw = pEnc != null ? new OutputStreamWriter(pOS, pEnc) : new OutputStreamWriter(pOS);
        createJSON(new BufferedWriter(osw), pEnc);
    }
    
  

    public void createJSON(OutputStream pOS) throws IOException {
        createJSON(pOS, null);
    }

        

    /**
     * FileOutputStream creates or truncates the file; closeJSON later closes it through the writer
     * chain.
     */
    public void createJSON(String pFileName, String pEnc) throws IOException {
        createJSON(new FileOutputStream(pFileName), pEnc);
    }

    
    public void createJSON(String pFileName) throws IOException {
        createJSON(pFileName, null);
    }
    

    /**
     * Writes raw text at the current position with no comma and no escaping, and leaves first
     * unchanged, so the caller must keep the JSON valid.
     */
    public void directWrite(String pStrg) throws IOException {
        flush(false);
        write(pStrg);
    }

    
    public void directWriteLn(String pStrg) throws IOException {
        flush(false);
        writeln(pStrg);
      }


    public void directWriteLn() throws IOException {
        flush(false);
        writeln();
      }
    
    
    /**
     * Writes the separating comma unless the element about to be written is the first in its
     * container or directly follows a key.
     */
    protected void checkFirst() throws IOException {
        if (!first) {
            write(",");
        }
    }
    
    
    /**
     * Example on a fresh generator: openObject writes {, putLeafString("a","x") writes "a":"x",
     * putLeafInt("b",1) writes ,"b":1 and closeObject writes }, giving {"a":"x","b":1}.
     */
    public void openObject() throws IOException {
        checkFirst();
        write("{");
        first = true;
    }
    
    
    public void closeObject() throws IOException {
        write("}");
        first = false;
    }
    
    
    public void openArray() throws IOException {
        checkFirst();
        write("[");
        first = true;
    }
    
    
    public void closeArray() throws IOException {
        write("]");
        first = false;
    }
    
    
    /**
     * Writes the key and colon and sets first so the value that follows gets no comma; the name is
     * written as given, without escaping.
     */
    public void openLeaf(String pName) throws IOException {
        checkFirst();
        write("\"");
        write(pName);
        write("\"");
        write(":");
        first = true;
    }
    
    
    /**
     * Writes nothing; it only marks that the next key at this level needs a comma.
     */
    public void closeLeaf() throws IOException {
        first = false;
    }
    
    
    /**
     * Ends a non-empty last line with a line break, then flushes and closes the writer; any later
     * write fails on the closed writer.
     */
    public void closeJSON() throws IOException { 
        flush();
        bw.flush();
        bw.close();
    }

    @Override
    public void close() throws IOException {
        closeJSON();
    }
   
    
    /**
     * Escapes '"' and '\\', e.g. a"b\c becomes a\"b\\c, and control characters as \b \f \n \r \t
     * or a four-digit u-escape. Other characters pass through unchanged. A null argument throws
     * NullPointerException.
     */
    public void writeString(String pContent) throws IOException {
        StringBuilder sb = new StringBuilder();
        int len = pContent.length();
        for (int i = 0; i < len; i++) {
            char ch = pContent.charAt(i); 
            if (ch == '"') {
                sb.append('\\');
                sb.append(ch);
            } else if (ch == '\\') {
                sb.append('\\');
                sb.append(ch);
            } else if (ch < 32) {
                // The character's index among backspace, form feed, line feed, carriage return and
                // tab picks the letter at that index in bfnrt, so a line feed (index 2) becomes
                // backslash n; any other code below 32, such as 1, becomes backslash u0001.
                int k = "\b\f\n\r\t".indexOf(ch);
                sb.append(k >= 0 ? "\\" + "bfnrt".charAt(k) : String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        write(sb.toString());
    }
    
    
    /**
     * A null content writes nothing, not even the key, so the field is left out. quote is false
     * for numbers and booleans; they still pass through writeString, where their characters need
     * no escaping.
     */
    protected void putLeaf(String pName, String pContent, boolean quote) throws IOException {
        if (pContent != null) {
            openLeaf(pName);
            if (quote) {
                write("\"");
            }
            writeString(pContent);
            if (quote) {
                write("\"");
            }
            closeLeaf();
        }
    }
    
    
    public void putLeaf(String pName, String pContent) throws IOException {
        putLeaf(pName, pContent, true);
    }

    public void putLeafString(String pName, String pContent) throws IOException {
        putLeaf(pName, pContent, true);
    }
    
    
    /**
     * Numbers are written unquoted as the text UniTypeConv gives; a null argument leaves the field
     * out only if that conversion yields null.
     */
    public void putLeafInt(String pName, Integer pContent) throws IOException {
        putLeaf(pName, UniTypeConv.convInt2String(pContent), false);
    }

    
    public void putLeafLong(String pName, Long pContent) throws IOException {
        putLeaf(pName, UniTypeConv.convLong2String(pContent), false);
    }

    
    public void putLeafFloat(String pName, Float pContent) throws IOException {
        putLeaf(pName, UniTypeConv.convFloat2String(pContent), false);
    }


    public void putLeafDouble(String pName, Double pContent) throws IOException {
        putLeaf(pName, UniTypeConv.convDouble2String(pContent), false);
    }

    /**
     * Dates are written quoted, as the text UniTypeConv builds from pMask; the two-argument
     * overloads pass a null mask.
     */
    public void putLeafDate(String pName, Date pContent, String pMask) throws IOException {
        putLeaf(pName, UniTypeConv.convDate2String(pContent, pMask));
    }

    public void putLeafDate(String pName, Date pContent) throws IOException {
        putLeafDate(pName, pContent, null);
    }




    public void putLeafTime(String pName, Date pContent, String pMask) throws IOException {
        putLeaf(pName, UniTypeConv.convTime2String(pContent, pMask));
    }

    public void putLeafTime(String pName, Date pContent) throws IOException {
        putLeafTime(pName, pContent, null);
    }




    public void putLeafDateTime(String pName, Date pContent, String pMask) throws IOException {
        putLeaf(pName, UniTypeConv.convDateTime2String(pContent, pMask));
    }

    public void putLeafDateTime(String pName, Date pContent) throws IOException {
        putLeafDateTime(pName, pContent, null);
    }


    
    
    /**
     * A null Boolean maps to null and so leaves the field out; otherwise the bare literal true or
     * false is written.
     */
    public void putLeafBool(String pName, Boolean pContent) throws IOException {
        String s = pContent != null ? (pContent ? "true" : "false"): null;
        putLeaf(pName, s, false);
    }
    
  
    
    /**
     * Dispatches on the runtime type to the matching putLeaf method. A null value writes nothing,
     * a Date is written as date-time text, and any other type as its quoted toString.
     */
    public void putLeafObj(String pName, Object pContent) throws IOException {
        if (pContent != null) {
            if (pContent instanceof String) {
                putLeafString(pName, (String)pContent);
            } else if (pContent instanceof Integer) {
                putLeafInt(pName, (Integer) pContent);
            } else if (pContent instanceof Long) {
                putLeafLong(pName, (Long) pContent);
            } else if (pContent instanceof Float) {
                putLeafFloat(pName, (Float) pContent);
            } else if (pContent instanceof Double) {
                putLeafDouble(pName, (Double) pContent);
            } else if (pContent instanceof Boolean) {
                putLeafBool(pName, (Boolean) pContent);
            } else if (pContent instanceof Date) {
                putLeafDateTime(pName, (Date) pContent);
            } else {
                putLeaf(pName, pContent.toString());
            }
        }
    }

    /**
     * Unlike putLeaf, null here writes the literal null. Arrays are cast to Object[], so a
     * String[] works. A Date is written as its date-time text, any other type as an empty
     * object {}.
     */
    public void putValue(Object obj) throws IOException {
        if (obj != null) {
            if (obj instanceof String) {
                checkFirst();
                write("\"");
                writeString((String)obj);
                write("\"");
            } else if (obj instanceof Integer) {
                checkFirst();
                write(UniTypeConv.convInt2String((Integer) obj));
            } else if (obj instanceof Long) {
                checkFirst();
                write(UniTypeConv.convLong2String((Long) obj));
            } else if (obj instanceof Float) {
                checkFirst();
                write(UniTypeConv.convFloat2String((Float) obj));
            } else if (obj instanceof Double) {
                checkFirst();
                write(UniTypeConv.convDouble2String((Double) obj));
            } else if (obj instanceof Boolean) {
                checkFirst();
                write(((Boolean)obj) ? "true" : "false");
            } else if (obj instanceof Date) {
                // Recurses with the formatted text so that it is quoted, escaped and preceded by a
                // comma like any other string.
                putValue(UniTypeConv.convDateTime2String((Date) obj, null));
            } else if (obj.getClass().isArray()) { 
                openArray();
                // Only arrays of reference types pass this cast; a primitive array such as int[]
                // throws ClassCastException. openArray has set first, so the first element gets no
                // comma.
                Object[] oa = (Object[]) obj;
                for (int i = 0; i < oa.length; i++) {
                    putValue(oa[i]);
                }
                closeArray();                
            } else {
                openObject();
                closeObject();
            }
        } else {
            checkFirst();
            write("null");
        }
        // Set on every branch so the next value at this level is preceded by a comma.
        first = false;
    }

    
    
     /**
      * Writes a sample of each leaf and value kind into a StringWriter and logs it; close must
      * come first because the BufferedWriter holds output until it is flushed.
      */
     public static void main( String ... args) {
         try {
             JSONGenerator jg = new JSONGenerator();
             StringWriter sw = new StringWriter();
             jg.createJSON(new BufferedWriter(sw));
             jg.putLeafString("Strg", "Mein String");
             jg.openObject();
             jg.putLeafString("Strg2", "Noch ein String");
             jg.putLeafInt("Int", 1);
             jg.putLeafLong("Long", 2L);
             jg.putLeafFloat("Float", 3.4f);
             jg.putLeafDouble("Double", 5.6);
             jg.putLeafBool("Bool1", true);
             jg.putLeafBool("Bool0", false);
             jg.putLeafDate("Date", new Date());
             jg.putLeafTime("Time", new Date());
             jg.putLeafDateTime("DateTime", new Date());
             jg.putLeafObj("Object", new Object());
             jg.closeObject();
             jg.openObject();
             jg.putLeafString("Strg2", "Mein String 2");
             jg.closeObject();
             jg.openArray();
             jg.putValue("Mein String 3");
             jg.putValue(7);
             jg.putValue(8L);
             jg.putValue(9.1f);
             jg.putValue(2.3);
             jg.putValue(true);
             jg.putValue(false);
             jg.putValue(new String[] { "S1", "S2", "S3" });
             jg.close();
             MLogger.deb(() -> "result:\n" + sw.toString());
         } catch (Exception ex) {
             MLogger.err("", ex);
         }    
     }
    
}
