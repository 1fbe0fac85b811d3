/*
 * Wraps the three byte arrays of a digital key signature result (the signature data fields, the
 * response and the OEM app data) and exposes them through getters.
 */
package org.solrafen.android.ccc.digitalkey;

import android.os.Parcel;
import android.os.Parcelable;

public class DigitalKeySignatureResult implements Parcelable {

	private byte[] mSigData;
	private byte[] mSigResponse;
	private byte[] mOemAppData;

	/**
	 * The arrays are stored by reference, not copied, so later changes by the caller show through
	 * the getters, which also hand back these same arrays.
	 */
	public DigitalKeySignatureResult(byte[] sigData, byte[] response, byte[] oemAppData) {
		mSigData = sigData;
		mSigResponse = response;
		mOemAppData = oemAppData;
	}

	public DigitalKeySignatureResult(Parcel in) {
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
	}

	public static final Creator<DigitalKeySignatureResult> CREATOR = new Creator<DigitalKeySignatureResult>() {
		@Override
		public DigitalKeySignatureResult createFromParcel(Parcel in) {
			return new DigitalKeySignatureResult(in);
		}

		@Override
		public DigitalKeySignatureResult[] newArray(int size) {
			return new DigitalKeySignatureResult[size];
		}
	};

	public byte[] getSignatureDataFields() {
		return mSigData;
	}

	public byte[] getSignatureResponse() {
		return mSigResponse;
	}

	public byte[] getOEMAppData() {
		return mOemAppData;
	}
}
