package androidx.appcompat.widget;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import consent.ComponentProvider;
import consent.ConsentFormSupplier;
import consent.ConsentInfo;

/**
 * Two jobs under one name. Made for an activity it builds a share intent: {@code a} the context,
 * {@code b} the ACTION_SEND intent, {@code c} the chooser title, {@code d}, {@code e} and
 * {@code f} the to, cc and bcc lists, {@code g} the stream Uris. Made for consent info,
 * {@code e} supplies the consent form built from it.
 */
public final class g4_2 {

    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;

    public g4_2(Activity activity, int kind) {
        this.a = activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", activity.getComponentName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        this.b = intent;
    }

    public g4_2(ComponentProvider provider, ConsentInfo info) {
        this.e = new ConsentFormSupplier(provider, info);
    }

    /**
     * Adds the addresses to those the intent already holds under the key.
     */
    public void a(String key, ArrayList<String> addresses) {
        Intent intent = (Intent) b;
        String[] current = intent.getStringArrayExtra(key);
        int count = current != null ? current.length : 0;
        String[] merged = new String[count + addresses.size()];
        addresses.toArray(merged);
        if (current != null) {
            System.arraycopy(current, 0, merged, addresses.size(), count);
        }
        intent.putExtra(key, merged);
    }
}
