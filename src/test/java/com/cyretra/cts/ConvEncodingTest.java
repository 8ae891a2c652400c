/*
 * Checks ConvEncoding in its modes, chosen by argument count: four arguments re-encode plain text
 * from one charset to another, three re-encode an XML file to a target charset, and two print the
 * usage.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvEncodingTest {

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  @Test
  public void textModeReencodes() throws Exception {
    File src = myTmp.newFile("iso.txt");
    Files.write(src.toPath(), "Gr\u00fc\u00dfe\n".getBytes("ISO-8859-1"));
    File dst = new File(myTmp.getRoot(), "utf.txt");
    // Source, source charset, destination, destination charset.
    ConvEncoding.main(new String[] { src.getPath(), "ISO-8859-1", dst.getPath(), "UTF-8" });
    assertEquals("Gr\u00fc\u00dfe\n", TestSupport.read(dst));
  }

  @Test
  public void xmlModeReencodesAndKeepsTheDocument() throws Exception {
    File src = TestSupport.write(myTmp.getRoot(), "in.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<p:a xmlns:p=\"urn:x\" b=\"1 &amp; 2\"><p:c>Gr\u00fc\u00dfe &lt;x&gt;</p:c></p:a>");
    File dst = new File(myTmp.getRoot(), "out.xml");
    ConvEncoding.main(new String[] { src.getPath(), dst.getPath(), "ISO-8859-1" });
    // Read back as ISO-8859-1 bytes, since the declaration must name the new charset.
    String xml = new String(Files.readAllBytes(dst.toPath()), "ISO-8859-1");
    assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
    // Parsing the output again shows that the prefixes, the namespace, the escapes in attribute
    // and text, and the non-ASCII letters all survive.
    XMLElement a = XMLElement.parseXMLStructureFromFile(dst.getPath(), null);
    assertEquals("p", a.getNameSpaceName());
    assertEquals("urn:x", a.getNameSpace());
    assertEquals("1 & 2", a.getAttribute("b"));
    assertEquals("p", a.getElement("c").getNameSpaceName());
    assertEquals("Gr\u00fc\u00dfe <x>", a.getText("c"));
  }

  @Test
  public void aWrongNumberOfArgumentsPrintsTheUsage() {
    try (TestSupport.LogCapture log = new TestSupport.LogCapture()) {
      // Two arguments fit neither mode.
      ConvEncoding.main(new String[] { "a", "b" });
      assertTrue(log.text(), log.text().contains("Usage (XML)"));
    }
  }
}
