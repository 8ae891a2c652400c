package com.cyretra.cts;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * XMLGenerator is a utility class for generating XML from Java objects.
 * 
 * Example:
 * 
 * <pre>
 * XMLGenerator gen = new XMLGenerator();
 * gen.createXML(fileName);
 * gen.openTag("Blah");
 * gen.putAttr("Hei", "HeiValue");
 * gen.openTag("Blah_Blah");
 * gen.putContent("En tekst");
 * gen.closeTag("Blah_Blah");
 * gen.closeTag("Blah");
 * gen.closeXML();
 * 
 * Will gives this XML:
 * 
 * &lt;?xml version="1.0" encoding="UTF-8"?>
 * &lt;Blah Hei="HeiValue">
 *  &lt;Blah_Blah>En tekst&lt;/Blah_Blah>
 * &lt;/Blah>
 * </pre>
 */
public class XMLGenerator implements AutoCloseable {

   private BufferedWriter bw;
   /**
    * Current nesting depth, which is also the number of spaces writeSp emits.
    */
   private int sp;
   /**
    * Characters written since the last line break; 0 means the output is at a line start.
    */
   private int col;
   /**
    * True while a start tag has been written without its closing '>', so attributes may still be
    * added.
    */
   protected boolean isOpen;

   /**
    * Write a String to the BufferedWriter.
    * 
    * @param pStrg The String to write.
    * @throws java.io.IOException If there is some error writing to the BufferedWriter.
    */
   protected void write(String pStrg) throws IOException {
      bw.write(pStrg);
      // col is kept in step with the output so newline() and closeTag can tell whether the current
      // line is empty.
      col += pStrg.length();
   }

   /**
    * Write one line to the BufferedWriter.
    * 
    * @param pStrg The line to be written. (Line-separator will be added).
    * @throws java.io.IOException If there is some error writing to the BufferedWriter.
    */
   protected void writeln(String pStrg) throws IOException {
      bw.write(pStrg);
      bw.newLine();
      col = 0;
   }

   /**
    * Write end-of-line to the BufferedWriter.
    * 
    * @throws java.io.IOException If there is some error writing to the BufferedWriter.
    */
   protected void writeln() throws IOException {
      bw.newLine();
      col = 0;
   }

   /**
    * Write #-of-space commensurate with the indentation.
    * 
    * @throws java.io.IOException
    */
   protected void writeSp() throws IOException {
      if (sp != 0) {
         StringBuilder sb = new StringBuilder();
         for (int i = 1; i <= sp; i++)
            sb.append(' ');
         write(sb.toString());
      }
   }

   /**
    * Flush out a pending openTag by writing its closing '&gt;', optionally followed by a new-line.
    * 
    * @note Only flushes if the flag isOpen is set to true.
    * @param ln <b>true</b> = new-line after the '&gt;' or <b>false</b> = no-new-line.
    * @throws java.io.IOException
    */
   protected void flush(boolean ln) throws IOException {
      if (isOpen) {
         write(">");
         if (ln)
            writeln();
         isOpen = false;
      }
   }

   /**
    * Flush out a pending openTag by writing its closing '&gt;' followed by a new-line.
    * 
    * @note Only flushes if the flag isOpen is set to true.
    * @throws java.io.IOException
    */
   private void flush() throws IOException {
      flush(true);
   }

   /**
    * Ensures that a new-line is issued.
    */
   protected void newline() throws IOException {
      if (col != 0) {
         writeln();
         col = 0;
      }
   }

