package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento ERR - <br/>
 * Classe para representar o segmento <b>ERR</b> (erro) de uma mensagem HL7. Ex.: "ERR|0|".
 */
public class MessageSegmentErr implements MessageSegment {

    // Atributos
    private Integer errorCode;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.ERR;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                errorCode != null ? String.valueOf(errorCode) : null
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; só o primeiro componente do ERR-1 é lido.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        String codigo = fields.length > 1 ? fields[1].split("\\^")[0].trim() : "";
        setErrorCode(codigo.matches("-?\\d{1,9}") ? Integer.valueOf(codigo) : null);
    }
}
