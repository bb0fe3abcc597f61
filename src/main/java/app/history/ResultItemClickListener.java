/*
 * Opens what a tapped row points to. Kind 0 comes from the history list and starts ResultActivity
 * with the entry's URL. Any other kind comes from the suggestion list and asks the system to view
 * the suggested domain over https, showing a toast if that fails. The adapter and item are typed
 * broadly and kind decides which classes they are cast to, so each kind must be built with its
 * matching adapter and item.
 */
package app.history;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import app.phishing.model.BookmarkedUrl;
import app.phishing.model.UrlPattern;

import java.io.Serializable;

import recycler.RecyclerAdapter;

public final class ResultItemClickListener implements View.OnClickListener {
    // 0 opens a history entry, any other value opens a suggested domain in the browser
    public final int kind;
    public final RecyclerAdapter adapter;
    /**
     * Holds a BookmarkedUrl for kind 0 and a UrlPattern for any other kind.
     */
    public final Serializable item;

    public ResultItemClickListener(RecyclerAdapter adapter, Serializable item, int i) {
        this.kind = i;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Serializable item = this.item;
        RecyclerAdapter adapter = this.adapter;
        switch (kind) {
            case 0:
                HistoryAdapter historyAdapter = (HistoryAdapter) adapter;
                BookmarkedUrl bookmarkedUrl = (BookmarkedUrl) item;
                HistoryHost p = historyAdapter.host;
                if (p != null) {
                    HistoryActivity activity = (HistoryActivity) p;
                    Intent intent = new Intent(activity, ResultActivity.class);
                    // The URL is passed under the extra key "url".
                    intent.putExtra("url", bookmarkedUrl.url);
                    activity.startActivity(intent);
                    break;
                }
                break;
            default:
                SuggestionAdapter suggestionAdapter = (SuggestionAdapter) adapter;
                UrlPattern pattern = (UrlPattern) item;
                ResultHost resultHost = suggestionAdapter.activity;
                if (resultHost != null) {
                    ResultActivity activity2 = (ResultActivity) resultHost;
                    try {
                        activity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + pattern.domain)));
                        break;
                    } catch (Exception unused) {
                        // A failed launch only shows a toast; the screen stays as it was.
                        Toast.makeText(activity2, R.string.no_browser_app, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                break;
        }
    }
}
