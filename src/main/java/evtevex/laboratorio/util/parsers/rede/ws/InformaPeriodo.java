/*
 * Shows a modal dialog that collects the filter for a web-service result import. The filter is
 * either a date and hour range, a branch plus a requisition code, or a batch number, and at most
 * one of three check boxes decides which fields are enabled. Construction loads the last saved
 * period and the server clock, builds the grid and only then attaches the listeners. The OK button
 * runs preenchimentoValido, sets the confirmed flag and hides the dialog. The caller then calls
 * isOk, which saves the period back into the local parameter "filtroImportacaoRedeWS", and reads
 * the chosen values through the getters and the filtro...Selecionado checks.
 */
package evtevex.laboratorio.util.parsers.rede.ws;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class InformaPeriodo extends AbstractDialogoOKCancelar {

	private static final String TITULO = "Importação via Webservice";
	/**
	 * Tag names of the saved filter XML. isOk writes all four and setPeriodo reads back the two
	 * end tags, so renaming one breaks the way the saved period carries over into the next dialog.
	 */
	private static final String FILTRO_DATA_INICIAL = "dataInicial";
	private static final String FILTRO_DATA_FINAL = "dataFinal";
	private static final String FILTRO_HORA_INICIAL = "horaInicial";
	private static final String FILTRO_HORA_FINAL = "horaFinal";
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelHoraInicial = new JLabel("Hora Inicial:");
	private JLabel labelHoraFinal = new JLabel("Hora Final:");
	private JLabel labelFilial = new JLabel("Cód. Filial:");
	private JLabel labelRequisicao = new JLabel("Cód. Requisição:");
	private JLabel labelLote = new JLabel("Nº Lote:");
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textFilial = new TTextField(10, TTextField.INTEIRO);
	private TTextField textRequisicao = new TTextField(10, TTextField.INTEIRO);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	private TTextField textLote = new TTextField(20, TTextField.INTEIRO);
	private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
	private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");
	private JCheckBox checkBoxLote = new JCheckBox("Lote: ");
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this,true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this,true);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this,true);
	private JButton buttonRequisicao = ComponenteFactory.novoJButton(this,true);
	private JButton buttonLote = ComponenteFactory.novoJButton(this,true);
	/**
	 * Set only after OK passes validation; any other way of closing leaves it false, and then
	 * isOk() saves nothing.
	 */
	private boolean isOk = false;
	/**
	 * Period values loaded at construction. The date/hour group restores them when it is
	 * re-enabled. isOk overwrites each one with its field's text only when that text is non-empty,
	 * so a blank field keeps the loaded value in the saved filter.
	 */
	private String dataInicial = null;
	private String dataFinal = null;
	private String horaInicial = null;
	private String horaFinal = null;
	/**
	 * Code of the external laboratory; it narrows both the batch search and the batch validation.
	 */
	private int codigoLabExterno;

	/**
	 * Picks the constructor by the parent's runtime type. A Dialog goes to the Dialog constructor
	 * and anything else is cast to Frame, so a parent of another type throws ClassCastException,
	 * while null reaches the Frame constructor.
	 */
	public static InformaPeriodo novaInstancia(Object pai, int codigoLabExterno) {
		if (pai instanceof Dialog)
			return new InformaPeriodo((Dialog) pai, codigoLabExterno);
		else
			return new InformaPeriodo((Frame) pai, codigoLabExterno);
	}

	public InformaPeriodo(Dialog pai, int codigoLabExterno) {
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		// setPeriodo must run before montaTela, because montaTela copies the four period values
		// into the text boxes.
		setPeriodo();
		montaTela();
	}

	public InformaPeriodo(Frame pai, int codigoLabExterno) {
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		setPeriodo();
		montaTela();
	}

	/**
	 * When the saved parameter is empty, both start values become empty strings, so the start
	 * fields open blank and OK then demands a start date. The end always comes from the server's
	 * date and time, not the local clock.
	 */
	private void setPeriodo() {
		String periodoFiltro = ParametrosLocais.getParametro("filtroImportacaoRedeWS");
		Date dataHoraServidor = Funcoes.getDataHoraServidor();
		// The start is the end of the saved period, so the import picks up where the last one stopped.
		dataInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro,FILTRO_DATA_FINAL) : "";
		horaInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro,FILTRO_HORA_FINAL) : "";
		dataFinal = Funcoes.formataData(dataHoraServidor);
		horaFinal = Funcoes.formataHora(dataHoraServidor, false);
	}

	private void montaTela() {
		setSize(new Dimension(340, 300));
		setResizable(false);
		setModal(true);

		// Sizes are fixed before layout so that GridBagLayout keeps the 100x20 text and 20x20
		// button minimums. The period box is then pre-selected, and the branch, requisition and
		// batch widgets start disabled.
		definirTamanhoComponentes();
		desabilitarComponentes();

		buttonOK.setText("Importar");
		textDataInicial.setText(!Funcoes.textoVazio(dataInicial) ? dataInicial : "");
		textDataFinal.setText(!Funcoes.textoVazio(dataFinal) ? dataFinal : "");
		textHoraInicial.setText(!Funcoes.textoVazio(horaInicial) ? horaInicial : "");
		textHoraFinal.setText(!Funcoes.textoVazio(horaFinal) ? horaFinal : "");

		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		JPanel panelInicial = posicionarComponentes();
		JPanel aux = new JPanel(new BorderLayout());
		aux.add(panelInicial,BorderLayout.NORTH);
		panel.add(aux,BorderLayout.WEST);

		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textDataInicial);
		// Listeners are attached last, so the setSelected(true) done in desabilitarComponentes
		// fires no handler and the texts just set stay in place.
		listener();
	}

	private void definirTamanhoComponentes() {
		int alturaPadrao = 20;
		int larguraText = 100;
		int larguraButton = 20;
		textDataInicial.setPreferredSize(new Dimension(larguraText,alturaPadrao));
		textDataInicial.setMinimumSize(new Dimension(larguraText,alturaPadrao));
		textHoraInicial.setPreferredSize(new Dimension(larguraText,alturaPadrao));
		textHoraInicial.setMinimumSize(new Dimension(larguraText,alturaPadrao));
		textDataFinal.setPreferredSize(new Dimension(larguraText,alturaPadrao));
		textDataFinal.setMinimumSize(new Dimension(larguraText,alturaPadrao));
		textHoraFinal.setPreferredSize(new Dimension(larguraText,alturaPadrao));
		textHoraFinal.setMinimumSize(new Dimension(larguraText,alturaPadrao));
		textLote.setPreferredSize(new Dimension(larguraText,alturaPadrao));
		textLote.setMinimumSize(new Dimension(larguraText,alturaPadrao));
		buttonDataInicial.setPreferredSize(new Dimension(larguraButton,alturaPadrao));
		buttonDataInicial.setMinimumSize(new Dimension(larguraButton,alturaPadrao));
		buttonDataFinal.setPreferredSize(new Dimension(larguraButton,alturaPadrao));
		buttonDataFinal.setMinimumSize(new Dimension(larguraButton,alturaPadrao));
		buttonRequisicao.setPreferredSize(new Dimension(larguraButton,alturaPadrao));
		buttonRequisicao.setMinimumSize(new Dimension(larguraButton,alturaPadrao));
		buttonFilial.setPreferredSize(new Dimension(larguraButton,alturaPadrao));
		buttonFilial.setMinimumSize(new Dimension(larguraButton,alturaPadrao));
		buttonLote.setPreferredSize(new Dimension(larguraButton,alturaPadrao));
		buttonLote.setMinimumSize(new Dimension(larguraButton,alturaPadrao));
	}

	/**
	 * Column 0 holds the three check boxes, column 1 the labels and text fields, column 2 the
	 * search buttons, and column 4 the hour label and field with a 10-pixel left gap; column 3
	 * stays empty. Each label sits one row above its field.
	 */
	private JPanel posicionarComponentes() {
		JPanel panelInicial = new JPanel(new GridBagLayout());
		GridBagConstraints c1 = new GridBagConstraints();

		//ROW
		c1.gridx = 0;
		c1.gridy = 0;
		c1.insets = new Insets(1,1,0,0);
		c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.SOUTHWEST;
		panelInicial.add(checkBoxPeriodo,c1);
		c1.gridx++;
		panelInicial.add(labelDataInicial, c1);
		c1.insets = new Insets(0,10,0,0);
		// Starting from column 1, adding 3 lands on column 4. The field row below reaches the same
		// column by adding 2 to column 2, which keeps the hour label and field aligned.
		c1.gridx += 3;
		panelInicial.add(labelHoraInicial, c1);
		//ROW
		c1.insets = new Insets(1,1,0,0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(textDataInicial,c1);
		c1.gridx++;
		panelInicial.add(buttonDataInicial,c1);
		c1.insets = new Insets(0,10,0,0);
		c1.gridx += 2;
		panelInicial.add(textHoraInicial,c1);
		//ROW
		c1.insets = new Insets(1,1,0,0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(labelDataFinal, c1);
		c1.insets = new Insets(0,10,0,0);
		c1.gridx += 3;
		panelInicial.add(labelHoraFinal, c1);
		//ROW
		c1.insets = new Insets(1,1,0,0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(textDataFinal,c1);
		c1.gridx++;
		panelInicial.add(buttonDataFinal,c1);
		c1.insets = new Insets(0,10,0,0);
		c1.gridx += 2;
		panelInicial.add(textHoraFinal,c1);
		//ROW
		c1.insets = new Insets(1,1,0,0);
		c1.gridy++;
		c1.gridx = 0;
		panelInicial.add(checkBoxRequisicao,c1);
		c1.gridx++;
		panelInicial.add(labelFilial, c1);
		//ROW
		c1.gridy++;
		panelInicial.add(textFilial,c1);
		c1.gridx++;
		panelInicial.add(buttonFilial,c1);
		//ROW
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(labelRequisicao, c1);
		//ROW
		c1.gridy++;
		panelInicial.add(textRequisicao,c1);
		c1.gridx++;
		panelInicial.add(buttonRequisicao,c1);
		//ROW
		c1.gridx = 0;
		c1.gridy++;
		panelInicial.add(checkBoxLote,c1);
		c1.gridx++;
		panelInicial.add(labelLote, c1);
		//ROW
		c1.gridy++;
		panelInicial.add(textLote,c1);
		c1.gridx++;
		panelInicial.add(buttonLote,c1);

		c1.gridx = 0;

		return panelInicial;
	}

	private void desabilitarComponentes() {
		textFilial.setEnabled(false);
		textRequisicao.setEnabled(false);
		buttonFilial.setEnabled(false);
		buttonRequisicao.setEnabled(false);
		textLote.setEnabled(false);
		buttonLote.setEnabled(false);
		checkBoxPeriodo.setSelected(true);
	}

	private void listener() {
		// The three boxes act as a radio group: selecting one unchecks the others and enables only
		// its own fields. Only SELECTED events are handled, so the DESELECTED events caused by
		// setSelected(false) here do not recurse. Unchecking the current box changes nothing,
		// which leaves no box selected, and in that case validation checks no group.
		checkBoxPeriodo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxRequisicao.isSelected())
						checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());
					if (checkBoxLote.isSelected())
						checkBoxLote.setSelected(!checkBoxLote.isSelected());
					habilitarDesabilitarComponentesDataHora(true);
					habilitarDesabilitarComponentesRequisicao(false);
					habilitarDesabilitarComponentesLote(false);
				}
			}
		});
		checkBoxRequisicao.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxPeriodo.isSelected())
						checkBoxPeriodo.setSelected(!checkBoxPeriodo.isSelected());
					if (checkBoxLote.isSelected())
						checkBoxLote.setSelected(!checkBoxLote.isSelected());
					habilitarDesabilitarComponentesDataHora(false);
					habilitarDesabilitarComponentesRequisicao(true);
					habilitarDesabilitarComponentesLote(false);
				}
			}
		});
		checkBoxLote.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxPeriodo.isSelected())
						checkBoxPeriodo.setSelected(!checkBoxPeriodo.isSelected());
					if (checkBoxRequisicao.isSelected())
						checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());
					habilitarDesabilitarComponentesDataHora(false);
					habilitarDesabilitarComponentesRequisicao(false);
					habilitarDesabilitarComponentesLote(true);
				}
			}
		});
		// F2 in the branch or requisition field opens the same search as the button next to it.
		textFilial.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaFilial();
				else
					super.keyPressed(e);
			}
		});
		textRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buscaRequisicao();
				else
					super.keyPressed(e);
			}
		});

	}

	/**
	 * Enabling refills the four fields from the stored period values and drops any edits not yet
	 * saved. Disabling blanks them, so the getters then return empty strings.
	 */
	private void habilitarDesabilitarComponentesDataHora(boolean habilitaComponentes) {
		textDataInicial.setText(habilitaComponentes ? dataInicial : "");
		textDataFinal.setText(habilitaComponentes ? dataFinal : "");
		textHoraInicial.setText(habilitaComponentes ? horaInicial : "");
		textHoraFinal.setText(habilitaComponentes ? horaFinal : "");
		textDataInicial.setEnabled(habilitaComponentes);
		textDataFinal.setEnabled(habilitaComponentes);
		textHoraInicial.setEnabled(habilitaComponentes);
		textHoraFinal.setEnabled(habilitaComponentes);
		buttonDataFinal.setEnabled(habilitaComponentes);
		buttonDataInicial.setEnabled(habilitaComponentes);
	}

	/**
	 * Text is cleared only when disabling; enabling leaves the fields empty for new input.
	 */
	private void habilitarDesabilitarComponentesRequisicao(boolean habilitaComponentes) {
		if (!habilitaComponentes) {
			textFilial.setText("");
			textRequisicao.setText("");
		}
		textFilial.setEnabled(habilitaComponentes);
		textRequisicao.setEnabled(habilitaComponentes);
		buttonFilial.setEnabled(habilitaComponentes);
		buttonRequisicao.setEnabled(habilitaComponentes);
	}

	private void habilitarDesabilitarComponentesLote(boolean habilitaComponentes) {
		if (!habilitaComponentes) {
			textLote.setText("");
		}
		textLote.setEnabled(habilitaComponentes);
		buttonLote.setEnabled(habilitaComponentes);
	}

	/**
	 * Each button maps to its own action, and the date buttons open a date picker over the field's
	 * parent panel. OK closes the dialog only when validation passes. Any other source, such as
	 * Cancel, goes to the parent class.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonDataInicial)
			Funcoes.mostraData(textDataInicial,buttonDataInicial,(JPanel) textDataInicial.getParent(),true);
		else if (e.getSource() == buttonDataFinal)
			Funcoes.mostraData(textDataFinal,buttonDataFinal,(JPanel) textDataFinal.getParent(),true);
		else if (e.getSource() == buttonFilial)
			buscaFilial();
		else if (e.getSource() == buttonRequisicao)
			buscaRequisicao();
		else if (e.getSource() == buttonLote)
			pesquisarLote();
		else if (e.getSource() == buttonOK) {
			if (preenchimentoValido()) {
				isOk = true;
				setVisible(false);
			}
		} else
			super.actionPerformed(e);
	}

	/**
	 * Checks only the group whose box is selected. It stops at the first failure, shows a warning
	 * and focuses the field at fault. Hours are never checked, and with no box selected it returns
	 * true.
	 */
	private boolean preenchimentoValido() {
		if (filtroPeriodoSelecionado()) {
			if (Funcoes.textoVazio(textDataInicial.getText())) {
				Funcoes.mensagem(this,"Data inicial deve ser informada.",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
				return false;
			}
			if (Funcoes.textoVazio(textDataFinal.getText())) {
				Funcoes.mensagem(this,"Data final deve ser informada.",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			}
			// Day count between the two dates; a negative value means the end comes before the
			// start. A count of 7 passes and 8 is refused.
			int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(),textDataFinal.getText());
			if (intervalo < 0) {
				Funcoes.mensagem(this,"A data final não pode ser menor que a data inicial.",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			}
			if (intervalo > 7) {
				Funcoes.mensagem(this,"O período informado, excede a quantidade máxima de dias permitida para a Importação (7 dias)",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
				return false;
			}
		}
		if (filtroRequisicaoSelecionado()) {
			// Both empty checks run before the lookup, so requisicaoValida only ever receives a
			// filled branch and requisition code.
			ImportacaoResultadoRedeWSDao dao = new ImportacaoResultadoRedeWSDao();
			if (Funcoes.textoVazio(textFilial.getText())) {
				Funcoes.mensagem(this,"Filial deve ser informada.",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFilial);
				return false;
			}
			if (Funcoes.textoVazio(textRequisicao.getText())) {
				Funcoes.mensagem(this,"Requisição deve ser informada.",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			}
			if (!dao.requisicaoValida(textFilial.getText(),textRequisicao.getText())) {
				Funcoes.mensagem(this,"Código da requisição não encontrado no sistema",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			}
		}
		// No empty check here: an empty batch field goes straight to loteValido together with the
		// lab code.
		if (filtroLoteSelecionado()) {
			ImportacaoResultadoRedeWSDao dao = new ImportacaoResultadoRedeWSDao();
			if (!dao.loteValido(textLote.getText(),String.valueOf(codigoLabExterno))) {
				Funcoes.mensagem(this,"Número do Lote não encontrado no sistema",Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textLote);
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens the batch search limited to this lab; a null result leaves the field unchanged.
	 */
	private void pesquisarLote() {
		Hashtable resultado = Pesquisas.loteExterno(this,String.valueOf(codigoLabExterno));
		if (resultado != null)
			textLote.setText(resultado.get("lex_codigo").toString());
	}

	private void buscaRequisicao() {
		// A requisition search needs a branch. When one is present, the search runs against it and
		// focus moves to the requisition field whether or not a row was chosen. Otherwise a
		// warning sends focus back to the branch field.
		if (!Funcoes.textoVazio(textFilial)) {
			Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(),textFilial.getText(),true,false,false);
			if (resultado != null)
				textRequisicao.setText(resultado.get("req_codigo").toString());
			ScreenUtil.requisitarFoco(textRequisicao);
			return;
		}
		Funcoes.mensagem(this,"Filial deve ser informada.",Funcoes.MENSAGEM_AVISO);
		ScreenUtil.requisitarFoco(textFilial);
	}

	private void buscaFilial() {
		Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(),false);
		boolean retorno = false;
		if (resultado != null)
			textFilial.setText(resultado.get("fil_codigo").toString());
		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * Call it after the dialog closes. When confirmed, it updates the four period values from any
	 * non-empty field and writes them as a filtro XML element under "filtroImportacaoRedeWS". It
	 * then saves and reloads the local parameters, so the next dialog starts from this end date
	 * and hour. In requisition or batch mode the fields are blank, so the values loaded at
	 * construction are saved, which still moves the next start up to the server time taken then.
	 * Each call repeats the save.
	 */
	public boolean isOk() {
		if (isOk) {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("filtro");

			if (!Funcoes.textoVazio(textDataInicial.getText()))
				dataInicial = textDataInicial.getText();
			if (!Funcoes.textoVazio(textDataFinal.getText()))
				dataFinal = textDataFinal.getText();
			if (!Funcoes.textoVazio(textHoraInicial.getText()))
				horaInicial = textHoraInicial.getText();
			if (!Funcoes.textoVazio(textHoraFinal.getText()))
				horaFinal = textHoraFinal.getText();

			xml.escrever(FILTRO_DATA_INICIAL,dataInicial);
			xml.escrever(FILTRO_DATA_FINAL,dataFinal);
			xml.escrever(FILTRO_HORA_INICIAL,horaInicial);
			xml.escrever(FILTRO_HORA_FINAL,horaFinal);
			try {
				xml.fechar("filtro");
			}
			catch (XMLStringBuilderException ex) {
			}
			ParametrosLocais.setParametro("filtroImportacaoRedeWS",xml.toString());
			ParametrosLocais.salvaParametros();
			ParametrosLocais.carregaParametros();
		}
		return isOk;
	}

	/**
	 * The getters read the text fields directly, so a disabled group yields empty strings, and the
	 * values can be read even without confirmation.
	 */
	public String getDataInicial() {
		return textDataInicial.getText();
	}

	public String getDataFinal() {
		return textDataFinal.getText();
	}

	public String getHoraInicial() {
		return textHoraInicial.getText();
	}

	public String getHoraFinal() {
		return textHoraFinal.getText();
	}

	public String getFiltroRequisicao() {
		return textRequisicao.getText();
	}

	public String getFiltroFilial() {
		return textFilial.getText();
	}

	public String getFiltroLote() {
		return textLote.getText();
	}

	/**
	 * The listeners let at most one of these three be true, and all three can be false.
	 */
	public boolean filtroRequisicaoSelecionado() {
		return checkBoxRequisicao.isSelected();
	}

	public boolean filtroPeriodoSelecionado() {
		return checkBoxPeriodo.isSelected();
	}

	public boolean filtroLoteSelecionado() {
		return checkBoxLote.isSelected();
	}
}
