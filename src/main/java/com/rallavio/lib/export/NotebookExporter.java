package com.rallavio.lib.export;

import android.content.Context;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.database.DocumentState;
import com.rallavio.lib.pagedata.PageData;
import com.rallavio.lib.device.PenDevice;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.FileHelper;
import com.rallavio.lib.util.PGDate;
import com.rallavio.lib.util.pageaddress.PageAddress;
import com.rallavio.lib.util.zip.ZipArchieve;
import com.rallavio.penhub2.data.PathConstants;
import com.rallavio.penhub2.data.PenhubDataHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds and reads .pgk packages. Export writes export.xml, collects page files and zips them.
 * Import extracts into importDir and copies the pages into a document.
 */
public class NotebookExporter
{
	public static String		logTag					= "PGExport";

	public static final String		exportRoot			= PathConstants.exportDir;
	public static final String		importDir			= PathConstants.importDir;

	private PenhubDataHelper			noteDb;
	public Context						context;
	private ExportCountdown	countdownThread		= new ExportCountdown(this);

	public String[]					pageFiles			= null;

	/**
	 * Static, so every instance shares it. writeExportInfo sets it, and collectExportFiles needs
	 * it set.
	 */
	public static String			exportFilePath;

	public File						tempFile				= null;
	public String					packageName;
	public String					packagePath;

	public NotebookExporter(Context c)
	{
		context = c;
		noteDb = PenhubDataHelper.getInstance2(context);
	}

	/**
	 * Reads the address from a name such as "1234.xyz", giving 1234. Returns 0 for export.xml or a
	 * non-numeric name.
	 */
	private long parsePageAddress(File file)
	{
		long address = 0;

		if (file != null)
		{
			if (file.toString().contains("export.xml"))
			{ // exception handling
				return address;
			}

			try
			{
				address = Long.parseLong(file.getName().substring(0, file.getName().lastIndexOf('.'))); // cut the extension
				// and remainas only the address
				AppLog.debug(logTag, "EXPORT:found page is " + (new PageAddress(address)));

			} catch (NumberFormatException nfe)
			{
				AppLog.error(logTag, "EXPORT:getPageAddress() EXCEPTION: " + nfe.getMessage());

			}
		}

		return address;
	}

	/**
	 * 
	 * @param documentInfoOld
	 * @param address
	 * @return the new document data, or null if backing up the old one failed
	 */
	private DocumentData prepareNotePage(DocInfo documentInfoOld, long address)
	{
		/*
		 * In case old doc exist, backup old one first and create new one.
		 */

		DocumentData documentOld = noteDb.findDocumentData(0, documentInfoOld.docIdx, DocumentState.Normal);

		if (documentOld != null)
		{
			try
			{
				String backupName = DocumentData.backupName(context, documentOld);
				noteDb.backupDocumentById(documentOld.idx, backupName);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				return null;
			}
		}

		return noteDb.createDocumentData(documentInfoOld, address);
	}

	/**
	 * find document with address, or create new one.
	 * @param address
	 */
	private DocInfo findOrCreateDocument(long address)
	{
		// Lookup order: database by address, then a stored document file, then a default. Any new
		// entry is saved, and a save failure yields null.
		DocInfo document = noteDb.getDocumentInfoByAddress(address);
		if (document == null)
		{
			/*
			 * find document file, if not, create new document and page with address
			 */
			document = noteDb.loadDocumentInfo(address);
			if (document == null)
				document = noteDb.createDefaultDocumentInfo(address);

			try
			{
				// createDefaultDocumentInfo has saved its document already.
				if (document.docIdx <= 0)
					noteDb.updateDocumentInfo(document, address);
			} catch (Exception e)
			{
				document = null;
				AppLog.error(logTag, "EXPORT:EXCEPT@createDocument() " + e.getMessage());
				e.printStackTrace();
			}
		}

		return document;
	}

	/**
	 * create page data with address
	 * @param documentInfo
	 * @param documentOld
	 * @param address
	 */
	private PageData createPageData(DocInfo documentInfo, DocumentData documentOld, long address)
	{
		DocumentImage documentImage = noteDb.getDocumentImage(documentInfo, address);
		PageData pageDataNew = noteDb.createPageData(documentInfo, documentOld, documentImage, address, 10.0F);
		return pageDataNew;
	}

	/**
	 * This method creates a "export.xml" file as a descriptor File.
	 * 
	 * @param documentIndex
	 * @param pageCount
	 * @return always false
	 */
	private boolean writeExportInfo(int documentIndex, int pageCount)
	{
		boolean result = false;

		ExportInfo exportInfo = new ExportInfo();

		exportFilePath = exportRoot + File.separator + "export.xml";

		// write xml
		exportInfo.saveToFile(exportFilePath);

		return result;
	}

