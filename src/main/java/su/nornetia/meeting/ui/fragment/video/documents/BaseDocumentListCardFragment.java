/*
 * Shared base for document card screens: it inflates one layout holding a list and a grid, both
 * fed the same entries through two adapters that differ only in row or cell style. Radio buttons
 * switch which of the two is visible, and a progress view and an empty placeholder are toggled
 * around the lists. Subclasses push data with setItems, refresh bound rows with
 * notifyItemsInvalidated and attach click handling with setOnItemClickListener. The last two do
 * nothing while the views are null, so they only work between onCreateCardView and onDestroyView.
 */
package su.nornetia.meeting.ui.fragment.video.documents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.model.documents.DocumentEntry;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.view.DocumentView;
import su.nornetia.meeting.ui.view.ProgressContainerView;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.image.LruDrawableCache;

public abstract class BaseDocumentListCardFragment extends CardFragment {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, which fits in int arithmetic before widening to long.
     */
    protected static final long MAX_FILE_UPLOAD_SIZE = 100 * 1024 * 1024;

    /**
     * Each instance owns its own drawable cache, so the list and the grid do not share decoded
     * images.
     */
    private class DocumentListAdapter extends BaseListAdapter<DocumentEntry> {
        private final DocumentView.Style style;
        private final LruDrawableCache cache;

        private DocumentListAdapter(DocumentView.Style style) {
            this.style = style;
            this.cache = new LruDrawableCache();
        }

        @Override
        public void setItems(List<DocumentEntry> items) {
            // Sorting a copy leaves the caller's list in its original order; Collections.sort
            // requires DocumentEntry to be Comparable and uses that natural order.
            ArrayList<DocumentEntry> sortedItems = new ArrayList<>();
            sortedItems.addAll(items);
            Collections.sort(sortedItems);
            super.setItems(sortedItems);
        }

        @Override
        protected View createView(View view, int position) {
            // Always builds a new DocumentView with this adapter's style and cache; the view
            // argument is not used here.
            return new DocumentView(getContext(), style, cache);
        }

        @Override
        protected void updateView(DocumentEntry item, View view) {
            ((DocumentView) view).setEntry(item);
        }

        @Override
        public long getItemId(int position) {
            DocumentEntry entry = getItem(position);
            return entry.getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    /**
     * Both adapters receive the same documents in setItems; ROW style backs the list and CELL
     * style backs the grid.
     */
    protected final DocumentListAdapter listAdapter = new DocumentListAdapter(DocumentView.Style.ROW);
    protected final DocumentListAdapter gridAdapter = new DocumentListAdapter(DocumentView.Style.CELL);
    protected GridView gridView;
    protected ListView listView;
    private View emptyListView;
    private View containerLists;
    private ProgressContainerView progressContainerView;

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        this.listView = (ListView) view.findViewById(R.id.list);
        this.listView.setAdapter(listAdapter);
        this.gridView = (GridView) view.findViewById(R.id.grid);
        this.gridView.setAdapter(gridAdapter);
        this.emptyListView = view.findViewById(R.id.emptyListContainer);
        this.progressContainerView = (ProgressContainerView) view.findViewById(R.id.containerProgress);
        // The progress indicator starts on and stays on until a subclass calls setProgress(false).
        this.progressContainerView.setProgress(true, false);
        this.containerLists = view.findViewById(R.id.listsContainer);
        final RadioButton radioPreview = (RadioButton) view.findViewById(R.id.radioPreview);
        final RadioButton radioList = (RadioButton) view.findViewById(R.id.radioList);
        // Grid (preview) mode is forced only on first creation; on a restore the mode is left to
        // the radio listeners below.
        if (savedInstanceState == null) {
            radioPreview.setChecked(true);
            setPreviewMode(true);
        }
        radioPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only the newly checked button acts; the unchecked partner's event is ignored, so
                // each switch calls setPreviewMode once.
                if (isChecked) {
                    setPreviewMode(true);
                }
            }
        });
        radioList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    setPreviewMode(false);
                }
            }
        });

        // Applies the empty or non-empty state for items the adapter already holds, for example
        // after the view is recreated.
        updateVisibility(listAdapter.getItems());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view references turns later setProgress, setPreviewMode and
        // notifyItemsInvalidated calls into no-ops through their null checks.
        this.progressContainerView = null;
        this.emptyListView = null;
        this.gridView = null;
        this.listView = null;
    }

    /**
     * Re-binds only the child views currently attached, without changing adapter data; this
     * requires both widgets to exist.
     */
    protected void notifyItemsInvalidated() {
        if (listView != null && gridView != null) {
            updateViewsInList(gridView);
            updateViewsInList(listView);
        }
    }


    private void updateViewsInList(ViewGroup list) {
        int childCount = list.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = list.getChildAt(i);
            // Children that are not DocumentView are skipped.
            if (child instanceof DocumentView) {
                ((DocumentView) child).update();
            }
        }
    }

    @Override
    public boolean isModal() {
        return true;
    }

    protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (gridView != null) {
            gridView.setOnItemClickListener(listener);
        }
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    /**
     * true shows the grid and hides the list; false does the reverse.
     */
    private void setPreviewMode(boolean preview) {
        if (listView != null && gridView != null) {
            listView.setVisibility(preview ? View.GONE : View.VISIBLE);
            gridView.setVisibility(preview ? View.VISIBLE : View.GONE);
        }
    }

    protected void setProgress(boolean progress) {
        if (progressContainerView != null) {
            progressContainerView.setProgress(progress);
        }
    }

    protected void setItems(List<DocumentEntry> documents) {
        // Visibility is decided from the incoming list before the adapters copy and sort it.
        updateVisibility(documents);
        listAdapter.setItems(documents);
        gridAdapter.setItems(documents);
    }

    private void updateVisibility(List<DocumentEntry> documents) {
        if (emptyListView != null && containerLists != null) {
            // With zero items the placeholder shows and the lists turn INVISIBLE, keeping their
            // layout space; with one or more the reverse.
            emptyListView.setVisibility(documents.size() > 0 ? View.INVISIBLE : View.VISIBLE);
            containerLists.setVisibility(documents.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
