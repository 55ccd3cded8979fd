/*
 * Runs a page screen for pen writing: a top tool bar (pen, eraser, selector, picture, undo, redo),
 * a page navigator and a bottom action bar, each of which can swap an inflated sub-menu into a
 * container layout. Every click and animation listener is a field built with this fragment, so all
 * of them share its state. Whether topSubMenuView and bottomSubMenuView are null is what tells
 * each method if a sub-menu is open. The per-tool flags record which tool was applied last, so a
 * repeated press opens that tool's sub-menu. The lifecycle sets the order: onCreate builds
 * penSettings and the tag store, onCreateView binds views and creates viewHandler before any pen
 * callback can post UI work, and onPause saves the page.
 */
package com.rallavio.penhub2.ui.pageview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.pageaddress.PageAddress;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.ExportStateListener;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.main.Condition;
import com.rallavio.penhub2.ui.main.Penhub2Activity;

import java.util.ArrayList;

/**
 * currentPage, tagManager, titleListener, tagListener, containerView and dimmingView are used here
 * but declared in a superclass, so their lifetime is shared with it.
 */
public class PageViewFragment2 extends PageViewFragment {

	private static final String TAG = "PageViewFragment";

	/*
	 * 현재 페이지뷰의 입력모드.
	 */
	private ToolMode inputMode = ToolMode.PEN;
	
	/*
	 * 상단 서브메뉴 표시 여부
	 */
	boolean topSubMenuShown = false;

	/*
	 * 색상 버튼 인덱스
	 */
	private final int indexZero = 0;
	/**
	 * indexZero to indexSix tag the seven colour buttons with positions 0 to 6, and
	 * updateColorButtons compares its index argument against the same constants to pick the one
	 * button to check.
	 */
	private final int indexOne = 1;
	private final int indexTwo = 2;
	private final int indexThree = 3;
	private final int indexFour = 4;
	private final int indexFive = 5;
	private final int indexSix = 6;

	/*
	 * UI 갱신용 핸들러
	 */
	Handler viewHandler;

	/*
	 * 1. 상단/하단 메뉴 애니메이션
	 */
	private Animation slideOutTopAnim;
	/**
	 * Loaded in initAnimations together with slideOutTopAnim, each with its own listener field
	 * from below.
	 */
	private Animation slideOutBottomAnim;
	private Animation slideInTopAnim;
	private Animation slideInBottomAnim;
	
	/*
	 * 2. 상단 메뉴 버튼및 상단 레이아웃
	 */
	LinearLayout topMenuGroup;
	private ToggleButton penButton;
	private ToggleButton imageButton;
	private ToggleButton eraserButton;
	private ToggleButton undoButton;
	private ToggleButton redoButton;
	private ToggleButton selectorButton;
	/**
	 * Receives the inflated top sub-menu; showTopSubMenu also resets its padding for each tool.
	 */
	LinearLayout topSubMenuContainer;
	/**
	 * Non-null while a top sub-menu is inflated. It is set in showTopSubMenu and nulled by the
	 * non-animated branch of hideTopSubMenu. The animated branch leaves it set and starts a
	 * slide-out whose listener receives this fragment.
	 */
	View topSubMenuView;

	/**
	 * These pen sub-menu fields are assigned only in showTopSubMenu(PEN) and are null until then.
	 * setPenType, applyPenThickness and updateColorButtons dereference them, so those calls need
	 * the pen sub-menu to have been inflated first.
	 */
	private LinearLayout pentypeGroup;
	private ToggleButton normalPenButton;
	private Button thicknessDecButton;
	private Button thicknessIncButton;
	private LinearLayout penColorGroup;
	private ToggleButton highlighterButton;
	private SeekBar penThicknessSeekBar;
	private ToggleButton colorButton1;
	private ToggleButton colorButton2;
	private ToggleButton colorButton3;
	private ToggleButton colorButton4;
	private ToggleButton colorButton5;
	private ToggleButton colorButton6;
	private ToggleButton colorButton7;

	/**
	 * Each is bound only when its own top sub-menu (eraser, selector or picture) is inflated.
	 */
	private TextView removeAllText;
	private TextView selectAllText;
	private TextView fromGalleryText;
	private TextView fromCameraText;
	
	/*
	 * 3. 중단 페이지 네비게이션
	 */
	private RelativeLayout naviGroup;
	private ImageView previousPageButton;
	private ImageView nextPageButton;
	TextView pageNumberText;
	
	/*
	 * 4. 하단 메뉴 버튼및 하단 레이아웃
	 */
	private LinearLayout bottomMenuGroup;
	/**
	 * updateActionButtons clears all of these bottom toggles before checking the one that matches
	 * the given action.
	 */
	ToggleButton shareButton;
	ToggleButton saveButton;
	ToggleButton favoriteButton;
	private ToggleButton tagButton;
	ToggleButton deleteButton;
	private ToggleButton menuToggleOffButton;
	private ToggleButton menuToggleOnButton;
	/**
	 * May be absent from the layout, so bindViews wires it only when findViewById returned a view.
	 */
	private ToggleButton jorteButton;
	
	// sub menu
	private LinearLayout moreButtonGroup;
	LinearLayout bottomSubMenuContainer;
	/**
	 * Non-null while a share or confirm sub-menu is inflated. showActionSubMenu sets it, and the
	 * non-animated branch of hideBottomSubMenu removes and nulls it.
	 */
	View bottomSubMenuView;
	/**
	 * Set true in showActionSubMenu and false at the start of every hideBottomSubMenu call. It can
	 * therefore be false while the view is still sliding out.
	 */
	protected boolean bottomSubMenuShown = false;
	
	Bundle savedState2 = null;

	/**
	 * Holds the colour, size, width and current style for each PenStyle. It is created in onCreate
	 * only when null, and nearly every pen method here dereferences it.
	 */
	protected PenSettings penSettings = null;
	
	/**
	 * Built during field initialisation with this fragment and registered from onCreateView
	 * through setPageDataListener.
	 */
	private PageDataListener pageChangeListener = new OnPageChangedListener(this);
	private TouchListener pageTouchListener = new PageTouchListener(this);
	private Condition backPressHandler = new BackPressHandler(this);
	
	/**
	 * Set by updateInputModeButtons(PEN) and enterPenMode. setInputMode opens the pen sub-menu
	 * only when this is already true, so the first press selects the pen and a second press opens
	 * its menu.
	 */
	private boolean penModeActive = false;
	private View.OnClickListener penClickListener = new PenClickListener(this);
			
	/**
	 * Same rule as penModeActive, but for the eraser button and its remove-all sub-menu.
	 */
	private boolean eraserModeActive = false;
	private View.OnClickListener eraserClickListener = new EraserClickListener(this);
	private View.OnClickListener undoClickListener = new UndoClickListener(this);
	private View.OnClickListener redoClickListener = new RedoClickListener(this);

	/**
	 * Same rule as penModeActive, but for the selector button and its select-all sub-menu.
	 */
	private boolean selectorModeActive = false;
	private View.OnClickListener selectorClickListener = new SelectorClickListener(this);

	/**
	 * Picture has no mode flag: setInputMode opens its sub-menu on every press while no top
	 * sub-menu is open.
	 */
	private View.OnClickListener imageClickListener = new PictureClickListener(this);

