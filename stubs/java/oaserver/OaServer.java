// Stands in for the app's back end (the api.aspx that service/OaApiClient posts its forms to):
// a small working server on 127.0.0.1 that answers every request type the client sends, with the
// field names bean/BeanParser reads. Data lives in memory, seeded from the classpath resource
// /oa-seed.json; nothing is written to disk.
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP server that keeps all accounts, companies, customers, visits and session tokens in
 * memory and answers every request with a JSON object whose "type" is "success" or "error".
 * Records are split by appcode: almost every lookup compares the caller's appcode with the
 * record's own appcode, or with that of its company or its author, so one appcode's users work
 * only with their own data.
 */
public final class OaServer {
    public static final String PATH = "/v1/api.aspx";
    static final String MSG_TOKEN = "登录已失效，请重新登录";
    static final String MSG_LOGIN = "账号或密码错误";

    /**
     * The only request types dispatch accepts. Any other type gets an error before the token is
     * even checked, and "login" is the only type that needs no token.
     */
    static final Set<String> TYPES = new HashSet<>(Arrays.asList("login", "AddCustomerQuickly",
            "AddCustomerInfo", "GetCompanyList", "AddUserGpsPoint", "GetUserGpsPoint",
            "getCustomerList", "getCustomerInfo", "GetCompanyInfo", "UpdateCompanyInfo",
            "UpdateCustomerInfo", "visitCustomer", "EditVisitCustomer", "getVisitRecordByUid",
            "getVisitRecordByCompany", "GetVisitRecordByUidOnMap_GroupbyLatLng", "search"));

    /**
     * One user. The password is stored as given, and login compares its MD5 hex with what the
     * client sends. hasPos stays false until a position is seeded or posted, and until then
     * GetUserGpsPoint leaves the account out. The times are Unix seconds, as now() gives.
     */
    static final class Account {
        String uid, password, appcode, nickname, job;
        int level;
        long loginTime, postTime;
        boolean hasPos;
        double lat, lng;
    }

    /**
     * color() is computed on every reply, so it always follows the four current ratings: business
     * 3, pay 2, credit 4 and compare 1 give 10.
     */
    static final class Company {
        String id, appcode, name, type = "", remark = "", address;
        double lat, lng;
        int business, pay, credit, compare;
        int color() { return business + pay + credit + compare; }
    }

    /**
     * companyId must be a key of companies, because the lookups call companies.get on it and use
     * the result without a null check. The job field is sent and read under the name "level".
     */
    static final class Customer {
        String id, companyId, name, job = "", phone = "", phone2 = "", phone3 = "", phone4 = "",
                qq = "", weixin = "", birthday = "", interests = "", remark = "", address;
        double lat, lng;
    }

    /**
     * companyId is copied from the customer when the visit is created and is not changed when
     * updateCustomer moves that customer, so older visits stay listed under the old company.
     */
    static final class Visit {
        String id, uid, customerId, companyId, content;
        long postTime;
    }

    /** An answer of type "error" with a short message for the user. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        ApiError(String msg) { super(msg); }
    }

    /**
     * The maps are LinkedHashMaps, so seed order and insertion order set the order of staff
     * positions, company groups, search results and map groups.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    /**
     * Login only ever adds to this map and nothing removes entries, so each login makes a new
     * token while the user's older tokens stay valid.
     */
    private final Map<String, String> tokens = new HashMap<>(); // token -> uid
    /**
     * A single counter serves companies, customers and visits. seenId raises it above every
     * numeric seed id, so seed ids "7" and "12" leave it at 13 and new ids cannot clash with
     * seeded ones.
     */
    private long nextId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private OaServer() {}

    // ------------------------------------------------------------------ lifecycle

    /** Loads the seed and starts serving on 127.0.0.1:port (0 = any free port). */
    public static OaServer start(int port) throws IOException {
        // The seed loads before the socket opens, so the first request already sees the data. The
        // bind backlog of 0 means the system default.
        OaServer s = new OaServer();
        s.loadSeed();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext(PATH, s::handle);
        // Daemon threads do not keep the JVM alive. The cached pool runs requests at the same
        // time, but handle serialises the data work on this instance.
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oa-server");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.executor);
        s.server.start();
        return s;
    }

