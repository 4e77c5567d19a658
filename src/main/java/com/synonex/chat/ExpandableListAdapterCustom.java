/*
 * Shows the lists of recent items as an expandable list: each group is a header string, and each
 * child is a JSON string that is parsed again every time its row is drawn. getChildView first
 * parses the child into shared instance fields (message, time, messageId, filepath, jsonObject),
 * choosing which keys to read by group position. It then builds the row for that same position
 * from those fields. Rows at positions 0–3 and 6 open another screen when their title is tapped;
 * position 4 draws task meters and position 5 loads notification images with Glide. getGroupView
 * draws each header with an icon picked from imageArray by the same position.
 */
package com.synonex.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.Copy_Move.Chat_Webview;
import com.synonex.chat.Webrtc.HighlightListChat;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableListAdapterCustom extends BaseExpandableListAdapter {
    private Activity context;
    /**
     * Maps each header string to its child rows, each row being a raw JSON string; every entry in
     * recomHeader must be a key here, or getChild and getChildrenCount get a null list.
     */
    private Map<String, List<String>> recomListData;
    private List<String> recomHeader;
    RelativeLayout colornotification;

    /**
     * These fields hold the parsed values and bound views of the row being built, so each
     * getChildView call overwrites what the previous call left; a key that fails to parse keeps
     * the previous row's value.
     */
    JSONObject jsonObject;
    /**
     * Indexed directly by group position in getGroupView, so the adapter supports at most seven
     * groups, positions 0 to 6.
     */
    int imageArray[] = {R.drawable.recomdhl, R.drawable.recomdrec, R.drawable.recomdwb, R.drawable.recomddoc, R.drawable.recomdtask,
            R.drawable.recomdconv, R.drawable.recomdtrans};
    String message = "";
    TextView highlightname = null, highlightdate = null, header = null, usrname = null;
    ImageView trending = null, status = null;
    CustomImageView projlogo = null, userimg = null;
    String time = "", taskStatusImage = "", taskImage = "", messageId = "", filepath = "";

    /**
     * Keeps the caller's header list and map as they are; the header list's order fixes each
     * group's position and so which parsing and layout branch its children get.
     */
    ExpandableListAdapterCustom(Activity context, List<String> recomHeader, Map<String, List<String>> recomList) {
        this.context = context;
        this.recomHeader = recomHeader;
        this.recomListData = recomList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the header at groupPosition and then the child at childPosition in that
        // header's list, returning the raw JSON string.
        return this.recomListData.get(this.recomHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so a child's id is unique only within its group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        LayoutInflater layoutInflater = this.context.getLayoutInflater();
        // Group 4 holds tasks, 5 notifications, 1–3 files, and every other position is read as a
        // plain message; a JSONException is printed, and the fields keep what they held before.
        if (groupPosition == 4) {
            try {
                jsonObject = new JSONObject(childText);
                message = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("taskSub"));
                taskStatusImage = jsonObject.getString("taskStatusImage");
                taskImage = jsonObject.getString("taskImage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (groupPosition == 5) {
            try {
                jsonObject = new JSONObject(childText);
                message = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("notification_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (groupPosition == 1 || groupPosition == 2 || groupPosition == 3) {
            try {
                jsonObject = new JSONObject(childText);
                // File rows join the name and extension, so message "notes" with fileExt "pdf"
                // gives "notes.pdf", which is then escaped.
                message = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("message") + "." + jsonObject.getString("fileExt"));
                time = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("time"));
                messageId = jsonObject.getString("messageId");
                filepath = jsonObject.getString("filePath");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonObject = new JSONObject(childText);
                message = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("message"));
                time = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("time"));
                messageId = jsonObject.getString("messageId");
                filepath = jsonObject.getString("filePath");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each case inflates a fresh row and ignores the convertView passed in; a group position
        // with no case returns convertView unchanged.
        switch (groupPosition) {
            case 0: //recent highlight
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                trending.setVisibility(View.GONE);
                highlightdate.setText(time);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                // The listener copies messageId into a final local because the field is
                // overwritten when the next row is drawn; the same id goes into both the msgId and
                // callId extras.
                final String finalMessageId = messageId;
                highlightname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, HighlightListChat.class);
                        intent.putExtra("from", "highlight");
                        intent.putExtra("msgId", finalMessageId);
                        intent.putExtra("callId", finalMessageId);
                        context.startActivity(intent);
                    }
                });
                break;
            case 1: //recent Recordings
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                trending.setVisibility(View.GONE);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightdate.setText(time);
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                // Copies taken now keep this row's path and id for the click, since later
                // getChildView calls replace the shared fields.
                final String finalFilepath = filepath;
                final String finalMessageId1 = messageId;
                highlightname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoPlay.class);
                        intent.putExtra("msgId", finalMessageId1);
                        intent.putExtra("filePath", finalFilepath);
                        context.startActivity(intent);
                    }
                });
                break;
            case 2://recent Whiteboards
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                trending.setVisibility(View.GONE);
                highlightdate.setText(time);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                final String finalMessage2 = message;
                final String finalFilepath2 = filepath;
                highlightname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The file path and name reach Chat_Webview through its static fields,
                        // which are set just before the activity is started rather than passed as
                        // intent extras.
                        Chat_Webview.chat_file_url = finalFilepath2;
                        Chat_Webview.chat_file_headernameq = finalMessage2;
                        Intent intent = new Intent(context, Chat_Webview.class);
                        context.startActivity(intent);
                    }
                });
                break;

            case 3: //recent doc
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                trending.setVisibility(View.GONE);
                highlightdate.setText(time);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                final String finalMessage3 = message;
                final String finalFilepath3 = filepath;
                highlightname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same hand-off as the whiteboard rows, again using this row's captured
                        // path and name.
                        Chat_Webview.chat_file_url = finalFilepath3;
                        Chat_Webview.chat_file_headernameq = finalMessage3;
                        Intent intent = new Intent(context, Chat_Webview.class);
                        context.startActivity(intent);
                    }
                });
                break;
            case 4: //recent task
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                // INVISIBLE rather than GONE keeps the date's space in the layout while task rows
                // show the status and trending icons.
                highlightdate.setVisibility(View.INVISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                trending.setVisibility(View.VISIBLE);
                highlightname.setText(message);
                //Trending Load Image begin
                status.setImageResource(R.drawable.in_progress);
                trending.setImageResource(R.drawable.meteryellow);
                try {
                    // A trending value of "-" or an empty string after trimming shows the default
                    // meter without parsing a number.
                    if (jsonObject.getString("trending").trim().toString().equals("-") || jsonObject.getString("trending").trim().toString().equals("")) {
                        trending.setImageResource(R.drawable.meterdefault);
                    } else {

                        // Buckets: −1 to −0.49 red, down to −0.5 still matches red first, so −0.3
                        // is yellow, 0 is the centred meter, 0.3 light green and 0.7 full green.
                        // Values in the gap between 0.49 and 0.5, such as 0.495, and values
                        // outside −1..1, such as 1.5, fall to the default meter.
                        double tendx = Double.valueOf(jsonObject.getString("trending"));
                        if (tendx >= -1 && tendx <= -.49) {

                            trending.setImageResource(R.drawable.meterred);

                        } else if (tendx >= -.50 && tendx < 0.0) {

                            trending.setImageResource(R.drawable.meteryellow);

                        } else if (tendx == 0 || tendx == 0.0) {

                            trending.setImageResource(R.drawable.meteryellow_center);

                        } else if (((tendx > 0) || (tendx > 0.0)) && (tendx <= 0.49)) {

                            trending.setImageResource(R.drawable.meteryellow_lightgreen);

                        } else if ((tendx >= 0.5) && (tendx <= 1.0)) {

                            trending.setImageResource(R.drawable.meter_fullgreen);
                        } else {
                            trending.setImageResource(R.drawable.meterdefault);
                        }
                    }
                    //task status
                    if (jsonObject.getString("userCompletedStatus").equals("Completed")) {

                        status.setImageResource(R.drawable.task_completed);

                    } else if (jsonObject.getString("userCompletedStatus").equals("Cancel")) {

                        status.setImageResource(R.drawable.task_cancel);

                    } else if (jsonObject.getString("userCompletedStatus").equals("NotCompleted")) {

                        status.setImageResource(R.drawable.task_notcompleted);

                    } else if (jsonObject.getString("userCompletedStatus").equals("InProgress")) {

                        status.setImageResource(R.drawable.in_progress);

                    } else {

                        status.setImageResource(R.drawable.in_progress);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Trending load image end

                break;
            case 5: //recent notification
                // Notification rows use their own layout; the trending field is rebound to its
                // check view and hidden, and status is not rebound here.
                convertView = layoutInflater.inflate(R.layout.notification_new, null);
                colornotification = convertView.findViewById(R.id.colornotification);
                header = convertView.findViewById(R.id.header);
                projlogo = convertView.findViewById(R.id.projlogo);
                highlightname = convertView.findViewById(R.id.comments);
                highlightdate = convertView.findViewById(R.id.date);
                trending = convertView.findViewById(R.id.check);
                userimg = convertView.findViewById(R.id.userimg);
                usrname = convertView.findViewById(R.id.usrname);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                trending.setVisibility(View.GONE);
                // time was not parsed for this group, so this briefly shows the previous row's
                // time until the created timestamp replaces it below.
                highlightdate.setText(time);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                try {
                    header.setText(jsonObject.getString("notification_header"));
                    String comments = HTTPService.EscapeHtmlSpecialCharsJSON(jsonObject.getString("notification_name").trim().toString());
                    // The escaped notification name is rendered through Html.fromHtml, so this
                    // replaces the plain text set above.
                    highlightname.setText(Html.fromHtml(comments));

                    String baseUrl = "";
                    // The first substring that matches appBean.appURL picks the image host, so the
                    // order of these checks matters; if none match, baseUrl stays empty and the
                    // image path begins at the port.
                    if (appBean.appURL.contains("newtest")) {
                        baseUrl = "https://newtest.chatapp.example";
                    } else if (appBean.appURL.contains("beta")) {
                        baseUrl = "https://beta.chatapp.example";
                    } else if (appBean.appURL.contains("chatapp.example")) {
                        baseUrl = "https://www.chatapp.example";
                    } else if (appBean.appURL.contains("synonexApp")) {
                        baseUrl = "http://" + appBean.ipurl;
                    }

                    // Both images are loaded from the chosen host on port 1933, with a placeholder
                    // shown until loading completes and every cache variant stored on disk.
                    Glide.with(context)
                            .load(baseUrl + ":1933////projectimages//" + jsonObject.getString("notification_proj_img_path"))
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.launchicon)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(projlogo);

                    highlightdate.setText(jsonObject.getString("notification_created_timestamp"));
                    usrname.setText(jsonObject.getString("notification_created_userName"));
                    Glide.with(context)
                            .load(baseUrl + ":1933///userimages/" + jsonObject.getString("notification_created_userImg"))
                            .thumbnail(0.5f)
                            .placeholder(R.drawable.defaultuserimage)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(userimg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Position 6 builds a row like the document rows and opens the same web view on tap.
            case 6:
                convertView = layoutInflater.inflate(R.layout.recomndation_list_detail, null);
                highlightname = convertView.findViewById(R.id.highlightname);
                highlightdate = convertView.findViewById(R.id.highlightdate);
                trending = convertView.findViewById(R.id.trending);
                status = convertView.findViewById(R.id.status);
                highlightdate.setVisibility(View.VISIBLE);
                highlightname.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                trending.setVisibility(View.GONE);
                highlightdate.setText(time);
                highlightname.setText(HTTPService.EscapeHtmlSpecialCharsJSON(message));
                highlightname.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

                final String finalMessage6 = message;
                final String finalFilepath6 = filepath;
                highlightname.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Chat_Webview.chat_file_url = finalFilepath6;
                        Chat_Webview.chat_file_headernameq = finalMessage6;
                        Intent intent = new Intent(context, Chat_Webview.class);
                        context.startActivity(intent);
                    }
                });
                break;
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts the children through the same header-to-list lookup used by getChild.
        return this.recomListData.get(this.recomHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.recomHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.recomHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headingTitle = (String) getGroup(groupPosition);
        // Group rows reuse convertView when one is given and inflate the heading layout only when
        // it is null.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.recomndation_heading, null);
        }
        ImageView imgHeading = (ImageView) convertView.findViewById(R.id.imgheading);
        ImageView arrowImg = (ImageView) convertView.findViewById(R.id.arrow_id);
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.headingtxt);
        lblListHeader.setText(headingTitle);
        // The icon comes from imageArray at this group's position, and the arrow shows whether the
        // group is open.
        imgHeading.setImageResource(imageArray[groupPosition]);
        if (isExpanded) {
            arrowImg.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else
            arrowImg.setImageResource(R.drawable.ic_expand_more_black_24dp);
        return convertView;

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
