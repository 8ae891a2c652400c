/*
 * Shared names and tables for converting between XML and XLS: element and attribute names, STD_
 * defaults that the XLS reader compares values against, and tables that turn HSSF numeric codes
 * into attribute words. Most String tables are read by position, so each index must equal the HSSF
 * code it names. UNDERLINES is paired with UNDERLINE_VALUES by position, and COLORS is searched by
 * its first column. err logs a message and then throws SAXException.
 */
package com.cyretra.cts.hssf;

import com.cyretra.mlogger.MLogger;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.xml.sax.SAXException;

/** Definitions for XML to XLS and XLS to XML transformation. */
public class HSSF {

	// Tags

	/** Tag design: <code>sheet | column | row| cell</code> */
	public static final String TAG_WORKBOOK = "workbook";
	/**
	 * The reader nests sheet in workbook, and column, row and cell below it. It fills gaps with
	 * empty column, row and cell elements, so outside merged spans an element's position equals
	 * its index in the sheet.
	 */
	public static final String TAG_SHEET = "sheet";
	public static final String TAG_COLUMN = "column";
	public static final String TAG_ROW = "row";
	public static final String TAG_CELL = "cell";

	// Attributes

	/** Attribute <code>*:name</code> */
	public static final String ATTR_NAME = "name";

	// Attributes of sheets ('*' stands for these)
	public static final String ATTR_ALTERNATIVE_EXPRESSION = "alternative-expression";
	public static final String ATTR_ALTERNATIVE_FORMULA = "alternative-formula";
	public static final String ATTR_AUTO_BREAKS = "auto-breaks";
	public static final String ATTR_DEFAULT_COLUMN_WIDTH = "default-column-width";
	public static final String ATTR_DEFAULT_ROW_HEIGHT = "default-row-height";
	public static final String ATTR_DIALOG = "dialog";
	public static final String ATTR_DISPLAY_GUTS = "display-guts";
	public static final String ATTR_FIT_TO_PAGE = "fit-to-page";
	/**
	 * This flag has no STD_ value, so the reader writes it for every sheet, as yes or no.
	 */
	public static final String ATTR_GRIDS_PRINTED = "grids-printed";
	public static final String ATTR_ROW_SUMS_BELOW = "row-sums-below";
	public static final String ATTR_ROW_SUMS_RIGHT = "row-sums-right";
	public static final String ATTR_VERTICALLY_CENTER = "vertically-center";
	public static final String ATTR_EMPTY_ROWS = "empty-rows";

	// Attributes of rows and columns
	public static final String ATTR_COLUMN_WIDTH = "column-width";
	public static final String ATTR_ROW_HEIGHT = "row-height";
	public static final String ATTR_EMPTY_CELLS = "empty-cells";

	// Attributes of cells
	public static final String ATTR_FONT_NAME = "font-name";
	public static final String ATTR_FONT_SIZE = "font-size";
	public static final String ATTR_COLOR = "color";
	public static final String ATTR_COLOR_INDEX = "colorindex";
	public static final String ATTR_FONT_WEIGHT = "font-weight";
	public static final String ATTR_FONT_STYLE = "font-style";
	public static final String ATTR_TEXT_DECO = "text-deco";
	public static final String ATTR_UNDERLINE = "underline";
	public static final String ATTR_TYPE_OFFSET = "typeoffset";
	public static final String ATTR_ROTATION = "rotation";
	public static final String ATTR_INDENT = "indent";
	public static final String ATTR_FILL_BACKGROUND_COLOR = "fillbackgroundcolor";
	public static final String ATTR_FILL_FOREGROUND_COLOR = "fillforegroundcolor";
	public static final String ATTR_FILL_PATTERN = "fillpattern";
	/**
	 * Written only for a solid foreground fill, taken from the fill foreground colour, in place of
	 * the three fill attributes.
	 */
	public static final String ATTR_BG_COLOR = "bgcolor";
	public static final String ATTR_BORDER_BOTTOM = "borderbottom";
	public static final String ATTR_BORDER_LEFT = "borderleft";
	public static final String ATTR_BORDER_RIGHT = "borderright";
	public static final String ATTR_BORDER_TOP = "bordertop";
	public static final String ATTR_BORDER_BOTTOM_COLOR = "borderbottomcolor";
	public static final String ATTR_BORDER_LEFT_COLOR = "borderleftcolor";
	public static final String ATTR_BORDER_RIGHT_COLOR = "borderrightcolor";
	public static final String ATTR_BORDER_TOP_COLOR = "bordertopcolor";
	public static final String ATTR_ALIGN = "align";
	public static final String ATTR_V_ALIGN = "valign";
	public static final String ATTR_WRAP = "wrap";
	public static final String ATTR_LOCKED = "locked";
	public static final String ATTR_HIDDEN = "hidden";
	public static final String ATTR_CELL_TYPE = "cell-type";
	/**
	 * The reader writes cell-span on a cell in a merged region's first column and row-span on a
	 * cell in its first row, each only when above 1. For example, a region over rows 2 to 3 and
	 * columns 1 to 3 gives cell (2,1) cell-span 3 and row-span 2.
	 */
	public static final String ATTR_ROW_SPAN = "row-span";
	public static final String ATTR_CELL_SPAN = "cell-span";

