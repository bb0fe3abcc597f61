package chips;

import androidx.annotation.NonNull;

import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A chip group's checked-state listener that takes the checked chip ids as a list.
 */
public interface CheckedChipsListener extends ChipGroup.OnCheckedStateChangeListener {

    void onCheckedChanged(ArrayList checkedIds);

    @Override
    default void onCheckedChanged(@NonNull ChipGroup group, @NonNull List<Integer> checkedIds) {
        // Each change hands over a fresh mutable copy; it is empty when no chip is checked.
        onCheckedChanged(new ArrayList<>(checkedIds));
    }
}
