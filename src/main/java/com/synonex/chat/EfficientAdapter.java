/*
 * Binds a conversation's parallel message lists to list rows. Text, file and transcript entries
 * get a chat bubble layout, and every other message type gets a call history layout. getView
 * inflates a fresh row for each position and fills it from the lists at that index; for files it
 * routes the URL into an embedded WebView according to the extension. Call rows turn the call
 * direction and outcome into a label and an icon. Their highlight and recording icons start one of
 * two background tasks that post the call id and type to the chat server and fill the row's
 * content panel from the returned JSON. Those tasks read typeIcon, callid and fromuser from the
 * adapter, so each click handler sets these fields before executing a task.
 */
package com.synonex.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synonex.chat.Copy_Move.Chat_Webview;
import com.synonex.chat.Webrtc.HighlightListChat;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.RoundedImageView;
import com.synonex.chat.services.SKLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every list passed in is indexed by the same row position. getCount uses the size of msgData, so
 * each other list must hold at least that many entries or getView fails with an index error.
 * Handler.Callback is implemented, but handleMessage reports every message as unhandled.
 */
public class EfficientAdapter extends BaseAdapter implements Handler.Callback{
     /**
      * Shared helper used both to escape every string shown in a TextView and to send the POST
      * requests made by the two call data tasks.
      */
     HTTPService hs=new HTTPService();
    /**
     * Built once from the constructor's context; it inflates a new row layout on every getView
     * call.
     */
    private LayoutInflater mInflater;
    /**
     * Sender id for each row; compared with appBean.userId to decide whether a bubble uses the
     * own-message layout or the other layout.
     */
    ArrayList<String> msgFrom;
    /**
     * fromuser is sent as the userId POST parameter, and the call icon click handlers overwrite it
     * just before they start a task.
     */
    String fromuser,imageurl;
    String pos;
    int packet1;
    ArrayList<String> msgData;
    ArrayList<String> msgDataFrom;
    ArrayList<String> msgTimeStamp;
    ArrayList<String> senderName;
    /**
     * Scratch holder for the contact key currently being compared in getView's image lookup loop.
     */
    String saveValue = "";
    /**
     * Loads the sender's avatar into the row's RoundedImageView once a matching contact image
     * entry is found.
     */
    SKLoader imageLoader;
    /**
     * extensionToSend holds the extension of the file row rendered most recently. typeIcon
     * ("highlight" or "media") and callid are written by the click handlers and read by whichever
     * task runs next, so they act as parameters handed to the AsyncTasks.
     */
    String extensionToSend = "", typeIcon = "",callid="";
    /**
     * Row kind for each position: "file", "text" or "transcript" selects a bubble;
     * "callnotresponded", "callrequestcancelled", "calldeclined", "callbusy" or any other value
     * selects a call history row.
     */
    ArrayList<String> msgType;
    private Context context;
    /**
     * filePath holds each file row's URL, ioType each call's direction, and callType "AV" or
     * another value, which chooses between camera and audio icons.
     */
    ArrayList<String> filePath;
    ArrayList<String> ioType;
    ArrayList<String> callType;
    ArrayList<String> duration;
    ArrayList<String> msgId;
    /**
     * hlightExist and recordExist hold "Y" when a connected call has highlight or recording data,
     * which decides whether the matching icon is shown and made clickable.
     */
    ArrayList<String> hlightExist;
    ArrayList<String> recordExist;
    /**
     * Status text shown under own messages; an empty entry is displayed as "sent".
     */
    ArrayList<String> eventText;


