/*
 * Each org's saved log patterns, kept in memory. A miss loads the org's list once from the pattern
 * DAO; YcAppLogMyPatternDAOServlet puts a fresh list after every change.
 */
package com.renvalor.framework.cache;

import io.cyrizo.entity.YCAppLogMyPattern;
import io.cyrizo.mypatterndao.YCAppLogMyPatternDAOFactory;

import java.util.List;

public class CacheYcAppLogMyPattern extends Cache<Integer, List<YCAppLogMyPattern>>
{
    private static final CacheYcAppLogMyPattern INSTANCE = new CacheYcAppLogMyPattern();

    private CacheYcAppLogMyPattern()
    {
    }

    public static CacheYcAppLogMyPattern getInstance()
    {
        return INSTANCE;
    }

    public static List<YCAppLogMyPattern> getAppLogMyPatterns(int orgId)
    {
        List<YCAppLogMyPattern> patterns = INSTANCE.get(orgId);
        if (patterns == null)
        {
            patterns = YCAppLogMyPatternDAOFactory.getappLogMyPatternDAO().selectAll(orgId);
            INSTANCE.add(orgId, patterns);
        }
        return patterns;
    }
}
