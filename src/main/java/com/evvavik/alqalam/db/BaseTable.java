package com.evvavik.alqalam.db;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the table models. Unknown JSON fields are skipped, and getDisplayName and getId never
 * appear in JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseTable {
    
    public static String DatePattern = "yyyy-MM-dd HH:mm:ss";
    
    @JsonIgnore
    public String getDisplayName() {
        return "";
    }

    @JsonIgnore
    public int getId() {
        return 0;
    }

}
