/*
 * Fills the avatar, sex, nickname and intro fields from the session's user and hands each change
 * to ModifyMyInfo together with the view that shows it. The avatar and sex go to ModifyMyInfo as
 * soon as their views are tapped. The nickname and intro are sent only when save is pressed.
 */
package com.ralnedor.circle.activity.user.options;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.circle.R;
import com.ralnedor.circle.app.ToolbarActivity;
import com.ralnedor.circle.session.ModifyMyInfo;
import com.ralnedor.circle.session.Session;
import com.ralnedor.circle.session.User;
import com.ralnedor.circle.util.AvatarManager;

/**
 * Edits my avatar, sex, nickname and intro (ModifyMyInfo).
 */
public class MineEditActivity extends ToolbarActivity {
    private ImageView avatarView;
    private TextView sexView;
    private EditText nickInput, introInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edit);
        setTitle(R.string.mine_edit_title);
        avatarView = (ImageView) findViewById(R.id.mine_edit_avatar);
        sexView = (TextView) findViewById(R.id.mine_edit_sex);
        nickInput = (EditText) findViewById(R.id.mine_edit_nick);
        introInput = (EditText) findViewById(R.id.mine_edit_intro);
        avatarView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        findViewById(R.id.mine_edit_save).setOnClickListener(this);

        User user = Session.getInstance().getUser();
        AvatarManager.getInstance().loadAvatar(user.getUid(), avatarView);
        // A sex value of 1 shows man. Any other value, 0 included, shows woman.
        sexView.setText(user.getSex() == 1 ? R.string.man : R.string.woman);
        nickInput.setText(user.getNickName());
        introInput.setText(user.getIntro());
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.mine_edit_avatar:
                ModifyMyInfo.changeAvatar(avatarView, null);
                break;
            case R.id.mine_edit_sex:
                ModifyMyInfo.changeSex(sexView, null);
                break;
            case R.id.mine_edit_save:
                // The keyboard is hidden before the two updates are sent.
                hiddenSystemSoftKeyboard();
                // The nickname and intro go in two separate calls, each with its own field. Both
                // are sent on every save, changed or not.
                ModifyMyInfo.updateNick(nickInput.getText().toString(), nickInput, null);
                ModifyMyInfo.updateIntro(introInput.getText().toString(), introInput, null);
                break;
        }
    }
}
