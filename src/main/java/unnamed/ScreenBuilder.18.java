package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class ScreenBuilder {
  private static int[][] layoutTable;
  private static String[] labels;
  private static String[] captions;
  private int kind;
  private static Vector screens;
  private int state = 0;
  private LayoutGroup container;
  private Hashtable attributes;
  private ScreenBuilder parent;
  private ScreenBuilder child;
  private Vector items = new Vector<>();
  private Widget focused;
  private ScreenController context;
  private Object tag;
  private static short sequence;

  public static void updateDetailPanel(ScreenBuilder renderer, boolean flag){
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			TowerChallenge challenge = nav.getTowerChallenge();
			if (challenge == null)
				return;
			Unit2 hero = GameActions.player;
			if (hero == null)
				return;
			Object spare = null;
			ScrollingTextWidget txt = (ScrollingTextWidget) renderer.getChildById(11701);
			if (txt != null)
				txt.setText(challenge.unit != null ? challenge.unit.getName() : "");
            txt = (ScrollingTextWidget) renderer.getChildById(11702);
			if(txt != null)
				txt.setText(challenge.unit != null ? GameTables.formatRank(challenge.unit.getRank()) : "");
			txt = (ScrollingTextWidget) renderer.getChildById(11703);
			if (txt != null)
				txt.setText(challenge.unit != null ? challenge.unit.attributeTotal + "" : "");
			AvatarView avatar = (AvatarView) renderer.getChildById(11704);
			if (avatar != null) {
				if (flag) {
					if (hero.canMove()){
						Sprite g = challenge.unit != null ? Sprite.create(challenge.unit.getAppearance(false), true) : null;
						avatar.setImage(g);
					}
					else
						avatar.setImage(Sprite.create(hero.getGraphic(), true));
				}
				avatar.setEnabled(challenge.unit != null);
			}
			txt = (ScrollingTextWidget) renderer.getChildById(11705);
			if (txt != null)
				txt.setText(challenge.name);
			txt = (ScrollingTextWidget) renderer.getChildById(11706);
			if (txt != null)
				txt.setText(GameTables.formatRank(challenge.rank));
			txt = (ScrollingTextWidget) renderer.getChildById(11707);
			if (txt != null)
				txt.setText(challenge.power + "");
			avatar = (AvatarView) renderer.getChildById(11708);
			if (avatar != null && flag) {
				// Builds a temporary hero only to render its appearance
				Unit2 hero2 = new Hero();
				hero2.setLevel(challenge.level);
				hero2.setCount(challenge.count);
				hero2.setCode(challenge.code);
				Sprite g = Sprite.create(hero2.getAppearance(false), true);
				avatar.setImage(g);
			}
			txt = (ScrollingTextWidget) renderer.getChildById(11712);
			if (txt != null)
				txt.setText(GameUtil.fillTemplate("第%U层守护者", challenge.floor + ""));
		} catch (Exception e) {
			return;
		}
	}

  public static void populateEntries(ListEntry group) {
        ScreenBuilder renderer = forId(118);
        ScreenBuilder _renderer = renderer;
        ScreenBuilder scrn = _renderer;
        renderer.context = ActionHandler.getInstance();
        _renderer.layout();
        ListEntry selectedEntry = group;
        if (scrn != null) {
            try {
                ScrollTextPanel tab = (ScrollTextPanel) scrn.getChildById(11806);
                if (tab != null)
                    tab.setText(selectedEntry != null ? selectedEntry.title : "");

                ScrollingTextWidget txt = null;
                Object c = null;
                txt = (ScrollingTextWidget) scrn.getChildById(11807);
                if (txt != null)
                    txt.setText("开通VIP");
                txt = (ScrollingTextWidget) scrn.getChildById(11805);
                if (txt != null)
                    txt.setText("开通VIP");

                ScrollList list = scrn.getListChild(11801);
                if (list != null) {
                    if (list.selected == null)
                        list.select(0);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LayoutGroup row = (LayoutGroup) list.getChild(i);
                        if (row == null) continue;
                        GameItem item = null;
                        item = (GameItem) selectedEntry.items.elementAt(i);
                        if (item != null) {
                            row.setItem(item);
                        }
                        StackSlot slot = (StackSlot) row.getChildById(11803);
                        if (slot != null)
                            slot.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        txt = (ScrollingTextWidget) row.getChildById(11804);
                        if (txt != null)
                            txt.setText(item != null ? item.itemName : "");
                    }
                }
            } catch (Exception e) {
            }
        }
        push(_renderer);
    }

  public static void setupComposePanel(Pet pet) {
		if (pet == null)
			return;
		ScreenBuilder renderer = forId(121);
		PageNavigator nav = PageNavigator.of(renderer);
		nav.data = new Vector();
		LayoutGroup group = renderer.getListChild(12101);
		if (group == null)
			return;
		nav.setPageSize(group.getChildCount());
		Item2 item2 = null;

		item2 = Item2.fromPet(pet);
		if (item2 == null)
			return;
		Vector materials = item2.materials;
		if (materials == null)
			return;
		nav.setAllItems(materials);
		nav.setFlag(true, 2);
		nav.setCraftItem(item2);
		nav.mode = item2.requiredCount;
		nav.reload();
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		push(renderer);
	}

  public static void refreshComposeRows(ScreenBuilder renderer) {
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			Item2 item2 = nav.getCraftItem();
			Vector allItems2 = (Vector) nav.data;
            ScrollList list = renderer.getListChild(12101);
			if (list == null)
				return;
            if (list.selected == null)
                list.select(0);
			StackSlot slot = null;
			ScrollingTextWidget c = null;
			c = (ScrollingTextWidget) renderer.getChildById(12107);
			if (c != null) {
				String header = "";
				if (item2 != null) {
					String cs2 = item2.requiredCount + "";
					cs2 = "" + " × " + cs2;
					int haveCount = 0;
					if (item2.materials != null && item2.materials.size() > 0) {
						for (int i = 0; i < item2.materials.size(); i++) {
							Item2 mat = (Item2) item2.materials.elementAt(i);
							if (mat != null && mat.owned)
								haveCount++;
						}
						if (haveCount > 0) {
							int color = 0xff00;
							if (haveCount != item2.requiredCount)
								color = 0xff0000;
							cs2 += " (" + RichText.wrapColor(haveCount + "", color) + ")";
						}
					}
					header = GameUtil.fillTemplate("选择合成材料 %U", cs2);
				}
				c.setRichText(header);
			}
			Widget button = (ScrollingTextWidget) renderer.getChildById(12106);
			if (button != null) {
				boolean enabled = item2 != null ? item2.hasEnoughMaterials() : false;
				button.setEnabled(enabled);
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null)
					continue;
				Item2 i2 = null;
				if (!Util.isOutOfRange(i, allItems2))
					i2 = (Item2) allItems2.elementAt(i);

				row.setItem(i2);

				slot = (StackSlot) row.getChildById(12103);
				if (slot != null) {
					boolean selected = i2 != null ? i2.owned : false;
					slot.setChecked(selected);
					slot.setEnabled(i2 != null);
				}
				c = (ScrollingTextWidget) row.getChildById(12104);
				if (c != null) {
					String content = "";
					if (i2 != null) {
						content = GameUtil.fillTemplate(TextTable.getText(177), i2.kind + "");
						content += "  " + RichText.wrapColor(i2.amount, GameTables.getGrade((int) i2.gold));
					}
					c.setRichText(content);
				}
				button = (ScrollingTextWidget) row.getChildById(12105);
				if (button != null) {
					button.setEnabled(i2 != null);
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	public static void setupSelectPage() {
		ScreenBuilder renderer = forId(123);
		PageNavigator pn = PageNavigator.of(renderer);
		ScrollList list = renderer.getListChild(12301);
		if(list == null)
			return;
		pn.setPageSize(list.getChildCount());
		pn.setListing(new Listing());
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		if(!pn.reload())
			return;
		push(renderer);
	}

	public static void refreshSelectRows(ScreenBuilder renderer) {
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			Listing listing = null;
			listing = nav.getListing();
			if (listing == null)
				return;
			ScrollingTextWidget c = null;
			Object c2 = null;
            ScrollList list = renderer.getListChild(12301);
            if (list == null)
                return;
            if (list.selected == null)
                list.select(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null)
					continue;
				Listing rowListing = null;
				rowListing = listing.entries != null && !listing.entries.isEmpty()
						? (Util.isOutOfRange(i, listing.entries) ? null : (Listing) listing.entries.elementAt(i))
						: null;
				row.setItem(rowListing);
				c = (ScrollingTextWidget) row.getChildById(12303);
				if (c != null) {
					String content = "";
					if (rowListing != null && rowListing.unit != null)
						content = rowListing.unit.getName();
					c.setText(content);
				}
				c = (ScrollingTextWidget) row.getChildById(12304);
				if (c != null) {
					String content = "";
					if (rowListing != null && rowListing.unit != null)
						content = GameTables.formatRank(rowListing.unit.getRank());
					c.setText(content);
				}
			}
			AvatarView avatar = (AvatarView) renderer.getChildById(12305);
			if (avatar != null) {
				Listing selected = null;
				if (list.selected != null && (selected = (Listing) list.selected.getSelected()) != null) {
					if (selected.unit != null) {
						Unit2 hero2 = selected.unit;
						Sprite g = Sprite.fromDetail(hero2.getDetail(), false);
						avatar.setImage(g);
					}
				}
				avatar.setEnabled(selected != null);
			}
			c = (ScrollingTextWidget) renderer.getChildById(12308);
			if (c != null) {
				String content = "";
				if (listing != null) {
					Vector v = listing.getSlotNames();
					Listing selected = listing;
					content = Util.isOutOfRange(selected.slotIndex, v) ? "" : (String) v.elementAt(selected.slotIndex);
				}
				c.setText(content);
			}
		} catch (Exception e) {
			return;
		}
	}

	public static void setupLevelRangePage() {
		ScreenBuilder renderer = forId(124);
		PageNavigator nav = PageNavigator.of(renderer);
		LayoutGroup group = renderer.getListChild(12401);
		if(group == null)
			return;
		nav.setPageSize(group.getChildCount());
		nav.setLevelRange(new LevelRange());
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		if(!nav.reload())
			return;
		push(renderer);
	}

	public static void refreshLevelRangeRows(ScreenBuilder renderer) {
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			LevelRange range = nav.getLevelRange();
			if (range == null)
				return;
			AvatarView avatar = null;
			ScrollingTextWidget c = null;
			Object c2 = null;
            ScrollList list = renderer.getListChild(12401);
			if(list == null)
				return;
			if(list.selected == null)
				list.select(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if(row == null)
					continue;
				LevelRange r = null;
				r = range.getEntry(i);
				row.setItem(r);
				c = (ScrollingTextWidget) row.getChildById(12403);
				if (c != null) {
					String content = "";
					if (r != null && r.item != null)
						content = r.item.itemName;
					c.setText(content);
				}
				c = (ScrollingTextWidget) row.getChildById(12404);
				if (c != null) {
					String content = "";
					if (r != null && r.item != null)
						content = GameUtil.fillTemplate(TextTable.getText(177), r.item.requiredLevel + "");
					c.setText(content);
				}
			}
			avatar = (AvatarView) renderer.getChildById(12405);
			if (avatar != null) {
				avatar.setEnabled(false);
				LevelRange selected = null;
				if (list.selected != null && (selected = (LevelRange) list.selected.getSelected()) != null && selected.item != null) {
					Unit2 player = GameActions.player;
					Sprite g = Hero.previewWith(player, selected.item);
					avatar.setImage(g);
					avatar.setEnabled(true);
				}
			}
			c = (ScrollingTextWidget) renderer.getChildById(12408);
			if (c != null) {
				c.setText(range != null ? range.getLabel() : "");
			}
		} catch (Exception e) {
			return;
		}
	}

	public static void setupPlayerInfoPage() {
		Unit2 hero = GameActions.player;
		if(hero == null)
			return;
		ScreenBuilder renderer = forId(125);
		PageNavigator nav = PageNavigator.of(renderer);
		nav.data = new Vector();
		LayoutGroup group = renderer.getListChild(12501);
		if(group == null)
			return;
		nav.setPageSize(group.getChildCount());
		PlayerInfo pi = new PlayerInfo();
		pi.selfRank = hero.getRank();
		nav.setPlayerInfo(pi);
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		if(!nav.reload() && pi.parent == null)
			return;
		push(renderer);
	}

	public static void refreshPlayerInfoRows(ScreenBuilder renderer) {
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			PlayerInfo taicang = nav.getPlayerInfo();
			if (taicang == null)
				return;
			Sprite sprite = null;
			AvatarView avatar = null;
			StackSlot slot = null;
			ScrollingTextWidget c = null;
			Object c2 = null;
			LabelWidget b = null;
			LayoutGroup g = null;
			c = (ScrollingTextWidget) renderer.getChildById(12514);
			if(c != null) {
				String name = "";
				if(taicang != null && taicang.parent != null)
					name = taicang.parent.name;
				c.setText(name);
			}
			slot = (StackSlot) renderer.getChildById(12521);
			if(slot != null && taicang != null && taicang.parent != null) {
				int oc = GameActions.gradeIconIndex(true, taicang.parent.grade);
				slot.setDisplay(Images.iconSheet, oc, 0, 3);
			}
			avatar = (AvatarView) renderer.getChildById(12515);
			if(avatar != null) {
				sprite = null;
				if(taicang != null && taicang.parent != null) {
					sprite = Sprite.load(taicang.parent.spriteId);
					sprite.setLooping(true);
					avatar.setImage(sprite);
				}
				avatar.setEnabled(sprite != null);
			}
			c = (ScrollingTextWidget) renderer.getChildById(12517);
			if(c != null) {
				String name = "";
				if(taicang != null && taicang.parent != null)
					name = GameTables.formatRank(taicang.parent.rank);
				c.setText(name);
			}
			c = (ScrollingTextWidget) renderer.getChildById(12518);
			if(c != null) {
				String name = "";
				if(taicang != null && taicang.parent != null)
					name = taicang.parent.title;
				c.setText(name);
			}
			c = (ScrollingTextWidget) renderer.getChildById(12519);
			if(c != null) {
				String name = "";
				if(taicang != null && taicang.parent != null)
					name = taicang.parent.level + "";
				c.setText(name);
			}
			b = (LabelWidget) renderer.getChildById(12516);
			if(b != null) {
				b.setEnabled(false);
				if(taicang != null && taicang.parent != null){
					b.setText(String.valueOf(taicang.parent.power));
					b.setEnabled(true);
				}
			}
			b = (LabelWidget) renderer.getChildById(12520);
			if(b != null) {
				b.setEnabled(false);
				if(taicang != null && taicang.parent != null){
					b.setText(String.valueOf(taicang.parent.grade));
					b.setEnabled(true);
				}
			}
			slot = (StackSlot) renderer.getChildById(12523);
			if(slot != null) {
				slot.setEnabled(taicang != null && taicang.parent != null);
				if(taicang != null && taicang.parent != null)
					slot.setLevel(taicang.parent.level);
			}
			c = (ScrollingTextWidget) renderer.getChildById(12524);
			if(c != null)
				c.setEnabled(taicang != null && taicang.parent != null);
			g = (LayoutGroup) renderer.getChildById(12522);
			if(g != null)
				g.setEnabled(taicang != null);
			c = (ScrollingTextWidget) renderer.getChildById(12526);
			if(c != null) {
				String content = "";
				if(taicang != null) {
					Vector v = taicang.getSlotNames();
					PlayerInfo selected = taicang;
					content = Util.isOutOfRange(selected.selfRank, v) ? "" : (String) v.elementAt(selected.selfRank);
				}
				c.setText(content);
			}
            ScrollList list = renderer.getListChild(12501);
            if (list == null)
                return;
            if (list.selected == null)
                list.select(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null)
					continue;
				PlayerInfo r = null;
				r = taicang.entries == null || taicang.entries.isEmpty() ? null : (Util.isOutOfRange(i, taicang.entries) ? null : (PlayerInfo) taicang.entries.elementAt(i));
				row.setItem(r);
				slot = (StackSlot) row.getChildById(12509);
				if(slot != null) {
					slot.setEnabled(r != null);
					if(r != null)
						slot.setLevel(r.level);
				}
				c = (ScrollingTextWidget) row.getChildById(12510);
				if(c != null) {
					c.setEnabled(r != null);
				}
				g = (LayoutGroup) row.getChildById(12513);
				if((g != null)) {
					g.setEnabled(r != null);
					c = (ScrollingTextWidget) g.getChildById(12503);
					if(c != null) {
						String name = "";
						if(r != null)
							name = r.name;
						c.setText(name);
					}
					c = (ScrollingTextWidget) g.getChildById(12506);
					if(c != null) {
						String name = "";
						if(r != null)
							name = GameTables.formatRank(r.rank);
						c.setText(name);
					}
					c = (ScrollingTextWidget) g.getChildById(12507);
					if(c != null) {
						String name = "";
						if(r != null)
							name = r.title;
						c.setText(name);
					}
					b = (LabelWidget) g.getChildById(12505);
					if(b != null) {
						b.setText(String.valueOf(r != null ? (int) r.power : 0));
						b.setEnabled((r != null));
					}
					b = (LabelWidget) g.getChildById(12511);
					if(b != null) {
						b.setText(String.valueOf(r != null ? (int) r.grade : 0));
						b.setEnabled((r != null));
					}
					avatar = (AvatarView) g.getChildById(12504);
					if(avatar != null) {
						sprite = null;
						if(r != null) {
							sprite = Sprite.load(r.spriteId);
							sprite.setLooping(true);
							avatar.setImage(sprite);
						}
						avatar.setEnabled(sprite != null);
					}
					slot = (StackSlot) g.getChildById(12512);
					if(slot != null) {
						if(r != null) {
							int oc2 = GameActions.gradeIconIndex(true, r.grade);
							slot.setDisplay(Images.iconSheet, oc2, 0, 3);
						}
					}
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	public static void setupServerEntryPage(PlayerInfo ht, ScreenBuilder renderer) {
		if(ht == null || renderer == null)
			return;
		ScreenBuilder r2 = forId(126);
		PageNavigator nav = PageNavigator.of(r2);
		nav.data = new Vector();
		LayoutGroup group = r2.getListChild(12601);
		if(group == null)
			return;
		nav.setPageSize(group.getChildCount());
		ServerEntry se = new ServerEntry();
		se.id = ht.id;
		se.type = ht.rank;
		se.name = ht.name;
		nav.setServerEntry(se);
		r2.parent = renderer;
		r2.context = ActionHandler.getInstance();
		r2.layout();
		nav.reload();
		push(r2);
	}

	public static void refreshEntryRows(ScreenBuilder renderer) {
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getNavigator();
			if (nav == null)
				return;
			ServerEntry entry = nav.getServerEntry();
			if (entry == null)
				return;
			ScrollingTextWidget c = null;
			Object req = null;
			c = (ScrollingTextWidget) renderer.getChildById(12603);
			if (c != null) {
				String cs1 = "";
				if (entry != null)
					cs1 = entry.name;
				c.setText(cs1);
			}
			ScrollTextPanel b3 = (ScrollTextPanel) renderer.getChildById(12604);
			if (b3 != null) {
				String cs1 = "";
				if (entry != null)
					cs1 = entry.message;
				b3.setText(cs1);
			}
			ScrollList list = renderer.getListChild(12601);
			if (list == null)
				return;
			if (list.selected == null)
				list.select(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null) continue;

				ServerEntry e = null;
				e = entry.getItem(i);
				row.setItem(e);
				if (e != null) {
					String cs0 = nav.getEntryNumber(i) + "";
					String cs1 = GameUtil.fillTemplate("%U楼、%U：%U",
							new String[]{cs0, e.title, e.author});
					b3 = (ScrollTextPanel) row;
					b3.setText(cs1);
				}
				else
					((ScrollTextPanel)row).setText("");
			}
		} catch (Exception e) {
			return;
		}
	}

  public static ScreenBuilder createPage(Hero ti, int index) {
   
    ScreenBuilder renderer = forId(127);
    PageNavigator.of(renderer).setHero(ti);
    AttributePanel as = new AttributePanel(ti);
    renderer.context = as;
    renderer.layout();
    LayoutGroup group = renderer.container;
    group.setTooltip(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
    AttributePanel.refresh(renderer, ti, -1, true);
    push(renderer);
    GameActions.setHeroFlag(ti, 16384, false);
    return renderer;
  }

	public static void setupRefinePage(RefineInfo info) {
		if (null == info)
			return;
		ScreenBuilder renderer = forId(128);
		PageNavigator.of(renderer).setRefineInfo(info);
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		fillRecord(renderer, true);
		push(renderer);
	}
}
