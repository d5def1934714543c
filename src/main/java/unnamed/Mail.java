/*
 * Models one in-game mail, with its sender or recipient, money gifts and fees and attached items,
 * and drives the mail network requests. fetchMailList builds lightweight Mail objects from a list
 * reply; receiveMail or extractAll then fills the body through readMail; handleCommand routes menu
 * commands to claim, delete, return, send or report. readMail overwrites flagBits, so callers that
 * need the list-time flags read them before calling it. After a successful claim, delete or
 * return, a state bit is set and later passes skip that mail.
 */
package unnamed;

import java.util.Vector;

public final class Mail {
	/**
	 * Server id of the mail; the read, claim, delete, return and report requests all send it.
	 */
	public long mailId;
	private String recipient;
	/**
	 * Mail status code: 1 to 3 are unread and 4 to 6 their read counterparts, the pairing used by
	 * receiveMail, buildTitle and getStatusText.
	 */
	private byte status;
	/**
	 * Holds the title text, either read from the server or built by buildTitle.
	 */
	public String flags;
	/**
	 * When true, opening or extracting this mail first requires SecurityQuestion.verifyLock to
	 * pass.
	 */
	private boolean locked;
	/**
	 * Five counters, indexed by decrementCounter through a fixed flag-to-slot mapping.
	 */
	public int[] counters;
	/**
	 * fetchMailList sets this to the list request flag, and readMail later replaces it with the
	 * flag read from the reply.
	 */
	private int flagBits;
	private int stateBits;
	private String content;
	public String note;
	public int goldGift;
	public int goldLeafGift;
	public int copperGift;
	public int goldFee;
	public int goldLeafFee;
	public int copperFee;
	/**
	 * Attached items for display, sending and claiming; setAttachment creates three slots lazily,
	 * while readMail replaces the array with one sized by the reply.
	 */
	public GameItem[] attachments;
	/**
	 * Items that are only filled from a read reply; their presence stops automatic extraction and
	 * supplies the default claim slot.
	 */
	public GameItem[] items;
	/**
	 * Chooses how the send command addresses the recipient: 1 by numeric id, 2 by name, 3 by text.
	 */
	public byte sendType;

	public Mail() {
		counters = new int[5];
	}

	public final boolean hasFlag(int flag) {
		if ((flagBits & flag) != 0) {
			return true;
		} else {
			return false;
		}
	}

	private void setStateBit(boolean value, int bit) {
		stateBits = Util.setBit(true, 1, stateBits);
	}

	public final boolean hasStateBit(int bit) {
		return Util.hasBit(1, stateBits);
	}

