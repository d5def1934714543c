/*
 * Runs one background thread, started when the class loads, that spreads sprite and graphic
 * reloads over many short passes. post ORs request bits into requestFlags, queues a unit id for
 * the equip and command requests, and wakes the thread. Each pass turns new requests into active
 * task bits, builds the actor and quest queues, sends any channel requests, then handles one item
 * of the first unfinished task and sleeps. stop clears running and wakes the thread so the loop
 * can exit.
 */
package unnamed;

import java.util.Vector;

public final class RefreshWorker implements Runnable {
	/**
	 * Bit flags shared by requestFlags, activeTasks and the flags argument of post; requests
	 * become active tasks once the run loop takes them.
	 */
	private static final int REFRESH_ACTORS = 8;
	private static final int REFRESH_QUESTS = 4;
	private static final int REFRESH_EDGES = 16;
	private static final int REFRESH_EQUIP = 64;
	private static final int REFRESH_COMMAND = 32;
	private static final int REQUEST_CHANNEL = 128;
	private static final int CHAT_PAYLOAD = 256;
	
	private static RefreshWorker INSTANCE = new RefreshWorker();
	private int activeTasks = 0;
	private int requestFlags = 0;
	private boolean running = true;
	private boolean waiting = false;

	private Vector actorQueue = new Vector();
	private Vector effectQueue = new Vector();
	private Vector resetQueue = new Vector();
	private Vector equipQueue = new Vector();
	
	public static void stop() {
		if (INSTANCE != null) {
			INSTANCE.running = false;
			INSTANCE.wakeUp();
		}
	}
	
	public RefreshWorker() {
		Thread thread;
		(thread = new Thread((Runnable) this)).start();
		return;
	}
	
	/**
	 * notify runs only while the thread is parked in wait, so a wake-up sent during a pass is not
	 * kept; the loop instead sees nonzero flags and skips waiting.
	 */
	private synchronized void wakeUp() {
		if (this.waiting) {
			notify();
		}
		return;
	}
	
	private static void sleep(long delay) {
		try {
			Thread.sleep(delay);
			return;
		} catch (Exception exc) {
			return;
		}
	}
	
