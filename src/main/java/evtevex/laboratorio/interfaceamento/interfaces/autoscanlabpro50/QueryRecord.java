package evtevex.laboratorio.interfaceamento.interfaces.autoscanlabpro50;

/**
 * Contract for one protocol field, giving its text and whether it is wrapped in quotes, plus
 * getRecord, which joins an ordered array of fields into one comma-separated line.
 */
public interface QueryRecord {

    String getValor();

    boolean temAspasPrefixo();

    boolean temAspasSufixo();

    public static String getRecord(QueryRecord[] records) {
        StringBuilder sb = new StringBuilder();

        for (QueryRecord rec: records) {
            // The comma test uses the builder length. If the first field is empty and unquoted,
            // the second field is written with no comma before it. An empty array returns "".
            if (sb.length() != 0) sb.append(",");

            if (rec.temAspasPrefixo()) sb.append("\"");
            sb.append(rec.getValor());
            if (rec.temAspasSufixo()) sb.append("\"");
        }

        return sb.toString();
    }
}
