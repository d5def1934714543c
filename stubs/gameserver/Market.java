package gameserver;

import java.util.ArrayList;
import java.util.List;

import unnamed.PacketBuffer;

/**
 * Stand-in game server (see GameServer): the market (交易所) of the market NPC: items a role lists for sale there
 * for a price in gold and copper (13518), found by the others' searches (13516) and bought whole (13523), the money
 * going to the seller; and the roles an account puts on sale (11039-11042) on the 交易平台.
 */
class Market {
    /** An item listed: its seller, the item taken from the seller's bag, the whole price and when it expires. */
    static class Listing {
        long id;
        Role seller;
        Item item;
        int gold, copper;
        long expires;
    }

    static final long DAY = 24 * 60 * 60 * 1000L;
    static final java.util.concurrent.atomic.AtomicLong NEXT = new java.util.concurrent.atomic.AtomicLong(1);

    static void register(GameServer server) {
        server.on(13518, Market::list);
        server.on(13516, Market::search);
        server.on(13523, Market::buy);
        server.on(11039, Market::ownRoles);
        server.on(11040, Market::sellRole);
        server.on(11041, Market::withdrawRole);
        server.on(11042, Market::rolesOnSale);
        server.on(11049, Market::roleSection);
    }

    // 11049: int role, byte section, [5: short the pet's slot] -> byte 0 and that section of a role on sale: 1-4 its
    // hero (Scene.hero), bag (Scene.gear), skills and formations; 5 a pet's detail; 6 its warehouse and 9 its VIP
    // warehouse (byte, short n × item: this stand-in keeps none); or byte -1 and why
    static void roleSection(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = server.roles.get(in.readInt());
        int section = in.readByte();
        Pets.Pet pet = r != null && section == 5 ? Pets.at(r, in.readShort()) : null;
        String error = r == null || r.salePrice == 0 ? "这个角色没有挂售"
                : section < 1 || section > 6 && section != 9 || section == 5 && pet == null ? "无法查看" : null;
        if (error != null) {
            s.send(new Out(11049).b(-1).str(error));
            return;
        }
        Out out = new Out(11049).b(0);
        if (section <= 4) {
            Scene.hero(r, out);
            Scene.gear(r, out);
            Skills.known(r, out);
            out.b(r.formations.size());
            for (int seq : r.formations)
                Skills.formation(r, seq, out);
        } else if (section == 5) {
            pet.detail(out);
        } else {
            out.b(0).s(0);
        }
        s.send(out);
    }

    /** The account's role of that id, or null. */
    static Role ownRole(GameServer server, GameServer.Session s, int id) {
        synchronized (server) {
            for (Role r : server.roles.values())
                if (r.id == id && r.account == s.account)
                    return r;
        }
        return null;
    }

    /** The price in gold a role may be put on sale for. */
    static final int MIN_PRICE = 10, MAX_PRICE = 100000;

    // 11039 (出售角色) -> byte 0, byte n × the account's roles (int id, string name, byte quality, byte sex, byte job,
    // byte level, int code, int sub, int meta, bool on sale [int price]), int the lowest and int the highest price
    static void ownRoles(GameServer server, GameServer.Session s, PacketBuffer in) {
        List<Role> own = new ArrayList<>();
        synchronized (server) {
            for (Role r : server.roles.values())
                if (r.account == s.account)
                    own.add(r);
        }
        own.sort((a, b) -> Integer.compare(a.id, b.id));
        Out out = new Out(11039).b(0).b(own.size());
        for (Role r : own) {
            out.i(r.id).str(r.name).b(0).b(r.sex).b(r.job).b(r.level).i(r.code).i(r.sub).i(r.meta)
                    .bool(r.salePrice > 0);
            if (r.salePrice > 0)
                out.i(r.salePrice);
        }
        s.send(out.i(MIN_PRICE).i(MAX_PRICE));
    }

    // 11040: int role, int price in gold -> byte 0: the account's role is on sale (交易平台); or byte -1 and why
    static void sellRole(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = ownRole(server, s, in.readInt());
        int price = in.readInt();
        if (r == null || price < MIN_PRICE || price > MAX_PRICE) {
            s.send(new Out(11040).b(-1).str(r == null ? "没有这个角色"
                    : "出售价格须在" + MIN_PRICE + "~" + MAX_PRICE + "黄金之间"));
            return;
        }
        r.salePrice = price;
        s.send(new Out(11040).b(0));
    }

    // 11041: int role -> byte 0: it is no longer on sale
    static void withdrawRole(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = ownRole(server, s, in.readInt());
        if (r == null || r.salePrice == 0) {
            s.send(new Out(11041).b(-1).str("这个角色没有挂售"));
            return;
        }
        r.salePrice = 0;
        s.send(new Out(11041).b(0));
    }

