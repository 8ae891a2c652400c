package com.cyretra.cts.hssf;

import com.cyretra.cts.UniTypeConv;
import com.cyretra.cts.XMLGenerator;
import com.cyretra.mlogger.MLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * Interface between XLS documents (as input) and XML documents (as output)
 * via POI API.
 * This class reads an "*.xls" file (via APACHE POI HSSF) and writes
 * an "*.xml" file (via simple XML generation class).
 */
public class HSSFHandlerXLS2XML {

	/**
	 * Must be open before run. run builds wb and xg from it.
	 */
	private FileInputStream in;

	private HSSFWorkbook wb;

	private XMLGenerator xg;

	/**
	 * Merged regions of the sheet currently being written, refilled for each sheet.
	 */
	private Vector myMergedRegions = new Vector();

	/**
	 * Collect the merged regions of the given sheet.
	 *
	 * @param sheet
	 *            HSSFSheet Reference of the sheet.
	 */
	private void prepareMergedRegions(HSSFSheet sheet) {

		Region mr;
		int cnt;

		// Cleared first so regions of the previous sheet never apply to this one.
		myMergedRegions.clear();
		// A failure while reading regions silently ends collection and keeps the regions found so
		// far.
		try {

			cnt = sheet.getNumMergedRegions();
			for (int i = 0; i < cnt; i++) {
				mr = sheet.getMergedRegionAt(i);
				if (mr != null) {
					myMergedRegions.add(mr);
				}
			}
		} catch (Exception e) {

			// Nothing to do.
		}

		return;
	}

	/**
	 * Getting the merged region containing a specific cell.
	 *
	 * @param line
	 *            Row index of the cell.
	 * @param col
	 *            Column index of the cell.
	 * @return Merged region covering the cell (or null if not found).
	 */
	private Region findMergedRegion(int line, short col) {

		Region mr;
		int cnt;

		cnt = myMergedRegions.size();
		// Linear scan. The first region containing the cell wins.
		for (int i = 0; i < cnt; i++) {
			mr = (Region) myMergedRegions.get(i);
			if (mr.contains(line, col)) {
				return mr;
			}
		}

		// No merged region found.
		return null;
	}

	/**
	 * Getting a 2-digit hexadecimal value.
	 *
	 * @param i
	 *            Integer argument.
	 * @return Hex dump of value.
	 */
	private String hex(int i) {

		String s;

		s = Integer.toHexString(i);
		// Pads 0..255 to two lowercase digits. For example, 10 gives "0a".
		if (s.length() < 2) {
			s = "0" + s;
		}

		return s;
	}

