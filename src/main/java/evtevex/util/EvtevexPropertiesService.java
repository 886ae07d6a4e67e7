package evtevex.util;

import evtevex.comum.ParametrosLocais;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;

import java.util.ArrayList;

/**
 * Reads the equipment codes from the interfacing configuration of the local settings, where the
 * equipment configuration saves it and the interfacing loader reads it.
 */
public class EvtevexPropertiesService {

	public static Integer[] getCodigoInterfaceamento() throws ArquivoException {

		String xml = ParametrosLocais.getParametro(ParametrosLocais.XML_INTERFACEAMENTO);
		if (!Funcoes.textoVazio(xml)) {
			return toInteger(StringUtil.getValores(xml, "equipamento_codigo"));
		}
		throw new ArquivoException("Codigo do equipamento não foi encontrado no arquivo properties."); 
	}

	/**
	 * Removes duplicates and keeps first-seen order, so ["3","1","3"] gives [3, 1]. A code that is
	 * not numeric throws NumberFormatException.
	 */
	private static Integer[] toInteger(String[] codigos) {
		ArrayList<Integer> listaCodigoInterface = new ArrayList<Integer>();

		for(int i=0; i<codigos.length; i++) {
			if(!listaCodigoInterface.contains(Integer.parseInt(codigos[i]))) {
				listaCodigoInterface.add(Integer.parseInt(codigos[i]));	
			}
		}
		
		Integer[] codigoInterface = new Integer[listaCodigoInterface.size()];
		for(int x=0; x<listaCodigoInterface.size(); x++) {
			codigoInterface[x] = listaCodigoInterface.get(x);
		}

		
		return codigoInterface;
	}
}
