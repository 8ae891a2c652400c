/*
 * Holds a mutable copy of the eight font settings of an HSSFFont and compares them by value. The
 * HSSFFont constructor reads each setting through the setters. fillFont writes the same eight back
 * into any target font, so a description taken from one workbook font can be applied to another.
 * equals and hashCode cover exactly these eight fields, so fonts with equal settings act as the
 * same map key. Changing a field after the object is inserted into a hash map changes its hash.
 */
package com.cyretra.cts.hssf;

import org.apache.poi.hssf.usermodel.HSSFFont;

public class FontDesc {

	/**
	 * 0x190 is 400, the same as HSSF.FONT_WEIGHT_VALUES[0] for "normal".
	 */
	private short myBoldweight = HSSFFont.BOLDWEIGHT_NORMAL;

	private short myColor = 64;

	/**
	 * Together with the name default below, this matches HSSF.STD_FONT_SIZE and
	 * HSSF.STD_FONT_NAME.
	 */
	private short myFontHeightInPoints = 10;

	private String myFontName = "Arial";

	private boolean myItalic = false;

	private boolean myStrikeout = false;

	private short myTypeOffset = 0;

	private short myUnderline = 0;

	public FontDesc() {
	}

	public FontDesc(HSSFFont f) {
		setBoldweight(f.getBoldweight());
		setColor(f.getColor());
		setFontHeightInPoints(f.getFontHeightInPoints());
		setFontName(f.getFontName());
		setItalic(f.getItalic());
		setStrikeout(f.getStrikeout());
		setTypeOffset(f.getTypeOffset());
		// getUnderline yields a byte, and fillFont narrows this short back to a byte, so a value
		// above 127 set later, such as 256, reaches the font as 0.
		setUnderline((short) f.getUnderline());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Comparing classes instead of using instanceof means a subclass instance never equals a
		// plain FontDesc.
		if (o.getClass() != this.getClass())
			return false;
		FontDesc fd = (FontDesc) o;
		if (this.myBoldweight != fd.myBoldweight)
			return false;
		if (this.myColor != fd.myColor)
			return false;
		if (this.myFontHeightInPoints != fd.myFontHeightInPoints)
			return false;
		// Two null names count as equal; a non-null name compared with a null one fails through
		// String.equals.
		if (this.myFontName == null && fd.myFontName != null)
			return false;
		if (this.myFontName != null && !this.myFontName.equals(fd.myFontName))
			return false;
		if (this.myItalic != fd.myItalic)
			return false;
		if (this.myStrikeout != fd.myStrikeout)
			return false;
		if (this.myTypeOffset != fd.myTypeOffset)
			return false;
		if (this.myUnderline != fd.myUnderline)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Folds in the same eight fields that equals checks: a null name adds 0, each boolean adds
		// 1 or 0, and int overflow simply wraps.
		int hc = 17;
		int mult = 59;
		hc = hc * mult + this.myBoldweight;
		hc = hc * mult + this.myColor;
		hc = hc * mult + this.myFontHeightInPoints;
		hc = hc * mult + (this.myFontName == null ? 0 : this.myFontName.hashCode());
		hc = hc * mult + (this.myItalic ? 1 : 0);
		hc = hc * mult + (this.myStrikeout ? 1 : 0);
		hc = hc * mult + this.myTypeOffset;
		hc = hc * mult + this.myUnderline;
		return hc;
	}

	public void setBoldweight(short pBoldweight) {
		this.myBoldweight = pBoldweight;
	}

	public void setColor(short pColor) {
		this.myColor = pColor;
	}

	public void setFontHeightInPoints(short pFontHeightInPoints) {
		this.myFontHeightInPoints = pFontHeightInPoints;
	}

	public void setFontName(String pFontName) {
		this.myFontName = pFontName;
	}

	public void setItalic(boolean pItalic) {
		this.myItalic = pItalic;
	}

	public void setStrikeout(boolean pStrikeout) {
		this.myStrikeout = pStrikeout;
	}

	public void setTypeOffset(short pTypeOffset) {
		this.myTypeOffset = pTypeOffset;
	}

	public void setUnderline(short pUnderline) {
		this.myUnderline = pUnderline;
	}

	public void fillFont(HSSFFont f) {
		f.setBoldweight(this.myBoldweight);
		f.setColor(this.myColor);
		f.setFontHeightInPoints(this.myFontHeightInPoints);
		f.setFontName(this.myFontName);
		f.setItalic(this.myItalic);
		f.setStrikeout(this.myStrikeout);
		f.setTypeOffset(this.myTypeOffset);
		f.setUnderline((byte) this.myUnderline);
	}

	@Override
	public String toString() {
		return "Boldweight: " + this.myBoldweight + "  Color: " + this.myColor + "  FontHeightInPoints: "
				+ this.myFontHeightInPoints + "  FontName: " + this.myFontName + "  Italic: " + this.myItalic
				+ "  Strikeout: " + this.myStrikeout + "  TypeOffset: " + this.myTypeOffset + "  Underline: "
				+ this.myUnderline;
	}

}
