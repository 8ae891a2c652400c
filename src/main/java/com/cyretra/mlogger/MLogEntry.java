package com.cyretra.mlogger;

/**
 * One destination of the log. An entry writes a message whose level is at or below its max
 * level, in its format; "%lvl" stands for the level's name and "%msg" for the message.
 */
public abstract class MLogEntry {

  private String myMLogFormat = "%lvl: %msg";
  private boolean myBreakAfterOutput = false;
  private int myMaxLevel = MLogger.ALL;

  public void setMLogFormat(String pMLogFormat) {
    myMLogFormat = pMLogFormat;
  }

  public void setBreakAfterOutput(boolean pBreakAfterOutput) {
    myBreakAfterOutput = pBreakAfterOutput;
  }

  public void setMaxLevel(int pMaxLevel) {
    myMaxLevel = pMaxLevel;
  }

  public boolean isLogged(int pLevel) {
    return pLevel <= myMaxLevel;
  }

  /**
   * Writes the message formatted, if its level passes. The message is put in last, so a "%"
   * inside it stays as it is.
   */
  public void log(int pLevel, String pMsg) {
    if (isLogged(pLevel)) {
      String s = myMLogFormat.replace("%lvl", MLogger.LEVEL_NAMES[pLevel]).replace("%msg", pMsg);
      output(myBreakAfterOutput ? s + System.lineSeparator() : s);
    }
  }

  /**
   * Writes the bare message and a line break, whatever the max level.
   */
  public void println(String pMsg) {
    output(pMsg + System.lineSeparator());
  }

  protected abstract void output(String pText);
}
