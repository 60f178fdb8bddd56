/*
 * Holds string constants for network exchanges: request protocol names, a server version tag, and
 * three fixed JSON documents holding a shop catalogue, app settings and a bonus reminder schedule.
 * The class has no methods or state, only compile-time constants, so each value is inlined where
 * it is referenced and changing one means recompiling the code that uses it. The JSON values are
 * escaped Java literals, so any edit must keep the backslash-escaped quotes balanced or the
 * embedded document stops parsing.
 */
package zalravik.crosswords_mania.network.network;

public class Protocols {
    /**
     * Each value equals its constant's name lower-cased without the PROTOCOL_ prefix, e.g.
     * PROTOCOL_PUSH_TOKEN_SET is "push_token_set"; keeping that pattern when adding a protocol
     * keeps names and wire values easy to match.
     */
    public static final String PROTOCOL_LOGIN = "login";
    public static final String PROTOCOL_USER_INFO = "user_info";
    public static final String PROTOCOL_SYNC = "sync";
    public static final String PROTOCOL_APPGET = "appget";
    public static final String PROTOCOL_SYNCEX = "syncex";
    public static final String PROTOCOL_CONFIG = "config";
    public static final String PROTOCOL_INFO = "info";
    public static final String PROTOCOL_PAYMENT = "payment";
    public static final String PROTOCOL_PAYMENT_TRACK = "payment_track";
    public static final String PROTOCOL_PUSH_TOKEN_SET = "push_token_set";
    public static final String PROTOCOL_TOURNAMENT_INFO = "tournament_info";
    public static final String PROTOCOL_TOURNAMENT_LIST = "tournament_list";
    public static final String PROTOCOL_TOURNAMENT_CREATE = "tournament_create";
    public static final String PROTOCOL_SEND_USERMESS = "send_usermess";
    public static final String PROTOCOL_CROSS_LIST_DATA = "cross_list_data";
    public static final String PROTOCOL_CROSS_SET_DATA = "cross_set_data";

