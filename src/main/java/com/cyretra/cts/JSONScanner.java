/*
 * Splits JSON text, read through the inherited getChar and ungetChar, into tokens and reads named
 * fields from them. getNewToken returns JSONSym values for punctuation and the null literal,
 * String for strings, Number for numbers, Boolean for true and false, and Java null at end of
 * input. getLeaf and its typed wrappers expect a given field at the current position, return its
 * value and consume the comma after it. getLeafs collects a run of scalar fields into a
 * LeafHashtable as text. A token that does not match is pushed back with ungetToken, so an absent
 * field leaves the position unchanged and fields must be requested in input order.
 */
package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Hashtable;

/**
 * JSON-Scanner
 */




public class JSONScanner extends Scanner {
    
    
    /**
     * Token values for punctuation and the null literal; NULL is kept apart from Java null, which
     * getNewToken returns at end of input.
     */
    public static enum JSONSym {
        ARRAY_BEGIN,
        ARRAY_END,
        OBJECT_BEGIN,
        OBJECT_END,
        COLON,
        COMMA,
        NULL;  
    } 
   
        
    
    /**
     * Nesting depth kept by incLevel and decLevel; while it is not 0, getLeafs returns the current
     * table instead of reading.
     */
    protected int myLevel = 0;
    /**
     * Field table built by the latest getLeafs call made at level 0; null until the first such
     * call.
     */
    protected LeafHashtable myLHT = null;
    
    
    @Override
    public void initH(Hashtable pHT) {
      
    }

    
    /**
     * Returns the first character that is not a space, tab, carriage return or line feed; the
     * end-of-input 0 is not whitespace, so it is returned as well.
     */
    protected char overreadSpaces() throws IOException {
        char ch;
        do {
            ch = getChar();
        } while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n');
        return ch;
    }


    /**
     * Called after the opening quote has been read. It consumes input up to and including the
     * closing quote and returns the decoded text without quotes; for example, the characters a,
     * backslash, t, b, quote give a, a tab and b.
     */
    private String scanString() throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean ex = false;