	public final void run() {
		while (this.running) {
			synchronized (this) {
				while (this.activeTasks == 0 && this.requestFlags == 0) {
					try {
						this.waiting = true;
						wait();
						this.waiting = false;
					} catch (Exception exc) {
					}
					// Rechecked after each wake-up so stop ends the thread without running another
					// pass.
					if (!this.running) {
						return;
					}
				}
			}
			if (this.activeTasks != 0 || this.requestFlags != 0) {
				RefreshWorker self = this;
				if (this.requestFlags != 0) {
					int requests = self.requestFlags;
					// XOR with the value just read clears exactly those bits, so bits posted after
					// the read stay for the next pass.
					self.requestFlags ^= requests;
					if ((requests & REFRESH_ACTORS) != 0) {
						RefreshWorker worker = self;
						self.actorQueue.removeAllElements();
						BattleController battle;
						Hero[] units;
						if ((battle = MainCanvas.battleController) != null && (units = battle.units) != null) {
							for (int i=0;i<units.length;i++) {
								Hero hero;
								if ((hero = units[i]) == null) {
									continue;
								}
								// Only battle units with an extended code and type 2, whose
								// portrait is missing or has id 1232, are queued for reload.
								if (!ResourceCache.isExtendedId(hero.getCode())) {
									continue;
								}
								if (hero.getType() != 2) {
									continue;
								}
								Sprite sprite;
								if ((sprite = hero.portrait) != null && sprite.getId() != 1232) {
									continue;
								}
								worker.actorQueue.addElement(hero);
							}
							if (worker.actorQueue.size() > 0) {
							}
						}
					}
					if ((requests & REFRESH_QUESTS) != 0) {
						RefreshWorker worker = self;
						self.effectQueue.removeAllElements();
						Quest2[] quests;
						if ((quests = GameActions.getEntities()) != null) {
							for (int i=0;i<quests.length;i++) {
								Quest2 quest;
								if ((quest = quests[i]) == null) {
									continue;
								}
								if (!quest.tryUseExtendedSprite(quest.getCode())) {
									continue;
								}
								worker.effectQueue.addElement(quest);
							}
							if (worker.effectQueue.size() > 0) {
							}
						}
					}
					// The actor and quest queues are rebuilt from scratch on each request, while
					// the equip and command queues keep the ids added by post.
					self.activeTasks |= requests;
				}
				self = this;
				// Channel requests are one-shot: each is sent once and its bit cleared in the same
				// pass.
				if ((this.activeTasks & REQUEST_CHANNEL) != 0) {
					ChannelRecord.sendRequest((byte)0);
					self.activeTasks ^= REQUEST_CHANNEL;
				}
				if ((self.activeTasks & CHAT_PAYLOAD) != 0) {
					ChannelRecord.sendRequest((byte)1);
					self.activeTasks ^= CHAT_PAYLOAD;
				}
				int delay;
				// Tasks run in a fixed order: actors, quests, edges, equip, command. The first one
				// with work left sets delay and breaks out, so later tasks wait until the earlier
				// ones finish.
				dispatch: {
					if ((self.activeTasks & REFRESH_ACTORS) != 0) {
						RefreshWorker worker = self;
						boolean done = false;
						if (worker.actorQueue.size() <= 0) {
							done = true;
						} else {
						    Hero hero = (Hero)worker.actorQueue.elementAt(0);
							worker.actorQueue.removeElementAt(0);
							// A null entry leaves done false, so the bit stays set for one more
							// pass even if the queue is now empty; that pass finds it empty and
							// clears the bit.
							if (hero == null) {
								done = false;
							} else {
								Sprite oldSprite = hero.portrait;
								Sprite sprite;
								if ((sprite = Sprite.loadFromBundle(hero.getCode(), true)) != null) {
									boolean visible = sprite.isVisible();
									// The fresh sprite takes over the old portrait's state but
									// keeps its own visibility.
									sprite.copyStateFrom(oldSprite);
									sprite.setVisible(visible);
									hero.portrait = sprite;
								}
								if (worker.actorQueue.size() > 0) {
								} else {
									done = true;
								}
							}
						}
						if (!done) {
							delay = 8;
							break dispatch;
						}
						self.activeTasks ^= REFRESH_ACTORS;
					}
					if ((self.activeTasks & REFRESH_QUESTS) != 0) {
						RefreshWorker worker = self;
						boolean done = false;
						if (worker.effectQueue.size() <= 0) {
							done = true;
						} else {
							Quest2 quest = (Quest2)worker.effectQueue.elementAt(0);
							worker.effectQueue.removeElementAt(0);
							if (quest == null) {
								done = false;
							} else {
								Sprite sprite;
								boolean active;
								sprite = Sprite.loadFromBundle(quest.getCode(), false);
								quest.setGraphic(sprite);
								active = quest.isActive2();
								quest.setActive(active);
								quest.clearHidden();
								quest.setBits(false, 65536);
								if (worker.effectQueue.size() > 0) {
								} else {
									done = true;
								}
							}
						}
						if (!done) {
							delay = 4;
							break dispatch;
						}
						self.activeTasks ^= REFRESH_QUESTS;
					}
					if ((self.activeTasks & REFRESH_EDGES) != 0) {
						boolean done;
						// loads at most one pending sprite per pass
						scan: {
							TileMap scene;
							MapState mapState;
							if ((scene = GameActions.currentScene) != null
									&& (mapState = scene.getPlayer()) != null) {
								short[] codes = mapState.pendingIds;
								Sprite[] sprites = mapState.sprites;
								if (codes == null || codes.length <= 0) {
									done = true;
								} else if (sprites == null || sprites.length != codes.length) {
									done = true;
								} else {
									// Finds the first positive code whose sprite slot is empty and
									// whose id is extended, loads it, and sets the code to -1 so
									// it is not loaded again.
									for (int i=0;i<codes.length;i++) {
										short code;
										if ((code = codes[i]) <= 0) {
											continue;
										}
										if (sprites[i] != null) {
											continue;
										}
										if (!ResourceCache.isExtendedId(code)) {
											continue;
										}
										sprites[i] = Sprite.loadFromBundle(code, false);
										codes[i] = -1;
										done = false;
										break scan;
									}
									done = true;
								}
							} else {
								done = true;
							}
						}
						if (!done) {
							delay = 16;
							break dispatch;
						}
						self.activeTasks ^= REFRESH_EDGES;
					}
					if ((self.activeTasks & REFRESH_EQUIP) != 0) {
						RefreshWorker worker = self;
						boolean done = false;
						int code = -1;
						if (worker.equipQueue.size() <= 0) {
							done = true;
						} else {
							Integer hero = (Integer)worker.equipQueue.elementAt(0);
							worker.equipQueue.removeElementAt(0);
							if (hero != null) {
								code = hero.intValue();
							}
							Unit2 unit;
							// An id that no longer resolves to a unit, or a unit with nothing
							// attached, is dropped, and the task stays active for another pass.
							if ((unit = GameActions.findUnit(code)) == null) {
								done = false;
							} else if (unit.getAttached() == null) {
								done = false;
							} else {
								Unit2 plugin;
								// A graphic is created only when the attached item lacks one.
								if ((plugin = unit.getAttached()).getGraphic() == null) {
									plugin.setGraphic(plugin.createGraphic(false));
									plugin.syncGraphic();
								}
								if (worker.equipQueue.size() > 0) {
								} else {
									done = true;
								}
							}
						}
						if (!done) {
							delay = 64;
							break dispatch;
						}
						self.activeTasks ^= REFRESH_EQUIP;
					}
					if ((self.activeTasks & REFRESH_COMMAND) != 0) {
						RefreshWorker worker = self;
						boolean done = false;
						int code = -1;
						if (worker.resetQueue.size() <= 0) {
							done = true;
						} else {
							Integer hero;
							if ((hero = (Integer)worker.resetQueue.elementAt(0)) != null) {
								code = hero.intValue();
							}
							worker.resetQueue.removeElementAt(0);
							Unit2 unit;
							if ((unit = GameActions.findUnit(code)) == null) {
								done = false;
							} else {
								// Refreshes the unit's graphic and then that of each non-null
								// equipment piece.
								unit.updateGraphic();
								Unit2[] list;
								if ((list = unit.getEquipment()) != null) {
									for (int i=0;i<list.length;i++) {
										if (list[i] == null) {
											continue;
										}
										list[i].updateGraphic();
									}
								}
								if (worker.resetQueue.size() > 0) {
								} else {
									done = true;
								}
							}
						}
						if (!done) {
							delay = 32;
							break dispatch;
						}
						self.activeTasks ^= REFRESH_COMMAND;
					}
					delay = 0;
				}
				// Only delay 4, from the quest task, gives the 10 ms sleep; every other value,
				// including 0 when all tasks are done, sleeps 30 ms.
				if (delay == 4) {
					sleep(10L);
				} else {
					sleep(30L);
				}
			}
		}
		return;
	}
	
	public static void post(int flags, Object payload) {
		if (INSTANCE == null) {
			return;
		}
		// The equip bit is checked first, so when both it and the command bit are set the id goes
		// only to the equip queue; both bits are still ORed into requestFlags.
		if ((flags & REFRESH_EQUIP) != 0) {
			RefreshWorker worker = INSTANCE;
			Unit2 unit = (Unit2)payload;
			RefreshWorker target = worker;
			if (unit != null) {
				target.equipQueue.addElement(new Integer(unit.getId()));
			}
		} else if ((flags & REFRESH_COMMAND) != 0) {
			RefreshWorker worker = INSTANCE;
			Unit2 unit = (Unit2)payload;
			RefreshWorker target = worker;
			if (unit != null) {
				target.resetQueue.addElement(new Integer(unit.getId()));
			}
		}
		INSTANCE.requestFlags |= flags;
		INSTANCE.wakeUp();
		return;
	}

}
