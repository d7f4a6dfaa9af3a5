/*
 * Holds the "images" JSON element of a scanner result as a serializable value with a read-only
 * getter.
 */
package org.jenkinsci.plugins.prismacloud.shared;

import com.google.gson.JsonElement;

import java.io.Serializable;

public class ScannerResult implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private JsonElement images;
    
    public JsonElement getImages() {
        return images;
    }
}
