/*
 * Shows saved link-check history in a list that the user can narrow by search text, a bookmarks
 * tab and result-type chips. onCreate binds the views and opens the database helper. It registers
 * four file launchers for export and import, and attaches listeners that all receive this
 * activity. refreshList reads the shared fields query, bookmarksOnly and resultFilter, turns them
 * into one selection, reloads entries and hands the new list to the adapter. The floating buttons
 * form a small export and import menu, which collapseFabMenu animates away. lifecycleHandle, if
 * set, follows the activity's destroy, pause and resume.
 */
package com.valrolio.safelinkchecker.activities;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.listeners.AdSetupTask;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SearchView;
import app.phishing.model.ResultTypeNames;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.valrolio.safelinkchecker.R;

import androidx.appcompat.app.AppCompatActivity;
import base.SearchQueryListener;

import app.history.HistoryAdapter;
import app.history.HistoryHost;

import insets.EdgeToEdgeListener;

import app.listeners.HistoryFabClickListener;
import app.listeners.HistoryFileResultCallback;

import app.urls.db.UrlHistoryDbHelper;

import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;

import util.UrlUtils;

import tabs.TabListener;

import androidx.recyclerview.widget.DividerItemDecoration;

import androidx.core.content.ContextCompat;

import ads.LifecycleController;
import app.listeners.DeferredStep;

