/*
 * Runs conversions through ConvRunner.runConv on files in a temporary folder and compares the
 * output. The arguments are DTD, input, stylesheet or command, temp path and destination, with an
 * optional output type; "." leaves the DTD or stylesheet step out. A DTD conversion goes through
 * the scanner named by its Scanner element and Parser, and L2H(...) or HTML2XML take the
 * stylesheet's place.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * Conversions through ConvRunner.runConv: DTD and scanner (Parser), the temp path, L2H, HTML2XML
 * and a failing stylesheet.
 */
public class ConvRunnerTest {

  /**
   * The Scanner element carries the scanner class and its settings as attribute defaults; Root
   * takes any number of Line records of three fields.
   */
  private static final String CSV_DTD =
      "<!ELEMENT Scanner EMPTY>\n"
      + "<!ATTLIST Scanner class CDATA \"com.cyretra.cts.CSVScanner\" delimiter CDATA \";\" auto CDATA \"yes\">\n"
      + "<!ELEMENT Root (Line*)>\n"
      + "<!ELEMENT Line (Name, City, Amount)>\n"
      + "<!ELEMENT Name (#PCDATA)>\n<!ELEMENT City (#PCDATA)>\n<!ELEMENT Amount (#PCDATA)>\n";

  /**
   * EDIFACT-like layout: elements with element content such as Type turn a field's components into
   * child elements, QTY? and Item* exercise optional and repeated parts, and Message+ needs at
   * least one message.
   */
  private static final String EDI_DTD =
      "<!ELEMENT Scanner EMPTY>\n"
      + "<!ATTLIST Scanner class CDATA \"com.cyretra.cts.EDIScanner\">\n"
      + "<!ELEMENT Root (UNB, Message+, UNZ)>\n"
      + "<!ELEMENT Message (UNH, Item*, UNT)>\n"
      + "<!ELEMENT Item (LIN, QTY?)>\n"
      + "<!ELEMENT UNB (Sender)>\n<!ELEMENT UNH (Ref, Type)>\n<!ELEMENT Type (TypeId, TypeVersion)>\n"
      + "<!ELEMENT LIN (Article)>\n<!ELEMENT QTY (Qty)>\n<!ELEMENT UNT (Count)>\n<!ELEMENT UNZ (Count)>\n"
      + "<!ELEMENT Sender (#PCDATA)>\n<!ELEMENT Ref (#PCDATA)>\n<!ELEMENT TypeId (#PCDATA)>\n"
      + "<!ELEMENT TypeVersion (#PCDATA)>\n<!ELEMENT Article (#PCDATA)>\n<!ELEMENT Qty (#PCDATA)>\n"
      + "<!ELEMENT Count (#PCDATA)>\n";

  /**
   * Prints each Line's Name in brackets, so "[Anna][Bob]" proves both lines reached the
   * stylesheet.
   */
  private static final String LINES_XSL =
      "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:output method=\"text\"/>"
      + "<xsl:template match=\"/Root\"><xsl:for-each select=\"Line\">[<xsl:value-of select=\"Name\"/>]"
      + "</xsl:for-each></xsl:template></xsl:stylesheet>";

  /**
   * Stops the transformation with xsl:message terminate, so any run using it must fail.
   */
  private static final String FAILING_XSL =
      "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
      + "<xsl:template match=\"/\"><xsl:message terminate=\"yes\">stop</xsl:message></xsl:template>"
      + "</xsl:stylesheet>";

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  private File file(String pName, String pText) throws Exception {
    return TestSupport.write(myTmp.getRoot(), pName, pText);
  }

  private String path(String pName) {
    return new File(myTmp.getRoot(), pName).getPath();
  }

  /** The XML of a file without its declaration and the white space between tags. */
  private String xml(String pName) throws Exception {
    // Lets the expected strings leave out line breaks and indentation.
    return TestSupport.read(new File(myTmp.getRoot(), pName))
        .replaceFirst("<\\?xml[^>]*\\?>", "").replaceAll(">\\s+<", "><").trim();
  }

  @Test
  public void convOnlyWritesTheLinesByTheScannerSettings() throws Exception {
    file("in.dtd", CSV_DTD);
    // The expected output shows the empty Name and City of the second line taken over from the
    // first line.
    file("in.csv", "Anna;Berlin;12.5\n;;7\n");
    ConvRunner.runConv(path("in.dtd"), path("in.csv"), ".", null, path("out.xml"));
    assertEquals("<Root><Line><Name>Anna</Name><City>Berlin</City><Amount>12.5</Amount></Line>"
        + "<Line><Name>Anna</Name><City>Berlin</City><Amount>7</Amount></Line></Root>", xml("out.xml"));
  }

