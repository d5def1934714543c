package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SceneUnitsTest {

    /** One monster or NPC unit as the scene's unit list carries it (the layout Unit.read reads). */
    private static void writeUnit(PacketBuffer packet, int id, String name, int flags) {
        packet.writeInt(id);
        packet.writeString(name);
        packet.writeInt(1500);
        packet.writeByte((byte) 3);
        packet.writeByte((byte) 1);
        packet.writeInt(200);
        packet.writeInt(300);
        packet.writeShort((short) 40);
        packet.writeByte((byte) 2);
        packet.writeShort((short) 5);
        packet.writeShort((short) 6);
        packet.writeByte((byte) 12);
        for (int i = 0; i < 21; i++) {
            packet.writeShort((short) (i + 1));
        }
        packet.writeInt(flags);
    }

    /**
     * The monsters and NPCs of a scene are read from the server's unit list and found again by the id the server
     * gave them (the id the scripts and battles name them by); an id not on the list finds nothing.
     */
    @Test
    public void sceneUnitsAreFoundByTheirServerId() {
        PacketBuffer packet = new PacketBuffer(10515);
        packet.writeByte((byte) 2);
        writeUnit(packet, 7001, "山贼", 0);
        writeUnit(packet, 7002, "村长", 4);
        packet.rewind();

        PacketBuilder.readUnits(packet);

        assertEquals("山贼", GameActions.findSceneUnit(7001).getName());
        assertEquals("村长", GameActions.findSceneUnit(7002).getName());
        assertEquals(4, GameActions.findSceneUnit(7002).flags5);
        assertNull(GameActions.findSceneUnit(7003));
    }
}
