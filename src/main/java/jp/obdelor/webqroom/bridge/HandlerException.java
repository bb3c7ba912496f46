/*
 * Checked exception a bridge handler can raise, with or without a message.
 */
package jp.obdelor.webqroom.bridge;

public class HandlerException extends Exception {

    public HandlerException(){
        super();
    }

    public HandlerException(String message){
        super(message);
    }
}
