/*
 * Static lookup tables and helpers for a game client. Most arrays are label tables, each read
 * through a bounds-checked getter that falls back to a tagged placeholder, null or a default entry
 * when the index is bad. Many small predicates test whether an id falls in a fixed numeric range.
 * toCoordinateName and parseCoordinate encode and decode a zone letter prefix plus an offset.
 * applySkillEffect applies one power code to a Hero in battle: it filters the buff, switches on
 * the power type, appends ScriptAction entries to the caller's Vector and may attach an
 * ItemEffect. buildEffectDescription turns the same power codes into display text. All state is
 * static and shared.
 */
package unnamed;

import java.util.Vector;

/**
 * Every field and method below is static, so the class works as a namespace. Public final arrays
 * still let any caller change their elements, because final fixes only the array reference.
 */
public final class GameTables {

    /**
     * Indexed by skill type through getSkillTypeName. Slot 0 holds an empty string, so type 0
     * yields "". Indices below 0 or above 4 get the "skillType_" fallback instead.
     */
    private static String[] skillTypeNames = {
            "", "\u88ab\u52a8", "\u81ea\u52a8", "\u4e3b\u52a8", "\u9635\u578b"
    };

    /**
     * Twenty-three labels, indices 0 to 22, read by getWeaponName. Any byte outside that range
     * comes back as "weapon_" plus the number, so 23 gives "weapon_23".
     */
    private static String[] weaponTypeNames = {
            "\u65e0\u9650\u5236",
            "\u7a7a\u624b\u3001\u5251\u7c7b\u3001\u5200\u7c7b\u3001\u91cd\u578b\u6b66\u5668\u3001\u957f\u67c4\u6b66\u5668",
            "\u8f7b\u5251\u3001\u8f7b\u5200",
            "\u91cd\u5251\u3001\u91cd\u5200\u3001\u91cd\u578b\u6b66\u5668\u3001\u957f\u67c4\u6b66\u5668",
            "\u8f7b\u5f29\u3001\u91cd\u5f29\u3001\u5f13",
            "\u5355\u624b\u6301\u6b66\u5668\u6216\u7a7a\u624b",
            "\u5355\u624b\u5251\u9650\u5236",
            "\u5355\u624b\u5251\u53cc\u6301\u9650\u5236",
            "\u91cd\u5251\u9650\u5236",
            "\u5200\u7c7b\u6b66\u5668\u9650\u5236",
            "\u5355\u624b\u5200\u53cc\u6301\u9650\u5236",
            "\u91cd\u5200\u9650\u5236",
            "\u91cd\u578b\u6b66\u5668",
            "\u957f\u67c4\u6b66\u5668",
            "\u8f7b\u5f29\u3001\u91cd\u5f29",
            "\u8f7b\u5f29\u53cc\u6301\u9650\u5236",
            "\u91cd\u5f29\u9650\u5236",
            "\u5f13",
            "\u7a7a\u624b",
            "\u6cd5\u6756",
            "\u5251\u7c7b\u6b66\u5668\u9650\u5236",
            "\u5355\u624b\u5200\u9650\u5236",
            "\u6cd5\u5668\u9650\u5236"
    };

    /**
     * Thirty-nine labels indexed by area code 0 to 38. getSkillTier and getAttackRange classify
     * the same codes numerically, so a new entry here also needs a decision in both of those
     * switches.
     */
    private static String[] skillAreaNames = {
            "\u5355\u4f53", "\u524d\u540e\u4e24\u4eba", "\u4e0a\u4e0b\u4e24\u4eba", "\u4e0a\u4e0b\u4e09\u4eba", "\u4e0a\u4e0b\u56db\u4eba",
            "\u4e0a\u4e0b\u4e94\u4eba",
            "\u5341\u5b57", "\u6b63\u65b9", "\u516d\u4eba\u957f\u65b9", "\u5168\u4f53",
            "\u654c\u5355\u4f53", "\u654c\u524d\u540e\u4e24\u4eba", "\u654c\u4e0a\u4e0b\u4e24\u4eba", "\u654c\u4e0a\u4e0b\u4e09\u4eba",
            "\u654c\u4e0a\u4e0b\u56db\u4eba",
            "\u654c\u4e0a\u4e0b\u4e94\u4eba",
            "\u654c\u5341\u5b57", "\u654c\u6b63\u65b9", "\u654c\u516d\u4eba\u957f\u65b9", "\u654c\u5168\u4f53",
            "\u6211\u5355\u4f53", "\u6211\u524d\u540e\u4e24\u4eba", "\u6211\u4e0a\u4e0b\u4e24\u4eba", "\u6211\u4e0a\u4e0b\u4e09\u4eba",
            "\u6211\u4e0a\u4e0b\u56db\u4eba",
            "\u6211\u4e0a\u4e0b\u4e94\u4eba",
            "\u6211\u5341\u5b57", "\u6211\u6b63\u65b9", "\u6211\u516d\u4eba\u957f\u65b9", "\u6211\u5168\u4f53",
            "\u81ea\u8eab", "\u654c\u5f53\u524d\u751f\u547d\u6700\u5c11\u8005", "\u654c\u5f53\u524d\u751f\u547d\u6700\u5927\u8005",
            "\u6211\u5f53\u524d\u751f\u547d\u6700\u5c11\u8005", "\u6211\u5f53\u524d\u751f\u547d\u6700\u5927\u8005",
            "\u81ea\u8eab\u4e3b\u4eba", "\u6211\u5168\u4f53(\u4e0d\u5305\u62ec\u81ea\u8eab)",
            "\u5168\u4f53(\u4e0d\u5305\u62ec\u81ea\u8eab)", "\u5ba0\u7269\u548c\u4e3b\u4eba"
    };

    /**
     * Five labels for quality 0 to 4. getQualityColor has a case for each of the same five values,
     * and getQualityName replaces slot 1 with another text when the alternative name is requested.
     */
    private static String[] qualityNames = {
            "\u666e\u901a", "\u7cbe\u81f4", "\u7a00\u6709", "\u53f2\u8bd7", "\u4f20\u8bf4"
    };

    /**
     * Six public codes starting at -1, so position p holds p - 1.
     */
    public static final byte[] targetCodes = {
            -1, 0, 1, 2, 3, 4
    };

    /**
     * Thirty-six labels, indices 0 to 35, read by getItemTypeName. Other bytes produce "itemtype_"
     * plus the number.
     */
    private static String[] itemTypeNames = {
            "\u5934", "\u8863", "\u88e4", "\u80a9", "\u8170\u5e26", "\u80cc", "\u978b", "\u62a4\u624b",
            "\u94fe", "\u6212", "\u62a4\u7b26",
            "\u5750\u9a91", "\u65f6\u88c5", "\u5355\u624b\u5251", "\u53cc\u624b\u5251", "\u5355\u624b\u5200",
            "\u53cc\u624b\u5200", "\u8f7b\u578b\u6b66\u5668", "\u91cd\u578b\u6b66\u5668", "\u6756", "\u957f\u67c4\u6b66\u5668",
            "\u8f7b\u5f29", "\u91cd\u5f29", "\u5f13\u7bad",
            "\u526f\u624b", "\u4efb\u52a1\u7269\u54c1", "\u6218\u6597\u9053\u5177", "\u4e16\u754c\u9053\u5177", "\u666e\u901a\u9053\u5177",
            "\u5efa\u7b51\u6750\u6599", "\u5b9d\u77f3", "\u6280\u80fd\u4e66", "\u5ba0\u7269", "\u7279\u6b8a", "\u6cd5\u5668",
            "\u5f85\u5b9a\u4e49"
    };

    /**
     * Two entries. getSexName returns "sex_" plus the byte for anything other than 0 or 1.
     */
    private static String[] sexNames = {
            "\u7537", "\u5973"
    };

    /**
     * Two entries read by getRaceName, which takes an int and falls back to "race_" plus the
     * number.
     */
    private static String[] raceNames = {
            "\u4e1c\u65b9", "\u897f\u65b9"
    };

    /**
     * Eleven labels with an empty slot 0, so job 0 prints as "". Negative or larger values print
     * as "job_" plus the number.
     */
    private static String[] jobNames = {
            "", "\u4fa0\u5ba2", "\u4fee\u771f", "\u6218\u58eb", "\u6cd5\u5e08", "\u8d24\u8005",
            "\u6b66\u5723", "\u777f\u667a", "\u52c7\u731b", "\u8fc5\u6377", "\u795e\u79d8\u804c\u4e1a"
    };

    /**
     * Only five entries against the eleven of jobNames. getJobInfo therefore returns text for 1 to
     * 4, "" for 0, and "jobinfo_" plus the number for 5 and above.
     */
    private static String[] jobInfos = {
            "",
            "        \u4fa0\u5ba2\u6ce8\u91cd\u5185\u529f\u548c\u5251\u672f\u4fee\u70bc\u3002\u4ed6\u4eec\u654f\u6377\u800c\u5177\u6709\u6781\u5f3a\u7684\u77ac\u95f4\u7834\u6740\u80fd\u529b\uff0c\u5c31\u7b97\u662f\u6700\u5f3a\u5927\u7684\u654c\u4eba\uff0c\u5728\u4fa0\u5ba2\u9762\u524d\u4ea6\u5f80\u5f80\u65e0\u6cd5\u5168\u8eab\u800c\u9000\u3002\u5251\u5ba2\u7740\u91cd\u4e8e\u63d0\u5347/cFFA500\u654f\u6377/p\u5c5e\u6027\uff0c\u5b83\u80fd\u8ba9\u4fa0\u5ba2\u62e5\u6709\u66f4\u9ad8\u7684\u66b4\u51fb\u503c\u548c\u7a7f\u523a\u4f24\u5bb3\u3002",
            "        \u4fee\u771f\u8005\u6ce8\u91cd\u7cbe\u795e\u4fee\u70bc\uff0c\u64c5\u957f\u5492\u672f\u4e0e\u5404\u79cd\u4e94\u884c\u4e4b\u672f\u3002\u4ed6\u4eec\u53ef\u4ee5\u8fd0\u7528\u5404\u79cd\u81ea\u7136\u4e4b\u529b\uff0c\u5e2e\u52a9\u961f\u53cb\u6062\u590d\u548c\u63d0\u5347\u961f\u53cb\u80fd\u529b\uff0c\u662f\u6218\u6597\u4e2d\u4e0d\u53ef\u7f3a\u5c11\u7684\u6218\u53cb\u3002\u4fee\u771f\u8005\u7740\u91cd\u4e8e\u63d0\u5347/cFFA500\u4f53\u529b/p\u548c/cFFA500\u611f\u77e5/p\u5c5e\u6027\uff0c\u4f53\u8d28\u80fd\u8ba9\u4fee\u771f\u8005\u62e5\u6709\u66f4\u9ad8\u7684\u751f\u547d\u503c\uff0c\u800c\u611f\u77e5\u5219\u4f1a\u8ba9\u4ed6\u4eec\u62e5\u6709\u66f4\u5f3a\u7684\u9b54\u6cd5\u62b5\u6297\u529b\u3002",
            "        \u6218\u58eb\u662f\u8fd1\u8eab\u683c\u6597\u548c\u65bd\u6cd5\u8005\u7684\u878d\u5408\u3002\u6218\u58eb\u4ee5\u5f3a\u5927\u7684\u529b\u91cf\u51fb\u9000\u654c\u4eba\uff0c\u66f4\u53ef\u4f7f\u7528\u5177\u6709\u5b88\u62a4\u529b\u91cf\u7684\u5149\u73af\u534f\u52a9\u961f\u53cb\u9a71\u9664\u4e00\u5207\u8d1f\u9762\u9b54\u6cd5\u3002\u6218\u58eb\u7740\u91cd\u4e8e\u63d0\u5347/cFFA500\u529b\u91cf/p\u5c5e\u6027\uff0c\u5b83\u80fd\u8ba9\u6218\u58eb\u62e5\u6709\u66f4\u5f3a\u7684\u4f24\u5bb3\u80fd\u529b\u548c\u66f4\u9ad8\u7684\u751f\u547d\u503c\u3002",
            "        \u6cd5\u5e08\u4eec\u5177\u6709\u5f3a\u5927\u7684\u7cbe\u795e\u529b\uff0c\u53ef\u4ee5\u4f7f\u7528\u5927\u8303\u56f4\u9b54\u6cd5\u8fdb\u884c\u653b\u51fb\uff0c\u6781\u5177\u6740\u4f24\u529b\u7684\u653b\u51fb\u80fd\u5feb\u901f\u7c89\u788e\u5bf9\u624b\uff0c\u7f6e\u5bf9\u624b\u4e8e\u6b7b\u5730\u3002\u6cd5\u5e08\u7740\u91cd\u4e8e\u63d0\u5347/cFFA500\u667a\u529b/p\u5c5e\u6027\uff0c\u5b83\u80fd\u8ba9\u6cd5\u5e08\u62e5\u6709\u66f4\u9ad8\u7684\u9b54\u6cd5\u4f24\u5bb3\u548c\u9b54\u529b\u503c\uff0c\u540c\u65f6\u8ba9\u6cd5\u5e08\u6709\u66f4\u5f3a\u7684\u9b54\u6cd5\u62b5\u6297\u529b\u3002"
    };

    /**
     * Two rows of two bytes, read through getRelation. A row or column outside the matrix yields
     * 3. The stored value at row 1, column 0 is also 3, so a caller cannot tell that cell from a
     * miss.
     */
    private static final byte[][] relationMatrix = {
            {1, 2}, {3, 4}
    };

    /**
     * Twelve entries. getRankName prints "--" in place of slot 0 and "" for bytes outside 0 to 11.
     */
    public static final String[] rankNames = {
            "\u65e0\u9650\u5236", "\u56fd\u738b", "\u5bb0\u76f8", "\u5143\u5e05", "\u5c06\u519b", "\u9886\u4e3b", "\u8d35\u65cf",
            "\u56fd\u6c11", "\u58eb\u5175", "\u63f4\u519b", "\u4f2f\u7235",
            "\u5b50\u7235"
    };

