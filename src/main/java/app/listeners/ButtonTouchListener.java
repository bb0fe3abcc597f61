/*
 * Handles presses on the about screen's contact buttons and on a popup anchor, with kind choosing
 * the behaviour. For kinds 0 to 4, ACTION_DOWN swaps the button's layout to its pressed drawable,
 * and ACTION_UP restores the normal drawable and then starts that button's intent, so a launch
 * only happens on release. These kinds return true and so consume the whole gesture. Any other
 * kind tracks a press held on the showing popup through the anchor's handler and returns false,
 * leaving the event to other handlers.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.Abb;

import java.util.ArrayList;

// Touch listener for the about screen's buttons; the default kind watches touches on a showing popup window.
public final class ButtonTouchListener implements View.OnTouchListener {
    /**
     * Selects which button's behaviour onTouch runs: 0 website, 1 store listing, 2 channel, 3
     * share, 4 mail; any other value treats owner as a PopupAnchor.
     */
    public final int kind;
    /**
     * An Abb activity for kinds 0 to 4 and a PopupAnchor for every other kind; onTouch casts without
     * checking, so a mismatched pair throws ClassCastException.
     */
    public final Object owner;

    /**
     * Stores kind and owner as given; whether they match is only found out when onTouch casts
     * owner.
     */
    public ButtonTouchListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int n = this.kind;
        Object owner = this.owner;
        switch (n) {
            case 0:
                // Other actions such as ACTION_MOVE change nothing for this button but are still
                // consumed by the return below.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Abb) this.owner).webLayout.setBackgroundResource(R.drawable.webk);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Abb) this.owner).webLayout.setBackgroundResource(R.drawable.web);
                    // The address is read from the strmweb string resource at release time and
                    // parsed into the view intent.
                    String website = ((Abb) owner).getString(R.string.strmweb);
                    ((Abb) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(website)));
                }
                return true;
            case 1:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Abb) this.owner).adsLayout.setBackgroundResource(R.drawable.adsk);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Abb) this.owner).adsLayout.setBackgroundResource(R.drawable.ads);
                    // The market: scheme opens the store app directly; when no app handles it,
                    // startActivity throws ActivityNotFoundException and the catch retries with
                    // the https store page for the same package.
                    try {
                        ((Abb) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ((Abb) this.owner).proPackageName)));
                    }
                    catch (ActivityNotFoundException unused) {
                        ((Abb) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ((Abb) this.owner).proPackageName)));
                    }
                }
                return true;
            // Opens the owner's channelUrl with ACTION_VIEW; unlike kind 1 there is no fallback,
            // so a missing handler throws ActivityNotFoundException.
            case 2:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Abb) this.owner).tubeLayout.setBackgroundResource(R.drawable.cttubek);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Abb) this.owner).tubeLayout.setBackgroundResource(R.drawable.cttube);
                    ((Abb) this.owner).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((Abb) this.owner).channelUrl)));
                }
                return true;
            case 3:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Abb) this.owner).shareLayout.setBackgroundResource(R.drawable.ctsharek);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Abb) this.owner).shareLayout.setBackgroundResource(R.drawable.ctshare);
                    // Builds the share intent field by field.
                    ShareIntentBuilder shareIntentBuilder = new ShareIntentBuilder((Abb) owner);
                    // The builder's intent is filled in place. The shared message is the
                    // plain-text type plus a store link to this app's own package from
                    // getPackageName, not proPackageName as kind 1 uses.
                    Intent shareIntent = shareIntentBuilder.intent;
                    shareIntent.setType("text/plain");
                    shareIntentBuilder.chooserTitle = "Chooser title";
                    String appUrl = "http://play.google.com/store/apps/details?id=" + ((Abb) owner).getPackageName();
                    shareIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                    Context context = shareIntentBuilder.context;
                    ArrayList<String> toAddresses = shareIntentBuilder.toAddresses;
                    // Each non-null recipient list is merged into its extra by combineArrayExtra
                    // and then set to null on the builder.
                    if (toAddresses != null) {
                        shareIntentBuilder.combineArrayExtra(Intent.EXTRA_EMAIL, toAddresses);
                        shareIntentBuilder.toAddresses = null;
                    }
                    ArrayList<String> ccAddresses = shareIntentBuilder.ccAddresses;
                    if (ccAddresses != null) {
                        shareIntentBuilder.combineArrayExtra(Intent.EXTRA_CC, ccAddresses);
                        shareIntentBuilder.ccAddresses = null;
                    }
                    ArrayList<String> bccAddresses = shareIntentBuilder.bccAddresses;
                    if (bccAddresses != null) {
                        shareIntentBuilder.combineArrayExtra(Intent.EXTRA_BCC, bccAddresses);
                        shareIntentBuilder.bccAddresses = null;
                    }
                    ArrayList<Uri> streams = shareIntentBuilder.streams;
                    // One stream or none keeps ACTION_SEND; two or more switch to
                    // ACTION_SEND_MULTIPLE. For example, a single Uri goes into EXTRA_STREAM on
                    // its own, while three go in as a list.
                    boolean hasMultipleUris = (streams != null && streams.size() > 1);
                    if (!hasMultipleUris) {
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (streams == null || streams.isEmpty()) {
                            // With no streams, any earlier stream extra and ClipData are removed,
                            // so the share carries only text.
                            shareIntent.removeExtra(Intent.EXTRA_STREAM);
                            shareIntent.setClipData(null);
                            // Clearing FLAG_GRANT_READ_URI_PERMISSION means a text-only share
                            // grants no Uri read access.
                            shareIntent.setFlags(shareIntent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        else {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, streams.get(0));
                        }
                    }
                    else {
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
                    }
                    // Streams are also placed in ClipData, with the text and HTML on the first
                    // item, because read-permission grants travel with ClipData; the flag then
                    // grants read access.
                    if (streams != null && !streams.isEmpty()) {
                        CharSequence text = shareIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                        String htmlText = shareIntent.getStringExtra(Intent.EXTRA_HTML_TEXT);
                        // The first ClipData item pairs the text and HTML extras with streams[0],
                        // and each later item carries only its Uri, so three streams give three
                        // items.
                        ClipData clipData = new ClipData(null, new String[]{shareIntent.getType()}, new ClipData.Item(text, htmlText, null, streams.get(0)));
                        for (int i = 1; i < streams.size(); i++) {
                            clipData.addItem(new ClipData.Item(streams.get(i)));
                        }
                        shareIntent.setClipData(clipData);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // The chooser shows the builder's title and is started from the builder's
                    // context rather than directly from the owner.
                    context.startActivity(Intent.createChooser(shareIntent, shareIntentBuilder.chooserTitle));
                }
                return true;
            case 4:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((Abb) this.owner).mailLayout.setBackgroundResource(R.drawable.ctmailk);
                }
                else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ((Abb) this.owner).mailLayout.setBackgroundResource(R.drawable.ctmail);
                    // ACTION_SENDTO with a mailto Uri limits the handlers to mail apps; the
                    // subject is preset and the body is left empty.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@app-support.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "safelinkchecker");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    ((Abb) this.owner).startActivity(Intent.createChooser(emailIntent, "Send email..."));
                }
                return true;
            default:
                // Popup anchor: a press that lands inside the showing popup's bounds posts
                // the resize runnable after 250 ms, and release cancels it, so it runs only when
                // the press is held that long.
                int n2 = motionEvent.getAction();
                // Coordinates are truncated to ints, taken relative to the touched view, and
                // tested against the popup's size. With a 200-pixel-wide popup, x from 0 to 199
                // counts as inside, while x of 200 or -1 does not.
                int actionX = (int) motionEvent.getX();
                int actionY = (int) motionEvent.getY();
                if (n2 == MotionEvent.ACTION_DOWN) {
                    PopupAnchor anchor = (PopupAnchor) this.owner;
                    if (anchor.popup != null && anchor.popup.isShowing() && actionX >= 0 && actionX < anchor.popup.getWidth() && actionY >= 0 && actionY < anchor.popup.getHeight()) {
                        anchor.handler.postDelayed(anchor.resizeRunnable, 250L);
                    }
                }
                // This removal runs on every release, even when the press fell outside; removing a
                // runnable that was never posted has no effect.
                if (n2 == MotionEvent.ACTION_UP) {
                    PopupAnchor anchor = (PopupAnchor) this.owner;
                    anchor.handler.removeCallbacks(anchor.resizeRunnable);
                }
                // Returning false leaves the gesture to the view's other handlers.
                return false;
        }
    }
}
