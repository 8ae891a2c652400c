package com.cyretra.cts;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the scanners: reads chars from a reader and hands out tokens. Chars and tokens can be
 * pushed back; the last one pushed back comes first.
 */
public abstract class Scanner {

  private Reader myReader;
  private StringBuilder myChars = new StringBuilder();
  private Vector<Object> myTokens = new Vector<>();

  public Scanner() {
  }

  /**
   * Opens the file and reads it through init(InputStream, null), which a subclass may override.
   */
  public void init(String pFileName) throws IOException {
    init(new FileInputStream(pFileName), null);
  }

  /**
   * Reads the stream in pEnc, UTF-8 if null. No buffering beyond the InputStreamReader, so a
   * caller may reset a marked stream and call init again.
   */
  public void init(InputStream pIS, String pEnc) throws IOException {
    init(new InputStreamReader(pIS, pEnc != null ? pEnc : "UTF-8"));
  }

  /**
   * The reader had before is not closed; pushed-back chars and tokens are forgotten.
   */
  public void init(Reader pReader) {
    myReader = pReader;
    myChars.setLength(0);
    myTokens.clear();
  }

  public abstract void initH(Hashtable pHT);

  public abstract Object getNewToken();

  public Object getToken() {
    if (!myTokens.isEmpty()) {
      return myTokens.remove(myTokens.size() - 1);
    }
    return getNewToken();
  }

  public void ungetToken(Object pToken) {
    myTokens.add(pToken);
  }

  /**
   * Gives (char)0 at the end of input, and again on every later call.
   */
  public char getChar() throws IOException {
    int len = myChars.length();
    if (len > 0) {
      char ch = myChars.charAt(len - 1);
      myChars.setLength(len - 1);
      return ch;
    }
    int i = myReader.read();
    return i < 0 ? (char) 0 : (char) i;
  }

  /**
   * As getChar, but passing over CR and LF.
   */
  public char getCharT() throws IOException {
    char ch;
    do {
      ch = getChar();
    } while (ch == '\r' || ch == '\n');
    return ch;
  }

  public void ungetChar(char pCh) {
    myChars.append(pCh);
  }

  public void done() throws IOException {
    if (myReader != null) {
      myReader.close();
    }
  }

  public void close() throws IOException {
    done();
  }
}
