/*
 * Gives callers access to the stock movement records kept by LancamentoEstoquePepsDao, with every
 * real call handed to that dao. It returns the origin records for a quantity of a material, a
 * record set by code, the next cell and the last costs. Insert sets the record code from codigo,
 * and update passes the bean and filialPadrao straight through. The single-key get, getVO, load,
 * loadVO and pesquisaVO return null, and delete and gravaAutoCopiaSemCommit do nothing.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.estoque.almoxarifado.DadosUltimosCustos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoquePepsBean;
import evtevex.model.dao.estoque.LancamentoEstoquePepsDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;

public class LancamentoEstoquePepsService extends AbstractThreadService {

    private final int CASAS_MAIOR = 4;
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    public LancamentoEstoquePepsService() {
        this.dao = new LancamentoEstoquePepsDao();
    }

    public ArrayList<LancamentoEstoquePepsBean> getLancamentosOrigem(String codigoFilial, Double quantidade, String codigoMaterial) throws ThreadDaoException {
        // The quantity, filial and material go to the dao unchanged, and the list it builds is
        // returned as is.
        return ((LancamentoEstoquePepsDao) this.dao).getLancamentosOrigem(codigoFilial, quantidade, codigoMaterial);
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Uses the dao through its base type; codigo and filiais are ignored.
        this.dao.update(bean, filialPadrao);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // The code is parsed from codigo.toString() only for a LancamentoEstoquePepsBean: a null
        // codigo throws NullPointerException and a non-numeric one throws NumberFormatException.
        // Other bean types are inserted with no code set.
        if (bean instanceof LancamentoEstoquePepsBean) {
            LancamentoEstoquePepsBean lanctoPeps = (LancamentoEstoquePepsBean) bean;
            lanctoPeps.setCodigo(Integer.parseInt(codigo.toString()));
        }
        this.dao.insert(bean, filialPadrao);
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String codigoFilial, String filiais) throws Exception {
    }

    @Override
    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    public Set get(String codigoFilial, String codigo) throws Exception {
        // Returns a Set from the dao rather than one bean, so it stands beside the one-key get,
        // which returns null.
        return ((LancamentoEstoquePepsDao) this.dao).getBean(codigoFilial, codigo);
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
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String codigoFilial, String filiais) throws Exception {

    }

    public Integer getProximaCelula(String codigoFilial, String codigoMaterial) throws SQLException {
        // The Integer is returned as the dao gives it, with no default added here.
        return ((LancamentoEstoquePepsDao) this.dao).getProximaCelula(codigoFilial, codigoMaterial);
    }

    public ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException {
        // quantidade is passed through unchanged to the dao.
        return ((LancamentoEstoquePepsDao) this.dao).getUltimosCustos(filial, material, quantidade);
    }

}
