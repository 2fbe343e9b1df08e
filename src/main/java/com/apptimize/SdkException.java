/*
 * A checked exception that carries only a message and adds nothing beyond Exception.
 */
package com.apptimize;

public class SdkException extends Exception
{
    private static final long serialVersionUID = -2067110583615592536L;
    
    public SdkException(final String s) {
        super(s);
    }
}
