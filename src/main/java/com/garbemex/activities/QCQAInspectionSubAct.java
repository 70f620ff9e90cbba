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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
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
import com.garbemex.tables.tblChkListGroup;
import com.garbemex.tables.tblChkListGroupArrayList;
import com.garbemex.tables.tblChkListItem;
import com.garbemex.tables.tblChkListItemArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblQaWorkMain;
import com.garbemex.tables.tblQaWorkSub;
import com.garbemex.tables.tblQaWorkSubArrayList;
import com.garbemex.tables.tblQaWorkSubAuditTrailArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.List;

public class QCQAInspectionSubAct extends Activity {

	/**
	 * Records for the current location, filled by PrepareAndExecute and then walked by
	 * ExecDisplayAsync on its background thread; the in-memory items are used after close().
	 */
	private tblQaWorkSubArrayList ptblQaSubList;
	/**
	 * Record whose photo is being taken; set by TakePhotos and read by GetFileName and
	 * InsertImageToTable, so it must be set before either runs.
	 */
	private tblQaWorkSub ptblQaWorkSub;
	/**
	 * Matched in onActivityResult to pick out the camera result.
	 */
	private static final int  CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

	private Activity _activity;
	/**
	 * Count of every loaded record, hidden closed ones included, shown as the denominator of each
	 * card number.
	 */
	private int TotRecs = 0;
	/**
	 * Full path the camera writes to and ProcessImage later overwrites with the stamped, resized
	 * image.
	 */
	private String PictureFile = "";
	/**
	 * Image id and name are set together by GetFileName and reused for the database row and the
	 * text stamped on the photo.
	 */
	private int newImageId = 0;
	private String newImageName = "";
	private ImageView ivGallery;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcqainspection_sub);
		// After a recreation while the camera is open, onActivityResult needs the photo's fields back.
		if (savedInstanceState != null) {
			ptblQaWorkSub = (tblQaWorkSub) savedInstanceState.getSerializable("ptblQaWorkSub");
			PictureFile = savedInstanceState.getString("PictureFile");
			newImageId = savedInstanceState.getInt("newImageId");
			newImageName = savedInstanceState.getString("newImageName");
		}

		_activity = this;
		// Raised on every creation, so it is set again after a recreation as well.
		QCHelper.ReturnFromQaSub = true;

		// Runs on each creation, so the cards are always rebuilt from the database.
		PrepareAndExecute();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putSerializable only accepts a Serializable, so tblQaWorkSub has to stay Serializable
		// for this to compile.
		outState.putSerializable("ptblQaWorkSub", ptblQaWorkSub);
		outState.putString("PictureFile", PictureFile);
		outState.putInt("newImageId", newImageId);
		outState.putString("newImageName", newImageName);
	}

	/**
	 * Fills the header, loads or seeds the sub records, clears the card list and starts the
	 * background build; any exception is only printed.
	 */
	private void PrepareAndExecute() {
		try {
			TextView lblLocation = (TextView) findViewById(R.id.lblQaSubLocation);
			TextView lblHeading = (TextView) findViewById(R.id.lblQaSubHeading);

			// Both header helpers switch the shared database path (FormInspectionDetails leaves it
			// on the master), which is why the path is set back to the project database just
			// after.
			lblLocation.setText(MakeLocation(QCHelper.tblQaMain));
			lblHeading.setText(FormInspectionDetails(QCHelper.tblQaMain.GroupID));

			String Query;
			QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

			tblQaWorkMain ptbl = QCHelper.tblQaMain;
			// A WHERE fragment built by plain concatenation; PrjID 5, MainID 12 and TabID 3 give "
			// PrjID=5 And MainID=12 And TabID=3".
			Query = " PrjID=" + ptbl.PrjID + " And MainID=" + ptbl.MainID + " And TabID=" + ptbl.TabID;

			ptblQaSubList = new tblQaWorkSubArrayList(this);
			ptblQaSubList.open();

			ptblQaSubList.QuerySelectAll4SelectedLocation(Query);

			// First visit to this location: no rows yet, so one is created per master checklist
			// item; this runs before close() because the new rows are added through this same open
			// list.
			if (ptblQaSubList.size() == 0) {
				AddNewCheckItems();
			}
			ptblQaSubList.close();

			// Read after seeding, so newly created rows are counted.
			TotRecs = ptblQaSubList.size();

			LinearLayout LL_Rpt_ListMain = (LinearLayout) findViewById(R.id.LL_QaSub_ListMain);
			// Drops cards left from an earlier build before new ones are added.
			LL_Rpt_ListMain.removeAllViews();

			RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.QaSubloadingPanel);
			// Stays visible until onPostExecute calls Done.
			loadingPanel.setVisibility(View.VISIBLE);

			ExecDisplayAsync bgExecute = new ExecDisplayAsync();
			bgExecute.execute(new Boolean[] { true, true, true });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds a breadcrumb of up to six level names, each looked up in its own table only when its
	 * ID is above zero, joined by "->" and ended with "=>" and Location1. With Level1ID 2 named
	 * "Tower A", Level2ID 7 named "Floor 3", the rest 0 and Location1 "Flat 301", the result is
	 * "Tower A->Floor 3=>Flat 301". A level whose lookup throws SQLException is left out without
	 * notice, and if level 1 is 0 the text starts with "->".
	 */
	private String MakeLocation(tblQaWorkMain ptbl) {
		String name = "";

		// Level tables are read from the project database.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		long lev1 = ptbl.Level1ID;
		long lev2 = ptbl.Level2ID;
		long lev3 = ptbl.Level3ID;
		long lev4 = ptbl.Level4ID;
		long lev5 = ptbl.Level5ID;
		long lev6 = ptbl.Level6ID;

		if (lev1 > 0) {
			String InnerQuery = " Level1ID=" + lev1;
			tblLevel1ArrayList ptblLev1list = new tblLevel1ArrayList(this);
			try {
				ptblLev1list.open();
				name = name + ptblLev1list.GetLevelName(InnerQuery);
				ptblLev1list.close();
			} catch (SQLException e) {
			}
		}

		if (lev2 > 0) {
			String InnerQuery = " Level2ID=" + lev2;
			tblLevel2ArrayList ptblLev2list = new tblLevel2ArrayList(this);
			try {
				ptblLev2list.open();
				name = name + "->" + ptblLev2list.GetLevelName(InnerQuery);
				ptblLev2list.close();
			} catch (SQLException e) {
			}
		}

		if (lev3 > 0) {
			String InnerQuery = " Level3ID=" + lev3;
			tblLevel3ArrayList ptblLev3list = new tblLevel3ArrayList(this);
			try {
				ptblLev3list.open();
				name = name + "->" + ptblLev3list.GetLevelName(InnerQuery);
				ptblLev3list.close();
			} catch (SQLException e) {
			}
		}

		if (lev4 > 0) {
			String InnerQuery = " Level4ID=" + lev4;
			tblLevel4ArrayList ptblLev4list = new tblLevel4ArrayList(this);
			try {
				ptblLev4list.open();
				name = name + "->" + ptblLev4list.GetLevelName(InnerQuery);
				ptblLev4list.close();
			} catch (SQLException e) {
			}
		}

		if (lev5 > 0) {
			String InnerQuery = " Level5ID=" + lev5;
			tblLevel5ArrayList ptblLev5list = new tblLevel5ArrayList(this);
			try {
				ptblLev5list.open();
				name = name + "->" + ptblLev5list.GetLevelName(InnerQuery);
				ptblLev5list.close();
			} catch (SQLException e) {
			}
		}

		if (lev6 > 0) {
			String InnerQuery = " Level6ID=" + lev6;
			tblLevel6ArrayList ptblLev6list = new tblLevel6ArrayList(this);
			try {
				ptblLev6list.open();
				name = name + "->" + ptblLev6list.GetLevelName(InnerQuery);
				ptblLev6list.close();
			} catch (SQLException e) {
			}
		}

		name = name + "=>" + ptbl.Location1;

		return name;
	}

	/**
	 * Returns the checklist group's name from the master database; a failed open is printed and
	 * the lookup still goes ahead.
	 */
	private String FormInspectionDetails(int GroupID) {

		String name = "";
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;
		tblChkListGroup ptblChkGrpRec = null;
		tblChkListGroupArrayList ptblChkGrpList = new tblChkListGroupArrayList(this);
		try {
			ptblChkGrpList.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		ptblChkGrpRec = ptblChkGrpList.GetSingleRec(GroupID);
		ptblChkGrpList.close();

		name = ptblChkGrpRec.GroupName;

		return name;
	}

	/**
	 * Reads the group's checklist items from the master database, then switches to the project
	 * database and adds one new sub record per item. For each item the max IDs are re-read, the
	 * next InspID is taken, the record is added, and the used InspID is stored as QaSubMaxID and
	 * written back, so the next item asks for an ID after this one has been recorded. A
	 * SQLException stops the loop at that item and is only printed.
	 */
	private void AddNewCheckItems() {
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		int GroupID = QCHelper.tblQaMain.GroupID;
		tblChkListItemArrayList ptblChkItemList = new tblChkListItemArrayList(this);
		try {
			ptblChkItemList.open();
			ptblChkItemList.getChkListItems(this, GroupID);
			ptblChkItemList.close();

			// The items are already in memory, so the path can switch for the inserts that follow.
			QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

			for (tblChkListItem tblChkItem : ptblChkItemList) {
				tblQaWorkSub tblQaSub = new tblQaWorkSub();
				QCHelper.tblMaxIDs = QCHelper.GetMaxIDs(this);
				tblQaSub.InspID = QCHelper.GetNextMainID(this, "QASub");
				tblQaSub.GroupID = GroupID;
				tblQaSub.ItemID = tblChkItem.ItemID;
				tblQaSub.MainID = QCHelper.tblQaMain.MainID;
				tblQaSub.PrjID = QCHelper.tblQaMain.PrjID;
				tblQaSub.TabID = QCHelper.Settings.TabID;
				tblQaSub.Cycle = 0;
				tblQaSub.ChkdBy = (int) QCHelper.ActiveUser.uid;
				tblQaSub.ChkdDate = QCHelper.GetCurrentDateTime();
				// Status_Cont starts as "Yes", but SetButtons highlights nothing while
				// CurrentStatus is "New", so no maker button shows as chosen on a fresh card.
				tblQaSub.Status_Cont = "Yes";
				tblQaSub.isExiting = true;
				tblQaSub.CurrentStatus = "New";
				tblQaSub.NewRec = "Yes";

				ptblQaSubList.AddQaWorkSub(tblQaSub);

				QCHelper.tblMaxIDs.QaSubMaxID = tblQaSub.InspID;
				QCHelper.UpdateMaxIDs(this);

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * True when GetNewRecordsAreYes loads at least one image row for the record. A SQLException
	 * gives false, so the Yes on a Re-Open record and either No button refuse to act.
	 */
	protected boolean CheckIfPhotoTaken(tblQaWorkSub ptbl) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotChkListImageArrayList ptblChkListImageList;
		boolean Taken = false;

		try {
			ptblChkListImageList = new tblPivotChkListImageArrayList(this);
			ptblChkListImageList.open();
			ptblChkListImageList.GetNewRecordsAreYes(ptbl);
			ptblChkListImageList.close();
			if (ptblChkListImageList.size() > 0) {
				Taken = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return Taken;
	}

	/**
	 * Must run on the UI thread; it is called only from onProgressUpdate and onPostExecute. A
	 * failing addView is reported in a toast instead of aborting the build.
	 */
	private void AddSingleRow(LinearLayout ll_Rpt_Details) {
		LinearLayout LL_RptListMain = (LinearLayout) findViewById(R.id.LL_QaSub_ListMain);
		try {
			LL_RptListMain.addView(ll_Rpt_Details);

		} catch (Exception e) {
			String Msg = e.getMessage();
			Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
		}

	}

	private void Done() {
		// hide the loading panel
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.QaSubloadingPanel);
		loadingPanel.setVisibility(View.GONE);
	}

	/**
	 * Creates each card's views on the background thread but never attaches them there; every
	 * finished card goes through publishProgress so that onProgressUpdate adds it on the UI
	 * thread.
	 */
	public class ExecDisplayAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		@Override
		protected Integer doInBackground(final Boolean... params) {
			int cnt = 0;

			// Read once per build; they decide which half of each card is enabled. Makers and
			// subcontractors get the maker comment and Yes/No/NA, and all other users get the
			// checker comment and Yes/No.
			boolean isSubCont = QCHelper.ActiveUser.IsSubContractor();
			boolean isMaker = QCHelper.ActiveUser.IsMaker();

			for (tblQaWorkSub ptbl : ptblQaSubList) {
				// Counted before the filter, so hidden records leave gaps: with 5 records where
				// the 2nd is closed and hidden, the cards read 1/5, 3/5, 4/5 and 5/5.
				cnt++;

				// Closed records are never shown to subcontractors; other users see them only when
				// Modified is neither "N" nor empty.
				if (ptbl.CurrentStatus.equals("Closed")) {
					if (isSubCont) {
						continue; // closed inspections are hidden from subcontractors
					}
					if (ptbl.Modified.equals("N") || ptbl.Modified.equals("")) {
						continue; // show only closed inspections which have been modified
					}
				}

				try {

					final String RptID = String.valueOf(cnt);

					LinearLayout.LayoutParams LL_Rpt_DetailsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LL_Rpt_DetailsLP.leftMargin = 20;
					LL_Rpt_DetailsLP.rightMargin = 20;
					LL_Rpt_DetailsLP.topMargin = 30;

					final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_Details.setLayoutParams(LL_Rpt_DetailsLP);
					LL_Rpt_Details.setOrientation(LinearLayout.VERTICAL);
					LL_Rpt_Details.setBackgroundColor(Color.WHITE);
					LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow);
					// The record travels with the card: every handler and SaveAllItems read it
					// back through getTag.
					LL_Rpt_Details.setTag(ptbl);
					LL_Rpt_Details.setPadding(20, 10, 20, 10);

					LinearLayout.LayoutParams LL_Rpt_1LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout LL_Rpt_1 = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_1.setLayoutParams(LL_Rpt_1LP);
					LL_Rpt_1.setOrientation(LinearLayout.HORIZONTAL);

					LinearLayout.LayoutParams RptNumberLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView RptNumber = new TextView(_activity.getApplicationContext());
					RptNumber.setLayoutParams(RptNumberLP);
					RptNumber.setTypeface(RptNumber.getTypeface(), Typeface.BOLD);
					RptNumber.setTextColor(Color.BLUE);

					LinearLayout.LayoutParams RptStatusLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView RptStatus = new TextView(_activity.getApplicationContext());
					RptStatus.setId(2);
					RptStatus.setLayoutParams(RptStatusLP);

					LinearLayout.LayoutParams RptDateLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					TextView RptDate = new TextView(_activity.getApplicationContext());
					RptDate.setGravity(Gravity.RIGHT);

					RptDate.setLayoutParams(RptDateLP);
					RptDate.setTextColor(Color.BLACK);

					LinearLayout.LayoutParams ll_Rpt_2LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout ll_Rpt_2 = new LinearLayout(_activity.getApplicationContext());
					ll_Rpt_2.setLayoutParams(ll_Rpt_2LP);
					ll_Rpt_2.setOrientation(LinearLayout.HORIZONTAL);
					ll_Rpt_2.setPadding(0, 5, 0, 5);

					TextView lblCheckItem = new TextView(_activity.getApplicationContext());
					lblCheckItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
					lblCheckItem.setTextColor(Color.BLACK);

					LinearLayout.LayoutParams ll_Rpt_2ndLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout ll_Rpt_2nd = new LinearLayout(_activity.getApplicationContext());
					ll_Rpt_2nd.setLayoutParams(ll_Rpt_2ndLP);
					ll_Rpt_2nd.setOrientation(LinearLayout.HORIZONTAL);
					ll_Rpt_2nd.setPadding(0, 5, 0, 5);

					LinearLayout.LayoutParams ll_Rpt_3rdLP = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
					ll_Rpt_3rdLP.leftMargin = 20;
					// Hidden later when the record has no photos; it is passed to TakePhotos so a
					// successful capture can show it again.
					final ImageView ivShowPhotos = new ImageView(_activity.getApplicationContext());
					ivShowPhotos.setLayoutParams(ll_Rpt_3rdLP);
					ivShowPhotos.setImageResource(R.drawable.gallery_icon);
					ivShowPhotos.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The record is read from the card tag at click time rather than
								// captured from the loop.
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								ShowPhotos(ptbl);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					LinearLayout.LayoutParams LL_Rpt_ImageLP = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
					LL_Rpt_ImageLP.leftMargin = 5;
					final ImageView ivTakePhotos = new ImageView(_activity.getApplicationContext());
					ivTakePhotos.setLayoutParams(LL_Rpt_ImageLP);
					ivTakePhotos.setImageResource(R.drawable.camera_rec);
					ivTakePhotos.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								TakePhotos(ptbl, ivShowPhotos);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					LinearLayout.LayoutParams LL_Rpt_3LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LL_Rpt_3LP.topMargin = 10;
					LinearLayout LL_Rpt_3 = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_3.setLayoutParams(LL_Rpt_3LP);
					LL_Rpt_3.setOrientation(LinearLayout.HORIZONTAL);
					LL_Rpt_3.setPadding(0, 5, 0, 5);
					// SaveAllItems finds the maker comment row by this tag, and "Notes2" below
					// marks the checker row; renaming either stops those comments being saved.
					LL_Rpt_3.setTag("Notes1");

					final EditText txtSpec = new EditText(_activity.getApplicationContext());
					txtSpec.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					txtSpec.setTextAppearance(_activity, android.R.style.TextAppearance_Small);

					txtSpec.setBackgroundResource(R.drawable.edit_notes);
					txtSpec.setTextColor(Color.BLACK);
					txtSpec.setCursorVisible(true);
					txtSpec.setHint("Makers comment");
					txtSpec.setHintTextColor(Color.GRAY);
					// Only makers and subcontractors can type the maker comment.
					txtSpec.setEnabled(isSubCont || isMaker);
					txtSpec.setTag("txtSpec");
					txtSpec.setPadding(20, 20, 0, 20);

					LinearLayout.LayoutParams LL_Rpt_4LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LL_Rpt_4LP.topMargin = 10;
					LinearLayout LL_Rpt_4 = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_4.setLayoutParams(LL_Rpt_4LP);
					LL_Rpt_4.setOrientation(LinearLayout.HORIZONTAL);
					LL_Rpt_4.setPadding(0, 5, 0, 5);
					LL_Rpt_4.setTag("Notes2");

					final EditText txtDesc = new EditText(_activity.getApplicationContext());
					txtDesc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					txtDesc.setTextAppearance(_activity, android.R.style.TextAppearance_Small);
					txtDesc.setBackgroundResource(R.drawable.edit_notes);
					txtDesc.setTextColor(Color.BLACK);
					txtDesc.setHint("Checkers comment");
					txtDesc.setHintTextColor(Color.GRAY);
					txtDesc.setEnabled(!(isSubCont || isMaker));
					txtDesc.setTag("txtDesc");
					txtDesc.setPadding(20, 20, 0, 20);

					LinearLayout.LayoutParams rll_Rpt_2nd = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout LL_Rpt_Maker = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_Maker.setLayoutParams(rll_Rpt_2nd);
					LL_Rpt_Maker.setOrientation(LinearLayout.HORIZONTAL);
					LL_Rpt_Maker.setGravity(Gravity.BOTTOM);
					LL_Rpt_Maker.setPadding(0, 10, 0, 5);

					LinearLayout.LayoutParams rRptUserLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView RptUserMaker = new TextView(_activity.getApplicationContext());
					RptUserMaker.setLayoutParams(rRptUserLP);
					RptUserMaker.setTextColor(Color.BLACK);
					RptUserMaker.setText("Maker");

					LinearLayout.LayoutParams PolyLinePDLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
					View PolyLinePD = new View(_activity);
					PolyLinePD.setLayoutParams(PolyLinePDLP);
					PolyLinePD.setBackgroundColor(Color.parseColor("#cccccc"));

					LinearLayout.LayoutParams ll_Rpt_5LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					final LinearLayout ll_Rpt_5 = new LinearLayout(_activity.getApplicationContext());
					ll_Rpt_5.setLayoutParams(ll_Rpt_5LP);
					ll_Rpt_5.setOrientation(LinearLayout.HORIZONTAL);
					ll_Rpt_5.setPadding(0, 15, 0, 10);

					LinearLayout.LayoutParams QPicsLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

					// One LayoutParams with weight 1 is shared by all five status buttons, so the
					// buttons in a row split its width evenly.
					QPicsLP.setMargins(10, 0, 10, 0);

					final Button btnContr_Yes = new Button(_activity);
					btnContr_Yes.setLayoutParams(QPicsLP);
					btnContr_Yes.setEnabled(isSubCont || isMaker);
					btnContr_Yes.setBackgroundResource(R.drawable.button_grey);
					btnContr_Yes.setTextColor(Color.DKGRAY);
					btnContr_Yes.setText("Yes");

					btnContr_Yes.setTextSize(12);
					btnContr_Yes.setMinHeight(0);
					btnContr_Yes.setMinimumHeight(0);
					btnContr_Yes.setMinWidth(0);
					btnContr_Yes.setMinimumWidth(0);

					btnContr_Yes.setPadding(50, 20, 50, 20);
					// Removing the transformation method turns off the button's default all-caps,
					// so "Yes", "No" and "NA" show as written.
					btnContr_Yes.setTransformationMethod(null); // To Disable

					btnContr_Yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								// Closing a record that was re-opened needs a photo; any other
								// status takes Yes with no check.
								if (ptbl.CurrentStatus.equals("Re-Open")) {
									boolean Taken = CheckIfPhotoTaken(ptbl);
									if (Taken) {
										// All three maker buttons are greyed before the chosen one
										// is marked. Only the in-memory record changes; nothing is
										// written until SaveAllItems.
										ResetButtons(ll_Rpt_5);
										SetContrStat(btnContr_Yes, ptbl, "Yes");
									} else {
										Toast.makeText(getApplicationContext(), "A Photo is must for closing a 'Re-Opened' record.", Toast.LENGTH_SHORT).show();
									}

								} else {
									ResetButtons(ll_Rpt_5);
									SetContrStat(btnContr_Yes, ptbl, "Yes");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Button btnContr_No = new Button(_activity);
					btnContr_No.setLayoutParams(QPicsLP);
					btnContr_No.setEnabled(isSubCont || isMaker);
					btnContr_No.setBackgroundResource(R.drawable.button_grey);
					btnContr_No.setTextColor(Color.DKGRAY);
					btnContr_No.setText("No");
					btnContr_No.setTextSize(12);
					btnContr_No.setMinHeight(0);
					btnContr_No.setMinimumHeight(0);
					btnContr_No.setMinWidth(0);
					btnContr_No.setMinimumWidth(0);

					btnContr_No.setPadding(50, 20, 50, 20);
					btnContr_No.setTransformationMethod(null); // To
																// Disable

					btnContr_No.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								// No needs both a photo and a maker comment; the comment is read
								// from the live text box, not from the record.
								boolean Taken = CheckIfPhotoTaken(ptbl);
								if (Taken) {
									String Comment = txtSpec.getText().toString();
									if (Comment.length() > 0) {
										ResetButtons(ll_Rpt_5);
										SetContrStat(btnContr_No, ptbl, "No");
									} else {
										Toast.makeText(getApplicationContext(), "A Comment is must for a NO status", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "A Photo is must for a NO status", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					final Button btnContr_NA = new Button(_activity);
					btnContr_NA.setLayoutParams(QPicsLP);
					btnContr_NA.setEnabled(isSubCont || isMaker);
					btnContr_NA.setBackgroundResource(R.drawable.button_grey);
					btnContr_NA.setTextColor(Color.DKGRAY);
					btnContr_NA.setText("NA");
					btnContr_NA.setTextSize(12);
					btnContr_NA.setMinHeight(0);
					btnContr_NA.setMinimumHeight(0);
					btnContr_NA.setMinWidth(0);
					btnContr_NA.setMinimumWidth(0);

					btnContr_NA.setPadding(50, 20, 50, 20);
					btnContr_NA.setTransformationMethod(null); // To
																// Disable

					btnContr_NA.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// NA is accepted with no photo or comment.
								ResetButtons(ll_Rpt_5);
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								SetContrStat(btnContr_NA, ptbl, "NA");

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					LinearLayout.LayoutParams rll_Rpt_2ndLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout LL_Rpt_Checker = new LinearLayout(_activity.getApplicationContext());
					LL_Rpt_Checker.setLayoutParams(rll_Rpt_2ndLP);
					LL_Rpt_Checker.setOrientation(LinearLayout.HORIZONTAL);
					LL_Rpt_Checker.setGravity(Gravity.BOTTOM);
					LL_Rpt_Checker.setPadding(0, 10, 0, 5);

					LinearLayout.LayoutParams rRptUserCheckerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView RptUserChecker = new TextView(_activity.getApplicationContext());
					RptUserChecker.setLayoutParams(rRptUserCheckerLP);
					RptUserChecker.setTextColor(Color.BLACK);
					RptUserChecker.setText("Checker");

					LinearLayout.LayoutParams PolyLineCCLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
					View PolyLineCC = new View(_activity);
					PolyLineCC.setLayoutParams(PolyLineCCLP);
					PolyLineCC.setBackgroundColor(Color.parseColor("#cccccc"));

					LinearLayout.LayoutParams ll_Rpt_6LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					final LinearLayout ll_Rpt_6 = new LinearLayout(_activity.getApplicationContext());
					ll_Rpt_6.setLayoutParams(ll_Rpt_6LP);
					ll_Rpt_6.setOrientation(LinearLayout.HORIZONTAL);
					ll_Rpt_6.setPadding(0, 15, 0, 10);

					final Button btnClient_Yes = new Button(_activity);
					btnClient_Yes.setLayoutParams(QPicsLP);
					// Checker buttons are enabled only for users who are neither subcontractors
					// nor makers.
					btnClient_Yes.setEnabled(!(isSubCont || isMaker));
					btnClient_Yes.setBackgroundResource(R.drawable.button_grey);
					btnClient_Yes.setTextColor(Color.DKGRAY);
					btnClient_Yes.setText("Yes");
					btnClient_Yes.setTextSize(12);
					btnClient_Yes.setMinHeight(0);
					btnClient_Yes.setMinimumHeight(0);
					btnClient_Yes.setMinWidth(0);
					btnClient_Yes.setMinimumWidth(0);

					btnClient_Yes.setPadding(50, 20, 50, 20);
					btnClient_Yes.setTransformationMethod(null); // To
																	// Disable

					btnClient_Yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Checker Yes closes the record (see SetClientStat) and needs no
								// photo.
								ResetButtons(ll_Rpt_6);
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								SetClientStat(btnClient_Yes, ptbl, "Yes");

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					final Button btnClient_No = new Button(_activity);
					btnClient_No.setLayoutParams(QPicsLP);
					btnClient_No.setEnabled(!(isSubCont || isMaker));
					btnClient_No.setBackgroundResource(R.drawable.button_grey);
					btnClient_No.setTextColor(Color.DKGRAY);
					btnClient_No.setText("No");
					btnClient_No.setTextSize(12);
					btnClient_No.setMinHeight(0);
					btnClient_No.setMinimumHeight(0);
					btnClient_No.setMinWidth(0);
					btnClient_No.setMinimumWidth(0);
					btnClient_No.setPadding(50, 20, 50, 20);
					btnClient_No.setTransformationMethod(null); // To Disable

					btnClient_No.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_Details.getTag();
								// Checker No needs a photo and a checker comment; SetClientStat
								// then marks the record "Re-Open".
								boolean Taken = CheckIfPhotoTaken(ptbl);
								if (Taken) {
									String Comment = txtDesc.getText().toString();
									if (Comment.length() > 0) {
										ResetButtons(ll_Rpt_6);
										SetClientStat(btnClient_No, ptbl, "No");
									} else {
										Toast.makeText(getApplicationContext(), "A Comment is must for a NO status", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), "A Photo is must for a NO status", Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});

					// Shows, for example, "3/12": the position counted above against all loaded
					// records.
					RptNumber.setText(RptID + "/" + String.valueOf(TotRecs));

					String sStatus = ptbl.CurrentStatus;
					RptStatus.setText(sStatus);

					// Completed and any unknown status both fall back to black.
					if (sStatus.equals("Closed")) {
						RptStatus.setTextColor(Color.parseColor("#0D4D42"));
					} else if (sStatus.equals("New")) {
						RptStatus.setTextColor(Color.BLUE);
					} else if (sStatus.equals("Re-Open")) {
						RptStatus.setTextColor(Color.MAGENTA);
					} else if (sStatus.equals("Completed")) {
						RptStatus.setTextColor(Color.BLACK);
					} else {
						RptStatus.setTextColor(Color.BLACK);
					}

					RptDate.setText(ptbl.ChkdDate);
					lblCheckItem.setText(GetCheckItemName(ptbl.ItemID));

					// A database query per card, run on the background thread.
					if (PhotoAttached(ptbl) == false) {
						ivShowPhotos.setVisibility(View.GONE);
					}

					String sSpec = ptbl.Specification;
					txtSpec.setText(sSpec);
					String sDesc = ptbl.Description;
					txtDesc.setText(sDesc);

					// Highlights the choices already saved in the record.
					SetButtons(btnContr_Yes, btnContr_No, btnContr_NA, btnClient_Yes, btnClient_No, ptbl);

					// The order of children matters: SaveAllItems skips the last child (the
					// checker buttons) and finds the comment rows by their tags.
					LL_Rpt_Details.addView(LL_Rpt_1);
					LL_Rpt_Details.addView(ll_Rpt_2);
					LL_Rpt_Details.addView(ll_Rpt_2nd);
					LL_Rpt_Details.addView(LL_Rpt_Maker);
					LL_Rpt_Details.addView(LL_Rpt_3);
					LL_Rpt_Details.addView(ll_Rpt_5);
					LL_Rpt_Details.addView(LL_Rpt_Checker);
					LL_Rpt_Details.addView(LL_Rpt_4);
					LL_Rpt_Details.addView(ll_Rpt_6);

					LL_Rpt_1.addView(RptNumber);
					LL_Rpt_1.addView(RptStatus);
					LL_Rpt_1.addView(RptDate);

					ll_Rpt_2.addView(lblCheckItem);

					ll_Rpt_2nd.addView(ivTakePhotos);

					ll_Rpt_2nd.addView(ivShowPhotos);

					LL_Rpt_3.addView(txtSpec);
					LL_Rpt_4.addView(txtDesc);

					LL_Rpt_Maker.addView(RptUserMaker);
					LL_Rpt_Maker.addView(PolyLinePD);

					ll_Rpt_5.addView(btnContr_Yes);
					ll_Rpt_5.addView(btnContr_No);
					ll_Rpt_5.addView(btnContr_NA);

					LL_Rpt_Checker.addView(RptUserChecker);
					LL_Rpt_Checker.addView(PolyLineCC);

					ll_Rpt_6.addView(btnClient_Yes);
					ll_Rpt_6.addView(btnClient_No);
					// The card is finished here; it appears on screen only once onProgressUpdate
					// adds it.
					publishProgress(LL_Rpt_Details);

				} catch (Exception e) {
					String Msg = e.getMessage();
					// The message is shown through runOnUiThread because this catch runs on the
					// background thread; Msg is captured, so it must stay effectively final.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return 1;

		}

		@Override
		protected void onProgressUpdate(final LinearLayout... ll_Rpt_Details) {
			// publishProgress is called with one card at a time, so only the first element is
			// used.
			AddSingleRow(ll_Rpt_Details[0]);

		}

		@Override
		protected void onPostExecute(final Integer result) {

			// Added after every card, so the submit row is always the last child, which
			// SaveAllItems relies on when it leaves it out.
			AddLastSubmitButtonRow();
			Done();

		}

	}

	/**
	 * True when queryGetPhotosList returns at least one photo for the record; a SQLException gives
	 * false and the gallery icon is hidden.
	 */
	private boolean PhotoAttached(tblQaWorkSub ptbl) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		List<String> lstImages;
		boolean Taken = false;

		try {
			tblPivotChkListImageArrayList ptblimagelist = new tblPivotChkListImageArrayList(this);
			ptblimagelist.open();
			lstImages = ptblimagelist.queryGetPhotosList(ptbl);
			ptblimagelist.close();

			if (lstImages.size() > 0) {
				Taken = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return Taken;
	}

	/**
	 * Builds the untagged Save & Next row and appends it after all cards; it has to stay the last
	 * child of the list.
	 */
	private void AddLastSubmitButtonRow() {

		LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LLP.leftMargin = 20;
		LLP.rightMargin = 20;
		LLP.topMargin = 20;
		LLP.bottomMargin = 20;

		LinearLayout ll_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
		ll_Rpt_Details.setLayoutParams(LLP);
		ll_Rpt_Details.setOrientation(LinearLayout.VERTICAL);
		ll_Rpt_Details.setBackgroundColor(Color.WHITE);

		Button btnStartInspection = new Button(_activity);
		LinearLayout.LayoutParams ButtonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

		btnStartInspection.setLayoutParams(ButtonLP);
		btnStartInspection.setTypeface(btnStartInspection.getTypeface(), Typeface.BOLD);
		btnStartInspection.setBackgroundColor(Color.parseColor("#833524"));
		btnStartInspection.setTextColor(Color.WHITE);
		btnStartInspection.setText("Save & Next  >");

		btnStartInspection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					SaveAllItems();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ll_Rpt_Details.addView(btnStartInspection);

		AddSingleRow(ll_Rpt_Details);

	}

	/**
	 * Walks every card, copies both comment boxes into the card's record, counts records that were
	 * attended and image rows, and saves each record. Records are saved even when a message is
	 * shown. With 4 cards, 3 set to Modified "Yes" and 1 already Closed, Ndisposed is 4 and equals
	 * i, so the screen closes if at least one image row exists; otherwise "Atleast one photo must
	 * be taken." is shown and the screen stays open.
	 */
	private void SaveAllItems() {
		try {
			boolean AllDisposed;
			int Ndisposed = 0;
			int Nimages = 0;
			LinearLayout LL_Rpt_ListMain = (LinearLayout) findViewById(R.id.LL_QaSub_ListMain);
			if (LL_Rpt_ListMain.getChildCount() > 0) {
				int i;
				// The loop leaves i equal to the number of cards (children minus the submit row),
				// and that value is reused after the loop.
				for (i = 0; i < LL_Rpt_ListMain.getChildCount() - 1; i++) { // excluding submit button row
					LinearLayout LL_Rpt_ListMain_Details = (LinearLayout) LL_Rpt_ListMain.getChildAt(i);
					tblQaWorkSub ptbl = (tblQaWorkSub) LL_Rpt_ListMain_Details.getTag();

					// The last row holds the checker buttons and has no tag, so it is skipped.
					for (int j = 0; j < LL_Rpt_ListMain_Details.getChildCount() - 1; j++) {
						View myView = LL_Rpt_ListMain_Details.getChildAt(j);
						try {
							// Rows without a tag return null here, so the equals call throws and
							// the inner catch moves on; only the Notes1 and Notes2 rows get read.
							Object tgObj = myView.getTag();

							if (tgObj.equals("Notes1")) {
								LinearLayout innerLl = (LinearLayout) LL_Rpt_ListMain_Details.getChildAt(j);
								for (int k = 0; k < innerLl.getChildCount(); k++) {
									View myView1 = innerLl.getChildAt(k);
									if (myView1 instanceof EditText) {
										EditText myEditText = (EditText) myView1;
										String Specification = myEditText.getText().toString();
										ptbl.Specification = Specification;
									}
								}
							}

							if (tgObj.equals("Notes2")) {
								LinearLayout innerLl = (LinearLayout) LL_Rpt_ListMain_Details.getChildAt(j);
								for (int k = 0; k < innerLl.getChildCount(); k++) {
									View myView1 = innerLl.getChildAt(k);
									if (myView1 instanceof EditText) {
										EditText myEditText = (EditText) myView1;
										String Description = myEditText.getText().toString();
										ptbl.Description = Description;
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					// A record counts as attended once a button has set Modified to "Yes", or when
					// it is already Closed.
					if ((ptbl.Modified.equals("Yes") || ptbl.CurrentStatus.equals("Closed"))) {
						Ndisposed++;
					}

					tblPivotChkListImageArrayList ptblChkListImageList = new tblPivotChkListImageArrayList(this);
					try {
						ptblChkListImageList.open();
						ptblChkListImageList.GetNewRecordsAreYes(ptbl);
						ptblChkListImageList.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// Adds the image rows loaded for this record; an open that fails adds nothing.
					Nimages = Nimages + ptblChkListImageList.size();

					SaveRecord(ptbl);
				}

				// Every card must be attended: one unattended card out of four gives 3 < 4, so
				// AllDisposed is false.
				AllDisposed = (Ndisposed < i) ? false : true;

				if (AllDisposed == false) {
					QCHelper.ShowInformationMessage(this, "All items must be attended");
				} else if (Nimages > 0) {
					finish();
				} else {
					QCHelper.ShowInformationMessage(this, "Atleast one photo must be taken.");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores the photo list and the record in static QCHelper fields, where QCImagesAct can read
	 * them, and opens that screen only if the list is not empty.
	 */
	private void ShowPhotos(tblQaWorkSub ptbl) {
		Intent Imageintent;
		tblPivotChkListImageArrayList ptblChkListImageList;
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			ptblChkListImageList = new tblPivotChkListImageArrayList(this);
			ptblChkListImageList.open();
			QCHelper.PhotosListToShow = ptblChkListImageList.queryGetPhotosList(ptbl);
			ptblChkListImageList.close();

			if (QCHelper.PhotosListToShow.size() > 0) {
				QCHelper.tblQaSub = ptbl;
				Imageintent = new Intent(this, QCImagesAct.class);
				startActivity(Imageintent);
			} else {
				Toast.makeText(getApplicationContext(), "No Photo found.", Toast.LENGTH_LONG).show();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Remembers the record and the gallery icon in fields, because the camera result arrives later
	 * in onActivityResult with no reference to the card. The record and file are saved with the
	 * instance state; the icon is not, see onActivityResult.
	 */
	private void TakePhotos(tblQaWorkSub ptbl, ImageView ivGallery) {
		// Checker Images
		this.ivGallery = ivGallery;
		this.ptblQaWorkSub = ptbl;
		// Copied into the shared helper before GetFileName runs.
		QCHelper.InternalID = ptbl.InternalID;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// GetFileName needs ptblQaWorkSub already set and also fills newImageId and newImageName.
		PictureFile = GetFileName();
		// The authority must match the FileProvider declared for the app, or getUriForFile throws
		// and the camera never starts.
		Uri photoURI = FileProvider.getUriForFile(this, "com.garbemex.qcop.m3m2.provider", new File(PictureFile));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

		// Start image capture activity
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

	}

	/**
	 * Takes the next image id for the current record, builds the image name from it and joins that
	 * name to the project photos folder. If the id lookup throws, newImageId keeps its previous
	 * value.
	 */
	private String GetFileName() {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		String fileName = "";

		try {
			newImageId = QCHelper.GetNextImageId(this, ptblQaWorkSub);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		newImageName = QCHelper.GetImageName(ptblQaWorkSub, newImageId);

		fileName = QCHelper.PathPhotosOfProject + File.separator + newImageName;

		return fileName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// if the result is capturing Image
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// successfully captured the image
				try {
					// The row is inserted first; if that throws, the file is not resized and no
					// "Photo Saved" toast appears.
					InsertImageToTable();
					ProcessImage();

					Toast.makeText(this, "Photo Saved", Toast.LENGTH_LONG).show();
					// After a recreation there is no icon: the cards onCreate rebuilds show it.
					if (ivGallery != null)
						ivGallery.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// user cancelled Image capture
				Toast.makeText(this, "User cancelled the Photo capture.", Toast.LENGTH_LONG).show();
			} else {
				// failed to capture image
				Toast.makeText(this, "Photo capture failed.", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Looks up the record's latest audit trail id, then inserts an image row that links the
	 * record, that id, the new image id and the image name; a SQLException goes to the caller.
	 */
	private void InsertImageToTable() throws SQLException {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		tblQaWorkSubAuditTrailArrayList ptblAuditTrailList = new tblQaWorkSubAuditTrailArrayList(this);
		ptblAuditTrailList.open();
		int AuditTrailID = ptblAuditTrailList.queryGetAuditTrailIdLatest(ptblQaWorkSub);
		ptblAuditTrailList.close();

		tblPivotChkListImageArrayList ptblChkListImageList = new tblPivotChkListImageArrayList(this);
		ptblChkListImageList.open();
		ptblChkListImageList.insertNewImageDataToSQLite(ptblQaWorkSub, AuditTrailID, newImageId, newImageName);
		ptblChkListImageList.close();
	}

	/**
	 * Decodes the camera file, scales it to a fixed 480x360 whatever its aspect ratio, turns it to
	 * match the EXIF orientation, stamps a caption and overwrites the same file as a JPEG at
	 * quality 90. A 90 or 270 degree turn makes the result 360x480.
	 */
	private void ProcessImage() {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap resizedBitmap = BitmapFactory.decodeFile(PictureFile, options);

			int width = 480;
			int height = 360;
			int rotation = 0;

			Bitmap resizedImage = Bitmap.createScaledBitmap(resizedBitmap, width, height, true);

			// The orientation is read from the camera's file before that file is overwritten
			// below.
			ExifInterface exif = new ExifInterface(PictureFile);
			// With the default 0 or a normal orientation no case matches and the image is left as
			// it is.
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (rotation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				resizedImage = rotateImage(resizedImage, 90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				resizedImage = rotateImage(resizedImage, 180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				resizedImage = rotateImage(resizedImage, 270);
				break;
			}

			Canvas canvas = new Canvas(resizedImage);
			Paint paint = new Paint();
			paint.setColor(Color.YELLOW); // Text Color
			paint.setTextSize(14); // Text Size

			// "M" for subcontractors, "C" for everyone else.
			String User = (QCHelper.ActiveUser.IsSubContractor()) ? "M" : "C";

			// For example "<image name> || <current date time> - M", drawn in yellow at size 14
			// with its baseline 20 pixels from the top.
			String name = newImageName + " || " + QCHelper.GetCurrentDateTime() + " - " + User;
			canvas.drawText(name, 10, 20, paint);

			File imageFile = new File(PictureFile);
			OutputStream fout = new FileOutputStream(imageFile);
			resizedImage.compress(Bitmap.CompressFormat.JPEG, 90, fout);

			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new rotated bitmap and recycles the source, so callers must use only the returned
	 * bitmap, as ProcessImage does by reassigning it.
	 */
	private static Bitmap rotateImage(Bitmap src, int degree) {
		// create new matrix object
		Matrix matrix = new Matrix();
		// setup rotation degree
		matrix.postRotate(degree);
		// return new bitmap rotated using matrix
		Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		src.recycle(); // Clears Memory
		return bmp;
	}

	/**
	 * Greys every child of a button row; each child is cast to Button, so it suits only the two
	 * status rows, which hold nothing else.
	 */
	private void ResetButtons(View mView) {
		try {
			for (int i = 0; i < ((ViewGroup) mView).getChildCount(); i++) {
				View nextChild = ((ViewGroup) mView).getChildAt(i);
				nextChild.setBackgroundResource(R.drawable.button_grey);
				((Button) nextChild).setTextColor(Color.DKGRAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts every button grey, then for records that are not "New" marks the saved maker choice
	 * (Yes, No or NA) and the saved checker choice (Yes or No) with button_selected.
	 */
	private void SetButtons(Button btnContr_Yes, Button btnContr_No, Button btnContr_NA, Button btnClient_Yes, Button btnClient_No, tblQaWorkSub ptbl) {
		try {
			btnContr_Yes.setBackgroundResource(R.drawable.button_grey);
			btnContr_No.setBackgroundResource(R.drawable.button_grey);
			btnContr_NA.setBackgroundResource(R.drawable.button_grey);

			btnClient_Yes.setBackgroundResource(R.drawable.button_grey);
			btnClient_No.setBackgroundResource(R.drawable.button_grey);

			String StatCont = ptbl.Status_Cont;
			String StatClient = ptbl.Status_Client;
			if (!ptbl.CurrentStatus.equals("New")) {
				if (StatCont.equals("Yes")) {
					btnContr_Yes.setBackgroundResource(R.drawable.button_selected);
					btnContr_Yes.setTextColor(Color.WHITE);
				} else if (StatCont.equals("No")) {
					btnContr_No.setBackgroundResource(R.drawable.button_selected);
					btnContr_No.setTextColor(Color.WHITE);
				} else if (StatCont.equals("NA")) {
					btnContr_NA.setBackgroundResource(R.drawable.button_selected);
					btnContr_NA.setTextColor(Color.WHITE);
				}

				if (StatClient.equals("Yes")) {
					btnClient_Yes.setBackgroundResource(R.drawable.button_selected);
					btnClient_Yes.setTextColor(Color.WHITE);
				} else if (StatClient.equals("No")) {
					btnClient_No.setBackgroundResource(R.drawable.button_selected);
					btnClient_No.setTextColor(Color.WHITE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A maker choice marks the record Modified and Completed with a fresh check time, and
	 * highlights the clicked button with button_set, the style used for choices made in this
	 * session. Nothing is stored until SaveAllItems.
	 */
	private void SetContrStat(Button btnContrStat, tblQaWorkSub ptbl, String Stat) {
		try {

			ptbl.Modified = "Yes";
			ptbl.Status_Cont = Stat;
			ptbl.ChkdDate = QCHelper.GetCurrentDateTime();
			ptbl.CurrentStatus = "Completed";

			btnContrStat.setBackgroundResource(R.drawable.button_set);
			btnContrStat.setTextColor(Color.WHITE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A checker choice marks the record Modified with a fresh check time; "Yes" makes it Closed,
	 * any other value makes it Re-Open. Like the maker choice, it changes only the in-memory
	 * record.
	 */
	private void SetClientStat(Button btnClientStat, tblQaWorkSub ptbl, String Stat) {

		try {

			ptbl.Modified = "Yes";
			ptbl.Status_Client = Stat;
			ptbl.ChkdDate = QCHelper.GetCurrentDateTime();

			btnClientStat.setBackgroundResource(R.drawable.button_set);
			btnClientStat.setTextColor(Color.WHITE);

			if (Stat.equals("Yes")) {
				ptbl.CurrentStatus = "Closed";

			} else {
				ptbl.CurrentStatus = "Re-Open";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void SaveRecord(tblQaWorkSub tblQaSub) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			// A local list, separate from the field of the same name, that opens the project
			// database just to update this one record.
			tblQaWorkSubArrayList ptblQaSubList = new tblQaWorkSubArrayList(this);
			ptblQaSubList.open();
			ptblQaSubList.UpdateQaWorkSub(tblQaSub);
			ptblQaSubList.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads from the master database; an empty string is returned when the lookup throws
	 * SQLException.
	 */
	private String GetCheckItemName(int CheckID) {
		// Returns the check item's name
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		tblChkListItem ptbl = null;
		String Name = "";

		try {
			tblChkListItemArrayList ptblList = new tblChkListItemArrayList(this);
			ptblList.open();
			ptbl = ptblList.GetSingleRec(CheckID);
			ptblList.close();
			Name = ptbl.ItemName;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return Name;

	}

}
