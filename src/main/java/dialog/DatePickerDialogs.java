package dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker starting at the given date. A pick comes back through the fragment manager's
 * result for the request key with "result_tag" Activity.RESULT_OK and the picked Date under
 * "com.lorsanor.uilibrary.date"; a cancel with "result_tag" Activity.RESULT_CANCELED.
 */
public class DatePickerDialogs extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static DatePickerDialogs newInstance(Date date, String title, String requestKey) {
        DatePickerDialogs fragment = new DatePickerDialogs();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putString("title", title);
        args.putString("request_key", requestKey);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) requireArguments().getSerializable("date"));
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(requireArguments().getString("title"));
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The time of day stays that of the starting date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) requireArguments().getSerializable("date"));
        calendar.set(year, month, dayOfMonth);
        Bundle result = new Bundle();
        result.putInt("result_tag", Activity.RESULT_OK);
        result.putSerializable("com.lorsanor.uilibrary.date", calendar.getTime());
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Bundle result = new Bundle();
        result.putInt("result_tag", Activity.RESULT_CANCELED);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }
}
