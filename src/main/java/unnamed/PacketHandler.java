/*
 * Carries out a confirmed purchase in two round trips that use the same request type. The first
 * request returns either an error or a quote made of currency, amount and service name. The user
 * must then confirm the quote, pass the security lock and be able to afford the amount. Only after
 * that does the second request go out, and its reply overwrites the player's three balances. Any
 * failure returns before the player is changed.
 */
package unnamed;

public final class PacketHandler {
    public static void handleRequest(byte requestType) {
		final Hero player = GameActions.player;
		// With no player there is nothing to charge or update, so no packet is sent.
		if (null == player) {
			return;
		}
		
		{
	        final PacketBuffer buffer = new PacketBuffer(0x34EF); // 0x34ef = 13551
	        buffer.writeByte(requestType);
	
	        if (false == PacketBuilder.sendBlocking(buffer)) { 
	        	return; 
	        }
		}

        {
	        final PacketBuffer buffer = PacketBuilder.getLastPacket();
	        if (null == buffer) {
				return;
			}
	        
	        byte errorCode = buffer.readByte();
	        // A negative code is followed by a message string instead of a quote.
	        if (errorCode < 0) {
	            ScreenBuilder.showAlert(buffer.readString());
	        	return;
	        }
	        
            int currency = buffer.readInt();
            int amount = buffer.readInt();
            String serviceName = buffer.readString();
            short selected;
            // A dialog result of 20 ends the flow before anything is charged.
            if ((selected = ScreenBuilder.showMessageBox(TextTable.getText(15), serviceName, 3)) == 20) { 
            	return; 
            }
            
            if (!SecurityQuestion.verifyLock()) { 
            	return; 
            }
            
            // The currency type decides which balance the amount is charged to
            switch( currency ) 
            {
            case 11:
                if ( !Unit2.canAfford (amount, 0, 0, false )) {
                	return; 
                }
                break;
                
            case 12:
                if ( !Unit2.canAfford (0, amount, 0, false )) {
                	return; 
                }
                break;
                
            case 13:
                if ( !Unit2.canAfford (0, 0, amount, false )) {
                	return; 
                }
                break;
            }
	           
		}
        
        
        {
	        final PacketBuffer buffer = new PacketBuffer(0x34F0); // 0x34f0 = 13552
	        buffer.writeByte(requestType);
	
	        if (false == PacketBuilder.sendBlocking(buffer)) { 
	        	return; 
	        }

	        final PacketBuffer response = PacketBuilder.getLastPacket();
	        if (null == response) {
				return;
			}

	        byte errorCode = response.readByte();
	        // The reply message is shown whether or not the code reports an error.
	        String message = response.readString();
	        ScreenBuilder.showAlert(message);
	        if (errorCode < 0) {
	        	return;
	        }
	        
	        // The three balances follow in this order and are only read on success.
	        player.goldA = response.readInt();
	        player.goldB = response.readInt();
	        player.copper   = response.readInt();
			
		}

    }
}
