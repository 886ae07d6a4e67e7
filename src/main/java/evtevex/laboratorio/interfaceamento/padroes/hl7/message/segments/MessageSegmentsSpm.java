package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento SPM - <br/>
 * Classe para representar o segmento <b>SPM</b> de uma mensagem HL7.
 */
public class MessageSegmentsSpm implements MessageSegment {

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.SPM;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // An empty array keeps the non-null return contract while carrying no data.
        return new String[0];
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // Sem tratamento para os campos deste segmento
    }

}
