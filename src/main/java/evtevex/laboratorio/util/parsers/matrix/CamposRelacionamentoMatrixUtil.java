/*
 * Builds import fields from an external lab's exam XML, for callers that need a CamposImportacao.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.logger.ErrorLogger;

public class CamposRelacionamentoMatrixUtil {

    /**
     * Returns null when the lab code is null or the XML is null or blank. It also returns null
     * when parsing or building throws, after logging the error.
     */
    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPai) {
        if(codigoLabExterno != null && xmlExameLabExterno != null && xmlExameLabExterno.trim().length() > 0) {
            try {
                return new CamposImportacaoMatrix(new ExameMatrix(xmlExameLabExterno), codigoExamePai, codigoMaterialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoMatrix");
            }
        }        
        return null;
    }

}
