/*
 * Runs the command phase of a turn-based battle for the player's unit and, when battleState flag
 * 16 is set, for its partner as well. It builds the command menus, turns taps and keys into
 * commands, lets an ActionSelector pick a target slot, and encodes each decision as a short byte
 * packet kept per unit slot in pages and in the battlefield's cachedTargets. Flag 32 switches
 * every per-side getter (command, unit, skill, item) between player and partner, so the two units'
 * choices are gathered one after the other. runTurn sets up each turn once, guarded by
 * turnStarted. endTurn either resolves the turn locally in battlefield mode 0 or marks it acted
 * once every required packet exists, and collectEvents groups the battlefield's script actions and
 * reopens input; the class also paints the target marker, HP bars, status icons and the command
 * label.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor installs this object as handler of both panels, so their presses come back
 * through renderAt; paint draws only while a target is being chosen.
 */
public final class BattleController2 implements Renderer {
   /**
    * Encoded action packets in the order storePage received them. isReady counts them, and
    * collectEvents empties them outside battlefield mode 0.
    */
   Vector pages = new Vector();
   BattleScreen battleState;
   BattleController battleField;
   /**
    * mainCommand holds the player's command and subCommand the partner's; isPetMode picks between
    * them. -1 means nothing chosen yet. The switches below use 1 attack, 2 skill, 3 item, 5
    * unit-info view and 6, which handleMenuKey issues for key 7.
    */
   private byte mainCommand = -1;
   private byte subCommand = -1;
   /**
    * Makes runTurn do its setup once per turn; endTurn and collectEvents clear it again.
    */
   private boolean turnStarted = false;
   private Sprite backdrop;
   Sprite overlay;
   /**
    * Assigned from GameActions.player at the end of the constructor; partnerUnit is
    * package-visible and is set from outside.
    */
   private Hero activeUnit;
   Hero partnerUnit;
   /**
    * mainPanel is screen 100. popupPanel is screen 101 and exists only when the main view's extra
    * value is 13, which also sets flag 128.
    */
   ScreenBuilder mainPanel;
   private ScreenBuilder popupPanel;
   /**
    * Non-null only while a target is being picked. paint draws nothing without it, and key input
    * goes to it instead of the menus.
    */
   ActionSelector actionSelector;
   /**
    * Skill and item choices are kept per side so the partner's picks don't overwrite the player's;
    * currentSkill and currentItem choose by pet mode.
    */
   private SkillItem playerSkill;
   private SkillItem petSkill;
   private GameItem playerItem;
   private GameItem petItem;
   /**
    * Target slot that buildPacket writes after the packet type byte.
    */
   byte selectedIndex;
   boolean active = true;

   /**
    * Appends one row to list: the command id goes into commands and sets the tag-22 icon,
    * iconIndex sets the tag-23 icon, and extraValue becomes the key that renderAt case 101 passes
    * to handleMenuKey. For example, addCommand(..., 0, 0, 89, 2) makes a row whose press acts as
    * key 2, the attack command.
    */
   private static void addCommand(Vector commands, ScrollList list, LayoutGroup layout, int id, byte iconIndex, int textId, int extraValue) {
      commands.addElement(new Integer(id));
      // Each row is a copy of the template group, so rows don't share widgets.
      LayoutGroup item = (LayoutGroup)layout.copy();
      StackSlot slot1;
      if ((slot1 = (StackSlot)item.findChildByTag(22)) != null) {
         slot1.setIconIndex(id);
      }

      StackSlot slot2;
      if ((slot2 = (StackSlot)item.findChildByTag(23)) != null) {
         slot2.setIconIndex(iconIndex);
      }

      ScrollingTextWidget textWidget;
      if ((textWidget = (ScrollingTextWidget)item.findChildByTag(24)) != null) {
         // Text ids 148, 149 and 158 are the rows with no icon (id -1); their label is stretched
         // to the full row height, moved to x 0 and given alignment 3.
         if (textId == 148 || textId == 149 || textId == 158) {
            textWidget.setHeightHint(item.getHeightHint());
            textWidget.setPosition(0, textWidget.getOffsetY());
            textWidget.textAlign = 3;
         }

         textWidget.setText(TextTable.getText(textId));
      }

      item.setExtraValue(extraValue);
      list.addChild(item);
   }

   /**
    * Rebuilds the popup command list from scratch and pushes the popup as the only screen on the
    * stack. Rows for command ids 2 and 5, and the final text-158 row, are left out in pet mode.
    * With flag 16 one partner-toggle row is added, keyed 940 while the partner is on and 934 while
    * it is off; handleMenuKey treats both keys alike.
    */
   public final void buildCommands() {
      if (this.popupPanel == null) {
         return;
      }
      // Drops any pending target selector and hides the menu button before the popup is shown.
      this.reset();

      ScrollList list;
      if ((list = (ScrollList)this.popupPanel.getChildById(20)) == null) {
         return;
      }

      LayoutGroup layout;
      if ((layout = (LayoutGroup)this.popupPanel.getChildById(21)) == null) {
         return;
      }

      // Clears the old rows before adding new ones, so repeated calls don't stack duplicates.
      list.relayout();
      list.setItemCount(0);
      Vector commands;
      addCommand(commands = new Vector(), list, layout, 0, (byte)0, 89, 2);
      addCommand(commands, list, layout, 1, (byte)1, 90, 3);
      if (!this.isPetMode()) {
         addCommand(commands, list, layout, 2, (byte)2, 91, 4);
      }

      addCommand(commands, list, layout, 3, (byte)4, 93, 10);
      if (!this.isPetMode()) {
         addCommand(commands, list, layout, 5, (byte)5, 94, 7);
      }

      addCommand(commands, list, layout, 4, (byte)-1, 34, 8);
      addCommand(commands, list, layout, 6, (byte)6, 151, 9);
      if (this.battleState.hasFlag(16)) {
         if (this.isPartnerActive()) {
            addCommand(commands, list, layout, -1, (byte)-1, 148, 940);
         } else {
            addCommand(commands, list, layout, -1, (byte)-1, 149, 934);
         }
      }

      if (!this.isPetMode()) {
         addCommand(commands, list, layout, -1, (byte)-1, 158, 6);
      }

      // The icon-id order collected while adding rows is handed to the list as its index table, in
      // the same order as the rows.
      int[] indices = new int[commands.size()];

      for(int i = 0; i < commands.size(); ++i) {
         indices[i] = ((Integer)commands.elementAt(i)).intValue();
      }

      list.setIndices(indices);
      list.setFocusTarget(true);
      list.findChildById(0);
      this.popupPanel.layout();
      // Clears the stack first, so the popup is the only screen left.
      ScreenBuilder.clearStack();
      ScreenBuilder.push(this.popupPanel);
      // Hint pointing at the attack command
      ScrollList hintList;
      Widget targetWidget;
      // While tutorial flag 512 is set, places a tooltip centered horizontally on the list child
      // tagged 2 and 5 pixels below it, marks that rectangle and fires effect 5.
      if (this.battleState != null && this.popupPanel != null && this.battleState.hasFlag(512) && (hintList = (ScrollList)this.popupPanel.getChildById(20)) != null && (targetWidget = hintList.findChildByTag(2)) != null) {
         (GameActions.tooltip = new Tooltip(1)).updateText("点击这里选择攻击", targetWidget.getWidth() + targetWidget.getLayoutWidth() / 2, targetWidget.getHeight() + 5, 4);
         GameActions.markRect(targetWidget.getWidth(), targetWidget.getHeight(), targetWidget.getLayoutWidth(), targetWidget.getTop());
         GameActions.dispatchEffect(5);
      }
   }

