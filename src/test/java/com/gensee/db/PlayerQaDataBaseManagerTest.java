/*
 * Checks the Q&A message store against the Android runtime that Robolectric provides. Each test
 * gets a fresh manager in setUp, which tearDown closes. Helpers build messages with predictable
 * fields and turn a result list into its timestamps, so each assertion reads as the expected
 * timestamps in the order they came back. The tests pin down several behaviours: ordering by
 * timestamp, paging that leaves out the anchor timestamp, filtering by owner, unread and answered
 * counts, removal by question id, all-or-nothing batch inserts, and a closed store answering with
 * null, -1 or an empty list.
 */
package com.gensee.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gensee.entity.qa.RtQaMsg;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerQaDataBaseManagerTest {
    private PlayerQaDataBaseManager db;

    @Before
    public void setUp() {
        db = new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.closeDb();
    }

    /**
     * Builds a message whose question text and owner name come from ts and owner; for example, ts
     * 100 and owner 7 give "q100" and "u7". The question time is ts / 1000 by integer division, so
     * 100 becomes 0. The read flag keeps its default, which the unread-count test treats as
     * unread.
     */
    private static RtQaMsg qa(String qid, long ts, long owner, String answer) {
        RtQaMsg m = new RtQaMsg();
        m.setQuestId(qid);
        m.setTimestamp(ts);
        m.setQuestOwnerId(owner);
        m.setQuestOwnerName("u" + owner);
        m.setQuestion("q" + ts);
        m.setQuestTimgstamp(ts / 1000);
        m.setAnswer(answer);
        return m;
    }

    /** Messages with timestamps 1..10, owner 1 on odd and owner 2 on even timestamps, inserted out of order. */
    private void insertTen() {
        List<RtQaMsg> list = new ArrayList<RtQaMsg>();
        for (long ts : new long[] { 5, 1, 9, 3, 7, 2, 10, 4, 8, 6 }) {
            list.add(qa("q" + ts, ts, ts % 2 == 1 ? 1 : 2, null));
        }
        db.insertQaMsgList(list);
    }

    /**
     * Joins the timestamps with single spaces and trims the trailing one; an empty list gives "".
     */
    private static String stamps(List<RtQaMsg> list) {
        StringBuilder sb = new StringBuilder();
        for (RtQaMsg m : list) {
            sb.append(m.getTimestamp()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void insertAndQueryLatest() {
        // An empty store yields null from the latest-message query instead of throwing.
        assertNull(db.getLatestQaMsg());
        RtQaMsg m = qa("Q-1", 100, 7, "yes");
        m.setAnswerId("A-1");
        m.setAnswerOwner("teacher");
        m.setAnswerTimestamp(5);
        // Every field set on Q-1, answer fields included, must come back unchanged from
        // getLatestQaMsg.
        db.insertQaMsgList(Arrays.asList(qa("Q-0", 50, 7, null), m));

        RtQaMsg got = db.getLatestQaMsg();
        assertEquals("Q-1", got.getQuestId());
        assertEquals("q100", got.getQuestion());
        assertEquals("u7", got.getQuestOwnerName());
        assertEquals(7, got.getQuestOwnerId());
        assertEquals("yes", got.getAnswer());
        assertEquals("A-1", got.getAnswerId());
        assertEquals("teacher", got.getAnswerOwner());
        assertEquals(5, got.getAnswerTimestamp());

        // newest n rows, handed back oldest first
        db.removeAllQaMsgs();
        insertTen();
        // The three highest timestamps, 8, 9 and 10, come back in ascending order; a count of -1
        // returns all ten rows.
        assertEquals("8 9 10", stamps(db.getLatestQaMsgsList(3)));
        assertEquals(10, db.getLatestQaMsgsList(-1).size());
        // The last row inserted was 6, yet the latest is 10, so the latest row is picked by
        // timestamp and not by insertion order.
        assertEquals(10, db.getLatestQaMsg().getTimestamp());
    }

    @Test
    public void failedBatchStoresNothing() {
        // the null entry fails the batch after the first row went in
        db.insertQaMsgList(Arrays.asList(qa("Q-1", 1, 1, null), null));
        // Zero rows afterwards shows the first row was rolled back with the failed batch and not
        // committed on its own.
        assertEquals(0, db.getLatestQaMsgsList(-1).size());
    }

    @Test
    public void pagingAroundATimestampExcludesIt() {
        insertTen();
        // Up to count rows strictly before the anchor come back, oldest first: before 6 that is 3,
        // 4 and 5. Before 3 only 1 and 2 exist, so fewer than count are returned.
        assertEquals("3 4 5", stamps(db.queryQaMsgsLimitPre(3, 6)));
        assertEquals("1 2", stamps(db.queryQaMsgsLimitPre(3, 3)));
        // Rows strictly after the anchor: after 9 only 10 remains, and after 10 the result is an
        // empty list, not null.
        assertEquals("7 8 9", stamps(db.queryQaMsgsLimitNext(3, 6)));
        assertEquals("10", stamps(db.queryQaMsgsLimitNext(3, 9)));
        assertEquals("", stamps(db.queryQaMsgsLimitNext(3, 10)));
    }

    @Test
    public void queriesByOwner() {
        insertTen();
        // Owner 1 holds the odd timestamps, listed in ascending order.
        assertEquals("1 3 5 7 9", stamps(db.queryQaMsgsByOwnerId(1)));
        // Here the count comes first and the owner second: the newest three rows of owner 2 are 6,
        // 8 and 10.
        assertEquals("6 8 10", stamps(db.getLatestQaMsgsByOwnerId(3, 2)));
        // The paged owner queries take owner, count, then anchor: owner 2 before 8 gives 4 and 6.
        assertEquals("4 6", stamps(db.queryQaMsgsByOwnerIdLimitPre(2, 2, 8)));
        // Owner 1 after 3 gives 5 and 7. Reading the arguments as owner 2 with count 1 would give
        // only 4, which confirms the argument order.
        assertEquals("5 7", stamps(db.queryQaMsgsByOwnerIdLimitNext(1, 2, 3)));
        // An owner with no rows gives an empty list.
        assertEquals(0, db.queryQaMsgsByOwnerId(3).size());
    }

    @Test
    public void unreadCountsAndReadFlag() {
        RtQaMsg read = qa("Q-1", 5, 1, "done");
        read.setReadFlag(0);
        db.insertQaMsgList(Arrays.asList(
                qa("Q-1", 1, 1, null),
                qa("Q-1", 2, 1, ""),
                qa("Q-1", 3, 1, "answer"),
                qa("Q-1", 4, 1, "later"),
                read,
                qa("Q-2", 3, 2, "other")));

        // unread rows of Q-1 up to timestamp 3; answered counts only a non-empty answer
        assertEquals(3, db.queryRtQaMsgNewsByUUId("Q-1", false, 3));
        // Of the Q-1 rows at or before 3, only timestamp 3 has a non-empty answer; the null answer
        // at 1 and the "" at 2 do not count.
        assertEquals(1, db.queryRtQaMsgNewsByUUId("Q-1", true, 3));
        // Raising the limit to 5 adds the answer at 4. The row at 5 has read flag 0, so it is not
        // counted as unread.
        assertEquals(2, db.queryRtQaMsgNewsByUUId("Q-1", true, 5));

        // marks unread rows up to the time as read, for every question
        assertEquals(4, db.updateRtQaMsgReadFlag(3));
        assertEquals(0, db.queryRtQaMsgNewsByUUId("Q-1", false, 3));
        assertEquals(1, db.queryRtQaMsgNewsByUUId("Q-1", false, 5));
        assertEquals(0, db.queryRtQaMsgNewsByUUId("Q-2", false, 5));
        assertEquals(0, db.updateRtQaMsgReadFlag(3));
    }

    @Test
    public void removeByUuidAndAll() {
        db.insertQaMsgList(Arrays.asList(
                qa("Q-1", 1, 1, null),
                qa("Q-1", 2, 1, "a"),
                qa("Q-1", 3, 1, null),
                qa("Q-1", 4, 1, "b"),
                qa("Q-2", 0, 2, "c")));

        // With answered set to true, only answered Q-1 rows at or before 3 go, which is the row at
        // 2. The answered row at 4 lies past the limit.
        assertEquals(1, db.removeRtQaMsgByUUID("Q-1", true, 3));
        assertEquals("0 1 3 4", stamps(db.getLatestQaMsgsList(-1)));
        // The two remaining Q-1 rows at or before 3, timestamps 1 and 3, are removed. Q-2 at 0
        // stays because its question id differs.
        assertEquals(2, db.removeRtQaMsgByUUID("Q-1", false, 3));
        assertEquals("0 4", stamps(db.getLatestQaMsgsList(-1)));
        // The list is ascending, so Q-2 at timestamp 0 comes first.
        assertEquals("Q-2", db.getLatestQaMsgsList(-1).get(0).getQuestId());

        db.removeAllQaMsgs();
        assertEquals(0, db.getLatestQaMsgsList(-1).size());
    }

    @Test
    public void newStoreStartsEmptyAndClosedStoreDoesNothing() {
        insertTen();
        db.closeDb();
        // A new manager on the same application starts empty, so rows do not survive closing and
        // reopening.
        db = new PlayerQaDataBaseManager(RuntimeEnvironment.getApplication());
        assertNull(db.getLatestQaMsg());

        insertTen();
        // After dropQaTable, the list query returns an empty list.
        db.dropQaTable();
        assertEquals(0, db.getLatestQaMsgsList(-1).size());

        db.closeDb();
        // Once closed, read calls give null or an empty list and count-returning calls give -1,
        // instead of throwing.
        assertNull(db.getLatestQaMsg());
        assertEquals(-1, db.updateRtQaMsgReadFlag(10));
        assertEquals(-1, db.queryRtQaMsgNewsByUUId("q1", false, 10));
        assertEquals(-1, db.removeRtQaMsgByUUID("q1", false, 10));
        assertTrue(db.queryQaMsgsByOwnerId(1).isEmpty());
    }
}
