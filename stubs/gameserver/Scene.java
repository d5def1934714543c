package gameserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in game server (see GameServer): the scene-state block that the client reads in
 * unnamed.PacketBuilder.applyStateChange, [i32 scene][i8 col][i8 row][i32 bits], then one block a set bit, lowest
 * bit first, each written from the role's state.
 */
class Scene {
    static final int HERO = 2, DONE = 4, QUESTS = 8, GEAR = 16, SKILLS = 32, UNITS = 64, MAP = 256, SCRIPT = 1024,
            PROFILES = 2048, MONSTERS = 4096;
    /** The bits this stand-in can write. */
    static final int KNOWN = HERO | DONE | QUESTS | GEAR | SKILLS | UNITS | MAP | SCRIPT | PROFILES | MONSTERS;
    static final int COLS = 20, ROWS = 15;

    static void write(GameServer server, Role role, int bits, Out out) throws IOException {
        bits &= KNOWN;
        out.i(role.sceneId);
        if (role.sceneId >= 10000 && role.sceneId <= 15000)
            out.s(role.sceneId);
        out.b(role.x).b(role.y).i(bits);
        if ((bits & HERO) != 0)
            hero(role, out);
        if ((bits & DONE) != 0)
            out.bytes(World.doneBits(role));
        if ((bits & QUESTS) != 0) {
            out.b(role.quests.size());
            for (int id : role.quests)
                out.bytes(World.record(role, World.quest(id)));
        }
        if ((bits & GEAR) != 0)
            gear(role, out);
        if ((bits & SKILLS) != 0)
            Skills.known(role, out);
        if ((bits & UNITS) != 0)
            units(server, role, out);
        World.Place place = World.place(role.sceneId);
        if ((bits & MAP) != 0)
            out.bytes(map(place)).str(place.name).str(place.province).b(0);
        if ((bits & SCRIPT) != 0)
            out.bytes(World.script(role));
        if ((bits & PROFILES) != 0)
            World.profiles(out);
        if ((bits & MONSTERS) != 0)
            World.units(out);
    }

    /** Hero.decodeInto, then the pet with the player (ItemBox.readPet), the hirelings with it, no dragon. */
    static void hero(Role r, Out out) {
        out.i(r.id).str(r.name).str("").str("").b(r.sex).b(r.race).b(r.job).b(r.level).b(0);
        out.i(0).i(0).i(r.code).i(r.sub).i(r.meta).i(0x4000000 | r.unheard).i(0).b(r.stallName != null ? 1 : 0);
        Kingdoms.writeMembership(r, out);
        out.i(r.exp).i(r.nextExp()).i(r.hp).i(r.mp).s(r.freePoints).i(r.sp); // exp, exp of the next level, HP, MP
        for (int v : r.stats)
            out.s(v);
        out.i(r.gold).i(r.leaves).i(r.copper).b(r.bar.length).b(0).i(0).i(0).i(r.killed).i(0).i(0).b(0);
        out.i(-1).str("").str("").i(0).i(0).i(0).b(0).b(0);
        out.b(r.bar.length);
        for (int id : r.bar)
            out.s(id);
        out.s(r.autoSkill).b(0).b(0).s(0).b(0).s(0).b(0).s(0).b(0).i(r.enchant); // ..., the enchantment value
        if (Pets.withPlayer(r) != null)
            Pets.withPlayer(r).detail(out);
        else
            out.b(-1);
        Pets.deployed(r, out);
        out.bool(false);
    }

    /** The role's worn items and bag (PacketBuilder.readGearList): short n, n item records. */
    static void gear(Role role, Out out) {
        java.util.List<Item> held = new java.util.ArrayList<>();
        for (Item item : role.items)
            if (item != null)
                held.add(item);
        boolean vip = role.vipUntil > System.currentTimeMillis();
        out.s(held.size() + role.pets.size() + (vip ? 1 : 0));
        for (Item item : held)
            item.write(out);
        Pets.bag(role, out);
        if (vip)
            Profile.vipCard(role, out);
    }

    /**
     * The other roles playing in the same scene (Unit2.readFrom and the rest of PacketBuilder.readUnitState), then
     * the teams.
     */
    static void units(GameServer server, Role role, Out out) {
        java.util.List<Role> others = server.othersInScene(role);
        out.s(others.size());
        for (Role o : others)
            unit(o, out);
        Teams.writeLinks(server, role, out);
    }

    /** One role as the others see it (also pushed alone, 10501, when it comes into their scene); its state tells
     *  whether it made its card. */
    static Out unit(Role o, Out out) {
        out.i(o.id).str(o.name).str("").str("").b(o.level).b(0).i(o.code).i(o.sub).i(o.meta).i(0).i(o.state()).b(category(o));
        if (category(o) == 1)
            out.str(o.stallName).b(o.stallKind);
        out.i(-1).b(o.x).b(o.y).b(0);
        return out.b(-1).b(0).str("").i(o.sub).s(0);
    }

    /** A role's category as the others see it: 51 in a fight (which they may watch), 1 at its stall, else 0. */
    static int category(Role o) {
        return o.fight != null ? 51 : o.stallName != null ? 1 : 0;
    }

    /**
     * The plainest walkable map TileMap.readFrom reads, zlib-compressed: no art, the scene's block of walls (bit
     * col + row * COLS of the blocked bits), one empty decor layer.
     */
    static byte[] map(World.Place place) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(new DeflaterOutputStream(bytes));
        d.writeUTF("");
        d.writeByte(COLS);
        d.writeByte(ROWS);
        d.writeByte(0); // cells
        d.writeByte(0); // pieces
        d.writeByte(0); // piece groups
        int[] blocked = new int[(COLS * ROWS + 31) / 32];
        for (int x = place.walls[0]; x <= place.walls[2]; x++)
            for (int y = place.walls[1]; y <= place.walls[3]; y++)
                blocked[(x + y * COLS) / 32] |= 1 << ((x + y * COLS) % 32);
        d.writeByte(blocked.length);
        for (int b : blocked)
            d.writeInt(b);
        d.writeByte(1); // objects: the decor layer
        d.writeByte(4);
        d.writeShort(0);
        d.close();
        return bytes.toByteArray();
    }
}
