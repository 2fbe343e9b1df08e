/*
 * Declares no members, so instances carry no state at all.
 */
package com.apptimize;

class EmptyHolder {}
