package com.google.android.kehan;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.kehan.bean.ExceptionBean;
import com.google.android.kehan.bean.YouTobeErrorBean;
import com.google.android.kehan.util.EventData;
import com.google.android.kehan.util.NetworkSingleton;
import com.google.android.kehan.util.YouTubeApi;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.gson.Gson;
import com.aldavio.activity.general.DeviceVideoPlayActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.view.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts the list fragment and receives its connection, link-failure, image-loader and selection
 * callbacks through the EventsListFragment.Callbacks methods below.
 */
public class LiveMainActivity extends FragmentActivity implements
        EventsListFragment.Callbacks {

    public static final String APP_NAME = "ALDAVIO APP";
    public static final String ACCOUNT_KEY = "accountName";
    /**
     * Order matters: the privacy spinner shows these in this order, index 0 is the default, and
     * the selected spinner position indexes back into this array.
     */
    public static final String[] PRIVACY_STATUS = new String[]{"public",
            "private", "unlisted"};
    /**
     * Assigned at the end of onCreate to the most recently created activity; nothing in this class
     * clears it.
     */
    public static LiveMainActivity instance;
    /**
     * Passed to GoogleAccountCredential.usingOAuth2 as the OAuth scopes requested for the chosen
     * account.
     */
    public static final String[] SCOPES = {"profile",
            "https://www.googleapis.com/auth/youtube"};
    /**
     * The three request codes let onActivityResult tell the picker, Play Services and
     * consent-screen results apart; REQUEST_AUTHORIZATION is also used by the handler and by the
     * tasks' auth catch blocks.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1;
    private static final int REQUEST_AUTHORIZATION = 3;
    private GoogleAccountCredential mGoogleAccountCredential;
    private EventsListFragment mEventsListFragment;
    private ImageLoader mImageLoader;
    /**
     * Transport and JSON factory are shared by every YouTube client the tasks build.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = new GsonFactory();
    private String mChosenAccountName;
    private Button btn_refresh;
    private AlertDialog dlg;
    /**
     * Set by onEventSelected and replaced by UpdateEventTask with the updated event; the create
     * button, skip button, bitrate dialog and stopLive all read it, so those paths need an event
     * to have been selected first.
     */
    private EventData liveBroadcast;
    private Dialog createDialog;
    private ImageButton create_button;
    /**
     * Starts at 256, the same value the low preset writes; the radio group or seek bar change it,
     * and the bitrate dialog's commit passes it to setLiveVideoConfig.
     */
    private int configBit = 256;
    private Dialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage always runs
     * on the UI thread and can show dialogs for messages sent from background tasks.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Sent by GetLiveEventsTask's error listener with the first parsed API error, shown
            // with a button leading to the live dashboard.
            if (msg.what == 256) {
                YouTobeErrorBean youtubeError = (YouTobeErrorBean) msg.obj;
                showComfrimDialog(youtubeError.message,
                        youtubeError.extendedHelp);
            } else if (msg.what == 512) {
                Toast.makeText(LiveMainActivity.this, (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == 768) {
                UserRecoverableAuthIOException e = (UserRecoverableAuthIOException) msg.obj;
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } else if (msg.what == 1024) {
                YouTobeErrorBean error = (YouTobeErrorBean) msg.obj;
                showComfrimDialog(error.message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Window features must be requested before content is set, which is why both feature
        // requests come before setContentView.
        window.requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_main);
        MainActivity.setTranslucentStatus(this);

        // After recreation the account saved by onSaveInstanceState is used; on a fresh start it
        // is the account persisted on the last successful pick, or null if none was ever picked.
        if (savedInstanceState != null) {
            mChosenAccountName = savedInstanceState
                    .getString(LiveMainActivity.ACCOUNT_KEY);
        } else {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(this);
            mChosenAccountName = settings.getString(ACCOUNT_KEY, null);
        }
        // initData looks up the list fragment by id, so it has to run after setContentView has
        // inflated the layout.
        initData();
        initView();
        // Kept for ShowPromptDlg, which reuses this one dialog and checks it for null.
        dlg = new AlertDialog(this).builder();
        instance = this;
    }

    /**
     * Builds the OAuth credential with exponential backoff for retries, selects the stored account
     * or schedules the picker, and caches the list fragment.
     */
    private void initData() {
        ensureLoader();
        mGoogleAccountCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES));
        mGoogleAccountCredential.setBackOff(new ExponentialBackOff());

        if (!TextUtils.isEmpty(mChosenAccountName)) {
            mGoogleAccountCredential.setSelectedAccountName(mChosenAccountName);
        } else {
            // With no stored account the picker opens 500 ms later through the handler instead of
            // directly inside onCreate.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    chooseAccount();
                }
            }, 500);
        }
        // Looked up from the inflated layout; later used to rebuild its client after an account
        // pick and to receive fetched events.
        mEventsListFragment = (EventsListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment);

    }

    /**
     * Wires the account, back, refresh and create buttons; refresh and account selection both go
     * through the Play Services check.
     */
    private void initView() {
        findViewById(R.id.btn_accounts).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        chooseAccount();
                    }
                });

        findViewById(R.id.back_img).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        create_button = (ImageButton) findViewById(R.id.create_button);
        create_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The create button does nothing until an event has been chosen in the list,
                // because the edit dialog reads liveBroadcast.
                if (liveBroadcast == null) {
                    return;
                }
                showBroadEdit();
            }
        });
    }

    /**
     * Opens the broadcast edit dialog: commit stores the typed values and starts UpdateEventTask,
     * skip keeps the event's current title and description and goes straight to the bitrate
     * dialog, cancel only dismisses.
     */
    private void showBroadEdit() {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < PRIVACY_STATUS.length; i++) {
            list.add(PRIVACY_STATUS[i]);
        }
        // Reset on every opening to match spinner position 0, so committing without touching the
        // spinner sends "public".
        privacy = PRIVACY_STATUS[0];

        Builder builder = new android.app.AlertDialog.Builder(LiveMainActivity.this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_broad_edit, null);
        final EditText live_title = (EditText) view
                .findViewById(R.id.live_title);
        final EditText live_description = (EditText) view
                .findViewById(R.id.live_description);
        Spinner spinner = (Spinner) view.findViewById(R.id.privacyStatus);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(LiveMainActivity.this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(0);
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The modulo keeps the index inside the array; with three entries positions 0 to 2
                // map unchanged, e.g. position 2 gives "unlisted".
                privacy = PRIVACY_STATUS[position % PRIVACY_STATUS.length];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        view.findViewById(R.id.commit).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Input is trimmed and empty results get placeholders, e.g. a title of
                        // three spaces trims to "" and is sent as "Title".
                        title = live_title.getText().toString().trim();
                        description = live_description.getText().toString()
                                .trim();
                        if (TextUtils.isEmpty(title)) {
                            title = "Title";
                        }
                        if (TextUtils.isEmpty(description)) {
                            description = "Description";
                        }
                        // Dismissed before the update starts; on failure onPostExecute calls
                        // createDialog.show() to bring back this same dialog with the text still
                        // typed in.
                        createDialog.dismiss();
                        // The array order title, description, privacy is the order UpdateEventTask
                        // reads as params[0], params[1] and params[2].
                        new UpdateEventTask().execute(new String[]{title,
                                description, privacy});
                    }
                });
        view.findViewById(R.id.cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        createDialog.dismiss();
                    }
                });
        // Skip copies the current title and description from the selected event into the fields
        // and sends no update request.
        view.findViewById(R.id.skip).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                title = liveBroadcast.getTitle();
                description = liveBroadcast.getEvent().getSnippet().getDescription();
                createDialog.dismiss();
                showChooseVideoConfig(LiveMainActivity.this);
            }
        });

        builder.setView(view);
        // show both creates and displays the dialog; the reference is kept so the buttons and
        // UpdateEventTask can dismiss or reshow it.
        createDialog = builder.show();
    }

    /**
     * Written by the edit dialog's buttons and spinner, and passed on to the update task.
     */
    public String description;
    public String title;
    public String privacy;

    /**
     * Waits 2 s on the handler, then sets result code 1 with the event's title, RTMP ingestion
     * address and watch URI as extras and finishes, so the caller receives them by these exact key
     * names.
     */
    public void startStreaming(final EventData event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(),
                        DeviceVideoPlayActivity.class);
                intent.putExtra("livetitle", event.getTitle());
                intent.putExtra("rtmpUrl", event.getIngestionAddress());
                intent.putExtra("whatchurl", event.getWatchUri());
                setResult(1, intent);
                finish();
            }
        }, 2000);

    }

    /**
     * Fetches the shared image loader only once; both initData and onGetImageLoader call this, so
     * either order works.
     */
    private void ensureLoader() {
        if (mImageLoader == null) {
            mImageLoader = NetworkSingleton.getInstance(LiveMainActivity.this)
                    .getImageLoader();
        }
    }

    /**
     * Fetches the account's events only when Play Services passes the check and an account has
     * been chosen; otherwise it returns quietly, since the check has already shown any error
     * dialog itself.
     */
    private void loadData() {
        boolean isAvaiable = checkGooglePlayServicesAvailable();
        ESLog.e("isAvaiable == " + isAvaiable);
        if (!isAvaiable) {
            return;
        }
        if (mChosenAccountName == null)
            return;
        new GetLiveEventsTask().execute();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Back from the Play Services error dialog: on success the picker opens if no account
            // is set yet, otherwise the check runs again and shows the dialog again if the problem
            // is still recoverable.
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    if (mGoogleAccountCredential.getSelectedAccountName() == null) {
                        chooseAccount();
                    }
                } else {
                    checkGooglePlayServicesAvailable();
                }
                break;
            // A cancelled pick or missing name changes nothing; a valid name updates the
            // credential, makes the fragment rebuild its client, and is written to preferences
            // with apply so the next fresh start reuses it.
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getExtras() != null) {
                    String accountName = data.getExtras().getString(
                            AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mChosenAccountName = accountName;
                        mGoogleAccountCredential.setSelectedAccountName(mChosenAccountName);
                        mEventsListFragment.buildClient();
                        SharedPreferences settings = PreferenceManager
                                .getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(ACCOUNT_KEY, mChosenAccountName);
                        editor.apply();
                    }
                }
                break;
            // A refused consent sends the user back to the picker; an accepted one does nothing
            // here, so the request that failed is not retried automatically.
            case REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    chooseAccount();
                }
                break;
            // This request code only logs its result.
            case 5:
                if (resultCode == RESULT_OK) {
                    ESLog.e("-------------RESULT_OK");
                } else {
                    ESLog.e("-------------resultCode == " + LiveMainActivity.this.RESULT_OK);
                }
                break;
        }
    }

    /**
     * Pairs with onCreate, which prefers this saved name over the stored preference after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACCOUNT_KEY, mChosenAccountName);
    }

    /**
     * Returns false only for user-recoverable errors, after scheduling the resolution dialog;
     * success and non-recoverable codes both return true.
     */
    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            // Posted with runOnUiThread so the dialog is shown on the main thread even if the
            // check runs elsewhere; its result arrives under REQUEST_GOOGLE_PLAY_SERVICES.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                            LiveMainActivity.this, REQUEST_GOOGLE_PLAY_SERVICES).show();
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Launches the credential's account picker only when the Play Services check passes; the
     * choice is handled under REQUEST_ACCOUNT_PICKER.
     */
    private void chooseAccount() {
        boolean isAvaiable = checkGooglePlayServicesAvailable();
        ESLog.e("isAvaiable == " + isAvaiable);
        if (!isAvaiable) {
            return;
        }
        startActivityForResult(
                mGoogleAccountCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Fragment callback: makes the refresh button visible and loads the account's events at once.
     */
    @Override
    public void onConnected(String accountName) {
        ESLog.e("onConnected == " + accountName);
        btn_refresh.setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    public void onLinkFailed() {
        // Posted to the main-thread handler so the prompt is shown on the UI thread whichever
        // thread reports the failure.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ShowPromptDlg();
            }
        });
    }

    /**
     * Lets the fragment share the activity's lazily fetched image loader.
     */
    @Override
    public ImageLoader onGetImageLoader() {
        ensureLoader();
        return mImageLoader;
    }

    /**
     * Remembers the event chosen in the list and opens the edit dialog for it.
     */
    @Override
    public void onEventSelected(EventData liveBroadcast) {
        this.liveBroadcast = liveBroadcast;
        showBroadEdit();
    }

    /**
     * Reuses the single dlg created in onCreate to show a login-failed message whose OK button
     * only closes it.
     */
    private void ShowPromptDlg() {
        if (dlg != null) {
            dlg.setMsg(getResources().getString(R.string.login_failed));
            dlg.setPositiveButton(getResources().getString(R.string.ok),
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                        }
                    });
            dlg.show();
        }
    }

    /**
     * Builds the bitrate dialog: the three presets write a fixed configBit, the custom option
     * reveals a seek bar, and commit applies configBit and starts streaming the selected event.
     */
    @SuppressWarnings("deprecation")
    private void showChooseVideoConfig(Context mContext) {
        Builder builder = new android.app.AlertDialog.Builder(mContext);
        final View layout = LayoutInflater.from(mContext).inflate(
                R.layout.layout_choose_video_config, null);
        builder.setView(layout);
        RadioGroup configGroup = (RadioGroup) layout
                .findViewById(R.id.config_group);
        configGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    // Preset mapping by index: high writes 1024, medium 512, low 256.
                    int[] bitValues = {1024, 512, 256};

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // The custom section is hidden on every change and shown again only for
                        // the custom option, which keeps configBit at its last value until the
                        // seek bar is released.
                        layout.findViewById(R.id.custom_V).setVisibility(
                                View.GONE);
                        if (checkedId == R.id.config_l) {
                            LiveMainActivity.this.configBit = bitValues[2];
                        } else if (checkedId == R.id.config_m) {
                            LiveMainActivity.this.configBit = bitValues[1];
                        } else if (checkedId == R.id.config_h) {
                            LiveMainActivity.this.configBit = bitValues[0];
                        } else if (checkedId == R.id.config_c) {
                            layout.findViewById(R.id.custom_V).setVisibility(
                                    View.VISIBLE);
                        }
                    }
                });

        SeekBar bar = (SeekBar) layout.findViewById(R.id.bit);
        // The bar opens at the current configBit, e.g. 256 the first time the dialog is shown.
        bar.setProgress(configBit);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // configBit is stored only when the user lets go, while the label beside the bar
                // follows every change.
                LiveMainActivity.this.configBit = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ((TextView) layout.findViewById(R.id.value)).setText(""
                        + progress);
            }
        });

        ((RadioGroup) layout.findViewById(R.id.config_group)).check(0);
        layout.findViewById(R.id.commit).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The config call is posted to the handler, so it runs on the main thread
                        // after this click returns, and before the 2 s delayed result from
                        // startStreaming.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                DeviceUtils.getInstance().setLiveVideoConfig(
                                        handler, 0, configBit);
                            }
                        });
                        startStreaming(liveBroadcast);
                        dialog.dismiss();
                    }
                });
        dialog = builder.show();
    }

    /**
     * Shows the message with a button that opens the YouTube live dashboard in a browser through
     * ACTION_VIEW, plus a cancel button.
     */
    protected void showComfrimDialog(String exception, final String url) {

        AlertDialog dlg;
        dlg = new AlertDialog(this).builder();
        dlg.setMsg(exception);
        dlg.setPositiveButton(getResources().getString(R.string.view_more),
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Uri uri = Uri.parse("https://www.youtube.com/live_dashboard");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                });
        dlg.setNegativeButton(getResources().getString(R.string.cancel), null);
        dlg.show();
    }

    /**
     * Builds a new one-button dialog for each message rather than reusing dlg, so several errors
     * can each show their own dialog.
     */
    protected void showComfrimDialog(String exception) {
        AlertDialog dlg = new AlertDialog(LiveMainActivity.this).builder();
        dlg.setMsg(exception);
        dlg.setPositiveButton(getResources().getString(R.string.ok),
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    }
                });
        dlg.show();
    }

    /**
     * Takes title, description and privacy, edits the selected event's snippet and status in
     * place, sends the update, and on success replaces liveBroadcast with the returned event; true
     * opens the bitrate dialog, false toasts and reopens the edit dialog.
     */
    private class UpdateEventTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LiveMainActivity.this);
            progressDialog.setMessage(getResources().getText(
                    R.string.loadingEvents));
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Each task builds its own YouTube client from the shared credential, so it uses
            // whatever account is selected at that moment.
            YouTube mService = new YouTube.Builder(transport, jsonFactory,
                    mGoogleAccountCredential).setApplicationName(APP_NAME)
                    .setRootUrl(YouTubeApi.getRootUrl())
                    .build();
            try {
                if (params.length >= 1) {
                    String title = params[0];
                    String description = params[1];
                    // The snippet is changed on the cached event object before the request, so the
                    // local event already carries the new title even if the update then fails.
                    LiveBroadcastSnippet livesnippet = liveBroadcast.getEvent().getSnippet();
                    livesnippet.setTitle(title);
                    livesnippet.setDescription(description);
                    liveBroadcast.getEvent().setSnippet(livesnippet);

                    String privacy = params[2];

                    LiveBroadcastStatus livestatus = liveBroadcast.getEvent().getStatus();
                    // An event may have no status object yet, in which case a new one is created
                    // to hold the privacy value.
                    if (livestatus == null) {
                        livestatus = new LiveBroadcastStatus();
                    }
                    livestatus.setPrivacyStatus(privacy);
                    liveBroadcast.getEvent().setStatus(livestatus);

                    ESLog.e("YouTube.LiveBroadcasts.Update == " + description);
                    // The part list names which resources the request sends and the response
                    // returns.
                    LiveBroadcast update = mService
                            .liveBroadcasts()
                            .update("id,snippet,contentDetails,status",
                                    liveBroadcast.getEvent()).execute();
                    // Rebuilt from the server's reply, so later steps use the updated event.
                    liveBroadcast = YouTubeApi.getEventData(mService, update);
                    return true;
                }
            } catch (UserRecoverableAuthIOException e) {
                // The consent screen is opened and false is returned, so onPostExecute also
                // reopens the edit dialog.
                LiveMainActivity.this.startActivityForResult(e.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                ESLog.e("UpdateEventTask IOException ==" + e.getMessage());
                // The error dialog is posted to the main thread; onPostExecute then adds a toast
                // and reopens the edit dialog as well.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showComfrimDialog(LiveMainActivity.this.getString(R.string.setting_faild));
                    }
                });
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean part) {
            // Any exception thrown by dismiss is swallowed so the result handling below still
            // runs.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            if (part) {
                showChooseVideoConfig(LiveMainActivity.this);
            } else {
                Toast.makeText(LiveMainActivity.this, R.string.setting_faild, 0).show();
                createDialog.show();
            }
        }
    }

    /**
     * Takes the exception text from its first "{" onward, parses it as an ExceptionBean, and sends
     * one what-1024 message per error to the playback activity's handler when that activity
     * exists; text with no "{" is ignored.
     */
    private void showError(IOException exception) {
        String message = exception.toString();
        if (!message.contains("{")) {
            return;
        }
        message = message.substring(message.indexOf("{"));
        Gson gson = new Gson();
        ExceptionBean bean = gson.fromJson(message, ExceptionBean.class);
        for (int i = 0; i < bean.errors.size(); i++) {
            // a Message can only be sent once, so each error gets its own
            Message msg = new Message();
            msg.what = 1024;
            msg.obj = bean.errors.get(i);
            if (DeviceVideoPlayActivity.instance != null) {
                DeviceVideoPlayActivity.instance.handler.sendMessage(msg);
            }
        }
    }// showError

    /**
     * Same parsing as showError, but each error goes to this activity's handler and appears as a
     * one-button dialog; e.g. a body listing two errors gives two dialogs.
     */
    private void showErrorHere(IOException exception) {
        String message = exception.toString();
        if (!message.contains("{")) {
            return;
        }
        message = message.substring(message.indexOf("{"));
        Gson gson = new Gson();
        ExceptionBean bean = gson.fromJson(message, ExceptionBean.class);
        for (int i = 0; i < bean.errors.size(); i++) {
            Message msg = new Message();
            msg.what = 1024;
            msg.obj = bean.errors.get(i);
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches the account's live events in the background and hands them to the list fragment; on
     * failure the list is left unchanged.
     */
    private class GetLiveEventsTask extends
            AsyncTask<Void, Void, List<EventData>> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LiveMainActivity.this);
            progressDialog.setMessage(getResources().getText(
                    R.string.loadingEvents));
            progressDialog.show();
        }

        @Override
        protected List<EventData> doInBackground(Void... params) {
            YouTube mService = new YouTube.Builder(transport, jsonFactory,
                    mGoogleAccountCredential).setApplicationName(APP_NAME)
                    .setRootUrl(YouTubeApi.getRootUrl())
                    .build();
            // Registered before the fetch so errors that YouTubeApi reports during getLiveEvents
            // are turned into handler messages and shown on the UI thread.
            YouTubeApi
                    .setOnRequestErrorListener(new YouTubeApi.OnRequestErrorListener() {

                        @Override
                        public void onError(Exception e) {
                            if (e == null) {
                                return;
                            }
                            Message msg = new Message();
                            // Auth errors go out as what 768, so the handler opens the consent
                            // screen.
                            if (e instanceof UserRecoverableAuthIOException) {
                                msg.what = 768;
                                msg.obj = e;
                                handler.sendMessage(msg);
                                return;
                            }
                            String message = e.toString();
                            ESLog.e("GetLiveEventsTask  doInBackground   "
                                    + message);
                            // Text containing both "{" and "http" is treated as an API error
                            // carrying JSON: its first error is shown as a what-256 dialog and the
                            // listener is unregistered; any other text is shown whole as a
                            // what-512 toast.
                            if (message.contains("{")
                                    && message.contains("http")) {
                                message = message.substring(message
                                        .indexOf("{"));
                                Gson gson = new Gson();
                                ExceptionBean bean = gson.fromJson(message,
                                        ExceptionBean.class);
                                msg.what = 256;
                                msg.obj = bean.errors.get(0);
                                YouTubeApi.setOnRequestErrorListener(null);
                            } else {
                                msg.what = 512;
                                msg.obj = message;
                            }
                            handler.sendMessage(msg);
                        }
                    });
            try {
                // Returns the fetched list; both catch branches fall through to return null.
                return YouTubeApi.getLiveEvents(mService);
            } catch (UserRecoverableAuthIOException e) {
                LiveMainActivity.this.startActivityForResult(e.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                showErrorHere(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<EventData> fetchedEvents) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            // null marks a failed fetch, so the fragment keeps its previous list.
            if (fetchedEvents == null) {
                return;
            }
            mEventsListFragment.setEvents(fetchedEvents);

        }
    }

    /**
     * Ends the selected event, trying up to three times: EndEventTask(3) drops time to 2, a
     * failure starts EndEventTask(2) which drops it to 1, then EndEventTask(1) drops it to 0,
     * after which a failure stops the retries.
     */
    public void stopLive() {
        new EndEventTask(3).execute(new String[]{liveBroadcast.getId()});
    }

    private class EndEventTask extends AsyncTask<String, Void, Boolean> {

        private int time;

        public EndEventTask(int time) {
            this.time = time;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The count is lowered in the background before the attempt, and onPostExecute reads
            // the lowered value to decide whether to retry.
            time -= 1;
            YouTube mService = new YouTube.Builder(transport, jsonFactory,
                    mGoogleAccountCredential).setApplicationName(APP_NAME)
                    .setRootUrl(YouTubeApi.getRootUrl())
                    .build();
            try {
                if (params.length >= 1) {
                    YouTubeApi.endEvent(mService, params[0]);
                    return true;
                }

            } catch (UserRecoverableAuthIOException e) {
                LiveMainActivity.this.startActivityForResult(e.getIntent(),
                        REQUEST_AUTHORIZATION);
            } catch (IOException e) {
                ESLog.e("EndEventTask IOException ==" + e.getMessage());
                // Errors from ending the event go to the playback activity's handler rather than
                // this one.
                showError(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            // A new task is started only after a failed attempt and only while attempts remain,
            // always for the currently selected event's id.
            if (time > 0 && !param) {
                new EndEventTask(time).execute(new String[]{liveBroadcast.getId()});
            }
        }

    }

}
