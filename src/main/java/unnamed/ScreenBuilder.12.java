package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScreenBuilder {
	private static int[][] indexTable;
	private static String[] labels;
	private static String[] names;
	private int status;
	short kind = -1;
	private static Vector pending;		// all active screens
	private int index = 0;
	private Widget root;
	private ScreenBuilder parent;
	private ScreenBuilder child;
	private Vector items = new Vector<>();
	private Component focused;
	private ResourceSet context;
	private Object userData;
	private Widget container;
	private int offsetX;
	private int offsetY;
	private static short currentId;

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
					Backdrop.paintBackground(g);
	
				screen.paint(g);
			}
		}
	}
	
	public static void fillLoginInfo(ScreenBuilder screen) {
		if(screen == null)
			return;
		
		try {
			Label lb;
			
			// 用户名
			lb = (Label) screen.getChildById(1);
			if(lb != null) 
				lb.setText(GameState.userName);

			// 密码
			lb = (Label) screen.getChildById(3);
			if(lb != null) {
				String pw = GameState.password;
				if(!StringUtil.isEmpty(pw))
					pw = "******";
					
				lb.setText(pw);
			}
			
			// 自动登录: 有图标时用图标, 否则用文字
			lb = (Label) screen.getChildById(2);
			if(lb != null) {
				if (lb.getIcon() != null) {
					lb.setChecked(GameState.autoLogin);
				} else {
					lb.setText(GameState.autoLogin? "√" :"");
				}
			}
			
			// 服务器名
			lb = (Label) screen.getChildById(6);
			if(lb != null) {				
				lb.setText(ChatTarget.getServerName());
			}

			
		}catch(Exception ex) {
		}
	}
	
	public static void fillGridItems(ScreenBuilder screen) {
		if(screen == null)
			return;
		
		try {
			Component comp = screen.getChildById(2);
			if(comp != null) {
				if (Config.mode < 2) {
					comp.setVisible(false);
				} else {
					comp.setVisible(true);
				}
			}
			
			// 角色格子列表
			Property list = screen.getListChild(1);
			if(list == null)
				return;
			
			if(list.selected == null)
				list.select(0);
			
			int[][] positions = new int[4][2];
			for(int i = 0; i < list.getCount(); i++){
				GridItem chosen = (GridItem) list.getItem(i);
				if(chosen != null) {
					positions[i][0] = chosen.getX();
					positions[i][1] = chosen.getY();
					
					Player2 role = Config.getRole(i);
					if(role == null) {
						chosen.setPortrait((Portrait) null);
						chosen.setPortrait(Portrait.fromImage(Formatter.loadImage("/common/300.png")));
					}else{
						Portrait p = role.getPortrait(false);

						chosen.setPortrait(p);
						chosen.setActive(true);
					}
				}
			}
			list.setPositions(positions);
			
			refreshRoleDeleteStatus(screen, Config.getRole(list.selectedIndex));
		}catch(Exception e){
		}
	}

	public static final void refreshRoleDeleteStatus(ScreenBuilder screen, Unit2 role) {
		try {
			Button del = (Button) screen.getChildById(5);
			if(del == null)
				return;
			
			if(role == null) {
				del.setText("");
			}else{
				String buttonText = Unit2.getDeleteText(role);
				del.setText(buttonText);
				
				Label label = (Label) screen.getChildById(4);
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
			screen.root.setData(role);
			Property prop;
			
			// 角色类型
			prop = (Property) screen.getChildById(2);
			if(prop != null)	prop.select(role.getRoleType());
			
			// 所招募武将
			prop = (Property) screen.getChildById(3);
			if(prop != null)	prop.select(role.getGeneral());

			// 所达到的等级
			prop = (Property) screen.getChildById(4);
			if(prop != null) {
				byte general = role.getGeneral();
				for(int i = 0; i < prop.getCount(); i++) {
					Label label = (Label) prop.getItem(i);
					byte value = AttributeUtil.getLevelAt(general, i);
					label.setText(AttributeUtil.getLevelName(value));

					if(value == role.getLevel())
						prop.setSelectedItem(label);
				}
			}
			
			// 属性点
			prop = (Property) screen.getChildById(5);
			if(prop != null) {
				prop.select(role.getAttributePoints());
			}
			
			// 达到等级对应的特技
			Button b = (Button) screen.getChildById(7);
			if(b != null) {
				b.setText(AttributeUtil.getSkillName(role.getLevel()));
			}
			
			// 玩家名、国家、头像
			role.loadName();
			role.loadCountry();
			GridItem gi = (GridItem) screen.getChildById(1);
			if(gi != null) {
				Portrait p = role.getAvatar();
				gi.setPortrait(Portrait.create(p,true));
			}
			
			// 初始化说明
			Property list = (Property) screen.getChildById(8);
			if(list != null) {
				if(list.selected == null)
					list.select(0);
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
				Button b = (Button) screen.getChildById(1);
				if (b != null)
					b.setText(Strings.getTitle());

				GridItem gi = (GridItem) screen.getChildById(2);
				if (gi != null)
					gi.setPortrait(Portrait.getDefault());
			}

			Label lb = (Label) screen.getChildById(3);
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
			Widget w = (Widget) screen.getChildById(501);
			w.setState(0);
			
			Property pValue = (Property) screen.getChildById(4);
			if(pValue != null) {
				pValue.setData(value);
			}
			
			Component pr1 = screen.getChildById(7);
			int reserve = 0;
			if(pr1 != null)
				reserve = pr1.getHeight();
			w.removeChild(pr1, false);
			if(showIcon) {
				w.insertChild(pr1, 0);
			}else {
				w.removeChild(pr1, false);
			}
			
			Component pr2 = screen.getChildById(998);
			w.removeChild(pr2, false);
			
			// 2. 更新显示内容
			Item2 suite = null;
			if(value instanceof Item2)
				suite = (Item2) value;
			
			Player3 content = null;
			if(target instanceof Player3) 
				content = (Player3) target;
			
			Button sign = (Button) screen.getChildById(2);
			if(sign != null) {
				if(pValue != null && pValue.config[0] == 2) {
					if(showIcon)
						sign.setHeight(sign.getHeight());
					else
						sign.setHeight(sign.getHeight() + reserve);
				}
				sign.setContentHeight(sign.getContentHeight());
				
				String param = null;
				if(showIcon) {
					if(content.inventory != null) {
						byte better = (byte)0;
						param = Item2.getCompareText(suite, ItemBag.find(content.inventory, suite.templateId), better);
						
						GridItem mi = (GridItem) screen.getChildById(9);
						if(mi != null) {
							Portrait prt = Player3.getItemPortrait(content, suite);
							mi.setPortrait(prt);
						}
					}
				}else{
					String h = suite.getName(true);
					if(suite.type != 17) {
						h += Strings.get(64) + (suite.count) + "  " + ColorText.getSymbol(2, 2) + suite.bonus;
					}
					
					param = h + "\n" + suite.getDescription(content, sign.getWidth() - 14);
				}
				
				sign.setText(param);
				sign.refresh();
				

			}
			
			// 3. 刷新屏幕
			screen.layout();
			
			if(pr2 != null) {
				w.add(pr2);

				int locateX = w.getWidth() - pr2.getWidth();
				
				if(!showIcon && sign != null && sign.scrollable && sign.getScrollBar() != null) 
					locateX -= sign.getScrollBar().getWidth();
				
				pr2.setPosition(locateX, 0);
			}
		} catch (Exception e) {
		}
	}

	/** @说明	打开邮箱系统主页面
	 */
	public static void openMailScreen(byte mailKind) {
		ScreenBuilder screen = ScreenBuilder.create(43);
		
		// 各分类的未读邮件数
		NpcRequest mails = new NpcRequest();
		Packet packet = Network.getLastPacket();
		if (Network.isValid(packet)) {
			Packet data = Network.readPacket();
			if (data != null) {
				mails.unreadCounts[0] = StringUtil.parseInt(data.readString());
				mails.unreadCounts[1] = StringUtil.parseInt(data.readString());
				mails.unreadCounts[2] = StringUtil.parseInt(data.readString());
				mails.unreadCounts[3] = StringUtil.parseInt(data.readString());
				mails.unreadCounts[4] = StringUtil.parseInt(data.readString());
			}
		}
			
		Binder binder = Binder.of(screen);
		binder.setMail(mails);
		
		screen.kind = 0;
		
		// 显示邮件列表
		fillMailList(screen);
		
		screen.context = Resources.get();
		
		screen.layout();

		ScreenBuilder.show(screen);
		
		GameState.sendRequest(GameState.client, 8192, false);
	}
	
	/** @说明	填充当前邮件列表
	 * 
	 * @param	界面内容容器
	 */
	public static void fillMailList(ScreenBuilder screen) {
		try {
			NpcRequest view = screen.getBinder().getMail();
			
			short type = screen.kind;
			
			Label tl = (Label) screen.getChildById(6);
			if(tl != null && type == 0)
				tl.setText("邮件系统");
			
			Property pt = screen.getListChild(1);
			if(pt == null)
				return;
			
			pt.removeAll();
			
			// 分组标题模板
			Label source = (Label) screen.getChildById(2);
			if(source == null)
				return;
			
			// 邮件行模板
			ItemRow ir = (ItemRow) screen.getChildById(3);
			if(ir == null)
				return;
			
			if(type == 0) {
				addMailHeader(pt, source, 55); 
				addMailRow(pt, ir, -1, 68, "写信", 11271);
				addMailRow(pt, ir, -1, 56, "写信", 11272);
				
				addMailHeader(pt, source, 43);
				addMailRow(pt, ir, view.unreadCounts[0], 48, "查看", 11273);
				addMailRow(pt, ir, view.unreadCounts[1], 46, "查看", 11274);
				addMailRow(pt, ir, view.unreadCounts[2], 45, "查看", 11275);
				addMailRow(pt, ir, view.unreadCounts[3], 47, "查看", 11276);
				
				addMailHeader(pt, source, 70);
				addMailRow(pt, ir, -1, 53, "查看", 11277);
				addMailRow(pt, ir, view.unreadCounts[4], 49, "查看", 11278);
			}
			
			pt.layoutItems();
		}catch(Exception e){
		}
	}
	
	// 复制标题模板并加入列表
	private static void addMailHeader(Property pt, Label src, int id){
		Label item = (Label) src.copy();
		item.setText(Strings.get(id));
		pt.add(item);
	}
	
	// 复制邮件行模板并加入列表, 有未读数时附加在命令文字之后
	private static void addMailRow(Property pt, ItemRow src, int unread, int id, String command, int action){
		ItemRow o = (ItemRow) src.copy();
		
		// 4 标题
		Label lb4 = (Label) o.findChild(4);
		lb4.setText(Strings.get(id));
		
		// 5 命令及数目
		Label lb5 = (Label) o.findChild(5);
		if(unread > 0) {
			command = command + " " + ColorText.colorize("(" + unread + ")", 16776960);
		}
		lb5.setRichText(command);
		
		o.setCommand(action);
		pt.add(o);
	}
	
	/** @说明	打开信箱中的邮件列表
	 */
	public static void openMailBox(byte box, int type, String title, ScreenBuilder from) {
		ScreenBuilder ctrl = ScreenBuilder.create(44);
		ctrl.kind = 0;
		ctrl.parent = from;
		
		Binder binder = new Binder(ctrl);
		binder.setMail(from.getBinder().getMail());
		binder.mode = type;
		
		ctrl.context = Resources.get();
		ctrl.layout();
		
		Label tl = (Label) ctrl.getChildById(1);
		if(tl != null)
			tl.setText(title);
		
		Label header = (Label) ctrl.getChildById(8);
		ItemRow row = (ItemRow) ctrl.getChildById(10);
		if(header != null)
			header.setText("邮件标题");
		
		Component firstOption = ctrl.getChildById(9);
		Component sentOption = ctrl.getChildById(15);
		Component lastOption = ctrl.getChildById(16);
		if(NpcRequest.isSent(type)) {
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
		
		Property list = ctrl.getListChild(2);
		if(list == null)
			return;
		
		list.fillRows(row);
		binder.setPageSize(list.getCount());
		if(!binder.hasData()) {
			openMessage(title, "信箱中没有邮件！", true);
			return;
		}
		
		ScreenBuilder.show(ctrl);
	}
	
	/** @说明	用邮件数据填充信箱列表各行
	 */
	public static void fillMailBoxList(ScreenBuilder screen, Vector mails) {
		Property list = screen.getListChild(2);
		if(list == null)
			return;
		
		if(list.selected == null)
			list.select(0);
		
		for(int i = 0; i < list.getCount(); i++) {
			NpcRequest mail = null;
			if(!StringUtil.outOfRange(i, mails))
				mail = (NpcRequest) mails.elementAt(i);
			
			ItemRow row = (ItemRow) list.getItem(i);
			if(row != null) {
				row.setData(mail);
				
				Label subject = (Label) row.findChild(6);
				if(subject != null)
					subject.setText(mail != null ? mail.subject : "");
				
				Label time = (Label) row.findChild(7);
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
		ScreenBuilder ctrl = ScreenBuilder.create(54);
		ctrl.context = Resources.get();
		ctrl.layout();
		
		NpcRequest mail = new NpcRequest();
		mail.type = tab;
		mail.load(command);
		Binder b = Binder.of(ctrl);
		b.setMail(mail);
		
		fillContentObject(ctrl);
		
		// 显示屏幕
		ScreenBuilder.show(ctrl);
	}
	
	/** @说明	填充邮件内容
	 * 
	 * @param	界面内容容器
	 */
	public static void fillContentObject(ScreenBuilder ctrl) {
		if(ctrl == null)
			return;
		
		try {
			Binder b = ctrl.getBinder();
			if(b == null)
				return;
			
			NpcRequest con = b.getMail();
			if(con == null)
				return;
			
			Label source = (Label) ctrl.getChildById(5);
			if(source != null)
				source.setText(con.getTitle(true));
			
			Label gold = (Label) ctrl.getChildById(7);
			if(gold != null)
				gold.setText(con.gold + "");
			
			Label honor = (Label) ctrl.getChildById(8);
			if(honor != null)
				honor.setText(con.honor + "");
			
			Label credit = (Label) ctrl.getChildById(2);
			if(credit != null)
				credit.setText(con.credit + "");
			
			Label reputation = (Label) ctrl.getChildById(3);
			if(reputation != null)
				reputation.setText(con.reputation + "");
			
			// 正文
			Button body = (Button) ctrl.getChildById(9);
			if(body != null)
				body.setText(con.getBody(true));
			
			// 附件
			Property pt = ctrl.getListChild(1);
			if(pt != null) {
				if(pt.selected == null)
					pt.select(0);
				
				int i = 0;
				for(int k = 0; k < pt.getCount(); k++) {
					Component comp = pt.getItem(k);
					if(comp == null)
						continue;
					
					if(!(comp instanceof Widget) || 
							!(comp.getId() == 11 || 
							comp.getId() == 16 || 
							comp.getId() == 17 || 
							comp.getId() == 18)) {
						continue;
					}
					
					Item2 ti = null;
					if(con.items != null && i >= 0 && i < con.items.length) {
						ti = con.items[i++];
					}
					
					// data
					comp.setData(ti);
					Widget iw = (Widget) comp;
					
					// imager
					Indicator gi = (Indicator) iw.findChild(12);
					if(gi != null) {
						int hor = ti != null? ti.iconSet : -1;
						int ver = ti != null? ti.iconIndex : -1;
						int count = ti != null && ti.count > 1? ti.count: 0;
						gi.setIcon(hor, ver);
						gi.setCount(count);
					}
					
					// text
					Label tl = (Label) iw.findChild(13);
					if(tl != null) {
						String text = "<添加道具>";
						if(ti != null) {
							text = ti.name;
							if(ti.advanced) {
								String go = "(进阶)";
								text += ColorText.colorize(go, 16776960);
							}
						}
						tl.setRichText(text);
					}
					
					// active
					comp = (Label) iw.findChild(14);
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
	public static void openBattleResult(Battle b) {
		if(b == null)
			return;
		
		ScreenBuilder screen = ScreenBuilder.create(63);
		Binder.of(screen).setBattle(b);
		screen.context = Resources.get();
		screen.layout();
		
		ScreenBuilder.show(screen);
		
		fillBattleResult(screen, b, true);
	}
	
	/** @说明	打开国家物资需求界面
	 * 
	 * @param	builder	上级屏幕
	 * @param	country	国家
	 * @param	kind	0 - 建设, 1 - 兑换
	 */
	public static void openRequirements(ScreenBuilder builder, Country country, byte kind) {
		if(!GameState2.isOnline())
			return;
		
		if(country == null)
			return;
		
		ScreenBuilder b = ScreenBuilder.create(103);
		Binder.of(b).setCountry(country);
		
		b.kind = kind;
		b.parent = builder;
		
		b.context = Resources.get();
		b.layout();
		
		if(kind == 0) {
			country.requestDevelopMaterials();
		}else if(kind == 1) {
			country.requestArmyMaterials();
		}
		
		setRequirementList(b, true);
		
		ScreenBuilder.show(b);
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
			
			Country country = screen.getBinder().getCountry();
			if(country == null)
				return;
			
			if(refresh) {
				Property pt = screen.getListChild(240);
				if(pt == null)
					return;
				
				if(kind == 1) {
					pt.findChild(10301).setVisible(false);
					pt.findChild(10302).setVisible(false);
				}
				
				if(pt.selected == null)
					pt.select(0);
				
				Label title = (Label) screen.getChildById(10306);
				int level = pt.selected.getId();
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
				
				Property pp = screen.getListChild(10307);
				if(pp == null)
					return;
				
				pp.removeAll();
				
				// 物资行模板
				Widget mr = (Widget) screen.getChildById(10308);
				if(mr == null)
					return;
				
				for(int i = 0; i < material.length; i++) {
					Widget w = (Widget) mr.copy();
					w.setData(progress[i]);
					
					Label name = (Label) w.findChild(10309);
					if(name != null)
						name.setText(material[i][0]);
					
					Label value = (Label) w.findChild(10310);
					if(value != null)
						value.setText(material[i][1]);
					
					pp.add(w);
				}
				
				if(pp.selected == null)
					pp.select(0);
				pp.layoutItems();
			}
			
			Label gold = (Label) screen.getChildById(10311);
			if(gold != null)
				gold.setText(StringUtil.formatNumber(country.gold, 1));
			
			Label honor = (Label) screen.getChildById(10312);
			if(honor != null)
				honor.setText(StringUtil.formatNumber(country.honor, 1));
			
			Label wood = (Label) screen.getChildById(10313);
			if(wood != null)
				wood.setText(StringUtil.formatNumber(country.wood, 1));
			
			Label stone = (Label) screen.getChildById(10314);
			if(stone != null)
				stone.setText(StringUtil.formatNumber(country.stone, 1));
			
			Label iron = (Label) screen.getChildById(10315);
			if(iron != null)
				iron.setText(StringUtil.formatNumber(country.iron, 1));
		}catch(Exception e) {
		}
	}
	
	/** 设置任务列表
	 * 
	 * @param country
	 * @param kinds	0 - 今日任务, 2 - 今日任务, 1 - 明日任务
	 */
	public static void openTimedMissions(Country country, byte kinds) {
		if (country == null) {
			openPopup("国家对象不存在!");
			return;
		}
		ScreenBuilder ctrl = ScreenBuilder.create(76);

		Binder binder = Binder.of(ctrl);
		binder.setCountry(country);

		ctrl.kind = (short)kinds;

		ctrl.context = Resources.get();
		ctrl.layout();
	
		
		Label title = (Label) ctrl.getChildById(7609);
		if(kinds == 0) {
			 Country.loadMissions(country, (byte) 3);
			 if(title != null) {
				 title.setText("今日任务");
			 }
		} else if(kinds == 2) {
			Country.refreshTodayMissions(country);
			 if(title != null) {
				 title.setText("今日任务");
			 }
		} else if(kinds == 1) {
			Country.loadTomorrowMissions(country);
			 if(title != null) {
				 title.setText("明日任务");
			 }
		}
		
		fillMissionList(ctrl, country);

		ScreenBuilder.show(ctrl);
	}
	
	/**
	 * 
	 * @param country
	 * @param parent
	 * @param method
	 * @param locate
	 */
	public static void openUnionMembers(Country country, ScreenBuilder parent, int method, int locate) {
		if(!GameState2.isOnline())
			return;
		
		if(country == null)
			return;
		
 		country.requestMembers();
		
		ScreenBuilder ctrl = ScreenBuilder.create(98);
		ctrl.parent = parent;

		
		
		Widget group = ctrl.getListChild(9805);
		if(group == null)
			return;
		
		Binder binder = Binder.of(ctrl);
		binder.setCountry(country);
		binder.mode = method;
		binder.position = locate;
		binder.setGroup(false, 4);
		binder.setPageSize(group.getCount());
		
		if(!binder.hasData()) {
			openPopup("服务器指派成员数据出异常!");
			return;
		}
		
		ctrl.context = Resources.get();
		ctrl.layout();
		
		ScreenBuilder.show(ctrl);
	}
}
