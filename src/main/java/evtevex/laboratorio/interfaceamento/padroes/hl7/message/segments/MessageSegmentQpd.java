package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento QPD - <br/>
 * Classe para representar o segmento <b>QPD</b> de uma mensagem HL7.
 */
public class MessageSegmentQpd implements MessageSegment {

    // Atributos

    // Código da mensagem a ser processada
    private String identifier;

    // Código textual correspondente ao código de mensagem
    private String text;

    // Sistema de codificação do identificador
    private String nameCodingSystem;

    /**
     * The same input position 3 feeds both this tag and entityIdentifier in setFields.
     */
    private String queryTag;

    /* -------------------------------------------------------------------------------------------------------------- */
    private String entityIdentifier;
    private String value;
    /* -------------------------------------------------------------------------------------------------------------- */

    // Métodos Get e Set
    public String getIdentifier() {
        return identifier;
    }
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getNameCodingSystem() {
        return nameCodingSystem;
    }
    public void setNameCodingSystem(String nameCodingSystem) {
        this.nameCodingSystem = nameCodingSystem;
    }

    public String getQueryTag() {
        return queryTag;
    }
    public void setQueryTag(String queryTag) {
        this.queryTag = queryTag;
    }

    /* -------------------------------------------------------------------------------------------------------------- */
    public String getEntityIdentifier() {
        return entityIdentifier;
    }
    public void setEntityIdentifier(String entityIdentifier) {
        this.entityIdentifier = entityIdentifier;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    /* -------------------------------------------------------------------------------------------------------------- */

    /**
     * Obtém o tipo do segmento.
     * @return MessageSegmentType - Tipo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.QPD;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // There are six outputs in property order; they do not follow the input positions read by
        // setFields.
        String[] fields = {
                getIdentifier(),
                getText(),
                getNameCodingSystem(),
                getQueryTag(),
                getEntityIdentifier(),
                getValue()
        };
        return fields;
    }

    /**
     * Preenche o objeto com o valor dos campos do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {
        // Unlike the other segments, this reads from position 0. At least 4 entries are required
        // before the length check below.
        setIdentifier(fields[0]);
        setText(fields[1]);
        setNameCodingSystem(fields[2]);
        setQueryTag(fields[3]);
        // Like queryTag, entityIdentifier holds position 3.
        setEntityIdentifier(fields[3]);

        // The value is optional; a 4-entry array leaves it unchanged.
        if(fields.length > 4) {
            setValue(fields[4]);
        }
    }

}
