package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks OK or Cancel. The pressed button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE) comes
 * back as "result_tag" through the fragment manager's result for the request key.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static ConfirmDialogFragment newInstance(String title, String message, String requestKey) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("request_key", requestKey);
        fragment.setArguments(args);
        return fragment;
    }

    private void onButtonClicked(DialogInterface dialog, int which) {
        Bundle result = new Bundle();
        result.putInt("result_tag", which);
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), result);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, this::onButtonClicked)
                .setNegativeButton(android.R.string.cancel, this::onButtonClicked)
                .create();
    }
}
