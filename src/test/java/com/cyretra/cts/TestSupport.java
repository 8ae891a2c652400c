package com.cyretra.cts;

import com.cyretra.mlogger.MLogEntry;
import com.cyretra.mlogger.MLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the tests: files, a log entry that collects the messages, and a child JVM for the
 * mains that end with System.exit.
 */
final class TestSupport {

  /** Collects what the log writes while it is added. */
  static final class LogCapture extends MLogEntry implements AutoCloseable {
    private final StringBuilder myText = new StringBuilder();

    LogCapture() {
      setMLogFormat("%lvl: %msg");
      setBreakAfterOutput(true);
      MLogger.addMLogEntryTS(this);
    }

    @Override
    protected synchronized void output(String pText) {
      myText.append(pText);
    }

    synchronized String text() {
      return myText.toString();
    }

    @Override
    public void close() {
      MLogger.removeMLogEntryTS(this);
    }
  }

  /** Exit code and output of a child JVM. */
  static final class Run {
    final int myExitCode;
    final String myOutput;

    Run(int pExitCode, String pOutput) {
      myExitCode = pExitCode;
      myOutput = pOutput;
    }
  }

  static File write(File pDir, String pName, String pText) throws IOException {
    File f = new File(pDir, pName);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), pText.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  static String read(File pFile) throws IOException {
    return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
  }

  /** Runs pMainClass with pArgs in a child JVM with this class path, in pDir. */
  static Run runMain(File pDir, String pMainClass, String... pArgs) throws Exception {
    List<String> cmd = new ArrayList<>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), pMainClass));
    cmd.addAll(Arrays.asList(pArgs));
    Process p = new ProcessBuilder(cmd).directory(pDir).redirectErrorStream(true).start();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try (InputStream is = p.getInputStream()) {
      is.transferTo(bos);
    }
    return new Run(p.waitFor(), bos.toString("UTF-8"));
  }

  private TestSupport() {
  }
}
