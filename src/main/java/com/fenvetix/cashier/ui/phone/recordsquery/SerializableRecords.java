/*
 * Holds one page of a trade-record query in a form Java serialization can carry: paging numbers,
 * the page's records and the per-deal-type totals. Fields are set through plain setters with no
 * checks. Both lists are raw, so only the code that fills them decides their element types, and
 * every element must itself be serializable for the page to serialize.
 */
package com.fenvetix.cashier.ui.phone.recordsquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of trade records with the totals per deal type.
 */
public class SerializableRecords implements Serializable {
    private int totalPage;
    private int prePage;
    private int totalCount;
    /**
     * Starts as an empty list, so a fresh page returns a list, not null, until setRecordDetailList
     * replaces it.
     */
    private List recordDetailList = new ArrayList();
    /**
     * Stays null until setTransTotalList is called.
     */
    private List transTotalList;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getPrePage() {
        return prePage;
    }

    public void setPrePage(int prePage) {
        this.prePage = prePage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List getRecordDetailList() {
        return recordDetailList;
    }

    public void setRecordDetailList(List recordDetailList) {
        this.recordDetailList = recordDetailList;
    }

    public void setTransTotalList(List transTotalList) {
        this.transTotalList = transTotalList;
    }

    /**
     * One totals row; the count and the amount are kept as text, exactly as set, with no parsing.
     */
    public static class TransTotal implements Serializable {
        private String dealTypeName;
        private String successCount;
        private String successAmount;

        public String getDealTypeName() {
            return dealTypeName;
        }

        public void setDealTypeName(String dealTypeName) {
            this.dealTypeName = dealTypeName;
        }

        public void setSuccessCount(String successCount) {
            this.successCount = successCount;
        }

        public void setSuccessAmount(String successAmount) {
            this.successAmount = successAmount;
        }
    }
}
