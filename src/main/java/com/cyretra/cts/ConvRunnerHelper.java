/*
 * Reports the versions of the Xerces, Xalan, Batik and FOP libraries and exposes Xalan's
 * environment check. Each version getter loads the library's Version class by name and calls its
 * static getVersion through reflection. A missing library yields "???" and a logged error instead
 * of a link failure, and the version text is then trimmed to the number.
 */
package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.xalan.xslt.EnvironmentCheck;

/**
 * Helper for environment checks and version information of the used libraries.
 */
public final class ConvRunnerHelper {

  // Xalan
  public static Hashtable getEnvironmentHash() {
    return new EnvironmentCheck().getEnvironmentHash();
  }
  
  public static boolean checkEnvironment(PrintWriter pw) {
    return new EnvironmentCheck().checkEnvironment(pw);
  }
  
  /**
   * Prefix that main uses to filter the keys of the Xalan environment hash.
   */
  public static String getVersionKey() { return "version."; } 
  
  /**
   * Finds mask case-insensitively, keeps what follows, drops leading non-digits and turns '_' into
   * '.'; e.g. "FOP Version 1_1" with mask "FOP" gives "1.1". Without the mask only '_' is
   * replaced; null stays null, and text with no digit after the mask becomes empty.
   */
  private static String cutVersion(String v, String mask) {
    if (v != null) {
      int i = v.toUpperCase().indexOf(mask.toUpperCase());
      if (i >= 0) {
        v = v.substring(i+mask.length()).trim();
        while (v.length() > 0) {
          char ch = v.charAt(0);
          if (ch >= '0' && ch <= '9') break;
          v = v.substring(1);
        }
      }
      v = v.replace('_','.');
    }
    return v;
  }

  public static String getXercesVersion() {
    String res = "???"; 
    try {
      Class  version = Class.forName("org.apache.xerces.impl.Version");
      Method m       = version.getMethod("getVersion"); 
      res = (String) m.invoke(null);
      res = cutVersion(res, "Xerces-J");
    } catch (Exception ex) {
      MLogger.err("Error(Xerces): "+ex.getClass().getName()+" "+ex.getMessage());
    }
    return res;
  }

  public static String getXalanVersion() {
    String res = "???"; 
    try {
      Class  version = Class.forName("org.apache.xalan.Version");
      Method m       = version.getMethod("getVersion"); 
      res = (String) m.invoke(null);
      res = cutVersion(res, "Xalan Java");
    } catch (Exception ex) {
      MLogger.err("Error(Xalan): "+ex.getClass().getName()+" "+ex.getMessage());
    }
    return res;
  }

  public static String getBatikVersion() {
    String res = "???"; 
    try {
      Class  version = Class.forName("org.apache.batik.Version");
      Method m       = version.getMethod("getVersion"); 
      res = (String) m.invoke(null);
      String prefix = "null; batik-";
      // Only a result with this prefix is trimmed, e.g. "null; batik-1_9" becomes "1.9"; other
      // text is returned as is.
      if (res != null && res.startsWith(prefix)) { 
        res = res.substring(prefix.length());
        res = res.replace('_','.');
      }
    } catch (Exception ex) {
      MLogger.err("Error(Batik): "+ex.getClass().getName()+" "+ex.getMessage());
    }
    return res;
  }

  /**
   * Determine the FOP version, trying org.apache.fop.Version first and
   * falling back to org.apache.fop.apps.Version.
   */ 
  public static String getFOPVersion() {
    String res = "???"; 
    try {
      Class version;
      try {
        version = Class.forName("org.apache.fop.Version");
      } catch (Exception ex) {
        // In the fallback an Options instance is created before the Version class is loaded; if
        // any step fails, the outer catch logs it and "???" is returned.
        Class.forName("org.apache.fop.apps.Options").newInstance();
        version = Class.forName("org.apache.fop.apps.Version");
      }
      Method m = version.getMethod("getVersion"); 
      res = (String) m.invoke(null);
      res = cutVersion(res, "FOP");
    } catch (Exception ex) {
      MLogger.err("Error(FOP): "+ex.getClass().getName()+" "+ex.getMessage());
    }
    return res;
  }


  private ConvRunnerHelper() {
  }
}
