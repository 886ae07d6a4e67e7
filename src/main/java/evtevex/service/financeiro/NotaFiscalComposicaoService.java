/*
 * Reads and inserts note composition records, creating a new NotaFiscalComposicaoDao for each call
 * instead of using the inherited dao field. Lookups are keyed by filial and note number, with the
 * one-key form filling in Variaveis.filialPadrao; inserts take the filial explicitly. The
 * inherited four-argument writes are empty, and getVO, the loads and the search return null.
 */
package evtevex.service.financeiro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.NotaFiscalComposicaoBean;
import evtevex.model.dao.financeiro.NotaFiscalComposicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.sql.SQLException;
import java.util.Set;

/**
 * Esta classe é responsável por fornecer métodos para manipular as informações
 * da COMPOSIÇÃO DA NOTA FISCAL, ou seja, quais os ítens que completam o
 * lançamento da nota fiscal (Ex: serviço e respectivos impostos).
 *
 */
public class NotaFiscalComposicaoService extends AbstractThreadService {

    public AbstractThreadBean get(String filial, String nrNota) throws Exception {
        // The false third argument is fixed here. A new DAO is built per call, so the service
        // holds no DAO between calls.
        return new NotaFiscalComposicaoDao().getBean(filial, nrNota, false);
    }

    @Override
    public AbstractThreadBean get(String nrNota) throws Exception {
        // Results depend on the filialPadrao value in effect when this is called.
        return get(Variaveis.filialPadrao, nrNota);
    }

    public void insert(AbstractThreadBean bean, String filial) throws SQLException {
        // A bean of another type fails the cast with ClassCastException, and a SQLException from
        // the DAO reaches the caller unchanged.
        new NotaFiscalComposicaoDao().insert((NotaFiscalComposicaoBean) bean, filial);
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object parametro, String username, String hostname) throws Exception {
    }

    @Override
    @Deprecated
    public AbstractThreadBean getVO(String nrNota) throws Exception {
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
    public AbstractThreadVO pesquisaVO(Object parent, AbstractThreadVO bean, String nomeOpcao, boolean mostrarPesquisa) {
        return null;
    }

}
