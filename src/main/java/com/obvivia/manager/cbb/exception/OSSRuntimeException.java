/*
 * Unchecked counterpart of OSSException: a message plus a string id that defaults to
 * DEFAULT_EXCEPTION_ID. Constructors that take an id put it last, after the message and cause.
 */
package com.obvivia.manager.cbb.exception;

public class OSSRuntimeException
  extends RuntimeException
{
  public static final String DEFAULT_EXCEPTION_ID = "com.obvivia.manager.runtime.exception.defaulterror";
  private static final long serialVersionUID = 2956443175057058990L;
  private String id = "com.obvivia.manager.runtime.exception.defaulterror";
  
  public OSSRuntimeException() {}
  
  public OSSRuntimeException(Throwable t)
  {
    super(t);
  }
  
  /**
   * Both parameters are strings, so a call with id and message swapped still compiles.
   */
  public OSSRuntimeException(String message, String id)
  {
    super(message);
    this.id = id;
  }
  
  public OSSRuntimeException(String message, Throwable t, String id)
  {
    super(message, t);
    this.id = id;
  }
  
  public OSSRuntimeException(String message)
  {
    super(message);
  }
  
  public String getId()
  {
    return this.id;
  }
  
  public void setId(String id)
  {
    this.id = id;
  }
}