    /**
     * Stores references to the caller's lists rather than copying them, so later changes the
     * caller makes to those lists show up once the list view asks for rows again.
     */
    public EfficientAdapter(Context c, int layoutId,
                            ArrayList<String> msgData,
                            ArrayList<String> msgFrom,
                            ArrayList<String> msgTimeStamp,
                            String fromuser,
                            String pos,
                            int packet1,
                            String imageurl,ArrayList<String> senderName,
                            SKLoader imageLoader, ArrayList<String> msgType,
                            ArrayList<String> filePath,
                            ArrayList<String> ioType, ArrayList<String> callType,
                            ArrayList<String> duration, ArrayList<String> msgId,
                            ArrayList<String> hlightExist,ArrayList<String> recordExist,
                            ArrayList<String> eventText) {
        mInflater = LayoutInflater.from(c);
        context=c;
        this.msgFrom=msgFrom;
        this.fromuser=fromuser;
        this.pos=pos;
        this.packet1=packet1;
        this.imageurl=imageurl;
        this.msgData=msgData;
        // msgDataFrom is set to the same list object as msgFrom, so both names read the same
        // sender ids.
        this.msgDataFrom=msgFrom;
        this.msgTimeStamp=msgTimeStamp;
        this.senderName=senderName;
        this.imageLoader=imageLoader;
        this.msgType=msgType;
        this.filePath =filePath;
        this.ioType =ioType;
        this.callType =callType;
        this.duration =duration;
        this.msgId =msgId;
        this.hlightExist=hlightExist;
        this.recordExist=recordExist;
        this.eventText = eventText;


    }

    /**
     * The row count comes from msgData alone; the other parallel lists are not checked against it.
     */
    public int getCount() {
        return msgData.size();
    }

    /**
     * Returns the position itself rather than a message object, so callers get back the index they
     * passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * Splits rows into bubbles and call entries. For example, "transcript" gives 0 and "callbusy"
     * gives 1. getView uses this value both to choose a layout and, through the same string test,
     * to decide how to fill the row.
     */
    public int getItemViewType(int position) {
        if(msgType.get(position).equals("file") ||
                msgType.get(position).equals("text") || msgType.get(position).equals("transcript") ){
            return 0;
        }       else {
            return 1;
        }
    }


