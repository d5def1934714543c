package unnamed;

/**
 * A tutorial step handed on once the screens are closed (Quest5, after the first quests are turned in):
 * {@code type} is the guide step that starts on the game screen.
 */
public final class Sync {
    public byte type;

    public static void send(byte mode, ScreenBuilder screen, Sync sync) {
        GameActions.trigger(sync.type);
    }
}
