// Stand-in for the virtual-space engine's VUserManager (not the real engine): the virtual users,
// kept in memory.
package com.elrozo.virtual.os;

import java.util.HashMap;
import java.util.Map;

public class VUserManager {

    private static final VUserManager sInstance = new VUserManager();

    private final Map<Integer, VUserInfo> users = new HashMap<>();

    private VUserManager() {
        reset();
    }

    public static VUserManager get() {
        return sInstance;
    }

    /** Back to user 0 only (VirtualCore.startup). */
    public synchronized void reset() {
        users.clear();
        users.put(0, new VUserInfo(0, "Admin", 0));
    }

    public synchronized VUserInfo getUserInfo(int userId) {
        return users.get(userId);
    }

    /** Creates the user with the lowest id not yet taken. */
    public synchronized VUserInfo createUser(String name, int flags) {
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        VUserInfo info = new VUserInfo(id, name, flags);
        users.put(id, info);
        return info;
    }
}