   /**
    * A null page, such as a failed buildPacket, is dropped. The cachedTargets entry is written
    * only when the slot is inside that array's range, but the page is appended to pages in either
    * case.
    */
   private void storePage(byte index, byte[] page) {
      if (page == null) {
         return;
      }
      BattleController battle = this.battleField;
      byte[] bytes = page;
      byte slot = index;
      if (battle.cachedTargets != null && bytes != null && slot >= 0 && slot < battle.cachedTargets.length) {
         battle.cachedTargets[slot] = bytes;
      }

      this.pages.addElement(page);
   }

   /**
    * Ready means activeUnit is set and pages holds at least one packet, or at least two when flag
    * 16 is set. It counts stored pages and not the slots they came from; for example, with flag 16
    * and one page stored it returns false.
    */
   public final boolean isReady() {
      if (this.pages == null) {
         return false;
      }
      if (this.battleState != null && this.battleField != null) {
         if (this.activeUnit == null) {
            return false;
         }
         boolean hasPartner;
         int required = (hasPartner = this.battleState.hasFlag(16)) ? 2 : 1;
         if (this.pages.size() < required) {
            return false;
         }
         return true;
      }
      return false;
   }

   /**
    * Returns null instead of throwing when the index lies outside pages.
    */
   public final byte[] getPage(int index) {
      if (Util.isOutOfRange(index, this.pages)) {
         return null;
      }
      return (byte[])this.pages.elementAt(index);
   }

   private void setCommand(byte command) {
      if (this.isPetMode()) {
         this.subCommand = command;
      } else {
         this.mainCommand = command;
      }
   }

   protected final byte currentCommand() {
      if (this.isPetMode()) {
         return this.subCommand;
      } else {
         return this.mainCommand;
      }
   }

   /**
    * Sets the same flag 32 that isPetMode reads. Hiding the player's action widgets (4, 6, 7)
    * therefore also switches every per-side getter to the partner, and clearing it switches back.
    */
   private void setActionHidden(boolean hidden) {
      this.battleState.setFlag(32, hidden);
      if (this.mainPanel == null) {
         return;
      }
      boolean show = !hidden;
      Widget slot4;
      if ((slot4 = this.mainPanel.getChildById(4)) != null) {
         slot4.setVisible(show);
      }

      Widget slot6;
      if ((slot6 = this.mainPanel.getChildById(6)) != null) {
         slot6.setVisible(show);
      }

      Widget slot7;
      if ((slot7 = this.mainPanel.getChildById(7)) != null) {
         slot7.setVisible(show);
      }

   }

   private boolean isPetMode() {
      return this.battleState.hasFlag(32);
   }

   /**
    * The partner counts as on when activeUnit carries mask 1024, which handleMenuKey toggles for
    * keys 934 and 940.
    */
   private boolean isPartnerActive() {
      if (this.activeUnit == null) {
         return false;
      } else {
         return this.activeUnit.hasMask(1024);
      }
   }

   /**
    * Maps an index to a main-panel button (1 to 2, 2 to 3, 3 to 4) and takes that button out of
    * its root list. Any other index also resets the command to attack and uses button 2; for
    * example, runTurn passing command 5 or 6 ends here with command 1.
    */
   private void applyAction(int index) {
      if (this.mainPanel == null) {
         return;
      }
      int slotId;
      switch(index) {
         case 1:
            slotId = 2;
            break;
         case 2:
            slotId = 3;
            break;
         case 3:
            slotId = 4;
            break;
         default:
            this.setCommand((byte)1);
            slotId = 2;
      }

      Widget button;
      if ((button = this.mainPanel.getChildById(slotId)) == null) {
         return;
      }

      ScrollList owner;
      if ((owner = button.getRootScreen()) != null) {
         owner.removeChild(button, false);
      }

   }

   /**
    * Falls back to a plain attack. The cursor starts on slot 20 when the current unit's rank2 is
    * below 20 and on slot 0 otherwise, so it starts on the other block of slots.
    */
   private void startRound() {
      this.applyAction(1);
      Hero unit;
      if ((unit = this.currentUnit()) == null) {
         return;
      }
      byte startIndex = (byte)(unit.rank2 < 20 ? 20 : 0);
      this.selectedIndex = startIndex;
      this.onCommand((byte)1);
   }

   /**
    * Copies each unit's attack into moveSpeed and defense into attackSpeed, for the partner only
    * when it exists, then sends sync 1.
    */
   private final void syncUnits() {
      if (this.activeUnit == null) {
         return;
      }
      this.activeUnit.moveSpeed = this.activeUnit.attack;
      this.activeUnit.attackSpeed = this.activeUnit.defense;
      if (this.partnerUnit != null) {
         this.partnerUnit.moveSpeed = this.partnerUnit.attack;
         this.partnerUnit.attackSpeed = this.partnerUnit.defense;
      }

      this.battleState.sendSync((byte)1);
   }

   /**
    * Sets up the turn once per turn. In auto mode (flag 4096) the whole decision is handed to
    * autoTurn. Under flag 2048 only the menu is hidden and no input is prepared.
    */
   private void runTurn() {
      if (!this.turnStarted) {
         this.turnStarted = true;
         this.setSkipVisible(false);
         if (this.battleState.hasFlag(4096)) {
            this.autoTurn();
            return;
         }

         Widget attackButton;
         if (this.battleState != null && this.mainPanel != null && this.battleState.hasFlag(512) && (attackButton = this.mainPanel.getChildById(2)) != null) {
            (GameActions.tooltip = new Tooltip(1)).updateText("点击这里选择攻击", attackButton.getWidth() + attackButton.getLayoutWidth() / 2, attackButton.getHeight() + 5, 4);
            GameActions.markRect(attackButton.getWidth(), attackButton.getHeight(), attackButton.getLayoutWidth(), attackButton.getTop());
            GameActions.dispatchEffect(5);
         }

         this.syncUnits();
         if (this.battleState != null && this.battleState.hasFlag(2048)) {
            this.setMenuVisible(false);
            return;
         }

         // When the player's unit can't act but the partner can, the player's slot gets a pass
         // packet (type 0) unless one is cached, and input switches to the partner. From here
         // currentCommand reads subCommand.
         if (!BattleController.isActive(this.activeUnit) && BattleController.isActive(this.partnerUnit)) {
            if (this.activeUnit != null && this.battleField.getTargets(this.activeUnit.rank2) == null) {
               this.storePage(this.activeUnit.rank2, this.buildPacket((byte)0, (short)-1));
            }

            this.setActionHidden(true);
         }

         // With a popup panel the command list is shown. Without one, a missing or item command
         // restarts at attack, and any other command is re-applied with a fresh selector;
         // startRound also runs if the controller is inactive.
         if (this.popupPanel != null) {
            this.buildCommands();
         } else if (this.currentCommand() == -1) {
            this.startRound();
         } else {
            byte cmd;
            if ((cmd = this.currentCommand()) == 3) {
               this.startRound();
            } else {
               this.applyAction(cmd);
               this.actionSelector = this.createSelector();
               if (!this.active) {
                  this.startRound();
               }
            }
         }
      }

   }

   /**
    * currentUnit, currentSkill and currentItem all follow isPetMode, so each reads the side whose
    * input is being taken.
    */
   protected final Hero currentUnit() {
      if (this.isPetMode()) {
         return this.partnerUnit;
      } else {
         return this.activeUnit;
      }
   }

