/*
 * A prepared HTTP request: execute sends it and returns the open connection, and getElements
 * defaults to an immutable empty list for requests tied to no view elements.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;

/**
 * A request ready to be sent.
 */
interface Request {

    /** Sends the request and returns the connection, whose response is ready to be read. */
    HttpURLConnection execute() throws IOException;

    /** The view elements whose assets the request is for; a plain HTTP request names none. */
    default List<Element> getElements() {
        return Collections.emptyList();
    }
}
