package com.cyretra.cts.hssf;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.util.HSSFColor;

/**
 * Eine Instanz liest die Daten einer {@link HSSFCellStyle} und kann diese gesetzt wieder uebergeben.
 * 
 */
public class CellStyleDesc {

  /** Alignment. */
  private short myAlignment = 0;
  /** Border Bottom. */
  private short myBorderBottom = 0;
  /** Border Left. */
  private short myBorderLeft = 0;
  /** Border Right. */
  private short myBorderRight = 0;
  /** Border Top. */
  private short myBorderTop = 0;
  /** Bottom Border Color. */
  private short myBottomBorderColor = HSSFColor.AUTOMATIC.index;
  /** Left Border Color. */
  private short myLeftBorderColor = HSSFColor.AUTOMATIC.index;
  /** Right Border Color. */
  private short myRightBorderColor = HSSFColor.AUTOMATIC.index;
  /** Top Border Color. */
  private short myTopBorderColor = HSSFColor.AUTOMATIC.index;
  /** Fill Background Color. */
  private short myFillBackgroundColor = HSSFColor.AUTOMATIC.index;
  /** Fill Foreground Color. */
  private short myFillForegroundColor = HSSFColor.AUTOMATIC.index;
  /** Fill Pattern. */
  private short myFillPattern = HSSFCellStyle.NO_FILL;
  /** Font. */
  private HSSFFont myFont = null;
  /** Hidden. */
  private boolean myHidden = false;
  /** Identation. */
  private short myIndention = 0;
  /** Locked, as a new cell style is. */
  private boolean myLocked = HSSF.STD_LOCKED;
  /** Rotation. */
  private short myRotation = 0;
  /** Vertical Alignment. */
  private short myVerticalAlignment = 0;
  /** Wrap Text. */
  private boolean myWrapText = false;

  /**
   * Konstruktor.
   */
  public CellStyleDesc() {
  }

  /**
   * Konstruktor.
   * 
   * @param cs .
   */
  public CellStyleDesc(HSSFCellStyle cs) {
    // All style values are copied except the font, which stays null until it is set. Two
    // descriptions read from styles that differ only in font therefore compare equal.
    myAlignment = cs.getAlignment();
    myBorderBottom = cs.getBorderBottom();
    myBorderLeft = cs.getBorderLeft();
    myBorderRight = cs.getBorderRight();
    myBorderTop = cs.getBorderTop();
    myBottomBorderColor = cs.getBottomBorderColor();
    myLeftBorderColor = cs.getLeftBorderColor();
    myRightBorderColor = cs.getRightBorderColor();
    myTopBorderColor = cs.getTopBorderColor();
    myFillBackgroundColor = cs.getFillBackgroundColor();
    myFillForegroundColor = cs.getFillForegroundColor();
    myFillPattern = cs.getFillPattern();
    // Font wird nicht uebernommen.
    myFont = null;
    myHidden = cs.getHidden();
    myIndention = cs.getIndention();
    myLocked = cs.getLocked();
    myRotation = cs.getRotation();
    myVerticalAlignment = cs.getVerticalAlignment();
    myWrapText = cs.getWrapText();
  }

  /**
   * Gleichwertiges CellStyleDesc?
   * 
   * @return true oder false.
   */
  @Override
  public boolean equals(Object other) {
    // Fields are compared one by one. A field added to the class must also be added here, to
    // hashCode, to fillCellStyle and to the copying constructor. Otherwise equal descriptions
    // could hash differently or be applied incompletely.
    if (this == other) {
      return true;
    }

    if (other == null) {
      return false;
    }

    if (other.getClass() != this.getClass()) {
      return false;
    }

    CellStyleDesc csd = (CellStyleDesc) other;

    if (myAlignment != csd.myAlignment) {
      return false;
    }
    if (myBorderBottom != csd.myBorderBottom) {
      return false;
    }
    if (myBorderLeft != csd.myBorderLeft) {
      return false;
    }
    if (myBorderRight != csd.myBorderRight) {
      return false;
    }
    if (myBorderTop != csd.myBorderTop) {
      return false;
    }
    if (myBottomBorderColor != csd.myBottomBorderColor) {
      return false;
    }
    if (myLeftBorderColor != csd.myLeftBorderColor) {
      return false;
    }
    if (myRightBorderColor != csd.myRightBorderColor) {
      return false;
    }
    if (myTopBorderColor != csd.myTopBorderColor) {
      return false;
    }
    if (myFillBackgroundColor != csd.myFillBackgroundColor) {
      return false;
    }
    if (myFillForegroundColor != csd.myFillForegroundColor) {
      return false;
    }
    if (myFillPattern != csd.myFillPattern) {
      return false;
    }
    // Fonts count as equal when both are null or both have the same index; the font objects
    // themselves are not compared.
    if (myFont == null && csd.myFont != null) {
      return false;
    }
    if (myFont != null && csd.myFont == null) {
      return false;
    }
    if (myFont != null && csd.myFont != null) {
      if (myFont.getIndex() != csd.myFont.getIndex()) {
        return false;
      }
    }
    if (myHidden != csd.myHidden) {
      return false;
    }
    if (myIndention != csd.myIndention) {
      return false;
    }
    if (myLocked != csd.myLocked) {
      return false;
    }
    if (myRotation != csd.myRotation) {
      return false;
    }
    if (myVerticalAlignment != csd.myVerticalAlignment) {
      return false;
    }
    if (myWrapText != csd.myWrapText) {
      return false;
    }
    return true;

  }

