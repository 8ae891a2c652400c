package com.cyretra.cts;

import java.util.Vector;

/**
 * Nests the flat lines of an XML file (the child elements of its root) into groups, by a
 * description of levels:
 * <pre>
 * &lt;hierarchy&gt;
 *   &lt;level name="CountryGroup" keys="Country"/&gt;
 *   &lt;level name="CityGroup" keys="City"/&gt;
 * &lt;/hierarchy&gt;
 * </pre>
 * Consecutive lines whose key fields hold the same texts form one group of a level, which holds
 * its key fields once, then the groups of the next level or, at the last level, the lines without
 * their key fields.
 */
public class Lines2Hierarchy {

  public static void main(String pSrcFileName, String pDscFileName, String pDstFileName) throws Exception {
    XMLElement dsc = XMLElement.parseXMLStructureFromFile(pDscFileName, null);
    int levels = dsc != null ? dsc.getElementCount("level") : 0;
    if (levels == 0) {
      throw new Exception("L2H: No level in description " + pDscFileName + ".");
    }
    String[] names = new String[levels];
    String[][] keys = new String[levels][];
    for (int j = 0; j < levels; j++) {
      XMLElement level = dsc.getElement("level", j);
      names[j] = level.getAttribute("name");
      String k = level.getAttribute("keys");
      keys[j] = k != null ? k.trim().split("\\s+") : new String[0];
    }

    XMLElement root = XMLElement.parseXMLStructureFromFile(pSrcFileName, null);
    Vector<XMLElement> lines = new Vector<>();
    for (int i = 0; i < root.getElementCount(); i++) {
      if (root.getElement(i).getTagName() != null) {
        lines.add(root.getElement(i));
      }
    }
    root.removeElements();

    XMLElement[] groups = new XMLElement[levels];
    Vector<String>[] groupKeys = new Vector[levels];
    for (XMLElement line : lines) {
      boolean changed = false;
      for (int j = 0; j < levels; j++) {
        Vector<String> texts = new Vector<>();
        for (String key : keys[j]) {
          String text = line.getText(key);
          texts.add(text != null ? text : "");
          line.removeElement(key);
        }
        // A change of key starts new groups at this level and every level under it.
        if (changed || !texts.equals(groupKeys[j])) {
          changed = true;
          groups[j] = new XMLElement(names[j]);
          groupKeys[j] = texts;
          for (int k = 0; k < keys[j].length; k++) {
            XMLElement field = new XMLElement(keys[j][k]);
            field.setText(texts.get(k));
            groups[j].addElement(field);
          }
          (j == 0 ? root : groups[j - 1]).addElement(groups[j]);
        }
      }
      groups[levels - 1].addElement(line);
    }
    root.genXMLStructureToFile(pDstFileName);
  }

  protected Lines2Hierarchy() {
  }
}
