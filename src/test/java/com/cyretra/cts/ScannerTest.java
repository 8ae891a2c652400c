/*
 * Tests the CSV, EDI and XML scanners on small files written into a temporary folder. Each test
 * opens a file, reads tokens with getToken until it returns null, and then calls done. The
 * expected tokens are Vectors built by line, with a nested Vector for a composite field.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScannerTest {

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  /**
   * Builds a raw Vector so that assertEquals compares element by element through Vector.equals; a
   * nested line call gives a composite.
   */
  private static Vector line(Object... pItems) {
    return new Vector(Arrays.asList(pItems));
  }

  @Test
  public void csvScannerTakesItsSettingsAndQuotedFields() throws Exception {
    // The header line "Head;er" must not show up in the tokens, which is what the overread value
    // "1" is set for.
    File f = TestSupport.write(myTmp.getRoot(), "in.csv", "Head;er\na;\"b\"\"c\";\n;x;\n");
    CSVScanner s = new CSVScanner();
    s.init(f.getPath());
    Hashtable ht = new Hashtable();
    ht.put("delimiter", ";");
    ht.put("auto", "yes");
    ht.put("overread", "1");
    // The settings are handed over through initH after init.
    s.initH(ht);
    // The quoted field "b""c" gives b"c, because the doubled quote stands for one quote. The
    // trailing delimiter gives an empty last field, and each token starts with "Line".
    assertEquals(line("Line", "a", "b\"c", ""), s.getToken());
    // The empty first field of ";x;" is expected back as "a", the value from the line before.
    assertEquals(line("Line", "a", "x", ""), s.getToken());
    assertNull(s.getToken());
    s.done();
  }

  @Test
  public void ediScannerReadsSegmentsLinesAndComposites() throws Exception {
    // The apostrophe ends a segment, '+' splits fields and ':' splits a composite. The "\r\n" or
    // "\n" after each terminator is not part of the next segment.
    File f = TestSupport.write(myTmp.getRoot(), "in.edi", "UNH+1+ORDERS:D:96A'\r\nLIN+1+4711'\n");
    EDIScanner s = new EDIScanner(f.getPath());
    assertEquals(line("UNH", "1", line("ORDERS", "D", "96A")), s.getToken());
    assertEquals(line("LIN", "1", "4711"), s.getToken());
    assertNull(s.getToken());
    s.done();
  }

  @Test
  public void ediScannerTakesTheSeparatorsOfUNA() throws Exception {
    // The separators come from the UNA header, as the expected tokens show: '#' splits fields, ';'
    // splits a composite and '|' ends a segment.
    File f = TestSupport.write(myTmp.getRoot(), "una.edi", "UNA;#.? |UNH#1#ORDERS;D|\nUNT#2|");
    EDIScanner s = new EDIScanner(f.getPath());
    // readEOs is called before the first getToken so that the UNA separators are in place.
    s.readEOs();
    assertEquals(line("UNH", "1", line("ORDERS", "D")), s.getToken());
    assertEquals(line("UNT", "2"), s.getToken());
    assertNull(s.getToken());
    s.done();
  }

  @Test
  public void xmlScannerReadsTheDeclaredEncoding() throws Exception {
    File f = myTmp.newFile("iso.xml");
    // The bytes are ISO-8859-1, so the umlauts only come back right if the scanner reads with the
    // encoding that the declaration names.
    Files.write(f.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<a>Gr\u00fc\u00dfe &amp; &#228;</a>"
        .getBytes("ISO-8859-1"));
    XMLScanner s = new XMLScanner();
    s.init(f.getPath());
    // The entities &amp; and &#228; are expected to be decoded as well.
    assertEquals("Gr\u00fc\u00dfe & \u00e4", s.getLeafString("a"));
    assertNull(s.getToken());
    s.done();
  }
}