   private SkillItem currentSkill() {
      if (this.isPetMode()) {
         return this.petSkill;
      } else {
         return this.playerSkill;
      }
   }

   private GameItem currentItem() {
      if (this.isPetMode()) {
         return this.petItem;
      } else {
         return this.playerItem;
      }
   }

   /**
    * The backdrop marker uses animation 0 while active and 3 while inactive.
    */
   public final void setActive(boolean on) {
      this.active = on;
      if (this.backdrop == null) {
         return;
      }
      if (on) {
         this.backdrop.selectAnimationFrame(0, -1);
      } else {
         this.backdrop.selectAnimationFrame(3, -1);
      }

   }

   /**
    * Loads the marker and overlay sprites and the main panel. The popup panel exists only when the
    * main view's extra value is 13, and it is chained to the main panel with setNext.
    */
   public BattleController2(BattleScreen screen) {
      this.battleState = screen;
      this.battleField = this.battleState.getBattlefield();
      this.backdrop = Sprite.loadLarge(1209);
      this.setActive(true);
      this.overlay = Sprite.loadLarge(1212);
      this.mainPanel = ScreenBuilder.forId(100);
      if (this.mainPanel != null) {
         this.mainPanel.setHandler(this);
         this.mainPanel.layout();
      }

      ChatLog.updateLayout(this.mainPanel, false);
      Widget view;
      if (this.mainPanel != null && (view = this.mainPanel.getView()) != null && view.getExtraValue() == 13) {
         this.battleState.setFlag(128, true);
         this.popupPanel = ScreenBuilder.forId(101);
         if (this.popupPanel != null) {
            this.popupPanel.setHandler(this);
            this.popupPanel.setNext(this.mainPanel);
         }
      }

      // If GameActions.busy is already set, the battle starts in auto mode (flag 4096) and the
      // skip button is relabelled.
      if (GameActions.busy) {
         this.battleState.setFlag(4096, true);
         this.setSkipAnimation();
         ScreenBuilder.updateMenuButtons(PathFinder.game);
      }

      // activeUnit is assigned last, so methods that check it for null see null during
      // construction.
      this.activeUnit = GameActions.player;
   }

   private final void setMenuVisible(boolean visible) {
      if (this.mainPanel == null) {
         return;
      }
      Widget menuButton;
      if ((menuButton = this.mainPanel.getChildById(12)) == null) {
         return;
      }
      menuButton.setVisible(visible);
   }

   /**
    * Button 932 follows the argument. Auto button 11319 is always hidden under flag 2048 and
    * otherwise mirrors GameActions.busy.
    */
   private final void setSkipVisible(boolean visible) {
      if (this.mainPanel == null) {
         return;
      }
      Widget skipButton;
      if ((skipButton = this.mainPanel.getChildById(932)) != null) {
         skipButton.setVisible(visible);
      }

      Widget autoButton;
      if ((autoButton = this.mainPanel.getChildById(11319)) != null) {
         if (this.battleState.hasFlag(2048)) {
            autoButton.setVisible(false);
            return;
         }

         autoButton.setVisible(GameActions.busy);
      }

   }

   /**
    * Relabels button 932 only when it is a text widget; otherwise it returns before the auto
    * button 11319 is updated.
    */
   private final void setSkipAnimation() {
      if (this.mainPanel == null) {
         return;
      }
      Widget skipButton;
      if ((skipButton = this.mainPanel.getChildById(932)) == null) {
         return;
      }
      if (!(skipButton instanceof ScrollingTextWidget)) {
         return;
      }
      ScrollingTextWidget label = (ScrollingTextWidget)skipButton;
      label.setText("跳过动画");
      Widget autoButton;
      if ((autoButton = this.mainPanel.getChildById(11319)) != null) {
         if (this.battleState.hasFlag(2048)) {
            autoButton.setVisible(false);
            return;
         }

         autoButton.setVisible(GameActions.busy);
      }

   }

   /**
    * Widget 959 always follows the argument; widget 10 does only when flag 128 is set.
    */
   protected final void setCommandsVisible(boolean visible) {
      if (this.mainPanel == null) {
         return;
      }
      Widget first;
      if ((first = this.mainPanel.getChildById(959)) != null) {
         first.setVisible(visible);
      }

      Widget second;
      if (this.battleState.hasFlag(128) && (second = this.mainPanel.getChildById(10)) != null) {
         second.setVisible(visible);
      }

   }

   /**
    * With flag 16, exactly one of the two partner buttons shows: 934 while the partner is off, 940
    * while it is on. Without flag 16 both are hidden.
    */
   protected final void refreshButtons() {
      if (this.battleState == null) {
         return;
      }
      if (this.activeUnit == null) {
         return;
      }
      if (this.mainPanel == null) {
         return;
      }
      boolean hasPartnerFlag = this.battleState.hasFlag(16);
      boolean partnerOn = this.isPartnerActive();
      Widget offButton;
      if ((offButton = this.mainPanel.getChildById(934)) != null) {
         if (hasPartnerFlag) {
            offButton.setVisible(!partnerOn);
         } else {
            offButton.setVisible(false);
         }
      }

      Widget onButton;
      if ((onButton = this.mainPanel.getChildById(940)) != null) {
         if (hasPartnerFlag) {
            onButton.setVisible(partnerOn);
         } else {
            onButton.setVisible(false);
         }
      }

   }

   /**
    * Draws the marker 50 pixels above the selected slot. In info mode (command 5) every unit gets
    * a bar and status icons, with the name only on the selected one; otherwise only the selected
    * unit is drawn, followed by a command label.
    */
   public final void paint(Graphics graphics) {
      if (this.actionSelector == null) {
         return;
      }
      byte slot = this.selectedIndex;
      short x = this.battleState.getSlotCoord(slot, 0);
      short y = this.battleState.getSlotCoord(slot, 1);
      this.backdrop.paint(graphics, x, y - 50);
      if (this.currentCommand() == 5) {
         for(int i = 0; i < this.battleField.units.length; ++i) {
            this.paintUnit(graphics, i, this.battleState.getSlotCoord(i, 0), this.battleState.getSlotCoord(i, 1), i == slot, true);
         }

         return;
      }

      this.paintUnit(graphics, slot, x, y, true, false);
      int colorA = 2824454;
      int colorB = 16556291;
      int fontSize = 33;
      int labelX;
      int labelY;
      // With flag 128 the label sits at the bottom center in size 33. Otherwise it sits above
      // panel widget 1 in size 40; for example, a panel top of 80 puts it at screenHeight - 80,
      // and a missing panel falls back to 60.
      if (this.battleState.hasFlag(128)) {
         labelX = MainCanvas.centerX;
         labelY = MainCanvas.screenHeight;
      } else {
         int panelHeight = 60;
         Widget panel;
         if ((panel = this.mainPanel.getChildById(1)) != null) {
            panelHeight = panel.getTop();
         }

         labelX = MainCanvas.centerX;
         labelY = MainCanvas.screenHeight - panelHeight;
         fontSize = 40;
      }

      switch(this.currentCommand()) {
         case 1:
            UiPainter.drawShadowText(graphics, colorA, colorB, "普通攻击", labelX, labelY, fontSize);
            return;
         case 2: {
            SkillItem skill = this.currentSkill();
            // A missing skill or item prints the format text with an empty name instead of
            // failing.
            UiPainter.drawShadowText(graphics, colorA, colorB, GameUtil.fillPlaceholder("技能-%U", skill != null ? skill.name : ""), labelX, labelY, fontSize);
            return;
         }
         case 3: {
            GameItem item = this.currentItem();
            UiPainter.drawShadowText(graphics, colorA, colorB, GameUtil.fillPlaceholder("物品-%U", item != null ? item.itemName : ""), labelX, labelY, fontSize);
            break;
         }
         default:
            break;
      }
   }

