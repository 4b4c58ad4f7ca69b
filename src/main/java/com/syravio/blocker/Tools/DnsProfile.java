/*
 * Read-only DNS profile: an id, a display name, a primary and a secondary DNS address, and an
 * isDefault flag where 1 marks the default. Nothing in the class sets its fields, so they are
 * filled only by mapping JSON onto it.
 */
package com.syravio.blocker.Tools;

/**
 * A DNS profile as the database lists it under PROFILE; HomeActivity caches the list as JSON.
 */
public class DnsProfile
{
    private Integer id;
    private String name;
    private String dns1;
    private String dns2;
    private Integer isDefault;
    public Integer getId()
    {
        return id;
    }
    public String getName()
    {
        return name;
    }
    public String getDns1()
    {
        return dns1;
    }
    public String getDns2()
    {
        return dns2;
    }
    public Integer getIsDefault()
    {
        return isDefault;
    }
}
