/*
 * One class serves as the challenge screen's state, as a list entry, as a stage node and as a
 * sub-stage node, and each use fills its own group of fields. refresh sends request 12517, parses
 * the header and entries into MainCanvas.challengeState, and either builds screen 173 on the first
 * load or updates the existing one. challenge, clearCooldown and addAttempt each confirm with the
 * user, check the lock and funds, and send a blocking request. Each then applies the reply to the
 * player and calls refresh(true) so the list shows the server's new values.
 */
package unnamed;

import java.util.Vector;

public final class ChallengeState {

  private int challengeId;
  public String name;
  public byte attemptsLeft;
  /**
   * Absolute time in milliseconds; 0 or less means no cooldown.
   */
  public long cooldownEnd;
  public int rank;
  public int maxLevel;
  private short addAttemptCost;
  public short price;
  private short clearCooldownCost;
  public short bonusPrice;
  public int power;
  public int portraitId;
  public int profession;
  public int vipLevel;
  public byte tier;
  public boolean refreshable;
  private byte dailyAddLimit;
  public boolean hasMessage;
  private String message;

  /**
   * Screen built for id 173 on the first load; refresh(true) updates it through its renderer.
   */
  public ScreenBuilder player;
  /**
   * Entries read by readChallenge, replaced on every refresh.
   */
  public Vector children;

  public byte stageType;
  public byte stageLevel;
  public int mapX;
  public int mapY;
  public byte subType;
  public int subId;
  public int subLevel;
  public int subReward;

  /**
   * Filled only on stage nodes built by challenge.
   */
  public Vector subStages;
  public Vector drops;

  public int[][] grid = new int[2][2];

  // Loads the challenge list, or refreshes the one already open
  public static void refresh(boolean refresh) {
    // Refresh mode needs a state that is already open; without one nothing is sent.
    if (refresh && null == MainCanvas.challengeState) return;
    if (false == PacketBuilder.sendBlocking(new PacketBuffer(12517))) return;

    PacketBuffer packet = PacketBuilder.getLastPacket();
    if (null == packet) return;

    byte resultCode;
    // A negative result code means the next field is error text instead of data.
    if ((resultCode = packet.readByte()) < 0) {

      ScreenBuilder.showAlert(packet.readString());
      return;
    }

    ChallengeState challengeState = MainCanvas.challengeState;
    if (false == (refresh)) {

      challengeState = new ChallengeState();
    }
    challengeState.children = new Vector();

    challengeState.attemptsLeft = packet.readByte();

    long cooldownRemaining;
    cooldownRemaining = packet.readLong();
    if (cooldownRemaining > 0) {

      // Turns the remaining duration into an absolute time with a 4000 ms margin; for example,
      // 60000 remaining at time T gives T+64000. Zero or negative values are kept as they are.
      cooldownRemaining += System.currentTimeMillis() + 4000L;
    }
    challengeState.cooldownEnd = cooldownRemaining;
    challengeState.rank = packet.readInt();
    challengeState.power = packet.readInt();
    challengeState.maxLevel = packet.readInt();
    challengeState.addAttemptCost = packet.readShort();
    challengeState.price = packet.readShort();
    challengeState.clearCooldownCost = packet.readShort();
    challengeState.bonusPrice = packet.readShort();
    challengeState.dailyAddLimit = packet.readByte();

    // The count is a signed byte, so a value above 127 reads as negative and the loop is skipped;
    // otherwise it runs exactly count times.
    int milestoneCount = (int) packet.readByte();
    for (int i = 0; milestoneCount - 1 >= i; i++) {

      ChallengeState milestone;
      milestone = readChallenge(packet);
      if (null != milestone) {

        challengeState.children.addElement(milestone);
      }
    }

    if (refresh) {

      if (null != challengeState.player) {

        PageNavigator tabInfo;
        tabInfo = challengeState.player.getRenderer();
        if (null != tabInfo) {

          tabInfo.setChallengeState(challengeState);
          tabInfo.setAllItems(challengeState.children);

          tabInfo.refresh();

          ScreenBuilder.fillChallengeList(challengeState.player, challengeState.children);
        }
      }

      // A pending message is shown once and then cleared, so a later refresh does not repeat it.
      if (challengeState.hasMessage) {

        ScreenBuilder.showAlert(challengeState.message);

        challengeState.hasMessage = false;
        challengeState.message = "";
      }
    } else {

      challengeState.player = ScreenBuilder.forId(173);
      challengeState.player.initHandler();

      PageNavigator tabInfo;
      tabInfo = PageNavigator.create(challengeState.player);

      tabInfo.setChallengeState(challengeState);
      tabInfo.mode = 1;

      ScrollList listWidget;
      // If the list widget is missing, the method returns before the state is stored or the screen
      // is pushed.
      if ((listWidget = challengeState.player.getListChild(17307)) == null) return;
      tabInfo.setAllItems(challengeState.children);

      tabInfo.setPageSize(listWidget.getChildCount());

      challengeState.player.layout();
      tabInfo.setFlag(true, 2);
      tabInfo.setFlag(true, 4);

      // Stored before the screen is pushed so that later refresh(true) calls find it.
      MainCanvas.challengeState = challengeState;

      GameActions.requestState(68);

      ScreenBuilder.push(challengeState.player);
      tabInfo.refresh();
    }
  }

