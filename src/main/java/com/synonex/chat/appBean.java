/*
 * Holds process-wide mutable state as public static fields, so any class can store a value and any
 * other read it later without passing it along. Nothing here enforces an order: a reader sees
 * whatever the last writer stored, or else the initial value, which is null for fields without an
 * initializer and the given literal otherwise. Tab3Fragment, for instance, reads userId and
 * reallighttdpath to build its request and image URLs, and writes groupId and groupName before
 * opening a group. The fields themselves are not synchronized; only the Hashtable instances lock
 * their own single operations.
 */
package com.synonex.chat;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.jxmpp.jid.BareJid;

/**
 * Every member is static, so the class acts as one shared store per process, and values return to
 * these initializers whenever the process starts again.
 */
public class appBean {

    /**
     * Fields with no initializer, like this one, start as null, so readers must check for null
     * before calling methods on them.
     */
    public static String temp_id;
    /**
     * contactsinfo starts as null and holds the contacts once Tab2Fragment has loaded them.
     * Tab3Fragment calls toString() on it when a group is opened.
     */
    public static JSONArray companies,contactsinfo, groupinfo;
    public static String userName;
    /**
     * Null until some code assigns a SharedPreferences instance, so it cannot be used before that
     * assignment has run.
     */
    public static SharedPreferences mPreferences;
    public static String hiddenCompanyName;
    public static String documetby;
    public static String feedLoadNewFeed;
    public static String feedProjectId;
    public static String project_id__load;
    public static String project_selected__load;
    public static String selectedtype;
    public static String statuscheck;
    public static String clickedtaskid;
    public static String SelectedStoryName;
    /**
     * Fields initialized to an empty string can be concatenated or compared without a null check,
     * unlike the uninitialized ones above.
     */
    public static String multiple_emailid = "";
    public static String comapanyName = "";
    public static String timezone = "";
    public static String chatFrom = "";
    public static String docFrom = "";
    public static String userRegType = "";
    public static String compPlan = "";
    /**
     * Starts with a file name rather than empty, so readers get that name until something
     * overwrites it.
     */
    public static String checkNoteCover = "cover10.png";
    public static String GcmId = "";
    public static String conversationId = "";
    /**
     * Primitive booleans like this one cannot hold null, unlike the boxed Boolean fields further
     * down.
     */
    public static boolean closeStartUpScreen = false;
    public static String lighttpdPath = "";
    /**
     * Prefix of the group image URLs built by Tab3Fragment; while it stays empty those URLs are
     * just GroupChatImages/<groupId>.<groupImageType>, with no host.
     */
    public static String reallighttdpath = "";
    public static String appVersionCode = "";
    public static String appVersionName = "";
    public static String contactPermission = "";
    public static String from = "";
    public static String chat = "";
    public static String fromForBack = "";
    public static String fileExt = "";
    public static String appURL = "";
    /**
     * Sent by Tab3Fragment as the user argument of the getMUCRoomList request; it holds this
     * literal from startup until reassigned.
     */
    public static String userId="1568";
    /**
     * Hashtable synchronizes each single call and throws NullPointerException on a null key or
     * value, so a Bitmap can only be put here once it exists; entries stay reachable until
     * removed.
     */
    public static Hashtable<String, Bitmap> userImages = new Hashtable<String, Bitmap>();
    public static Hashtable<String, Bitmap> projImg = new Hashtable<String, Bitmap>();
    public static String slectedProjectNameActFeed;
    public static Bitmap slectedProjectImg;
    public static boolean imageFound = false;
    public static String userCompanyId = null;
    public static String selectedFolderId = "";
    public static String selectedFolderName = "";
    public static String selectedAlbumId = "";
    public static String selectedAlbumName = "";
    public static String selectedNoteName = "";
    public static String selectedNoteUrl = "";
    public static String selectedNoteShareType = "";
    public static String selectedFileId = "";
    public static String clickedFolderId = "";
    public static String clickedname = "";
    public static String contactDetail = "";
    public static String clickedFrom = "";
    public static String selectedToUserIds = "";
    public static String selectedToEmailIds = "";
    public static String selectedUserImage = "";
    public static String emailComposetype = "";
    public static String eventname = "";
    public static String selectedEmailUser = "";
    /**
     * HashMap, unlike the Hashtables around it, accepts null keys and values and is not
     * synchronized.
     */
    public static HashMap<String, String> userImageschat = new HashMap<String, String>();
    public static Hashtable<String, String> selectedToUserIdsTable = new Hashtable<String, String>();
    /**
     * One shared ArrayList instance: additions made by any class are visible to every other, and
     * it is not synchronized.
     */
    public static ArrayList<String> listToManipulate =new ArrayList<String>();
    public static boolean agileStoryTaskAddUserFlag = false;
    public static boolean phoneNotificationFlag = false;
    public static Hashtable<String, String> selectedToUserNameTable = new Hashtable<String, String>();
    public static Hashtable<String, String> selectedToUserImageTable = new Hashtable<String, String>();
    public static Hashtable<String, String> selectedToEmailIdsTable = new Hashtable<String, String>();
    public static Hashtable<String, String> selectedToUsersTable = new Hashtable<String, String>();
    public static Hashtable<String, String> sharedToUserIdsTable = new Hashtable<String, String>();
    public static Hashtable<String, String> sharedToExisitingUserIdsTable = new Hashtable<String, String>();
    /**
     * Each JSONArray field is a single instance created when the class loads; appending to it
     * changes it for every reader, while assigning a new array affects only those who read the
     * field afterwards.
     */
    public static JSONArray selectedUserJsonStrng = new JSONArray();
    public static JSONArray presentJsonary = new JSONArray();
    public static String selectedTaskId = "";
    public static String tasks_id = "";
    public static String workflowId = "";
    public static String task_present_status = "";
    public static JSONArray documentStepsJson = new JSONArray();
    public static JSONArray dependencyTaskJson = new JSONArray();
    public static String stepId = "";
    public static String classfrom ="";
    public static String selectedclassfrom = "";
    public static String classtype ="";
    public static String tasks_type = "";
    public static String notes_id = "";
    public static boolean shouldIRefresh = false;
    public static boolean photoDeleted = false;
    /**
     * A boxed Boolean, so it may be set to null; unboxing a null in a boolean condition throws
     * NullPointerException.
     */
    public static Boolean albumReadWritePerm = false;
    public static String projSetupuploadType = "";
    public static String projStatus = "Y";
    public static JSONArray selectedDependencyJsonStrng = new JSONArray();
    public static String selectedCheckStatus = "";
    public static String title="";
    public static String startDate="";
    public static String endDate="";
    public static ArrayList<String> storyAlready = new ArrayList<>();

