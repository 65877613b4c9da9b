package com.bluejamesbond.text.b;

/**
 * Enum for supporting text alignment.
 */
public enum c {
	LEFT(0),
	RIGHT(1),
	JUSTIFIED(2),
	CENTER(3);
	
	private final int e;
	
	public static c[] a() {
	  return (c[]) values().clone();
	}
	
	private c(int value) {
        this.e = value;
    }

    public static c a(int i) {
        c a;
        
        switch(i){
        case 1: a = RIGHT;
        break; 
        case 2: a = JUSTIFIED;
        break;
        case 3: a = CENTER;
        break;
        default: a = LEFT;
        }
        
        return a;
    }
    
    
    public final int b() {
        return e;
    }
    
}
