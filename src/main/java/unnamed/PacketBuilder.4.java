package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PacketBuilder
{
	public static String statusText;
	public static byte stateIdle = 0;
	public static byte STATE_ERROR = 1;
	public static byte STATE_LOGGED_IN = 2;
	public static byte defaultRole = stateIdle;
	public static boolean connecting = false;
	public static int counter = 0;
	private static Packet pendingPacket = null;
	public static long lastTime;
	public static NetSession session = null;
	private static Vector actionQueue = new Vector();
	private static boolean active = true;

	private static final void handleTeamJoin(Packet packet)
	{
		int num1 = packet.readInt();
		int id;
		Actor djMember;
		if ((djMember = GameWorld.getActor(id = packet.readInt())) == null)
			return;
		Actor djSelf = GameWorld.getActor(num1);
		boolean sameTeam;
		if ((sameTeam = djMember.addMember(djSelf)) && Actor.sameSlot(GameWorld.hero, djMember))
		{
			int num2 = GameWorld.getPlayerId();
			UiManager.showMessageScreen();
			String team1 = (djSelf != null) ? ((num1 == num2) ? TextTable.getText(214) : RichText.wrapColor(djSelf.getName(), 65280)) : "\u961f\u5458"; // 队员
			String team2 = (djMember != null) ? ((id == num2) ? TextTable.getText(214) : RichText.wrapColor(djMember.getName(), 65280)) : "\u961f\u957f"; // 队长
			String msg = GameUtil.fillTemplate("%U\u5df2\u7ecf\u52a0\u5165%U\u7684\u961f\u4f0d", new String[] { team1, team2 });
			ChatBox.sendText(msg, true);
		}
	}

	private static final void handleTeamLeave(Packet packet)
	{
		int id1 = packet.readInt();
		int id2 = packet.readInt();
		byte posX = packet.readByte();
		byte posY = packet.readByte();
		Actor djMember = GameWorld.getActor(id1);
		Actor djLeader = GameWorld.getActor(id2);
		boolean sameTeam = Actor.sameSlot(GameWorld.hero, djMember);
		if (djMember != null) djMember.removeUnitById(id2);
		if (djLeader != null) djLeader.setGridPos(posX, posY);
		if (sameTeam)
		{
			int num = GameWorld.getPlayerId();
			UiManager.showMessageScreen();
			String team1 = (djLeader != null) ? ((id2 == num) ? TextTable.getText(214) : RichText.wrapColor(djLeader.getName(), 65280)) : "\u961f\u5458"; // 队员
			String team2 = (djMember != null) ? ((id1 == num) ? TextTable.getText(214) : RichText.wrapColor(djMember.getName(), 65280)) : "\u961f\u957f"; // 队长
			String msg = GameUtil.fillTemplate("%U\u5df2\u7ecf\u79bb\u5f00%U\u7684\u961f\u4f0d", new String[] { team1, team2 });
			ChatBox.sendText(msg, true);
		}
	}

	private static final void handleTextResult(Packet packet)
	{
		byte result;
		if ((result = packet.readByte()) != 0)
		{
			UiManager.openPopup(packet.readString());
		}
		else
		{
			setLastPacket(13507, packet);
		}
	}

	private static final void handleMemberRemove(Packet packet)
	{
		int id;
		GameWorld.handleMonsterDeath(id = packet.readInt());
		refreshTeamLinks(packet);
	}

	private static final void handleMemberDelete(Packet packet)
	{
		int id;
		GameWorld.handleMonsterDeath(id = packet.readInt());
	}

	private static final void handleNoticeReply(Packet packet)
	{
		byte result;
		if ((result = packet.readByte()) != 0)
		{
			UiManager.openWindowWithFlag(TextTable.getText(14), packet.readString(), true);
		}
		else
		{
			setLastPacket(13506, packet);
		}
	}

	public static void applyStateChange(Packet packet)
	{
		Role hero;
		if ((hero = GameWorld.hero) == null)
			return;
		int id = packet.readInt();
		int shownId = id;
		if (Unit2Util.isIdRange10000To15000(id))
			shownId = packet.readShort();
		GameWorld.displayMapId = (short) shownId;
		hero.setGridPos(packet.readByte(), packet.readByte());
		int flags = packet.readInt();
		boolean hasHeroState = (flags & 2) != 0;
		// every set bit of flags is followed by its own block of data, lowest bit first
		for (int b = 0; b < 32; ++b)
		{
			int mask = flags & (1 << b);
			if (mask != 0)
			{
				switch(mask)
				{
					case 2:
						readHeroState(packet, hero);
						break;
					case 4:
						hero.statusData = packet.readBytes();
						break;
					case 8:
					{
						if (hero != null)
						{
							hero.slots = new Slot[10];
							byte slotCount = packet.readByte();
							for (int i = 0; i < slotCount; i++)
							{
								hero.addSlot(Slot.fromBytes(packet.readBytes()));
							}
						}
						break;
					}
					case 16:
					{
						Vector gears = readGearList(packet);
						GearSet gearSet;
						if ((gearSet = hero.gearSet) == null)
						{
							gearSet = new GearSet(hero);
							hero.gearSet = gearSet;
						}
						else
						{
							gearSet.clear();
						}
						gearSet.setItems(gears);
						GameWorld.refreshHero();
						break;
					}
					case 32:
						hero.skills = readSkillList(packet, true);
						break;
					case 64:
					{
						if (GameWorld.getMapId() != id)
						{
							GameWorld.clearMap();
						}
						short actorCount = packet.readShort();
						Actor[] actors = new Actor[actorCount];
						for (int i = 0; i < actorCount; i++)
						{
							actors[i] = readUnitState(packet, new Actor((byte) 3));
						}
						Hashtable table = new Hashtable();
						for (int i = 0; i < actors.length; i++)
						{
							Actor actor;
							if ((actor = actors[i]) != null)
							{
								Actor previous;
								if ((previous = GameWorld.getActor(actor.getId())) != null)
								{
									// keep what was already loaded for an actor that stays on the map
									actor.setLook(previous.getLook());
									Look look;
									if (previous.getPet() != null && actor.getPet() != null && (look = previous.getPet().getLook()) != null
											&& previous.getPet().getTypeId() == actor.getPet().getTypeId())
									{
										actor.getPet().setLook(look);
										actor.getPet().refreshLook();
									}
								}
								table.put(new Integer(actor.getId()), actor);
							}
						}
						GameWorld.actors = table;
						for (int i = 0; i < actors.length; i++)
						{
							Actor actor;
							if ((actor = actors[i]) != null)
							{
								if (actor.getPet() != null && actor.getPet().getLook() == null)
								{
									AssetLoader.request(64, actor);
								}
								if (actor.getLook() == null)
								{
									AssetLoader.request(32, actor);
								}
							}
						}
						hero.onActorsLoaded();
						refreshTeamLinks(packet);
						int targetId;
						if ((targetId = hero.getTargetId()) > 0)
						{
							Actor target;
							if ((target = GameWorld.getActor(targetId)) != null && target.needsRefresh())
							{
								if (target.getId() == GameWorld.getPlayerId())
								{
									target.refresh();
								}
								else
								{
									AssetLoader.request(32, target);
								}
							}
						}
						else if (hero.needsRefresh())
						{
							hero.refresh();
						}
						break;
					}
					case 256:
					case 512:
					{
						GameMap map = loadMapData(packet.readBytes(), packet.readString(), packet.readString(), id);
						MapStyle.apply(packet.readByte());
						if (map != null)
						{
							map.inherit(GameWorld.currentMap);
						}
						GameWorld.currentMap = map;
						if (hasHeroState)
						{
							GameWorld.setGameState(16);
						}
						else
						{
							GameWorld.setGameState(15);
						}
						break;
					}
					case 1024:
					{
						byte[] script = packet.readBytes();
						try
						{
							if (script.length > 0)
							{
								script = Decompressor.decompress(script);
							}
						}
						catch (Exception ex)
						{
							script = null;
						}
						GameWorld.setMapScripts(MapScript.parseAll(script));
						GameWorld.onMapScriptsChanged();
						SceneRefresher.refresh(false, true);
						break;
					}
					case 2048:
						readCharacterProfiles(packet);
						break;
					case 4096:
						if (readUnits(packet))
						{
							readScriptBranches(packet);
						}
						break;
					case 8192:
						loadImageBatch(packet);
						break;
					case 16384:
					{
						String mapName = packet.readString();
						GameMap map;
						if ((map = GameWorld.currentMap) != null && mapName != null)
						{
							map.name = mapName;
						}
						GameWorld.mapPrimaryValue = packet.readInt();
						GameWorld.mapSecondaryValue = packet.readInt();
						break;
					}
					case 32768:
					{
						GameWorld.regionId = packet.readInt();
						String mapName = packet.readString();
						GameWorld.mapPrimaryValue = packet.readInt();
						GameWorld.mapSecondaryValue = packet.readInt();
						GameWorld.mapPrimaryMode = packet.readByte();
						GameWorld.mapSecondaryMode = packet.readByte();
						GameMap map;
						if ((map = GameWorld.currentMap) != null && mapName != null)
						{
							map.name = mapName;
						}
						break;
					}
					case 65536:
						MainCanvas.noticeText = packet.readString();
						MainCanvas.showNotice("\u6e38\u620f\u516c\u544a", MainCanvas.noticeText); // 游戏公告
						break;
					case 1048576:
					{
						Vector quickList = Skill.readList(packet);
						boolean hasDetail = packet.readBoolean();
						Role pet = (Pet) hero.getPet();
						if (hasDetail)
						{
							hero.quickDetail = Skill.readDetail(packet);
							if (null != pet)
							{
								pet.quickDetail = hero.quickDetail;
							}
						}
						else
						{
							hero.quickDetail = null;
							if (null != pet)
							{
								pet.quickDetail = null;
							}
						}
						hero.quickList = quickList;
						break;
					}
					case 4194304:
						if (packet.readBoolean())
						{
							ActivityInfo.read(packet);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private static final GameMap loadMapData(byte[] body, String mapName, String province, int mapId)
	{
		TextTable.load(province);
		if (body != null && body.length > 0)
		{
			try
			{
				body = Decompressor.decompress(body);
			}
			catch (Exception ex)
			{
			}
			ByteArrayInputStream buffer = new ByteArrayInputStream(body);
			DataInputStream buffer2 = new DataInputStream(buffer);
			try
			{
				GameMap map;
				if ((map = GameMap.readFrom(buffer2)) != null)
				{
					map.setLayer(mapId);
					map.name = mapName;
				}
				return map;
			}
			catch (Exception ex2)
			{
				return null;
			}
			finally
			{
				StreamUtil.closeQuietly(buffer);
				StreamUtil.closeQuietly(buffer2);
			}
		}
		GameMap map = new GameMap();
		map.setLayer(mapId);
		map.name = mapName;
		return map;
	}

	private static final void loadImageBatch(Packet packet)
	{
		int count = packet.readByte() & 0xFF;
		int size = 0;
		for (int i = 0; i < count; ++i)
		{
			int id = packet.readShort() & 0xFFFF;
			byte[] data;
			if ((data = packet.readBytes()).length > 0)
			{
				size += data.length;
				ResourceLoader.byteCache.put(new Integer(id), data);
			}
		}
		if (active && size >= 28000)
		{
			active = false;
			MainCanvas.showNotice(null, "跳图加载资源过大，建议在/cffff00'系统'/p->/cffff00'游戏设置'/p->/cffff00'画面设置'/p里"
					+ "将/cffff00<地图资源>/p设置为/cffff00简单/关闭/p，既省流量又流畅！");
		}
	}

	public static boolean readUnits(Packet packet)
	{
		byte count;
		if ((count = packet.readByte()) <= 0)
			return false;
		for (int i = 0; i < count; ++i)
		{
			SceneUnit unit;
			SceneUnit.readFields(unit = new SceneUnit(), packet);
			GameWorld.registerUnit(unit);
		}
		return true;
	}

	public static void readScriptBranches(Packet packet)
	{
		byte skillCount = packet.readByte();
		Vector skills = new Vector();
		for (int i = 0; i < skillCount; ++i)
		{
			skills.addElement(Skill.read(packet));
		}
		byte branchCount = packet.readByte();
		for (int i = 0; i < branchCount; ++i)
		{
			ScriptBranch branch = ScriptBranch.read(packet, skills);
			SceneUnit unit;
			if ((unit = GameWorld.getUnit(branch.id)) != null)
			{
				unit.applyBranch(branch);
			}
		}
	}

	public static void readCharacterProfiles(Packet packet)
	{
		byte count = packet.readByte();
		for (int i = 0; i < count; ++i)
		{
			GameWorld.registerProfile(CharacterProfile.decode(packet));
		}
	}

	public static void readHeroState(Packet packet, Role hero)
	{
		if (hero == null)
		{
			hero = new Role();
		}
		hero.clearState();
		Role.decodeInto(packet, hero);
		hero.setPet(Pet.readPet(packet, hero));
		byte hirelingCount = packet.readByte();
		for (int i=0; i<hirelingCount; ++i)
		{
			Item hireling = new Item();
			hireling.itemId = packet.readShort();
			hireling.expireTime = System.currentTimeMillis() + packet.readInt();
			Item.readDetails(hireling, packet);
			hireling.setPairedItem(Item.readDetails(new Item(), packet));
			hero.addEquipment(hireling);
		}
		boolean hasDragon = packet.readBoolean();
		if (hasDragon)
		{
			hero.setFlagBits(true, 8192);
		}
		hero.notifyChange();
		UiManager.refreshHeroPanel();
		GameWorld.refreshHero();
	}

	private static Actor readUnitState(Packet packet, Actor unit)
	{
		Actor.readFrom(packet, unit);
		unit.setPet(Pet.readPet(packet, unit));
		byte equipCount = packet.readByte();
		for (int i = 0; i < equipCount; ++i)
		{
			Item equip = new Item();
			equip.itemId = packet.readShort();
			Item.readBrief(packet, equip);
			equip.setPairedItem(Item.readBrief(packet, new Item()));
			unit.addEquipment(equip);
		}
		unit.setCaption(packet.readString());
		unit.setSub(packet.readInt());
		unit.setPower(packet.readShort());
		return unit;
	}

	private static final void refreshTeamLinks(Packet packet)
	{
		short count = packet.readShort();
		boolean containsSelf = false;
		int playerId = GameWorld.getPlayerId();
		for (int i = 0; i < count; ++i)
		{
			int leaderId;
			Actor leader = GameWorld.getActor(leaderId = packet.readInt());
			byte memberCount = packet.readByte();
			for (int j = 0; j < memberCount; ++j)
			{
				int memberId;
				Actor member = GameWorld.getActor(memberId = packet.readInt());
				if (leader != null)
				{
					leader.addMember(member);
					if (leaderId == playerId || memberId == playerId)
					{
						containsSelf = true;
					}
				}
			}
		}
		if (containsSelf)
		{
			UiManager.showMessageScreen();
		}
	}

	public static Vector readGearList(Packet packet)
	{
		short count = packet.readShort();
		Vector gears = new Vector();
		for (int i = 0; i < count; ++i)
		{
			gears.addElement(Gear.decodeFull(packet));
		}
		return gears;
	}

	public static Vector readSkillList(Packet packet, boolean withLevel)
	{
		short count = packet.readShort();
		Vector skills = new Vector();
		for (int i = 0; i < count; ++i)
		{
			Skill skill = Skill.read(packet);
			if (withLevel)
			{
				skill.level = packet.readByte();
			}
			skills.addElement(skill);
		}
		return skills;
	}

	private static RoleProfile readPlayerProfile(Packet packet)
	{
		RoleProfile profile = new RoleProfile();
		profile.setId(packet.readInt());
		profile.setName(packet.readString());
		profile.setSex(packet.readByte());
		profile.setJob(packet.readByte());
		profile.setRace(packet.readByte());
		profile.setLevel(packet.readByte());
		profile.setTitle(packet.readString());
		profile.setHeadId(packet.readInt());
		profile.setBodyId(packet.readInt());
		profile.setWeaponId(packet.readInt());
		profile.setFlags(packet.readInt());
		if (profile.hasFlag(4))
		{
			profile.setDeadline(System.currentTimeMillis() + packet.readShort() * 60000);
		}
		if (profile.hasFlag(512))
		{
			boolean flag = packet.readBoolean();
			if (!flag)
			{
				profile.setFlag(true, 512);
				profile.setDeadline(System.currentTimeMillis() + packet.readShort() * 60000);
				profile.setNote(packet.readString());
			}
		}
		if (profile.hasFlag(1024))
		{
			profile.setMarked((byte) 1);
		}
		if (profile.hasFlag(524288))
		{
			profile.setSpecial((byte)1);
		}
		return profile;
	}

	private static Packet buildMapIdPacket()
	{
		Packet packet;
		(packet = new Packet(16001)).writeShort((short) GameWorld.getMapId());
		return packet;
	}

	public static Packet buildHandshakePacket(byte b)
	{
		Packet packet;
		(packet = new Packet(5000)).writeShort((short) 1000);
		packet.writeInt(320200);
		packet.writeInt(GameWorld.clientCode);
		packet.writeByte((byte) 0);
		packet.writeString(GameWorld.channelId);
		packet.writeByte(b);
		packet.writeByte((byte) 1);
		return packet;
	}

	public static Packet buildAccountPacket(String userName, String password)
	{
		Packet packet = new Packet(5002);
		packet.writeString(userName);
		packet.writeString(password);
		packet.writeString(GameWorld.channelId);
		packet.writeString("");
		packet.writeByte((byte) 0);
		packet.writeByte((byte) 0);
		return packet;
	}

	public static Packet buildAccountQueryPacket()
	{
		Packet packet;
		return (packet = new Packet(5007));
	}

	public static Packet buildConnectPacket()
	{
		Packet packet;
		(packet = new Packet(1)).writeInt(GameWorld.accountId);
		packet.writeInt(GameWorld.accountKey);
		packet.writeByte((byte) 0);
		packet.writeInt(320200);
		packet.writeByte((byte) 1);
		return packet;
	}

	public static Packet buildRoleListPacket()
	{
		Packet packet;
		return (packet = new Packet(10001));
	}

	public static Packet buildCreateRolePacket(RoleProfile profile)
	{
		if (profile == null)
		{
			return null;
		}
		byte sex = profile.getSex();
		byte job = profile.getJob();
		byte race = profile.getRace();
		int headId = profile.getHeadId();
		int bodyId = profile.getBodyId();
		int weaponId = profile.getWeaponId();
		String name = profile.getName();
		Packet packet;
		(packet = new Packet(10002)).writeByte(sex);
		packet.writeByte(job);
		packet.writeByte(race);
		packet.writeInt(headId);
		packet.writeInt(bodyId);
		packet.writeInt(weaponId);
		packet.writeString(name);
		return packet;
	}

	public static Packet buildEnterRolePacket(int playerId)
	{
		Packet packet;
		(packet = new Packet(10003)).writeInt(playerId);
		return packet;
	}

	public static Packet buildDeleteRolePacket(int playerId)
	{
		Packet packet;
		(packet = new Packet(10004)).writeInt(playerId);
		return packet;
	}

	public static Packet buildNameCheckPacket(String name)
	{
		Packet packet;
		(packet = new Packet(16006)).writeString(name);
		return packet;
	}

	public static Packet buildGameLoginPacket(int playerId, String name)
	{
		int clientId = DeviceInfo.getClientId();
		Packet packet;
		(packet = new Packet(2)).writeInt(playerId);
		packet.writeInt(5308478);
		packet.writeInt(clientId);
		packet.writeString("");
		packet.writeByte((byte) 1);
		packet.writeString(name);
		String s = "";
		String s2 = "";
		packet.writeString(s);
		packet.writeString(s2);
		return packet;
	}

	public static Packet buildExitPacket(byte b)
	{
		Packet packet;
		(packet = new Packet(3)).writeByte(b);
		return packet;
	}

	public static Packet buildRegisterPacket(String name, String address, String alias, String edition, String mac, int timeout)
	{
		Packet packet;
		(packet = new Packet(5001)).writeString(name);
		packet.writeString(address);
		packet.writeString(alias);
		packet.writeString(GameWorld.deviceName);
		packet.writeString("");
		packet.writeString(edition);
		packet.writeString(mac);
		packet.writeInt(timeout);
		return packet;
	}

	public static Packet buildFullStateRequest()
	{
		int flags = 5243006;
		if (GameWorld.getMapScripts() == null)
		{
			flags |= 1024;
		}
		return buildStateRequest(flags, true);
	}

	public static Packet buildStateRequest(int bitmask, boolean flag)
	{
		Packet packet = new Packet(10503);
		packet.writeShort((short) GameWorld.getMapId());
		packet.writeBoolean(flag);
		packet.writeInt(bitmask);
		short[] arr = null;
		if ((bitmask & 8192) != 0)
		{
			arr = ResourceLoader.getCachedIds();
		}
		if (arr == null)
		{
			packet.writeByte((byte) 0);
		}
		else
		{
			packet.writeByte((byte) arr.length);
			for (int i = 0; i < arr.length; ++i)
			{
				packet.writeShort(arr[i]);
			}
		}
		packet.writeByte((byte) 0);
		return packet;
	}

	public static Packet buildMapQueryPacket(int playerId)
	{
		Packet packet;
		(packet = new Packet(10517)).writeShort((short) playerId);
		return packet;
	}

	public static Packet buildJumpPacket(int playerId, byte mapIdA, byte mapIdB, int duration)
	{
		Packet packet;
		(packet = new Packet(10506)).writeShort((short) playerId);
		packet.writeByte(mapIdA);
		packet.writeByte(mapIdB);
		packet.writeInt(64);
		return packet;
	}

	public static Packet buildTeamPacket(int skillId, int targetId)
	{
		Packet packet;
		(packet = new Packet(10510)).writeInt(skillId);
		packet.writeInt(64);
		return packet;
	}

	public static Packet buildTeamActionPacket(int playerId)
	{
		Packet packet;
		(packet = new Packet(10511)).writeInt(playerId);
		return packet;
	}

	private static final void handleServerMessage(Packet packet)
	{
		byte type;
		if ((type = packet.readByte()) < 0)
		{
			String message;
			TipManager.addTip(RichText.wrapColor(message = packet.readString(), 16711680));
		}
		else
		{
			setLastPacket(packet.getCommand(), packet);
		}
	}

	public static Packet buildNotePacket(int flag, String data)
	{
		Packet packet;
		(packet = new Packet(10513)).writeInt(flag);
		packet.writeString(data);
		return packet;
	}

	public static Packet buildReplyPacket(int id, String data)
	{
		Packet packet;
		(packet = new Packet(10514)).writeInt(id);
		packet.writeString(data);
		return packet;
	}

	public static Packet buildTeamQueryPacket(int data)
	{
		Packet packet;
		(packet = new Packet(10512)).writeInt(data);
		return packet;
	}

	private static final void handleNoticeDispatch(Packet packet)
	{
		byte ok;
		if ((ok = packet.readByte()) < 0)
		{
			UiManager.showAlert(packet.readString());
		}
		else
		{
			setLastPacket(packet.getCommand(), packet);
		}
	}

	private static final void handleRoleChange(Packet packet)
	{
		int mapId = packet.readInt();
		if (GameWorld.getMapId() == mapId)
		{
			defaultRole = STATE_LOGGED_IN;
		}
	}

}
