/*
 * Builds the list entries for one document info record. appendNotes queries that record's document
 * data rows and skips Tag rows and rows with no used pages. For each remaining row it picks a
 * cover by matching the note name against noteNames and adds one NoteCursorItem. defaultCoverIds,
 * selectedCoverIds and noteNames are parallel 25-entry arrays indexed by coverIndex, so a new note
 * kind must be added at the same position in all three. The parcel form carries every field except
 * coverIndex.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageDataAdapter;
import com.rallavio.lib.util.PGDate;
import com.rallavio.penhub2.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class NoteCursorItem implements Parcelable {
    /**
     * Idx of the document data row this item was built from.
     */
    public int index;
    public int totalPages;
    /**
     * Pages with content, counted by PageDataAdapter for this row; totalPages is the document
     * info's page count.
     */
    public int usedPages;
    /**
     * Cover drawable, or -1 when no note name matched; getCoverResId replaces -1 with the last
     * default cover.
     */
    public int coverResId;
    /**
     * Position in the three parallel cover/name arrays, 24 when nothing matched.
     */
    public int coverIndex;
    /**
     * Active for Normal rows and Backup for Backup rows.
     */
    public BookState state;
    public String name;
    public String date;

    /**
     * Returns the number of rows the query returned, not the number of items added. A document
     * whose rows are all Tag rows or pageless therefore returns a positive count yet adds nothing.
     */
    private static int appendNotes(Context context, DocInfo docInfo, NoteCursorList noteList) {
        DocumentDataAdapter docDataAdpt = new DocumentDataAdapter(context);
        PageDataAdapter pageDataAdpt = new PageDataAdapter(context);

        String dateFormat = " a hh:mm yyyy-MM-dd";

        Log.i("NoteCursorItem", "[NoteList]  .... Document info:Idx          : " + docInfo.docIdx);
        Log.i("NoteCursorItem", "[NoteList]  .... Document info:Content Name : " + docInfo.title);
        Log.i("NoteCursorItem", "[NoteList]  .... Document info:File Name    : " + docInfo.fileName);
        Log.i("NoteCursorItem", "[NoteList]  .... Document info:File Guid    : " + docInfo.author);

        // Rows are ordered by state, then newest creation date first, and items are appended in
        // that order.
        List<DocumentData> docDataList = docDataAdpt.list(0, docInfo.docIdx, "state asc, create_date desc");
        // Returns 0 for no rows, which makes loadNotes return null.
        if (docDataList == null || docDataList.size() == 0) {
            Log.e("NoteCursorItem", "[NoteList]  setList() - no more document data. total noteCursorList is " + noteList.size());
            return 0;
        }

        // bookState is not reset per row, so a row whose state is neither Normal, Backup nor Tag
        // keeps the state set by the previous row, or Active for the first row.
        BookState bookState = BookState.Active;

        Log.e("NoteCursorItem", "[NoteList]  Query of document data list ===> result: " + docDataList.size());
        // the cover index falls back to the last cover when no note name matches
        int defaultNoteIndex = 0;
        for (int i=0; i<docDataList.size(); i++) {
            int idx = ((DocumentData)docDataList.get(i)).idx;

            if (((DocumentData)docDataList.get(i)).state == DocumentState.Normal) {
                bookState = BookState.Active;
            } else if (((DocumentData)docDataList.get(i)).state == DocumentState.Backup) {
                bookState = BookState.Backup;
            } else if (((DocumentData)docDataList.get(i)).state == DocumentState.Tag) {
                Log.e("NoteCursorItem", "[NoteList]  .... Document_State is TAG. skipped it!!! ");
                continue;
            }

            int nPageCount = docInfo.pageCount;
            int nUsedPageCount = pageDataAdpt.countPages(((DocumentData) docDataList.get(i)).idx);
            // Rows with no used pages are left out of the list.
            if (nUsedPageCount == 0) {
                continue;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

            // Shows the modify date, or the create date when the note was never modified, both
            // formatted with PGDate.DATE_FORMAT_2.
            String dateOfModified = ((DocumentData)docDataList.get(i)).modifyDate == null ?
                    PGDate.getDate(PGDate.DATE_FORMAT_2, ((DocumentData)docDataList.get(i)).createDate) :
                    PGDate.getDate(PGDate.DATE_FORMAT_2, ((DocumentData)docDataList.get(i)).modifyDate);

            int noteResId = -1;
            // Each row starts at index 24, the Unknown book entry, and keeps it if neither match
            // below succeeds.
            defaultNoteIndex = defaultCoverIds.length - 1;
            for (int j = 0; j< noteNames.length; j++) {
                Log.i("NoteCursorItem", "[NoteList]  .... NoteName - S: " + ((DocumentData)docDataList.get(i)).name +
                        " / T: " + noteNames[j]);
                // An exact match wins first; for example "Standard Note 2" gives index 4 and
                // main_note_standard_2.
                if ((((DocumentData)docDataList.get(i)).name).equals(noteNames[j])) {
                    noteResId = defaultCoverIds[j];
                    defaultNoteIndex = j;
                    Log.w("NoteCursorItem", "[NoteList]  .... NoteName (matched) : " + noteNames[j] + " index of " + j);
                    break;
                }
            }

            // no exact match: fall back to the first note name contained in the document name
            if (noteResId == -1) {
                for (int j = 0; j< noteNames.length; j++) {
                    // The first name in array order that is a substring wins; for example "My
                    // Pocket Note copy" contains "Pocket Note" and gives index 1.
                    if ((((DocumentData) docDataList.get(i)).name).contains(noteNames[j])) {
                        noteResId = defaultCoverIds[j];
                        defaultNoteIndex = j;
                        break;
                    }
                }
            }

            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... Doc Idx          : " + idx);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... Doc Info Idx     : " + ((DocumentData)docDataList.get(i)).documentInfoIdx);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... Doc Name         : " + ((DocumentData)docDataList.get(i)).name);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... total Page count : " + nPageCount);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... used page count  : " + nUsedPageCount);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... State            : " + ((DocumentData)docDataList.get(i)).state);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... PenInfo          : " + ((DocumentData)docDataList.get(i)).penInfoIdx);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... Craeted          : " + ((DocumentData)docDataList.get(i)).createDate);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... Modified         : " + ((DocumentData)docDataList.get(i)).modifyDate);
            Log.i("NoteCursorItem", "[NoteList::AddNote]  .... ..............................................");
            // Used pages come from a second countPages call on the same row. Total pages are the
            // document info's count, which every row of this document shares.
            noteList.add(new NoteCursorItem(idx, bookState,
                    ((DocumentData) docDataList.get(i)).name,
                    dateOfModified,
                    pageDataAdpt.countPages(((DocumentData) docDataList.get(i)).idx),
                    docInfo.pageCount, noteResId, defaultNoteIndex));
        }
        return docDataList.size();
    }

    /**
     * Returns null only when the query found no rows; otherwise it returns the list, which may
     * still be empty if every row was skipped.
     */
    public static NoteCursorList loadNotes(Context context, DocInfo docInfo) {
        NoteCursorList list = new NoteCursorList(context);
        return appendNotes(context, docInfo, list)>0 ? list : null;
    }

    /**
     * Unselected cover drawables; the last entry is the undefined cover used when no name matches.
     * Indexes 9 and 10 both use research_1.
     */
    private static int[] defaultCoverIds = {
            R.drawable.main_note_diary, R.drawable.main_note_pocket, R.drawable.main_note_starter_1,
            R.drawable.main_note_standard_1, R.drawable.main_note_standard_2,
            R.drawable.main_note_standard_3,
            R.drawable.main_note_standard_4, R.drawable.main_note_basic_1, R.drawable.main_note_basic_2,
            R.drawable.main_note_research_1, R.drawable.main_note_research_1, R.drawable.main_note_research_2,
            R.drawable.main_note_research_3,
            R.drawable.main_note_bundle_01, R.drawable.main_note_pen_plus_sheet_blank,
            R.drawable.main_note_premium_note, R.drawable.main_note_idea_machine_planner,
            R.drawable.main_note_storage,
            R.drawable.main_note_pen_plus_sheet_cornell, R.drawable.main_note_pen_plus_sheet_grid,
            R.drawable.main_note_pen_plus_sheet_line, R.drawable.main_note_pen_plus_sheet_minutes_e,
            R.drawable.main_note_pen_plus_sheet_minutes_k, R.drawable.main_note_pen_plus_sheet_scheduler,
            R.drawable.main_note_undefined
    };

    /**
     * Highlighted covers, parallel to defaultCoverIds and indexed by coverIndex; many entries
     * share one drawable.
     */
    public static int[] selectedCoverIds = {
            R.drawable.main_note_diary_selected, R.drawable.main_note_pocket_selected, R.drawable.main_note_starter_selected,
            R.drawable.main_note_standard_selected, R.drawable.main_note_standard_selected,
            R.drawable.main_note_standard_selected,
            R.drawable.main_note_standard_selected, R.drawable.main_note_basic_selected, R.drawable.main_note_basic_selected,
            R.drawable.main_note_research_selected, R.drawable.main_note_research_selected,
            R.drawable.main_note_research_selected,
            R.drawable.main_note_research_selected, R.drawable.main_note_bundle_selected,
            R.drawable.main_note_pen_plus_sheet_selected, R.drawable.main_note_premium_note_selected,
            R.drawable.main_note_idea_machine_planner_selected, R.drawable.main_note_storage_selected,
            R.drawable.main_note_pen_plus_sheet_selected,
            R.drawable.main_note_pen_plus_sheet_selected, R.drawable.main_note_pen_plus_sheet_selected,
            R.drawable.main_note_pen_plus_sheet_selected, R.drawable.main_note_pen_plus_sheet_selected,
            R.drawable.main_note_pen_plus_sheet_selected,
            R.drawable.main_note_undefined_selected
    };


    // note names, parallel to defaultCoverIds
    private static String[] noteNames = {
            "Diary(TBD)",
            "Pocket Note",
            "Starter Note",
            "Standard Note 1", "Standard Note 2", "Standard Note 3", "Standard Note 4",
            "Basic Note 1", "Basic Note 2",
            "ST Research Note 1", "Research Note No.1", "Research Note No.2", "Research Note No.3",
            "Bundle Note", "Pen+ Sheet One", "Primium Note", "IDEA MACHINE PLANNER", "A4 Storage Note",
            "PEN+sheet_Cornell_binder", "PEN+sheet_Grid_binder", "PEN+sheet_Line_binder", "PEN+sheet_Minutes_English_binder",
            "PEN+sheet_Minutes_binder", "PEN+sheet_Scheduler_Horizontal_binder",
            "Unknown book"
    };

    /**
     * Takes usedPages before totalPages. coverIdx must be a valid index into the parallel cover
     * arrays.
     */
    public NoteCursorItem(int index, BookState state, String name, String date, int usedPages, int totalPages, int coverResId, int coverIdx) {
        this.index = index;
        this.state = state;
        this.name = name;
        this.usedPages = usedPages;
        this.totalPages = totalPages;
        this.date = date;
        this.coverResId = coverResId;
        this.coverIndex = coverIdx; // index of coverResId
    }

    public String getName() {
        return name;
    }
    /**
     * Stores the fallback, so later calls and writeToParcel see a real drawable id instead of -1.
     */
    public int getCoverResId() {
        if (coverResId == -1) {
            coverResId = defaultCoverIds[defaultCoverIds.length - 1]; // get last cover
        }
        return coverResId;
    }

    public int getCoverIndex2() {
        Log.d("NoteCursorItem", "[NoteList]  getCoverIndex() - " + coverIndex);

        return coverIndex;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, so both methods must change
     * together. coverIndex is not read and stays 0.
     */
    public NoteCursorItem (Parcel in) {
        index = in.readInt();
        state = BookState.fromCode(in.readInt());
        name = in.readString();
        totalPages = in.readInt();
        usedPages = in.readInt();
        date = in.readString();
        coverResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(state.toCode());
        dest.writeString(name);
        dest.writeInt(totalPages);
        dest.writeInt(usedPages);
        dest.writeString(date);
        dest.writeInt(coverResId);
    }

    /**
     * Android finds this static CREATOR field when it rebuilds a NoteCursorItem from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new NoteCursorItemCreator();
}
