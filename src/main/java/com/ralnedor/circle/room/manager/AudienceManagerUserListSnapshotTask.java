/*
 * Runnable that holds a user list and a list of users and, when run, passes both to
 * UserList.applySnapshot.
 */
package com.ralnedor.circle.room.manager;

import java.util.ArrayList;

class AudienceManagerUserListSnapshotTask implements Runnable {
    final AudienceManager.UserList userList;
    final ArrayList users;

    AudienceManagerUserListSnapshotTask(AudienceManager.UserList userList, ArrayList arrayList) {
        this.userList = userList;
        this.users = arrayList;
    }

    @Override
    public void run() {
        AudienceManager.UserList.applySnapshot(this.userList, this.users);
    }
}
