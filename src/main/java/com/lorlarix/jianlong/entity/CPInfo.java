/*
 * Holds a game's app key, secret, channel, game name and an official-login switch, and carries
 * them between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel read
 * and write the same fields in the same order, so a field added to one must be added to the other
 * at the same position.
 */
package com.lorlarix.jianlong.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CPInfo implements Parcelable {

	public CPInfo() {
	};

	private String appKey = "";
	private String secret = "";
	/**
	 * Unlike the other strings, channel starts with a non-empty default.
	 */
	private String channel = "examplevendor";
	private String gameName = "";
	private boolean openOfficialLogin = false;

	public String getAppKey() {
		return appKey;
	}

	public String getSecret() {
		return secret;
	}

	public String getChannel() {
		return channel;
	}

	public String getGameName() {
		return gameName;
	}

	public boolean isOpenOfficialLogin() {
		return openOfficialLogin;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public void setOpenOfficialLogin(boolean openOfficialLogin) {
		this.openOfficialLogin = openOfficialLogin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is four strings and then one byte, matching createFromParcel exactly.
		dest.writeString(appKey);
		dest.writeString(secret);
		dest.writeString(channel);
		dest.writeString(gameName);
		// The boolean travels as a byte and is read back as true only when that byte equals 1.
		dest.writeByte((byte) (openOfficialLogin ? 1 : 0));
	}

	/**
	 * Android looks up this static field by the exact name CREATOR to rebuild objects from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<CPInfo> CREATOR = new Creator<CPInfo>() {

		@Override
		public CPInfo createFromParcel(Parcel source) {
			final CPInfo info = new CPInfo();
			// A field written as null reads back as null, not as its field default.
			info.appKey = source.readString();
			info.secret = source.readString();
			info.channel = source.readString();
			info.gameName = source.readString();
			info.openOfficialLogin = source.readByte() == 1;
			return info;
		}

		@Override
		public CPInfo[] newArray(int size) {
			return new CPInfo[size];
		}
	};

	@Override
	public String toString() {
		return "CPInfo [appKey=" + appKey + ", secret=" + secret + ", channel=" + channel + ", gameName=" + gameName
				+ ", openOfficialLogin=" + openOfficialLogin + "]";
	}

}
