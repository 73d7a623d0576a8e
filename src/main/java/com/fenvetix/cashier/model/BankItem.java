/*
 * Pairs a bank's code with its name, filled through the two setters.
 */
package com.fenvetix.cashier.model;

public class BankItem {
    private String code;
    private String name;

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
