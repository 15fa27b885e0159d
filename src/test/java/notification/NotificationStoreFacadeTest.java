/*
 * Checks the storage rules that NotificationStoreFacade applies to saved notifications. A repost
 * with the same package and id replaces the earlier row, and each package keeps at most fifty
 * rows. Rows are saved directly, without the listener, and read back through Notices.stored().
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selsavan.point.model.NotificationStoreInfo;
import com.selsavan.point.model.SystemNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class NotificationStoreFacadeTest extends Notices.Case {

    /**
     * Settles after every save, so each save is finished before the next one starts and before the
     * asserts run.
     */
    private static void save(String pkg, int id, String title, long time) {
        NotificationStoreFacade.save(new SystemNotification(Notices.sbn(pkg, id, title, time, null)));
        Notices.settle();
    }

    /**
     * Renders the rows as "package:title" in the order the store returns them.
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (NotificationStoreInfo info : Notices.stored()) {
            titles.add(info.getPackageName() + ":" + info.getTitle());
        }
        return titles;
    }

    @Test
    public void repostOfSamePackageAndIdReplacesItsRow() {
        save("com.chat", 1, "Ann", 1000);
        save("com.mail", 1, "Bob", 2000);
        // Same key as the first save, so the expected list keeps the chat row ahead of Bob's even
        // though its time is now the newest.
        save("com.chat", 1, "Ann again", 3000);

        assertEquals(2, Notices.stored().size());
        assertEquals("[com.chat:Ann again, com.mail:Bob]", titles().toString());
    }

    @Test
    public void packageKeepsAtMostFiftyRowsDroppingTheOldest() {
        save("com.mail", 1, "Bob", 1000);
        for (int i = 0; i < 51; i++) {
            save("com.chat", i, "m" + i, 100000 + i);
        }

        List<String> titles = titles();
        assertEquals(51, titles.size());
        assertFalse(titles.contains("com.chat:m0"));
        assertEquals("com.chat:m50", titles.get(50));
    }
}
