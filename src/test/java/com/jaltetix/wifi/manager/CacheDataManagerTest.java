/*
 * Exercises CacheDataManager, which stores lists of objects per class and tag, with a save time
 * and an optional maximum age. Each test saves rows, waits with real sleeps, then reads them back
 * through findAll and findFirst and their max-age variants. Both tests share the one singleton and
 * use different tags.
 */
package com.jaltetix.wifi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Cache: CacheDataManager over bean/db/CacheDataTable. */
@RunWith(RobolectricTestRunner.class)
public class CacheDataManagerTest {

    public static class Item {
        String name;
        int size;

        Item(String name, int size) {
            this.name = name;
            this.size = size;
        }
    }

    public static class Other {
    }

    private final CacheDataManager cache = CacheDataManager.getInstance();

    /** Rows are keyed by their save time in ms (System.currentTimeMillis, not Robolectric's clock). */
    private static void advance(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    @Test
    public void savedListIsFoundUnderItsClassAndTag() throws Exception {
        cache.saveOrUpdateList(Item.class, "found", new ArrayList<>(Arrays.asList(new Item("a", 1), new Item("b", 2))));
        advance(2);
        // A second save under the same class and tag replaces the earlier list rather than adding
        // to it, so only "c" is found.
        cache.saveOrUpdateList(Item.class, "found", new ArrayList<>(Arrays.asList(new Item("c", 3))));

        ArrayList<Item> items = cache.findAll(Item.class, "found");
        assertEquals(1, items.size());
        assertEquals("c", items.get(0).name);
        assertEquals(3, cache.findFirst(Item.class, "found").size);
        // Either a different tag or a different class finds nothing, and the result is null, not
        // an empty list.
        assertNull(cache.findAll(Item.class, "other-tag"));
        assertNull(cache.findAll(Other.class, "found"));

        // 9007199254740993 is 2^53+1, which a double cannot hold exactly, so it would come back
        // changed if the long passed through floating point on its way to storage and back.
        cache.saveOrUpdateList(Long.class, "ids", new ArrayList<>(Arrays.asList(9007199254740993L, 2L)));
        assertEquals(Arrays.asList(9007199254740993L, 2L), cache.findAll(Long.class, "ids"));
        Long first = cache.findFirst(Long.class, "ids");
        assertEquals(9007199254740993L, first.longValue());
    }

    @Test
    public void maxAgeFiltersOldRowsAndInitRemovesExpiredOnes() throws Exception {
        // This row is given a 300 ms max age, while the "long" row below is saved with no age
        // given.
        cache.saveOrUpdate(Item.class, "short", 300, new ArrayList<>(Arrays.asList(new Item("s", 1))));
        advance(2);
        cache.saveOrUpdateList(Item.class, "long", new ArrayList<>(Arrays.asList(new Item("l", 2))));
        // After 400 ms the short row is older than its 300 ms limit.
        advance(400);

        // A max age passed at read time filters by the row's age: 300 ms rejects it and 60 s
        // accepts it. The plain reads ignore age, so the expired row is still returned until init
        // removes it.
        assertNull(cache.findAllWithMaxAge(Item.class, "short", 300));
        assertEquals("s", cache.findFirstWithMaxAge(Item.class, "short", 60_000).name);
        assertEquals("s", cache.findFirst(Item.class, "short").name);

        cache.init(RuntimeEnvironment.getApplication());
        // Polls up to 500 times at 10 ms each, in case the removal started by init finishes after
        // init returns.
        for (int i = 0; i < 500 && cache.findFirst(Item.class, "short") != null; i++) {
            Thread.sleep(10);
        }
        assertNull(cache.findFirst(Item.class, "short"));
        assertEquals("l", cache.findFirst(Item.class, "long").name);
    }
}
