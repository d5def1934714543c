package unnamed;
import java.util.Vector;

public final class PacketBuilder {
    public static String statusText;
    private static String DEFAULT_LOGIN_SERVER = "server.example";
    public static byte MATCH_MODE_LOGIN = 2;
    public static int counter = 0;
    public static byte defaultRole = 0;
    private static int pendingId = -1;
    private static Packet pendingPacket = null;
    private static Vector pendingList = new Vector<>();
    private static byte lastX;
    public static boolean connecting = false;
    private static byte MATCH_MODE_ESCORT_JSON = 2;
    public static PacketReceiver dialog = null;
    private static byte lastY;
    private static String currentHost = null;
    private static long lastTick;
    public static SocketSession socketSession = null;
    private static Vector actionQueue = new Vector<>();
    private static boolean active = true;

    // Takes the packets received since the last call and dispatches each one by its opcode.
    public static void processPackets() {
       Packet[] packets;
       Packet packet;
       int index;
       packets = null;
       if (socketSession != null) {
          synchronized (actionQueue) {
             if (actionQueue.isEmpty()) {
                return;
             }
             packets = new Packet[actionQueue.size()];

             for (index = 0; index < packets.length; ++index) {
                packets[index] = (Packet) actionQueue.elementAt(index);
             }

             actionQueue.removeAllElements();
          }
       } else {
          if (dialog == null) {
             return;
          }

          packets = dialog.drainPackets();
       }

       if (packets == null) {
          return;
       }

       for (index = 0; index < packets.length; ++index) {
          if ((packet = packets[index]) != null) {
             try {
                switch (packet.getOpcode()) {
                case 1: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      forwardPacket(1, pkt);
                   }
                   break;
                }
                case 2: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      GameState.errorText = pkt.readString();
                      if (status == -13) {
                         World.setState(65);
                         World.showLoginNotice(pkt.readRaw(), (byte) 1);
                      } else {
                         World.setState(127);
                      }
                   } else {

                      World.serverId = pkt.readInt();
                      byte taskFlag = pkt.readByte();
                      int taskValue = pkt.readInt();

                      int[] taskConfig = new int[] {taskFlag, taskValue};
                      TaskModule.loginConfig = taskConfig;
                      byte shopFlag = pkt.readByte();
                      int shopValue = pkt.readInt();
                      int shopLimit = pkt.readInt();

                      int[] shopConfig = new int[] {shopFlag, shopValue, shopLimit};
                      ShopModule.loginConfig = shopConfig;
                      byte mailFlag = pkt.readByte();
                      int mailValue = pkt.readInt();

                      int[] mailConfig = new int[] {mailFlag, mailValue};
                      MailModule.loginConfig = mailConfig;
                      byte guildFlag = pkt.readByte();
                      short guildValue = pkt.readShort();

                      int[] guildConfig = new int[] {guildFlag, guildValue};
                      GuildModule.loginConfig = guildConfig;
                      byte worldFlag = pkt.readByte();
                      int worldValue = pkt.readInt();

                      int[] worldConfig = new int[] {worldFlag, worldValue};
                      World.loginConfig = worldConfig;
                      readCharacterData(pkt);
                      if (World.player != null && World.player.getStat(106) >= 10) {
                         Invitation invitation = Invitation.create(-2, 0, (byte) 102,
                               System.currentTimeMillis() + 86400000L, "\u65e5\u5e38", "\u6d3b\u52a8\u5217\u8868", "",
                               "");
                         World.addInvitation(invitation);
                      }

                      ActivityModule.refresh();
                      forwardPacket(2, pkt);
                   }
                   break;
                }
                case 3: {
                   Packet pkt = packet;
                   byte line = packet.readByte();
                   byte status;
                   if ((status = pkt.readByte()) != 0) {
                      Popup.showStyledMessage(TextTable.getText(14), pkt.readString(), (byte) 5, true);
                   } else {

                      forwardPacket(3, pkt);
                      World.selectLine(line, false);
                   }
                   break;
                }
                case 5: {
                   Packet pkt = packet;
                   packet.readByte();
                   String message = pkt.readString();
                   Popup.showStyledMessage(TextTable.getText(14), message, (byte) 5, true);
                   break;
                }
                case 5000:
                   onPacket5000(packet);
                   break;
                case 5001: {
                   Packet pkt = packet;

                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup tip = Popup.showTip(pkt.readString());
                      if (status == -13) {
                         World.showLoginNotice(pkt.readRaw(), (byte) 2);
                      } else {
                         if (status == -16) {
                            World.lastName = pkt.readString();
                         }

                         if (tip != null) {
                            tip.setNext(Popup.find(213));
                         }
                      }
                   } else {

                      forwardPacket(5001, pkt);
                   }
                   break;
                }
                case 5002:
                   onPacket5002(packet);
                   break;
                case 5003:
                case 5015:
                case 5017:
                case 10006:
                case 10007:
                case 10011:
                case 10519:
                case 10521:
                case 10534:
                case 10535:
                case 11028:
                case 11038:
                case 11039:
                case 11042:
                case 11043:
                case 11050:
                case 11053:
                case 11055:
                case 11062:
                case 11063:
                case 11064:
                case 11065:
                case 11067:
                case 11071:
                case 11073:
                case 11077:
                case 11080:
                case 11083:
                case 11097:
                case 11098:
                case 11099:
                case 11102:
                case 11103:
                case 11106:
                case 11107:
                case 11109:
                case 11111:
                case 11113:
                case 11120:
                case 11121:
                case 11125:
                case 11126:
                case 11130:
                case 11146:
                case 11147:
                case 11148:
                case 11149:
                case 11150:
                case 11151:
                case 11506:
                case 11508:
                case 11509:
                case 11519:
                case 11520:
                case 11521:
                case 11524:
                case 11527:
                case 11528:
                case 12005:
                case 12026:
                case 12032:
                case 12033:
                case 12034:
                case 12035:
                case 12036:
                case 12037:
                case 12039:
                case 12040:
                case 12041:
                case 12042:
                case 12044:
                case 12510:
                case 12511:
                case 12513:
                case 12514:
                case 12517:
                case 12518:
                case 12519:
                case 12520:
                case 12521:
                case 12522:
                case 12523:
                case 12524:
                case 12525:
                case 12527:
                case 12528:
                case 12529:
                case 12530:
                case 12532:
                case 13001:
                case 13533:
                case 13537:
                case 13548:
                case 13551:
                case 13552:
                case 14001:
                case 14002:
                case 14012:
                case 14013:
                case 14015:
                case 14534:
                case 14551:
                case 14553:
                case 14554:
                case 14556:
                case 14557:
                case 14558:
                case 14559:
                case 14565:
                case 14566:
                case 14567:
                case 14568:
                case 14569:
                case 14570:
                case 14571:
                case 14572:
                case 14573:
                case 14574:
                case 14576:
                case 14577:
                case 14578:
                case 14582:
                case 14583:
                case 14586:
                case 15009:
                case 15012:
                case 15016:
                case 15031:
                case 15038:
                case 15505:
                case 15514:
                case 15515:
                case 15516:
                case 15517:
                case 16008:
                case 16009:
                case 16010:
                case 16011:
                case 16012:
                case 16013:
                case 16014:
                case 16015:
                case 16016:
                case 16017:
                case 17001:
                case 17002:
                case 17006:
                case 17007:
                case 17501:
                case 17502:
                case 17503:
                case 17504:
                case 17505:
                   handleSimpleReply(packet);
                   break;
                case 5007:
                   onPacket5007(packet);
                   break;
                case 5008: {
                   Packet pkt = packet;
                   packet.readByte();
                   forwardPacket(pkt.getOpcode(), pkt);
                   break;
                }
                case 5009:
                case 5010:
                case 5011:
                case 5012:
                case 10005:
                case 10008:
                case 10010:
                case 10014:
                case 11029:
                case 11030:
                case 11031:
                case 11033:
                case 11059:
                case 11066:
                case 11068:
                case 11069:
                case 11072:
                case 11081:
                case 11090:
                case 11092:
                case 11105:
                case 11510:
                case 11511:
                case 11512:
                case 11513:
                case 11514:
                case 11515:
                case 11516:
                case 11517:
                case 11518:
                case 12017:
                case 12018:
                case 12019:
                case 12024:
                case 12025:
                case 12029:
                case 12030:
                case 13534:
                case 13535:
                case 13536:
                case 13544:
                case 13545:
                case 13546:
                case 13547:
                case 14007:
                case 14008:
                case 14009:
                case 14010:
                case 14016:
                case 14017:
                case 15018:
                case 15019:
                case 15023:
                case 15024:
                case 15025:
                case 15026:
                case 15028:
                case 15029:
                case 15030:
                case 15032:
                case 15033:
                case 15036:
                case 15037:
                case 16006:
                case 16007:
                case 16018:
                   handleResultReply(packet);
                   break;
                case 10001:
                   onPacket10001(packet);
                   break;
                case 10002: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup error = Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                      Popup next;
                      if ((next = Popup.find(18)) != null) {
                         error.setNext(next);
                      }
                   } else {

                      if (GameState.selectedSlot < 0 || GameState.selectedSlot >= GameState.slotRoles.length) {
                         Popup.showMessage(TextTable.getText(14), "\u521b\u5efa\u5931\u8d25,\u6570\u7ec4\u8d8a\u754c", true);
                         break;
                      }

                      GameState.slotRoles[GameState.selectedSlot] = readCreatedRole(pkt);
                      forwardPacket(10002, pkt);
                   }
                   break;
                }
                case 10003: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      short value = pkt.readShort();
                      Packet reply;
                      (reply = new Packet(pkt.getOpcode())).writeShort(value);
                      reply.rewind();
                      forwardPacket(10003, reply);
                   }
                   break;
                }
                case 10004: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      forwardPacket(10004, pkt);
                   }
                   break;
                }
                case 10009:
                case 10522:
                case 10523:
                case 10524:
                case 11034:
                case 11040:
                case 11041:
                case 11044:
                case 11045:
                case 11048:
                case 11049:
                case 11051:
                case 11052:
                case 11054:
                case 11056:
                case 11057:
                case 11060:
                case 11078:
                case 11502:
                case 11503:
                case 11505:
                case 11507:
                case 12020:
                case 12022:
                case 13538:
                case 13539:
                case 13540:
                case 14520:
                case 14522:
                case 14524:
                case 14528:
                case 14531:
                case 14532:
                case 14533:
                case 14543:
                case 14544:
                case 14546:
                case 15042:
                case 15047:
                case 15048:
                case 15049:
                case 15050:
                case 15051:
                case 15052:
                case 15053:
                case 15054:
                case 15056:
                case 15057:
                case 15058:
                case 15059:
                case 15060:
                case 15061:
                case 15062:
                case 15065:
                case 15067:
                case 15068:
                case 15069:
                case 15070:
                   handleResultReply(packet);
                   break;
                case 10012: {
                   Packet pkt = packet;
                   BagModule.readPacket(packet);

                   forwardPacket(10012, pkt);
                   break;
                }
                case 10501: {
                   Packet pkt = packet;
                   Unit created = new Unit((byte) 3);
                   Unit unit = readUnit(pkt, created);

                   World.addUnit(unit);
                   if (unit.getMaster() != null) {
                      Notifier.post(64, unit);
                   }

                   Notifier.post(32, unit);
                   break;
                }
                case 10502: {
                   Packet pkt = packet;
                   int unitId;
                   Unit unit;
                   if ((unit = World.findUnit(unitId = packet.readInt())) != null) {
                      World.removeUnit(unitId);
                   }
                   break;
                }
                case 10503: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      ChatLog.addMessage(pkt.readString());
                      break;
                   }

                   if (status == 0) {
                      readCharacterData(pkt);
                   }

                   forwardPacket(pkt.getOpcode(), pkt);
                   break;
                }
                case 10505:
                   onPacket10505(packet);
                   break;
                case 10506: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      ChatLog.addMessage(pkt.readString());
                      Player player;
                      if ((player = World.player) != null) {
                         player.cancelPending();
                      }
                      break;
                   }

                   readCharacterData(pkt);
                   forwardPacket(pkt.getOpcode(), pkt);
                   break;
                }
                case 10507: {
                   Packet pkt = packet;
                   int unitId;
                   Unit unit;
                   if ((unit = World.findUnit(unitId = packet.readInt())) != null) {
                      boolean wasDead = unit.isDead();
                      unit.setHp(pkt.readInt());
                      unit.setMp(pkt.readInt());
                      unit.setMaxHp(pkt.readInt());
                      if (wasDead != unit.isDead()) {
                         unit.onLifeChanged();
                      }

                      unit.refresh();
                   }
                   break;
                }
                case 10508: {
                   Packet pkt = packet;
                   int requestId = packet.readInt();
                   byte kind = pkt.readByte();
                   int senderId = pkt.readInt();
                   String body = pkt.readString();
                   String from = pkt.readString();
                   String note = pkt.readString();
                   long expireAt = System.currentTimeMillis() + (long) pkt.readInt();
                   String title = "\u6807\u9898";
                   Unit sender = World.findUnit(senderId);
                   switch (kind) {
                   case 1:
                      title = TextTable.getText(18);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 2:
                      title = TextTable.getText(16);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 3:
                      title = TextTable.getText(22);
                      if (sender == null) {
                         continue;
                      }
                      break;
                   case 4:
                      title = TextTable.getText(134);
                      break;
                   case 5:
                      title = "\u62bc\u9556\u4efb\u52a1";
                      break;
                   case 6:
                      title = TextTable.getText(207);
                      break;
                   case 7:
                      title = "\u7533\u8bf7\u5165\u56fd";
                      break;
                   case 8:
                      title = "\u7ed3\u5a5a";
                   }

                   if (kind != 5) {
                      Invitation invitation;
                      invitation = Invitation.create(requestId, senderId, kind, expireAt, title, body, from, note);
                      World.addInvitation(invitation);
                   }

                   if (kind != 7) {
                      Object unused = null;
                      Popup.close(14, 2);
                      Popup request;
                      if ((request = Popup.showRequest(title, body, from, note, expireAt, new Integer(requestId))) != null) {
                         if (kind == 5) {
                            request.setType((short) 3);
                            request.setFlag(false, 16);
                         } else if (kind == 8) {
                            request.setType((short) 4);
                         } else if (kind == 6) {
                            request.setType((short) 5);
                         } else {
                            request.setType((short) 2);
                         }

                         if (Rules.isPinned(kind)) {
                            request.setFlag(true, 512);
                         }
                      }
                   }
                   break;
                }
                case 10509: {
                   Packet pkt = packet;
                   byte kind = packet.readByte();
                   String message = pkt.readString();
                   if (kind == 3) {
                      Popup.showAlert(message);
                   } else if (kind == 4) {
                      Toast.showCenter(message);
                   } else if (kind == 5) {
                      ChatLog.addSystemMessage(message, true);
                   } else {
                      ChatLog.addMessage(message);
                   }
                   break;
                }
                case 10510: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) != 0) {
                      Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                   } else {

                      readCharacterData(pkt);
                      forwardPacket(pkt.getOpcode(), pkt);
                   }
                   break;
                }
                case 10511:
                   onPacket10511(packet);
                   break;
                case 10512:
                case 10513:
                case 10514:
                   onPacket10512(packet);
                   break;
                case 10515:
                case 15017:
                   onPacket10515(packet);
                   break;
                case 10516:
                   onPacket10516(packet);
                   break;
                case 10517: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   }
                   break;
                }
                case 10518:
                case 10525:
                case 11504:
                case 12021:
                case 14527:
                case 14536:
                case 14537:
                case 14538:
                case 14539:
                case 14541:
                case 14549:
                case 14550:
                case 15041:
                case 15044:
                case 15045:
                case 15046:
                case 15055:
                case 15063:
                case 15064:
                case 15066:
                case 15071:
                case 15072:
                case 15073:
                case 15074:
                case 15075:
                case 15076:
                   handleSimpleReply(packet);
                   break;
                case 10520: {
                   Packet pkt = packet;
                   boolean open;
                   if (open = packet.readBoolean()) {
                      MapModule.open(pkt);
                   } else {

                      MapModule.close(pkt);
                   }
                   break;
                }
                case 10527:
                   World.handleSceneData(packet);
                   break;
                case 11003:
                   onPacket11003(packet);
                   break;
                case 11004:
                   onPacket11004(packet);
                   break;
                case 11005: {
                   Packet pkt = packet;
                   int unitId = packet.readInt();
                   byte state = pkt.readByte();
                   Unit unit;
                   if ((unit = World.findUnit(unitId)) != null) {
                      unit.setState(state);
                   }
                   break;
                }
                case 11006: {
                   Packet pkt = packet;
                   packet.readByte();
                   forwardPacket(pkt.getOpcode(), pkt);
                   break;
                }
                case 11007:
                   onPacket11007(packet);
                   break;
                case 11008:
                   onPacket11008(packet);
                   break;
                case 11009:
                   onPacket11009(packet);
                   break;
                case 11010:
                   onPacket11010(packet);
                   break;
                case 11011:
                   handleStallLog(packet);
                   break;
                case 11012:
                   onPacket11012(packet);
                   break;
                case 11013:
                   onPacket11013(packet);
                   break;
                case 11014:
                   onPacket11014(packet);
                   break;
                case 11015:
                case 11016:
                case 11017:
                case 11018:
                case 11019:
                case 11021:
                case 11022: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      forwardPacket(pkt.getOpcode(), pkt);
                   }
                   break;
                }
                case 11020:
                   forwardPacket(packet.getOpcode(), packet);
                   break;
                case 11023:
                   forwardPacket(11023, packet);
                   break;
                case 11024: {
                   Packet pkt = packet;
                   int result;
                   if ((result = packet.readInt()) < 0) {
                      Popup.showAlert(pkt.readString());
                   } else {

                      pkt.rewind();
                      forwardPacket(11024, pkt);
                   }
                   break;
                }
                case 11025:
                   onPacket11025(packet);
                   break;
                case 11026:
                   forwardPacket(11026, packet);
                   break;
                case 11027: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showAlert(pkt.readString());
                   } else {

                      forwardPacket(11027, pkt);
                   }
                   break;
                }
                case 11037:
                   onPacket11037(packet);
                   break;
                case 11047:
                case 13541:
                case 13542:
                case 13543:
                case 16004:
                case 16005:
                   forwardPacket(packet.getOpcode(), packet);
                   break;
                case 11058: {
                   Packet pkt = packet;
                   int unitId;
                   Unit unit;
                   if ((unit = World.findUnit(unitId = packet.readInt())) != null) {
                      unit.setLevel(pkt.readByte());
                      unit.refresh();
                   }
                   break;
                }
                case 11075:
                   onPacket11075(packet);
                   break;
                case 11108:
                   RankModule.handlePacket(packet);
                   break;
                case 11110:
                case 11112:
                   ArenaModule.handlePacket(packet);
                   break;
                case 11114:
                   ActivityModule.handlePacket(packet);
                   break;
                case 11115:
                   QuestModule.handlePacket(packet);
                   break;
                case 11116:
                   World.handleUnitData(packet);
                   break;
                case 11142:
                   FriendModule.handlePacket(packet);
                   break;
                case 11501:
                   onPacket11501(packet);
                   break;
                case 11522:
                   onPacket11522(packet);
                   break;
                case 11523:
                   onPacket11523(packet);
                   break;
                case 11525:
                   onPacket11525(packet);
                   break;
                case 11526:
                   onPacket11526(packet);
                   break;
                case 12001: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      World.showError(pkt, status);
                   } else {

                      pkt.rewind();
                      forwardPacket(pkt.getOpcode(), pkt);
                   }
                   break;
                }
                case 12003:
                   onPacket12003(packet);
                   break;
                case 12004:
                   onPacket12004(packet);
                   break;
                case 12006:
                   onPacket12006(packet);
                   break;
                case 12007:
                   onPacket12007(packet);
                   break;
                case 12008:
                   onPacket12008(packet);
                   break;
                case 12010:
                   onPacket12010(packet);
                   break;
                case 12011:
                   onPacket12011(packet);
                   break;
                case 12012:
                   onPacket12012(packet);
                   break;
                case 12013:
                   onPacket12013(packet);
                   break;
                case 12014:
                   onPacket12014(packet);
                   break;
                case 12015:
                   onPacket12015(packet);
                   break;
                case 12016: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      forwardPacket(pkt.getOpcode(), pkt);
                   }
                   break;
                }
                case 12023: {
                   Packet pkt = packet;
                   Player player;
                   if ((player = World.player) != null) {
                      int copper = pkt.readInt();
                      int spent = player.copper - copper;
                      player.copper = copper;
                      player.setStat(13, copper);
                      EquipView.refresh(player, (short) -1, false);
                      Popup.refreshAll();
                      String message = "\u8eab\u4e0a\u88c5\u5907\u5168\u90e8\u4fee\u7406\u6210\u529f!";
                      if (spent >= 0) {
                         message = new StringBuffer().append(message)
                               .append(TextFormat.format("\u5171\u82b1\u8d39%U\u94dc\u5e01",
                                     new StringBuffer().append(spent).append("").toString())).toString();
                      }

                      Toast.show(message);
                   }
                   break;
                }
                case 12027:
                   World.handleEquipData(packet);
                   break;
                case 12031: {
                   Packet pkt = packet;
                   short sceneId;
                   World.setSceneId(sceneId = packet.readShort());
                   break;
                }
                case 12043:
                   onPacket12043(packet);
                   break;
                case 12502:
                   onPacket12502(packet);
                   break;
                case 12503:
                case 12508: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showMessage(TextTable.getText(14), pkt.readString(), true);
                      if (GameState.screen == 55) {
                         BattleModule.close();
                      }
                   } else {

                      onPacket12504(pkt);
                   }
                   break;
                }
                case 12504:
                   onPacket12504(packet);
                   break;
                case 12506:
                   onPacket12506(packet);
                   break;
                case 12507:
                case 13501:
                case 15010: {
                   Packet pkt = packet;
                   byte status;

                   if ((status = packet.readByte()) != 0) {
                      String message;
                      ChatLog.addSystemMessage(message = pkt.readString(), true);
                   }
                   break;
                }
                case 12509: {
                   Packet pkt = packet;
                   Task task;
                   if (packet != null && (task = GameState.currentTask) != null) {
                      task.finish();
                   }
                   break;
                }
                case 12512:
                   StallModule.load(packet, false);
                   break;
                case 12515:
                   StallModule.close(false);
                   break;
                case 12516:
                   StallModule.update(packet);
                   break;
                case 12531:
                   MarketModule.handlePacket(packet);
                   break;
                case 13002:
                   onPacket13002(packet);
                   break;
                case 13502:
                   onPacket13502(packet);
                   break;
                case 13503:
                   onPacket13503(packet);
                   break;
                case 13504:
                   onPacket13504(packet);
                   break;
                case 13505:
                   onPacket13505(packet);
                   break;
                case 13506:
                   onPacket13506(packet);
                   break;
                case 13507:
                   onPacket13507(packet);
                   break;
                case 13508:
                   onPacket13508(packet);
                   break;
                case 13509:
                   onPacket13509(packet);
                   break;
                case 13510:
                case 13511:
                case 13512:
                case 13513:
                case 13514:
                case 13515:
                case 13550:
                   onPacket13510(packet);
                   break;
                case 13516:
                   onPacket13516(packet);
                   break;
                case 13517:
                   onPacket13517(packet);
                   break;
                case 13518:
                   onPacket13518(packet);
                   break;
                case 13519:
                   onPacket13519(packet);
                   break;
                case 13520:
                   onPacket13520(packet);
                   break;
                case 13521:
                   onPacket13521(packet);
                   break;
                case 13522:
                   onPacket13522(packet);
                   break;
                case 13523:
                   onPacket13523(packet);
                   break;
                case 13524:
                   onPacket13524(packet);
                   break;
                case 13525:
                   onPacket13525(packet);
                   break;
                case 13526:
                   onPacket13526(packet);
                   break;
                case 13527:
                   onPacket13527(packet);
                   break;
                case 13528:
                   onPacket13528(packet);
                   break;
                case 13529:
                   onPacket13529(packet);
                   break;
                case 13530:
                   onPacket13530(packet);
                   break;
                case 13531:
                   onPacket13531(packet);
                   break;
                case 13532:
                   onPacket13532(packet);
                   break;
                case 14003:
                case 14006:
                   onPacket14003(packet);
                   break;
                case 14004:
                case 14005:
                   onPacket14004(packet);
                   break;
                case 14011:
                   TaskModule.handleList(packet);
                   break;
                case 14014:
                   TaskModule.handleResult(packet);
                   break;
                case 14501:
                   onPacket14501(packet);
                   break;
                case 14502:
                   onPacket14502(packet);
                   break;
                case 14503:
                   onPacket14503(packet);
                   break;
                case 14504:
                   onPacket14504(packet);
                   break;
                case 14505:
                   onPacket14505(packet);
                   break;
                case 14506:
                   onPacket14506(packet);
                   break;
                case 14507:
                   onPacket14507(packet);
                   break;
                case 14508: {
                   Packet pkt = packet;
                   Player player;
                   if ((player = World.player) != null) {
                      if (World.storeData == null) {
                         World.storeData = new StoreData();
                      }

                      player.setStat(11, pkt.readInt());
                      player.setStat(12, pkt.readInt());
                      player.setStat(13, pkt.readInt());
                      byte mode;
                      ShopPanel.mode = mode = pkt.readByte();
                      Profession profession = null;
                      Unit partner;
                      if (player.hasPartner() && (partner = World.findUnit(player.getPartnerId())) != null) {
                         profession = Profession.of(partner.getProfessionId());
                      }

                      if (profession == null) {
                         profession = Profession.of(player.getProfessionId());
                      }

                      ShopPanel panel = null;
                      if (mode == 0) {
                         panel = ShopPanel.create(pkt, profession);
                      } else if (mode == 1) {
                         panel = ExchangePanel.create(pkt, profession);
                      }

                      GameState.showShop(panel, mode);
                   }
                   break;
                }
                case 14509: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      forwardPacket(14509, pkt);
                   }
                   break;
                }
                case 14510: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      pkt.rewind();
                      forwardPacket(14510, pkt);
                   }
                   break;
                }
                case 14511: {
                   Packet pkt = packet;
                   forwardPacket(14511, pkt);

                   ShopPanel shop = GameState.getShop();
                   ShopPanel.update(pkt, shop);
                   break;
                }
                case 14512:
                   forwardPacket(packet.getOpcode(), packet);
                   break;
                case 14513: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   }

                   forwardPacket(pkt.getOpcode(), pkt);
                   break;
                }
                case 14514: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      forwardPacket(14514, pkt);
                   }
                   break;
                }
                case 14515:
                   forwardPacket(14515, packet);
                   break;
                case 14516: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      forwardPacket(14516, pkt);
                   }
                   break;
                }
                case 14517: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showAlert(pkt.readString());
                   } else {

                      pkt.rewind();
                      forwardPacket(14517, pkt);
                   }
                   break;
                }
                case 14518:
                   SkillModule.handleList(packet);
                   break;
                case 14519:
                   SkillModule.handleResult(packet);
                   break;
                case 14523: {
                   Packet pkt = packet;
                   if (packet != null) {
                      boolean won = pkt.readBoolean();
                      int honor = pkt.readInt();
                      Player player;
                      if ((player = World.player) != null) {
                         player.honorPoints += honor;
                      }

                      Object unused = null;
                      String message;
                      if (!won) {
                         message = TextFormat.format("\u5c3d\u7ba1\u4f60\u5728\u8fd9\u573a\u6218\u5f79\u4e2d\u6709\u7740\u51fa\u5f69\u7684\u8868\u73b0\uff0c\u4f46\u8fd9\u5e76\u4e0d\u8db3\u4ee5\u5f71\u54cd\u6218\u5c40\uff0c\u6218\u6597\u5931\u8d25\u4e86\uff0c\u602a\u7269\u5927\u519b\u653b\u9677\u4e86\u6211\u4eec\u7684\u57ce\u6c60\u3002\n\u672c\u573a\u6218\u5f79\u83b7\u5f97/c00FF00\u8363\u8a89\u79ef\u5206%U/p",
                               (new StringBuffer()).append(honor).append("").toString());
                      } else {

                         message = TextFormat.format("\u7531\u4e8e\u4f60\u5728\u8fd9\u573a\u6218\u5f79\u4e2d\u7684\u51fa\u5f69\u8868\u73b0\uff0c\u4f60\u4eec\u7684\u519b\u961f\u51fb\u9000\u4e86\u602a\u7269\u5927\u519b\uff01\u6218\u6597\u80dc\u5229\u4e86\uff0c\u6240\u6709\u53c2\u6218\u7684\u73a9\u5bb6\u5747\u83b7\u5f972\u500d\u79ef\u5206\uff01\n\u672c\u573a\u6218\u5f79\u83b7\u5f97/c00FF00\u8363\u8a89\u79ef\u5206%U/p",
                               (new StringBuffer()).append(honor).append("").toString());
                      }

                      GameState.showNotice(TextTable.getText(15), message);
                   }
                   break;
                }
                case 14526:
                   BattleModule.handleInfo(packet);
                   break;
                case 14529:
                   BattleModule.handleResult(packet);
                   break;
                case 14535:
                   forwardPacket(14535, packet);
                   break;
                case 14540:
                   BattleModule.handleStart(packet);
                   break;
                case 14542: {
                   Packet pkt = packet;
                   if (packet != null && GameState.warRecord != null) {
                      if (GameState.warRecord.read(pkt)) {
                         PanelHost host;
                         if (GameState.warRecord.view != null && (host = GameState.warRecord.view.getHost()) != null) {
                            host.attach(GameState.warRecord);
                            Popup.setShown(GameState.warRecord.view, false);
                         }
                      } else {

                         WarModule.setActive(false);
                      }
                   }
                   break;
                }
                case 14545: {
                   Packet pkt = packet;
                   Player player;
                   if (packet != null && (player = World.player) != null) {
                      boolean started = pkt.readBoolean();
                      player.warState = pkt.readByte();
                      if (started) {
                         WarModule.setActive(true);
                         Popup.open(Screens.war);
                      }
                   }
                   break;
                }
                case 14547:
                   WarModule.load(false, packet);
                   break;
                case 14548:
                   WarModule.update(packet);
                   break;
                case 14555:
                   PetModule.handlePacket(packet);
                   break;
                case 15001:
                case 15002:
                case 15003:
                case 15005:
                case 15006:
                case 15007:
                case 15008:
                case 15011:
                case 15013:
                case 15014:
                case 15015:
                case 15020:
                case 15021:
                case 15022:
                case 15034:
                case 15077:
                   onPacket15001(packet);
                   break;
                case 15004:
                   onPacket15004(packet);
                   break;
                case 15027: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      readCommonData(pkt);
                      int score = pkt.readInt();
                      Player player;
                      if ((player = World.player) != null) {
                         player.warScore = score;
                      }

                      forwardPacket(pkt.getOpcode(), pkt);
                   }
                   break;
                }
                case 15035: {
                   Packet pkt = packet;
                   int countryId = pkt.readInt();
                   String countryName = pkt.readString();
                   byte rank = pkt.readByte();
                   Unit self;
                   (self = World.player).setCountryId(countryId);
                   self.setCountryName(countryName);
                   self.setCountryRank(rank);
                   Object unused = null;
                   String message;
                   if (countryId > 0) {
                      message = ColorText.wrap(TextFormat.format("\u4f60\u6210\u529f\u52a0\u5165\u56fd\u5bb6%U\uff01", countryName), 65280);
                   } else {

                      message = ColorText.wrap("\u4f60\u5df2\u7ecf\u88ab\u8e22\u51fa\u56fd\u5bb6\uff01", 16711680);
                   }

                   ChatLog.addSystemMessage(message, true);
                   break;
                }
                case 15039: {
                   Packet pkt = packet;
                   byte status;
                   if ((status = packet.readByte()) < 0) {
                      Popup.showTip(pkt.readString());
                   } else {

                      CountryWar war;
                      if (!(war = new CountryWar()).init(pkt)) {
                         Popup.showTip("\u8fdb\u5165\u56fd\u6218\u521d\u59cb\u5316\u5931\u8d25\uff01");
                      } else {

                         GameState.countryWar = war;
                         World.setState(50);
                      }
                   }
                   break;
                }
                case 15040:
                   CountryWar.update(packet);
                   break;
                case 15043:
                   CountryWar.finish(packet);
                   break;
                case 15501:
                   onPacket15501(packet);
                   break;
                case 15502:
                   onPacket15502(packet);
                   break;
                case 15503:
                   onPacket15503(packet);
                   break;
                case 15504:
                   onPacket15504(packet);
                   break;
                case 15506:
                   onPacket15506(packet);
                   break;
                case 15507:
                   onPacket15507(packet);
                   break;
                case 15508:
                   onPacket15508(packet);
                   break;
                case 15509:
                   onPacket15509(packet);
                   break;
                case 15510:
                   onPacket15510(packet);
                   break;
                case 15511:
                   onPacket15511(packet);
                   break;
                case 15512:
                   onPacket15512(packet);
                   break;
                case 15513:
                   GiftModule.handlePacket(packet);
                   break;
                case 16019:
                   World.handleExtraData(packet);
                }
             } catch (Exception e) {
                Popup.showAlert("\u8bf7\u68c0\u67e5\u7248\u672c\u662f\u5426\u6700\u65b0\u6216\u8005\u8054\u7cfb\u5ba2\u670d\uff01\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000\n\u90ae\u7bb1:service@support.example");
             }
          }
       }
    }

}
