/*
 * Tests XMLElement parsing and writing back with namespaces, entities and mixed content. It also
 * tests XMLScanner on leaves, nesting errors, bad entities and a byte-order mark. Each error case
 * expects an exception whose message carries a given text.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;

import org.junit.Test;

public class XMLTest {

  @Test
  public void xmlElementParsesNamespacesAndMixedContentAndGivesThemBack() throws Exception {
    // The default namespace goes to r, and the prefix p goes to a.
    XMLElement r = XMLElement.parseXMLStructureFromText("<?xml version=\"1.0\"?>"
        + "<r xmlns=\"urn:d\" xmlns:p=\"urn:p\"><p:a k=\"v &amp; w\">t</p:a>mixed<b/>tail</r>", null);
    assertEquals("urn:d", r.getNameSpace());
    XMLElement a = r.getElement("a");
    assertEquals("p", a.getNameSpaceName());
    assertEquals("urn:p", a.getNameSpace());
    assertEquals("v & w", a.getAttribute("k"));
    assertEquals("t", a.getText());
    assertNotNull(r.getElement("b"));
    // The count is 4 because the text "mixed" and "tail" are counted next to the elements a and b.
    assertEquals(4, r.getElementCount());

    // Whitespace next to tags is removed before comparing, so formatting does not matter.
    String xml = r.genXMLStructure().replaceAll(">\\s+", ">").replaceAll("\\s+<", "<");
    // The decoded ampersand is written back as &#38;.
    assertTrue(xml, xml.contains("<p:a k=\"v &#38; w\">t</p:a>mixed<b/>tail</r>"));
    assertTrue(xml, xml.contains(" xmlns:p=\"urn:p\"") && xml.contains(" xmlns=\"urn:d\""));
    try {
      XMLElement.parseXMLStructureFromText("<r><a>x</a>", null);
      fail();
    } catch (Exception ex) {
      // An unclosed root gives "Missing end tag (r)".
      assertTrue(ex.getMessage(), ex.getMessage().contains("Missing end tag (r)"));
    }
  }

  @Test
  public void xmlScannerReadsLeaves() throws Exception {
    XMLScanner xs = new XMLScanner();
    xs.init(new StringReader("<d><date>31.12.2020</date><n>42</n><x>1</x><y/></d>"));
    // getLeafStart enters d, and each getLeaf call then reads one child by name.
    assertNotNull(xs.getLeafStart("d"));
    assertEquals(UniTypeConv.convString2Date("31.12.2020", null), xs.getLeafDate("date"));
    assertEquals(Integer.valueOf(42), xs.getLeafInt("n"));
    // getLeafs collects the remaining leaves into a LeafHashtable; the empty element y gives the
    // empty string.
    LeafHashtable lht = xs.getLeafs();
    assertEquals("1", lht.getLeafString("x"));
    assertEquals("", lht.getLeafString("y"));
    assertNotNull(xs.getLeafEnd("d"));

    // init is called again to start the same scanner on new input.
    xs.init(new StringReader("<d><x><y>1</y></x></d>"));
    xs.getLeafStart("d");
    try {
      // x has a child element, so it is not a leaf and getLeafs throws "XML-Error 2".
      xs.getLeafs();
      fail();
    } catch (Exception ex) {
      assertTrue(ex.getMessage(), ex.getMessage().startsWith("XML-Error 2"));
    }
    xs.init(new StringReader("<a k=\"&bad;\">1</a>"));
    try {
      xs.getLeaf("a");
      fail();
    } catch (UncheckedIOException ex) {
      // An unknown entity inside an attribute gives an UncheckedIOException naming the entity.
      assertTrue(ex.getMessage(), ex.getMessage().contains("Invalid entity name (&bad;)"));
    }
    // With UTF-8 given, the leading byte-order mark is skipped before the declaration.
    xs.init(new ByteArrayInputStream("\ufeff<?xml version=\"1.0\"?><a>1</a>".getBytes("UTF-8")), "UTF-8");
    assertEquals("1", xs.getLeafString("a"));
  }
}
