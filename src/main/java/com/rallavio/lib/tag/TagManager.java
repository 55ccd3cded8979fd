/*
 * Wraps a TagDatabase behind a lazily created shared instance so callers can list, search, add,
 * rename and remove tags by page or document index. Read methods return tag names or page indices,
 * and null stands for "nothing found". Write methods call the tag database first and notify the
 * optional ExportResultListener with the caller's status string only when that call succeeds;
 * failures are only logged. Page lookups go through a PageDataAdapter, which the note-wide and
 * page-wide removals rebuild after deleting.
 */
package com.rallavio.lib.tag;

import android.content.Context;

import com.rallavio.lib.database.DocumentDataAdapter;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.pagedata.PageDataAdapter;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.export.ExportResultListener;

import java.util.ArrayList;

public class TagManager
{
	private static TagManager		instance		= null;
	private Context					context			= null;

	private DocumentDataAdapter	documentStore			= null;
	private PageDataAdapter			pageStore		= null;
	private TagDatabase				tagIndex			= null;
	private PenhubDataHelper		noteDb			= null;

	private SortOrder					sortOrder		= SortOrder.ORDER_BY_PAGE;
	private String						sortType			= " ASC";

	public TagManager(Context ctx)
	{
		context = ctx;

		noteDb = PenhubDataHelper.getInstance2(context);
		documentStore = new DocumentDataAdapter(context);
		pageStore = new PageDataAdapter(context);

		tagIndex = new TagDatabase(context);
	}

	/**
	 * Creates the instance on the first call; every later call returns that same one and ignores
	 * its ctx. The constructor stays public, so separately built managers can exist alongside it.
	 */
	public static TagManager getInstance(Context ctx)
	{
		if (instance != null)
		{
			return instance;
		}

		instance = new TagManager(ctx);

		return instance;
	}

	public ArrayList listTags()
	{
		ArrayList tagList = new ArrayList();
		return tagIndex.getAllTagSummaries();
	}

	/**
	 * Reduces the page's tags in the given category to their names; an empty or missing result
	 * yields null, not an empty list.
	 */
	public ArrayList listPageTags(int pageIdx, TagCategory category)
	{
		ArrayList tagList = new ArrayList();
		
		ArrayList tags = tagIndex.getTagsByCategory(0, pageIdx, category);
		if(tags == null || tags.size() <= 0)
		{
			AppLog.error("TagManager", "[TAGING] No tag founded in " + pageIdx);
			return null;
		}
		
		for(TagData tag:(ArrayList<TagData>)tags)
		{
			tagList.add(tag.tagName);
		}
		
		return tagList;
	}

	/**
	 * Collects the tagName of every tag matching this index and name, so each entry is a tag name
	 * rather than a page; null when none match.
	 */
	public ArrayList findPagesByTag(int pageIdx, String tag)
	{
		ArrayList pageList = new ArrayList();
		
		ArrayList tags = tagIndex.getTagsByDocumentAndName(0, pageIdx, tag);
		if(tags == null || tags.size() <= 0)
		{
			AppLog.error("TagManager", "[TAGING] No tag founded in " + pageIdx);
			return null;
		}
		
		for(TagData t:(ArrayList<TagData>)tags)
		{
			pageList.add(t.tagName);
		}
		
		return pageList;
	}

	public int[] searchPageIndices(String keyword)
	{
		int[] pageIndices = null;
		
		// The keyword is wrapped in percent signs on both sides before the lookup, e.g. "work"
		// becomes "%work%".
		String key = "%" + keyword + "%";
		
		ArrayList tags = tagIndex.searchTagsByName(key);
		if(tags == null || tags.size() <= 0)
		{
			AppLog.error("TagManager", "[TAGING] No tag founded in " + key);
			return pageIndices;
		}
		
		// One slot per matching tag, filled in order, so a page carrying two matching tags appears
		// twice.
		pageIndices = new int[tags.size()];
		int idx = 0;
		for(TagData tag:(ArrayList<TagData>)tags)
		{
			PageData pageData = pageStore.getPage(tag.pageIdx);
			if (pageData == null)
			{
				AppLog.error("TagManager", "[TAGING] pageData is null");
				// A tag whose page cannot be loaded aborts the whole search with a checked
				// Exception that the signature does not declare.
				throw sneakyThrow(new Exception("PageData is null for tag of " + key));
			}
			
			pageIndices[idx++] = pageData.pageIdx;
		}
		
		return pageIndices;
	}
	
	public void removeNoteTags(int docIdx, final ExportResultListener listener, final String status)
	{
		AppLog.debug("TagManager", "[TAG] deleteNote() - document index --> docDataIdx");

		// Removes the document's tags; only on success is pageStore rebuilt and the listener
		// notified.
		if(tagIndex.deleteTags(0, docIdx, null, 0L) == true)
		{
			AppLog.debug("TagManager", "[TAG] deleteTag() - succeeded");

			pageStore = new PageDataAdapter(context);

			if (listener != null) listener.onResult(status);
		}
		else
		{
			AppLog.error("TagManager", "[TAG] deleteTag() - failed");
		}
	}
	
