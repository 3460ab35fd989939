package su.nornetia.meeting.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.BackHandler;
import su.nornetia.meeting.ui.view.CustomActionView;
import su.nornetia.meeting.util.AndroidUtils;
import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.Throttler;

/**
 * Common shell of the phone main screens (rooms, contacts). It puts a CustomActionView into the
 * action bar with a search icon plus the subclass's icons. Search replaces the action view's main
 * view with a text field, and the typed query reaches the subclass through onApplyQuery,
 * throttled. Back closes the search.
 */
public abstract class BaseMainPhoneFragment extends IVCSFragment implements BackHandler {

    private static final String EXTRA_QUERY = "extra_query";
    private static final String EXTRA_SEARCH_SHOWN = "extra_search_shown";

    private final Throttler throttler = new Throttler(500);
    private CustomActionView customActionView;
    private boolean isSearchShown;
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            query = savedInstanceState.getString(EXTRA_QUERY);
            isSearchShown = savedInstanceState.getBoolean(EXTRA_SEARCH_SHOWN);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        customActionView = new CustomActionView(getActivity());
        onCreateCustomActionViewItems(customActionView);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(customActionView,
                    new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View mainView = onCreateMainView(inflater, container, savedInstanceState);
        // A search open before recreation is shown again at once.
        if (isSearchShown) {
            showSearch(true, false, true);
        }
        return mainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_QUERY, query);
        outState.putBoolean(EXTRA_SEARCH_SHOWN, isSearchShown);
    }

    @Override
    public void onDestroyView() {
        // Restores home and up, which search hides.
        showMenuAccessor(true);
        customActionView = null;
        super.onDestroyView();
    }

    /**
     * Closes the search. Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBack() {
        if (isSearchShown) {
            showSearch(false, true, false);
            return true;
        }
        return false;
    }

    /**
     * The main content of the screen, below the action bar.
     */
    protected abstract View onCreateMainView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Called with a new query, at most once per throttle period while the user types. Null when
     * the search is closed.
     */
    protected abstract void onApplyQuery(String query);

    /**
     * Lets a subclass set up the search field, for example its hint.
     */
    protected void onSearchViewCreated(EditText searchView) {
    }

    /**
     * Adds the action bar icons. The base adds the search icon; subclasses call super first and
     * add their own.
     */
    protected void onCreateCustomActionViewItems(CustomActionView customActionView) {
        customActionView.addIcon(R.drawable.selector_action_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(true, true, false);
            }
        });
    }

    /**
     * The current search query; null or empty when nothing is searched.
     */
    protected String getQuery() {
        return query;
    }

    private void showSearch(boolean isSearchShown, boolean animate, boolean force) {
        if (this.isSearchShown != isSearchShown || force) {
            this.isSearchShown = isSearchShown;
            if (isSearchShown) {
                if (customActionView != null) {
                    customActionView.setMainView(createSearchView(), true, animate);
                }
                showMenuAccessor(false);
            } else {
                // Leaving search drops the query.
                boolean hadQuery = Strings.isNotNullOrEmpty(query);
                query = null;
                if (customActionView != null) {
                    customActionView.clearMainView(true);
                }
                if (getView() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                showMenuAccessor(true);
                if (hadQuery) {
                    onApplyQuery(null);
                }
            }
        }
    }

    private void showMenuAccessor(boolean isShown) {
        if ((getActivity() != null) && (getActivity().getActionBar() != null)) {
            getActivity().getActionBar().setDisplayShowHomeEnabled(isShown);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(isShown);
        }
    }

    private EditText createSearchView() {
        EditText searchText = new EditText(getActivity());
        searchText.setText(Strings.indemnify(query));
        searchText.addTextChangedListener(new SearchTextChangedListener());
        searchText.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp of left padding, converted to pixels.
        searchText.setPadding((int) (AndroidUtils.getPixelsInDip(getActivity()) * 16.0f), 0, 0, 0);
        searchText.setBackgroundColor(Color.TRANSPARENT);
        searchText.setMaxLines(1);
        searchText.setSingleLine();
        searchText.setEllipsize(TextUtils.TruncateAt.END);
        searchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        searchText.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.nlDisabledText));
        onSearchViewCreated(searchText);
        searchText.requestFocus();
        return searchText;
    }

    private class SearchTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            final String text = Strings.indemnify(s).trim();
            throttler.run(new Runnable() {
                @Override
                public void run() {
                    // The search may have been closed meanwhile.
                    if (isSearchShown && !text.equals(Strings.indemnify(query))) {
                        query = text;
                        onApplyQuery(query);
                    }
                }
            });
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
