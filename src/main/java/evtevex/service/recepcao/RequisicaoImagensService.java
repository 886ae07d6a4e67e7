/*
 * Saves, removes and fetches a requisition's image entries through a RequisicaoImagensDao that
 * each method creates anew, so no state is kept between calls. Saving stamps every item with the
 * requisition code, then asks the DAO whether the item is already stored and inserts or updates it
 * to match. Removal stamps each item the same way and deletes it.
 */
package evtevex.service.recepcao;

import evtevex.model.dao.recepcao.RequisicaoImagensDao;
import evtevex.model.vo.recepcao.RequisicaoImagensVO;

import java.sql.SQLException;
import java.util.List;

public class RequisicaoImagensService {

    public void inserirRequisicaoImagem(List<RequisicaoImagensVO> listaRequisicao, String codigoRequisicao)throws SQLException {
	RequisicaoImagensDao dao = new RequisicaoImagensDao();
	for(RequisicaoImagensVO requisicaoImagensVO : listaRequisicao){
	    // The code is set before the existence check, so both the check and the write that follows
	    // see it on the item; the caller's objects are changed too.
	    requisicaoImagensVO.setCodigoRequisicao(codigoRequisicao);
	    // If the DAO throws for one item, the loop stops, and the earlier items have already been
	    // passed to the DAO.
	    if (!dao.requisicaoImagensCadastrado(requisicaoImagensVO)) {
		dao.inserirRequisicaoImagem(requisicaoImagensVO);
	    } else {
		dao.atualizarRequisicaoImagem(requisicaoImagensVO);
	    }
	}
    }
    
    public void excluirRequisicaoImagem(List<RequisicaoImagensVO> listaRequisicao, String codigoRequisicao)throws SQLException {
	RequisicaoImagensDao dao = new RequisicaoImagensDao();
	for(RequisicaoImagensVO requisicaoImagensVO : listaRequisicao){
	    requisicaoImagensVO.setCodigoRequisicao(codigoRequisicao);
	    dao.excluirRequisicaoImagem(requisicaoImagensVO);
	}
    }
    
    public List<RequisicaoImagensVO> buscaRequisicaoImagens(RequisicaoImagensVO requisicaoImagensVO) throws SQLException{
	RequisicaoImagensDao dao = new RequisicaoImagensDao();
	return dao.buscaRequisicaoImagens(requisicaoImagensVO);
    }

}
