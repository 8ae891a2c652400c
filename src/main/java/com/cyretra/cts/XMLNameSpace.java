package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to handle the NameSpaces in the xml parser.
 */
public class XMLNameSpace implements Serializable {

   static final long serialVersionUID = 1813524552145780369L;

   /**
    * The parent NameSpace, consulted when a lookup finds nothing in this one.
    */
   private XMLNameSpace myParentXMLNameSpace;

   /**
    * Standard NamesSpace as set by NameSpaceDef like:
    * xmlns="cts.example"
    */
   private String myStdNameSpace;

   /**
    * NameSpaceName to NameSpace reference Hashtable
    */
   private Hashtable<String, String> myNameSpaceName2NameSpaceHT;

   /**
    * NameSpace to NameSpaceName reference Hashtable
    */
   private Hashtable<String, String> myNameSpace2NameSpaceNameHT;

   /**
    * Construct an XMLNameSpace.
    */
   public XMLNameSpace() {}

   /**
    * Construct an XMLNameSpace with a pParent (used when inheriting XML-tag nameSpace support).
    * @param pParent Parent NameSpace.
    */
   public XMLNameSpace(XMLNameSpace pParent) {
      myParentXMLNameSpace = pParent;
   }

   /**
    * Sets the parent XMLNameSpace.
    * @param pParent The parent XMLNameSpace.
    */
   public void setParent(XMLNameSpace pParent) {
      myParentXMLNameSpace = pParent;
   }

   /**
    * Returns the parent XMLNameSpace.
    * @return The parent XMLNameSpace.
    */
   public XMLNameSpace getParent() {
      return myParentXMLNameSpace;
   }

   /**
    * Sets the standard NameSpace (as set in xml file like: xmlns="cts.example").
    * @param pStdNameSpace The name of the standard NameSpace.
    */
   public void setStdNameSpace(String pStdNameSpace) {
      myStdNameSpace = pStdNameSpace;
   }

   /**
    * Returns the standard NameSpace (as set in xml file like: xmlns="cts.example"),
    * falling back to the parent if not set here.
    * @return Name of the standard NameSpace.
    */
   public String getStdNameSpace() {
      // If this level's value is null, the parent's standard NameSpace is used.
      return (myStdNameSpace != null ? myStdNameSpace : (myParentXMLNameSpace != null ?
                  myParentXMLNameSpace.getStdNameSpace() : null));
   }

   /**
    * Return NameSpace for a NameSpaceName, also searching the parents. If not found return null.
    * @param pNameSpaceName The NameSpace-name (like "cts" from xmlns:cts="cts.example").
    * @return The NameSpace (Like "cts.example") or null if NameSpace not defined.
    */
   public String getNameSpace(String pNameSpaceName) {
      // A definition at this level hides the same prefix in any parent. Only on a miss is the
      // parent chain searched, up to a root with no parent.
      String ns = (myNameSpaceName2NameSpaceHT != null ? myNameSpaceName2NameSpaceHT.get(pNameSpaceName) : null);
      return (ns != null ? ns : (myParentXMLNameSpace != null ? myParentXMLNameSpace.getNameSpace(pNameSpaceName) :
               null));
   }

   /**
    * Return NameSpaceName for a NameSpace, also searching the parents. If not found return null.
    * @param pNameSpace The NameSpace (like: "cts.example").
    * @return The NameSpace-name (Like "cts") or null if NameSpaceName not defined.
    */
   public String getNameSpaceName(String pNameSpace) {
      String nsn = (myNameSpace2NameSpaceNameHT != null ? myNameSpace2NameSpaceNameHT.get(pNameSpace)
               : null);
      return (nsn != null ? nsn : (myParentXMLNameSpace != null ? myParentXMLNameSpace
               .getNameSpaceName(pNameSpace) : null));
   }

