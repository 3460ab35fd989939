/*
 * Shows the results of one inquiry: a list header with the poll name, the answer count and an
 * optional pie or bar chart, then list rows with one legend entry per chart measure and the
 * free-text answers grouped by text. The inquiry comes from the fragment arguments in onCreate.
 * onCreateCardView builds the views, picks a renderer from the answer type and calls
 * updateAdapters, which rebuilds the chart adapter and the list adapter from the current inquiry.
 * As a session listener, the fragment re-resolves the inquiry by id and rebuilds everything when
 * bit 0x10 of a change set is raised. On bit 4 it leaves if viewing results is no longer allowed.
 * The collapsed-names flag survives adapter rebuilds and is saved in instance state.
 */
package su.nornetia.meeting.ui.fragment.video.polls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import su.nornetia.meeting.R;
import su.nornetia.meeting.charts.model.ChartAdapter;
import su.nornetia.meeting.charts.view.BarRenderer;
import su.nornetia.meeting.charts.view.ChartView;
import su.nornetia.meeting.charts.view.PieRenderer;
import su.nornetia.meeting.charts.view.Renderer;
import su.nornetia.meeting.charts.view.Styler;
import su.nornetia.meeting.charts.view.Styler.Item;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.controller.session.SessionModel;
import su.nornetia.meeting.controller.session.polls.Choice;
import su.nornetia.meeting.controller.session.polls.Inquiry;
import su.nornetia.meeting.soap.inquiry.dto.MobileInquiryAnswerDTO;
import su.nornetia.meeting.soap.inquiry.dto.QuizStateType;
import su.nornetia.meeting.ui.BackHandler;
import su.nornetia.meeting.ui.fragment.CardFragment;
import su.nornetia.meeting.ui.helpers.AlertDialogsHelper;
import su.nornetia.meeting.ui.view.FreeAnswerView;
import su.nornetia.meeting.ui.view.LegendItemView;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

public class InquiryPollResultsFragment extends CardFragment implements SessionController.Listener, BackHandler {
    /** Inquiry whose results are displayed */
    public static final String EXTRA_INQUIRY = "extra_inquiry";
    /** If names in free answers are collapsed */
    private static final String EXTRA_NAMES_COLLAPSED = "extra_names_collapsed";