  /**
   * HashCode.
   * 
   * @return hashCode.
   */
  @Override
  public int hashCode() {
    // The start value is 17 and the multiplier 59; int overflow simply wraps. Example: with
    // alignment 2 the first step gives 17 * 59 + 2 = 1005.
    int hc = 17;
    int mult = 59;
    hc = hc * mult + myAlignment;
    hc = hc * mult + myBorderBottom;
    hc = hc * mult + myBorderLeft;
    hc = hc * mult + myBorderRight;
    hc = hc * mult + myBorderTop;
    hc = hc * mult + myBottomBorderColor;
    hc = hc * mult + myLeftBorderColor;
    hc = hc * mult + myRightBorderColor;
    hc = hc * mult + myTopBorderColor;
    hc = hc * mult + myFillBackgroundColor;
    hc = hc * mult + myFillForegroundColor;
    hc = hc * mult + myFillPattern;
    // Only the presence of a font enters the hash, not its index. Descriptions that are equal by
    // font index therefore always hash alike.
    hc = hc * mult + ((myFont == null) ? 0 : 1);
    hc = hc * mult + (myHidden ? 1 : 0);
    hc = hc * mult + myIndention;
    hc = hc * mult + (myLocked ? 1 : 0);
    hc = hc * mult + myRotation;
    hc = hc * mult + myVerticalAlignment;
    hc = hc * mult + (myWrapText ? 1 : 0);
    return hc;
  }

  /**
   * Setze Alignment.
   * 
   * @param pAlignment .
   */
  public void setAlignment(short pAlignment) {
    myAlignment = pAlignment;
  }

  /**
   * Setze Border Bottom.
   * 
   * @param pBorderBottom .
   */
  public void setBorderBottom(short pBorderBottom) {
    myBorderBottom = pBorderBottom;
  }

  /**
   * Setze Border Left.
   * 
   * @param pBorderLeft .
   */
  public void setBorderLeft(short pBorderLeft) {
    myBorderLeft = pBorderLeft;
  }

  /**
   * Setze Border Right.
   * 
   * @param pBorderRight .
   */
  public void setBorderRight(short pBorderRight) {
    myBorderRight = pBorderRight;
  }

  /**
   * Setze Border Top.
   * 
   * @param pBorderTop .
   */
  public void setBorderTop(short pBorderTop) {
    myBorderTop = pBorderTop;
  }

  /**
   * Setze Bottom Border Color.
   * 
   * @param pBottomBorderColor .
   */
  public void setBottomBorderColor(short pBottomBorderColor) {
    myBottomBorderColor = pBottomBorderColor;
  }

  /**
   * Setze Left Border Color.
   * 
   * @param pLeftBorderColor .
   */
  public void setLeftBorderColor(short pLeftBorderColor) {
    myLeftBorderColor = pLeftBorderColor;
  }

  /**
   * Setze Right Border Color.
   * 
   * @param pRightBorderColor .
   */
  public void setRightBorderColor(short pRightBorderColor) {
    myRightBorderColor = pRightBorderColor;
  }

  /**
   * Setze Top Border Color.
   * 
   * @param pTopBorderColor .
   */
  public void setTopBorderColor(short pTopBorderColor) {
    myTopBorderColor = pTopBorderColor;
  }

  /**
   * Setze Fill Background Color.
   * 
   * @param pFillBackgroundColor .
   */
  public void setFillBackgroundColor(short pFillBackgroundColor) {
    myFillBackgroundColor = pFillBackgroundColor;
  }

  /**
   * Setze Fill Foreground Color.
   * 
   * @param pFillForegroundColor .
   */
  public void setFillForegroundColor(short pFillForegroundColor) {
    myFillForegroundColor = pFillForegroundColor;
  }

  /**
   * Setze Fill Pattern.
   * 
   * @param pFillPattern .
   */
  public void setFillPattern(short pFillPattern) {
    myFillPattern = pFillPattern;
  }

  /**
   * Setze Font.
   * 
   * @param pFont .
   */
  public void setFont(HSSFFont pFont) {
    myFont =  pFont;
  }

