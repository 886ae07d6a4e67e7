/*
 * A modal dialog where the user picks how to filter a webservice import: either by a date period
 * or by a branch plus requisition code. Two mutually exclusive checkboxes choose the mode and
 * enable the matching fields. F2 or the small buttons open date pickers or lookup searches. When
 * OK ("Importar") is pressed, the fields for the chosen mode are validated; only if they pass does
 * isOk become true and the dialog hide. Because the dialog is modal, the caller's setVisible(true)
 * returns only after that. The caller then reads isOk, isPeriodo/isRequisicao and the getters,
 * which return the current text of the fields.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.integracaolaboratorioexterno.ExameSaoMarcosService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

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
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class FiltroImportacaoSaoMarcos extends AbstractDialogoOKCancelar {

	private JLabel labelDataInicial;
	private JLabel labelDataFinal;
	private TTextField textDataInicial;
	private TTextField textDataFinal;
	private JButton buttonDataInicial;
	private JButton buttonDataFinal;
	private JCheckBox checkBoxPeriodo;
	private JCheckBox checkBoxRequisicao;
	private JLabel labelFilial;
	private TTextField textFilial;
	private JButton buttonFilial;
	private JLabel labelRequisicao;
	private TTextField textRequisicao;
	private JButton buttonRequisicao;
	/**
	 * Becomes true only after OK passes validaCampos, and is set back to false on Cancel. Callers
	 * must check it before using the getters.
	 */
	private boolean isOk;
	private String dataInicial;
	private String dataFinal;
	
	/**
	 * A Dialog owner uses the Dialog constructor, and any other object is cast to Frame. An owner
	 * that is neither type throws ClassCastException.
	 */
	public static FiltroImportacaoSaoMarcos novaInstancia(final Object pai) {
		if (pai instanceof Dialog) {
			return new FiltroImportacaoSaoMarcos((Dialog)pai,"Importação via Webservice");
		}
		return new FiltroImportacaoSaoMarcos((Frame)pai,"Importação via Webservice");
	}

	/**
	 * Both constructors build the same components and differ only in owner type. montaTela must
	 * run last because it lays out, wires and sets the initial state of these fields.
	 */
	public FiltroImportacaoSaoMarcos(final Dialog pai, final String titulo) {
		super(pai, titulo);
		labelDataInicial = new JLabel("Data Inicial:");
		labelDataFinal = new JLabel("Data Final:");
		textDataInicial = new TTextField(10,TTextField.DATA);
		textDataFinal = new TTextField(10,TTextField.DATA);
		// The dialog itself is passed in; actionPerformed tells the buttons apart by comparing the
		// event source against these fields.
		buttonDataInicial = ComponenteFactory.novoJButton(this, true);
		buttonDataFinal = ComponenteFactory.novoJButton(this, true);
		checkBoxPeriodo = ComponenteFactory.novoJCheckBox("Período:", 'P');
		checkBoxRequisicao = ComponenteFactory.novoJCheckBox("Requisição:", 'R');
		labelFilial = new JLabel("Cód. Filial:");
		textFilial = new TTextField(10,TTextField.INTEIRO);
		buttonFilial = ComponenteFactory.novoJButton(this, true);
		labelRequisicao = new JLabel("Cód. Requisicao:");
		textRequisicao = new TTextField(10,TTextField.INTEIRO);
		buttonRequisicao = ComponenteFactory.novoJButton(this, true);
		isOk = false;
		dataInicial = null;
		dataFinal = null;
		montaTela();
	}
	
	public FiltroImportacaoSaoMarcos(final Frame pai, final String titulo) {
		super(pai, titulo);
		labelDataInicial = new JLabel("Data Inicial:");
		labelDataFinal = new JLabel("Data Final:");
		textDataInicial = new TTextField(10,TTextField.DATA);
		textDataFinal = new TTextField(10,TTextField.DATA);
		buttonDataInicial = ComponenteFactory.novoJButton(this, true);
		buttonDataFinal = ComponenteFactory.novoJButton(this, true);
		checkBoxPeriodo = ComponenteFactory.novoJCheckBox("Período:", 'P');
		checkBoxRequisicao = ComponenteFactory.novoJCheckBox("Requisição:", 'R');
		labelFilial = new JLabel("Cód. Filial:");
		textFilial = new TTextField(10,TTextField.INTEIRO);
		buttonFilial = ComponenteFactory.novoJButton(this, true);
		labelRequisicao = new JLabel("Cód. Requisicao:");
		textRequisicao = new TTextField(10,TTextField.INTEIRO);
		buttonRequisicao = ComponenteFactory.novoJButton(this, true);
		isOk = false;
		dataInicial = null;
		dataFinal = null;
		montaTela();
	}

	private void montaTela() {
		// setModal(true) makes the caller block in setVisible(true) until OK or Cancel hides the
		// dialog.
		setSize(new Dimension(270, 280));
		setResizable(false);
		setModal(true);
		buttonOK.setText("Importar");

		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		
		// Período
		JPanel panelInicial = new JPanel(new GridBagLayout());
		
		// Grid layout: column 0 holds the checkboxes, column 1 the labels and text fields, and
		// column 2 the picker buttons. Each block uses four rows, and each checkbox shares its row
		// with the block's first label.
		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0; c1.gridy = 0; c1.insets = new Insets(0, 0, 0, 30); c1.fill = GridBagConstraints.HORIZONTAL;
		checkBoxPeriodo.setPreferredSize(new Dimension(85, 15));
		panelInicial.add(checkBoxPeriodo, c1);
		c1.gridx = c1.gridx+1;
		panelInicial.add(labelDataInicial, c1);
		c1.gridy = c1.gridy+1; c1.insets = new Insets(0, 0, 0, 0);
		textDataInicial.setPreferredSize(new Dimension(100, 20));
		panelInicial.add(textDataInicial, c1);
		c1.gridx = c1.gridx+1;
		buttonDataInicial.setPreferredSize(new Dimension(20,20));
		panelInicial.add(buttonDataInicial, c1);
		c1.gridy = c1.gridy+1; c1.gridx = 1;
		panelInicial.add(labelDataFinal, c1);
		c1.gridy = c1.gridy+1;
		textDataFinal.setPreferredSize(new Dimension(100, 20));
		panelInicial.add(textDataFinal, c1);
		c1.gridx = c1.gridx+1;
		buttonDataFinal.setPreferredSize(new Dimension(20,20));
		panelInicial.add(buttonDataFinal, c1);

		// Requisicao
		c1.gridx = 0; c1.gridy = c1.gridy+1; c1.insets = new Insets(30, 0, 0, 0);
		checkBoxRequisicao.setPreferredSize(new Dimension(85, 15));
		panelInicial.add(checkBoxRequisicao, c1);
		c1.gridx = c1.gridx+1;
		panelInicial.add(labelFilial, c1);
		c1.gridy = c1.gridy+1; c1.insets = new Insets(0, 0, 0, 0);
		textFilial.setPreferredSize(new Dimension(100, 20));
		panelInicial.add(textFilial, c1);
		c1.gridx = c1.gridx+1;
		buttonFilial.setPreferredSize(new Dimension(20,20));
		panelInicial.add(buttonFilial, c1);
		c1.gridy = c1.gridy+1; c1.gridx = 1;
		panelInicial.add(labelRequisicao, c1);
		c1.gridy = c1.gridy+1;
		textRequisicao.setPreferredSize(new Dimension(100, 20));
		panelInicial.add(textRequisicao, c1);
		c1.gridx = c1.gridx+1;
		buttonRequisicao.setPreferredSize(new Dimension(20,20));
		panelInicial.add(buttonRequisicao, c1);
		c1.gridy = c1.gridy+1; c1.gridx = 0;

		// Putting the grid in NORTH of a wrapper placed WEST keeps it at its natural size in the
		// top-left corner instead of stretching it.
		JPanel aux = new JPanel(new BorderLayout());
		aux.add(panelInicial, BorderLayout.NORTH);
		panel.add(aux, BorderLayout.WEST);
		
		if (!Funcoes.textoVazio(dataInicial)) textDataInicial.setText(dataInicial);		
		if (!Funcoes.textoVazio(dataFinal)) textDataFinal.setText(dataFinal);
		
		// The listeners must be added before setSelected(true) below. If the box was unselected,
		// that call fires the period listener, which unticks the requisition box and runs
		// ativarCampos to enable the date controls and disable the requisition controls.
		mouseClick();
		montaListener();

		checkBoxPeriodo.setSelected(true);
		// The start date comes from the local parameter "mostraDataInicial"; the end date is today
		// formatted as dd/MM/yyyy.
		textDataInicial.setText(ParametrosLocais.getParametro("mostraDataInicial"));
		textDataFinal.setText(Funcoes.formataData("dd/MM/yyyy", new Date()));
		// These are disabled explicitly so the requisition fields start off even if no item event
		// fired above.
		textFilial.setEnabled(false);
		textRequisicao.setEnabled(false);
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textDataInicial);
	}
	
	private void mouseClick() {
		// Both listeners act only on SELECTED. Unticking the current box leaves neither selected
		// and changes no enabled state; validaCampos later rejects that case.
		checkBoxPeriodo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// Unticking the other box fires DESELECTED, which its listener ignores, so the
					// two listeners never loop.
					checkBoxRequisicao.setSelected(false);
					ativarCampos();
				}
			}
		});
		checkBoxRequisicao.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					checkBoxPeriodo.setSelected(false);
					ativarCampos();
				}
			}
		});
	}
	
	/**
	 * Each control's enabled state simply mirrors its block's checkbox.
	 */
	private void ativarCampos() {
		textDataInicial.setEnabled(checkBoxPeriodo.isSelected());
		textDataFinal.setEnabled(checkBoxPeriodo.isSelected());
		buttonDataFinal.setEnabled(checkBoxPeriodo.isSelected());
		buttonDataInicial.setEnabled(checkBoxPeriodo.isSelected());
		textFilial.setEnabled(checkBoxRequisicao.isSelected());
		textRequisicao.setEnabled(checkBoxRequisicao.isSelected());
		buttonFilial.setEnabled(checkBoxRequisicao.isSelected());
		buttonRequisicao.setEnabled(checkBoxRequisicao.isSelected());
	}
	
	private void montaListener() {
		// F2 opens the lookup for that field; other keys fall through to KeyAdapter's empty
		// default.
		textFilial.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if (pressF2(e.getKeyCode())){
					buscaFilial();
				}else{
					super.keyPressed(e);
				}
			}
		});
		textRequisicao.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if (pressF2(e.getKeyCode())){
					buscaRequisicao();
				}else{
					super.keyPressed(e);
				}
			}
		});
		
		textDataInicial.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if (pressF2(e.getKeyCode())){
					mostraDataInicial();
				}else{
					super.keyPressed(e);
				}
			}
		});
		
		textDataFinal.addKeyListener(new KeyAdapter(){
			@Override
			public void keyPressed(KeyEvent e){
				if (pressF2(e.getKeyCode())){
					mostraDataFinal();
				}else{
					super.keyPressed(e);
				}
			}
		});
		
	}
	
	private boolean pressF2(final int keyCode){
		return keyCode == KeyEvent.VK_F2;
	}

	private void mostraDataInicial(){
		// The picker is anchored to the field's parent, cast to JPanel. This works because the
		// fields are added directly to the grid panel.
		Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel)textDataInicial.getParent(), true);
	}
	private void mostraDataFinal(){
		Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel)textDataFinal.getParent(), true);
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == buttonDataInicial) {
			mostraDataInicial();  
		} else if (e.getSource() == buttonDataFinal) {
			mostraDataFinal();
		} else if (e.getSource() == buttonFilial) {
			buscaFilial();
		} else if (e.getSource() == buttonRequisicao) {
			buscaRequisicao();
		} else if (e.getSource() == buttonOK) {
			if (validaCampos()) {
				isOk = true;
				setVisible(false);
			}
		} else if (e.getSource() == buttonCancelar) {
			isOk = false;
			setVisible(false);
		}
	}

	/**
	 * Period mode is checked first. Each validation shows its own warning and moves focus to the
	 * field at fault.
	 */
	private boolean validaCampos() {
		if (checkBoxPeriodo.isSelected()) {
			return validaCamposPeriodo();
		} else if (checkBoxRequisicao.isSelected()) {
			return validaCamposRequisicao();
		} else {
			Funcoes.mensagem(this, "Nenhum filtro selecionado.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * Checks run in order: branch, then requisition, then the service lookup. Of the lookup's
	 * failures, only a SaoMarcosException stops the import here, and its message is shown to the
	 * user.
	 */
	private boolean validaCamposRequisicao() {
		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial deve ser informada.", JOptionPane.WARNING_MESSAGE);  
			ScreenUtil.requisitarFoco(textFilial);
			return false;
		} else if (Funcoes.textoVazio(textRequisicao.getText())) {
			Funcoes.mensagem(this, "Requisicao deve ser informada.", JOptionPane.WARNING_MESSAGE);  
			ScreenUtil.requisitarFoco(textRequisicao);
			return false;
		} else {
			try {
				requisicaoInvalida();
			} catch (SaoMarcosException e) {
				Funcoes.mensagem(this, e.getMessage(), JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Returns the negation of the service's answer, so true means buscaRequisicao returned false
	 * for this branch and requisition pair.
	 */
	private boolean requisicaoInvalida() throws SQLException, SaoMarcosException {
		ExameSaoMarcosService service = new ExameSaoMarcosService();
		return !service.buscaRequisicao(textFilial.getText(), textRequisicao.getText());
	}

	private boolean validaCamposPeriodo() {
		if (Funcoes.textoVazio(textDataInicial.getText())) {
			Funcoes.mensagem(this, "Data inicial deve ser informada.", JOptionPane.WARNING_MESSAGE);  
			ScreenUtil.requisitarFoco(textDataInicial);
			return false;
		} else if (Funcoes.textoVazio(textDataFinal.getText())) {
			Funcoes.mensagem(this, "Data final deve ser informada.", JOptionPane.WARNING_MESSAGE);  
			ScreenUtil.requisitarFoco(textDataFinal);
			return false;
		} else {
			// A negative value is reported as the end date being before the start date. Values up
			// to 31 pass; for example, an interval of 31 is accepted and 32 is rejected.
			final int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
			if (intervalo < 0) {
				Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", JOptionPane.WARNING_MESSAGE);  
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			} else if (intervalo > 31) {
				Funcoes.mensagem(this, "O período informado, excede a quantidade máxima de dias permitida pelo Laboratório São Marcos (31 dias).", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			}
		}
		return true;
	}

	/**
	 * The requisition search needs a branch first because it searches within that branch. If the
	 * search returns a row, its "req_codigo" fills the field, and focus moves to the requisition
	 * field either way.
	 */
	private void buscaRequisicao() {
		if (!Funcoes.textoVazio(textFilial)) {
			final Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), true, true, true);
			final boolean retorno = resultado != null;
			if (retorno) {
				textRequisicao.setText(resultado.get("req_codigo").toString());
			}
			ScreenUtil.requisitarFoco(textRequisicao);
		} else {
			Funcoes.mensagem(this, "Filial deve ser informada.", JOptionPane.WARNING_MESSAGE);  
			ScreenUtil.requisitarFoco(textFilial);
		}
	}
	
	private void buscaFilial() {
		// A null result, as when the search returns nothing, leaves the branch field unchanged;
		// otherwise "fil_codigo" fills it.
		final Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(), false);
		boolean retorno = false;
		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * These read the live component state, so they still give the user's choices after the dialog
	 * has been hidden.
	 */
	public boolean isPeriodo() {
		return checkBoxPeriodo.isSelected();
	}

	public boolean isRequisicao() {
		return checkBoxRequisicao.isSelected();
	}
	
	public boolean isOk() {
		return isOk;
	}

	/**
	 * Returns the field's current text, including the defaults set in montaTela if the user did
	 * not edit them.
	 */
	public String getDataInicial() {
		return textDataInicial.getText();
	}
	
	public String getDataFinal() {
		return textDataFinal.getText();
	}
	
	public String getFilial() {
		return textFilial.getText();
	}
	
	public String getRequisicao() {
		return textRequisicao.getText();
	}
}
