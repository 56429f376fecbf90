package com.obvivia.manager.cbb.common;

import java.util.List;

/**
 * Description: This class contains utility methods for pagination<br>
 */
public final class PageUtil {

    /**
     * Private Constructor
     */
    private PageUtil() {
    }
    
    /**
     * This method returns the number of total pages
     * @param totalNumber
     * @param pageSize
     * @return
     */
    public static int countTotalPage(int totalNumber, int pageSize) {
    	// A negative total counts as 0 and a page size below 1 counts as 1, so the division never
    	// divides by zero. For example, 45 items at 20 per page make 3 pages.
    	totalNumber = totalNumber < 0 ? 0 : totalNumber;
    	pageSize = pageSize < 1 ? 1 : pageSize;
        int totalPage = totalNumber / pageSize;
        int surplus = totalNumber % pageSize;
        if (surplus > 0) {
            totalPage++;
        }
        return totalPage;
    }

    /**
     * This method gives paged data from a big list according to pageSize and pageNo
     * @param allData
     * @param pageSize
     * @param pageNo
     * @return
     */
    public static <T> PaginationData<T> page(List<T> allData, int pageSize, int pageNo) {
        int totalNum = allData.size();
        pageSize = pageSize < 1 ? 1 : pageSize;
        // An empty list returns page 1 with a null list, not an empty one.
        if (totalNum == 0) {
            return new PaginationData<T>(0, 0, pageSize, 1, null);
        }
        int totalPage = countTotalPage(totalNum, pageSize);
        pageNo = pageNo < 1 ? 1 : pageNo;
        // pageNo is clamped to 1..totalPage. With 45 items at 20 per page, pageNo 9 becomes 3 and
        // gives the sublist 40..45. The result is a subList view that shares storage with allData.
        pageNo = pageNo > totalPage ? totalPage : pageNo;
        int start = (pageNo - 1) * pageSize;
        int end = (start + pageSize) > totalNum ? totalNum : (start + pageSize);
        List<T> objectList = allData.subList(start, end);
        return new PaginationData<T>(totalNum, totalPage, pageSize, pageNo, objectList);
    }
    
    /**
     * Check if the inputs are valid
     * @param pageSize
     * @param pageNo
     * @return
     */
    public static boolean checkParam(int pageSize, int pageNo){
    	// Accepts page sizes from 10 to 100 inclusive, and only a positive page number.
    	if(pageSize <= 100 && pageSize >= 10 && pageNo > 0){
    		return true;
    	}else{
        	return false;
        }
    }
    
    /**
     * This method gives the page No and size where it has data to display.
     * @param size
     * @param pageNo
     * @param pageSize
     * @return
     */
    public static int[] getVaildPagination(int size, int pageNo, int pageSize){
        // If either value is 0, this returns the first page with up to 200 rows (the whole list
        // when it has fewer). Otherwise any page size other than 20, 40 or 60 is reset to 20.
        if(pageNo == 0 || pageSize == 0){
            pageNo = 1;
            pageSize = (size > 200) ? 200 : size;
        }else{
            if(pageSize != 20 && pageSize != 40 && pageSize != 60){
                pageSize = 20;
            }
        }
        pageNo = TableUtil.getPageHaveData(size, pageNo, pageSize);
        return new int[]{pageNo, pageSize};
    }
    
}
