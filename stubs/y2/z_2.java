/*
 * Stand-in for the consent SDK's main-thread handler under its other name (the SDK is not served
 * here); it is ConsentSdk.mainHandler.
 */
package y2;

import android.os.Handler;

import consent.ConsentSdk;

public final class z_2 {

    public static final Handler a = ConsentSdk.mainHandler;

    private z_2() {
    }
}
