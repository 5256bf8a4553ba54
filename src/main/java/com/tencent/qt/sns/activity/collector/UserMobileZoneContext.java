/*
 * An immutable, parcelable value naming a user within a game zone by uuid, game open id, area id
 * and platform id. Constructors pass the strings through StringUtil.nullToEmpty. The profile-based
 * constructors read the ids from an AccountRole.GameProfile, or fall back to AuthorizeSession.
 * equals, hashCode and buildKey all use the four fields. appendUserParams adds the open id, area
 * id and platform id to a URL as query parameters.
 */
package com.tencent.qt.sns.activity.collector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.dsutils.misc.UriUtils;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;

import java.util.Map;

public class UserMobileZoneContext
		implements Parcelable
{
	public final int areaId;
	public final int platId;
	/**
	 * equals and hashCode dereference uuid and gameOpenId directly, so these must hold non-null
	 * strings.
	 */
	@NonNull
	public final String uuid;

	@NonNull
	public final String gameOpenId;

	public UserMobileZoneContext(String uuid, String gameOpenId, int areaId, int platId)
	{
		this.uuid = StringUtil.nullToEmpty(uuid);
		this.gameOpenId = StringUtil.nullToEmpty(gameOpenId);
		this.areaId = areaId;
		this.platId = platId;
	}



	public UserMobileZoneContext(String gameOpenId, int areaId, int platId)
	{
		this("", gameOpenId, areaId, platId);
	}

	public UserMobileZoneContext(UserMobileZoneContext userMobileZoneContext)
	{
		this(userMobileZoneContext.uuid, userMobileZoneContext.gameOpenId, userMobileZoneContext.areaId, userMobileZoneContext.platId);
	}

	/**
	 * The given personId fills the uuid slot; the open id is left to nullToEmpty and the platform
	 * id is -1.
	 */
	public UserMobileZoneContext(String personId, int areaId)
	{
		this(personId, null, areaId, -1);
	}

	public UserMobileZoneContext(String uuid, AccountRole.GameProfile gameProfile)
	{
		this.uuid = StringUtil.nullToEmpty(uuid);
		String openId = null;
		// Without a profile, areaId and platId stay 0 and the open id goes through nullToEmpty.
		int areaId = 0;
		int platId = 0;
		if (gameProfile != null)
		{
			openId = StringUtil.nullToEmpty(gameProfile.getOpenId());
			areaId = gameProfile.getAreaId();
			platId = gameProfile.getPlatId();
		}
		this.gameOpenId = StringUtil.nullToEmpty(openId);
		this.areaId = areaId;
		this.platId = platId;
	}

	public UserMobileZoneContext(AccountRole.GameProfile gameProfile)
	{
		// uuid comes from the session id when a session exists. A null profile falls back to the
		// session's selected game profile.
		AuthorizeSession authorizeSession = AuthorizeSession.getInstance();
		String uuid = null;
		if (authorizeSession != null)
		{
			uuid = authorizeSession.getSessionId();
		}
		String openId = null;
		int areaId = 0;
		int platId = 0;
		if (gameProfile == null)
		{
			gameProfile = AuthorizeSession.getInstance().getSelectedGameProfile();
		}
		if (gameProfile != null)
		{
			openId = gameProfile.getOpenId();
			areaId = gameProfile.getAreaId();
			platId = gameProfile.getPlatId();
		}
		this.uuid = StringUtil.nullToEmpty(uuid);
		this.gameOpenId = StringUtil.nullToEmpty(openId);
		this.areaId = areaId;
		this.platId = platId;
	}

	public UserMobileZoneContext()
	{
		this((AccountRole.GameProfile) null);
	}


	/**
	 * For example, uuid "u", open id "o", area 1 and platform 2 give "u_o_1_2".
	 */
	public String buildKey()
	{
		return String.format("%s_%s_%s_%s", uuid, gameOpenId, areaId, platId);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.uuid);
		dest.writeString(this.gameOpenId);
		dest.writeInt(this.areaId);
		dest.writeInt(this.platId);
	}

	/**
	 * Fields must be read in the same order writeToParcel writes them: uuid, open id, area id,
	 * platform id.
	 */
	protected UserMobileZoneContext(Parcel in)
	{
		this.uuid = in.readString();
		this.gameOpenId = in.readString();
		this.areaId = in.readInt();
		this.platId = in.readInt();
	}

	public static final Parcelable.Creator<UserMobileZoneContext> CREATOR = new Parcelable.Creator<UserMobileZoneContext>()
	{
		@Override
		public UserMobileZoneContext createFromParcel(Parcel source)
		{
			return new UserMobileZoneContext(source);
		}

		@Override
		public UserMobileZoneContext[] newArray(int size)
		{
			return new UserMobileZoneContext[size];
		}
	};

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		UserMobileZoneContext that = (UserMobileZoneContext) o;

		if (areaId != that.areaId)
		{
			return false;
		}
		if (platId != that.platId)
		{
			return false;
		}
		if (!uuid.equals(that.uuid))
		{
			return false;
		}
		return gameOpenId.equals(that.gameOpenId);

	}

	@Override
	public int hashCode()
	{
		// Combines the same four fields that equals compares, so equal contexts produce equal hash
		// codes.
		int result = uuid.hashCode();
		result = 31 * result + gameOpenId.hashCode();
		result = 31 * result + areaId;
		result = 31 * result + platId;
		return result;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("UserMobileZoneContext{");
		sb.append("uuid='").append(uuid).append('\'');
		sb.append(", gameOpenId='").append(gameOpenId).append('\'');
		sb.append(", areaId=").append(areaId);
		sb.append(", platId=").append(platId);
		sb.append('}');
		return sb.toString();
	}

	public String appendUserParams(String url)
	{
		if(!TextUtils.isEmpty(url)){
			Uri uri = Uri.parse(url);
			if(uri != null){
				Uri.Builder builder = uri.buildUpon();
				if(builder != null){
					Map<String, String> queryMap = UriUtils.parseQuery(uri.getEncodedQuery());
					if(!queryMap.containsKey("openid")){
						builder.appendQueryParameter("openid", gameOpenId);
					}
					if(!queryMap.containsKey("area_id")){
						builder.appendQueryParameter("area_id", String.valueOf(areaId));
					}
					if(!queryMap.containsKey("plat_id")){
						builder.appendQueryParameter("plat_id", String.valueOf(platId));
					}
					return builder.build().toString();
				}
			}
		}
		// An empty or null URL is returned unchanged.
		return url;
	}
}
