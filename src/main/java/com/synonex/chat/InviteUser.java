/*
 * Shows the people attached to a project or shared item in three lists (administrators, team
 * members, observers) and lets the user remove people or switch their read/write access. Creation
 * checks connectivity, looks up the views and starts loadDetails. loadDetails posts to
 * appBean.appURL, splits or sorts the answer into adminsJson, tmJson and obJson, and rebuilds the
 * three layouts from them. A removal stores the chosen id in selectedDelUserId and runs
 * removeAdmin, which posts the delete and then starts loadDetails again. Access toggles only write
 * into appBean.sharedToUserIdsTable; request parameters come from static appBean fields.
 */
package com.synonex.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonex.chat.Delegate.App_url;
import com.synonex.chat.FacebookFirbase.CustomApplication;
import com.synonex.chat.checkinternet.ConnectivityReceiver;
import com.synonex.chat.services.ConnectionDetector;
import com.synonex.chat.services.CustomImageView;
import com.synonex.chat.services.HTTPService;
import com.synonex.chat.services.SKLoader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the connectivity listener, so the dialog from
 * ConnectionDetector.server_showDialog is raised both at creation and whenever the connection
 * status changes after onResume registers it.
 */
public class InviteUser extends Activity implements ConnectivityReceiver.ConnectivityReceiverListener{
	
	/**
	 * projectAcessjJsonArray holds the parsed server answer. adminsJson, tmJson and obJson are
	 * rebuilt from scratch in every loadDetails.onPostExecute and then drive the row building for
	 * the matching layout.
	 */
	public JSONArray projectAcessjJsonArray,adminsJson,tmJson,obJson;
	/**
	 * Each loader is created with the drawable it uses as the placeholder image.
	 */
	SKLoader imageLoader,imageLoader1;
	Button projDescSaveBtn;
	LinearLayout adminlayout,teamlayout,observerlayout;
	TextView administrators;
	Hashtable<String, String> assignedUserIds;
	
	CustomImageView actFeedProjImg;
	
	/**
	 * selectedDelUserId is written by a "Yes" handler just before removeAdmin starts, and
	 * removeAdmin reads it on its background thread, so it must be set before execute() is called.
	 */
	String selectedDelUserId="",addUserIds="";
	
