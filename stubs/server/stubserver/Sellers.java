/*
 * Stand-in for the app's server: seller records, agents and images.
 *   /php/saler_reg.php    mode=select (US_ID): the seller record with AGENT_NM;
 *                         mode=reg2 (US_ID US_LICEN_GB US_AGENT_ID ... BANK_CD US_ACHOLDER US_ACNUM):
 *                         creates or updates it (US_SERV_ST starts "0", under review)
 *   /php/pp_agent.php     the seeded agents [{AGENT_ID, AGENT_NM}], params chosen here for
 *                         List.adapter.LoadAgentFromUrlTask: startnum, endnum (1-based rows,
 *                         inclusive), usercode (sent, not used: agents serve every shop),
 *                         keyword (optional, part of AGENT_ID or AGENT_NM)
 *   /php/pp_imgupload.php the camera screen's upload: photoKind, US_ID, strBase64 (a base64 JPEG,
 *                         form or multipart field); kept under /save_img/tmp/, answers
 *                         {"returnCode":"00","upimgname":"http://www.payservice.example/save_img/tmp/..."}
 *   /php/pp_imgmove.php   photokind=salerfile GB US_ID ver: moves that user's tmp uploads of kind
 *                         pn, bank, licen to /save_img/<kind>/<US_ID>.jpg and records their URLs
 *   /save_img/...         GET: the image bytes stored there
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Sellers {

    static final String IMG_BASE = "http://www.payservice.example";
    private static final String[] FIELDS = {"US_LICEN_GB", "US_AGENT_ID", "US_LICEN_NM", "US_LICEN_NUM", "US_CP_OWNER",
        "US_CP_ADDR", "US_CP_STAT", "US_CP_CATE", "US_PN", "BANK_CD", "US_ACHOLDER", "US_ACNUM"};
    /** Which seller field holds the moved image of each kind. */
    private static final Map<String, String> FILE_FIELDS = Map.of("pn", "US_FILEURL2", "bank", "US_FILEURL", "licen", "US_LICEN_FILE");

    private Sellers() {
    }

    static void register(StubServer s) {
        s.route("/php/saler_reg.php", r -> seller(s, r));
        s.route("/php/pp_agent.php", r -> agents(s, r));
        s.route("/php/pp_imgupload.php", r -> upload(s, r));
        s.route("/php/pp_imgmove.php", r -> move(s, r));
        s.routePrefix("/save_img/", r -> image(s, r));
    }

    private static Reply result(String code, String message) {
        return StubServer.json(StubServer.obj("resultnum", code, "message", message));
    }

    private static Map<String, String> agent(StubServer s, String id) {
        for (Map<String, String> a : s.seeded.getOrDefault("agent", List.of())) {
            if (a.get("AGENT_ID").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static Reply seller(StubServer s, Req r) {
        String id = r.get("US_ID");
        if (!s.users.containsKey(id)) {
            return result("01", "존재하지 않는 회원입니다.");
        }
        Map<String, String> rec = s.sellers.get(id);
        if (r.get("mode").equals("select")) {
            if (rec == null) {
                return result("02", "등록된 판매자 정보가 없습니다.");
            }
            Map<String, Object> out = StubServer.obj("resultnum", "00", "message", "");
            out.putAll(rec);
            Map<String, String> a = agent(s, rec.get("US_AGENT_ID"));
            out.put("AGENT_NM", a == null ? "" : a.get("AGENT_NM"));
            return StubServer.json(out);
        }
        if (!r.get("mode").equals("reg2")) {
            return result("99", "잘못된 요청입니다.");
        }
        if (agent(s, r.get("US_AGENT_ID")) == null) {
            return result("03", "존재하지 않는 담당자입니다.");
        }
        if (r.get("US_PN").isEmpty() || r.get("US_ACHOLDER").isEmpty() || r.get("US_ACNUM").isEmpty()) {
            return result("04", "주민번호, 예금주, 계좌번호를 입력해주세요.");
        }
        boolean fresh = rec == null;
        if (fresh) {
            rec = new LinkedHashMap<>();
            rec.put("US_ID", id);
            rec.put("US_SERV_ST", "0");
            for (String f : FILE_FIELDS.values()) {
                rec.put(f, "");
            }
        }
        for (String f : FIELDS) {
            rec.put(f, r.get(f)); // business fields are not sent for "NB" and so are cleared
        }
        s.sellers.put(id, rec);
        return result("00", fresh ? "판매자 등록이 완료되었습니다." : "판매자 정보를 수정하였습니다.");
    }

    private static Reply agents(StubServer s, Req r) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> a : s.seeded.getOrDefault("agent", List.of())) {
            if (StubServer.matches(r.get("keyword"), a.get("AGENT_ID"), a.get("AGENT_NM"))) {
                found.add(a);
            }
        }
        return StubServer.json(StubServer.page(found, r.get("startnum"), r.get("endnum")));
    }

    private static Reply upload(StubServer s, Req r) {
        String id = r.get("US_ID");
        String kind = r.get("photoKind");
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(r.get("strBase64"));
        } catch (IllegalArgumentException e) {
            jpeg = new byte[0];
        }
        if (!s.users.containsKey(id) || !kind.matches("[a-z]+")) {
            return StubServer.json(StubServer.obj("returnCode", "01", "returnMsg", "존재하지 않는 회원입니다.", "upimgname", ""));
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return StubServer.json(StubServer.obj("returnCode", "02", "returnMsg", "이미지를 읽을 수 없습니다.", "upimgname", ""));
        }
        String path = "/save_img/tmp/" + id + "_" + kind + "_" + s.nextCode() + ".jpg";
        s.images.put(path, jpeg);
        s.tmpUploads.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(kind, path);
        return StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", "", "upimgname", IMG_BASE + path));
    }

    private static Reply move(StubServer s, Req r) {
        String id = r.get("US_ID");
        Map<String, String> rec = s.sellers.get(id);
        if (rec == null) {
            return StubServer.json(StubServer.obj("returnCode", "02", "returnMsg", "판매자 등록 후 이용해주세요."));
        }
        Map<String, String> tmp = s.tmpUploads.getOrDefault(id, new LinkedHashMap<>());
        int moved = 0;
        for (Map.Entry<String, String> f : FILE_FIELDS.entrySet()) {
            String from = tmp.remove(f.getKey());
            if (from != null) {
                String to = "/save_img/" + f.getKey() + "/" + id + ".jpg";
                s.images.put(to, s.images.remove(from));
                rec.put(f.getValue(), IMG_BASE + to);
                moved++;
            }
        }
        return moved == 0
                ? StubServer.json(StubServer.obj("returnCode", "01", "returnMsg", "변경된 사항이 없습니다."))
                : StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", "등록되었습니다."));
    }

    private static Reply image(StubServer s, Req r) {
        byte[] jpeg = s.images.get(r.path);
        return jpeg == null
                ? new Reply(404, "text/plain; charset=UTF-8", "no image".getBytes())
                : new Reply(200, "image/jpeg", jpeg);
    }
}