	// Values

	public static final boolean STD_ALTERNATIVE_EXPRESSION = true;
	/**
	 * The reader writes an attribute only when the workbook value differs from its STD_ value. A
	 * sheet whose alternate formula flag is false gets alternative-formula no; a true flag writes
	 * nothing.
	 */
	public static final boolean STD_ALTERNATIVE_FORMULA = true;
	public static final boolean STD_AUTO_BREAKS = false;
	public static final int STD_DEFAULT_COLUMN_WIDTH = 8;
	/**
	 * Compared as floats with !=, so a row height of 12.0 is omitted and 12.75 is written as
	 * 12.75.
	 */
	public static final float STD_DEFAULT_ROW_HEIGHT = 12f;
	public static final float STD_ROW_HEIGHT = 12f;
	public static final boolean STD_DIALOG = false;
	public static final boolean STD_DISPLAY_GUTS = false;
	public static final boolean STD_FIT_TO_PAGE = true;
	public static final boolean STD_ROW_SUMS_BELOW = false;
	public static final boolean STD_ROW_SUMS_RIGHT = false;
	public static final boolean STD_VERTICALLY_CENTER = false;
	public static final String STD_FONT_NAME = "Arial";
	public static final int STD_FONT_SIZE = 10;
	public static final short STD_UNDERLINE = 0;
	public static final short STD_TYPE_OFFSET = 0;
	public static final short STD_ROTATION = 0;
	public static final short STD_INDENT = 0;
	public static final boolean STD_WRAP = false;
	public static final boolean STD_HIDDEN = false;
	public static final boolean STD_LOCKED = true;
	/**
	 * Column positions inside each COLORS row; column 0 holds the HSSF colour index.
	 */
	public static final int RED = 1;
	public static final int GREEN = 2;
	public static final int BLUE = 3;

	/**
	 * The reader searches column 0 and writes $ followed by each component as two lowercase hex
	 * digits, so index 10 gives $ff0000. Indices not listed here, such as 24 to 39, produce no
	 * attribute.
	 */
	public static final short COLORS[][] = {
			// Definition: { HSSF color index, R value, G value, B value }
			{ 8, 0, 0, 0 },
			{ 9, 255, 255, 255 },
			{ 10, 255, 0, 0 },
			{ 11, 0, 255, 0 },
			{ 12, 0, 0, 255 },
			{ 13, 255, 255, 0 },
			{ 14, 255, 0, 255 },
			{ 15, 0, 255, 255 },
			{ 16, 128, 0, 0 },
			{ 17, 0, 128, 0 },
			{ 18, 0, 0, 128 },
			{ 19, 128, 128, 0 },
			{ 20, 128, 0, 128 },
			{ 21, 0, 128, 128 },
			{ 22, 192, 192, 192 },
			{ 23, 128, 128, 128 },
			{ 40, 0, 204, 255 },
			{ 41, 204, 255, 255 },
			{ 42, 204, 255, 204 },
			{ 43, 255, 255, 153 },
			{ 44, 153, 204, 255 },
			{ 45, 255, 153, 204 },
			{ 46, 204, 153, 255 },
			{ 47, 255, 204, 153 },
			{ 48, 51, 102, 255 },
			{ 49, 51, 204, 204 },
			{ 50, 153, 204, 0 },
			{ 51, 255, 204, 0 },
			{ 52, 255, 153, 0 },
			{ 53, 255, 102, 0 },
			{ 54, 102, 102, 153 },
			{ 55, 150, 150, 150 },
			{ 56, 0, 51, 102 },
			{ 57, 51, 153, 102 },
			{ 58, 0, 51, 0 },
			{ 59, 51, 51, 0 },
			{ 60, 153, 51, 0 },
			{ 61, 153, 51, 102 },
			{ 62, 51, 51, 153 },
			{ 63, 51, 51, 51 } };

