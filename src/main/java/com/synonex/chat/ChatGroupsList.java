/*
 * Shows the groups the signed-in user belongs to, with a search box over them. onCreate wires the
 * search box, checks connectivity and starts LoadGroups, which posts a getMUCRoomList request off
 * the main thread and, back on the UI thread, parses the reply as a JSON array and passes it to
 * addToGroupList. addToGroupList turns each element into a Json entry in DataList and attaches a
 * DataAdapter to the RecyclerView. Typing in the box stores the text in name and swaps the
 * adapter's list for a filtered copy of DataList; binding reads name to colour the matches red.
 * Tapping a row copies that group into appBean and opens GroupChatMe.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.synonex.chat.Delegate.Image_Preview;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatGroupsList extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener{
	
	/**
	 * Static and reassigned from the default shared preferences each time getCompanyContacts or
	 * LoadGroups runs in the background.
	 */
	public static SharedPreferences appPrefs;

	public ChatGroupsList() {
		super();

	}

	/**
	 * Full list of loaded groups, which filtering always starts from; addToGroupList appends to
	 * it, and intialise replaces it with an empty list.
	 */
	private List<Json> DataList;
	/**
	 * Stays null until the first successful load reaches setListAdapter.
	 */
	private DataAdapter mAdapter;
	LinearLayout holdingLayout;
	JSONArray aryJSONStrings,tempJson;
	final int createGroupDialogID=1;
    private ProgressDialog progressDialog;
	/**
	 * ResponseResult is written by all three network tasks, so it holds the reply of whichever ran
	 * last; name is the current search text, which the adapter reads while binding rows.
	 */
	String ResponseResult="",genereatedId="",name="",iimage="";
    RecyclerView recyclergrouplist;
	HTTPService hs = new HTTPService();
    EditText groupsearchTextView;
	JSONObject json_data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_groups);
		// Runs before LoadGroups so that DataList exists by the time addToGroupList appends to it.
		intialise();
		checkConnection();
		new LoadGroups().execute();
	}

	private void intialise(){
		
		groupsearchTextView=(EditText)findViewById(R.id.groupsearchTextView);
		recyclergrouplist=(RecyclerView) findViewById(R.id.recyclergrouplist);
		TextWatcher searchTextWatcher=new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

					// Stored before filtering, because onBindViewHolder reads name to decide what
					// to highlight.
					name=s.toString();
                    filter(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		groupsearchTextView.addTextChangedListener(searchTextWatcher);

        // A new empty list, so a reload from onRestart starts from nothing instead of appending
        // the same groups a second time.
        DataList = new ArrayList<>();

	}




    /**
     * Keeps every DataList entry whose name contains the text, ignoring case by lowercasing both
     * sides; "al" keeps "Sales" because "sales" contains "al". Empty text keeps every entry.
     * Because the filter runs over the full list and not the shown one, deleting characters widens
     * the result again.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        List<Json> filteredGroups = new ArrayList<>();

        //looping through existing elements
        for (Json s : DataList) {
            //if the existing elements contains the search input
            if (s.getName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredGroups.add(s);
            }
        }

        //the adapter only exists once the group list has been loaded
        if (mAdapter != null) {
            //calling a method of the adapter class and passing the filtered list
            mAdapter.filterList(filteredGroups);
        }
    }
	  
	@Override
	protected void onRestart() {
		super.onRestart();
		// The groups are reloaded only when this flag is set, and the flag is cleared afterwards,
		// so a later restart does not reload again.
		if(CreateGroupClass.refreshCreateOrDelete){
			intialise();
			checkConnection();
			new LoadGroups().execute();
		}
		CreateGroupClass.refreshCreateOrDelete=false;
	}

	private void checkConnection(){
		// Passes the current connectivity state so ConnectionDetector can decide whether to show
		// its dialog.
		ConnectionDetector.server_showDialog(ConnectivityReceiver.isConnected(),this);
	}

	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		ConnectionDetector.server_showDialog(isConnected,this);
	}


	/**
	 * Rebuilds tempJson from aryJSONStrings with the groups whose name, lowercased or uppercased,
	 * contains the text. The text itself is not case-converted, so "sa" and "SA" both match
	 * "Sales" but "Sa" matches neither. A JSONException on one element skips only that element,
	 * because the try sits inside the loop.
	 */
	private void view(String text) {
		tempJson=new JSONArray();
		for (int m = 0; m < aryJSONStrings.length(); m++) {
			JSONObject match = new JSONObject();
			try {
				JSONObject group = aryJSONStrings.getJSONObject(m);
                String groupName = group.getString("groupName");
				if (groupName.toLowerCase().contains(text)
						|| groupName.toUpperCase().contains(text)) {
					match.put("groupName", group.getString("groupName"));
					match.put("groupImageType",
							group.getString("groupImageType"));
					match.put("groupId",
							group.getString("groupId"));

					tempJson.put(match);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	Button dialogCreateGroupButton = null;
	Dialog dialog = null;
	EditText dialogTextBox = null;
	
		
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id returns whatever the dialog field holds, which is null until the
		// create-group dialog has been built.
		if(id == createGroupDialogID){
			dialog = new Dialog(ChatGroupsList.this);
			dialog.setContentView(R.layout.create_group);
			dialog.setTitle("Group");			

			dialogTextBox = (EditText) dialog.findViewById(R.id.dialogTextBox);
			dialogTextBox.setText("");
			dialogCreateGroupButton = (Button) dialog.findViewById(R.id.dialogupdate);
			dialogCreateGroupButton.setOnClickListener(dialogAddGroupButtonListener);
			dialogCreateGroupButton.setText("Create");
		}
		return dialog;
		
	}

	
	
	@Override
    public void onBackPressed() {
		
		// Clears the shared chat marker before the default back handling finishes the activity.
		appBean.chat="";
        ChatGroupsList.super.onBackPressed();
    }

	
        View.OnClickListener dialogAddGroupButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// An empty name shows a toast and returns before the dialog is dismissed, so the user
			// can type again.
			if(dialogTextBox.getText().toString().equals("") || dialogTextBox.getText().toString()==null){
                toastProvider.showToast(ChatGroupsList.this,"Enter Group Name");
				return;
			}else{


				String createGroupName=dialogTextBox.getText().toString();
			

			dismissDialog(createGroupDialogID);
			String serverDomainGc;

			// The room domain suffix depends on whether appURL contains "newtest" or "beta".
			if(appBean.appURL.contains("newtest") || appBean.appURL.contains("beta")) {
				serverDomainGc = "@mucr.devchat.chatapp.example";
			}else{
				serverDomainGc = "@mucr.chat.chatapp.example";
			}
				System.out.println("serverDomainGc---------------"+serverDomainGc);

				if(!ConnectionDetector.isConnectingToInternet(getApplicationContext()))
				{
					toastProvider.showShortToast(ChatGroupsList.this,"No Internet Connection");
				}

			}
		}
	};
	
	
	private void addToGroupList(JSONArray myJson) {		
		
		// The caller passes aryJSONStrings itself, so reading the image fields from aryJSONStrings
		// at index e refers to the same element as group. A JSONException on one entry skips only
		// that entry.
		for (int e = 0; e < myJson.length(); e++) {
            try {
            	
            	 JSONObject group = myJson.getJSONObject(e);
            	 // Builds the image path from the group id and image type; for id 42 and type png
            	 // it ends in "GroupChatImages/42.png".
            	 String imageUrl=appBean.reallighttdpath+"GroupChatImages/"+aryJSONStrings.getJSONObject(e).getString("groupId")+"."+aryJSONStrings.getJSONObject(e).getString("groupImageType");            	 
            	 Json entry = new Json(group.getString("groupId"), group.getString("groupName"),imageUrl);
            	 DataList.add(entry);	          
				
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			}            
        }
	
		recyclergrouplist.setHasFixedSize(true);
		final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclergrouplist.setLayoutManager(mLayoutManager);
		recyclergrouplist.setItemAnimator(new DefaultItemAnimator());
		// The adapter is attached only after the loop, so it starts with every parsed group.
		setListAdapter();
		
		tempJson=aryJSONStrings;
	}

	private void setListAdapter() {
		// The adapter receives DataList itself, not a copy, so it shows the full list until the
		// first filter swaps in another list.
		mAdapter = new DataAdapter(DataList);
		recyclergrouplist.setAdapter(mAdapter);

    }


	public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {

		/**
		 * The list currently on screen; filterList replaces it with a filtered list.
		 */
		private List<Json> datassList;

		public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView userName;
            public ImageView userImage,status;


            public MyViewHolder(View view) {
                super(view);
                userName = (TextView) view.findViewById(R.id.contactItemTv);
                userImage = (ImageView) view.findViewById(R.id.contactItemImgV);
                status= (ImageView) view.findViewById(R.id.userSettings);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// The row is looked up by its adapter position at click time, so the tap
						// follows whichever list is being shown at that moment.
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
        public void onBindViewHolder(final DataAdapter.MyViewHolder holder, int position) {
			final Json cont = datassList.get(position);
			// The settings icon in the shared row layout is always hidden for group rows.
			holder.status.setVisibility(View.GONE);
            // Glide loads the group image with a placeholder while loading, cropped to a circle by
            // CircleTransform.
            Glide.with(ChatGroupsList.this).load(Uri.parse(cont.getImage())).placeholder(R.drawable.user1).transform(new CircleTransform(ChatGroupsList.this)).into(holder.userImage);
			holder.userImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new Image_Preview(ChatGroupsList.this).showDialog(ChatGroupsList.this,cont.getImage());
					// Sets the preview image type to "g" after the preview has been asked to show.
					Image_Preview.Image_Type="g";
				}
			});
			// With search text present, every occurrence is coloured red; text "an" in "Banana" is
			// found at 1 to 3 and 3 to 5, giving two red spans.
			final String Cname = cont.getName();
			if(name.length()>0)
			{
				// highlight every occurrence of the search text in the group name
				Pattern p = Pattern.compile(Pattern.quote(name.toLowerCase()),
						Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(Cname.toLowerCase());
				// Matching runs on the lowercased name, while the spans are placed on the original
				// name so its case is kept on screen.
				SpannableStringBuilder str = new SpannableStringBuilder(Cname);
				while (m.find()) {
					System.out.println("Pattern found from " + m.start() + " to "
							+ (m.end() - 1));
					str.setSpan(new ForegroundColorSpan(Color.RED), m.start(), m.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.userName.setText(str, TextView.BufferType.SPANNABLE);
			}else
			{
				holder.userName.setText(Cname);
			}

        }

        @Override
        public int getItemCount() {
            // Counts the list being shown, which after filtering may be smaller than DataList.
            return datassList.size();
        }

        /**
         * Replaces the list reference and redraws every row; notifying through mAdapter reaches
         * this adapter once setListAdapter has run.
         */
        public void filterList(List<Json> filteredGroups) {
            this.datassList = filteredGroups;
            mAdapter.notifyDataSetChanged();
        }

    }

	
	private void onContactSelected(Json cont) {
		// The chosen group is written into appBean before the intent is built, so the same id and
		// name go both to the shared state and to the extras.
		appBean.groupId=cont.getID();
		appBean.groupName=cont.getName();
		Intent to=new Intent(ChatGroupsList.this,GroupChatMe.class);
		// Sends the shared contacts info as a string extra under "userArray".
		to.putExtra("userArray", appBean.contactsinfo.toString());
		to.putExtra("groupId",appBean.groupId);
		to.putExtra("naviFrom","chatGrp");
		to.putExtra("groupName",appBean.groupName );
		to.putExtra("groupIcon", cont.getImage());
		startActivity(to);
    }

	
	/**
	 * Posts a createMUCRoom request with the user as owner; the raw reply is copied into
	 * genereatedId on the UI thread.
	 */
	public class getGrpChatId extends AsyncTask<Void, Integer, Void> {  
		 @Override  
		 protected void onPreExecute() {
			 try{  
				 progressDialog = new ProgressDialog(ChatGroupsList.this);  
				 progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
				 // ProgressDialog.show creates and shows a new dialog, and it is that dialog which
				 // progressDialog keeps from here on.
				 progressDialog = ProgressDialog.show(ChatGroupsList.this, "Connecting...", "Connecting to Server  ......Please Wait", false, false);
				 progressDialog.setIndeterminate(false);  
                  
                 progressDialog.setCancelable(true);  
                 progressDialog.show(); 
				
			 }catch(Exception e){
				 e.printStackTrace();
			 }
			
			 
		 }  
          
		 @Override  
		 protected Void doInBackground(Void... arg0) {  
                	    			
				List<BasicNameValuePair> postfields = new ArrayList<BasicNameValuePair>();				
				postfields.add(new BasicNameValuePair("act", "createMUCRoom"));
				postfields.add(new BasicNameValuePair("ownerId", appBean.userId));
                try {
					ResponseResult= HTTPService.executeHttpPost(appBean.appURL,postfields,getApplicationContext());
				} catch (Exception e) {				
					e.printStackTrace();
				}				
				
				return null; 
		 }  
          
		 @Override
		 protected void onPostExecute(Void result) {  
		  
			 super.onPostExecute(result);
			 genereatedId=ResponseResult;
		 
		 }  
	}
	
	
	/**
	 * Posts a userContacts request with the user's company, id and contact permission, then tries
	 * to parse the reply as a JSON array.
	 */
	public class getCompanyContacts extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			// Dialog box
			progressDialog = new ProgressDialog(ChatGroupsList.this);  
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
			progressDialog = ProgressDialog.show(ChatGroupsList.this, "Connecting...", "Connecting to Server  ......Please Wait", false, false);
			progressDialog.setIndeterminate(false);  
            
            progressDialog.setCancelable(true);  
            progressDialog.show(); 
            
		}
		
		
		@Override
		protected String doInBackground(String... uri) {

			List<BasicNameValuePair> postfields = new ArrayList<BasicNameValuePair>();

			postfields.add(new BasicNameValuePair("act", "userContacts"));
			postfields.add(new BasicNameValuePair("companyId",
					appBean.userCompanyId));
			postfields.add(new BasicNameValuePair("type", "loadAll"));
			postfields.add(new BasicNameValuePair("userId", appBean.userId));
			postfields.add(new BasicNameValuePair("contactPermission",
					appBean.contactPermission));
			postfields.add(new BasicNameValuePair("userRegType", "enterprise"));

			// Loaded in the background, but appPrefs is not read anywhere in this task.
			appPrefs = PreferenceManager.getDefaultSharedPreferences(ChatGroupsList.this);

			try {

					// Overwrites the shared appBean.chatUrl, so other code reading it afterwards
					// sees this address.
					appBean.chatUrl= "https://newtest.chatapp.example/AppAuth";
					ResponseResult=HTTPService.executeHttpPost(appBean.chatUrl,postfields,getApplicationContext());


			} catch (Exception e) {
				e.printStackTrace();
			}
			return ResponseResult;

		}

		@Override
		protected void onPostExecute(String result) {
			
			JSONArray myArr=null;
			try {
				 // A reply that is not a JSON array throws, and the exception is only printed.
				 myArr = new JSONArray(result); 
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			
		}
	}
	
	
	
	public class LoadGroups extends AsyncTask<Void,Integer, Void>{


		 @Override  
		 protected void onPreExecute() {  
			    progressDialog = new ProgressDialog(ChatGroupsList.this);
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			    progressDialog.setIndeterminate(false);
		        progressDialog.setCancelable(false);
		        progressDialog.setCanceledOnTouchOutside(false);

			    // Replaces the dialog configured above with a new non-cancelable one, so the user
			    // cannot dismiss the loading dialog themselves.
			    progressDialog = ProgressDialog.show(ChatGroupsList.this, "Loading...", "Please Wait", false, false);

		 }  
		 
		@Override
		protected Void doInBackground(Void... arg0) {
			List<BasicNameValuePair> postfields = new ArrayList<BasicNameValuePair>();
			postfields.add(new BasicNameValuePair("act", "getMUCRoomList"));
			postfields.add(new BasicNameValuePair("userId", appBean.userId));

			appPrefs = PreferenceManager.getDefaultSharedPreferences(ChatGroupsList.this);
			try {
				// Without a connection no request is sent and ResponseResult keeps its previous
				// value, which is empty before any reply, so onPostExecute shows "No Groups
				// found".
				if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {

					appBean.chatUrl= "https://"+appPrefs.getString("appURL","").toString()+"/ChatAuth";
					ResponseResult=HTTPService.executeHttpPost(appBean.chatUrl,postfields,getApplicationContext());

				}
				// The dialog is dismissed whether or not a request was sent.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			String myJSON=ResponseResult;
			try {
				// Only a non-empty reply is parsed; a reply that is not a JSON array throws
				// JSONException, which is printed and leaves the list unchanged.
				if (myJSON != null && !myJSON.equals("")) {
					aryJSONStrings = new JSONArray(myJSON);	
					addToGroupList(aryJSONStrings);
				}
				else
				{
					Toast.makeText(ChatGroupsList.this, "No Groups found", Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}

}
