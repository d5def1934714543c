/*
 * Keeps the paging state for one list screen and fills the current page in one of two ways. The
 * first fetches each page from a loader chosen by the screen's slot value. The second, used when
 * flag 2 is set, slices a locally held full list. After a load, reload computes the page count,
 * clamps the page index and calls notifyHandler, which runs the slot's renderer and writes a
 * "page/count" label into widgets 904 and 964. Page-cache entries (SavedState) kept under integer
 * keys are restored by loadPage before loading and saved after reload when flag 8 is set. The many
 * context references are set by screens and handed to specific loaders and renderers.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 分页导航器
 */
public final class PageNavigator {
    public int state;
    /**
     * Chooses the market search (62) or the shop listing (114) for slots 68, 151 and 207, and is
     * passed as a byte to the slot-84 photo search.
     */
    public int subMode;
    /** 标志位 */
    int flags;
    /**
     * Passed unchanged as the mode argument to several loaders (mail, relations, achievements,
     * photo search, war roster, arena, shop, slot 175).
     */
    public int mode;
    /** 界面附带的数值：价格下限/上限、第二计数等 */
    public int minValue;
    public int maxValue;
    public int extraValue;
    /** 通用数据引用 */
    public Object data;
    public Vector items;
    /**
     * Its slot value decides which loader and renderer run; when null, reload returns false and
     * notifyHandler does nothing.
     */
    private ScreenBuilder source;
    /**
     * The full list used only on the flag-2 path, where filterPageItems cuts each page from it.
     */
    private Vector allItems;
    private Vector pageItems;
    /**
     * Zero-based here; loaders receive pageIndex + 1.
     */
    private int pageIndex;
    /**
     * Recomputed by reload as totalCount divided by pageSize, rounded up, and at least 1 when
     * pageSize is positive.
     */
    private int pageCount;
    private int totalCount;
    /**
     * A value of zero or less skips the page-count computation in reload and makes filterPageItems
     * produce empty pages.
     */
    private int pageSize;
    /**
     * Created on the first initPages call; keys are boxed ints, values SavedState entries.
     */
    private Hashtable pageHandlers;
    /**
     * The entry chosen by the last loadPage; reload saves to it when flag 8 is set.
     */
    private SavedState currentHandler;
    /**
     * The context references from here on are set by screens through the setters below; reload
     * passes several of them to loaders, e.g. kingdomHandler for slots 74, 79, 98, 136, 140 and
     * 141.
     */
    private Unit2 unitHandler;
    private Hero heroHandler;
    private ItemBox petHandler;
    private PlayerProfile profileHandler;
    private Quest2 questHandler;
    private Quest5 mailInfoHandler;
    private Kingdom kingdomHandler;
    private WarBattle warBattle;
    private Roster army;
    private CityInfo cityInfo;
    private Mail mail;
    private GameItem item;
    private GameItem item2Handler;
    private EquipItem equipItem;
    private SkillItem skillItem;
    private TaskUnit taskUnit;
    private Achievement achievement;
    private TeamDungeon teamDungeon;
    private ArenaManager arenaManager;
    private PhotoItem photoItem;
    private BusinessCard businessCard;
    private LuckyDrawState luckyDrawState;
    private SiegeBattle siegeBattle;
    private Navigator navigator;
    private ChatMessage chatMessage;
    private RankEntry rankEntry;
    private Quest quest;
    private Chapter chapterInfo;
    private MailItem mailItem;
    private TowerChallenge towerChallenge;
    private MapInfo mapInfo;
    private Recipe item2;
    private Listing listing;
    private LevelRange levelRange;
    private PlayerInfo playerInfo;
    private ServerEntry serverEntry;
    private ItemUse refineInfo;
    private Lottery lottery;
    private EnchantOps enchantOps;
    private ActivityInfo activityInfo;
    private LoginReward loginReward;
    private ChallengeState challengeState;
    private ViewData3 viewData3;
    private Quest4 quest4;
    private RewardEntry rewardEntry;
    private BoardCell boardCell;


    /**
     * 设置标志位
     * @param enabled true置位/false清除
     * @param flag 标志值
     * @post flags位更新
     */
    public final void setFlag(boolean enabled, int flag) {
        this.flags = Util.setBit(enabled, flag, this.flags);
    }

    /**
     * 判断标志是否置位
     * @param flag 标志值
     * @return 是否置位
     * @post 无
     */
    public final boolean hasFlag(int flag) {
        return Util.hasBit(flag, this.flags);
    }

    /**
     * 构造分页导航器
     * @param source 关联的容器画布
     * @post 非空时将本导航器绑定到容器
     */
    public PageNavigator(ScreenBuilder source) {
        // Registering through setUserData ties this navigator to the screen; with a null source it
        // stays detached and reload returns false.
        this.source = source;
        if (source != null) {
            source.setUserData(this);
        }
    }

    /**
     * 工厂：创建分页导航器
     * @param source 容器画布
     * @return 新实例
     * @post 无
     */
    public static PageNavigator create(ScreenBuilder source) {
        return new PageNavigator(source);
    }

