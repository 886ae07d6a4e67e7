package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.faturamento.BuscaRequisicoes;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.ExamesNaoFaturar;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.service.financeiro.FaturaExamesService;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    protected final JPanel panelDireitoExames = new JPanel();
    private final JPanel panelDireitoObs = new JPanel(new GridBagLayout());
    private final JTextArea textObs = new JTextArea();
    private final JButton buttonOpcoes = new JButton("Op\u00e7\u00f5es \u25bc");
    protected final JButton buttonFechar = new JButton("Fechar");
    protected final JButton buttonSalvar = new JButton("Salvar");
    protected final JButton buttonCancelar = new JButton("Cancelar");
    private final JButton buttonImprimir = new JButton("Imprimir \u25bc");
    private final JButton buttonEletronico = new JButton("Eletr\u00f4nico");
    protected final JButton buttonNovo = new JButton("Novo");
    protected final JButton buttonFaturar = new JButton("Faturar");
    private final TTextField txtDataInicio = new TTextField(10, 4);
    private final TTextField txtDataFim = new TTextField(10, 4);
    private final TTextField txtHoraInicio = new TTextField(5, 6);
    private final TTextField txtHoraFim = new TTextField(5, 6);
    private final TTextField txtVencimento = new TTextField(10, 4);
    private final JButton buttonDataInicio = new JButton();
    private final JCheckBox checkConferidas = ComponenteFactory.novoJCheckBox("Apenas conferidas", '\0', null,
            "<html>Pesquisa apenas as requisi\u00e7\u00f5es que j\u00e1<br>estejam com as guias conferidas</html>");
    private final JCheckBox checkComResultado = ComponenteFactory.novoJCheckBox("Apenas com resultado", '\0', null,
            "<html>Pesquisa apenas as requisi\u00e7\u00f5es que j\u00e1<br>foram realizadas e que estejam com situa\u00e7\u00e3o (de todos os exames) acima de 'conferidas'</html>");
    /**
     * These filter conditions are built once, when the form is created, from the current
     * Variaveis.filialPadrao. Paciente instead spans every filial returned by buscaFiliaisFatura,
     * and Estação has no condition.
     */
    private final CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas",
            "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos",
            "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemEstacao = new CheckItemFiltro("Esta\u00e7\u00e3o", "Filtrar",
            "Filtrando esta\u00e7\u00f5es", "");
    private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Conv\u00eanio", "Filtrar",
            "Filtrando conv\u00eanios", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores",
            "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemGrupo = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos",
            "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemMedico = new CheckItemFiltro("M\u00e9dico", "Filtrar", "Filtrando m\u00e9dicos",
            "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
    private final CheckItemFiltro itemSituacao = new CheckItemFiltro("Situa\u00e7\u00e3o", "Filtrar",
            "Filtrando situa\u00e7\u00f5es", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSituacaoExames = new CheckItemFiltro("Situa\u00e7\u00e3o Exames", "Filtrar",
            "Filtrando situa\u00e7\u00f5es dos exames", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes",
            "fil_codigo in (" + buscaFiliaisFatura() + ")", new int[]{0, 1}, true);
    private final CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames",
            "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemUnidadeSaude = new CheckItemFiltro("Unidade de sa\u00fade", "Filtrar",
            "Filtrando unidade de sa\u00fade", "fil_codigo = " + Variaveis.filialPadrao, true);
    private final CheckItemFiltro itemEmpresa = new CheckItemFiltro("Empresa", "Filtrar", "Filtrando empresa",
            "fil_codigo = " + Variaveis.filialPadrao, true);
    private final JCheckBoxMenuItem itemCheckVerificarNaoConferidos = new JCheckBoxMenuItem("Verificar n\u00e3o conferidos");
    private final JCheckBoxMenuItem itemCheckExibirMarcadosNaoFaturar = new JCheckBoxMenuItem("Exibir exames para n\u00e3o faturar");
    private boolean imprimirAgrupada = false;

    private void pesquisaFaturamento() {
        boolean executarBusca = true;
        if (!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText())) {
            Funcoes.mensagem(this, "Data inválida para faturamento", 1);
            txtDataInicio.grabFocus();
            executarBusca = false;
        } else if ((!Funcoes.textoVazio(txtHoraInicio.getText()) && !Funcoes.verificaHora(txtHoraInicio.getText()))
                || (!Funcoes.textoVazio(txtHoraFim.getText()) && !Funcoes.verificaHora(txtHoraFim.getText()))) {
            Funcoes.mensagem(this, "Hora inválida para faturamento", 1);
            txtHoraInicio.grabFocus();
            executarBusca = false;
        } else if (!Funcoes.verificaData(txtVencimento.getText())) {
            Funcoes.mensagem(this, "Data inválida para vencimento", 1);
            txtVencimento.grabFocus();
            executarBusca = false;
        } else if (!itemConvenio.isSelected()
                || itemConvenio.isSelected() && (itemConvenio.getSelecionados(0) == null || itemConvenio.getSelecionados(0).length <= 0)) {
            Funcoes.mensagem(this, "Nenhum convênio foi selecionado", 1);
            executarBusca = false;
        } else {
            try {
                FaturaExamesService serviceFatura = new FaturaExamesService();
                String ordemFatura;
                String ordemFaturaAnterior = "";
                // Only neighbouring convênios are compared. This is enough because any mix of "S"
                // and non-"S" orders has a neighbouring pair where one side is "S", so the
                // selection must be all "S" or contain no "S" (assuming no empty order comes
                // back).
                for (String convenio : itemConvenio.getSelecionados()) {
                    ordemFatura = serviceFatura.getTipoOrdemFaturaConvenio(Conexao.getStatement(), Variaveis.filialPadrao, convenio);
                    if (validarOrdenacaoFatura(ordemFatura, ordemFaturaAnterior)) {
                        Funcoes.mensagem(this, "Convênios selecionados com ordenação de faturas diferentes.", 1);
                        executarBusca = false;
                        break;
                    }
                    ordemFaturaAnterior = ordemFatura;
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames (934)");
            }
        }
        if (executarBusca) {
            buttonFaturar.setEnabled(false);
            panelDireitoExames.removeAll();
            // The flag stays set until limpaCampos sets it back to false.
            Laboratorio.getInstancia().setInterromperInfoRequisicao(true);
            BuscaRequisicoes consulta =
                    new BuscaRequisicoes(
                            (Frame) getTopLevelAncestor(),
                            panelDireitoExames,
                            buttonFaturar,
                            true,
                            itemCheckVerificarNaoConferidos.isSelected(),
                            itemCheckExibirMarcadosNaoFaturar.isSelected());
            if (itemColeta.isSelected()) {
                consulta.setFiltroColeta(itemColeta.getSelecionados(0));
            }
            if (itemDestino.isSelected()) {
                consulta.setFiltroDestino(itemDestino.getSelecionados(0));
            }
            if (itemEstacao.isSelected()) {
                consulta.setFiltroEstacao(itemEstacao.getSelecionados(0));
            }
            if (itemConvenio.isSelected()) {
                consulta.setFiltroConvenio(itemConvenio.getSelecionados(0));
            }
            if (itemSetor.isSelected()) {
                consulta.setFiltroSetor(itemSetor.getSelecionados(0));
            }
            if (itemGrupo.isSelected()) {
                consulta.setFiltroGrupo(itemGrupo.getSelecionados(0));
            }
            if (itemMedico.isSelected()) {
                // The médico filter reads three columns (0, 1, 2), matching the column array given
                // to itemMedico.
                consulta.setFiltroMedicoConselho(itemMedico.getSelecionadosAvancado(0));
                consulta.setFiltroMedicoCrm(itemMedico.getSelecionadosAvancado(1));
                consulta.setFiltroMedicoUF(itemMedico.getSelecionadosAvancado(2));
            }
            if (itemSituacao.isSelected()) {
                consulta.setFiltroSituacao(itemSituacao.getSelecionados(0));
            }
            if (itemPaciente.isSelected()) {
                consulta.setFiltroPaciente(itemPaciente.getSelecionadosAvancado(0));
            }
            if (itemExame.isSelected()) {
                consulta.setFiltroExame(itemExame.getSelecionados(0));
            }
            if (itemUnidadeSaude.isSelected()) {
                consulta.setFiltroUnidadeSaude(itemUnidadeSaude.getSelecionados(0));
            }
            if (itemSituacaoExames.isSelected()) {
                consulta.setFiltroSituacaoExames(itemSituacaoExames.getSelecionados(0));
            }
            if (itemEmpresa.isSelected()) {
                consulta.setFiltroEmpresa(itemEmpresa.getSelecionados(0));
            }
            consulta.setDataInicio(txtDataInicio.getText());
            consulta.setDataFim(txtDataFim.getText());
            consulta.setHoraInicio(txtHoraInicio.getText());
            consulta.setHoraFim(txtHoraFim.getText());
            consulta.setApenasConferidas(checkConferidas.isSelected());
            consulta.setApenasComResultado(checkComResultado.isSelected());
            consulta.addThreadListener(this);
            // All filters and dates must be set before start, since the search then runs in its
            // own thread and reports back through this listener.
            consulta.start();
            // Only the first selected convênio decides grouped printing. This block only ever sets
            // imprimirAgrupada to true; it never clears it.
            if (itemConvenio.isSelected() && itemConvenio.getSelecionados(0).length > 0) {
                StringBuilder buf = new StringBuilder();
                buf.append("select b.con_codigo from convenios b ");
                buf.append("where b.fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and b.con_codigo = ");
                buf.append(itemConvenio.getSelecionados(0)[0]);
                buf.append(" and b.con_faturaagrupada = true ");
                Statement st = Conexao.getStatement();
                try {
                    ResultSet rs = Conexao.executeQuery(st, buf.toString());
                    if (rs.next()) {
                        imprimirAgrupada = true;
                    }
                } catch (Exception e) {
                    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames (934)");
                } finally {
                    Conexao.fecharStatement(st);
                }
            }
            // Mensagens de alerta ao usuário
            final String[] conv = itemConvenio.getSelecionados(0);
            final StringBuilder bui = new StringBuilder();
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_observ ");
            buf.append("       ,con_faturaeletronica ");
            buf.append("   from convenios ");
            buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
            buf.append("    and con_codigo in (");
            for (String c : conv) {
                if (bui.length() > 0) {
                    bui.append(", ");
                }
                bui.append(c);
            }
            buf.append(bui.toString());
            buf.append(")");
            Statement st = Conexao.getStatement();
            try {
                ResultSet rs = Conexao.executeQuery(st, buf);
                // Observações
                bui.setLength(0);
                while (rs.next()) {
                    if (!Funcoes.textoVazio(rs.getString("con_observ"))) {
                        bui.append(rs.getString("con_observ")).append("\n\n");
                    }
                }
            } catch (Exception e) {
                ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames: 934");
            } finally {
                Conexao.fecharStatement(st);
            }
            // Any observation shows the panel and starts chamaAtencao; limpaCampos stops it and
            // restores the title colour.
            if (bui.length() > 0) {
                textObs.setText(bui.toString());
                ScreenUtil.posicionaTextoTopo(textObs);
                panelDireitoObs.setVisible(true);
                chamaAtencao.start();
            } else {
                panelDireitoObs.setVisible(false);
            }
        }
    }

    /**
     * Returns true when two orders clash: the previous order is non-empty, the two differ, and one
     * of them is "S". For example "S" then "N" clashes, while "N" then "X" does not. The first
     * call always passes because the previous order starts as "".
     */
    private boolean validarOrdenacaoFatura(String ordemFatura, String ordemFaturaAnterior) {
        if (!Funcoes.textoVazio(ordemFaturaAnterior)
                && !ordemFatura.equals(ordemFaturaAnterior)
                && (ordemFatura.equals("S") || ordemFaturaAnterior.equals("S"))) {
            return true;
        }
        return false;
    }

    private void marcarExameParaNaoFaturar() {
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        // Only a selected row whose column 1 holds a DadosFaturamento is handled; any other row is
        // ignored.
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
            Statement st = Conexao.getStatement();
            SalvaDados salvar = new SalvaDados("examerequisicao", 2);
            salvar.adicionaCampo("fil_codigo", 2, false, true);
            salvar.adicionaCampo("req_codigo", 2, true, true);
            salvar.adicionaCampo("exa_codigo", 0, true, true);
            salvar.adicionaCampo("mco_codigo", 2, true, true);
            salvar.adicionaCampo("exr_naofaturar", 4, true, false);
            salvar.adicionaCampo("usr_codnaofaturar", 0, true, false);
            salvar.setValor("fil_codigo", dados.getCodigoFilial());
            salvar.setValor("req_codigo", dados.getRequisicao());
            try {
                boolean atualizarTotal = false;
                ExamesNaoFaturar examesNaoFaturar = ExamesNaoFaturar.getNovaInstancia(getTopLevelAncestor());
                examesNaoFaturar.setExames(String.valueOf(dados.getCodigoFilial()), dados.getExames());
                examesNaoFaturar.setVisible(true);
                if (!examesNaoFaturar.isOK()) {
                    // Cancelling the dialog returns before any write; the finally block still
                    // closes the statement taken above.
                    return;
                }
                ArrayList<DadosExameFaturamento> exames = examesNaoFaturar.getExamesDesmarcados();
                // Grava a marcação de cada exame da requisição e conta os que continuam faturados
                int contadorFaturar = 0;
                // Every exam of the requisition is written, not only the changed ones. Exams
                // returned by getExamesDesmarcados get exr_naofaturar = true and stop being
                // billed; all others are written with exr_naofaturar = false and are billed.
                for (int i = 0; i < dados.getExamesCount(); i++) {
                    DadosExameFaturamento auxExame = dados.getExame(i);
                    // An exam with a parent is stored under the parent's exam and material codes,
                    // so its row in examerequisicao is the parent's.
                    salvar.setValor("exa_codigo", auxExame.getExamePai() != null ? auxExame.getExamePai().getCodigo() : auxExame.getCodigoExame());
                    salvar.setValor("mco_codigo", auxExame.getExamePai() != null ? auxExame.getExamePai().getMaterial() : auxExame.getCodigoMaterial());
                    if (exames.contains(auxExame)) {
                        salvar.setValor("exr_naofaturar", true);
                        salvar.setValor("usr_codnaofaturar", Variaveis.login);
                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, salvar.getComando());
                        // The totals only need recalculating when an exam's billing flag actually
                        // flips; rewriting the same state leaves atualizarTotal false.
                        if (auxExame.getFaturar()) {
                            atualizarTotal = true;
                        }
                        auxExame.setMarcadoNaoFaturar(false);
                        auxExame.setFaturar(false);
                    } else {
                        salvar.setValor("exr_naofaturar", false);
                        salvar.setValor("usr_codnaofaturar", null);
                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, salvar.getComando());
                        if (!auxExame.getFaturar()) {
                            atualizarTotal = true;
                        }
                        auxExame.setMarcadoNaoFaturar(true);
                        auxExame.setFaturar(true);
                        contadorFaturar++;
                    }
                }
                // The requisition stays billed while at least one of its exams is billed. A
                // requisition with zero exams ends up not billed.
                dados.setFaturar(contadorFaturar > 0);
                if (atualizarTotal) {
                    Calculos.calculaTotalRequisicao(dados);
                    // The requisition total is recalculated first, then the table total from it,
                    // using the last row index (rowCount - 1).
                    Calculos.calculaTotal(st, linhas.getRowCount() - 1,
                            FuncoesGerais.pegaTabela(panelDireitoExames), linhas);
                }
                // All writes are archived together only after every exam and the totals succeed;
                // any failure discards them in the catch.
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                try {
                    // A failure while discarding is swallowed so the original exception is the one
                    // reported.
                    Conexao.anulaSQL();
                } catch (Exception e) {
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (858)");
                ex.printStackTrace();
            } finally {
                Conexao.fecharStatement(st);
            }
        }
    }

    public void controlaCampos() {
        // Fields can only be edited in status 2 and while no search is running; once the fatura is
        // saved the filters and dates stay locked.
        final boolean habilita = (status == 2 && !executandoBusca);
        itemColeta.setEnabled(habilita && !faturaSalva);
        itemDestino.setEnabled(habilita && !faturaSalva);
        itemEstacao.setEnabled(habilita && !faturaSalva);
        itemConvenio.setEnabled(habilita && !faturaSalva);
        itemSetor.setEnabled(habilita && !faturaSalva);
        itemGrupo.setEnabled(habilita && !faturaSalva);
        itemMedico.setEnabled(habilita && !faturaSalva);
        itemSituacao.setEnabled(habilita && !faturaSalva);
        itemPaciente.setEnabled(habilita && !faturaSalva);
        itemExame.setEnabled(habilita && !faturaSalva);
        itemUnidadeSaude.setEnabled(habilita && !faturaSalva);
        itemEmpresa.setEnabled(habilita && !faturaSalva);
        itemSituacaoExames.setEnabled(habilita && !faturaSalva);
        // Guia replication needs exactly one selected patient, or several when
        // ACESSO_PERMITIR_VARIOS_PACIENTES is granted; with no patient selection it stays off.
        itemReplicarGuia.setEnabled(habilita && itemPaciente.getSelecionadosAvancado() != null
                && (itemPaciente.getSelecionadosAvancado().length == 1
                        || itemPaciente.getSelecionadosAvancado().length > 1
                                && Acesso.getAcesso(ACESSO_PERMITIR_VARIOS_PACIENTES)));
        txtDataInicio.setEnabled(habilita && !faturaSalva);
        txtDataFim.setEnabled(habilita && !faturaSalva);
        txtHoraInicio.setEnabled(habilita && !faturaSalva);
        txtHoraFim.setEnabled(habilita && !faturaSalva);
        txtVencimento.setEnabled(habilita && !faturaSalva);
        buttonDataFim.setEnabled(habilita && !faturaSalva);
        buttonDataInicio.setEnabled(habilita && !faturaSalva);
        buttonVencimento.setEnabled(habilita && !faturaSalva);
        checkConferidas.setEnabled(habilita && !faturaSalva);
        checkComResultado.setEnabled(habilita && !faturaSalva);
        // Novo and Fechar are the inverse of editing (or available after saving), but always off
        // during a search.
        if (!executandoBusca) {
            buttonNovo.setEnabled(!habilita || faturaSalva);
            buttonFechar.setEnabled(!habilita || faturaSalva);
        } else {
            buttonNovo.setEnabled(false);
            buttonFechar.setEnabled(false);
        }
        // Saving needs rows in the table and codigoFatura <= 0; limpaCampos resets it to -1.
        buttonSalvar.setEnabled(habilita && !faturaSalva && !faturaConferida
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0
                && codigoFatura <= 0);
        buttonCancelar.setEnabled(habilita && !faturaSalva);
        // Printing and electronic export ignore faturaSalva, so they remain usable after the
        // fatura is saved.
        buttonImprimir.setEnabled(habilita
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0);
        buttonEletronico.setEnabled(habilita
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0);
        buttonOpcoes.setEnabled(habilita && !faturaSalva);
        buttonFaturar.setEnabled(habilita && !faturaSalva);
        itemImprimirNota.setEnabled(habilita && !notaFiscalAssociada);
    }

    private void limpaCampos() {
        // Undoes the interruption flag set when a search starts.
        Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
        codigoFatura = -1;
        faturaSalva = false;
        itemColeta.clear();
        itemDestino.clear();
        itemEstacao.clear();
        // A convênio filter with a fixed query keeps its selection across Novo.
        if (itemConvenio.getConsultaFixa() == null) {
            itemConvenio.clear();
        }
        itemSetor.clear();
        itemGrupo.clear();
        itemMedico.clear();
        itemSituacao.clear();
        itemPaciente.clear();
        itemExame.clear();
        itemUnidadeSaude.clear();
        itemEmpresa.clear();
        txtDataInicio.clear();
        txtDataFim.clear();
        txtHoraInicio.clear();
        txtHoraFim.clear();
        txtVencimento.clear();
        itemSituacaoExames.clear();
        faturaConferida = false;
        faturaSalva = false;
        notaFiscalAssociada = false;
        chamaAtencao.stop();
        titledObs.setTitleColor(foregroundObs);
        panelDireitoObs.setVisible(false);
        // The dates are prefilled only when both convênio dates are known; otherwise they stay
        // blank.
        if (dataInicialConvenios != null && dataFinalConvenios != null) {
            txtDataInicio.setText(Funcoes.formataData("dd/MM/yyyy", dataInicialConvenios));
            txtDataFim.setText(Funcoes.formataData("dd/MM/yyyy", dataFinalConvenios));
        }
        panelDireitoExames.removeAll();
        panelDireitoExames.repaint();
    }
}
