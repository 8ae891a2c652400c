/*
 * Runs one conversion step on files, chosen by a keyword or a stylesheet name: an XSLT stylesheet
 * with optional parameters, FOP rendering of an FO file to PDF, PostScript, TIFF, PNG or RTF,
 * Batik rasterizing of SVG, or a hand-off to other handlers. mtransform chains such steps from a
 * ';'-separated list, feeding each step's output to the next through numbered intermediate files
 * that it then deletes. The XSLT factory is created in the constructor. The FOP factory is built
 * lazily on the first render and reused by later renders of the same instance. Inputs and
 * stylesheets are looked up on disk first, then on the classpath.
 */
package com.cyretra.cts;

import com.cyretra.cts.hssf.HSSFHandler;
import com.cyretra.mlogger.MLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.events.Event;
import org.apache.fop.events.EventFormatter;
import org.apache.fop.events.EventListener;
import org.apache.fop.events.model.EventSeverity;

/**
 * Klasse kapselt die Transformation.
 * 
 */
public class XTransformer {

  /** Transformerfactory. */
  private TransformerFactory tFactory;

  /**
   * Konstruktor.
   * 
   * @throws Exception Wenn ein Fehler auftrat.
   */
  public XTransformer() throws Exception {
    super();
    try {
      // The factory is reused for every stylesheet step. A failure here is logged and rethrown, so
      // no half-built instance is returned.
      tFactory = TransformerFactory.newInstance();
    } catch (Exception ex) {
      MLogger.err("Error (Transformer): " + ex.getMessage());
      throw ex;
    }
  }

  /**
   * Wenn in XSLFileNames Parameter uebergeben werden sollen, so sollen diese rekursiv behandelt werden. D.h.
   * wenn man Parameter uebergibt (p1=v1) (p2=v2)
   * so wird zuerst (p1=v1) behandelt und dann rekursiv 
   * (p2=v2) (in Abhaengigkeit vom Vorhandensein des zweiten Aufrufs).
   * 
   * @param pTransformer Transformer.
   * @param pParams Parameter.
   * @throws Exception.
   */
  private void check4Params(Transformer pTransformer, String pParams) throws Exception {
    // The method uses the first "(" and the first ")" and splits at the first "=" inside them, so
    // a value may itself contain "=". For "(p1=v1) (p2=v2)": i=0, j=6, s="p1=v1", p1 is set to
    // "v1", and the rest "(p2=v2)" is handled by the recursive call.
    int i = pParams.indexOf("(");
    int j = pParams.indexOf(")");
    if (i < 0 || j < 0) {
      throw new Exception("Invalid parameter Syntax in XSLFileNames ().");
    }
    String s = pParams.substring(i + 1, j);
    int k = s.indexOf("=");
    if (k < 0) {
      throw new Exception("Invalid parameter Syntax in XSLFileNames (=).");
    }
    String name = s.substring(0, k).trim();
    String value = s.substring(k + 1).trim();
    pTransformer.setParameter(name, value);
    // Trimming lets groups be separated by blanks. Trailing text that does not start with "(" ends
    // the recursion and is ignored.
    pParams = pParams.substring(j + 1).trim();
    if (pParams.startsWith("(")) {
      check4Params(pTransformer, pParams);
    }
  }

