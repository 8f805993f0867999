/*
 * Stand-in for the app's server: settlements (PP_CAL).
 *   /php/pp_calcul.php  US_ID, sdate, edate (yyyyMMdd, inclusive) -> the seeded settlements of that
 *                       seller in the range, oldest first: totalnum = count + 1, CALC_CD_i,
 *                       CALC_AMT_i, CALC_CHARGESUM_i, CALC_DATE_i (yyyy-MM-dd) for i = 1..count
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Settlements {

    private Settlements() {
    }

    static void register(StubServer s) {
        s.route("/php/pp_calcul.php", r -> list(s, r));
    }

    private static Reply list(StubServer s, Req r) {
        String from = r.get("sdate");
        String to = r.get("edate");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> c : s.seeded.getOrDefault("calc", List.of())) {
            String d = c.get("CALC_DATE");
            if (c.get("US_ID").equals(r.get("US_ID")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing(c -> c.get("CALC_DATE")));
        Map<String, Object> out = StubServer.obj("totalnum", String.valueOf(found.size() + 1));
        for (int i = 1; i <= found.size(); i++) {
            Map<String, String> c = found.get(i - 1);
            String d = c.get("CALC_DATE");
            out.put("CALC_CD_" + i, c.get("CALC_CD"));
            out.put("CALC_AMT_" + i, c.get("CALC_AMT"));
            out.put("CALC_CHARGESUM_" + i, c.get("CALC_CHARGESUM"));
            out.put("CALC_DATE_" + i, d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6));
        }
        return StubServer.json(out);
    }
}
