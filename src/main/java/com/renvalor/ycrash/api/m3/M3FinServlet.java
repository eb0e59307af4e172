/*
 * Stand-in for the sign-in that tells which organization a request comes from; sign-in itself is
 * not part of this app. The org is read from the orgId request parameter, and a request without
 * one has no org (null).
 */
package com.renvalor.ycrash.api.m3;

import com.renvalor.entity.Org;

import javax.servlet.http.HttpServletRequest;

public class M3FinServlet
{
    public static final String ORG_ID = "orgId";

    public static Org getOrgFromRequest(HttpServletRequest request)
    {
        String orgId = request.getParameter(ORG_ID);
        if (orgId == null || orgId.trim().isEmpty())
        {
            return null;
        }
        return new Org(Integer.parseInt(orgId.trim()));
    }
}
