/*
 * Helpers for the log page: tells whether the shown view of a log holds any highlighted line.
 */
package io.cyrizo.ui;

import io.cyrizo.entity.CyriZo;
import io.cyrizo.entity.CyriZoView;

public class CyriZoHTMLBuilder {

    public static boolean isErrorsExists(CyriZo cyriZo, String showErrors) {
        if (cyriZo.getCyriZoView() == CyriZoView.TABLE_VIEW) {
            return cyriZo.getTableViewRecords() != null
                    && cyriZo.getTableViewRecords().stream().anyMatch(line -> line.getHighlight() != null);
        }
        return cyriZo.getListViewRecords() != null
                && cyriZo.getListViewRecords().stream().anyMatch(line -> line.getHighlight() != null);
    }
}
