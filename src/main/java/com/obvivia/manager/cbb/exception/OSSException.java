/*
 * Checked exception that carries a string id beside its message, plus an optional extraData
 * payload of any type. The id keeps the DEFAULT_EXCEPTION_ID value unless an id-taking constructor
 * or setId changes it. In those constructors the id comes before the message, which is the reverse
 * of OSSRuntimeException.
 */
package com.obvivia.manager.cbb.exception;

public class OSSException
  extends Exception
{
  public static final String DEFAULT_EXCEPTION_ID = "com.obvivia.manager.exception.defaulterror";
  public static final String REST_INVOKE_FAIL_EXCEPTION_ID = "com.obvivia.manager.exception.rest.invoke.fail";
  private static final long serialVersionUID = -3841630562067361870L;
  /**
   * The initializer repeats the DEFAULT_EXCEPTION_ID text, so constructors that take no id keep
   * the default.
   */
  private String id = "com.obvivia.manager.exception.defaulterror";
  
  private Object extraData = null;
  
  public OSSException() {}
  
  public OSSException(Throwable t)
  {
    super(t);
  }
  
  /**
   * Argument order is id first, then message.
   */
  public OSSException(String id, String message)
  {
    super(message);
    this.id = id;
  }
  
  public OSSException(String id, String message, Throwable t)
  {
    super(message, t);
    this.id = id;
  }
  
  public OSSException(String message)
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
  
  public Object getExtraData()
  {
    return this.extraData;
  }
  
  public void setExtraData(Object extraData)
  {
    this.extraData = extraData;
  }
}
