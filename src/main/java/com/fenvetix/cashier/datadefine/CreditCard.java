/*
 * Holds a credit card to repay. writeToParcel writes its five strings in declaration order, from
 * card number to phone. Reordering those writes without changing CreditCardCreator would shift
 * every field read back. describeContents is 0 because the parcel holds no file descriptors.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A credit card to repay. Written in the order CreditCardCreator reads.
 */
public class CreditCard implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CreditCardCreator();

    public String card_no;
    public String card_month;
    public String card_year;
    public String note_no;
    public String phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(card_no);
        dest.writeString(card_month);
        dest.writeString(card_year);
        dest.writeString(note_no);
        dest.writeString(phone);
    }
}