public class HistoryActivity extends AppCompatActivity implements HistoryHost {
    /**
     * This value of resultFilter means no result-type filter: refreshList adds a result_type
     * condition only when the filter differs from it.
     */
    public static final int ALL_FILTERS = 0;
    public ActivityResultLauncher binaryFileLauncher;
    public Chip allChip;
    public TabLayout tabs;
    public UrlHistoryDbHelper database;
    public FloatingActionButton clearAllButton;
    /**
     * The query starts empty, so the first refreshList lists everything. Once the query is
     * non-empty, it takes priority over resultFilter.
     */
    public String query = "";
    public RecyclerView historyList;
    public SearchView searchView;
    public ChipGroup filterGroup;
    /**
     * refreshList replaces this list with a fresh one and points the adapter at the new instance;
     * the old list is not updated in place.
     */
    public ArrayList entries;
    public HistoryAdapter historyAdapter;
    public TextView emptyText;
    /**
     * When true, every selection in refreshList also requires is_bookmarked = 1.
     */
    public boolean bookmarksOnly = false;
    public ActivityResultLauncher jsonFileLauncher;
    public ActivityResultLauncher jsonImportLauncher;
    public ActivityResultLauncher dbImportLauncher;
    public FloatingActionButton fabMain;
    public FloatingActionButton fabExport;
    public FloatingActionButton fabImport;
    public FrameLayout adContainer;
    /**
     * collapseFabMenu sets this to false after it starts the hide animation.
     */
    public boolean fabMenuOpen = false;
    /**
     * Nothing in this class assigns it, so each lifecycle callback checks it for null before
     * forwarding.
     */
    public LifecycleController lifecycleHandle;
    public int resultFilter = ALL_FILTERS;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_history);
        UrlUtils.applyInsets(this, new EdgeToEdgeListener(1));
        this.adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Posting delays the ad setup until the container is attached and the current UI message
        // has finished, so the rest of onCreate runs first.
        this.adContainer.post(new AdSetupTask(18, this));
        this.database = new UrlHistoryDbHelper(this);
        this.historyList = (RecyclerView) findViewById(R.id.recyclerView);
        this.emptyText = (TextView) findViewById(R.id.tvEmptyState);
        this.tabs = (TabLayout) findViewById(R.id.tabLayout);
        this.searchView = (SearchView) findViewById(R.id.searchView);
        this.filterGroup = (ChipGroup) findViewById(R.id.filterChipGroup);
        this.allChip = (Chip) findViewById(R.id.chipAll);
        Chip chipSafe = (Chip) findViewById(R.id.chipSafe);
        Chip chipSuspicious = (Chip) findViewById(R.id.chipSuspicious);
        Chip chipPhishing = (Chip) findViewById(R.id.chipPhishing);
        Chip chipInvalid = (Chip) findViewById(R.id.chipInvalid);
        this.clearAllButton = (FloatingActionButton) findViewById(R.id.fbclearall);
        this.historyList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.item_divider);
        // getDrawable returns null for an unresolvable resource. Failing here with a clear message
        // stops null from reaching setDrawable, which also rejects null.
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        itemDecoration.setDrawable(drawable);
        this.historyList.addItemDecoration(itemDecoration);
        // The list starts empty, and the adapter holds this same instance until refreshList swaps
        // in query results.
        this.entries = new ArrayList();
        this.historyAdapter = new HistoryAdapter(this, this.entries, this);
        this.historyList.setAdapter(this.historyAdapter);
        this.fabMain = (FloatingActionButton) findViewById(R.id.fabMain);
        this.fabExport = (FloatingActionButton) findViewById(R.id.fabExport);
        this.fabImport = (FloatingActionButton) findViewById(R.id.fabImport);
        // Export and import start hidden, so only the main button shows until the menu opens.
        this.fabExport.hide();
        this.fabImport.hide();
        this.clearAllButton.setOnClickListener(new HistoryFabClickListener(this, 0));
        // All launchers are registered here because registerForActivityResult has to be called
        // before the activity reaches STARTED. One callback class serves all four launchers, told
        // apart by the integers 0 to 3.
        ActivityResultContracts.CreateDocument jsonContract = new ActivityResultContracts.CreateDocument("application/json");
        this.jsonFileLauncher = registerForActivityResult(jsonContract, new HistoryFileResultCallback(this, 0));
        ActivityResultContracts.CreateDocument binaryContract = new ActivityResultContracts.CreateDocument("application/octet-stream");
        this.binaryFileLauncher = registerForActivityResult(binaryContract, new HistoryFileResultCallback(this, 1));
        // GetContent lets the user pick an existing file to import. CreateDocument above lets the
        // user choose where a new file of the given MIME type is written.
        ActivityResultContracts.GetContent resultContract = new ActivityResultContracts.GetContent();
        this.jsonImportLauncher = registerForActivityResult(resultContract, new HistoryFileResultCallback(this, 2));
        ActivityResultContracts.GetContent resultContract2 = new ActivityResultContracts.GetContent();
        this.dbImportLauncher = registerForActivityResult(resultContract2, new HistoryFileResultCallback(this, 3));
        TabListener tabListener = new TabListener(this);
        // addOnTabSelectedListener checks first, so the same tab listener is never added twice.
        this.tabs.addOnTabSelectedListener(tabListener);
        this.searchView.setOnQueryTextListener(new SearchQueryListener(27, this));
        // The chip group's checked-state listener reuses the file-callback class with index 4.
        this.filterGroup.setOnCheckedStateChangeListener(new HistoryFileResultCallback(this, 4));
        this.fabMain.setOnClickListener(new HistoryFabClickListener(this, 1));
        this.fabExport.setOnClickListener(new HistoryFabClickListener(this, 2));
        this.fabImport.setOnClickListener(new HistoryFabClickListener(this, 3));
        // The first load runs with an empty query, no bookmark filter and ALL_FILTERS, so it lists
        // every entry, newest check_date first.
        refreshList();
    }

    /**
     * Chooses one selection by priority: search text first, then a result filter, then bookmarks
     * alone, then everything. bookmarksOnly is combined with the first two cases. A non-empty
     * query ignores resultFilter entirely. For example, query "abc" with bookmarksOnly true yields
     * is_bookmarked = ? AND (url LIKE ? OR domain LIKE ?) with arguments 1, %abc%, %abc%. Every
     * branch sorts by check_date DESC.
     */
    public final void refreshList() {
        if (!TextUtils.isEmpty(this.query)) {
            if (this.bookmarksOnly) {
                // The parentheses make the bookmark condition cover both LIKE alternatives;
                // without them, AND would bind before OR. The user text goes in as bound
                // arguments, so quotes are not parsed as SQL, but a typed % or _ still acts as a
                // LIKE wildcard.
                this.entries = this.database.queryHistory("is_bookmarked = ? AND (url LIKE ? OR domain LIKE ?)", new String[]{"1", "%" + this.query + "%", "%" + this.query + "%"}, "check_date DESC");
            } else {
                this.entries = this.database.queryHistory("url LIKE ? OR domain LIKE ?", new String[]{"%" + this.query + "%", "%" + this.query + "%"}, "check_date DESC");
            }
        } else if (this.resultFilter != ALL_FILTERS) {
            if (this.bookmarksOnly) {
                // ResultTypeNames.nameOf turns the filter index into the stored result_type string.
                this.entries = this.database.queryHistory("is_bookmarked = ? AND result_type = ?", new String[]{"1", ResultTypeNames.nameOf(this.resultFilter)}, "check_date DESC");
            } else {
                this.entries = this.database.queryHistory("result_type = ?", new String[]{ResultTypeNames.nameOf(this.resultFilter)}, "check_date DESC");
            }
        } else if (this.bookmarksOnly) {
            this.entries = this.database.queryHistory("is_bookmarked = ?", new String[]{"1"}, "check_date DESC");
        } else {
            // A null selection and null arguments return every row.
            this.entries = this.database.queryHistory(null, null, "check_date DESC");
        }
        // The empty-state text follows the same order. Search text gives no_results, then
        // bookmarks give no_bookmarks, and otherwise no_history is shown. This means a result
        // filter with no matches also shows no_history.
        if (this.entries.isEmpty()) {
            if (!TextUtils.isEmpty(this.query)) {
                this.emptyText.setText(R.string.no_results);
            } else if (this.bookmarksOnly) {
                this.emptyText.setText(R.string.no_bookmarks);
            } else {
                this.emptyText.setText(R.string.no_history);
            }
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
        // The adapter field is pointed at the new list, so the activity and the adapter share one
        // instance. notifyDataSetChanged then redraws every row.
        this.historyAdapter.items = this.entries;
        this.historyAdapter.notifyDataSetChanged();
    }

    /**
     * Fades and shrinks both secondary buttons over 200 ms, with six animators running in
     * parallel. It then posts a deferred step to the export button with the same 200 ms delay, so
     * the step runs once the animations have ended. The main icon switches back at once, and
     * fabMenuOpen is cleared without waiting.
     */
    public final void collapseFabMenu() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this.fabExport, "alpha", 1.0f, 0.0f);
        alphaAnim.setDuration(200L);
        alphaAnim.start();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this.fabExport, "scaleX", 1.0f, 0.0f);
        scaleXAnim.setDuration(200L);
        scaleXAnim.start();
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this.fabExport, "scaleY", 1.0f, 0.0f);
        scaleYAnim.setDuration(200L);
        scaleYAnim.start();
        ObjectAnimator alphaAnimImport = ObjectAnimator.ofFloat(this.fabImport, "alpha", 1.0f, 0.0f);
        alphaAnimImport.setDuration(200L);
        alphaAnimImport.start();
        ObjectAnimator scaleXAnimImport = ObjectAnimator.ofFloat(this.fabImport, "scaleX", 1.0f, 0.0f);
        scaleXAnimImport.setDuration(200L);
        scaleXAnimImport.start();
        ObjectAnimator scaleYAnimImport = ObjectAnimator.ofFloat(this.fabImport, "scaleY", 1.0f, 0.0f);
        scaleYAnimImport.setDuration(200L);
        scaleYAnimImport.start();
        this.fabExport.postDelayed(new DeferredStep(13, this), 200L);
        this.fabMain.setImageResource(R.drawable.ic_data_transfer);
        this.fabMenuOpen = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The call is forwarded only when a controller has been set; otherwise destroy needs no
        // extra work.
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.destroy();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.pause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.lifecycleHandle != null) {
            this.lifecycleHandle.resume();
        }
    }
}
