/*
 * Fifteen notification kinds a pen can report, from events and coordinates to sleep and hover.
 */
package com.rallavio.lib.pen2;

public enum NotificationType
{
  NS_EVENT, NS_COORDINATE, NS_NO_COORDINATE, NS_PENINFO, NS_BATTERY, NS_MEMORY, NS_OPMODE, NS_CLEAR_MEMORY, NS_FLOW_CTROL, NS_SOUND_CTRL, NS_IDLE_SLEEP, NS_CONNECT_SLEEP, NS_NO_CONNECT_ALARM, NS_SLEEP_NOTI, NS_HOVER_MODE;
}
