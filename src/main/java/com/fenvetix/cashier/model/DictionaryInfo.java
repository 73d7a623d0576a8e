package com.fenvetix.cashier.model;

/**
 * A dictionary of the cashier server.
 */
public class DictionaryInfo {
}
