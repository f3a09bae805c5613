/*
 * Rewrites URLs for whitelisted hosts to use an IP address obtained from an HTTP DNS lookup.
 * resolveUrl checks hostWhitelist, asks queryHost for a DomainInfo and, when it has IPs, rebuilds
 * the URL around a random one; otherwise it returns the original URL string. queryHost serves
 * unexpired entries from dnsCache, throttles lookups per host through cacheExpiry, and sends a
 * blocking request to the resolver's /resolve endpoint. parseAnswer turns the JSON answer into a
 * DomainInfo. The static maps are plain HashMaps shared by all callers, and evictHost clears both
 * entries for a host.
 */
package dns;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.AppInfo;
import base.HttpClient;
import base.LogUtils;
import request.HttpRequest;
import response.HttpResponse;

/**
 * function:通过dns解析域名对应的ip地址，并用ip地址替换url中的域名
 */
public class DnsResolver {
    private final static String TAG = "base_dns";
    /**
     * Lookups go to this resolver's /resolve endpoint. The same string is used to skip resolving
     * its own host. Its address is the "dns" server group's, set like every base URL of the app.
     */
    private static String dnsServer() {
        return AppInfo.config.INSTANCE.getDnsUrl();
    }
    //需要替换的域名
    public static List<String> hostWhitelist = new ArrayList<>();
    /**
     * Maps each host to its last parsed answer; an entry stays after expiring until it is replaced
     * or evicted.
     */
    public static Map<String, DomainInfo> dnsCache = new HashMap<>();
    //在该时间戳之前不重新查询域名
    public static Map<String, Long> cacheExpiry = new HashMap<>();

    /**
     * 通过dns解析，将url中的域名替换为随机的一个ip地址
     */
    @WorkerThread
    public static String resolveUrl(URL url) {
        //不包括端口
        String host = url.getHost();
        String protocol = url.getProtocol();
        // Only hosts added to hostWhitelist are rewritten, and the list starts empty.
        if (!hostWhitelist.contains(host)) {
            return url.toString();
        }
        LogUtils.print(TAG, "host = " + host);
        DomainInfo domaininfo = queryHost(host);
        if (null == domaininfo) {
            return url.toString();
        }
        String path = url.getPath();
        String query = url.getQuery();
        StringBuffer newUrl = new StringBuffer();
        List<String> iplist = domaininfo.getIps();
        if (iplist.size() > 0) {
            //从ip数组当中随机获取ip来访问
            Random rand = new Random();
            newUrl.append(protocol).append("://").append(iplist.get(rand.nextInt(iplist.size()))).append(url.getPort() != -1 ? ":" + url.getPort() : "").append(path);
            if (!TextUtils.isEmpty(query)) {
                newUrl.append("?").append(query);
            }
            return newUrl.toString();

        } else {
            return url.toString();
        }
    }

    /**
     * 移除域名的缓存信息
     */
    public static void evictHost(String host) {
        dnsCache.remove(host);
        cacheExpiry.remove(host);
    }

    /**
     * 获取需要替换的域名列表
     */
    public static List<String> getHostWhitelist() {
        return hostWhitelist;
    }

    /**
     * 根据域名获取缓存的ip地址信息
     */
    public static DomainInfo getCachedInfo(String host) {
        return dnsCache.get(host);
    }

    /**
     * 主动向dns获取ip地址信息
     */
    @WorkerThread
    public static DomainInfo queryHost(String host) {
        //google dns 自身需要排除掉
        if (dnsServer().contains(host)) {
            return null;
        }
        //1、直接先通过缓存获取，假如缓存过期则重新查询
        DomainInfo info = dnsCache.get(host);
        // A cache hit needs the current time to be strictly before expiresAt.
        if (null != info && info.getExpiresAt() > System.currentTimeMillis()) {
            return info;
        }
        //2、假如距上次查询的间隔没过则直接返回
        Long expiryTime = cacheExpiry.get(host);
        // cacheExpiry is stamped 300 seconds ahead before each request, so whatever the outcome,
        // the host is not queried again for five minutes, and queryHost returns null in that
        // window unless the cache holds a fresh entry.
        if (null != expiryTime && expiryTime > System.currentTimeMillis()) {
            return null;
        }
        //3、创建query，解析ip地址
        cacheExpiry.put(host, System.currentTimeMillis() + 300 * 1000);
        HttpRequest req = HttpClient.getInstance().newRequest(dnsServer())
                .path("/resolve")
                .retry(0)
                .connectTimeout(5000)
                .readTimeout(5000)
                .param("name", host)
                .build();
        try {
            // If the request fails or the body does not parse, info still holds the expired cached
            // entry, if any, and that is returned; the exception is swallowed.
            HttpResponse resp = req.execute();
            if (resp.isSuccessful()) {
                info = parseAnswer(resp.getBody());
                if (null != info) {
                    dnsCache.put(host, info);
                }
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * 解析google server 返回的域名对应的ip地址
     */
    public static DomainInfo parseAnswer(String responseData) {
        DomainInfo info = null;
        try {
            JSONObject jobj = new JSONObject(responseData);
            JSONArray jarray = jobj.optJSONArray("Answer");
            if (null != jarray) {
                int len = jarray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject array = jarray.getJSONObject(i);
                    //type=1为ipv4，type=28为ipv6
                    if (array.optInt("type") == 1) {
                        // Only type 1 records are kept. The first one sets host, type and expiry
                        // through DomainInfo.parse, and later ones only add their data as IPs. For
                        // example, two type-1 answers with TTL 300 give one DomainInfo holding
                        // both IPs and expiring 300 s after parsing.
                        if (null == info) {
                            info = DomainInfo.parse(array);
                        } else {
                            info.addIp(array.optString("data"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // On malformed JSON, the records parsed before the error are still returned.
            LogUtils.print(TAG, "16842792解析失败：" + e);
        }
        if (null != info) {
            LogUtils.print(TAG, info.toString());
        }
        return info;
    }
}
