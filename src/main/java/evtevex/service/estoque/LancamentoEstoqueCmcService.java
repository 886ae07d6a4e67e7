/*
 * Gives callers access to the stock movement records kept by LancamentoEstoqueCmcDao, with every
 * real call handed to that dao. Reads return the entry quantity and total entry value of a
 * material in a filial, the current record, a record set by code and the last costs. Two update
 * methods pass a date and a unit value to the dao for the total balance or for all cells. Insert
 * sets the record code from codigo; the single-key get, getVO, load, loadVO and pesquisaVO return
 * null, and delete and gravaAutoCopiaSemCommit do nothing.
 */
package evtevex.service.estoque;

import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.estoque.almoxarifado.DadosUltimosCustos;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.estoque.LancamentoEstoqueCmcBean;
import evtevex.model.dao.estoque.LancamentoEstoqueCmcDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class LancamentoEstoqueCmcService extends AbstractThreadService {

    private final int CASAS_MAIOR = 4;
    private final RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();

    public LancamentoEstoqueCmcService() {
        this.dao = new LancamentoEstoqueCmcDao();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // Uses the dao through its base type, with no cast, and ignores codigo and filiais.
        this.dao.update(bean, filialPadrao);
    }

    public Double getQuantidadeEntradas(String codigoFilial, String codigoMaterial) throws SQLException {
        // The Double comes from the dao unchanged; this layer adds no default for a material with
        // no entries.
        return ((LancamentoEstoqueCmcDao) this.dao).getQuantidadeEntradas(codigoFilial, codigoMaterial);
    }

    public Double getValorTotalEntradas(String codigoFilial, String codigoMaterial) throws SQLException {
        return ((LancamentoEstoqueCmcDao) this.dao).getValorTotalEntradas(codigoFilial, codigoMaterial);
    }

    public LancamentoEstoqueCmcBean getCmcAtual(String codigoFilial, String codigoMaterial) throws ThreadDaoException {
        return ((LancamentoEstoqueCmcDao) this.dao).getCmcAtual(codigoFilial, codigoMaterial);
    }

    public int atualizaSaldoTotalCMC(String codigoFilial, String codigoMaterial, Date data, Double valorUnitario) throws SQLException {
        // Passes the date and unit value straight through and returns the dao's int result
        // unchanged.
        return ((LancamentoEstoqueCmcDao) this.dao).atualizaSaldoTotalCMC(codigoFilial, codigoMaterial, data, valorUnitario);
    }

    public int atualizaTodasCelulasCMC(String codigoFilial, String codigoMaterial, Date data, Double valorUnitario) throws SQLException {
        // Same arguments as atualizaSaldoTotalCMC, but handed to the dao's method for all cells.
        return ((LancamentoEstoqueCmcDao) this.dao).atualizaTodasCelulasCMC(codigoFilial, codigoMaterial, data, valorUnitario);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // For a LancamentoEstoqueCmcBean the code is parsed from codigo.toString(): a null codigo
        // throws NullPointerException and a non-numeric one throws NumberFormatException. Beans of
        // other types are inserted without setting a code.
        if (bean instanceof LancamentoEstoqueCmcBean) {
            LancamentoEstoqueCmcBean lanctcmc = (LancamentoEstoqueCmcBean) bean;
            lanctcmc.setCodigo(Integer.parseInt(codigo.toString()));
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

    /**
     * Returns a Set from the dao rather than a single bean, which is why it is not an override of
     * get.
     */
    public Set get(String codigoFilial, String codigo) throws Exception {
        return ((LancamentoEstoqueCmcDao) this.dao).getBean(codigoFilial, codigo);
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

    public ArrayList<DadosUltimosCustos> getUltimosCustos(String filial, String material, int quantidade) throws SQLException {
        // quantidade is passed to the dao unchanged; this layer applies no limit or default.
        return ((LancamentoEstoqueCmcDao) this.dao).getUltimosCustos(filial, material, quantidade);
    }
}