   /**
    * Skips absent units and units carrying flag 1. The bar appears only while unit.attack is
    * positive, drawn as current value against attribute 29.
    */
   private final void paintUnit(Graphics graphics, int index, int x, int y, boolean drawName, boolean drawStats) {
      Hero unit;
      if ((unit = this.battleField.unitAt(index)) != null && !unit.hasFlag(1)) {
         int barX = x - 15;
         int barY = y - 3;
         if (unit.attack > 0) {
            int maxHp = unit.getAttribute(29);
            int curHp = unit.attack;
            int maxValue = maxHp;
            int curValue = curHp;
            int fillColor = 16765737;
            int y1 = barY;
            int x1 = barX;
            Graphics graphics1 = graphics;
            graphics.setColor(15917285);
            graphics1.fillRect(x1, y1, 30, 7);
            ++x1;
            ++y1;
            graphics1.setColor(4063534);
            graphics1.fillRect(x1, y1, 28, 5);
            ++x1;
            ++y1;
            // The fill scales the current value onto 26 pixels and is at least 1 pixel while any
            // value remains. For example, 10 of 300 gives 260/300 = 0, raised to 1, and 150 of 300
            // gives 13.
            int fillWidth = curValue * 26 / maxValue;
            if (curValue > 0 && fillWidth == 0) {
               fillWidth = 1;
            }

            graphics1.setColor(9519695);
            graphics1.fillRect(x1, y1, 26, 3);
            graphics1.setColor(fillColor);
            graphics1.fillRect(x1, y1, fillWidth, 3);
            if (drawStats) {
               ByteTable sprites;
               // Without commonSprites the method returns here, so the name is skipped as well.
               if ((sprites = this.battleState.commonSprites) == null) {
                  return;
               }

               // Status icons for slots 1 to 30, except 25 and 26, are laid out in two rows. Slots
               // with area code 25 go one icon height above the bar and the rest along the bar
               // row, each advancing by isAltMode of its category.
               int iconHeight = sprites.getCountAt(0);
               int leftX = barX;
               int leftY = barY - iconHeight - 1;
               int rightX = barX;
               int rightY = barY;

               for(int slot = 1; slot <= 30; ++slot) {
                  if (slot != 25 && slot != 26 && unit.hasFlag(GameTables.toFlagBit(slot))) {
                     int category = BattleScreen.getSlotCategory(slot);
                     if (GameTables.getAreaCode(slot) == 25) {
                        sprites.drawScaled(graphics, category, leftX, leftY, 0, 33);
                        leftX += sprites.isAltMode(category);
                     } else {
                        sprites.drawScaled(graphics, category, rightX, rightY, 0, 33);
                        rightX += sprites.isAltMode(category);
                     }
                  }
               }
            }
         }

         if (drawName) {
            // The name is drawn 5 pixels below the bar top with anchor 17.
            UiPainter.drawOutlinedText(graphics, 30320, 13757398, unit.getName(), x, barY + 5, 17);
         }

      }
   }

   /**
    * A tap first goes to the main panel: a hit widget becomes current and gets event 0, the same
    * code renderAt treats as a press. Only when nothing was hit does it go to the selector's unit
    * slots. A release position of -1 means there was no tap.
    */
   private void selectTarget() {
      int col = MainCanvas.unpackX(MainCanvas.releasePos);
      int row = MainCanvas.unpackY(MainCanvas.releasePos);
      if (col == -1 || row == -1) {
         return;
      }
      int picked;
      if (this.mainPanel == null) {
         picked = 0;
      } else {
         LayoutGroup view;
         if ((view = this.mainPanel.getView()) == null) {
            picked = 0;
         } else {
            Widget target;
            if ((target = view.findClickTarget(col, row)) == null) {
               picked = 0;
            } else {
               this.mainPanel.setCurrent(target);
               this.mainPanel.dispatchEvent(0);
               picked = 1;
            }
         }
      }

      if (picked == 0 && this.actionSelector != null) {
         ActionSelector selector = this.actionSelector;
         int targetY = row;
         int targetX = col;
         if (targetX == -1 || targetY == -1) {
            return;
         }

         // Each of the 34 slots is hit-tested with a box centered on the slot's x whose bottom
         // sits on its y; width and height come from the side's slot values. For example, a slot
         // at (100, 200) with side width value 20 and height 40 covers x 75..125 and y 160..200.
         // The first slot that matches wins.
         for(byte unitSlot = 0; unitSlot < 34; ++unitSlot) {
            short slotX = selector.view.getSlotCoord(unitSlot, 0);
            short slotY = selector.view.getSlotCoord(unitSlot, 1);
            int w;
            int hgt;
            if (BattleController.isLeftSide(unitSlot)) {
               w = 30 + selector.view.getSlotValue(2);
               hgt = selector.view.getSlotValue(0);
            } else {
               w = 30 + selector.view.getSlotValue(3);
               hgt = selector.view.getSlotValue(1);
            }

            if (Util.contains(slotX - w / 2, slotY - hgt, w, hgt, targetX, targetY)) {
               selector.select(unitSlot);
               return;
            }
         }
      }

   }

   /**
    * A tap is handled before the key. -7 acts as skip button 932, -6 and KEY_STAR open the run
    * menu, KEY_POUND opens the info form, and KEY_NUM5 toggles auto button 11319.
    */
   public final void onSoftKey(int key) {
      this.selectTarget();
      switch(key) {
         case -7:
            this.handleMenuKey(932);
            return;
         case -6:
         case 42:
            this.openRunMenu();
            return;
         case 35:
            this.openPetInfo();
            break;
         case 53:
            this.handleMenuKey(11319);
            return;
         default:
      }
   }

   /**
    * runTurn is called first so the turn is set up before any key. A nonzero action goes to an
    * open selector. Otherwise KEY_NUM5 is ignored and the rest go through onDirectKey, after which
    * showStatus may commit a confirmed target.
    */
   public final void onAction(int action) {
      this.runTurn();
      if (this.actionSelector != null && action != 0) {
         this.actionSelector.onKey(action);
      } else {
         if (action == 53) {
            return;
         }

         this.onDirectKey(action);
         this.showStatus();
      }
   }

   public final void onDirectKey(int key) {
      this.selectTarget();
      switch(key) {
         case -6:
         case 42:
            this.openRunMenu();
            return;
         case 35:
            this.openPetInfo();
         default:
      }
   }