	/**
	 * ALIGNMENTS, VERTICALS and BORDERS are indexed directly by the style code. A code equal to
	 * ALIGN_GENERAL, VERTICAL_TOP or BORDER_NONE, respectively, gets no attribute.
	 */
	public static final String ALIGNMENTS[] = {
			// Definition: HSSFCellStyle value
			"general", "left", "center", "right", "fill", "justify", "centerselection" };

	public static final String VERTICALS[] = {
			// Definition: HSSFCellStyle value
			"top", "center", "bottom", "justify" };

	public static final String BORDERS[] = {
			// Definition: HSSFCellStyle value
			"none", "thin", "medium", "dashed", "dotted", "thick", "double", "hair", "mediumdashed", "dashdot",
			"mediumhashdot", "dashdotdot", "mediumdashdotdot", "slanteddashdot" };

	/**
	 * The reader writes only no or yes, using index 1 for true and 0 for false.
	 */
	public static final String BOOLEANS[] = {
			// Definition: HSSF value
			"no", "yes", "0", "1", "off", "on" };

	/**
	 * Array position equals the HSSFCell cell-type constant. The reader writes "numeric", "boolean"
	 * and "error".
	 */
	public static final String CELL_TYPES[] = {
			// Definition: HSSFCell value
			"numeric", "string", "formula", "blank", "boolean", "error" };

	/**
	 * From this table, FONT_STYLES and TEXT_DECOS, the reader writes only the second entry; it
	 * writes nothing for normal.
	 */
	public static final String FONT_WEIGHTS[] = {
			// Definition: HSSFFont values
			"normal", "bold" };

	/**
	 * The reader treats any weight above 550, the midpoint of 400 and 700, as bold.
	 */
	public static final short FONT_WEIGHT_VALUES[] = {
			// Definition: HSSFFont values
			HSSFFont.BOLDWEIGHT_NORMAL, HSSFFont.BOLDWEIGHT_BOLD };

	public static final String FONT_STYLES[] = {
			// Definition: HSSF objects
			"normal", "italic" };

	public static final String TEXT_DECOS[] = {
			// Definition: HSSF objects
			"normal", "line-through" };

	/**
	 * Matched with UNDERLINE_VALUES by position: the reader finds the font's code there and writes
	 * the word at the same index. A code that is not listed, or one equal to STD_UNDERLINE, writes
	 * nothing.
	 */
	public static final String UNDERLINES[] = {
			// Definition: HSSFFont values
			"normal", "single", "double", "single-accounting", "double-accounting" };

	public static final short UNDERLINE_VALUES[] = {
			// Definition: HSSFFont values
			HSSFFont.U_NONE, HSSFFont.U_SINGLE, HSSFFont.U_DOUBLE, HSSFFont.U_SINGLE_ACCOUNTING,
			HSSFFont.U_DOUBLE_ACCOUNTING };

	/**
	 * Indexed directly by the font's type offset; a value equal to STD_TYPE_OFFSET is omitted.
	 */
	public static final String TYPE_OFFSETS[] = {
			// Definition: HSSFFont values
			"normal", "super", "sub" };

	/**
	 * Indexed by the style's fill pattern. The reader writes this attribute only for patterns
	 * other than no fill and solid foreground, so no-fill and solid-foreground never appear.
	 */
	public static final String FILL_PATTERNS[] = {
			// Definition: HSSFCellStyle values
			"no-fill", "solid-foreground", "fine-dots", "alt-bars", "sparse-dots", "thick-horizontal-bands",
			"thick-vertical-bands", "thick-backward-diags", "thick-forward-diags", "large-spots", "bricks",
			"thin-horizontal-bands", "thin-vertical-bands", "thin-backward-diags", "thin-forward-diags", "squares",
			"diamonds" };

	/**
	 * Print debug message.
	 * 
	 * @param s
	 *            Message string.
	 */
	public static void println(String s) {
		// Forwards the text unchanged to MLogger.deb.
		MLogger.deb(s);
		return;
	}

	/**
	 * Throw error message.
	 * 
	 * @param s
	 *            Message string.
	 * @throws SAXException
	 *             Error message exception.
	 */
	public static void err(String s) throws SAXException {
		// The log line carries an Error: prefix, but the exception message is s alone. The method
		// always throws, so no caller continues past it.
		MLogger.err("Error: " + s);
		throw new SAXException(s);
	}

	/** Protected constructor to prevent instantiation. */
	protected HSSF() {
		return;
	}

}
