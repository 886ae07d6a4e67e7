/*
 * Turns stored exam XML into import fields, returning null instead of throwing.
 */
package evtevex.laboratorio.util.parsers.balague;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.logger.ErrorLogger;

public class CamposRelacionamentoBalagueUtil {

	public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPaiDesm)  {
		
		// A null lab code, or null or blank XML, gives null; the lab code is not used beyond this
		// check.
		if(codigoLabExterno == null || (xmlExameLabExterno == null || !(xmlExameLabExterno.trim().length() > 0)))
			return null;
		
		try {
			return new CamposImportacaoBalague(new ExameBalague(xmlExameLabExterno), codigoExamePai, codigoMaterialPaiDesm);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoBalague");
		}
		return null;
	}
}