	private boolean copyFile(File src, String dest)
	{
		boolean result = false;

		result = FileHelper.doFileCopy(src, new File(dest)) == null ? false : true;

		return result;
	}

	/**
	 * copy all pages when importing a package
	 */
	private boolean copyImportedPages(File[] files)
	{
		boolean result = false;

		// All pages go into the document found from the first page address.
		File[] pageFiles = filterPageFiles(files);
		if (pageFiles == null || pageFiles.length == 0)
			return result;

		Long[] pageAddress = parsePageAddresses(pageFiles);
		if (pageAddress == null)
			return result;

		PageData pageData = null;
		if (pageData != null)
		{
			AppLog.error(logTag, "EXPORT:Page data of " + pageData.pageAddress + " is already used!!!!");
			return result;
		}

		DocInfo document = findOrCreateDocument(pageAddress[0]);

		if (document == null)
			return result;

		/*
		 * back up an existing document and create new document data.
		 */
		DocumentData document_backup = prepareNotePage(document, pageAddress[0]);

		if (document_backup == null)
			return result;

		/*
		 * copy from export file to note file right position...
		 */
		{

			AppLog.debug(logTag, "EXPORT:------------------ START COPY --------------------");

			// Stops at the first failed copy. Pages already copied stay in place.
			for (int i = 0; i < pageFiles.length; i++)
			{

				// Pages with an unparsable name get address 0.
				PageData pageDataNew = createPageData(document, document_backup, parsePageAddress(pageFiles[i]));

				result = copyFile(pageFiles[i], pageDataNew.tempPath);

				AppLog.debug(logTag, "EXPORT: S: " + pageDataNew.pageAddress + " T: " + pageFiles[i].getName() + " R: " + result);

				if (result == false)
				{
					return result;
				}

			}

			AppLog.debug(logTag, "EXPORT:------------------ END COPY ----------------------");
		}

		return result;
	}

	/**
	 * create .zip file with selected files(be packng selected files into a .zip file)
	 * 
	 * @param files - this may a path of the files which become a target of exporting note set
	 * @return true if all process ends normal status, if not false
	 */
	private boolean createBackupZip(String[] files)
	{
		boolean result = false;

		if (files == null || files.length == 0)
		{
			return result;
		}

		ZipArchieve zipArchive = new ZipArchieve();

		try
		{

			/* create zip file */
			zipArchive.setPassword("ZIP_PASSWORD_PLACEHOLDER");
			if (zipArchive.Create(packagePath) == false)
			{
				AppLog.error(logTag, "EXPORT:createBackupFile() - failed to create zip file. return null");
				return result;

			}

			// Any failed add returns false and leaves the partly written zip in place.
			for (int i = 0; i < files.length; i++)
			{
				/* add files */
				if (zipArchive.addFile(files[i]) == false)
				{
					AppLog.error(logTag, "EXPORT:createBackupFile() - failed to add file to zip. return null");
					return result;

				}

				AppLog.info(logTag, "EXPORT:Added: " + files[i]);
			}

			/* delete created files */
			File temp = new File(files[0]);
			temp.delete();

		} catch (IOException e)
		{
			AppLog.error(logTag, "EXPORT:createBackupFile() - exception - " + e.getMessage());
			return result;
		}

		result = true;

		return result;
	}

	/**
	 * This method makes a File array with file files of exporting Note.
	 * 
	 * @param files
	 */
	private File[] filterPageFiles(File[] files)
	{
		File[] pageFiles = null;

		if (files == null || files.length == 0)
			return pageFiles;

		// Sized to the input, then trimmed to the files that are not export.xml.
		pageFiles = new File[files.length];
		int idx = 0;
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];