    /**
     * Returning false tells the Handler that this callback consumed nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * getItemViewType only ever returns 0 or 1, and both are below this count, as the adapter
     * contract requires.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Builds one row from scratch. It picks a layout from the view type and sender, then fills a
     * bubble (text, file preview, timestamp, status, avatar, group sender name) or a call entry
     * (outcome label, direction icon, highlight and recording toggles). The incoming convertView
     * is always replaced by a fresh inflation, and its tag is set to the position.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A new holder is created for every call and is only reachable through the listeners built
        // below, which capture it as final.
        final ViewHolder holder = new ViewHolder();
        //getting width and height of current device
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int type = getItemViewType(position);

        switch (type) {
            case 0:
                // Both ids are trimmed before comparing, so surrounding spaces in the stored
                // sender id still match the current user's id.
                if(appBean.userId.trim().equals(msgFrom.get(position).trim().toString())){

                    // Layout for the current user's own messages; the status text field stays
                    // visible here.
                    convertView = mInflater.inflate(
                            R.layout.rounded_image_view_chat, null);
                    holder.feedMsg = ((TextView) convertView
                            .findViewById(R.id.textView1));
                    holder.timestamp = ((TextView) convertView
                            .findViewById(R.id.timestampTextView));
                    holder.imgVw = ((RoundedImageView) convertView
                            .findViewById(R.id.imageVIew));
                    holder.senderName = ((TextView) convertView
                            .findViewById(R.id.nameTextView));
                    holder.receive_image = (WebView) convertView.findViewById(R.id.receive_image);
                    holder.eventText = ((TextView) convertView
                            .findViewById(R.id.eventText));
                } else {
                    // Layout for messages from others; its text view id is text1, not textView1.
                    convertView = mInflater.inflate(
                            R.layout.rounded_image_chat, null);
                    holder.feedMsg = ((TextView) convertView
                            .findViewById(R.id.text1));
                    holder.timestamp = ((TextView) convertView
                            .findViewById(R.id.timestampTextView));
                    holder.imgVw = ((RoundedImageView) convertView
                            .findViewById(R.id.imageVIew));
                    holder.senderName = ((TextView) convertView
                            .findViewById(R.id.nameTextView));
                    holder.receive_image = (WebView) convertView.findViewById(R.id.receive_image);
                    holder.eventText = ((TextView) convertView
                            .findViewById(R.id.eventText));
                    // Status text is hidden for incoming messages, although the code below still
                    // writes a value into it.
                    holder.eventText.setVisibility(View.GONE);
                }
                break;

            case 1:
                // Call rows only set up call-related views. feedMsg holds the outcome label and
                // textView1 inside highlightContent shows the fetched data; receive_image,
                // timestamp and the other bubble fields stay null in this layout.
                convertView = mInflater.inflate(
                        R.layout.chatcall_history, null);
                holder.contentlayout = ((RelativeLayout) convertView
                        .findViewById(R.id.highlightContent));
                holder.feedMsg = ((TextView) convertView
                        .findViewById(R.id.calllabel));
                holder.textView1 = ((TextView) convertView
                        .findViewById(R.id.textView1));
                holder.call = ((ImageView) convertView
                        .findViewById(R.id.callimage));
                holder.highlightIcon = (ImageView) convertView
                        .findViewById(R.id.highlight);
                holder.recordedIcon = (ImageView) convertView
                        .findViewById(R.id.record);
                // These tags are the toggle state the click handlers read: "INVISIBLE" means the
                // content panel has not been opened from that icon yet.
                holder.highlightIcon.setTag("INVISIBLE");
                holder.recordedIcon.setTag("INVISIBLE");
                break;
            default:
                break;
        }
        // The position is stored on the row view, replacing any earlier tag on that view.
        convertView.setTag(position);
        // Repeats the type 0 test from getItemViewType, so only bubble rows, which have a
        // receive_image WebView, enter this block.
        if ((msgType.get(position).equals("file") ||
                msgType.get(position).equals("text") || msgType.get(position).equals("transcript") ) )
        {
            // The preview is hidden by default and only shown again for file and transcript rows
            // below.
            holder.receive_image.setVisibility(View.GONE);
            holder.receive_image.setWebViewClient(new WebViewClient());
            // JavaScript and file access are switched off for every bubble WebView; only the
            // office document branch switches JavaScript back on.
            holder.receive_image.getSettings().setJavaScriptEnabled(false);
            holder.receive_image.getSettings().setAllowFileAccess(false);
            holder.receive_image
                    .getSettings().setLoadWithOverviewMode(true);
            holder.receive_image.getSettings().setUseWideViewPort(true);
            try {

                if(msgType.get(position).equals("text")){
                    // Plain text is escaped before display, then Linkify turns any web address in
                    // it into a clickable link.
                    holder.feedMsg.setText(hs.EscapeHtmlSpecialCharsJSON(msgData.get(position).toString()));
                    Linkify.addLinks(
                            holder.feedMsg,
                            Linkify.WEB_URLS);
                }else if(msgType.get(position).equals("notification")){
                    // The notification branch looks up incomingchat twice under two holder fields
                    // and hides that layout.
                    holder.incomingchat =  (RelativeLayout) convertView.findViewById(R.id.incomingchat);
                    holder.incomingchat.setVisibility(View.GONE);

                    holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.incomingchat);
                    holder.relativeLayout1.setVisibility(View.GONE);

                }else if(msgType.get(position).equals("file") || msgType.get(position).equals("transcript") ){
                    // For files and transcripts the caption text is filled but hidden, and the
                    // WebView preview takes its place.
                    holder.feedMsg.setVisibility(View.GONE);
                    holder.feedMsg.setText(hs.EscapeHtmlSpecialCharsJSON(msgData.get(position).toString()));
                    holder.receive_image.setVisibility(View.VISIBLE);

                    // The extension is read from the path with any query string removed. For
                    // example, "files/report.pdf?v=2" becomes "files/report.pdf", and the text
                    // after the last dot gives "pdf".
                    String temp = filePath.get(position).toString();

                    // strip the query string before reading the extension
                    if(temp.contains("?")){
                        temp = temp.substring(0,temp.lastIndexOf("?"));
                    }
                    // With no dot in the path, lastIndexOf returns -1, so the substring starts at
                    // 0 and the whole path becomes the extension, which then falls through to the
                    // image branch.
                    extensionToSend = temp.substring(temp.lastIndexOf(".") + 1,
                            temp.length());
                    // The preview size is half the screen height, and the width is either half or
                    // the full screen width depending on the branch.
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;

                    // Office documents are shown through the Google Docs viewer. Only that branch
                    // enables JavaScript, and the file URL is appended encoded.
                    if(extensionToSend.trim().equals("docx")||extensionToSend.trim().equals("pdf")|| extensionToSend.trim().equals("pptx")||extensionToSend.trim().equals("xlsx")) {

                        // The height and width are written straight into the existing layout
                        // params without calling setLayoutParams.
                        holder.receive_image.getLayoutParams().height = height /2;
                        holder.receive_image.getLayoutParams().width = width /2;
                        // This viewer page needs JavaScript, and Uri.encode keeps the file URL's
                        // own query characters from mixing with the viewer's parameters.
                        holder.receive_image.getSettings().setJavaScriptEnabled(true);
                        holder.receive_image
                                .loadUrl("http://docs.google.com/gview?embedded=true&url="
                                        + Uri.encode(filePath.get(position).toString()));

                    } else if(extensionToSend.trim().equals("txt")){

                        holder.receive_image.getLayoutParams().height = height /2;
                        holder.receive_image.getLayoutParams().width = width /2;
                        // Text files are loaded directly from their URL at half the screen width,
                        // with JavaScript still off.
                        holder.receive_image.loadUrl(filePath.get(position).toString());

                    } else {
                        holder.receive_image.getLayoutParams().height = height /2;
                        holder.receive_image.getLayoutParams().width = width;

                        // Any other extension is treated as an image. The URL is HTML-encoded so
                        // quotes or ampersands in it cannot end the src attribute early, and it is
                        // then wrapped in a small page that stretches the image to fill the view.
                        String imageUrl = TextUtils.htmlEncode(filePath.get(position).toString());
                        String data="<html><body style=\"margin: 0; padding: 0\">" +
                                "<IMG  width=\"100%\" height=\"100%\" src="+"\""+imageUrl+"\""+
                                "><body><html>";
                        holder.receive_image.setBackgroundColor(Color.TRANSPARENT);
                        // loadData renders the generated HTML string; the transparent background
                        // lets the bubble show around the image.
                        holder.receive_image.loadData(data, "text/html", "UTF-8");

                    }
                    // Tapping the preview opens the file full screen. Only ACTION_UP is consumed;
                    // every other action returns false, so the WebView still gets downs and moves.
                    holder.receive_image.setOnTouchListener(new View.OnTouchListener(){
                        @Override
                        public boolean onTouch(View v, MotionEvent motionEvent) {
                            final int action = motionEvent.getAction();
                            switch (action){

                                // The static fields on Chat_Webview are assigned before the
                                // activity is started, so they hold this row's URL and caption
                                // when it opens.
                                case MotionEvent.ACTION_UP:
                                    Chat_Webview.chat_file_url = filePath.get(position).toString();
                                    Chat_Webview.chat_file_headernameq = msgData.get(position).toString();
                                    Intent i = new Intent(context, Chat_Webview.class);
                                    context.startActivity(i);
                                    return true;
                                default:
                            }
                            return false;
                        }
                    });
                }
                // The timestamp is escaped and drawn in italic white, on top of the row's current
                // typeface.
                holder.timestamp.setText(hs.EscapeHtmlSpecialCharsJSON(msgTimeStamp.get(position).toString()));
                holder.timestamp.setTypeface(holder.timestamp.getTypeface(),
                        Typeface.ITALIC );
                holder.timestamp.setTextColor(Color.WHITE);


                // An empty event text is shown as "sent"; any other value is shown as it is.
                if(eventText.get(position).toString().equals("")) {

                    holder.eventText.setText("sent");

                } else{
                    holder.eventText.setText(eventText.get(position).toString());
                }

                // Walks every contact image entry and displays the first one whose key equals this
                // row's sender id. If no key matches, the avatar keeps whatever the layout
                // provides.
                for (Map.Entry<String, String> entry : appBean.contactsImages.entrySet()) {
                    saveValue = entry.getKey().toString();
                    if (saveValue.equals(msgDataFrom.get(position))) {
                        imageLoader.DisplayImage(entry
                                .getValue().toString(),holder.imgVw);
                        break;
                    }
                }

                // Sender names are shown only when appBean.chatFrom is "group"; in other chats the
                // name view is removed from the layout.
                if (appBean.chatFrom. equals("group")) {

                    holder.senderName.setTypeface(holder.senderName.getTypeface(),
                            Typeface.ITALIC );
                    holder.senderName.setVisibility(View.VISIBLE);

                    // Counts how often each character appears in the sender name so that one count
                    // can choose a name colour.
                    char[] charSenderName = senderName.get(position).toString().toCharArray();
                    HashMap<Character,Integer> mapCharacter = new HashMap<Character, Integer>();

                    //to calculate Frequency of each character in a string
                    for (char g : charSenderName) {
                        if (mapCharacter.containsKey(g)) {
                            mapCharacter.put(g, mapCharacter.get(g) + 1);
                        } else {
                            mapCharacter.put(g, 1);
                        }
                    }

                    // the highest character frequency picks the sender name colour
                    int max = 0;
                    // max becomes the highest count of any single character. For example, "anna"
                    // has a:2 and n:2, so max is 2.
                    for (Integer count : mapCharacter.values()) {
                        if(max<count) max=count;
                    }

                    for(Map.Entry<Character, Integer> elem : mapCharacter.entrySet()){
                        int numDupes = elem.getValue();
                    }

                    // max chooses one of fixed colours: 0 only for an empty name, 1 through 8 each
                    // get their own colour, and 9 or more share the last one. The same name
                    // therefore always gets the same colour.
                    if(max == 0) {
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#F44336"));
                    } else if(max == 1){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#E91E63"));
                    } else if(max == 2){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#00ff00"));
                    }
                    else if(max == 3){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#ff00ff"));
                    }
                    else if(max == 4){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#009688"));
                    }
                    else if(max == 5){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#00ffff"));
                    }
                    else if(max == 6){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#FF9800"));
                    }
                    else if(max == 7){
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#4CAF50"));
                    }
                    else if(max == 8) {
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#00BCD4"));
                    } else {
                        // Every branch sets the same escaped sender name; only the colour differs.
                        holder.senderName.setText(hs.EscapeHtmlSpecialCharsJSON(senderName.get(position).toString()));
                        holder.senderName.setTextColor(Color.parseColor("#673AB7"));
                    }

                } else {
                    // GONE rather than INVISIBLE, so the name takes no space in one-to-one chats.
                    holder.senderName.setVisibility(View.GONE);
                }

            }catch(Exception e){
                // Any failure while filling a bubble is only logged, so the row is still returned,
                // partly filled.
                e.printStackTrace();
            }


        }else{

            // outer switch: call direction, inner switch: call outcome
            int chType = chechForCallioType(position);
            // Case 0 covers outgoing calls and case 1 covers every other direction. Inside each
            // case, the outcome code from checkForMessageType picks the label text and a red or
            // green icon.
            switch (chType) {
                case 0:
                    // Outgoing outcomes: 0 to 3 are failed calls with red icons, and 4, which
                    // includes any unrecognised type, is a connected call.
                    int check=checkForMessageType(position);
                    switch(check){
                        case 0:
                            // Each label appends the raw timestamp string. "AV" calls get the
                            // camera icon and all other call types get the audio icon.
                            holder.feedMsg.setText("Did not connect on "
                                    +msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredout50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audoutred50));
                            }
                            break;
                        case 1:
                            holder.feedMsg.setText("Cancelled on "
                                    +msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredout50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audoutred50));
                            }
                            break;
                        case 2:
                            holder.feedMsg.setText("Request Rejected on "
                                    + msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredout50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audoutred50));
                            }
                            break;
                        case 3:
                            holder.feedMsg.setText("Busy on " +  msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredout50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audoutred50));
                            }
                            break;
                        case 4:
                            // Connected outgoing calls show the duration and a green icon, and the
                            // highlight and recording toggles are set up for every call type.
                            holder.feedMsg.setText("Connected :" + msgTimeStamp.get(position)
                                    + " Call Duration :" + duration.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camgreout50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audout50));
                            }
                            // The icon is shown and made clickable only when this call has
                            // highlight data; otherwise it is hidden but still takes space.
                            if (hlightExist.get(position).equals("Y")){
                                holder.highlightIcon.setVisibility(View.VISIBLE);
                                // Works as a toggle driven by the view's tag. The first click
                                // marks the icon VISIBLE and fetches the highlight data; the next
                                // click hides the content panel and resets the tag so that a later
                                // click fetches again.
                                holder.highlightIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (v.getTag().toString().equals("INVISIBLE")) {
                                            holder.highlightIcon.setTag("VISIBLE");
                                            typeIcon = "highlight";
                                            callid =  msgId.get(position);
                                            // typeIcon, callid and fromuser must be set before
                                            // execute, because the task reads these adapter fields
                                            // in doInBackground instead of taking arguments.
                                            fromuser = SingleUserChatNew.idofuser;

                                            // The task fills this row's own content panel and text
                                            // view, so the result appears under the icon that was
                                            // clicked.
                                            new getHightLightDataCall(holder.contentlayout,holder.textView1).execute();
                                        } else {
                                            // Hiding contentlayout also hides data loaded from the
                                            // recording icon, because both icons share one panel,
                                            // but only this icon's tag is reset.
                                            holder.contentlayout.setVisibility(View.GONE);
                                            holder.highlightIcon.setTag("INVISIBLE");
                                        }
                                    }
                                });
                            }else{
                                // The record toggle below follows the same pattern, sending type
                                // "media" and using getrecordedDataCall.
                                holder.highlightIcon.setVisibility(View.INVISIBLE);
                            }

                            if (recordExist.get(position).equals("Y")){
                                holder.recordedIcon.setVisibility(View.VISIBLE);
                                holder.recordedIcon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (v.getTag().toString().equals("INVISIBLE")) {
                                            holder.recordedIcon.setTag("VISIBLE");
                                            typeIcon = "media";
                                            callid =  msgId.get(position);
                                            fromuser = SingleUserChatNew.idofuser;

                                            new getrecordedDataCall(holder.contentlayout,holder.textView1).execute();
                                        } else {
                                            holder.contentlayout.setVisibility(View.GONE);
                                            holder.recordedIcon.setTag("INVISIBLE");
                                        }
                                    }
                                });
                            }else{
                                holder.recordedIcon.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }

                    break;
                case 1:

                    // Incoming outcomes: 0, 1 and 3 are all shown as missed calls, 2 as rejected,
                    // and 4 as connected.
                    int check_=checkForMessageType(position);
                    switch(check_){
                        case 0:
                            holder.feedMsg.setText("Missed call on "+ msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredint50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audinred50));
                            }
                            break;
                        case 1:
                            holder.feedMsg.setText("Missed call on " + msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredint50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audinred50));
                            }
                            break;
                        case 2:
                            // Rejected incoming calls use the same red incoming icon as missed
                            // calls; only the label differs.
                            holder.feedMsg
                                    .setText("Rejected on " + msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredint50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audinred50));
                            }
                            break;
                        case 3:
                            holder.feedMsg.setText("Missed call on " +  msgTimeStamp.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camredint50));
                            }else{
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audinred50));
                            }
                            break;
                        case 4:
                            // For incoming connected calls, the highlight and recording toggles
                            // are set up only for "AV" calls.
                            holder.feedMsg.setText("Connected :" + msgTimeStamp.get(position)
                                    + " Call Duration :" + duration.get(position));
                            if(callType.get(position).equals("AV")){
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.camgreint50));
                                // These listeners work like the outgoing ones: the tag toggles the
                                // panel, and the shared fields are set before the task starts.
                                if (hlightExist.get(position).equals("Y")){
                                    holder.highlightIcon.setVisibility(View.VISIBLE);
                                    holder.highlightIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (v.getTag().toString().equals("INVISIBLE")) {
                                                holder.highlightIcon.setTag("VISIBLE");
                                                typeIcon = "highlight";
                                                callid =  msgId.get(position);
                                                fromuser = SingleUserChatNew.idofuser;

                                                new getHightLightDataCall(holder.contentlayout,holder.textView1).execute();
                                            } else {
                                                holder.contentlayout.setVisibility(View.GONE);
                                                holder.highlightIcon.setTag("INVISIBLE");
                                            }
                                        }
                                    });
                                }else{
                                    holder.highlightIcon.setVisibility(View.INVISIBLE);
                                }

                                if (recordExist.get(position).equals("Y")){
                                    holder.recordedIcon.setVisibility(View.VISIBLE);
                                    holder.recordedIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (v.getTag().toString().equals("INVISIBLE")) {
                                                holder.recordedIcon.setTag("VISIBLE");
                                                typeIcon = "media";
                                                callid =  msgId.get(position);
                                                fromuser = SingleUserChatNew.idofuser;

                                                new getrecordedDataCall(holder.contentlayout,holder.textView1).execute();
                                            } else {
                                                holder.contentlayout.setVisibility(View.GONE);
                                                holder.recordedIcon.setTag("INVISIBLE");
                                            }
                                        }
                                    });
                                }else{
                                    holder.recordedIcon.setVisibility(View.INVISIBLE);
                                }
                            }else{
                                // Connected incoming calls of other types only get the green audio
                                // icon, so the highlight and record icons keep the visibility the
                                // layout gives them.
                                holder.call.setBackground(ContextCompat.getDrawable(context,R.drawable.audin50));
                            }
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
        // The newly inflated row is always returned; for type 0 it is returned even after a caught
        // exception.
        return convertView;
    }

    /**
     * Maps the call outcome string to 0 to 3; every other value, including an unknown one, becomes
     * 4 and is drawn as a connected call with a duration.
     */
    private int checkForMessageType(int position){
        if(msgType.get(position).equals("callnotresponded")){
            return 0;
        }else if(msgType.get(position).equals("callrequestcancelled")){
            return 1;
        }
        else if(msgType.get(position).equals("calldeclined")){
            return 2;
        } else if(msgType.get(position).equals("callbusy")){

            return 3;
        }else{

            return 4;
        }
    }

