package com.ralnedor.circle.widget;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnedor.circle.R;

/**
 * Content dialog fragment. The layout displays a title, a message or
 * customizable layout below the title, and a fixed button set.
 * @see AlertDialogFactory
 */
@SuppressLint("ValidFragment") public class AlertDialog extends BaseDialog {

    /**
     * The text setters and the resource-id setters clear each other, so only one source is ever
     * set. A resource id takes precedence in populate().
     */
    protected int titleRes;
    protected CharSequence title;
    protected int messageRes;
    protected CharSequence message;
    protected TextView messageView;
    /**
     * Message and custom content are centered unless changed.
     */
    protected int messageGravity = Gravity.CENTER;
    protected int customLayoutRes;
    protected View customView;
    protected LinearLayout.LayoutParams customParams;
    private int customGravity = Gravity.CENTER;
    
    public AlertDialog(int layoutRes, int themeRes) {
		super(layoutRes, themeRes);
	}
    
    /**
     * Creates an AlertDialog.
     */
    public AlertDialog() {
        this(0, 0);
    }
    
    /**
     * Sets the title text for the dialog.
     * 
     * @param title The new text to display as the title.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setTitle(CharSequence title) {
        // Clears titleRes so this text is used.
        this.title = title;
        this.titleRes = 0;
        return this;
    }
    
    /**
     * Sets the title text for the dialog.
     * 
     * @param title The resource ID of the new title text.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setTitleRes(int title) {
        // Clears the text title. An id of 0 with no text hides the title and its divider line.
        this.title = null;
        this.titleRes = title;
        return this;
    }
    
    /**
     * Sets the message text for the dialog.
     * 
     * @param message The new text to display as the message.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setMessage(CharSequence message) {
        this.message = message;
        this.messageRes = 0;
        return this;
    }
    
    /**
     * Sets the message text for the dialog.
     * 
     * @param message The resource ID of the new message text.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setMessageRes(int message) {
        this.message = null;
        this.messageRes = message;
        return this;
    }
    
    /**
     * Sets a custom content layout for the dialog.
     * 
     * @param layout The resource ID of an inflatable layout.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setCustomLayout(int layout) {
        // The custom layout and custom view exclude each other, and setting one clears the other.
        this.customLayoutRes = layout;
        this.customView = null;
        return this;
    }
    
    /**
     * Sets a custom content view for the dialog.
     * 
     * @param view A view instance to display below the message.
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setCustomView(View view) {
        this.customLayoutRes = 0;
        this.customView = view;
        return this;
    }
    
    /**
     * Sets a Cancel / OK button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setCancelOkButtons() {
        // Labels and button ids are paired by position, with cancel first. A click on OK reports
        // 1.
        setLabelResIds(new Integer[] {
                R.string.cancel,
                R.string.ok
        });
        setButtonIds(new Integer[] {
                R.id.base_dialog_button_cancel,
                R.id.alert_dialog_button_ok
        });
        return this;
    }
    
    /**
     * Sets a OK button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setOkButton() {
        // A click on OK reports 1.
        setLabelResIds(new Integer[] {
            R.string.ok
        });
        setButtonIds(new Integer[] {
            R.id.alert_dialog_button_ok
        });
        return this;
    }
    
    /**
     * Sets a Cancel / Retry button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setCancelRetryButtons() {
        // A click on Retry reports 4.
        setLabelResIds(new Integer[] {
                R.string.cancel,
                R.string.retry
        });
        setButtonIds(new Integer[] {
                R.id.base_dialog_button_cancel,
                R.id.alert_dialog_button_retry
        });
        return this;
    }
    
    /**
     * Sets a Cancel / bind button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setCancelBindButtons() {
    	// A click on Bind reports 5.
    	setLabelResIds(new Integer[] {
    		R.string.cancel,
    		R.string.earn_btn_bind
    	});
    	setButtonIds(new Integer[] {
    		R.id.base_dialog_button_cancel,
    		R.id.base_dialog_button_bind
    	});
    	return this;
    }
    
    /**
     * Sets a later update / immediate update button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setLaterUpdateButtons() {
    	// The two buttons report 2 for later and 3 for immediate update.
    	setLabelResIds(new Integer[] {
    		R.string.laterTalk,
    		R.string.immediatelyUpdate
    	});
    	setButtonIds(new Integer[] {
    		R.id.alert_dialog_button_no,
    		R.id.alert_dialog_button_yes
    	});
    	return this;
    }
    
    /**
     * Sets an identity authentication No / Yes button set for the dialog.
     * 
     * @return Returns this AlertDialog to allow method chaining.
     */
    public AlertDialog setAuthButtons() {
    	// The two buttons report 2 for No and 3 for Yes.
    	setLabelResIds(new Integer[] {
    		R.string.identityAuthentication008,
    		R.string.identityAuthentication009
    	});
    	setButtonIds(new Integer[] {
    		R.id.alert_dialog_button_no,
    		R.id.alert_dialog_button_yes
    	});
    	return this;
    }
    