  /**
   * EventListener fuer FOP, der die Meldungen je nach Schweregrad ueber MLogger ausgibt.
   */
  public class SysOutEventListener implements EventListener {
    @Override
    public void processEvent(Event event) {
      String msg = EventFormatter.format(event);
      EventSeverity severity = event.getSeverity();
      // INFO and WARN messages about page progress or the two bold-to-normal Symbol/ZapfDingbats
      // font substitutions go to the plain console output. Other INFO messages are logged at debug
      // and other WARN messages at info. ERROR is logged as a warning and FATAL as an error, so
      // each level is logged one step lower than FOP reports it.
      if (severity == EventSeverity.INFO) {
        if (msg != null && (msg.startsWith("Rendered page #")
            || msg.equals("Font \"Symbol,normal,700\" not found. Substituting with \"Symbol,normal,400\".")
            || msg.equals(
                "Font \"ZapfDingbats,normal,700\" not found. Substituting with \"ZapfDingbats,normal,400\"."))) {
          MLogger.println("FOP: " + msg);
        } else {
          MLogger.deb("FOP: " + msg);
        }
      } else if (severity == EventSeverity.WARN) {
        if (msg != null && (msg.startsWith("Rendered page #")
            || msg.equals("Font \"Symbol,normal,700\" not found. Substituting with \"Symbol,normal,400\".")
            || msg.equals(
                "Font \"ZapfDingbats,normal,700\" not found. Substituting with \"ZapfDingbats,normal,400\"."))) {
          MLogger.println("FOP: " + msg);
        } else {
          MLogger.inf("FOP: " + msg);
        }
      } else if (severity == EventSeverity.ERROR) {
        MLogger.wrn("FOP: " + msg);
      } else if (severity == EventSeverity.FATAL) {
        MLogger.err("FOP: " + msg);
      } else {
        // Any other severity fails only when assertions are enabled; otherwise the message is
        // dropped.
        assert false;
      }
    }
  }

  /** Factory zum Aufbau einer Factory fuer Fop. */
  private FopFactoryBuilder fopFactoryBuilder = null;
  /** Factory fuer FopExecs. */
  private FopFactory fopFactory = null;

  /**
   * Initiallisiere Factory fuer Fop-exec.
   * 
   * @throws Exception wenn ein Fehler auftritt.
   */
  private void initFOP() throws Exception {
    // The base URI is the current working directory, so relative resources and the optional
    // fop/fop-conf.xml resolve against where the program was started.
    if (fopFactoryBuilder == null) {
      fopFactoryBuilder = new FopFactoryBuilder(new File(".").toURI());
      fopFactoryBuilder.setStrictFOValidation(false);
      fopFactoryBuilder.setBreakIndentInheritanceOnReferenceAreaBoundary(true);
      // A source resolution of 96 dpi sets how FOP converts pixel sizes in the input into lengths.
      fopFactoryBuilder.setSourceResolution(96.0f);
      if ((new File("fop/fop-conf.xml")).exists()) {
        DefaultConfigurationBuilder cfgBuilder = new DefaultConfigurationBuilder();
        Configuration cfg = cfgBuilder.buildFromFile("fop/fop-conf.xml");
        fopFactoryBuilder.setConfiguration(cfg);
      }
    }
    if (fopFactory == null) {
      // The factory is built once and shared by every later runRenderer call on this instance, so
      // configuration is read only on the first render.
      fopFactory = fopFactoryBuilder.build();
    }
  }

  /**
   * Lese Stream-Source.
   * 
   * @param fn Dateiname.
   * @return StreamSource
   * @throws FileNotFoundException
   */
  protected StreamSource getStreamSource(String fn) throws FileNotFoundException {
    StreamSource ssrc;
    // A leading "/" makes the classpath lookup start at the root rather than at this class's
    // package. If neither lookup succeeds, FileNotFoundException is thrown.
    if ((new File(fn)).exists()) {
      ssrc = new StreamSource(fn);
    } else {
      InputStream is = XTransformer.class.getResourceAsStream("/" + fn);
      if (is == null) {
        throw new FileNotFoundException("Can't find " + fn);
      }
      ssrc = new StreamSource(is);
    }
    return ssrc;
  }

