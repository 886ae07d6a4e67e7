/*
 * Parses a received test inquiry frame into the list of sample IDs the instrument is asking about.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200v2.mensagens;

import java.util.ArrayList;
import java.util.List;

/**
 * Tratamento de mensagens de solicitação de realizar um exame
 *
 */
public class MensagemTestRequest
{
    private List<String> sampleIds;
    private IdClassification idClassification;
    
    private int numberInquirySamples;

    public MensagemTestRequest(BaseRecebimento baseRecebimento)
    {
        String data = baseRecebimento.getData();
        
        this.sampleIds = new ArrayList<String>();
        // The count of inquired samples is two digits at positions 5–6, and the ID classification
        // is the single character at position 7.
        this.numberInquirySamples = Integer.parseInt(data.substring(5, 7));
        this.idClassification = IdClassification.getValueById(data.substring(7, 8));
        
        int iString;
        
        for (int i = 0; i < numberInquirySamples; i++) {
            // Each sample ID is a 13-character block starting at position 8, so i=2 spans 34–46.
            // Blocks cut off by the end of the data are skipped, so the list can be shorter than
            // the count.
            iString = 8 + (13 * i);
            
            if (data.length() >= (iString + 13)) {
                this.sampleIds.add(data.substring(iString, iString + 13).trim());
            }
        }
    }

    public List<String> getSampleIds()
    {
        return sampleIds;
    }

    public IdClassification getIdClassification()
    {
        return idClassification;
    }
}
