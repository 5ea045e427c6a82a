package com.Miteren.TheMiteRen.model.eventbusModel;

/**
 * Marker event with no payload, posted when an Miteren sync finishes.
 */
public class eSyncMiterenFinish {
}
