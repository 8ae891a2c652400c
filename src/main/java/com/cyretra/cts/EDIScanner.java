package com.cyretra.cts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Hashtable;
import java.util.Vector;

public class EDIScanner extends Scanner {

    private char myEOS;
    private char myEOE;
    private char myEOL;

    public EDIScanner() {
      super();
      // Default separators are ':' between components, '+' between elements and '\'' at the end of
      // a segment.
      setEOs(':','+','\'');
    }
    public EDIScanner(String pFileName)
      throws IOException
    {
      super();
      setEOs(':','+','\'');
      init(pFileName);
    }

    public void    setEOs  (char pEOS, char pEOE, char pEOL) {
      myEOS = pEOS; 
      myEOE = pEOE; 
      myEOL = pEOL;
    }
    
    // Reads the separators from a leading "UNA" segment, if present.
    public void readEOs() throws IOException {
      char ch1 = getCharT();  
      if (ch1 == 'U') {
        char ch2 = getCharT();
        if (ch2 == 'N') {
          char ch3 = getCharT();           
          if (ch3 == 'A') {
            myEOS = getCharT(); 
            myEOE = getCharT(); 
            // The decimal mark, the release character and the reserved place are passed over.
            getCharT();
            getCharT();
            getCharT();
            myEOL = getCharT();
          }
          else {
            ungetChar(ch3);
            ungetChar(ch2);
            ungetChar(ch1);
          }
        }
        else {
          ungetChar(ch2);
          ungetChar(ch1);
        }
      }
      else 
      {
        ungetChar(ch1);
      }
    }

    /**
     * The DTD settings are ignored here; separators come from a leading "UNA" segment (readEOs),
     * else from setEOs or the defaults.
     */
    @Override
    public void initH(Hashtable pHT) {
      try {
        readEOs();
      }
      catch (IOException ioe) {
        throw new UncheckedIOException(ioe);
      }
    }

    
    // Sub-Element
    String scanSubElement () throws IOException {

      StringBuilder sb = new StringBuilder();
      char ch = getCharT();
      // (char)0 is treated as end of input.
      if (ch != (char) 0) {
        while (   ch != myEOS           // ':'
                && ch != myEOE          // '+'
                && ch != myEOL          // '\''
                && ch != (char)0
              ) {
          sb.append(ch);
          ch = getCharT();
        }
        // The stopping separator is pushed back so the caller can tell which one ended the
        // component.
        ungetChar(ch);
      } 
      else 
      {
        // null only means end of input; an empty component gives "".
        return null;
      } 

      return sb.toString();
    }  

    // Element with single or multiple Elements
    Object scanElement () throws IOException {
      // i counts components. A single one is returned as a String, several as a Vector, e.g. "A:B"
      // gives [A, B].
      Vector subElements = new Vector();
      int     i  = 0;  
      
      String subE;
      char ch = getCharT();
      if (ch != (char) 0) {
        ungetChar(ch);
        do {
          i++;
          subE = scanSubElement();
          if (subE != null) {
            subElements.add(subE);
          }    
          ch = getCharT();
        } while (ch == myEOS);
        ungetChar(ch);
      } 
      else 
      {
        return null;
      }

      Object res;
      if (i == 1) {
        res = subE;
      } else {
        res = subElements;
      }
      return res;
    }  

    // List of Element with single or multiple Element
    Vector scanLine () throws IOException {
      Vector elements = new Vector();
   
      char ch = getCharT();

      if (ch != (char) 0) {
 
        ungetChar(ch);

        do {
          Object elem = scanElement();
          if (elem != null) elements.add(elem);
          ch = getCharT();
        } while (ch == myEOE);
        ungetChar(ch);
        
      } 
      else 
      {
        return null;
      } 
 
      return elements;
    }  

    public @Override Object getNewToken() {

      Object line = null;
      
      try { 
        line = scanLine();
        
        // A trailing segment terminator is consumed; any other character is left for the next
        // token.
        char ch = getCharT();
        if (ch != myEOL) {
          ungetChar(ch);
        }
      }
      catch (IOException ioe) {
        // A read error is thrown on, so that it is not taken for the end of input.
        throw new UncheckedIOException(ioe);
      }

      return line;
    }
}
