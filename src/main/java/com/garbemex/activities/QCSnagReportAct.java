/*
 * Lists the snag records of the project database as one card each and lets the user act on them
 * according to their role. onCreate fills the flats filter. onResume, a flat choice or any save
 * then calls PrepareAndExecute, which queries the list and starts an ExecReportAsync that builds
 * each card in the background and publishes it to the UI thread. Every table helper opens the file
 * named by the shared QCHelper.PathFileDbQCop, so each method sets that path just before it opens
 * a table. The card buttons lead to SetStatus and SaveSnag, to ConfirmDelete and DeleteRec, or to
 * other screens. The camera runs TakePhotos, then onActivityResult, InsertImageToTable and
 * ProcessImage, and the pending photo's fields survive a recreation.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.tblDefAuditTrailArrayList;
import com.garbemex.tables.tblDefects;
import com.garbemex.tables.tblDefectsArrayList;
import com.garbemex.tables.tblLevel1ArrayList;
import com.garbemex.tables.tblLevel2ArrayList;
import com.garbemex.tables.tblLevel3;
import com.garbemex.tables.tblLevel3ArrayList;
import com.garbemex.tables.tblLevel4ArrayList;
import com.garbemex.tables.tblLevel5ArrayList;
import com.garbemex.tables.tblLevel6ArrayList;
import com.garbemex.tables.tblPivotSnagImage;
import com.garbemex.tables.tblPivotSnagImageArrayList;
import com.garbemex.tables.tblUsers;
import com.garbemex.tables.tblUsersArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Report tab of the Snag task: the snags of the selected location (or, in Snag_Pending, the ones
 * QCHelper.QryWhere selects), one card each, with the actions the user's role allows.
 */
public class QCSnagReportAct extends Activity {

