package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
   private static Vector pending;
   private Vector items = new Vector();
   private int counter = 0;
   private LayoutGroup container;
   private ScreenBuilder parent;
   private ScreenBuilder next;
   private Renderer context;
   private Object data;
   private Hashtable attributes;
   private int flags;
   short kind = -1;
   private static String[] labels;
   private static String[] hints;
   private static short counter2;
   private static int[][] indexTable;

   public static void showTeams(Unit2[] units, byte mode) {
      ScreenBuilder screen = forId(93);
      screen.kind = (short)mode;
      ScrollingTextWidget titleText = (ScrollingTextWidget)screen.getChildById(9303);
      if(mode == 0) {
         if(titleText != null) {
            titleText.setText("押镖队伍");
         }
      } else if(mode == 1 && titleText != null) {
         titleText.setText("军队队伍");
      }

      screen.context = ActionHandler.getInstance();
      screen.layout();
      if(screen != null) {
         try {
            ScrollList list;
            if(units != null && units.length > 0 && (list = screen.getListChild(9301)) != null) {
               if(list.selected == null) {
                  list.findChildById(0);
               }

               for(int index = 0; index < list.getChildCount(); ++index) {
                  Unit2 unit = null;
                  if(index >= 0 && index <= units.length - 1) {
                     unit = units[index];
                  }

                  LayoutGroup row = (LayoutGroup)list.getChildAt(index);
                  row.setItem(unit);
                  fillDetail(row, unit, 0);
               }
            }
         } catch (Exception e) {
         }
      }

      push(screen);
   }

   private static void updateList(ScrollList list, Vector entries) {
      if(list == null) {
         return;
      } else {
         if(list.selected == null) {
            list.findChildById(0);
         }

         for(int index = 0; index < list.getChildCount(); ++index) {
            GameItem item = null;
            if(!Util.isOutOfRange(index, entries)) {
               item = (GameItem)entries.elementAt(index);
            }

            LayoutGroup row = (LayoutGroup)list.getChildAt(index);
            row.setItem(item);
            fillRow(row, item);
         }

      }
   }

   private static void fillRow(LayoutGroup row, GameItem item) {
      if(row == null) {
         return;
      } else {
         if(item != null && item.hasFlagBit(512)) {
            item = null;
         }

         ScrollingTextWidget nameText = (ScrollingTextWidget)row.findChildByTag(918);
         String name;
         if(nameText != null) {
            if(item != null) {
               name = item.itemName;
               if(item.advanced) {
                  name = name + RichText.wrapColor("(进阶)", 16776960);
               }
            } else {
               name = "";
            }

            nameText.setRenderer(name);
         }

         StackSlot iconSlot = (StackSlot)row.findChildByTag(917);
         if(iconSlot != null) {
            iconSlot.setVisible(true);
            iconSlot.setIndexAndScroll(item != null?(int)item.colorIndex:-1, item != null?(int)item.quality:-1);
            iconSlot.setLevel(item != null?(int)item.category:-1);
            boolean soldOut = false;
            if(item instanceof EquipItem && ((EquipItem)item).stock == 0) {
               soldOut = true;
            }

            iconSlot.setSelected2(soldOut);
         }

         if(item instanceof EquipItem || item == null) {
            EquipItem equip = (EquipItem)item;
            ScrollingTextWidget valueText = (ScrollingTextWidget)row.findChildByTag(911);
            if(valueText != null) {
               valueText.setText(equip != null?equip.goldCoins + "":"");
            }

            Widget coinIcon = (StackSlot)row.findChildByTag(914);
            if(coinIcon != null) {
               coinIcon.setVisible(true);
            }

            ScrollingTextWidget copperText = (ScrollingTextWidget)row.findChildByTag(913);
            if(copperText != null) {
               copperText.setText(equip != null?equip.copperCoins + "":"");
            }

            coinIcon = (StackSlot)row.findChildByTag(916);
            if(coinIcon != null) {
               coinIcon.setVisible(true);
            }

            valueText = (ScrollingTextWidget)row.findChildByTag(961);
            if(valueText != null) {
               valueText.setText(equip != null?equip.getPrice() + "":"");
            }

            StackSlot limitSlot = (StackSlot)row.findChildByTag(962);
            if(limitSlot != null) {
               limitSlot.setIconIndex(equip != null?equip.getStackLimit():-1);
            }

         }
      }
   }

   private static void fillDetail(LayoutGroup row, Unit2 unit, int mode) {
      if(row == null) {
         return;
      } else {
         AvatarView avatar = (AvatarView)row.findChildByTag(30000);
         if(avatar != null) {
            if(unit != null) {
               Sprite graphic = unit.getGraphic();
               avatar.setAnimation(Sprite.copyWithOverlay(graphic, true));
            }

            avatar.setVisible(unit != null);
         }

         ScrollingTextWidget nameText = (ScrollingTextWidget)row.findChildByTag(30001);
         if(nameText != null) {
            nameText.setFlag2(16384, false);
            if(unit != null && unit instanceof PlayerProfile) {
               nameText.setIconFlags(unit.getStance(), 16384);
            }

            nameText.setText(unit != null?unit.getName():"");
            if(unit instanceof Pet && mode == 2) {
               int color = GameTables.getQualityColor((int)((Pet)unit).quality);
               nameText.normalColor = color;
            }
         }

         String powerText = "";
         String jobText = "";
         if(unit != null) {
            powerText = GameUtil.fillPlaceholder(TextTable.getText(177), unit.getPower() + "");
            jobText = GameTables.getJobName(unit.getRange());
         }

         ScrollingTextWidget label = (ScrollingTextWidget)row.findChildByTag(30002);
         if(label != null) {
            label.setText(powerText);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30003);
         if(label != null) {
            label.setText(jobText);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30004);
         if(label != null) {
            label.setText(powerText + jobText);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30005);
         String text;
         if(label != null) {
            text = "";
            if(unit != null) {
               if(unit.getType() == 5) {
                  text = TextTable.getText(88);
               } else if(unit.getType() == 3) {
                  if(unit.isOwnSlot()) {
                     text = "队长";
                  } else if(unit.isDisplaced()) {
                     text = "队员";
                  }
               }
            }

            label.setText(text);
         }

         GaugeBar gauge = (GaugeBar)row.findChildByTag(30006);
         if(gauge != null) {
            if(unit != null) {
               if(mode == 0) {
                  gauge.setValue(((Hero)unit).cacheA, ((Hero)unit).attack);
               } else {
                  gauge.setValue(unit.getAttribute(29), unit.getAttribute(2));
               }
            }

            gauge.setVisible(unit != null);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30007);
         if(label != null) {
            if(unit != null) {
               if(mode == 0) {
                  label.setText(((Hero)unit).attack + "/" + ((Hero)unit).cacheA);
               } else {
                  label.setText(unit.getAttribute(2) + "/" + unit.getAttribute(29));
               }
            }

            label.setVisible(unit != null);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30027);
         if(label != null) {
            label.setText(unit != null?(Util.isBlank(unit.getCaption())?"--":unit.getCaption()):"");
         }

         label = (ScrollingTextWidget)row.findChildByTag(30028);
         if(label != null) {
            label.setText(unit != null?unit.getLabelText(false) + "":"");
         }

         label = (ScrollingTextWidget)row.findChildByTag(30029);
         if(label != null) {
            label.setText(unit != null?GameTables.getRaceName((int)unit.getLevel()):"");
         }

         label = (ScrollingTextWidget)row.findChildByTag(30030);
         if(label != null) {
            label.setText(unit != null?(Util.isBlank(unit.getTitle())?"--":unit.getTitle()):"");
         }

         label = (ScrollingTextWidget)row.findChildByTag(30031);
         if(label != null) {
            label.setText(unit != null?GameTables.getRankName(unit.getKind()):"");
         }

         label = (ScrollingTextWidget)row.findChildByTag(30038);
         if(label != null) {
            text = "";
            if(unit != null) {
               switch(unit.getKind()) {
               case 8:
                  text = "士兵";
                  break;
               case 9:
                  text = "援军";
               }
            }

            label.setText(text);
         }

         label = (ScrollingTextWidget)row.findChildByTag(11192);
         if(label != null) {
            text = "";
            if(unit != null) {
               if(unit.hasState(16)) {
                  text = "挂售中";
               } else {
                  text = "未出售";
               }
            }

            label.setText(text);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30037);
         if(label != null) {
            if(!(unit instanceof Hero) && !(unit instanceof PlayerProfile)) {
               label.setText("");
            } else {
               label.setText(((PlayerProfile)unit).title2 + "");
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30032);
         if(label != null) {
            if(!(unit instanceof Hero) && !(unit instanceof PlayerProfile)) {
               label.setText("");
            } else {
               label.setText(((Hero)unit).rangeBonus + "");
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30033);
         if(label != null) {
            if(unit instanceof PlayerProfile) {
               label.setText(GameUtil.fillPlaceholder("指令书X%U", ((PlayerProfile)unit).stars + ""));
            } else {
               label.setText("");
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30034);
         if(label != null) {
            if(unit instanceof PlayerProfile) {
               label.setText(((PlayerProfile)unit).resetHistory());
            } else {
               label.setText("");
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30035);
         if(label != null) {
            label.setVisible(unit != null);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30036);
         if(label != null) {
            label.setVisible(unit != null);
         }

         // whether the hireling or pet is currently fighting for the player
         boolean fighting = false;
         if(unit instanceof Hireling) {
            fighting = GameActions.player.findEquipment(((Hireling)unit).itemId) != null;
         } else if(unit instanceof Pet) {
            fighting = GameActions.player.getAttached() == unit;
         }

         Widget fightingIcon = (StackSlot)row.findChildByTag(30014);
         if(fightingIcon != null) {
            fightingIcon.setVisible(fighting);
         }

         label = (ScrollingTextWidget)row.findChildByTag(30025);
         if(label != null) {
            label.setText(fighting?"出战中":"休息中");
            label.setVisible(unit != null);
            if(mode == 4) {
               label.setVisible(false);
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30023);
         if(label != null) {
            if(unit instanceof Hireling) {
               label.setText(GameTables.getMercenaryFightName(((Hireling)unit).typeCode));
            } else {
               label.setText("");
            }
         }

         label = (ScrollingTextWidget)row.findChildByTag(30022);
         if(label != null) {
            if(unit instanceof Hireling) {
               label.setText(((Hireling)unit).formatTimeLeft(mode == 4));
            } else {
               label.setText("");
            }
         }

         GaugeBar tierGauge = (GaugeBar)row.findChildByTag(30024);
         if(tierGauge != null) {
            tierGauge.setVisible(true);
            if(unit instanceof Hireling) {
               tierGauge.setValue(100, ((Hireling)unit).tier2);
            } else {
               tierGauge.setVisible(false);
            }

            if(mode == 3) {
               tierGauge.setVisible(false);
            }
         }

         LayoutGroup group = (LayoutGroup)row.findChildByTag(30015);
         if(group != null) {
            group.setVisible(true);
            if(mode == 6) {
               if(unit == null || unit != null && !unit.hasState(16)) {
                  group.setVisible(false);
               } else {
                  label = (ScrollingTextWidget)group.findChildByTag(11193);
                  if(label != null) {
                     if(unit instanceof PlayerProfile) {
                        label.setText("" + ((PlayerProfile)unit).price);
                     } else {
                        label.setText("");
                     }
                  }
               }
            } else if(unit instanceof Hireling) {
               fillRange(new int[]{((Hireling)unit).costGoldA, ((Hireling)unit).costGoldB, ((Hireling)unit).costCopper}, group, false);
            } else {
               group.setVisible(false);
            }
         }

         // pets not owned by the player cannot be managed
         boolean foreignPet = false;
         if(unit != null && unit instanceof Pet) {
            PlayerProfile owner = ((Pet)unit).owner3;
            if(owner == null || owner != GameActions.player) {
               foreignPet = true;
            }
         }

         group = (LayoutGroup)row.findChildByTag(30026);
         if(group != null) {
            group.setVisible(unit != null);
            ScrollingTextWidget sealButton = (ScrollingTextWidget)group.getChildAt(1);
            if(sealButton != null) {
               sealButton.setVisible(true);
               if(foreignPet) {
                  sealButton.setVisible(false);
               } else {
                  sealButton.setText("封印");
                  sealButton.setActionId(11365);
               }
            }

            ScrollingTextWidget renameButton = (ScrollingTextWidget)group.getChildAt(0);
            if(renameButton != null) {
               renameButton.setVisible(true);
               if(foreignPet) {
                  renameButton.setVisible(false);
               } else {
                  renameButton.setText("改名");
                  renameButton.setActionId(11130);
               }
            }
         }

         group = (LayoutGroup)row.findChildByTag(30008);
         if(group == null) {
            return;
         } else {
            group.setVisible(unit != null);
            if(unit == null) {
               return;
            } else {
               ScrollingTextWidget firstButton = (ScrollingTextWidget)group.getChildAt(0);
               ScrollingTextWidget secondButton = (ScrollingTextWidget)group.getChildAt(1);
               ScrollingTextWidget thirdButton = (ScrollingTextWidget)group.getChildAt(2);
               switch(mode) {
               case 0:
                  if(firstButton != null) {
                     firstButton.setText(TextTable.getText(79));
                     firstButton.setActionId(11010);
                  }
                  break;
               case 1:
                  boolean ownSlot = GameActions.player.isOwnSlot();
                  if(firstButton != null) {
                     firstButton.setVisible(ownSlot);
                     firstButton.setText(TextTable.getText(21));
                     firstButton.setActionId(11015);
                  }

                  if(secondButton != null) {
                     secondButton.setVisible(ownSlot);
                     secondButton.setText(TextTable.getText(20));
                     secondButton.setActionId(11014);
                  }

                  if(thirdButton != null) {
                     thirdButton.setText(TextTable.getText(79));
                     thirdButton.setActionId(11010);
                  }
                  break;
               case 2:
                  if(firstButton != null) {
                     firstButton.setText(fighting?"休息":"出战");
                     firstButton.setActionId(fighting?11132:11131);
                     firstButton.setVisible(!foreignPet);
                  }

                  if(secondButton != null) {
                     secondButton.setText("详细");
                     secondButton.setActionId(11133);
                  }

                  if(thirdButton != null) {
                     thirdButton.setVisible(!foreignPet);
                     thirdButton.setText("放生");
                     thirdButton.setActionId(11134);
                  }
                  break;
               case 3:
                  if(firstButton != null) {
                     firstButton.setText(fighting?"休息":"出战");
                     firstButton.setActionId(fighting?11132:11131);
                  }

                  if(secondButton != null) {
                     secondButton.setText("详细");
                     secondButton.setActionId(11133);
                  }

                  if(thirdButton != null) {
                     thirdButton.setText("解雇");
                     thirdButton.setActionId(11134);
                  }
                  break;
               case 4:
                  if(firstButton != null) {
                     firstButton.setVisible(false);
                  }

                  if(secondButton != null) {
                     secondButton.setText("详细");
                     secondButton.setActionId(11133);
                  }

                  if(thirdButton != null) {
                     thirdButton.setText("雇佣");
                     thirdButton.setActionId(11136);
                  }
                  break;
               case 5:
                  if(firstButton != null) {
                     firstButton.setText(TextTable.getText(79));
                     firstButton.setActionId(11010);
                  }
                  break;
               case 6:
                  if(firstButton != null) {
                     if(unit.hasState(16)) {
                        firstButton.setText("角色下架");
                        firstButton.setActionId(11191);
                     } else {
                        firstButton.setText("挂售角色");
                        firstButton.setActionId(11190);
                     }
                  }
               }

            }
         }
      }
   }

   // Shows the first positive amount and the next positive one after it, each with its position as icon index.
   private static void fillRange(int[] amounts, LayoutGroup group, boolean showZero) {
      if(group == null) {
         return;
      } else {
         int firstIndex = 0;
         int secondIndex = amounts.length - 1;

         int index;
         for(index = 0; index < amounts.length; ++index) {
            if(amounts[index] > 0) {
               firstIndex = index;
               break;
            }
         }

         if(firstIndex != secondIndex) {
            for(index = firstIndex + 1; index < amounts.length; ++index) {
               if(amounts[index] > 0) {
                  secondIndex = index;
                  break;
               }
            }
         } else {
            firstIndex = 0;
         }

         int firstAmount = amounts[firstIndex];
         int firstIcon = firstIndex;
         int secondAmount = amounts[secondIndex];
         int secondIcon = secondIndex;
         ScrollingTextWidget amountText = (ScrollingTextWidget)group.findChildByTag(30016);
         StackSlot iconSlot = (StackSlot)group.findChildByTag(30019);
         boolean shown;
         if(amountText != null || iconSlot != null) {
            shown = firstAmount > 0 || showZero;
            amountText.setVisible(shown);
            iconSlot.setVisible(shown);
            if(shown) {
               amountText.setText(firstAmount + "");
               iconSlot.setIconIndex(firstIcon);
            }
         }

         amountText = (ScrollingTextWidget)group.findChildByTag(30017);
         iconSlot = (StackSlot)group.findChildByTag(30020);
         if(amountText != null || iconSlot != null) {
            shown = secondAmount > 0 || showZero;
            amountText.setVisible(shown);
            iconSlot.setVisible(shown);
            if(shown) {
               amountText.setText(secondAmount + "");
               iconSlot.setIconIndex(secondIcon);
            }
         }

      }
   }

   public static void refreshGrid(boolean rebuild) {
      try {
         ScreenBuilder screen = GameActions.currentScene.getCurrentScreen();
         if(screen == null) {
            return;
         }

         PageNavigator navigator = (PageNavigator)screen.data;
         if(navigator == null) {
            return;
         }

         TaskUnit task = navigator.getTask();
         if(task == null) {
            return;
         }

         ScrollList list = screen.getListChild(9001);
         if(list == null) {
            return;
         }

         if(list.selected == null) {
            list.findChildById(0);
         }

         if(rebuild) {
            byte[][] terrain = task.getTerrain();

            for(int row = 0; row < terrain.length; ++row) {
               for(int column = 0; column < terrain[row].length; ++column) {
                  if(terrain[row][column] < 0) {
                     // the grid list holds four cells per row
                     Widget cell = list.getChildAt((row << 2) + column);
                     cell.clearMarks();
                  }
               }
            }

            PlayerProfile myUnit;
            if((myUnit = task.getMyUnit()) != null) {
               Widget cell = list.getChildAt(task.indexOf(myUnit));
               TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getLeft(), cell.getTop(), myUnit);
            }

            PlayerProfile enemyUnit;
            if((enemyUnit = task.getEnemyUnit()) != null) {
               Widget cell = list.getChildAt(task.indexOf(enemyUnit));
               TaskUnit.centerOn(cell.getAbsoluteX(), cell.getAbsoluteY(), cell.getLeft(), cell.getTop(), enemyUnit);
            }

            Widget anchor = screen.getChildById(9004);
            task.setPosition(anchor.getAbsoluteX() + 2, anchor.getAbsoluteY() + 2);
         }

         for(int index = 0; index < list.getChildCount(); ++index) {
            StackSlot slot = (StackSlot)list.getChildAt(index);
            if(slot != null) {
               slot.setData(task.getImage(), task.getCell(index), 0, 3);
            }
         }

      } catch (Exception e) {
      }
   }

   public static void refreshLayout(boolean reposition) {
      try {
         ScreenBuilder screen = GameActions.currentScene.getCurrentScreen();
         if(screen == null) {
            return;
         }

         PageNavigator navigator = (PageNavigator)screen.data;
         if(navigator == null) {
            return;
         }

         BattleTeam team = (BattleTeam)navigator.getTask();
         if(team == null) {
            return;
         }

         ScrollList list = screen.getListChild(9001);
         if(list == null) {
            return;
         }

         if(list.selected == null) {
            list.findChildById(0);
         }

         if(reposition) {
            Widget anchor = screen.getChildById(9004);
            if(anchor != null) {
               team.setPosition(anchor.getAbsoluteX() + 2, anchor.getAbsoluteY() + 2);
            }
         }

         Widget coordsSlot = (StackSlot)screen.getChildById(9002);
         if(coordsSlot != null) {
            team.coords[1][0] = coordsSlot.getLeft();
            team.coords[1][1] = coordsSlot.getTop();
            team.coords[2][0] = screen.container.getLeft();
            team.coords[2][1] = screen.container.getTop();
         }

      } catch (Exception e) {
      }
   }

   public static void showInfo(Unit2 unit, BusinessCard card) {
      ScreenBuilder screen = forId(94);
      screen.context = ActionHandler.getInstance();
      PageNavigator navigator = new PageNavigator(screen);
      navigator.setUnit(unit);
      navigator.setCard(card);
      screen.layout();
      BusinessCard info = card;

      try {
         ScrollingTextWidget label = (ScrollingTextWidget)screen.getChildById(9405);
         if(label != null) {
            label.setText(info.email);
         }

         label = (ScrollingTextWidget)screen.getChildById(9408);
         if(label != null) {
            label.setText(GameUtil.fillPlaceholder(TextTable.getText(177), info.iconId + ""));
         }

         label = (ScrollingTextWidget)screen.getChildById(9409);
         if(label != null) {
            label.setText(GameTables.getJobName(info.layout));
         }

         label = (ScrollingTextWidget)screen.getChildById(9412);
         if(label != null) {
            label.setText(info.address);
         }

         label = (ScrollingTextWidget)screen.getChildById(9407);
         if(label != null) {
            label.setText(info.motto);
         }

         AvatarView avatar = (AvatarView)screen.getChildById(9403);
         if(avatar != null) {
            avatar.setImage(info.getBounds());
         }

         avatar = (AvatarView)screen.getChildById(9404);
         if(avatar != null) {
            avatar.setImage(info.getPreview());
         }

         ScrollTextPanel panel = (ScrollTextPanel)screen.getChildById(9411);
         if(panel != null) {
            panel.setText(info.name);
         }

         panel = (ScrollTextPanel)screen.getChildById(9413);
         if(panel != null) {
            panel.setText(info.getTextLines());
         }

         label = (ScrollingTextWidget)screen.getChildById(9414);
         if(label != null) {
            label.setText(info.title);
         }

         label = (ScrollingTextWidget)screen.getChildById(9415);
         if(label != null) {
            label.setText(info.phone);
         }
      } catch (Exception e) {
      }

      push(screen);
   }

   public static void openSetup(byte mode) {
      ScreenBuilder screen = forId(209);
      PageNavigator navigator = PageNavigator.forScreen(screen);
      navigator.setDrawState(new LuckyDrawState());
      screen.context = ActionHandler.getInstance();
      screen.kind = 0;
      screen.layout();
      screen.copyChildren(forId(210));
      ScrollList list = screen.getListChild(20901);
      if(list == null) {
         return;
      } else {
         list.findChildById(0);
         LayoutGroup wheel = screen.getListChild(20911);
         Widget pageWidget = screen.getChildById(20902);
         if(pageWidget != null && wheel != null) {
            navigator.initPages(pageWidget.getExtraValue(), wheel.getChildCount(), 0, null);
         }

         LayoutGroup view = screen.getListChild(21005);
         pageWidget = screen.getChildById(20903);
         if(pageWidget != null && view != null) {
            navigator.initPages(pageWidget.getExtraValue(), view.getChildCount(), 0, null);
         }

         ActionHandler.handleLotteryCommand(screen, list.selected.getExtraValue());
         push(screen);
      }
   }
}
