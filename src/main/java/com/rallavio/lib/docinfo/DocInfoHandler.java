/*
 * Collects document metadata from a SAX parse of an XML response into one of three result objects,
 * chosen by the InfoType given to the constructor. startElement copies attributes of known
 * elements into that object, while characters and endElement gather element text only to pick up
 * an error code and message. An Error element anywhere sets a flag that stops further attribute
 * reading and makes all three getters throw DocInfoException. Results fill in as callbacks arrive,
 * so the getters are read after the parse ends. Nothing resets the fields, so each parse needs a
 * new handler.
 */
package com.rallavio.lib.docinfo;

import android.text.TextUtils;

import com.rallavio.lib.database.DocInfo;
import com.rallavio.lib.database.DocState;
import com.rallavio.lib.database.ContentsInfo;
import com.rallavio.lib.database.DocXmlIndex;
import com.rallavio.lib.database.DocumentImage;
import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.pagedata.PageInfo;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DocInfoHandler extends DefaultHandler {

	/**
	 * Fixed at construction; it selects both which holder exists and which switch branch
	 * startElement runs.
	 */
	private InfoType infoType;
	/**
	 * True from a startElement until the next endElement; characters uses it to decide whether to
	 * keep or discard text.
	 */
	private boolean inElement = false;
	/**
	 * Text of the current element; endElement reads it for Code and Message.
	 */
	private String text = "";
	/**
	 * Set when an Error element starts and never cleared, so one error voids the whole result.
	 */
	private boolean hasError = false;
	/**
	 * Stays 0 unless a Code element with non-blank text ends.
	 */
	private int errorCode;
	/**
	 * Stays null unless a Message element ends; it is kept as received, without trimming.
	 */
	private String errorMessage;

	private DocInfo documentInfo = null;
	private DocumentImage imageInfo = null;
	private DocXmlIndex xmlInfo = null;

	public DocInfoHandler(InfoType info_type) {
		AppLog.info("SaxGetDocInfoHandler", "**** SaxGetDocInfoHandler() is entered.");
		AppLog.info("SaxGetDocInfoHandler", "**** ..... info_type ---> " + info_type);

		infoType = info_type;

		// The switch covers every InfoType constant, so exactly one holder is non-null and the
		// getters for the other two types return null.
		switch (infoType) {
			case Xml_Doc_Info:
				xmlInfo = new DocXmlIndex();
				break;
			case Document_Info:
				documentInfo = new DocInfo();
				break;
			case Image_Info:
				imageInfo = new DocumentImage();
				break;
		}
	}

	/**
	 * Throws with the collected code and message if an Error element was seen; otherwise returns
	 * the holder, which is null unless the handler was built for Xml_Doc_Info.
	 */
	public DocXmlIndex getXmlInfo() throws DocInfoException {
		if (hasError) throw new DocInfoException(errorCode, errorMessage);

		return xmlInfo;
	}

	/**
	 * Same error check; the result is null unless the handler was built for Document_Info.
	 */
	public DocInfo getDocumentInfo() throws DocInfoException {
		if (hasError) throw new DocInfoException(errorCode, errorMessage);

		return documentInfo;
	}

	/**
	 * Same error check; the result is null unless the handler was built for Image_Info.
	 */
	public DocumentImage getImageInfo() throws DocInfoException {
		if (hasError) throw new DocInfoException(errorCode, errorMessage);

		return imageInfo;
	}

	@Override
	public void characters(char[] buffer, int start, int length) {
		// SAX may split one element's text across several calls, so chunks are appended while
		// inside an element; text that arrives after an end tag clears the buffer instead.
		if( inElement )
		  text += new String( buffer, start, length );
		else
			text = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Cleared first, so whitespace between this end tag and the next start tag resets the
		// buffer rather than joining it.
		inElement = false;
		// Parsers that are not namespace-aware report the name in qName only.
		if (localName.length() == 0) localName = qName;

		// Code and Message match without regard to case and are still read after an Error element,
		// so the error details are captured. A Code of " 42 " becomes 42, blank text leaves
		// errorCode unchanged, and non-numeric text throws NumberFormatException.
		if (localName.equalsIgnoreCase("Code")) {
			if( !TextUtils.isEmpty(text.trim()))
				errorCode = Integer.parseInt( text.trim() );
		} else if (localName.equalsIgnoreCase("Message")) {
			errorMessage = text;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) {
		AppLog.debug("SaxGetDocInfoHandler", "**** startElement() -------- type --------> " + infoType);
		inElement = true;
		// Reset so a child element's text does not continue its parent's text.
		text = "";
		if (localName.length() == 0) localName = qName;

		// Only Error is matched without regard to case; every data element name below must match
		// case exactly.
		if (localName.equalsIgnoreCase("Error")) hasError = true;
		// From here on elements supply no data, though endElement still records Code and Message.
		if (hasError) return;

		switch (infoType) {
			case Xml_Doc_Info :
				// Each xml_info_file element adds one ContentsInfo entry, so several may
				// accumulate.
				if (localName.equals("xml_info_file")) {
					ContentsInfo contentsInfo = new ContentsInfo();
					contentsInfo.name = attr.getValue("ContentName");
					// Both the text address and its 64-bit numeric form are kept. The numeric
					// attributes must be present and hold a long after trimming, or the trim or
					// parse throws and the exception propagates out of the parse.
					contentsInfo.fromVersion = attr.getValue("StartAddress");
					contentsInfo.toVersion = attr.getValue("StopAddress");
					contentsInfo.startAddress = Long.parseLong(attr.getValue("StartAddress64").trim());
					contentsInfo.endAddress = Long.parseLong(attr.getValue("StopAddress64").trim());

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump doc_info ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... contentName : " + contentsInfo.name);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... startAddress : " + contentsInfo.fromVersion);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... stopAddress : " + contentsInfo.toVersion);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... statAddress64 :" + contentsInfo.startAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... stopAddress64 :" + contentsInfo.endAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");

					xmlInfo.addContents(contentsInfo);
				}
				break;
			case Document_Info :
				// Several sibling elements each fill their own part of one DocInfo; a repeated
				// element overwrites what the earlier one set, except Page, which adds an entry.
				if (localName.equals("Document")){
					// The creation date attribute is read but not parsed; the current time is used instead.
					attr.getValue("CreateDate");
					documentInfo.createdDate = new Date();
					// State must be an integer code after trimming; it is passed to
					// DocState.fromCode.
					documentInfo.state = DocState.fromCode(Integer.parseInt(attr.getValue("State").trim()));
					// Attribute values go into these fields unchanged: Guid into author, Version
					// into path and Type into appName.
					documentInfo.fileName = attr.getValue("FileName");
					documentInfo.author = attr.getValue("Guid");
					documentInfo.path = attr.getValue("Version");
					documentInfo.appName = attr.getValue("Type");

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump Document_Info ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Create_Date : " + documentInfo.createdDate);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... State : " + documentInfo.state);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... File_Name : " + documentInfo.fileName);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... File_Guid :" + documentInfo.author);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Version :" + documentInfo.path);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Type :" + documentInfo.appName);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
				} else if (localName.equals("ContentInfo")) {
					// docVersion gets the constant 1000 whatever the element carries; ContentName
					// is the only attribute read.
					documentInfo.docVersion = 1000;
					documentInfo.title = attr.getValue("ContentName");

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump ContentInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Content_Id : " + documentInfo.docVersion);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Content_Name : " + documentInfo.title);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
				} else if (localName.equals("LicenseInfo")) {
					documentInfo.guid = attr.getValue("Uniqueid");

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump LicenseInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... License_Address : " + documentInfo.guid);
				} else if (localName.equals("AddressInfo")) {
					// The text addresses go into note and memo, and the numeric forms into
					// startAddress and endAddress.
					documentInfo.note = attr.getValue("StartAddress");
					documentInfo.memo = attr.getValue("StopAddress");
					documentInfo.startAddress = Long.parseLong(attr.getValue("StartAddress64").trim());
					documentInfo.endAddress = Long.parseLong(attr.getValue("StopAddress64").trim());
					// StartOffset and StopOffset land in syncFlag and revision and must be
					// integers within int range after trimming.
					documentInfo.syncFlag = Integer.parseInt(attr.getValue("StartOffset").trim());
					documentInfo.revision = Integer.parseInt(attr.getValue("StopOffset").trim());

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump AddressInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Start_Address : " + documentInfo.note);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Stop_Address : " + documentInfo.memo);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Start_Address64 : " + documentInfo.startAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Stop_Address64 : " + documentInfo.endAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Start_Offset : " + documentInfo.syncFlag);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Stop_Offset : " + documentInfo.revision);
				} else if (localName.equals("PrintInfo")) {
					// MarginX and MarginY are stored as ints in paperType and paperSize.
					documentInfo.paperType = Integer.parseInt(attr.getValue("MarginX").trim());
					documentInfo.paperSize = Integer.parseInt(attr.getValue("MarginY").trim());

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump PrintInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Print_Margin_X : " + documentInfo.paperType);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Print_Margin_Y : " + documentInfo.paperSize);
				} else if (localName.equals("PageInfo")) {
					documentInfo.pageCount = Integer.parseInt(attr.getValue("Count").trim());
					// Width and Height may carry decimals; the cast truncates toward zero, so a
					// Width of 595.9 gives 595 and -0.5 gives 0.
					documentInfo.pageWidth = (int) Double.parseDouble(attr.getValue("Width").trim());
					documentInfo.pageHeight = (int) Double.parseDouble(attr.getValue("Height").trim());

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump PageInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Count : " + documentInfo.pageCount);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Width : " + documentInfo.pageWidth);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Height : " + documentInfo.pageHeight);
				} else if (localName.equals("Page")) {
					PageInfo pageInfo = new PageInfo();
					// These values are parsed without trimming, so a PageNumber of " 3" throws
					// NumberFormatException, unlike the trimmed reads elsewhere.
					pageInfo.pageNumber = Integer.parseInt(attr.getValue("PageNumber"));
					pageInfo.displayNumber = Integer.parseInt(attr.getValue("DisplayNumber"));
					pageInfo.pageAddress = attr.getValue("Address");
					pageInfo.pageAddress64 = Long.parseLong(attr.getValue("Address64"));

					// Each page is added under its 64-bit address, which keys the page within the
					// document.
					documentInfo.addPage(pageInfo.pageAddress64, pageInfo);

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump Page ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Number : " + pageInfo.pageNumber);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Display_Number : " + pageInfo.displayNumber);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Address : " + pageInfo.pageAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Address64 : " + pageInfo.pageAddress64);
				}
				break;
			case Image_Info :
				// Only one DocumentImage exists, so a second ImageInfo element overwrites the
				// first one's values.
				if (localName.equals("ImageInfo")) {
					imageInfo.pageAddress = attr.getValue("Address");
					// Every numeric attribute here must be present and parse after trimming, or
					// the exception ends the parse.
					imageInfo.pageAddress64 = Long.parseLong(attr.getValue("Address64").trim());
					imageInfo.imageWidth = Integer.parseInt(attr.getValue("ImageWidth").trim());
					imageInfo.imageHeight = Integer.parseInt(attr.getValue("ImageHeight").trim());
					imageInfo.pageNumber = Integer.parseInt(attr.getValue("PageNumber").trim());
					imageInfo.displayNumber = Integer.parseInt(attr.getValue("DisplayNumber").trim());

					AppLog.debug("SaxGetDocInfoHandler", "**** ..... dump ImageInfo ");
					AppLog.debug("SaxGetDocInfoHandler", "**** ..... -----------------------------------------");
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Address : " + imageInfo.pageAddress);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Address64 : " + imageInfo.pageAddress64);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Image_Width : " + imageInfo.imageWidth);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Image_Height : " + imageInfo.imageHeight);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Page_Number : " + imageInfo.pageNumber);
					AppLog.verbose("SaxGetDocInfoHandler", "**** ..... Display_Number : " + imageInfo.displayNumber);
				}
				break;
		}
	}

};
