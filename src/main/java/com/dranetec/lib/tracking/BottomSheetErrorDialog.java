/*
 * Shows an error message and one button in a bottom sheet. newInstance stores the message and
 * button text in the fragment's arguments, which Android keeps when it recreates the fragment, and
 * onCreateView reads them back into the inflated layout. A click reports to the parent fragment
 * when it is a MapFragmentView, then dismisses the sheet.
 */
package com.dranetec.lib.tracking;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;

/**
 * A sheet from the bottom of the map with an error message and one button; the button tells the
 * map fragment that shows the sheet, then closes it.
 */
public class BottomSheetErrorDialog extends BottomSheetDialogFragment {
    private static final String MESSAGE = "message";
    private static final String BUTTON_TEXT = "button_text";

    /**
     * Use this rather than the bare constructor: onCreateView reads both strings from the
     * arguments set here.
     */
    public static BottomSheetErrorDialog newInstance(String errorMessage, String buttonText) {
        BottomSheetErrorDialog dialog = new BottomSheetErrorDialog();
        Bundle args = new Bundle();
        args.putString(MESSAGE, errorMessage);
        args.putString(BUTTON_TEXT, buttonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_error, container, false);
        ((TextView) view.findViewById(R.id.error_message)).setText(getArguments().getString(MESSAGE));
        Button button = view.findViewById(R.id.error_button);
        button.setText(getArguments().getString(BUTTON_TEXT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the sheet has some other parent fragment, the click only dismisses it.
                if (getParentFragment() instanceof MapFragmentView) {
                    ((MapFragmentView) getParentFragment()).onErrorButtonClicked();
                }
                dismiss();
            }
        });
        return view;
    }
}
