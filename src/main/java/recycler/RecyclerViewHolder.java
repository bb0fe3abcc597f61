package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder type of RecyclerAdapter.
 */
public abstract class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * RecyclerView.ViewHolder rejects a null itemView.
     */
    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
