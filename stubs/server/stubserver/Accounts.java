/*
 * Stand-in for the app's server: accounts and the SMS gateway.
 *   /php/pp_login.php       log in (LoginActivity)
 *   /php/newac_reg.php      id check and sign-up (JoinActivity)
 *   /php/pp_findidpw.php    find the id (findmode 1) or get a temporary password (findmode 2)
 *   /ExtLink/reqSmsKey.asp  makes a 6-digit code for reqKeyVal, keeps it and prints it (the "SMS")
 *   /ExtLink/reqSmsConfirm.asp  accepts only that code for that reqKeyVal
 * The two SMS paths read and answer EUC-KR, {"returnMsg":""} meaning success.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Accounts {

    private Accounts() {
    }

    static void register(StubServer s) {
        s.route("/php/pp_login.php", r -> login(s, r));
        s.route("/php/newac_reg.php", r -> join(s, r));
        s.route("/php/pp_findidpw.php", r -> find(s, r));
        s.route("/ExtLink/reqSmsKey.asp", r -> smsKey(s, r));
        s.route("/ExtLink/reqSmsConfirm.asp", r -> smsConfirm(s, r));
    }

    private static Reply login(StubServer s, Req r) {
        Map<String, String> u = s.users.get(r.get("US_ID"));
        if (u == null) {
            return StubServer.json(StubServer.obj("returnCode", "01", "returnMsg", "존재하지 않는 아이디입니다."));
        }
        if (!u.get("US_PWD").equals(r.get("US_PWD"))) {
            return StubServer.json(StubServer.obj("returnCode", "02", "returnMsg", "비밀번호가 일치하지 않습니다."));
        }
        u.put("regId", r.get("regId"));
        Map<String, String> seller = s.sellers.get(u.get("US_ID"));
        return StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", "로그인되었습니다.",
                "regId", u.get("regId"), "US_NAME", u.get("US_NAME"),
                "salerfn", seller == null ? "N" : "Y",
                "servicenum", seller != null && "1".equals(seller.get("US_SERV_ST")) ? "Y" : "N"));
    }

    private static Reply join(StubServer s, Req r) {
        String id = r.get("US_ID");
        boolean taken = s.users.containsKey(id);
        if (r.get("mode").equals("chkId")) {
            return taken || id.isEmpty()
                    ? result("01", "이미 사용중인 아이디입니다.")
                    : result("00", "사용 가능한 아이디입니다.");
        }
        if (!r.get("mode").equals("reg")) {
            return result("99", "잘못된 요청입니다.");
        }
        if (taken) {
            return result("01", "이미 사용중인 아이디입니다.");
        }
        if (id.isEmpty() || r.get("US_PWD").isEmpty() || r.get("US_NAME").isEmpty() || r.get("newac_PH2").isEmpty()) {
            return result("02", "이름, 아이디, 비밀번호, 휴대폰 번호를 모두 입력해주세요.");
        }
        Map<String, String> u = new LinkedHashMap<>();
        for (String k : new String[] {"US_ID", "US_PWD", "US_NAME", "US_EMAIL", "newac_PH2", "newac_Tel2", "US_APPID", "device", "scode", "gnum"}) {
            u.put(k, r.get(k));
        }
        u.put("regId", "");
        s.users.put(id, u);
        return result("00", "회원가입이 완료되었습니다.");
    }

    private static Reply result(String code, String message) {
        return StubServer.json(StubServer.obj("resultnum", code, "message", message));
    }

    private static Reply find(StubServer s, Req r) {
        boolean byId = r.get("findmode").equals("2");
        for (Map<String, String> u : s.users.values()) {
            if (u.get("US_NAME").equals(r.get("US_NAME"))
                    && StubServer.phone(u.get("newac_PH2")).equals(StubServer.phone(r.get("US_PHON")))
                    && (byId ? u.get("US_ID").equals(r.get("US_ID")) : u.get("US_EMAIL").equalsIgnoreCase(r.get("US_EMAIL")))) {
                if (!byId) {
                    return StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", "회원님의 아이디는 " + u.get("US_ID") + " 입니다."));
                }
                String pwd = s.digits(6);
                u.put("US_PWD", pwd);
                // The temporary password is only printed to standard output, though the reply
                // tells the user it was sent to their phone.
                System.out.println("[SMS to " + u.get("newac_PH2") + "] 임시 비밀번호: " + pwd);
                return StubServer.json(StubServer.obj("returnCode", "00", "returnMsg", "임시 비밀번호를 휴대폰으로 보내드렸습니다."));
            }
        }
        return StubServer.json(StubServer.obj("returnCode", "01", "returnMsg", "입력하신 정보와 일치하는 회원이 없습니다."));
    }

    private static Reply smsKey(StubServer s, Req r) {
        String key = r.get("reqKeyVal");
        String to = StubServer.phone(r.get("phoneNo"));
        if (key.isEmpty() || to.length() < 10) {
            return StubServer.json(StubServer.obj("returnMsg", "휴대폰 번호가 올바르지 않습니다."), StubServer.EUC_KR);
        }
        String code = s.digits(6);
        s.smsCodes.put(key, code);
        System.out.println("[SMS to " + to + "] 인증번호 [" + code + "] (reqKeyVal " + key + ")");
        return StubServer.json(StubServer.obj("returnMsg", ""), StubServer.EUC_KR);
    }

    private static Reply smsConfirm(StubServer s, Req r) {
        String code = s.smsCodes.get(r.get("reqKeyVal"));
        if (code == null) {
            return StubServer.json(StubServer.obj("returnMsg", "인증 요청 내역이 없습니다."), StubServer.EUC_KR);
        }
        if (!code.equals(r.get("retrunConfirmKey"))) {
            return StubServer.json(StubServer.obj("returnMsg", "인증번호가 일치하지 않습니다."), StubServer.EUC_KR);
        }
        s.smsCodes.remove(r.get("reqKeyVal"));
        return StubServer.json(StubServer.obj("returnMsg", ""), StubServer.EUC_KR);
    }
}