  @Test
  public void convAndTransWritesTheStylesheetsOutputAndDeletesTheTmpFile() throws Exception {
    file("in.dtd", CSV_DTD);
    file("in.csv", "Anna;Berlin;12.5\nBob;Hamburg;7\n");
    file("lines.xsl", LINES_XSL);
    // With a stylesheet and type txt the result goes to out.txt, and the intermediate out.tmp must
    // be gone afterwards.
    ConvRunner.runConv(path("in.dtd"), path("in.csv"), path("lines.xsl"), null, path("out"), "txt");
    assertEquals("[Anna][Bob]", TestSupport.read(new File(path("out.txt"))));
    assertFalse(new File(path("out.tmp")).exists());
  }

  @Test
  public void ediFactGroupsCompositesAndOptionalSegments() throws Exception {
    file("in.dtd", EDI_DTD);
    // ORDERS:D is one field of two components filling TypeId and TypeVersion of the composite
    // Type; the second LIN has no QTY, so its Item holds LIN alone, and UNT ends the Item* loop
    // since it cannot start an Item.
    file("in.edi", "UNB+S1'\nUNH+1+ORDERS:D'\nLIN+4711'\nQTY+5'\nLIN+4712'\nUNT+5'\nUNZ+1'\n");
    ConvRunner.runConv(path("in.dtd"), path("in.edi"), ".", null, path("out.xml"));
    assertEquals("<Root><UNB><Sender>S1</Sender></UNB><Message>"
        + "<UNH><Ref>1</Ref><Type><TypeId>ORDERS</TypeId><TypeVersion>D</TypeVersion></Type></UNH>"
        + "<Item><LIN><Article>4711</Article></LIN><QTY><Qty>5</Qty></QTY></Item>"
        + "<Item><LIN><Article>4712</Article></LIN></Item>"
        + "<UNT><Count>5</Count></UNT></Message><UNZ><Count>1</Count></UNZ></Root>", xml("out.xml"));
  }

  @Test
  public void twoInterchangesGiveTwoFiles() throws Exception {
    file("in.dtd", EDI_DTD);
    // Two complete interchanges in one input: Parser starts a new root file while tokens remain,
    // so the second lands in out1.xml and no out2.xml appears.
    file("in.edi", "UNA;#.? |UNB#S1|UNH#1#O;D|UNT#2|UNZ#1|UNB#S2|UNH#1#O;D|UNT#2|UNZ#1|");
    ConvRunner.runConv(path("in.dtd"), path("in.edi"), ".", null, path("out.xml"));
    assertTrue(xml("out.xml").contains("<Sender>S1</Sender>"));
    assertTrue(xml("out1.xml").contains("<Sender>S2</Sender>"));
    assertFalse(new File(path("out2.xml")).exists());
  }

  @Test
  public void aRecordNotAllowedFailsAndIsNamed() throws Exception {
    file("in.dtd", EDI_DTD);
    // After UNB the root needs Message, whose content cannot start with FOO, so Parser names the
    // second record in its error.
    file("in.edi", "UNB+S1'\nFOO+1'\n");
    try (TestSupport.LogCapture log = new TestSupport.LogCapture()) {
      try {
        ConvRunner.runConv(path("in.dtd"), path("in.edi"), ".", null, path("out.xml"));
        fail();
      } catch (Exception ex) {
        assertTrue(log.text(), log.text().contains("Expected Message, found 'FOO' (record 2)"));
      }
    }
  }

  @Test
  public void theTmpFileLiesAtTheTempPath() throws Exception {
    file("in.dtd", CSV_DTD);
    file("in.csv", "Anna;Berlin;12.5\n");
    file("fail.xsl", FAILING_XSL);
    new File(path("tmp")).mkdir();
    new File(path("dst")).mkdir();
    try {
      // The failing stylesheet leaves the intermediate file at the temp path under tmp, not beside
      // the destination.
      ConvRunner.runConv(path("in.dtd"), path("in.csv"), path("fail.xsl"), path("tmp/out"), path("dst/out"), "txt");
      fail();
    } catch (Exception ex) {
      assertTrue(new File(path("tmp/out.tmp")).exists());
      assertFalse(new File(path("dst/out.tmp")).exists());
    }
  }