    /**
     * Fourteen entries shared by getBuildingLevelName and getBuildingOwnerName. The two getters
     * differ only at index 0, where each substitutes its own fixed text for the stored entry.
     */
    public static final String[] buildingNames = {
            "\u56fd\u529b\u6392\u540d", "\u7687\u5bab", "\u519b\u8425", "\u6c11\u5c45", "\u6728\u6750\u5382",
            "\u77f3\u6750\u5382", "\u94c1\u77ff\u5382", "\u4fa0\u5ba2\u6280\u80fd\u6240", "\u4fee\u771f\u6280\u80fd\u6240", "\u6218\u58eb\u6280\u80fd\u6240",
            "\u6cd5\u5e08\u6280\u80fd\u6240", "\u9053\u5177\u5546\u5e97", "\u6b66\u5668\u5546\u5e97", "\u9632\u5177\u5546\u5e97"
    };

    /**
     * Four public labels with no bounds-checked getter in this class, so any direct index must
     * stay within 0 to 3.
     */
    public static final String[] serverFilters = {
            "\u6240\u6709", "\u5728\u7ebf", "\u79bb\u7ebf", "\u7533\u8bf7"
    };

    /**
     * Seven labels, indices 0 to 6. isBasicAttack counts any type up to 3 as basic, which covers
     * the first four slots.
     */
    private static String[] atkTypeNames = {
            "\u8fd1\u8eab\u5288\u780d", "\u8fdc\u7a0b\u5288\u780d", "\u8fd1\u8eab\u7a7f\u523a", "\u8fdc\u7a0b\u7a7f\u523a",
            "\u9b54\u6cd5\u653b\u51fb", "\u8bc5\u5492\u653b\u51fb", "\u795d\u798f"
    };

    /**
     * Thirty-one labels, indices 0 to 30. applySkillEffect names buffs through getBuffName with
     * the same numbers. computeAreaCode groups types 1 to 10 and 30 together.
     */
    private static String[] buffNames = {
            "\u65e0", "\u4e2d\u6bd2", "\u706b\u70e7", "\u6d41\u8840", "\u5c5e\u6027\u51cf\u5c11", "\u7981\u8a00", "\u5c01\u6280",
            "\u5c01\u9b54", "\u5b9a\u8eab", "\u6df7\u4e71",
            "\u8870\u5f31", "\u5c5e\u6027\u589e\u52a0", "\u6301\u7eed\u56de\u9b54", "\u6301\u7eed\u56de\u8840", "\u5e7b\u5f71",
            "\u9b54\u653b\u65e0\u6548", "\u7269\u653b\u65e0\u6548", "\u514d\u75ab\u5c01\u9b54", "\u514d\u75ab\u5b9a\u8eab",
            "\u514d\u75ab\u6df7\u4e71", "\u5168\u51cf\u76ca\u514d\u75ab", "\u65e0\u654c", "\u514d\u75ab\u7981\u8a00", "\u514d\u75ab\u5c01\u6280",
            "\u514d\u75ab\u8870\u5f31", "\u589e\u76ca", "\u51cf\u76ca", "\u4e0d\u6b7b\u610f\u5fd7", "\u6b7b\u8005\u82cf\u751f",
            "\u6b7b\u4ea1\u5080\u5121", "\u9a71\u9010"
    };

    /**
     * Thirty-one entries like buffNames, so one buff number indexes both tables. Several slots
     * hold longer sentences rather than short labels. Read by getPetBuffName with the "buffer_"
     * fallback.
     */
    private static String[] petBuffNames = {
            "\u65e0", "\u4e2d\u6bd2", "\u706b\u70e7", "\u6d41\u8840", "\u5c5e\u6027\u51cf\u5c11", "\u7981\u8a00", "\u5c01\u6280",
            "\u5c01\u9b54", "\u5b9a\u8eab", "\u6df7\u4e71",
            "\u8870\u5f31", "\u5c5e\u6027\u589e\u52a0", "\u6301\u7eed\u56de\u9b54", "\u6301\u7eed\u56de\u8840",
            "\u7269\u7406\u7fa4\u4f53\u6280\u80fd\u548c\u795d\u798f\u7fa4\u4f53\u6280\u80fd\u5bf9\u5176\u65e0\u6548",
            "\u9b54\u653b\u65e0\u6548", "\u7269\u653b\u65e0\u6548", "\u5c01\u9b54\u6548\u679c\u5bf9\u5176\u65e0\u6548",
            "\u5b9a\u8eab\u6548\u679c\u5bf9\u5176\u65e0\u6548",
            "\u6df7\u4e71\u6548\u679c\u5bf9\u5176\u65e0\u6548", "\u5168\u51cf\u76ca\u514d\u75ab", "\u65e0\u654c",
            "\u7981\u8a00\u6548\u679c\u5bf9\u5176\u65e0\u6548", "\u5c01\u6280\u6548\u679c\u5bf9\u5176\u65e0\u6548",
            "\u8870\u5f31\u6548\u679c\u5bf9\u5176\u65e0\u6548", "\u589e\u76ca", "\u51cf\u76ca",
            "\u6b7b\u4ea1\u540e\uff0c\u4f1a\u590d\u6d3b\u5e76\u6062\u590d1\u70b9\u751f\u547d\u3002\u4e00\u573a\u6218\u6597\u53ea\u80fd\u751f\u6548\u4e00\u6b21",
            "\u6b7b\u4ea1\u540e\uff0c\u4f1a\u590d\u6d3b\u5e76\u6062\u590d\u6240\u6709\u751f\u547d\uff0c\u4e00\u573a\u6218\u6597\u53ea\u80fd\u751f\u6548\u4e00\u6b21",
            "\u751f\u547d\u503c\u4e3a0\u65f6\uff0c\u4e0d\u4f1a\u9a6c\u4e0a\u6b7b\u4ea1\u3002\u76f4\u5230\u56de\u5408\u7ed3\u675f\u65f6\uff0c\u624d\u4f1a\u89e6\u53d1\u6b7b\u4ea1\u6548\u679c\u3002",
            "\u590d\u6d3b\u3001\u4e0d\u6b7b\u610f\u5fd7\u3001\u6b7b\u8005\u82cf\u751f\u6548\u679c\u5bf9\u8be5\u5ba0\u7269\u65e0\u6548\u3002"
    };

    /**
     * Four labels. getMercenaryFightName returns "mercenaryFight_" plus the number outside 0 to 3.
     */
    private static String[] mercenaryFightNames = {
            "\u731b\u653b", "\u6cbb\u7597", "\u5b88\u62a4", "\u8bc5\u5492"
    };

    /**
     * Fourteen category labels, paired by position with itemCategoryIds. getItemCategoryName
     * returns null rather than a placeholder for an index out of range.
     */
    public static final String[] itemCategoryNames = {
            "\u5168\u90e8", "\u5251", "\u5200", "\u6756", "\u5f13", "\u91cd\u578b\u6b66\u5668", "\u7279\u6b8a\u6b66\u5668",
            "\u6cd5\u5668", "\u62a4\u7532", "\u9970\u54c1", "\u5ba0\u7269", "\u5b9d\u77f3", "\u6750\u6599", "\u5176\u5b83"
    };

    /**
     * Category id for each position of itemCategoryNames, not in position order. Position 7 maps
     * to 13 and positions 8 to 13 map to 7 to 12, so getItemCategoryId(8) returns 7.
     */
    private static int[] itemCategoryIds = {
            0, 1, 2, 3, 4, 5, 6, 13, 7, 8, 9, 10, 11, 12
    };

    /**
     * Thirteen levels. getRequiredLevel answers any index outside the array with the last entry,
     * 35, instead of failing.
     */
    private static int[] requiredLevels = {
            6, 4, 14, 5, 0, 12, 40, 11, 20, 25, 32, 30, 35
    };

    /**
     * Five labels with "--" in slot 0. getMaterialName returns null for an index out of range.
     */
    private static String[] materialNames = {
            "--", "\u5b9d\u77f3", "\u6750\u6599", "\u4efb\u52a1\u7269\u54c1", "\u5176\u5b83"
    };

    /**
     * Public bytes -1, then 1 to 4. getGrade returns -1 for a bad index, the same as slot 0, so a
     * miss and index 0 look alike.
     */
    public static final byte[] grades = {
            -1, 1, 2, 3, 4
    };

    /**
     * Four ids. getPetSkillId answers any index out of range with the first one, 34.
     */
    private static int[] petSkillIds = {
            34, 30, 32, 35
    };

    /**
     * Ten labels. getLevelRangeName falls back to slot 0 for any index outside the array.
     */
    public static final String[] levelRangeNames = {
            "\u65e0\u9650\u5236", "1-10\u7ea7", "11-20\u7ea7", "21-30\u7ea7", "31-40\u7ea7", "41-50\u7ea7", "51-60\u7ea7",
            "61-70\u7ea7", "71-80\u7ea7", "81-90\u7ea7"
    };

    /**
     * Seven labels. getNearbyActionName answers indices out of range with "near_" plus the number.
     */
    public static final String[] nearbyActionNames = {
            "\u7b5b\u9009", "\u6446\u644a", "\u9644\u9b54", "\u7ec4\u961f", "\u6218\u6597", "\u7167\u7247", "\u7a7a\u95f2"
    };

    /**
     * Eleven labels with an empty slot 0, read by getCountryBookName, which falls back to
     * "countryBook_" plus the number.
     */
    private static String[] countryBookNames = {
            "", "\u56fd\u5bb6\u6539\u540d", "\u63d0\u5347\u7e41\u8363\u5ea6", "\u8d44\u6e90\u8f6c\u6362", "\u589e\u52a0\u6c11\u4f17\u6570", "\u589e\u52a0\u7a7a\u4f59\u571f\u5730",
            "\u589e\u52a0\u519b\u529b\u503c", "\u589e\u52a0\u519b\u529b(\u6d88\u8017\u571f\u5730)", "\u91cd\u7f6e\u5f53\u5929\u56fd\u5bb6\u4efb\u52a1",
            "\u7e41\u8363\u589e\u5e45", "\u5f3a\u5236\u653b\u51fb"
    };

    /**
     * Each row is a pair of labels that lines up by index with the same row of copperCounts. The
     * gold, wood, stone and iron tables below are paired the same way.
     */
    public static final String[][] copperOptions = {
            {
                    "1\u4e07\u94dc", "\u65e0"
            }, {
            "10\u4e07\u94dc", "\u65e0"
    }, {
            "100\u4e07\u94dc", "\u65e0"
    }
    };

    /**
     * Every copper row starts with 1. The second value grows tenfold per row: 10000, 100000,
     * 1000000.
     */
    public static final int[][] copperCounts = {
            {
                    1, 10000
            }, {
            1, 100000
    }, {
            1, 1000000
    }
    };

    /**
     * Five rows whose labels begin with the amounts in goldCounts: 10, 50, 100, 500 and 1000, in
     * both columns.
     */
    public static final String[][] goldOptions = {
            {
                    "10\u9ec4\u91d1", "10\u8d21\u732e\u5ea6"
            }, {
            "50\u9ec4\u91d1", "50\u8d21\u732e\u5ea6"
    }, {
            "100\u9ec4\u91d1", "100\u8d21\u732e\u5ea6"
    }, {
            "500\u9ec4\u91d1", "500\u8d21\u732e\u5ea6"
    }, {
            "1000\u9ec4\u91d1", "1000\u8d21\u732e\u5ea6"
    }
    };

    /**
     * Every row starts with 2. The amounts match goldOptions row by row.
     */
    public static final int[][] goldCounts = {
            {
                    2, 10
            }, {
            2, 50
    }, {
            2, 100
    }, {
            2, 500
    }, {
            2, 1000
    }
    };

    /**
     * Three rows. The first label's number equals the amount in woodCounts (5, 50, 500), and the
     * second label's number is a fifth of it (1, 10, 100).
     */
    public static final String[][] woodOptions = {
            {
                    "5\u6728\u6750", "1\u8d21\u732e\u5ea6"
            }, {
            "50\u6728\u6750", "10\u8d21\u732e\u5ea6"
    }, {
            "500\u6728\u6750", "100\u8d21\u732e\u5ea6"
    }
    };

    /**
     * Every row starts with 3. The first column is constant within each counts table and differs
     * across them: 1, 2, 3, 4 and 5 for the copper, gold, wood, stone and iron tables.
     */
    public static final int[][] woodCounts = {
            {
                    3, 5
            }, {
            3, 50
    }, {
            3, 500
    }
    };

    /**
     * Same shape and numbers as woodOptions, paired by row with stoneCounts.
     */
    public static final String[][] stoneOptions = {
            {
                    "5\u77f3\u6750", "1\u8d21\u732e\u5ea6"
            }, {
            "50\u77f3\u6750", "10\u8d21\u732e\u5ea6"
    }, {
            "500\u77f3\u6750", "100\u8d21\u732e\u5ea6"
    }
    };

    /**
     * Every row starts with 4. The amounts are 5, 50 and 500, as for wood.
     */
    public static final int[][] stoneCounts = {
            {
                    4, 5
            }, {
            4, 50
    }, {
            4, 500
    }
    };

    /**
     * Same shape and numbers as woodOptions, paired by row with ironCounts.
     */
    public static final String[][] ironOptions = {
            {
                    "5\u94c1\u77ff", "1\u8d21\u732e\u5ea6"
            }, {
            "50\u94c1\u77ff", "10\u8d21\u732e\u5ea6"
    }, {
            "500\u94c1\u77ff", "100\u8d21\u732e\u5ea6"
    }
    };

    /**
     * Every row starts with 5. The amounts are 5, 50 and 500.
     */
    public static final int[][] ironCounts = {
            {
                    5, 5
            }, {
            5, 50
    }, {
            5, 500
    }
    };