    public static String groupNameSprint = "";
public static String docType ="";
    public static String chatUrl ="";
public static String selectedUserName = "";
    public static String projName = "";
public static boolean fromStartupScreen = false;
    public static String RegType="";
public static Hashtable<String, Bitmap> galleryImgs = new Hashtable<String, Bitmap>();
    public static String selectedEmailStartType = "";
    public static boolean box_menu_icon=true;
    public static boolean gDrive_menu_icon=true;
    public static boolean drpBox_menu_icon=true;
    public static String noteIdToEmail="";
    public static String taskFrom="";
public static DrawerLayout mDrawerLayout1;
public static String projUrl = "";
    public static boolean clearCacheReloadFlag = false;
    public static String selectedTopicId="";
    public static String topicType="";
    public static String topicSubType="";
    public static String topicTitle="";
    public static String topicUrl="";
    public static JSONArray ideasReorderJason=new JSONArray();
    public static JSONArray ideasReorderJason_ori=new JSONArray();
public static String selectedIdeaId="";
public static String selectedIdeaTaskID="";
    public static String ideaText="";
public static String logoutId="";

    public static String agileProjTitle ="";
public static String agileProjType="";
    public static String selectedAgileEpicId ="";
public static String selectedAgileProjId ="";
    public static String selectedSprintGroupId ="";
public static String selectedSprintId ="";
    public static String selectedSprintStoryId ="";
    public static String selectedSprintStoryEpicId ="";
    public static String selectedSprintStoryTaskId ="";
    public static String selectedEpicStoryId ="";
    public static String groupTitle ="";
    public static String sprintTitle ="";
    public static String storyTitle ="";
    /**
     * Four separate Hashtables; nothing here keeps their keys in step, so a key present in
     * storyAddTitle may be missing from the other three.
     */
    public static Hashtable<String,String> storyAddTitle = new Hashtable<String,String>();
    public static Hashtable<String,String> storyAddId = new Hashtable<String,String>();
    public static Hashtable<String,String> storyAddStatus = new Hashtable<String,String>();
    public static Hashtable<String,String> storyAddPoints = new Hashtable<String,String>();
    public static boolean agileEpicRefresh=false;
    public static String taskCommentUserId="";
public static String selectedNoteThumbId="";
    public static String selectedNoteThumbType="";
public static String selectedNoteLayout="";
public static String selectedBlogId="";
    public static String selectedBlogName="";
    public static  String selectedBlogUrl="";
    public static String selectedBlogType="";

public static boolean selectedNotePermision=false;

public static String templateId;

public static String selectedBlogArticleId="";
    public static String selectedBlogArticleName="";
    public static String selectedBlogArticleCreatedBy="";
public static String selectedBlogArticleCreatedDate="";
    public static String selectedBlogArticleDescription="";
public static String selectedBlogArticlecommentCount="";
    public static String repoParticipantListType="folder";
    public static String sprintLoadType="";
    public static JSONArray galleryArray = new JSONArray();
    /**
     * Nothing here bounds currentIndex, so code using it as a position must check it against the
     * length of whatever it indexes.
     */
    public static int currentIndex=0;
    public static boolean loadLabel=true;
    public static String newRegisteredUserStatus="";
    /**
     * Declared long, so these values may exceed the int range; trialUserDays starts at 1 and
     * boxCurrentFolderId at 0.
     */
    public static long trialUserDays=1;
    public static long boxCurrentFolderId=0;
    public static String myAssTaskProjId="";
    public static Hashtable<String, String> customAlertsTable = new Hashtable<String, String>();
    public static String loggedInUserType="";
    public static String loggedInUserRegType="";
public static String selectedAgileStageId="";
    public static String photoType="";
public static String loggedInUserEmail="";
    public static String loggedInName="";
public static String selectedAgileStoryName="";
    public static String defectstoryId="";
    public static String type="";
    public static String taskfullname="";
    public static String selectedIdeaName="";
public static String albumName="";
    public static String photoName="";
public static String token="";
    public static String refresh_token="";
    public static String code="";

