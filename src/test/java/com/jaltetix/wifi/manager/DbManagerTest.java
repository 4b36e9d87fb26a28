/*
 * Exercises DbManager's login-user store: saving, reading back after the in-memory copy is
 * dropped, token updates and logout, along with the UPDATE events posted through EventBusHelper. A
 * subscriber registered before each test records posted events in order, so the tests assert them
 * by index. restartProcess clears the static cachedUserInfo by reflection, so the next read has to
 * come from the database.
 */
package com.jaltetix.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jaltetix.wifi.bean.UserInfoEntity;
import com.jaltetix.wifi.event.EventEntity;
import com.jaltetix.wifi.event.EventSubscriber;
import com.jaltetix.wifi.event.EventType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Login info: DbManager over bean/db/LoginUserTable, with the UPDATE events it posts. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    private final List<EventEntity> events = new ArrayList<>();
    private final EventSubscriber subscriber = new EventSubscriber() {
        @Override
        public void handleEvent(EventEntity message) {
            events.add(message);
        }
    };
    private final DbManager db = DbManager.getInstance();

    @Before
    public void loggedOut() {
        db.onLogout(); // the store and the cache outlive one test
        // Registering after that logout keeps its event out of the list, so the first recorded
        // event always belongs to the test itself.
        EventBusHelper.register(subscriber);
    }

    @After
    public void unregisterAndLogOut() {
        EventBusHelper.unregister(subscriber);
        db.onLogout();
    }

    /** As a new process: DbManager has no user in memory and reads the database. */
    private static void restartProcess() throws Exception {
        // cachedUserInfo is static, which is why set is given null as the instance.
        Field cache = DbManager.class.getDeclaredField("cachedUserInfo");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static UserInfoEntity user(String mobile, String token) {
        UserInfoEntity user = new UserInfoEntity();
        user.setUid("42");
        user.setMobile(mobile);
        user.setToken(token);
        // The flag shows that booleans also survive the database round trip.
        user.setHasUploadReceiptImg(true);
        return user;
    }

    @Test
    public void savedUserIsStoredAndLogoutClearsIt() throws Exception {
        UserInfoEntity saved = user("13800138000", "tok-1");
        db.saveOrUpdateLoginUserInfo(saved);
        assertEquals(EventType.UPDATE, events.get(0).getType());
        // The save event carries the very object passed in, not a copy read back from storage.
        assertSame(saved, events.get(0).getData());

        restartProcess();
        UserInfoEntity read = db.getLoginUserInfo();
        assertEquals("42", read.getUid());
        assertEquals("13800138000", read.getMobile());
        assertTrue(read.isHasUploadReceiptImg());
        assertEquals("tok-1", db.getToken());
        assertTrue(db.isLoggedIn());

        db.onLogout();
        EventEntity logout = events.get(1);
        assertEquals(EventType.UPDATE, logout.getType());
        // Logout is announced as an UPDATE for class UserInfoEntity whose data is null.
        assertEquals(UserInfoEntity.class, logout.getClassType());
        assertNull(logout.getData());
        restartProcess();
        assertNull(db.getLoginUserInfo());
        // With no user, getToken returns an empty string, not null.
        assertEquals("", db.getToken());
        assertFalse(db.isLoggedIn());
    }

    @Test
    public void loggedInNeedsMobileAndTokenAndEmptyTokenIsNotFound() throws Exception {
        // A stored token can be read even without a mobile number, but isLoggedIn requires both a
        // mobile number and a token.
        db.saveOrUpdateLoginUserInfo(user("", "tok-1"));
        assertEquals("tok-1", db.getToken());
        assertFalse(db.isLoggedIn());

        db.onLogout();
        // A user saved with an empty token is not found after a restart, so getLoginUserInfo
        // returns null and the user counts as logged out.
        db.saveOrUpdateLoginUserInfo(user("13800138000", ""));
        restartProcess();
        assertNull(db.getLoginUserInfo());
        assertFalse(db.isLoggedIn());
    }

    @Test
    public void updateTokenRewritesOnlyACachedUserWithAnotherToken() throws Exception {
        // With no cached user, updateToken has nothing to rewrite, and the token stays empty.
        db.updateToken("orphan");
        assertEquals("", db.getToken());

        db.saveOrUpdateLoginUserInfo(user("13800138000", "tok-1"));
        // Passing the same token or an empty one changes nothing and posts no event, so only the
        // save's event is recorded.
        db.updateToken("tok-1");
        db.updateToken("");
        assertEquals(1, events.size());

        // A different token posts a second event and is written through to storage. It survives a
        // restart with the rest of the user intact.
        db.updateToken("tok-2");
        assertEquals(2, events.size());
        restartProcess();
        assertEquals("tok-2", db.getToken());
        assertEquals("13800138000", db.getLoginUserInfo().getMobile());
    }
}
