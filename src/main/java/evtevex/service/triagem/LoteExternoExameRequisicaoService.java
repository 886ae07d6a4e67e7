/*
 * Service layer for external-lot exam request rows. The constructor installs a
 * LoteExternoExameRequisicaoDao in the inherited dao field. insert, update, delete and the
 * filtered load/loadVO hand their work to that dao once the bean has the expected type, while the
 * single-code lookups, the unfiltered loads and the search hook return null. The query helpers at
 * the end each create a fresh LoteExternoExameRequisicaoDao and forward their arguments unchanged,
 * running on Statement objects the caller supplies, so opening and closing those statements stays
 * with the caller.
 */
package evtevex.service.triagem;

import evtevex.laboratorio.util.parsers.alvaro.ExameAlvaro;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.triagem.LoteExternoExameRequisicaoBean;
import evtevex.model.dao.triagem.LoteExternoExameRequisicaoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.triagem.LoteExternoExameRequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Classe por onde são feitas as regras de negócio da tabela LoteExternoExameRequisicao
 */
public class LoteExternoExameRequisicaoService extends AbstractThreadService {

    @SuppressWarnings("rawtypes")
    public LoteExternoExameRequisicaoService() {
        super();
        // Every inherited CRUD and load call below goes through this dao, so it has to be set
        // before any of them runs.
        this.dao = new LoteExternoExameRequisicaoDao();
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        // Lookup by code always yields null here; filtered reads go through load(String) instead.
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        // A bean of any other type is skipped silently: no exception is thrown and nothing is
        // written; codigo and filiais are not used.
        if (bean instanceof LoteExternoExameRequisicaoBean) {

            this.dao.insert(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteExternoExameRequisicaoBean) {

            this.dao.update(bean, filialPadrao);

        }

    }

    @Override
    @SuppressWarnings("rawtypes")
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais)
            throws Exception {
        if (bean instanceof LoteExternoExameRequisicaoBean) {

            this.dao.delete(bean, filialPadrao);

        }

    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set load(String where) throws Exception {
        // The where text is handed to the dao unchanged, together with the bean class to load, so
        // its content alone decides which rows come back.
        return dao.load(LoteExternoExameRequisicaoBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set loadVO(String where) throws Exception {
        // Same forwarding as load(String), but with the VO class, so the dao is asked for value
        // objects instead of beans.
        return dao.loadVO(LoteExternoExameRequisicaoVO.class, where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
            String titulo, boolean mostrarCadastro) {
        return null;
    }

    public List<Registro> requisicaoEnviadaParaEvtevexWS(String requisicaoParam, String filialParam, boolean organizaEtiqueta, Statement st, Statement st2, String filialPadrao) throws Exception
    {
        // A new dao is built per call instead of using the inherited field, so this helper keeps
        // no state between calls and depends only on the given statements.
        LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
        return ler.requisicaoEnviadaParaEvtevexWS(requisicaoParam, filialParam, organizaEtiqueta, st, st2, filialPadrao);
    }

    /**
     * Metodo para recuperar uma lista de exames passados para o labratorio EVTEVEX para que o EVTEVEX os passem para o laboratorio externo
     * Alvaro.
     *
     * @param requisicaoParam
     * @param filialParam
     * @param organizaEtiqueta
     * @param st
     * @param st2
     * @param agruparGuiasInterface
     * @param filialPadrao
     * @return
     * @throws Exception
     */
    public List<Registro> requisicaoEnviadaParaAlvaro(String requisicaoParam, String filialParam, boolean organizaEtiqueta, Statement st, Statement st2, boolean agruparGuiasInterface, String filialPadrao) throws Exception
    {
        LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
        // Both statements and the grouping flag are passed straight through; the list returned is
        // whatever the dao builds from them.
        return ler.requisicaoEnviadaParaAlvaro(requisicaoParam, filialParam, organizaEtiqueta, st, st2, agruparGuiasInterface, filialPadrao);
    }

    /**
     * Metodo para recuperar a lista de exames da requisicao
     * enviados ao laboratorio externo no lote informado
     * @param laboratorioExterno
     * @param requisicao
     * @param filialDaRequisicao
     * @param lote
     * @param st
     * @param filialPadrao
     * @return
     * @throws Exception
     */
    public ArrayList<Registro> pegaExamesRequisicao(String laboratorioExterno, String requisicao, String filialDaRequisicao, String lote, Statement st, String filialPadrao) throws Exception
    {
        LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
        // Pure delegation: the lot, request and branch filters all reach the dao as given, running
        // on the caller's statement.
        return ler.pegaExamesRequisicao(laboratorioExterno, requisicao, filialDaRequisicao, lote, st, filialPadrao);
    }

    public ArrayList<Registro> pegaExamesEstornados(String laboratorioExterno, String requisicao, String filialDaRequisicao, String lote, ExameAlvaro exame, Statement st, String filialPadrao) throws Exception
    {
        LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
        // Same forwarding as pegaExamesRequisicao, with the ExameAlvaro item also passed on to the
        // dao.
        return ler.pegaExamesEstornados(laboratorioExterno, requisicao, filialDaRequisicao, lote, exame, st, filialPadrao);
    }

    /**
     * Static, so it can be called without a service instance; the Boolean comes straight from the
     * dao's retornaQuantidadeExameLabExterno, and only SQLException is declared.
     */
    public static Boolean validaExameLabExterno(String filialPadrao, String requisicao, String exame, String material, String filialExame, Statement st) throws SQLException
    {
        LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
        return ler.retornaQuantidadeExameLabExterno(filialPadrao, requisicao, exame, material, filialExame, st);
    }

	public ArrayList<Registro> verificaExamesMultiguia(Registro requisicao, String reqCodigo, String codLabExterno, String filial, String labExternoCod, Statement st) throws SQLException
	{
		LoteExternoExameRequisicaoDao ler = new LoteExternoExameRequisicaoDao();
		// The whole request Registro and both external-lab codes are forwarded unchanged to the
		// dao on the caller's statement.
		return ler.verificaExamesMultiguia(requisicao, reqCodigo, codLabExterno, filial, labExternoCod, st);
	}
}
