package com.cyretra.cts;

import com.cyretra.mlogger.MLogger;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

/**
 * ErrorListener of the stylesheet transformations: warnings are logged, errors are logged and
 * thrown, so that a failing stylesheet fails the transformation.
 */
public class MyErrorHandler implements ErrorListener {

  @Override
  public void warning(TransformerException pEx) {
    MLogger.wrn("XSLT: " + pEx.getMessageAndLocation());
  }

  @Override
  public void error(TransformerException pEx) throws TransformerException {
    MLogger.err("XSLT: " + pEx.getMessageAndLocation());
    throw pEx;
  }

  @Override
  public void fatalError(TransformerException pEx) throws TransformerException {
    MLogger.err("XSLT: " + pEx.getMessageAndLocation());
    throw pEx;
  }
}
