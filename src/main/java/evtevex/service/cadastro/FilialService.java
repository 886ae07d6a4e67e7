/*
 * Routes branch (filial) lookups and updates to a FilialDao created in the constructor, reaching
 * its branch-specific queries by casting the inherited dao field. It also opens FrmPesquisaService
 * dialogs for picking a branch, one of them narrowed by an access check and the logged branch's
 * CNPJ. It decides whether PDF results are generated from a branch's web-export settings, falling
 * back to its grouping data when the branch has no base type. desativarAutoCopia reloads
 * ParametrosGerais, removes one branch code from every copy list read there, and writes all the
 * lists back in a single UPDATE on the parametros table.
 */
package evtevex.service.cadastro;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.DadosExportaExames;
import evtevex.laboratorio.cadastro.Filial;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.model.AbstractThreadBean;
import evtevex.model.dao.cadastro.auxiliares.FilialDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.FilialAcessoROLVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import evtevex.util.sql.SalvaDadosException;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilialService extends AbstractThreadService {

    /**
     * Access key checked in pesquisaVOFilialDestino to decide whether destination branches with a
     * different CNPJ may be listed; parsing to long drops the leading zero, so Acesso.getAcesso
     * receives the numeric value.
     */
    private final long ACESSO_PERMITIR_TRANSFERIR_FILIAIS_CNPJ_DIFERENTE = Long.parseLong("0600401306");

    /**
     * Every method below that casts dao to FilialDao depends on this assignment; if dao were
     * replaced by another DAO type, those casts would throw ClassCastException.
     */
    public FilialService() {
        dao = new FilialDao();
    }

    @Override
    @Deprecated
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    /**
     * Looks the bean up by code alone through the DAO's generic getBean.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Only codigo reaches the DAO; the filial argument is not passed on, so this gives the same
     * result as get(codigo).
     */
    @Deprecated
    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    /**
     * Returns the DAO's VO for the code.
     */
    @Override
    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    /**
     * Like the deprecated get overload, only codigo is forwarded, so the result matches
     * getVO(codigo).
     */
    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((FilialDao) dao).getVO(codigo);
    }

    @Override
    @Deprecated
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    /**
     * Delegates with a null where clause, so it returns whatever load(String) returns.
     */
    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    @Deprecated
    public Set load(String where) throws Exception {
        return null;
    }

    /**
     * Passes a null where clause on to loadVO(String).
     */
    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    /**
     * FilialVO.class tells the DAO which VO type to build for each row it loads, with the where
     * text forwarded unchanged.
     */
    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(FilialVO.class, where);
    }

    @Override
    @Deprecated
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
    }

    /**
     * Arguments are forwarded in the same order; the DAO decides how the logged CNPJ and the
     * default branch restrict the destination.
     */
    public AbstractThreadVO getVOFilialDestino(String cnpjFilialLogada, String filialPadrao, String codigoFilialDestino) throws ThreadDaoException {
        return ((FilialDao) dao).getVOFilialDestino(cnpjFilialLogada, filialPadrao, codigoFilialDestino);
    }

    /**
     * Opens a branch search dialog and returns the chosen record, or whatever the dialog reports
     * when nothing is picked.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {

        // The dialog title is fixed here rather than built from the titulo parameter.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, "Pesquisando filiais", bean);

        // When requested, the dialog gets a shortcut to the branch registration screen, guarded by
        // the Filial module's access code.
        if (mostrarCadastro) {
            tela.setTelaCadastro(Filial.getModuloAcesso(), "Cadastro de filiais");
        }

        // The code and description columns; the numeric arguments are interpreted by
        // FrmPesquisaService.
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        // A bare true condition matches every row, so all branches can appear in this search.
        tela.setFiltro(" true ");

        // Starts filtering on the description column and orders by it.
        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        // The query is not run when the dialog opens; results appear only once the user searches.
        tela.setExecutarAoAbrir(false);
        // Hands this service to the dialog, which queries branches through it.
        tela.setService(this);
        tela.setVisible(true);

        // Read right after setVisible returns, so the result depends on the dialog having finished
        // its selection by then.
        return tela.getRegistroSelecionado();

    }

    /**
     * Same search dialog as pesquisaVO, but for choosing a destination branch; it runs immediately
     * and never lists the current default branch.
     */
    public AbstractThreadVO pesquisaVOFilialDestino(Object owner, AbstractThreadVO bean, String titulo, String cnpjFilialLogada, boolean mostrarCadastro) {
        // Unlike pesquisaVO, the caller's title is used.
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(Filial.getModuloAcesso(), "Cadastro de filiais");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        tela.setColunaOrdenacao("Descrição");
        // The list is filled as soon as the dialog opens, since the filter below already narrows
        // it.
        tela.setExecutarAoAbrir(true);

        // With the access granted, any branch other than the current one is a valid destination
        // regardless of CNPJ.
        if (Acesso.getAcesso(ACESSO_PERMITIR_TRANSFERIR_FILIAIS_CNPJ_DIFERENTE)) {
            // Variaveis.filialPadrao is concatenated as a number, so only the logged default
            // branch is excluded.
            tela.setFiltro("fil_codigo <> " + Variaveis.filialPadrao);

        } else {
            // Without the access, fil_cnpj must contain the logged CNPJ as a substring: with
            // cnpjFilialLogada "1234", a stored "001234000199" matches and "99887766" does not.
            // Single quotes are doubled so the value stays inside the SQL literal, and a null CNPJ
            // becomes the text "null" through String.valueOf.
            tela.setFiltro(" fil_cnpj like '%" + String.valueOf(cnpjFilialLogada).replace("'", "''") + "%' and fil_codigo <> " + Variaveis.filialPadrao);
        }

        tela.setService(this);

        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * Returns the code of the branch's purchasing manager as given by the DAO.
     */
    public String getCodigoResponsavelCompras(String filial) throws SQLException {
        return ((FilialDao) dao).getCodigoResponsavelCompras(filial);
    }

    /**
     * Returns the code of the branch's stock manager as given by the DAO.
     */
    public String getCodigoResponsavelEstoque(String filial) throws SQLException {
        return ((FilialDao) dao).getCodigoResponsavelEstoque(filial);
    }

    /**
     * Reuses the caller's Statement, so the query runs on the caller's connection; the DAO method
     * here is getCodigoLaboratorioExterno.
     */
    public Integer getCodigoLabExterno(int filial, Statement st) throws SQLException {
        return ((FilialDao) dao).getCodigoLaboratorioExterno(filial, st);
    }

    /**
     * Also runs on the caller's Statement, returning the external lab protocol for the branch.
     */
    public String getProtocoloLabExterno(int filial, Statement st) throws SQLException {
        return ((FilialDao) dao).getProtocoloLaboratorioExterno(filial, st);
    }

    /**
     * Returns the DAO's auxiliary VO for the branch code.
     */
    public FilialVOAux buscaFilial(String codigo) throws Exception {
        return ((FilialDao) dao).buscaFilial(codigo);
    }

    /**
     * Returns the exam-export configuration entries the DAO holds for the branch code.
     */
    public ArrayList<DadosExportaExames> buscaConfigExportacaoExames(String codigo) throws SQLException {
        return ((FilialDao) dao).buscaConfigExportacaoExames(codigo);
    }

    /**
     * Returns the web export integration setting as text.
     */
    public String buscaConfigIntegracaoExportaWeb(String codigo) throws SQLException {
        return ((FilialDao) dao).buscaConfigIntegracaoExportaWeb(codigo);
    }

    /**
     * Returns the certificate holder the DAO records for the branch code.
     */
    public String buscaResponsavelCertificado(String codigo) throws SQLException {
        return ((FilialDao) dao).buscaResponsavelCertificado(codigo);
    }

    /**
     * Runs on the caller's Statement; isGerarPdfResultado uses the same lookup.
     */
    public FilialVOAux getDadosExportaBaseWeb(Statement st, String codigoFilial) throws SQLException {
        return ((FilialDao) dao).getDadosExportaBaseWeb(st, codigoFilial);
    }

    /**
     * Export data for the branch, read through the caller's Statement.
     */
    public FilialVOAux getDadosExportacao(Statement st, String codigoFilial) throws SQLException {
        return ((FilialDao) dao).getDadosExportacao(st, codigoFilial);
    }

    /**
     * The raw cast requires the DAO to return an ArrayList; any other List implementation would
     * throw ClassCastException here.
     */
    public ArrayList<FilialVOAux> getListFilialVOExportaBaseWeb(String codigoFilial) throws SQLException {
        return (ArrayList) ((FilialDao) dao).getListFilialVOExportaBaseWeb(codigoFilial);
    }

    /**
     * Both getFilialExportaPDFWeb and getFilialExportaHtmlWeb take no branch argument; the DAO
     * decides which branch's setting is read.
     */
    public boolean getFilialExportaPDFWeb() throws SQLException {
        return ((FilialDao) dao).getFilialExportaPDFWeb();
    }

    public boolean getFilialExportaHtmlWeb() throws SQLException {
        return ((FilialDao) dao).getFilialExportaHtmlWeb();
    }

    /**
     * Result is webPdf and not webStandAlone, taken from the branch itself when it has a base
     * type, otherwise from its grouping. For example, a branch with tipoBase empty whose grouping
     * has webPdf true and webStandAlone false yields true.
     */
    public boolean isGerarPdfResultado(Statement st, String filial) throws SQLException {
        FilialVOAux filialVO = ((FilialDao) dao).getDadosExportaBaseWeb(st, filial);
        // Starts empty so that a branch VO that did not load also falls through to the grouping
        // lookup.
        String codigoBase = "";
        boolean retorno = false;
        if (Funcoes.carregouVO(filialVO)) {
            codigoBase = filialVO.getTipoBase();
            // A stand-alone web base disables PDF generation even when webPdf is set.
            retorno = (filialVO.isWebPdf() && !filialVO.isWebStandAlone());
        }
        // Reached when the branch did not load or loaded without a base type.
        if (Funcoes.textoVazio(codigoBase)) {
            filialVO = contemAgrupamento(st, filial);
            // If the grouping does not load either, retorno keeps its earlier value: false when
            // the branch did not load, or the branch's own flags when it loaded with an empty base
            // type.
            if (Funcoes.carregouVO(filialVO)) {
                retorno = (filialVO.isWebPdf() && !filialVO.isWebStandAlone());
            }
        }
        return retorno;
    }

    /**
     * Looks up the branch's grouping data through the caller's Statement; isGerarPdfResultado uses
     * it as the fallback source of the web flags.
     */
    public FilialVOAux contemAgrupamento(Statement st, String filial) throws SQLException {
        return ((FilialDao) dao).contemAgrupamento(st, filial);
    }

    /**
     * Returns true or throws; it never returns false, so callers only need to handle the
     * exception.
     */
    public boolean updateDadosDmed(String xml) throws SQLException {
        int qtde = ((FilialDao) dao).updateDadosDmed(xml);
        // Zero updated rows counts as failure.
        if (isAtualizou(qtde)) {
            return true;
        } else {
            throw new SQLException("Não foi possível atualizar a configuração do Dmed.");
        }
    }

    /**
     * Any positive row count means the update took effect.
     */
    private boolean isAtualizou(int qtde) {
        return qtde > 0;
    }

    /**
     * Removes codigoFilial from every automatic-copy list in the general parameters and saves all
     * of them in one UPDATE, so that branch stops receiving copies of any of these registers.
     */
    public void desativarAutoCopia(String codigoFilial) throws SQLException, SalvaDadosException {
        // Must run first: every ParametrosGerais getter below reads the state this call loads.
        ParametrosGerais.carregaParametros();
        // Each line follows the same pattern: the raw parameter, normalized by validaXML, read
        // under the filiais key by StringUtil.getValor, with the branch removed by
        // atualizaXmlCopia. A new copy type needs both a line here and a matching column below.
        String copiaBairros = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaBairro()), "filiais"), codigoFilial);
        String copiaColeta = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaColeta()), "filiais"), codigoFilial);
        String copiaDestino = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaDestino()), "filiais"), codigoFilial);
        String copiaFeriado = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaFeriado()), "filiais"), codigoFilial);
        String copiaTipoMaterial = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTipoMaterial()), "filiais"), codigoFilial);
        String copiaUnidadeMedida = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaUnidadeMedida()), "filiais"), codigoFilial);
        String copiaMaterial = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMaterial()), "filiais"), codigoFilial);
        String copiaEspecialidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaEspecialidade()), "filiais"), codigoFilial);
        String copiaMedico = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMedico()), "filiais"), codigoFilial);
        String copiaPrioridade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPrioridade()), "filiais"), codigoFilial);
        String copiaTabelaPreco = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTabelaPreco()), "filiais"), codigoFilial);
        String copiaConvenio = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaConvenio()), "filiais"), codigoFilial);
        String copiaPrincipioAtivo = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPrincipioAtivo()), "filiais"), codigoFilial);
        String copiaMedicamento = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMedicamento()), "filiais"), codigoFilial);
        String copiaSituacao = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaSituacao()), "filiais"), codigoFilial);
        String copiaSetor = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaSetor()), "filiais"), codigoFilial);
        String copiaMetodologia = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMetodologia()), "filiais"), codigoFilial);
        String copiaMaterialColeta = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMaterialColeta()), "filiais"), codigoFilial);
        String copiaRecipiente = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaRecipiente()), "filiais"), codigoFilial);
        String copiaHistorico = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaHistorico()), "filiais"), codigoFilial);
        String copiaGrupo = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaGrupo()), "filiais"), codigoFilial);
        String copiaPrazo = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPrazo()), "filiais"), codigoFilial);
        String copiaLayout = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaLayout()), "filiais"), codigoFilial);
        String copiaInterface = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaInterface()), "filiais"), codigoFilial);
        String copiaExame = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaExame()), "filiais"), codigoFilial);
        String copiaAgrupaFatura = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAgrupaFatura()), "filiais"), codigoFilial);
        String copiaAgrupaRequisicao = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAgrupaRequisicao()), "filiais"), codigoFilial);
        String copiaAgrupaSituacao = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAgrupaSituacao()), "filiais"), codigoFilial);
        String copiaBanco = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaBanco()), "filiais"), codigoFilial);
        String copiaAgencia = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAgencia()), "filiais"), codigoFilial);
        String copiaHistoricoPadrao = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaHistoricoPadrao()), "filiais"), codigoFilial);
        String copiaContas = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaContas()), "filiais"), codigoFilial);
        String copiaPlanoConta = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPlanoConta()), "filiais"), codigoFilial);
        String copiaCidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaCidade()), "filiais"), codigoFilial);
        String copiaPaciente = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPaciente()), "filiais"), codigoFilial);
        String copiaAcaoNaoConformidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAcaoNaoConformidade()), "filiais"), codigoFilial);
        String copiaAla = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaAla()), "filiais"), codigoFilial);
        String copiaBanhoMaria = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaBanhoMaria()), "filiais"), codigoFilial);
        String copiaCategoriaProdutoAlimentos = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaCategoriaProdutoAlimentos()), "filiais"), codigoFilial);
        String copiaCelulaEstoque = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaCelulaEstoque()), "filiais"), codigoFilial);
        String copiaCentroCusto = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaCentroCusto()), "filiais"), codigoFilial);
        String copiaEmbalagemProduto = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaEmbalagemProduto()), "filiais"), codigoFilial);
        String copiaEntidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaEntidade()), "filiais"), codigoFilial);
        String copiaEspecie = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaEspecie()), "filiais"), codigoFilial);
        String copiaFormaPagamento = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaFormaPagamento()), "filiais"), codigoFilial);
        String copiaEstante = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaEstante()), "filiais"), codigoFilial);
        String copiaGeladeira = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaGeladeira()), "filiais"), codigoFilial);
        String copiaIdentificadorLamina = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaIdentificadorLamina()), "filiais"), codigoFilial);
        String copiaLabExterno = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaLabExterno()), "filiais"), codigoFilial);
        String copiaMotivoAlteracao = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMotivoAlteracao()), "filiais"), codigoFilial);
        // Getter and column names differ here (MotivoDeContato vs par_copiamotivocontato), as they
        // do for forma de pagamento (par_copiaformapagto).
        String copiaMotivoContato = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMotivoDeContato()), "filiais"), codigoFilial);
        String copiaMotivoRecoleta = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMotivoRecoleta()), "filiais"), codigoFilial);
        String copiaMotivosCancelamentos = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaMotivoCancelamento()), "filiais"), codigoFilial);
        String copiaOrigemNaoConformidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaOrigemNaoConformidade()), "filiais"), codigoFilial);
        String copiaTipoNaoConformidade = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTipoNaoConformidade()), "filiais"), codigoFilial);
        String copiaOrigemPlanoCusto = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaOrigemPlanoCusto()), "filiais"), codigoFilial);
        String copiaPais = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaPais()), "filiais"), codigoFilial);
        String copiaProcedenciaNaoConform = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaProcedenciaNaoConformidade()), "filiais"), codigoFilial);
        String copiaProdutoAlimentos = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaProdutoAlimentos()), "filiais"), codigoFilial);
        String copiaRota = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaRota()), "filiais"), codigoFilial);
        String copiaSalaAtendimento = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaSalaAtendimento()), "filiais"), codigoFilial);
        String copiaSeries = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaSeries()), "filiais"), codigoFilial);
        String copiaServico = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaServico()), "filiais"), codigoFilial);
        String copiaTaxa = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTaxa()), "filiais"), codigoFilial);
        String copiaTipoMaterialColeta = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTipoMaterialColeta()), "filiais"), codigoFilial);
        String copiaUnidadeSaude = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaUnidadeSaude()), "filiais"), codigoFilial);
        String copiaTermoConsentimento = atualizaXmlCopia(StringUtil.getValor(validaXML(ParametrosGerais.getCopiaTermoConsentimento()), "filiais"), codigoFilial);

        // A single UPDATE on the parametros table carries every rebuilt list.
        SalvaDados salvar = new SalvaDados("parametros", SalvaDados.UPDATE);
        // Every copy column is added with the same flags and receives its rebuilt list, including
        // lists that ended up empty.
        salvar.adicionaCampo("par_copiaacaonaoconformidade", 0, true, false, copiaAcaoNaoConformidade);
        salvar.adicionaCampo("par_copiaagencia", 0, true, false, copiaAgencia);
        salvar.adicionaCampo("par_copiaagrupafatura", 0, true, false, copiaAgrupaFatura);
        salvar.adicionaCampo("par_copiaagruparequisicao", 0, true, false, copiaAgrupaRequisicao);
        salvar.adicionaCampo("par_copiaagrupasituacao", 0, true, false, copiaAgrupaSituacao);
        salvar.adicionaCampo("par_copiaala", 0, true, false, copiaAla);
        salvar.adicionaCampo("par_copiabairro", 0, true, false, copiaBairros);
        salvar.adicionaCampo("par_copiabanco", 0, true, false, copiaBanco);
        salvar.adicionaCampo("par_copiabanhomaria", 0, true, false, copiaBanhoMaria);
        salvar.adicionaCampo("par_copiacategoriaprodutoalimentos", 0, true, false, copiaCategoriaProdutoAlimentos);
        salvar.adicionaCampo("par_copiacelulaestoque", 0, true, false, copiaCelulaEstoque);
        salvar.adicionaCampo("par_copiacentrocusto", 0, true, false, copiaCentroCusto);
        salvar.adicionaCampo("par_copiacidade", 0, true, false, copiaCidade);
        salvar.adicionaCampo("par_copiacoleta", 0, true, false, copiaColeta);
        salvar.adicionaCampo("par_copiacontas", 0, true, false, copiaContas);
        salvar.adicionaCampo("par_copiaconvenio", 0, true, false, copiaConvenio);
        salvar.adicionaCampo("par_copiadestino", 0, true, false, copiaDestino);
        salvar.adicionaCampo("par_copiaembalagemproduto", 0, true, false, copiaEmbalagemProduto);
        salvar.adicionaCampo("par_copiaentidade", 0, true, false, copiaEntidade);
        salvar.adicionaCampo("par_copiaespecialidade", 0, true, false, copiaEspecialidade);
        salvar.adicionaCampo("par_copiaespecie", 0, true, false, copiaEspecie);
        salvar.adicionaCampo("par_copiaestante", 0, true, false, copiaEstante);
        salvar.adicionaCampo("par_copiaexame", 0, true, false, copiaExame);
        salvar.adicionaCampo("par_copiaferiado", 0, true, false, copiaFeriado);
        salvar.adicionaCampo("par_copiaformapagto", 0, true, false, copiaFormaPagamento);
        salvar.adicionaCampo("par_copiageladeira", 0, true, false, copiaGeladeira);
        salvar.adicionaCampo("par_copiagrupo", 0, true, false, copiaGrupo);
        salvar.adicionaCampo("par_copiahistorico", 0, true, false, copiaHistorico);
        salvar.adicionaCampo("par_copiahistoricopadrao", 0, true, false, copiaHistoricoPadrao);
        salvar.adicionaCampo("par_copiaidentificadorlamina", 0, true, false, copiaIdentificadorLamina);
        salvar.adicionaCampo("par_copiainterface", 0, true, false, copiaInterface);
        salvar.adicionaCampo("par_copialabexterno", 0, true, false, copiaLabExterno);
        salvar.adicionaCampo("par_copialayout", 0, true, false, copiaLayout);
        salvar.adicionaCampo("par_copiamaterial", 0, true, false, copiaMaterial);
        salvar.adicionaCampo("par_copiamaterialcoleta", 0, true, false, copiaMaterialColeta);
        salvar.adicionaCampo("par_copiamedicamento", 0, true, false, copiaMedicamento);
        salvar.adicionaCampo("par_copiamedico", 0, true, false, copiaMedico);
        salvar.adicionaCampo("par_copiametodologia", 0, true, false, copiaMetodologia);
        salvar.adicionaCampo("par_copiamotivoalteracao", 0, true, false, copiaMotivoAlteracao);
        salvar.adicionaCampo("par_copiamotivocontato", 0, true, false, copiaMotivoContato);
        salvar.adicionaCampo("par_copiamotivorecoleta", 0, true, false, copiaMotivoRecoleta);
        salvar.adicionaCampo("par_copiamotivoscancelamentos", 0, true, false, copiaMotivosCancelamentos);
        salvar.adicionaCampo("par_copiaorigemnaoconformidade", 0, true, false, copiaOrigemNaoConformidade);
        salvar.adicionaCampo("par_copiaorigemplanocusto", 0, true, false, copiaOrigemPlanoCusto);
        salvar.adicionaCampo("par_copiapaciente", 0, true, false, copiaPaciente);
        salvar.adicionaCampo("par_copiapais", 0, true, false, copiaPais);
        salvar.adicionaCampo("par_copiaplanoconta", 0, true, false, copiaPlanoConta);
        salvar.adicionaCampo("par_copiaprazo", 0, true, false, copiaPrazo);
        salvar.adicionaCampo("par_copiaprincipioativo", 0, true, false, copiaPrincipioAtivo);
        salvar.adicionaCampo("par_copiaprioridade", 0, true, false, copiaPrioridade);
        salvar.adicionaCampo("par_copiaprocedencianaoconform", 0, true, false, copiaProcedenciaNaoConform);
        salvar.adicionaCampo("par_copiaprodutoalimentos", 0, true, false, copiaProdutoAlimentos);
        salvar.adicionaCampo("par_copiarecipiente", 0, true, false, copiaRecipiente);
        salvar.adicionaCampo("par_copiarota", 0, true, false, copiaRota);
        salvar.adicionaCampo("par_copiasalaatendimento", 0, true, false, copiaSalaAtendimento);
        salvar.adicionaCampo("par_copiaseries", 0, true, false, copiaSeries);
        salvar.adicionaCampo("par_copiaservico", 0, true, false, copiaServico);
        salvar.adicionaCampo("par_copiasetor", 0, true, false, copiaSetor);
        salvar.adicionaCampo("par_copiasituacao", 0, true, false, copiaSituacao);
        salvar.adicionaCampo("par_copiatabelapreco", 0, true, false, copiaTabelaPreco);
        salvar.adicionaCampo("par_copiataxa", 0, true, false, copiaTaxa);
        salvar.adicionaCampo("par_copiatipomaterial", 0, true, false, copiaTipoMaterial);
        salvar.adicionaCampo("par_copiatipomaterialcoleta", 0, true, false, copiaTipoMaterialColeta);
        salvar.adicionaCampo("par_copiatiponaoconformidade", 0, true, false, copiaTipoNaoConformidade);
        salvar.adicionaCampo("par_copiaunidademedida", 0, true, false, copiaUnidadeMedida);
        salvar.adicionaCampo("par_copiaunidadesaude", 0, true, false, copiaUnidadeSaude);
        salvar.adicionaCampo("par_copiatermoconsentimento", 0, true, false, copiaTermoConsentimento);
        // lay_codigo is added with the flags reversed relative to the copy columns, taking its
        // value from the loaded parameters.
        salvar.adicionaCampo("lay_codigo", 0, false, true, ParametrosGerais.getLayCodigo());

        // Runs the built command on a statement from Conexao, passing the branch code along.
        Conexao.executeUpdate(codigoFilial, Conexao.getStatement(), salvar.getComando(), true);

    }

    /**
     * Turns any value Funcoes.textoVazio treats as empty into "", so getValor never receives those
     * values.
     */
    private String validaXML(String xml) {
        return Funcoes.textoVazio(xml) ? "" : xml;
    }

    // Remove a filial informada da lista de filiais de cópia e remonta o XML.
    private String atualizaXmlCopia(String xml, String codigoFilial) {
        // For "1,2,3" with codigoFilial "2" the result is "<filiais>1,3</filiais>"; for "2" it is
        // "<filiais></filiais>".
        if (!Funcoes.textoVazio(xml)) {
            StringBuilder xmlNovo = new StringBuilder();
            // Entries are split on commas with no trimming.
            String[] filiais = xml.split(",");
            for (int i = 0; i < filiais.length; i++) {
                // Compared whole and case-insensitively, so " 2" does not match "2".
                if (!filiais[i].equalsIgnoreCase(codigoFilial)) {
                    // A comma goes in only once something has been appended, so removing the first
                    // entry leaves no leading comma: "2,3" becomes "3".
                    if (!Funcoes.textoVazio(xmlNovo.toString()) && (i < filiais.length)) {
                        xmlNovo.append(",");
                    }
                    xmlNovo.append(filiais[i]);
                }
            }
            // The remaining codes are wrapped back in a filiais element.
            StringBuilder buf = new StringBuilder();
            buf.append("<filiais>");
            buf.append(xmlNovo);
            buf.append("</filiais>");
            return buf.toString();
        }
        // Empty input comes back unchanged and is not wrapped.
        return xml;
    }

    /**
     * Forwards to the DAO method spelled buscaDiasFraseAgendameneto, with the caller's Statement.
     */
    public List<DiaTituloFraseDTO> buscaFrasesDiaAgendamento(Statement st, int filial) throws SQLException{
     return ((FilialDao) dao).buscaDiasFraseAgendameneto(st,filial);
    }
    
     /**
      * Same as buscaFrasesDiaAgendamento, but reads the WhatsApp appointment phrases per day.
      */
     public List<DiaTituloFraseDTO> buscaFrasesWppDiaAgendamento(Statement st, int filial) throws SQLException{
     return ((FilialDao) dao).buscaDiasFraseWppAgendameneto(st,filial);
    }
    
    /**
     * Returns the ROL access entries for the branch through the caller's Statement.
     */
    public List<FilialAcessoROLVO> buscaListaAcessosFilialROL(Statement st, int filial) throws SQLException{
     return ((FilialDao) dao).buscaListaAcessosFilialROL(st,filial);  
    }
    
}
