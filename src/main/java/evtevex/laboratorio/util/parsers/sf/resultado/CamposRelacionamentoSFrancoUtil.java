/*
 * Wraps the parsing of an SFranco exam so callers get null instead of an exception. A null lab
 * code, or null or blank XML, gives null without parsing. Any exception thrown while parsing the
 * XML or building the fields is logged and also gives null.
 */
package evtevex.laboratorio.util.parsers.sf.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.sf.ExameSFranco;
import evtevex.util.logger.ErrorLogger;

public class CamposRelacionamentoSFrancoUtil {

    public static CamposImportacao carregarCamposAutomaticamente(String codigoLabExterno, String xmlExameLabExterno,
                                                                 String codigoExamePai, Integer codigoMaterialPai) {
        CamposImportacao campoRetorno;
        // Because of trim(), XML made only of whitespace counts as blank. The parent exam code and
        // material are not checked here and may be null.
        if (codigoLabExterno == null || xmlExameLabExterno == null || xmlExameLabExterno.trim().length() <= 0)
            campoRetorno = null;
        else {
            try {
                campoRetorno = new CamposImportacaoSFranco(new ExameSFranco(xmlExameLabExterno), codigoExamePai, codigoMaterialPai);
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(),
                        "CarregaCamposRelacionamentoSFranco: 70");
                campoRetorno = null;
            }
        }
        return campoRetorno;
    }

}
