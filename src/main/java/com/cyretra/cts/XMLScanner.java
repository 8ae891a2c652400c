package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Hashtable;

public class XMLScanner extends Scanner {
  // States
  protected int myLevel = 0;
  protected LeafHashtable myLHT = null;
  // Entities:
  private Hashtable<String, Integer>
      myEntities = null; // name entity (without & and ;) <-> char (as integer)

  // Constructor inherited!

  public void setEntities(final Hashtable<String, Integer> pEntities) {
    myEntities = pEntities;
  }

  // Methods:
  protected void preOverread() {
    // Skips anything before the first '<', such as a byte order mark or stray text, and leaves the
    // '<' or the end marker 0 unread. Read errors are swallowed.
    try {
      char ch = getChar();
      while (ch != 0 && ch != '<') {
        ch = getChar();
      }
      ungetChar(ch);
    } catch (final IOException ignored) {
    }
  }

  /**
   * Returns the encoding of a leading "<?xml ...?>" and consumes it; null when there is no
   * declaration or it has no encoding.
   */
  public String initXS() {
    String encoding = null;

    final Object obj = getToken();
    if (obj instanceof XMLTag) {
      final XMLTag t = (XMLTag) obj;
      if (t.isPI() && t.isOpen() && t.isClose() && t.getName().equals("xml")) {
        encoding = t.getAttr("encoding");
      } else {
        ungetToken(obj);
      }
    } else if (obj != null) {
      ungetToken(obj);
    }

    return encoding;
  }

  @Override
  public void init(InputStream is, String enc) throws IOException {
    boolean overread = false;
    if (!is.markSupported()) {
      is = new BufferedInputStream(is);
    }
    // A stream without mark support has just been wrapped, so this branch runs whenever no
    // encoding is given. The else branch runs only with an explicit encoding.
    if (enc == null && is.markSupported()) { // NOT specified AND mark supported
      // The first pass reads with no encoding only to find the declaration. If more than 16384
      // bytes are read before reset, BufferedInputStream drops the mark and reset throws.
      is.mark(16384); // Allows reset after reading the XML declaration
      super.init(is, enc);
      preOverread(); // Positioning to start of first element (maybe the initial "<xml..."-tag
      final Object obj = getToken();

      if (obj instanceof XMLTag) {
        final XMLTag t = (XMLTag) obj;
        if (t.isPI() && t.isOpen() && t.isClose() && t.getName().equals("xml")) {
          enc = t.getAttr("encoding");
          overread = true;
        }
      }
      // Rewind and restart with the declared encoding, or again with none if the declaration had
      // no encoding attribute.
      is.reset();
      super.init(is, enc);
      preOverread(); // Positioning to start of first element (maybe the initial "<xml..."-tag
      // The declaration was already seen in the first pass, so it is read again here and dropped.
      // Any other first token stays for the caller.
      if (overread) {
        getToken(); // Overread initial "<xml..."-tag.
      }
    } else {
      // Default:
      super.init(is, enc);
      preOverread(); // Positioning to start of first element (maybe the initial "<xml..."-tag
      boolean unget = true;
      final Object obj = getToken();
      // A leading declaration is consumed and dropped; any other first token is pushed back.
      if (obj instanceof XMLTag) {
        final XMLTag t = (XMLTag) obj;
        if (t.isPI() && t.isOpen() && t.isClose() && t.getName().equals("xml")) {
          unget = false;
        }
      }
      if (unget) {
        ungetToken(obj);
      }
    }
  }

  @Override
  public void initH(Hashtable pHT) {}

  /**
   * The returned character is consumed; callers push it back when it belongs to the next item.
   */
  protected char overreadSpaces() throws IOException {
    char ch;
    do {
      ch = getChar();
    } while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n');
    return ch;
  }

  /**
   * A name ends at the first character outside ASCII letters, digits, '_', '-', ':' and '.', which
   * is pushed back; a non-ASCII letter therefore ends a name. Gives "" if the first character
   * fails.
   */
  protected String scanNameNS() throws IOException {
    final StringBuilder sb = new StringBuilder();
    char ch = overreadSpaces();
    // Hier wird Namespace u. Name gesammelt: <Ns:Name>
    while ((ch >= '0' && ch <= '9')
        || (ch >= 'A' && ch <= 'Z')
        || (ch >= 'a' && ch <= 'z')
        || ch == '_'
        || ch == '-'
        || ch == ':'
        || ch == '.') {
      sb.append(ch);
      ch = getChar();
    }
    ungetChar(ch);
    return sb.toString();
  }

