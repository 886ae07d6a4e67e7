package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * O StartMax fala o ASTM do Labmax 240 Premium; só os registros recebidos passam pelo RecordParser deste pacote.
 */
public abstract class InterfaceASTMListener extends evtevex.laboratorio.interfaceamento.interfaces.labmax240premium.astm.InterfaceASTMListener {

	@Override
	protected void trataRegistros(List<String> registros) throws Exception {
		RecordParser recordParser = new RecordParser();
		recordParser.setInterfaceASTMListener(this);
		Map<String, Object> exameAtual = new HashMap<String, Object>();
		for (String s : registros) {
			exameAtual = recordParser.recordFound(s, exameAtual);
		}
	}
}
