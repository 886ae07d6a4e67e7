package evtevex.laboratorio.util.parsers.solucaov2;

import evtevex.laboratorio.util.parsers.db2.CamposRelacionamentoDBUtil;

/**
 * CamposRelacionamentoSolucaoUtil - Campos de relacionamentos para importacao
 * de XML
 *
 * @see evtevex.laboratorio.util.parsers.db2.CamposRelacionamentoDBUtil
 */
public class CamposRelacionamentoSolucaoUtil extends CamposRelacionamentoDBUtil {
    

}
