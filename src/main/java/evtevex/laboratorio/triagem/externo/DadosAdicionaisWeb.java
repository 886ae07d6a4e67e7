/*
 * Declares one method that fills a Registro for a company with web data, using per-key study rule
 * lists and a supplied Statement, and reports success.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.util.tabela.Registro;

import java.sql.Statement;
import java.util.List;
import java.util.Map;

public interface DadosAdicionaisWeb {

    public boolean carregaAdicionaisWeb(String empresa, Registro reg, Map<String, List<InfoComplementar>> registroEstudoRegras, Statement st);

}
