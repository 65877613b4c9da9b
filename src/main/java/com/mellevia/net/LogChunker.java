/*
 * Splits a string longer than 4096 characters into 4096-character slices and a final shorter
 * slice; for 10000 characters that is 0 to 4096, 4096 to 8192 and 8192 to 10000. Strings of 4096
 * characters or fewer are not split.
 */
package com.mellevia.net;

public abstract class LogChunker {
    public static void logInChunks(String string) {
        final int maxLogSize = 4096;
        if (string.length()  > maxLogSize) {
            for(int i=0; i < string.length() / maxLogSize; i++) {
                int start = i * maxLogSize;
                int end = (i+1) * maxLogSize;
                try {
                    String chunk = string.substring(start, end);
                } catch (IndexOutOfBoundsException e) {
                    String msg = e.getMessage();
                }
            }

            if (string.length() % maxLogSize != 0)  {
                String chunk = string.substring((string.length() / maxLogSize) * maxLogSize, string.length());
            }
        }
    }
}
