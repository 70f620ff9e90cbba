/*
 * Holds the app's shared state in public static fields and provides static helpers that read and
 * write that state. The helpers build storage paths under external storage, load companies,
 * projects, users and a four-level location tree from local SQLite tables, and fill spinners. They
 * also parse attribute values out of settings XML text, work out next IDs from table maxima, name
 * image files, show dialogs and create every table. UpdateAllPathsAndCreateFolders is the only
 * method that sets PathProjectFiles, so it must run before any other path helper. Several methods
 * read ActiveProject and need it set first: CreatePathPhotos, LoadLevelsData, AddCurrentProject
 * and both location updaters.
 */
package com.garbemex.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbemex.activities.QCHsInspectionAct;
import com.garbemex.activities.QCQAInspectionAct;
import com.garbemex.activities.QCRegistrationAct;
import com.garbemex.activities.QCSelectTasksAct;
import com.garbemex.activities.QCTabBarAct;
import com.garbemex.activities.QCWorkersAct;
import com.garbemex.qcop.QCSettings;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblAppSettings;
import com.garbemex.tables.tblChkListCategory;
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListItem;
import com.garbemex.tables.tblCompany;
import com.garbemex.tables.tblCompanyArrayList;
import com.garbemex.tables.tblDefAuditTrail;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblDefects_Online;
import com.garbemex.tables.tblDiscipline;
import com.garbemex.tables.tblHoStatus_Online;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkMain_Online;
import com.garbemex.tables.tblHsWorkMainArrayList;
import com.garbemex.tables.tblHsWorkMainAuditTrail;
import com.garbemex.tables.tblHsWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblHsWorkSubAuditTrail;
import com.garbemex.tables.tblHsWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblHsWpList;
import com.garbemex.tables.tblHseCategory;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseItem;
import com.garbemex.tables.tblItmDfcts;
import com.garbemex.tables.tblLevel1;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6;
import com.garbemex.tables.tblLocalMaxIDs;
import com.garbemex.tables.tblLocalMaxIDsArrayList;
import com.garbemex.tables.tblNcWorkMain;
import com.garbemex.tables.tblNcWorkMainArrayList;
import com.garbemex.tables.tblNcWorkMainAuditTrail;
import com.garbemex.tables.tblNcWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblNcWorkMain_Online;
import com.garbemex.tables.tblPivotChkListImage;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblPivotHsImage;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblPivotNcImage;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblPivotSnagImage;
import com.garbemex.tables.tblPivotSnagImageArrayList;
import com.garbemex.tables.tblProject;
import com.garbemex.tables.tblProjectsArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkMainArrayList;
import com.garbemex.tables.tblQaWorkMainAuditTrail;
import com.garbemex.tables.tblQaWorkMainAuditTrailArrayList;
import com.garbemex.tables.tblQaWorkMain_Online;
import com.garbemex.tables.tblQaWorkSub;
import com.garbemex.tables.tblQaWorkSubArrayList;
import com.garbemex.tables.tblQaWorkSubAuditTrail;
import com.garbemex.tables.tblQaWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblSettingsLocal;
import com.garbemex.tables.tblSubItm;
import com.garbemex.tables.tblUpdationList;
import com.garbemex.tables.tblUserMapping;
import com.garbemex.tables.tblUserMappingArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;
import com.garbemex.tables.tblWorkPermits;
import com.garbemex.tables.tblWorkPermitsAuditTrail;
import com.garbemex.tables.tblWorkers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static and the class is never instantiated here, so all screens that use it
 * share one copy of each field.
 */
public class QCHelper {
    
	public static QCSettings Settings;
	public static QCTabBarAct QCTabBarAct;
	public static String QryWhere;
	public static String SelectedCheckList;
	/**
	 * UpdateSelectedLocation writes the chosen path into this view, and skips the write while it
	 * is null.
	 */
	public static TextView TextViewSelectedLocation;
	/**
	 * UpdateSelectedLocationNew sets this to the backslash-joined location path prefixed with the
	 * active project name, or to an empty string when no part was given.
	 */
	public static String SelectedLevel;
	/**
	 * Expected to hold one tblLevel1 to tblLevel4 item; any other object, or null, makes
	 * UpdateSelectedLocation show an empty path.
	 */
	public static Object SelectedLevelObject;
	public static String Tower = "";
	public static int level1ID;
	/**
	 * copyFile(String, String) opens its source through this, so it must be assigned before that
	 * call.
	 */
	public static AssetManager AssetManager;
	
	/**
	 * Roots of the location tree for ActiveProject, rebuilt by each LoadLevelsData call; each root
	 * carries its level 2 children, and they carry theirs.
	 */
	public static tblLevel1ArrayList AllLevel1ArrayList;
	public static tblLevel2ArrayList Level2ArrayList;
	public static tblLevel3ArrayList Level3ArrayList;
	public static tblLevel4ArrayList Level4ArrayList;
	public static tblLevel5ArrayList Level5ArrayList;
	/**
	 * Flattened pre-order list of the tree, mixing tblLevel1 to tblLevel4 objects, so readers must
	 * test the type of each element.
	 */
	public static ArrayList<Object> AllLevelItemsArrayList;
	public static long MaxTreeViewLevelID;
	