   /**
    * Convert the text (content) of a XML element and put escape sequences in &#nn;-form
    * for each char that is a control character other than TAB, CR or LF.
    * 
    * @param pStrg The String to be converted.
    * @param hard If doing an attribute-ize (' and " also need to be processed)!!!
    * @return The converted String. All &gt;, &lt;, &amp; (and ' and " if hard) will be
    *         converted into &amp;#nn; form.
    */
   protected String convert(String pStrg, boolean hard) {
      StringBuilder sb = new StringBuilder();
      int len = pStrg.length();
      for (int i = 0; i < len; i++) {
         char ch = pStrg.charAt(i);
         // Characters are escaped as decimal character references: '<' becomes "&#60;" and '&'
         // becomes "&#38;". With hard set, '"' becomes "&#34;". Characters below 32 other than TAB
         // (9), LF (10) and CR (13) are written the same way. Everything from 32 up, including
         // non-ASCII, passes through unchanged.
         if (ch == '<' || ch == '>' || ch == '&' ||
                  ((ch < 32 && ch != 9 && ch != 10 && ch != 13)) ||
                  (hard && (ch == '"' || ch == '\'')))
         {
            sb.append("&#");
            sb.append((int)ch);
            sb.append(';');
         } else
            sb.append(ch);
      }
      return sb.toString();
   }

   /**
    * Sets the encoding to ISO-8859-1 if not set.
    * 
    * @param pEnc The encoding.
    * @return The encoding that will actuaally be used.
    */
   private String checkEnc(String pEnc) {
      return pEnc != null ? pEnc : "ISO-8859-1";
   }

   /**
    * This method must be called first when generating XML. It sets the writer and then
    * writes the XML definition tag.
    * 
    * @param pBW The BufferedWriter to use for writing the XML.
    * @param pEnc The encoding of the XML / XML inputStream. (If not set it sets to
    *           ISO-8859-1).
    * @throws java.io.IOException
    */
   public void createXML(BufferedWriter pBW, String pEnc) throws IOException {
      bw = pBW;
      // Resetting the state lets one instance be reused for a new document after closeXML.
      sp = 0;
      col = 0;
      isOpen = false;
      // This overload only writes the declaration. The writer's real charset is whatever the
      // caller built it with, and a null pEnc declares ISO-8859-1 whatever that charset is.
      writeln("<?xml version=\"1.0\" encoding=\"" + checkEnc(pEnc) + "\"?>");
   }

   /**
    * See createXML(BufferedWriter,String)
    */
   public void createXML(BufferedWriter pBW) throws IOException {
      createXML(pBW, null);
   }

   /**
    * Same as createXML(BufferedWriter,String) but with an OutputStream as the parameter.
    * A BufferedWriter will be created and used as bw (see createXML(BufferedWriter)).
    * 
    * @param pOS OutputStream that the XML-outputstream is written to.
    * @param pEnc The encoding of the XML (UTF-8 if not set).
    * @throws java.io.IOException
    */
   public void createXML(OutputStream pOS, String pEnc) throws IOException {
      // Unlike the BufferedWriter overload, a null encoding here becomes UTF-8 for both the
      // OutputStreamWriter and the declaration, so the two agree.
      pEnc = pEnc != null ? pEnc : "UTF-8";
      BufferedWriter bos;
      OutputStreamWriter osw = (pEnc != null) ? new OutputStreamWriter(pOS, pEnc) : new OutputStreamWriter(
               pOS);
      bos = new BufferedWriter(osw);
      createXML(bos, pEnc);
   }

   /**
    * See createXML(OutputStream,String)
    */
   public void createXML(OutputStream pOS) throws IOException {
      createXML(pOS, null);
   }

   /**
    * Same as createXML(OutputStream, String) but with a String-parameter instead of a
    * OutputStream parameter. <br>
    * A FileOutputStream will be created and used as OutputStream (see
    * createXML(OutputStream)).
    * 
    * @param pFileName String with the filename that what the XML-file is written to.
    * @param pEnc The encoding of the XML.
    * @throws java.io.IOException
    */
   public void createXML(String pFileName, String pEnc) throws IOException {
      // The FileOutputStream opened here is released by closeXML() or close(), or here where the
      // declaration cannot be written.
      FileOutputStream fos = new FileOutputStream(pFileName);
      try {
         createXML(fos, pEnc);
      } catch (IOException e) {
         fos.close();
         throw e;
      }
   }

   /**
    * See createXML(String,String).
    */
   public void createXML(String pFileName) throws IOException {
      createXML(pFileName, null);
   }

