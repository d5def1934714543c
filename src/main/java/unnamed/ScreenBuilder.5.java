package unnamed;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
  private static int[][] indexTable;

  private static String[] labels;

  private static String[] hints;

  short kind = -1;

  private static Vector pending;

  private int currentState = 0;

  private LayoutGroup container;

  private Hashtable attributes;

  private ScreenBuilder parent;

  private ScreenBuilder child;

  private Vector items = new Vector();

  private Renderer context;

  private Object data;

  private LayoutGroup listView;

  private int flags;

  private int mode;

  private static short comboMode;

  public static ScreenBuilder build(byte type, Hero hero) {
    if (hero == null) {
      return null;
    }
    if (hero.board == null) {
      return null;
    }

    ScreenBuilder screen = forId(95);
    screen.kind = (short)type;
    screen.container.bindData(hero);
    PageNavigator nav = PageNavigator.forScreen(screen);
    nav.setHero(hero);
    screen.setFlag(false, 8192);
    Kingdom kingdom = new Kingdom(GameActions.player.getCount());
    nav.setKingdom(kingdom);
    LayoutGroup bag = (LayoutGroup)screen.getChildById(44);
    if (bag == null) {
      // copy the widgets this screen lacks from screen 2
      ScreenBuilder source = forId(2);
      Enumeration enumeration = source.attributes.keys();
      while (enumeration.hasMoreElements()) {
        Integer integer = (Integer)enumeration.nextElement();
        if (screen.attributes.get(integer) == null) {
          screen.addChild((Widget)source.attributes.get(integer));
        }
      }
      bag = (LayoutGroup)screen.getChildById(44);
      if (bag == null) {
        openPopup("仓库背包容器不存在!");
        return null;
      }
      screen.container.addItem(bag);
    }
    ScrollingTextWidget title = (ScrollingTextWidget)screen.getChildById(9504);
    if (title == null) {
      openPopup("仓库标题不存在!");
      return null;
    }
    if (type == 0) {
      if (!GameActions.loadItemList(hero)) {
        openPopup("打开仓库失败!");
        return null;
      }
      title.setText("个人仓库"); }
    else if (type == 3) {
      title.setText("个人仓库"); }
    else if (type == 1) {
      if (!kingdom.requestOpen(false)) {
        return null;
      }
      title.setText("国家仓库"); }
    else if (type == 2) {
      if (!kingdom.requestOpen(true)) {
        return null;
      }
      title.setText("国家福利"); }
    else if (type == 4) {
      String s1 = "VIP仓库";
      if (!GameActions.openWarehouse(hero)) {
        return null;
      }
      title.setText(s1); }
    else if (type == 5) {
      title.setText("VIP仓库");
    }
    screen.context = ActionHandler.getInstance();
    screen.layout();
    GameActions.submitItemIds(hero.getSpecialItems());
    refreshQuery(screen, true);
    push(screen);
    return screen;
  }

  public static void refreshQuery(ScreenBuilder screen, boolean flag) {
    if (screen == null) {
      return;
    }
    try {
      short type = screen.kind;
      PageNavigator nav = (PageNavigator)screen.data;
      if (nav == null)
        return;
      Hero hero = nav.getHero();
      if (hero == null)
        return;
      Kingdom kingdom = nav.getKingdom();
      if (kingdom == null)
        return;

      ScrollList slots = (ScrollList)screen.getChildById(9502);
      if (slots == null)
        return;
      if (flag) {
        // slots past the first 60 are cloned from the slot template
        if (type == 1) {
          StackSlot template = (StackSlot)screen.getChildById(9503);
          if (template != null && kingdom.slotLimit > 60) {
            for (int z = 60; z < kingdom.slotLimit; z++) {
              slots.addItem((StackSlot)template.copy());
            }
            slots.layoutItems();
          }
        }

        if (type == 4 || type == 5) {
          StackSlot template = (StackSlot)screen.getChildById(9503);
          if (template != null) {
            for (int z = 60; z < 90; z++) {
              slots.addItem((StackSlot)template.copy());
            }
            slots.layoutItems();
          }
        }
      }

      for (int index = 0; index < slots.getChildCount(); index++) {
        StackSlot slot = (StackSlot)slots.getChild(index);
        boolean unlocked = false;
        GameItem item = null;
        if (type != 0 && type != 3) {
          if (type == 1 || type == 2) {
            unlocked = kingdom.isInRange(index);
            item = kingdom.getItemAt(index);
          }
          else if (type == 4 || type == 5) {
            // VIP warehouse slots start at board index 150
            int id = index + 150;
            unlocked = hero.board.isPlaced(id);
            item = hero.board.getItemAt(id);
          }
        }
        else {
          // personal warehouse slots start at board index 90
          int id = index + 90;
          unlocked = hero.board.isReserved(id);
          item = hero.board.getItemAt(id);
        }
        if (!unlocked) {
          slot.setSelected2(true);
        }
        else {
          applyItemToSlot(item, slot, screen.hasFlag(8192));
        }
      }
      if (flag) {
        slots.findChildById(0);
        slots.setActive(true);
        slots.setAllHighlights(true);
        refreshView(screen, slots.selected);
      }
      applyListEntries(screen, nav.getHero());
      ScrollingTextWidget queryLabel = (ScrollingTextWidget)screen.getChildById(11316);
      if (queryLabel != null) {
        if (screen.hasFlag(8192)) {
          queryLabel.setText("关闭查询");
        }
        else {
          queryLabel.setText("查询");
        }
      }
      IconWidget icon = (IconWidget)screen.getChildById(11356);
      if (icon != null) {
        icon.setEnabled(false);
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static void openServerList() {
    if (TreeNode.ALL_NODES == null || TreeNode.ALL_NODES.size() <= 0) {
      openPopup("没有服务器列表可以进入!");
      return;
    }
    ScreenBuilder screen = forId(214);
    screen.context = ActionHandler.getInstance();
    screen.layout();
    ScrollingTextWidget rootLabel = (ScrollingTextWidget)screen.getChildById(21401);
    if (rootLabel != null)
      rootLabel.setText(TreeNode.formatRootName());
    if (!fillServerList(screen, true))
      return;
    push(screen);
  }

  public static boolean fillServerList(ScreenBuilder screen, boolean defaultVisibility) {
    if (screen == null) {
      return false;
    }
    try {
      Vector vector = TreeNode.ALL_NODES;
      ScrollList topList = screen.getListChild(21411);
      ScrollList restList = screen.getListChild(21412);
      if (topList != null || restList != null) {
        Widget tpl = screen.getChildById(21413);
        Widget tpl2 = screen.getChildById(21414);
        Widget tpl3 = screen.getChildById(21415);
        Widget tpl4 = screen.getChildById(21416);
        if (topList != null) {
          topList.clear();
          // the first two nodes go to the top list
          for (int i = 0; i < vector.size() && i <= 1; i++) {
            TreeNode node = (TreeNode)vector.elementAt(i);
            if (node == null)
              continue;
            ScrollingTextWidget entry;
            if (node.type == 3) {
              if (tpl2 == null)
                continue;
              entry = (ScrollingTextWidget)tpl2.copy();
              entry.bindData(node);
            }
            else if (node.type == 2) {
              if (tpl3 == null)
                continue;
              entry = (ScrollingTextWidget)tpl3.copy();
              entry.bindData(node);
            }
            else if (node.type != 4 && node.type != 6) {
              if (tpl4 == null)
                continue;
              entry = (ScrollingTextWidget)tpl4.copy();
              entry.bindData(node);
            }
            else {
              if (tpl == null)
                continue;
              entry = (ScrollingTextWidget)tpl.copy();
              entry.bindData(node);
            }
            entry.setText(node.name);
            entry.setId(21414);
            topList.addItem(entry);
          }
          if (topList.selected == null) {
            topList.findChildById(topList.selectedIndex);
          }
        }
        if (restList != null) {
          int itemOffset = 0;
          if (restList.getSelectedItem() != null) {
            itemOffset = restList.getSelectedItem().getOffset();
          }
          restList.clear();
          for (int i = 0; i < vector.size(); i++) {
            if (i > 1) {
              TreeNode node = (TreeNode)vector.elementAt(i);
              if (node == null)
                continue;
              ScrollingTextWidget entry;
              if (node.type == 3) {
                if (tpl2 == null)
                  continue;
                entry = (ScrollingTextWidget)tpl2.copy();
                entry.bindData(node);
              }
              else if (node.type == 2) {
                if (tpl3 == null)
                  continue;
                entry = (ScrollingTextWidget)tpl3.copy();
                entry.bindData(node);
              }
              else if (node.type != 4 && node.type != 6) {
                if (tpl4 == null)
                  continue;
                entry = (ScrollingTextWidget)tpl4.copy();
                entry.bindData(node);
              }
              else {
                if (tpl == null)
                  continue;
                entry = (ScrollingTextWidget)tpl.copy();
                entry.bindData(node);
              }
              entry.setText(node.name);
              entry.setId(21415);
              restList.addItem(entry);
            }
          }
          if (restList.selected == null) {
            restList.findChildById(restList.selectedIndex);
          }
          if (!defaultVisibility) {
            restList.scrollBy(0, -itemOffset);
          }
        }
        screen.layout();
        return true;
      }

      ScrollList list = screen.getListChild(21402);
      if (list == null)
        return false;
      if (defaultVisibility && list.getTag() == null) {
        list.bindData(vector.elementAt(0));
      }
      LayoutGroup nodeTemplate = (LayoutGroup)screen.getChildById(21403);
      if (nodeTemplate == null)
        return false;
      LayoutGroup childTemplate = (LayoutGroup)screen.getChildById(21407);
      if (childTemplate == null)
        return false;
      int selectedOffset = 0;

      if (list.getSelectedItem() != null) {
        selectedOffset = list.getSelectedItem().getOffset();
      }

      list.clear();

      for (int i = 0; i < vector.size(); i++) {
        TreeNode node = (TreeNode)vector.elementAt(i);
        if (node != null) {
          LayoutGroup row = (LayoutGroup)nodeTemplate.copy();
          row.bindData(node);
          ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(21404);
          if (nameLabel != null) {
            StringBuffer sb2 = new StringBuffer();
            sb2.append(node.name);
            sb2.append(node.getTitle());
            nameLabel.setText(sb2.toString());
          }
          ScrollingTextWidget flagLabel = (ScrollingTextWidget)row.findChildByTag(21405);
          if (flagLabel != null) {
            StringBuffer sb1 = new StringBuffer();
            sb1.append(node.flag);
            sb1.append("");
            flagLabel.setText(sb1.toString());
          }
          ScrollingTextWidget detailLabel = (ScrollingTextWidget)row.findChildByTag(21406);

          if (detailLabel != null) {
            detailLabel.setText(node.getDetail());
          }
          list.addItem(row);

          // the selected node is expanded with its children
          if (node.matchesId(list.getTag())) {
            list.selectItem(row);
            if (!node.isLeaf()) {
              Vector children = node.getChildren();
              if (children != null && children.size() > 0) {
                for (int j = 0; j < children.size(); j++) {
                  TreeNode childNode = (TreeNode)children.elementAt(j);
                  if (childNode != null) {
                    LayoutGroup childRow = (LayoutGroup)childTemplate.copy();
                    childRow.bindData(childNode);
                    ScrollingTextWidget childName = (ScrollingTextWidget)childRow.findChildByTag(21408);
                    if (childName != null) {
                      childName.setText(childNode.name);
                    }
                    ScrollingTextWidget childDetail = (ScrollingTextWidget)childRow.findChildByTag(21409);
                    if (childDetail != null) {
                      childDetail.setText(childNode.getDetail());
                    }
                    list.addItem(childRow);
                  }
                }
              }
            }
          }
        }
      }
      if (list.selected == null) {
        list.findChildById(list.selectedIndex);
      }
      screen.layout();
      if (!defaultVisibility) {
        list.scrollBy(0, -selectedOffset);
      }
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  public static void openAchievements(GameUnit unit, boolean flag) {
    if (unit == null)
      return;
    ScreenBuilder screen = forId(206);
    PageNavigator nav = PageNavigator.forScreen(screen);

    LayoutGroup list = screen.getListChild(20606);
    if (list == null)
      return;
    nav.setPageSize(list.getChildCount());
    Achievement achievement = new Achievement();
    achievement.setCode(unit.getId());
    if (flag)
      achievement.setState((byte)2);
    else
      achievement.setState((byte)1);
    nav.setAchievement(achievement);
    nav.reload();

    screen.context = ActionHandler.getInstance();
    screen.layout();
    ScrollingTextWidget titleLabel = (ScrollingTextWidget)screen.getChildById(20601);
    if (titleLabel != null) {
      titleLabel.setText(GameUtil.fillPlaceholder("%U的成就", unit.getName()));
    }
    fillAchievements(screen);
    push(screen);
  }

  public static void fillAchievements(ScreenBuilder screen) {
    if (screen == null) {
      return;
    }
    try {
      PageNavigator nav = screen.getNavigator();
      if (nav == null)
        return;
      Achievement achievement = nav.getAchievement();
      if (achievement == null)
        return;

      ScrollingTextWidget modeLabel = (ScrollingTextWidget)screen.getChildById(20604);
      if (modeLabel != null && achievement != null) {
        if (achievement.category == 1) {
          modeLabel.setText("所有成就");
        }
        else {
          modeLabel.setText("成就对比");
        }
      }
      ScrollList tabs = screen.getListChild(20610);
      if (tabs != null && tabs.selected == null) {
        tabs.findChildById(0);
      }
      ScrollList list = screen.getListChild(20606);
      if (list == null)
        return;
      if (list.selected == null) {
        list.findChildById(0);
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        LayoutGroup row = (LayoutGroup)list.getChild(i);
        if (row != null) {
          Achievement entry = achievement.getChild(i);

          row.bindData(entry);

          ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(20608);
          if (nameLabel != null) {
            String s1 = "";
            if (entry != null) {
              s1 = entry.getDisplayName();
            }
            nameLabel.setText(s1);
          }

          ScrollingTextWidget pointsLabel = (ScrollingTextWidget)row.findChildByTag(20609);
          if (pointsLabel != null) {
            String s1 = "";
            if (entry != null) {
              StringBuffer sb1 = new StringBuffer();
              sb1.append(entry.getPoints());
              sb1.append("");
              s1 = GameUtil.fillPlaceholder("%U点", sb1.toString());
            }
            pointsLabel.setText(s1);
          }
        }
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static void openTitleManager() {
    Achievement achievement = Achievement.loadDefault();
    if (achievement == null) {
      openPopup("无法获取称号管理数据!");
      return;
    }
    ScreenBuilder screen = forId(91);
    PageNavigator.forScreen(screen).setAchievement(achievement);
    screen.context = ActionHandler.getInstance();
    screen.layout();
    fillRanking(screen);
    push(screen);
  }

  public static void fillRanking(ScreenBuilder screen) {
    if (screen == null) {
      return;
    }
    try {
      PageNavigator nav = screen.getNavigator();
      if (nav == null)
        return;
      Achievement achievement = nav.getAchievement();

      ScrollList tabs = screen.getListChild(240);
      if (tabs != null && tabs.selected == null) {
        tabs.findChildById(0);
      }
      ScrollingTextWidget titleLabel = (ScrollingTextWidget)screen.getChildById(9101);
      if (titleLabel != null) {
        titleLabel.setText(achievement.getTitle());
      }
      ScrollingTextWidget rankLabel = (ScrollingTextWidget)screen.getChildById(9104);
      if (rankLabel != null) {
        StringBuffer sb2 = new StringBuffer();
        sb2.append(achievement.getRank());
        sb2.append("");
        rankLabel.setText(sb2.toString());
      }
      ScrollingTextWidget limitLabel = (ScrollingTextWidget)screen.getChildById(9105);
      if (limitLabel != null) {
        limitLabel.setText(achievement.getLimitText());
      }
      ScrollingTextWidget scoreLabel = (ScrollingTextWidget)screen.getChildById(9106);
      if (scoreLabel != null) {
        StringBuffer sb4 = new StringBuffer();
        sb4.append(achievement.getScore());
        sb4.append("");
        scoreLabel.setText(sb4.toString());
      }
      ScrollList list = screen.getListChild(9103);
      if (list == null)
        return;
      if (list.selected == null) {
        list.findChildById(0);
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        LayoutGroup row = (LayoutGroup)list.getChild(i);

        row.bindData(new Integer(Achievement.getTier(i)));

        ScrollingTextWidget categoryLabel = (ScrollingTextWidget)row.findChildByTag(9108);
        if (categoryLabel != null) {
          categoryLabel.setText(Achievement.getCategoryName(i));
        }
        ScrollingTextWidget progressLabel = (ScrollingTextWidget)row.findChildByTag(9109);
        if (progressLabel != null) {
          progressLabel.setText(achievement.getProgressText(i));
        }
        StackSlot slot = (StackSlot)row.findChildByTag(9110);
        if (slot != null) {
          slot.setLevel(achievement.getTarget(i));
        }
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static void openDetail(Achievement achie, ScreenBuilder owner) {
    if (achie == null)
      return;
    ScreenBuilder screen = forId(92);
    screen.parent = owner;
    PageNavigator nav = PageNavigator.forScreen(screen).setAchievement(achie);
    nav.mode = 0;
    nav.subMode = 0;
    nav.state = achie.getAchievementId();
    screen.context = ActionHandler.getInstance();
    screen.layout();
    LayoutGroup tabs = screen.getListChild(240);
    if (tabs == null)
      return;
    int limit = achie.getTarget(achie.getAchievementId() - 1);
    if (limit <= 0) {
      tabs.removeChild(tabs.getChild(0), false);
    }
    LayoutGroup list = screen.getListChild(9201);
    if (list == null)
      return;
    int pageSize = list.getChildCount();
    for (int i = 0; i < tabs.getChildCount(); i++) {
      nav.initPages(Achievement.toTierIndex(tabs.getChild(i).getExtraValue()), pageSize, 0, null);
    }
    fillDetailList(screen, (Vector)null, true);
    push(screen);
  }

  public static void fillDetailList(ScreenBuilder screen, Vector vector, boolean flag2) {
    if (screen == null) {
      return;
    }
    try {
      PageNavigator nav = screen.getNavigator();
      if (nav == null)
        return;
      ScrollList tabs = screen.getListChild(240);
      if (tabs == null)
        return;
      if (tabs.selected == null) {
        tabs.findChildById(0);
      }
      int tier = Achievement.toTierIndex(tabs.selected.getExtraValue());

      ScrollList list = screen.getListChild(9201);
      if (list == null)
        return;
      if (list.selected == null) {
        list.findChildById(0);
      }
      if (flag2) {
        Widget toggle = screen.getChildById(9202);
        if (toggle != null) {
          toggle.setEnabled(tier == 1);
        }
        nav.mode = tier;
        nav.loadPage(tier, false);
        return;
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        Achievement entry = null;
        if (!Util.inRange(i, vector)) {
          entry = (Achievement)vector.elementAt(i);
        }
        LayoutGroup row = (LayoutGroup)list.getChild(i);

        row.bindData(entry);

        ScrollingTextWidget nameLabel = (ScrollingTextWidget)row.findChildByTag(9204);
        if (nameLabel != null) {
          nameLabel.setText(entry != null ? entry.getDisplayName() : "");
        }
        ScrollingTextWidget descriptionLabel = (ScrollingTextWidget)row.findChildByTag(9205);
        if (descriptionLabel != null) {
          descriptionLabel.setText(entry != null ? entry.getDescription() : "");
        }
        StackSlot slot = (StackSlot)row.findChildByTag(9206);
        if (slot != null) {
          slot.setEnabled(entry != null && !entry.isClaimed());
          if (entry != null) {
            slot.setLevel(entry.getPoints());
          }
        }
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static void openTeamTasks() {
    if (!SecurityQuestion.verifyLock())
      return;
    ScreenBuilder screen = forId(112);
    PageNavigator nav = PageNavigator.forScreen(screen);
    screen.context = ActionHandler.getInstance();
    screen.layout();
    LayoutGroup list = screen.getListChild(11201);
    if (list == null)
      return;
    nav.setPageSize(list.getChildCount());
    if (!nav.reload()) {
      openPopup("没有队伍正在执行任务!");
      return;
    }
    push(screen);
  }

  public static void fillTeamTasks(ScreenBuilder screen, Vector vector) {
    if (screen == null) {
      return;
    }
    try {
      ScrollList list = screen.getListChild(11201);
      if (list == null)
        return;
      if (list.selected == null) {
        list.findChildById(0);
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        TaskUnit task = null;
        if (!Util.inRange(i, vector)) {
          task = (TaskUnit)vector.elementAt(i);
        }
        LayoutGroup row = (LayoutGroup)list.getChild(i);

        row.bindData(task);

        ScrollingTextWidget leaderLabel = (ScrollingTextWidget)row.findChildByTag(11203);
        if (leaderLabel != null) {
          String s1 = "";
          if (task != null) {
            s1 = task.getLeaderName();
          }
          leaderLabel.setText(s1);
        }
        Widget actionLabel = (ScrollingTextWidget)row.findChildByTag(11204);
        if (actionLabel != null) {
          actionLabel.setEnabled(task != null);
        }
      }
    } catch (Exception ex) {
      return;
    }
  }

  public static void openTeamMissions() {
    if (!SecurityQuestion.verifyLock())
      return;
    ScreenBuilder screen = forId(89);
    PageNavigator nav = PageNavigator.forScreen(screen);
    screen.context = ActionHandler.getInstance();
    screen.layout();
    LayoutGroup list = screen.getListChild(8901);
    if (list == null)
      return;
    nav.setPageSize(list.getChildCount());
    if (!nav.reload()) {
      openPopup("没有队伍正在执行任务!");
      return;
    }
    push(screen);
  }

  public static void fillTeamMissions(ScreenBuilder screen, Vector vector) {
    if (screen == null) {
      return;
    }
    try {
      ScrollList list = screen.getListChild(8901);
      if (list == null)
        return;
      if (list.selected == null) {
        list.findChildById(0);
      }
      for (int i = 0; i < list.getChildCount(); i++) {
        TaskUnit task = null;
        if (!Util.inRange(i, vector)) {
          task = (TaskUnit)vector.elementAt(i);
        }
        LayoutGroup row = (LayoutGroup)list.getChild(i);

        row.bindData(task);

        ScrollingTextWidget leaderLabel = (ScrollingTextWidget)row.findChildByTag(8903);
        if (leaderLabel != null) {
          String s1 = "";
          if (task != null) {
            s1 = task.getLeaderName();
          }
          leaderLabel.setText(s1);
        }
        Widget actionLabel = (ScrollingTextWidget)row.findChildByTag(8904);
        if (actionLabel != null) {
          actionLabel.setEnabled(task != null);
        }
      }
    } catch (Exception ex) {
      return;
    }
  }
}