	/**
	 * Sent as userShareType by saveUsers; it starts empty.
	 */
	String toUserId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inviteusers);
		
		// Runs before the views are looked up, so the connection dialog is raised even though the
		// list load starts right after.
		checkConnection();

		intialiseUIComponents();
	}
	
	private void intialiseUIComponents()
	{
		assignedUserIds = new Hashtable<String, String>();
		imageLoader = new SKLoader(getApplicationContext(),R.drawable.defaultuserimage);
		imageLoader1 = new SKLoader(getApplicationContext(),R.drawable.dummylogo);
		
		// The load starts before the layouts are looked up below. This works because onPostExecute
		// runs later on the UI thread, after this method has returned and adminlayout, teamlayout
		// and observerlayout are set.
		new loadDetails().execute();
		adminlayout = (LinearLayout)findViewById(R.id.linearadminstrator);
		observerlayout = (LinearLayout)findViewById(R.id.linearobserver);
		teamlayout = (LinearLayout)findViewById(R.id.linearteammember);
		
		administrators = (TextView)findViewById(R.id.administrators);
		projDescSaveBtn =(Button)findViewById(R.id.projDescSaveBtn); 
		TextView inviteUserText=(TextView)findViewById(R.id.Inviteuser); 
		
		actFeedProjImg = (CustomImageView)findViewById(R.id.actFeedProjImg); 
		actFeedProjImg.setVisibility(View.GONE);
		
		ImageView adminAddIcon=(ImageView)findViewById(R.id.adminadd);
		ImageView teamAddIcon=(ImageView)findViewById(R.id.teamadd);
		ImageView observerAddIcon=(ImageView)findViewById(R.id.observeradd);
		
		// The save button is hidden on this screen, as is the project image above.
		projDescSaveBtn.setVisibility(View.GONE);
 
		// The add icons appear only when topicSubType is "My Projects"; the same test decides
		// whether rows show their remove link. topicSubType must be non-null, since equals is
		// called on it.
		if (appBean.topicSubType.equals("My Projects")) {
			adminAddIcon.setVisibility(View.VISIBLE);
			teamAddIcon.setVisibility(View.VISIBLE);
			observerAddIcon.setVisibility(View.VISIBLE);

		} else {
			adminAddIcon.setVisibility(View.GONE);
			teamAddIcon.setVisibility(View.GONE);
			observerAddIcon.setVisibility(View.GONE);
			
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// register connection status listener
		CustomApplication.getInstance().setConnectivityListener(this);
	}

	/**
	 * Reads the current status and passes it to the same dialog helper that
	 * onNetworkConnectionChanged uses, so the first check and later changes behave alike.
	 */
	private void checkConnection() {
		boolean isConnected = ConnectivityReceiver.isConnected();
		ConnectionDetector.server_showDialog(isConnected, this);
	}
	
	/** Callback will be called when there is change
	 * in network connectivity
	 */
	@Override
	public void onNetworkConnectionChanged(boolean isConnected) {
		ConnectionDetector.server_showDialog(isConnected, this);
	}

	 /**
	  * Posts the share selection for the current project with toUserId as the share type, then
	  * closes the screen if the request got an answer.
	  */
	 public class saveUsers extends AsyncTask<Void,Integer,Void>
	 {
	  
	    ProgressDialog progressDialog ;
	    String ResponseResult = "";
	    @Override 
	    protected void onPreExecute()
	    {
	    
	    progressDialog= new ProgressDialog(InviteUser.this);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    // The dialog actually shown is the one returned by show(), created not cancelable; the
	    // setCancelable(true) call that follows lets the back key dismiss it.
	    progressDialog = ProgressDialog.show(InviteUser.this, "Loading...","please wait", false, false); 
	    progressDialog.setIndeterminate(false);
	    progressDialog.setCancelable(true); 
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	    	// Each task makes this call with the base URL before posting.
	    	App_url.App_url(appBean.appURL);
	    	List<BasicNameValuePair> postParameters;
			postParameters = new ArrayList<BasicNameValuePair>(); 
			// "act" selects the server action; "type" is always "project" here, whatever
			// appBean.shareclass holds.
			postParameters.add(new BasicNameValuePair("act",("shareSavebtn")));
			postParameters.add(new BasicNameValuePair("projId",(appBean.feedProjectId)));
			postParameters.add(new BasicNameValuePair("userId",(appBean.userId)));
			postParameters.add(new BasicNameValuePair("ideaId",(appBean.selectedIdeaId)));
			postParameters.add(new BasicNameValuePair("type","project")); 
			postParameters.add(new BasicNameValuePair("userShareType",toUserId)); 
			postParameters.add(new BasicNameValuePair("companyId",(appBean.userCompanyId)));
			
			try {
				// On any exception ResponseResult keeps its initial empty string, which
				// onPostExecute treats as a failed request.
				ResponseResult = HTTPService.executeHttpPost(appBean.appURL, postParameters,getApplicationContext());  
			} catch (Exception e) { 
				progressDialog.dismiss();  
			}
			
			return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
	     progressDialog.setProgress(progress[0]);
	    }

	    
	    @Override
	    protected void onPostExecute(Void result)
	    {
	      progressDialog.dismiss();
	      // The screen closes only when the request got an answer; a failed request leaves "".
	      if (!"".equals(ResponseResult)) InviteUser.this.finish();
	    }
	 } 
	 
	 /**
	  * Posts deleteProjAdminUsers for selectedDelUserId in the current project, then reloads all
	  * lists. All three remove confirmations use it, not only the one for administrators.
	  */
	 public class removeAdmin extends AsyncTask<Void,Integer,Void>
	 {
	  
	    ProgressDialog progressDialog ;
	    String ResponseResult = "";
	    @Override 
	    protected void onPreExecute()
	    {
	    
	    progressDialog= new ProgressDialog(InviteUser.this);
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    progressDialog = ProgressDialog.show(InviteUser.this, "Removing...","please wait", false, false); 
	    progressDialog.setIndeterminate(false);
	    progressDialog.setCancelable(true); 
	    }
	    
	    @Override
	    protected Void doInBackground(Void... params) 
	    {
	    	App_url.App_url(appBean.appURL);
	    	List<BasicNameValuePair> postParameters;
			postParameters = new ArrayList<BasicNameValuePair>(); 
			postParameters.add(new BasicNameValuePair("act",("deleteProjAdminUsers")));
			postParameters.add(new BasicNameValuePair("projId",(appBean.feedProjectId)));
			// Here userId is the user being removed, not the signed-in user that the other
			// requests send.
			postParameters.add(new BasicNameValuePair("userId",(selectedDelUserId)));
			
			try {
				// The answer is not examined. onPostExecute reloads regardless, so if the server
				// still lists the user, the row that was removed on screen comes back.
				ResponseResult = HTTPService.executeHttpPost(appBean.appURL, postParameters,getApplicationContext());  
			} catch (Exception e) { 
				progressDialog.dismiss();  
			}
			
			return null;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... progress) 
	    {
	     progressDialog.setProgress(progress[0]);
	    }

	    
	    @Override
	    protected void onPostExecute(Void result)
	    {
	      progressDialog.dismiss();
	    
	      // Starts a fresh load so the lists match the server after the delete.
	      new loadDetails().execute();
	    }
	 } 
	 
	 
	 public class loadDetails extends AsyncTask<Void,Integer,Void>
	 {
		ProgressDialog progressDialog;
		/**
		 * Starts as "[]" so that, if the post fails in the project branch, onPostExecute splits
		 * "[]" into a single part and the administrator list comes out empty.
		 */
		String users = "[]";
		String prjaccess = "";
		@Override 
		protected void onPreExecute()
		{
			progressDialog= new ProgressDialog(InviteUser.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog = ProgressDialog.show(InviteUser.this, "Loading ...","please wait", false, false); 
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true); 

		}
		@Override
		protected Void doInBackground(Void... params) { 
			App_url.App_url(appBean.appURL);

			// Two request shapes: for "project" the server is asked for the invite lists with
			// contactDetail as userId; otherwise it is asked for the shared users of the selected
			// idea with the signed-in user id.
			if(appBean.shareclass.equals("project")){
				List<BasicNameValuePair> postParameters;
				 postParameters = new ArrayList<BasicNameValuePair>();
				  postParameters.add(new BasicNameValuePair("act",("inviteUsersToProject")));
				  // contactDetail must be non-null, because toString() is called on it.
				  postParameters.add(new BasicNameValuePair("userId",(appBean.contactDetail.toString().trim())));
				  postParameters.add(new BasicNameValuePair("projId",(appBean.feedProjectId)));
				  postParameters.add(new BasicNameValuePair("companyId",(appBean.userCompanyId)));
				  try {
					  	users = HTTPService.executeHttpPost(appBean.appURL, postParameters,getApplicationContext());
					    // users is assigned before this parse, so the raw answer survives even if
					    // the parse throws; the project branch of onPostExecute works from users,
					    // not from this array.
					    projectAcessjJsonArray = new JSONArray(users);
					  }
					  catch (Exception e) {
					   // The dialog is dismissed here as well, and again in onPostExecute.
					   progressDialog.dismiss();
					   e.printStackTrace();
					  } 
				
			}else{
			  	List<BasicNameValuePair> postParameters;
			  	postParameters = new ArrayList<BasicNameValuePair>();
				postParameters.add(new BasicNameValuePair("act",("fetchSharedUserName")));
				postParameters.add(new BasicNameValuePair("userId",(appBean.userId)));
				postParameters.add(new BasicNameValuePair("type",(appBean.topicType)));
				postParameters.add(new BasicNameValuePair("ideaID",(appBean.selectedIdeaId)));  
				postParameters.add(new BasicNameValuePair("projId",(appBean.feedProjectId)));
				
				 // Emptied first, so a failed request or a non-JSON answer shows empty lists.
				 projectAcessjJsonArray = new JSONArray();
				 try { 
					 users = HTTPService.executeHttpPost(appBean.appURL, postParameters,getApplicationContext());
					 projectAcessjJsonArray = new JSONArray(users); 
					
				 } catch (Exception e) {
					 progressDialog.dismiss();
			     }
			}
			return null;
		}
			@Override
			protected void onProgressUpdate(Integer... progress) 
			{
			  progressDialog.setProgress(progress[0]);
			}
			@Override
			protected void onPostExecute(Void result){
			  progressDialog.dismiss();
				if(appBean.shareclass.equals("project")){
					// The answer holds up to three JSON arrays separated by "~##@@##~", in the
					// order administrators, team members, observers. For example, "A~##@@##~B"
					// gives allusers[0]="A" and allusers[1]="B"; reading allusers[2] then throws
					// ArrayIndexOutOfBoundsException, which is caught, so obJson stays empty.
					String[] allusers = users.split("~##@@##~");
				try {
					// Each list is reset to an empty array before its part is parsed, so a missing
					// or malformed part shows an empty list, not the rows from the previous load.
					adminsJson = new JSONArray("[]");
					adminsJson = new JSONArray(allusers[0]);
				} catch (Exception e) {
				}
				try {
					tmJson = new JSONArray("[]");
					tmJson = new JSONArray(allusers[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					obJson = new JSONArray("[]");
					obJson = new JSONArray(allusers[2]);
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				}
				else{
					// Rows are bucketed by their userRole: "TM" goes to team members, "PO" to
					// administrators and anything else to observers. A row that is not an object
					// or lacks a needed key throws JSONException, is logged and is left out.
					adminsJson = new JSONArray();
					tmJson = new JSONArray();
					obJson = new JSONArray();
					for(int i=0;i<projectAcessjJsonArray.length();i++){
						JSONObject jsonObj;
						try {
							jsonObj = projectAcessjJsonArray.getJSONObject(i);
							if(appBean.shareclass.equals("project")){
								if(jsonObj.getString("permission").equals("R")
									&& jsonObj.getString("status").equals("Y")){
									tmJson.put(jsonObj);
								}
								else if(jsonObj.getString("permission").equals("W")
									&& jsonObj.getString("status").equals("Y")){
									adminsJson.put(jsonObj);
								}
								else{
									obJson.put(jsonObj);
								}
							}
							else{
								if(jsonObj.getString("userRole").equals("TM")){
									tmJson.put(jsonObj);
								}
								else if(jsonObj.getString("userRole").equals("PO")){
									adminsJson.put(jsonObj);
								}
								else{
									obJson.put(jsonObj);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Clearing first keeps rows from doubling when the lists are reloaded after each
				// removal.
				adminlayout.removeAllViews();
				teamlayout.removeAllViews();
				observerlayout.removeAllViews();
				
					// Each administrator row is inflated from task_user_item. The image, access
					// icon and hours block start hidden, and the branch below fills in either a
					// removable project member or a shared user with a permission toggle.
					for(int i=0;i<adminsJson.length();i++){
						JSONObject jObj;
						try {
							jObj = adminsJson.getJSONObject(i);
						
						LayoutInflater ly = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        final View view = ly.inflate(R.layout.task_user_item,null);
				        TextView userName = (TextView)view.findViewById(R.id.userItemName); 
				        CustomImageView userImg = (CustomImageView)view.findViewById(R.id.userItemImg);
				        userImg.setVisibility(View.GONE);
				        ImageView accessSpinner = (ImageView)view.findViewById(R.id.userAccesSpinner);	
						accessSpinner.setVisibility(View.INVISIBLE);
				        ImageView removeLink = (ImageView)view.findViewById(R.id.addUserremoveLink);
				        
				        LinearLayout userhours=(LinearLayout)view.findViewById(R.id.userhours); 
						userhours.setVisibility(View.GONE);
				        userName .setTextColor(R.color.Black);
				        
				        if (appBean.topicSubType.equals("My Projects")) {
				        	removeLink.setVisibility(View.VISIBLE);
				        }else{
				        	removeLink.setVisibility(View.GONE);
				        }
				        
				      
				        // For project members the trimmed userId is stored as the row's tag; the
				        // "Yes" handler reads it back as the id to delete.
				        if(appBean.shareclass.equals("project")){
				        	userName.setText(jObj.getString("name"));
							imageLoader.DisplayImage(jObj.getString("userImg"), userImg);
							 view.setTag(jObj.getString("userId").toString().trim());
							 
							 view.setOnClickListener(new View.OnClickListener() {
								 
							   @Override
							   public void onClick(final View v) {
								   // The last administrator can't be removed: with one child left,
								   // only a notice is shown. The count is taken at click time, and
								   // rows are removed from the layout at once on "Yes". With two
								   // administrators, removing one drops the count to 1, so the
								   // other is then blocked even before the reload finishes.
								   if(adminlayout.getChildCount()==1)
								   {
									   AlertDialog.Builder builder = new AlertDialog.Builder(InviteUser.this);
										builder.setMessage("Cannot delete user ")
											   .setCancelable(false)
											   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
											   public void onClick(DialogInterface dialog, int id) {
												   dialog.cancel();
											   }
											   });
									   AlertDialog alert = builder.create();
									   alert.show();
								   }
								   else
								   {
									   AlertDialog.Builder builder = new AlertDialog.Builder(InviteUser.this);
									   builder.setMessage("Are you sure you want to remove user?")
												   .setCancelable(false)
												   .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
												   public void onClick(DialogInterface dialog, int id) {
													   
													   // The id is copied into the field before the task
													   // starts, because removeAdmin reads it from there.
													   // The row is removed at once for feedback, and the
													   // reload rebuilds the list anyway.
													   selectedDelUserId = v.getTag().toString().trim();
													   adminlayout.removeView(view);
													   new removeAdmin().execute();
												   
												   }
												   })
												   .setNegativeButton("No", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														 dialog.cancel();
													}
												});
									   AlertDialog alert = builder.create();
									   alert.show();
									}
							     
							    }
							  });
							 
				        }else{
				        	// Shared users show sharedWith as the name, and the access icon
				        	// reflects "permission": write_new for "W", read_new for anything
				        	// else. The icon's tag keeps the current permission letter.
				        	userName.setText(jObj.getString("sharedWith"));
				        	userName.setTextColor(R.color.Black);
				        	userImg.setVisibility(View.GONE);
				        	removeLink.setVisibility(View.GONE);
				        	accessSpinner.setVisibility(View.VISIBLE);
				      		if(jObj.getString("permission").equals("W")){
				      			accessSpinner.setImageResource(R.drawable.write_new);
				      		}else{
				      			accessSpinner.setImageResource(R.drawable.read_new);
				      		}
				      		imageLoader.DisplayImage(jObj.getString("ImgUrl"), userImg);
							accessSpinner.setTag(jObj.getString("permission"));
							// The view id carries sharedUserId, which must be a decimal integer:
							// parseInt throws NumberFormatException, which is not a JSONException,
							// so the catch below does not cover it.
							accessSpinner.setId(Integer.parseInt(jObj.getString("sharedUserId")));
							accessSpinner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Toggles the permission: "W" becomes "R" and any other value
									// becomes "W"; for example, a tag of "R" turns into "W" and
									// the icon turns into write_new. The tag is updated so the
									// next click flips back.
									String accessType = v.getTag().toString();
									int id = v.getId();
									if(accessType.equals("W")){
										accessSpinner.setImageResource(R.drawable.read_new);
										accessType = "R";
										accessSpinner.setTag(accessType);
									}
									else{
										accessSpinner.setImageResource(R.drawable.write_new);
										accessType = "W";
										accessSpinner.setTag(accessType);
									}
									
									// Keyed by the shared user id as a string, so repeated toggles
									// overwrite the entry and only the last choice per user
									// remains. Nothing here posts the table.
									appBean.sharedToUserIdsTable.put(String.valueOf(id), accessType);
									
								}
							});
				        }
				       
				        adminlayout.addView(view);
				        
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
				
					// Team member rows are built like the administrator rows, but removal has no
					// last-member check.
					for(int i=0;i<tmJson.length();i++){
						JSONObject jObj;
						try {
							jObj = tmJson.getJSONObject(i);
						
						LayoutInflater ly = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        final View view = ly.inflate(R.layout.task_user_item,null);
				        TextView userName = (TextView)view.findViewById(R.id.userItemName); 
				        CustomImageView userImg = (CustomImageView)view.findViewById(R.id.userItemImg);
				        userImg.setVisibility(View.GONE);
				        ImageView accessSpinner = (ImageView)view.findViewById(R.id.userAccesSpinner);
				        accessSpinner.setVisibility(View.INVISIBLE);
				        ImageView removeLink = (ImageView)view.findViewById(R.id.addUserremoveLink);
				        LinearLayout userhours=(LinearLayout)view.findViewById(R.id.userhours); 
						userhours.setVisibility(View.GONE);
						userName .setTextColor(R.color.Black);
				        if (appBean.topicSubType.equals("My Projects")) {
				        	removeLink.setVisibility(View.VISIBLE);
				        }else{
				        	removeLink.setVisibility(View.GONE);
				        }
				        if(appBean.shareclass.equals("project")){
				        	
				        	userName.setText(jObj.getString("name"));
							imageLoader.DisplayImage(jObj.getString("userImg"), userImg);
							 view.setTag(jObj.getString("userId").toString().trim());
							 
							 view.setOnClickListener(new View.OnClickListener() {
								 
							   @Override
							   public void onClick(final View v) {

								   AlertDialog.Builder builder = new AlertDialog.Builder(InviteUser.this);
								   builder.setMessage("Are you sure you want to remove user?")
											   .setCancelable(false)
											   .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
											   public void onClick(DialogInterface dialog, int id) {
												   
												   // As in the administrator list, the id must be
												   // stored before removeAdmin starts.
												   selectedDelUserId = v.getTag().toString().trim();
												   teamlayout.removeView(view);
												   new removeAdmin().execute();
											   
											   }
											   })
											   .setNegativeButton("No", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													 dialog.cancel();
												}
											});
								   AlertDialog alert = builder.create();
								   alert.show();
								  }
							  });
							 
				        }else{
				        	userName.setText(jObj.getString("sharedWith"));
				        	userName.setTextColor(R.color.Black);
				        	userImg.setVisibility(View.GONE);
				        	removeLink.setVisibility(View.GONE);
				        	accessSpinner.setVisibility(View.VISIBLE);
				        	
				        	imageLoader.DisplayImage(jObj.getString("ImgUrl"), userImg);
				      		if(jObj.getString("permission").equals("W")){
				      			accessSpinner.setImageResource(R.drawable.write_new);
				      			
				      		}else{
				      			accessSpinner.setImageResource(R.drawable.read_new);
				      		}
				      		accessSpinner.setTag(jObj.getString("permission"));
				      		accessSpinner.setId(Integer.parseInt(jObj.getString("sharedUserId")));
							accessSpinner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String accessType = v.getTag().toString();
									
									// The shared user id was stored as the icon's view id when the
									// row was built.
									int userId = v.getId();
									if(accessType.equals("W")){
										accessSpinner.setImageResource(R.drawable.read_new);
										accessType = "R";
										accessSpinner.setTag(accessType);
									}
									else{
										accessSpinner.setImageResource(R.drawable.write_new);
										accessType = "W";
										accessSpinner.setTag(accessType);
										
									}
									
									// Same keyed overwrite as for administrators: the last toggle
									// for each user wins.
									appBean.sharedToUserIdsTable.put(String.valueOf(userId), accessType);
								}
							});
				        }
				       
				        teamlayout.addView(view);
			        }
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
					// Observer rows follow the same pattern, again with no limit on removing the
					// last one.
					for(int i=0;i<obJson.length();i++){
						JSONObject jObj;
						try {
							jObj = obJson.getJSONObject(i);
						
						LayoutInflater ly = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        final View view = ly.inflate(R.layout.task_user_item,null);
				        TextView userName = (TextView)view.findViewById(R.id.userItemName); 
				        CustomImageView userImg = (CustomImageView)view.findViewById(R.id.userItemImg);
				        userImg.setVisibility(View.GONE);
				        ImageView accessSpinner = (ImageView)view.findViewById(R.id.userAccesSpinner);
				        accessSpinner.setVisibility(View.INVISIBLE);
				        ImageView removeLink = (ImageView)view.findViewById(R.id.addUserremoveLink);
				        
				        LinearLayout userhours=(LinearLayout)view.findViewById(R.id.userhours); 
						userhours.setVisibility(View.GONE);
						userName .setTextColor(R.color.Black);
				        if (appBean.topicSubType.equals("My Projects")) {
				        	removeLink.setVisibility(View.VISIBLE);
				        }else{
				        	removeLink.setVisibility(View.GONE);
				        }
				        if(appBean.shareclass.equals("project")){
				        	
				        	userName.setText(jObj.getString("name"));
							imageLoader.DisplayImage(jObj.getString("userImg"), userImg);
							 view.setTag(jObj.getString("userId").toString().trim());
							 
							 view.setOnClickListener(new View.OnClickListener() {
								 
							   @Override
							   public void onClick(final View v) {

								   AlertDialog.Builder builder = new AlertDialog.Builder(InviteUser.this);
								   builder.setMessage("Are you sure you want to remove user?")
											   .setCancelable(false)
											   .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
											   public void onClick(DialogInterface dialog, int id) {
												   
												   // The trimmed userId tag becomes the deletion
												   // target, and the row leaves observerlayout before
												   // the reload.
												   selectedDelUserId = v.getTag().toString().trim();
												   observerlayout.removeView(view);
												   new removeAdmin().execute();
											   
											   }
											   })
											   .setNegativeButton("No", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													 dialog.cancel();
												}
											});
								   AlertDialog alert = builder.create();
								   alert.show();
								  }
							  });
							 
				        }else{
				        	userName.setText(jObj.getString("sharedWith"));
				        	userName.setTextColor(R.color.Black);
				        	userImg.setVisibility(View.GONE);
				        	removeLink.setVisibility(View.GONE);
				        	accessSpinner.setVisibility(View.VISIBLE);
				        	
				        	imageLoader.DisplayImage(jObj.getString("ImgUrl"), userImg);
				      		
				      		if(jObj.getString("permission").equals("W")){
				      			accessSpinner.setImageResource(R.drawable.write_new);
				      			
				      		}else{
				      			accessSpinner.setImageResource(R.drawable.read_new);
				      		}
				      		accessSpinner.setTag(jObj.getString("permission"));
				      		accessSpinner.setId(Integer.parseInt(jObj.getString("sharedUserId")));
							accessSpinner.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String accessType = v.getTag().toString();
									
									int userId = v.getId();
									if(accessType.equals("W")){
										accessSpinner.setImageResource(R.drawable.read_new);
										accessType = "R";
										accessSpinner.setTag(accessType);
									}
									else{
										accessSpinner.setImageResource(R.drawable.write_new);
										accessType = "W";
										accessSpinner.setTag(accessType);
										
									}
									
									// Records the observer's new permission under their id,
									// replacing any earlier choice.
									appBean.sharedToUserIdsTable.put(String.valueOf(userId), accessType);
								}
							});
				        }
				       
				        // Added in server order, so the observer list keeps the order of obJson.
				        observerlayout.addView(view);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
			}
	 }
	 
}
