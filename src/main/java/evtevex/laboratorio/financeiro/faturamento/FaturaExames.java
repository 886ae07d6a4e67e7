/*
 * Builds a Swing screen that picks lab exam requisitions for a billing invoice, then saves, prints
 * and exports that invoice. The left column of filters and date fields feeds pesquisaFaturamento,
 * which checks them and starts a BuscaRequisicoes thread that fills panelDireitoExames;
 * threadIniciada and threadFinalizada bracket that search. The table model, a LinhasTabela, holds
 * one DadosFaturamento per requisition plus a DadosTotalGeral footer, and the option menu edits
 * rows both in memory and in the database. salvar writes the invoice under codigoFatura, and
 * printing, notas and electronic files save first when faturaSalva is false. The fields status,
 * faturaSalva, executandoBusca, faturaConferida, notaFiscalAssociada and codigoFatura decide what
 * controlaCampos enables.
 */
package evtevex.laboratorio.financeiro.faturamento;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DadosTotalGeral;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.DialogoResultadosAnteriores;
import evtevex.laboratorio.util.autocopia.ExportaFiliais;
import evtevex.laboratorio.util.faturamento.AlterarDataFatura;
import evtevex.laboratorio.util.faturamento.AlterarMensagem;
import evtevex.laboratorio.util.faturamento.Calculos;
import evtevex.laboratorio.util.faturamento.EditorDadosFaturamento;
import evtevex.laboratorio.util.faturamento.FuncoesGerais;
import evtevex.laboratorio.util.faturamento.LinhasTabela;
import evtevex.laboratorio.util.faturamento.eletronico.AbstractFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.FabricaFaturaEletronica;
import evtevex.laboratorio.util.faturamento.eletronico.FaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.JanelaProblemasFaturamentoEletronicoBPA;
import evtevex.laboratorio.util.faturamento.eletronico.Resuline;
import evtevex.laboratorio.util.faturamento.eletronico.SLine;
import evtevex.laboratorio.util.faturamento.eletronico.SantaCasaMiguelopolis;
import evtevex.laboratorio.util.faturamento.eletronico.Util;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.TipoAtendimento;
import evtevex.util.ArraysUtil;
import evtevex.util.DBUtil;
import evtevex.util.ImagemUtils;
import evtevex.util.SplashMensagem;
import evtevex.util.tabela.Registro;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.faturamento.ExamesNaoFaturar;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErros;
import evtevex.laboratorio.util.faturamento.eletronico.VisualizaErrosBPA;
import evtevex.laboratorio.util.impressao.ImprimirGuia;
import evtevex.util.ScreenUtil;
import java.util.HashMap;
import java.util.List;
import evtevex.laboratorio.util.faturamento.BuscaRequisicoes;
import evtevex.service.financeiro.FaturaExamesService;
import evtevex.util.sql.SalvaDados;
import evtevex.comum.dados.faturamento.DadosExamePaiAgrupamento;
import java.math.RoundingMode;
import evtevex.laboratorio.financeiro.DialogNotaFiscalSaida;
import evtevex.laboratorio.financeiro.NotaFiscalSaida;
import evtevex.laboratorio.financeiro.util.NotaFiscalFatura;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.financeiro.FaturaService;
import evtevex.util.ConvenioUtil;
import java.util.EventObject;

public class FaturaExames extends FrmPadrao implements ActionListener, ThreadFinalizadaListener {

    /**
     * User parameter key for the two option-menu checkboxes. The constructor reads it and the
     * Faturar button rewrites it (with the same literal) as a tagged string such as
     * "<verificarconferidos>true</verificarconferidos><exibirnaofaturar>false</exibirnaofaturar>",
     * which StringUtil.getValor then reads back tag by tag.
     */
    private static final String PARAMETROS_FATURA_EXAMES = "FaturaExames.ultimoFiltro";
    /**
     * Shared by panelEsquerdo and montaFiltros; montaFiltros mutates the single constraints object
     * cell by cell, so each add there depends on the values left by the previous steps.
     */
    private final GridBagLayout grid = new GridBagLayout();
    private final GridBagConstraints constraints = new GridBagConstraints();
    /**
     * Left filter column; jbInit only adds it to the screen when mostrarFiltros is true, and
     * montaFiltros fills it.
     */
    protected final JPanel panelEsquerdo = new JPanel(grid);
    private final JPanel panelDireito = new JPanel(new GridBagLayout());
    /**
     * Holds the results table. Nearly every action finds the JTable and its LinhasTabela model
     * through FuncoesGerais helpers that look inside this panel, and pesquisaFaturamento empties
     * it before each search.
     */
    protected final JPanel panelDireitoExames = new JPanel();
    /**
     * Observations box under the table; kept hidden until pesquisaFaturamento finds a non-empty
     * con_observ for a selected convênio.
     */
    private final JPanel panelDireitoObs = new JPanel(new GridBagLayout());
    private final JPanel panelDireitoLegenda = new JPanel();
    private final JTextArea textObs = new JTextArea();
    /**
     * Its title color is what the chamaAtencao timer flips; limpaCampos puts the original color
     * back.
     */
    private final TitledBorder titledObs = new TitledBorder("Observações do convênio");
    // Botões
    private final JPanel panelBotoes = new JPanel(new BorderLayout());
    private final JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    /**
     * The trailing triangle marks a button that opens a popup (menu) instead of acting directly.
     */
    private final JButton buttonOpcoes = new JButton("Opções \u25BC");
    protected final JButton buttonFechar = new JButton("Fechar");
    protected final JButton buttonSalvar = new JButton("Salvar");
    protected final JButton buttonCancelar = new JButton("Cancelar");
    /**
     * Opens menuImprimir; its first item is relabelled on every click according to
     * imprimirAgrupada.
     */
    private final JButton buttonImprimir = new JButton("Imprimir \u25BC");
    private final JButton buttonEletronico = new JButton("Eletrônico");
    protected final JButton buttonNovo = new JButton("Novo");
    protected final JButton buttonFaturar = new JButton("Faturar");
    // Labels
    private final JLabel labelDataInicio = new JLabel("Data início:");
    private final JLabel labelHoraInicio = new JLabel("Hora início:");
    private final JLabel labelDataFim = new JLabel("Data final:");
    private final JLabel labelHoraFim = new JLabel("Hora final:");
    private final JLabel labelVencimento = new JLabel("Vencimento:");
    // TextFields
    private final TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
    private final TTextField txtDataFim = new TTextField(10, TTextField.DATA);
    private final TTextField txtHoraInicio = new TTextField(5, TTextField.HORA);
    private final TTextField txtHoraFim = new TTextField(5, TTextField.HORA);
    private final TTextField txtVencimento = new TTextField(10, TTextField.DATA);
    // Buttons de calendário
    private final JButton buttonDataInicio = new JButton();
    private final JButton buttonDataFim = new JButton();
    private final JButton buttonVencimento = new JButton();
    // Checkboxes
    private final JCheckBox checkConferidas = ComponenteFactory.novoJCheckBox("Apenas conferidas", '\0', null, "<html>Pesquisa apenas as requisições que já<br>estejam com as guias conferidas</html>");
    private final JCheckBox checkComResultado = ComponenteFactory.novoJCheckBox("Apenas com resultado", '\0', null, "<html>Pesquisa apenas as requisições que já<br>foram realizadas e que estejam com situação (de todos os exames) acima de 'conferidas'</html>");
    // Itens de filtro
    private final CheckItemFiltro itemColeta = new CheckItemFiltro("Coleta", "Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemDestino = new CheckItemFiltro("Destino", "Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemEstacao = new CheckItemFiltro("Estação", "Filtrar", "Filtrando estações", "");
    private final CheckItemFiltro itemConvenio = new CheckItemFiltro("Convênio", "Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSetor = new CheckItemFiltro("Setor", "Filtrar", "Filtrando setores", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemGrupo = new CheckItemFiltro("Grupo", "Filtrar", "Filtrando grupos", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * The médico filter is built with a column index array so its selection can be read back per
     * column; pesquisaFaturamento asks getSelecionadosAvancado for columns 0, 1 and 2.
     */
    private final CheckItemFiltro itemMedico = new CheckItemFiltro("Médico", "Filtrar", "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao, new int[]{0, 1, 2}, true);
    private final CheckItemFiltro itemSituacao = new CheckItemFiltro("Situação", "Filtrar", "Filtrando situações", "fil_codigo = " + Variaveis.filialPadrao);
    private final CheckItemFiltro itemSituacaoExames = new CheckItemFiltro("Situação Exames", "Filtrar", "Filtrando situações dos exames", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Field initialisation calls buscaFiliaisFatura, so every new screen runs that query. With
     * filialPadrao "1" and filialfatura rows for 3 and 7 the fragment becomes "fil_codigo in (1,
     * 3, 7)", letting patients from those branches appear in the lookup.
     */
    private final CheckItemFiltro itemPaciente = new CheckItemFiltro("Paciente", "Filtrar", "Filtrando pacientes", "fil_codigo in (" + buscaFiliaisFatura() + ")", new int[]{0, 1}, true);
    private final CheckItemFiltro itemExame = new CheckItemFiltro("Exame", "Filtrar", "Filtrando exames", "fil_codigo = " + Variaveis.filialPadrao);
    /**
     * Unidade de saúde and Empresa are built with an extra true flag that the other single-column
     * filters do not get.
     */
    private final CheckItemFiltro itemUnidadeSaude = new CheckItemFiltro("Unidade de saúde", "Filtrar", "Filtrando unidade de saúde", "fil_codigo = " + Variaveis.filialPadrao, true);
    private final CheckItemFiltro itemEmpresa = new CheckItemFiltro("Empresa", "Filtrar", "Filtrando empresa", "fil_codigo = " + Variaveis.filialPadrao, true);
    // Itens do menu
    protected final JPopupMenu menu = new JPopupMenu();
    /**
     * Protected, as are menu, status and several buttons, so FaturaExamesCompacta can reach them.
     */
    protected final JMenuItem itemDataFatura = new JMenuItem("Alterar data de fatura");
    private final JMenuItem itemAdicional = new JMenuItem("Alterar adicional");
    private final JMenuItem itemDespesas = new JMenuItem("Alterar despesas de cobrança");
    private final JMenuItem itemDesconto = new JMenuItem("Alterar desconto");
    private final JMenuItem itemMensagem = new JMenuItem("Alterar mensagem");
    private final JMenuItem itemDeveGuia = new JMenuItem("Marcar/Desmarcar sem pedido/guia");
    private final JMenuItem itemDeveGuiaExame = new JMenuItem("Marcar/Desmarcar exame sem guia");
    /**
     * Opens the ExamesNaoFaturar picker through marcarExameParaNaoFaturar.
     */
    private final JMenuItem itemMarcarFaturamento = new JMenuItem("Marcar exames para não faturar");
    private final JMenuItem itemAlterarGuiaExames = new JMenuItem("Alterar a guia/data guia");
    private final JMenuItem itemReplicarGuia = new JMenuItem("Replicar dados de guia");
    /**
     * Submenu holding the Configurar and Remover items that install or drop a fixed convênio list
     * on itemConvenio.
     */
    protected final JMenu itemFiltrarConvenio = new JMenu("Filtrar convênios");
    private final JMenuItem itemConfigurarFiltroConvenio = new JMenuItem("Configurar");
    private final JMenuItem itemRemoverFiltroConvenio = new JMenuItem("Remover");
    private final JMenuItem itemVisualizarResultado = new JMenuItem("Visualizar resultados");
    /**
     * Both checkbox states are passed to BuscaRequisicoes by pesquisaFaturamento and saved as user
     * parameters by the Faturar button.
     */
    private final JCheckBoxMenuItem itemCheckVerificarNaoConferidos = new JCheckBoxMenuItem("Verificar não conferidos");
    private final JCheckBoxMenuItem itemCheckExibirMarcadosNaoFaturar = new JCheckBoxMenuItem("Exibir exames para não faturar");
    // Itens do Imprimir
    private final JPopupMenu menuImprimir = new JPopupMenu();
    /**
     * Built with this as listener, so a click reaches actionPerformed at the bottom of the class,
     * which routes it to imprimirFatura; itemImprimirNota is routed the same way to imprimirNota.
     */
    private final JMenuItem itemImprimirFatura = ComponenteFactory.novoJMenuItem(menuImprimir, "Fatura", this);
    private final JMenuItem itemImprimirNota = ComponenteFactory.novoJMenuItem("Nota fiscal", this);
    /**
     * Submenu whose "selected" child is enabled on opening only when a table row is selected (see
     * the menu listeners in jbInit).
     */
    private final JMenu itemImprimirGuia = new JMenu("Guia");
    private final JMenu itemImprimirGuiaExameSolicitados = new JMenu("Guia de exames solicitados");
    private final JMenuItem itemImprimirGuiaSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuias = new JMenuItem("Todas as requisições");
    private final JMenuItem itemImprimirGuiaExameSelecionada = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodasGuiasExames = new JMenuItem("Todas as requisições");
    private final JMenu itemImprimirResultado = new JMenu("Resultado");
    private final JMenuItem itemImprimirResultadoSelecionado = new JMenuItem("Requisição selecionada");
    private final JMenuItem itemImprimirTodosResultados = new JMenuItem("Todas as requisições");
    /**
     * 1 means idle or cancelled, 2 means editing after novo; controlaCampos enables the form only
     * for 2, and the Cancel button sets it back to 1.
     */
    protected int status = 1;
    /**
     * -1 until salvar takes a value from the fatura sequence. Printing, notas and electronic
     * export require it above -1, while Salvar is enabled only while it is 0 or below.
     */
    private int codigoFatura = -1;
    /**
     * Set true only by a successful salvar; every menu action that changes data sets it back to
     * false, which makes printing or exporting offer to save again.
     */
    protected boolean faturaSalva = false;
    /**
     * Decided by pesquisaFaturamento from the first selected convênio's con_faturaagrupada; it
     * relabels the print item and is passed on to ImprimirFatura.
     */
    private boolean imprimirAgrupada = false;
    // Datas iniciais e finais de todos os convênios faturados
    private String dataInicialConvenios;
    private String dataFinalConvenios;
    /**
     * Refreshed from fat_dtconferencia at the end of imprimirNota; while true controlaCampos keeps
     * Salvar disabled.
     */
    private boolean faturaConferida = false;
    /**
     * Refreshed at the end of imprimirNota from the joined notafiscal situation; while true the
     * Nota fiscal print item is disabled.
     */
    private boolean notaFiscalAssociada = false;
    /**
     * True between threadIniciada and threadFinalizada; controlaCampos then disables the form and
     * also Novo and Fechar.
     */
    private boolean executandoBusca = false;
    /**
     * Parsed from the text fields when Faturar is clicked and written by salvar into the fatura
     * row. A field left blank does not reset its date, so the last parsed value is kept.
     */
    protected Date dataVencimento = null;
    protected Date dataInicio = null;
    protected Date dataFim = null;
    /**
     * First selected convênio captured by salvar; imprimirNota falls back to it when the filter
     * has no numeric selection.
     */
    protected String codigoConvenio = null;
    /**
     * Static, so every instance in the session shares it. It stays empty until the first result
     * printing returns a printer, and later printings pass that printer on.
     */
    private static String impressoraSelecionada;
    /**
     * Original title color, captured once, so the timer and limpaCampos can restore it by
     * identity.
     */
    final Color foregroundObs = titledObs.getTitleColor();

    /**
     * Read from Acesso in jbInit and handed to both electronic-billing correction windows instead
     * of being applied to a component here.
     */
    private boolean acessoAlterarTodosCamposFatEletronico = false;
    /**
     * Long.parseLong drops the leading zero of the string, so the stored value has one digit fewer
     * than the text; both codes are exposed through the static getters at the end of the class.
     */
    private static final Long ACESSO_SUBSTITUIR_GUIAS_REPLICACAO = Long.parseLong("0600200117");
    private static final Long ACESSO_PERMITIR_VARIOS_PACIENTES = Long.parseLong("0600200118");

    // Alterna a cor do título das observações para chamar a atenção do usuário
    Timer chamaAtencao = new Timer(500, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs every 500 ms: each tick swaps between red and the original color, so the title
            // blinks on a one-second cycle until limpaCampos stops the timer.
            titledObs.setTitleColor(titledObs.getTitleColor() == foregroundObs ? Color.red : foregroundObs);
            panelDireitoObs.revalidate();
            panelDireitoObs.repaint();
        }
    });

    /**
     * Chama a faturamento de Exames na tela principal.
     */
    public FaturaExames() {
        // jbInit must run first because the stored preferences are applied to menu checkboxes that
        // it places in the popup menu.
        try {
            jbInit(true);
            String parametros = ParametrosUsuarios.getValor(PARAMETROS_FATURA_EXAMES);
            // With no stored parameters neither checkbox is touched and both keep their unselected
            // default. The "exibirnaofaturar" default of true applies only when some parameter
            // text exists but lacks that tag.
            if (!Funcoes.textoVazio(parametros)) {
                String tmp = StringUtil.getValor(parametros, "verificarconferidos");
                if (!Funcoes.textoVazio(tmp)) {
                    itemCheckVerificarNaoConferidos.setSelected(Boolean.valueOf(tmp));
                }
                tmp = StringUtil.getValor(parametros, "exibirnaofaturar");
                if (!Funcoes.textoVazio(tmp)) {
                    itemCheckExibirMarcadosNaoFaturar.setSelected(Boolean.valueOf(tmp));
                } else {//padrao eh true
                    itemCheckExibirMarcadosNaoFaturar.setSelected(true);
                }
            }
        } catch (Exception ex) {
            // Construction errors are shown instead of thrown, so the screen can end up partly
            // built.
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "FaturaExames");
        }
    }



