/*
 * Service layer for lab requisitions. It wraps a RequisicaoDao for insert, update, delete and
 * loading, runs many single-purpose updates and queries, builds the two search dialogs for picking
 * a requisition, and calls the IDS Saúde scheduling web service. The constructor stores the DAO in
 * the inherited dao field, and most later methods cast that field back to RequisicaoDao and
 * forward their arguments unchanged. The IDS methods build a new proxy on every call and point it
 * at the configured endpoint when one exists. They report failures to the user through message
 * dialogs, then return null or false instead of throwing.
 */
package evtevex.service.recepcao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.Requisicao;
import evtevex.laboratorio.resultados.IntegracaoIDSSaude;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.bean.recepcao.RequisicaoBean;
import evtevex.model.dao.recepcao.RequisicaoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.tabela.Registro;

import java.math.BigDecimal;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.tempuri.IDSIntLabProxy;
import org.tempuri.IDSIntLab___ConsultarAgendamentoExames;
import org.tempuri.IDSIntLab___ConsultarAgendamentoExamesResponse;
import org.tempuri.IDSIntLab___RecepcionarAgendamentoExames;
import org.tempuri.IDSIntLab___RecepcionarAgendamentoExamesResponse;

public class RequisicaoService extends AbstractThreadService {

    /**
     * Every RequisicaoDao cast below depends on this assignment; the cast would throw
     * ClassCastException if dao later held another type.
     */
    public RequisicaoService() {
        dao = new RequisicaoDao();
    }

