/*
 * Builds a Swing settings panel that pairs each kind of printed document with a combo box of local
 * printer names, loads the saved choices into it and writes them back. The constructor lays out
 * labels and combos in a two-column grid. carregaParametros then reads each stored name from
 * ParametrosLocais, adjusts it with aplicaTamanho to the name-length limit and selects it, adding
 * it to the combo when no entry starts with it. salvarParamentrosImpressora stores each selection
 * under the same key, plus the label header document that the configure button edits through
 * EditorTermica. isGeralConfig decides whether the grid is shown in this frame's scroll pane and
 * whether saving also writes the parameters out; matching throughout is by prefix, so a name cut
 * to the limit still finds its longer entry.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.impressao.termica.EditorTermica;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Impressoras extends FrmPadrao implements ActionListener {
	/**
	 * Maximum printer-name length, read once when the class loads from the local parameter
	 * "tamanhoNomeImpressoras"; it is parsed only when Funcoes.isNumeric accepts the text,
	 * otherwise it is 0. It is passed to Funcoes.getNomeImpressorasLocais for every combo, so the
	 * printer lists are fixed at field initialisation and a changed parameter only shows up in a
	 * new class load.
	 */
	protected static final int TAMANHO_IMPRESSORA = Funcoes.isNumeric(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) ? Integer.parseInt(ParametrosLocais.getParametro("tamanhoNomeImpressoras")) : 0;

	/**
	 * Grid that holds every label in column 0 and its combo in column 1 on the same row; rows are
	 * matched by position, so a label and its combo must be placed at the same gridy.
	 */
	private JPanel panelImpressao = new JPanel(new GridBagLayout());
	/**
	 * The scroll pane takes panelImpressao as its view at construction, but it is only added to
	 * this frame in local mode; in general mode the bare panel is returned to the caller, and
	 * adding it to another container takes it out of this viewport.
	 */
	JScrollPane scroll = new JScrollPane(panelImpressao);
	/**
	 * Label texts only; the row each label lands on is fixed by the order of the add calls in
	 * montaAbaImpressao, not by the order of these declarations.
	 */
	private JLabel lblLaudo = new JLabel("Impressora para laudo:");
	private JLabel lblMapa = new JLabel("Impressora para mapa:");
	private JLabel lblComprovante = new JLabel("Impressora para comprovante:");
	private JLabel lblCarteira = new JLabel("Impressora para carteira:");
	private JLabel lblRecibo = new JLabel("Impressora para recibo:");
	private JLabel lblCapa = new JLabel("Impressora para capa:");
	private JLabel lblAnexo = new JLabel("Impressora para anexo:");
	private JLabel lblAnexoCobranca = new JLabel("Impressora para anexo cobrança:");

	private JLabel lblRecepcaoAmostra = new JLabel("Impressora para recepção de amostra:");
	private JLabel lblRecepcaoEtiquetaEstoque = new JLabel("Impressora para etiqueta de estoque:");
	private JLabel lblDadosBrutos = new JLabel("Impressora para dados brutos:");
	private JLabel lblIncerteza = new JLabel("Impressora para incerteza:");
	private JLabel labelCapaLaudo = new JLabel("Impressora para capa de laudo:");

	private JLabel lblOrcamento = new JLabel("Impressora para orçamento:");
	private JLabel lblEtqTri = new JLabel("Impressora para etq. triagem:");
	private JLabel lblEtqCol = new JLabel("Impressora para etq. coleta:");
	private JLabel lblGuia = new JLabel("Impressora para guia:");
	private JLabel lblAtestado = new JLabel("Impressora para atestados:");
	private JLabel lblRelatorio = new JLabel("Impressora para relatórios:");
	private JLabel lblFatura = new JLabel("Impressora para faturamento:");
	private JLabel lblNotaFiscal = new JLabel("Impressora para nota fiscal:");
	private JLabel labelMaterialEnviado = new JLabel("Impressora para material enviado:");
	private JLabel labelIdentificacaoEstante = new JLabel("Impressora para identificação de estante:");
	private JLabel labelIdentificacaoTuboSoroteca = new JLabel("Impressora para identificação de tubo:");
	private JLabel labelEtiquetaLamina = new JLabel("Impressora para etq. lâmina:");
	private JLabel labelEtiquetaWebServiceHP = new JLabel("Impressora para etq. H. Pardini:");
	private JLabel labelEtiquetaWebServiceDB = new JLabel("Impressora para etq. Diagnóstico Brasil:");
	private JLabel labelEtqLaudo = new JLabel("Impressora para etq. de laudo:");
	private JLabel labelEtiquetaWebServiceSM = new JLabel("Impressora para etq. São Marcos:");
	private JLabel labelEtiquetaAlvaro = new JLabel("Impressora para etq. Álvaro:");
	private JLabel labelEtiquetaEvtevexWS = new JLabel("Impressora para etq. EvtevexWS:");
	private JLabel labelNotificacaoExame = new JLabel("Impressora para notificação de exames:");
	private JLabel labelTermoConsentimento = new JLabel("Impressora para termo de consentimento:");
	private JLabel labelEtiquetaWebServiceRede = new JLabel("Impressora para etq. Rede:");
	private JLabel labelEtiquetaInstrucaoColeta = new JLabel("Impressora para instrução de coleta:");
	private JLabel labelEtiquetaWebServiceMercolab = new JLabel("Impressora para etq. Mercolab:");
	private JLabel labelEtiquetaWebServiceShift = new JLabel("Impressora para etq. Shift:");

	private JLabel labelEtiquetaWebServiceSoftLab = new JLabel("Impressora para etq. SoftLab:");
	private JLabel labelEtiquetaWebServiceMaricondi = new JLabel("Impressora para etq. Maricondi:");
	/**
	 * Label header document edited with EditorTermica; it is loaded from "cabecalhoEtiqueta" in
	 * carregaParametros, replaced by the configure button and written back in
	 * salvarParamentrosImpressora, so an edit is lost unless saving follows.
	 */
	private String xmlCabecalhoEtiqueta = "";
	/**
	 * The two report combos are built with true as the second argument and get "Impressora
	 * destino" appended after the local names, so that choice always appears as the last entry.
	 */
	private JComboBox comboLaudo = new JComboBox(ArraysUtil.concatenar(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, true), new String[] { "Impressora destino" }));
	private JComboBox comboCapaLaudo = new JComboBox(ArraysUtil.concatenar(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, true), new String[] { "Impressora destino" }));
	/**
	 * Built with false and an extra "Impressora setor" entry at the end; aplicaTamanho and
	 * salvarImpressoraComNovoTamanho treat this text as a placeholder that is never cut to the
	 * length limit.
	 */
	private JComboBox comboMapa = new JComboBox(ArraysUtil.concatenar(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false), new String[] { "Impressora setor" }));
	/**
	 * The remaining combos hold only the local printer names, with no placeholder entry; any
	 * stored name not in the list is added later by achaItem.
	 */
	private JComboBox comboComprovante = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboCarteira = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboRecibo = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboCapa = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboAnexo = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboAnexoCobranca = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboRecepcaoAmostra = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaEstoque = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboDadosBrutos = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboIncerteza = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));

	private JComboBox comboOrcamento = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtqTri = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtqCol = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboGuia = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboAtestado = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboRelatorio = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboFatura = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboNotaFiscal = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboMaterialEnviado = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboIdentificacaoEstante = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboIdentificacaoTuboSoroteca = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaLamina = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));

	private JComboBox comboEtiquetaWebServiceHP = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceDB = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceSM = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceAlvaro = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceEvtevexWS = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtqLaudo = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboNofitificacaoExame = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboTermoConsentimento = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceRede = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboInstrucaoColeta = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceMercolab = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceShift = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceSoftLab = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));
	private JComboBox comboEtiquetaWebServiceMaricondi = new JComboBox(Funcoes.getNomeImpressorasLocais(TAMANHO_IMPRESSORA, false));

	/**
	 * Both buttons are created with this frame as the second argument and are told apart in
	 * actionPerformed by comparing the event source with these fields.
	 */
	private JButton buttonImprimirDireto = ComponenteFactory.novoJButton("Imprimir direto", this);
	private JButton buttonConfigurarEtiquetaDireta = ComponenteFactory.novoJButton("Configurar impressão de etiquetas", this);
	/**
	 * Flow panel holding the two buttons; montaAbaImpressao places it in the row after the last
	 * combo, aligned to the right of column 1.
	 */
	private JPanel panelImprimirDireto = ComponenteFactory.novoJPanelFlowLayout(2, new Component[] { buttonImprimirDireto, buttonConfigurarEtiquetaDireta });

	/**
	 * Set once in the constructor before the layout is built; it selects the return value of
	 * montaAbaImpressao and whether salvarParamentrosImpressora writes the parameters out.
	 */
	private boolean isGeralConfig; // true se eh registros gerais, false eh locais

	/**
	 * The flag must be stored before montaAbaImpressao runs, because the layout branches on it.
	 */
	public Impressoras(boolean isGeral) {
		super();
		isGeralConfig = isGeral;
		// The layout is built before the saved values are loaded; carregaParametros may add items
		// to the combos, which then already sit in the grid.
		montaAbaImpressao();
		carregaParametros();
	}

	/**
	 * Places 39 label rows (0 to 38) in column 0 and the 39 matching combos in column 1, then a
	 * stretching filler and the button panel. In local mode it puts the grid, inside the scroll
	 * pane, at the top of this frame and returns this; in general mode it returns the grid panel
	 * alone for the caller to embed.
	 */
	public JPanel montaAbaImpressao() {
		setLayout(new BorderLayout());
		GridBagConstraints cons = new GridBagConstraints();
		// One GridBagConstraints object is reused for every add; each later step changes only some
		// of its fields, so the values set here carry over unless overwritten.
		cons.gridx = cons.gridy = 0;
		cons.fill = GridBagConstraints.NONE;
		cons.anchor = GridBagConstraints.WEST;
		cons.weighty = 0.0;
		Insets in = cons.insets;
		// Keeps the default top, left and right insets and adds a 3-pixel bottom gap; the combos
		// reuse the same insets, so each label and combo pair keeps the same spacing.
		cons.insets = new Insets(in.top, in.left, 3, in.right);
		// Each label goes one row below the previous one; a new label must be inserted here at the
		// same relative position as its combo below, or every following row will be misaligned.
		panelImpressao.add(lblLaudo, cons);
		cons.gridy++;
		panelImpressao.add(lblMapa, cons);
		cons.gridy++;
		panelImpressao.add(lblComprovante, cons);
		cons.gridy++;
		panelImpressao.add(lblRecibo, cons);
		cons.gridy++;
		panelImpressao.add(lblCapa, cons);
		cons.gridy++;
		panelImpressao.add(lblAnexo, cons);
		cons.gridy++;
		panelImpressao.add(lblCarteira, cons);
		cons.gridy++;
		panelImpressao.add(lblOrcamento, cons);
		cons.gridy++;
		panelImpressao.add(lblEtqTri, cons);
		cons.gridy++;
		panelImpressao.add(lblEtqCol, cons);
		cons.gridy++;
		panelImpressao.add(lblGuia, cons);
		cons.gridy++;
		panelImpressao.add(lblAtestado, cons);
		cons.gridy++;
		panelImpressao.add(lblRelatorio, cons);
		cons.gridy++;
		panelImpressao.add(lblFatura, cons);
		cons.gridy++;
		panelImpressao.add(lblNotaFiscal, cons);
		cons.gridy++;
		panelImpressao.add(labelMaterialEnviado, cons);
		cons.gridy++;
		panelImpressao.add(labelIdentificacaoEstante, cons);
		cons.gridy++;
		panelImpressao.add(labelIdentificacaoTuboSoroteca, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaLamina, cons);
		cons.gridy++;
		panelImpressao.add(lblAnexoCobranca, cons);
		cons.gridy++;
		panelImpressao.add(lblRecepcaoAmostra, cons);
		cons.gridy++;
		panelImpressao.add(lblRecepcaoEtiquetaEstoque, cons);
		cons.gridy++;
		panelImpressao.add(lblDadosBrutos, cons);
		cons.gridy++;
		panelImpressao.add(lblIncerteza, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceHP, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceDB, cons);
		cons.gridy++;
		panelImpressao.add(labelCapaLaudo, cons);
		cons.gridy++;
		panelImpressao.add(labelEtqLaudo, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceSM, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaAlvaro, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaEvtevexWS, cons);
		cons.gridy++;
		panelImpressao.add(labelNotificacaoExame, cons);
		cons.gridy++;
		panelImpressao.add(labelTermoConsentimento, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceRede, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaInstrucaoColeta, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceMercolab, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceShift, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceSoftLab, cons);
		cons.gridy++;
		panelImpressao.add(labelEtiquetaWebServiceMaricondi, cons);
		// Minimum and preferred size of 100x19 for every combo; width is then stretched by
		// HORIZONTAL fill and weightx 1.0 in column 1, so 100 only matters when the panel is
		// narrow.
		comboLaudo.setMinimumSize(new Dimension(100, 19));
		comboLaudo.setPreferredSize(new Dimension(100, 19));
		comboCapaLaudo.setMinimumSize(new Dimension(100, 19));
		comboCapaLaudo.setPreferredSize(new Dimension(100, 19));
		comboMapa.setMinimumSize(new Dimension(100, 19));
		comboMapa.setPreferredSize(new Dimension(100, 19));
		comboComprovante.setMinimumSize(new Dimension(100, 19));
		comboComprovante.setPreferredSize(new Dimension(100, 19));
		comboRecibo.setMinimumSize(new Dimension(100, 19));
		comboRecibo.setPreferredSize(new Dimension(100, 19));
		comboCapa.setMinimumSize(new Dimension(100, 19));
		comboCapa.setPreferredSize(new Dimension(100, 19));
		comboAnexo.setMinimumSize(new Dimension(100, 19));
		comboAnexo.setPreferredSize(new Dimension(100, 19));
		comboAnexoCobranca.setMinimumSize(new Dimension(100, 19));
		comboAnexoCobranca.setPreferredSize(new Dimension(100, 19));
		comboRecepcaoAmostra.setMinimumSize(new Dimension(100, 19));
		comboRecepcaoAmostra.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaEstoque.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaEstoque.setPreferredSize(new Dimension(100, 19));
		comboDadosBrutos.setMinimumSize(new Dimension(100, 19));
		comboDadosBrutos.setPreferredSize(new Dimension(100, 19));
		comboIncerteza.setMinimumSize(new Dimension(100, 19));
		comboIncerteza.setPreferredSize(new Dimension(100, 19));
		comboCarteira.setMinimumSize(new Dimension(100, 19));
		comboCarteira.setPreferredSize(new Dimension(100, 19));
		comboOrcamento.setMinimumSize(new Dimension(100, 19));
		comboOrcamento.setPreferredSize(new Dimension(100, 19));
		comboEtqTri.setMinimumSize(new Dimension(100, 19));
		comboEtqTri.setPreferredSize(new Dimension(100, 19));
		comboEtqCol.setMinimumSize(new Dimension(100, 19));
		comboEtqCol.setPreferredSize(new Dimension(100, 19));
		comboGuia.setMinimumSize(new Dimension(100, 19));
		comboGuia.setPreferredSize(new Dimension(100, 19));
		comboAtestado.setMinimumSize(new Dimension(100, 19));
		comboAtestado.setPreferredSize(new Dimension(100, 19));
		comboRelatorio.setMinimumSize(new Dimension(100, 19));
		comboRelatorio.setPreferredSize(new Dimension(100, 19));
		comboFatura.setMinimumSize(new Dimension(100, 19));
		comboFatura.setPreferredSize(new Dimension(100, 19));
		comboNotaFiscal.setMinimumSize(new Dimension(100, 19));
		comboNotaFiscal.setPreferredSize(new Dimension(100, 19));
		comboMaterialEnviado.setMinimumSize(new Dimension(100, 19));
		comboMaterialEnviado.setPreferredSize(new Dimension(100, 19));
		comboIdentificacaoEstante.setMinimumSize(new Dimension(100, 19));
		comboIdentificacaoEstante.setPreferredSize(new Dimension(100, 19));
		comboIdentificacaoTuboSoroteca.setMinimumSize(new Dimension(100, 19));
		comboIdentificacaoTuboSoroteca.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaLamina.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaLamina.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceHP.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceHP.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceDB.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceDB.setPreferredSize(new Dimension(100, 19));
		comboEtqLaudo.setMinimumSize(new Dimension(100, 19));
		comboEtqLaudo.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceSM.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceSM.setPreferredSize(new Dimension(100, 19));
		comboNofitificacaoExame.setMinimumSize(new Dimension(100, 19));
		comboNofitificacaoExame.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceAlvaro.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceAlvaro.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceEvtevexWS.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceEvtevexWS.setPreferredSize(new Dimension(100, 19));
		comboTermoConsentimento.setMinimumSize(new Dimension(100, 19));
		comboTermoConsentimento.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceRede.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceRede.setPreferredSize(new Dimension(100, 19));
		comboInstrucaoColeta.setMinimumSize(new Dimension(100, 19));
		comboInstrucaoColeta.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceMercolab.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceMercolab.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceShift.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceShift.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceMaricondi.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceMaricondi.setPreferredSize(new Dimension(100, 19));
		comboEtiquetaWebServiceSoftLab.setMinimumSize(new Dimension(100, 19));
		comboEtiquetaWebServiceSoftLab.setPreferredSize(new Dimension(100, 19));

		// Switches to column 1 and lets it take all extra width, so the labels keep their natural
		// width and the combos grow.
		cons.gridx = 1;
		cons.gridy = 0;
		cons.weightx = 1.0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		// Rows 0 to 28 are set explicitly and match the label order above; from row 29 on the code
		// increments instead, reaching 38 for the last combo.
		panelImpressao.add(comboLaudo, cons);
		cons.gridy = 1;
		panelImpressao.add(comboMapa, cons);
		cons.gridy = 2;
		panelImpressao.add(comboComprovante, cons);
		cons.gridy = 3;
		panelImpressao.add(comboRecibo, cons);
		cons.gridy = 4;
		panelImpressao.add(comboCapa, cons);
		cons.gridy = 5;
		panelImpressao.add(comboAnexo, cons);
		cons.gridy = 6;
		panelImpressao.add(comboCarteira, cons);
		cons.gridy = 7;
		panelImpressao.add(comboOrcamento, cons);
		cons.gridy = 8;
		panelImpressao.add(comboEtqTri, cons);
		cons.gridy = 9;
		panelImpressao.add(comboEtqCol, cons);
		cons.gridy = 10;
		panelImpressao.add(comboGuia, cons);
		cons.gridy = 11;
		panelImpressao.add(comboAtestado, cons);
		cons.gridy = 12;
		panelImpressao.add(comboRelatorio, cons);
		cons.gridy = 13;
		panelImpressao.add(comboFatura, cons);
		cons.gridy = 14;
		panelImpressao.add(comboNotaFiscal, cons);
		cons.gridy = 15;
		panelImpressao.add(comboMaterialEnviado, cons);
		cons.gridy = 16;
		panelImpressao.add(comboIdentificacaoEstante, cons);
		cons.gridy = 17;
		panelImpressao.add(comboIdentificacaoTuboSoroteca, cons);
		cons.gridy = 18;
		panelImpressao.add(comboEtiquetaLamina, cons);
		cons.gridy = 19;
		panelImpressao.add(comboAnexoCobranca, cons);
		cons.gridy = 20;
		panelImpressao.add(comboRecepcaoAmostra, cons);
		cons.gridy = 21;
		panelImpressao.add(comboEtiquetaEstoque, cons);
		cons.gridy = 22;
		panelImpressao.add(comboDadosBrutos, cons);
		cons.gridy = 23;
		panelImpressao.add(comboIncerteza, cons);
		cons.gridy = 24;
		panelImpressao.add(comboEtiquetaWebServiceHP, cons);
		cons.gridy = 25;
		panelImpressao.add(comboEtiquetaWebServiceDB, cons);
		cons.gridy = 26;
		panelImpressao.add(comboCapaLaudo, cons);
		cons.gridy = 27;
		panelImpressao.add(comboEtqLaudo, cons);
		cons.gridy = 28;
		panelImpressao.add(comboEtiquetaWebServiceSM, cons);
		// From here rows advance by one; the Alvaro combo lands on row 29, the same row as
		// labelEtiquetaAlvaro.
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceAlvaro, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceEvtevexWS, cons);
		cons.gridy++;
		panelImpressao.add(comboNofitificacaoExame, cons);
		cons.gridy++;
		panelImpressao.add(comboTermoConsentimento, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceRede, cons);
		cons.gridy++;
		panelImpressao.add(comboInstrucaoColeta, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceMercolab, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceShift, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceSoftLab, cons);
		cons.gridy++;
		panelImpressao.add(comboEtiquetaWebServiceMaricondi, cons);

		// BOTTOM
		cons.gridy += 1;
		// An empty panel on row 39 with weighty 1.0 takes all extra height, pushing the rows above
		// it to the top instead of centring them.
		cons.weightx = 0;
		cons.weighty = 1.0;
		cons.fill = GridBagConstraints.VERTICAL;
		panelImpressao.add(new JPanel(), cons);
		// The button panel goes on row 40 of column 1, right-aligned, with no fill so it keeps its
		// own size.
		cons.anchor = GridBagConstraints.EAST;
		cons.gridy += 1;
		cons.weightx = 1.0;
		cons.weighty = 0.0;
		cons.fill = GridBagConstraints.NONE;
		panelImpressao.add(panelImprimirDireto, cons);

		panelImprimirDireto.setVisible(true);
		buttonConfigurarEtiquetaDireta.setVisible(true);

		// Local mode shows the grid inside a scroll pane of preferred size 800x400 at the top of
		// this frame; with 39 rows the grid is expected to be taller than that, so it scrolls.
		if (!isGeralConfig) {
			panelImpressao.setAutoscrolls(true);
			scroll.setPreferredSize(new Dimension(800, 400));
			add(scroll, BorderLayout.NORTH);
			setVisible(true);
			return this;
		} else {
			// In general mode this frame itself is left without the grid; the caller must place
			// the returned panel.
			return panelImpressao;
		}
	}

	/**
	 * Handles the two buttons; other event sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Opens the direct-print dialog with the application instance from
		// Laboratorio.getInstancia() as its owner.
		if (e.getSource() == buttonImprimirDireto) {
			DialogoImprimirDireto dg = new DialogoImprimirDireto(Laboratorio.getInstancia());
			dg.setVisible(true);
		} else if (e.getSource() == buttonConfigurarEtiquetaDireta) {
			// Opens the thermal label editor; the current header is preloaded only when it has
			// text, so an unset header starts the editor with its own default document.
			EditorTermica termica = EditorTermica.novaInstancia(Laboratorio.getInstancia(), "Configurando ", true, true);
			if (!Funcoes.textoVazio(xmlCabecalhoEtiqueta)) {
				termica.setDocumento(xmlCabecalhoEtiqueta);
			}
			// The document is read back right after setVisible returns, so the value below is
			// whatever the editor holds at that moment.
			termica.setVisible(true);

			// The field is reset first, so an editor returning an empty document clears the header
			// instead of keeping the previous one.
			xmlCabecalhoEtiqueta = "";
			if (!Funcoes.textoVazio(termica.getDocumento())) {
				xmlCabecalhoEtiqueta = termica.getDocumento();
			}
		}
	}

	/**
	 * Stores each combo's selection under its parameter key, which must match the key
	 * carcarregaParametros reads. Only the two report combos pass through
	 * salvarImpressoraComNovoTamanho; every other selection is stored as shown. Every selection is
	 * cast to String, so the combos must hold strings.
	 */
	public void salvarParamentrosImpressora() {
		// salvarImpressoraComNovoTamanho calls length() on its argument, so these two combos need
		// a selected item when saving.
		ParametrosLocais.setParametro("impressoraLaudo", salvarImpressoraComNovoTamanho((String) comboLaudo.getSelectedItem()));
		ParametrosLocais.setParametro("impressoraCapaLaudo", salvarImpressoraComNovoTamanho((String) comboCapaLaudo.getSelectedItem()));
		// Stored as shown in the combo, with no length adjustment; a combo with no selection
		// stores null.
		ParametrosLocais.setParametro("impressoraMapa", (String) comboMapa.getSelectedItem());
		ParametrosLocais.setParametro("impressoraComprovante", (String) comboComprovante.getSelectedItem());
		ParametrosLocais.setParametro("impressoraCarteira", (String) comboCarteira.getSelectedItem());
		ParametrosLocais.setParametro("impressoraRecibo", (String) comboRecibo.getSelectedItem());
		ParametrosLocais.setParametro("impressoraAnexo", (String) comboAnexo.getSelectedItem());
		ParametrosLocais.setParametro("impressoraAnexoCobranca", (String) comboAnexoCobranca.getSelectedItem());
		ParametrosLocais.setParametro("impressoraRecepcaoAmostra", (String) comboRecepcaoAmostra.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEtiquetaEstoque", (String) comboEtiquetaEstoque.getSelectedItem());
		ParametrosLocais.setParametro("impressoraDadosBrutos", (String) comboDadosBrutos.getSelectedItem());
		ParametrosLocais.setParametro("impressoraIncerteza", (String) comboIncerteza.getSelectedItem());
		ParametrosLocais.setParametro("impressoraOrcamento", (String) comboOrcamento.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEtqTriagem", (String) comboEtqTri.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEtqColeta", (String) comboEtqCol.getSelectedItem());
		ParametrosLocais.setParametro("impressoraCapa", (String) comboCapa.getSelectedItem());
		ParametrosLocais.setParametro("impressoraGuia", (String) comboGuia.getSelectedItem());
		ParametrosLocais.setParametro("impressoraAtestado", (String) comboAtestado.getSelectedItem());
		ParametrosLocais.setParametro("impressoraRelatorio", (String) comboRelatorio.getSelectedItem());
		ParametrosLocais.setParametro("impressoraFatura", (String) comboFatura.getSelectedItem());
		ParametrosLocais.setParametro("impressoraNotaFiscal", (String) comboNotaFiscal.getSelectedItem());
		ParametrosLocais.setParametro("impressoraMaterialEnviado", (String) comboMaterialEnviado.getSelectedItem());
		ParametrosLocais.setParametro("impressoraIdentificacaoEstante", (String) comboIdentificacaoEstante.getSelectedItem());
		ParametrosLocais.setParametro("impressoraIdentificacaoTuboSoroteca", (String) comboIdentificacaoTuboSoroteca.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEtiquetaLamina", (String) comboEtiquetaLamina.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceHp", (String) comboEtiquetaWebServiceHP.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceDb", (String) comboEtiquetaWebServiceDB.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceSm", (String) comboEtiquetaWebServiceSM.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceAlvaro", (String) comboEtiquetaWebServiceAlvaro.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEvtevexWs", (String) comboEtiquetaWebServiceEvtevexWS.getSelectedItem());
		ParametrosLocais.setParametro("impressoraNotificacaoExames", (String) comboNofitificacaoExame.getSelectedItem());
		ParametrosLocais.setParametro("impressoraTermoConsentimento", (String) comboTermoConsentimento.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceRede", (String) comboEtiquetaWebServiceRede.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceMercolab", (String) comboEtiquetaWebServiceMercolab.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceShift", (String) comboEtiquetaWebServiceShift.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceSoftLab", (String) comboEtiquetaWebServiceSoftLab.getSelectedItem());
		ParametrosLocais.setParametro("impressoraWebServiceMaricondi", (String) comboEtiquetaWebServiceMaricondi.getSelectedItem());
		ParametrosLocais.setParametro("impressoraInstrucaoColeta", (String) comboInstrucaoColeta.getSelectedItem());
		ParametrosLocais.setParametro("impressoraEtqLaudo", (String) comboEtqLaudo.getSelectedItem());
		// The header document edited through the configure button is saved along with the
		// printers.
		ParametrosLocais.setParametro("cabecalhoEtiqueta", xmlCabecalhoEtiqueta);
		// In general mode the values are only set in ParametrosLocais and not written out here.
		if (!isGeralConfig) {
			// Salva apenas quando for instalação local.
			ParametrosLocais.salvaParametros();
		}
	}

	/**
	 * For every combo, reads the stored name, adjusts it with aplicaTamanho, makes sure the combo
	 * has an entry for it and selects it. Because achaItem is called with adicionar true, any
	 * non-null stored name ends up selectable, even a printer that is not installed here.
	 * JComboBox.setSelectedItem only changes the selection of a non-editable combo when the value
	 * equals an item, so an adjusted name that is only a prefix of an entry leaves the selection
	 * unchanged.
	 */
	public void carregaParametros() {
		// aplicaTamanho is evaluated twice per combo, once for the check and once for the
		// selection; both calls get the same inputs, except that achaItem may add an item in
		// between.
		if (achaItem(comboLaudo, aplicaTamanho(ParametrosLocais.getParametro("impressoraLaudo"), comboLaudo), true)) {
			comboLaudo.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraLaudo"), comboLaudo));
		}
		if (achaItem(comboCapaLaudo, aplicaTamanho(ParametrosLocais.getParametro("impressoraCapaLaudo"), comboCapaLaudo), true)) {
			comboCapaLaudo.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraCapaLaudo"), comboCapaLaudo));
		}
		if (achaItem(comboMapa, aplicaTamanho(ParametrosLocais.getParametro("impressoraMapa"), comboMapa), true)) {
			comboMapa.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraMapa"), comboMapa));
		}
		if (achaItem(comboComprovante, aplicaTamanho(ParametrosLocais.getParametro("impressoraComprovante"), comboComprovante), true)) {
			comboComprovante.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraComprovante"), comboComprovante));
		}
		if (achaItem(comboCarteira, aplicaTamanho(ParametrosLocais.getParametro("impressoraCarteira"), comboCarteira), true)) {
			comboCarteira.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraCarteira"), comboCarteira));
		}
		if (achaItem(comboRecibo, aplicaTamanho(ParametrosLocais.getParametro("impressoraRecibo"), comboRecibo), true)) {
			comboRecibo.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraRecibo"), comboRecibo));
		}
		if (achaItem(comboAnexo, aplicaTamanho(ParametrosLocais.getParametro("impressoraAnexo"), comboAnexo), true)) {
			comboAnexo.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraAnexo"), comboAnexo));
		}
		if (achaItem(comboAnexoCobranca, aplicaTamanho(ParametrosLocais.getParametro("impressoraAnexoCobranca"), comboAnexoCobranca), true)) {
			comboAnexoCobranca.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraAnexoCobranca"), comboAnexoCobranca));
		}
		if (achaItem(comboRecepcaoAmostra, aplicaTamanho(ParametrosLocais.getParametro("impressoraRecepcaoAmostra"), comboRecepcaoAmostra), true)) {
			comboRecepcaoAmostra.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraRecepcaoAmostra"), comboRecepcaoAmostra));
		}
		if (achaItem(comboEtiquetaEstoque, aplicaTamanho(ParametrosLocais.getParametro("impressoraEtiquetaEstoque"), comboEtiquetaEstoque), true)) {
			comboEtiquetaEstoque.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEtiquetaEstoque"), comboEtiquetaEstoque));
		}
		if (achaItem(comboDadosBrutos, aplicaTamanho(ParametrosLocais.getParametro("impressoraDadosBrutos"), comboDadosBrutos), true)) {
			comboDadosBrutos.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraDadosBrutos"), comboDadosBrutos));
		}
		if (achaItem(comboIncerteza, aplicaTamanho(ParametrosLocais.getParametro("impressoraIncerteza"), comboIncerteza), true)) {
			comboIncerteza.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraIncerteza"), comboIncerteza));
		}
		if (achaItem(comboCapa, aplicaTamanho(ParametrosLocais.getParametro("impressoraCapa"), comboCapa), true)) {
			comboCapa.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraCapa"), comboCapa));
		}
		if (achaItem(comboOrcamento, aplicaTamanho(ParametrosLocais.getParametro("impressoraOrcamento"), comboOrcamento), true)) {
			comboOrcamento.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraOrcamento"), comboOrcamento));
		}
		if (achaItem(comboEtqTri, aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqTriagem"), comboEtqTri), true)) {
			comboEtqTri.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqTriagem"), comboEtqTri));
		}
		if (achaItem(comboEtqCol, aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqColeta"), comboEtqCol), true)) {
			comboEtqCol.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqColeta"), comboEtqCol));
		}
		if (achaItem(comboGuia, aplicaTamanho(ParametrosLocais.getParametro("impressoraGuia"), comboGuia), true)) {
			comboGuia.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraGuia"), comboGuia));
		}
		if (achaItem(comboAtestado, aplicaTamanho(ParametrosLocais.getParametro("impressoraAtestado"), comboAtestado), true)) {
			comboAtestado.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraAtestado"), comboAtestado));
		}
		if (achaItem(comboRelatorio, aplicaTamanho(ParametrosLocais.getParametro("impressoraRelatorio"), comboRelatorio), true)) {
			comboRelatorio.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraRelatorio"), comboRelatorio));
		}
		if (achaItem(comboFatura, aplicaTamanho(ParametrosLocais.getParametro("impressoraFatura"), comboFatura), true)) {
			comboFatura.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraFatura"), comboFatura));
		}
		if (achaItem(comboNotaFiscal, aplicaTamanho(ParametrosLocais.getParametro("impressoraNotaFiscal"), comboNotaFiscal), true)) {
			comboNotaFiscal.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraNotaFiscal"), comboNotaFiscal));
		}
		if (achaItem(comboMaterialEnviado, aplicaTamanho(ParametrosLocais.getParametro("impressoraMaterialEnviado"), comboMaterialEnviado), true)) {
			comboMaterialEnviado.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraMaterialEnviado"), comboMaterialEnviado));
		}
		if (achaItem(comboIdentificacaoEstante, aplicaTamanho(ParametrosLocais.getParametro("impressoraIdentificacaoEstante"), comboIdentificacaoEstante), true)) {
			comboIdentificacaoEstante.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraIdentificacaoEstante"), comboIdentificacaoEstante));
		}
		if (achaItem(comboIdentificacaoTuboSoroteca, aplicaTamanho(ParametrosLocais.getParametro("impressoraIdentificacaoTuboSoroteca"), comboIdentificacaoTuboSoroteca), true)) {
			comboIdentificacaoTuboSoroteca.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraIdentificacaoTuboSoroteca"), comboIdentificacaoTuboSoroteca));
		}
		if (achaItem(comboEtiquetaLamina, aplicaTamanho(ParametrosLocais.getParametro("impressoraEtiquetaLamina"), comboEtiquetaLamina), true)) {
			comboEtiquetaLamina.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEtiquetaLamina"), comboEtiquetaLamina));
		}
		if (achaItem(comboEtiquetaWebServiceHP, aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceHp"), comboEtiquetaWebServiceHP), true)) {
			comboEtiquetaWebServiceHP.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceHp"), comboEtiquetaWebServiceHP));
		}
		if (achaItem(comboEtiquetaWebServiceDB, aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceDb"), comboEtiquetaWebServiceDB), true)) {
			comboEtiquetaWebServiceDB.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceDb"), comboEtiquetaWebServiceDB));
		}
		// For this combo and most of those below, achaItem checks or adds the stored name as read,
		// while the value selected still goes through aplicaTamanho; the two can differ when the
		// stored name is longer than the limit.
		if (achaItem(comboEtiquetaWebServiceAlvaro, ParametrosLocais.getParametro("impressoraWebServiceAlvaro"), true)) {
			comboEtiquetaWebServiceAlvaro.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceAlvaro"), comboEtiquetaWebServiceAlvaro));
		}
		if (achaItem(comboEtiquetaWebServiceEvtevexWS, ParametrosLocais.getParametro("impressoraEvtevexWs"), true)) {
			comboEtiquetaWebServiceEvtevexWS.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEvtevexWs"), comboEtiquetaWebServiceEvtevexWS));
		}

		if (achaItem(comboEtiquetaWebServiceSM, aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceSm"), comboEtiquetaWebServiceSM), true)) {
			comboEtiquetaWebServiceSM.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceSm"), comboEtiquetaWebServiceSM));
		}
		if (achaItem(comboNofitificacaoExame, ParametrosLocais.getParametro("impressoraNotificacaoExames"), true)) {
			comboNofitificacaoExame.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraNotificacaoExames"), comboNofitificacaoExame));
		}
		if (achaItem(comboTermoConsentimento, ParametrosLocais.getParametro("impressoraTermoConsentimento"), true)) {
			comboTermoConsentimento.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraTermoConsentimento"), comboTermoConsentimento));
		}
		if (achaItem(comboEtqLaudo, aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqLaudo"), comboEtqLaudo), true)) {
			comboEtqLaudo.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraEtqLaudo"), comboEtqLaudo));
		}
		if (achaItem(comboEtiquetaWebServiceRede, ParametrosLocais.getParametro("impressoraWebServiceRede"), true)) {
			comboEtiquetaWebServiceRede.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceRede"), comboEtiquetaWebServiceRede));
		}
		if (achaItem(comboInstrucaoColeta, ParametrosLocais.getParametro("impressoraInstrucaoColeta"), true)) {
			comboInstrucaoColeta.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraInstrucaoColeta"), comboInstrucaoColeta));
		}
		if (achaItem(comboEtiquetaWebServiceMercolab, ParametrosLocais.getParametro("impressoraWebServiceMercolab"), true)) {
			comboEtiquetaWebServiceMercolab.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceMercolab"), comboEtiquetaWebServiceMercolab));
		}
		if (achaItem(comboEtiquetaWebServiceSoftLab, ParametrosLocais.getParametro("impressoraWebServiceSoftLab"), true)) {
			comboEtiquetaWebServiceSoftLab.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceSoftLab"), comboEtiquetaWebServiceSoftLab));
		}

		if (achaItem(comboEtiquetaWebServiceShift, ParametrosLocais.getParametro("impressoraWebServiceShift"), true)) {
			comboEtiquetaWebServiceShift.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceShift"), comboEtiquetaWebServiceShift));
		}
		if (achaItem(comboEtiquetaWebServiceMaricondi, ParametrosLocais.getParametro("impressoraWebServiceMaricondi"), true)) {
			comboEtiquetaWebServiceMaricondi.setSelectedItem(aplicaTamanho(ParametrosLocais.getParametro("impressoraWebServiceMaricondi"), comboEtiquetaWebServiceMaricondi));
		}
		// Loaded last, after all combos; it is only shown to the user when the configure button
		// opens the editor.
		xmlCabecalhoEtiqueta = ParametrosLocais.getParametro("cabecalhoEtiqueta");

	}

	/**
	 * Turns a stored printer name into the value to select in the combo, using the limit
	 * Estacao.TAMANHO_IMPRESSORA. A null name, or a combo with no items, returns the input
	 * unchanged. Entries are compared with encontrouItem, so the first item that starts with the
	 * name wins, and item order decides between similar names. Example with limit 10: stored
	 * "Recepcao" (8 characters) matches the item "Recepcao 2" (10 characters); 10 is not below the
	 * limit, so the item is cut to 10 characters, which leaves "Recepcao 2" whole.
	 */
	private String aplicaTamanho(String impressora, JComboBox combo) {
		// A null name skips every branch and is returned as null; achaItem then rejects it, so the
		// combo keeps its current selection.
		if (!Funcoes.objectIsNull(impressora)) {
			if (comtemItens(combo)) {
				// A limit of zero or less takes the else branch, which only looks for a prefix
				// match and never cuts.
				if (Estacao.TAMANHO_IMPRESSORA > 0) {
					// Names longer than the limit are cut before the search, except the three
					// placeholder texts, which are compared whole. Example with limit 10:
					// "Impressora destino" stays at 18 characters.
					if (impressora.length() > Estacao.TAMANHO_IMPRESSORA && (!impressora.equals("Impressora setor") && (!impressora.equals("Selecionar Impressora") && !impressora.equals("Impressora destino")))) {
						impressora = impressora.substring(0, Estacao.TAMANHO_IMPRESSORA);
					}

					// Returns on the first prefix match; a later, exact entry is never reached
					// when an earlier one also starts with the name.
					for (int i = 0; i < combo.getItemCount(); i++) {
						if (encontrouItem(combo.getItemAt(i).toString(), impressora)) {
							int tamanho = combo.getItemAt(i).toString().length();
							// The matched entry is returned cut to the limit, or whole when it is
							// shorter or a placeholder. Example with limit 10: the entry "Sala Coleta 01" returns
							// "Sala Colet".
							if (tamanho >= Estacao.TAMANHO_IMPRESSORA && !impressora.equals("Impressora setor") && !impressora.equals("Selecionar Impressora") && !impressora.equals("Impressora destino")) {
								tamanho = Estacao.TAMANHO_IMPRESSORA;
							}
							return combo.getItemAt(i).toString().substring(0, tamanho);
						}
					}

					// No entry matched: a real name is returned at most limit characters long; a
					// placeholder with no match falls through to the final return unchanged.
					if (!impressora.equals("Selecionar Impressora") && (!impressora.equals("Impressora setor") && !impressora.equals("Impressora destino"))) {
						return impressora.substring(0, impressora.length() > Estacao.TAMANHO_IMPRESSORA ? Estacao.TAMANHO_IMPRESSORA : impressora.length());
					}
				} else {
					// Without a limit the first item that starts with the name is returned whole;
					// with no match the name itself is returned.
					if (!Funcoes.objectIsNull(impressora) && comtemItens(combo)) {
						for (int i = 0; i < combo.getItemCount(); i++) {
							if (encontrouItem(combo.getItemAt(i).toString(), impressora)) {
								return combo.getItemAt(i).toString();
							}
						}
					}
				}
			}
		}
		return impressora;
	}

	/**
	 * True when the combo has at least one item; every search in aplicaTamanho depends on this
	 * check.
	 */
	private boolean comtemItens(JComboBox combo) {
		return combo.getItemCount() > 0;
	}

	/**
	 * Adiciona o item se nao existe na combo
	 * 
	 * @param combo
	 * @param item
	 * @param adicionar
	 */
	private boolean achaItem(JComboBox combo, String item, boolean adicionar) {
		// Returns true when some item starts with the given text. With adicionar true and no
		// match, the text is appended as a new last item and true is returned, so every call from
		// carregaParametros yields true for non-null text. Null text returns false and adds
		// nothing.
		boolean retorno = false;
		if (item == null) {
			return retorno;
		}
		// Stops at the first prefix match; the match is not used for selection here, only to
		// decide whether an item must be added.
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (encontrouItem(combo.getItemAt(i).toString(), item)) {
				retorno = true;
				break;
			}
		}
		if (!retorno && adicionar) {
			retorno = true;
			combo.addItem(item);
		}
		return retorno;
	}

	/**
	 * Prefix test: the combo entry is cut to the length of the searched text and compared exactly.
	 * Example: "Sala Coleta 01" against "Sala Colet" cuts to "Sala Colet" and returns true;
	 * against "Sala Coleta 01 B" the entry is shorter, is not cut, and the comparison returns
	 * false. Case and spacing must match exactly.
	 */
	private boolean encontrouItem(String itemCombo, String item) {
		if (itemCombo.length() > item.length()) {
			itemCombo = itemCombo.substring(0, item.length());
		}
		// String.equals is case-sensitive, so "sala colet" does not match "Sala Coleta 01".
		return itemCombo.equals(item);
	}

	/**
	 * @param impressoraSelecionadaCombo
	 * @return Se exite no combo alguma impressora que atende ao nome, tem prioridade combo, se nao devolve o nome seleciondo no combo.
	 */
	private String salvarImpressoraComNovoTamanho(String impressoraSelecionadaCombo) {
		// Reads the length limit again from the local parameter instead of using
		// TAMANHO_IMPRESSORA, so a value changed since class load applies here. The selection is
		// cut to the limit, then the first name in a fresh list of local printers plus the three
		// placeholders that starts with it is returned, cut to the limit when it is at least that
		// long. Example with limit 10: "Sala Coleta 01" becomes "Sala Colet", the list entry "Sala
		// Coleta 01" starts with it, and "Sala Colet" is returned.
		String textoTamanhoImpressora = ParametrosLocais.getParametro("tamanhoNomeImpressoras");
		// Requires a non-null selection; length() is called on it directly.
		int tamanhoImpressoraCombo = impressoraSelecionadaCombo.length();
		int novoTamanhoImpressoraConfigurado = 0;
		// The list is built by calling Funcoes.getNomeImpressorasLocais with 0 rather than the
		// configured limit, and placeholders are added so that they also resolve through the loop
		// below.
		String[] impressoras = ArraysUtil.concatenar(Funcoes.getNomeImpressorasLocais(0, true), new String[] { "Impressora destino", "Impressora setor", "Selecionar Impressora" });

		// Integer.parseInt is called on the trimmed text with no numeric check, so a non-numeric
		// value throws NumberFormatException here; a null or empty value leaves the limit at 0.
		if (textoTamanhoImpressora != null && !Funcoes.textoVazio(textoTamanhoImpressora)) {
			novoTamanhoImpressoraConfigurado = Integer.parseInt(textoTamanhoImpressora.trim());
		}

		// With a limit of zero or less, or a selection not longer than the limit, the selection is
		// used as shown.
		if (novoTamanhoImpressoraConfigurado > 0 && tamanhoImpressoraCombo > novoTamanhoImpressoraConfigurado) {
			impressoraSelecionadaCombo = impressoraSelecionadaCombo.substring(0, novoTamanhoImpressoraConfigurado);
		}

		// The first name that starts with the (possibly cut) selection wins, so list order decides
		// between printers sharing a prefix.
		for (String impressora : impressoras) {
			if (impressora.startsWith(impressoraSelecionadaCombo)) {
				// Names shorter than the limit are returned whole; longer ones come back cut, so
				// the stored value is never longer than the limit when a limit is set.
				if (novoTamanhoImpressoraConfigurado > 0 && impressora.length() >= novoTamanhoImpressoraConfigurado) {
					return impressora.substring(0, novoTamanhoImpressoraConfigurado);
				} else {
					return impressora;
				}
			}
		}

		// No local name or placeholder starts with the selection: the cut selection is returned as
		// is.
		return impressoraSelecionadaCombo;
	}

}
