package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tree node for an XML element. Children are held twice: in document order in myElementsV, and by
 * tag name in myElementsHT. Every add or remove must update both.
 */
public class XMLElement implements Serializable
{
  static final long serialVersionUID = 1813524552145780368L;

  private String myTagName;
  private String myNameSpace;
  private String myNameSpaceName;
  private String myText;
  /**
   * All children in document order, including tag-less text-only children created for mixed
   * content.
   */
  private Vector<XMLElement> myElementsV;
  /**
   * Tag name mapped to either a single XMLElement or, once a second child of that name is added, a
   * Vector of them in insertion order.
   */
  private Hashtable<String, Object> myElementsHT;
  private Hashtable<String, String> myAttributesHT;

  /**
  Standard constructor for a XML element.<br>
  */
  public XMLElement()
  {
  }

  /**
  Standard constructor for a XML element.<br>
  @param pTagName   The tag name.
  */
  public XMLElement
  (
    String  pTagName
  )
  {
    myTagName = pTagName;
  }

  /**
  Standard constructor for a XML element.<br>
  @param pTagName        The tag name.
  @param pNameSpaceName  The name space name.
  */
  public XMLElement
  (
    String  pTagName,
    String  pNameSpaceName
  )
  {
    myTagName = pTagName;
    myNameSpaceName = pNameSpaceName;
  }

  /**
  Standard constructor for a XML element.<br>
  @param pTagName   The tag name.
  @param pElement   The data of this element will be handled as data of the new object...
  */
  public XMLElement
  (
    String      pTagName,
    XMLElement  pElement
  )
  {
    myTagName = pTagName;
    // Shares the other element's collections instead of copying them, so later changes through
    // either element show in both.
    copyFromAET(pElement);
  }

  /**
  Standard constructor for a XML element.<br>
  @param pTagName        The tag name.
  @param pNameSpaceName  The name space name.
  @param pElement        The data of this element will be handled as data of the new object...
  */
  public XMLElement
  (
    String      pTagName,
    String      pNameSpaceName,
    XMLElement  pElement
  )
  {
    myTagName = pTagName;
    myNameSpaceName = pNameSpaceName;
    copyFromAET(pElement);
  }

  /**
  Set the tag name.<br>
  @param pTagName   The tag name.
  */
  public void setTagName(String pTagName)
  {
    // A parent indexes its children by the name they had when added. Renaming a child that is
    // already added does not re-index it.
    myTagName = pTagName;
  }

  /**
  Responsible for returning the tag name.<br>
  @return   Name of the tag
  */
  public String getTagName()
  {
    return myTagName;
  }

  /**
  Set the name space (URL).<br>
  @param pNameSpace   The name space (URL).
  */
  public void setNameSpace(String pNameSpace)
  {
    myNameSpace = pNameSpace;
  }

  /**
  Responsible for returning the name space (URL).<br>
  @return   The name space (URL).
  */
  public String getNameSpace()
  {
    return myNameSpace;
  }

  /**
  Set the name space name.<br>
  @param pNameSpaceName   The name space name.
  */
  public void setNameSpaceName(String pNameSpaceName)
  {
    myNameSpaceName = pNameSpaceName;
  }

  /**
  Responsible for returning the name space name.<br>
  @return   Name of the name space.
  */
  public String getNameSpaceName()
  {
    return myNameSpaceName;
  }

  /**
  Response for setting up the text from a element.<br>
  @param   pText Text from a element
  */
  public void setText(String pText)
  {
    myText = pText;
  }

  /**
  Response for returning the text from a element.<br>
  @return Text from a element
  */
  public String getText()
  {
    return myText;
  }

