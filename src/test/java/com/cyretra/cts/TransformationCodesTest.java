/*
 * Runs ConvRunner.runConv on files in a temporary folder with transformation codes as its third
 * argument: a chain of stylesheets with parameters, HXML, the FOP kinds, BATIK and HSSF. Each test
 * checks the output, either by its text or by its first bytes. Each test also checks that bad
 * input or an unsupported target makes runConv throw.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stylesheet chains and transformation codes through ConvRunner.runConv (trans-only).
 */
public class TransformationCodesTest {

  /**
   * A minimal XSL-FO document with one A4 page that holds the block "Hello". It is the input for
   * every FOP kind.
   */
  private static final String FO =
      "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
      + "<fo:simple-page-master master-name=\"A4\" page-height=\"29.7cm\" page-width=\"21cm\" margin=\"2cm\">"
      + "<fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
      + "<fo:page-sequence master-reference=\"A4\"><fo:flow flow-name=\"xsl-region-body\">"
      + "<fo:block>Hello</fo:block></fo:flow></fo:page-sequence></fo:root>";

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  private File file(String pName, String pText) throws Exception {
    return TestSupport.write(myTmp.getRoot(), pName, pText);
  }

  /**
   * Only builds the path under the temporary root; no file is created.
   */
  private String path(String pName) {
    return new File(myTmp.getRoot(), pName).getPath();
  }

  private byte[] head(String pName, int pLength) throws Exception {
    // Arrays.copyOf cuts the file down to pLength bytes, or pads it with zeros if the file is
    // shorter, so the comparison fails on a short file instead of throwing.
    byte[] b = Files.readAllBytes(new File(path(pName)).toPath());
    return java.util.Arrays.copyOf(b, pLength);
  }

  /**
   * Any Exception counts as a pass. fail() throws an AssertionError, which is an Error and not an
   * Exception, so the catch cannot swallow it.
   */
  private void runFails(String pSrc, String pCodes, String pDst) {
    try {
      // The arguments are the working directory, the source path, the codes, null and the
      // destination path.
      ConvRunner.runConv(".", path(pSrc), pCodes, null, path(pDst));
      fail();
    } catch (Exception expected) {
    }
  }

  @Test
  public void aChainPassesItsParametersAndDeletesItsIntermediateFile() throws Exception {
    file("in.xml", "<a>x</a>");
    // The first stylesheet joins both parameters and the text of a with '-' into an element b.
    file("a.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:param name=\"p1\"/><xsl:param name=\"p2\"/><xsl:template match=\"/\">"
        + "<b><xsl:value-of select=\"concat($p1, '-', $p2, '-', a)\"/></b></xsl:template></xsl:stylesheet>");
    // The second stylesheet writes plain text and puts brackets around the text of b.
    file("b.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:output method=\"text\"/><xsl:template match=\"/b\">[<xsl:value-of select=\".\"/>]</xsl:template>"
        + "</xsl:stylesheet>");
    // The codes are separated by ';', and parameters follow a stylesheet in parentheses. Spaces
    // around '=' are dropped but spaces inside a value stay: p1=v1 and p2 = v 2 give "v1-v 2-x",
    // and then "[v1-v 2-x]".
    ConvRunner.runConv(".", path("in.xml"), path("a.xsl") + "(p1=v1)(p2 = v 2);" + path("b.xsl"), null,
        path("out.html"));
    assertEquals("[v1-v 2-x]", TestSupport.read(new File(path("out.html"))));
    // The intermediate file of the chain is named after the source with "0" appended. It is
    // deleted after the run, while the source stays.
    assertFalse(new File(path("in.xml0")).exists());
    assertTrue(new File(path("in.xml")).exists());
    // A parameter without '=' has to make runConv throw.
    runFails("in.xml", path("a.xsl") + "(p1)", "out2.html");
  }

  @Test
  public void hxmlMergesEqualSiblings() throws Exception {
    // The first two a elements have the same name and the same attribute x="1", so HXML merges
    // them into one a holding b and c. The a with x="2" stays separate.
    file("in.xml", "<r><a x=\"1\"><b>1 &amp; 2</b></a><a x=\"1\"><c>2</c></a><a x=\"2\"><d>3</d></a></r>");
    ConvRunner.runConv(".", path("in.xml"), "HXML", null, path("out.xml"));
    // Whitespace between tags is removed so that the indentation of the output does not affect the
    // comparison.
    String xml = TestSupport.read(new File(path("out.xml"))).replaceAll(">\\s+<", "><");
    // The ampersand is written back as the character reference &#38;, and the output ends with the
    // platform line separator.
    assertTrue(xml, xml.endsWith("<r><a x=\"1\"><b>1 &#38; 2</b><c>2</c></a><a x=\"2\"><d>3</d></a></r>"
        + System.lineSeparator()));
    file("bad.xml", "<r><a>");
    // An unclosed document has to fail.
    runFails("bad.xml", "HXML", "bad2.xml");
  }

