/*
 * Client state for a tower challenge screen, kept as a single instance in
 * MainCanvas.towerChallenge. open either fetches the state with request 12511 or reads a given
 * buffer, builds the view, publishes the instance and requests state 58. onTick runs per key
 * event: it shows pending alerts, routes the last release position and the key to the view, and
 * polls the server at most every 5000 ms while no dialog is busy. onServerResponse exits on status
 * 1 or 2, counts status 3, and on status 0 reloads the state and refreshes the view. sendAction
 * posts request 12513 and stores the returned score, and exit clears the instance.
 */
package unnamed;

public final class TowerChallenge {
   public String name;
   public byte level;
   public byte job;
   public short rank;
   public int score;
   public int currentFloor;
   public int targetCount;
   public int bonus;
   public short count;
   public short code;
   /**
    * Read from the server; when true, the advance alert shows the all-done message instead of the
    * next floor.
    */
   private boolean finished;
   /**
    * Static, so it outlives the instance; only a requested open sets it, and the next onTick
    * consumes it.
    */
   private static boolean showIntro;
   /**
    * Makes the next status 0 update refresh the view as changed even if the rank is unchanged.
    */
   private boolean pendingRefresh;
   public Hero mapData;
   private int flags;
   /**
    * Starts at 0, so the first tick after open polls at once.
    */
   private long nextRefreshTime;
   public ScreenBuilder view = null;
   private int strikeCount = 0;

   /**
    * Bit 1 queues the failure alert and bit 2 the advance alert; both are set through setFlag and
    * cleared once shown.
    */
   private boolean hasFlag(int flag) {
      return Util.hasBit(flag, this.flags);
   }

   public final void setFlag(boolean on, int flag) {
      this.flags = Util.setBit(on, flag, this.flags);
   }

   /**
    * Binds this challenge to screen 117, and initHandler must run before layout.
    */
   private ScreenBuilder createView() {
      ScreenBuilder created;
      PageNavigator.create(created = ScreenBuilder.forId(117)).setTowerChallenge(this);
      created.initHandler();
      created.layout();
      return created;
   }

   public static void open(PacketBuffer buffer, boolean request) {
      if(GameActions.player == null) {
         return;
      }

      TowerChallenge challenge = new TowerChallenge();
      if(request) {
         int loaded;
         // If sending fails, no packet comes back, or the status byte is negative, the method
         // returns without installing anything.
         if(!PacketBuilder.sendBlocking(new PacketBuffer(12511))) {
            loaded = 0;
         } else {
            PacketBuffer response;
            if((response = PacketBuilder.getLastPacket()) == null) {
               loaded = 0;
            } else {
               // A negative status byte means an error string follows in the response.
               if(response.readByte() < 0) {
                  ScreenBuilder.showAlert(response.readString());
                  loaded = 0;
               } else {
                  challenge.readState(response);
                  loaded = 1;
               }
            }
         }

         if(loaded == 0) {
            return;
         }
      } else {
         if(buffer == null) {
            return;
         }

         challenge.readState(buffer);
      }

      // The view is built before the instance is published and the state is switched.
      challenge.view = challenge.createView();
      MainCanvas.towerChallenge = challenge;
      GameActions.requestState(58);
      ScreenBuilder.updateDetailPanel(challenge.view, true);
      if(request) {
         showIntro = true;
      }

      // MainCanvas.towerChallenge now refers to challenge, so this marks the new instance.
      MainCanvas.towerChallenge.pendingRefresh = true;
   }

   /**
    * Fields are read in fixed wire order after one skipped short. A new Hero replaces mapData on
    * each call, and the player's bonusW is also overwritten. A null buffer or a missing player
    * leaves everything unchanged.
    */
   private void readState(PacketBuffer buffer) {
      if(buffer == null) {
         return;
      }

      Hero player;
      if((player = GameActions.player) == null) {
         return;
      }

      // Skipped value; it must still be consumed to keep the fields aligned.
      buffer.readShort();
      this.mapData = new Hero();
      String heroName = buffer.readString();
      int code = buffer.readInt();
      int sub = buffer.readInt();
      int meta = buffer.readInt();
      byte range = buffer.readByte();
      byte power = buffer.readByte();
      int mapBonus = buffer.readInt();
      int playerBonus = buffer.readInt();
      this.mapData.setName(heroName);
      this.mapData.setCode(code);
      this.mapData.setSub(sub);
      this.mapData.setMeta(meta);
      this.mapData.setRange(range);
      this.mapData.setPower(power);
      this.mapData.bonusW = mapBonus;
      player.bonusW = playerBonus;
      this.currentFloor = buffer.readInt();
      this.targetCount = buffer.readInt();
      this.bonus = buffer.readInt();
      this.name = buffer.readString();
      this.level = buffer.readByte();
      this.job = buffer.readByte();
      this.rank = buffer.readShort();
      this.score = buffer.readInt();
      this.count = buffer.readShort();
      this.code = buffer.readShort();
      this.finished = buffer.readBoolean();
      this.mapData.setImageId(buffer.readShort());
   }