    @Override
    protected void populate(ViewGroup container) {
        // The default alert content is used only when nothing was set earlier. It must be set
        // before super.populate() inflates it.
        if (contentLayoutRes == 0 && contentView == null) {
            setContentLayout(R.layout.dialog_alert_content);
        }
        super.populate(container);
        // A resource id wins over text. With neither, the title and its divider line are both
        // hidden.
        if (titleRes != 0) {
            ((TextView) container.findViewById(R.id.alert_dialog_content_title)).setText(titleRes);
        }
        else if (!TextUtils.isEmpty(title)) {
            ((TextView) container.findViewById(R.id.alert_dialog_content_title)).setText(title);
        } else {
            container.findViewById(R.id.alert_dialog_content_title)
                .setVisibility(View.GONE);
            container.findViewById(R.id.alert_dialog_content_line)
                .setVisibility(View.GONE);
        }
        messageView = (TextView) container.findViewById(R.id.alert_dialog_content_message);
        // Gravity is applied even when the message ends up hidden.
        messageView.setGravity(messageGravity);
        if (messageRes != 0) {
            messageView.setText(messageRes);
        }
        else if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        LinearLayout customContainer = (LinearLayout) container.findViewById(R.id.alert_dialog_custom_content);
        customContainer.setGravity(customGravity);
        // Custom content comes from the layout first, then the view. With neither, its container
        // is hidden.
        if (customLayoutRes != 0) {
            ViewGroup.inflate(getContext(), customLayoutRes, customContainer);
        }else if (customView != null) {
            if (customParams != null) {
                customContainer.addView(customView, customParams);
            } else {
                customContainer.addView(customView);
            } 
        } else {
            container.findViewById(R.id.alert_dialog_custom_content)
                .setVisibility(View.GONE);
        }
    }
    
    /**
     * Button codes are 1 OK, 2 No, 3 Yes, 4 Retry and 5 Bind. The dialog is dismissed before the
     * listener runs. Other ids go to BaseDialog.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alert_dialog_button_no:
                this.dismissAllowingStateLoss();
                if (buttonClickListener != null) {
                	buttonClickListener.onButtonClick(this, 2);
                }
                break;
            case R.id.alert_dialog_button_ok:
                this.dismissAllowingStateLoss();
                if (buttonClickListener != null) {
                	buttonClickListener.onButtonClick(this, 1);
                }
                break;
            case R.id.alert_dialog_button_yes:
                this.dismissAllowingStateLoss();
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick(this, 3);
                }
                break;
            case R.id.alert_dialog_button_retry:
            	this.dismissAllowingStateLoss();
            	if (buttonClickListener != null) {
	        		buttonClickListener.onButtonClick(this, 4);
	        	}
                break;
                
            case R.id.base_dialog_button_bind:
            	this.dismissAllowingStateLoss();
            	if (buttonClickListener != null) {
            		buttonClickListener.onButtonClick(this, 5);
            	}
            	break;
            default:
            	super.onClick(v);
        }
    }
    
}