			if (!file.getName().contains("export.xml"))
			{
				pageFiles[idx++] = file;
			}
		}

		pageFiles = Arrays.copyOf(pageFiles, idx);

		return pageFiles;
	}

	/**
	 * Collect all files would be exported as a package.
	 * 
	 * @param document
	 */
	private String[] collectExportFiles(DocumentData document)
	{
		String[] collectedFiles = null;

		PenhubDataHelper noteDb = PenhubDataHelper.getInstance2(context);

		ArrayList<PageData> pageList = noteDb.getPageDataList(document.idx);
		if (pageList == null || pageList.size() == 0)
			return collectedFiles;

		packageName = document.name + "_" + PGDate.getDate(PGDate.DATE_FORMAT_1) + ".pgk";
		packagePath = exportRoot + File.separator + packageName;
		AppLog.debug(logTag, "EXPORT:DEST path = " + packagePath);

		File dir = new File(exportRoot);
		if (!dir.exists())
			dir.mkdirs();

		/*
		 * Page size +1's about a .xml file
		 */
		collectedFiles = new String[pageList.size() + 1];

		collectedFiles[0] = exportFilePath; // it assumes the first element of the string array is .xml
		// Null when writeExportInfo has not set exportFilePath.
		if (collectedFiles[0] == null)
		{
			collectedFiles = null;
			return collectedFiles;
		}

		int idx = 1;

		for (PageData page : pageList)
		{
			collectedFiles[idx] = page.tempPath;
			idx++;
		}

		return collectedFiles;
	}

	/**
	 * This method just does extracting a .zip file to a directory.
	 * 
	 * @param path
	 */
	private boolean extractPackage(String path)
	{
		boolean result = false;

		if (path == null)
			return result;

		File zip = new File(path);
		if (!zip.exists())
		{
			AppLog.error(logTag, "EXPORT:extractFile() - file not found!!!");
			return result;
		}

		/* Note Extraction */
		ZipArchieve zipArchive = new ZipArchieve();
		zipArchive.setPassword("ZIP_PASSWORD_PLACEHOLDER");
		zipArchive.Open(path);

		try
		{
			zipArchive.Extract(importDir, true, new PenDevice());
			result = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * This method parse a page address from its file name.
	 * @param files
	 */
	private Long[] parsePageAddresses(File[] files)
	{
		Long[] pageAddresses = null;

		if (files == null || files.length == 0)
		{
			return pageAddresses;
		}

		// export.xml entries are skipped without advancing idx, so trailing slots stay null when
		// one is present. Any non-numeric name makes the whole result null.
		pageAddresses = new Long[files.length];
		int idx = 0;

		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];

			if (file.toString().contains("export.xml"))
			{ // exception handling
				continue;
			}

			try
			{
				long address = Long.parseLong(file.getName().substring(0, file.getName().lastIndexOf('.'))); // cut the extension
				// and remain only a
				// address

				AppLog.debug(logTag, "EXPORT:found page is " + (new PageAddress(address)));

				pageAddresses[idx] = address;

				idx++;

			} catch (NumberFormatException | StringIndexOutOfBoundsException nfe)
			{
				AppLog.error(logTag, "EXPORT:getPageAddress() EXCEPTION: " + nfe.getMessage());

				pageAddresses = null;

				return pageAddresses; // fail
			}
		}

		return pageAddresses;

	}

	/**
	 * This is the main method for exporting a note set as a package.
	 * @param doc
	 */
	public String exportNoteBook(DocumentData doc)
	{
		String path = null;

		if (doc == null)
			return path;

		// write 'export.xml'
		boolean writeXmlResult = writeExportInfo(1, 0);
		if (writeXmlResult == true)
			return path;

		// Collect files
		pageFiles = collectExportFiles(doc);
		if (pageFiles == null)
			return path;

		// Zip files will be exported
		boolean zipResult = createBackupZip(pageFiles);
		// Returns the package path only when zipping succeeded, otherwise null.
		if (zipResult)
			path = packagePath;

		return path;
	}

	/**
	 * Extracts a package and installs the notebook from it.
	 */
	public boolean importNoteBook2(String path)
	{
		boolean result = false;

		AppLog.info(logTag, "EXPORT:importNoteBook() enter");

		if (path == null)
			return result;

		// Extract Package
		if (!extractPackage(path))
		{
			AppLog.error(logTag, "EXPORT: Error in extractFile()");
			return result;
		}

		// Install Notebook
		if (!installNotebook2(path))
		{
			AppLog.error(logTag, "EXPORT: Error in installNotebook()");
			return result;
		}

		result = true;
		return result;
	}

	/**
	 * Copies the extracted pages from the import directory and removes it afterwards.
	 */
	public boolean installNotebook2(String zipPath)
	{
		boolean result = false;

		if (zipPath == null)
			return result;

		{
			File importFile = new File(importDir);
			if (!importFile.exists())
				return result;

			File[] children = importFile.listFiles();
			if (children == null || children.length == 0)
				return result;

			for (int i = 0; i < children.length; i++)
			{
				AppLog.info(logTag, "EXPORT: FILE[" + i + "] -- " + children[i]);
			}

			result = copyImportedPages(children);

			// folder deleting for cleaning
			FileHelper.deleteWithSub(importDir);
		}

		return result;
	}
}
