/*
 * Holds one siege instance. open obtains a state reply, parses it with readState, builds scene 120
 * and a city marker copied from the player's graphic, registers the instance in
 * MainCanvas.siegeBattle and requests state 61. After that, tick and paint drive it: tick shows
 * the intro once, shows a result menu after each battle, routes pointer and key input to the scene
 * and polls the server at most every 5000 ms. A bit field coordinates these steps: bit 1 marks the
 * intro as shown, bit 2 is set by attackCity, bits 2 and 4 together trigger the result dialog, bit
 * 8 selects the failure message and bit 16 marks a reward stored by applyReward. endBattle removes
 * the registration.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * SiegeBattle — 攻城战副本 session.
 *
 * The player attacks enemy strongholds one stage after another. Won battles
 * give country contribution, taken cities give looted resources, and a
 * countdown shows how long the instance stays open.
 */
public final class SiegeBattle {

    // resources
    public int gold, copper, iron, wood, stone, food;

    /**
     * level, speed, defense and attack are read in this order, right after the resources.
     */
    public int level;

    public int speed;
    public int defense;
    public int attack;

    /**
     * Absolute end time in ms: readState adds the current time to the remaining time from the
     * server. Example: 90000 read at time T gives T+90000, and paint counts down to it.
     */
    private long endTime;
    /**
     * One-based index of the current stronghold; stage - 1 indexes both zones and enemies.
     */
    private byte stage;

    /**
     * Bit field read and written through hasFlag and setFlag.
     */
    private int flags;
    /** earliest time of the next state refresh, in ms. */
    private long nextRefreshTime;

    /**
     * Replaced only when a reply lists at least one enemy; otherwise the previous array stays.
     */
    private Stats[] enemies = null;

    /**
     * Shown by describeResult.
     */
    private int contribution;
    /** contribution of the last battle, shown once in the result dialog. */
    private int pendingReward;

    public ScreenBuilder scene = null;
    public ByteTable assets = null;
    /**
     * Copy of the player's graphic, drawn at the current stronghold.
     */
    private Unit2 cityMarker = null;
    // stronghold rectangles (x, y, w, h), indexed by stage - 1
    public int[][] zones = null;
    // (x, y) anchor of the countdown label
    public int[][] labelPositions = new int[1][2];

    private boolean hasFlag(int bit) { return Util.hasBit(bit, flags); }
    public final void setFlag(boolean on, int bit) { flags = Util.setBit(on, bit, flags); }

    /**
     * Returns null when there is no list or the index is out of range, so stage - 1 can be passed
     * unchecked; stage 0 gives -1 and so null.
     */
    public final Stats getEnemy(int i) {
        if (enemies == null) return null;
        return (i >= 0 && i < enemies.length) ? enemies[i] : null;
    }

    // ==================== static entry ====================

    /** Opens the siege instance from a fresh query or from a response already received. */
    public static void open(boolean freshQuery, PacketBuffer cachedResp104) {
        // The instance is registered only if parsing succeeds; any early return discards it.
        SiegeBattle inst = new SiegeBattle();

        // A fresh query sends a request with no payload; otherwise the cached reply must be
        // positioned at its status byte.
        if (freshQuery) {
            PacketBuffer qreq = new PacketBuffer(14541);
            if (!PacketBuilder.sendBlocking(qreq)) return;
            PacketBuffer resp = PacketBuilder.getLastPacket();
            if (resp == null) return;
            if (!inst.readState(resp)) return;
        } else {
            if (cachedResp104 == null) return;
            if (!inst.readState(cachedResp104)) return;
        }

        // The effect value is drawn from Util.randomInt(1, 5).
        Effect.start((byte) Util.randomInt(1, 5));

        // Exceptions during scene setup are swallowed, so the instance is registered even if setup
        // stops partway; paint and tick check scene for null.
        try {
            inst.scene = ScreenBuilder.forId(120);
            PageNavigator rend = PageNavigator.create(inst.scene);
            rend.setSiegeBattle(inst);
            inst.scene.initHandler();
            inst.scene.layout();
            inst.assets = ByteTable.load("/common/", (short) 12);
            UiPainter.getSheet(2001);
            ScreenBuilder.showStateFour();
            ChatLog.updateLayout(inst.scene, false);
            ScreenBuilder.applyStatBars(inst.scene, true);
        } catch (Exception ignored) {}

        try {
            Unit2 myLeader = GameActions.player;
            if (myLeader != null) {
                Sprite sourceG = null;
                // Uses the graphic of the unit found by the player's slot, falling back to the
                // player's own graphic.
                Unit2 leaderDj = GameActions.findUnit(myLeader.getSlot());
                if (leaderDj != null) sourceG = leaderDj.getGraphic();
                if (sourceG == null) sourceG = myLeader.getGraphic();
                inst.cityMarker = new Unit2((byte) 3);
                inst.cityMarker.setMode((byte) 1);
                inst.cityMarker.setGraphic(Sprite.copyWithOverlay(sourceG, true));
                inst.cityMarker.setMoving(false);
            }
        } catch (Exception ignored) {}

        // Registration plus state 61 hand the instance to the main loop.
        MainCanvas.siegeBattle = inst;
        GameActions.requestState(61);
    }

