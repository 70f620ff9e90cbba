/*
 * Shows a project's photos as a strip of thumbnails with one large, editable view, lets the user
 * draw strokes or place text on that view, and saves the result back over the photo file. The
 * static fields of QCHelper carry the state: the photo list, the photo folder, the selected task,
 * the draw and text mode flags, the stroke color and the note text. onResume fills the strip and
 * shows the first photo. Tapping a thumbnail shows that photo, the buttons switch modes, and
 * saving captures the view and reloads the strip. Editing and deleting are allowed only for photos
 * whose row in the task's image table is marked new, and the selected task decides which of four
 * tables is used.
 */
package com.garbemex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garbemex.classes.QCHelper;
import com.garbemex.qcop.m3m2.R;
import com.garbemex.tables.QCSQLiteDB;
import com.garbemex.tables.tblPivotChkListImageArrayList;
import com.garbemex.tables.tblPivotHsImageArrayList;
import com.garbemex.tables.tblPivotNcImageArrayList;
import com.garbemex.tables.tblPivotSnagImageArrayList;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QCImagesAct extends Activity {
	
	/**
	 * Opened by DeletePhoto from the helper in _SQLiteDB; no other method uses it.
	 */
	private SQLiteDatabase _SQLiteDatabase = null;
	/**
	 * A new helper is made in every onStart, so one exists before onResume and before any delete.
	 */
	private QCSQLiteDB _SQLiteDB;
	/**
	 * Set in onCreateContextMenu from the long-pressed view's tag and read by DeletePhoto.
	 * PicEditable declares a local of the same name that hides this field.
	 */
	String PhotoName = "";
	Button btnSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qcimages);

		FillColorNames(); 

		// Hidden until draw or text mode starts; btnClear_click hides it again.
		btnSave = (Button) findViewById(R.id.btnSaveImg);
		btnSave.setVisibility(View.GONE);
	}


	@Override
	public void onStart(){
		super.onStart();
		_SQLiteDB = new QCSQLiteDB(this.getApplicationContext());
	}

	@Override
	protected void onResume(){
		super.onResume();
		try{ LoadImageNames(); }catch(Exception ex){ ex.printStackTrace(); }
	}//end of onresume

	private void FillColorNames() {
		List<String> list = new ArrayList<String>();
		list.add("Red");
		list.add("Blue");
		list.add("Green");
		list.add("Yellow");
		list.add("White");
		Spinner cmbColor = (Spinner) findViewById(R.id.cmbColor);

		// The listener is attached before the adapter is set, so the selection made when the
		// adapter is set lands in the skipped first callback.
		cmbColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			// the spinner fires once on setup; that first selection is ignored
			boolean isFirstTime = true;
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int id, long id2) 
			{
				if (!isFirstTime) 
				{		
					try{ SetColor(); }catch(Exception e){ e.printStackTrace(); }					
				}
				// The flag is cleared after every callback, so only the very first selection is
				// skipped.
				isFirstTime = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{}
		});
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbColor.setAdapter(dataAdapter);

	}

	/**
	 * Maps the spinner's text to QCHelper.mColor. Text that matches none of the five names leaves
	 * the color unchanged. Until the user changes the selection, mColor keeps whatever value
	 * QCHelper already holds.
	 */
	private void SetColor()
	{
		String colorName = "";
		Spinner cmbColor = (Spinner) findViewById(R.id.cmbColor);
		colorName = cmbColor.getSelectedItem().toString();
		if (colorName.equals("Red")) {
			QCHelper.mColor = Color.RED;
		} else if (colorName.equals("Blue")) {
			QCHelper.mColor = Color.BLUE;
		} else if (colorName.equals("Green")) {
			QCHelper.mColor = Color.GREEN;
		} else if (colorName.equals("Yellow")) {
			QCHelper.mColor = Color.YELLOW;
		} else if (colorName.equals("White")) {
			QCHelper.mColor = Color.WHITE;
		}
	}

	/**
	 * Rebuilds the thumbnail strip from QCHelper.PhotosListToShow and then shows the first photo.
	 * It runs again after a delete or a save, so the old views are removed first to avoid
	 * duplicates. With an empty list, get(0) throws and the catch shows a toast that starts with
	 * "1. ".
	 */
	private void LoadImageNames() {
		try {

			HorizontalScrollView Scrl_Image = (HorizontalScrollView) findViewById(R.id.Scrl_Image);
			Scrl_Image.setBackgroundColor(Color.parseColor("#063F56"));
			LinearLayout LL_Images_Scrl = (LinearLayout) findViewById(R.id.LL_Images_Scrl);
			LL_Images_Scrl.removeAllViews();
			for (int i = 0; i < QCHelper.PhotosListToShow.size(); i++) {
				final ImageView iv = new ImageView(this);
				// A fixed 180 by 180 pixels, the same size GetResizePic scales to.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(180, 180);
				lp.leftMargin = 20;
				lp.topMargin = 5;
				iv.setLayoutParams(lp);
				String PicFile = QCHelper.PhotosListToShow.get(i);

				// The file name travels on the tag, and the click handler reads it back to choose
				// which photo SetImage shows.
				iv.setTag(PicFile);

				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String PicFile = (String) iv.getTag();
						SetImage(PicFile);
					}
				});

				if (PicFile != "") {
					File imgFile1 = new File(QCHelper.PathPhotosOfProject + "/" + PicFile);
					if (imgFile1.exists()) {
						Bitmap bitm = GetResizePic(imgFile1);
						iv.setImageBitmap(bitm);
					} else {
						iv.setImageResource(R.drawable.noimage);
					}
				} else {
					iv.setImageResource(R.drawable.noimage);
				}

				LL_Images_Scrl.addView(iv);
			}

			// The large view always returns to the first photo, even when a different one was just
			// saved.
			SetImage(QCHelper.PhotosListToShow.get(0));

		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(),"1. " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Decodes with inSampleSize 4, so each side is a quarter of the original; 2048x1536 becomes
	 * 512x384. The result is then stretched to 180x180, ignoring the aspect ratio. If the decode
	 * gives null, createScaledBitmap throws, and the method returns null, which leaves the
	 * thumbnail empty.
	 */
	private Bitmap GetResizePic(File pFilePath) {
		Bitmap b = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			b = BitmapFactory.decodeFile(pFilePath.getAbsolutePath(), options);
			b = Bitmap.createScaledBitmap(b, 180, 180, true);

		} catch (Exception ex) {
			ex.printStackTrace();
			b = null;
		}
		return b;
	}

	/**
	 * Decodes the file at full resolution, because the options are left at their defaults.
	 * ClearScreen runs before the new bitmap is set so strokes from the previous photo are
	 * dropped. The tag becomes the file name, which PicEditable, btnZoom_click, btnSaveImg_click
	 * and the context menu all read. When the file is missing, the tag keeps the previous photo's
	 * name.
	 */
	private void SetImage(String pFileName) {
		try {
			final TouchView imageView = (TouchView) findViewById(R.id.imageView1);

			File imgFile1 = new File(QCHelper.PathPhotosOfProject + "/" + pFileName);
			if (imgFile1.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bitmap = BitmapFactory.decodeFile(
						imgFile1.getAbsolutePath(), options);
				imageView.ClearScreen();
				imageView.setImageBitmap(bitmap);
				imageView.setTag(pFileName);
				imageView.setLongClickable(true);
				registerForContextMenu(imageView);
			} else {
				imageView.setImageResource(R.drawable.noimage);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the pressed view's tag so that DeletePhoto knows which photo to remove; the menu
	 * item reuses the view's id.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) 
	{
		PhotoName = (String) v.getTag();
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, v.getId(), 0, "Delete");
	}

	/**
	 * Only the "Delete" item is handled, and the method returns true only when it ran.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getTitle() == "Delete") {
			DeletePhoto(); 
			result = true;
		}
		return result;
	}

	/**
	 * The dialog cannot be cancelled and closes through its "Set" button. An empty note leaves
	 * QCHelper.txtToDraw as it was, so a previous note's text stays in place.
	 */
	private void AddNote() 
	{
		try 
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			LinearLayout layout = new LinearLayout(this);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText txtNote = new EditText(this);
			txtNote.setTextSize(14);
			txtNote.setHint("Notes");

			final TextView txtMsg = new TextView(this);
			txtMsg.setTextSize(10);
			txtMsg.setText("(Touch on photo where you want to display this text)");


			layout.addView(txtNote);
			layout.addView(txtMsg);
			alert.setView(layout);
			alert.setCancelable(false);
			alert.setPositiveButton("Set",new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					String txtN="";
					txtN = txtNote.getText().toString();
					if (txtN.length() > 0)
					{
						QCHelper.txtToDraw = txtN;
					}
				}
			});
			alert.show();
		} 
		catch (Exception e) 
		{ e.printStackTrace(); }
	}

	private void DeletePhoto() 
	{
		// The project database path is assigned before the database is opened, the same step
		// PicEditable takes.
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		_SQLiteDatabase = _SQLiteDB.getWritableDatabase();

		try 
		{
			int count = 0;
			// Only new rows are deleted (New='Y' for snags, 'Yes' for the other image tables, as in
			// PicEditable), so a photo that is not new keeps its row and its file.
			String rWhere = "ImageName=? AND (New='Y' OR New='Yes')";
			String[] rWhereArgs = new String[] { String.valueOf(PhotoName) };
			// Each task name and its "_Pending" form share one table. Any other task deletes
			// nothing, so count stays 0.
			String taskSelected = QCHelper.TaskSelected;

			if (taskSelected.equals("QA") || taskSelected.equals("QA_Pending"))
			{
				count = count+_SQLiteDatabase.delete("tblPivotChkListImage",rWhere , rWhereArgs);
			}

			if (taskSelected.equals("HSE") || taskSelected.equals("HSE_Pending"))
			{
				count = count+_SQLiteDatabase.delete("tblPivotHsImage", rWhere, rWhereArgs);
			}

			if (taskSelected.equals("Snag") || taskSelected.equals("Snag_Pending"))
			{
				count = count+_SQLiteDatabase.delete("tblPivotSnagImage", rWhere, rWhereArgs);
			}

			if (taskSelected.equals("Obs") || taskSelected.equals("Obs_Pending"))
			{
				count = count+_SQLiteDatabase.delete("tblPivotNcImage", rWhere, rWhereArgs);
			}

			// The helper is closed before the file and the list are changed.
			_SQLiteDB.close();

			// The file and the list entry go only when at least one row was deleted. A photo that
			// is not new gives a count of 0 and stays, with no message. List.remove(Object)
			// removes only the first matching entry.
			if (count > 0)
			{
				File imgFile1 = new File(QCHelper.PathPhotosOfProject + "/" + PhotoName);
				if (imgFile1.exists()) 
				{ imgFile1.delete(); }
				QCHelper.PhotosListToShow.remove(PhotoName);
				LoadImageNames();
			}


		} catch (Exception ex) { ex.printStackTrace(); }

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.qcimages, menu);
		return true;
	}

	/**
	 * Draw mode and text mode are set as an exclusive pair, and the save button appears only once
	 * an edit mode has started.
	 */
	public void btnDraw_click(View v)
	{
		if (PicEditable())
		{
			QCHelper.DrawStarted=true;
			QCHelper.DrawTextStarted=false;
			btnSave.setVisibility(View.VISIBLE);
		}
		else
		{
			Toast.makeText(this, "Editing not alloweed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets both modes, hides the save button and wipes the strokes; btnSaveImg_click also calls
	 * it after writing.
	 */
	public void btnClear_click(View v)
	{
			QCHelper.DrawStarted=false;
			QCHelper.DrawTextStarted=false;
			btnSave.setVisibility(View.GONE);
			
			final TouchView imageView = (TouchView) findViewById(R.id.imageView1);
			imageView.ClearScreen();	
	}

	/**
	 * Turns on text mode first and then asks for the note that is stored in QCHelper.txtToDraw.
	 */
	public void btnText_click(View v)
	{
		if (PicEditable())
		{
			QCHelper.DrawTextStarted=true;
			QCHelper.DrawStarted=false;
			btnSave.setVisibility(View.VISIBLE);
			AddNote();
		}
		else
		{
			Toast.makeText(this, "Editing not alloweed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passes the photo file to another app through ACTION_VIEW with a file Uri. Without a tag,
	 * nothing happens, and when no app can handle the intent a toast appears.
	 */
	public void btnZoom_click(View v)
	{
		TouchView touchView = (TouchView) findViewById(R.id.imageView1);

		String PhotoPath="";
		if (touchView.getTag() == null) return;
		PhotoPath = touchView.getTag().toString();
		Uri uriPic = Uri.fromFile(new File(QCHelper.PathPhotosOfProject + "/" + PhotoPath));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriPic, "image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try 
		{
			startActivity(intent);
		} 
		catch (ActivityNotFoundException ex) 
		{
			Toast.makeText(QCImagesAct.this,"No Application Available to View PDF",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Overwrites the shown photo's file with a JPEG of the view's drawing cache at quality 90. If
	 * the tag is null, the exception is caught by the last catch and nothing is written.
	 */
	public void btnSaveImg_click(View v)
	{
		TouchView touchView = (TouchView) findViewById(R.id.imageView1);
		touchView.setDrawingCacheEnabled(true);
		touchView.buildDrawingCache();

		FileOutputStream ostream;  
		try {
			String PhotoPath = touchView.getTag().toString();
			// What is on screen, strokes and text included, is captured and scaled to 480x360,
			// the view's own 4:3 shape.
			Bitmap b = Bitmap.createScaledBitmap(touchView.getDrawingCache(), 480, 360, true);
			// The file keeps its name, so the list entry and the table rows that refer to it still
			// match.
			File file = new File(QCHelper.PathPhotosOfProject + "/" + PhotoPath);
			ostream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
			ostream.flush();
			ostream.close();

			touchView.setDrawingCacheEnabled(false);
			touchView.destroyDrawingCache(); 
			
			
			// Reuses the clear handler to end edit mode, hide the save button and remove strokes
			// that are now part of the file.
			btnClear_click(btnSave);

			Toast.makeText(this, "Saved", Toast.LENGTH_LONG).show();
			// Reloading redraws the thumbnail from the edited file and shows the first photo
			// again.
			LoadImageNames();


		} 

		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}



	/**
	 * Reads the New status of the shown photo from the image table for the selected task. "Yes" or
	 * "Y" returns true. No tag, an unknown task or an SQLException leaves the status empty, so the
	 * result is false.
	 */
	private boolean PicEditable()
	{
		QCHelper.PathFileDbQCop = QCHelper.PathProjectDbQCop;
		String NewStatus="";
		boolean Res=false;
		String PhotoName="";
		TouchView touchView = (TouchView) findViewById(R.id.imageView1);
		// The tag set by SetImage names the photo; if no photo was ever set, getTag() is null and
		// editing is refused.
		if (touchView.getTag() == null) return Res;
		PhotoName = touchView.getTag().toString();
		String TaskSelected = QCHelper.TaskSelected;

		if (TaskSelected.equals("QA") || TaskSelected.equals("QA_Pending")) 
		{
			tblPivotChkListImageArrayList _tblPivotChkListImageArrayList = new tblPivotChkListImageArrayList(this);
			try 
			{
				_tblPivotChkListImageArrayList.open();
				NewStatus = _tblPivotChkListImageArrayList.GetNewStatus(PhotoName);
				_tblPivotChkListImageArrayList.close();
			}
			catch (SQLException e) 
			{ e.printStackTrace(); }
		}
		if (TaskSelected.equals("HSE") || TaskSelected.equals("HSE_Pending")) 
		{
			tblPivotHsImageArrayList _tblPivotHsImageArrayList = new tblPivotHsImageArrayList(this);
			try 
			{
				_tblPivotHsImageArrayList.open();
				NewStatus = _tblPivotHsImageArrayList.GetNewStatus(PhotoName);
				_tblPivotHsImageArrayList.close();
			}
			catch (SQLException e) 
			{ e.printStackTrace(); }
		}
		if (TaskSelected.equals("Snag") || TaskSelected.equals("Snag_Pending")) 
		{
			tblPivotSnagImageArrayList _tblPivotSnagImageArrayList = new tblPivotSnagImageArrayList(this);
			try 
			{
				_tblPivotSnagImageArrayList.open();
				NewStatus = _tblPivotSnagImageArrayList.GetNewStatus(PhotoName);
				_tblPivotSnagImageArrayList.close();
			}
			catch (SQLException e) 
			{ e.printStackTrace(); }
		}
		if (TaskSelected.equals("Obs") || TaskSelected.equals("Obs_Pending")) 
		{
			tblPivotNcImageArrayList _tblPivotNcImageArrayList = new tblPivotNcImageArrayList(this);
			try 
			{
				_tblPivotNcImageArrayList.open();
				NewStatus = _tblPivotNcImageArrayList.GetNewStatus(PhotoName);
				_tblPivotNcImageArrayList.close();	
			}
			catch (SQLException e) 
			{ e.printStackTrace(); }
		}

		if (NewStatus.equals("Yes") || NewStatus.equals("Y"))
		{
			Res=true;
		}

		return Res;
	}
}
