/*
 * Holds a tag's category, name, optional alias and count for display.
 */
package com.rallavio.lib.tag;

public class Tag
{	
	public TagCategory category;	
	public String alias;
	public String name;
	public int count;
	public String countText;

	public Tag(){
	}

	public Tag(TagCategory category, String tag, int count)
	{
		this.category = category;
		this.name = tag;
		this.count = count;
	}

	/**
	 * This form stores the count only as countText and leaves count at 0, the same fields
	 * cursorToTagSummary fills.
	 */
	public Tag(TagCategory category, String alias, String tag, int count)
	{
		this.category = category;
		this.alias = alias;
		this.name = tag;
		countText = Integer.toString(count);
	}

}
