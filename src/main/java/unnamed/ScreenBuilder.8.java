package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class ScreenBuilder {
  private static int[][] layoutData;
  private static String[] textData;
  private static String[] labelData;
  private int screenId;
  short kind = -1;
  private static Vector screenStack;
  private int counter = 0;
  private Widget container;
  private ScreenBuilder parent;
  private ScreenBuilder child;
  private Vector children = new Vector<>();
  private Component focus;
  private ScreenContext context;
  private Object data;
  private Widget overlay;
  private int offsetX;
  private int offsetY;
  private static short lastKind;

  public static void openMonsterDetail(Player2 player, PhotoItem photo, ScreenBuilder parent) {
    if(photo == null) return ;
    PhotoItem.refreshItem(photo);
    ScreenBuilder screen = ScreenBuilder.forId(85);
    Binder binder = new Binder(screen);
    binder.setPhoto(photo);
    binder.setPlayer(player);
    screen.parent = parent;
    screen.context = Resources.getInstance();
    screen.layout();
    if(screen != null) {
      try {
        Binder current = (Binder)screen.data;
        PhotoItem shown;
        if(current != null && (shown = current.getPhoto()) != null) {
          ListItem picture = (ListItem)screen.getChildById(8501); // 怪物图片
          if(picture != null)    picture.setImage(Formatter.scaleImage(shown.image, picture.getSlotWidth(), picture.getSlotHeight(), true));
          Label info = (Label)screen.getChildById(8503); // 怪物信息
          if(info != null) {
            info.setText(shown.getInfoText());
          }
        }
      } catch(Exception e) {
      }
    }
    ScreenBuilder.push(screen);
  }


  public static void openMainScreen() {
    ScreenBuilder screen = ScreenBuilder.forId(82);
    Binder binder = new Binder(screen);
    screen.context = Resources.getInstance();
    screen.layout();
    screen.container.setTag(new Session(Session.ACTION_QUIT, 2, true));
    binder.mode = 1;
    Widget list = screen.getListChild(8201);
    if (list == null) {
      return;
    }
    binder.setPageSize(list.getCount());
    binder.reload();
    ScreenBuilder.push(screen);
  }

  /**
   * 刷新列表
   * @param renderer 渲染器
   */
  public static void refreshList(ScreenBuilder renderer) {
    updateItems(renderer, (Vector)null, false);
  }

  /**
   * 更新列表数据
   * @param renderer
   * @param data  关联数据
   */
  public static void updateWithItems(ScreenBuilder renderer, Vector data) {
    updateItems(renderer, data, true);
  }

  private static void updateItems(ScreenBuilder renderer, Vector data, boolean reload) {
    if (renderer == null) {
      return;
    }
    try {
      Binder binder = (Binder) renderer.data;
      if (binder == null) {
        return;
      }
      InputPane list = renderer.getListChild(8201);
      if (list == null) {
        return;
      }
      if (list.selected == null) {
        list.select(0);
      }
      if (reload) {
        for (int i = 0; i < list.getCount(); i++) {
          Unit2 entry = null;
          if (!StringUtil.isInvalidIndex(i, data)) {
            entry = (Unit2)data.elementAt(i);
          }
          ItemRow row = (ItemRow)list.getItem(i);
          if (row == null) {
            continue;
          }
          row.setTag(entry);
          Label label = (Label) row.findChildByTag(8203);
          if (label != null) {
            label.setText(((entry != null) ? (entry.serial + ".   ") + ((entry.getDiscoverCount() > 0) ? entry.getName() : "？？？") : ""));
          }
          label = (Label) row.findChildByTag(8204);
          if (label != null) {
            label.setText(entry != null ? (entry.getDiscoverCount() > 0 ? entry.code : "？？？") : "");
          }
        }
        Label label = (Label) renderer.getChildById(8206);
        if (label != null) {
          int per = 0;
          if (binder.subMode != 0) {
            per = binder.collected * 100 / binder.subMode;
          }
          label.setText(per + "%");
        }
        label = (Label) renderer.getChildById(8207);
        if (label != null) {
          label.setText(binder.mode == 1 ? "怪物图鉴" : "怪物图鉴(已完成)");
        }
      }
      if (reload) {
        return;
      }
      Session session = (Session) renderer.container.getListener(0);
      if (session == null) {
        return;
      }
      Unit2 entry = (Unit2) list.selected.getTag();
      if (entry == null || !entry.hasDescription()) {
        session.reset();
        return;
      }
      String content = Formatter.fillTemplate("%U\n技能描述:%U", new String[]{entry.getDisplayName(), entry.getSkillDescription()});
      boolean up = list.selectedIndex < list.getCount() / 2;
      session.showNearSprite(content, list.selected, up, 2);
      session.setContent(entry.icon, up ? 0 : 1);
      if (entry.icon != null) session.setArrowOffset(1, ((Image)entry.icon).getWidth());
      session.setCountdown(60);
    } catch (Exception e) {
    }
  }

  //----------------------------------------------------------------------------------------------------------------------
  //----------------------------------------------------------------
  /**
   * 打开分页列表
   * @param data
   * @param mode
   * @param param
   */
  public static void openPagedList(Vector data, int mode, int param) {
    ScreenBuilder screen = ScreenBuilder.forId(203);
    Binder binder = Binder.create(screen);
    binder.data = data;
    binder.mode = mode;
    binder.subMode = param;
    screen.context = Resources.getInstance();
    screen.layout();
    populateItems(screen);
    ScreenBuilder.push(screen);
  }

  public static void populateItems(ScreenBuilder screen) {
    if(screen == null) return ;
    try {
      Binder binder = screen.getRenderer();
      if(binder == null) return ;
      Vector data = (Vector)binder.data;
      InputPane list = screen.getListChild(20301);
      if (list == null) return ;
      Widget prototype = screen.getListChild(20302);
      if(prototype == null)  return ;
      int index = list.selectedIndex;
      int scrollDelta = 0;
      if(list.getSelectedComponent() != null) {
        scrollDelta = list.getSelectedComponent().getContentWidth();
      }  // 上一相对位移
      list.clear();
      Object obj = null;
      for(int i = 0;i < data.size();i ++) {
        Player2 p = null;
        if(!StringUtil.isInvalidIndex(i, data)) {
          p = (Player2)data.elementAt(i);
        }
        Widget row = (Widget)prototype.copy();
        list.add(row);
        row.setTag(p);
        ListItem picture = (ListItem)row.findChildByTag(30000);
        if(picture != null)  picture.active = false;
        ScreenBuilder.bindPlayerRow(row, p, 6);
      }
      list.endUpdate();
      if(list.selected == null) { list.select(0); return ; }

      list.setCurrentIndex(index);
      list.scrollBy(0, -scrollDelta);
    } catch(Exception e) {
    }
  }

  //--------------------------------------------------------------------------------------------
  //----------------------------------------------------------------
  /**
   * 打开出售界面
   */
  public static void openSaleScreen() {
    ScreenBuilder screen = ScreenBuilder.forId(204);
    Binder binder = Binder.create(screen);
    Widget row = screen.getListChild(20408);
    if(row == null) return ;
    binder.setPageSize(row.getCount());
    binder.setUnit(new Unit2());
    boolean ret = binder.reload();
    if(ret == false) {
      ScreenBuilder.openPopup("暂无角色挂售");
      return ;
    }
    screen.layout();
    screen.context = Resources.getInstance();
    updateRoleInfo(screen, true);
    ScreenBuilder.push(screen);
  }

  public static void updateRoleInfo(ScreenBuilder screen, boolean update) {
    if(screen == null) return ;
    try {
      Binder binder = screen.getRenderer();
      if(binder == null)  return ;
      Unit2 r = binder.getUnit();
      if(r == null) return ;
      Label label = (Label)screen.getChildById(20403);
      if(label != null)  label.setText(update ? "职业" : r.getJobName());
      label = (Label)screen.getChildById(20405);
      if(label != null)  label.setText(update ? "性别" : r.getGenderName());
      label = (Label)screen.getChildById(20407);
      if(label != null)  label.setText(update ? "排序" : Unit2.getSortName((int) r.sortType));

      InputPane list = screen.getListChild(20408);
      if(list == null)   return ;
      if(list.selected == null) list.select(0);
      if(update == true) return ;
      for(int i = 0;i < list.getCount();i ++) {
        Widget row = (Widget)list.getItem(i);
        if(row == null) continue ;
        Unit2 r1 = r.getEntry(i);
        row.setTag(r1);
        boolean present = false;
        String sn = "";
        String vn = "";
        if(r1 == null) {
          present = false;
        } else {
          present = true;
          sn = Strings.getText(177);
          sn = Formatter.fillValue(sn, r1.getRank() + "");
          vn = AttributeUtil.formatQuality(r1.getQuality());
        }
        label = (Label)row.findChildByTag(20410);
        if(label != null)  label.setText(present ? r1.getName() + "(" + sn + vn + ")" : "");
        label = (Label)row.findChildByTag(20411);
        if(label != null)  label.setText(present ? r1.level + "" : "");
        Indicator marker = (Indicator)row.findChildByTag(20412);
        if(marker != null)  {
          marker.setSelected(true);
          if(r1 == null)  marker.setSelected(false);
        }
      }
      Player3 player = GameState.player;
      updatePlayerState(screen, player, false);
      r = (Unit2)list.selected.getTag();
      if(screen != null) {
        ListItem picture = (ListItem)screen.getChildById(30000);
        if(picture != null) {
          if(r != null) {
            picture.setImage(r.portrait);
          }
          picture.setSelected(r != null);
        }
      }
    } catch(Exception e) {
    }
  }

  //--------------------------------------------------------------------------------------------
  //----------------------------------------------------------------
  public static void openItemSelect() {
    ScreenBuilder screen = ScreenBuilder.forId(202);
    Binder binder = Binder.create(screen);
    Widget row = screen.getListChild(20209);
    if(row == null) return ;
    binder.setPageSize(row.getCount());
    RankEntry entry = RankEntry.requestRanking();
    if(entry == null) return ;
    binder.setRanking(entry);
    binder.reload();
    screen.layout();
    screen.context = Resources.getInstance();
    ScreenBuilder.push(screen);
  }

  public static void updateItemInfo(ScreenBuilder screen) {
    if(screen == null) return ;
    try {
      Binder binder = screen.getRenderer();
      if(binder == null)  return ;
      RankEntry entry = binder.getRanking();
      if(entry == null) return ;
      Label label = (Label)screen.getChildById(20203);
      if(label != null) {
        label.setText(entry.getLabel(entry.selectedIndex));
      }
      label = (Label)screen.getChildById(20205);
      if(label != null) {
        RankEntry sub = entry.getEntry(entry.subIndex);
        label.setText((sub.subNames != null && sub.subNames.length > 0)
                   ? (StringUtil.isInvalidArrayIndex(entry.subIndex, sub.subNames) ? "无" : sub.subNames[entry.subIndex])
                   : "无");
      }
      label = (Label)screen.getChildById(20207);
      if(label != null) {
        label.setText(entry.getChildName(0));
      }
      label = (Label)screen.getChildById(20208);
      if(label != null) {
        label.setText(entry.getChildName(1));
      }
      InputPane list = screen.getListChild(20209);
      if(list == null)   return ;
      if(list.selected == null) {
        list.select(0);
      }
      for(int i = 0;i < list.getCount();i ++) {
        RankEntry r1 = entry.getChild(i);
        Widget row = (Widget)list.getItem(i);
        if(row == null)  continue ;
        row.setTag(r1);
        label = (Label)row.findChildByTag(20211);
        if(label != null)  {
          label.setFlag(16384, false);
          label.setFlag(8192, false);
          if(r1 != null) {
            label.setMarker(r1.extraValue, 16384);
            if(r1.hasFlag(1)) label.setRating((byte)6, 8192);
          }
          label.setText(r1 != null ? r1.getTip(0) : "");
        }
        label = (Label)row.findChildByTag(20212);
        if(label != null)  {
          label.setText(r1 != null ? r1.getTip(1) : "");
        }
      }
    } catch(Exception e) {
    }
  }

  //----------------------------------------------------------------
  /**
   * 打开攻略
   * @param type
   */
  public static void openGuide(byte type) {
    ScreenBuilder screen = ScreenBuilder.forId(81);
    Binder binder = new Binder(screen);
    screen.kind = 1;
    screen.context = Resources.getInstance();
    screen.layout();
    Label title = (Label)screen.getChildById(8101);
    if(title == null)  return ;
    Label header = (Label)screen.getChildById(8106);
    Label footer = (Label)screen.getChildById(8107);
    if(header == null || footer == null)  return ;
    Vector data = new Vector();
    data = null;
    title.setText("攻略指南");
    header.setText("标题");
    footer.setText("");
    Object[] objs = RankEntry.requestList(0);
    data = (Vector)objs[0];
    binder.mode = ((Integer)objs[1]).intValue();
    if(data == null || data.size() <= 0) {
      ScreenBuilder.openPopup("暂时没有攻略！");
      return ;
    }
    updateGuideList(screen, data);
    ScreenBuilder.push(screen);
  }

  public static void updateGuideList(ScreenBuilder screen, Vector data) {
    if(screen == null) return ;
    try {
      Binder binder = (Binder)screen.data;
      if(binder == null)  return ;
      short kind = screen.kind;
      Label label = null;
      if(kind == 1) {
        label = (Label)screen.getChildById(8101);
        if(label != null) {
          String s1 = "攻略指南";
          if(binder.data != null && binder.data instanceof String) {
            String title = (String)binder.data;
            if(StringUtil.isBlank(title) == false) s1 = title;
          }
          label.setText(s1);
        }
      }
      InputPane list = screen.getListChild(8102);
      if(list == null)  return ;
      ItemRow prototype = (ItemRow)screen.getChildById(8103);
      if(prototype == null)  return ;
      list.clear();
      if(data != null && data.size() > 0) {
        for(int i = 0;i < data.size();i ++) {
          Object obj = null;
          Quest quest = null;
          RankEntry entry = null;
          if(StringUtil.isInvalidIndex(i, data) == false) {
            obj = (Object)data.elementAt(i);
            if(obj != null) {
              if(obj instanceof Quest) quest = (Quest)obj;
              if(obj instanceof RankEntry) entry = (RankEntry)obj;
            }
          }
          if(obj == null) continue ;
          Widget row = (ItemRow)prototype.copy();
          row.setTag(obj);
          label = (Label)row.findChildByTag(8104);
          if(label != null) {
            if(quest != null) {
              label.setRichText(quest.name);
            } else if(entry != null) {
              label.setSelected(false);
            }
          }
          label = (Label)row.findChildByTag(8105);
          if(label != null) {
            if(quest != null) {
              if(quest.isCompleted() == false && quest.hasProgress() == false) {
                label.setSelected(true);
                label.setRichText(quest.description);
              } else label.setSelected(false);
            } else if(entry != null) {
              label.setSelected(false);
            }
          }
          label = (Label)row.findChildByTag(8108);
          if(label != null) {
            if(quest != null) {
              label.setSelected(false);
            } else if(entry != null) {
              label.setRichText(entry.title);
            }
          }
          Label marker = (Label)row.findChildByTag(8110);
          if(marker != null) {
            if(quest != null && (quest.isCompleted() || quest.hasProgress())) {
              marker.setSelected(true);
            } else {
              marker.setSelected(false);
            }
          }
          list.add(row);
        }
        if(kind == 1) {
          prototype = (ItemRow)prototype.copy();
          prototype.setTag(new Integer(binder.mode));
          label = (Label)prototype.findChildByTag(8104);
          label.setSelected(false);
          label = (Label)prototype.findChildByTag(8105);
          label.setSelected(false);
          label = (Label)prototype.findChildByTag(8108);
          if(label != null)  label.setRichText(binder.mode != -1 ? "返回上一页" : "离开");
          Label marker = (Label)prototype.findChildByTag(8110);
          if(marker != null) marker.setSelected(false);
          list.add(prototype);
        }
      }
      screen.layout();
      if(list.selected == null) {
        list.select(0);
      }
    } catch(Exception e) {
    }
  }

  //------------------------------------------------------------------------------------
  public static void openMonsterBook() {
    ScreenBuilder screen = ScreenBuilder.forId(66);
    screen.context = Resources.getInstance();
    screen.layout();
    ScreenBuilder.push(screen);
    Player3 player = GameState.player;
    updateMenuState(screen, player);
  }

  public static void updateMenuState(ScreenBuilder screen, Player3 player) {
    if(screen == null || player == null) return ;
    try {
      Widget list = screen.getListChild(1);
      if(list == null)  return ;
      int count = list.getCount();
      for(int i = 0;i < count;i ++) {
        InputPane item = (InputPane)list.getItem(i);
        if(item != null && item.getState() == 2) {
          Label label = (Label)item.findChildByTag(3);
          if(label != null)  label.setText(Strings.menuTitles[i]);
          label = (Label)item.findChildByTag(4);
          if(label != null) {
            if(player.hasRecord(Strings.menuKeys[i])) {
              label.setEnabled(false);
            } else {
              label.setEnabled(true);
            }
          }
        }
      }
    } catch(Exception e) {
    }
  }
  //--------------------------------------------------------------------
  public static void openSubMenu(int resIndex) {
    GameState.setPlayerFlag(GameState.player, 32768, false);
    ScreenBuilder screen = ScreenBuilder.forId(64);
    Binder.create(screen);
    screen.context = Resources.getInstance();
    screen.layout();
    InputPane list = screen.getListChild(5);
    if(list == null) return ;
    list.reset();
    populateFilteredList(screen, (Action2)null, resIndex);
    ScreenBuilder.push(screen);
  }

  public static void openFilteredList(ScreenBuilder screen, int index) {
    populateFilteredList(screen, (Action2)null, index);
  }

  /**
   * 填充过滤后的列表
   * @param screen
   * @param added
   * @param addIndex
   */
  public static void populateFilteredList(ScreenBuilder screen, Action2 added, int addIndex) {
    if(screen == null)  return ;
    try {
      Vector names = new Vector();
      Vector values = new Vector();
      Action2.addChannelTabs(names, values);
      if(names.size() <= 0 || values.size() <= 0) return ;
      if(names.size() != values.size()) return ;
      InputPane list = screen.getListChild(5);
      if(list == null)  return ;
      list.setItems(StringUtil.toStringArray(names), values, addIndex);
      list.bindTo(screen);
      if(list.selected == null) {
        list.select(0);
      }
      int tag = -1;
      Object obj = list.selected.getTag();
      if(obj != null && obj instanceof Integer) tag = ((Integer)obj).intValue(); // 过滤
      if(tag == -1)  return ;
      list.setTag(new Integer(tag));
      //-----------------------------------------------------
      list = screen.getListChild(1);
      if(list == null)  return ;
      Component prototype = screen.getChildById(8);
      if(prototype == null)  return ;
      if(prototype instanceof Label) {
        ((Label)prototype).setFlag(2, true);
        ((Label)prototype).setFlag(16, true);
      }
      if(added == null) {
        list.clear();
        Vector entries = Action2.listForChannel(tag);
        for(int i = 0;i < entries.size();i ++) {
          Action2 action = (Action2)entries.elementAt(i);
          if(action == null)  continue ;
          if(tag != 10 && action.channel != tag) continue ;
          Component ui = prototype.copy();
          ui.setTag(action);
          if(ui instanceof Label) {
            ((Label)ui).setRichText(action.getDisplayText());
          } else if(ui instanceof Button) {
            ((Button)ui).setText(action.getDisplayText());
          }
          list.add(ui);
        }
        list.endUpdate();
        list.select(0);
        return ;
      }
      if(tag != 10 && tag != added.channel) return ;
      int gap = 0;
      if(list.getSelectedComponent() != null)  gap = list.getSelectedComponent().getContentWidth();
      Component ui = prototype.copy();
      ui.setTag(added);
      if(ui instanceof Label) {
        ((Label)ui).setRichText(added.getDisplayText());
      } else if(ui instanceof Button) {
        ((Button)ui).setText(added.getDisplayText());
      }
      list.insert(ui, 0);
      int count = list.getCount();
      if(count > 20) list.removeItem(list.getItem(count - 1), false);
      list.getSelectedComponent().setSelectedIndex(0);
      list.endUpdate();
      if(count > 1) {
        list.select(list.selectedIndex < 19 ? list.selectedIndex + 1 : 19);
        list.scrollBy(0, -gap);
        return ;
      }
      list.select(0);
    } catch(Exception e) {
    }
  }

  //-----------------------------------------------------------------------------------------------------------
  /**
   * @param entity 实体
   * @param tile
   * @param parent 父对象
   */
  public static void openMapScreen(Equipment entity, short tile, ScreenBuilder parent) {
    if(entity == null) return ;
    ScreenBuilder screen = ScreenBuilder.forId(62);
    screen.context = new AttributePanel(entity);
    screen.kind = tile;
    screen.parent = parent;
    screen.data = entity;
    AttributePanel.showEntityDetailed(screen, entity, -1, true);
    AttributePanel.handleWorkerAction(screen, entity);
    screen.layout();
    ScreenBuilder.push(screen);
  }
}
