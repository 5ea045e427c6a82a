/*
 * Marker event with no payload; only its type carries meaning.
 */
package com.Miteren.TheMiteRen.model.eventbusModel;

public class eSyncHistoryFinish {
}
