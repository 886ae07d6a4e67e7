/*
 * Serializes the ORC segment as five fields; the fourth is always empty, so the order status is
 * written fifth.
 */
package evtevex.laboratorio.interfaceamento.interfaces.maxcell500dvet;

public class MessageSegmentOrc extends evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentOrc  {

	@Override
	public String[] getFields() {
		String[] fields = new String[] {
				getOrderControl(),
				getPlaceOrderNumber(),
				getFilterOrderNumber(),
				"",
				getOrderStatus() };
		return fields;
	}
		
}