	public static boolean IsDebug;
	public static tblQaWorkMain tblQaMain;
	public static tblUserMapping ActiveMapping;
	/**
	 * The same file name is used for the master database and for each per-project database; the
	 * two are kept apart only by folder.
	 */
	public static String DBNAME = "QCop.db";
	public static String TaskSelected;
	public static QCRegistrationAct QCRegistrationAct;
	public static QCWorkersAct QCWorkersAct;
	public static QCSelectTasksAct QcSelectTask;
	public static tblCompany ActiveCompany;
	public static tblProject ActiveProject;
	public static tblUsers ActiveUser;
	public static tblCompanyArrayList AllCompaniesArrayList;
	public static tblProjectsArrayList AllProjectsArrayList;
	public static tblUsersArrayList AllUsersArrayList;
	public static tblUsersArrayList CheckerUsersArrayList;
	public static tblUsersArrayList ContractorUsersArrayList;
	public static int InternalID;
	public static QCQAInspectionAct QAInspectionAct;
	public static QCHsInspectionAct HsInspectionAct;
	public static tblQaWorkSub tblQaSub;
	public static tblHsWorkSub tblHsSub;
	public static tblHsWorkMain tblHsMain;
	public static tblNcWorkMain tblNcMain;
	public static tblHsWpList tblHsWp;
	public static tblDefects tblSnag;
	public static tblWorkers tblWrk;
	/**
	 * Record that UpdateMaxIDs writes back to the max-IDs table, so it must be set before that
	 * call.
	 */
	public static tblLocalMaxIDs tblMaxIDs;
	public static boolean ReturnFromQaSub;
	public static boolean ReturnFromConfirm;
	public static boolean ReturnFromHsSub;
	public static boolean ForQaMainEdit;
	public static boolean ForHsMainEdit;

	public static EditText txtNotes;
	public static EditText txtEditor;
	public static TextView txtExpDate;
	public static TextView txtExtDate;

	public static byte[] PhotoDataByteArray;
	public static boolean DrawStarted;

	public static String txtToDraw = "";
	public static int Level2ID;
	public static int Level3ID;
	public static int Level4ID;
	public static int Level5ID;
	public static int Level6ID;
	public static int[] AllTreeViewItemsIndicesArray;
	/**
	 * Counts every row returned by the four level queries in LoadLevelsData. Level 2 to 4 rows
	 * whose parent is not among the project's level 1 rows are included, so the count can exceed
	 * AllLevelItemsArrayList.size().
	 */
	public static int NumberOfTreeViewItems;
	public static String Status;
	/**
	 * Holds the last ID handed out by the QA, HS and NC main-ID helpers, which all share this one
	 * field.
	 */
	public static int CurrentMainId;
	public static String EditBox;
	/**
	 * Shared by the QA sub, HS sub and defect ID helpers; each call leaves it at the value it
	 * returned.
	 */
	public static int CurrentInspectionId;
	/**
	 * Shared by all GetNextAuditId variants and left at the value each one returned.
	 */
	public static int CurrentAuditId;
	public static double APP_VERSION = 2.0;
	public static boolean DrawTextStarted;
	public static boolean IsOnLiveServer = true;
	public static boolean IsConnectedToCentralServer;
	public static String ProjectName = "QCopM3M";

	public static int CurrentDefectID;
	public static boolean GoForDownload;
	public static boolean FullDownload;
	public static String SyncMod = "ALL";

	//Paths
	public static File PathProjectFiles;
	public static File PathDatabase;
	public static String PathFileXmlSettings;
	/**
	 * The database path currently in use; createAllTablesIfNotCreated repoints it to either the
	 * master or a per-project file, and it keeps that value after the call.
	 */
	public static String PathFileDbQCop;
	/**
	 * Master database path; at first it equals PathFileDbQCop, and pid 0 in
	 * createAllTablesIfNotCreated switches back to it.
	 */
	public static String PathMasterDbQCop;
	/**
	 * Per-project database path, set only by CreatePathPhotos from ActiveProject.PID.
	 */
	public static String PathProjectDbQCop;
	public static File PathPhotosOfProject;

	//Project To Download
	public static tblProject SelectedProjectToDownload;

	//List
	public static List<String> PhotosListToShow;
    public static tblProjectsArrayList AllProjectsArrayListToDownload;

	//for color
	public static int mColor=Color.RED;
	
    
    /**
     * Builds the tree <external storage>/QCopM3M/ProjectFiles/Database and derives the settings
     * file path and both database paths from it. The master and current database paths start out
     * identical. Only the Database folder is created, and mkdirs also creates any missing parents.
     */
    public static void UpdateAllPathsAndCreateFolders(){
		PathProjectFiles = new File(Environment
						.getExternalStorageDirectory() + "/"
						+ ProjectName + "/ProjectFiles/");

		PathDatabase = new File(PathProjectFiles + "/Database/");
		PathFileXmlSettings = PathDatabase + "/Settings.xml";
		PathFileDbQCop = PathDatabase + "/" + DBNAME;
		PathMasterDbQCop = PathDatabase + "/" + DBNAME;

        createPathIfDoesNotExist(PathDatabase);
	}

    public static void CreatePathPhotos(){
		// Needs ActiveProject; for PID 12 this gives ProjectFiles/Database/Project_Id_12/QCop.db
		// and ProjectFiles/Photos/Project_Id_12. Only the photos folder is created here; the
		// project database folder is left to CreateDbPath.
		PathProjectDbQCop = PathProjectFiles + "/Database/Project_Id_"
				+ QCHelper.ActiveProject.PID + "/" + QCHelper.DBNAME;
		PathPhotosOfProject = new File(PathProjectFiles + "/Photos/"
						+ "Project_Id_" + QCHelper.ActiveProject.PID);
		if(!QCHelper.PathPhotosOfProject.exists()) {
            QCHelper.createPathIfDoesNotExist(QCHelper.PathPhotosOfProject);
        }
	}

	/**
	 * Reads SelectedProjectToDownload, so a project must be chosen for download before the call;
	 * it creates that project's Database/Project_Id_<PID> folder.
	 */
	public static void CreateDbPath(){
        File tempProjectFile = new File(PathProjectFiles + "/Database/Project_Id_" + SelectedProjectToDownload.PID);
        if(!tempProjectFile.exists()) {
            createPathIfDoesNotExist(tempProjectFile);
        }
    }

