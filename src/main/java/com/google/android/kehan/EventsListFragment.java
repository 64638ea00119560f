package com.google.android.kehan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvilor.app.R;
import com.google.android.kehan.util.EventData;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.youtube.model.ThumbnailDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list of the user's YouTube live events on the live screen, each row a thumbnail and a title.
 * It also links the Google account the user chose: the account name is the one LiveMainActivity
 * keeps in the default preferences under ACCOUNT_KEY.
 */
public class EventsListFragment extends ListFragment {

    public interface Callbacks {
        /** The chosen account is on the device; its name is passed. */
        void onConnected(String accountName);

        /** The chosen account could not be linked. */
        void onLinkFailed();

        ImageLoader onGetImageLoader();

        void onEventSelected(EventData event);
    }

    private Callbacks mCallbacks;
    private GoogleAccountCredential mCredential;
    private final List<EventData> mEvents = new ArrayList<EventData>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private EventsAdapter mAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildClient();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new EventsAdapter();
        setListAdapter(mAdapter);
    }

    /**
     * Links the chosen account on the next turn of the main loop, after the caller has stored the
     * name. With no account chosen yet nothing is reported; the account picker's result calls this
     * again.
     */
    public void buildClient() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    private void connect() {
        if (mCallbacks == null) {
            return;
        }
        Context context = getActivity();
        String accountName = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(LiveMainActivity.ACCOUNT_KEY, null);
        if (accountName == null) {
            return;
        }
        mCredential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(),
                Arrays.asList(LiveMainActivity.SCOPES));
        // The credential keeps the name only if that account is on the device.
        mCredential.setSelectedAccountName(accountName);
        if (mCredential.getSelectedAccount() == null) {
            mCallbacks.onLinkFailed();
        } else {
            mCallbacks.onConnected(accountName);
        }
    }

    public void setEvents(List<EventData> events) {
        mEvents.clear();
        mEvents.addAll(events);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (mCallbacks != null) {
            mCallbacks.onEventSelected(mEvents.get(position));
        }
    }

    private class EventsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.events_list_item, parent, false);
            }
            EventData event = mEvents.get(position);
            ((TextView) convertView.findViewById(R.id.event_title)).setText(event.getTitle());
            // A broadcast without a thumbnail shows the empty frame.
            ThumbnailDetails thumbnails = event.getEvent().getSnippet().getThumbnails();
            String url = thumbnails == null || thumbnails.getDefault() == null ? null
                    : thumbnails.getDefault().getUrl();
            ((NetworkImageView) convertView.findViewById(R.id.event_thumbnail))
                    .setImageUrl(url, mCallbacks.onGetImageLoader());
            return convertView;
        }
    }
}
