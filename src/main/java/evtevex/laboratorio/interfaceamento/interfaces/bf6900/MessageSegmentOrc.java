/*
 * Lists five ORC fields in order. The fourth is always an empty string, so the order status stays
 * in fifth position.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bf6900;

public class MessageSegmentOrc extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc {

	@Override
	public String[] getFields() {
		
		String[] fields = new String[] {
			getOrderControl(),
			getPlaceOrderNumber(),
			getFilterOrderNumber(),
			"",
			getOrderStatus(),
		};
		
		return fields;
	}

}
