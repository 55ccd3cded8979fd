/*
 * Dialog for viewing and editing the tags of one page. onCreate fetches the TagManager.
 * onCreateView inflates the layout plus a separate candidate list view and wires the input field
 * and lists to the listener classes. It then reads the page index from the arguments and fills the
 * list of the page's tags. The listeners share this fragment's fields: an item click puts it in
 * editing mode, after which saveTag renames instead of adding. The candidate list of known tags is
 * attached to or detached from its container as the input gains text or focus.
 */
package com.rallavio.penhub2.ui.pageview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.main.TagSimpleAdapter;

import java.util.ArrayList;

public class TagDialogFragment extends DialogFragment {

	private ListView tagList;
	ListView candidateList;

	EditText tagInput;
	ImageView addButton;
	private LinearLayout candidateContainer;

	TagManager tagManager;
	String editingTag;

	/**
	 * editing, editingTag and editingIndex are set together by TagItemClickListener and reset
	 * after a successful save or a delete.
	 */
	boolean editing = false;
	int editingIndex = -1;

	PageTagAdapter tagListAdapter;
	TagSimpleAdapter candidateAdapter;

	private long pageAddress;
	/**
	 * Stays -1 until bindData3 reads it from the arguments.
	 */
	int pageDataIdx = -1;

	private AdapterView.OnItemClickListener tagClickListener = new TagItemClickListener(this);
	private TagListener deleteListener = new TagDeleteListener(this);

	/**
	 * Empty input does nothing. In editing mode the old label is renamed; otherwise the text is
	 * added as a normal tag. Success updates or appends the list row and clears the input, failure
	 * shows a toast, and the candidates are reloaded either way.
	 */
	final void saveTag() {
		String tag = tagInput.getText().toString();
		Log.d("PageTagFragment", "[TAGING] onClick() - new tag --> " + tag);

		if (tag == null || tag.equals("")) {
			return;
		}

		boolean added = false;

		if (editing)
			added = tagManager.renameTag(pageDataIdx, editingTag, tag, pageAddress);
		else
			added = tagManager.addTag2(pageDataIdx, tag, TagCategory.NORMAL, null, null);

		if (added && editing) {
			tagInput.setText("");
			tagListAdapter.updateTag(editingIndex, tag);
			editing = false;
			editingIndex = -1;
		} else if (added) {
			tagListAdapter.addTag(tag, true);
			editing = false;
			tagInput.setText("");
			editingIndex = -1;
		} else {
			String msg = tagInput.getText().toString() + " is already existed";
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
		refreshCandidates();
	}

	/**
	 * Must run after candidateList is inflated, since it attaches the candidate click listener to
	 * it.
	 */
	private void initViews(View rootView) {

		// TAG
		tagInput = (EditText) rootView.findViewById(R.id.tv_tag_input_editor);
		tagInput.setOnKeyListener(new TagKeyListener(this));

		tagInput.setOnFocusChangeListener(new TagFocusListener(this));

		tagInput.addTextChangedListener(new TagTextWatcher(this));

		addButton = (ImageView) rootView.findViewById(R.id.button_tag_add);
		addButton.setOnClickListener(new TagAddClickListener(this));

		tagList = (ListView) rootView.findViewById(R.id.lv_page_tag_list);
		tagListAdapter = new PageTagAdapter(getActivity());

		tagList.setOnItemClickListener(this.tagClickListener);

		tagListAdapter.setTagListener(this.deleteListener);

		tagList.setAdapter(tagListAdapter);

		// Candidate List
		candidateContainer = (LinearLayout) rootView.findViewById(R.id.tag_candidate_list_container);
		candidateList.setOnItemClickListener(new CandidateClickListener(this));
		// The adapter is attached to candidateList in showCandidateList, not here.
		candidateAdapter = new TagSimpleAdapter(getActivity());

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The candidate list counts as shown when it is the container's last child. These checks keep
	 * it from being added twice or removed when absent.
	 */
	void showCandidateList(boolean visible) {

		Log.d("PageTagFragment", "[TAGING] UI_TAG_ShowCandidateTagList() " + visible);

		if (visible) {
			if (candidateContainer.getChildAt(candidateContainer.getChildCount() - 1) != candidateList) {
				refreshCandidates();
				candidateList.setAdapter(candidateAdapter);

				Log.e("PageTagFragment", "[TAGING] UI_TAG_ShowCandidateTagList() - addView()");
				candidateContainer.addView(candidateList);
			}
		} else {
			if (candidateContainer.getChildAt(candidateContainer.getChildCount() - 1) == candidateList) {
				Log.e("PageTagFragment", "[TAGING] UI_TAG_ShowCandidateTagList() - removeView()");
				candidateContainer.removeView(candidateList);
			}
		}

	}

	// TAG MANAGING

	private void refreshCandidates() {
		ArrayList tags = tagManager.listTags();
		candidateAdapter.setItems(tags);
	}

	/**
	 * Without arguments the method returns early and pageDataIdx stays -1; a missing key reads as
	 * 0.
	 */
	private void bindData3() {
		AppLog.warn("PageTagFragment", "[####] bindData()");
		Bundle arguments = getArguments();
		if (arguments == null) {
			AppLog.warn("PageTagFragment", "[####] .... no bundle founded");
			return;
		}

		pageAddress = arguments.getLong("BUNDLE_KEY_PAGE_ADDRESS");
		pageDataIdx = arguments.getInt("BUNDLE_KEY_PAGE_DATA_IDX");

		ArrayList tags = new ArrayList();

		// tagManager is set in onCreate, which runs before onCreateView.
		if (tagManager != null)
			tags = tagManager.listPageTags(pageDataIdx, TagCategory.NORMAL);
		if (tags != null && tags.size() > 0) {
			tagListAdapter.addTags(tags);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tagManager = TagManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tag_input_dlg_fragment, container, false);

		// Inflated without a parent so showCandidateList can add it to the container itself.
		candidateList = (ListView)(inflater.inflate(R.layout.action_sub_menu_tag_filter, null, false));

		initViews(rootView);
		bindData3();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Reports RESULT_CANCELED to the target fragment on every dismissal, with the activity's
	 * intent as data.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// set the return value of sub-activity
		int requestCode = getTargetRequestCode();
		this.getTargetFragment().onActivityResult(requestCode, Activity.RESULT_CANCELED, getActivity().getIntent());

		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The later setLayout call with the dimension resources replaces the MATCH_PARENT size set
		// here.
		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(layoutParams);

		int width = getResources().getDimensionPixelSize(R.dimen.dlg_list_dlg_width);
		int height = getResources().getDimensionPixelSize(R.dimen.dlg_height);
		getDialog().getWindow().setLayout(width, height);
	}
}
