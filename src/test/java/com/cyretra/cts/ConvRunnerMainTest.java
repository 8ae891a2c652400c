/*
 * Starts ConvRunner.main in a child JVM for each call and checks its output and exit code: success
 * and failure of a conversion, the version commands, -parse, -help, the syntax error on bad
 * arguments and the -err flag.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConvRunner.main as a user starts it, in a child JVM, since it ends with System.exit.
 */
public class ConvRunnerMainTest {

  @Rule
  public TemporaryFolder myTmp = new TemporaryFolder();

  private TestSupport.Run run(String... pArgs) throws Exception {
    return TestSupport.runMain(myTmp.getRoot(), "com.cyretra.cts.ConvRunner", pArgs);
  }

  @Test
  public void theExitCodeTellsFailureFromSuccess() throws Exception {
    TestSupport.write(myTmp.getRoot(), "in.xml", "<a>x</a>");
    TestSupport.write(myTmp.getRoot(), "id.xsl", "<xsl:stylesheet version=\"1.0\" "
        + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:template match=\"/\">"
        + "<xsl:copy-of select=\".\"/></xsl:template></xsl:stylesheet>");
    // The identity stylesheet copies the input, so this run can only fail in ConvRunner itself;
    // exit code 0 is expected.
    TestSupport.Run ok = run(".", "in.xml", "id.xsl", "out.xml");
    assertEquals(ok.myOutput, 0, ok.myExitCode);
    // Only the input differs from the successful run, so exit code 1 and the ConvRunner error line
    // must come from the missing file.
    TestSupport.Run failed = run(".", "missing.xml", "id.xsl", "out2.xml");
    assertEquals(1, failed.myExitCode);
    assertTrue(failed.myOutput, failed.myOutput.contains("Error (ConvRunner)"));
  }

  @Test
  public void versionCommandsPrintTheLibraries() throws Exception {
    TestSupport.Run info = run("-info");
    // The expected version strings pin the library versions on the test classpath.
    assertTrue(info.myOutput, info.myOutput.contains("Xerces-Version: 2.12.2"));
    assertTrue(info.myOutput, info.myOutput.contains("Xalan-Version:  2.7.2"));
    assertTrue(info.myOutput, info.myOutput.contains("Batik-Version:"));
    assertTrue(info.myOutput, info.myOutput.contains("FOP-Version:    2.3"));
    TestSupport.Run infos = run("-infos");
    assertTrue(infos.myOutput, infos.myOutput.contains("version.xalan2x=Xalan Java 2.7.2"));
    assertTrue(infos.myOutput, infos.myOutput.contains("FOP: 2.3"));
    TestSupport.Run xalan = run("-xalan");
    assertTrue(xalan.myOutput, xalan.myOutput.contains("version.xerces2=Xerces-J 2.12.2"));
    // -xalan is expected to end with exit code 0, unlike a failed run.
    assertEquals(0, xalan.myExitCode);
  }

  @Test
  public void parsePrintsTheElementTree() throws Exception {
    TestSupport.write(myTmp.getRoot(), "in.xml", "<r><a>x</a></r>");
    TestSupport.Run parse = run("-parse", "in.xml");
    assertTrue(parse.myOutput, parse.myOutput.contains("TagName: a"));
    assertTrue(parse.myOutput, parse.myOutput.contains("Text: x"));
  }

  @Test
  public void helpSyntaxErrorAndLogFlag() throws Exception {
    TestSupport.Run help = run("-help");
    assertTrue(help.myOutput.contains("Usage:"));
    // An explicit -help prints the usage without calling it a syntax error.
    assertFalse(help.myOutput.contains("Syntax error."));
    // Two plain arguments match no command form, so the usage follows a syntax error.
    TestSupport.Run wrong = run("a", "b");
    assertTrue(wrong.myOutput.contains("Syntax error."));
    assertTrue(wrong.myOutput.contains("Usage:"));
    TestSupport.Run err = run("-err", "-info");
    // -err before -info is expected to keep every version line out of the output.
    assertFalse(err.myOutput, err.myOutput.contains("Version"));
  }
}
