/*
 * Shows a confirmation screen after a circle is opened; its one button asks ActivityManager.backTo
 * to return to the OwnCircle screen, then finishes this activity.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.foundation.app.ActivityManager;

public class OpenCircleSuccessActivity extends ToolbarActivity {
	private Button jumpButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_circle_success);
		jumpButton = (Button) findViewById(R.id.jump_circl_button);
		jumpButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.jump_circl_button:
				// The argument is the key passed to ActivityManager.backTo to find the OwnCircle
				// screen.
				ActivityManager.getInstance().backTo(".activity.user.options.OwnCircle");
				this.finish();
				break;
		}
	}
}
