package com.cyretra.mlogger;

/**
 * Log entry writing to System.out.
 */
public class MLogEntry4Text extends MLogEntry {

  @Override
  protected void output(String pText) {
    System.out.print(pText);
    System.out.flush();
  }
}
