package com.valreren.android.modules.alarmclock;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's own rule for implicit service intents: Android refuses them only to apps that target
 * Lollipop or later, and this app targets 19 (the alarm code starts and stops its ringing service by
 * action). Robolectric's context refuses them whatever the target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		Application app = RuntimeEnvironment.getApplication();
		if (app == null || app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
