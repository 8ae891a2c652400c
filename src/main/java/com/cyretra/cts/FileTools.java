package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File Tools provides basic necessary file handling routines.
 */
public class FileTools {
    
  /**
   * Copying stops when read returns 0 or less. Streams are closed only if close is true, and then
   * also after an error.
   */
  public static void copy(OutputStream os, InputStream is, boolean close) throws IOException {
    try {
      final int MAX = 4096;
      byte[] b = new byte[MAX]; 
      int len;
      while ((len=is.read(b))>0) os.write(b, 0, len);
    } catch (IOException e) {
      MLogger.err("copy: Error: "+e.getMessage(), e);
      throw e;
    } finally {
      if (close) {
        // Both are closed, each even where flushing or closing the other throws.
        try (is; os) {
          os.flush();
        }
      }
    }
  }
  
  public static void copy(String dstfn, String srcfn) throws Exception {
    // The source is opened first, so a missing source leaves the destination as it was. Both are
    // closed here.
    try (InputStream is = new FileInputStream(srcfn);
         OutputStream os = new FileOutputStream(dstfn)) {
      copy(os, is, false);
    }
  }
  
  protected        FileTools() { }
}
