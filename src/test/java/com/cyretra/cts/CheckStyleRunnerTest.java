package com.cyretra.cts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckStyleRunnerTest {

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  /**
   * Builds a result with one file free of errors and one with an error carrying pMessage plus a
   * warning, so a report can be checked for both severities and for the clean file.
   */
  private static String result(String pFile, String pMessage) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><checkstyle version=\"8.0\"><file name=\"src/Clean.java\"/>"
        + "<file name=\"" + pFile + "\">"
        + "<error line=\"3\" column=\"5\" severity=\"error\" message=\"" + pMessage + "\" source=\"c.Check\"/>"
        + "<error line=\"7\" column=\"1\" severity=\"warning\" message=\"Line is too long.\" source=\"c.Check\"/>"
        + "</file></checkstyle>";
  }

  @Test
  public void aResultFileBecomesAnHtmlAndAPdfReport() throws Exception {
    File res = TestSupport.write(myTmp.getRoot(), "result.xml", result("src/A.java", "Missing Javadoc &amp; more."));
    File out = new File(myTmp.getRoot(), "report");
    CheckStyleRunner.main(res.getPath(), out.getPath(), "MyProject");
    String htm = TestSupport.read(new File(out, "checkstyle.htm"));
    assertTrue(htm, htm.contains("MyProject"));
    // The message is written with &amp; in the XML, so the report is expected to show it escaped
    // again, not as a bare ampersand.
    assertTrue(htm, htm.contains("Missing Javadoc &amp; more."));
    assertTrue(htm, htm.contains("Line is too long."));
    // A file without errors is expected to stay out of the report.
    assertFalse(htm, htm.contains("Clean.java"));
    assertTrue(TestSupport.read(new File(out, "checkstyle.pdf")).startsWith("%PDF"));
    String[] files = out.list();
    Arrays.sort(files);
    // Exactly these four files, the two images included, may be left; any further file fails the
    // check.
    assertArrayEquals(new String[] { "checkstyle.htm", "checkstyle.pdf", "sailboat_simple.png", "sailboat_sta.png" },
        files);
  }

  @Test
  public void aMaskAggregatesTheResults() throws Exception {
    TestSupport.write(myTmp.getRoot(), "results/a.xml", result("src/A.java", "First message."));
    TestSupport.write(myTmp.getRoot(), "results/b.xml", result("src/B.java", "Second message."));
    TestSupport.Run run = TestSupport.runMain(myTmp.getRoot(), "com.cyretra.cts.CheckStyleRunner",
        "results/*.xml", "out", "P");
    String htm = TestSupport.read(new File(myTmp.getRoot(), "out/checkstyle-aggregate.htm"));
    assertTrue(run.myOutput + htm, htm.contains("First message.") && htm.contains("Second message."));
    // No intermediate file named after the results may remain in the output folder.
    assertFalse(Arrays.toString(new File(myTmp.getRoot(), "out").list()).contains("result"));
  }

  @Test
  public void aMissingResultFileWritesNothing() throws Exception {
    File out = new File(myTmp.getRoot(), "report");
    try (TestSupport.LogCapture log = new TestSupport.LogCapture()) {
      CheckStyleRunner.main(new File(myTmp.getRoot(), "none.xml").getPath(), out.getPath(), "P");
      assertTrue(log.text(), log.text().contains("No result file found"));
    }
    assertFalse(out.exists());
    // Nothing at all, not even the report folder, may appear in the temporary root.
    assertEquals(0, new File(myTmp.getRoot().getPath()).list().length);
  }
}
