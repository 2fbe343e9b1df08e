/*
 * An unchecked exception that can wrap a cause, so code that throws it need not declare it.
 */
package com.apptimize;

public class DataException extends RuntimeException {

    public DataException() {
        super();
    }

    public DataException(Throwable t){
        super(t);
    }

}
