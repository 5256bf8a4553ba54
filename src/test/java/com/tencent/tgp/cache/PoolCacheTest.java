/*
 * Robolectric tests of the default cache pool: a value overwritten under one key, re-read after
 * PoolManager.init runs again, read as the wrong class, removed, or not serializable.
 */
package com.tencent.tgp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's default cache pool, kept in a database so cached data outlasts the run. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoolCacheTest {

    @Before
    public void setUp() {
        // Each test starts from a fresh init with the application.
        PoolManager.init(RuntimeEnvironment.getApplication(), null, false);
    }

    @Test
    public void storedObjectIsReadBackByANewRunOnlyAsItsOwnClass() {
        Pool.Factory.getPool().put("friends", new ArrayList<>(Arrays.asList("a", "b")));
        Pool.Factory.getPool().put("friends", new ArrayList<>(Arrays.asList("c")));

        // A second init stands for a restart. The second put must have replaced the first, so the
        // value read is ["c"], not ["a", "b"].
        PoolManager.init(RuntimeEnvironment.getApplication(), null, false); // as at the next start
        Pool<Object> pool = Pool.Factory.getDefault();
        assertEquals(Arrays.asList("c"), pool.get("friends", ArrayList.class));
        // Read back as the wrong class, the entry gives null rather than throwing.
        assertNull(pool.get("friends", String.class));
        assertNull(pool.get("unknown"));
    }

    @Test
    public void removedAndUnserializableObjectsAreNotFound() {
        Pool<Object> pool = Pool.Factory.getPool();
        pool.put("gone", "value");
        pool.remove("gone");
        // A plain Object is not Serializable, so this entry is expected to be absent when read.
        pool.put("thread", new Object());

        assertNull(pool.get("gone"));
        assertNull(pool.get("thread"));
    }
}