   /**
    * Do a write on part of the XML-outputstream here. Be aware that the text must be in a
    * XML encoded format when writing to it since it directly will be written out as is
    * without any tests being applied!
    * 
    * @param pStrg The String that will be written to the XML-outputstream.
    * @throws java.io.IOException
    */
   public void directWrite(String pStrg) throws IOException {
      // A pending start tag is closed without a line break so the raw text follows '>' directly.
      flush(false);
      write(pStrg);
   }

   /**
    * Do a write on part of the XML-outputstream here. Be aware that the text must be in a
    * XML encoded format when writing to it since it directly will be written out as is
    * without any tests being applied!
    * 
    * @param pStrg The String that will be written to the XML-outputstream. (Line-separator
    *           inserted at the end of the writing).
    * @throws java.io.IOException
    */
   public void directWriteLn(String pStrg) throws IOException {
      flush(false);
      writeln(pStrg);
   }

   /**
    * Do a write of a line-separator on part of the XML-outputstream here.
    * 
    * @throws java.io.IOException
    */
   public void directWriteLn() throws IOException {
      flush(false);
      writeln();
   }

   /**
    * Open a new XML-tag...
    * 
    * @param pName The tag.
    * @throws java.io.IOException
    */
   public void openTag(String pName) throws IOException {
      // A pending parent start tag is completed with '>' and a line break so this child starts on
      // its own line.
      flush();
      writeSp();
      write("<" + pName);
      isOpen = true;
      // sp is incremented after writeSp so the tag itself sits at the parent's depth and its
      // children one space deeper. A root tag gets 0 spaces and its child gets 1.
      sp++;
   }

   /**
    * Put a String-attribute to a pending xml element. Nothing is output if the value is null.<br>
    * The value is converted via the convert() method ensuring that
    * xml-"illegal" char.'s are converted.
    * 
    * @param pName The name of the attribute.
    * @param pValue The value of the attribute.
    * @throws java.io.IOException
    */
   public void putAttr(String pName, String pValue) throws IOException {
      // This only makes sense while a start tag is pending, right after openTag or another
      // putAttr, and nothing here checks isOpen. A null value writes nothing; an empty value
      // writes name="".
      if (pValue != null)
         write(" " + pName + "=\"" + convert(pValue, true) + "\"");
   }

   /**
    * Put a String-content to the XML-outputstream. If an openTag is pending (isOpen is
    * set), it is closed with '&gt;' and the content follows directly; otherwise the
    * content starts on a new, indented line.
    * 
    * @param pContent The content that must be put in between.
    * @throws java.io.IOException
    */
   public void putContent(String pContent) throws IOException {
      if (isOpen) {
         // The pending start tag is closed without a line break so the content stays on the same
         // line as the tag.
         flush(false);
         write(convert(pContent, false));
      } else {
         // With no pending start tag the content starts on a fresh line at the current
         // indentation. newline() writes nothing if the output is already at a line start.
         newline();
         writeSp();
         write(convert(pContent, false));
      }
   }

   /**
    * Close the current open tag. A pending openTag without content is closed as an empty
    * element ("/&gt;").
    * 
    * @param pName The tag.
    * @throws java.io.IOException
    */
   public void closeTag(String pName) throws IOException {

      // Decrement first so the end tag is indented at the same depth as its start tag, which was
      // written before openTag incremented sp.
      sp--;
      if (isOpen) {
         // A start tag still pending here got no content and no child, so it is closed as an empty
         // element: "<a" becomes "<a/>".
         writeln("/>");
         isOpen = false;
      } else {
         // col is 0 only when the last output ended a line, as after a child element, so the end
         // tag gets its own indented line. After inline content col is non-zero and the end tag
         // follows the text directly, giving "<a>text</a>".
         if (col == 0)
            writeSp();
         writeln("</" + pName + ">");
      }
   }

   /**
    * Finish the XML-generation.
    * 
    * @throws java.io.IOException
    */
   public void closeXML() throws IOException {

      // Any pending start tag is completed before closing. Closing bw also closes the stream or
      // file it wraps, including a writer supplied by the caller.
      flush();
      bw.flush();
      bw.close();
   }