	/**
	 * Shared by the normal and highlighter buttons, which carry their PenStyle as a keyed tag.
	 */
	private View.OnClickListener penTypeClickListener = new PenTypeClickListener(this);
	private View.OnClickListener thicknessIncClickListener = new PenWidthUpListener(this);
	private View.OnClickListener thicknessDecClickListener = new PenWidthDownListener(this);
	/**
	 * Shared by all seven colour buttons, which carry their position, pen colour and highlighter
	 * colour as keyed tags.
	 */
	private View.OnClickListener penColorClickListener = new PenColorClickListener(this); 
	/**
	 * Attached to the seek bar each time the pen sub-menu is inflated.
	 */
	private SeekBar.OnSeekBarChangeListener penThicknessChangeListener = new PenWidthSeekListener(this);

	private View.OnClickListener removeAllClickListener = new ResetClickListener(this);
	
	private View.OnClickListener selectAllClickListener = new HideMenuClickListener(this);
	
	private View.OnClickListener fromCameraClickListener = new CameraClickListener(this);
	private View.OnClickListener fromGalleryClickListener = new GalleryClickListener(this);
	
	private View.OnClickListener previousPageClickListener = new PrevPageClickListener(this);
	private View.OnClickListener nextPageClickListener = new NextPageClickListener(this);
	