   /**
    * Adds an NameSpace to the NameSpace collection.
    * @param pNameSpaceName The NameSpace-name (like: "cts"); null sets the standard NameSpace.
    * @param pNameSpace The NameSpace (Like "cts.example").
    */
   public void addNameSpaceName(String pNameSpaceName, String pNameSpace) {
      // A null prefix stands for the default declaration (xmlns="..."), which is held outside the
      // tables.
      if (pNameSpaceName == null) {
         myStdNameSpace = pNameSpace;
      } else {

         // The tables are created on the first prefixed entry; lookups and removals treat a
         // missing table as empty.
         if (myNameSpaceName2NameSpaceHT == null) {
            myNameSpaceName2NameSpaceHT = new Hashtable<String, String>();
         }
         if (myNameSpace2NameSpaceNameHT == null) {
            myNameSpace2NameSpaceNameHT = new Hashtable<String, String>();
         }
         // Both tables are written together so each stays the inverse of the other: a former
         // NameSpace of this name loses its inverse entry. Hashtable rejects null keys and values,
         // so a null pNameSpace throws NullPointerException here.
         String old = myNameSpaceName2NameSpaceHT.put(pNameSpaceName, pNameSpace);
         if (old != null) {
            myNameSpace2NameSpaceNameHT.remove(old, pNameSpaceName);
         }
         myNameSpace2NameSpaceNameHT.put(pNameSpace, pNameSpaceName);
      }
   }

   /**
    * Adds an NameSpace to the NameSpace collection.
    * @param pNameSpaceName The NameSpace-name (like: "cts").
    * @param pNameSpace The NameSpace (Like "cts.example").
    */
   public void addNameSpace(String pNameSpaceName, String pNameSpace) {
      addNameSpaceName(pNameSpaceName, pNameSpace);
   }

   /**
    * Removes an NameSpace from the NameSpace collection.
    * @param pNameSpaceName The NameSpace-name (like: "cts").
    */
   public void removeNameSpaceName(String pNameSpaceName) {
      if (myNameSpaceName2NameSpaceHT != null){
         // Removal affects this level only, so an entry with the same name in a parent becomes
         // visible again through getNameSpace. The inverse entry, where it names this prefix, is
         // removed as well to keep both tables in step.
         String ns = myNameSpaceName2NameSpaceHT.remove(pNameSpaceName);
         if (ns != null && myNameSpace2NameSpaceNameHT != null) {
            myNameSpace2NameSpaceNameHT.remove(ns, pNameSpaceName);
         }
      }

   }

   /**
    * Removes an NameSpace from the NameSpace collection.
    * @param pNameSpace The NameSpace (Like "cts.example").
    */
   public void removeNameSpace(String pNameSpace) {
      if (myNameSpace2NameSpaceNameHT != null){
         String nsn = myNameSpace2NameSpaceNameHT.remove(pNameSpace);
         if (nsn != null && myNameSpaceName2NameSpaceHT != null) {
            myNameSpaceName2NameSpaceHT.remove(nsn);
         }
      }

   }

   /**
    * Add to a StringBuilder a String describing this NameSpace and its parents,
    * indented by level.
    *
    * @param sb The StringBuilder containing the text attached.
    * @param indent Indentation level.
    */
   public void toString(StringBuilder sb, int indent) {

      String spaces = MLogger.indent(indent);

      sb.append(spaces + "NameSpace...\n");

      if (myStdNameSpace != null){
         sb.append(spaces + " StdNameSpace: " + myStdNameSpace + "\n");
      }
      if (myNameSpaceName2NameSpaceHT != null){
         Enumeration<String> names = myNameSpaceName2NameSpaceHT.keys();
         while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = myNameSpaceName2NameSpaceHT.get(name);
            sb.append(spaces + " " + name + " = " + value + "\n");
         }
      }

      if (myParentXMLNameSpace != null) {
         // The parent chain is printed nested inside this block, one level deeper, before this
         // level's closing line. Hashtable enumeration order is unspecified, so the order of
         // entries may vary.
         myParentXMLNameSpace.toString(sb, indent + 1);
      }

      sb.append(spaces + "NameSpace: Ok.\n");
   }

   /**
    * A String describing this NameSpace and its parents, indented by level.
    * @return A String describing the NameSpace chain.
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      toString(sb, 0);
      return sb.toString();
   }
}
