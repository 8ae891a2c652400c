package com.cyretra.cts;

import com.cyretra.mlogger.MLogEntry;
import com.cyretra.mlogger.MLogEntry4Text;
import com.cyretra.mlogger.MLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** <p>
 * Konwersja wyników Checkstyle do raportów HTML i PDF.</p> <hr>
 */
public class CheckStyleRunner {
  /**
   * Classpath folder of the bundled files; main prefixes it with "/" so the resource path is
   * absolute.
   */
  private static final String CHECKSTYLE_RESOURCE_DIR =
      "checkstyle/";

  /**
   * Each entry is copied into the destination, but only the .xsl entries are deleted afterwards,
   * so the two images stay beside the reports.
   */
  private static final String[] CHECKSTYLE_FILES = {
      "sailboat_sta.png", "sailboat_simple.png",
      "checkstyle_frm.xsl",
      "report_frm.xsl", "report_frm_htm.xsl",
      "report_frm_fo.xsl"};

  /** <p>
   * Konwersja zapisu maski do wyrażenia regularnego.</p> 
   * <hr>
   * @param mask maska
   * @return wyrażenie regularne
   */
  private static String getRegExpr(String mask) {
    StringBuilder sb = new StringBuilder();
    int len = mask.length();
    // Each character maps on its own: '*' to ".*", '?' to "." and '.' to a literal class; other
    // characters pass through unchanged, so "*.xml" becomes ".*[.]xml".
    for (int i = 0; i < len; i++) {
      char ch = mask.charAt(i);
      if (ch == '*') {
        sb.append(".*");
      } else if (ch == '?') {
        sb.append(".");
      } else if (ch == '.') {
        sb.append("[.]");
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

  /** <p>
   * Określenie listy znalezionych plików na podstawie maski.</p>
   * <hr>
   * @param dir Katalog bazowy.
   * @param mask maska
   * @return lista nazw plików
   * @throws IOException
   */
  private static List<String> getFileNames(File dir, String mask)
      throws IOException {
    int idx = mask.indexOf("/");
    if (idx >= 0) {
      String next = mask.substring(0, idx);
      String rest = mask.substring(idx + 1);
      if (".".equals(next)) {
        return getFileNames(dir, rest);
      } else if ("..".equals(next)) {
        return getFileNames(new File(dir, ".."), rest);
      } else {
        final String regex = getRegExpr(next);
        File[] files = dir.listFiles(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            return name.matches(regex);
          }
        });

        ArrayList<String> res = new ArrayList<String>();
        // listFiles gives null when dir is not a readable directory, so a plain file matched by a
        // middle segment contributes nothing.
        if (files != null) {
          for (File f : files) {
            List<String> list = getFileNames(f, rest);
            res.addAll(list);
          }
        }
        return res;
      }
    } else {
      final String regex = getRegExpr(mask);
      File[] files = dir.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.matches(regex);
        }
      });

