/*
 * Modal dialog that collects the filter for a webservice results import in one of three modes,
 * Periodo, Requisição or Lote, chosen by check boxes that item listeners keep mutually exclusive.
 * The constructors preload the dates from the stored local parameter filtroImportacaoDBWS, then
 * montaTela builds the layout and attaches the listeners. The OK button runs actionPerformed,
 * which validates the active mode and hides the dialog. The caller then calls isOk, which writes
 * the chosen dates back to that parameter as XML, and reads the selection through the getters and
 * the is...Selecionado methods.
 */
package evtevex.laboratorio.util.parsers.db2;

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

/**
 * Dialogo utilizado para solicitar o periodo da importação de resultados por
 * webservice.
 * 
 */
public class SolicitaPeriodo extends AbstractDialogoOKCancelar {

	// Componentes de interface do usuario
	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");

	private JLabel labelFilial = new JLabel("Cód. Filial:");
	private JLabel labelRequisicao = new JLabel("Cód. Requisição:");

	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);

	private TTextField textFilial = new TTextField(10, TTextField.TEXTO);
	private TTextField textRequisicao = new TTextField(10, TTextField.TEXTO);

	private JButton buttonDataInicial = ComponenteFactory
	        .novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory
	        .novoJButton(this, true);

	private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
	private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");
	private JCheckBox checkBoxLote = new JCheckBox("Lote: ");

	private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);

	/**
	 * Set only after the OK path passes validation; isOk() reports it and, when true, persists the
	 * dates.
	 */
	private boolean isOk = false;

	/**
	 * Dates loaded from the stored filter, null when none is stored. They are shown again when
	 * Periodo is re-selected and are overwritten by isOk() with any non-empty field values.
	 */
	private String dataInicial = null;
	private String dataFinal = null;

	/**
	 * Callers must pass a Dialog or a Frame: any other non-null object fails the Frame cast with
	 * ClassCastException.
	 */
	public static SolicitaPeriodo novaInstancia(Object pai) {
		if (pai instanceof Dialog)
			return new SolicitaPeriodo((Dialog) pai,
			        "Importação via Webservice");
		else
			return new SolicitaPeriodo((Frame) pai, "Importação via Webservice");
	}

	public SolicitaPeriodo(Dialog pai, String titulo) {
		super(pai, titulo);

		// The new start date is the previous run's saved dataFinal and the end date is today, so
		// consecutive imports continue where the last one stopped. With no stored filter both stay
		// null and the fields are left unset.
		String valor = ParametrosLocais
		        .getParametro("filtroImportacaoDBWS");

		if (!Funcoes.textoVazio(valor)) {
			dataInicial = StringUtil.getValor(valor, "dataFinal");
			dataFinal = Funcoes.formataData(new Date());
		}

		buttonOK.setText("Importar");

		montaTela();
	}

	public SolicitaPeriodo(Frame pai, String titulo) {
		super(pai, titulo);

		// Same preload as the Dialog constructor; the two differ only in the owner type passed to
		// the superclass.
		String valor = ParametrosLocais
		        .getParametro("filtroImportacaoDBWS");

		if (!Funcoes.textoVazio(valor)) {
			dataInicial = StringUtil.getValor(valor, "dataFinal");
			dataFinal = Funcoes.formataData(new Date());
		}

		buttonOK.setText("Importar");

		montaTela();
	}

	private void montaTela() {
		// Fixed, non-resizable and modal, so showing the dialog blocks the caller until OK or
		// cancel hides it.
		setSize(new Dimension(250, 290));
		setResizable(false);
		setModal(true);

		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());

		textDataInicial.setPreferredSize(new Dimension(100, 20));
		textDataInicial.setMinimumSize(new Dimension(100, 20));

		textDataFinal.setPreferredSize(new Dimension(100, 20));
		textDataFinal.setMinimumSize(new Dimension(100, 20));

		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));

		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));

		buttonRequisicao.setPreferredSize(new Dimension(20, 20));
		buttonRequisicao.setMinimumSize(new Dimension(20, 20));

		buttonFilial.setPreferredSize(new Dimension(20, 20));
		buttonFilial.setMinimumSize(new Dimension(20, 20));

		// Periodo is the starting mode, so only the date fields and their buttons start enabled.
		checkBoxPeriodo.setSelected(true);

		textFilial.setEnabled(false);
		textRequisicao.setEnabled(false);

		buttonFilial.setEnabled(false);
		buttonRequisicao.setEnabled(false);

		// Column 0 holds the three check boxes, column 1 the labels and text fields, and column 2
		// the picker buttons; each field sits one row below its label.
		JPanel panelInicial = new JPanel(new GridBagLayout());

		GridBagConstraints c1 = new GridBagConstraints();
		c1.gridx = 0;
		c1.gridy = 0;
		c1.insets = new Insets(1, 1, 0, 0);
		c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.SOUTHWEST;

		panelInicial.add(checkBoxPeriodo, c1);
		c1.gridx++;
		panelInicial.add(labelDataInicial, c1);

		c1.gridy++;

		// The fields are filled only when the stored filter supplied a value.
		if (!Funcoes.textoVazio(dataInicial))
			textDataInicial.setText(dataInicial);

		if (!Funcoes.textoVazio(dataFinal))
			textDataFinal.setText(dataFinal);

		panelInicial.add(textDataInicial, c1);
		c1.gridx++;
		panelInicial.add(buttonDataInicial, c1);

		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(labelDataFinal, c1);

		c1.gridy++;
		panelInicial.add(textDataFinal, c1);
		c1.gridx++;
		panelInicial.add(buttonDataFinal, c1);

		c1.gridy++;
		c1.gridx = 0;
		panelInicial.add(checkBoxRequisicao, c1);
		c1.gridx++;
		panelInicial.add(labelFilial, c1);

		c1.gridy++;
		panelInicial.add(textFilial, c1);
		c1.gridx++;
		panelInicial.add(buttonFilial, c1);

		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(labelRequisicao, c1);

		c1.gridy++;
		panelInicial.add(textRequisicao, c1);
		c1.gridx++;
		panelInicial.add(buttonRequisicao, c1);

		c1.gridx = 0;
		c1.gridy++;
		panelInicial.add(checkBoxLote, c1);
		
		c1.gridy++;
		c1.gridx = 0;
		
		
		
		// Placing the grid at NORTH of a panel that itself sits at WEST keeps it at its preferred
		// size in the top-left corner instead of stretched across the dialog.
		JPanel aux = new JPanel(new BorderLayout());
		
		aux.add(panelInicial, BorderLayout.NORTH);
		
		
		panel.add(aux, BorderLayout.WEST);

		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textDataInicial);

		// Listeners are attached after the initial setSelected(true), so that call fires no
		// handler.
		listener();
	}

	private void listener() {

		checkBoxPeriodo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events act, and the DESELECTED events raised by clearing the other
				// boxes are ignored, which stops the handlers from cascading. Unchecking the
				// current box by hand also fires only DESELECTED, so all three boxes can end up
				// cleared.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxRequisicao.isSelected())
						checkBoxRequisicao.setSelected(!checkBoxRequisicao
						        .isSelected());

					if (checkBoxLote.isSelected())
						checkBoxLote.setSelected(!checkBoxLote.isSelected());

					// Restores the preloaded dates and clears the Filial and Requisição text left
					// from another mode.
					textDataInicial.setText(dataInicial);
					textDataFinal.setText(dataFinal);

					textFilial.setText("");
					textRequisicao.setText("");

					textFilial.setEnabled(false);
					textRequisicao.setEnabled(false);

					buttonFilial.setEnabled(false);
					buttonRequisicao.setEnabled(false);

					textDataInicial.setEnabled(true);
					textDataFinal.setEnabled(true);

					buttonDataFinal.setEnabled(true);
					buttonDataInicial.setEnabled(true);
				}
			}
		});

		checkBoxRequisicao.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxPeriodo.isSelected())
						checkBoxPeriodo
						        .setSelected(!checkBoxPeriodo.isSelected());

					if (checkBoxLote.isSelected())
						checkBoxLote.setSelected(!checkBoxLote.isSelected());

					// Dates are cleared and locked while the Filial and Requisição inputs and
					// their lookup buttons are unlocked.
					textDataInicial.setText("");
					textDataFinal.setText("");

					textFilial.setEnabled(true);
					textRequisicao.setEnabled(true);

					buttonFilial.setEnabled(true);
					buttonRequisicao.setEnabled(true);

					textDataInicial.setEnabled(false);
					textDataFinal.setEnabled(false);

					buttonDataFinal.setEnabled(false);
					buttonDataInicial.setEnabled(false);
				}
			}
		});
		
		checkBoxLote.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkBoxPeriodo.isSelected())
						checkBoxPeriodo
						        .setSelected(!checkBoxPeriodo.isSelected());

					if (checkBoxRequisicao.isSelected())
						checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());

					// Lote takes no input, so every field is cleared and every input and button
					// disabled.
					textDataInicial.setText("");
					textDataFinal.setText("");
					
					textFilial.setText("");
					textRequisicao.setText("");
					
					
					textFilial.setEnabled(false);
					textRequisicao.setEnabled(false);

					buttonFilial.setEnabled(false);
					buttonRequisicao.setEnabled(false);

					textDataInicial.setEnabled(false);
					textDataFinal.setEnabled(false);

					buttonDataFinal.setEnabled(false);
					buttonDataInicial.setEnabled(false);
				}
			}
		});

		textFilial.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				// F2 opens the same lookup as the side button and returns without calling super.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaFilial();
					return;
				}

				super.keyPressed(e);
			}

		});

		textRequisicao.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
					return;
				}

				super.keyPressed(e);
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonDataInicial) {
			// The field's parent is panelInicial, a JPanel, so the cast holds; the date picker
			// gets the field, its button and that panel.
			Funcoes.mostraData(textDataInicial, buttonDataInicial,
			        (JPanel) textDataInicial.getParent(), true);
		} else if (e.getSource() == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal,
			        (JPanel) textDataFinal.getParent(), true);
		} else if (e.getSource() == buttonFilial) {
			buscaFilial();
		} else if (e.getSource() == buttonRequisicao) {
			buscaRequisicao();
		} else if (e.getSource() == buttonOK) {


			// Each mode is validated separately, and Lote or no mode at all skips straight to
			// acceptance. Each failure shows a warning, focuses the offending field and returns,
			// leaving the dialog open.
			if (isPeriodoSelecionado()) {
				if (Funcoes.textoVazio(textDataInicial.getText())) {
					Funcoes.mensagem(this, "Data inicial deve ser informada.",
					        Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataInicial);
					return;
				}

				if (Funcoes.textoVazio(textDataFinal.getText())) {
					Funcoes.mensagem(this, "Data final deve ser informada.",
					        Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataFinal);
					return;
				}

				// A negative count from diasPorPeriodo is reported as the end date before the
				// start. Counts above 10 are rejected, so 10 still passes and 11 fails.
				int intervalo = Funcoes.diasPorPeriodo(textDataInicial
				        .getText(), textDataFinal.getText());

				if (intervalo < 0) {
					Funcoes
					        .mensagem(this,
					                "A data final não pode ser menor que a data inicial.",
					                Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataFinal);
					return;
				}

	

				if (intervalo > 10) {
					Funcoes
					        .mensagem(this,
					                "A consulta de resultados deve ter um período máximo de "
					                        + "10 dias",
					                Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataInicial);
					return;
				}
			} else if (isRequisicaoSelecionado()) {
				if (Funcoes.textoVazio(textFilial.getText())) {
					Funcoes.mensagem(this, "Filial deve ser informada.",
					        Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textFilial);
					return;
				}

				if (Funcoes.textoVazio(textRequisicao.getText())) {
					Funcoes.mensagem(this, "Requisição deve ser informada.",
					        Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textRequisicao);
					return;
				}
			}

			// The dialog is hidden rather than disposed, so the caller can still read the fields
			// afterward.
			isOk = true;
			setVisible(false);
		} else
			super.actionPerformed(e);
	}

	private void buscaRequisicao() {
		Hashtable resultado;

		// The requisition lookup takes the Filial code, so a Filial must be entered first;
		// otherwise a warning is shown and focus moves to that field.
		if (!Funcoes.textoVazio(textFilial)) {
			resultado = Pesquisas.requisicao(Laboratorio.getInstancia(),
			        textFilial.getText(), true, false, false);

			// A null result leaves the field unchanged; otherwise the code is read from the
			// req_codigo key.
			if (resultado != null)
				textRequisicao.setText(resultado.get("req_codigo").toString());

			ScreenUtil.requisitarFoco(textRequisicao);
		} else {
			Funcoes.mensagem(this, "Filial deve ser informada.",
			        Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textFilial);
		}
	}

	private void buscaFilial() {
		Hashtable resultado;

		boolean retorno = false;

		// Fills the field from the fil_codigo key of the returned table; a null result keeps the
		// current text.
		resultado = Pesquisas.filial(Laboratorio.getInstancia(), false);

		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}

		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * Every call that returns true has a side effect. Non-empty date fields overwrite dataInicial
	 * and dataFinal, which are written under a filtro element into filtroImportacaoDBWS, saved and
	 * reloaded. In Requisição or Lote mode the date fields are blank, so the previously stored
	 * dates are written again unchanged.
	 */
	public boolean isOk() {
		if (isOk) {
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.abrir("filtro");

			if (!Funcoes.textoVazio(textDataInicial.getText()))
				dataInicial = textDataInicial.getText();

			if (!Funcoes.textoVazio(textDataFinal.getText()))
				dataFinal = textDataFinal.getText();

			xml.escrever("dataInicial", dataInicial);
			xml.escrever("dataFinal", dataFinal);

			try {
				xml.fechar("filtro");
			} catch (XMLStringBuilderException e) {
			}

			ParametrosLocais.setParametro("filtroImportacaoDBWS", xml
			        .toString());
			ParametrosLocais.salvaParametros();
			ParametrosLocais.carregaParametros();
		}

		return isOk;
	}

	/**
	 * The getters return the live field text, which switching modes clears: the dates are blank in
	 * Requisição and Lote modes.
	 */
	public String getDataInicial() {
		return textDataInicial.getText();
	}

	public String getDataFinal() {
		return textDataFinal.getText();
	}

	public boolean isPeriodoSelecionado() {
		return checkBoxPeriodo.isSelected();
	}

	public boolean isRequisicaoSelecionado() {
		return checkBoxRequisicao.isSelected();
	}

	public boolean isLoteSelecionado() {
		return checkBoxLote.isSelected();
	}
	
	public String getFiltroRequisicao() {
		return textRequisicao.getText();
	}

	public String getFiltroFilial() {
		return textFilial.getText();
	}

}
