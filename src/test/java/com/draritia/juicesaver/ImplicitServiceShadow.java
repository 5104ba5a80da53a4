/*
 * Takes over Robolectric's ContextImpl check of service intents. It reads the running
 * application's targetSdkVersion and passes the intent on to Robolectric's own validation only
 * from Lollipop on.
 */
package com.draritia.juicesaver;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Applies the platform's rule for implicit service intents: refused only from targetSdkVersion 21
 * (the app targets 19), where Robolectric refuses them always.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ImplicitServiceShadow extends ShadowContextImpl {
    @Implementation
    @Override
    protected void validateServiceIntent(Intent intent) {
        // The target is read on each call, so the rule always follows the application of the
        // current test.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
