/*
 * Wraps a total count with a list of Person entries.
 */
package com.briledex.ecentm.consumer.model.pojo;

import java.util.List;

public class PersonSumBean {
    public int count;
    public List<Person> list;
}