  /**
   * Leaves pCh1, or the end marker 0, unread for the caller.
   */
  protected void overread(final char pCh1) throws IOException {
    char ch = getChar();
    while (ch != pCh1 && ch != 0) {
      ch = getChar();
    }
    ungetChar(ch);
  }

  /**
   * Stops only after two consecutive pCh1 characters, both consumed. In "<!-- a - b -->" a single
   * '-' does not end the comment, and the caller then expects '>' right after "--".
   */
  protected void overread2(final char pCh1) throws IOException {
    char ch;
    do {
      ch = getChar();
      while (ch != pCh1 && ch != 0) {
        ch = getChar();
      }
      ch = getChar();
    } while (ch != pCh1 && ch != 0);
  }

  protected String convert(final String s) throws IOException {
    // A D V A N C E D Entities-Tests

    if (s == null) {
      return null;
    }
    Integer v;
    String s1;
    int k;

    final StringBuilder sb = new StringBuilder();
    final int len = s.length();

    for (int i = 0;
        i < len;
        i++) { // Change the entity "&....;" (without ".", assumption: everything up to the next
      // ";" is the name
      char ch = s.charAt(i);
      if (ch == '&') {
        // Everything up to the next ';' is taken as the name, so "a & b; c" yields the name " b"
        // and fails as an invalid entity.
        final int j = s.indexOf(';', i);
        if (j < 0) { // Missing ';'
          throw new IOException("Missing ';' for entity (" + s.substring(i) + ").");
        }
        if (j == i + 1) {
          throw new IOException("Missing entity name for (" + s.substring(i) + ").");
        }
        s1 = s.substring(i + 1, j);
        // Jump to the ';'; the loop increment then moves past it.
        i = j;
        if (s1.equals("amp")) {
          ch = '&';
        } else if (s1.equals("lt")) {
          ch = '<';
        } else if (s1.equals("gt")) {
          ch = '>';
        } else if (s1.equals("quot")) {
          ch = '"';
        } else if (s1.equals("apos")) {
          ch = '\'';
        } else if (s1.length() > 0
            && s1.charAt(0) == '#') { // Variant a) none ASCII char &#228; (here german "ä")
          // Only a lowercase 'x' selects hex: "&#x41;" gives 0x41 = 65 = 'A', while "&#X41;" goes
          // to the decimal parse and fails.
          if (s1.length() > 1
              && s1.charAt(1) == 'x') { // Hex-Variant: &#x41e;
            try {
              k = Integer.parseInt(s1.substring(2), 16);
            } catch (final NumberFormatException e) {
              throw new IOException("Hex value expected.");
            }
          } else { // Numeric (dec)
            try {
              k = Integer.parseInt(s1.substring(1));
            } catch (final NumberFormatException e) {
              throw new IOException("Hex value expected.");
            }
          }
          // A code point above 0xFFFF, such as "&#128512;", gives a surrogate pair.
          if (Character.isSupplementaryCodePoint(k)) {
            sb.append(Character.highSurrogate(k));
            k = Character.lowSurrogate(k);
          }
          ch = (char) k;
        } else { // Variant b) non-standard html entities or user defined like &oacute (here
          // Spanish "ó") from Hashtable
          v = myEntities != null ? myEntities.get(s1) : null;
          if (v != null) {
            ch = (char) v.intValue();
          } else {
            final String sx = "Invalid entity name (&" + s1 + ";).";
            MLogger.err(sx);
            // Unknown entities are logged and then thrown, so the whole token is rejected.
            throw new IOException(sx);
          }
        }
      }
      sb.append(ch);
    }
    return sb.toString();
  }

  protected Object scanContent() throws IOException {
    final StringBuilder sb = new StringBuilder();
    char ch = getChar();
    // Hier wird der Content gesammelt <CompanyName>?????</CompanyName>
    // Sammelt auch alle Soaces, Tabs, CR, LF zum Inhalt!
    while (ch != 0 && ch != '<') {
      sb.append(ch);
      ch = getChar();
    }
    ungetChar(ch);
    // Trimming happens before entity decoding, so whitespace written as "&#32;" at either end
    // survives.
    final String resString = sb.toString().trim();
    return convert(resString);
  }

