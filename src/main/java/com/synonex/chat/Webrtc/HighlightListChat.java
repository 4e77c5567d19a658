/*
 * Shows the meeting highlights of a call or of a chat message and lets the user add, edit, delete
 * and share them, in one of two modes picked by the "from" extra. In "callactivity" mode the rows
 * live in the static DataListCall behind DataAdapterCall: the conversation id is fetched first,
 * new highlights are stamped with the running call time, and each change is also sent as a
 * groupchat JSON stanza to the conference JID. In the other mode, rows for a message id live in
 * DataList behind DataAdapter, and one task, getHightLightData, runs list, delete and edit
 * according to userAction. Every server call is an AsyncTask that posts form fields to the
 * ChatAuth endpoint built from the "appURL" preference, then updates the list in onPostExecute.
 * Click handlers first store highlightID, highLighttextTitle, highLighttextDesc and userAction in
 * fields, and the task they start then reads those fields, so they must be set before execute.
 */
package com.synonex.chat.Webrtc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synonex.chat.AI.Json;
import com.synonex.chat.Copy_Move.Recent_Projects;
import com.synonex.chat.Fcm.util.NotificationUtils;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.R;
import com.synonex.chat.appBean;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.json.packet.JsonPacketExtension;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * Static fields outlive a single instance: addclicked and DataListCall carry the call-mode list
 * into a recreated activity, and HighlightListContext gives other code a handle on the running
 * one.
 */
public class HighlightListChat extends Activity implements OnClickListener {
    /**
     * Assigned only by KnowConversationId, which reads the ChatAuth host from it.
     */
    public static SharedPreferences appPrefs;
    /**
     * Last highlight array returned by insertHightLightData; null until one insert has succeeded.
     */
    public static JSONArray jsonArray;

    /**
     * While true, insertHightLightData copies the live appBean.calldurationTime into hTime. The
     * timer icon sets it false to freeze that time, and a finished insert or a header save sets it
     * back to true.
     */
    public static boolean getTime = true;
    /**
     * Set once the add button is tapped. bindData then reuses the existing DataListCall instead of
     * clearing it and reloading from the server.
     */
    public static boolean addclicked;
    /**
     * Rows of the call-mode list. Inserts, loads and listenForHighlightListContext clear it and
     * refill it from server responses, and edits and deletes change it in place.
     */
    public static List<Json> DataListCall;
    /**
     * Static time label of the call-mode editor. It is set in bindData, written by
     * insertHightLightData and set to null in onDestroy, so inserts need it to be non-null.
     */
    public static TextView highighlight_time;
    /**
     * Set in onCreate to the current instance so listenForHighlightListContext can be reached from
     * outside.
     */
    public static HighlightListChat HighlightListContext = null;
    TextView highighlight_time_inside;
    RelativeLayout editext_layout;
    TextView highLightHeading;
    EditText input_description;
    EditText input_title;
    RecyclerView highLightlist;
    TextView highlight_username;
    FloatingActionButton highlightaddicon;
    ImageView highlightback;
    ImageButton shareOnCall;
    String callId = "";
    String conversationCallId = "";
    /**
     * Bare JID of the conference room that StanzaUpdate sends highlight changes to.
     */
    String confGroupNameJid = "";
    DataAdapter mDataAdapter;
    DataAdapterCall mDataAdaptercall;
    ImageView timmer;
    /**
     * Edit/save toggle for DataAdapter rows. It is one flag for the whole activity, not one per
     * row.
     */
    boolean alreadyclicked = false;
    /**
     * Same edit/save toggle for DataAdapterCall rows, also shared by every row.
     */
    boolean alreadyclickedupdate = false;
    /**
     * Title and description to be sent. Handlers copy them from input fields just before starting
     * a task.
     */
    String highLighttextTitle = "";
    String highLighttextDesc = "";
    String from = "";
    /**
     * Call time stored with a new highlight. It starts from the "hTime" extra and is then
     * overwritten with the call duration or the frozen timer value.
     */
    String hTime = "";
    /**
     * Chooses the request getHightLightData sends: "list", "delete" or "edit". It goes back to
     * "list" after a delete, and after an edit that succeeds.
     */
    String userAction = "list";
    /**
     * Local timestamp used to build the "fileName" field of an insert.
     */
    String filnameHD = "";
    String recieverId = "";
    String userName = "";
    String msgId = "";
    /**
     * Id of the highlight being edited or deleted. After an insert it holds the id returned by the
     * server, so the header save button updates that new highlight.
     */
    String highlightID = "";
    /**
     * Rows of the message-mode list, shared with mDataAdapter by reference.
     */
    private List<Json> DataList;
    ImageView highlight_edit;

