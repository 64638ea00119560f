/*
 * Logs a user into Facebook in two rounds, read permissions first and then publish permissions,
 * and then loads the user's pages, events and groups into a list that starts with a fixed entry
 * for the user's own timeline. Tapping an entry opens a dialog for choosing a video config value.
 * Confirming it hands that value to DeviceUtils and posts to the Graph API live_videos edge of the
 * chosen target. A non-empty stream_url in the reply is returned to the caller as result code 1
 * with an "rtmpUrl" extra, and the activity finishes. The login callback, the three fetch
 * callbacks and the list adapter all share myPages, while publishRequested decides which login
 * round is running.
 */
package com.facebook.live;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.app.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.kehan.LiveMainActivity;
import com.aldavio.activity.publicact.MainActivity;
import com.aldavio.utils.DeviceUtils;
import com.aldavio.utils.ESLog;
import com.aldavio.view.AlertDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceBookLogin extends Activity {
    ProgressDialog dialog;
    CallbackManager callbackManager;
    ListView page_list;
    /**
     * Tag values by index: 0 is the user's own timeline, 1 a page, 2 an event and 3 a group. They
     * are compared by string equality in startStreaming and iscontains, and they also appear in
     * each row's text.
     */
    final String[] TAG = {"USERPAGE", "PAGE", "EVENT", "GROUP"};
    /**
     * Index 0 is always the user entry added in onCreate. Later entries are appended by the Graph
     * callbacks in whatever order their responses arrive, and list positions map one to one onto
     * indices here.
     */
    ArrayList<MyPage> myPages = new ArrayList<>();
    /**
     * Raw data arrays from the last fetch of each kind; each is only read inside the callback that
     * assigned it.
     */
    JSONArray pageArray;
    JSONArray eventArray;
    JSONArray groupArray;
    private Dialog dialogChoose;
    /**
     * False after loginPress. The first onSuccess sets it and asks for publish permissions, and
     * the second onSuccess, after that grant, runs the fetches.
     */
    private boolean publishRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, since the platform rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_face_book_login);
        MainActivity.setTranslucentStatus(this);

        Button fblogin = (Button) findViewById(R.id.facebook_login);
        fblogin.setText(getString(R.string.login) + " " + getString(R.string.facebook));
        fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPress();
            }
        });

        // The SDK must be initialized before the CallbackManager and LoginManager below are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The first successful result only covers the read permissions. Returning
                        // here keeps the fetches from running until the second, publish-permission
                        // login also succeeds.
                        if (!publishRequested) {
                            publishRequested = true;
                            LoginManager.getInstance().logInWithPublishPermissions(FaceBookLogin.this,
                                    Arrays.asList(
                                            "publish_actions", "publish_pages", "manage_pages"));
                            return;
                        }
                        ESLog.e("AccessToken: received");
                        // The three requests run concurrently and each callback refreshes the list
                        // on its own, so the list can be rebuilt up to four times per login.
                        getPages();
                        getEvents();
                        getGroups();
                        // Refreshes right away so the user entry shows before any Graph response
                        // arrives.
                        refrush();
                    }

                    @Override
                    public void onCancel() {
                        ESLog.e("onCancel: ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        ESLog.e("onError: " + exception.toString());
                        // Only an error shows the failure prompt through the handler; a cancel is
                        // just logged.
                        handler.sendEmptyMessage(18);
                    }
                });

        page_list = (ListView) findViewById(R.id.page_list);
        TextView empty = new TextView(this);
        empty.setText("No page here");
        page_list.setEmptyView(empty);
        page_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared title is set as soon as a row is tapped, before the config dialog is
                // confirmed.
                if (LiveMainActivity.instance != null) {
                    LiveMainActivity.instance.title = myPages.get(position).name;
                }
                showChooseVideoConfig(FaceBookLogin.this, position);
            }
        });

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.prompt_wait));

        // The user entry has no token. startStreaming picks getUserLive by position 0, not by this
        // tag.
        MyPage userPage = new MyPage();
        userPage.tag = TAG[0];
        userPage.name = getString(R.string.user_page);
        myPages.add(userPage);
        // Static handle to the running activity, cleared in onDestroy only while it still points
        // to this one, so an older instance cannot clear a newer one.
        instance = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result must be forwarded to callbackManager; without this, the
        // FacebookCallback registered in onCreate never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    public void loginPress() {
        // Resetting the flag makes the next successful read login trigger the publish step again.
        // logOut drops the current token so both rounds start fresh.
        publishRequested = false;
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("user_managed_groups", "user_events"));
    }

    /**
     * what 18 shows the login-failed prompt, what 17 finishes the activity, and other codes are
     * ignored. The same handler is passed to DeviceUtils.setLiveVideoConfig.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 18) {
                ShowPromptDlg();
            } else if (msg.what == 17) {
                finish();
            }
        }
    };

    /**
     * Shows the login-failed message with one OK button whose listener does nothing of its own.
     */
    private void ShowPromptDlg() {
        AlertDialog dialog = new AlertDialog(this).builder();
        dialog.setMsg(getString(R.string.login_failed));
        dialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
        dialog.show();
    }

    /**
     * Starts at 256, the value of the low option. Being a field, it keeps the last choice when the
     * dialog is opened again.
     */
    private int configBit = 256;

    private void showChooseVideoConfig(Context mContext, final int position) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_video_config, null);
        builder.setView(layout);

        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.config_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Ordered high to low: config_h gives 1024, config_m gives 512 and config_l gives 256.
            // config_c only reveals the custom panel and leaves configBit unchanged until the seek
            // bar is released.
            int[] ic = new int[]{1024, 512, 256};

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hiding the custom panel on every change means it stays visible only while
                // config_c is checked.
                layout.findViewById(R.id.custom_V).setVisibility(View.GONE);
                if (checkedId == R.id.config_l)
                    configBit = ic[2];
                else if (checkedId == R.id.config_m)
                    configBit = ic[1];
                else if (checkedId == R.id.config_h)
                    configBit = ic[0];
                else if (checkedId == R.id.config_c)
                    layout.findViewById(R.id.custom_V).setVisibility(View.VISIBLE);
            }
        });

        SeekBar bar = (SeekBar) layout.findViewById(R.id.bit);
        // The bar opens at the current configBit, so a value chosen earlier with the bar
        // reappears.
        bar.setProgress(configBit);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView valueT = (TextView) layout.findViewById(R.id.value);
                // The label follows the thumb live, while configBit changes only in
                // onStopTrackingTouch, so it takes the position where the finger lifted.
                valueT.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                configBit = seekBar.getProgress();
            }
        });
        radioGroup.check(0);

        layout.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post defers the config call to a later turn of the main looper, so it runs
                // after startStreaming and dismiss in this click, and it reads configBit at that
                // time.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeviceUtils.getInstance().setLiveVideoConfig(handler, 0, configBit);
                    }
                });
                // Shows the progress dialog and starts the async live_videos request; the activity
                // finishes later from that request's callback.
                startStreaming(position);
                dialogChoose.dismiss();
            }
        });

        // The dialog returned by show is kept so the commit button, which can only be clicked
        // after this assignment, can dismiss it.
        dialogChoose = builder.show();
    }

    /**
     * Routing example: with myPages [user, Shop (PAGE), Party (EVENT)], position 2 finds tag EVENT
     * and calls getEventLive with Party, while position 0 goes to getUserLive whatever its tag.
     */
    private void startStreaming(int position) {
        dialog.show();
        if (position == 0)
            getUserLive();
        else {
            MyPage p = myPages.get(position);
            if (p.tag.equals(TAG[1]))
                getPageLive(p);
            else if (p.tag.equals(TAG[2]))
                getEventLive(p);
            else if (p.tag.equals(TAG[3]))
                getGroupLive(p);
        }
    }

    /**
     * Fetches /me/accounts. Each page's access_token is stored as the entry's token, which
     * getPageLive later uses to sign its request.
     */
    private void getPages() {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/accounts",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // On an error response the list is left as it is and the error message is
                        // logged.
                        if (response.getError() != null) {
                            ESLog.e("getPages Error: " + response.getError().getErrorMessage());
                            return;
                        }
                        try {
                            ESLog.e("getPages: response received");
                            pageArray = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < pageArray.length(); i++) {
                                JSONObject jsonObject = pageArray.getJSONObject(i);
                                MyPage page = new MyPage();
                                page.name = jsonObject.getString("name");
                                page.token = jsonObject.getString("access_token");
                                page.tag = TAG[1];
                                // Entries are de-duplicated by name plus tag, so logging in again
                                // adds nothing twice. Two different pages with the same name end
                                // up as one entry.
                                if (!iscontains(page, myPages))
                                    myPages.add(page);
                            }
                            // Rebuilds the adapter once per response after all entries are added.
                            refrush();
                        } catch (Exception e) {
                            ESLog.e("getPages  Exception ----> " + e.getMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    private void getEvents() {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/events",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            // Any exception while reading the body, including a missing data array
                            // or field, is caught below and keeps the entries already added.
                            ESLog.e("getEvents: " + response.getJSONObject().toString());
                            eventArray = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < eventArray.length(); i++) {
                                JSONObject jsonObject = eventArray.getJSONObject(i);
                                MyPage page = new MyPage();
                                page.name = jsonObject.getString("name");
                                // For events the token field holds the event id, which
                                // getEventLive uses as a path segment.
                                page.token = jsonObject.getString("id");
                                page.tag = TAG[2];
                                if (!iscontains(page, myPages))
                                    myPages.add(page);
                            }
                            refrush();
                        } catch (Exception e) {
                            ESLog.e("getEvents  Exception ----> " + e.getMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    private void getGroups() {
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/groups",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            ESLog.e("getGroups: " + response.getJSONObject().toString());
                            groupArray = response.getJSONObject().getJSONArray("data");
                            for (int i = 0; i < groupArray.length(); i++) {
                                JSONObject jsonObject = groupArray.getJSONObject(i);
                                MyPage page = new MyPage();
                                page.name = jsonObject.getString("name");
                                // For groups the token field holds the group id, used the same way
                                // by getGroupLive.
                                page.token = jsonObject.getString("id");
                                page.tag = TAG[3];
                                if (!iscontains(page, myPages))
                                    myPages.add(page);
                            }
                            refrush();
                        } catch (Exception e) {
                            ESLog.e("getGroups  Exception ----> " + e.getMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Linear scan, so each insert costs one pass over the current list; an entry matches only when
     * both name and tag are equal.
     */
    private boolean iscontains(MyPage p, ArrayList<MyPage> myPages) {
        for (MyPage pa : myPages)
            if (pa.name.equals(p.name) && pa.tag.equals(p.tag))
                return true;
        return false;
    }

    /**
     * new Handler() binds to the looper of the calling thread and throws on a thread without one.
     * The posted Runnable sets a fresh PageAdapter so the list rebinds to the current myPages.
     */
    private void refrush() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                page_list.setAdapter(new PageAdapter());
            }
        });
    }

    /**
     * Reads myPages live on each call. getItem returns the position itself rather than a MyPage.
     */
    class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myPages.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // PageHolder stores itself as the view's tag in its constructor, so recycled rows skip
            // the lookup and only new rows are inflated.
            if (view == null) {
                view = LayoutInflater.from(FaceBookLogin.this).inflate(android.R.layout.simple_list_item_1, null);
                new PageHolder(view);
            }
            final PageHolder holder = (PageHolder) view.getTag();
            // Row text combines name and tag, for example "My Shop (PAGE)".
            holder.name.setText(myPages.get(i).name + " (" + myPages.get(i).tag + ")");
            return view;
        }
    }

    class PageHolder {
        TextView name;

        PageHolder(View view) {
            name = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(this);
        }
    }

    /**
     * 方法说明 自定义的Toast提示
     *
     * @param tips:提示信息
     */
    protected void showTextTip(String tips) {
        // Short-duration toast used for Graph error messages and exception text.
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts an empty JSON body to /me/live_videos with the current user token to create a live
     * video on the user's own timeline.
     */
    private void getUserLive() {
        try {
            GraphRequest request = GraphRequest.newPostRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/live_videos",
                    new JSONObject("{}"),
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // On an error the message is shown and the progress dialog closed, and
                            // the activity stays open so another target can be picked.
                            if (response.getError() != null) {
                                showTextTip(response.getError().getErrorMessage());
                                dialog.dismiss();
                                return;
                            }
                            try {
                                String url = response.getJSONObject().getString("stream_url");
                                // If stream_url is empty the activity still finishes without
                                // setting a result, so the caller gets the platform default,
                                // RESULT_CANCELED.
                                if (!TextUtils.isEmpty(url))
                                    setResult(1, new Intent().putExtra("rtmpUrl", url));
                                dialog.dismiss();
                                finish();
                            } catch (Exception e) {
                                ESLog.e("getUserLive  Exception ----> " + e.getMessage());
                                dialog.dismiss();
                                showTextTip(String.valueOf(e.getMessage()));
                            }
                        }
                    });
            request.executeAsync();
        } catch (Exception e) {
            ESLog.e("getUserLive  Exception ----> " + e.getMessage());
        }
    }

    /**
     * p.token here is the page access token from getPages, not an id. The current user token
     * supplies only the application and user ids for the new AccessToken.
     */
    private void getPageLive(MyPage p) {
        try {
            String id = p.token;
            // If no user is logged in, ac is null and the outer catch logs and closes the dialog.
            AccessToken ac = AccessToken.getCurrentAccessToken();
            // the page's own access token is used to post on the page's behalf
            GraphRequest request = GraphRequest.newPostRequest(
                    new AccessToken(id, ac.getApplicationId(), ac.getUserId(),
                            null, null, null, null, null),
                    "/me/live_videos",
                    new JSONObject("{}"),
                    response -> {
                        // Error handling and result delivery follow getUserLive: show the error
                        // and stay, or return the rtmpUrl and finish.
                        if (response.getError() != null) {
                            showTextTip(response.getError().getErrorMessage());
                            dialog.dismiss();
                            return;
                        }
                        try {
                            String url = response.getJSONObject().getString("stream_url");
                            ESLog.e("getJSONObject ----> response received");
                            if (!TextUtils.isEmpty(url))
                                setResult(1, new Intent().putExtra("rtmpUrl", url));
                            dialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            ESLog.e("getPageLive  Exception ----> " + e.getMessage());
                            dialog.dismiss();
                            showTextTip(String.valueOf(e.getMessage()));
                        }

                    });
            request.executeAsync();
        } catch (Exception e) {
            // Unlike the event and group paths, this catch also closes the progress dialog.
            ESLog.e("getPageLive  Exception ----> " + e.getMessage());
            dialog.dismiss();
        }
    }

    /**
     * Uses the current user token with a path built from the event id; for example, id 123 gives
     * "/123/live_videos".
     */
    private void getEventLive(MyPage p) {
        try {
            String id = p.token;
            GraphRequest request = GraphRequest.newPostRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + id + "/live_videos",
                    new JSONObject("{}"),
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // An error reply leaves the activity open with the message shown, the
                            // same as the other live requests.
                            if (response.getError() != null) {
                                showTextTip(response.getError().getErrorMessage());
                                dialog.dismiss();
                                return;
                            }
                            try {
                                String url = response.getJSONObject().getString("stream_url");
                                if (!TextUtils.isEmpty(url))
                                    setResult(1, new Intent().putExtra("rtmpUrl", url));
                                dialog.dismiss();
                                finish();
                            } catch (Exception e) {
                                ESLog.e("getEventLive  Exception ----> " + e.getMessage());
                                dialog.dismiss();
                                showTextTip(String.valueOf(e.getMessage()));
                            }
                        }
                    });
            request.executeAsync();
        } catch (Exception e) {
            ESLog.e("getEventLive  Exception ----> " + e.getMessage());
        }
    }

    /**
     * Same flow as getEventLive, but with a group id in the path, for example "/456/live_videos".
     */
    private void getGroupLive(MyPage p) {
        try {
            String id = p.token;
            GraphRequest request = GraphRequest.newPostRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + id + "/live_videos",
                    new JSONObject("{}"),
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // An error reply shows the message, closes the progress dialog and
                            // keeps the list available.
                            if (response.getError() != null) {
                                showTextTip(response.getError().getErrorMessage());
                                dialog.dismiss();
                                return;
                            }
                            try {
                                String url = response.getJSONObject().getString("stream_url");
                                if (!TextUtils.isEmpty(url))
                                    setResult(1, new Intent().putExtra("rtmpUrl", url));
                                dialog.dismiss();
                                finish();
                            } catch (Exception e) {
                                ESLog.e("getGroupLive  Exception ----> " + e.getMessage());
                                dialog.dismiss();
                                showTextTip(String.valueOf(e.getMessage()));
                            }
                        }
                    });
            request.executeAsync();
        } catch (Exception e) {
            ESLog.e("getGroupLive  Exception ----> " + e.getMessage());
        }
    }

    /**
     * What token holds depends on tag: a page access token for PAGE, the object id for EVENT and
     * GROUP, and nothing for the user entry.
     */
    class MyPage {
        String name;
        String token;
        String tag;
    }

    /**
     * Static reference set in onCreate and cleared in onDestroy, so it can be null whenever no
     * instance is alive.
     */
    public static FaceBookLogin instance;

    /**
     * Hashes each signing certificate of a fixed package name with SHA, which Java maps to SHA-1,
     * and Base64-encodes it; the DEFAULT flag appends a trailing newline. The key of the last
     * signature is returned, or an empty string if the package is missing or the algorithm is
     * unavailable.
     */
    private String getHashKey() {
        String key = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(
                    "com.aldavio.kehanapp", PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                ESLog.e("--------HashKey: " + key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ESLog.e("111111");
        } catch (NoSuchAlgorithmException e) {
            ESLog.e("222222");
        }
        return key;
    }

}
