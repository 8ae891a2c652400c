package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDSequence;

import java.io.IOException;
import java.util.Vector;

/**
 * Converts the tokens of a scanner into XML by the structure a DTD describes, one token ahead.
 * A token is a Vector: item 0 is the record's name, the further items are its fields (a String,
 * or a Vector of component Strings). A name equal to the current record's name is a record; any
 * other name whose element has element content is a group around what it matches.
 */
public class Parser {

  private DTD myDTD;
  private Scanner myScanner;
  private XMLGenerator myXG;
  /** Current token, null at the end. */
  private Vector myToken;
  /** Number of the current token in the input, from 1. */
  private int myTokenNr;

  /**
   * Writes one XML document a file: file 0 is pDstFilePath.pDstFileType, file i is
   * pDstFilePath + i + "." + pDstFileType. Returns the number of files, 0 on error.
   */
  public int convert(DTD pDTD, String pRootName, Scanner pScanner,
                     String pDstFilePath, String pDstFileType) {
    myDTD = pDTD;
    myScanner = pScanner;
    myTokenNr = 0;
    int cnt = 0;
    try {
      DTDElement root = (DTDElement) myDTD.elements.get(pRootName);
      if (root == null) {
        throw new Exception("Missing element " + pRootName + " in DTD.");
      }
      nextToken();
      do {
        int start = myTokenNr;
        myXG = new XMLGenerator();
        myXG.createXML(pDstFilePath + (cnt == 0 ? "" : Integer.toString(cnt)) + "." + pDstFileType, "UTF-8");
        try {
          myXG.openTag(pRootName);
          parseItem(root.content);
          myXG.closeTag(pRootName);
        } finally {
          myXG.closeXML();
        }
        cnt++;
        // A root that took nothing would never take the token left.
        if (myToken != null && start == myTokenNr) {
          throw new Exception("Record " + found() + " is not allowed here.");
        }
      } while (myToken != null);
    } catch (Exception ex) {
      MLogger.err("Error (Parser): " + ex.getMessage());
      return 0;
    }
    return cnt;
  }

  private void nextToken() throws Exception {
    Object token = myScanner.getToken();
    myTokenNr++;
    if (token != null
        && !(token instanceof Vector && ((Vector) token).size() > 0 && ((Vector) token).get(0) instanceof String)) {
      throw new Exception("Invalid token " + token + " (record " + myTokenNr + ").");
    }
    myToken = (Vector) token;
  }

  private String recordName() {
    return myToken != null ? (String) myToken.get(0) : null;
  }

  private String found() {
    return myToken != null ? "'" + recordName() + "' (record " + myTokenNr + ")" : "end of input";
  }

  private DTDItem getContent(String pName) {
    DTDElement e = (DTDElement) myDTD.elements.get(pName);
    return e != null ? e.content : null;
  }

  /** Element content: a sequence, a choice or a name, not #PCDATA, mixed, EMPTY or ANY. */
  private boolean hasElementContent(String pName) {
    DTDItem c = getContent(pName);
    return c instanceof DTDSequence || c instanceof DTDChoice || c instanceof DTDName;
  }