	/**
	 * Set to this same activity in onCreate; the card builder takes contexts from it.
	 */
	private Activity _activity;
	/**
	 * The load that is running, if any. PrepareAndExecute cancels it before it starts another, so
	 * an older load stops adding cards.
	 */
	private ExecReportAsync _ReportTask;
	/**
	 * The for-each in doInBackground reads this reference once, when it starts. A later
	 * PrepareAndExecute that assigns a new list therefore leaves the list an older load walks
	 * unchanged.
	 */
	private tblDefectsArrayList ptblDefectsArray;
	LinearLayout LL_Rpt_Details;
	/**
	 * The role flags are read from QCHelper.ActiveUser once, when the activity object is
	 * constructed. QCHelper.ActiveUser must be set before this screen starts, and a change of user
	 * only shows in a new instance.
	 */
	boolean IsMngmnt = QCHelper.ActiveUser.IsManagement();
	boolean IsQuality = QCHelper.ActiveUser.IsQuality();
	boolean IsConsultant = QCHelper.ActiveUser.IsConsultant();
	boolean IsContractor = QCHelper.ActiveUser.IsSubContractor();
	boolean IsMaker = QCHelper.ActiveUser.IsMaker();
	boolean IsCRM = QCHelper.ActiveUser.IsCRM();
	boolean IsOpHead = QCHelper.ActiveUser.IsOpHead();
	boolean IsProjHead = QCHelper.ActiveUser.IsProjectHead();
	/**
	 * onActivityResult compares against this code to tell the camera result started by TakePhotos
	 * from any other.
	 */
	private final static int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
	/**
	 * Full path of the file the camera writes to; ProcessImage later reads and overwrites this
	 * same file.
	 */
	private String PictureFile = "";
	/**
	 * Id and name that GetFileName makes for the pending photo. InsertImageToTable stores both,
	 * and ProcessImage stamps the name onto the picture.
	 */
	private int newImageId = 0;
	private String newImageName = "";
	/**
	 * Snag the pending photo belongs to. TakePhotos sets it before GetFileName runs, because
	 * GetFileName reads its DfctID and TabID.
	 */
	private tblDefects ptblDefects;
	/**
	 * Not saved in onSaveInstanceState, so it is null after a recreation.
	 */
	private ImageView ivGallery;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcsnagreport);
		// After a recreation while the camera is open, onActivityResult needs the photo's fields back.
		if (savedInstanceState != null) {
			ptblDefects = (tblDefects) savedInstanceState.getSerializable("ptblDefects");
			PictureFile = savedInstanceState.getString("PictureFile");
			newImageId = savedInstanceState.getInt("newImageId");
			newImageName = savedInstanceState.getString("newImageName");
		}

		// The card builder reads _activity, so this must be set before the first load, which
		// onResume starts.
		this._activity = this;

		// This only fills the spinner. The spinner's listener ignores its first selection, so the
		// first load of the list comes from onResume.
		AddFlatsToFilter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones onCreate restores. putSerializable needs tblDefects to implement
		// Serializable.
		super.onSaveInstanceState(outState);
		outState.putSerializable("ptblDefects", ptblDefects);
		outState.putString("PictureFile", PictureFile);
		outState.putInt("newImageId", newImageId);
		outState.putString("newImageName", newImageName);
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Enabled first so that only the Snag_Pending branch leaves it disabled.
		Spinner cmb = (Spinner) findViewById(R.id.cmbRptSnagFlats);
		cmb.setEnabled(true);

		// Both branches load the list; the pending-task mode differs only in locking the flats
		// filter.
		if (QCHelper.TaskSelected.equals("Snag_Pending")) {
			cmb.setEnabled(false);
			// Reloading on every resume shows changes made on the screens this one starts, such as
			// the reassign screen, once the user returns.
			PrepareAndExecute();
		} else {
			PrepareAndExecute();
		}
	}

	/**
	 * The role filter of the Snag task, without a leading AND: contractors and makers see what is
	 * intimated or reassigned to them, reviewer roles what they raised, other users what they
	 * raised or were intimated about.
	 */
	private String GetRoleCondition() {
		// The user id goes into the SQL text as a plain number. For example, a contractor with uid
		// 42 gets "(IntimatedTo=42 OR ReAssignedTo=42)".
		long myuid = QCHelper.ActiveUser.uid;
		String RoleCondition;
		// A user flagged for several roles takes the first branch that matches, so the reviewer
		// roles take precedence over contractor and maker.
		if (IsMngmnt || IsConsultant || IsQuality || IsOpHead || IsProjHead || IsCRM) {
			RoleCondition = "RaisedBy=" + myuid;
		} else if (IsContractor || IsMaker) {
			RoleCondition = "(IntimatedTo=" + myuid + " OR ReAssignedTo=" + myuid + ")";
		} else {
			RoleCondition = "(RaisedBy=" + myuid + " OR IntimatedTo=" + myuid + ")";
		}
		return RoleCondition;
	}

	private void AddFlatsToFilter() {

		// Flats are level 3 names read from the project database.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		Spinner flatSpn = (Spinner) findViewById(R.id.cmbRptSnagFlats);

		String FlatCondition;
		// In the pending mode the flats are filtered with the same text as the list itself.
		if (QCHelper.TaskSelected.equals("Snag_Pending")) {
			FlatCondition = QCHelper.QryWhere;
		} else {
			FlatCondition = GetRoleCondition();
		}

		tblLevel3ArrayList items = new tblLevel3ArrayList(this);
		// On any failure the exception is only printed and the spinner is still built, holding at
		// least the placeholder.
		try {
			items.open();
			items.GetFlats(FlatCondition);
			items.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A placeholder with level3ID 0 is put at index 0 so that the spinner starts with no filter.
		tblLevel3 dummyItem = new tblLevel3();
		dummyItem.level3ID = 0;
		dummyItem.level3Name = "Select";
		items.add(0, dummyItem);

		ArrayAdapter<tblLevel3> spinnerArrayAdapter = new ArrayAdapter<tblLevel3>(this, android.R.layout.simple_spinner_item, items);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flatSpn.setAdapter(spinnerArrayAdapter);
		flatSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Android calls onItemSelected once after the adapter is set, without any user action.
			// The flag drops that call so the list is not loaded a second time next to onResume's
			// load.
			boolean isFirstTime = true;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (isFirstTime == false) {
					PrepareAndExecute();
				}
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Runs on the UI thread. It queries the snags for the current mode and flat, clears the list
	 * view, cancels any running load and either starts a new one or shows a toast. For example, a
	 * management user with uid 42 and a flat with level3ID 7 gives the filter " AND RaisedBy=42
	 * AND Level3ID=7".
	 */
	private synchronized void PrepareAndExecute() {

		String QryWhere = "";

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		Spinner flatSpn = (Spinner) findViewById(R.id.cmbRptSnagFlats);
		String ApndCondition = "";
		tblLevel3 SelectedFlat = (tblLevel3) flatSpn.getSelectedItem();
		// The placeholder has level3ID 0, so "Select" adds no flat condition; a null selection is
		// handled the same way.
		if (SelectedFlat != null && SelectedFlat.level3ID > 0) {
			ApndCondition = " AND Level3ID=" + SelectedFlat.level3ID;
		}

		// A new list object each time, so a load that is still running keeps walking the old one.
		ptblDefectsArray = new tblDefectsArrayList(this);
		try {
			ptblDefectsArray.open();

			// In the pending-task mode the filter comes from QCHelper.QryWhere and the flats
			// spinner is ignored; onResume disables the spinner for the same reason.
			if (QCHelper.TaskSelected.equals("Snag_Pending")) {
				QryWhere = QCHelper.QryWhere;
				ptblDefectsArray.QueryGetPendingForAction(QryWhere);
			} else {
				// QuerySelectAll4SelectedLocation appends this text straight after the level
				// condition, so it must start with " AND".
				QryWhere = " AND " + GetRoleCondition() + ApndCondition;
				ptblDefectsArray.QuerySelectAll4SelectedLocation(QryWhere);
			}
			ptblDefectsArray.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout LL_Rpt_SnagListMain = (LinearLayout) findViewById(R.id.LL_Rpt_SnagListMain);
		// The cards an old load has already published are removed here. onProgressUpdate drops any
		// it publishes after the cancel.
		LL_Rpt_SnagListMain.removeAllViews();
		// A load still running for the earlier list adds no more cards to it.
		if (_ReportTask != null) _ReportTask.cancel(false);

		RelativeLayout prgRptSnagLoadPanel = (RelativeLayout) findViewById(R.id.loadingPanelSnag);
		// A failed query also leaves the list empty, so it produces the same toast as finding no
		// match.
		if (ptblDefectsArray.size() == 0) {
			// QCHelper.level1ID > 0 is taken to mean that a location was chosen. Outside the
			// pending mode, with no location chosen, the user is asked to pick one.
			if (QCHelper.level1ID > 0 || QCHelper.TaskSelected.equals("Snag_Pending")) {
				Toast.makeText(getApplicationContext(), "No Record Found !!", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getApplicationContext(), "Please select a location and try.", Toast.LENGTH_LONG).show();
			}
			prgRptSnagLoadPanel.setVisibility(View.GONE);
		} else {

			// Done hides the panel when the task ends normally. A cancelled AsyncTask does not
			// call onPostExecute, so the next PrepareAndExecute sets the panel itself.
			prgRptSnagLoadPanel.setVisibility(View.VISIBLE);
			_ReportTask = new ExecReportAsync();
			_ReportTask.execute(true, true, true);
		}
	}

	/**
	 * doInBackground builds one card per snag and hands each to onProgressUpdate, which adds it on
	 * the UI thread. Cards therefore appear while later ones are still being built, and
	 * onPostExecute only hides the loading panel.
	 */
	public class ExecReportAsync extends AsyncTask<Boolean, LinearLayout, Integer> {

		protected Integer doInBackground(Boolean... args) {

			String exMsg = "";
			// Read once for the whole load and compared with the RaisedBy, IntimatedTo and
			// ReAssignedTo fields of each snag.
			long myuid = QCHelper.ActiveUser.uid;

			// Each card is built under the screen's lock, which PrepareAndExecute holds while it
			// switches the shared database path and lists again; a load that it cancelled stops
			// before its next card.
			for (tblDefects tbl : ptblDefectsArray) synchronized (QCSnagReportAct.this) {
				if (isCancelled()) break;

				// Closed snags are not shown to contractors and makers.
				if ("Closed".equals(tbl.Status) && (IsContractor || IsMaker)) {
					continue;
				}

				try {
					// Final so the click listeners below can read the card's tag. This local hides
					// the field with the same name.
					final LinearLayout LL_Rpt_Details = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams LLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					// These int sizes and margins are in pixels, not density-independent units.
					LLParams.setMargins(10, 25, 10, 0);
					LL_Rpt_Details.setLayoutParams(LLParams);
					LL_Rpt_Details.setOrientation(LinearLayout.HORIZONTAL);
					LL_Rpt_Details.setBackgroundResource(R.drawable.border_shadow_rectangle);
					// The record is stored as the card's tag and every listener reads it back from
					// there, so all actions on a card act on the same record.
					LL_Rpt_Details.setTag(tbl);

					// A 25-pixel strip on the left edge of the card, the same colour for every
					// status.
					View view_color_strip = new View(_activity);
					LinearLayout.LayoutParams view_color_strip_Params = new LinearLayout.LayoutParams(25,
							LayoutParams.MATCH_PARENT);
					view_color_strip_Params.setMargins(0, 0, 0, 5);
					view_color_strip.setLayoutParams(view_color_strip_Params);
					view_color_strip.setBackgroundColor(Color.parseColor("#990000"));

					View view_verticalLine = new View(_activity);
					LinearLayout.LayoutParams view_verticalLine_Params = new LinearLayout.LayoutParams(4,
							LayoutParams.MATCH_PARENT);
					view_verticalLine_Params.setMargins(0, 20, 10, 20);
					view_verticalLine.setLayoutParams(view_verticalLine_Params);
					view_verticalLine.setBackgroundColor(Color.parseColor("#cccccc"));

					LinearLayout LL_Boundaries = new LinearLayout(_activity.getApplicationContext());
					LinearLayout.LayoutParams LL_Boundaries_Params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					LL_Boundaries_Params.leftMargin = 10;
					LL_Boundaries_Params.rightMargin = 10;
					LL_Boundaries_Params.bottomMargin = 15;
					LL_Boundaries.setLayoutParams(LL_Boundaries_Params);
					LL_Boundaries.setOrientation(LinearLayout.VERTICAL);

					// ---------- Id / Status / Date row ----------
					LinearLayout LL_tab_flatNo_DateChked = new LinearLayout(_activity.getApplicationContext());
					LL_tab_flatNo_DateChked.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					LL_tab_flatNo_DateChked.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_tab_flatNo = new TextView(_activity.getApplicationContext());
					txt_tab_flatNo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_tab_flatNo.setTypeface(txt_tab_flatNo.getTypeface(), Typeface.BOLD);
					txt_tab_flatNo.setTextColor(Color.BLUE);

					TextView txt_Status = new TextView(_activity.getApplicationContext());
					// Every status TextView gets the same id 2, so the id does not tell cards apart.
					txt_Status.setId(2);
					txt_Status.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					//noinspection deprecation
					txt_Status.setTextAppearance(_activity.getApplicationContext(),
							android.R.style.TextAppearance_Small);

					TextView txt_DateChecked = new TextView(_activity.getApplicationContext());
					LinearLayout.LayoutParams DateChk_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1);
					txt_DateChecked.setGravity(Gravity.RIGHT);
					txt_DateChecked.setLayoutParams(DateChk_params);
					txt_DateChecked.setTextSize(10);
					txt_DateChecked.setTextColor(Color.BLACK);

					// ---------- Defect row ----------
					LinearLayout LL_tab_Defect = new LinearLayout(_activity.getApplicationContext());
					LL_tab_Defect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_Defect.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_Defect = new TextView(_activity.getApplicationContext());
					txt_Defect.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT, 1));
					txt_Defect.setTextSize(12);
					txt_Defect.setTextColor(Color.BLACK);

					// ---------- Location row ----------
					LinearLayout LL_tab_LocName = new LinearLayout(_activity.getApplicationContext());
					LL_tab_LocName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_LocName.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_LocName = new TextView(_activity.getApplicationContext());
					txt_LocName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_LocName.setTextSize(11);
					txt_LocName.setTextColor(Color.BLACK);

					// ---------- Notes row ----------
					LinearLayout LL_tab_Notes = new LinearLayout(_activity.getApplicationContext());
					LL_tab_Notes.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_Notes.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_Notes_value = new TextView(_activity.getApplicationContext());
					txt_Notes_value.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_Notes_value.setTextSize(11);
					txt_Notes_value.setTextColor(Color.BLACK);

					// ---------- Last Updated by row ----------
					LinearLayout LL_tab_LastUpdated = new LinearLayout(_activity.getApplicationContext());
					LL_tab_LastUpdated.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					LL_tab_LastUpdated.setOrientation(LinearLayout.HORIZONTAL);

					TextView txt_LastUpdated = new TextView(_activity.getApplicationContext());
					txt_LastUpdated.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 1));
					txt_LastUpdated.setTextSize(11);
					txt_LastUpdated.setTextColor(Color.BLACK);

					// ---------- Photo row ----------
					LinearLayout rowI = new LinearLayout(_activity.getApplicationContext());
					rowI.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowI.setOrientation(LinearLayout.HORIZONTAL);
					rowI.setPadding(0, 5, 0, 5);

					// Shown by default. It is hidden further down when the snag has no photo rows,
					// and onActivityResult shows it again after a capture.
					final ImageView ivShowPhotos = new ImageView(_activity.getApplicationContext());
					LinearLayout.LayoutParams paramsIP = new LinearLayout.LayoutParams(100, LayoutParams.FILL_PARENT);
					paramsIP.leftMargin = 15;
					ivShowPhotos.setLayoutParams(paramsIP);
					ivShowPhotos.setImageResource(R.drawable.gallery_icon);
					ivShowPhotos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								ShowPhotos(tblSnag);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// Enabled by default; the role rules further down turn it off wherever the
					// user may not add photos.
					final ImageView ivCamera = new ImageView(_activity.getApplicationContext());
					LinearLayout.LayoutParams paramsIC = new LinearLayout.LayoutParams(100, LayoutParams.FILL_PARENT);
					paramsIC.leftMargin = 5;
					ivCamera.setLayoutParams(paramsIC);
					ivCamera.setImageResource(R.drawable.camera_rec);
					ivCamera.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								// The gallery icon is passed along so it can be made visible once
								// the photo is saved.
								TakePhotos(tblSnag, ivShowPhotos);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// ---------- Action row ----------
					LinearLayout rowD = new LinearLayout(_activity.getApplicationContext());
					// Each action button sits in its own wrapper with weight 1. Every card builds
					// all five, but only the wrappers that the role rules add to rowD appear.
					rowD.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					rowD.setOrientation(LinearLayout.HORIZONTAL);
					rowD.setPadding(0, 5, 0, 5);

					LinearLayout rowDelete = new LinearLayout(_activity.getApplicationContext());
					rowDelete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowDelete.setOrientation(LinearLayout.HORIZONTAL);
					rowDelete.setGravity(Gravity.LEFT);

					LinearLayout rowComplete = new LinearLayout(_activity.getApplicationContext());
					rowComplete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowComplete.setOrientation(LinearLayout.HORIZONTAL);
					rowComplete.setGravity(Gravity.RIGHT);

					LinearLayout rowReAssign = new LinearLayout(_activity.getApplicationContext());
					rowReAssign.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowReAssign.setOrientation(LinearLayout.HORIZONTAL);
					rowReAssign.setGravity(Gravity.RIGHT);

					LinearLayout rowReOpen = new LinearLayout(_activity.getApplicationContext());
					rowReOpen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowReOpen.setOrientation(LinearLayout.HORIZONTAL);
					rowReOpen.setGravity(Gravity.RIGHT);

					LinearLayout rowClose = new LinearLayout(_activity.getApplicationContext());
					rowClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
					rowClose.setOrientation(LinearLayout.HORIZONTAL);
					rowClose.setGravity(Gravity.RIGHT);

					// The five buttons share one style apart from their colours. Clearing the
					// minimum sizes and the transformation method lets the padding set the size
					// and keeps the text in its own case.
					final Button btnDelete = new Button(_activity.getApplicationContext());
					btnDelete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnDelete.setBackgroundResource(R.drawable.button_brown);
					btnDelete.setTextColor(Color.parseColor("#833524"));
					btnDelete.setText("Delete");
					btnDelete.setTextSize(12f);
					btnDelete.setMinHeight(0);
					btnDelete.setMinimumHeight(0);
					btnDelete.setMinWidth(0);
					btnDelete.setMinimumWidth(0);
					btnDelete.setPadding(50, 20, 50, 20);
					btnDelete.setTransformationMethod(null);
					btnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								ConfirmDelete(tblSnag);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Button btnComplete = new Button(_activity.getApplicationContext());
					btnComplete.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnComplete.setBackgroundResource(R.drawable.button_grey);
					btnComplete.setTextColor(Color.BLACK);
					btnComplete.setText("Completed");
					btnComplete.setTextSize(12f);
					btnComplete.setMinHeight(0);
					btnComplete.setMinimumHeight(0);
					btnComplete.setMinWidth(0);
					btnComplete.setMinimumWidth(0);
					btnComplete.setPadding(50, 20, 50, 20);
					btnComplete.setTransformationMethod(null);
					btnComplete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());

								// Completed is saved only after a photo taken since the last sync;
								// otherwise nothing changes and the user is asked for one.
								if (CheckIfPhotoTaken(tblSnag) == true) {
									SetStatus(tblSnag, "Completed");
								} else {
									Toast.makeText(getApplicationContext(), "Please take a Photo.", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Button btnReAssign = new Button(_activity.getApplicationContext());
					btnReAssign.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnReAssign.setBackgroundResource(R.drawable.button_grey);
					btnReAssign.setTextColor(Color.BLACK);
					btnReAssign.setText("ReAssign");
					btnReAssign.setTextSize(12f);
					btnReAssign.setMinHeight(0);
					btnReAssign.setMinimumHeight(0);
					btnReAssign.setMinWidth(0);
					btnReAssign.setMinimumWidth(0);
					btnReAssign.setPadding(50, 20, 50, 20);
					btnReAssign.setTransformationMethod(null);
					btnReAssign.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								ReAssign(tblSnag);
								// The colour stays until the list is rebuilt, which onResume does
								// when the user returns from the reassign screen.
								btnReAssign.setBackgroundColor(Color.parseColor("#0D4D42")); // Relax Teal
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Button btnReOpen = new Button(_activity.getApplicationContext());
					btnReOpen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnReOpen.setBackgroundResource(R.drawable.button_grey);
					btnReOpen.setTextColor(Color.BLACK);
					btnReOpen.setText("ReOpen");
					btnReOpen.setTextSize(12f);
					btnReOpen.setMinHeight(0);
					btnReOpen.setMinimumHeight(0);
					btnReOpen.setMinWidth(0);
					btnReOpen.setMinimumWidth(0);
					btnReOpen.setPadding(50, 20, 50, 20);
					btnReOpen.setTransformationMethod(null);
					btnReOpen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								// Re-Open is not saved here; SetStatus first opens the comment
								// dialog.
								SetStatus(tblSnag, "Re-Open");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					final Button btnClose = new Button(_activity.getApplicationContext());
					btnClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					btnClose.setBackgroundResource(R.drawable.button_grey);
					btnClose.setTextColor(Color.BLACK);
					btnClose.setText("Close");
					btnClose.setTextSize(12f);
					btnClose.setMinHeight(0);
					btnClose.setMinimumHeight(0);
					btnClose.setMinWidth(0);
					btnClose.setMinimumWidth(0);
					btnClose.setPadding(50, 20, 50, 20);
					btnClose.setTransformationMethod(null);
					btnClose.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								tblDefects tblSnag = ((tblDefects) LL_Rpt_Details.getTag());
								SetStatus(tblSnag, "Closed");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					// -------------------------------------------------------
					txt_tab_flatNo.setText(String.valueOf(tbl.TabID) + "/" + String.valueOf(tbl.DfctID));

					// A null Status makes the equals calls below throw, and the catch at the end
					// then skips the card with a toast.
					String RAStatus = tbl.Status;
					txt_Status.setText(RAStatus);
					// A status not listed below keeps the default text colour.
					if (RAStatus.equals("Closed"))
						txt_Status.setTextColor(Color.GREEN);
					else if (RAStatus.equals("Pending") || RAStatus.equals("Overdue")) {
						// Pending items are shown as overdue
						txt_Status.setText("Overdue");
						// Only the label changes; the record still holds Pending, and the rules
						// below test the stored value.
						txt_Status.setTextColor(Color.RED);
					} else if (RAStatus.equals("New")) {
						txt_Status.setTextColor(Color.BLUE);
					} else if (RAStatus.equals("Re-Open")) {
						txt_Status.setTextColor(Color.MAGENTA);
					} else if (RAStatus.equals("Completed")) {
						txt_Status.setTextColor(Color.YELLOW);
					} else if (RAStatus.equals("Conditional")) {
						txt_Status.setTextColor(Color.GRAY);
					}
					// ChkdDate is shown exactly as stored.
					txt_DateChecked.setText(tbl.ChkdDate);
					// String concatenation writes a null part as "null", for example "Walls: null:
					// Crack".
					txt_Defect.setText(tbl.MainItm + ": " + tbl.SubItm + ": " + tbl.Defect);
					// Opens up to six level tables for each card.
					txt_LocName.setText(MakeLocation(tbl.Level1ID, tbl.Level2ID, tbl.Level3ID,
							tbl.Level4ID, tbl.Level5ID, tbl.Level6ID));
					txt_Notes_value.setText("Notes : " + tbl.Notes);

					// FindLastUpdatedBy switches the shared path to the master database;
					// PhotoAttached, the next helper called, sets it back to the project database.
					String lastUpdateName = FindLastUpdatedBy(tbl.ChkdBy);
					txt_LastUpdated.setText("Last updated by: " + lastUpdateName);

					// Each card queries the image table once here.
					if (PhotoAttached(tbl) == false) {
						// An empty gallery icon is hidden, so a tap on it never leads to the "No
						// Photo found." toast.
						ivShowPhotos.setVisibility(View.GONE);
					}

					// -------------------------------------------------------
					// Offer the actions that fit the user type and the record state
					boolean IsOpenForWork = RAStatus.equals("New") || RAStatus.equals("Re-Open")
							|| RAStatus.equals("Overdue") || RAStatus.equals("Pending");
					// IsOpenForWork without Re-Open. It gates ReAssign, so a reopened snag offers
					// no ReAssign on this screen.
					boolean IsNewOrOverdue = RAStatus.equals("New") || RAStatus.equals("Overdue")
							|| RAStatus.equals("Pending");
					// NewRec "Yes" marks a row that is not yet synced. Only such New rows offer
					// Delete, which is the same condition DeleteRec relies on.
					boolean IsUnsyncedNew = RAStatus.equals("New") && "Yes".equals(tbl.NewRec);

					if (IsMngmnt || IsConsultant || IsQuality || IsOpHead || IsProjHead || IsCRM) {
						// These roles only view snags, except deleting one they raised that is
						// not synced yet.
						ivCamera.setEnabled(false);
						// Example: a management user with uid 42 sees Delete only on a New,
						// unsynced snag whose RaisedBy is 42, and never gets the camera.
						if (tbl.RaisedBy == myuid && IsUnsyncedNew) {
							rowD.addView(rowDelete);
						}
					} else if (IsContractor || IsMaker) {

						// The camera stays enabled together with Completed, so the user can take
						// the photo that Completed requires.
						if (IsOpenForWork && ((tbl.IntimatedTo == myuid) || (tbl.ReAssignedTo == myuid))) {
							rowD.addView(rowComplete);
						} else {
							ivCamera.setEnabled(false);
						}

					} else {

						// Example: a user named in IntimatedTo, with ReAssignedTo 0 on a New snag,
						// sees only ReAssign and has no camera. Once the snag is reassigned and
						// marked Completed, the same user sees ReOpen and Close.
						if (RAStatus.equals("Closed")) {
							ivCamera.setEnabled(false);
						} else if (tbl.RaisedBy == myuid) {
							if (IsUnsyncedNew) {
								rowD.addView(rowDelete);
							} else if (RAStatus.equals("Completed") || RAStatus.equals("Open")) {
								rowD.addView(rowReOpen);
								rowD.addView(rowClose);
							} else {
								ivCamera.setEnabled(false);
							}
						} else if (tbl.IntimatedTo == myuid && tbl.ReAssignedTo == 0 && IsNewOrOverdue) {
							ivCamera.setEnabled(false);
							rowD.addView(rowReAssign);
						} else if (tbl.IntimatedTo == myuid && tbl.ReAssignedTo > 0
								&& (RAStatus.equals("Completed") || RAStatus.equals("Open"))) {
							rowD.addView(rowReOpen);
							rowD.addView(rowClose);
						} else {
							ivCamera.setEnabled(false);
						}
					}

					// -------------------------------------------------------
					// ----- Assemble all together
					LL_Rpt_Details.addView(view_color_strip);
					// The order of these addView calls is the order of the rows on the card, from
					// the top.
					LL_Rpt_Details.addView(view_verticalLine);
					LL_Rpt_Details.addView(LL_Boundaries);

					LL_Boundaries.addView(LL_tab_flatNo_DateChked);
					LL_Boundaries.addView(LL_tab_Defect);
					LL_Boundaries.addView(LL_tab_LocName);
					LL_Boundaries.addView(LL_tab_Notes);
					LL_Boundaries.addView(LL_tab_LastUpdated);
					LL_Boundaries.addView(rowI);
					LL_Boundaries.addView(rowD);

					LL_tab_flatNo_DateChked.addView(txt_tab_flatNo);
					LL_tab_flatNo_DateChked.addView(txt_Status);
					LL_tab_flatNo_DateChked.addView(txt_DateChecked);

					LL_tab_Defect.addView(txt_Defect);
					LL_tab_LastUpdated.addView(txt_LastUpdated);
					LL_tab_LocName.addView(txt_LocName);
					LL_tab_Notes.addView(txt_Notes_value);

					rowI.addView(ivCamera);
					rowI.addView(ivShowPhotos);

					rowDelete.addView(btnDelete);
					rowComplete.addView(btnComplete);
					rowReOpen.addView(btnReOpen);
					rowClose.addView(btnClose);
					rowReAssign.addView(btnReAssign);

					// Hands the finished card to onProgressUpdate, which adds it on the UI thread
					// in query order.
					publishProgress(LL_Rpt_Details);

				} catch (Exception e) {
					exMsg = e.getMessage();
					// A toast must be shown from the UI thread, so the message is posted there.
					// The loop then goes on with the next snag.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
			// Returned even after a cancel. onPostExecute does not read the value.
			return 1;
		}

		@Override
		protected void onProgressUpdate(LinearLayout... item) {
			// A publish can already be queued when cancel is called, so cards from a cancelled
			// load are also dropped here.
			if (!isCancelled()) AddSingleRow(item[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs only for a load that was not cancelled.
			Done();
		}

	}

	private void Done() {

		try {
			final RelativeLayout prgRptSnagLoadPanel = (RelativeLayout) findViewById(R.id.loadingPanelSnag);
			prgRptSnagLoadPanel.setVisibility(View.GONE);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Appends the card below the ones already shown.
	 */
	private void AddSingleRow(LinearLayout newRow) {

		try {
			final LinearLayout LL_Rpt_SnagListMain = (LinearLayout) findViewById(R.id.LL_Rpt_SnagListMain);
			LL_Rpt_SnagListMain.addView(newRow);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Looks up the name of each level whose id is above 0 and joins the names with "->", for
	 * example "L1->L2->L3". A level with id 0 is skipped, and a failed lookup adds nothing. If
	 * Level1ID is 0 but a deeper level is set, the text starts with "->".
	 */
	private String MakeLocation(long lLevel1ID, long lLevel2ID, long lLevel3ID,
			long lLevel4ID, long lLevel5ID, long lLevel6ID) {

		String fullLocation = "";
		String cons = "";
		String QryWhere = "";

		// Each GetLevelName call receives a where text with a leading space, such as "
		// Level3ID=7".
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		if (lLevel1ID > 0) {
			QryWhere = " Level1ID=" + lLevel1ID;

			tblLevel1ArrayList level1 = new tblLevel1ArrayList(this);
			try {
				level1.open();
				cons = level1.GetLevelName(QryWhere);
				fullLocation = fullLocation + cons;
				level1.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel2ID > 0) {
			QryWhere = " Level2ID=" + lLevel2ID;

			tblLevel2ArrayList level2 = new tblLevel2ArrayList(this);
			try {
				level2.open();
				cons = level2.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level2.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel3ID > 0) {
			QryWhere = " Level3ID=" + lLevel3ID;

			tblLevel3ArrayList level3 = new tblLevel3ArrayList(this);
			try {
				level3.open();
				cons = level3.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level3.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel4ID > 0) {
			QryWhere = " Level4ID=" + lLevel4ID;

			tblLevel4ArrayList level4 = new tblLevel4ArrayList(this);
			try {
				level4.open();
				cons = level4.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level4.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel5ID > 0) {
			QryWhere = " Level5ID=" + lLevel5ID;

			tblLevel5ArrayList level5 = new tblLevel5ArrayList(this);
			try {
				level5.open();
				cons = level5.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level5.close();
			} catch (SQLException e) {
			}
		}

		if (lLevel6ID > 0) {
			QryWhere = " Level6ID=" + lLevel6ID;

			tblLevel6ArrayList level6 = new tblLevel6ArrayList(this);
			try {
				level6.open();
				cons = level6.GetLevelName(QryWhere);
				fullLocation = fullLocation + "->" + cons;
				level6.close();
			} catch (SQLException e) {
			}
		}

		return fullLocation;
	}

	/**
	 * Finishes this activity, which returns the user to the screen below it.
	 */
	public void btnSnagGoHome_click(View v) {
		finish();
	}

	/**
	 * A status change needs a photo taken since the last sync: an image row of this snag still
	 * flagged New='Y'.
	 */
	protected boolean CheckIfPhotoTaken(tblDefects tblSnag) {
		boolean isPhotoAvailable = false;

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		try {
			tblPivotSnagImageArrayList images = new tblPivotSnagImageArrayList(this);
			images.open();
			// Reads every new image row of the project and filters them here by PrjID, TabID and
			// DfctID. A single match is enough.
			images.querySelectAllNewRecordsAreYes();
			images.close();

			for (tblPivotSnagImage img : images) {
				if (img.PrjID == tblSnag.PrjID && img.TabID == tblSnag.TabID && img.DfctID == tblSnag.DfctID) {
					isPhotoAvailable = true;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return isPhotoAvailable;
	}

	/**
	 * Looks up ChkdBy in the master user table. When several rows come back, the last one's name
	 * is used. No rows or a failure gives an empty name, which shows as "Last updated by: ".
	 */
	private String FindLastUpdatedBy(int encodedCkhdBy) {

		// The master database is selected here, and the next helper call must switch back to the
		// project database.
		QCHelper.PathFileDbQCop = QCHelper.PathMasterDbQCop;

		String ChkdByFullName = "";
		tblUsersArrayList ptblUserArray = new tblUsersArrayList(this);
		try {
			ptblUserArray.open();
			ptblUserArray.GetUserDetails(encodedCkhdBy);
			ptblUserArray.close();

			for (tblUsers tuser : ptblUserArray) {
				ChkdByFullName = tuser.FirstName + " " + tuser.LastName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ChkdByFullName;
	}

	/**
	 * Completed and Closed are saved at once; Re-Open first asks for a comment and saves through
	 * GetNotes.
	 */
	private void SetStatus(tblDefects tblSnag, String status) {

		if (status.equals("Re-Open")) {
			GetNotes(tblSnag);
			return;
		} else if (status.equals("Closed")) {
			tblSnag.Status = "Closed";
			// Closing also stamps CloseDate and sets the Closed flag to "Y"; Completed changes
			// Status only.
			tblSnag.CloseDate = QCHelper.GetCurrentDateTime();
			tblSnag.Closed = "Y";
		} else {
			tblSnag.Status = status;
		}

		SaveSnag(tblSnag);
	}

	/**
	 * Stamps the active user as the checker, marks the row Modified "Y" so the next sync uploads
	 * it, saves it and writes a snapshot to the audit trail, as QCSnagReAssignAct does. The list
	 * is then rebuilt so the card shows the new state.
	 */
	private void SaveSnag(tblDefects tblSnag) {

		// The long uid is narrowed to int for ChkdBy and UID, so an id above Integer.MAX_VALUE
		// would wrap.
		tblSnag.ChkdBy = (int) QCHelper.ActiveUser.uid;
		tblSnag.ChkdDate = QCHelper.GetCurrentDateTime();
		tblSnag.UID = (int) QCHelper.ActiveUser.uid;
		tblSnag.ChkdUser = QCHelper.ActiveUser.FirstName + " " + QCHelper.ActiveUser.LastName;
		tblSnag.Modified = "Y";

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		try {
			tblDefectsArrayList itemsList = new tblDefectsArrayList(this);
			itemsList.open();
			// The audit row is written only when UpdateWork did not throw.
			itemsList.UpdateWork(tblSnag);
			itemsList.close();

			AddAuditTrail(tblSnag);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// The list is reloaded even when the save threw, so the cards are rebuilt from what the
		// database holds.
		PrepareAndExecute();
	}

	/**
	 * Opens the audit table on the project database and passes the whole snag to addAuditTrial.
	 */
	public void AddAuditTrail(tblDefects tblSnag) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblDefAuditTrailArrayList tblAuditArrl;

		try {
			tblAuditArrl = new tblDefAuditTrailArrayList(this);

			tblAuditArrl.open();
			tblAuditArrl.addAuditTrial(tblSnag);
			tblAuditArrl.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * QCSnagReAssignAct takes the snag from QCHelper.tblSnag when it is constructed, so the field
	 * is set before the start.
	 */
	private void ReAssign(tblDefects tblSnag) {
		// The snag is handed over by reference, so changes the reassign screen makes to it are
		// visible through QCHelper.tblSnag.
		QCHelper.tblSnag = tblSnag;
		Intent nextScreen = new Intent(QCSnagReportAct.this, QCSnagReAssignAct.class);
		startActivity(nextScreen);
	}

	private void ConfirmDelete(final tblDefects tbl) {

		try {
			// Only "Yes" leads to DeleteRec. "No" only closes the dialog.
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage("Are you sure you want to delete?");
			alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DeleteRec(tbl);
				}
			});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As QCRegistrationAct.DeleteRec: only a row not yet synced (NewRec='Yes') is deleted, and
	 * only then are its audit-trail rows and image rows removed. Photo files stay on disk.
	 */
	private void DeleteRec(tblDefects defect) {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		int intID = defect.InternalID;

		tblDefectsArrayList list = new tblDefectsArrayList(this);
		try {
			list.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only a positive result from DeleteRecord goes on to remove the audit and image rows,
		// reload the list and show the toast. With 0, nothing else happens.
		int i = list.DeleteRecord(intID);
		list.close();
		if (i > 0) {
			tblDefAuditTrailArrayList list2 = new tblDefAuditTrailArrayList(this);
			try {
				list2.open();
				list2.DeleteRecord(defect);
				list2.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			tblPivotSnagImageArrayList list3 = new tblPivotSnagImageArrayList(this);
			try {
				list3.open();
				list3.DeleteRecord(defect);
				list3.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			PrepareAndExecute();
			Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts every photo row of the snag, synced or not, unlike CheckIfPhotoTaken, which sees only
	 * rows still flagged as new.
	 */
	private boolean PhotoAttached(tblDefects tblSnag) {

		boolean photoAvailable = false;

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		try {
			tblPivotSnagImageArrayList images = new tblPivotSnagImageArrayList(this);
			images.open();
			List<String> photosList = images.queryGetPhotosList(tblSnag);
			images.close();

			int cntr = photosList.size();
			if (cntr > 0) {
				photoAvailable = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return photoAvailable;
	}

	private void ShowPhotos(tblDefects tblSnag) {

		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;

		try {
			tblPivotSnagImageArrayList images = new tblPivotSnagImageArrayList(this);
			images.open();
			// The photo list is passed to QCImagesAct through QCHelper, not the Intent; QCImagesAct
			// picks the snag image table from QCHelper.TaskSelected.
			QCHelper.PhotosListToShow = images.queryGetPhotosList(tblSnag);
			images.close();

			// An empty list gives a toast instead of opening QCImagesAct.
			int cntr = QCHelper.PhotosListToShow.size();
			if (cntr > 0) {
				Intent nextScreen = new Intent(QCSnagReportAct.this, QCImagesAct.class);
				startActivity(nextScreen);
			} else {
				Toast.makeText(getApplicationContext(), "No Photo found.", Toast.LENGTH_LONG).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void TakePhotos(tblDefects tblSnag, ImageView ivPhoto) {

		ivGallery = ivPhoto;
		// ptblDefects and PictureFile are kept in fields because onActivityResult needs them to
		// insert and process the photo once the camera returns; onSaveInstanceState keeps them
		// across a recreation.
		ptblDefects = tblSnag;

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// GetFileName reads ptblDefects, so the assignment above must come first. It also sets
		// newImageId and newImageName.
		PictureFile = GetFileName();
		// FileProvider turns the file into a content Uri that the camera app may write to.
		// getUriForFile throws if the authority or the file's folder is not declared for the
		// provider.
		Uri photoUri = FileProvider.getUriForFile(this, "com.garbemex.qcop.m3m2.provider", new File(PictureFile));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
	}

	/**
	 * As QCRegistrationAct.GetFileName; on SQLException this returns "".
	 */
	private String GetFileName() {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		try {
			newImageId = QCHelper.GetNextImageId_Snag(this, ptblDefects.DfctID, ptblDefects.TabID);
			newImageName = QCHelper.GetImageNameSnag(ptblDefects, newImageId);
			// Example: a newImageName of N under PathPhotosOfProject P gives P + "/" + N on
			// Android.
			return (QCHelper.PathPhotosOfProject + File.separator + newImageName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return "";
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for any other request code are ignored.
		if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {

				try {
					// The image row is inserted before the file is processed, so the row exists
					// even if processing fails. ProcessImage catches only its IO errors; any other
					// exception reaches the catch here and is toasted.
					InsertImageToTable();
					ProcessImage();

					Toast.makeText(this, "Photo Saved", Toast.LENGTH_LONG).show();

					// ivGallery is the gallery icon of the card whose camera was tapped;
					// TakePhotos stores it so the icon can be shown here after the first photo.
					// After a recreation there is none: onResume rebuilds the cards.
					if (ivGallery != null)
						ivGallery.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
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
	 * Opens the image table on the project database and adds one row for the pending photo. A
	 * SQLException reaches onActivityResult, which then skips ProcessImage.
	 */
	private void InsertImageToTable() throws SQLException {
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		tblPivotSnagImageArrayList Imagelist = new tblPivotSnagImageArrayList(this);
		Imagelist.open();
		// Uses the id and name that GetFileName stored, so the row names the same file the camera
		// wrote.
		Imagelist.insertNewImageDataToSQLite(ptblDefects, 0, newImageId, newImageName);
		Imagelist.close();
	}

	/**
	 * As QCRegistrationAct.ProcessImage: the photo is scaled to 480 by 360, turned by its EXIF
	 * orientation, stamped with its name and time in yellow at (10, 20), and written back as JPEG
	 * at quality 90.
	 */
	private void ProcessImage() {
		try {
			Bitmap bm = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			bm = BitmapFactory.decodeFile(PictureFile, options);
			int HeightCanvas = 480;
			int WidthCanvas = 360;
			// Scaling comes before the EXIF check. A 90 or 270 degree turn therefore gives a
			// bitmap 360 wide and 480 high.
			bm = Bitmap.createScaledBitmap(bm, HeightCanvas, WidthCanvas, true);
			// The orientation is read from the camera's file before the overwrite below replaces
			// it.
			ExifInterface ei = new ExifInterface(PictureFile);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bm = rotateImage(bm, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bm = rotateImage(bm, 180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					bm = rotateImage(bm, 270);
					break;
			}
			Canvas canvas = new Canvas(bm);
			Paint PntHeader = new Paint();
			PntHeader.setColor(Color.YELLOW);
			PntHeader.setTextSize(12f);
			canvas.drawText(newImageName + " || " + QCHelper.GetCurrentDateTime(), 10, 20, PntHeader);

			File file = new File(PictureFile);
			// The scaled, stamped JPEG replaces the full-size camera file at the same path.
			FileOutputStream fOut = new FileOutputStream(file);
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
	 * Returns a new bitmap turned by the given number of degrees and recycles the source. Callers
	 * must not use the source afterwards, which is why ProcessImage reassigns bm.
	 */
	private static Bitmap rotateImage(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		source.recycle();

		return rotatedBitmap;
	}

	/**
	 * Asks for the Re-Open comment; an empty comment closes the dialog without saving. The comment
	 * replaces the snag's Notes.
	 */
	private void GetNotes(final tblDefects tblSnag) {

		try {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Comment");

			// Set an EditText view to get user input
			final EditText input = new EditText(this);
			input.setHint("Enter comment");
			alert.setView(input);
			// Not cancelable, so only OK or Cancel closes the dialog; a tap outside or the back
			// key does nothing.
			alert.setCancelable(false);

			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String ControlValue = input.getText().toString();

					// The text is not trimmed, so a comment made only of spaces still counts and
					// is saved.
					if (ControlValue.length() > 0) {
						tblSnag.Status = "Re-Open";
						tblSnag.Notes = ControlValue;

						// SaveSnag also stamps the user, marks the row modified, writes the audit
						// row and reloads the list.
						SaveSnag(tblSnag);
					}
				}
			});

			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});

			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