    // Resolved inquiry
    private Inquiry inquiry;
    // Adapters
    private InquiryResultsChartAdapter chartAdapter;
    /**
     * Stays null until the first updateAdapters call, so the setAdapter in onCreateCardView
     * installs null first; updateAdapters then sets the real adapter.
     */
    private InquiryListAdapter listAdapter;
    // Chart styler
    private CardChartStyler chartStyler;
    // UI elements
    private TextView nameText;
    private TextView resultSummaryText;
    private ListView listView;
    private ChartView chartView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments are handled like a missing inquiry; either way the check below throws.
        Inquiry inquiry = args == null ? null : (Inquiry) args.getParcelable(EXTRA_INQUIRY);
        // Failing here keeps inquiry non-null for every later method, none of which null-checks
        // it.
        if (inquiry == null) throw new NullPointerException("No EXTRA_INQUIRY provided");
        this.inquiry = inquiry;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.poll);
    }

    @Override
    public View onCreateCardView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_inquiry_results, container, false);

        // create header view
        listView = result.findViewById(R.id.list);
        // Inflated against the list for layout params but not attached, because addHeaderView
        // attaches it.
        View header = inflater.inflate(R.layout.view_inquiry_result_header, listView, false);
        nameText = header.findViewById(R.id.textName);
        resultSummaryText = header.findViewById(R.id.textResultsSummary);
        chartView = header.findViewById(R.id.chart);

        // listen to collapse button
        listView.addHeaderView(header);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView counts the header as position 0, so one is subtracted to get the
                // adapter position. A header click gives -1, which getItemViewType reports as
                // TYPE_LEGEND, so it is ignored.
                int itemViewType = listAdapter.getItemViewType(position - 1); // header
                if (itemViewType == InquiryListAdapter.TYPE_FREE_ANSWERS_HEADER) {
                    // In an anonymous poll the flag is forced to collapsed; otherwise each click
                    // on the free-answers header flips it.
                    listAdapter.isNamesCollapsed = inquiry.getPoll().isAnonymous() ? true : !listAdapter.isNamesCollapsed;
                    // Invalidation redraws every row, so each free-answer view and the header text
                    // pick up the new flag.
                    listAdapter.notifyDataSetInvalidated();
                }
            }
        });

        // create chart styler
        Renderer renderer = createChartRenderer();
        // The header styler uses the renderer to choose axis colour and text size; a null renderer
        // gets the bar style.
        chartStyler = new CardChartStyler(getActivity(), renderer);
        // if chart is required
        if (renderer != null) {
            renderer.setTransitionDelayMs(getResources().getInteger(android.R.integer.config_shortAnimTime) + 300);
            chartView.setRenderer(renderer);
            chartView.setStyler(chartStyler);
        } else {
            chartView.setVisibility(View.GONE);
        }

        // Runs only after all header views are assigned, so it can fill the texts and attach the
        // chart; the saved state restores the collapsed flag.
        updateAdapters(savedInstanceState);
        // Registered on each view creation and removed in onDestroyView, pairing the two calls
        // over the view's lifetime.
        Locator.locate(SessionController.class).addWeakListener(this);
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_NAMES_COLLAPSED, listAdapter.isNamesCollapsed);
    }

    @Override
    public boolean onBack() {
        // Back always returns to the initial fragment and reports the event as consumed.
        goBackToInitialFragment();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields makes updateAdapters skip view work if it is reached while no
        // view exists.
        Locator.locate(SessionController.class).removeListener(this);
        resultSummaryText = null;
        nameText = null;
        listView = null;
        chartView = null;
    }

    /**
     * Rebuilds both adapters from the current inquiry field. It is called from onCreateCardView
     * and after model updates, and returns early without an activity because the adapters need a
     * context.
     */
    private void updateAdapters(@Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // static fields
        if (nameText != null) {
            nameText.setText(inquiry.getPoll().getName());
        }
        if (resultSummaryText != null) {
            // The count is the number of answer records of the inquiry.
            resultSummaryText.setText(getResources().getString(R.string.answeredSummary, inquiry.getAllAnswers().size()));
        }
        // create list adapter
        boolean namesCollapsed;
        if (listAdapter == null) {
            // On first build the names start collapsed unless saved state holds false; on later
            // builds the current adapter's flag is kept so a model update does not undo the user's
            // toggle.
            namesCollapsed = savedInstanceState == null || savedInstanceState.getBoolean(EXTRA_NAMES_COLLAPSED, true);
        } else {
            namesCollapsed = listAdapter.isNamesCollapsed;
        }
        // create chart if required
        if (createChartRenderer() != null) {
            chartAdapter = new InquiryResultsChartAdapter(activity, inquiry);
            if (chartView != null) {
                // The existing renderer's transition delay is set to zero before it receives the
                // new data.
                chartView.getRenderer().setTransitionDelayMs(0);
                chartView.setAdapter(chartAdapter);
            }
            // The legend gets its own styler built with a null renderer; measure paints don't
            // depend on the renderer, so legend swatches match the chart colours.
            listAdapter = new InquiryListAdapter(inquiry, chartAdapter, new CardChartStyler(activity, null));
        } else {
            // Without a chart there are no legend rows, and the list holds only free answers.
            listAdapter = new InquiryListAdapter(inquiry, null, null);
        }
        // The kept flag is copied onto the freshly built adapter.
        listAdapter.isNamesCollapsed = namesCollapsed;
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    @Nullable
    private Renderer createChartRenderer() {
        switch (inquiry.getPoll().getAnswerType()) {
        case LIST:
        case LIST_FREE:
            return new PieRenderer();
        case LIST_MULTISELECT:
        case LIST_MULTISELECT_FREE:
            return new BarRenderer();
        default:
            return null;
        }
    }

    @Override
    public void onSetupButtons() {
        getNegativeButton()
            .setText(R.string.back)
            .displayAsHome()
            .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToInitialFragment();
            }
        });
        // Re-answer is offered only when the inquiry allows it and is IN_PROGRESS; onModelChanged
        // calls this method again so visibility follows updates.
        getNeutralButton()
            .setText(R.string.editAnswer)
            .displayAsAction(0)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToReanswer();
                }
            })
            .setVisible(inquiry.isAllowReanswer() && inquiry.getState() == QuizStateType.Value.IN_PROGRESS);
    }

    private void goToReanswer() {
        // The re-answer fragment receives the current inquiry under the same argument key.
        InquiryPollFragment pollReanswerFragment = new InquiryPollFragment();

        pollReanswerFragment.setArguments(new Bundle());
        pollReanswerFragment.getArguments().putParcelable(EXTRA_INQUIRY, inquiry);
        showFragment(pollReanswerFragment);
    }

    @Override
    public void onModelChanged(SessionModel model, int changeSet) {
        if (model == null) return;

        // check if inquiry was updated
        if ((changeSet & 0x10) > 0) {
            Inquiry inquiry = model.findInquiry(this.inquiry.getId());
            if (inquiry != null) {
                this.inquiry = inquiry;
                if (getArguments() != null) {
                    // Updating the arguments makes a recreated fragment start from the latest
                    // inquiry rather than the one it was opened with.
                    getArguments().putParcelable(EXTRA_INQUIRY, this.inquiry);
                }
                updateAdapters(null);
                onSetupButtons();
            }
        }
        // check that inquiry results viewing is allowed
        if ((changeSet & 4) > 0) {
            // Uses the field, which the block above may have just replaced. The listener is
            // removed before the dialog and navigation, so no further model callbacks reach the
            // leaving fragment.
            if (!inquiry.isCanViewResults() && getActivity() != null) {
                Locator.locate(SessionController.class).removeListener(this);
                AlertDialogsHelper.createBuilder(getActivity())
                    .setMessage(R.string.viewInquireResultsProhibited)
                    .setPositiveButton(R.string.ok, null)
                    .show();
                goBackToInitialFragment();
            }
        }
    }

    @Override
    public void onSessionStateChanged(SessionController sender, Object state) { }

    @Override
    public boolean isModal() {
        return true;
    }

    /**
     * Declares free answers with their content and names
     */
    public class FreeAnswerModel {

        private String text;
        /**
         * Holds one entry per answer with this text, in arrival order, with duplicates kept and
         * null for answers without a name.
         */
        private List<String> names = new ArrayList<>();

        private FreeAnswerModel(String text) {
            this.text = text;
        }

        /**
         * Add name to the author list.
         * @param name given owner name (can be {@code null})
         */
        public void addName(@Nullable String name) {
            // Null or empty names are stored as null, so both cases look the same to readers;
            // other names are interned.
            if (Strings.isNullOrEmpty(name)) names.add(null);
            else names.add(name.intern());
        }

        public String getText() {
            return text;
        }

        /**
         * @return list of owner names (can contain {@code null})
         */
        public List<String> getNames() {
            return names;
        }

        /**
         * Return list of owner names with missing names replaced by empty strings
         * @param context current context
         * @return list of non-null owner names
         */
        public List<String> getNames(Context context) {
            // Builds a new list each call, so callers can change it without touching the stored
            // names.
            ArrayList<String> result = new ArrayList<>(names.size());
            for (String name : names) {
                if (name == null) result.add("");
                else result.add(name);
            }
            return result;
        }
    }

    /**
     * Data for the chart which is displayed in poll results
     */
    private class InquiryResultsChartAdapter extends ChartAdapter {

        /** Single chart measure with its name and value */
        private class ChartItem implements Comparable<ChartItem> {
            private String name;
            /**
             * Starts as a raw count and is divided in place into a fraction of all answer records.
             */
            private float value;
            private ChartItem(String name, int value) {
                this.name = name;
                this.value = value;
            }
            @Override
            public int compareTo(@NonNull ChartItem o) {
                // Reversed comparison, so sorting puts larger values first, e.g. 0.6 before 0.2.
                return o.value > value ? 1 : o.value < value ? -1 : 0;
            }
        }

        private List<ChartItem> items;
        /**
         * Sum of raw choice counts, without free answers, taken before the values are turned into
         * fractions.
         */
        private float totalSum;
        /**
         * First holds the answer count used as divisor, then the rounded axis maximum returned by
         * getMaximumWeight.
         */
        private float maxValue;
        /**
         * Stays -1 when no answer has free text, so no measure index matches it.
         */
        private int freeAnswersIndex = -1;

        private InquiryResultsChartAdapter(Context context, Inquiry inquiry) {
            // collect answers
            Map<String, Integer> itemsMap = new HashMap<>();
            for (Choice choice : inquiry.getPoll().getChoices()) {
                // The free-answer choice gets no entry; free text is counted separately below.
                if ("free_answer_id".equals(choice.getId())) continue;
                // Keyed by choice name, so choices with equal names share one entry.
                itemsMap.put(choice.getName(), 0); // initialize all fields
            }

            // sum with free answers
            int freeSum = 0;
            for (MobileInquiryAnswerDTO answer : inquiry.getAllAnswers()) {
                for (String choice : answer.mChoiceAnswers) {
                    // Answers are matched to entries by name string; a string with no entry starts
                    // a new one at 1.
                    Integer value = itemsMap.get(choice);
                    itemsMap.put(choice, (value != null ? value : 0) + 1);
                }
                // Each answer with non-empty free text counts once toward the "other" item.
                if (!Strings.isNullOrEmpty(answer.mFreeTextAnswer)) {
                    freeSum++;
                }
            }
            // process result
            Collection<Map.Entry<String, Integer>> entries = itemsMap.entrySet();
            items = new ArrayList<>(entries.size());
            totalSum = 0;
            // Dividing by the number of answer records gives each choice's share of respondents,
            // e.g. 3 picks out of 4 answers is 0.75. In multi-select polls the shares can add up
            // to more than 1.
            maxValue = 1f * inquiry.getAllAnswers().size();
            for (Map.Entry<String, Integer> entry : entries) {
                // Choices nobody picked are left out of the chart and the legend.
                if (entry.getValue() > 0) {
                    items.add(new ChartItem(entry.getKey(), entry.getValue()));
                    totalSum += entry.getValue();
                }
            }
            for (ChartItem value : items) {
                value.value /= maxValue;
            }

            // sort from max to min
            Collections.sort(items);
            // add free answers
            if (freeSum > 0) {
                freeAnswersIndex = items.size();
                ChartItem freeItem = new ChartItem(context.getString(R.string.other), freeSum);
                freeItem.value /= maxValue;
                items.add(freeItem);
            }

            // Find maximum to make better rendering
            maxValue = 0;
            for (ChartItem value : items) {
                maxValue = Math.max(maxValue, value.value);
            }
            // normalize to 5%-s
            int normalized = (int) Math.ceil(maxValue * 100);
            if (normalized % 5 != 0) {
                normalized += 5 - normalized % 5;
            }
            maxValue = Math.min(1f * normalized / 100, 1f);
        }

        @Override
        public int getMeasureCount() {
            return items.size();
        }

        @Override
        public float getMeasureWeightSum() {
            // Returns raw counts, while getMeasureWeight returns fractions.
            return totalSum;
        }

        @Override
        public float getMaximumWeight() {
            return maxValue;
        }

        @Override
        public int getMeasureId(int index) {
            // Ids come from the name hash, so equal names get equal ids.
            return items.get(index).name.hashCode();
        }

        @Override
        public float getMeasureWeight(int index) {
            return items.get(index).value;
        }

        @Override
        public String getMeasureName(int index) {
            return items.get(index).name;
        }

        /**
         * Get index of pseudo-item containing free answers
         */
        public int getFreeAnswersIndex() {
            return freeAnswersIndex;
        }
    }

    /**
     * Chart drawing styler for result poll fragment
     */
    private class CardChartStyler implements Styler {

        // All styles are set up once in the constructor
        private Paint axisPaint;
        private Paint axisTextPaint;
        private Paint[] measurePaints;
        private Paint freeAnswersPaint;
        private int axisMarkSize;
        private int axisPadding;
        private int measureMaxWidth;
        private int measureCornerRound;

        public CardChartStyler(Context context, Renderer renderer) {
            Resources resources = context.getResources();
            axisPaint = new Paint();
            int textSize;
            // A null or bar renderer gets the axis colour and bar text size; a pie renderer gets
            // the light foreground colour and pie text size.
            if (renderer == null || renderer instanceof BarRenderer) {
                axisPaint.setColor(ContextCompat.getColor(context, R.color.chartAxisColor));
                textSize = resources.getDimensionPixelSize(R.dimen.chartAxisTextSizeBar);
            } else {
                axisPaint.setColor(ContextCompat.getColor(context, R.color.ivcsLightFg));
                textSize = resources.getDimensionPixelSize(R.dimen.chartAxisTextSizePie);
            }
            axisPaint.setStyle(Paint.Style.STROKE);
            axisPaint.setStrokeWidth(resources.getDimensionPixelSize(R.dimen.chartAxisThickness));
            axisPadding = resources.getDimensionPixelSize(R.dimen.chartAxisPadding);

            // Copies the axis colour and stroke width, then switches to an anti-aliased fill for
            // text.
            axisTextPaint = new Paint(axisPaint);
            axisTextPaint.setStyle(Paint.Style.FILL);
            axisTextPaint.setAntiAlias(true);
            axisTextPaint.setTextSize(textSize);

            axisMarkSize = resources.getDimensionPixelSize(R.dimen.chartAxisMarkSize);
            measureCornerRound = resources.getDimensionPixelSize(R.dimen.chartMeasureCornerRound);
            measureMaxWidth = resources.getDimensionPixelSize(R.dimen.chartMeasureMaxWidth);

            int[] colors = resources.getIntArray(R.array.chartColors);
            Paint basic = new Paint();
            basic.setStrokeWidth(0);
            basic.setAntiAlias(true);
            basic.setStyle(Paint.Style.FILL);
            measurePaints = new Paint[colors.length];
            // One fill paint per palette colour, all sharing the base settings.
            for (int i = 0; i < colors.length; i++) {
                measurePaints[i] = new Paint(basic);
                measurePaints[i].setColor(colors[i]);
            }
            freeAnswersPaint = new Paint(basic);
            freeAnswersPaint.setColor(ContextCompat.getColor(context, R.color.chartFreeAnswersColor));
        }

        @Override
        public Paint getPaint(Item item, int index) {
            switch (item) {
            case AXIS:
                return axisPaint;
            case AXIS_TEXT:
                return axisTextPaint;
            case AXIS_MARK:
                return axisPaint;
            case MEASURE:
                // Reads the fragment's chart adapter field. The free-answers index gets its own
                // colour, and other indexes cycle through the palette, e.g. with 6 colours index 7
                // uses colour 1.
                return chartAdapter != null && index == chartAdapter.getFreeAnswersIndex()
                    ? freeAnswersPaint
                    : measurePaints[index % measurePaints.length];
            case MEASURE_TEXT:
                return axisTextPaint;
            }
            // Items not listed get a null paint, and getSize returns 0 for them.
            return null;
        }

        @Override
        public int getSize(Item item) {
            switch (item) {
            case AXIS:
                return axisPadding;
            case AXIS_TEXT:
                return axisPadding;
            case AXIS_MARK:
                return axisMarkSize;
            case MEASURE_MAX_WIDTH:
                return measureMaxWidth;
            case MEASURE_CORNER_SIZE:
                return measureCornerRound;
            }
            return 0;
        }
    }

    /**
     * Adapter for chart legend and free answers
     */
    private class InquiryListAdapter extends BaseAdapter {

        /**
         * Row kinds in list order: legend rows, then one free-answers header, then the free
         * answers.
         */
        static final int TYPE_LEGEND = 0;
        static final int TYPE_FREE_ANSWERS_HEADER = 1;
        static final int TYPE_FREE_ANSWERS = 2;

        private boolean isNamesCollapsed = true;
        private InquiryResultsChartAdapter chartAdapter;
        private Styler styler;
        private List<FreeAnswerModel> freeAnswers;

        private InquiryListAdapter(Inquiry inquiry, InquiryResultsChartAdapter chartAdapter, Styler styler) {
            this.chartAdapter = chartAdapter;
            this.styler = styler;
            freeAnswers = createFreeAnswersList(inquiry);
        }

        /**
         * Groups answers by trimmed text, so identical answers merge into one model listing every
         * author. The result follows Hashtable iteration order, not answer order.
         */
        private List<FreeAnswerModel> createFreeAnswersList(Inquiry inquiry) {
            Hashtable<String, FreeAnswerModel> table = new Hashtable<>();
            for (MobileInquiryAnswerDTO answer : inquiry.getAllAnswers()) {
                String text = Strings.indemnify(answer.mFreeTextAnswer).trim();
                if (!Strings.isNullOrEmpty(text)) {
                    FreeAnswerModel model = table.get(text);
                    if (model == null) model = new FreeAnswerModel(text);
                    model.addName(answer.mOwnerName);
                    table.put(text, model);
                }
            }
            Collection<FreeAnswerModel> entries = table.values();
            List<FreeAnswerModel> result = new ArrayList<>(entries.size());
            result.addAll(entries);
            return result;
        }

        private int getLegendItemsCount() {
            return chartAdapter != null ? chartAdapter.getMeasureCount() : 0;
        }

        @Override
        public int getCount() {
            // The header row exists only if there are free answers, e.g. 3 legend rows and 2 free
            // answers give 6 rows: 0–2 legend, 3 header, 4–5 answers.
            return freeAnswers.size() > 0
                ? (getLegendItemsCount() + 1 /* header */ + freeAnswers.size())
                : getLegendItemsCount();
        }

        @Override
        public Object getItem(int position) {
            switch (getItemViewType(position)) {
            case TYPE_LEGEND:
                return chartAdapter != null ? chartAdapter.getMeasureName(position) : null;
            case TYPE_FREE_ANSWERS_HEADER:
                return null;
            case TYPE_FREE_ANSWERS:
                return freeAnswers.get(correctIndex(position, TYPE_FREE_ANSWERS));
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            switch (getItemViewType(position)) {
            case TYPE_LEGEND:
                return chartAdapter != null ? chartAdapter.getMeasureName(position).hashCode() : 0;
            case TYPE_FREE_ANSWERS_HEADER:
                return 0;
            case TYPE_FREE_ANSWERS:
                // Free-answer ids add 0x0F000000 to the text hash, setting them off from legend
                // ids, which are plain name hashes.
                return freeAnswers.get(correctIndex(position, TYPE_FREE_ANSWERS)).text.hashCode() + 0x0F000000;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Position ranges follow getCount, and any position below the legend count, including
         * negatives, is a legend row.
         */
        @Override
        public int getItemViewType(int position) {
            if (position < getLegendItemsCount()) {
                return TYPE_LEGEND;
            } else if (position == getLegendItemsCount()) {
                return TYPE_FREE_ANSWERS_HEADER;
            } else {
                return TYPE_FREE_ANSWERS;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            switch (getItemViewType(position)) {
            case TYPE_LEGEND:
                return getLegendView(position, convertView, context);
            case TYPE_FREE_ANSWERS_HEADER:
                return getFreeAnswerHeaderView(convertView, parent);
            case TYPE_FREE_ANSWERS:
                return getFreeAnswerView(position, convertView, context);
            }
            return null;
        }

        private View getFreeAnswerHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_free_answer_header, parent, false);
                // The action text view is cached in the tag so reused header views skip the
                // lookup.
                convertView.setTag(convertView.findViewById(R.id.textAction));
            }
            TextView textView = (TextView) convertView.getTag();
            // anonymous poll has always collapsed names
            textView.setVisibility(inquiry.getPoll().isAnonymous() ? View.GONE : View.VISIBLE);
            // The header label shows the action opposite to the current state.
            textView.setText(isNamesCollapsed ? R.string.showParticipants : R.string.hideParticipants);
            return convertView;
        }

        private View getFreeAnswerView(int position, View convertView, Context context) {
            FreeAnswerView view = convertView instanceof FreeAnswerView
                ? (FreeAnswerView) convertView
                : new FreeAnswerView(context);
            FreeAnswerModel model = (FreeAnswerModel) getItem(position);
            // Names are passed as shown only when the flag is not collapsed.
            view.setModel(model, !isNamesCollapsed);
            return view;
        }

        private View getLegendView(int position, View convertView, Context context) {
            // Throwing null raises a NullPointerException. Legend rows exist only when a chart
            // adapter is present, and updateAdapters always passes a styler with it.
            if (chartAdapter == null || styler == null) throw null;

            LegendItemView view = convertView instanceof LegendItemView ? (LegendItemView) convertView
                : new LegendItemView(context);
            view.setName(chartAdapter.getMeasureName(position));
            view.setValue(createValueString(chartAdapter.getMeasureWeight(position)));
            view.setPaint(styler.getPaint(Item.MEASURE, position));
            // Legend numbering is 1-based to match the visible order.
            view.setIndex(String.valueOf(position + 1));
            return view;
        }

        /**
         * Whole percentages print without decimals, e.g. 0.25 gives "25%", while 1/3 gives "33.3%"
         * in the default locale.
         */
        private String createValueString(float value) {
            value *= 100;
            int intValue = (int) value;
            return Math.abs(intValue - value) < 0.0001f
                ? Integer.toString(intValue) + '%'
                : String.format(Locale.getDefault(), "%.1f%%", value);
        }

        /**
         * Maps a list position to an index in that row kind's own list, e.g. with 3 legend rows
         * position 5 is free answer 1.
         */
        private int correctIndex(int index, int viewType) {
            switch (viewType) {
            case TYPE_LEGEND:
                return index;
            case TYPE_FREE_ANSWERS_HEADER:
                return index - getLegendItemsCount();
            case TYPE_FREE_ANSWERS:
                return index - getLegendItemsCount() - 1 /*header*/;
            }
            return index;
        }
    }
}