 public static String templatename="";

    public static String projecttitle="";
public static String projectManagementId="";

    public static String feedIdToreply="";
public static String access="";
    public static String projectdesc="";
/**
 * Written by Tab3Fragment.onContactSelected just before it starts GroupChatMe, which also receives
 * the same value as the groupId extra.
 */
public static String groupId="";
    /**
     * Set together with groupId from the chosen entry's name, and likewise passed as the groupName
     * extra.
     */
    public static String groupName="";
public static String proj_hidden_status="";
    public static String shareclass="";

    public static String selectedFileName="";
public static String selectedFileOwnerName="";

    public static String loadType="";
 public static String emailconfig="";

    public static String parentfeedIdToreply="";
    public static String level="";

    public static String activityFeedImgUrl="";
/**
 * These three fields have no initializer and start null, unlike activityFeedImgUrl above.
 */
public static String activityFeedViewFeedDate;
    public static String activityFeedViewFeedPostedBy;
    public static String activityFeedViewFeedUserId;
    public static String menuTypeId="";
public static String viewType="";
    public static String proj_share_type="";
    public static String taskId="";
public static String wfID="";
    public static String proj_id="";
    public static String feedId="";
    public static String taskuserDoc="";

    public static Dialog dialogpopupfeed=null;
    public static Dialog dialogpopup=null;

public static String activityTaskCreationTitle;