  /**
  Response the method is to add a child element <br>
  @param   element XMLElement that you want to add
  */
  public void addElement(XMLElement element)
  {
    String tagname;

    if (myElementsV == null)
    {
      myElementsV = new Vector<>();
    }
    myElementsV.add(element);
    tagname = element.getTagName();
    // Tag-less children, used for text runs, appear only in the ordered list and never in the name
    // index.
    if (tagname != null)
    {
      Object obj;

      if (myElementsHT == null)
      {
        myElementsHT = new Hashtable<>();
      }
      obj = myElementsHT.get(tagname);
      if (obj == null)
      {
        myElementsHT.put(tagname, element);
      }
      else
      if (obj instanceof XMLElement)
      {
        Vector v;

        // The second child of one name turns the single entry into a Vector holding both, oldest
        // first.
        v = new Vector<>();
        v.add(obj);
        v.add(element);
        myElementsHT.put(tagname, v);
      }
      else
      if (obj instanceof Vector)
      {
        Vector v;

        v = (Vector)obj;
        v.add(element);
      }
    }
  }

  /**
  Response a method for returning the number of the child elements of a element.<br>
  @return   Number of elements
  */
  public int getElementCount()
  {
    return ((myElementsV != null) ? myElementsV.size() : 0);
  }

  /**
  Response a method for returning a child element.<br>
  @param i Ordinal number of a element that we want to get
  @return  an element
  */
  public XMLElement getElement
  (
    int i
  )
  {
    if (myElementsV == null)
    {
      // An element with no children throws here, as an out-of-range index does, rather than
      // returning null.
      throw new ArrayIndexOutOfBoundsException(i);
    }
    return ((myElementsV != null) ? myElementsV.get(i) : null);
  }

