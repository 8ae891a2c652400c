/*
 * Copies an XML document through a SAX parser into an XMLGenerator, merging each element into the
 * preceding open sibling with the same name and attributes, so repeated paths collapse into one
 * hierarchy. myVNames and myVAttrs form a stack of output tags still open; cur counts how many
 * match the current input path. A start tag either matches the entry at cur and only advances cur,
 * or closes the unmatched deeper tags and opens a new one. End tags only move cur back; output
 * tags close on a mismatch, on text or at the document end.
 */
package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class HXMLHandler
  extends DefaultHandler
{
  /**
   * Both vectors always hold sp entries and 0 <= cur <= sp; entries below cur belong to the
   * ancestors of the current input element.
   */
  private Vector myVNames;   // Vector of String
  private Vector myVAttrs;   // Vector of Hashtable
  private int    sp;         // StackPointer.
  private int    cur;        // Stack Level for Current in finding next, 0 if level is finished.
  private XMLGenerator xg;
  private StringBuilder myText = new StringBuilder(); // Text of the current element so far.

  private Hashtable convAttr2HT(Attributes attrs) {
    Hashtable ht = new Hashtable();
    String    n;
    String    v;
    int       s = attrs.getLength();
    for (int i = 0; i < s; i++) {
      n = attrs.getQName(i); 
      v = attrs.getValue(i);
      ht.put(n, v);
    }
    return ht;
  }

  /**
   * Attributes match only if the counts are equal and each qualified name has an equal value in
   * the table; order does not matter.
   */
  private boolean compareHT2Attr(Hashtable ht, Attributes attrs) {
    String n;
    String v1;
    String v2;
    int    s1 = attrs.getLength();
    int    s2 = ht.size();
    if (s1 != s2) return false;
    for (int i = 0; i < s1; i++) {
      n  = attrs.getQName(i); 
      v1 = attrs.getValue(i);
      v2 = (String) ht.get(n);
      if ((v1!=null)&(v2==null)) return false;
      if ((v1==null)&(v2!=null)) return false;
      if ((v1!=null)&(v2!=null)) if (!v1.equals(v2)) return false;
    }
    return true;
  }

  /**
   * Closes the open output tags from the top of the stack down to level cur, innermost first, and
   * drops them, so only tags matched by the current input path stay open.
   */
  private void flush()
    throws SAXException {
      try {
        for (int i = sp-1; i >= cur; i--) {
          xg.closeTag((String) myVNames.elementAt(i));
          myVNames.remove(i);
          myVAttrs.remove(i);
        }
        sp = cur;
      } catch (IOException e) {
        throw new SAXException(e.getMessage());
      }
  }

  private void openTagWithAttr(String pName, Attributes pAttrs)
    throws SAXException {
      try {
        xg.openTag(pName);
        String n;
        String v;
        int    cnt = pAttrs.getLength();
        for (int i = 0; i < cnt; i++) {
          n = pAttrs.getQName(i);
          v = pAttrs.getValue(i);
          xg.putAttr(n, v);
        }
        myVNames.add(sp, pName);
        myVAttrs.add(sp, convAttr2HT(pAttrs));
        sp++;
        cur++;
      } catch (IOException e) {
        throw new SAXException(e.getMessage());
      }
  }

  public @Override void startDocument() throws SAXException {
    myVNames = new Vector();
    myVAttrs = new Vector();
    sp       = 0;
    cur      = 0;
  }

  /**
   * E.g. <a x="1"><b/></a><a x="1"><c/></a> comes out as <a x="1"><b/><c/></a>: the second a
   * matches the open a, and c differs from the open b, so b is closed and c opened inside the same
   * a.
   */
  public @Override void startElement (String uri, String localName, String qName,
                       Attributes attributes) throws SAXException {
    putText();
    if (cur < sp) {
      // Check if equal to current
      String    n = (String) myVNames.elementAt(cur);
      Hashtable ht = (Hashtable) myVAttrs.elementAt(cur);
      if (   n.equals(localName) 
         & compareHT2Attr(ht, attributes)
         ) {
        cur++;
      } else {
        flush();
        openTagWithAttr(localName, attributes);
      }
    } else {
      openTagWithAttr(localName, attributes);
    }
  }

  public @Override void characters (char[] ch, int start, int length)
                      throws SAXException {
    // The parser may deliver one text in several chunks, e.g. split at "&amp;", so the chunks are
    // collected and written as one text at the next tag.
    myText.append(ch, start, length);
  }

  /**
   * Non-empty trimmed text first closes the unmatched siblings, so it lands after them in the
   * current element; whitespace-only text is dropped.
   */
  private void putText() throws SAXException {
    String s = myText.toString();
    myText.setLength(0);
    s = s.trim();
    if (s.length() != 0) {
      try {
        flush();    
        xg.putContent(s);
      } catch (IOException e) {
        throw new SAXException(e.getMessage());
      }
    }
  }

  /**
   * The output tag stays open so that a following sibling with the same name and attributes can
   * merge into it. An end tag with cur already 0, or a name other than the matched one, aborts the
   * parse.
   */
  public @Override void endElement   (String uri, String localName,
                     String qName) throws SAXException {
    putText();
    if (cur <= 0) {
      MLogger.err("Error: cur <= 0");
      throw new SAXException("Error: cur <= 0");
    }
    cur--;
    if (!myVNames.elementAt(cur).equals(localName)) {
      MLogger.err("Error: Invalid Name");
      throw new SAXException("Error: Invalid Name");
    }
  }

  /**
   * Setting cur to 0 makes flush close every tag still open.
   */
  public @Override void endDocument() throws SAXException {
    cur = 0;
    flush();
  }

  public static void main(String pSrcFileName, String pDstFileName)
    throws IOException, SAXException {
    try {
      // Needs the Xerces SAX parser on the classpath. Errors are logged and rethrown, so the run
      // fails.
      XMLReader parser = XMLReaderFactory.createXMLReader(
                           "org.apache.xerces.parsers.SAXParser");
      HXMLHandler aHXMLHandlerInstance = new HXMLHandler();
      aHXMLHandlerInstance.xg = new XMLGenerator();
      aHXMLHandlerInstance.xg.createXML(pDstFileName);
      try {
        parser.setContentHandler(aHXMLHandlerInstance);
        parser.parse(pSrcFileName);
      } finally {
        aHXMLHandlerInstance.xg.closeXML();
      }
    }
    catch (IOException ioe) { MLogger.err("", ioe); throw ioe; }
    catch (SAXException        saxe){ MLogger.err("", saxe); throw saxe; }
  }
}
