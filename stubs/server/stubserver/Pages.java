/*
 * Stand-in for the app's server: the app-store page, the card reader's licence server and the
 * web pages the app's WebViews load.
 *   /store/apps/details?id=<package>  (play.google.com) a small page whose element
 *       itemprop="softwareVersion" holds the store's version of that package (seed "store" line,
 *       StubServer.setStoreVersion); 404 for a package the store doesn't know
 *   /auth.php  the licence server: always refuses, body "[Q[W[-1]Q]W]" (stopped key)
 *   /pp_push, /app/, /app_mobile/, /app_pages/, /app_yespp/, /pplight/, /agree_pp, /autoPopUp.asp,
 *   /sample_deal, /md2, /  : a plain page naming the path; a deal page (dn= or deal=) also shows
 *       that deal's name, products and amount
 */
package stubserver;

import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Pages {

    private Pages() {
    }

    static void register(StubServer s) {
        s.route("/store/apps/details", r -> store(s, r));
        s.route("/auth.php", r -> new Reply(200, "text/plain; charset=UTF-8", "[Q[W[-1]Q]W]".getBytes()));
        for (String p : new String[] {"/pp_push", "/app/", "/app_mobile/", "/app_pages/", "/app_yespp/", "/pplight/",
            "/agree_pp", "/autoPopUp.asp"}) {
            s.routePrefix(p, r -> page(s, r));
        }
        for (String p : new String[] {"/", "/sample_deal", "/md2"}) {
            s.route(p, r -> page(s, r));
        }
    }

    private static Reply store(StubServer s, Req r) {
        String version = s.storeVersions.get(r.get("id"));
        if (version == null) {
            return new Reply(404, "text/html; charset=UTF-8", "<html><body>not found</body></html>".getBytes());
        }
        return StubServer.html(r.get("id"), "<h1>" + StubServer.esc(r.get("id")) + "</h1>"
                + "<div>현재 버전</div><div itemprop=\"softwareVersion\">" + StubServer.esc(version) + "</div>");
    }

    private static Reply page(StubServer s, Req r) {
        String where = r.path + (r.query == null ? "" : "?" + r.query);
        StringBuilder b = new StringBuilder("<h1>" + StubServer.esc(where) + "</h1><p>서버 대역 페이지</p>");
        Map<String, String> deal = s.deals.get(r.get("dn").isEmpty() ? r.get("deal") : r.get("dn"));
        if (deal != null) {
            b.append("<h2>").append(StubServer.esc(deal.get("DEAL_NAME"))).append("</h2><ul>");
            for (Map<String, String> p : s.dealProds.values()) {
                if (p.get("DEAL_CD").equals(deal.get("DEAL_CD"))) {
                    b.append("<li>").append(StubServer.esc(p.get("PROD_NM"))).append(" ").append(p.get("PROD_AMT")).append("원</li>");
                }
            }
            b.append("</ul><p>결제금액 ").append(deal.get("PAYAMT")).append("원</p>");
        }
        return StubServer.html(where, b.toString());
    }
}
