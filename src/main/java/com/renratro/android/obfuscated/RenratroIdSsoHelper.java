/*
 * Moves login tokens between this app's device settings and a shared SSO store that is read and
 * written through CognitoSsoProvider. refreshTokensFromSso and readPreProvisioningSso read the
 * store and copy tokens into DeviceSetting values. writeSsoData2 publishes the stored tokens to
 * UnifiedSsoSetting and then writes the store. Reading and writing the store happen inside try
 * blocks that log exceptions instead of throwing them.
 */
package com.renratro.android.obfuscated;

import android.content.Context;

import androidx.annotation.NonNull;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.lib.log.Logger;
import com.renratro.android.lib.log.LoggerFactory;
import com.renratro.android.lib.provisioning.UnifiedSsoSetting;
import com.renratro.android.mediabackup.vault.R;

public final class RenratroIdSsoHelper {
	public static final Logger log = LoggerFactory.getLogger(RenratroIdSsoHelper.class);

	/**
	 * Returns true whenever SSO data can be read, whether or not new tokens get stored. It returns
	 * false only when the read fails or yields null. New tokens go into the device settings, the
	 * helper and both PHOTOS settings together.
	 */
	public static boolean refreshTokensFromSso(@NonNull Context context) {
		CognitoSsoProvider ssoProvider = new CognitoSsoProvider();
		SsoData ssoData;
		try {
			ssoData = ssoProvider.read(context);
			if (ssoData == null) {
				log.f("SSO data not available");
				return false;
			}
		} catch (Exception e) {
			// A read failure ends the refresh with false, the same as missing data.
			log.f("Exception in ssoProvider.apply: " + e);
			return false;
		}
		log.d("RenratroId SSO data is available, let us go ahead");

		String existingAccessToken = ssoData.currentAccessToken;
		String accessToken = ssoData.updatedAccessToken;
		String refreshToken = ssoData.updatedRefreshToken;

		// same account (emails match) but a different token: store the new tokens
		if (existingAccessToken != null && accessToken != null && RenratroIdHelper.isValidToken(existingAccessToken)
			&& RenratroIdHelper.getEmail(existingAccessToken).equalsIgnoreCase(RenratroIdHelper.getEmail(accessToken))
			&& !existingAccessToken.equalsIgnoreCase(accessToken)) {
			log.d("RenratroId SSO data is available - Save new accessToken");
			DeviceSetting.RenratroIdAccessToken.setValue(context, accessToken);
			DeviceSetting.RenratroIdRefreshToken.setValue(context, refreshToken);
			RenratroIdHelper.saveAccessToken(context, accessToken);
			UnifiedSsoSetting.PHOTOS_accessToken.setValue(accessToken);
			UnifiedSsoSetting.PHOTOS_refreshToken.setValue(refreshToken);
		}

		return true;
	}

	/**
	 * Adopts the store's tokens only when both the access token and the refresh token are present,
	 * and also saves the email taken from the access token. Any exception, null data or missing
	 * token gives false.
	 */
	public static boolean readPreProvisioningSso(@NonNull Context context) {
		CognitoSsoProvider ssoProvider = new CognitoSsoProvider();
		try {
			SsoData ssoData = ssoProvider.read(context);
			log.f("RenratroIdSSO: - readPreProvisioningSSOData()" + ssoData);
			if (ssoData == null) {
				log.d("RenratroIdSSO SSO data not available");
				return false;
			} else {
				log.f("RenratroIdSSO SSO data is available, let us go ahead");

				String accessToken = ssoData.accessToken;
				if (accessToken != null && ssoData.refreshToken != null) {
					DeviceSetting.RenratroIdAccessToken.setValue(context, accessToken);
					DeviceSetting.RenratroIdRefreshToken.setValue(context, ssoData.refreshToken);
					String emailAddress = RenratroIdHelper.getEmail(ssoData.accessToken);
					DeviceSetting.EmailAddress.setValue(context, emailAddress);
					RenratroIdHelper.saveAccessToken(context, ssoData.accessToken);
					return true;
				}
			}
		} catch (Exception e) {
			log.f("RenratroIdSSO Error occurred while working with sso" + e);
		}
		return false;
	}

	/**
	 * Copies the device's tokens into the PHOTOS settings on every call, then writes the store
	 * under the cognito_sso_key string. Exceptions are logged and swallowed, so callers get no
	 * failure signal.
	 */
	public static void writeSsoData2(@NonNull Context context) {
		log.d("RenratroIdSSO: - writeSsoData()");
		CognitoSsoProvider ssoProvider = new CognitoSsoProvider();
		try {
			DeviceSetting newRenratroIdSsoFlow = DeviceSetting.RenratroIdSSOActiveBwTwoApps;
			log.d("RenratroIdSSO: - RenratroIdSSOActiveBwTwoApps" + String.valueOf((Object) newRenratroIdSsoFlow.getValue(context)));

			if ((Boolean) newRenratroIdSsoFlow.getValue(context)) {
				// shared tokens are only published when the SSO between both apps is active
				UnifiedSsoSetting.accessToken.setValue(DeviceSetting.RenratroIdAccessToken.getValue(context));
				UnifiedSsoSetting.refreshToken.setValue(DeviceSetting.RenratroIdRefreshToken.getValue(context));
			}
			UnifiedSsoSetting.PHOTOS_accessToken.setValue(DeviceSetting.RenratroIdAccessToken.getValue(context));
			UnifiedSsoSetting.PHOTOS_refreshToken.setValue(DeviceSetting.RenratroIdRefreshToken.getValue(context));

			ssoProvider.write(context.getString(R.string.cognito_sso_key));
		} catch (Exception e) {
			log.f("Error occurred while writing to sso" + e);

		}
	}
}
