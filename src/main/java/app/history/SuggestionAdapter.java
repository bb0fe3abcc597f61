/*
 * Lists suggested domains, showing each domain with its brand name. A tap is passed to
 * ResultItemClickListener with kind 1, which opens the domain in a browser through the
 * ResultActivity held here.
 */
package app.history;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.ResultActivity;

import app.phishing.model.UrlPattern;

import java.util.List;

import recycler.RecyclerAdapter;
import recycler.RecyclerViewHolder;

public final class SuggestionAdapter extends RecyclerAdapter {
    public final ResultHost activity;
    /**
     * Holds UrlPattern entries and may be null, in which case the count is 0 and nothing is bound.
     */
    public final List suggestions;

    public SuggestionAdapter(List list, ResultActivity resultActivity) {
        this.suggestions = list;
        this.activity = resultActivity;
    }

    @Override
    public final int getItemCount() {
        List list = this.suggestions;
        return list == null ? 0 : list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerViewHolder holder, int i) {
        SuggestionViewHolder suggestionHolder = (SuggestionViewHolder) holder;
        UrlPattern suggestion = (UrlPattern) this.suggestions.get(i);
        suggestionHolder.suggestedDomainText.setText(suggestion.domain);
        suggestionHolder.brandNameText.setText(suggestion.brandName);
        // Kind 1 sends the tap down the browser path of the listener. It is rebuilt on each bind
        // so recycled rows open the domain they now show.
        suggestionHolder.itemView.setOnClickListener(new ResultItemClickListener(this, suggestion, 1));
    }

    @Override
    public final RecyclerViewHolder onCreateViewHolder(RecyclerView recyclerView) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new SuggestionViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_suggestion, recyclerView, false));
    }
}
