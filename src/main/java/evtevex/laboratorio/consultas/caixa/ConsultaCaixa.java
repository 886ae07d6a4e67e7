/*
 * A cash-register query form: it builds a filter column on the left and, on "Consultar", starts a
 * PesquisaCaixa that draws its result into the right-hand panel. The filter column holds checkable
 * station, account and user filters, a payment-type combo, and date and hour fields with calendar
 * buttons. The constructor runs jbInit, which prepares the filter data, lays the widgets out
 * through montaFiltros, and then wires the buttons. pesquisaCaixa checks dates first and hours
 * second, and only then clears the right panel, disables the query button and hands the query
 * every chosen filter before starting it.
 */
package evtevex.laboratorio.consultas.caixa;

import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.util.caixa.PesquisaCaixa;
import evtevex.util.CheckItemFiltro;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ConsultaCaixa extends FrmPadrao{
	private String[] itensPagamento = {"Todos", Tipos.tipoPagamento("H"), Tipos.tipoPagamento("P"),
			Tipos.tipoPagamento("A"), Tipos.tipoPagamento("D"), Tipos.tipoPagamento("S"),
			Tipos.tipoPagamento("I"), Tipos.tipoPagamento("O"), Tipos.tipoPagamento("C"),
			Tipos.tipoPagamento("U"), Tipos.tipoPagamento("N"), Tipos.tipoPagamento("F"),
			Tipos.tipoPagamento("B"), Tipos.tipoPagamento("W"), Tipos.tipoPagamento("Y")};
	private GridBagLayout grid = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	private JPanel panelEsquerdo = new JPanel(grid);
	private JPanel panelDireito = new JPanel();
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	private JPanel panelBotoesE = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelBotoesD = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonConsultar = new JButton("Consultar");

	private JLabel labelDataInicio = new JLabel("Data início:");
	private JLabel labelHoraInicio = new JLabel("Hora início:");
	private JLabel labelDataFim = new JLabel("Data final:");
	private JLabel labelHoraFim = new JLabel("Hora final:");
	private JLabel labelTipoPagto = new JLabel("Pagamento:");

	private TTextField txtDataInicio = new TTextField(10, TTextField.DATA);
	private TTextField txtDataFim = new TTextField(10, TTextField.DATA);
	private TTextField txtHoraInicio = new TTextField(5, TTextField.HORA);
	private TTextField txtHoraFim = new TTextField(5, TTextField.HORA);

	private JButton buttonDataInicio = new JButton();
	private JButton buttonDataFim = new JButton();

	private CheckItemFiltro itemEstacao = new CheckItemFiltro("Estação", "Filtrar", "Filtrando estações", "");
	private CheckItemFiltro itemUsuario = new CheckItemFiltro("Usuários", "Filtrar", "Filtrando usuários", "");
	/**
	 * The account filter condition is concatenated once, when the field is initialised, from the
	 * default branch and account type 'X', so a later change to Variaveis.filialPadrao does not
	 * reach this form.
	 */
	private CheckItemFiltro itemConta = new CheckItemFiltro("Contas", "Filtrar", "Filtrando contas", "fil_codigo = " +
			Variaveis.filialPadrao + " and cco_tipo = '" + "X" + "'");

	private JComboBox comboTipoPagto = new JComboBox(itensPagamento);

	/**
	 * jbInit failures are shown through ErrorLogger instead of being thrown, so the form can still
	 * open partly built.
	 */
	public ConsultaCaixa(){
		try{
			jbInit();
		}
		catch(Exception ex){
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ConsultaCaixa");
		}
	}

	/**
	 * Filter data and widget sizes are set before montaFiltros adds the widgets; listeners are
	 * attached last.
	 */
	private void jbInit() throws Exception{
		this.setLayout(new BorderLayout());
		add(panelEsquerdo, BorderLayout.WEST);
		add(panelBotoes, BorderLayout.SOUTH);
		add(panelDireito, BorderLayout.CENTER);

		panelEsquerdo.setPreferredSize(new Dimension(210, 100));

		Funcoes.criaBarraDescricao(this, "Caixa", "Consulta ao caixa", "consultas/finan_caixa.jpg");

		panelBotoes.add(panelBotoesE, BorderLayout.WEST);
		panelBotoes.add(panelBotoesD, BorderLayout.EAST);
		panelBotoesD.add(buttonFechar);

		// The column-name and header arrays are parallel, and the widths array has one entry per
		// column.
		itemEstacao.setDados("estacoes", new String[]{"est_codigo", "est_descricao"},
				new String[]{"Código", "Descrição"}, new int[]{70, 0});
		itemEstacao.setColunaHint(1);
		itemUsuario.setDados("usuario", new String[]{"usr_codigo", "usr_nome"},
				new String[]{"Código", "Nome"}, new int[]{100, 0});
		itemUsuario.setColunaHint(1);
		itemConta.setDados("contacorrente", new String[]{"cco_reduzido", "cco_conta", "cco_titular"},
				new String[]{"Código", "Conta", "Titular"}, new int[]{70, 100, 0});
		itemConta.setColunaHint(2);

		panelEsquerdo.setBorder(new TitledBorder("Filtro"));
		buttonFechar.setMnemonic('F');
		buttonConsultar.setMnemonic('C');

		Funcoes.imagemPesquisa(buttonDataInicio);
		Funcoes.imagemPesquisa(buttonDataFim);

		// Non-focusable calendar buttons are skipped by keyboard focus traversal; F2 in
		// pressioneiF2 opens the calendar from the keyboard instead.
		buttonDataInicio.setFocusable(false);
		buttonDataFim.setFocusable(false);

		montaFiltros();

		buttonFechar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				setVisible(false);
			}
		});

		buttonDataInicio.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
			}
		});

		buttonDataFim.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
			}
		});

		buttonConsultar.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				pesquisaCaixa();
			}
		});
	}

	/**
	 * One shared GridBagConstraints object is changed between adds, and each field keeps its last
	 * value until it is set again, so the order of assignments matters. GridBagLayout copies the
	 * constraints on each add. Rows 0 to 2 hold the three filters across all three columns. Rows 3
	 * to 7 hold labels in column 0 and inputs in column 1, row 8 holds the query button and row 9
	 * a filler.
	 */
	public void montaFiltros(){
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 3;
		constraints.weightx = 1;
		panelEsquerdo.add(itemEstacao, constraints);

		constraints.gridy = 1;
		panelEsquerdo.add(itemConta, constraints);

		constraints.gridy = 2;
		panelEsquerdo.add(itemUsuario, constraints);

		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.weightx = 0;
		panelEsquerdo.add(labelTipoPagto, constraints);

		constraints.gridy = 4;
		panelEsquerdo.add(labelDataInicio, constraints);

		constraints.gridy = 5;
		panelEsquerdo.add(labelDataFim, constraints);

		constraints.gridy = 6;
		panelEsquerdo.add(labelHoraInicio, constraints);

		constraints.gridy = 7;
		panelEsquerdo.add(labelHoraFim, constraints);

		// The calendar buttons go in column 2, beside their date fields, and inherit fill NONE and
		// gridwidth 1 from the label rows.
		constraints.gridx = 2;
		constraints.gridy = 4;
		buttonDataInicio.setPreferredSize(new Dimension(20,20));
		buttonDataInicio.setMinimumSize(new Dimension(20,20));
		panelEsquerdo.add(buttonDataInicio, constraints);

		constraints.gridy = 5;
		buttonDataFim.setPreferredSize(new Dimension(20,20));
		buttonDataFim.setMinimumSize(new Dimension(20,20));
		panelEsquerdo.add(buttonDataFim, constraints);


		// The payment combo spans columns 1 and 2, because row 3 has no calendar button.
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 2;
		constraints.weightx = 1;
		comboTipoPagto.setPreferredSize(new Dimension(90,20));
		comboTipoPagto.setMinimumSize(new Dimension(90,20));
		panelEsquerdo.add(comboTipoPagto, constraints);

		// Width 1 keeps column 2 free for the calendar buttons on rows 4 and 5; the hour rows 6
		// and 7 leave it empty.
		constraints.gridy = 4;
		constraints.gridwidth = 1;
		txtDataInicio.setPreferredSize(new Dimension(90,20));
		txtDataInicio.setMinimumSize(new Dimension(90,20));
		panelEsquerdo.add(txtDataInicio, constraints);

		constraints.gridy = 5;
		txtDataFim.setPreferredSize(new Dimension(90,20));
		txtDataFim.setMinimumSize(new Dimension(90,20));
		panelEsquerdo.add(txtDataFim, constraints);

		constraints.gridy = 6;
		txtHoraInicio.setPreferredSize(new Dimension(90,20));
		txtHoraInicio.setMinimumSize(new Dimension(90,20));
		panelEsquerdo.add(txtHoraInicio, constraints);

		constraints.gridy = 7;
		txtHoraFim.setPreferredSize(new Dimension(90,20));
		txtHoraFim.setMinimumSize(new Dimension(90,20));
		panelEsquerdo.add(txtHoraFim, constraints);

		constraints.gridx = 0;
		constraints.gridy = 8;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 3;
		constraints.weightx = 0;
		buttonConsultar.setPreferredSize(new Dimension(100,20));
		buttonConsultar.setMinimumSize(new Dimension(100,20));
		panelEsquerdo.add(buttonConsultar, constraints);

		// This empty panel is the only cell with weighty 1, so it absorbs the extra height and
		// keeps the rows above packed at the top.
		constraints.gridy = 9;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 3;
		constraints.weightx = 1;
		constraints.weighty = 1;
		panelEsquerdo.add(new JPanel(), constraints);
	}

	/**
	 * Returns a fixed access-module code parsed into a Long.
	 */
	public static Long getModuloAcesso(){
		return Long.parseLong("0700300100");
	}

	/**
	 * Only the two date fields react; with focus anywhere else, including the hour fields, F2 does
	 * nothing.
	 */
	public void pressioneiF2(){
		if(txtDataInicio.hasFocus()){
			Funcoes.mostraData(txtDataInicio, buttonDataInicio, panelEsquerdo, true);
		}
		else if(txtDataFim.hasFocus()){
			Funcoes.mostraData(txtDataFim, buttonDataFim, panelEsquerdo, true);
		}
	}

	/**
	 * Validation stops at the first error, shows a message and moves focus; the query is built
	 * only when all checks pass.
	 */
	private void pesquisaCaixa(){
		// Both dates are required. Even when only the end date is invalid, focus still goes to the
		// start date.
		if(!Funcoes.verificaData(txtDataInicio.getText()) || !Funcoes.verificaData(txtDataFim.getText())){
			Funcoes.mensagem(this, "Data inválida para consulta", Funcoes.MENSAGEM_ERRO);
			txtDataInicio.grabFocus();
		}
		else if((!Funcoes.textoVazio(txtHoraInicio.getText()) && !Funcoes.verificaHora(txtHoraInicio.getText())) ||
				(!Funcoes.textoVazio(txtHoraFim.getText()) && !Funcoes.verificaHora(txtHoraFim.getText()))){
			// Hours are optional: an empty field passes, and a filled one must pass verificaHora.
			// Focus returns to the start hour either way.
			Funcoes.mensagem(this, "Hora inválida para consulta", Funcoes.MENSAGEM_ERRO);
			txtHoraInicio.grabFocus();
		}
		else{
			// The previous result is removed from the right panel before the new query is created.
			buttonConsultar.setEnabled(false);
			panelDireito.removeAll();

			// The top-level ancestor is cast to Frame, so the form must sit inside a Frame window.
			// The query receives the result panel and the disabled button.
			PesquisaCaixa consulta = new PesquisaCaixa((Frame)getTopLevelAncestor(), panelDireito, buttonConsultar);

			// Each filter is applied only when its checkbox is selected; an unchecked filter
			// leaves that setter uncalled.
			if(itemEstacao.isSelected()){
				consulta.setFiltroEstacao(itemEstacao.getSelecionados(0));
			}
			if(itemUsuario.isSelected()){
				consulta.setFiltroUsuario(itemUsuario.getSelecionados(0));
			}
			if(itemConta.isSelected()){
				consulta.setFiltroConta(itemConta.getSelecionados(0));
			}

			// Date and hour texts are passed as typed, so blank hour fields reach the query as
			// empty strings.
			consulta.setDataInicio(txtDataInicio.getText());
			consulta.setDataFim(txtDataFim.getText());
			consulta.setHoraInicio(txtHoraInicio.getText());
			consulta.setHoraFim(txtHoraFim.getText());
			if(comboTipoPagto.getSelectedItem().equals(itensPagamento[1])){
				consulta.setPagamento("H");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[2])){
				consulta.setPagamento("P");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[3])){
				consulta.setPagamento("A");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[4])){
				consulta.setPagamento("D");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[5])){
				consulta.setPagamento("S");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[6])){
				consulta.setPagamento("I");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[7])){
				consulta.setPagamento("O");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[8])){
				consulta.setPagamento("C");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[9])){
				consulta.setPagamento("U");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[10])){
				consulta.setPagamento("N");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[11])){
				consulta.setPagamento("F");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[12])){
				consulta.setPagamento("B");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[13])){
				consulta.setPagamento("W");
			}
			else if(comboTipoPagto.getSelectedItem().equals(itensPagamento[14])){
				consulta.setPagamento("Y");
			}

			// start is called only after every filter, date, hour and payment setting has been
			// passed to the query.
			consulta.start();

		}
	}
}
