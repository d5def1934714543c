package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class SecurityLockTest {

    @After
    public void stop() {
        GameDriver.stop();
    }

    /**
     * A role of level 10 finds 安全锁 in the system menu. 设置安全锁 first has two questions chosen
     * and answered (177, 11146, 11147), then the password set (11043): the lock holds. 修改安全锁 with a wrong old
     * password gets the server's refusal, with the right one the new password (11044). 设置安全锁 again, with the
     * lock set, asks the questions back, and the right answers reset the lock (11149). 绑定手机 and 绑定身份证 send
     * their forms (11059, 11066).
     */
    @Test
    public void setsChangesAndResetsTheLockAndBindsTheAccount() throws Exception {
        GameDriver.start(true);
        // The level is set before enterWorld makes the role, so the role starts at level 10, where
        // the system menu offers 安全锁.
        GameDriver.server.startLevel = 10;
        GameDriver.enterWorld("locker", "Locker");

        lockMenu(0);
        ScreenBuilder questions = GameDriver.screen(177);
        // The list's rows alternate question and answer, so rows 1 and 3 take the answers and rows
        // 0 and 2 hold the questions.
        GameDriver.tap(row(questions, 0));
        assertEquals("您母亲的名字是？", ((ScrollingTextWidget) row(questions, 0).findChildByTag(17708)).getText());
        GameDriver.tap(row(questions, 1));
        GameDriver.fill("王芳");
        GameDriver.tap(row(questions, 3));
        GameDriver.fill("红色");
        assertEquals("红色", ((ScrollingTextWidget) row(questions, 3).findChildByTag(17710)).getText());
        GameDriver.tap(questions, 17711);
        // Screen 14's child 2 is the dialog's yes. SettingsTest taps child 3 as the no.
        GameDriver.tap(14, 2);
        GameDriver.fill("2468");
        assertEquals("请谨记安全锁密码：2468", GameDriver.notice());
        assertTrue(GameActions.hasFlag(2) && GameActions.hasFlag(4));
        assertEquals(1, GameDriver.server.received(11147).size());
        // The notice is dismissed before the system menu is opened again.
        GameDriver.key(GameDriver.RIGHT_SOFT);

        lockMenu(1);
        // The fields are the old password, then the new one.
        GameDriver.fill("1111", "1357");
        assertEquals("安全锁密码错误", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        lockMenu(1);
        GameDriver.fill("2468", "1357");
        assertEquals("安全锁密码已修改", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        lockMenu(0);
        questions = GameDriver.screen(177);
        assertEquals("安全锁问题回答", ((ScrollingTextWidget) questions.getChildById(17703)).getText());
        GameDriver.tap(row(questions, 1));
        GameDriver.fill("王芳");
        GameDriver.tap(row(questions, 3));
        GameDriver.fill("红色");
        GameDriver.tap(questions, 17711);
        assertEquals("安全锁已重置，请重新设置", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);

        // the phone and ID card forms send what they hold; a wrong number is stopped by the form itself
        GameDriver.key(GameDriver.RIGHT_SOFT);
        SettingsTest.choose(GameDriver.screen(87), "绑定手机");
        PromptForm form = GameDriver.fill("123");
        assertEquals("请输入正确的11位手机号码", GameDriver.dismissAlert(form));
        GameDriver.fill("13800138000");
        assertEquals("绑定成功", GameDriver.notice());
        GameDriver.key(GameDriver.RIGHT_SOFT);
        GameDriver.key(GameDriver.RIGHT_SOFT);
        SettingsTest.choose(GameDriver.screen(87), "绑定身份证");
        GameDriver.fill("张三", "11010119900307123X");
        // The notice is read only once the server has received exactly one 11066 request.
        GameDriver.waitFor("the ID card bound", 5000, () -> GameDriver.server.received(11066).size() == 1);
        assertEquals("绑定成功", GameDriver.notice());
        // The 11059 body starts with the phone number as a string.
        assertEquals("13800138000", GameDriver.server.received(11059).get(0).readString());
    }

    /** 安全锁 of the system menu, then that line of its popup menu (16). */
    static void lockMenu(int line) throws Exception {
        GameDriver.key(GameDriver.RIGHT_SOFT);
        SettingsTest.choose(GameDriver.screen(87), "安全锁");
        GameDriver.tap(GameDriver.screen(16).getListChild(2).getChild(line));
    }

    /** A row of the questions' list: question, answer, question, answer. */
    static LayoutGroup row(ScreenBuilder questions, int i) {
        return (LayoutGroup) questions.getListChild(17702).getChild(i);
    }
}
