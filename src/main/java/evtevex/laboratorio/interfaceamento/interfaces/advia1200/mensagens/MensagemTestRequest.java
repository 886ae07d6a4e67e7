/*
 * Parses the data section of a received test inquiry frame into a list of sample ids and their
 * identifier classification.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

import java.util.ArrayList;
import java.util.List;

public class MensagemTestRequest {

	private List<String> sampleIds;
	private IdClassification idClassification;
	private int numberInquirySamples;

	public MensagemTestRequest(BaseRecebimento baseRecebimento) {
		String data = baseRecebimento.getData();
		sampleIds = new ArrayList<String>();
		numberInquirySamples = Integer.parseInt(data.substring(5, 7));
		idClassification = IdClassification.getValueById(data.substring(7, 8));

		//Cada código de amostra consultado ocupa 13 caracteres
		for (int i = 0; i < numberInquirySamples; i++) {
			int iString = 8 + (13 * i);
			// Slots that do not fit entirely in the data are skipped: with a count of 2 and 30
			// data characters, the second slot at 21 would need 34, so only one id is kept.
			if(data.length() >= iString + 13) {
				sampleIds.add(data.substring(iString, iString + 13).trim());
			}
		}
	}

	public List<String> getSampleIds() {
		return sampleIds;
	}

	public IdClassification getIdClassification() {
		return idClassification;
	}

}
