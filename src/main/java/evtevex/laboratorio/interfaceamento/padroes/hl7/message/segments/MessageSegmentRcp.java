package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

import java.util.Arrays;

/**
 * Segmento RCP - <br/>
 * Classe para representar o segmento <b>RCP</b> (parâmetros de resposta) de uma mensagem HL7.<br/>
 * Nenhum campo é interpretado; os valores recebidos são guardados e devolvidos como vieram.
 */
public class MessageSegmentRcp implements MessageSegment {

    // Campos RCP-1 em diante
    private String[] campos = new String[0];

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.RCP;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        return campos.clone();
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        campos = fields.length > 1 ? Arrays.copyOfRange(fields, 1, fields.length) : new String[0];
    }
}