  // Reads one challenge entry
  public static ChallengeState readChallenge(PacketBuffer packet) {
    if (null == packet) return null;

    ChallengeState challengeState;
    challengeState = new ChallengeState();

    challengeState.challengeId = packet.readInt();
    challengeState.name = packet.readString();
    challengeState.rank = packet.readInt();
    challengeState.maxLevel = packet.readInt();
    challengeState.power = packet.readInt();
    challengeState.portraitId = packet.readInt();
    challengeState.profession = packet.readInt();
    challengeState.vipLevel = packet.readInt();
    challengeState.tier = packet.readByte();
    challengeState.refreshable = packet.readBoolean();

    return challengeState;
  }

  // Starts a challenge, then reads the battle setup and the rewards
  static public void challenge(ChallengeState challengeState, int refreshCost) {
    if (null == challengeState) return;

    Hero hero = GameActions.player;
    if (null == hero) return;

    // Only refreshable entries with a positive cost ask for confirmation. The cost is shown in
    // green when goldB covers it and red otherwise, and only a dialog result of 10 continues.
    if (challengeState.refreshable && refreshCost > 0) {

      short resultCode;
      if ((resultCode = ScreenBuilder.showMessageBox("刷新列表",
        GameUtil.fillPlaceholder("超前挑战需要消耗%U金叶，是否继续？",
        ColorText.wrapColor("" + refreshCost, hero.goldB >= refreshCost ? 0xFF00 : 0xFF0000)),
        0x02 | 0x01)) != 8 + 1 + 1) return;

      if (!Hero.canAfford(0, refreshCost, 0, false)) return;
    }

    if (!SecurityQuestion.verifyLock()) return;

    {
      PacketBuffer packet = new PacketBuffer(12522);

      packet.writeInt(challengeState.challengeId);
      if (false == PacketBuilder.sendBlocking(packet)) return;
    }

    PacketBuffer packet = PacketBuilder.getLastPacket();
    if (null == packet) return;

    byte resultCode;
    if ((resultCode = packet.readByte()) < 0) {
      ScreenBuilder.showAlert(packet.readString());
      return;
    }

    // The reply fields must be read in this exact order: two gold values, then one int that is
    // discarded.
    hero.goldA = packet.readInt();
    hero.goldB = packet.readInt();
    packet.readInt();

    byte enemyCount = packet.readByte();
    byte borderIndex = packet.readByte();
    byte perspective = packet.readByte();

    // Added to the current time to give the battle deadline in milliseconds.
    int showTurn = packet.readInt();
    int rapidTurn = packet.readInt();
    int rapidCount = packet.readInt();
    // Enemies are placed by their own slot number, so each slot must lie within 0 to 33.
    Hero[] enemies = new Hero[34];
    // The loop uses this second count byte, not enemyCount.
    byte enemyCountAgain = packet.readByte();
    for (int i = 0; i < enemyCountAgain; i++) {

      Hero enemy;
      if ((enemy = PacketBuilder.readCharacter(packet)) != null) {

        enemies[enemy.slot] = enemy;
      }
    }

    BattleController battleField;
    battleField = BattleController.createBattle(0, enemies, null);
    
    battleField.setMode(enemyCount);
    battleField.setOutcome(borderIndex);
    battleField.turnCount = perspective;
    
    battleField.deadline = System.currentTimeMillis() + showTurn;

    battleField.pendingCount = rapidTurn;
    battleField.delayTicks = rapidCount;
    battleField.setActed(false);
    MainCanvas.battleController = battleField;

    ChallengeState levelNode;

    // Replaced on each challenge; each node holds its type, level, map position, sub-stages and
    // drops.
    MainCanvas.challengeQueue = new Vector();

    byte stageCount = packet.readByte();
    for (int i = 0; i < stageCount; i++) {

      levelNode = new ChallengeState();
      levelNode.stageType = packet.readByte();
      levelNode.stageLevel = packet.readByte();

      levelNode.mapX = packet.readInt();
      levelNode.mapY = packet.readInt();

      byte subCount = packet.readByte();
      levelNode.subStages = new Vector();

      for (int j = 0; j < subCount; j++) {

        ChallengeState subNode;
        subNode = new ChallengeState();

        subNode.subType = packet.readByte();

        subNode.subId = packet.readInt();
        subNode.subLevel = packet.readInt();
        subNode.subReward = packet.readInt();

        levelNode.subStages.addElement(subNode);
      }

      byte itemCount = packet.readByte();
      levelNode.drops = new Vector();
      for (int j = 0; j < itemCount; j++) {

        ScriptAction item;
        item = ScriptAction.fromBytes(packet.readBytes());

        levelNode.drops.addElement(item);
      }

      MainCanvas.challengeQueue.addElement(levelNode);
    }

    String reward;
    reward = "";

    byte rewardType;
    rewardType = packet.readByte();

    // Type 1 carries fifteen ints in a fixed order. Player attributes are written only when
    // positive, while goldB, extraLeaf, prestigeBonus and bunkerExtraExp are always overwritten.
    // Only the first five values feed the reward text.
    if (rewardType == 1) {

      int score;
      int combat;
      int exp;
      int goldLeaf;
      int copperCoin;
      int leafBag;
      int extraLeaf;
      int prestige;
      int prestigeBonus;
      int energy;
      int hamon;
      int bunkerLvl;
      int bunkerExp;
      int bunkerExtraExp;
      int bonusPoints;

      score = packet.readInt();
      combat = packet.readInt();
      exp = packet.readInt();
      goldLeaf = packet.readInt();
      copperCoin = packet.readInt();
      leafBag = packet.readInt();
      extraLeaf = packet.readInt();
      prestige = packet.readInt();
      prestigeBonus = packet.readInt();
      energy = packet.readInt();
      hamon = packet.readInt();
      bunkerLvl = packet.readInt();
      bunkerExp = packet.readInt();
      bunkerExtraExp = packet.readInt();
      bonusPoints = packet.readInt();
      hero.goldB = leafBag;
      hero.extraLeaf = extraLeaf;

      if (prestige > 0)
        hero.setAttribute(106, prestige);
      hero.prestigeBonus = prestigeBonus;
      if (energy > 0)
        hero.setAttribute(5002, energy);
      if (hamon > 0)
        hero.setAttribute(5, hamon);
      if (bunkerLvl > 0)
        hero.setAttribute(4, bunkerLvl);
      if (bunkerExp > 0)
        hero.setAttribute(118, bunkerExp);
      hero.bunkerExtraExp = bunkerExtraExp;
      if (bonusPoints > 0)
        hero.setAttribute(5004, bonusPoints);

      if (score > 0)
        reward = reward + "积分:" + score + "\n";
      if (combat > 0)
        reward = reward + "战力值:" + combat + "\n";
      if (exp > 0)
        reward = reward + "经验:" + exp + "\n";
      if (goldLeaf > 0)
        reward = reward + "金叶:" + goldLeaf + "\n";
      if (copperCoin > 0)
        reward = reward + "铜币:" + copperCoin + "\n";

    } else if (rewardType == 2) {

      // Type 2 carries two ints, labelled the same way as type 1's first two.
      int attack;
      int attackBonus;

      attack = packet.readInt();
      attackBonus = packet.readInt();

      if (attack > 0)
        reward = reward + "积分:" + attack + "\n";
      if (attackBonus > 0)
        reward = reward + "战力值:" + attackBonus + "\n";
    }

    // The reward text is kept on the open state only when the state exists and the text is
    // non-empty; refresh shows it when hasMessage is set.
    if (null != MainCanvas.challengeState && false == Util.isEmpty(reward)) {

      MainCanvas.challengeState.message = GameUtil.fillPlaceholder("已获得以下奖励：\n%U", reward);
    }

    refresh(true);
    ScreenBuilder.showStateFour();
    ScreenBuilder.showStateTwo();

    GameActions.requestState(70);
  }

