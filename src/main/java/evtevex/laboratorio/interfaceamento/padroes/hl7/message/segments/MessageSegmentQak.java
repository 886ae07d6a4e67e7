package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento QAK - <br/>
 * Classe para representar o segmento <b>QAK</b> de uma mensagem HL7.
 */
public class MessageSegmentQak implements MessageSegment {

    // AtributoS
    private String queryTag;
    /**
     * This is null until set, or when the received code matches no constant.
     */
    private QueryResponseStatus queryResponseStatus;

    // Métodos Set
    public void setQueryTag(String queryTag) {
        this.queryTag = queryTag;
    }
    public void setQueryResponseStatus(QueryResponseStatus queryResponseStatus) {
        this.queryResponseStatus = queryResponseStatus;
    }

    // Métodos Get
    public String getQueryTag() {
        return queryTag;
    }
    public QueryResponseStatus getQueryResponseStatus() {
        return queryResponseStatus;
    }

    /**
     * Obtém o tipo do segmento.
     * @return MessageSegmentType - Tipo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.QAK;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        String[] fields = {
                getQueryTag(),
                getQueryResponseStatus()==null?null:getQueryResponseStatus().getId()
        };
        return fields;
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento a partir de um array de valores.
     * @param fields - Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // The array needs at least 3 entries; positions 1 and 2 are read unconditionally.
        setQueryTag(fields[1]);
        // An unknown or null code leaves the status null instead of raising an error.
        setQueryResponseStatus(QueryResponseStatus.getValueById(fields[2]));
    }

    // Status da mensagem de resposta
    public enum QueryResponseStatus {

        DATA_FOUND("OK"),
        NO_DATA_FOUND("NF"),
        APPLICATION_ERROR("AE"),
        APPLICATION_REJECT("AR");

        private String id;

        QueryResponseStatus(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * This is an exact, case-sensitive match on the code. It returns null for no match,
         * including a null id, because equals on a constant never matches null.
         */
        public static QueryResponseStatus getValueById(String id) {
            for (QueryResponseStatus queryResponseStatus : values()) {
                if (queryResponseStatus.getId().equals(id))
                    return queryResponseStatus;
            }
            return null;
        }
    }
}
