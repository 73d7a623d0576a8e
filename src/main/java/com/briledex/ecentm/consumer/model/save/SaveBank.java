/*
 * A greenDAO entity whose primary key is the bank code string, so each code has at most one row.
 * The empty constructor, the full constructor and the accessors are what greenDAO's generated DAO
 * uses.
 */
package com.briledex.ecentm.consumer.model.save;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Bank dictionary entry: bank code and name.
 */
@Entity
public class SaveBank {
    @Id
    public String code;
    public String name;

    public SaveBank(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public SaveBank() {
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
