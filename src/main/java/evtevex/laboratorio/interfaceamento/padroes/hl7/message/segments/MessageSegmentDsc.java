package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento DSC - <br/>
 * Classe para representar o segmento <b>DSC</b> (ponteiro de continuação) de uma mensagem HL7.<br/>
 * Um ponteiro nulo ou negativo significa que não há continuação e sai vazio ("DSC||").
 */
public class MessageSegmentDsc implements MessageSegment {

    // Atributos
    private Integer continuationPointer;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.DSC;
    }

    public Integer getContinuationPointer() {
        return continuationPointer;
    }

    public void setContinuationPointer(Integer continuationPointer) {
        this.continuationPointer = continuationPointer;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                getContinuationPointer() != null && getContinuationPointer() >= 0 ? String.valueOf(getContinuationPointer()) : null
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        String ponteiro = fields.length > 1 ? fields[1].trim() : "";
        setContinuationPointer(ponteiro.matches("\\d{1,9}") ? Integer.valueOf(ponteiro) : null);
    }
}
