/*
 * Android screen that creates a new multi-user chat room or edits an existing one, with a member
 * list and a group picture. The launch intent's type picks the mode: "create" asks the chat server
 * for a new room id, and any other value loads the room's name and members by id. Members picked
 * in another screen come back through onActivityResult into a JSON array that prepareUsersUI
 * draws, and each removal there updates the comma lists of added and removed ids. On save, create
 * mode makes the room over XMPP with Smack and invites members, then SaveDetails stores the name
 * and starts AddParticipantsAny; edit mode runs AddParticipantsAny directly. A picked picture is
 * shrunk and posted as a multipart request by BackgroundUploader.
 */
package com.synonex.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.synonex.chat.checkinternet.CircleTransform;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.toastProvider;
import com.synonex.chat.smackconnection.RoosterConnectionChat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * State lives in instance fields shared by the click handlers, the activity result callback and
 * the AsyncTasks. Each task reads these fields when it starts and writes its results back into
 * them, so the order in which tasks finish decides what later steps see.
 */
public class CreateGroupClass extends AppCompatActivity {

	/**
	 * Static, so the last task to run leaves its preferences object here for every instance; each
	 * task reloads it before reading the "appURL" key.
	 */
	public static SharedPreferences appPrefs;
	public static boolean refreshCreateOrDelete = false;
	/**
	 * Request code for the system image picker, matched in onActivityResult next to request code
	 * 1, which is used for the member picker.
	 */
	final int SELECT_PHOTO = 100;
	LinearLayout assignTsktable;
	/**
	 * Maps each assigned userId to itself, so a check on values gives the same answer as a check
	 * on keys.
	 */
	Hashtable<String, String> assignedUserIds = new Hashtable<String, String>();
	/**
	 * Current member list, one JSON object per member with at least userId, userName and userImg;
	 * prepareUsersUI draws it and createGroup invites from it.
	 */
	JSONArray createAryJSONStrings = new JSONArray();
	JSONArray projectJsonArray, recentProjectJson;
	ImageView addUserImg;
	JSONArray userDetailArry = new JSONArray();
	/**
	 * Ids in the same order as the drawn rows; prepareUsersUI rebuilds it, and it is the filter
	 * RemoveJSONArrayTwo uses after a removal.
	 */
	ArrayList<String> userIdData;
	String displayuser = "";
	/**
	 * removeUserIds collects removed ids as "id," pieces; AddParticipantsAny drops the last comma
	 * before sending it as delMembers.
	 */
	String hasTask = "N", removeUserIds = "";
	String extensionToSend = "";
	String ResponseResult = "";
	String groupId = "";
	String finalLogoPath = "";
	String selMembers = "";
	/**
	 * Set by knowBundle; "create" selects create mode and any other value, including the empty
	 * default, selects edit mode.
	 */
	String type = "";
	String groupNameText = "";
	Button save;
	/**
	 * Ids added in this session; AddParticipantsAny joins them into selMembers, and removing a row
	 * also takes its id out of this list.
	 */
	ArrayList<String> newMembers = new ArrayList<String>();
	/**
	 * Written by BackgroundUploader on its worker thread and read in its onPostExecute to choose
	 * the success message.
	 */
	boolean uploadStatus = false;
	String groupImage = "";
	Bundle bundle;
	ImageView image;
	EditText groupName;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_view);
		getSupportActionBar().hide();

		// Must run before the mode test below, because it fills type, groupId and groupImage from
		// the launch extras.
		knowBundle();

		image = (ImageView) findViewById(R.id.image);

		if (type.equals("create")) {
			// Fetches a fresh room id into groupId; createGroup on save builds the room address
			// from that id, so save depends on this task having finished.
			new CreateGroup().execute();
		} else {
			// Edit mode loads the name and member list by groupId, while the current picture is
			// loaded from groupImage straight away.
			new getRoomDetails().execute();
			Glide.with(this)
					.load(groupImage)
					.placeholder(R.drawable.userimggroup)
					.thumbnail(0.5f)
					.crossFade()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new CircleTransform(this))
					.into(image);
		}

		// Drops any query string from the shared lighttpdPath before taking its extension. For
		// example, "name.ext?a=b" becomes "name.ext".
		if (appBean.lighttpdPath.contains("?")) {
			appBean.lighttpdPath = appBean.lighttpdPath.substring(0,
					appBean.lighttpdPath.lastIndexOf("?"));
		}

		// Takes the text after the last dot, so "name.ext" gives "ext". With no dot, lastIndexOf
		// returns -1, the start becomes 0 and the whole path is used. The value becomes part of
		// the room nickname in createGroup.
		extensionToSend = appBean.lighttpdPath.substring(
				(appBean.lighttpdPath.lastIndexOf(".") + 1),
				appBean.lighttpdPath.length());
		userIdData = new ArrayList<String>();
		assignTsktable = (LinearLayout) findViewById(R.id.addmembers);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog();
			}
		});
		addUserImg = (ImageView) findViewById(R.id.addUserImg);
		addUserImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Resets the shared appURL to the AppAuth endpoint of the same environment. The
				// test endpoint is chosen when the current URL contains "newtest" or "beta", and
				// the live one otherwise.
				appBean.projectTaskAspect = false;
				if (appBean.appURL.contains("newtest")
						| appBean.appURL.contains("beta")) {
					appBean.appURL = "https://newtest.chatapp.example/AppAuth";
				} else {
					appBean.appURL = "https://www.chatapp.example/AppAuth";
				}
				TaskListOfUsers.hideProject = false;
				Intent addparticipantsIntent = new Intent(getApplicationContext(), TaskListOfUsers.class);
				// Passes the ids already shown to the picker; the result comes back in
				// onActivityResult under request code 1.
				addparticipantsIntent.putStringArrayListExtra("existingIds", userIdData);
				startActivityForResult(addparticipantsIntent, 1);
			}
		});
		groupName = (EditText) findViewById(R.id.group_name);
		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In create mode the room is created over XMPP first. Only if that worked does
				// SaveDetails store its name and, once stored, start AddParticipantsAny. Edit mode
				// only sends the member changes.
				if (type.equals("create")) {
					if (createGroup()) {
						new SaveDetails().execute();
					} else {
						Toast.makeText(CreateGroupClass.this, "Could not create the group", Toast.LENGTH_LONG).show();
					}
				} else {
					new AddParticipantsAny().execute();
				}
			}
		});

	}

	/**
	 * Shows a titleless dialog with a transparent background listing two options. Choosing the
	 * upload option opens the system image picker, whose result is handled under SELECT_PHOTO.
	 */
	private void openDialog() {

		final List<String> optionLabels = new ArrayList<String>();
		optionLabels.add("Upload From System");
		optionLabels.add("Cancel");

		final Dialog dialogpopupfeed = new Dialog(this);
		dialogpopupfeed.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogpopupfeed.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogpopupfeed.setContentView(R.layout.repo_multi_option);
		dialogpopupfeed.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		ListView lv1 = (ListView) dialogpopupfeed.getWindow().findViewById(
				R.id.listview);
		lv1.setBackgroundResource(R.drawable.rounded_edges_login);
		final MyAdapterCustom mylistAdapter = new MyAdapterCustom(this,
				(ArrayList) optionLabels);
		lv1.setAdapter(mylistAdapter);
		dialogpopupfeed.show();

		mylistAdapter.getCount();
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									final int i, long l) {

				try {
					String localVal = optionLabels.get(i);
					// Items are matched by their label text, so renaming an entry in
					// optionLabels means changing these checks too.
					if (localVal.equals("Cancel")) {
						dialogpopupfeed.dismiss();
					} else if (localVal.equals("Upload From System")) {
						dialogpopupfeed.dismiss();
						// Shared flag telling other screens that the upload in progress is an
						// image.
						appBean.projSetupuploadType = "image";
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, SELECT_PHOTO);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Reads the launch extras. With no extras, type stays empty and onCreate treats the screen as
	 * edit mode with an empty groupId.
	 */
	private void knowBundle() {
		bundle = getIntent().getExtras();
		final String BUNDLE_TYPE = "type";
		final String GROUPID = "groupId";
		final String GROUPIMAGE = "groupImage";
		if (bundle != null) {
			// Only the exact value "create" skips the edit extras; any other type also reads
			// groupId and groupImage.
			if (bundle.getString(BUNDLE_TYPE).equals("create")) {
				type = bundle.getString(BUNDLE_TYPE);
			} else {
				groupId = bundle.getString(GROUPID);
				type = bundle.getString(BUNDLE_TYPE);
				groupImage = bundle.getString(GROUPIMAGE);
			}
		}
		System.out.println(" so type is " + type);
	}

	/** Creates the room and invites the members; false when any step over XMPP failed. */
	private boolean createGroup() {
		// The room address is groupId at the MUC domain of the environment, which is chosen by the
		// same "newtest"/"beta" test on appURL. If stringprep rejects the id, the exception is
		// printed and jid stays null.
		EntityBareJid jid = null;
		try {
			if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
				jid = JidCreate.entityBareFrom(groupId.trim().toString() + "@mucr.devchat.chatapp.example");
			} else {
				jid = JidCreate.entityBareFrom(groupId.trim().toString() + "@mucr.chat.chatapp.example");
			}
		} catch (XmppStringprepException e) {
			e.printStackTrace();
		}
		// Uses the shared Smack connection, so the user must already be connected and logged in
		// for create and invite to succeed.
		MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(RoosterConnectionChat.mConnection);
		MultiUserChat muc = manager.getMultiUserChat(jid);
		try {
			// Owner of the chat room will be "appBean.userId"
			muc.create(Resourcepart.from("user_" + appBean.userId + "_" + appBean.loggedInName + "_"
					+ extensionToSend)).makeInstant();

			// Set the room name and description from the group name field.
			Form form = muc.getConfigurationForm().createAnswerForm();
			form.setAnswer("muc#roomconfig_roomname", groupName.getText().toString());
			form.setAnswer("muc#roomconfig_roomdesc", groupName.getText().toString());
			muc.sendConfigurationForm(form);
			if (createAryJSONStrings.length() > 0) {
				// Each listed member gets an invitation at the chat domain of the same
				// environment. This loop does not skip duplicate entries, so a member listed twice
				// is invited twice.
				for (int i = 0; i < createAryJSONStrings.length(); i++) {
					JSONObject addJson = createAryJSONStrings.getJSONObject(i);
					if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
						EntityBareJid jidTo = JidCreate.entityBareFrom(addJson.getString("userId") + "@devchat.chatapp.example");
						System.out.println(" here is the invitation " + jidTo.toString());
						muc.invite(jidTo, "Inviting");
					} else {
						muc.invite(JidCreate.entityBareFrom(addJson.getString("userId") + "@chat.chatapp.example"), "Inviting");
					}
				}
			}
			// Reached only when creation, configuration and every invitation went through. A
			// listed exception thrown after muc.create leaves the room in place on the server but
			// makes the method return false.
			return true;

		} catch (XmppStringprepException e) {
			e.printStackTrace();
		} catch (MultiUserChatException.MucAlreadyJoinedException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		} catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		} catch (MultiUserChatException.NotAMucServiceException e) {
			e.printStackTrace();
		} catch (MultiUserChatException.MissingMucCreationAcknowledgeException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Handles two request codes: 1 for the member picker and SELECT_PHOTO for the image
		// picker. Other codes fall through with nothing done.
		switch (requestCode) {
			case 1:
				// Switches appURL back to its AppAuth form after the member picker, which may have
				// changed it.
				if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
					appBean.appURL = "https://newtest.chatapp.example/AppAuth";
				} else {
					appBean.appURL = "https://www.chatapp.example/AppAuth";
				}
				if (resultCode == RESULT_OK) {
					try {
						// Adds each selected id from the shared table to assignedUserIds; the
						// contains check tests values, and each value equals its key.
						for (Map.Entry entry : appBean.selectedToUserIdsTable.entrySet()) {
							if (!assignedUserIds.contains(entry.getKey()
									.toString())) {
								assignedUserIds.put(entry.getKey().toString(), entry.getKey().toString());
							}
						}
						System.out.println(" users -- " + createAryJSONStrings);
						// Copies the current entries into a new array and appends to that copy, so
						// the array handed over from getRoomDetails is not modified.
						JSONArray jsonArray = new JSONArray();

						for (int i = 0; i < createAryJSONStrings.length(); i++) {
							jsonArray.put(createAryJSONStrings.getJSONObject(i));
						}
						createAryJSONStrings = jsonArray;
						// Appends every selected user with complPerc set to "0" and records the id
						// as new. There is no check against members already listed, so a user
						// picked again gets a second entry.
						for (int j = 0; j < appBean.selectedUserJsonStrng.length(); j++) {
							displayuser = "newUser";
							JSONObject addJson = appBean.selectedUserJsonStrng.getJSONObject(j);
							addJson.put("complPerc", "0");
							createAryJSONStrings.put(addJson);
							newMembers.add(addJson.getString("userId"));
						}
						System.out.println(" users -- " + createAryJSONStrings);
						prepareUsersUI();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case SELECT_PHOTO:
				if (resultCode == RESULT_OK) {
					try {
						final Uri imageUri = imageReturnedIntent.getData();

						File upFile;
						if (imageUri.toString().toLowerCase().startsWith("file://")) {
							appBean.fileType = "file";
							File myFile = new File(URI.create(imageUri.toString()));
							String path = myFile.getAbsolutePath();
							upFile = new File(path.toString());
							upFile.getName().replaceAll(" ", "--sP@cE--").trim();
						} else {
							appBean.fileType = "Image";
							finalLogoPath = getRealPathFromURI(imageUri);
							upFile = new File(finalLogoPath);
							upFile.getName().replaceAll(" ", "--sP@cE--").trim();

							Glide.with(this)
									.load(imageUri)
									.placeholder(R.drawable.userimggroup)
									.thumbnail(0.5f)
									.crossFade()
									.diskCacheStrategy(DiskCacheStrategy.ALL)
									.transform(new CircleTransform(this))
									.into(image);
						}
						if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
							appBean.appURL = "https://newtest.chatapp.example/AppAuth";
						} else {
							appBean.appURL = "https://www.chatapp.example/AppAuth";
						}
						// Built after appURL is switched to AppAuth.
						String uploadUrl = appBean.appURL + "?act=CommonUpload&userId=" + appBean.userId +
								"&gId=" + groupId + "&type=chatGroupImg&mode=system";
						// When offline no upload starts and no message is shown; any exception in
						// this branch ends it silently.
						if (ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
							new BackgroundUploader(uploadUrl, upFile).execute();
						}
					} catch (Exception e) {
					}
				}
				break;
		}
	}

	private Bitmap decodeUri(Uri selectedImage) {
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(getContentResolver().openInputStream(
					selectedImage), null, o);
		} catch (Exception e) {
		}

		// The new size we want to scale to
		final int REQUIRED_SIZE = 140;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		try {
			return BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(selectedImage), null, o2);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads the MediaStore DATA column of the first row for the URI. If the query returns no row,
	 * getString throws and the caller's catch ends the pick with no upload.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Redraws every member row from createAryJSONStrings and rebuilds userIdData in the same
	 * order, so the two stay in step after each call.
	 */
	private void prepareUsersUI() {
		LayoutInflater procInf;
		procInf = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final LinearLayout layout = new LinearLayout(this);
		layout.removeAllViews();
		layout.setOrientation(LinearLayout.VERTICAL);

		assignTsktable.removeAllViews();
		userIdData = new ArrayList<String>();
		System.out.println(" createAryJSONStrings = " + createAryJSONStrings);

		for (int i = 0; i < createAryJSONStrings.length(); i++) {
			View view = null;
			try {
				final JSONObject newobject;
				newobject = createAryJSONStrings.getJSONObject(i);

				view = procInf.inflate(R.layout.task_user_item, null);
				final ImageView removeLink = (ImageView) view
						.findViewById(R.id.addUserremoveLink);
				ImageView accessSpinner = (ImageView) view
						.findViewById(R.id.userAccesSpinner);

				final TextView personName = (TextView) view
						.findViewById(R.id.userItemName);
				LinearLayout hourSpn = (LinearLayout) view
						.findViewById(R.id.userhours);

				hourSpn.setVisibility(View.GONE);

				CustomImageView userImg = (CustomImageView) view
						.findViewById(R.id.userItemImg);
				userImg.setImageResource(R.drawable.defaultuserimage);

					// The default picture stays in place until Glide has loaded userImg into the
					// view.
					Glide.with(getApplicationContext())
							.load(newobject.getString("userImg"))
							.centerCrop()
							.thumbnail(0.5f)
							.crossFade()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(userImg);
				userIdData.add(createAryJSONStrings.getJSONObject(i).getString(
						"userId"));
				// The tag holds the row index and the view id holds the numeric userId, which the
				// delete handler reads back. A non-numeric userId makes parseInt throw, and that
				// exception is not a JSONException.
				removeLink.setTag("" + i);
				removeLink.setId(Integer.parseInt(newobject.getString("userId")));
				final View finalUser = view;
				removeLink.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CreateGroupClass.this);
						builder.setMessage("You want to delete participant?")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Integer removedUserId = v
														.getId();
												int potTagId = Integer
														.valueOf(v.getTag()
																.toString());
												// Both branches make the same changes in a different
												// order. They drop the id from userIdData,
												// assignedUserIds and newMembers, and append it to
												// removeUserIds, so removing 12 and then 7 gives
												// "12,7,".
												if (hasTask.equals("Y")) {
													System.out
															.println(" so removed user Id userIdData before"
																	+ userIdData);
													userIdData
															.remove(String
																	.valueOf(removedUserId));
													System.out
															.println(" so removed user Id "
																	+ removedUserId);
													System.out
															.println(" so removed user Id userIdData "
																	+ userIdData);
													assignedUserIds
															.remove(removedUserId
																	.toString());
													removeUserIds = removeUserIds
															+ removedUserId
															+ ",";
													if (newMembers.contains(removedUserId.toString())) {
														newMembers
																.remove(removedUserId.toString());
													}
												} else {
													System.out
															.println(" createAryJSONStrings removeThisUserIndex = "
																	+ removedUserId);
													removeUserIds = removeUserIds
															+ removedUserId
															+ ",";
													if (newMembers.contains(removedUserId.toString())) {
														newMembers
																.remove(removedUserId.toString());
													}
													System.out
															.println(" createAryJSONStrings removeThisUserIndex = removeUserIds "
																	+ removeUserIds);
													assignedUserIds
															.remove(removedUserId
																	.toString());
													userIdData
															.remove(String
																	.valueOf(removedUserId));
												}
												// Rebuilds the member array from the ids that
												// remain, then hides the row instead of redrawing
												// the list, so the other rows keep their stored
												// index tags.
												createAryJSONStrings = RemoveJSONArrayTwo(
														createAryJSONStrings,
														0, userIdData);
												System.out
														.println("json Array -- "
																+ createAryJSONStrings);
												finalUser
														.setVisibility(View.GONE);
											}
										})
								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});

				accessSpinner.setVisibility(View.GONE);
				personName.setText(newobject.getString("userName"));
				personName.setTextColor(getResources().getColor(
						R.color.textcolor));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			assignTsktable.addView(view);
		}

	}

	/**
	 * Returns a new array holding the entries of members whose userId is in userIds, in
	 * their original order. Entries without a userId are dropped, and the input array is not
	 * changed.
	 */
	public JSONArray RemoveJSONArrayTwo(JSONArray members, int pos,
										List<String> userIds) {
		JSONArray newJsonArray = new JSONArray();

		try {

			for (int i = 0; i < members.length(); i++) {
				try {
					if (userIds.contains(members.getJSONObject(i)
							.getString("userId"))) {
						newJsonArray.put(members.getJSONObject(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newJsonArray;
	}

	/**
	 * Asks the chat server for a new room id. The dialog cannot be cancelled, which holds the
	 * screen until the id has arrived.
	 */
	private class CreateGroup extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateGroupClass.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading... Please wait");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("act", "createMUCRoom"));
			param.add(new BasicNameValuePair("ownerId", appBean.userId));

			try {
				appPrefs = PreferenceManager
						.getDefaultSharedPreferences(CreateGroupClass.this);
				// check internet connection
				if (ConnectionDetector
						.isConnectingToInternet(getApplicationContext())) {
					// The endpoint is https, followed by the host stored under "appURL" in the
					// default preferences, followed by "/ChatAuth". The same pattern is used by
					// the other tasks.
					appBean.chatUrl = "https://"
							+ appPrefs.getString("appURL", "").toString() + "/ChatAuth";

					// The response body, trimmed, becomes groupId. When offline, groupId keeps its
					// previous value.
					groupId = HTTPService.executeHttpPost(appBean.chatUrl,
							param, getApplicationContext()).trim();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			System.out.println(" ResponseResult groupId " + groupId + "ends");
		}
	}

	// get details
	private class getRoomDetails extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateGroupClass.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading... Please wait");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("act", "getMUCRoomDetails"));
			param.add(new BasicNameValuePair("mucId", groupId));

			try {
				appPrefs = PreferenceManager
						.getDefaultSharedPreferences(CreateGroupClass.this);
				// check internet connection
				if (ConnectionDetector
						.isConnectingToInternet(getApplicationContext())) {
					appBean.chatUrl = "https://"
							+ appPrefs.getString("appURL", "").toString() + "/ChatAuth";

					ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl,
							param, getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			System.out.println(" Response " + ResponseResult);
			progressDialog.dismiss();
			JSONArray jsonArray;
			try {
				// The reply must be a JSON array whose first object holds groupName, groupId and
				// groupUsers. If it cannot be parsed, the stack trace is printed and the screen
				// keeps its current values.
				jsonArray = new JSONArray(ResponseResult);
				groupNameText = jsonArray.getJSONObject(0).getString("groupName");
				groupName.setText(groupNameText);
				// Places the cursor after the loaded name so the user can keep typing at its end.
				groupName.setSelection(groupNameText.length());
				groupId = jsonArray.getJSONObject(0).getString("groupId");
				createAryJSONStrings = jsonArray.getJSONObject(0).getJSONArray("groupUsers");
				prepareUsersUI();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the room name, the added ids and the removed ids in one updateMUCRoomUsers post, then
	 * closes the screen once the server replies success.
	 */
	private class AddParticipantsAny extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateGroupClass.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Loading... Please wait");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			// Builds the lists on the UI thread before doInBackground reads them. New members 5
			// and 9 give "5,9," with the trailing comma kept, while the removed list loses its
			// last comma below.
			for (int i = 0; i < newMembers.size(); i++) {
				selMembers = selMembers + newMembers.get(i) + ",";
			}

			if (removeUserIds.endsWith(",")) {
				removeUserIds = removeUserIds.substring(0,
						removeUserIds.length() - 1);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("act",
					"updateMUCRoomUsers"));
			param.add(new BasicNameValuePair("mucName", groupName.getText().toString()));
			param.add(new BasicNameValuePair("mucId", groupId.trim().toString()));
			param.add(new BasicNameValuePair("userId", appBean.userId));
			param.add(new BasicNameValuePair("selMembers", selMembers.toString()));
			param.add(new BasicNameValuePair("delMembers", removeUserIds.toString()));

			try {
				appPrefs = PreferenceManager
						.getDefaultSharedPreferences(CreateGroupClass.this);
				// check internet connection
				if (ConnectionDetector
						.isConnectingToInternet(getApplicationContext())) {
					appBean.chatUrl = "https://"
							+ appPrefs.getString("appURL", "").toString() + "/ChatAuth";

					ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl,
							param, getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Offline, an exception or any answer but "success" keeps the screen open.
			if (ResponseResult == null || !ResponseResult.trim().equals("success")) {
				Toast.makeText(CreateGroupClass.this, "Could not update the group", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(CreateGroupClass.this, "Group details updated", Toast.LENGTH_LONG).show();
			// Closes the activity once the server has stored the change.
			finish();
		}
	}

	/**
	 * Create mode only: stores the room name under the new id, and on success starts
	 * AddParticipantsAny to send the member lists.
	 */
	private class SaveDetails extends AsyncTask<Void, Integer, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CreateGroupClass.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("Loading... Please wait");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			param.add(new BasicNameValuePair("act", "insertMUCRoomName"));
			param.add(new BasicNameValuePair("mucName", groupName.getText().toString()));
			param.add(new BasicNameValuePair("mucId", groupId.trim().toString()));
			param.add(new BasicNameValuePair("ownerId", appBean.userId));

			try {
				appPrefs = PreferenceManager
						.getDefaultSharedPreferences(CreateGroupClass.this);
				// check internet connection
				if (ConnectionDetector
						.isConnectingToInternet(getApplicationContext())) {
					appBean.chatUrl = "https://"
							+ appPrefs.getString("appURL", "").toString() + "/ChatAuth";

					ResponseResult = HTTPService.executeHttpPost(appBean.chatUrl,
							param, getApplicationContext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null reply, a failed post or any text other than "success" stops here, so
			// AddParticipantsAny does not run for an unsaved room.
			if (ResponseResult == null || !ResponseResult.trim().equals("success")) {
				Toast.makeText(CreateGroupClass.this, "Could not create the group", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(CreateGroupClass.this, "Group created", Toast.LENGTH_LONG).show();
			// then send the member changes of the new group
			new AddParticipantsAny().execute();
		}
	}




	// upload class
	class BackgroundUploader extends AsyncTask<Void, Integer, Void> implements DialogInterface.OnCancelListener  {

		private String url;

		private File file;
		ProgressDialog progressDialog ;
		public BackgroundUploader(String url, File file) {
			this.url = url;
			this.file = file;
		}
		@Override
		protected void onPreExecute() {
			// Decodes finalLogoPath at half width and height and saves it as JPEG quality 75 to an
			// app-private file of the same name, then points file at that copy. If any step
			// throws, file keeps pointing at the picked file.
			try{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(finalLogoPath, options);
				FileOutputStream outputStream = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
				outputStream.close();

				file = getFileStreamPath(file.getName());
			}catch(Exception e){

			}

			progressDialog = new ProgressDialog(CreateGroupClass.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Uploading ... ");

			// The maximum is the byte size of the file, which matches the byte counts published
			// from doInBackground.
			progressDialog.setMax((int) file.length());
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection conn =  null;
			String attachmentFileName = file.getName();
			String crlf = "\r\n";
			String twoHyphens = "--";
			String boundary =  "---------------------------boundary";
			DataOutputStream request =null;

			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");

				// The closing delimiter is written after the file bytes, and its length is counted
				// inside fileLength below.
				String endBoundary = crlf + twoHyphens +  boundary +
						twoHyphens + crlf;

				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);

				conn.setDoOutput(true);
				String metadataPart = "--" + boundary + crlf
						+ "Content-Disposition: form-data; name=\"metadata\"" + crlf
						+ crlf + crlf;

				String fileHeader1 = "-----------------------------boundary"+crlf
						+ "Content-Disposition: form-data; name=\"uploadfile\";"
						+ " filename=\"" + attachmentFileName + "\""
						+ crlf
						+ "Content-Type: audio/mpeg3/image/jpeg/pdf/png/application/octet-stream" + crlf
						+ "Content-Transfer-Encoding: binary" + crlf;

				// Fixed-length streaming needs the declared size to equal the bytes written. Those
				// bytes are the header text, which writeBytes writes at one byte per char, plus
				// the file, plus the closing delimiter. fileLength covers the last two.
				long fileLength = file.length() + endBoundary.length();

				String fileHeader2 = "Content-length: " + fileLength + crlf;
				String fileHeader = fileHeader1 + fileHeader2 + crlf;

				String stringData = metadataPart + fileHeader;

				long requestLength = stringData.length() + fileLength;
				conn.setRequestProperty("Content-length", ""+requestLength);
				conn.setFixedLengthStreamingMode((int)requestLength);
				conn.connect();

				request = new DataOutputStream(conn.getOutputStream());

				request.writeBytes(stringData);
				request.flush();

				int progress = 0;

				int bytesRead = 0;
				byte[] buf = new byte[1024];
				BufferedInputStream bufInput = new BufferedInputStream(new FileInputStream(file));
				// Sends the file in chunks of up to 1024 bytes, publishing the running total after
				// each chunk so the dialog advances.
				while ((bytesRead = bufInput.read(buf)) != -1) {
					// write output
					request.write(buf, 0, bytesRead);
					request.flush();
					progress += bytesRead; // Here progress is total uploaded bytes

					publishProgress(progress); // Call onProgressUpdate
				}

				request.writeBytes(endBoundary);
				request.flush();
				request.close();

				// The reply is read to its end but not checked; any reply without an exception
				// counts as a successful upload.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder temp = new StringBuilder();
				String line;

				while ((line = br.readLine()) != null) {
					temp.append(line);
				}
				uploadStatus = true;
			} catch (Exception e) {
				progressDialog.dismiss();
				uploadStatus = false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// Whether the upload worked or failed, appURL is put back on its AppAuth form,
				// chosen by the same environment test.
				if (appBean.appURL.contains("newtest") | appBean.appURL.contains("beta")) {
					appBean.appURL = "https://newtest.chatapp.example/AppAuth";
				} else {
					appBean.appURL = "https://www.chatapp.example/AppAuth";
				}
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
		}
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// The second check runs only after a successful upload and warns when the connection
			// has been lost since. A failed upload shows no message here.
			if (uploadStatus) {
				toastProvider.showToast(getApplicationContext(), "File uploaded Successfully, continue with save for changes");
				if (!ConnectionDetector.isConnectingToInternet(getApplicationContext())) {
					toastProvider.showShortToast(getApplicationContext(), "No Internet Connection");
				}
			}
		}
		@Override
		public void onCancel(DialogInterface arg0) {
			this.cancel(true);
			arg0.dismiss();
		}
	}

}
