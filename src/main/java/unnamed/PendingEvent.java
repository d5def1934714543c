/*
 * Queues server events of kinds 5 and 8 that cannot be handled at once and replays them later.
 * readEvent parses an event. For kind 8 with code 179 or 180 it opens the bag right away when the
 * game state is 20, and otherwise queues it. dispatch waits while the screen tied to the current
 * event is still open, then takes events from the queue. applyEquip opens the bag, sets one of two
 * flags and points a tooltip at a slot. restoreFlags clears those flags and tooltips.
 */
package unnamed;

import java.util.Vector;

public final class PendingEvent {

  private static Vector queue;
  private static PendingEvent current;

  public byte kind;
  private short amount;
  private short kindCode;

  public PhotoInfo coin;

  public static void enqueue(PendingEvent event) {
    if (null == queue) {
      queue = new Vector();
    }

    queue.addElement(event);
  }

  public static void clearQueue() {
    if (null != queue) {
      queue.removeAllElements();
      queue = null;
    }
  }

  public static void readEvent(PacketBuffer packet) {
    byte kind;
    switch (kind = packet.readByte()) {
      case 5:
        PhotoInfo.parse(packet, true);
        break;
      case 8:
        short amount = packet.readShort();
        short kindCode;
        kindCode = packet.readShort();

        ActionHandler.dispatch((ScreenBuilder) null, 11232, (Hero) null);

        // Codes other than 179 and 180 are read and dropped.
        if (179 == kindCode) {
          // The condition reduces to currentState being 20.
          if (MainCanvas.currentState != 8 &&
            MainCanvas.currentState == 20) {

            applyEquip(amount, kindCode);
          } else {
            PendingEvent equipEvent;
            equipEvent = new PendingEvent();

            equipEvent.kind = 8;

            equipEvent.amount = amount;
            equipEvent.kindCode = kindCode;
            enqueue(equipEvent);
          }
        }
        if (180 == kindCode) {
          if (MainCanvas.currentState != 8 &&
              MainCanvas.currentState == 20) {

            applyEquip(amount, kindCode);
          } else {
            PendingEvent equipEvent;
            equipEvent = new PendingEvent();

            equipEvent.kind = 8;

            equipEvent.amount = amount;
            equipEvent.kindCode = kindCode;

            enqueue(equipEvent);
          }
        }
        break;
    }
  }

  public static void dispatch() {
    // While the current event's screen (165 for kind 5, 2 or 4 for kind 8) is still open, nothing
    // new is dispatched. Once the screen is gone, current is cleared and the queue is processed in
    // the same call.
    if (null != current) {
      ScreenBuilder dialog;

      switch (current.kind) {
        case 5:
          dialog = ScreenBuilder.findById(165);
          if (null == dialog) {
            current = null;
            break;
          }
          return;
        case 8:
          dialog = ScreenBuilder.findById(2);
          ScreenBuilder inventory = ScreenBuilder.findById(4);

          if (null == dialog && null == inventory) {
            current = null;
            break;
          }
          return;
      }
    }

    if (null == queue || queue.size() < 1) return;

    // One pass can handle several events. After a removal, the next element shifts into index i
    // and is passed over until a later call.
    for (int i = 0; queue.size() > i; i++) {
      PendingEvent event;
      event = (PendingEvent) queue.elementAt(i);
      if (null == event) continue;

      switch (event.kind) {
        case 5:
          current = (PendingEvent) queue.elementAt(i);
          queue.removeElementAt(i);

          if (null == current) continue;
          // A kind 5 event without a coin is dropped, since it has already been removed.
          if (null == current.coin) continue;

          ActionHandler.dispatch((ScreenBuilder) null, 11232, (Hero) null);

          ScreenBuilder.clearStack();
          if (null != current && null != current.coin) {
            ScreenBuilder.showCoinInfo(current.coin);
          }
          break;
        case 8:
          current = (PendingEvent) queue.elementAt(i);

          queue.removeElementAt(i);

          if (null == current) continue;
          applyEquip(current.amount, current.kindCode);
          break;
      }
    }
  }

  private static void applyEquip(short amount, short kindCode) {
    ScreenBuilder.clearStack();

    // Validate
    Hero player;
    if (null == (player = GameActions.player)) return;
    ScreenBuilder.openBag(GameActions.player, 0);

    ScreenBuilder dialog;
    if ((dialog = ScreenBuilder.findById(2)) == null) return;

    if (179 == kindCode) {
      dialog.setFlag(true, 65536);
      dialog.setFlag(false, 131072);
    }

    if (180 == kindCode) {
      dialog.setFlag(false, 65536);
      dialog.setFlag(true, 131072);
    }

    ScrollList tabParent;

    // amount picks a slot. Values of 60 or more switch lists and subtract 30, then child amount-30
    // is used; for example, 65 gives child 5 and 45 gives child 15.
    if (amount >= 60) {

      if ((tabParent = (ScrollList) dialog.getChildById(32)) != null) {

        tabParent.findChildById(1);
        ScreenBuilder.applyListEntries(dialog, player);
        amount -= 30;
      }
    }

    if ((tabParent = (ScrollList) dialog.getChildById(34)) == null) return;

    Widget slot;
    if (tabParent != null && (slot = tabParent.getChild(amount - 30)) != null) {

      Tooltip tip;

      tip = new Tooltip(1);
      tip.updateText(
        "点击这里选择装备物品",
        slot.getWidth() + slot.getLayoutWidth() / 2,
        slot.getHeight() + 5,
        4);

      GameActions.markRect(
        slot.getWidth(),
        slot.getHeight(),
        slot.getLayoutWidth(),
        slot.getTop());

      dialog.getView().addListener(tip);
      tabParent.setSelected(slot);

      dialog.setCurrent(slot);
    }
  }

  public static boolean savedCanA = false;
  public static boolean savedCanB = false;

  /**
   * Flags seen at entry are saved, so a flag set by applyEquip is cleared on the first call and
   * the tooltips are hidden again on the second.
   */
  public static void restoreFlags(ScreenBuilder dialog) {
    if (dialog != null) {

      boolean currentCanA;
      boolean currentCanB;

      currentCanA = dialog.hasFlag(65536);
      currentCanB = dialog.hasFlag(131072);

      if (dialog.hasFlag(65536) || savedCanA ||
          dialog.hasFlag(131072) || savedCanB) {

        Tooltip.hideAll(dialog.getView());

        if (dialog.hasFlag(65536)) {

          dialog.setFlag(false, 65536);
        }
        if (dialog.hasFlag(131072)) {

          dialog.setFlag(false, 131072);
        }

        if (savedCanA) {

          savedCanA = false;
        }
        if (savedCanB) {

          savedCanB = false;
        }
      }

      savedCanA = currentCanA;
      savedCanB = currentCanB;
    }
  }
}
