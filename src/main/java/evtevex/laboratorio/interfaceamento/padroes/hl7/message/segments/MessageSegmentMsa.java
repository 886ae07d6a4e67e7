package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.ErrorCondition;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento MSA - <br/>
 * Classe para representar o segmento <b>MSA</b> (confirmação) de uma mensagem HL7.
 */
public class MessageSegmentMsa implements MessageSegment {

    // Atributos
    private AckCode ackCode;
    private String messageControlId;
    private String textMessage;
    private String expectedSequenceNumber;
    private String delayedAckType;
    private ErrorCondition errorCondition;

    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.MSA;
    }

    public AckCode getAckCode() {
        return ackCode;
    }

    public void setAckCode(AckCode ackCode) {
        this.ackCode = ackCode;
    }

    public String getMessageControlId() {
        return messageControlId;
    }

    public void setMessageControlId(String messageControlId) {
        this.messageControlId = messageControlId;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public ErrorCondition getErrorCondition() {
        return errorCondition;
    }

    public void setErrorCondition(ErrorCondition errorCondition) {
        this.errorCondition = errorCondition;
    }

    /**
     * Obtém os valores dos campos do segmento (MSA-1 a MSA-6).
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                getAckCode() == null ? null : getAckCode().getId(),
                getMessageControlId(),
                textMessage,
                expectedSequenceNumber,
                delayedAckType,
                getErrorCondition() == null ? null : String.valueOf(getErrorCondition().getCode())
        };
        return fields;
    }

    /**
     * Preenche o objeto a partir dos campos recebidos; a posição 0 é o nome do segmento.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        setAckCode(AckCode.getValueById(campo(fields, 1)));
        setMessageControlId(campo(fields, 2));
        setTextMessage(campo(fields, 3));
        expectedSequenceNumber = campo(fields, 4);
        delayedAckType = campo(fields, 5);
        // Só o primeiro componente traz o código do erro
        String erro = campo(fields, 6) == null ? "" : campo(fields, 6).split("\\^")[0].trim();
        if (erro.matches("\\d{1,9}")) {
            setErrorCondition(ErrorCondition.getValueByCode(Integer.parseInt(erro)));
        }
    }

    private static String campo(String[] fields, int posicao) {
        return fields.length > posicao ? fields[posicao] : null;
    }

    // Códigos de confirmação
    public enum AckCode {

        ACCEPTED("AA"),
        ERROR("AE"),
        REJECTED("AR");

        private String id;

        AckCode(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public static AckCode getValueById(String id) {
            for (AckCode ackCode : values()) {
                if (ackCode.getId().equals(id))
                    return ackCode;
            }
            return null;
        }
    }
}