    static {
        // Tables that are built here but never read.
        String[] positionNames = {"\u539f\u5730", "\u76ee\u6807\u8eab\u524d", "\u4e2d\u592e"};
        String[] conditionTexts = {"\u65e0\u6761\u4ef6", "HP\u5c0f\u4e8e\u767e\u5206\u4e4b%U",
                "HP\u5927\u4e8e\u767e\u5206\u4e4b%U", "\u767e\u5206\u4e4b%U\u6267\u884c",
                "\u6218\u573a\u5df2\u8fdb\u884c\u5927\u4e8e%U\u56de\u5408",
                "\u73a9\u5bb6\u751f\u5b58\u6570\u91cf\u5927\u4e8e%U",
                "\u602a\u7269\u751f\u5b58\u6570\u91cf\u5927\u4e8e%U"};
        String[] aiTargetNames = {"", "\u6700\u5c11\u4ec7\u6068\u7684\u654c\u4eba", "\u6700\u5927\u4ec7\u6068\u7684\u654c\u4eba",
                "HP\u6700\u4f4e\u7684\u654c\u4eba", "HP\u6700\u9ad8\u7684\u654c\u4eba",
                "\u901f\u5ea6\u6700\u4f4e\u7684\u654c\u4eba", "\u901f\u5ea6\u6700\u9ad8\u7684\u654c\u4eba",
                "HP\u6700\u4f4e\u7684\u961f\u53cb", "HP\u6700\u9ad8\u7684\u961f\u53cb",
                "\u901f\u5ea6\u6700\u4f4e\u7684\u961f\u53cb", "\u901f\u5ea6\u6700\u9ad8\u7684\u961f\u53cb",
                "\u968f\u673a\u654c\u4eba", "\u968f\u673a\u961f\u53cb", "\u81ea\u5df2",
                "\u968f\u673a\u5df2\u6b7b\u4ea1\u7684\u961f\u53cb",
                "\u968f\u673a\u81ea\u5df2\u4ee5\u5916\u7684\u6d3b\u4eba", "\u9003\u8dd1"};
        String[] monsterRankNames = {"\u666e\u901a", "\u7cbe\u82f1", "BOSS", "\u9ad8\u7ea7BOSS", "\u8fdc\u53e4BOSS"};
        String[] battleTypeNames = {"\u5e38\u89c4\u6218\u6597", "BOSS\u6218\u6597", "\u643a\u5e26NPC\u7684\u5e38\u89c4\u6218\u6597",
                "\u643a\u5e26VIP\u7684\u5e38\u89c4\u6218\u6597"};
        String[] adminTitles = {"", "\u6e38\u620f\u7ba1\u7406\u5458", "\u90ae\u4ef6\u7ba1\u7406\u5458",
                "\u4ea4\u6613\u6240\u7ba1\u7406\u5458", "\u56fd\u5bb6\u7ba1\u7406\u5458"};
    }

    /**
     * All members are static, so an instance carries no state and nothing here needs one.
     */
    public GameTables() {
    }

    /**
     * Returns true in three cases: GameActions.hasFlag(1) is false, the first character is a
     * lowercase ASCII letter, or reading that character throws. A null name throws
     * NullPointerException and an empty one StringIndexOutOfBoundsException; both are caught below
     * and count as plain. "Abc" with the flag set returns false.
     */
    public static boolean isPlainName(String name) {
        try {
            if (!GameActions.hasFlag(1)) {
                return true;
            }
            char first = name.charAt(0);
            return first >= 'a' && first <= 'z';
        } catch (Exception exception) {
            return true;
        }
    }

    /**
     * Splits an int into a zone of 50000000 values and an offset, written as a letter prefix plus
     * digits. For example, 60000000 gives zone 1 and offset 10000000, and with withPrefix the text
     * is "b10000000". parseCoordinate reverses this encoding.
     */
    public static String toCoordinateName(int value, boolean withPrefix) {
        int zone = value / 50000000;
        int offset = value % 50000000;
        // Zone 0 becomes 'a' (97) and zone 25 becomes 'z'. Integer.MAX_VALUE / 50000000 is 42, so
        // a positive value never yields a zone above 42.
        char zoneChar = (char) (zone + 97);
        char secondChar = '!';
        // From zone 26 up, the prefix has two letters starting with 'a'. For zone 27, zoneChar is
        // 124 and 124 % 'z' is 2, so secondChar is 97 + 2 - 1 = 'b' and the prefix is "ab". Zone
        // 26 gives "aa".
        if (zoneChar > 'z') {
            secondChar = (char) ((97 + zoneChar % 'z') - 1);
            zoneChar = 'a';
        }
        // Without the prefix only the offset digits are returned and the zone is lost.
        // parseCoordinate restores the zone from its current argument when the text has no letter.
        if (withPrefix) {
            return (secondChar == '!') ? "" + zoneChar + offset : "" + 'a' + secondChar + offset;
        } else {
            return "" + offset;
        }
    }

