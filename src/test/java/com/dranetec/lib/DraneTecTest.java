package com.dranetec.lib;

import static com.dranetec.lib.ApiReplacementRule.success;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dranetec.lib.models.User;
import com.dranetec.lib.models.UserParams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each job of the SDK through DraneTec, as an app calls it, against the API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DraneTecTest {
    @Rule
    public final ApiReplacementRule api = new ApiReplacementRule();

    @Test
    public void userIsCreatedOnceThenUpdated() {
        User user = success(cb -> DraneTec.getOrCreateUser(new UserParams().setName("Ann").setUniqueId("ann-1"), cb));
        assertEquals(user.getId(), DraneTec.getUserId());
        User again = success(cb -> DraneTec.getOrCreateUser(new UserParams().setUniqueId("ann-1"), cb));
        assertEquals(user.getId(), again.getId());

        success(cb -> DraneTec.updateUser(new UserParams().setPhone("+100"), cb));
        User read = success(DraneTec::getUser);
        assertEquals("Ann", read.getName());
        assertEquals("+100", read.getPhone());
        assertNotNull(read.getHealth());
    }
}
