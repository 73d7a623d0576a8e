/*
 * Parcelable.Creator that rebuilds a HistoryCreditCardInfo from a Parcel and allocates typed
 * arrays for it, with the untyped interface methods delegating to the typed helpers below.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

final class HistoryCreditCardInfoCreator implements Parcelable.Creator {

	/**
	 * Reads nine strings in sequence: bank id, amount, date, bank type, card number, bank name,
	 * holder name, holder certificate number and holder phone. The writer must use this exact
	 * order.
	 */
	public HistoryCreditCardInfo readHistoryInfo(Parcel source) {
		HistoryCreditCardInfo card = new HistoryCreditCardInfo();
		card.bank_id = source.readString();
		card.amount = source.readString();
		card.date = source.readString();
		card.bank_type = source.readString();
		card.bank_card_no = source.readString();
		card.bank_name = source.readString();
		card.holder_name = source.readString();
		card.holder_cert_no = source.readString();
		card.holder_phone = source.readString();

		return card;
	}

	public HistoryCreditCardInfo[] newHistoryInfoArray(int size) {
		return new HistoryCreditCardInfo[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return this.readHistoryInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newHistoryInfoArray(size);
	}
}
