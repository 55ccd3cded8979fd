/*
 * One Tag_data row linking a tag name to a page; cursorToTag fills it by column position.
 */
package com.rallavio.lib.tag;

import com.rallavio.lib.model.Model;

import java.util.Date;

public class TagData implements Model {
	public int tagIdx;
	public String tagName;
	public int documentIdx;
	public int pageIdx;
	public String pageAddress;  
	public long pageAddress64;
	public Date createDate;
	public Date modifyDate;
}