    /**
     * Reply layout: status byte, ok flag, remaining ms, contribution, six resource ints, four stat
     * ints, stage byte, then an enemy count and the enemy records. A positive status returns false
     * silently; a negative status shows its error first.
     */
    final boolean readState(PacketBuffer r) {
        byte tpb = r.readByte();
        if (tpb > 0) return false;
        if (tpb < 0) {
            String errMsg = r.readString();
            ScreenBuilder.showAlert(errMsg);
            return false;
        }
        boolean ok = r.readBoolean();
        if (!ok) return false;

        // The int is widened to long before the addition.
        endTime = r.readInt() + System.currentTimeMillis();
        contribution = r.readInt();

        gold = r.readInt();
        copper = r.readInt();
        iron = r.readInt();
        wood = r.readInt();
        stone = r.readInt();
        food = r.readInt();

        level = r.readInt();
        speed = r.readInt();
        defense = r.readInt();
        attack = r.readInt();

        stage = r.readByte();

        byte np = r.readByte();
        // A count of zero or below leaves the enemies array unchanged.
        if (np > 0) {
            enemies = new Stats[np];
            for (int i = 0; i < np; i++) {
                enemies[i] = new Stats();
                enemies[i].kind = r.readByte();
                enemies[i].flags = r.readByte();
                enemies[i].health = r.readShort();
                enemies[i].level = r.readByte();
                enemies[i].damage = r.readInt();
                enemies[i].range = r.readInt();
                enemies[i].speed = r.readInt();
                enemies[i].offsetX = r.readInt();
                enemies[i].offsetY = r.readInt();
                // Every parsed enemy starts with variant -1.
                enemies[i].variant = -1;
            }
        }
        return true;
    }

    // ==================== reward apply ====================

    public static void applyReward(PacketBuffer resp112) {
        // Layout: the contribution int, then a full state record in the same layout readState
        // expects.
        if (resp112 == null) return;
        int contrib = resp112.readInt();
        if (MainCanvas.siegeBattle != null) {
            MainCanvas.siegeBattle.pendingReward = contrib;
            // Bit 16 makes the next result dialog include the reward line.
            MainCanvas.siegeBattle.setFlag(true, 16);

            // The renderer is rebound and the stat bars refreshed only when the state parses and a
            // scene exists.
            if (MainCanvas.siegeBattle.readState(resp112)
                && MainCanvas.siegeBattle.scene != null) {
                PageNavigator rend = MainCanvas.siegeBattle.scene.getRenderer();
                if (rend != null) {
                    rend.setSiegeBattle(MainCanvas.siegeBattle);
                    ScreenBuilder.applyStatBars(MainCanvas.siegeBattle.scene, false);
                }
            }
        }
    }

    /** Sends an attack on the given enemy stronghold. */
    public static void attackCity(SiegeBattle bs, Stats targetEnemy) {
        // With bit 8 set, the attack is refused with the failure alert.
        if (bs.hasFlag(8)) {
            ScreenBuilder.showAlert("战斗失败！你被迫撤离敌方据点！请大虾重新再来！");
            return;
        }
        if (bs == null || targetEnemy == null) return;
        // The request is built from the enemy's kind; the reply starts the battle, and bit 2
        // records that a battle was sent so tick can show its result.
        PacketBuffer req = PacketBuilder.buildByteRequestE(targetEnemy.kind);
        if (!PacketBuilder.sendBlocking(req)) return;
        PacketBuffer resp = PacketBuilder.getLastPacket();
        if (resp == null) return;
        PacketBuilder.initBattle(resp);
        bs.setFlag(true, 2);
    }