	/**
	 * Same as the other overload, but takes the project ID from the caller instead of
	 * SelectedProjectToDownload.
	 */
	public static void CreateDbPath(int projectId) {
		File tempProjectFile = new File(PathProjectFiles + "/Database/Project_Id_" + projectId);
		if (!tempProjectFile.exists()) {
			createPathIfDoesNotExist(tempProjectFile);
		}
	}

	/**
	 * Fills the three global lookup lists, each opened, fully queried and closed in turn. After
	 * close the list still holds its rows, which getUserFromLoginName, getProjectFromName and
	 * getCompanyFromUser search. Any failure propagates and leaves the later lists unloaded.
	 */
	public static void LoadUsersData(Context context) throws Exception {
		AllCompaniesArrayList = new tblCompanyArrayList(context);
		AllCompaniesArrayList.open();
		AllCompaniesArrayList.querySelectAll();
		AllCompaniesArrayList.close();

		AllProjectsArrayList = new tblProjectsArrayList(context);
		AllProjectsArrayList.open();
		AllProjectsArrayList.querySelectAll();
		AllProjectsArrayList.close();

		AllUsersArrayList = new tblUsersArrayList(context);
		AllUsersArrayList.open();
		AllUsersArrayList.querySelectAll();
		AllUsersArrayList.close();
	}

