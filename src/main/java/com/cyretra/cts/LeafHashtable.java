package com.cyretra.cts;

import java.util.Hashtable;

/**
 * Leaf name to text. A getLeaf... takes the leaf out of the table, so that what is left at the
 * end are the leaves nobody took (see checkLHT).
 */
public class LeafHashtable extends Hashtable<String, String> {

  static final long serialVersionUID = 1813524552145780370L;

  public String getLeafString(String pName) {
    return remove(pName);
  }

  public Integer getLeafInt(String pName) {
    return UniTypeConv.convString2Int(remove(pName));
  }
}
