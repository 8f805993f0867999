/*
 * Stand-in for the app's server: the seller's product box, safe deals, their products and
 * deliveries, and the shop catalogue.
 *   /php/pp_pro.php       mode=app_prodreg | read | appedit (PROD_CD), US_ID PROD_NM PROD_DETAIL
 *                         PROD_AMT PROD_PHOTO PROD_GB -> {resultnum, message, PROD_* fields};
 *                         mode=delete, US_ID, PROD_CD (params chosen here for
 *                         List.adapter.LoadProdBoxFromUrlTask action 2) -> [{message}]
 *   /php/pp_pro_list.php  the user's box, newest first (params chosen here for
 *                         LoadProdBoxFromUrlTask action 0): US_ID, startnum, endnum (1-based
 *                         rows, inclusive), keyword (part of PROD_NM) ->
 *                         [{PROD_GB, PROD_AMT, PROD_NM, PROD_CD, PROD_PHOTO, total_num}]
 *   /php/pp_deal_pro.php  a deal's products: mode=regapp (DEAL_CD) | read | editapp (REPROD_CD),
 *                         product fields -> {resultnum, message, PROD_* fields};
 *                         mode=dealadd, US_ID, PROD_CD, DEAL_CD (chosen here for action 1)
 *                         copies a box product into the deal -> [{PROD_CD, REPROD_CD}] or [{message}]
 *   /php/pp_deal_read.php mode=dealprodlist (DEAL_CD) -> total_PROD = count + 1, PROD_*_i, REPROD_CD_i;
 *                         mode=deleteReprod (REPROD_CD DEAL_CD) | suc_buy3 (SAFE_NUM DEAL_CD) -> resCode
 *   /php/pp_deal_reg2.php mode=reg: registers the deal (PAYAMT must be the products' sum plus
 *                         DELV_AMT) and makes the buyer's 6-digit safe number (printed as the SMS
 *                         to CUSTOM_TEL)
 *   /php/pp_setdelv.php   DELV_NUM DELV_COMP DEAL_CD -> {returnCode, returnMsg}
 *   /default/getproductList.asp  the seeded catalogue, EUC-KR {"dataList":[{sub_title, g_name,
 *                         g_images, g_price}]}; search (part of g_name or sub_title), startnum, endnum
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Deals {

    private static final String[] PROD = {"PROD_NM", "PROD_DETAIL", "PROD_AMT", "PROD_PHOTO", "PROD_GB"};
    static final int MAX_DEAL_PRODS = 5;

    private Deals() {
    }

    static void register(StubServer s) {
        s.route("/php/pp_pro.php", r -> product(s, r));
        s.route("/php/pp_pro_list.php", r -> productList(s, r));
        s.route("/php/pp_deal_pro.php", r -> dealProduct(s, r));
        s.route("/php/pp_deal_read.php", r -> dealRead(s, r));
        s.route("/php/pp_deal_reg2.php", r -> dealReg(s, r));
        s.route("/php/pp_setdelv.php", r -> delivery(s, r));
        s.route("/default/getproductList.asp", r -> catalogue(s, r));
    }

    private static Reply result(String code, String message) {
        return StubServer.json(StubServer.obj("resultnum", code, "message", message));
    }

    /** Null when the product fields are fine, else the complaint. */
    private static String invalid(Req r) {
        if (r.get("PROD_NM").isEmpty()) {
            return "물품 이름을 입력해주세요.";
        }
        if (StubServer.num(r.get("PROD_AMT"), 0) < 1000) {
            return "물품금액은 천원 이상이어야 합니다.";
        }
        return null;
    }

    private static Map<String, String> fill(Map<String, String> rec, Req r) {
        for (String f : PROD) {
            rec.put(f, r.get(f));
        }
        rec.put("PROD_GB", "N".equals(r.get("PROD_GB")) ? "N" : "Y");
        return rec;
    }

    private static Reply fields(Map<String, String> rec) {
        Map<String, Object> out = StubServer.obj("resultnum", "00", "message", "");
        for (String f : PROD) {
            out.put(f, rec.get(f));
        }
        return StubServer.json(out);
    }

    private static Reply product(StubServer s, Req r) {
        String id = r.get("US_ID");
        String mode = r.get("mode");
        if (!s.users.containsKey(id)) {
            return mode.equals("delete") ? StubServer.json(List.of(StubServer.obj("message", "존재하지 않는 회원입니다.")))
                    : result("01", "존재하지 않는 회원입니다.");
        }
        Map<String, String> rec = s.products.get(r.get("PROD_CD"));
        boolean own = rec != null && rec.get("US_ID").equals(id);
        switch (mode) {
            case "app_prodreg": {
                String bad = invalid(r);
                if (bad != null) {
                    return result("03", bad);
                }
                String cd = s.nextCode();
                Map<String, String> p = new LinkedHashMap<>();
                p.put("PROD_CD", cd);
                p.put("US_ID", id);
                s.products.put(cd, fill(p, r));
                return result("00", "물품이 등록되었습니다.");
            }
            case "read":
                return own ? fields(rec) : result("02", "물품을 찾을 수 없습니다.");
            case "appedit": {
                String bad = invalid(r);
                if (!own || bad != null) {
                    return result(own ? "03" : "02", own ? bad : "물품을 찾을 수 없습니다.");
                }
                fill(rec, r);
                return result("00", "물품이 수정되었습니다.");
            }
            case "delete":
                if (!own) {
                    return StubServer.json(List.of(StubServer.obj("message", "삭제할 물품을 찾을 수 없습니다.")));
                }
                s.products.remove(rec.get("PROD_CD"));
                return StubServer.json(List.of(StubServer.obj("message", "물품이 삭제되었습니다.")));
            default:
                return result("99", "잘못된 요청입니다.");
        }
    }

    private static Reply productList(StubServer s, Req r) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> p : s.products.values()) {
            if (p.get("US_ID").equals(r.get("US_ID")) && StubServer.matches(r.get("keyword"), p.get("PROD_NM"))) {
                found.add(0, p);
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> p : StubServer.page(found, r.get("startnum"), r.get("endnum"))) {
            rows.add(StubServer.obj("PROD_GB", p.get("PROD_GB"), "PROD_AMT", p.get("PROD_AMT"), "PROD_NM", p.get("PROD_NM"),
                    "PROD_CD", p.get("PROD_CD"), "PROD_PHOTO", p.get("PROD_PHOTO"), "total_num", String.valueOf(found.size())));
        }
        return StubServer.json(rows);
    }

    private static List<Map<String, String>> prodsOf(StubServer s, String dealCd) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> p : s.dealProds.values()) {
            if (p.get("DEAL_CD").equals(dealCd)) {
                out.add(p);
            }
        }
        return out;
    }

    /** A new deal product, or null when the deal holds MAX_DEAL_PRODS or is already registered. */
    private static Map<String, String> addToDeal(StubServer s, String dealCd, String usId) {
        if (dealCd.isEmpty() || s.deals.containsKey(dealCd) || prodsOf(s, dealCd).size() >= MAX_DEAL_PRODS) {
            return null;
        }
        String cd = s.nextCode();
        Map<String, String> p = new LinkedHashMap<>();
        p.put("REPROD_CD", cd);
        p.put("DEAL_CD", dealCd);
        p.put("US_ID", usId);
        s.dealProds.put(cd, p);
        return p;
    }

    private static Reply dealProduct(StubServer s, Req r) {
        String id = r.get("US_ID");
        if (!s.users.containsKey(id)) {
            return result("01", "존재하지 않는 회원입니다.");
        }
        String full = "이 거래에는 물품을 더 등록할 수 없습니다(최대 " + MAX_DEAL_PRODS + "개).";
        Map<String, String> rec = s.dealProds.get(r.get("REPROD_CD"));
        boolean own = rec != null && rec.get("US_ID").equals(id);
        switch (r.get("mode")) {
            case "regapp": {
                String bad = invalid(r);
                if (bad != null) {
                    return result("03", bad);
                }
                Map<String, String> p = addToDeal(s, r.get("DEAL_CD"), id);
                if (p == null) {
                    return result("04", full);
                }
                fill(p, r);
                return result("00", "물품이 등록되었습니다.");
            }
            case "read":
                return own ? fields(rec) : result("02", "물품을 찾을 수 없습니다.");
            case "editapp": {
                String bad = invalid(r);
                if (!own || bad != null) {
                    return result(own ? "03" : "02", own ? bad : "물품을 찾을 수 없습니다.");
                }
                fill(rec, r);
                return result("00", "물품이 수정되었습니다.");
            }
            case "dealadd": {
                Map<String, String> box = s.products.get(r.get("PROD_CD"));
                if (box == null || !box.get("US_ID").equals(id)) {
                    return StubServer.json(List.of(StubServer.obj("message", "물품을 찾을 수 없습니다.")));
                }
                Map<String, String> p = addToDeal(s, r.get("DEAL_CD"), id);
                if (p == null) {
                    return StubServer.json(List.of(StubServer.obj("message", full)));
                }
                for (String f : PROD) {
                    p.put(f, box.get(f));
                }
                return StubServer.json(List.of(StubServer.obj("PROD_CD", box.get("PROD_CD"), "REPROD_CD", p.get("REPROD_CD"))));
            }
            default:
                return result("99", "잘못된 요청입니다.");
        }
    }

    private static Reply dealRead(StubServer s, Req r) {
        String dealCd = r.get("DEAL_CD");
        switch (r.get("mode")) {
            case "dealprodlist": {
                List<Map<String, String>> list = prodsOf(s, dealCd);
                Map<String, Object> out = StubServer.obj("total_PROD", String.valueOf(list.size() + 1));
                for (int i = 1; i <= list.size(); i++) {
                    Map<String, String> p = list.get(i - 1);
                    for (String f : new String[] {"PROD_GB", "PROD_AMT", "PROD_NM", "REPROD_CD", "PROD_PHOTO"}) {
                        out.put(f + "_" + i, p.get(f));
                    }
                }
                return StubServer.json(out);
            }
            case "deleteReprod": {
                Map<String, String> p = s.dealProds.get(r.get("REPROD_CD"));
                if (p == null || !p.get("DEAL_CD").equals(dealCd) || s.deals.containsKey(dealCd)) {
                    return StubServer.json(StubServer.obj("resCode", "01", "resMsg", "삭제할 물품을 찾을 수 없습니다."));
                }
                s.dealProds.remove(r.get("REPROD_CD"));
                return StubServer.json(StubServer.obj("resCode", "00", "resMsg", "물품이 삭제되었습니다."));
            }
            case "suc_buy3": {
                Map<String, String> d = s.deals.get(dealCd);
                if (d == null || !d.get("SAFE_NUM").equals(r.get("SAFE_NUM"))) {
                    return StubServer.json(StubServer.obj("resCode", "01", "resMsg", "구매안심번호가 맞지않습니다"));
                }
                if ("Y".equals(d.get("BUY_OK"))) {
                    return StubServer.json(StubServer.obj("resCode", "02", "resMsg", "이미 구매확정된 거래입니다."));
                }
                d.put("BUY_OK", "Y");
                return StubServer.json(StubServer.obj("resCode", "00", "resMsg", "구매확정되었습니다."));
            }
            default:
                return StubServer.json(StubServer.obj("resCode", "99", "resMsg", "잘못된 요청입니다."));
        }
    }

    private static Reply dealReg(StubServer s, Req r) {
        String id = r.get("US_ID");
        String dealCd = r.get("DEAL_CD");
        if (!r.get("mode").equals("reg")) {
            return result("99", "잘못된 요청입니다.");
        }
        if (!s.users.containsKey(id)) {
            return result("01", "존재하지 않는 회원입니다.");
        }
        if (dealCd.isEmpty() || s.deals.containsKey(dealCd)) {
            return result("02", "이미 등록된 거래입니다.");
        }
        int sum = 0;
        for (Map<String, String> p : prodsOf(s, dealCd)) {
            sum += StubServer.num(p.get("PROD_AMT"), 0);
        }
        if (sum == 0) {
            return result("03", "거래 물품을 먼저 등록해주세요.");
        }
        int pay = sum + StubServer.num(r.get("DELV_AMT"), 0);
        if (StubServer.num(r.get("PAYAMT"), -1) != pay) {
            return result("05", "결제금액이 물품금액과 배송비의 합과 다릅니다.");
        }
        Map<String, String> d = new LinkedHashMap<>();
        for (String f : new String[] {"US_ID", "DEAL_CD", "DEAL_NAME", "CUSTOM_NM", "CUSTOM_TEL", "DELV_AMT", "NOTICE_WAY",
            "CUSTOM_ID", "DELV_GB", "DEAL_STOCK", "DEAL_SIGN", "PASSWAY", "DEAL_GB"}) {
            d.put(f, r.get(f));
        }
        d.put("PAYAMT", String.valueOf(pay));
        d.put("SAFE_NUM", s.digits(6));
        d.put("BUY_OK", "N");
        s.deals.put(dealCd, d);
        System.out.println("[SMS to " + d.get("CUSTOM_TEL") + "] 거래 " + dealCd + " 구매안심번호: " + d.get("SAFE_NUM"));
        return result("00", "거래가 등록되었습니다.");
    }

    private static Reply delivery(StubServer s, Req r) {
        String dealCd = r.get("DEAL_CD");
        if (!s.deals.containsKey(dealCd)) {
            return StubServer.json(StubServer.obj("returnCode", "01", "returnMsg", "거래 정보를 찾을 수 없습니다."));
        }
        if (r.get("DELV_NUM").isEmpty()) {
            return StubServer.json(StubServer.obj("returnCode", "02", "returnMsg", "배송장번호를 입력해주세요."));
        }
        Map<String, String> dv = new LinkedHashMap<>();
        dv.put("DEAL_CD", dealCd);
        dv.put("DELV_NUM", r.get("DELV_NUM"));
        dv.put("DELV_COMP", r.get("DELV_COMP"));
        boolean again = s.deliveries.put(dealCd, dv) != null;
        return StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", again ? "배송정보가 수정되었습니다." : "배송정보가 등록되었습니다."));
    }

    private static Reply catalogue(StubServer s, Req r) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> g : s.seeded.getOrDefault("goods", List.of())) {
            if (StubServer.matches(r.get("search"), g.get("g_name"), g.get("sub_title"))) {
                found.add(g);
            }
        }
        return StubServer.json(StubServer.obj("dataList", StubServer.page(found, r.get("startnum"), r.get("endnum"))), StubServer.EUC_KR);
    }
}
