/*
 * Holds one city's record as read from a server packet and carries out the city actions. read
 * fills a fresh instance in a fixed wire order, and fetch sends a blocking query and parses the
 * reply through read. handleAction edits a city in place only after the server accepts a change,
 * then redraws the given menu from it. The map tile is loaded lazily from three coordinates that
 * only read sets.
 */
package unnamed;

public final class CityInfo {

    public boolean open = false;
    public String region = "";
    public String founder = "";
    public int level = 0;
    public int population = 0;
    public int gold = 0;
    public int food = 0;
    public int iron = 0;
    public String name = "";
    public String signature = "";
    private int mapX = 0;
    private int mapY = 0;
    private int mapZone = 0;
    public byte rank = 0;
    public String ownerName = "";
    public int cityId;
    public String announcement = "";
    public String intro = "";
    /**
     * Built on the first call to getTile and cached afterwards; the three map fields it comes from
     * are private and written only by read, so nothing else in this class changes its source
     * coordinates.
     */
    private Sprite tile;

    public final Sprite getTile() {
        if (null == tile) {
            tile = Sprite.loadFromCode(mapX, mapY, mapZone, false);
        }

        return tile;
    }

    /**
     * Fields are read in exactly this order, which must match the sender's layout. Any exception
     * stops reading and returns the partly filled instance; the fields not yet reached keep their
     * defaults of empty strings and zero.
     */
    public static CityInfo read(PacketBuffer reader) {
        CityInfo info = new CityInfo();
        try {
            info.name = reader.readString();
            info.region = reader.readString();
            info.founder = reader.readString();
            info.signature = reader.readString();
            info.cityId = reader.readInt();
            info.ownerName = reader.readString();
            info.rank = reader.readByte();
            info.mapX = reader.readInt();
            info.mapY = reader.readInt();
            info.mapZone = reader.readInt();
            info.level = reader.readInt();
            info.population = reader.readInt();
            info.announcement = reader.readString();
            info.intro = reader.readString();
            info.gold = reader.readInt();
            info.food = reader.readInt();
            info.iron = reader.readInt();

        } catch (Exception ex) {
        }

        return info;
    }

    /**
     * Returns null if the blocking send fails or no reply packet is available; otherwise the last
     * received packet is parsed by read.
     */
    public static CityInfo fetch(int nid) {

        PacketBuffer body;

        if (!PacketBuilder.sendBlocking(body = PacketBuilder.buildTeamQueryPacket(nid))) {
            return null;
        }

        PacketBuffer reader;

        if ((reader = PacketBuilder.getLastPacket()) == null) {
            return null;
        } else {
            return read(reader);
        }

    }

    /**
     * Returns the result of sending a team packet built from the city id and code 64, using the
     * timeout arguments 90 and 180.
     */
    public static boolean canEnter(int nid) {
        return PacketBuilder.sendWithTimeouts(PacketBuilder.buildTeamPacket(nid, 64), 90, 180);
    }

    /**
     * 处理城市相关操作
     */
    public static void handleAction(int actionCode, CityInfo city, ScreenBuilder menu) {

        // Set only when the server accepted a change; it gates the menu refresh at the end, so
        // code 11143 never triggers one.
        boolean successful = false;

        if (city == null) return;

        switch (actionCode) {
            case 11140:
                // Renaming needs the lock check to pass first; the signature edit below does not
                // ask for it.
                if (SecurityQuestion.verifyLock()) {

                    PromptForm modifyNameForm = PromptForm.createSingleFieldForm(11, "修改城市名称", "城市名", city.name, 20, 0);

                    PacketBuffer response;

                    if ((response = PromptForm.awaitData(modifyNameForm)) != null) {

                        String text = response.readString();

                        // The local name is replaced only after the blocking send succeeds, so a
                        // failed send leaves the record unchanged.
                        if (PacketBuilder.sendBlocking(PacketBuilder.buildNotePacket(city.cityId, text))) {
                            city.name = text;
                            successful = true;
                        }
                    }
                }
                break;
            case 11141:
                PromptForm modifySignatureForm = PromptForm.createSingleFieldForm(12, "修改城市签名", "签名内容", city.signature, 100, 0);

                PacketBuffer response;

                if ((response = PromptForm.awaitData(modifySignatureForm)) != null) {

                    String text = response.readString();

                    if (PacketBuilder.sendBlocking(PacketBuilder.buildReplyPacket(city.cityId, text))) {
                        city.signature = text;
                        successful = true;
                    }
                }

                break;
            case 11142:
                // Withdrawal is refused locally only when all three stores are zero; if any one is
                // nonzero the request goes out.
                if (city.gold == 0 && city.food == 0 && city.iron == 0) {
                    ScreenBuilder.showAlert("城市金库已经没有金钱可以提现！");
                } else {
                    if (PacketBuilder.sendBlocking(PacketBuilder.buildTeamActionPacket(city.cityId))) {

                        PacketBuffer packet;

                        if ((packet = PacketBuilder.getLastPacket()) != null) {
                            // The reply holds three integers in gold, food, iron order; each is
                            // subtracted from the city and passed to the player's attributes 11,
                            // 12 and 13. Example: city gold 500 and a reply gold of 200 leaves the
                            // city with 300.
                            int gold = packet.readInt();
                            int food = packet.readInt();
                            int iron = packet.readInt();

                            city.gold -= gold;
                            city.food -= food;
                            city.iron -= iron;

                            Hero player = GameActions.player;

                            if (player != null) {
                                player.setAttribute(11, gold);
                                player.setAttribute(12, food);
                                player.setAttribute(13, iron);
                            }

                            successful = true;
                        }
                    }
                }
                break;
            case 11143:
                // The view is touched only when both the menu and its view exist; the enter
                // request is sent either way and its result is ignored.
                if (menu != null && menu.getView() != null) {
                    menu.getView().findNestedTarget(false, 16);
                    Tooltip.hideAll(menu.getView());
                }

                canEnter(city.cityId);
                break;
            default:
                break;
        }

        if (successful && (menu != null)) {
            ScreenBuilder.applyRecordDetails(menu, city, false);
        }
    }
}
