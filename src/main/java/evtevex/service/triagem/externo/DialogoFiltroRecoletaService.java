/*
 * Runs the recollection filter search through the DAO and rewrites each row's req_data as a
 * dd/MM/yyyy string before returning that same list.
 */
package evtevex.service.triagem.externo;

import evtevex.model.dao.triagem.externo.DialogoFiltroRecoletaDao;
import evtevex.model.vo.triagem.externo.DialogoFiltroRecoletaVO;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.text.ParseException;
import java.util.ArrayList;

public class DialogoFiltroRecoletaService {
    
    private final DialogoFiltroRecoletaDao dao = new DialogoFiltroRecoletaDao();
    
    public ArrayList<Registro> pesquisarRequisicoesEmRecoleta(DialogoFiltroRecoletaVO vo) {
        ArrayList<Registro> resultadoPesquisa = dao.pesquisarRequisicoesEmRecoleta(vo);
        for(Registro reg : resultadoPesquisa) {
            try {
                // If req_data cannot be parsed the ParseException is swallowed, so that row keeps
                // its original value and the loop moves on.
                reg.setValor("req_data",  Funcoes.formataData("dd/MM/yyyy", reg.getDate("req_data")));
            } catch (ParseException e) {
            }
        }
        return resultadoPesquisa;
    }

}
