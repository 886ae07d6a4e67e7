/*
 * Shows a modal dialog that collects a date range and an optional MotivoRecoletaBean reason for
 * querying pending samples from the DB lab. Construction lays out the fields and fills the reason
 * combo from MotivoRecoletaService for the default branch. It then restores the last saved filters
 * from the user parameter and only afterwards attaches the checkbox listener. Pressing Consultar
 * checks both dates and the span, sets isOk and hides the dialog. The caller then reads isOk and
 * the getters, which read the live component values.
 */
package evtevex.laboratorio.util.parsers.db2;

import evtevex.comum.ParametrosUsuarios;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.model.bean.cadastro.exame.MotivoRecoletaBean;
import evtevex.service.cadastro.exame.MotivoRecoletaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Classe para abrir uma janela para consultar as amostras pendentes do laboratório de DB.
 */
public class ConsultarPendenciasDB extends AbstractDialogoOKCancelar {

	private JLabel labelDataInicial = new JLabel("Data Inicial:");
	private JLabel labelDataFinal = new JLabel("Data Final:");
	private JLabel labelMotivo = new JLabel("Motivo:");
	private TTextField textDataInicial = new TTextField(10, TTextField.DATA);
	private TTextField textDataFinal = new TTextField(10, TTextField.DATA);
	private JButton buttonDataInicial = ComponenteFactory.novoJButton(this, true);
	private JButton buttonDataFinal = ComponenteFactory.novoJButton(this, true);
	private JCheckBox checkMarcarRecoleta = new JCheckBox("Marcar exames com Recoleta");
	private JComboBox comboMotivos = new JComboBox();

	/**
	 * Key passed to ParametrosUsuarios.getValor when the previous filters are restored; the stored
	 * text is read for a consultarPendencias entry holding marcarRecoleta, dataFinal and
	 * codigoMotivoRecoleta values.
	 */
	public static final String PARAMETRO_IMPORTAR_RESULTADO_DB = "ImportarResultadosDB.consultarPendencias";

	/**
	 * Stays false unless the Consultar branch of actionPerformed passes every check, so a dialog
	 * closed any other way reports false.
	 */
	private boolean isOk = false;

	private String dataInicial = null;
	private String dataFinal = null;

	/**
	 * Picks the constructor by the runtime type of pai. A Dialog goes to the Dialog constructor;
	 * anything else, null included, is cast to Frame, and an owner that is neither type fails with
	 * ClassCastException.
	 */
	public static ConsultarPendenciasDB novaInstancia(Object pai) {
		if (pai instanceof Dialog) {
			return new ConsultarPendenciasDB((Dialog) pai, "Consultar amostras pendentes");
		} else {
			return new ConsultarPendenciasDB((Frame) pai, "Consultar amostras pendentes");
		} // else
	} // novaInstancia

	public ConsultarPendenciasDB(Dialog pai, String titulo) {
		super(pai, titulo);
		// Relabels the inherited OK button before montaTela runs; actionPerformed still recognises
		// it by identity as buttonOK.
		buttonOK.setText("Consultar");

		montaTela();
	} // ConsultarPendenciasDB

	public ConsultarPendenciasDB(Frame pai, String titulo) {
		super(pai, titulo);
		buttonOK.setText("Consultar");

		montaTela();
	} // ConsultarPendenciasDB

	/**
	 * Constrói a tela.
	 */
	private void montaTela() {
		textDataInicial.setPreferredSize(new Dimension(100, 20));
		textDataInicial.setMinimumSize(new Dimension(100, 20));
		textDataFinal.setPreferredSize(new Dimension(100, 20));
		textDataFinal.setMinimumSize(new Dimension(100, 20));
		buttonDataInicial.setPreferredSize(new Dimension(20, 20));
		buttonDataInicial.setMinimumSize(new Dimension(20, 20));
		buttonDataFinal.setPreferredSize(new Dimension(20, 20));
		buttonDataFinal.setMinimumSize(new Dimension(20, 20));
		// The reason combo starts disabled and is enabled only by a restored marcarRecoleta flag
		// or by the checkbox listener.
		comboMotivos.setEnabled(false);
		comboMotivos.setMinimumSize(new Dimension(180, 20));

		setSize(new Dimension(355, 250));
		setResizable(false);
		setModal(true);

		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());

		JPanel panelInicial = new JPanel(new GridBagLayout());
		JPanel panelGridBag = ComponenteFactory.novoJPanel(new GridBagLayout(), new TitledBorder(" "));
		panelGridBag.setPreferredSize(new Dimension(340, 90));

