/*
 * Shows the groups returned by the getMUCRoomList request for appBean.userId and opens the one the
 * user taps. onCreateView binds the views, then LoadGroups fetches the list asynchronously; its
 * callback parses a JSON array, and addToGroupList turns each object into a Json entry in DataList
 * before attaching a DataAdapter over that list. Each search edit stores the text in name and
 * gives the adapter a filtered copy, and binding paints every occurrence of name in red. Tapping a
 * row records the group in appBean and starts GroupChatMe; tapping its picture opens a preview
 * dialog.
 */
package com.synonex.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synonex.chat.AI.Json;
import com.synonex.chat.Delegate.Api;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.Delegate.Image_Preview;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.services.HTTPService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tab3Fragment extends Fragment {
    JSONArray aryJSONStrings;
    final int createGroupDialogID = 1;
    String ResponseResult = "";
    String genereatedId = "", iimage = "";
    Api api;
    EditText groupsearchTextView;
    LinearLayout holdingLayout;
    private ProgressDialog progressDialog;
    JSONObject json_data;
    JSONArray tempJson;
    HTTPService hs = new HTTPService();
    RecyclerView recyclergrouplist;
    Dialog dialog = null;
    EditText dialogTextBox = null;
    Button dialogCreateGroupButton = null;
    /**
     * Current search text, kept as a field because onBindViewHolder reads it when deciding what to
     * highlight.
     */
    String name = "";

    /**
     * Every loaded group; created in intialise and only appended to, so filter always searches all
     * groups even while the adapter shows a subset.
     */
    private List<Json> DataList;
    private DataAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View allgroups = inflater.inflate(R.layout.chat_groups, container,
                false);
        api = App_url.getAPIService();
        // Must run before LoadGroups: it creates DataList, which the response callback appends to,
        // and binds recyclergrouplist, which addToGroupList configures.
        intialise(allgroups);
        LoadGroups();
        return allgroups;
    }

    private void LoadGroups() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // show() builds and displays a dialog whose last argument makes it non-cancelable, so it
        // stays up until one of the callbacks below dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please Wait", false, false);
        // Runs in the background; on Android, Retrofit delivers onResponse and onFailure on the
        // main thread, so they can touch the dialog, toasts and views directly.
        Call<ResponseBody> call = api.getMUCRoomList("getMUCRoomList", appBean.userId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> apicall, Response<ResponseBody> response) {
                // Dismissed before any check, so the dialog closes for error statuses, empty
                // bodies and parse failures alike.
                progressDialog.dismiss();
                // An error status has no body; it ends as a failure does.
                if (!response.isSuccessful())
                    return;
                try {
                    // Reads the whole body at once; an IOException, or a body that is not a JSON
                    // array, is only printed, leaving the list as it was and showing no toast.
                    String responseResult = response.body().string();
                    if (responseResult != null && !responseResult.isEmpty()) {
                        aryJSONStrings = new JSONArray(responseResult);
                        addToGroupList(aryJSONStrings);
                    } else {
                        Toast.makeText(getActivity(), "No Groups found", Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> apicall, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    private void addToGroupList(JSONArray groupArray) {
        for (int i = 0; i < groupArray.length(); i++) {
            // One try per element: an object missing groupId, groupName or groupImageType is
            // skipped and the loop carries on.
            try {
                JSONObject json = groupArray.getJSONObject(i);
                // Example: groupId "42" and groupImageType "png" give reallighttdpath +
                // "GroupChatImages/42.png". Element i of the field aryJSONStrings is read here,
                // the same array as groupArray when called from LoadGroups.
                String image = appBean.reallighttdpath + "GroupChatImages/"
                        + aryJSONStrings.getJSONObject(i).getString("groupId")
                        + "." + aryJSONStrings.getJSONObject(i).getString("groupImageType");
                Json entry = new Json(json.getString("groupId"), json.getString("groupName"), image);
                DataList.add(entry);
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        recyclergrouplist.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclergrouplist.setLayoutManager(layoutManager);
        recyclergrouplist.setItemAnimator(new DefaultItemAnimator());
        // getActivity() is null once the fragment is detached, for instance when the response
        // arrives after the user has left, and then no adapter is set.
        if (getActivity() != null)
            setListAdapter();
        tempJson = aryJSONStrings;
    }

    private void setListAdapter() {
        // The adapter gets DataList itself, not a copy, so both refer to one list until filterList
        // swaps in a filtered one.
        mAdapter = new DataAdapter(DataList);
        recyclergrouplist.setAdapter(mAdapter);
    }

    private void onContactSelected(Json data_obj) {
        appBean.groupId = data_obj.getID();
        appBean.groupName = data_obj.getName();
        Intent intent = new Intent(getActivity(), GroupChatMe.class);
        // appBean.contactsinfo must be non-null by now, since toString() is called on it directly;
        // the array travels in its JSON text form.
        intent.putExtra("userArray", appBean.contactsinfo.toString());
        intent.putExtra("groupId", appBean.groupId);
        intent.putExtra("naviFrom", "chatGrp");
        intent.putExtra("groupName", appBean.groupName);
        intent.putExtra("groupIcon", data_obj.getImage());
        startActivity(intent);
    }

    private View intialise(View all_groups) {
        groupsearchTextView = (EditText) all_groups.findViewById(R.id.groupsearchTextView);
        recyclergrouplist = (RecyclerView) all_groups.findViewById(R.id.recyclergrouplist);
        TextWatcher searchTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Saved before filtering so the rebinds that filterList triggers highlight the
                // current query.
                name = s.toString();
                filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        groupsearchTextView.addTextChangedListener(searchTextWatcher);
        DataList = new ArrayList<>();
        return all_groups;
    }

    /**
     * Keeps the loaded groups whose names contain text, ignoring case, and gives them to the
     * adapter. Example: names "Design Team" and "Ops" with text "TEAM" compare "design team" and
     * "ops" against "team", so only "Design Team" stays.
     */
    private void filter(String text) {
        List<Json> filterdNames = new ArrayList<>();
        for (Json s : DataList) {
            if (s.getName().toLowerCase().contains(text.toLowerCase())) {
                filterdNames.add(s);
            }
        }
        // mAdapter exists only once a load has filled the list.
        if (mAdapter != null)
            mAdapter.filterList(filterdNames);
        if (filterdNames.isEmpty()) {
            Toast.makeText(getActivity(), "No Groups found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inner, not static, so holders can call onContactSelected and binding can read name and
     * getActivity() from the fragment.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

        private List<Json> datassList;

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView userName;
            public ImageView userImage, status;

            public MyViewHolder(View view) {
                super(view);
                userName = (TextView) view.findViewById(R.id.contactItemTv);
                userImage = (ImageView) view.findViewById(R.id.contactItemImgV);
                status = (ImageView) view.findViewById(R.id.userSettings);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is resolved at tap time against the current datassList, so
                        // on a filtered list the tap opens the filtered entry, not DataList's item
                        // at that index.
                        onContactSelected(datassList.get(getAdapterPosition()));
                    }
                });
            }
        }


        public DataAdapter(List<Json> datassList) {
            this.datassList = datassList;
        }

        @Override
        public DataAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_user_item, parent, false);

            return new DataAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DataAdapter.MyViewHolder holder, int position) {
            final Json json = datassList.get(position);
            // The shared chat_user_item layout has a settings icon that group rows hide.
            holder.status.setVisibility(View.GONE);
            Glide.with(getActivity()).load(Uri.parse(json.getImage())).placeholder(R.drawable.user1).transform(new CircleTransform(getActivity())).into(holder.userImage);
            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Image_Preview(getActivity()).showDialog(getActivity(), json.getImage());
                    Image_Preview.Image_Type = "g";
                }
            });
            String element = json.getName();
            // highlight the search text inside the group name
            if(name.length() > 0){
                // Pattern.quote makes characters such as '.' or '(' in the query match literally.
                // Example: query "te" in "Team Tech" matches spans 0 to 2 and 5 to 7 (end
                // exclusive), and those ranges of the original-case text turn red.
                Pattern pattern = Pattern.compile(Pattern.quote(name.toLowerCase()), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(element.toLowerCase());
                SpannableStringBuilder sb = new SpannableStringBuilder(element);
                while(matcher.find()){
                    System.out.println("Pattern found from " + matcher.start() + " to " + (matcher.end() - 1));
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
                    sb.setSpan(fcs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.userName.setText(sb, TextView.BufferType.SPANNABLE);
            }else{
                // Plain text also clears spans a recycled holder kept from an earlier bind made
                // with a query.
                holder.userName.setText(element);
            }
        }

        @Override
        public int getItemCount() {
            return datassList.size();
        }

        /**
         * Swaps the shown list without touching DataList and redraws every row; it notifies
         * through the fragment's mAdapter field, which is this adapter when reached from filter.
         */
        public void filterList(List<Json> filteredNames) {
            datassList = filteredNames;
            mAdapter.notifyDataSetChanged();
        }
    }
}