    /** Leaves the siege instance. */
    public static void endBattle(boolean victory) {
        // Unregistering first means the main loop no longer reaches this instance; the effect is
        // reset to 0 and the cached sheets are cleared.
        MainCanvas.siegeBattle = null;
        Effect.start((byte) 0);
        UiPainter.clearSheets();

        // A victory while in state 31 only adds a tip; every other case requests state 13.
        if (victory && MainCanvas.currentState == 31) {
            ChatLog.addTip("国家攻城已经结束,您的上一场战斗未能获得贡献度，请尽快离开副本！");
        } else {
            GameActions.requestState(13);
        }
    }

    // ==================== helpers ====================

    private String describeLoot() {
        // Builds one entry per positive iron, stone, wood, gold and copper amount, with " \n"
        // before every entry except iron. Example: iron 5, wood 3 gives "铁矿5 \n木材3"; stone 2 alone
        // gives " \n石材2". With no positive amounts it returns the empty string.
        String loot = "";
        if (iron > 0) loot += "铁矿" + iron;
        if (stone > 0) loot += " \n石材" + stone;
        if (wood > 0) loot += " \n木材" + wood;
        if (gold > 0) loot += " \n黄金" + gold;
        if (copper > 0) loot += " \n铜币" + copper;
        return loot;
    }

    /**
     * Summary text: enemy troops, contribution and looted resources.
     */
    public final String describeResult() {
        String itemTxt = describeLoot();
        // The loot gets its heading only when there is some loot.
        if (!Util.isEmpty(itemTxt)) {
            itemTxt = GameUtil.fillPlaceholder("掠夺敌人资源：\n%U\n", itemTxt);
        }
        // The three %U slots are filled in order with the troop total, the contribution and the
        // loot text.
        return GameUtil.fillTemplate(
                "敌人军队：%U\n获得国家贡献度%U点\n%U",
                new String[] {
                        totalTroops() + "",
                        contribution + "",
                        itemTxt,
                });
    }

