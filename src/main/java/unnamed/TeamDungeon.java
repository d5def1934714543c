/*
 * Holds the client state of one team dungeon run: a deadline, an honor total and an array of
 * monster armies, each with a remaining count in its health field. enter builds the instance from
 * a server packet, sets up its screen and marker sprite, and only then publishes it as
 * MainCanvas.teamDungeon. attackArmy sends a blocking request for one army and marks a battle as
 * sent; the per-frame update later shows the result once both battle bits are set, then clears
 * them. handlePacket applies server refreshes or closes the dungeon, update also handles touch
 * input and a throttled heartbeat, and draw paints the screen, the marker and three counters.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TeamDungeon {

    /**
     * Bits of flags: FLAG_PHASE marks the intro notice as shown, FLAG_BATTLE_SENT and
     * FLAG_BATTLE_ACTIVE must both be set before update handles a battle result, and FLAG_LOST
     * switches that result to the loss alert.
     */
    private static final int FLAG_PHASE = 1;
    private static final int FLAG_BATTLE_SENT = 2;
    private static final int FLAG_BATTLE_ACTIVE = 4;
    private static final int FLAG_LOST = 8;

    private int flags;
    /**
     * Filled by load in packet order; entries are matched by kind in findArmy and by variant in
     * update.
     */
    private Stats[] armies = null;
    /**
     * Holds a variant value (not a kind); -1 means no army is selected, which hides the marker and
     * shows the prompt in draw.
     */
    private byte selectedIndex;
    private int honor;
    /**
     * Absolute time in milliseconds, built by adding the server's remaining time to the local
     * clock.
     */
    private long deadline;

    public ScreenBuilder screen = null;
    public ByteTable resources = null;
    private ByteTable font = null;
    private Unit2 panel = null;
    /**
     * Earliest local time at which update may send the next heartbeat.
     */
    private long nextTickTime;
    /**
     * Indexed by selectedIndex; draw reads each row as x, y, width, height.
     */
    public int[][] teamRects = null;
    /**
     * Three x,y positions for the countdown, the monster total and the honor total, in that order.
     */
    public int[][] textRects = new int[3][2];

    private boolean hasFlag(int flag) {
        return Util.hasBit(flag, flags);
    }

    public final void setFlag(boolean on, int flag) {
        flags = Util.setBit(on, flag, flags);
    }

    /**
     * Returns null instead of throwing when the array is unset or i is out of range.
     */
    public final Stats getArmy(int i) {
        if (armies == null) {
            return null;
        }
        if (i >= 0 && i < armies.length) {
            return armies[i];
        }
        return null;
    }

    /**
     * Returns the first army whose kind equals key, or null when none matches or nothing is
     * loaded.
     */
    private Stats findArmy(int key) {
        if (armies == null) {
            return null;
        }
        for (int i = 0; i < armies.length; i++) {
            Stats army = armies[i];
            if (army != null && army.kind == key) {
                return army;
            }
        }
        return null;
    }

    /**
     * Sums the health field of every non-null army, which is the count of monsters left; 0 when
     * nothing is loaded.
     */
    private int totalMonsters() {
        int total = 0;
        if (armies != null) {
            for (int i = 0; i < armies.length; i++) {
                Stats army = armies[i];
                if (army != null) {
                    total += army.health;
                }
            }
        }
        return total;
    }

    /**
     * Reads a fixed layout: int remaining time, int honor, one byte that is not stored, a byte
     * count, then count records of byte kind, byte flags and short health. Any read failure
     * returns false so enter can abort before the dungeon is installed.
     */
    private boolean load(PacketBuffer buffer) {
        try {
            deadline = buffer.readInt() + System.currentTimeMillis();
            honor = buffer.readInt();
            selectedIndex = -1;
            buffer.readByte();
            int count = buffer.readByte();
            armies = new Stats[count];
            for (int i = 0; i < count; i++) {
                Stats army = armies[i] = new Stats();
                army.kind = buffer.readByte();
                army.flags = buffer.readByte();
                army.health = buffer.readShort();
                // Every army starts with variant -1, so it matches selectedIndex only after
                // something else sets its variant.
                army.variant = -1;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void update(int keyMask) {
        long now;

        if (panel != null) {
            panel.refresh();
        }

        // Runs once per dungeon, since the flag stays set for the life of this instance.
        if (!hasFlag(FLAG_PHASE)) {
            String s0 = "\u8bf7\u9009\u62e9\u8fdb\u653b\u602a\u7269\u519b\u56e2\uff01\n\u51fb\u8d25\u526f\u672c\u5185\u7684\u602a\u7269\u53ef\u83b7\u5f97\u8363\u8a89\u79ef\u5206\uff0c\u8363\u8a89\u79ef\u5206\u53ef\u5151\u6362\u5404\u79cd\u9053\u5177\u88c5\u5907\u3002\n\u5728\u526f\u672c\u65f6\u95f4\u7ed3\u675f\u4e4b\u524d\u6740\u6b7b\u6240\u6709\u602a\u7269\uff0c\u5373\u53ef\u83b7\u5f972\u500d\u8363\u8a89\u79ef\u5206\uff01";
            ScreenBuilder.showNotice(
                    "\u8fdb\u5165\u526f\u672c",
                    "\u8bf7\u9009\u62e9\u8fdb\u653b\u602a\u7269\u519b\u56e2\uff01\n\u51fb\u8d25\u526f\u672c\u5185\u7684\u602a\u7269\u53ef\u83b7\u5f97\u8363\u8a89\u79ef\u5206\uff0c\u8363\u8a89\u79ef\u5206\u53ef\u5151\u6362\u5404\u79cd\u9053\u5177\u88c5\u5907\u3002\n\u5728\u526f\u672c\u65f6\u95f4\u7ed3\u675f\u4e4b\u524d\u6740\u6b7b\u6240\u6709\u602a\u7269\uff0c\u5373\u53ef\u83b7\u5f972\u500d\u8363\u8a89\u79ef\u5206\uff01"
            );
            setFlag(true, FLAG_PHASE);
        }

        // A result is handled only after attackArmy has set FLAG_BATTLE_SENT and
        // FLAG_BATTLE_ACTIVE is also set; both are cleared below so the same result is never shown
        // twice.
        if (hasFlag(FLAG_BATTLE_SENT) && hasFlag(FLAG_BATTLE_ACTIVE)) {
            if (hasFlag(FLAG_LOST)) {
                ScreenBuilder.showAlert("\u6218\u6597\u5931\u8d25\u3002\u4f60\u5373\u5c06\u88ab\u6e05\u9000\u51fa\u56e2\u961f\u526f\u672c\uff0c\u8bf7\u5927\u867e\u91cd\u65b0\u518d\u6765\uff01");
            } else {
                byte selected = selectedIndex;
                Stats army = null;
                // Finds the attacked army by variant, the same value attackArmy stored in
                // selectedIndex.
                if (armies != null) {
                    for (int i = 0; i < armies.length; i++) {
                        Stats candidate = armies[i];
                        if (candidate != null && candidate.variant == selected) {
                            army = candidate;
                            break;
                        }
                    }
                }
                Stats target = army;
                if (army != null) {
                    // Each win removes one monster group, floored at zero; for example health 3
                    // becomes 2 and the menu reports 2 remaining.
                    if (target.health > 0) {
                        target.health--;
                    }
                    if (target.isDead()) {
                        ScreenBuilder.showAlert("\u8be5\u602a\u7269\u519b\u961f\u5df2\u7ecf\u5168\u90e8\u6d88\u706d\uff0c\u8bf7\u9009\u62e9\u653b\u6253\u5176\u5b83\u602a\u7269\u519b\u56e2\uff01");
                    } else {
                        // Fills the two %U placeholders in order: the army's flags byte, then the
                        // remaining count.
                        String[] template = new String[] {
                                target.flags + "",
                                target.health + ""
                        };
                        String message = GameUtil.fillTemplate(
                                "\u4f60\u4e0e\u602a\u7269\u519b\u56e2\u6218\u6597\u83b7\u5f97\u4e86\u80dc\u5229\uff01\u6218\u6597\u80dc\u5229\u83b7\u5f97\u7684\u79ef\u5206\u5c06\u5728\u56e2\u961f\u526f\u672c\u7ed3\u675f\u540e\u8fdb\u884c\u7ed3\u7b97\uff01\n\u6b64\u5904\u7684\u602a\u7269\u7b49\u7ea7\u4e3a%U\u7ea7\n\u8fd8\u5269\u4e0b%U\u7ec4\u602a\u7269",
                                template
                        );
                        Vector labels = new Vector();
                        Vector options = new Vector();
                        // The two numbers are the action ids delivered to ActionHandler when each
                        // option is chosen.
                        Util.addOption(labels, "\u7ee7\u7eed\u6218\u6597", options, 30202);
                        Util.addOption(labels, TextTable.getText(147), options, 30203);
                        ScreenBuilder builder = ScreenBuilder.createTitledMenu(
                                message,
                                Util.toStringArray(labels),
                                options,
                                ActionHandler.getInstance(),
                                (byte) 31,
                        screen
                        );
                        if (builder != null) {
                            builder.setFlag(false, 0x10);
                        }
                    }
                }
            }
            setFlag(false, FLAG_BATTLE_SENT);
            setFlag(false, FLAG_BATTLE_ACTIVE);
        }
        if (screen != null) {
            // An x or y of -1 means no touch release is pending, so nothing is hit-tested.
            int x = MainCanvas.unpackX(MainCanvas.releasePos);
            int y = MainCanvas.unpackY(MainCanvas.releasePos);
            if (!(x == -1 || y == -1)) {
                UiPainter.showPopupAt(x, y, 1);
                LayoutGroup group = screen.getView();
                if (group != null) {
                    Widget button = group.findClickTarget(x, y);
                    if (button != null) {
                        // Makes the hit widget current before firing its item event and event 0,
                        // so both act on the touched button.
                        screen.setCurrent(button);
                        ScreenBuilder.handleItemEvent(button);
                        screen.dispatchEvent(0);
                    }
                }
            }
        }
        if (screen != null) {
            screen.handleKey(keyMask);
        }
        // Heartbeats pause while a request dialog is busy, so the keep-alive does not interleave
        // with it.
        if (PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy()) {
            return;
        }
        // keep-alive request at most every five seconds
        now = System.currentTimeMillis();
        if (now < nextTickTime) {
            return;
        }
        PacketBuilder.sendRequest(PacketBuilder.buildHeartbeat());
        // Scheduled from the time after sending; a send at t allows the next one at t + 5000 ms.
        nextTickTime = System.currentTimeMillis() + 5000L;
    }

    public final void draw(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }

        // The bounds check keeps a stale or -1 selectedIndex from indexing teamRects.
        if (panel != null && panel.getGraphic() != null && selectedIndex >= 0 && teamRects != null && selectedIndex < teamRects.length) {
            // Anchors the sprite at the bottom centre of the rectangle; a rect {10, 20, 40, 30}
            // gives px 30 and py 50.
            int px = teamRects[selectedIndex][0] + (teamRects[selectedIndex][2] / 2);
            int py = teamRects[selectedIndex][1] + teamRects[selectedIndex][3];
            panel.getGraphic().paint(g, px, py);
        }

        int col = 0;
        int row = 0;
        int tx = textRects[0][0];
        int ty = textRects[0][1];
        // Past the deadline a fixed label replaces the minute countdown.
        if (System.currentTimeMillis() > deadline) {
            UiPainter.drawOutlinedText(g, 0, 0xFFFFFF, "\u7ed3\u675f", tx, ty, Graphics.TOP | Graphics.LEFT);
        } else {
            GameUtil.drawCountdownMinutes(g, deadline, tx, ty, Graphics.TOP | Graphics.LEFT, true);
        }

        tx = textRects[1][0];
        ty = textRects[1][1];
        UiPainter.drawSheetText(g, font, col, "" + totalMonsters(), tx, ty, 0, Graphics.TOP | Graphics.LEFT);

        tx = textRects[2][0];
        ty = textRects[2][1];
        UiPainter.drawSheetText(g, font, col, "" + honor, tx, ty, 0, Graphics.TOP | Graphics.LEFT);

        if (selectedIndex < 0) {
            UiPainter.drawOutlinedText(
                    g,
                    0,
                    0xFFFF00,
                    "\u8bf7\u9009\u62e9\u653b\u6253\u602a\u7269\u519b\u56e2",
                    MainCanvas.centerX,
                    MainCanvas.centerY,
                    Graphics.HCENTER | Graphics.TOP
            );
        }
    }

    public final String buildStatusText() {
        int level = 0;
        Hero hero;
        if ((hero = GameActions.player) != null) {
            // Attribute 68 is added to honor to give the third figure; level stays 0 when there is
            // no player.
            level = hero.getAttribute(68);
        }

        String[] params = new String[] {
                honor + "",
                totalMonsters() + "",
                (level + honor) + ""
        };

        return GameUtil.fillTemplate(
                "\u672c\u573a\u56e2\u961f\u526f\u672c\u8363\u8a89\u79ef\u5206\uff1a/c00FF00%U/p\n\u602a\u7269\u519b\u56e2\u5269\u4f59\u603b\u6570\uff1a/c00FF00%U/p\n\u4e2a\u4eba\u603b\u8363\u8a89\u79ef\u5206\uff1a/c00FF00%U/p\n\u8363\u8a89\u79ef\u5206\u5c06\u5728\u526f\u672c\u7ed3\u675f\u540e\u7ed3\u7b97\u3002\n\u526f\u672c\u65f6\u95f4\u7ed3\u675f\u524d\u6740\u6b7b\u6240\u6709\u602a\u7269\u53ef\u83b7\u5f972\u500d\u79ef\u5206\uff01",
                params
        );
    }

    /**
     * Only a non-lost dungeon sends the request; selectedIndex and FLAG_BATTLE_SENT are set only
     * after the blocking send succeeds and a response exists, so a failed request leaves the state
     * unchanged.
     */
    public static void attackArmy(TeamDungeon dungeon, Stats army) {
        if (dungeon.hasFlag(FLAG_LOST)) {
            ScreenBuilder.showAlert("\u6218\u6597\u5931\u8d25\u3002\u4f60\u5373\u5c06\u88ab\u6e05\u9000\u51fa\u56e2\u961f\u526f\u672c\uff0c\u8bf7\u5927\u867e\u91cd\u65b0\u518d\u6765\uff01");
        } else if (dungeon != null && army != null) {
            PacketBuffer message = PacketBuilder.buildByteRequestF(army.kind);
            if (!PacketBuilder.sendBlocking(message)) {
                return;
            }
            PacketBuffer response = PacketBuilder.getLastPacket();
            if (response == null) {
                return;
            }
            // The response starts the battle; its outcome comes back later through
            // FLAG_BATTLE_ACTIVE and FLAG_LOST.
            PacketBuilder.initBattle(response);
            dungeon.selectedIndex = army.variant;
            dungeon.setFlag(true, FLAG_BATTLE_SENT);
        }
    }

    public static void handlePacket(PacketBuffer p) {
        if (p == null) {
            return;
        }
        // Type 1 and type 2 both close the dungeon; type 0 refreshes it; other types are ignored.
        byte type = p.readByte();
        if (type == 1) {
            close(false);
        } else if (type == 2) {
            close(false);
        } else if (type == 0) {
            TeamDungeon dungeon = MainCanvas.teamDungeon;
            if (dungeon == null) {
                return;
            }
            // Field order must match the server: int remaining time, int honor, byte selected
            // kind, byte count, then count pairs of byte kind and short remaining.
            dungeon.deadline = p.readInt() + System.currentTimeMillis();
            dungeon.honor = p.readInt();
            // The server names the selection by kind, but selectedIndex holds that army's variant,
            // or -1 when the kind is unknown.
            Stats selected = dungeon.findArmy(p.readByte());
            byte selectedVariant = selected != null ? selected.variant : -1;
            dungeon.selectedIndex = selectedVariant;
            int count = p.readByte();
            for (int i = 0; i < count; i++) {
                byte key = p.readByte();
                // The short is read even when the kind is unknown, so the following pairs stay
                // aligned.
                short remaining = p.readShort();
                Stats army = dungeon.findArmy(key);
                if (army != null) {
                    army.health = remaining;
                }
            }
            ScreenBuilder.applyBattleLayout(dungeon.screen, false);
        }
    }

    public static void close(boolean playTransition) {
        // Clearing the global first stops further packets from updating this dungeon.
        MainCanvas.teamDungeon = null;
        Effect.start((byte) 0);
        UiPainter.clearSheets();
        GameActions.requestState(13);
    }

    public static void enter(PacketBuffer buffer) {
        if (buffer == null) {
            return;
        }
        // A negative status carries a message string instead of dungeon data.
        byte status = buffer.readByte();
        if (status < 0) {
            String message = buffer.readString();
            ScreenBuilder.showInfo(message);
            return;
        }
        TeamDungeon dungeon = new TeamDungeon();
        if (!dungeon.load(buffer)) {
            ScreenBuilder.showAlert("\u8fdb\u5165\u56e2\u961f\u526f\u672c\u521d\u59cb\u5316\u5931\u8d25\uff01");
            return;
        }
        // Starts one of several transition effects chosen at random.
        int effectType = Util.randomInt(1, 5);
        Effect.start((byte) effectType);
        // Setup failures are swallowed, so the dungeon is still installed even if part of its
        // screen did not build.
        try {
            TeamDungeon target = dungeon;
            target.screen = ScreenBuilder.forId(200);
            // The navigator receives the dungeon before the handler is initialised and laid out.
            PageNavigator.create(target.screen).setTeamDungeon(target);
            target.screen.initHandler();
            target.screen.layout();
            target.resources = ByteTable.load("/common/", (short) 15);
            target.font = UiPainter.getSheet(2001);
            ScreenBuilder.showStateFour();
            ChatLog.updateLayout(target.screen, false);
            ScreenBuilder.applyBattleLayout(target.screen, true);
        } catch (Exception e) {
        }
        try {
            TeamDungeon target = dungeon;
            Unit2 player = GameActions.player;
            if (player != null) {
                Sprite avatar = null;
                // Prefers the graphic of the unit in the player's slot and falls back to the
                // player's own graphic.
                Unit2 summon = GameActions.findUnit(player.getSlot());
                if (summon != null) {
                    avatar = summon.getGraphic();
                }
                if (avatar == null) {
                    avatar = player.getGraphic();
                }
                target.panel = new Unit2((byte) 3);
                target.panel.setMode((byte) 1);
                // The panel draws a copy of the avatar, which draw paints under the selected army.
                Sprite procedural = Sprite.copyWithOverlay(avatar, true);
                target.panel.setGraphic(procedural);
                target.panel.setMoving(false);
            }
        } catch (Exception e) {
        }
        // Published only after setup, so update and draw never see a half-built dungeon from this
        // path.
        MainCanvas.teamDungeon = dungeon;
        GameActions.requestState(52);
    }
}