    /**
     * stop(0) does not wait for exchanges that are still running, and shutdownNow interrupts their
     * threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void loadSeed() throws IOException {
        try (InputStream in = OaServer.class.getResourceAsStream("/oa-seed.json")) {
            if (in == null) throw new IOException("/oa-seed.json is not on the classpath");
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The sections are read in dependency order: customers need their company, visits need
            // their customer and positions need their account. A missing section is skipped by the
            // a != null test in each loop.
            JSONArray a = seed.optJSONArray("accounts");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Account u = new Account();
                u.uid = o.getString("uid");
                u.password = o.getString("password");
                u.appcode = o.getString("appcode");
                u.nickname = o.optString("nickname");
                u.job = o.optString("job");
                // An account with no level in the seed gets level 2.
                u.level = o.optInt("level", 2);
                accounts.put(u.uid, u);
            }
            a = seed.optJSONArray("companies");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Company c = new Company();
                c.id = seenId(o.getString("id"));
                c.appcode = o.getString("appcode");
                c.name = o.getString("name");
                c.address = o.optString("address");
                c.lat = o.getDouble("lat");
                c.lng = o.getDouble("lng");
                c.type = o.optString("type");
                c.remark = o.optString("remark");
                c.business = o.optInt("business_volume");
                c.pay = o.optInt("pay_speed");
                c.credit = o.optInt("credibility");
                c.compare = o.optInt("comparative_price");
                companies.put(c.id, c);
            }
            a = seed.optJSONArray("customers");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Customer cu = new Customer();
                cu.id = seenId(o.getString("customer_id"));
                cu.companyId = o.getString("company_id");
                Company c = companies.get(cu.companyId);
                if (c == null) throw new IOException("seed customer " + cu.id + ": no company " + cu.companyId);
                cu.name = o.getString("name");
                Map<String, String> fields = new HashMap<>();
                for (String k : new String[] {"phone", "phone2", "phone3", "phone4", "qq", "weixin",
                        "birthday", "interests", "remark"}) fields.put(k, o.optString(k));
                // The seed's job goes in under "level" because fillCustomer reads the job from
                // that key, which is the name the client uses.
                fields.put("level", o.optString("job"));
                fillCustomer(cu, fields);
                cu.address = o.optString("address", c.address); // seeded customers sit at their company
                cu.lat = o.optDouble("lat", c.lat);
                cu.lng = o.optDouble("lng", c.lng);
                customers.put(cu.id, cu);
            }
            a = seed.optJSONArray("visits");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                Visit v = new Visit();
                v.id = seenId(o.getString("edit_id"));
                v.uid = o.getString("uid");
                v.customerId = o.getString("customer_id");
                // The visit's company is taken from its customer. An unknown customer_id causes a
                // NullPointerException here, which the catch below turns into a "bad
                // /oa-seed.json" IOException.
                v.companyId = customers.get(v.customerId).companyId;
                v.content = o.getString("content");
                v.postTime = o.getLong("post_time");
                visits.add(v);
            }
            a = seed.optJSONArray("positions");
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // An unknown uid causes a NullPointerException on the next line, and that is
                // reported the same way as a bad seed.
                Account u = accounts.get(o.getString("uid"));
                u.hasPos = true;
                u.lat = o.getDouble("lat");
                u.lng = o.getDouble("lng");
                u.postTime = o.getLong("post_time");
                u.loginTime = o.optLong("login_time");
            }
        } catch (IOException e) {
            // IOExceptions are rethrown as they are, so the missing-resource message is not
            // wrapped inside "bad /oa-seed.json".
            throw e;
        } catch (Exception e) {
            throw new IOException("bad /oa-seed.json: " + e, e);
        }
    }

    /**
     * A non-numeric id is kept unchanged and leaves the counter where it was.
     */
    private String seenId(String id) {
        try {
            nextId = Math.max(nextId, Long.parseLong(id) + 1);
        } catch (NumberFormatException ignored) {
        }
        return id;
    }

