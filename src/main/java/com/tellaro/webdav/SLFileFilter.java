/*
 * A Swing file-chooser filter whose description also holds its extension list, as in "XML files
 * (.xml, .xsl)". The constructor splits the text after "(" into extensionList for
 * getFileExtension. accept re-reads the text between the parentheses on each call and hands it to
 * isAcceptable, which matches the file's lower-cased extension against it. isFilterSyntaxCorrect
 * checks a description's form.
 */
package com.tellaro.webdav;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileFilter;

public class SLFileFilter extends FileFilter {

    private String filterDescription;
    private List extensionList = new ArrayList();

    public SLFileFilter(String aDescription) {
	filterDescription = aDescription;
	// "XML files (.xml, .xsl)" gives ".xml" and ".xsl" after trimming. With no "(", indexOf is -1
	// and the whole description is split.
	int openingBrace = filterDescription.indexOf("(");
	String extDesc = filterDescription.substring(openingBrace+1);

	StringTokenizer st = new StringTokenizer(extDesc,",)");

	while(st.hasMoreTokens()) {
	    String ext = st.nextToken();
	    extensionList.add(ext.trim());
	}
    }

    public boolean accept(File aFile) {

	int openingBrace = filterDescription.indexOf("(");
	int closingBrace = filterDescription.indexOf(")");

	String extDesc = null;
	
	// With no parentheses both indexes are -1, extDesc stays null and any existing file is
	// accepted.
	if (openingBrace != closingBrace) {
	    extDesc = filterDescription.substring(openingBrace+1,closingBrace);
	}

	// Missing files are rejected even when no extension list applies.
	if (aFile == null  || !aFile.exists()) {
	    return false;
	}

	return isAcceptable(aFile,extDesc);   

    }

    public String getDescription() {
	return filterDescription;
    }

    /**
     * Extensions are numbered in the order written in the description.
     */
    public String getFileExtension(int index) {
	return (String) extensionList.get(index);
    }
    
    /**
     * True with no parentheses at all, or with a pair whose trimmed content has at least two
     * characters and a dot: "(x)" fails, "(.x)" passes.
     */
    protected static boolean isFilterSyntaxCorrect(String filterDescription) {

	boolean isCorrect = false;

        int openingBrace = filterDescription.indexOf("(");
        int closingBrace = filterDescription.indexOf(")");
	if (closingBrace > openingBrace && openingBrace >= 0) {
	    String extList = filterDescription.substring(openingBrace+1,closingBrace);
	    extList = extList.trim();
	    
	    
	    if (extList.length() < 2 || extList.indexOf(".") < 0) {
		return false;
	    }
	    return true;
	}
	else {
	    if (openingBrace == -1 && openingBrace == closingBrace) {   
		return true;
	    }
	}
	return false;  
    }

    public boolean isAcceptable(File f,String extensionList) {
	// Directories always pass, so the chooser can navigate through them.
	if (f.isDirectory()) {
	    return true;
	}
	if (extensionList == null) {
	    return true;
	}
	// For list " .xml, .xsl" the compared text is ".xml,.xsl,", which holds ".xsl," for "b.xsl".
	// Entries are compared case-sensitively against the lower-cased extension.
	boolean isAcceptable = false;
	String extension = getExtension(f);
	// Each comma-separated entry between the parentheses must end in the whole extension.
	if (extension != null && (extensionList.replaceAll("\\s", "") + ",").indexOf("." + extension + ",") >=0) {
            isAcceptable = true;
        }
        return isAcceptable;
    }
    
    private String getExtension(File f) {
	String ext = null;
	String s = f.getName();
	int i = s.lastIndexOf(".");
	
	// A dot at the start (".profile") or at the end ("a.") yields no extension.
	if (i > 0 &&  i < s.length() - 1) {
	    ext = s.substring(i+1).toLowerCase();
	}
	return ext;    
    }
    
}
