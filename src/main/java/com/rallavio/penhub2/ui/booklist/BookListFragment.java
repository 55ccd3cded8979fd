/*
 * Shows the user's notes as rows in a scrolling list and keeps them linked to a Bluetooth pen
 * connection. Each nonempty note group becomes one inflated row with a cover pager, a page
 * indicator, a setting button and four toggle buttons; coverAdapters and subPositions get one
 * entry per row, in row order, and mainPosition and subPosition track which row and which cover
 * are selected. A chosen action inflates a submenu view and inserts it into the list container
 * right after its row, and removeSubMenu takes it out again. onCreate allocates the lists,
 * onCreateView loads the groups, onResume rebuilds every row and asks for a pen connection, and
 * handleUiMessage turns pen events into state changes and reconnect requests.
 */
package com.rallavio.penhub2.ui.booklist;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.ui.viewpagerindicator.CirclePageIndicator;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenCommandResult;
import com.rallavio.pen.PenInfo;
import com.rallavio.pen.PenType;
import com.rallavio.pen.StateReasonListener;
import com.rallavio.penhub2.R;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.export.ParentFragment;
import com.rallavio.penhub2.ui.export.ShareTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookListFragment extends ParentFragment {

    /**
     * Log tag
     */
    private static final String TAG = "BookListFragment";

    ScrollView noteScrollView;

    /**
     * Holds one row per nonempty note group. While a submenu is inserted, the container also holds
     * that submenu, so the child indexes after it shift by one.
     */
    ViewGroup noteListContainer;

    /**
     * Kept from onCreateView so that addNoteGroup and runSubMenu can inflate rows and submenus
     * later.
     */
    private LayoutInflater layoutInflater;
    LinearLayout noteSettingLayout;

    /**
     * Adapter of the row at mainPosition. It is refreshed in selectNote and in the RESTORE branch
     * of runSubMenu before it is read.
     */
    NotePagerAdapter currentCoverAdapter;
    /**
     * One adapter per added row, in the same order as the rows. It is cleared and refilled by
     * updateScreenMetrics.
     */
    ArrayList<NotePagerAdapter> coverAdapters;

    /**
     * Result of NoteCursorList.loadAll. It is null when that call returns null, and both loaders
     * then stop early.
     */
    List noteGroups;
    /**
     * Set by emailNote and otherShareNote just before the share dialog opens, so the chosen note
     * is still stored when the dialog finishes.
     */
    NoteCursorItem selectedNote;

    /**
     * These two fields point only at the pager and indicator of the row built last, because
     * addNoteGroup overwrites them for every group.
     */
    ViewPager coverPager;
    CirclePageIndicator pageIndicator;
    /**
     * Raw list of Boolean open flags. updateNoteMenuState flips the entry at mainPosition, and
     * selectNote sets every other index below subPositions.size() to false.
     */
    ArrayList menuFlags;
    /**
     * -1 means no row is selected. It is set back to -1 on each rebuild and set by selectNote.
     */
    int mainPosition = -1;
    private int pendingPosition = -1;
    /**
     * Cover page index inside the selected row. A rebuild sets it to -1, and selectNote reloads it
     * from subPositions whenever the selected row changes.
     */
    int subPosition = 0;
    /**
     * One MenuItemState per row. It holds a checked flag and the page position that selectNote
     * restores.
     */
    ArrayList<MenuItemState> subPositions = new ArrayList<MenuItemState>();

    /**
     * The submenu view inserted most recently, or null when removeSubMenu or the replace step in
     * runSubMenu has taken it out.
     */
    private View subMenuView;

    /**
     * Each listener below is one instance attached to every row's matching button. The per-row
     * PageMenuClickListener and PageChangeListener are created in addNoteGroup instead.
     */
    private NoteSelectionListener coverListener = new PageListNavigator(this);
    private View.OnClickListener shareToggleClick = new ShareToggleListener(this);
    private View.OnClickListener backupToggleClick = new BackupClickListener(this);
    private View.OnClickListener deleteToggleClick = new DeleteClickListener(this);
    private View.OnClickListener settingButtonClick = new InfoClickListener(this);
    private View.OnClickListener infoToggleClick = new ExportClickListener(this);
    private View.OnClickListener settingLayoutClick = new MainMenuToggleListener(this);
    private View.OnClickListener restoreConfirmClick = new RestoreClickListener(this);
    private View.OnClickListener restoreCancelClick = new MenuDismissClickListener(this);
    private NoteActionCallback emailShareCallback = new ShareTypeListener(this);
    private NoteActionCallback otherShareCallback = new OtherShareListener(this);
    private StateReasonListener connectStateListener = new ConnectStateListener(this);


    public BookListFragment() {
    }

    /**
     * Closes the main menu of the row at position. It resets the setting icon, unchecks all four
     * toggles through HIDE and hides the menu layout. getChildAt returns null for an index out of
     * range such as -1, so both blocks are skipped in that case.
     */
    private void closeNoteMenuAt(int position, View rootView) {
        LinearLayout layout = (LinearLayout) noteListContainer.getChildAt(position);
        ImageView settingBtnImg;

        if (layout != null) {
            settingBtnImg = (ImageView) layout.findViewById(R.id.iv_note_setting_button);
            settingBtnImg.setImageResource(R.drawable.main_note_setting_icon_sel);
        }

        if (layout != null) {
            setSubMenuButtonsChecked(layout, NoteAction.HIDE);

            LinearLayout noteMainMenuLayout = (LinearLayout) layout.findViewById(R.id.layout_note_setting);
            noteMainMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row for a group and registers its state. The adapter is added to coverAdapters
     * and a MenuItemState with page 0 to subPositions, both at the index the row will take. The
     * pager, indicator, setting button and toggles are wired, and the row is appended last so that
     * its container index equals the number of rows added before it.
     */
    private void addNoteGroup(LayoutInflater inflater, ViewGroup container, NoteCursorList notes) {
        View rootView = inflater.inflate(R.layout.note_list_item, null);
        for (int i = 0; i < notes.size(); i++) {
            notes.getItem(i);
        }
        menuFlags.add(Boolean.valueOf(false));
        subPositions.add(new MenuItemState(this, false, 0));

        NotePagerAdapter adapter = new NotePagerAdapter(getActivity(), notes);
        adapter.setListener(coverListener);
        coverAdapters.add(adapter);
        // The pager is bound to the new adapter before the indicator is attached to it.
        coverPager = ((ViewPager) rootView.findViewById(R.id.hlv_note_cover_image));
        coverPager.setAdapter(adapter);

        pageIndicator = ((CirclePageIndicator) rootView.findViewById(R.id.pager_indicator));
        pageIndicator.setViewPager(coverPager);

        ((ImageView) rootView.findViewById(R.id.iv_note_setting_button)).setOnClickListener(new PageMenuClickListener(this, container, rootView));

        noteSettingLayout = (LinearLayout) rootView.findViewById(R.id.layout_note_setting);
        noteSettingLayout.setOnClickListener(settingLayoutClick);

        ToggleButton shareButton = (ToggleButton) rootView.findViewById(R.id.iv_note_setting_menu_share);
        ToggleButton backButton = (ToggleButton) rootView.findViewById(R.id.iv_note_setting_menu_backup);
        ToggleButton infoButton = (ToggleButton) rootView.findViewById(R.id.iv_note_setting_menu_info);
        ToggleButton deleteButton = (ToggleButton) rootView.findViewById(R.id.iv_note_setting_menu_delete);

        shareButton.setOnClickListener(shareToggleClick);
        backButton.setOnClickListener(backupToggleClick);
        infoButton.setOnClickListener(infoToggleClick);
        deleteButton.setOnClickListener(deleteToggleClick);

        // The page-change listener is set on the indicator, which forwards page changes from the
        // pager it wraps. It captures this row, so page changes can be tied back to the row.
        pageIndicator.setOnPageChangeListener(new PageChangeListener(this, rootView));

        menuFlags.add(Boolean.valueOf(false));
        container.addView(rootView);
    }

    /**
     * Refreshes the row's main menu for selectedNote and toggles it open or closed. The backup
     * toggle shows the unlock icon when the note is in the Backup state and the lock icon
     * otherwise. mainPosition must be a valid index into menuFlags. Example: if the flag is false
     * it becomes true, the menu is shown with the background from selectedCoverIds at the note's
     * cover index, and the button switches to the close icon.
     */
    void updateNoteMenuState(View rootView, NoteCursorItem selectedNote) {
        LinearLayout noteMainMenuLayout = (LinearLayout) rootView.findViewById(R.id.layout_note_setting);
        ImageView settingBtnImg = (ImageView) rootView.findViewById(R.id.iv_note_setting_button);
        ToggleButton backupBtn = (ToggleButton) noteMainMenuLayout.findViewById(R.id.iv_note_setting_menu_backup);

        if (selectedNote.state == BookState.Backup) {
            backupBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_note_unlock_icon_selector), null, null);
        } else {
            backupBtn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_note_lock_icon_selector), null, null);
        }

        menuFlags.set(mainPosition, !(Boolean) menuFlags.get(mainPosition));
        AppLog.b(TAG, "DORAN: Main menu flag for " + mainPosition + " is " + menuFlags.get(mainPosition) + "Flag's size: " + menuFlags.size());
        if ((Boolean) menuFlags.get(mainPosition)) {
            AppLog.b(TAG, "DORAN: [NoteList:mNoteSettingBtn] show note main menu");
            noteMainMenuLayout.setVisibility(View.VISIBLE);
            noteMainMenuLayout.setBackgroundResource(NoteCursorItem.selectedCoverIds[selectedNote.getCoverIndex2()]);
            settingBtnImg.setImageResource(R.drawable.main_note_close_icon_sel);

        } else {
            AppLog.b(TAG, "DORAN: [NoteList:mNoteSettingBtn] hide note main menu");
            noteMainMenuLayout.setVisibility(View.GONE);
            settingBtnImg.setImageResource(R.drawable.main_note_setting_icon_sel);
        }
    }

    /**
     * Removes the submenu before closing the row menu. If the submenu sits above the selected row,
     * removing it first puts that row back at index mainPosition.
     */
    void refreshSubMenuAt(ViewGroup container, View rootView) {
        removeSubMenu(mainPosition);
        closeNoteMenuAt(mainPosition, rootView);
    }

    /**
     * Keeps the four toggles acting like a radio group. For the given action the other three are
     * unchecked and the matching one is left as it is, while HIDE unchecks all four. RESTORE uses
     * the backup toggle and EXPORT the info toggle. If any toggle is missing from group, for
     * example when group is not a row, nothing changes.
     */
    private void setSubMenuButtonsChecked(ViewGroup group, NoteAction subMenuType) {
        if (group != null) {
            ToggleButton btnShare = (ToggleButton) group.findViewById(R.id.iv_note_setting_menu_share);
            ToggleButton btnBackup = (ToggleButton) group.findViewById(R.id.iv_note_setting_menu_backup);
            ToggleButton btnInfo = (ToggleButton) group.findViewById(R.id.iv_note_setting_menu_info);
            ToggleButton btnDelete = (ToggleButton) group.findViewById(R.id.iv_note_setting_menu_delete);

            if (btnShare == null || btnBackup == null || btnInfo == null || btnDelete == null)
                return;

            AppLog.b(TAG, "setSubMenuBtnControl() - rootView's index     ? " + noteListContainer.indexOfChild(group));
            AppLog.b(TAG, "setSubMenuBtnControl() - btnShare::isChecked  ? " + btnShare.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnBackup::isChecked ? " + btnBackup.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnInfo::isChecked   ? " + btnInfo.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnDelete::isChecked ? " + btnDelete.isChecked());
            switch (subMenuType) {
                default:
                    break;
                case HIDE:
                    btnShare.setChecked(false);
                    btnBackup.setChecked(false);
                    btnInfo.setChecked(false);
                    btnDelete.setChecked(false);
                    break;
                case SHARE:
                    btnBackup.setChecked(false);
                    btnInfo.setChecked(false);
                    btnDelete.setChecked(false);
                    break;
                case BACKUP:
                case RESTORE:
                    btnShare.setChecked(false);
                    btnInfo.setChecked(false);
                    btnDelete.setChecked(false);
                    break;
                case INFO:
                case EXPORT:
                    btnShare.setChecked(false);
                    btnBackup.setChecked(false);
                    btnDelete.setChecked(false);
                    break;
                case DELETE:
                    btnShare.setChecked(false);
                    btnBackup.setChecked(false);
                    btnInfo.setChecked(false);
                    break;
            }
            AppLog.b(TAG, "setSubMenuBtnControl() - rootView's index     ? " + noteListContainer.indexOfChild(group));
            AppLog.b(TAG, "setSubMenuBtnControl() - btnShare::isChecked  ? " + btnShare.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnBackup::isChecked ? " + btnBackup.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnInfo::isChecked   ? " + btnInfo.isChecked());
            AppLog.b(TAG, "setSubMenuBtnControl() - btnDelete::isChecked ? " + btnDelete.isChecked());
        }
    }

    /**
     * Loads the page list stored under the note's index and passes it to uploadImages.
     */
    void shareNote(NoteCursorItem noteItem) {
        uploadImages(PenhubDataHelper.getInstance2(getActivity()).getPageDataList(noteItem.index));
    }

    /**
     * Shows, swaps or hides the submenu for the row at posInNotes. HIDE removes the submenu and
     * unchecks the row's toggles. Any other action first removes a submenu found directly under
     * this row, then inflates the layout for the action, checks the toggles and wires its buttons.
     * Finally it inserts the new submenu at posInNotes + 1. Example: for row 2 with an older
     * submenu at index 3, that submenu is removed and the new one takes index 3.
     */
    void runSubMenu(NoteAction subMenuType, int posInNotes, int posInANote) {
        // The row is looked up before any submenu is removed. The submenu is always placed after
        // the row, so removing it does not move this row.
        LinearLayout rootView = (LinearLayout) noteListContainer.getChildAt(posInNotes);
        AppLog.b(TAG, "NoteSubMenu_Run() - SubMenuType: " + subMenuType.toString() + " posInNotes: " + posInNotes + " posInANote: " + posInANote);
        if (subMenuType == NoteAction.HIDE) {
            AppLog.a(TAG, "NoteSubMenu_Run() - try to remove sub menu");
            if (noteListContainer == null) {
                AppLog.a(TAG, "NoteSubMenu_Run() - mNoteListContainer is null!!!");
            }
            removeSubMenu(posInNotes);
            setSubMenuButtonsChecked(rootView, NoteAction.HIDE);
            AppLog.b(TAG, "NoteSubMenu_Run() - SubMenu type is hide so just return");
        } else {

            if (subMenuView != null) {
                int childNum = this.noteListContainer.indexOfChild(subMenuView);

                AppLog.a(TAG, "NoteSubMenu_Run() - mSubMenuView's index ---> " + childNum);
                // The old submenu is removed only when it sits directly under this row. A submenu
                // anywhere else stays in the container while subMenuView is pointed at the new
                // one.
                if (childNum == posInNotes + 1) {
                    this.noteListContainer.removeViewAt(posInNotes + 1);
                    setSubMenuButtonsChecked(rootView, NoteAction.HIDE);
                    this.subMenuView = null;
                }
            }

            TextView jorte;
            TextView evernote;
            TextView email;
            TextView others;
            TextView menuMessage;
            TextView btnOK;
            TextView btnClose;

            switch (subMenuType) {
                case SHARE:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS SHARE -------------------");
                    subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_share_basic, null);
                    setSubMenuButtonsChecked(rootView, NoteAction.SHARE);
                    jorte = (TextView) subMenuView.findViewById(R.id.page_list_sub_menu_jorte);
                    // This entry is guarded because the share layout may lack the view. The other
                    // three entries are used without a check.
                    if (jorte != null) {
                        jorte.setOnClickListener(new JorteUploadClickListener(this));
                    }
                    evernote = (TextView) subMenuView.findViewById(R.id.page_list_sub_menu_evernote);
                    evernote.setOnClickListener(new EvernoteUploadClickListener(this));
                    email = (TextView) subMenuView.findViewById(R.id.page_list_sub_menu_email);
                    email.setOnClickListener(new NoteDeleteClickListener(this));
                    others = (TextView) subMenuView.findViewById(R.id.page_list_sub_menu_others);
                    others.setOnClickListener(new NoteRemoveClickListener(this));
                    break;
                case BACKUP:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS BACKUP ------------------");
                    subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_confirm, null);
                    setSubMenuButtonsChecked(rootView, NoteAction.BACKUP);
                    menuMessage = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_message);
                    menuMessage.setText("Lock this note up?");
                    btnOK = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_ok);
                    btnOK.setOnClickListener(new NoteBackupClickListener(this));
                    btnClose = (TextView) subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
                    btnClose.setOnClickListener(new MenuDismissClickListener2(this));
                    break;
                case RESTORE:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS RESTORE -----------------");
                    subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_confirm, null);
                    setSubMenuButtonsChecked(rootView, NoteAction.RESTORE);
                    // RESTORE names the note from mainPosition and subPosition, not from the
                    // posInNotes and posInANote arguments, so selectNote must have run for this
                    // row first.
                    currentCoverAdapter = (NotePagerAdapter) coverAdapters.get(mainPosition);
                    NoteCursorItem curNotebook = currentCoverAdapter.getNoteCursorItem2(subPosition);
                    menuMessage = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_message);
                    menuMessage.setText("Restore the " + curNotebook.name + "?");
                    btnOK = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_ok);
                    AppLog.b(TAG, "NoteSubMenu_Run - OnListenerDoRestore() - register OK listener");
                    btnOK.setOnClickListener(restoreConfirmClick);
                    btnClose = (TextView) subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
                    btnClose.setOnClickListener(restoreCancelClick);
                    break;
                case INFO:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS INFO- -------------------");
                    this.subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_note_info, null);
                    setSubMenuButtonsChecked(rootView, NoteAction.INFO);
                    break;
                case DELETE:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS SHARE -------------------");
                    this.subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_confirm, null);
                    setSubMenuButtonsChecked(rootView, NoteAction.DELETE);
                    menuMessage = (TextView) this.subMenuView.findViewById(R.id.sub_menu_confirm_message);
                    menuMessage.setText(R.string.MSG_BODY_CONFIRM_DELETE);

                    btnOK = (TextView) this.subMenuView.findViewById(R.id.sub_menu_confirm_ok);
                    btnOK.setOnClickListener(new NoteDeleteToastListener(this));
                    btnClose = (TextView) this.subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
                    btnClose.setOnClickListener(new MenuCloseClickListener(this));
                    break;
                case EXPORT:
                    AppLog.a(TAG, "NoteSubMenu_Run() - PROCESS EXPORT ------------------");
                    subMenuView = layoutInflater.inflate(R.layout.action_sub_menu_confirm, null);

                    TextView textGuide = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_message);
                    textGuide.setPadding(0, 20, 0, 20);
                    textGuide.setGravity(Gravity.CENTER);

                    textGuide.setText(R.string.MSG_BODY_CONFIRM_EXPORT);
                    LinearLayout layout = (LinearLayout) subMenuView.findViewById(R.id.sub_menu_confirm_group);
                    // The message gets new layout params copied from the confirm group's params,
                    // with the width set to fill the parent and the height set to wrap the text.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(layout.getLayoutParams());
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    textGuide.setLayoutParams(params);

                    setSubMenuButtonsChecked(rootView, NoteAction.EXPORT);
                    btnOK = (TextView) subMenuView.findViewById(R.id.sub_menu_confirm_ok);
                    btnOK.setOnClickListener(new NoteExportClickListener(this));
                    btnClose = (TextView) subMenuView.findViewById(R.id.sub_menu_share_confirm_cancel);
                    btnClose.setOnClickListener(new MenuCancelClickListener(this));
                    break;
            }

            // The submenu goes right under its row, which shifts every later row index up by one
            // until it is removed.
            this.noteListContainer.addView(subMenuView, posInNotes + 1);
        }
    }

    /**
     * Makes row position the current selection and returns the note on its current cover. When the
     * row changes, the page saved in subPositions for that row is restored, and then every other
     * row's open flag and checked state is cleared. Example: moving from row 0 to row 1 loads
     * subPosition from subPositions[1] and sets menuFlags[0] to false. Synchronized so that
     * concurrent callers cannot mix up the two positions.
     */
    synchronized NoteCursorItem selectNote(int position) {
        if (this.mainPosition != position) {
            subPosition = ((MenuItemState) subPositions.get(position)).position;
            this.mainPosition = position;
        }
        currentCoverAdapter = ((NotePagerAdapter) coverAdapters.get(mainPosition));
        NoteCursorItem selectedNote = currentCoverAdapter.getNoteCursorItem2(subPosition);
        if (selectedNote == null) {
            AppLog.a(TAG, "[NoteList:mNoteSettingBtn] something strange!!!");
        }
        AppLog.b(TAG, "[Util_Note_SelectNote] -------------------------------------------------");
        AppLog.b(TAG, "[Util_Note_SelectNote] - main position --> " + this.mainPosition);
        AppLog.b(TAG, "[Util_Note_SelectNote] - sub position --> " + subPosition);
        AppLog.b(TAG, "[Util_Note_SelectNote] - noteTitle --> " + selectedNote.name);

        AppLog.b(TAG, "[Util_Note_SelectNote] -------------------------------------------------");
        for (int i = 0; i < subPositions.size(); i++) {
            if (i == mainPosition)
                continue;
            menuFlags.set(i, false);
            MenuItemState state = (MenuItemState) subPositions.get(i);
            state.checked = false;
            subPositions.set(i, state);
        }
        return selectedNote;
    }

    /**
     * If the Evernote session is not logged in, this only starts authentication. Otherwise it
     * uploads the page list stored under the note's index.
     */
    void openNote(NoteCursorItem noteToOpen) {
        if (!evernoteSession.isLoggedIn()) {
            evernoteSession.authenticate(getActivity());
        } else {
            uploadPageList(PenhubDataHelper.getInstance2(getActivity()).getPageDataList(noteToOpen.index));
        }
    }

    /**
     * Stores the note first so that the share flow can reach it, then opens the confirm dialog
     * with the email callback.
     */
    void emailNote(NoteCursorItem noteToMail) {
        this.selectedNote = noteToMail;
        showShareConfirmDialog(ShareTarget.EMAIL, emailShareCallback);
    }

    private boolean removeSubMenu(int notePosition) {
        boolean result = false;
        if (subMenuView != null) {
            // The single submenu is removed wherever it sits. The method
            // returns true only when a submenu was showing and got removed.
            this.noteListContainer.removeView(subMenuView);
            this.subMenuView = null;
            result = true;
        }
        return result;
    }

    /**
     * Same as emailNote, but for the other-share target and its callback.
     */
    void otherShareNote(NoteCursorItem noteToCapture) {
        this.selectedNote = noteToCapture;
        showShareConfirmDialog(ShareTarget.OTHERS, otherShareCallback);
    }

    /**
     * Posts the work to the fragment's handler, so it runs later on that handler's thread rather
     * than inside the caller.
     */
    final void sendNoteToDocument(NoteCursorItem notebookItem) {
        handler.post(new NoteSyncRunnable(this, notebookItem));
    }

    final void saveNoteDocument(NoteCursorItem noteItem) {
        PenhubDataHelper helper = PenhubDataHelper.getInstance2(getActivity());
        DocumentData data = helper.getDocumentData(noteItem.index);
        // The name to restore under comes from DocumentData.originalName, applied to the current
        // record.
        String documentName = DocumentData.originalName(getActivity(), data);
        AppLog.a(TAG, "[DORAN] - document_name --> " + documentName);
        // The order here is: restore by id under the original name, rebuild the list, then reread
        // the same index to get the restored data for tagging. Any exception is logged and
        // swallowed, and steps already done are not undone.
        try {
            helper.restoreDocumentById(data.idx,documentName);
            // Rebuilds every row, which resets mainPosition and subPosition to -1 and clears the
            // adapters before the restored data is reread.
            updateScreenMetrics();
            DocumentData restoredData = helper.getDocumentData(noteItem.index);
            // Renames the note's tag in the BOOK category from the name before the restore to the
            // name after it.
            tagManager.renameTagInNote(restoredData.idx, data.name, restoredData.name, TagCategory.BOOK, tagListener, "FRAGMENT_TAG_BOOK_LIST");
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.a(TAG, "[ADP601][ERROR] doHandleMessage() - Exception.6666 --> " + e.getMessage());
        }
    }

    /**
     * Both post methods only queue a runnable on the handler. The work runs after the current
     * message finishes.
     */
    final void postEmailNote(NoteCursorItem selectedNote) {
        this.handler.post(new NoteRefreshRunnable(this, selectedNote));
    }

    final void postOtherNote(NoteCursorItem selectedNote) {
        handler.post(new NoteExportRunnable(this, selectedNote));
    }

    /**
     * Only loads noteGroups and logs its size. No rows are built here; updateScreenMetrics builds
     * them in onResume.
     */
    private void awaitSyncSignal() {
        AppLog.a(TAG, "[NoteList] ================================================");
        AppLog.a(TAG, "[NoteList] bindData() - Entered");
        this.noteGroups = NoteCursorList.loadAll(getActivity());
        if (noteGroups == null) {
            AppLog.c(TAG, "[NoteList] bindData() - NoteList is empty");
            return;
        } else {
            AppLog.c(TAG, "[NoteList] bindData() - NoteList size() --> " + this.noteGroups.size());
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The background thread can then post its result back to that thread.
     */
    final void notifyListWaiter() {
        Handler handler = new Handler();
        new Thread(new ScrollDelayRunnable(this, handler)).start();
    }

    /**
     * Turns pen messages into state changes. A connect event reports the connected state, starts
     * the connect thread and, for the ADP_612 type only, requests op mode 1. A failed connect and
     * a disconnect both sleep 200 ms on the handling thread and then send the connect request
     * again with the shared listener. On a disconnect, a Bluetooth-off result is also reported as
     * a state change.
     */
    @Override
    public void handleUiMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
            case 6:
                disconnectPen();
                break;
            case 17:
                penStateListener.onPenStateChanged(ManagerState.STATE_BONDING);
                break;
            case 18:
                penStateListener.onPenStateChanged(ManagerState.STATE_BOND_FAILED);
                break;

            case 19:
                penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTING);
                break;

            case 20:
                penStateListener.onPenStateChanged(ManagerState.STATE_NEW_SESSION);
                break;
            case 21:
                AppLog.b(TAG, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECTED");
                penStateListener.onPenStateChanged(ManagerState.STATE_CONNECTED);
                startConnectThread( new IndexForwardingListener(this));
                if (buildRegisteredPenInfo().getPenType() == PenType.ADP_612) {
                    requestOpMode((byte)0x01, new NoOpShortListener(this));
                }
                break;

            case 22:
                AppLog.b(TAG, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_CONNECT_FAILED");
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendRequest(buildRegisteredPenInfo(), connectStateListener, 1);
                break;

            case 23:
                AppLog.b(TAG, "PEN:CONNECT - doHandleMessage() - Got MSG_ID_EVENT_DISCONNECTED");
                // The connect thread is stopped before the reconnect is requested, so it does not
                // keep running across the new attempt.
                stopConnectThread();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                PenCommandResult retResultDisconnect = sendRequest(buildRegisteredPenInfo(), connectStateListener, 1);
                if (retResultDisconnect == PenCommandResult.CMD_FAILED_BLUETOOTH_OFF) {
                    penStateListener.onPenStateChanged(ManagerState.STATE_BLUETOOTH_OFF);
                }
                break;
        }
    }

    /**
     * Throws away all row state and rebuilds the list from storage. The adapters and subPositions
     * are cleared before addNoteGroup refills them, so their indexes stay aligned with the rows.
     * menuFlags is cleared only when groups were loaded.
     */
    public void updateScreenMetrics() {
        coverAdapters.clear();
        subPositions.clear();
        mainPosition = -1;
        subPosition = -1;
        pendingPosition = -1;
        this.noteGroups = NoteCursorList.loadAll(getActivity());
        if (noteGroups == null) {
            AppLog.c(TAG, "[NoteList] bindData() - NoteList is empty");
            this.noteListContainer.removeAllViews();

            return;
        } else {
            AppLog.c(TAG, "[NoteList] bindData() - NoteList size() --> " + this.noteGroups.size());
            this.noteListContainer.removeAllViews();
            this.menuFlags.clear();
            // Empty groups are skipped, so a row index counts only nonempty groups. Example: group
            // sizes 3, 0 and 2 give two rows, with index 1 showing the third group.
            for (Iterator iter = this.noteGroups.iterator(); iter.hasNext(); ) {
                final NoteCursorList next = (NoteCursorList) iter.next();
                for (int i = 0; i < next.size(); i++) {
                    int pageCount = next.getItem(i).totalPages;
                }
                if (next.size() != 0)
                    addNoteGroup(this.layoutInflater, this.noteListContainer, next);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.c(TAG, "#### onActivityCreated() ----------------------------------------------------------------");
    }

    /**
     * The lists are allocated here, before onCreateView, addNoteGroup and onResume use them.
     * subPositions is allocated at its declaration instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.c(TAG, "#### onCreate() - ----------------------------------------------------------------");

        menuFlags = new ArrayList();
        coverAdapters = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.c(TAG, "#### onCreateView() ----------------------------------------------------------------");
        this.layoutInflater = inflater;
        // Loading errors are caught below, so the view is returned even if the note groups cannot
        // be read.
        View view = inflater.inflate(R.layout.fragment_book_list, null, false);

        noteListContainer = (ViewGroup) view.findViewById(R.id.note_list_container);
        noteScrollView = (ScrollView) view.findViewById(R.id.note_scroll_list);
        containerView = (ViewGroup) view.findViewById(R.id.fragment_notelist_frameview);


        try {
            awaitSyncSignal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        AppLog.c(TAG, "#### onDestroyView() - ----------------------------------------------------------------");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AppLog.c(TAG, "#### onPause() ----------------------------------------------------------------");
        // The connect thread is stopped before the superclass pause runs.
        stopConnectThread();
        super.onPause();
    }

    /**
     * Rebuilds the rows, then registers the connection listener before any request is sent.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLog.c(TAG, "#### onResume() ----------------------------------------------------------------");
        updateScreenMetrics();
        setConnectListener(connectStateListener);
        PenInfo targetPenInfo;
        targetPenInfo = buildRegisteredPenInfo();
        AppLog.c(TAG, "PEN:CONNECT - Target Pen info: Name   : " + targetPenInfo.getName());
        AppLog.c(TAG, "PEN:CONNECT - Target Pen info: address: " + targetPenInfo.getAddress());
        AppLog.c(TAG, "PEN:CONNECT - Target Pen type: type   : " + targetPenInfo.getPenType());
        // A connect request is sent only when the registered pen's address differs from the
        // literal compared here and its type is ADP_611 or ADP_612.
        if (targetPenInfo.getAddress().equals("00:00:00:00:00:00") == true ||
                (targetPenInfo.getPenType() != PenType.ADP_611 && targetPenInfo.getPenType() != PenType.ADP_612)) {
            AppLog.a(TAG, "!!!!!!!! Not found preferred pen");
        } else {
            sendRequest(targetPenInfo, null, 1);
        }
        // If the pen is already connected, only the connect thread starts. If Bluetooth was
        // reported off, the request is sent again, and only when the default adapter is enabled.
        if (getPenState() == ManagerState.STATE_CONNECTED) {
            startConnectThread(new PenButtonListener(this));
        } else if (getPenState() == ManagerState.STATE_BLUETOOTH_OFF) {
            AppLog.a(TAG, "#### onResume() current state ------> " + getPenState());

            // Check bluetooth is enabled before try to send paring request.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                sendRequest(targetPenInfo, null, 1);
            }
        }
    }

    @Override
    public void onStart() {
        AppLog.c(TAG, "#### onStart() - ----------------------------------------------------------------");
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLog.c(TAG, "#### onStop() ----------------------------------------------------------------");
        super.onStop();
    }
}