	private View.OnClickListener shareClickListener = new ShareToggleClickListener(this);
	private View.OnClickListener saveClickListener = new SaveToggleClickListener(this);
	private View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);
	private View.OnClickListener tagClickListener = new RefreshClickListener(this);
	private View.OnClickListener deleteClickListener = new DeleteToggleClickListener(this);
	private View.OnClickListener menuToggleOffClickListener = new ToggleClickListener(this);
	private View.OnClickListener menuToggleOnClickListener = new ShowMenuClickListener(this);
	private View.OnClickListener jorteClickListener = new ShareClickListener(this);
	
	View.OnClickListener saveConfirmClickListener = new SaveClickListener(this);
	private View.OnClickListener shareJorteClickListener = new ShareClickListener2(this);
	private View.OnClickListener shareEvernoteClickListener = new ShareLoginClickListener(this);
	private View.OnClickListener shareEmailClickListener = new EmailShareClickListener(this);
	NoteActionCallback emailShareCallback = new ShareTypeListener(this);
	private View.OnClickListener shareOthersClickListener = new OtherShareClickListener(this);	
	NoteActionCallback otherShareCallback = new OtherShareTypeListener(this);
	View.OnClickListener confirmClickListener = new CloseShareClickListener(this);
	View.OnClickListener shareCancelClickListener = new HideShareClickListener(this);
	
	/**
	 * Attached in initAnimations to the matching animation fields.
	 */
	private Animation.AnimationListener slideOutTopListener = new MakeTopGoneAnimationListener(this);
	private Animation.AnimationListener slideOutBottomListener = new MakeBottomGoneAnimationListener(this);
	private Animation.AnimationListener slideInTopListener = new SlideInTopAnimationListener(this);
	private Animation.AnimationListener slideInBottomListener = new SlideInBottomAnimationListener(this);

	/**
	 * Loads the animations with the current activity as context, so it needs the fragment to be
	 * attached. bindViews calls it only after every view has been bound.
	 */
	private void initAnimations() {
		slideOutTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
		slideOutTopAnim.setAnimationListener(slideOutTopListener);

		slideOutBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
		slideOutBottomAnim.setAnimationListener(slideOutBottomListener);

		slideInTopAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
		slideInTopAnim.setAnimationListener(slideInTopListener);

		slideInBottomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
		slideInBottomAnim.setAnimationListener(slideInBottomListener);
	}

	/**
	 * Called by onCoordinate on every call. Outside pen mode it always posts a PenRunnable. In pen
	 * mode it posts a RefreshRunnable only while a top or bottom sub-menu view exists, so writing
	 * with the menus closed posts nothing. Example: eraser selected and menus closed gives one
	 * PenRunnable per coordinate.
	 */
	private void postMenuRefresh() {
		if (inputMode != ToolMode.PEN) {
			// viewHandler is created in bindViews, so posted work runs on the thread that built the
			// view, whichever thread delivered the callback.
			viewHandler.post(new PenRunnable(this));
		} else {

			// 서브 메뉴가 하나라도 열려 있을 때만 갱신
			if (topSubMenuView != null || bottomSubMenuView != null) {
				viewHandler.post(new RefreshRunnable(this));
			}
		}
	}

	/**
	 * get the path of the last image added to gallery 
	 * @return
	 */
	private static String getLastImagePath(Context context) {
		// Queries external MediaStore images in descending _ID order and reads DATA from the first
		// row, the one with the highest _ID. onActivityResult treats that row as the camera
		// result.
		String imagePath = null;
		String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media._ID + " DESC");

		// moveToFirst is false on an empty result, which leaves imagePath null for the caller to
		// skip.
		if (cursor.moveToFirst()) {
			imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			AppLog.debug(TAG, "getLastImageId::path " + imagePath);
		}
		// Closed on both the found and not-found paths before returning.
		cursor.close();
		return imagePath;
	}
	
	/**
	 * Resolves a picker's content Uri into a file path through its DATA column. It returns null
	 * for a null intent, an empty result, or a provider without that column.
	 */
	private static String getImagePathFromIntent(Intent data, Context context) {
		String imagePath = null;
		if (data != null) {
			Uri selectedImageUri = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = context.getContentResolver().query(selectedImageUri,
					filePathColumn, null, null, null);
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// getColumnIndex returns -1 when the provider does not expose DATA, so this check
				// is what leaves the path null in that case.
				if (columnIndex >= 0) {
					imagePath = cursor.getString(columnIndex);
				}
			}
			cursor.close();
		}
		return imagePath;
	}

	/**
	 * Adds or subtracts exactly one from growth and applies the result to the current style.
	 * Example: growth 3.0 with increase true gives 4.0, false gives 2.0. There is no bound here;
	 * only computeThickness raises the drawn width to at least 1.0.
	 */
	void stepPenThickness(float growth, boolean increase) {
		if (increase) {
			applyPenThickness(penSettings.mode, growth + 1);
		} else {
			applyPenThickness(penSettings.mode, growth - 1);
		}
	}

	/**
	 * Show the tag dialog fragment
	 * @param data
	 */
	void showPageDialog(Intent data) {
		// Removes any fragment tagged TAG_VIEW_FRAGMENT and shows a new TagDialogFragment in the
		// same transaction. The dialog gets the current page's 64-bit address and index, and
		// currentPage must be non-null.
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag("TAG_VIEW_FRAGMENT");
		if (prev != null) {
			ft.remove(prev);
		}
		// With the removal and the dialog in one back-stack entry, popping it reverses both steps
		// together.
		ft.addToBackStack(null);

		// Create and show the dialog.
		TagDialogFragment newFragment = new TagDialogFragment();
		Bundle args = new Bundle();
		args.putLong("BUNDLE_KEY_PAGE_ADDRESS", currentPage.pageAddress64);
		args.putInt("BUNDLE_KEY_PAGE_DATA_IDX", currentPage.pageIdx);
		newFragment.setArguments(args);
		// Request code 1 is the code that onActivityResult handles as the tag-dialog result.
		newFragment.setTargetFragment(this, 1);
		newFragment.show(ft, "TAG_VIEW_FRAGMENT");
	}

	/**
	 * 페이지 레이아웃을 초기화한다- 상단/하단 메뉴, 네비게이션 버튼을 설정 
	 * @param view
	 */
	private void bindViews(View view) {
		// Created first so that postPageData, postPageList, updatePageNumber and postMenuRefresh
		// have a handler as soon as the view exists. Any of them called before onCreateView would
		// dereference null.
		viewHandler = new Handler();
		// containerView and dimmingView are superclass fields filled from this layout.
		containerView = (ViewGroup) view.findViewById(R.id.fragment_page_frameview);
		
		dimmingView = (ImageView) view.findViewById(R.id.page_bottom_view_dimming_view);
		
		/*
		 *  상단메뉴 버튼
		 */
		topMenuGroup = (LinearLayout) view.findViewById(R.id.page_top_main_menu_group);
		
		penButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_pen);
		eraserButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_eraser);
		undoButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_undo);
		redoButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_redo);
		
		selectorButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_selector);
		imageButton = (ToggleButton) view.findViewById(R.id.page_top_main_menu_image);
		
		/*
		 *  서브메뉴 컨테이너
		 */
		topSubMenuContainer = (LinearLayout) view.findViewById(R.id.page_top_sub_menu_container);
		
		// Every top-bar button gets its listener field, each built earlier with this fragment.
		penButton.setOnClickListener(penClickListener);
		
		eraserButton.setOnClickListener(eraserClickListener);
		undoButton.setOnClickListener(undoClickListener);
		redoButton.setOnClickListener(redoClickListener);

		selectorButton.setOnClickListener(selectorClickListener);

		imageButton.setOnClickListener(imageClickListener);

		/*
		 * 페이지 네비게이터
		 */
		naviGroup = (RelativeLayout) view.findViewById(R.id.page_navi_group);
		previousPageButton = (ImageView) view.findViewById(R.id.page_navi_previous_page);
		nextPageButton = (ImageView) view.findViewById(R.id.page_navi_next_page);
		pageNumberText = (TextView) view.findViewById(R.id.page_navi_page_number);

		// The two navigation arrows are ImageViews, not toggles, so they keep no checked state.
		previousPageButton.setOnClickListener(previousPageClickListener);
		nextPageButton.setOnClickListener(nextPageClickListener);

		/*
		 *  하단메뉴 버튼
		 */
		bottomMenuGroup = (LinearLayout) view.findViewById(R.id.page_bottom_menu_all_group);
		bottomSubMenuContainer= (LinearLayout) view.findViewById(R.id.page_bottom_sub_menu_container);
		
		// "more" button to show/hide navimenu
		moreButtonGroup = (LinearLayout) view.findViewById(R.id.pentool_bottom_more_button_group);
		shareButton = (ToggleButton) view.findViewById(R.id.page_view_action_share);
		saveButton = (ToggleButton) view.findViewById(R.id.page_view_action_save);
		favoriteButton = (ToggleButton) view.findViewById(R.id.page_view_action_favorite);
		tagButton = (ToggleButton) view.findViewById(R.id.page_view_action_tagging);
		deleteButton = (ToggleButton) view.findViewById(R.id.page_view_action_delete);
		menuToggleOffButton = (ToggleButton) view.findViewById(R.id.page_view_action_menu_toggle_off);
		menuToggleOnButton = (ToggleButton) view.findViewById(R.id.page_view_action_menu_toggle_on);
		// handles Jorte sharing (optional in layout)
		jorteButton = (ToggleButton) view.findViewById(R.id.page_view_action_jorte);

		shareButton.setOnClickListener(shareClickListener);
		saveButton.setOnClickListener(saveClickListener);
		favoriteButton.setOnClickListener(favoriteClickListener);
		tagButton.setOnClickListener(tagClickListener);
		deleteButton.setOnClickListener(deleteClickListener);
		
		menuToggleOffButton.setOnClickListener(menuToggleOffClickListener);
		
		menuToggleOnButton.setOnClickListener(menuToggleOnClickListener);
		
		// Only this button is null-checked; every other lookup in this method is dereferenced at
		// once, so those ids must exist in fragment_jorte_page_view.
		if (jorteButton != null) jorteButton.setOnClickListener(jorteClickListener);
		
		// Runs after all views are bound and before toolbarOffset hides the bars.
		initAnimations();
		
		/** hide page navigation tool on the bottom **/
		toolbarOffset(false);
	}

	/**
	 * 하단 버튼 상태 초기화 후 주어진 동작 버튼만 선택
	 */
	void updateActionButtons(ToolbarAction action) {
		// Clears every bottom toggle, including both menu toggles, then checks only the one
		// matching action. A page for which tagManager returns non-null under FAVORITE also gets
		// favourite re-checked. Example: SHARE on such a page leaves both share and favourite
		// checked.
		shareButton.setChecked(false);
		saveButton.setChecked(false);
		favoriteButton.setChecked(false);
		tagButton.setChecked(false);
		deleteButton.setChecked(false);
		menuToggleOnButton.setChecked(false);
		menuToggleOffButton.setChecked(false);

		switch (action) {
		case SHARE:
		shareButton.setChecked(true);
		break;
		case SAVE:
		saveButton.setChecked(true);
		break;
		case DELETE:
		deleteButton.setChecked(true);
		break;
		case TAG:
		tagButton.setChecked(true);
		break;
		case FAVORITE:
		favoriteButton.setChecked(true);
		break;
		// TOGGLE checks the menu-on toggle; the menu-off toggle is only ever cleared in this
		// method.
		case TOGGLE:
		
		menuToggleOnButton.setChecked(true);
		break;
		// NONE falls into default, so every toggle stays cleared apart from the favourite check
		// below.
		case NONE:
		default:
		}

		// With no page loaded the favourite lookup is skipped and the buttons stay as set above.
		if (currentPage == null) return;
		
		/**
		 * check favorite tag status for the current page
		 */
		if ( super.tagManager.findPagesByTag(currentPage.pageIdx, "FAVORITE") != null)
			favoriteButton.setChecked(true);
	}
	
	/**
	 * 서브메뉴를 화면 하단에 표시: 현재는 페이지 관리 버튼에만 사용 
	 * @param toolbarAction
	 * @param clickListener
	 * @param cancelListener
	 */
	void showActionSubMenu(
			ToolbarAction toolbarAction,
			View.OnClickListener clickListener,
			final View.OnClickListener cancelListener) {
		// Marks the bottom sub-menu shown and calls onPageHidden(false). It dims the page if no
		// top sub-menu view exists and closes the top sub-menu with animation before inflating.
		// clickListener and cancelListener are wired only by the SAVE/DELETE confirm layout,
		// because SHARE uses its own listener fields. Any other action inflates nothing but still
		// sets the flag.
		bottomSubMenuShown = true;

		LayoutInflater inflater = getActivity().getLayoutInflater();

		onPageHidden(false);

		// This check runs before hideTopSubMenu. The SHARE and SAVE/DELETE cases call
		// showDimmingView2(true) again after inflating, so it decides the dim only for other
		// actions.
		if (topSubMenuView == null) {
			showDimmingView2(true);
		}

		// Does nothing unless topSubMenuShown is true.
		hideTopSubMenu(true);

		switch (toolbarAction) {
		case SHARE: {
			// 2.1 inflate sub menu xml
			bottomSubMenuView = inflater.inflate(R.layout.action_sub_menu_share_basic, null);

			// Inflated without a parent, so the root's layout attributes are not applied; addView
			// gives it the container's default layout parameters.
			bottomSubMenuContainer.addView(bottomSubMenuView);

			// 2.2 set onClickListener
			TextView shareToJorte = (TextView) bottomSubMenuView.findViewById(R.id.page_list_sub_menu_jorte);
			// Only the Jorte entry may be missing from the share layout; the other entries below
			// are dereferenced directly.
			if (shareToJorte != null) {
				shareToJorte.setOnClickListener(shareJorteClickListener);
			}

			// 2.3 set onClickListener
			TextView shareToEvernote = (TextView) bottomSubMenuView.findViewById(R.id.page_list_sub_menu_evernote);
			shareToEvernote.setOnClickListener(shareEvernoteClickListener);

			// 2.4 set onClickListener
			TextView shareToEmail = (TextView) bottomSubMenuView.findViewById(R.id.page_list_sub_menu_email);
			shareToEmail.setOnClickListener(shareEmailClickListener);

			// 2.5 set onClickListener
			TextView shareToOthers = (TextView) bottomSubMenuView.findViewById(R.id.page_list_sub_menu_others);
			shareToOthers.setOnClickListener(shareOthersClickListener);

			// 2.6 set onClickListener
			TextView shareToCancel = (TextView) bottomSubMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
			// The share layout's cancel always uses shareCancelClickListener, never the
			// cancelListener argument.
			shareToCancel.setOnClickListener(shareCancelClickListener);

			// slidein animation
			Animation slideIn_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
			if (slideIn_bottom != null) {
				// setAnimation does not start the animation at once as startAnimation would; it
				// plays when the container is next drawn after the addView above.
				bottomSubMenuContainer.setAnimation(slideIn_bottom);
			}

			showDimmingView2(true);

			break;
		}

		// SAVE and DELETE share one confirm layout and differ only in the message text set below.
		case SAVE:
		case DELETE: {
			// set confirmation message
			bottomSubMenuView= inflater.inflate(R.layout.action_sub_menu_confirm, null);
			
			TextView warningMessage = (TextView) bottomSubMenuView.findViewById(R.id.sub_menu_confirm_message);
			if (toolbarAction == ToolbarAction.DELETE) {
				warningMessage.setText("Are you sure want to delete this page?");
			} else if (toolbarAction == ToolbarAction.SAVE) {
				warningMessage.setText("Are you sure want to save this page?");
			}

			bottomSubMenuContainer.addView(bottomSubMenuView);

			// 2.2 set onClickListener
			TextView cancelButton = (TextView) bottomSubMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
			// Here the caller's listeners are used: cancelListener on cancel and clickListener on
			// OK.
			cancelButton.setOnClickListener(cancelListener);

			// 2.3 set onClickListener
			TextView okayButton = (TextView) bottomSubMenuView.findViewById(R.id.sub_menu_confirm_ok);
			okayButton.setOnClickListener(clickListener);

			// slidein animation
			Animation slideIn_bottom = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_bottom);
			if (slideIn_bottom != null) {
				bottomSubMenuContainer.setAnimation(slideIn_bottom);
			}

			showDimmingView2(true);

			break;
		}
		
		default:
			break;
		}
	}

	/**
	 * 입력모드 전환: 이미 선택된 모드를 다시 누르면 상단 서브메뉴를 표시하고,
	 * 서브메뉴가 열려 있으면 닫는다.
	 * 
	 * @param tool
	 */
	void setInputMode(Tool tool) {
		// Chooses between opening and closing by whether topSubMenuView is null. While it is null,
		// PEN, ERASER and SELECTOR open only when their flag is already set, and PICTURE opens
		// every time. While it is set, any press closes it with animation and clears the dim, even
		// for a different tool. Either way updateInputModeButtons then switches buttons and mode
		// to tool.
		AppLog.debug(TAG, "UIACTION::uiAction_SetInputMode() - input Mode: " + tool);

		// 1. 상단 서브메뉴가 닫혀 있을 때
		if (topSubMenuView == null) {
			switch (tool) {
			case PEN:
				if (penModeActive) {
					showTopSubMenu(Tool.PEN);

					// Must follow showTopSubMenu, which binds the pen-type and colour buttons that
					// setPenType dereferences.
					setPenType(penSettings.mode);
				}
				break;

			case ERASER:
				if (eraserModeActive) {
					showTopSubMenu(Tool.ERASER);
				}
				break;

			case SELECTOR:
				if (selectorModeActive) {
					showTopSubMenu(Tool.SELECTOR);
				}
				break;

			case PICTURE:
				showTopSubMenu(Tool.PICTURE);
				break;

			default:
				break;
			}

			// 2. 상단 서브메뉴가 열려 있으면 닫음
		} else {

			hideTopSubMenu(true);
			showDimmingView2(false);
		}

		// 입력모드 버튼 UI업데이트 => 상단 입력 버튼 4개(펜,지우개,선택,이미지)
		updateInputModeButtons(tool);

	}

	/**
	 * Starts closing the bottom sub-menu, then inflates tool's layout into topSubMenuContainer and
	 * binds its controls to the shared listener fields. ERASER, SELECTOR and PICTURE add outer
	 * padding and dim when no bottom view exists, while PEN zeroes padding and never dims. Any
	 * other tool only sets the shown flag.
	 */
	private void showTopSubMenu(Tool tool) {
		hideBottomSubMenu(true);

		// hideBottomSubMenu has just called onPageHidden(true); this call comes after it so the
		// final value is false.
		onPageHidden(false);
		
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

		topSubMenuShown = true;

		switch (tool) {
		case PEN:
			// The pen layout uses no container padding, unlike the other three layouts below.
			topSubMenuContainer.setPadding(0, 0, 0, 0);

			/**
			 * Fill the penstyle submenu container on top
			 * */
			topSubMenuView = inflater.inflate(R.layout.action_top_sub_menu_pen, null);
			topSubMenuContainer.addView(topSubMenuView);
			
			/*
			 *  펜 타입
			 */
			pentypeGroup = (LinearLayout) topSubMenuView
					.findViewById(R.id.page_top_submenu_pentype_group);

			normalPenButton = (ToggleButton) topSubMenuView.findViewById(R.id.btn_pentype_normal);
			normalPenButton.setOnClickListener(penTypeClickListener);
			// The style travels as a keyed tag so that the shared penTypeClickListener receives a
			// view carrying its PenStyle.
			normalPenButton.setTag(R.integer.key_pen_type, PenStyle.NORMAL);

			/*
			 *  굵기 조정 
			 */
			thicknessIncButton	= (Button)topSubMenuView.findViewById(R.id.page_edit_thicker_inc);
			thicknessIncButton.setOnClickListener(thicknessIncClickListener);

			thicknessDecButton = (Button)topSubMenuView.findViewById(R.id.page_edit_thicker_dec);
			thicknessDecButton.setOnClickListener(thicknessDecClickListener);

			highlighterButton = (ToggleButton) topSubMenuView
					.findViewById(R.id.btn_pentype_highlighter);

			highlighterButton.setOnClickListener(penTypeClickListener);
			highlighterButton.setTag(R.integer.key_pen_type, PenStyle.HIGHLIGHTER);

			// 펜굵기 조절
			penThicknessSeekBar = (SeekBar) topSubMenuView.findViewById(R.id.page_pentool_pen_thicker);
			// Its progress is later set by applyPenThickness to the integer part of the width.
			penThicknessSeekBar.setOnSeekBarChangeListener(penThicknessChangeListener);

			/*
			 * 펜 색상 선택
			 */
			penColorGroup = (LinearLayout) topSubMenuView.findViewById(R.id.page_top_submenu_color_group);

			colorButton1 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_1);
			colorButton2 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_2);
			colorButton3 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_3);
			colorButton4 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_4);
			colorButton5 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_5);
			colorButton6 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_6);
			colorButton7 = (ToggleButton) topSubMenuView.findViewById(R.id.page_edit_color_type_7);

			colorButton1.setOnClickListener(penColorClickListener);
			// Each colour button gets three tags: its position (0 to 6), its pen colour and its
			// highlighter colour, all resolved from resources at inflation time.
			colorButton1.setTag(R.integer.key_pen_color_button_index, indexZero);
			colorButton1.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_1));
			colorButton1.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_1));
			colorButton2.setOnClickListener(penColorClickListener);
			colorButton2.setTag(R.integer.key_pen_color_button_index, indexOne);
			colorButton2.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_2));
			colorButton2.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_2));
			colorButton3.setOnClickListener(penColorClickListener);
			colorButton3.setTag(R.integer.key_pen_color_button_index, indexTwo);
			colorButton3.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_3));
			colorButton3.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_3));
			colorButton4.setOnClickListener(penColorClickListener);
			colorButton4.setTag(R.integer.key_pen_color_button_index, indexThree);
			colorButton4.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_4));
			colorButton4.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_4));
			colorButton5.setOnClickListener(penColorClickListener);
			colorButton5.setTag(R.integer.key_pen_color_button_index, indexFour);
			colorButton5.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_5));
			colorButton5.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_5));
			colorButton6.setOnClickListener(penColorClickListener);
			colorButton6.setTag(R.integer.key_pen_color_button_index, indexFive);
			colorButton6.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_6));
			colorButton6.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_6));
			colorButton7.setOnClickListener(penColorClickListener);
			colorButton7.setTag(R.integer.key_pen_color_button_index, indexSix);
			colorButton7.setTag(R.integer.key_pen_color_item, getResources().getColor(R.color.pen_color_item_7));
			colorButton7.setTag(R.integer.key_high_lighter_color_item, getResources().getColor(R.color.high_lighter_color_item_7));

			Animation slideIn_top = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
			if (slideIn_top != null) {
				topSubMenuContainer.setAnimation(slideIn_top);
			}

			break;

		case ERASER:
			// The animated hideBottomSubMenu call above leaves bottomSubMenuView set, so if a
			// bottom sub-menu was open this skips dimming.
			if (bottomSubMenuView == null) {
				showDimmingView2(true);
			}

			// Padding is left, top and right from dimension resources, with zero at the bottom;
			// getDimension returns pixels as a float, and the cast truncates it.
			topSubMenuContainer.setPadding(
					(int) getResources().getDimension(
							R.dimen.menu_bar_padding_outer_left),
							(int) getResources().getDimension(
									R.dimen.menu_bar_padding_outer_top),
									(int) getResources().getDimension(
											R.dimen.menu_bar_padding_outer_right), 0);

			/**
			 * Fill the eraser submenu container on top
			 * */
			topSubMenuView = inflater.inflate(R.layout.action_top_sub_menu_remove_all, null);
			topSubMenuContainer.addView(topSubMenuView);

			// Remove all | 지우개 View 리스너 핸들러 등록
			removeAllText = (TextView) topSubMenuView.findViewById(R.id.action_top_submenu_remove_all);
			
			removeAllText.setOnClickListener(removeAllClickListener);

			Animation slideIn_top2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
			if (slideIn_top2 != null) {
				topSubMenuContainer.setAnimation(slideIn_top2);
			}
			break;

		case SELECTOR:
			if (bottomSubMenuView == null) {
				showDimmingView2(true);
			}

			topSubMenuContainer.setPadding(
					(int) getResources().getDimension(
							R.dimen.menu_bar_padding_outer_left),
							(int) getResources().getDimension(
									R.dimen.menu_bar_padding_outer_top),
									(int) getResources().getDimension(
											R.dimen.menu_bar_padding_outer_right), 0);

			/**
			 * Fill the select submenu container on top
			 * */
			topSubMenuView = inflater.inflate(R.layout.action_top_sub_menu_select_all, null);
			topSubMenuContainer.addView(topSubMenuView);

			// Select | 선택 View 리스너 핸들러 등록
			selectAllText = (TextView) topSubMenuView
					.findViewById(R.id.action_top_submenu_select_all);
			// The select-all entry is wired to selectAllClickListener, built with this fragment
			// like the others.
			selectAllText.setOnClickListener(selectAllClickListener);

			Animation slideIn_top3 = AnimationUtils.loadAnimation(getActivity(),
					R.anim.slide_in_top);
			if (slideIn_top3 != null) {
				topSubMenuContainer.setAnimation(slideIn_top3);
			}
			break;
			
		case PICTURE:
			if (bottomSubMenuView == null) {
				showDimmingView2(true);
			}

			topSubMenuContainer.setPadding(
					(int) getResources().getDimension(
							R.dimen.menu_bar_padding_outer_left),
					(int) getResources().getDimension(
							R.dimen.menu_bar_padding_outer_top),
					(int) getResources().getDimension(
							R.dimen.menu_bar_padding_outer_right), 0);

			/**
			 * Fill the image submenu container on top
			 * */
			topSubMenuView = inflater.inflate(R.layout.action_top_sub_menu_picture, null);
			topSubMenuContainer.addView(topSubMenuView);

			// from Camera
			fromCameraText = (TextView) topSubMenuView
					.findViewById(R.id.action_top_sub_menu_from_camera);
			fromCameraText.setOnClickListener(fromCameraClickListener);

			// from Gallery
			fromGalleryText = (TextView) topSubMenuView
					.findViewById(R.id.action_top_sub_menu_from_gallery);
			// Gallery and camera entries each get their own listener; their results come back
			// through onActivityResult codes 3 and 4.
			fromGalleryText.setOnClickListener(fromGalleryClickListener);

			// 애니메이션 추가
			Animation slideInanim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
			if (slideInanim != null) {
				topSubMenuContainer.setAnimation(slideInanim);
			}
			break;
			
		default:
	        break;
		}
	}

	/**
	 * 하단 서브메뉴 닫기: animate이면 slide out bottom 애니메이션 후 제거
	 */
	private void hideBottomSubMenu(boolean animate) {
		// Runs in full even when nothing is shown: it always calls onPageHidden(true) and clears
		// the flag. Without animation it removes and nulls the view and resets the bottom buttons
		// only if a view exists. With animation it leaves the view in place and starts a slide-out
		// carrying a listener built with this fragment.
		onPageHidden(true);
		bottomSubMenuShown = false;

		// onPause takes this branch, so the bottom sub-menu is removed at once instead of
		// animating while the fragment goes away.
		if (animate == false) {
			if (bottomSubMenuView != null) {
				bottomSubMenuContainer.removeView(bottomSubMenuView);
				bottomSubMenuView = null;

				// 토글 버튼메뉴 전체 버튼 업데이트
				updateActionButtons(ToolbarAction.NONE);
			}

		} else {
			Animation slideOut_bottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);

			if (slideOut_bottom != null) {
				// set Animation listener for slide-out-bottom
				slideOut_bottom.setAnimationListener(new BottomSubMenuAnimationListener(this));
				bottomSubMenuContainer.startAnimation(slideOut_bottom);
			}
		}
	}

	/**
	 * Does nothing unless topSubMenuShown is true. Because the flag is cleared first, a second
	 * call before the slide-out finishes returns without restarting it.
	 */
	private void hideTopSubMenu(boolean animate) {
		if (topSubMenuShown) {
			onPageHidden(true);
			topSubMenuShown = false;
			
			if (animate == false) {
				if (topSubMenuView != null) {
					topSubMenuContainer.removeView(topSubMenuView);
					topSubMenuView = null;
				}

			} else {
				Animation slideOut_top = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
				if (slideOut_top != null) {
					// set Animation listener for slide-out-top
					slideOut_top.setAnimationListener(new RemoveViewAnimationListener(this));
					topSubMenuContainer.startAnimation(slideOut_top);
				}
			}
		}
	}

	/**
	 * Posts a PageLoadRunnable carrying data; the caller only enqueues, and the runnable runs
	 * later on viewHandler's looper. bindViews must have run first.
	 */
	final void postPageData(PageData data) {
		viewHandler.post(new PageLoadRunnable(this, data));
	}

	/**
	 * 메뉴 표시 모드로 전환
	 */
	final void exitPenMode() {
		// Shows the menus: queues a page-number refresh, calls setPenMode2 with true where
		// enterPenMode passes false, and queues currentPage. It then reports true to
		// titleListener, shows the bars and resets the bottom buttons. Only the page-number
		// refresh is guarded by the null check.
		if (currentPage != null) {
			updatePageNumber(currentPage.pageAddress64, true);
		}
		setPenMode2(penSettings.mode, true);
		enqueuePageRequest(currentPage);
		if (titleListener != null) {
			titleListener.onFlagChanged(true);
		}
		toolbarOffset(true);
		updateActionButtons(ToolbarAction.NONE);
	}

	/**
	 * 필기 모드로 전환: 메뉴를 숨김
	 */
	final void enterPenMode() {
		// Counterpart of exitPenMode: reports false to titleListener and hides the bars so only
		// the more-button group shows. Setting penModeActive here means the next PEN press in
		// setInputMode opens the pen sub-menu straight away.
		setPenMode2(penSettings.mode, false);
		penModeActive = true;
		// hideSubMenus acts only when a sub-menu view exists.
		hideSubMenus();
		toolbarOffset(false);
		if (currentPage != null) {
			enqueuePageRequest(currentPage);
		}
		if (titleListener != null) {
			titleListener.onFlagChanged(false);
		}
	}

	/**
	 * Calls the inherited awaitListSignal, then closes any open sub-menu.
	 */
	final void undoStroke() {
		awaitListSignal();
		hideSubMenus();
	}

	/**
	 * Calls the inherited notifyListWaiter, then closes any open sub-menu.
	 */
	final void redoStroke() {
		notifyListWaiter();
		hideSubMenus();
	}

	/**
	 * Keeps the object returned by persistPage when non-null and the old page otherwise, then
	 * hands uploadImages a one-element list with that page.
	 */
	final void refreshCurrentPage() {
		PageData reloaded = persistPage(currentPage);
		currentPage = reloaded == null ? currentPage : reloaded;
		ArrayList<PageData> list = new ArrayList<>();
		list.add(currentPage);
		uploadImages(list);
	}

	/**
	 * 열려 있는 서브메뉴를 모두 닫는다.
	 * @return 닫은 서브메뉴가 있었으면 true
	 */
	final boolean hideSubMenus() {
		// Acts only when a top or bottom sub-menu view exists; otherwise it returns false without
		// touching anything. When it acts, onPageHidden(false) comes last so it overrides the true
		// set by each hide method.
		boolean hidden = false;
		if (topSubMenuView != null || bottomSubMenuView != null) {
			hideTopSubMenu(true);
			hideBottomSubMenu(true);
			showDimmingView2(false);
			onPageHidden(false);
			hidden = true;
		}
		return hidden;
	}

	/**
	 * update all input mode toggle buttons off except the given tool
	 */
	private void updateInputModeButtons(Tool tool) {
		// Unchecks all four tool buttons and clears the three flags, then sets the one for tool
		// and hands inputMode plus the current style to setMode. PICTURE sets no flag. VIEW checks
		// the pen button in PEN mode but leaves penModeActive false. A tool not listed keeps the
		// previous inputMode. Example: ERASER leaves only eraserButton checked.
		penButton.setChecked(false);
		eraserButton.setChecked(false);
		selectorButton.setChecked(false);
		imageButton.setChecked(false);

		penModeActive = false;
		eraserModeActive = false;
		selectorModeActive = false;
		
		// setting buttons globally
		switch (tool) {
		case VIEW:
			inputMode = ToolMode.PEN;
			penButton.setChecked(true);
			break;
		case PEN:
			penModeActive = true;
			penButton.setChecked(true);
			inputMode = ToolMode.PEN;
			break;
		case ERASER:
			eraserModeActive = true;
			eraserButton.setChecked(true);
			inputMode = ToolMode.ERASER;
			break;
		case SELECTOR:
			selectorModeActive = true;
			selectorButton.setChecked(true);
			inputMode = ToolMode.SELECTOR;
			break;
		case PICTURE:
			imageButton.setChecked(true);
			inputMode = ToolMode.PICTURE;
			break;
		}
		
		setMode(inputMode, penSettings.mode);
	}

	/**
	 * 펜 굵기 저장 및 슬라이더/실제 굵기 갱신
	 */
	private void applyPenThickness(PenStyle mode, float size) {
		// Stores size for mode and moves the seek bar to its integer part, so 3.7 shows as 3.
		// SeekBar.setProgress reports a changed value to penThicknessChangeListener as not coming
		// from the user. The seek bar exists only after the pen sub-menu has been inflated.
		penSettings.setWidth(mode, size);
		penThicknessSeekBar.setProgress((int) size);
		computeThickness(mode, size);
	}

	/**
	 * Show or hide menu bars
	 */
	void toolbarOffset(boolean showAction) {
		// false hides the top, bottom and navigation bars and shows only the more-button group.
		// true does the reverse and also clears the dim, which the false branch leaves alone.
		if (!showAction) {
			topMenuGroup.setVisibility(View.GONE);
			bottomMenuGroup.setVisibility(View.GONE);
			moreButtonGroup.setVisibility(View.VISIBLE);
			naviGroup.setVisibility(View.GONE);

		} else {
			topMenuGroup.setVisibility(View.VISIBLE);
			bottomMenuGroup.setVisibility(View.VISIBLE);
			naviGroup.setVisibility(View.VISIBLE);
			moreButtonGroup.setVisibility(View.GONE);

			showDimmingView2(false);
		}
	}

	/**
	 * 펜 타입(노멀, 형광) 설정 및 UI 갱신
	 * 
	 * @param type
	 */
	protected void setPenType(PenStyle type) {
		// The mode and the stored style are updated first because the setPenStyle and
		// applyPenThickness calls at the end read penSettings.mode. NONE and NORMAL both show the
		// normal pen icon, but only NORMAL checks a sub-menu button. Both sub-menu buttons must be
		// bound.
		setMode(ToolMode.PEN, type);

		penSettings.setMode(type);

		normalPenButton.setChecked(false);
		highlighterButton.setChecked(false);

		// 선택된 펜 정보에 따라 UI 업데이트 
		switch (type) {
		case NONE:
			Drawable penDrawable = (Drawable) getResources().getDrawable(R.drawable.btn_pentool_pen_normal);
			penButton.setCompoundDrawablesWithIntrinsicBounds(null, penDrawable, null, null);

			break;

		case NORMAL:
			normalPenButton.setChecked(true);
			penDrawable = (Drawable) getResources().getDrawable(R.drawable.btn_pentool_pen_normal);
			penButton.setCompoundDrawablesWithIntrinsicBounds(null, penDrawable, null, null);

			break;

		case HIGHLIGHTER:
			highlighterButton.setChecked(true);
			penDrawable = (Drawable) getResources().getDrawable(R.drawable.btn_pentool_pen_high_lighter);
			penButton.setCompoundDrawablesWithIntrinsicBounds(null, penDrawable, null, null);

			break;

		default:
			break;
		}

		// getSize's value becomes setPenStyle's size and then updateColorButtons' index, so it
		// selects which of the seven colour buttons is checked.
		setPenStyle(penSettings.mode,
					penSettings.getColor(penSettings.mode),
					penSettings.getSize(penSettings.mode));
		applyPenThickness(penSettings.mode,
						  penSettings.getWidth(penSettings.mode));
	}

	/**
	 * 펜 색상 적용: 형광펜은 알파를 20%로 낮춤
	 */
	public void setPenColor(PenStyle type, int color) {
		// The highlighter's alpha is 20% of the colour's own alpha, truncated: an opaque colour
		// (255) gives (int) 51.0 = 51. Every other style draws at 255 whatever the colour's alpha.
		setLineStyle(type == PenStyle.HIGHLIGHTER ? (int) (Color.alpha(color) * 0.2f) : 255, color);
	}

	/**
	 * 각 펜별 색상 설정 및 갱신
	 * @param mode
	 * @param color
	 * @param size
	 */
	protected void setPenStyle(PenStyle mode, int color, int size) {
		// Example: HIGHLIGHTER with size 2 shows the highlighter swatches with the third checked
		// and draws with the reduced alpha from setPenColor.
		penSettings.setColor(mode, color, size);
		updateColorButtons(mode, size);
		
		setPenColor(mode, color);
	}

	/**
	 * 실제 펜 굵기 계산 및 적용 (형광펜은 7배, 최소 1.0)
	 * @param mode
	 * @param size
	 */
	public void computeThickness(PenStyle mode, float size) {
		// Only an exact zero is first raised to 1. The highlighter then multiplies by 7 and other
		// styles keep size, and any result under 1.0 becomes 1.0. Examples: HIGHLIGHTER 3 gives
		// 21.0, NORMAL 0 gives 1.0, NORMAL 0.5 gives 1.0, and HIGHLIGHTER 0.1 gives 0.7, raised to
		// 1.0.
		float penWidth = 1.0f;
		
		if (size == 0) {
			size = 1;
		}

		if (mode == PenStyle.HIGHLIGHTER) {
			penWidth = size * 7.0f;
			if (penWidth < 1.0f) {
				penWidth = 1.0f;
			}
			AppLog.debug(TAG, "thickness: output - " + penWidth);
		} else {
			penWidth = 1.0f * size;

			if (penWidth < 1.0f) {
				penWidth = 1.0f;
			}
			AppLog.debug(TAG, "thickness: output - " + penWidth);

		}

		// The line gets the computed width, while penSettings keeps the raw size it was given.
		setLineWidth(mode, penWidth);

	}

	/**
	 * 펜 타입에 맞는 색상 버튼 이미지 설정 및 선택 상태 갱신
	 * 
	 * @param type
	 * @param index
	 */
	protected void updateColorButtons(PenStyle type, int index) {
		// Swaps the seven swatch drawables between the highlighter and pen sets according to type.
		// It then unchecks all seven and checks the one at position index, so 4 checks
		// colorButton5 and any index outside 0 to 6 leaves all unchecked. The colour buttons must
		// be bound.
		if (type == PenStyle.HIGHLIGHTER) {

			Drawable penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_1_selector);
			colorButton1.setCompoundDrawablesWithIntrinsicBounds(null, penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_2_selector);
			colorButton2.setCompoundDrawablesWithIntrinsicBounds(null,penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_3_selector);
			colorButton3.setCompoundDrawablesWithIntrinsicBounds(null,penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_4_selector);
			colorButton4.setCompoundDrawablesWithIntrinsicBounds(null,penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_5_selector);
			colorButton5.setCompoundDrawablesWithIntrinsicBounds(null, penThumbnail, null, null);
			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_6_selector);
			colorButton6.setCompoundDrawablesWithIntrinsicBounds(null, penThumbnail, null, null);
			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_high_lighter_color_item_7_selector);
			colorButton7.setCompoundDrawablesWithIntrinsicBounds(null, penThumbnail, null, null);
		} else {
			Drawable penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_1_selector);
			colorButton1.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_2_selector);
			colorButton2.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_3_selector);
			colorButton3.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_4_selector);
			colorButton4.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_5_selector);
			colorButton5.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_6_selector);
			colorButton6.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);

			penThumbnail = (Drawable) getResources().getDrawable(R.drawable.btn_pen_edit_color_item_7_selector);
			colorButton7.setCompoundDrawablesWithIntrinsicBounds(null,
					penThumbnail, null, null);
		}

		colorButton1.setChecked(false);
		colorButton2.setChecked(false);
		colorButton3.setChecked(false);
		colorButton4.setChecked(false);
		colorButton5.setChecked(false);
		colorButton6.setChecked(false);
		colorButton7.setChecked(false);

		if (index == indexZero) {
			colorButton1.setChecked(true);
		} else if (index == indexOne) {
			colorButton2.setChecked(true);
		} else if (index == indexTwo) {
			colorButton3.setChecked(true);
		} else if (index == indexThree) {
			colorButton4.setChecked(true);
		} else if (index == indexFour) {
			colorButton5.setChecked(true);
		} else if (index == indexFive) {
			colorButton6.setChecked(true);
		} else if (index == indexSix) {
			colorButton7.setChecked(true);
		}
	}

	/**
	 * Posts an UpdateFavoriteRunnable for data on viewHandler; the caller's thread only enqueues
	 * it.
	 */
	protected void postPageList(PageData data) {
		viewHandler.post(new UpdateFavoriteRunnable(this, data));
	}

	/**
	 * 페이지 번호 표시 갱신 (post이면 핸들러를 통해 갱신)
	 * 
	 * @param id
	 * @param post
	 */
	protected void updatePageNumber(long id, boolean post) {
		// With post true, the label is updated later through viewHandler. Otherwise it is set at
		// once, on the calling thread.
		if (post) {
			viewHandler.post(new UpdatePageNumRunnable(this, id));
		} else {
			// The label text comes from getPageNumber for the same id that the debug line formats
			// through PageAddress.
			String pageNumber = getPageNumber(id);
			AppLog.debug(TAG, "PG_Page_UpdagePageNum() - 2.page address: "	+ new PageAddress(id).toString());
			pageNumberText.setText(pageNumber);
		}
	}

	/**
	 * On receiving activity result from the intent
	 * 1. 태그 다이얼로그 => 결과 전달 및 태그 버튼 해제
	 * 2. 갤러리 or 카메라 => 이미지 경로를 받아 삽입
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code: 1 is the tag dialog started by showPageDialog, 3 the gallery
		// pick and 4 the camera capture. Any other code just closes open sub-menus. Codes 3 and 4
		// insert only with RESULT_OK, non-null data and a resolved path.
		AppLog.debug(TAG, "[PICK] onActivityResult() - requestCode "
				+ requestCode);

		switch (requestCode) {
		case 1:
			// Code 1 ignores resultCode and data: tagListener is notified and the tag toggle
			// released in every case.
			tagListener.onResult("FRAGMENT_TAG_PAGE_VIEW");

			tagButton.setChecked(false);

			break;
		/* Gallery */
		case 3:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String imagePath = getImagePathFromIntent(data, getActivity());
				if (imagePath != null) {
					AppLog.debug(TAG, "[PICK] bitmap info: " + imagePath);
					insertImage(imagePath);
				}
			}
			break;

		/* Camera */
		case 4:
			// The inserted path comes from MediaStore, not from data, but data must still be
			// non-null for the insert to happen.
			if (resultCode == Activity.RESULT_OK && data != null) {
				// insert latest image into the canvas
				String imagePath = getLastImagePath(getActivity());
				if (imagePath != null) {
					AppLog.debug(TAG, "[PICK] bitmap info: " + imagePath);
					insertImage(imagePath);
				}
			}
			break;
		default:
			hideSubMenus();
			break;
		}
	}

	/**
	 * The host must implement ExportStateListener, or a new ClassCastException carrying the
	 * activity's toString() text is thrown. The titleListener set here is what enterPenMode and
	 * exitPenMode notify.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			titleListener = (ExportStateListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnListener_FromPGFragment");
		}
	}
	
	/**
	 * 생명주기 - Fragment 생성 데이터 초기화 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(TAG, "[MARLO] onCreate() entered");

		// Pen settings and the tag store are created whenever this instance has none yet,
		// including when state is restored.
		if (penSettings == null) {
			// PenSettings receives this fragment, and tagManager is built in the same branch, so
			// the two are created together or not at all.
			penSettings = new PenSettings(this);
			tagManager = new TagManager(getActivity());
		}
	}

	/**
	 * 생명주기 - Fragment Layout 생성 및 핸들러 등록, 객체 초기화
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Order matters: bindViews creates viewHandler and the bars, the page is then loaded and
		// attached, and the buttons are set to PEN before enterPenMode hides the bars and queues
		// the page. The host must also be a Penhub2Activity for the back-press cast below.
		AppLog.info(TAG, "onCreateView() entered");

		super.onCreateView(inflater, container, savedInstanceState);

		View rootView = inflater.inflate(R.layout.fragment_jorte_page_view,
				container, false);

		// layout 초기화
		bindViews(rootView);

		// The result may be null; enterPenMode and updateActionButtons both check currentPage
		// before using it.
		currentPage = bindData2();

		attachView(rootView, savedInstanceState, pageTouchListener);

		// Mode 버튼 상태 초기화 : 펜 모드
		updateInputModeButtons(Tool.PEN);

		setPageDataListener(pageChangeListener);

		((Penhub2Activity) getActivity()).setBackPressHandler(backPressHandler);

		enterPenMode();
		
		// The initial line colour and width are applied for the NORMAL style explicitly, from its
		// own stored settings.
		setPenColor(PenStyle.NORMAL, penSettings.getColor(PenStyle.NORMAL));
		computeThickness(PenStyle.NORMAL, penSettings.getWidth(PenStyle.NORMAL));

		// Added on every onCreateView but cleared only in onDestroy, so the flag stays on across
		// view recreation until the fragment is destroyed.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered here and again in onResume, where a name string with different capitalisation
		// is passed.
		setStreamListener(this, "PageViewFragment");

		return rootView;
	}

	/**
	 * 생명주기 - Fragment 파괴 
	 */
	@Override
	public void onDestroy() {
		AppLog.info(TAG, "[MARLO] onDestroy() entered");
		// Cleared before super.onDestroy, while getActivity still returns the host.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * 생명주기 - Fragment View 파괴
	 */
	@Override
	public void onDestroyView() {
		// currentPage is saved before super.onDestroyView runs.
		AppLog.info(TAG, "marlo: onDestroyView() entered");
		
		// save on the datastore
		savePageData(currentPage);

		super.onDestroyView();
	}

	/**
	 * 생명주기 - Fragment Paused 
	 */
	@Override
	public void onPause() {
		AppLog.info(TAG, "marlo: [BLE:SEQ] onPause() entered");

		// Order: requestStatus, then saving currentPage, then notifySyncWaiter, then removing the
		// bottom sub-menu without animation, and super.onPause last. The top sub-menu is left as
		// it is.
		requestStatus();

		savePageData(currentPage);
		
		notifySyncWaiter();

		// hide submenu when the fragment is changed 
		hideBottomSubMenu(false);
		
		super.onPause();
	}

	/**
	 * 생명주기 - Fragment Resumed
	 */
	@Override
	public void onResume() {
		// Registers this fragment again, starts the auto-save task and clears the dim before
		// super.onResume.
		AppLog.info(TAG, "marlo: [BLE:SEQ] onResume() entered");

		// register current UI fragment to controller
		setStreamListener(this, "pageViewFragment");

		startAutoSaveTask();

		showDimmingView2(false);

		super.onResume();
	}

	/**
	 * Like every pen callback below, it forwards to the superclass, discards the superclass's
	 * return value and reports 0.
	 */
	@Override
	public int onPenUp(byte seq) {
		super.onPenUp(seq);
		
		return 0;
	}

	@Override
	public int onCoordinate(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped) {
		
		super.onCoordinate(timestamp, pageAddress, x, y, pressure, seq, isFlipped);

		// postMenuRefresh runs after the superclass has handled the point. Of the callbacks here,
		// only this one adds UI work.
		postMenuRefresh();

		return 0;
	}

	@Override
	public int onNoCoordinate(short value, byte seq) {
		// Forwards the value and sequence unchanged and reports 0.
		super.onNoCoordinate(value, seq);
		return 0;
	}

	@Override
	public int onDisconnect() {
		// Forwards the disconnect and reports 0; no menu state is changed here.
		super.onDisconnect();

		return 0;
	}

	@Override
	public int onPenDown(byte seq) {
		// Forwards the pen-down sequence and reports 0.
		super.onPenDown(seq);

		return 0;
	}
}
