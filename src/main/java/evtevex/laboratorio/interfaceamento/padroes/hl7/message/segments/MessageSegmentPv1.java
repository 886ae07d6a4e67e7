package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento PV1 - <br/>
 * Classe para representar o segmento <b>PV1</b> de uma mensagem HL7.
 */
public class MessageSegmentPv1 implements MessageSegment {

    /**
     * Obtém o tipo do segmento.
     *
     * @return MessageSegmentType - Tipo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public MessageSegmentType getType() {
        // Only the type is meaningful for this segment; it carries no data.
        return MessageSegmentType.PV1;
    }

    /**
     * Não suportado neste segmento.
     *
     * @throws UnsupportedOperationException sempre.
     */
    @Deprecated
    @Override
    public String[] getFields() {
        // This always throws, so code that writes segments out through getFields cannot include a
        // PV1 instance.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento a partir de um array de valores.
     *
     * @param fields Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // Empty implementation, because there is no treatment for these fields
    }

}
