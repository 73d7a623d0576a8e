/*
 * Carries one query result to the screen: a success flag, error text, the records, and the success
 * and cancel totals. Counts and amounts are kept as strings, exactly as passed to the setters, and
 * nothing here parses them.
 */
package com.fenvetix.cashier.model;

import com.fenvetix.cashier.ui.phone.recordsquery.SerializableRecords;

/**
 * One page of the trade records query.
 */
public class RecordsResult {
    private boolean success;
    private String errorMessage;
    /**
     * Starts as a new SerializableRecords rather than null, so getRecords returns an object until
     * setRecords is given null.
     */
    private SerializableRecords records = new SerializableRecords();
    /**
     * successCount and successAmount have getters. The cancel totals are only set here.
     */
    private String successCount;
    private String successAmount;
    private String cancelCount;
    private String cancelAmount;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public SerializableRecords getRecords() {
        return records;
    }

    public void setRecords(SerializableRecords records) {
        this.records = records;
    }

    public String getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(String successCount) {
        this.successCount = successCount;
    }

    public String getSuccessAmount() {
        return successAmount;
    }

    public void setSuccessAmount(String successAmount) {
        this.successAmount = successAmount;
    }

    public void setCancelCount(String cancelCount) {
        this.cancelCount = cancelCount;
    }

    public void setCancelAmount(String cancelAmount) {
        this.cancelAmount = cancelAmount;
    }
}
