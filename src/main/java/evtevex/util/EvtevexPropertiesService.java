package evtevex.util;

import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.Arquivo;
import evtevex.laboratorio.interfaceamento.comunicacao.arquivo.ArquivoException;

import java.util.ArrayList;

/**
 * Reads the equipment codes from evtevex.properties in the user's home directory. The path is fixed
 * once, when the class is loaded.
 */
public class EvtevexPropertiesService {

	private static final Arquivo arquivo = new Arquivo(System.getProperty("user.home").toString() + "/evtevex.properties");

	public static Integer[] getCodigoInterfaceamento() throws ArquivoException {

		if (!arquivo.existe()) {
			throw new ArquivoException("Arquivo properties do evtevex não existe.");
		}

		// Lines are split on CRLF only. The first line containing xml_interfaceamento decides the
		// result, and later matches are ignored.
		for (String linha : arquivo.ler().split("\r\n")) {
			if(linha.contains("xml_interfaceamento")) {
				int indiceXml = linha.indexOf("=");
				String xml = linha.substring(indiceXml);
				String[] codigo = StringUtil.getValores(xml, "equipamento_codigo");
				Integer[] codigointerface = toInteger(codigo);
				return codigointerface;
			}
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
