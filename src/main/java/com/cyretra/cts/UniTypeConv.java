package com.cyretra.cts;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static converters between strings and boxed values. Every method maps null to null, and the
 * parsers also map an empty string to null. Parse failures are raised as IllegalArgumentException
 * and the original cause is dropped.
 */
public class UniTypeConv
{
  /**
  The standard date format for text representation is "dd.MM.yyyy".
  */
  public static final String STDDATEMASK = "dd.MM.yyyy";

  /**
  The standard time format for text representation is "HH:mm:ss".
  */
  public static final String STDTIMEMASK = "HH:mm:ss";

  /**
  The standard date and time format for text representation is "dd.MM.yyyy HH:mm:ss".
  */
  public static final String STDDATETIMEMASK = "dd.MM.yyyy HH:mm:ss";

  /**
  Convert a String object.<br>
  An empty String is converted to null, every other String is returned unchanged.<br>
  The method exists to match the other convert functions, so it could be used in generated code.
  @param str  The String object.
  @return     The converted String object.
  */
  public static String convString2String(String str)
  {
    // An empty string becomes null, so "" does not survive a round trip.
    return ((str == null || str.length() == 0) ? null : str);
  }

  /**
  Convert an Integer object into a String object.
  @param val  The Integer object.
  @return     The converted String object.
  */
  public static String convInt2String(Integer val)
  {
    return ((val == null) ? null : val.toString());
  }

  /**
  Convert an Long object into a String object.
  @param val  The Long object.
  @return     The converted String object.
  */
  public static String convLong2String(Long val)
  {
    return ((val == null) ? null : val.toString());
  }

  /**
  Convert an Float object into a String object.
  @param val  The Float object.
  @return     The converted String object.
  */
  public static String convFloat2String(Float val)
  {
    return ((val == null) ? null : val.toString());
  }

  /**
  Convert an Float object into a String object with a specific format string.
  @param val    The Float object.
  @param mask   The format string (can be null).
  @return       The converted String object.
  */
  public static String convFloat2String
  (
    Float   val,
    String  mask
  )
  {
    DecimalFormat df;

    // The format is built even when val is null, so an invalid mask throws whatever the value.
    // With no mask the default-locale pattern applies, e.g. 1234.5678 gives "1,234.568" in an
    // English locale.
    df = ((mask != null) ? new DecimalFormat(mask) : new DecimalFormat());
    return ((val == null) ? null : df.format(val));
  }

  /**
  Convert an Double object into a String object.
  @param val  The Double object.
  @return     The converted String object.
  */
  public static String convDouble2String(Double val)
  {
    return ((val == null) ? null : val.toString());
  }

  /**
  Convert an Double object into a String object with a specific format string.
  @param val    The Double object.
  @param mask   The format string (can be null).
  @return       The converted String object.
  */
  public static String convDouble2String
  (
    Double  val,
    String  mask
  )
  {
    DecimalFormat df;

    // The format is built even when val is null, so an invalid mask throws whatever the value.
    // With no mask the default-locale pattern applies.
    df = ((mask != null) ? new DecimalFormat(mask) : new DecimalFormat());
    return ((val == null) ? null : df.format(val));
  }

  /**
  Convert an Date object into a String object with a specific format string.
  @param date  The Date object.
  @param mask  The format string (can be null; if it's null the {@link #STDDATEMASK} format will be used).
  @return      The converted String object.
  */
  public static String convDate2String
  (
    Date    date,
    String  mask
  )
  {
    SimpleDateFormat sdf;

    sdf = new SimpleDateFormat(((mask != null) ? mask : STDDATEMASK));
    return ((date == null) ? null : sdf.format(date));
  }

  /**
  Convert an Date object into a time-String with a specific format string.
  @param date  The Date object.
  @param mask  The format string (can be null; if it's null the {@link #STDTIMEMASK} format will be used).
  @return      The converted String object.
  */
  public static String convTime2String
  (
    Date    date,
    String  mask
  )
  {
    SimpleDateFormat sdf;

    sdf = new SimpleDateFormat(((mask != null) ? mask : STDTIMEMASK));
    return ((date == null) ? null : sdf.format(date));
  }

  /**
  Convert an Date object into a String (date and time) with a specific format string.
  @param date  The Date object.
  @param mask  The format string (can be null; if it's null the {@link #STDDATETIMEMASK} format will be used).
  @return      The converted String object.
  */
  public static String convDateTime2String
  (
    Date    date,
    String  mask
  )
  {
    SimpleDateFormat sdf;

    sdf = new SimpleDateFormat(((mask != null) ? mask : STDDATETIMEMASK));
    return ((date == null) ? null : sdf.format(date));
  }

