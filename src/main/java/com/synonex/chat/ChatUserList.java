/*
 * Shows the signed-in user's company contacts with their chat presence, and opens a one-to-one
 * chat when a contact is tapped. On creation it copies roster presence into map, then
 * getCompanyContacts posts to appBean.appURL, parses the contacts array, and addStatusToJson
 * splits it into available and unavailable entries for the RecyclerView. Later presence events
 * update map and rebuild the list through updatestatus, while text typed in the search box narrows
 * the adapter's list and highlights matches. Tapping a contact runs knowConversationId, which
 * stores the returned conversation id in appBean and switches to SingleUserChatNew.
 */
package com.synonex.chat;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.synonex.chat.AI.Json;
import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.Jid;

public class ChatUserList extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener{
	/**
	 * Points to the same array object as innerjson once the contacts load, by way of
	 * aryJSONStrings.
	 */
	JSONArray tempJson;
	/**
	 * Shared by getCompanyContacts and knowConversationId: each background step writes its HTTP
	 * response here, and a failed contacts request leaves the previous value, which starts empty.
	 */
	String ResponseResult = "",obj1;
	private ProgressDialog progressDialog;
	/**
	 * DataList is what the adapter shows: every available contact followed by every other contact,
	 * each group in server order.
	 */
	private List<Json> DataList, available, unavailable;
	private DataAdapter mAdapter;
	/**
	 * innerjson is the parsed contacts array, kept so updatestatus can rebuild the list when
	 * presence changes; it stays null if the response did not parse.
	 */
	JSONArray aryJSONStrings, innerjson;
	RecyclerView recyclerView;
	/**
	 * Maps a bare user name (the text before "@") to the last seen presence type as a string; it
	 * is filled from the roster at start and updated by presenceChanged.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	RosterListener rosterListener;
	/**
	 * Set in the background step of getCompanyContacts and read by knowConversationId for the chat
	 * host, so a contact can be opened only after the contacts request has run.
	 */
	SharedPreferences appPrefs;
	SKLoader imageLoader;
	Boolean mIsRunning = false;

	EditText siglsearchTextView;
/**
 * Current search text; onBindViewHolder highlights it in names whenever it is non-empty.
 */
String name="";
	/**
	 * Marks appBean.chat before setup, and onBackPressed clears it again.
	 */
	public void onCreate(Bundle savedInstanceState) {
		appBean.chat="chat";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_users);
		intialise();

