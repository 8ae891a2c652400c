/*
 * Runs one conversion from a source file to destination files. It either transforms the source
 * with XSL only, or scans it with a Scanner named in a DTD and converts it, then optionally
 * transforms the results. Settings go through setters on a private instance, which only the static
 * runConv overloads create. The instance runConv picks the mode from the DTD and XSL settings.
 * main reads a log-level flag and a command, then calls runConv, the ConvRunnerHelper reports or
 * the XML parse run, or prints usage. It registers a text log entry for the run and removes it
 * before exiting.
 */
package com.cyretra.cts;

import com.cyretra.mlogger.MLogEntry;
import com.cyretra.mlogger.MLogEntry4Text;
import com.cyretra.mlogger.MLogger;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDParser;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.fop.Version;

/**
 * Convert a source file into another file via DTD + (XSL).
 * Static Methods runConv for direct and/or function oriented usage.
 */
public final class ConvRunner {

    public static final String VERSION    = "3.110"; 
    public static final String COPYRIGHT  = "2001-2019"; 
    public static final String COMPANY    = ">StA-Soft<";

    public static String getVersion()   { return VERSION;   } 
    public static String getCopyright() { return COPYRIGHT; } 
    public static String getCompany()   { return COMPANY;   }
    
    /**
     * A DTD name that is null, empty or "." selects trans-only mode in runConv; any other value is
     * read as a DTD file and selects conversion mode.
     */
    private String myDTDFileName;
    private String mySrcFileName;
    /**
     * Passed unchanged to XTransformer.mtransform; per the usage text it is a ';' separated list
     * of stylesheets or transformation codes, and null, empty or "." means no transformation.
     */
    private String myXSLFileNames;

    /**
     * Base name, without extension, of the intermediate .tmp files used in conv + trans mode.
     */
    private String myTmpFilePath;
    /**
     * Destination path including base name but no extension; result files are this plus an
     * optional index, then "." and myDstFileType.
     */
    private String myDstFilePath;
    private String myDstFileType;

    /**
     * Only the static runConv overloads construct instances, so each call starts from fresh
     * settings.
     */
    private ConvRunner() {
      reset();
    }
    
    /**
     * The DTD name becomes ".", so a reset runner is in trans-only mode until a DTD is set; source
     * and temp path are cleared.
     */
    public void reset() {
      myDTDFileName = ".";
      mySrcFileName = null;
      myTmpFilePath = null;
    }

    public void setDTDFileName(String aDTDFileName) {
      myDTDFileName = aDTDFileName;
    }
    
    public void setSrcFileName(String aSrcFileName) {
      mySrcFileName = aSrcFileName;
    }
    
    public void setXSLFileNames(String aXSLFileNames) {
      myXSLFileNames = aXSLFileNames;
    }
    
    public void setTmpFilePath(String aTmpFilePath) {
      myTmpFilePath = aTmpFilePath;
    }

    /**
     * The temp path follows the destination only while none is set, so setTmpFilePath with a
     * non-null value must come before this call to take effect; the static runConv overloads keep
     * that order, so a null temp path puts intermediate files beside the results.
     */
    public void setDstFilePath(String aDstFilePath) {
      myDstFilePath = aDstFilePath;
      if (myTmpFilePath == null) {
        myTmpFilePath = aDstFilePath;
      }
    }

    public void setDstFileType(String aDstFileType) {
      myDstFileType = aDstFileType;
    }
    
    /**
     * Splits at the last '.', e.g. "out/report.v2.pdf" gives path "out/report.v2" and type "pdf".
     * A name without '.' gives i = -1, and substring(0, -1) throws
     * StringIndexOutOfBoundsException.
     */
    public void setDstFileName(String aDstFileName) {
      int i = aDstFileName.lastIndexOf(".");
      String locDstFilePath = aDstFileName.substring(0, i);
      String locDstFileType = aDstFileName.substring(i+1);
      setDstFilePath(locDstFilePath);
      setDstFileType(locDstFileType);
    }
    
    public void checkParams() throws Exception {
      // nothing yet
    }

