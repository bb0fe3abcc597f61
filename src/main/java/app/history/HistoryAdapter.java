/*
 * Binds saved link-check entries into RecyclerView rows. Each row shows the URL and domain, a
 * label, icon and colour chosen from the entry's result type, the formatted check time and a
 * bookmark icon. The bookmark and delete buttons pass clicks to HistoryItemClickListener with
 * kinds 0 and 1, and a tap on the row goes to ResultItemClickListener with kind 0. Those listeners
 * reach the screen through host and may change the items list and call notify methods, so the
 * count and each bind read the list afresh.
 */
package app.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;

import enums.EnumOrdinals;

import app.phishing.model.BookmarkedUrl;

import recycler.RecyclerAdapter;
import recycler.RecyclerViewHolder;


public final class HistoryAdapter extends RecyclerAdapter {
    public final Context context;
    /**
     * Built once and reused for every bind; it gives abbreviated month, two-digit day, four-digit
     * year and 24-hour time, with month names from the device's default locale.
     */
    public final SimpleDateFormat dateFormat;
    /**
     * May be null; every listener checks it and does nothing when it is.
     */
    public final HistoryHost host;
    /**
     * Holds BookmarkedUrl entries and may be null. In bookmarks-only mode HistoryItemClickListener
     * removes entries from this same list.
     */
    public List items;

    public HistoryAdapter(Context context, ArrayList arrayList, HistoryHost historyHost) {
        this.context = context;
        this.items = arrayList;
        this.host = historyHost;
        this.dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
    }

    @Override
    public final int getItemCount() {
        List list = this.items;
        // A null list counts as empty, so the RecyclerView shows no rows and never calls bind.
        return list == null ? 0 : list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerViewHolder holder, int i) {
        int color;
        Drawable drawable;
        int stringResId;
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        BookmarkedUrl url = (BookmarkedUrl) this.items.get(i);
        historyHolder.urlText.setText(url.url);
        historyHolder.domainText.setText(url.domain);
        // The ordinal picks the style: 0 is green check and safe label, 1 is yellow warning and
        // suspicious, 2 is red error and phishing, and any other ordinal falls through to gray
        // info and invalid.
        int typeIndex = EnumOrdinals.ordinal(url.resultType);
        Context context = this.context;
        TextView resultTypeText = historyHolder.resultTypeText;
        if (typeIndex != 0) {
            if (typeIndex != 1) {
                if (typeIndex != 2) {
                    color = ContextCompat.getColor(context, R.color.invalid_gray);
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_info);
                    stringResId = R.string.invalid_url;
                } else {
                    color = ContextCompat.getColor(context, R.color.phishing_red);
                    drawable = ContextCompat.getDrawable(context, R.drawable.ic_error);
                    stringResId = R.string.phishing_url;
                }
            } else {
                color = ContextCompat.getColor(context, R.color.suspicious_yellow);
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_warning);
                stringResId = R.string.suspicious_url;
            }
        } else {
            color = ContextCompat.getColor(context, R.color.safe_green);
            drawable = ContextCompat.getDrawable(context, R.drawable.ic_check_circle);
            stringResId = R.string.safe_url;
        }
        resultTypeText.setText(stringResId);
        historyHolder.statusIcon.setImageDrawable(drawable);
        resultTypeText.setTextColor(color);
        historyHolder.dateText.setText(this.dateFormat.format(url.checkDate));
        // The icon follows the entry's current flag. The bookmark listener writes the new flag
        // into the list and calls notifyItemChanged, which runs this bind again and swaps the
        // icon.
        historyHolder.bookmarkButton.setImageResource(url.bookmarked ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark_border);
        // The listeners are created again on every bind, so a recycled row's buttons act on the
        // entry it shows now, not on the entry it showed before.
        historyHolder.bookmarkButton.setOnClickListener(new HistoryItemClickListener(this, url, historyHolder, 0));
        historyHolder.deleteButton.setOnClickListener(new HistoryItemClickListener(this, url, historyHolder, 1));
        historyHolder.itemView.setOnClickListener(new ResultItemClickListener(this, url, 0));
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(RecyclerView recyclerView) {
        // Passing the RecyclerView as parent gives the row its layout params. attachToRoot is
        // false because the RecyclerView adds the view itself.
        return new HistoryViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_history, recyclerView, false));
    }
}
