package com.evlazo.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.evlazo.android.AppTest;
import com.evlazo.android.R;
import com.evlazo.android.activity.nativeviews.ChannelListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountJobsTest extends AppTest {

    @Test
    public void logInLeadsToTheChannelListWithTheChannels() {
        Intent next = logIn("anna", "anna-pass");
        assertEquals(ChannelListActivity.class.getName(), next.getComponent().getClassName());
        ChannelListActivity channels = Robolectric.buildActivity(ChannelListActivity.class, next).setup().get();
        final ListView list = channels.findViewById(R.id.channelListView);
        waitFor("the channels", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
    }
}
