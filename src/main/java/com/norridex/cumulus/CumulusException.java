package com.norridex.cumulus;

import com.norridex.cumulus.exceptions.BaseRuntimeException;

/**
 *  An exception that is thrown when a Cumulus-related problem occurred.
 *  As a BaseRuntimeException it provides information such as the
 *  file and line in which the problem occurred.
 */
public class CumulusException extends BaseRuntimeException
{
  /**
   *  Constructs a new CumulusException.
   *  Reserved for internal use - this is not to be called by user code.
   */
  public CumulusException(String sDetailedErrorMessage, int nErrorCode, int nInternalErrorCode,
                          String sArchiveFile, int nArchiveLine,
                          String sClassName, String sMethodName, String sFieldName)
  {
    // All error details, including the source location, come from the caller and are passed on
    // unchanged.
    super(sDetailedErrorMessage, nErrorCode, nInternalErrorCode, sArchiveFile, nArchiveLine, sClassName, sMethodName, sFieldName);
  }

  /**
   *  Constructs a new CumulusException from the given
   *  detailed error message.
   *
   *  @param sErrorMessage a detailed description of the error
   */
  public CumulusException(String sErrorMessage)
  {
    // Only a message is known here, so both error codes and the line are 0, and the file, class,
    // method and field names are null.
    super(sErrorMessage, 0, 0, null, 0, null, null, null);
  }
}