  /**
   * Setze Hidden.
   * 
   * @param pHidden .
   */
  public void setHidden(boolean pHidden) {
    myHidden = pHidden;
  }

  /**
   * Setze Identation.
   * 
   * @param pIndention .
   */
  public void setIndention(short pIndention) {
    myIndention = pIndention;
  }

  /**
   * Setze Locked.
   * 
   * @param pLocked .
   */
  public void setLocked(boolean pLocked) {
    myLocked = pLocked;
  }

  /**
   * Setze Rotation.
   * 
   * @param pRotation .
   */
  public void setRotation(short pRotation) {
    myRotation = pRotation;
  }

  /**
   * Setze Vertical Alignment.
   * 
   * @param pVerticalAlignment .
   */
  public void setVerticalAlignment(short pVerticalAlignment) {
    myVerticalAlignment = pVerticalAlignment;
  }

  /**
   * Setze Wrap Text.
   * 
   * @param pWrapText .
   */
  public void setWrapText(boolean pWrapText) {
    myWrapText = pWrapText;
  }

  /**
   * Fuelle ein CellStyle.
   * 
   * @param cs .
   */
  public void fillCellStyle(HSSFCellStyle cs) {
    // Only values that differ from the defaults are written; the defaults are 0, false, null and
    // the automatic color. A default value never overwrites what the target style already holds.
    // Filling a style that is already in use can therefore keep its old settings. Hidden can
    // only be switched on here; locked, on by default (HSSF.STD_LOCKED), only off.
    if (myAlignment != 0) {
      cs.setAlignment(myAlignment);
    }
    if (myBorderBottom != 0) {
      cs.setBorderBottom(myBorderBottom);
    }
    if (myBorderLeft != 0) {
      cs.setBorderLeft(myBorderLeft);
    }
    if (myBorderRight != 0) {
      cs.setBorderRight(myBorderRight);
    }
    if (myBorderTop != 0) {
      cs.setBorderTop(myBorderTop);
    }
    if (myBottomBorderColor != HSSFColor.AUTOMATIC.index) {
      cs.setBottomBorderColor(myBottomBorderColor);
    }
    if (myLeftBorderColor != HSSFColor.AUTOMATIC.index) {
      cs.setLeftBorderColor(myLeftBorderColor);
    }
    if (myRightBorderColor != HSSFColor.AUTOMATIC.index) {
      cs.setRightBorderColor(myRightBorderColor);
    }
    if (myTopBorderColor != HSSFColor.AUTOMATIC.index) {
      cs.setTopBorderColor(myTopBorderColor);
    }
    if (myFillBackgroundColor != HSSFColor.AUTOMATIC.index) {
      cs.setFillBackgroundColor(myFillBackgroundColor);
    }
    if (myFillForegroundColor != HSSFColor.AUTOMATIC.index) {
      cs.setFillForegroundColor(myFillForegroundColor);
    }
    if (myFillPattern != HSSFCellStyle.NO_FILL) {
      cs.setFillPattern(myFillPattern);
    }
    if (myFont != null) {
      cs.setFont(myFont);
    }
    if (myHidden) {
      cs.setHidden(myHidden);
    }
    if (myIndention != 0) {
      cs.setIndention(myIndention);
    }
    if (myLocked != HSSF.STD_LOCKED) {
      cs.setLocked(myLocked);
    }
    if (myRotation != 0) {
      cs.setRotation(myRotation);
    }
    // Vertical alignment is the one value that is always written, so 0 here does reset the target.
    cs.setVerticalAlignment(myVerticalAlignment);
    if (myWrapText) {
      cs.setWrapText(myWrapText);
    }
  }

  /**
   * ToString.
   * 
   * @return String.
   */
  @Override
  public String toString() {
    // The font appears through its own toString, or as "null" when unset.
    return "Alignment: " + myAlignment
        + "  BorderBottom: " + myBorderBottom
        + "  BorderLeft: " + myBorderLeft
        + "  BorderRight: " + myBorderRight
        + "  BorderTop: " + myBorderTop
        + "  BottomBorderColor: " + myBottomBorderColor
        + "  LeftBorderColor: " + myLeftBorderColor
        + "  RightBorderColor: " + myRightBorderColor
        + "  TopBorderColor: " + myTopBorderColor
        + "  FillBackgroundColor: " + myFillBackgroundColor
        + "  FillForegroundColor: " + myFillForegroundColor
        + "  FillPattern: " + myFillPattern
        + "  Font: " + myFont
        + "  Hidden: " + myHidden
        + "  Indention: " + myIndention
        + "  Locked: " + myLocked
        + "  Rotation: " + myRotation
        + "  VerticalAlignment: " + myVerticalAlignment
        + "  WrapText: " + myWrapText;
  }
}
