/*
 * An organization: the owner of saved log patterns.
 */
package com.renvalor.entity;

public class Org
{
    private final int orgId;

    public Org(int orgId)
    {
        this.orgId = orgId;
    }

    public int getOrgId()
    {
        return orgId;
    }
}
