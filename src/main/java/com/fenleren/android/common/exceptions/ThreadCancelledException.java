package com.fenleren.android.common.exceptions;

/**
 * Thread execution has been canceled.
 */
public class ThreadCancelledException extends RuntimeException
{
  /** Serial version UID. */
  static final long serialVersionUID = 1;

  /** Construct exception
   * @param  message  Message object
   */
  public ThreadCancelledException(String message)
  {
    // Unchecked, so it needs no throws clause on the methods it passes through.
    super(message);
  }

  
  /** Construct exception
   * @param  message  Message object
   * @param  cause    Cause
   */
  public ThreadCancelledException(String message, Throwable cause)
  {
    super(message, cause);
  }


  /** Construct exception
   * @param  cause    Cause
   */
  public ThreadCancelledException(Throwable cause)
  {
    // The message is taken from cause.toString() when the cause is not null.
    super(cause);
  }
}
