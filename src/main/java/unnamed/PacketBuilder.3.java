package unnamed;
import java.util.Vector;

public final class PacketBuilder {
    public static String statusText;
    private static String loginHost = "login.server.example";
    public static byte STATE_NONE = 0;
    public static byte STATE_ERROR = 1;
    public static byte STATE_LOGGED_IN = 2;
    public static byte defaultRole = 0;
    public static byte alternateRole = 1;
    private static byte fallbackRole = 2;
    public static boolean isActive = false;
    public static int requestCount = 0;
    private static int lastPacketType = -1;
    private static Packet lastPacket = null;
    private static Vector pendingPackets = new Vector<>();
    private static byte lastResult;
    private static byte lastSubResult;
    private static String lastMessage = null;
    private static long lastSendTime;
    private static Vector actionQueue = new Vector<>();

    // True while a packet of the given type, or of one of the blocking types, is still queued.
    private static final boolean containsQueuedAction(short kind, boolean relogin) {
        for (int i = 0; i < actionQueue.size(); i++) {
            Packet packet = (Packet) actionQueue.elementAt(i);
            if (packet == null) {
                continue;
            }
            short type = packet.getType();
            if (type == kind
                    || type == 12504
                    || type == 14508
                    || type == 15039
                    || type == 14518
                    || type == 14525
                    || type == 14540
                    || type == 14547
                    || type == 12512
                    || type == 10503) {
                return true;
            }
            if (type == 5) {
                return true;
            }
        }
        return false;
    }

    private static final void dispatchPacket(Packet packet) {
        setLastPacket(packet.getType(), packet);
    }

    private static final void dispatchPacketChecked(Packet packet) {
        byte status = packet.readByte();
        if (status < 0) {
            Dialog.openDialog(packet.readString());
            return;
        }
        setLastPacket(packet.getType(), packet);
    }

    private static final void handleSystemNotice(Packet packet) {
        byte panType = packet.readByte();
        if (panType == 1) {
            String title = packet.readString();
            String title2 = packet.readString();
            short choice;
            if ((choice = Dialog.executeWithCount(Strings.getText(15), title, 3)) == 10) {
                Config.setText(title2);
            }
            return;
        } else if (panType == 2) {
            Dialog.openPopup(packet.readString());
            return;
        }
        if ((panType = packet.readByte()) == 1) {
            boolean hasConfirm;
            if (hasConfirm = packet.readBoolean()) {
                String caption = packet.readString();
                String text = packet.readString();
                String clientSignature = packet.readString();
                short choice;
                if ((choice = Dialog.executeWithCount(caption, text, 3)) == 10) Config.setText(clientSignature);
            } else
                Dialog.openPopup(packet.readString());
        }
        panType = packet.readByte();

        Vector<String[]> v = new Vector();
        for (byte i = 0; i < panType; i++) {
            String first = packet.readString();
            String second = packet.readString();
            String nchallenge = packet.readString();
            v.addElement(new String[]{first, second, nchallenge});
        }

        String token = packet.readString();
        if (!StringUtil.isBlank(token)) {
            Data.token = token;
            Data.saveSettings();
        }
        if (v.size() > 0) {
            GameState.pendingItems = v;
        } else {
            GameState.pendingItems=null;
        }
        setLastPacket(5000, packet);
    }


    private static final void handleServerInfo(Packet packet) {
        byte panType;
        if ((panType = packet.readByte()) == 0) {
            GameState.characterLevel = packet.readLong();
            GameState.lastSyncTime = packet.readInt();
            statusText = packet.readString();
            try {
                GameState.count2 = packet.readInt();
            } catch (Exception e) {
            }
            setLastPacket(5002, packet);
            return;
        }
        Dialog.openWindowWithFlag(Strings.getText(14), packet.readString(), true);
    }

    private static final void handleMapObjects(Packet packet) {
        byte panType;
        panType = packet.readByte();
        ChatTarget.ALL_NODES = new Vector();

        for (byte i = 0; i < panType; i++) {
            ChatTarget target = ChatTarget.readHeader(packet);
            byte childCount = packet.readByte();

            for (byte j = 0; j < childCount; j++) {
                target.addChild(ChatTarget.readDetail(packet));
            }
            ChatTarget.ALL_NODES.addElement(target);
        }
        setLastPacket(5007, packet);
    }

    private static final void handleItemList(Packet packet) {
        byte panType;
        panType = packet.readByte();
        Config.unitProfiles = new Vector();

        Unit2 unit;
        for (byte i = 0; i < panType; i++) {
            unit = readUnitEntry(packet);
            Config.unitProfiles.addElement(unit);
        }
        setLastPacket(10001, packet);
    }

