/*
 * Holds one scanned tag: three independent flags for opening, self-closing or closing, and
 * processing-instruction form, a name split into namespace prefix and local part, and an attribute
 * table created on first use. The flags can be combined, so one tag can be both open and close at
 * once.
 */
package com.cyretra.cts;

import java.util.Enumeration;
import java.util.Hashtable;

public class XMLTag {
  private boolean isOpenTag = false; // EG: <abc
  private boolean isCloseTag = false; // EG: />
  private boolean isPITag = false; // EG: <?...

  private String myNameSpaceName; // "abc:xyz" ==> NS: abc
  private String myName; // "abc:xyz" ==> Name: xyz !! NUr der Name, ohne Namespace !!

  private Hashtable<String, String> myAttributesHT;

  public XMLTag() {}

  public void setOpen() {
    isOpenTag = true;
  }

  public void resOpen() {
    isOpenTag = false;
  }

  public boolean isOpen() {
    return isOpenTag;
  }

  public void setClose() {
    isCloseTag = true;
  } // For <TAG/>

  public void resClose() {
    isCloseTag = false;
  } // For <TAG/>

  public boolean isClose() {
    return isCloseTag;
  } // For <TAG/>

  public void setPI() {
    isPITag = true;
  } // PI: <? ... ?>

  public boolean isPI() {
    return isPITag;
  } // PI: <? ... ?>

  public void setNameSpace(final String pNameSpaceName) {
    myNameSpaceName = pNameSpaceName;
  }

  public void setName(final String pName) {
    myName = pName;
  }

  /**
   * Splits only at the first colon, so "a:b:c" gives namespace "a" and name "b:c". A null input
   * leaves both the name and the namespace null.
   */
  public void setNameNS(final String pNameNS) {
    // Hier wird der Namespace "vom Namen abgetrennt"
    final int i = pNameNS != null ? pNameNS.indexOf(":") : -1;
    if (i >= 0) {
      myNameSpaceName = pNameNS.substring(0, i);
      myName = pNameNS.substring(i + 1);
    } else {
      myName = pNameNS;
      myNameSpaceName = null;
    }
  }

  public String getNameSpace() {
    return myNameSpaceName;
  }

  public String getName() {
    return myName;
  }

  /**
   * Rebuilds the prefixed form, so "a:b" set through setNameNS comes back as "a:b". Without a
   * namespace it returns just the name.
   */
  public String getNameNS() {
    return (myNameSpaceName != null ? myNameSpaceName + ":" : "") + myName;
  }

  /**
   * Hashtable rejects null keys and values, so a null name or value throws here.
   */
  public void setAttr(final String aName, final String aValue) {
    if (myAttributesHT == null) {
      myAttributesHT = new Hashtable<>();
    }
    myAttributesHT.put(aName, aValue);
  }

  public String getAttr(final String aName) {
    return myAttributesHT != null ? myAttributesHT.get(aName) : null;
  }

  public String getAttr(final String aName, final String aStdValue) {
    String s = getAttr(aName);
    if (s == null) {
      s = aStdValue;
    }

    return s;
  }

  /**
   * Returns null, not an empty enumeration, if no attribute was ever set; getAttributes does the
   * same.
   */
  public Enumeration<String> getAttrNames() {
    return myAttributesHT != null ? myAttributesHT.keys() : null;
  }

  public Hashtable<String, String> getAttributes() {
    return myAttributesHT;
  }

  public void clearAttr() {
    if (myAttributesHT != null) {
      myAttributesHT.clear();
    }
  }
}
