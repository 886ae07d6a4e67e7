/*
 * Parses a received inquiry's data into sample IDs: a two-digit count at offset 5, a
 * classification code at 7, then that many 13-character IDs from offset 8.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

import java.util.ArrayList;
import java.util.List;

public class MensagemTestRequest {

	private List<String> sampleIds;
	private IdClassification idClassification;
	private int numberInquirySamples;
	
	public MensagemTestRequest(final BaseRecebimento baseRecebimento) {
		final String data = baseRecebimento.getData();
		sampleIds = new ArrayList<String>();
		numberInquirySamples = Integer.parseInt(data.substring(5, 7));
		idClassification = IdClassification.getValueById(data.substring(7, 8));
		
		for (int i = 0; i < numberInquirySamples; i++) {
			// For example, i = 1 reads characters 21–34.
			final int iString = 8 + (i * 13);
			sampleIds.add(data.substring(iString, iString + 13).trim());
		}
	}

	public List<String> getSampleIds() {
		return sampleIds;
	}

	public IdClassification getIdClassification() {
		return idClassification;
	}

}
