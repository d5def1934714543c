package unnamed;
import java.util.Vector;

public final class PacketBuilder
{

    public static String statusText;
    private static String loginHost = "login.game.example";
    public static byte stateIdle = 0;
    public static byte STATE_ERROR = 1;
    public static byte STATE_LOGGED_IN = 2;
    public static byte defaultRole = 0;
    public static byte STATE_CONNECTING = 1;
    public static boolean connecting = false;
    public static int counter = 0;
    public static long lastTime;
    public static Config dialog = null;
    private static long lastTick;
    private static Vector actionQueue = new Vector();
    private static boolean active = true;

    public static PacketBuffer buildByteShortRequest(int action, int value)

    {
        PacketBuffer buffer = new PacketBuffer(14515);
        buffer.writeByte((byte)action);
        buffer.writeShort((short)value);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestB(int action, int value)

    {
        PacketBuffer buffer = new PacketBuffer(14535);
        buffer.writeByte((byte)action);
        buffer.writeShort((short)value);
        return buffer;
    }

    public static PacketBuffer buildIntRequest(int value)

    {
        PacketBuffer buffer = new PacketBuffer(14516);
        buffer.writeInt(value);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestA()

    {
        PacketBuffer buffer = new PacketBuffer(11023);
        return buffer;
    }

    public static PacketBuffer buildMixedRequest(int b1, int b2, int intVal, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11024);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeInt(intVal);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortByteRequest(int shortVal, int b)

    {
        PacketBuffer buffer = new PacketBuffer(11025);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    private static void handleAchievementReward(PacketBuffer buffer)

    {
        byte type = buffer.readByte();
        // A negative count means the server sent an error message instead
        if (type < 0)
        {
            ScreenBuilder.openPopup(buffer.readString());
            return;
        }
        Hero hero = GameActions.player;
        if (hero == null)
        {
            return;
        }
        StringBuffer content = new StringBuffer();
        int count = type;
        content.append(GameUtil.fillPlaceholder("\u4f60\u4e00\u5171\u9886\u53d6\u4e86%U\u4e2a\u6210\u5c31\u5956\u52b1!\n", count + ""));
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(11, count);
            content.append(Unit2.getCurrencyName(11) + count + "\n");
        }
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(12, count);
            content.append(Unit2.getCurrencyName(12) + count + "\n");
        }
        if ((count = buffer.readInt()) > 0)
        {
            hero.setAttribute(13, count);
            content.append(Unit2.getCurrencyName(13) + count + "\n");
        }
        appendExtraRewards(buffer, hero, content);
        if ((count = buffer.readInt()) > 0)
        {
            content.append(GameUtil.fillPlaceholder("\u83b7\u5f97\u6210\u5c31\u70b9\u6570/cFFFF00%U/p\n", count + ""));
        }
        type = buffer.readByte();
        for (int i = 0; i < type; i++)
        {
            content.append(GameUtil.fillPlaceholder("\u83b7\u5f97\u6210\u5c31\u79f0\u53f7:/c00FF00%U/p\n", buffer.readString()));
        }
        if (buffer.readBoolean())
        {
            content.append("\u4f60\u7684\u80cc\u5305\u5df2\u6ee1,\u90e8\u5206\u5956\u52b1\u65e0\u6cd5\u9886\u53d6,\u8bf7\u91cd\u65b0\u6574\u7406\u80cc\u5305\u518d\u9886\u53d6!");
        }
        appendRewardItems(buffer, 0);
        content.append(buffer.getFirstText());
        ScreenBuilder.openWindowNamed("\u6210\u5c31\u5956\u52b1", content.toString());
        ScreenBuilder.showLoadingScreen();
        setLastPacket(11025, buffer);
    }

    public static PacketBuffer buildPlainRequestB()

    {
        PacketBuffer buffer = new PacketBuffer(11026);
        return buffer;
    }

    public static PacketBuffer buildShortRequest(int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11027);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestC()

    {
        PacketBuffer buffer = new PacketBuffer(14517);
        return buffer;
    }

    public static PacketBuffer buildModeShortByte(int mode, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(10518);
        buffer.writeByte((byte)1);
        buffer.writeShort((short)mode);
        buffer.writeByte((byte)shortVal);
        return buffer;
    }

    public static PacketBuffer buildModeShort(int mode)

    {
        PacketBuffer buffer = new PacketBuffer(10518);
        buffer.writeByte((byte)2);
        buffer.writeShort((short)mode);
        return buffer;
    }

    public static PacketBuffer buildByteArrayRequest(byte[] data)

    {
        PacketBuffer buffer = new PacketBuffer(10519);
        if (data == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)data.length);
        for (int l = 0; l < data.length; l++)
        {
            buffer.writeByte(data[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildShortArrayPair(short[] array1, short[] array2)

    {
        PacketBuffer buffer = new PacketBuffer(10520);
        buffer.writeByte((byte)array1.length);
        for (int l = 0; l < array1.length; l++)
        {
            buffer.writeShort(array1[l]);
        }

        if (array2 == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array2.length);
        for (int l = 0; l < array2.length; l++)
        {
            buffer.writeShort(array2[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildPlainRequestD()

    {
        PacketBuffer buffer = new PacketBuffer(12024);
        return buffer;
    }

    public static PacketBuffer buildByteShortEx(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12025);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestE()

    {
        PacketBuffer buffer = new PacketBuffer(12017);
        return buffer;
    }

    public static PacketBuffer buildByteShortRecord(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12018);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortByteIntPair(int shortVal, int b, int intVal1, int intVal2)

    {
        PacketBuffer buffer = new PacketBuffer(15024);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal1);
        buffer.writeInt(intVal2);
        return buffer;
    }

    public static PacketBuffer buildLongRequest(long longVal)

    {
        PacketBuffer buffer = new PacketBuffer(15025);
        buffer.writeLong(longVal);
        return buffer;
    }

    public static PacketBuffer buildFlagRequest(boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15026);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildFlagLongRequest(boolean flag, long longVal)

    {
        PacketBuffer buffer = new PacketBuffer(15027);
        buffer.writeBoolean(flag);
        buffer.writeLong(longVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestF()

    {
        PacketBuffer buffer = new PacketBuffer(5008);
        return buffer;
    }

    public static PacketBuffer buildIntByteRequest(int intVal, int b)

    {
        PacketBuffer buffer = new PacketBuffer(15018);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildIntOnlyRequest(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15019);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildByteRequest(int b)

    {
        PacketBuffer buffer = new PacketBuffer(15028);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestG()

    {
        PacketBuffer buffer = new PacketBuffer(15030);
        return buffer;
    }

    public static PacketBuffer buildVectorRequest(int b, Vector vecInts)

    {
        if (vecInts == null)
        {
            return null;
        }
        PacketBuffer buffer = new PacketBuffer(15029);
        buffer.writeByte((byte)b);
        buffer.writeByte((byte)vecInts.size());
        for (int l = 0; l < vecInts.size(); l++)
        {
            buffer.writeShort(((Integer)vecInts.elementAt(l)).shortValue());
        }

        return buffer;
    }

    public static PacketBuffer buildQuadRequest(int a, int b, int c, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15031);
        buffer.writeShort((short)c);
        buffer.writeShort((short)a);
        buffer.writeInt(b);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildShortVectorRequest(int shortVal, Vector vecInts)

    {
        PacketBuffer buffer = new PacketBuffer(15032);
        buffer.writeShort((short)shortVal);
        buffer.writeByte((byte)vecInts.size());
        for (int l = 0; l < vecInts.size(); l++)
        {
            buffer.writeInt(((Integer)vecInts.elementAt(l)).intValue());
        }

        return buffer;
    }

    public static PacketBuffer buildIntRequestC(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(11030);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestH()

    {
        PacketBuffer buffer = new PacketBuffer(15036);
        return buffer;
    }

    public static PacketBuffer buildByteIntRequest(int b, int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15023);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestI()

    {
        PacketBuffer buffer = new PacketBuffer(11031);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64Request(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13533);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildIntShortArrayRequest(int intVal, short[] array)

    {
        PacketBuffer buffer = new PacketBuffer(13534);
        buffer.writeInt(intVal);
        if (array == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array.length);
        for (int l = 0; l < array.length; l++)
        {
            buffer.writeByte((byte)array[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildIntShortArrayWide(int intVal, short[] array)

    {
        PacketBuffer buffer = new PacketBuffer(13535);
        buffer.writeInt(intVal);
        if (array == null)
        {
            buffer.writeByte((byte)0);
            return buffer;
        }
        buffer.writeByte((byte)array.length);
        for (int l = 0; l < array.length; l++)
        {
            buffer.writeShort(array[l]);
        }

        return buffer;
    }

    public static PacketBuffer buildPlainRequestJ()

    {
        PacketBuffer buffer = new PacketBuffer(15037);
        return buffer;
    }

    public static PacketBuffer buildIntRequestD(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13536);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestE(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(13537);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildDefaultNameRequest()

    {
        PacketBuffer buffer = new PacketBuffer(5003);
        buffer.writeString(GameActions.lastMessage);
        buffer.writeString(GameActions.defaultLabel);
        buffer.writeString("");
        return buffer;
    }

    public static PacketBuffer buildByteByteRequest(int b1, int b2)

    {
        PacketBuffer buffer = new PacketBuffer(10005);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        return buffer;
    }

    public static PacketBuffer buildStringRequest(String str)

    {
        PacketBuffer buffer = new PacketBuffer(10007);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildNamedShortRequest(String str, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11038);
        buffer.writeShort((short)shortVal);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildFourStringRequest(String s1, String s2, String s3, String s4)

    {
        PacketBuffer buffer = new PacketBuffer(10006);
        buffer.writeString(s1);
        buffer.writeString(s2);
        buffer.writeString(s3);
        buffer.writeString(s4);
        return buffer;
    }

    public static PacketBuffer buildThreeStringRequest(String s1, String s2, String s3, boolean flag)

    {
        int code = 10008;
        if (!flag)
        {
            code = 10010;
        }
        PacketBuffer buffer = new PacketBuffer(code);
        buffer.writeString(s1);
        buffer.writeString(s2);
        buffer.writeString(s3);
        return buffer;
    }

    public static PacketBuffer buildTwoStringRequest(String s1, String s2)

    {
        PacketBuffer buffer = new PacketBuffer(5009);
        buffer.writeString(s1);
        buffer.writeString(s2);
        return buffer;
    }

    public static PacketBuffer buildStringRequestB(String str)

    {
        PacketBuffer buffer = new PacketBuffer(5010);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildTwoStringRequestB(String s1, String s2)

    {
        PacketBuffer buffer = new PacketBuffer(5011);
        buffer.writeString(s1);
        buffer.writeString(s2);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestK()

    {
        PacketBuffer buffer = new PacketBuffer(15038);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestL()

    {
        PacketBuffer buffer = new PacketBuffer(15033);
        return buffer;
    }

    public static PacketBuffer buildFlagRequestB(boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15039);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestM()

    {
        PacketBuffer buffer = new PacketBuffer(15040);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequest(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15041);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteIntRequestB(int b, int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15042);
        buffer.writeByte((byte)b);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestN()

    {
        PacketBuffer buffer = new PacketBuffer(15044);
        return buffer;
    }

    public static PacketBuffer buildShortRequestB(int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15045);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestB(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15046);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestC(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15076);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildIntIntIntFlagRequest(int i1, int i2, int i3, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15047);
        buffer.writeInt(i1);
        buffer.writeInt(i2);
        buffer.writeInt(i3);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestO()

    {
        PacketBuffer buffer = new PacketBuffer(15051);
        return buffer;
    }

    public static PacketBuffer buildByteRequestB(int b)

    {
        PacketBuffer buffer = new PacketBuffer(15048);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestP()

    {
        PacketBuffer buffer = new PacketBuffer(15052);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestQ()

    {
        PacketBuffer buffer = new PacketBuffer(15049);
        return buffer;
    }

    public static PacketBuffer buildByteRequestC(byte b)

    {
        PacketBuffer buffer = new PacketBuffer(15050);
        buffer.writeByte(b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestR()

    {
        PacketBuffer buffer = new PacketBuffer(10521);
        return buffer;
    }

    public static PacketBuffer buildIntRequestF(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10522);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64RequestB(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10523);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildIntAnd64RequestC(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(10524);
        buffer.writeInt(intVal);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildMinusOneRequest(int mode)

    {
        PacketBuffer buffer = new PacketBuffer(15053);
        buffer.writeByte((byte)-1);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestS()

    {
        PacketBuffer buffer = new PacketBuffer(15054);
        return buffer;
    }

    public static PacketBuffer buildMixedRequestB(int a, int b, int c, int d)

    {
        PacketBuffer buffer = new PacketBuffer(15055);
        buffer.writeByte((byte)c);
        buffer.writeShort((short)d);
        buffer.writeByte((byte)a);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildIntFlagByteRequest(int intVal, boolean flag, byte extra)

    {
        PacketBuffer buffer = new PacketBuffer(15056);
        buffer.writeInt(intVal);
        buffer.writeBoolean(flag);
        buffer.writeByte(extra);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestT()

    {
        PacketBuffer buffer = new PacketBuffer(15057);
        return buffer;
    }

    public static PacketBuffer buildIntRequestG(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15059);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestU()

    {
        PacketBuffer buffer = new PacketBuffer(15060);
        return buffer;
    }

    public static PacketBuffer buildIntByteByteRequest(int intVal, int b1, int b2)

    {
        PacketBuffer buffer = new PacketBuffer(15061);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        return buffer;
    }

    public static PacketBuffer buildStringRequestC(String str)

    {
        PacketBuffer buffer = new PacketBuffer(15062);
        buffer.writeString(str);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestD(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15063);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestV()
    {
        PacketBuffer buffer = new PacketBuffer(15064);
        return buffer;
    }

    public static PacketBuffer buildByteByteShortRequestD(int b1, int b2, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15066);
        buffer.writeByte((byte)b1);
        buffer.writeByte((byte)b2);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestH(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15065);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntFlagRequest(int intVal, boolean flag)

    {
        PacketBuffer buffer = new PacketBuffer(15067);
        buffer.writeInt(intVal);
        buffer.writeBoolean(flag);
        return buffer;
    }

    public static PacketBuffer buildIntRequestI(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15068);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestW()

    {
        PacketBuffer buffer = new PacketBuffer(15069);
        return buffer;
    }

    public static PacketBuffer buildIntRequestJ(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15070);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildIntRequestK(int intVal)

    {
        PacketBuffer buffer = new PacketBuffer(15058);
        buffer.writeInt(intVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestE(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15071);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestF(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15073);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildByteShortRequestG(int b, int shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(15072);
        buffer.writeByte((byte)b);
        buffer.writeShort((short)shortVal);
        return buffer;
    }

    public static PacketBuffer buildLongByteRequest(long longVal, byte extra)

    {
        PacketBuffer buffer = new PacketBuffer(11034);
        buffer.writeLong(longVal);
        buffer.writeByte(extra);
        return buffer;
    }

    public static PacketBuffer buildShortRequestC(short shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(11503);
        buffer.writeShort(shortVal);
        return buffer;
    }

    public static PacketBuffer buildItemSendRequest(short shortVal, EquipItem item, short shortVal2, int intVal)

    {
        if (item == null)
        {
            return null;
        }
        int price = item.getPrice();
        int flag = item.hasSynthesisText();
        PacketBuffer buffer = new PacketBuffer(11504);
        buffer.writeShort(shortVal);
        buffer.writeInt(item.itemId);
        buffer.writeShort(shortVal2);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)flag);
        buffer.writeInt(price);
        return buffer;
    }

    public static PacketBuffer buildByteRequestD(byte b)

    {
        PacketBuffer buffer = new PacketBuffer(11505);
        buffer.writeByte(b);
        return buffer;
    }

    public static PacketBuffer buildShortRequestD(short shortVal)

    {
        PacketBuffer buffer = new PacketBuffer(12020);
        buffer.writeShort(shortVal);
        return buffer;
    }

    public static PacketBuffer buildShortIntByteRequest(short shortVal, int intVal, int b)

    {
        PacketBuffer buffer = new PacketBuffer(12021);
        buffer.writeShort(shortVal);
        buffer.writeInt(intVal);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestX()

    {
        PacketBuffer buffer = new PacketBuffer(14518);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestY()

    {
        PacketBuffer buffer = new PacketBuffer(14519);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestZ()

    {
        PacketBuffer buffer = new PacketBuffer(14542);
        return buffer;
    }

    public static PacketBuffer buildFixed64Request()

    {
        PacketBuffer buffer = new PacketBuffer(13538);
        buffer.writeInt(64);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAA()

    {
        PacketBuffer buffer = new PacketBuffer(13539);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAB()

    {
        PacketBuffer buffer = new PacketBuffer(13540);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAC()

    {
        PacketBuffer buffer = new PacketBuffer(14544);
        return buffer;
    }

    public static PacketBuffer buildByteRequestE(int b)

    {
        PacketBuffer buffer = new PacketBuffer(14543);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAD()

    {
        PacketBuffer buffer = new PacketBuffer(14546);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAE()

    {
        PacketBuffer buffer = new PacketBuffer(14522);
        return buffer;
    }

    public static PacketBuffer buildByteRequestF(int b)

    {
        PacketBuffer buffer = new PacketBuffer(14520);
        buffer.writeByte((byte)b);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAF()

    {
        PacketBuffer buffer = new PacketBuffer(14524);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAG()

    {
        PacketBuffer buffer = new PacketBuffer(14526);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAH()

    {
        PacketBuffer buffer = new PacketBuffer(14528);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAI()

    {
        PacketBuffer buffer = new PacketBuffer(12516);
        return buffer;
    }

    public static PacketBuffer buildPlainRequestAJ()

    {
        PacketBuffer buffer = new PacketBuffer(11078);
        return buffer;
    }

}
