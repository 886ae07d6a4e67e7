/*
 * Builds the field-mapping choices for one exam from its stored XML. It returns null when the lab
 * code is null or the XML is null or blank, and also when building throws, after the error has
 * been shown through ErrorLogger.
 */
package evtevex.laboratorio.util.parsers.rede;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.util.logger.ErrorLogger;

public class CamposRelacionamentoRedeUtil {

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String xmlExameLabExterno, String codigoExamePai, Integer codigoMaterialPai) {
        if (codigoLabExterno != null && xmlExameLabExterno != null && xmlExameLabExterno.trim().length() > 0) {
            try {
                return new CamposImportacaoRede(new ExameRede(xmlExameLabExterno), codigoExamePai, codigoMaterialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "CarregaCamposRelacionamentoRede");
            }
        }
        return null;
    }
}
