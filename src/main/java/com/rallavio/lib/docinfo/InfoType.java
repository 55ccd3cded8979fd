/*
 * Selects which result object DocInfoHandler builds and which elements it reads.
 */
package com.rallavio.lib.docinfo;

public enum InfoType { Xml_Doc_Info, Document_Info, Image_Info }