  /**
  Convert an Boolean object into a String ("1" for true, "0" for false).
  @param val  The Boolean object ({@code true} = 1, {@code false} = 0).
  @return     The converted String object.
  */
  public static String convBool2String(Boolean val)
  {
    return ((val == null) ? null : ((val.booleanValue() == true) ? "1" : "0"));
  }

  /**
  Convert an String object into a Integer object.<br>
  If the String represent a Hex-Value (e.g. "0x01AF" or "$01AF") the result
  will be the conversion from this value to an Decimal-Value.<br>
  Valid values: "1234". Invalid values: "abc".
  @param val  The String object.
  @return     The converted Integer object.
  @throw      {@link IllegalArgumentException}
  */
  public static Integer convString2Int
  (
    String val
  )
  {
    Integer res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      res = null;
      try
      {
        // Only the lowercase "0x" prefix and "$" select hex: "0x01AF" and "$01AF" both give 431.
        // "0X1F" and "-0x1" fall through to decimal parsing and fail.
        if (val.startsWith("0x"))
        {
          res = Integer.valueOf(val.substring(2), 16);
        }
        else
        if (val.startsWith("$"))
        {
          res = Integer.valueOf(val.substring(1), 16);
        }
        else
        {
          res = new Integer(val);
        }
      }
      catch (Exception e)
      {
        // Any failure is reported here, including values too large for int such as "$FFFFFFFF".
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Integer.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Long object.<br>
  If the String represent a Hex-Value (e.g. "0x01AF" or "$01AF") the result
  will be the conversion from this value to a Decimal-Value.<br>
  Valid values: "1234". Invalid values: "abc".
  @param val   The String object.
  @return      The converted Long object.
  @throw       {@link IllegalArgumentException}
  */
  public static Long convString2Long(String val)
  {
    Long res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      res = null;
      try
      {
        // Same prefix rules as convString2Int, with the long range.
        if (val.startsWith("0x"))
        {
          res = Long.valueOf(val.substring(2), 16);
        }
        else
        if (val.startsWith("$"))
        {
          res = Long.valueOf(val.substring(1), 16);
        }
        else
        {
          res = new Long(val);
        }
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Long.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Float object.<br>
  Valid values: "1234.56". Invalid values: "abc".
  @param val  The String object.
  @return     The converted Float object.
  @throw      {@link IllegalArgumentException}
  */
  public static Float convString2Float(String val)
  {
    Float res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      res = null;
      try
      {
        // Accepts whatever Float(String) accepts, e.g. "1e3", "NaN" and surrounding whitespace.
        res = new Float(val);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Float.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Float object with a specific number-format.<br>
  Valid values: "1234.56". Invalid values: "abc".
  @param val    The String object.
  @param mask   The format string (can be null).
  @return       The converted Float object.
  @throw        {@link IllegalArgumentException}
  */
  public static Float convString2Float
  (
    String  val,
    String  mask
  )
  {
    Float res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      DecimalFormat df;

      df = ((mask != null) ? new DecimalFormat(mask) : new DecimalFormat());
      res = null;
      try
      {
        ParsePosition pp;
        Number n;

        pp = new ParsePosition(0);
        // The parse stops at the first character it can't read. For "12abc" the index ends at 2,
        // not 5, so the input is rejected. The unmasked format follows the default locale, e.g.
        // "1,234.5" reads as 1234.5 with English separators.
        n = df.parse(val, pp);
        if (pp.getIndex() != val.length())
        {
          // The catch below also handles this exception, so callers receive the generic message.
          throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' with mask '" + mask + "' to Float (unexpected characters).");
        }
        // The parsed value is narrowed to float precision here.
        res = new Float(n.floatValue());
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Float.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Double object.<br>
  Valid values: "1234.56". Invalid values: "abc".
  @param val   The String object.
  @return      The converted Double object.
  @throw       {@link IllegalArgumentException}
  */
  public static Double convString2Double(String val)
  {
    Double res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      res = null;
      try
      {
        // Accepts whatever Double(String) accepts, e.g. "1e3", "NaN" and surrounding whitespace.
        res = new Double(val);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Double.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Double object with a specific number-mask.<br>
  Valid values: "1234.56". Invalid values: "abc".
  @param val   The String object.
  @param mask   The format string (can be null).
  @return      The converted Double object.
  @throw       {@link IllegalArgumentException}
  */
  public static Double convString2Double
  (
    String  val,
    String  mask
  )
  {
    Double res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      DecimalFormat df;

      df = ((mask != null) ? new DecimalFormat(mask) : new DecimalFormat());
      res = null;
      try
      {
        ParsePosition pp;
        Number n;

        pp = new ParsePosition(0);
        n = df.parse(val, pp);
        if (pp.getIndex() != val.length())
        {
          throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' with mask '" + mask + "' to Double (unexpected characters).");
        }
        res = new Double(n.doubleValue());
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Double.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Date/Time object.<br>
  @param val   The String object.
  @param mask  The String format (mask) of {@link SimpleDateFormat}
  @return      The converted Date object.
  @throw       {@link IllegalArgumentException}
  */
  private static Date xconvString2Date
  (
    String  val,
    String  mask
  )
  {
    Date res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    {
      SimpleDateFormat sdf;

      // A new SimpleDateFormat on each call avoids sharing its mutable parse state. Strict mode
      // rejects "31.02.2004" instead of rolling it into March.
      sdf = new SimpleDateFormat(mask);
      sdf.setLenient(false);
      res = null;
      try
      {
        ParsePosition pp;

        pp = new ParsePosition(0);
        // Parsing with a ParsePosition returns null instead of throwing, and the index stays at 0.
        // The length check below therefore catches both a total failure and trailing text such as
        // "01.02.2004x".
        res = sdf.parse(val, pp);
        if (pp.getIndex() != val.length())
        {
          // The catch below also handles this exception, so callers receive the generic message.
          throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' with mask '" + mask + "' to Date (unexpected characters).");
        }
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' with mask '" + mask + "' to Date.");
      }
    }
    return res;
  }

  /**
  Convert an String object into a Date object.<br>
  Valid value: "01.02.04". Invalid values: e.g. "17:33:34". It's a date-only conversion.
  @param val   The String object.
  @param mask  The String format (mask) of {@link SimpleDateFormat}
  @return      The converted Date object.
  @throw       {@link IllegalArgumentException}
  */
  public static Date convString2Date
  (
    String  val,
    String  mask
  )
  {
    // The default mask uses "yyyy", which reads a two-digit year literally. "01.02.04" therefore
    // becomes 1 Feb of year 4.
    return xconvString2Date(val, ((mask != null) ? mask : STDDATEMASK));
  }

  /**
  Convert an String object into a Time object.<br>
  Valid value: "17:33:34". Invalid values: e.g. "01-02-2004".
  @param val   The String object.
  @param mask  The String format (mask) of {@link SimpleDateFormat}
  @return      The converted Time-Date object.
  @throw       {@link IllegalArgumentException}
  */
  public static Date convString2Time
  (
    String  val,
    String  mask
  )
  {
    // A time-only mask leaves the date fields unset, so the result falls on 1 Jan 1970 in the
    // default time zone.
    return xconvString2Date(val, ((mask != null) ? mask : STDTIMEMASK));
  }

  /**
  Convert an String object into a Date/Time object.<br>
  Valid value: "01.02.04 17:33:34"<br>
  Invalid values: "17:33:34", "01.02.04".
  @param val   The String object.
  @param mask  The String format (mask) of {@link SimpleDateFormat}
  @return      The converted Date/Time object.
  @throw       {@link IllegalArgumentException}
  */
  public static Date convString2DateTime
  (
    String  val,
    String  mask
  )
  {
    return xconvString2Date(val, ((mask != null) ? mask : STDDATETIMEMASK));
  }

  /**
  Convert an String object into a Boolean object.<br>
  It's NOT a real Boolean-Value convertions like
  boolean b = Boolean.valueOf("false").booleanValue();
  It's a "1" is TRUE, "0" is FALSE and every other String is converted by Boolean.valueOf... :)<br>
  By the way, valid values are: "1", "0", "true", "false", ... Invalid values: other values.
  @param val   The String object.
  @return      The converted Boolean object.
  @throw       {@link IllegalArgumentException}
  */
  public static Boolean convString2Bool(String val)
  {
    Boolean res;

    if (val == null || val.length() == 0)
    {
      res = null;
    }
    else
    if (val.equals("0"))
    {
      res = new Boolean(false);
    }
    else
    if (val.equals("1"))
    {
      res = new Boolean(true);
    }
    else
    {
      res = null;
      try
      {
        // Boolean(String) yields true only for "true" in any case, and false for any other text
        // such as "yes".
        res = new Boolean(val);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("UniTypeConv: Can't convert '" + val + "' to Boolean.");
      }
    }
    return res;
  }

  /**
  Convert a Long variable to a Date.<br>
  @param val   The Long representation.
  @return      The Date (it's the same like new Date(Long)).
  */
  public static Date convLong2Date(Long val)
  {
    // The value is milliseconds since 1970-01-01T00:00:00Z. convDate2Long is the inverse.
    return ((val == null) ? null : new Date(val.longValue()));
  }

  /**
  Convert a Date to a Long variable.<br>
  @param val   The Date.
  @return      The Long representation.
  */
  public static Long convDate2Long(Date val)
  {
    return ((val == null) ? null : new Long(val.getTime()));
  }

  /**
  Can't be instantiated. All methods are static.
  */
  protected UniTypeConv()
  {
  }
}
