/*
 * Exercises the local account table end to end: rows are written through AccountDao and read back
 * through AccountCursor over queryAll, which lists them newest first. One test walks upsert, token
 * and password updates and delete, checking after each step both the order of uids and the columns
 * left untouched. ResUtils is initialised with the application before each test, ahead of any DAO
 * call.
 */
package com.lorlenix.wygamesdk.db;

import static org.junit.Assert.assertEquals;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored accounts: AccountDao writes the account table, AccountCursor reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDaoTest {

    @Before
    public void setUp() {
        ResUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Read every stored account the way Api.getLoggedinAccountList does. */
    private static List<AccountInfo> stored() {
        List<AccountInfo> list = new ArrayList<>();
        // The cursor is walked from first to after-last and closed in finally, so a failed read
        // still releases it.
        AccountCursor cursor = new AccountCursor(AccountDao.queryAll());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(cursor.getAccountInfo());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Joins uids with single spaces so order compares as one string, e.g. "1 3 2"; trim drops the
     * trailing space, and an empty list gives "".
     */
    private static String uids(List<AccountInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (AccountInfo info : list) {
            sb.append(info.getUid()).append(' ');
        }
        return sb.toString().trim();
    }

    // timestamps are milliseconds: keep writes apart so "newest first" is well defined
    private static void tick() throws InterruptedException {
        Thread.sleep(5);
    }

    @Test
    public void storedAccounts_upsertQueryUpdateDelete() throws Exception {
        AccountDao.upsert("1", "alice", "pwA", "tokA", "1", "");
        tick();
        AccountDao.upsert("2", "bob", "pwB", "tokB", "0", "");
        tick();
        AccountDao.upsert("3", "carol", "pwC", "tokC", "3", "13800000000");
        tick();
        // the same uid again: one row, updated and now the newest
        AccountDao.upsert("1", "alice", "pwA2", "tokA2", "1", "");

        List<AccountInfo> list = stored();
        // Upserting uid 1 last moved it to the front while 3 and 2 keep their write order; the
        // updated row holds the new password and token.
        assertEquals("1 3 2", uids(list));
        assertEquals("pwA2", list.get(0).getPwd());
        assertEquals("tokA2", list.get(0).getToken());
        assertEquals("3", list.get(1).getLoginType());

        tick();
        // Each update refreshes the row's time: after these two the order is 3, 2, 1, and each
        // changes only its own column.
        AccountDao.updateToken("2", "tokB2");
        tick();
        AccountDao.updatePwd("3", "pwC2");
        // an unknown uid adds no row
        AccountDao.updateToken("9", "nope");

        list = stored();
        assertEquals("3 2 1", uids(list));
        assertEquals("pwC2", list.get(0).getPwd());
        assertEquals("tokC", list.get(0).getToken());
        assertEquals("carol", list.get(0).getAccount());
        assertEquals("tokB2", list.get(1).getToken());
        assertEquals("pwB", list.get(1).getPwd());
        assertEquals("pwA2", list.get(2).getPwd());
        assertEquals("tokA2", list.get(2).getToken());

        // delete takes a where clause with bound arguments; removing uid 2 leaves the other two in
        // order.
        AccountDao.delete("uid = ?", new String[]{"2"});
        assertEquals("3 1", uids(stored()));
    }
}