   public final void onTick(int key) {
      if(this.hasFlag(1)) {
         ScreenBuilder.showAlert("挑战失败。挑战守护者失败不会有任何损失，你可以选择继续挑战。");
         this.setFlag(false, 1);
      }

      if(showIntro) {
         String message;
         if(MainCanvas.towerChallenge == null) {
            message = "";
         } else {
            message = GameUtil.fillPlaceholder("欢迎你来到天空竞技场，你正在竞技场中的/cFFFF00第 %U 层/p，只有打败本层的守护者，你才能获得挑战下一层的资格继续前进。\n\n天空竞技场中每获得每一场胜利可获得/cFFFF001点挑战积分/p，使用挑战积分可换取丰富奖励。", new StringBuffer().append(MainCanvas.towerChallenge.rank).append("").toString());
         }

         ScreenBuilder.showAlert(message);
         showIntro = false;
      }

      if(this.view != null) {
         // -1 in either coordinate means no release to handle.
         int column = MainCanvas.unpackX(MainCanvas.releasePos);
         int row = MainCanvas.unpackY(MainCanvas.releasePos);
         if(column != -1 && row != -1) {
            UiPainter.showPopupAt(column, row, 1);
            LayoutGroup group;
            Widget widget;
            if((group = this.view.getView()) != null && (widget = group.findClickTarget(column, row)) != null) {
               this.view.setCurrent(widget);
               ScreenBuilder.handleItemEvent(widget);
               this.view.dispatchEvent(0);
            }
         }
      }

      if(this.view != null) {
         this.view.handleKey(key);
      }

      // Polling is skipped while a dialog is busy, and nextRefreshTime is left alone so the poll
      // retries on the next tick.
      if(PacketBuilder.dialog != null && PacketBuilder.dialog.isBusy()) {
         return;
      }

      if(System.currentTimeMillis() < this.nextRefreshTime) {
         return;
      }

      PacketBuilder.sendRequest(PacketBuilder.buildPlainRequestAI());
      // Example: a poll at time t defers the next one until t + 5000 ms.
      this.nextRefreshTime = System.currentTimeMillis() + 5000L;
   }

   public static void onServerResponse(PacketBuffer buffer) {
      if(buffer == null) {
         return;
      }

      TowerChallenge challenge;
      if((challenge = MainCanvas.towerChallenge) == null) {
         return;
      }

      byte status;
      if((status = buffer.readByte()) == 1) {
         exit(false);
      } else if(status == 2) {
         exit(false);
      } else {
         if(status == 3) {
            // The fourth status 3 since the last reset sends a full-state request and restarts the
            // count.
            challenge.strikeCount++;
            if(challenge.strikeCount > 3) {
               challenge.strikeCount = 0;
               PacketBuilder.sendBlocking(PacketBuilder.buildFullStateRequest());
            }
         } else if(status == 0) {
            // The previous rank and pending flag are captured before readState overwrites them,
            // for the change test below.
            short previousRank = challenge.rank;
            boolean wasPending = challenge.pendingRefresh;
            challenge.readState(buffer);
            if(challenge.hasFlag(2)) {
               String message = "";
               if(MainCanvas.towerChallenge != null) {
                  if(MainCanvas.towerChallenge.finished) {
                     message = "恭喜你成功打败了天空竞技场的所有挑战者！今天的天空竞技场已经结束请明天再来。";
                  } else {
                     message = GameUtil.fillTemplate("恭喜你成功打败了守护者，现在你进入了天空竞技场的/cFFFF00第%U层/p，/cFFFF00%U/p挡在了你的面前，只有击倒他才能够继续前进！", new String[]{new StringBuffer().append(MainCanvas.towerChallenge.rank).append("").toString(), MainCanvas.towerChallenge.name});
                  }
               }

               ScreenBuilder.showAlert(message);
               challenge.setFlag(false, 2);
            }

            // Example: rank 4 becoming 5 counts as changed, and so does any update arriving while
            // pendingRefresh is set.
            boolean changed = previousRank != MainCanvas.towerChallenge.rank || wasPending;
            if(wasPending) {
               challenge.pendingRefresh = false;
            }

            // A missing view is rebuilt and always refreshed in full.
            if(challenge.view == null) {
               challenge.view = challenge.createView();
               ScreenBuilder.updateDetailPanel(challenge.view, true);
            } else {
               PageNavigator binder;
               if((binder = challenge.view.getRenderer()) != null) {
                  binder.setTowerChallenge(challenge);
                  ScreenBuilder.updateDetailPanel(challenge.view, changed);
               }
            }

         }
      }
   }

   public static void sendAction(byte action) {
      if(MainCanvas.towerChallenge == null) {
         return;
      }

      PacketBuffer request;
      (request = new PacketBuffer(12513)).writeByte(action);
      // The current rank goes with the action, after the action byte.
      request.writeShort(MainCanvas.towerChallenge.rank);
      if(!PacketBuilder.sendBlocking(request)) {
         return;
      } else {
         PacketBuffer response;
         if((response = PacketBuilder.getLastPacket()) == null) {
            return;
         } else {
            if(response.readByte() < 0) {
               ScreenBuilder.showAlert(response.readString());
            } else {
               String message = response.readString();
               int newScore = response.readInt();
               ScreenBuilder.showAlert(message);
               // Only the score is updated from the response; the other fields wait for the next
               // status 0 update.
               MainCanvas.towerChallenge.score = newScore;
               PageNavigator binder;
               if(MainCanvas.towerChallenge.view != null && (binder = MainCanvas.towerChallenge.view.getRenderer()) != null) {
                  binder.setTowerChallenge(MainCanvas.towerChallenge);
                  ScreenBuilder.updateDetailPanel(MainCanvas.towerChallenge.view, true);
               }

            }
         }
      }
   }

   /**
    * The argument is ignored; exit clears the instance and switches to state 13.
    */
   public static void exit(boolean unused) {
      MainCanvas.towerChallenge = null;
      GameActions.requestState(13);
   }
}