  @Test
  public void aFailingStylesheetFailsTheRun() throws Exception {
    file("in.xml", "<a/>");
    file("fail.xsl", FAILING_XSL);
    try {
      ConvRunner.runConv(".", path("in.xml"), path("fail.xsl"), null, path("out.html"));
      fail();
    } catch (Exception expected) {
    }
  }

  @Test
  public void html2xmlWritesWellFormedXml() throws Exception {
    // Unclosed br, img and li, an entity XML lacks, and a list before which HTML parsing closes
    // the paragraph.
    file("page.html", "<html><body><p>a<br>b&nbsp;&amp;c<img src=x.png><ul><li>1<li>2</ul></body></html>");
    ConvRunner.runConv(".", path("page.html"), "HTML2XML", null, path("page.xml"));
    // A standard DOM parse succeeds only on well-formed XML; the paragraph text ends before the
    // list and keeps the no-break space as a character.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path("page.xml")));
    assertEquals(2, doc.getElementsByTagName("li").getLength());
    assertEquals("ab\u00a0&c", doc.getElementsByTagName("p").item(0).getTextContent());
  }

  /**
   * Lines of Country, City and Name, the first two being the keys of HIERARCHY.
   */
  private static final String L2H_DTD =
      "<!ELEMENT Scanner EMPTY>\n"
      + "<!ATTLIST Scanner class CDATA \"com.cyretra.cts.CSVScanner\" delimiter CDATA \";\">\n"
      + "<!ELEMENT Root (Line*)>\n<!ELEMENT Line (Country, City, Name)>\n"
      + "<!ELEMENT Country (#PCDATA)>\n<!ELEMENT City (#PCDATA)>\n<!ELEMENT Name (#PCDATA)>\n";

  private static final String HIERARCHY = "<hierarchy><level name=\"CountryGroup\" keys=\"Country\"/>"
      + "<level name=\"CityGroup\" keys=\"City\"/></hierarchy>";

  private void l2h(String pLines, String pDescription) throws Exception {
    file("convert.dtd", L2H_DTD);
    file("convert.csv", pLines);
    file("hierarchy_convert.xml", pDescription);
    ConvRunner.runConv(path("convert.dtd"), path("convert.csv"), "L2H(" + path("hierarchy_convert.xml") + ")",
        null, path("convert2.xml"));
  }

  @Test
  public void l2hNestsTheLinesByTheDescription() throws Exception {
    // Consecutive equal keys share a group: Anna and Bob share DE and Berlin, Carl opens a new
    // CityGroup under DE, and FR opens a new CountryGroup with its own CityGroup.
    l2h("DE;Berlin;Anna\nDE;Berlin;Bob\nDE;Hamburg;Carl\nFR;Paris;Dan\n", HIERARCHY);
    assertEquals("<Root><CountryGroup><Country>DE</Country>"
        + "<CityGroup><City>Berlin</City><Line><Name>Anna</Name></Line><Line><Name>Bob</Name></Line></CityGroup>"
        + "<CityGroup><City>Hamburg</City><Line><Name>Carl</Name></Line></CityGroup></CountryGroup>"
        + "<CountryGroup><Country>FR</Country>"
        + "<CityGroup><City>Paris</City><Line><Name>Dan</Name></Line></CityGroup></CountryGroup></Root>",
        xml("convert2.xml"));
  }

  @Test
  public void l2hOpensANewGroupWhenAKeyReturns() throws Exception {
    // Only consecutive lines are grouped: DE, FR, DE gives three CountryGroups, the last holding
    // Eve alone.
    l2h("DE;Berlin;Anna\nFR;Paris;Dan\nDE;Berlin;Eve\n", HIERARCHY);
    String xml = xml("convert2.xml");
    assertEquals(3, xml.split("<CountryGroup>").length - 1);
    assertTrue(xml.endsWith("<CountryGroup><Country>DE</Country><CityGroup><City>Berlin</City>"
        + "<Line><Name>Eve</Name></Line></CityGroup></CountryGroup></Root>"));
  }

  @Test(expected = Exception.class)
  public void l2hWithoutLevelsFails() throws Exception {
    // An empty hierarchy has no level element, which L2H rejects with an exception.
    l2h("DE;Berlin;Anna\n", "<hierarchy/>");
  }
}
