/*
 * Shows the inspection check items that belong to the work record held in QCHelper.tblHsMain, and
 * lets a maker answer and a checker confirm each one. On create, the sub rows for that record are
 * loaded from the project database; when there are none, they are first seeded from the master
 * item list of its group. An AsyncTask builds one card per visible row and hands each card to the
 * UI thread, then appends a Save & Next row. Each card's buttons, notes and camera icon act on the
 * row object stored as the card's tag. Saving copies the note text into those objects, writes each
 * one, and closes the screen only when every card is attended and at least one new photo exists.
 * QCHelper.PathFileDbQCop is switched between the project and master paths, so every method sets
 * it before opening a table.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblHsWorkMain;
import com.garbemex.tables.tblHsWorkSub;
import com.garbemex.tables.tblHsWorkSubArrayList;
import com.garbemex.tables.tblHsWorkSubAuditTrailArrayList;
import com.garbemex.tables.tblHseGroup;
import com.garbemex.tables.tblHseGroupArrayList;
import com.garbemex.tables.tblHseItem;
import com.garbemex.tables.tblHseItemArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblPivotHsImageArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class QCHsInspectionSubAct extends Activity {
	
	/**
	 * Context used to build the card views, including from the background task.
	 */
	private Activity _activity;	
	/**
	 * The rows the cards are built from; each card's tag points at one of these objects, so button
	 * and note edits change them in place.
	 */
	private tblHsWorkSubArrayList ptblHsSubList;

	/**
	 * Number of loaded rows, taken after seeding; it is the denominator of the per-card counter
	 * even when some cards are hidden.
	 */
	private int TotRecs 				= 0;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * Absolute path handed to the camera app; ProcessImage later reads and overwrites this same
	 * file.
	 */
	private String PictureFile 			= "";
	/**
	 * Set by GetFileName before the camera starts and read by InsertImageToTable after it returns,
	 * so the table row and the file share one id and name.
	 */
	private int newImageId 				= 0;
	private String newImageName 		= "";
	/**
	 * Row whose card started the last camera capture; the image row inserted on return is linked
	 * to it.
	 */
	private tblHsWorkSub ptblHsWorkSub;
	private ImageView ivGallery;

	/**
	 * Matched in onActivityResult so that only camera results are handled.
	 */
	private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qchsinspection_sub);
		// After a recreation while the camera is open, onActivityResult needs the photo's fields back.
		if (savedInstanceState != null) {
			ptblHsWorkSub = (tblHsWorkSub) savedInstanceState.getSerializable("ptblHsWorkSub");
			PictureFile = savedInstanceState.getString("PictureFile");
			newImageId = savedInstanceState.getInt("newImageId");
			newImageName = savedInstanceState.getString("newImageName");
		}
		
		_activity = QCHsInspectionSubAct.this;		
		QCHelper.ReturnFromHsSub = true;		
		// Cards are rebuilt from the database on every create, so button choices made but not yet
		// saved with Save & Next are not carried across a recreation.
		PrepareAndExecute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("ptblHsWorkSub", ptblHsWorkSub);
		outState.putString("PictureFile", PictureFile);
		outState.putInt("newImageId", newImageId);
		outState.putString("newImageName", newImageName);
	}
	
	/**
	 * Fills the two header labels, loads the rows for the current project, main and tab ids, seeds
	 * them when empty, then shows the loading panel and starts the card builder; any exception is
	 * only printed.
	 */
	private void PrepareAndExecute() {
		
		try {

			TextView lblLocation = (TextView)findViewById(R.id.lblHsSubLocation);
			TextView lblHeading = (TextView)findViewById(R.id.lblHsSubHeading);

			// FormInspectionDetails leaves the database path on master, which is why the path is
			// set back to project on the next statement before the sub rows are queried.
			lblLocation.setText(MakeLocation(QCHelper.tblHsMain) );	
			lblHeading.setText(FormInspectionDetails(QCHelper.tblHsMain.GroupID));

			QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
			// Built by string concatenation from numeric ids; for example, PrjID 5, MainID 12 and
			// TabID 3 give " PrjID=5 And MainID=12 And TabID=3".
			String sqlWhere = " PrjID=" + QCHelper.tblHsMain.PrjID + " And" +
					" MainID=" + QCHelper.tblHsMain.MainID + " And" +
					" TabID=" + QCHelper.tblHsMain.TabID;

			ptblHsSubList = new tblHsWorkSubArrayList(this);
			ptblHsSubList.open();
			ptblHsSubList.QuerySelectAll4SelectedLocation(sqlWhere);
			
			// Seeding runs while the list is still open because AddNewCheckItems writes new rows
			// through it; the list is closed only afterwards.
			if(ptblHsSubList.size() == 0){				
				AddNewCheckItems();
			}
			ptblHsSubList.close();

			TotRecs = ptblHsSubList.size();

			LinearLayout LL_Rpt_Main = (LinearLayout)findViewById(R.id.LL_HsSub_ListMain);
			// Clears any earlier cards so that a second run does not append duplicates below them.
			LL_Rpt_Main.removeAllViews();

			RelativeLayout loadingPanel = (RelativeLayout)findViewById(R.id.HsSubloadingPanel);
			loadingPanel.setVisibility(View.VISIBLE);
			
			ExecDisplayAsync taskExecDisplay = new ExecDisplayAsync();
			Boolean[] passing = new Boolean[]{true, true, true};			
			taskExecDisplay.execute(passing);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the names of up to six location levels with "->" and appends "=>" and Location1. Each
	 * level is looked up only when its id is above zero, and each lookup has its own catch, so a
	 * failing level is just left out. For example, ids 3 and 7 with the rest 0 give
	 * "Name3->Name7=>" plus Location1. If level 1 is 0 but level 2 is set, the string starts with
	 * "->".
	 */
	private String MakeLocation(tblHsWorkMain tblHsfromBtnClick){

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		long l1, l2, l3, l4, l5, l6;
		l1 =tblHsfromBtnClick.Level1ID;
		l2 =tblHsfromBtnClick.Level2ID;
		l3 =tblHsfromBtnClick.Level3ID;
		l4 =tblHsfromBtnClick.Level4ID;
		l5 =tblHsfromBtnClick.Level5ID;
		l6 =tblHsfromBtnClick.Level6ID;
		String LocStr = "";

		try {

			if (l1 > 0) {

				String wherePart;
				wherePart = " Level1ID=" + l1;
				tblLevel1ArrayList ptblLevel1List=new tblLevel1ArrayList(this);

				ptblLevel1List.open();
				LocStr = LocStr + ptblLevel1List.GetLevelName(wherePart);
				ptblLevel1List.close();

			}

		} catch (SQLException e) {	}

		try {
			if (l2 > 0) {

				String wherePart;
				wherePart = " Level2ID=" + l2;
				tblLevel2ArrayList ptblLevel2List=new tblLevel2ArrayList(this);

				ptblLevel2List.open();
				LocStr = LocStr + "->" + ptblLevel2List.GetLevelName(wherePart);
				ptblLevel2List.close();

			}
		} catch (SQLException e) {	}

		try {
			if (l3 > 0) {

				String wherePart;
				wherePart = " Level3ID=" + l3;

				tblLevel3ArrayList ptblLevel3List=new tblLevel3ArrayList(this);

				ptblLevel3List.open();
				LocStr=LocStr + "->" + ptblLevel3List.GetLevelName(wherePart);
				ptblLevel3List.close();

			}
		} catch (SQLException e) {	}

		try {
			if (l4 > 0) {

				String wherePart = " Level4ID=" + l4;
				tblLevel4ArrayList ptblLevel4List=new tblLevel4ArrayList(this);

				ptblLevel4List.open();
				LocStr=LocStr + "->" + ptblLevel4List.GetLevelName(wherePart);
				ptblLevel4List.close();

			}
		} catch (SQLException e) {	}

		try {
			if (l5 > 0) {

				String wherePart;
				wherePart = " Level5ID=" + l5;
				tblLevel5ArrayList ptblLevel5List = new tblLevel5ArrayList(this);

				ptblLevel5List.open();
				LocStr=LocStr + "->" + ptblLevel5List.GetLevelName(wherePart);
				ptblLevel5List.close();

			}
		} catch (SQLException e) {	}

		try {
			if (l6 > 0){

				String wherePart;
				wherePart = " Level6ID=" + l6;
				tblLevel6ArrayList ptblLevel6List = new tblLevel6ArrayList(this);

				ptblLevel6List.open();
				LocStr=LocStr + "->" + ptblLevel6List.GetLevelName(wherePart);
				ptblLevel6List.close();
			}
		} catch (SQLException e) {	}

		// Location1 is appended even when no level name was found, giving just "=>" followed by
		// it.
		LocStr = LocStr + "=>" + tblHsfromBtnClick.Location1;
		return LocStr;
	}

	/**
	 * Reads the group record from the master database and returns its name. It leaves the path on
	 * master, so callers that go on to project data must reset it. If open fails, the error is
	 * printed and GetSingleRec is still called.
	 */
	private String FormInspectionDetails(int GroupID) {

		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop; 
		tblHseGroup ptmpGroup;

		tblHseGroupArrayList ptblHseGroupList;
		ptblHseGroupList = new tblHseGroupArrayList(this);

		try {
			ptblHseGroupList.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		ptmpGroup=ptblHseGroupList.GetSingleRec(GroupID);
		ptblHseGroupList.close();

		return ptmpGroup.GroupName;
	}
	
	/**
	 * Creates one sub row for each master check item of the current group. Items are read from the
	 * master database first, then the path is switched to project for the id lookups and inserts
	 * that follow.
	 */
	private void AddNewCheckItems() {

		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop; 

		int myGroupID = QCHelper.tblHsMain.GroupID;

		tblHseItemArrayList ptblHseItemList;

		try {
			ptblHseItemList=new tblHseItemArrayList(this);
			ptblHseItemList.open();
			ptblHseItemList.getChkListItems(this, myGroupID);
			ptblHseItemList.close();

			QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop; 

			for (tblHseItem _HseItem : ptblHseItemList) {

				tblHsWorkSub tmptblHsSub = new tblHsWorkSub();

				// The max-id record is reloaded for every item and written back at the end of the
				// loop body with the new InspID, keeping the stored maximum in step with each id
				// handed out.
				QCHelper.tblMaxIDs= QCHelper.GetMaxIDs(this);
				tmptblHsSub.InspID= (int) QCHelper.GetNextMainID(this, "HSSub");
				tmptblHsSub.GroupID= myGroupID;
				tmptblHsSub.ItemID= _HseItem.ItemID;
				tmptblHsSub.MainID= QCHelper.tblHsMain.MainID;
				tmptblHsSub.PrjID= QCHelper.tblHsMain.PrjID;
				tmptblHsSub.TabID= QCHelper.Settings.TabID;
				// New rows start at cycle 0 with status "New". Status_Cont is preset to "Yes", but
				// SetButtons highlights nothing while the status is "New".
				tmptblHsSub.Cycle= 0;
				tmptblHsSub.ChkdBy=(int) QCHelper.ActiveUser.uid;
				tmptblHsSub.ChkdDate= QCHelper.GetCurrentDateTime();
				tmptblHsSub.Status_Cont="Yes";
				tmptblHsSub.isExiting=true;
				tmptblHsSub.CurrentStatus="New";
				tmptblHsSub.NewRec="Yes";

				ptblHsSubList.AddHsWorkSub(tmptblHsSub);
				QCHelper.tblMaxIDs.HsSubMaxID=tmptblHsSub.InspID;
				QCHelper.UpdateMaxIDs(this);
			}



		} catch (SQLException e) {
			e.printStackTrace();
		}


	}

	/**
	 * True when GetNewRecordsAreYes loads at least one image row for this record. The maker's No,
	 * the checker's No and the maker's Yes on a Re-Open record all require it. If the query
	 * throws, it returns false, which blocks those buttons.
	 */
	protected boolean CheckIfPhotoTaken(tblHsWorkSub ptblHsWorkSub) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop; 
		boolean retBool = false;
		tblPivotHsImageArrayList tblHSImageList;

		try {

			tblHSImageList = new tblPivotHsImageArrayList(this);
			tblHSImageList.open();
			tblHSImageList.GetNewRecordsAreYes(ptblHsWorkSub);
			tblHSImageList.close();

			if(tblHSImageList.size() > 0)
				retBool = true;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return retBool;
	}

	/**
	 * Builds the cards off the UI thread and passes each one through publishProgress, so
	 * onProgressUpdate attaches them one at a time. onPostExecute then appends the save row last,
	 * which SaveAllItems depends on.
	 */
	public class ExecDisplayAsync extends AsyncTask<Boolean, LinearLayout, Integer>{

		@Override
		protected Integer doInBackground(Boolean... bools) {

			// Roles are read once per run. Subcontractor or maker counts as the maker side; any
			// other user is treated as the checker side for which controls are enabled.
			boolean _SubContr = (QCHelper.ActiveUser.IsSubContractor());
			boolean _Maker = (QCHelper.ActiveUser.IsMaker());

			int cnt = 0;

			for (tblHsWorkSub _WorkSub : ptblHsSubList) {

				// Counted before the skip test, so numbering has gaps where closed rows are
				// hidden; for example, the cards may read 1/5, 2/5, 4/5.
				cnt = cnt + 1;

				// Closed rows are always hidden from the maker side. From a checker they are
				// hidden only when Modified is "N" or empty, so a Closed row with Modified "Yes"
				// is still shown to a checker.
				if (_WorkSub.CurrentStatus.equals("Closed") && 
						(_SubContr || _Maker || 
								(_WorkSub.Modified.equals("N") || _WorkSub.Modified.equals("") ) ) ) {

				}else{

					try {

						final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.leftMargin = 20;
						params.rightMargin = 20;
						params.topMargin = 20;
						LL_Rpt_Details.setLayoutParams(params);
						LL_Rpt_Details.setOrientation(LinearLayout.VERTICAL);
						LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow);
						// The row object rides on the card; every click handler and SaveAllItems
						// read it back from here instead of holding their own reference.
						LL_Rpt_Details.setTag(_WorkSub);
						LL_Rpt_Details.setPadding(20, 10, 20, 10);

						
						LinearLayout LL_Rpt_1 = new LinearLayout(_activity.getApplicationContext());
						LL_Rpt_1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						LL_Rpt_1.setOrientation(LinearLayout.HORIZONTAL);

						TextView lblNo = new TextView(_activity.getApplicationContext());
						LinearLayout.LayoutParams NoRowTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
						lblNo.setLayoutParams(NoRowTextParams);
						lblNo.setTypeface(lblNo.getTypeface(), Typeface.BOLD);
						lblNo.setTextColor(Color.BLUE);

						TextView lblHeading = new TextView(_activity.getApplicationContext());
						LinearLayout.LayoutParams HRowTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
						lblHeading.setId(2);
						lblHeading.setLayoutParams(HRowTextParams);

						TextView lblDate = new TextView(_activity.getApplicationContext());
						LinearLayout.LayoutParams DateRowTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
						lblDate.setGravity(Gravity.RIGHT);
						lblDate.setLayoutParams(DateRowTextParams);
						lblDate.setTextColor(Color.BLACK);

						
						
						LinearLayout ll_Rpt_2 = new LinearLayout(_activity.getApplicationContext());
						ll_Rpt_2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ll_Rpt_2.setOrientation(LinearLayout.HORIZONTAL);
						ll_Rpt_2.setPadding(0, 5, 0, 5);

						TextView lblLong = new TextView(_activity.getApplicationContext());
						LinearLayout.LayoutParams loClParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
						lblLong.setLayoutParams(loClParams);
						lblLong.setTextColor(Color.BLACK);

						
						
						LinearLayout ll_Rpt_3 = new LinearLayout(_activity.getApplicationContext());
						ll_Rpt_3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ll_Rpt_3.setOrientation(LinearLayout.HORIZONTAL);
						ll_Rpt_3.setPadding(0, 5, 0, 5);

						// Final so that the camera handler can pass it to TakePhotos, which
						// reveals it after a successful capture.
						final ImageView ivShowPhotos = new ImageView(_activity.getApplicationContext());
						LinearLayout.LayoutParams ImPBtnParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
						ImPBtnParams.leftMargin  = 20;
						ivShowPhotos.setLayoutParams(ImPBtnParams);
						ivShowPhotos.setImageResource(R.drawable.gallery_icon);	
						ivShowPhotos.setOnClickListener(new OnClickListener() {			
							@Override
							public void onClick(View v) {
								try {
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									ShowPhotos(tblHsSub);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						ImageView il_Rpt_CamRec = new ImageView(_activity.getApplicationContext());
						LinearLayout.LayoutParams CamRecParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
						CamRecParams.leftMargin  = 5;
						il_Rpt_CamRec.setLayoutParams(CamRecParams);
						il_Rpt_CamRec.setImageResource(R.drawable.camera_rec);							

						il_Rpt_CamRec.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								try {
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									TakePhotos(tblHsSub,ivShowPhotos);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						
						
						LinearLayout LL_Rpt_4 = new LinearLayout(_activity.getApplicationContext());
						LinearLayout.LayoutParams NotesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						NotesParams.topMargin = 10;
						LL_Rpt_4.setLayoutParams(NotesParams);
						LL_Rpt_4.setOrientation(LinearLayout.HORIZONTAL);
						LL_Rpt_4.setPadding(0, 5, 0, 5);
						// SaveAllItems finds this row by the tag "Notes1" and copies its EditText
						// into Specification.
						LL_Rpt_4.setTag("Notes1");

						final EditText txtNotes_1 = new EditText(_activity.getApplicationContext());
						LinearLayout.LayoutParams NotesEdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
						txtNotes_1.setLayoutParams(NotesEdParams);
						txtNotes_1.setTextAppearance(_activity,android.R.style.TextAppearance_Small);
						txtNotes_1.setBackgroundResource(R.drawable.edit_notes);
						txtNotes_1.setTextColor(Color.BLACK);
						txtNotes_1.setCursorVisible(true);
						txtNotes_1.setHint("Makers comment");
						txtNotes_1.setHintTextColor(Color.GRAY);						
						// The maker's note can be edited only by the maker side; the checker's
						// note further down is the reverse.
						txtNotes_1.setEnabled((_SubContr || _Maker));
						txtNotes_1.setTag("txtSpec");
						txtNotes_1.setPadding(20, 20, 0, 20);

						LinearLayout ll_Rpt_5 = new LinearLayout(_activity.getApplicationContext());
						LinearLayout.LayoutParams NotesParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						NotesParams2.topMargin = 10;
						ll_Rpt_5.setLayoutParams(NotesParams2);
						ll_Rpt_5.setOrientation(LinearLayout.HORIZONTAL);
						ll_Rpt_5.setPadding(0, 5, 0, 5);
						// SaveAllItems finds this row by the tag "Notes2" and copies its EditText
						// into Description.
						ll_Rpt_5.setTag("Notes2");

						final EditText txtNotes_2 = new EditText(_activity.getApplicationContext());
						LinearLayout.LayoutParams NotesEdParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
						txtNotes_2.setLayoutParams(NotesEdParams2);
						txtNotes_2.setTextAppearance(_activity,android.R.style.TextAppearance_Small);
						txtNotes_2.setBackgroundResource(R.drawable.edit_notes);
						txtNotes_2.setTextColor(Color.BLACK);
						txtNotes_2.setHint("Checkers comment");
						txtNotes_2.setHintTextColor(Color.GRAY);
						txtNotes_2.setEnabled((!_SubContr && !_Maker));
						txtNotes_2.setTag("txtDesc");
						txtNotes_2.setPadding(20, 20, 0, 20);
						
						

						LinearLayout ivMaker = new LinearLayout(_activity.getApplicationContext());
						ivMaker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ivMaker.setOrientation(LinearLayout.HORIZONTAL);
						ivMaker.setGravity(Gravity.BOTTOM);
						ivMaker.setPadding(0, 10, 0, 5);

						TextView ivLblMaker = new TextView(_activity.getApplicationContext());
						LinearLayout.LayoutParams lblParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						ivLblMaker.setLayoutParams(lblParams);
						ivLblMaker.setTextColor(Color.BLACK);
						ivLblMaker.setText("Maker");


						View ivLine_1 = new View(_activity);
						LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
						ivLine_1.setLayoutParams(lineParams);
						ivLine_1.setBackgroundColor(Color.parseColor("#cccccc"));

						final LinearLayout ll_Rpt_6 = new LinearLayout(_activity.getApplicationContext());
						ll_Rpt_6.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ll_Rpt_6.setOrientation(LinearLayout.HORIZONTAL);
						ll_Rpt_6.setPadding(0, 15, 0, 10);

						final Button btnContrYes = new Button(_activity);
						LinearLayout.LayoutParams btnContrParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
						btnContrParams.setMargins(10, 0, 10, 0);
						btnContrYes.setLayoutParams(btnContrParams);
						btnContrYes.setBackgroundResource(R.drawable.button_grey);
						btnContrYes.setTextColor(Color.DKGRAY);
						btnContrYes.setText("Yes");
						btnContrYes.setTextSize(12);	
						btnContrYes.setMinHeight(0);
						btnContrYes.setMinimumHeight(0);
						btnContrYes.setMinWidth(0);
						btnContrYes.setMinimumWidth(0);
						btnContrYes.setPadding(50, 20, 50, 20);
						btnContrYes.setTransformationMethod(null);
						// Each maker button is enabled only for the maker side; checker buttons
						// use the opposite test.
						btnContrYes.setEnabled((_SubContr || _Maker));
						btnContrYes.setOnClickListener(new OnClickListener() {							

							@Override
							public void onClick(View v) {

								try {

									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();

									// A maker can answer Yes on a Re-Open record only after a new
									// photo is recorded; in any other status Yes needs nothing.
									if(tblHsSub.CurrentStatus.equals("Re-Open")){
										if(CheckIfPhotoTaken(tblHsSub)){
											// Greying the whole row before SetContrStat colours
											// the chosen button keeps only one maker answer
											// highlighted.
											ResetButtons(ll_Rpt_6);
											SetContrStat(btnContrYes, tblHsSub,"Yes");
										}else{
											Toast.makeText(getApplicationContext(),
													"A Photo is must for closing a 'Re-Opened' record.",
													Toast.LENGTH_SHORT).show();	
										}
									}else{
										ResetButtons(ll_Rpt_6);
										SetContrStat(btnContrYes, tblHsSub,"Yes");
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});	

						final Button btnContrNo = new Button(_activity);
						btnContrNo.setLayoutParams(btnContrParams);
						btnContrNo.setBackgroundResource(R.drawable.button_grey);
						btnContrNo.setTextColor(Color.DKGRAY);
						btnContrNo.setText("No");
						btnContrNo.setTextSize(12);	
						btnContrNo.setMinHeight(0);
						btnContrNo.setMinimumHeight(0);
						btnContrNo.setMinWidth(0);
						btnContrNo.setMinimumWidth(0);
						btnContrNo.setPadding(50, 20, 50, 20);
						btnContrNo.setTransformationMethod(null);
						btnContrNo.setEnabled((_SubContr || _Maker));
						btnContrNo.setOnClickListener(new OnClickListener() {							


							@Override
							public void onClick(View v) {								
								try {
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									// No needs both a new photo and a non-empty maker note. The
									// photo is checked first, so with neither present only the
									// photo message is shown.
									if(CheckIfPhotoTaken(tblHsSub)){
										if(txtNotes_1.getText().toString().length()>0){
											ResetButtons(ll_Rpt_6);
											SetContrStat(btnContrNo, tblHsSub,"No");
										}else{
											Toast.makeText(getApplicationContext(),
													"A Comment is must for a NO status",Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(getApplicationContext(),
												"A Photo is must for a NO status",Toast.LENGTH_SHORT).show();	
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						final Button btnContrNA = new Button(_activity);
						btnContrNA.setLayoutParams(btnContrParams);
						btnContrNA.setBackgroundResource(R.drawable.button_grey);
						btnContrNA.setTextColor(Color.DKGRAY);
						btnContrNA.setText("NA");
						btnContrNA.setTextSize(12);	
						btnContrNA.setMinHeight(0);
						btnContrNA.setMinimumHeight(0);
						btnContrNA.setMinWidth(0);
						btnContrNA.setMinimumWidth(0);
						btnContrNA.setPadding(50, 20, 50, 20);
						btnContrNA.setTransformationMethod(null);
						btnContrNA.setEnabled((_SubContr || _Maker));

						btnContrNA.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								try {
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									// NA has no preconditions.
									ResetButtons(ll_Rpt_6);
									SetContrStat(btnContrNA, tblHsSub,"NA");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

						
						LinearLayout ivChecker = new LinearLayout(_activity.getApplicationContext());
						ivChecker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ivChecker.setOrientation(LinearLayout.HORIZONTAL);
						ivChecker.setGravity(Gravity.BOTTOM);
						ivChecker.setPadding(0, 10, 0, 5);

						TextView ivLblChecker = new TextView(_activity.getApplicationContext());
						ivLblChecker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ivLblChecker.setTextColor(Color.BLACK);
						ivLblChecker.setText("Checker");

						View ivLine_2 = new View(_activity);
						ivLine_2.setLayoutParams(lineParams);
						ivLine_2.setBackgroundColor(Color.parseColor("#cccccc"));

						final LinearLayout ll_Rpt_7 = new LinearLayout(_activity.getApplicationContext());
						ll_Rpt_7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ll_Rpt_7.setOrientation(LinearLayout.HORIZONTAL);
						ll_Rpt_7.setPadding(0, 15, 0, 10);

						final Button btnClientYes = new Button(_activity);
						btnClientYes.setLayoutParams(btnContrParams);
						btnClientYes.setBackgroundResource(R.drawable.button_grey);
						btnClientYes.setTextColor(Color.DKGRAY);
						btnClientYes.setText("Yes");
						btnClientYes.setTextSize(12);	
						btnClientYes.setMinHeight(0);
						btnClientYes.setMinimumHeight(0);
						btnClientYes.setMinWidth(0);
						btnClientYes.setMinimumWidth(0);
						btnClientYes.setPadding(50, 20, 50, 20);
						btnClientYes.setTransformationMethod(null);
						btnClientYes.setEnabled((!_SubContr && !_Maker));

						btnClientYes.setOnClickListener(new OnClickListener() {							

							@Override
							public void onClick(View v) {
								try {
									// The checker's Yes has no photo or note requirement;
									// SetClientStat sets the row to Closed.
									ResetButtons(ll_Rpt_7);
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									SetClientStat(btnClientYes, tblHsSub,"Yes");		
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});	

						final Button btnClientNo = new Button(_activity);
						btnClientNo.setLayoutParams(btnContrParams);
						btnClientNo.setBackgroundResource(R.drawable.button_grey);
						btnClientNo.setTextColor(Color.DKGRAY);
						btnClientNo.setText("No");
						btnClientNo.setTextSize(12);	
						btnClientNo.setMinHeight(0);
						btnClientNo.setMinimumHeight(0);
						btnClientNo.setMinWidth(0);
						btnClientNo.setMinimumWidth(0);
						btnClientNo.setPadding(50, 20, 50,20);
						btnClientNo.setTransformationMethod(null);
						btnClientNo.setEnabled((!_SubContr && !_Maker));

						btnClientNo.setOnClickListener(new OnClickListener() {							

							@Override
							public void onClick(View v) {
								try {
									tblHsWorkSub tblHsSub=(tblHsWorkSub) LL_Rpt_Details.getTag();
									// The checker's No needs a new photo and a non-empty checker
									// note, checked in that order, before SetClientStat sets the
									// row to Re-Open.
									if(CheckIfPhotoTaken(tblHsSub)){
										if(txtNotes_2.getText().toString().length()>0){
											ResetButtons(ll_Rpt_7);
											SetClientStat(btnClientNo, tblHsSub,"No");	
										}else{
											Toast.makeText(getApplicationContext(),"A Comment is must for a NO status",Toast.LENGTH_SHORT).show();
										}

									}else{
										Toast.makeText(getApplicationContext(),"A Photo is must for a NO status",Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});


						// For example, the third row of ten reads "3/10".
						lblNo.setText(String.valueOf(cnt) + "/" + String.valueOf(TotRecs));

						String StatText, HeaderColor = "#000000";
						StatText = _WorkSub.CurrentStatus;
						lblHeading.setText(StatText);

						// The header colour follows the status; any status not listed keeps the
						// default set on the line above.
						if (StatText.equals("Closed")){
							HeaderColor = "#0D4D42";
						}else if (StatText.equals("New")){
							HeaderColor = "#0000ff";
						}else if (StatText.equals("Re-Open")){
							HeaderColor = "#ff00ff";
						}else if (StatText.equals("Completed")){
							HeaderColor = "#000000";
						}

						lblHeading.setTextColor(Color.parseColor(HeaderColor));
						lblDate.setText(_WorkSub.ChkdDate);

						// GetCheckItemName switches the shared path to master, and PhotoAttached
						// switches it back to project; each helper sets the path itself before it
						// opens a table.
						lblLong.setText(GetCheckItemName(_WorkSub.ItemID));
						
						// The gallery icon is shown only when photos already exist; TakePhotos
						// reveals it after a new capture.
						if(!PhotoAttached(_WorkSub))
							ivShowPhotos.setVisibility(View.GONE);

						
						txtNotes_1.setText(_WorkSub.Specification);
						txtNotes_2.setText(_WorkSub.Description);

						// Applies the saved answers before the card is attached, so it appears
						// already highlighted.
						SetButtons(btnContrYes,btnContrNo,btnContrNA,btnClientYes,btnClientNo,_WorkSub);
						// The child order matters to SaveAllItems: header, item name, camera row,
						// maker label, Notes1, maker buttons, checker label, Notes2, checker
						// buttons. That is nine children at indices 0 to 8, and the scan stops at
						// index 7, so Notes2 is still read; adding a row after the checker buttons
						// would shift what is scanned.
						LL_Rpt_Details.addView(LL_Rpt_1);
						LL_Rpt_Details.addView(ll_Rpt_2);
						LL_Rpt_Details.addView(ll_Rpt_3);
						LL_Rpt_Details.addView(ivMaker);
						LL_Rpt_Details.addView(LL_Rpt_4);
						LL_Rpt_Details.addView(ll_Rpt_6);
						LL_Rpt_Details.addView(ivChecker);
						LL_Rpt_Details.addView(ll_Rpt_5);						
						LL_Rpt_Details.addView(ll_Rpt_7);

						LL_Rpt_1.addView(lblNo);
						LL_Rpt_1.addView(lblHeading);
						LL_Rpt_1.addView(lblDate);

						ll_Rpt_2.addView(lblLong);

						ll_Rpt_3.addView(il_Rpt_CamRec);
						ll_Rpt_3.addView(ivShowPhotos);

						LL_Rpt_4.addView(txtNotes_1);
						ll_Rpt_5.addView(txtNotes_2);

						ivMaker.addView(ivLblMaker);
						ivMaker.addView(ivLine_1);

						ll_Rpt_6.addView(btnContrYes);
						ll_Rpt_6.addView(btnContrNo);
						ll_Rpt_6.addView(btnContrNA);

						ivChecker.addView(ivLblChecker);
						ivChecker.addView(ivLine_2);

						ll_Rpt_7.addView(btnClientYes);
						ll_Rpt_7.addView(btnClientNo);
						// Hands the finished card to onProgressUpdate on the UI thread; this
						// thread never attaches views itself.
						publishProgress(LL_Rpt_Details);

					} catch (Exception e) {
						// This thread has no Looper, so the Toast is shown on the UI thread.
						String message = e.getMessage();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}				
			}
			return 1;
		}

		@Override
		protected void onProgressUpdate(LinearLayout... values) {

			// publishProgress is always called with a single card, so only the first element is
			// used.
			LinearLayout LL_Rpt = values[0];
			AddSingleRow(LL_Rpt);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// The save row must be added after every card, since SaveAllItems treats the last
			// child as that row.
			AddLastSubmitButtonRow();
			Done();
		}
	}

	
	/**
	 * Appends a card or the save row to the main list; a failure is shown as a toast instead of
	 * being thrown.
	 */
	private void AddSingleRow(LinearLayout parentLL){

		LinearLayout LL_Rpt = (LinearLayout)findViewById(R.id.LL_HsSub_ListMain);

		try {		
			LL_Rpt.addView(parentLL);
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();	
		}
	}

	private void Done() {
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.HsSubloadingPanel);
		loadingPanel.setVisibility(View.GONE);
	}

	/**
	 * True when queryGetPhotosList returns any entry for the row. It uses a different query from
	 * CheckIfPhotoTaken, so the two results can differ. If the query throws, it returns false and
	 * the gallery icon is hidden.
	 */
	private boolean PhotoAttached(tblHsWorkSub work_Sub) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		boolean retBool=false;
		List<String> photoList;
		tblPivotHsImageArrayList tblHSPhotoList;

		try {

			tblHSPhotoList = new tblPivotHsImageArrayList(this);
			tblHSPhotoList.open();
			photoList=tblHSPhotoList.queryGetPhotosList(work_Sub);
			tblHSPhotoList.close();

			if(photoList.size()>0)
				retBool=true;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return retBool;
	}

	/**
	 * Builds the bottom row with the Save & Next button. The row has no tag, and SaveAllItems
	 * excludes it by its position.
	 */
	private void AddLastSubmitButtonRow() {

		LinearLayout.LayoutParams lpBtnSave = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpBtnSave.leftMargin = 20;
		lpBtnSave.rightMargin = 20;
		lpBtnSave.topMargin = 20;
		lpBtnSave.bottomMargin = 20;

		LinearLayout Main_ll = new LinearLayout(_activity.getApplicationContext());
		Main_ll.setLayoutParams(lpBtnSave);
		Main_ll.setOrientation(LinearLayout.VERTICAL);
		Main_ll.setBackgroundColor(Color.WHITE);

		Button spSaveButton=new Button(_activity);
		LinearLayout.LayoutParams ButtonParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		spSaveButton.setLayoutParams(ButtonParams);
		spSaveButton.setTypeface(spSaveButton.getTypeface(), Typeface.BOLD);
		spSaveButton.setBackgroundColor(Color.parseColor("#833524"));
		spSaveButton.setTextColor(Color.WHITE);

		spSaveButton.setText("Save & Next  >");
		spSaveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					SaveAllItems();		
				} catch (Exception e) {
					e.printStackTrace();
				}}
		});
		
		Main_ll.addView(spSaveButton);
		AddSingleRow(Main_ll);
	}

	/**
	 * Walks every card, copies both notes into its row object, counts attended rows and new image
	 * rows, and writes each row. Only then does it decide whether to warn or finish, so rows are
	 * saved even when a warning is shown.
	 */
	private void SaveAllItems() {

		LinearLayout LL_TestRpt_Main = (LinearLayout)findViewById(R.id.LL_HsSub_ListMain);
		tblHsWorkSub tblItemData;
		int phidx;

		try {

			if(LL_TestRpt_Main.getChildCount() > 0){

				int chkRec,
				chkImg;

				chkRec = 0; chkImg = 0;

				// the last child is the submit button row
				for (phidx=0; phidx <= LL_TestRpt_Main.getChildCount() - 2; phidx++) {

					LinearLayout LL_Rpt=(LinearLayout)LL_TestRpt_Main.getChildAt(phidx);
					tblItemData= (tblHsWorkSub) LL_Rpt.getTag();

					for(int j=0;j<= LL_Rpt.getChildCount() - 2; j++){

						View v = LL_Rpt.getChildAt(j);

						// Most children carry no tag, so getTag() returns null and the equals call
						// throws; this catch absorbs that per child, and the scan moves on.
						try {
							if((v.getTag()).equals("Notes1")){

								LinearLayout parentLWithTag=(LinearLayout)LL_Rpt.getChildAt(j);

								for(int k=0;k<parentLWithTag.getChildCount();k++){

									if(parentLWithTag.getChildAt(k) instanceof EditText){
										EditText txtNotes=(EditText)parentLWithTag.getChildAt(k);
										tblItemData.Specification= txtNotes.getText().toString();

									}}}

							if((v.getTag()).equals("Notes2")){						

								LinearLayout parentLWithTag=(LinearLayout)LL_Rpt.getChildAt(j);

								for(int k=0;k<parentLWithTag.getChildCount();k++){
									if(parentLWithTag.getChildAt(k) instanceof EditText){
										EditText txtNotes=(EditText)parentLWithTag.getChildAt(k);
										tblItemData.Description = txtNotes.getText().toString();
									}}}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A row counts as attended once either side has answered in this session
					// (Modified "Yes") or it is already Closed.
					if (tblItemData.Modified.equals("Yes") || tblItemData.CurrentStatus.equals("Closed")){
						chkRec ++;
					}				

					// New image rows are summed across all cards, so one photo on any item is
					// enough to pass the photo test.
					tblPivotHsImageArrayList tblHSImgList = new tblPivotHsImageArrayList(this);
					try {
						tblHSImgList.open();
						tblHSImgList.GetNewRecordsAreYes(tblItemData);
						tblHSImgList.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					chkImg+=tblHSImgList.size();
					SaveRecord(tblItemData);					
				}

				// With four cards, three attended rows give 3 < 4 and the warning; four attended
				// rows move on to the photo test.
				if (chkRec < phidx) {
					QCHelper.ShowInformationMessage(this,"All items must be attended");

				} else {
					if(chkImg >0){
						// The activity closes only when every card is attended and chkImg is above
						// zero.
						finish();
					}else{
						QCHelper.ShowInformationMessage(this,"Atleast one photo must be taken.");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the row's photo list into QCHelper.PhotosListToShow and stores the row in
	 * QCHelper.tblHsSub before starting QCImagesAct, so both are passed through these static
	 * fields rather than intent extras. When the list is empty, it shows a toast instead.
	 */
	private void ShowPhotos(tblHsWorkSub tblHsSub) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotHsImageArrayList tblHSImageList;
		try {
			tblHSImageList=new tblPivotHsImageArrayList(this);
			tblHSImageList.open();		
			QCHelper.PhotosListToShow=tblHSImageList.queryGetPhotosList(tblHsSub);
			tblHSImageList.close();

			if(QCHelper.PhotosListToShow.size()>0){
				QCHelper.tblHsSub=tblHsSub;
				Intent QCImagesActIntnt = new Intent(QCHsInspectionSubAct.this, QCImagesAct.class);
				startActivity(QCImagesActIntnt);	
			}else{
				Toast.makeText(getApplicationContext(),
						"No Photo found.", Toast.LENGTH_LONG).show();	
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}	

	}

	/**
	 * Looks up the item name in the master database; it returns an empty string if opening or
	 * reading throws an SQLException.
	 */
	private String GetCheckItemName( int ItemID){
		String rItemName = "";

		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop; 

		try {
			tblHseItemArrayList lptblHseItemList;
			tblHseItem ptmpItem;

			lptblHseItemList =new tblHseItemArrayList(this);
			lptblHseItemList.open();
			ptmpItem =  lptblHseItemList.GetSingleRec(ItemID);
			lptblHseItemList.close();

			rItemName = ptmpItem.ItemName;


		} catch (SQLException e) {
			e.printStackTrace();
		}
		return rItemName;

	}

	/**
	 * The record and gallery icon are kept in fields because the result arrives later in
	 * onActivityResult, which needs them to insert the image row and show the icon. The record and
	 * file are saved with the instance state; the icon is not, see onActivityResult.
	 */
	private void TakePhotos(tblHsWorkSub tblHsSub, ImageView ivGall) {		

		ivGallery = ivGall;
		// Must be set before GetFileName is called below, because the next image id and file name
		// are derived from this row.
		ptblHsWorkSub = tblHsSub;
		QCHelper.InternalID=tblHsSub.InternalID;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		PictureFile = GetFileName();
		// The camera app writes through a FileProvider URI for this path, so the authority string
		// must match a provider the app declares.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(QCHsInspectionSubAct.this,"com.garbemex.qcop.m3m2.provider", new File(PictureFile)));
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	/**
	 * Reserves the next image id for the current row, derives the file name from it, and returns
	 * the path inside the project's photo folder. If the id lookup throws, newImageId keeps its
	 * previous value.
	 */
	private String GetFileName() {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop; 	

		try {
			newImageId =QCHelper.GetNextImageId(this,ptblHsWorkSub);
		} catch (SQLException e)
		{
			e.printStackTrace();
		}
		newImageName = QCHelper.GetImageName(ptblHsWorkSub,newImageId);

		return QCHelper.PathPhotosOfProject + File.separator + newImageName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

			if (resultCode == Activity.RESULT_OK) {
				try {
					// The table row is inserted before the file is stamped; if the insert throws,
					// the stamping and the "Photo Saved" toast are both skipped.
					InsertImageToTable();
					ProcessImage();
					Toast.makeText(this, "Photo Saved", Toast.LENGTH_LONG).show();
					// After a recreation there is no icon: the cards onCreate rebuilds show it.
					if (ivGallery != null)
						ivGallery.setVisibility(android.view.View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this,
						"User cancelled the Photo capture.", Toast.LENGTH_LONG)
				.show();

			} else {
				Toast.makeText(this, "Photo capture failed.",
						Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Links the new image to the row's latest audit trail id and inserts it under the id and name
	 * chosen before the capture. SQLExceptions go to the caller.
	 */
	private void InsertImageToTable() throws SQLException {

		tblPivotHsImageArrayList tblHsImageList;
		tblHsWorkSubAuditTrailArrayList tblHsAT;

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		int audTrlId = 0;

		tblHsAT = new tblHsWorkSubAuditTrailArrayList(this);
		tblHsAT.open();
		audTrlId = tblHsAT.queryGetAuditTrailIdLatest(ptblHsWorkSub);
		tblHsAT.close();

		tblHsImageList=new tblPivotHsImageArrayList(this);
		tblHsImageList.open();
		tblHsImageList.insertNewImageDataToSQLite(ptblHsWorkSub, audTrlId, newImageId, newImageName);
		tblHsImageList.close();

	}

	/**
	 * Decodes the captured file and scales it to 480x360 whatever its aspect ratio. It rotates by
	 * the EXIF orientation, draws the image name, the current time and an owner letter in the top
	 * left, and overwrites the same file as JPEG at quality 90.
	 */
	private void ProcessImage() {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// BitmapFactory returns null for a file it cannot decode; the scaling call then throws
			// a runtime exception, which is caught in onActivityResult rather than here.
			Bitmap bm = BitmapFactory.decodeFile(PictureFile, options);
			bm=Bitmap.createScaledBitmap(bm, 480, 360, true);

			// The orientation is read before the file is overwritten, since the JPEG written below
			// carries no EXIF data; the rotation is therefore baked into the pixels. A 90 or 270
			// degree turn makes the 480x360 bitmap 360x480.
			ExifInterface exif = new ExifInterface(PictureFile);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				bm= rotateImage(bm,270);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				bm= rotateImage(bm,180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				bm= rotateImage(bm,90);
				break;
			}

			Canvas canvas = new Canvas(bm);
			Paint paint = new Paint();
			paint.setColor(Color.YELLOW);
			paint.setTextSize(14);
			// The letter is "M" when the active user is a subcontractor and "C" otherwise.
			String owner="C";
			if(QCHelper.ActiveUser.IsSubContractor())
				owner="M";

			canvas.drawText(newImageName + " || " + QCHelper.GetCurrentDateTime()
                    + 			" - " + owner, 10, 20, paint);

			File file = new File(PictureFile);
			FileOutputStream fOut;

			fOut = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
			fOut.flush();
			fOut.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Greys every child of a button row, casting each child to Button; a non-button child throws,
	 * and the rest of the row is skipped.
	 */
	private void ResetButtons(View v) {

		int i = 0;

		try {

			for (i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {

				View inner = ((ViewGroup) v).getChildAt(i);
				inner.setBackgroundResource(R.drawable.button_grey);
				((Button)inner).setTextColor(Color.DKGRAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Recycles the source bitmap, so callers must use only the returned one afterwards, as
	 * ProcessImage does by reassigning bm.
	 */
	private static Bitmap rotateImage(Bitmap src, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		src.recycle();
		return bmp;
	}

	/**
	 * Greys all five buttons, then highlights the saved maker and checker answers unless the row
	 * is still "New". A checker status other than "Yes" or "No" highlights nothing, since there is
	 * no checker NA button.
	 */
	private void SetButtons(Button btnContrYes,Button btnContrNo,Button btnContrNA,Button btnClientYes,Button btnClientNo,tblHsWorkSub tblItemData) {

		try {

			btnContrYes.setBackgroundResource(R.drawable.button_grey);
			btnContrNo.setBackgroundResource(R.drawable.button_grey);
			btnContrNA.setBackgroundResource(R.drawable.button_grey);
			btnClientYes.setBackgroundResource(R.drawable.button_grey);
			btnClientNo.setBackgroundResource(R.drawable.button_grey);

			String ContrStatus=tblItemData.Status_Cont;
			String ClientStatus = tblItemData.Status_Client;

			if(!tblItemData.CurrentStatus.equals("New")){

				if (ContrStatus.equals("Yes")) {
					btnContrYes.setBackgroundResource(R.drawable.button_selected);
					btnContrYes.setTextColor(Color.WHITE);
				} else if (ContrStatus.equals("No")){
					btnContrNo.setBackgroundResource(R.drawable.button_selected);
					btnContrNo.setTextColor(Color.WHITE);
				} else if (ContrStatus.equals("NA")){
					btnContrNA.setBackgroundResource(R.drawable.button_selected);
					btnContrNA.setTextColor(Color.WHITE);
				}

				if (ClientStatus.equals("Yes")){
					btnClientYes.setBackgroundResource(R.drawable.button_selected);
					btnClientYes.setTextColor(Color.WHITE);
				} else if (ClientStatus.equals("No")){
					btnClientNo.setBackgroundResource(R.drawable.button_selected);
					btnClientNo.setTextColor(Color.WHITE);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();

		}		
	}

	/**
	 * Records the maker's answer and time stamp, marks the row Modified, and moves it to
	 * "Completed". The chosen button gets the button_set drawable, while answers loaded from the
	 * database use button_selected.
	 */
	private void SetContrStat(Button btn,tblHsWorkSub tblItemData,String Status) {
		try {			
			tblItemData.Modified="Yes";
			tblItemData.Status_Cont=Status;			
			tblItemData.ChkdDate= QCHelper.GetCurrentDateTime();			
			tblItemData.CurrentStatus="Completed";	
			btn.setBackgroundResource(R.drawable.button_set);
			btn.setTextColor(Color.WHITE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records the checker's answer and time stamp and marks the row Modified. "Yes" moves the row
	 * to "Closed", and any other answer moves it to "Re-Open", which then needs a new photo before
	 * the maker can answer Yes.
	 */
	private void SetClientStat(Button btn,tblHsWorkSub tblItemData,String Status) {

		try {

				tblItemData.Modified="Yes";
				tblItemData.Status_Client=Status;				
				tblItemData.ChkdDate= QCHelper.GetCurrentDateTime(); 
				
				btn.setBackgroundResource(R.drawable.button_set);
				
				btn.setTextColor(Color.WHITE);
				
				if(Status.equals("Yes"))
				tblItemData.CurrentStatus="Closed";
				else
					tblItemData.CurrentStatus="Re-Open";

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one row back to the project database; an SQLException is only printed, and
	 * SaveAllItems goes on with the next card.
	 */
	private void SaveRecord(tblHsWorkSub tblItemData) {

		QCHelper.PathFileDbQCop =  QCHelper.PathProjectDbQCop;

		try {

			tblHsWorkSubArrayList tblHsSubList = new tblHsWorkSubArrayList(this);
			tblHsSubList.open();
			tblHsSubList.UpdateHsWorkSub(tblItemData);
			tblHsSubList.close();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
