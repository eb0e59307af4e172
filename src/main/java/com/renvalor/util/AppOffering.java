/*
 * Which offering of the app runs: the enterprise offering (setting "enterprise", default false)
 * serves one organization, id 0, to requests that name none.
 */
package com.renvalor.util;

public class AppOffering
{
    public static final String ENTERPRISE = "enterprise";

    public static boolean isEnterprise()
    {
        return Boolean.getBoolean(ENTERPRISE);
    }
}
