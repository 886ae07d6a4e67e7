/*
 * Parses one space-separated result line from the analyzer into a serial number, sample id,
 * decoded flags and five electrolyte results, all kept as strings.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus3;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DadosHumalytePlus3DTO {

    private String serialNumber;
    private String id;
    private Map<String, String> flags;
    private String resultPotassio;
    private String resultSodio;
    private String resultCloreto;
    private String resultCalcio;
    private String resultPh;

    public DadosHumalytePlus3DTO(String message) {
        // Dropping empty tokens makes runs of spaces act as one separator. Fields are then taken
        // by position: 0 serial, 1 id, 2 flag byte, 3 K, 4 Na, 5 Cl, 6 Ca, 7 pH. A line with fewer
        // than eight tokens throws IndexOutOfBoundsException, and extra tokens are ignored.
        List<String> messageParse = Arrays.asList(message.split(" "))
                .stream()
                .filter(m -> !m.equals(""))
                .collect(Collectors.toList());
        this.serialNumber = messageParse.get(0);
        this.id = messageParse.get(1);
        // The third token goes to FlagsHumalytePlus3, which parses it as a decimal integer.
        this.flags = new FlagsHumalytePlus3(messageParse.get(2)).getFlags();
        this.resultPotassio = messageParse.get(3);
        this.resultSodio = messageParse.get(4);
        this.resultCloreto = messageParse.get(5);
        this.resultCalcio = messageParse.get(6);
        this.resultPh = messageParse.get(7);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getFlags() {
        return flags;
    }

    public String getResultPotassio() {
        return resultPotassio;
    }

    public String getResultSodio() {
        return resultSodio;
    }

    public String getResultCloreto() {
        return resultCloreto;
    }

    public String getResultCalcio() {
        return resultCalcio;
    }

    public String getResultPh() {
        return resultPh;
    }
}
