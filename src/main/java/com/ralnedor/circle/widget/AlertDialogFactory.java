package com.ralnedor.circle.widget;

/**
 * Factory for common types of AlertDialogs.
 */
public class AlertDialogFactory {
    
    /**
     * Creates an AlertDialog with an ok button, title, and message.
     * 
     * @param title The title text.
     * @param message The message text.
     * @return Returns a new AlertDialog instance.
     */
    public static AlertDialog createOkDialog(CharSequence title,
            CharSequence message) {
        // Empty text for the title or message hides that part of the dialog.
        return new AlertDialog().setTitle(title).setMessage(message)
                .setOkButton();
    }
    
    /**
     * Creates an AlertDialog with an ok button, title, and message.
     * 
     * @param title The resource ID of the title text.
     * @param message The resource ID of the message text.
     * @return Returns a new AlertDialog instance.
     */
    public static AlertDialog createOkDialog(int title, int message) {
        // An id of 0 for the title or message hides that part of the dialog.
        return new AlertDialog().setTitleRes(title).setMessageRes(message)
                .setOkButton();
    }
    
    /**
     * Creates an AlertDialog with cancel/ok buttons, title, and message.
     * 
     * @param title The title text.
     * @param message The message text.
     * @return Returns a new AlertDialog instance.
     */
    public static AlertDialog createOkCancelDialog(CharSequence title,
            CharSequence message) {
        // Cancel comes first and OK second. A click on OK reports 1 to the button listener.
        return new AlertDialog().setTitle(title).setMessage(message)
                .setCancelOkButtons();
    }
    
    /**
     * Creates an AlertDialog with cancel/ok buttons, title, and message.
     * 
     * @param title The resource ID of the title text.
     * @param message The resource ID of the message text.
     * @return Returns a new AlertDialog instance.
     */
    public static AlertDialog createOkCancelDialog(int title, int message) {
        // An id of 0 for the title or message hides that part of the dialog.
        return new AlertDialog().setTitleRes(title).setMessageRes(message)
                .setCancelOkButtons();
    }
    
    /**
     * Creates an AlertDialog with cancel/retry buttons, title, and message.
     * 
     * @param title The resource ID of the title text.
     * @param message The resource ID of the message text.
     * @return Returns a new AlertDialog instance.
     */
    public static AlertDialog createCancelRetryDialog(int title, int message) {
        // Cancel comes first and Retry second. A click on Retry reports 4 to the button listener.
        return new AlertDialog().setTitleRes(title).setMessageRes(message)
                .setCancelRetryButtons();
    }
    
}
