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
    static final int HERO = 2, QUESTS = 8, GEAR = 16, UNITS = 64, MAP = 256;
    /** The bits this stand-in can write. */
    static final int KNOWN = HERO | QUESTS | GEAR | UNITS | MAP;
    static final int COLS = 20, ROWS = 15;

    static void write(GameServer server, Role role, int bits, Out out) throws IOException {
        bits &= KNOWN;
        out.i(role.sceneId);
        if (role.sceneId >= 10000 && role.sceneId <= 15000)
            out.s(role.sceneId);
        out.b(role.x).b(role.y).i(bits);
        if ((bits & HERO) != 0)
            hero(role, out);
        if ((bits & QUESTS) != 0)
            out.b(0);
        if ((bits & GEAR) != 0)
            out.s(0);
        if ((bits & UNITS) != 0)
            units(server, role, out);
        if ((bits & MAP) != 0)
            out.bytes(map()).str("新手村").str("欢迎来到新手村").b(0);
    }

    /** Hero.decodeInto, then no pet (ItemBox.readPet), no hirelings, no dragon. */
    static void hero(Role r, Out out) {
        out.i(r.id).str(r.name).str("").str("").b(r.sex).b(r.race).b(r.job).b(r.level).b(0);
        out.i(r.hp).i(r.maxHp).i(r.code).i(r.sub).i(r.meta).i(0x4000000).i(0).b(0);
        Kingdoms.writeMembership(r, out);
        out.i(r.strength).i(r.agility).i(r.attack).i(r.defense).s(0).i(0);
        out.s(0).s(0).s(0).s(0).s(0);
        out.i(r.gold).i(r.leaves).i(r.copper).b(0).b(0).i(0).i(0).i(r.mp).i(0).i(0).b(0);
        out.i(-1).str("").str("").i(0).i(0).i(0).b(0).b(0);
        out.b(0).s(-1).b(0).b(0).s(0).b(0).s(0).b(0).s(0).b(0).i(0);
        out.b(-1).b(0).bool(false);
    }

    /**
     * The other roles playing in the same scene (Unit2.readFrom and the rest of PacketBuilder.readUnitState), then
     * the teams.
     */
    static void units(GameServer server, Role role, Out out) {
        java.util.List<Role> others = server.othersInScene(role);
        out.s(others.size());
        for (Role o : others) {
            out.i(o.id).str(o.name).str("").str("").b(o.level).b(0).i(o.code).i(o.sub).i(o.meta).i(0).i(0).b(0);
            out.i(-1).b(o.x).b(o.y).b(0);
            out.b(-1).b(0).str("").i(o.sub).s(0);
        }
        Teams.writeLinks(server, role, out);
    }

    /** The plainest walkable map TileMap.readFrom reads, zlib-compressed: no art, no walls, one empty decor layer. */
    static byte[] map() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(new DeflaterOutputStream(bytes));
        d.writeUTF("");
        d.writeByte(COLS);
        d.writeByte(ROWS);
        d.writeByte(0); // cells
        d.writeByte(0); // pieces
        d.writeByte(0); // piece groups
        d.writeByte(0); // blocked bits
        d.writeByte(1); // objects: the decor layer
        d.writeByte(4);
        d.writeShort(0);
        d.close();
        return bytes.toByteArray();
    }
}