    /**
     * Trans-only mode needs an XSL list and hands the source straight to XTransformer. Conversion
     * mode parses the DTD, builds the scanner it names, and has Parser convert the source from the
     * "Root" element; with an XSL list the converted files are then transformed one by one. A
     * conversion that reports zero files throws, and once init has succeeded the scanner is closed
     * with done() on every path.
     */
    public void runConv() throws Exception {
      if (   myDTDFileName == null
          || myDTDFileName.length() == 0
          || myDTDFileName.equals(".")
         )
      {
        // trans-only
        if (   myXSLFileNames == null 
            || myXSLFileNames.length() == 0
            || myXSLFileNames.equals(".")
           )
        {
          // Without a DTD there is nothing to scan the source with, so a transformation is
          // required.
          throw new Exception("Error (ConvRunner.runConv::trans-only): Missing XSLFileNames.");
        }
        XTransformer transformer = new XTransformer();
        transformer.mtransform(
          mySrcFileName, myXSLFileNames, myDstFilePath + "." + myDstFileType, false);
      }
      else
      {
        // conv
        DTDParser dtdparser = new DTDParser(new File(myDTDFileName), false);
        DTD       dtd       = dtdparser.parse(true);

        // the scanner class is taken from the "class" attribute of the "Scanner" element
        DTDElement   e  = (DTDElement)   dtd.elements.get("Scanner");
        // The DTD has to declare a Scanner element with a class attribute; if either lookup yields
        // null, the dereference that follows throws NullPointerException.
        DTDAttribute a  = (DTDAttribute) e.attributes.get("class");
        String       aClass = a.defaultValue;
        // The class named by the attribute default is built through its no-argument constructor; a
        // class that is not a Scanner fails the cast.
        Scanner      scanner = (Scanner) Class.forName(aClass).newInstance();
        // init is called before the try, so if it throws, done() below is not called.
        scanner.init(mySrcFileName);    
        try {
          Enumeration en = e.attributes.elements();
          Hashtable   ht = new Hashtable();
          while (en.hasMoreElements()) {
            DTDAttribute a1 = (DTDAttribute) en.nextElement();
            if (!a1.name.equals("class") && a1.defaultValue != null) ht.put(a1.name, a1.defaultValue);
          }
          // The DTD attribute defaults of the Scanner element, but for class, are handed to the
          // scanner as name/value settings; an attribute without a default sets nothing.
          scanner.initH(ht);
        
          Parser parser = new Parser();    
          if (   myXSLFileNames != null
              && myXSLFileNames.length() != 0 
              && !myXSLFileNames.equals(".")
             )
          {
            // conv + trans
            String aTmpFileType = "tmp";
            // cnt is the number of files Parser reports; the loop below expects the first one
            // without an index and the rest numbered 1, 2, and so on, all with the "tmp"
            // extension.
            int cnt = parser.convert(dtd, "Root", scanner, myTmpFilePath, aTmpFileType);
            if (cnt == 0) {
              throw new Exception("Error (ConvRunner.runConv::conv+trans): "+
                                  "Error while converting.");
            }
            XTransformer transformer = new XTransformer();
            for (int i = 0; i < cnt; i++) {
              String aTmpName;
              // With myTmpFilePath and myDstFilePath both "out/x", type "pdf" and cnt 3, the pairs
              // are out/x.tmp to out/x.pdf, out/x1.tmp to out/x1.pdf and out/x2.tmp to out/x2.pdf.
              if (i == 0) aTmpName = ""; else aTmpName = Integer.toString(i);
              // Intermediate files are placed at myTmpFilePath, the results at the destination path.
              transformer.mtransform(myTmpFilePath + aTmpName + "." + aTmpFileType,
                                     myXSLFileNames, 
                                     myDstFilePath + aTmpName + "." + myDstFileType, true);
            }
          }
          else
          {
            // conv-only
            int cnt = parser.convert(dtd, "Root", scanner, myDstFilePath, myDstFileType);
            // Here Parser writes straight to the destination path and type, so no transformation
            // follows; zero files counts as failure.
            if (cnt == 0) {
              throw new Exception("Error (ConvRunner.runConv::conv-only): "+
                                  "Error while converting.");
            }
          }
      
        } finally {
          // Runs whether conversion or transformation succeeded or threw.
          scanner.done();
        }
      }
    }

    /**
     * Convert a source file into another file via DTD + (XSL).
     * 
     * @param aDTDFileName  - DTD-File, or '.' if not used.
     * @param aSrcFileName  - Source file, needs to be xml if DTD=.
     * @param aXSLFileNames - XSL-Files (or special codes), or . if not used.
     * @param aTmpFilePath  - temp file path, defaults to the destination path if null.
     * @param aDstFilePath  - destination path, without extension.
     * @param aDstFileType  - destination file extension.
     */
    public static void runConv(
      String aDTDFileName, String aSrcFileName, String aXSLFileNames,
      String aTmpFilePath, String aDstFilePath, String aDstFileType)
      throws Exception 
    {
      // The temp path is set before the destination path, so a null temp path falls back to the
      // destination.
      ConvRunner cr = new ConvRunner();
      cr.setDTDFileName(aDTDFileName);
      cr.setSrcFileName(aSrcFileName);
      cr.setXSLFileNames(aXSLFileNames);
      cr.setTmpFilePath(aTmpFilePath);
      cr.setDstFilePath(aDstFilePath);
      cr.setDstFileType(aDstFileType);
      cr.runConv();
    }
    