	/**
	 * Reconstruct a color attribute as "$RRGGBB" (omitted for unknown colors).
	 *
	 * @param name
	 *            Attribute name.
	 * @param color
	 *            Color index.
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvColor(String name, short color) throws IOException {

		short[] ci;

		// For example, index 10 yields "$ff0000". An index absent from COLORS writes nothing.
		for (int i = 0; i < HSSF.COLORS.length; i++) {
			ci = HSSF.COLORS[i];
			if (color == ci[0]) {
				xg.putAttr(name, '$' + hex(ci[HSSF.RED]) + hex(ci[HSSF.GREEN]) + hex(ci[HSSF.BLUE]));
				break;
			}
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with string type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param sa
	 *            String array to select from.
	 * @param v
	 *            Attribute value index to be stored.
	 * @param std
	 *            Value index to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvShort(String name, String[] sa, short v, short std) throws IOException {

		// v is used directly as an index into sa, so it must lie within sa unless it equals std.
		if (v != std) {
			xg.putAttr(name, sa[v]);
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with string type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param sa
	 *            String array to select from.
	 * @param va
	 *            Value array with selection values.
	 * @param v
	 *            Selection value to be stored.
	 * @param std
	 *            Value index to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvShort(String name, String[] sa, short[] va, short v, short std) throws IOException {

		// std is compared with the value, not its index. Values missing from va write nothing.
		for (int i = 0; i < va.length; i++) {
			if (v == va[i]) {
				if (v != std) {
					xg.putAttr(name, sa[i]);
				}
				break;
			}
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with boolean type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param v
	 *            Boolean value to be reconstructed.
	 * @param std
	 *            Boolean value to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvBoolean(String name, boolean v, boolean std) throws IOException {

		if (v != std) {
			xg.putAttr(name, HSSF.BOOLEANS[(v ? 1 : 0)]);
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with integer type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param v
	 *            Integer value to be reconstructed.
	 * @param std
	 *            Integer value to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvInteger(String name, int v, int std) throws IOException {

		if (v != std) {
			xg.putAttr(name, "" + v);
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with float type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param v
	 *            Float value to be reconstructed.
	 * @param std
	 *            Float value to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvFloat(String name, float v, float std) throws IOException {

		// Exact comparison: any height differing even slightly from the default is written.
		if (v != std) {
			xg.putAttr(name, "" + v);
		}

		return;
	}

	/**
	 * Reconstruct a simple attribute with string type.
	 *
	 * @param name
	 *            Attribute name.
	 * @param v
	 *            String value to be reconstructed.
	 * @param std
	 *            String value to be omitted (for standard values).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void reconvString(String name, String v, String std) throws IOException {

		// v must not be null.
		if (!v.equals(std)) {
			xg.putAttr(name, v);
		}

		return;
	}

	/**
	 * Executed for every cell.
	 *
	 * @param cell
	 *            Instance of the cell (may be null).
	 * @param cellspan
	 *            Number of columns covered by cell (merged regions).
	 * @param rowspan
	 *            Number of rows covered by cell (merged regions).
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void runCell(HSSFCell cell, int cellspan, int rowspan) throws IOException {

		HSSFCellStyle cs;
		HSSFFont font;
		int ct, i;

		// The tag is written even for a null cell, so later cells keep their column position.
		xg.openTag(HSSF.TAG_CELL);
		if (cell != null) {

			// Handle style of cell.
			cs = cell.getCellStyle();
			if (cs != null) {
				font = wb.getFontAt(cs.getFontIndex());
				if (font != null) {
					reconvString(HSSF.ATTR_FONT_NAME, font.getFontName(), HSSF.STD_FONT_NAME);
					reconvInteger(HSSF.ATTR_FONT_SIZE, font.getFontHeightInPoints(), HSSF.STD_FONT_SIZE);
					reconvColor(HSSF.ATTR_COLOR, font.getColor());
					i = font.getBoldweight();
					// 550 is the midpoint of 400 and 700. Heavier weights are written as bold,
					// lighter ones get no attribute.
					if (i > 550) {
						xg.putAttr(HSSF.ATTR_FONT_WEIGHT, HSSF.FONT_WEIGHTS[1]);
					}
					if (font.getItalic()) {
						xg.putAttr(HSSF.ATTR_FONT_STYLE, HSSF.FONT_STYLES[1]);
					}
					if (font.getStrikeout()) {
						xg.putAttr(HSSF.ATTR_TEXT_DECO, HSSF.TEXT_DECOS[1]);
					}
					reconvShort(HSSF.ATTR_UNDERLINE, HSSF.UNDERLINES, HSSF.UNDERLINE_VALUES,
							(short) font.getUnderline(), HSSF.STD_UNDERLINE);
					reconvShort(HSSF.ATTR_TYPE_OFFSET, HSSF.TYPE_OFFSETS, font.getTypeOffset(), HSSF.STD_TYPE_OFFSET);
				}

				reconvInteger(HSSF.ATTR_ROTATION, cs.getRotation(), HSSF.STD_ROTATION);
				reconvInteger(HSSF.ATTR_INDENT, cs.getIndention(), HSSF.STD_INDENT);

				i = cs.getFillPattern();
				if (i != HSSFCellStyle.NO_FILL) {
					// A solid fill becomes a single bgcolor taken from the foreground color. Other
					// patterns write both colors plus the pattern name, indexed by the pattern
					// value.
					if (i == HSSFCellStyle.SOLID_FOREGROUND) {
						reconvColor(HSSF.ATTR_BG_COLOR, cs.getFillForegroundColor());
					} else {
						reconvColor(HSSF.ATTR_FILL_BACKGROUND_COLOR, cs.getFillBackgroundColor());
						reconvColor(HSSF.ATTR_FILL_FOREGROUND_COLOR, cs.getFillForegroundColor());
						xg.putAttr(HSSF.ATTR_FILL_PATTERN, HSSF.FILL_PATTERNS[i]);
					}
				}

				reconvShort(HSSF.ATTR_BORDER_BOTTOM, HSSF.BORDERS, cs.getBorderBottom(), HSSFCellStyle.BORDER_NONE);
				reconvShort(HSSF.ATTR_BORDER_LEFT, HSSF.BORDERS, cs.getBorderLeft(), HSSFCellStyle.BORDER_NONE);
				reconvShort(HSSF.ATTR_BORDER_RIGHT, HSSF.BORDERS, cs.getBorderRight(), HSSFCellStyle.BORDER_NONE);
				reconvShort(HSSF.ATTR_BORDER_TOP, HSSF.BORDERS, cs.getBorderTop(), HSSFCellStyle.BORDER_NONE);

				reconvColor(HSSF.ATTR_BORDER_BOTTOM_COLOR, cs.getBottomBorderColor());
				reconvColor(HSSF.ATTR_BORDER_LEFT_COLOR, cs.getLeftBorderColor());
				reconvColor(HSSF.ATTR_BORDER_RIGHT_COLOR, cs.getRightBorderColor());
				reconvColor(HSSF.ATTR_BORDER_TOP_COLOR, cs.getTopBorderColor());

				reconvShort(HSSF.ATTR_ALIGN, HSSF.ALIGNMENTS, cs.getAlignment(), HSSFCellStyle.ALIGN_GENERAL);
				reconvShort(HSSF.ATTR_V_ALIGN, HSSF.VERTICALS, cs.getVerticalAlignment(),
						HSSFCellStyle.VERTICAL_TOP);
				reconvBoolean(HSSF.ATTR_WRAP, cs.getWrapText(), HSSF.STD_WRAP);

				reconvBoolean(HSSF.ATTR_HIDDEN, cs.getHidden(), HSSF.STD_HIDDEN);
				reconvBoolean(HSSF.ATTR_LOCKED, cs.getLocked(), HSSF.STD_LOCKED);
			}

			if (cellspan > 1) {
				xg.putAttr(HSSF.ATTR_CELL_SPAN, "" + cellspan);
			}
			if (rowspan > 1) {
				xg.putAttr(HSSF.ATTR_ROW_SPAN, "" + rowspan);
			}

			// Numeric, boolean and error cells get a cell-type attribute. Every other type is read
			// as a string value.
			ct = cell.getCellType();
			switch (ct) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				xg.putAttr(HSSF.ATTR_CELL_TYPE, HSSF.CELL_TYPES[HSSFCell.CELL_TYPE_NUMERIC]);
				xg.putContent(UniTypeConv.convDouble2String(new Double(cell.getNumericCellValue())));
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				xg.putAttr(HSSF.ATTR_CELL_TYPE, HSSF.CELL_TYPES[HSSFCell.CELL_TYPE_BOOLEAN]);
				xg.putContent(UniTypeConv.convBool2String(cell.getBooleanCellValue()));
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				xg.putAttr(HSSF.ATTR_CELL_TYPE, HSSF.CELL_TYPES[HSSFCell.CELL_TYPE_ERROR]);
				xg.putContent("" + cell.getErrorCellValue());
				break;
			case HSSFCell.CELL_TYPE_STRING:
			default:
				xg.putContent(cell.getStringCellValue());
			}
		}
		xg.closeTag(HSSF.TAG_CELL);

		return;
	}

	/**
	 * Executed for every row of every sheet.
	 *
	 * @param row
	 *            Instance of actual row.
	 * @param line
	 *            Line number of row.
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void runRow(HSSFRow row, int line) throws IOException {

		Region mr;
		int col, firstCell, lastCell, cellspan, rowspan;

		xg.openTag(HSSF.TAG_ROW);
		if (row != null) {
			reconvFloat(HSSF.ATTR_ROW_HEIGHT, row.getHeightInPoints(), HSSF.STD_ROW_HEIGHT);

			// lastCell is treated as inclusive by the loop below.
			firstCell = row.getFirstCellNum();
			lastCell = row.getLastCellNum();
			// Empty cell tags before the first cell keep column positions aligned with the sheet.
			for (col = 0; col < firstCell; col++) {
				xg.openTag(HSSF.TAG_CELL);
				xg.closeTag(HSSF.TAG_CELL);
			}
			col = firstCell;
			while (col <= lastCell) {

				mr = findMergedRegion(line, (short) col);
				cellspan = 1;
				rowspan = 1;
				if (mr != null) {
					// cell-span is set only at the region's left column and row-span only at its
					// top row. Lower rows of a region still carry the column span.
					if (mr.getColumnFrom() == col) {
						cellspan = mr.getColumnTo() - mr.getColumnFrom() + 1;
					}
					if (mr.getRowFrom() == line) {
						rowspan = mr.getRowTo() - mr.getRowFrom() + 1;
					}
				}

				runCell(row.getCell((short) col), cellspan, rowspan);

				// Skips the columns the region covers. A region over columns 2..4, met at column
				// 2, gives cellspan 3 and continues at column 5.
				col += cellspan - 1;
				col++;
			}
		}
		xg.closeTag(HSSF.TAG_ROW);

		return;
	}

	/**
	 * Executed for every sheet.
	 *
	 * @param sheet
	 *            Instance of sheet
	 * @param name
	 *            Name of sheet.
	 *
	 * @throws IOException
	 *             When writing to output fails.
	 */
	private void runSheet(HSSFSheet sheet, String name) throws IOException {

		HSSFRow row;
		int line, curcol, dcw, colwidth, col;
		int firstRow, lastRow;

		// Must run before any row so that findMergedRegion sees this sheet's regions.
		prepareMergedRegions(sheet);
		xg.openTag(HSSF.TAG_SHEET);
		xg.putAttr(HSSF.ATTR_NAME, name);

		reconvBoolean(HSSF.ATTR_ALTERNATIVE_EXPRESSION, sheet.getAlternateExpression(),
				HSSF.STD_ALTERNATIVE_EXPRESSION);
		reconvBoolean(HSSF.ATTR_ALTERNATIVE_FORMULA, sheet.getAlternateFormula(), HSSF.STD_ALTERNATIVE_FORMULA);
		reconvBoolean(HSSF.ATTR_AUTO_BREAKS, sheet.getAutobreaks(), HSSF.STD_AUTO_BREAKS);
		reconvInteger(HSSF.ATTR_DEFAULT_COLUMN_WIDTH, sheet.getDefaultColumnWidth(), HSSF.STD_DEFAULT_COLUMN_WIDTH);
		reconvFloat(HSSF.ATTR_DEFAULT_ROW_HEIGHT, sheet.getDefaultRowHeightInPoints(), HSSF.STD_DEFAULT_ROW_HEIGHT);
		reconvBoolean(HSSF.ATTR_DIALOG, sheet.getDialog(), HSSF.STD_DIALOG);
		reconvBoolean(HSSF.ATTR_DISPLAY_GUTS, sheet.getDisplayGuts(), HSSF.STD_DISPLAY_GUTS);
		reconvBoolean(HSSF.ATTR_FIT_TO_PAGE, sheet.getFitToPage(), HSSF.STD_FIT_TO_PAGE);
		// Unlike the other sheet flags, grids-printed is always written. If reading it fails, the
		// attribute is omitted.
		try {
			xg.putAttr(HSSF.ATTR_GRIDS_PRINTED, HSSF.BOOLEANS[sheet.isGridsPrinted() ? 1 : 0]);
		} catch (Exception e) {

			// Nothing to do.
		}
		reconvBoolean(HSSF.ATTR_ROW_SUMS_BELOW, sheet.getRowSumsBelow(), HSSF.STD_ROW_SUMS_BELOW);
		reconvBoolean(HSSF.ATTR_ROW_SUMS_RIGHT, sheet.getRowSumsRight(), HSSF.STD_ROW_SUMS_RIGHT);

		curcol = 0;
		dcw = sheet.getDefaultColumnWidth();
		// Only columns 0..255 are examined. Default-width columns get empty tags only when a later
		// column has its own width, and trailing ones are omitted.
		for (col = 0; col < 256; col++) {
			colwidth = sheet.getColumnWidth((short) col);
			if (colwidth != dcw) {
				while (curcol < col) {
					xg.openTag(HSSF.TAG_COLUMN);
					xg.closeTag(HSSF.TAG_COLUMN);
					curcol++;
				}
				xg.openTag(HSSF.TAG_COLUMN);
				// The width is divided by 256 and the remainder dropped. For example, 2560 is
				// written as 10.
				xg.putAttr(HSSF.ATTR_COLUMN_WIDTH, "" + (colwidth / 256));
				xg.closeTag(HSSF.TAG_COLUMN);
				curcol++;
			}
		}
		firstRow = sheet.getFirstRowNum();
		lastRow = sheet.getLastRowNum();
		// Empty row tags before the first row keep row positions. Missing rows between first and
		// last are written empty by runRow.
		for (line = 0; line < firstRow; line++) {
			xg.openTag(HSSF.TAG_ROW);
			xg.closeTag(HSSF.TAG_ROW);
		}
		line = firstRow;
		while (line <= lastRow) {

			row = sheet.getRow(line);
			runRow(row, line);
			line++;
		}

		xg.closeTag(HSSF.TAG_SHEET);

		return;
	}