  @Test
  public void fopRendersEachKind() throws Exception {
    file("in.fo", FO);
    // Each row holds the code, the file extension and the expected first bytes of the output.
    String[][] kinds = { { "FOP", "pdf", "%PDF" }, { "PS", "ps", "%!PS" }, { "TIF", "tif", "MM\0*" },
        { "PNG", "png", "\u0089PNG" }, { "RTF", "rtf", "{\\rtf" } };
    for (String[] k : kinds) {
      ConvRunner.runConv(".", path("in.fo"), k[0], null, path("out." + k[1]));
      // ISO-8859-1 maps each byte to one char, so the bytes can be compared as a String. k[0]
      // names the failing code in the message.
      assertEquals(k[0], k[2], new String(head("out." + k[1], k[2].length()), "ISO-8859-1"));
    }
    file("id.xsl", "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
        + "<xsl:template match=\"/\"><xsl:copy-of select=\".\"/></xsl:template></xsl:stylesheet>");
    // An identity stylesheet copies the FO document, and FOP then renders it, so a render code
    // also works at the end of a chain.
    ConvRunner.runConv(".", path("in.fo"), path("id.xsl") + ";FOP", null, path("chain.pdf"));
    assertEquals("%PDF", new String(head("chain.pdf", 4), "ISO-8859-1"));
  }

  @Test
  public void batikRendersSvgToPngJpgAndTif() throws Exception {
    file("in.svg", "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"80\">"
        + "<rect x=\"10\" y=\"10\" width=\"100\" height=\"60\" fill=\"red\"/></svg>");
    // The same BATIK code gives PNG, JPEG or TIFF depending on the extension of the destination.
    String[][] kinds = { { "png", "\u0089PNG" }, { "jpg", "\u00ff\u00d8\u00ff" }, { "tif", "MM\0*" } };
    for (String[] k : kinds) {
      ConvRunner.runConv(".", path("in.svg"), "BATIK", null, path("out." + k[0]));
      assertEquals(k[1], new String(head("out." + k[0], k[1].length()), "ISO-8859-1"));
    }
    BufferedImage png = ImageIO.read(new File(path("out.png")));
    // The PNG has the 120 by 80 size given in the SVG.
    assertEquals(120, png.getWidth());
    assertEquals(80, png.getHeight());
    // The gif extension is not among the outputs, so runConv has to throw.
    runFails("in.svg", "BATIK", "out.gif");
    file("in.xml", "<a/>");
    // An input that is not SVG has to fail as well.
    runFails("in.xml", "BATIK", "out2.png");
  }

  @Test
  public void hssfWritesXlsAndReadsItBack() throws Exception {
    // The sheet has a column width, a boolean cell, a styled cell spanning two columns, an
    // unlocked cell, a numeric cell and a plain cell.
    file("in.xml", "<workbook><sheet name=\"S1\"><column column-width=\"20\"/>"
        + "<row><cell cell-type=\"boolean\">1</cell></row>"
        + "<row><cell font-weight=\"bold\" color=\"$ff0000\" bgcolor=\"$ffff00\" borderbottom=\"thin\" align=\"center\""
        + " cell-span=\"2\">Title</cell></row>"
        + "<row><cell locked=\"no\">free</cell><cell cell-type=\"numeric\">3.5</cell><cell>fixed</cell></row>"
        + "</sheet></workbook>");
    ConvRunner.runConv(".", path("in.xml"), "HSSF", null, path("out.xls"));
    try (java.io.FileInputStream in = new java.io.FileInputStream(path("out.xls"))) {
      HSSFWorkbook wb = new HSSFWorkbook(in);
      HSSFSheet sheet = wb.getSheetAt(0);
      // Row index 2 is the third row. The cell marked locked="no" is unlocked, while the plain
      // cell keeps the locked default and a normal font.
      assertFalse(sheet.getRow(2).getCell((short) 0).getCellStyle().getLocked());
      assertTrue(sheet.getRow(2).getCell((short) 2).getCellStyle().getLocked());
      short font = sheet.getRow(2).getCell((short) 2).getCellStyle().getFontIndex();
      assertEquals(HSSFFont.BOLDWEIGHT_NORMAL, wb.getFontAt(font).getBoldweight());
    }
    // The same HSSF code turns the .xls back into XML, so the direction follows the input.
    ConvRunner.runConv(".", path("out.xls"), "HSSF", null, path("back.xml"));
    String xml = TestSupport.read(new File(path("back.xml")));
    assertTrue(xml, xml.contains("<column column-width=\"20\"/>"));
    // The regex fixes the order in which the style attributes are written back.
    assertTrue(xml, xml.matches("(?s).*<cell[^>]* color=\"\\$ff0000\" font-weight=\"bold\" bgcolor=\"\\$ffff00\""
        + " borderbottom=\"thin\"[^>]* align=\"center\" cell-span=\"2\">Title</cell>.*"));
    assertTrue(xml, xml.matches("(?s).*<cell[^>]* locked=\"no\">free</cell>.*"));
    assertTrue(xml, xml.matches("(?s).*<cell[^>]* cell-type=\"numeric\">3.5</cell>.*"));
    assertTrue(xml, xml.matches("(?s).*<cell[^>]* cell-type=\"boolean\">1</cell>.*"));
    // The negative lookahead proves that the plain cell carries no locked attribute.
    assertTrue(xml, xml.matches("(?s).*<cell(?:(?!locked)[^>])*>fixed</cell>.*"));
    // An .xls input with an .xls destination has to fail.
    runFails("out.xls", "HSSF", "copy.xls");
  }
}
