/*
 * Thin service for UEPS stock records, in which each working method passes its arguments straight
 * to LancamentoEstoqueUepsDao, installed by the constructor. The deprecated overrides return null
 * or do nothing. Only insert adds logic, setting the bean's code before the save.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.estoque.almoxarifado.DadosUltimosCustos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueUepsBean;
import evtevex.model.dao.estoque.LancamentoEstoqueUepsDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class LancamentoEstoqueUepsService extends AbstractThreadService {
    private final int CASAS_MAIOR = 4;
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    public LancamentoEstoqueUepsService() {
        this.dao = new LancamentoEstoqueUepsDao();
    }

    /**
     * Passes the quantity through unchanged; choosing the origin entries is left to the DAO.
     */
    public ArrayList<LancamentoEstoqueUepsBean> getLancamentosOrigem(String codigoFilial, Double quantidade, String codigoMaterial) throws ThreadDaoException {
        return ((LancamentoEstoqueUepsDao) dao).getLancamentosOrigem(codigoFilial, quantidade, codigoMaterial);
    }

    /**
     * codigo and filiais are ignored, and the bean is saved under filialPadrao.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        dao.update(bean, filialPadrao);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The code is parsed from codigo.toString(), so codigo must be an Integer or numeric text,
        // otherwise NumberFormatException is thrown. Other bean types are inserted with whatever
        // code they already hold.
        if (bean instanceof LancamentoEstoqueUepsBean) {
            ((LancamentoEstoqueUepsBean) bean).setCodigo(Integer.parseInt(codigo.toString()));
        }
        dao.insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Always returns null; callers use get(filial, codigo) instead.
     */
    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    /**
     * Returns the Set produced by getBean, not a single bean.
     */
    public Set get(String filial, String codigo) throws Exception {
        return ((LancamentoEstoqueUepsDao) dao).getBean(filial, codigo);
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    @Override
    @Deprecated
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Delegates to the DAO for the branch and material given.
     */
    public Integer getProximaCelula(String codigoFilial, String codigoMaterial) throws SQLException {
        return ((LancamentoEstoqueUepsDao) dao).getProximaCelula(codigoFilial, codigoMaterial);
    }

    /**
     * quantidade is passed to the DAO unchanged along with the branch and material.
     */
    public ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException {
        return ((LancamentoEstoqueUepsDao) dao).getUltimosCustos(filial, material, quantidade);
    }
}