  /**
   * Lays out the screen, builds both popup menus, applies access rights, configures every filter
   * lookup and wires every listener. With mostrarFiltros false, panelEsquerdo is neither added nor
   * filled, and the filters stay unplaced.
   */
  private void jbInit(boolean mostrarFiltros) throws Exception {
    this.setLayout(new BorderLayout());
    if (mostrarFiltros) {
      this.add(panelEsquerdo, BorderLayout.WEST);
    }
    this.add(panelBotoes, BorderLayout.SOUTH);
    this.add(panelDireito, BorderLayout.CENTER);

    // Fixed preferred width for the filter column; the height is left to the BorderLayout.
    panelEsquerdo.setPreferredSize(new Dimension(210, 100));

    // p stacks the observations box (vertical weight 1) above the legend (weight 0), so the legend
    // keeps its natural height.
    JPanel p = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    p.add(panelDireitoObs, c);
    c.gridy++;
    c.weighty = 0.0D;
    p.add(panelDireitoLegenda, c);

    // Right side: the exam table takes all extra vertical space and p gets weight 0, so below the
    // table only its preferred height is shown.
    c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    panelDireito.add(panelDireitoExames, c);
    c.gridy++;
    c.weighty = 0.0D;
    panelDireito.add(p, c);

    // Montando a legenda
    FuncoesGerais.montaLegenda(panelDireitoLegenda);

    Funcoes.criaBarraDescricao(this, "Exames", "Seleção dos exames a serem faturados", "financeiro/cons_fat_exm.jpg");

    // Hidden until pesquisaFaturamento has observation text to show.
    panelDireitoObs.setVisible(false);

    GridBagConstraints x = new GridBagConstraints();
    x.anchor = GridBagConstraints.NORTHWEST;
    x.fill = GridBagConstraints.BOTH;
    x.weightx = 1.0D;
    x.weighty = 1.0D;
    // The 80x60 preferred size on the scroll pane and the minimum on the panel keep the box small
    // when the table needs the room.
    JScrollPane sp = new JScrollPane(textObs);
    sp.setPreferredSize(new Dimension(80, 60));
    panelDireitoObs.setMinimumSize(new Dimension(80, 60));
    panelDireitoObs.add(sp, x);
    panelDireitoObs.setBorder(titledObs);
    // Reuses the current font family at size 10 so long observations fit in the small box.
    textObs.setFont(new Font(textObs.getFont().getName(), Font.PLAIN, 10));
    textObs.setEditable(false);
    // Word wrapping keeps the read-only observations inside the width without a horizontal
    // scrollbar.
    textObs.setWrapStyleWord(true);
    textObs.setLineWrap(true);

    // Configurando os painéis de botões
    panelBotoes.add(panelBotoesE, BorderLayout.WEST);
    panelBotoes.add(panelBotoesD, BorderLayout.EAST);
    panelBotoesD.add(buttonNovo);
    panelBotoesD.add(buttonSalvar);
    panelBotoesD.add(buttonCancelar);
    panelBotoesD.add(buttonImprimir);
    panelBotoesD.add(buttonEletronico);
    panelBotoesD.add(buttonFechar);
    panelBotoesE.add(buttonOpcoes);

    // Montando o popup menu
    menu.add(itemAdicional);
    menu.add(itemDespesas);
    menu.add(itemDesconto);
    menu.add(itemMensagem);
    menu.add(itemDataFatura);
    menu.add(itemDeveGuia);
    menu.add(itemDeveGuiaExame);
    menu.add(itemMarcarFaturamento);
    menu.add(itemAlterarGuiaExames);
    menu.add(itemReplicarGuia);
    menu.add(itemFiltrarConvenio);
    menu.add(itemVisualizarResultado);
    menu.add(itemCheckVerificarNaoConferidos);
    menu.add(itemCheckExibirMarcadosNaoFaturar);

    itemFiltrarConvenio.add(itemConfigurarFiltroConvenio);
    itemFiltrarConvenio.add(itemRemoverFiltroConvenio);

    menuImprimir.add(itemImprimirFatura);
    menuImprimir.add(itemImprimirNota);
    menuImprimir.add(itemImprimirGuia);
    menuImprimir.add(itemImprimirGuiaExameSolicitados);

    itemImprimirGuia.add(itemImprimirGuiaSelecionada);
    itemImprimirGuia.add(itemImprimirTodasGuias);

    menuImprimir.add(itemImprimirResultado);

    itemImprimirResultado.add(itemImprimirResultadoSelecionado);
    itemImprimirResultado.add(itemImprimirTodosResultados);

    itemImprimirGuiaExameSolicitados.add(itemImprimirGuiaExameSelecionada);
    itemImprimirGuiaExameSolicitados.add(itemImprimirTodasGuiasExames);

    // Configurando a segurança
    buttonSalvar.setVisible(Acesso.getAcesso(600200101L));
    buttonImprimir.setVisible(Acesso.getAcesso(600200101L) || Acesso.getAcesso(600200111L));
    itemDesconto.setVisible(Acesso.getAcesso(600200102L));
    itemAdicional.setVisible(Acesso.getAcesso(600200103L));
    itemDespesas.setVisible(Acesso.getAcesso(600200104L));
    itemMensagem.setVisible(Acesso.getAcesso(600200105L));
    itemDataFatura.setVisible(Acesso.getAcesso(600200106L));
    itemDeveGuia.setVisible(Acesso.getAcesso(600200108L));
    itemDeveGuiaExame.setVisible(Acesso.getAcesso(600200108L));
    itemMarcarFaturamento.setVisible(Acesso.getAcesso(600200110L));
    buttonEletronico.setVisible(Acesso.getAcesso(600200109L));
    itemAlterarGuiaExames.setVisible(Acesso.getAcesso(600200114L));
    // Kept in a field because it is passed to the correction windows at run time instead of
    // controlling a component.
    acessoAlterarTodosCamposFatEletronico = Acesso.getAcesso(600200115L);
    itemVisualizarResultado.setVisible(Acesso.getAcesso(600200120L));

    itemImprimirFatura.setVisible(Acesso.getAcesso(600200101L));
    itemImprimirNota.setVisible(Acesso.getAcesso(600200111L));
    itemImprimirGuia.setVisible(Acesso.getAcesso(600200107L));
    itemImprimirGuiaExameSolicitados.setVisible(Acesso.getAcesso(600200107L));
    itemImprimirResultado.setVisible(Acesso.getAcesso(600200119L));

    // Montando a consulta dos checkitems
    itemColeta.setDados("coletas", new String[]{"col_codigo", "col_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemColeta.setColunaHint(1);

    itemDestino.setDados("destino", new String[]{"des_codigo", "des_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemDestino.setColunaHint(1);

    itemEstacao.setDados("estacoes", new String[]{"est_codigo", "est_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemEstacao.setColunaHint(1);

    itemConvenio.setDados("convenios", new String[]{"con_codigo", "con_fantasia"},
            new String[]{"Código", "Fantasia"},
            new int[]{70, 0}
    );
    itemConvenio.setColunaHint(1);

    itemSetor.setDados("setores", new String[]{"set_codigo", "set_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemSetor.setColunaHint(1);

    itemGrupo.setDados("grupo", new String[]{"grp_codigo", "grp_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemGrupo.setColunaHint(1);

    // The médico lookup spans conselho, CRM and UF, which pesquisaFaturamento later reads as three
    // separate filters through getSelecionadosAvancado.
    itemMedico.setDados("medico", new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
            new String[]{"Conselho", "Código", "UF", "Nome"},
            new int[]{30, 70, 30, 0}, 4,
            false
            , true, false
    );
    itemMedico.setColunaHint(4);

    itemSituacao.setDados("situacao", new String[]{"sit_codigo", "sit_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0}
    );
    itemSituacao.setColunaHint(1);

    // The paciente lookup gets its own distinct query through setSql, while the restriction
    // fragment set in the field still limits it to the billing branches.
    itemPaciente.setDados("paciente", new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"},
            new int[]{70, 0}, 2, true, true, false);
    itemPaciente.setColunaHint(2);
    itemPaciente.setSql("select distinct pac_codigo, pac_nome from paciente");

    itemExame.setDados("exames", new String[]{"exa_codigo", "exa_descricao"},
            new String[]{"Código", "Descrição"},
            new int[]{70, 0});
    itemExame.setColunaHint(1);

    itemUnidadeSaude.setDados("unidadesaude", new String[]{"uns_codigo", "uns_descricao", "uns_endereco"},
            new String[]{"Código", "Descrição", "Endereço"},
            new int[]{70, 0, 0});
    // Unidade de saúde takes column 0 as hint, while the other lookups take 1, 2 or 4.
    itemUnidadeSaude.setColunaHint(0);

    // Empresa is the only lookup configured without setColunaHint.
    itemEmpresa.setDados("entidade", new String[]{"ent_codigo", "ent_fantasia"},
            new String[]{"Código", "Fantasia"},
            new int[]{70, 0});

    // This filter has no table: the null name and blank columns are paired with setConsultaFixa,
    // so the user picks from the fixed list built below.
    itemSituacaoExames.setDados(null, new String[]{"", ""},
            new String[]{"Sit.", "Descrição"},
            new int[]{50, 0});
    itemSituacaoExames.setColunaHint(1);

    // Code and label pairs for exam situations; the first entry uses an empty code for exams
    // without a result. The chosen codes go to BuscaRequisicoes through setFiltroSituacaoExames.
    ArrayList<Object[]> listaSituacoes = new ArrayList<>();
    listaSituacoes.add(new Object[]{"", "Sem resultado"});
    listaSituacoes.add(new Object[]{"L", "Lançado"});
    listaSituacoes.add(new Object[]{"C", "Conferido"});
    listaSituacoes.add(new Object[]{"I", "Impresso"});
    listaSituacoes.add(new Object[]{"T", "A coletar"});
    listaSituacoes.add(new Object[]{"F", "Falta material"});
    listaSituacoes.add(new Object[]{"R", "Recoleta"});
    listaSituacoes.add(new Object[]{"A", "Faturamento"});
    listaSituacoes.add(new Object[]{"P", "Salvo parcial"});
    listaSituacoes.add(new Object[]{"E", "Entregue"});
    listaSituacoes.add(new Object[]{"O", "Repetição"});
    itemSituacaoExames.setConsultaFixa(listaSituacoes);

    // Configurando as bordas
    panelEsquerdo.setBorder(new TitledBorder("Filtro"));

    // Configurando mnemonics
    buttonNovo.setMnemonic('N');
    buttonSalvar.setMnemonic('S');
    buttonCancelar.setMnemonic('C');
    buttonImprimir.setMnemonic('I');
    buttonEletronico.setMnemonic('E');
    buttonFechar.setMnemonic('F');
    buttonFaturar.setMnemonic('t');
    buttonOpcoes.setMnemonic('O');

    // Gives the three calendar buttons the search icon; they have no text.
    Funcoes.imagemPesquisa(buttonDataInicio);
    Funcoes.imagemPesquisa(buttonDataFim);
    Funcoes.imagemPesquisa(buttonVencimento);

    // Not focusable, so tabbing moves between text fields without stopping on the calendar buttons
    // or on Opções.
    buttonDataInicio.setFocusable(false);
    buttonDataFim.setFocusable(false);
    buttonVencimento.setFocusable(false);
    buttonOpcoes.setFocusable(false);

    // Carregando os itens no filtro
    if (mostrarFiltros) {
      // Filters are placed only when shown; the lookups above are configured either way.
      this.montaFiltros();
    }

    // Configurando a margem do botão "Faturar"
    buttonFaturar.setMargin(new Insets(2, 2, 2, 2));

    // Controlando os campos
    this.controlaCampos();

    // Iniciando um novo faturamento
    SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              FaturaExames.this.novo();
            }
          });

    // Adicionando as actions aos botões
    // Botão de opções (popup)
    buttonOpcoes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Shows the popup just below the Opções button, in coordinates of panelBotoesE, the
              // panel that holds it.
              menu.show(panelBotoesE, buttonOpcoes.getX(), 
                      buttonOpcoes.getY() + buttonOpcoes.getHeight());
            }
          });

    // Fecha a janela atual
    buttonFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Clears the flag that pesquisaFaturamento sets on Laboratorio while a search runs,
              // then hides the screen instead of disposing it.
              Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
              FaturaExames.this.setVisible(false);
            }
          });

    // Limpa os campos e os quadros
    buttonNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              FaturaExames.this.novo();
            }
          });

    buttonCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Message type 4 asks for confirmation.
              if (Funcoes.mensagem(FaturaExames.this, 
                      "As informações adicionadas serão perdidas.", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)
              {
                // Unlike limpaCampos, which keeps the convênio selection while a fixed list is
                // installed, cancelling always clears it; status 1 then makes controlaCampos
                // disable the form.
                itemConvenio.clear();
                FaturaExames.this.limpaCampos();
                status = 1;
                FaturaExames.this.controlaCampos();
                buttonNovo.requestFocus();
              }
            }
          });

    // Salvando a fatura
    buttonSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              System.gc();
              // salvar returns false on validation failures and on database errors; in that case
              // the table keeps its selection checkboxes and nothing below runs.
              faturaSalva = FaturaExames.this.salvar();

              // Se não salvar, não pode continuar
              if (!faturaSalva) {
                return;
              }
              ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class))
                      .setCheckBoxVisivel(false);
              ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class))
                      .setCheckBoxVisivel(false);
              // With the checkboxes now hidden in both renderer and editor, the table can no
              // longer change which exams are billed; exams left unselected are then removed so
              // the screen matches what was saved.
              FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
              FuncoesGerais.repaintTabela(panelDireitoExames);
              FaturaExames.this.controlaCampos();

              // Informando
              Funcoes.mensagem(FaturaExames.this, 
                      "Fatura salva com o código: " + codigoFatura + ".", Funcoes.MENSAGEM_INFORMACAO);
              System.gc();
            }
          });

    buttonEletronico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Stops early when no exam is selected for billing.
              if (!FuncoesGerais.haExamesFaturamento(panelDireitoExames)) {
                Funcoes.mensagem(FaturaExames.this, 
                        "Nenhum exame selecionado para o faturamento eletrônico.", Funcoes.MENSAGEM_AVISO);
                return;
              }

              boolean validado = false;
              String[] convenios = null;

              // The compact subclass works with a single convênio of its own; here only the first
              // selected convênio's configuration is read.
              if ((FaturaExames.this instanceof FaturaExamesCompacta)) {
                convenios = new String[] {((FaturaExamesCompacta)FaturaExames.this).getConvenio()
                        .getCodigo().toString()};
              } else {
                convenios = FaturaExames.this.itemConvenio.getSelecionados(0);
              }
              Statement stTemp = Conexao.getStatement();
              FaturamentoEletronico fat = null;
              String protocolo = "";
              String[] situacoes = null;
              String xml = null;
              try {
                // Reads con_faturaeletronica of the first convênio. Only a configuration accepted
                // by Util.validaConfiguracaoConvenio is used: its protocolo tag picks the
                // implementation through FabricaFaturaEletronica, and situacoesPermitidasExame
                // gives the exam situations that may be billed.
                if ((convenios != null) && (convenios.length > 0)) {
                  StringBuilder buf = new StringBuilder(
                          "select con_faturaeletronica from convenios where fil_codigo = ");

                  buf.append(Variaveis.filialPadrao);
                  buf.append(" and con_codigo = ");
                  buf.append(convenios[0]);

                  ResultSet rs = Conexao.executeQuery(stTemp, buf);

                  if (rs.next()) {
                    validado = Util.validaConfiguracaoConvenio(rs.getString("con_faturaeletronica"));
                    if (validado) {
                      xml = rs.getString("con_faturaeletronica");
                      protocolo = StringUtil.getValor(xml, "protocolo");
                      fat = FabricaFaturaEletronica.novoFaturamentoEletronico(protocolo);
                      situacoes = fat.situacoesPermitidasExame(xml);
                    }
                  }
                }

              } catch (Exception ex) {
                ErrorLogger.mostraMensagem(FaturaExames.this, ex
                        .getMessage(), ex.getStackTrace(), "FaturaExames (305)");
              } finally {
                Conexao.fecharStatement(stTemp);
              }

              // Without a valid configuration or an implementation the run ends with an error
              // message, and the button is not disabled.
              if ((!validado) || (fat == null)) {
                Funcoes.mensagem(FaturaExames.this, 
                        "O faturamento eletrônico não pode ser concluído pois não existe uma configuração para o convênio", Funcoes.MENSAGEM_ERRO);
              } else {
                // Disabled for the run; each exit below that ends the run re-enables it where the
                // code does so explicitly.
                FaturaExames.this.buttonEletronico.setEnabled(false);
                Registro reg = ((AbstractFaturamentoEletronico)fat)
                        .parseXMLConfiguracao(xml);

                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                // Column 1 holds a DadosFaturamento for requisition rows, so the instanceof test
                // leaves the footer row out.
                ArrayList<DadosFaturamento> requisicoes = new ArrayList<>();
                for (int i = 0; i < linhas.getRowCount(); i++) {
                  if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                    requisicoes.add((DadosFaturamento)linhas.getValueAt(i, 1));
                  }
                }
                // verificaErrosFatura marks problems on each requisition against the parsed
                // configuration, and the loop below counts the requisitions whose haProblemas is
                // true.
                int qtdeErros = 0;

                ((AbstractFaturamentoEletronico)fat).verificaErrosFatura(requisicoes, reg);
                for (int i = 0; i < requisicoes.size(); i++) {
                  DadosFaturamento requisicao = requisicoes.get(i);
                  if (requisicao.haProblemas()) {
                    qtdeErros++;
                  }
                }
                // The correction window opens only when at least one requisition has a problem and
                // the configuration parsed into a Registro.
                if ((qtdeErros > 0) && (reg != null)) {
                  JanelaProblemasFaturamentoEletronico janela = null;
                  JanelaProblemasFaturamentoEletronicoBPA janelaBPA = null;
                  // The BPA route first requires every médico to have a CBO; if one is missing,
                  // the list is shown and the run ends with the button enabled again.
                  if (protocolo.equalsIgnoreCase("BPA")) {
                    boolean todososMedicosPossuemCbos = FaturaExames.this.verificarSeTodosOsMedicosPossuemCbos(requisicoes);
                    if (!todososMedicosPossuemCbos) {
                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                    // The corrected requisitions are read back right after setVisible(true)
                    // returns.
                    janelaBPA = new JanelaProblemasFaturamentoEletronicoBPA(
                            Laboratorio.getInstancia(), acessoAlterarTodosCamposFatEletronico);

                    janelaBPA.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico)fat);
                    janelaBPA.setVisible(true);

                    // Detaches the model's removed-rows listener before the table is emptied and
                    // refilled below.
                    linhas.removeListenerLinhasRemovidas();

                    Object rodape = null;
                    // i-- keeps the index at 0, so every row is removed, and the last
                    // non-requisition row seen is kept as the footer. Rows [R1, R2, Total] become
                    // empty, then R1', R2' from the window are added and Total is appended last
                    // again.
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        rodape = linhas.getValueAt(i, 1);
                      }
                      linhas.removeLinha(i--);
                    }
                    ArrayList<DadosFaturamento> requisicoesAtualizadas = janelaBPA.getRequisicoes();
                    for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                      linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                    }
                    linhas.adicionaLinha(rodape);

                    // Pushes the refilled model to the table before checking for problems that
                    // remain.
                    FuncoesGerais.atualizaModeloFatura(panelDireitoExames);

                    // If the user closed the window with problems left, the run ends here with the
                    // button enabled again.
                    if (janelaBPA.haProblemas()) {
                      Funcoes.mensagem(FaturaExames.this, 
                              "Não é possível gerar o faturamento eletrônico, pois, ainda há informações a serem corrigidas.", Funcoes.MENSAGEM_AVISO);

                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                  } else {
                    // Same refill as the BPA route, but this window also gets the versaoArquivo
                    // value from the parsed configuration.
                    janela = new JanelaProblemasFaturamentoEletronico(Laboratorio
                            .getInstancia(), 
                            acessoAlterarTodosCamposFatEletronico, 
                            reg.getValor("versaoArquivo").toString());
                    janela.preencheValores(requisicoes, reg, (AbstractFaturamentoEletronico)fat);
                    janela.setVisible(true);

                    linhas.removeListenerLinhasRemovidas();

                    Object rodape = null;
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if (!(linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        rodape = linhas.getValueAt(i, 1);
                      }
                      linhas.removeLinha(i--);
                    }
                    ArrayList<DadosFaturamento> requisicoesAtualizadas = janela.getRequisicoes();
                    for (int i = 0; i < requisicoesAtualizadas.size(); i++) {
                      linhas.adicionaLinha(requisicoesAtualizadas.get(i));
                    }
                    linhas.adicionaLinha(rodape);

                    FuncoesGerais.atualizaModeloFatura(panelDireitoExames);

                    if (janela.haProblemas()) {
                      Funcoes.mensagem(FaturaExames.this, 
                              "Não é possível gerar o faturamento eletrônico, pois, ainda há informações a serem corrigidas.", Funcoes.MENSAGEM_AVISO);

                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      return;
                    }
                  }
                }
                // For TISS with the situation-type attendance setting, each billed requisition
                // must carry a situation code; a code of -1 stops the run.
                if ((protocolo.equalsIgnoreCase("TISS")) && 
                        (reg.getValor("tipoAtendimento").equals(TipoAtendimento.TIPO_ATENDIMENTO_SITUACAO.getDescricao()))) {
                  int i = 0;
                  while ((linhas != null) && (i < linhas.getRowCount())) {
                    if (((linhas.getValueAt(i, 0) instanceof DadosFaturamento)) && 
                            (((DadosFaturamento)linhas.getValueAt(i, 1)).getFaturar()) && 
                            (((DadosFaturamento)linhas.getValueAt(i, 1)).getCodigoSituacao() == -1)) {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "O faturamento eletrônico não pode ser concluído. Verifique as situações das requisições", Funcoes.MENSAGEM_AVISO);

                      return;
                    }
                    i++;
                  }
                }

                // The splash stays up until the checks below or the file creation finish; the
                // paths that end the run hide it.
                SplashMensagem telaEspera = SplashMensagem.getInstancia(
                        FaturaExames.this);
                telaEspera.mostrar("Gerando faturamento eletrônico. Aguarde...");

                // Only when the protocol lists allowed situations: each billed exam whose
                // situation is not in that list triggers a single question. After a yes, remover
                // stays true, so later exams are removed without asking again.
                if (situacoes != null) {
                  linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                  boolean removeuExame = false;
                  if (linhas != null) {
                    boolean remover = false;
                    ArrayList<DadosExameFaturamento> exames;
                    for (int i = 0; i < linhas.getRowCount(); i++) {
                      if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento)) {
                        DadosFaturamento dados = (DadosFaturamento)linhas.getValueAt(i, 1);
                        exames = dados.getExames();
                        int contagemRemovidos = 0;
                        for (DadosExameFaturamento exame : exames) {
                          if ((exame.getFaturar()) && 
                                  (ArraysUtil.indice(situacoes, exame.getSituacaoExame()) < 0)) {
                            if (!remover) {
                              remover = Funcoes.mensagem(
                                      FaturaExames.this, 
                                      "Alguns exames não podem ser faturados, pois a situação atual do exame não pode ser faturada.\n" +
                                      "Deseja remover esses exames do faturamento atual?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
                            }

                            // Answering no cancels the whole run, restoring the button and hiding
                            // the splash.
                            if (!remover) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "O faturamento foi cancelado por não atender às situações exigidas.", Funcoes.MENSAGEM_ERRO);

                              FaturaExames.this.buttonEletronico.setEnabled(true);
                              telaEspera.apagar();
                              return;
                            }

                            // Unbills the exam and recalculates its requisition's total right
                            // away. The requisition itself is unbilled only if every exam was
                            // removed in this pass: with 3 exams of which 1 was already unbilled
                            // and 2 are removed, 2 is not 3, so the row stays billed.
                            exame.setFaturar(false);

                            removeuExame = true;
                            contagemRemovidos++;
                            Calculos.calculaTotalRequisicao(dados);
                          }
                        }
                        if (contagemRemovidos == exames.size()) {
                          dados.setFaturar(false);
                        }
                      }
                    }
                    // Recalculates the general total on the last row (getRowCount() - 1, the
                    // footer) with a statement of its own, then repaints the table.
                    if (removeuExame) {
                      Statement stCalculo = Conexao.getStatement();
                      try {
                        JTable tabela = FuncoesGerais.pegaTabela(panelDireitoExames);
                        Calculos.calculaTotal(stCalculo, 
                                linhas.getRowCount() - 1, tabela, linhas);
                        tabela.revalidate();
                        tabela.repaint();
                      } catch (Exception ex) {
                        ErrorLogger.mostraMensagem(null, ex
                                .getMessage(), ex.getStackTrace(), 
                                "FaturaExames : 460");
                      } finally {
                        Conexao.fecharStatement(stCalculo);
                      }
                    }
                    // After any removal the run stops so the user can review the requisitions;
                    // generating the files takes another click.
                    if (remover) {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "Alguns exames foram desmarcados do faturamento, confira as requisições antes de continuar.", Funcoes.MENSAGEM_AVISO);

                      FuncoesGerais.repaintTabela(panelDireitoExames);
                      FaturaExames.this.buttonEletronico.setEnabled(true);
                      telaEspera.apagar();
                      return;
                    }
                  }
                }
                // The files are built from the saved invoice, so an unsaved one must be saved
                // first. NO_OPTION stops the run.
                if (!faturaSalva) {
                  int resp = Funcoes.mensagem(
                          FaturaExames.this, 
                          "É necessário salvar a fatura para gerar o faturamento eletrônico.\nDeseja salvar?", Funcoes.MENSAGEM_PERGUNTA);

                  if (resp == JOptionPane.NO_OPTION) {
                    telaEspera.apagar();
                    return;
                  }

                  // The same post-save steps as the Salvar button: hide the checkboxes, drop
                  // unselected exams and refresh the controls.
                  faturaSalva = FaturaExames.this.salvar();

                  if (!faturaSalva) {
                    return;
                  }
                  ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(
                          panelDireitoExames).getDefaultRenderer(
                          Object.class)).setCheckBoxVisivel(false);
                  ((EditorDadosFaturamento)FuncoesGerais.pegaTabela(
                          panelDireitoExames).getDefaultEditor(
                          Object.class)).setCheckBoxVisivel(false);
                  FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
                  FuncoesGerais.repaintTabela(panelDireitoExames);
                  FaturaExames.this.controlaCampos();
                }

                // Files are built only for a saved invoice with a code and a convênio; all file
                // work shares one try whose finally restores the screen.
                if (faturaSalva && (codigoFatura > -1) && 
                        (convenios != null) && (convenios.length > 0)) {
                  Statement st = Conexao.getStatement();
                  try {
                    if (validado) {
                      // Two modes. Either a directory is asked for once and every file is written
                      // into it, or the files are created first and each one is saved through its
                      // own dialog.
                      if (fat.solicitarDiretorioNoInicio()) {
                        String path = "";
                        JFileChooser file = ComponenteFactory.novoJFileChooser();
                        file.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        // Any result other than APPROVE_OPTION cancels. The finally below
                        // still closes the statement, hides the splash and enables the button
                        // again.
                        if (file.showSaveDialog(FaturaExames.this) != JFileChooser.APPROVE_OPTION) {
                          return;
                        }
                        path = file.getSelectedFile().getAbsolutePath();

                        // Asks the implementation for the invoice's files, passing the top-level
                        // window, the invoice code, the first convênio and the chosen directory.
                        ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(
                                FaturaExames.this.getTopLevelAncestor(), 
                                codigoFatura, convenios[0], path);
                        
                        // The splash goes away before the per-file messages appear.
                        telaEspera.apagar();
                        int contaArquivos = 0;
                        if ((arquivos != null) && (arquivos.size() > 0)) {
                          for (ArquivoFaturamentoEletronico arquivo : arquivos) {
                            // Files with empty XML are skipped in this mode.
                            if (!Funcoes.textoVazio(arquivo.getXML())) {
                              String extensao = 
                                      FabricaFaturaEletronica.getExtensaoArquivo(
                                      protocolo, xml);

                              // Joins directory, a backslash, the file name and an optional
                              // extension; directory ".../fat", name "lote1" and extension "xml"
                              // give ".../fat\lote1.xml".
                              String nomeArquivo = path + "\\" + arquivo.getNome() + (
                                      extensao == null ? "" : "." + extensao);
                              StringUtil.escreverArquivoTexto(nomeArquivo, 
                                      arquivo.getXML(), fat
                                      .getCodificacaoArquivo());
                              // One protocol only counts its files and shows a single summary
                              // afterwards; every other protocol announces each file as it is
                              // written.
                              if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Arquivo criado com sucesso.\n" + nomeArquivo, Funcoes.MENSAGEM_AVISO);
                              }
                              else
                              {
                                contaArquivos++;
                              }
                            }
                          }
                          // Summary for the counting protocol: all files written, none written, or
                          // only some.
                          if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo()))
                            if (contaArquivos == arquivos.size()) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Arquivo(s) criado(s) com sucesso.", Funcoes.MENSAGEM_AVISO);
                            } else if (contaArquivos == 0) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Nenhum arquivo gerado.", Funcoes.MENSAGEM_AVISO);
                            } else {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Não foi possível gerar todos os arquivos.", Funcoes.MENSAGEM_AVISO);
                            }
                        }
                      }
                      else
                      {
                        // Second mode: creation without a directory; the saving happens below.
                        ArrayList<ArquivoFaturamentoEletronico> arquivos = fat.criarArquivo(
                                FaturaExames.this.getTopLevelAncestor(), 
                                codigoFatura, convenios[0], "");
                        
                        telaEspera.apagar();
                        // For every protocol but one, each non-empty file gets its own save
                        // dialog, filtered by extension when the protocol has one and preset to
                        // the file's name.
                        if (!protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                          if ((arquivos != null) && (arquivos.size() > 0)) {
                            int contaArquivos = 0;
                            for (ArquivoFaturamentoEletronico arquivo : arquivos) 
                              if (!Funcoes.textoVazio(arquivo.getXML())) {
                                JFileChooser file = ComponenteFactory.novoJFileChooser();
                                String extensao = 
                                        FabricaFaturaEletronica.getExtensaoArquivo(
                                        protocolo, xml);

                                if (extensao != null) {
                                  file.setFileFilter(ComponenteFactory.novoFileFilter(
                                          "Arquivos de Faturamento", 
                                          extensao));
                                }
                                file.setSelectedFile(new File(arquivo.getNome()));
                                // 0 is JFileChooser.APPROVE_OPTION; cancelling a dialog skips only
                                // that file, and the loop goes on to the next one.
                                if (file.showSaveDialog(
                                        FaturaExames.this) == 0) {
                                  String path = null;
                                  // concatenarExtensao joins the chosen path with the extension,
                                  // so the file ends up with that extension.
                                  if (extensao != null)
                                    path = StringUtil.concatenarExtensao(file.getSelectedFile().getAbsolutePath(),
                                            "." + extensao);
                                  else {
                                    path = file.getSelectedFile().getAbsolutePath();
                                  }
                                  StringUtil.escreverArquivoTexto(path, arquivo.getXML(), fat
                                    .getCodificacaoArquivo());
                                  if (!protocolo.equalsIgnoreCase(SLine.getNomeProtocolo()))
                                    Funcoes.mensagem(FaturaExames.this,
                                      "Arquivo criado com sucesso.\n" + path, Funcoes.MENSAGEM_AVISO);
                                  else {  contaArquivos++;
                                  }
                                }
                              }
                            // The same three-way summary as in the directory mode, given only for
                            // the counting protocol.
                            if (protocolo.equalsIgnoreCase(SLine.getNomeProtocolo())) {
                              if (contaArquivos == arquivos.size()) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Arquivo(s) criado(s) com sucesso.", Funcoes.MENSAGEM_AVISO);
                              }
                              else if (contaArquivos == 0) {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Nenhum arquivo gerado.", Funcoes.MENSAGEM_AVISO);
                              } else {
                                Funcoes.mensagem(FaturaExames.this, 
                                        "Não foi possível gerar todos os arquivos.", Funcoes.MENSAGEM_AVISO);
                              }

                            }

                          }

                        }
                        else if ((arquivos != null) && (arquivos.size() > 0)) {
                          int contaArquivos = 0;
                          for (ArquivoFaturamentoEletronico arquivo : arquivos)
                          {
                            if ((Funcoes.textoVazio(arquivo.getXML())) && 
                                    (arquivo.getConteudo() == null)) {
                              continue;
                            }
                            if (arquivo.getNome().contains("xml")) {
                              StringUtil.escreverArquivoTexto(arquivo.getNome(), 
                                      arquivo.getXML(), fat
                                      .getCodificacaoArquivo());
                            } else if (arquivo.getNome().contains("pdf")) {
                              // Writes the byte content of the file as is, without any encoding.
                              File file = new File(arquivo.getNome());
                              FileOutputStream fileWriter = new FileOutputStream(file);
                              fileWriter.write(arquivo.getConteudo());
                              fileWriter.close();
                              System.gc();
                            }
                            contaArquivos++;
                          }
                          if (protocolo.equalsIgnoreCase(Resuline.getNomeProtocolo())) {
                            if (contaArquivos == arquivos.size()) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Arquivo(s) criado(s) com sucesso.", Funcoes.MENSAGEM_AVISO);
                            }
                            else if (contaArquivos == 0) {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Nenhum arquivo gerado.", Funcoes.MENSAGEM_AVISO);
                            } else {
                              Funcoes.mensagem(FaturaExames.this, 
                                      "Não foi possível gerar todos os arquivos.", Funcoes.MENSAGEM_AVISO);
                            }

                          }

                        }

                        // One protocol announces the name of its first file in this mode.
                        if ((arquivos != null) && (arquivos.size() > 0) && 
                                (!StringUtil.isEmpty(arquivos.get(0).getNome())) && 
                                (protocolo.equalsIgnoreCase(SantaCasaMiguelopolis.getNomeProtocolo()))) {
                          Funcoes.mensagem(FaturaExames.this, 
                                  "Arquivo criado com sucesso.\n" + 
                                  arquivos.get(0).getNome(), Funcoes.MENSAGEM_AVISO);
                        }
                      }
                    }
                    else
                    {
                      Funcoes.mensagem(
                              FaturaExames.this, 
                              "O convênio selecionado não está habilitado para criar arquivos de faturamento", Funcoes.MENSAGEM_ERRO);
                    }
                  }
                  catch (Exception ex) {
                    // Errors are shown with the location tag; the finally closes the statement,
                    // hides the splash and enables the button again.
                    ErrorLogger.mostraMensagem(FaturaExames.this, ex
                            .getMessage(), ex.getStackTrace(), 
                            "FaturaExames (256)");
                  } finally {
                    Conexao.fecharStatement(st);
                    if (telaEspera != null) {
                      telaEspera.apagar();
                    }
                    FaturaExames.this.buttonEletronico.setEnabled(true);
                  }
                }
              }
            }
          });

    // Imprimir
    buttonImprimir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Relabels the first print item before the menu opens, so it tells whether the
              // invoice will print grouped.
              itemImprimirFatura.setText(imprimirAgrupada? "Fatura agrupada": "Fatura");
              menuImprimir.show(panelBotoesD, buttonImprimir.getX(), 
                      buttonImprimir.getY() + buttonImprimir.getHeight());
            }
          });

    // Filtrando os exames para faturamento
    buttonFaturar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Saves both option-menu checkbox states under the user parameter key before each
              // search, so the next screen opens with them.
              String tmp = "<verificarconferidos>" + 
                      itemCheckVerificarNaoConferidos.isSelected() + 
                      "</verificarconferidos>";
              tmp = tmp + "<exibirnaofaturar>" + 
                      itemCheckExibirMarcadosNaoFaturar.isSelected() + 
                      "</exibirnaofaturar>";
              ParametrosUsuarios.setValor("FaturaExames.ultimoFiltro", tmp);
              ParametrosUsuarios.salvarParametros(true);
              // Each date is parsed only when its field has text; otherwise the field keeps its
              // previously parsed value.
              if (!Funcoes.textoVazio(txtVencimento)) {
                dataVencimento = Funcoes.getData("dd/MM/yyyy", 
                        txtVencimento.getText());
              }
              if (!Funcoes.textoVazio(txtDataInicio)) {
                dataInicio = Funcoes.getData("dd/MM/yyyy", 
                        txtDataInicio.getText());
              }
              if (!Funcoes.textoVazio(txtDataFim)) {
                dataFim = Funcoes.getData("dd/MM/yyyy", 
                        txtDataFim.getText());
              }
              // Validation of dates, hours and convênios happens inside pesquisaFaturamento, after
              // the preferences were already saved.
              FaturaExames.this.pesquisaFaturamento();
              System.gc();
            }
          });

    // Datas
    buttonDataInicio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Opens the date picker for the field, anchored on the calendar button inside
              // panelEsquerdo.
              Funcoes.mostraData(txtDataInicio, buttonDataInicio,
                      panelEsquerdo, true);
            }
          });

    buttonDataFim.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, 
                      true);
            }
          });

    buttonVencimento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              Funcoes.mostraData(txtVencimento, buttonVencimento,
                      panelEsquerdo, true);
            }
          });

    // Menus de alteração
    itemAdicional.addActionListener(new ActionListener() {
            // Works only when the last row holds the DadosTotalGeral footer;
            // FuncoesGerais.mudaValor edits the ADICIONAL value on it, and the invoice is marked
            // unsaved.
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), FuncoesGerais.ADICIONAL, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    // Same flow as the adicional item, but it edits the DESCONTO value of the footer.
    itemDesconto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), FuncoesGerais.DESCONTO, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    // Same flow again for the DESPESAS value of the footer.
    itemDespesas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                FuncoesGerais.mudaValor((Window)FaturaExames.this
                        .getTopLevelAncestor(), FuncoesGerais.DESPESAS, dados);
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    // The new message is taken only when the dialog returns OK, yet the table is repainted and the
    // invoice marked unsaved either way.
    itemMensagem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

              if ((linhas != null) &&
                      ((linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral))) {
                DadosTotalGeral dados = (DadosTotalGeral)linhas.getValueAt(linhas.getRowCount() - 1, 0);
                AlterarMensagem msg = new AlterarMensagem((Window)FaturaExames.this
                        .getTopLevelAncestor());
                msg.setMensagem(dados.getMensagem());
                msg.setVisible(true);
                if (msg.isOK()) {
                  dados.setMensagem(msg.getMensagem());
                }
                FuncoesGerais.repaintTabela(panelDireitoExames);
                faturaSalva = false;
              }
            }
          });

    itemConfigurarFiltroConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The dialog returns a date range; the query then lists the convênios that still
              // have billable exams with req_dtfatura in that range and installs them as a fixed
              // list on itemConvenio.
              FiltroDataConvenio filtro = new FiltroDataConvenio(
                      (Frame)FaturaExames.this.getTopLevelAncestor());
              filtro.setVisible(true);
              if (filtro.getOK()) {
                dataInicialConvenios = filtro.getDataInicial();
                dataFinalConvenios = filtro.getDataFinal();

                Statement st = Conexao.getStatement();
                boolean selecaoOK = false;
                try {
                  StringBuilder buf = new StringBuilder(
                          "select distinct a.con_codigo, b.con_fantasia from requisicao a ");

                  buf.append(
                          "left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
                  buf.append(
                          "left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
                  buf.append("left join examematcoleta d on a.fil_codigo = ");
                  buf.append(
                          "d.fil_codigo and c.exa_codigo = d.exa_codigo and c.mco_codigo = d.mco_codigo ");
                  buf.append(
                          "left join exames e on a.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo ");
                  buf.append("where a.fil_codigo = ").append(
                          Variaveis.filialPadrao);
                  // MM/dd/yyyy is the format used for date literals in SQL text throughout this
                  // class.
                  buf.append(" and a.req_dtfatura >= '").append(
                          Funcoes.formataData("MM/dd/yyyy", 
                          dataInicialConvenios)).append("' ");
                  buf.append(" and a.req_dtfatura <= '").append(
                          Funcoes.formataData("MM/dd/yyyy", 
                          dataFinalConvenios)).append("' ");
                  // Leaves out deleted requisitions and exams, forbidden exams or materials, exams
                  // marked not to bill, and exams already billed or given as courtesy.
                  buf.append(" and a.req_excluida = false ");
                  buf.append(" and c.exr_excluido = false ");
                  buf.append(" and d.emc_proibido = false and e.exa_proibido = false ");
                  buf.append(" and ");
                  buf.append("(c.exr_naofaturar <> true or c.exr_naofaturar is null) ");
                  buf.append(" and c.exr_datafatura is null ");
                  buf.append(" and c.exr_datacortesia is null ");
                  // CASE on the convênio flag: when con_fatfmaterial is false, situation 'F' is
                  // excluded; otherwise the comparison is with '.', which is not one of the codes
                  // listed in jbInit, so those situations pass. The next CASE does the same with
                  // 'R' and con_faturarrecoleta.
                  buf.append(" and (case b.con_fatfmaterial when false then c.exr_situacao <> '");

                  buf.append("F").append("' else c.exr_situacao <> '.' end) ");
                  buf.append(" and (case b.con_faturarrecoleta when false then c.exr_situacao <> '");

                  buf.append("R").append("' else c.exr_situacao <> '..' end) ");
                  buf.append("order by a.con_codigo ");

                  ResultSet rs = Conexao.executeQuery(st, buf);

                  ArrayList<Object[]> lista = new ArrayList<>();

                  // Each row becomes {Integer code, fantasia}, the two columns the convênio lookup
                  // shows.
                  while (rs.next()) {
                    lista.add(new Object[]{Integer.valueOf(rs.getInt("con_codigo")), rs
                            .getString("con_fantasia")});
                  }

                  itemConvenio.setConsultaFixa(lista);

                  // The fixed list is installed even when empty, but the filter is only checked,
                  // retitled and given dates when at least one convênio came back.
                  selecaoOK = lista.size() > 0;
                } catch (Exception e2) {
                  ErrorLogger.mostraMensagem(FaturaExames.this, e2
                          .getMessage(), e2.getStackTrace(), 
                          "FaturaExames: 588");
                } finally {
                  Conexao.fecharStatement(st);
                }
                if (selecaoOK) {
                  itemConvenio.setSelected(true);
                  // The red asterisks in the title show that the convênio filter is bound to the
                  // configured date range.
                  itemConvenio.setTitulo("<html>Convênio<font color='red'>***</font></html>");
                  txtDataInicio
                          .setText(Funcoes.formataData("dd/MM/yyyy", 
                          dataInicialConvenios));
                  txtDataFim.setText(Funcoes.formataData("dd/MM/yyyy", 
                          dataFinalConvenios));
                }
              }
            }
          });

    itemRemoverFiltroConvenio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Undoes the configuration: plain title, empty selection, no fixed list, filter
              // unchecked and dates forgotten, so limpaCampos stops refilling the date fields.
              itemConvenio.setTitulo("Convênio");
              itemConvenio.clear();
              itemConvenio.removerConsultaFixa();
              itemConvenio.setSelected(false);
              dataInicialConvenios = null;
              dataFinalConvenios = null;
            }
          });

    // Mudando os status dos exames para Não Faturar
    itemMarcarFaturamento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
              // The database writes happen inside marcarExameParaNaoFaturar; here the table is
              // repainted and the invoice marked unsaved.
              FaturaExames.this.marcarExameParaNaoFaturar();
              FuncoesGerais.repaintTabela(panelDireitoExames);
              faturaSalva = false;
            }
          });

    // Visualização de resultado anterior
    itemVisualizarResultado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // -1 means no row is selected; the selected row's column 1 supplies requisition,
              // branch and patient name for the previous-results dialog.
              Integer linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              if (linha > -1) {
                LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getRequisicao();
                String codigoFilial = String.valueOf(((DadosFaturamento)linhas.getValueAt(linha, 1))
                        .getCodigoFilial());
                String nomePaciente = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getNomePaciente();
                DialogoResultadosAnteriores dialogo = DialogoResultadosAnteriores.novaInstancia(getTopLevelAncestor());
                // novaInstancia may return null, and setRequisicao returns whether there is
                // anything to show; the dialog opens only when both allow it.
                if (dialogo != null) {
                  boolean mostrar = false;
                  mostrar = dialogo.setRequisicao((Window)getTopLevelAncestor(), 
                          codigoFilial, nomePaciente, 
                          String.valueOf(codigoRequisicao));

                  if (mostrar)
                    dialogo.setVisible(true);
                }
              }
            }
          });
    itemDataFatura.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);

              // Needs a selected requisition row; the dialog starts with that requisition's
              // current billing date.
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                AlterarDataFatura msg = new AlterarDataFatura((Window)FaturaExames.this
                        .getTopLevelAncestor());
                Date dataFatura = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getDataFaturaRequisicao();
                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getRequisicao();
                int filialRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getCodigoFilial();
                msg.setData(Funcoes.formataData(dataFatura));
                msg.setVisible(true);
                if (msg.isOK()) {
                  dataFatura = Funcoes.stringToDate(msg.getData());
                  boolean removeLinha = false;
                  // The compact form skips the range check. A date after the end field or before
                  // the start field asks the user first. Declining (NO_OPTION) returns before
                  // anything is changed; accepting marks the row for removal once the writes
                  // succeed.
                  if ((!(FaturaExames.this instanceof FaturaExamesCompacta)) && 
                          ((dataFatura
                          .after(Funcoes.stringToDate(txtDataFim
                          .getText())) || 
                          (dataFatura
                          .before(Funcoes.stringToDate(txtDataInicio
                          .getText())))))) {
                    // The checks below compare the new date with the date fields; the message asks
                    // before the requisition leaves the invoice.
                    if (Funcoes.mensagem(
                            FaturaExames.this, 
                            "A data de fatura informada não está no intervalo de datas selecionadas.\n Confirma a retirada da requisição do faturamento?", 
                            Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
                      return;
                    }
                    removeLinha = true;
                  }
                  // The in-memory date changes before the database writes, so it stays changed
                  // when a write fails.
                  DadosFaturamento dadosFatura = (DadosFaturamento)linhas.getValueAt(linha, 1);
                  dadosFatura.setDataFaturaRequisicao(dataFatura);

                  Statement st = Conexao.getStatement();
                  try {
                    // Updates the requisition's billing date and user, adds a requisicaousuario
                    // row time-stamped to the millisecond, and records each exam through
                    // ExportaFiliais.gravaRequisicao with "U", "U". After that the row may be
                    // removed, and arquivaSQL runs only when all of this succeeded.
                    StringBuilder buf = new StringBuilder(
                            "update requisicao set req_dtfatura = '");

                    buf.append(Funcoes.formataData("MM/dd/yyyy", dataFatura));
                    buf.append("', usr_codigo = '");
                    buf.append(Variaveis.login);
                    buf.append("' where fil_codigo = ");
                    buf.append(filialRequisicao);
                    buf.append(" and req_codigo = ");
                    buf.append(codigoRequisicao);

                    // Conexao.execute receives the requisition's own branch as a string, which may
                    // differ from the default branch.
                    Conexao.execute(String.valueOf(filialRequisicao), st, 
                            buf.toString());

                    buf.delete(0, buf.length());
                    buf.append(
                            "insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");

                    buf.append(filialRequisicao);
                    buf.append(", ");
                    buf.append(codigoRequisicao);
                    buf.append(", '");
                    buf.append(Variaveis.login);
                    buf.append("', '").append(
                            Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", 
                            new Date())).append("')");

                    Conexao.execute(String.valueOf(filialRequisicao), st, 
                            buf.toString());

                    for (int i = 0; i < dadosFatura.getExamesCount(); i++) {
                      DadosExameFaturamento exm = dadosFatura
                              .getExame(i);
                      ExportaFiliais.gravaRequisicao(filialRequisicao, 
                              codigoRequisicao, exm
                              .getCodigoExame(), exm
                              .getCodigoMaterial()
                              .intValue(), "U", "U", st);
                    }

                    if (removeLinha) {
                      linhas.removeLinha(linha);
                    }
                    Conexao.arquivaSQL();

                    FuncoesGerais.repaintTabela(panelDireitoExames);
                    faturaSalva = false;
                  } catch (Exception ex) {
                    // Any failure calls anulaSQL; an error raised by anulaSQL itself is ignored so
                    // that the original error is the one shown.
                    try {
                      Conexao.anulaSQL();
                    } catch (Exception e1) {
                    }
                    ErrorLogger.mostraMensagem(FaturaExames.this, ex
                            .getMessage(), ex.getStackTrace(), 
                            "FaturaExames (508)");
                  } finally {
                    DBUtil.fecharStatement(st);
                  }
                }
              }
            }
          });
    // Each time the submenu opens, its "selected requisition" item is enabled only if a table row
    // is selected at that moment.
    itemImprimirResultado.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
              itemImprimirResultadoSelecionado
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    itemImprimirGuia.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
              itemImprimirGuiaSelecionada
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    // Printing runs on a new thread so the event thread stays free; tipoGuia 0 prints guias, and
    // the "exames solicitados" items pass 1.
    itemImprimirGuiaSelecionada.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(false, 0);
                }
              }
              .start();
            }
          });

    itemImprimirTodasGuias.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(true, 0);
                }
              }
              .start();
            }
          });

    itemImprimirResultadoSelecionado.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de resultado - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirResultado(false);
                }
              }
              .start();
            }
          });

    itemImprimirTodosResultados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de resultado - Evtevex") {
                public void run() {
                  // Option type 0 and message type 3 are JOptionPane's YES_NO_OPTION and
                  // QUESTION_MESSAGE; "Sim" is index 0 and "Não" is the default, so closing the
                  // dialog returns -1 and nothing is printed.
                  int confirmacao = JOptionPane
                          .showOptionDialog(
                          FaturaExames.this, 
                          "Serão impressos os resultados de todas as requisições da fatura.\nDeseja continuar?", 
                          "Confirma Impressão", 
                          0, 3, 
                          ImagemUtils
                          .carregaImagemEvtevex("dialog_question.gif"), 
                          new Object[]{"Sim", "Não"}, "Não");

                  if (confirmacao == 0) {
                    FaturaExames.this.imprimirResultado(true);
                  }
                }
              }
              .start();
            }
          });

    itemImprimirGuiaExameSolicitados.addMenuListener(new MenuListener() {

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }

            public void menuSelected(MenuEvent e) {
              itemImprimirGuiaExameSelecionada
                      .setEnabled(FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames) > -1);
            }
          });

    itemImprimirGuiaExameSelecionada.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(false, 1);
                }
              }
              .start();
            }
          });

    itemImprimirTodasGuiasExames.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new Thread("Impressão de guia - Evtevex") {
                public void run() {
                  FaturaExames.this.imprimirGuia(true, 1);
                }
              }
              .start();
            }
          });

    itemDeveGuia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                // deviaGuia keeps the value before the toggle; the web branch needs both the old
                // and the new value.
                boolean deviaGuia = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getDeveGuia();

                boolean deveGuia = !((DadosFaturamento)linhas.getValueAt(linha, 1)).getDeveGuia();
                ((DadosFaturamento)linhas.getValueAt(linha, 1)).setDeveGuia(deveGuia);
                int filial = ((DadosFaturamento)linhas.getValueAt(linha, 1)).getCodigoFilial();

                int codigoRequisicao = ((DadosFaturamento)linhas.getValueAt(linha, 1))
                        .getRequisicao();

                // Five statements are opened because reenviarRequisicaoWeb takes four; all five
                // are closed together in the finally.
                Statement st = Conexao.getStatement();
                Statement st2 = Conexao.getStatement();
                Statement st3 = Conexao.getStatement();
                Statement st4 = Conexao.getStatement();
                Statement st5 = Conexao.getStatement();
                try {
                  StringBuilder bui = new StringBuilder(
                          "update requisicao set req_deveguia = ");
                  bui.append(deveGuia ? "TRUE" : "FALSE");
                  bui.append(" where fil_codigo = ");
                  bui.append(filial);
                  bui.append(" and req_codigo = ");
                  bui.append(codigoRequisicao);

                  Conexao.execute(String.valueOf(filial), st, bui.toString());

                  // Only with web export enabled: turning the flag on queues an export row with
                  // operation "D" for the requisition, while turning it off from on resends the
                  // requisition through reenviarRequisicaoWeb.
                  if (Variaveis.exportarWebFilial) {
                    if (deveGuia) {
                      String[] comandoRequisicao = new String[4];
                      comandoRequisicao[0] = "codigoBase";
                      comandoRequisicao[1] = Variaveis.codigoBaseWeb;

                      comandoRequisicao[2] = "codigoRequisicao";
                      comandoRequisicao[3] = IntegracaoUtil.formataCodigoRequisicao(
                              String.valueOf(filial), 
                              String.valueOf(codigoRequisicao), st);

                      DBUtil.insereExportaWeb(String.valueOf(filial), st, 
                              "requisicao", "D", comandoRequisicao);
                    }
                    else if (deviaGuia)
                    {
                      FuncoesGerais.reenviarRequisicaoWeb(st3, st2, st4, st5, 
                              String.valueOf(filial), 
                              String.valueOf(codigoRequisicao));
                    }

                  }

                  Conexao.arquivaSQL();
                } catch (Exception ex) {
                  try {
                    Conexao.anulaSQL();
                  } catch (Exception e1) {
                  }
                  ErrorLogger.mostraMensagem(FaturaExames.this, ex
                          .getMessage(), ex.getStackTrace(), 
                          "FaturaExames");
                } finally {
                  Conexao.fecharStatement(st, st2, st3, st4, st5);
                }
                // Repaints only the changed row; the toggle in memory stays even when the database
                // write failed.
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    itemDeveGuiaExame.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              ArrayList<DadosExameFaturamento> listaExames = null;
              DadosFaturamento dados = null;
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                dados = (DadosFaturamento)linhas.getValueAt(linha, 1);
                listaExames = dados.getExames();
              }
              if ((listaExames != null) && (listaExames.size() > 0)) {
                // The dialog edits the exams of the selected requisition, and every exam in the
                // list is written back after it closes, however it was closed.
                TelaDeveGuiaExame telaDeveGuiaExame = new TelaDeveGuiaExame(
                        Laboratorio.getInstancia(), listaExames);

                telaDeveGuiaExame.setVisible(true);

                try {
                  StringBuilder buf = new StringBuilder();
                  buf.append(" update examerequisicao ");
                  buf.append("    set exr_deveguia = ? ");
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and mco_codigo = ? ");

                  // One prepared statement is reused for each exam, with flag, branch,
                  // requisition, exam code and material; arquivaSQL runs after the last update.
                  PreparedStatement st = Conexao.getPreparedStatement(buf.toString());
                  for (int i = 0; i < listaExames.size(); i++) {
                    DadosExameFaturamento exame = listaExames.get(i);
                    st.setBoolean(1, exame.getDeveGuia());
                    st.setInt(2, dados.getCodigoFilial());
                    st.setInt(3, dados.getRequisicao());
                    st.setString(4, exame.getCodigoExame());
                    st.setInt(5, exame.getCodigoMaterial());

                    st.executeUpdate();
                  }
                  Conexao.arquivaSQL();
                } catch (SQLException sqle) {
                  try {
                    Conexao.anulaSQL();
                  } catch (SQLException e1) {
                  }
                  ErrorLogger.mostraMensagem(
                          FaturaExames.this, 
                          "Não foi possível atualizar dados dos exames.\n" + 
                          sqle.getMessage(), 
                          sqle.getStackTrace());
                }

                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    // Both prepared statements are built before any row check: examerequisicao for ordinary exams,
    // and examerequisicaoguiaagrupada, keyed by parent and child codes and materials, for children
    // of a grouped exam.
    itemAlterarGuiaExames.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              PreparedStatement prstNormal;
              PreparedStatement prstAgrupado;
              StringBuilder buf = new StringBuilder();
              buf.append(" update examerequisicao ");
              buf.append("    set exr_deveguia = ? ");
              buf.append("       ,exr_guia = ? ");
              buf.append("       ,exr_validadeguia = ? ");
              buf.append("       ,exr_dataguia = ? ");
              buf.append("  where fil_codigo = ? ");
              buf.append("    and req_codigo = ? ");
              buf.append("    and exa_codigo = ? ");
              buf.append("    and mco_codigo = ? ");

              prstNormal = Conexao.getPreparedStatement(buf.toString());

              buf.setLength(0);
              buf.append(" update examerequisicaoguiaagrupada ");
              buf.append("    set exg_guia = ? ");
              buf.append("       ,exg_validadeguia = ? ");
              buf.append("       ,exg_deveguia = ? ");
              buf.append("       ,exg_dataguia = ? ");
              buf.append("  where fil_codigo = ? ");
              buf.append("    and exa_codigo = ? ");
              buf.append("    and exa_codfilho = ? ");
              buf.append("    and mco_codigo = ? ");
              buf.append("    and mco_codfilho = ? ");
              buf.append("    and req_codigo = ? ");

              prstAgrupado = Conexao.getPreparedStatement(buf.toString());

              AlteraGuiasFaturamento telaAlteracao = null;
              ArrayList<DadosExameFaturamento> listaExames = null;
              DadosFaturamento dados = null;
              LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
              int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
              if ((linhas != null) && (linha > -1) &&
                      ((linhas.getValueAt(linha, 1) instanceof DadosFaturamento))) {
                dados = (DadosFaturamento)linhas.getValueAt(linha, 1);

                // The second argument is true when the requisition's convênio differs from its
                // principal convênio; the third comes from an access code.
                telaAlteracao = new AlteraGuiasFaturamento(Laboratorio.getInstancia(), dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal(), 
                        Acesso.getAcesso(600200116L));

                telaAlteracao.setGuiasRequisicao(dados.getGuia(), 
                        dados.getGuiaPrincipal(), 
                        dados.isGuiaConferida());

                listaExames = dados.getExames();
                if (listaExames != null) {
                  for (int i = 0; i < listaExames.size(); i++) {
                    DadosExameFaturamento exame = listaExames.get(i);
                    // Each exam is passed with the requisition's branch and convênio so the dialog
                    // can show and edit its guia data.
                    telaAlteracao.adicionarExame(
                            Integer.valueOf(
                            dados.getCodigoFilial()), 
                            Integer.valueOf(
                            dados.getCodigoConvenio()), 
                            exame);
                  }
                }
              }

              if (telaAlteracao != null) {
                telaAlteracao.setVisible(true);
                if (telaAlteracao.getOK())
                {
                  boolean isConsiderarGuiasConferidas = telaAlteracao
                          .getConsiderarGuiasConferidas();
                  // Once conferred, a requisition stays conferred; otherwise it takes the dialog's
                  // choice.
                  dados.setGuiaConferida(dados.isGuiaConferida() ? true
                          : isConsiderarGuiasConferidas);
                  dados.setGuia(telaAlteracao.getGuiaRequisicao());
                  dados.setGuiaPrincipal(telaAlteracao
                          .getGuiaPrincipalRequisicao());

                  try {
                    buf.setLength(0);
                    buf.append(" update requisicao ");
                    buf.append("    set req_guia = ? ");
                    buf.append("    ,req_guiaprincipal = ? ");
                    // With the conference option, COALESCE keeps an existing conference date and
                    // user and fills them only when empty; parameter 3 exists only in that case.
                    if (isConsiderarGuiasConferidas) {
                      buf.append("  ,req_dataguiaconferida = COALESCE(req_dataguiaconferida, localtimestamp) ");
                      buf.append("  ,usr_codguiaconferida = COALESCE(usr_codguiaconferida, ?) ");
                    }
                    buf.append("  where fil_codigo = ").append(
                            dados.getCodigoFilial());
                    buf.append("    and req_codigo = ").append(
                            dados.getRequisicao());

                    PreparedStatement prst = Conexao
                            .getPreparedStatement(buf.toString());

                    prst
                            .setString(1, dados.getGuia() == null ? null :
                            StringUtil.textoDB(dados.getGuia()).trim());
                    prst
                            .setString(2, dados.getGuiaPrincipal() == null ? null :
                            StringUtil.textoDB(dados.getGuiaPrincipal())
                            .trim());

                    if (isConsiderarGuiasConferidas) {
                      prst.setString(3, Variaveis.login);
                    }
                    prst.executeUpdate();
                  }
                  catch (SQLException sqle)
                  {
                    try {
                      Conexao.anulaSQL();
                    } catch (SQLException e1) {
                    }
                    ErrorLogger.mostraMensagem(
                            FaturaExames.this, 
                            "Não foi possível atualizar os dados da requisição.\n" + 
                            sqle.getMessage(), sqle
                            .getStackTrace());
                  }

                  ArrayList<DadosExameFaturamento> listaExamesConfigurados = telaAlteracao
                          .getExames();
                  // Matches each configured exam to the requisition's exam by code, ignoring case,
                  // copies the four guia fields, writes that one exam and breaks at the first
                  // match.
                  for (int i = 0; i < listaExamesConfigurados.size(); i++) {
                    DadosExameFaturamento exameAlterado = listaExamesConfigurados
                            .get(i);

                    if (listaExames != null) {
                      for (int j = 0; j < listaExames.size(); j++) {
                        DadosExameFaturamento exame = listaExames
                                .get(j);
                        if (exame.getCodigoExame()
                                .equalsIgnoreCase(exameAlterado
                                .getCodigoExame())) {
                          exame.setDeveGuia(
                                  exameAlterado.getDeveGuia());
                          exame.setCodigoGuia(
                                  exameAlterado.getCodigoGuia());
                          exame.setValidadeGuia(
                                  exameAlterado.getValidadeGuia());
                          exame.setDataGuia(
                                  exameAlterado.getDataGuia());
                          try {
                            // An exam whose code equals its parent's code is an ordinary exam and
                            // goes to examerequisicao; a child of a grouped exam goes to
                            // examerequisicaoguiaagrupada with parent and child keys.
                            if (exame.getCodigoExame()
                                    .equalsIgnoreCase(exame
                                    .getExamePai().getCodigo())) {
                              prstNormal.setBoolean(1, 
                                      exame
                                      .getDeveGuia());
                              prstNormal
                                      .setString(
                                      2, 
                                      exame
                                      .getCodigoGuia() == 
                                      null ? null
                                      : exame
                                      .getCodigoGuia()
                                      .trim());
                              prstNormal
                                      .setDate(
                                      3, 
                                      exame
                                      .getValidadeGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getValidadeGuia()
                                      .getTime()));
                              prstNormal
                                      .setDate(
                                      4, 
                                      exame
                                      .getDataGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getDataGuia()
                                      .getTime()));
                              prstNormal
                                      .setInt(
                                      5, 
                                      dados
                                      .getCodigoFilial());
                              prstNormal
                                      .setInt(6, 
                                      dados
                                      .getRequisicao());
                              prstNormal
                                      .setString(
                                      7, 
                                      exame
                                      .getCodigoExame());
                              prstNormal
                                      .setInt(
                                      8, 
                                      exame
                                      .getCodigoMaterial()
                                      .intValue());

                              prstNormal.executeUpdate();
                              break;
                            }
                            else {
                              prstAgrupado
                                      .setString(
                                      1, 
                                      exame
                                      .getCodigoGuia() == 
                                      null ? null
                                      : exame
                                      .getCodigoGuia()
                                      .trim());
                              prstAgrupado
                                      .setDate(
                                      2, 
                                      exame
                                      .getValidadeGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getValidadeGuia()
                                      .getTime()));
                              prstAgrupado
                                      .setBoolean(
                                      3, 
                                      exame
                                      .getDeveGuia());
                              prstAgrupado
                                      .setDate(
                                      4, 
                                      exame
                                      .getDataGuia() == 
                                      null ? null
                                      : new java.sql.Date(
                                      exame
                                      .getDataGuia()
                                      .getTime()));
                              prstAgrupado
                                      .setInt(
                                      5, 
                                      dados
                                      .getCodigoFilial());
                              prstAgrupado
                                      .setString(
                                      6, 
                                      exame
                                      .getExamePai()
                                      .getCodigo());
                              prstAgrupado
                                      .setString(
                                      7, 
                                      exame
                                      .getCodigoExame());
                              prstAgrupado
                                      .setInt(
                                      8, 
                                      exame
                                      .getExamePai()
                                      .getMaterial());
                              prstAgrupado
                                      .setInt(
                                      9, 
                                      exame
                                      .getCodigoMaterial()
                                      .intValue());
                              prstAgrupado
                                      .setInt(
                                      10, 
                                      dados
                                      .getRequisicao());
                              prstAgrupado
                                      .executeUpdate();
                              break;
                            }
                          }
                          catch (SQLException sqle)
                          {
                            try {
                              Conexao.anulaSQL();
                            } catch (SQLException e1) {
                            }
                            ErrorLogger
                                    .mostraMensagem(
                                    FaturaExames.this, 
                                    "Não foi possível atualizar dados do exame.\n" + 
                                    sqle.getMessage(), 
                                    sqle.getStackTrace());

                            // On a failed update the rollback runs and the search for a match
                            // stops, but the loop over the configured exams goes on.
                            break;
                          }
                        }
                      }
                    }
                  }
                  // A single arquivaSQL covers the requisition update and every exam update of
                  // this dialog.
                  try {
                    Conexao.arquivaSQL();
                  } catch (SQLException e1) {
                    try {
                      Conexao.anulaSQL();
                    }
                    catch (SQLException e2) {
                    }
                    ErrorLogger.mostraMensagem(
                            FaturaExames.this, 
                            "Não foi possível gravar alterações.\n" + 
                            e1.getMessage(), 
                            e1.getStackTrace());
                  }
                }
                // Runs whenever the dialog was opened, OK or not: the requisition is checked again
                // against its convênio's electronic configuration so its problem markers are
                // current.
                buf.setLength(0);
                buf.append(" select con_faturaeletronica ");
                buf.append("   from convenios ");
                buf.append("  where fil_codigo = ").append(
                        Variaveis.filialPadrao);
                buf.append("    and con_codigo = ").append(
                        dados.getCodigoConvenio());

                Statement stCon = Conexao.getStatement();
                try {
                  ResultSet rs = Conexao.executeQuery(stCon, buf);

                  if (rs.next()) {
                    String xml = rs.getString("con_faturaeletronica");

                    if ((xml != null) && (!Funcoes.textoVazio(xml))) {
                      String protocolo = StringUtil.getValor(xml, "protocolo");
                      FaturamentoEletronico fat = 
                              FabricaFaturaEletronica.novoFaturamentoEletronico(
                              protocolo);
                      Registro reg = ((AbstractFaturamentoEletronico)fat)
                              .parseXMLConfiguracao(xml);

                      // The check takes a list, so the single requisition is wrapped in one.
                      ArrayList<DadosFaturamento> lista = new ArrayList<>();
                      lista.add(dados);

                      ((AbstractFaturamentoEletronico)fat).verificaErrosFatura(
                              lista, reg);
                    }
                  }
                } catch (Exception ex) {
                  ErrorLogger.mostraMensagem(
                          Laboratorio.getInstancia(), 
                          "Não foi possível validar os dados para o faturamento eletrônico.\n" + 
                          ex.getMessage(), 
                          ex.getStackTrace());
                }
                finally
                {
                  Conexao.fecharStatement(stCon);
                }

                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
                faturaSalva = false;
              }
            }
          });

    itemReplicarGuia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // After an OK, the typed guia data is copied to every billed requisition and billed
              // exam on the table.
              TelaReplicarDadosGuia tela = new TelaReplicarDadosGuia(
                      Laboratorio.getInstancia(), null);

              tela.setVisible(true);
              SplashMensagem splash = null;
              try {
                if (tela.getOK()) {
                  splash = SplashMensagem
                          .getInstancia(FaturaExames.this);
                  splash.mostrar("Aguarde, os dados das guias estão sendo atualizados.");

                  boolean isSubstituirGuias = tela
                          .getSubstituirGuias();

                  StringBuilder buf = new StringBuilder();
                  buf.append(" update requisicao ");
                  // When replacing, the new values are written as given. Otherwise
                  // NULLIF(TRIM(col), '') turns a blank value into null so COALESCE takes the new
                  // one: a req_guia of "  " gets the new guia while "A1" is kept.
                  if (isSubstituirGuias) {
                    buf.append("    set req_guiaprincipal = ? ");
                    buf.append("       ,req_guia = ? ");
                  } else {
                    buf.append("    set req_guiaprincipal = COALESCE(NULLIF(TRIM(req_guiaprincipal), ''), ?) ");
                    buf.append("       ,req_guia = COALESCE(NULLIF(TRIM(req_guia), ''), ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");

                  PreparedStatement prstRequisicao = Conexao
                          .getPreparedStatement(buf.toString());

                  buf.setLength(0);

                  buf.append(" update examerequisicao ");
                  if (isSubstituirGuias) {
                    buf.append("    set exr_guia = ? ");
                    buf.append("       ,exr_validadeguia = ? ");
                    buf.append("       ,exr_dataguia = ? ");
                  } else {
                    buf.append("    set exr_guia = COALESCE(NULLIF(TRIM(exr_guia), ''), ?) ");

                    buf.append("       ,exr_validadeguia = COALESCE(exr_validadeguia, ?) ");

                    buf.append("       ,exr_dataguia = COALESCE(exr_dataguia, ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and mco_codigo = ? ");

                  PreparedStatement prstExameNormal = Conexao
                          .getPreparedStatement(buf.toString());

                  buf.setLength(0);

                  buf.append(" update examerequisicaoguiaagrupada ");
                  if (isSubstituirGuias) {
                    buf.append("    set exg_guia = ? ");
                    buf.append("       ,exg_validadeguia = ? ");
                    buf.append("       ,exg_dataguia = ? ");
                  } else {
                    buf.append("    set exg_guia = COALESCE(NULLIF(TRIM(exg_guia), ''), ?) ");

                    buf.append("       ,exg_validadeguia = COALESCE(exg_validadeguia, ?) ");

                    buf.append("       ,exg_dataguia = COALESCE(exg_dataguia, ?) ");
                  }
                  buf.append("  where fil_codigo = ? ");
                  buf.append("    and req_codigo = ? ");
                  buf.append("    and exa_codigo = ? ");
                  buf.append("    and exa_codfilho = ? ");
                  buf.append("    and mco_codigo = ? ");
                  buf.append("    and mco_codfilho = ? ");

                  PreparedStatement prstExameAgrupado = Conexao
                          .getPreparedStatement(buf.toString());

                  // The splash stays up through this loop, and the finally hides it even when an
                  // error escapes.
                  LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
                  for (int i = 0; i < linhas.getRowCount(); i++) {
                    if ((linhas.getValueAt(i, 1) instanceof DadosFaturamento))
                    {
                      DadosFaturamento requisicao = (DadosFaturamento)linhas.getValueAt(i, 1);

                      // Only billed requisitions are touched; in memory a guia is replaced only in
                      // replace mode or when the current one is empty.
                      if (requisicao.getFaturar()) {
                        if ((tela.getGuiaPrincipal() != null) && 
                                ((isSubstituirGuias) || (Funcoes
                                .textoVazio(requisicao
                                .getGuiaPrincipal())))) {
                          requisicao.setGuiaPrincipal(tela
                                  .getGuiaPrincipal());
                        }
                        if ((tela.getGuiaRequisicao() != null) && 
                                ((isSubstituirGuias) || (Funcoes
                                .textoVazio(requisicao.getGuia()))))
                        {
                          requisicao.setGuia(tela.getGuiaRequisicao());
                        }
                        try
                        {
                          prstRequisicao.setString(1, tela
                                  .getGuiaPrincipal());
                          prstRequisicao.setString(2, tela
                                  .getGuiaRequisicao());
                          prstRequisicao.setInt(3, requisicao
                                  .getCodigoFilial());
                          prstRequisicao
                                  .setInt(4, requisicao.getRequisicao());

                          prstRequisicao.executeUpdate();
                          // The commit comes right after each requisition update, so a failure
                          // rolls back only that requisition and the loop continues.
                          Conexao.arquivaSQL();
                        } catch (SQLException sqle) {
                          try {
                            Conexao.anulaSQL();
                          } catch (SQLException e1) {
                          }
                          ErrorLogger
                                  .mostraMensagem(
                                  FaturaExames.this, 
                                  "Não foi possível atualizar a guia principal da requisição (Fil.: " + 
                                  requisicao
                                  .getCodigoFilial() + 
                                  ", Req.: " + 
                                  requisicao
                                  .getRequisicao() + 
                                  ").\n" + 
                                  sqle.getMessage(), 
                                  sqle.getStackTrace());
                        }

                        ArrayList<DadosExameFaturamento> listaExames = requisicao
                                .getExames();
                        // Exams are updated only when at least one exam-level value (guia,
                        // validade or data) was given.
                        if ((listaExames != null) && (
                                (tela.getGuiaExames() != null) || 
                                (tela.getValidadeGuia() != null) || 
                                (tela.getDataGuia() != null))) {
                          DadosExameFaturamento exame = null;
                          try {
                            for (int j = 0; j < listaExames.size(); j++) {
                              exame = 
                                      listaExames.get(j);
                              // Only billed exams get the values, under the same
                              // replace-or-fill-empty rule as the requisitions.
                              if (exame.getFaturar()) {
                                if ((tela.getGuiaExames() != null) && 
                                        ((isSubstituirGuias) || (Funcoes
                                        .textoVazio(exame
                                        .getCodigoGuia()))))
                                {
                                  exame.setCodigoGuia(tela
                                          .getGuiaExames());
                                }
                                if ((tela.getDataGuia() != null) && 
                                        ((isSubstituirGuias) || (exame
                                        .getDataGuia() == 
                                        null))) {
                                  exame.setDataGuia(tela
                                          .getDataGuia());
                                }
                                if ((tela.getValidadeGuia() != null) && 
                                        ((isSubstituirGuias) || (exame
                                        .getValidadeGuia() == 
                                        null))) {
                                  exame.setValidadeGuia(
                                          tela.getValidadeGuia());
                                }
                                // The same split as in the guia dialog: own code equal to the
                                // parent's code goes to examerequisicao, otherwise the grouped
                                // table is updated.
                                if (exame
                                        .getCodigoExame()
                                        .equalsIgnoreCase(exame
                                        .getExamePai()
                                        .getCodigo()))
                                {
                                  prstExameNormal.setString(1, 
                                          tela.getGuiaExames());
                                  prstExameNormal
                                          .setDate(
                                          2, 
                                          tela.getValidadeGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela.getValidadeGuia().getTime()));
                                  prstExameNormal
                                          .setDate(
                                          3, 
                                          tela.getDataGuia() == null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela.getDataGuia().getTime()));
                                  prstExameNormal.setInt(4, 
                                          requisicao.getCodigoFilial());
                                  prstExameNormal.setInt(5, 
                                          requisicao.getRequisicao());
                                  prstExameNormal.setString(6, 
                                          exame.getCodigoExame());
                                  prstExameNormal.setInt(7, 
                                          exame.getCodigoMaterial());

                                  prstExameNormal.executeUpdate();
                                } else {
                                  prstExameAgrupado
                                          .setString(
                                          1, 
                                          tela
                                          .getGuiaExames());
                                  prstExameAgrupado
                                          .setDate(
                                          2, 
                                          tela
                                          .getValidadeGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela
                                          .getValidadeGuia()
                                          .getTime()));
                                  prstExameAgrupado
                                          .setDate(
                                          3, 
                                          tela
                                          .getDataGuia() == 
                                          null ? 
                                          null : 
                                          new java.sql.Date(
                                          tela
                                          .getDataGuia()
                                          .getTime()));
                                  prstExameAgrupado
                                          .setInt(
                                          4, 
                                          requisicao
                                          .getCodigoFilial());
                                  prstExameAgrupado
                                          .setInt(
                                          5, 
                                          requisicao
                                          .getRequisicao());
                                  prstExameAgrupado
                                          .setString(
                                          6, 
                                          exame
                                          .getExamePai()
                                          .getCodigo());
                                  prstExameAgrupado
                                          .setString(
                                          7, 
                                          exame
                                          .getCodigoExame());
                                  prstExameAgrupado
                                          .setInt(
                                          8, 
                                          exame
                                          .getExamePai()
                                          .getMaterial());
                                  prstExameAgrupado
                                          .setInt(
                                          9, 
                                          exame
                                          .getCodigoMaterial()
                                          .intValue());

                                  prstExameAgrupado
                                          .executeUpdate();
                                }
                              }
                            }
                            // One commit per requisition covers all of its exam updates.
                            Conexao.arquivaSQL();
                          }
                          catch (SQLException sqle) {
                            try {
                              Conexao.anulaSQL();
                            } catch (SQLException e1) {
                            }
                            // Builds the message from the last exam handled, naming parent and
                            // child codes and materials for grouped exams.
                            buf
                                    .setLength(0);
                            buf
                                    .append("Erro ao atualizar dados dos exames (");
                            buf
                                    .append("Fil.: ")
                                    .append(requisicao
                                    .getCodigoFilial());

                            buf
                                    .append(", Req.: ")
                                    .append(requisicao.getRequisicao());

                            if (exame
                                    .getCodigoExame()
                                    .equalsIgnoreCase(exame
                                    .getExamePai()
                                    .getCodigo())) {
                              buf
                                      .append(", Exa.: ")
                                      .append(exame
                                      .getCodigoExame());

                              buf
                                      .append(", Mat.: ")
                                      .append(exame
                                      .getCodigoMaterial());
                            }
                            else {
                              buf
                                      .append(", Exa. pai: ")
                                      .append(exame
                                      .getExamePai()
                                      .getCodigo());

                              buf
                                      .append(", Mat. pai: ")
                                      .append(exame
                                      .getExamePai()
                                      .getMaterial());

                              buf
                                      .append(", Exa. filho: ")
                                      .append(exame
                                      .getCodigoExame());

                              buf
                                      .append(", Mat. filho: ")
                                      .append(exame
                                      .getCodigoMaterial());
                            }

                            buf.append(").\n");

                            ErrorLogger.mostraMensagem(
                                    FaturaExames.this, 
                                    buf.toString() + 
                                    sqle
                                    .getMessage(), 
                                    sqle.getStackTrace());
                          }
                        }
                      }
                    }
                  }

                  // Repaints once and marks the invoice unsaved after every requisition has been
                  // handled.
                  FuncoesGerais.repaintTabela(panelDireitoExames);
                  faturaSalva = false;
                }
              } finally {
                // Hidden in the finally so an unexpected error does not leave the splash on
                // screen.
                if (splash != null)
                  splash.apagar();
              }
            }
          });
  }

    
    protected boolean verificarSeTodosOsMedicosPossuemCbos(ArrayList<DadosFaturamento> requisicoes) {
        // Keyed by CRM, so a médico appears once however many requisitions he has: two
        // requisitions with CRM "123" and no CBO give a single entry "123 - UF - name".
        HashMap<String, String> medicosSemCBOS = new HashMap<>();
        for (DadosFaturamento requisicao : requisicoes) {
            String crmDoMedico = requisicao.getCRMMedico();
            String ufDoMedico = requisicao.getUFMedico();
            String nomeDoMedico = requisicao.getNomeMedico();
            String xmlDoCbo = requisicao.getXmlCbo();

            // A requisition counts as lacking a CBO when its CBO XML is empty.
            if (Funcoes.textoVazio(xmlDoCbo) && !medicosSemCBOS.containsKey(crmDoMedico)) {
                medicosSemCBOS.put(crmDoMedico, crmDoMedico + " - " + ufDoMedico + " - " + nomeDoMedico);
            }
        }
        // With any médico missing, the list opens in VisualizaErrosBPA and false tells the caller
        // to stop the BPA run.
        if (!medicosSemCBOS.isEmpty() && null != medicosSemCBOS) {
            VisualizaErrosBPA.novaInstancia(Laboratorio.getInstancia(), "Médicos sem CBOS informado.", medicosSemCBOS, true);
            return false;
        }
        return true;
    }


    /**
     * Imprime todas as guias da tabela ou apenas a da linha selecionada.
     */
    private void imprimirGuia(boolean imprimirTodas, int tipoGuia) {
        // Runs on a background thread from the print menu. Each mode first calls ImprimirGuia with
        // false to collect configuration errors, and prints with true only when that list stays
        // empty.
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        List<String> errosGeracao = new ArrayList<>();
        VisualizaErros ve;
        if (imprimirTodas) {
            ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, false, this);

            // When errors exist, they are shown instead of printing.
            if (!errosGeracao.isEmpty()) {
                ve = VisualizaErros.novaInstancia(this.getTopLevelAncestor(), "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                if (ve != null) {
                    ve.dispose();
                }
            } else {
                ImprimirGuia.validarImprimirGuias(tipoGuia, linhas, errosGeracao, true, this);
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            // imprimirTodas is false in this branch, so this is always the selected row, and -1
            // means no selection.
            Integer linha = imprimirTodas ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
                ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, false, this, linha);
                if (!errosGeracao.isEmpty()) {
                    ve = VisualizaErros.novaInstancia(this.getTopLevelAncestor(), "Configurações incorretas para imprimir as guias verifique!", errosGeracao);
                    if (ve != null) {
                        ve.dispose();
                    }
                } else {
                    ImprimirGuia.validarImprimirGuia(tipoGuia, linhas, errosGeracao, true, this, linha);
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(this, "Nenhuma requisição selecionada.", JOptionPane.WARNING_MESSAGE);
            }
        }
        // Any guia printing marks the invoice unsaved.
        faturaSalva = false;
    }

    
    /**
     * Prepara para incluir
     */
    private void novo() {
        // Clears everything, enters editing state 2, enables the form and puts focus on the start
        // date.
        limpaCampos();

        status = 2;

        controlaCampos();
        ScreenUtil.requisitarFoco(this.txtDataInicio);
        // A fixed convênio list that is still active is rebuilt from the stored date range, so
        // convênios billed meanwhile drop out of it.
        if(itemConvenio.isSelected() && null != itemConvenio.getConsultaFixa()){
			validarConveniosSelecionado();
		}
    }


    /**
     * Método que valida convenios selecionados
     */
    private void validarConveniosSelecionado() {
		// Same query as the Configurar item, reusing the stored range dates.
		Statement st = Conexao.getStatement();
		boolean selecaoOK = false;
		try {
			StringBuilder buf = new StringBuilder("select distinct a.con_codigo, b.con_fantasia from requisicao a ");
				buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
				buf.append("left join examerequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
				buf.append("left join examematcoleta d on a.fil_codigo = d.fil_codigo and c.exa_codigo = d.exa_codigo and c.mco_codigo = d.mco_codigo ");
				buf.append("left join exames e on a.fil_codigo = e.fil_codigo and c.exa_codigo = e.exa_codigo ");
				buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
				buf.append(" and a.req_dtfatura >= '").append(Funcoes.formataData("MM/dd/yyyy", dataInicialConvenios)).append("' ");
				buf.append(" and a.req_dtfatura <= '").append(Funcoes.formataData("MM/dd/yyyy", dataFinalConvenios)).append("' ");
				buf.append(" and a.req_excluida = false ");
				buf.append(" and c.exr_excluido = false ");
				buf.append(" and d.emc_proibido = false and e.exa_proibido = false ");
				buf.append(" and (c.exr_naofaturar <> true or c.exr_naofaturar is null) ");
				buf.append(" and c.exr_datafatura is null ");
				buf.append(" and c.exr_datacortesia is null ");
				buf.append(" and (case b.con_fatfmaterial when false then c.exr_situacao <> '").append("F").append("' else c.exr_situacao <> '.' end) ");
				buf.append(" and (case b.con_faturarrecoleta when false then c.exr_situacao <> '").append("R").append("' else c.exr_situacao <> '..' end) ");
				buf.append("order by a.con_codigo ");
			ResultSet rs = Conexao.executeQuery(st, buf);
			ArrayList<Object[]> lista = new ArrayList<>();

			// Each row becomes {code, fantasia}; the list replaces the fixed lookup even when it
			// comes back empty.
			while (rs.next()) {
				lista.add(new Object[]{rs.getInt("con_codigo"), rs.getString("con_fantasia")});
			}

			itemConvenio.setConsultaFixa(lista);
			selecaoOK = lista.size() > 0;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames: 588");
		} finally {
			Conexao.fecharStatement(st);
		}

		// Only a non-empty list checks the filter; an empty one does not uncheck it.
		if(selecaoOK){
			itemConvenio.setSelected(true);
		}
	}


    /**
     * Imprime todos os resultadoa da tabela do range especificado.
     *
     * @param imprimirTodos - true imprime todos os resultados, false imprime
     * apenas o resultado selecionado
     */
    private void imprimirResultado(boolean imprimirTodos) {
        // Runs on a background thread. All mode prints every billed requisition with no exam
        // choice; single mode lets the user pick exams first.
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        if (imprimirTodos) {
            for (int i = 0; i < linhas.getRowCount(); i++) {
                // Rows are printed one by one, and an error on one row is shown without stopping
                // the others.
                if (linhas.getValueAt(i, 1) instanceof DadosFaturamento && ((DadosFaturamento) linhas.getValueAt(i, 1)).getFaturar()) {
                    int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(i, 1)).getRequisicao();
                    String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(i, 1)).getCodigoFilial());
                    try {
                        RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, this.getTopLevelAncestor(), codigoFilial, String.valueOf(codigoRequisicao), true, false, false);
						// The printer chosen on the first printing is cached in the static field,
						// so later printings in the session skip the choice.
						if(Funcoes.textoVazio(impressoraSelecionada)){
							impressoraSelecionada = retorno.getImpressoraSelecionada();	//Atualiza o cache da impressora nessa sessão
						}
                    } catch (SQLException ex) {
                        ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1879)");
                    }
                }
            }
            FuncoesGerais.repaintTabela(panelDireitoExames);
        } else {
            Integer linha = imprimirTodos ? null : FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
            // Single mode needs a selected row that is a billed requisition.
            if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento && ((DadosFaturamento) linhas.getValueAt(linha, 1)).getFaturar()) {
                ArrayList<DadosExameFaturamento> exames = null;
                ArrayList<String> arrayExames = null;
                ArrayList<String> arrayMateriais = null;
                DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
                try {
                    // The not-to-bill picker is reused as an exam chooser under another title; the
                    // exams it returns as unchecked are the ones left out.
                    ExamesNaoFaturar examesNaoFaturar = ExamesNaoFaturar.getNovaInstancia(this.getTopLevelAncestor());
                    examesNaoFaturar.setTitle("Selecionar exames");

                    examesNaoFaturar.setExames(String.valueOf(dados.getCodigoFilial()), dados.getExames());
                    examesNaoFaturar.setVisible(true);
                    if (!examesNaoFaturar.isOK()) {
                        return;
                    }
                    exames = examesNaoFaturar.getExamesDesmarcados();
                } catch (Exception e) {
                    Funcoes.mensagem(this, "Não foi possível selecionar os exames para impressão", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // Every exam not in that returned list is printed: with exams A, B and C and B
                // unchecked, the arrays become [A, C] with their materials.
                if (exames != null) {
                    for (int i = 0; i < dados.getExamesCount(); i++) {
                        DadosExameFaturamento auxExame = dados.getExame(i);
                        if (!exames.contains(auxExame)) {
                            if (arrayExames == null) {
                                arrayExames = new ArrayList<>();
                            }

                            if (arrayMateriais == null) {
                                arrayMateriais = new ArrayList<>();
                            }
                            // Children of a grouped exam are sent as their parent's code and
                            // material, so the result prints under the parent.
                            arrayExames.add(auxExame.getExamePai() != null ? auxExame.getExamePai().getCodigo() : auxExame.getCodigoExame());
                            arrayMateriais.add(String.valueOf(auxExame.getExamePai() != null ? auxExame.getExamePai().getMaterial() : auxExame.getCodigoMaterial().intValue()));
                        }
                    }
                }
                int codigoRequisicao = ((DadosFaturamento) linhas.getValueAt(linha, 1)).getRequisicao();
                String codigoFilial = String.valueOf(((DadosFaturamento) linhas.getValueAt(linha, 1)).getCodigoFilial());
                try {
                    // Same printer cache; the exam and material arrays are passed only when some
                    // exams were chosen, otherwise null.
                    RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, this.getTopLevelAncestor(), codigoFilial, String.valueOf(codigoRequisicao), true, ParametrosGerais.getConferencia(), null, arrayExames != null ? arrayExames.toArray(new String[arrayExames.size()]) : null, arrayMateriais != null ? arrayMateriais.toArray(new String[arrayMateriais.size()]) : null, false, "", false, false, null, false, "", false, false, false);
					if(Funcoes.textoVazio(impressoraSelecionada)){
						impressoraSelecionada = retorno.getImpressoraSelecionada(); //Atualiza o cache da impressora nessa sessão
					}
                } catch (SQLException ex) {
                    ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1896)");
                }
                FuncoesGerais.repaintTabela(panelDireitoExames, linha);
            } else {
                Funcoes.mensagem(this, "Nenhuma requisição selecionada para impressão.", JOptionPane.WARNING_MESSAGE);
            }
        }
        // Printing results also marks the invoice unsaved.
        faturaSalva = false;
    }


    /**
     * Cria os filtros
     */
    public void montaFiltros() {
        // Rows 0-12 take the filters across all three columns; rows 13-17 pair labels in column 0
        // with text fields in column 1 and calendar buttons in column 2, the buttons only for the
        // two dates and the due date.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.insets = new Insets(0, 0, 0, 0);

        panelEsquerdo.add(itemColeta, constraints);
        constraints.gridy = 1;
        panelEsquerdo.add(itemDestino, constraints);
        constraints.gridy = 2;
        panelEsquerdo.add(itemEstacao, constraints);
        constraints.gridy = 3;
        panelEsquerdo.add(itemConvenio, constraints);
        constraints.gridy = 4;
        panelEsquerdo.add(itemSetor, constraints);
        constraints.gridy = 5;
        panelEsquerdo.add(itemGrupo, constraints);
        constraints.gridy = 6;
        panelEsquerdo.add(itemMedico, constraints);
        constraints.gridy = 7;
        panelEsquerdo.add(itemSituacao, constraints);
        constraints.gridy = 8;
        panelEsquerdo.add(itemPaciente, constraints);
        constraints.gridy = 9;
        panelEsquerdo.add(itemExame, constraints);
        constraints.gridy = 10;
        panelEsquerdo.add(itemSituacaoExames, constraints);
        constraints.gridy = 11;
        panelEsquerdo.add(itemUnidadeSaude, constraints);
        constraints.gridy = 12;
        panelEsquerdo.add(itemEmpresa, constraints);
        constraints.gridy = 13;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.weightx = 0;

        panelEsquerdo.add(labelDataInicio, constraints);
        constraints.gridy = 14;
        panelEsquerdo.add(labelDataFim, constraints);
        constraints.gridy = 15;
        panelEsquerdo.add(labelHoraInicio, constraints);
        constraints.gridy = 16;
        panelEsquerdo.add(labelHoraFim, constraints);
        constraints.gridy = 17;
        panelEsquerdo.add(labelVencimento, constraints);

        // Column 2 is left empty on the two hour rows.
        constraints.gridx = 2;
        constraints.gridy = 13;
        buttonDataInicio.setPreferredSize(new Dimension(20, 20));
        buttonDataInicio.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonDataInicio, constraints);
        constraints.gridy = 14;
        buttonDataFim.setPreferredSize(new Dimension(20, 20));
        buttonDataFim.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonDataFim, constraints);

        constraints.gridy = 17;
        buttonVencimento.setPreferredSize(new Dimension(20, 20));
        buttonVencimento.setMinimumSize(new Dimension(20, 20));
        panelEsquerdo.add(buttonVencimento, constraints);

        constraints.gridx = 1;
        constraints.gridy = 13;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.weightx = 1;
        txtDataInicio.setPreferredSize(new Dimension(90, 20));
        txtDataInicio.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtDataInicio, constraints);
        constraints.gridy = 14;
        txtDataFim.setPreferredSize(new Dimension(90, 20));
        txtDataFim.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtDataFim, constraints);
        constraints.gridy = 15;
        txtHoraInicio.setPreferredSize(new Dimension(90, 20));
        txtHoraInicio.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtHoraInicio, constraints);
        constraints.gridy = 16;
        txtHoraFim.setPreferredSize(new Dimension(90, 20));
        txtHoraFim.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtHoraFim, constraints);
        constraints.gridy = 17;
        txtVencimento.setPreferredSize(new Dimension(90, 20));
        txtVencimento.setMinimumSize(new Dimension(90, 20));
        panelEsquerdo.add(txtVencimento, constraints);

        constraints.gridx = 0;
        constraints.gridy = 18;
        constraints.gridwidth = 3;
        panelEsquerdo.add(checkConferidas, constraints);

        // "Apenas com resultado" goes on row 19 only for branches of type "A".
        if (Variaveis.tipoFilialPadrao.equals("A")) {
            constraints.gridy = 19;
            panelEsquerdo.add(checkComResultado, constraints);
        }
        
        // gridy follows the last row used: Faturar lands on row 20 when the extra checkbox was
        // added, else on 19.
        constraints.gridy = constraints.gridy + 1;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 3;
        constraints.weightx = 0;
        buttonFaturar.setPreferredSize(new Dimension(100, 20));
        buttonFaturar.setMinimumSize(new Dimension(100, 20));
        panelEsquerdo.add(buttonFaturar, constraints);
        
        constraints.gridy = constraints.gridy + 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 3;
        constraints.weightx = 1;
        constraints.weighty = 1;
        // An empty panel with vertical weight 1 takes the remaining height so the filters stay at
        // the top.
        panelEsquerdo.add(new JPanel(), constraints);
    }


    /**
     * F2 opens the date picker of whichever date field has focus.
     */
    @Override
    public void pressioneiF2() {
        /* Campos de datas com F2 */
        if (txtDataInicio.hasFocus()) {
            Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
        } else if (txtDataFim.hasFocus()) {
            Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
        } else if (txtVencimento.hasFocus()) {
            Funcoes.mostraData(txtVencimento, buttonVencimento, panelEsquerdo, true);
        }
    }


    /**
     * Retorna o modulo de acesso a esta tela
     *
     * @return Long - modulo de acesso
     */
    public static Long getModuloAcesso() {
        // Parsing the zero-padded string drops the leading zero, like the two access constants.
        return Long.parseLong("0600200100");
    }


    private void pesquisaFaturamento() {
        // Checks run in order and the first failure stops the search: valid dates, hours only if
        // typed, a valid due date, then at least one selected convênio.
        boolean executarBusca = true;
        if (!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText())) {
            Funcoes.mensagem(this, "Data inválida para faturamento", Funcoes.MENSAGEM_ERRO);
            txtDataInicio.grabFocus();
            executarBusca = false;
        } else if ((!Funcoes.textoVazio(txtHoraInicio.getText()) && !Funcoes.verificaHora(txtHoraInicio.getText()))
                || (!Funcoes.textoVazio(txtHoraFim.getText()) && !Funcoes.verificaHora(txtHoraFim.getText()))) {
            Funcoes.mensagem(this, "Hora inválida para faturamento", Funcoes.MENSAGEM_ERRO);
            txtHoraInicio.grabFocus();
            executarBusca = false;
        } else if (!Funcoes.verificaData(txtVencimento.getText())) {
            Funcoes.mensagem(this, "Data inválida para vencimento", Funcoes.MENSAGEM_ERRO);
            txtVencimento.grabFocus();
            executarBusca = false;
        } else if (!itemConvenio.isSelected()
                || itemConvenio.isSelected() && (itemConvenio.getSelecionados(0) == null || itemConvenio.getSelecionados(0).length <= 0)) {
            Funcoes.mensagem(this, "Nenhum convênio foi selecionado", Funcoes.MENSAGEM_ERRO);
            executarBusca = false;
        } else {
            try {
                // Looks up the invoice ordering type of each selected convênio and compares it
                // with the previous one, so convênios whose orderings cannot be mixed are rejected
                // together.
                FaturaExamesService serviceFatura = new FaturaExamesService();
                String ordemFatura;
                String ordemFaturaAnterior = "";
                for (String convenio : itemConvenio.getSelecionados()) {
                    ordemFatura = serviceFatura.getTipoOrdemFaturaConvenio(Conexao.getStatement(), Variaveis.filialPadrao, convenio);
                    if (validarOrdenacaoFatura(ordemFatura, ordemFaturaAnterior)) {
                        Funcoes.mensagem(this, "Convênios selecionados com ordenação de faturas diferentes.", Funcoes.MENSAGEM_ERRO);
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
            // Disables Faturar, clears the table and raises the Laboratorio flag before the search
            // thread starts; BuscaRequisicoes gets the panel and the button so it can fill one and
            // re-enable the other.
            buttonFaturar.setEnabled(false);
            panelDireitoExames.removeAll();
            Laboratorio.getInstancia().setInterromperInfoRequisicao(true);
            BuscaRequisicoes consulta =
                    new BuscaRequisicoes(
                            (Frame) getTopLevelAncestor(),
                            panelDireitoExames,
                            buttonFaturar,
                            true,
                            itemCheckVerificarNaoConferidos.isSelected(),
                            itemCheckExibirMarcadosNaoFaturar.isSelected());
            // A filter reaches the search only when its CheckItemFiltro is checked.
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
            // Dates and hours are passed as the raw field text.
            consulta.setDataInicio(txtDataInicio.getText());
            consulta.setDataFim(txtDataFim.getText());
            consulta.setHoraInicio(txtHoraInicio.getText());
            consulta.setHoraFim(txtHoraFim.getText());
            consulta.setApenasConferidas(checkConferidas.isSelected());
            consulta.setApenasComResultado(checkComResultado.isSelected());
            // Registering as listener brings threadIniciada and threadFinalizada, which keep the
            // controls in step with the search.
            consulta.addThreadListener(this);
            consulta.start();
            // Only the first selected convênio decides grouped printing. imprimirAgrupada is
            // cleared first, then set to true when that convênio bills grouped.
            imprimirAgrupada = false;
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
                // Non-empty observations are joined with a blank line between them.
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
            // With text, the box shows it from the top and the title starts blinking; without text
            // the box is hidden.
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


    private boolean validarOrdenacaoFatura(String ordemFatura, String ordemFaturaAnterior) {
        // A conflict is reported only from the second convênio on, when the type differs from the
        // previous one and one of the two is "S". "S" after "X" conflicts; "Y" after "X" does not;
        // the first convênio, compared with "", never does.
        if (!Funcoes.textoVazio(ordemFaturaAnterior)
                && !ordemFatura.equals(ordemFaturaAnterior)
                && (ordemFatura.equals("S") || ordemFaturaAnterior.equals("S"))) {
            return true;
        }
        return false;
    }


    private void marcarExameParaNaoFaturar() {
        // Needs a selected requisition row; every exam of that requisition is written, unmarked
        // ones included.
        LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);
        int linha = FuncoesGerais.pegaLinhaSelecionada(panelDireitoExames);
        if (linhas != null && linha > -1 && linhas.getValueAt(linha, 1) instanceof DadosFaturamento) {
            DadosFaturamento dados = (DadosFaturamento) linhas.getValueAt(linha, 1);
            Statement st = Conexao.getStatement();
            // One UPDATE template keyed by branch, requisition, exam and material; branch and
            // requisition are set once, the rest changes per exam.
            SalvaDados salvar = new SalvaDados("examerequisicao", SalvaDados.UPDATE);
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
                // Cancelling the picker leaves everything unchanged.
                if (!examesNaoFaturar.isOK()) {
                    return;
                }
                ArrayList<DadosExameFaturamento> exames = examesNaoFaturar.getExamesDesmarcados();
                // Grava a marcação de cada exame da requisição e conta os que continuam faturados
                int contadorFaturar = 0;
                for (int i = 0; i < dados.getExamesCount(); i++) {
                    DadosExameFaturamento auxExame = dados.getExame(i);
                    // Children of grouped exams are written on their parent's row, so parent code
                    // and material are used when there is a parent.
                    salvar.setValor("exa_codigo", auxExame.getExamePai() != null ? auxExame.getExamePai().getCodigo() : auxExame.getCodigoExame());
                    salvar.setValor("mco_codigo", auxExame.getExamePai() != null ? auxExame.getExamePai().getMaterial() : auxExame.getCodigoMaterial());
                    // Exams returned by the picker are set to exr_naofaturar true with the user;
                    // the rest are set to false with no user. atualizarTotal records whether any
                    // exam changed its billing state.
                    if (exames.contains(auxExame)) {
                        salvar.setValor("exr_naofaturar", true);
                        salvar.setValor("usr_codnaofaturar", Variaveis.login);
                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, salvar.getComando());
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
                // The requisition stays billed while at least one of its exams is billed.
                dados.setFaturar(contadorFaturar > 0);
                // Totals are recalculated only when some exam changed state: first the
                // requisition, then the footer on the last row.
                if (atualizarTotal) {
                    Calculos.calculaTotalRequisicao(dados);
                    Calculos.calculaTotal(st, linhas.getRowCount() - 1,
                            FuncoesGerais.pegaTabela(panelDireitoExames), linhas);
                }
                // Commits all exam updates together; any error rolls them back.
                Conexao.arquivaSQL();
            } catch (Exception ex) {
                try {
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
        // Editable only in state 2 with no search running. Filters and dates also need an unsaved
        // invoice: status 2, no search and a saved invoice leave the filters disabled while Novo,
        // Imprimir and Eletrônico stay enabled.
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
        // Replicar guia needs exactly one selected patient, or more than one when the access for
        // several patients is granted.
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
        // Novo and Fechar are available outside editing or after saving, and never while a search
        // runs.
        if (!executandoBusca) {
            buttonNovo.setEnabled(!habilita || faturaSalva);
            buttonFechar.setEnabled(!habilita || faturaSalva);
        } else {
            buttonNovo.setEnabled(false);
            buttonFechar.setEnabled(false);
        }
        // Salvar also needs a non-conferred invoice, a table with rows and no invoice code yet.
        buttonSalvar.setEnabled(habilita && !faturaSalva && !faturaConferida
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0
                && codigoFatura <= 0);
        buttonCancelar.setEnabled(habilita && !faturaSalva);
        buttonImprimir.setEnabled(habilita
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0);
        buttonEletronico.setEnabled(habilita
                && FuncoesGerais.pegaTabela(panelDireitoExames) != null
                && FuncoesGerais.pegaTabela(panelDireitoExames).getModel().getRowCount() > 0);
        buttonOpcoes.setEnabled(habilita && !faturaSalva);
        buttonFaturar.setEnabled(habilita && !faturaSalva);
        // The nota item is blocked once a nota is linked to the invoice.
        itemImprimirNota.setEnabled(habilita && !notaFiscalAssociada);
    }


    private void limpaCampos() {
        // Resets the Laboratorio flag and the invoice state: code -1, unsaved, not conferred, no
        // nota.
        Laboratorio.getInstancia().setInterromperInfoRequisicao(false);
        codigoFatura = -1;
        faturaSalva = false;
        itemColeta.clear();
        itemDestino.clear();
        itemEstacao.clear();
        // The convênio selection is kept while a fixed list from the convênio date filter is
        // installed.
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
        // Stops the blinking, restores the title color and hides the observations.
        chamaAtencao.stop();
        titledObs.setTitleColor(foregroundObs);
        panelDireitoObs.setVisible(false);
        // While the convênio date filter is active, its range is written back into the date
        // fields.
        if (dataInicialConvenios != null && dataFinalConvenios != null) {
            txtDataInicio.setText(Funcoes.formataData("dd/MM/yyyy", dataInicialConvenios));
            txtDataFim.setText(Funcoes.formataData("dd/MM/yyyy", dataFinalConvenios));
        }
        panelDireitoExames.removeAll();
        panelDireitoExames.repaint();
    }




    // Grava a fatura: cabeçalho, exames faturados, guias agrupadas, exames e requisições.
    protected boolean salvar() {

        // Starts true and is set false only by the catch; the validation exits return false
        // directly.
        boolean retorno = true;

        System.gc();

        LinhasTabela modeloFatura = FuncoesGerais.pegaModeloFatura(this.panelDireitoExames);

        // A model holding only the total row means the search found nothing, and the else branch
        // warns instead of saving.
        if (modeloFatura != null &&
           (modeloFatura.getRowCount() != 1 || !(modeloFatura.getValueAt(0, 0) instanceof DadosTotalGeral))) {

            if (!FuncoesGerais.haExamesFaturamento(this.panelDireitoExames)) {
                Funcoes.mensagem(this, "Deve haver pelo menos um exame selecionado para salvar o faturamento.", Funcoes.MENSAGEM_AVISO);
                return false;
            }

            // Everything below shares one statement and one transaction: arquivaSQL at the end on
            // success, anulaSQL in the catch.
            Statement st = Conexao.getStatement();
            StringBuilder buf = new StringBuilder();

            SplashMensagem splash = SplashMensagem.getInstancia(this);
            try {

                String msg = "Aguarde, salvando dados do faturamento. ";
                splash.mostrar(msg);

                // Leaving through this return still runs the finally, which closes the statement
                // and hides the splash.
                if (!(modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
                    Funcoes.mensagem(this, "Não foi possível obter dados para faturamento", Funcoes.MENSAGEM_ERRO);
                    return false;
                }

                DadosTotalGeral total = (DadosTotalGeral) modeloFatura.getValueAt(modeloFatura.getRowCount() - 1, 0);

                // Takes the next value of the fatura sequence; it becomes codigoFatura and the key
                // of every row written below.
                String codigo = DBUtil.getSequencia(st, "fatura", true);
                codigoFatura = Integer.parseInt(codigo);

                // The header takes the first selected convênio.
                if (this.itemConvenio.getSelecionados(0) != null)
                    codigoConvenio = this.itemConvenio.getSelecionados(0)[0];

                buf.delete(0, buf.length());
                buf.append(" insert ");
                buf.append("   into fatura (fil_codigo ");
                buf.append("               ,fat_codigo ");
                buf.append("               ,fat_dtemis ");
                buf.append("               ,fat_dtvenc ");
                buf.append("               ,fat_dtinicio ");
                buf.append("               ,fat_dtfim ");
                buf.append("               ,fat_qtderequisicao ");
                buf.append("               ,fat_qtdeexames ");
                buf.append("               ,fat_totalexames ");
                buf.append("               ,fat_totalexamesch ");
                buf.append("               ,fat_totalmateriais ");
                buf.append("               ,fat_percdesconto ");
                buf.append("               ,fat_percacrescimo ");
                buf.append("               ,fat_despcobranca ");
                buf.append("               ,fat_adicional ");
                buf.append("               ,fat_mensagem ");
                buf.append("               ,con_codigo ");
                buf.append("               ,usr_codigo ");
                buf.append("               ,fat_datahora ");
                buf.append("               ,fat_descricaoacrescimo ");
                buf.append("               ,fat_descricaodesconto ");
                buf.append("               ,fat_qtdeguias ");
                buf.append(" ) ");
                buf.append(" values (").append(Variaveis.filialPadrao);
                buf.append("        ,").append(codigo);
                buf.append("        ,current_date ");
                // Dates go in MM/dd/yyyy; numbers pass through Funcoes.limpaDecimal, and text goes
                // through StringUtil.textoDB, or null when missing.
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataVencimento)).append("' ");
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataInicio)).append("' ");
                buf.append("        ,'").append(Funcoes.formataData("MM/dd/yyyy", dataFim)).append("' ");
                buf.append("        ,").append(total.getQtdeRequisicoes());
                buf.append("        ,").append(total.getQtdeExames());
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExames())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalExamesCH())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getTotalMateriais())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualBonus())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getPercentualAcrescimo())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getCobranca())));
                buf.append("        ,").append(Funcoes.limpaDecimal(String.valueOf(total.getAdicional())));
                buf.append("        ,").append((total.getMensagem() == null ? " null " : " '" + StringUtil.textoDB(total.getMensagem()) + "' "));
                buf.append("        ,").append(codigoConvenio);
                buf.append("        ,'").append(Variaveis.login).append("' ");
                buf.append("        ,current_timestamp ");
                buf.append("        ,").append((total.getDescricaoAcrescimo() == null ? " null " : " '" + StringUtil.textoDB(total.getDescricaoAcrescimo()) + "' "));
                buf.append("        ,").append((total.getDescricaoDesconto() == null ? " null " : " '" + StringUtil.textoDB(total.getDescricaoDesconto()) + "' "));
                buf.append("        ,").append(total.getQtdeGuias());
                buf.append(" ) ");

                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

                System.gc();

                ListaValoresExamesPai listaExamesPai = new ListaValoresExamesPai();
                // Stops before the last row, the footer. The progress is i * 100 / rows: row 5 of
                // 21 shows 23%.
                for (int i=0; i<modeloFatura.getRowCount()-1; i++) {

                    DadosFaturamento dados = (DadosFaturamento) modeloFatura.getValueAt(i, 0);
                    splash.setText(msg + (i * 100 / modeloFatura.getRowCount()) + "%");

                    if (dados.getFaturar()) {

                        // FaturaExamesService inserts the requisition's link to the invoice before
                        // its exams are written.
                        FaturaExamesService serviceFaturaExames = new FaturaExamesService();
                        serviceFaturaExames.insert(codigo, Variaveis.filialPadrao, dados);

                        // The parent totals list is emptied per requisition, so the sums never mix
                        // requisitions.
                        listaExamesPai.clear();

                        for (int j=0; j<dados.getExamesCount(); j++) {

                            DadosExameFaturamento exame = dados.getExame(j);

                            if (exame.getFaturar()) {

                                buf.delete(0, buf.length());
                                buf.append(" insert ");
                                buf.append("   into faturaexamerequisicao (fil_codigo ");
                                buf.append("                              ,fil_kodigo ");
                                buf.append("                              ,fat_codigo ");
                                buf.append("                              ,req_codigo ");
                                buf.append("                              ,exa_codigo ");
                                buf.append("                              ,mco_codigo ");
                                buf.append("                              ,fer_total ");
                                buf.append("                              ,fer_totalch ");
                                buf.append("                              ,fer_totalmateriais ");
                                buf.append("                              ,exa_codfilho ");
                                buf.append("                              ,mco_codfilho ");
                                buf.append("                              ,fer_valorch ");
                                buf.append("                              ,fer_vlrbalcaoconvenio ");
                                buf.append("                              ,fer_ordem ");
                                buf.append("                              ,fer_custocbhpm ");
                                buf.append("                              ,fer_ucocbhpm ");
                                buf.append("                              ,fer_portecbhpm ");
                                buf.append("                              ,fer_valorportecbhpm ");
                                buf.append("                              ,met_codigo) ");
                                buf.append(" values (").append(Variaveis.filialPadrao);
                                buf.append("        ,").append(String.valueOf(dados.getCodigoFilial()));
                                buf.append("        ,").append(codigo);
                                buf.append("        ,").append(dados.getRequisicao());

                                // A child of a parent grouped at exam level is stored with the
                                // parent's code and material in exa_codigo and mco_codigo and its
                                // own in exa_codfilho and mco_codfilho; otherwise the exam repeats
                                // its own codes.
                                DadosExamePaiAgrupamento examePai = exame.getExamePai();

                                if (examePai != null && !exame.isExamePaiAgrupamentoRequisicao()) {
                                    buf.append(", '").append(examePai.getCodigo()).append("' ");
                                    buf.append(", ").append(String.valueOf(examePai.getMaterial()));
                                }
                                else {
                                    buf.append(", '").append(exame.getCodigoExame()).append("' ");
                                    buf.append(", ").append(String.valueOf(exame.getCodigoMaterial()));
                                }
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorExame())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorMaterial())));
                                buf.append(", '").append(exame.getCodigoExame()).append("' ");
                                buf.append(", ").append(exame.getCodigoMaterial());
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
                                buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));
                                // fer_ordem keeps the exam's index within the requisition.
                                buf.append(", ").append(j);

                                // CBHPM values are written only for CBHPM price tables; other
                                // tables get four nulls.
                                if (dados.isTabelaTipoCBHPM()) {
                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));

                                    if (exame.getPorteCBHPM() != null)
                                        buf.append(", '").append(String.valueOf(exame.getPorteCBHPM())).append("' ");
                                    else
                                        buf.append(", null ");

                                    buf.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
                                }
                                else {
                                    buf.append(", null ");
                                    buf.append(", null ");
                                    buf.append(", null ");
                                    buf.append(", null ");
                                }
                                buf.append(", ").append(exame.getCodigoMetodologia());
                                buf.append(")");

                                Conexao.execute(Variaveis.filialPadrao, st, buf.toString());

                                // A child whose code differs from its parent's adds its values to
                                // the parent's running total and has its guia data saved in the
                                // grouped table.
                                if (exame.getExamePai() != null && !exame.getExamePai().getCodigo().equalsIgnoreCase(exame.getCodigoExame()) && !exame.isExamePaiAgrupamentoRequisicao()) {

                                    if (!exame.isExamePaiAgrupamentoRequisicao()) {

                                        listaExamesPai.adicionaValorExame(exame.getExamePai().getCodigo(),
                                                                          exame.getExamePai().getMaterial(),
                                                                          exame.getValorCHExame(),
                                                                          exame.getValorCH());

                                        buf.delete(0, buf.length());
                                        buf.append(" update examerequisicaoguiaagrupada ");
                                        buf.append("    set exg_deveguia = ").append(exame.getDeveGuia());

                                        if (exame.getCodigoGuia() != null)
                                            buf.append("       ,exg_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia())).append("' ");
                                        else
                                            buf.append("       ,exg_guia = null ");

                                        if (exame.getValidadeGuia() != null)
                                            buf.append("       ,exg_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
                                        else
                                            buf.append("       ,exg_validadeguia = null ");

                                        if (exame.getDataGuia() != null)
                                            buf.append("       ,exg_dataguia = '").append(exame.getDataGuia()).append("' ");
                                        else
                                            buf.append("       ,exg_dataguia = null ");

                                        buf.append("  where fil_codigo = ").append(dados.getCodigoFilial());
                                        buf.append("    and exa_codigo = '").append(examePai.getCodigo()).append("' ");
                                        buf.append("    and exa_codfilho = '").append(exame.getCodigoExame()).append("' ");
                                        buf.append("    and mco_codigo = ").append(String.valueOf(examePai.getMaterial()));
                                        buf.append("    and mco_codfilho = ").append(String.valueOf(exame.getCodigoMaterial()));
                                        buf.append("    and req_codigo = ").append(dados.getRequisicao());

                                        // Update first; when no row matched, the grouped row is
                                        // inserted with the same values.
                                        int qtde = Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                                        if (qtde == 0) {

                                            buf.delete(0, buf.length());

                                            buf.append(" insert into examerequisicaoguiaagrupada(fil_codigo, exa_codigo, exa_codfilho, mco_codigo, mco_codfilho, req_codigo, exg_guia, exg_validadeguia, exg_dataguia, exg_deveguia) ");
                                            buf.append("      values(").append(dados.getCodigoFilial());
                                            buf.append("            ,'").append(examePai.getCodigo()).append("' ");
                                            buf.append("            ,'").append(exame.getCodigoExame()).append("' ");
                                            buf.append("            ,").append(String.valueOf(examePai.getMaterial()));
                                            buf.append("            ,").append(String.valueOf(exame.getCodigoMaterial()));
                                            buf.append("            ,").append(dados.getRequisicao());

                                            if (exame.getCodigoGuia() != null)
                                                buf.append("            ,'").append(StringUtil.textoDB(exame.getCodigoGuia())).append("' ");
                                            else
                                                buf.append("            ,null ");

                                            if (exame.getValidadeGuia() != null)
                                                buf.append("          ,'").append(exame.getValidadeGuia()).append("' ");
                                            else
                                                buf.append("          ,null ");

                                            if (exame.getDataGuia() != null)
                                                buf.append("          ,'").append(exame.getDataGuia()).append("' ");
                                            else
                                                buf.append("          ,null ");

                                            buf.append("            ,").append(exame.getDeveGuia());
                                            buf.append(") ");

                                            Conexao.executeUpdate(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                                        }
                                    }
                                }
                                else {
                                    buf.delete(0, buf.length());
                                    buf.append(" update examerequisicao ");

                                    // Repasse exams write the repasse columns; the others write
                                    // the normal billing columns. Each side gets CBHPM values or
                                    // nulls according to the table type.
                                    if (exame.isConvenioRepasse()) {
                                        buf.append("  set exr_datafaturarepasse = current_timestamp ");
                                        buf.append("     ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
                                        buf.append("     ,exr_valorchrepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHRepasse())));
                                        buf.append("     ,exr_valorchexamerepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExameRepasse())));

                                        if (!dados.isTabelaTipoCBHPM()) {
                                            buf.append("   ,exr_valorcustorepasse = null ");
                                            buf.append("   ,exr_valorucorepasse = null ");
                                            buf.append("   ,exr_valorporterepasse = null ");
                                            buf.append("   ,exr_porterepasse = null ");
                                        }
                                        else {
                                            buf.append("   ,exr_valorcustorepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPMRepasse())));
                                            buf.append("   ,exr_valorucorepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPMRepasse())));
                                            buf.append("   ,exr_valorporterepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPMRepasse())));
                                            buf.append("   ,exr_porterepasse = '").append(StringUtil.textoDB(exame.getPorteCBHPMRepasse())).append("' ");
                                        }
                                    }
                                    else {
                                        buf.append("  set exr_datafatura = current_timestamp ");
                                        buf.append("     ,usr_codfatura = '").append(Variaveis.login).append("' ");
                                        buf.append("     ,exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
                                        buf.append("     ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCHExame())));

                                        if (!dados.isTabelaTipoCBHPM()) {
                                            buf.append("   ,exr_valorcusto = null ");
                                            buf.append("   ,exr_valoruco = null ");
                                            buf.append("   ,exr_valorporte = null ");
                                            buf.append("   ,exr_porte = null ");
                                        }
                                        else {
                                            buf.append("   ,exr_valorcusto = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getCustoCBHPM())));
                                            buf.append("   ,exr_valoruco = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getUcoCBHPM())));
                                            buf.append("   ,exr_valorporte = ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorPorteCBHPM())));
                                            buf.append("   ,exr_porte = '").append(StringUtil.textoDB(exame.getPorteCBHPM())).append("' ");
                                        }
                                    }
                                    buf.append(", exr_vlrbalcaoconvenio = ");
                                    buf.append(Funcoes.limpaDecimal(String.valueOf(exame.getValorBalcao())));

                                    // Guia fields are written only for non-repasse exams.
                                    if (!exame.isConvenioRepasse()) {
                                        buf.append(" , exr_deveguia = ").append(exame.getDeveGuia());
                                        buf.append(" , exr_guia = '").append(StringUtil.textoDB(exame.getCodigoGuia()).trim()).append("' ");
                                        if (exame.getValidadeGuia() != null)
                                            buf.append(" , exr_validadeguia = '").append(exame.getValidadeGuia()).append("' ");
                                        else
                                            buf.append(" , exr_validadeguia = null ");
                                    }

                                    buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                                    buf.append("   and req_codigo = ").append(dados.getRequisicao());
                                    buf.append("   and exa_codigo = '").append(exame.getCodigoExame()).append("' ");
                                    buf.append("   and mco_codigo = ").append(String.valueOf(exame.getCodigoMaterial()));

                                    // After each exam update, gravaRequisicao records the change
                                    // with "U", "U", using the parent's key when the exam belongs
                                    // to an exam-level group.
                                    Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());

                                    // atualiza autoexporta
                                    if (examePai != null && !exame.isExamePaiAgrupamentoRequisicao())
                                        ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), examePai.getCodigo(), examePai.getMaterial(), "U", "U", st);
                                    else
                                        ExportaFiliais.gravaRequisicao(dados.getCodigoFilial(), dados.getRequisicao(), exame.getCodigoExame(), exame.getCodigoMaterial().intValue(), "U", "U", st);
                                }
                            }

                        }

                        System.gc();

                        // atualiza os valores acumulados dos exames pai
                        ArrayList<ValorExamePai> listaValores = listaExamesPai.lista;
                        ValorExamePai exame = null;

                        // Writes the parent totals summed from the children, rounded with
                        // setScale(2, HALF_UP): 12.345 becomes 12.35. The repasse columns are used
                        // when the requisition's convênio differs from its principal one.
                        for (int j=0; j < listaValores.size(); j++) {

                            exame = listaValores.get(j);
                            buf.delete(0, buf.length());
                            buf.append(" update examerequisicao ");
                            buf.append("    set ");

                            if (dados.getCodigoConvenio() != dados.getCodigoConvenioPrincipal()) {
                                buf.append("  exr_valorchrepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCH.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_valorchexamerepasse = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCHExame.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_datafaturarepasse = current_timestamp ");
                                buf.append(" ,usr_codfaturarepasse = '").append(Variaveis.login).append("' ");
                            }
                            else {
                                buf.append("  exr_vlrch = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCH.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_vlrchexame = ").append(Funcoes.limpaDecimal(String.valueOf(exame.valorCHExame.setScale(2, RoundingMode.HALF_UP).doubleValue())));
                                buf.append(" ,exr_datafatura = current_timestamp ");
                                buf.append(" ,usr_codfatura = '").append(Variaveis.login).append("' ");
                            }

                            buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                            buf.append("   and req_codigo = ").append(dados.getRequisicao());
                            buf.append("   and exa_codigo = '").append(exame.codigoExame).append("' ");
                            buf.append("   and mco_codigo = ").append(exame.codigoMaterial);

                            Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                        }

                        buf.delete(0, buf.length());
                        buf.append(" update requisicao ");
                        buf.append("    set ");

                        // The requisition gets its guias, or its repasse guias for a non-principal
                        // convênio; "-1" and null are both saved as an empty string.
                        if (dados.getCodigoConvenio() == dados.getCodigoConvenioPrincipal()) {
                            buf.append("  req_guia = '").append(StringUtil.textoDB(dados.getGuia() != null && !dados.getGuia().equals("-1") ? dados.getGuia() : "")).append("' ");
                            buf.append(" ,req_guiaprincipal = '").append(StringUtil.textoDB(dados.getGuiaPrincipal() != null && !dados.getGuiaPrincipal().equals("-1") ? dados.getGuiaPrincipal() : "")).append("' ");
                        }
                        else {
                            buf.append("  req_guiarepasse = '").append(StringUtil.textoDB(dados.getGuiaRepasse() != null && !dados.getGuiaRepasse().equals("-1") ? dados.getGuiaRepasse() : "")).append("' ");
                            buf.append(" ,req_guiaprincipalrepasse = '").append(StringUtil.textoDB(dados.getGuiaPrincipal() != null && !dados.getGuiaPrincipal().equals("-1") ? dados.getGuiaPrincipal() : "")).append("' ");
                            if (dados.getValidadeGuiaRepasse() != null)
                                buf.append(" ,req_validadeguiarepasse = '").append(dados.getValidadeGuiaRepasse()).append("' ");
                            else
                                buf.append(" ,req_validadeguiarepasse = null ");
                        }

                        buf.append(" where fil_codigo = ").append(dados.getCodigoFilial());
                        buf.append("   and req_codigo = ").append(dados.getRequisicao());

                        Conexao.execute(String.valueOf(dados.getCodigoFilial()), st, buf.toString());
                    }
                }

                // A single commit covers the header and every requisition, so a failure anywhere
                // leaves none of it written.
                Conexao.arquivaSQL();
            }
            catch (Exception ex) {
                // The rollback error is ignored so the original error is the one shown.
                retorno = false;
                try {
                    Conexao.anulaSQL();
                }
                catch (SQLException ex1) {
                    ;
                }
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames (1045)");
            }
            finally {
                Conexao.fecharStatement(st);
                splash.apagar();

                System.gc();
            }
        }
        else {
            Funcoes.mensagem(this, "Não há requisições à serem faturadas", Funcoes.MENSAGEM_AVISO);
            return false;
        }

        return retorno;
    }


    @Override
	public void actionPerformed(ActionEvent e) {
		// Routes the two print items built with this as listener.
		if(e.getSource() == itemImprimirFatura) {
			imprimirFatura(imprimirAgrupada);
		} else if(e.getSource() == itemImprimirNota) {
			imprimirNota();
		}
	}

	private void imprimirFatura(boolean agrupar) {

		// salva antes de imprimir
		if(!faturaSalva) {
			int resp = Funcoes.mensagem(this, "A impressão salvará a(s) fatura(s) automaticamente.\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA); 
			// A no aborts. Nothing is saved and the button state is left untouched.
			if(resp == JOptionPane.NO_OPTION) { return; }
			faturaSalva = salvar();
			if(!faturaSalva) { return; }

			// After a save, the table is fixed the same way as after the Salvar button.
			if(codigoFatura > -1) {
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
				FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
				FuncoesGerais.repaintTabela(panelDireitoExames);
			}
			controlaCampos();
		}

		// Disabled during the printing and enabled again at the end either way.
		buttonImprimir.setEnabled(false);
		if(faturaSalva && codigoFatura > -1) {
			SplashMensagem telaEspera = SplashMensagem.getInstancia(this);
			try {
				// The compact subclass supplies its single convênio; otherwise the first selected
				// convênio is used when it is numeric, and -1 means none.
				int convenio = -1;
				if (this instanceof FaturaExamesCompacta) {
					convenio = ( (FaturaExamesCompacta) this).getConvenio().getCodigo();
				}
				else {
					if (itemConvenio.getSelecionados(0).length > 0 && Funcoes.isNumeric(itemConvenio.getSelecionados(0)[0])) {
						convenio = Integer.parseInt(itemConvenio.getSelecionados(0)[0]);
					}
				}
				if(convenio > -1) {
					telaEspera.mostrar("Gerando visualização da fatura. Aguarde..."); 
					// The summary is printed first, only when the convênio asks for it; the
					// invoice print follows in both cases.
					if (ConvenioUtil.isImprimirResumoFatura(Variaveis.filialPadrao, String.valueOf(convenio))) {
						ImprimirResumoFatura.imprimir(codigoFatura, convenio, this instanceof FaturaExamesCompacta);
					}
					ImprimirFatura.imprimir(codigoFatura, convenio, agrupar, this instanceof FaturaExamesCompacta);
				} else {
					Funcoes.mensagem(this, "Nenhum convênio foi selecionado para imprimir", Funcoes.MENSAGEM_AVISO); 
				}
			}
			catch (Exception ex) {
				ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames"); 
			}
			finally {
				telaEspera.apagar();
			}
		}
		buttonImprimir.setEnabled(true);
	}


	// metodo para imprimir uma nota fiscal
	private void imprimirNota() {
		Statement st_ = Conexao.getStatement();
		boolean notaImpressa = false;
		try {
			String nota = null;
			// Looks for a nota already issued for this invoice; when one exists, its number is
			// shown and nothing else happens.
			if (codigoFatura > -1) {
				nota = FuncoesGerais.validaNotaFiscalEmitida(st_, Variaveis.filialPadrao, String.valueOf(codigoFatura), "");
			}
			if (!Funcoes.textoVazio(nota)) {
				Funcoes.mensagem(this, "Nota fiscal já emitida com o número " + String.valueOf(nota), Funcoes.MENSAGEM_AVISO);
				notaImpressa = true;
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace(), "FaturaExames: 1319"); 
		}
		finally {
			Conexao.fecharStatement(st_);
		}
		if (notaImpressa) {
			return;
		}

		// salva antes de imprimir
		if (!faturaConferida) {
			int resp = Funcoes.mensagem(this, "Salvar/Imprimir a Nota Fiscal conferirá a(s) fatura(s) automaticamente.\nDeseja continuar?", Funcoes.MENSAGEM_PERGUNTA);
			if (resp == JOptionPane.NO_OPTION) { return; }
			if (!faturaSalva) {
				faturaSalva = salvar();
				if (!faturaSalva) { return; }
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultRenderer(Object.class)).setCheckBoxVisivel(false);
				((EditorDadosFaturamento)FuncoesGerais.pegaTabela(panelDireitoExames).getDefaultEditor(Object.class)).setCheckBoxVisivel(false);
				FuncoesGerais.removeExamesDeselecionadosFaturamento(panelDireitoExames);
				FuncoesGerais.repaintTabela(panelDireitoExames);
			}
			controlaCampos();
		}

		buttonImprimir.setEnabled(false);
		if (faturaSalva && codigoFatura > -1) {

			NotaFiscalFatura f = NotaFiscalFatura.novainstancia(getTopLevelAncestor());
			LinhasTabela linhas = FuncoesGerais.pegaModeloFatura(panelDireitoExames);

			// The nota total comes from the footer row, so a missing footer ends here.
			if (linhas == null || !(linhas.getValueAt(linhas.getRowCount() - 1, 0) instanceof DadosTotalGeral)) {
				return;
			}

			DadosTotalGeral dados = (DadosTotalGeral) linhas.getValueAt(linhas.getRowCount() - 1, 0);
			// The convênio comes from codigoConvenio, and the filter's first numeric selection
			// wins over it.
			int convenio = Funcoes.isNumeric(codigoConvenio) ? Integer.parseInt(codigoConvenio) : -1;

			if (itemConvenio.getSelecionados(0) != null && itemConvenio.getSelecionados(0).length > 0 && Funcoes.isNumeric(itemConvenio.getSelecionados(0)[0])) {
				convenio = Integer.parseInt(itemConvenio.getSelecionados(0)[0]);
			}

			f.setFaturaAtual(String.valueOf(codigoFatura), Funcoes.formataData(new Date()), Funcoes.formataDecimal(dados.getTotal().doubleValue()));
			f.setVisible(true);

			if (f.getOK()) {
				String[] faturas = {String.valueOf(codigoFatura)};
				Double total = dados.getTotal().doubleValue();
				boolean[] conferidas = null;
				// Option 2 covers several invoices: each one's conference state is read, and the
				// total is summed in SQL over the invoices that are not cancelled.
				if (f.getOpcaoSelecionada() == 2) {
					faturas = f.getFaturasSelecionadas();
					conferidas = new boolean[faturas.length];
					FaturaService serviceFatura = new FaturaService();
					try {
						for (int i = 0; i < faturas.length; i++) {
							conferidas[i] = serviceFatura.isFaturaConferida(Variaveis.filialPadrao, faturas[i]);
						}
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(), "ConferenciaFatura: imprimiNota");
						return;
					}
					total = 0.0;
					StringBuilder buf = new StringBuilder();
					for (String s: faturas) {
						if (buf.length() > 0) { buf.append(", "); }
						buf.append(s);
					}
					String tmp = buf.toString();
					buf.setLength(0);
					// Per invoice: exams + materials + adicional + despesas + acréscimo% −
					// desconto% of exams plus materials. Exams 100, materials 20, adicional 5,
					// despesas 3, acréscimo 10 and desconto 5 give 100+20+5+3+12−6 = 134.
					buf.append("select sum(fat_totalexames + fat_totalmateriais + fat_adicional + fat_despcobranca + ((fat_totalexames + fat_totalmateriais) * fat_percacrescimo / 100) - ((fat_totalexames + fat_totalmateriais) * fat_percdesconto / 100)) as total from fatura fat "); 
					buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao); 
					buf.append(" and fat_codigo in (").append(tmp).append(")");
					buf.append(" and fat.fat_datacancelamento is null ");
					Statement st = Conexao.getStatement();
					try {
						ResultSet rs = Conexao.executeQuery(st, buf);
						if (rs.next()) {
							total = rs.getDouble("total");
						}
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "FaturaExames: 1354");
					}
					finally {
						Conexao.fecharStatement(st);
					}
				}
				else {
					// One invoice: only its own conference state is read, and the footer total
					// stays.
					try {
						conferidas = new boolean[1];
						conferidas[0] = (new FaturaService()).isFaturaConferida(Variaveis.filialPadrao, faturas[0]);
					}
					catch (Exception e) {
						ErrorLogger.mostraMensagem(this, "Não foi possível buscar a situação das faturas.\n" + e.getMessage(), e.getStackTrace(), "ConferenciaFatura: imprimiNota");
						return;
					}
				}

				// The nota dialog is prepared with branch, two access codes, today's date, the
				// convênio as cadastro "O", the total, the invoices and their states.
				DialogNotaFiscalSaida dialogNota = NotaFiscalSaida.novaInstancia((Window) getTopLevelAncestor(), false, null);
				NotaFiscalSaida nota = null;
				if (dialogNota != null) {
					nota = dialogNota.getNotaFiscalSaida();
				}

				if (nota != null) {
					nota.setFilial(Variaveis.filialPadrao);
					nota.setAcessos(600200112L, 600200113L);
					nota.setDataEmissao(new Date());
					nota.setCadastro("O", String.valueOf(convenio)); 
					nota.setSubTotal(total);
					nota.setFaturasRelacionadas(faturas);
					nota.setFaturasConferidas(conferidas);
					dialogNota.setVisible(true);
				}
			}

		}
		// From here on the conference and nota state are read again from the database, whatever
		// happened above.
		buttonImprimir.setEnabled(true);

		// atualiza a situação de conferência e de nota fiscal da fatura
		if (codigoFatura > -1) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select fat.fat_dtconferencia "); 
			buf.append("       ,nfi.nfi_situacao "); 
			buf.append("   from fatura fat "); 
			buf.append("   left join faturanotafiscal fnf on fat.fil_codigo = fnf.fil_codigo and fat.fat_codigo = fnf.fat_codigo "); 
			buf.append("   left join notafiscal nfi on fnf.fil_codigo = nfi.fil_codigo and fnf.nfi_codigo = nfi.nfi_codigo "); 
			// A nota counts as linked only in certain situations, one set when nfi_numerorps is
			// null and another when it is filled.
			buf.append("                    and ((nfi.nfi_numerorps IS NULL and nfi.nfi_situacao IN ('").append("A").append("', '").append("I").append("')) "); 
			buf.append("                     or (nfi.nfi_numerorps IS NOT NULL and nfi.nfi_situacao IN ('").append("X").append("', '").append("A").append("', '").append("N").append("', '").append("O").append("') ) ) "); 
			buf.append("  where fat.fil_codigo = ").append(Variaveis.filialPadrao); 
			buf.append("    and fat.fat_codigo = ").append(codigoFatura); 
			Statement st = Conexao.getStatement();
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				if (rs.next()) {
					if (rs.getString("fat_dtconferencia") != null) { 
						faturaConferida = true;
					}
					else {
						faturaConferida = false;
					}
					if (rs.getString("nfi_situacao") != null) { 
						notaFiscalAssociada = true;
					}
					else {
						notaFiscalAssociada = false;
					}
				}
				else {
					faturaConferida = false;
					notaFiscalAssociada = false;
				}
			}
			catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			}
			finally {
				Conexao.fecharStatement(st);
			}
		}

		// Refreshes the controls with the conference and nota flags just read.
		controlaCampos();
	}


	private ReceberPagarBean getReceberPagarBasicoComissao(ReceberPagarBean recpag) {
		// Fills a new bean when given null, otherwise overwrites the given one; the document and
		// payment-type fields get fixed codes and every percentage and value is set to 0.
		if (recpag == null) {
			recpag = new ReceberPagarBean();
		}
		recpag.setSituacao("A");
		recpag.setDataHora(new Date());
		recpag.setTipo("P");
		recpag.setTipoDocumento("D");
		recpag.setTipoJuro("V");
		// inicializa zerando todos os outros
		recpag.setPercentualMulta(0.0);
		recpag.setPercentualDesconto(0.0);
		recpag.setPercentualAcrescimo(0.0);
		recpag.setIrrfPercentual(0.0);
		recpag.setIssPercentual(0.0);
		recpag.setPisPercentual(0.0);
		recpag.setCsllPercentual(0.0);
		recpag.setCofinsPercentual(0.0);
		recpag.setInssPercentual(0.0);
		recpag.setValorMulta(0.0);
		recpag.setValorDesconto(0.0);
		recpag.setValorAcrescimo(0.0);
		recpag.setTaxa(0.0);
		recpag.setIrrfValor(0.0);
		recpag.setIssValor(0.0);
		recpag.setPisValor(0.0);
		recpag.setCsllValor(0.0);
		recpag.setCofinsValor(0.0);
		recpag.setInssValor(0.0);
		recpag.setPercentualJuro(0.0);
		recpag.setValorJuro(0.0);
		recpag.setNumeroDocumento(null);
		recpag.setCodigoDocumento(null);
		recpag.setDataProcessamento(new Date());
		recpag.setTipoCadastro("R"); 
		return recpag;
	}



	// buscando se o laboratorio possui filiais de faturamento
	private static String buscaFiliaisFatura() {
		List<String> listaFiliais = new ArrayList<>();
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			// The default branch is added first, then each distinct fil_codfat linked to it.
			rs = Conexao.executeQuery(st, " select distinct(fil_codfat) from filialfatura where fil_codigo = " + Variaveis.filialPadrao);  
			listaFiliais.add(Variaveis.filialPadrao);
			// tras todas as filiais que pertencem ao grupo desta filial
			while (rs.next()) {
				listaFiliais.add(rs.getString("fil_codfat")); 
			}
		}
		catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "FaturaExames"); 
		}
		finally {
			Conexao.fecharStatement(st);
			Conexao.fecharResultSet(rs);
		}

		// Joined with ", " to fit inside the "fil_codigo in (...)" fragment of the patient filter.
		return StringUtil.implode(listaFiliais, ", "); 
	}


	@Override
	public void threadIniciada(EventObject e) {
		// Called when the search thread starts; the flag locks the controls through
		// controlaCampos.
		executandoBusca = true;
		controlaCampos();
	}

	@Override
	public void threadFinalizada(EventObject e) {
		// Called when the search thread ends; the controls come back according to status and
		// faturaSalva.
		executandoBusca = false;
		controlaCampos();
	}


	/**
	 * Exposes the replicate-and-replace access code for other classes.
	 */
	public static Long getAcessoSubstituirGuiasReplicacao() {
		return ACESSO_SUBSTITUIR_GUIAS_REPLICACAO;
	}


	/**
	 * Exposes the several-patients access code that controlaCampos also checks.
	 */
	public static Long getAcessoPermitirFiltrarVariosPaciente() {
		return ACESSO_PERMITIR_VARIOS_PACIENTES;
	}
}
