/*
 * Provides a Swing screen that lets a user filter lab requisitions and export each one's results
 * as a PDF, plus one resultados.xml index. The filters cover patient, insurer, exam, city, doctor,
 * exam situation, collection, destination and a date range. Consultar reads the filter widgets and
 * asks ExportacaoResultadoPdfService for a map from "requisition,patient" keys to exam records. It
 * fills the left table, keeping each exam list in the third column, and selecting a row copies
 * that list into the right table. Exportar groups the listed rows by request date into folder and
 * subfolder, prints each PDF through ImpressaoResultados, then writes the XML. Filter state,
 * dates, naming standard and output path are saved as a tagged string in a user parameter and
 * restored when the panel is built.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.service.integracao.ExportacaoResultadoPdfService;
import evtevex.service.integracao.SituacaoExame;
import evtevex.util.ArraysUtil;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class ExportacaoResultadoPdf extends JPanel implements ActionListener,
		ListSelectionListener {

	/**
	 * Module access code, exposed only through getModuloAcesso.
	 */
	private static final long ACESSO = Long.parseLong("0909000303");

	/**
	 * Column indexes of modeloRequisicoes: requisition number, patient name, and the
	 * ArrayList<Registro> of exams for that requisition.
	 */
	private static final int COLUNA_REQUISICAO = 0;
	private static final int COLUNA_NOME_PACIENTE = 1;
	private static final int COLUNA_REGISTRO = 2;

	/**
	 * Element names written by gerarXML; CODIGO and NOME are reused both inside a requisicao and
	 * inside its medico element.
	 */
	private static final String REQUISICOES = "requisicoes";
	private static final String REQUISICAO = "requisicao";
	private static final String CODIGO = "codigo";
	private static final String DATA = "data";
	private static final String CODIGO_PACIENTE = "codigoPaciente";
	private static final String NASCIMENTO = "nascimento";
	private static final String CONVENIO = "convenio";
	private static final String NOME = "nome";
	private static final String DIRETORIO = "diretorio";
	private static final String ARQUIVO_PDF = "arquivoPDF";
	private static final String MEDICO = "medico";
	private static final String CONSELHO = "conselho";
	private static final String UF = "uf";
	private static final String EXAMES = "exames";
	private static final String EXAME = "exame";
	private static final String DESCRICAO = "descricao";

	/**
	 * Combo values compared case-insensitively by isPadraoClinic and isPadraoFrutal to pick the
	 * PDF file name; the first entry of padroes keeps the default name, filial plus requisition.
	 */
	public final static String PADRAOCLINIC = "Padrão Clinic";
	public final static String PADRAOFRUTAL = "Padrão Frutal";

	private final String[] padroes = new String[] { "Padrão Evtevex", PADRAOCLINIC, PADRAOFRUTAL };

	/**
	 * Filter widgets; each is read by consultarRequisicoes, saved by gravarParametros and restored
	 * by carregarParametros.
	 */
	private CheckItemFiltro itemPaciente, itemConvenio, itemExame,
			itemCidade, itemMedico, itemSituacao, itemColeta, itemDestino;

	private TTextField textDataIni = new TTextField(0, TTextField.DATA);
	private TTextField textDataFin = new TTextField(0, TTextField.DATA);

	private JLabel labelDataIni = new JLabel("Data Inicial:");
	private JLabel labelDataFin = new JLabel("Data Final:");

	private JButton buttonDataIni = ComponenteFactory.novoJButton(this, null,
			new Dimension(20, 20), true);
	private JButton buttonDataFin = ComponenteFactory.novoJButton(this, null,
			new Dimension(20, 20), true);

	private JLabel labelNomePadrao = new JLabel("Nome Padrão: ");
	private JComboBox<String> comboNomePadrao = new JComboBox<String>(padroes);

	private JButton buttonConsultar = ComponenteFactory.novoJButton(
			"Consultar", 'C', this, null, null);
	private JButton buttonConfigurar = ComponenteFactory.novoJButton(
			"Configurar", 'O', this, null, null);
	private JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N',
			this, null, null);
	private JButton buttonExportar = ComponenteFactory.novoJButton(
			"Exportar", 'E', this, null, null);
	private JButton buttonFechar = ComponenteFactory.novoJButton("Fechar",
			'F', this, null, null);

	private JPanel panelRequisicoes = new JPanel(new BorderLayout());
	private JPanel panelExames = new JPanel(new BorderLayout());
	private JSplitPane splitCentral = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);

	/**
	 * The third column has an empty header and width 1; it carries the exam list that
	 * valueChanged, agruparPorDate and gerarXML read back.
	 */
	private ModeloGridTable modeloRequisicoes = new ModeloGridTable(new String[] { "Requisição", "Paciente", "" });
	private JTable tableRequisicoes = ComponenteFactory.novoJTable(modeloRequisicoes, this, new int[] { 70, 0, 1 });
	private JScrollPane scrollRequisicoes = new JScrollPane(tableRequisicoes);

	private ModeloGridTable modeloExames = new ModeloGridTable(new String[] { "Cód.", "Mat.", "Exame", "Sit." });
	private JTable tableExames = ComponenteFactory.novoJTable(modeloExames, null, new int[] {50, 30, 0, 30});
	private JScrollPane scrollExames = new JScrollPane(tableExames);

	/**
	 * Root output directory; it comes from the saved parameters, is changed by Configurar or by
	 * the chooser in exportarRequisicoes, and is saved again by gravarParametros.
	 */
	private String path = "";

	/**
	 * Key of the user parameter holding the last filter.
	 */
	private static final String ULTIMO_FILTRO = "ExportacaoResultadoPdf.ultimoFiltro";

	/**
	 * Result of the last query, keyed "requisition,patient name"; consultarRequisicoes clears it
	 * and refills it before rebuilding the table.
	 */
	private HashMap<String, ArrayList<Registro>> requisicoes = new HashMap<>();

	private ExportacaoResultadoPdfService service = new ExportacaoResultadoPdfService();
	
	public ExportacaoResultadoPdf() {
		montarTela();
	}

	/**
	 * Builds the whole screen, then restores saved filters; carregarParametros must run last
	 * because it writes into the filter items created here.
	 */
	private void montarTela() {
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Exportar resultados para pdf",
				"Exportação de resultados para arquivos pdf", "integracao/export_result_pdf.jpg");
		Funcoes.montaEnter(this);
		Dimension dimensionFiltro = new Dimension(200, 20);
		Dimension dimensionText = new Dimension(90, 20); 
		Dimension dimensionCombo = new Dimension(110, 20); 
		Dimension dimensionButton = new Dimension(20, 20); 
		JPanel panelPrincipal = new JPanel();
		panelPrincipal.setLayout(new BorderLayout());
		add(panelPrincipal, BorderLayout.CENTER);

		JPanel panelFiltro = new JPanel();
		panelPrincipal.add(panelFiltro, BorderLayout.NORTH);
		panelFiltro.setBorder(BorderFactory.createTitledBorder("Filtro"));
		panelFiltro.setLayout(new GridBagLayout());

		// Branch type "A" only changes the labels and hints of the patient and doctor filters; the
		// queried tables and columns stay the same.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
		    itemPaciente = new CheckItemFiltro("Cliente", "Filtrar",
					"Filtrando empresa", "fil_codigo = " + Variaveis.filialPadrao);
		} else {
			itemPaciente = new CheckItemFiltro("Paciente", "Filtrar",
			        "Filtrando pacientes", "fil_codigo = " + Variaveis.filialPadrao);
		}
		itemPaciente.setDados("paciente", 
				new String[]{"pac_codigo","pac_nome"}, 
		        new String[]{"Código", "Nome"}, new int[]{70,0});
		itemPaciente.setColunaHint(1);
		itemPaciente.setPreferredSize(dimensionFiltro);
		itemPaciente.setMinimumSize(dimensionFiltro);
		
		itemConvenio = new CheckItemFiltro("Convênio", 
				"Filtrar", "Filtrando convênios", "fil_codigo = " + Variaveis.filialPadrao);
		itemConvenio.setDados("convenios", 
				new String[]{"con_codigo","con_fantasia"},
		        new String[]{"Código", "Fantasia"}, new int[]{70,0});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);
		
		itemExame = new CheckItemFiltro("Exame", "Filtrar",
		        "Filtrando exames", "fil_codigo =" + Variaveis.filialPadrao);
		itemExame.setDados("exames", 
				new String[]{"exa_codigo","exa_descricao"}, 
		        new String[]{"Código", "Descrição"}, new int[]{70,0});
		itemExame.setColunaHint(1);
		itemExame.setPreferredSize(dimensionFiltro);
		itemExame.setMinimumSize(dimensionFiltro);

		itemCidade = new CheckItemFiltro("Cidade", "Filtrar",
		        "Filtrando cidades", "fil_codigo = " + Variaveis.filialPadrao);
		itemCidade.setDados("cidades", 
				new String[]{"cid_codigo","cid_nome"}, 
		        new String[]{"Código", "Descrição"}, new int[]{70,0});
		itemCidade.setColunaHint(1);
		itemCidade.setPreferredSize(dimensionFiltro);
		itemCidade.setMinimumSize(dimensionFiltro);

		if (Variaveis.tipoFilialPadrao.equals("A")) {
			itemMedico = new CheckItemFiltro("Coletador", "Filtrar",
			        "Filtrando coletador", "fil_codigo = " + Variaveis.filialPadrao,
			        new int[] { 0, 1, 2 }, false);
		} else {
			itemMedico = new CheckItemFiltro("Médico", "Filtrar",
			        "Filtrando médicos", "fil_codigo = " + Variaveis.filialPadrao,
			        new int[] { 0, 1, 2 }, false);
		}

		// The doctor filter is keyed by three columns (conselho, crm, uf); consultarRequisicoes
		// reads them back with getSelecionadosAvancado(0), (1) and (2) in that order.
		itemMedico.setDados(
				"medico",
				new String[] { "med_conselho",
						"med_crm", "med_uf", "med_nome" },
				new String[] { "Conselho", "Código", "UF",	"Nome" },
				new int[] { 30, 70, 30, 0 }, 4, false, true, false);
		itemMedico.setColunaHint(3);
		itemMedico.setPreferredSize(dimensionFiltro);
		itemMedico.setMinimumSize(dimensionFiltro);
		
		itemColeta = new CheckItemFiltro("Coleta",  
				"Filtrar", "Filtrando coletas", "fil_codigo = " + Variaveis.filialPadrao);
		itemColeta.setDados(
				"coletas", 
				new String[] { "col_codigo", "col_descricao" }, 
				new String[] { "Código", "Descrição" }, 
				new int[] { 70, 0 });
		itemColeta.setColunaHint(1);
		itemColeta.setPreferredSize(dimensionFiltro);
		itemColeta.setMinimumSize(dimensionFiltro);
		
		itemDestino = new CheckItemFiltro("Destino", 
				"Filtrar", "Filtrando destinos", "fil_codigo = " + Variaveis.filialPadrao);
		itemDestino.setDados(
				"destino", 
				new String[] { "des_codigo", "des_descricao" }, 
				new String[] { "Código", "Descrição" }, 
				new int[] { 70, 0 });
		itemDestino.setColunaHint(1);
		itemDestino.setPreferredSize(dimensionFiltro);
		itemDestino.setMinimumSize(dimensionFiltro);
		
		// The situation filter has no table; its choices are the fixed list of three descriptions
		// built below.
		itemSituacao = new CheckItemFiltro("Situação Do Exame",
				"Filtrar", "Filtrando Situação do Exame", null);
		ArrayList<Object[]> lista = new ArrayList<>();
		lista.add(new Object[] {SituacaoExame.getDescricao(SituacaoExame.CONFERIDO)});
		lista.add(new Object[] {SituacaoExame.getDescricao(SituacaoExame.IMPRESSO)});
		lista.add(new Object[] {SituacaoExame.getDescricao(SituacaoExame.ENTREGUE)});
		itemSituacao.setDados(null, new String[] {""},
				new String[] {"Descrição"}, new int[] { 0 });
		itemSituacao.setConsultaFixa(lista);
		itemSituacao.setColunaHint(0);
		itemSituacao.setPreferredSize(dimensionFiltro);
		itemSituacao.setMinimumSize(dimensionFiltro);

		comboNomePadrao.setPreferredSize(dimensionCombo);
		comboNomePadrao.setMinimumSize(dimensionCombo);
		
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);
		Insets insetsNormal = new Insets(0, 0, 0, 0);

		// Grid rows: patient, city, start date; insurer, doctor, end date; exam, situation, naming
		// standard; collection, destination; and finally Consultar, right-aligned from column 3
		// with weightx 1 taking the spare width.
		GridBagConstraints cons = new GridBagConstraints();
		cons.anchor = GridBagConstraints.WEST;
		cons.fill = GridBagConstraints.NONE;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridx = 0;
		cons.gridy = 0;
		cons.insets = insetsNormal;
		cons.weightx = 0;
		cons.weighty = 0;
		panelFiltro.add(itemPaciente, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltro.add(itemCidade, cons);
		cons.gridx++;
		panelFiltro.add(labelDataIni, cons);
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataIni.setPreferredSize(dimensionText);
		textDataIni.setMinimumSize(dimensionText);
		panelFiltro.add(textDataIni, cons);
		cons.gridx++;
		buttonDataIni.setPreferredSize(dimensionButton);
		buttonDataIni.setMinimumSize(dimensionButton);
		panelFiltro.add(buttonDataIni, cons);
		cons.gridy++;
		cons.gridx = 0;
		panelFiltro.add(itemConvenio, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltro.add(itemMedico, cons);
		cons.gridx++;
		panelFiltro.add(labelDataFin, cons);
		cons.gridx++;
		cons.insets = insetsNormal;
		textDataFin.setPreferredSize(dimensionText);
		textDataFin.setMinimumSize(dimensionText);
		panelFiltro.add(textDataFin, cons);
		cons.gridx++;
		buttonDataFin.setPreferredSize(dimensionButton);
		buttonDataFin.setMinimumSize(dimensionButton);
		panelFiltro.add(buttonDataFin, cons);
		cons.gridy++;
		cons.gridx = 0;
		panelFiltro.add(itemExame, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltro.add(itemSituacao, cons);
		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltro.add(labelNomePadrao, cons);
		cons.gridx++;
		cons.gridwidth = 2;
		cons.insets = insetsNormal;
		panelFiltro.add(comboNomePadrao, cons);
		cons.insets = insetsNormal;
		cons.gridx = 0;
		cons.gridy++;
		panelFiltro.add(itemColeta, cons);
		cons.insets = insetsEsquerda;
		cons.gridx++;
		panelFiltro.add(itemDestino, cons);
		cons.gridy++;
		cons.gridx = 3;
		cons.gridwidth = 3;

		cons.anchor = GridBagConstraints.EAST;
		cons.weightx = 1;
		panelFiltro.add(buttonConsultar, cons);
		panelPrincipal.add(splitCentral, BorderLayout.CENTER);
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		// Divider fixed at 350 pixels; disabling the split pane keeps the user from moving it.
		splitCentral.setDividerLocation(350);
		splitCentral.setEnabled(false);

		JPanel panelSul = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 3));
		add(ComponenteFactory.novoJPanelBorderLayout(panelSul, null, null, null, null), BorderLayout.SOUTH);
		panelSul.add(buttonConfigurar);
		panelSul.add(buttonNovo);
		panelSul.add(buttonExportar);
		panelSul.add(buttonFechar);
		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		
		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);

		// F2 in a date field clicks its calendar button, so actionPerformed opens the date picker.
		textDataIni.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataIni.doClick();
				}
			}
		});
		textDataFin.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFin.doClick();
				}
			}
		});
		// Any change of naming standard empties both tables, so the user has to query again; the
		// chosen standard is passed to the service as a filter.
		comboNomePadrao.addItemListener(listener -> {
			modeloRequisicoes.clear();
			modeloExames.clear();
		});
		// Delete removes only the selected table row after confirmation; the entry stays in
		// requisicoes, but export reads the table rows, so the removed requisition is not
		// exported.
		tableRequisicoes.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			    	int row = ((JTable) e.getSource()).getSelectedRow();
			    	if (row >= 0 ) {
			    		int resp = Funcoes.mensagem(Laboratorio.getInstancia(),
			    				"Deseja remover a requisição selecionada?",
			    				Funcoes.MENSAGEM_PERGUNTA);
			    		// YES_OPTION from Funcoes.mensagem is treated as confirmation here and in
			    		// validarFrutalRemoverSemGuias.
			    		if (resp == JOptionPane.YES_OPTION) {
				    		modeloExames.clear();
				    		modeloRequisicoes.removeLine(row);
			    		}
			    	}
				}
			}
		});

		carregarParametros();
	}

	/**
	 * Rebuilds the exam table from the list stored in the selected row's third column; clearing
	 * first leaves the table empty when nothing is selected.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		modeloExames.clear();
		if (contemRegistro()
				&& tableRequisicoes.getSelectedRow() >= 0) {
			ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(
					tableRequisicoes.getSelectedRow(), COLUNA_REGISTRO);
			if (contemDados(exames)) {
				for (Registro exa : exames) {
					modeloExames.addLine(new Object[] { 
							exa.getString("exa_codigo"), 
							exa.getString("mco_abreviatura"), 
							exa.getString("exa_descricao"), 
							exa.getString("exr_situacao") 	});
				}
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		// Fechar hides the panel and empties whatever container holds it.
		if (o == buttonFechar) {
			setVisible(false);
			if (getParent() != null) {
				getParent().removeAll();
			}
		} else if (o == buttonConfigurar) {
			// The chosen path is kept only if the dialog was confirmed with a non-empty path; it
			// is then saved at once.
			SalvarPdf salvarPdf = SalvarPdf.novaInstancia((Window) getTopLevelAncestor());
			salvarPdf.setCaminho(path);
			salvarPdf.setVisible(true);
			if (salvarPdf.getOK() && !salvarPdf.getCaminho().isEmpty()) {
				path = salvarPdf.getCaminho();
				gravarParametros();
			}
		} else if (o == buttonNovo) {
			limpaCampos();
		} else if (o == buttonConsultar) {
			// The table is cleared before querying, so if validaData fails the table stays empty;
			// the filter is saved either way.
			modeloRequisicoes.clear();
			consultarRequisicoes();
			gravarParametros();
		} else if (o == buttonExportar) {
			exportarRequisicoes();
			gravarParametros();
		} else if (o == buttonDataIni) {
			Funcoes.mostraData(textDataIni, buttonDataIni,
					(JPanel) (buttonDataIni.getParent()), false);
		} else if (o == buttonDataFin) {
			Funcoes.mostraData(textDataFin, buttonDataFin,
					(JPanel) (buttonDataFin.getParent()), false);
		}
	}

	/**
	 * Runs the export only when the Frutal check passes and at least one row remains. It then
	 * makes sure path exists, groups rows by date, writes the PDFs and then the XML.
	 */
	private void exportarRequisicoes() {
		if (validarFrutalRemoverSemGuias() && contemRegistro()) {
			SplashMensagem splash = null;
			try {
				new SplashMensagem();
				splash = SplashMensagem.getInstancia(this);
				// Keeps asking for a directory until path names an existing one; cancelling the
				// chooser returns before the splash message is shown.
				while (!Funcoes.diretorioExiste(path)) {
					JFileChooser file = ComponenteFactory.novoJFileChooser();
					file.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
					if (!isCaminhoSelecionado(file)) {
						return; // não selecionou caminho
					} else {
						path = file.getSelectedFile().getAbsolutePath();
					}
				}
				splash.mostrar("Gerando dados. Aguarde...");
				HashMap<String, ArrayList<ArrayList>> map = agruparPorDate();
				// PDFs go under path in date folders, while gerarXML writes its file at the root
				// of path.
				geraPDF(path, map, isPadraoClinic(), isPadraoFrutal());
				gerarXML(path);
				Funcoes.mensagem(this,
						"Arquivo(s) criado(s) com sucesso.",
						Funcoes.MENSAGEM_INFORMACAO);
				splash.apagar();
			} catch (Exception e) {

				if (splash != null) {
					splash.apagar();
				}
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
						"Não foi possível exportar os dados \n" + e.getMessage(), 
						e.getStackTrace(),
						"ExportarResultadoPDF: 296");
			}
		}
	}

	private boolean isPadraoClinic() {
		return comboNomePadrao.getSelectedItem().toString()
				.equalsIgnoreCase(PADRAOCLINIC);
	}
	
	private boolean isPadraoFrutal() {
		return comboNomePadrao.getSelectedItem().toString()
				.equalsIgnoreCase(PADRAOFRUTAL);
	}

	/**
	 * Returns true at once unless Frutal naming is selected. Otherwise, if there are rows, it asks
	 * for confirmation. On yes, it removes every row whose first exam has an empty req_guia and
	 * returns true; on any other answer it returns false. With no rows it returns true, and
	 * exportarRequisicoes stops on its own row check.
	 */
	private boolean validarFrutalRemoverSemGuias() {
		if (!isPadraoFrutal()) return true;
		if (contemRegistro()) {
    		int resp = Funcoes.mensagem(Laboratorio.getInstancia(),
    				"Requisições sem guia serão removidas, deseja continuar?",
    				Funcoes.MENSAGEM_PERGUNTA);
    		if (resp == JOptionPane.YES_OPTION) {
    			// linha advances only when a row is kept, because removing a row shifts the next
    			// one into the same index. Example: rows A (no guide), B (guide), C (no guide):
    			// index 0 drops A, B moves to 0 and is kept, index 1 drops C, leaving one row.
    			int linha = 0;
    			while (linha < modeloRequisicoes.getRowCount()) {
		    		String guia;
    				ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(linha, COLUNA_REGISTRO);
		    		guia = exames.get(0).getString("req_guia");
		    		if (Funcoes.textoVazio(guia)) {
			    		modeloRequisicoes.removeLine(linha);
		    		} else {
		    			linha++;
		    		}
    			}
    		}
    		return (resp == JOptionPane.YES_OPTION);
    	} 
		return true;
	}
	
	/**
	 * For each date key it creates path, then path/folder, then path/folder/subfolder, one level
	 * at a time. Folder and subfolder are the parts of the key before and after its first "/". A
	 * key without "/" makes getSubNomePasta throw, and exportarRequisicoes reports that.
	 */
	private void geraPDF(String path, HashMap<String, ArrayList<ArrayList>> map, 
			boolean nomePadraoClinic, boolean nomePadraoFrutal) 
			throws Exception {
		for (String key : map.keySet()) {
			String nomePasta = getNomePasta(key);
			String nomeSubPasta = getSubNomePasta(key);
			File dPDF = new File(path);
			criarPasta(dPDF);

			dPDF = new File(path + File.separator + nomePasta);
			criarPasta(dPDF);

			dPDF = new File(path + File.separator + nomePasta + File.separator
					+ nomeSubPasta);
			criarPasta(dPDF);

			ArrayList<ArrayList> requisicoesList = map.get(key);
			for (ArrayList alRequisicao : requisicoesList) {
				// Each entry holds the filial-plus-requisition string from agruparPorDate; it is
				// split back by the filial digit count. Example: with 2 filial digits, "01000123"
				// gives fil "01" and codReq "000123".
				String req = alRequisicao.get(0).toString();
				String fil = req.substring(0, ParametrosGerais.getDigitosTuboFilial());
				String codReq = req.substring(ParametrosGerais.getDigitosTuboFilial(), req.length());
				String nomeArquivo = req;
				if (nomePadraoClinic) {
					nomeArquivo = getNomePadraoClinic((ArrayList<Registro>) alRequisicao.get(1), codReq);
				} else if (nomePadraoFrutal) {
					nomeArquivo = getNomePadraoFrutal((ArrayList<Registro>) alRequisicao.get(1), codReq);
				}
				String arquivoPDF = dPDF + File.separator + nomeArquivo + ".pdf";
				// Builds two parallel arrays, one exam code and one material code per record in
				// list order, which imprimirExamesPdf receives together.
				String[] exames = new String[0];
				String[] materiais = new String[0];
				for (Registro r : (ArrayList<Registro>)alRequisicao.get(1)) {
					exames = ArraysUtil.concatenar(exames, new String[] {r.getString("exa_codigo")});
					materiais = ArraysUtil.concatenar(materiais, new String[] {r.getString("mco_codigo")});
				}
				ImpressaoResultados.imprimirExamesPdf(fil, codReq, exames, materiais, arquivoPDF, false, "", false);
			}
		}
	}

	/**
	 * Builds prontuario_DDMMYYYY_HHMM_ followed by the requisition number from exr_dataassina of
	 * the first exam. Integer.valueOf drops leading zeros, so codReq "000123" ends the name with
	 * 123; a non-numeric codReq throws NumberFormatException.
	 */
	private String getNomePadraoClinic(ArrayList<Registro> registro, String req) throws ParseException {
        StringBuilder retorno = new StringBuilder();
        Registro reg = registro.get(0);
        retorno.append(reg.getString("req_prontuario")).append("_");
        String data = Funcoes.formataData("ddMMyyyy_HHmm_", reg.getDate("exr_dataassina"));
        retorno.append(data).append(Integer.valueOf(req));
		return retorno.toString();
	}
	
	/**
	 * Builds the guide number, "_" and the patient name with accents removed and every space
	 * deleted, all from the first exam record.
	 */
	private String getNomePadraoFrutal(ArrayList<Registro> registro, String req) {
        Registro reg = registro.get(0);
        // guia
        StringBuilder retorno = new StringBuilder(reg.getString("req_guia"));
        // nome paciente
        retorno.append("_").append(StringUtil.removerAcentos(reg.getString("pac_nome")).replaceAll(" ", ""));
		return retorno.toString();
	}
	
	/**
	 * mkdir creates only the last directory level, which is why geraPDF calls this for each level
	 * in turn; exceptions thrown by mkdir are rethrown with a readable message.
	 */
	private void criarPasta(File dPDF) throws Exception {
		if (!dPDF.exists()) {
			try {
				dPDF.mkdir();
			} catch (Exception e) {
				throw new Exception("Erro ao criar diretório. \n" + e.getMessage());
			}
		}
	}

	/**
	 * Groups table rows by the req_data string of each row's first exam. Each group entry is a
	 * two-element list: the filial (filialPadrao padded by preencheZero) joined to the padded
	 * requisition, and the row's exam list. A key already present under the same date is not added
	 * twice.
	 */
	private HashMap<String, ArrayList<ArrayList>> agruparPorDate() {
		HashMap<String, ArrayList<ArrayList>> map = new HashMap<>();
		for (int i = 0; i < tableRequisicoes.getRowCount(); i++) {
			ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(i, COLUNA_REGISTRO);
			ArrayList<ArrayList> listReg = null;
			String fil = Funcoes.preencheZero(Variaveis.filialPadrao, ParametrosGerais.getDigitosTuboFilial());
			String req = Funcoes.preencheZero(modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO).toString(), ParametrosGerais.getDigitosTuboRequisicao());
			String date = exames.get(0).getString("req_data");
			listReg = map.get(date);
			if (listReg == null) {
				listReg = new ArrayList<ArrayList>();
			}
			// This overload returns true when no entry in listReg holds that key yet, so only the
			// first occurrence is added.
			if (contemRegistro(listReg, fil, req)) {
				ArrayList listaRequisicao = new ArrayList();
				listaRequisicao.add(fil + req);
				listaRequisicao.add(exames);
				listReg.add(listaRequisicao);
			}
			map.put(date, listReg);
		}
		return map;
	}

	/**
	 * Writes one requisicao element per table row, in table order rather than grouped by date.
	 * Header fields come from the first exam, except the patient name, which comes from the table;
	 * every exam adds one descricao element.
	 */
	private void gerarXML(String path) throws ParseException,
			XMLStringBuilderException, Exception {
		XMLStringBuilder xml = new XMLStringBuilder();
		xml.abrir(REQUISICOES);
		for (int i = 0; i < tableRequisicoes.getRowCount(); i++) {
			ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes
					.getValueAt(i, COLUNA_REGISTRO);
			xml.abrir(REQUISICAO);
			String req = Funcoes.preencheZero(modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO)
							.toString(), ParametrosGerais.getDigitosTuboRequisicao());
			// The request date is formatted once here, then reformatted to dd/MM/yyyy when written
			// below.
			String data = Funcoes.formataData(exames.get(0).getDate("req_data"));
			String codigoPac = exames.get(0).getString("pac_codigo");
			String dataNasc = Funcoes.formataData(exames.get(0).getDate("pac_datanasc"));
			String convenio = exames.get(0).getString("con_fantasia");
			String nomePac = modeloRequisicoes.getValueAt(i, COLUNA_NOME_PACIENTE).toString();
			String conselho = exames.get(0).getString("med_conselho");
			String uf = exames.get(0).getString("med_uf");
			String codigoMed = exames.get(0).getString("med_crm");
			String nomeMedico = exames.get(0).getString("med_nome");
			xml.escrever(CODIGO, req);
			xml.escrever(DATA, Funcoes.formataData("dd/MM/yyyy", data));
			xml.escrever(CODIGO_PACIENTE, codigoPac);
			xml.escrever(NASCIMENTO, dataNasc);
			xml.escrever(CONVENIO, convenio);
			xml.escrever(NOME, StringUtil.trataCaracteresEspeciais(nomePac));
			// diretorio is the first two parts of req_data formatted as yyyy/MM/dd, so YYYY/MM/DD
			// becomes YYYY/MM.
			xml.escrever(DIRETORIO, getDiretorio(Funcoes.formataData("yyyy/MM/dd", exames.get(0).getDate("req_data"))));
			// arquivoPDF is the padded filial joined to the requisition; it does not apply the
			// Clinic or Frutal naming or a ".pdf" suffix.
			xml.escrever(ARQUIVO_PDF, getNomePDF(req));
			xml.abrir(MEDICO);
			xml.escrever(CONSELHO, conselho);
			xml.escrever(UF, uf);
			xml.escrever(CODIGO, codigoMed);
			xml.escrever(NOME, StringUtil.trataCaracteresEspeciais(nomeMedico));
			xml.fechar(MEDICO);
			xml.abrir(EXAMES);
			for (Registro exa : exames) {
				xml.abrir(EXAME);
				xml.escrever(DESCRICAO,
						StringUtil.trataCaracteresEspeciais(exa.getString("exa_descricao")));
				xml.fechar(EXAME);
			}
			xml.fechar(EXAMES);
			xml.fechar(REQUISICAO);
		}
		xml.fechar(REQUISICOES);
		StringUtil.escreverArquivoTexto(path + File.separator + "resultados.xml", xml.getXML());
	}

	/**
	 * Runs only when both dates are valid. It reads each filter's selected codes and passes them
	 * to the service with the branch, the dates and the naming standard. Each returned key becomes
	 * one table row, and the table is then sorted through ordenarColuna.
	 */
	private void consultarRequisicoes() {
		if (validaData()) {
			requisicoes.clear();
			String[] filtroPaciente = itemPaciente.getSelecionados(0);
			String[] filtroConvenio = itemConvenio.getSelecionados(0);
			String[] filtroExame = itemExame.getSelecionados(0);
			String[] filtroCidade = itemCidade.getSelecionados(0);
			String[] filtroMedicoConselho = itemMedico.getSelecionadosAvancado(0);
			String[] filtroMedicoCodigo = itemMedico.getSelecionadosAvancado(1);
			String[] filtroMedicoUF = itemMedico.getSelecionadosAvancado(2);
			String[] filtroColeta = itemColeta.getSelecionados(0);
			String[] filtroDestino = itemDestino.getSelecionados(0);
			// When the doctor filter is unchecked or has no advanced selection, it is cleared and
			// all three doctor arrays are sent as null.
			if (!itemMedico.isSelected() || itemMedico.getSelecionadosAvancado() == null) {
				itemMedico.clear();
				filtroMedicoConselho = null;
				filtroMedicoCodigo = null;
				filtroMedicoUF = null;
			}
			String[] filtroSituacaoExame = itemSituacao.getSelecionados(0);
			String filtroDateIni = Funcoes.formataData("dd/MM/yyyy", textDataIni.getText());
			String filtroDateFim = Funcoes.formataData("dd/MM/yyyy", textDataFin.getText());
			String filtroNomePadrao = comboNomePadrao.getSelectedItem().toString();
			try {
				requisicoes.putAll(service.getRequisicoes(
						Variaveis.filialPadrao, 
						filtroPaciente, 
						filtroConvenio, 
						filtroExame, 
						filtroCidade, 
						filtroMedicoCodigo,
						filtroMedicoConselho,
						filtroMedicoUF,
						filtroSituacaoExame, 
						filtroDateIni, 
						filtroDateFim, 
						filtroNomePadrao,
						filtroColeta,
						filtroDestino));
				if (carregouRegistros(requisicoes)) {
					for (String key : requisicoes.keySet()) {
						// The key is split on commas; column 0 gets the text before the first
						// comma and column 1 only the text up to the second, so a patient name
						// containing a comma is cut there.
						String[] dados = key.split(",");
						modeloRequisicoes.addLine(
								new Object[] { dados[0], dados[1], requisicoes.get(key) });
					}
					modeloRequisicoes.ordenarColuna(0, 1);
				}
			} catch (ParseException | SQLException e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), 
					"Não foi possível consultar os dados. \n" + e.getMessage(), 
					e.getStackTrace(), "ExportarResultadoPDF: 376"); 
			}
		}
	}

	/**
	 * Both dates must be filled and valid; the first bad field gets a warning and the focus. The
	 * order of the two dates is not compared.
	 */
	private boolean validaData() {
		if (Funcoes.textoVazio(textDataIni.getText()) || !Funcoes.verificaData(textDataIni.getText())) {
			Funcoes.mensagem(this, "Data Inicial inválida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataIni);
			return false;
		}
		if (Funcoes.textoVazio(textDataFin.getText()) || !Funcoes.verificaData(textDataFin.getText())) {
			Funcoes.mensagem(this, "Data Final inválida.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataFin);
			return false;
		}
		return true;
	}

	/**
	 * Restores each filter, the dates, path and naming standard from the saved tagged string. When
	 * no situation was saved, or no parameter exists at all, the situation filter defaults to
	 * selected with Entregue and Impresso.
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String valorFiltro = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			setAtributosFiltro(itemPaciente, StringUtil.getValor(valorFiltro, "paciente"));
			setAtributosFiltro(itemConvenio, StringUtil.getValor(valorFiltro, "convenio"));
			setAtributosFiltro(itemExame, StringUtil.getValor(valorFiltro, "exame"));
			setAtributosFiltro(itemCidade, StringUtil.getValor(valorFiltro, "cidade"));
			setAtributosFiltro(itemMedico, StringUtil.getValor(valorFiltro, "medico"));
			setAtributosFiltro(itemColeta, StringUtil.getValor(valorFiltro, "coleta"));
			setAtributosFiltro(itemDestino, StringUtil.getValor(valorFiltro, "destino"));
			String filtroSituacao = StringUtil.getValor(valorFiltro, "situacao");
			if (Funcoes.textoVazio(filtroSituacao)) {
				filtroSituacao = "<sel>true</sel>" + "<item>Entregue</item>"
						+ "<item>Impresso</item>";
			}
			setAtributosFiltro(itemSituacao, filtroSituacao);
			textDataIni.setText(StringUtil.getValor(valorFiltro, "dataInicial"));
			textDataFin.setText(StringUtil.getValor(valorFiltro, "dataFinal"));
			path = StringUtil.getValor(valorFiltro, "path");
			String filtroNomePadrao = StringUtil.getValor(valorFiltro, "nomePadrao");
			if (!Funcoes.textoVazio(filtroNomePadrao)) {
				// Only a non-empty saved name is applied; the combo otherwise keeps its first
				// entry.
				comboNomePadrao.setSelectedItem(filtroNomePadrao);
			}
		} else {
			String filtroSituacao = "<sel>true</sel>" + "<item>Entregue</item>"
					+ "<item>Impresso</item>";
			setAtributosFiltro(itemSituacao, filtroSituacao);
		}
	}

	/**
	 * Saves the state as filtro > paciente, convenio, ... each holding sel and item tags, then the
	 * dates, nomePadrao and path. Consultar, Exportar and a confirmed Configurar all call it.
	 */
	private void gravarParametros() {
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemPaciente, "paciente"));
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(getAtributosFiltro(itemExame, "exame"));
		bui.append(getAtributosFiltro(itemCidade, "cidade"));
		bui.append(getAtributosFiltro(itemMedico, "medico"));
		bui.append(getAtributosFiltro(itemSituacao, "situacao"));
		bui.append(getAtributosFiltro(itemColeta, "coleta"));
		bui.append(getAtributosFiltro(itemDestino, "destino"));
		bui.append(StringUtil.getTag("dataInicial", textDataIni.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFin.getText()));
		bui.append(StringUtil.getTag("nomePadrao", comboNomePadrao.getSelectedItem().toString()));
		bui.append(StringUtil.getTag("path", path));
		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
	}

	/**
	 * Applies nothing unless the saved sel tag is true. The presence of "conselho" in the text
	 * marks the doctor filter, whose extra conselho and uf columns are restored as columns 1 and
	 * 2.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
			if (atributos.contains("conselho")) {
				item.setSelecionados(StringUtil.getValores(atributos, "conselho"), 1);
				item.setSelecionados(StringUtil.getValores(atributos, "uf"), 2);
			}
		}
	}

	/**
	 * Writes sel and column 0 values for any filter; only the filter named "medico" also writes
	 * columns 1 and 2, matching what setAtributosFiltro reads back.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		if (nome.equalsIgnoreCase("medico")) {
			bui.append(StringUtil.getTag("conselho", item.getSelecionados(1)));
			bui.append(StringUtil.getTag("uf", item.getSelecionados(2)));
		}
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Returns false as soon as any entry already contains fil+req, true otherwise; agruparPorDate
	 * adds a row only on true.
	 */
	private boolean contemRegistro(ArrayList<ArrayList> listReg, String fil, String req) {
		for (ArrayList al : listReg) {
			if (al.contains(fil + req)) {
				return false;
			}
		}
		return true;
	}

	private boolean carregouRegistros(HashMap<String, ArrayList<Registro>> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Only null counts as no data; an empty list adds no exam rows anyway.
	 */
	private boolean contemDados(ArrayList<Registro> reg) {
		return reg != null;
	}
	
	private boolean contemRegistro() {
		return tableRequisicoes.getRowCount() > 0;	
	}

	/**
	 * Joins the parts before and after the first "/" of the date text, so YYYY/MM/DD yields
	 * YYYY/MM.
	 */
	private String getDiretorio(String data) {
		return getNomePasta(data) + "/" + getSubNomePasta(data);
	}

	/**
	 * Prefixes the already padded requisition with the current branch, padded to the filial digit
	 * count.
	 */
	private String getNomePDF(String req) {
		String fil = Funcoes.preencheZero(Variaveis.filialPadrao, ParametrosGerais.getDigitosTuboFilial());
		return fil + req;
	}

	private String getSubNomePasta(String key) {
		String[] retorno = key.split("/");
		return retorno[1];
	}

	private String getNomePasta(String key) {
		String[] retorno = key.split("/");
		return retorno[0];
	}

	/**
	 * Exposes the parameter key so other code can read or clear the saved filter.
	 */
	public static String getUltimoFiltro() {
		return ULTIMO_FILTRO;
	}

	private boolean isCaminhoSelecionado(JFileChooser file) {
		return file.showSaveDialog(this) == JFileChooser.APPROVE_OPTION;
	}	
	
	/**
	 * Resets tables, the query map, both dates and every filter; path and the naming standard are
	 * kept, and nothing is saved here.
	 */
	private void limpaCampos() {
		modeloRequisicoes.clear();
		modeloExames.clear();
		requisicoes.clear();
		textDataIni.setText("");
		textDataFin.setText("");
		itemPaciente.clear();
		itemConvenio.clear();
		itemExame.clear();
		itemCidade.clear();
		itemMedico.clear();
		itemSituacao.clear();
		itemColeta.clear();
		itemDestino.clear();
	}
	
	/**
	 * Returns ACESSO for whatever checks access to this module.
	 */
	public static long getModuloAcesso() {
		return ACESSO;
	}
}
