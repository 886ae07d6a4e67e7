/*
 * Provides a Swing screen that reverses the billing of one invoice (fatura) of the default branch.
 * Novo enters edit mode; Consultar refuses invoices that have notes and otherwise starts a
 * BuscaFatura thread that fills the right panel with the invoice's rows. Estornar calls salvar,
 * which checks the linked note, billing previews and commissions. It then either clears the
 * billing marks of each requisition exam and cancels the invoice, or, for a conferred invoice,
 * undoes the conference and its commission titles, committing or discarding the whole batch at the
 * end. status, executandoBusca and the loaded table decide which controls are enabled.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Pesquisas;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.BuscaFatura;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.model.bean.financeiro.FaturaNotaFiscalBean;
import evtevex.model.bean.financeiro.FaturaReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.financeiro.FaturaVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.financeiro.FaturaNotaFiscalService;
import evtevex.service.financeiro.FaturaReceberPagarService;
import evtevex.service.financeiro.FaturaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.SplashMensagem;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Implements ThreadFinalizadaListener so that objects it registers with can report when their work
 * starts and ends, which locks and unlocks the controls.
 */
public class EstornoFatura extends FrmPadrao implements ThreadFinalizadaListener {
    private JPanel panelEsquerdo = new JPanel(new GridBagLayout());
    private JPanel panelDireito = new JPanel(new BorderLayout());
    private JPanel panelDireitoExames = new JPanel();
    private JPanel panelDireitoLegenda = new JPanel();
    private JPanel panelBotoes = new JPanel(new BorderLayout());
    private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton buttonFechar = new JButton("Fechar");
    private JButton buttonEstornar = new JButton("Estornar");
    private JButton buttonCancelar = new JButton("Cancelar");
    private JButton buttonNovo = new JButton("Novo");
    private JButton buttonConsultar = new JButton("Consultar");
    private JLabel labelFatura = new JLabel("Fatura:");
    private TTextField txtFatura = new TTextField(8, TTextField.INTEIRO);
    private JButton buttonFatura = new JButton();
    /**
     * Set true between the start and end callbacks; while true, controlaCampos disables every
     * control, so no second search or reversal can start.
     */
    private boolean executandoBusca = false;
    /**
     * Screen mode: 1 is idle, with only Novo and Fechar usable, and 2 is editing an invoice; Novo
     * sets 2, and Cancelar or a confirmed Estornar sets it back to 1.
     */
    private int status = 1;
    /**
     * Search of the current invoice; it stays null until the first Consultar, and both the
     * Estornar handler and salvar read its conferred flag.
     */
    private BuscaFatura consulta;