    public static String selectedStoryid;
    public static String compImage = "";
    public static String fromPlace = "";
    public static ArrayList<String> groupIdsImage = new ArrayList<String>();

 public static String types_ad="";
    public static JSONArray uploadedDocumentArry=new JSONArray();
    /**
     * Both date fields start null, unlike most String fields near them.
     */
    public static String selectedTaskDate;
    public static String selectedTaskDate_parsed;
  public static boolean sociallogin=false;
    public static String commentsselection="";
    /**
     * An int, separate from the String field selectedStoryid above; writing one does not update
     * the other.
     */
    public static int storyId=0;
    public static String commentuserid="";
    public static String taskName;
public static String projOwner;

public static boolean mainfeeds=false;

    /**
     * groupIds and groupIdsName are separate lists; nothing here keeps their sizes or order in
     * step, so any pairing by index depends on their writers.
     */
    public static ArrayList<String> groupIds = new ArrayList<String>();
    public static  ArrayList<String> groupIdsName = new ArrayList<String>();
    /**
     * Smack MultiUserChat objects stay reachable for as long as they remain in this list.
     */
    public static ArrayList<MultiUserChat> storeMUCs = new ArrayList<MultiUserChat>();

    public static boolean projectTaskAspect=false;
public static boolean edit_tag=false;
    public static JSONArray CustomLabelsJson =new JSONArray();
    public static  String selectedLinkName="";
    public static  String selectedLinkId="";
    public static String selectedLinkUrl="";
    public static boolean notificationAlert=false;

    public static  String sentrimentscoreProjId="";
    public static  int selectedprojectIDPosition=0;
    public static  String NotifyID="";

    /**
     * Boxed like albumReadWritePerm; it starts false but can be assigned null.
     */
    public static  Boolean xmppaloginStatus=false;
    public static Boolean xmppaloginStatusBackgroud=false;
    public static  String callType="";
    /**
     * Starts null; a BareJid is the jxmpp form of an XMPP address without a resource part.
     */
    public static  BareJid jid=null;
    public static  String callerId="";
    public static  boolean callOccured=false;
    public static  boolean callAnswered=false;
    public static  String ipurl="";
    public static  boolean isOnCall=false;
    public static  String calldurationTime="";
    public static boolean fromSUCNContext=false;
    public static String highLightID="";
    public static String highLightcallID="";
    public static String highLightStatus="";
    public static int highLightCount=0;
    public static boolean callactivitycontextIntent=false;

    public static String userImageUrl="";


public static String fileType;
    public static File filetoupload;

    /**
     * Unlike the other collection fields, this list is not created here, so it is null until
     * assigned.
     */
    public static List<String> ImageList_1;

    public static String ImageFilePath ="";
    /**
     * Kept as a String, so the default is the text "0" and comparisons need equals rather than ==.
     */
    public static String roomid="0";
    public static String obj1;
    public static HashMap<String, String> contactsImages = new HashMap<String, String>();
    public static  String group="";
    /**
     * Defaults to "normal" rather than to an empty string.
     */
    public static String types="normal";
    public static String id="";
    public static String email="";
    public static String firstname="";
    public static String lastname="";
    public static  String photoCount="";
    public static  String commentCount="";
    public static  String likeCount="";
    public static  String sharedType="";
    public static String commentuser;
    public static String checkavilizone="";
    public static String messagetype="";
    public static String view="";
    public static String convid="";
    public static String registerUserid="";
    public static String TaskStatus="";
    /**
     * Package-private, unlike the rest, so only classes in com.synonex.chat can read or change it.
     */
    static boolean projImgFlag=false;
public static String levelType="";
    public static String typelevel="";

    public static Dialog d=null;

    public static boolean joined=false;

}
