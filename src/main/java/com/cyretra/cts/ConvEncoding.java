package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Vector;

/** <p>
 * Klasa konwertująca zadany plik z podanego kodowania w podane
 * kodowanie.</p> <hr>
 */
public class ConvEncoding {

  /** <p>
   * Konwersja zwykłego pliku tekstowego z kodowania
   * senc w kodowanie denc.</p> <hr>
   * @param sfn Nazwa pliku źródłowego.
   * @param senc Kodowanie pliku źródłowego.
   * @param dfn Nazwa pliku docelowego.
   * @param denc Kodowanie pliku docelowego.
   * @throws IOException
   */
  public static void convEnc4TXT(String sfn, String senc,
                                 String dfn, String denc)
  throws IOException {
    // An unknown encoding name throws UnsupportedEncodingException, an IOException, which main
    // reports with the usage text.
    // The files are closed also when an encoding is unknown or the copy fails.
    try (FileInputStream fis = new FileInputStream(sfn);
         FileOutputStream fos = new FileOutputStream(dfn)) {
      InputStreamReader isr = new InputStreamReader(
          fis, senc);
      OutputStreamWriter osw = new OutputStreamWriter(
          fos, denc);
      // Copies one char at a time. Characters that denc cannot encode are written as the
      // encoder's replacement.
      while (isr.ready()) {
        int i = isr.read();
        osw.write(i);
      }
      osw.close();
      isr.close();
    }
  }

  /** <p>
   * Konwersja pliku XML do podanego kodowania.</p>
   * <hr>
   * @param s Nazwa pliku źródłowego.
   * @param d Nazwa pliku docelowego.
   * @param e Kodowanie pliku docelowego.
   * @throws IOException
   */
  public static void convEnc4XML(String s,
                                 String d, String e)
  throws IOException {
    XMLScanner xs = new XMLScanner();
    xs.init(s);
    xs.initH(null);
    try {
      XMLGenerator xg = new XMLGenerator();
      xg.createXML(d, e);
      try {
        Object obj;
        // Only tags and text are re-emitted; other token types are dropped. A tag that both opens
        // and closes is written open, then closed.
        while ((obj = xs.getToken()) != null) {
          if (obj instanceof XMLTag) {
            XMLTag t = (XMLTag) obj;
            if (t.isOpen()) {
              xg.openTag(t.getNameNS());
              Enumeration<String> names = t.getAttrNames();
              // null means the tag has no attributes.
              if (names != null) {
                while (names.hasMoreElements()) {
                  String name = names.nextElement();
                  String value = t.getAttr(name);
                  xg.putAttr(name, value);
                }
              }
            }
            if (t.isClose()) {
              xg.closeTag(t.getNameNS());
            }
          } else if (obj instanceof String) {
            xg.putContent( (String) obj);
          }
        }
      } finally {
        xg.closeXML();
      }
    } finally {
      xs.done();
    }
  }

  /** <p>
   * Delegacja wywołania do metody convEnc4TXT (cztery
   * parametry) lub convEnc4XML (trzy parametry).</p>
   * <hr>
   * @param params Lista parametrów.
   * @throws IOException
   */
  public static void run(Vector params) throws IOException {
    // The parameter count picks the mode: four for text, three for XML. Any other count fails, so
    // main prints the usage.
    if (params.size() == 4) {
      String sfn = (String) params.get(0);
      String senc = (String) params.get(1);
      String dfn = (String) params.get(2);
      String denc = (String) params.get(3);
      convEnc4TXT(sfn, senc, dfn, denc);
    } else if (params.size() == 3) {
      String s = (String) params.get(0);
      String d = (String) params.get(1);
      String e = (String) params.get(2);
      convEnc4XML(s, d, e);
    } else {
      throw new IOException("Missing parameter.");
    }
  }

  /** <p>
   * Główna metoda startowa, która rozdziela przekazane
   * parametry</p> <hr>
   * @param args Parametry
   */
  public static void main(String[] args) {
    Vector v = new Vector();

    for (int i = 0; i < args.length; ++i) {
      v.add(args[i]);
    }

    // Every failure is logged with the usage text, and main then returns normally.
    try {
      run(v);
    } catch (Exception e) {
      MLogger.err("", e);
      MLogger.err("");
      MLogger.err("Usage (Text) :  java ... ConvEncoding"
          + " Src SrcEnc Dst DstEnc");
      MLogger.err("Usage (XML)  :  java ... ConvEncoding"
          + " Src        Dst DstEnc");
      MLogger.err("");
    }
  }

  /** <p>
   * Niedostępny konstruktor.</p> <hr>
   */
  protected ConvEncoding() {
  }
}