    /**
     * This post-increments the shared counter. It is called only from loadSeed, before the server
     * starts, or inside the synchronized dispatch.
     */
    private String newId() { return String.valueOf(nextId++); }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p); // os=android, ignored
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            Object data;
            // The maps, the visit list and nextId are plain collections, so this lock makes each
            // request act on them as one step against all other requests.
            synchronized (this) {
                data = dispatch(p);
            }
            // A null result is replaced with JSONObject.NULL because org.json's put with a null
            // value removes the key instead of writing null.
            reply = new JSONObject().put("type", "success")
                    .put("data", data == null ? JSONObject.NULL : data).toString();
        } catch (ApiError e) {
            reply = error(e.getMessage());
        } catch (Exception e) {
            // Unexpected failures, such as a malformed % escape in the form, are printed here and
            // answered with a generic server-error message.
            e.printStackTrace();
            reply = error("服务器错误");
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String error(String msg) {
        return "{\"type\":\"error\",\"msg\":" + JSONObject.quote(msg) + "}";
    }

    /**
     * A pair with no '=' becomes a key with an empty value, and a repeated key keeps its last
     * value. URLDecoder turns '+' into a space.
     */
    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ dispatch

    private Object dispatch(Map<String, String> p) throws Exception {
        // The type is checked first, login is handled next, and only then must the token map to an
        // existing account. A missing token reads as "" and never matches, so it gets MSG_TOKEN.
        String type = str(p, "type");
        if (!TYPES.contains(type)) throw new ApiError("未知的请求类型");
        if (type.equals("login")) return login(p.get("json"));
        String uid = tokens.get(str(p, "token"));
        Account me = uid == null ? null : accounts.get(uid);
        if (me == null) throw new ApiError(MSG_TOKEN);
        switch (type) {
            case "AddCustomerQuickly": return addCustomer(me, p, false);
            case "AddCustomerInfo": return addCustomer(me, p, true);
            case "GetCompanyList": return companyList(me);
            case "AddUserGpsPoint": {
                // Missing or unparsable coordinates are stored here as 0,0. The company and
                // customer updates instead treat 0,0 as "keep the stored point".
                me.hasPos = true;
                me.lat = dbl(p, "lat");
                me.lng = dbl(p, "lng");
                me.postTime = now();
                return staffJson(me);
            }
            case "GetUserGpsPoint": {
                JSONArray out = new JSONArray();
                // The caller's own account is included whenever it has a position.
                for (Account a : accounts.values())
                    if (a.appcode.equals(me.appcode) && a.hasPos) out.put(staffJson(a));
                return out;
            }
            case "getCustomerList": return customerList(me);
            case "getCustomerInfo": return customerJson(customer(me, str(p, "id")));
            case "GetCompanyInfo": return companyJson(company(me, str(p, "id")), true);
            case "UpdateCompanyInfo": return updateCompany(me, p);
            case "UpdateCustomerInfo": return updateCustomer(me, p);
            case "visitCustomer": {
                Customer cu = customer(me, str(p, "id"));
                String content = str(p, "content");
                if (content.isEmpty()) throw new ApiError("拜访内容不能为空");
                Visit v = new Visit();
                v.id = newId();
                v.uid = me.uid;
                v.customerId = cu.id;
                v.companyId = cu.companyId;
                v.content = content;
                v.postTime = now();
                visits.add(v);
                return visitJson(v);
            }
            case "EditVisitCustomer": {
                Visit v = null;
                // The last visible match wins. A visit whose author is of another appcode gets the
                // same "not found" error as an id that does not exist.
                for (Visit x : visits)
                    if (x.id.equals(str(p, "edit_id")) && visible(me, x)) v = x;
                if (v == null) throw new ApiError("拜访记录不存在");
                // Only the author may change a visit's content, and nothing else about the visit
                // can be edited.
                if (!v.uid.equals(me.uid)) throw new ApiError("只能修改自己的拜访记录");
                String content = str(p, "content");
                if (content.isEmpty()) throw new ApiError("拜访内容不能为空");
                v.content = content;
                return visitJson(v);
            }
            case "getVisitRecordByUid": {
                // The uid may name any user, but visible() keeps only visits whose author shares
                // the caller's appcode.
                String who = str(p, "uid");
                List<Visit> list = new ArrayList<>();
                for (Visit v : visits) if (v.uid.equals(who) && visible(me, v)) list.add(v);
                return page(list, p);
            }
            case "getVisitRecordByCompany": {
                Company c = company(me, str(p, "id"));
                List<Visit> list = new ArrayList<>();
                for (Visit v : visits) if (v.companyId.equals(c.id) && visible(me, v)) list.add(v);
                return page(list, p);
            }
            case "GetVisitRecordByUidOnMap_GroupbyLatLng": return visitsOnMap(me, p);
            case "search": {
                JSONArray out = new JSONArray();
                // The match is a case-insensitive substring test on the customer name, the company
                // name and the four phones. The break adds each customer at most once, and an
                // empty keyword gives an empty array instead of every customer.
                String k = str(p, "keyword").toLowerCase();
                if (k.isEmpty()) return out;
                for (Customer cu : customers.values()) {
                    Company c = companies.get(cu.companyId);
                    if (!c.appcode.equals(me.appcode)) continue;
                    for (String s : new String[] {cu.name, c.name, cu.phone, cu.phone2, cu.phone3, cu.phone4}) {
                        if (s != null && s.toLowerCase().contains(k)) {
                            out.put(customerJson(cu));
                            break;
                        }
                    }
                }
                return out;
            }
            default: throw new ApiError("未知的请求类型");
        }
    }

    /**
     * A missing or malformed json parameter gets the same login error as a wrong password. uid and
     * appcode are trimmed, appcode is compared ignoring case, and pwd must be the MD5 hex of the
     * stored password in either case. The token is a random UUID with its dashes removed, which
     * leaves 32 hex digits.
     */
    private JSONObject login(String json) throws Exception {
        JSONObject j;
        try {
            j = new JSONObject(json == null ? "" : json);
        } catch (Exception e) {
            throw new ApiError(MSG_LOGIN);
        }
        Account a = accounts.get(j.optString("uid").trim());
        if (a == null || !a.appcode.equalsIgnoreCase(j.optString("appcode").trim())
                || !md5(a.password).equalsIgnoreCase(j.optString("pwd").trim()))
            throw new ApiError(MSG_LOGIN);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.uid);
        a.loginTime = now();
        return new JSONObject().put("uid", a.uid).put("token", token).put("appcode", a.appcode)
                .put("level", a.level).put("nickname", a.nickname).put("job", a.job);
    }

    /**
     * The company is matched by its exact name within the caller's appcode, and when there is none
     * it is created with the form's address and point. The quick form leaves the optional fields
     * empty and the full one fills them. An empty address or a 0,0 point falls back to the
     * company's. Only the full form adds company_exist to the reply.
     */
    private JSONObject addCustomer(Account me, Map<String, String> p, boolean full) throws Exception {
        String name = str(p, "CustomerName"), companyName = str(p, "CompanyName");
        if (name.isEmpty() || companyName.isEmpty()) throw new ApiError("客户姓名和公司名称不能为空");
        String address = str(p, "Address");
        double lat = dbl(p, "Lat"), lng = dbl(p, "Lng");
        Company c = companyNamed(me.appcode, companyName);
        boolean exist = c != null;
        if (!exist) c = newCompany(me.appcode, companyName, address, lat, lng);
        Customer cu = new Customer();
        cu.id = newId();
        cu.companyId = c.id;
        cu.name = name;
        if (full) fillCustomer(cu, p);
        cu.address = address.isEmpty() ? c.address : address;
        boolean point = lat != 0 || lng != 0;
        cu.lat = point ? lat : c.lat;
        cu.lng = point ? lng : c.lng;
        customers.put(cu.id, cu);
        JSONObject out = companyJson(c, false);
        if (full) out.put("company_exist", exist);
        return out;
    }

    private JSONObject updateCompany(Account me, Map<String, String> p) throws Exception {
        Company c = company(me, str(p, "id"));
        String name = str(p, "name"), address = str(p, "address");
        // An empty name or address, or a 0,0 point, keeps the stored value. The type, the remark
        // and the four ratings are overwritten every time, so any of them left out of the form
        // becomes "" or 0.
        if (!name.isEmpty()) c.name = name;
        if (!address.isEmpty()) c.address = address;
        double lat = dbl(p, "lat"), lng = dbl(p, "lng");
        if (lat != 0 || lng != 0) {
            c.lat = lat;
            c.lng = lng;
        }
        c.type = str(p, "company_type");
        c.remark = str(p, "remark");
        c.business = num(p, "business_volume");
        c.pay = num(p, "pay_speed");
        c.credit = num(p, "credibility");
        c.compare = num(p, "comparative_price");
        return companyJson(c, false); // color is always the computed sum, whatever was sent
    }

    private JSONObject updateCustomer(Account me, Map<String, String> p) throws Exception {
        Customer cu = customer(me, str(p, "CustomerId"));
        String name = str(p, "CustomerName"), companyName = str(p, "CompanyName");
        if (name.isEmpty() || companyName.isEmpty()) throw new ApiError("客户姓名和公司名称不能为空");
        String address = str(p, "Address");
        double lat = dbl(p, "Lat"), lng = dbl(p, "Lng");
        boolean point = lat != 0 || lng != 0; // 0,0: the geocoder failed, keep the stored point
        // The company changes only when the sent name differs from the current company's name. A
        // company of that name in the appcode is reused. Otherwise a new one is made at the sent
        // address and point, or the customer's current ones when those are empty or 0,0. The old
        // company is kept even if no customers are left in it.
        if (!companyName.equals(companies.get(cu.companyId).name)) {
            Company c = companyNamed(me.appcode, companyName);
            if (c == null)
                c = newCompany(me.appcode, companyName, address.isEmpty() ? cu.address : address,
                        point ? lat : cu.lat, point ? lng : cu.lng);
            cu.companyId = c.id;
        }
        cu.name = name;
        // Every optional field is overwritten, so a field left out of the form becomes "".
        fillCustomer(cu, p);
        if (!address.isEmpty()) cu.address = address;
        if (point) {
            cu.lat = lat;
            cu.lng = lng;
        }
        return customerJson(cu);
    }

    /**
     * The job comes from the key "level". Missing keys give "" through str.
     */
    private static void fillCustomer(Customer cu, Map<String, String> p) {
        cu.job = str(p, "level");
        cu.phone = str(p, "phone");
        cu.phone2 = str(p, "phone2");
        cu.phone3 = str(p, "phone3");
        cu.phone4 = str(p, "phone4");
        cu.qq = str(p, "qq");
        cu.weixin = str(p, "weixin");
        cu.birthday = str(p, "birthday");
        cu.interests = str(p, "interests");
        cu.remark = str(p, "remark");
    }

    private JSONArray companyList(Account me) throws Exception {
        // Companies are grouped by their exact address string, in the order each address first
        // appears, and the reply is an array of these groups.
        Map<String, JSONArray> byAddress = new LinkedHashMap<>();
        for (Company c : companies.values())
            if (c.appcode.equals(me.appcode))
                byAddress.computeIfAbsent(c.address, k -> new JSONArray()).put(companyJson(c, false));
        JSONArray out = new JSONArray();
        for (JSONArray group : byAddress.values()) out.put(group);
        return out;
    }

    private JSONArray customerList(Account me) throws Exception {
        List<Customer> list = new ArrayList<>();
        for (Customer cu : customers.values())
            if (companies.get(cu.companyId).appcode.equals(me.appcode)) list.add(cu);
        // "" sorts before any letter, so the group without pinyin comes first
        list.sort(Comparator.comparing((Customer cu) -> py(cu.name))
                .thenComparing(cu -> sortKey(cu.name)).thenComparing(cu -> cu.name));
        JSONArray out = new JSONArray();
        JSONArray group = null;
        String groupPy = null;
        for (Customer cu : list) {
            String py = py(cu.name);
            // groupPy starts as null, so the first customer always opens a group. Because the list
            // is sorted by py, each initial gets exactly one contiguous group.
            if (!py.equals(groupPy)) {
                group = new JSONArray();
                out.put(group);
                groupPy = py;
            }
            group.put(customerJson(cu));
        }
        return out;
    }

    private JSONArray visitsOnMap(Account me, Map<String, String> p) throws Exception {
        String who = str(p, "uid");
        // time1 is inclusive and time2 exclusive, both in Unix seconds. A missing time2 reads as
        // 0, so nothing is counted.
        long from = longNum(p, "time1"), to = longNum(p, "time2");
        Map<String, Integer> counts = new HashMap<>();
        for (Visit v : visits)
            if (v.uid.equals(who) && visible(me, v) && v.postTime >= from && v.postTime < to)
                counts.merge(v.companyId, 1, Integer::sum);
        Map<String, JSONArray> byPoint = new LinkedHashMap<>();
        for (Company c : companies.values()) {
            Integer n = counts.get(c.id);
            // Only companies of the caller's appcode with at least one counted visit are listed.
            // They are grouped by the exact "lat,lng" string, so two companies at 30.5,114.3 share
            // one inner array and each keeps its own count.
            if (n == null || !c.appcode.equals(me.appcode)) continue;
            byPoint.computeIfAbsent(c.lat + "," + c.lng, k -> new JSONArray()).put(new JSONObject()
                    .put("company_id", c.id).put("company_name", c.name).put("lat", c.lat)
                    .put("lng", c.lng).put("company_address", c.address)
                    .put("company_color", c.color()).put("count", n));
        }
        JSONArray out = new JSONArray();
        for (JSONArray group : byPoint.values()) out.put(group);
        return out;
    }

    /** Newest first; page counts from 0, count rows a page (20 when not given). */
    private JSONArray page(List<Visit> list, Map<String, String> p) throws Exception {
        Collections.reverse(list); // the sort is stable: of equal times the later added comes first
        list.sort(Comparator.comparingLong((Visit v) -> v.postTime).reversed());
        // A negative page counts as 0. With page 2 and count 10, rows 20 to 29 of the newest-first
        // list are returned, or fewer at the end of the list.
        int count = num(p, "count"), page = Math.max(0, num(p, "page"));
        if (count <= 0) count = 20;
        JSONArray out = new JSONArray();
        for (int i = page * count; i < list.size() && i < (page + 1) * count; i++) out.put(visitJson(list.get(i)));
        return out;
    }

    // ------------------------------------------------------------------ lookups

    private boolean visible(Account me, Visit v) {
        // Visits whose uid has no account are hidden from every caller.
        Account author = accounts.get(v.uid);
        return author != null && author.appcode.equals(me.appcode);
    }

    private Customer customer(Account me, String id) {
        Customer cu = customers.get(id);
        // A customer whose company belongs to another appcode gets the same error as an id that
        // does not exist.
        if (cu == null || !companies.get(cu.companyId).appcode.equals(me.appcode))
            throw new ApiError("客户不存在");
        return cu;
    }

    private Company company(Account me, String id) {
        Company c = companies.get(id);
        if (c == null || !c.appcode.equals(me.appcode)) throw new ApiError("公司不存在");
        return c;
    }

    private Company companyNamed(String appcode, String name) {
        // The name must match exactly, case included, and the first company in insertion order
        // wins.
        for (Company c : companies.values())
            if (c.appcode.equals(appcode) && c.name.equals(name)) return c;
        return null;
    }

    /**
     * The new company starts with an empty type and remark and all four ratings at 0, so its color
     * is 0.
     */
    private Company newCompany(String appcode, String name, String address, double lat, double lng) {
        Company c = new Company();
        c.id = newId();
        c.appcode = appcode;
        c.name = name;
        c.address = address;
        c.lat = lat;
        c.lng = lng;
        companies.put(c.id, c);
        return c;
    }

    // ------------------------------------------------------------------ JSON

    private JSONObject companyJson(Company c, boolean withCustomers) throws Exception {
        JSONObject o = new JSONObject().put("id", c.id).put("appcode", c.appcode).put("name", c.name)
                .put("type", c.type).put("remark", c.remark).put("business_volume", c.business)
                .put("pay_speed", c.pay).put("credibility", c.credit).put("comparative_price", c.compare)
                .put("color", c.color()).put("address", c.address).put("lat", c.lat).put("lng", c.lng);
        // Only GetCompanyInfo asks for the customer list, which is built by scanning every
        // customer for this company id.
        if (withCustomers) {
            JSONArray data = new JSONArray();
            for (Customer cu : customers.values()) if (cu.companyId.equals(c.id)) data.put(customerJson(cu));
            o.put("data", data);
        }
        return o;
    }

    private JSONObject customerJson(Customer cu) throws Exception {
        Company c = companies.get(cu.companyId);
        // complete is 1 only when qq, weixin, birthday, interests and remark are all non-empty.
        // The phones and the job do not count. "id" and "name" here belong to the company, not to
        // the customer.
        boolean complete = !cu.qq.isEmpty() && !cu.weixin.isEmpty() && !cu.birthday.isEmpty()
                && !cu.interests.isEmpty() && !cu.remark.isEmpty();
        return new JSONObject().put("customer_id", cu.id).put("id", c.id).put("name", c.name)
                .put("color", c.color()).put("customer_name", cu.name).put("level", cu.job)
                .put("address", cu.address).put("lat", cu.lat).put("lng", cu.lng)
                .put("phone", cu.phone).put("phone2", cu.phone2).put("phone3", cu.phone3)
                .put("phone4", cu.phone4).put("qq", cu.qq).put("weixin", cu.weixin)
                .put("birthday", cu.birthday).put("interests", cu.interests).put("remark", cu.remark)
                .put("py", py(cu.name)).put("complete", complete ? 1 : 0);
    }

    private JSONObject staffJson(Account a) throws Exception {
        return new JSONObject().put("uid", a.uid).put("nickname", a.nickname).put("job", a.job)
                .put("lat", a.lat).put("lng", a.lng).put("post_time", a.postTime)
                .put("login_time", a.loginTime);
    }

    private JSONObject visitJson(Visit v) throws Exception {
        Customer cu = customers.get(v.customerId);
        Company c = companies.get(v.companyId);
        Account a = accounts.get(v.uid);
        // The author's nickname is "" when the author's account no longer exists.
        return new JSONObject().put("edit_id", v.id).put("post_time", v.postTime).put("content", v.content)
                .put("company_id", c.id).put("company_name", c.name).put("uid", v.uid)
                .put("uid_nickname", a == null ? "" : a.nickname).put("customer_id", cu.id)
                .put("customer_name", cu.name);
    }

    // ------------------------------------------------------------------ small helpers

    /** Lower-case pinyin initial of the first character, the letter itself if latin, else "". */
    static String py(String name) {
        // A character that pinyin4j cannot read, such as a digit or a symbol, gives "". For a
        // character with several readings, the first one is used.
        if (name == null || name.isEmpty()) return "";
        char ch = name.charAt(0);
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) return String.valueOf(Character.toLowerCase(ch));
        String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
        if (py == null || py.length == 0 || py[0].isEmpty()) return "";
        char first = Character.toLowerCase(py[0].charAt(0));
        return first >= 'a' && first <= 'z' ? String.valueOf(first) : "";
    }

    /**
     * Chinese characters become their first pinyin reading, which pinyin4j's default format writes
     * with a tone digit, so "张三" gives "zhang1san1". Other characters are lower-cased one by one.
     */
    private static String sortKey(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(ch);
            sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toLowerCase(ch)));
        }
        return sb.toString();
    }

    /**
     * The digest is written as 32 lower-case hex digits. %02x formats a byte in the range 00 to
     * ff, so negative bytes come out as two digits.
     */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unix seconds, the same unit as the seeded post_time and login_time values.
     */
    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String str(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    /**
     * An empty, unparsable, NaN or infinite value gives 0. Callers that treat a 0,0 point as "not
     * sent" rely on this.
     */
    private static double dbl(Map<String, String> p, String k) {
        try {
            double d = Double.parseDouble(str(p, k));
            return Double.isFinite(d) ? d : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * If the value does not parse as a long, it is parsed as a double, so "1.7e9" or "12.9" is
     * accepted and truncated toward zero. Anything that does not parse at all gives 0.
     */
    private static long longNum(Map<String, String> p, String k) {
        try {
            return Long.parseLong(str(p, k));
        } catch (NumberFormatException e) {
            return (long) dbl(p, k);
        }
    }

    /**
     * The cast keeps only the low 32 bits of the long.
     */
    private static int num(Map<String, String> p, String k) { return (int) longNum(p, k); }
}