  protected boolean scanAttr(final XMLTag pTag) throws IOException {
    boolean b = false;
    final StringBuilder sb = new StringBuilder();
    final String n = scanNameNS();
    // Returns false and sets nothing when there is no name or no '=' after it.
    if (n.length() != 0) {
      char ch = overreadSpaces();
      if (ch == '=') {
        // Leerzeichen vor dem Wert sind ok
        ch = overreadSpaces();
        // A quoted value runs to the same quote character, which is consumed, so the other quote
        // may appear inside. End of input ends the value without error.
        if (ch == '"' || ch == '\'') {
          char ch1 = getChar();
          while (ch1 != ch && ch1 != 0) {
            sb.append(ch1);
            ch1 = getChar();
          }
        } else {
          while (ch != ' '
              && ch != 0
              && ch != '\r'
              && ch
              != '\n'
              && ch != '>') { // Ungequoteter Wert endet am ersten Leerzeichen, Zeilenende oder '>'
            sb.append(ch);
            ch = getChar();
          }
          // The terminator is pushed back so the tag scan can see '>'.
          ungetChar(ch);
        }
        b = true;
        // Values are entity-decoded like content, so a bad entity aborts the whole tag.
        pTag.setAttr(n, convert(sb.toString()));
      }
    }
    return b;
  }

  /**
   * Returns null for comments and "<!...>" declarations, which getNewToken skips. Otherwise:
   * PI+open for "<?x ...>", plus close with "?>"; close only for "</x>"; open for "<x>";
   * open+close for "<x/>".
   */
  protected XMLTag scanTag() throws IOException {
    XMLTag tag = null;
    char ch;

    ch = overreadSpaces();

    if (ch == '!') { // Kommentar
      ch = getChar();
      if (ch == '-') {
        ch = getChar();
        if (ch == '-') {
          overread2('-');
          ch = getChar();
          if (ch != '>') {
            throw new IOException("Missing '>'.");
          }
        } else {
          ungetChar(ch);
          overread('>');
          ch = getChar();
        }
      } else { // !... (kein Kommentar)
        ungetChar(ch);
        overread('>');
        ch = getChar();
      }
    } else if (ch == '?') { // <? ... ?>
      tag = new XMLTag();
      tag.setPI();
      tag.setOpen();
      tag.setNameNS(scanNameNS());
      ch = overreadSpaces();
      boolean ok = true;
      while (ch != 0 && ch != '?' && ch != '>' && ok) {
        ungetChar(ch);
        ok = scanAttr(tag); // if  Attr = aaa:bbb: doppelpunkt ist leider auch erlaubt, also auf
        // jeden wert achten
        ch = getChar();
      }
      // Only "?>" sets close, which init and initXS require to accept the declaration.
      if (ch == '?') {
        tag.setClose();
        ch = overreadSpaces();
      }
      if (ch != '>') {
        throw new IOException("ScanTag: Missing '>' (2).");
      }
    } else if (ch == '/') { // </ ... >
      tag = new XMLTag();
      tag.setClose();
      tag.setNameNS(scanNameNS());
      ch = overreadSpaces();
      if (ch != '>') {
        throw new IOException("ScanTag: Missing '>' (1).");
      }
    } else { // <name ...>  or <name ... />
      tag = new XMLTag();
      tag.setOpen();
      ungetChar(ch);
      tag.setNameNS(scanNameNS());
      ch = overreadSpaces();
      boolean ok = true;
      while (ch != 0 && ch != '/' && ch != '>' && ok) {
        ungetChar(ch);
        ok = scanAttr(tag);
        ch = getChar();
      }
      if (ch == '/') {
        tag.setClose();
        ch = overreadSpaces();
      }
      if (ch != '>') {
        throw new IOException("ScanTag: Missing '>' (2).");
      }
    }
    return tag;
  }

  @Override
  public Object getNewToken() {
    // Loops only while scanTag returns null, that is, past comments. Yields a tag, a content
    // string, or null at end of input.
    boolean ex = false;
    Object token = null;
    try {
      while (!ex) {
        final char ch = overreadSpaces();
        switch (ch) {
          case 0:
            token = null;
            ex = true;
            break;
          case '<':
            token = scanTag();
            ex = token != null;
            break;
          default:
            ungetChar(ch);
            token = scanContent();
            ex = true;
        }
      }
    } catch (final IOException e) {
      // Any scan error, such as a bad entity or a missing '>', is thrown on, so callers cannot
      // take it for the end of input.
      throw new UncheckedIOException(e);
    }
    return token;
  }

