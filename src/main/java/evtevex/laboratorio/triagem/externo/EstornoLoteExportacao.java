/*
 * Reverses ("estorno") batches of requests already exported to external support labs, through a
 * Swing panel. The user picks a lab in the combo, which then locks, and types or searches a lot
 * number. buscaDadosLote then loads the lot's requests into the requisitions grid, and selecting a
 * row fills the exams grid. Reversal can cover one request, all requests, the highlighted exams or
 * the checked exams, and each path hands the request Registros to the protocol's Exportador. Each
 * reversal runs on one Statement committed with Conexao.arquivaSQL, or rolled back through
 * anularSQL, and the grid is reloaded afterwards. labSelecionado, both table models and the
 * "exameSelecionado" flag on the exam Registros are the state these paths share.
 */
package evtevex.laboratorio.triagem.externo;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Pesquisas;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.triagem.externo.exportadores.IntegracaoLabExterno;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

/**
 * Esta classe faz o estorno das exportações aos laboratórios externos.
 * 
 * Para estornar multiguia agrupada, deve-se estornar todas as requisições
 * conjuntas.
 */
public class EstornoLoteExportacao extends IntegracaoLabExterno implements ListSelectionListener, ActionListener {
    /**
     * Access code of this module, returned by getModuloAcesso.
     */
    private static final long ACESSO = Long.parseLong("0300600200");
    /**
     * Indices into each requisition row as built in buscaDadosLote: 0 branch, 1 request code, 3
     * sent flag, 4 exam list, 5 the request Registro. Only indices 0 to 2 have headers in
     * modeloRequisicoes.
     */
    private final int COLUNA_FILIAL = 0;
    private final int COLUNA_REQUISICAO = 1;
    private final int COLUNA_ENVIADO = 3;
    private final int COLUNA_EXAMES = 4;
    private final int COLUNA_OBJETO_REQUISICAO = 5;
    /**
     * Indices into each exam row as built in valueChanged: 3 is the checkbox Boolean and 4 is the
     * exam Registro, the same object held in the request's exam list.
     */
    private final int COLUNA_EXAME_CHECKBOX = 3;
    private final int COLUNA_EXAME_OBJETO = 4;
    /**
     * Key on each exam Registro holding its checked state. Because the flag lives on the Registro,
     * it survives the exam model being cleared and refilled when another request is selected.
     */
    private static final String EXAME_SELECIONADO = "exameSelecionado";

    /**
     * Confirmation texts. In every confirmation of this class, a NO answer aborts the operation.
     */
    private static final String MENSAGEM_CONFIRMA_ESTORNAR_TODOS = "O lote será excluído, confirma o estorno das requisições?";
    private static final String MENSAGEM_CONFIRMA_ESTORNAR_REQUISICAO = "O lote possui apenas uma requisição, o estorno removerá o lote por completo.\nConfirma o estorno?";
    private static final String MENSAGEM_ESTORNAR_REQUISICAO = "O estorno desmarcará  o paciente enviado ao laboratório de apoio para um novo envio,\nse deseja apenas reenviar o lote, utilize a opção Reenvio de Lote.\nDeseja continuar o estorno?";
    private static final String MENSAGEM_ESTORNAR_TODOS = "O estorno desmarcará todos os pacientes enviados ao laboratório de apoio para um novo envio,\nse deseja apenas reenviar o lote, utilize a opção Reenvio de Lote.\nDeseja continuar o estorno?";
    /**
     * The %s receives the comma-separated codes of the fully checked requests, built in
     * estornarExamesSelecionados.
     */
    private static final String MENSAGEM_ESTORNAR_EXAMES_SELCIONADOS = "O estorno desmarcará os pacientes das requisições %s enviadas ao laboratório de apoio para um novo envio, se deseja apenas reenviar o lote, utilize a opção Reenvio de Lote.\nDeseja continuar o estorno?";
    /**
     * Asked before any reversal whose lab uses the INDLab protocol.
     */
    private static final String MENSAGEM_ESTORNO_SOMENTE_EVTEVEX = "O estorno do lote só ocorrerá no Sistema Evtevex. Tem certeza que deseja estornar?";
    private static final String MENSAGEM_SUCESSO_INDLAB = "Requisições estornadas com sucesso!";

