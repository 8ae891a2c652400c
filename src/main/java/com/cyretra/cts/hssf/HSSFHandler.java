package com.cyretra.cts.hssf;

/** Do all the transformation between xml and xls files. */
public class HSSFHandler {

	/**
	 * Conduct the run.
	 * 
	 * @param pSrcFileName
	 *            Name of input file.
	 * @param pDstFileName
	 *            Name of output file.
	 */
	public static void main(String pSrcFileName, String pDstFileName) {
		// Direction is chosen by extension, ignoring case. Exactly one name must end in ".xls".
		// Both or neither throws.
		String s = pSrcFileName.toLowerCase();
		String d = pDstFileName.toLowerCase();

		if (!s.endsWith(".xls") && d.endsWith(".xls")) {
			HSSFHandlerXML2XLS.main(pSrcFileName, pDstFileName);
		} else if (s.endsWith(".xls") && !d.endsWith(".xls")) {
			HSSFHandlerXLS2XML.main(pSrcFileName, pDstFileName);
		} else {
			// Usage error.
			throw new RuntimeException("Invalid usage of transformation code HSSF: need extensions 'xml' and 'xls'.");
		}

		return;
	}

	/** Protected constructor to prevent instantiation. */
	protected HSSFHandler() {
		return;
	}

}