		// c1 places the date widgets in a two-column grid. Labels and text fields sit in column 0
		// on alternating rows, and each picker button sits in column 1 beside its field.
		GridBagConstraints c1 = new GridBagConstraints();
		c1.anchor = GridBagConstraints.SOUTHWEST;
		c1.fill = GridBagConstraints.NONE;
		c1.insets = new Insets(1, 10, 0, 0);
		c1.gridx = 0;
		c1.gridy = 0;

		// cons stacks the checkbox, the reason label and the combo down column 0 of the titled
		// panel, with the combo stretched only horizontally.
		GridBagConstraints cons = new GridBagConstraints();
		cons.fill = GridBagConstraints.BOTH;
		cons.insets = new Insets(1, 1, 1, 1);
		cons.gridx = 0;
		cons.gridy = 0;
		cons.weightx = 0.5;
		cons.weighty = 0.5;

		panelInicial.add(labelDataInicial, c1);
		c1.gridy++;
		panelInicial.add(textDataInicial, c1);
		c1.gridx++;
		c1.insets = new Insets(0, 1, 0, 0);
		panelInicial.add(buttonDataInicial, c1);

		c1.gridy++;
		c1.gridx = 0;
		c1.insets = new Insets(1, 10, 0, 0);
		panelInicial.add(labelDataFinal, c1);
		c1.gridy++;
		panelInicial.add(textDataFinal, c1);
		c1.insets = new Insets(0, 1, 0, 0);
		c1.gridx++;
		panelInicial.add(buttonDataFinal, c1);

		panelGridBag.add(checkMarcarRecoleta, cons);
		cons.gridy++;
		panelGridBag.add(labelMotivo,cons);
		cons.gridy++;
		cons.fill = GridBagConstraints.HORIZONTAL;
		panelGridBag.add(comboMotivos, cons);

