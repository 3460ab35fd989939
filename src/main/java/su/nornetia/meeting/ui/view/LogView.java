/*
 * Shows log lines in a list: it registers itself with Debug as a log listener, passes each message
 * through the caller's Filter, and appends accepted ones to the adapter on the handler's thread.
 * The list contents can be written to a Bundle with saveState and restored by passing that Bundle
 * to the constructor, both under the same key.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.BaseListAdapter;
import su.nornetia.meeting.util.Debug;

public class LogView extends FrameLayout implements Debug.LogListener {

    /**
     * Bundle key shared by saveState and the restore in the constructor.
     */
    private static final String TAG = "log_view_list";
    
    /**
     * Created with the constructing thread's looper, so posted appends run there even when onLog
     * is called from another thread.
     */
    private final Handler handler = new Handler();
    private final LogAdapter adapter = new LogAdapter();
    private final Filter filter;

    private class LogAdapter extends BaseListAdapter<String> {

        @Override
        protected View createView(View convertView, int position) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            return tv;
        }

        @Override
        protected void updateView(String item, View view) {
            ((TextView) view).setText(item);
        }
    }

    public LogView(Context context, Filter filter, Bundle savedState) {
        super(context);
        
        this.filter = filter;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_log, this);

        // set adapter
        ListView listLog = (ListView) findViewById(R.id.listLog);
        listLog.setAdapter(adapter);
        
        if (savedState != null && savedState.containsKey(TAG)) {
            // The restored list is copied, so the adapter holds a mutable list of its own.
            adapter.setItems(new ArrayList<String>(savedState.getStringArrayList(TAG)));
        }

        Debug.addLogListener(this);
    }

    @Override
    public void onLog(Class c, final String message) {
        // The filter runs on the calling thread; rejected messages are dropped, and a null filter
        // passed to the constructor fails here.
        if (filter.accept(c, message)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter's list is only changed inside this runnable, so every change
                    // happens on the handler's thread right before the notify that redraws the
                    // list.
                    adapter.getItems().add(message);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    public void saveState(Bundle bundle) {
        bundle.putStringArrayList(TAG, new ArrayList<String>(adapter.getItems()));
    }

    public interface Filter {

        boolean accept(Class c, String message);
    }
}