  // Opening Tag
  public XMLTag getLeafStart(final String pName) {
    XMLTag tag = null;
    Object token = getToken();
    if (token != null) {
      if (token instanceof XMLTag) {
        tag = (XMLTag) token;
        // A null pName accepts any opening tag. The name compared has no namespace, so "<ns:D>"
        // matches "D". A non-matching token is pushed back.
        if (!tag.isOpen() || !(pName == null || tag.getName().equals(pName))) {
          ungetToken(token);
          tag = null;
        } else {
          // For "<D/>" a separate closing token is pushed back and the close flag is cleared, so
          // callers always see open, content, close. getLeaf("D") then returns "".
          if (tag.isClose()) {
            final XMLTag t = new XMLTag(); // Insert </D> for <D/>
            t.setName(tag.getName());
            t.setNameSpace(tag.getNameSpace());
            t.setClose();
            ungetToken(t);
            tag.resClose();
          }
        }
      } else {
        ungetToken(token);
      }
    }
    return tag;
  }

  // Content
  public String getLeafContent() throws Exception {
    final Object token = getToken();
    final String strg;
    // End of input is an error here. A tag in place of text is pushed back and gives "".
    if (token == null) {
      throw new Exception("XMLScanner.getLeafContent: XML-Error.");
    }
    if (token instanceof String) {
      strg = (String) token;
    } else {
      ungetToken(token);
      strg = "";
    }
    return strg;
  }

  // Closing Tag
  public XMLTag getLeafEnd(final String pName) throws Exception {
    XMLTag tag = null;
    final Object token = getToken();
    if (token == null) {
      throw new Exception("XMLScanner.getLeafEnd: XML-Error.");
    }
    if (token instanceof XMLTag) {
      tag = (XMLTag) token;
      // Accepts only a pure closing tag. Anything else, or a name mismatch, is pushed back and
      // null is returned.
      if (tag.isOpen() || !tag.isClose()) {
        ungetToken(token);
        tag = null; // Kein schließender Tag? -> IGNORIEREN
      } else // !tag.isOpen() && tag.isClose()
      {
        if (pName == null || tag.getName().equals(pName)) { // OK
        } else { // Nein -> Name stimmt nicht
          ungetToken(token);
          tag = null; // Name stimmt nicht
        }
      }
    } else {
      ungetToken(token);
    }
    return tag;
  }

  // The complete leaf:
  // before: <LEAF_NAME> or ...<LEAF_NAME />...
  // Rückgabe: String (auch leer) oder null, wenn der Leaf fehlt
  public String getLeaf(final String pName) throws Exception {
    // Null means the leaf is absent and nothing was consumed. Once the start tag is read, a
    // missing end tag throws with start and content already consumed.
    XMLTag tag = getLeafStart(pName);
    if (tag == null) {
      return null;
    }
    final String strg = getLeafContent();
    if (strg == null) {
      throw new Exception("Error (XMLScanner.getLeaf): Value or </" + pName + "> expected.");
    }
    tag = getLeafEnd(pName);
    if (tag == null) {
      throw new Exception("Error (XMLScanner.getLeaf): </" + pName + "> expected.");
    }
    return strg;
  }

  // Liefert den im XML gegebenen String
  public String getLeafString(final String pName) throws Exception {
    return getLeaf(pName);
  }