  /**
  Response a method for returning a child element with the tag name.<br>
  If there are more than one child elements with the same tag name, the method gives back just one
  (the first one)...<br>
  @param   tagname Tag name of a element that we want to get
  @return  an element
  */
  public XMLElement getElement
  (
    String tagname
  )
  {
    Object obj;

    if (myElementsHT == null)
    {
      return null;
    }
    obj = myElementsHT.get(tagname);
    if (obj instanceof XMLElement)
    {
      return (XMLElement)obj;
    }
    else
    if (obj instanceof Vector)
    {
      Vector v;

      v = (Vector)obj;
      // A Vector can be left empty by removals, so the count can be 0 and lookups return null.
      if (v.size() >= 1)
      {
        return (XMLElement)v.get(0);
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  /**
  Response a method for returning the text from a child element with a tag name.<br>
  If there are more than one child elements with the same tag name, the method gives back just one
  (the first one)...<br>
  @param   tagname Tag name of a element in which the function must get text
  @return  A text from a childelement
  */
  public String getText
  (
    String tagname
  )
  {
    XMLElement element;

    element = getElement(tagname);
    return (element != null) ? element.getText():null;
  }

  /**
  Response a method for returning a count of the child elements name.<br>
  @param   tagname Tag name of a element - "tagname" from this element function must get count
  @return  Count of the element
  */
  public int getElementCount
  (
    String tagname
  )
  {
    Object obj;

    if (myElementsHT == null)
    {
      return 0;
    }
    obj = myElementsHT.get(tagname);
    if (obj instanceof XMLElement)
    {
      return  1;
    }
    else
    if (obj instanceof Vector)
    {
      Vector v;

      v = (Vector)obj;
      return v.size();
    }
    else
    {
      return 0;
    }
  }

  /**
  Response a method for returning a child element with name and ordinal number.<br>
  @param   tagname Tag name of the element
  @param   i       Ordinal number of the element
  @return  an element
  */
  public XMLElement getElement
  (
    String tagname,
    int    i
  )
  {
    Object obj;

    if (myElementsHT == null)
    {
      return null;
    }
    obj = myElementsHT.get(tagname);
    if (obj instanceof XMLElement)
    {
      // A name with a single child accepts only index 0.
      if (i != 0)
      {
        throw new ArrayIndexOutOfBoundsException(i);
      }
      return (XMLElement)obj;
    }
    else
    if (obj instanceof Vector)
    {
      Vector v;

      v = (Vector)obj;
      return (XMLElement)v.get(i);
    }
    else
    {
      return null;
    }
  }

  /**
  Response a method for returning the text from a child element with name and ordinal number.<br>
  @param   tagname Tag name of the element
  @param   i       Ordinal number of the element
  */
  public String getText
  (
    String  tagname,
    int     i
  )
  {
    XMLElement element;

    element = getElement(tagname, i);
    return (element != null) ? element.getText():null;
  }

  /**
  Method for adding a attribute to the element.<br>
  Null allowed as a new value for a attribute (delete function).<br>
  @param   attrname  Name of the attribute
  @param   attrvalue Value of the attribute
  */
  public void addAttribute
  (
    String attrname, String attrvalue
  )
  {
    if (myAttributesHT == null)
    {
      myAttributesHT = new Hashtable<>();
    }
    if (attrvalue != null)
    {
      myAttributesHT.put(attrname, attrvalue);
    }
    else    //  Attr. loeschen...
    {
      myAttributesHT.remove(attrname);
    }
  }

  /**
  Method for returning the attribute.<br>
  @param   attrname Name of the attribute
  */
  public String getAttribute
  (
    String attrname
  )
  {
    return (myAttributesHT != null) ? myAttributesHT.get(attrname):null;
  }

  /**
  Method for returning the attribute names of the element.<br>
  */
  public Enumeration<String> getAttributeNames()
  {
    // Hashtable key order is unspecified, so attributes are not emitted in insertion order.
    // Returns null if no attribute was ever added.
    return (myAttributesHT != null) ? myAttributesHT.keys():null;
  }

  /**
  Method for removing the element from the element.<br>
  @param  i Ordinal number of a element that we want to remove it
  */
  public XMLElement removeElement(int i)
  {
    if (myElementsV != null)
    {
      XMLElement element;

      // XMLElement does not override equals, so the index entry is removed by identity.
      element = myElementsV.remove(i);
      // text-only children have no tag name and are not indexed
      if (myElementsHT != null && element.getTagName() != null)
      {
        Object obj;
        String tagname;

        tagname = element.getTagName();
        obj = myElementsHT.get(tagname);
        if (obj instanceof XMLElement)
        {
          // Removing the only child of that name drops the key entirely. A Vector entry stays in
          // place even once it is empty.
          myElementsHT.remove(tagname);
        }
        else
        if (obj instanceof Vector)
        {
          Vector v;

          v = (Vector)obj;
          v.remove(element);
        }
      }
      return element;
    }
    else
    {
      return null;
    }
  }

  /**
  Method for removing the element from the element with the help of the tag name.<br>
  IMPORTANT: If there are more than one child elements with the same tag name,
  the method gives back just one (the first one)...<br>
  @param   tagname Tag name of the element
  */
  public XMLElement removeElement(String tagname)
  {
    Object obj;

    if (myElementsHT == null)
    {
      return null;
    }
    obj = myElementsHT.get(tagname);
    if (obj instanceof XMLElement)
    {
      myElementsHT.remove(tagname);
      if (myElementsV != null)
      {
        // Removes the first list entry equal to obj, which means identity here.
        myElementsV.removeElement(obj);
      }
      return (XMLElement)obj;
    }
    else
    if (obj instanceof Vector)
    {
      Vector v;
      XMLElement element;

      v = (Vector)obj;
      // Takes the oldest child of that name. An empty Vector left from earlier removals makes this
      // throw.
      element = (XMLElement)v.remove(0);
      if (myElementsV != null)
      {
        myElementsV.removeElement(element);
      }
      return element;
    }
    else
    {
      return null;
    }
  }

  /**
  Method for removing the element from the element with the help of the tag name and ordinal number.<br>
  @param   tagname Tag name of the element
  @param   i       Ordinal number of the element
  */
  public XMLElement removeElement
  (
    String  tagname,
    int     i
  )
  {
    Object obj;

    if (myElementsHT == null)
    {
      return null;
    }
    obj = myElementsHT.get(tagname);
    if (obj instanceof XMLElement)
    {
      if (i != 0)
      {
        throw new ArrayIndexOutOfBoundsException(i);
      }
      myElementsHT.remove(tagname);
      if (myElementsV != null)
      {
        myElementsV.removeElement(obj);
      }
      return (XMLElement)obj;
    }
    else
    if (obj instanceof Vector)
    {
      Vector v;
      XMLElement element;

      v = (Vector)obj;
      element = (XMLElement)v.remove(i);
      if (myElementsV != null)
      {
        myElementsV.removeElement(element);
      }
      return element;
    }
    else
    {
      return null;
    }
  }

  /**
  Response for deleting all of the child elements of the element.<br>
  */
  public void removeElements()
  {
    if (myElementsHT != null)
    {
      myElementsHT.clear();
    }
    if (myElementsV != null)
    {
      myElementsV.clear();
    }
  }

  /**
  Copies data form other XMLElement (flat copy, no 1:1 copy with all non primitive objects).<br>
  @param pElement The data of this element will be handled as data of the element
  */
  public void copyFromAET(XMLElement pElement)
  {
    // Tag name, namespace name and namespace URL are not copied, only attributes, children and
    // text.
    myAttributesHT = pElement.myAttributesHT;
    myElementsHT = pElement.myElementsHT;
    myElementsV = pElement.myElementsV;
    myText = pElement.myText;
  }

  /**
  Method creates the document in a XML structure.<br>
  @param xg         XMLGenerator object
  @exception        IOException If an I/O error occurs
  */
  public void genXMLStructure
  (
    XMLGenerator xg
  )
    throws IOException
  {
    if (myTagName != null)
    {
      xg.openTag((myNameSpaceName != null ? myNameSpaceName + ":" : "") + myTagName);
    }
    // Attributes must be written after openTag and before any child, so they belong to this tag.
    Enumeration<String> e = getAttributeNames();

    if (e != null)
    {
      while (e.hasMoreElements())
      {
        String attrname = e.nextElement();
        String attrvalue = getAttribute(attrname);
        xg.putAttr(attrname, attrvalue);
      }
    }
    if (myElementsV != null)
    {
      int i, size;
      XMLElement element;

      size = myElementsV.size();
      for (i = 0; i < size; i++)
      {
        element = myElementsV.get(i);
        element.genXMLStructure(xg);
      }
    }
    // Text comes after the children. Parsed trees keep text here only when there are no child
    // elements, so the document order is preserved.
    if (myText != null)
    {
      xg.putContent(myText);
    }
    if (myTagName != null)
    {
      xg.closeTag((myNameSpaceName != null ? myNameSpaceName + ":" : "") + myTagName);
    }
  }

  /**
  Method creates the document in a XML structure.
  @param pEnc       Optional encoding type (String: like UTF-8) (can be null)
  @return           targetData  Return as a String
  @exception        IOException If an I/O error occurs
  */
  public String genXMLStructure(String pEnc) throws IOException
  {
    XMLGenerator xg;
    StringWriter sw;

    xg = new XMLGenerator();
    sw = new StringWriter();
    // The string is read only after closeXML, because BufferedWriter holds output until it is
    // flushed or closed.
    xg.createXML(new BufferedWriter(sw), pEnc);
    genXMLStructure(xg);
    xg.closeXML();
    return sw.toString();
  }

  /**
  Method creates the document in a XML structure.
  @return         targetData Return as a String
  @exception  IOException If an I/O error occurs
  */
  public String genXMLStructure() throws IOException
  {
    // The cast selects the String overload. A bare null would be ambiguous with the XMLGenerator
    // overload.
    return genXMLStructure((String)null);
  }

  /**
  Method creates the document in a XML structure.<br>
  @param fn          File name for storing the document
  @param pEnc       Optional encoding type (String: like UTF-8) (can be null)
  @exception        IOException If an I/O error occurs
  */
  public void genXMLStructureToFile(String fn, String pEnc) throws IOException
  {
    XMLGenerator xg;

    xg = new XMLGenerator();
    xg.createXML(fn, pEnc);
    genXMLStructure(xg);
    xg.closeXML();
  }

  /**
  Method creates the document in a XML structure.<br>
  @param fn          File name for storing the document
  @exception        IOException If an I/O error occurs
  */
  public void genXMLStructureToFile(String fn)
    throws IOException
  {
    genXMLStructureToFile(fn, null);
  }

  /**
  The method converts the XML document to the String...<br>
  @param indent   Offset to the left side
  @return         Document String
  */
  public String toString
  (
    int indent
  )
  {
    String s;
    StringBuilder sb;

    s = MLogger.indent(indent);
    sb = new StringBuilder();
    sb.append(s + "Element...\n");
    sb.append(s + " NameSpaceName: " + myNameSpaceName +"\n");
    sb.append(s + " TagName: " + myTagName + "\n");
    sb.append(s + " NameSpace: " + myNameSpace + "\n");
    sb.append(s + " Text: " + myText + "\n");
    if (myElementsV != null)
    {
      int i, size;
      XMLElement element;

      sb.append(s + " Elements...\n");
      size = myElementsV.size();
      for (i = 0; i < size; i++)
      {
        element = myElementsV.get(i);
        sb.append(element.toString(indent + 2));
      }
      sb.append(s + " Elements: Ok.\n");
    }
    sb.append(s + "Element: Ok.\n");
    return sb.toString();
  }

  /**
  The method converts the XML document to the String...<br>
  @return         Document String
  */
  @Override
  public String toString()
  {
    return "Document...\n" + toString(1) + "Document: Ok.";
  }

  /**
  Method for reading and analyzing the next data from the document.<br>
  @param xs    XMLScanner object
  @param xns   XMLNameSpace object (can be null)
  @return      Result as a XMLElement object
  @exception   Exception
  */
  public static XMLElement parseXMLStructure
  (
    XMLScanner  xs,
    XMLNameSpace  xns
  )
    throws Exception
  {
    XMLElement res;

    res = null;
    // Reads one element. A token that doesn't start an element is pushed back and null is
    // returned, so the caller's loop can read it.
    Object obj = xs.getToken();
    if (obj instanceof XMLTag)
    {
      XMLTag t;

      t = (XMLTag)obj;
      if (t.isOpen())
      {
        XMLElement element;

        // Self-closing tag: the open flag is cleared and the tag is pushed back, so the end-tag
        // check below reads it as its own matching end tag.
        if (t.isClose())
        {
          t.resOpen();
          xs.ungetToken(t);
        }
        String name = t.getName();
        element = new XMLElement(name);
        String nsn = t.getNameSpace();
        XMLNameSpace xns1 = null;
        Enumeration<String> names = t.getAttrNames();
        if (names != null)
        {
          while (names.hasMoreElements())
          {
            String attrname = names.nextElement();
            String attrvalue = t.getAttr(attrname);
            // "xmlns" sets the default namespace and "xmlns:p" binds prefix p. A bare "xmlns:"
            // stays an ordinary attribute. A child scope of xns is created only when this tag
            // declares something, so the declarations apply to this element and its descendants
            // only.
            if (attrname.equals("xmlns"))
            {
              if (xns1 == null)
              {
                xns1 = new XMLNameSpace(xns);
              }
              xns1.setStdNameSpace(attrvalue);
            }
            else
            if (attrname.startsWith("xmlns:") && attrname.length() > 6)
            {
              String nsn1;

              nsn1 = attrname.substring(6);
              if (xns1 == null)
              {
                xns1 = new XMLNameSpace(xns);
              }
              xns1.addNameSpace(nsn1, attrvalue);
            }
            // Namespace declarations are also kept as attributes, so regenerating the XML
            // reproduces them.
            element.addAttribute(attrname, attrvalue);
          }
        }
        xns1 = xns1 != null ? xns1:xns;
        if (nsn == null)
        {
          if (xns1 != null)
          {
            element.setNameSpace(xns1.getStdNameSpace());
          }
        }
        else
        {
          element.setNameSpaceName(nsn);
          if (xns1 != null)
          {
            element.setNameSpace(xns1.getNameSpace(nsn));
          }
          else
          {
            // With no scope at all, a prefixed name keeps a null namespace URL.
            MLogger.wrn("Missing definition for name space name '" + nsn + "'.");
          }
        }
        while (true)
        {
          XMLElement element1 = parseXMLStructure(xs, xns1);

          if (element1 != null)
          {
            String text = element.getText();

            // Mixed content: text gathered before the first child element moves into a tag-less
            // child, so output keeps it ahead of that element.
            if (text != null)
            {
              XMLElement element2;

              element2 = new XMLElement();
              element2.setText(text);
              element.addElement(element2);
              element.setText(null);
            }
            element.addElement(element1);
            continue;
          }
          obj = xs.getToken();
          if (obj instanceof String)
          {
            // Text after a child element becomes a tag-less child to keep its position.
            if (element.getElementCount() > 0)
            {
              XMLElement element2;

              element2 = new XMLElement();
              element2.setText((String)obj);
              element.addElement(element2);
            }
            else
            {
              element.setText((String)obj);
            }
            continue;
          }
          else
          {
            break;
          }
        }
        // The loop ends at the first token that is neither a child nor text. That token must be
        // the end tag with this element's name. Reaching end of input (null) reports a missing end
        // tag.
        if (obj instanceof XMLTag)
        {
          t = (XMLTag)obj;
          if (!t.isOpen() && t.isClose() && name.equals(t.getName()))
          {
            /* Ok... */
          }
          else
          {
            throw new Exception("XML-Error: Invalid end tag" + " (" + name + ").");
          }
        }
        else
        {
          throw new Exception("XML-Error: Missing end tag" + " (" + name + ").");
        }
        res = element;
      }
      else
      {
        // An end tag belonging to an enclosing element goes back to the caller.
        xs.ungetToken(obj);
      }
    }
    else
    if (obj != null)
    {
      xs.ungetToken(obj);
    }
    return res;
  }

  /**
  Method for reading and analyzing document file in a XML structure.
  @param fn    The document-file
  @param xns   XMLNameSpace object (can be null)
  @return      Result as a XMLElement object
  @exception   Exception
  */
  public static XMLElement parseXMLStructureFromFile(String fn, XMLNameSpace xns)
    throws Exception
  {
    XMLElement res;
    XMLScanner xs;

    res = null;
    xs = new XMLScanner();
    try
    {
      xs.init(fn);
      xs.initH(null);
      // Only the first top-level element is parsed. The finally block releases the scanner even
      // when parsing throws.
      res = XMLElement.parseXMLStructure(xs, xns);
    }
    finally
    {
      xs.done();
    }
    return res;
  }

  /**
  Method for reading and analyzing a text block in a XML structure.
  @param xml    The document as a String
  @param xns   XMLNameSpace object (can be null)
  @return      Result as a XMLElement object
  @exception   Exception
  */
  public static XMLElement parseXMLStructureFromText(String xml, XMLNameSpace xns)
    throws Exception
  {
    XMLElement res;
    XMLScanner xs;

    res = null;
    xs = new XMLScanner();
    try
    {
      xs.init(new StringReader(xml));
      xs.initH(null);
      xs.initXS();
      res = XMLElement.parseXMLStructure(xs, xns);
    }
    finally
    {
      xs.done();
    }
    return res;
  }

  /**
  Method for testing.<br>
  */
  public static void run
  (
    String fn
  )
  {
    XMLScanner xs;

    try
    {
      xs = new XMLScanner();
      xs.init(fn);
      xs.initH(null);
      try
      {
        XMLElement element;

        element = XMLElement.parseXMLStructure(xs, null);
        if (element != null)
        {
          MLogger.deb(element::toString);
        }
        else
        {
          MLogger.deb("Result: null");
        }
      }
      finally
      {
        xs.done();
      }
    }
    catch (Exception ex)
    {
      // Parse errors are logged, not rethrown.
      MLogger.err("", ex);
    }
  }
}
