/*
 * Splits a HumalytePlus5 result line into serial number, id, flags and five results. The
 * constructor splits on spaces and drops empty tokens, so a run of spaces acts as one separator.
 * Tokens are taken by position 0 to 7, and token 2 is decoded by FlagsHumalytePlus5. A line with
 * fewer than eight tokens throws IndexOutOfBoundsException, and any extra tokens are ignored.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humalyteplus5;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DadosHumalytePlus5DTO {
	
	private String serialNumber;
	private String id;
	private Map<String, String> flags;
	private String resultPotassio;
	private String resultSodio;
	private String resultCloreto;
	private String resultCalcio;
	private String resultPh;
	
	public DadosHumalytePlus5DTO(String message) {
		List<String> messageParse = Arrays.asList(message.split(" ")).stream().filter(m -> !m.equals("")).collect(Collectors.toList());
		serialNumber = messageParse.get(0);
		id = messageParse.get(1);
		flags = new FlagsHumalytePlus5(messageParse.get(2)).getFlags();
		resultPotassio = messageParse.get(3);
		resultSodio = messageParse.get(4);
		resultCloreto = messageParse.get(5);
		resultCalcio = messageParse.get(6);
		resultPh = messageParse.get(7);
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
