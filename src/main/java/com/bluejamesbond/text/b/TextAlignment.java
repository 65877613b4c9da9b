/*
 * Four alignments, each paired with an int code from 0 to 3, so an alignment can be stored as a
 * number and turned back into a constant with fromValue.
 */
package com.bluejamesbond.text.b;

/**
 * Enum for supporting text alignment.
 */
public enum TextAlignment {
	LEFT(0),
	RIGHT(1),
	JUSTIFIED(2),
	CENTER(3);
	
	private final int value;
	
	public static TextAlignment[] valuesCopy() {
	  return values().clone();
	}
	
	private TextAlignment(int value) {
        this.value = value;
    }

    public static TextAlignment fromValue(int value) {
        TextAlignment alignment;
        
        switch(value){
        case 1: alignment = RIGHT;
        break; 
        case 2: alignment = JUSTIFIED;
        break;
        case 3: alignment = CENTER;
        break;
        // Any code outside 1 to 3, such as -1 or 7, falls through to LEFT, the same as 0.
        default: alignment = LEFT;
        }
        
        return alignment;
    }
    
    
    public final int getValue() {
        return value;
    }
    
}