		checkConnection();
		new getCompanyContacts().execute();

	}

	/**
	 * Must run before the contacts task, because it creates the lists that addStatusToJson appends
	 * to and records presence into map before the adapter is built.
	 */
	private void intialise() {
		siglsearchTextView = (EditText) findViewById(R.id.siglsearchTextView);
		DataList = new ArrayList<>();
		available = new ArrayList<>();
		unavailable = new ArrayList<>();
		recyclerView = (RecyclerView) findViewById(R.id.recyclercontactlist);
		imageLoader = new SKLoader(getApplicationContext(),R.drawable.defaultuserimage);

			// The roster is read only when the device reports a connection; otherwise map stays
			// empty and every contact later shows as unavailable.
			if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
				Roster roster = Roster.getInstanceFor(RoosterConnectionChat.mConnection);
				Collection<RosterEntry> entries = roster.getEntries();
				for (RosterEntry enty : entries) {
					Presence entryPresence = roster.getPresence(enty.getJid());
					Presence.Type userType = entryPresence.getType();
					String new_users = enty.getUser();
					// Only the part before "@" is kept so it can match a contact's userId, e.g.
					// "u7@host" becomes "u7".
					String Username = new_users.split("@")[0];
					map.put(Username, userType.toString());
				}
				// Kept so onDestroy can remove it.
				roster.addRosterListener(rosterListener = new RosterListener() {
					@Override
					public void entriesAdded(Collection<Jid> collection) {
					}

					@Override
					public void entriesUpdated(Collection<Jid> collection) {
					}

					@Override
					public void entriesDeleted(Collection<Jid> collection) {
					}

					@Override
					public void presenceChanged(Presence presence) {
						// May run off the UI thread, so map is written here and the list is
						// rebuilt through runOnUiThread.
						String new_users = presence.getFrom().toString();
						String Username = new_users.split("@")[0];
						Presence.Type userType = presence.getType();
						map.put(Username, userType.toString());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updatestatus();
							}
						});

					}
				});
			} else {
				toastProvider.showShortToast(ChatUserList.this, "Chat Server Is Down");
			}

		/**
		 * Enabling Search Filter
		 * */

		siglsearchTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
				// The text is stored before filtering so rows bound for the new list can highlight
				// it.
				name=cs.toString();
				filter(cs.toString());
			}
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			public void afterTextChanged(Editable arg0) {
			}
		});


	}

	/**
	 * Rebuilds all three lists from innerjson and the current map, then installs a new adapter
	 * over the full list, and does nothing before the contacts load. It starts from fresh lists
	 * instead of appending as addStatusToJson does, so repeated presence events never duplicate
	 * entries.
	 */
	private void updatestatus() {
		available = new ArrayList<Json>();
		unavailable = new ArrayList<Json>();
		DataList=new ArrayList<>();
		if (innerjson != null) {
			for (int i = 0; i < innerjson.length(); i++) {
				try {
					JSONObject contact = innerjson.getJSONObject(i);
					String userid = contact.getString("userId");
					if (!userid.equals(appBean.userId)) {
						String status = map.get(userid);
						// Only an exact "available" counts as online; a missing entry,
						// "unavailable" or any other presence type goes to the offline group.
						if (status != null && !status.equals("unavailable")) {
							if (status.equals("available")) {
								Json jsonvalues;
								jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "available");
								available.add(jsonvalues);
							} else {
								Json jsonvalues;
								jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "unavailable");
								unavailable.add(jsonvalues);
							}
						} else {
							Json jsonvalues;
							jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "unavailable");
							unavailable.add(jsonvalues);
						}
					}

				} catch (JSONException e) {
					// A contact missing userId, userName or imageUrl is skipped, and the rest
					// still show.
					e.printStackTrace();
				}
			}
			DataList.addAll(available);
			DataList.addAll(unavailable);
			// updatestatus is only reached from runOnUiThread, so this runnable runs at once on
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setListAdapter();
				}
			});
		}
	}

	/**
	 * Does a case-insensitive substring match on the name over the full DataList, so deleting
	 * characters widens the result again. Empty text matches everyone, and before the adapter
	 * exists nothing happens.
	 */
	private void filter(String text) {
		//new array list that will hold the filtered data
		List<Json> filterdNames = new ArrayList<>();
		//looping through existing elements
		for (Json s : DataList) {
			//if the existing elements contains the search input
			if (s.getName().toLowerCase().contains(text.toLowerCase())) {
				//adding the element to filtered list
				filterdNames.add(s);
			}
		}

		//calling a method of the adapter class and passing the filtered list
		if (mAdapter != null) {
			mAdapter.filterList(filterdNames);
		}
	}

	/**
	 * Shows or hides the server dialog for the connectivity state at start; later changes arrive
	 * through onNetworkConnectionChanged.
	 */
	private void checkConnection() {
		boolean isConnected = ConnectivityReceiver.isConnected();
		ConnectionDetector.server_showDialog(isConnected,ChatUserList.this);
	}
	/**
	 * Callback will be triggered when there is change in
	 * network connection
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		ConnectionDetector.server_showDialog(isConnected,ChatUserList.this);
	}

	/**
	 * Acts only when mIsRunning is true: it closes any progress dialog, finishes this screen and
	 * starts a new instance of it with no animation.
	 */
	public void presencechanged() {
		if (mIsRunning) {
			try {
				// Wrapped because progressDialog may never have been created or may already be
				// closed.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.finish();
			Intent ni = new Intent(ChatUserList.this, ChatUserList.class);
			ni.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			ni.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ni.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(ni);

		}
	}

	/**
	 * Unregisters the roster listener so presence events stop reaching this finished screen; this
	 * is skipped when no listener was added or there is no connection.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (rosterListener != null && RoosterConnectionChat.mConnection != null) {
			Roster.getInstanceFor(RoosterConnectionChat.mConnection).removeRosterListener(rosterListener);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		appBean.chat = "";
	}

	/**
	 * Uses the same classification as updatestatus but appends to the lists created in intialise,
	 * so it must run only once per screen. It also sets up the RecyclerView layout before the
	 * first adapter is set.
	 */
	private void addStatusToJson(JSONArray contactsArray) {
		aryJSONStrings = new JSONArray();
		aryJSONStrings = contactsArray;
		for (int i = 0; i < contactsArray.length(); i++) {
			try {
				JSONObject contact = contactsArray.getJSONObject(i);
				String userid = contact.getString("userId");
				if (!userid.equals(appBean.userId)) {
					String status = map.get(userid);
					if (status != null && !status.equals("unavailable")) {
						if (status.equals("available")) {
							Json jsonvalues;
							jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "available");
							available.add(jsonvalues);
						} else {
							Json jsonvalues;
							jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "unavailable");
							unavailable.add(jsonvalues);
						}
					} else {
						Json jsonvalues;
						jsonvalues = new Json(contact.getString("userId"), contact.getString("userName"), contact.getString("imageUrl"), "unavailable");
						unavailable.add(jsonvalues);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		DataList.addAll(available);
		DataList.addAll(unavailable);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager m = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(m);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		setListAdapter();
		tempJson = aryJSONStrings;
	}

	/**
	 * Each call builds a new adapter over DataList, so any search filter shown before is replaced
	 * by the full list.
	 */
	private void setListAdapter() {
		mAdapter = new DataAdapter(DataList);
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * Starts the conversation-id lookup; the screen switch happens in its onPostExecute.
	 */
	public void onContactSelected(Json contact) {
		new knowConversationId(contact.getID(), contact.getName(), contact.getImage(), contact.getprojStatus()).execute();
		appBean.chatFrom = "chatuserlist";
	}

	/**
	 * Keeps a reference to the list it is given, not a copy; filterList swaps in another list.
	 */
	public class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
		private List<Json> datassList;

		public DataAdapter(List<Json> datassList) {
			this.datassList = datassList;
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.chat_user_item, parent, false);
			return new MyViewHolder(itemView);
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			Json datas = datassList.get(position);
			Glide.with(ChatUserList.this)
					.load(Uri.parse(datas.getImage()))
					.placeholder(R.drawable.user2)
					.transform(new CircleTransform(ChatUserList.this))
					.into(holder.userImage);

			if (datas.getprojStatus().equals("available")) {
				holder.status.setImageResource(R.drawable.online);
			} else {
				holder.status.setImageResource(R.drawable.offline);
			}


			String username = datas.getName();
			// With search text "an" and the name "Anand", matches at offsets 0 and 2 colour
			// characters 0 to 3 red. The offsets come from the lower-cased copy but are applied to
			// the original name.
			if ((name.length()>0)) {
				// highlight every occurrence of the search text in the name
				Pattern pattern = Pattern.compile(Pattern.quote(name.toLowerCase()), Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(username.toLowerCase());
				SpannableStringBuilder sb =new SpannableStringBuilder(username);
				while (matcher.find()) {
					// just to show all the found matches
					System.out.println("Pattern found from "+matcher.start()+" to "+(matcher.end()-1));
					sb.setSpan(new ForegroundColorSpan(Color.RED), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				holder.userName.setText(sb, TextView.BufferType.SPANNABLE);
			} else {
				holder.userName.setText(username);
			}

		}

		@Override
		public int getItemCount() {
			return datassList.size();
		}

		public void filterList(List<Json> filteredContactsNames) {
			this.datassList= filteredContactsNames;
			// mAdapter is this adapter whenever filter calls here, so its rows redraw from the new
			// list.
			mAdapter.notifyDataSetChanged();
		}

		public class MyViewHolder extends RecyclerView.ViewHolder {
			public TextView userName;
			public ImageView userImage;
			public ImageView status;

			public MyViewHolder(View itemlist) {
				super(itemlist);
				userName = (TextView) itemlist.findViewById(R.id.contactItemTv);
				userImage = (ImageView) itemlist.findViewById(R.id.contactItemImgV);
				status = (ImageView) itemlist.findViewById(R.id.userSettings);
				itemlist.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Reads from the adapter's current list, so a tap in a filtered view opens
						// the contact shown in that row.
						onContactSelected(datassList.get(getAdapterPosition()));
					}
				});
			}
		}

	}

	/**
	 * Loads the contact list: a non-cancelable dialog blocks the screen while the form post runs,
	 * and onPostExecute hands the parsed array to addStatusToJson.
	 */
	public class getCompanyContacts extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			App_url.App_url(appBean.appURL);
			progressDialog = new ProgressDialog(ChatUserList.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			List<BasicNameValuePair> urlParameters = new ArrayList<>();
			urlParameters.add(new BasicNameValuePair("act", "userContacts"));
			urlParameters.add(new BasicNameValuePair("companyId", appBean.userCompanyId));
			urlParameters.add(new BasicNameValuePair("type", "loadAll"));
			urlParameters.add(new BasicNameValuePair("userId", appBean.userId));
			urlParameters.add(new BasicNameValuePair("contactPermission", appBean.contactPermission));
			urlParameters.add(new BasicNameValuePair("userRegType", "enterprise"));
			appPrefs = PreferenceManager.getDefaultSharedPreferences(ChatUserList.this);

			try {
				ResponseResult = HTTPService
						.executeHttpPost(appBean.appURL, urlParameters,
								getApplicationContext());
			} catch (Exception e) {
				// On failure the exception is printed and the previous ResponseResult is returned.
				e.printStackTrace();
			}

			return ResponseResult;
		}

		protected void onPostExecute(String jsonStr) {
			progressDialog.dismiss();
			try {
				// the contacts array comes before the separator
				String Response = jsonStr.split("~##@@##~")[0];
				// An unparsable or empty response throws here and leaves innerjson null, so the
				// "No contacts found" toast shows.
				innerjson = new JSONArray(Response);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (innerjson != null && innerjson.length() != 0) {
				addStatusToJson(innerjson);
			} else {
				toastProvider.showToast(ChatUserList.this, "No contacts found");

			}
		}

	}

	/**
	 * Copies each contact's userId and imageUrl into appBean.userImageschat; an entry missing
	 * either key is skipped.
	 */
	public class userImages extends AsyncTask<Void, Integer, Void> {
		JSONArray details;

		userImages(JSONArray details) {
			this.details = details;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			for (int i = 0; i < details.length(); i++) {
				try {
					String userId = details.getJSONObject(i).getString("userId");
					String userImage = details.getJSONObject(i).getString("imageUrl");
					appBean.userImageschat.put(userId, userImage);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * Asks the server at the appURL preference for the conversation id between the current user
	 * and the chosen contact, then replaces this screen with SingleUserChatNew.
	 */
	private class knowConversationId extends AsyncTask<Void, Integer, Void> {
		String userId = "", userName = "", userImage = "", status = "";
		public knowConversationId(String id, String username, String userImage, String status) {
			this.userId = id;
			this.userName = username;
			this.userImage = userImage;
			this.status = status;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ChatUserList.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog = ProgressDialog.show(ChatUserList.this, "Connecting...", "Connecting to Server  ......Please Wait", false, false);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			List<BasicNameValuePair> urlParameters = new ArrayList<>();
			urlParameters.add(new BasicNameValuePair("act", "checkConvId"));
			urlParameters.add(new BasicNameValuePair("fromUser", appBean.userId));
			urlParameters.add(new BasicNameValuePair("toUser", userId));
			try {
				appBean.chatUrl = "https://" + appPrefs.getString("appURL", "").toString() + "/ChatAuth";
				ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl, urlParameters, getApplicationContext());
			} catch (Exception e) {
				progressDialog.dismiss();
				e.printStackTrace();
				// No id: the chat screen looks it up itself, not with the contacts answer.
				ResponseResult = "";
			}
			return null;
		}

		/**
		 * Runs even after a failed request, in which case the conversation id is empty. The
		 * contact's id, name, status and image go to the chat screen as extras.
		 */
		protected void onPostExecute(Void s) {
			progressDialog.dismiss();
			appBean.conversationId = ResponseResult;
			ChatUserList.this.finish();
			Intent ni = new Intent(ChatUserList.this, SingleUserChatNew.class);
			ni.putExtra("userID",userId);
			ni.putExtra("USER",userName);
			ni.putExtra("status",status);
			ni.putExtra("from","userslist");
			ni.putExtra("userImage",userImage);
			startActivity(ni);
		}
	}

	public static JSONObject json_data;

}
