package com.cyretra.cts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Vector;

/** <p>
 * Skaner plików CSV. Każda linia zwracana jest jako jeden token
 * (Vector, którego pierwszym elementem jest "Line").</p>
 * <p>
 * Parametry dodatkowe obsługiwane przez skaner:<br>
 * delimiter=c - separator (brany jest tylko pierwszy znak)<br>
 * auto=(yes/no) - puste pola uzupełniane są wartościami
 * z poprzedniej linii<br>
 * overread=x - liczba linii pomijanych na początku.</p> <hr>
 */
public class CSVScanner extends Scanner {
  /**
   * Only the first character of "delimiter" is used; an empty value throws
   * StringIndexOutOfBoundsException.
   */
  private char comma;
  private boolean auto;
  private Vector myLastLine;

  /**
   * Konstruktor domyślny, domyślny separator - ','
   */
  public CSVScanner() {
    setComma(',');
    auto = false;
    myLastLine = null;
  }

  /**
   * Konstruktor
   * @param pComma separator
   */
  public CSVScanner(char pComma) {
    setComma(pComma);
  }

  /**
   * Konstruktor
   * @param pFileName fileName
   * @exception IOException IO exception
   */
  public CSVScanner(String pFileName) throws IOException {
    setComma(',');
    init(pFileName);
  }

  /**
   * Konstruktor
   * @param pComma separator
   * @param pFileName fileName
   * @exception IOException IO exception
   */
  public CSVScanner(char pComma, String pFileName) throws
      IOException {
    setComma(pComma);
    init(pFileName);
  }

  /**
   * Ustawienie separatora
   * @param pComma separator
   */
  void setComma(char pComma) {
    comma = pComma;
  }

  @Override
  public void initH(Hashtable pHT) {
    String s = (String) pHT.get("delimiter");
    if (s != null) {
      setComma(s.charAt(0));
    }
    s = (String) pHT.get("auto");
    if (s != null) {
      auto = s.equals("yes");
    }
    s = (String) pHT.get("overread");
    if (s != null) {
      // A non-numeric value throws NumberFormatException; zero or a negative count skips nothing.
      int j = new Integer(s);
      for (int i = 1; i <= j; ++i) {
        getToken();
      }
    }
  }

  /**
   * Odczytanie elementu w cudzysłowie; podwojony znak
   * cudzysłowu oznacza sam ten znak.
   * @param pCh znak cudzysłowu
   * @return element
   * @exception IOException IO exception
   */
  String scanSubElement(char pCh) throws IOException {
    StringBuilder sb = new StringBuilder();
    boolean ex = false;
    do {
      char ch = getChar();
      // A doubled quote yields one quote. A line end or char 0 also ends the element, so a quoted
      // field never spans lines.
      if (ch == pCh) {
        ch = getChar();
        if (ch == pCh) {
          sb.append(ch);
        } else {
          ungetChar(ch);
          ex = true;
        }
      } else if (ch == '\r' || ch == '\n' || ch == 0) {
        ungetChar(ch);
        ex = true;
      } else {
        sb.append(ch);
      }
    } while (! ex);
    return sb.toString();
  }

  String scanElement() throws IOException {
    String res = "";
    char ch = getChar();

    while (ch == ' ') {
      ch = getChar();
    }

    if (ch != comma) {
      // Element
      if (ch == '"') {
        res = scanSubElement(ch);
      } else {
        StringBuilder sb = new StringBuilder();
        while (ch != comma && ch != '\r' && ch != '\n' &&
            ch != 0) {
          sb.append(ch);
          ch = getChar();
        }
        res = sb.toString().trim();
        ungetChar(ch);
      }
    } else {
      // An empty field yields "" and leaves the comma for the loop in scanLine.
      ungetChar(ch);
    }
    return res;
  }

  /**
   * Returns null at end of input; blank lines and leading spaces are skipped. Example: a, "b""c",
   * gives [Line, a, b"c, ""].
   */
  Vector scanLine() throws IOException {
    Vector elements = new Vector();
    char ch;

    do {
      ch = getChar();
      if (ch == 0) {
        return null;
      }
    } while (ch == '\r' || ch == '\n' || ch == ' ');

    ungetChar(ch);

    elements.add("Line");

    do {
      Object elem = scanElement();
      if (elem != null) {
        elements.add(elem);
      }
      ch = getChar();
    } while (ch == comma);

    ungetChar(ch);

    return elements;
  }

  /**
   * Odczytanie następnej linii jako tokenu.
   * @return new token
   */
  @Override
  public Object getNewToken() {
    Object line = null;
    try {
      line = scanLine();
    } catch (IOException e) {
      // A read error is thrown on, so that it is not taken for the end of input.
      throw new UncheckedIOException(e);
    }

    // With auto, an empty field takes the previous line's value at the same index, up to the
    // shorter length. Example: [Line, A, B] then [Line, "", C, ""] gives [Line, A, C, ""].
    if (auto && line != null) {
      if (line instanceof Vector) {
        if (myLastLine != null) {
          int llSize = myLastLine.size();
          int lSize = ( (Vector) line).size();
          if (llSize < lSize) {
            lSize = llSize;
          }
          for (int i = 0; i < lSize; ++i) {
            if ( ( (Vector) line).elementAt(i).equals("")) {
              ( (Vector) line).set(i, myLastLine.elementAt(i));
            }
          }

        }
      }
      // Stored after filling, so a value carries down through consecutive empty fields.
      myLastLine = new Vector( (Vector) line);
    }

    return line;
  }
}