    private static final void handlePositionUpdate(Packet packet) {
        Player2 other;
        short total = packet.readShort();
        boolean p_back = Config.roleClass == 31;
        short count = 0;
        int myid = GameState.getPlayerId();

        for (int i = 0; i < total; i++) {
            int id = packet.readInt();
            byte x = packet.readByte();
            byte y = packet.readByte();
            byte category = packet.readByte();
            if (id != myid && (other = GameState.getPlayerById(id)) != null) {
                other.setCategory(category);
                if (!other.isDisplaced()) {
                    if (count >= 5) {
                        other.setGridPos(x, y);
                    } else if (p_back) {
                        other.setGridPos(x, y);
                    } else if (!Player2.sameSlot(GameState.player, other) && (Math.abs(other.getColumn() - x) > 6 || Math.abs(other.getRow() - y) > 6)) {
                        other.setGridPos(x, y);
                    } else {
                        count++;
                        other.addAction(Action.createBranch(id, x, y));
                    }
                }
            }
        }
    }


    private static final void handleNameUpdate(Packet packet) {
        byte panType = packet.readByte();
        Hero localPlayer = GameState.player;

        for (byte i = 0; i < panType; i++) {
            short code = packet.readShort();
            String value = packet.readString();
            if (localPlayer != null) {
                switch (code) {
                    case 66:
                        localPlayer.nameA = value;
                        break;
                    case 67:
                        localPlayer.nameB = value;
                        break;
                    case 69:
                        localPlayer.nickname = value;
                }
            }
        }
    }

    private static final void handleStatUpdate(Packet packet) {
        byte panType = packet.readByte();
        Hero localPlayer = GameState.player;

        for (byte i = 0; i < panType; i++) {
            short key = packet.readShort();
            int value = packet.readInt();
            if (localPlayer != null) {
                localPlayer.setAttribute(key, value);
            }
        }
    }

    private static final void handlePlayerStats(Packet packet) {
        byte panType;
        if ((panType = packet.readByte()) == 0) {
            Hero localPlayer = GameState.player;
            if (localPlayer == null) {
                return;
            }

            localPlayer.critChance = packet.readShort();
            localPlayer.hp = packet.readInt();
            localPlayer.mp = packet.readInt();
            localPlayer.bonusC = packet.readShort();
            localPlayer.bonusD = packet.readShort();
            localPlayer.bonusE = packet.readShort();
            localPlayer.bonusF = packet.readShort();
            localPlayer.bonusG = packet.readShort();
            localPlayer.goldA = packet.readInt();
            localPlayer.goldB = packet.readInt();
            localPlayer.copper = packet.readInt();

            setLastPacket(11003, packet);

        } else {
            Dialog.openWindowWithFlag(Strings.getText(14), packet.readString(), true);
        }
    }


    public static void showMessage(Packet packet) {
        formatItemMessage(packet, -1);
    }