    /**
     * Case-insensitive, so "OUTGOING" also gives 0; every other value, including "Incoming" or an
     * empty string, gives 1.
     */
    private int chechForCallioType(int position){
        if(ioType.get(position).equalsIgnoreCase("Outgoing")){

            return 0;
        }else{
            return 1;
        }
    }

    /**
     * Fetches a call's highlight data and shows it in the row that requested it. The panel and
     * text view are given to the constructor, while the request values come from the adapter
     * fields set just before execute. onPreExecute and onPostExecute run on the UI thread, around
     * the network call in doInBackground.
     */
    private class getHightLightDataCall extends AsyncTask<String, Void, String> {

        /**
         * The progress dialog is created in onPreExecute and dismissed once the request ends.
         */
        ProgressDialog progressDialog;
        public SharedPreferences appPrefs;
        String result = "";
        JSONObject jsonObject;
        RelativeLayout contentLayout;
        TextView textView;

        /**
         * Keeps the target views so that onPostExecute can reveal the panel and fill it.
         */
        public getHightLightDataCall(RelativeLayout contentLayout,TextView textView){
            this.contentLayout = contentLayout;
            this.textView = textView;
        }

        /**
         * The dialog is replaced by the one returned from ProgressDialog.show, which is already on
         * screen when doInBackground starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // show is called with cancelable false, and setCancelable(true) afterwards makes it
            // dismissible with the back key.
            progressDialog = ProgressDialog.show(context, "Loading...",
                    "Loading ......Please Wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);

        }

        /**
         * Posts the call id, type and user id with action fetchCallRelatedData, plus the device's
         * time zone offset, and returns the raw response body. If the request throws, the initial
         * empty result is returned.
         */
        protected String doInBackground(String... args) {

            // The type parameter is "highlight" here because the highlight click handler set
            // typeIcon just before this task ran.
            List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
            postParams.add(new BasicNameValuePair("act", "fetchCallRelatedData"));
            postParams.add(new BasicNameValuePair("userId", fromuser));
            postParams.add(new BasicNameValuePair("call_id", callid));
            postParams.add(new BasicNameValuePair("type", typeIcon));
            postParams.add(new BasicNameValuePair("localTZone", ConnectionDetector.localOffsetTime()));
            appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            try {
                // The built URL is also stored in appBean.chatUrl, replacing whatever value that
                // field held before.
                appBean.chatUrl = "https://"+ appPrefs.getString("appURL", "")
                        .toString()+"/ChatAuth";
                // executeHttpPost gets the app context together with the URL and parameters.
                result = hs.executeHttpPost(appBean.chatUrl, postParams, context);
            } catch (Exception ex) {
                // The dialog is dismissed here as well, before the empty result reaches
                // onPostExecute, which dismisses it again.
                progressDialog.dismiss();
                ex.printStackTrace();
                return result;
            }

            return result;
        }