    // 11042: byte way (2 by name: string, 3 by id: int, else byte job, byte sex, byte order), byte page size,
    // short page (from 1) -> short how many are on sale, byte n × (int id, string name, byte quality, byte sex,
    // byte job, byte level, int code, int sub, int meta (its look), int price, int 0)
    static void rolesOnSale(GameServer server, GameServer.Session s, PacketBuffer in) {
        int way = in.readByte();
        String name = way == 2 ? in.readString() : null;
        int id = way == 3 ? in.readInt() : 0;
        if (way != 2 && way != 3) {
            in.readByte();
            in.readByte();
            in.readByte();
        }
        int size = in.readByte(), page = in.readShort();
        List<Role> found = new ArrayList<>();
        synchronized (server) {
            for (Role r : server.roles.values())
                if (r.salePrice > 0 && (name == null || r.name.contains(name)) && (way != 3 || r.id == id))
                    found.add(r);
        }
        found.sort((a, b) -> Integer.compare(a.id, b.id));
        List<Role> shown = found.subList(Math.min(found.size(), (page - 1) * size),
                Math.min(found.size(), page * size));
        Out out = new Out(11042).s(found.size()).b(shown.size());
        for (Role r : shown)
            out.i(r.id).str(r.name).b(0).b(r.sex).b(r.job).b(r.level).i(r.code).i(r.sub).i(r.meta).i(r.salePrice).i(0);
        s.send(out);
    }

    // 13518: int slot, byte count, int item, int gold, int copper (the price of them all) -> byte 0, or -1 and why
    static void list(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        int slot = in.readInt(), count = in.readByte(), id = in.readInt(), gold = in.readInt(), copper = in.readInt();
        Item item = slot >= 30 && slot < r.items.length ? r.items[slot] : null;
        String error = item == null || item.id != id || count <= 0 || count > item.count ? "背包里没有这么多物品"
                : gold < 0 || copper < 0 || gold == 0 && copper == 0 ? "请输入挂售的价格" : null;
        if (error != null) {
            s.send(new Out(13518).b(-1).str(error));
            return;
        }
        Listing l = new Listing();
        l.id = NEXT.getAndIncrement();
        l.seller = r;
        l.item = Item.of(id, count);
        l.gold = gold;
        l.copper = copper;
        l.expires = System.currentTimeMillis() + DAY;
        r.take(slot, count);
        r.listings.add(l);
        s.send(new Out(13518).b(0));
    }

    /** The listings of all roles, the oldest first. */
    static List<Listing> all(GameServer server) {
        List<Listing> all = new ArrayList<>();
        synchronized (server) {
            for (Role r : server.roles.values())
                all.addAll(r.listings);
        }
        all.sort((a, b) -> Long.compare(a.id, b.id));
        return all;
    }

    // 13516: byte category (0 all), byte quality, byte level range (0 any, k: levels 10k-9 to 10k), byte, byte,
    // string key (in the name), short page size, int page (from 1) -> int how many match, short n × (item record,
    // long listing, byte count, int gold, int copper, long expiry)
    static void search(GameServer server, GameServer.Session s, PacketBuffer in) {
        int category = in.readByte();
        in.readByte();
        int level = in.readByte();
        in.readByte();
        in.readByte();
        String key = in.readString();
        int size = in.readShort(), page = in.readInt();
        List<Listing> found = new ArrayList<>();
        for (Listing l : all(server))
            if ((category == 0 || category == category(l.item)) && l.item.name.contains(key)
                    && (level == 0 || (l.item.reqLevel + 9) / 10 == level))
                found.add(l);
        Out out = new Out(13516).i(found.size());
        List<Listing> shown = found.subList(Math.min(found.size(), (page - 1) * size),
                Math.min(found.size(), page * size));
        out.s(shown.size());
        for (Listing l : shown) {
            l.item.write(out);
            out.l(l.id).b(l.item.count).i(l.gold).i(l.copper).l(l.expires);
        }
        s.send(out);
    }

    /** The market's category of an item (unnamed.GameTables.itemCategoryIds): 1 swords, 7 armour, 10 gems,
     * 11 materials, 12 the others. */
    static int category(Item item) {
        switch (item.category()) {
        case 1:
            return 1;
        case 2:
            return 7;
        case 5:
            return 11;
        case 6:
            return 10;
        default:
            return 12;
        }
    }

    // 13523: long listing -> short how many bought, then the items got (ubyte n × (byte 1, byte count, byte, the
    // item's record)); or short -1 and why. The buyer's and the seller's money change (10516 after the answer)
    static void buy(GameServer server, GameServer.Session s, PacketBuffer in) {
        Role r = s.role;
        long id = in.readLong();
        Listing l = null;
        for (Listing each : all(server))
            if (each.id == id)
                l = each;
        String error = l == null ? "该物品已经售出" : l.seller == r ? "不能购买自己挂售的物品"
                : r.gold < l.gold || r.copper < l.copper ? "你的钱不够" : null;
        Item item = l == null ? null : Item.of(l.item.id, l.item.count);
        if (error == null && r.add(item) < 0)
            error = "背包已满";
        if (error != null) {
            s.send(new Out(13523).s(-1).str(error));
            return;
        }
        l.seller.listings.remove(l);
        r.gold -= l.gold;
        r.copper -= l.copper;
        l.seller.gold += l.gold;
        l.seller.copper += l.copper;
        Out out = new Out(13523).s(item.count).b(1).b(1).b(item.count).b(0);
        item.write(out);
        s.send(out);
        s.send(new Out(10516).b(2).s(11).i(-l.gold).s(13).i(-l.copper));
        GameServer.Session seller = server.sessionOf(l.seller);
        if (seller != null)
            seller.send(new Out(10516).b(2).s(11).i(l.gold).s(13).i(l.copper));
    }
}
