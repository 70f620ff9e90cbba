package com.garbemex.qcop;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.garbemex.classes.QCHelper;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker

        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it

        DatePickerDialog dtPickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);

        // The minimum is the current time, so days before today cannot be picked.
        dtPickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());

        return dtPickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        //Store as the expiry date in dd/MM/yyyy form
        month += 1; //add 1 as month start from Zero
        String sDay = "0" + day;
        if (sDay.length() > 2){
            sDay = sDay.substring(1);
        }

        String sMonth = "0" + month;
        if (sMonth.length() > 2){
            sMonth = sMonth.substring(1);
        }

        // Month 0 from the picker becomes 1, so the seventh of January gives "07/01/2024" for the
        // year 2024.
        QCHelper.SetExpDate(sDay + "/" + sMonth + "/" + year);

    }
}
