/*
 * Finds the domain and brand-name text views of an item_suggestion row once, for SuggestionAdapter
 * to fill on each bind.
 */
package app.history;

import android.view.View;
import android.widget.TextView;

import com.valrolio.safelinkchecker.R;

import recycler.RecyclerViewHolder;

public final class SuggestionViewHolder extends RecyclerViewHolder {
    public final TextView brandNameText;
    public final TextView suggestedDomainText;

    public SuggestionViewHolder(View view) {
        super(view);
        this.suggestedDomainText = (TextView) view.findViewById(R.id.tvSuggestedDomain);
        this.brandNameText = (TextView) view.findViewById(R.id.tvBrandName);
    }
}