  // Untere Routinen von innerer Routine getLeaf abgeleitet!
  // Erhält das als String im XML gegeben Integer und liefert den Wert
  public Integer getLeafInt(final String pName) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Int(s);
  }

  // Erhält das als String im XML gegeben Long und liefert den Wert
  public Long getLeafLong(final String pName) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Long(s);
  }

  // Erhält das als String im XML gegeben Float und liefert den Wert
  public Float getLeafFloat(final String pName) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Float(s);
  }

  // Erhält das als String im XML gegeben Double und liefert den Wert
  public Double getLeafDouble(final String pName) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Double(s);
  }

  // Erhält das als String im XML gegeben Datum und liefert das Datum
  // Hier das DateMask optional als 2. Parameter: "dd.MM.yy"
  public Date getLeafDate(final String pName, final String pMask) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Date(s, pMask);
  }

  // Erhält das als String im XML gegeben Datum und liefert das Datum
  // Hier ohne DateMask
  public Date getLeafDate(final String pName) throws Exception {
    return getLeafDate(pName, null);
  }

  // Erhält das als String im XML gegeben Datum und liefert die Zeit
  // Hier das TimeMask optional als 2. Parameter: "HH:mm"
  public Date getLeafTime(final String pName, final String pMask) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Time(s, pMask);
  }

  // Erhält das als String im XML gegeben Datum und liefert die Zeit
  // Hier ohne TimeMask
  public Date getLeafTime(final String pName) throws Exception {
    return getLeafTime(pName, null);
  }

  // Erhält das als String im XML gegeben Datum und liefert das Datum
  // Hier das DateTimeMask optional als 2. Parameter: "dd.MM.yy HH:mm"
  public Date getLeafDateTime(final String pName, final String pMask) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2DateTime(s, pMask);
  }

  // Erhält das als String im XML gegeben Datum und liefert das Datum
  // Hier ohne DateMask
  public Date getLeafDateTime(final String pName) throws Exception {
    return getLeafDateTime(pName, null);
  }

  // Erhält das als String im XML gegeben Flag und liefert den Wert als Boolean
  public Boolean getLeafBool(final String pName) throws Exception {
    final String s = getLeaf(pName);
    return UniTypeConv.convString2Bool(s);
  }

  public void incLevel() {
    myLevel++;
  }

  public void decLevel() {
    myLevel--;
  }

  public LeafHashtable getLHT() {
    return myLHT;
  }

  public LeafHashtable getLeafs() throws Exception {
    LeafHashtable lht;
    // Inside a nested level, the table built at level 0 is returned unchanged; it is null if none
    // was built yet.
    if (myLevel != 0) {
      lht = myLHT;
    } else {
      // Collects consecutive flat leaves until a non-tag or a closing tag, which is pushed back.
      // Each call at level 0 replaces myLHT.
      lht = new LeafHashtable();
      myLHT = lht;
      while (true) {
        final Object token = getToken(); // <x>

        if (!(token instanceof XMLTag)) {
          ungetToken(
              token); // Invalid ==> Ende der Ebene, Rückgabe des Tags an Tokenizer
          break;
        }

        final XMLTag tag = (XMLTag) token;

        if (!tag.isOpen()) {
          ungetToken(tag); // Closing TAG ==> ENDE, dieses TAG wieder an Scanner zurück!
          break;
        }

        final String name = tag.getName();

        // F R A G E: Ist es ok, jetzt Tags (neue oder gleiche Tags) zu verschachteln?
        // A N T W O R T: NEE, is nich!

        final StringBuilder sb = new StringBuilder();
        // A self-closing leaf has no content or end token and is stored as "".
        if (!tag.isClose()) {
          Object token2 = getToken();

          if (token2 instanceof String) {
            final String strg = (String) token2; // Leaf-Value String
            sb.append(strg);
          } else {
            ungetToken(token2);
          }

          token2 = getToken(); // </x>

          if (!(token2 instanceof XMLTag)) {
            throw new Exception(
                "XML-Error 1 (leaf opening tag: "
                    + name
                    + " / missing leaf closing tag, found: "
                    + (token2 != null ? token2.toString() : "null")
                    + ")");
          } else if (((XMLTag) token2).isOpen()) {
            // Leaves may not contain elements, so a nested opening tag is an error.
            throw new Exception(
                "XML-Error 2 (leaf opening tag: "
                    + name
                    + " / missing leaf closing tag, found new opening tag: "
                    + ((XMLTag) token2).getName()
                    + ")");
          } else if (!((XMLTag) token2).isClose()) {
            throw new Exception(
                "XML-Error 3 (leaf opening tag: "
                    + name
                    + " / found invalid tag: "
                    + ((XMLTag) token2).getName()
                    + ")");
          } else if (!((XMLTag) token2).getName().equals(name)) {
            throw new Exception(
                "XML-Error 4 (leaf opening tag: "
                    + name
                    + " / found invalid leaf closing tag: "
                    + ((XMLTag) token2).getName()
                    + ")");
          } // else OK
        }
        lht.put(name, sb.toString());
      }
    }
    return lht;
  }

  /**
   * Warns once per remaining entry, then once with the hint. Null or empty tables produce nothing.
   */
  public static void checkLHT(final LeafHashtable lht, final String text) {
    if (lht != null && !lht.isEmpty()) {
      lht.forEach((key, value) -> MLogger.wrn("LHT (" + text + ") not empty" + ": <" + key + ">" + value + "</" + key + ">"));
      MLogger.wrn("Please check XML-Source-File with DTD or XSD!");
    }
  }

  public void checkLHT(final String text) {
    checkLHT(myLHT, text);
  }
}
