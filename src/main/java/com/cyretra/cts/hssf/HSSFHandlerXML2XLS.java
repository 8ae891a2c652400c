/*
 * Converts an XML description of a workbook into an Excel binary workbook by streaming SAX events
 * through a state machine. The states are 0 outside, 1 in workbook, 2 in sheet, 20 in column, 3 in
 * row and 4 in cell. Attributes are inherited down the tree: each sheet, column, row and cell gets
 * a clone of its parent's attribute table with its own attributes laid over it. Cell attributes
 * are turned into font and style descriptors, which are cached so equal descriptors reuse one
 * workbook font or style. main must assign the output stream before parsing, because endDocument
 * writes the finished workbook to it.
 */
package com.cyretra.cts.hssf;

import com.cyretra.cts.UniTypeConv;
import com.cyretra.mlogger.MLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class HSSFHandlerXML2XLS extends DefaultHandler
{

	/**
	 * Assigned by main before parsing; endDocument writes the workbook here and main closes it.
	 */
	private FileOutputStream out;
	private int state = 0;
	/**
	 * Collects a cell's character data while state is 4; it is reset to "" at each cell start and
	 * to null at cell end.
	 */
	private String text = null;
	private HSSFWorkbook wb = null;
	private HSSFSheet sheet = null;
	private HSSFRow myRow = null;
	private HSSFCell myCell = null;
	/**
	 * Font and style caches keyed by descriptor objects, so a lookup with an equal descriptor
	 * returns the workbook object built earlier.
	 */
	private Hashtable myFontDescs = null;
	private Hashtable myCellStyleDescs = null;
	/**
	 * Index of the next column whose width a column element sets.
	 */
	private short myColNr;
	/**
	 * One past the current row's index once a row has started; a row's extra span is added when it
	 * ends.
	 */
	private short myRowNr;
	private short myCellNr;
	/**
	 * Row span of the current row, read at row start and applied at row end.
	 */
	private int myRowSpan;
	private int myCellSpan;
	/**
	 * Root of the attribute chain; every sheet table is cloned from it.
	 */
	private Hashtable htWorkbook = new Hashtable();
	private Hashtable htSheet;
	private Hashtable htRow;
	private Hashtable htCell;

	/**
	 * Clones the parent so later additions stay local to the child, then lays the element's
	 * attributes over it. For example, a row with font size 10 and a cell with font size 12 give
	 * the cell 12, while the row keeps 10.
	 */
	private Hashtable attr2ht(Hashtable parentHt, Attributes attributes)
	{
		Hashtable h;
		if (parentHt == null)
		{
			h = new Hashtable();
		} else
		{
			h = (Hashtable)parentHt.clone();
		}
		String n, v;
		int s = attributes.getLength();
		for (int i = 0; i < s; i++)
		{
			n = attributes.getQName(i);
			v = attributes.getValue(i);
			h.put(n, v);
		}
		return h;
	}

	/**
	 * Returns the position of the attribute's value in strings. An absent attribute yields std; an
	 * unknown value reports through HSSF.err and then falls back to std. For example, with strings
	 * {"a","b"} and value "b" the result is 1.
	 */
	private short convKey(Hashtable ht, String[] strings, String key, short std,
			String msg) throws SAXException
	{
		String v = (String)ht.get(key);
		if (v != null)
		{
			for (short i = 0; i < strings.length; i++)
			{
				if (v.equals(strings[i]))
				{
					return i;
				}
			}
			HSSF.err(msg + " (" + v + ").");
		}
		return std;
	}

	private short convKey(Hashtable ht, String[] strings, short[] codes,
			String key, short std, String msg) throws SAXException
	{
		// The index is looked up in codes, so std is also used as an index into codes rather than
		// as a code value.
		return codes[convKey(ht, strings, key, std, msg)];
	}

	/**
	 * Parses the value as 0xRRGGBB and picks the palette entry with the smallest sum of absolute
	 * channel differences. Because of <=, ties go to the later entry; the result is the entry's
	 * column 0.
	 */
	private short convColor(String s)
	{
		int color = UniTypeConv.convString2Int(s);
		int r = ((color >> 16) & 0xFF);
		int g = ((color >> 8) & 0xFF);
		int b = (color & 0xFF);
		int curDelta = 0xffffff;
		int curIndex = 0;
		int d;
		short c[];
		for (int i = 0; i < HSSF.COLORS.length; i++)
		{
			c = HSSF.COLORS[i];
			// For example, 0xFF8000 against an entry with channels 255,153,0 scores 0+25+0=25.
			d = Math.abs(c[HSSF.RED] - r) + Math.abs(c[HSSF.GREEN] - g) + Math.abs(c[HSSF.BLUE] - b);
			if (d <= curDelta)
			{
				curDelta = d;
				curIndex = i;
			}
		}
		return HSSF.COLORS[curIndex][0];
	}

	/**
	 * Calls the public method named "set" plus pMethodName whose single parameter has exactly
	 * pParamType, so the name and the primitive type must both match. Any lookup or invocation
	 * failure becomes a SAXException carrying only the message.
	 */
	private void setOption(Object obj, String pMethodName, Class pParamType,
			Object pParamValue) throws SAXException
	{
		try
		{
			Class cls = obj.getClass();
			Class paramTypes[] =
			{ pParamType };
			Method method = cls
					.getMethod("set" + pMethodName, paramTypes);
			Object args[] =
			{ pParamValue };
			method.invoke(obj, args);
		} catch (Exception e)
		{
			throw new SAXException(e.getMessage());
		}
	}

	private void setOptionBoolean(Object obj, String pMethodName,
			Hashtable ht, String pOptionName) throws SAXException
	{
		// -1 marks an absent or unrecognised value, so no setter runs; index 0 maps to false and
		// any other index to true.
		short v = convKey(ht, HSSF.BOOLEANS, pOptionName, (short)-1,
				"Invalid value for @" + pOptionName);
		if (v != -1)
		{
			setOption(obj, pMethodName, Boolean.TYPE, new Boolean(v != 0));
		}
	}

	private void setOptionShort(Object obj, String pMethodName, Hashtable ht,
			String pOptionName) throws SAXException
	{
		// An absent attribute skips the setter, leaving the target's own default in place; the
		// same holds for the other setOption helpers below.
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, Short.TYPE, new Short(UniTypeConv
					.convString2Int(s).shortValue()));
		}
	}

	private void setOptionInteger(Object obj, String pMethodName,
			Hashtable ht, String pOptionName) throws SAXException
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, Integer.TYPE, new Integer(UniTypeConv
					.convString2Int(s).intValue()));
		}
	}

	private void setOptionFloat(Object obj, String pMethodName, Hashtable ht,
			String pOptionName) throws SAXException
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, Float.TYPE, new Float(UniTypeConv
					.convString2Float(s).floatValue()));
		}
	}

	private void setOptionDouble(Object obj, String pMethodName, Hashtable ht,
			String pOptionName) throws SAXException
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, Double.TYPE, new Double(UniTypeConv
					.convString2Double(s).doubleValue()));
		}
	}

	private void setOptionString(Object obj, String pMethodName, Hashtable ht,
			String pOptionName) throws SAXException
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, String.class, s);
		}
	}

	private void setOptionColor(Object obj, String pMethodName, Hashtable ht,
			String pOptionName) throws SAXException
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			setOption(obj, pMethodName, Short.TYPE, new Short(convColor(s)));
		}
	}

	private short getOptionShort(Hashtable ht, String pOptionName, short std)
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			return UniTypeConv.convString2Int(s).shortValue();
		} else
		{
			return std;
		}
	}

	private int getOptionInteger(Hashtable ht, String pOptionName, int std)
	{
		String s = (String)ht.get(pOptionName);
		if (s != null)
		{
			return UniTypeConv.convString2Int(s).intValue();
		} else
		{
			return std;
		}
	}

	/**
	 * The conv helpers read htCell, so they are only valid while a cell element is being built.
	 */
	private void convFontWeight(FontDesc fd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_FONT_WEIGHT);
		// The null check leaves the descriptor's default when the attribute is missing, instead of
		// forcing std.
		if (s != null)
		{
			fd.setBoldweight(convKey(htCell, HSSF.FONT_WEIGHTS,
					HSSF.FONT_WEIGHT_VALUES, HSSF.ATTR_FONT_WEIGHT, (short)0,
					"Invalid font weight"));
		}
	}

	private void convFontStyle(FontDesc fd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_FONT_STYLE);
		if (s != null)
		{
			fd.setItalic(convKey(htCell, HSSF.FONT_STYLES, HSSF.ATTR_FONT_STYLE,
					(short)0, "Invalid font style") != 0);
		}
	}

	private void convTextDeco(FontDesc fd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_TEXT_DECO);
		if (s != null)
		{
			fd.setStrikeout(convKey(htCell, HSSF.TEXT_DECOS, HSSF.ATTR_TEXT_DECO,
					(short)0, "Invalid text decoration") != 0);
		}
	}

	private void convUnderline(FontDesc fd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_UNDERLINE);
		if (s != null)
		{
			fd.setUnderline(convKey(htCell, HSSF.UNDERLINES,
					HSSF.UNDERLINE_VALUES, HSSF.ATTR_UNDERLINE, (short)0,
					"Invalid underline"));
		}
	}

	private void convTypeOffset(FontDesc fd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_TYPE_OFFSET);
		if (s != null)
		{
			fd.setTypeOffset(convKey(htCell, HSSF.TYPE_OFFSETS, HSSF.ATTR_TYPE_OFFSET,
					(short)0, "Invalid type offset"));
		}
	}

	/**
	 * Unlike the other conv helpers, a missing border attribute still sets style 0 explicitly.
	 */
	private short convBorder(String key) throws SAXException
	{
		return convKey(htCell, HSSF.BORDERS, key, (short)0, "Invalid border");
	}

	private void convFillPattern(CellStyleDesc csd) throws SAXException
	{
		String s = (String)htCell.get(HSSF.ATTR_FILL_PATTERN);
		if (s != null)
		{
			csd.setFillPattern(convKey(htCell, HSSF.FILL_PATTERNS,
					HSSF.ATTR_FILL_PATTERN, (short)0, "Invalid fill pattern"));
		}
	}

	private int getRowSpan(Hashtable ht) throws SAXException
	{
		// Missing span attributes count as 1; values below 1 are reported.
		int i = getOptionInteger(ht, HSSF.ATTR_ROW_SPAN, 1);
		if (i < 1)
		{
			HSSF.err("Invalid rowspan value (" + i + ").");
		}
		return i;
	}

	private int getCellSpan(Hashtable ht) throws SAXException
	{
		int i = getOptionInteger(ht, HSSF.ATTR_CELL_SPAN, 1);
		if (i < 1)
		{
			HSSF.err("Invalid cellspan value (" + i + ").");
		}
		return i;
	}

	/**
	 * Runs when a sheet closes. For each merged region it creates any missing rows and cells and
	 * gives every cell the style of the top-left cell, which the loops visit first. Any exception
	 * silently ends the copying.
	 */
	private void copyMergedRegions()
	{
		try
		{
			int cnt = sheet.getNumMergedRegions();
			for (int i = 0; i < cnt; i++)
			{
				Region region = sheet.getMergedRegionAt(i);
				int firstRow = region.getRowFrom();
				int lastRow = region.getRowTo();
				int firstCol = region.getColumnFrom();
				int lastCol = region.getColumnTo();
				HSSFRow row;
				HSSFCell cell;
				HSSFCellStyle cs = null;
				for (int r = firstRow; r <= lastRow; r++)
				{
					row = sheet.getRow((short)r);
					if (row == null)
					{
						row = sheet.createRow((short)r);
					}
					for (int c = firstCol; c <= lastCol; c++)
					{
						cell = row.getCell((short)c);
						if (cell == null)
						{
							cell = row.createCell((short)c);
						}
						if (r == firstRow && c == firstCol)
						{
							cs = cell.getCellStyle();
						} else
						{
							cell.setCellStyle(cs);
						}
					}
				}
			}
		} catch (Exception e)
		{
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		HSSF.println("start...");
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// An element that does not fit the current state falls through the later cases, which check
		// their state too, to the error
		switch (state)
		{

		case 0:
			// Each case re-checks state because an unmatched element falls into the next case.
			if (state == 0 && localName.equals(HSSF.TAG_WORKBOOK))
			{
				HSSF.println(" create workbook...");
				wb = new HSSFWorkbook();
				myFontDescs = new Hashtable();
				myCellStyleDescs = new Hashtable();
				state = 1;
				break;
			}

		case 1:
			if (state == 1 && localName.equals(HSSF.TAG_SHEET))
			{
				// Sheet attributes are inherited by the sheet's columns, rows and cells.
				htSheet = attr2ht(htWorkbook, attributes);
				String name = (String)htSheet.get(HSSF.ATTR_NAME);
				if (name == null)
				{
					HSSF.err("Missing @name (sheet)");
				}
				HSSF.println("  create sheet (" + name + ")...");
				sheet = wb.createSheet(name);
				setOptionBoolean(sheet, "AlternativeExpression", htSheet,
						HSSF.ATTR_ALTERNATIVE_EXPRESSION);
				setOptionBoolean(sheet, "AlternativeFormula", htSheet,
						HSSF.ATTR_ALTERNATIVE_FORMULA);
				setOptionBoolean(sheet, "Autobreaks", htSheet, HSSF.ATTR_AUTO_BREAKS);
				setOptionShort(sheet, "DefaultColumnWidth", htSheet,
						HSSF.ATTR_DEFAULT_COLUMN_WIDTH);
				setOptionFloat(sheet, "DefaultRowHeightInPoints", htSheet,
						HSSF.ATTR_DEFAULT_ROW_HEIGHT);
				setOptionBoolean(sheet, "Dialog", htSheet, HSSF.ATTR_DIALOG);
				setOptionBoolean(sheet, "DisplayGuts", htSheet, HSSF.ATTR_DISPLAY_GUTS);
				setOptionBoolean(sheet, "FitToPage", htSheet, HSSF.ATTR_FIT_TO_PAGE);
				setOptionBoolean(sheet, "GridsPrinted", htSheet, HSSF.ATTR_GRIDS_PRINTED);
				setOptionBoolean(sheet, "RowSumsBelow", htSheet, HSSF.ATTR_ROW_SUMS_BELOW);
				setOptionBoolean(sheet, "RowSumsRight", htSheet, HSSF.ATTR_ROW_SUMS_RIGHT);
				setOptionBoolean(sheet, "VerticallyCenter", htSheet,
						HSSF.ATTR_VERTICALLY_CENTER);
				// The empty-rows attribute gives the index of the first row to fill.
				myRowNr = getOptionShort(htSheet, HSSF.ATTR_EMPTY_ROWS, (short)0);
				myColNr = 0;
				state = 2;
				break;
			}

		case 2:
			if (state == 2 && localName.equals(HSSF.TAG_COLUMN))
			{
				Hashtable htCol = attr2ht(htSheet, attributes);
				String s = (String)htCol.get(HSSF.ATTR_COLUMN_WIDTH);
				if (s != null)
				{
					// Width is in 1/256 of a character, so 10 becomes 2560. The short cast
					// overflows from 128 characters, since 128*256 = 32768.
					sheet.setColumnWidth(myColNr, (short)(UniTypeConv
							.convString2Int(s).intValue() * 256));
				}
				myColNr++;
				// State 20 accepts no child element; any start tag there reaches the error case.
				state = 20;
				break;
			}

			if (state == 2 && localName.equals(HSSF.TAG_ROW))
			{
				htRow = attr2ht(htSheet, attributes);
				myRowSpan = getRowSpan(htRow);
				// An existing row at this index is reused rather than replaced.
				myRow = sheet.getRow(myRowNr);
				if (myRow == null)
				{
					myRow = sheet.createRow(myRowNr);
				}
				setOptionFloat(myRow, "HeightInPoints", htRow, HSSF.ATTR_ROW_HEIGHT);
				myRowNr++;
				// The empty-cells attribute gives the column of the row's first cell.
				myCellNr = getOptionShort(htRow, HSSF.ATTR_EMPTY_CELLS, (short)0);
				state = 3;
				break;
			}

		case 3:
			if (state == 3 && localName.equals(HSSF.TAG_CELL))
			{
				// Cell attributes inherit from the row and, through it, from the sheet, including
				// the row's rowspan.
				htCell = attr2ht(htRow, attributes);
				CellStyleDesc csd = new CellStyleDesc();
				FontDesc fd = new FontDesc();
				setOptionString(fd, "FontName", htCell, HSSF.ATTR_FONT_NAME);
				setOptionShort(fd, "FontHeightInPoints", htCell, HSSF.ATTR_FONT_SIZE);
				setOptionColor(fd, "Color", htCell, HSSF.ATTR_COLOR);
				// The colour index is applied after the RGB colour, so it wins when both are
				// given.
				setOptionShort(fd, "Color", htCell, HSSF.ATTR_COLOR_INDEX);
				convFontWeight(fd);
				convFontStyle(fd);
				convTextDeco(fd);
				convUnderline(fd);
				convTypeOffset(fd);
				HSSFFont fx = (HSSFFont)myFontDescs.get(fd);
				if (fx == null)
				{
					fx = wb.createFont();
					fd.fillFont(fx);
					myFontDescs.put(fd, fx);
				}
				csd.setFont(fx);
				setOptionShort(csd, "Rotation", htCell, HSSF.ATTR_ROTATION);
				setOptionShort(csd, "Indention", htCell, HSSF.ATTR_INDENT);
				setOptionColor(csd, "FillBackgroundColor", htCell,
						HSSF.ATTR_FILL_BACKGROUND_COLOR);
				setOptionColor(csd, "FillForegroundColor", htCell,
						HSSF.ATTR_FILL_FOREGROUND_COLOR);
				convFillPattern(csd);
				// A background colour overrides the fill foreground colour and forces a solid
				// pattern. It comes after convFillPattern so that it wins.
				String s = (String)htCell.get(HSSF.ATTR_BG_COLOR);
				if (s != null)
				{
					setOptionColor(csd, "FillForegroundColor", htCell,
							HSSF.ATTR_BG_COLOR);
					csd.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
				}
				csd.setBorderBottom(convBorder(HSSF.ATTR_BORDER_BOTTOM));
				csd.setBorderLeft(convBorder(HSSF.ATTR_BORDER_LEFT));
				csd.setBorderRight(convBorder(HSSF.ATTR_BORDER_RIGHT));
				csd.setBorderTop(convBorder(HSSF.ATTR_BORDER_TOP));
				setOptionColor(csd, "BottomBorderColor", htCell,
						HSSF.ATTR_BORDER_BOTTOM_COLOR);
				setOptionColor(csd, "LeftBorderColor", htCell,
						HSSF.ATTR_BORDER_LEFT_COLOR);
				setOptionColor(csd, "RightBorderColor", htCell,
						HSSF.ATTR_BORDER_RIGHT_COLOR);
				setOptionColor(csd, "TopBorderColor", htCell, HSSF.ATTR_BORDER_TOP_COLOR);
				csd.setAlignment(convKey(htCell, HSSF.ALIGNMENTS, HSSF.ATTR_ALIGN,
						(short)0, "Invalid alignment"));
				csd.setVerticalAlignment(convKey(htCell, HSSF.VERTICALS,
						HSSF.ATTR_V_ALIGN, (short)0, "Invalid vertical alignment"));
				setOptionBoolean(csd, "WrapText", htCell, HSSF.ATTR_WRAP);
				setOptionBoolean(csd, "Locked", htCell, HSSF.ATTR_LOCKED);
				setOptionBoolean(csd, "Hidden", htCell, HSSF.ATTR_HIDDEN);
				myCell = myRow.createCell(myCellNr);
				HSSFCellStyle csx = (HSSFCellStyle)myCellStyleDescs.get(csd);
				if (csx == null)
				{
					csx = wb.createCellStyle();
					csd.fillCellStyle(csx);
					myCellStyleDescs.put(csd, csx);
				}
				myCell.setCellStyle(csx);
				// myCellNr already points past this cell when the merge region is computed, hence
				// the -1 and -2 offsets.
				myCellNr++;
				myCellSpan = getCellSpan(htCell);
				// Read from the cell table, so a rowspan set on the row merges every cell of that
				// row unless the cell overrides it.
				int rowspan = getRowSpan(htCell);
				if (myCellSpan > 1 || rowspan > 1)
				{
					// For example, a row at index 2 gives myRowNr 3, and a cell at column 4 with
					// cellspan 3 and rowspan 2 gives rows 2 to 3 and columns 4 to 6.
					sheet.addMergedRegion(new Region(myRowNr - 1,
							(short)(myCellNr - 1), myRowNr + rowspan - 2,
							(short)(myCellNr + myCellSpan - 2)));
				}
				text = "";
				state = 4;
				break;
			}

		default:
			HSSF.err("Error: Invalid state (" + state
					+ ") or invalid element (<" + localName + ">).");
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		String s = new String(ch, start, length);
		switch (state)
		{
		case 4:
			// SAX may split one text node into several calls, so chunks are appended.
			text += s;
			break;

		default:
			// Outside a cell, only whitespace between elements is allowed.
			if (!s.trim().equals(""))
			{
				HSSF.err("Error: Invalid state (" + state
						+ ") or invalid text position (" + s + ").");
			}
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		String ct;
		// An end tag that does not fit the current state falls through to the next case and finally to the error
		switch (state)
		{
		case 4:
			if (localName.equals(HSSF.TAG_CELL))
			{
				String s = text.trim();
				// The cell type is matched case-insensitively; a missing or unrecognised type
				// stores the trimmed text as a string.
				ct = (String)htCell.get(HSSF.ATTR_CELL_TYPE);
				if (ct != null)
				{
					if (ct.equalsIgnoreCase("String"))
					{
						myCell.setCellValue(s);
					} else if (ct.equalsIgnoreCase("Int")
							|| ct.equalsIgnoreCase("Integer"))
					{
						myCell.setCellValue(UniTypeConv.convString2Int(s)
								.intValue());
					} else if (ct.equalsIgnoreCase("Real")
							|| ct.equalsIgnoreCase("Double")
							|| ct.equalsIgnoreCase("Numeric"))
					{
						myCell.setCellValue(UniTypeConv.convString2Double(s)
								.doubleValue());
					} else if (ct.equalsIgnoreCase("Date"))
					{
						myCell.setCellValue(UniTypeConv
								.convString2Date(s, null));
					} else if (ct.equalsIgnoreCase("Time"))
					{
						myCell.setCellValue(UniTypeConv
								.convString2Time(s, null));
					} else if (ct.equalsIgnoreCase("DateTime"))
					{
						myCell.setCellValue(UniTypeConv.convString2DateTime(s,
								null));
					} else if (ct.equalsIgnoreCase("Boolean")
							|| ct.equalsIgnoreCase("Bool"))
					{
						myCell.setCellValue(UniTypeConv.convString2Bool(s)
								.booleanValue());
					} else
					{
						myCell.setCellValue(s);
					}
				} else
				{
					myCell.setCellValue(s);
				}
				if (myCellSpan > 1)
				{
					// The start already advanced by one, so cellspan 3 starting at column 4 moves
					// from 5 to 7.
					myCellNr += (myCellSpan - 1);
				}
				text = null;
				state = 3;
				break;
			}

		case 3:
			if (localName.equals(HSSF.TAG_ROW))
			{
				if (myRowSpan > 1)
				{
					// Row start advanced by one; this adds the remaining span so the next row
					// skips the merged rows.
					myRowNr += (myRowSpan - 1);
				}
				state = 2;
				break;
			}

		case 20:
			if (localName.equals(HSSF.TAG_COLUMN))
			{
				state = 2;
				break;
			}

		case 2:
			if (localName.equals(HSSF.TAG_SHEET))
			{
				HSSF.println("  close sheet.");
				// Merged regions are styled only at sheet end, once all of the sheet's cells
				// exist.
				copyMergedRegions();
				state = 1;
				break;
			}

		case 1:
			if (localName.equals(HSSF.TAG_WORKBOOK))
			{
				HSSF.println(" close workbook.");
				HSSF.println("Fonts      = " + wb.getNumberOfFonts());
				HSSF.println("CellStyles = " + wb.getNumCellStyles());
				state = 0;
				break;
			}

		default:
			HSSF.err("Error: Invalid state (" + state
					+ ") or invalid element (</" + localName + ">).");
		}
	}

	@Override
	public void endDocument() throws SAXException
	{
		try
		{
			// Writes the whole workbook built during parsing; errors are reported through
			// HSSF.err.
			wb.write(out);
		} catch (IOException e)
		{
			HSSF.err(e.getMessage());
		}
		HSSF.println("end...");
	}

	/**
	 * Takes source and destination paths; it is not a standard entry point. I/O and parse errors
	 * are logged and rethrown, so the run fails.
	 */
	public static void main(String pSrcFileName, String pDstFileName)
	{
		try
		{
			// Asks for the Xerces parser by class name, so it must be on the classpath.
			XMLReader parser = XMLReaderFactory
					.createXMLReader(
							"org.apache.xerces.parsers.SAXParser");
			// Turns off external general and parameter entity resolution, so the parser does not
			// fetch entity content from outside the source file.
			parser.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			parser.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			HSSFHandlerXML2XLS aHSSFHandlerInstance = new HSSFHandlerXML2XLS();
			// Assigned before parsing because endDocument writes to this stream.
			aHSSFHandlerInstance.out = new FileOutputStream(pDstFileName);
			try
			{
				parser.setContentHandler(aHSSFHandlerInstance);
				parser
						.parse(pSrcFileName);
			} finally
			{
				// The stream is closed even when parsing fails; on success the workbook bytes were
				// already written in endDocument.
				aHSSFHandlerInstance.out.close();
			}
		} catch (IOException ioe)
		{
			MLogger.err("", ioe);
			// Checked failures are logged and rethrown unchecked to the caller.
			throw new RuntimeException(ioe);
		} catch (SAXException saxe)
		{
			MLogger.err("", saxe);
			throw new RuntimeException(saxe);
		}
	}

}
