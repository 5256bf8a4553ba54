/*
 * Runs the LMMessage store on a real SQLite file under Robolectric. setUp asks
 * LMDBEntityManagerFactory for a factory named after the running test and rooted in a fresh
 * temporary folder, so no test reads another's database. Each test then gets an EntityManager for
 * a class and a name of its own. The tests cover id assignment and field round trips, paging and
 * searching with Selector and WhereBuilder, and whole and partial updates. They also cover the
 * three ways of deleting, dropping a table, and a table whose declared version changed.
 */
package com.tencent.latte.im.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.component.db.EntityManager;
import com.tencent.component.db.annotation.Column;
import com.tencent.component.db.annotation.Id;
import com.tencent.component.db.annotation.Table;
import com.tencent.component.db.entity.TableEntity;
import com.tencent.component.db.sqlite.Selector;
import com.tencent.component.db.sqlite.WhereBuilder;
import com.tencent.latte.im.message.LMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The IM message store: LMMessage rows kept by the entity managers of LMDBEntityManagerFactory in
 * a database file of the app's choosing, queried the way the conversation screens page and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {

    /**
     * A new directory for each test, deleted after it, that holds the database file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Gives the running method's name, so each test asks the factory for a name no other test
     * used.
     */
    @Rule
    public TestName name = new TestName();

    private LMDBEntityManagerFactory factory;

    @Before
    public void setUp() {
        // Arguments: the application, the factory name, the directory and the database file name
        // im.db.
        factory = LMDBEntityManagerFactory.getInstance(RuntimeEnvironment.getApplication(),
                "db_" + name.getMethodName(), folder.getRoot().getPath(), "im.db");
    }

    @Test
    public void savedMessagesGetRisingIdsAndReadBackWholeInTheAppsFile() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_a");
        // Messages start with id 0; saveOrUpdate writes the assigned id back into the object,
        // which the assertions below rely on.
        LMMessage first = message(0, "hello", 1, 100L);
        first.isSendBySelf = true;
        // 1_700_000_000_123 is far beyond int range, so reading it back checks that the column
        // keeps a full long.
        first.creatTime = 1_700_000_000_123L;
        LMMessage second = message(0, "again", 1, 101L);
        store.saveOrUpdate(first);
        store.saveOrUpdate(second);

        assertTrue(first.id > 0);
        // Consecutive saves give consecutive ids.
        assertEquals(first.id + 1, second.id);
        LMMessage read = store.findById(first.id);
        assertEquals("hello", read.content);
        assertEquals(100L, read.sequence);
        assertEquals(1_700_000_000_123L, read.creatTime);
        assertTrue(read.isSendBySelf);
        // The second message never set isSendBySelf, and it reads back false.
        assertFalse(store.findById(second.id).isSendBySelf);
        // The file sits in the directory and under the name given to the factory.
        assertTrue(new File(folder.getRoot(), "im.db").isFile());
    }

    @Test
    public void pagingUpReturnsTheNewestMessagesBelowTheFirstShown() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_b");
        List<Integer> ids = new ArrayList<>();
        // Eight messages m1 to m8 are saved in order, so their ids rise with i.
        for (int i = 1; i <= 8; i++) {
            LMMessage msg = message(0, "m" + i, 1, i);
            store.saveOrUpdate(msg);
            ids.add(msg.id);
        }
        Selector page = Selector.create();
        // ids.get(6) is m7's id, so the rows below it are m1 to m6. orderBy with true puts the
        // newest first, as the expected order shows, and limit 3 takes m6, m5, m4.
        page.where("_id", "<", ids.get(6));
        page.orderBy("_id", true);
        page.limit(3);

        List<LMMessage> found = store.findAll(page);
        assertEquals(Arrays.asList("m6", "m5", "m4"), contents(found));
        // The next page of the same query: offset 3 skips m6, m5, m4, and limit 2 gives m3, m2.
        assertEquals(Arrays.asList("m3", "m2"), contents(store.findAll(
                Selector.create().where("_id", "<", ids.get(6)).orderBy("_id", true).limit(2).offset(3))));
    }

    @Test
    public void conditionsCombineWithBoundValuesSoQuotesInTextAreHarmless() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_c");
        // The first two rows share a text that contains a quote and differ only in type.
        store.saveOrUpdate(message(0, "it's a game", 1, 1));
        store.saveOrUpdate(message(0, "it's a game", 2, 2));
        store.saveOrUpdate(message(0, "no match", 1, 3));

        // LIKE matches the first two rows and type = 1 keeps one. The quote in the pattern causes
        // no SQL error, because the values are bound rather than written into the statement.
        Selector search = Selector.create().where("content", "LIKE", "%it's%").and("type", "=", 1);
        assertEquals(1, store.findAll(search).size());
        // IN with a long array matches sequences 1 and 3.
        assertEquals(2, store.findAll(Selector.create().where("sequence", "IN", new long[]{1, 3})).size());
        // or joins the two conditions, so all three rows match.
        assertEquals(3, store.findAll(Selector.create().where("type", "=", 2).or("type", "=", 1)).size());
    }

    @Test
    public void updateWritesAllColumnsOrOnlyTheNamedOnes() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_d");
        LMMessage msg = message(0, "draft", 1, 5);
        store.saveOrUpdate(msg);

        msg.status = 2;
        msg.content = "changed";
        // Only the named status column is written; the changed content stays in memory only.
        store.update(msg, "status");
        LMMessage read = store.findById(msg.id);
        assertEquals(2, read.status);
        assertEquals("draft", read.content);

        // With no column names every column is written, so the content changes too.
        store.update(msg);
        assertEquals("changed", store.findById(msg.id).content);
    }

    @Test
    public void deletingByObjectConditionOrAllRemovesJustThoseRows() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_e");
        LMMessage a = message(0, "a", 1, 1);
        LMMessage b = message(0, "b", 2, 2);
        LMMessage c = message(0, "c", 2, 3);
        store.saveOrUpdate(a);
        store.saveOrUpdate(b);
        store.saveOrUpdate(c);

        // Deletes by a's id.
        store.delete(a);
        assertNull(store.findById(a.id));
        // Only b has sequence 2, so c is the one row left.
        store.delete(WhereBuilder.create("sequence", "=", 2));
        assertEquals(Arrays.asList("c"), contents(store.findAll()));
        // An empty WhereBuilder matches every row, so the table is left empty.
        store.delete(WhereBuilder.create());
        assertTrue(store.findAll().isEmpty());
    }

    @Test
    public void droppedConversationTableComesBackEmptyOnNextUse() {
        EntityManager<LMMessage> store = factory.getEntityManager(LMMessage.class, "msg_f");
        store.saveOrUpdate(message(0, "old", 1, 1));
        // The table is dropped and this manager is closed.
        store.dropTable();
        store.close();

        // A new manager under the same name finds an empty table that it can write to again.
        EntityManager<LMMessage> again = factory.getEntityManager(LMMessage.class, "msg_f");
        assertTrue(again.findAll().isEmpty());
        again.saveOrUpdate(message(0, "new", 1, 2));
        assertEquals(Arrays.asList("new"), contents(again.findAll()));
    }

    @Test
    public void tableOfAnotherVersionIsDroppedWhenOpenedByALaterRun() {
        // RowV1 and RowV2 both declare the table versioned_rows, as versions 1 and 2, and both are
        // opened with null as the second argument.
        EntityManager<RowV1> v1 = factory.getEntityManager(RowV1.class, null);
        RowV1 row = new RowV1();
        row.id = "k1";
        row.savedAt = new Date(1_600_000_000_000L);
        row.tags = new ArrayList<>(Arrays.asList("x", "y"));
        v1.saveOrUpdate(row);
        RowV1 read = v1.findById("k1");
        // A Date column and an ArrayList<String> column read back equal to what was saved.
        assertEquals(row.savedAt, read.savedAt);
        assertEquals(row.tags, read.tags);

        TableEntity.remove("versioned_rows"); // a new process knows of no table yet
        // Opening the same table name with version 2 finds no rows, so the version-1 data did not
        // survive.
        EntityManager<RowV2> v2 = factory.getEntityManager(RowV2.class, null);
        assertTrue(v2.findAll().isEmpty());
    }

    // ------------------------------------------------------------------ fixtures

    @Table(name = "versioned_rows", version = 1)
    public static class RowV1 {
        /**
         * A String id that the caller sets and that findById looks up.
         */
        @Id
        public String id;
        @Column
        public Date savedAt;
        @Column
        public ArrayList<String> tags;
    }

    @Table(name = "versioned_rows", version = 2)
    public static class RowV2 {
        @Id
        public String id;
        /**
         * RowV2 also has no tags column, besides its higher version.
         */
        @Column
        public Date savedAt;
    }

    /**
     * Builds an unsaved message; the tests pass id 0 and rely on saveOrUpdate to set the real id.
     */
    private static LMMessage message(int id, String content, int type, long sequence) {
        LMMessage msg = new LMMessage();
        msg.id = id;
        msg.content = content;
        msg.type = type;
        msg.sequence = sequence;
        return msg;
    }

    /**
     * Keeps the list's order, so the assertions check both which rows came back and their order.
     */
    private static List<String> contents(List<LMMessage> messages) {
        List<String> result = new ArrayList<>();
        for (LMMessage msg : messages) {
            result.add(msg.content);
        }
        return result;
    }
}