   /**
    * Finish the XML-generation.
    * 
    * @throws java.io.IOException
    */
   @Override
   public void close() throws IOException {
      closeXML();
   }

   /*
   ===============================================================
    Put methods [leafs]...
   ===============================================================
   */

   /**
    * Put the content of a full leaf, that is called
    * <pName>pContent</pName>. If <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeaf(String pName, String pContent) throws IOException {

      // A null content writes nothing, while an empty string still writes "<name></name>".
      if (pContent != null) {
         openTag(pName);
         putContent(pContent);
         closeTag(pName);
      }

   }

   /**
    * same as putLeaf
    */
   public void putLeafString(String pName, String pContent) throws IOException {
      putLeaf(pName, pContent);
   }

   /**
    * Put an Integer converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafInt(String pName, Integer pContent) throws IOException {
      putLeaf(pName, UniTypeConv.convInt2String(pContent));
   }

   /**
    * Put an Long converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafLong(String pName, Long pContent) throws IOException {
      putLeaf(pName, UniTypeConv.convLong2String(pContent));
   }

   /**
    * Put an Float converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafFloat(String pName, Float pContent) throws IOException {
      putLeaf(pName, UniTypeConv.convFloat2String(pContent));
   }

   /**
    * Put an Double converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafDouble(String pName, Double pContent) throws IOException {
      putLeaf(pName, UniTypeConv.convDouble2String(pContent));
   }

   /**
    * Put an Date converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @param pMask The format mask (null for the default).
    * @throws java.io.IOException
    */
   public void putLeafDate(String pName, Date pContent, String pMask) throws IOException {
      putLeaf(pName, UniTypeConv.convDate2String(pContent, pMask));
   }

   /**
    * Put an Date converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output. The default format mask is used.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafDate(String pName, Date pContent) throws IOException {
      putLeafDate(pName, pContent, null);
   }

   /**
    * Put an Time converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @param pMask The format mask (null for the default).
    * @throws java.io.IOException
    */
   public void putLeafTime(String pName, Date pContent, String pMask) throws IOException {
      putLeaf(pName, UniTypeConv.convTime2String(pContent, pMask));
   }

   /**
    * Put an Time converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output. The default format mask is used.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafTime(String pName, Date pContent) throws IOException {
      putLeafTime(pName, pContent, null);
   }

   /**
    * Put an DateTime converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @param pMask The format mask (null for the default).
    * @throws java.io.IOException
    */
   public void putLeafDateTime(String pName, Date pContent, String pMask) throws IOException {
      putLeaf(pName, UniTypeConv.convDateTime2String(pContent, pMask));
   }

   /**
    * Put an DateTime converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output. The default format mask is used.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafDateTime(String pName, Date pContent) throws IOException {
      putLeafDateTime(pName, pContent, null);
   }

   /**
    * Put an Bool converted into a String to the XML-outputstream.If <b>pContent</b>
    * equals null, then nothing is output.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafBool(String pName, Boolean pContent) throws IOException {
      putLeaf(pName, UniTypeConv.convBool2String(pContent));
   }

   /**
    * Put an Object converted into a String to the XML-outputstream.If
    * <b>pContent</b> equals null, then nothing is output. A String is put as is,
    * a Boolean as "1" or "0" and a Date as date-time.<br>
    * For any other object the objects toString() method is used.
    * 
    * @param pName The name of the leaf-node.
    * @param pContent The content of the leaf-node.
    * @throws java.io.IOException
    */
   public void putLeafObj(String pName, Object pContent) throws IOException {
      if (pContent != null) {
         // String is tested first so it is put without conversion. A Boolean is written as "1" or
         // "0" here rather than through putLeafBool.
         if (pContent instanceof String)
            putLeafString(pName, (String)pContent);
         else if (pContent instanceof Boolean)
            putLeaf(pName, ((Boolean)pContent).booleanValue() ? "1" : "0");
         else if (pContent instanceof Date)
            putLeafDateTime(pName, (Date)pContent);
         else
            putLeaf(pName, pContent.toString());
      }
   }

} // XMLGenerator
