package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面工厂类
 */
/*
 * 对界面中的一个弹出窗口对象的封装
 */
public final class ScreenBuilder {



	public static void paintAll(Graphics g) {
		int total = pending.size();

		for(int i = 0; i < total; i++) {
			ScreenBuilder screen = (ScreenBuilder) pending.elementAt(i);
			if(screen == null)
				continue;
			
			// 紧邻的上层屏幕为全屏或弹出窗口时, 该屏幕被遮挡, 不绘制
			boolean paint = true;
			for(int j = i + 1; j < total; j++){
				
				ScreenBuilder ontop = (ScreenBuilder) pending.elementAt(i + 1);
				int t = ontop.getViewHeight();
				if(t == 1 || t == 3) {
					paint = false;
					break;
				}
			}
			
			if(paint) {
				if(i == 0 && screen.getViewHeight() == 1)
					UiPainter.clearScreen(g);
	
				screen.paint(g);
			}
		}
	}

	
	public static void fillLoginInfo(ScreenBuilder screen) {
		if(screen == null)
			return;
		
		try {
			ScrollingTextWidget lb;
			
			// 用户名
			lb = (ScrollingTextWidget) screen.getChildById(1);
			if(lb != null) 
				lb.setText(GameActions.userName);

			// 密码
			lb = (ScrollingTextWidget) screen.getChildById(3);
			if(lb != null) {
				String pw = GameActions.password;
				if(!Util.isEmpty(pw))
					pw = "******";
					
				lb.setText(pw);
			}
			
			// 自动登录: 有图标时用图标, 否则用文字
			lb = (ScrollingTextWidget) screen.getChildById(2);
			if(lb != null) {
				if (lb.getIcon() != null) {
					lb.setChecked(GameActions.autoLogin);
				} else {
					lb.setText(GameActions.autoLogin? "√" :"");
				}
			}
			
			// 服务器名
			lb = (ScrollingTextWidget) screen.getChildById(6);
			if(lb != null) {				
				lb.setText(TreeNode.getServerName());
			}

			
		}catch(Exception ex) {
		}
	}

	
	public static void fillGridItems(ScreenBuilder screen) {
		if(screen == null)
			return;
		
		try {
			Widget comp = screen.getChildById(2);
			if(comp != null) {
				if (MainCanvas.mode < 2) {
					comp.setVisible(false);
				} else {
					comp.setVisible(true);
				}
			}
			
			// 角色格子列表
			ScrollList list = screen.getListChild(1);
			if(list == null)
				return;
			
			if(list.selected == null)
				list.findChildById(0);
			
			int[][] positions = new int[4][2];
			for(int i = 0; i < list.getChildCount(); i++){
				AvatarView chosen = (AvatarView) list.getChild(i);
				if(chosen != null) {
					positions[i][0] = chosen.getWidth();
					positions[i][1] = chosen.getHeight();
					
					Unit2 role = MainCanvas.getRole(i);
					if(role == null) {
						chosen.setAnimation((Sprite) null);
						chosen.setAnimation(Sprite.fromImage(GameUtil.loadImage("/common/300.png")));
					}else{
						Sprite p = role.createGraphic(false);

						chosen.setAnimation(p);
						chosen.setAutoPlay(true);
					}
				}
			}
			list.setPositions(positions);
			
			refreshRoleDeleteStatus(screen, MainCanvas.getRole(list.selectedIndex));
		}catch(Exception e){
		}
	}


	public static final void refreshRoleDeleteStatus(ScreenBuilder screen, Unit2 role) {
		try {
			ScrollTextPanel del = (ScrollTextPanel) screen.getChildById(5);
			if(del == null)
				return;
			
			if(role == null) {
				del.setText("");
			}else{
				String buttonText = Unit2.getDeleteText(role);
				del.setText(buttonText);
				
				ScrollingTextWidget label = (ScrollingTextWidget) screen.getChildById(4);
				if(label == null)
					return;
				
				if(role.hasFlag(4)) {
					label.setText("恢复删除");
				}else{
					label.setText("删除角色");
				}
			}
		} catch (Exception e) {
		}
	}


	// 填充角色类型、所招募武将、等级、属性点、特技及头像
	public static void fillRoleDetail(ScreenBuilder screen, Unit2 role) {
		if(screen == null)
			return;
		if(role == null)
			return;
		
		try {
			screen.container.setTag(role);
			ScrollList prop;
			
			// 角色类型
			prop = (ScrollList) screen.getChildById(2);
			if(prop != null)	prop.select(role.getRoleType());
			
			// 所招募武将
			prop = (ScrollList) screen.getChildById(3);
			if(prop != null)	prop.select(role.getGeneral());

			// 所达到的等级
			prop = (ScrollList) screen.getChildById(4);
			if(prop != null) {
				byte general = role.getGeneral();
				for(int i = 0; i < prop.getChildCount(); i++) {
					ScrollingTextWidget label = (ScrollingTextWidget) prop.getChild(i);
					byte value = GameTables.getLevelAt(general, i);
					label.setText(GameTables.getLevelName(value));

					if(value == role.getLevel())
						prop.setSelected(label);
				}
			}
			
			// 属性点
			prop = (ScrollList) screen.getChildById(5);
			if(prop != null) {
				prop.select(role.getAttributePoints());
			}
			
			// 达到等级对应的特技
			ScrollTextPanel b = (ScrollTextPanel) screen.getChildById(7);
			if(b != null) {
				b.setText(GameTables.getSkillName(role.getLevel()));
			}
			
			// 玩家名、国家、头像
			role.loadName();
			role.loadCountry();
			AvatarView gi = (AvatarView) screen.getChildById(1);
			if(gi != null) {
				Sprite p = role.getAvatar();
				gi.setAnimation(Sprite.copyWithOverlay(p,true));
			}
			
			// 初始化说明
			ScrollList list = (ScrollList) screen.getChildById(8);
			if(list != null) {
				if(list.selected == null)
					list.findChildById(0);
			}
		}catch(Exception e){
		}
	}
	

	public static final void showMessage(ScreenBuilder screen, String message,
			boolean showIcon) {
		if (screen == null)
			return;

		try {
			if (showIcon) {
				ScrollTextPanel b = (ScrollTextPanel) screen.getChildById(1);
				if (b != null)
					b.setText(TextTable.getWelcomeText());

				AvatarView gi = (AvatarView) screen.getChildById(2);
				if (gi != null)
					gi.setPortrait(Sprite.getDefault());
			}

			ScrollingTextWidget lb = (ScrollingTextWidget) screen.getChildById(3);
			if (lb != null)
				lb.setText(message);
		} catch (Exception e) {
		}
	}
	
	
	public static void fillBindingRow(ScreenBuilder screen, Object target, Object value, boolean showIcon) {
		if(screen == null || target == null || value == null)
			return;
		
		try {
			// 1. 显示参数控件
			LayoutGroup w = (LayoutGroup) screen.getChildById(501);
			w.setState(0);
			
			ScrollList pValue = (ScrollList) screen.getChildById(4);
			if(pValue != null) {
				pValue.setTag(value);
			}
			
			Widget pr1 = screen.getChildById(7);
			int reserve = 0;
			if(pr1 != null)
				reserve = pr1.getTop();
			w.removeChild(pr1, false);
			if(showIcon) {
				w.insertChild(pr1, 0);
			}else {
				w.removeChild(pr1, false);
			}
			
			Widget pr2 = screen.getChildById(998);
			w.removeChild(pr2, false);
			
			// 2. 更新显示内容
			GameItem suite = null;
			if(value instanceof GameItem)
				suite = (GameItem) value;
			
			Hero content = null;
			if(target instanceof Hero) 
				content = (Hero) target;
			
			ScrollTextPanel sign = (ScrollTextPanel) screen.getChildById(2);
			if(sign != null) {
				if(pValue != null && pValue.layoutConfig[0] == 2) {
					if(showIcon)
						sign.setTop(sign.getTop());
					else
						sign.setTop(sign.getTop() + reserve);
				}
				sign.setContentHeight(sign.getContentHeight());
				
				String param = null;
				if(showIcon) {
					if(content.board != null) {
						byte better = (byte)0;
						param = GameItem.getCompareText(suite, Inventory.find(content.board, suite.templateId), better);
						
						AvatarView mi = (AvatarView) screen.getChildById(9);
						if(mi != null) {
							Sprite prt = Hero.getItemPortrait(content, suite);
							mi.setAnimation(prt);
						}
					}
				}else{
					String h = suite.getDisplayName(true);
					if(suite.typeId != 17) {
						h += TextTable.getText(64) + (suite.count) + "  " + ColorText.imageTagAt(2, 2) + suite.bonus;
					}
					
					param = h + "\n" + suite.getDescription(content, sign.getLayoutWidth() - 14);
				}
				
				sign.setText(param);
				sign.refresh();
				

			}
			
			// 3. 刷新屏幕
			screen.layout();
			
			if(pr2 != null) {
				w.addChild(pr2);

				int locateX = w.getLayoutWidth() - pr2.getLayoutWidth();
				
				if(!showIcon && sign != null && sign.overflowing && sign.getFrame() != null) 
					locateX -= sign.getFrame().getLayoutWidth();
				
				pr2.setPosition(locateX, 0);
			}
		} catch (Exception e) {
		}
	}


