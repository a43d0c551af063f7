package com.tellaro.webdav;

/**
 * Ordered by URL only; the name plays no part.
 */
public class Version implements Comparable {
    String name;
    String url;
    String predecessor = null;
    String successor = null;

    public Version(String name, String url, String predecessor, String successor) {
	this.name = name;
	this.url = url;
	this.predecessor = predecessor;
	this.successor = successor;
    }

    public Version(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getURL() {
	return url;
    }

    public String getName() {
	return name;
    }

    public String getSuccessor() {
	return successor;
    }

    public String getPredecessor() {
	return predecessor;
    }

    /**
     * Null if the root URL cannot be read. A URL outside the root is returned unchanged.
     */
    public String getPath(DAVServer server) {
	String rooturl=null, rootpath=null;
	try {
	    rooturl = server.getRootURL().toString();
	    rootpath = server.getRootURL().getPath();
	} catch (Exception e) {
	    return null;
	}
	if (url.startsWith(rooturl)) {
	    return url.substring(rooturl.length());
	} else if (url.startsWith(rootpath)) {
	    return url.substring(rootpath.length());
	} else {
	    return url;
	}
    }



    // Compares URLs character by character, treating runs of digits as numbers
    public int compareTo(Object o) {
        char[] c1 = getURL().toCharArray();
        char[] c2 = ((Version) o).getURL().toCharArray();
	boolean inNum = false;
	int i=0;
	int numLen1 = 0, numLen2 = 0, numStart = 0;

        while(true) {
            // A number still open at the end of either URL takes in the digits that follow it, on a
            // side whose own run has not ended. "/v/9" against "/v/10" compares 9 with 10 and
            // returns -1.
            if (inNum && (i >= c1.length || i >= c2.length)) {

                for (int j=i; numStart+numLen1 == j && j < c1.length && Character.isDigit(c1[j]); j++) numLen1++;
                for (int j=i; numStart+numLen2 == j && j < c2.length && Character.isDigit(c2[j]); j++) numLen2++;

                // Both numbers are parsed from the same start offset. A run beyond the int range
                // throws NumberFormatException.
                int num1 = Integer.parseInt(new String(c1, numStart, numLen1));
                int num2 = Integer.parseInt(new String(c2, numStart, numLen2));
                if (num1 != num2) return num1-num2;
            }


            // A URL that is a prefix of the other sorts first.
            if (i >= c1.length && i < c2.length) return -1;

            else if (i >= c2.length) return (i >= c1.length ? 0 : 1);

	    // The run continues while either side has a digit; each length counts only its own digits
	    // up to the first non-digit on that side.
	    if (Character.isDigit(c1[i]) || Character.isDigit(c2[i])) {
		if (inNum) {
		    if (Character.isDigit(c1[i]) && numStart+numLen1 == i) numLen1++;
		    if (Character.isDigit(c2[i]) && numStart+numLen2 == i) numLen2++;
		} else {
		    inNum = true;
		    numLen1 = numLen2 = 1;
		    numStart = i;
		}
		i++;
		continue;
	    }
		    
	    if (inNum) {
		int num1 = Integer.parseInt(new String(c1, numStart, numLen1));
		int num2 = Integer.parseInt(new String(c2, numStart, numLen2));
		// The difference is returned, not just its sign.
		if (num1 != num2) return num1-num2;
		inNum = false;
	    }
	    if (c1[i] < c2[i]) return -1;
            if (c1[i] > c2[i]) return 1;

            i++;
        }
    }
}
