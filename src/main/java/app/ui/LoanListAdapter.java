/*
 * Shows a list of LoanSchedule items in one of two row layouts. With the compare layout, each row
 * has a checkbox that marks loans for comparison, and at most two can be checked. With any other
 * layout, a radio button marks the one selected loan, and tapping the underlined name selects that
 * loan and asks LoanListActivity to return it. The adapter changes the same list it passed to
 * ArrayAdapter, and radio selection and removal are saved through LoanStore.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorsanor.autoloancalculator.LoanListActivity;
import com.lorsanor.autoloancalculator.R;

import dialog.AlertDialogFragment;
import app.loan.LoanSchedule;
import app.loan.LoanStore;
import util.FormatUtils;

import java.util.ArrayList;

public class LoanListAdapter extends ArrayAdapter<LoanSchedule> {
	/**
	 * Cast to LoanListActivity for name taps and to FragmentActivity for the warning dialog, so it
	 * must be both.
	 */
	final Activity activity;
	final ArrayList<LoanSchedule> loans;
	/**
	 * R.layout.loan_list_for_compare_item selects checkbox mode; any other layout selects radio
	 * mode.
	 */
	final int layoutResId;

	public LoanListAdapter(ArrayList<LoanSchedule> loans, Activity activity, int layoutResId) {
		// The resource id is 0 because getView inflates rows itself.
		super(activity, 0, loans);
		this.loans = loans;
		this.activity = activity;
		this.layoutResId = layoutResId;
	}

	/**
	 * v is the name TextView, and its grandparent is treated as the row, so onRadioClicked can
	 * find that row's radio button and its position tag; this depends on the name sitting two
	 * levels below the row. The selection is saved before returnSelectedLoan runs.
	 */
	private void onLoanClicked(View v) {
		if (activity != null) {
			onRadioClicked((View)v.getParent().getParent());
			((LoanListActivity)activity).returnSelectedLoan();
		}
	}

	private void showMaxSelectionWarning() {
		Resources res = activity.getResources();
		FragmentManager manager = ((FragmentActivity)activity).getSupportFragmentManager();
		String msg = res.getString(R.string.loan_compare_msg_can_only_select_2_loans);
		AlertDialogFragment.newInstance(msg).show(manager, "dialog_alert");
	}

	/**
	 * Passes true to setSelected only for index. An out-of-range index passes false to every loan.
	 */
	public void selectLoan(int index){
		for (int i = 0; i < loans.size(); i++) 
			loans.get(i).setSelected(i == index);
	}

	/**
	 * Equivalent to setting the flag at index directly; an out-of-range index changes nothing.
	 */
	public void setLoanChecked(int index, boolean checked){
		for (int i = 0; i < loans.size(); i++) {
			if(i == index){
				loans.get(i).setChecked(checked);
				break;
			}
		}
	}

	/**
	 * Removes only the first selected loan. With none selected, the list stays the same but is
	 * still saved and redrawn.
	 */
	public void removeSelectedLoan(){
		for (int i = 0; i < loans.size(); i++) {
			if(loans.get(i).isSelected()){
				loans.remove(i);
				break;
			}
		}		
		LoanStore.getInstance(getContext()).saveLoans(getContext());		
		notifyDataSetChanged();
	}

	public int getCheckedCount(){
		int count = 0;
		for (int i = 0; i < loans.size(); i++) 
			if(loans.get(i).isChecked())
				count++;
		return count;
	}

	public int getSelectedPosition(){
		for (int i = 0; i < loans.size(); i++) 
			if(loans.get(i).isSelected())
				return i;
		// -1 means no loan is selected.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = activity.getLayoutInflater().inflate(layoutResId, null);

		LoanSchedule info = getItem(position);
		if(layoutResId == R.layout.loan_list_for_compare_item){
			CheckBox cbSelect = (CheckBox) convertView.findViewById(R.id.loan_list_select);
			cbSelect.setChecked(info.isChecked());
			// The position is stored again on every bind because recycled rows move between
			// positions, and the click handlers read it to know which loan was hit.
			cbSelect.setTag(position);
			cbSelect.setOnClickListener(this::onCheckboxClicked);		
		} 
		else {
			RadioButton rbSelect = (RadioButton) convertView.findViewById(R.id.loan_list_select);
			rbSelect.setChecked(info.isSelected());
			rbSelect.setTag(position);
			rbSelect.setOnClickListener(this::onRadioClicked);
		}

		TextView tvName = (TextView) convertView.findViewById(R.id.loan_list_loanName);
		// In radio mode, the name is underlined and clickable and selects the loan.
		if(layoutResId == R.layout.loan_list_for_compare_item)
			tvName.setText(info.getName());
		else{
			SpannableString spString = new SpannableString(info.getName());
			spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
			tvName.setText(spString);	
			tvName.setOnClickListener(v -> onLoanClicked(v));
		}	

		TextView tvDesc = (TextView) convertView.findViewById(R.id.loan_list_loanDesc);
		if(info.getDescription() == null || info.getDescription().isEmpty())
			tvDesc.setVisibility(View.GONE);
		else{
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(info.getDescription());
		}

		TextView tvPrice = (TextView) convertView.findViewById(R.id.loan_list_purchase_price);		
		tvPrice.setText(FormatUtils.formatCurrency(info.getPurchasePrice()));

		TextView tvAmount = (TextView) convertView.findViewById(R.id.loan_list_amount);		
		tvAmount.setText(FormatUtils.formatCurrency(info.getBalance()));

		TextView tvTerm = (TextView) convertView.findViewById(R.id.loan_list_term);		
		// The term is passed on as a total month count.
		tvTerm.setText(FormatUtils.formatTerm(getContext(), info.totalMonths()));

		TextView tvRatePercent = (TextView) convertView.findViewById(R.id.loan_list_rate); 
		tvRatePercent.setText(FormatUtils.formatRate(info.getRate()));

		return convertView;
	}

	/**
	 * Same effect as a radio click, but taking the index directly.
	 */
	public void selectAndSave(int index){
		selectLoan(index);
		notifyDataSetChanged();
		LoanStore.getInstance(getContext()).saveLoans(getContext());		
	}

	public void onRadioClicked(View v) {
		// View.findViewById returns the view itself when its id matches, so this works both for a
		// click on the radio button and for the row passed from onLoanClicked.
		RadioButton rb = (RadioButton) v.findViewById(R.id.loan_list_select);
		int index = (Integer)rb.getTag();
		selectLoan(index);
		notifyDataSetChanged();
		LoanStore.getInstance(activity).saveLoans(getContext());		
	}

	public void onCheckboxClicked(View v) {
		CompoundButton cb = (CheckBox)v;
		boolean checked = cb.isChecked();
		// The click has already toggled the box, and the count reads the loans' flags, which do
		// not yet include this tap. With two loans checked, a tap on a third finds checked true
		// and a count of 2, so the box is unchecked again and the warning is shown. Unchecking
		// always reaches the else branch and clears the flag.
		if (checked && getCheckedCount() == 2){
			cb.setChecked(false);
			showMaxSelectionWarning();
		}
		else {
			int index = (Integer)v.getTag();	
			setLoanChecked(index, checked);
		}
	}
}