    /**
     * Sums the health of every non-null enemy; describeResult shows this sum as the troop count.
     */
    private int totalTroops() {
        int sum = 0;
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                Stats st = enemies[i];
                if (st != null) sum += st.health;
            }
        }
        return sum;
    }

    // ==================== render ====================

    public final void paint(Graphics g) {
        // The scene is painted first, so the marker and the countdown are drawn over it.
        if (scene != null) scene.paint(g);

        int marcherW = 0;
        int marcherH = 0;
        if (cityMarker != null) {
            Sprite mg = cityMarker.getGraphic();
            if (mg != null) {
                // marker stands at the bottom centre of the current stronghold
                int dispIdx = stage - 1;
                if (stage >= 1 && zones != null && stage <= zones.length) {
                    int dstX = zones[dispIdx][0] + zones[dispIdx][2] / 2;
                    int dstY = zones[dispIdx][1] + zones[dispIdx][3];
                    mg.paint(g, dstX, dstY);
                }
            }
        }

        // Only the first row of labelPositions is used.
        int labelX = labelPositions[0][0];
        int labelY = labelPositions[0][1];
        // Once endTime has passed, a fixed label replaces the countdown.
        if (System.currentTimeMillis() > endTime) {
            UiPainter.drawOutlinedText(g, 0, 0xFFFFFF, "结束", labelX, labelY, 20);
        } else {
            GameUtil.drawCountdownMinutes(g, endTime, labelX, labelY, 20, true);
        }
    }

    // ==================== tick ====================

    public final void tick(int keyEvent) {
        if (cityMarker != null) cityMarker.refresh();

        SiegeBattle bs = this;

        // The intro notice appears once per instance, guarded by bit 1.
        if (!bs.hasFlag(1)) {
            String promptTxt = "请选择敌军据点进行进攻。战斗胜利可获得国家贡献度。攻陷敌人城池可获得国家资源！";
            ScreenBuilder.showNotice("进入副本", promptTxt);
            bs.setFlag(true, 1);
        }

        // The result is shown once: bits 2 and 4 are both cleared after either branch.
        if (bs.hasFlag(2) && bs.hasFlag(4)) {
            if (!bs.hasFlag(8)) {
                SiegeBattle b = MainCanvas.siegeBattle;
                if (b != null) {
                    Stats target = b.getEnemy(b.stage - 1);
                    if (target != null) {
                        String dialog = "";
                        // The reward line is added only when bit 16 is set and the reward is
                        // positive; both are cleared so it appears once.
                        if (bs.hasFlag(16)) {
                            if (b.pendingReward > 0) {
                                dialog = GameUtil.fillPlaceholder("获得%U点国家贡献度。\n",
                                        ColorText.wrapColor(b.pendingReward + "", 0x00FF00));
                            }
                            bs.setFlag(false, 16);
                            b.pendingReward = 0;
                        }

                        // A stronghold still alive gets a message with its remaining health count;
                        // a dead one gets the capture message with the loot and a pointer to the
                        // next stronghold.
                        if (!target.isDead()) {
                            int h = target.health;
                            dialog = GameUtil.fillTemplate(
                                    "你击败了敌人的军队，\n%U据点还剩余/cFFFFFF%U/p 组敌人军队。",
                                    new String[] {
                                            dialog,
                                            h + "",
                                    });
                        } else {
                            String itemText = b.describeLoot();
                            if (!Util.isEmpty(itemText)) {
                                itemText = GameUtil.fillPlaceholder("掠夺敌人资源：\n%U\n", itemText);
                            }
                            String rest = GameUtil.fillPlaceholder(
                                    "你的军队已经成功攻陷敌人城池！\n%U请前往下一个据点继续战斗，你的盟军需要支援！",
                                    dialog + itemText);
                            dialog = rest;
                        }

                        Vector opts = new Vector();
                        Vector intro = new Vector();
                        // The continue option exists only while the stronghold is alive; the
                        // option using text 147 is always added. Option ids 30202 and 30203 go to
                        // ActionHandler under menu type 54.
                        if (!target.isDead()) {
                            Util.addOption(opts, "继续攻占", intro, 30202);
                        }

                        Util.addOption(opts, TextTable.getText(147), intro, 30203);

                        ScreenBuilder cur = ScreenBuilder.createTitledMenu(
                                dialog,
                                Util.toStringArray(opts),
                                intro,
                                ActionHandler.getInstance(),
                                (byte) 54,
                                b.scene);
                        // Clears bit 16 on the created menu.
                        if (cur != null) cur.setFlag(false, 16);
                    }
                }
            } else {
                ScreenBuilder.showAlert("战斗失败！你被迫撤离敌方据点！请大虾重新再来！");
            }
            bs.setFlag(false, 2);
            bs.setFlag(false, 4);
        }

        if (scene != null) {
            // Both coordinates come from releasePos; -1 in either means there is no release to
            // handle.
            int keyRow = MainCanvas.unpackX(MainCanvas.releasePos);
            int keyCol = MainCanvas.unpackY(MainCanvas.releasePos);
            if (keyRow != -1 && keyCol != -1) {
                UiPainter.showPopupAt(keyRow, keyCol, 1);

                LayoutGroup itemGroup = scene.getView();
                if (itemGroup != null) {
                    // The released-on widget becomes current, its item event runs and event 0 is
                    // dispatched.
                    Widget item = itemGroup.findClickTarget(keyRow, keyCol);
                    if (item != null) {
                        scene.setCurrent(item);
                        ScreenBuilder.handleItemEvent(item);
                        scene.dispatchEvent(0);
                    }
                }
            }
        }

        int keyCode = keyEvent;
        if (bs.scene != null) bs.scene.handleKey(keyCode);

        // No state poll is sent while the packet dialog is busy.
        if (PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy()) return;

        // Throttles polling to one request per 5000 ms. nextRefreshTime starts at 0, so the first
        // tick sends at once; a send at time T holds the next one until T+5000.
        if (System.currentTimeMillis() < bs.nextRefreshTime) return;

        PacketBuffer req = PacketBuilder.buildPlainRequestZ();
        PacketBuilder.sendRequest(req);
        bs.nextRefreshTime = System.currentTimeMillis() + 5000;
    }

}
