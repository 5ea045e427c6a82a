/*
 * Holds one message string through a getter and setter; it starts as null.
 */
package com.Miteren.TheMiteRen.model.apiModel;

public class mMessage {

    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
