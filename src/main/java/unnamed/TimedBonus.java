/*
 * Tracks a time-limited bonus that the server grants, together with an optional reward item. Each
 * packet gives the remaining time in milliseconds, and the code adds the local clock to turn it
 * into an end time. onPacket sets the static active flag and creates the shared instance.
 * fetchStatus asks the server for fresh status and updates the receiving object. After a change,
 * each path hands the object to the renderer of screen 162 and refreshes the menu buttons, and
 * getRemainingText turns endTime into hour, minute and second text.
 */
package unnamed;

public final class TimedBonus {
    /**
     * A local clock value: the server's remaining milliseconds plus currentTimeMillis at the
     * moment the packet arrived.
     */
    public long endTime;    // Time when requested time-bound effect expires.
    public GameItem info; // reward item received when requesting the time-boosting effect
	/**
	 * Created the first time onPacket receives an active packet, and kept when a later packet
	 * deactivates the bonus.
	 */
	public static TimedBonus instance;
	public static boolean active;

	/**
	 * Pushes this object into screen 162. The menu buttons are refreshed only once the end time
	 * has been reached.
	 */
	public final void refresh() {
		ScreenBuilder screen = ScreenBuilder.findById(162);
		if (null != screen) {
			PageNavigator navigator = screen.getRenderer();
			if (null != navigator) {
				navigator.data = this;
				ScreenBuilder.fillBoardInfo(screen);
			}
		}

		long remainingTime = this.endTime - System.currentTimeMillis();
		if (remainingTime > 0) {
			return;
		}

		ScreenBuilder.updateMenuButtons(PathFinder.game);
	}

	/**
	 * For example, 3,725,000 ms left gives 1 hour, then (125,000 / 60,000) = 2 minutes, then
	 * (5,000 / 1,000) = 5 seconds. Zero parts are skipped, and an expired bonus gives an empty
	 * string.
	 */
	public final String getRemainingText() {
		String formattedTime = "";
		long remaining = endTime - System.currentTimeMillis();
		
		if (remaining > 0) {
		    int hours = (int) (remaining / 3600000L);
		    if (hours > 0) {
		    	formattedTime += GameUtil.fillPlaceholder("%U小时", hours + "");
		    }
		    int minutes = (int) ((remaining - hours * 3600000L) / 60000L);
		    if (minutes > 0) {
		    	formattedTime += GameUtil.fillPlaceholder("%U分钟", minutes + "");
		    }
		    int seconds = (int) ((remaining - hours * 3600000L - minutes * 60000) / 1000L);
			if (seconds > 0) {
				formattedTime += GameUtil.fillPlaceholder("%U秒", seconds + "");
			}
		}
		return formattedTime;
	}

	public static void onPacket(PacketBuffer buffer) {
		if (null == buffer) {
			return;
		}
		
		// An inactive packet carries nothing more, and the existing instance and its end time stay
		// as they were.
		TimedBonus.active = buffer.readBoolean();
        if (false == TimedBonus.active) { 
            ScreenBuilder.updateMenuButtons(PathFinder.game); 
            return; 
        }

        // Create if needed
        if (null == TimedBonus.instance) { 
				TimedBonus.instance = new TimedBonus(); 
        }

        // Set end time
        TimedBonus.instance.endTime = buffer.readLong() + System.currentTimeMillis();
        
        // The reward item follows only when this flag is set. Otherwise the previous item on the
        // instance is kept.
        boolean isRewarded = buffer.readBoolean();
        if (isRewarded) {
        	try {
        		final GameItem info = TimedBonus.instance.info = new GameItem();
        		info.category = (short) buffer.readInt();
        		GameItem.decodeDetails(info, buffer);
        		// Durability is copied from the decoded power value.
        		info.durability = info.power;
        	} catch( Exception e ) {
        		
        	}
        }
		
		ScreenBuilder screen = ScreenBuilder.findById(162);
		if (null != screen) {
			PageNavigator navigator = screen.getRenderer();
			if (null != navigator) {
				navigator.data = TimedBonus.instance;
				ScreenBuilder.fillBoardInfo(screen);
			}
		}

        ScreenBuilder.updateMenuButtons(PathFinder.game);
    }
    
    /**
     * Sends a packet to gather the current status of this time-boosting effect.
     */
    public final void fetchStatus() {
        // The request has no body, only its id.
        final PacketBuffer buffer = new PacketBuffer(0x2B65); // 0x2b65 = 11109
        if (!PacketBuilder.sendBlocking(buffer)) { 
        	return; 
        }
        
        final PacketBuffer response = PacketBuilder.getLastPacket();
        if (null == response) {
        	return;
        }

        byte errorCode;
        if ((errorCode = response.readByte()) < 0) {
            ScreenBuilder.showAlert(response.readString());
            return;
        }

        String message = "";
        // Code 1 carries only a new end time. Any other non-negative code carries a reward
        // message, an item count and, when the count is positive, the end time and optional item.
        if (errorCode == 1) {
            this.endTime = response.readLong() + System.currentTimeMillis();
        } else {
        	try {
	            message = new StringBuffer()
	                            .append("你获得：")
	                            .append(PacketBuilder.formatItemMessage (response, 2))
	                            .toString();
        	} catch (Exception e) {
        		
        	}

            // A count of zero or less is treated as the end of the bonus.
            int itemCount = response.readInt();
            if (itemCount > 0) {
                // Set end time
                this.endTime = response.readLong() + System.currentTimeMillis();
                
                boolean hasReward = response.readBoolean();
                if (hasReward) {
                	try {
                		if (null == this.info) { 
                            this.info = new GameItem();
                		}
                		final GameItem info = this.info;
                		info.category = (short) response.readInt();
                		GameItem.decodeDetails (info, response);
                		info.durability = info.power;
                	} catch (Exception e) {
                		
                	}
                }
            } else {
                // The bonus is over: deactivate it and close its screen
                TimedBonus.active = false;
                ScreenBuilder bonusScreen = ScreenBuilder.findById(162);
                if (null != bonusScreen) {
                    bonusScreen.markActive();
                }
            }
        }

        ScreenBuilder.updateMenuButtons(PathFinder.game);
        // The alert text stays empty for code 1, or when formatting the reward message threw.
        ScreenBuilder.showAlert(message);

		ScreenBuilder screen = ScreenBuilder.findById(162);
		if (null != screen) {
			PageNavigator navigator = screen.getRenderer();
			if (null != navigator) {
				navigator.data = this;
				ScreenBuilder.fillBoardInfo(screen);
			}
		}
    }

	// True once the bonus is flagged active and its timer has run out
	public final boolean isActive() {
		// The check counts a remaining time of exactly zero as expired.
		if ( !active || endTime - System.currentTimeMillis() > 0) { 
			return false;
		}
		
		return true;
	}

}
