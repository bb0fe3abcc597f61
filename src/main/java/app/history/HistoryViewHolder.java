/*
 * Looks up the seven views of an inflated item_history row once, so each bind can set them through
 * these fields without searching the view tree.
 */
package app.history;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrolio.safelinkchecker.R;

import recycler.RecyclerViewHolder;

public final class HistoryViewHolder extends RecyclerViewHolder {
    public final ImageButton bookmarkButton;
    public final ImageButton deleteButton;
    public final TextView dateText;
    public final TextView domainText;
    public final ImageView statusIcon;
    public final TextView resultTypeText;
    public final TextView urlText;

    /**
     * findViewById returns null for an id missing from the layout, and the matching field would
     * then fail when the adapter binds.
     */
    public HistoryViewHolder(View view) {
        super(view);
        this.urlText = (TextView) view.findViewById(R.id.tvUrl);
        this.domainText = (TextView) view.findViewById(R.id.tvDomain);
        this.resultTypeText = (TextView) view.findViewById(R.id.tvResultType);
        this.dateText = (TextView) view.findViewById(R.id.tvDate);
        this.statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
        this.bookmarkButton = (ImageButton) view.findViewById(R.id.btnBookmark);
        this.deleteButton = (ImageButton) view.findViewById(R.id.btnDelete);
    }
}
