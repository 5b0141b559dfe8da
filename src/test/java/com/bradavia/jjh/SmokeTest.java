package com.bradavia.jjh;

import static org.junit.Assert.*;
import org.junit.Test;
import com.bradavia.jjh.activity.MainActivity;

public class SmokeTest extends AppTest {
    @Test
    public void logsIn() {
        data.obj("server").addProperty("adPic", false);
        MainActivity main = logIn();
        assertNotNull(main);
    }
}