   /**
    * Picks actions without input. It needs flag 1 and a battle not yet acted, and in mode 0 an
    * active player unit. Slots that already have cached targets are kept.
    */
   private final void autoTurn() {
      if (!this.battleState.hasFlag(1)) {
         return;
      }
      if (this.battleField.getActed()) {
         return;
      }
      if (this.battleField.getMode() == 0 && !BattleController.isActive(this.activeUnit)) {
         return;
      }
      if (this.battleField.getTargets(this.activeUnit.rank2) == null) {
         if (!BattleController.isActive(this.activeUnit)) {
            this.storePage(this.activeUnit.rank2, this.buildPacket((byte)0, (short)-1));
         } else {
            // An active unit that can't reuse its last skill attacks the first active unit in the
            // opposite range: 20 to 33 for left-side units, otherwise 0 up to leftSlotCount. If
            // none is active it falls back to the range start.
            if (!this.tryUseSkill(this.activeUnit)) {
               Hero unit = this.activeUnit;
               int startIndex;
               if (this.battleField != null) {
                  int first = 0;
                  int count = this.battleField.leftSlotCount();
                  if (BattleController.isLeftSide(unit.rank2)) {
                     first = 20;
                     count = 34;
                  }

                  int slot = first;

                  while(true) {
                     if (slot >= count) {
                        startIndex = first;
                        break;
                     }

                     if (BattleController.isActive(this.battleField.unitAt(slot))) {
                        startIndex = slot;
                        break;
                     }

                     ++slot;
                  }
               } else {
                  startIndex = 0;
               }

               this.selectedIndex = (byte)startIndex;
               this.storePage(this.activeUnit.rank2, this.buildPacket((byte)1, (short)-1));
            }
         }
      }

      // With flag 16 the partner also reuses its last skill or passes. Both units are then synced
      // and the turn is ended.
      if (this.battleState.hasFlag(16) && this.partnerUnit != null && this.battleField.getTargets(this.partnerUnit.rank2) == null) {
         if (!this.tryUseSkill(this.partnerUnit)) {
            this.storePage(this.partnerUnit.rank2, this.buildPacket((byte)0, (short)-1));
         }
      }

      this.syncUnits();
      this.endTurn();
   }

   /**
    * Reuses the skill at the unit's lastIndex if canEquip allows it, aiming at pickTargetSlot's
    * choice. selectedIndex is swapped only for the build and then restored, so the player's cursor
    * survives. buildPacket writes the given itemId only when it is positive; otherwise it uses
    * currentSkill.
    */
   private final boolean tryUseSkill(Hero unit) {
      if (unit == null) {
         return false;
      }
      SkillItem skill;
      if ((skill = unit.findItem(unit.lastIndex)) != null && SkillItem.canEquip(unit, skill, null)) {
         byte savedIndex = this.selectedIndex;
         byte targetSlot = (byte)this.battleField.pickTargetSlot(unit, skill.stage, true);
         this.selectedIndex = targetSlot;
         this.storePage(unit.rank2, this.buildPacket((byte)2, (short)skill.itemId));
         this.selectedIndex = savedIndex;
         return true;
      } else {
         return false;
      }
   }

   /**
    * In mode 0 an expired deadline fills every missing packet with a pass and ends the turn. In
    * any other mode, if neither the player's unit nor a partner that is still off can act, the
    * battle is marked acted without any input.
    */
   public final void handleInput(int key) {
      if (this.battleField.getMode() == 0) {
         if (GameUtil.remainingMillis(this.battleField.deadline) <= 0) {
            if (this.battleField.getTargets(this.activeUnit.rank2) == null) {
               this.storePage(this.activeUnit.rank2, this.buildPacket((byte)0, (short)-1));
            }

            if (this.battleState.hasFlag(16)) {
               if (this.partnerUnit != null && this.battleField.getTargets(this.partnerUnit.rank2) == null) {
                  this.storePage(this.partnerUnit.rank2, this.buildPacket((byte)0, (short)-1));
               }
            }

            this.syncUnits();
            this.endTurn();
            return;
         }
      } else {
         if ((BattleController.isActive(this.activeUnit) ? 0 : this.partnerUnit != null && !this.isPartnerActive() && BattleController.isActive(this.partnerUnit) ? 0 : 1) != 0) {
            this.syncUnits();
            this.battleField.setActed(true);
            return;
         }
      }

      // Runs the normal path: turn setup, tap handling, then the key to the selector, or -6 to
      // open the popup and KEY_POUND to open the info form.
      this.runTurn();
      this.selectTarget();
      if (this.actionSelector != null) {
         this.actionSelector.onKey(key);
      } else {
         switch(key) {
            case -6:
               this.buildCommands();
               break;
            case 35:
               this.openPetInfo();
               break;
            default:
         }
      }

      this.showStatus();
   }

   /**
    * Advances both sprite animations. A dirty selector means a target was confirmed. In info mode
    * that opens a notice for the first target and clears the flag; otherwise the current command
    * is committed with applyCommand.
    */
   private final void showStatus() {
      if (this.backdrop != null) {
         this.backdrop.updateAnimation();
      }

      if (this.overlay != null) {
         this.overlay.updateAnimation();
      }

      if (this.actionSelector != null && this.actionSelector.isDirty()) {
         byte[] targets = this.actionSelector.getTargets();
         if (this.currentCommand() == 5) {
            Hero hero;
            if (targets != null && targets.length > 0 && (hero = this.battleField.unitAt(targets[0])) != null) {
               StringBuffer buffer;
               (buffer = new StringBuffer()).append(new StringBuffer().append(hero.getName()).append("(").append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(hero.getPower()).append("").toString())).append(")").append("\n").toString());
               buffer.append(new StringBuffer().append("生命:").append(hero.getAttribute(2)).append("/").append(hero.getAttribute(29)).append("  ").toString());
               buffer.append(new StringBuffer().append("法力:").append(hero.getAttribute(3)).append("/").append(hero.getAttribute(30)).append("\n").toString());
               buffer.append(new StringBuffer().append("免伤护盾:").append(hero.trainingPoints).append("\n").toString());
               buffer.append(describeStatus(hero));
               if (hero.gearA != null) {
                  buffer.append(hero.gearA.getFormationDesc());
               }

               ScreenBuilder.showNotice("人物信息", buffer.toString(), 6, (byte)0, false);
            }

            this.actionSelector.setDirty(false);
            return;
         }

