package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the world a role walks in. Two scenes, the entities of each one's map
 * script (quest givers, a teleporter, a monster), the quests they give, and the requests that change the map or a
 * role's quests: the jump to another scene (10506), talking to an entity (14501), accepting (14502), submitting
 * (14503) and abandoning (13002) a quest, and the way to a quest's target (13537).
 */
class World {
    /** A scene: its id, name, the cell a role arrives on, a block of walls (col, row to col, row), its entities. */
    static class Place {
        final int id, spawnX, spawnY;
        int[] walls;
        final String name, province;
        final List<Entity> entities = new ArrayList<>();

        Place(int id, String name, String province, int spawnX, int spawnY) {
            this.id = id;
            this.name = name;
            this.province = province;
            this.spawnX = spawnX;
            this.spawnY = spawnY;
        }

        Entity add(Entity e) {
            entities.add(e);
            return e;
        }
    }

    /** An entity of a map script (unnamed.Quest2.read): 0 talks, 1 monster, 2 offers a function, 3 teleport, 7 a
     * teacher, 9 the market. */
    static class Entity {
        final int id, taskType, x, y;
        final String name, head, text;
        int range, profile, respawn, function;
        String label;
        int toScene, toX, toY;
        /** A teacher's (task type 7) skills: its id for the skill requests (Skills). */
        int shop;

        Entity(int id, int taskType, String name, String head, String text, int x, int y) {
            this.id = id;
            this.taskType = taskType;
            this.name = name;
            this.head = head;
            this.text = text;
            this.x = x;
            this.y = y;
        }
    }

    /** A quest (unnamed.Quest5.read): who gives it, who takes it back, its goal and its reward. */
    static class Quest {
        final int id, scene, giver, submitScene, submitter, exp, copper;
        final String name, text, title, brief;
        /** Goal: 0 none, 2 kill `need` of monster profile `target`, 12 reach scene `target`. */
        int goal, target, need;
        /** The way to the entity that takes it back is shown on the map once it is taken (flag 0x100). */
        boolean route;
        String targetName = "";
        /** The copper paid to take it: a task instance (flag 0x40 of its record; Tasks), not a quest held. */
        int deposit;
        /** A team task: its board is a map of linked cells (push 14508 mode 1, unnamed.BattleTeam), not the 4 x 4 one. */
        boolean team;
        /** The pet its reward gives, by name (null: none). */
        String pet;

        Quest(int id, String name, String text, String title, String brief, int scene, int giver, int submitScene,
                int submitter, int exp, int copper) {
            this.id = id;
            this.name = name;
            this.text = text;
            this.title = title;
            this.brief = brief;
            this.scene = scene;
            this.giver = giver;
            this.submitScene = submitScene;
            this.submitter = submitter;
            this.exp = exp;
            this.copper = copper;
        }
    }

    static final List<Place> PLACES = new ArrayList<>();
    static final List<Quest> QUESTS = new ArrayList<>();
    /** The monster profile of the wolves: its units stand on slots 0 and 1 of a fight (unnamed.CharacterProfile). */
    static final int WOLVES = 1, WOLF = 501;

    /** A monster unit: its HP, its blow (damage attack / 2 to attack), its defence, and what a kill of it gives. */
    static class Monster {
        final int id, level, hp, attack, defense, exp, copper;
        final String name;

