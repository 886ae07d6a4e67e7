/*
 * Builds the ETI-Max record parser, points it back at this listener and registers it with the ASTM
 * base; error texts are returned untranslated.
 */
package evtevex.laboratorio.interfaceamento.interfaces.etimax3000;

import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;

public class InterfaceListener extends InterfaceASTMListener{

	public InterfaceListener(){
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}
	@Override
	public String getErroTraduzido(String erro) {
		return erro;
	}
}