  static public void clearCooldown(ScreenBuilder challengePanel) {
    if (null == challengePanel) return;

    PageNavigator panelContext = challengePanel.getRenderer();
    if (null == panelContext) return;

    ChallengeState challengeState = panelContext.getChallengeState();
    if (null == challengeState) return;

    Hero hero = GameActions.player;
    if (null == hero) return;

    // The cost is green when goldB covers it and red otherwise.
    String message = GameUtil.fillPlaceholder("清除冷却时间需要消耗%U金叶，是否确认？",
      ColorText.wrapColor("" + challengeState.clearCooldownCost, hero.goldB >= challengeState.clearCooldownCost ? 65280 : 16711680));

    short resultCode;
    if ((resultCode = ScreenBuilder.showMessageBox(TextTable.getText(15), message, 0x02 + 0x01)) != 8 + 1 + 1) return;

    if (!SecurityQuestion.verifyLock()) return;

    if (!Hero.canAfford(0, challengeState.clearCooldownCost, 0, false)) return;

    if (false == PacketBuilder.sendBlocking(new PacketBuffer(12523))) return;

    PacketBuffer packet = PacketBuilder.getLastPacket();
    if (null == packet) return;

    byte domain = packet.readByte();
    if (domain < 0) {

      ScreenBuilder.showAlert(packet.readString());
      return;
    }

    hero.goldA = packet.readInt();
    hero.goldB = packet.readInt();

    // Cleared here so the local state shows no cooldown even before refresh(true) reloads it.
    challengeState.cooldownEnd = 0;

    MainCanvas.challengeState = challengeState;
    panelContext.setChallengeState(MainCanvas.challengeState);

    refresh(true);

    ScreenBuilder.showAlert("清除冷却时间成功!");
  }

