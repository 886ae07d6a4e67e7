/*
 * Declares how additional data is loaded: two overloads fill a Registro for a company and report
 * success, and a third returns complementary info for a lot and study through a supplied
 * Statement.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.laboratorio.triagem.externo.exportadores.InfoComplementar;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public interface DadosAdicionais {
    
    public static final String DADOS_ADICIONAIS = "dadosadicionais";

    boolean carregaAdicionais(String empresa, Registro reg);
    
    boolean carregaAdicionais(String empresa, Registro reg, boolean ver);
    
    public List<InfoComplementar> carregaAdicionais(String flcodigo, String codigoLote, String estudo, String estudoResultado, Statement st) throws NumberFormatException, SQLException;

}
