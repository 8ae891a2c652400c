package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Date;

import org.junit.Test;

public class JSONTest {

  private static JSONScanner scanner(String pText) {
    JSONScanner js = new JSONScanner();
    js.init(new StringReader(pText));
    return js;
  }

  @Test
  public void scannerReadsEachLeafType() throws Exception {
    JSONScanner js = scanner("{\"s\" : \"a\\\"b\\u00e4\", \"i\" : 42, \"l\" : 3000000000, \"d\" : 1.5e3, "
        + "\"b\" : true, \"n\" : null, \"neg\" : -5, \"dt\" : \"2020-12-31\"}");
    assertTrue(js.check(JSONScanner.JSONSym.OBJECT_BEGIN));
    assertEquals("a\"b\u00e4", js.getLeafString("s"));
    assertEquals(Integer.valueOf(42), js.getLeafInt("i"));
    assertEquals(Long.valueOf(3000000000L), js.getLeafLong("l"));
    assertEquals(Double.valueOf(1500), js.getLeafDouble("d"));
    assertEquals(Boolean.TRUE, js.getLeafBool("b"));
    assertNull(js.getLeafString("n"));
    assertEquals(Integer.valueOf(-5), js.getLeafInt("neg"));
    assertEquals(UniTypeConv.convString2Date("31.12.2020", null), js.getLeafDate("dt", "yyyy-MM-dd"));
    assertTrue(js.check(JSONScanner.JSONSym.OBJECT_END));
    try {
      scanner("\"big\" : 3000000000").getLeafInt("big");
      fail();
    } catch (Exception expected) {
    }
    try {
      scanner("\"s\" : \"\\u00zz\"").getLeafString("s");
      fail();
    } catch (UncheckedIOException expected) {
    }
  }

  @Test
  public void getLeafsAndCheckLHT() throws Exception {
    LeafHashtable lht = scanner("\"a\" : \"1\", \"b\" : 2").getLeafs();
    assertEquals(Integer.valueOf(1), lht.getLeafInt("a"));
    try (TestSupport.LogCapture log = new TestSupport.LogCapture()) {
      JSONScanner.checkLHT(lht, "test");
      assertTrue(log.text(), log.text().contains("WRN: LHT (test) not empty: \"b\" : 2"));
      assertTrue(log.text(), !log.text().contains("\"a\""));
    }
  }

  @Test
  public void generatorWritesWhatTheScannerReadsBack() throws Exception {
    Date date = UniTypeConv.convString2DateTime("01.02.2003 04:05:06", null);
    StringWriter sw = new StringWriter();
    JSONGenerator jg = new JSONGenerator();
    jg.createJSON(new BufferedWriter(sw));
    jg.openObject();
    jg.putLeafString("s", "line1\nline2\t\"q\"\u0001");
    jg.putLeafInt("i", -1);
    jg.putLeafLong("l", 3000000000L);
    jg.putLeafFloat("f", 3.5f);
    jg.putLeafDouble("d", 2.5);
    jg.putLeafBool("b", false);
    jg.openLeaf("a");
    jg.putValue(new Object[] { date, "x" });
    jg.closeLeaf();
    jg.closeObject();
    jg.close();
    assertTrue(sw.toString(), !sw.toString().trim().contains("\n"));

    JSONScanner js = scanner(sw.toString());
    assertTrue(js.check(JSONScanner.JSONSym.OBJECT_BEGIN));
    assertEquals("line1\nline2\t\"q\"\u0001", js.getLeafString("s"));
    assertEquals(Integer.valueOf(-1), js.getLeafInt("i"));
    assertEquals(Long.valueOf(3000000000L), js.getLeafLong("l"));
    assertEquals(Float.valueOf(3.5f), js.getLeafFloat("f"));
    assertEquals(Double.valueOf(2.5), js.getLeafDouble("d"));
    assertEquals(Boolean.FALSE, js.getLeafBool("b"));
    assertEquals("a", js.getToken());
    assertTrue(js.check(JSONScanner.JSONSym.COLON));
    assertTrue(js.check(JSONScanner.JSONSym.ARRAY_BEGIN));
    assertEquals(date, UniTypeConv.convString2DateTime((String) js.getToken(), null));
  }
}
