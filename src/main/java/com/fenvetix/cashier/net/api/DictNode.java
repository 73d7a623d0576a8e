/*
 * A coded, named entry that owns a list of child entries. Callers fill the children by adding to
 * the list that getChildren returns. toString gives the name, so list adapters show the entry
 * directly.
 */
package com.fenvetix.cashier.net.api;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a server dictionary, with its sub-entries.
 */
public class DictNode {
    private String code;
    private String name;
    private final List<DictNode> children = new ArrayList<DictNode>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DictNode> getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return name;
    }
}
