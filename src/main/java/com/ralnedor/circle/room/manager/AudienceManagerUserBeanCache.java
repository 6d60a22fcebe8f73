/*
 * LRU cache that maps user ids to UserBean objects.
 */
package com.ralnedor.circle.room.manager;

import android.support.v4.util.LruCache;

import com.ralnedor.circle.bean.UserBean;

final class AudienceManagerUserBeanCache extends LruCache<Long, UserBean> {
    AudienceManagerUserBeanCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Long key, UserBean value) {
        // Each entry weighs 1, so maxSize is a count of entries: with 100, adding a 101st user
        // evicts the least recently used one.
        return weigh(key, value);
    }

    // every cached user counts as one entry
    protected int weigh(Long l, UserBean user) {
        return 1;
    }
}
