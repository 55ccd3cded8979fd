package com.rallavio.lib.database;

import com.rallavio.lib.model.Model;

import java.util.Date;

/**
 * One Document_Image_Data row: the background image of a page of a document. filePath is the
 * background asset path, thumbFilePath the thumbnail of that background.
 */
public class DocumentImage implements Model {
	public int idx;
	public int documentInfoIdx;
	public String pageAddress;
	public long pageAddress64;
	public int imageWidth;
	public int imageHeight;
	public int pageNumber;
	public int displayNumber;
	public String filePath;
	public String thumbFilePath;
	public Date createDate;

	public DocumentImage() {
	}
}