    /**
     * Only RequisicaoBean instances are written; any other bean type, null included, is ignored
     * without error. The codigo and filialPadrao arguments are unused, and codFiliais is the only
     * extra value passed to the DAO.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String codFiliais, String filialPadrao) throws Exception {
        if (bean instanceof RequisicaoBean) {
            dao.insert(bean, codFiliais);
        }
    }

    /**
     * Uses the same type guard as insert: non-RequisicaoBean input, null included, is skipped
     * silently, and codFiliais is the only extra value forwarded.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigo, String codFiliais, String filialPadrao) throws Exception {
        if (bean instanceof RequisicaoBean) {
            dao.update(bean, codFiliais);
        }

    }

    /**
     * Guarded like insert and update, but this one forwards filialPadrao to the DAO and leaves
     * codigo and filiais unused.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof RequisicaoBean) {
            dao.delete(bean, filialPadrao);

        }

    }

    /**
     * Opens the generic search dialog over requisitions with ten columns, initial filter and sort
     * on the patient column, and a fixed SQL filter. The filter keeps only non-excluded
     * requisitions of the current default branch. The result is the record the dialog holds as
     * selected once setVisible returns.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        // When mostrarCadastro is true, the dialog also links to the requisition registration
        // screen, under the access module supplied by Requisicao.
        if (mostrarCadastro) {
            tela.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("paciente.nome", "Paciente", 0, "", 2, 0);
        tela.adicionaCampo("guia", "Guia", 0, "", 3, 0);
        tela.adicionaCampo("data", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 0);
        tela.adicionaCampo("medico.nome", "Médico", 0, "", 2, 0);
        tela.adicionaCampo("convenios.fantasia", "Convênio", 0, "", 2, 0);
        tela.adicionaCampo("matricula", "Matrícula", 0, "", 3, 0);
        tela.adicionaCampo("destino.descricao", "Destino", 0, "", 2, 0);
        tela.adicionaCampo("paciente.cpf", "CPF", 0, "", 3, 0);
        tela.adicionaCampo("paciente.dataNascimento", "Nascimento", FrmPesquisaService.TIPO_DATA, "", 3, 0);
        tela.setFiltroInicial("Paciente", 2);
        tela.setColunaOrdenacao("Paciente");
        tela.setService(this);
        // Variaveis.filialPadrao is read when the dialog is built and concatenated into the
        // filter, so the rows follow the branch that is active at that moment.
        tela.setFiltro(" not req_excluida and fil_codigo =  " + Variaveis.filialPadrao);
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Variant of pesquisaVO that titles the name column by branch type and adds a social name
     * column for one branch type. It also narrows the rows to requisitions that still have at
     * least one qualifying exam.
     */
    public AbstractThreadVO pesquisaRequisicoesAgendamentoVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Requisicao.getModuloAcesso(), "Cadastro de requisições");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("data", "Data", FrmPesquisaService.TIPO_DATA, "", 3, 75);
        // The column title follows the default branch type, compared case-insensitively: "A" gives
        // Empresa, "V" gives Animal, and anything else keeps Paciente. For example, type "v" shows
        // the column as Animal.
        String tipo = "Paciente";
        if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("A")) {
            tipo = "Empresa";
        } else if (Variaveis.tipoFilialPadrao.equalsIgnoreCase("V")) {
            tipo = "Animal";
        }
        tela.adicionaCampo("paciente.nome", tipo, 8, "", 2, 0);
        // Unlike the checks above, this comparison is case-sensitive, so only an uppercase "C"
        // adds the social name column.
        boolean filialAnalisesClinicas = Variaveis.tipoFilialPadrao.equals("C");
        if (filialAnalisesClinicas) {
            tela.adicionaCampo("paciente.nomesocial", "Nome Social", 8, "", 2, 0);
        }
        tela.adicionaCampo("guia", "Guia", 0, "", 3, 0);
        tela.adicionaCampo("medico.nome", "Médico", 0, "", 2, 0);
        tela.adicionaCampo("convenios.fantasia", "Convênio", 0, "", 2, 0);
        tela.adicionaCampo("matricula", "Matrícula", 0, "", 3, 0);
        tela.adicionaCampo("destino.descricao", "Destino", 0, "", 2, 0);
        tela.adicionaCampo("paciente.cpf", "CPF", 0, "", 3, 0);
        tela.adicionaCampo("paciente.dataNascimento", "Nascimento", FrmPesquisaService.TIPO_DATA, "", 3, 0);
        tela.setFiltroInicial("Paciente", 2);
        tela.setColunaOrdenacao("Paciente");
        tela.setService(this);
        // Correlated subquery: for each requisition row it counts the non-excluded exams in the
        // same branch whose situation is null, empty, or one of T, F and R. The row is kept only
        // when that count is above zero, so a requisition whose exams are all excluded or all in
        // other situations does not appear.
        StringBuilder buf = new StringBuilder();
        buf.append("     fil_codigo =  ").append(Variaveis.filialPadrao);
        buf.append(" and NOT req_excluida ");
        buf.append(" and (select COUNT(1) ");
        buf.append("        from examerequisicao exr ");
        buf.append("       where exr.fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append("         and exr.req_codigo = requisicao.req_codigo ");
        buf.append("         and NOT exr.exr_excluido ");
        buf.append("         and ((exr.exr_situacao IS NULL or exr.exr_situacao = '') or exr.exr_situacao IN ('"+"T"+"', '"+"F"+"', '"+"R"+"')) ");
        buf.append("     ) > 0 ");
        tela.setFiltro(buf.toString());
        tela.setExecutarAoAbrir(false);
        tela.setVisible(true);
        return tela.getRegistroSelecionado();
    }

    /**
     * Loads full beans through the static DAO helper, keyed by bean class and a caller-supplied
     * WHERE clause; loadVO below does the same for the VO type through the instance DAO.
     */
    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(RequisicaoBean.class, where);
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(RequisicaoVO.class, where);
    }

    @Deprecated
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set load() throws Exception {
        return null;
    }

    @Deprecated
    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    /**
     * Looks up one requisition from a map of key names to values, as RequisicaoDao interprets
     * them; getVO below does the same but returns the VO form.
     */
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoDao) dao).getBean(chaves);
    }

    public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((RequisicaoDao) dao).getVO(chaves);
    }

    /**
     * From here on, methods cast dao to RequisicaoDao and pass their arguments through unchanged.
     * Any SQLException from the DAO reaches the caller untouched.
     */
    public void atualizarSituacaoExamesSemResultadoAColetarSemCommit(String filial, String requisicao, String novaSituacao) throws SQLException {
        ((RequisicaoDao) dao).atualizarSituacaoExamesSemResultadoAColetarSemCommit(filial, requisicao, novaSituacao);
    }

    public void finalizarAgendamentoRequisicaoSemCommit(String filial, String requisicao, List<ExameRequisicaoVO> exameRequisicaoVOsAdendados, String usuario) throws SQLException {
        ((RequisicaoDao) dao).finalizarAgendamentoRequisicaoSemCommit(filial, requisicao, exameRequisicaoVOsAdendados, usuario);
    }

    public void atualizarSituacaoExamesSemResultadoFaltaMaterialSemCommit(String filial, String requisicao, String novaSituacao) throws SQLException {
        ((RequisicaoDao) dao).atualizarSituacaoExamesSemResultadoFaltaMaterialSemCommit(filial, requisicao, novaSituacao);
    }

    public void atualizarSituacaoExamesSemResultadoSemCommit(String filial, String requisicao, String novaSituacao) throws SQLException {
        ((RequisicaoDao) dao).atualizarSituacaoExamesSemResultadoSemCommit(filial, requisicao, novaSituacao);
    }

    public void marcarOrigemRequisicaoAgendamentoSemCommit(String filial, String requisicao, boolean agendamentoFinalizado) throws SQLException {
        ((RequisicaoDao) dao).marcarOrigemRequisicaoAgendamentoSemCommit(filial, requisicao, agendamentoFinalizado);
    }

    public void atualizaDatasAgendamentoFinalizadoSemCommit(String filial, String requisicao, Date dataOrigemAgendamento) throws SQLException {
        ((RequisicaoDao) dao).atualizaDatasAgendamentoFinalizadoSemCommit(filial, requisicao, dataOrigemAgendamento);
    }

    /**
     * First unlinks the given requisition from its scheduling, then unlinks every requisition code
     * that RecepcaoUtil.verificaMultiGuias reports for it. A null result means only the first call
     * is made. Each Integer code becomes a String because the DAO takes string codes. The cancel
     * variant below does not look up these related requisitions.
     */
    public void desvincularRequisicaoAgendamento(String filial, String codigoRequisicao) throws SQLException {
        ((RequisicaoDao) dao).desvincularRequisicaoAgendamento(filial, codigoRequisicao);
        Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(filial, codigoRequisicao);
        if (multiguias != null) {
            for (Integer requisicao : multiguias) {
                ((RequisicaoDao) dao).desvincularRequisicaoAgendamento(filial, requisicao.toString());
            }
        }
    }

    public void desvincularRequisicaoAgendamentoCancelar(String filial, String codigoRequisicao) throws SQLException {
        ((RequisicaoDao) dao).desvincularRequisicaoAgendamentoCancelamento(filial, codigoRequisicao);
    }

    public int getQuantidadeAgendamentos(String filial, String codigoRequisicao) throws SQLException {
        return ((RequisicaoDao) dao).getQuantidadeAgendamentos(filial, codigoRequisicao);
    }

    public int marcarRequisicaoExcluida(String filial, String codigoRequisicao) throws SQLException {
        return ((RequisicaoDao) dao).marcarRequisicaoExcluida(filial, codigoRequisicao);
    }

    public int marcarExamesRequisicaoExcluidos(String filial, String codigoRequisicao) throws SQLException {
        return ((RequisicaoDao) dao).marcarExamesRequisicaoExcluidos(filial, codigoRequisicao);
    }

    public void gravaMaiorDataEntregaSemCommit(RequisicaoVO requisicaoVO) throws SQLException {
        ((RequisicaoDao) dao).gravaMaiorDataEntregaSemCommit(requisicaoVO);
    }

    /**
     * Four overloads accept the material and branch codes as String or int and turn the int forms
     * into Strings by concatenation before the single DAO call, so 7 becomes "7". The exam code is
     * a String in every overload.
     */
    public BigDecimal valorExameCustoSimples(String codExame, String codMatCol, String codFilial) {
        return ((RequisicaoDao) dao).valorExameCustoSimples(codExame, codMatCol, codFilial);
    }

    public BigDecimal valorExameCustoSimples(String codExame, String codMatCol, int codFilial) {
        return ((RequisicaoDao) dao).valorExameCustoSimples(codExame, codMatCol, codFilial + "");
    }

    public BigDecimal valorExameCustoSimples(String codExame, int codMatCol, String codFilial) {
        return ((RequisicaoDao) dao).valorExameCustoSimples(codExame, codMatCol + "", codFilial);
    }

    public BigDecimal valorExameCustoSimples(String codExame, int codMatCol, int codFilial) {
        return ((RequisicaoDao) dao).valorExameCustoSimples(codExame, codMatCol + "", codFilial + "");
    }

    public int getCodigoConvenio(String filial, String codigoRequisicao) throws SQLException {
        return ((RequisicaoDao) dao).getCodigoConvenio(filial, codigoRequisicao);
    }

    public Integer getQuantidadeExames(String strFilial, String strRequisicao) throws Exception {
        return ((RequisicaoDao) dao).getQuantidadeExames(strFilial, strRequisicao);
    }

    public ArrayList<Registro> getExamesRequisicao(String strFilial, String strRequisicao) throws Exception {
        return ((RequisicaoDao) dao).getExamesRequisicao(strFilial, strRequisicao);
    }

    /**
     * Asks the IDS Saúde service for the scheduled exams behind an access key and transaction.
     * When the configured link is non-empty it replaces the proxy's endpoint; otherwise the proxy
     * keeps its own default. On any failure it shows a message and returns null, so callers only
     * need to test for null.
     */
    public IDSIntLab___ConsultarAgendamentoExamesResponse consultarAgendamentoIDS(String chave_acesso, String transacao) {
        IDSIntLabProxy proxy = new IDSIntLabProxy();

        String linkComunicacao = IntegracaoIDSSaude.getLinkComunicacaoIDS(ParametrosGerais.getConfiguracaoIntegracaoIDS());
        if (!Funcoes.textoVazio(linkComunicacao)) {
            proxy.setEndpoint(linkComunicacao);
        }

        // Both arguments are trimmed before sending, so a null key or transaction throws
        // NullPointerException here, outside the try block.
        IDSIntLab___ConsultarAgendamentoExames consultaAgendamento = new IDSIntLab___ConsultarAgendamentoExames(chave_acesso.trim(), transacao.trim());
        IDSIntLab___ConsultarAgendamentoExamesResponse responseConsultaAgendamento = null;
        try {
            responseConsultaAgendamento = proxy.consultarAgendamentoExames(consultaAgendamento);
        } catch (Exception ex) {
            // The exception is first written to an IDS error log. A failure while logging is
            // swallowed so the user still sees a message about the original error.
            String erro = ex.getMessage();
            try {
                Funcoes.geraLogErro(ex, "/ErrorIntegracaoIDS_");
            } catch (Exception ignore) {
            }

            // Network failures are recognised by class names in the message text: a message
            // containing java.net.UnknownHostException, for example, gets the fixed connection
            // message. Every other error shows its own message text.
            if (erro != null && (erro.contains("java.net.ConnectException") || erro.contains("java.net.SocketException") || erro.contains("java.net.UnknownHostException"))) {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possível se conectar ao agendamento do IDS Saúde.\nFavor entrar em contato com o suporte do IDS Saúde.", Funcoes.MENSAGEM_ERRO);
            } else {
                Funcoes.mensagem(Laboratorio.getInstancia(), "Problemas na consulta do agendamento do IDS Saúde.\n" + ex.getMessage(), Funcoes.MENSAGEM_ERRO);
            }
            return null;
        }

        // A null response with no exception means the schedule was not found, and it is shown as a
        // warning rather than an error.
        if (responseConsultaAgendamento == null) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Agendamento não encontrado.", Funcoes.MENSAGEM_AVISO);
            return null;
        } else {
            return responseConsultaAgendamento;
        }
    }

    public String[] buscaRequisicaoAgendamentoIDS(String codigoTransacao) throws SQLException {
        return ((RequisicaoDao) dao).buscaRequisicaoAgendamentoIDS(codigoTransacao);
    }

    /**
     * Tells IDS Saúde that the scheduled exams were received, stamping the request with the
     * current local date and time. Returns true only when the service confirms; every other reply
     * shows a warning and returns false.
     */
    public boolean recepcionarAgendamento(String chave_acesso, String transacao) {
        IDSIntLabProxy proxy = new IDSIntLabProxy();

        String linkComunicacao = IntegracaoIDSSaude.getLinkComunicacaoIDS(ParametrosGerais.getConfiguracaoIntegracaoIDS());
        if (!Funcoes.textoVazio(linkComunicacao)) {
            proxy.setEndpoint(linkComunicacao);
        }

        Calendar dataAtual = Calendar.getInstance();

        IDSIntLab___RecepcionarAgendamentoExames recepcionaAgendamento = new IDSIntLab___RecepcionarAgendamentoExames(chave_acesso, transacao, dataAtual);
        IDSIntLab___RecepcionarAgendamentoExamesResponse responseRecepcionaAgendamento = null;
        try {
            // Only RemoteException is caught here; runtime exceptions from the proxy reach the
            // caller.
            responseRecepcionaAgendamento = proxy.recepcionarAgendamentoExames(recepcionaAgendamento);
        } catch (RemoteException e) {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Não foi possivel recepionar agendamento: " + e.getMessage(), Funcoes.MENSAGEM_AVISO);
            return false;
        }
        String agendamento = responseRecepcionaAgendamento.getResult();
        // The reply is split on colons, and its second part, trimmed and compared ignoring case,
        // must read RECEPCIONADO. For example, "45: Recepcionado" passes, while "45" or
        // "Recepcionado" alone fails because the split yields fewer than two parts. A rejected
        // reply is shown to the user exactly as received.
        if (Funcoes.textoVazio(agendamento) || agendamento.split(":").length < 2 || !agendamento.split(":")[1].trim().equalsIgnoreCase("RECEPCIONADO")) {
            Funcoes.mensagem(Laboratorio.getInstancia(), agendamento, Funcoes.MENSAGEM_AVISO);
            return false;
        } else {
            Funcoes.mensagem(Laboratorio.getInstancia(), "Solicitação recepcionada com sucesso pelo IDS Sáude.", Funcoes.MENSAGEM_AVISO);
            return true;
        }

    }

    /**
     * Decides from the requisition's scheduling situation whether the requisition may be deleted.
     * "A" and "T" block deletion; any other value, including no situation found, allows it.
     */
    public boolean situacaoDoAgendamentoPermiteExclusaoDeRequisicao(String codigoRequisicao, String codigoFilial) {
        String tipo = ((RequisicaoDao) dao).buscaSituacaoDeAgendamento(codigoRequisicao, codigoFilial);
        // A switch on a null String throws NullPointerException, so a missing situation becomes
        // the empty string, falls to the default branch and returns true.
        tipo = tipo == null ? "" : tipo;
        switch (tipo) {
            case "A":
                return false;
            case "T":
                return false;
            default:
                return true;
        }
    }

    public void corrigirInformacoesDaIntegracaoHospital(String filial, String dataGuia, String guia, String matricula, String requisicao) throws SQLException {
        ((RequisicaoDao) dao).updateDadosGuiaEMatricula(filial, dataGuia, guia, matricula, requisicao);
    }

    public int getNumeroDeLotesParaARequisicao(String filial, String requisicao) throws SQLException {
        return ((RequisicaoDao) dao).getNumeroDeLotesPorRequisicao(filial, requisicao);
    }

    public void atualizarPeriodoGestacional(String codigoFilial, String codigoRequisicao, String periodoGestacional) throws SQLException {
        ((RequisicaoDao) dao).atualizarPeriodoGestacional(codigoFilial, codigoRequisicao, periodoGestacional);
    }

    public RequisicaoVO buscaPeriodoGestacional(String codigoFilial, String codigoRequisicao) throws SQLException {
        return ((RequisicaoDao) dao).buscaPeriodoGestacional(codigoFilial, codigoRequisicao);
    }

    public void atualizarDataSintoma(String codigoFilial, String codigoRequisicao, String dataSintoma) throws SQLException {
        ((RequisicaoDao) dao).atualizarDataSintoma(codigoFilial, codigoRequisicao, dataSintoma);
    }

    public void atualizarMunicipioResidencia(String codigoFilial, String codigoRequisicao, String municipioResidencia) throws SQLException {
        ((RequisicaoDao) dao).atualizarMunicipioResidencia(codigoFilial, codigoRequisicao, municipioResidencia);
    }

    public void atualizarApresentacaoSintoma(String codigoFilial, String codigoRequisicao, String apresentouSintoma) throws SQLException {
        ((RequisicaoDao) dao).atualizarApresentacaoSintoma(codigoFilial, codigoRequisicao, apresentouSintoma);
    }

    public void atualizarSenhaPainel(RequisicaoVO requisicao, String dataHoraEntrada, String dataHoraSolicitacao, String senha) throws SQLException {
        ((RequisicaoDao) dao).atualizarSenhaPainel(requisicao, dataHoraEntrada, dataHoraSolicitacao, senha);
    }

    public void atualizarSituacaoExamesSemResultadoSemCommit(AgendamentoBean agendamento, String novaSituacao) throws SQLException {
        ((RequisicaoDao) dao).atualizarSituacaoExamesSemResultadoSemCommit(agendamento, novaSituacao);
    }

    /**
     * The caller supplies the Statement; this wrapper neither opens nor closes it.
     */
    public void atualizarExameRequisicao(ExameRequisicaoVO exameRequisicaoVO, String situacaoFaltaMaterial, Statement stmt) throws SQLException {
        ((RequisicaoDao) dao).atualizarExameRequisicao(exameRequisicaoVO, situacaoFaltaMaterial, stmt);
    }

    public void atualizaRequisicaoTelaColeta(String filial, String requisicao) throws SQLException {
        ((RequisicaoDao) dao).atualizaRequisicaoTelaColeta(filial, requisicao);
    }

}
