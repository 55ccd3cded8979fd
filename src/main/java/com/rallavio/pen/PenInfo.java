/*
 * Holds a pen's type, name, address, model, firmware and version text, together with width, height
 * and a flags byte. Fields are public and also readable through getters. copyFrom and update
 * overwrite them from another PenInfo or from individual values, and reset restores the text
 * placeholders and type. The version getters derive numbers from a version string whose characters
 * at indexes 0, 2 and 3 are digits.
 */
package com.rallavio.pen;

public class PenInfo {

	public PenType penType = PenType.UNKNOWN_PEN;
	public byte flags = 0;
	public String name;
	public String address;
    public String model;
    public String firmware;
	public String version;

    public short width;
    public short height;
    
	public PenInfo(){
		penType = PenType.UNKNOWN_PEN;
		name 		= PenType.UNKNOWN_PEN.toString();
		address 	= "00:00:00:00:00:00"; 
		model 		= "No Information";
		firmware 	= "No Information"; 
		version 	= "0000";
	}
	
	public PenInfo(PenType type, String name, String addr, String model, String fw, String version){
		this.penType  = type;
		this.name	  = name;
		this.address  = addr;
		this.model    = model;
		this.firmware = fw;
		this.version  = version;
	}	
	
	public void setPenType(PenType inType){
		penType = inType;
	}
	
	/**
	 * Copies every field except flags, so this object keeps its own flags byte.
	 */
	public void copyFrom(PenInfo other) {
		this.address 	= other.address;
		this.model 		= other.model;
		this.firmware 	= other.firmware;
		this.penType 	= other.penType;
		this.version 	= other.version;		
	    this.name 		= other.name;	
	    this.width 		= other.width;
	    this.height 	= other.height;

	}

	/**
	 * A null string or type, or a zero width or height, keeps the current value, so callers pass
	 * only what changed. flags is always overwritten; for example, passing 0 clears it.
	 */
	public void update(String address, String model, short width, short height, String firmware, String version, String name, PenType type, byte flag){
		if(address != null)
			this.address = address;
		
		if(model != null)
			this.model = model;
		
		if(firmware != null)
			this.firmware = firmware;
		
		if(version != null)
			this.version = version;
		
		if(name != null)
			this.name = name;
		
		if(type != null)
			this.penType = type;	
		
		if(width != 0)
			this.width = width;
		
		if(height != 0)		
			this.height = height;
		
		this.flags = flag;		
	}

	/**
	 * Restores the same placeholders as the no-argument constructor; width, height and flags keep
	 * their values.
	 */
	public void reset(){
		penType = PenType.UNKNOWN_PEN;
		name 		= PenType.UNKNOWN_PEN.toString();
		address 	= "00:00:00:00:00:00"; 
		model 		= "No Information";
		firmware 	= "No Information"; 
		version 	= "0000";
	}

	public PenInfo self(){ return this; }

	public String getName(){
		return this.name;
	}
	
	public String getAddress(){
		return this.address;
	}
	public String getModel(){
		return this.model;
	}
	public String getFirmware(){
		return this.firmware;
	}
	
	public PenType getPenType(){
		return this.penType;
	}

	/**
	 * The version needs at least four characters: index 0 is parsed as an integer, indexes 2 and 3
	 * are copied as characters, and index 1 is not read. So "1.23" gives "1.2.3" and the default
	 * "0000" gives "0.0.0".
	 */
	public String getVersionText(){
		String ver = "No Information";

		if(version == null || version.equals("No Information"))
			return ver;

		int major = Integer.parseInt((String) version.subSequence(0, 1));
		char minor = version.charAt(2);
		char revision = version.charAt(3);
		ver = String.format("%d.%c.%c", major, minor, revision);
		return ver;
		
	}
	
	/**
	 * Parses indexes 0, 2 and 3 as integers and returns the one at index 2. A non-digit at any of
	 * these indexes throws NumberFormatException.
	 */
	public int getMinorVersion(){
		int minor = 0;
		if(version == null || version.equals("No Information"))
			return minor;
		int major = Integer.parseInt((String) version.subSequence(0, 1));
		minor = Integer.parseInt((String) version.subSequence(2, 3));
		int revision = Integer.parseInt((String) version.subSequence(3, 4));
		return minor;
	}

	public int getRevision(){
		int revision = 0;
		if(version == null || version.equals("No Information"))
			return revision;
		int major = Integer.parseInt((String) version.subSequence(0, 1));
		int minor = Integer.parseInt((String) version.subSequence(2, 3));
		revision = Integer.parseInt((String) version.subSequence(3, 4));

		return revision;
	}

	/**
	 * Builds major*100 + minor*10 + revision, so "1.23" gives 123 and "0000" gives 0.
	 */
	public int getVersionNumber(){
		int version_number = 0;
		
		if(version == null || version.equals("No Information"))
			return version_number;

		int major = Integer.parseInt((String) version.subSequence(0, 1));
		int minor = Integer.parseInt((String) version.subSequence(2, 3));
		int revision = Integer.parseInt((String) version.subSequence(3, 4));
		version_number = version_number + major*100 + minor*10 + revision;
				
		return version_number;
	}

}
