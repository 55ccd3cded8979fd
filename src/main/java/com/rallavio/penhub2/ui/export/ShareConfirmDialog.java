/*
 * Dialog fragment for choosing a share format and whether to include the background. Three radio
 * listeners write format, a checkbox listener writes includeBackground, and the OK and Cancel
 * buttons get their own click listeners. On dismiss it calls the target fragment's
 * onActivityResult with the target request code, result code 0 and the activity's intent.
 */
package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.rallavio.penhub2.R;

public class ShareConfirmDialog extends DialogFragment {
	private RadioButton imageRadio;
	private RadioButton pdfRadio;
	private RadioButton rawRadio;
	private CheckBox bgCheckBox;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Set through setConfirmListener; the fields here only store it.
	 */
	NoteActionCallback confirmListener;
	/**
	 * Starts as IMAGE and is reset to IMAGE in bindViews each time the view is created;
	 * includeBackground is not reset there.
	 */
	ExportFormat format = ExportFormat.IMAGE;
	boolean includeBackground = false;

	private void bindViews(View view) {
		imageRadio = (RadioButton) view.findViewById(R.id.rb_share_type_image);
		pdfRadio = (RadioButton) view.findViewById(R.id.rb_share_type_pdf);
		rawRadio = (RadioButton) view.findViewById(R.id.rb_share_type_raw);
		bgCheckBox = (CheckBox) view.findViewById(R.id.cb_share_option_include_bg);
		okButton = (Button) view.findViewById(R.id.btn_share_confirm_ok);
		cancelButton = (Button) view.findViewById(R.id.btn_share_confirm_cancel);
		
		format = ExportFormat.IMAGE;
		imageRadio.setOnCheckedChangeListener(new ShareConfirmImageListener(this));
		pdfRadio.setOnCheckedChangeListener(new ShareConfirmPdfListener(this));
		rawRadio.setOnCheckedChangeListener(new ShareConfirmRawListener(this));
		bgCheckBox.setOnCheckedChangeListener(new ShareConfirmOptionListener(this));
		okButton.setOnClickListener(new OkClickListener(this));		
		cancelButton.setOnClickListener(new CancelClickListener(this));
		// requestFeature must run before the dialog's content is set, which for a DialogFragment
		// happens after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}


	public void setConfirmListener(NoteActionCallback callback) {
		this.confirmListener = callback;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_share_confirm_fragment, container, false);
		bindViews(view);
		return view;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) { // onDismiss() triggers onActivityResult()
		int i = getTargetRequestCode();
		// Result code 0 is the value of RESULT_CANCELED and is sent on every dismiss, whichever
		// button closed the dialog.
		getTargetFragment().onActivityResult(i, 0, getActivity().getIntent());
		super.onDismiss(dialog);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after super.onStart() has shown the dialog, then sizes its window to the fixed
		// width dimension and to the height of its content.
		int width = getResources().getDimensionPixelSize(R.dimen.dlg_list_dlg_width);
		getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	
	

}
