/*
 * Holds one past repayment as nine strings: bank id, amount, date, bank type, card number, bank
 * name, and the holder's name, certificate number and phone. writeToParcel writes them in
 * declaration order, and describeContents is 0 because there are no file descriptors.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A past credit card repayment. Written in the order HistoryCreditCardInfoCreator reads.
 */
public class HistoryCreditCardInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new HistoryCreditCardInfoCreator();

    public String bank_id;
    public String amount;
    public String date;
    public String bank_type;
    public String bank_card_no;
    public String bank_name;
    public String holder_name;
    public String holder_cert_no;
    public String holder_phone;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. A new field must go in at the same position here and in
        // HistoryCreditCardInfoCreator.
        dest.writeString(bank_id);
        dest.writeString(amount);
        dest.writeString(date);
        dest.writeString(bank_type);
        dest.writeString(bank_card_no);
        dest.writeString(bank_name);
        dest.writeString(holder_name);
        dest.writeString(holder_cert_no);
        dest.writeString(holder_phone);
    }
}
