package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.padroes.FrmCadPadraoBean;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.model.bean.recepcao.AgendamentoBean;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Agendamento extends FrmCadPadraoBean implements ActionListener, LabelDataAgendaListener, ComponentListener, AdjustmentListener, EstornoCaixaListener, CaixaListener {


    /**
     * The codes are parsed from text, so the leading zero is dropped. For example, "0200400120"
     * becomes 200400120.
     */
    private static final long ACESSO_MOVIMENTAR_CAIXA        = Long.parseLong("0200400120");
    private static final long ACESSO_ALTERAR_DESCONTO        = Long.parseLong("0200400121");
    private static final long ACESSO_ALTERAR_ACRESCIMO       = Long.parseLong("0200400122");
    private static final long ACESSO_ALTERAR_DATA_CAIXA      = Long.parseLong("0200400123");
    private static final long ACESSO_ALTERAR_CONTA_CAIXA     = Long.parseLong("0200400124");
    private static final long ACESSO_ESTORNAR_PAGAMENTO      = Long.parseLong("0200400125");
    private static final long ACESSO_MOVIMENTAR_SEM_PAGAMENTO = Long.parseLong("0200400126");
    private static final long ACESSO_ESTORNO_REPASSE_CAIXA   = Long.parseLong("0200400127");
    private static final long ACESSO_SALVAR_SEM_PAGADOR      = Long.parseLong("0200900115");


    /**
     * The caixa is built with this form as its listener.
     */
    private Caixa caixa = new Caixa(this);
    /**
     * This holds the last balance computed, set by getSaldo and mostrarCaixa.
     */
    private double saldo = 0.00;
    private DadosConvenios convenio;
    private DadosConvenios convenioRepasse = null;
    private boolean deviaGuiaRepasse = false;
    /**
     * This stays null until labels are printed from coletarAgendamento.
     */
    private Map<String, Integer> examesImpressos;




    private void atualizaDadosPagamentoRequisicao() {
        Statement st = Conexao.getStatement();
        StringBuilder buf = getSqlUpdate();

        try {
            Conexao.executeUpdate(getCodigoFilial(), st, buf.toString());
        }
        catch (SQLException e) {
            try{
                // On a failed update, anulaSQL runs before the message is shown. A failure inside
                // anulaSQL is reported on its own.
                Conexao.anulaSQL();
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "EntregaResultado (963)");
            }catch (Exception ex) {
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado (964)");
                }
            }
    }

    private StringBuilder getSqlUpdate() {
        StringBuilder buf = new StringBuilder("");
        buf.delete(0, buf.length());
        buf.append("update requisicao set ");
        buf.append("req_notacaixa = '");
        buf.append(StringUtil.textoDB(caixa.getObs()));
        buf.append("', req_totpago = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorRecebido())));
        buf.append(", req_total = ");
        // req_total is the subtotal plus the surcharge value minus the discount value. Each double
        // goes through String.valueOf before becoming a BigDecimal, so 5.5 stays 5.5 rather than
        // its binary expansion. Example: 100.00 + 5.50 - 10.00 gives 95.5.
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getSubTotal().add( new BigDecimal(String.valueOf(caixa.getValorAcrescimo()))).subtract(new BigDecimal(String.valueOf(caixa.getValorDesconto()))).doubleValue())));
        buf.append(", req_desconto = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getDesconto())));
        buf.append(", req_vlrdesconto = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorDesconto())));
        buf.append(", req_acrescimo = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getAcrescimo())));
        buf.append(", req_vlracrescimo = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorAcrescimo())));
        buf.append(", con_codrepasse = ");
        // With no repasse convênio selected, the column is set to SQL null.
        buf.append(caixa.getConvenioRepasseSelecionado() == null ? "null" : caixa.getConvenioRepasseSelecionado().getCodigo());
        buf.append(", req_vlrexames = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorExames())));
        buf.append(", req_vlrmateriais = ");
        buf.append(Funcoes.limpaDecimal(String.valueOf(caixa.getValorMateriais())));
        // When no repasse guide is owed, the current date and time and the logged user are stamped
        // as its receipt. When one is owed, both are cleared to null.
        if (!caixa.isDeveGuiaRepasse()) {
            buf.append(",req_deveguiaRepasse = false, ");
            buf.append("req_datarecebeuguiarepasse = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm:ss", new Date())).append("',");
            buf.append("usr_codguiarepasse = '").append(StringUtil.textoDB(Variaveis.login)).append("'");
        } else if (caixa.isDeveGuiaRepasse()) {
            buf.append(",req_deveguiaRepasse = true, ");
            buf.append("req_datarecebeuguiarepasse = null,");
            buf.append("usr_codguiarepasse = null");
        }
        buf.append(", req_guiarepasse = '").append(StringUtil.textoDB(caixa.getGuiaRepasse())).append("', ");
        buf.append("req_guiaprincipalrepasse = '").append(StringUtil.textoDB(caixa.getGuiaPrincipalRepasse())).append("', ");
        buf.append("req_matricularepasse = '").append(StringUtil.textoDB(caixa.getMatriculaRepasse())).append("', ");
        buf.append("req_nomeplanorepasse = '").append(StringUtil.textoDB(caixa.getPlanoRepasse())).append("', ");
        buf.append("req_validadeguiarepasse = ").append(caixa.getValidadeGuiaRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeGuiaRepasse()) + "'" : "null").append(", ");
        buf.append("req_validadecarteirarepasse = ").append(caixa.getValidadeCarteiraRepasse() != null ? "'" + Funcoes.formataData("MM/dd/yyyy", caixa.getValidadeCarteiraRepasse()) + "'" : "null");

        buf.append(" where fil_codigo = ");
        // A non-numeric filial code throws NumberFormatException here. This happens outside the
        // SQLException handler in atualizaDadosPagamentoRequisicao.
        buf.append(Integer.parseInt(getCodigoFilial()));
        buf.append(" and req_codigo = ");
        buf.append(caixa.getCodigoRequisicao());
        return buf;
    }


    private void validarSaldoDevedor(RequisicaoVO reqAux) {
        // The balance and the caixa values are cleared before the rows are read, so nothing
        // carries over from a previous requisição.
        saldo = 0.00;
        caixa.limpaValores();
        Statement st = Conexao.getStatement();
        try {
            StringBuilder buf = getConsultaSQL(reqAux);
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Without caixa access, the user is only warned once, at the first requisição in debt,
            // and no payment can be entered. With access, every requisição in debt is offered in
            // turn.
            if (!Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA)) {
                while (rs.next()) {
                    double saldo = getSaldo(rs);
                    if (saldo > 0) {
                        Funcoes.mensagem(this, "A requisição possui saldo devedor", 2, true);
                        break;
                    }
                }
            } else {
                while (rs.next()) {
                    double saldo = getSaldo(rs);
                    if (saldo > 0) {
                        int retorno = Funcoes.mensagem(this, "A requisição " + rs.getString("reqCodigo") + " está com saldo devedor. Deseja informar o pagamento?", 4, true);
                        // Only a return of 0 opens the caixa for that requisição. Any other answer
                        // skips it and moves on to the next row.
                        if (retorno == 0) {
                            informarDadosCaixa(rs, rs.getInt("reqCodigo"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(this, "Não foi possível validar Saldo Devedor.", e.getStackTrace());
        } finally {
            // The statement is closed even when validation fails.
            Conexao.fecharStatement(st);
        }
    }



        /**
         * This also overwrites the field saldo, not just the return value. Example: req_total
         * 150.00 and req_totpago 100.00 give 50.00, and anything above zero counts as debt.
         */
        private double getSaldo(ResultSet rs) throws SQLException {
            return saldo = rs.getDouble("req_total") - rs.getDouble("req_totpago");
        }

    /**
     * The query covers every code returned by verificaMultiGuias, not only reqAux. Left joins keep
     * a requisição even when its paciente, convênio, médico or destino row is absent.
     */
    private StringBuilder getConsultaSQL(RequisicaoVO reqAux) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Integer[] requisicoes = RecepcaoUtil.verificaMultiGuias(Variaveis.filialPadrao, reqAux.getCodigo().toString(), true);

        buf.append("select a.req_codigo as reqCodigo, d.pac_datanasc, d.fil_codigo as filialpaciente, d.pac_nome, d.pac_cpf, d.pac_datanasc, a.req_idade, a.req_anomes, a.req_total, a.req_totpago, ");
        buf.append("d.pac_sexo, b.con_fantasia, c.med_nome, a.req_notacaixa, a.req_desconto, a.req_vlrdesconto, d.pac_foto, a.req_obs, ");
        buf.append("a.req_avisarpaciente, a.req_dataentregaprev, a.req_horaentregaprev, a.pac_codigo, a.pac_codigo, a.req_deveguia, ");
        buf.append(" a.req_acrescimo, a.req_vlracrescimo, a.req_vlrexames, a.req_vlrmateriais, a.con_codigo, a.req_data, a.req_deveguia, ");
        buf.append("a.des_codigo, des.des_descricao, d.pac_imprimircarteira, d.pac_digital, ");
        buf.append("a.con_codrepasse, a.req_guiarepasse, a.req_matricularepasse, a.req_validadeguiarepasse,  ");
        buf.append("a.req_validadecarteirarepasse, a.req_guiaprincipalrepasse, coalesce(a.req_deveguiarepasse, false) as req_deveguiarepasse, a.req_nomeplanorepasse ");
        // These aliases are read by informarDadosCaixa. nomePagador falls back to the patient
        // name, and valorTotalTaxa falls back to 0.0.
        buf.append(" ,COALESCE(d.pac_nomepagador, d.pac_nome) as nomePagador, d.pac_cpfpagador as cpfPagador, COALESCE(a.req_totaltaxa, 0.0) as valorTotalTaxa ");

        buf.append(" from requisicao a ");

        buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        buf.append("left join medico c on a.fil_codigo = c.fil_codigo and a.med_conselho = c.med_conselho and a.med_crm = c.med_crm and a.med_uf = c.med_uf ");
        buf.append("left join destino des on a.fil_codigo = des.fil_codigo and a.des_codigo = des.des_codigo ");

        buf.append("where a.fil_codigo = ");
        buf.append(Integer.parseInt(Variaveis.filialPadrao));
        buf.append(" and req_codigo in ( ");

        for (int i = 0; i < requisicoes.length; i++) {
            if (i > 0) {
                buf.append(", ");
            }
            buf.append(requisicoes[i]);
        }

        buf.append(" )");

        return buf;
    }

    /**
     * The ResultSet must already be positioned on the requisição's row. Every field shown in the
     * caixa dialog is loaded from it before the dialog opens.
     */
    private void informarDadosCaixa(ResultSet rs, Integer codigoRequisicao) throws Exception {
        Statement st2 = Conexao.getStatement();
        Statement st3 = Conexao.getStatement();

        convenio = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codigo"));
        caixa.setFilial(Variaveis.filialPadrao);
        caixa.setTotalTaxa(new BigDecimal(rs.getDouble("valorTotalTaxa")));
        caixa.setObs(rs.getString("req_notacaixa"));
        // The value is checked as text first, so a null or empty column becomes 0.00 instead of
        // whatever getDouble would return.
        caixa.setPercentualDesconto(Funcoes.textoVazio(rs.getString("req_desconto")) ? 0.00 : rs.getDouble("req_desconto"));
        caixa.setValorDesconto(Funcoes.textoVazio(rs.getString("req_vlrdesconto")) ? 0.00 : rs.getDouble("req_vlrdesconto"));
        caixa.setPercentualAcrescimo(Funcoes.textoVazio(rs.getString("req_acrescimo")) ? 0.00 : rs.getDouble("req_acrescimo"));
        caixa.setValorAcrescimo(Funcoes.textoVazio(rs.getString("req_vlracrescimo")) ? 0.00 : rs.getDouble("req_vlracrescimo"));
        // The CPF on file for the payer is used only if it contains a digit. Otherwise the
        // patient's own CPF is used.
        caixa.setDadosPagador(rs.getInt("pac_codigo"), rs.getString("nomePagador"), Funcoes.temNumero(rs.getString("cpfPagador")) ? rs.getString("cpfPagador") : rs.getString("pac_cpf"));
        caixa.setDataRequisicao(rs.getDate("req_data"));
        caixa.setValorExames(rs.getDouble("req_vlrexames"));
        caixa.setValorMateriais(rs.getDouble("req_vlrmateriais"));
        caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
        caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
        caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
        caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
        caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
        caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
        caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
        caixa.setCodigoRequisicao(getCodigoFilial(), codigoRequisicao, true);
        caixa.posicionaFoco(1);
        caixa.setHabilitaAcrescimoPago(Acesso.getAcesso(ACESSO_ALTERAR_ACRESCIMO));
        caixa.setHabilitaDescontoPago(Acesso.getAcesso(ACESSO_ALTERAR_DESCONTO));
        caixa.setPermitirEstornoPagamento(Acesso.getAcesso(ACESSO_ESTORNAR_PAGAMENTO));
        caixa.setMovimentarCaixa(Acesso.getAcesso(ACESSO_MOVIMENTAR_CAIXA));
        caixa.setAlterarData(Acesso.getAcesso(ACESSO_ALTERAR_DATA_CAIXA));
        caixa.setAlterarConta(Acesso.getAcesso(ACESSO_ALTERAR_CONTA_CAIXA));
        caixa.setNaoMovimentarCaixaSemPagamento(Acesso.getAcesso(ACESSO_MOVIMENTAR_SEM_PAGAMENTO));
        caixa.setPermitirEstornarRepasseConvenio(Acesso.getAcesso(ACESSO_ESTORNO_REPASSE_CAIXA));
        // Payer data is required only when the general parameter asks for DMED payer data and the
        // user lacks ACESSO_SALVAR_SEM_PAGADOR.
        boolean exigir = ParametrosGerais.getExigirDadosPagadorDmed() ? !Acesso.getAcesso(ACESSO_SALVAR_SEM_PAGADOR) : false;
        caixa.setSalvarSemPagador(!exigir);

        caixa.setConveniosRepasse(ConvenioUtil.getConveniosRepasse(st2, st3, getCodigoFilial(), String.valueOf(convenio.getCodigo())));
        caixa.setDadosConvenio(convenio);
        // The repasse convênio is loaded and selected only when con_codrepasse is set on the
        // requisição.
        if (!DBUtil.campoNull(rs.getString("con_codrepasse"))) {
            convenioRepasse = ConvenioUtil.getDadosConvenios(getCodigoFilial(), rs.getInt("con_codrepasse"));
            caixa.setConvenioRepasseSelecionado(convenioRepasse);
        }

        // This keeps the flag as stored in the database before the dialog can change it.
        deviaGuiaRepasse = rs.getBoolean("req_deveguiarepasse");
        caixa.setGuiaPrincipalRepasse(rs.getString("req_guiaprincipalrepasse"));
        caixa.setGuiaRepasse(rs.getString("req_guiarepasse"));
        caixa.setMatriculaRepasse(rs.getString("req_matricularepasse"));
        caixa.setDeveGuiaRepasse(rs.getBoolean("req_deveguiarepasse"));
        caixa.setValidadeCarteiraRepasse(rs.getDate("req_validadecarteirarepasse"));
        caixa.setValidadeGuiaRepasse(rs.getDate("req_validadeguiarepasse"));
        caixa.setPlanoRepasse(rs.getString("req_nomeplanorepasse"));
        caixa.setCodigoRequisicao(getCodigoFilial(), codigoRequisicao, true);
        caixa.posicionaFoco(1);
        mostrarCaixa();
        controlaCampos();


    }

    /**
     * Nothing is written unless the dialog reports OK. With a repasse convênio selected, the
     * balance is treated as zero. The payment update runs before the web export and caixa value
     * updates.
     */
    private void mostrarCaixa() {
        MostraCaixa mostraCaixa = new MostraCaixa((Frame) this.getTopLevelAncestor(), caixa);
        mostraCaixa.setVisible(true);

        if (mostraCaixa.isOK()) {
            if (caixa.getConvenioRepasseSelecionado() != null) {
                saldo = 0.00;
            } else {
                saldo = caixa.getValorTotal() - caixa.getValorRecebido();
            }

            atualizaDadosPagamentoRequisicao();
            atualizaDadosExportaWeb();
            atualizaValoresCaixa();
        }
    }

    private String getCodigoFilial() {
        return Variaveis.filialPadrao;
    }

    /**
     * An empty list returns before any statement is taken.
     */
    private void atualizarDadosExameRequisicao(List<DadosAdicionais> dados) {
        if (dados.size() == 0) return;

        Statement statement = Conexao.getStatement();
        StringBuilder bui = new StringBuilder();

        for (DadosAdicionais dadosAdicionais : dados) {
            bui.delete(0, bui.length());

            // Empty fasting or diuresis times are written as SQL null rather than as empty
            // strings.
            String tempoJejum = Funcoes.textoVazio(dadosAdicionais.getTempoJejum()) ? "null" : " '" + StringUtil.textoDB(dadosAdicionais.getTempoJejum()) + "' ";
            String tempoDiurese = Funcoes.textoVazio(dadosAdicionais.getTempoDiurese()) ? "null" : " '" + StringUtil.textoDB(dadosAdicionais.getTempoDiurese()) + "' ";
            DadosExames dadoExame = dadosAdicionais.getDadosExames();


            bui.append(" update examerequisicao set exr_intervalojejum = ").append(tempoJejum);
            bui.append(" ,exr_tempodiurese = ").append(tempoDiurese);
            bui.append(" ,exr_volumediurese = ").append(dadosAdicionais.getValume());

            // The answer column is only touched when an answer is present, so an empty answer
            // keeps the stored one.
            if (!Funcoes.textoVazio(dadoExame.getRespostaPergunta())) {
                bui.append(" ,exr_resposta = '").append(StringUtil.textoDB(dadoExame.getRespostaPergunta())).append("' ");
            }

            bui.append(" where fil_codigo = ").append(dadosAdicionais.getFilial());
            bui.append(" \t\tand exa_codigo = '").append(StringUtil.textoDB(String.valueOf(dadosAdicionais.getExame()))).append("' ");
            bui.append(" \t\tand req_codigo = ").append(dadosAdicionais.getRequisicao());
            bui.append(" \t\tand mco_codigo = ").append(dadosAdicionais.getMaterialcoletado());

            // A failure on one exam is reported and the loop goes on with the remaining exams.
            try {
                Conexao.execute(Variaveis.filialPadrao, statement, bui);

            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, "Não foi possível atualizar exame", e.getStackTrace());
            }
        }
    }


    public void coletarAgendamento() {


        if (RepresentacaoAgendamento.agendamentoSelecionado == null) {
            Funcoes.mensagem(this, "Nenhum agendamento selecionado.", 2);
            return;
        }
        int resp;
        PanelAgendamento agenda = RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento();
        AgendamentoBean agendamento = RepresentacaoAgendamento.agendamentoSelecionado.getAgendamento();
        boolean ok = true;
        // Only situação "A" or "F" may be collected. Only the "F" path can stop the process before
        // label printing.
        if (agendamento.getSituacao().equalsIgnoreCase("A")) {
            coletarAgendamentoAberto(agendamento);
        } else if (agendamento.getSituacao().equalsIgnoreCase("F")) {
            ok = coletarAgendamentoFinalizado(agendamento);
        } else {
            Funcoes.mensagem(this, String.format("Situação do agendamento não é permitida!\nAgendamento se encontra em situação desconhecida [%s].", agendamento.getSituacao()), 2);
            return;
        }
        if (!ok) {
            return;
        }

        // The question about printing collection labels is asked only when this local parameter is
        // not true.
        if (!ParametrosLocais.isTrue("imprimirEtiquetaColetaAoColetarAgendamento")) {
            resp = Funcoes.mensagem(this, "Deseja imprimir as etiquetas de coleta?", 4, false);
            agenda.revalidate();

            if (resp == 0) {
                try {
                    RequisicaoVO requisicao = agendamento.getRequisicao();

                    // A new map is started for each label print, so earlier prints do not count
                    // here.
                    this.examesImpressos = new HashMap<String, Integer>();
                    imprimeEtiquetaAgendamento(requisicao);
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, "Não foi possível imprimir etiquetas de coleta.\n" + e.getMessage(), e.getStackTrace());
                }
            }
        }

        if (RepresentacaoAgendamento.agendamentoSelecionado != null) {

            RepresentacaoAgendamento.agendamentoSelecionado.montaRepresentacao();
        }
        RepresentacaoAgendamento.agendamentoSelecionado.getHorario().getPanelAgendamento().atualizaAgendamentos();
        // Automatic printing runs whether or not labels were printed above. It is told whether
        // every exam is in situação "F".
        impressaoAutomatica(agendamento.getRequisicao(), todosExamesFaltaMaterial(agendamento.getRequisicao()), true, false);
    }

    /**
     * An empty exam list also returns true, since a count of 0 equals a size of 0.
     */
    private boolean todosExamesFaltaMaterial(RequisicaoVO requisicaoVO) {
        int count = 0;

        for (ExameRequisicaoVO exameRequisicaoVO : requisicaoVO.getExames()) {
            if (exameRequisicaoVO.getSituacao().equalsIgnoreCase("F")) {
                count++;
            }
        }

        return count == requisicaoVO.getExames().size() ? true : false;
    }



}
