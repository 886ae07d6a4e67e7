/*
 * Reuses the Cobas Micros OT listener, changing only how an incoming record is parsed. The record
 * is split on carriage returns into fields keyed by their first character, and the map is passed
 * to parseRecord as a "D" record.
 */
package evtevex.laboratorio.interfaceamento.interfaces.cobasotlmg;

import java.util.HashMap;
import java.util.StringTokenizer;

public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.cobasot.InterfaceListener {

    @Override
    public void recordFound(String record) throws Exception {


        StringTokenizer stks = new StringTokenizer(record, String.valueOf(((char) (13))));

        HashMap<String, Object> lines = new HashMap<String, Object>();

        while (stks.hasMoreTokens()) {
            String token = stks.nextToken();
            // StringTokenizer returns no empty tokens, so a first character always exists. The
            // value skips the separator at index 1: "P 123" gives key "P" and value "123". A
            // repeated key keeps its last value.
            String cmd = token.substring(0, 1);
            String value = "";
            if (token.length() > 2) {
                value = token.substring(2, token.length());
            }

            lines.put(cmd, value);
        }

        parseRecord("D", lines);
    }
}
