/*
 * Handles clicks on the history screen's clear button and floating action buttons, with kind
 * choosing the action. Kind 0 asks for confirmation and hands the yes button to a
 * HistoryDialogClickListener of kind 2. Kind 1 toggles the FAB menu through the activity's
 * fabMenuOpen flag; on open it animates the export and import buttons in and queues a short
 * snackbar. The other kinds close the menu and offer a two-item JSON or database list, whose
 * choice goes to a HistoryDialogClickListener of kind 0 or 1.
 */
package app.listeners;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.SnackbarContentLayout;
import com.valrolio.safelinkchecker.R;
import com.valrolio.safelinkchecker.activities.HistoryActivity;

import accessibility.TimeoutHelper;

import messagebar.MessageBar;
import messagebar.MessageBarCallback;
import messagebar.MessageBarManager;
import messagebar.MessageBarRecord;

import androidx.appcompat.app.AlertDialog;

// Click listener for the history screen's buttons and FABs
public final class HistoryFabClickListener implements View.OnClickListener {
    /**
     * 0 is the clear button, 1 the main FAB toggle, 2 the export FAB; any other value is the
     * import FAB.
     */
    public final int kind;
    public final HistoryActivity activity;

    public HistoryFabClickListener(HistoryActivity historyActivity, int i) {
        this.kind = i;
        this.activity = historyActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AlertDialog.Builder clearDialog = new AlertDialog.Builder(this.activity);
                clearDialog.setTitle(R.string.clear_history);
                // The message depends on bookmarksOnly as read at click time, matching what the
                // kind 2 listener will clear.
                clearDialog.setMessage(this.activity.bookmarksOnly ?
                    R.string.confirm_clear_bookmarks :
                    R.string.confirm_clear_history);
                clearDialog.setPositiveButton(android.R.string.yes, new HistoryDialogClickListener(this.activity, 2));
                // A null listener means No only closes the dialog.
                clearDialog.setNegativeButton(android.R.string.no, null);
                clearDialog.show();
                break;
            case 1:
                // fabMenuOpen decides between opening here and calling collapseFabMenu; it is set
                // true only after the open animations start.
                if (!this.activity.fabMenuOpen) {
                    this.activity.fabExport.show();
                    this.activity.fabImport.show();
                    // Alpha and scale are zeroed after show, so the animators start from an
                    // invisible, collapsed button.
                    this.activity.fabExport.setAlpha(0f);
                    this.activity.fabExport.setScaleX(0f);
                    this.activity.fabExport.setScaleY(0f);
                    this.activity.fabImport.setAlpha(0f);
                    this.activity.fabImport.setScaleX(0f);
                    this.activity.fabImport.setScaleY(0f);
                    ObjectAnimator.ofFloat(this.activity.fabExport, "alpha", 0f, 1f).setDuration(300L).start();
                    ObjectAnimator fabExportAnimX = ObjectAnimator.ofFloat(this.activity.fabExport, "scaleX", 0f, 1f);
                    ObjectAnimator fabExportAnimY = ObjectAnimator.ofFloat(this.activity.fabExport, "scaleY", 0f, 1f);
                    fabExportAnimX.setDuration(300L);
                    fabExportAnimY.setDuration(300L);
                    // OvershootInterpolator lets each scale briefly pass 1 before settling back,
                    // which gives a pop.
                    fabExportAnimX.setInterpolator(new OvershootInterpolator());
                    fabExportAnimY.setInterpolator(new OvershootInterpolator());
                    fabExportAnimX.start();
                    fabExportAnimY.start();
                    ObjectAnimator.ofFloat(this.activity.fabImport, "alpha", 0f, 1f).setDuration(300L).start();
                    ObjectAnimator fabImportAnimX = ObjectAnimator.ofFloat(this.activity.fabImport, "scaleX", 0f, 1f);
                    ObjectAnimator fabImportAnimY = ObjectAnimator.ofFloat(this.activity.fabImport, "scaleY", 0f, 1f);
                    fabImportAnimX.setDuration(300L);
                    fabImportAnimY.setDuration(300L);
                    fabImportAnimX.setInterpolator(new OvershootInterpolator());
                    fabImportAnimY.setInterpolator(new OvershootInterpolator());
                    // Only the import button's scale animators are delayed 50 ms. Its alpha starts
                    // at once, so it fades in while its growth lags behind the export button's.
                    long delay = 50L;
                    fabImportAnimX.setStartDelay(delay);
                    fabImportAnimY.setStartDelay(delay);
                    fabImportAnimX.start();
                    fabImportAnimY.start();
                    // The main FAB shows a close icon while the menu is open.
                    this.activity.fabMain.setImageResource(R.drawable.ic_close);
                    this.activity.fabMenuOpen = true;
                    // Show a snackbar announcing the expanded menu
                    View anchorView = this.activity.fabMain;
                    CharSequence text = anchorView.getResources().getText(R.string.fab_expanded);
                    ViewGroup findSuitableParent = null;
                    View v = anchorView;
                    // Walk up to a CoordinatorLayout or the content view, remembering FrameLayouts on the way
                    while (true) {
                        if (v instanceof CoordinatorLayout) {
                            findSuitableParent = (ViewGroup) v;
                            break;
                        }
                        if (v instanceof FrameLayout) {
                            // android.R.id.content ends the search, while other FrameLayouts are
                            // only fallbacks, each overwriting the one before. For fabMain in
                            // FrameLayout A inside a LinearLayout inside the content frame, A is
                            // stored first and then replaced by the content frame.
                            if (v.getId() == android.R.id.content) {
                                findSuitableParent = (ViewGroup) v;
                                break;
                            } else {
                                findSuitableParent = (ViewGroup) v;
                            }
                        }
                        // A parent that is not a View, such as the view root, ends the walk, as
                        // does having no parent; the result is then the last fallback, which may
                        // be null.
                        ViewParent parent = v.getParent();
                        if (parent instanceof View) {
                            v = (View) parent;
                        } else {
                            v = null;
                        }
                        if (v == null) {
                            break;
                        }
                    }
                    if (findSuitableParent != null) {
                        Context context = findSuitableParent.getContext();
                        LayoutInflater inflater = LayoutInflater.from(context);
                        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(MessageBar.THEME_ATTRS);
                        int resourceId = obtainStyledAttributes.getResourceId(0, -1);
                        int resourceId2 = obtainStyledAttributes.getResourceId(1, -1);
                        obtainStyledAttributes.recycle();
                        // The material snackbar layout is used only when both theme attributes
                        // resolve; if either is missing (-1), the design layout is selected.
                        boolean useMaterialLayout = resourceId != -1 && resourceId2 != -1;
                        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) inflater.inflate(useMaterialLayout ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, findSuitableParent, false);
                        // The inflated layout is passed to MessageBar as both arguments after the
                        // parent, and the text then goes into the bar view's first child.
                        MessageBar messageBar = new MessageBar(context, findSuitableParent, snackbarContentLayout, snackbarContentLayout);
                        ((SnackbarContentLayout) messageBar.view.getChildAt(0)).getMessageView().setText(text);
                        messageBar.duration = MessageBar.LENGTH_SHORT;
                        MessageBarManager manager = MessageBarManager.getInstance();
                        int duration = messageBar.duration;
                        int timeout = MessageBar.LENGTH_INDEFINITE;
                        // LENGTH_INDEFINITE is kept as is. On Android Q and newer, other durations
                        // pass through TimeoutHelper with the bar's accessibility manager; older
                        // versions use the duration unchanged.
                        if (duration != MessageBar.LENGTH_INDEFINITE) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                timeout = TimeoutHelper.recommendedTimeout(messageBar.accessibilityManager, duration);
                            } else {
                                timeout = duration;
                            }
                        }
                        MessageBarCallback callback = messageBar.managerCallback;
                        // The manager's current and next records are read and changed here under
                        // the manager's lock.
                        synchronized (manager.lock) {
                            // If this bar is already showing, only its timeout is renewed: the new
                            // duration is stored, pending messages for the record are removed and
                            // a fresh timeout is scheduled.
                            if (manager.isCurrent(callback)) {
                                MessageBarRecord current = manager.current;
                                current.duration = timeout;
                                manager.handler.removeCallbacksAndMessages(current);
                                manager.scheduleTimeout(manager.current);
                            } else {
                                MessageBarRecord next = manager.next;
                                // A bar already queued next has its duration updated; otherwise it
                                // replaces whatever record was queued.
                                boolean isNext = next != null && callback != null && next.callback.get() == callback;
                                if (isNext) {
                                    manager.next.duration = timeout;
                                } else {
                                    manager.next = new MessageBarRecord(timeout, callback);
                                }
                                MessageBarRecord shown = manager.current;
                                // When nothing is showing, or when cancelRecord returns false for
                                // the shown record, current is cleared and the queued bar is shown
                                // at once; when cancelRecord returns true, nothing more is done
                                // here.
                                if (shown == null || !manager.cancelRecord(shown, MessageBar.BaseCallback.DISMISS_EVENT_CONSECUTIVE)) {
                                    manager.current = null;
                                    manager.showNext();
                                }
                            }
                        }
                    } else {
                        // Reached when the walk found no CoordinatorLayout and no FrameLayout at
                        // all; the exception escapes onClick after the menu has already been
                        // marked open.
                        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                    }
                } else {
                    // A click while the menu is open collapses it instead.
                    this.activity.collapseFabMenu();
                }
                break;
            case 2:
                // The menu is collapsed before the dialog is shown.
                this.activity.collapseFabMenu();
                // Item order matters: index 0 is JSON and 1 is the database, matching the option
                // cases of the kind 0 listener.
                String[] items_export = new String[2];
                items_export[0] = this.activity.getString(R.string.export_json_fab);
                items_export[1] = this.activity.getString(R.string.export_db_fab);
                AlertDialog.Builder exportDialog = new AlertDialog.Builder(this.activity);
                exportDialog.setTitle(R.string.export_history);
                exportDialog.setItems(items_export, new HistoryDialogClickListener(this.activity, 0));
                exportDialog.setNegativeButton(android.R.string.cancel, null);
                exportDialog.show();
                break;
            default: // case 3
                // As with export, index 0 is JSON and 1 is the database, matching the kind 1
                // listener's option cases.
                this.activity.collapseFabMenu();
                String[] items_import = new String[2];
                items_import[0] = this.activity.getString(R.string.import_json_fab);
                items_import[1] = this.activity.getString(R.string.import_db_fab);
                AlertDialog.Builder importDialog = new AlertDialog.Builder(this.activity);
                importDialog.setTitle(R.string.import_history);
                importDialog.setItems(items_import, new HistoryDialogClickListener(this.activity, 1));
                importDialog.setNegativeButton(android.R.string.cancel, null);
                importDialog.show();
                break;
        }
    }
}