    /**
     * Sets the static instance handle before any view or task exists.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HighlightListContext = this;
        bindData();
    }

    /**
     * Inflates the layout and sets up one of the two modes. The extras must contain "from",
     * because equals is called on its value.
     */
    private void bindData() {
        setContentView(R.layout.activity_highlight_list);
        this.editext_layout = (RelativeLayout) findViewById(R.id.editext_layout);
        this.highLightHeading = (TextView) findViewById(R.id.highlightheading);
        this.highlightaddicon = (FloatingActionButton) findViewById(R.id.highlightaddicon);
        this.highLightlist = (RecyclerView) findViewById(R.id.highlightrecylerlist);
        this.highlightback = (ImageView) findViewById(R.id.highlightback);
        this.highLightHeading.setText("Meeting Highlights");
        this.shareOnCall = (ImageButton) findViewById(R.id.share_on_call);
        this.shareOnCall.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        this.from = bundle.getString("from");
        // Call mode: editor, timer and add button are shown and the list works on the static
        // DataListCall.
        if (this.from.equals("callactivity")) {
            // Starts the floating widget service only if it is not already running. onDestroy
            // stops it again.
            if (!NotificationUtils.isMyServiceRunningForCall(this)) {
                startService(new Intent(getBaseContext(), FloatingWidgetServiceChat.class));
            }
            this.shareOnCall.setVisibility(View.GONE);
            this.highlightaddicon.setVisibility(View.VISIBLE);
            this.highlightback.setVisibility(View.VISIBLE);
            this.highlight_username = (TextView) findViewById(R.id.highlight_username);
            highighlight_time = (TextView) findViewById(R.id.highighlight_time);
            highighlight_time.setVisibility(View.VISIBLE);
            this.highighlight_time_inside = (TextView) findViewById(R.id.highighlight_time_inside);
            this.highighlight_time_inside.setVisibility(View.VISIBLE);
            this.highlight_edit = (ImageView) findViewById(R.id.highlight_edit);
            this.callId = bundle.getString("callid");
            this.hTime = bundle.getString("hTime");
            this.recieverId = bundle.getString("senderId");
            this.userName = bundle.getString("userName");
            this.confGroupNameJid = bundle.getString("confGroupNameJid");
            this.highlight_username.setText(this.userName);
            this.input_title = (EditText) findViewById(R.id.input_title);
            this.input_description = (EditText) findViewById(R.id.input_description);
            this.timmer = (ImageView) findViewById(R.id.timmer);
            this.timmer.setVisibility(View.VISIBLE);
            // The tag holds the timer state, "getTime" while the time is live and "noTime" while
            // it is frozen.
            this.timmer.setTag("getTime");
            this.timmer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // First tap: the tag is "getTime", so getTime becomes false, hTime is fixed at
                    // the current call duration and the tag becomes "noTime". Second tap sets both
                    // back, so the next insert uses the live duration again.
                    if (v.getTag().equals("getTime")) {
                        HighlightListChat.getTime = false;
                        HighlightListChat.this.hTime = appBean.calldurationTime;
                        HighlightListChat.this.timmer.setTag("noTime");
                        Toast.makeText(HighlightListChat.this, "Stopped ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HighlightListChat.getTime = true;
                    HighlightListChat.this.timmer.setTag("getTime");
                    Toast.makeText(HighlightListChat.this, "Continue ", Toast.LENGTH_SHORT).show();
                }
            });
            // After an earlier add, the static list already holds the rows, so an adapter is set
            // on it at once without a server call.
            if (addclicked) {
                System.out.println("coming to already ==>" + addclicked);
                System.out.println("coming to already DataListCall ==>" + DataListCall);
                this.highLightlist.setHasFixedSize(true);
                this.highLightlist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                this.highLightlist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                this.highLightlist.setItemAnimator(new DefaultItemAnimator());
                this.mDataAdaptercall = new DataAdapterCall(DataListCall);
                this.highLightlist.setAdapter(this.mDataAdaptercall);
            } else {
                DataListCall = new ArrayList<>();
                this.highLightlist.setHasFixedSize(true);
                this.highLightlist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                this.highLightlist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                this.highLightlist.setItemAnimator(new DefaultItemAnimator());
                // The user part of the peer JID is the part before '@', for example "u123@host"
                // gives "u123". A JID without '@' makes indexOf return -1, and substring then
                // throws.
                new KnowConversationId(CallActivityChat.videotojid.substring(0, CallActivityChat.videotojid.indexOf("@")), this.userName).execute();
            }
            // Tapping add clears both inputs first, so the highlight is inserted with an empty
            // title and description and the current call time. The text is filled in later and
            // saved with the header edit icon.
            this.highlightaddicon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    HighlightListChat.this.runOnUiThread(new Runnable() {
                        public void run() {
                            HighlightListChat.addclicked = true;
                            HighlightListChat.this.editext_layout.setVisibility(View.VISIBLE);
                            HighlightListChat.this.highlightaddicon.setVisibility(View.GONE);
                            HighlightListChat.this.input_title.setText("");
                            HighlightListChat.this.input_description.setText("");
                            // These read the inputs just cleared above, so both values are "" when
                            // insertHightLightData sends them.
                            HighlightListChat.this.highLighttextTitle = HighlightListChat.this.input_title.getText().toString();
                            HighlightListChat.this.highLighttextDesc = HighlightListChat.this.input_description.getText().toString();
                            new insertHightLightData().execute();
                        }
                    });
                }
            });
            // Header save: takes the editor text and updates the highlight whose id the last
            // insert stored in highlightID. It also turns the live timer back on for the next
            // insert.
            this.highlight_edit.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    HighlightListChat.this.highLighttextTitle = HighlightListChat.this.input_title.getText().toString();
                    HighlightListChat.this.highLighttextDesc = HighlightListChat.this.input_description.getText().toString();
                    HighlightListChat.getTime = true;
                    HighlightListChat.this.timmer.setTag("getTime");
                    new getHightLightUpdateDataCall().execute();
                }
            });
            this.highlightback.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    HighlightListChat.this.finish();
                    // Runs after finish so the closing screen uses the slide and fade animations.
                    HighlightListChat.this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.fade_out);
                }
            });
            // Returns so that the message-mode setup below does not run in call mode.
            return;
        }
        // Message mode: highlights of one chat message, with sharing on and adding off.
        this.shareOnCall.setVisibility(View.VISIBLE);
        this.msgId = bundle.getString("msgId");
        this.callId = bundle.getString("callId");
        this.highlightaddicon.setVisibility(View.GONE);
        // The adapter is attached to the empty list before the load, so the task's
        // notifyDataSetChanged has something to refresh.
        this.DataList = new ArrayList<>();
        this.mDataAdapter = new DataAdapter(this.DataList);
        this.highLightlist.setHasFixedSize(true);
        this.highLightlist.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        this.highLightlist.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.highLightlist.setItemAnimator(new DefaultItemAnimator());
        this.highLightlist.setAdapter(this.mDataAdapter);
        new getHightLightData().execute();
    }

    /**
     * Switches the call-mode list to another call id and reloads it. The work is posted to the UI
     * thread because the list, its adapter and AsyncTask.execute are used from there. DataListCall
     * must already exist, so the activity must be in call mode.
     */
    public void listenForHighlightListContext(final String callid) {
        runOnUiThread(new Runnable() {
            public void run() {
                HighlightListChat.this.callId = callid;
                HighlightListChat.DataListCall.clear();
                System.out.println("coming thread ===>" + HighlightListChat.this.callId);
                new getHightLightDataOncall().execute();
            }
        });
    }

    /**
     * Only the share button is routed here. The other buttons have their own listeners.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.share_on_call) {
            loadProjects();
        }
    }

    /**
     * Opens the project picker so the highlight message can be shared. appBean.appURL is pointed
     * at the AppAuth endpoint of the same server, which Recent_Projects posts to.
     */
    private void loadProjects() {
        appBean.classfrom = "Highlight";
        appBean.feedProjectId = "";
        App_url.App_url(appBean.appURL);
        Intent intent = new Intent(this, Recent_Projects.class);
        intent.putExtra("messageId", msgId);
        startActivity(intent);
    }

    /**
     * Builds a JSON payload with call type "AV", type "videohighlight", the call id, the given
     * status and highlightID, and sends it as a groupchat message to confGroupNameJid. For
     * example, status "edit" with hId "42" gives
     * {"calltype":"AV","type":"videohighlight","callid":…,"status":"edit","hId":"42"}. Any failure
     * is only printed.
     */
    private void StanzaUpdate(String status) {
        JSONObject payLoadData = new JSONObject();
        try {
            payLoadData.put("calltype", "AV");
            payLoadData.put("type", "videohighlight");
            payLoadData.put("callid", this.callId.trim());
            payLoadData.put("status", status.trim());
            payLoadData.put("hId", this.highlightID.trim());
            JsonPacketExtension extension = new JsonPacketExtension(payLoadData.toString());
            try {
                // The parsed values are thrown away. The calls only make a malformed call JID
                // raise XmppStringprepException, which skips the send.
                JidCreate.entityBareFrom(CallActivityChat.videotojid);
                JidCreate.entityBareFrom(CallActivityChat.videofromjid);
                // With no connection the stanza is skipped without any notice, and the server
                // change still stands.
                if (RoosterConnectionChat.mConnection != null) {
                    Message message = new Message(JidCreate.bareFrom(this.confGroupNameJid), Message.Type.groupchat);
                    message.setTo(JidCreate.bareFrom(this.confGroupNameJid));
                    message.setType(Message.Type.groupchat);
                    message.addExtension(extension);
                    RoosterConnectionChat.mConnection.sendStanza(message);
                }
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads on return from another screen such as HighlightTaskChat, where task state may have
     * changed. Message mode clears highlightID first so the list request carries an empty hId.
     */
    protected void onRestart() {
        super.onRestart();
        if (this.from.equals("callactivity")) {
            new getHightLightDataOncall().execute();
        } else {
            this.highlightID = "";
            new getHightLightData().execute();
        }
    }

    /**
     * Releases the static label so it does not keep a destroyed view. It also stops the widget
     * service started in bindData.
     */
    protected void onDestroy() {
        super.onDestroy();
        highighlight_time = null;
        stopService(new Intent(getApplicationContext(), FloatingWidgetServiceChat.class));
    }

    /**
     * Rows of the call-mode list. Delete goes through getHightLightDeleteCall, and edit switches a
     * row between read-only and input views, with the second tap saving through
     * getHightLightArrayListCall. The task icon opens HighlightTaskChat for the row.
     */
    private class DataAdapterCall extends RecyclerView.Adapter<DataAdapterCall.MyViewHolder> {
        private List<Json> datassListcall;

        /**
         * Caches the row views. Both adapters use the same row layout, so the fields match
         * DataAdapter's holder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public EditText input_description;
            public TextInputLayout input_layout_highlightdesc;
            public TextInputLayout input_layout_highlighttitle;
            public EditText input_title;
            public TextView description_text;
            public ImageView highlight_delete;
            public ImageView highlight_edit;
            public ImageView highlight_task;
            public TextView highlight_username;
            public TextView highighlight_time;
            public TextView title_text;
            public ImageView timmer;

            public MyViewHolder(View view) {
                super(view);
                this.highlight_username = (TextView) view.findViewById(R.id.highlight_username);
                this.highighlight_time = (TextView) view.findViewById(R.id.highighlight_time);
                this.description_text = (TextView) view.findViewById(R.id.description_text);
                this.title_text = (TextView) view.findViewById(R.id.title_text);
                this.input_title = (EditText) view.findViewById(R.id.input_title);
                this.input_description = (EditText) view.findViewById(R.id.input_description);
                this.highlight_delete = (ImageView) view.findViewById(R.id.highlight_delete);
                this.highlight_edit = (ImageView) view.findViewById(R.id.highlight_edit);
                this.highlight_task = (ImageView) view.findViewById(R.id.highlight_task);
                this.timmer = (ImageView) view.findViewById(R.id.timmer);
                this.input_layout_highlightdesc = (TextInputLayout) view.findViewById(R.id.input_layout_highlightdesc);
                this.input_layout_highlighttitle = (TextInputLayout) view.findViewById(R.id.input_layout_highlighttitle);
            }
        }

        /**
         * Keeps a reference to the caller's list, so changes to DataListCall show after
         * notifyDataSetChanged.
         */
        public DataAdapterCall(List<Json> datassListcall) {
            this.datassListcall = datassListcall;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_highlight_list_row, parent, false));
        }

        /**
         * Holders are recycled, so each bind resets the row to read-only before filling it. A row
         * left in input mode shows its text views again when it is bound again.
         */
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Json json = this.datassListcall.get(position);
            System.out.println("position ===>" + position);
            holder.title_text.setVisibility(View.VISIBLE);
            holder.description_text.setVisibility(View.VISIBLE);
            holder.input_layout_highlighttitle.setVisibility(View.GONE);
            holder.input_layout_highlightdesc.setVisibility(View.GONE);
            // As filled by the parse loops, getHuser is the author, getprojStatus the call time,
            // getName the title and getImage the description.
            holder.highlight_username.setText(json.getHuser());
            holder.highighlight_time.setText(json.getprojStatus());
            holder.title_text.setText(json.getName());
            holder.description_text.setText(json.getImage());
            holder.input_title.setText(json.getName());
            holder.input_description.setText(json.getImage());
            // The id goes into the shared field before the delete task reads it.
            holder.highlight_delete.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    HighlightListChat.this.highlightID = json.getID();
                    new getHightLightDeleteCall().execute();
                }
            });
            // The tag carries the task state "Y" or "N" to the task click handler, which passes it
            // on as the "hasTask" extra. "Y" rows also get a tinted background.
            if (json.getHasTask() != null) {
                if (json.getHasTask().equals("Y")) {
                    holder.highlight_task.setTag("Y");
                    holder.highlight_task.setBackgroundColor(Color.parseColor("#E6E6FA"));
                } else {
                    holder.highlight_task.setTag("N");
                }
            }
            holder.highlight_task.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Title and description are read from the row inputs, which hold the bound
                    // values unless the user has edited them.
                    HighlightListChat.this.highlightID = json.getID();
                    HighlightListChat.this.highLighttextTitle = holder.input_title.getText().toString();
                    HighlightListChat.this.highLighttextDesc = holder.input_description.getText().toString();
                    appBean.task_present_status = "Create";
                    Intent intent = new Intent(HighlightListChat.this, HighlightTaskChat.class);
                    intent.putExtra("highlightId", HighlightListChat.this.highlightID);
                    intent.putExtra("highlightTitle", HighlightListChat.this.highLighttextTitle);
                    intent.putExtra("highlightDesc", HighlightListChat.this.highLighttextDesc);
                    intent.putExtra("hasTask", view.getTag().toString());
                    HighlightListChat.this.startActivity(intent);
                }
            });
            // Two-tap edit. The first tap shows the inputs and a save icon. The next tap, on any
            // row since alreadyclickedupdate is shared, stores that row's id and input text and
            // sends getHightLightArrayListCall.
            holder.highlight_edit.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (HighlightListChat.this.alreadyclickedupdate) {
                        HighlightListChat.this.runOnUiThread(new Runnable() {
                            public void run() {
                                HighlightListChat.this.highlightID = json.getID();
                                HighlightListChat.this.alreadyclickedupdate = false;
                                holder.highlight_edit.setImageResource(R.drawable.highedit);
                                holder.title_text.setVisibility(View.VISIBLE);
                                holder.description_text.setVisibility(View.VISIBLE);
                                HighlightListChat.this.highLighttextTitle = holder.input_title.getText().toString();
                                HighlightListChat.this.highLighttextDesc = holder.input_description.getText().toString();
                                holder.input_layout_highlighttitle.setVisibility(View.GONE);
                                holder.input_layout_highlightdesc.setVisibility(View.GONE);
                                new getHightLightArrayListCall().execute();
                            }
                        });
                    } else {
                        HighlightListChat.this.runOnUiThread(new Runnable() {
                            public void run() {
                                HighlightListChat.this.alreadyclickedupdate = true;
                                holder.highlight_edit.setImageResource(R.drawable.highsave);
                                holder.title_text.setVisibility(View.GONE);
                                holder.description_text.setVisibility(View.GONE);
                                holder.input_layout_highlighttitle.setVisibility(View.VISIBLE);
                                holder.input_layout_highlightdesc.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }

        public int getItemCount() {
            return this.datassListcall.size();
        }
    }

    /**
     * Rows of the message-mode list. Delete and edit store userAction and highlightID and start
     * getHightLightData, which sends the request and then reloads the list.
     */
    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
        private List<Json> datassList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public EditText input_description;
            public TextInputLayout input_layout_highlightdesc;
            public TextInputLayout input_layout_highlighttitle;
            public EditText input_title;
            public TextView description_text;
            public ImageView highlight_delete;
            public ImageView highlight_edit;
            public ImageView highlight_task;
            public TextView highlight_username;
            public TextView highighlight_time;
            public TextView title_text;
            public ImageView timmer;

            public MyViewHolder(View view) {
                super(view);
                this.highlight_username = (TextView) view.findViewById(R.id.highlight_username);
                this.highighlight_time = (TextView) view.findViewById(R.id.highighlight_time);
                this.description_text = (TextView) view.findViewById(R.id.description_text);
                this.title_text = (TextView) view.findViewById(R.id.title_text);
                this.input_title = (EditText) view.findViewById(R.id.input_title);
                this.input_description = (EditText) view.findViewById(R.id.input_description);
                this.highlight_delete = (ImageView) view.findViewById(R.id.highlight_delete);
                this.highlight_task = (ImageView) view.findViewById(R.id.highlight_task);
                this.highlight_edit = (ImageView) view.findViewById(R.id.highlight_edit);
                this.timmer = (ImageView) view.findViewById(R.id.timmer);
                this.input_layout_highlightdesc = (TextInputLayout) view.findViewById(R.id.input_layout_highlightdesc);
                this.input_layout_highlighttitle = (TextInputLayout) view.findViewById(R.id.input_layout_highlighttitle);
            }
        }

        public DataAdapter(List<Json> datassList) {
            this.datassList = datassList;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_highlight_list_row, parent, false));
        }

        /**
         * Resets recycled holders to read-only first, as in DataAdapterCall.
         */
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            holder.title_text.setVisibility(View.VISIBLE);
            holder.description_text.setVisibility(View.VISIBLE);
            holder.input_layout_highlighttitle.setVisibility(View.GONE);
            holder.input_layout_highlightdesc.setVisibility(View.GONE);
            final Json json = this.datassList.get(position);
            holder.highlight_username.setText(json.getHuser());
            holder.highighlight_time.setText(json.getprojStatus());
            holder.title_text.setText(json.getName());
            holder.description_text.setText(json.getImage());
            holder.input_title.setText(json.getName());
            holder.input_description.setText(json.getImage());
            // userAction "delete" makes getHightLightData send deleteHighlight, show the response
            // and reload the list.
            holder.highlight_delete.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    HighlightListChat.this.userAction = "delete";
                    HighlightListChat.this.highlightID = json.getID();
                    new getHightLightData().execute();
                }
            });
            // Unlike the call adapter, "N" also sets a white background, so a recycled row that
            // showed "Y" loses its tint.
            if (json.getHasTask() != null) {
                if (json.getHasTask().equals("Y")) {
                    holder.highlight_task.setTag("Y");
                    holder.highlight_task.setBackgroundColor(Color.parseColor("#E6E6FA"));
                } else {
                    holder.highlight_task.setTag("N");
                    holder.highlight_task.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            holder.highlight_task.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    HighlightListChat.this.highlightID = json.getID();
                    HighlightListChat.this.highLighttextTitle = holder.input_title.getText().toString();
                    HighlightListChat.this.highLighttextDesc = holder.input_description.getText().toString();
                    Intent intent = new Intent(HighlightListChat.this, HighlightTaskChat.class);
                    intent.putExtra("highlightId", HighlightListChat.this.highlightID);
                    intent.putExtra("highlightTitle", HighlightListChat.this.highLighttextTitle);
                    intent.putExtra("highlightDesc", HighlightListChat.this.highLighttextDesc);
                    intent.putExtra("hasTask", view.getTag().toString());
                    HighlightListChat.this.startActivity(intent);
                }
            });
            // Two-tap edit driven by the shared alreadyclicked flag. The save tap sets userAction
            // to "edit", and a "success" response starts a fresh list load.
            holder.highlight_edit.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (HighlightListChat.this.alreadyclicked) {
                        HighlightListChat.this.highlightID = json.getID();
                        HighlightListChat.this.userAction = "edit";
                        HighlightListChat.this.alreadyclicked = false;
                        HighlightListChat.this.highLighttextTitle = holder.input_title.getText().toString();
                        HighlightListChat.this.highLighttextDesc = holder.input_description.getText().toString();
                        holder.highlight_edit.setImageResource(R.drawable.highedit);
                        holder.title_text.setVisibility(View.VISIBLE);
                        holder.description_text.setVisibility(View.VISIBLE);
                        holder.input_layout_highlighttitle.setVisibility(View.GONE);
                        holder.input_layout_highlightdesc.setVisibility(View.GONE);
                        new getHightLightData().execute();
                    } else {
                        HighlightListChat.this.alreadyclicked = true;
                        holder.highlight_edit.setImageResource(R.drawable.highsave);
                        holder.title_text.setVisibility(View.GONE);
                        holder.description_text.setVisibility(View.GONE);
                        holder.input_layout_highlighttitle.setVisibility(View.VISIBLE);
                        holder.input_layout_highlightdesc.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public int getItemCount() {
            return this.datassList.size();
        }
    }

    /**
     * Copies non-empty title text into highLighttextTitle. Clearing the field leaves the previous
     * value in place, because zero-length text is ignored.
     */
    public class MyTextWatcher implements TextWatcher {
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                HighlightListChat.this.highLighttextTitle = s.toString();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Same as MyTextWatcher, but for the description field and highLighttextDesc.
     */
    public class MyTextWatcher1 implements TextWatcher {
        private EditText editText;

        public MyTextWatcher1(EditText editText) {
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                HighlightListChat.this.highLighttextDesc = s.toString();
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sends updateHighlight for highlightID. When the response reports success it replaces the
     * matching DataListCall entry with the local title and description, keeping its time and author.
     */
    private class getHightLightArrayListCall extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONObject jsonObject;
        ProgressDialog progressDialogNew;
        String result = "";

        /**
         * The first ProgressDialog is replaced by the one ProgressDialog.show returns, and only
         * that one is dismissed later. setCancelable(true) after show lets the back key close it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialogNew = new ProgressDialog(HighlightListChat.this);
            this.progressDialogNew.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialogNew = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialogNew.setIndeterminate(false);
            this.progressDialogNew.setCancelable(true);
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "updateHighlight"));
            params.add(new BasicNameValuePair("sender", appBean.userId));
            params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
            params.add(new BasicNameValuePair("hMsg", HighlightListChat.this.highLighttextTitle));
            params.add(new BasicNameValuePair("hDesc", HighlightListChat.this.highLighttextDesc));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialogNew.dismiss();
                e.printStackTrace();
                // A failed request returns "", which onPostExecute does not take as success.
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialogNew.dismiss();
            // The id is compared after trimming on both sides, so a stray space in the server id
            // still matches.
            if (response != null && response.contains("success")) {
                HighlightListChat.this.editext_layout.setVisibility(View.GONE);
                if (HighlightListChat.DataListCall != null) {
                    for (int i = 0; i < HighlightListChat.DataListCall.size(); i++) {
                        if (HighlightListChat.DataListCall.get(i).getID().toString().trim().equals(HighlightListChat.this.highlightID.trim())) {
                            // The new row keeps the old time, author and task state and takes the
                            // locally edited title and description.
                            Json highlight = new Json(HighlightListChat.this.highlightID, HighlightListChat.this.highLighttextTitle, HighlightListChat.this.highLighttextDesc, HighlightListChat.DataListCall.get(i).getprojStatus(), HighlightListChat.DataListCall.get(i).getHuser(), HighlightListChat.DataListCall.get(i).getHasTask());
                            HighlightListChat.DataListCall.set(i, highlight);
                            HighlightListChat.this.StanzaUpdate("edit");
                            System.out.println("same hid ===> updateHighlight " + HighlightListChat.DataListCall.get(i).toString());
                        }
                        // onPostExecute is already on the UI thread, so this refresh runs at once,
                        // once for each index checked.
                        HighlightListChat.this.runOnUiThread(new Runnable() {
                            public void run() {
                                HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Sends updateHighlight, then gives the DataListCall entry with the matching id the local title
     * and description, keeping its time, author and task state.
     */
    private class getHightLightUpdateDataCall extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        /**
         * Same dialog setup as the other tasks.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
        }

        /**
         * Same updateHighlight request as getHightLightArrayListCall, started from the header save
         * icon with the editor text.
         */
        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "updateHighlight"));
            params.add(new BasicNameValuePair("sender", appBean.userId));
            params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
            params.add(new BasicNameValuePair("hMsg", HighlightListChat.this.highLighttextTitle));
            params.add(new BasicNameValuePair("hDesc", HighlightListChat.this.highLighttextDesc));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            // A failed request returns "", which is not taken as success.
            if (response != null && response.contains("success")) {
                // Leaves editing mode: hides the editor and shows the add button and the list
                // again.
                HighlightListChat.this.editext_layout.setVisibility(View.GONE);
                HighlightListChat.this.highlightaddicon.setVisibility(View.VISIBLE);
                HighlightListChat.this.highLightlist.setVisibility(View.VISIBLE);
                for (int i = 0; i < HighlightListChat.DataListCall.size(); i++) {
                    // Only the edited highlight changes and triggers an "edit" stanza. The other
                    // rows stay as they are.
                    if (HighlightListChat.this.highlightID.trim().equals(HighlightListChat.DataListCall.get(i).getID().trim())) {
                        Json highlight = new Json(HighlightListChat.this.highlightID, HighlightListChat.this.highLighttextTitle, HighlightListChat.this.highLighttextDesc, HighlightListChat.DataListCall.get(i).getprojStatus(), HighlightListChat.DataListCall.get(i).getHuser(), HighlightListChat.DataListCall.get(i).getHasTask());
                        HighlightListChat.DataListCall.set(i, highlight);
                        HighlightListChat.this.StanzaUpdate("edit");
                    }
                }
                // One refresh after the loop covers the replaced row.
                HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
            }
        }
    }

    /**
     * The single server task of message mode, with the request chosen by userAction. "list" fills
     * DataList from getHighlight. "delete" shows the response and reloads. "edit" reloads on
     * "success" and otherwise shows the response.
     */
    private class getHightLightData extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONArray jsonArray;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
            // Empties a list load's rows before the request. onPostExecute clears them again
            // before adding the new ones.
            if (HighlightListChat.this.userAction.equals("list") && HighlightListChat.this.DataList.size() > 0) {
                HighlightListChat.this.DataList.clear();
            }
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            if (HighlightListChat.this.userAction.equals("list")) {
                params.add(new BasicNameValuePair("act", "getHighlight"));
                params.add(new BasicNameValuePair("callId", HighlightListChat.this.callId));
                params.add(new BasicNameValuePair("msgId", HighlightListChat.this.msgId));
                params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
            } else if (HighlightListChat.this.userAction.equals("delete")) {
                params.add(new BasicNameValuePair("act", "deleteHighlight"));
                params.add(new BasicNameValuePair("sender", appBean.userId));
                params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
            } else if (HighlightListChat.this.userAction.equals("edit")) {
                params.add(new BasicNameValuePair("act", "updateHighlight"));
                params.add(new BasicNameValuePair("sender", appBean.userId));
                params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
                params.add(new BasicNameValuePair("hMsg", HighlightListChat.this.highLighttextTitle));
                params.add(new BasicNameValuePair("hDesc", HighlightListChat.this.highLighttextDesc));
            }
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                // Same ChatAuth URL as the other tasks, built from the "appURL" preference.
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            // A failed request returns "". For "list", new JSONArray("") then throws
            // JSONException, which is caught, so the list stays empty.
            if (response != null) {
                if (HighlightListChat.this.userAction.equals("list")) {
                    if (HighlightListChat.this.DataList != null) {
                        HighlightListChat.this.DataList.clear();
                    }
                    try {
                        this.jsonArray = new JSONArray(response);
                        for (int i = 0; i < this.jsonArray.length(); i++) {
                            this.jsonObject = this.jsonArray.getJSONObject(i);
                            // Every object needs all six keys. getString throws on a missing one,
                            // which ends the loop, keeps the rows added so far and skips the
                            // refresh.
                            Json highlight = new Json(this.jsonObject.getString("hid"), this.jsonObject.getString("hmsg"), this.jsonObject.getString("hdesc"), this.jsonObject.getString("htime"), this.jsonObject.getString("huser"), this.jsonObject.getString("htaskstatus"));
                            System.out.println(" json " + highlight + " " + this.jsonObject.getString("htaskstatus"));
                            HighlightListChat.this.DataList.add(highlight);
                        }
                        System.out.println(" json DataList " + String.valueOf(HighlightListChat.this.DataList));
                        HighlightListChat.this.mDataAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (HighlightListChat.this.userAction.equals("delete")) {
                    HighlightListChat.this.userAction = "list";
                    Toast.makeText(HighlightListChat.this, response, Toast.LENGTH_SHORT).show();
                    // A new task object is needed because an AsyncTask instance can run only once.
                    // This task is already running, so it cannot reload itself.
                    HighlightListChat.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new getHightLightData().execute();
                        }
                    });
                } else if (response.contains("success")) {
                    HighlightListChat.this.userAction = "list";
                    HighlightListChat.this.runOnUiThread(new Runnable() {
                        public void run() {
                            new getHightLightData().execute();
                        }
                    });
                } else {
                    Toast.makeText(HighlightListChat.this, response, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Loads the call-mode list for callId. Unlike the message mode, hId comes from
     * appBean.highLightID and not from this activity.
     */
    private class getHightLightDataOncall extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONArray jsonArray;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "getHighlight"));
            // The call id is trimmed here, while the insert sends it untrimmed.
            params.add(new BasicNameValuePair("callId", HighlightListChat.this.callId.trim()));
            params.add(new BasicNameValuePair("msgId", HighlightListChat.this.msgId));
            params.add(new BasicNameValuePair("hId", appBean.highLightID));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            if (response != null) {
                try {
                    this.jsonArray = new JSONArray(response);
                    // The list is cleared only after the response parses as an array, so a
                    // malformed reply leaves the current rows in place.
                    HighlightListChat.DataListCall.clear();
                    for (int i = 0; i < this.jsonArray.length(); i++) {
                        this.jsonObject = this.jsonArray.getJSONObject(i);
                        Json highlight = new Json(this.jsonObject.getString("hid"), this.jsonObject.getString("hmsg"), this.jsonObject.getString("hdesc"), this.jsonObject.getString("htime"), this.jsonObject.getString("huser"), this.jsonObject.getString("htaskstatus"));
                        HighlightListChat.DataListCall.add(highlight);
                    }
                    HighlightListChat.this.runOnUiThread(new Runnable() {
                        public void run() {
                            System.out.println("coming thread ===>" + HighlightListChat.DataListCall.size());
                            // A new adapter is set each time, because the first-visit path in
                            // bindData never attached one.
                            HighlightListChat.this.mDataAdaptercall = new DataAdapterCall(HighlightListChat.DataListCall);
                            HighlightListChat.this.highLightlist.setAdapter(HighlightListChat.this.mDataAdaptercall);
                            HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds a highlight during a call. It sends insertHighlight with the current or frozen call
     * time, replaces DataListCall with the list the server returns, stores the new id and
     * announces it by stanza.
     */
    private class insertHightLightData extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
            // fileName becomes "Highlight " followed by the local time in this pattern.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            HighlightListChat.this.filnameHD = sdf.format(now);
            System.out.println("highLighttextTitle]]]]" + sdf.format(now) + HighlightListChat.this.hTime + HighlightListChat.this.highLighttextTitle + HighlightListChat.this.highLighttextDesc);
            // Cleared before the request because the response carries the full list, which is
            // added back in onPostExecute.
            HighlightListChat.DataListCall.clear();
            // onPreExecute runs on the UI thread, so this Runnable runs at once and hTime is set
            // before doInBackground reads it.
            HighlightListChat.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A live timer takes the current call duration. A frozen one keeps the value
                    // saved by the timer tap.
                    if (HighlightListChat.getTime) {
                        HighlightListChat.this.hTime = appBean.calldurationTime;
                    }
                    HighlightListChat.highighlight_time.setText(HighlightListChat.this.hTime);
                }
            });
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "insertHighlight"));
            params.add(new BasicNameValuePair("callId", HighlightListChat.this.callId));
            params.add(new BasicNameValuePair("sender", appBean.userId));
            params.add(new BasicNameValuePair("hMsg", HighlightListChat.this.highLighttextTitle));
            params.add(new BasicNameValuePair("hTime", HighlightListChat.this.hTime));
            params.add(new BasicNameValuePair("hDesc", HighlightListChat.this.highLighttextDesc));
            params.add(new BasicNameValuePair("recieverId", HighlightListChat.this.recieverId));
            params.add(new BasicNameValuePair("fileName", "Highlight " + HighlightListChat.this.filnameHD));
            // The conversation id comes from KnowConversationId, so an insert before that task has
            // finished sends whatever appBean held earlier.
            params.add(new BasicNameValuePair("convId", appBean.conversationId));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            if (response != null) {
                try {
                    // response holds the highlight list JSON and the new highlight id, separated by "#~@~#"
                    String[] highlightIdJson = response.split("#~@~#");
                    // A response without the separator makes highlightIdJson[1] throw
                    // ArrayIndexOutOfBoundsException, which this JSONException catch does not
                    // handle.
                    HighlightListChat.jsonArray = new JSONArray(highlightIdJson[0]);
                    // The new id becomes the target of the header save button and of the stanzas
                    // below.
                    HighlightListChat.this.highlightID = highlightIdJson[1];
                    System.out.println("highlightID ===>" + HighlightListChat.this.highlightID);
                    for (int i = 0; i < HighlightListChat.jsonArray.length(); i++) {
                        this.jsonObject = HighlightListChat.jsonArray.getJSONObject(i);
                        Json highlight = new Json(this.jsonObject.getString("hid"), this.jsonObject.getString("hmsg"), this.jsonObject.getString("hdesc"), this.jsonObject.getString("htime"), this.jsonObject.getString("huser"), this.jsonObject.getString("htaskstatus"));
                        HighlightListChat.DataListCall.add(highlight);
                        // Each stanza carries highlightID, the new id, whichever row the loop is
                        // on.
                        HighlightListChat.this.StanzaUpdate("new");
                        HighlightListChat.this.runOnUiThread(new Runnable() {
                            public void run() {
                                HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
                            }
                        });
                    }
                    // Turns the live timer back on and resets its tag, so the next tap on it
                    // freezes the time again. The inner label shows the time that was sent.
                    HighlightListChat.getTime = true;
                    HighlightListChat.this.timmer.setTag("getTime");
                    HighlightListChat.this.highighlight_time_inside.setText(HighlightListChat.this.hTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Insert variant that always takes the live call duration and appends the returned rows
     * without clearing. It then starts getHightLightUpdateDataCall, which saves the current title
     * and description under the id it has just stored.
     */
    private class insertHightLightDatamore extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONArray jsonArray;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date now = new Date();
            HighlightListChat.this.filnameHD = sdf.format(now);
            // Unlike insertHightLightData, the getTime flag is not checked here.
            HighlightListChat.this.hTime = appBean.calldurationTime;
            System.out.println(sdf.format(now) + HighlightListChat.this.hTime + HighlightListChat.this.highLighttextTitle + HighlightListChat.this.highLighttextDesc);
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "insertHighlight"));
            params.add(new BasicNameValuePair("callId", HighlightListChat.this.callId));
            params.add(new BasicNameValuePair("sender", appBean.userId));
            params.add(new BasicNameValuePair("hMsg", HighlightListChat.this.highLighttextTitle));
            params.add(new BasicNameValuePair("hTime", HighlightListChat.this.hTime));
            params.add(new BasicNameValuePair("hDesc", HighlightListChat.this.highLighttextDesc));
            params.add(new BasicNameValuePair("recieverId", HighlightListChat.this.recieverId));
            params.add(new BasicNameValuePair("fileName", "Highlight " + HighlightListChat.this.filnameHD));
            params.add(new BasicNameValuePair("convId", appBean.conversationId));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            if (response != null) {
                try {
                    // The id at index 1 is read before the list is parsed, so a reply without the
                    // separator fails before any row is added.
                    String[] highlightIdJson = response.split("#~@~#");
                    HighlightListChat.this.highlightID = highlightIdJson[1];
                    this.jsonArray = new JSONArray(highlightIdJson[0]);
                    for (int i = 0; i < this.jsonArray.length(); i++) {
                        this.jsonObject = this.jsonArray.getJSONObject(i);
                        Json highlight = new Json(this.jsonObject.getString("hid"), this.jsonObject.getString("hmsg"), this.jsonObject.getString("hdesc"), this.jsonObject.getString("htime"), this.jsonObject.getString("huser"), this.jsonObject.getString("htaskstatus"));
                        HighlightListChat.DataListCall.add(highlight);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the list is refreshed and the update request
                // is still sent with the stored id.
                HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
                new getHightLightUpdateDataCall().execute();
            }
        }
    }

    /**
     * Deletes highlightID on the server, drops the matching row from DataListCall and sends a
     * "delete" stanza so others can remove it too.
     */
    private class getHightLightDeleteCall extends AsyncTask<String, Void, String> {
        public SharedPreferences appPrefs;
        JSONObject jsonObject;
        ProgressDialog progressDialog;
        String result = "";

        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(HighlightListChat.this);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog = ProgressDialog.show(HighlightListChat.this, "Loading...", "Loading ......Please Wait", false, false);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
        }

        protected String doInBackground(String... strings) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "deleteHighlight"));
            params.add(new BasicNameValuePair("sender", appBean.userId));
            params.add(new BasicNameValuePair("hId", HighlightListChat.this.highlightID));
            this.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + this.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.result = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
                return this.result;
            } catch (Exception e) {
                this.progressDialog.dismiss();
                e.printStackTrace();
                return this.result;
            }
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            this.progressDialog.dismiss();
            // A failed request returns "" and leaves the row in place.
            if (response != null && !response.equals("")) {
                HighlightListChat.this.editext_layout.setVisibility(View.GONE);
                if (HighlightListChat.DataListCall != null) {
                    for (int i = 0; i < HighlightListChat.DataListCall.size(); i++) {
                        // The id is matched after trimming, as in the edit tasks.
                        if (HighlightListChat.this.highlightID.trim().equals(HighlightListChat.DataListCall.get(i).getID().toString().trim())) {
                            System.out.println("same hid ===> deleteHighlight " + HighlightListChat.DataListCall.get(i).getID().toString().trim());
                            Json highlight = new Json(HighlightListChat.DataListCall.get(i).getID().toString().trim(), HighlightListChat.DataListCall.get(i).getName().toString().trim(), HighlightListChat.DataListCall.get(i).getImage().toString().trim(), HighlightListChat.DataListCall.get(i).getprojStatus().toString().trim(), HighlightListChat.DataListCall.get(i).getHuser().toString().trim());
                            HighlightListChat.DataListCall.remove(highlight);
                            HighlightListChat.DataListCall.remove(i);
                            // The stanza goes out after the row is gone locally, using the same
                            // highlightID.
                            HighlightListChat.this.StanzaUpdate("delete");
                        }
                        HighlightListChat.this.runOnUiThread(new Runnable() {
                            public void run() {
                                HighlightListChat.this.mDataAdaptercall.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Asks the server, with checkConvId, for the conversation id between this user and the given
     * one, and stores the raw response in appBean.conversationId. If the request fails, the value
     * stored is "".
     */
    private class KnowConversationId extends AsyncTask<Void, Integer, Void> {
        String ResponseResult = "";
        String userId = "";
        String userName = "";

        public KnowConversationId(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        protected Void doInBackground(Void... voids) {
            List<BasicNameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("act", "checkConvId"));
            params.add(new BasicNameValuePair("fromUser", appBean.userId));
            params.add(new BasicNameValuePair("toUser", this.userId));
            // Sets the static prefs field, which no other code here reads.
            HighlightListChat.appPrefs = PreferenceManager.getDefaultSharedPreferences(HighlightListChat.this);
            try {
                appBean.chatUrl = "https://" + HighlightListChat.appPrefs.getString("appURL", "").toString() + "/ChatAuth";
                this.ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, params, HighlightListChat.this.getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            // The raw response is stored as it is, with no parsing or check.
            appBean.conversationId = this.ResponseResult;
            // The call-mode list is loaded only after the conversation id is known, because this
            // is chained from onPostExecute.
            new getHightLightDataOncall().execute();
        }
    }
}
