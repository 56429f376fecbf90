/*
 * Picks the page to display: the current page if it still holds records, otherwise the last page.
 */
package com.obvivia.manager.cbb.common;

public class TableUtil {
    public static int getPageHaveData(int totalRecord, int curPage, int pageSize) {
        
        // A zero page or page size returns 0, which also keeps getLastPage from dividing by zero.
        if (0 == curPage || 0 == pageSize) {
            return 0;
        }
        if (hasDataInCurrentPage(totalRecord, curPage, pageSize)) {
            return curPage;
        }
        
        return getLastPage(totalRecord, pageSize);
        
    }

    /**
     * Judge if current page has data 
     */
    private static Boolean hasDataInCurrentPage(int totalRecord, int curPage, int pageSize) {
        // E.g. 20 records, page 3, size 10: 20 <= 20, so the page is empty.
        if (totalRecord <= (curPage - 1) * pageSize) {
            return false;
        }
        return true;
    }

    /**
     * Get the last page
     */
    private static int getLastPage(int totalRecord, int pageSize) {
        // Ceiling division with a floor of 1; e.g. 21 records of size 10 gives 3, and 0 records
        // gives 1.
        int cur = totalRecord / pageSize;
        int remainder = totalRecord % pageSize;
        if (remainder > 0) {
            cur++;
        }
        if (0 == cur) {
            cur = 1;
        }
        return cur;
    }
}