	/**
	 * Returns false without storing anything when index is outside the array, for example 3 on a
	 * lazily created three-slot array.
	 */
	public final boolean setAttachment(GameItem item, int index) {
		if (attachments == null) {
			attachments = new GameItem[3];
		}
		if (index >= 0) {
			if (index < attachments.length) {
				attachments[index] = item;
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by both kind and itemId, not by reference, and returns the first matching slot or
	 * -1.
	 */
	public final int indexOfAttachment(GameItem item) {
		if (item == null) {
			return -1;
		}
		if (attachments == null) {
			return -1;
		}
		for (int i = 0; i < attachments.length; i++) {
			if ((attachments[i] != null) && (attachments[i].kind == item.kind)
					&& (attachments[i].itemId == item.itemId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True if any attachment slot is non-null or any gift or fee amount is positive; an all-null
	 * attachment array alone counts as empty.
	 */
	public final boolean hasContents() {
		if (attachments != null) {
			if (attachments.length >= 0) {
				for (int i = 0; i < attachments.length; i++) {
					if (attachments[i] != null) {
						return true;
					}
				}
			}
		}
		if ((goldGift > 0) || (goldLeafGift > 0) || (copperGift > 0)
				|| (goldFee > 0) || (goldLeafFee > 0) || (copperFee > 0)) {
			return true;
		}
		return false;
	}

	private boolean hasItems() {
		if (items != null) {
			if (items.length >= 0) {
				for (int i = 0; i < items.length; i++) {
					if (items[i] != null) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds the body text with placeholders filled, then a reward description from a temporary
	 * Quest5 that carries the gold-leaf gift, copper gift and attachments, with the gold gift
	 * passed as an argument.
	 */
	public final String toDisplayString() {
		StringBuffer sb;
		(sb = new StringBuffer()).append(Quest5
				.fillPlaceholders(content));
		sb.append("\n");
		Quest5 quest;
		(quest = new Quest5((short) -1)).goldLeaves = goldLeafGift;
		quest.copper = copperGift;
		quest.rewards = attachments;
		sb.append(quest.describeRewards(false, goldGift));
		return sb.toString();
	}

	/**
	 * The prefix depends on flag 1 first, then flag 64, with the recipient substituted into the
	 * pattern; the suffix depends on the status pair.
	 */
	private String buildTitle() {
		StringBuffer sb = new StringBuffer();
		if (hasFlag(1)) {
			sb.append(GameUtil.fillPlaceholder("发给[%U]的",
					recipient));
		} else if (hasFlag(64)) {
			sb.append(GameUtil.fillPlaceholder("[%U]退回",
					recipient));
		} else {
			sb.append(GameUtil.fillPlaceholder("[%U]发给",
					recipient));
		}
		switch (status) {
		case 1:
		case 4:
			sb.append(TextTable.getText(86));
			break;
		case 2:
		case 5:
			sb.append(TextTable.getText(86));
			break;
		case 3:
		case 6:
			sb.append("交易邮件");
			break;
		default:
			sb.append("未知邮件!");
			break;
		}
		return sb.toString();
	}

	/**
	 * The removed marker takes priority over the read state; statuses outside 1 to 6 give an empty
	 * string.
	 */
	public final String getStatusText() {
		if (hasStateBit(1)) {
			return "[已删除]";
		}
		switch (status) {
		case 1:
		case 2:
		case 3:
			return "(新)";
		case 4:
		case 5:
		case 6:
			return "[已读]";
		}
		return "";
	}

	/**
	 * Reads fields in a fixed order that has to match the reply layout: an ignored int, a flag
	 * int, a removed boolean, content, an ignored string, six money ints, two counted item lists,
	 * then optional title and note strings.
	 */
	private static Mail readMail(PacketBuffer buffer, Mail mail) {
		// leading field is not used
		buffer.readInt();
		int flags;
		// A mail listed under flag 1 keeps flagBits at 1 whatever flag int the reply carries.
		if (mail.hasFlag(1)) {
			buffer.readInt();
			mail.flagBits = 1;
		} else {
			flags = buffer.readInt();
			mail.flagBits = flags;
		}
		if (buffer.readBoolean()) {
			mail.setStateBit(true, 1);
		}
		mail.content = buffer.readString();
		// this string is read but not kept
		buffer.readString();
		mail.goldGift = buffer.readInt();
		mail.goldLeafGift = buffer.readInt();
		mail.copperGift = buffer.readInt();
		mail.goldFee = buffer.readInt();
		mail.goldLeafFee = buffer.readInt();
		mail.copperFee = buffer.readInt();
		byte attachmentCount;
		int i;
		// Counts are signed bytes and only positive counts replace the array; with zero, a
		// previously set array is left as it was.
		if ((attachmentCount = buffer.readByte()) > 0) {
			mail.attachments = new GameItem[attachmentCount];
			for (i = 0; i < attachmentCount; i++) {
				mail.attachments[i] = GameItem.decodeItem(buffer);
			}
		}
		byte itemCount;
		if ((itemCount = buffer.readByte()) > 0) {
			mail.items = new GameItem[itemCount];
			for (i = 0; i < itemCount; i++) {
				mail.items[i] = GameItem.decodeItem(buffer);
			}
		}
		// Only flagBits 8 or 2 carry a title string in the reply; otherwise an empty title is
		// rebuilt locally, and a non-empty one is kept.
		if ((mail.flagBits == 8)
				|| (mail.flagBits == 2)) {
			mail.flags = buffer.readString();
		} else if (Util.isEmpty(mail.flags)) {
			mail.flags = mail.buildTitle();
		}
		// A note string follows only when flagBits is exactly 16; bits are compared by equality
		// here, not masked.
		if (mail.flagBits == 16) {
			mail.note = buffer.readString();
		}
		return mail;
	}

	/**
	 * Run after a successful send: passes each gift amount negated to the hero's attribute 11, 12
	 * or 13, then reduces inventory stacks for each non-null attachment by kind and category.
	 */
	private static void applyRewards(Hero hero, Mail mail) {
		if (hero == null) {
			return;
		}
		if (mail == null) {
			return;
		}
		if (mail.goldGift > 0) {
			hero.setAttribute(11, -mail.goldGift);
		}
		if (mail.goldLeafGift > 0) {
			hero.setAttribute(12, -mail.goldLeafGift);
		}
		if (mail.copperGift > 0) {
			hero.setAttribute(13,
					-mail.copperGift);
		}
		Inventory inventory;
		// Without an inventory, the money changes above still apply, but attachments are not
		// deducted.
		if ((inventory = hero.board) == null) {
			return;
		}
		GameItem[] items;
		if ((items = mail.attachments) == null
				|| items.length <= 0)
			return;
		for (int i = 0; i < items.length; i++) {
			GameItem item = items[i];
			if (item != null) {
				inventory.reduceStack(item.kind,
						(int) item.category);
			}
		}
	}

	/**
	 * Sends a blocking list request and returns null if the send fails or there is no reply.
	 * Otherwise it returns a two-element array: a Vector of Mail objects and the reply's leading
	 * short as an Integer.
	 */
	public final static Object[] fetchMailList(int hasFlag, int category,
			int currentPage) {
		PacketBuffer buffer;
		if (!PacketBuilder
				.sendBlocking(buffer = PacketBuilder.buildMailListRequest(
						hasFlag, (byte) category, (short) currentPage))) {
			return null;
		}
		if ((buffer = PacketBuilder.getLastPacket()) == null) {
			return null;
		}
		short t;
		byte count;
		int i;
		Mail mail;
		boolean hasFlag2;
		Mail mail2;
		t = buffer.readShort();
		count = buffer.readByte();
		Vector vector = new Vector();
		for (i = 0; i < count; i++) {
			mail = new Mail();
			int flags = hasFlag;
			PacketBuffer input = buffer;
			// Stores the request flag on each mail so that later readMail and receiveMail calls
			// can branch on it.
			mail.flagBits = flags;
			mail.mailId = input.readLong();
			mail.recipient = input.readString();
			mail.status = input.readByte();
			// A true boolean means the server supplies the title; otherwise one is built from
			// recipient, flags and status.
			if (hasFlag2 = input.readBoolean()) {
				mail2 = mail;
				mail2.flags = input.readString();
			} else {
				mail.flags = mail.buildTitle();
			}
			mail.locked = input.readBoolean();
			vector.addElement(mail);
		}
		Object[] arr;
		(arr = new Object[2])[0] = vector;
		arr[1] = new Integer(t);
		return arr;
	}

	/**
	 * Returns false if the mail is null, already marked removed, locked and not verified, or if
	 * the read request yields no reply. Otherwise it fills the mail, marks it read and opens a
	 * screen chosen by its list-time flags.
	 */
	public final static boolean receiveMail(Mail mail) {
		PacketBuffer buffer;
		boolean isMessage;
		boolean show;
		if (mail == null) {
			return false;
		} else if (mail.hasStateBit(1)) {
			ScreenBuilder.showAlert("邮件不存在！");
			return false;
		} else if (mail.locked && !SecurityQuestion.verifyLock()) {
			return false;
		} else if (!PacketBuilder.sendBlocking(buffer = PacketBuilder.buildMailRead(mail.mailId))) {
			return false;
		} else if ((buffer = PacketBuilder.getLastPacket()) == null) {
			return false;
		} else {
			// Both decisions are taken before readMail, because readMail replaces flagBits.
			isMessage = mail.hasFlag(8);
			show = mail.hasFlag(16)
					&& !mail.hasFlag(2);
			Mail.readMail(buffer, mail);
			// mark the mail as read
			switch (mail.status) {
			case 1:
				mail.status = 4;
				break;
			case 2:
				mail.status = 5;
				break;
			case 3:
				mail.status = 6;
				break;
			}
			if (isMessage) {
				Quest2.showNpcRequest(mail);
			} else if (show) {
				ScreenBuilder.showMailSummary(mail);
			} else {
				ScreenBuilder.showMailDetail(mail);
			}
			ScreenBuilder.handleBack(44,
					111);
			return true;
		}
	}

	/**
	 * Claims a mail's contents, showing a fee confirmation first when payment is due. Returns true
	 * on a successful claim or when a flag-8 mail is already marked.
	 */
	private static boolean receiveWithFee(Mail mail, GameItem item) {
		StringBuffer sb;
		int goldFee;
		int goldLeafFee;
		int copperFee;
		boolean hasFee;
		int slot;
		PacketBuffer buffer;
		if (!mail.hasFlag(8)
				&& !SecurityQuestion.verifyLock()) {
			return false;
		} else if (mail == null) {
			return false;
		}
		// Mails flagged 64 or 128 skip the fee summary, the confirmation and the affordability
		// check.
		if (!mail.hasFlag(64)
				&& !mail.hasFlag(128)) {
			sb = new StringBuffer();
			hasFee = mail.goldFee > 0 || mail.goldLeafFee > 0 || mail.copperFee > 0;
			if (hasFee) {
				String fee = "";
				String gift = "";
				int goldDiff;
				int goldLeafDiff;
				boolean goldDiffLess;
				int copperDiff;
				boolean goldLeafDiffLess;
				boolean copperDiffLess;
				if (mail.goldFee > 0) {
					fee = fee
							+ ColorText
									.wrapColor(
											"黄金 -" + mail.goldFee,
											16711680)
							+ " ";
				}
				if (mail.goldLeafFee > 0) {
					fee = fee
							+ ColorText.wrapColor("金叶 -"
									+ mail.goldLeafFee,
									16711680)
							+ " ";
				}
				if (mail.copperFee > 0) {
					fee = fee
							+ ColorText.wrapColor("铜币 -"
									+ mail.copperFee,
									16711680)
							+ " ";
				}
				if (!Util.isEmpty(fee)) {
					sb.append(GameUtil.fillPlaceholder("付费：%U\n",
							fee));
				}
				if (mail.goldGift > 0) {
					gift += "黄金 +" + mail.goldGift + " ";
				}
				if (mail.goldLeafGift > 0) {
					gift += "金叶 +" + mail.goldLeafGift + " ";
				}
				if (mail.copperGift > 0) {
					gift += "铜币 +" + mail.copperGift + " ";
				}
				if (!Util.isEmpty(gift)) {
					sb.append(GameUtil.fillPlaceholder("赠送：%U\n",
							gift));
				}
				// Net amounts are gift minus fee; for example gift 100 and fee 30 shows " +70" in
				// the second colour, while fee 50 with no gift shows " -50" in the first.
				goldDiff = mail.goldGift - mail.goldFee;
				String t_money = "";
				if (goldDiff != 0) {
					goldDiffLess = goldDiff < 0;
					t_money += ColorText
							.wrapColor(
									"黄金"
											+ (goldDiffLess ? " " + goldDiff
													: " +" + goldDiff) + " ",
									goldDiffLess ? 16711680
											: 16439945);
				}
				if ((goldLeafDiff = mail.goldLeafGift - mail.goldLeafFee) != 0) {
					goldLeafDiffLess = goldLeafDiff < 0;
					t_money += ColorText
							.wrapColor(
									"金叶"
											+ (goldLeafDiffLess ? " "
													+ goldLeafDiff : " +"
													+ goldLeafDiff) + " ",
									goldLeafDiffLess ? 16711680
											: 16439945);
				}
				if ((copperDiff = mail.copperGift - mail.copperFee) != 0) {
					copperDiffLess = copperDiff < 0;
					t_money += ColorText
							.wrapColor(
									"铜币"
											+ (copperDiffLess ? " " + copperDiff
													: " +" + copperDiff) + " ",
									copperDiffLess ? 16711680
											: 16439945);
				}
				if (!Util.isEmpty(t_money)) {
					sb.append(GameUtil.fillPlaceholder("总计：%U\n",
							t_money));
				}
			}
			if (hasFee == true) {
				// A box result of 20 cancels; otherwise the fees must pass Unit2.canAfford before
				// the claim is sent.
				if (ScreenBuilder.showMessageBox(TextTable.getText(51),
						GameUtil.fillPlaceholder(
								"收取该邮件需要付费\n%U是否继续？",
								sb.toString()), 6) == 20) {
					return false;
				} else {
					goldFee = mail.goldFee;
					goldLeafFee = mail.goldLeafFee;
					copperFee = mail.copperFee;
					if (!Unit2.canAfford(goldFee, goldLeafFee,
							copperFee, false)) {
						return false;
					}
				}
			}
		}
		// When the mail has items and the caller gave none, the first non-null item is used; when
		// it has none, any passed item is dropped so the slot becomes 0.
		if (mail.hasItems()) {
			if (item == null) {
				for (int i = 0; i < mail.items.length; i++) {
					if (mail.items[i] != null) {
						item = mail.items[i];
						break;
					}
				}
			}
		} else {
			item = null;
		}
		slot = item == null ? 0 : item.itemId;
		// A flag-8 mail already marked is reported as done without sending another claim.
		if (mail.hasFlag(8)
				&& mail.hasStateBit(1)) {
			return true;
		} else if (!PacketBuilder.sendBlocking(buffer = PacketBuilder.buildMailClaim(mail,
				slot))) {
			return false;
		} else if ((buffer = PacketBuilder.getLastPacket()) == null) {
			return false;
		} else {
			// The notice shows the reply's second text followed by its first.
			ScreenBuilder.showNotice(
					TextTable.getText(51),
					buffer.getSecondText()
							+ buffer.getFirstText());
			mail.setStateBit(true, 1);
			ScreenBuilder.handleBack(44,
					111);
			return true;
		}
	}

	/**
	 * Requires lock verification, sends the request built by onBuyMarketItem with the mail id, and
	 * on success marks the mail and goes back.
	 */
	private static boolean deleteMail(Mail mail) {
		PacketBuffer buffer;
		if (!SecurityQuestion.verifyLock()) {
			return false;
		} else if (mail == null) {
			return false;
		} else if (!PacketBuilder.sendBlocking(buffer = PacketBuilder.onBuyMarketItem(mail.mailId))) {
			return false;
		} else {
			mail.setStateBit(true, 1);
			ScreenBuilder.handleBack(44,
					111);
			ScreenBuilder.showAlert("删除邮件成功！");
			return true;
		}
	}

	/**
	 * Runs a menu command on a mail and returns whether it succeeded; a true result also calls
	 * owner.markActive. Unknown command codes return false.
	 */
	public static boolean handleCommand(ScreenBuilder owner, Mail mail,
			GameItem gameItem, int command) {
		if (owner == null) {
			return false;
		} else if (mail == null) {
			return false;
		} else {
			boolean flag = false;
			switch (command) {
			// Uses an attached item: skill items are fetched as a pet through ItemBox and opened
			// on success, and others are used from this mail. The result stays false either way.
			case 910:
				PacketBuffer buffer;
				Mail item;
				item = mail;
				if (gameItem == null) {
					break;
				} else if (gameItem.isSkillItem()) {
					ItemBox pet;
					(pet = new ItemBox(null)).item = gameItem;
					if (ItemBox.fetchPetWith(
							pet, 3,
							new Object[] {
									new Long(item.mailId),
									new Short(
											gameItem.kind) })) {
						ScreenBuilder.openPetInfo(
								pet, owner);
					}
				} else {
					gameItem.useFrom(item);
				}
				break;
			case 11080:
				ScreenBuilder.openMailDetail(
						mail.recipient,
						(byte) 2);
				flag = true;
				break;
			case 11081:
			case 11082:
				flag = false;
				// The empty branches leave flag false when the lock check or the request fails; on
				// success the mail is marked and the view goes back.
				if (!SecurityQuestion.verifyLock())
				 {
				} else if (mail == null) {
				} else if (!PacketBuilder.sendBlocking(buffer = PacketBuilder.onBuyFromSellerList(mail.mailId)))
				 {
				} else {
					mail.setStateBit(true, 1);
					ScreenBuilder.handleBack(
							44,
							111);
					ScreenBuilder.showAlert("返回邮件成功！");
					flag = true;
				}
				break;
			case 11083:
				flag = receiveWithFee(mail, gameItem);
				break;
			case 11084:
				flag = deleteMail(mail);
				break;
			case 11085:
				// Sending requires lock verification and a non-empty recipient, then builds a
				// summary of attachments and gifts for the confirmation below.
				byte type = mail.sendType;
				Mail mail2;
				mail2 = mail;
				if (!SecurityQuestion.verifyLock())
				 {
					flag = false;
				} else if (mail2 == null) {
					flag = false;
				} else if (Util.isEmpty(mail2.recipient))
				 {
					ScreenBuilder.showAlert("收件人不能为空!");
					flag = false;
				} else {
					PacketBuffer buffer2 = null;
					Mail mail3;
					mail3 = mail2;
					StringBuffer sb = new StringBuffer();
					if (mail3.attachments != null) {
						if (mail3.attachments.length >= 0) {
							for (int i = 0; i < mail3.attachments.length; i++) {
								GameItem one = mail3.attachments[i];
								if (one != null) {
									sb.append(GameUtil
											.fillPlaceholder(
													"附件: %U\n",
													one.getShortDescription()));
								}
							}
						}
					}
					String infected = "";
					if (mail3.goldGift > 0) {
						infected += "黄金" + mail3.goldGift;
						infected = ColorText.wrapColor(
								GameUtil.fillPlaceholder(
										"赠送：%U\n", infected),
								16776960);
						sb.append(infected);
					}
					if (mail3.goldLeafGift > 0) {
						infected = "金叶"
								+ mail3.goldLeafGift;
						infected = ColorText.wrapColor(
								GameUtil.fillPlaceholder(
										"赠送：%U\n", infected),
								16776960)
								+ "\n";
						sb.append(infected);
					}
					if (mail3.copperGift > 0) {
						infected = "铜币"
								+ mail3.copperGift;
						infected = ColorText.wrapColor(
								GameUtil.fillPlaceholder(
										"赠送：%U\n", infected),
								16776960)
								+ "\n";
						sb.append(infected);
					}
					boolean stop = false;
					// gifts without any fee: ask before sending
					if (!Util.isEmpty(sb.toString()))
					 {
						if (mail3.goldFee > 0
								|| mail3.goldLeafFee > 0 || mail3.copperFee > 0)
						 {
						} else {
							String s = sb
									.toString()
									+ "/cFF0000但没有填写收取费用/p，是否继续发送？";
							if (ScreenBuilder
									.showMessageBox(
											TextTable
													.getText(57),
											s,
											3) == 20) {
								stop = true;
							}
						}
					}
					if (stop) {
						flag = false;
					} else {
						// Any other sendType leaves buffer2 null, so the send returns false
						// without a request.
						switch (type) {
						case 1:
							buffer2 = PacketBuilder
									.buildSendMail(
											mail2,
											Util.parseInt(
													mail2.recipient,
													0));
							break;
						case 2:
							buffer2 = PacketBuilder
									.buildSendMail(mail2,
											mail2.recipient);
							break;
						case 3:
							buffer2 = PacketBuilder
									.buildSendMailByText(
											mail2,
											mail2.recipient);
							break;
						default:
							flag = false;
							break;
						}
						if (buffer2 == null) {
							flag = false;
						} else {
							flag = PacketBuilder
									.sendBlocking(buffer2);
							if (flag) {
								// Gifts and attachments are deducted from the player only after
								// the server accepted the send.
								applyRewards(
										GameActions.player,
										mail2);
								String message = "发送邮件成功!";
								if (mail2.goldFee > 0
										|| mail2.goldLeafFee > 0
										|| mail2.copperFee > 0) {
									message += "\n1)交易成功后，请在/cffff00回执/退回邮件/p里查收\n2)如果对方卡邮，长时间没回复，您可以在/cffff00已发交易邮件/p主动收回邮件";
								}
								ScreenBuilder
										.showAlert(message);
							}
						}
					}
					if (flag) {
						// Runs only after a successful send.
						Inventory.applyToAll(
								GameActions.player,
								1);
					}
				}
				break;
			case 11298:
				flag = false;
				Mail mail4;
				String message;
				mail4 = mail;
				// Reporting is offered only for flag-32 mails; a cancel returns false at once, and
				// any other box result sends a request of type 11051 carrying the mail id.
				if (mail != null
						&& mail4
								.hasFlag(32)) {
					message = "举报后邮件将提交到GM审查是否为问题邮件,是否确认举报？";
					if (ScreenBuilder
							.showMessageBox(
									TextTable.getText(15),
									message) == 20) {
						return false;
					}
					buffer = new PacketBuffer(11051);
					buffer.writeLong(mail4.mailId);
					if (PacketBuilder
							.sendBlocking(buffer)) {
						ScreenBuilder.showAlert("谢谢您的举报!");
						flag = true;
					}
				}
				break;
			case 11364:
				Navigator.showMo9Address(false, "");
				break;
			case 11403:
				ScreenBuilder.showAlert("该功能暂不支持");
				break;
			case 11404:
				flag = deleteMail(mail);
				break;
			}

			if (flag == true) {
				owner.markActive();
			}
			return flag;
		}
	}

	/**
	 * Pre-decrements and returns the new value, for example counters[1] of 3 becomes 2 for flag 8;
	 * unmapped flags return 0 and change nothing.
	 */
	public final int decrementCounter(int flag) {
		switch (flag) {
		case 32:
			return --counters[0];
		case 8:
			return --counters[1];
		case 4:
			return --counters[2];
		case 18:
			return --counters[3];
		case 192:
			return --counters[4];
		}
		return 0;
	}

	/**
	 * Only 8 and 192 are accepted; extractAll runs nothing for other flags.
	 */
	public static boolean isSendableFlag(int flag) {
		switch (flag) {
		case 8:
		case 192:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True only when there are no fees and no items, and at least one gift amount or non-null
	 * attachment exists; these are the mails extractAll claims without asking.
	 */
	private boolean hasAttachmentOnly() {
		if ((goldFee > 0) || (goldLeafFee > 0) || (copperFee > 0)) {
			return false;
		} else if (hasItems()) {
			return false;
		} else if ((goldGift > 0) || (goldLeafGift > 0) || (copperGift > 0)) {
			return true;
		} else {
			if (attachments != null) {
				if (attachments.length >= 0) {
					for (int i = 0; i < attachments.length; i++) {
						if (attachments[i] != null) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Reads every unmarked mail in the list and claims those that hasAttachmentOnly accepts, then
	 * reports the money gained and the claim texts. A locked mail that fails verification ends the
	 * whole run with no summary.
	 */
	public static void extractAll(Vector list, int hasFlag) {
		int t_page = 1;
		Mail mail;
		PacketBuffer buffer;
		StringBuffer sb;
		PacketBuffer buffer2;
		if (!SecurityQuestion.verifyLock())
		 {
		} else if (!isSendableFlag(hasFlag))
		 {
		} else if (list == null || list.size() == 0)
		 {
		} else {
			Hero hero;
			if ((hero = GameActions.player) == null) {
				return;
			}
			// Money before the run, compared afterwards to report what was gained.
			int gold2 = hero.getAttribute(11);
			int gold3 = hero.getAttribute(12);
			int gold4 = hero.getAttribute(13);
			sb = new StringBuffer();
			try {
				for (int i = 0; i < list.size(); i++) {
					if ((mail = (Mail) list
							.elementAt(i)) != null && !mail.hasStateBit(1)) {
						// t_page counts successful claims plus one, so the progress number shown
						// does not advance for skipped mails.
						PacketBuilder.statusMessage = GameUtil
								.fillPlaceholder("读取第%U封邮件...",
										t_page + "");
						if (mail.locked && !SecurityQuestion.verifyLock())
						 {
							return;
						} else if (PacketBuilder
								.sendBlocking(buffer = PacketBuilder
										.buildMailRead(mail.mailId))) {
							if ((buffer = PacketBuilder
									.getLastPacket()) != null) {
								readMail(buffer, mail);
								if (mail.hasAttachmentOnly()) {
									PacketBuilder.statusMessage = GameUtil
											.fillPlaceholder(
													"提取第%U封邮件...",
													t_page + "");
									if (PacketBuilder
											.sendBlocking(buffer = PacketBuilder
													.buildMailClaim(
															mail, 0))) {
										if ((buffer2 = PacketBuilder
												.getLastPacket()) != null) {
											sb.append(buffer2
													.getFirstText());
											mail.setStateBit(true, 1);
											t_page++;
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception during the loop shows an alert, sets PacketBuilder.defaultRole to
				// STATE_ERROR and skips the summary.
				ScreenBuilder.showAlert("提取邮件异常");
				PacketBuilder.defaultRole = PacketBuilder.STATE_ERROR;
				return;
			}
			// t_page still at 1 means nothing was claimed.
			if (t_page == 1) {
				if (list.size() < 1) {
					ScreenBuilder.showAlert("当前页没有可提取的邮件");
				}
			} else {
				int hGold = 0;
				int hGoldLeaf = 0;
				int hCopper = 0;
				String result = "";
				// Gains are the after-minus-before differences, for example gold 500 before and
				// 620 after gives 120; only positive gains are listed.
				if ((hGold = hero
						.getAttribute(11)
						- gold2) > 0) {
					result = result
							+ ColorText
									.wrapColor(
											"黄金" + hGold,
											16776960)
							+ " ";
				}
				if ((hGoldLeaf = hero
						.getAttribute(12)
						- gold3) > 0) {
					result = result
							+ ColorText.wrapColor("金叶"
									+ hGoldLeaf, 10144511)
							+ " ";
				}
				if ((hCopper = hero
						.getAttribute(13)
						- gold4) > 0) {
					result = result
							+ ColorText.wrapColor("铜币"
									+ hCopper, 12867346)
							+ " ";
				}
				if (!Util.isEmpty(result)) {
					result = GameUtil
							.fillPlaceholder("共提取金钱%U\n",
									result);
				}
				result += sb.toString();
				ScreenBuilder
						.showNotice(
								TextTable.getText(15),
								GameUtil.fillPlaceholder(
										"成功提取当前页邮件\n%U", result),
								6, true);
				ScreenBuilder
						.handleBack(44, 111);
			}
		}
	}

	/**
	 * Waits for the support form's data, reading a type int and a text string from it, and sends
	 * them as a service mail; a null result sends nothing.
	 */
	public static void sendServiceMail() {
		PromptForm form;
		PacketBuffer buffer;
		int type;
		String text;
		if ((buffer = PromptForm
				.awaitData(form = PromptForm.createSupportForm())) == null) {
			return;
		}
		type = buffer.readInt();
		text = buffer.readString();
		if (PacketBuilder
				.sendBlocking(PacketBuilder.buildMailText(
						type, text))) {
			ScreenBuilder.showAlert("客服邮件发送成功!");
		}
	}

	public final String getRecipient() {
		return recipient;
	}

	/**
	 * Shows a placeholder prompt when no recipient is set.
	 */
	public final String getRecipientDisplay(boolean edit) {
		return Util.isEmpty(recipient) ? "<请选择玩家>" : recipient;
	}

	public final void setRecipient(String name) {
		this.recipient = name;
	}

	public final String getContent() {
		return content;
	}

	/**
	 * Shows a placeholder prompt when no content is set.
	 */
	public final String getContentDisplay(boolean edit) {
		return Util.isEmpty(content) ? "<请输入内容>" : content;
	}

	public final void setContent(String content) {
		this.content = content;
	}
}
