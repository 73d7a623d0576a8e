/*
 * A greenDAO entity keyed by the phone string, so each phone has at most one row. The data column
 * is plain text to the database; any parsing is done outside this class.
 */
package com.briledex.ecentm.consumer.model.save;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One wallet per phone: the WalletBean as JSON.
 */
@Entity
public class SaveWallet {
    @Id
    public String phone;
    public String data;

    public SaveWallet(String phone, String data) {
        this.phone = phone;
        this.data = data;
    }

    public SaveWallet() {
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
