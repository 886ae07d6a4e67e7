/*
 * Loads requisicaoestoque records by filial and ree_codigo. The single-code variants fall back to
 * Variaveis.filialPadrao. The bean form is filled with its materials through
 * RequisicaoEstoqueMaterialService; the VO form is returned without them. The class can also find
 * the TransfEstoqueBean whose ree_codigo points to a requisição, filling in its materials and
 * lancamentos. Every lookup returns an object only when exactly one row matches.
 */
package evtevex.model.dao.estoque;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.estoque.RequisicaoEstoqueMaterialService;
import evtevex.service.estoque.TransfEstoqueLanctoEstoqueService;
import evtevex.service.estoque.TransfEstoqueMaterialService;

import java.util.Set;

public class RequisicaoEstoqueDao extends AbstractThreadDao {

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        // Uses Variaveis.filialPadrao as the filial, so a call to this method is the same as
        // getBean(Variaveis.filialPadrao, codigo).
        return this.getBean(Variaveis.filialPadrao, codigo);
    }

    public AbstractThreadBean getBean(String filial, String codigo) throws ThreadDaoException {
        Set lista = this.load(RequisicaoEstoqueBean.class, " where requisicaoestoque.fil_codigo = " + filial + " and requisicaoestoque.ree_codigo = " + codigo);
        if (lista != null && lista.size() == 1) {
            RequisicaoEstoqueBean bean = (RequisicaoEstoqueBean) lista.iterator().next();
            // Materials are loaded only after exactly one header row has matched, using the same
            // filial and codigo.
            bean.setMateriais(new RequisicaoEstoqueMaterialService().getMateriaisRequisicao(filial, codigo));
            return bean;
        } else {
            return null;
        }
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        // Uses Variaveis.filialPadrao as the filial, like getBean(String).
        return this.getVO(Variaveis.filialPadrao, codigo);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        Set lista = this.loadVO(RequisicaoEstoqueVO.class, " where requisicaoestoque.fil_codigo = " + filial + " and requisicaoestoque.ree_codigo = " + codigo);
        if (lista != null && lista.size() == 1) {
            return (RequisicaoEstoqueVO) lista.iterator().next();
        } else {
            return null;
        }
    }

    /**
     * Pega a transferência de estoque que foi feita através da requisição
     * @param filial filial
     * @param codigoRequisicao valor do código da requisição
     * @return TransfEstoqueBean contendo os materiais e lançamento da
     * transferência feita através da requisição passada
     * @throws ThreadDaoException
     */
    public TransfEstoqueBean getTransfEstoqueRequisicao(String filial, String codigoRequisicao) throws ThreadDaoException {
        // A TransfEstoqueDao runs the query because the row being looked up is a transfer, not a
        // requisição. The transfer is matched by its ree_codigo column.
        TransfEstoqueDao dao = new TransfEstoqueDao();
        Set lista = dao.load(TransfEstoqueBean.class, " where fil_codigo = " + filial + " and ree_codigo = " + codigoRequisicao);
        // Two or more transfers for the same requisição give null, the same result as none.
        if (lista != null && lista.size() == 1) {
            TransfEstoqueBean bean = (TransfEstoqueBean) lista.iterator().next();
            // The transfer's own codigo, not the requisição code, keys both the material lookup
            // and the lancamento lookup.
            bean.setMateriais(new TransfEstoqueMaterialService().getMateriaisTransferenciaEstoque(filial, bean.getCodigo().toString(), false));
            bean.setLancamentos(new TransfEstoqueLanctoEstoqueService().getLancamentoTransferencia(filial, bean.getCodigo().toString()));
            return bean;
        } else {
            return null;
        }
    }
}