	/** @说明	打开邮箱系统主页面
	 */
	public static void openMailScreen(byte mailKind) {
		ScreenBuilder screen = ScreenBuilder.forId(43);
		
		// 各分类的未读邮件数
		Mail mails = new Mail();
		PacketBuffer packet = PacketBuilder.getLastPacket();
		if (PacketBuilder.isValid(packet)) {
			PacketBuffer data = PacketBuilder.readPacket();
			if (data != null) {
				mails.counters[0] = Util.parseInt(data.readString());
				mails.counters[1] = Util.parseInt(data.readString());
				mails.counters[2] = Util.parseInt(data.readString());
				mails.counters[3] = Util.parseInt(data.readString());
				mails.counters[4] = Util.parseInt(data.readString());
			}
		}
			
		PageNavigator binder = PageNavigator.create(screen);
		binder.setMail(mails);
		
		screen.kind = 0;
		
		// 显示邮件列表
		fillMailList(screen);
		
		screen.context = ActionHandler.getInstance();
		
		screen.layout();

		ScreenBuilder.push(screen);
		
		GameActions.sendRequest(GameActions.client, 8192, false);
	}

	
	/** @说明	填充当前邮件列表
	 * 
	 * @param	界面内容容器
	 */
	public static void fillMailList(ScreenBuilder screen) {
		try {
			Mail view = screen.getRenderer().getMail();
			
			short type = screen.kind;
			
			ScrollingTextWidget tl = (ScrollingTextWidget) screen.getChildById(6);
			if(tl != null && type == 0)
				tl.setText("邮件系统");
			
			ScrollList pt = screen.getListChild(1);
			if(pt == null)
				return;
			
			pt.removeAllChildren();
			
			// 分组标题模板
			ScrollingTextWidget source = (ScrollingTextWidget) screen.getChildById(2);
			if(source == null)
				return;
			
			// 邮件行模板
			LayoutGroup ir = (LayoutGroup) screen.getChildById(3);
			if(ir == null)
				return;
			
			if(type == 0) {
				addMailHeader(pt, source, 55); 
				addMailRow(pt, ir, -1, 68, "写信", 11271);
				addMailRow(pt, ir, -1, 56, "写信", 11272);
				
				addMailHeader(pt, source, 43);
				addMailRow(pt, ir, view.counters[0], 48, "查看", 11273);
				addMailRow(pt, ir, view.counters[1], 46, "查看", 11274);
				addMailRow(pt, ir, view.counters[2], 45, "查看", 11275);
				addMailRow(pt, ir, view.counters[3], 47, "查看", 11276);
				
				addMailHeader(pt, source, 70);
				addMailRow(pt, ir, -1, 53, "查看", 11277);
				addMailRow(pt, ir, view.counters[4], 49, "查看", 11278);
			}
			
			pt.updateAndLayout();
		}catch(Exception e){
		}
	}

	
	// 复制标题模板并加入列表
	private static void addMailHeader(ScrollList pt, ScrollingTextWidget src, int id){
		ScrollingTextWidget item = (ScrollingTextWidget) src.copy();
		item.setText(TextTable.getText(id));
		pt.addChild(item);
	}

	
	// 复制邮件行模板并加入列表, 有未读数时附加在命令文字之后
	private static void addMailRow(ScrollList pt, LayoutGroup src, int unread, int id, String command, int action){
		LayoutGroup o = (LayoutGroup) src.copy();
		
		// 4 标题
		ScrollingTextWidget lb4 = (ScrollingTextWidget) o.findChildByTag(4);
		lb4.setText(TextTable.getText(id));
		
		// 5 命令及数目
		ScrollingTextWidget lb5 = (ScrollingTextWidget) o.findChildByTag(5);
		if(unread > 0) {
			command = command + " " + ColorText.wrapColor("(" + unread + ")", 16776960);
		}
		lb5.setRenderer(command);
		
		o.setExtraValue(action);
		pt.addChild(o);
	}

	
	/** @说明	打开信箱中的邮件列表
	 */
	public static void openMailBox(byte box, int type, String title, ScreenBuilder from) {
		ScreenBuilder ctrl = ScreenBuilder.forId(44);
		ctrl.kind = 0;
		ctrl.parent = from;
		
		PageNavigator binder = new PageNavigator(ctrl);
		binder.setMail(from.getRenderer().getMail());
		binder.mode = type;
		
		ctrl.context = ActionHandler.getInstance();
		ctrl.layout();
		
		ScrollingTextWidget tl = (ScrollingTextWidget) ctrl.getChildById(1);
		if(tl != null)
			tl.setText(title);
		
		ScrollingTextWidget header = (ScrollingTextWidget) ctrl.getChildById(8);
		LayoutGroup row = (LayoutGroup) ctrl.getChildById(10);
		if(header != null)
			header.setText("邮件标题");
		
		Widget firstOption = ctrl.getChildById(9);
		Widget sentOption = ctrl.getChildById(15);
		Widget lastOption = ctrl.getChildById(16);
		if(Mail.isSendableFlag(type)) {
			if(firstOption != null)
				firstOption.setVisible(false);
			if(lastOption != null)
				lastOption.setVisible(false);
		} else {
			if(sentOption != null)
				sentOption.setVisible(false);
			if(type == 16 || type == 18) {
				if(firstOption != null)
					firstOption.setVisible(false);
			} else if(lastOption != null) {
				lastOption.setVisible(false);
			}
		}
		
		if(row == null)
			return;
		
		ScrollList list = ctrl.getListChild(2);
		if(list == null)
			return;
		
		list.fillRows(row);
		binder.setPageSize(list.getChildCount());
		if(!binder.hasData()) {
			showNotice(title, "信箱中没有邮件！", true);
			return;
		}
		
		ScreenBuilder.push(ctrl);
	}

	
	/** @说明	用邮件数据填充信箱列表各行
	 */
	public static void fillMailBoxList(ScreenBuilder screen, Vector mails) {
		ScrollList list = screen.getListChild(2);
		if(list == null)
			return;
		
		if(list.selected == null)
			list.findChildById(0);
		
		for(int i = 0; i < list.getChildCount(); i++) {
			Mail mail = null;
			if(!Util.isOutOfRange(i, mails))
				mail = (Mail) mails.elementAt(i);
			
			LayoutGroup row = (LayoutGroup) list.getChild(i);
			if(row != null) {
				row.setTag(mail);
				
				ScrollingTextWidget subject = (ScrollingTextWidget) row.findChildByTag(6);
				if(subject != null)
					subject.setText(mail != null ? mail.subject : "");
				
				ScrollingTextWidget time = (ScrollingTextWidget) row.findChildByTag(7);
				if(time != null)
					time.setText(mail != null ? mail.getTime() : "");
			}
		}
	}

	
	/** @说明	显示邮件内容
	 * 
	 * @param	邮件数据
	 * @param	邮件类型
	 */
	public static void openMailDetail(String command, byte tab) {
		ScreenBuilder ctrl = ScreenBuilder.forId(54);
		ctrl.context = ActionHandler.getInstance();
		ctrl.layout();
		
		Mail mail = new Mail();
		mail.sendType = tab;
		mail.load(command);
		PageNavigator b = PageNavigator.create(ctrl);
		b.setMail(mail);
		
		fillContentObject(ctrl);
		
		// 显示屏幕
		ScreenBuilder.push(ctrl);
	}

	
	/** @说明	填充邮件内容
	 * 
	 * @param	界面内容容器
	 */
	public static void fillContentObject(ScreenBuilder ctrl) {
		if(ctrl == null)
			return;
		
		try {
			PageNavigator b = ctrl.getRenderer();
			if(b == null)
				return;
			
			Mail con = b.getMail();
			if(con == null)
				return;
			
			ScrollingTextWidget source = (ScrollingTextWidget) ctrl.getChildById(5);
			if(source != null)
				source.setText(con.getRecipientDisplay(true));
			
			ScrollingTextWidget gold = (ScrollingTextWidget) ctrl.getChildById(7);
			if(gold != null)
				gold.setText(con.goldGift + "");
			
			ScrollingTextWidget honor = (ScrollingTextWidget) ctrl.getChildById(8);
			if(honor != null)
				honor.setText(con.goldLeafGift + "");
			
			ScrollingTextWidget credit = (ScrollingTextWidget) ctrl.getChildById(2);
			if(credit != null)
				credit.setText(con.copperGift + "");
			
			ScrollingTextWidget reputation = (ScrollingTextWidget) ctrl.getChildById(3);
			if(reputation != null)
				reputation.setText(con.reputation + "");
			
			// 正文
			ScrollTextPanel body = (ScrollTextPanel) ctrl.getChildById(9);
			if(body != null)
				body.setText(con.getContentDisplay(true));
			
			// 附件
			ScrollList pt = ctrl.getListChild(1);
			if(pt != null) {
				if(pt.selected == null)
					pt.findChildById(0);
				
				int i = 0;
				for(int k = 0; k < pt.getChildCount(); k++) {
					Widget comp = pt.getChild(k);
					if(comp == null)
						continue;
					
					if(!(comp instanceof LayoutGroup) || 
							!(comp.getExtraValue() == 11 || 
							comp.getExtraValue() == 16 || 
							comp.getExtraValue() == 17 || 
							comp.getExtraValue() == 18)) {
						continue;
					}
					
					GameItem ti = null;
					if(con.items != null && i >= 0 && i < con.items.length) {
						ti = con.items[i++];
					}
					
					// data
					comp.setTag(ti);
					LayoutGroup iw = (LayoutGroup) comp;
					
					// imager
					StackSlot gi = (StackSlot) iw.findChildByTag(12);
					if(gi != null) {
						int hor = ti != null? ti.colorIndex : -1;
						int ver = ti != null? ti.quality : -1;
						int count = ti != null && ti.count > 1? ti.count: 0;
						gi.setIndexAndScroll(hor, ver);
						gi.setCounter(count, 1);
					}
					
					// text
					ScrollingTextWidget tl = (ScrollingTextWidget) iw.findChildByTag(13);
					if(tl != null) {
						String text = "<添加道具>";
						if(ti != null) {
							text = ti.itemName;
							if(ti.advanced) {
								String go = "(进阶)";
								text += ColorText.wrapColor(go, 16776960);
							}
						}
						tl.setRenderer(text);
					}
					
					// active
					comp = (ScrollingTextWidget) iw.findChildByTag(14);
					if(comp != null){
						comp.setVisible(ti != null);
					}
				}
			}
			
		}catch(Exception e){
		}
	}

	
	/** @说明   打开战果信息界面
	 */
	public static void openBattleResult(BattleController b) {
		if(b == null)
			return;
		
		ScreenBuilder screen = ScreenBuilder.forId(63);
		PageNavigator.create(screen).setBattle(b);
		screen.context = ActionHandler.getInstance();
		screen.layout();
		
		ScreenBuilder.push(screen);
		
		fillBattleResult(screen, b, true);
	}

	
	/** @说明	打开国家物资需求界面
	 * 
	 * @param	builder	上级屏幕
	 * @param	country	国家
	 * @param	kind	0 - 建设, 1 - 兑换
	 */
	public static void openRequirements(ScreenBuilder builder, Kingdom country, byte kind) {
		if(!SecurityQuestion.verifyLock())
			return;
		
		if(country == null)
			return;
		
		ScreenBuilder b = ScreenBuilder.forId(103);
		PageNavigator.create(b).setKingdomHandler(country);
		
		b.kind = kind;
		b.parent = builder;
		
		b.context = ActionHandler.getInstance();
		b.layout();
		
		if(kind == 0) {
			country.requestDevelopMaterials();
		}else if(kind == 1) {
			country.requestArmyMaterials();
		}
		
		setRequirementList(b, true);
		
		ScreenBuilder.push(b);
	}

	
	/** @说明	更新国家物资需求列表及国家资源
	 * 
	 * @param	screen	待填充的控件树
	 * @param	refresh	是否重建需求列表
	 */
	public static void setRequirementList(ScreenBuilder screen, boolean refresh) {
		if(screen == null)
			return;
		
		try {
			short kind = screen.kind;
			
			Kingdom country = screen.getRenderer().getKingdomHandler();
			if(country == null)
				return;
			
			if(refresh) {
				ScrollList pt = screen.getListChild(240);
				if(pt == null)
					return;
				
				if(kind == 1) {
					pt.findChildByTag(10301).setVisible(false);
					pt.findChildByTag(10302).setVisible(false);
				}
				
				if(pt.selected == null)
					pt.findChildById(0);
				
				ScrollingTextWidget title = (ScrollingTextWidget) screen.getChildById(10306);
				int level = pt.selected.getExtraValue();
				String[][] material = null;
				int[][] progress = null;
				if(kind == 0) {
					material = country.getDevelopMaterials(level);
					progress = country.getDevelopProgress(level);
				}else if(kind == 1) {
					material = country.getArmyMaterials(level);
					progress = country.getArmyProgress(level);
					if(title != null)
						title.setText("兑换");
				}
				
				if(material == null)
					return;
				
				if(progress == null)
					return;
				
				ScrollList pp = screen.getListChild(10307);
				if(pp == null)
					return;
				
				pp.removeAllChildren();
				
				// 物资行模板
				LayoutGroup mr = (LayoutGroup) screen.getChildById(10308);
				if(mr == null)
					return;
				
				for(int i = 0; i < material.length; i++) {
					LayoutGroup w = (LayoutGroup) mr.copy();
					w.setTag(progress[i]);
					
					ScrollingTextWidget name = (ScrollingTextWidget) w.findChildByTag(10309);
					if(name != null)
						name.setText(material[i][0]);
					
					ScrollingTextWidget value = (ScrollingTextWidget) w.findChildByTag(10310);
					if(value != null)
						value.setText(material[i][1]);
					
					pp.addChild(w);
				}
				
				if(pp.selected == null)
					pp.findChildById(0);
				pp.updateAndLayout();
			}
			
			ScrollingTextWidget gold = (ScrollingTextWidget) screen.getChildById(10311);
			if(gold != null)
				gold.setText(Util.formatValue(country.gold, 1));
			
			ScrollingTextWidget honor = (ScrollingTextWidget) screen.getChildById(10312);
			if(honor != null)
				honor.setText(Util.formatNumber(country.honor, 1));
			
			ScrollingTextWidget wood = (ScrollingTextWidget) screen.getChildById(10313);
			if(wood != null)
				wood.setText(Util.formatValue(country.wood, 1));
			
			ScrollingTextWidget stone = (ScrollingTextWidget) screen.getChildById(10314);
			if(stone != null)
				stone.setText(Util.formatValue(country.stone, 1));
			
			ScrollingTextWidget iron = (ScrollingTextWidget) screen.getChildById(10315);
			if(iron != null)
				iron.setText(Util.formatValue(country.iron, 1));
		}catch(Exception e) {
		}
	}

	
	/** 设置任务列表
	 * 
	 * @param country
	 * @param kinds	0 - 今日任务, 2 - 今日任务, 1 - 明日任务
	 */
	public static void openTimedMissions(Kingdom country, byte kinds) {
		if (country == null) {
			openPopup("国家对象不存在!");
			return;
		}
		ScreenBuilder ctrl = ScreenBuilder.forId(76);

		PageNavigator binder = PageNavigator.create(ctrl);
		binder.setKingdomHandler(country);

		ctrl.kind = (short)kinds;

		ctrl.context = ActionHandler.getInstance();
		ctrl.layout();
	
		
		ScrollingTextWidget title = (ScrollingTextWidget) ctrl.getChildById(7609);
		if(kinds == 0) {
			 Kingdom.loadMissions(country, (byte) 3);
			 if(title != null) {
				 title.setText("今日任务");
			 }
		} else if(kinds == 2) {
			Kingdom.refreshTodayMissions(country);
			 if(title != null) {
				 title.setText("今日任务");
			 }
		} else if(kinds == 1) {
			Kingdom.loadTomorrowMissions(country);
			 if(title != null) {
				 title.setText("明日任务");
			 }
		}
		
		applyUnitList(ctrl, country);

		ScreenBuilder.push(ctrl);
	}

	
	/**
	 * 
	 * @param country
	 * @param parent
	 * @param method
	 * @param locate
	 */
	public static void openUnionMembers(Kingdom country, ScreenBuilder parent, int method, int locate) {
		if(!SecurityQuestion.verifyLock())
			return;
		
		if(country == null)
			return;
		
 		country.requestMembers();
		
		ScreenBuilder ctrl = ScreenBuilder.forId(98);
		ctrl.parent = parent;

		
		
		LayoutGroup group = ctrl.getListChild(9805);
		if(group == null)
			return;
		
		PageNavigator binder = PageNavigator.create(ctrl);
		binder.setKingdomHandler(country);
		binder.mode = method;
		binder.position = locate;
		binder.setFlag(false, 4);
		binder.setPageSize(group.getChildCount());
		
		if(!binder.hasData()) {
			openPopup("服务器指派成员数据出异常!");
			return;
		}
		
		ctrl.context = ActionHandler.getInstance();
		ctrl.layout();
		
		ScreenBuilder.push(ctrl);
	}

	
	/**
	 * 刷新成员列表及已选数量
	 * @param screen
	 * @param members
	 */
	public static void refreshMemberList(ScreenBuilder screen, Vector members) {
		if (screen == null) {
			return;
		}
		try {
			PageNavigator renderer;
			if ((renderer = screen.getRenderer()) == null) {
				return;
			}
			
			Kingdom slot;
			if ((slot = renderer.getKingdomHandler()) == null) {
				return;
			}
			
			ScrollList listBox;
			if ((listBox = screen.getListChild(9805)) == null) {
				return;
			}
			
			if (listBox.selected == null) {
				listBox.findChildById(0);
			}
			
			for (int i = 0; i < listBox.getChildCount(); i++) {
				Unit2 entity = null;
				if (!Util.isOutOfRange(i, members)) {
					entity = (Unit2) members.elementAt(i);
				}
				
				LayoutGroup entry;
				(entry = (LayoutGroup) listBox.getChild(i)).setTag(entity);
				fillDetail(entry, entity, -1);
				
				// 选中标记
				ScrollingTextWidget label;
				if ((label = (ScrollingTextWidget) entry.findChildByTag(9807)) != null) {
					label.setEnabled(entity != null);
					label.setSelected(slot.isSelected((Unit2) entity));
				}
			}
			
			// 已选数量/上限
			ScrollingTextWidget label;
			if ((label = (ScrollingTextWidget) screen.getChildById(9801)) != null) {
				label.setText(GameUtil.fillPlaceholder("\u5df2\u9009%U",
						slot.selectedUnits.size() + "/" + renderer.subMode));
			}
		} catch (Exception err) {
		}
	}

	
	/**
	 * 打开一个任务操作面板
	 * @param slot
	 * @param screen 父界面
	 * @param type 0 : 设置任务点上限, 1 : 提升等级
	 * @param op
	 */
	public static final void sendTaskAction(Kingdom slot, ScreenBuilder screen, byte type, int op) {
		if (slot == null)
			return;
		
		if (type == 0) { // 升级任务点
			// 验证密码
			if (!SecurityQuestion.verifyLock()) {
				return;
			}
			
			slot.setSlotLimit(op);
		} else if (type == 1) {
			slot.incrementLevel();
		} else {
			 // 非法操作
			return;
		}
		
		ScreenBuilder child = forId(97);
		child.parent = screen;
		child.kind = type;
		
		// 获取控制器:
		PageNavigator renderer = PageNavigator.create(child);
		renderer.setKingdomHandler(slot);
		renderer.mode = slot.spyLevel;
		renderer.subMode = op;
		
		refreshTaskItems(child);
		child.context = ActionHandler.getInstance();
		child.layout();
		ScreenBuilder.push(child);
	}

	
	private static final void refreshTaskItems(ScreenBuilder screen) {
		if (screen == null)
			return;
		
		short range = screen.kind;
		
		try {
			PageNavigator renderer = screen.getRenderer();
			if (renderer == null)
				return;
			
			Kingdom slot = renderer.getKingdomHandler();
			if (slot == null)
				return;
			
			// 列表更新:
			LayoutGroup entry1;
			if ((entry1 = (LayoutGroup) screen.getChildById(9710)) == null) {
				return;
			}
			
			LayoutGroup entry2;
			if ((entry2 = (LayoutGroup) screen.getChildById(9711)) == null) {
				return;
			}
			
			ScrollingTextWidget label;
			ScrollingTextWidget label2;
			Widget label3 = null;

			LayoutGroup entry = null;
			label = (ScrollingTextWidget) screen.getChildById(9706);
			label2 = (ScrollingTextWidget) screen.getChildById(9718);
			label3 = (ScrollingTextWidget) screen.getChildById(9709);
			
			if (range == 0) {
				// 设置进度:
				if (label != null) {
					label.setText(GameUtil.fillPlaceholder("\u4efb\u52a1\u70b9:%U", 
							slot.spyLevel + "/" + slot.sealLevel));
				}
				
				if (label2 != null) {
					label2.setText(GameTables.getBuildingOwnerName(renderer.subMode));
				}
				
				if (label3 != null) {
					label3.setEnabled(true);
				}
				
				entry = entry1;
			} else if (range == 1) {
				if (label != null) {
					label.setText("指派任务");
				}
				
				if (label2 != null) {
					label2.setText("指派任务");
				}
				
				if (label3 != null) {
					label3.setEnabled(false);
				}
				
				entry = entry2;
			}
			
			ScrollList listBox;
			if ((listBox = screen.getListChild(9701)) == null) {
				return;
			}
			int selIx = 0;

			if (listBox.selected != null)
				selIx = listBox.selected.getIndex();
			
			listBox.removeAllChildren();
			
			// 取得任务列表
			Vector cacheList = slot.routeList;
			Quest3 quest;
			LayoutGroup taskEntry;
			for (int i = 0; cacheList != null && i < cacheList.size(); i++) {
				if ((quest = (Quest3) cacheList.elementAt(i)) != null) {
					taskEntry = (LayoutGroup) entry.copy();
					taskEntry.setTag(quest);
					
					// 任务ID
					if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9712)) != null) {
						label.setText(quest.getOwner().kind + "(" + quest.kind + ")");
					}
					
					// 限量:
					if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9713)) != null) {
						int t = quest.maxValue;
						
						label.setText(t == -1 ? "无上限" : GameUtil.fillPlaceholder("%U次", t + ""));
					}
					
					// 范围:
					if ((label = (ScrollingTextWidget) taskEntry.findChildByTag(9717)) != null) {
						label.setText(quest.getRangeText());
					}
					
					StackSlot slot2;
					if ((slot2 = (StackSlot) taskEntry.findChildByTag(9715)) != null) {
						slot2.setSelected(quest.hasFlag(1));
					}
					
					listBox.addChild(taskEntry);
				}
			}
			listBox.updateAndLayout();
			listBox.findChildById(listBox.selectedIndex);
			
			if (listBox.selected == null) {
				listBox.findChildById(0); // 默认选中第0个元素
			}
			
			listBox.offsetChildren(0, -selIx);
		} catch (Exception err) {
			
		}
	}

	
	/**
	 * 打开操作界面
	 */
	public static final void sendMailAction(Kingdom slot, ScreenBuilder screen, byte act) {
		if (slot == null) {
			return;
		}
		
		ScreenBuilder child = forId(74);
		child.kind = act;
		child.parent = screen;
		PageNavigator rd = PageNavigator.create(child);
		rd.setKingdomHandler(slot);
		
		child.context = ActionHandler.getInstance();
		child.layout();
		
		if (act == 0) {
			// 玩家不在其中时隐藏以下按钮:
			if (!slot.hasPlayer(GameActions.player)) {
				Widget label = child.getChildById(7406);
				if (label != null) {
					label.setEnabled(false);
				}
				label = child.getChildById(7407);
				if (label != null) {
					label.setEnabled(false);
				}
			}
		} else if(act == 1) {
			Widget label = child.getChildById(7404); 
			if (label != null) {
				label.setEnabled(false);
			}
			
			label = child.getChildById(7406);
			if (label != null) {
				label.setEnabled(false);
			}
			
			label = child.getChildById(7407);
			if (label != null) {
				label.setEnabled(false);
			}
		} 		
		
		applyUnitStats(child, slot, true);
		
		ScreenBuilder.push(child);
	}

	
	/**
	 * 执行指定动作
	 * @param slot
	 * @param act
	 */
	public static final void sendMailOperation(Kingdom slot, byte act) {
		if (act == 0) {
			ScreenBuilder.clearStack();
		}
		ScreenBuilder child = forId(79);
		child.kind = act;
		PageNavigator renderer = PageNavigator.create(child);
		renderer.setKingdomHandler(slot);
		child.context = ActionHandler.getInstance();
		child.layout();
		CityInfo structure = null;
		if (act == 0) {
			if (null != (structure = CityInfo.fetch(GameActions.getPlayerId()))) {
				ScrollList listBox = child.getListChild(7442);
				Widget selChild = child.getChildById(7449);
				if (listBox != null) {
					listBox.setSelected(selChild);
				}
			}
			
			renderer.setCityInfo(structure);
			
			refreshKingdomTabs(child, slot, true);
		} else if (act == 2) {
			ScrollList listBox2 = child.getListChild(7442);
			Widget child3 = child.getChildById(7443);
			if (listBox2 != null) {
				int count = listBox2.getChildCount();
				for (int i = 0; i < count; i++) {
					(listBox2.getChild(i)).setEnabled(false);
				}
				
				child3.setEnabled(true);
				listBox2.setSelected(child3);
			}
			
			refreshKingdomTabs(child, slot, true);
		} else if (act == 1 || act == 3) {	
			// 解锁
			if (!SecurityQuestion.verifyLock()) {
				return;
			}
			ScrollList listBox2 = child.getListChild(7442);
			Widget child3 = child.getChildById(7444);
			if (listBox2 != null) {
				int count = listBox2.getChildCount();
				for (int i = 0; i < count; i++) {
					(listBox2.getChild(i)).setEnabled(false);
				}
				
				child3.setEnabled(true);
				listBox2.setSelected(child3);
			}
			
			refreshKingdomTabs(child, slot, true);
			
			if (!renderer.reload() && renderer.getPageItems() == null) {
				return;
			}
		} 
		ScreenBuilder.push(child);
	}

	
	public static final void showMailSummary(Mail msg) {
		if (msg == null)
			return;
		
		ScreenBuilder screen = forId(114);
		PageNavigator ns;
		ns = new PageNavigator(screen);
		ns.setMail(msg);
		screen.context = ActionHandler.getInstance();
		screen.layout();
		
		Mail msg2 = msg;
		ScreenBuilder screen2 = screen;
		
		if (screen2 != null && msg2 != null) {
			try {
				// 邮件标题
				ScrollTextPanel label;
				if ((label = (ScrollTextPanel) screen2.getChildById(11401)) != null) {
					label.setText(msg2.note);
				}
				
				// 邮件内容
				if ((label = (ScrollTextPanel) screen2.getChildById(11402)) != null) {
					label.setText(msg2.getContent());
				}			
			} catch (Exception err){
				
			}
		}
		ScreenBuilder.push(screen);
	}

	
	/**
	 * 显示邮件详情
	 * @param msg
	 */
	public static final void showMailDetail(Mail msg) {
		if (msg == null)
			return;
		
		ScreenBuilder screen = forId(55);
		PageNavigator ns;
		ns = new PageNavigator(screen);
		ns.setMail(msg);
		screen.context = ActionHandler.getInstance();
		screen.layout();
		
		Mail msg2 = msg;
		ScreenBuilder screen2 = screen;
		
		if (screen2 != null) {
			try {
				// 联系人
				ScrollingTextWidget label;
				if ((label = (ScrollingTextWidget) screen2.getChildById(5503)) != null) {
					label.setText(msg2.getRecipient());
				}
				
				Widget label2;
				if ((label2 = (ScrollingTextWidget) screen2.getChildById(11298)) != null) {
					if (!msg2.hasFlag(32)) {
						label2.setEnabled(false);
					}
				}
				
				// 邮件标题
				if ((label = (ScrollingTextWidget) screen2.getChildById(5509)) != null) {
					if (msg2.hasFlag(1)) {
						label.setText("取回邮件");
					} else if (msg2.hasFlag(64)) {
						label.setText("退还邮件");
					} else if (msg2.hasFlag(128)) {
						label.setText("回执邮件");
					} else {
						label.setText("收邮件");
					}
				}
				
				if ((label = (ScrollingTextWidget) screen2.getChildById(5502)) != null) {
					if (msg2.hasFlag(1)) {
						label.setExtraValue(11082); // 设置图标
					}
				}
				
				if ((label = (ScrollingTextWidget) screen2.getChildById(5510)) != null) {
					if (msg2.hasFlag(1)) {
						label.setText("收件人:");
					} else {
						label.setText("发件人:");
					}
				}
				
				// 附件
				ScrollList listBox;
				if ((listBox = screen2.getListChild(5501)) != null) {
					if (listBox.selected == null) {
						listBox.findChildById(0);
					}
					
					IconWidget item;
					StackSlot slot;
					GameItem equip;
					for (int i = 0, index = 0; msg2.attachments != null && i < msg2.attachments.length; i++) {
						equip = msg2.attachments[i];
						if (equip == null) {
							continue;
						}
						item = (IconWidget) listBox.getChild(index++);
						if (item == null)
							continue;
						
						// 图标
						item.setTag(equip);
						
						if ((slot = (StackSlot) item.findChildByTag(5506)) != null) {
							slot.setIndexAndScroll(equip.colorIndex, equip.quality);
							
							// 设置数量
							if (equip.category > 1) {
								slot.setLevel(equip.category);
							}
						}
						
						// 其名称
						if ((label = (ScrollingTextWidget) item.findChildByTag(5507)) != null) {
							String renderer = equip.itemName;
							if (equip.advanced) {
								renderer = renderer + ColorText.wrapColor("(进阶)", 0xffff00);
							}

							label.setRenderer(renderer);
						}
					}
					
					fillRange(new int[]{msg2.goldGift, msg2.goldLeaf, msg2.copper}, 
							(LayoutGroup) screen2.getChildById(5512), true);
					
					fillRange(new int[]{msg2.goldGift, msg2.goldLeafFee, msg2.copperFee},
							(LayoutGroup) screen2.getChildById(5513), true);
					
					ScrollTextPanel textArea;
					if ((textArea = (ScrollTextPanel) screen2.getChildById(5504)) != null) {
						textArea.setText(msg2.getContent());
					}
								
					// 更新动作按钮
					if ((listBox = screen2.getListChild(
									5511)) != null) {
						Vector socialTypes = new Vector();
						Vector ids = new Vector();
						Mail message;
						message = (Mail) msg2;
						if (message != null) {
							if (message.hasFlag(32)) {
								socialTypes.addElement(TextTable.getText(58));
								ids.addElement(new Integer(11080));
							}
							
							if (message.hasFlag(256) && Navigator.verbose) {
								socialTypes.addElement("继续充值");
								ids.addElement(new Integer(11364));
							}
							
							if (message.hasContents()) {
								if (message.hasFlag(1)) {
									socialTypes.addElement(TextTable.getText(54));
									ids.addElement(new Integer(11082));
								} else {
									if (message.hasFlag(32)) {
										socialTypes.addElement(TextTable.getText(76));
										ids.addElement(new Integer(11081));
									}
									socialTypes.addElement(TextTable.getText(51));
									ids.addElement(new Integer(11083));
								}
							} else {
								socialTypes.addElement(TextTable.getText(52));
								ids.addElement(new Integer(11084));
							}
							
							
							int count3 = 0;
							// 激活按钮:(反向)
							for (int i = listBox.getChildCount() - 1; i >= 0; i--) {
								if ((label = (ScrollingTextWidget) listBox.getChild(i)) != null) {
									if (Util.isOutOfRange(count3, socialTypes)) {
										label.setEnabled(false);
									} else {
										String text = (String) socialTypes.elementAt(count3);
										Integer value = (Integer) ids.elementAt(count3);
										
										label.setText(text);
										label.setValue(value);
										
										count3++;
									}
								}
							}
						}
					}
				}
			} catch (Exception err){
				
			}
		}
		ScreenBuilder.push(screen);
	}

	
	/**
	 * 翻页并更新页码:
	 * @param screen
	 * @param delta 大于0下一页, 小于0上一页
	 * @param overflow 在最后一页继续翻页时触发事件1
	 */
	private static final void updatePageCounter(ScreenBuilder screen, int delta, boolean overflow) {
		try {
			ScrollTextPanel textArea;
			textArea = (ScrollTextPanel) screen.getChildById(3);
			
			if (delta > 0) { // 下一页
				if (overflow && (textArea.pageIndex + 1 == textArea.pageCount)) {
					// 最终页
					screen.dispatchEvent(1);
					return;
				}
				
				textArea.nextPage();
			} else if (delta < 0) { // 上一页
				textArea.previousPage();
			}
			
			// 当前的页码
			StyledItem label;
			if ((label = (StyledItem) screen.getChildById(7)) != null) {
				label.setText(textArea.pageIndex + 1 + "/" + textArea.pageCount);					
			}
		} catch (Exception err) {
			
		}
	}

	
	public static final void refreshQueryPanel(ScreenBuilder screen, Object item, boolean idle) {
		
		if (screen == null)
			return;
		
		if ((item != null) && !(item instanceof Hero)) {
			return;
		}
		
		try {
			Hero creature = (Hero) item;
			Inventory slots;

			if ((slots = creature.board) == null) {
				return;
			}
			
			Unit2 player = GameActions.player;
			if (null == player) {
				return;
			}
			
			LayoutGroup faceWidget;
			if ((faceWidget = screen.container) == null) {
				return;
			}
			
			faceWidget.bindHero(creature);
			
			// 图标显示
			IconWidget faceWidget2;
			if ((faceWidget2 = (IconWidget) screen.getChildById(39)) == null) {
				// 本界面没有时从模板界面取得
				faceWidget2 = (IconWidget) forId(67).getChildById(39);
				screen.addChild(faceWidget2);
				screen.addChild(faceWidget2.findChildByTag(41));
				screen.addChild(faceWidget2.findChildByTag(43));
			}
			
			faceWidget.removeChild(faceWidget2, false);
			
			// 便签
			ScrollList notes = screen.getListChild(30);
			faceWidget.removeChild(notes, false);
			
			IconWidget tabDetails = (IconWidget) screen.getChildById(42);
			faceWidget.removeChild(tabDetails, false);
			
			ScrollingTextWidget label0;					
			ScrollingTextWidget label;
			
			// 当前标签
			String tag = null;
			ScrollList listBox;
			if ((listBox = (ScrollList) screen.getChildById(
					240)) != null) {
				listBox.findChildById(listBox.selectedIndex);
				tag = ((ScrollingTextWidget) listBox.selected).getText();
			}
			
			if (tag == null) {
				tag = TextTable.getText(0);
			}
			
			if ((label0 = (ScrollingTextWidget) screen.getChildById(38)) != null) {
				label0.setEnabled(true);
			}
			
			if ((label = (ScrollingTextWidget) screen.getChildById(43)) != null) {
				label.setEnabled(true);
			}
			
			if (tag.equals(TextTable.getText(0))) {
				faceWidget.addChild(notes);
				
				AvatarView spriteView;
				if ((spriteView = (AvatarView) screen
						.getChildById(33)) != null) {
					spriteView.setAnimation(Sprite.copyWithOverlay(creature.getSprite(), true));
				}
				
				refreshEquipSlots(screen, creature.board); // 装备
				
				if (label0 != null) {
					label0.setText(TextTable.getText(82));
					// 查看他人时不可用
					if (creature != GameActions.player) {
						label0.setEnabled(false);
					}
				}
			} else if (tag.equals(TextTable.getText(117))
					|| tag.equals(TextTable.getText(113))
					|| tag.equals(TextTable.getText(159))
					|| tag.equals("附魔")) {
				faceWidget.addChild(faceWidget2);
				
				Vector sourceSlots = GameActions.sceneItems;
				if (tag.equals(TextTable.getText(159))) {
					sourceSlots = GameActions.decomposeSlots;
				} else if (tag.equals("附魔")) {
					// 附魔栏
					sourceSlots = GameActions.pendingRequests;
				}
				
				ScrollList slotGroup;	
				if ((slotGroup = screen
						.getListChild(41)) != null) {
					int count = slotGroup.getChildCount();
					
					StackSlot slot;
					GameItem equip;
					for (int i = 0; i < count; i++) {
						if ((slot = (StackSlot) slotGroup.getChild(i)) != null) {
							equip = null;
							
							if (!Util.isOutOfRange(i, sourceSlots)) {
								equip = (GameItem) sourceSlots.elementAt(i);
							}
							
							applyItemToSlot(equip, slot, screen
									.hasFlag(8192));
						}
					}
				}
				
				
				if (label0 != null) {
					if (tag.equals(TextTable.getText(117))) {
						label0.setText(TextTable.getText(98));
					} else if (tag.equals(TextTable.getText(113))) {
						label0.setText(TextTable.getText(113));
					} else if (tag.equals(TextTable.getText(159)) || tag.equals("附魔")) {
						label0.setEnabled(false);
					}
				}
				if (label != null) {
					if (tag.equals(TextTable.getText(117))) {
						label.setText(TextTable
								.getText(creature.isReady() ? 84 : 83));
					} else if (tag.equals(TextTable.getText(113))) {
						label.setText(TextTable
								.getText(118));
					} else if (tag.equals(TextTable.getText(159))) {
						label.setText(TextTable
								.getText(160));
					} else if (tag.equals("附魔")) {
						label.setText("吸收装备");
					} 
				}
			} else if (tag.equals(TextTable.getText(114)) && label0 != null) {
				label0.setText(TextTable.getText(114));
			}
			
			faceWidget.addChild(tabDetails);
			
			applyListEntries(screen, creature);
			
			ScrollList optionGroup;
			if ((optionGroup = (ScrollList) screen.getChildById(
					34)) == null) {
				return;
			}
			
			// 自动选中第一条目
			if (idle) {
				optionGroup.findChildById(0);
				refreshView(screen, optionGroup.getChild(0));
			}
			
			Widget nextPageButton;
			if ((nextPageButton = (ScrollingTextWidget) screen
					.getChildById(11316)) != null) {
				if (screen.hasFlag(8192)) {
					((ScrollingTextWidget) nextPageButton)
							.setText("关闭查询");
				} else { 
					((ScrollingTextWidget) nextPageButton)
							.setText("查询");
				}
			}
			
			
			if (player.isReady()) {
				if (0 == player.getFlag()) {
					screen.setFlag(false, 262144);
				} else {
					screen.setFlag(true, 262144);
				}
			}
			
			// 摆摊按钮 根据标签不同而不同
			IconWidget optionWidget;
			if ((optionWidget = (IconWidget) screen.getChildById(11356)) != null) {
				if (tag.equals(TextTable.getText(117)) && EnchantOps.isStallReady()) {
					optionWidget.setEnabled(true);
				} else {
					optionWidget.setEnabled(false);
				}
				
				ScrollingTextWidget optionLabel;
				
				if (null != (optionLabel = (ScrollingTextWidget) optionWidget.findChildByTag(11357))) {
					optionLabel.setEnabled(true);
					if (screen.hasFlag(262144)) {
						optionLabel.setText("附魔摆摊");
					} else {
						optionLabel.setText("普通摆摊");
					}
				}
			}
			
			screen.layout();
		} catch (Exception err) {
		}
	}

	
	/**
	 * 刷新装备位
	 * @param screen
	 * @param slots
	 */
	public final static void refreshEquipSlots(ScreenBuilder screen, Inventory slots) {
		if (slots == null)
			return;
		
		StackSlot slot;
		GameItem equip;
		
		// 为重复出现的值分配标记序号
		int index = 0;
		int count = 0;
		int value = 0;
		Hashtable locks = new Hashtable();
		for (int i = 0; i <= 17; i++) {
			if ((equip = slots.getItemAt(i)) != null) {
				value = equip.getAbilityLevel();
				count = slots.countWithValue(value);
				if (count > 1 && locks.get(new Integer(value)) == null) {
					locks.put(new Integer(value), new Integer(index));
					index++;
				}
			}
		}
		
		for (int i = 0; i <= 17; i++) {
			if ((slot = (StackSlot) screen.getChildById(i)) != null) {
				// 同步图标
				applyItemToSlot(equip = slots.getItemAt(i), 
						slot, screen.hasFlag(8192));
				if (equip != null) {
					slot.setHighlight(-0x01);
					value = equip.getAbilityLevel();
					Object index2;
					if ((index2 = locks.get(new Integer(value))) != null) {
						slot.setHighlight(((Integer) index2).intValue());
					}
				}
			}
		}
		
		// 特殊检测饰品是否过期
		if ((slot = (StackSlot) screen.getChildById(17)) != null) {
			if ((equip = slots.getItemAt(17)) != null) {
				if (equip.expireTime - System.currentTimeMillis() <= 0) {
					slot.setSelected2(true);
					return;
				}
				slot.setSelected2(false);
			}
		}
	}

		
	
	/**
	 * 使用物品刷新格子
	 * @param item
	 * @param slot
	 * @param showLock 是否显示附加数值
	 */
	private static final void applyItemToSlot(GameItem item, StackSlot slot, boolean showLock) {
		if (slot == null)
			return;
		
		short colorIndex = -1;
		byte color = -1;
		short c = 0;
		
		boolean disabled = false;
		if (item != null) {
			colorIndex = item.colorIndex;
			color 		= item.quality;
			if (item.category > 1) {
				c = item.category;
			}
			
			// 此范围中的都是特殊物品:
			disabled = item.isLocked() || ((item.flags & 0x800) > 0) || item.isMarked();
		}
		
		if (item instanceof EquipItem 
				&& ((EquipItem) item).stock == 0) {
			disabled = true;
		}

		// 画图标
		
		slot.setIndexAndScroll(colorIndex, color);
		
		// 设置数量
		slot.setLevel(c);
		
		slot.setTag(item);
		slot.updateMarquee();
		
		if (item != null && showLock) {
			int value = item.starOrigin > 0 && item.starValue > 0 ? item.starValue : -0x01;
			if (value >= 0) {
				slot.setCounter(value, 1);
			}
			
			value = item.gemCount;
			if (value > 0) {
				slot.setCounter(value, 0);
			}
		}
		
		slot.setSelected2(disabled);
	}


    public static final void refreshView(ScreenBuilder builder, Widget source)
    {
        if(source == null)
            return;
        if(builder.container != null)
        {
            Object listener = builder.container.getListener(0);
            if(listener != null && (listener instanceof SelectionFrame))
                ((SelectionFrame)listener).layoutFrom(source);
        }
        Object tag = source.getTag();
        Widget titleWidget = builder.getChildById(31);
        if(titleWidget == null)
            return;
        if(!(titleWidget instanceof ScrollingTextWidget))
            return;
        ScrollingTextWidget title = (ScrollingTextWidget)titleWidget;
        if(tag != null && (tag instanceof GameItem))
        {
            GameItem gameitem = (GameItem)tag;
            String suffix = "";
            if(gameitem.advanced)
                suffix = ColorText.wrapColor("(\u8FDB\u9636)", 0xffff00);
            title.setRenderer(gameitem.itemName + suffix + TextTable.getText(64) + (gameitem.category < 1 ? 1 : (int)gameitem.category));
        } else
        {
            title.setText("--");
        }
        switch(builder.counter)
        {
        case 41:
            try
            {
                if(builder == null)
                    return;
                Object listener = null;
                if((listener = builder.container.getListener(1)) == null || !(listener instanceof Tooltip))
                    return;
                Tooltip tooltip = (Tooltip)listener;
                ScrollList shopList = builder.getListChild(0x1006);
                if(shopList == null || !shopList.hasSelection())
                {
                    tooltip.reset();
                    return;
                }
                Widget wi = shopList.selected;
                if(wi == null || wi.getTag() == null)
                {
                    tooltip.reset();
                    return;
                }
                GameItem gameitem1 = (GameItem)wi.getTag();
                if(!gameitem1.isOffensive() || gameitem1.extraCode <= 0)
                {
                    tooltip.reset();
                    return;
                }
                Sprite sprite = Hero.createPortrait(GameActions.player, gameitem1);
                Widget first = shopList.getChild(0);
                int i = first.getAbsoluteX();
                int j = first.getAbsoluteY();
                if(wi.getAbsoluteX() < MainCanvas.minX)
                    i = MainCanvas.defaultX;
                tooltip.showImage(i, j, sprite);
                return;
            }
            catch(Exception exception)
            {
            }
            break;

        case 96:
            refreshMailDetail(builder, false);
            return;

        default:
            break;
        }
    }


    public static String readText(ScreenBuilder screen, int id, boolean flag)
    {
        Widget w = screen.getChildById(id);
        String text = "";
        if(w != null && w.getTag() != null)
        {
            Object tag = w.getTag();
            if(tag instanceof String)
                text = (String)w.getTag();
            else
            if(tag instanceof Integer)
                text = ((Integer)w.getTag()).intValue() + "";
        }
        if(text != null && flag)
        {
            if(w instanceof ScrollingTextWidget)
                ((ScrollingTextWidget)w).setText(text);
            if(w instanceof ScrollTextPanel)
                ((ScrollTextPanel)w).setText(text);
        }
        return text;
    }


    public static void applyLabels(ScreenBuilder s, Hero hero)
    {
        applyLabelsMode(s, hero, false);
    }


    public static void applyLabelsMode(ScreenBuilder s, Hero hero, boolean withUnit)
    {
        if(s == null || hero == null)
            return;
        int i = 907;
        int j = 908;
        int k = 909;
        if(withUnit)
        {
            i = 954;
            j = 955;
            k = 956;
        }
        boolean allowSub = false;
        LayoutGroup rowGroup = null;
        if(s.counter == 68 || s.counter == 207)
            allowSub = true;
        if(allowSub)
        {
            ScrollList rowList = s.getListChild(240);
            if(rowList == null)
                return;
            ScrollingTextWidget wi = (ScrollingTextWidget)rowList.selected;
            if(wi == null)
                return;
            boolean fastRow = s.hasFlag(0x400);
            String tabName = wi.getText();
            if(tabName.equals(TextTable.getText(62)))
            {
                if(fastRow)
                    rowGroup = (LayoutGroup)s.getChildById(20709);
                else
                    rowGroup = (LayoutGroup)s.getChildById(20710);
            } else
            if(tabName.equals(TextTable.getText(114)))
            {
                rowGroup = (LayoutGroup)s.getChildById(20710);
                LayoutGroup sheet = (LayoutGroup)s.getChildById(45);
                applyButtonLabels(sheet, hero, i, j, k);
            } else
            if(tabName.equals(TextTable.getText(115)))
                rowGroup = (LayoutGroup)s.getChildById(20711);
            if(rowGroup != null)
                applyButtonLabels(rowGroup, hero, i, j, k);
        }
        
        if(rowGroup == null)
        {
        	ScrollingTextWidget sw;
        	sw = (ScrollingTextWidget)s.getChildById(i);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(11), 1));
        	
        	sw = (ScrollingTextWidget)s.getChildById(j);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(12), 1));
        	
        	sw = (ScrollingTextWidget)s.getChildById(k);
        	if(sw != null)
        		sw.setText(Util.formatValue(hero.getAttribute(13), 1));
        }

        ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(960);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(68), 1));
        w = (ScrollingTextWidget)s.getChildById(963);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusU, 1));
        w = (ScrollingTextWidget)s.getChildById(965);
        if(w != null)
            w.setText(Util.formatValue(hero.bonusW, 1));
    }


    private static final void applyButtonLabels(LayoutGroup buttons, Hero hero, int firstTag, int cardinalTag, int bludgeonTag)
    {
        if(buttons == null)
            return;
        ScrollingTextWidget w = null;
        w = (ScrollingTextWidget)buttons.findChildByTag(firstTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(11), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(cardinalTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(12), 1));
        w = (ScrollingTextWidget)buttons.findChildByTag(bludgeonTag);
        if(w != null)
            w.setText(Util.formatValue(hero.getAttribute(13), 1));
    }


    public static void applyListEntries(ScreenBuilder s, Hero h)
    {
    	ScrollList list = null;
        if((list = (ScrollList)s.getChildById(32)) == null)
            return;
        int i = list.selectedIndex;
        if(i < 0 || i >= 2)
            return;
        list.findChildById(list.selectedIndex);
        LayoutGroup slots = null;
        if((slots = (ScrollList)s.getChildById(34)) == null)
            return;
        int k = 30 + i * 30;
        for(int i1 = 0; i1 < slots.getChildCount(); i1++)
        {
            StackSlot slot = (StackSlot)slots.getChild(i1);
            applyItemToSlot(h.board.getItemAt(k + i1), slot, s.hasFlag(0x2000));
        }

        applyLabelsMode(s, h, false);
    }


    public static void applyRecordDetails(ScreenBuilder s, CityInfo cityinfo, boolean newCity)
    {
        if(s == null)
            return;
        if(cityinfo == null)
            return;
        try
        {
            if(newCity && GameActions.hasFlag(0x20000) && !Data.hasSessionFlag(1) && cityinfo.cityId == GameActions.getPlayerId())
            {
                Data.setSessionFlag(true, 1);
                Data.saveSettings();
                Widget adsbar = null;
                if((adsbar = s.getChildById(0x2b87)) != null)
                {
                    int k = adsbar.getAbsoluteX() + adsbar.getRefWidth() / 2;
                    int l = adsbar.getAbsoluteY();
                    Tooltip tp = new Tooltip(1);
                    tp.updateText("\u6309\u8FD9\u91CC\u53EF\u76F4\u63A5\u8FDB\u5165\u57CE\u5E02", k, l, 4);
                    s.container.addListener(tp);
                    if((adsbar = s.getChildById(0x3e6)) != null)
                        adsbar.setEnabled(false);
                    s.getRenderer().setFlag(true, 16);
                }
            }
            ScrollingTextWidget w = (ScrollingTextWidget)s.getChildById(1);
            if(w != null)
                w.setText(cityinfo.name);
            w = (ScrollingTextWidget)s.getChildById(3);
            if(w != null)
                w.setText(cityinfo.founder);
            w = (ScrollingTextWidget)s.getChildById(4);
            if(w != null)
                w.setText(cityinfo.level);
            w = (ScrollingTextWidget)s.getChildById(5);
            if(w != null)
                w.setText("" + cityinfo.population);
            w = (ScrollingTextWidget)s.getChildById(6);
            if(w != null)
                w.setText("" + cityinfo.gold);
            w = (ScrollingTextWidget)s.getChildById(7);
            if(w != null)
                w.setText(cityinfo.ownerName);
            w = (ScrollingTextWidget)s.getChildById(8);
            if(w != null)
                w.setText("" + cityinfo.rank);
            AvatarView avatarview = (AvatarView)s.getChildById(9);
            if(avatarview != null)
                avatarview.setAnimation(cityinfo.getTile());
            ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(10);
            if(scrolltextpanel != null)
                scrolltextpanel.setText(cityinfo.signature);
            w = (ScrollingTextWidget)s.getChildById(13);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.announcement) ? "\u65E0" : cityinfo.announcement);
            w = (ScrollingTextWidget)s.getChildById(14);
            if(w != null)
                w.setText(Util.isBlank(cityinfo.intro) ? "\u65E0" : cityinfo.intro);
            w = (ScrollingTextWidget)s.getChildById(15);
            if(w != null)
                w.setText("" + cityinfo.silver);
            w = (ScrollingTextWidget)s.getChildById(16);
            if(w != null)
                w.setText("" + cityinfo.food);
            w = (ScrollingTextWidget)s.getChildById(17);
            if(w != null)
                w.setText("" + cityinfo.iron);
            boolean ownCity = cityinfo.cityId == GameActions.getPlayerId();
            w = (ScrollingTextWidget)s.getChildById(11140);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11141);
            if(w != null)
                w.setEnabled(ownCity);
            w = (ScrollingTextWidget)s.getChildById(11142);
            if(w != null)
                w.setEnabled(ownCity);
        }
        catch(Exception exception)
        {
            return;
        }
    }


    public static void applyUnitStats(ScreenBuilder s, Kingdom kingdom, boolean setupOnly)
    {
        if(s == null)
            return;
        try
        {
            LayoutGroup view = s.container;
            if(setupOnly)
            {
                view.removeChild(s.getChildById(7401), false);
                view.removeChild(s.getChildById(7901), false);
                view.removeChild(s.getChildById(7501), false);
                view.removeChild(s.getChildById(7701), false);
                view.removeChild(s.getChildById(10509), false);
            }
            ScrollList leftList = s.getListChild(7402);
            int kindId = 7403;
            if(leftList != null && leftList.selected != null)
                kindId = leftList.selected.getExtraValue();
            Widget w = null;
            if(setupOnly)
            {
                switch(kindId)
                {
                case 7403: 
                    view.addChild(s.getChildById(7401));
                    break;

                case 7404: 
                    if((w = s.getChildById(7501)) == null)
                        s.copyChildren(forId(75));
                    view.addChild(s.getChildById(7501));
                    break;

                case 7405: 
                    if((w = s.getChildById(7701)) == null)
                        s.copyChildren(forId(77));
                    view.addChild(s.getChildById(7701));
                    break;

                case 7406: 
                    if((w = s.getChildById(10509)) == null)
                    {
                        s.copyChildren(forId(105));
                        w = s.getChildById(10509);
                    }
                    view.addChild(w);
                    break;

                case 7407: 
                    if((w = s.getChildById(7901)) == null)
                        s.copyChildren(forId(78));
                    view.addChild(s.getChildById(7901));
                    break;
                }
                view.updateAndLayout();
            }
            switch(kindId)
            {
            case 7403: 
                ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(7408);
                if(wi != null)
                    wi.setText(kingdom.name);
                wi = (ScrollingTextWidget)s.getChildById(7409);
                if(wi != null)
                    wi.setText(GameUtil.fillPlaceholder(TextTable.getText(177), (kingdom.level + 1) + ""));
                wi = (ScrollingTextWidget)s.getChildById(7410);
                if(wi != null)
                    wi.setText(kingdom.kingName);
                wi = (ScrollingTextWidget)s.getChildById(7411);
                if(wi != null)
                    wi.setText(kingdom.getAllianceName());
                wi = (ScrollingTextWidget)s.getChildById(7412);
                if(wi != null)
                    wi.setText("" + kingdom.militaryPower);
                wi = (ScrollingTextWidget)s.getChildById(7413);
                if(wi != null)
                    wi.setText(kingdom.prosperity + " / " + kingdom.capacity);
                wi = (ScrollingTextWidget)s.getChildById(7435);
                if(wi != null)
                    wi.setText(kingdom.scrollCount + "");
                wi = (ScrollingTextWidget)s.getChildById(7414);
                if(wi != null)
                    wi.setText("" + kingdom.defense);
                wi = (ScrollingTextWidget)s.getChildById(7415);
                if(wi != null)
                    wi.setText(kingdom.morale + "%");
                wi = (ScrollingTextWidget)s.getChildById(7416);
                if(wi != null)
                    wi.setText("" + kingdom.maxStorage);
                wi = (ScrollingTextWidget)s.getChildById(7417);
                if(wi != null)
                    wi.setText(kingdom.multiplier + "/" + kingdom.production);
                wi = (ScrollingTextWidget)s.getChildById(7450);
                if(wi != null)
                    wi.setText(kingdom.cost + "");
                wi = (ScrollingTextWidget)s.getChildById(7418);
                if(wi != null)
                    wi.setText("" + kingdom.freeLand);
                wi = (ScrollingTextWidget)s.getChildById(7420);
                if(wi != null)
                    wi.setText(kingdom.capital + "%");
                wi = (ScrollingTextWidget)s.getChildById(7421);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryGold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7422);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.entryCopper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7423);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.gold, 1));
                wi = (ScrollingTextWidget)s.getChildById(7448);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.grain, 1));
                wi = (ScrollingTextWidget)s.getChildById(7424);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.copper, 1));
                wi = (ScrollingTextWidget)s.getChildById(7425);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.wood, 1));
                wi = (ScrollingTextWidget)s.getChildById(7426);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.stone, 1));
                wi = (ScrollingTextWidget)s.getChildById(7427);
                if(wi != null)
                    wi.setText(Util.formatValue(kingdom.iron, 1));
                ScrollTextPanel scrolltextpanel = (ScrollTextPanel)s.getChildById(7428);
                if(scrolltextpanel != null)
                    scrolltextpanel.setText(kingdom.notice);
                wi = (ScrollingTextWidget)s.getChildById(7429);
                if(wi != null)
                    wi.setEnabled(kingdom.isOwnedBy((Unit2)GameActions.player));
                wi = (ScrollingTextWidget)s.getChildById(7431);
                if(wi != null)
                {
                    boolean ownKingdom = kingdom.kingdomId == GameActions.player.getKingdomId();
                    if(ownKingdom)
                    {
                        wi.setText("\u6350\u8D60\u7269\u8D44");
                        wi.setExtraValue(0x1d17);
                    }
                }
                break;

            case 7404: 
                applyStepList(s, kingdom);
                break;

            case 7406: 
                applyTaskList(s, kingdom);
                break;

            case 7405: 
                fillMemberList(s, kingdom, setupOnly);
                break;

            case 7407: 
                fillActionPanel(s, kingdom, setupOnly);
                break;
            }
            if(leftList != null)
                leftList.onViewportChanged(leftList.findIndexOf(kindId));
        }
        catch(Exception exception)
        {
            return;
        }
    }


    private static void applyTaskList(ScreenBuilder s, Kingdom kingdom)
    {
        if(s == null || kingdom == null)
            return;
        Hero hero = GameActions.player;
        Widget w = (ScrollingTextWidget)s.getChildById(0x2907);
        if(w != null)
            w.setEnabled(kingdom.isAllowedFor(hero));
        ScrollList xlist = null;
        if((xlist = s.getListChild(0x2908)) == null)
            return;
        xlist.beginUpdate();
        LayoutGroup template = null;
        if((template = (LayoutGroup)s.getChildById(0x2909)) == null)
            return;
        for(int i = 0; i < kingdom.tradeRoutes.size(); i++)
        {
            int route[] = null;
            if((route = (int[])((int [])kingdom.tradeRoutes.elementAt(i))) == null)
                continue;
            LayoutGroup row = null;
            row = (LayoutGroup)template.copy();
            row.setValues(route);
            ScrollingTextWidget wi = (ScrollingTextWidget)row.findChildByTag(0x290b);
            if(wi != null)
                wi.setText(GameTables.getBuildingOwnerName(route[0]) + "(" + route[1] + ")");
            w = (ScrollingTextWidget)row.findChildByTag(0x290c);
            if(w != null)
                w.setEnabled(kingdom.isActiveFor(hero));
            xlist.addChild(row);
        }

        xlist.updateAndLayout();
        if(xlist.selected == null)
            xlist.findChildById(0);
        ScrollingTextWidget wi = (ScrollingTextWidget)s.getChildById(0x290a);
        if(wi != null)
            wi.setText(GameUtil.fillPlaceholder("\u4EFB\u52A1\u70B9:%U", kingdom.spyLevel + "/" + kingdom.sealLevel));
    }


    private static void applyStepList(ScreenBuilder screen, Kingdom kingdom)
    {
        int i = kingdom.countBuiltSlots();
        int j = kingdom.pendingBuild + i;
        Hero hero = GameActions.player;
        ScrollList xlist = (ScrollList)screen.getChildById(0x1d50);
        IconWidget iconwidget = (IconWidget)screen.getChildById(0x1d51);
        if(xlist != null && iconwidget != null)
        {
            int k = 0;
            if(xlist.selected != null)
                k = xlist.selected.getItemCount();
            xlist.removeAllChildren();
            for(int l = 0; l < kingdom.getBuildingCount(); l++)
            {
                int i1 = kingdom.getBuildingValue(l, 0);
                int j1 = kingdom.getBuildingValue(l, 1);
                boolean buildable = Kingdom.canBuild(i1, j1);
                ScrollingTextWidget label = null;
                LayoutGroup group = (IconWidget)iconwidget.copy();
                if((label = (ScrollingTextWidget)group.findChildByTag(0x1d52)) != null)
                    label.setRenderer(Kingdom.buildingLabel(i1, j1));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d53);
                if(label != null)
                    label.setEnabled(buildable && kingdom.canOperateBy(hero));
                label = (ScrollingTextWidget)group.findChildByTag(0x1d54);
                if(label != null)
                {
                    if(j1 <= 0)
                        label.setText(TextTable.getText(142));
                    else
                        label.setText(TextTable.getText(140));
                    label.setEnabled(kingdom.canDismissBy(hero));
                }
                xlist.addChild(group);
            }

            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.offsetChildren(0, -k);
        }
        ScrollingTextWidget summary = (ScrollingTextWidget)screen.getChildById(0x1d4e);
        if(summary != null)
            summary.setText(kingdom.freeLand + "");
        summary = (ScrollingTextWidget)screen.getChildById(0x1d4f);
        if(summary != null)
            summary.setText(i + "/" + j);
    }


    public static void applyUnitList(ScreenBuilder s, Kingdom kingdom)
    {
        if(kingdom == null)
            return;
        try
        {
            ScrollList xlist = null;
            if((xlist = s.getListChild(7602)) == null)
                return;
            LayoutGroup titleBar = null;
            if((titleBar = (LayoutGroup)s.getChildById(7603)) == null)
                return;
            LayoutGroup rankBar = null;
            if((rankBar = (LayoutGroup)s.getChildById(7604)) == null)
                return;
            LayoutGroup row = null;
            if((row = (LayoutGroup)s.getChildById(7605)) == null)
                return;
            int i = 0;
            if(xlist.selected != null)
                i = xlist.selected.getItemCount();
            xlist.beginUpdate();
            xlist.addChild(titleBar);
            fillOperationRows(s, xlist, row, kingdom.titles, kingdom);
            xlist.addChild(rankBar);
            fillOperationRows(s, xlist, row, kingdom.ranks, kingdom);
            xlist.updateAndLayout();
            if(xlist.selected == null)
                xlist.findChildById(0);
            xlist.offsetChildren(0, -i);
        }
        catch(Exception exception)
        {
            return;
        }
    }


    private static void fillOperationRows(ScreenBuilder screen, ScrollList xlist, LayoutGroup template, Vector titles, Kingdom kingdom)
    {
        Hero h = GameActions.player;
        short st = screen.kind;
        for(int i = 0; titles != null && i < titles.size(); i++)
        {
            Quest3 entry;
            Quest5 quest;
            if((entry = (Quest3)titles.elementAt(i)) == null || (quest = entry.getOwner()) == null)
                continue;
            if(st == 2 && kingdom.joinable && Quest5.isMarkedDone(h, quest.getQuestId()))
                continue;
            LayoutGroup row = (LayoutGroup)template.copy();
            row.setTag(entry);
            ScrollingTextWidget label = (ScrollingTextWidget)row.findChildByTag(7606);
            if(label != null)
                label.setText(quest.title + "(" + entry.level + ")");
            if(screen.counter == 76)
                label.setFlag(quest.isAvailableFor(h), 1024);
            ScrollingTextWidget status = (ScrollingTextWidget)row.findChildByTag(7607);
            if(status != null)
                status.setText(entry.getStatusText());
            ScrollingTextWidget action = (ScrollingTextWidget)row.findChildByTag(7608);
            if(action != null)
            {
                action.setTag(entry);
                if(st == 2 && kingdom.joinable)
                    action.setText("\u64CD\u4F5C");
                else
                    action.setText("\u67E5\u770B");
            }
            xlist.addChild(row);
        }
    }


    /**
     * Fills the member list of a kingdom; when rebuilding, the row template depends on the view mode.
     */
    public static void fillMemberList(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (kingdom == null) {
            return;
        }
        boolean reviewMode = kingdom.viewMode == 3;
        IconWidget template = null;
        if (rebuild) {
            Widget normalTab = (IconWidget) screen.getChildById(7716);
            if (normalTab != null) {
                normalTab.setVisible(!reviewMode);
            }
            Widget reviewTab = (IconWidget) screen.getChildById(7717);
            if (reviewTab != null) {
                reviewTab.setVisible(reviewMode);
            }
            if (reviewMode) {
                template = (IconWidget) screen.getChildById(7704);
            } else {
                template = (IconWidget) screen.getChildById(7703);
            }
        }
        ScrollList list = (ScrollList) screen.getChildById(7702);
        if (list == null) {
            return;
        }
        list.setTemplate(template);
        PageNavigator navigator = screen.getRenderer();
        if (navigator == null) {
            return;
        }
        navigator.setPageSize(list.getChildCount());
        navigator.setFlag(false, 4);
        Vector members = kingdom.members;
        if (members == null) {
            return;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            PlayerProfile member = null;
            // flagged members are shown as empty rows
            if (!Util.isOutOfRange(i, members) && (member = (PlayerProfile) members.elementAt(i)).hasFlag(64)) {
                member = null;
            }
            LayoutGroup row = (LayoutGroup) list.getChild(i);
            if (row != null) {
                row.setTag(member);
                fillDetail(row, member, -1);
            }
        }
        if (list.selected == null) {
            list.findChildById(0);
        }
        ScrollingTextWidget countLabel = (ScrollingTextWidget) screen.getChildById(7713);
        if (countLabel != null) {
            countLabel.setText(GameUtil.fillPlaceholder("%U\u4eba", new StringBuffer().append(navigator.getTotalCount()).append("").toString()));
        }
        ScrollingTextWidget filterLabel = (ScrollingTextWidget) screen.getChildById(7715);
        if (filterLabel != null) {
            String filterText = "\u7b5b\u9009";
            if (kingdom.filterIndex > 0) {
                filterText = GameTables.filterNames[kingdom.filterIndex];
            }
            filterLabel.setText(filterText);
        }
        ScrollList tabs = screen.getListChild(7724);
        if (tabs != null) {
            tabs.select(kingdom.viewMode);
        }
        Widget manageButton;
        if (!kingdom.isManagedBy((Unit2) GameActions.currentHero) && tabs != null && (manageButton = tabs.findChildByTag(7721)) != null) {
            manageButton.setVisible(false);
        }
    }


    /**
     * Fills the kingdom action list with cooldown states and the kingdom's counters.
     */
    private static void fillActionPanel(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (rebuild) {
            ScrollList list = (ScrollList) screen.getChildById(7907);
            IconWidget template = (IconWidget) screen.getChildById(7908);
            if (list != null && template != null) {
                list.removeAllChildren();
                if (list.getScroller() != null) {
                    list.getScroller().setOffset(0);
                }
                byte[] actions = Kingdom.getActionTypes();
                for (int i = 0; i < actions.length; i++) {
                    IconWidget row = (IconWidget) template.copy();
                    ScrollingTextWidget nameLabel = (ScrollingTextWidget) row.findChildByTag(7909);
                    if (nameLabel != null) {
                        nameLabel.setText(GameTables.actionName(actions[i]));
                    }
                    // each cooldown entry holds the cooling flag and the remaining time
                    Object[] cooldown = null;
                    boolean coolingDown = false;
                    if (kingdom.cooldowns != null && i >= 0 && i < kingdom.cooldowns.length) {
                        coolingDown = (Boolean) (cooldown = kingdom.cooldowns[i])[0];
                    }
                    ScrollingTextWidget stateLabel = (ScrollingTextWidget) row.findChildByTag(7910);
                    if (stateLabel != null) {
                        stateLabel.setText(coolingDown ? "\u51b7\u5374\u4e2d" : "\u6267\u884c");
                    }
                    ScrollingTextWidget timeLabel = (ScrollingTextWidget) row.findChildByTag(7911);
                    if (timeLabel != null) {
                        timeLabel.setVisible(cooldown != null);
                        if (cooldown != null) {
                            String duration = GameUtil.formatMinutes(((Integer) cooldown[1]).intValue(), true);
                            timeLabel.setText(coolingDown ? GameUtil.fillPlaceholder("\u5269\u4f59%U", duration) : GameUtil.fillPlaceholder("%U\u51b7\u5374", duration));
                        }
                    }
                    row.setTag(new Boolean(coolingDown));
                    list.addChild(row);
                }
                list.layoutChildren();
                if (list.selected == null) {
                    list.findChildById(0);
                }
            }
        }
        ScrollingTextWidget percentLabel = (ScrollingTextWidget) screen.getChildById(7912);
        if (percentLabel != null) {
            percentLabel.setText(new StringBuffer().append(kingdom.percent).append("%").toString());
        }
        ScrollingTextWidget activityLabel = (ScrollingTextWidget) screen.getChildById(7435);
        if (activityLabel != null) {
            activityLabel.setText(new StringBuffer().append(kingdom.activity).append("").toString());
        }
        ScrollingTextWidget stockLabel = (ScrollingTextWidget) screen.getChildById(7913);
        if (stockLabel != null) {
            stockLabel.setText(new StringBuffer().append("").append(kingdom.stock).toString());
        }
        ScrollingTextWidget treasuryLabel = (ScrollingTextWidget) screen.getChildById(7914);
        if (treasuryLabel != null) {
            treasuryLabel.setText(new StringBuffer().append("").append(kingdom.treasury).toString());
        }
        ScrollingTextWidget flagIcon = (ScrollingTextWidget) screen.getChildById(7903);
        if (flagIcon != null) {
            if (flagIcon.getIcon() != null) {
                flagIcon.setIconIndex(kingdom.flagIconIndex);
            } else {
                flagIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget emblemIcon = (ScrollingTextWidget) screen.getChildById(8012);
        if (emblemIcon != null) {
            if (emblemIcon.getIcon() != null) {
                emblemIcon.setIconIndex(kingdom.emblemIconIndex);
            } else {
                emblemIcon.setText(GameActions.showMarkers ? "X" : "");
            }
        }
        ScrollingTextWidget cooldownLabel = (ScrollingTextWidget) screen.getChildById(7902);
        if (cooldownLabel != null) {
            cooldownLabel.setText(kingdom.cooldownDays <= 0 ? "\u53ef\u6267\u884c"
                    : GameUtil.fillPlaceholder("%U\u5929\u51b7\u5374", new StringBuffer().append(kingdom.cooldownDays).append("").toString()));
        }
    }


    /**
     * Shows the page of the selected kingdom tab and fills it.
     */
    public static void refreshKingdomTabs(ScreenBuilder screen, Kingdom kingdom, boolean rebuild) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            WarBattle warInfo = navigator.getWarBattle();
            LayoutGroup container = screen.container;
            if (rebuild) {
                container.removeChild(screen.getChildById(19), false);
                container.removeChild(screen.getChildById(7445), false);
                container.removeChild(screen.getChildById(8001), false);
            }
            ScrollList tabs = screen.getListChild(7442);
            int tabId = 7443;
            if (tabs != null && tabs.selected != null) {
                tabId = tabs.selected.getExtraValue();
            }
            if (rebuild) {
                switch (tabId) {
                    case 7443:
                        container.addChild(screen.getChildById(7445));
                        break;
                    case 7444:
                        if (screen.getChildById(8001) == null) {
                            screen.copyChildren(forId(80));
                        }
                        container.addChild(screen.getChildById(8001));
                        break;
                    case 7449:
                        {
                            Widget warPanel;
                            if ((warPanel = screen.getChildById(19)) == null) {
                                screen.copyChildren(forId(63));
                                warPanel = screen.getChildById(19);
                            }
                            if (warInfo != null) {
                                container.addChild(warPanel);
                            }
                            break;
                        }
                    default:
                        break;
                }
                container.layoutChildren();
            }
            switch (tabId) {
                case 7443:
                    {
                        if (kingdom != null) {
                            Widget pendingPanel;
                            if ((pendingPanel = screen.getChildById(7438)) != null) {
                                LayoutGroup infoPage;
                                if ((infoPage = (LayoutGroup) screen.getChildById(7445)) != null && infoPage.findChildByTag(7438) == null) {
                                    infoPage.addChild(pendingPanel);
                                    infoPage.layoutChildren();
                                }
                                pendingPanel.setVisible(kingdom.isPending());
                            }
                            Widget detailsPanel;
                            if ((detailsPanel = screen.getChildById(7436)) != null) {
                                detailsPanel.setVisible(!kingdom.isPending());
                            }
                            Widget actionsPanel;
                            if ((actionsPanel = screen.getChildById(7437)) != null) {
                                actionsPanel.setVisible(!kingdom.isPending());
                            }
                            if (kingdom.isPending()) {
                                ScrollingTextWidget pendingName;
                                if ((pendingName = (ScrollingTextWidget) screen.getChildById(7446)) != null && kingdom.name != null) {
                                    pendingName.setText(kingdom.name);
                                }
                                break;
                            }
                            Widget manageButton;
                            if ((manageButton = screen.getChildById(7432)) != null) {
                                manageButton.setVisible(kingdom.getRole() == 2);
                            }
                            ScrollingTextWidget titleLabel;
                            if ((titleLabel = (ScrollingTextWidget) screen.getChildById(7408)) != null) {
                                titleLabel.setText(new StringBuffer().append(kingdom.name).append("(")
                                        .append(GameUtil.fillPlaceholder(TextTable.getText(177),
                                        new StringBuffer().append(kingdom.level + 1).append("").toString())).append(")")
                                        .toString());
                            }
                            Hero leader = GameActions.currentHero;
                            if (kingdom.leader != null) {
                                leader = kingdom.leader;
                            }
                            ScrollingTextWidget leaderName;
                            if ((leaderName = (ScrollingTextWidget) screen.getChildById(7434)) != null) {
                                leaderName.setText(leader.getName());
                            }
                            ScrollingTextWidget leaderPoints;
                            if ((leaderPoints = (ScrollingTextWidget) screen.getChildById(7433)) != null) {
                                leaderPoints.setText(new StringBuffer().append("").append(leader.points).toString());
                            }
                            ScrollingTextWidget populationLabel;
                            if ((populationLabel = (ScrollingTextWidget) screen.getChildById(7435)) != null) {
                                populationLabel.setText(new StringBuffer().append("").append(kingdom.population).toString());
                            }
                            ScrollingTextWidget percentLabel;
                            if ((percentLabel = (ScrollingTextWidget) screen.getChildById(7420)) != null) {
                                percentLabel.setText(new StringBuffer().append(kingdom.percent).append("%").toString());
                            }
                            ScrollTextPanel noticeBox;
                            if ((noticeBox = (ScrollTextPanel) screen.getChildById(7428)) != null) {
                                noticeBox.setText(kingdom.notice);
                            }
                        }
                        break;
                    }
                case 7444:
                    fillSubRows(screen, kingdom);
                    break;
                case 7449:
                    fillWarTab(screen, warInfo, rebuild);
                    break;
                default:
                    break;
            }
            if (tabs != null) {
                tabs.focusItem(tabs.findChildByTag(tabId));
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }


    /**
     * Fills the rows of the kingdom's rival list.
     */
    private static void fillSubRows(ScreenBuilder screen, Kingdom kingdom) {
        short kind = screen.kind;
        if (kingdom == null) {
            return;
        }
        ScrollList scrollList = (ScrollList) screen.getChildById(8009);
        IconWidget iconWidget = (IconWidget) screen.getChildById(8008);
        if (scrollList == null) {
            return;
        }
        scrollList.setTemplate(iconWidget);
        PageNavigator pageNavigator = screen.getRenderer();
        if (pageNavigator != null) {
            pageNavigator.setPageSize(scrollList.getChildCount());
        }
        Vector vector = kingdom.rivals;
        if (vector == null) {
            return;
        }
        ScrollingTextWidget scrollingTextWidget = (ScrollingTextWidget) screen.getChildById(8003);
        if (scrollingTextWidget != null) {
            scrollingTextWidget.setText(GameTables.titleOf((int) kingdom.rankType));
        }
        int size = scrollList.getChildCount();
        for (int i = 0; i < size; i++) {
            LayoutGroup row = (LayoutGroup) scrollList.getChild(i);
            if (row != null) {
                Kingdom rival = null;
                if (!Util.isOutOfRange(i, vector)) {
                    rival = (Kingdom) vector.elementAt(i);
                }
                ScrollingTextWidget scrollingTextWidget1 = (ScrollingTextWidget) row.findChildByTag(8006);
                if (scrollingTextWidget1 != null) {
                    scrollingTextWidget1.setVisible(rival != null);
                }
                ScrollingTextWidget scrollingTextWidget2 = (ScrollingTextWidget) row.findChildByTag(8007);
                if (scrollingTextWidget2 != null) {
                    scrollingTextWidget2.setVisible(rival != null);
                    if (kind == 1 || kind == 3) {
                        scrollingTextWidget2.setText("\u5ba3\u6218");
                        scrollingTextWidget2.setActionId(8010);
                    }
                }
                StackSlot stackSlot = (StackSlot) row.findChildByTag(8011);
                if (stackSlot != null) {
                    stackSlot.setVisible(false);
                    if (rival != null) {
                        stackSlot.setVisible(rival.atWar);
                    }
                }
                if (rival != null) {
                    ScrollingTextWidget scrollingTextWidget3 = (ScrollingTextWidget) row.findChildByTag(8004);
                    if (scrollingTextWidget3 != null) {
                        scrollingTextWidget3.setText(rival.name);
                    }
                    ScrollingTextWidget scrollingTextWidget4 = (ScrollingTextWidget) row.findChildByTag(8005);
                    if (scrollingTextWidget4 != null) {
                        scrollingTextWidget4.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(rival.getLevelFor(kingdom.rankType)).append("").toString()));
                    }
                }
            }
        }
        if (scrollList.selected == null) {
            scrollList.findChildById(0);
        }
    }


    /**
     * Builds the start screen, numbers its slots and pushes it.
     */
    public static ScreenBuilder createStartScreen() {
        ScreenBuilder screen = forId(106);
        try {
            ScrollList li = (ScrollList) screen.getChildById(10601);
            if (li == null) {
                return null;
            }
            for (int i = 0; i < li.getChildCount(); i++) {
                StackSlot stackSlot = (StackSlot) li.getChild(i);
                if (stackSlot != null) {
                    stackSlot.setIndex(i);
                }
            }
            if (li.selected == null) {
                li.findChildById(0);
            }
        } catch (Exception e) {
        }
        screen.initHandler();
        push(screen);
        return screen;
    }


    public static void showStateFour() {
        MainCanvas.switchState(4, true);
    }


    /**
     * Fills the stat panel of the current hero and, if requested, of the partner.
     */
    public static void updateStatsPanel(ScreenBuilder screen, byte layout, boolean showPartner) {
        if (screen == null) {
            return;
        }
        Hero hero = GameActions.currentHero;
        if (hero == null) {
            return;
        }
        Unit2 partner = hero.getPartner();
        try {
            if (layout != 2) {
                AvatarView portrait = (AvatarView) screen.getChildById(922);
                if (portrait != null) {
                    portrait.setPortrait(Unit2.defaultPortrait);
                }
                LabelWidget statLabel = (LabelWidget) screen.getChildById(923);
                if (statLabel != null) {
                    statLabel.setText(String.valueOf(hero.getStat(106)));
                }
            }
            LabelWidget extraLabel = (LabelWidget) screen.getChildById(966);
            if (extraLabel != null) {
                extraLabel.setText(String.valueOf(hero.getStat(118)));
            }
            StackSlot badgeSlot = (StackSlot) screen.getChildById(11323);
            if (badgeSlot != null) {
                badgeSlot.setBadge(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            int primaryValue;
            int secondaryValue;
            if (layout == 0) {
                GaugeBar mainGauge = (GaugeBar) screen.getChildById(957);
                if (mainGauge != null) {
                    mainGauge.setValues(hero.getStat(1), hero.getStat(0));
                }
                primaryValue = hero.getStat(2);
                secondaryValue = hero.getStat(3);
            } else {
                primaryValue = hero.getStat(91);
                secondaryValue = hero.getStat(92);
            }
            GaugeBar primaryGauge = (GaugeBar) screen.getChildById(924);
            if (primaryGauge != null) {
                primaryGauge.setValues(hero.getStat(29), primaryValue);
            }
            GaugeBar secondaryGauge = (GaugeBar) screen.getChildById(925);
            if (secondaryGauge != null) {
                secondaryGauge.setValues(hero.getStat(30), secondaryValue);
            }
            Widget partnerPanel = screen.getChildById(931);
            if (partnerPanel == null) {
                return;
            }
            if (partner == null || !showPartner) {
                partnerPanel.setVisible(false);
                return;
            }
            partnerPanel.setVisible(showPartner);
            LabelWidget partnerLabel;
            if (layout != 2 && (partnerLabel = (LabelWidget) screen.getChildById(927)) != null) {
                partnerLabel.setText(String.valueOf(partner.getStat(106)));
            }
            int partnerPrimary;
            int partnerSecondary;
            if (layout == 0) {
                GaugeBar partnerMainGauge = (GaugeBar) screen.getChildById(958);
                if (partnerMainGauge != null) {
                    partnerMainGauge.setValues(partner.getStat(1), partner.getStat(0));
                }
                partnerPrimary = partner.getStat(2);
                partnerSecondary = partner.getStat(3);
            } else {
                partnerPrimary = partner.getStat(91);
                partnerSecondary = partner.getStat(92);
            }
            GaugeBar partnerPrimaryGauge = (GaugeBar) screen.getChildById(928);
            if (partnerPrimaryGauge != null) {
                partnerPrimaryGauge.setValues(partner.getStat(29), partnerPrimary);
            }
            GaugeBar partnerSecondaryGauge = (GaugeBar) screen.getChildById(929);
            if (partnerSecondaryGauge != null) {
                partnerSecondaryGauge.setValues(partner.getStat(30), partnerSecondary);
            }
        } catch (Exception e) {
        }
    }


    public static void showStateTwo() {
        MainCanvas.switchState(2, true);
    }


    /**
     * Updates which menu buttons are visible.
     */
    public static void updateMenuButtons(ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            Hero hero = GameActions.currentHero;
            if (hero == null) {
                return;
            }
            boolean show938 = hero.isEntry938Shown();
            Inventory inventory = hero.board;
            boolean show937 = inventory.hasUsableItems(false, null);
            boolean show936 = hero.hasFlag(8192);
            boolean show935 = hero.hasFlag(16384);
            boolean show942 = hero.hasFlag(32768);
            boolean show11284 = hero.hasPendingInvite() || hero.hasPendingApply() || hero.pendingRequest != null;
            boolean show941 = GameActions.isEntry941Shown();
            boolean show11224 = hero.isEntry11224Shown();
            boolean show11318 = GameActions.isEntry11318Shown();
            boolean show11347 = GameActions.isEntry11347Shown();
            boolean show11348 = GameActions.isEntry11348Shown();
            boolean show11349 = GameActions.isEntry11349Shown();
            boolean show11344 = GameActions.isEntry11344Shown();
            boolean show11353 = GameActions.isEntry11353Shown();
            boolean show11355 = GameActions.isEntry11355Shown();
            boolean show11321 = GameActions.isEntry11321Shown();
            Widget w = screen.getChildById(11284);
            if (w != null) {
                w.setVisible(show11284);
            }
            w = screen.getChildById(938);
            if (w != null) {
                w.setVisible(show938);
            }
            w = screen.getChildById(937);
            if (w != null) {
                w.setVisible(show937);
            }
            w = screen.getChildById(936);
            if (w != null) {
                w.setVisible(show936);
            }
            w = screen.getChildById(935);
            if (w != null) {
                w.setVisible(show935);
            }
            w = screen.getChildById(941);
            if (w != null) {
                w.setVisible(show941);
            }
            w = screen.getChildById(942);
            if (w != null) {
                w.setVisible(show942);
            }
            w = screen.getChildById(11224);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11236);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11235);
            if (w != null) {
                w.setVisible(show11224);
            }
            w = screen.getChildById(11319);
            if (w != null) {
                w.setVisible(GameActions.entry11319Shown);
            }
            w = screen.getChildById(11318);
            if (w != null) {
                w.setVisible(show11318);
            }
            w = screen.getChildById(11347);
            if (w != null) {
                w.setVisible(show11347);
            }
            w = screen.getChildById(11344);
            if (w != null) {
                w.setVisible(show11344);
            }
            w = screen.getChildById(11348);
            if (w != null) {
                w.setVisible(show11348);
            }
            w = screen.getChildById(11349);
            if (w != null) {
                w.setVisible(show11349);
            }
            w = screen.getChildById(11321);
            if (w != null) {
                w.setVisible(show11321);
            }
            StackSlot ss = (StackSlot) screen.getChildById(11323);
            if (ss != null) {
                ss.setBadge(UiPainter.badgeStyle, GameActions.buildBadge(false, (byte) 0), 0, 3);
            }
            w = screen.getChildById(11325);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(51);
            if (w != null) {
                w.setVisible(MainCanvas.photoReady);
            }
            w = screen.getChildById(11353);
            if (w != null) {
                w.setVisible(show11353);
            }
            w = screen.getChildById(11355);
            if (w != null) {
                w.setVisible(show11355);
            }
            w = screen.getChildById(11358);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11359);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(54);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11366);
            if (w != null) {
                w.setVisible(false);
            }
            w = screen.getChildById(11367);
            if (w != null) {
                w.setVisible(BattleController.running);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns the height of the panel widget, or 0 when it is missing.
     */
    public static int getPanelHeight(ScreenBuilder screen) {
        if (screen == null) {
            return 0;
        }
        Widget panel = screen.getChildById(921);
        if (panel != null) {
            return panel.getHeight();
        }
        return 0;
    }


    /**
     * Shows the player's photo, scaled to its view.
     */
    public static void updatePhoto(ScreenBuilder screen) {
        try {
            if (screen == null || !MainCanvas.photoReady) {
                return;
            }
            screen.getChildById(51);
            AvatarView photoView = (AvatarView) screen.getChildById(52);
            if (photoView != null) {
                Image img = null;
                if (MainCanvas.photo != null) {
                    img = GameUtil.createImage(MainCanvas.photo.data, null);
                }
                photoView.setImage(GameUtil.scaleImage(img, photoView.getWidth(), photoView.getHeight(), true));
            }
        } catch (Exception e) {
        }
    }


    /**
     * Opens an option dialog for an item; the third option is left out in mode 2.
     */
    public static void openDialog(ScreenBuilder owner, GameItem listItem, Hero hero, ScreenBuilder dialog, GameItem targetItem, int dialogMode, String title) {
        if (dialog == null) {
            dialog = createTitledMenu(null, null, null, ActionHandler.getInstance(), (byte) 17, owner);
        }
        PageNavigator pageNavigator = PageNavigator.create(dialog);
        pageNavigator.setItem(targetItem);
        pageNavigator.setHeroHandler(hero);
        pageNavigator.mode = dialogMode;
        Vector vector = new Vector();
        vector.addElement(TextTable.getText(4));
        vector.addElement(TextTable.getText(152));
        if (dialogMode != 2) {
            vector.addElement(TextTable.getText(153));
        }
        refreshList(dialog, title, Util.toStringArray(vector), listItem);
    }


    /**
     * Fills the arena list with the players of the current arena.
     */
    public static void refreshArena(ScreenBuilder screen, boolean storePositions) {
        if (screen == null) {
            return;
        }
        try {
            PageNavigator navigator = screen.getRenderer();
            if (navigator == null) {
                return;
            }
            ArenaManager arena = navigator.getArenaManager();
            if (arena == null) {
                return;
            }
            if (storePositions) {
                Widget marker = (ScrollingTextWidget) screen.getChildById(20504);
                if (marker != null) {
                    arena.rects[0][0] = marker.getWidth();
                    arena.rects[0][1] = marker.getHeight();
                }
                marker = (ScrollingTextWidget) screen.getChildById(20505);
                if (marker != null) {
                    arena.rects[1][0] = marker.getWidth();
                    arena.rects[1][1] = marker.getHeight();
                }
            }
            ScrollList li = screen.getListChild(20501);
            if (li == null) {
                return;
            }
            if (li.selected == null) {
                li.findChildById(0);
            }
            ScrollingTextWidget label = (ScrollingTextWidget) screen.getChildById(20518);
            if (label != null) {
                if (navigator.mode == 0) {
                    label.setText("\u5207\u6362\u89c2\u6218");
                } else {
                    label.setText("\u5207\u6362\u6311\u6218");
                }
            }
            for (int i = 0; i < li.getChildCount(); i++) {
                LayoutGroup row = (LayoutGroup) li.getChild(i);
                LayoutGroup playerPanel;
                if (row != null && (playerPanel = (LayoutGroup) row.findChildByTag(20507)) != null) {
                    Hero h = arena.getOpponent(i);
                    row.setTag(h);
                    label = (ScrollingTextWidget) row.findChildByTag(20513);
                    if (label != null) {
                        if (h != null) {
                            label.setVisible(true);
                            if (h.arenaState == 0) {
                                label.setText(TextTable.getText(215));
                            } else if (h.arenaState == ArenaManager.spectatorState) {
                                label.setText(TextTable.getText(181));
                            } else {
                                label.setText("");
                            }
                        } else {
                            label.setVisible(false);
                        }
                    }
                    if (h == null) {
                        playerPanel.setVisible(false);
                    } else {
                        playerPanel.setVisible(true);
                        AvatarView iv = (AvatarView) playerPanel.findChildByTag(20508);
                        if (iv != null) {
                            Sprite icon = Sprite.loadIconFresh(h.getIconId());
                            icon.setLocked(true);
                            iv.setSprite(icon);
                        }
                        LabelWidget lw = (LabelWidget) playerPanel.findChildByTag(20509);
                        if (lw != null) {
                            lw.setText(String.valueOf(h.getLevel()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20510);
                        if (label != null) {
                            label.setText(GameTables.classTypeName(h.getClassType()));
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20511);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.wins).append("").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20512);
                        if (label != null) {
                            label.setText(new StringBuffer().append(h.winRate).append("%").toString());
                        }
                        label = (ScrollingTextWidget) playerPanel.findChildByTag(20514);
                        if (label != null) {
                            label.setText(GameUtil.fillPlaceholder(TextTable.getText(177), new StringBuffer().append(h.getLevel()).append("").toString()));
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    
    private static void fillList(Vector items, ScrollList list, LayoutGroup template, ScrollingTextWidget headerTemplate, String headerText) {
        int i;
        if (items == null || items.size() <= 0) {
            return;
        }
        final ScrollingTextWidget header = (ScrollingTextWidget)headerTemplate.copy();
        header.setText(headerText);
        list.addChild(header);
        for (i = 0; i < items.size(); ++i) {
            final UnitCard card = (UnitCard)items.elementAt(i);
            if (card != null) {
                final LayoutGroup row = (LayoutGroup)template.copy();
                row.setTag(card);
                final ScrollingTextWidget name = (ScrollingTextWidget)row.findChildByTag(13503);
                if (name != null) {
                    name.setRenderer(card.getTitle());
                }
                list.addChild(row);
            }
        }
    }


    public static void openBattleView(final WarBattle war) {
        if (war == null) {
            return;
        }
        war.prepare();
        final ScreenBuilder screen = forId(143);
        PageNavigator.create(screen).setWarBattle(war);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        fillDetailView(screen);
        push(screen);
    }


    public static void fillDetailView(final ScreenBuilder screen) {
        if (screen == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getRenderer();
            if (pager == null) {
                return;
            }
            final WarBattle war = pager.getWarBattle();
            if (war == null) {
                return;
            }
            final ScrollList modeList = screen.getListChild(14305);
            if (modeList == null) {
                return;
            }
            if (modeList.selected == null) {
                modeList.findChildById(0);
            }
            final int mode = modeList.selected.getExtraValue();
            final ScrollList list = screen.getListChild(14304);
            if (list == null) {
                return;
            }
            list.removeAllChildren();
            final ScrollingTextWidget t1 = (ScrollingTextWidget)screen.getChildById(14301);
            final ScrollingTextWidget t2 = (ScrollingTextWidget)screen.getChildById(14302);
            final ScrollingTextWidget t3 = (ScrollingTextWidget)screen.getChildById(14303);
            if (mode == 14306) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u8010\u4e45");
                }
                if (t3 != null) {
                    t3.setText("\u519b\u961f/\u58eb\u5175");
                }
                final LayoutGroup template = (LayoutGroup)screen.getChildById(14308);
                if (template == null) {
                    return;
                }
                for (int j = 0; j < war.fortresses.length; ++j) {
                    final LayoutGroup row = (LayoutGroup)template.copy();
                    final UnitStats en = war.fortresses[j];
                    if (en == null) {
                        continue;
                    }
                    final ScrollingTextWidget place = (ScrollingTextWidget)row.findChildByTag(14309);
                    if (place != null) {
                        place.setText(en.position);
                    }
                    final ScrollingTextWidget status = (ScrollingTextWidget)row.findChildByTag(14310);
                    if (status != null) {
                        status.setText(en.getDurabilityText());
                    }
                    final ScrollingTextWidget hp = (ScrollingTextWidget)row.findChildByTag(14311);
                    if (hp != null) {
                        hp.setText(en.armyCount + "/" + en.soldierCount);
                    }
                    list.addChild(row);
                }
            }
            else if (mode == 14316) {
                if (t1 != null) {
                    t1.setText("\u56de\u5408\u6218\u51b5");
                }
                if (t2 != null) {
                    t2.setText("");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final ScrollTextPanel template2 = (ScrollTextPanel)screen.getChildById(14317);
                if (template2 == null) {
                    return;
                }
                if (war.logLines == null) {
                    return;
                }
                for (int k = 0; k < war.logLines.size(); ++k) {
                    final String line = (String)war.logLines.elementAt(k);
                    if (!Util.isEmpty(line)) {
                        final ScrollTextPanel item = (ScrollTextPanel)template2.copy();
                        item.setText(line);
                        list.addChild(item);
                    }
                }
            }
            else if (mode == 14307) {
                if (t1 != null) {
                    t1.setText("\u4f4d\u7f6e");
                }
                if (t2 != null) {
                    t2.setText("\u51fa\u6218\u519b");
                }
                if (t3 != null) {
                    t3.setText("");
                }
                final LayoutGroup template3 = (LayoutGroup)screen.getChildById(14312);
                if (template3 == null) {
                    return;
                }
                if (war.armies == null) {
                    return;
                }
                for (int l = 0; l < war.armies.size(); ++l) {
                    final Roster roster = (Roster)war.armies.elementAt(l);
                    if (roster == null) {
                        continue;
                    }
                    final LayoutGroup row = (LayoutGroup)template3.copy();
                    row.setTag(roster);
                    final ScrollingTextWidget t4 = (ScrollingTextWidget)row.findChildByTag(14313);
                    if (t4 != null) {
                        final String sidePrefix = "\u3010" + WarBattle.sideName(roster.side, true) + "\u3011";
                        final String name = GameUtil.fillTemplate("\u3010%U\u4eba\u3011%U", new String[] { roster.memberCount + "", (roster.leader != null) ? roster.leader.getName() : "\u672a\u77e5" });
                        t4.setText(sidePrefix + " " + name);
                    }
                    list.addChild(row);
                }
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            list.refresh();
        }
        catch (Exception ex) {}
    }


    public static void openOfficerView() {
        final Kingdom kingdom = Kingdom.loadSelf();
        if (kingdom == null) {
            return;
        }
        final ScreenBuilder screen = forId(136);
        PageNavigator.create(screen).setKingdomHandler(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        bindOfficerDetail(screen, kingdom, true);
        push(screen);
    }


    public static void bindOfficerDetail(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            Widget page = null;
            final LayoutGroup groupHost = screen.container;
            groupHost.removeChild(screen.getChildById(13631), false);
            groupHost.removeChild(screen.getChildById(13809), false);
            groupHost.removeChild(screen.getChildById(13906), false);
            int mode = 13623;
            final ScrollList tabList = screen.getListChild(13630);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getExtraValue();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChildByTag(mode));
            }
            switch (mode) {
                case 13623: {
                    page = screen.getChildById(13631);
                    groupHost.addChild(page);
                    break;
                }
                case 13624: {
                    page = screen.getChildById(13809);
                    if (page == null) {
                        // the page is built on first use
                        final ScreenBuilder builder = forId(138);
                        screen.copyChildren(builder);
                        page = screen.getChildById(13809);
                    }
                    groupHost.addChild(page);
                    break;
                }
                case 13625: {
                    page = screen.getChildById(13906);
                    if (page == null) {
                        final ScreenBuilder builder = forId(139);
                        screen.copyChildren(builder);
                        page = screen.getChildById(13906);
                    }
                    groupHost.addChild(page);
                    break;
                }
            }
            switch (mode) {
                case 13623: {
                    fillOfficerStats(screen, kingdom);
                    break;
                }
                case 13625: {
                    bindTroopList(screen, kingdom, true);
                    break;
                }
                case 13624: {
                    bindFilterView(screen, kingdom);
                    break;
                }
            }
            screen.layout();
        }
        catch (Exception ex) {}
    }


    public static void bindFilterView(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null || kingdom == null) {
            return;
        }
        try {
            final PageNavigator pager = screen.getRenderer();
            if (pager == null) {
                return;
            }
            final boolean byField = kingdom.viewMode != 1;
            final LayoutGroup buttonsByField = (LayoutGroup)screen.getChildById(13802);
            if (buttonsByField != null) {
                buttonsByField.setVisible(!byField);
            }
            final LayoutGroup buttonsByRange = (LayoutGroup)screen.getChildById(13804);
            if (buttonsByRange != null) {
                buttonsByRange.setVisible(byField);
            }
            final ScrollList rangeList = screen.getListChild(13813);
            if (rangeList != null) {
                rangeList.select(kingdom.viewMode - 1);
            }
            final ScrollingTextWidget filterText = (ScrollingTextWidget)screen.getChildById(13803);
            if (filterText != null) {
                String filterDesc = "\u7b5b\u9009";
                if (kingdom.filterType >= 0) {
                    filterDesc = GameTables.typeName(kingdom.filterType);
                }
                filterText.setText(filterDesc);
            }
            final LayoutGroup listTemplate = byField ? ((LayoutGroup)screen.getChildById(13808)) : ((LayoutGroup)screen.getChildById(13807));
            final ScrollList officerList = screen.getListChild(13801);
            if (officerList != null) {
                officerList.setTemplate(listTemplate);
                pager.setPageSize(officerList.getChildCount());
                for (int y = 0; y < officerList.getChildCount(); ++y) {
                    Unit2 officer = kingdom.getOfficer(y);
                    if (officer != null && officer.hasFlag(64)) {
                        officer = null;
                    }
                    final LayoutGroup item = (LayoutGroup)officerList.getChild(y);
                    if (item != null) {
                        item.setTag(officer);
                    }
                    fillDetail(item, officer, -1);
                }
                if (officerList.selected == null) {
                    officerList.findChildById(0);
                }
            }
        }
        catch (Exception ex) {}
    }


    public static void bindTroopList(final ScreenBuilder screen, final Kingdom kingdom, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            fillOfficerStats(screen, kingdom);
            final ScrollList list = screen.getListChild(13901);
            if (list != null) {
                for (int y = 0; y < list.getChildCount(); ++y) {
                    final UnitStats unit = kingdom.getTroop(y);
                    if (unit == null) {
                        continue;
                    }
                    final LayoutGroup item = (LayoutGroup)list.getChild(y);
                    if (item == null) {
                        continue;
                    }
                    item.setTag(unit);
                    final ScrollingTextWidget name = (ScrollingTextWidget)item.findChildByTag(13903);
                    if (name != null) {
                        name.setText((unit != null) ? unit.getName() : "");
                    }
                    final ScrollingTextWidget small = (ScrollingTextWidget)item.findChildByTag(13905);
                    if (small != null) {
                        small.setVisible(unit != null && unit.nation != null);
                    }
                    final ScrollingTextWidget large = (ScrollingTextWidget)item.findChildByTag(13904);
                    if (large != null) {
                        large.setVisible(unit != null);
                    }
                }
                if (list.selected == null) {
                    list.findChildById(0);
                }
            }
        }
        catch (Exception ex) {}
    }


    private static void fillOfficerStats(final ScreenBuilder screen, final Kingdom kingdom) {
        if (screen == null) {
            return;
        }
        if (kingdom == null) {
            return;
        }
        try {
            Widget w = null;
            w = screen.getChildById(13601);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.name);
            }
            w = screen.getChildById(13602);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.title);
            }
            w = screen.getChildById(13603);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(GameUtil.formatSingle(TextTable.getText(177), kingdom.level + ""));
            }
            w = screen.getChildById(13604);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getCapitalText());
            }
            w = screen.getChildById(13605);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.cityCount + "");
            }
            w = screen.getChildById(13606);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.population + "");
            }
            w = screen.getChildById(13607);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.prestige + "");
            }
            w = screen.getChildById(13608);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.troops + " / " + kingdom.troopLimit);
            }
            w = screen.getChildById(13609);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.generals + " / " + kingdom.generalLimit);
            }
            w = screen.getChildById(13610);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.rank + "");
            }
            w = screen.getChildById(13611);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.taxRate + "%");
            }
            w = screen.getChildById(13612);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getRulerText());
            }
            w = screen.getChildById(13613);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getChancellorText());
            }
            w = screen.getChildById(13614);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGeneralText());
            }
            w = screen.getChildById(13615);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getAdvisorText());
            }
            w = screen.getChildById(13617);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getMinisterText());
            }
            w = screen.getChildById(13618);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getGovernorText());
            }
            w = screen.getChildById(13619);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getMarshalText());
            }
            w = screen.getChildById(13620);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getTreasurerText());
            }
            w = screen.getChildById(13621);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getEnvoyText());
            }
            w = screen.getChildById(13622);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.getJudgeText());
            }
            w = screen.getChildById(13632);
            if (w != null) {
                ((ScrollingTextWidget)w).setText(kingdom.score + "");
            }
        }
        catch (Exception ex) {}
    }


    public static void openNationView(final ScreenBuilder anchor, final UnitStats en) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (en == null || en.nation == null) {
            return;
        }
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        Util.addOption(labels, TextTable.getText(140), ids, 30103);
        Util.addOption(labels, TextTable.getText(4), ids, -1);
        openPopupMenu(en.nation.getTitle(true), Util.toStringArray(labels), ids, ActionHandler.getRenderer(), (byte)21, anchor);
    }


    public static void fillFilterOptions(final ScreenBuilder anchor) {
        final Vector labels = new Vector();
        final Vector ids = new Vector();
        labels.addElement("\u5168\u90e8");
        ids.addElement(new Integer(-1));
        Util.addOption(labels, GameTables.typeName((byte)10), ids, 10);
        Util.addOption(labels, GameTables.typeName((byte)11), ids, 11);
        Util.addOption(labels, GameTables.typeName((byte)5), ids, 5);
        Util.addOption(labels, GameTables.typeName((byte)6), ids, 6);
        Util.addOption(labels, GameTables.typeName((byte)7), ids, 7);
        Util.addOption(labels, GameTables.typeName((byte)9), ids, 9);
        Util.addOption(labels, TextTable.getText(4), ids, -1);
        createSimpleItem(Util.toStringArray(labels), ids, -1, ActionHandler.getRenderer(), (short)29, anchor);
    }


    public static void openCityView() {
        final Unit2 player = GameActions.player;
        if (player == null) {
            return;
        }
        final ScreenBuilder screen = forId(141);
        final PageNavigator pager = PageNavigator.create(screen);
        final Kingdom kingdom = new Kingdom(player.getKingdomId());
        pager.setKingdomHandler(kingdom);
        screen.context = ActionHandler.getRenderer();
        screen.layout();
        screen.copyChildren(forId(142));
        final ScrollList command = screen.getListChild(14101);
        if (command == null) {
            return;
        }
        command.findChildById(0);
        if (command.selected == null) {
            return;
        }
        LayoutGroup gp = null;
        final LayoutGroup gp2 = screen.getListChild(14205);
        Widget w = screen.getChildById(14103);
        if (w != null && gp2 != null) {
            pager.registerPage(w.getExtraValue(), gp2.getChildCount(), 0, null);
        }
        w = screen.getChildById(14104);
        if (w != null && gp2 != null) {
            pager.registerPage(w.getExtraValue(), gp2.getChildCount(), 0, null);
        }
        w = screen.getChildById(14105);
        if (w != null && (gp = screen.getListChild(14206)) != null) {
            pager.registerPage(w.getExtraValue(), gp.getChildCount(), 0, null);
        }
        ActionHandler.onTabSelected(screen, command.selected.getExtraValue());
        push(screen);
    }


    public static void bindFactionView(final ScreenBuilder screen, final Kingdom k, final boolean needLayout) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup groupHost = screen.container;
            if (needLayout) {
                groupHost.removeChild(screen.getChildById(14201), false);
                groupHost.removeChild(screen.getChildById(14207), false);
                groupHost.removeChild(screen.getChildById(14205), false);
                groupHost.removeChild(screen.getChildById(14206), false);
            }
            int mode = 14102;
            final ScrollList tabList = screen.getListChild(14101);
            if (tabList != null && tabList.selected != null) {
                mode = tabList.selected.getExtraValue();
            }
            if (tabList != null) {
                tabList.setSelected(tabList.findChildByTag(mode));
            }
            if (needLayout) {
                switch (mode) {
                    case 14102: {
                        groupHost.addChild(screen.getChildById(14201));
                        groupHost.addChild(screen.getChildById(14207));
                        break;
                    }
                    case 14103:
                    case 14104: {
                        groupHost.addChild(screen.getChildById(14205));
                        break;
                    }
                    case 14105: {
                        groupHost.addChild(screen.getChildById(14206));
                        break;
                    }
                }
            }
            switch (mode) {
                case 14102: {
                    // own faction: member list when the kingdom belongs to one, else the creation hint
                    try {
                        final LayoutGroup newRow = (LayoutGroup)screen.getChildById(14106);
                        if (newRow != null) {
                            newRow.setVisible(false);
                        }
                        final boolean inFaction = k.allianceId > 0L;
                        final LayoutGroup memberPanel = (LayoutGroup)screen.getChildById(14201);
                        if (memberPanel != null) {
                            memberPanel.setVisible(inFaction);
                        }
                        final LayoutGroup noFactionPanel = (LayoutGroup)screen.getChildById(14207);
                        if (noFactionPanel != null) {
                            noFactionPanel.setVisible(!inFaction);
                        }
                        if (inFaction) {
                            final ScrollingTextWidget factionName = (ScrollingTextWidget)screen.getChildById(14203);
                            if (factionName != null) {
                                factionName.setText(k.allianceName);
                            }
                            final LayoutGroup rowTemplate = (LayoutGroup)screen.getChildById(14215);
                            final ScrollList memberList = screen.getListChild(14202);
                            if (memberList != null && rowTemplate != null) {
                                memberList.removeAllChildren();
                                for (int m = 0; k.allianceMembers != null && m < k.allianceMembers.size(); ++m) {
                                    if (Util.isOutOfRange(m, k.allianceMembers)) {
                                        continue;
                                    }
                                    final Kingdom member = (Kingdom)k.allianceMembers.elementAt(m);
                                    if (member == null) {
                                        continue;
                                    }
                                    final LayoutGroup row = (LayoutGroup)rowTemplate.copy();
                                    row.setTag(member);
                                    final ScrollingTextWidget memberName = (ScrollingTextWidget)row.findChildByTag(14216);
                                    if (memberName != null) {
                                        memberName.setText(member.getDisplayName());
                                    }
                                    final ScrollingTextWidget lastSeen = (ScrollingTextWidget)row.findChildByTag(14217);
                                    if (lastSeen != null) {
                                        lastSeen.setVisible(!member.isOnline());
                                        lastSeen.setText(Kingdom.formatElapsed(member.getLastSeen()));
                                    }
                                    final ScrollingTextWidget onlineMark = (ScrollingTextWidget)row.findChildByTag(14218);
                                    if (onlineMark != null) {
                                        onlineMark.setVisible(member.isOnline());
                                    }
                                    final ScrollingTextWidget onlineText = (ScrollingTextWidget)row.findChildByTag(14219);
                                    if (onlineText != null) {
                                        onlineText.setVisible(member.isOnline());
                                    }
                                    memberList.addChild(row);
                                }
                                memberList.refresh();
                                if (memberList.selected == null) {
                                    memberList.findChildById(0);
                                }
                            }
                        }
                        else {
                            final ScrollTextPanel hint = (ScrollTextPanel)screen.getChildById(14208);
                            if (hint != null) {
                                hint.setText(GameUtil.fillTemplate("\u60a8\u7684\u56fd\u5bb6\u5e76\u4e0d\u5c5e\u4e8e\u4efb\u4f55\u52bf\u529b\u3002\u60a8\u53ef\u4ee5\u521b\u5efa\u81ea\u5df1\u7684\u52bf\u529b\uff0c\u6216\u8005\u901a\u8fc7\u201c\u5176\u5b83\u52bf\u529b\u201d\u9009\u62e9\u4e00\u4e2a\u9002\u5408\u81ea\u5df1\u7684\u52bf\u529b\u52a0\u5165\u3002\uff08\u52a0\u5165\u52bf\u529b\u9700\u8981\u56fd\u5bb6\u7b49\u7ea7\u8fbe\u52305\u7ea7\u6216\u4ee5\u4e0a\uff09\n\n\u521b\u5efa\u52bf\u529b\u9700\u56fd\u5bb6\u56fd\u5e93\u652f\u4ed8\uff1a\uff08\u56fd\u5bb6\u7b49\u7ea78\u7ea7\u6216\u4ee5\u4e0a\uff09\n%U\u6307\u4ee4\u4e66%U",
                                        new String[] {
                                            ColorText.wrapColor("\u9ec4\u91d1" + 100, 16776960) + "  "
                                                    + ColorText.wrapColor("\u94dc\u5e01" + 1000000, 12867346) + "  ",
                                            5 + "" }));
                            }
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14103: {
                    fillFactionList(screen, k.otherFactions);
                    break;
                }
                case 14104: {
                    fillFactionList(screen, k.rankedFactions);
                    break;
                }
                case 14105: {
                    refreshSlots(screen, k);
                    break;
                }
            }
            if (needLayout) {
                screen.layout();
            }
        }
        catch (Exception ex) {}
    }


    private static void fillFactionList(final ScreenBuilder screen, final Vector factions) {
        if (screen == null) {
            return;
        }
        try {
            final LayoutGroup newRow = (LayoutGroup)screen.getChildById(14106);
            if (newRow != null) {
                newRow.setVisible(true);
            }
            final ScrollList list = screen.getListChild(14205);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            LayoutGroup item = null;
            for (int i = 0; i < list.getChildCount(); ++i) {
                item = (LayoutGroup)list.getChild(i);
                if (item == null) {
                    continue;
                }
                final Kingdom faction = Util.isOutOfRange(i, factions) ? null : ((Kingdom)factions.elementAt(i));
                item.setTag(faction);
                for (int j = 0; j < item.getChildCount(); ++j) {
                    item.getChild(j).setVisible(faction != null);
                }
                if (faction == null) {
                    continue;
                }
                final ScrollingTextWidget t = (ScrollingTextWidget)item.findChildByTag(14211);
                if (t != null) {
                    t.setText(faction.factionName);
                }
                final ScrollingTextWidget t2 = (ScrollingTextWidget)item.findChildByTag(14213);
                if (t2 != null) {
                    t2.setText(faction.leaderName);
                }
                final ScrollingTextWidget t3 = (ScrollingTextWidget)item.findChildByTag(14214);
                if (t3 == null) {
                    continue;
                }
                t3.setText(faction.memberSummary);
            }
        }
        catch (Exception ex) {}
    }


    private static void refreshSlots(ScreenBuilder presenter, Kingdom entry) {
        if (presenter == null) {
            return;
        }
        try {
            LayoutGroup root = (LayoutGroup) presenter.getChildById(14106);
            if (root != null) {
                root.setVisible(true);
            }
            ScrollList list = presenter.getListChild(14206);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Kingdom item = null;
                if (!Util.isOutOfRange(idx, entry.alliances)) {
                    item = (Kingdom) entry.alliances.elementAt(idx);
                }
                child.setTag(item);
                ScrollingTextWidget label = (ScrollingTextWidget) child.findChildByTag(14222);
                if (label != null) {
                    label.setText(item != null ? item.describeVassalCount() : "");
                }
                ScrollingTextWidget icon = (ScrollingTextWidget) child.findChildByTag(14223);
                if (icon != null) {
                    icon.setVisible(item != null);
                }
                ScrollingTextWidget status = (ScrollingTextWidget) child.findChildByTag(14224);
                if (status == null) continue;
                status.setVisible(item != null);
            }
        } catch (Exception ex) {
            return;
        }
    }


    public static void showDiplomacyMenu(Kingdom entry, ScreenBuilder parentMenu) {
        byte stance;
        String title = "";
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        if (entry != null) {
            stance = entry.getWarState();
            title = entry.describeWarMode();
            Util.addOption(labels, entry.name, values, 14220);
            if (stance == 2 || stance == 3) {
                String hostile = GameUtil.fillPlaceholder("%U(\u654c)", entry.enemyName);
                Util.addOption(labels, hostile, values, 14290);
            }
            if (stance == 2) {
                Util.addOption(labels, "\u7533\u8bf7\u63f4\u519b", values, 30110);
            }
            if (!entry.hasFlag(4194304)) {
                if (GameActions.isPlayerBusy((byte) 1)) {
                    Util.addOption(labels, "\u8e22\u51fa\u52bf\u529b", values, 30107);
                    Util.addOption(labels, "\u8f6c\u8ba9\u76df\u4e3b", values, 30108);
                }
            } else {
                Util.addOption(labels, "\u540c\u610f\u7533\u8bf7", values, 14218);
                Util.addOption(labels, "\u62d2\u7edd\u7533\u8bf7", values, 14219);
            }
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 23, parentMenu);
    }


    public static void showTargetList(Kingdom entry) {
        if (entry == null) {
            return;
        }
        if (entry.vassals == null || entry.vassals.isEmpty()) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        for (int idx = 0; idx < entry.vassals.size(); ++idx) {
            Kingdom vassal = (Kingdom) entry.vassals.elementAt(idx);
            if (vassal == null) continue;
            Util.addOption(labels, vassal.describeStatus(), values, vassal.kingdomId);
        }
        ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 31, null);
    }


    public static void showAttackDefendMenu(Kingdom entry, ScreenBuilder parentMenu) {
        if (entry == null) {
            return;
        }
        if (parentMenu == null) {
            return;
        }
        PageNavigator pager = parentMenu.getRenderer();
        if (pager == null) {
            return;
        }
        String title = entry.describeWarDetail();
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u653b)", entry.attackerName), values, entry.attackerId);
        Util.addOption(labels, GameUtil.fillPlaceholder("%U (\u5b88)", entry.defenderName), values, entry.defenderId);
        if (entry.targetId > 0) {
            labels.addElement("\u7533\u8bf7\u63f4\u519b");
            values.addElement(new Integer(-10));
        }
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createTitledMenu(title, Util.toStringArray(labels), values, ActionHandler.getInstance(), (byte) 24, parentMenu);
    }


    public static void showWarDeclare(ScreenBuilder parentMenu, Kingdom entry) {
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u6b63\u5f0f\u5ba3\u6218", values, 30111);
        Util.addOption(labels, "\u56fd\u6218\u6f14\u4e60", values, 30112);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder output = ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 33, parentMenu);
        PageNavigator pager = PageNavigator.create(output);
        pager.setKingdomHandler(entry);
    }


    public static void openPage(byte pageType) {
        ScreenBuilder presenter = ScreenBuilder.forId(140);
        PageNavigator pager = PageNavigator.create(presenter);
        presenter.kind = pageType;
        pager.setKingdomHandler(new Kingdom(-1));
        LayoutGroup slots = presenter.getListChild(14007);
        if (slots == null) {
            return;
        }
        ScrollList tabs = presenter.getListChild(14001);
        if (tabs == null) {
            return;
        }
        if (pageType == 1) {
            Widget tip = tabs.findChildByTag(14003);
            if (tip != null) {
                tip.setVisible(false);
            }
            if ((tip = tabs.findChildByTag(14004)) != null) {
                tip.setVisible(false);
            }
            tabs.setSelected(tabs.findChildByTag(14002));
        }
        int capacity = slots.getChildCount();
        for (int idx = 0; idx < tabs.getChildCount(); ++idx) {
            int tabId = tabs.getChild(idx).getExtraValue();
            pager.initPages(tabId, capacity, 0, null);
        }
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
        if (tabs.selected == null) {
            tabs.findChildById(0);
        }
        ActionHandler.executeMenuCommand(presenter, tabs.selected.getExtraValue());
    }


    public static void refreshSubList(ScreenBuilder screen, Kingdom entry, boolean dirty) {
        if (screen == null) {
            return;
        }
        try {
            LayoutGroup root = screen.container;
            if (dirty) {
                root.removeChild(screen.getChildById(14005), false);
                root.removeChild(screen.getChildById(14006), false);
            }
            int selectedTab = 14002;
            ScrollList tabs = screen.getListChild(14001);
            if (tabs != null && tabs.selected != null) {
                selectedTab = tabs.selected.getExtraValue();
            }
            if (tabs != null) {
                tabs.setSelected(tabs.findChildByTag(selectedTab));
            }
            if (dirty) {
                switch (selectedTab) {
                    case 14003: 
                    case 14002: {
                        root.addChild(screen.getChildById(14005));
                        break;
                    }
                    case 14004: {
                        root.addChild(screen.getChildById(14006));
                        break;
                    }
                }
                root.updateAndLayout();
            }
            switch (selectedTab) {
                case 14002:
                case 14003: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector members = null;
                            if (selectedTab == 14002) {
                                members = entry.memberList;
                            } else if (selectedTab == 14003) {
                                members = entry.officeList;
                            }
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                PlayerProfile info = null;
                                if (!Util.isOutOfRange(idx, members)) {
                                    info = (PlayerProfile) members.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setTag(info);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(info != null ? info.isDeployed() : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(info != null ? info.title2 : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
                case 14004: {
                    if (entry != null) {
                        try {
                            ScrollList slots = screen.getListChild(14007);
                            if (slots == null) {
                                break;
                            }
                            Vector territories = entry.territoryList;
                            for (int idx = 0; idx < slots.getChildCount(); ++idx) {
                                Kingdom node = null;
                                if (!Util.isOutOfRange(idx, territories)) {
                                    node = (Kingdom) territories.elementAt(idx);
                                }
                                LayoutGroup cell = (LayoutGroup) slots.getChild(idx);
                                if (cell == null) continue;
                                cell.setTag(node);
                                ScrollingTextWidget primaryTag = (ScrollingTextWidget) cell.findChildByTag(14009);
                                if (primaryTag != null) {
                                    primaryTag.setText(node != null ? node.name + "( " + GameUtil.fillPlaceholder(TextTable.getText(177), node.getLevelPlusOne() + "") + " )" : "");
                                }
                                ScrollingTextWidget subTag = (ScrollingTextWidget) cell.findChildByTag(14010);
                                if (subTag != null) {
                                    subTag.setText(node != null ? node.guardLabel : "");
                                }
                            }
                            if (slots.selected == null) {
                                slots.findChildById(0);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
            if (dirty) {
                screen.layout();
            }
        } catch (Exception ex) {
            return;
        }
    }


    public static void showNationMenu(ScreenBuilder parentMenu, Kingdom entry) {
        if (parentMenu == null) {
            return;
        }
        if (entry == null) {
            return;
        }
        PageNavigator pager = parentMenu.getRenderer();
        if (pager == null) {
            return;
        }
        Vector<String> labels = new Vector<String>();
        Vector<Integer> values = new Vector<Integer>();
        Util.addOption(labels, "\u67e5\u770b\u56fd\u5bb6", values, 14090);
        Util.addOption(labels, TextTable.getText(4), values, -1);
        ScreenBuilder.createSimpleItem(Util.toStringArray(labels), values, -1, ActionHandler.getInstance(), (short) 34, parentMenu);
    }


    public static void openProfile(MailItem entry) {
        ScreenBuilder presenter = ScreenBuilder.forId(116);
        if (entry == null || presenter.container == null) {
            ScreenBuilder.openRechargeDialog();
            return;
        }
        PageNavigator pager = PageNavigator.create(presenter);
        pager.setMailItem(entry);
        Tooltip tip = new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true);
        presenter.container.setTag(tip);
        ScreenBuilder.refreshDetail(presenter, 0, false);
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }


    public static void refreshDetail(ScreenBuilder presenter, int widgetId, boolean showTip) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getRenderer();
            if (pager == null) {
                return;
            }
            Hero player = GameActions.player;
            if (player == null) {
                return;
            }
            MailItem mission = pager.getMailItem();
            Vector missionList = mission.entries;
            MailItem firstMission = null;
            if (!missionList.isEmpty()) {
                firstMission = (MailItem) missionList.elementAt(0);
            }
            GameItem getGrowRideItem = mission.attachment;
            GameItem getTowrideItem = mission.returnAttachment;
            ItemBox petItem = mission.icon;
            ScrollingTextWidget missionName = (ScrollingTextWidget) presenter.getChildById(11601);
            if (missionName != null) {
                missionName.setText(mission != null ? mission.name : "");
            }
            ScrollingTextWidget missionDesc = (ScrollingTextWidget) presenter.getChildById(11609);
            if (missionDesc != null) {
                missionDesc.setText(mission != null ? mission.description : "");
            }
            ScrollTextPanel rewardName = (ScrollTextPanel) presenter.getChildById(11614);
            if (rewardName != null) {
                rewardName.setText(mission != null ? mission.name : "");
            }
            ScrollTextPanel rewardDesc = (ScrollTextPanel) presenter.getChildById(11615);
            if (rewardDesc != null) {
                rewardDesc.setText(mission != null ? mission.description : "");
            }
            ScrollingTextWidget rewardCoin = (ScrollingTextWidget) presenter.getChildById(11606);
            if (rewardCoin != null) {
                rewardCoin.setText(mission.id + " \u5143");
            }
            ScrollingTextWidget rewardExp = (ScrollingTextWidget) presenter.getChildById(11607);
            if (rewardExp != null) {
                if (mission.level == 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " /" + " --");
                    }
                } else if (mission.level > 0) {
                    if (firstMission != null) {
                        rewardExp.setText(mission.id + " / " + firstMission.entryValue);
                    } else {
                        rewardExp.setText(mission.id + " / " + mission.level);
                    }
                }
            }
            ScrollingTextWidget rewardInfo = (ScrollingTextWidget) presenter.getChildById(11608);
            if (rewardInfo != null) {
                if (firstMission != null && mission.id >= firstMission.entryValue && firstMission.entryValue > 0) {
                    rewardInfo.setText("\u9886\u5956");
                } else {
                    rewardInfo.setText("\u5f85\u9886\u5956");
                }
            }
            ScrollingTextWidget rewardState = (ScrollingTextWidget) presenter.getChildById(11610);
            if (rewardState != null) {
                rewardState.setVisible(true);
            }
            ScrollingTextWidget progressLabel = (ScrollingTextWidget) presenter.getChildById(11622);
            if (progressLabel != null) {
                progressLabel.setText(mission != null ? mission.price + "" : "");
            }
            ScrollingTextWidget progressValue = (ScrollingTextWidget) presenter.getChildById(11624);
            if (progressValue != null) {
                String extra = " --";
                if (mission.count > 0) {
                    extra = mission.count + "";
                }
                progressValue.setText(mission != null ? mission.id + " /" + extra : "");
            }
            GaugeBar progressBar = (GaugeBar) presenter.getChildById(11623);
            if (progressBar != null) {
                progressBar.setValue(mission.count, mission.id);
            }
            LayoutGroup slotList = presenter.getListChild(11602);
            if (slotList == null) {
                return;
            }
            LayoutGroup slotGroup = (LayoutGroup) slotList.getChild(1);
            if (slotGroup != null) {
                Hero hero = player;
                AvatarView slotIcon = (AvatarView) slotGroup.findChildByTag(11604);
                if (slotIcon != null && getGrowRideItem != null) {
                    Sprite slotTile = Hero.makeVariant(hero, getGrowRideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup.findChildByTag(11613);
                if (slotText != null && getGrowRideItem != null) {
                    slotText.setText("\u5750\u9a91");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup.findChildByTag(11605);
                if (slotTitle != null && getGrowRideItem != null) {
                    slotTitle.setText(getGrowRideItem.itemName);
                }
            }
            LayoutGroup slotGroup2 = (LayoutGroup) slotList.getChild(0);
            if (slotGroup2 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup2.findChildByTag(11604);
                if (slotIcon != null && petItem != null && petItem.getIconId() > 0) {
                    Sprite slotTile = Sprite.loadTile(petItem.getIconId(), false);
                    if (slotTile != null) {
                        slotIcon.setAnimation(slotTile);
                    }
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup2.findChildByTag(11613);
                if (slotText != null && petItem != null) {
                    slotText.setText("\u5ba0\u7269");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup2.findChildByTag(11605);
                if (slotTitle != null && petItem != null) {
                    slotTitle.setText(petItem.getPetName());
                }
            }
            LayoutGroup slotGroup3 = (LayoutGroup) slotList.getChild(2);
            if (slotGroup3 != null) {
                AvatarView slotIcon = (AvatarView) slotGroup3.findChildByTag(11604);
                if (slotIcon != null && getTowrideItem != null) {
                    Sprite slotTile = Hero.makeVariant(player, getTowrideItem);
                    slotIcon.setAnimation(slotTile);
                }
                ScrollingTextWidget slotText = (ScrollingTextWidget) slotGroup3.findChildByTag(11613);
                if (slotText != null && getTowrideItem != null) {
                    slotText.setText("\u65f6\u88c5");
                }
                ScrollingTextWidget slotTitle = (ScrollingTextWidget) slotGroup3.findChildByTag(11605);
                if (slotTitle != null && getTowrideItem != null) {
                    slotTitle.setText(getTowrideItem.itemName);
                }
            }
            ScrollList rewardList = presenter.getListChild(11616);
            if (rewardList != null) {
                for (int idx = 0; idx < mission.items.size(); ++idx) {
                    LayoutGroup rewardRow = (LayoutGroup) rewardList.getChild(idx);
                    MailItem rewardItem = (MailItem) mission.items.elementAt(idx);
                    if (rewardRow == null) continue;
                    rewardRow.setTag(rewardItem);
                    StackSlot icon = (StackSlot) rewardRow.findChildByTag(11618);
                    if (icon != null) {
                        GameItem item = null;
                        if (rewardItem != null) {
                            item = rewardItem.extra;
                        }
                        icon.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        icon.setLevel(item != null ? (int) item.category : -1);
                        icon.setSelected2(rewardItem.isTypeTwo());
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11620);
                    if (icon != null) {
                        boolean first = false;
                        if (rewardItem != null) {
                            first = rewardItem.isTypeOne();
                        }
                        icon.setVisible(first);
                    }
                    icon = (StackSlot) rewardRow.findChildByTag(11621);
                    if (icon != null) {
                        boolean second = false;
                        if (rewardItem != null) {
                            second = rewardItem.isTypeTwo();
                        }
                        icon.setVisible(second);
                    }
                    ScrollingTextWidget rewardText = (ScrollingTextWidget) rewardRow.findChildByTag(11619);
                    if (rewardText == null) continue;
                    rewardText.setText("");
                }
                if (rewardList.selected == null) {
                    rewardList.findChildById(0);
                }
            }
            if (!showTip) {
                return;
            }
            Tooltip host = (Tooltip) presenter.container.getListener(0);
            if (host == null) {
                return;
            }
            ScrollList slotList2 = presenter.getListChild(11602);
            if (slotList2 == null) {
                return;
            }
            IconWidget selectedSlot = (IconWidget) slotList2.getChild(slotList2.selectedIndex);
            if (selectedSlot != null) {
                String tipText = null;
                if (widgetId == 11611) {
                    tipText = getGrowRideItem != null ? getGrowRideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                if (widgetId == 11603) {
                    tipText = petItem != null ? petItem.resetHistory() : null;
                }
                if (widgetId == 11612) {
                    tipText = getTowrideItem != null ? getTowrideItem.describe(GameActions.player, host.getParam(8)) : null;
                }
                ScreenBuilder.openPopup(tipText);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }


    public static void openSlotList() {
        ScreenBuilder presenter = ScreenBuilder.forId(115);
        PageNavigator pager = PageNavigator.create(presenter);
        Achievement data = new Achievement();
        pager.setAchievement(data);
        LayoutGroup slots = presenter.getListChild(11501);
        if (slots == null) {
            return;
        }
        pager.setPageSize(slots.getChildCount());
        pager.reload();
        presenter.context = ActionHandler.getInstance();
        presenter.layout();
        ScreenBuilder.push(presenter);
    }


    public static void refreshSlotList(ScreenBuilder presenter) {
        if (presenter == null) {
            return;
        }
        try {
            PageNavigator pager = presenter.getRenderer();
            if (pager == null) {
                return;
            }
            Achievement model = pager.getAchievement();
            if (model == null) {
                return;
            }
            ScrollList list = presenter.getListChild(11501);
            if (list == null) {
                return;
            }
            if (list.selected == null) {
                list.findChildById(0);
            }
            ScrollingTextWidget textWidget = null;
            for (int idx = 0; idx < list.getChildCount(); ++idx) {
                LayoutGroup child = (LayoutGroup) list.getChild(idx);
                if (child == null) continue;
                Achievement entry = model.getOther(idx);
                child.setTag(entry);
                textWidget = (ScrollingTextWidget) child.findChildByTag(11503);
                if (textWidget != null) {
                    if (entry != null) {
                        int color = 16776960;
                        if (!entry.needRecharge) {
                            color = 16765054;
                        }
                        textWidget.setRenderer(ColorText.wrapColor(entry.getDisplayName() + entry.info, color));
                        textWidget.setVisible(true);
                    } else {
                        textWidget.setText("");
                        textWidget.setVisible(false);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11504);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u6210\u5c31\u70b9:%U", entry.getPoints() + "") : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11505);
                if (textWidget != null) {
                    textWidget.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109 && entry.hasExtra && entry.extraInfo != null) {
                            textWidget.setRenderer(ColorText.wrapColor(entry.extraInfo.getPetName(), GameTables.getQualityColor(entry.extraInfo.quality)));
                            textWidget.setVisible(true);
                        } else if (entry.getRewardItem() != null) {
                            textWidget.setRenderer(ColorText.wrapColor(entry.getRewardItem().itemName, GameTables.getQualityColor(entry.getRewardItem().quality)));
                            textWidget.setVisible(true);
                        }
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11508);
                if (textWidget != null) {
                    textWidget.setText(entry != null ? GameUtil.fillPlaceholder("\u7ecf\u9a8c:%U", entry.getExp() + "") : "");
                }
                Widget textTip = (StackSlot) child.findChildByTag(11509);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getHonor() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11510);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getHonor() > 0 ? entry.getHonor() + "" : "");
                }
                textTip = (StackSlot) child.findChildByTag(11511);
                if (textTip != null) {
                    textTip.setVisible(false);
                    if (entry != null && entry.getPrestige() > 0) {
                        textTip.setVisible(true);
                    }
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11512);
                if (textWidget != null) {
                    textWidget.setText(entry != null && entry.getPrestige() > 0 ? entry.getPrestige() + "" : "");
                }
                textWidget = (ScrollingTextWidget) child.findChildByTag(11514);
                if (textWidget != null) {
                    textWidget.setVisible(entry != null);
                }
                textTip = (ScrollingTextWidget) child.findChildByTag(11513);
                if (textTip != null) {
                    textTip.setVisible(false);
                }
                StackSlot icon = (StackSlot) child.findChildByTag(11507);
                if (icon != null) {
                    icon.setVisible(false);
                    if (entry != null) {
                        if (entry.category == 109) {
                            if (!entry.hasExtra && entry.getRewardItem() != null && entry.hasRewardItem) {
                                icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                                icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                                icon.setVisible(true);
                                if (textTip != null) {
                                    textTip.setVisible(true);
                                }
                            }
                        } else if (entry.getRewardItem() != null && entry.hasRewardItem && entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) {
                            icon.setIndexAndScroll(entry.getRewardItem().colorIndex, entry.getRewardItem().quality);
                            icon.setLevel(entry.getRewardItem().category > 1 ? (int) entry.getRewardItem().category : 0);
                            icon.setVisible(true);
                            if (textTip != null) {
                                textTip.setVisible(true);
                            }
                        }
                    }
                }
                AvatarView avatar = (AvatarView) child.findChildByTag(11506);
                if (avatar == null) continue;
                avatar.setAnimation((Sprite) null);
                avatar.setVisible(false);
                if (entry == null) continue;
                if (entry.category == 109) {
                    if (!entry.hasExtra || entry.extraInfo == null) continue;
                    avatar.setAnimation(Sprite.loadTile(entry.extraInfo.getIconId(), false));
                    avatar.setVisible(true);
                    continue;
                }
                if (entry.getRewardItem() == null || !entry.hasRewardItem || entry.getRewardItem().typeId != 11 && entry.getRewardItem().typeId != 12) continue;
                avatar.setAnimation(Hero.makeVariant(GameActions.player, entry.getRewardItem()));
                avatar.setVisible(true);
            }
        } catch (Exception ex) {
            return;
        }
    }


  public static void updateDetailPanel(ScreenBuilder renderer, boolean flag){
		if(renderer == null)
			return;
		try {
			PageNavigator nav = renderer.getRenderer();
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
						avatar.setAnimation(g);
					}
					else
						avatar.setAnimation(Sprite.copyWithOverlay(hero.getGraphic(), true));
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
				avatar.setAnimation(g);
			}
			txt = (ScrollingTextWidget) renderer.getChildById(11712);
			if (txt != null)
				txt.setText(GameUtil.fillPlaceholder("第%U层守护者", challenge.floor + ""));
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
                        list.findChildById(0);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LayoutGroup row = (LayoutGroup) list.getChild(i);
                        if (row == null) continue;
                        GameItem item = null;
                        item = (GameItem) selectedEntry.items.elementAt(i);
                        if (item != null) {
                            row.setTag(item);
                        }
                        StackSlot slot = (StackSlot) row.findChildByTag(11803);
                        if (slot != null)
                            slot.setIndexAndScroll(item != null ? (int) item.colorIndex : -1, item != null ? (int) item.quality : -1);
                        txt = (ScrollingTextWidget) row.findChildByTag(11804);
                        if (txt != null)
                            txt.setText(item != null ? item.itemName : "");
                    }
                }
            } catch (Exception e) {
            }
        }
        push(_renderer);
    }


  public static void setupComposePanel(ItemBox pet) {
		if (pet == null)
			return;
		ScreenBuilder renderer = forId(121);
		PageNavigator nav = PageNavigator.create(renderer);
		nav.data = new Vector();
		LayoutGroup group = renderer.getListChild(12101);
		if (group == null)
			return;
		nav.setPageSize(group.getChildCount());
		Recipe item2 = null;

		item2 = Recipe.fromPet(pet);
		if (item2 == null)
			return;
		Vector materials = item2.materials;
		if (materials == null)
			return;
		nav.setAllItems(materials);
		nav.setFlag(true, 2);
		nav.setItem2(item2);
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
			PageNavigator nav = renderer.getRenderer();
			if (nav == null)
				return;
			Recipe item2 = nav.getItem2();
			Vector allItems2 = (Vector) nav.data;
            ScrollList list = renderer.getListChild(12101);
			if (list == null)
				return;
            if (list.selected == null)
                list.findChildById(0);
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
							Recipe mat = (Recipe) item2.materials.elementAt(i);
							if (mat != null && mat.owned)
								haveCount++;
						}
						if (haveCount > 0) {
							int color = 0xff00;
							if (haveCount != item2.requiredCount)
								color = 0xff0000;
							cs2 += " (" + ColorText.wrapColor(haveCount + "", color) + ")";
						}
					}
					header = GameUtil.fillPlaceholder("选择合成材料 %U", cs2);
				}
				c.setRenderer(header);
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
				Recipe i2 = null;
				if (!Util.isOutOfRange(i, allItems2))
					i2 = (Recipe) allItems2.elementAt(i);

				row.setTag(i2);

				slot = (StackSlot) row.findChildByTag(12103);
				if (slot != null) {
					boolean selected = i2 != null ? i2.owned : false;
					slot.setChecked(selected);
					slot.setEnabled(i2 != null);
				}
				c = (ScrollingTextWidget) row.findChildByTag(12104);
				if (c != null) {
					String content = "";
					if (i2 != null) {
						content = GameUtil.fillPlaceholder(TextTable.getText(177), i2.kind + "");
						content += "  " + ColorText.wrapColor(i2.amount + "", GameTables.getGrade((int) i2.gold));
					}
					c.setRenderer(content);
				}
				button = (ScrollingTextWidget) row.findChildByTag(12105);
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
		PageNavigator pn = PageNavigator.create(renderer);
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
			PageNavigator nav = renderer.getRenderer();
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
                list.findChildById(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null)
					continue;
				Listing rowListing = null;
				rowListing = listing.entries != null && !listing.entries.isEmpty()
						? (Util.isOutOfRange(i, listing.entries) ? null : (Listing) listing.entries.elementAt(i))
						: null;
				row.setTag(rowListing);
				c = (ScrollingTextWidget) row.findChildByTag(12303);
				if (c != null) {
					String content = "";
					if (rowListing != null && rowListing.unit != null)
						content = rowListing.unit.getName();
					c.setText(content);
				}
				c = (ScrollingTextWidget) row.findChildByTag(12304);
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
						avatar.setAnimation(g);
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
		PageNavigator nav = PageNavigator.create(renderer);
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
			PageNavigator nav = renderer.getRenderer();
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
				list.findChildById(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if(row == null)
					continue;
				LevelRange r = null;
				r = range.getEntry(i);
				row.setTag(r);
				c = (ScrollingTextWidget) row.findChildByTag(12403);
				if (c != null) {
					String content = "";
					if (r != null && r.item != null)
						content = r.item.itemName;
					c.setText(content);
				}
				c = (ScrollingTextWidget) row.findChildByTag(12404);
				if (c != null) {
					String content = "";
					if (r != null && r.item != null)
						content = GameUtil.fillPlaceholder(TextTable.getText(177), r.item.requiredLevel + "");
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
					avatar.setAnimation(g);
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
		PageNavigator nav = PageNavigator.create(renderer);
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
			PageNavigator nav = renderer.getRenderer();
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
				slot.setDisplay(UiPainter.iconSheet, oc, 0, 3);
			}
			avatar = (AvatarView) renderer.getChildById(12515);
			if(avatar != null) {
				sprite = null;
				if(taicang != null && taicang.parent != null) {
					sprite = Sprite.load(taicang.parent.spriteId);
					sprite.setLooping(true);
					avatar.setAnimation(sprite);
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
                list.findChildById(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null)
					continue;
				PlayerInfo r = null;
				r = taicang.entries == null || taicang.entries.isEmpty() ? null : (Util.isOutOfRange(i, taicang.entries) ? null : (PlayerInfo) taicang.entries.elementAt(i));
				row.setTag(r);
				slot = (StackSlot) row.findChildByTag(12509);
				if(slot != null) {
					slot.setEnabled(r != null);
					if(r != null)
						slot.setLevel(r.level);
				}
				c = (ScrollingTextWidget) row.findChildByTag(12510);
				if(c != null) {
					c.setEnabled(r != null);
				}
				g = (LayoutGroup) row.findChildByTag(12513);
				if((g != null)) {
					g.setEnabled(r != null);
					c = (ScrollingTextWidget) g.findChildByTag(12503);
					if(c != null) {
						String name = "";
						if(r != null)
							name = r.name;
						c.setText(name);
					}
					c = (ScrollingTextWidget) g.findChildByTag(12506);
					if(c != null) {
						String name = "";
						if(r != null)
							name = GameTables.formatRank(r.rank);
						c.setText(name);
					}
					c = (ScrollingTextWidget) g.findChildByTag(12507);
					if(c != null) {
						String name = "";
						if(r != null)
							name = r.title;
						c.setText(name);
					}
					b = (LabelWidget) g.findChildByTag(12505);
					if(b != null) {
						b.setText(String.valueOf(r != null ? (int) r.power : 0));
						b.setEnabled((r != null));
					}
					b = (LabelWidget) g.findChildByTag(12511);
					if(b != null) {
						b.setText(String.valueOf(r != null ? (int) r.grade : 0));
						b.setEnabled((r != null));
					}
					avatar = (AvatarView) g.findChildByTag(12504);
					if(avatar != null) {
						sprite = null;
						if(r != null) {
							sprite = Sprite.load(r.spriteId);
							sprite.setLooping(true);
							avatar.setAnimation(sprite);
						}
						avatar.setEnabled(sprite != null);
					}
					slot = (StackSlot) g.findChildByTag(12512);
					if(slot != null) {
						if(r != null) {
							int oc2 = GameActions.gradeIconIndex(true, r.grade);
							slot.setDisplay(UiPainter.iconSheet, oc2, 0, 3);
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
		PageNavigator nav = PageNavigator.create(r2);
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
			PageNavigator nav = renderer.getRenderer();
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
				list.findChildById(0);
			for (int i = 0; i < list.getChildCount(); i++) {
				LayoutGroup row = (LayoutGroup) list.getChild(i);
				if (row == null) continue;

				ServerEntry e = null;
				e = entry.getItem(i);
				row.setTag(e);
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
    PageNavigator.create(renderer).setHeroHandler(ti);
    AttributePanel as = new AttributePanel(ti);
    renderer.context = as;
    renderer.layout();
    LayoutGroup group = renderer.container;
    group.addListener(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
    AttributePanel.refresh(renderer, ti, -1, true);
    push(renderer);
    GameActions.setHeroFlag(ti, 16384, false);
    return renderer;
  }


	public static void setupRefinePage(ItemUse info) {
		if (null == info)
			return;
		ScreenBuilder renderer = forId(128);
		PageNavigator.create(renderer).setRefineInfo(info);
		renderer.context = ActionHandler.getInstance();
		renderer.layout();
		fillRecord(renderer, true);
		push(renderer);
	}


    public static void fillRecord(ScreenBuilder layout, boolean hasDetail) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemUse info = renderer.getRefineInfo();
            if (null == info) {
                return;
            }
            ScrollingTextWidget icon = null;
            ScrollingTextWidget text2 = null;
            ScrollingTextWidget name = null;
            ScrollingTextWidget lv = (ScrollingTextWidget) layout.getChildById(12802);
            if (null != lv) lv.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget mainJob = (ScrollingTextWidget) layout.getChildById(12803);
            if (null != mainJob) mainJob.setText(new StringBuffer().append(
              info.kind).append("/").append(
              info.quality).toString());
            ScrollingTextWidget faction = (ScrollingTextWidget) layout.getChildById(12801);
            if (null != faction) faction.setText(new StringBuffer().append(
              info.count).append("/").append(
              info.maxCount).toString());
            GaugeBar hpVal = (GaugeBar) layout.getChildById(12804);
            if (null != hpVal) {
              hpVal.setValue(info.quality, info.kind);
            }
            icon = (ScrollingTextWidget) layout.getChildById(12805);
            if (null != icon) icon.setText(new StringBuffer().append(
              info.exp).append("").toString());
            text2 = (ScrollingTextWidget) layout.getChildById(12806);
            if (null != text2) text2.setText(new StringBuffer().append(
              info.stage).append("").toString());

            name = (ScrollingTextWidget) layout.getChildById(12810);
            if (null != name) name.setText(info.desc);

            StackSlot slotIcon = (StackSlot) layout.getChildById(12809);
            if (null != slotIcon) {
              boolean flag = null != info.equip;
              slotIcon.setVisible(flag);
              slotIcon.setIndexAndScroll(
                flag ? info.equip.colorIndex : 0xFFFFFFFF, 
                flag ? info.equip.quality : 0xFFFFFFFF);
            }

            if (hasDetail) {
                lv = (ScrollingTextWidget) layout.getChildById(12813);
                ScrollList scrollList = layout.getListChild(12811);
                if ((null != scrollList) && (null != lv)) {
                    scrollList.removeAllChildren();
                    scrollList.reset();
                    Widget w = null;
                    ItemUse info2 = null;
                    if (info.speed > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.speed).
                            append("铜币").toString());
                        info2 = new ItemUse();
                        info2.selected = 2;
                        info2.amount = info.speed;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (info.power > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.power).
                            append("金叶").toString());
                        info2 = new ItemUse();
                        info2.selected = 1;
                        info2.amount = info.power;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (info.defense > 0) {
                        w = (ScrollingTextWidget) lv.copy();
                        name = (ScrollingTextWidget) w;
                        name.setText(new StringBuffer()
                            .append(info.defense).
                            append("黄金").toString());
                        info2 = new ItemUse();
                        info2.selected = 0;
                        info2.amount = info.defense;
                        w.setTag(info2);
                        scrollList.addChild(w);
                    }
                    if (null == scrollList.selected) {
                        scrollList.findChildById(0);
                    }
                    scrollList.updateAndLayout();
                }
            }
            IconWidget iw = (IconWidget) layout.getChildById(12814);
                ScrollList sl = layout.getListChild(12812);
                if (null != sl && null != iw) {
                    sl.removeAllChildren();
                    sl.reset();
                    CertificateInfo ac = null;
                    IconWidget w = null;
                    if (null != info.items &&  info.items.size() > 0) {
                        for (int n = 0; n < info.items.size(); n++) {
                            w = (IconWidget) iw.copy();
                            ac = (CertificateInfo) (info.items.elementAt(n));
                            if (null != ac) {
                                // A slot icon shows the state; otherwise a check mark is appended to the label
                                boolean flag = false;
                                StackSlot slot = (StackSlot) w.findChildByTag(12815);
                                if (null != slot) {
                                    flag = true;
                                    slot.setData(
                                            UiPainter.certificateIcons,
                                            ac.certType - 1,
                                            0, 3);
                                    slot.clipEnabled = true;
                                    slot.setSelected2(!ac.approved);
                                }
                                lv = (ScrollingTextWidget) w.findChildByTag(12816);
                                if (null != lv) {
                                    String approved = "";
                                    if (!flag && ac.approved) {
                                        approved = " √";
                                    }
                                    lv.setText(new StringBuffer()
                                        .append(ac.certNumber)
                                        .append(approved)
                                        .toString());
                                }
                                w.setTag(ac);
                                sl.addChild(w);
                            }
                        }
                    }
                    sl.updateAndLayout();
                    if (null == sl.selected) {
                        if (-1 != sl.selectedIndex) {
                            sl.findChildById(sl.selectedIndex);
                        } else {
                            sl.findChildById(0);
                        }
                    }
                    applyLabelsMode(
                            layout,
                            GameActions.player, false);
                }
        } catch (Exception ex) {
        }
    }

    
    public static void showList(Vector equipList) {
        if (null == equipList) {
            return;
        }
        if (-1 >= equipList.size()) {
            return;
        }
        ScreenBuilder temp = forId(129);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = equipList;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        
        if (null != temp) {
            ScrollingTextWidget fname = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList sdCardList = temp.getListChild(12901);
                    if (null != sdCardList) {
                        IconWidget template = (IconWidget) temp.getChildById(12902);
                        if ((null != template) && (null != (equipList = (Vector) renderer.data)) && (0 < equipList.size())) {
                            ItemUse b = null;
                            sdCardList.removeAllChildren();
                            sdCardList.reset();
                            for (int n = 0; n < equipList.size(); n++) {
                                b = (ItemUse) (equipList.elementAt(n));
                                if (null != b) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    fname = (ScrollingTextWidget) file.findChildByTag(12903);
                                    if (null != fname) {
                                        fname.setText(GameUtil.fillPlaceholder("%U档", new StringBuffer().append(b.stage).append("").toString()));
                                    }
                                    StackSlot slot = (StackSlot) file.findChildByTag(12904);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(0);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12905);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(1);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12906);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(2);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }

                                    slot = (StackSlot) file.findChildByTag(12907);
                                    if (null != slot) {
                                        GameItem gi = null;
                                        if (null != b.slots) {
                                            gi = b.getItem(3);
                                        }
                                        slot.setVisible(null != gi);
                                        slot.setTag(gi);
                                        slot.setIndexAndScroll(null != gi
                                                ? gi.colorIndex : 0xFFFFFFFF,
                                                null != gi ? gi.quality : 0xFFFFFFFF);
                                        slot.clipEnabled = true;
                                    }
                                    sdCardList.addChild(file);
                                }
                            }

                            sdCardList.updateAndLayout();
                            if (null == sdCardList.selected) {
                                sdCardList.findChildById(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }

    
    public static void selectItem(ScreenBuilder layout, int nIndex) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            Lottery lotteryGame = renderer.getLottery();
            if (null == lotteryGame) {
                return;
            }
            ScrollingTextWidget textWidget = null;

            ScrollTextPanel titlePanel = (ScrollTextPanel) layout.getChildById(16018);
            if (null != titlePanel) titlePanel.setText(lotteryGame.title);
            textWidget = (ScrollingTextWidget) layout.getChildById(16019);
            if (null != textWidget) textWidget.setText(lotteryGame.subtitle);
            textWidget = (ScrollingTextWidget) layout.getChildById(16021);
            if (null != textWidget) textWidget.setText(GameUtil.fillPlaceholder("抽奖次数：%U",
                new StringBuffer().append(lotteryGame.remaining).append("/").append(lotteryGame.progress).toString()));
            textWidget = (ScrollingTextWidget) layout.getChildById(16022);
            if (null != textWidget) textWidget.setText(lotteryGame.prize);
            textWidget = (ScrollingTextWidget) layout.getChildById(16023);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeTag);
            textWidget = (ScrollingTextWidget) layout.getChildById(16024);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeImage);
            textWidget = (ScrollingTextWidget) layout.getChildById(16025);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeNote);
            textWidget = (ScrollingTextWidget) layout.getChildById(16026);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeLink);
            textWidget = (ScrollingTextWidget) layout.getChildById(16027);
            if (null != textWidget) textWidget.setText(lotteryGame.prizeDetail);

            ScrollList scrollList = layout.getListChild(16001);
            if (null != scrollList) {
                    StackSlot slot = null;
                    for (int n = 0; n < scrollList.getChildCount(); n++) {
                        slot = (StackSlot) scrollList.getChild(n);
                        if (null != slot) {
                            Lottery cell = lotteryGame.getEntry(n);
                            if (null != cell) {
                                if (cell.won) {
                                    if (null != cell.reward) {
                                        slot.setIndexAndScroll(
                                                cell.reward.colorIndex,
                                                cell.reward.quality);
                                        slot.setLevel(cell.reward.count);
                                    }
                                } else {
                                    slot.setData(
                                            UiPainter.lotteryIcons,
                                            cell.level - 1,
                                            0, 3);
                                }
                                slot.setTag(cell);
                            }
                            if (n == nIndex) {
                                scrollList.findChildById(n);
                            }
                        }

                    }

                    if (null == scrollList.selected) {
                        scrollList.findChildById(0);
                    }
                
            }
        } catch (Exception ex) {
        }
    }

    
    public static void showEntries(Vector back_vetor) {
        if (null == back_vetor) {
            return;
        }
        if (-1 >= back_vetor.size()) {
            return;
        }
        
        boolean created = false;
        int n = 161;
        // Reuse the screen when findScreen returns one, else create it and push it at the end
        ScreenBuilder temp = findByIdAndType(161, -1);
        if (null == temp) {
            temp = forId(161);
            created = true;
        }
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = back_vetor;
        temp.context = ActionHandler.getInstance();

        temp.layout();

        if (null != temp) {
            ScrollingTextWidget textWidget = null;
            try {
                renderer = temp.getRenderer();
                if (null != renderer) {
                    ScrollList list2 = temp.getListChild(16101);
                    if (null != list2) {
                        IconWidget template = (IconWidget) temp.getChildById(16102);
                        if ((null != template) && (null != (back_vetor = (Vector) renderer.data)) && (0 < back_vetor.size())) {
                            MessageEntry msgEntry = null;
                            list2.removeAllChildren();
                            list2.reset();
                            for (n = 0; n < back_vetor.size(); n++) {
                                msgEntry = (MessageEntry) (back_vetor.elementAt(n));
                                if (null != msgEntry) {
                                    IconWidget file = (IconWidget) template.copy();
                                    if (null == file) {
                                        break;
                                    }
                                    StackSlot slot = (StackSlot) file.findChildByTag(16103);
                                    if (null != slot) {
                                        slot.setVisible(msgEntry.valid);
                                        slot.clipEnabled = true;
                                    }
                                    slot = (StackSlot) file.findChildByTag(16105);
                                    if (null != slot) {
                                        slot.clipEnabled = true;
                                    }
                                    textWidget = (ScrollingTextWidget) file.findChildByTag(16104);
                                    if (null != textWidget) {
                                        String n2 = "";
                                        if (null != msgEntry.info) {
                                            n2 = ColorText.wrapColor(msgEntry.info.getName(),
                                              ChatMessage.colorFor(msgEntry.info.getSide()));
                                        }
                                        textWidget.setRenderer(n2);
                                    }
                                    file.setTag(msgEntry);
                                    list2.addChild(file);
                                }
                            }

                            list2.updateAndLayout();
                            if (null == list2.selected) {
                                list2.findChildById(0);
                            }
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
        if (created) {
            push(temp);
        }
    }

    
    public static void showBoard() {
        if (null == TimedBonus.instance) {
            return;
        }
        ScreenBuilder board = forId(162);
        PageNavigator renderer = PageNavigator.create(board);
        renderer.data = TimedBonus.instance;
        board.context = ActionHandler.getInstance();
        board.layout();
        fillBoardInfo(board);
        push(board);
    }

    
    public static void fillBoardInfo(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            TimedBonus pack = (TimedBonus) renderer.data;
            if (null == pack) {
                return;
            }
            StackSlot iconSlot = (StackSlot) layout.getChildById(16201);
            if (null != iconSlot) {
                if (null != pack.info) {
                    iconSlot.setIndexAndScroll(pack.info.colorIndex, pack.info.quality);
                    iconSlot.setLevel(pack.info.count);
                } else {
                    iconSlot.setIndexAndScroll(0xFFFFFFFF, 0xFFFFFFFF);
                    iconSlot.setLevel(0);
                }
            }
            ScrollingTextWidget reasonText = (ScrollingTextWidget) layout.getChildById(16202);
            if (null != reasonText) {
                reasonText.setRenderer(null != pack.info
                  ? ColorText.wrapColor(pack.info.itemName, GameTables.getQualityColor((int) pack.info.quality)) : "");
            }
            Widget opWidget_ = null;
            ScrollingTextWidget reasonText_ = null;
            opWidget_ = (ScrollingTextWidget) layout.getChildById(16203);
            if (null != opWidget_) {
                reasonText_ = (ScrollingTextWidget) opWidget_;
            }
            if (null != reasonText_) {
                if (null != pack.info) {
                    reasonText_.setText(pack.info.itemName);
                } else {
                    reasonText_.setText("");
                }
            }
            reasonText = (ScrollingTextWidget) layout.getChildById(16204);
            if (null != reasonText) {
                reasonText.setVisible(0 < (pack.endTime-System.currentTimeMillis()));
                reasonText.setText(pack.getRemainingText());
            }
            Widget claimWidget = (ScrollingTextWidget) layout.getChildById(16205);
            if (null != claimWidget) {
                claimWidget.setVisible(!(0 < (pack.endTime-System.currentTimeMillis())) && null != pack.info);
            }
        } catch (Exception ex) {
        }
    }

    
    public static void showDetail(ArmyRecord squad) {
        if (null == squad) {
            return;
        }
        ScreenBuilder temp = forId(163);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = squad;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillDetail(temp);
        push(temp);
    }


    public static void fillDetail(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ArmyRecord squad = (ArmyRecord) renderer.data;
            if (null == squad) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16301);
            if (null == scrollList) {
                return;
            }
                Sprite anim = null;
                AvatarView pv = null;
                for (int n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        Unit hero = null == squad.entries
                          ? null
                          : Util.isOutOfRange(n, squad.entries)
                          ? null : (ItemBox) squad.entries.elementAt(n);
                        if (null != hero && hero.getCode() > 0
                          && null != (anim = Sprite.loadTile(hero.getCode(), false))) {
                            pv.setAnimation(anim);
                        }
                        pv.setTag(hero);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.findChildById(0);
                }
                ItemBox pet = null;
                if (null != scrollList.selected) {
                    pet = (ItemBox) scrollList.selected.getTag();
                }
                ScrollingTextWidget textWidget = null;
                textWidget = (ScrollingTextWidget) layout.getChildById(16304);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? ColorText.wrapColor(pet.getName(), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16305);
                if (null != textWidget) {
                    textWidget.setText(null != pet ? GameTables.getBuildingOwnerName(pet.getStage()) : "");
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16306);
                if (null != textWidget) {
                    textWidget.setRenderer(null != pet
                            ? ColorText.wrapColor(GameTables.toCoordinateName(pet.quality, true), GameTables.getQualityColor((int) pet.quality)) : "");
                }
                GaugeBar vw = (GaugeBar) layout.getChildById(16307);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.growth : 0);
                }
                vw = (GaugeBar) layout.getChildById(16308);
                if (null != vw) {
                    vw.setValue(100, null != pet ? (int) pet.insight : 0);
                }
        } catch (Exception ex) {
        }
    }

    
    public static void showSummary(ItemList invList_) {
        if (null == invList_) {
            return;
        }
        ScreenBuilder temp = forId(164);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = invList_;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        fillSummary(temp);
        push(temp);
    }

    
    public static void fillSummary(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = null;
            player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemList invList2 = (ItemList) renderer.data;
            if (null == invList2) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16401);
            if (null == scrollList) {
                return;
            }
            AvatarView pv = null;
            int n = 0;
            GameItem item = null;
            ScrollingTextWidget textWidget = null;
                for (n = 0; n < scrollList.getChildCount(); n++) {
                    pv = (AvatarView) scrollList.getChild(n);
                    if (null != pv) {
                        pv.setAnimation((Sprite) null);
                        item = null == invList2.items
                          ? null
                          : Util.isOutOfRange(n, invList2.items)
                          ? null
                          : (GameItem) invList2.items.elementAt(n);
                        if (null != item) {
                            pv.setAnimation(Hero.makeVariant(player, item));
                        }
                        pv.setTag(item);
                    }
                }
                if (null == scrollList.selected) {
                    scrollList.findChildById(0);
                }
                item = null;
                if (null != scrollList.selected) {
                    item = (GameItem) scrollList.selected.getTag();
                }
                textWidget = (ScrollingTextWidget) layout.getChildById(16404);
                if (null != textWidget) {
                    textWidget.setRenderer(null != item
                      ? ColorText.wrapColor(item.itemName,
                      GameTables.getQualityColor((int) item.quality)) : "");
                }
                ScrollTextPanel scroolText = (ScrollTextPanel) layout.getChildById(16405);
                if (null != scroolText) {
                    scroolText.setText(null != item
                      ? item.describeFull((Hero) null, -1, false) : "");
                }
        } catch (Exception ex) {
        }
    }

    
    public static void showCoinInfo(PhotoInfo photo) {
        if (null == photo) {
            return;
        }
        ScreenBuilder temp = forId(165);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) photo;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        if (null != temp) {
            try {
                if (null != GameActions.player) {
                    renderer = temp.getRenderer();
                    if (null != renderer) {
                        photo = (PhotoInfo) renderer.data;
                        if (null != photo) {
                            LayoutGroup layout = temp.getListChild(16501);
                            if (null != layout) {
                                    Sprite slot = null;
                                    AvatarView pv = null;
                                    for (int n = 0; n < layout.getChildCount(); n++) {
                                        pv = (AvatarView) layout.getChild(n);
                                        if (null != pv) {
                                            pv.setAnimation((Sprite) null);
                                            if (0 == n) {
                                                slot = Sprite.loadTile( photo.score,false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                            } else if (1 == n) {
                                                slot = Sprite.loadTile(photo.size, false);
                                                if (null != slot) {
                                                    pv.setAnimation(slot);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    ScrollingTextWidget textWidget = (ScrollingTextWidget) temp.getChildById(16504);
                                    if (null != textWidget) {
                                        textWidget.setText(new StringBuffer()
                                         .append(photo.userId)
                                          .append("铜币").toString());
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16505);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          ColorText.wrapColor(photo.photoUrl,
                                          GameTables.getQualityColor((int) photo.type)));
                                    }
                                    textWidget = (ScrollingTextWidget) temp.getChildById(16506);
                                    if (null != textWidget) {
                                        textWidget.setRenderer(
                                          ColorText.wrapColor(photo.name,
                                          GameTables.getQualityColor((int) photo.state)));
                                    }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        push(temp);
    }


    public static void showTotal(ItemBatch result) {
        if (null == result) {
            return;
        }
        ScreenBuilder temp = forId(166);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) result;
        temp.context = ActionHandler.getInstance();

        fillTotal(temp);
        temp.layout();
        push(temp);
    }

    
    public static void fillTotal(ScreenBuilder layout) {
        if (null == layout) {
            return;
        }
        try
        {
            Hero player = GameActions.player;
            if (null == player) {
                return;
            }
            PageNavigator renderer = layout.getRenderer();
            if (null == renderer) {
                return;
            }
            ItemBatch result = (ItemBatch) renderer.data;
            if (null == result) {
                return;
            }
            ScrollList scrollList = layout.getListChild(16601);
            if (null == scrollList) {
                return;
            }
            scrollList.reset();
            scrollList.removeAllChildren();

            ScrollingTextWidget scrollingText = null;
            int n = 0;

            ScrollingTextWidget stwAvatar = null;
            GameItem item = null;
            IconWidget iw = null;

            scrollingText = (ScrollingTextWidget) layout.getChildById(16605);
            if (null != scrollingText) {
                scrollingText.setText(GameUtil.fillPlaceholder("总价：%U铜币", new StringBuffer().append(result.price).append("").toString()));
            }

            if (null == result.items || result.items.size() < 1) {
                return;
            }
            IconWidget template = (IconWidget) layout.getChildById(16602);
            if (null == template) {
                return;
            }
            int size = result.items.size();

            for (n = 0; n < size; n++) {
                iw = (IconWidget) template.copy();
                item = (GameItem) (result.items.elementAt(n));
                if (null != item) {
                    stwAvatar = (ScrollingTextWidget) iw.findChildByTag(16603);
                    if (null != stwAvatar) {
                        stwAvatar.setRenderer(
                          new StringBuffer()
                          .append(item.getDisplayName(true))
                          .append("X")
                          .append(item.count).toString());
                    }
                    StackSlot slot = (StackSlot) iw.findChildByTag(16604);
                    if (null != slot) {
                        slot.clipEnabled = true;
                    }
                    iw.setTag(item);
                    scrollList.addChild(iw);
                }
            }
            scrollList.updateAndLayout();

            if (null == scrollList.selected) {
                scrollList.findChildById(0);
            }
        } catch (Exception ex) {
        }
    }


    
    public static void showRoster(RewardGroup rg) {
        if (null == rg) {
            return;
        }
        ScreenBuilder temp = forId(167);
        PageNavigator renderer = PageNavigator.create(temp);
        renderer.data = (Object) rg;
        temp.context = ActionHandler.getInstance();
        temp.layout();
        push(temp);
        
        fillItemList(temp);
    }


    public static void fillItemList(ScreenBuilder view)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameActions.player)
            {
                return;
            }

            PageNavigator binder;
            if (null == (binder = view.getRenderer()))
            {
                return;
            }

            RewardGroup marketList;
            if (null == (marketList = (RewardGroup)binder.data))
            {
                return;
            }

            ScrollList listView;
            if (null == (listView = view.getListChild(16701)))
            {
                return;
            }

            LayoutGroup listItem = null;
            StackSlot itemImage = null;
            ScrollingTextWidget itemNameLabel = null;
            ScrollingTextWidget itemPriceLabel = null;
            RewardGroup goodsItem = null;
            for (int i = 0; i < listView.getChildCount(); i++)
            {
                if (null != (listItem = (LayoutGroup)listView.getChild(i)))
                {

                    goodsItem = marketList.getItem(i);

                    if (null != (itemImage = (StackSlot)listItem.findChildByTag(16703)))
                    {
                        if (null != goodsItem && null != goodsItem.item)
                        {
                            itemImage.setIndexAndScroll(goodsItem.item.colorIndex, goodsItem.item.quality);
                            itemImage.setCounter(goodsItem.item.count, 1);
                            itemImage.setSelected2(!(goodsItem.status == 1));
                        }
                        else
                        {
                            itemImage.setIndexAndScroll(-1, -1);
                            itemImage.setCounter(0, 1);
                            itemImage.setSelected2(true);
                        }
                    }

                    if (null != (itemNameLabel = (ScrollingTextWidget)listItem.findChildByTag(16704)))
                    {
                        if (null != goodsItem)
                        {
                            itemNameLabel.setText(goodsItem.getName());
                        }
                        else
                        {
                            itemNameLabel.setText("");
                        }

                    }

                    if (null != (itemPriceLabel = (ScrollingTextWidget)listItem.findChildByTag(16705)))
                    {
                        if (null != goodsItem)
                        {
                            itemPriceLabel.setText(goodsItem.price + "元");
                        }
                        else
                        {
                            itemPriceLabel.setText("");
                        }
                    }

                    listItem.setTag(goodsItem);
                }
            }

            if (null == listView.selected)
            {
                listView.findChildById(0);
            }

            GaugeBar pageView = (GaugeBar)view.getChildById(16709);
            if (null != pageView)
            {
                pageView.setValues(marketList.targetRecharge, marketList.totalRecharge);
            }

            ScrollTextPanel totalMoneyLabel = (ScrollTextPanel)view.getChildById(16707);
            if (null != totalMoneyLabel)
            {
                totalMoneyLabel.setText(GameUtil.fillPlaceholder("累计充值%U元", marketList.totalRecharge + ""));
            }

            ScrollTextPanel downloadLabel = (ScrollTextPanel)view.getChildById(16710);
            if (null != downloadLabel)
            {
                downloadLabel.setText(marketList.description);
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void showSlotScreen(EnchantOps acquisition)
    {
        if (null == acquisition || null == acquisition.items || null == acquisition.owner)
        {
            return;
        }

        ScreenBuilder view = forId(168);
        PageNavigator binder = PageNavigator.create(view);
        binder.data = new Vector();
        binder.setEnchantOps(acquisition);

        LayoutGroup vidget;
        if ((vidget = view.getListChild(20102)) == null)
        {
            return;
        }

        binder.setPageSize(vidget.getChildCount());
        binder.setAllItems(acquisition.items);
        binder.setFlag(true, 2);
        view.container.addListener(new Tooltip(MainCanvas.screenWidth/3 << 1, 2, true));
        refreshItemSlots(view);
        binder.reload();

        view.context = ActionHandler.getInstance();
        view.layout();
        push(view);
    }


    public static void refreshItemSlots(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            Vector attributes = (Vector)binder.data;
            ScrollList vidget;
            if ((vidget = view.getListChild(20102)) == null)
            {
                return;
            }

            LayoutGroup tab;
            GameItem record = null;
            for (int i = 0; i < vidget.getChildCount(); i++)
            {
                if ((tab = (LayoutGroup)vidget.getChild(i)) != null)
                {
                    record = null;
                    if (!Util.isOutOfRange(i, attributes))
                    {
                        record = (GameItem)attributes.elementAt(i);
                    }
                    tab.setTag(record);
                    fillRow(tab, record);
                }
            }

            if (vidget.selected == null)
            {
                vidget.findChildById(0);
            }

            record = (GameItem)vidget.selected.getTag();
            fillRow((LayoutGroup)view.getChildById(20107), record);
            updateTitle(view, vidget);

            // 根据当前选中的条目来刷新按钮状态
            boolean flag = (record != null && record.isUsable() == true);
            AvatarView button;
            if ((button = (AvatarView)view.getChildById(20111)) != null)
            {
                if (flag)
                {
                    // 根据实际的道具属性来改变按钮文字
                    button.setText(Hero.getActionLabel(GameActions.player, record));
                }
                button.setVisible(flag);
            }

            refreshPlayerInfo(view, GameActions.player, false);
        }
        catch (Exception e)
        {
        }
    }


    public static void showTaskScreen()
    {
        MapInfo data = MapInfo.loadEntries((byte)1);

        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(119);

        PageNavigator binder = PageNavigator.create(view);
        binder.setMapInfo(data);
        updateTaskList(view);

        view.context = ActionHandler.getInstance();
        view.layout();
        push(view);
    }


    public static void showLoginReward(LoginReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(171);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                Hero player = GameActions.player;
                if (null != player)
                {
                    PageNavigator viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        LoginReward loginData = (LoginReward)viewBinder.data;
                        if (null != loginData)
                        {
                            LayoutGroup dateList = view.getListChild(17103);
                            LayoutGroup listItem = (LayoutGroup)view.getChildById(17104);
                            ScrollTextPanel toHelpButton = (ScrollTextPanel)view.getChildById(17102);

                            if (null != toHelpButton)
                            {
                                String awardName = "";
                                if (null != loginData.days)
                                {
                                    LoginReward lastDate = (LoginReward)loginData.days.lastElement();
                                    if (null != lastDate && null != lastDate.rewards)
                                    {
                                        GameItem item = (GameItem)lastDate.rewards.elementAt(0);
                                        if (null != item)
                                        {
                                            awardName = ColorText.wrapColor(item.itemName, GameTables.getQualityColor((int)item.quality));
                                        }
                                    }
                                }

                                String sprite = null;
                                if (null != loginData.item)
                                {
                                    String title = loginData.item.getTitle(true);
                                    if (loginData.item.state != 17)
                                    {
                                        title += TextTable.getText(64) + loginData.item.count + "  " + ColorText.imageTagAt(2, 2) + loginData.item.price;
                                    }
                                    sprite = title + "\n" + loginData.item.getDescription(loginData.owner, toHelpButton.getWidth() - 14);
                                }
                                String btnText = GameUtil.fillTemplate("%U\n登录天数%U\n登录天数不同获得的奖励也不同，累积/cFFFF00%U天/p更能获得%U哦！",
                                        new String[]{
                                                sprite + "",
                                                ColorText.wrapColor(loginData.loginDays + "/" + loginData.requiredDays,
                                                        loginData.loginDays >= loginData.requiredDays ? 0x00ff00 : 0xff0000),
                                                loginData.requiredDays + "",
                                                awardName
                                        });

                                toHelpButton.setText(btnText);
                            }

                            // 每日签到
                            if (dateList != null)
                            {
                                dateList.removeAllChildren();
                                if (null != loginData && null != loginData.days)
                                {
                                    for (int i = 0; i < loginData.days.size(); i++)
                                    {
                                        LayoutGroup dateItem = (LayoutGroup)listItem.copy();
                                        if (null == dateItem)
                                        {
                                            break;
                                        }
                                        LoginReward date = (LoginReward)loginData.days.elementAt(i);
                                        if (null != date)
                                        {
                                            GameItem item = null;
                                            // 获取该天第一个奖励的图标
                                            if (null != date.rewards)
                                            {
                                                item = (GameItem)date.rewards.elementAt(0);
                                            }
                                            StackSlot itemImage = (StackSlot)dateItem.findChildByTag(17105);
                                            if (null != itemImage)
                                            {
                                                itemImage.showBackground = true;
                                                if (null != item)
                                                {
                                                    itemImage.setIndexAndScroll(item.colorIndex, item.quality);
                                                }
                                                else
                                                {
                                                    itemImage.setIndexAndScroll(-1, -1);
                                                }

                                                if (!date.claimed)
                                                {
                                                    itemImage.setSelected2(true);
                                                }
                                                else
                                                {
                                                    itemImage.setSelected2(false);
                                                }
                                            }

                                            // 签到标签第几天
                                            ScrollingTextWidget dateLabel = (ScrollingTextWidget)dateItem.findChildByTag(17106);
                                            if (null != dateLabel)
                                            {
                                                int labelColor = 0xffff00;
                                                if (date.claimed)
                                                {
                                                    labelColor = 0x00ff00;
                                                }
                                                else if (date.day < loginData.loginDays)
                                                {
                                                    labelColor = 0xb0a67a;
                                                }
                                                dateLabel.setRenderer(ColorText.wrapColor(GameUtil.fillPlaceholder("第%U天", date.day + ""), labelColor));
                                            }

                                            dateItem.setTag(date);
                                            dateList.addChild(dateItem);
                                        }
                                    }
                                }
                                dateList.layoutChildren();
                            }

                            // 开宝箱
                            LayoutGroup dateButtonList = view.getListChild(17107);
                            ScrollingTextWidget dateButtonText = (ScrollingTextWidget)view.getChildById(17108);
                            if (null != dateButtonList && null != dateButtonText)
                            {
                                dateButtonList.removeAllChildren();
                                for (int i = 0; i < 2; i++)
                                {
                                    ScrollingTextWidget buttonText = (ScrollingTextWidget)dateButtonText.copy();
                                    if (null == buttonText)
                                    {
                                        break;
                                    }

                                    if (null == loginData.owner || player != loginData.owner)
                                    {
                                        buttonText.setText(TextTable.getText(4));
                                        buttonText.setExtraValue(998);
                                        dateButtonList.addChild(buttonText);
                                        break;
                                    }
                                    if (0 == i)
                                    {
                                        buttonText.setText("开启宝箱");
                                        buttonText.setExtraValue(17109);
                                        dateButtonList.addChild(buttonText);
                                    }
                                }
                                dateButtonList.layoutChildren();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }


    public static void fillChallengeList(ScreenBuilder view, Vector opponents)
    {
        if (null == view)
        {
            return;
        }

        try
        {
            if (null == GameActions.player)
            {
                return;
            }

            PageNavigator binder = view.getRenderer();
            if (null == binder)
            {
                return;
            }

            ChallengeState challenge = binder.getChallengeState();
            if (null == challenge)
            {
                return;
            }

            Widget selfAnchor = (ScrollingTextWidget)view.getChildById(17302);
            if (null != selfAnchor)
            {
                challenge.grid[0][0] = selfAnchor.getWidth();
                challenge.grid[0][1] = selfAnchor.getHeight();
            }

            ScrollingTextWidget powerLabel = (ScrollingTextWidget)view.getChildById(17303);
            if (null != powerLabel)
            {
                powerLabel.setText("战力值:" + challenge.power);
            }

            ScrollingTextWidget rankLabel = (ScrollingTextWidget)view.getChildById(17304);
            if (null != rankLabel)
            {
                rankLabel.setText("排名:" + challenge.rank);
            }

            ScrollingTextWidget scoreLabel = (ScrollingTextWidget)view.getChildById(17321);
            if (null != scoreLabel)
            {
                scoreLabel.setText("积分:" + challenge.score);
            }

            Widget targetAnchor = (ScrollingTextWidget)view.getChildById(17317);
            if (null != targetAnchor)
            {
                challenge.grid[1][0] = targetAnchor.getWidth();
                challenge.grid[1][1] = targetAnchor.getHeight();
            }

            LayoutGroup opponentList = view.getListChild(17307);
            if (null != opponentList)
            {
                for (int i = 0; i < opponentList.getChildCount(); i++)
                {
                    LayoutGroup entry;
                    if ((entry = (LayoutGroup)opponentList.getChild(i)) != null)
                    {
                        ChallengeState opponent = null;
                        if (!Util.isOutOfRange(i, opponents))
                        {
                            opponent = (ChallengeState)opponents.elementAt(i);
                        }
                        entry.setTag(opponent);

                        LayoutGroup detail = (LayoutGroup)entry.findChildByTag(17308);
                        ScrollingTextWidget challengeLabel;
                        if ((challengeLabel = (ScrollingTextWidget)entry.findChildByTag(17314)) != null)
                        {
                            String text = "";
                            if (opponent != null)
                            {
                                if (opponent.ahead)
                                {
                                    text = "超前挑战";
                                }
                                else
                                {
                                    text = "挑战";
                                }
                            }
                            challengeLabel.setText(text);
                            challengeLabel.setVisible(opponent != null);
                        }

                        if (detail != null)
                        {
                            if (opponent == null)
                            {
                                detail.setVisible(false);
                            }
                            else
                            {
                                detail.setVisible(true);

                                AvatarView portraitButton;
                                if ((portraitButton = (AvatarView)detail.findChildByTag(17309)) != null)
                                {
                                    Sprite portrait;
                                    (portrait = Sprite.load(opponent.portraitId)).setScaled(true);
                                    portraitButton.setAnimation(portrait);
                                }

                                LabelWidget levelLabel;
                                if ((levelLabel = (LabelWidget)detail.findChildByTag(17310)) != null)
                                {
                                    levelLabel.setText(String.valueOf(opponent.level));
                                }

                                LabelWidget vipLabel = (LabelWidget)detail.findChildByTag(17311);
                                if (vipLabel != null)
                                {
                                    vipLabel.setText(String.valueOf(opponent.vipLevel));
                                }

                                ScrollingTextWidget infoLabel;
                                if ((infoLabel = (ScrollingTextWidget)detail.findChildByTag(17312)) != null)
                                {
                                    infoLabel.setText("排名:" + opponent.rank + " " + "战力值:" + "" + opponent.power);
                                }

                                ScrollingTextWidget nameLabel;
                                if ((nameLabel = (ScrollingTextWidget)detail.findChildByTag(17313)) != null)
                                {
                                    nameLabel.setText(GameTables.getJobName((byte)opponent.profession) + "  " + opponent.name);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void showIdentityScreen(IdentityVerification data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(174);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();
        fillIdentityFields(view);
        push(view);
    }


    public static void fillIdentityFields(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            IdentityVerification akeyRealData = (IdentityVerification)binder.data;
            if (null == akeyRealData)
            {
                return;
            }

            ScrollingTextWidget label = null;
            ScrollingTextWidget statusLabel = null;
            ScrollTextPanel explainLabel = null;

            // 标题
            if (null != (label = (ScrollingTextWidget)view.getChildById(17402)))
            {
                String titleString = "身份验证";
                if (akeyRealData.verified)
                {
                    if (akeyRealData.pendingReview)
                    {
                        titleString = "上传新的身份验证";
                    }
                    else
                    {
                        titleString = "修改身份验证";
                    }
                }
                label.setText(titleString);
            }

            if (null != (statusLabel = (ScrollingTextWidget)view.getChildById(17406)))
            {
                if (statusLabel.getTag() == null)
                {
                    statusLabel.setTag(new Byte((byte)0));
                }

                statusLabel.normalColor = 0xe5e5e5;
                statusLabel.setText(IdentityVerification.getCertTypeText((short)akeyRealData.certType, true));
            }

            if (null != (label = (ScrollingTextWidget)view.getChildById(17403)))
            {
                label.normalColor = 0xe5e5e5;
                label.setText(akeyRealData.realName);
            }

            if (null != (label = (ScrollingTextWidget)view.getChildById(17404)))
            {
                label.normalColor = 0xe5e5e5;
                label.setText(akeyRealData.certNumber);
            }

            // 说明
            if (null != (explainLabel = (ScrollTextPanel)view.getChildById(17405)))
            {
                String explainString = "";
                explainString = IdentityVerification.getCertTypeText((short)akeyRealData.certType, false);
                if (akeyRealData.verified)
                {
                    explainString += "\n注意：修改流程是先填写当前已通过审核的信息并将照片上传，成功后再进行修改。";
                }
                explainLabel.setText(explainString);
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void showRankScreen(ViewData3 rankData)
    {
        byte type = 0;
        if (null != rankData)
        {
            ViewData3 rank = rankData.getEntry(0);
            if (null != rank)
            {
                type = rank.type;

            }
        }

        ScreenBuilder view = forId(175);
        PageNavigator binder = PageNavigator.create(view);
        LayoutGroup tab;
        if ((tab = view.getListChild(17502)) == null)
        {
            return;
        }

        binder.setPageSize(tab.getChildCount());
        binder.setViewData3(rankData);
        binder.mode = type;

        view.context = ActionHandler.getInstance();
        if (false == binder.reload())
        {
            return;
        }
        view.layout();
        push(view);
    }


    public static void showScoreRewardScreen(ScoreReward data)
    {
        if (null == data)
        {
            return;
        }

        ScreenBuilder view = forId(176);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = data;

        view.context = ActionHandler.getInstance();
        view.layout();

        if (null != view)
        {
            try
            {
                if (null != GameActions.player)
                {
                    PageNavigator viewBinder = view.getRenderer();
                    if (null != viewBinder)
                    {
                        ScoreReward rewardData = (ScoreReward)viewBinder.data;
                        if (null != rewardData)
                        {
                            ScrollList listView = view.getListChild(17602);
                            if (null != listView)
                            {
                                listView.removeAllChildren();
                                listView.resetScroll();

                                ScrollingTextWidget titleLabel;
                                if ((titleLabel = (ScrollingTextWidget)view.getChildById(17611)) != null)
                                {
                                    titleLabel.setText("积分奖励");
                                }

                                LayoutGroup template = (LayoutGroup)view.getChildById(17603);
                                if (null != template && null != rewardData.rewards)
                                {
                                    for (int i = 0; i < rewardData.rewards.size(); i++)
                                    {
                                        LayoutGroup listItem = (LayoutGroup)template.copy();
                                        ScoreReward entry = (ScoreReward)rewardData.rewards.elementAt(i);
                                        if (null != entry)
                                        {
                                            listItem.setTag(entry);
                                            boolean hasItem = entry.items != null && entry.items.size() > 0;

                                            ScrollingTextWidget itemLabel = (ScrollingTextWidget)listItem.findChildByTag(17607);
                                            if (null != itemLabel)
                                            {
                                                GameItem item = null;
                                                if (hasItem)
                                                {
                                                    if ((item = (GameItem)entry.items.firstElement()) != null)
                                                    {
                                                        itemLabel.setRenderer(item != null ? item.getDisplayName(true) : "");
                                                        itemLabel.setVisible(true);
                                                    }
                                                }
                                                else
                                                {
                                                    itemLabel.setVisible(false);
                                                }
                                                itemLabel.setTag(item);
                                            }

                                            ScrollingTextWidget amountLabel = (ScrollingTextWidget)listItem.findChildByTag(17613);
                                            if (null != amountLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    amountLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    amountLabel.setText(entry.amount + "");
                                                    amountLabel.setVisible(true);
                                                }
                                            }

                                            ScrollingTextWidget extraLabel = (ScrollingTextWidget)listItem.findChildByTag(17609);
                                            if (null != extraLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    extraLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    extraLabel.setText(entry.extraAmount + "");
                                                    extraLabel.setVisible(true);
                                                }
                                            }

                                            ScrollingTextWidget bonusLabel = (ScrollingTextWidget)listItem.findChildByTag(17610);
                                            if (null != bonusLabel)
                                            {
                                                if (hasItem)
                                                {
                                                    bonusLabel.setVisible(false);
                                                }
                                                else
                                                {
                                                    bonusLabel.setText(entry.bonusAmount + "");
                                                    bonusLabel.setVisible(true);
                                                }
                                            }

                                            // 按领取状态显示对应的标记
                                            Widget firstStateMark = (ScrollingTextWidget)listItem.findChildByTag(17605);
                                            if (null != firstStateMark)
                                            {
                                                if (entry.state == 1)
                                                {
                                                    firstStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    firstStateMark.setVisible(false);
                                                }
                                            }

                                            Widget secondStateMark = (ScrollingTextWidget)listItem.findChildByTag(17612);
                                            if (null != secondStateMark)
                                            {
                                                if (entry.state == 2)
                                                {
                                                    secondStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    secondStateMark.setVisible(false);
                                                }
                                            }

                                            Widget thirdStateMark = (ScrollingTextWidget)listItem.findChildByTag(17606);
                                            if (null != thirdStateMark)
                                            {
                                                if (entry.state == 3)
                                                {
                                                    thirdStateMark.setVisible(true);
                                                }
                                                else
                                                {
                                                    thirdStateMark.setVisible(false);
                                                }
                                            }

                                            ScrollingTextWidget scoreLabel = (ScrollingTextWidget)listItem.findChildByTag(17604);
                                            if (null != scoreLabel)
                                            {
                                                scoreLabel.setText(entry.requiredScore + "");
                                            }

                                            listView.addChild(listItem);
                                        }
                                    }
                                    listView.layoutChildren();
                                    if (null == listView.selected)
                                    {
                                        listView.findChildById(0);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
        push(view);
    }


    public static void fillRankList(ScreenBuilder view)
    {
        if (view == null)
        {
            return;
        }

        try
        {
            PageNavigator binder = null;
            if ((binder = view.getRenderer()) == null)
            {
                return;
            }

            ViewData3 awardDataList;
            if ((awardDataList = binder.getViewData3()) == null)
            {
                return;
            }

            ScrollList awardListView;
            if ((awardListView = view.getListChild(17502)) == null)
            {
                return;
            }

            if (awardListView.selected == null)
            {
                awardListView.findChildById(0);
            }

            LayoutGroup awardItem = null;
            ScrollingTextWidget text = null;

            // 标题名称
            if ((text = (ScrollingTextWidget)view.getChildById(17511)) != null)
            {
                text.setText("王者争霸竞技场排行榜");
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17509)) != null)
            {
                ViewData3 awardData = awardDataList;
                String rankString = "";
                if (null != awardData.rankList)
                {
                    ViewData3 aRankData = awardData.getEntry(awardData.ownIndex);
                    if (null != aRankData)
                    {
                        rankString = aRankData.rankText;
                    }
                }
                text.setText(rankString);
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17512)) != null)
            {
                text.setText("名称");
            }

            if ((text = (ScrollingTextWidget)view.getChildById(17513)) != null)
            {
                text.setText(awardDataList.scoreTitle);
            }

            ViewData3 awardData = null;
            for (int i = 0; i < awardListView.getChildCount(); i++)
            {
                if ((awardItem = (LayoutGroup)awardListView.getChild(i)) != null)
                {
                    // 从排行数据中取出当前条目对应的数据
                    awardData = null == awardDataList.pageEntries
                            ? null
                            : ((awardDataList.pageEntries.size() < 1)
                                    ? null
                                    : (Util.isOutOfRange(i, awardDataList.pageEntries) ? null : (ViewData3)awardDataList.pageEntries.elementAt(i)));

                    awardItem.setTag(awardData);

                    if ((text = (ScrollingTextWidget)awardItem.findChildByTag(17504)) != null)
                    {
                        text.setText((awardData != null ? (awardData.rank + "  " + awardData.playerName) : ""));
                        text.setFlag2(8 << 11, false);
                        if(null != awardData)
                        {
                            text.setRating(awardData.nameStyle, 8 << 11);
                        }
                    }

                    if ((text = (ScrollingTextWidget)awardItem.findChildByTag(17506)) != null)
                    {
                        text.setText((awardData != null ? (awardData.score + "") : ""));
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    public static void showSecurityQuestion(SecurityQuestion aifValue, short aifIndex)
    {
        if (null == aifValue)
        {
            return;
        }

        ScreenBuilder view = forId(177);

        PageNavigator binder = PageNavigator.create(view);
        binder.data = aifValue;

        view.kind = (short)0;

        view.context = ActionHandler.getInstance();
        view.layout();
        fillSecurityQuestion(view);
        push(view);
    }


    // Parses SecurityQuestion data and binds questions/answers to list views
    public static void fillSecurityQuestion(ScreenBuilder cg1) {
        if (null == cg1) {
            return;
        }

        try {
            PageNavigator pageNav = cg1.getRenderer();
            if (null == pageNav) {
                return;
            }
            SecurityQuestion data = (SecurityQuestion) pageNav.data;
            if (null == data) {
                return;
            }
            ScreenBuilder cg2 = cg1;
            short kind = cg1.kind;
            Object unused1 = null;
            String title = "安全锁问题设置";
            if (1 == kind) {
                title = "安全锁问题回答";
            }
            ScrollingTextWidget label1 = (ScrollingTextWidget) cg1.getChildById(0x4527);
            if (null != label1) {
                label1.setText(title);
            }
            ScrollingTextWidget label2 = (ScrollingTextWidget) cg1.getChildById(0x4528);
            if (null != label2) {
                label2.setText(title);
            }
            ScrollList list = cg1.getListChild(0x4526);
            if (null == list) {
                return;
            }

            list.removeAllChildren();
            list.relayout();
            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x4529);
            if (null == rowTemplate) {
                return;
            }
            IconWidget valueTemplate = (IconWidget) cg1.getChildById(0x452d);
            if (null == valueTemplate) {
                return;
            }
            if (null == data.questions) {
                return;
            }
            for (int i = 0; i < data.questions.size(); i++) {
                IconWidget row = (IconWidget) rowTemplate.copy();
                if (null == row) {
                    return;
                }
                IconWidget row2 = (IconWidget) valueTemplate.copy();
                if (null == row2) {
                    return;
                }
                SecurityQuestion question = (SecurityQuestion) data.questions.elementAt(i);
                if (null != question) {
                    ScrollingTextWidget titleLabel = (ScrollingTextWidget) row.findChildByTag(0x452a);
                    if (null != titleLabel) {
                        titleLabel.setText(new StringBuffer().append("问题").append(i + 1).toString());
                    }
                    ScrollingTextWidget answerLabel = (ScrollingTextWidget) row.findChildByTag(0x452c);
                    if (null != answerLabel) {
                        answerLabel.setText("");
                        if (question.questions != null) {
                            SecurityQuestion selected = (SecurityQuestion) question.questions.elementAt(question.type);
                            if (null != selected) {
                                question.question = selected.question;
                                answerLabel.setText(selected.question);
                            }
                        }
                    }
                    ScrollingTextWidget idLabel = (ScrollingTextWidget) row2.findChildByTag(0x452e);
                    if (null != idLabel) {
                        idLabel.setText(question.answer);
                    }
                    row.setTag(question);
                    row2.setTag(question);
                    list.addChild(row);
                    list.addChild(row2);
                }
            }
            list.updateAndLayout();
            if (null == list.selected) {
                list.setIndices(data.id);
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }


    // 填充决定视图
    public static void fillDecisionView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        Object unused1 = null;
        Object unused2 = null;
        Object unused3 = null;
        Object unused4 = null;
        Object unused5 = null;
        PageNavigator pageNav = cg1.getRenderer();
        if (null == pageNav) {
            return;
        }
        Quest4 quest = pageNav.getQuest4();
        if (null == quest) {
            return;
        }
        if (z1) {
            Widget bs1;
            if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4788)) != null) {
                quest.positions[0][0] = bs1.getAbsoluteX();
                quest.positions[0][1] = bs1.getAbsoluteY();
            }
            Widget bs2;
            if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x4787)) != null) {
                quest.positions[1][0] = bs2.getAbsoluteX();
                quest.positions[1][1] = bs2.getAbsoluteY();
            }
        }
        StackSlot slot1 = (StackSlot) cg1.getChildById(0x4781);
        if (null == slot1) {
            return;
        }

        ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4785);
        if (null != titleLabel) {
            titleLabel.setText(quest.title);
        }
        ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x478a);
        if (null != panel1) {
            panel1.setText(quest.description);
        }
        ScrollingTextWidget statusLabel = (ScrollingTextWidget) cg1.getChildById(0x4784);
        if (null != statusLabel) {
            int i = 0;
            if (null != quest.groups) {
                i = quest.groups.size();
            }
            statusLabel.setText("决定");
            if (i - 1 == quest.currentGroup) {
                statusLabel.setText("完成");
            }
        }
        LayoutGroup list1 = cg1.getListChild(0x477e);
        if (null != list1) {
            list1.removeAllChildren();
            list1.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot2 = (StackSlot) slot1.copy();
                            if (null == slot2) {
                                break;
                            }
                            slot2.setTag(item);
                            if (quest.active) {
                                slot2.setIndexAndScroll(item.targetX, item.targetY);
                            } else {
                                slot2.setIndexAndScroll(35, -1);
                            }
                            list1.addChild(slot2);
                        }
                    }
                }
            }
            list1.updateAndLayout();
        }
        StackSlot slot3 = (StackSlot) cg1.getChildById(0x4782);
        if (null == slot3) {
            return;
        }
        LayoutGroup list2 = cg1.getListChild(0x477f);
        if (null != list2) {
            list2.removeAllChildren();
            list2.relayout();
            if (null != quest.groups) {
                Quest4 group = quest.getGroup(quest.currentGroup);
                if (null != group && null != group.items && group.items.size() > 0) {
                    for (int i = 0; i < group.items.size(); i++) {
                        Quest4 item = (Quest4) group.items.elementAt(i);
                        if (null != item) {
                            StackSlot slot4 = (StackSlot) slot3.copy();
                            if (null == slot4) {
                                break;
                            }
                            slot4.setTag(item);
                            slot4.setIndexAndScroll(item.currentX, item.currentY);
                            list2.addChild(slot4);
                        }
                    }
                }
            }
            list2.updateAndLayout();
        }
        StackSlot slot5 = (StackSlot) cg1.getChildById(0x4783);
        if (null == slot5) {
            return;
        }
        LayoutGroup list3 = cg1.getListChild(0x4780);
        if (null != list3) {
            list3.removeAllChildren();
            list3.relayout();
            if (null != quest.rewards && quest.rewards.size() > 0) {
                for (int i = 0; i < quest.rewards.size(); i++) {
                    Quest4 reward = (Quest4) quest.rewards.elementAt(i);
                    if (null != reward) {
                        StackSlot slot6 = (StackSlot) slot5.copy();
                        if (null == slot6) {
                            break;
                        }
                        slot6.setTag(reward);
                        slot6.setIndexAndScroll(reward.targetX, reward.targetY);
                        list3.addChild(slot6);
                    }
                }
            }
            list3.updateAndLayout();
        }
    }


    // 打开活动
    public static void openActivity(RewardEntry bd1) {
        if (null == bd1) {
            return;
        }
        ScreenBuilder cg1;
        PageNavigator ce1;
        (ce1 = PageNavigator.create(cg1 = forId(184))).setRewardEntry(bd1);
        ScreenBuilder cg2 = cg1;
        cg1.context = ActionHandler.getInstance();
        cg1.layout();
        fillActivityRewards(cg1);
        push(cg1);
    }


    // 填充活动奖励
    public static void fillActivityRewards(ScreenBuilder cg1) {
        if (cg1 == null) {
            return;
        }

        try {
            PageNavigator ce1;
            if ((ce1 = cg1.getRenderer()) == null) {
                return;
            }

            RewardEntry bd1;
            if ((bd1 = ce1.getRewardEntry()) == null) {
                return;
            }

            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            String s1 = new StringBuffer().append("").append("黄金").append(bd1.groupId).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("金叶").append(bd1.rowIndex).append("  ").toString();
            s1 = new StringBuffer().append(s1).append("铜币").append(bd1.columnIndex).append("  ").toString();

            ScrollTextPanel panel1;
            if ((panel1 = (ScrollTextPanel) cg1.getChildById(0x47e3)) != null) {
                panel1.setText(GameUtil.fillTemplate("活动时间：%U 到 %U \n 活动期间您在指定商店累计消费总金额：\n%U",
                        new String[]{bd1.title, bd1.description, s1}));
            }
            LayoutGroup list1;
            if ((list1 = cg1.getListChild(0x47e4)) == null) {
                return;
            }

            IconWidget rowTemplate = (IconWidget) cg1.getChildById(0x47e5);
            if (null != list1) {
                list1.removeAllChildren();
                list1.relayout();
                if (bd1.entries != null && bd1.entries.size() > 0) {
                    for (int i = 0; i < bd1.entries.size(); i++) {
                        IconWidget row = (IconWidget) rowTemplate.copy();
                        if (null != row) {
                            RewardEntry entry = (RewardEntry) bd1.entries.elementAt(i);
                            if (null != entry) {
                                row.setTag(entry);
                                StackSlot slot1 = (StackSlot) row.findChildByTag(0x47e6);
                                if (null != slot1) {
                                    if (entry.itemCount > 0 && null != entry.item) {
                                        slot1.setData(entry.item.iconX, entry.item.iconY);
                                        slot1.setLevel(entry.item.count > 1 ? (int) entry.item.count : 0);
                                    } else {
                                        slot1.setData(UiPainter.sheet2, -entry.itemCount - 1, 0, 3);
                                    }
                                }

                                ScrollingTextWidget indexLabel;
                                if ((indexLabel = (ScrollingTextWidget) row.findChildByTag(0x47eb)) != null) {
                                    indexLabel.setText(new StringBuffer().append(i + 1).append("").toString());
                                }
                                StackSlot slot2 = (StackSlot) row.findChildByTag(0x47e8);
                                if (null != slot2) {
                                    slot2.setData(UiPainter.sheet2, -entry.kind - 1, 0, 3);
                                }
                                ScrollingTextWidget kindLabel = (ScrollingTextWidget) row.findChildByTag(0x47e7);
                                if (null != kindLabel) {
                                    kindLabel.setText("需求");
                                }
                                ScrollingTextWidget amountLabel;
                                if ((amountLabel = (ScrollingTextWidget) row.findChildByTag(0x47e9)) != null) {
                                    amountLabel.setText(new StringBuffer().append(entry.amount).append("").toString());
                                }
                                ScrollingTextWidget statusLabel = (ScrollingTextWidget) row.findChildByTag(0x47ea);
                                if (null != statusLabel) {
                                    String s4 = "未达到";
                                    if (bd1.containsFlag((byte) entry.packId)) {
                                        s4 = "不可领";
                                    } else if (entry.quality == 0) {
                                        if (entry.kind == -1 && entry.amount <= entry.groupId) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -2 && entry.amount <= entry.rowIndex) {
                                            s4 = "已领取";
                                        }
                                        if (entry.kind == -3 && entry.amount <= entry.columnIndex) {
                                            s4 = "已领取";
                                        }
                                    } else if (entry.quality == 1) {
                                        s4 = "可领取";
                                    }
                                    statusLabel.setText(s4);
                                }
                                list1.addChild(row);
                            }
                        }
                    }
                }
                list1.updateAndLayout();
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }


    // 填充棋盘视图
    public static void fillRewardView(ScreenBuilder cg1, boolean z1) {
        if (null == cg1) {
            return;
        }
        try {
            Object unused1 = null;
            Object unused2 = null;
            Object unused3 = null;
            Object unused4 = null;
            Object unused5 = null;
            LayoutGroup list1 = null;
            Object unused6 = null;
            Object unused7 = null;
            PageNavigator ce1 = cg1.getRenderer();
            if (null == ce1) {
                return;
            }

            BoardCell cell = ce1.getBoardCell();
            if (null == cell) {
                return;
            }
            if (z1) {
                Widget bs1;
                if ((bs1 = (ScrollingTextWidget) cg1.getChildById(0x4850)) != null) {
                    cell.grid[0][0] = bs1.getAbsoluteX();
                    cell.grid[0][1] = bs1.getAbsoluteY();
                }
                Widget bs2;
                if ((bs2 = (ScrollingTextWidget) cg1.getChildById(0x484a)) != null) {
                    cell.grid[1][0] = bs2.getAbsoluteX();
                    cell.grid[1][1] = bs2.getAbsoluteY();
                }
            }
            StackSlot slot1 = (StackSlot) cg1.getChildById(0x4849);
            StackSlot slot2 = (StackSlot) cg1.getChildById(0x484f);
            if (null == slot1 || null == slot2) {
                return;
            }

            ScrollingTextWidget titleLabel = (ScrollingTextWidget) cg1.getChildById(0x4845);
            if (null != titleLabel) {
                titleLabel.setText(cell.title);
            }
            ScrollTextPanel panel1 = (ScrollTextPanel) cg1.getChildById(0x484b);
            if (null != panel1) {
                panel1.setText(cell.description);
            }
            if (cell.width == 5) {
                list1 = cg1.getListChild(0x4846);
                Widget bs1 = cg1.getListChild(0x4847);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            } else if (cell.width == 7) {
                list1 = cg1.getListChild(0x4847);
                Widget bs1 = cg1.getListChild(0x4846);
                if (null != bs1) {
                    bs1.setEnabled(false);
                }
            }

            if (null != list1) {
                for (int i = 0; i < list1.getChildCount(); i++) {
                    StackSlot slot3 = (StackSlot) list1.getChild(i);
                    if (null != slot3) {
                        BoardCell cell2 = cell.cellAt(i);
                        slot3.setTag(cell2);
                        if (cell2 != null) {
                            if (cell2.done) {
                                slot3.setData(UiPainter.sheet317, cell2.tileId - 1, 0, 3);
                            } else {
                                slot3.setData(UiPainter.sheet316, cell2.tileId - 1, 0, 3);
                            }
                        }
                    }
                }
            }
            ScrollList list2;
            if ((list2 = cg1.getListChild(0x4848)) == null) {
                return;
            }

            StackSlot slot4 = (StackSlot) cg1.getChildById(0x4849);
            if (null != list2) {
                list2.removeAllChildren();
                list2.relayout();
                if (cell.cells != null && cell.cells.size() > 0) {
                    int i = 0;
                    for (int i1 = 0; i1 < cell.cells.size(); i1++) {
                        StackSlot slot5 = (StackSlot) slot4.copy();
                        StackSlot slot6 = (StackSlot) slot2.copy();
                        if (null == slot5 || null == slot6) {
                            break;
                        }
                        BoardCell cell3 = (BoardCell) cell.cells.elementAt(i1);
                        if (null != cell3) {
                            if (i >= 4) {
                                break;
                            }
                            slot5.setTag(cell3);
                            slot5.setData(UiPainter.sheet316, cell3.tileId - 1, 0, 3);
                            list2.addChild(slot5);
                            if (i < 3) {
                                list2.addChild(slot6);
                            }
                            i++;
                        }
                    }
                }
                list2.updateAndLayout();
                if (null == list2.selected) {
                    ScrollList list3 = list2;
                    list2.setIndices(0);
                }
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }


    public static void applyDisplayMode(ScreenBuilder dialog, boolean flag)
    {
    	try
    	{
    		if(dialog == null)
    			return;
    		ScrollList property = null;
    		LayoutGroup widget = dialog.container;
    		Widget component1;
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
    			ScrollList property1 = null;
    			ScrollingTextWidget label1 = null;
    			ScrollingTextWidget label2 = null;
    			property1 = (ScrollList)dialog.getChildById(21005);
    			if(property1 == null)
    				return;
    			LayoutGroup widget1 = null;
    			if(property1.selected == null)
    				property1.findChildById(0);
    			PageNavigator binder1 = dialog.getRenderer();
    			if(binder1 == null)
    				return;
    			LuckyDrawState luckyDrawState = binder1.getLuckyDrawState();
    			if(luckyDrawState == null)
    				return;
    			for(int k = 0; k < property1.getChildCount(); k++)
    			{
    				if((widget1 = (LayoutGroup)property1.getChild(k)) == null)
    					continue;
    				Unit2 unit2 = luckyDrawState.getAltRewardEntry(k);
    				widget1.setTag(unit2);
    				if((label1 = (ScrollingTextWidget)widget1.findChildByTag(21003)) != null)
    					label1.setText(unit2 == null ? "" : unit2.getName());
    				if((label2 = (ScrollingTextWidget)widget1.findChildByTag(21004)) != null)
    					label2.setText(unit2 == null ? "" : unit2.detail);
    			}

    			break;
    		}
    	}
    	catch(Exception exception) { }
    }


    public static void fillPlayerInfo(ScreenBuilder dialog)
    {
    	try {
    		if(dialog == null)
    			return;
    		ScrollList property = null;
    		ScrollingTextWidget label = null;
    		ScrollingTextWidget label1 = null;
    		property = (ScrollList)dialog.getChildById(20911);
    		if(property == null)
    			return;
    		LayoutGroup widget = null;
    		if(property.selected == null)
    			property.findChildById(0);
    		PageNavigator binder1 = dialog.getRenderer();
    		if(binder1 == null)
    			return;
    		LuckyDrawState luckyDrawState = binder1.getLuckyDrawState();
    		if(luckyDrawState == null)
    			return;
    		if((label = (ScrollingTextWidget)dialog.getChildById(20913)) != null)
    			label.setText(luckyDrawState.rewardList);
    		if((label = (ScrollingTextWidget)dialog.getChildById(20904)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.ticketNumber).append("").toString());
    		if((label = (ScrollingTextWidget)dialog.getChildById(20905)) != null)
    			if(luckyDrawState.rewardItem != null)
    				label.setRenderer(luckyDrawState.rewardItem.getDisplayText());
    			else
    				label.setText("");
    		if((label = (ScrollingTextWidget)dialog.getChildById(20906)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.prizeTier).append("").toString());
    		if((label = (ScrollingTextWidget)dialog.getChildById(20907)) != null)
    			label.setText((new StringBuffer()).append(luckyDrawState.prizePool).append("").toString());
    		for(int k = 0; k < property.getChildCount(); k++)
    		{
    			if((widget = (LayoutGroup)property.getChild(k)) == null)
    				continue;
    			Unit2 unit2 = luckyDrawState.getRewardEntry(k);
    			widget.setTag(unit2);
    			if((label = (ScrollingTextWidget)widget.findChildByTag(20909)) != null)
    				label.setText(unit2 == null ? "" : unit2.getName());
    			if((label1 = (ScrollingTextWidget)widget.findChildByTag(20910)) != null)
    				if(unit2 != null)
    					label1.setVisible(true);
    				else
    					label1.setVisible(false);
    		}

    	} catch(Exception exception) { }
    }


	public static void openPlayerMenu()
	{
    	ScreenBuilder dialog = null;
    	PageNavigator binder = null;
    	binder = PageNavigator.create(dialog = forId(208));
    	LayoutGroup widget = null;
    	if((widget = dialog.getListChild(20809)) == null)
    		return;
    	binder.setPageSize(widget.getChildCount());
    	binder.setSubject(new Unit2());
    	binder.reload();
    	dialog.layout();
    	dialog.context = ActionHandler.getInstance();
    	fillPlayerDetail(dialog, true);
    	push(dialog);
	}


	public static void fillPlayerDetail(ScreenBuilder dialog, boolean flag)
	{
		try
		{
			Unit2 player2 = GameActions.player;
			if(dialog == null || player2 == null)
				return;
			PageNavigator binder = null;
			binder = dialog.getRenderer();
			if(binder == null)
				return;
			Unit2 unit2 = null;
			unit2 = binder.getUnitHandler();
			if(unit2 == null)
				return;
			ScrollingTextWidget label = null;
			if((label = (ScrollingTextWidget)dialog.getChildById(11304)) != null && player2.getLevel() < 40)
				label.setText("\u6211\u8981\u62DC\u5E08");
			if((label = (ScrollingTextWidget)dialog.getChildById(20801)) != null)
				label.setText(flag ? "\u804C\u4E1A" : unit2.getLevelChoiceName());
			if((label = (ScrollingTextWidget)dialog.getChildById(20803)) != null)
				label.setText(unit2.getOnlineChoiceName());
			ScrollList property = null;
			if((property = dialog.getListChild(20809)) == null)
				return;
			LayoutGroup widget = null;
			if(property.selected == null)
				property.findChildById(0);
			if(flag)
				return;
			for(int i = 0; i < property.getChildCount(); i++)
			{
				if((widget = (LayoutGroup)property.getChild(i)) == null)
					continue;
				Unit2 unit2_1 = unit2.getApprentice(i);
				widget.setTag(unit2_1);
				String s = "";
				if(unit2_1 != null)
				{
					String s1 = TextTable.getText(177);
					s1 = GameUtil.fillPlaceholder(s1, (new StringBuffer()).append(unit2_1.getLevel()).append("").toString());
					s1 = (new StringBuffer()).append(s1).append(GameTables.formatDuration(unit2_1.getDuration())).toString();
					s = s1;
				}
				ScrollingTextWidget label1 = (ScrollingTextWidget)widget.findChildByTag(20806);
				ScrollingTextWidget label2 = (ScrollingTextWidget)widget.findChildByTag(20808);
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
						label1.setRating(unit2_1.getStance(), 16384);
						if(Util.hasBit(1, unit2_1.flags4))
							label1.setStatusIcon((byte)6, 8192);
						s2 = unit2_1.getName();
						if(!unit2_1.hasState(1))
                        {
                            label1.setVisible(false);
                            if(label2 != null)
                            {
                                label2.setVisible(true);
                                label2.setRating(unit2_1.getStance(), 16384);
                                if(Util.hasBit(1, unit2_1.flags4))
                                    label2.setStatusIcon((byte)6, 8192);
                            }
                        }
					}
					label1.setText(s2);
					if(label2 != null)
						label2.setText(s2);
				}
				if((label = (ScrollingTextWidget)widget.findChildByTag(20807)) != null)
                    label.setText(unit2_1 == null ? "" : s);
			}

		}
		catch(Exception exception) { }
	}


	public static void openSubmenu(byte byte0, ScreenBuilder dialog)
	{
		PageNavigator binder = null;
		ScreenBuilder dialog1 = null;
		dialog1 = forId(60);
		binder = new PageNavigator(dialog1);
		dialog1.context = ActionHandler.getInstance();
		dialog1.kind = byte0;
		dialog1.parent = dialog;
		dialog1.layout();
		ScrollList property = null;
		if((property = dialog1.getListChild(240)) == null)
			return;
		property.detachChildren();
		LayoutGroup widget = dialog1.getListChild(6001);
		if(widget == null)
			return;
		binder.setPageSize(widget.getChildCount());
		fillItemList(dialog1, null, true);
		push(dialog1);
	}


	public static void refreshList(ScreenBuilder dialog, Vector vector)
	{
		fillItemList(dialog, vector, false);
	}


	public static void initList(ScreenBuilder dialog)
	{
		fillItemList(dialog, null, true);
	}


	private static void fillItemList(ScreenBuilder dialog, Vector vector, boolean flag)
	{
		try
		{
			if(dialog == null)
				return;
			PageNavigator binder = null;
			binder = (PageNavigator)dialog.data;
			if(binder == null)
				return;
			ScrollList property = null;
			if((property = dialog.getListChild(240)) == null)
				return;
			if(property.selected == null)
				property.findChildById(0);
			String as1[] = TextTable.names;
			property.setItems(as1, null, -1);
			property.updateNavButtons(dialog);
			String s1;
			if(Util.isEmpty(s1 = ((ScrollingTextWidget)property.selected).getText()))
				return;
			if(flag)
			{
				Widget component = dialog.getChildById(6005);
				if(component != null)
					component.setVisible(s1.equals(TextTable.getText(126)));
				if(s1.equals(TextTable.getText(145)))
				{
					binder.setFlag(true, 2);
					binder.setChatMessage(ChatMessage.DEFAULT);
				} else
				{
					binder.setFlag(false, 2);
					binder.setFlag(false, 4);
				}
				binder.reload();
				return;
			}
			ScrollList property1 = null;
			if((property1 = dialog.getListChild(6001)) == null)
				return;
			if(property1.selected == null)
				property1.findChildById(0);
			boolean flag1 = s1.equals(TextTable.getText(145));
			int i = property1.getChildCount();
			for(int j = 0; j < i; j++)
			{
				Unit2 unit2 = null;
				// Entries flagged with bit 64 are only listed on the tab of string 145
				if(!Util.isOutOfRange(j, vector) && (unit2 = (Unit2)vector.elementAt(j)) != null && unit2.hasBits(64) && !flag1)
					unit2 = null;
				LayoutGroup itemRow = null;
				if((itemRow = (LayoutGroup)property1.getChild(j)) == null)
					continue;
				itemRow.setTag(unit2);
				ScrollingTextWidget label1 = (ScrollingTextWidget)itemRow.findChildByTag(6002);
				ScrollingTextWidget label3 = (ScrollingTextWidget)itemRow.findChildByTag(6006);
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
						label1.setRating(unit2.getStance(), 16384);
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
								label1.setRating(unit2.getStance(), 16384);
							s2 = ((Unit2)unit2).getDisplayName(true);
							if(!unit2.hasState(1))
                            {
                                label1.setVisible(false);
                                if(label3 != null)
                                {
                                    label3.setVisible(true);
                                    label3.setRating(unit2.getStance(), 16384);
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
						if(!Util.isEmpty(s3))
							flag2 = true;
					}
					if(flag2)
					{
						label1.setRenderer(ColorText.wrapColor(s2, 0xffff00));
					} else
					{
						label1.setRenderer(s2);
					}
					if(label3 != null)
						label3.setText(s2);
				}
				ScrollingTextWidget label2 = (ScrollingTextWidget)itemRow.findChildByTag(6003);
				if(label2 != null)
					label2.setVisible(unit2 != null);
				ScrollingTextWidget label4 = (ScrollingTextWidget)itemRow.findChildByTag(6004);
				if(label4 != null)
					label4.setVisible(unit2 != null);
			}

		}
		catch(Exception exception) { }
	}


	public static void openRoleView(Hero unit2, int i)
	{
		ScreenBuilder dialog = null;
		dialog = forId(72);
		dialog.data = unit2;
		dialog.context = ActionHandler.getInstance();
		dialog.layout();
		dialog.container.addListener(new Tooltip(MainCanvas.screenWidth / 3 << 1, 2, true));
		fillRoleDetail(dialog, true, i);
		push(dialog);
	}


	public static void refreshRoleView(ScreenBuilder dialog)
	{
		fillRoleDetail(dialog, false, -1);
	}


	private static void fillRoleDetail(ScreenBuilder dialog, boolean flag, int i)
	{
		try
		{
			if(dialog == null)
				return;
			Unit2 unit2 = null;
			unit2 = (Unit2)dialog.data;
			if(unit2 == null)
				return;
			ScrollList property = null;
			if((property = dialog.getListChild(30)) == null)
				return;
			if(flag)
			{
				ScrollingTextWidget label = null;
				if((label = (ScrollingTextWidget)dialog.getChildById(7202)) != null)
					label.setText((new StringBuffer()).append(unit2.getName()).append(unit2.getLabelText(true)).toString());
				if((label = (ScrollingTextWidget)dialog.getChildById(7203)) != null)
					label.setText((new StringBuffer()).append(unit2.getLevel()).append("").toString());
				if((label = (ScrollingTextWidget)dialog.getChildById(7204)) != null)
					label.setText(GameTables.formatDuration(unit2.getDuration()));
				if((label = (ScrollingTextWidget)dialog.getChildById(7205)) != null)
					label.setText(Util.isEmpty(unit2.nickname) ? "\u65E0" : unit2.nickname);
				if((label = (ScrollingTextWidget)dialog.getChildById(7206)) != null)
					label.setText(unit2.remark);
				if((label = (ScrollingTextWidget)dialog.getChildById(7207)) != null)
				{
					String s3 = unit2.getTitle();
					if(Util.isEmpty(s3))
						s3 = "\u65E0";
					label.setText(s3);
				}
				if((label = (ScrollingTextWidget)dialog.getChildById(7208)) != null)
					label.setText(unit2.getWinRate());
				if((label = (ScrollingTextWidget)dialog.getChildById(7209)) != null)
					label.setText((new StringBuffer()).append(unit2.manaA).append("").toString());
				if((label = (ScrollingTextWidget)dialog.getChildById(7211)) != null)
				{
					String s4 = unit2.getSkillName();
					if(Util.isEmpty(s4))
						s4 = "\u65E0";
					label.setText(s4);
				}
				if((label = (ScrollingTextWidget)dialog.getChildById(7212)) != null)
				{
					String s5 = TextTable.getText(177);
					s5 = GameUtil.fillPlaceholder(s5, (new StringBuffer()).append(unit2.getLevel()).append("").toString());
					s5 = (new StringBuffer()).append(s5).append(GameTables.formatDuration(unit2.getDuration())).toString();
					label.setText(s5);
				}
				if((label = (ScrollingTextWidget)dialog.getChildById(7213)) != null)
				{
					String s6 = GameUtil.fillPlaceholder(TextTable.getText(177), (new StringBuffer()).append(unit2.getTotal()).append("").toString());
					label.setText(s6);
				}
				AvatarView listItem = null;
				if((listItem = (AvatarView)dialog.getChildById(33)) != null)
				{
					Sprite portrait = unit2.getGraphic();
					portrait = Sprite.copyWithOverlay(portrait, true);
					listItem.setAnimation(portrait);
				}
				applyUnitList(dialog, unit2.country);
				if(property.selected == null)
					property.findChildById(0);
				LayoutGroup widget1 = null;
				if((widget1 = dialog.getListChild(7210)) != null)
				{
					Vector vector = Unit2.listActions(unit2, i);
					Widget button = null;
					for(int j = 0; j < widget1.getChildCount(); j++)
					{
						(button = (ScrollingTextWidget)widget1.getChild(j)).setVisible(false);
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
								((ScrollingTextWidget)button).setText(s);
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
				if((component = dialog.container.getChild(0)) instanceof Tooltip)
				{
					Tooltip session = (Tooltip)component;
					Widget selected;
					if((selected = property.selected) == null)
						return;
					GameItem item2 = null;
					String s1 = null;
					item2 = (GameItem)selected.getTag();
					s1 = item2 != null ? item2.describeFull(unit2, session.getParam(8), true) : null;
					openPopup(s1);
				}
			} else
			{
				Object component1;
				if((component1 = dialog.container.getChild(0)) == null || !(component1 instanceof SelectionFrame))
					return;
				Widget selected = property.getChild(property.selectedIndex);
				((SelectionFrame)component1).layoutFrom(selected);
			}
		}
		catch(Exception exception) { }
	}


	public static void refreshQueryButton(ScreenBuilder dialog)
	{
		if(dialog == null)
			return;
		Unit2 unit2 = null;
		unit2 = (Unit2)dialog.data;
		if(unit2 == null)
			return;
		ScrollingTextWidget label = null;
		if((label = (ScrollingTextWidget)dialog.getChildById(11316)) != null)
		{
			if(dialog.hasFlag(8192))
				label.setText("\u5173\u95ED\u67E5\u8BE2");
			else
				label.setText("\u67E5\u8BE2");
			applyUnitList(dialog, unit2.country);
		}
	}


	public static void fillSelectedList(ScreenBuilder dialog, boolean flag)
	{
		try
		{
			if(dialog == null)
				return;
			PageNavigator binder = null;
			binder = dialog.getRenderer();
			if(binder == null)
				return;
			Vector vector = null;
			if((vector = (Vector)binder.data) == null || vector.size() <= 0)
				return;
			ScrollList property = null;
			if((property = dialog.getListChild(15401)) == null)
				return;
			if(property.selected == null)
				property.findChildById(0);
			LayoutGroup widget = null;
			Unit2 unit2 = null;
			if(flag)
			{
				// Move the hosting unit to the front of the list
				for(int i = 0; i < vector.size(); i++)
				{
					if((unit2 = (Unit2)vector.elementAt(i)) == null || !unit2.isHostingUnit())
						continue;
					vector.removeElement(unit2);
					vector.insertElementAt(unit2, 0);
					break;
				}

				for(int j = 0; j < property.getChildCount(); j++)
				{
					unit2 = null;
					if(!Util.isOutOfRange(j, vector))
						unit2 = (Unit2)vector.elementAt(j);
					(widget = (LayoutGroup)property.getChild(j)).setTag(unit2);
					fillDetail(widget, unit2, -1);
				}

			}
			widget = (LayoutGroup)dialog.getChildById(15403);
			unit2 = (Unit2)property.selected.getTag();
			fillDetail(widget, unit2, -1);
		}
		catch(Exception exception) { }
	}


	public static void openNearbyPlayers(int i)
	{
		if(GameActions.activeActors.size() <= 0)
		{
			String s = "\u9644\u8FD1\u6CA1\u6709\u5176\u4ED6\u73A9\u5BB6\uFF01";
			String s1 = "\u5468\u56F4\u73A9\u5BB6";
			openWindowWithFlag("\u5468\u56F4\u73A9\u5BB6", s, true);
			return;
		}
		ScreenBuilder dialog = null;
		PageNavigator binder = null;
		dialog = forId(73);
		binder = new PageNavigator(dialog);
		binder.setFlag(true, 2);
		binder.setFlag(true, 4);
		binder.mode = 0;
		dialog.context = ActionHandler.getInstance();
		dialog.layout();
		LayoutGroup widget = null;
		if((widget = dialog.getListChild(7302)) == null)
			return;
		binder.setPageSize(widget.getChildCount());
		ScrollList property = null;
		if((property = dialog.getListChild(240)) != null)
			property.findChildById(i);
		refreshPlayerRows(dialog, null, true);
		push(dialog);
	}


	public static void refreshNearbyPlayers(ScreenBuilder dialog)
	{
		refreshPlayerRows(dialog, null, true);
	}


	public static void updateNearbyPlayers(ScreenBuilder dialog, Vector vector)
	{
		refreshPlayerRows(dialog, vector, false);
	}

	/**父控件 */


    public static void applyBattleLayout(ScreenBuilder dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            TeamDungeon wnd = renderer.getTeamDungeon();
            if (wnd == null) {
                return;
            }
            ScrollList monster = dlg.getListChild(20001);

            if (update && monster != null) {
                if (monster.selected == null) monster.findChildById(0);
                wnd.teamRects = new int[monster.getChildCount()][4];
                for (int i = 0; i < monster.getChildCount(); i++) {
                    Widget mview = monster.getChild(i);
                    if (mview != null) {
                        wnd.teamRects[i][0] = mview.getWidth();
                        wnd.teamRects[i][1] = mview.getHeight();
                        wnd.teamRects[i][2] = mview.getLayoutWidth();
                        wnd.teamRects[i][3] = mview.getTop();
                    }
                }

                Widget comp;
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20004)) != null) {
                    wnd.textRects[0][0] = comp.getWidth();
                    wnd.textRects[0][1] = comp.getHeight();
                }
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20005)) != null) {
                    wnd.textRects[1][0] = comp.getWidth();
                    wnd.textRects[1][1] = comp.getHeight();
                }
                if ((comp = (ScrollingTextWidget) dlg.getChildById(20006)) != null) {
                    wnd.textRects[2][0] = comp.getWidth();
                    wnd.textRects[2][1] = comp.getHeight();
                }

                for (int i = 0; i < monster.getChildCount(); i++) {
                    if ((comp = (StackSlot)monster.getChild(i)) != null) {
                        Stats mg = wnd.getArmy(i);
                        if (mg != null) {
                            mg.variant = (byte)i;
                            comp.setTag(mg);
                            comp.setVisible(true);
                        } else {
                            comp.setVisible(false);
                        }
                    }
                }
            }
            if (monster != null) {
                for (int i = 0; i < monster.getChildCount(); i++) {
                    StackSlot indicator = (StackSlot)monster.getChild(i);
                    if (indicator == null) {
                        continue;
                    }
                    Stats mg = (Stats) indicator.getTag();

                    indicator.setData(wnd.resources,
                                mg == null ? 4 :
                                (mg.health > 0 ? (mg.flags <= 30 ? 3
                                                         : (mg.flags <= 40 ? 2
                            : (mg.flags <= 50 ? 1 : 0))) : 4), 0, 3);
                }
            }
        } catch (Exception e) {
        }
    }


    public static void applyStatBars(ScreenBuilder dlg, boolean update) {
        if (dlg == null) {
            return;
        }
        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return;
            }
            SiegeBattle fortress = renderer.getSiegeBattle();
            if (fortress == null) {
                return;
            }
            Widget comp;
            if ((comp = (GaugeBar) dlg.getChildById(12005)) != null) {
                ((GaugeBar) comp).setValues(fortress.max1, fortress.value1);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12006)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.max1 - fortress.value1) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12007)) != null) {
                ((GaugeBar) comp).setValues(fortress.max2, fortress.value2);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12008)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.max2 - fortress.value2) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12009)) != null) {
                ((GaugeBar) comp).setValues(fortress.max3, fortress.value3);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12010)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.max3 - fortress.value3) + "");
            }
            if ((comp = (GaugeBar) dlg.getChildById(12011)) != null) {
                ((GaugeBar) comp).setValues(fortress.max4, fortress.value4);
            }
            if ((comp = (ScrollingTextWidget) dlg.getChildById(12012)) != null) {
                ((ScrollingTextWidget) comp).setText((fortress.max4 - fortress.value4) + "");
            }

            ScrollList monsters = dlg.getListChild(12001);
            if (update && monsters != null) {
                if (monsters.selected == null) 
                	monsters.findChildById(0);
                fortress.zones = new int[monsters.getChildCount()][4];
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget cmp = monsters.getChild(i);
                    if (cmp != null) {
                        fortress.zones[i][0] = cmp.getWidth();
                        fortress.zones[i][1] = cmp.getHeight();
                        fortress.zones[i][2] = cmp.getLayoutWidth();
                        fortress.zones[i][3] = cmp.getTop();
                    }
                }

                if ((comp = (ScrollingTextWidget) dlg.getChildById(12004)) != null) {
                    fortress.labelPositions[0][0] = comp.getWidth();
                    fortress.labelPositions[0][1] = comp.getHeight();
                }
            }

            if (monsters != null) {
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget pos = (StackSlot) monsters.getChild(i);
                    if (pos == null) {
                        continue;
                    }
                    Stats mg = fortress.getEnemy(i);
                    if (mg != null) {
                        pos.setTag(mg);
                        pos.setVisible(true);
                    } else {
                        pos.setVisible(false);
                    }
                }
                for (int i = 0; i < monsters.getChildCount(); i++) {
                    Widget cmp = monsters.getChild(i);
                    if (cmp == null) {
                        continue;
                    }
                    Stats mg = (Stats) ( (StackSlot) cmp).
                            getTag();

                    if (mg == null || mg.health <= 0) {
                        ( (StackSlot) cmp).setData(fortress.assets, 4, 0, 3);
                    } else {
                        ( (StackSlot) cmp).setData(fortress.assets, mg.flags, 0, 3);
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    public static boolean applyFormationLayout(ScreenBuilder dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }
            ScrollList monster = dlg.getListChild(13001);
            if (updateLayout) {
                // 记录各阵位控件的位置和大小
                if (monster != null && monster.selected == null)
                	monster.findChildById(0);
                for (int i = 0; monster != null && i < monster.getChildCount(); i++) {
                    Widget mview = monster.getChild(i);
                    if (mview == null) {
                        continue;
                    }
                    int pos = mview.getExtraValue() - 1;
                    if (pos < 0 || pos >= 12) {
                        continue;
                    }
                    wnd.fortressRects[pos][0] = mview.getWidth();
                    wnd.fortressRects[pos][1] = mview.getHeight();
                    wnd.fortressRects[pos][2] = mview.getLayoutWidth();
                    wnd.fortressRects[pos][3] = mview.getTop();
                }

                Widget htd;
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13005)) != null) {
                    wnd.textPositions[0][0] = htd.getWidth() + 2;
                    wnd.textPositions[0][1] = htd.getHeight() + 2;
                }
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13006)) != null) {
                    wnd.textPositions[1][0] = htd.getWidth();
                    wnd.textPositions[1][1] = htd.getHeight();
                }
                if ((htd = (ScrollingTextWidget) dlg.getChildById(13007)) != null) {
                    wnd.textPositions[2][0] = htd.getWidth();
                    wnd.textPositions[2][1] = htd.getHeight();
                }
            }

            if (monster != null && wnd.fortresses != null) {
                // 按阵位状态选择图标帧
                for (int i = 0; i < monster.getChildCount(); i++) {
                    StackSlot icon = (StackSlot) monster.getChild(i);
                    if (icon == null) {
                        continue;
                    }
                    int pos = icon.getExtraValue() - 1;

                    int angle;
                    UnitStats fortr = wnd.findFortress(pos);
                    if (fortr == null || fortr.isDestroyed()) {
                        angle = 4;
                    } else if (pos == 0) {
                        angle = 0;
                    } else if (pos == 6) {
                        angle = 11;
                    } else if (!wnd.hasAlly(pos)) {
                        angle = 5;
                    } else {
                        boolean var = wnd.hasState(2);
                        boolean isSelf = WarBattle.isAttackPosition(pos);

                        if (!var && isSelf) {
                            angle = 3;
                        } else if (var && !isSelf) {
                            angle = 3;
                        } else {
                            switch (pos) {
                                case 1:
                                case 2:
                                case 7:
                                case 8:
                                    angle = 1;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 9:
                                case 10:
                                case 11:
                                    angle = 2;
                                    break;
                                default:
                                    angle = 4;
                                    break;
                            }
                        }
                    }
                    icon.setData(wnd.images, angle, 0, 3);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    public static void sendDispatchOrder(WarBattle registry, byte
                                         battleType, int enemyCount,
                                         int battleMode) {
        if (registry == null) {
            return;
        }
        ScreenBuilder dlg = forId(131);

        dlg.context = ActionHandler.getInstance();

        dlg.layout();
        dlg.kind = battleType;
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.mode = -1;

        renderer.subMode = enemyCount;
        renderer.setWarBattle(registry);

        LayoutGroup previewContainer;
        if ( (previewContainer = dlg.getListChild(13104)) != null) {
            renderer.setPageSize(previewContainer.getChildCount());
        }

        ScrollList offenseMap = dlg.getListChild(13110);
        if (offenseMap == null) {
            return;
        }
        Widget offenseBtn;
        if ( (offenseBtn = offenseMap.findChildByTag(battleMode)) != null) {
            offenseMap.setSelected(offenseBtn);
        } else {
            offenseMap.findChildById(0);
        }
        refreshMemberList(dlg, true);

        push(dlg);
    }


    public static boolean refreshMemberList(ScreenBuilder dlg, boolean updateLayout) {
        if (dlg == null) {
            return false;
        }

        try {
            short battleType = dlg.kind;

            PageNavigator renderer = dlg.getRenderer();
            if (renderer == null) {
                return false;
            }
            WarBattle wnd = renderer.getWarBattle();
            if (wnd == null) {
                return false;
            }

            ScrollList offenseOptions = dlg.getListChild(13110);
            if (offenseOptions == null) {
                return false;
            }
            if (offenseOptions.selected == null) {
                // 默认选中第一个
                offenseOptions.findChildById(0);
            }
            int offenseMode = offenseOptions.selected.getExtraValue();

            if (updateLayout) {
                ScrollingTextWidget stanceLabel = (ScrollingTextWidget) dlg.
                                        getChildById(13102);
                ScrollingTextWidget stanceBtn = (ScrollingTextWidget) dlg.
                                        getChildById(13103);
                if (offenseMode == 13111) {
                    if (battleType == 0) {
                        UnitStats fortr = wnd.findFortress(
                                renderer.subMode);
                        if (stanceLabel != null) {
                            if (fortr != null) {
                                stanceLabel.setText(
                                        GameUtil.
                                        fillTemplate("%U  耐久度:%U",
                                                     new String[] {
                                             fortr.name,
                                             fortr.hp + ""}));
                            }
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("加入军队");
                            dlg.addChildWithId(stanceBtn, 30050);
                        }
                        renderer.mode = renderer.subMode;
                    } else if (battleType == 1) {
                        if (stanceLabel != null) {
                            stanceLabel.setText("");
                        }
                        if (stanceBtn != null) {
                            stanceBtn.setVisible(true);
                            stanceBtn.setText("筛选");
                            dlg.addChildWithId(stanceBtn, 30058);
                        }
                        renderer.mode = -2;
                    }
                } else if (offenseMode == 13112) {
                    if (stanceLabel != null) {
                        stanceLabel.setText("预备军加入出战军后才可战斗！");
                    }
                    if (stanceBtn != null) {
                        stanceBtn.setVisible(false);
                    }
                    renderer.mode = -1;
                }
                renderer.reload();
                return true;
            }

            ScrollingTextWidget titleWidget;
            if (battleType == 1 &&
                (titleWidget = (ScrollingTextWidget) dlg.getChildById(30058)) != null) {
                titleWidget.setText(renderer.mode < 0 ?
                        "筛选" :
                        WarBattle.getPositionName(renderer.mode, true));
            }

            ScrollList ownerContactList = dlg.getListChild(13104);
            if (ownerContactList == null) {
                return false;
            }

            if (ownerContactList.selected == null) {
                // 默认选中第一个
                ownerContactList.findChildById(0);
            }

            for (int i = 0; i < ownerContactList.getChildCount(); ++i) {
                LayoutGroup itemView = (LayoutGroup)
                                                       ownerContactList.getChild(i);
                if (itemView == null) {
                    continue;
                }

                // 取出武将数据
                Roster general;
                if (wnd.roster == null ||
                    wnd.roster.isEmpty()) {
                    general = null;
                } else {
                    if (i >= 0 && i < wnd.roster.size()) {
                        general = (Roster) wnd.
                                      roster.elementAt(
                                i);

                        if (general != null
                                && Util.hasFlag(1, general.flags)) {
                            general = null;
                        }
                    } else {
                        general = null;
                    }
                }

                itemView.setTag(general);

                // 名字和等级
                ScrollingTextWidget nameTxt;
                if ( (nameTxt = (ScrollingTextWidget) itemView.findChildByTag(13106)) !=
                    null) {
                    nameTxt.setVisible(false);
                    if (general != null) {
                        {
                            Roster g = general;
                            String text = GameUtil.
                                    fillTemplate("【%U人】%U",
                                    new String[] {
                                    g.getTroops() + "",
                                    g.getName()});

                            if (g.position >= 0) {
                                text = "【" +
                                              WarBattle.
                                              getPositionName(
                                        g.position, true) +
                                              "】" +
                                              text;
                            }

                            // 设置颜色
                            if (general.isHighlighted()) {
                                text = ColorText.
                                        wrapColor(text, 0x00FF00);
                            }
                            nameTxt.setVisible(true);
                            nameTxt.setRenderer(text);
                        }
                    }
                }

                // 更新按钮
                Vector labels = new Vector();
                Vector actions = new Vector();
                Roster.buildMenu(general, labels, actions,
                                  offenseMode, false);

                ScrollingTextWidget cmd1;
                if ( (cmd1 = (ScrollingTextWidget)
                           itemView.
                           findChild(13107)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(0);
                    }
                    cmd1.setText(text);
                    cmd1.setVisible(text != null);
                }

                ScrollingTextWidget cmd2;
                if ( (cmd2 = (ScrollingTextWidget)
                           itemView.
                           findChild(13108)) != null) {
                    String text = null;
                    if (!labels.isEmpty()) {
                        text = (String) labels.elementAt(1);
                    }
                    cmd2.setText(text);
                    cmd2.setVisible(text != null);
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    public static void showUnitDetails(ScreenBuilder parent, WarBattle registry,
                                       int position) {
        if (registry == null) {
            return;
        }
        UnitStats fortress = registry.findFortress(position);
        if (fortress == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        boolean isInEnemySide = registry.isOpposingSide(position);
        String describ = isInEnemySide ? "进攻" : "驻守";
        Util.addOption(labels, describ + WarBattle.getPositionName(position, false),
                            actions, 30050);

        String btnLabel = (WarBattle.canManage(
                GameActions.team)) ?
                                "管理军队" : "查看军队";
        Util.addOption(labels, btnLabel, actions, 30069);

        //返回
        Util.addOption(labels, TextTable.getText(4), actions,
                                 -1);

        UnitStats fortr = fortress;
        StringBuffer sb = new StringBuffer();

        sb.append(GameUtil.
                  fillTemplate("(%U级)\n耐久度：%U\n军队：%U\n士兵：%U\n",
                               new String[] {fortr.level + "",
                               fortr.hp +
                               "",
                               fortr.rank +
                               "",
                               fortr.kind +
                               ""}));

        // 要塞效果说明
        WarBattle battle = MainCanvas.currentBattle;
        String effectText;
        if (battle == null) {
            effectText = "";
        } else {
            StringBuffer effects = new StringBuffer();
            if (fortr.selfEffectId != 0 && fortr.selfEffectValue != 0) {
                effects.append(ColorText.wrapColor(GameTables.describeEffect(fortr.selfEffectId, fortr.selfEffectValue),
                        fortr.selfEffectValue > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (fortr.selfEffect2Id != 0 && fortr.selfEffect2Value != 0) {
                effects.append(ColorText.wrapColor(GameTables.describeEffect(fortr.selfEffect2Id, fortr.selfEffect2Value),
                        fortr.selfEffect2Value > 0 ? 0x00FF00 : 0xFF0000) + "  ");
            }
            if (Util.isEmpty(effects.toString())) {
                effectText = "";
            } else {
                String side = battle.isOpposingSide(fortr.type) ? "敌方" : "我方";
                effectText = GameUtil.fillTemplate("在%U的%U下，你的%U",
                        new String[] {side, WarBattle.getPositionName(fortr.type, false), effects.toString()});
            }
        }
        sb.append(effectText);

        ScreenBuilder.createTitledMenu(sb.toString()
                                     , Util.toStringArray(
                labels)
                                     , actions,
                                     ActionHandler.getInstance(),
                                     (byte) 19,
                                     parent);
    }




    public static void showCommandInfo(ScreenBuilder parent, Roster general) {
        if (parent == null || general == null) {
            return;
        }

        Vector labels = new Vector();
        Vector actions = new Vector();

        // stance info
        int stance = 13111;
        ScrollList offenseMap = parent.getListChild(13110);
        if (offenseMap != null && offenseMap.selected != null) {
            stance = offenseMap.selected.getExtraValue();
        }
        Roster.buildMenu(general, labels, actions, stance, true);

        //返回
        Util.addOption(labels, TextTable.getText(4), actions,
                                 -1);

        String[] content = Util.toStringArray(labels);

        ScreenBuilder.createSimpleItem(content, actions, -1
                                   , ActionHandler.getInstance(),
                                   (short) 27,
                                   parent);
    }


    public static void showWarMenu(ScreenBuilder dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        Util.addOption(labels, "视察战况", actions, 30059);
        Util.addOption(labels, "战场军队", actions, 30053);
        Util.addOption(labels, "军事谋略", actions, 30061);
        Util.addOption(labels, "战场排行", actions, 30054);
        Util.addOption(labels, "国家信息", actions, 30070);
        Util.addOption(labels, TextTable.getText(4), actions, -1);
        String[] content = Util.toStringArray(labels);
        ScreenBuilder.createSimpleItem(content, actions, -1, ActionHandler.getInstance(),
                                           (short) 26,
                                           dlg);
    }


    // 过滤列表
    public static void showFilterMenu(ScreenBuilder dlg) {
        Vector labels = new Vector();
        Vector actions = new Vector();

        labels.addElement("全部");
        actions.addElement(new Integer(-2));
        for (int i = 0; i < 12; i++) {
            labels.addElement(WarBattle.getPositionName(i, true));
            actions.addElement(new Integer(i));
        }

        labels.addElement(TextTable.getText(4));
        actions.addElement(null);
        String[] content = Util.toStringArray(labels);
        ScreenBuilder.createSimpleItem(content, actions, -1, ActionHandler.getInstance(),
                                           (short) 28,
                                           dlg);
    }


    public static void sendTeamFormation(WarBattle registry) {
        if (!GameActions.team.isActive()) {
            ScreenBuilder.openPopup("你还没有开始组队呢，军队中只有你一人！");
            return;
        }

        ScreenBuilder dlg = ScreenBuilder.forId(133);

        // 设置battle对象
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.setWarBattle(registry);

        dlg.context = ActionHandler.getInstance();

        dlg.layout();

        // 设置武将状态
        if (dlg != null) {
            try {
                ScrollList pioContainer = dlg.getListChild(13301);
                if (pioContainer != null) {
                    if (pioContainer.selected == null) pioContainer.findChildById(0);
                    Vector piolist = GameActions.getPlayers(7);
                    for (int i = 0; i < pioContainer.getChildCount(); ++i) {
                        Unit2 pio = null;
                        if (!Util.isOutOfRange(i,
                             piolist)) {
                            int slot = i;
                            pio = (Unit2)
                                      piolist.elementAt(
                                             slot);
                        }
                        LayoutGroup widget = (LayoutGroup)
                                                   pioContainer.getChild(i);
                        widget.setTag(pio);
                        ScreenBuilder.fillDetail(widget, pio, 5);
                    }
                }
            } catch (Exception e) {
            }
        }

        // 显示窗口
        ScreenBuilder.push(dlg);
    }


    public static void sendCommanderOrder(WarBattle registry, Roster general, ScreenBuilder dlg) {
        if (!SecurityQuestion.verifyLock()) {
            return;
        }
        if (registry == null || general == null) {
            return;
        }

        ScreenBuilder cmDlg = ScreenBuilder.forId(132);

        // 设置里面的内容
        cmDlg.parent = dlg;
        PageNavigator renderer = PageNavigator.create(cmDlg);
        renderer.setWarBattle(registry);
        renderer.setArmy(general);

        // 其余数据
        cmDlg.context = ActionHandler.getInstance();

        cmDlg.layout();

        ScrollList tlv = cmDlg.getListChild(13201);
        if (tlv != null) {
            tlv.findChildById(0);
        }

        // 显示到外面
        ScreenBuilder.push(cmDlg);
    }


    /**
     * 向服务器请求战场计谋列表，成功后显示计谋列表窗口
     * @param registry WarBattle
     */
    public static void requestStrategyList(WarBattle registry) {
        if (registry == null) {
            return;
        }


        // 发送请求
        boolean valid = true;
        if (registry == null) {
            valid = false;
        } else if (!PacketBuilder.sendRequest(PacketBuilder.
                newRequest())) {
            valid = false;
        } else {
            PacketBuffer packet = PacketBuilder.readResponse();
            if (packet == null) {
                valid = false;
            } else {
                packet.readByte();
                packet.readShort();
                packet.readShort();
                registry.selection = packet.readShort() ;
                short eh;
                eh = (short) packet.readByte();
                registry.entryList = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.entryList.addElement(UnitCard.parse(packet));
                }

                eh = (short) packet.readByte();
                registry.recordList = new Vector();
                for (short l = 0; l < eh; l++) {
                    registry.recordList.addElement(UnitCard.parse(packet));
                }
                valid = true;
            }
        }

        if (!valid) {
            ScreenBuilder.openPopup("获取战场计谋列表出错");
            return;
        }
        ScreenBuilder dlg;
        dlg = ScreenBuilder.forId(135);

        // 计谋列表
        PageNavigator renderer = PageNavigator.create(dlg);
        renderer.setWarBattle(registry);

        dlg.context = ActionHandler.getInstance();
        dlg.layout();

        if (dlg != null) {
            try {
                PageNavigator renderer1 = dlg.getRenderer();
                WarBattle wnd;
                ScrollList container;
                if (renderer1 != null
                        && (wnd = renderer1.getWarBattle()) != null
                        && (container = dlg.getListChild(13501)) != null) {
                    container.removeAllChildren();

                    LayoutGroup wnd2;
                    ScrollingTextWidget lbl_number;
                    if ( (wnd2 = (LayoutGroup) dlg.getChildById(13502)) != null
                            && (lbl_number = (ScrollingTextWidget) dlg.getChildById(13506)) != null) {
                        ScreenBuilder.fillList(wnd.entryList,
                                       container, wnd2,
                                       lbl_number,
                                       GameUtil.fillPlaceholder("指令%U", "1"));
                        ScreenBuilder.fillList(wnd.recordList,
                                       container, wnd2,
                                       lbl_number,
                                       GameUtil.fillPlaceholder("指令%U", "2"));

                        if (container.selected == null) {
                            // 默认选中第一个
                            container.findChildById(0);
                        }
                        container.refresh();
                    }
                }
            } catch (Exception e) {
            }
        }

        ScreenBuilder.push(dlg);
    }
}
