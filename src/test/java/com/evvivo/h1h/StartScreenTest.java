package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evvivo.h1h.view.FirstShowActivity;
import com.evvivo.h1h.view.custom.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartScreenTest extends AppTestBase {

    @Test
    public void firstRunShowsGuide() {
        FirstShowActivity a = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewpagerFt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loginLt).getVisibility());
        assertEquals(2, ((ViewFlow) a.findViewById(R.id.viewflow)).getAdapter().getCount());
    }
}
