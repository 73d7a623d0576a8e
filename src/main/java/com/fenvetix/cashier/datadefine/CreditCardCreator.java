/*
 * Parcelable.Creator that rebuilds a CreditCard from a Parcel and sizes arrays for it, with both
 * interface methods delegating to the typed helpers.
 */
package com.fenvetix.cashier.datadefine;

import android.os.Parcel;
import android.os.Parcelable;

final class CreditCardCreator implements Parcelable.Creator {

	/**
	 * Reads five strings in a fixed order: card number, month, year, note number and phone. The
	 * Parcel must have been written in this same order.
	 */
	public CreditCard readCard(Parcel source) {
		CreditCard card = new CreditCard();
		card.card_no = source.readString();
		card.card_month = source.readString();
		card.card_year = source.readString();
		card.note_no = source.readString();
		card.phone = source.readString();

		return card;
	}

	public CreditCard[] newCardArray(int size) {
		return new CreditCard[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return this.readCard(source);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newCardArray(size);
	}
}