        /**
         * Parses the response as a JSON array. Each element reveals the panel and writes its
         * message into the same text view, so with several elements the last one's text and click
         * target are the ones left on screen.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // Only a null result skips parsing. An empty string from a failed request makes the
            // JSONArray constructor throw, which is caught and logged, so the panel stays hidden.
            if(result!=null){

                Log.d("this --->",""+result);

                try {
                    // An empty array leaves the panel hidden, so the icon's tag reads VISIBLE
                    // while nothing is shown, and the next click hides and resets it.
                    JSONArray jarr = new JSONArray(result);
                    for (int i = 0; i < jarr.length(); i++) {


                        // The element is captured as final so the click listener can read
                        // messageId from it when the text is tapped.
                        final JSONObject jsonObject = jarr.getJSONObject(i);
                        // The panel is made visible only once at least one array element is
                        // present.
                        contentLayout.setVisibility(View.VISIBLE);

                        textView.setText(hs.EscapeHtmlSpecialCharsJSON(jsonObject.getString("message")));
                        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                        // The message text is escaped and underlined so it reads as a link.
                        // Tapping it opens HighlightListChat with the message id and the call id.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent i = new Intent(context, HighlightListChat.class);
                                    i.putExtra("from", "highlight");
                                    i.putExtra("msgId", jsonObject.getString("messageId"));
                                    // callid is read from the adapter field when the text is
                                    // tapped, not when the task ran, so it holds the call of the
                                    // icon clicked most recently.
                                    i.putExtra("callId", callid);
                                    context.startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Same request flow as the highlight task, started from the recording icon with type "media".
     * Its result links open VideoPlay with the message id and file path taken from each returned
     * element.
     */
    private class getrecordedDataCall extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        public SharedPreferences appPrefs;
        String result = "";
        JSONObject jsonObject;
        /**
         * The target panel and text view are the same shared highlightContent views that the
         * highlight task writes to.
         */
        RelativeLayout contentLayout;
        TextView textView;

