/*
 * Builds the import field list for a Reação exam from its XML. It returns null when the lab code
 * is null, when the XML is null or blank, or when parsing throws; failures are logged through
 * ErrorLogger instead of rethrown.
 */
package evtevex.laboratorio.util.parsers.reacao;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.logger.ErrorLogger;

public class CamposRelacionamentoReacaoUtil {

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPai) {
        if (codigoLabExterno != null &&
                xmlExameLabExterno != null &&
                xmlExameLabExterno.trim().length() > 0) {
            try {
                return new CamposImportacaoReacao(new ExameReacao(xmlExameLabExterno), codigoExamePai, codigoMaterialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoReacao");
            }
        }
        return null;
    }
}