    /**
     * 从data中的照片列表移除与指定照片id相同的第一项
     * @param photo 要移除的照片
     * @post data列表中移除匹配项
     */
    public final void removeItem(PhotoItem photo) {
        // Matches by id rather than by reference and removes only the first hit; nothing happens
        // when data is null or not a Vector, and null or non-photo elements are skipped.
        if(photo != null) {
            if(this.data != null) {
                if(this.data instanceof Vector) {
                    Vector list = (Vector)this.data;

                    for(int index = 0; index < list.size(); ++index) {
                        Object element;
                        if(!((element = list.elementAt(index)) == null) && element instanceof PhotoItem) {
                            PhotoItem candidate;
                            if((candidate = (PhotoItem)element).id == photo.id) {
                                // The loop stops right after the removal, so the shifted indexes
                                // are never read.
                                list.removeElement(candidate);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化页缓存项
     * @param key 缓存键
     * @param value 传给缓存项的参数
     * @param page 未使用
     * @param vector 未使用
     * @post 页缓存表更新
     */
    public final void initPages(int key, int value, int page, Vector vector) {
        // Each call builds a new SavedState bound to this navigator and value, replacing any entry
        // already stored under the same key.
        SavedState handler = new SavedState(this, value, 0, null);
        if(this.pageHandlers == null) {
            this.pageHandlers = new Hashtable();
        }

        this.pageHandlers.put(new Integer(key), handler);
    }

    /**
     * 切换到指定缓存项并加载页面
     * @param key 缓存键
     * @param forceReload true=直接重新加载 false=刷新
     * @return false=缓存项未初始化
     * @post 对应页数据就绪
     */
    public final boolean loadPage(int key, boolean forceReload) {
        // pageHandlers must already exist, so initPages has to run before the first loadPage.
        this.currentHandler = (SavedState)this.pageHandlers.get(new Integer(key));
        if(this.currentHandler == null) {
            // An unregistered key shows an alert naming it and leaves currentHandler null, so
            // flag-8 saves stop until a valid key is loaded.
            ScreenBuilder.showAlert(GameUtil.fillPlaceholder("页缓存错误,key=%U还没有初始化!", new StringBuffer().append(key).append("").toString()));
            return false;
        } else {
            // restore runs before any loading, so whatever it puts back is what the following
            // refresh or reload works from.
            this.currentHandler.restore();
            // With forceReload false the call goes through refresh, which fetches only while flag
            // 1 is still clear and otherwise just redraws.
            if(!forceReload) {
                this.refresh();
            } else {
                this.reload();
            }

            return true;
        }
    }

    /**
     * 清空键为3的页缓存项（参数未使用）
     * @param key 未使用
     */
    public final void clearHandler(int key) {
        if(this.pageHandlers != null) {
            SavedState handler;
            // Nothing happens when no cache table exists yet or key 3 has no entry.
            if((handler = (SavedState)this.pageHandlers.get(new Integer(3))) != null) {
                handler.clearFlag();
            }
        }
    }

    /**
     * 从完整列表中移除指定项
     * @param element 要移除的项
     * @post allItems不再包含该项
     */
    public final void removeAllItem(Object element) {
        if(element != null) {
            if(this.allItems != null && !this.allItems.isEmpty()) {
                // Only the full list changes; the page already shown keeps the element until the
                // next filterPageItems.
                this.allItems.removeElement(element);
            }
        }
    }

    /**
     * 从全量列表中筛选当前页数据
     * @return true=筛选完成 false=没有完整列表
     * @post pageItems更新，totalCount重算
     */
    private boolean filterPageItems() {
        if(this.allItems == null) {
            return false;
        } else {
            // Example: 23 items, pageSize 10, pageIndex 2 give start 20 and end 30, and indexes 20
            // to 22 are copied, so the last page holds 3 items.
            this.totalCount = this.allItems.size();
            this.pageItems = new Vector();
            int start = this.pageIndex * this.pageSize;
            int end = start + this.pageSize;

            for(int index = start; index < end; ++index) {
                if(!Util.isOutOfRange(index, this.allItems)) {
                    this.pageItems.addElement(this.allItems.elementAt(index));
                }
            }

            // 当前页为空时退回上一页
            if(this.pageItems.isEmpty() && this.totalCount > 0 && this.pageIndex > 0) {
                --this.pageIndex;
                this.filterPageItems();
            }

            return true;
        }
    }

    /**
     * 刷新：首次调用时置标志1并加载，之后仅通知UI重绘
     * @post 数据刷新，notifyHandler通知UI重绘
     */
    public final void refresh() {
        // Flag 1 stays set after the first call, so later calls only redraw until something clears
        // it with setFlag(false, 1).
        if(!this.hasFlag(1)) {
            this.setFlag(true, 1);
            this.reload();
        } else {
            this.notifyHandler();
        }
    }

    /**
     * 条件刷新：标志4置位时重新加载，否则仅重绘
     * @post 必要时重新加载数据
     */
    public final void refreshIfNeeded() {
        // Lets a screen ask for a fresh fetch on every call instead of a redraw of the cached
        // page.
        if(this.hasFlag(4)) {
            this.reload();
        } else {
            this.notifyHandler();
        }
    }

    /**
     * 重置到第一页并重新加载
     * @post pageIndex=0，数据重新加载
     */
    public final void reset() {
        PageNavigator self = this;
        this.pageIndex = 0;
        this.reload();
    }

    /**
     * 翻页导航
     * @param direction 方向：2=上一页 3=下一页
     * @return 是否处理了翻页命令
     */
    public final boolean navigate(int direction) {
        // Any direction other than 2 or 3 maps to -1, which movePage reports as not handled.
        int command = -1;
        if(direction == 2) {
            command = 902;
        } else if(direction == 3) {
            command = 903;
        }

        return this.movePage(command);
    }

    /**
     * 执行翻页命令
     * @param command 翻页命令（902=上一页 903=下一页）
     * @return true=已处理该命令
     * @post pageIndex变更，reload被调用
     */
    public final boolean movePage(int command) {
        boolean handled = false;
        if(command == 902) {
            PageNavigator self = this;
            // On the first page only an alert is shown, yet the command still counts as handled.
            if(this.pageIndex <= 0) {
                ScreenBuilder.showAlert("已到首页！");
            } else {
                self.pageIndex--;
                self.reload();
            }

            handled = true;
        } else if(command == 903) {
            PageNavigator self = this;
            // Uses pageCount from the latest reload; with 3 pages, index 2 is the last reachable
            // page.
            if(this.pageIndex >= self.pageCount - 1) {
                ScreenBuilder.showAlert("已到尾页！");
            } else {
                self.pageIndex++;
                self.reload();
            }

            handled = true;
        }

        return handled;
    }

    /**
     * 加载当前页数据并通知UI重绘
     * @return true=当前页有数据
     * @post pageItems/totalCount/pageCount 更新，notifyHandler 被调用
     */
    public final boolean reload() {
        if(this.source == null) {
            return false;
        } else {
            boolean loaded = false;
            // Flag 2 clear: the page comes from a loader picked by slot; flag 2 set: it is cut
            // from allItems by filterPageItems.
            if(!this.hasFlag(2)) {
                Object[] result = null;
                int screenType = this.source.getSlot();
                short subType = this.source.getKind();
                // Loaders take one-based page numbers.
                int page = this.pageIndex + 1;
                if(screenType == 44) {
                    result = Mail.fetchMailList(this.mode, this.pageSize, page);
                } else if(screenType == 61) {
                    int size = this.pageSize;
                    PacketBuffer request;
                    Object[] hirelings;
                    // Slot 61 builds its request in place from GameActions.craftType, the page
                    // size as a byte and the page as a short, and waits for the reply.
                    if(!PacketBuilder.sendBlocking(request = PacketBuilder.buildHireOption(GameActions.craftType, (byte)size, (short)page))) {
                        // A failed send or a missing reply leaves the result null, so reload
                        // returns false.
                        hirelings = null;
                    } else {
                        PacketBuffer response;
                        if((response = PacketBuilder.getLastPacket()) == null) {
                            hirelings = null;
                        } else {
                            Vector list = new Vector();
                            short total;
                            // The reply holds a short total, then, only when the total is
                            // positive, a byte count followed by that many hireling records; the
                            // result is paired as {list, total} like the other loaders.
                            if((total = response.readShort()) > 0) {
                                byte count = response.readByte();
                                for(int index = 0; index < count; ++index) {
                                    list.addElement(Hireling.readFull(response, true));
                                }
                            }

                            hirelings = new Object[] {list, new Integer(total)};
                        }
                    }

                    result = hirelings;
                } else if(screenType == 60) {
                    result = PlayerProfile.loadScreenList(this.source, this.pageSize, page);
                } else if(screenType != 68 && screenType != 151 || this.subMode != 62) {
                    // Slot 207 with any subMode other than 114 also runs the market search.
                    if(screenType == 207 && this.subMode != 114) {
                        result = EquipItem.searchMarket((Object[])((Object[])this.data), this.pageSize, page);
                    } else if(screenType != 68 && screenType != 151 && screenType != 207 || this.subMode != 114) {
                        if(screenType == 82) {
                            result = PlayerProfile.loadRelationList(this, this.mode, this.pageSize, page);
                        } else if(screenType == 79) {
                            // The screen kind picks the kingdom list: 0, 1 or 3 as below, while
                            // any other kind leaves the result null.
                            if(subType == 0) {
                                result = Kingdom.loadMembers(this.kingdomHandler, this.pageSize, page);
                            } else if(subType == 1) {
                                result = Kingdom.loadAlliance(this.kingdomHandler, this.pageSize, page);
                            } else if(subType == 3) {
                                result = Kingdom.loadBuildingSet(this.kingdomHandler, this.pageSize, page);
                            }
                        } else if(screenType == 74) {
                            result = Kingdom.loadBuildings(this.kingdomHandler, this.pageSize, page);
                        } else if(screenType == 89) {
                            result = TaskUnit.loadTaskList(this.pageSize, page);
                        } else if(screenType == 112) {
                            result = BattleTeam.loadTaskList(this.pageSize, page);
                        } else if(screenType == 92) {
                            result = Achievement.fetchList(this.achievement, this.mode, this.pageSize, page);
                        } else if(screenType == 206) {
                            result = Achievement.updateState(this.achievement, this.pageSize, page);
                        } else if(screenType == 83) {
                            result = PhotoItem.loadComments(this.unitHandler, this.pageSize, page);
                        } else if(screenType == 84) {
                            result = PhotoItem.searchPhotos(this.mode, (String)this.data, this.pageSize, page, (byte)this.subMode);
                        } else if(screenType == 98) {
                            result = Kingdom.loadAssignableMembers(this.pageSize, page, this.mode, this.kingdomHandler);
                        } else if(screenType == 131) {
                            result = WarBattle.requestRoster(this.warBattle, this.mode, this.pageSize, page);
                        } else if(screenType == 136) {
                            result = Kingdom.loadApplicants(this.kingdomHandler, this.pageSize, page);
                        } else if(screenType == 141) {
                            result = Kingdom.loadPowerPanel(this.source, this.kingdomHandler, this.pageSize, page);
                        } else if(screenType == 140) {
                            result = Kingdom.loadPanel(this.source, this.kingdomHandler, this.pageSize, page);
                        } else if(screenType == 202) {
                            result = RankEntry.requestSubList(this.rankEntry, this.pageSize, page);
                        } else if(screenType == 204) {
                            result = PlayerProfile.loadShop(this.profileHandler, this.pageSize, page);
                        } else if(screenType == 208) {
                            result = PlayerProfile.loadApprentices(this.profileHandler, this.pageSize, page);
                        } else if(screenType == 209) {
                            result = LuckyDrawState.handleDrawResponse(this.source, this.luckyDrawState, this.pageSize, page);
                        } else if(screenType == 205) {
                            result = ArenaManager.fetchOpponents(this.source, this.arenaManager, this.mode, this.pageSize, page);
                        } else if(screenType == 115) {
                            result = Achievement.fetchOthers(this.achievement, this.pageSize, page);
                        } else if(screenType == 123) {
                            result = Listing.fetchEntries(this.listing, this.pageSize, page);
                        } else if(screenType == 124) {
                            result = LevelRange.requestList(this.levelRange, this.pageSize, page);
                        } else if(screenType == 125) {
                            result = PlayerInfo.loadChildren(this.playerInfo, this.pageSize, page);
                        } else if(screenType == 126) {
                            result = ServerEntry.requestItems(this.serverEntry, this.pageSize, page);
                        } else if(screenType == 175) {
                            result = ViewData3.loadPage(this.source, this.viewData3, this.mode, this.pageSize, page);
                        }
                    } else {
                        result = EquipItem.fetchShopItems(this.mode, this.item2Handler, this.pageSize, page);
                    }
                } else {
                    result = EquipItem.searchMarket((Object[])((Object[])this.data), this.pageSize, page);
                }

                // A null result, from an unmatched slot or kind or a failed request, returns
                // before page counts, cache save and redraw.
                if(result == null) {
                    return false;
                }

                this.pageItems = new Vector();
                this.totalCount = 0;
                // A loader must return {Vector page, Integer total}; any other length leaves an
                // empty page with total 0 and loaded false, so no redraw follows.
                if(result != null && result.length == 2) {
                    this.pageItems = (Vector)result[0];
                    this.totalCount = ((Integer)result[1]).intValue();
                    loaded = true;
                }
            } else {
                loaded = this.filterPageItems();
            }

            PageNavigator self = this;
            // Ceiling division: total 23 with pageSize 10 gives 2, plus 1 for the remainder, so 3
            // pages; total 0 gives 0, raised to 1 so the label reads "1/1".
            if(this.pageSize > 0) {
                self.pageCount = self.totalCount / self.pageSize;
                if(self.totalCount % self.pageSize > 0) {
                    ++self.pageCount;
                }

                if(self.pageCount < 1) {
                    self.pageCount = 1;
                }

                // E.g. pageIndex 4 with 3 pages becomes 2; on the fetch path the items already
                // loaded are kept and are not re-fetched for the new index.
                if(self.pageIndex > self.pageCount - 1) {
                    self.pageIndex = self.pageCount - 1;
                }
            }

            // The save comes after the page count and index are settled, so the cache entry gets
            // the final values.
            if(this.hasFlag(8) && this.currentHandler != null) {
                this.currentHandler.save();
            }

            // A redraw happens only when a page was actually obtained.
            if(loaded) {
                this.notifyHandler();
            }

            // The return value says whether the current page has items, separately from loaded: an
            // empty page from a loader is redrawn but still returns false.
            byte empty = 1;
            if(this.pageItems != null && !this.pageItems.isEmpty()) {
                empty = 0;
            }

            if(empty == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 数据加载后通知UI渲染分页内容并更新页码标签
     * @post 分页内容和页码标签更新
     */
    private void notifyHandler() {
        if(this.source == null) {
            return;
        }

        // The slot picks the renderer; slots with no case only get the page labels and the tooltip
        // hiding.
        int screenType = this.source.getSlot();

        try {
            switch(screenType) {
                case 41:
                    ScreenBuilder.refreshSlots(this.source, this.pageItems);
                    break;
                case 42:
                    ScreenBuilder.refreshSlots(this.source, this.pageItems, false);
                    break;
                case 44:
                    ScreenBuilder.fillMailBoxList(this.source, this.pageItems);
                    break;
                case 60:
                    ScreenBuilder.refreshList(this.source, this.pageItems);
                    break;
                case 61:{
                    ScreenBuilder.validateSilently(this.source, this.pageItems);
                    break;
                }
                // Slots 68 and 207 share the slot refresh and then apply label mode for
                // GameActions.player.
                case 68:
                case 207:
                    ScreenBuilder.refreshSlots(this.source, this.pageItems, false);
                    ScreenBuilder.applyLabelsMode(this.source, GameActions.player, true);
                    break;
                case 73:
                    ScreenBuilder.updateNearbyPlayers(this.source, this.pageItems);
                    break;
                case 74:
                    ScreenBuilder.applyUnitStats(this.source, this.kingdomHandler, true);
                    break;
                case 79:
                    ScreenBuilder.refreshKingdomTabs(this.source, this.kingdomHandler, false);
                    break;
                case 82:
                    ScreenBuilder.updateWithItems(this.source, this.pageItems);
                    break;
                case 83:{
                    ScreenBuilder.buildCommentRows(this.source, this.pageItems, false);
                    break;
                }
                case 84:
                    ScreenBuilder.showRankRows(this.source, this.pageItems);
                    break;
                case 89:
                    ScreenBuilder.fillTeamMissions(this.source, this.pageItems);
                    break;
                case 92:
                    ScreenBuilder.fillDetailList(this.source, this.pageItems, false);
                    break;
                case 98:
                    ScreenBuilder.refreshMemberList(this.source, this.pageItems);
                    break;
                case 112:
                    ScreenBuilder.fillTeamTasks(this.source, this.pageItems);
                    break;
                case 115:
                    ScreenBuilder.refreshSlotList(this.source);
                    break;
                case 121:
                    // For slots 121, 168 and 201 the renderer takes only the screen, and data is
                    // replaced by the current page, losing whatever it held before, such as search
                    // criteria.
                    this.data = this.pageItems;
                    ScreenBuilder.refreshComposeRows(this.source);
                    break;
                case 123:
                    ScreenBuilder.refreshSelectRows(this.source);
                    break;
                case 124:
                    ScreenBuilder.refreshLevelRangeRows(this.source);
                    break;
                case 125:
                    ScreenBuilder.refreshPlayerInfoRows(this.source);
                    break;
                case 126:
                    ScreenBuilder.refreshEntryRows(this.source);
                    break;
                case 131:{
                    ScreenBuilder.refreshMemberList(this.source, false);
                    break;
                }
                case 136:
                    ScreenBuilder.fillOfficerStats(this.source, this.kingdomHandler);
                    break;
                case 140:
                    ScreenBuilder.refreshSubList(this.source, this.kingdomHandler, false);
                    break;
                case 141:
                    ScreenBuilder.bindFactionView(this.source, this.kingdomHandler, false);
                    break;
                case 151:
                    ScreenBuilder.refreshSectionAlt(this.source, this.pageItems);
                    break;
                case 153:
                    ScreenBuilder.refreshSection(this.source, this.pageItems);
                    break;
                case 168:
                    this.data = this.pageItems;
                    ScreenBuilder.refreshItemSlots(this.source);
                    break;
                case 173:
                    ScreenBuilder.fillChallengeList(this.source, this.pageItems);
                    break;
                case 175:
                    ScreenBuilder.fillRankList(this.source);
                    break;
                case 201:
                    this.data = this.pageItems;
                    ScreenBuilder.refreshShops(this.source, false);
                    break;
                case 202:
                    ScreenBuilder.updateItemInfo(this.source);
                    break;
                case 204:
                    ScreenBuilder.updateRoleInfo(this.source, false);
                    break;
                case 209:
                    ScreenBuilder.applyDisplayMode(this.source, false);
                    break;
                case 205:
                    ScreenBuilder.refreshArena(this.source, false);
                    break;
                case 206:
                    ScreenBuilder.fillAchievements(this.source);
                    break;
                case 208:
                    ScreenBuilder.fillPlayerDetail(this.source, false);
                    break;
                default:
                    break;
            }

            Object widget = null;
            ScrollingTextWidget pageLabelWidget;
            // Widgets 904 and 964 get the same "page/count" text whenever the screen has them.
            if((pageLabelWidget = (ScrollingTextWidget)this.source.getChildById(904)) != null) {
                pageLabelWidget.setText(this.pageLabel());
            }

            ScrollingTextWidget altPageLabelWidget;
            if((altPageLabelWidget = (ScrollingTextWidget)this.source.getChildById(964)) != null) {
                altPageLabelWidget.setText(this.pageLabel());
            }

            // Tooltips on the screen's view are hidden after each redraw.
            Tooltip.hideAll(this.source.getView());
        } catch (Exception e) {
            ;
        }

    }

    /**
     * 生成"当前页/总页数"格式的分页标签
     * @return 如"1/5"
     * @post 返回格式化标签字符串
     */
    private String pageLabel() {
        return new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).toString();
    }

    /**
     * 获取当前页条目在总列表中的绝对索引
     * @param index 页内相对索引
     * @return 绝对索引（从1开始）
     * @post 返回 pageIndex*pageSize + index + 1
     */
    public final int getAbsoluteIndex(int index) {
        // Example: pageIndex 2, pageSize 10, index 3 give 2*10+3+1 = 24.
        return this.pageIndex * this.pageSize + index + 1;
    }

    /**
     * 获取当前页条目列表
     * @return 当前页项Vector
     * @post 返回pageItems引用
     */
    public final Vector getPageItems() {
        // Returns the Vector the navigator holds, so a caller's changes show up in the next
        // redraw.
        return this.pageItems;
    }

    /**
     * 设置当前页条目列表（页缓存恢复时使用）
     * @param items 当前页项Vector
     * @post pageItems更新
     */
    public final void setPageItems(Vector items) {
        this.pageItems = items;
    }

    /**
     * 获取当前页索引（从0开始）
     * @return pageIndex
     */
    public final int getPageIndex() {
        return this.pageIndex;
    }

    /**
     * 设置当前页索引（页缓存恢复时使用）
     * @param pageIndex 页索引
     * @post pageIndex更新
     */
    public final void setPageIndex(int pageIndex) {
        // Unlike movePage, this neither clamps nor reloads; call reload or refresh to see the
        // effect.
        this.pageIndex = pageIndex;
    }

    /**
     * 获取总页数
     * @return pageCount
     */
    public final int getPageCount() {
        return this.pageCount;
    }

    /**
     * 设置总页数（页缓存恢复时使用）
     * @param pageCount 总页数
     * @post pageCount更新
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 设置完整数据列表
     * @param list 新的数据列表，为null时换成空列表
     * @post 替换allItems
     */
    public final void setAllItems(Vector list) {
        // Because null becomes an empty Vector, filterPageItems then reports success with an empty
        // page instead of returning false.
        this.allItems = list;
        if(this.allItems == null) {
            this.allItems = new Vector();
        }
    }

    /**
     * 获取完整数据列表
     * @return 完整列表引用
     * @post 返回allItems引用
     */
    public final Vector getAllItems() {
        return this.allItems;
    }

    /**
     * 设置页大小
     * @param pageSize 新页大小
     * @post pageSize更新
     */
    public final void setPageSize(int pageSize) {
        // The new size applies from the next reload; the current pageIndex is not rescaled, so the
        // same index may point to different items.
        this.pageSize = pageSize;
    }

    /**
     * 获取页大小
     * @return 当前页大小
     * @post 返回pageSize
     */
    public final int getPageSize() {
        return this.pageSize;
    }

    /**
     * 获取总条目数
     * @return 总数
     * @post 返回totalCount
     */
    public final int getTotalCount() {
        return this.totalCount;
    }

    /**
     * 设置总条目数
     * @param totalCount 新总数
     * @post totalCount更新
     */
    public final void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 获取Unit2处理器引用
     * @return Unit2实例
     * @post 返回unitHandler
     */
    public final Unit2 getUnitHandler() {
        return this.unitHandler;
    }

    /**
     * 设置Unit2处理器引用
     * @param unitHandler Unit2实例
     * @post unitHandler更新
     */
    public final void setUnitHandler(Unit2 unitHandler) {
        // Slot 83 passes this reference to the comment loader.
        this.unitHandler = unitHandler;
    }

    /**
     * 获取Hero处理器引用
     * @return Hero实例
     * @post 返回heroHandler
     */
    public final Hero getHeroHandler() {
        return this.heroHandler;
    }

    /**
     * 设置Hero处理器引用
     * @param heroHandler Hero实例
     * @post heroHandler更新
     */
    public final void setHeroHandler(Hero heroHandler) {
        this.heroHandler = heroHandler;
    }

    /**
     * 获取SkillItem引用
     * @return SkillItem实例
     * @post 返回skillItem
     */
    public final SkillItem getSkillItem() {
        return this.skillItem;
    }

    /**
     * 设置SkillItem引用
     * @param skillItem SkillItem实例
     * @post skillItem更新
     */
    public final void setSkillItem(SkillItem skillItem) {
        this.skillItem = skillItem;
    }

    /**
     * 获取Quest2处理器引用
     * @return Quest2实例
     * @post 返回questHandler
     */
    public final Quest2 getQuestHandler() {
        return this.questHandler;
    }

    /**
     * 设置Quest2处理器引用
     * @param questHandler Quest2实例
     * @post questHandler更新
     */
    public final void setQuestHandler(Quest2 questHandler) {
        this.questHandler = questHandler;
    }

    /**
     * 获取Quest5处理器引用
     * @return Quest5实例
     * @post 返回mailInfoHandler
     */
    public final Quest5 getMailInfoHandler() {
        return this.mailInfoHandler;
    }

    /**
     * 设置Quest5处理器引用
     * @param mailInfoHandler Quest5实例
     * @post mailInfoHandler更新
     */
    public final void setMailInfoHandler(Quest5 mailInfoHandler) {
        this.mailInfoHandler = mailInfoHandler;
    }

    /**
     * 获取Kingdom处理器引用
     * @return Kingdom实例
     * @post 返回kingdomHandler
     */
    public final Kingdom getKingdomHandler() {
        return this.kingdomHandler;
    }

    /**
     * 设置Kingdom处理器引用
     * @param kingdomHandler Kingdom实例
     * @post kingdomHandler更新
     */
    public final void setKingdomHandler(Kingdom kingdomHandler) {
        // Used by the loaders for slots 74, 79, 98, 136, 140 and 141 and by the matching
        // renderers.
        this.kingdomHandler = kingdomHandler;
    }

    /**
     * 获取GameItem引用
     * @return GameItem实例
     * @post 返回item
     */
    public final GameItem getItem() {
        return this.item;
    }

    /**
     * 设置GameItem引用
     * @param item GameItem实例
     * @post item更新
     */
    public final void setItem(GameItem item) {
        this.item = item;
    }

    /**
     * 设置第二个GameItem引用
     * @param item2Handler GameItem实例
     * @post item2Handler更新
     */
    public final void setItem2Handler(GameItem item2Handler) {
        // Read only by the shop listing for slots 68, 151 and 207 with subMode 114.
        this.item2Handler = item2Handler;
    }

    /**
     * 获取Pet处理器引用
     * @return Pet实例
     * @post 返回petHandler
     */
    public final ItemBox getPetHandler() {
        return this.petHandler;
    }

    /**
     * 设置Pet处理器引用
     * @param petHandler Pet实例
     * @post petHandler更新
     */
    public final void setPetHandler(ItemBox petHandler) {
        this.petHandler = petHandler;
    }

    /**
     * 获取PlayerProfile处理器引用
     * @return PlayerProfile实例
     * @post 返回profileHandler
     */
    public final PlayerProfile getProfileHandler() {
        return this.profileHandler;
    }

    /**
     * 设置PlayerProfile处理器引用
     * @param profileHandler PlayerProfile实例
     * @post profileHandler更新
     */
    public final void setProfileHandler(PlayerProfile profileHandler) {
        // Used by the loaders for slots 204 and 208.
        this.profileHandler = profileHandler;
    }

    /**
     * 获取Photo处理器引用
     * @return Photo实例
     * @post 返回photoItem
     */
    public final PhotoItem getPhotoItem() {
        return this.photoItem;
    }

    /**
     * 设置Photo处理器引用
     * @param photoItem Photo实例
     * @post photoItem更新
     */
    public final void setPhotoItem(PhotoItem photoItem) {
        this.photoItem = photoItem;
    }

    /**
     * 获取BusinessCard引用
     * @return BusinessCard实例
     * @post 返回businessCard
     */
    public final BusinessCard getBusinessCard() {
        return this.businessCard;
    }

    /**
     * 设置BusinessCard引用
     * @param businessCard BusinessCard实例
     * @post businessCard更新
     */
    public final void setBusinessCard(BusinessCard businessCard) {
        this.businessCard = businessCard;
    }

    /**
     * 获取LuckyDrawState引用
     * @return LuckyDrawState实例
     * @post 返回luckyDrawState
     */
    public final LuckyDrawState getLuckyDrawState() {
        return this.luckyDrawState;
    }

    /**
     * 设置LuckyDrawState引用
     * @param luckyDrawState LuckyDrawState实例
     * @post luckyDrawState更新
     */
    public final void setLuckyDrawState(LuckyDrawState luckyDrawState) {
        // Used by the slot-209 loader together with the screen.
        this.luckyDrawState = luckyDrawState;
    }

    /**
     * 获取ArenaManager引用
     * @return ArenaManager实例
     * @post 返回arenaManager
     */
    public final ArenaManager getArenaManager() {
        return this.arenaManager;
    }

    /**
     * 设置ArenaManager引用
     * @param arenaManager ArenaManager实例
     * @post arenaManager更新
     */
    public final void setArenaManager(ArenaManager arenaManager) {
        // Used by the slot-205 opponent loader together with the screen and mode.
        this.arenaManager = arenaManager;
    }

    /**
     * 获取TeamDungeon引用
     * @return TeamDungeon实例
     * @post 返回teamDungeon
     */
    public final TeamDungeon getTeamDungeon() {
        return this.teamDungeon;
    }

    /**
     * 设置TeamDungeon引用
     * @param teamDungeon TeamDungeon实例
     * @post teamDungeon更新
     */
    public final void setTeamDungeon(TeamDungeon teamDungeon) {
        this.teamDungeon = teamDungeon;
    }

    /**
     * 获取Mail引用
     * @return Mail实例
     * @post 返回mail
     */
    public final Mail getMail() {
        return this.mail;
    }

    /**
     * 设置Mail引用
     * @param mail Mail实例
     * @post mail更新
     */
    public final void setMail(Mail mail) {
        this.mail = mail;
    }

    /**
     * 获取EquipItem引用
     * @return EquipItem实例
     * @post 返回equipItem
     */
    public final EquipItem getEquipItem() {
        return this.equipItem;
    }

    /**
     * 设置EquipItem引用
     * @param equipItem EquipItem实例
     * @post equipItem更新
     */
    public final void setEquipItem(EquipItem equipItem) {
        this.equipItem = equipItem;
    }

    /**
     * 获取TaskUnit引用
     * @return TaskUnit实例
     * @post 返回taskUnit
     */
    public final TaskUnit getTaskUnit() {
        return this.taskUnit;
    }

    /**
     * 设置TaskUnit引用
     * @param taskUnit TaskUnit实例
     * @post taskUnit更新
     */
    public final void setTaskUnit(TaskUnit taskUnit) {
        this.taskUnit = taskUnit;
    }

    /**
     * 获取Achievement引用
     * @return Achievement实例
     * @post 返回achievement
     */
    public final Achievement getAchievement() {
        return this.achievement;
    }

    /**
     * 设置Achievement引用
     * @param achievement Achievement实例
     * @return 当前实例（链式调用）
     * @post achievement更新
     */
    public final PageNavigator setAchievement(Achievement achievement) {
        // Returns this so calls can be chained; slots 92, 206 and 115 read this reference.
        this.achievement = achievement;
        return this;
    }

    /**
     * 获取CityInfo引用
     * @return CityInfo实例
     * @post 返回cityInfo
     */
    public final CityInfo getCityInfo() {
        return this.cityInfo;
    }

    /**
     * 设置CityInfo引用
     * @param cityInfo CityInfo实例
     * @post cityInfo更新
     */
    public final void setCityInfo(CityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    /**
     * 获取Navigator引用
     * @return Navigator实例
     * @post 返回navigator
     */
    public final Navigator getNavigator() {
        return this.navigator;
    }

    /**
     * 设置Navigator引用
     * @param navigator Navigator实例
     * @post navigator更新
     */
    public final void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    /**
     * 获取ChatMessage引用
     * @return ChatMessage实例
     * @post 返回chatMessage
     */
    public final ChatMessage getChatMessage() {
        return this.chatMessage;
    }

    /**
     * 设置ChatMessage引用
     * @param chatMessage ChatMessage实例
     * @post chatMessage更新
     */
    public final void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    /**
     * 获取WarBattle引用
     * @return WarBattle实例
     * @post 返回warBattle
     */
    public final WarBattle getWarBattle() {
        return this.warBattle;
    }

    /**
     * 设置WarBattle引用
     * @param warBattle WarBattle实例
     * @post warBattle更新
     */
    public final void setWarBattle(WarBattle warBattle) {
        // Used by the slot-131 roster request with mode.
        this.warBattle = warBattle;
    }

    /**
     * 设置SiegeBattle引用
     * @param siegeBattle SiegeBattle实例
     * @post siegeBattle更新
     */
    public final void setSiegeBattle(SiegeBattle siegeBattle) {
        this.siegeBattle = siegeBattle;
    }

    /**
     * 获取SiegeBattle引用
     * @return SiegeBattle实例
     * @post 返回siegeBattle
     */
    public final SiegeBattle getSiegeBattle() {
        return this.siegeBattle;
    }

    /**
     * 获取等级条目引用
     * @return 等级条目
     * @post 返回rankEntry
     */
    public final RankEntry getRankEntry() {
        return this.rankEntry;
    }

    /**
     * 设置等级条目引用
     * @param rankEntry 等级条目
     * @post rankEntry更新
     */
    public final void setRankEntry(RankEntry rankEntry) {
        // Used by the slot-202 sub-list request.
        this.rankEntry = rankEntry;
    }

    /**
     * 获取Quest引用
     * @return Quest实例
     * @post 返回quest
     */
    public final Quest getQuest() {
        return this.quest;
    }

    /**
     * 设置Quest引用
     * @param quest Quest实例
     * @post quest更新
     */
    public final void setQuest(Quest quest) {
        this.quest = quest;
    }

    /**
     * 获取章节进度引用
     * @return Chapter实例
     * @post 返回chapterInfo
     */
    public final Chapter getChapterInfo() {
        return this.chapterInfo;
    }

    /**
     * 设置章节进度引用
     * @param chapterInfo Chapter实例
     * @post chapterInfo更新
     */
    public final void setChapterInfo(Chapter chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    /**
     * 获取邮件项引用
     * @return 邮件项
     * @post 返回mailItem
     */
    public final MailItem getMailItem() {
        return this.mailItem;
    }

    /**
     * 设置邮件项引用
     * @param mailItem 邮件项
     * @post mailItem更新
     */
    public final void setMailItem(MailItem mailItem) {
        this.mailItem = mailItem;
    }

    /**
     * 获取Tower Challenge处理器引用
     * @return Tower Challenge实例
     * @post 返回towerChallenge
     */
    public final TowerChallenge getTowerChallenge() {
        return this.towerChallenge;
    }

    /**
     * 设置Tower Challenge处理器引用
     * @param towerChallenge Tower Challenge实例
     * @post towerChallenge更新
     */
    public final void setTowerChallenge(TowerChallenge towerChallenge) {
        this.towerChallenge = towerChallenge;
    }

    /**
     * 获取MapInfo引用
     * @return MapInfo实例
     * @post 返回mapInfo
     */
    public final MapInfo getMapInfo() {
        return this.mapInfo;
    }

    /**
     * 设置MapInfo引用
     * @param mapInfo MapInfo实例
     * @post mapInfo更新
     */
    public final void setMapInfo(MapInfo mapInfo) {
        this.mapInfo = mapInfo;
    }

    /**
     * 获取Roster引用
     * @return Roster实例
     * @post 返回army
     */
    public final Roster getArmy() {
        return this.army;
    }

    /**
     * 设置Roster引用
     * @param army Roster实例
     * @post army更新
     */
    public final void setArmy(Roster army) {
        this.army = army;
    }

    /**
     * 设置商品列表引用
     * @param listing 商品列表
     * @post listing更新
     */
    public final void setListing(Listing listing) {
        // Used by the slot-123 entry loader.
        this.listing = listing;
    }

    /**
     * 获取商品列表引用
     * @return 商品列表
     * @post 返回listing
     */
    public final Listing getListing() {
        return this.listing;
    }

    /**
     * 获取Item2引用
     * @return Item2实例
     * @post 返回item2
     */
    public final Recipe getItem2() {
        return this.item2;
    }

    /**
     * 设置Item2引用
     * @param item2 Item2实例
     * @post item2更新
     */
    public final void setItem2(Recipe item2) {
        this.item2 = item2;
    }

    /**
     * 设置等级范围处理器引用
     * @param levelRange 等级范围处理器
     * @post levelRange更新
     */
    public final void setLevelRange(LevelRange levelRange) {
        // Used by the slot-124 list request.
        this.levelRange = levelRange;
    }

    /**
     * 获取等级范围处理器引用
     * @return 等级范围处理器
     * @post 返回levelRange
     */
    public final LevelRange getLevelRange() {
        return this.levelRange;
    }

    /**
     * 获取PlayerInfo引用
     * @return PlayerInfo实例
     * @post 返回playerInfo
     */
    public final PlayerInfo getPlayerInfo() {
        return this.playerInfo;
    }

    /**
     * 设置PlayerInfo引用
     * @param playerInfo PlayerInfo实例
     * @post playerInfo更新
     */
    public final void setPlayerInfo(PlayerInfo playerInfo) {
        // Used by the slot-125 children loader.
        this.playerInfo = playerInfo;
    }

    /**
     * 获取游戏服处理器引用
     * @return 游戏服处理器
     * @post 返回serverEntry
     */
    public final ServerEntry getServerEntry() {
        return this.serverEntry;
    }

    /**
     * 设置游戏服处理器引用
     * @param serverEntry 游戏服处理器
     * @post serverEntry更新
     */
    public final void setServerEntry(ServerEntry serverEntry) {
        // Used by the slot-126 item request.
        this.serverEntry = serverEntry;
    }

    /**
     * 获取RefineInfo引用
     * @return RefineInfo实例
     * @post 返回refineInfo
     */
    public final ItemUse getRefineInfo() {
        return this.refineInfo;
    }

    /**
     * 设置RefineInfo引用
     * @param refineInfo RefineInfo实例
     * @post refineInfo更新
     */
    public final void setRefineInfo(ItemUse refineInfo) {
        this.refineInfo = refineInfo;
    }

    /**
     * 获取Lottery引用
     * @return Lottery实例
     * @post 返回lottery
     */
    public final Lottery getLottery() {
        return this.lottery;
    }

    /**
     * 设置Lottery引用
     * @param lottery Lottery实例
     * @post lottery更新
     */
    public final void setLottery(Lottery lottery) {
        this.lottery = lottery;
    }

    /**
     * 获取强化操作处理器引用
     * @return EnchantOps实例
     * @post 返回enchantOps
     */
    public final EnchantOps getEnchantOps() {
        return this.enchantOps;
    }

    /**
     * 设置强化操作处理器引用
     * @param enchantOps EnchantOps实例
     * @post enchantOps更新
     */
    public final void setEnchantOps(EnchantOps enchantOps) {
        this.enchantOps = enchantOps;
    }

    /**
     * 获取活动信息引用
     * @return ActivityInfo实例
     * @post 返回activityInfo
     */
    public final ActivityInfo getActivityInfo() {
        return this.activityInfo;
    }

    /**
     * 设置活动信息引用
     * @param activityInfo ActivityInfo实例
     * @post activityInfo更新
     */
    public final void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    /**
     * 获取连续登录奖励引用
     * @return LoginReward实例
     * @post 返回loginReward
     */
    public final LoginReward getLoginReward() {
        return this.loginReward;
    }

    /**
     * 设置连续登录奖励引用
     * @param loginReward LoginReward实例
     * @post loginReward更新
     */
    public final void setLoginReward(LoginReward loginReward) {
        this.loginReward = loginReward;
    }

    /**
     * 获取ChallengeState引用
     * @return ChallengeState实例
     * @post 返回challengeState
     */
    public final ChallengeState getChallengeState() {
        return this.challengeState;
    }

    /**
     * 设置ChallengeState引用
     * @param challengeState ChallengeState实例
     * @post challengeState更新
     */
    public final void setChallengeState(ChallengeState challengeState) {
        this.challengeState = challengeState;
    }

    /**
     * 获取ViewData3引用
     * @return ViewData3实例
     * @post 返回viewData3
     */
    public final ViewData3 getViewData3() {
        return this.viewData3;
    }

    /**
     * 设置ViewData3引用
     * @param viewData3 ViewData3实例
     * @post viewData3更新
     */
    public final void setViewData3(ViewData3 viewData3) {
        // Used by the slot-175 loader with the screen and mode.
        this.viewData3 = viewData3;
    }

    /**
     * 设置Quest4引用
     * @param quest4 Quest4实例
     */
    public final void setQuest4(Quest4 quest4) {
        this.quest4 = quest4;
    }

    /**
     * 返回Quest4引用
     * @return Quest4实例
     */
    public final Quest4 getQuest4() {
        return this.quest4;
    }

    /**
     * 设置RewardEntry引用
     * @param rewardEntry RewardEntry实例
     */
    public final void setRewardEntry(RewardEntry rewardEntry) {
        this.rewardEntry = rewardEntry;
    }

    /**
     * 返回RewardEntry引用
     * @return RewardEntry实例
     */
    public final RewardEntry getRewardEntry() {
        return this.rewardEntry;
    }

    /**
     * 设置棋盘处理器引用
     * @param boardCell 棋盘处理器引用
     */
    public final void setBoardCell(BoardCell boardCell) {
        this.boardCell = boardCell;
    }

    /**
     * 返回棋盘处理器引用
     * @return 棋盘处理器引用
     */
    public final BoardCell getBoardCell() {
        return this.boardCell;
    }

    /**
     * 访问器：获取总条目数
     */
    static int getTotalCountOf(PageNavigator navigator) {
        // The static readers read the private fields directly and return the same values as the
        // instance getters.
        return navigator.totalCount;
    }

    /**
     * 访问器：获取完整数据列表
     */
    static Vector getAllItemsOf(PageNavigator navigator) {
        return navigator.allItems;
    }

    /**
     * 静态访问器：获取页面索引
     */
    static int getPageIndexOf(PageNavigator navigator) {
        return navigator.pageIndex;
    }

    /**
     * 访问器：获取当前页条目列表
     */
    static Vector getPageItemsOf(PageNavigator navigator) {
        return navigator.pageItems;
    }

    /**
     * 静态访问器：获取条目总页数
     */
    static int getPageCountOf(PageNavigator navigator) {
        return navigator.pageCount;
    }

    /**
     * 静态访问器：获取每页显示条目数
     */
    static int getPageSizeOf(PageNavigator navigator) {
        return navigator.pageSize;
    }

    /**
     * 静态访问器：设置总条目数
     */
    static int setTotalCountOf(PageNavigator navigator, int value) {
        // The static setters return the value stored and, unlike setAllItems, keep null as it is;
        // none of them clamp, recompute pages or redraw.
        navigator.totalCount = value;
        return value;
    }

    /**
     * 访问器：设置完整数据列表
     */
    static Vector setAllItemsOf(PageNavigator navigator, Vector value) {
        navigator.allItems = value;
        return value;
    }

    /**
     * 静态访问器：设置页面索引
     */
    static int setPageIndexOf(PageNavigator navigator, int value) {
        navigator.pageIndex = value;
        return value;
    }

    /**
     * 访问器：设置当前页条目列表
     */
    static Vector setPageItemsOf(PageNavigator navigator, Vector value) {
        navigator.pageItems = value;
        return value;
    }

    /**
     * 静态访问器：设置条目总页数
     */
    static int setPageCountOf(PageNavigator navigator, int value) {
        navigator.pageCount = value;
        return value;
    }

    /**
     * 静态访问器：设置每页显示条目数
     */
    static int setPageSizeOf(PageNavigator navigator, int value) {
        // Like setPageSize, a new size here applies only from the next reload.
        navigator.pageSize = value;
        return value;
    }
}