  static public void addAttempt(ScreenBuilder challengePanel) {
    if (null == challengePanel) return;

    PageNavigator panelContext = challengePanel.getRenderer();
    if (null == panelContext) return;

    ChallengeState challengeState = panelContext.getChallengeState();
    if (null == challengeState) return;

    Hero hero = GameActions.player;
    if (null == hero) return;

    // The attempt cost is checked against goldA, not goldB, and the daily limit is shown beside
    // it.
    String message = GameUtil.fillTemplate("是否消耗%U黄金增加1次挑战次数？\n(注：每天最多能增加%U次挑战次数)",
      new String[] { ColorText.wrapColor("" + challengeState.addAttemptCost, hero.goldA >= challengeState.addAttemptCost ? 65280 : 16711680), "" + challengeState.dailyAddLimit });

    short resultCode;
    if ((resultCode = ScreenBuilder.showMessageBox("增加剩余次数", message, 0x02 + 0x01)) != 8 + 1 + 1) return;

    if (!SecurityQuestion.verifyLock()) return;

    if (!Hero.canAfford(challengeState.addAttemptCost, 0, 0, false)) return;

    if (false == PacketBuilder.sendBlocking(new PacketBuffer(12521))) return;

    PacketBuffer packet = PacketBuilder.getLastPacket();
    if (null == packet) return;

    byte domain = packet.readByte();
    if (domain < 0) {

      ScreenBuilder.showAlert(packet.readString());
      return;
    }

    // The reply holds the new attempt count and then goldA.
    challengeState.attemptsLeft = packet.readByte();
    hero.goldA = packet.readInt();

    MainCanvas.challengeState = challengeState;
    panelContext.setChallengeState(MainCanvas.challengeState);

    refresh(true);

    ScreenBuilder.showAlert("增加次数成功!");
  }

  static public void onRefreshReply(PacketBuffer packet) {
    if (null == packet) return;

    boolean success;
    // The list is reloaded only when the server reports success.
    if (success = packet.readBoolean()) {

      refresh(true);
    }
  }
}
