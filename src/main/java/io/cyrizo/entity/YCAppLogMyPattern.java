/*
 * One saved search pattern of an organization, with the time it was last written.
 */
package io.cyrizo.entity;

import java.util.Date;

public class YCAppLogMyPattern {
    private final int orgId;
    private final String pattern;
    private final Date lastUpdated;

    public YCAppLogMyPattern(int orgId, String pattern, Date lastUpdated) {
        this.orgId = orgId;
        this.pattern = pattern;
        this.lastUpdated = lastUpdated;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getPattern() {
        return pattern;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }
}
