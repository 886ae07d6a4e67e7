/*
 * Builds a Swing screen that lists requisitions for one electronic-billing convenio and exports
 * their results through SLine. The user sets a date range, optional hours, which date to filter on
 * and one convenio, then Consultar validates the filter, runs the requisition query and saves the
 * filter as a user parameter. Each requisition row also carries its list of exams, which the
 * selection listener shows in the right-hand grid. Exportar joins the listed requisition codes
 * with commas and passes them, with the convenio code and its billing XML captured by the query,
 * to SLine.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.faturamento.eletronico.ArquivoFaturamentoEletronico;
import evtevex.laboratorio.util.faturamento.eletronico.SLine;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JOptionPane;

public class ExportarResultadoSLine extends JPanel implements ActionListener, ThreadFinalizadaListener {

	/**
	 * Access module code returned by getModuloAcesso.
	 */
	private static final long ACESSO_ACESSAR = Long.parseLong("0910000600");
	/**
	 * User parameter key that stores the split divider position.
	 */
	private static final String POSICAO_DIVISOR = "ExportarResultadoSLine.posicaoDivisor";
	/**
	 * User parameter key that stores the last filter used, written by gravarParametros and read
	 * back by carregarParametros.
	 */
	private static final String ULTIMO_FILTRO = "ExportarResultadoSLine.ultimoFiltro";

	//CONSTANTES DA REQUISIÇÃO
	private final int COLUNA_REQUISICAO_CODIGO = 0;
	/**
	 * Index of a third, hidden value in each requisition row: the exam list built by
	 * pegaExamesRequisicao. The model declares only two headers, so this value is read only
	 * through getValueAt.
	 */
	private final int COLUNA_REQUISICAO_EXAMES = 2;

	/**
	 * Convenio picker; validaCampos lets a query run only when exactly one entry is selected.
	 */
	private CheckItemFiltro itemConvenio;

	private TTextField textDataInicial 	= new TTextField(0, TTextField.DATA);
	private TTextField textDataFinal 	= new TTextField(0, TTextField.DATA);
	private TTextField textHoraInicial	= new TTextField(0, TTextField.HORA);
	private TTextField textHoraFinal	= new TTextField(0, TTextField.HORA);

	private JLabel labelDataInicial	= new JLabel("Data Inicial:");
	private JLabel labelDataFinal	= new JLabel("Data Final:");
	private JLabel labelHoraInicial	= new JLabel("Hora Inicial:");
	private JLabel labelHoraFinal	= new JLabel("Hora Final:");
	private JLabel labelCampoData	= new JLabel("Campo Data:");
	
	private JButton buttonDataInicial	= ComponenteFactory.novoJButton(this, null, new Dimension(20,20), true);
	private JButton buttonDataFinal		= ComponenteFactory.novoJButton(this, null, new Dimension(20,20), true);
	private JButton buttonConsultar	= ComponenteFactory.novoJButton("Consultar", 'C', this, null, null);
	private JButton buttonNovo		= ComponenteFactory.novoJButton("Novo", 'N', this, null, null);
	private JButton buttonExportar	= ComponenteFactory.novoJButton("Exportar", 'E', this, null, null);
	private JButton buttonFechar	= ComponenteFactory.novoJButton("Fechar", 'F', this, null, null);

	private JPanel panelRequisicoes	= new JPanel(new BorderLayout());
	private JPanel panelExames	= new JPanel(new BorderLayout());
	private JPanel panelBotoes	= new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelFiltros	= new JPanel(new GridBagLayout());
	private JPanel panelCentral	= new JPanel(new BorderLayout());

	private JComboBox comboData = new JComboBox(new String[] {
			"Requisição",
			"Fatura"
	});

	private JSplitPane splitCentral	= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelRequisicoes, panelExames);

	private JTable tableRequisicoes	= new JTable();
	private JScrollPane scrollRequisicoes	= new JScrollPane(tableRequisicoes);
	private ModeloGridTable modeloRequisicoes	= new ModeloGridTable(new String[] {
		"Requisição",
		"Paciente"
	});

	private JTable tableExames	= new JTable();
	private JScrollPane scrollExames	= new JScrollPane(tableExames);
	private ModeloGridTable modeloExames	= new ModeloGridTable(new String[] {
		"Cód.",
		"Mat.",
		"Exame"
	});

	/**
	 * Initial divider location in pixels; carregarParametros overwrites it with the saved value.
	 */
	private int posicaoDivisor = 350;

	/**
	 * Database rows of the listed requisitions, added and removed at the same index as the rows of
	 * modeloRequisicoes.
	 */
	private ArrayList<Registro> requisicoes = new ArrayList<Registro>();
	/**
	 * Values for the placeholders of the requisition query, rebuilt by getSelectRequisicao in the
	 * same order as its "?" marks.
	 */
	private ArrayList<Object> parametrosRequisicao = new ArrayList<Object>();
	/**
	 * Convenio of the last query or of the restored filter, sent to SLine on export; null after
	 * limparCampos.
	 */
	private String codigoConvenio = null;
	/**
	 * Billing configuration of the convenio, taken from the last row the query returned and sent
	 * to SLine on export.
	 */
	private String xmlConfiguracao = null;

	/**
	 * Builds the layout, which already loads saved parameters, then novo clears the fields and
	 * loads the saved filter again so the screen opens with the last one used.
	 */
	public ExportarResultadoSLine() {
		montaTela();
		novo();
	}

	/**
	 * Monta a tela
	 */
	private void montaTela() {
		setLayout(new BorderLayout());

		//Barra de descrição
		Funcoes.criaBarraDescricao(this, "Exportar S_Line",
				"Exportação de resultados para o sistema S_Line", "integracao/export_result_sline.jpg");

		Dimension dimensionFiltro = new Dimension(170, 20);
		Dimension dimensionData = new Dimension(90, 20);
		Dimension dimensionHora = new Dimension(50, 20);
		Dimension dimensionButton = new Dimension(20, 20);
		Dimension dimensionCombo = new Dimension(110, 20);

		StringBuilder bufFiltro = new StringBuilder();
		bufFiltro.append(" fil_codigo = " ).append(Variaveis.filialPadrao);
		// Offers only convenios of the default branch whose billing configuration contains the
		// S_Line protocol tag.
		bufFiltro.append(" and con_faturaeletronica ilike '%<protocolo>").append(SLine.getNomeProtocolo()).append("</protocolo>%' ");
		itemConvenio = new CheckItemFiltro("Convênio", "Filtrar",
				"Filtrando convênios que exportam para S_Line", bufFiltro.toString());
		itemConvenio.setDados("convenios", new String[] { "con_codigo", "con_fantasia" }, new String[] {
			"Código",
			"Fantasia"
		}, new int[] {
				70,
				0
		});
		itemConvenio.setColunaHint(1);
		itemConvenio.setPreferredSize(dimensionFiltro);
		itemConvenio.setMinimumSize(dimensionFiltro);

		add(panelCentral, BorderLayout.CENTER);
		panelFiltros.setBorder(BorderFactory.createTitledBorder("Filtro"));
		splitCentral.setBorder(null);
		splitCentral.setDividerSize(3);
		// Uses the field's initial value, because carregarParametros runs at the end of montaTela,
		// after this call.
		splitCentral.setDividerLocation(posicaoDivisor);

		panelCentral.add(panelFiltros, BorderLayout.NORTH);
		panelCentral.add(splitCentral, BorderLayout.CENTER);
		panelCentral.add(panelBotoes, BorderLayout.SOUTH);

		Insets insetsNormal = new Insets(0,1,0,0);
		Insets insetsEsquerda = new Insets(0, 20, 0, 0);

		// The filter grid has two rows: row 0 holds the date-field combo, the start date with its
		// calendar button and the start hour; row 1 holds the convenio picker over the first two
		// columns, then the end date, end hour and Consultar.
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
		panelFiltros.add(labelCampoData, cons);

		cons.gridx++;
		comboData.setPreferredSize(dimensionCombo);
		comboData.setMinimumSize(dimensionCombo);
		panelFiltros.add(comboData, cons);

		cons.gridx++;
		cons.gridwidth = 1;
		cons.insets = insetsEsquerda;
		panelFiltros.add(labelDataInicial, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textDataInicial.setPreferredSize(dimensionData);
		textDataInicial.setMinimumSize(dimensionData);
		panelFiltros.add(textDataInicial, cons);

		cons.gridx++;
		buttonDataInicial.setPreferredSize(dimensionButton);
		buttonDataInicial.setMinimumSize(dimensionButton);
		panelFiltros.add(buttonDataInicial, cons);

		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltros.add(labelHoraInicial, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textHoraInicial.setPreferredSize(dimensionHora);
		textHoraInicial.setMinimumSize(dimensionHora);
		panelFiltros.add(textHoraInicial, cons);

		cons.gridy++;
		cons.gridx = 0;
		cons.gridwidth = 2;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panelFiltros.add(itemConvenio, cons);

		// Skips two columns because the convenio picker spans gridwidth 2, which keeps the
		// end-date label under the start-date label.
		cons.gridx += 2;
		cons.gridwidth = 1;
		cons.insets = insetsEsquerda;
		cons.fill = GridBagConstraints.NONE;
		panelFiltros.add(labelDataFinal, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textDataFinal.setPreferredSize(dimensionData);
		textDataFinal.setMinimumSize(dimensionData);
		panelFiltros.add(textDataFinal, cons);

		cons.gridx++;
		buttonDataFinal.setPreferredSize(dimensionButton);
		buttonDataFinal.setMinimumSize(dimensionButton);
		panelFiltros.add(buttonDataFinal, cons);

		cons.gridx++;
		cons.insets = insetsEsquerda;
		panelFiltros.add(labelHoraFinal, cons);

		cons.gridx++;
		cons.insets = insetsNormal;
		textHoraFinal.setPreferredSize(dimensionHora);
		textHoraFinal.setMinimumSize(dimensionHora);
		panelFiltros.add(textHoraFinal, cons);

		cons.gridx++;
		// weightx 1 gives this last cell the spare width, and EAST pushes Consultar to the right
		// edge.
		cons.weightx = 1;
		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.EAST;
		buttonConsultar.setPreferredSize(new Dimension(85,25));
		buttonConsultar.setMinimumSize(new Dimension(85,25));
		panelFiltros.add(buttonConsultar, cons);

		panelBotoes.add(buttonNovo);
		panelBotoes.add(buttonExportar);
		panelBotoes.add(buttonFechar);

		panelRequisicoes.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelRequisicoes.add(scrollRequisicoes, BorderLayout.CENTER);
		tableRequisicoes.setModel(modeloRequisicoes);
		modeloRequisicoes.setColumnSize(new int[] {
				80,
				0
		}, tableRequisicoes);
		// Header clicks go to the table model, which handles them as a MouseListener.
		tableRequisicoes.getTableHeader().addMouseListener(modeloRequisicoes);

		panelExames.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelExames.add(scrollExames, BorderLayout.CENTER);
		tableExames.setModel(modeloExames);
		modeloExames.setColumnSize(new int[] {
				50,
				45,
				0
		}, tableExames);
		tableExames.getTableHeader().addMouseListener(modeloExames);

		// Listeners are added after both tables have their models, because the selection listener
		// reads both models.
		montaListeners();
		Funcoes.montaEnter(this);
		// Runs after the filter widgets are in place, because restoring the filter writes into
		// them.
		carregarParametros();
	}

	private void montaListeners() {
		// Delete key on a selected requisition asks for confirmation and drops it from the export
		// list only; the database is not changed.
		tableRequisicoes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE) {
					if (tableRequisicoes.getSelectedRow() > -1) {
						excluirRequisicao();
					}
				}
			}
		});

		tableRequisicoes.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still moving, so the exam grid
				// is rebuilt once per final selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Clears the exam grid first, so it stays empty when nothing is selected or the
				// row has no exam list.
				modeloExames.clear();
				int row = tableRequisicoes.getSelectedRow();
				if ((row > -1)
						&& (
								(modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES)) != null)
								&& ((modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES)) instanceof ArrayList)) {
					ArrayList<Registro> exames = (ArrayList<Registro>) modeloRequisicoes.getValueAt(row, COLUNA_REQUISICAO_EXAMES);
					for (Registro r : exames) {
						modeloExames.addLine(new Object[] { 
								r.getString("exa_codigo"),
								r.getString("mco_abreviatura"),
								r.getString("exa_descricao"),
								r.getString("exr_situacao"),
								r.getBoolean("enviado")
						});
					}
				}
			}
		});
		// F2 in a date field opens the same calendar as its button.
		textDataInicial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataInicial.doClick();
				}
			}
		});
		textDataFinal.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buttonDataFinal.doClick();
				}
			}
		});
	}

	/**
	 * Sends each button to its action; the two small buttons open a calendar beside their date
	 * field.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonFechar) {
			fechar();
		} else if (o == buttonNovo) {
			novo();
		} else if (o == buttonConsultar) {
			consultar();
		} else if (o == buttonExportar) {
			exportar();
		} else if (o == buttonDataInicial) {
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel)buttonDataInicial.getParent(), false);
		} else if (o == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel)buttonDataFinal.getParent(), false);
		}
	}

	/**
	 * Hides the panel and removes every component from its parent container.
	 */
	private void fechar() {
		setVisible(false);
		if (getParent() != null) {
			getParent().removeAll();
		}
	}

	/**
	 * The filter is saved only after validation passes and the query has run, so a rejected filter
	 * never replaces the saved one.
	 */
	private void consultar() {
		if (!validaCampos()) {
			return;
		}
		consultarRequisicoes();
		gravarParametros();
	}

	/**
	 * Requires a start date, exactly one convenio, and an end date whenever an end hour is typed.
	 * An empty end date is allowed and leaves the range with no upper bound; a start hour alone
	 * needs nothing else.
	 */
	private boolean validaCampos() {
		if (Funcoes.textoVazio(textDataInicial)) {
			Funcoes.mensagem(this, "A data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataInicial);
			return false;
		}
		String[] conveniosSelecionados = itemConvenio.getSelecionados();
		if ((conveniosSelecionados == null) || (conveniosSelecionados.length == 0)) {
			Funcoes.mensagem(this, "É necessário selecionar um convênio.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(itemConvenio);
			return false;
		} else if (conveniosSelecionados.length > 1) {
			Funcoes.mensagem(this, "Somente um convênio pode ser selecionado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(itemConvenio);
			return false;
		}
		if ((Funcoes.textoVazio(textDataFinal)) && (!Funcoes.textoVazio(textHoraFinal))) {
			Funcoes.mensagem(this, "É necessário informar a data final.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDataFinal);
			return false;
		}
		return true;
	}

	/**
	 * Resets the screen and then restores the last saved filter, so Novo empties the grids but
	 * keeps the previous filter values.
	 */
	private void novo() {
		limparCampos();
		carregarParametros();
		ScreenUtil.requisitarFoco(textDataInicial);
	}

	/**
	 * Limpa os campos
	 */
	private void limparCampos() {
		modeloRequisicoes.clear();
		modeloExames.clear();
		requisicoes.clear();
		textDataInicial.clear();
		textDataFinal.clear();
		textHoraInicial.clear();
		textHoraFinal.clear();
		itemConvenio.clear();
		codigoConvenio = null;
		xmlConfiguracao = null;
	}

	/**
	 * Pega o módulo de acesso
	 * @return módulo de acesso
	 */
	public static long getModuloAcesso() {
		return ACESSO_ACESSAR;
	}

	/**
	 * Consulta as requisições
	 */
	private void consultarRequisicoes() {
		// Two statements: st supplies the connection for the prepared requisition query, and st2
		// runs the exam query for each requisition while rs is still being read.
		Statement st			= Conexao.getStatement();
		Statement st2			= Conexao.getStatement();
		SplashMensagem splash	= SplashMensagem.getInstancia(this);
		try {
			modeloRequisicoes.clear();
			requisicoes.clear();
			if (st != null) {
				splash.mostrar("Aguarde... Buscando requisições.");
				String sql = getSelectRequisicao();
				PreparedStatement ps = st.getConnection().prepareStatement(sql);
				// Placeholders are numbered from 1, so list index i goes to placeholder i + 1.
				// Every value is bound as Types.OTHER, leaving the database to type the convenio
				// code and the timestamp text.
				for (int i = 0; i < parametrosRequisicao.size(); i++) {
					ps.setObject(i + 1, parametrosRequisicao.get(i), Types.OTHER);
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					// Reassigned on every row; all rows share the one selected convenio, so the
					// value kept is that convenio's configuration.
					xmlConfiguracao = rs.getString("xmlConfiguracao");
					ArrayList<Registro> exames = pegaExamesRequisicao(st2, rs.getString("codigoRequisicao"));

					// A requisition with no exam in the accepted situations is left out of both
					// the list and the grid.
					if (exames.size() > 0) {
						requisicoes.add(new Registro(rs));
						// The third value is the exam list itself, read back through
						// COLUNA_REQUISICAO_EXAMES when the row is selected.
						modeloRequisicoes.addLine(new Object[] {
								rs.getString("codigoRequisicao"),
								rs.getString("nomePaciente"),
								exames
						});
					}
				}
			}
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar requisições.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			// Runs on both success and failure, so the wait message never stays on screen.
			splash.apagar();
		}
	}

	/**
	 * Carrega os parâmetros
	 */
	private void carregarParametros() {
		if (ParametrosUsuarios.contemParametro(ULTIMO_FILTRO)) {
			String str = StringUtil.getValor(ParametrosUsuarios.getValor(ULTIMO_FILTRO), "filtro");
			codigoConvenio = StringUtil.getValor(str, "convenio");
			setAtributosFiltro(itemConvenio, codigoConvenio);
			textDataInicial.setText(StringUtil.getValor(str, "dataInicial"));
			textDataFinal.setText(StringUtil.getValor(str, "dataFinal"));
			textHoraInicial.setText(StringUtil.getValor(str, "horaInicial"));
			textHoraFinal.setText(StringUtil.getValor(str, "horaFinal"));
			// Selects by the saved text ("Requisição" or "Fatura"), which matches one of the
			// combo's items.
			comboData.setSelectedItem(StringUtil.getValor(str, "campoData"));
		}
		if (ParametrosUsuarios.contemParametro(POSICAO_DIVISOR)) {
			posicaoDivisor = Integer.parseInt(ParametrosUsuarios.getValor(POSICAO_DIVISOR));
		}
	}

	/**
	 * Grava os parâmetros
	 */
	private void gravarParametros() {
		StringBuilder bui = new StringBuilder();
		bui.append(getAtributosFiltro(itemConvenio, "convenio"));
		bui.append(StringUtil.getTag("dataInicial", textDataInicial.getText()));
		bui.append(StringUtil.getTag("dataFinal", textDataFinal.getText()));
		bui.append(StringUtil.getTag("horaInicial", textHoraInicial.getText()));
		bui.append(StringUtil.getTag("horaFinal", textHoraFinal.getText()));
		bui.append(StringUtil.getTag("campoData", comboData.getSelectedItem().toString()));

		ParametrosUsuarios.setValor(ULTIMO_FILTRO, StringUtil.getTag("filtro", bui.toString()));
		ParametrosUsuarios.setValor(POSICAO_DIVISOR, String.valueOf(splitCentral.getDividerLocation()));
	}

	/**
	 * Controla os campos
	 * @param isEnabled se é habilitado
	 */
	private void controlaCampos(boolean isEnabled) {
		tableRequisicoes.setEnabled(isEnabled);
		tableExames.setEnabled(isEnabled);
		itemConvenio.setEnabled(isEnabled);
		buttonConsultar.setEnabled(isEnabled);
		buttonDataFinal.setEnabled(isEnabled);
		buttonDataInicial.setEnabled(isEnabled);
		buttonExportar.setEnabled(isEnabled);
		textDataFinal.setEnabled(isEnabled);
		textDataInicial.setEnabled(isEnabled);
		textHoraFinal.setEnabled(isEnabled);
		textHoraInicial.setEnabled(isEnabled);
		buttonNovo.setEnabled(isEnabled);
		buttonFechar.setEnabled(isEnabled);
	}

	/**
	 * Pega a query da requisição
	 * @return query da requisição
	 */
	private String getSelectRequisicao() {
		parametrosRequisicao.clear();
		StringBuilder bui = new StringBuilder();
		bui.append(" select req.req_codigo as codigoRequisicao ");
		bui.append("       ,pac.pac_nome as nomePaciente ");
		bui.append("       ,con.con_faturaeletronica as xmlConfiguracao ");
		bui.append("   from requisicao req ");
		bui.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		bui.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
		// Left joins keep requisitions that have no invoice, which the Fatura date mode needs.
		bui.append("   left join faturarequisicao fre on req.fil_codigo = fre.fil_codigo and req.req_codigo = fre.req_codigo");
		bui.append("   left join fatura fat on fre.fil_codigo = fat.fil_codigo and fre.fat_codigo = fat.fat_codigo");
		bui.append("  where req.fil_codigo = ").append(Variaveis.filialPadrao);
		bui.append("    and NOT req.req_excluida ");

		String[] convenios = itemConvenio.getSelecionados();
		if ((convenios != null) && (convenios.length > 0)) {
			// Only the first selected convenio is used; validaCampos has already ensured there is
			// exactly one.
			codigoConvenio = convenios[0];
			bui.append("  and req.con_codigo = ? ");
			parametrosRequisicao.add(codigoConvenio);
		}
		if (Funcoes.verificaData(textDataInicial.getText())) {
			String horaInicial = "00:00";
			if (Funcoes.verificaHora(textHoraInicial.getText())) {
				horaInicial = textHoraInicial.getText();
			}
			// Index 0 (Requisição) compares the request date plus time; index 1 (Fatura) compares
			// the invoice date-time and uses the request date-time when there is no invoice.
			// date_trunc to the minute matches the HH:mm precision of the bound values.
			if (comboData.getSelectedIndex() == 0) {
				bui.append("  and date_trunc('minute', req.req_data + req.req_hora) >= ? ");
			} else {
				bui.append(" and date_trunc('minute', COALESCE(fat.fat_datahora, req.req_data + req.req_hora)) >= ? ");
			}
			parametrosRequisicao.add(Funcoes.formataData("yyyy-MM-dd", textDataInicial.getText()) + " " + horaInicial);
		}
		if (Funcoes.verificaData(textDataFinal.getText())) {
			// Defaults to 23:59 so that a bare end date covers that whole day, since times are
			// compared to the minute.
			String horaFinal = "23:59";
			if (Funcoes.verificaHora(textHoraFinal.getText())) {
				horaFinal = textHoraFinal.getText();
			}
			if (comboData.getSelectedIndex() == 0) {
				bui.append("  and date_trunc('minute', req.req_data + req.req_hora) <= ? ");
			} else {
				bui.append(" and date_trunc('minute', COALESCE(fat.fat_datahora, req.req_data + req.req_hora)) <= ? ");
			}
			parametrosRequisicao.add(Funcoes.formataData("yyyy-MM-dd", textDataFinal.getText()) + " " + horaFinal);
		}
		bui.append("  order by req.req_codigo ");

		return bui.toString();
	}

	/**
	 * Pega os exames da requisição
	 * @param st Statement sql
	 * @param requisicao código da requisição
	 * @return lista de exames
	 * @throws Exception erro de SQL
	 */
	private ArrayList<Registro> pegaExamesRequisicao(Statement st, String requisicao) throws Exception {
		ArrayList<Registro> retorno = new ArrayList<Registro>();
		StringBuilder buf = new StringBuilder();
		buf.append(" select exr.exa_codigo ");
		buf.append("       ,mco.mco_abreviatura ");
		buf.append("       ,exa.exa_descricao ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join exames exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
		buf.append("   join materialcoleta mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
		buf.append("  where exr.fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and exr.req_codigo = ").append(requisicao);
		buf.append("    and exr.exr_excluido = false ");
		buf.append("    and exr.exr_situacao IN ('").append("C").append("', '").append("E").append("', '").append("I").append("') ");

		ResultSet rs = Conexao.executeQuery(st, buf);

		while (rs.next()) {
			retorno.add(new Registro(rs));
		}

		return retorno;
	}

	/**
	 * Stores the picker as a named block containing its sel flag and the selected item, in the
	 * format that setAtributosFiltro reads back.
	 */
	private String getAtributosFiltro(CheckItemFiltro item, String nome) {
		StringBuilder bui = new StringBuilder();
		bui.append(StringUtil.getTag("sel", String.valueOf(item.isSelected())));
		bui.append(StringUtil.getTag("item", item.getSelecionados(0)));
		return StringUtil.getTag(nome, bui.toString());
	}

	/**
	 * Restores a selection only when the saved sel flag is true; otherwise the picker keeps its
	 * current state.
	 */
	private void setAtributosFiltro(CheckItemFiltro item, String atributos) {
		if (StringUtil.getBoolean(atributos, "sel")) {
			item.setSelected(true);
			item.setSelecionados(StringUtil.getValores(atributos, "item"));
		}
	}

	/**
	 * Removes the same index from requisicoes and from the grid so the two stay aligned.
	 */
	private void excluirRequisicao() {
		int row = tableRequisicoes.getSelectedRow();
		if ((row > -1)
				&& (Funcoes.mensagem(this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION)) {
			requisicoes.remove(row);
			modeloRequisicoes.removeLine(row);
		}
	}

	/**
	 * Exports the requisitions still shown in the grid, after any Delete-key removals. A null
	 * result from SLine means there was nothing to generate and only shows a warning; any
	 * exception is reported through ErrorLogger.
	 */
	private void exportar() {
		try {
			if (modeloRequisicoes.getRowCount() == 0) {
				Funcoes.mensagem(this, "Não há requisições para gerar resultado.", Funcoes.MENSAGEM_AVISO);
				return;
			}
			ArrayList<ArquivoFaturamentoEletronico> arquivos = new SLine().gerarArquivoSemFatura(
					getTopLevelAncestor(), getCodigosRequisicoes(), codigoConvenio, xmlConfiguracao
			);
			if (arquivos == null) {
				Funcoes.mensagem(this, "Sem dados para gerar arquivos.", Funcoes.MENSAGEM_AVISO);
			}
		} catch (Exception e){
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar arquivo de exportação de resultados.\n" + e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Joins the code column of each grid row with commas, e.g. rows 101, 102 and 105 give
	 * "101,102,105". With no rows it returns an empty string, a case exportar stops before calling
	 * this.
	 */
	private String getCodigosRequisicoes() {
		String codigos = "";
		for (int i = 0; i < modeloRequisicoes.getRowCount(); i++) {
			if (i > 0) {
				codigos += ",";
			}
			codigos += modeloRequisicoes.getValueAt(i, COLUNA_REQUISICAO_CODIGO).toString();
		}
		return codigos;
	}

	/**
	 * Locks the screen while the background task runs.
	 */
	@Override
	public void threadIniciada(EventObject e) {
		controlaCampos(false);
	}

	/**
	 * Unlocks the screen when the background task ends.
	 */
	@Override
	public void threadFinalizada(EventObject e) {
		controlaCampos(true);
	}

}
