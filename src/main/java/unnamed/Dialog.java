package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public final class Dialog {
	short kind = -1;
	private int counter = 0;
	private static Vector pending;
	private Vector items = new Vector();
	private Component focus;
	private Widget container;
	private Hashtable attributes;
	private ActionHandler context;
	private Dialog parent;
	private Object data;
	private Widget listView;
	private static int[][] indexTable;
	private static String[] labels;
	private static String[] hints;
	private static short lastKind;

    public static void applyDisplayMode(Dialog dialog, boolean flag)
    {
    	try
    	{
    		if(dialog == null)
    			return;
    		Property property = null;
    		Widget widget = dialog.container;
    		Component component1;
    		if(flag)
    		{
    			widget.removeChild(dialog.getChildById(20912), false);
    			widget.removeChild(dialog.getChildById(21001), false);
    		}
    		int j = 20902;
    		if((property = dialog.getListChild(20901)) != null && property.selected != null)
    			j = property.selected.getExtraValue();
    		if(property != null)
    			property.onViewportChanged(property.findIndex(j));
    		if(flag)
    		{
    			switch(j)
    			{
    			case 20902:
    				component1 = dialog.getChildById(20912);
    				widget.addChild(component1);
    				break;

    			case 20903:
    				component1 = dialog.getChildById(21001);
    				if(component1 == null)
    				{
    					dialog.copyChildren(forId(210));
    					component1 = dialog.getChildById(21001);
    				}
    				widget.addChild(component1);
    				break;
    			}
    			widget.updateAndLayout();
    		}
    		switch(j)
    		{
    		case 20902:
    			dialog.kind = 0;
    			fillPlayerInfo(dialog);
    			break;

    		case 20903:
    			dialog.kind = 1;
    			if(dialog == null)
    				return;
    			Property property1 = null;
    			Label label1 = null;
    			Label label2 = null;
    			property1 = (Property)dialog.getChildById(21005);
    			if(property1 == null)
    				return;
    			Widget widget1 = null;
    			if(property1.selected == null)
    				property1.findChildById(0);
    			Binder binder1 = dialog.getRenderer();
    			if(binder1 == null)
    				return;
    			LuckyDrawState luckyDrawState = binder1.getDrawState();
    			if(luckyDrawState == null)
    				return;
    			for(int k = 0; k < property1.getItemCount(); k++)
    			{
    				if((widget1 = (Widget)property1.getItem(k)) == null)
    					continue;
    				Unit2 unit2 = luckyDrawState.getAltRewardEntry(k);
    				widget1.setUnit(unit2);
    				if((label1 = (Label)widget1.findChildByTag(21003)) != null)
    					label1.setText(unit2 == null ? "" : unit2.getName());
    				if((label2 = (Label)widget1.findChildByTag(21004)) != null)
    					label2.setText(unit2 == null ? "" : unit2.detail);
    			}

    			break;
    		}
    	}
    	catch(Exception exception) { }
    }

    public static void fillPlayerInfo(Dialog dialog)
    {
    	try {
    		if(dialog == null)
    			return;
    		Property property = null;
    		Label label = null;
    		Label label1 = null;
    		property = (Property)dialog.getChildById(20911);
    		if(property == null)
    			return;
    		Widget widget = null;
    		if(property.selected == null)
    			property.findChildById(0);
    		Binder binder1 = dialog.getRenderer();
    		if(binder1 == null)
    			return;
    		LuckyDrawState luckyDrawState = binder1.getDrawState();
    		if(luckyDrawState == null)
    			return;
    		if((label = (Label)dialog.getChildById(20913)) != null)
    			label.setText(luckyDrawState.rewardList);
    		if((label = (Label)dialog.getChildById(20904)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.ticketNumber).append("").toString());
    		if((label = (Label)dialog.getChildById(20905)) != null)
    			if(luckyDrawState.rewardItem != null)
    				label.setRenderer(luckyDrawState.rewardItem.getDisplayText());
    			else
    				label.setText("");
    		if((label = (Label)dialog.getChildById(20906)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.prizeTier).append("").toString());
    		if((label = (Label)dialog.getChildById(20907)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.prizePool).append("").toString());
    		for(int k = 0; k < property.getItemCount(); k++)
    		{
    			if((widget = (Widget)property.getItem(k)) == null)
    				continue;
    			Player2 unit2 = luckyDrawState.getRewardEntry(k);
    			widget.setUnit(unit2);
    			if((label = (Label)widget.findChildByTag(20909)) != null)
    				label.setText(unit2 == null ? "" : unit2.getName());
    			if((label1 = (Label)widget.findChildByTag(20910)) != null)
    				if(unit2 != null)
    					label1.setVisible(true);
    				else
    					label1.setVisible(false);
    		}

    	} catch(Exception exception) { }
    }

	public static void openPlayerMenu()
	{
    	Dialog dialog = null;
    	Binder binder = null;
    	binder = Binder.forDialog(dialog = forId(208));
    	Widget widget = null;
    	if((widget = dialog.getListChild(20809)) == null)
    		return;
    	binder.setPageSize(widget.getItemCount());
    	binder.setSubject(new Unit2());
    	binder.reload();
    	dialog.layout();
    	dialog.context = Resources.getInstance();
    	fillPlayerDetail(dialog, true);
    	push(dialog);
	}

	public static void fillPlayerDetail(Dialog dialog, boolean flag)
	{
		try
		{
			Player2 player2 = GameState.player;
			if(dialog == null || player2 == null)
				return;
			Binder binder = null;
			binder = dialog.getRenderer();
			if(binder == null)
				return;
			Unit2 unit2 = null;
			unit2 = binder.getSubject();
			if(unit2 == null)
				return;
			Label label = null;
			if((label = (Label)dialog.getChildById(11304)) != null && player2.getLevel() < 40)
				label.setText("\u6211\u8981\u62DC\u5E08");
			if((label = (Label)dialog.getChildById(20801)) != null)
				label.setText(flag ? "\u804C\u4E1A" : unit2.getLevelChoiceName());
			if((label = (Label)dialog.getChildById(20803)) != null)
				label.setText(unit2.getOnlineChoiceName());
			Property property = null;
			if((property = dialog.getListChild(20809)) == null)
				return;
			Widget widget = null;
			if(property.selected == null)
				property.findChildById(0);
			if(flag)
				return;
			for(int i = 0; i < property.getItemCount(); i++)
			{
				if((widget = (Widget)property.getItem(i)) == null)
					continue;
				Unit2 unit2_1 = unit2.getApprentice(i);
				widget.setUnit(unit2_1);
				String s = "";
				if(unit2_1 != null)
				{
					String s1 = Strings.getText(177);
					s1 = Formatter.fillPlaceholder(s1, (new StringBuffer()).append(unit2_1.getLevel()).append("").toString());
					s1 = (new StringBuffer()).append(s1).append(AttributeUtil.formatDuration(unit2_1.getDuration())).toString();
					s = s1;
				}
				Label label1 = (Label)widget.findChildByTag(20806);
				Label label2 = (Label)widget.findChildByTag(20808);
				if(label1 != null)
				{
					label1.setVisible(true);
					if(label2 != null)
					{
						label2.setFlag2(16384, false);
						label2.setFlag2(8192, false);
						label2.setVisible(false);
					}
					String s2 = "";
					label1.setFlag2(16384, false);
					label1.setFlag2(8192, false);
					if(unit2_1 != null)
					{
						label1.setIconBits(unit2_1.getStance(), 16384);
						if(StringUtil.hasBit(1, unit2_1.flags4))
							label1.setStatusIcon((byte)6, 8192);
						s2 = unit2_1.getName();
						if(!unit2_1.hasState(1))
                        {
                            label1.setVisible(false);
                            if(label2 != null)
                            {
                                label2.setVisible(true);
                                label2.setIconBits(unit2_1.getStance(), 16384);
                                if(StringUtil.hasBit(1, unit2_1.flags4))
                                    label2.setStatusIcon((byte)6, 8192);
                            }
                        }
					}
					label1.setText(s2);
					if(label2 != null)
						label2.setText(s2);
				}
				if((label = (Label)widget.findChildByTag(20807)) != null)
                    label.setText(unit2_1 == null ? "" : s);
			}

		}
		catch(Exception exception) { }
	}

	public static void openSubmenu(byte byte0, Dialog dialog)
	{
		Binder binder = null;
		Dialog dialog1 = null;
		dialog1 = forId(60);
		binder = new Binder(dialog1);
		dialog1.context = Resources.getInstance();
		dialog1.kind = byte0;
		dialog1.parent = dialog;
		dialog1.layout();
		Property property = null;
		if((property = dialog1.getListChild(240)) == null)
			return;
		property.detachChildren();
		Widget widget = dialog1.getListChild(6001);
		if(widget == null)
			return;
		binder.setPageSize(widget.getItemCount());
		fillItemList(dialog1, null, true);
		push(dialog1);
	}

	public static void refreshList(Dialog dialog, Vector vector)
	{
		fillItemList(dialog, vector, false);
	}

	public static void initList(Dialog dialog)
	{
		fillItemList(dialog, null, true);
	}

	private static void fillItemList(Dialog dialog, Vector vector, boolean flag)
	{
		try
		{
			if(dialog == null)
				return;
			Binder binder = null;
			binder = (Binder)dialog.data;
			if(binder == null)
				return;
			Property property = null;
			if((property = dialog.getListChild(240)) == null)
				return;
			if(property.selected == null)
				property.findChildById(0);
			String as1[] = Strings.names;
			property.setItems(as1, null, -1);
			property.bindDialog(dialog);
			String s1;
			if(StringUtil.isEmpty(s1 = ((Label)property.selected).getText()))
				return;
			if(flag)
			{
				Component component = dialog.getChildById(6005);
				if(component != null)
					component.setVisible(s1.equals(Strings.getText(126)));
				if(s1.equals(Strings.getText(145)))
				{
					binder.setFlag(true, 2);
					binder.setAction(Action2.DEFAULT);
				} else
				{
					binder.setFlag(false, 2);
					binder.setFlag(false, 4);
				}
				binder.reload();
				return;
			}
			Property property1 = null;
			if((property1 = dialog.getListChild(6001)) == null)
				return;
			if(property1.selected == null)
				property1.findChildById(0);
			boolean flag1 = s1.equals(Strings.getText(145));
			int i = property1.getItemCount();
			for(int j = 0; j < i; j++)
			{
				Player2 unit2 = null;
				// Entries flagged with bit 64 are only listed on the tab of string 145
				if(!StringUtil.isOutOfRange(j, vector) && (unit2 = (Player2)vector.elementAt(j)) != null && unit2.hasBits(64) && !flag1)
					unit2 = null;
				ItemRow itemRow = null;
				if((itemRow = (ItemRow)property1.getItem(j)) == null)
					continue;
				itemRow.setUnit(unit2);
				Label label1 = (Label)itemRow.findChildByTag(6002);
				Label label3 = (Label)itemRow.findChildByTag(6006);
				if(label1 != null)
				{
					label1.setFlag2(16384, false);
					label1.setFlag2(32768, false);
					label1.setVisible(true);
					if(label3 != null)
					{
						label3.setFlag2(16384, false);
						label3.setFlag2(32768, false);
						label3.setVisible(false);
					}
					String s2 = "";
					if(flag1 && unit2 != null)
					{
						s2 = unit2.getName();
						label1.setIconBits(unit2.getStance(), 16384);
					} else
					if(unit2 != null)
					{
						if(unit2 instanceof Unit2)
						{
							if(((Unit2)unit2).hasFlag2(4))
								label1.setExtraIcon((byte)1, 32768);
							else
							if(((Unit2)unit2).hasFlag2(2))
								label1.setExtraIcon((byte)0, 32768);
							else
								label1.setIconBits(unit2.getStance(), 16384);
							s2 = ((Unit2)unit2).getDisplayName(true);
							if(!unit2.hasState(1))
                            {
                                label1.setVisible(false);
                                if(label3 != null)
                                {
                                    label3.setVisible(true);
                                    label3.setIconBits(unit2.getStance(), 16384);
                                }
                            }
						} else
						{
							s2 = unit2.getName();
						}
					}
					boolean flag2 = false;
					if(unit2 instanceof Unit2)
					{
						String s3 = unit2.getLabel();
						if(!StringUtil.isEmpty(s3))
							flag2 = true;
					}
					if(flag2)
					{
						label1.setRenderer(ColorText.colorize(s2, 0xffff00));
					} else
					{
						label1.setRenderer(s2);
					}
					if(label3 != null)
						label3.setText(s2);
				}
				Label label2 = (Label)itemRow.findChildByTag(6003);
				if(label2 != null)
					label2.setVisible(unit2 != null);
				Label label4 = (Label)itemRow.findChildByTag(6004);
				if(label4 != null)
					label4.setVisible(unit2 != null);
			}

		}
		catch(Exception exception) { }
	}

	public static void openRoleView(Player3 unit2, int i)
	{
		Dialog dialog = null;
		dialog = forId(72);
		dialog.data = unit2;
		dialog.context = Resources.getInstance();
		dialog.layout();
		dialog.container.setSession(new Session(Config.screenWidth / 3 << 1, 2, true));
		fillRoleDetail(dialog, true, i);
		push(dialog);
	}

	public static void refreshRoleView(Dialog dialog)
	{
		fillRoleDetail(dialog, false, -1);
	}

	private static void fillRoleDetail(Dialog dialog, boolean flag, int i)
	{
		try
		{
			if(dialog == null)
				return;
			Unit2 unit2 = null;
			unit2 = (Unit2)dialog.data;
			if(unit2 == null)
				return;
			Property property = null;
			if((property = dialog.getListChild(30)) == null)
				return;
			if(flag)
			{
				Label label = null;
				if((label = (Label)dialog.getChildById(7202)) != null)
					label.setText((new StringBuffer()).append(unit2.getName()).append(unit2.getLabelText(true)).toString());
				if((label = (Label)dialog.getChildById(7203)) != null)
					label.setText((new StringBuffer()).append(unit2.getLevel()).append("").toString());
				if((label = (Label)dialog.getChildById(7204)) != null)
					label.setText(AttributeUtil.formatDuration(unit2.getDuration()));
				if((label = (Label)dialog.getChildById(7205)) != null)
					label.setText(StringUtil.isEmpty(unit2.nickname) ? "\u65E0" : unit2.nickname);
				if((label = (Label)dialog.getChildById(7206)) != null)
					label.setText(unit2.remark);
				if((label = (Label)dialog.getChildById(7207)) != null)
				{
					String s3 = unit2.getTitle();
					if(StringUtil.isEmpty(s3))
						s3 = "\u65E0";
					label.setText(s3);
				}
				if((label = (Label)dialog.getChildById(7208)) != null)
					label.setText(unit2.getWinRate());
				if((label = (Label)dialog.getChildById(7209)) != null)
					label.setText((new StringBuffer()).append(unit2.manaA).append("").toString());
				if((label = (Label)dialog.getChildById(7211)) != null)
				{
					String s4 = unit2.getSkillName();
					if(StringUtil.isEmpty(s4))
						s4 = "\u65E0";
					label.setText(s4);
				}
				if((label = (Label)dialog.getChildById(7212)) != null)
				{
					String s5 = Strings.getText(177);
					s5 = Formatter.fillPlaceholder(s5, (new StringBuffer()).append(unit2.getLevel()).append("").toString());
					s5 = (new StringBuffer()).append(s5).append(AttributeUtil.formatDuration(unit2.getDuration())).toString();
					label.setText(s5);
				}
				if((label = (Label)dialog.getChildById(7213)) != null)
				{
					String s6 = Formatter.fillPlaceholder(Strings.getText(177), (new StringBuffer()).append(unit2.getTotal()).append("").toString());
					label.setText(s6);
				}
				ListItem listItem = null;
				if((listItem = (ListItem)dialog.getChildById(33)) != null)
				{
					Portrait portrait = unit2.getPortrait();
					portrait = Portrait.copyWithOverlay(portrait, true);
					listItem.setAnimation(portrait);
				}
				applyUnitList(dialog, unit2.country);
				if(property.selected == null)
					property.findChildById(0);
				Widget widget1 = null;
				if((widget1 = dialog.getListChild(7210)) != null)
				{
					Vector vector = Unit2.listActions(unit2, i);
					Component button = null;
					for(int j = 0; j < widget1.getItemCount(); j++)
					{
						(button = (Label)widget1.getItem(j)).setVisible(false);
					}

					int k = 0;
					do
					{
						if(k >= vector.size())
							break;
						int l;
						if((l = ((Integer)vector.elementAt(k)).intValue()) != 11011)
						{
							if((button = widget1.findChildByTag(l)) != null)
							{
								button.setVisible(true);
								button.setTag(new Integer(l));
							}
						} else
						{
							// Action 11011 reuses the remove-friend or unblock button, depending on the view mode
							String s = null;
							if(i == 2)
							{
								button = widget1.findChildByTag(11001);
								s = "\u5220\u9664\u597D\u53CB";
							} else
							if(i == 3)
							{
								button = widget1.findChildByTag(11002);
								s = "\u53D6\u6D88\u5C4F\u853D";
							}
							if(button != null)
							{
								button.setVisible(true);
								((Label)button).setText(s);
								button.setTag(new Integer(l));
							}
						}
						k++;
					} while(true);
				}
			}
			if(!flag)
			{
				Object component;
				if((component = dialog.container.getChild(0)) instanceof Session)
				{
					Session session = (Session)component;
					Component selected;
					if((selected = property.selected) == null)
						return;
					Item2 item2 = null;
					String s1 = null;
					item2 = (Item2)selected.getTag();
					s1 = item2 != null ? item2.describeFull(unit2, session.getParam(8), true) : null;
					openPopup(s1);
				}
			} else
			{
				Object component1;
				if((component1 = dialog.container.getChild(0)) == null || !(component1 instanceof DataPanel))
					return;
				Component selected = property.getItem(property.selectedIndex);
				((DataPanel)component1).layoutFrom(selected);
			}
		}
		catch(Exception exception) { }
	}

	public static void refreshQueryButton(Dialog dialog)
	{
		if(dialog == null)
			return;
		Unit2 unit2 = null;
		unit2 = (Unit2)dialog.data;
		if(unit2 == null)
			return;
		Label label = null;
		if((label = (Label)dialog.getChildById(11316)) != null)
		{
			if(dialog.hasFlag(8192))
				label.setText("\u5173\u95ED\u67E5\u8BE2");
			else
				label.setText("\u67E5\u8BE2");
			applyUnitList(dialog, unit2.country);
		}
	}

	public static void fillSelectedList(Dialog dialog, boolean flag)
	{
		try
		{
			if(dialog == null)
				return;
			Binder binder = null;
			binder = dialog.getRenderer();
			if(binder == null)
				return;
			Vector vector = null;
			if((vector = (Vector)binder.data) == null || vector.size() <= 0)
				return;
			Property property = null;
			if((property = dialog.getListChild(15401)) == null)
				return;
			if(property.selected == null)
				property.findChildById(0);
			Widget widget = null;
			Player2 unit2 = null;
			if(flag)
			{
				// Move the hosting unit to the front of the list
				for(int i = 0; i < vector.size(); i++)
				{
					if((unit2 = (Player2)vector.elementAt(i)) == null || !unit2.isHostingUnit())
						continue;
					vector.removeElement(unit2);
					vector.insertElementAt(unit2, 0);
					break;
				}

				for(int j = 0; j < property.getItemCount(); j++)
				{
					unit2 = null;
					if(!StringUtil.isOutOfRange(j, vector))
						unit2 = (Player2)vector.elementAt(j);
					(widget = (Widget)property.getItem(j)).setUnit(unit2);
					fillRange(widget, unit2, -1);
				}

			}
			widget = (Widget)dialog.getChildById(15403);
			unit2 = (Player2)property.selected.getTag();
			fillRange(widget, unit2, -1);
		}
		catch(Exception exception) { }
	}

	public static void openNearbyPlayers(int i)
	{
		if(GameState.activeActors.size() <= 0)
		{
			String s = "\u9644\u8FD1\u6CA1\u6709\u5176\u4ED6\u73A9\u5BB6\uFF01";
			String s1 = "\u5468\u56F4\u73A9\u5BB6";
			openWindowWithFlag("\u5468\u56F4\u73A9\u5BB6", s, true);
			return;
		}
		Dialog dialog = null;
		Binder binder = null;
		dialog = forId(73);
		binder = new Binder(dialog);
		binder.setFlag(true, 2);
		binder.setFlag(true, 4);
		binder.mode = 0;
		dialog.context = Resources.getInstance();
		dialog.layout();
		Widget widget = null;
		if((widget = dialog.getListChild(7302)) == null)
			return;
		binder.setPageSize(widget.getItemCount());
		Property property = null;
		if((property = dialog.getListChild(240)) != null)
			property.findChildById(i);
		refreshPlayerRows(dialog, null, true);
		push(dialog);
	}

	public static void refreshNearbyPlayers(Dialog dialog)
	{
		refreshPlayerRows(dialog, null, true);
	}

	public static void updateNearbyPlayers(Dialog dialog, Vector vector)
	{
		refreshPlayerRows(dialog, vector, false);
	}
}
