package com.appnexus.oas.mobilesdk.errorhandler;

// File Representation :
// Custom Exception class for handling API specific exceptions 
//
/**
 * Custom Exception for handling SDK Specific Exceptions
 */
public class XAdException extends Exception 
{
	private static final long	serialVersionUID	= 1L;

	public XAdException() 
	{
		super();
	}

	public XAdException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, so its stack trace travels with this exception.
	 */
	public XAdException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public XAdException(Throwable cause)
	{
		super(cause);
	}
}