	public void removeTag(int docIdx, String tag, final ExportResultListener listener, final String status)
	{
		AppLog.debug("TagManager", "[TAG] deleteTag() - tag: " + tag);

		// Deletes by docIdx and name; on failure the listener is not called and the caller gets no
		// result value.
		if(tagIndex.deleteTagsByPageAndName(docIdx, tag) == true)
		{
			AppLog.debug("TagManager", "[TAG] deleteTag() - succeeded");

			if (listener != null) listener.onResult(status);
		}
		else
		{
			AppLog.error("TagManager", "[TAG] deleteTag() - failed");
		}
	}
	
	public boolean addTag2(int docIdx, String tag, TagCategory category, final ExportResultListener listener, final String status)
	{
		boolean result = true;

		AppLog.debug("TagManager", "[TAGING] addTag() - tag: " + tag + " pageDataIdx: " + docIdx);

		// A tag name already present on the document makes this return false without inserting
		// anything.
		ArrayList tags = tagIndex.getDocumentTagsNamed(docIdx, tag);	
		if(tags != null && tags.size() > 0)
		{
			AppLog.error("TagManager", "[TAGING] addTag() - the tag si already existed");
			
			result = false;
			return result;
		}
		
		PageData page = pageStore.getPage(docIdx);
		long newTagIdx = tagIndex.insertTag(page, tag, category);
		// result stays true even if insertTag returns 0 or less; only the listener call is skipped
		// then.
		if(newTagIdx > 0)
		{
			AppLog.debug("TagManager", "[TAGING] addTag() - succeed to add");

			if (listener != null) listener.onResult(status);
		}
		
		return result;
	}

	public boolean renameTag(int docIdx, String oldName, String newName, long pageIdx)
	{
		boolean result = false;

		AppLog.debug("TagManager", "[TAG] updateTag() - from: " + oldName + " to: " + newName);

		// A newName that already resolves to an index above 0 stops the rename; getTagIndex yields
		// -1 when a name is absent.
		int existTag = getTagIndex(docIdx, newName);
		if (existTag > 0)
		{
			AppLog.error("TagManager", "[TAG] updateTag() - " + newName + " is already exsited");

			result = false;
			return result;
		}

		// The -1 from getTagIndex means oldName was not found; otherwise its index drives the
		// rename.
		int tagIdx = getTagIndex(docIdx, oldName);
		if (tagIdx < 0)
		{
			AppLog.error("TagManager", "[TAG] updateTag() - " + oldName + " is not founded");

			result = false;
			return result;
		}

		boolean updateTag = tagIndex.renameTag(tagIdx, newName);
		if (updateTag == true)
		{
			result = true;

			AppLog.error("TagManager", "[TAG] updateTag() - Succeeded");
		}
		else
		{
			AppLog.error("TagManager", "[TAG] updateTag() - Failed");
		}

		return result;
	}
	
	public boolean renameTagInNote(int docIdx, String oldName, String newName, TagCategory category, final ExportResultListener listener, final String status)
	{
		boolean result = false;
		
		AppLog.debug("TagManager", "[TAG] updateTag() - from: " + oldName + " to: " + newName);

		// The update is keyed by docIdx, newName and category; oldName appears only in the log.
		boolean updateTag = tagIndex.updateTag(0, docIdx, newName, category);
		if (updateTag == true)
		{
			result = true;

			AppLog.error("TagManager", "[TAG] updateTag() - Succeeded");

			if (listener != null) listener.onResult(status);
		}
		else
		{
			AppLog.error("TagManager", "[TAG] updateTag() - Failed");
		}

		return result;
	}
	
	public int getTagIndex(int docIdx, String oldName)
	{
		// -1 is the not-found value that renameTag checks for.
		int tagIdx = -1;
		
		TagData tag = tagIndex.findTagByPageAndName(docIdx, oldName);
		if(tag == null)
		{
			return tagIdx;
		}
		
		tagIdx = tag.tagIdx;
		
		return tagIdx;
	}
	
	public void removePageTags(int pageIdx, final ExportResultListener listener, final String status)
	{
		AppLog.debug("TagManager", "[TAG] deletePage() - pageDataIdx--> pageDataIdx");

		// Deletes the page's tags; pageStore is rebuilt and the listener notified only when that
		// returns true.
		if(tagIndex.deleteTagsByPage(pageIdx) == true)
		{
			pageStore = new PageDataAdapter(context);

			if (listener != null) listener.onResult(status);
			
			AppLog.debug("TagManager", "[TAG] deletePage() - succeeded");
		}
		else
		{
			AppLog.error("TagManager", "[TAG] deletePage() - failed");
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at run time, so the original Throwable is thrown
		// unchanged; declaring a RuntimeException return lets callers write throw
		// sneakyThrow(...), though the method never returns normally.
		throw (T) thrown;
	}
}