        while (!ex) {
            char ch = getChar();
            // End of input before the closing quote keeps what was read and logs a warning instead
            // of failing.
            if (ch == 0) {
                MLogger.wrn("Missing end of String.");
                ex = true;
                continue;
            } else if (ch == '"') {
                ex = true;
            } else if (ch == '\\') {
                char ch1 = getChar();
                if (ch1 == '\\') {
                    sb.append(ch1);
                } else if (ch1 == '"') {
                    sb.append(ch1);
                } else if (ch1 == '/') {
                    sb.append(ch1);
                } else if (ch1 == 'b') {
                    sb.append('\b');
                } else if (ch1 == 'f') {
                    sb.append('\f');
                } else if (ch1 == 'n') {
                    sb.append('\n');
                } else if (ch1 == 'r') {
                    sb.append('\r');
                } else if (ch1 == 't') {
                    sb.append('\t');
                } else if (ch1 == 'u') {
                    // Exactly four hex digits must follow, parsed in base 16, so 0041 gives the
                    // character A and no value can exceed the char range; any other character
                    // throws IOException.
                    StringBuilder sb1 = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        ch1 = getChar();
                        if ((ch1 >= '0' && ch1 <= '9') || (ch1 >= 'a' && ch1 <= 'f') || (ch1 >= 'A' && ch1 <= 'F')) {
                            sb1.append(ch1);
                        } else {
                            throw new IOException("Invalid \\u combination: " + sb.toString() + ch1);
                        }
                        
                    }
                    int ic = Integer.valueOf(sb1.toString(), 16);
                    sb.append((char)(ic));
                } else {
                    // An unknown escape ends the string here; the character after the backslash is
                    // pushed back and scanned again as the start of the next token.
                    MLogger.wrn("Invalid character in mask sequence: " + ch1);
                    ungetChar(ch1);
                    ex = true;
                }
            } else {
                sb.append(ch);
            }
        }
        
        return sb.toString();
    }
    
    
    /**
     * Reads a run of lowercase ASCII letters and pushes back the first other character, so the
     * input true, yields "true" and leaves the comma for the next token.
     */
    private String scanKeyWord() throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean ex = false;
        while (!ex) {
            char ch = getChar();
            if (ch == 0) {
                ex = true;
            } else if (ch >= 'a' && ch <= 'z') {
                sb.append(ch);
            } else {
                ungetChar(ch);
                ex = true;
            }
        }
        return sb.toString();
    }
    
    
    
    /**
     * Collects digits, signs, '.', 'e' and 'E'. Examples: "42" gives Integer 42, "3000000000"
     * gives Long, "2.5" gives Double. Empty input returns null.
     */
    private Number scanNumber() throws IOException {
        StringBuilder sb = new StringBuilder();
        boolean isIntLong = true;
        boolean ex = false;
        // Signs are accepted at any position so that an exponent such as 1e-5 is collected whole;
        // the first other character is pushed back for the next token.
        while (!ex) {
            char ch = getChar();
            if (ch == 0) {
                ex = true;
            } else if (ch >= '0' && ch <= '9') {
                sb.append(ch);
            } else if (ch == '+' || ch == '-') {
                sb.append(ch);
            } else if (ch == '.' || ch == 'e' || ch == 'E') {
                sb.append(ch);
                isIntLong = false;
            } else {
                ungetChar(ch);
                ex = true;
            }
        }
        String s = sb.toString();
        if (s.length() > 0) {
            if (isIntLong) {
                Long v = UniTypeConv.convString2Long(s);
                // Integer for values in int range, Long otherwise
                return v <= Integer.MAX_VALUE && v >= Integer.MIN_VALUE ? (Number) v.intValue() : (Number) v;
            } else {
                return UniTypeConv.convString2Double(s);
            }                
        } else {
            return null;
        }
    }



    
    
    /**
     * Ermittelt das naechste Symbol und gibt dieses zurueck. Das Symbol wird
     * nicht gespeichert.
     * @return Naechstes Symbol.
     */
    @Override
    public Object getNewToken() {
        // Returns null at end of input; an IOException is thrown on. Unknown characters are logged
        // and skipped, and scanning continues. An unknown keyword is returned as a String, so it
        // looks the same as a string token.
        Object token = null;
        try {
            boolean ex = false;
            while (!ex) {
                char ch = overreadSpaces();
                if (ch == 0) {
                    ex = true;
                    continue;
                } else if (ch == '[') {
                    token = JSONSym.ARRAY_BEGIN;
                    ex = true;
                } else if (ch == ']') {
                    token = JSONSym.ARRAY_END;
                    ex = true;
                } else if (ch == '{') {
                    token = JSONSym.OBJECT_BEGIN;
                    ex = true;
                } else if (ch == '}') {
                    token = JSONSym.OBJECT_END;
                    ex = true;
                } else if (ch == ':') {
                    token = JSONSym.COLON;
                    ex = true;
                } else if (ch == ',') {
                    token = JSONSym.COMMA;
                    ex = true;
                } else if (ch == '"') {
                    token = scanString();
                    ex = true;
                } else if ((ch >= '0' && ch <= '9') || ch == '-') {
                    ungetChar(ch);
                    token = scanNumber();
                    ex = true;
                } else if (ch >= 'a' && ch <= 'z') {
                    // Keywords must be lowercase: true and false come back as Boolean values and
                    // null as JSONSym.NULL.
                    ungetChar(ch);
                    String s = scanKeyWord();
                    if ("true".equals(s)) {
                        return true;
                    } else if ("false".equals(s)) {
                        return false;
                    } else if ("null".equals(s)) {
                        token = JSONSym.NULL;
                    } else {
                       MLogger.wrn("Invalid key word: " + s);
                       return s;
                    }
                    ex = true;
                } else {
                    // The character is dropped and the loop reads on, so a stray character never
                    // ends the token stream.
                    MLogger.wrn("Unknown character: " + ch);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        
        return token;
    }
    
    
    /**
     * Consumes the next token only when it is sym; otherwise it is pushed back and the position
     * stays unchanged. The getLeaf methods use it to consume an optional comma.
     */
    public boolean check(JSONSym sym) {
        Object token = getToken();
        if (token != sym) {
            ungetToken(token);
            return false;
        }
        return true;
    }


    
    /**
     * If the next token is not the key pName, it is pushed back and null is returned. A null
     * literal, end of input after the colon and a skipped object or array also give null, so
     * callers cannot tell an absent field from a null one.
     */
    public Object getLeaf(String pName) throws Exception {
        Object token = getToken();
        if (token instanceof String && token.equals(pName)) {
            token = getToken();
            if (token != JSONSym.COLON) {
                ungetToken(token);
                // The token found in place of the colon is pushed back before the throw, but the
                // key has already been consumed.
                throw new Exception("Missing \":\", found: " + token);
            } else {
                token = getToken();
                // End of input right after the colon gives null without an error.
                if (token == null) {
                    return null;
                } else {
                    if (token instanceof String) {
                        check(JSONSym.COMMA);
                        return token;
                    } else if (token instanceof Number) {
                        check(JSONSym.COMMA);
                        return token;
                    } else if (token instanceof Boolean) {
                        check(JSONSym.COMMA);
                        return token;
                    } else if (token == JSONSym.NULL) {
                        check(JSONSym.COMMA);
                        return null;
                    } else {
                        MLogger.wrn("Invalid value: " + token);
                        // An object or array is passed over up to its end, then its comma.
                        int depth = token == JSONSym.OBJECT_BEGIN || token == JSONSym.ARRAY_BEGIN ? 1 : 0;
                        // Example: for the value {"a":[1]}, depth is 1 at the first brace, 2 at [,
                        // 1 at ] and 0 at }, so skipping stops right after the object; end of
                        // input also stops it. A stray token such as a colon starts at depth 0 and
                        // is simply dropped.
                        while (depth > 0 && (token = getToken()) != null) {
                            if (token == JSONSym.OBJECT_BEGIN || token == JSONSym.ARRAY_BEGIN) depth++;
                            if (token == JSONSym.OBJECT_END || token == JSONSym.ARRAY_END) depth--;
                        }
                        check(JSONSym.COMMA);
                    }
                }
            }
        } else {
            ungetToken(token);
        }
        return null;
    }
    
    

    /**
     * Returns null for an absent or null field and throws when the value is of another type, for
     * example a number.
     */
    public String getLeafString(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return (String)obj;
        } else {
            throw new Exception("Invalid leaf type. Expected: String, found: " + obj);
        }
    }

    
    
    /**
     * A Long only arises for values outside int range, which fail like any other type that does
     * not fit.
     */
    public Integer getLeafInt(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof Integer) {
            return (Integer) obj;
        } else {
            throw new Exception("Invalid leaf type. Expected: Integer, found: " + obj);
        }
    }


    /**
     * Integer is accepted too, because scanNumber yields Integer for any value in int range; for
     * example, 5 comes back as 5L.
     */
    public Long getLeafLong(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof Long) {
            return (Long) obj;
        } else if (obj instanceof Integer) {
            return ((Integer)obj).longValue();
        } else {
            throw new Exception("Invalid leaf type. Expected: Long, found: " + obj);
        }
    }
    
    
    /**
     * Converts any numeric value to float, so a large Long or a precise Double may lose digits.
     */
    public Float getLeafFloat(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof Float) {
            return (Float) obj;
        } else if (obj instanceof Double) {
            return ((Double) obj).floatValue();
        } else if (obj instanceof Integer) {
            return ((Integer) obj).floatValue();
        } else if (obj instanceof Long) {
            return ((Long) obj).floatValue();
        } else {
            throw new Exception("Invalid leaf type. Expected: Float, found: " + obj);
        }
    }

    
    
    /**
     * Converts any numeric value to double; a Long above 2 to the 53rd power may be rounded.
     */
    public Double getLeafDouble(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof Double) {
            return (Double) obj;
        } else if (obj instanceof Float) {
            return ((Float) obj).doubleValue();
        } else if (obj instanceof Integer) {
            return ((Integer) obj).doubleValue();
        } else if (obj instanceof Long) {
            return ((Long) obj).doubleValue();
        } else {
            throw new Exception("Invalid leaf type. Expected: Double, found: " + obj);
        }
    }
    
    
    
    
 
    
    /**
     * Dates must arrive as strings and are parsed by UniTypeConv with pMask; the one-argument
     * overload passes a null mask.
     */
    public Date getLeafDate(String pName, String pMask) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return UniTypeConv.convString2Date((String)obj, pMask);
        } else {
            throw new Exception("Invalid leaf type. Expected: String for Date, found: " + obj);
        }
    }

    public Date getLeafDate(String pName) throws Exception {
        return getLeafDate(pName, null);
    }

    
    
    public Date getLeafTime(String pName, String pMask) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return UniTypeConv.convString2Time((String)obj, pMask);
        } else {
            throw new Exception("Invalid leaf type. Expected: String for Time, found: " + obj);
        }
    }

    public Date getLeafTime(String pName) throws Exception {
        return getLeafTime(pName, null);
    }





    
    /**
     * Like getLeafDate, but the string is parsed with convString2DateTime.
     */
    public Date getLeafDateTime(String pName, String pMask) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof String) {
            return UniTypeConv.convString2DateTime((String)obj, pMask);
        } else {
            throw new Exception("Invalid leaf type. Expected: String for DateTime, found: " + obj);
        }
    }


    public Date getLeafDateTime(String pName) throws Exception {
        return getLeafDateTime(pName, null);
    }

    
    
    
    /**
     * Only a bare true or false literal is accepted; the quoted string "true" throws.
     */
    public Boolean getLeafBool(String pName) throws Exception {
        Object obj = getLeaf(pName);
        if (obj == null) {
            return null;
        } else if (obj instanceof Boolean) {
            return (Boolean) obj;
        } else {
            throw new Exception("Invalid leaf type. Expected: Boolean, found: " + obj);
        }
    }

    

    

    /**
     * While the level is not 0, getLeafs returns the existing table, so a nested read sees the
     * fields its outer level collected.
     */
    public void incLevel() {
        myLevel++;
    }
    
    
    public void decLevel() {
        myLevel--;
    }
    
    
    public LeafHashtable getLHT() {
        return myLHT;
    }
    
    
    /**
     * At level 0 this builds a new table from a run of name, colon and scalar value triples
     * separated by commas, storing each value as text; for example, "n" : 5 is stored as "5". The
     * run ends at the first token that is not a string, which is pushed back, so a trailing comma
     * is accepted and a leading non-string gives an empty table. A missing colon, or a null,
     * object or array value, throws.
     */
    public LeafHashtable getLeafs() throws Exception  {
        if (myLevel != 0) {
            return myLHT;
        }
        myLHT = new LeafHashtable();
        boolean cont = false;
        do {
            Object token = getToken();
            if (token instanceof String) {
                String name = (String) token;
                token = getToken();
                if (token != JSONSym.COLON) {
                    throw new Exception("JSON-Error 1 (missing colon ':' in leaf: " + name +", found: " + (token != null ? token.toString() : "(null)") + ")");
                }
                token = getToken();
                String s = "";
                if (token instanceof String) {
                    s = (String)token;
                } else if (token instanceof Integer) {
                    s = UniTypeConv.convInt2String((Integer)token); 
                } else if (token instanceof Long) {
                    s = UniTypeConv.convLong2String((Long)token); 
                } else if (token instanceof Float) {
                    s = UniTypeConv.convFloat2String((Float)token); 
                } else if (token instanceof Double) {
                    s = UniTypeConv.convDouble2String((Double)token); 
                } else if (token instanceof Boolean) {
                    s = UniTypeConv.convBool2String((Boolean)token); 
                } else {
                    throw new Exception("JSON-Error 2 (invalid value type in leaf: " + name +", found: " + (token != null ? token.toString() : "(null)") + ")");
                }
                myLHT.put(name, s);
                // Without a comma the loop stops after this field and leaves the next token
                // unread.
                cont = check(JSONSym.COMMA);
            } else {
                ungetToken(token);
                break;
            }

        } while (cont);
         
        return myLHT;
    }
    
    
    /**
     * Logs one warning per remaining entry plus a closing hint; a null or empty table logs
     * nothing.
     */
    public static void checkLHT(LeafHashtable lht, String text) {
        if (lht != null && !lht.isEmpty()) {
            lht.forEach((k,v) -> MLogger.wrn("LHT (" + text + ") not empty: \""+ k + "\" : " + v));
            MLogger.wrn("Please check JSON-Source-File!");        
        }
    }

    public void checkLHT(String text) {
        checkLHT(myLHT, text);
    }

    
    
    
    /**
     * Shows both reading styles: two getLeaf calls in field order on one input, then getLeafs on a
     * second input whose number-like values are quoted strings and so are stored unchanged.
     */
    public static void main( String ... args) {
        try {
            JSONScanner js = new JSONScanner();
            String s = "\"Strg\" : \"Hallo!\", \"Strg1\" : \"Hallo1!\"";
            js.init(new StringReader(s));
            Object obj = js.getLeaf("Strg");
            MLogger.deb(() -> "obj: " + obj);
            Object obj1 = js.getLeaf("Strg1");
            MLogger.deb(() -> "obj1: " + obj1);
            js.close();
            s = "\"Strg\" : \"Hallo!\", \"Strg1\" : \"Hallo1!\", \"Int\" : \"0\", \"Int1\" : \"1\"";
            js.init(new StringReader(s));
            LeafHashtable lht = js.getLeafs();
            MLogger.deb(() -> "result: " + lht.toString());
            MLogger.deb(() -> "lht-int-as-int: " + lht.getLeafInt("Int"));
            MLogger.deb(() -> "lht-int-as-string: " + lht.getLeafString("Int1"));
            js.checkLHT("test");
            js.close();
        } catch (Exception ex) {
            MLogger.err("", ex);
        }
    }

}