	/**
	 * Conduct the run processing all the sheets.
	 *
	 * @param pDstFileName
	 *            Name of output file.
	 *
	 * @throws IOException
	 *             Error in processing run.
	 */
	public void run(String pDstFileName) throws IOException {

		int sheets, i;

		// in must already be open; main sets it.
		wb = new HSSFWorkbook(in);
		xg = new XMLGenerator();
		xg.createXML(pDstFileName);
		try {
			xg.openTag(HSSF.TAG_WORKBOOK);

			sheets = wb.getNumberOfSheets();
			for (i = 0; i < sheets; i++) {

				runSheet(wb.getSheetAt(i), wb.getSheetName(i));
			}

			xg.closeTag(HSSF.TAG_WORKBOOK);
		} finally {
			// If a sheet throws, the closing tag is missing, but the file is closed.
			xg.closeXML();
		}

		return;
	}

	/**
	 * Conduct the run creating instance of itself and opening the input stream.
	 *
	 * @param pSrcFileName
	 *            Name of input file.
	 * @param pDstFileName
	 *            Name of output file.
	 */
	public static void main(String pSrcFileName, String pDstFileName) {

		HSSFHandlerXLS2XML aHSSFHandlerInstance;

		try {
			aHSSFHandlerInstance = new HSSFHandlerXLS2XML();
			aHSSFHandlerInstance.in = new FileInputStream(pSrcFileName);
			try {
				aHSSFHandlerInstance.run(pDstFileName);
			} finally {
				// in is closed also when run throws. Every exception is logged and rethrown, so
				// the run fails.
				aHSSFHandlerInstance.in.close();
			}
		} catch (Exception ex) {
			MLogger.err("", ex);
			throw new RuntimeException(ex);
		}

		return;
	}

}
