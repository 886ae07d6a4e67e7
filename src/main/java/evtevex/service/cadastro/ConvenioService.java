/*
 * Front end for convenio records: it reads convenios and their quota, discount, billing and
 * integration settings through a ConvenioDao held in the inherited dao field, and opens a search
 * dialog listing the convenios of one branch. The constructor must set that dao, since nearly
 * every method casts it to ConvenioDao. The generic operations (get by code, insert, update,
 * delete, load with a where clause) are deprecated stubs that do nothing or return null; writes go
 * through the two-argument insert and delete instead. permiteAdicionarConvenio is the one method
 * with its own logic, checking a convenio's comma-separated list of forbidden branches.
 */
package evtevex.service.cadastro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Convenio;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaExameSituacaoBean;
import evtevex.model.bean.cadastro.convenio.ConvenioCotaUnidadeSaudeBean;
import evtevex.model.dao.cadastro.ConvenioDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConvenioService extends AbstractThreadService {

    public ConvenioService() {
        dao = new ConvenioDao();
    }

    /**
     * Deprecated no-op; delete(bean, filial) is the overload that reaches the dao.
     */
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    @Deprecated
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return null;
    }

    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((ConvenioDao) dao).getVO(filial, codigo);
    }

    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Returns null, because load(String) is a deprecated stub that returns null for any clause.
     */
    public Set load() throws Exception {
        return load(null);
    }

    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    /**
     * Passes a null where clause to the dao, so the filter applied depends on how
     * ConvenioDao.loadVO treats null.
     */
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ConvenioVO.class, where);
    }

    /**
     * These three load the quota bean types through the same dao, each filtered by the caller's
     * where clause.
     */
    public Set loadCotaExame(String where) throws Exception {
        return dao.load(ConvenioCotaExameBean.class, where);
    }

    public Set loadCotaUnidadeSaude(String where) throws Exception {
        return dao.load(ConvenioCotaUnidadeSaudeBean.class, where);
    }

    public Set loadCotaExameSituacao(String where) throws Exception {
        return dao.load(ConvenioCotaExameSituacaoBean.class, where);
    }

    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

    }

    /**
     * Restricts the search to the default branch held in Variaveis.filialPadrao.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return pesquisaVO(owner, bean, titulo, Variaveis.filialPadrao, mostrarCadastro);
    }

    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, String filial, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // When mostrarCadastro is set, links the dialog to the convenio registration screen; if
        // reading its access module throws NullPointerException, the link is still added with
        // module -1.
        try {
            if (mostrarCadastro) {
                tela.setTelaCadastro(Convenio.getModuloAcesso(), "Cadastro de Convênios");
            }
        } catch (NullPointerException npe) {
            tela.setTelaCadastro(-1L, "Cadastro de Convênios");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("fantasia", "Fantasia", 0, "", 2, 0);
        tela.setFiltroInicial("Fantasia", 2);
        tela.setColunaOrdenacao("Fantasia");
        // Lists only rows whose fil_codigo equals the filial text, which is concatenated directly
        // into the filter.
        tela.setFiltro("fil_codigo = " + filial);
        // The dialog opens without running the query; the initial filter is on the Fantasia
        // column, which is also the sort column.
        tela.setExecutarAoAbrir(false);
        tela.setService(this);
        tela.setVisible(true);
        // Returns whatever record the dialog reports as selected once setVisible has returned.
        return tela.getRegistroSelecionado();
    }

    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ConvenioDao) dao).getBean(chaves);
    }


    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ConvenioDao) dao).getVO(chaves);
    }


    public BigDecimal getPercentualMaximoDescontoUsuario(String filial, String codigoConvenio, String codigoUsuario) throws SQLException {
        return ((ConvenioDao) dao).getValorMaximoDescontoUsuario(filial, codigoConvenio, codigoUsuario);
    }


    public FaturamentoEletronico getProtocoloEletronico(String filial, String codigoConvenio) throws SQLException {
        return ((ConvenioDao) dao).getProtocoloEletronico(filial, codigoConvenio);
    }

    /**
     * Checks whether the convenios table has the con_permitirpesquisaapoio column, using a
     * statement obtained from Conexao for that call.
     */
    public boolean getPossuiCampoPermitirPesquisaApoio() {
        return DBUtil.campoExiste(Conexao.getStatement(), "convenios", "con_permitirpesquisaapoio");
    }


    /**
     * Função criada para retornar se na tabela conenio existe algum filial proibida
     * (para que seja possivel testar se o convenio pode ser inserido em uma requisicao
     * ou não
     *
     * @return true - caso seja possivel adicionar
     */
    public boolean permiteAdicionarConvenio(String codigoConvenio, String filial) {
        // Keys the lookup by fil_codigo and con_codigo, using the same filial that is then tested
        // against the forbidden list.
        Map<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("fil_codigo", filial);
        chaves.put("con_codigo", codigoConvenio);
        ConvenioVO convenioVO = null;
        // Any lookup failure is swallowed and leaves convenioVO null, which makes the method allow
        // the convenio.
        try {
            convenioVO = (ConvenioVO) getVO(chaves);
        } catch (Exception e) {
        }
        if (convenioVO != null && !Funcoes.textoVazio(convenioVO.getFiliaisProibidas())) {
            // Example: forbidden list "1, 3,x" with filial "3": "1" does not match, " 3" trims to
            // 3 and matches, so false is returned; "x" would be skipped as non-numeric. Comparing
            // as integers makes "03" equal "3". A non-numeric filial throws NumberFormatException
            // once a numeric entry is reached.
            String[] filiais = convenioVO.getFiliaisProibidas().split(",");
            for (String s : filiais) {
                if (Funcoes.isNumeric(s.trim())) {
                    if (Integer.parseInt(s.trim()) == Integer.parseInt(filial.trim())) {
                        return false;
                    }
                }
            }
        }
        // Also reached when the convenio is not found or its forbidden list is empty.
        return true;
    }

    /**
     * Passes straight to the dao with the given branch; unlike the deprecated overloads, these two
     * do write.
     */
    public void delete(AbstractThreadBean bean, String filial) throws ThreadDaoException {
        dao.delete(bean, filial);
    }

    public void insert(AbstractThreadBean bean, String filial) throws ThreadDaoException {
        dao.insert(bean, filial);
    }

    public boolean getConvenioUtilizaCotaExame(String filial, String codigo) throws SQLException {
        return ((ConvenioDao) dao).getConvenioUtilizaCotaExame(filial, codigo);
    }

    public String getTipoIntegracaoOperadoraSaude(String codigoFilial, String codigoConvenio) throws SQLException {
        // Opens its own statement and closes it after the query; the overload below uses the
        // caller's statement and leaves closing it to the caller.
        final Statement st = Conexao.getStatement();
        String tipoIntegracao = ((ConvenioDao) dao).getTipoIntegracaoOperadoraSaude(st, codigoFilial, codigoConvenio);
        DBUtil.fecharStatement(st);
        return tipoIntegracao;
    }

    public String getTipoIntegracaoOperadoraSaude(Statement st, String codigoFilial, String codigoConvenio) throws SQLException {
        return ((ConvenioDao) dao).getTipoIntegracaoOperadoraSaude(st, codigoFilial, codigoConvenio);
    }

    public String getXmlDoConvenio(String codigoFilial, String codigoConvenio) throws SQLException {
        return ((ConvenioDao) dao).getXmlDoConvenio(codigoFilial, codigoConvenio);
    }

    /**
     * The quota methods from here down only forward their arguments; counting and date rules are
     * applied by ConvenioDao, not here.
     */
    public List<ConvenioCotaExameBean> retornaConvenioCotaExame(int filial, int convenio, String tipoPolitica) throws Exception  {
        return ((ConvenioDao)dao).retornaConvenioCotaExame(filial,convenio,tipoPolitica);
    }

    public int retornaConvenioCotaExameQuantidade(Integer filial, int convenio, String tipoPolitica,String exame, Integer material) throws Exception {
        return ((ConvenioDao) dao).retornaConvenioCotaExameQuantidade( filial, convenio, tipoPolitica, exame, material);
    }

    public List<ConvenioCotaExameSituacaoBean> retornaConvenioCotaExameSituacao(int filial, String convenio, String tipoPolitica) throws Exception{
        return ((ConvenioDao) dao).retornaConvenioCotaExameSituacao(filial,convenio,tipoPolitica);
    }

    public int quantidadeRequisicaoPorPeriodoMes(int filial, int codigoConvenio, String exame, int material, boolean isConsiderarAgendamentoCota, Date data, Integer codigoRequisicao) throws Exception {
        return ((ConvenioDao) dao).quantidadeRequisicaoPorPeriodoMes(filial, codigoConvenio, exame, material , isConsiderarAgendamentoCota, data, codigoRequisicao);
    }

    public Date retornaDataHoraUltimoFaturamento(int filial, int codigoConvenio, String exame, int material) throws Exception {
        return ((ConvenioDao) dao).retornaDataHoraUltimoFaturamento(filial, codigoConvenio, exame ,material );
    }

    public int quantidadeRequisicaoPorDataFaturamento(int filial, int codigoConvenio, String exame, int material, boolean isConsiderarAgendamentoCota, Date data) throws Exception {
        return ((ConvenioDao) dao).quantidadeRequisicaoPorDataFaturamento(filial, codigoConvenio, exame, material, isConsiderarAgendamentoCota, data );
    }

    public Boolean isConsiderarAgendamentoCota(int filial, int codigoConvenio) throws Exception {
        return ((ConvenioDao) dao).isConsiderarAgendamentoCota(filial,codigoConvenio);
    }

    /**
     * The dao method called is getPercentualPagamentoMinimo, despite the different name here.
     */
    public Double retornaPercentualConvenio(Integer filial, Integer codigoConvenio) throws SQLException {
       return ((ConvenioDao)dao).getPercentualPagamentoMinimo(filial,codigoConvenio);
    }

    /**
     * This and getCodigoLabExterno use the caller's statement and do not close it.
     */
    public Integer retornaConvenioRequisicao(Integer filial, Integer requisicao, Statement st) throws SQLException {
        return ((ConvenioDao)dao).retornaConvenioRequisicao(filial,requisicao, st);

    }
    public Integer getCodigoLabExterno(int filial, Integer codigoConvenio, Statement st) throws SQLException {
        return ((ConvenioDao)dao).getCodigoLaboratorioExterno(filial,codigoConvenio, st);
    }
}