    /**
     * Turns text from toCoordinateName back into an int: letters give the zone and the rest is
     * read as the offset. Null, empty or blank text returns 0, and so does any exception thrown
     * while decoding.
     */
    public static int parseCoordinate(String text, int current) {
        try {
            if (text == null || text.trim().equals("")) {
                return 0;
            }
            if (text.length() <= 0) {
                return 0;
            }
            char first = text.charAt(0);
            char second = '!';
            int zone = 0;
            // Single-character text keeps second as '!', which lies outside 'a' to 'z', so that
            // text takes the one-letter branch.
            if (text.length() >= 2) {
                second = text.charAt(1);
            }
            if (first >= 'a' && first <= 'z') {
                // Two lowercase letters give zone 26 plus the second letter's position: "ab5"
                // becomes 27 * 50000000 + 5 = 1350000005. The first letter does not enter the
                // value here, so "zb5" decodes to the same number.
                if (second >= 'a' && second <= 'z') {
                    zone = 26 + (second - 97);
                    text = text.substring(2);
                } else {
                    // One letter gives zones 0 to 25: "b10000000" becomes 1 * 50000000 + 10000000
                    // = 60000000.
                    zone = first - 97;
                    text = text.substring(1);
                }
            } else {
                // With no letter prefix, the zone of current is kept and only the offset is
                // replaced. Text "25" with current 60000000 gives 50000025.
                zone = current / 50000000;
            }
            // Two-letter zones reach 51, but from zone 43 the product exceeds int range and wraps,
            // as Java int arithmetic does. Util.parseInt is given 0 as its second argument.
            return zone * 50000000 + Util.parseInt(text, 0);
        } catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Keeps bits 0 to 2, giving 0 to 7. For 29 (binary 11101) this returns 5, and getHighBits
     * returns 3.
     */
    public static byte getLowBits(int value) {
        return (byte) (value & 7);
    }

    /**
     * Shifts right by three before masking, so bits 3 to 5 come back as 0 to 7. Bits above 5 are
     * dropped.
     */
    public static byte getHighBits(int value) {
        return (byte) (value >> 3 & 7);
    }

    /**
     * Applies one skill power to target in three stages. First it clears a buff the target is
     * marked against and rejects buffs the target is immune to or resists. Then it switches on
     * powerType to change an attribute, life or mana, or to revive the target. Finally it may
     * attach an ItemEffect carrying rounds minus one. It returns nothing: results show up as
     * attribute changes, ChatLog lines, ScriptAction entries added to actions when that is not
     * null, and effects added to target.
     */
    public static void applySkillEffect(BattleController battle, Hero target, Hero source,
                                         SkillItem skill, int powerType, short value,
                                         int buffType, int rounds, int actionId, Vector actions) {
        // A null battle or target, or a powerType of zero or below, ends the call with no change
        // at all.
        if (battle == null) {
            return;
        }
        if (target == null) {
            return;
        }
        if (powerType <= 0) {
            return;
        }
        // Buff types 27, 28 and 29 are each dropped when the target has the bit of the same number
        // (0x8000000 is 1 << 27). Only the buff is cleared; the power still applies below. With
        // buffType 0 and a zero amount, the closing ItemEffect is skipped.
        if (buffType == 27 && target.hasBits(0x8000000)) {
            buffType = 0;
        }
        if (buffType == 28 && target.hasBits(0x10000000)) {
            buffType = 0;
        }
        if (buffType == 29 && target.hasBits(0x20000000)) {
            buffType = 0;
        }
        // Every buff except 25 and 26 is refused outright when the target has flag bit 21
        // (toFlagBit(21) = 2097152). A ChatLog line is written and the method returns before the
        // power applies, so the stat change is lost too.
        if (buffType != 0) {
            if (buffType != 25 && buffType != 26 && target.hasFlag(toFlagBit(21))) {
                ChatLog.addEventText(getBuffName(buffType) + "\u65e0\u6548,(" + ColorText.wrapColor(target.getName(), 65280)
                        + ")\u65e0\u654c\u72b6\u6001!");
                return;
            }
            int originalBuffType = buffType;
            // Only buff types 1 to 10 and 30 map to group code 26, so only they go through the
            // immunity flags and the resistance roll. Every other nonzero buff goes straight to
            // the power switch.
            if (computeAreaCode(buffType, false) == 26) {
                // Flag bit 20 blocks the whole group. Each check after it pairs one buff with one
                // flag bit: 8 with 18, 7 with 17, 9 with 19, 5 with 22, 6 with 23, and 10 with 24.
                // Buffs 1 to 4 and 30 have no bit of their own and face only bit 20 and the roll.
                if (target.hasFlag(toFlagBit(20))) {
                    ChatLog.addEventText(getBuffName(buffType) + "\u65e0\u6548,(" + ColorText.wrapColor(target.getName(), 65280)
                            + ")\u5168\u51cf\u76ca\u514d\u75ab!");
                    return;
                }
                if (buffType == 8 && target.hasFlag(toFlagBit(18))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u5b9a\u8eab!");
                    return;
                }
                if (buffType == 7 && target.hasFlag(toFlagBit(17))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u5c01\u9b54!");
                    return;
                }
                if (buffType == 9 && target.hasFlag(toFlagBit(19))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u6df7\u4e71!");
                    return;
                }
                if (buffType == 5 && target.hasFlag(toFlagBit(22))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u7981\u8a00!");
                    return;
                }
                if (buffType == 6 && target.hasFlag(toFlagBit(23))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u5c01\u6280!");
                    return;
                }
                if (buffType == 10 && target.hasFlag(toFlagBit(24))) {
                    ChatLog.addEventText("(" + ColorText.wrapColor(target.getName(), 65280) + ")\u514d\u75ab\u8870\u5f31!");
                    return;
                }
                // rollHitChance is called only after every immunity test has passed. A true result
                // cancels the whole effect, power included, and logs a line naming the target.
                if (battle.rollHitChance(target, source, skill)) {
                    ChatLog.addEventText(getBuffName(buffType) + "\u65e0\u6548,(" + ColorText.wrapColor(target.getName(), 65280)
                            + ")\u72b6\u6001\u62b5\u6297!");
                    return;
                }
            }
        }
        // attribute stays -1 unless a case sets it, which keeps the closing ItemEffect step from
        // running for revivals and unhandled codes. Only case 178 fills shieldBefore.
        int amount = 0;
        int attribute = -1;
        int shieldBefore = 0;
        // Cases 23 to 48 scale the target's current attribute by value percent and pass the result
        // to setAttribute. Value 20 on an attribute of 150 gives 3000 / 100 = 30; value -15 on 50
        // gives -750 / 100 = -7, because int division truncates toward zero. Cases 53 to 78 pass
        // value unchanged to the same attributes: p and p + 30 use the same one, so 23 and 53 both
        // use 31. Codes 36 and 66 fall to the default.
        switch (powerType) {
            case 23:
                attribute = 31;
                amount = (value * target.getAttribute(31)) / 100;
                target.setAttribute(31, amount);
                break;

            case 24:
                attribute = 43;
                amount = (value * target.getAttribute(43)) / 100;
                target.setAttribute(43, amount);
                break;

            case 25:
                attribute = 42;
                amount = (value * target.getAttribute(42)) / 100;
                target.setAttribute(42, amount);
                break;

            case 26:
                attribute = 44;
                amount = (value * target.getAttribute(44)) / 100;
                target.setAttribute(44, amount);
                break;

            case 27:
                attribute = 45;
                amount = (value * target.getAttribute(45)) / 100;
                target.setAttribute(45, amount);
                break;

            case 28:
                attribute = 36;
                amount = (value * target.getAttribute(36)) / 100;
                target.setAttribute(36, amount);
                break;

            case 29:
                attribute = 37;
                amount = (value * target.getAttribute(37)) / 100;
                target.setAttribute(37, amount);
                break;

            case 30:
                attribute = 38;
                amount = (value * target.getAttribute(38)) / 100;
                target.setAttribute(38, amount);
                break;

            case 31:
                attribute = 39;
                amount = (value * target.getAttribute(39)) / 100;
                target.setAttribute(39, amount);
                break;

            case 32:
                attribute = 40;
                amount = (value * target.getAttribute(40)) / 100;
                target.setAttribute(40, amount);
                break;

            case 33:
                attribute = 41;
                amount = (value * target.getAttribute(41)) / 100;
                target.setAttribute(41, amount);
                break;

            case 34:
                attribute = 48;
                amount = (value * target.getAttribute(48)) / 100;
                target.setAttribute(48, amount);
                break;

            case 35:
                attribute = 49;
                amount = (value * target.getAttribute(49)) / 100;
                target.setAttribute(49, amount);
                break;

            case 37:
                attribute = 51;
                amount = (value * target.getAttribute(51)) / 100;
                target.setAttribute(51, amount);
                break;

            case 38:
                attribute = 53;
                amount = (value * target.getAttribute(53)) / 100;
                target.setAttribute(53, amount);
                break;

            case 39:
                attribute = 52;
                amount = (value * target.getAttribute(52)) / 100;
                target.setAttribute(52, amount);
                break;

            case 40:
                attribute = 54;
                amount = (value * target.getAttribute(54)) / 100;
                target.setAttribute(54, amount);
                break;

            case 41:
                attribute = 55;
                amount = (value * target.getAttribute(55)) / 100;
                target.setAttribute(55, amount);
                break;

            case 42:
                attribute = 56;
                amount = (value * target.getAttribute(56)) / 100;
                target.setAttribute(56, amount);
                break;

            case 43:
                attribute = 57;
                amount = (value * target.getAttribute(57)) / 100;
                target.setAttribute(57, amount);
                break;

            case 44:
                attribute = 58;
                amount = (value * target.getAttribute(58)) / 100;
                target.setAttribute(58, amount);
                break;

            case 45:
                attribute = 59;
                amount = (value * target.getAttribute(59)) / 100;
                target.setAttribute(59, amount);
                break;

            case 46:
                attribute = 46;
                amount = (value * target.getAttribute(46)) / 100;
                target.setAttribute(46, amount);
                break;

            case 47:
                attribute = 60;
                amount = (value * target.getAttribute(60)) / 100;
                target.setAttribute(60, amount);
                break;

            case 48:
                attribute = 61;
                amount = (value * target.getAttribute(61)) / 100;
                target.setAttribute(61, amount);
                break;

            // Flat change to attribute 2. When a skill is given and its stage is not 30,
            // applyEffectFlag may take a negative amount on a target with positive trainingPoints;
            // this case then breaks before touching attribute 2. attribute is already 2 at that
            // point, so the closing ItemEffect can still be added.
            case 49:
                attribute = 2;
                amount = value;
                if (skill != null && skill.stage != 30 && applyEffectFlag(target, amount, actions)) {
                    break;
                }
                // A positive amount is halved for a target with flag bit 2 (mask 4), so 75 becomes
                // 37 through int division.
                if (amount > 0 && target.hasFlag(toFlagBit(2))) {
                    amount /= 2;
                }
                // applyEffect fails only for a null or dead target. addEffectRecord then keeps a
                // timed record only for buff 30, and the method returns without calling
                // triggerPassive.
                if (!applyEffect(target, 2, amount, actionId, actions)) {
                    addEffectRecord(rounds, 2, amount, buffType, target, battle, actionId);
                    return;
                }
                battle.triggerPassive(target, null);
                break;

            case 50:
                attribute = 2;
                // Percent of attribute 29: value -10 with attribute 29 at 2000 gives -200. The
                // shield check on the next line sees this amount before any reduction.
                amount = (value * target.getAttribute(29)) / 100;
                if (skill != null && skill.stage != 30 && applyEffectFlag(target, amount, actions)) {
                    break;
                }
                // Damage is cut by a per-mille reduction from getDamageReduction. When the source
                // is another unit, the source's attribute 205 is subtracted from it, and the
                // result is capped at 700. With a reduction of 300, -200 becomes -200 - (-60) =
                // -140. At the cap 30 percent of the damage remains; a reduction of zero or below
                // leaves the amount untouched.
                if (amount < 0) {
                    int dodge = BattleController.getDamageReduction(target);
                    if (source != null && target != source) {
                        dodge -= source.getAttribute(205);
                    }
                    if (dodge > 700) {
                        dodge = 700;
                    }
                    if (dodge > 0) {
                        amount -= (amount * dodge) / 1000;
                        // Keeps reduced damage from ending up positive.
                        if (amount > 0) {
                            amount = 0;
                        }
                    }
                }
                if (amount > 0 && target.hasFlag(toFlagBit(2))) {
                    amount /= 2;
                }
                if (!applyEffect(target, 2, amount, actionId, actions)) {
                    addEffectRecord(rounds, 2, amount, buffType, target, battle, actionId);
                    return;
                }
                battle.triggerPassive(target, null);
                break;

            // Flat change to attribute 3. Unlike the life cases there is no shield check and no
            // triggerPassive call. A positive value is halved when flag bit 1 (mask 2) is set.
            case 51:
                attribute = 3;
                amount = value;
                if (value > 0 && target.hasFlag(toFlagBit(1))) {
                    amount /= 2;
                }
                if (!applyEffect(target, 3, amount, actionId, actions)) {
                    addEffectRecord(rounds, 3, amount, buffType, target, battle, actionId);
                    return;
                }
                break;

            case 52:
                attribute = 3;
                // Percent of attribute 30: value 25 with attribute 30 at 400 gives 100. The
                // halving and failure path are the same as in case 51.
                amount = (value * target.getAttribute(30)) / 100;
                if (amount > 0 && target.hasFlag(toFlagBit(1))) {
                    amount /= 2;
                }
                if (!applyEffect(target, 3, amount, actionId, actions)) {
                    addEffectRecord(rounds, 3, amount, buffType, target, battle, actionId);
                    return;
                }
                break;

            case 53:
                attribute = 31;
                amount = value;
                target.setAttribute(31, amount);
                break;

            case 54:
                attribute = 43;
                amount = value;
                target.setAttribute(43, amount);
                break;

            case 55:
                attribute = 42;
                amount = value;
                target.setAttribute(42, amount);
                break;

            case 56:
                attribute = 44;
                amount = value;
                target.setAttribute(44, amount);
                break;

            case 57:
                attribute = 45;
                amount = value;
                target.setAttribute(45, amount);
                break;

            case 58:
                attribute = 36;
                amount = value;
                target.setAttribute(36, amount);
                break;

            case 59:
                attribute = 37;
                amount = value;
                target.setAttribute(37, amount);
                break;

            case 60:
                attribute = 38;
                amount = value;
                target.setAttribute(38, amount);
                break;

            case 61:
                attribute = 39;
                amount = value;
                target.setAttribute(39, amount);
                break;

            case 62:
                attribute = 40;
                amount = value;
                target.setAttribute(40, amount);
                break;

            case 63:
                attribute = 41;
                amount = value;
                target.setAttribute(41, amount);
                break;

            case 64:
                attribute = 48;
                amount = value;
                target.setAttribute(48, amount);
                break;

            case 65:
                attribute = 49;
                amount = value;
                target.setAttribute(49, amount);
                break;

            case 67:
                attribute = 51;
                amount = value;
                target.setAttribute(51, amount);
                break;

            case 68:
                attribute = 53;
                amount = value;
                target.setAttribute(53, amount);
                break;

            case 69:
                attribute = 52;
                amount = value;
                target.setAttribute(52, amount);
                break;

            case 70:
                attribute = 54;
                amount = value;
                target.setAttribute(54, amount);
                break;

            case 71:
                attribute = 55;
                amount = value;
                target.setAttribute(55, amount);
                break;

            case 72:
                attribute = 56;
                amount = value;
                target.setAttribute(56, amount);
                break;

            case 73:
                attribute = 57;
                amount = value;
                target.setAttribute(57, amount);
                break;

            case 74:
                attribute = 58;
                amount = value;
                target.setAttribute(58, amount);
                break;

            case 75:
                attribute = 59;
                amount = value;
                target.setAttribute(59, amount);
                break;

            case 76:
                attribute = 46;
                amount = value;
                target.setAttribute(46, amount);
                break;

            case 77:
                attribute = 60;
                amount = value;
                target.setAttribute(60, amount);
                break;

            case 78:
                attribute = 61;
                amount = value;
                target.setAttribute(61, amount);
                break;

            // Removes the target's effects of the type given by value, cast to byte so only its
            // low eight bits count. Setting attribute 90 lets a timed record follow when rounds is
            // positive.
            case 79:
                attribute = 90;
                amount = value;
                target.removeEffectsOfType((byte) value);
                break;

            case 80:
                // Revives a dead target with value life and value mana. If the target is alive or
                // carries flag bit 30, applyStatusEffect fails and the method returns. attribute
                // stays -1 either way, so no ItemEffect follows.
                if (!applyStatusEffect(target, value, value, actionId, actions)) {
                    return;
                }
                break;

            case 97:
                // Revival scaled from the target's own attributes: value 50 with attribute 29 at
                // 1000 and attribute 30 at 400 restores 500 life and 200 mana.
                if (!applyStatusEffect(target, (value * target.getAttribute(29)) / 100, (value * target.getAttribute(30)) / 100, actionId, actions)) {
                    return;
                }
                break;

            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
            case 127:
            case 128:
            case 129:
            case 130:
            // Attack-count powers. Each of 122 to 126, 128, 129 and 174 applies only when
            // getWeaponType matches its list; otherwise the method returns with no change. The
            // lists are: 122 for 13 or 14, 123 for 15 or 16, 124 for 17 or 18, 125 for 20, 126 for
            // 19, 128 for 21 to 23, 129 for 24, and 174 for 34. Code 130 has no weapon test. A
            // match passes value to attribute 35.
            case 174: {
                int weaponType = target.getWeaponType();
                if (powerType == 122 && weaponType != 13 && weaponType != 14) {
                    return;
                }
                if (powerType == 123 && weaponType != 15 && weaponType != 16) {
                    return;
                }
                if (powerType == 124 && weaponType != 17 && weaponType != 18) {
                    return;
                }
                if (powerType == 125 && weaponType != 20) {
                    return;
                }
                if (powerType == 126 && weaponType != 19) {
                    return;
                }
                if (powerType == 174 && weaponType != 34) {
                    return;
                }
                if (powerType == 127 && weaponType != -401) {
                    return;
                }
                if (powerType == 128 && weaponType != 21 && weaponType != 22 && weaponType != 23) {
                    return;
                }
                if (powerType == 129 && weaponType != 24) {
                    return;
                }
                attribute = 35;
                amount = value;
                target.setAttribute(35, amount);
                break;
            }

            case 178:
                attribute = 250;
                amount = value;
                // trainingPoints is read before setAttribute so the change can be measured
                // afterwards. If a negative amount would bring it to zero or below on a target
                // with bit 0x40000000 set, the amount is raised by one: 40 points hit by -40
                // become a change of -39.
                shieldBefore = target.trainingPoints;
                if (amount < 0 && shieldBefore + amount <= 0 && target.hasBits(0x40000000)) {
                    amount++;
                }
                target.setAttribute(250, amount);
                break;

            default:
                break;
        }
        // Only cases that set an attribute reach the record step, and only when rounds is
        // positive. A zero amount with no buff records nothing. Otherwise rounds is lowered by one
        // before storing, so 3 becomes 2, and the values are narrowed to short and byte.
        if (rounds > 0 && attribute >= 0) {
            if (amount == 0 && buffType == 0) {
                return;
            }
            rounds--;
            int lastChange = target.lastChange;
            // For the shield case with bit 0x40000000 set, lastChange is recomputed as
            // trainingPoints after setAttribute minus shieldBefore reduced by one. The target's
            // own lastChange is not used in that case.
            if (powerType == 178 && amount < 0 && target.hasBits(0x40000000)) {
                shieldBefore--;
                lastChange = target.trainingPoints - shieldBefore;
            }
            target.addEffect(new ItemEffect(battle, (short) attribute, amount, (byte) buffType, (byte) rounds, (short) actionId, lastChange));
        }
    }

    /**
     * Fallback for the life and mana cases when applyEffect fails. It stores an ItemEffect only
     * for buff type 30 with positive rounds, using the target's lastChange and the same rounds
     * decrement as the main path.
     */
    private static void addEffectRecord(int rounds, int attribute, int amount, int buffType, Hero target, BattleController battle,
                                         int actionId) {
        if (buffType != 30) {
            return;
        }
        if (rounds > 0 && attribute >= 0) {
            if (amount == 0 && buffType == 0) {
                return;
            }
            rounds--;
            int lastChange = target.lastChange;
            target.addEffect(new ItemEffect(battle, (short) attribute, amount, (byte) buffType, (byte) rounds, (short) actionId, lastChange));
        }
    }

    /**
     * Revives hero only while it is dead and lacks flag bit 30 (1073741824); otherwise it returns
     * false with no change. expireEffects(true) runs first, then life is set and a ScriptAction
     * with code 18 is queued when actions is given. Mana is set only when nonzero.
     */
    public static boolean applyStatusEffect(Hero hero, int life, int mana, int actionId, Vector actions) {
        if (!hero.isDead()) {
            return false;
        }
        if (hero.hasFlag(toFlagBit(30))) {
            return false;
        }
        hero.expireEffects(true);
        hero.setAttribute(2, life);
        ScriptAction scriptAction = ScriptAction.createFlagged(hero.rank2, life, 18, actionId);
        if (actions != null) {
            actions.addElement(scriptAction);
        }
        if (mana != 0) {
            hero.setAttribute(3, mana);
        }
        return true;
    }

    /**
     * Returns true, so that applySkillEffect skips the life change, only for a non-null hero with
     * a negative amount and positive trainingPoints. The queued ScriptAction mode is 16386 (2 plus
     * 16384) when bit 0x40000000 was not yet set, and plain 2 when it was. The bit is set in both
     * cases.
     */
    private static boolean applyEffectFlag(Hero hero, int amount, Vector actions) {
        if (hero == null) {
            return false;
        }
        if (amount >= 0) {
            return false;
        }
        if (hero.trainingPoints <= 0) {
            return false;
        }
        int mode = 2;
        if (!hero.hasBits(0x40000000)) {
            mode = 16386;
        }
        hero.setBits(true, 0x40000000);
        ScriptAction scriptAction = ScriptAction.createTimed(false, hero.rank2, 0, mode, 0);
        if (actions != null) {
            actions.addElement(scriptAction);
        }
        return true;
    }

    public static boolean applyEffect(Hero hero, int attribute, int amount, int actionId, Vector actions) {
        return applyEffectWithFlag(hero, attribute, amount, actionId, actions, false);
    }

    /**
     * Sets the attribute and queues a ScriptAction for it; a null or dead hero gets nothing and
     * false. The mode is 2 for attribute 2 when isIdle is false, 10 for attribute 2 when it is
     * true, and 66 for any other attribute. flagged is passed on to ScriptAction.createTimed, and
     * applyEffect always passes false.
     */
    public static boolean applyEffectWithFlag(Hero hero, int attribute, int amount, int actionId, Vector actions, boolean flagged) {
        if (hero == null) {
            return false;
        }
        if (hero.isDead()) {
            return false;
        }
        hero.setAttribute(attribute, amount);
        int mode = 2;
        if (attribute == 2) {
            if (hero.isIdle()) {
                mode = 10;
            }
        } else {
            mode = 66;
        }
        ScriptAction scriptAction = ScriptAction.createTimed(flagged, hero.rank2, amount, mode, actionId);
        if (actions != null) {
            actions.addElement(scriptAction);
        }
        return true;
    }

    /**
     * Handles only power types 49 to 52, through applyStatBonus. Codes 49 and 50 use attribute 2
     * and codes 51 and 52 use attribute 3; the percent forms take attributes 29 and 30 as base. No
     * immunity, halving or ScriptAction applies. Any other type, a null hero or a powerType of
     * zero or below returns false.
     */
    public static boolean applyTypedEffect(Hero hero, int powerType, short value) {
        if (hero == null) {
            return false;
        }
        if (powerType <= 0) {
            return false;
        }
        switch (powerType) {
            case 49:
                applyStatBonus(hero, 2, value, false, -1);
                return true;

            case 50:
                applyStatBonus(hero, 2, value, true, 29);
                return true;

            case 51:
                applyStatBonus(hero, 3, value, false, -1);
                return true;

            case 52:
                applyStatBonus(hero, 3, value, true, 30);
                return true;
        }
        return false;
    }

    /**
     * Applies one bonus to the hero, its attached unit, each hireling from getEquipment and each
     * hireling's attached unit. In percent mode each unit scales by its own base attribute: value
     * 10 gives 50 for a hero with 500 and 20 for a hireling with 200. Every non-null equipment
     * entry must be a Hireling, or the cast throws ClassCastException. baseAttribute is read only
     * in percent mode.
     */
    public static void applyStatBonus(Hero hero, int attribute, int amount, boolean percent, int baseAttribute) {
        if (hero == null) {
            return;
        }
        hero.setAttribute(attribute, !percent ? amount : (amount * hero.getAttribute(baseAttribute)) / 100);
        Unit2 attached = hero.getAttached();
        if (attached != null) {
            attached.setAttribute(attribute, !percent ? amount : (amount * attached.getAttribute(baseAttribute)) / 100);
        }
        Unit2[] units = hero.getEquipment();
        if (units != null) {
            for (int index = 0; index < units.length; index++) {
                Hireling hireling = (Hireling) units[index];
                if (hireling == null) {
                    continue;
                }
                hireling.setAttribute(attribute, !percent ? amount : (amount * hireling.getAttribute(baseAttribute)) / 100);
                Unit2 hirelingAttached = hireling.getAttached();
                if (hirelingAttached != null) {
                    hirelingAttached.setAttribute(attribute, !percent ? amount : (amount * hirelingAttached.getAttribute(baseAttribute)) / 100);
                }
            }

        }
    }

    /**
     * Description with no bonus and no skill context, so the case 82 text carries no attack-kind
     * word.
     */
    public static String describeEffect(int type, short value) {
        return describeEffectWithTarget(type, value, null);
    }

    /**
     * Passes bonus 0 and plainBonus true, so the text has no bonus suffix and no colour.
     */
    public static String describeEffectWithTarget(int type, short value, Object context) {
        return buildEffectDescription(type, value, (short) 0, context, true);
    }

    /**
     * No context, so case 82 leaves out its attack kind. Passing false for plainBonus colours the
     * bonus suffix.
     */
    public static String describeEffectWithBonus(int type, short value, short bonus, boolean plainBonus) {
        return buildEffectDescription(type, value, bonus, null, plainBonus);
    }

    /**
     * Builds display text for a power code. value is what gets shown, while total = value + bonus
     * picks the sign form. For value 10 and bonus 5, most cases show "+10(+5)" after their label;
     * for value -20 with no bonus they show "-20" with no plus.
     */
    private static String buildEffectDescription(int type, short value, short bonus, Object context, boolean plainBonus) {
        StringBuffer buffer = new StringBuffer();
        String bonusText = "";
        // A positive bonus prints as "(+5)". A negative one prints without its minus, so -3 gives
        // "(3)".
        if (bonus > 0) {
            bonusText = "(+" + bonus + ")";
        } else if (bonus < 0) {
            bonusText = "(" + -bonus + ")";
        }
        // When plainBonus is false, the bonus text is passed through ColorText.wrapColor with
        // colour 11576954, even when it is empty.
        if (!plainBonus) {
            bonusText = ColorText.wrapColor(bonusText, 11576954);
        }
        int total = value + bonus;
        String valueText = "" + value + bonusText;
        // negatedText flips value for wordings that state an amount as a positive number: value
        // -15 shows as "15".
        String negatedText = "" + -value + bonusText;
        switch (type) {
            case 1:
                // Most cases follow this pattern. A negative total prints the label then
                // valueText, which already carries its minus sign; a total of zero or more inserts
                // a plus sign. A trailing % marks the percent forms.
                return total < 0 ? "\u529b\u91cf" + valueText : "\u529b\u91cf+" + valueText;

            case 2:
                return total < 0 ? "\u529b\u91cf" + valueText + "%" : "\u529b\u91cf+" + valueText + "%";

            case 3:
                return total < 0 ? "\u4f53\u8d28" + valueText : "\u4f53\u8d28+" + valueText;

            case 4:
                return total < 0 ? "\u4f53\u8d28" + valueText + "%" : "\u4f53\u8d28+" + valueText + "%";

            case 5:
                return total < 0 ? "\u654f\u6377" + valueText : "\u654f\u6377+" + valueText;

            case 6:
                return total < 0 ? "\u654f\u6377" + valueText + "%" : "\u654f\u6377+" + valueText + "%";

            case 7:
                return total < 0 ? "\u667a\u529b" + valueText : "\u667a\u529b+" + valueText;

            case 8:
                return total < 0 ? "\u667a\u529b" + valueText + "%" : "\u667a\u529b+" + valueText + "%";

            case 9:
                return total < 0 ? "\u611f\u77e5" + valueText : "\u611f\u77e5+" + valueText;

            case 10:
                return total < 0 ? "\u611f\u77e5" + valueText + "%" : "\u611f\u77e5+" + valueText + "%";

            case 11:
                return total < 0 ? "\u751f\u547d\u4e0a\u9650" + valueText : "\u751f\u547d\u4e0a\u9650+" + valueText;

            case 12:
                return total < 0 ? "\u751f\u547d\u4e0a\u9650" + valueText + "%" : "\u751f\u547d\u4e0a\u9650+" + valueText + "%";

            case 13:
                return total < 0 ? "\u6cd5\u529b\u4e0a\u9650" + valueText : "\u6cd5\u529b\u4e0a\u9650+" + valueText;

            case 14:
                return total < 0 ? "\u6cd5\u529b\u4e0a\u9650" + valueText + "%" : "\u6cd5\u529b\u4e0a\u9650+" + valueText + "%";

            case 23:
                return total < 0 ? "\u51fa\u624b\u901f\u5ea6" + valueText + "%" : "\u51fa\u624b\u901f\u5ea6+" + valueText + "%";

            case 24:
                return total < 0 ? "\u547d\u4e2d\u7387" + valueText + "%" : "\u547d\u4e2d\u7387+" + valueText + "%";

            case 25:
                return total < 0 ? "\u8eb2\u95ea " + valueText + "%" : "\u8eb2\u95ea +" + valueText + "%";

            case 26:
                return total < 0 ? "\u9b54\u6cd5\u547d\u4e2d" + valueText + "%" : "\u9b54\u6cd5\u547d\u4e2d+" + valueText + "%";

            case 27:
                return total < 0 ? "\u81f4\u547d\u7387" + valueText + "%" : "\u81f4\u547d\u7387+" + valueText + "%";

            case 28:
                return total < 0 ? "\u5288\u780d\u653b\u51fb\u529b" + valueText + "%" : "\u5288\u780d\u653b\u51fb\u529b+" + valueText + "%";

            case 29:
                return total < 0 ? "\u7a7f\u523a\u653b\u51fb\u529b" + valueText + "%" : "\u7a7f\u523a\u653b\u51fb\u529b+" + valueText + "%";

            case 30:
                return total < 0 ? "\u9b54\u6cd5\u653b\u51fb\u529b" + valueText + "%" : "\u9b54\u6cd5\u653b\u51fb\u529b+" + valueText + "%";

            case 31:
                return total < 0 ? "\u5288\u780d\u9632\u5fa1\u529b" + valueText + "%" : "\u5288\u780d\u9632\u5fa1\u529b+" + valueText + "%";

            case 32:
                return total < 0 ? "\u7a7f\u523a\u9632\u5fa1\u529b" + valueText + "%" : "\u7a7f\u523a\u9632\u5fa1\u529b+" + valueText + "%";

            case 33:
                return total < 0 ? "\u9b54\u6cd5\u9632\u5fa1\u529b" + valueText + "%" : "\u9b54\u6cd5\u9632\u5fa1\u529b+" + valueText + "%";

            case 34:
                return total < 0 ? "\u57fa\u7840\u72b6\u6001\u62b5\u6297" + valueText + "%" : "\u57fa\u7840\u72b6\u6001\u62b5\u6297+" + valueText + "%";

            case 35:
                return total < 0 ? "\u4f24\u5bb3\u51cf\u514d" + valueText + "%" : "\u4f24\u5bb3\u51cf\u514d+" + valueText + "%";

            case 37:
                return total < 0 ? "\u683c\u6321" + valueText + "%" : "\u683c\u6321+" + valueText + "%";

            case 38:
                return total < 0 ? "\u6d1e\u5bdf" + valueText + "%" : "\u6d1e\u5bdf+" + valueText + "%";

            case 39:
                return total < 0 ? "\u7834\u7532" + valueText + "%" : "\u7834\u7532+" + valueText + "%";

            case 40:
                return total < 0 ? "\u6cd5\u529b\u62a4\u76fe" + valueText + "%" : "\u6cd5\u529b\u62a4\u76fe+" + valueText + "%";

            case 41:
                return total < 0 ? "\u53cd\u51fb" + valueText + "%" : "\u53cd\u51fb+" + valueText + "%";

            case 42:
                return total < 0 ? "\u9b54\u6cd5\u53cd\u9988" + valueText + "%" : "\u9b54\u6cd5\u53cd\u9988+" + valueText + "%";

            case 43:
                return total < 0 ? "\u751f\u547d\u5438\u6536" + valueText + "%" : "\u751f\u547d\u5438\u6536+" + valueText + "%";

            case 44:
                return total < 0 ? "\u6cd5\u529b\u5438\u6536" + valueText + "%" : "\u6cd5\u529b\u5438\u6536+" + valueText + "%";

            case 45:
                return total < 0 ? "\u9b54\u6cd5\u7a7f\u900f" + valueText + "%" : "\u9b54\u6cd5\u7a7f\u900f+" + valueText + "%";

            case 46:
                return total < 0 ? "\u5f3a\u5236\u547d\u4e2d\u7387" + valueText + "%" : "\u5f3a\u5236\u547d\u4e2d\u7387+" + valueText + "%";

            case 47:
                // Cases 47 and 48 switch to a different wording for a negative total and show
                // negatedText in it, so value -5 appears as 5.
                return total < 0 ? "\u6bcf\u56de\u5408\u81ea\u52a8\u9020\u6210\u751f\u547d" + negatedText + "%\u7684\u4f24\u5bb3" : "\u6bcf\u56de\u5408\u81ea\u52a8\u6062\u590d\u751f\u547d+" + valueText + "%";

            case 48:
                return total < 0 ? "\u6bcf\u56de\u5408\u81ea\u52a8\u9020\u6210\u6cd5\u529b" + negatedText + "%\u7684\u4f24\u5bb3" : "\u6bcf\u56de\u5408\u81ea\u52a8\u6062\u590d\u6cd5\u529b+" + valueText + "%";

            case 49:
                return total < 0 ? "\u751f\u547d" + valueText : "\u751f\u547d+" + valueText;

            case 50:
                return total < 0 ? "\u9020\u6210\u6700\u5927\u751f\u547d\u503c" + negatedText + "%\u7684\u4f24\u5bb3" : "\u56de\u590d\u6700\u5927\u751f\u547d\u503c+" + valueText + "%";

            case 51:
                return total < 0 ? "\u6cd5\u529b" + value : "\u6cd5\u529b+" + valueText;

            case 52:
                return total < 0 ? "\u6263\u9664\u6700\u5927\u6cd5\u529b\u503c" + negatedText + "%" : "\u56de\u590d\u6700\u5927\u6cd5\u529b\u503c+" + valueText + "%";

            case 53:
                return total < 0 ? "\u51fa\u624b\u901f\u5ea6" + valueText : "\u51fa\u624b\u901f\u5ea6+" + valueText;

            case 54:
                return total < 0 ? "\u547d\u4e2d" + valueText : "\u547d\u4e2d+" + valueText;

            case 55:
                return total < 0 ? "\u8eb2\u95ea " + valueText : "\u8eb2\u95ea +" + valueText;

            case 56:
                return total < 0 ? "\u9b54\u6cd5\u547d\u4e2d" + valueText : "\u9b54\u6cd5\u547d\u4e2d+" + valueText;

            case 57:
                return total < 0 ? "\u81f4\u547d\u70b9" + valueText : "\u81f4\u547d\u70b9+" + valueText;

            case 58:
                return total < 0 ? "\u5288\u780d\u653b\u51fb\u529b" + valueText : "\u5288\u780d\u653b\u51fb\u529b+" + valueText;

            case 59:
                return total < 0 ? "\u7a7f\u523a\u653b\u51fb\u529b" + valueText : "\u7a7f\u523a\u653b\u51fb\u529b+" + valueText;

            case 60:
                return total < 0 ? "\u9b54\u6cd5\u653b\u51fb\u529b" + valueText : "\u9b54\u6cd5\u653b\u51fb\u529b+" + valueText;

            case 61:
                return total < 0 ? "\u5288\u780d\u9632\u5fa1\u529b" + valueText : "\u5288\u780d\u9632\u5fa1\u529b+" + valueText;

            case 62:
                return total < 0 ? "\u7a7f\u523a\u9632\u5fa1\u529b" + valueText : "\u7a7f\u523a\u9632\u5fa1\u529b+" + valueText;

            case 63:
                return total < 0 ? "\u9b54\u6cd5\u9632\u5fa1\u529b" + valueText : "\u9b54\u6cd5\u9632\u5fa1\u529b+" + valueText;

            case 64:
                return total < 0 ? "\u72b6\u6001\u62b5\u6297\u503c" + valueText : "\u72b6\u6001\u62b5\u6297\u503c+" + valueText;

            case 65:
                return total < 0 ? "\u4f24\u5bb3\u51cf\u514d" + valueText : "\u4f24\u5bb3\u51cf\u514d+" + valueText;

            case 67:
                return total < 0 ? "\u683c\u6321" + valueText : "\u683c\u6321+" + valueText;

            case 68:
                return total < 0 ? "\u6d1e\u5bdf" + valueText : "\u6d1e\u5bdf+" + valueText;

            case 69:
                return total < 0 ? "\u7834\u7532" + valueText : "\u7834\u7532+" + valueText;

            case 70:
                return total < 0 ? "\u6cd5\u529b\u62a4\u76fe" + valueText : "\u6cd5\u529b\u62a4\u76fe+" + valueText;

            case 71:
                return total < 0 ? "\u53cd\u51fb" + valueText : "\u53cd\u51fb+" + valueText;

            case 72:
                return total < 0 ? "\u9b54\u6cd5\u53cd\u9988" + valueText : "\u9b54\u6cd5\u53cd\u9988+" + valueText;

            case 73:
                return total < 0 ? "\u57fa\u7840\u751f\u547d\u5438\u6536" + valueText : "\u57fa\u7840\u751f\u547d\u5438\u6536+" + valueText;

            case 74:
                return total < 0 ? "\u57fa\u7840\u6cd5\u529b\u5438\u6536" + valueText : "\u57fa\u7840\u6cd5\u529b\u5438\u6536+" + valueText;

            case 75:
                return total < 0 ? "\u9b54\u6cd5\u7a7f\u900f" + valueText : "\u9b54\u6cd5\u7a7f\u900f+" + valueText;

            case 76:
                return value + bonus < 0 ? "\u57fa\u7840\u5f3a\u5236\u547d\u4e2d\u7387" + valueText : "\u57fa\u7840\u5f3a\u5236\u547d\u4e2d\u7387+" + valueText;

            case 77:
                return total < 0 ? "\u6bcf\u56de\u5408\u81ea\u52a8\u6263\u9664\u751f\u547d" + valueText : "\u6bcf\u56de\u5408\u81ea\u52a8\u6062\u590d\u751f\u547d+" + valueText;

            case 78:
                return total < 0 ? "\u6bcf\u56de\u5408\u81ea\u52a8\u6263\u9664\u6cd5\u529b" + valueText : "\u6bcf\u56de\u5408\u81ea\u52a8\u6062\u590d\u6cd5\u529b+" + valueText;

            case 79:
                // total serves as a buff index for getBuffName, so code 79 with value 3 names buff
                // 3. A total out of range prints "buffer_" plus the number.
                return "\u6e05\u9664\u76ee\u6807" + getBuffName(total) + "\u72b6\u6001";

            case 80:
                return "\u6218\u6597\u4e2d\u590d\u6d3b\u5e76\u56de\u590d\u751f\u547d\u548c\u6cd5\u529b" + valueText + "\u70b9";

            case 81:
                return total < 0 ? "\u6280\u80fd\u9644\u5e26\u4f24\u5bb3" + valueText : "\u6280\u80fd\u9644\u5e26\u4f24\u5bb3+" + valueText;

            case 82:
                buffer.append("\u6280\u80fd\u9644\u5e26");
                // The attack word depends on SkillItem.attackRange: ranges 4 and 5 get one word,
                // every other range gets the other. A null or non-SkillItem context leaves the
                // word out.
                if (context != null && (context instanceof SkillItem)) {
                    SkillItem skillItem = (SkillItem) context;
                    if (skillItem.attackRange != 4 && skillItem.attackRange != 5) {
                        buffer.append("\u7269\u7406");
                    } else {
                        buffer.append("\u9b54\u6cd5");
                    }
                }
                buffer.append("\u547d\u4e2d" + (total < 0 ? "" + valueText : "+" + valueText));
                return buffer.toString();

            case 84:
                return total < 0 ? "\u9644\u5e26\u81f4\u547d\u70b9" + valueText : "\u9644\u5e26\u81f4\u547d\u70b9+" + valueText;

            case 85:
                return total < 0 ? "\u9644\u52a0\u5f3a\u5236\u547d\u4e2d\u7387" + valueText + "%" : "\u9644\u52a0\u5f3a\u5236\u547d\u4e2d\u7387+" + valueText + "%";

            case 86:
                return total < 0 ? "\u65e0\u89c6\u76ee\u6807" + valueText + "\u70b9\u6cd5\u672f\u9632\u5fa1" : "\u65e0\u89c6\u76ee\u6807+" + valueText + "\u70b9\u6cd5\u672f\u9632\u5fa1";

            case 87:
                return total < 0 ? "\u6280\u80fd\u9644\u5e26\u7834\u7532" + valueText + "\u70b9\u7269\u7406\u9632\u5fa1" : "\u65e0\u89c6\u76ee\u6807+" + valueText + "\u70b9\u7269\u7406\u9632\u5fa1";

            case 88:
                return "\u6e05\u9664\u81ea\u8eab" + getBuffName(total) + "\u72b6\u6001";

            case 89:
                return total < 0 ? "\u5ba0\u7269\u4f24\u5bb3" + valueText + "%" : "\u5ba0\u7269\u4f24\u5bb3+" + valueText + "%";

            case 90:
                return total < 0 ? "\u5ba0\u7269\u751f\u547d\u4e0a\u9650" + valueText + "%" : "\u5ba0\u7269\u751f\u547d\u4e0a\u9650+" + valueText + "%";

            case 91:
                return total < 0 ? "\u5ba0\u7269\u6cd5\u529b\u4e0a\u9650" + valueText + "%" : "\u5ba0\u7269\u6cd5\u529b\u4e0a\u9650+" + valueText + "%";

            case 92:
                return total < 0 ? "\u5ba0\u7269\u529b\u91cf" + valueText + "%" : "\u5ba0\u7269\u529b\u91cf+" + valueText + "%";

            case 93:
                return total < 0 ? "\u5ba0\u7269\u4f53\u8d28" + valueText + "%" : "\u5ba0\u7269\u4f53\u8d28+" + valueText + "%";

            case 94:
                return total < 0 ? "\u5ba0\u7269\u654f\u6377" + valueText + "%" : "\u5ba0\u7269\u654f\u6377+" + valueText + "%";

            case 95:
                return total < 0 ? "\u5ba0\u7269\u667a\u529b" + valueText + "%" : "\u5ba0\u7269\u667a\u529b+" + valueText + "%";

            case 96:
                return total < 0 ? "\u5ba0\u7269\u611f\u77e5" + valueText + "%" : "\u5ba0\u7269\u611f\u77e5+" + valueText + "%";

            case 97:
                return "\u590d\u6d3b\u5e76\u56de\u590d\u4f53\u529b\u53ca\u6cd5\u529b" + valueText + "%";

            case 98:
                return "\u6218\u6597\u540e\uff0c\u81ea\u52a8\u6062\u590d\u751f\u547d\u548c\u6cd5\u529b" + valueText + "%";

            case 99:
                return "\u5f00\u901a" + valueText + "\u683c\u4ed3\u5e93";

            case 100:
                return "\u76f4\u63a5\u5f00\u542f";

            case 101:
                return "\u9700\u8981\u4e07\u80fd\u94a5\u5319";

            case 102:
                return "\u9700\u8981\u795e\u79d8\u94a5\u5319";

            case 103:
                return "";

            case 104:
                return total < 0 ? "\u4f20\u9001\u5230\u4e16\u754c\u5730\u56fe" + valueText : "\u4f20\u9001\u5230\u4e16\u754c\u5730\u56fe+" + valueText;

            case 105:
                return total < 0 ? "ToXY " + valueText : "ToXY+" + valueText;

            case 106:
                return "";

            case 107:
                return total < 0 ? "\u91cd\u7f6e\u4efb\u52a1" + valueText : "\u91cd\u7f6e\u4efb\u52a1+" + valueText;

            case 108:
                return "";

            case 109:
                return "";

            case 111:
                return "";

            case 112:
                return total < 0 ? "\u79f0\u53f7" + valueText : "\u79f0\u53f7+" + valueText;

            case 113:
                return "" + valueText + "%\u51e0\u7387\u66ff\u76ee\u6807\u62b5\u6321\u5288\u780d\u653b\u51fb";

            case 114:
                return "" + valueText + "%\u51e0\u7387\u66ff\u76ee\u6807\u62b5\u6321\u7a7f\u523a\u653b\u51fb";

            case 115:
                return "" + valueText + "%\u51e0\u7387\u66ff\u76ee\u6807\u62b5\u6321\u9b54\u6cd5\u653b\u51fb";

            case 116:
                return "" + valueText + "%\u51e0\u7387\u66ff\u76ee\u6807\u62b5\u6321\u8bc5\u5492\u653b\u51fb";

            case 117:
                return "" + valueText + "%\u51e0\u7387\u66ff\u76ee\u6807\u62b5\u6321\u6240\u6709\u653b\u51fb";

            case 118:
                return "\u4f7f\u7528\u540e\uff0c\u76ee\u524d\u6240\u643a\u5e26\u5ba0\u7269\u7ecf\u9a8c+" + valueText;

            case 119:
                return "\u4f7f\u7528\u540e\uff0c\u89d2\u8272\u7ecf\u9a8c+" + valueText;

            case 120:
                // Shown as a multiplier with one decimal built from tenths: total 15 prints 1.5
                // and total 20 prints 2.0.
                return "\u6218\u6597\u7ecf\u9a8c" + total / 10 + "." + total % 10 + "\u500d";

            case 121:
                return "\u672a\u9274\u5b9a\u5c5e\u6027";

            case 122:
                return total < 0 ? "\u7528\u5251\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u5251\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 123:
                return total < 0 ? "\u7528\u5200\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u5200\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 124:
                return total < 0 ? "\u7528\u91cd\u578b\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u91cd\u578b\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 125:
                return total < 0 ? "\u7528\u957f\u67c4\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u957f\u67c4\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 126:
                return total < 0 ? "\u7528\u6cd5\u6756\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u6cd5\u6756\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 127:
                return total < 0 ? "\u7a7a\u624b\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7a7a\u624b\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 128:
                return total < 0 ? "\u7528\u8fdc\u7a0b\u6b66\u5668\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u8fdc\u7a0b\u6b66\u5668\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 129:
                return total < 0 ? "\u7528\u624b\u6301\u7269\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u624b\u6301\u7269\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 130:
                return total < 0 ? "\u653b\u51fb\u6b21\u6570" + valueText : "\u653b\u51fb\u6b21\u6570+" + valueText;

            case 131:
                return "\u5408\u6210\u5c5e\u6027";

            case 133:
                return total < 0 ? "\u5251\u7c7b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u5251\u7c7b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 134:
                return total < 0 ? "\u5200\u7c7b\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u5200\u7c7b\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 135:
                return total < 0 ? "\u91cd\u578b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u91cd\u578b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 136:
                return total < 0 ? "\u957f\u67c4\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u957f\u67c4\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 137:
                return total < 0 ? "\u6cd5\u6756\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u6cd5\u6756\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 138:
                return total < 0 ? "\u7a7a\u624b\u4f24\u5bb3" + valueText + "%" : "\u7a7a\u624b\u4f24\u5bb3+" + valueText + "%";

            case 139:
                return total < 0 ? "\u8fdc\u7a0b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u8fdc\u7a0b\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 140:
                return total < 0 ? "\u624b\u6301\u7269\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u624b\u6301\u7269\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 141:
                return total < 0 ? "\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 142:
                return total < 0 ? "\u88c5\u5907\u9632\u5177\u8010\u4e45" + valueText + "%" : "\u88c5\u5907\u9632\u5177\u8010\u4e45+" + valueText + "%";

            case 145:
                return total < 0 ? "\u6062\u590d\u81ea\u8eab\u751f\u547d" + valueText : "\u6062\u590d\u81ea\u8eab\u751f\u547d+" + valueText;

            case 146:
                return total < 0 ? "\u6062\u590d\u81ea\u8eab\u751f\u547d" + valueText + "%" : "\u6062\u590d\u81ea\u8eab\u751f\u547d+" + valueText + "%";

            case 147:
                return total < 0 ? "\u6062\u590d\u81ea\u8eab\u6cd5\u529b" + valueText : "\u6062\u590d\u81ea\u8eab\u6cd5\u529b+" + valueText;

            case 148:
                return total < 0 ? "\u6062\u590d\u81ea\u8eab\u6cd5\u529b" + valueText + "%" : "\u6062\u590d\u81ea\u8eab\u6cd5\u529b+" + valueText + "%";

            case 149: {
                // Uses total instead of valueText, so the bonus is folded in rather than shown in
                // brackets. Util.formatDecimal is given 1 as its second argument.
                String lifeDrainText = Util.formatDecimal(total, 1);
                return total < 0 ? "\u9644\u5e26\u751f\u547d\u5438\u6536" + lifeDrainText + "%" : "\u9644\u5e26\u751f\u547d\u5438\u6536+" + lifeDrainText + "%";
            }

            case 150: {
                String manaDrainText = Util.formatDecimal(total, 1);
                return total < 0 ? "\u9644\u5e26\u6cd5\u529b\u5438\u6536" + manaDrainText + "%" : "\u9644\u5e26\u6cd5\u529b\u5438\u6536+" + manaDrainText + "%";
            }

            case 151:
                // Cases 151 to 156 invert the sign. A negative total shows a plus and negatedText;
                // a positive one shows a minus and valueText. So value -8 reads as +8 and value 8
                // as -8.
                return total < 0 ? "\u76ee\u6807\u53cd\u51fb\u503c+" + negatedText : "\u76ee\u6807\u53cd\u51fb\u503c-" + valueText;

            case 152:
                return total < 0 ? "\u76ee\u6807\u9b54\u6cd5\u53cd\u9988\u503c+" + negatedText : "\u76ee\u6807\u9b54\u6cd5\u53cd\u9988\u503c-" + valueText;

            case 153:
                return total < 0 ? "\u76ee\u6807\u683c\u6321\u503c+" + negatedText : "\u76ee\u6807\u683c\u6321\u503c-" + valueText;

            case 154:
                return total < 0 ? "\u76ee\u6807\u6d1e\u5bdf\u503c+" + negatedText : "\u76ee\u6807\u6d1e\u5bdf\u503c-" + valueText;

            case 155: {
                // Math.abs(total) removes the sign before formatting, so only the branch decides
                // whether a plus or a minus appears.
                String resistText = Util.formatDecimal(Math.abs(total), 1);
                return total < 0 ? "\u76ee\u6807\u72b6\u6001\u62b5\u6297\u7387+" + resistText : "\u76ee\u6807\u72b6\u6001\u62b5\u6297\u7387-" + resistText;
            }

            case 156:
                return total < 0 ? "\u76ee\u6807\u4f24\u5bb3\u51cf\u514d\u503c+" + negatedText : "\u76ee\u6807\u4f24\u5bb3\u51cf\u514d\u503c-" + valueText;

            case 157:
                return "\u4e3b\u4eba\u53d7\u5230\u5288\u780d\u653b\u51fb\u65f6," + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 158:
                return "\u4e3b\u4eba\u53d7\u5230\u7a7f\u523a\u653b\u51fb\u65f6," + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 159:
                return "\u4e3b\u4eba\u53d7\u5230\u9b54\u6cd5\u653b\u51fb\u65f6," + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 160:
                return "\u4e3b\u4eba\u53d7\u5230\u8bc5\u5492\u653b\u51fb\u65f6," + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u653b\u51fb\u6548\u679c";

            case 161:
                return "\u4e3b\u4eba\u53d7\u5230\u653b\u51fb\u65f6," + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 162:
                return "\u53d7\u5230\u5288\u780d\u653b\u51fb\u65f6,\u6240\u643a\u5e26\u5ba0\u7269" + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 163:
                return "\u53d7\u5230\u7a7f\u523a\u653b\u51fb\u65f6,\u6240\u643a\u5e26\u5ba0\u7269" + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 164:
                return "\u53d7\u5230\u9b54\u6cd5\u653b\u51fb\u65f6,\u6240\u643a\u5e26\u5ba0\u7269" + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 165:
                return "\u53d7\u5230\u8bc5\u5492\u653b\u51fb\u65f6,\u6240\u643a\u5e26\u5ba0\u7269" + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u653b\u51fb\u6548\u679c";

            case 166:
                return "\u53d7\u5230\u653b\u51fb\u65f6,\u6240\u643a\u5e26\u5ba0\u7269" + valueText + "%\u51e0\u7387\u4e3a\u5176\u627f\u53d7\u4f24\u5bb3";

            case 167:
                return "\u4efb\u52a1\u7ecf\u9a8c" + total / 10 + "." + total % 10 + "\u500d";

            case 168:
                return total < 0 ? "\u65e0\u89c6\u53cd\u51fb" + valueText : "\u65e0\u89c6\u53cd\u51fb+" + valueText;

            case 169:
                return total < 0 ? "\u65e0\u89c6\u9b54\u6cd5\u53cd\u9988" + valueText : "\u65e0\u89c6\u9b54\u6cd5\u53cd\u9988+" + valueText;

            case 170:
                return total < 0 ? "\u65e0\u89c6\u683c\u6321" + valueText : "\u65e0\u89c6\u683c\u6321+" + valueText;

            case 171:
                return total < 0 ? "\u65e0\u89c6\u6d1e\u5bdf" + valueText : "\u65e0\u89c6\u6d1e\u5bdf+" + valueText;

            case 172:
                return total < 0 ? "\u65e0\u89c6\u72b6\u6001\u62b5\u6297" + valueText : "\u65e0\u89c6\u72b6\u6001\u62b5\u6297+" + valueText;

            case 173:
                return total < 0 ? "\u65e0\u89c6\u4f24\u5bb3\u51cf\u514d" + valueText : "\u65e0\u89c6\u4f24\u5bb3\u51cf\u514d+" + valueText;

            case 174:
                return total < 0 ? "\u7528\u6cd5\u5668\u65f6\u653b\u51fb\u6b21\u6570" + valueText : "\u7528\u6cd5\u5668\u65f6\u653b\u51fb\u6b21\u6570+" + valueText;

            case 175:
                return total < 0 ? "\u6cd5\u5668\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45" + valueText + "%" : "\u6cd5\u5668\u6b66\u5668\u4f24\u5bb3\u3001\u8010\u4e45+" + valueText + "%";

            case 176:
            case 177:
            case 179:
            case 180:
            case 181:
            case 182:
            case 185:
            case 186:
                // These codes, like 103, 106, 108, 109 and 111 above, return an empty string
                // rather than the unknown-code text.
                return "";

            case 178:
                return total < 0 ? "\u514d\u4f24\u62a4\u76fe" + valueText : "\u514d\u4f24\u62a4\u76fe+" + valueText;

            case 183:
                return "\u9700\u8981\u9ec4\u91d1\u94a5\u5319";

            case 184:
                return "\u767b\u9646\u793c\u76d2";

            default:
                // Codes without a case get a fixed prefix followed by "power_", the code and the
                // total. This covers 15 to 22, 36, 66, 83, 110, 132, 143, 144 and anything outside
                // 1 to 186. Code 200 with total 7 ends in "power_200_7".
                return "\u672a\u77e5power_" + type + "_" + total;
        }
    }

    /**
     * Bytes 0 to 4 map to skillTypeNames, with slot 0 giving "". Any other byte gives "skillType_"
     * plus its number, such as "skillType_-1".
     */
    public static String getSkillTypeName(byte index) {
        if (index < 0 || index >= skillTypeNames.length) {
            return "skillType_" + index;
        } else {
            return skillTypeNames[index];
        }
    }

    /**
     * Bytes 0 to 22 map to weaponTypeNames. Negative or larger bytes give "weapon_" plus the
     * number.
     */
    public static String getWeaponName(byte index) {
        if (index < 0 || index >= weaponTypeNames.length) {
            return "weapon_" + index;
        } else {
            return weaponTypeNames[index];
        }
    }

    /**
     * Groups the area codes of skillAreaNames into tiers. Codes 10 to 19, 31 and 32 give 1; 20 to
     * 29, 33, 34 and 36 give 2; 30 gives 3; 35 gives 4. Everything else, including 0 to 9, 37 and
     * 38, gives 0.
     */
    public static int getSkillTier(byte area) {
        if (area >= 10 && area <= 19 || area == 31 || area == 32) {
            return 1;
        }
        if (area >= 20 && area <= 29 || area == 33 || area == 34 || area == 36) {
            return 2;
        }
        if (area == 30) {
            return 3;
        }
        if (area == 35) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Maps an area code to a size. It returns 2 for 1, 2, 11, 12, 21, 22 and 38; 3 for 3, 13 and
     * 23; 4 for 4, 6 and 7 and their +10 and +20 forms; 5 for 5, 15 and 25; 6 for 8, 18 and 28;
     * and -1 for 9, 19, 29, 36 and 37. The default is written first but still catches only
     * unlisted codes, such as 0, 10, 20 and 30 to 35, returning 1.
     */
    public static int getAttackRange(byte area) {
        switch (area) {
            default:
                return 1;

            case 1:
            case 2:
            case 11:
            case 12:
            case 21:
            case 22:
            case 38:
                return 2;

            case 3:
            case 13:
            case 23:
                return 3;

            case 4:
            case 6:
            case 7:
            case 14:
            case 16:
            case 17:
            case 24:
            case 26:
            case 27:
                return 4;

            case 5:
            case 15:
            case 25:
                return 5;

            case 8:
            case 18:
            case 28:
                return 6;

            case 9:
            case 19:
            case 29:
            case 36:
            case 37:
                return -1;
        }
    }

    /**
     * Takes an int, unlike most getters here. Indices 0 to 38 are valid; others give "skillArea_"
     * plus the number.
     */
    public static String getSkillAreaName(int index) {
        if (index < 0 || index >= skillAreaNames.length) {
            return "skillArea_" + index;
        } else {
            return skillAreaNames[index];
        }
    }

    /**
     * A quality outside 0 to 4 returns one fixed text, not a numbered placeholder. With altName
     * set, quality 1 returns a different fixed text and qualityNames[1] is not read.
     */
    public static String getQualityName(byte quality, boolean altName) {
        if (quality < 0 || quality >= qualityNames.length) {
            return "\u65e0\u9650\u5236";
        }
        if (altName && quality == 1) {
            return "\u4f18\u79c0";
        } else {
            return qualityNames[quality];
        }
    }

    /** The quality name written in its quality colour. */
    public static String formatQuality(int quality) {
        // The byte cast applies only to the name. Quality 260 becomes 4 for getQualityName but
        // stays 260 for getQualityColor, which then returns the default colour.
        return ColorText.wrapColor(getQualityName((byte) quality, false), getQualityColor(quality));
    }

    /**
     * Packed colour ints for qualities 0 to 4. Every other value, negatives included, gets
     * 16777215.
     */
    public static int getQualityColor(int quality) {
        switch (quality) {
            default:
                return 16777215;

            case 0:
                return 15066597;

            case 1:
                return 4978754;

            case 2:
                return 4369912;

            case 3:
                return 16753920;

            case 4:
                return 12991465;
        }
    }

    /**
     * Bytes 0 to 35 map to itemTypeNames. Others give "itemtype_" plus the number.
     */
    public static String getItemTypeName(byte index) {
        if (index < 0 || index >= itemTypeNames.length) {
            return "itemtype_" + index;
        } else {
            return itemTypeNames[index];
        }
    }

    /**
     * Returns false when both values are negative, or when both are positive and neither is 24.
     * Otherwise, meaning one value is zero or negative or one is 24, it returns true only if
     * either value is 13, 15, 17 or 21. So (13, -1) and (13, 24) give true, while (13, 14) and
     * (-13, -1) give false.
     */
    public static boolean isIncompatiblePair(int first, int second) {
        if (bothNegative(first, second)) {
            return false;
        }
        if (first > 0 && second > 0 && first != 24 && second != 24) {
            return false;
        }
        if (isMarkedSkill(first) || isMarkedSkill(second)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts exactly 13, 15, 17 and 21, and nothing else.
     */
    private static boolean isMarkedSkill(int type) {
        return type > 0 && (type == 13 || type == 15 || type == 17 || type == 21 || type == 17);
    }

    /**
     * The first early exit of isIncompatiblePair. Zero counts as non-negative, so (0, -1) gives
     * false here.
     */
    public static boolean bothNegative(int first, int second) {
        return first < 0 && second < 0;
    }

    /**
     * True when either argument equals 13 or 14, such as (0, 14).
     */
    public static boolean isEitherIs13Or14(int first, int second) {
        return isEitherIs13(first, second) || isEitherIs14(first, second);
    }

    /**
     * True when either argument equals 15 or 16.
     */
    public static boolean isEitherIs15Or16(int first, int second) {
        return isEitherIs15(first, second) || isEitherIs16(first, second);
    }

    /**
     * Compares against 17 inline rather than through a helper. The result is true when 17 or 18
     * appears in either position.
     */
    public static boolean isEitherIs17Or18(int first, int second) {
        return 17 == first || 17 == second || isEitherIs18(first, second);
    }

    /**
     * Same shape as isEitherIs17Or18: true when 21 or 22 appears in either position.
     */
    public static boolean isEitherIs21Or22(int first, int second) {
        return 21 == first || 21 == second || isEitherIs22(first, second);
    }

    /**
     * True when either argument is 20. The argument order does not matter for this or any of the
     * single-value checks below.
     */
    public static boolean isEitherIs20(int first, int second) {
        return 20 == first || 20 == second;
    }

    public static boolean isEitherIs13(int first, int second) {
        return 13 == first || 13 == second;
    }

    public static boolean isEitherIs14(int first, int second) {
        return 14 == first || 14 == second;
    }

    public static boolean isEitherIs15(int first, int second) {
        return 15 == first || 15 == second;
    }

    public static boolean isEitherIs16(int first, int second) {
        return 16 == first || 16 == second;
    }

    public static boolean isEitherIs18(int first, int second) {
        return 18 == first || 18 == second;
    }

    public static boolean isEitherIs22(int first, int second) {
        return 22 == first || 22 == second;
    }

    public static boolean isEitherIs23(int first, int second) {
        return 23 == first || 23 == second;
    }

    public static boolean isEitherIs19(int first, int second) {
        return 19 == first || 19 == second;
    }

    public static boolean isEitherIs34(int first, int second) {
        return 34 == first || 34 == second;
    }

    /**
     * Bytes 0 and 1 map to sexNames. Anything else gives "sex_" plus the number.
     */
    public static String getSexName(byte index) {
        if (index < 0 || index >= sexNames.length) {
            return "sex_" + index;
        } else {
            return sexNames[index];
        }
    }

    /**
     * Ints 0 and 1 map to raceNames. Anything else gives "race_" plus the number.
     */
    public static String getRaceName(int index) {
        if (index < 0 || index >= raceNames.length) {
            return "race_" + index;
        } else {
            return raceNames[index];
        }
    }

    /**
     * Bytes 0 to 10 map to jobNames, and slot 0 yields "".
     */
    public static String getJobName(byte index) {
        if (index < 0 || index >= jobNames.length) {
            return "job_" + index;
        } else {
            return jobNames[index];
        }
    }

    /**
     * Bytes 0 to 4 map to jobInfos. Higher job numbers that jobNames still covers fall to the
     * "jobinfo_" placeholder.
     */
    public static String getJobInfo(byte index) {
        if (index < 0 || index >= jobInfos.length) {
            return "jobinfo_" + index;
        } else {
            return jobInfos[index];
        }
    }

    /**
     * Checks the row, then that row's own length for the column, so rows of different lengths
     * would still be bounded. Any miss returns 3: (0, 1) gives 2 and (0, 2) gives 3.
     */
    public static byte getRelation(int row, int column) {
        if (row < 0 || row >= relationMatrix.length) {
            return 3;
        }
        byte[] rowValues;
        if ((rowValues = relationMatrix[row]) == null) {
            return 3;
        }
        if (column < 0 || column >= rowValues.length) {
            return 3;
        } else {
            return relationMatrix[row][column];
        }
    }

    /**
     * Byte 0 prints "--" and bytes out of range print "". Bytes 1 to 11 read rankNames directly.
     */
    public static String getRankName(byte index) {
        if (index < 0 || index >= rankNames.length) {
            return "";
        }
        if (index == 0) {
            return "--";
        } else {
            return rankNames[index];
        }
    }

    /**
     * Same table as getBuildingOwnerName; only index 0 differs, replaced by this method's own
     * fixed text. A bad index gives "building_" plus the number.
     */
    public static String getBuildingLevelName(int index) {
        if (index < 0 || index >= buildingNames.length) {
            return "building_" + index;
        } else if (index == 0) {
            return "\u7b49\u7ea7";
        } else {
            return buildingNames[index];
        }
    }

    /**
     * Index 0 is replaced by a different fixed text than in getBuildingLevelName; indices 1 to 13
     * return the same entries.
     */
    public static String getBuildingOwnerName(int index) {
        if (index < 0 || index >= buildingNames.length) {
            return "building_" + index;
        } else if (index == 0) {
            return "\u56fd\u5bb6";
        } else {
            return buildingNames[index];
        }
    }

    /**
     * Bytes 0 to 6 map to atkTypeNames. Others give "atkType_" plus the number.
     */
    public static String getAtkTypeName(byte index) {
        if (index < 0 || index >= atkTypeNames.length) {
            return "atkType_" + index;
        } else {
            return atkTypeNames[index];
        }
    }

    /**
     * True for 0 to 3 and for every negative byte, since only an upper bound is checked.
     */
    public static boolean isBasicAttack(byte atkType) {
        return atkType <= 3;
    }

    /**
     * Turns a bit number into its mask, except that bit 0 gives 0 rather than 1. toFlagBit(21) is
     * 2097152 and bit 31 gives Integer.MIN_VALUE. Java uses only the low five bits of a shift
     * distance, so 32 would give 1.
     */
    public static int toFlagBit(int bit) {
        if (bit == 0) {
            return 0;
        } else {
            return 1 << bit;
        }
    }

    /**
     * Indices 0 to 30 map to buffNames. Others give "buffer_" plus the number; applySkillEffect
     * and buildEffectDescription both rely on this.
     */
    public static String getBuffName(int index) {
        if (index < 0 || index >= buffNames.length) {
            return "buffer_" + index;
        } else {
            return buffNames[index];
        }
    }

    /**
     * Non-mask form of computeAreaCode: 26 for buff types 1 to 10 and 30, 25 for all others
     * including 0.
     */
    public static byte getAreaCode(int buffType) {
        return computeAreaCode(buffType, false);
    }

    /**
     * asFlag chooses between buff numbers and bit masks. In mask form, any value from 2 to 1024
     * inclusive counts, not only single bits, so 3 also gives 26; exactly 1073741824, bit 30, does
     * too. Everything else returns 25.
     */
    public static byte computeAreaCode(int buffType, boolean asFlag) {
        if (asFlag) {
            if (buffType >= toFlagBit(1) && buffType <= toFlagBit(10)) {
                return 26;
            }
            if (buffType == toFlagBit(30)) {
                return 26;
            }
        } else {
            if (buffType >= 1 && buffType <= 10) {
                return 26;
            }
            if (buffType == 30) {
                return 26;
            }
        }
        return 25;
    }

    /**
     * Same bounds and "buffer_" fallback as getBuffName, but reads petBuffNames.
     */
    public static String getPetBuffName(int index) {
        if (index < 0 || index >= petBuffNames.length) {
            return "buffer_" + index;
        } else {
            return petBuffNames[index];
        }
    }

    /**
     * 100 ids, 40100 to 40199 inclusive.
     */
    public static boolean isEvent40100(int id) {
        return id >= 40100 && id <= 40199;
    }

    /**
     * 50 ids, 40200 to 40249 inclusive.
     */
    public static boolean isEvent40200(int id) {
        return id >= 40200 && id <= 40249;
    }

    /**
     * 11 ids, 41100 to 41110 inclusive.
     */
    public static final boolean isEvent41100(int id) {
        return id >= 41100 && id <= 41110;
    }

    /**
     * Two blocks of 500 ids each: 1500 to 1999 and 3500 to 3999.
     */
    public static boolean isSpecialItemId(short id) {
        if (id >= 1500 && id <= 1999) {
            return true;
        }
        if (id >= 3500 && id <= 3999) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ids 1 to 1999 give 0 and 2000 to 3999 give 1. Zero, negatives and 4000 upward give 2.
     */
    public static byte getZoneType(int id) {
        if (id >= 1 && id < 2000) {
            return 0;
        } else {
            return id < 2000 || id >= 4000 ? (byte) 2 : (byte) 1;
        }
    }

    /**
     * Sorts the id into tiers at 5000, 6000 and 7000. Tiers 1 and 2 cover 5000 to 6999, so 5000
     * and 6999 pass while 4999 and 7000 do not.
     */
    public static boolean isMidTierId(short id) {
        int tier = id >= 5000 ? ((id >= 6000) ? ((id >= 7000) ? 3 : 2) : 1) : 0;
        return tier == 1 || tier == 2;
    }

    /**
     * Matches only 999, which isLowRangeId also accepts as its upper end.
     */
    public static final boolean isReservedId(int id) {
        return id == 999;
    }

    /**
     * 999 ids, 1 to 999 inclusive. Zero is excluded.
     */
    public static boolean isLowRangeId(int id) {
        return id >= 1 && id <= 999;
    }

    /**
     * 10000 to 19999 inclusive. The 10xxx and 11xxx short-id ranges below all fall inside it.
     */
    public static boolean isIdRange10000(int id) {
        return id >= 10000 && id <= 19999;
    }

    /**
     * 20000 to 29999 inclusive.
     */
    public static boolean isIdRange20000(int id) {
        return id >= 20000 && id <= 29999;
    }

    /**
     * 2000 ids, 30000 to 31999 inclusive.
     */
    public static boolean isIdRange30000(int id) {
        return id >= 30000 && id <= 31999;
    }

    /**
     * Indices 0 to 3 map to mercenaryFightNames. Others give "mercenaryFight_" plus the number.
     */
    public static String getMercenaryFightName(int index) {
        if (index < 0 || index >= mercenaryFightNames.length) {
            return "mercenaryFight_" + index;
        } else {
            return mercenaryFightNames[index];
        }
    }

    /**
     * Half-open: 10050 to 10899.
     */
    public static final boolean isRange10050(short id) {
        return id >= 10050 && id < 10900;
    }

    /**
     * Half-open: 10040 to 10049, directly below isRange10050.
     */
    public static final boolean isRange10040(short id) {
        return id >= 10040 && id < 10050;
    }

    /**
     * Half-open: 10020 to 10029.
     */
    public static final boolean isRange10020(short id) {
        return id >= 10020 && id < 10030;
    }

    /**
     * Half-open: 10901 to 10909. 10900 matches neither this nor isRange10050.
     */
    public static final boolean isRange10901(short id) {
        return id >= 10901 && id < 10910;
    }

    /**
     * Two closed blocks of 21 ids each: 2000 to 2020 and 23000 to 23020.
     */
    public static boolean isRange2000(short id) {
        return id >= 23000 && id <= 23020 || id >= 2000 && id <= 2020;
    }

    /**
     * 2021 to 2040 and 23021 to 23040, 20 ids each, continuing right after isRange2000's blocks.
     */
    public static boolean isRange2021(short id) {
        return id >= 23021 && id <= 23040 || id >= 2021 && id <= 2040;
    }

    /**
     * Half-open: 10911 to 10999.
     */
    public static final boolean isRange10911(short id) {
        return id >= 10911 && id < 11000;
    }

    /**
     * Half-open: 11001 to 11039. 11000 lies between this and isRange10911 and matches neither.
     */
    public static final boolean isRange11001(short id) {
        return id >= 11001 && id < 11040;
    }

    /**
     * 20001 to 21999 inclusive, which contains every id of isRange21000.
     */
    public static boolean isRange20001(short id) {
        return id >= 20001 && id <= 21999;
    }

    /**
     * 1000 ids, 21000 to 21999 inclusive.
     */
    public static boolean isRange21000(short id) {
        return id >= 21000 && id <= 21999;
    }

    /**
     * 22000 to 23999 inclusive. This contains the 23000-block ids of isRange2000 and isRange2021,
     * and the ranges of isRange23100, 23200, 23400 and 23600.
     */
    public static boolean isRange22000(short id) {
        return id >= 22000 && id <= 23999;
    }

    /**
     * 100 ids, 23100 to 23199.
     */
    public static boolean isRange23100(short id) {
        return id >= 23100 && id < 23200;
    }

    /**
     * 100 ids, 23200 to 23299 inclusive.
     */
    public static boolean isRange23200(short id) {
        return id >= 23200 && id <= 23299;
    }

    /**
     * 23400 to 23498, since the upper bound is strict.
     */
    public static boolean isRange23400(short id) {
        return id >= 23400 && id < 23499;
    }

    /**
     * Returns null rather than a placeholder when Util.isOutOfRange rejects the index.
     */
    public static String getItemCategoryName(int index) {
        return !Util.isOutOfRange(index, itemCategoryNames) ? itemCategoryNames[index] : null;
    }

    /**
     * The byte cast keeps the value, since every id is between 0 and 13. -1 marks a rejected
     * index.
     */
    public static byte getItemCategoryId(int index) {
        return !Util.isOutOfRange(index, itemCategoryIds) ? (byte) itemCategoryIds[index] : -1;
    }

    /**
     * A rejected index gets the last entry, 35, rather than an error.
     */
    public static int getRequiredLevel(int index) {
        return !Util.isOutOfRange(index, requiredLevels) ? requiredLevels[index] : requiredLevels[requiredLevels.length - 1];
    }

    /**
     * Returns null for a rejected index, while index 0 gives "--".
     */
    public static String getMaterialName(int index) {
        return !Util.isOutOfRange(index, materialNames) ? materialNames[index] : null;
    }

    /**
     * A rejected index gives -1, the same value stored at index 0.
     */
    public static byte getGrade(int index) {
        return !Util.isOutOfRange(index, grades) ? grades[index] : -1;
    }

    /**
     * A rejected index gets the first id, 34.
     */
    public static int getPetSkillId(int index) {
        return !Util.isOutOfRange(index, petSkillIds) ? petSkillIds[index] : petSkillIds[0];
    }

    /**
     * The index is a byte, so callers pass at most 127. A rejected index gets slot 0.
     */
    public static String getLevelRangeName(byte index) {
        return !Util.isOutOfRange(index, levelRangeNames) ? levelRangeNames[index] : levelRangeNames[0];
    }

    /**
     * A rejected index yields "near_" plus the number.
     */
    public static String getNearbyActionName(int index) {
        return !Util.isOutOfRange(index, nearbyActionNames) ? nearbyActionNames[index] : "near_" + index;
    }

    /**
     * A rejected index yields "countryBook_" plus the number. Index 0 yields "".
     */
    public static String getCountryBookName(int index) {
        return !Util.isOutOfRange(index, countryBookNames) ? countryBookNames[index] : "countryBook_" + index;
    }

    /**
     * True for every value except 1, 2 and 3, including 0 and negatives.
     */
    public static boolean isMarkedOther(byte type) {
        return type != 1 && type != 2 && type != 3;
    }

    /**
     * Inclusive of 15000, so it spans 5001 ids and lies inside isIdRange10000.
     */
    public static boolean isIdRange10000To15000(int id) {
        return id >= 10000 && id <= 15000;
    }

    /**
     * Maps resource codes 1000, 1001 and 1002 to the count followed by a label, so (1001, 50)
     * gives "50" plus the 1001 label. Any other code returns one fixed error text, whatever the
     * count.
     */
    public static String formatResource(int resourceType, int count) {
        switch (resourceType) {
            case 1000:
                return "" + count + "\u6728\u6750";

            case 1001:
                return "" + count + "\u77f3\u6750";

            case 1002:
                return "" + count + "\u94c1\u77ff";
        }
        return "\u6570\u636e\u9519\u8bef";
    }

    /**
     * 100 ids, 23600 to 23699 inclusive.
     */
    public static boolean isRange23600(short id) {
        return id >= 23600 && id <= 23699;
    }
}