    /**
     * Convert a source file into another file via DTD + (XSL).
     * 
     * @param aDTDFileName  - DTD-File, or '.' if not used.
     * @param aSrcFileName  - Source file, needs to be xml if DTD=.
     * @param aXSLFileNames - XSL-Files (or special codes), or . if not used.
     * @param aTmpFilePath  - temp file path, defaults to the destination path if null.
     * @param aDstFileName  - destination file name, split into path and type at the last '.'.
     */
    public static void runConv(
      String aDTDFileName, String aSrcFileName, String aXSLFileNames,
      String aTmpFilePath, String aDstFileName)
      throws Exception 
    {
      // Works like the other overload, but the destination is one name that setDstFileName splits
      // at its last '.'.
      ConvRunner cr = new ConvRunner();
      cr.setDTDFileName(aDTDFileName);
      cr.setSrcFileName(aSrcFileName);
      cr.setXSLFileNames(aXSLFileNames);
      cr.setTmpFilePath(aTmpFilePath);
      cr.setDstFileName(aDstFileName);
      cr.runConv();
    }
    
    /**
     * Only args[0] is checked for a log-level flag, mapped to maximum levels 0 (-err) through 5
     * (-all) and then removed from args; the remaining arguments pick the command. Only a runConv
     * failure sets exit code 1. Any other exception, e.g. from -parse, passes on after the log
     * entry is removed, and System.exit is then not reached.
     */
    public static void main(String[] args) {

      MLogEntry mle = new MLogEntry4Text();
      mle.setMLogFormat("%msg"); // leave message only, no levels
      mle.setBreakAfterOutput(true);
      // Registered here and removed in the finally block below, so the entry does not outlive the
      // run.
      MLogger.addMLogEntryTS(mle);
      int exitCode = 0;
      try {

        if (args.length >= 1 && "-err".equals(args[0])) {
          mle.setMaxLevel(0); 
          args = Arrays.copyOfRange(args, 1, args.length);
        } else if (args.length >= 1 && "-wrn".equals(args[0])) {
          mle.setMaxLevel(1); 
          args = Arrays.copyOfRange(args, 1, args.length);
        } else if (args.length >= 1 && "-inf".equals(args[0])) {
          mle.setMaxLevel(2); 
          args = Arrays.copyOfRange(args, 1, args.length);
        } else if (args.length >= 1 && "-msg".equals(args[0])) {
          mle.setMaxLevel(3); 
          args = Arrays.copyOfRange(args, 1, args.length);
        } else if (args.length >= 1 && "-deb".equals(args[0])) {
          mle.setMaxLevel(4); 
          args = Arrays.copyOfRange(args, 1, args.length);
        } else if (args.length >= 1 && "-all".equals(args[0])) {
          mle.setMaxLevel(5); 
          args = Arrays.copyOfRange(args, 1, args.length);
        }

        // The banner follows the flag, so that a flag such as -err keeps it out.
        MLogger.inf("");
        MLogger.inf("Converter/Transformer System  Version "+ConvRunner.VERSION);
        MLogger.inf("Copyright (c) "+ConvRunner.COPYRIGHT+" "+ConvRunner.COMPANY+" (StA)");
        MLogger.inf("");

        // Four arguments use the DstFileName form and five the DstFilePath plus DstFileType form;
        // arguments past the fifth are ignored. The temp path is always null, so intermediate
        // files go to the destination path.
        if (args.length >= 4) {
          try {
            if (args.length == 4) runConv(args[0], args[1], args[2], null, args[3]);
            else                  runConv(args[0], args[1], args[2], null, args[3], args[4]);
          } catch (Exception e) {
            // Conversion errors are logged, and the process ends with exit code 1.
            MLogger.err("Error (ConvRunner): "+e.getMessage());
            exitCode = 1;
          }
        }
        else if (args.length == 1 && args[0].equals("-infos")) {
          // Lists only those entries of the Xalan environment report whose key starts with
          // "version." and whose value is a String, followed by the FOP version.
          Hashtable ht = ConvRunnerHelper.getEnvironmentHash();
          Enumeration e = ht.keys();
          String key;
          while (e.hasMoreElements()) {
            key = (String) e.nextElement();
            if (key != null && key.startsWith(ConvRunnerHelper.getVersionKey())) {
              Object value = ht.get(key);
              if (value instanceof String) {
                MLogger.inf(key+"="+value);
              }
            }
          }
          MLogger.inf("");
          MLogger.inf("FOP: "+Version.getVersion());
          MLogger.inf("");
        }
        else if (args.length == 1 && args[0].equals("-info")) {
          // Each getter returns "???" and logs an error if its library cannot be loaded or
          // queried.
          MLogger.inf("Xerces-Version: "+ConvRunnerHelper.getXercesVersion());
          MLogger.inf("Xalan-Version:  "+ConvRunnerHelper.getXalanVersion());
          MLogger.inf("Batik-Version:  "+ConvRunnerHelper.getBatikVersion());
          MLogger.inf("FOP-Version:    "+ConvRunnerHelper.getFOPVersion());
        }
        else if (args.length == 1 && args[0].equals("-xalan")) {
          // The boolean result of the environment check is discarded and does not change the exit
          // code.
          ConvRunnerHelper.checkEnvironment(null);
          MLogger.inf("");
        }
        else if (args.length == 2 && args[0].equals("-parse")) {
          XMLElement.run(args[1]);
        }
        else
        {
          // -help also lands here but prints only the usage; every other unmatched argument list
          // gets the syntax error lines first.
          if (   args.length != 1 
            || !args[0].equals("-help")
            ) {
            MLogger.err("Syntax error.");
            MLogger.err("");
          }
          MLogger.err("Usage:");
          MLogger.err("");
          MLogger.err(" DTDFileName SrcFileName XSLFileNames DstFilePath DstFileType");
          MLogger.err("or");
          MLogger.err(" DTDFileName SrcFileName XSLFileNames DstFileName");
          MLogger.err("or");
          MLogger.err(" -help");
          MLogger.err("or");
          MLogger.err(" -infos");
          MLogger.err("or");
          MLogger.err(" -info");
          MLogger.err("or");
          MLogger.err(" -parse FileName");
          MLogger.err("");
          MLogger.err(" DTDFileName  ..... File name for DTD-File, or . if not used.");
          MLogger.err(" SrcFileName  ..... File name for Source file, needs to be xml if DTD=.");
          MLogger.err(" XSLFileNames ..... ';' separated list of XSL-Files, or . if not used.");
          MLogger.err(" DstFilePath  ..... Path for Destination-File, incl. Name, excl. Extension.");
          MLogger.err(" DstFileType  ..... Extension for Destination-File.");
          MLogger.err(" DstFileName  ..... File name for Destination-File, =Path+Type");
          MLogger.err("");
          MLogger.err("Special \"XSLFileNames\" (transformation codes):");
          MLogger.err("");
          MLogger.err(" HXML          ... special transformation to autom. build hierarchies");
          MLogger.err(" L2H(filename) ... special transformation to build hierarchies desc. by file");
          MLogger.err(" FOP           ... create PDF from XSL-FO source XML file");
          MLogger.err(" PS            ... create PS (PostScript) from XSL-FO source XML file");
          MLogger.err(" HSSF          ... process or create MS-Office (Excel) documents (dep. on file ext.)");
          MLogger.err(" BATIK         ... render SVG to JPG, TIF or PNG (dep. on file ext.)");
          MLogger.err("");
          MLogger.err("Parameters for Stylesheets:");
          MLogger.err("");
          MLogger.err(" XSLFileName(Name=Value)");
          MLogger.err(" XSLFileName(Name1=Value1)(Name2=Value2)...");
          MLogger.err("");
          MLogger.err(" A parameter name have to be an identifier, only letters and numbers are allowed.");
          MLogger.err(" Values must not contain ')' and ';', spaces are allowed, norm. used for filenames");
          MLogger.err(" or (simple string) stylesheet options.");
          MLogger.err("");
          MLogger.err("Examples:");
          MLogger.err("");
          MLogger.err(" mappe1.dtd mappe1.csv mappe1.xsl mappe1 out");
          MLogger.err(" mappe1.dtd mappe1.csv mappe1.xsl mappe1.out");
          MLogger.err(" .          mappe1.xml mappe1.xsl mappe1.out");
          MLogger.err(" mappe1.dtd mappe1.csv .          mappe1.xml");
          MLogger.err("");
          MLogger.err("More complex examples:");
          MLogger.err("");
          MLogger.err(" convert.dtd convert.csv \"L2H(hierarchy_convert.xml)\" convert2.xml");
          MLogger.err(" . checkstyle_errors.xml \"checkstyle_frm.xsl;report_frm_htm.xsl\" checkstyle.htm");
          MLogger.err(" . checkstyle_errors.xml \"checkstyle_frm.xsl;report_frm_fo.xsl;FOP\" checkstyle.pdf");
          MLogger.err(" . energy.svg BATIK energy.png");
          MLogger.err(" . hssf.xls  HSSF hssf1.xml");
          MLogger.err(" . hssf1.xml HSSF hssf1.xls");
          MLogger.err("");
        }
        
      } finally {
       
        // Runs on every path, including exceptions that escape the command dispatch.
        MLogger.removeMLogEntryTS(mle);
      }
      
      // The exit code is 1 after a logged conversion error, else 0.
      System.exit(exitCode);
    }
}