    /**
     * Stored as text, not a number, so code reading it must compare strings, and lexically "v_10"
     * would sort before "v_3".
     */
    public static final String SERVER_VERSION = "v_3";
    /**
     * Shop document nested as info.shop.data.items_common, where hints lists five consumable hint
     * packs ordered by sort 1 to 5, from the 5000 pack down to the 50 pack. Only the 5000 pack has
     * default true, and vip_day falls with pack size (360, 240, 120, 60, 30). vip and ads_off are
     * empty arrays, and data and shop each carry their own hash field.
     */
    public static final String PROTOCOL_RETERN_INFO_SHOP = "{\"info\":{\"shop\":{\"data\":{\"items_common\":{\"hints\":[{\"id\":\"hint.5000\",\"name\":\"5000 подсказок\",\"description\":\"\",\"default\":true,\"success_message\":\"Вы успешно купили 5000 подсказок.\",\"mini_shop\":true,\"visible\":true,\"product_type\":\"consumable\",\"icon_name\":\"hint5\",\"sort\":1,\"_id\":\"\",\"picture\":\"\",\"values\":[],\"bonus\":0,\"best_price\":false,\"player_choice\":false,\"popular\":false,\"params\":[],\"vip_day\":360,\"old_value\":0,\"trial_description\":\"\",\"sale\":false,\"subscribe\":false},{\"id\":\"hint.1000\",\"name\":\"1000 подсказок\",\"description\":\"\",\"default\":false,\"success_message\":\"Вы успешно купили 1000 подсказок.\",\"mini_shop\":true,\"visible\":true,\"product_type\":\"consumable\",\"icon_name\":\"hint4\",\"sort\":2,\"_id\":\"\",\"picture\":\"\",\"values\":[],\"bonus\":0,\"best_price\":false,\"player_choice\":false,\"popular\":false,\"params\":[],\"vip_day\":240,\"old_value\":0,\"trial_description\":\"\",\"sale\":false,\"subscribe\":false},{\"id\":\"hint.300\",\"name\":\"300 подсказок\",\"description\":\"\",\"default\":false,\"success_message\":\"Вы успешно купили 300 подсказок.\",\"mini_shop\":true,\"visible\":true,\"product_type\":\"consumable\",\"icon_name\":\"hint3\",\"sort\":3,\"_id\":\"\",\"picture\":\"\",\"values\":[],\"bonus\":0,\"best_price\":false,\"player_choice\":false,\"popular\":false,\"params\":[],\"vip_day\":120,\"old_value\":0,\"trial_description\":\"\",\"sale\":false,\"subscribe\":false},{\"id\":\"hint.120\",\"name\":\"120 подсказок\",\"description\":\"\",\"default\":false,\"success_message\":\"Вы успешно купили 120 подсказок.\",\"mini_shop\":true,\"visible\":true,\"product_type\":\"consumable\",\"icon_name\":\"hint2\",\"sort\":4,\"_id\":\"\",\"picture\":\"\",\"values\":[],\"bonus\":0,\"best_price\":false,\"player_choice\":false,\"popular\":false,\"params\":[],\"vip_day\":60,\"old_value\":0,\"trial_description\":\"\",\"sale\":false,\"subscribe\":false},{\"id\":\"hint.50\",\"name\":\"50 подсказок\",\"description\":\"Дюжина отборных подсказок.\",\"default\":false,\"success_message\":\"Вы успешно купили 50 подсказок.\",\"mini_shop\":true,\"visible\":true,\"product_type\":\"consumable\",\"icon_name\":\"hint1\",\"sort\":5,\"_id\":\"\",\"picture\":\"\",\"values\":[],\"bonus\":0,\"best_price\":false,\"player_choice\":false,\"popular\":false,\"params\":[],\"vip_day\":30,\"old_value\":0,\"trial_description\":\"\",\"sale\":false,\"subscribe\":false}],\"vip\":[],\"ads_off\":[]},\"hash\":\"fac48f8cab0a0e3b5b5c51608ef1f9d7\"},\"hash\":\"7d495825b38f1a00d0de3db3ab6990f2\"}}}";
    /**
     * Settings document under a single settings key. app_ads gives the main, questions, cross and
     * sudoku placements one admob entry each with coefficient 99, plus a show_delay of 300.
     * app_offers lists its video entries the same way. local_notifications sends remind_on
     * messages on days 0, 1, 3, 5, 8, 11, 14, 29 and 44, and remind_off messages on days 2, 4, 7,
     * 13 and 21. The quotes inside one remind_off text are triple-escaped so that the JSON keeps
     * an escaped quote.
     */
    public static final String PROTOCOL_RETERN_CONFIG = "{\"settings\":{\"app_ads\":{\"main\":[{\"app_id\":\"YOUR_AD_UNIT_ID\",\"app_signature\":\"\",\"coefficient\":99,\"name\":\"admob\"}],\"questions\":[{\"name\":\"admob\",\"app_id\":\"YOUR_AD_UNIT_ID\",\"app_signature\":\"\",\"coefficient\":99}],\"cross\":[{\"name\":\"admob\",\"app_id\":\"YOUR_AD_UNIT_ID\",\"app_signature\":\"\",\"coefficient\":99}],\"show_delay\":300,\"show_popup\":false,\"sudoku\":[{\"name\":\"admob\",\"app_id\":\"YOUR_AD_UNIT_ID\",\"app_signature\":\"\",\"coefficient\":99}]},\"trackers_settings\":{\"online\":false,\"offline\":false},\"app_offers\":{\"video_interstitial\":[{\"name\":\"admob\",\"coefficient\":99}],\"video\":[{\"coefficient\":99,\"name\":\"admobvideo\"}],\"video_hints\":[{\"coefficient\":99,\"name\":\"admobvideo\"}]},\"external_domains\":[\"game-server.example\"],\"payment_track\":true,\"restored\":false,\"push_token_exist\":true,\"local_notifications\":{\"remind_on\":[{\"days\":[0],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[1],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[3],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[5],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[8],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[11],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[14],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[29],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"},{\"days\":[44],\"text\":\"Новый выпуск из 10 сканвордов уже доступен!\"}],\"remind_off\":[{\"days\":[2],\"text\":\"Главное в работе – своевременный отдых! Бесплатный сканворд уже ждет!\"},{\"days\":[4],\"text\":\"Настоящий сканвордист спит не лежа, а по горизонтали.\"},{\"days\":[7],\"text\":\"Настоящий сканвордист называет детей именами рек мира.\"},{\"days\":[13],\"text\":\"Настоящий сканвордист на любой вопрос отвечает: \\\"Сколько букв?\\\"\"},{\"days\":[21],\"text\":\"Давненько вас не видно. Карьерный рост? Сын родился? :)\"}]},\"news_hash\":\"d41d8cd98f00b204e9800998ecf8427e\",\"shop_hash\":\"db438158f54301c12a5e4198ec1ec8b0\"}}";
    /**
     * Reminder schedule as a notifications array of six entries at hours 0, 4, 7, 12, 24 and 48;
     * the entries at hours 7 and 24 have an empty title and carry only text.
     */
    public static final String PROTOCOL_RETERN_BONUS_HOURLY_NOTIFICATION = "{\"notifications\":[{\"hours\":0,\"title\":\"Сканворд Мания!\",\"text\":\"Не забудь получить свой бонус!\"},{\"hours\":4,\"title\":\"Сканворд Мания!\",\"text\":\"Бонусы приходят каждый день, может уже есть?\"},{\"hours\":7,\"title\":\"\",\"text\":\"Здесь могло быть уведомление о новом бонусе. Но старый все еще на месте.\"},{\"hours\":12,\"title\":\"Сканворд Мания!\",\"text\":\"Получи бонус новых подсказок!\"},{\"hours\":24,\"title\":\"\",\"text\":\"Заходи и получи в два раза больше подсказок! Они пригодятся!\"},{\"hours\":48,\"title\":\"Мы соскучились!\",\"text\":\"Возвращайся скорее и забирай свой подарок!\"}]}";
}