  /** Whether pItem can start with the current token. */
  private boolean canStart(DTDItem pItem) {
    if (myToken == null) {
      return false;
    }
    if (pItem instanceof DTDName) {
      String name = ((DTDName) pItem).value;
      return name.equals(recordName()) || (hasElementContent(name) && canStart(getContent(name)));
    }
    if (pItem instanceof DTDSequence) {
      for (DTDItem item : ((DTDSequence) pItem).getItems()) {
        if (canStart(item)) {
          return true;
        }
        if (!isOptional(item)) {
          return false;
        }
      }
      return false;
    }
    if (pItem instanceof DTDChoice) {
      for (DTDItem item : ((DTDChoice) pItem).getItems()) {
        if (canStart(item)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Whether pItem may take no token: by its cardinal, or as a container of such items. */
  private boolean isOptional(DTDItem pItem) {
    if (pItem.cardinal == DTDCardinal.OPTIONAL || pItem.cardinal == DTDCardinal.ZEROMANY) {
      return true;
    }
    if (pItem instanceof DTDSequence) {
      for (DTDItem item : ((DTDSequence) pItem).getItems()) {
        if (!isOptional(item)) {
          return false;
        }
      }
      return true;
    }
    if (pItem instanceof DTDChoice) {
      for (DTDItem item : ((DTDChoice) pItem).getItems()) {
        if (isOptional(item)) {
          return true;
        }
      }
      return false;
    }
    return !(pItem instanceof DTDName);
  }

  /** Matches pItem with its cardinal. */
  private void parseItem(DTDItem pItem) throws Exception {
    if (pItem == null) {
      return;
    }
    boolean optional = pItem.cardinal == DTDCardinal.OPTIONAL || pItem.cardinal == DTDCardinal.ZEROMANY;
    if (optional && !canStart(pItem)) {
      return;
    }
    parseOnce(pItem);
    if (pItem.cardinal == DTDCardinal.ZEROMANY || pItem.cardinal == DTDCardinal.ONEMANY) {
      while (canStart(pItem)) {
        parseOnce(pItem);
      }
    }
  }

  /** Matches pItem once, whatever its cardinal. */
  private void parseOnce(DTDItem pItem) throws Exception {
    if (pItem instanceof DTDName) {
      String name = ((DTDName) pItem).value;
      if (name.equals(recordName())) {
        writeRecord(name);
        nextToken();
      } else if (hasElementContent(name) && canStart(getContent(name))) {
        myXG.openTag(name);
        parseItem(getContent(name));
        myXG.closeTag(name);
      } else {
        throw new Exception("Expected " + name + ", found " + found() + ".");
      }
    } else if (pItem instanceof DTDSequence) {
      for (DTDItem item : ((DTDSequence) pItem).getItems()) {
        parseItem(item);
      }
    } else if (pItem instanceof DTDChoice) {
      for (DTDItem item : ((DTDChoice) pItem).getItems()) {
        if (canStart(item)) {
          parseItem(item);
          return;
        }
      }
      if (!isOptional(pItem)) {
        throw new Exception("Expected one of " + names(pItem) + ", found " + found() + ".");
      }
    }
  }

  private String names(DTDItem pItem) {
    if (pItem instanceof DTDName) {
      return ((DTDName) pItem).value;
    }
    StringBuilder sb = new StringBuilder();
    if (pItem instanceof DTDContainer) {
      for (DTDItem item : ((DTDContainer) pItem).getItems()) {
        sb.append(sb.length() > 0 ? " | " : "").append(names(item));
      }
    }
    return sb.toString();
  }

  /** The current token as the element pName, its fields into the names of its content. */
  private void writeRecord(String pName) throws IOException {
    myXG.openTag(pName);
    writeFields(pName, new Vector(myToken.subList(1, myToken.size())));
    myXG.closeTag(pName);
  }

  /** Collects the names of pItem in order; a name marked * or + (or inside such a part) takes all fields left. */
  private void collectNames(DTDItem pItem, boolean pMany, Vector<String> pNames, Vector<Boolean> pManys) {
    boolean many = pMany || pItem.cardinal == DTDCardinal.ZEROMANY || pItem.cardinal == DTDCardinal.ONEMANY;
    if (pItem instanceof DTDName) {
      pNames.add(((DTDName) pItem).value);
      pManys.add(many);
    } else if (pItem instanceof DTDSequence || pItem instanceof DTDChoice) {
      for (DTDItem item : ((DTDContainer) pItem).getItems()) {
        collectNames(item, many, pNames, pManys);
      }
    }
  }

  /** Field i goes into the i-th name of pName's content; fields beyond the names are dropped. */
  private void writeFields(String pName, Vector pFields) throws IOException {
    Vector<String> names = new Vector<>();
    Vector<Boolean> manys = new Vector<>();
    DTDItem content = getContent(pName);
    if (hasElementContent(pName)) {
      collectNames(content, false, names, manys);
    }
    int i = 0;
    for (int n = 0; n < names.size() && i < pFields.size(); n++) {
      do {
        writeField(names.get(n), pFields.get(i++));
      } while (manys.get(n) && i < pFields.size());
    }
    if (i < pFields.size()) {
      MLogger.wrn("Parser: " + pName + " " + found() + ": fields dropped: " + pFields.subList(i, pFields.size()));
    }
  }

  private void writeField(String pName, Object pValue) throws IOException {
    if (hasElementContent(pName)) {
      // A composite: a component an element; a single value goes into the first child.
      Vector components = pValue instanceof Vector ? (Vector) pValue : new Vector();
      if (!(pValue instanceof Vector)) {
        components.add(pValue);
      }
      myXG.openTag(pName);
      writeFields(pName, components);
      myXG.closeTag(pName);
    } else if (pValue instanceof Vector) {
      Vector components = (Vector) pValue;
      myXG.putLeaf(pName, components.isEmpty() ? "" : (String) components.get(0));
      if (components.size() > 1) {
        MLogger.wrn("Parser: " + pName + " " + found() + ": components dropped: "
                    + components.subList(1, components.size()));
      }
    } else {
      myXG.putLeaf(pName, (String) pValue);
    }
  }
}