      ArrayList<String> res = new ArrayList<String>();
      if (files != null) {
        for (File f : files) {
          // Only the last segment yields names, and they are canonical paths.
          res.add(f.getCanonicalPath());
        }
      }
      return res;
    }
  }

  /** <p>
   * Kopiuje atrybuty taga do generatora XML.</p>
   * <hr>
   * @param xg XMLGenerator
   * @param tag Tag źródłowy.
   */
  private static void copyAttrs(XMLGenerator xg, XMLTag tag) {
    // The lambda cannot throw the checked IOException, so a failed attribute write is logged as a
    // warning and the remaining attributes are still written.
    tag.getAttributes().forEach((key, value) -> {
      try {
        xg.putAttr(key, value);
      } catch (IOException ex) {
        MLogger.wrn("Can't write attribute: " + key + " = "
            + value);
      }
    });
  }

  /** <p>
   * Wykonuje agregację plików XML.</p> <hr>
   * @param xg XMLGenerator
   * @param fn Nazwa pliku do agregacji.
   * @param tagname Nazwa taga, który tworzy agregację.
   * @throws IOException
   */
  private static void addXML(XMLGenerator xg, String fn,
                             String tagname) throws IOException {
    XMLScanner xs = new XMLScanner();
    xs.init(fn);
    try {
      xs.initH(null);

      int counter = 0;
      Object obj;
      while ((obj = xs.getToken()) != null) {
        if (obj instanceof XMLTag) {
          XMLTag tag = (XMLTag) obj;
          if (tagname.equals(tag.getName())) {
            // A self-closing tag is both open and close, so both checks run; at depth 0 it moves
            // counter 0→1→0 and writes nothing.
            if (tag.isOpen()) {
              if (counter > 0) {
                xg.openTag(tag.getName());
                copyAttrs(xg, tag);
              }
              counter++;
            }
            if (tag.isClose()) {
              counter--;
              if (counter > 0) {
                xg.closeTag(tag.getName());
              }
            }
          } else {
            if (counter > 0) {
              if (tag.isOpen()) {
                xg.openTag(tag.getName());
                copyAttrs(xg, tag);
              }
              if (tag.isClose()) {
                xg.closeTag(tag.getName());
              }
            }
          }
        } else if (obj instanceof String) {
          if (counter > 0) {
            xg.write( (String) obj);
          }
        }
      }

    } finally {
      xs.close();
    }
  }

  /** <p>
   * Główna metoda uruchamiająca</p> <hr>
   * @param args Parametry uruchomienia.
   * @throws Exception
   */
  public static void main(String... args) throws Exception {
    String srcfilename = args[0];
    String dstdir = args[1];
    String prjname = args[2];

    MLogEntry mle = new MLogEntry4Text();
    mle.setMLogFormat("%msg");
    mle.setBreakAfterOutput(true);
    MLogger.addMLogEntryTS(mle);

    try {

      // Set when srcfilename becomes the temporary merged file, which is deleted at the end and
      // whose reports get an "-aggregate" suffix.
      boolean aggregate = false;
      if (srcfilename.contains("?")
          || srcfilename.contains("*")) { // maska z symbolami wieloznacznymi
        MLogger.inf("mask:  " + srcfilename);

        // Mask segments are resolved from the current working directory.
        List<String> filenames =
          getFileNames(new File("."), srcfilename);

        if (filenames.size() == 0) {
          MLogger.inf("CheckStyle: Nothing found. Exiting.");
          return;
        }

        // The directory must exist before the temporary file is created inside it.
        File ddir = new File(dstdir);
        ddir.mkdirs();
        // Utworzenie zbiorczego pliku
        File tmp = File.createTempFile(
          "checkstyle-aggregate-result-", ".xml", ddir);

        XMLGenerator xg = new XMLGenerator();

        xg.createXML(tmp.getPath());
        try {
          xg.openTag("checkstyle");

          for (String fn : filenames) {
            MLogger.inf("found: " + fn);
            addXML(xg, fn, "checkstyle");
          }

          xg.closeTag("checkstyle");
        } finally {
          // Closed in finally so the aggregate file is released even if one input fails.
          xg.close();
        }

        srcfilename = tmp.getPath();
        aggregate = true;

      } else {
        if (!new File(srcfilename).exists()) {
          MLogger.err("CheckStyle: No result file found. "
              + "Exiting.");
          return;
        }

        File ddir = new File(dstdir);
        ddir.mkdirs();
      }

      String dstdirfs = dstdir + "/";
      // skopiowanie plików
      for (int i = 0; i < CHECKSTYLE_FILES.length; i++) {
        String fn = CHECKSTYLE_FILES[i];
        FileTools.copy(
          new FileOutputStream(dstdirfs + fn),
          CheckStyleRunner.class.getResourceAsStream(
            "/" + CHECKSTYLE_RESOURCE_DIR + fn),
          true);
      }

      MLogger.inf("");
      MLogger.inf("Converter/Transformer System  "
          + "Version " + ConvRunner.VERSION + "  (CheckStyleRunner)");
      MLogger.inf("Copyright (c) " + ConvRunner.COPYRIGHT + " >Nordwind Software< (NWS)");
      MLogger.inf("");
      try {
        ConvRunner.runConv(".", srcfilename,
          dstdirfs + "checkstyle_frm.xsl(PrjName=" + prjname
              + ")",
          null,
          dstdirfs + "checkstyle_errors_frm.xml");
        ConvRunner.runConv(
          ".", dstdirfs + "checkstyle_errors_frm.xml",
          dstdirfs + "report_frm_htm.xsl",
          null,
          dstdirfs + "checkstyle"
              + (aggregate ? "-aggregate" : "") + ".htm");
        // The PDF pass gets dstdir as ImgPath, the folder where the copied images were placed.
        ConvRunner.runConv(
          ".", dstdirfs + "checkstyle_errors_frm.xml",
          dstdirfs + "report_frm_fo.xsl(ImgPath="
              + dstdir + ");FOP",
          null,
          dstdirfs + "checkstyle"
              + (aggregate ? "-aggregate" : "") + ".pdf");
      } catch (Exception ex) {
        MLogger.err("", ex);
      }

      for (int i = 0; i < CHECKSTYLE_FILES.length; i++) {
        String fn = CHECKSTYLE_FILES[i];
        if (fn.endsWith(".xsl")) {
          new File(dstdirfs + fn).delete();
        }
      }

      // Only the temporary aggregate is removed; a single source file given by the caller is kept.
      if (aggregate) {
        new File(srcfilename).delete();
      }

      new File(dstdirfs + "checkstyle_errors_frm.xml").delete();
    } finally {
      // Done in finally so the log entry is removed after early returns and exceptions too.
      MLogger.removeMLogEntryTS(mle);
    }
  }

  /** <p>
   * Niedostępny konstruktor.</p> <hr>
   */
  protected CheckStyleRunner() {
  }
}
