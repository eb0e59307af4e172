/*
 * Declares the operations on log patterns stored per org id: add one, rename one, remove one, list
 * an org's patterns, and clear every row.
 */
package io.cyrizo.mypatterndao;

import io.cyrizo.entity.YCAppLogMyPattern;

import java.util.List;

public interface YCAppLogMyPatternDAO {
    public int insert(int orgId, String pattern);

    public int update(int orgId, String updatedPattern, String oldPattern);

    public int delete(int orgId, String pattern);


    List<YCAppLogMyPattern> selectAll(int orgId);

    void delete();
}
