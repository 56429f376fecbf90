package com.obvivia.manager.cbb.common;

import java.util.List;

/**
 * One page of a list and where it stands in the whole; data is null for an empty list.
 */
public class PaginationData<T> {
    private final int totalNum;

    private final int totalPage;

    private final int pageSize;

    private final int pageNo;

    private final List<T> data;

    /**
     * Values are kept as given. Nothing here checks totalPage against totalNum and pageSize, or
     * pageNo against totalPage.
     */
    public PaginationData(int totalNum, int totalPage, int pageSize, int pageNo, List<T> data) {
        this.totalNum = totalNum;
        this.totalPage = totalPage;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.data = data;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * Returns the list passed in, not a copy, and may be null.
     */
    public List<T> getData() {
        return data;
    }
}
