/*
 * Gives this package an OBX segment type whose parsing is exactly the generic OBX parser's.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hemabioiii;

import evtevex.laboratorio.interfaceamento.padroes.hl7.message.segments.MessageSegmentObx;

public class MessegeSegmentObx extends MessageSegmentObx {
	
	@Override
	public void setFields(String[] fields) {
		super.setFields(fields);
	}
}
