/*
 * Collects the parameters of a store product-info request and serializes them to a JSON string.
 * Both constructors take the game code and player ID from session singletons and set the same
 * defaults; they differ only in store type, "googleplay" versus a caller-given code. toJSONString
 * writes four fixed keys, adds the optional identifiers only when set, then copies the extra
 * params map on top. getObject restores only store, kind, source and world from such JSON.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
    private String               gameCode;
    private String               storeType;
    private String               platformId;
    private String               worldId;
    private String               kindType;
    private String               source;
    private String               characterId;
    private long                 revision;

    /**
     * Extra key/value pairs merged into the request JSON. setParam can replace this map with the
     * caller's own instance.
     */
    private Map<String, String>  params;

    /*
     * @brief 생성자 함수.
     */
    public SkuData() {
        storeType = "googleplay";
        gameCode = ConfigurationImpl.getInstance().getGameCode();
        // Taken from the session at construction time, so a SkuData built before login keeps
        // whatever ID the session returned then.
        platformId = SessionImpl.getInstance().getPlayerID();
        worldId = "";
        kindType = "D";
        source = "store";
        characterId = "";
        revision = 0;
        params = new HashMap<>();
    }

    /*
     * @brief 생성자 함수 : 스토어 코드 전달용.
     */
    public SkuData(String storeCode) {
        storeType = storeCode;
        gameCode = ConfigurationImpl.getInstance().getGameCode();
        platformId = SessionImpl.getInstance().getPlayerID();
        worldId = "";
        kindType = "D";
        source = "store";
        characterId = "";
        revision = 0;
        params = new HashMap<>();
    }

    /*
     * @brief 스토어 코드 설정.
     */
    public void setStoreType(String storeCode) {
        storeType = storeCode;
    }

    public void setPlatformId(String pid) {
        platformId = pid;
    }

    public void setWorldId(String wid) {
        worldId = wid;
    }

    public void setKindType(String kType) {
        kindType = kType;
    }

    public void setSource(String value) {
        source = value;
    }

    public void setCharacterId(String cid) {
        characterId = cid;
    }

    public void setRevision(long rev) {
        revision = rev;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * Stores the given map itself rather than a copy, so later changes the caller makes appear in
     * toJSONString.
     */
    public void setParam(Map<String, String> map) {
        params = map;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getKindType() {
        return kindType;
    }

    /*
     * @brief item list param 데이터 가져오기
     */
    public String getParam(String item) {
        return params.get(item);
    }

    public Map<String, String> getParams() {
        return params;
    }

    /*
     * @brief 스토어 상품정보 조회용 json object 데이터 생성.
     */
    public String toJSONString() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameCode", gameCode);
            jsonObject.put("source", source);
            jsonObject.put("kindType", kindType);
            jsonObject.put("storeCd", storeType);
            // An empty player ID leaves userKey out entirely instead of sending an empty value.
            if (!TextUtils.isEmpty(platformId))
                jsonObject.put("userKey", platformId);
            if (!TextUtils.isEmpty(worldId))
                jsonObject.put("worldId", worldId);
            if (!TextUtils.isEmpty(characterId))
                jsonObject.put("characterId", characterId);
            // A revision of 0 counts as unset and is omitted.
            if (revision != 0)
                jsonObject.put("revision", revision);

            // Params are written last and overwrite same-named fixed keys. For example, a param
            // "source"="event" replaces the default "store".
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject.toString();
    }

    /**
     * @brief 객체 변환 생성 함수.
     */
    public static SkuData getObject(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        // Built with the default constructor, so gameCode and platformId come from the current
        // session, not the JSON. characterId, revision and params are not restored, and a missing
        // storeCd becomes an empty string.
        SkuData data = new SkuData();
        data.setStoreType(jsonObject.optString("storeCd"));
        data.setKindType(jsonObject.optString("kindType"));
        data.setSource(jsonObject.optString("source"));
        if (jsonObject.has("worldId"))
            data.setWorldId(jsonObject.optString("worldId"));

        return data;
    }
}
