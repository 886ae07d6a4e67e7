/*
 * Shows a modal dialog where the user picks what to import through the web service: either a
 * date/hour period or a single requisition identified by branch and requisition code, plus whether
 * reference values are requested. The constructors load a default period, build and lay out the
 * fields, and only then attach the listeners that keep the two filter modes mutually exclusive.
 * Pressing the OK button runs preenchimentoValido and, if it passes, hides the dialog. The caller
 * then calls isOk, which saves the chosen period as the default for the next opening. The getters
 * read the fields for the import itself.
 */
package evtevex.laboratorio.util.parsers.alvaro.resultado;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Pesquisas;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.parsers.rede.ws.ImportacaoResultadoRedeWSDao;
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
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class InformaPeriodoImportacaoAlvaro extends AbstractDialogoOKCancelar {

	private static final String TITULO = "Importação via Webservice";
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
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private TTextField textFilial = new TTextField(10, TTextField.INTEIRO);
	private TTextField textRequisicao = new TTextField(10, TTextField.INTEIRO);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	private TTextField textLote = new TTextField(20, TTextField.INTEIRO);
	private JCheckBox checkBoxPeriodo = new JCheckBox("Periodo: ");
	private JCheckBox checkBoxRequisicao = new JCheckBox("Requisição: ");
	private JCheckBox checkBoxValorReferencia = new JCheckBox("Solicitar valor de referência", true);
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
	private JButton buttonFilial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonRequisicao = ComponenteFactory.novoJButton(this, true);
	/**
	 * Set only by the OK button after validation passes; isOk reads it to decide whether to
	 * persist the filter.
	 */
	private boolean isOk = false;
	/**
	 * These four hold the period shown when the period filter is (re)enabled, and isOk overwrites
	 * them with the non-empty field values before saving them.
	 */
	private String dataInicial = null;
	private String dataFinal = null;
	private String horaInicial = null;
	private String horaFinal = null;
	private int codigoLabExterno;

	/**
	 * Nova instancia do dialogo
	 */
	public static InformaPeriodoImportacaoAlvaro novaInstancia(final Object pai, final int codigoLabExterno) {
		// Any parent that is not a Dialog, including null, goes to the Frame constructor; a
		// non-Frame object fails the cast with ClassCastException.
		if (pai instanceof Dialog) {
			return new InformaPeriodoImportacaoAlvaro((Dialog) pai, codigoLabExterno);
		}
		return new InformaPeriodoImportacaoAlvaro((Frame) pai, codigoLabExterno);
	}

	public InformaPeriodoImportacaoAlvaro(final Dialog pai, final int codigoLabExterno) {
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		setPeriodo();
		montaTela();
	}

	public InformaPeriodoImportacaoAlvaro(final Frame pai, final int codigoLabExterno) {
		super(pai, TITULO);
		this.codigoLabExterno = codigoLabExterno;
		setPeriodo();
		montaTela();
	}

	/**
	 * Periodo padrao: inicio a partir do ultimo filtro salvo, fim na data/hora do servidor
	 */
	private void setPeriodo() {
		// The saved parameter is an XML filter written by isOk; its end date/hour become the new
		// start, so each import resumes where the previous one stopped.
		String periodoFiltro = ParametrosLocais.getParametro("filtroImportacaoRedeWS");
		java.util.Date dataHoraServidor = Funcoes.getDataHoraServidor();
		// With no saved filter the start date and hour are empty strings, which
		// preenchimentoValido will reject until the user fills them.
		this.dataInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro, FILTRO_DATA_FINAL) : "";
		this.horaInicial = !Funcoes.textoVazio(periodoFiltro) ? StringUtil.getValor(periodoFiltro, FILTRO_HORA_FINAL) : "";
		// The end always defaults to the server's current date and time rather than the local
		// clock.
		this.dataFinal = Funcoes.formataData(dataHoraServidor);
		this.horaFinal = Funcoes.formataHora(dataHoraServidor, false);
	}

	/**
	 * monta a tela
	 */
	private void montaTela() {
		this.setSize(new java.awt.Dimension(370, 300));
		this.setResizable(false);
		this.setModal(true);
		// Sizes are fixed before layout so GridBagLayout uses them when computing cell sizes.
		definirTamanhoComponentes();
		// This selects the period box before listener() registers any handler, so no item event
		// runs for the initial state.
		desabilitarComponentes();
		this.buttonOK.setText("Importar");
		this.textDataInicial.setText(!Funcoes.textoVazio(dataInicial) ? dataInicial : "");
		this.textDataFinal.setText(!Funcoes.textoVazio(dataFinal) ? dataFinal : "");
		this.textHoraInicial.setText(!Funcoes.textoVazio(horaInicial) ? horaInicial : "");
		this.textHoraFinal.setText(!Funcoes.textoVazio(horaFinal) ? horaFinal : "");
		JPanel panel = this.getPanelCentral();
		panel.setLayout(new BorderLayout());
		JPanel panelInicial = posicionarComponentes();
		JPanel aux = new JPanel(new BorderLayout());
		aux.add(panelInicial, BorderLayout.NORTH);
		panel.add(aux, BorderLayout.WEST);
		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textDataInicial);
		// Listeners are attached last, after every field has its starting text.
		listener();
	}

	private void definirTamanhoComponentes() {
		int alturaPadrao = 20;
		int larguraText = 100;
		int larguraButton = 20;
		textDataInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textDataInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textHoraInicial.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textHoraInicial.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textDataFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textDataFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textHoraFinal.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textHoraFinal.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		textLote.setPreferredSize(new Dimension(larguraText, alturaPadrao));
		textLote.setMinimumSize(new Dimension(larguraText, alturaPadrao));
		buttonDataInicial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataInicial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataFinal.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonDataFinal.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
		buttonRequisicao.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonRequisicao.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
		buttonFilial.setPreferredSize(new Dimension(larguraButton, alturaPadrao));
		buttonFilial.setMinimumSize(new Dimension(larguraButton, alturaPadrao));
	}

	/**
	 * Realiza o posicionamento dos Componentes
	 *
	 * @return JPanel Panel Inicial
	 */
	private JPanel posicionarComponentes() {
		// Grid columns: 0 holds the two filter check boxes, 1 the labels and text fields, 2 the
		// picker buttons, and 4 the hour labels and fields with a 10-pixel left inset.
		JPanel panelInicial = new JPanel(new GridBagLayout());
		GridBagConstraints c1 = new GridBagConstraints();
		JPanel p;
		c1.gridx = 0;
		c1.gridy = 0;
		c1.insets = new Insets(1, 1, 0, 0);
		c1.fill = GridBagConstraints.BOTH;
		c1.anchor = GridBagConstraints.SOUTHWEST;
		panelInicial.add(checkBoxPeriodo, c1);
		c1.gridx++;
		panelInicial.add(labelDataInicial, c1);
		c1.insets = new Insets(0, 10, 0, 0);
		// From column 1, adding 3 lands the hour label in column 4, matching the hour field placed
		// at 2 + 2 below.
		c1.gridx += 3;
		panelInicial.add(labelHoraInicial, c1);
		c1.insets = new Insets(1, 1, 0, 0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(textDataInicial, c1);
		c1.gridx++;
		panelInicial.add(buttonDataInicial, c1);
		// Ligacao visual para horas.
		c1.insets = new Insets(0, 10, 0, 0);
		c1.gridx += 2;
		panelInicial.add(textHoraInicial, c1);
		c1.insets = new Insets(1, 1, 0, 0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(labelDataFinal, c1);
		c1.insets = new Insets(0, 10, 0, 0);
		c1.gridx += 3;
		panelInicial.add(labelHoraFinal, c1);
		c1.insets = new Insets(1, 1, 0, 0);
		c1.gridy++;
		c1.gridx = 1;
		panelInicial.add(textDataFinal, c1);
		c1.gridx++;
		panelInicial.add(buttonDataFinal, c1);
		// Ligacao visual para horas.
		c1.insets = new Insets(0, 10, 0, 0);
		c1.gridx += 2;
		panelInicial.add(textHoraFinal, c1);
		c1.insets = new Insets(1, 1, 0, 0);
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
		// The row counter advances here and again before the add, so the reference-value panel
		// sits on row 9 with row 8 left empty.
		c1.gridy++;
		p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 20));
		p.add(checkBoxValorReferencia);
		c1.anchor = GridBagConstraints.BASELINE;
		c1.gridwidth = 5;
		c1.gridx = 0;
		c1.gridy++;
		// The only cell with non-zero weights, so any extra dialog space goes to this last row and
		// the rows above stay packed at the top.
		c1.weightx = 1;
		c1.weighty = 1;
		c1.fill = GridBagConstraints.BOTH;
		panelInicial.add(p, c1);
		return panelInicial;
	}

	private void desabilitarComponentes() {
		textFilial.setEnabled(false);
		textRequisicao.setEnabled(false);
		buttonFilial.setEnabled(false);
		buttonRequisicao.setEnabled(false);
		textLote.setEnabled(false);
		checkBoxPeriodo.setSelected(true);
	}

	private void listener() {
		// Os filtros por periodo e por requisicao sao mutuamente exclusivos
		checkBoxPeriodo.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (checkBoxRequisicao.isSelected()) {
					// Since the branch only runs when the other box is selected, this clears it;
					// that fires a DESELECTED event, which the other listener ignores.
					checkBoxRequisicao.setSelected(!checkBoxRequisicao.isSelected());
				}
				habilitarDesabilitarComponentesDataHora(true);
				habilitarDesabilitarComponentesRequisicao(false);
				habilitarDesabilitarComponentesLote(false);
			}
		});
		checkBoxRequisicao.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (checkBoxPeriodo.isSelected()) {
					checkBoxPeriodo.setSelected(!checkBoxPeriodo.isSelected());
				}
				habilitarDesabilitarComponentesDataHora(false);
				habilitarDesabilitarComponentesRequisicao(true);
				habilitarDesabilitarComponentesLote(false);
			}
		});
		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// F2 opens the branch search instead of passing the key to the default handling.
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaFilial();
					return;
				}
				super.keyPressed(e);
			}
		});
		textRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
					return;
				}
				super.keyPressed(e);
			}
		});
	}

	private void habilitarDesabilitarComponentesDataHora(boolean habilitaComponentes) {
		// Re-enabling restores the values captured at construction (or by the last isOk), so edits
		// made before switching to requisition mode are lost; disabling blanks the fields so the
		// getters return empty strings.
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

	private void habilitarDesabilitarComponentesRequisicao(boolean habilitaComponentes) {
		// Text is cleared only when disabling, so enabling keeps whatever the fields already held.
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
	}

	/**
	 * Implementacao do actionPerformed
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		if (e.getSource() == this.buttonDataInicial) {
			// The text field's parent is passed as the panel for the date picker;
			// posicionarComponentes adds every field straight to a JPanel, so the cast holds.
			Funcoes.mostraData(this.textDataInicial, this.buttonDataInicial, (JPanel) this.textDataInicial.getParent(), true);
		} else if (e.getSource() == this.buttonDataFinal) {
			Funcoes.mostraData(this.textDataFinal, this.buttonDataFinal, (JPanel) this.textDataFinal.getParent(), true);
		} else if (e.getSource() == buttonFilial) {
			buscaFilial();
		} else if (e.getSource() == buttonRequisicao) {
			buscaRequisicao();
		} else if (e.getSource() == this.buttonOK) {
			// When validation fails the dialog stays open and isOk remains false; because the
			// dialog is modal, hiding it returns control to the code that showed it.
			if (preenchimentoValido()) {
				this.isOk = true;
				this.setVisible(false);
			}
		} else {
			// Every other source, such as the cancel button of the base dialog, is handled by the
			// superclass.
			super.actionPerformed(e);
		}
	}

	private boolean preenchimentoValido() {
		// Checks run in order and stop at the first failure, each showing a warning and moving
		// focus to the offending field.
		if (filtroPeriodoSelecionado()) {
			if (Funcoes.textoVazio(textDataInicial.getText())) {
				Funcoes.mensagem(this, "Data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
				return false;
			}
			if (Funcoes.textoVazio(textDataFinal.getText())) {
				Funcoes.mensagem(this, "Data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			}
			if (Funcoes.textoVazio(textHoraInicial.getText())) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Hora inicial não informada", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textHoraInicial);
				return false;
			}
			if (Funcoes.textoVazio(textHoraFinal.getText())) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Hora final não informada", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textHoraFinal);
				return false;
			}
			// A negative result is reported as an end date before the start. Any result above 7 is
			// rejected, so 7 passes and 8 fails. Hours are not part of this count.
			int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
			if (intervalo < 0) {
				Funcoes.mensagem(this, "A data final não pode ser menor que a data inicial.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
				return false;
			} else if (intervalo > 7) {
				Funcoes.mensagem(this, "O período informado, excede a quantidade máxima de dias permitida para a Importação " +
					"(7 dias)", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
				return false;
			}
		}
		// The database lookup runs only after both fields are filled, so empty input never reaches
		// the DAO.
		if (filtroRequisicaoSelecionado()) {
			ImportacaoResultadoRedeWSDao dao = new ImportacaoResultadoRedeWSDao();
			if (Funcoes.textoVazio(textFilial.getText())) {
				Funcoes.mensagem(this, "Filial deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textFilial);
				return false;
			}
			if (Funcoes.textoVazio(textRequisicao.getText())) {
				Funcoes.mensagem(this, "Requisição deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			}
			if (!dao.requisicaoValida(textFilial.getText(), textRequisicao.getText())) {
				Funcoes.mensagem(this, "Código da requisição não encontrado no sistema", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textRequisicao);
				return false;
			}
		}
		return true;
	}

	private void buscaRequisicao() {
		// A requisition search needs a branch first; without one the user is warned and focus goes
		// back to the branch field.
		if (!Funcoes.textoVazio(textFilial)) {
			Hashtable resultado = Pesquisas.requisicao(Laboratorio.getInstancia(), textFilial.getText(), true, false,
				false);
			// A null result leaves the current requisition code untouched; focus moves to the
			// requisition field either way.
			if (resultado != null) {
				textRequisicao.setText(resultado.get("req_codigo").toString());
			}
			ScreenUtil.requisitarFoco(textRequisicao);
			return;
		}
		Funcoes.mensagem(this, "Filial deve ser informada.", Funcoes.MENSAGEM_AVISO);
		ScreenUtil.requisitarFoco(textFilial);
	}

	private void buscaFilial() {
		// The chosen branch code comes from the "fil_codigo" key of the search result; null leaves
		// the field as it was.
		Hashtable resultado = Pesquisas.filial(Laboratorio.getInstancia(), false);
		boolean retorno = false;
		if (resultado != null) {
			textFilial.setText(resultado.get("fil_codigo").toString());
		}
		ScreenUtil.requisitarFoco(textFilial);
	}

	/**
	 * Ao confirmar, salva o periodo informado como filtro para a proxima importacao
	 */
	public boolean isOk() {
		// Each call made after a confirmed OK rewrites and saves the parameters again, so callers
		// should read it once.
		if (isOk) {
			XMLStringBuilder xml = new XMLStringBuilder();
			try {
				xml.abrir("filtro");
				// Blank fields do not overwrite the stored values. In requisition mode, where the
				// date fields were cleared, the previously stored period is saved again instead of
				// empty strings.
				if (!Funcoes.textoVazio(textDataInicial.getText())) {
					dataInicial = textDataInicial.getText();
				}
				if (!Funcoes.textoVazio(textDataFinal.getText())) {
					dataFinal = textDataFinal.getText();
				}
				if (!Funcoes.textoVazio(textHoraInicial.getText())) {
					horaInicial = textHoraInicial.getText();
				}
				if (!Funcoes.textoVazio(textHoraFinal.getText())) {
					horaFinal = textHoraFinal.getText();
				}
				xml.escrever(FILTRO_DATA_INICIAL, dataInicial);
				xml.escrever(FILTRO_DATA_FINAL, dataFinal);
				xml.escrever(FILTRO_HORA_INICIAL, horaInicial);
				xml.escrever(FILTRO_HORA_FINAL, horaFinal);
				xml.fechar("filtro");
			} catch (XMLStringBuilderException ex) {
			}
			// The XML built above is stored under the key setPeriodo reads. It is saved and then
			// reloaded so later reads see the persisted copy.
			ParametrosLocais.setParametro("filtroImportacaoRedeWS", xml.toString());
			ParametrosLocais.salvaParametros();
			ParametrosLocais.carregaParametros();
		}
		return isOk;
	}

	/**
	 * These getters read the text fields directly, not the stored period fields, so in requisition
	 * mode the date and hour getters return empty strings.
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
	 * The listeners make this and filtroPeriodoSelecionado exclusive when either box is checked,
	 * though both can be false if the user clears a box.
	 */
	public boolean filtroRequisicaoSelecionado() {
		return checkBoxRequisicao.isSelected();
	}

	public boolean filtroPeriodoSelecionado() {
		return checkBoxPeriodo.isSelected();
	}

	public int getCodigoLabExterno() {
		return codigoLabExterno;
	}

	public boolean isSolicitarValorReferencia() {
		return checkBoxValorReferencia.isSelected();
	}
}