        public getrecordedDataCall(RelativeLayout contentLayout,TextView textView){
            this.contentLayout = contentLayout;
            this.textView = textView;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog = ProgressDialog.show(context, "Loading...",
                    "Loading ......Please Wait", false, false);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
        }

        /**
         * Sends the same parameter set as the highlight task; only typeIcon differs, because the
         * click handler set it to "media".
         */
        protected String doInBackground(String... args) {

            List<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();
            // The action is the same as for highlights; the server tells the two apart only by the
            // type parameter.
            postParams.add(new BasicNameValuePair("act", "fetchCallRelatedData"));
            postParams.add(new BasicNameValuePair("userId", fromuser));
            postParams.add(new BasicNameValuePair("call_id", callid));
            postParams.add(new BasicNameValuePair("type", typeIcon));
            postParams.add(new BasicNameValuePair("localTZone", ConnectionDetector.localOffsetTime()));
            appPrefs = PreferenceManager.getDefaultSharedPreferences(context);

            try {
                appBean.chatUrl = "https://"+ appPrefs.getString("appURL", "")
                        .toString()+"/ChatAuth";
                result = hs.executeHttpPost(appBean.chatUrl, postParams, context);
            } catch (Exception ex) {
                progressDialog.dismiss();
                ex.printStackTrace();
                return result;
            }

            return result;
        }

        /**
         * Same parsing rules as the highlight task: a non-array or empty response is logged and
         * leaves the panel hidden, and with several elements the last one wins.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if(result!=null){

                Log.d("this --->",""+result);

                try {
                    // new JSONArray throws on an empty string, so a failed request ends in the
                    // catch below.
                    JSONArray jarr = new JSONArray(result);
                    for (int i = 0; i < jarr.length(); i++) {

                        final JSONObject jsonObject = jarr.getJSONObject(i);
                        contentLayout.setVisibility(View.VISIBLE);

                        textView.setText(hs.EscapeHtmlSpecialCharsJSON(jsonObject.getString("message")));
                        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    // Both extras are read from the JSON element captured for this
                                    // link, so the activity gets that recording's message id and
                                    // file path even if the adapter fields change later.
                                    Intent i = new Intent(context, VideoPlay.class);
                                    i.putExtra("msgId", jsonObject.getString("messageId"));
                                    i.putExtra("filePath", jsonObject.getString("filePath"));
                                    context.startActivity(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
