package com.sellalia.nerrowinfotech.activity;

import static com.sellalia.nerrowinfotech.StubServerRule.refresh;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;

import com.sellalia.nerrowinfotech.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    long count(String sql) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("vestige", 0, null);
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    @Test
    public void refreshFillsTheDatabaseAndOpensHome() throws Exception {
        assertEquals(HomeActivity.class.getName(), refresh().getComponent().getClassName());
        assertEquals(4, count("select count(*) from categorys"));
        assertEquals(3, count("select count(*) from channels"));
        assertEquals(8, count("select count(*) from videos where cid=101"));
        assertEquals(8, count("select count(*) from videos where cid=201"));
        assertEquals(1, count("select count(*) from cids where channelid='UCpop' and cimage like '%channel.png'"));
        assertEquals(1, count("select count(*) from pids where channelid='PLcomedy' and pimage like '%channel.png'"));
    }
}
