/*
 * A mutable bean for one address entry with its usage list, interface, mask and alias. It offers a
 * no-arg constructor with setters for binding, an all-fields constructor, and a toString that
 * prints all five fields.
 */
package com.obvivia.manager.cbb.node.group.bean;

import java.util.List;

/**
 * One entry of a node's "IPAddresses" array in nodelists.json.
 */
public class IPAddresses
{
  private String ip;
  /**
   * The list passed to the constructor or setter is kept as given, and getUsage returns that same
   * list. Changes made by a caller show here.
   */
  private List<String> usage;
  private String iface;
  private String mask;
  private String alias;
  
  /**
   * Leaves every field null until the setters run.
   */
  public IPAddresses() {}
  
  public IPAddresses(String ip, List<String> usage, String iface, String mask, String alias)
  {
    this.ip = ip;
    this.usage = usage;
    this.iface = iface;
    this.mask = mask;
    this.alias = alias;
  }
  
  public String getIp()
  {
    return this.ip;
  }
  
  public void setIp(String ip)
  {
    this.ip = ip;
  }
  
  public List<String> getUsage()
  {
    return this.usage;
  }
  
  public void setUsage(List<String> usage)
  {
    this.usage = usage;
  }
  
  public String getIface()
  {
    return this.iface;
  }
  
  public void setIface(String iface)
  {
    this.iface = iface;
  }
  
  public String getMask()
  {
    return this.mask;
  }
  
  public void setMask(String mask)
  {
    this.mask = mask;
  }
  
  public String getAlias()
  {
    return this.alias;
  }
  
  public void setAlias(String alias)
  {
    this.alias = alias;
  }
  
  @Override
  public String toString()
  {
    return "[IPAddresses] ip=" + this.ip + ";usage=" + this.usage + ";iface=" + this.iface + ";mask=" + this.mask
      + ";alias=" + this.alias;
  }
}
