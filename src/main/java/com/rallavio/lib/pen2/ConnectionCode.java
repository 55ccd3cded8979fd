/*
 * Three kinds of connection notice: new session, scan result and connect state.
 */
package com.rallavio.lib.pen2;

public enum ConnectionCode
{
  NC_NEW_SESSION, NC_SCAN_RESULT, NC_CONNECT_STATE;
}