  /**
   * Starte Renderer (PDF, TIF, Postscript).
   * 
   * @param pMsg Nachricht.
   * @param mime Mime-Type.
   * @param pSrcFileName Input (.fo).
   * @param pDstFileName Output.
   * @throws Exception
   */
  private void runRenderer(String pMsg, String mime, String pSrcFileName, String pDstFileName)
      throws Exception {
    // The input is already FO, so no stylesheet is applied. An identity transform streams it as
    // SAX events into FOP's handler, which writes the chosen MIME format into the target file.
    File pdf = new File(pDstFileName);
    OutputStream out = null;
    try {
      initFOP();
      FOUserAgent foUserAgent = fopFactory.newFOUserAgent();
      foUserAgent.getEventBroadcaster().addEventListener(new SysOutEventListener());
      // Ergebnis holen.
      if ("image/png".equals(mime)) {
        // For PNG the target file is also given to the user agent, in addition to the output
        // stream opened below.
        foUserAgent.setOutputFile(new File(pDstFileName));
      }
      // Setup output stream.  
      // Note: Using BufferedOutputStream for performance reasons (helpful with FileOutputStreams).  
      out = new FileOutputStream(pdf);
      out = new BufferedOutputStream(out);
      // Construct fop with desired output format  
      Fop fop = fopFactory.newFop(mime, foUserAgent, out);
      // Setup JAXP using identity transformer  
      TransformerFactory factory = TransformerFactory.newInstance();
      Transformer transformer = factory.newTransformer(); // identity transformer
      // Setup input stream  
      Source src = getStreamSource(pSrcFileName);
      // Resulting SAX events (the generated FO) must be piped through to FOP  
      Result res = new SAXResult(fop.getDefaultHandler());
      // Start XSLT transformation and FOP processing  
      transformer.transform(src, res);
    } catch (Exception ex) {
      // The caller's label, such as "FOP" or "PS", tags the log line. The exception is rethrown
      // unchanged.
      MLogger.err("Error (" + pMsg + "): " + ex.getMessage());
      throw ex;
    } finally {
      if (out != null) {
        // Closing flushes the buffered stream; skipping it could leave the end of the document
        // unwritten. It runs on failure too.
        out.close();
      }
    }

  }