	/**
	 * A SQLException is printed and swallowed. If open fails, CheckerUsersArrayList still refers
	 * to the new list without rows, so callers see an empty list, not null.
	 */
	public static void LoadCheckers(Context context, int pid) {
		try{
		CheckerUsersArrayList = new tblUsersArrayList(context);
		CheckerUsersArrayList.open();
		CheckerUsersArrayList.GetCheckers(pid);
		CheckerUsersArrayList.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	/**
	 * Same pattern as LoadCheckers, with contractors selected by wid; on SQLException the field
	 * keeps the freshly created, unfilled list.
	 */
	public static void LoadContractors(Context context, int wid){
	try{
		ContractorUsersArrayList = new tblUsersArrayList(context);
		ContractorUsersArrayList.open();
		ContractorUsersArrayList.GetContractors(wid);
		ContractorUsersArrayList.close();
	} catch (SQLException sqle) {
    	sqle.printStackTrace();
	}
	}

	/**
	 * Only level 1 is filtered by ActiveProject.PID; levels 2 to 4 are read in full and linked to
	 * their parents in memory by ID. Every list is new on each call, so repeated calls do not
	 * duplicate children.
	 */
	public static void LoadLevelsData(Context context) throws Exception {
		AllLevel1ArrayList = new tblLevel1ArrayList(context);
		AllLevel1ArrayList.open();
		AllLevel1ArrayList.querySelectAll(ActiveProject.PID);
		AllLevel1ArrayList.close();

		tblLevel2ArrayList level2List = new tblLevel2ArrayList(context);
		level2List.open();
		level2List.querySelectAll();
		level2List.close();

		tblLevel3ArrayList level3List = new tblLevel3ArrayList(context);
		level3List.open();
		level3List.querySelectAll();
		level3List.close();

		tblLevel4ArrayList level4List = new tblLevel4ArrayList(context);
		level4List.open();
		level4List.querySelectAll();
		level4List.close();

		// Counted before linking, so rows that find no parent still add to the total.
		NumberOfTreeViewItems = 0;
		NumberOfTreeViewItems += AllLevel1ArrayList.size();
		NumberOfTreeViewItems += level2List.size();
		NumberOfTreeViewItems += level3List.size();
		NumberOfTreeViewItems += level4List.size();

		// Children must be attached before the path computation and the flattening, since both
		// walk the child lists of each level 1 item.
		AssignAllLevelsInfoToLevel1(level2List, level3List, level4List);
		AllLevel1ArrayList.GetAllItemsIndicesArrayAndUpdateNodePathWithName();

		GetAllLevelItemsArrayList();
	}

	@SuppressWarnings("unchecked")
	public static void AddCurrentProject(Spinner spn, Context context) {
		List<String> Projects_list = new ArrayList<String>();
		Projects_list.add("Select");

			Projects_list.add(ActiveProject.ProjectName);

		ArrayAdapter dataAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, Projects_list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(dataAdapter);
	}

	@SuppressWarnings("unchecked")
	public static void AddEmptyList(Spinner spn, Context context) {
		List<String> Projects_list = new ArrayList<String>();

		ArrayAdapter dataAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, Projects_list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(dataAdapter);
	}

	@SuppressWarnings("unchecked")
	public static void AddProjects(Spinner spn, Context context) {
		List<String> Projects_list = new ArrayList<String>();
		tblLevel1ArrayList level1List = new tblLevel1ArrayList(context);

		try{
			level1List.open();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}

		// Called without a project ID, so rows of every project are read; only the first row's pid
		// is used below.
		level1List.querySelectAll();
		level1List.close();
		if(level1List.isEmpty()){
			Projects_list.add("Select");
			for (tblProject proj : QCHelper.AllProjectsArrayList) {
				Projects_list.add(proj.ProjectName);
			}}
		else {
			tblLevel1 level1 = level1List.get(0);
			for (tblProject proj : QCHelper.AllProjectsArrayList) {
				if(proj.PID==level1.pid){
					Projects_list.add(proj.ProjectName);
				}
			}
		}
		ArrayAdapter dataAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, Projects_list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(dataAdapter);
	}

	@SuppressWarnings("unchecked")
	public static void AddProjectsToDownload(Spinner spn, Context context) {
		List<String> Projects_list = new ArrayList<String>();
		Projects_list.add("Select");

		for (tblProject proj : QCHelper.AllProjectsArrayListToDownload) {
			Projects_list.add(proj.ProjectName);
		}
		ArrayAdapter dataAdapter = new ArrayAdapter(context,
				android.R.layout.simple_spinner_item, Projects_list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn.setAdapter(dataAdapter);
	}

	/**
	 * For a project named P and a node path B1\F2 the label reads P\B1\F2. An empty path, as
	 * returned for a null or non-level object, is shown without the project prefix.
	 */
	public static void UpdateSelectedLocation() {
		if (QCHelper.TextViewSelectedLocation != null) {
			String str = getNodePathWithName(QCHelper.SelectedLevelObject);
			if(!str.isEmpty())
			str=QCHelper.ActiveProject.ProjectName + "\\"  + str;
			QCHelper.TextViewSelectedLocation.setText(str);
		}
	}

    /**
     * Picks the deepest non-empty part among Flt, Wng, Blk, Floor and Bldg, then joins every part
     * from Bldg down to that one, including empty parts in between. For example, Bldg "B", Floor
     * "2", Blk "", Wng "W" and Flt null give B\2\\W, which then becomes <project>\B\2\\W.
     */
    public static void UpdateSelectedLocationNew(String Bldg, String Floor, String Blk, String Wng, String Flt) {
        if (!(Flt == null || Flt.isEmpty())){
            Bldg =  Bldg + "\\" + Floor + "\\" + Blk + "\\" + Wng + "\\" + Flt ;
		}
        else if (!(Wng == null || Wng.isEmpty())) {
            Bldg =  Bldg + "\\" + Floor + "\\" + Blk + "\\" + Wng;
		}
        else if (!(Blk == null || Blk.isEmpty())) {
            Bldg = Bldg + "\\" + Floor + "\\" + Blk ;
		}
        else if (!(Floor == null || Floor.isEmpty())) {
            Bldg =  Bldg + "\\" + Floor;
		}
        else if (!(Bldg == null || Bldg.isEmpty())) {
            Bldg =  Bldg;
		}
		else {
            Bldg = "";
		}
		// Bldg is the literal "" only when every part was empty, so the project prefix is added
		// exactly when some part was given.
		if(Bldg!="")
			Bldg=QCHelper.ActiveProject.ProjectName + "\\"  + Bldg;

        QCHelper.SelectedLevel = Bldg;
	}

	/**
	 * Links the tree by matching parent IDs in nested loops, so the cost grows with the product of
	 * the list sizes. Children are appended to each item's existing child list. A row whose parent
	 * is not reachable from a loaded level 1 item is never attached.
	 */
	private static void AssignAllLevelsInfoToLevel1(
			tblLevel2ArrayList level2List, tblLevel3ArrayList level3List,
			tblLevel4ArrayList level4List) {
		for (tblLevel1 level1 : AllLevel1ArrayList) {
			for (tblLevel2 level2 : level2List) {
				if (level2.level1ID == level1.level1ID) {

					for (tblLevel3 level3 : level3List) {
						if (level3.level2ID == level2.level2ID) {

							for (tblLevel4 level4 : level4List) {
								if (level4.level3ID == level3.level3ID) {
									level3.Level4ArrayList.add(level4);
								}
							}

							level2.Level3ArrayList.add(level3);
						}
					}

					level1.Level2ArrayList.add(level2);
				}
			}
		}
	}

	/**
	 * Pre-order walk: each level 1 item is followed by its level 2 items, each of which is
	 * followed by its level 3 items and then their level 4 items. For example, root a with child b
	 * holding c gives [a, b, c] before the next root.
	 */
	public static void GetAllLevelItemsArrayList() {
		AllLevelItemsArrayList = new ArrayList<Object>();
		for (tblLevel1 level1 : AllLevel1ArrayList) {
			AllLevelItemsArrayList.add(level1);

			for (tblLevel2 level2 : level1.Level2ArrayList) {
				AllLevelItemsArrayList.add(level2);

				for (tblLevel3 level3 : level2.Level3ArrayList) {
					AllLevelItemsArrayList.add(level3);

					for (tblLevel4 level4 : level3.Level4ArrayList) {
						AllLevelItemsArrayList.add(level4);
					}
				}
			}
		}
	}
	/**
	 * Joins lines with "\n". When IncludeCommentedLines is false, reading stops once 101 lines
	 * have been appended; when true, the whole file is read.
	 */
	public static String readXMLFile(String strPath, boolean IncludeCommentedLines)
			throws Exception {
		String text = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(strPath));
			String line;
			int counter = 0;
			while ((line = br.readLine()) != null) {
				text += line + "\n";
				counter++;
				if (!IncludeCommentedLines && counter > 100) {
					break;
				}
			}
			br.close();
		} catch (Exception e) {
			// read errors return whatever was read so far
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return text;
	}

	/**
	 * Prepends an XML declaration and overwrites any existing file. getBytes() uses the platform
	 * default charset, which is UTF-8 on Android, matching the declared encoding. Errors are
	 * printed, not thrown, so callers cannot tell whether the write succeeded.
	 */
	public static void writeXMLFile(String strPath, String filecontents) {
		FileOutputStream fos;
		try {
			filecontents = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>\n"
					+ filecontents;
			fos = new FileOutputStream(strPath);
			fos.write(filecontents.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws NumberFormatException when the attribute is missing, because getNodeValue then
	 * returns "".
	 */
	public static long getNodeValueLong(String str, String strNodeName) {
		return Long.parseLong(getNodeValue(str, strNodeName));
	}

	/**
	 * Throws NumberFormatException for a missing attribute or a non-integer value.
	 */
	public static int getNodeValueInt(String str, String strNodeName) {
		return Integer.parseInt(getNodeValue(str, strNodeName));
	}

	/**
	 * Any value other than "true", ignoring case, gives false, and so does a missing attribute.
	 */
	public static boolean getNodeValueBoolean(String str, String strNodeName) {
		return Boolean.parseBoolean(getNodeValue(str, strNodeName));
	}

	/**
	 * Finds the first occurrence of name=" as plain text and returns everything up to the next
	 * double quote. For example, with the text <s Mode="ALL"/> and the name Mode, the result is
	 * ALL. A missing attribute or an empty value gives "". A name that matches the end of an
	 * earlier attribute's name matches that attribute.
	 */
	public static String getNodeValue(String str, String strNodeName) {
		String strValue = strNodeName + "=" + "\"";
		int intIndex = str.indexOf(strValue);
		if (intIndex > 0) {
			str = str.substring(intIndex + strValue.length());
			if (str != "") {
				intIndex = str.indexOf("\"");
				if (intIndex > 0) {
					str = str.substring(0, intIndex);
				} else {
					str = "";
				}
			}
		} else {
			str = "";
		}
		return str;
	}


	/**
	 * mkdirs also creates missing parents; its boolean result is ignored, so a directory that
	 * could not be created goes unreported.
	 */
	public static void createPathIfDoesNotExist(File dirPath) {
		if (!dirPath.exists()) {
			try {
				dirPath.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies a bundled asset to dstPath and overwrites any file there; the AssetManager field must
	 * be set first.
	 */
	public static void copyFile(String fileName,String dstPath) throws IOException {
		InputStream myInput = AssetManager.open(fileName);
		// Open the destination file as the output stream
		OutputStream myOutput = new FileOutputStream(dstPath);
		copyFile(myInput, myOutput);
		myInput.close();
		myOutput.flush();
		myOutput.close();
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
	 * must close both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
		  out.write(buffer, 0, read);
		}
	}

	/**
	 * Case-sensitive exact match over the list filled by LoadUsersData; the first hit wins and
	 * null means no match.
	 */
	public static tblUsers getUserFromLoginName(String loginName) {
		for (tblUsers u : QCHelper.AllUsersArrayList) {
			if (u.LoginName.equals(loginName)) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Exact name match over AllProjectsArrayList; returns the first match or null.
	 */
	public static tblProject getProjectFromName(String projectName) {
		for (tblProject p : QCHelper.AllProjectsArrayList) {
			if (p.ProjectName.equals(projectName)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Matches the user's CompanyID against compID; returns null when no loaded company matches.
	 */
	public static tblCompany getCompanyFromUser(tblUsers user) {
		for (tblCompany c : QCHelper.AllCompaniesArrayList) {
			if (c.compID == user.CompanyID) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Returns only the first mapping row for the user and project. It returns null both when no
	 * row exists and when the query throws SQLException.
	 */
	public static tblUserMapping GetProjectMapping(Context context, long uid,
			int pid) {
		tblUserMapping mapping = null;
		tblUserMappingArrayList mappingArray;
		try {
			mappingArray = new tblUserMappingArrayList(context);
			mappingArray.open();
			mappingArray.GetUserDetails(uid, pid);
			mappingArray.close();
			for (tblUserMapping m : mappingArray) {
				mapping = m;
				break;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return mapping;
	}

	/**
	 * The max-IDs table is read whole and only its first row is returned; null when the table is
	 * empty or the read fails.
	 */
	public static tblLocalMaxIDs GetMaxIDs(Context context) {
	tblLocalMaxIDs mapping = null;
	tblLocalMaxIDsArrayList mappingArray;
	try {
		mappingArray = new tblLocalMaxIDsArrayList(context);
		mappingArray.open();
		mappingArray.QuerySelectAll();
		mappingArray.close();
		for (tblLocalMaxIDs m : mappingArray) {
			mapping = m;
			break;
		}
	} catch (SQLException sqle) {
		sqle.printStackTrace();
	}
	return mapping;
}

	/**
	 * Writes the shared tblMaxIDs record; a SQLException is printed and the update is silently
	 * lost.
	 */
	public static void UpdateMaxIDs(Context context) {
		tblLocalMaxIDsArrayList mappingArray;
		try {
			mappingArray = new tblLocalMaxIDsArrayList(context);
			mappingArray.open();
			mappingArray.Update(QCHelper.tblMaxIDs);
			mappingArray.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	/**
	 * Only the four level types are recognised; null or any other object gives "".
	 */
	public static String getLevelName(Object levelItem) {
		if (levelItem instanceof tblLevel1) {
			return ((tblLevel1) levelItem).level1Name;
		} else if (levelItem instanceof tblLevel2) {
			return ((tblLevel2) levelItem).level2Name;
		} else if (levelItem instanceof tblLevel3) {
			return ((tblLevel3) levelItem).level3Name;
		} else if (levelItem instanceof tblLevel4) {
			return ((tblLevel4) levelItem).level4Name;
		}
		return "";
	}

	/**
	 * Returns the precomputed path string stored on the item; non-level objects and null give "".
	 */
	public static String getNodePathWithName(Object levelItem) {
		if (levelItem instanceof tblLevel1) {
			return ((tblLevel1) levelItem).nodePathWithName;
		} else if (levelItem instanceof tblLevel2) {
			return ((tblLevel2) levelItem).nodePathWithName;
		} else if (levelItem instanceof tblLevel3) {
			return ((tblLevel3) levelItem).nodePathWithName;
		} else if (levelItem instanceof tblLevel4) {
			return ((tblLevel4) levelItem).nodePathWithName;
		}
		return "";
	}

	/**
	 * Formats the time in a fixed +05:30 offset whatever the device zone, then appends "." and the
	 * millisecond value without padding, so 45 ms gives ".45" rather than ".045".
	 */
	public static String  GetCurrentDateTime(){
		long unixTime = System.currentTimeMillis() ;
		Date date = new Date(unixTime);
		int millisec = Calendar.getInstance().get(Calendar.MILLISECOND);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		String strTime = sdf.format(date) +"."+ String.valueOf(millisec);
		return strTime;
	}

	/**
	 * Day-first format in the same fixed +05:30 offset, without milliseconds.
	 */
	public static String  GetDateTimeStamp(){
		long unixTime = System.currentTimeMillis() ;
		Date date = new Date(unixTime);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
		String strTime = sdf.format(date);
		return strTime;
	}

	/**
	 * Returns the larger of two values: the type's entry in the local max-IDs table plus one, and
	 * the next ID derived from the matching data table. For example, an entry of 40 gives 41, a QA
	 * table maximum of 37 gives 38, and 41 is returned. Type names are case-sensitive, and any
	 * other type returns 0.
	 */
	public static int GetNextMainID(Context context, String sInspectionType) {
		int maxID = 0;
		int nextID = 0;
		try {
			tblLocalMaxIDsArrayList arrayMaxID = new tblLocalMaxIDsArrayList(context);
			arrayMaxID.open();
			maxID = arrayMaxID.GetMainID(sInspectionType);
			arrayMaxID.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		// If reading the max-IDs table failed, maxID is still 0, so this candidate becomes 1.
		maxID=maxID+1;

		if(sInspectionType.equals("QA")){
		nextID = QCHelper.GetNextMainId(context);
		if(maxID>nextID)
			nextID = maxID;
		}

		if(sInspectionType.equals("QASub")){
			nextID = QCHelper.GetNextInspectionId(context);
			if(maxID>nextID)
				nextID = maxID;
			}

		if(sInspectionType.equals("HS")){
			nextID = QCHelper.GetNextMainIdHs(context);
			if(maxID>nextID)
				nextID = maxID;
			}

		if(sInspectionType.equals("HSSub")){
			nextID = QCHelper.GetNextInspectionIdHS(context);
			if(maxID>nextID)
				nextID = maxID;
			}

		if(sInspectionType.equals("NC")){
			nextID = QCHelper.GetNextMainId_Obs(context);
			if(maxID>nextID)
				nextID = maxID;
			}

		if(sInspectionType.equals("Snag")){
			nextID = QCHelper.GetNextDefectId(context);
			if(maxID>nextID)
				nextID = maxID;
			}

		return nextID;
	}

	/**
	 * Reads the highest ID in the QA main table into CurrentMainId and returns it plus one. If the
	 * read fails, the method returns whatever CurrentMainId already held plus one.
	 */
	public static int GetNextMainId(Context cx) {
		try{
		tblQaWorkMainArrayList mainArray = new tblQaWorkMainArrayList(cx);
		mainArray.open();
		QCHelper.CurrentMainId = mainArray.GetInspectionIdMax();
		mainArray.close();
		}catch(Exception sqle){
			sqle.printStackTrace();
		}

		return ++QCHelper.CurrentMainId;
	}

	/**
	 * Same as GetNextMainId but over the HS main table, sharing the CurrentMainId field.
	 */
	public static int GetNextMainIdHs(Context cx) {
		try {
			tblHsWorkMainArrayList mainArray = new tblHsWorkMainArrayList(cx);
			mainArray.open();
			QCHelper.CurrentMainId = mainArray.GetInspectionIdMax();
			mainArray.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return ++QCHelper.CurrentMainId;
	}
	/**
	 * Same scheme over the NC main table; CurrentMainId is shared with the QA and HS variants.
	 */
	public static int GetNextMainId_Obs(Context cx) {
		try {
			tblNcWorkMainArrayList mainArray = new tblNcWorkMainArrayList(cx);
			mainArray.open();
			QCHelper.CurrentMainId = mainArray.GetInspectionIdMax();
			mainArray.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return ++QCHelper.CurrentMainId;
	}

	/**
	 * Highest QA sub ID plus one, kept in CurrentInspectionId; on failure the previous value of
	 * that field plus one is returned.
	 */
	public static int GetNextInspectionId(Context cx){
		try{
		tblQaWorkSubArrayList subArray = new tblQaWorkSubArrayList(cx);
		subArray.open();
		QCHelper.CurrentInspectionId = subArray.GetInspectionIdMax();
		subArray.close();
		}catch(Exception sqle){
			sqle.printStackTrace();
		}
		return ++QCHelper.CurrentInspectionId;
	}
	/**
	 * HS sub variant of GetNextInspectionId, writing the same shared CurrentInspectionId field.
	 */
	public static int GetNextInspectionIdHS(Context cx) {
		try {
			tblHsWorkSubArrayList subArray = new tblHsWorkSubArrayList(cx);
			subArray.open();
			QCHelper.CurrentInspectionId = subArray.GetInspectionIdMax();
			subArray.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		return ++QCHelper.CurrentInspectionId;
	}

	/**
	 * Next image number for one sub record, the current maximum plus one (a maximum of 3 gives 4);
	 * SQLException reaches the caller.
	 */
	public static int GetNextImageId(Context context, int subId)throws SQLException{
		tblPivotChkListImageArrayList imagesArray = new tblPivotChkListImageArrayList(context);
		imagesArray.open();
		int max = imagesArray.GetImageIdMax(subId);
		imagesArray.close();
		max++;
		return max;
	}

	/**
	 * Same as the int overload, but the maximum is looked up from the QA sub record itself.
	 */
	public static int GetNextImageId(Context context, tblQaWorkSub mSub) throws SQLException{
		tblPivotChkListImageArrayList imagesArray = new tblPivotChkListImageArrayList(context);
		imagesArray.open();
		int max = imagesArray.GetImageIdMax(mSub);
		imagesArray.close();
		max++;
		return max;
	}

	/**
	 * HS images are kept in their own pivot table, so their numbering runs separately from QA
	 * images.
	 */
	public static int GetNextImageId(Context context, tblHsWorkSub mSub) throws SQLException{
		tblPivotHsImageArrayList imagesArray = new tblPivotHsImageArrayList(context);
		imagesArray.open();
		int max = imagesArray.GetImageIdMax(mSub);
		imagesArray.close();
		max++;
		return max;
	}

	/**
	 * NC images use a separate pivot table, numbered per main record.
	 */
	public static int GetNextImageId(Context context, tblNcWorkMain mobj) throws SQLException{
		tblPivotNcImageArrayList imagesArray = new tblPivotNcImageArrayList(context);
		imagesArray.open();
		int max = imagesArray.GetImageIdMax(mobj);
		imagesArray.close();
		max++;
		return max;
	}

	/**
	 * Uses the caller's open database instead of opening a new one, so it can run inside the
	 * caller's work on that database. The result is the defect audit maximum plus one.
	 */
	public static int GetNextAuditId(SQLiteDatabase db) throws SQLException{
		int maxID = tblDefAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * QA main audit trail maximum plus one, also stored in the shared CurrentAuditId.
	 */
	public static int GetNextAuditId_QaMain(SQLiteDatabase db) throws SQLException{
		int maxID = tblQaWorkMainAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * QA sub audit trail maximum plus one, stored in CurrentAuditId.
	 */
	public static int GetNextAuditId_QaSub(SQLiteDatabase db) throws SQLException{
		int maxID = tblQaWorkSubAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * HS main audit trail maximum plus one, stored in CurrentAuditId.
	 */
	public static int GetNextAuditId_HsMain(SQLiteDatabase db) throws SQLException{
		int maxID = tblHsWorkMainAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * HS sub audit trail maximum plus one, stored in CurrentAuditId.
	 */
	public static int GetNextAuditId_HsSub(SQLiteDatabase db) throws SQLException{
		int maxID = tblHsWorkSubAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * NC main audit trail maximum plus one, stored in CurrentAuditId.
	 */
	public static int GetNextAuditId_NcMain(SQLiteDatabase db) throws SQLException{
		int maxID = tblNcWorkMainAuditTrailArrayList.GetAuditIdMax(db);
		QCHelper.CurrentAuditId = maxID;
		QCHelper.CurrentAuditId++;
		return QCHelper.CurrentAuditId;
	}

	/**
	 * For example, PrjID 3, TabID 2, InspID 15 and sequence 1 give 3_2_15_1_QA.jpg.
	 */
	public static String GetImageName(tblQaWorkSub mSub, int sequence){
		return String.format("%d_%d_%d_%d_QA.jpg", mSub.PrjID,mSub.TabID,mSub.InspID,sequence);
	}

	/**
	 * Same layout as the QA name, with the suffix _HS.
	 */
	public static String GetImageName(tblHsWorkSub mSub, int sequence){
		return String.format("%d_%d_%d_%d_HS.jpg", mSub.PrjID,mSub.TabID,mSub.InspID,sequence);
	}

	/**
	 * Uses MainID in place of InspID and the suffix _Obs, for example 3_2_15_1_Obs.jpg.
	 */
	public static String GetImageName(tblNcWorkMain mobj, int sequence){
		return String.format("%d_%d_%d_%d_Obs.jpg", mobj.PrjID,mobj.TabID,mobj.MainID,sequence);
	}

	/**
	 * The dialog cannot be dismissed with Back, so the OK button, which simply closes it, is the
	 * only way out.
	 */
	public static void ShowInformationMessage(Context context, String Message){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("QCop");
		alertDialog.setMessage(Message);
		alertDialog.setCancelable(false);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.icon);

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Back can dismiss it, and the "Try again" listener is empty, so the button only closes the
	 * dialog and does not retry anything.
	 */
	public static void ShowNoInternetMessage(Context context){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle("No Internet");
		alertDialog.setMessage("No Wi-Fi or Internet connected! Please check and try again");
		alertDialog.setCancelable(true);

		alertDialog.setButton("Try again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.icon);

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Shows the dialog and returns at once; its OK listener is empty, so pressing OK only closes
	 * the dialog.
	 */
	public static void ShowAlertDialog(Context context){
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Reset...");
        alertDialog.setMessage("Are you sure?");
        alertDialog.setCancelable(false);
        
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int which) {
                 
        	 }  
        });

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.icon);
        
        // Showing Alert Message
        alertDialog.show();
    }

	/**
	 * Joins each column as "Name Type," and then cuts off the last comma. For example, ID INTEGER
	 * and Name TEXT give CREATE TABLE IF NOT EXISTS T (ID INTEGER,Name TEXT);. An empty column
	 * list makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String getCreateTableQuery(String tableName,
			ArrayList<QCDBColumn> tableColumns) {

		String columns = "";
		for (QCDBColumn column : tableColumns) {
			columns += column.Name + " " + column.Type + ",";
		}
		String query = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ columns.substring(0, columns.length() - 1) + ");";

		return query;
	}

	/**
	 * pid 0 points the shared current database path at the master file; any other pid points it at
	 * Database/Project_Id_<pid>/QCop.db. That choice remains in PathFileDbQCop after the method
	 * returns.
	 */
	public static void createAllTablesIfNotCreated(Context ct,int pid) {
		if(pid==0)
			QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		else
			QCHelper.PathFileDbQCop = PathProjectFiles + "/Database/Project_Id_" + pid
				+  "/" + QCHelper.DBNAME;

		// PathFileDbQCop is assigned above, before the helper is constructed and the writable
		// database is opened.
		QCSQLiteDB dbHelper = new QCSQLiteDB(ct);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		tblUsers.createTableIfDoesNotExist(db);
		tblCompany.createTableIfDoesNotExist(db);
		tblProject.createTableIfDoesNotExist(db);

		tblChkListItem.createTableIfDoesNotExist(db);
		tblChkListGroup.createTableIfDoesNotExist(db);
		tblChkListCategory.createTableIfDoesNotExist(db);

		tblHseItem.createTableIfDoesNotExist(db);
		tblHseGroup.createTableIfDoesNotExist(db);
		tblHseCategory.createTableIfDoesNotExist(db);

		tblDiscipline.createTableIfDoesNotExist(db);
		tblSubItm.createTableIfDoesNotExist(db);
		tblItmDfcts.createTableIfDoesNotExist(db);

		tblLevel1.createTableIfDoesNotExist(db);
		tblLevel2.createTableIfDoesNotExist(db);
		tblLevel3.createTableIfDoesNotExist(db);
		tblLevel4.createTableIfDoesNotExist(db);
		tblLevel5.createTableIfDoesNotExist(db);
		tblLevel6.createTableIfDoesNotExist(db);

		tblPivotChkListImage.createTableIfDoesNotExist(db);
		tblPivotHsImage.createTableIfDoesNotExist(db);
		tblPivotSnagImage.createTableIfDoesNotExist(db);
		tblPivotNcImage.createTableIfDoesNotExist(db);

		tblSettingsLocal.createTableIfDoesNotExist(db);
		tblLocalMaxIDs.createTableIfDoesNotExist(db);

		tblQaWorkMain.CreateTableIfDoesNotExist(db);
		tblQaWorkMain_Online.CreateTableIfDoesNotExist(db);
		tblQaWorkMainAuditTrail.CreateTableIfDoesNotExist(db);
		tblQaWorkSub.createTableIfDoesNotExist(db);
		tblQaWorkSubAuditTrail.createTableIfDoesNotExist(db);

		tblHsWorkMain.CreateTableIfDoesNotExist(db);
		tblHsWorkMain_Online.CreateTableIfDoesNotExist(db);
		tblHsWorkMainAuditTrail.CreateTableIfDoesNotExist(db);
		tblHsWorkSub.createTableIfDoesNotExist(db);
		tblHsWorkSubAuditTrail.createTableIfDoesNotExist(db);

		tblHsWpList.CreateTableIfDoesNotExist(db);
		tblWorkPermits.createTableIfDoesNotExist(db);
		tblWorkers.createTableIfDoesNotExist(db);
		tblWorkPermitsAuditTrail.createTableIfDoesNotExist(db);

		tblNcWorkMain.CreateTableIfDoesNotExist(db);
		tblNcWorkMain_Online.CreateTableIfDoesNotExist(db);
		tblNcWorkMainAuditTrail.CreateTableIfDoesNotExist(db);

		tblDefects.createTableIfDoesNotExist(db);
		tblDefects_Online.createTableIfDoesNotExist(db);
		tblDefAuditTrail.createTableIfDoesNotExist(db);
		tblHoStatus_Online.CreateTableIfDoesNotExist(db);

		tblUserMapping.createTableIfDoesNotExist(db);
		tblUpdationList.createTableIfDoesNotExist(db);

		tblAppSettings.createTableIfDoesNotExist(db);

		// Closes the helper once every table call has run on the single writable connection.
		dbHelper.close();
	}

	/**
	 * Recurses depth-first through nested groups; the root viewGroup's own enabled state is left
	 * unchanged.
	 */
	public static void setChildrenEnableDisable(ViewGroup viewGroup, boolean enable) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enable);
            if (view instanceof ViewGroup) {
                setChildrenEnableDisable((ViewGroup) view, enable);
            }
        }
    }

	/**
	 * txtExpDate must have been assigned by a screen before this is called.
	 */
	public static void SetExpDate(String expDate){

		QCHelper.txtExpDate.setText(expDate);

	}

	/**
	 * Snag image numbers are counted per project and defect pair, as the current maximum plus one.
	 */
	public static int GetNextImageId_Snag(Context context, int prjId, int dfctId)throws SQLException{
		tblPivotSnagImageArrayList imagesArray = new tblPivotSnagImageArrayList(context);
		imagesArray.open();
		int max = imagesArray.GetImageIdMax(prjId,dfctId);
		imagesArray.close();
		max++;
		return max;
	}

	/**
	 * No type suffix is added, for example 3_2_40_1.jpg for PrjID 3, TabID 2, DfctID 40 and image
	 * 1.
	 */
	public static String GetImageNameSnag(tblDefects mobj, int imgId){
		return String.format("%d_%d_%d_%d.jpg", mobj.PrjID, mobj.TabID, mobj.DfctID, imgId);
	}

	/**
	 * Stores the defect maximum in CurrentInspectionId, the field also used for QA and HS sub IDs,
	 * and returns it plus one.
	 */
	public static int GetNextDefectId(Context cx){
		try{
			tblDefectsArrayList subArray = new tblDefectsArrayList(cx);
			subArray.open();
			QCHelper.CurrentInspectionId = subArray.GetDfctIDMax();
			subArray.close();
		}catch(SQLException sqle){
			sqle.printStackTrace();
		}
		return ++QCHelper.CurrentInspectionId;
	}

	/**
	 * The system property qcop.sqlserver, when set, replaces the built-in connection string.
	 */
	public static String GetSQLServerConnectionString(){
		String strSQLServerConnectionString = "jdbc:jtds:sqlserver://203.0.113.10:1833;instanceName=MSSQLServer;DatabaseName=QcopM3M;"
				+ "integratedSecurity=true;user=sa;password=YOUR_PASSWORD";
		return System.getProperty("qcop.sqlserver", strSQLServerConnectionString);
	}

	/**
	 * The system property qcop.fileserver, when set, overrides the default host.
	 */
	public static String GetFileServerHost(){
		return System.getProperty("qcop.fileserver", "203.0.113.12");
	}

	/**
	 * Always reports version 1.
	 */
	public static int getDatabaseVersion() {
		return 1;
	}
}
