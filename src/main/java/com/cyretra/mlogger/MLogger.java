/*
 * Sends each message to every registered MLogEntry, or to a built-in console entry while none is
 * registered. Level numbers run from ERR 0 to DEB 4, and an entry passes a level at or below its
 * max, so smaller numbers are more severe.
 */
package com.cyretra.mlogger;

import java.util.Vector;
import java.util.function.Supplier;

/**
 * Static log: each message goes to every added entry. While no entry is added, a default text
 * entry whose format shows the level takes the messages.
 */
public final class MLogger {

  public static final int ERR = 0;
  public static final int WRN = 1;
  public static final int INF = 2;
  public static final int MSG = 3;
  public static final int DEB = 4;
  public static final int ALL = 5;

  /**
   * Indexed by level number, so its order must match ERR to DEB.
   */
  static final String[] LEVEL_NAMES = { "ERR", "WRN", "INF", "MSG", "DEB" };

  private static final Vector<MLogEntry> myEntries = new Vector<>();
  private static final MLogEntry myDefaultEntry = new MLogEntry4Text();

  static {
    myDefaultEntry.setBreakAfterOutput(true);
  }

  public static synchronized void addMLogEntryTS(MLogEntry pEntry) {
    myEntries.add(pEntry);
  }

  public static synchronized void removeMLogEntryTS(MLogEntry pEntry) {
    myEntries.remove(pEntry);
  }

  private static synchronized MLogEntry[] getEntries() {
    // Returns a copy, so logging runs without the lock and sees added or removed entries only from
    // the next message.
    return myEntries.isEmpty() ? new MLogEntry[] { myDefaultEntry } : myEntries.toArray(new MLogEntry[0]);
  }

  private static void log(int pLevel, String pMsg) {
    for (MLogEntry e : getEntries()) {
      e.log(pLevel, pMsg);
    }
  }

  public static void err(String pMsg) {
    log(ERR, pMsg);
  }

  public static void err(String pMsg, Throwable pThrowable) {
    // Example: "Read" and an IOException with message "x" give "Read java.io.IOException: x"; an
    // empty pMsg drops the space.
    log(ERR, (pMsg.length() > 0 ? pMsg + " " : "") + pThrowable.getClass().getName() + ": "
        + pThrowable.getMessage());
  }

  public static void wrn(String pMsg) {
    log(WRN, pMsg);
  }

  public static void inf(String pMsg) {
    log(INF, pMsg);
  }

  public static void deb(String pMsg) {
    log(DEB, pMsg);
  }

  /**
   * The supplier is called only if an entry writes level deb.
   */
  public static void deb(Supplier<String> pMsg) {
    String s = null;
    for (MLogEntry e : getEntries()) {
      if (e.isLogged(DEB)) {
        // Built once, on the first entry that passes DEB, then shared with the others.
        if (s == null) {
          s = pMsg.get();
        }
        e.log(DEB, s);
      }
    }
  }

  public static void println(String pMsg) {
    for (MLogEntry e : getEntries()) {
      e.println(pMsg);
    }
  }

  public static String indent(int pCount) {
    // A negative count gives an empty string.
    return " ".repeat(Math.max(pCount, 0));
  }

  private MLogger() {
  }
}