    private JPanel panelCentro = new JPanel(new GridBagLayout());
    private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JPanel panelBotoesRequisicao = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * Rows carry six values, as added in buscaDadosLote, although only three columns have headers.
     */
    private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Filial", "Código", "Paciente" });
    private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 30, 70, 0 });
    private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

    /**
     * Exam model whose column 3 holds the per-exam checkbox.
     */
    private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "" }) {

	@Override
	public Class<?> getColumnClass(int columnIndex) {
	    // Declaring Boolean.class makes JTable draw and edit column 3 as a checkbox.
	    return columnIndex == 3 ? Boolean.class : super.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
	    // Only the checkbox can be edited, so the exam data cells are read-only.
	    return columnIndex == 3;
	}
    };
    /**
     * Exam table listeners are attached in montaTela rather than through the factory.
     */
    private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[] { 50, 30, 0 });
    private JScrollPane scrollExames = new JScrollPane(tableExames);

    private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
    private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);

    /**
     * Reversal buttons. The last two start hidden; the combo listener sets their visibility and
     * controlaBotoesEstorno sets whether they are enabled.
     */
    private JButton buttonEstornarTodos = ComponenteFactory.novoJButton("Estornar todos", 't', this);
    private JButton buttonEstornarRequisicao = ComponenteFactory.novoJButton("Estornar", 'r', this);
    private JButton buttonEstornarExame = ComponenteFactory.novoJButton("Estornar Selecionado", 'r', this);
    private JButton buttonEstornarExamesSelecionados = ComponenteFactory.novoJButton("Estornar", 'o', this);

    /**
     * Loaded with the external labs of the default branch.
     */
    private JComboBox comboLaboratorio = ComponenteFactory.novoJComboBox(
	    LaboratorioExterno.getDescricoes(Conexao.getStatement(), true, Variaveis.filialPadrao), this, true,
	    new Dimension(400, 20));
    private JLabel labelCombo = ComponenteFactory.novoJLabel("Laboratório:", 'L', null, comboLaboratorio);
    private TTextField textLote = new TTextField(10, TTextField.INTEIRO);
    private JButton buttonLote = ComponenteFactory.novoJButton(this, new Dimension(20, 20), new Dimension(20, 20),
	    true);
    private JLabel labelLote = ComponenteFactory.novoJLabel("   Lote:", 't', null, textLote);

    /**
     * Lab whose protocol drives every reversal path. It is set by the combo listener and by
     * pesquisaLote and cleared by limpaCampos, so reversals rely on a lab having been chosen.
     */
    private LaboratorioExterno labSelecionado;

    // status do modulo; 2 habilita os campos de pesquisa
    int status = 1;

    /**
     * Builds the screen. The initial reset to an empty lot happens later, through invokeLater.
     */
    public EstornoLoteExportacao() {
	montaTela();
    }

    /**
     * Lays out the search bar, the two grids with their buttons and the bottom buttons, then wires
     * the key, combo, selection and mouse listeners.
     */
    private void montaTela() {
	this.setLayout(new BorderLayout());

	Funcoes.criaBarraDescricao(this, "Estornar lote", "Estorno de lotes enviados para laboratórios de apoio",
		"triagem/lab_externo_estornar_lote.jpg");

	// layout do campo Lote
	textLote.setPreferredSize(new Dimension(80, 20));
	textLote.setMinimumSize(new Dimension(80, 20));

	// tabela de requisicoes
	tableRequisicoes.setDefaultRenderer(Object.class, new RenderRequisicoes(3));

	// panel com botões
	panelBotoes.add(buttonNovo);
	panelBotoes.add(buttonFechar);

	// botao procura lote
	buttonLote.setFocusable(false);

	// Whole-request actions sit under the requisitions grid.
	panelBotoesRequisicao.add(buttonEstornarTodos);
	panelBotoesRequisicao.add(buttonEstornarRequisicao);

	// criando os paineis com as tabelas
	JPanel panelReq = new JPanel(new BorderLayout());
	JPanel panelExm = new JPanel(new BorderLayout());

	// colocando titulos
	panelReq.setBorder(new TitledBorder("Requisições"));
	panelExm.setBorder(new TitledBorder("Exames"));

	// adicionando os dois paineis
	panelReq.add(scrollRequisicoes, BorderLayout.CENTER);
	panelReq.add(panelBotoesRequisicao, BorderLayout.SOUTH);

	panelExm.add(scrollExames, BorderLayout.CENTER);
	JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	// Both exam-level buttons start hidden and disabled until a lab is chosen.
	buttonEstornarExame.setVisible(false);
	buttonEstornarExame.setEnabled(false);
	panelButton.add(buttonEstornarExame);
	buttonEstornarExamesSelecionados.setVisible(false);
	buttonEstornarExamesSelecionados.setEnabled(false);
	panelButton.add(buttonEstornarExamesSelecionados);
	panelExm.add(panelButton, BorderLayout.SOUTH);

	// Row 0 spans both columns and holds the search bar; row 1 places the requisitions and exams
	// panels side by side with equal weight.
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 2;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.weightx = 1;

	JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
	p.setBorder(BorderFactory.createEmptyBorder(3, 2, 2, 2));
	panelCentro.add(p, c);

	p.add(labelCombo);
	p.add(comboLaboratorio);
	p.add(labelLote);
	p.add(textLote);
	p.add(buttonLote);

	// Row 1 takes all extra space in both directions, so the grids grow with the window.
	c.gridy = 1;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1;
	c.weighty = 1;
	c.gridwidth = 1;

	// colocando caixas com tabelas e titulos
	panelCentro.add(panelReq, c);
	c.gridx = 1;
	panelCentro.add(panelExm, c);

	// montando tela
	add(panelCentro, BorderLayout.CENTER);
	add(panelBotoes, BorderLayout.SOUTH);

	// Enter loads the typed lot and is consumed so the field does no default handling. F2 opens
	// the lot search.
	textLote.addKeyListener(new KeyAdapter() {

	    public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		    e.consume();
		    // Passing false means this is not a reload, so an empty result shows "Lote não
		    // encontrado".
		    buscaDadosLote(ParametrosGerais.getAgruparInterface(), false);
		} else if (e.getKeyCode() == KeyEvent.VK_F2) {
		    pesquisaLote();
		}
	    }
	});

	// Deferring novo until after construction runs the first clear-and-focus on the event thread
	// once the panel exists.
	SwingUtilities.invokeLater(new Runnable() {

	    public void run() {
		novo();
	    }
	});

	// Any combo event records the lab, reshapes the exam grid for its protocol and then locks the
	// combo. Only novo, through controlaCampos with status 2, enables it again.
	comboLaboratorio.addActionListener(new ActionListener() {

	    public void actionPerformed(ActionEvent e) {
		labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
		alterarGridExamesPorProtocolo();
		if (labSelecionado != null) {
		    // The Evtevex protocol gets the highlighted-exam button. Protocols that permit
		    // per-exam reversal get the checked-exam button.
		    buttonEstornarExame.setVisible(labSelecionado.protocolo.equals(Protocolo.Evtevex));
		    buttonEstornarExamesSelecionados.setVisible(labSelecionado.protocolo.permiteEstornoPorExame());
		}
		comboLaboratorio.setEnabled(false);
	    }
	});

	/**
	 * Define quando o exame deve ficar selecionado. Método utilizado para
	 * manter o status selecionado do exame caso faça um refresh no modelo.
	 *
	 */
	tableExames.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		// A selection change copies every checkbox into its Registro and refreshes the buttons.
		tableExameChanged();
	    }
	});

	tableExames.addMouseListener(new MouseAdapter() {

	    /**
	     * Método executado apenas quando for evento de click do mouse no
	     * exame.
	     *
	     */
	    public void mouseClicked(MouseEvent e) {
		// Sibling guides are updated first, then the checkbox states are copied to the Registros
		// and the buttons are recomputed.
		selecionarTodosNaMultiguia();
		tableExameChanged();
	    }
	});
    }

    /**
     * Runs only while some exam row is selected. It writes each row's checkbox value into that
     * row's Registro, which is also the object in the request's exam list, so
     * controlaBotoesEstorno and the reversal methods see the change. For example, checking row 2
     * sets true on its Registro and can enable the checked-exam button.
     */
    private void tableExameChanged() {
	if (tableExames.getSelectedRow() >= 0) {
	    for (int linhaExa = 0; linhaExa < modeloExames.getRowCount(); linhaExa++) {
		// The cast relies on column 3 holding a Boolean, as valueChanged fills it.
		boolean exameSelecionado = (boolean) modeloExames.getValueAt(linhaExa, COLUNA_EXAME_CHECKBOX);
		Registro r = (Registro) modeloExames.getValueAt(linhaExa, COLUNA_EXAME_OBJETO);
		r.setValor(EXAME_SELECIONADO, exameSelecionado);
	    }

	    controlaBotoesEstorno();
	}
    }

    /**
     * Método utilizado para selecionar, em todas as guias da multiguia, o
     * exame selecionado na tabela de exames.
     */
    private void selecionarTodosNaMultiguia() {
	// Applies only when multiguides are grouped, either by the general parameter or by the lab
	// flag.
	if (agrupaMultiguias()) {
	    Registro requisicao = (Registro) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),
		    COLUNA_OBJETO_REQUISICAO);

	    try {
		// Asks for the guide codes of the multiguide group of the selected request.
		Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(requisicao.getString("fil_kodigo"),
			requisicao.getString("req_codigo"), true);

		// A group of one guide needs no propagation.
		if (multiguias != null && multiguias.length > 1) {
		    Registro exame = (Registro) modeloExames.getValueAt(tableExames.getSelectedRow(),
			    COLUNA_EXAME_OBJETO);
		    List<Integer> guias = Arrays.asList(multiguias);

		    for (int linhaReq = 0; linhaReq < modeloRequisicoes.getRowCount(); linhaReq++) {
			Registro req = (Registro) modeloRequisicoes.getValueAt(linhaReq, COLUNA_OBJETO_REQUISICAO);

			// Sibling grid rows are matched by request code, and exams by the pair of exam code
			// and material code.
			if (guias.contains(req.getInt("req_codigo"))) {
			    List<Registro> exames = (List<Registro>) req.getValor("listaexames");

			    for (Registro exa : exames) {
				if (exa.getString("exa_codigo").equals(exame.getString("exa_codigo"))
					&& exa.getInt("mco_codigo") == exame.getInt("mco_codigo")) {
				    // For example, with guides {10, 11}, checking exam X on material 1 in guide 10
				    // also marks exam X with material 1 in guide 11.
				    exa.setValor(EXAME_SELECIONADO, exame.getBoolean("exameSelecionado"));
				}
			    }
			}
		    }
		}
	    } catch (SQLException e) {
		ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
			"Não foi possível selecionar o exame em todas as guias.");
	    }
	}
    }

    /**
     * Altera as colunas do modulo EstornoLoteExportacao conforme escolha do
     * laboratório. Quando o protocolo permite estorno por exame, exibe a coluna
     * de seleção.
     */
    private void alterarGridExamesPorProtocolo() {
	int tamColCod = 50;
	int tamColMat = 40;
	int tamColDescExame = 0;

	// Per-exam protocols show four columns, the last a 20-pixel checkbox. Other protocols show
	// three, which hides the checkbox.
	if (labSelecionado != null && labSelecionado.protocolo.permiteEstornoPorExame()) {
	    String[] nomeColunas = new String[] { "Cód.", "Mat.", "Exame", "" };
	    int[] tamanhoColunas = new int[] { tamColCod, tamColMat, tamColDescExame, 20 };

	    modeloExames.setColumnName(nomeColunas);
	    modeloExames.setColumnSize(tamanhoColunas, tableExames);
	} else {
	    String[] nomeColunas = new String[] { "Cód.", "Mat.", "Exame" };
	    int[] tamanhoColunas = new int[] { tamColCod, tamColMat, tamColDescExame };

	    modeloExames.setColumnName(nomeColunas);
	    modeloExames.setColumnSize(tamanhoColunas, tableExames);
	}

	// Revalidating and repainting apply the new column layout at once.
	tableExames.revalidate();
	tableExames.repaint();
    }

    public static long getModuloAcesso() {
	return EstornoLoteExportacao.ACESSO;
    }

    /**
     * evento de mudanca de selecao do gride de requisicoes, atualiza modelo
     * exames;
     */
    public void valueChanged(ListSelectionEvent e) {
	// Clearing first leaves the exam grid empty when no request is selected.
	modeloExames.clear();

	// Fills the grid only when a row is selected and its column 4 holds an exam list.
	if (tableRequisicoes.getSelectedRow() > -1
		&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) != null
		&& modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES) instanceof ArrayList) {

	    @SuppressWarnings("unchecked")
	    ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes
		    .getValueAt(tableRequisicoes.getSelectedRow(), COLUNA_EXAMES);

	    // Each exam's checkbox comes from its Registro flag, so checks survive switching between
	    // requests. The Registro itself is stored as the hidden column 4.
	    exames.forEach(
		    r -> modeloExames.addLine(new Object[] { r.getString("exa_codigo"), r.getString("mco_abreviatura"),
			    r.getString("exa_descricao"), r.getBoolean(EXAME_SELECIONADO), r }));

	    controlaBotoesEstorno();
	}
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object o = e.getSource();

	// Closing empties the parent container and hides this panel.
	if (o == buttonFechar) {
	    if (this.getParent() != null) {
		this.getParent().removeAll();
	    }
	    this.setVisible(false);
	} else if (o == buttonNovo) {
	    novo();
	} else if (o == buttonEstornarRequisicao) {
	    estornarRequisicao();
	} else if (o == buttonEstornarTodos) {
	    estornarTodos();
	} else if (o == buttonLote) {
	    pesquisaLote();
	} else if (o == buttonEstornarExame) {
	    estornarExames(false);
	} else if (o == buttonEstornarExamesSelecionados) {
	    estornarExamesSelecionados();
	}
    }

    /**
     * Reverses checked exams across all requests. A request whose exams are all checked is removed
     * from the grid, and if that covers every row the whole batch goes through estornarTodos.
     * Otherwise cloned requests carrying only their checked exams go to the exporter in one
     * transaction, and the grid is reloaded.
     */
    private void estornarExamesSelecionados() {
	int linha = tableRequisicoes.getSelectedRow();

	// A requisition row must be selected, although the work spans every row.
	if (linha > -1) {
	    HashMap<String, Integer> examesSelecionadosPorRequisicao = getExamesSelecionadosPorRequisicao();
	    int requisicoesSelecionadas = 0;
	    List<String> codRequisicoesEstornar = new ArrayList<>();

	    for (int req = 0; req < modeloRequisicoes.getRowCount(); req++) {
		Registro requisicao = (Registro) modeloRequisicoes.getValueAt(req, COLUNA_OBJETO_REQUISICAO);
		List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
		String codRequisicao = requisicao.getString("req_codigo");

		for (Map.Entry<String, Integer> reqSel : examesSelecionadosPorRequisicao.entrySet()) {
		    // A request qualifies only when its checked count equals its exam count. For example,
		    // request 500 with 3 exams and 3 checked is listed, while 2 checked out of 3 is not.
		    if (codRequisicao.equals(reqSel.getKey()) && exames.size() == reqSel.getValue()) {
			codRequisicoesEstornar.add(codRequisicao);
			requisicoesSelecionadas++;
		    }
		}
	    }

	    // For example, with 2 rows both fully checked, the count 2 equals the row count and the
	    // whole batch is reversed.
	    if (requisicoesSelecionadas == modeloRequisicoes.getRowCount()) {
		estornarTodos();
		return;
	    }

	    if (labSelecionado.protocolo.equals(Protocolo.INDLab)
		    && Funcoes.mensagem(this, MENSAGEM_ESTORNO_SOMENTE_EVTEVEX, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
		return;
	    }

	    // The listing question is asked only when at least one request is fully reversed. Partial
	    // reversals go ahead without it.
	    if (!codRequisicoesEstornar.isEmpty()) {
		StringBuilder mensagem = new StringBuilder();
		codRequisicoesEstornar.forEach(rpe -> mensagem.append(rpe).append(", "));
		// Trims the trailing separator, so "500, 501, " becomes "500, 501".
		mensagem.replace(mensagem.length() - 2, mensagem.length(), "");
		int resposta = Funcoes.mensagem(this, String.format(MENSAGEM_ESTORNAR_EXAMES_SELCIONADOS, mensagem),
			Funcoes.MENSAGEM_PERGUNTA);

		if (resposta == JOptionPane.NO_OPTION) {
		    return;
		}
	    }

	    List<Registro> requisicoes = new ArrayList<>();

	    for (int linhaReq = 0; linhaReq < modeloRequisicoes.getRowCount(); linhaReq++) {
		Registro req = (Registro) modeloRequisicoes.getValueAt(linhaReq, COLUNA_OBJETO_REQUISICAO);
		List<Registro> examesSelecionados = new ArrayList<>();

		List<Registro> examesRequisicao = (List<Registro>) req.getValor("listaexames");
		examesRequisicao.forEach(exame -> {
		    if (exame.getBoolean(EXAME_SELECIONADO)) {
			// Collects clones of the checked exams only.
			examesSelecionados.add(exame.clone());
		    }
		});

		if (!examesSelecionados.isEmpty()) {
		    if (examesSelecionados.size() == examesRequisicao.size()) {
			// The row is removed and the index decremented, so the row that shifts up into this
			// position is not skipped.
			modeloRequisicoes.removeLine(linhaReq--);
		    }

		    // The clone of the request carries only the checked exams as its "listaexames".
		    Registro r = req.clone();
		    r.setValor("listaexames", examesSelecionados);
		    requisicoes.add(r);
		}
	    }

	    // One statement serves the whole reversal. The lambdas let the exporter commit or roll
	    // back through Conexao and get a boolean back instead of an exception.
	    Statement st = Conexao.getStatement();
	    try {
		// arquivarSQL e anularSQL do método recebidos como lambdas
		estornarExames(st, requisicoes, agrupaMultiguias(), false, ParametrosGerais.getDigitosTuboFilial(),
			ParametrosGerais.getDigitosTuboRequisicao(), () -> {
			    try {
				Conexao.arquivaSQL();
				return true;
			    } catch (Exception e) {
				return false;
			    }
			}, () -> {
			    try {
				Conexao.anulaSQL();
				return true;
			    } catch (Exception e) {
				return false;
			    }
			}, ParametrosGerais.getAgruparInterface(), Variaveis.login, Variaveis.filialPadrao);

		// Commits after the exporter returns. Any exception rolls back and shows the error, and
		// the statement is closed in every case.
		Conexao.arquivaSQL();
	    } catch (Exception ex) {
		anularSQL(ex);
	    } finally {
		Conexao.fecharStatement(st);
	    }

	    atualizarTelaAposEstorno();
	}
    }

    /**
     * Conta os exames selecionados de cada requisição do lote.
     * 
     * @return quantidade de exames selecionados por código de requisição
     */
    private HashMap<String, Integer> getExamesSelecionadosPorRequisicao() {
	// Maps each request code to its number of checked exams. A later row with the same code
	// replaces the earlier count.
	HashMap<String, Integer> examesSelecionadosPorRequisicao = new HashMap<>();

	for (int req = 0; req < modeloRequisicoes.getRowCount(); req++) {
	    Registro requisicao = (Registro) modeloRequisicoes.getValueAt(req, COLUNA_OBJETO_REQUISICAO);
	    List<Registro> exames = (List<Registro>) requisicao.getValor("listaexames");
	    int examesSelecionados = 0;

	    for (Registro exa : exames) {
		if (exa.getBoolean(EXAME_SELECIONADO)) {
		    examesSelecionados++;
		}
	    }
	    examesSelecionadosPorRequisicao.put(requisicao.getString("req_codigo"), examesSelecionados);
	}
	return examesSelecionadosPorRequisicao;
    }

    /**
     * Reverses the exams highlighted in the exam table for the selected request through
     * excluirRequisicaoEvtevex. Afterwards it warns when the request belongs to a grouped
     * multiguide and the protocol reissues labels.
     */
    private void estornarExames(boolean isColetaWeb) {
	Registro req = (Registro) modeloRequisicoes.getValueAt(tableRequisicoes.getSelectedRow(),
		COLUNA_OBJETO_REQUISICAO);

	try {
	    List<Registro> exames = new ArrayList<>();
	    int[] listaExames = tableExames.getSelectedRows();

	    // Walks the selected rows from last to first, so removing a row does not shift the rows
	    // still to visit. For example, with selection {1, 3}, row 3 is removed before row 1.
	    for (int n = listaExames.length - 1; n >= 0; n--) {
		int i = listaExames[n];
		String codExame = (String) modeloExames.getValueAt(i, 0);
		List<Registro> lista = (List<Registro>) req.getValor("listaexames");
		boolean encontrado = false;

		// Matching uses the exam code alone, so each exam of the request with that code is
		// collected, on any material.
		for (Registro registro : lista) {
		    if (codExame.equals(registro.getString("exa_codigo"))) {
			exames.add(registro);
			encontrado = true;
		    }
		}

		if (encontrado) {
		    modeloExames.removeLine(i);
		}
	    }

	    // With nothing collected, the database call is skipped but the screen is still refreshed.
	    if (!exames.isEmpty()) {
		excluirRequisicaoEvtevex(labSelecionado.codigoLab, Conexao.getStatement(),
			textLote.getText(), req, false, false, false, exames, Variaveis.filialPadrao,
			req.getString("req_codigo"), isColetaWeb, () -> {
			    try {
				Conexao.arquivaSQL();
				return true;
			    } catch (Exception e) {
				return false;
			    }
			}, ParametrosGerais.getAgruparInterface(), Variaveis.filialPadrao, Variaveis.login);
	    }

	    atualizarTelaAposEstorno();
	    Statement st = Conexao.getStatement();
	    boolean agruparMultiguia = agruparMultiguia(req.getString("fil_codigo"), req.getString("req_codigo"), st,
		    ParametrosGerais.isAgruparGuiasInterface());
	    Conexao.fecharStatement(st);

	    if (agruparMultiguia && labSelecionado.getProtocolo().isAlertaReemiteEtiquetas()) {
		Funcoes.showAlertaOK(Laboratorio.getInstancia(),
			"Etiquetas para multiguia agrupada e estornada não foi regerada. Desconsidere o exame da requisição estornada.");
	    }
	} catch (Exception e) {
	    ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),
		    "Não foi possível estornar exames da requisição do lote.");
	}
    }

    /**
     * Método utilizado para atualizar a tela após os processos de estorno.
     * 
     */
    private void atualizarTelaAposEstorno() {
	// With a lot number and rows left, the lot is reloaded with isRecarregar true, so an empty
	// result raises no warning. With no exams shown, the screen resets through novo. The exam
	// selection is cleared either way.
	if (!Funcoes.textoVazio(textLote.getText()) && modeloRequisicoes.getRowCount() >= 1) {
	    modeloRequisicoes.clear();
	    buscaDadosLote(ParametrosGerais.getAgruparInterface(), true);
	} else if (modeloExames.getRowCount() == 0) {
	    novo();
	}

	tableExames.clearSelection();
    }

    /**
     * Requires a chosen lab, opens the lot search filtered by its code and copies the chosen
     * lex_codigo into the field. Loading still waits for Enter.
     */
    private void pesquisaLote() {
	if (comboLaboratorio.getSelectedItem() == null) {
	    ScreenUtil.requisitarFoco(comboLaboratorio);
	    return;
	}
	labSelecionado = (LaboratorioExterno) comboLaboratorio.getSelectedItem();
	Hashtable resultado = Pesquisas.loteExterno(this.getTopLevelAncestor(), labSelecionado.codigoLab);

	boolean retorno = resultado != null;
	if (retorno) {
	    textLote.setText(resultado.get("lex_codigo").toString());
	}
	ScreenUtil.requisitarFoco(textLote);
    }

    private int contaLaboratoriosExternos(Statement st) throws Exception {
	// Counts the external labs registered for the default branch, giving 0 when the query returns
	// no row.
	StringBuilder buf = new StringBuilder("select count(lae_codigo) as contagem ");
	buf.append("from labexterno ");
	buf.append("where fil_codigo = ").append(Variaveis.filialPadrao);

	ResultSet rs = Conexao.executeQuery(st, buf);

	return rs.next() ? rs.getInt("contagem") : 0;
    }

    /**
     * Reverses the selected request after the INDLab and last-row confirmations. The final
     * question is always asked, but the lab count decides whether the answer matters.
     */
    private void estornarRequisicao() {
	int linha = tableRequisicoes.getSelectedRow();
	if (linha < 0)
	    return;

	// NO_OPTION to a MENSAGEM_PERGUNTA cancels, as in every confirmation of this class.
	if (labSelecionado.protocolo.equals(Protocolo.INDLab)
		&& Funcoes.mensagem(this, MENSAGEM_ESTORNO_SOMENTE_EVTEVEX, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
	    return;
	}

	// When this is the only row, reversing it removes the whole lot.
	if (tableRequisicoes.getRowCount() == 1
		&& Funcoes.mensagem(this, MENSAGEM_CONFIRMA_ESTORNAR_REQUISICAO, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
	    return;
	}

	Statement st = Conexao.getStatement();
	try {

	    // With exactly one lab, the reversal runs whatever the answer. With more than one, it
	    // needs YES. With zero, nothing is reversed but the transaction is still committed.
	    int contagem = contaLaboratoriosExternos(st);

	    boolean respostaPergunta = Funcoes.mensagem(getTopLevelAncestor(), MENSAGEM_ESTORNAR_REQUISICAO, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;

	    if (contagem == 1 || (contagem > 1 && respostaPergunta)) {
		if (tableRequisicoes.getRowCount() >= 1) {
		    // arquivarSQL e anularSQL do método recebidos como lambdas
		    estornar(linha, st, ParametrosGerais.getDigitosTuboFilial(),
			    ParametrosGerais.getDigitosTuboRequisicao(), () -> {
				try {
				    Conexao.arquivaSQL();
				    return true;
				} catch (Exception e) {
				    return false;
				}
			    }, () -> {
				try {
				    Conexao.anulaSQL();
				    return true;
				} catch (Exception e) {
				    return false;
				}
			    }, ParametrosGerais.getAgruparInterface());
		}
	    }
	    // Commits even when the conditions above skipped the reversal.
	    Conexao.arquivaSQL();
	} catch (Exception ex) {
	    anularSQL(ex);
	} finally {
	    Conexao.fecharStatement(st);
	}
    }

    /**
     * Reverses every request of the lot, using the same confirmations and lab-count rule as
     * estornarRequisicao.
     */
    private void estornarTodos() {
	if (labSelecionado.protocolo.equals(Protocolo.INDLab)
		&& Funcoes.mensagem(this, MENSAGEM_ESTORNO_SOMENTE_EVTEVEX, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.NO_OPTION) {
	    return;
	}

	// Any answer other than NO_OPTION proceeds.
	if (Funcoes.mensagem(this, MENSAGEM_CONFIRMA_ESTORNAR_TODOS, Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.NO_OPTION) {
	    Statement st = Conexao.getStatement();
	    try {
		int contagem = contaLaboratoriosExternos(st);
		boolean respostaPergunta = Funcoes.mensagem(getTopLevelAncestor(), MENSAGEM_ESTORNAR_TODOS, Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION;
		if (contagem == 1 || (contagem > 1 && respostaPergunta)) {
		    // arquivarSQL e anularSQL do método recebidos como lambdas
		    estornar(-1, st, ParametrosGerais.getDigitosTuboFilial(),
			    ParametrosGerais.getDigitosTuboRequisicao(), () -> {
				try {
				    Conexao.arquivaSQL();
				    return true;
				} catch (Exception e) {
				    return false;
				}
			    }, () -> {
				try {
				    Conexao.anulaSQL();
				    return true;
				} catch (Exception e) {
				    return false;
				}
			    }, ParametrosGerais.getAgruparInterface());
		}
		Conexao.arquivaSQL();
	    } catch (Exception ex) {
		anularSQL(ex);
	    } finally {
		Conexao.fecharStatement(st);
	    }
	}
    }

    /**
     * Rolls back first and then shows the original exception. A failure of the rollback itself is
     * swallowed so that the original error is the one shown.
     */
    private void anularSQL(Exception ex) {
	try {
	    Conexao.anulaSQL();
	} catch (SQLException e) {
	    // falha ao anular é ignorada; o erro original é exibido abaixo
	}

	ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
    }

    /**
     * The success message exists only for the INDLab protocol.
     */
    private void exibirMensagemSucessoIndLab() {
	if (labSelecionado != null && labSelecionado.protocolo.equals(Protocolo.INDLab)) {
	    Funcoes.mensagem(this, MENSAGEM_SUCESSO_INDLAB, Funcoes.MENSAGEM_INFORMACAO);
	}
    }

    /**
     * Reverses the request at linha, together with its grouped guides, or every row when linha is
     * -1. Protocol-specific warnings come first; afterwards the screen resets if the grid is
     * empty.
     */
    private void estornar(int linha, Statement st, int digitosTuboFilial, int digitosTuboRequisicao,
	    Callable<Boolean> arquivar, Callable<Boolean> anular, int agruparInterface)
	    throws NumberFormatException, Exception {

	LaboratorioExterno lab = (LaboratorioExterno) comboLaboratorio.getSelectedItem();

	// An Alvaro lot not sent by web service is only warned about; the reversal continues.
	if (labSelecionado.protocolo == Protocolo.Alvaro && !isLabAlvaroWebService()) {
	    Funcoes.mensagem(this,
		    "O estorno deste lote será realizado apenas no sistema, \npara concluir o"
			    + " processo de estorno, entrar em contato com o Apoio.",
		    Funcoes.MENSAGEM_AVISO);
	}

	if (labSelecionado.protocolo == Protocolo.SaoMarcos) {
	    Integer resposta = Funcoes.mensagem(Laboratorio.getInstancia(), "Já solicitou o Cancelamento do "
		    + "Lote/Requisição no Laboratório São Marcos? O lote só deve ser estornado, após cancelamento "
		    + "no São Marcos, pois esse processo no sistema Evtevex, não poderá mais ser revertido. Confirma "
		    + "o estorno?", Funcoes.MENSAGEM_PERGUNTA);

	    // The value 1 is JOptionPane.NO_OPTION, so a NO answer cancels the São Marcos reversal.
	    if (resposta.intValue() == 1)
		return;
	}

	boolean agruparMultiguia = false;

	List<Registro> requisicoes = new ArrayList<>();

	boolean temAlertaReenviarEtiqueta = labSelecionado.protocolo.isAlertaReemiteEtiquetas();

	if (isRequisicaoSelecionada(linha)) {
	    Registro req = (Registro) modeloRequisicoes.getValueAt(linha, COLUNA_OBJETO_REQUISICAO);

	    agruparMultiguia = agruparMultiguia(req.getString("fil_codigo"), req.getString("req_codigo"), st,
		    ParametrosGerais.isAgruparGuiasInterface());

	    // An ungrouped request is sent as a clone. A grouped one instead sends the grid Registros
	    // of every guide in its group, each removed from the grid.
	    if (!agruparMultiguia) {
		requisicoes.add(req.clone());
	    }

	    if (agruparMultiguia) {
		Integer[] multiguias = RecepcaoUtil.verificaMultiGuias(req.getString("fil_codigo"),
			req.getString("req_codigo"), true);

		for (Integer multiguia : multiguias) {
		    for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
			String reqCodigo = (String) modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO);

			if (reqCodigo.equals(multiguia.toString())) {
			    Registro guia = (Registro) modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);
			    requisicoes.add(guia);
			    modeloRequisicoes.removeLine(i);
			}
		    }
		}
	    } else {
		// The ungrouped row leaves the grid before the exporter runs.
		modeloRequisicoes.removeLine(linha);
	    }

	    estornarExames(st, requisicoes, agruparMultiguia, false, digitosTuboFilial, digitosTuboRequisicao,
		    arquivar, anular, agruparInterface, Variaveis.login, Variaveis.filialPadrao);
	} else {
	    for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
		Registro req = (Registro) modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);
		// When reversing all rows, the flag keeps the result for the last row, and that value goes
		// to the exporter.
		agruparMultiguia = agruparMultiguia(req.getString("fil_codigo"), req.getString("req_codigo"), st,
			ParametrosGerais.isAgruparGuiasInterface());

		requisicoes.add(req.clone());
	    }

	    // Alvaro batches with more than one request go to the exporter as they are. Other cases
	    // first merge the exams of grouped guides through validaMultiguiaTodos.
	    if (labSelecionado.protocolo == Protocolo.Alvaro && requisicoes.size() > 1) {
		estornarExames(st, requisicoes, agruparMultiguia, false, digitosTuboFilial, digitosTuboRequisicao,
			arquivar, anular, agruparInterface, Variaveis.login, Variaveis.filialPadrao);
	    } else {
		List<Registro> requisicoesWSTodos = validaMultiguiaTodos(requisicoes, modeloRequisicoes);

		estornarExames(st, requisicoesWSTodos, agruparMultiguia, false, digitosTuboFilial, digitosTuboRequisicao,
			arquivar, anular, agruparInterface, Variaveis.login, Variaveis.filialPadrao);
	    }
	}

	if (estornouTodos()) {
	    novo();
	}

	if (agruparMultiguia && temAlertaReenviarEtiqueta) {
	    Funcoes.showAlertaOK(Laboratorio.getInstancia(),
		    "Etiquetas para multiguia agrupada e estornada não foi gerada novamente. Desconsidere o exame da requisição estornada.");
	}
    }

    /**
     * Creates the exporter for the lab's protocol only when there are requests to send. It passes
     * the lot number, the shared statement and the commit and rollback callbacks, then shows the
     * INDLab message and refreshes the grid.
     */
    private void estornarExames(Statement st, List<Registro> requisicoes, boolean agruparMultiguia,
	    boolean isColetaWeb, int digitosTuboFilial, int digitosTuboRequisicao, Callable<Boolean> arquivar,
	    Callable<Boolean> anular, int agruparInterface, String login, String filial) throws Exception {
	if (contemRequisicoes(requisicoes)) {
	    Exportador exportador = FabricaExportador.novoExportador(labSelecionado.protocolo);

	    exportador.estornarExames(labSelecionado.codigoLab, requisicoes, textLote.getText(), isColetaWeb, st,
		    arquivar, anular, agruparInterface, labSelecionado, agruparMultiguia, login, digitosTuboFilial,
		    digitosTuboRequisicao, filial, "");
	}

	if (labSelecionado.protocolo.equals(Protocolo.INDLab)) {
	    exibirMensagemSucessoIndLab();
	}

	atualizarTelaAposEstorno();
    }

    private boolean contemRequisicoes(List<Registro> requisicoes) {
	return requisicoes != null && !requisicoes.isEmpty();
    }

    /**
     * Verifica se o lote do laboratório Alvaro foi enviado por web service.
     */
    private boolean isLabAlvaroWebService() {
	// True only for the Alvaro protocol with "enviarLoteWebService" set to true, when the first
	// grid row's request has a non-null leq_codigoreqapoio in this lot. The check reads row 0, so
	// it needs a loaded grid.
	boolean isLabAlvaroWS = false;
	String enviarWebService = StringUtil.getValor(labSelecionado.configuracao, "enviarLoteWebService");

	if (labSelecionado.protocolo.equals(Protocolo.Alvaro) && Boolean.valueOf(enviarWebService)) {

	    Registro req = (Registro) modeloRequisicoes.getValueAt(0, COLUNA_OBJETO_REQUISICAO);
	    StringBuilder buf = new StringBuilder();

	    buf.append(" select leq_codigoreqapoio from loteexternorequisicao ");
	    buf.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
	    buf.append(" and lae_codigo = ").append(labSelecionado.codigoLab);
	    // A non-numeric lot text throws here; the catch below shows the error and false is
	    // returned.
	    buf.append(" and lex_codigo = ").append(Long.parseLong(textLote.getText().trim()));
	    buf.append(" and req_codigo = ").append(req.getString("req_codigo"));

	    try {
		Statement st = Conexao.getStatement();
		ResultSet rs = Conexao.executeQuery(st, buf.toString());

		if (rs.next()) {
		    isLabAlvaroWS = rs.getString("leq_codigoreqapoio") != null;
		}
	    } catch (Exception e) {
		ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
	    }
	}
	return isLabAlvaroWS;
    }

    /**
     * Passes the requests through agruparMutiguia. For each resulting request it replaces the exam
     * list with the exams of every grid row in its multiguide group. For example, with request 10
     * grouped with 11, grid rows 10 (exams A, B) and 11 (exam C) give request 10 the list A, B, C.
     */
    private List<Registro> validaMultiguiaTodos(List<Registro> requisicoesWS, ModeloGridTable modeloRequisicoes)
	    throws Exception {
	Boolean isMultiguia = false;
	ArrayList<String> listaExames = new ArrayList<String>();
	ArrayList<Integer> listaMateriais = new ArrayList<Integer>();
	ArrayList<Registro> listaExamesReqSelecionado = new ArrayList<Registro>();
	ArrayList<Registro> novaListaRequisicoesWS = new ArrayList<Registro>();
	ArrayList<Registro> novaRequisicoesWS = new ArrayList<Registro>();

	Statement st2 = Conexao.getStatement();
	novaListaRequisicoesWS = (ArrayList<Registro>) agruparMutiguia(requisicoesWS, st2,
		ParametrosGerais.isAgruparGuiasInterface(), ParametrosGerais.getDigitosTuboFilial());
	Conexao.fecharStatement(st2);

	Integer filial = null;
	Integer req = null;
	Integer codigoLab = null;

	for (Registro r : novaListaRequisicoesWS) {
	    filial = Integer.valueOf(r.getString("fil_codigo"));
	    req = Integer.valueOf(r.getString("req_codigo"));
	    codigoLab = Integer.valueOf(r.getString("lae_codigo"));
	    listaExamesReqSelecionado = (ArrayList<Registro>) r.getValor("listaexames");

	    for (Registro er : listaExamesReqSelecionado) {
		listaExames.add(er.getString("exa_codigo"));
		listaMateriais.add(Integer.valueOf(er.getString("mco_codigo")));
	    }

	    Integer[] multiguias = null;
	    multiguias = RecepcaoUtil.verificaMultiGuias(filial.toString(), req.toString(), true);

	    if (existeMultiguia(multiguias)) {
		isMultiguia = true;
	    }

	    Registro registroNovo = null;
	    registroNovo = r;
	    List<Registro> listaTodosExames = new ArrayList<Registro>();

	    for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
		String rec = modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString();
		if (multiguias != null && contemMultiguia(rec, multiguias)) {
		    Registro reg = (Registro) modeloRequisicoes.getValueAt(i, COLUNA_OBJETO_REQUISICAO);
		    List<Registro> listaExameAux = (List<Registro>) reg.getValor("listaexames");
		    for (Registro exa : listaExameAux) {
			listaTodosExames.add(exa);
		    }
		}
	    }

	    // Empties the list the caller passed in; the result goes back in a new list.
	    requisicoesWS.clear();
	    registroNovo.setValor("listaexames", listaTodosExames);
	    novaRequisicoesWS.add(registroNovo);
	}
	return novaRequisicoesWS;
    }

    private boolean isRequisicaoSelecionada(int linha) {
	return linha > -1;
    }

    private boolean estornouTodos() {
	return modeloRequisicoes.getRowCount() == 0;
    }

    /**
     * Compares the row's request code with each guide code as text.
     */
    private boolean contemMultiguia(String rec, Integer[] multiguias) {
	for (int i = 0; i < multiguias.length; i++) {
	    if (rec.contentEquals(multiguias[i].toString())) {
		return true;
	    }
	}
	return false;
    }

    private boolean existeMultiguia(Integer[] multiguias) {
	return multiguias != null && multiguias.length > 0;
    }

    /**
     * Status 2 enables the combo, the lot field and the lot search button.
     */
    private void controlaCampos() {
	comboLaboratorio.setEnabled((status == 2));
	textLote.setEnabled((status == 2));
	buttonLote.setEnabled((status == 2));
    }

    /**
     * Controla se os botões de estorno serão habilitados ou não dependendo se
     * exames foram selecionados ou não.
     *
     */
    private void controlaBotoesEstorno() {
	// Scans the exam lists of every row, not only the one displayed, so a check on any request
	// counts. Whole-request reversal is disabled while any check exists. The highlighted-exam
	// button depends only on the Evtevex protocol, and the checked-exam button needs INDLab or
	// MercolabWS plus at least one check.
	boolean habilitaBotaoEstornarExamesSelecionados = false;

	for (int req = 0; req < modeloRequisicoes.getRowCount(); req++) {
	    List<Registro> exames = (List<Registro>) modeloRequisicoes.getValueAt(req, COLUNA_EXAMES);

	    for (Registro exame : exames) {
		boolean exameSelecionado = exame.getBoolean(EXAME_SELECIONADO);
		if (exameSelecionado) {
		    habilitaBotaoEstornarExamesSelecionados = true;
		}
	    }
	}

	buttonEstornarRequisicao
		.setEnabled(!habilitaBotaoEstornarExamesSelecionados && tableRequisicoes.getSelectedRow() > -1);
	buttonEstornarTodos.setEnabled(modeloRequisicoes.getRowCount() > 0);
	buttonEstornarExame.setEnabled(labSelecionado != null && labSelecionado.protocolo.equals(Protocolo.Evtevex));
	buttonEstornarExamesSelecionados.setEnabled(labSelecionado != null
		&& (labSelecionado.protocolo.equals(Protocolo.INDLab)
			|| labSelecionado.protocolo.equals(Protocolo.MercolabWS))
		&& habilitaBotaoEstornarExamesSelecionados);
    }

    private void limpaCampos() {
	// Clearing the combo may fire its listener, which locks the combo; novo re-enables it
	// afterwards.
	comboLaboratorio.setSelectedItem(null);
	labSelecionado = null;

	textLote.clear();
	modeloRequisicoes.clear();
	modeloExames.clear();
    }

    /**
     * controlaCampos runs after limpaCampos, so the search fields end up enabled even if clearing
     * the combo disabled it.
     */
    private void novo() {
	limpaCampos();
	status = 2;
	controlaCampos();
	controlaBotoesEstorno();
	ScreenUtil.requisitarFoco(textLote);
    }

    /**
     * Loads the typed lot for the chosen lab into the requisitions grid and locks the lot field
     * and its button when anything is found. A missing lab or lot number only moves the focus.
     */
    private void buscaDadosLote(int agruparInterface, boolean isRecarregar) {
	if (comboLaboratorio.getSelectedItem() == null) {
	    ScreenUtil.requisitarFoco(comboLaboratorio);
	    return;
	}
	if (Funcoes.textoVazio(textLote.getText())) {
	    ScreenUtil.requisitarFoco(textLote);
	    return;
	}

	Statement st = Conexao.getStatement();

	ArrayList<Registro> listaRequisicoes = carregarLote(Long.parseLong(textLote.getText()),
		(LaboratorioExterno) comboLaboratorio.getSelectedItem(), Variaveis.filialPadrao, st, true,
		agruparInterface);

	if (!listaRequisicoes.isEmpty()) {
	    textLote.setEnabled(false);
	    buttonLote.setEnabled(false);

	    for (Registro reg : listaRequisicoes) {
		ArrayList<Registro> exames = (ArrayList<Registro>) reg.getValor("listaexames");
		// Every exam starts unchecked, so a reload after a reversal drops all earlier checks.
		exames.forEach(exa -> exa.setValor(EXAME_SELECIONADO, Boolean.FALSE));
		// The first three values are shown. The sent flag, the exam list and the request Registro
		// ride along at indices 3, 4 and 5.
		modeloRequisicoes.addLine(new Object[] { reg.getString("fil_kodigo"), reg.getString("req_codigo"),
			reg.getString("pac_nome"), reg.getBoolean("enviado"), exames, reg });
	    }

	    controlaBotoesEstorno();
	} else if (!isRecarregar) {
	    Funcoes.mensagem(this, "Lote não encontrado", Funcoes.MENSAGEM_AVISO);
	    textLote.clear();
	    ScreenUtil.requisitarFoco(textLote);
	}
	Conexao.fecharStatement(st);
    }

    /**
     * Método utilizado para verificar se deve agrupar ou não multiguias. Se no
     * parâmetro agrupar multiguias interface estiver selecionado, multiguias
     * serão sempre agrupadas. Se o parâmetro não estiver selecionado, agrupa
     * multiguia por laboratório.
     */
    private boolean agrupaMultiguias() {
	// Reads labSelecionado, so it needs a lab to have been chosen.
	return ParametrosGerais.isAgruparGuiasInterface() || labSelecionado.agruparMultiguias;
    }
}
