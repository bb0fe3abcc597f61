package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds a share intent: the ACTION_SEND intent, the chooser title, the to, cc and bcc address
 * lists and the stream Uris, started from the given context.
 */
public final class ShareIntentBuilder {

    public final Context context;
    public final Intent intent;
    public CharSequence chooserTitle;
    public ArrayList<String> toAddresses;
    public ArrayList<String> ccAddresses;
    public ArrayList<String> bccAddresses;
    public ArrayList<Uri> streams;

    public ShareIntentBuilder(Activity activity) {
        this.context = activity;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // These androidx keys tell the receiving app which package and activity started the share.
        intent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", activity.getPackageName());
        intent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", activity.getComponentName());
        // The shared content opens as its own document in recents, not inside this task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        this.intent = intent;
    }

    /**
     * Adds the addresses to those the intent already holds under the key.
     */
    public void combineArrayExtra(String key, ArrayList<String> addresses) {
        // With no array under the key yet, the result is just the new addresses.
        String[] current = intent.getStringArrayExtra(key);
        int count = current != null ? current.length : 0;
        String[] merged = new String[count + addresses.size()];
        // New addresses go first, existing ones after: existing {a} plus [b, c] gives {b, c, a}.
        addresses.toArray(merged);
        if (current != null) {
            System.arraycopy(current, 0, merged, addresses.size(), count);
        }
        intent.putExtra(key, merged);
    }
}