    public EstornoFatura() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "EstornoFatura (46)");
        }
    }

    /**
     * Builds the layout, with the filter on the left, invoice rows and a legend in the centre and
     * action buttons at the bottom right, then sets the initial enabled state and wires each
     * button to its handler.
     */
    private void jbInit() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(this.panelEsquerdo, "West");
        this.add(this.panelBotoes, "South");
        this.add(this.panelDireito, "Center");
        this.panelEsquerdo.setPreferredSize(new Dimension(150, 100));
        this.panelDireito.add(this.panelDireitoExames, "Center");
        this.panelDireito.add(this.panelDireitoLegenda, "South");
        FuncoesGerais.montaLegenda(this.panelDireitoLegenda);
        Funcoes.criaBarraDescricao(this, "Estorno", "Estorno de faturamento", "financeiro/estorno_fatura.jpg");
        this.panelBotoes.add(this.panelBotoesE, "West");
        this.panelBotoes.add(this.panelBotoesD, "East");
        this.panelBotoesD.add(this.buttonNovo);
        this.panelBotoesD.add(this.buttonEstornar);
        this.panelBotoesD.add(this.buttonCancelar);
        this.panelBotoesD.add(this.buttonFechar);
        // The filter grid has three rows: label, code field and lookup button on row 0; Consultar
        // spanning all three columns on row 1; an empty stretching panel on row 2.
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridy = 0;
        cons.weightx = 1.0;
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        this.panelEsquerdo.add(this.labelFatura, cons);
        cons.gridx = 1;
        cons.anchor = GridBagConstraints.EAST;
        cons.weightx = 0.0;
        cons.fill = GridBagConstraints.NONE;
        this.txtFatura.setPreferredSize(new Dimension(70, 20));
        this.txtFatura.setMinimumSize(new Dimension(70, 20));
        this.panelEsquerdo.add(this.txtFatura, cons);
        cons.gridx = 2;
        this.buttonFatura.setPreferredSize(new Dimension(20, 20));
        this.buttonFatura.setMinimumSize(new Dimension(20, 20));
        this.panelEsquerdo.add(this.buttonFatura, cons);
        // fill is still NONE from the field's constraints and anchor is EAST, so Consultar keeps
        // its preferred size and sits at the right edge of the three merged columns.
        cons.gridx = 0;
        cons.gridy = 1;
        cons.gridwidth = 3;
        cons.anchor = GridBagConstraints.EAST;
        this.panelEsquerdo.add(this.buttonConsultar, cons);
        cons.gridy = 2;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.0;
        cons.weighty = 1.0;
        cons.gridwidth = 3;
        // This filler takes all spare vertical space (weighty 1.0), which keeps the filter
        // controls pinned to the top of the panel.
        this.panelEsquerdo.add(new JPanel(), cons);
        this.panelEsquerdo.setBorder(new TitledBorder("Filtro"));
        this.buttonFechar.setMnemonic('F');
        this.buttonConsultar.setMnemonic('t');
        this.buttonNovo.setMnemonic('N');
        this.buttonEstornar.setMnemonic('S');
        this.buttonCancelar.setMnemonic('C');
        Funcoes.imagemPesquisa(this.buttonFatura);
        this.buttonFatura.setFocusable(false);
        this.buttonConsultar.setMargin(new Insets(2, 2, 2, 2));
        // Runs before any invoice is loaded and with status 1, so at start only Novo and Fechar
        // are enabled.
        this.controlaCampos();
        this.buttonFechar.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                EstornoFatura.this.setVisible(false);
            }
        });
        this.buttonConsultar.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                EstornoFatura.this.pesquisaFaturamento();
                System.gc();
            }
        });
        this.buttonFatura.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                EstornoFatura.this.pesquisaFatura();
            }
        });
        // Novo clears the previous invoice before entering mode 2, so controlaCampos sees an empty
        // table and enables the code field, the lookup and Consultar.
        this.buttonNovo.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                EstornoFatura.this.limpaCampos();
                EstornoFatura.this.status = 2;
                EstornoFatura.this.controlaCampos();
                EstornoFatura.this.txtFatura.requestFocus();
            }
        });
        // Cancelar asks for confirmation first; only a YES answer discards the loaded invoice and
        // returns to mode 1.
        this.buttonCancelar.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                if (Funcoes.mensagem(EstornoFatura.this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    EstornoFatura.this.limpaCampos();
                    EstornoFatura.this.status = 1;
                    EstornoFatura.this.controlaCampos();
                    EstornoFatura.this.buttonNovo.requestFocus();
                }
            }
        });
        this.buttonEstornar.addActionListener(new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent e) {
                // Until a search has run there is no invoice state to read, so the click is
                // ignored.
                if (EstornoFatura.this.consulta == null) {
                    return;
                }
                System.gc();
                // The conferred flag only picks the wording of the question here; salvar reads it
                // again to choose which reversal to run.
                boolean conferida = EstornoFatura.this.consulta.getConferida();
                if (Funcoes.mensagem(EstornoFatura.this, conferida ? "Confirma o estorno da confer\u00eancia da fatura?" : "Confirmar o estorno da fatura?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
                    // The result of salvar is not checked: after a YES the screen is cleared and
                    // put back in mode 1 whether the reversal was committed, refused or failed.
                    EstornoFatura.this.salvar();
                    EstornoFatura.this.limpaCampos();
                    EstornoFatura.this.status = 1;
                    EstornoFatura.this.controlaCampos();
                    EstornoFatura.this.buttonNovo.requestFocus();
                }
                System.gc();
            }
        });
    }

    /**
     * Clearing the panel also removes the table that controlaCampos and salvar look up, so
     * afterwards both treat the screen as having no invoice loaded.
     */
    private void limpaCampos() {
        this.txtFatura.clear();
        this.panelDireitoExames.removeAll();
        this.panelDireitoExames.repaint();
    }

    /**
     * Derives every button's enabled state from status, executandoBusca and whether the exam
     * panel's table has rows. Example: status 2, no search running and an empty table enable the
     * field, lookup, Consultar and Cancelar, and disable Estornar, Novo and Fechar; once rows
     * arrive, the field, lookup and Consultar turn off and Estornar turns on.
     */
    private void controlaCampos() {
        boolean habilita = this.status == 2;
        // A null table counts as no invoice loaded.
        boolean faturaCarregada = FuncoesGerais.pegaTabela(this.panelDireitoExames) == null ? false : FuncoesGerais.pegaTabela(this.panelDireitoExames).getModel().getRowCount() > 0;
        this.txtFatura.setEnabled(habilita && !this.executandoBusca && !faturaCarregada);
        this.buttonFatura.setEnabled(habilita && !this.executandoBusca && !faturaCarregada);
        this.buttonConsultar.setEnabled(habilita && !this.executandoBusca && !faturaCarregada);
        this.buttonNovo.setEnabled(!habilita && !this.executandoBusca);
        this.buttonEstornar.setEnabled(habilita && !this.executandoBusca && faturaCarregada);
        this.buttonCancelar.setEnabled(habilita && !this.executandoBusca);
        this.buttonFechar.setEnabled(!habilita && !this.executandoBusca);
    }

    public static Long getModuloAcesso() {
        return Long.parseLong("0600200300");
    }

    /**
     * F2 while the invoice field has focus opens the same lookup as the magnifier button.
     */
    @Override
    public void pressioneiF2() {
        if (this.txtFatura.hasFocus()) {
            this.buttonFatura.doClick();
        }
    }

    /**
     * Validates the typed code and starts the background load of the invoice. The note check runs
     * first and stops the search when any note is associated; an error during that check is only
     * logged, and the method goes on to the numeric check.
     */
    private void pesquisaFaturamento() {
        Statement stNota = Conexao.getStatement();
        boolean notaImpressa = false;
        try {
            String nota = null;
            // An empty field skips the note check and leaves nota null, so the numeric test below
            // reports the missing code.
            if (!Funcoes.textoVazio(this.txtFatura.getText())) {
                nota = FuncoesGerais.validaNotaFiscalImpressa(stNota, Variaveis.filialPadrao, this.txtFatura.getText());
            }
            if (!Funcoes.textoVazio(nota)) {
                Funcoes.mensagem(this, "A fatura n\u00e3o poder\u00e1 ser estornada pois possui uma ou mais notas associadas.\nNota(s): [" + nota + "]", Funcoes.MENSAGEM_AVISO);
                notaImpressa = true;
            }
        }
        catch (Exception ex) {
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EstornoFatura: 208");
        }
        finally {
            // Closed in finally so the statement is released both after a found note and after an
            // error.
            Conexao.fecharStatement(stNota);
        }
        if (notaImpressa) {
            return;
        }
        if (!Funcoes.isNumeric(this.txtFatura.getText())) {
            Funcoes.mensagem(this, "C\u00f3digo da fatura n\u00e3o informado", Funcoes.MENSAGEM_ERRO);
            this.txtFatura.grabFocus();
            return;
        }
        // Consultar is switched off at once; BuscaFatura receives this button as well as the
        // panel, and the listener callbacks keep the other controls locked while it runs.
        this.buttonConsultar.setEnabled(false);
        this.panelDireitoExames.removeAll();
        this.panelDireitoExames.setLayout(null);
        // A new BuscaFatura is built on every search, replacing the one held in consulta.
        this.consulta = new BuscaFatura((Frame)this.getTopLevelAncestor(), this.panelDireitoExames, this.buttonConsultar, false, false, false, this);
        this.consulta.addThreadListener(this);
        this.consulta.setPararSeConferida(false);
        this.consulta.setCodigoFatura(this.txtFatura.getText());
        // The load runs on its own thread, so this method returns before the rows are in the
        // panel.
        this.consulta.start();
    }

    /**
     * When Pesquisas.fatura returns null the field keeps its text and only gets focus back.
     */
    private void pesquisaFatura() {
        Hashtable resultado = Pesquisas.fatura(this.getTopLevelAncestor());
        if (resultado != null) {
            this.txtFatura.setText(resultado.get("fat_codigo").toString());
        }
        this.txtFatura.requestFocus();
    }

    /**
     * Reverses the loaded invoice inside one SQL batch. Checks that can refuse the reversal (code,
     * rows, note situation, previews) run before any update and return false; the
     * manual-commission check runs after the updates, so a refusal there discards them through
     * anulaSQL. Returns false on an early refusal or an exception, and true otherwise, including
     * when the batch is discarded at the end.
     */
    private boolean salvar() {
        boolean retorno = true;
        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(this.panelDireitoExames);
        if (!Funcoes.isNumeric(this.txtFatura.getText())) {
            Funcoes.mensagem(this, "C\u00f3digo da fatura n\u00e3o informado.", Funcoes.MENSAGEM_ERRO);
            this.txtFatura.grabFocus();
            return false;
        }
        // A table whose only row is a DadosTotalGeral is treated as an invoice without
        // requisitions, the same as no table.
        if (modeloFatura == null || modeloFatura.getRowCount() == 1 && modeloFatura.getValueAt(0, 0) instanceof DadosTotalGeral) {
            Funcoes.mensagem(this, "N\u00e3o h\u00e1 requisi\u00e7\u00f5es na fatura selecionada.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        FaturaNotaFiscalBean notaFatura = null;
        try {
            notaFatura = new FaturaNotaFiscalService().getNotaFiscalFatura(Variaveis.filialPadrao, this.txtFatura.getText());
        }
        catch (Exception e) {
            // A lookup failure also stops the reversal, because the note situation cannot be
            // checked.
            Funcoes.mensagem(this, "N\u00e3o foi poss\u00edvel buscar informa\u00e7\u00f5es das notas fiscais.", Funcoes.MENSAGEM_AVISO);
            return false;
        }
        if (notaFatura != null) {
            NotaFiscalVO nota = notaFatura.getNotaFiscal();
            if (!nota.getSituacao().equalsIgnoreCase("E") && !nota.getSituacao().equalsIgnoreCase("C")) {
                StringBuilder msg = new StringBuilder();
                msg.append("A nota fiscal n\u00famero: ").append(nota.getNumero()).append(", s\u00e9rie: ").append(nota.getSerie().getCodigo()).append(" associada \u00e0 essa fatura\n");
                msg.append("est\u00e1 com a situa\u00e7\u00e3o: \"").append(Tipos.tipoSituacaoNotaFiscal(nota.getSituacao(), nota.getNumeroRps() != null)).append("\".\n");
                msg.append("Por favor, ").append(nota.getSituacao().equalsIgnoreCase("I") ? "CANCELE" : "ESTORNE").append(" a nota fiscal antes de estornar a fatura.");
                Funcoes.mensagem(this, msg.toString(), Funcoes.MENSAGEM_AVISO);
                return false;
            }
        }
        // This statement carries every update below and is closed in finally; the early returns at
        // the preview step also pass through finally, which hides the splash.
        Statement st = Conexao.getStatement();
        SplashMensagem splash = SplashMensagem.getInstancia(this);
        splash.addThreadListener(this);
        try {
            StringBuilder buf = new StringBuilder();
            // Set false by removerComissao or by the manual-commission check; it decides between
            // arquivaSQL and anulaSQL at the end.
            boolean podeCommitar = true;
            ArrayList<ReceberPagarVO> listaPreviasFaturamento = null;
            try {
                listaPreviasFaturamento = new FaturaReceberPagarService().getListaPreviasFaturamento(Variaveis.filialPadrao, this.txtFatura.getText());
            }
            catch (ThreadDaoException e) {
                ErrorLogger.mostraMensagem(this, "N\u00e3o foi poss\u00edvel carregar lista de pr\u00e9vias de recebimento do faturamento.\n" + e.getMessage(), e.getStackTrace());
                return false;
            }
            ReceberPagarService serviceRecPag = new ReceberPagarService();
            Date dataCancelamento = new Date();
            if (listaPreviasFaturamento != null) {
                // Only an explicit NO stops here; any other answer goes on and cancels every
                // preview with the current login and one shared timestamp.
                int resp = Funcoes.mensagem(this, "H\u00e1 pr\u00e9vias de faturamento geradas para a fatura.\nEstornar a fatura cancelar\u00e1 as pr\u00e9vias.\nDeseja estornar?", Funcoes.MENSAGEM_PERGUNTA);
                if (resp == JOptionPane.NO_OPTION) {
                    return false;
                }
                for (ReceberPagarVO recVo : listaPreviasFaturamento) {
                    serviceRecPag.cancelarReceberPagar(recVo.getFilial().getCodigo().toString(), recVo.getCodigo().toString(), dataCancelamento, Variaveis.login);
                }
            }
            // An unconferred invoice is reversed exam by exam and then marked cancelled; a
            // conferred one only has its conference and commissions undone, leaving the
            // requisitions untouched.
            if (!this.consulta.getConferida()) {
                String msg = "Aguarde, estornando as requisi\u00e7\u00f5es da fatura. ";
                splash.mostrar(msg);
                System.gc();
                // The loop stops one row short of the row count, so the last table row is never
                // read as DadosFaturamento.
                for (int i = 0; i < modeloFatura.getRowCount() - 1; ++i) {
                    DadosFaturamento dados = (DadosFaturamento)modeloFatura.getValueAt(i, 0);
                    // Progress is computed before row i is processed, so it shows the share
                    // already done: with 5 rows, i = 2 gives 2 * 100 / 5 = 40%, and integer
                    // division drops any fraction.
                    splash.setText(msg + i * 100 / modeloFatura.getRowCount() + "%");
                    for (int j = 0; j < dados.getExamesCount(); ++j) {
                        DadosExameFaturamento exame = dados.getExame(j);
                        // The buffer is reused for every statement and emptied first so no text
                        // from the previous exam remains.
                        buf.delete(0, buf.length());
                        buf.append("update examerequisicao set ");
                        // convenioRepasseFaturado decides which column pair is cleared for this
                        // requisition: the repasse date and user, or the ordinary billing date and
                        // user.
                        if (FuncoesGerais.convenioRepasseFaturado(st, dados)) {
                            buf.append("exr_datafaturarepasse = null, ");
                            buf.append("usr_codfaturarepasse = null ");
                        } else {
                            buf.append("exr_datafatura = null, ");
                            buf.append("usr_codfatura = null ");
                        }
                        buf.append("where fil_codigo = ");
                        buf.append(dados.getCodigoFilial());
                        buf.append(" and req_codigo = ");
                        buf.append(dados.getRequisicao());
                        DadosExamePaiAgrupamento examePai = exame.getExamePai();
                        // When the exam has a parent in a grouping, the update and the branch
                        // export use the parent's code and material, so children of the same
                        // parent repeat the same update.
                        if (examePai != null) {
                            buf.append(" and exa_codigo = '");
                            buf.append(examePai.getCodigo());
                            buf.append("' and mco_codigo = ");
                            buf.append(String.valueOf(examePai.getMaterial()));
                        } else {
                            buf.append(" and exa_codigo = '");
                            buf.append(exame.getCodigoExame());
                            buf.append("' and mco_codigo = ");
                            buf.append(String.valueOf(exame.getCodigoMaterial()));
                        }
                        // The update runs against the requisition's own branch, which can differ
                        // from the default branch used for the invoice row.
                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                        if (examePai != null) {
                            // Each changed exam is also recorded through ExportaFiliais with the
                            // same key the update used.
                            ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), examePai.getCodigo(), examePai.getMaterial(), "U", "U", st);
                        } else {
                            ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial().intValue(), "U", "U", st);
                        }
                    }
                }
                buf.delete(0, buf.length());
                // The cancellation time comes from the database clock, not from dataCancelamento
                // used for the previews.
                buf.append("update fatura set fat_datacancelamento = current_timestamp, usr_codcancelamento = '").append(Variaveis.login).append("'");
                buf.append(" where fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and fat_codigo = ");
                buf.append(this.txtFatura.getText());
                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
            } else {
                buf.delete(0, buf.length());
                buf.append("update fatura set fat_dtconferencia = null, usr_codconferencia = null where ");
                buf.append("fil_codigo = ");
                buf.append(Variaveis.filialPadrao);
                buf.append(" and fat_codigo = ");
                buf.append(this.txtFatura.getText());
                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());
                // removerComissao can return false after already calling anulaSQL; podeCommitar
                // then skips the manual-commission check and anulaSQL runs again below.
                podeCommitar = this.removerComissao(Variaveis.filialPadrao, this.txtFatura.getText());
            }
            if (podeCommitar) {
                // A manual commission found for the invoice turns the whole batch into a rollback,
                // including the updates just made.
                podeCommitar = !this.verificaComissaoManualGerada(Variaveis.filialPadrao, this.txtFatura.getText());
            }
            if (podeCommitar) {
                // arquivaSQL runs only when every step agreed; otherwise anulaSQL discards what
                // was executed, and retorno stays true in both cases.
                Conexao.arquivaSQL();
            } else {
                Conexao.anulaSQL();
            }
        }
        catch (Exception ex) {
            retorno = false;
            try {
                Conexao.anulaSQL();
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "EstornoFatura (352)");
                return retorno;
            }
            catch (SQLException e) {
                return retorno;
            }
        }
        finally {
            // Runs on every exit, including the early returns, so the statement is closed and the
            // splash hidden.
            Conexao.fecharStatement(st);
            splash.apagar();
            System.gc();
        }
        return retorno;
    }

    /**
     * Returns true, after warning the user, when faturareceberpagar holds at least one row of type
     * C for the invoice. No row, a count of zero or an SQLException all return false, which lets
     * salvar commit.
     */
    private boolean verificaComissaoManualGerada(String filial, String codigoFatura) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select count(1) as qtde ");
        buf.append("   from faturareceberpagar ");
        buf.append("  where fil_codigo = ").append(filial);
        buf.append("    and fat_codigo = ").append(codigoFatura);
        buf.append("    and frp_tipo = '").append("C").append("' ");
        try {
            ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
            if (!rs.next()) {
                return false;
            }
            if (rs.getInt("qtde") <= 0) {
                return false;
            }
            Funcoes.mensagem(this, "Foram geradas comiss\u00f5es manuais para essa fatura.\nN\u00e3o \u00e9 poss\u00edvel estornar a fatura.\nRemova as comiss\u00f5es e tente novamente.", Funcoes.MENSAGEM_AVISO);
            return true;
        }
        catch (SQLException e) {
            return false;
        }
    }

    /**
     * Undoes the commission titles of a conferred invoice without committing. The invoices to
     * process are every invoice sharing this invoice's note, or only this invoice when it has no
     * note. Returns false, after anulaSQL and a warning, when a commission title is in a state
     * that blocks cancellation; otherwise true.
     */
    private boolean removerComissao(String filial, String codigoFatura) throws Exception {
        ArrayList<ReceberPagarBean> listaRecPag = new FaturaService().getTitulosComissaoFatura(filial, codigoFatura);
        ReceberPagarService serviceRecPag = new ReceberPagarService();
        FaturaReceberPagarService serviceFaturaRecPag = new FaturaReceberPagarService();
        Set<FaturaNotaFiscalBean> lista = null;
        FaturaNotaFiscalBean nota = new FaturaNotaFiscalService().getNotaFiscalFatura(filial, codigoFatura);
        // With a note, every invoice on that note is processed, each getting the same titles
        // cancelled and its commission date cleared. If this lookup throws, only a warning is
        // shown, lista stays null and the method returns true without changing anything.
        if (nota != null && nota.getNotaFiscal() != null && nota.getNotaFiscal().getCodigo() != null) {
            try {
                lista = new FaturaNotaFiscalService().getFaturasNotaFiscal(filial, nota.getNotaFiscal().getCodigo().toString());
            }
            catch (Exception e2) {
                Funcoes.mensagem(this, "N\u00e3o foi poss\u00edvel carregar dados da fatura. - " + e2.getMessage(), Funcoes.MENSAGEM_AVISO);
            }
        } else {
            // Without a note, a bean holding just the branch and invoice codes becomes the only
            // entry; Integer.parseInt throws on a non-numeric branch or code, and the exception
            // reaches salvar's rollback.
            FaturaVO fatura = new FaturaVO();
            fatura.setCodigo(Integer.parseInt(codigoFatura));
            FilialVO filialVO = new FilialVO();
            filialVO.setCodigo(Integer.parseInt(filial));
            fatura.setFilial(filialVO);
            FaturaNotaFiscalBean fatNota = new FaturaNotaFiscalBean();
            fatNota.setFilial(filialVO);
            fatNota.setFatura(fatura);
            HashSet<FaturaNotaFiscalBean> set = new HashSet<FaturaNotaFiscalBean>();
            set.add(fatNota);
            lista = set;
        }
        // Nothing is changed when either the invoice set or the title list is null.
        if (lista != null) {
            Iterator<FaturaNotaFiscalBean> it = lista.iterator();
            while (it.hasNext()) {
                FaturaNotaFiscalBean aux = it.next();
                if (listaRecPag != null) {
                    for (int i = 0; i < listaRecPag.size(); ++i) {
                        ReceberPagarBean recPag = listaRecPag.get(i);
                        ReceberPagarBean recPagOriginal = recPag;
                        // The title's latest state is fetched and the full record loaded from it,
                        // so the checks below see the current situation rather than the one
                        // returned with the list.
                        ReceberPagarVO recPagAux = serviceRecPag.getUltimoEstadoReceberPagar((ReceberPagarVO)recPag.toVO());
                        recPag = (ReceberPagarBean)serviceRecPag.get(recPagAux.getFilial().getCodigo().toString(), recPagAux.getCodigo().toString());
                        // Only titles with origin C and a situation other than A, C or X block the
                        // reversal; titles with another origin or a null situation are cancelled
                        // without this check. The message adds a specific instruction for Q, L and
                        // G and none for other situations.
                        if (recPag.getOrigem() != null && recPag.getOrigem().equalsIgnoreCase("C") && recPag.getSituacao() != null && !recPag.getSituacao().equalsIgnoreCase("A") && !recPag.getSituacao().equalsIgnoreCase("C") && !recPag.getSituacao().equalsIgnoreCase("X")) {
                            StringBuilder buf = new StringBuilder();
                            buf.append("O t\u00edtulo a pagar de comiss\u00e3o (c\u00f3d.: ").append(recPag.getCodigo()).append(") est\u00e1 com a situa\u00e7\u00e3o \"").append(Tipos.tipoSituacaoReceberPagar(recPag.getSituacao())).append("\".\n");
                            buf.append("N\u00e3o \u00e9 poss\u00edvel remover as comiss\u00f5es e estornar a confer\u00eancia da fatura.\n");
                            if (recPag.getSituacao().equalsIgnoreCase("Q")) {
                                buf.append("Estorne as baixas");
                            } else if (recPag.getSituacao().equalsIgnoreCase("L")) {
                                buf.append("Desfa\u00e7a o parcelamento");
                            } else if (recPag.getSituacao().equalsIgnoreCase("G")) {
                                buf.append("Desfa\u00e7a o agrupamento");
                            }
                            buf.append(" do t\u00edtulo a pagar para poder estornar a confer\u00eancia da fatura.");
                            Funcoes.mensagem(Laboratorio.getInstancia(), buf.toString(), Funcoes.MENSAGEM_AVISO);
                            // This rollback discards everything executed on the batch so far,
                            // including titles already cancelled for earlier invoices of the same
                            // note.
                            Conexao.anulaSQL();
                            return false;
                        }
                        // The current record is saved with situation X, while the link written
                        // below refers to the title as it came in the list, recPagOriginal.
                        recPag.setSituacao("X");
                        serviceRecPag.gravaAutoCopiaSemCommit(recPag, 1, aux.getFilial().getCodigo().toString(), null);
                        FaturaReceberPagarBean fatRecPagBean = new FaturaReceberPagarBean();
                        fatRecPagBean.setFilial(aux.getFilial());
                        fatRecPagBean.setFatura(aux.getFatura());
                        fatRecPagBean.setReceberPagar((ReceberPagarVO)recPagOriginal.toVO());
                        serviceFaturaRecPag.gravaAutoCopiaSemCommit(fatRecPagBean, 2, aux.getFilial().getCodigo().toString(), null);
                    }
                    // Runs once per invoice after all its titles, clearing the commission date and
                    // user on that invoice in its own branch.
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update fatura ");
                    buf.append("    set fat_datacomissao = null ");
                    buf.append("       ,usr_codcomissao = null ");
                    buf.append("\twhere\tfil_codigo = ").append(aux.getFilial().getCodigo().toString());
                    buf.append("    and fat_codigo = ").append(aux.getFatura().getCodigo().toString());
                    Conexao.execute(aux.getFilial().getCodigo().toString(), Conexao.getStatement(), buf.toString());
                    continue;
                }
            }
        }
        return true;
    }

    /**
     * Registered on BuscaFatura in pesquisaFaturamento and on the splash in salvar; the flag is
     * raised and the controls refreshed, which disables all of them.
     */
    @Override
    public void threadIniciada(EventObject e) {
        this.executandoBusca = true;
        this.controlaCampos();
    }

    /**
     * Lowers the flag and refreshes the controls, which then follow status and whether the table
     * received rows.
     */
    @Override
    public void threadFinalizada(EventObject e) {
        this.executandoBusca = false;
        this.controlaCampos();
    }
}