    public static String formatItemMessage(Packet p, int mode) {
        Item2 item;
        Hero owner;
        if ((owner = GameState.player) == null) {
            return "";
        }

        Inventory board;
        if ((board = owner.board) == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer();
        byte count;
        count = p.readByte();
        item = null;
        byte n;
        for (int i = 0; i < count; i++) {
            byte type = p.readByte();
            n = p.readByte();
            if (type == 1) {
                p.readByte();
                item = Item2.decodeFull(p);
                owner.board.addItemAt(item, (short) n);

            } else if (type == 2) {
                p.readInt();
                if ((item = board.getItemAt(p.readByte() & 0xFF)) != null) {
                    item.category = item.category + n;
                }
            }

            if (n > 0 && item != null) {
                boolean shortname = true;
                if (Config.screenWidth <= 320 && Config.screenHeight <= 320) {
                    shortname = false;
                }
                buffer.append(item.getDisplayName(shortname) + Strings.getText(64) + n);
                if (mode == 0) {
                    owner.appendStatus(item.itemId, buffer);
                }

                if (mode == 2 && item.isSkillItem()) {
                    buffer.append("\n恭喜你获得了新宠物");
                }
                buffer.append("\n");
            }
        }
        p.appendFirstText(buffer.toString());
        return buffer.toString();
    }


    public static final void appendPetInfo(Packet p, Hero owner, StringBuffer buffer) {
        int petXp;
        if ((petXp = p.readInt()) > 0) {
            buffer.append(ColorText.wrapColor("宠物经验+", 16776960) + petXp + "\n");
        }
        if (owner != null) owner.setAttribute(0, petXp);

        byte potential;
        if ((potential = p.readByte()) > 0) {
            short level = p.readShort();
            byte growth;
            if ((growth = p.readByte()) > 0) {
                buffer.append(ColorText.wrapColor("宠物成长等级+", 16776960) + growth + "\n");
            }

            short limhp = 0;
            short limmp = 0;
            short limfury = 0;
            short limattack = 0;
            short limdefense = 0;
            if (growth > 0) {
                limhp = p.readShort();
                limmp = p.readShort();
                limfury = p.readShort();
                limattack = p.readShort();
                limdefense = p.readShort();
            }
            int xp = p.readInt();
            int skillxp = p.readInt();

            byte crit = p.readByte();
            byte skillCount = p.readByte();
            Vector<Skill> skills = new Vector();

            for (int j = 0; j < skillCount; j++) {
                skills.addElement(Skill.readItem(p));
            }

            if (owner != null) {
                owner.setAttribute(106, potential);
                owner.setAttribute(5, level);

                owner.setAttribute(83, growth);
                owner.setAttribute(6, limhp);

                owner.setAttribute(7, limmp);
                owner.setAttribute(8, limfury);

                owner.setAttribute(9, limattack);
                owner.setAttribute(10, limdefense);

                owner.setAttribute(5001, xp);
                owner.setAttribute(5002, skillxp);

                owner.critChance = (short) (crit);
                for (int i = 0; i < skills.size(); i++) {
                    Skill skill;
                    if ((skill = skills.elementAt(i)) != null) {
                        owner.equipItem(skill);
                    }
                }
                owner.recalcStats();
            }
        }
    }


    private static final void handlePackInfo(Packet p) {
        Hero owner;
        if ((owner = GameState.player) == null) {
            return;
        }

        StringBuffer buffer = new StringBuffer();
        int copper;
        if ((copper = p.readInt()) > 0) {
            owner.setAttribute(13, copper);
            buffer.append(ColorText.wrapColor("铜 ", 16776960) + copper + "    ");
        }

        applyLevelUp(p, owner, buffer);

        boolean fullBag = p.readBoolean();
        boolean hasPet;
        if (hasPet = p.readBoolean()) {
            appendPetInfo(p, (Hero) GameState.player.copy(), buffer);
        }

        byte effectCount;
        if ((effectCount = p.readByte()) > 0) {
            byte potionCount = 0;

            int[] effectTypes = new int[effectCount];
            int[] effectAmounts = new int[effectCount];

            for (int i = 0; i < effectCount; i++) {
                effectTypes[i] = p.readShort();
                effectAmounts[i] = p.readByte();
                potionCount += effectAmounts[i];
            }
            StringBuffer effectBuffer = new StringBuffer();
            owner.appendEffects(effectTypes, effectAmounts, effectBuffer);

            if (effectBuffer.toString().trim().length() > 0)
                buffer.append(effectBuffer.toString());

            if (potionCount > 0) owner.setAttribute(18, potionCount);
        }

        if (p.readBoolean()) {
            Participant unit = Config.getTaskUnit();
            byte unitType = p.readByte();
            if (unitType == 1) {
                BattleTeam.readMove(p, (BattleTeam) unit);
            } else if (unitType == 0) {
                Participant.applyRemoteMove(p, unit);
            }
            handleAttributeUpdate(p);
        }

        formatItemMessage(p, 0);
        buffer.append(p.getFirstText());

        if (fullBag) {
            buffer.append(ColorText.wrapColor("背包已满", 16711680 & 0xFFFFFF) + "\n");
        } else if (owner.board.countFreeSlots() < 6)
            buffer.append(ColorText.wrapColor("背包将满", 16711680 & 0xFFFFFF) + "\n");

        int currentHp;
        if ((currentHp = owner.getAttribute(2)) <= 0 || owner.getAttribute(29) / currentHp > 4) {
            buffer.append(ColorText.wrapColor("HP低于25%", 16711680 & 0xFFFFFF) + "\n");
        }
        Config.statusMessage = buffer.toString();
    }

    public static final void handleAttributeUpdate(Packet packet) {
        Hero hero;
        if ((hero = GameState.player) == null) {
            return;
        }

        Inventory board;
        if ((board = hero.board) == null) {
            return;
        }

        byte result = packet.readByte();
        if (result < 0) {
            return;
        }

        StringBuffer message = new StringBuffer();
        String extra;
        if (!StringUtil.isBlank(extra = packet.readString())) {
            message.append(extra + "\n");
        }

        short itemId;
        if ((itemId = packet.readShort()) >= 0) {
            packet.readInt();
            board.setItemCount(itemId, (int) packet.readByte());
        }

        short buffKey;
        if ((buffKey = packet.readShort()) > 0) {
            short value = packet.readShort();
            boolean handled;
            if (handled = AttributeUtil.applyTypedEffect(hero, buffKey, value)) {
                message.append(AttributeUtil.describeEffect(buffKey, value) + "\n");
            } else {
                hero.addBonus(buffKey, value);
                message.append(Formatter.fillPlaceholder("获得BUFF%U\n", AttributeUtil.describeEffect(buffKey, value)));
            }
        }

        hero.refillMoves();

        int hp = packet.readInt();
        int mp = packet.readInt();
        hero.hp = hp;
        hero.mp = mp;

        int copperChange = packet.readInt();
        hero.appendGainText(11, copperChange, (StringBuffer) null);

        int goldChange = packet.readInt();
        hero.appendGainText(12, goldChange, (StringBuffer) null);

        int prestigeChange = packet.readInt();
        hero.appendGainText(13, prestigeChange, (StringBuffer) null);

        boolean hasItems;
        if (hasItems = packet.readBoolean()) {
            formatItemMessage(packet, 0);
            message.append(packet.getFirstText());
        }

        if (!StringUtil.isBlank(message.toString()) && Config.getTaskUnit() != null) {
            Config.getTaskUnit().setNotice(message.toString());
        }
    }


    private static final void handleLoginResult(Packet p) {
        int resultCode;
        if ((resultCode = p.readByte()) < 0) {
            String error = p.readString();
            ChatLog.addEventText(Formatter.fillPlaceholders("%U,错误码%U", new String[]{error, "" + resultCode}));
            defaultRole = STATE_ERROR;
            return;
        } else if (resultCode == 2) {
            handlePackInfo(p);
            applyCardCounts(p);
        }

        int flag = p.readBoolean() ? 1 : 0;
        if (flag == 0 && GameState.player != null) {
            GameState.player.linkedId = -1;
        }
        applyHireEnd(p);

        if (p.readBoolean()) defaultRole = STATE_LOGGED_IN;
        flag = p.readBoolean() ? 1 : 0;

        if (flag == 0 && GameState.player != null) GameState.player.linkedState = 0;

        GameState.resetActionQueue(false, false);
        Dialog.refreshMenus();
        Dialog.refreshPanels();
    }


    public static final Hero readCharacter(Packet packet) {
        int characterId = packet.readInt();
        byte replacementFlag = packet.readByte();
        String characterName = packet.readString();
        byte slot = packet.readByte();
        int hp = packet.readInt();
        int maxHp = packet.readInt();
        int mp = packet.readInt();
        int maxMp = packet.readInt();
        int energy = packet.readInt();
        int grade;
        int bonusValue = 0;
        int penalty = 0;
        switch (replacementFlag) {
            case 1, 2, 4 -> grade = packet.readInt();
            default -> {
                grade = packet.readInt();
                bonusValue = packet.readInt();
                penalty = packet.readInt();
            }
        }

        short squadSlot = -1;
        boolean usesVariantTemplate = false;
        if (replacementFlag == 5) {
            squadSlot = packet.readShort();
            usesVariantTemplate = packet.readBoolean();
        }
        int statusValue = packet.readInt();
        int trainingPoints = packet.readInt();
        Skill skill = null;
        boolean hasSkill;
        if (hasSkill = packet.readBoolean()) skill = Skill.readItemSimple(packet);
        short speed = packet.readShort();

        Hero hero;
        if ((hero = GameState.player) != null && hero.getId() == characterId) {
            if (replacementFlag == 4) {
                Hero copy;
                if ((copy = (Hero) hero.copy()) == null) {
                    return null;
                }
                copy.slot = slot;
                copy.energy = energy;
                copy.hp = hp;
                copy.mp = mp;
                return copy;
            }
            if (replacementFlag == 5) {
                Companion companion;
                if ((companion = (Companion) hero.getEquipment(squadSlot)) == null) {
                    return null;
                }
                if (!usesVariantTemplate && (companion = (Companion) companion.copy()) == null) {
                    return null;
                }
                Companion clone = (Companion) companion.cloneUnit();
                clone.source = companion;
                clone.slot = slot;
                clone.energy = energy;
                clone.hp = hp;
                clone.mp = mp;
                return clone;
            }
            hero.slot = slot;
            hero.energy = energy;
            hero.hp = hp;
            hero.mp = mp;
            return hero;
        }

        PetUnit pet = new PetUnit();
        pet.setKind(replacementFlag);
        pet.setId(characterId);
        pet.setName(characterName);
        pet.slot = slot;
        pet.hp = hp;
        pet.maxHp = maxHp;
        pet.mp = mp;
        pet.maxMp = maxMp;
        pet.energy = energy;
        pet.setGrade(grade);
        pet.setBonusValue(bonusValue);
        pet.setPenalty(penalty);
        pet.statusValue = statusValue;
        pet.trainingPoints = trainingPoints;
        pet.bonusSkill = skill;
        pet.setSpeed(speed);
        return pet;
    }


    public static final void initBattle(Packet packet) {
        packet.readInt();
        byte mode = packet.readByte();
        byte outcome = packet.readByte();
        byte turnCount = packet.readByte();
        int deadline = packet.readInt();
        int pendingCount = packet.readInt();
        int delayTicks = packet.readInt();

        Hero[] units = new Hero[34];
        byte unitCount = packet.readByte();
        Hero unit;
        for (int i = 0; i < unitCount; i++) {
            if ((unit = readCharacter(packet)) != null && unit.slot >= 0 && unit.slot < units.length)
                units[unit.slot] = unit;
        }

        BattleContext ctx;
        (ctx = BattleContext.createSimple(0L, units, null)).setMode(mode);
        ctx.setOutcome(outcome);
        ctx.turnCount = turnCount;
        ctx.deadline = System.currentTimeMillis() + deadline;
        ctx.pendingCount = pendingCount;
        ctx.delayTicks = delayTicks;
        ctx.setActed(false);

        Config.activeBattle = ctx;
        GameState.switchScreen(30);
    }

    private static final void handleBattleUpdate(Packet packet) {

        byte status;
        status = packet.readByte();
        BattleContext bcontext;
        if ((bcontext = Config.activeBattle) == null) {
            return;
        }

        GameContext gamecontext;
        if ((gamecontext = Config.gameContext) == null) {
            return;
        }
        gamecontext.setFlag(64, false);

        if (status < 0) {
            Dialog.openWindowWithFlag(Strings.getText(14), packet.readString(), true);
            return;

        } else if (status == 0 && packet.readByte() != 4) {
            bcontext.pendingCount = packet.readInt();
            return;
        }

        byte state = packet.readByte();
        byte turnCount = packet.readByte();
        int deadline = packet.readInt();
        int pendingCount = packet.readInt();

        bcontext.setOutcome(state);
        bcontext.turnCount = turnCount;
        bcontext.deadline = System.currentTimeMillis() + (long) deadline;
        bcontext.pendingCount = pendingCount;
        bcontext.setActed(false);

        byte slots = packet.readByte();
        for (byte i = 0; i < slots; i++) {
            byte key = packet.readByte();
            int hp = packet.readInt();
            int mp = packet.readInt();
            int energy = packet.readInt();
            int health = packet.readInt();
            int points = packet.readInt();

            Hero unit = (Hero) bcontext.unitAt(key);
            if (unit != null) {
                unit.hp = hp;
                unit.mp = mp;
                unit.energy = energy;
                unit.setHealth(health);
                unit.trainingPoints = points;
            }
        }

        int actionCount = packet.readByte();

        for (byte i = 0; i < actionCount; i++) {
            Action action = Action.fromBytes(packet.readBytes());
            bcontext.addAction(action);
        }

        gamecontext.updateView();
        if (state != 0) {
            gamecontext.enterBattle();
            boolean flag;
            Hero localPlayer;

            if (flag = packet.readBoolean()) {
                byte sub;

                if ((sub = packet.readByte()) == 4) {
                    int arenaPoints = packet.readInt();
                    int arenaRank = packet.readInt();
                    if ((localPlayer = GameState.player) != null) {
                        localPlayer.arenaPoints = arenaPoints;
                        localPlayer.arenaRank = arenaRank;
                    }
                } else {
                    handlePackInfo(packet);
                    applyCardCounts(packet);
                }
            }

            if (!(flag = packet.readBoolean()) && (localPlayer = GameState.player) != null) {
                localPlayer.linkedId = -1;
            }

            if (!(flag = packet.readBoolean()) && (localPlayer = GameState.player) != null) {
                localPlayer.linkedState = 0;
            }

            applyHireEnd(packet);
            GameState.resetActionQueue(false, true);
            Dialog.refreshMenus();
            Dialog.refreshPanels();
        }
    }

}
