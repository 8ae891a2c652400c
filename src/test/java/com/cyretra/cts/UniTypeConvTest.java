/*
 * Checks that 01AF gives 431 with both the "0x" and "$" prefixes, that 31 February is rejected
 * rather than rolled over, and that "1" and "0" convert to true and false.
 */
package com.cyretra.cts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UniTypeConvTest {

  @Test
  public void hexFormsStrictDatesAndBooleans() {
    assertEquals(Integer.valueOf(431), UniTypeConv.convString2Int("0x01AF"));
    assertEquals(Integer.valueOf(431), UniTypeConv.convString2Int("$01AF"));
    try {
      UniTypeConv.convString2Date("31.02.2004", null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    assertEquals(Boolean.TRUE, UniTypeConv.convString2Bool("1"));
    assertEquals(Boolean.FALSE, UniTypeConv.convString2Bool("0"));
  }
}
