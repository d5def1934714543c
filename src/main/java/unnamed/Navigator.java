/*
 * Holds one payment option and runs the blocking request/reply exchanges behind it. queryPayInfo
 * sends a 17001 packet, builds one Navigator per returned option into orders, and gives each
 * option a copy of the shared key/value extras. When a Navigator is passed back into queryPayInfo,
 * its processId, extras, openType and money form the request. runAction dispatches on openType to
 * sendRequest, which either sends a 17002 packet itself, shows text, or hands the object to
 * ScreenBuilder.openPayment. Each reply is read from PacketBuilder.getLastPacket() strictly in the
 * server's field order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Navigator {
	private int defineId;
	private int money;
	private String title;
	private String info;
	private String remark;
	/**
	 * Defaults to 1 and selects the branch taken in runAction and sendRequest; queryPayInfo sends
	 * it as channelType.
	 */
	private byte openType= 1;
	private String tip;
	private Vector orders;
	private int processId;
	/**
	 * String pairs copied from a reply; queryPayInfo sends them back ahead of its three fixed
	 * pairs.
	 */
	private Hashtable extras;
	/**
	 * Set by queryPayInfo to its isSendTwice argument.
	 */
	public boolean checked;
	public static boolean verbose= false;

	private Navigator(){}

	/**
	 * Returns null when navigator is null and needConfirm is false, when the send fails, or when
	 * no reply arrives. With a null navigator, the request carries a count (1, or 2 when
	 * isSendTwice) and two fixed pairs. Otherwise it carries processId, the extras and three fixed
	 * pairs. The reply fills the passed navigator, or a new one, and replaces its orders.
	 */
	public static Navigator queryPayInfo( Navigator navigator, boolean needConfirm, boolean isSendTwice){
		final PacketBuffer buffer;
		final PacketBuffer buffer1;
		if(null== navigator && false== needConfirm)
			return null;

		buffer= new PacketBuffer( 17001);
		if(null== navigator && (needConfirm)){
			int count= 1;
			if(isSendTwice)
				count= 2;
			buffer.writeInt( count);
			buffer.writeInt( 2);
			buffer.writeString( "clientType");
			buffer.writeString( 1 +"");
			buffer.writeString( "version");
			buffer.writeString( "320200");
		} else{
			buffer.writeInt( navigator.processId);
			int length= 0;
			if(null!= navigator.extras){
				length= length+ navigator.extras.size();
			}
			// The pair count must include the three fixed pairs written after the extras; for
			// example, two extras give 5.
			length=length+ 3;
			buffer.writeInt( length);
			String currKey;
			String currValue;
			if(null!= navigator.extras && (navigator.extras.size()> 0)){
				// Hashtable enumeration order is unspecified, so the extras are written in no
				// fixed order.
				final Enumeration list1= navigator.extras.keys();
				while(( list1.hasMoreElements())){
					currKey= (String) list1.nextElement();
					currValue= (String) navigator.extras.get( currKey);
					buffer.writeString( currKey);
					buffer.writeString( currValue);
				}
			}
			buffer.writeString( "channelType");
			buffer.writeString( navigator.openType +"");
			buffer.writeString( "clientType");
			buffer.writeString( 1 +"");
			buffer.writeString( "money");
			buffer.writeString( navigator.money +"");
		}

		if(!PacketBuilder.sendBlocking( buffer)) {
			return null;
		}
		if((buffer1= PacketBuilder.getLastPacket())== null){
			return null;
		}

		if ( null == navigator ) {
			navigator= new Navigator();
		}
		navigator.checked = isSendTwice;
		// The first int is read only to reach the order count. Every read must follow the reply's
		// layout, or all later fields are misread.
		final int res= buffer1.readInt();
		final int length1= buffer1.readInt();
		navigator.orders= new Vector();
		for( int i= 0; i< length1; i++){
			final int currItems;
			String currKey;
			String currValue;
			Navigator currItem= new Navigator();
			// Each order is a counted list of string pairs. Pairs with an empty key or value are
			// skipped, and unknown keys are ignored.
			currItems = buffer1.readInt();
			for(int j= 0; j< currItems; j++){
				currKey = buffer1.readString();
				currValue = buffer1.readString();
				if (Util.isEmpty(currKey) || Util.isEmpty(currValue) ) {
					System.out.println( "continue;");
					continue;
				}
				if(currKey.equals( "openType")) {
					// Numeric values go through Util.parseInt, and openType is narrowed to a byte.
					currItem.openType = (byte)Util.parseInt( currValue);
				} else if(currKey.equals( "defineId")) {
					currItem.defineId = Util.parseInt( currValue);
				} else if(currKey.equals( "title")) {
					currItem.title = currValue;
				} else if(currKey.equals( "info")) {
					currItem.info = currValue;
				} else if(currKey.equals( "money")) {
					currItem.money = Util.parseInt( currValue) ;
				} else if (currKey.equals( "gameMoney1")) {

				} else if(currKey.equals( "remark")) {
					currItem.remark = currValue;
				} else if(currKey.equals( "processId")) {
					currItem.processId = Util.parseInt( currValue);
				} else if(currKey.equals( "isValid")) {
					Util.parseInt( currValue);
				}
			}
			navigator.orders.addElement( currItem);
		}
		// After the orders come the parent's processId and one shared pair list; pairs with an
		// empty key or value are dropped.
		navigator.processId= buffer1.readInt();
		final int extraCount = buffer1.readInt();
		String currKey;
		String currValue;
		final Hashtable htb= new Hashtable();
		for(int j= 0; j< extraCount; j++){
			currKey= buffer1.readString();
			currValue= buffer1.readString();
			if (Util.isEmpty(currKey) || Util.isEmpty(currValue) ) {
				continue;
			}
			htb.put( currKey, currValue);
		}

		// Each order gets its own new Hashtable holding the shared pairs, so changing one order's
		// extras leaves the others unchanged.
		for(int i= 0; i < navigator.orders.size(); i++){
			Navigator currItem= (Navigator)navigator.orders.elementAt(i);
			if ( null == currItem ) {
				continue;
			}
			currItem.extras= new Hashtable();
			if( htb.size()> 0){
				final Enumeration list= htb.keys();
				while(( list.hasMoreElements())){
					currKey= (String) list.nextElement();
					currValue= (String) htb.get( currKey);
					if (Util.isEmpty(currKey) || Util.isEmpty(currValue) ) {
						continue;
					}
					currItem.extras.put( currKey, currValue);
				}
			}
		}

		return navigator;
	}

	/**
	 * openType 3 only shows an alert, and codes not listed here return true without sending any
	 * request.
	 */
	public final boolean runAction(){
		switch( openType){
			case 1:
				return sendRequest();

			case 2:
				return sendRequest();
			case 3:
				ScreenBuilder.showAlert( "\u529f\u80fd\u5c1a\u5728\u5f00\u53d1\u4e2d\uff01");
				break;
			case 39:
				return sendRequest();
			case 51: //cmcc mm
				return sendRequest();
			case 54:
				return sendRequest();
			case 59:
				return sendRequest();
			case 63:
				return sendRequest();
			case 109:
				return sendRequest();
			case 111:
				return sendRequest();
		}
		return true;
	}

	private boolean sendRequest(){
		// The request is built here only when processId is -1 and openType is not 59; otherwise
		// the object goes to ScreenBuilder.openPayment and true is returned.
		if(( ((processId)== -1)) && (59 != openType))
		{
			PacketBuffer packet= null;
			PacketBuffer buffer;
			switch( openType){
				case 1:  //手工卡支付
					PromptForm form;
					// A null result from the card form leaves packet null, which makes the method
					// return false.
					if((buffer= PromptForm.awaitData( form = PromptForm.createTopUpCardForm( title, remark)))== null) {
						packet= null;
					} else{
						final String userCardNumber= buffer.readString();
						final String cardPwd= buffer.readString();

						// The 17002 layout is openType, a pair count, then that many key/value
						// strings; the count must match the pairs that follow, which is 4 here.
						buffer= new PacketBuffer( 17002);
						buffer.writeInt((int) openType);
						buffer.writeInt( 4);
						buffer.writeString( "defineId");
						buffer.writeString( defineId +"");
						buffer.writeString( "cardNumber");
						buffer.writeString( userCardNumber);
						buffer.writeString( "cardPassword");
						buffer.writeString( cardPwd);
						buffer.writeString( "money");
						buffer.writeString( money +"");

						packet= buffer;
					}
					break;

				case 2:
					ScreenBuilder.showAlert( tip);
					// Type 2 uses its own query: only the reply's first string is read and shown.
					if(!PacketBuilder.sendBlocking( PacketBuilder.buildDefineQuery( defineId))) {
						return false;
					}
					if((buffer= PacketBuilder.getLastPacket())== null) {
						return false;
					}

					ScreenBuilder.showAlert( buffer.readString());
					return true;
				case 39:
					buffer= new PacketBuffer( 17002);
					buffer.writeInt((int) openType);
					buffer.writeInt( 1);
					buffer.writeString( "defineId");
					buffer.writeString( defineId +"");
					packet= buffer;
					break;
				case 51: //cmcc mm
					buffer= new PacketBuffer( 17002);
					buffer.writeInt((int) openType);
					buffer.writeInt(2);
					buffer.writeString( "defineId");
					buffer.writeString( defineId +"");
					buffer.writeString( "money");
					buffer.writeString( money +"");
					Util.log( "PayInfo.doCmccMMPutMsg() opeType = " +openType +" ,id= " +defineId);
					packet= buffer;
					break;
				case 54:
					buffer= new PacketBuffer( 17002);
					buffer.writeInt((int) openType);
					buffer.writeInt(1);
					buffer.writeString( "defineId");
					buffer.writeString( defineId +"");
					Util.log( "PayInfo.doCmccMMPutMsg() opeType = " +openType +" ,id= " +defineId);
					packet= buffer;
					break;
				case 63:
					buffer= new PacketBuffer( 17002);
					buffer.writeInt((int) openType);
					buffer.writeInt( 1);
					buffer.writeString( "defineId");
					buffer.writeString( defineId +"");
					Util.log( "PayInfo.doCmccMMPutMsg() opeType = " +openType +" ,id= " +defineId);
					packet= buffer;
					break;
				case 109: //不发协议只显示txt
					// Type 109 shows remark locally and sends nothing.
					ScreenBuilder.showAlert( remark);
					return true;
			}
			// Any openType without a case above, such as 111, leaves packet null and returns
			// false.
			if(null== packet) {
				return false;
			}
			if(!PacketBuilder.sendBlocking( packet)) {
				return false;
			}
			if((buffer= PacketBuilder.getLastPacket())== null) {
				return false;
			}
			// A negative first int means the next string is an error to show. Otherwise a message
			// and a second int are read only to reach the counted pair list.
			int res= buffer.readInt();
			if(res< 0){
				ScreenBuilder.showAlert( buffer.readString());
				return false;
			}
			final String message= buffer.readString();
			res= buffer.readInt();

			final int extraCount= buffer.readInt();
			String payUrl="";
			String address="";
			String cardMessage="";
			for(int j= 0; j< extraCount; j++){
				String currKey= buffer.readString();
				final String currValue= buffer.readString();
				// Only the card message, the address key and payUrl are kept. The listed known
				// keys match a branch that does nothing, and any other key is ignored as well.
				if ( currKey.equals( "Cardmessage")) {
					cardMessage = currValue;
				} else if ( currKey.equals( "sig")
						|| currKey.equals( "partner")
						|| currKey.equals("seller")
						|| currKey.equals("outTradeNo")
						|| currKey.equals("subject")
						|| currKey.equals("body")
						|| currKey.equals("total_fee")
						|| currKey.equals("notify_url")
						|| currKey.equals("description")
						|| currKey.equals("instruction")
						|| currKey.endsWith("cmcc_useSms")
						|| currKey.endsWith("cmcc_isRepeated")
						|| currKey.endsWith("cmcc_userId")
						|| currKey.endsWith("cmcc_billingIndex")
						|| currKey.endsWith("cmcc_cpParam")
						|| currKey.equals("mo9_pay_to_email")
						|| currKey.equals("mo9_version")
						|| currKey.equals("mo9_notify_url")
						|| currKey.equals("mo9_invoice")
						|| currKey.equals("mo9_payer_id")
						|| currKey.equals("mo9_lc")
						|| currKey.equals("mo9_amount")
						|| currKey.equals("mo9_currency")
						|| currKey.equals("mo9_item_name")
						|| currKey.equals("mo9_app_id")
						|| currKey.equals("mo9_sign")
						|| currKey.equals("mo9_url")
				) {
					// do nothing
				} else if ( currKey.equals("mo9_address")) {
					address = currValue;
				} else if ( currKey.equals("payUrl")) {
					payUrl = currValue;
				}
			}

			//接下来处理各个不同渠道的信息
			switch (openType) {
				case 1:
					ScreenBuilder.showAlert(cardMessage);
					break;
				case 51:
					ScreenBuilder.showAlert(address);
					break;
				case 63:
					ScreenBuilder.showAlert(payUrl);
					return true;

			}

			return true;
		} else {
			ScreenBuilder.openPayment( this );
		}
		return true;
	}

	/**
	 * 该方法用来检查是否有尚未处理的MO9充值
	 * 若有, 同时会显示MO9地址
	 */
	public static void checkPendingMo9() {
		// The 17007 request has no body. The reply starts with a boolean, and only when it is true
		// is a message read and passed on.
		if (false==PacketBuilder.sendBlocking( new PacketBuffer( 17007 ))) {
			return;
		}
		final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
		if (null==lastPacket) {
			return;
		}
		final boolean hasProblem = lastPacket.readBoolean();
		if (hasProblem) {
			showMo9Address( true, lastPacket.readString() );
		}
	}

	/**
	 * 该方法用来显示MO9的付款地址
	 */
	public static void showMo9Address( boolean checkAgain, String problemMessage ) {
		// When checkAgain is set, the exchange continues only if the message box returns 10;
		// otherwise nothing is sent.
		if (checkAgain) {
			final short result = ScreenBuilder.showMessageBox( "MO9快捷支付", problemMessage, 3 );
			if (result!=10) {
				return;
			}
		}

		if (false==PacketBuilder.sendBlocking( new PacketBuffer( 17006 ))) {
			return;
		}
		final PacketBuffer lastPacket = PacketBuilder.getLastPacket();
		if (null==lastPacket) {
			return;
		}
		// The 17006 reply has the same layout as sendRequest's 17002 reply.
		int res = lastPacket.readInt();
		if(res<0){
			ScreenBuilder.showAlert(lastPacket.readString());
			return;
		}
		final String message = lastPacket.readString();
		res= lastPacket.readInt();
		final int extraCount = lastPacket.readInt();
		String address="";
		for(int j=0;j<extraCount;j++) {
			final String currKey = lastPacket.readString();
			final String currValue = lastPacket.readString();
			if ( currKey.equals("mo9_address")) {
			address = currValue;
			}
		}
		// Shows the last address value found, or an empty string if there was none.
		ScreenBuilder.showAlert(address);
	}


	public final Vector getOrders() {
		// Returns the live Vector, so a caller that changes it changes this object's orders.
		return orders;
	}

	public final String getTitle() {
		return title;
	}

	public final String getInfo() {
		return info;
	}

}