  /**
   * Starte Batik innerhalb der Klasse.
   * 
   * @param pSrcFileName Input (.svg).
   * @param pDstFileName Output (.jpg|.jpeg|.png|.tif|.tiff).
   * @throws Exception
   */
  private void runBatik(String pSrcFileName, String pDstFileName) throws Exception {
    // Extensions are compared in lower case, so "Chart.SVG" to "out.JPEG" is accepted. That
    // example picks the JPEG transcoder at quality 0.8.
    String lcSrc = pSrcFileName.toLowerCase();
    String lcDst = pDstFileName.toLowerCase();
    if (!lcSrc.endsWith(".svg")) {
      String msg = "Error (BATIK): Invalid input file type (" + pSrcFileName + ").";
      MLogger.err(msg);
      throw new Exception(msg);
    }
    Transcoder t;
    if (lcDst.endsWith(".jpg") || lcDst.endsWith(".jpeg")) {
      t = new JPEGTranscoder();
      t.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(0.8));
    } else if (lcDst.endsWith(".tif") || lcDst.endsWith(".tiff")) {
      t = new TIFFTranscoder();
    } else if (lcDst.endsWith(".png")) {
      t = new PNGTranscoder();
    } else {
      String msg = "Error (BATIK): Invalid output file type (" + pDstFileName
          + "). Need .jpg | .jpeg | .tif | .tiff!";
      MLogger.err(msg);
      throw new Exception(msg);
    }
    // The SVG is handed to Batik as a file URL built from its path.
    TranscoderInput input = new TranscoderInput(new File(pSrcFileName).toURI().toURL().toString());
    // The output file is opened only after both type checks pass, so a rejected call creates no
    // file.
    FileOutputStream ostream = new FileOutputStream(pDstFileName);
    try {
      TranscoderOutput output = new TranscoderOutput(ostream);
      t.transcode(input, output);
      ostream.flush();
    } finally {
      ostream.close();
    }
  }

  /**
   * Bearbeite transform.
   * 
   * @param pSrcFileName Input.
   * @param pXSLFileName Transformation-File.
   * @param pDstFileName Output.
   * @throws Exception Wenn ein Fehler auftritt.
   */
  public void transform(String pSrcFileName, String pXSLFileName, String pDstFileName)
      throws Exception {
    try {
      MLogger.deb(" Transformer: transform " + pXSLFileName + "...");
      // Keywords match exactly and are case-sensitive. Any value that is not a keyword is treated
      // as a stylesheet name.
      if (pXSLFileName.equals("HXML")) {
        HXMLHandler.main(pSrcFileName, pDstFileName);
      } else if (pXSLFileName.startsWith("L2H(") && pXSLFileName.endsWith(")")) {
        // "L2H(desc.xml)" gives substring(4, 13) = "desc.xml", the text between the prefix and the
        // final ")".
        String dscFileName = pXSLFileName.substring(4, pXSLFileName.length() - 1);
        MLogger.deb("  L2H: " + dscFileName);
        Lines2Hierarchy.main(pSrcFileName, dscFileName, pDstFileName);
      } else if (pXSLFileName.equals("FOP")) {
        runRenderer("FOP", "application/pdf", pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("PS")) {
        runRenderer("PS", "application/postscript", pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("TIF")) {
        runRenderer("TIF", "image/tiff", pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("PNG")) {
        runRenderer("PNG", "image/png", pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("RTF")) {
        runRenderer("RTF", "application/rtf", pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("HSSF")) {
        HSSFHandler.main(pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("BATIK")) {
        runBatik(pSrcFileName, pDstFileName);
      } else if (pXSLFileName.equals("HTML2XML")) {
        HTML2XML.runConvHTML2XML(pDstFileName, pSrcFileName);
      } else {
        // For "style.xsl(p1=v1)(p2=v2)", the stylesheet is "style.xsl" and locParams is
        // "(p1=v1)(p2=v2)". Without "(", the whole value is the stylesheet.
        String xslfn = pXSLFileName;
        int i = xslfn.indexOf("(");
        String locParams = "";
        if (i >= 0) {
          locParams = xslfn.substring(i);
          xslfn = pXSLFileName.substring(0, i);
        }
        // The stylesheet is compiled anew on each call; the factory is the only thing kept between
        // calls.
        Transformer transformer = tFactory.newTransformer(getStreamSource(xslfn));
        ErrorListener el = new MyErrorHandler();
        transformer.setErrorListener(el);
        if (i >= 0) {
          // Parameters are set before transform runs, so the stylesheet sees them.
          check4Params(transformer, locParams);
        }
        FileOutputStream fos = new FileOutputStream(pDstFileName);
        try {
          // The source file may also come from the classpath. The output stream is closed even if
          // the transformation fails.
          transformer.transform(getStreamSource(pSrcFileName), new StreamResult(fos));
        } finally {
          fos.close();
        }
      }
      MLogger.deb(" Transformer: transform " + pXSLFileName + ": Ok.");
    } catch (Exception ex) {
      // Every failure from any branch is logged here and rethrown as is.
      MLogger.err(" Transformer: transform: Error.", ex);
      throw ex;
    }
  }

  /**
   * Bearbeite transform.
   * 
   * @param pSrcFileName Input.
   * @param pXSLFileNames Transformation-Files, durch ';' getrennt.
   * @param pDstFileName Output.
   * @param delSrc Input-Datei nach der ersten Transformation loeschen?
   * @throws Exception Wenn ein Fehler auftritt.
   */
  public void mtransform(String pSrcFileName, String pXSLFileNames, String pDstFileName, boolean delSrc)
      throws Exception {
    // For "a.xsl;FOP" with source "in.xml" and target "out.pdf": step 0 writes "in.xml0", and step
    // 1 renders "in.xml0" into "out.pdf". Intermediate names append the step index to the original
    // source name.
    MLogger.deb("Transformer: mtransform...");
    try {
      String src = pSrcFileName;
      String dst;
      int i = 0;
      // StringTokenizer skips empty tokens, so ";;" adds no step. An empty list runs nothing and
      // writes no output.
      StringTokenizer st = new StringTokenizer(pXSLFileNames, ";");
      while (st.hasMoreTokens()) {
        String n = st.nextToken();
        if (st.hasMoreTokens()) {
          dst = pSrcFileName + i;
        } else {
          dst = pDstFileName;
        }
        // Each name is trimmed, so "a.xsl ; FOP" works.
        transform(src, n.trim(), dst);
        // The original input is deleted only if delSrc is set. The flag is then forced on, so
        // every intermediate file is deleted once the next step has read it. The final target is
        // never deleted. A failed delete is logged but does not stop the chain.
        if (delSrc) {
          MLogger.deb(" Delete file: " + src);
          if (!(new File(src)).delete()) {
            MLogger.err(" Error deleting file: " + src);
          }
        }
        delSrc = true;
        src = dst;
        i++;
      }
    } catch (Exception ex) {
      MLogger.err(" Transformer: mtransform: Error.", ex);
      throw ex;
    }
    MLogger.deb("Transformer: mtransform: Ok.");
  }
}