         this.applyCommand(this.currentCommand());
      }

   }

   /**
    * Stores the command for the current side and drops any old selector. Attack and info open a
    * selector right away; skill and item open a menu whose confirmation (renderAt slot 15) creates
    * the selector.
    */
   private void onCommand(byte command) {
      this.setCommand(command);
      this.reset();
      switch(this.currentCommand()) {
         case 1:
            this.actionSelector = this.createSelector();
            // Flag 1024 is set by the tutorial path in handleMenuKey and is consumed here: a
            // tooltip, rectangle and effect 6 mark the first unit that has a portrait and is of
            // type 2, then the method returns.
            if (this.actionSelector != null && this.battleState != null && this.battleState.hasFlag(1024)) {
               this.battleState.setFlag(1024, false);

               for(int i = 0; i < 34; ++i) {
                  Hero target;
                  if ((target = this.battleField.unitAt(i)) != null && target.portrait != null && target.getType() == 2) {
                     String hint = "点击这里攻击目标";
                     short x = this.battleState.getSlotCoord(i, 0);
                     short y = this.battleState.getSlotCoord(i, 1);
                     int w;
                     int hgt;
                     if (BattleController.isLeftSide(i)) {
                        w = 30 + this.battleState.getSlotValue(2);
                        hgt = this.battleState.getSlotValue(0);
                     } else {
                        w = 30 + this.battleState.getSlotValue(3);
                        hgt = this.battleState.getSlotValue(1);
                     }

                     int left = x - w / 2;
                     int top = y - hgt;
                     (GameActions.tooltip = new Tooltip(1)).updateText(hint, x, top, 4);
                     GameActions.markRect(left, top, w, hgt);
                     GameActions.dispatchEffect(6);
                     return;
                  }
               }

               return;
            }

            return;
         case 2: {
            Hero unit;
            if ((unit = this.currentUnit()) != null) {
               Vector skills;
               // Only items filtered by category 3 are offered. An empty list shows a notice
               // instead of a menu.
               if ((skills = Hero.filterItems(unit.items, (byte)3)) == null || skills.size() == 0) {
                  ScreenBuilder.showNotice(TextTable.getText(15), TextTable.getText(41), false);
                  break;
               }

               String title = null;
               String[] labels = new String[skills.size()];
               int[] icons = new int[skills.size()];

               for(int i = 0; i < skills.size(); ++i) {
                  SkillItem skill;
                  if ((skill = (SkillItem)skills.elementAt(i)) != null) {
                     // Each label is name(level text). If canEquip fails, the reason it wrote into
                     // the buffer is appended in a second pair of brackets.
                     labels[i] = new StringBuffer().append(skill.name).append("(").append(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(skill.level).append("").toString())).append(")").toString();
                     StringBuffer buffer = new StringBuffer();
                     if (!SkillItem.canEquip(unit, skill, buffer)) {
                        labels[i] = new StringBuffer().append(labels[i]).append("(").append(buffer.toString()).append(")").toString();
                     }

                     // The first five entries get icons 0, 1, 2, 3 and 5; later entries get none
                     // (-1).
                     switch(i) {
                        case 0:
                           icons[i] = 0;
                           break;
                        case 1:
                           icons[i] = 1;
                           break;
                        case 2:
                           icons[i] = 2;
                           break;
                        case 3:
                           icons[i] = 3;
                           break;
                        case 4:
                           icons[i] = 5;
                           break;
                        default:
                           icons[i] = -1;
                     }

                     // The menu title is the description of the first non-null skill.
                     if (title == null) {
                        title = skill.getDescription(false);
                     }
                  }
               }

               ScreenBuilder menu;
               if ((menu = ScreenBuilder.createTitledMenuWithIcons(title, labels, skills, icons, this, (byte)-1, null)) != null) {
                  menu.setCollapsed(false);
                  menu.setNext(this.mainPanel);
               }

               this.setMenuVisible(true);
            }

            return;
         }
         case 3:
            this.showItemMenu();
            return;
         case 5:
            this.actionSelector = this.createSelector();
            break;
         default:
            break;
      }
   }

   /**
    * Packet layout: a type byte, then for type 1 the target byte, for type 2 the target byte and a
    * short skill id, and for type 3 the target byte and a byte item kind. Types 0 and 4 are the
    * type byte alone. For example, an attack on slot 22 encodes as {1, 22}. Any exception,
    * including a missing current skill or item, gives null.
    */
   private byte[] buildPacket(byte type, short arg) {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream = new DataOutputStream(byteStream);

      try {
         dataStream.writeByte(type);
         switch(type) {
            case 1:
               dataStream.writeByte(this.selectedIndex);
               break;
            case 2:
               dataStream.writeByte(this.selectedIndex);
               if (arg > 0) {
                  dataStream.writeShort(arg);
               } else {
                  dataStream.writeShort(this.currentSkill().itemId);
               }
               break;
            case 3:
               dataStream.writeByte(this.selectedIndex);
               dataStream.writeByte(this.currentItem().kind);
               break;
            default:
               break;
         }

         return byteStream.toByteArray();
      } catch (Exception e) {
         return null;
      } finally {
         Util.closeQuietly(byteStream);
         Util.closeQuietly(dataStream);
      }
   }

   /**
    * Splits the battlefield's actions into groups. Types 31 and 32 start a new group when
    * isSameSide says this action's argX and the previous action's argX differ. Type 33 starts one
    * when stepCount has bit 16 or 512. The first action always opens a group. prevArg starts at 0.
    */
   public final Vector collectEvents() {
      try {
         Vector groups = new Vector();
         if (this.battleField.actions == null) {
            return groups;
         }

         byte lastArg = 0;
         Vector currentGroup = null;

         for(int idx = 0; idx < this.battleField.actions.size(); ++idx) {
            ScriptAction action;
            if ((action = (ScriptAction)this.battleField.actions.elementAt(idx)) != null) {
               byte prevArg = lastArg;
               lastArg = action.argX;
               int stepCount = action.stepCount;
               switch(action.type) {
                  case 31:
                  case 32:
                     if (!BattleController.isSameSide(prevArg, lastArg)) {
                        currentGroup = new Vector();
                        groups.addElement(currentGroup);
                     }
                     break;
                  case 33:
                     if (BattleController.hasFlag(stepCount, 16) || BattleController.hasFlag(stepCount, 512)) {
                        currentGroup = new Vector();
                        groups.addElement(currentGroup);
                     }
               }

               if (currentGroup == null) {
                  currentGroup = new Vector();
                  groups.addElement(currentGroup);
               }

               currentGroup.addElement(action);
            }
         }

         // Reopens input for the next turn: no selector, empty stack, turnStarted cleared, and
         // flag 32 cleared so the player's side is current again. Pages are kept in mode 0.
         this.reset();
         ScreenBuilder.clearStack();
         this.turnStarted = false;
         this.setActionHidden(false);
         if (this.battleField.getMode() != 0) {
            this.pages.removeAllElements();
         }

         this.setSkipVisible(true);
         return groups;
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Encodes the chosen command for the current side and stores it under that unit's rank2.
    * Command 6 is sent as packet type 4, and unknown commands produce no packet.
    */
   private void applyCommand(byte command) {
      Hero hero;
      if ((hero = this.currentUnit()) == null) {
         return;
      }
      byte[] pageData = null;
      switch(command) {
         case 1:
            pageData = this.buildPacket((byte)1, (short)-1);
            break;
         case 2:
            pageData = this.buildPacket((byte)2, (short)-1);
            break;
         case 3:
            if ((pageData = this.buildPacket((byte)3, (short)-1)) != null) {
               if (command == 3) {
                  Hero unit;
                  Inventory board;
                  GameItem item;
                  // Outside mode 0 the used item's stack on the player's board is reduced by one
                  // as soon as the packet is built.
                  if ((unit = this.activeUnit) != null && this.battleField.getMode() != 0 && (board = unit.board) != null && (item = this.currentItem()) != null) {
                     board.reduceStack(item.kind, 1);
                  }
               }
            }
            break;
         case 6:
            pageData = this.buildPacket((byte)4, (short)-1);
            break;
         default:
            break;
      }

      this.storePage(hero.rank2, pageData);
      // After the player's choice, a partner that can act and isn't switched on takes input next,
      // unless the command was 6. Otherwise the partner reuses a skill or passes. endTurn then
      // decides whether both packets exist.
      if (!this.isPetMode() && this.partnerUnit != null) {
         if (command != 6 && !this.isPartnerActive() && BattleController.isActive(this.partnerUnit)) {
            this.setActionHidden(true);
         } else if (!this.tryUseSkill(this.partnerUnit)) {
            this.storePage(this.partnerUnit.rank2, this.buildPacket((byte)0, (short)-1));
         }
      }

      this.endTurn();
   }

   /**
    * Always resets the UI and turnStarted, so runTurn sets up again for whichever side still needs
    * input. Mode 0 checks each unit's cached targets, and other modes use isReady.
    */
   private final void endTurn() {
      this.reset();
      boolean ready;
      if (this.battleField.getMode() == 0) {
         if (this.battleState != null && this.battleField != null) {
            if (this.activeUnit == null) {
               ready = true;
            } else {
               boolean hasPartner = this.battleState.hasFlag(16);
               if (this.battleField.getTargets(this.activeUnit.rank2) == null) {
                  ready = false;
               } else if (hasPartner) {
                  if (this.partnerUnit != null && this.battleField.getTargets(this.partnerUnit.rank2) != null) {
                     ready = true;
                  } else {
                     ready = false;
                  }
               } else {
                  ready = true;
               }
            }
         } else {
            ready = true;
         }
      } else {
         ready = this.isReady();
      }

      // When ready, mode 0 resolves the turn and prepares the battle locally, while other modes
      // only mark it acted. Both units' cached targets are cleared for the next turn.
      if (ready) {
         this.setActionHidden(false);
         switch(this.battleField.getMode()) {
            case 0:
               this.battleField.resolveTurn();
               this.battleState.prepareBattle();
               break;
            default:
               this.battleField.setActed(true);
         }

         if (this.activeUnit != null) {
            this.battleField.clearTargets(this.activeUnit.rank2);
         }

         if (this.partnerUnit != null) {
            this.battleField.clearTargets(this.partnerUnit.rank2);
         }
      }

      ScreenBuilder.clearStack();
      this.turnStarted = false;
   }

   /**
    * Lists the player's category-2 equippable items with the same icon rule as the skill menu; the
    * first item's full description is the title. An empty list shows a notice.
    */
   private void showItemMenu() {
      Hero hero;
      if ((hero = this.activeUnit) != null) {
         if (hero.board != null) {
            Vector vector;
            if ((vector = hero.board.getEquippableItems(2)) != null && vector.size() != 0) {
               String[] labels = GameActions.buildItemNames(vector, false);
               int[] icons = new int[vector.size()];

               for(int i = 0; i < vector.size(); ++i) {
                  switch(i) {
                     case 0:
                        icons[i] = 0;
                        break;
                     case 1:
                        icons[i] = 1;
                        break;
                     case 2:
                        icons[i] = 2;
                        break;
                     case 3:
                        icons[i] = 3;
                        break;
                     case 4:
                        icons[i] = 5;
                        break;
                     default:
                        icons[i] = -1;
                  }
               }

               String title = null;
               GameItem firstItem;
               if ((firstItem = (GameItem)vector.elementAt(0)) != null) {
                  Hero owner = null;
                  title = firstItem.describeFull(owner, -1, false);
               }

               ScreenBuilder menu;
               if ((menu = ScreenBuilder.createTitledMenuWithIcons(title, labels, vector, icons, this, (byte)-1, null)) != null) {
                  menu.setCollapsed(false);
                  menu.setNext(this.mainPanel);
               }

               this.setMenuVisible(true);
            } else {
               ScreenBuilder.showNotice("无可用物品", "没有可以在战斗中使用的物品!!", false);
            }

         }
      }
   }

   /**
    * Attack and info use area 0, a skill uses its stage with the skill as rules, and an item uses
    * its areaRange with the item as handler. A missing skill or item, or any other command, gives
    * null. Only a new selector commits its selection, shows the menu button and clears the screen
    * stack.
    */
   private ActionSelector createSelector() {
      ActionSelector selector = null;
      switch(this.currentCommand()) {
         case 1:
            selector = new ActionSelector(this, (byte)0);
            break;
         case 2: {
            SkillItem skill;
            if ((skill = this.currentSkill()) == null) {
               return null;
            }

            ActionSelector skillSelector = new ActionSelector(this, skill.stage);
            selector = skillSelector;
            skillSelector.rules = skill;
            break;
         }
         case 3: {
            GameItem item;
            if ((item = this.currentItem()) == null) {
               return null;
            }

            ActionSelector itemSelector = new ActionSelector(this, item.areaRange);
            selector = itemSelector;
            itemSelector.handler = item;
            break;
         }
         case 5:
            selector = new ActionSelector(this, (byte)0);
            break;
         default:
            break;
      }

      if (selector != null) {
         selector.commitSelection();
         this.setMenuVisible(true);
         ScreenBuilder.clearStack();
      }

      return selector;
   }

   /**
    * Ends any pending target selection and makes the controller active again.
    */
   public final void reset() {
      this.setActive(true);
      this.actionSelector = null;
      this.setMenuVisible(false);
   }

   /**
    * Filters keys by battle state first. Under flag 2048 only 8, 9, 959, 10 and 932 pass, and
    * others also reset the UI. Once acted only 8, 9 and 933 pass, and without flag 1 only 8, 9,
    * 932 and 11319. A key that passes returns true even when the switch below does nothing with
    * it.
    */
   private final boolean handleMenuKey(int key) {
      if (this.battleState.hasFlag(2048)) {
         if (key != 9 && key != 8 && key != 959 && key != 10 && key != 932) {
            this.reset();
            return false;
         }
      } else {
         if (this.battleField.getActed() && key != 9 && key != 8 && key != 933) {
            return false;
         }

         if (!this.battleState.hasFlag(1) && key != 9 && key != 8 && key != 932 && key != 11319) {
            return false;
         }
      }

      switch(key) {
         case 2:
            // The first attack press during the tutorial swaps flag 512 for 1024 so onCommand
            // shows the target hint. A repeated attack press while a selector is open marks it
            // dirty, and showStatus then commits the current target.
            if (this.battleState.hasFlag(512)) {
               this.battleState.setFlag(512, false);
               this.battleState.setFlag(1024, true);
               this.onCommand((byte)1);
               return true;
            }

            if (this.currentCommand() == 1 && this.active && this.actionSelector != null) {
               this.actionSelector.setDirty(true);
               return true;
            }

            this.onCommand((byte)1);
            break;
         case 3:
            this.onCommand((byte)2);
            break;
         case 4:
            if (this.isPetMode()) {
               ScreenBuilder.showNotice(TextTable.getText(15), "宠物不能使用物品！", false);
               return false;
            }

            this.onCommand((byte)3);
            break;
         case 6:
            if (!this.battleState.hasFlag(4096)) {
               GameActions.busy = true;
               this.battleState.setFlag(4096, true);
               this.setSkipAnimation();
               this.autoTurn();
            }
            break;
         case 7:
            if (this.isPetMode()) {
               ScreenBuilder.showNotice(TextTable.getText(15), "宠物不能主动逃跑！", false);
               return false;
            }

            // The command is reset to -1 after the packet is stored, so the next turn starts
            // without a remembered command.
            this.applyCommand((byte)6);
            this.setCommand((byte)-1);
            break;
         case 8:
            this.openRunMenu();
            break;
         case 9:
            this.openPetInfo();
            break;
         case 10:
            this.onCommand((byte)5);
            break;
         case 12:
            this.buildCommands();
            break;
         case 932:
            this.battleState.resetUnits();
            this.setSkipVisible(false);
            break;
         // Keys 934 and 940 both flip mask 1024. If that switches the partner on while its input
         // is being taken and the battle may still act, the partner decides at once and the turn
         // ends.
         case 934:
         case 940:
            if (this.activeUnit != null) {
               int enable = !this.isPartnerActive() ? 1 : 0;
               this.activeUnit.removeMask(1024);
               if (enable != 0) {
                  this.activeUnit.addMask(1024);
               }

               this.refreshButtons();
               if (this.isPetMode() && this.isPartnerActive() && this.partnerUnit != null && !this.battleField.getActed() && this.battleState.hasFlag(1)) {
                  if (!this.tryUseSkill(this.partnerUnit)) {
                     this.storePage(this.partnerUnit.rank2, this.buildPacket((byte)0, (short)-1));
                  }

                  this.endTurn();
               }
            }
            break;
         case 959:
            this.battleState.pollNetwork();
            break;
         case 11319:
            if (this.battleState.hasFlag(4096)) {
               this.battleState.setFlag(4096, false);
               GameActions.busy = false;
               this.setSkipAnimation();
               ScreenBuilder.updateMenuButtons(PathFinder.game);
            }
            break;
         default:
            break;
      }

      return true;
   }

   private void openRunMenu() {
      Hero hero;
      if ((hero = this.activeUnit) == null) {
         return;
      }
      int menuId = -1;
      if (hero.isActive()) {
         menuId = 4;
      }

      ScreenBuilder.openSubMenu(menuId);
   }

   public final void openPetInfo() {
      Hero hero;
      if ((hero = this.activeUnit) == null) {
         return;
      }
      if (hero.isActive()) {
         PromptForm.createChannelForm(4, false);
      } else {
         PromptForm.createChannelForm(-1, false);
      }

   }

   /**
    * Slot 15 is a list whose tag holds its entries. Codes 4 and 5 show the focused entry's
    * description and record it in lastIndex2. Code 0 confirms only an entry that was focused
    * first; any other entry just gets event 4.
    */
   public final void renderAt(ScreenBuilder screen, int code) {
      if (screen == null) {
         return;
      }

      switch(screen.getSlot()) {
         case 15: {
            ScrollList list;
            Vector entries;
            Object entry;
            if ((list = (ScrollList)screen.getChildById(2)) != null && (entries = (Vector)list.getTag()) != null && (entry = entries.elementAt(list.selectedIndex)) != null) {
               if (code == 4 || code == 5) {
                  String text = "";
                  if (entry instanceof SkillItem) {
                     SkillItem skill = (SkillItem)entry;
                     list.lastIndex2 = list.selectedIndex;
                     text = skill.getDescription(false);
                  } else if (entry instanceof GameItem) {
                     GameItem item = (GameItem)entry;
                     list.lastIndex2 = list.selectedIndex;
                     Hero owner = null;
                     text = item.describeFull(owner, -1, false);
                  }

                  ScreenBuilder.setTitle(screen, text);
                  break;
               }

               if (code == 0) {
                  if (entry instanceof SkillItem) {
                     SkillItem skill = (SkillItem)entry;
                     if (list.selectedIndex == list.lastIndex2) {
                        StringBuffer buffer = new StringBuffer();
                        // A skill the current unit can't use shows the canEquip reason instead of
                        // opening a selector.
                        if (!SkillItem.canEquip(this.currentUnit(), skill, buffer)) {
                           ScreenBuilder.showNotice(TextTable.getText(14), buffer.toString(), true);
                           break;
                        }

                        if (this.isPetMode()) {
                           this.petSkill = skill;
                        } else {
                           this.playerSkill = skill;
                        }

                        this.actionSelector = this.createSelector();
                        screen.markActive();
                        break;
                     }

                     screen.dispatchEvent(4);
                     break;
                  }

                  if (entry instanceof GameItem) {
                     GameItem item = (GameItem)entry;
                     if (list.selectedIndex == list.lastIndex2) {
                        if (this.isPetMode()) {
                           this.petItem = item;
                        } else {
                           this.playerItem = item;
                        }

                        this.actionSelector = this.createSelector();
                        screen.markActive();
                        break;
                     }

                     screen.dispatchEvent(4);
                  }
               }
            }

            return;
         }
         // A press on the main panel sends the widget's extra value to handleMenuKey after taking
         // the widget out of its root list. Every value except 9 clears the screen stack first.
         case 100: {
            Widget widget;
            if (code == 0 && (widget = screen.getCurrent()) != null) {
               ScrollList owner;
               if ((owner = widget.getRootScreen()) != null) {
                  owner.removeChild(widget, false);
               }

               int buttonId;
               if ((buttonId = widget.getExtraValue()) != 9) {
                  ScreenBuilder.clearStack();
               }

               this.handleMenuKey(buttonId);
            }

            return;
         }
         case 101: {
            ScrollList list;
            Widget widget;
            if (code == 0 && (list = screen.getListChild(20)) != null && (widget = list.selected) != null) {
               int buttonId = widget.getExtraValue();
               this.handleMenuKey(buttonId);
               ScrollingTextWidget label;
               // After a partner toggle the row text is set to 148 or 149, matching the new state.
               if ((buttonId != 934 && buttonId != 940) || !(widget instanceof IconWidget) || (label = (ScrollingTextWidget)((IconWidget)widget).findChildByTag(24)) == null) {
                  break;
               }

               label.setText(this.isPartnerActive() ? TextTable.getText(148) : TextTable.getText(149));
            }

            break;
         }
         default:
            break;
      }

   }

   public final void render(ScreenBuilder screen) {
      screen.markActive();
   }

   /**
    * Collects the hero's status slots 1 to 30, except 25 and 26, into two lists. A slot goes into
    * the second (innate) list when a Unit with nonzero flags5 or an ItemBox with nonzero
    * statusFlags reports sumBonus for it. Each header is added only when its list has text.
    */
   private static String describeStatus(Hero hero) {
      if (hero == null) {
         return "";
      } else {
         String s1 = "";
         String s2 = "";

         for(int i = 1; i <= 30; ++i) {
            if (i != 25 && i != 26) {
               boolean has;
               if (has = hero.hasFlag(GameTables.toFlagBit(i))) {
                  int category = BattleScreen.getSlotCategory(i);
                  int isTianSheng = 0;
                  Unit unit;
                  if (hero instanceof Unit && (unit = (Unit)hero).flags5 != 0 && unit.sumBonus(GameTables.toFlagBit(i))) {
                     isTianSheng = 1;
                  }

                  ItemBox pet;
                  if (hero instanceof ItemBox && (pet = (ItemBox)hero).statusFlags != 0 && pet.sumBonus(GameTables.toFlagBit(i))) {
                     isTianSheng = 1;
                  }

                  if (isTianSheng != 0) {
                     s2 = new StringBuffer().append(s2).append(describeItem(category, i)).append("\n").toString();
                  } else {
                     s1 = new StringBuffer().append(s1).append(describeItem(category, i)).append("\n").toString();
                  }
               }
            }
         }

         if (!s1.trim().equals("")) {
            s1 = new StringBuffer().append("状态\n").append(s1).toString();
         }

         if (!s2.trim().equals("")) {
            s2 = new StringBuffer().append("天生状态\n").append(s2).toString();
         }

         return new StringBuffer().append(s1).append(s2).toString();
      }
   }

   /**
    * Builds one status line: the category image from image set 10, then the buff name in brackets,
    * in one color for area code 25 (the code paintUnit puts above the bar) and another for every
    * other code.
    */
   private static String describeItem(int category, int slot) {
      String s1 = new StringBuffer().append("").append(ColorText.imageTagAt(10, category)).toString();
      String s2;
      if (GameTables.getAreaCode(slot) == 25) {
         s2 = new StringBuffer().append(s1).append(ColorText.wrapColor(new StringBuffer().append("(").append(GameTables.getBuffName(slot)).append(")").toString(), 65280)).toString();
      } else {
         s2 = new StringBuffer().append(s1).append(ColorText.wrapColor(new StringBuffer().append("(").append(GameTables.getBuffName(slot)).append(")").toString(), 16711680)).toString();
      }

      return s2;
   }
}
