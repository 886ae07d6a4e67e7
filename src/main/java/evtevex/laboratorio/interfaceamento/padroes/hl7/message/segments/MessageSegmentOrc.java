package evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegment;
import evtevex.laboratorio.interfaceamento.padroes.hl7.message.MessageSegmentType;

/**
 * Segmento ORC - <br/>
 * Classe para representar o segmento <b>ORC</b> de uma mensagem HL7.
 */
public class MessageSegmentOrc implements MessageSegment {

    /**
     * The four properties map to input positions 1, 2, 3 and 5; position 4 is never read.
     */
    private String orderControl;
    private String placeOrderNumber;
    private String filterOrderNumber;
    private String orderStatus;

    public String getOrderControl() {
        return orderControl;
    }
    public void setOrderControl(String orderControl) {
        this.orderControl = orderControl;
    }

    public String getPlaceOrderNumber() {
        return placeOrderNumber;
    }
    public void setPlaceOrderNumber(String placeOrderNumber) {
        this.placeOrderNumber = placeOrderNumber;
    }

    public String getFilterOrderNumber() {
        return filterOrderNumber;
    }
    public void setFilterOrderNumber(String filterOrderNumber) {
        this.filterOrderNumber = filterOrderNumber;
    }

    public String getOrderStatus() {
        return orderStatus;
    }
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Obtém o tipo do segmento.
     * @return MessageSegmentType - Tipo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public MessageSegmentType getType() {
        return MessageSegmentType.ORC;
    }

    /**
     * Obtém os valores dos campos do segmento.
     * @return Array de valores dos campo do segmento. <i>NUNCA NULO</i>.
     */
    @Override
    public String[] getFields() {
        // Output positions start at 0, one lower than the input positions read by setFields, and
        // the slot for input position 4 is left empty here.
        String[] fields = {
                getOrderControl(),
                getPlaceOrderNumber(),
                getFilterOrderNumber(),
                null,
                getOrderStatus()

        };
        return fields;
    }

    /**
     * Preenche o objeto com os valor dos campo do segmento, a partir de um array de valores.
     * @param fields Array de campos para análise. <i>NUNCA NULO</i>.
     */
    @Override
    public void setFields(String[] fields) {

        // Each field is set only when the array reaches its position, so shorter arrays leave the
        // rest untouched. A length of 4 sets control, placer and filler but leaves the status as
        // it was.
        if (fields.length >= 2) {
            setOrderControl(fields[1]);
        }

        if (fields.length >= 3) {
            setPlaceOrderNumber(fields[2]);
        }

        if (fields.length >= 4) {
            setFilterOrderNumber(fields[3]);
        }

        // The status comes from position 5. An array of length 5 therefore does not reach it.
        if (fields.length >= 6) {
            setOrderStatus(fields[5]);
        }

    }

}
