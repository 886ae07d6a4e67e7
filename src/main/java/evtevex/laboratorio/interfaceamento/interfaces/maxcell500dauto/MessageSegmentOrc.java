/*
 * ORC segment rendered as order control, placer and filler order numbers, an empty fourth field
 * and the order status.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dauto;

public class MessageSegmentOrc extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc {

    @Override
    public String[] getFields() {
        // The fourth entry is always an empty string rather than null.
        String fields[] = {
            this.getOrderControl(),
            this.getPlaceOrderNumber(),
            this.getFilterOrderNumber(),
            "",
            this.getOrderStatus()
        };
        return fields;
    }
}