		// Starts as an empty set, so if loading throws, preencherFiltrosComValorAnterior still
		// receives a non-null set and finds no saved reason to match.
		Set motivos = new HashSet();
		try {
			MotivoRecoletaService service = new MotivoRecoletaService();
			// Only reasons whose fil_codigo equals Variaveis.filialPadrao are loaded.
			motivos = service.load(" where fil_codigo = "+ Variaveis.filialPadrao);
			List<MotivoRecoletaBean> listaMotivoRecoleta = new ArrayList<MotivoRecoletaBean>(motivos);

			// Orders the reasons by String.compareTo on their toString text; a pair that is not
			// two MotivoRecoletaBean objects compares as equal.
			Collections.sort(listaMotivoRecoleta, new Comparator() {
				public int compare(Object o1, Object o2) {
					if (o1 instanceof MotivoRecoletaBean && o2 instanceof MotivoRecoletaBean) {
						return o1.toString().compareTo((o2.toString()));
					} // if
					return 0;
				}// compare
			});

			for(Iterator i = listaMotivoRecoleta.iterator(); i.hasNext();) {
				MotivoRecoletaBean motivo = (MotivoRecoletaBean) i.next();
				comboMotivos.addItem(motivo);
			}// for
		} catch (Exception e) {
			// A load failure is reported to the user, and the dialog still opens with an empty
			// reason list.
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(),"SolicitarMotivoRecoleta");
		}// catch

		JPanel aux = new JPanel(new BorderLayout());
		aux.add(panelInicial, BorderLayout.WEST);
		aux.add(panelGridBag, BorderLayout.SOUTH);
		panel.add(aux, BorderLayout.WEST);

		// Runs after the combo is filled, so a saved reason code can be matched against the loaded
		// beans. It also runs before listener(), so its checkbox change fires no item listener,
		// which is why it sets the combo's enabled state itself.
		preencherFiltrosComValorAnterior(motivos);

		ScreenUtil.centralizar(this);
		ScreenUtil.requisitarFoco(textDataInicial);

		listener();
	} // montaTela

	/**
	 * When the saved filter text is not empty, restores the checkbox from marcarRecoleta. If that
	 * flag is true and a reason code is stored, it scans the loaded set for the bean whose code
	 * equals the parsed integer and selects it.
	 */
	private void preencherFiltrosComValorAnterior(Set<MotivoRecoletaBean> motivos) {
		String str = StringUtil.getValor(ParametrosUsuarios.getValor(PARAMETRO_IMPORTAR_RESULTADO_DB), "consultarPendencias");
		if (!Funcoes.textoVazio(str)) {
			checkMarcarRecoleta.setSelected(StringUtil.getBoolean(str, "marcarRecoleta"));
			dataFinal = StringUtil.getValor(str,"dataFinal");
			String codMotivoRecoleta = StringUtil.getValor(str,"codigoMotivoRecoleta");
			if (StringUtil.getBoolean(str, "marcarRecoleta") && !Funcoes.textoVazio(codMotivoRecoleta)) {
				MotivoRecoletaBean motivo = new MotivoRecoletaBean();
				for (MotivoRecoletaBean mtvo : motivos ) {
					if (mtvo.getCodigo().equals(Integer.valueOf(codMotivoRecoleta))) {
						motivo = mtvo;
						break;
					}// if
				}// for
				comboMotivos.setSelectedItem(motivo);
			}// if
			textDataInicial.setText(Funcoes.textoVazio(dataFinal) ? "" : dataFinal);
			comboMotivos.setEnabled(checkMarcarRecoleta.isSelected());
		} // if
	} // preencherFiltrosComValorAnterior

	/**
	 * Ties the combo's enabled state to the checkbox: a SELECTED event enables it and a DESELECTED
	 * event disables it, so the combo can be used only while the box is checked.
	 */
	private void listener() {
		checkMarcarRecoleta.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					if (checkMarcarRecoleta.isSelected()) {
						comboMotivos.setEnabled(true);
					} // if
				} else {
					comboMotivos.setEnabled(false);
				} // else
			} // itemStateChanged
		});// addItemListener
	} // listener

	/**
	 * Ação do usuário
	 *
	 * @param e
	 *            evento disparado
	 */
	public void actionPerformed(ActionEvent e) {
		// Each date button opens the Funcoes.mostraData picker for its own text field, anchored to
		// that field's parent panel.
		if (e.getSource() == buttonDataInicial) {
			Funcoes.mostraData(textDataInicial, buttonDataInicial, (JPanel) textDataInicial.getParent(), true);
		} else if (e.getSource() == buttonDataFinal) {
			Funcoes.mostraData(textDataFinal, buttonDataFinal, (JPanel) textDataFinal.getParent(), true);
		} else if (e.getSource() == buttonOK) {
			// The checks run in order: start date, end date, then span. Each failure shows a
			// warning, moves focus to the field to correct and returns, leaving isOk false and the
			// dialog open.
			if (Funcoes.textoVazio(textDataInicial.getText())) {
				Funcoes.mensagem(this, "Data inicial deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataInicial);
				return;
			} else if (Funcoes.textoVazio(textDataFinal.getText())) {
				Funcoes.mensagem(this, "Data final deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textDataFinal);
				return;
			} else {
				// The Funcoes.diasPorPeriodo result must lie between 0 and 7 inclusive. For
				// example, 7 passes, 8 is refused by the next check and -1 by this one.
				int intervalo = Funcoes.diasPorPeriodo(textDataInicial.getText(), textDataFinal.getText());
				if (intervalo < 0) {
					Funcoes.mensagem(this, "Data final não pode ser inferior a data inicial.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataInicial);
					return;
				} // if
				if (intervalo > 7) {
					Funcoes.mensagem(this, "Informe um período que compreenda no máximo 7 dias", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textDataFinal);
					return;
				} // if
			} // else
			// Hiding the modal dialog ends the caller's blocking setVisible(true) call, after
			// which the caller reads isOk and the getters.
			isOk = true;
			setVisible(false);
		} else {
			super.actionPerformed(e);
		} // else
	} // actionPerformed

	public boolean isOk() {
		return isOk;
	} // isOk

	/**
	 * Returns the field text as typed, not a parsed date; it is certain to be non-empty only after
	 * a successful Consultar.
	 */
	public String getDataInicial() {
		return textDataInicial.getText();
	} // getDataInicial

	public String getDataFinal() {
		return textDataFinal.getText();
	} // getDataFinal

	public boolean getCheckMarcarRecoleta() {
		return checkMarcarRecoleta.isSelected();
	} // getCheckMarcarRecoleta

	/**
	 * Returns the combo selection regardless of the checkbox state; when no reasons were loaded
	 * the selection is null.
	 */
	public MotivoRecoletaBean getComboMotivos() {
		return (MotivoRecoletaBean) comboMotivos.getSelectedItem();
	} // getComboMotivos

} // ConsultarPendenciasDB
