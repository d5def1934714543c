package unnamed;

// The store of the task board (packet 14508 creates it once, GameActions keeps it); no code reads from it.
public final class StoreData {
}