        Monster(int id, String name, int level, int hp, int attack, int defense, int exp, int copper) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.hp = hp;
            this.attack = attack;
            this.defense = defense;
            this.exp = exp;
            this.copper = copper;
        }
    }

    static final Monster[] MONSTERS = { new Monster(WOLF, "野狼", 1, 30, 8, 2, 20, 15) };

    static Monster monster(int id) {
        for (Monster m : MONSTERS)
            if (m.id == id)
                return m;
        return null;
    }

    /** Whether a monster of the role's scene's map script fights with that profile, or the wolves of the den that
     *  its task's board has it on (Tasks). */
    static boolean hasMonsters(Role role, int profile) {
        if (role.task != null && Tasks.atDen(role.task) && profile == WOLVES)
            return true;
        for (Entity e : place(role.sceneId).entities)
            if (e.taskType == 1 && e.profile == profile)
                return true;
        return false;
    }

    /** The units of a monster profile, slot by slot (World.profiles writes the same). */
    static int[] profileUnits(int profile) {
        return profile == WOLVES ? new int[] { WOLF, WOLF } : new int[0];
    }

    static {
        Place village = new Place(1, "新手村", "欢迎来到新手村", 10, 7);
        Place wilds = new Place(2, "野外", "村外的荒野", 2, 7);
        village.walls = new int[] { 2, 9, 4, 11 };
        wilds.walls = new int[] { 12, 3, 14, 5 };
        PLACES.add(village);
        PLACES.add(wilds);
        village.add(new Entity(1, 0, "村长", "村长", "年轻人，村子附近最近不太平。", 6, 5));
        village.add(new Entity(2, 0, "铁匠", "铁匠", "要打点什么兵器吗？", 14, 9));
        Entity door = village.add(new Entity(3, 3, "传送使", "传送使", "我可以送你去村外。", 18, 7));
        door.label = "前往野外";
        door.toScene = 2;
        door.toX = 2;
        door.toY = 7;
        Entity shop = village.add(new Entity(5, 2, "杂货商", "杂货商", "小店什么都卖，也收东西。", 10, 11));
        shop.label = "买卖物品";
        shop.function = Items.SHOP;
        Entity refiner = village.add(new Entity(6, 2, "炼器师", "炼器师", "拿炼制石来，我帮你炼武器。", 14, 12));
        refiner.label = "炼制武器";
        refiner.function = Items.REFINE;
        Entity breeder = village.add(new Entity(8, 2, "驯兽师", "驯兽师", "两只宠物可以合成一只更好的。", 8, 12));
        breeder.label = "宠物合成";
        breeder.function = Crafts.SYNTHESIS;
        Entity hirer = village.add(new Entity(9, 2, "佣兵头领", "佣兵头领", "要雇几个帮手吗？", 12, 12));
        hirer.label = "雇佣佣兵";
        hirer.function = Pets.HIRE;
        village.add(new Entity(7, 9, "交易所掌柜", "交易所掌柜", "买卖都到交易所来。", 16, 11)).label = "交易所";
        Entity wolf = village.add(new Entity(4, 1, "野狼", "", "", 17, 1));
        wolf.range = 1; // it roams its corner, away from the ways through the village
        wolf.profile = WOLVES;
        wolf.respawn = 10;
        Entity teacher = village.add(new Entity(5, 7, "技能导师", "技能导师", "想学些本事吗？", 10, 10));
        teacher.label = "学习技能";
        teacher.shop = Skills.TEACHER;
        door = wilds.add(new Entity(1, 3, "传送使", "传送使", "要回村子吗？", 1, 7));
        door.label = "返回新手村";
        door.toScene = 1;
        door.toX = 17;
        door.toY = 7;
        wilds.add(new Entity(2, 0, "猎人", "猎人", "荒野里到处是狼。", 10, 7));

        Quest q = new Quest(101, "拜见铁匠", "去村东头见见铁匠。", "铁匠有东西要交给你，快去见他吧。", "找到铁匠", 1, 1, 1, 2,
                100, 200);
        q.route = true;
        QUESTS.add(q);
        q = new Quest(102, "清除野狼", "村外的野狼伤了人。", "消灭村北的三只野狼，保护村民。", "消灭野狼", 1, 1, 1, 1, 300, 500);
        q.goal = 2;
        q.target = WOLVES;
        q.need = 3;
        q.targetName = "野狼";
        QUESTS.add(q);
        q = new Quest(103, "野外探路", "村长想知道村外的情况。", "通过传送使到野外看一看。", "到达野外", 1, 1, 2, 2, 150, 300);
        q.goal = 12;
        q.target = 2;
        q.targetName = "野外";
        q.pet = "狼崽"; // the hunter's, who takes it back
        QUESTS.add(q);
        q = new Quest(104, "押送皮货", "猎人要把一车皮货送出荒野。", "护送皮货车穿过荒野，路上小心狼窝。", "押送皮货", 2, 2, 2, 2, 200,
                400);
        q.deposit = 100;
        QUESTS.add(q);
        // a scene of 20000-29999: the client asks its entities 1-13 afresh (11501) the first time one is tapped
        Place trial = new Place(20001, "试炼秘境", "荒野深处的秘境", 2, 7);
        trial.walls = new int[] { 8, 3, 10, 5 };
        PLACES.add(trial);
        door = wilds.add(new Entity(3, 3, "秘境守卫", "秘境守卫", "前面就是试炼秘境。", 18, 7));
        door.label = "进入试炼秘境";
        door.toScene = trial.id;
        door.toX = 2;
        door.toY = 7;
        trial.add(new Entity(1, 0, "试炼长老", "试炼长老", "能走到这里的人不多。", 10, 7));
        trial.add(new Entity(2, 0, "试炼使者", "试炼使者", "秘境里的路四通八达。", 6, 10));
        q = new Quest(105, "秘境寻宝", "试炼使者要人去秘境深处取宝。", "沿着秘境里的路走到最深处，小心狼窝。", "秘境寻宝", 20001, 2,
                20001, 2, 200, 400);
        q.deposit = 100;
        q.team = true;
        QUESTS.add(q);
        door = trial.add(new Entity(14, 3, "传送使", "传送使", "要回荒野吗？", 1, 7));
        door.label = "返回野外";
        door.toScene = wilds.id;
        door.toX = 17;
        door.toY = 7;
    }

    static void register(GameServer server) {
        server.on(10506, World::jump);
        server.on(10525, World::teleport);
        server.on(11501, World::entities);
        server.on(14501, World::talk);
        server.on(14502, World::accept);
        server.on(14503, World::submit);
        server.on(13002, World::abandon);
        server.on(13537, World::navigate);
        server.on(14534, World::challenge);
        server.on(14531, World::takeChallenge);
        server.on(14532, World::submitChallenge);
        server.on(14533, World::dropChallenge);
    }

    /** The repeatable challenge: kill CHALLENGE_KILLS wolves; a new one costs CHALLENGE_PRICE gold leaves (currency 12). */
    static final int CHALLENGE_KILLS = 5, CHALLENGE_PRICE = 5, CHALLENGES_A_DAY = 10;
    static final long CHALLENGE_COOLDOWN = 15 * 60 * 1000L;

    // 14534: -> the role's challenge (unnamed.Challenge.isRoleLocked), its price and how many were done
    static void challenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        if (role.challenge == 2 && System.currentTimeMillis() >= role.challengeUntil)
            role.challenge = 3;
        Out out = writeChallenge(role, new Out(14534));
        s.send(out.i(12).i(CHALLENGE_PRICE).b(role.challengesDone).b(CHALLENGES_A_DAY));
    }

    // 14531: bool pay -> byte 0, the role's gold and gold leaves, the challenge: taken (false) or a new one paid for
    static void takeChallenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        boolean pay = in.readBoolean();
        Role role = s.role;
        if (pay && role.leaves < CHALLENGE_PRICE) {
            s.send(new Out(14531).b(-1).str("金叶不足"));
            return;
        }
        if (!pay && role.challenge != 3) {
            s.send(new Out(14531).b(-1).str("现在不能接受挑战任务"));
            return;
        }
        if (pay)
            role.leaves -= CHALLENGE_PRICE;
        role.challenge = 0;
        role.challengeKills = 0;
        s.send(writeChallenge(role, new Out(14531).b(0).i(role.gold).i(role.leaves)));
    }

    // 14532: -> byte 0 and the reward of the challenge done (PacketBuilder.describeReportEx)
    static void submitChallenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        if (role.challenge != 1) {
            s.send(new Out(14532).b(-1).str("挑战任务尚未完成"));
            return;
        }
        role.challenge = 3;
        role.challengesDone++;
        role.copper += 800;
        Out out = new Out(14532).b(0).bool(false).s(0).i(0).i(0).i(0).i(800);
        s.send(role.gainExp(500, out).bool(false).b(0).b(0).bool(false).bool(false));
    }

    // 14533: -> byte 0; the challenge cools down before another may be taken
    static void dropChallenge(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role role = s.role;
        if (role.challenge != 0 && role.challenge != 1) {
            s.send(new Out(14533).b(-1).str("你没有挑战任务"));
            return;
        }
        role.challenge = 2;
        role.challengeUntil = System.currentTimeMillis() + CHALLENGE_COOLDOWN;
        s.send(new Out(14533).b(0));
    }

    /** The challenge as unnamed.Challenge.readFrom reads it. */
    static Out writeChallenge(Role role, Out out) {
        out.b(role.challenge);
        if (role.challenge == 2)
            return out.l(role.challengeUntil - System.currentTimeMillis());
        if (role.challenge == 3 || role.challenge == 4)
            return out;
        out.str("挑战：击杀野狼").b(0).str("野狼").s(role.challengeKills).s(CHALLENGE_KILLS);
        return out.i(500).i(0).i(800).b(0);
    }

    /** The others in the scene see the role come (10501). */
    static void arrive(GameServer server, Role role) {
        for (Role o : server.othersInScene(role))
            server.sessionOf(o).send(Scene.unit(role, new Out(10501)));
    }

    static Place place(int id) {
        for (Place p : PLACES)
            if (p.id == id)
                return p;
        return null;
    }

    static Quest quest(int id) {
        for (Quest q : QUESTS)
            if (q.id == id)
                return q;
        return null;
    }

    // 10506: short scene, byte col, byte row (-1: the scene's arrival cell), int bits -> byte 0 and the block of the
    // new scene with those bits and its map; a quest whose goal is reaching that scene is done there (14505)
    static void jump(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        Place to = place(in.readShort());
        int x = in.readByte(), y = in.readByte(), bits = in.readInt();
        Role role = s.role;
        if (to == null) {
            s.send(new Out(10506).b(1).str("无法到达该地图"));
            return;
        }
        for (Role o : server.othersInScene(role))
            server.sessionOf(o).send(new Out(10502).i(role.id));
        role.sceneId = to.id;
        role.x = x >= 0 && x < Scene.COLS ? x : to.spawnX;
        role.y = y >= 0 && y < Scene.ROWS ? y : to.spawnY;
        Out out = new Out(10506).b(0);
        Scene.write(server, role, bits | Scene.MAP, out);
        s.send(out);
        arrive(server, role);
        for (Quest q : QUESTS)
            if (q.goal == 12 && q.target == to.id && role.quests.contains(q.id)) {
                Out done = new Out(14505).s(q.id);
                finish(role, q, done);
                s.send(done);
            }
    }

    // 10525: int scene, int 64 -> byte 0, byte n stones used × (short slot, int item), int scene, byte col, byte
    // row: the role is put on the arrival cell of that scene of 历练 (点击传送), for a teleport stone (none with VIP);
    // or byte -1 and why (its level not reached, no stone)
    static void teleport(GameServer server, GameServer.Session s, PacketBuffer in) {
        Place to = place(in.readInt());
        Role role = s.role;
        int stone = -1;
        for (int slot = 30; slot < role.items.length; slot++)
            if (role.items[slot] != null && role.items[slot].id == Item.TELEPORT_STONE)
                stone = slot;
        boolean vip = role.vipUntil > System.currentTimeMillis();
        String refused = to == null || to.id == role.sceneId ? "无法传送到该地图"
                : role.level < 1 + 2 * PLACES.indexOf(to) ? "等级不够，无法传送"
                : !vip && stone < 0 ? "传送石不足" : null;
        if (refused != null) {
            s.send(new Out(10525).b(-1).str(refused));
            return;
        }
        Out out = new Out(10525).b(0).b(vip ? 0 : 1);
        if (!vip) {
            out.s(stone).i(Item.TELEPORT_STONE);
            role.take(stone, 1);
        }
        for (Role o : server.othersInScene(role))
            server.sessionOf(o).send(new Out(10502).i(role.id));
        role.sceneId = to.id;
        role.x = to.spawnX;
        role.y = to.spawnY;
        s.send(out.i(role.sceneId).b(role.x).b(role.y));
        arrive(server, role);
    }

    // 14501: short entity, byte n × short, byte m × short (what the client holds) -> byte n × bytes the quests the
    // entity offers that the role may take, then no monster profiles and no units of its own
    static void talk(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        int npc = in.readShort();
        List<Quest> offers = new ArrayList<>();
        for (Quest q : QUESTS)
            if (q.scene == s.role.sceneId && q.giver == npc && !s.role.quests.contains(q.id) && !s.role.done.contains(q.id))
                offers.add(q);
        Out out = new Out(14501).b(offers.size());
        for (Quest q : offers)
            out.bytes(record(s.role, q));
        s.send(out.b(0).b(0));
    }

    // 14502: short entity, short quest -> byte 0, the marks, false (taken; not done at once)
    static void accept(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        int npc = in.readShort();
        Quest q = quest(in.readShort());
        Role role = s.role;
        if (q == null || q.scene != role.sceneId || q.giver != npc || role.quests.contains(q.id) || role.done.contains(q.id)) {
            s.send(new Out(14502).b(1).str("无法接受这个任务"));
            return;
        }
        if (q.deposit > 0) {
            Tasks.start(s, q);
            return;
        }
        role.quests.add(q.id);
        s.send(marks(role, new Out(14502).b(0)).bool(false));
    }

    // 14503: short entity, short quest, int chosen item -> byte 0, the marks and the reward
    static void submit(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        int npc = in.readShort();
        Quest q = quest(in.readShort());
        Role role = s.role;
        if (q == null || !role.quests.contains(q.id) || q.submitScene != role.sceneId || q.submitter != npc) {
            s.send(new Out(14503).b(1).str("没有可以提交的任务"));
            return;
        }
        if (!met(role, q)) {
            s.send(new Out(14503).b(1).str("任务目标尚未完成"));
            return;
        }
        Out out = new Out(14503).b(0);
        finish(role, q, out);
        s.send(out);
    }

    // 13002: short quest -> byte 0; a quest the role has not taken: byte -1 and why
    static void abandon(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        Integer id = (int) in.readShort();
        if (!s.role.quests.remove(id)) {
            s.send(new Out(13002).b(-1).str("你没有这个任务"));
            return;
        }
        s.role.kills.remove(id);
        s.send(new Out(13002).b(0));
    }

    // 13537: int quest -> byte 0, the hops through other scenes (cell of the teleporter, scene, arrival cell), then
    // the cell of the entity that takes the quest back
    static void navigate(GameServer server, GameServer.Session s, PacketBuffer in) throws Exception {
        Quest q = quest(in.readInt());
        Role role = s.role;
        if (q == null || !role.quests.contains(q.id)) {
            s.send(new Out(13537).b(-1).str("你没有这个任务"));
            return;
        }
        Place target = place(q.submitScene);
        Entity door = null;
        if (target.id != role.sceneId)
            for (Entity e : place(role.sceneId).entities)
                if (e.taskType == 3 && e.toScene == target.id)
                    door = e;
        if (target.id != role.sceneId && door == null) {
            s.send(new Out(13537).b(-1).str("找不到去往" + target.name + "的路"));
            return;
        }
        Entity to = entity(target, q.submitter);
        Out out = new Out(13537).b(0);
        if (door == null)
            out.b(0);
        else
            out.b(1).b(door.x).b(door.y).s(door.toScene).b(door.toX).b(door.toY);
        s.send(out.b(to.x).b(to.y));
    }

    static Entity entity(Place place, int id) {
        for (Entity e : place.entities)
            if (e.id == id)
                return e;
        return null;
    }

    static boolean met(Role role, Quest q) {
        if (q.goal == 2)
            return role.kills.getOrDefault(q.id, 0) >= q.need;
        if (q.goal == 12)
            return role.sceneId == q.target;
        return true;
    }

    /** The quest is done: the role gets its reward; the marks and the reward (PacketBuilder.describeReportEx). */
    static void finish(Role role, Quest q, Out out) {
        role.quests.remove((Integer) q.id);
        role.kills.remove(q.id);
        role.done.add(q.id);
        role.copper += q.copper;
        Pets.Pet pet = q.pet != null && role.firstFree() >= 0 ? new Pets.Pet(q.pet) : null;
        if (pet != null) {
            pet.slot = role.firstFree();
            role.pets.add(pet);
        }
        reward(marks(role, out), true, role, q.exp, q.copper, pet);
    }

    /** A reward (unnamed.PacketBuilder.describeReportEx): the quest marked done or not, no costs, copper, the exp the
     *  role gains (Role.gainExp), the pet it gives (the client puts it in the first free bag slot, as it did here). */
    static Out reward(Out out, boolean done, Role role, int exp, int copper, Pets.Pet pet) {
        out.bool(done).s(0).i(0).i(0).i(0).i(copper);
        role.gainExp(exp, out);
        out.bool(false).b(0);
        if (pet == null)
            out.b(0);
        else
            pet.bagItem(out.b(1).b(1).b(1).b(0), pet.slot);
        return out.bool(false).bool(false);
    }

    /** The head marks of the scene's entities: 1 has a quest to give, 2 takes a quest back. */
    static Out marks(Role role, Out out) {
        Place place = place(role.sceneId);
        out.b(place.entities.size());
        for (Entity e : place.entities)
            out.b(e.id).b(mark(role, place, e));
        return out;
    }

    static int mark(Role role, Place place, Entity e) {
        for (Quest q : QUESTS)
            if (role.quests.contains(q.id) && q.submitScene == place.id && q.submitter == e.id && met(role, q))
                return 2;
        for (Quest q : QUESTS)
            if (q.scene == place.id && q.giver == e.id && !role.quests.contains(q.id) && !role.done.contains(q.id))
                return 1;
        return 0;
    }

    /** A quest as unnamed.Quest5.read reads it (DataInputStream form), with the role's progress in its goal. */
    static byte[] record(Role role, Quest q) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(q.id);
        d.writeUTF(q.name);
        d.writeByte(1); // level
        d.writeUTF(q.text);
        d.writeUTF(q.title);
        d.writeShort((q.route ? 0x100 : 0) | (q.deposit > 0 ? 0x40 : 0)); // flags
        d.writeShort(q.submitScene);
        d.writeByte(q.submitter);
        if (q.route) {
            Entity to = entity(place(q.submitScene), q.submitter);
            d.writeShort(q.submitScene);
            d.writeByte(to.x);
            d.writeByte(to.y);
        } else {
            d.writeShort(0);
        }
        d.writeUTF(q.brief);
        d.writeUTF(q.brief);
        d.writeUTF("辛苦了，这是给你的奖励。");
        d.writeInt(q.exp);
        d.writeShort(0);
        d.writeShort(q.copper);
        if (q.deposit > 0) {
            d.writeInt(0); // the deposit: gold, gold leaves, copper
            d.writeInt(0);
            d.writeInt(q.deposit);
            d.writeByte(0);
            d.writeByte(0);
        }
        d.writeByte(q.pet == null ? 0 : 1); // rewards: the pet (item id, count, name, colour, quality)
        if (q.pet != null) {
            d.writeShort(Pets.PET_ITEM);
            d.writeByte(1);
            d.writeUTF(q.pet);
            d.writeByte(0);
            d.writeByte(1);
        }
        d.writeByte(0); // optional rewards
        d.writeByte(0); // preconditions
        if (q.goal == 0) {
            d.writeByte(0);
        } else {
            ByteArrayOutputStream goal = new ByteArrayOutputStream();
            DataOutputStream g = new DataOutputStream(goal);
            g.writeShort(q.target);
            g.writeUTF(q.targetName);
            if (q.goal == 2) {
                g.writeByte(q.need);
                g.writeByte(role.kills.getOrDefault(q.id, 0));
            }
            d.writeByte(1);
            d.writeByte(q.goal);
            d.writeByte(0);
            d.writeByte(goal.size());
            d.write(goal.toByteArray());
        }
        d.close();
        return bytes.toByteArray();
    }

    /** The done-quest bits (hero.rawData): bit id of byte id / 8. */
    static byte[] doneBits(Role role) {
        byte[] bits = new byte[32];
        for (int id : role.done)
            bits[id / 8] |= 1 << (id % 8);
        return bits;
    }

    // 11501: byte n × byte entity -> bytes those entities of the role's scene as they are now, in the map script's
    // form, not compressed (unnamed.Quest2.parseQuests)
    static void entities(GameServer server, GameServer.Session s, PacketBuffer in) throws IOException {
        Place place = place(s.role.sceneId);
        List<Entity> asked = new ArrayList<>();
        for (int n = in.readByte(); n > 0; n--) {
            Entity e = entity(place, in.readByte());
            if (e != null)
                asked.add(e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        script(s.role, place, asked, d);
        s.send(new Out(11501).bytes(bytes.toByteArray()));
    }

    /** The map script of the role's scene, zlib-compressed (unnamed.Quest2.readQuests). */
    static byte[] script(Role role) throws IOException {
        Place place = place(role.sceneId);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(new DeflaterOutputStream(bytes));
        script(role, place, place.entities, d);
        d.close();
        return bytes.toByteArray();
    }

    static void script(Role role, Place place, List<Entity> entities, DataOutputStream d) throws IOException {
        d.writeByte(entities.size());
        for (Entity e : entities) {
            d.writeByte(mark(role, place, e));
            d.writeByte(e.id);
            d.writeByte(0);
            d.writeByte(e.taskType);
            d.writeShort(e.taskType == 1 ? 901 : 801); // a monster's look, a person's look
            d.writeShort(0);
            d.writeUTF(e.name);
            d.writeUTF(e.head);
            d.writeUTF(e.text);
            // active, usable; quest givers asked each time, monsters tracked (they fight whoever comes near)
            d.writeByte(1 | 2 | (e.taskType == 0 ? 16 : 0) | (e.taskType == 1 ? 64 : 0));
            d.writeByte(0);
            d.writeByte(e.x);
            d.writeByte(e.y);
            d.writeByte(e.range);
            d.writeByte(e.range);
            if (e.taskType == 1) {
                d.writeShort(e.profile);
                d.writeByte(e.respawn);
            } else if (e.taskType == 2) {
                d.writeUTF(e.label);
                d.writeShort(e.function);
            } else if (e.taskType == 3) {
                d.writeUTF(e.label);
                d.writeShort(e.toScene);
                d.writeByte(e.toX);
                d.writeByte(e.toY);
            } else if (e.taskType == 7) {
                d.writeUTF(e.label);
                d.writeShort(e.shop);
            } else if (e.taskType == 9) {
                d.writeUTF(e.label);
            }
        }
    }

    /** The monster profiles of the scene (unnamed.CharacterProfile.decode): their units on slots 0-9. */
    static void profiles(Out out) {
        out.b(1).s(WOLVES).b(0).s(0).b(0);
        int[] units = profileUnits(WOLVES);
        for (int i = 0; i < 10; i++)
            out.s(i < units.length ? units[i] : 0);
    }

    /** The monster units of the scene (unnamed.Unit.read), then no skills and no AI branches. */
    static void units(Out out) {
        out.b(MONSTERS.length);
        for (Monster m : MONSTERS) {
            out.i(m.id).str(m.name).i(0).b(m.level).b(0).i(m.hp).i(0).s(0).b(0).s(m.attack / 2).s(m.attack).b(0);
            out.s(0).s(m.attack).s(0).s(0).s(m.defense); // dodge, attack, magic attack, -, defence
            for (int i = 0; i < 16; i++)
                out.s(0);
            out.i(0);
        }
        out.b(0).b(0);
    }
}
