package com.cyretra.cts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

/**
 * Reads an HTML file and writes it as well-formed XML.
 */
public class HTML2XML {

  public static void runConvHTML2XML(String pDstFileName, String pSrcFileName) throws IOException {
    Document doc = Jsoup.parse(new File(pSrcFileName), null);
    // XML syntax closes every element; xhtml escaping uses only the entities XML knows.
    doc.outputSettings()
       .syntax(Document.OutputSettings.Syntax.xml)
       .escapeMode(Entities.EscapeMode.xhtml)
       .charset("UTF-8")
       .prettyPrint(false);
    try (Writer w = new OutputStreamWriter(new FileOutputStream(pDstFileName), "UTF-8")) {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      w.write(doc.html());
    }
  }

  protected HTML2XML() {
  }
}
