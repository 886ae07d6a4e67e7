/*
 * Modal dialog for WhatsApp settings: the caller fills it through the setters, shows it, and reads
 * the values back through the getters when ok() is true. Each message kind has a check box that
 * enables its text field and "..." button. The button opens ConfiguradorModeloWhatsApp with a
 * fixed template text and the current JSON. A confirmed result replaces the stored frase field,
 * while the text field only shows a confirmation. The reminder row instead edits a list of per-day
 * entries through DialogoFraseDiasAgendamentoWhatsApp and shows the chosen days. OK runs
 * validaCampos and hides the dialog only if validation passes; Cancel hides it with ok false.
 */
package evtevex.laboratorio.cadastro.configurador.whatsapp;

import evtevex.laboratorio.cadastro.ConfiguradorDadosSMS;
import evtevex.laboratorio.cadastro.configurador.DiaTituloFraseDTO;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modal dialog that edits the WhatsApp settings of the filial: which messages are sent, the
 * fields of each message template (kept as TemplateDTO JSON), the financial-summary phones and
 * the sending hours. Same layout and rules as ConfiguradorDadosSMS.
 */
public class ConfiguradorWhatsapp extends JDialog implements ActionListener {

	/**
	 * Text passed to every template "..." button when it is created.
	 */
	private static final String FRASE_BOTAO_CONFIGURACAO = "Selecione os campos que serão apresentados na mensagem";
	/**
	 * Pattern used when writing hours into the fields, e.g. a time of five past two in the
	 * afternoon becomes 14:05.
	 */
	private static final String FORMATO_HORA = "HH:mm";
	/**
	 * Shown in a message field instead of the JSON whenever a non-empty template is stored.
	 */
	private static final String MENSAGEM_CONFIGURADA_COM_SUCESSO = "Mensagem configurada com sucesso!";

	/**
	 * Field names offered in the template editor; the same ones as the SMS messages.
	 */
	public static final String[] CAMPOS_DISPONIVEIS = ConfiguradorDadosSMS.camposDisponiveis;

	/**
	 * Texts of the message templates, with the positional fields {{1}}, {{2}}... that
	 * ConfiguradorModeloWhatsApp asks the user to fill.
	 */
	private static final MensagemWhatsAppDTO MODELO_ANIVERSARIO = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, a equipe {{2}} deseja a você um feliz aniversário!", "", "");
	private static final MensagemWhatsAppDTO MODELO_RESULTADO = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, os resultados dos seus exames da requisição {{2}} estão prontos.", "", "{{1}}");
	private static final MensagemWhatsAppDTO MODELO_SENHA_WEB = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, para consultar seus resultados acesse com o código {{2}} e a senha {{3}}.", "", "{{1}}");
	private static final MensagemWhatsAppDTO MODELO_RECOLETA = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, é necessária uma nova coleta de material para a requisição {{2}}. Entre em contato conosco.", "", "");
	private static final MensagemWhatsAppDTO MODELO_REQUISICAO = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, sua requisição {{2}} foi registrada em {{3}}. Previsão de entrega: {{4}}.", "", "");
	private static final MensagemWhatsAppDTO MODELO_AGENDAMENTO = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, seu agendamento foi registrado para {{2}}.", "", "");
	private static final MensagemWhatsAppDTO MODELO_AVISO_AGENDAMENTO = new MensagemWhatsAppDTO("{{1}}",
			"Olá {{1}}, lembramos do seu agendamento em {{2}}.", "", "");

	/**
	 * Null layout sized for the fixed 710x500 dialog, as in ConfiguradorDadosSMS.
	 */
	private JPanel panelCentral = new JPanel(null);
	/**
	 * Buttons are right-aligned in the bottom strip, in the order OK then Cancel.
	 */
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton buttonSalvar = ComponenteFactory.novoJButton("OK", 'O', this, null, null);
	private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

	/**
	 * Template JSON strings kept apart from the UI; the fields only show a confirmation, so these
	 * values are what the getters return.
	 */
	private String fraseAniversario;
	private String fraseRequisicao;
	private String fraseRecoleta;
	private String fraseSenhaWeb;
	private String fraseResultado;
	private String fraseAgendamento;

	private JCheckBox checkAniversario = ComponenteFactory.novoJCheckBox("Enviar WhatsApp de aniversário", this);
	private TTextField txtFraseAniversario = new TTextField();
	private JButton buttonCamposAniversario = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkResultados = ComponenteFactory.novoJCheckBox("Enviar WhatsApp de aviso resultados prontos", this);
	private JCheckBox checkAgruparMultiguia = ComponenteFactory.novoJCheckBox("Agrupar requisições multiguias", 'A', this);
	private TTextField txtFraseResultado = new TTextField();
	private JButton buttonCamposResultado = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkSenhaWeb = ComponenteFactory.novoJCheckBox("Enviar WhatsApp com a senha web", this);
	private TTextField txtFraseSenhaWeb = new TTextField();
	private JButton buttonCamposSenhaWeb = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkRecoleta = ComponenteFactory.novoJCheckBox("Enviar WhatsApp com aviso de recoleta de material", this);
	private TTextField txtFraseRecoleta = new TTextField();
	private JButton buttonCamposRecoleta = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkResumoFinanceiro = ComponenteFactory.novoJCheckBox("Enviar WhatsApp de resumo financeiro", this);
	private TTextField textFonesResumoFinanceiro = new TTextField();
	private JButton buttonFonesResumoFinanceiro = ComponenteFactory.novoJButton("...", this, "Configure os telefones que podem receber mensagens de resumo financeiro");

	private JCheckBox checkRequisicao = ComponenteFactory.novoJCheckBox("Enviar WhatsApp de requisição", this);
	private TTextField textFraseRequisicao = new TTextField();
	private JButton buttonCamposRequisicao = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkAgendamento = ComponenteFactory.novoJCheckBox("Enviar WhatsApp do agendamento", this);
	private TTextField textFraseAgendamento = new TTextField();
	private JButton buttonCamposAgendamento = ComponenteFactory.novoJButton("...", this, FRASE_BOTAO_CONFIGURACAO);

	private JCheckBox checkAvisoAgendamento = ComponenteFactory.novoJCheckBox("Enviar WhatsApp de aviso de agendamento", this);
	private TTextField textFraseAvisoAgendamento = new TTextField();
	/**
	 * Unlike the other "..." buttons, this one gets no text argument and opens the per-day dialog.
	 */
	private JButton buttonAvisoAgendamento = ComponenteFactory.novoJButton("...", this);

	/**
	 * Five-character hour fields using TTextField's HORA mode; their Date values go through
	 * getHora and setHora.
	 */
	private TTextField textHoraEnviarResumo = new TTextField(5, TTextField.HORA);
	private TTextField textHoraInicial = new TTextField(5, TTextField.HORA);
	private TTextField textHoraFinal = new TTextField(5, TTextField.HORA);
	private TTextField textHoraEnvioAniversario = new TTextField(5, TTextField.HORA);
	private TTextField textHoraEnvioAgendamento = new TTextField(5, TTextField.HORA);

	/**
	 * Written only by the OK and Cancel buttons and read through ok().
	 */
	private boolean ok = false;
	/**
	 * Only stored and returned; nothing in this dialog reads it.
	 */
	private String filial = "";
	/**
	 * Kept non-null by setFrasesWhatsappDiasAgendamento, which turns null into an empty list.
	 */
	private List<DiaTituloFraseDTO> frasesWhatsappDiasAgendamento = new ArrayList<>();

	public ConfiguradorWhatsapp(Frame owner) {
		super(owner, "Dados WhatsApp");
		montaTela();
	}

	private void montaTela() {
		this.setLayout(new BorderLayout());
		// Fixed size that matches the absolute bounds placed on the null-layout panel.
		this.setSize(710, 500);
		this.setLocationRelativeTo(this.getParent());
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel hides
		// it.
		this.setModal(true);
		this.setResizable(false);
		this.add(panelCentral, BorderLayout.CENTER);
		this.add(panelBotoes, BorderLayout.SOUTH);

		panelBotoes.add(buttonSalvar);
		panelBotoes.add(buttonCancelar);

		// Rows are 40 pixels apart: the check box sits at y, and the field and button sit 18
		// pixels lower. For example, the second row has its box at 52 and its field at 70.
		linha(checkAniversario, null, txtFraseAniversario, buttonCamposAniversario, 12);
		linha(checkResultados, checkAgruparMultiguia, txtFraseResultado, buttonCamposResultado, 52);
		linha(checkSenhaWeb, null, txtFraseSenhaWeb, buttonCamposSenhaWeb, 92);
		linha(checkRecoleta, null, txtFraseRecoleta, buttonCamposRecoleta, 132);
		linha(checkResumoFinanceiro, null, textFonesResumoFinanceiro, buttonFonesResumoFinanceiro, 172);
		linha(checkRequisicao, null, textFraseRequisicao, buttonCamposRequisicao, 212);
		linha(checkAgendamento, null, textFraseAgendamento, buttonCamposAgendamento, 252);
		linha(checkAvisoAgendamento, null, textFraseAvisoAgendamento, buttonAvisoAgendamento, 292);

		// The template texts are edited only through their "..." dialogs, so the fields only show
		// the confirmation or the configured days.
		txtFraseAniversario.setEditable(false);
		txtFraseResultado.setEditable(false);
		txtFraseSenhaWeb.setEditable(false);
		txtFraseRecoleta.setEditable(false);
		textFraseRequisicao.setEditable(false);
		textFraseAgendamento.setEditable(false);
		textFraseAvisoAgendamento.setEditable(false);
		// The phone list is also changed only through its own dialog.
		textFonesResumoFinanceiro.setEditable(false);

		// Hour rows are 22 pixels apart below the last message row, whose field ends at 330.
		hora("Horário para enviar WhatsApp de agendamento:", textHoraEnvioAgendamento, 5, 334);
		hora("Horário para gerar o resumo financeiro:", textHoraEnviarResumo, 5, 356);
		hora("Horário para enviar WhatsApp de aniversário:", textHoraEnvioAniversario, 5, 378);
		JLabel lab = new JLabel("Hora inicial:");
		lab.setBounds(new Rectangle(5, 400, 90, 20));
		panelCentral.add(lab);
		textHoraInicial.setBounds(82, 400, 70, 20);
		panelCentral.add(textHoraInicial);
		JLabel lab2 = new JLabel("Hora final:");
		lab2.setBounds(new Rectangle(187, 400, 80, 20));
		panelCentral.add(lab2);
		textHoraFinal.setBounds(280, 400, 70, 20);
		panelCentral.add(textHoraFinal);

		// Starts with every kind switched off, so each row's enabled state matches its unchecked
		// box; callers switch kinds on afterwards through the setters.
		setAniversario(false);
		setResultado(false);
		setSenhaWeb(false);
		setRecoleta(false);
		setResumoFinanceiro(false);
		setRequisicao(false);
		setAgendamento(false);
		setAvisoAgendamento(false);
	}

	/**
	 * Places one message row: the main box, an optional second box at x 365, and below them a
	 * 652-pixel field with a 20-pixel button at x 660.
	 */
	private void linha(JCheckBox check, JCheckBox check2, TTextField text, JButton button, int y) {
		check.setBounds(new Rectangle(5, y, 360, 15));
		panelCentral.add(check);
		if (check2 != null) {
			check2.setBounds(new Rectangle(365, y, 300, 15));
			panelCentral.add(check2);
		}
		text.setBounds(new Rectangle(8, y + 18, 652, 20));
		panelCentral.add(text);
		button.setBounds(new Rectangle(660, y + 18, 20, 20));
		// Tab moves between the fields and skips the "..." buttons.
		button.setFocusable(false);
		panelCentral.add(button);
	}

	/**
	 * The label is 275 pixels wide and the field always sits at x 280, so all hour fields line up
	 * whatever x the label gets.
	 */
	private void hora(String titulo, TTextField text, int x, int y) {
		JLabel label = new JLabel(titulo);
		label.setBounds(new Rectangle(x, y, 275, 20));
		panelCentral.add(label);
		text.setBounds(280, y, 70, 20);
		panelCentral.add(text);
	}

	/**
	 * Opens the template editor; returns the new TemplateDTO JSON, or null when cancelled.
	 */
	private String configurarModelo(MensagemWhatsAppDTO modelo, String json) {
		// The result is read right after setVisible returns.
		ConfiguradorModeloWhatsApp configurador = ConfiguradorModeloWhatsApp.novaInstancia(this, modelo, json);
		configurador.setVisible(true);
		// A cancelled editor, or one that gives no template, yields null, so the caller keeps the
		// previous JSON.
		if (configurador.getOK() && configurador.getTemplate() != null) {
			return configurador.getTemplate().toString();
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		String json;
		// Cancel does not undo edits already made to the fields; only ok tells the caller to
		// ignore them.
		if (o == buttonCancelar) {
			ok = false;
			this.setVisible(false);
		} else if (o == buttonSalvar) {
			// When validation fails the dialog stays visible, and the failing check has already
			// warned and, for most checks, focused the field.
			ok = validaCampos();
			this.setVisible(!ok);
		} else if (o == buttonCamposAniversario) {
			// A null result leaves the stored JSON and the displayed text unchanged; the same
			// pattern holds for each template button below.
			if ((json = configurarModelo(MODELO_ANIVERSARIO, fraseAniversario)) != null) {
				setFraseAniversario(json);
			}
		} else if (o == buttonCamposResultado) {
			if ((json = configurarModelo(MODELO_RESULTADO, fraseResultado)) != null) {
				setFraseResultados(json);
			}
		} else if (o == buttonCamposSenhaWeb) {
			if ((json = configurarModelo(MODELO_SENHA_WEB, fraseSenhaWeb)) != null) {
				setFraseSenhaWeb(json);
			}
		} else if (o == buttonCamposRecoleta) {
			if ((json = configurarModelo(MODELO_RECOLETA, fraseRecoleta)) != null) {
				setFraseRecoleta(json);
			}
		} else if (o == buttonCamposRequisicao) {
			if ((json = configurarModelo(MODELO_REQUISICAO, fraseRequisicao)) != null) {
				setFraseRequisicao(json);
			}
		} else if (o == buttonCamposAgendamento) {
			if ((json = configurarModelo(MODELO_AGENDAMENTO, fraseAgendamento)) != null) {
				setFraseAgendamento(json);
			}
		} else if (o == buttonAvisoAgendamento) {
			configuraAvisos();
		} else if (o == buttonFonesResumoFinanceiro) {
			// novaInstancia may return null, and then nothing happens.
			TelefonesResumo fo = TelefonesResumo.novaInstancia(this);
			if (fo != null) {
				fo.setTelefones(textFonesResumoFinanceiro.getText());
				fo.setVisible(true);
				if (fo.getOK()) {
					// The phones live only in the text field; getFonesResumoFinanceiro reads them
					// back from there.
					textFonesResumoFinanceiro.setText(fo.getTelefones());
				}
			}
		} else if (o == checkAniversario) {
			// The click has already toggled the box; the setter applies that state to the row's
			// field, button and any hour field.
			setAniversario(checkAniversario.isSelected());
		} else if (o == checkResultados) {
			setResultado(checkResultados.isSelected());
		} else if (o == checkSenhaWeb) {
			setSenhaWeb(checkSenhaWeb.isSelected());
		} else if (o == checkRecoleta) {
			setRecoleta(checkRecoleta.isSelected());
		} else if (o == checkRequisicao) {
			setRequisicao(checkRequisicao.isSelected());
		} else if (o == checkResumoFinanceiro) {
			setResumoFinanceiro(checkResumoFinanceiro.isSelected());
		} else if (o == checkAgendamento) {
			setAgendamento(checkAgendamento.isSelected());
		} else if (o == checkAvisoAgendamento) {
			setAvisoAgendamento(checkAvisoAgendamento.isSelected());
		}
	}

	/**
	 * On OK both the per-day templates and the displayed days are replaced.
	 */
	private void configuraAvisos() {
		DialogoFraseDiasAgendamentoWhatsApp dialogo = DialogoFraseDiasAgendamentoWhatsApp.novaInstancia(this, MODELO_AVISO_AGENDAMENTO);
		// Existing entries are passed in, and the first entry's frase is given as the reminder
		// message.
		if (frasesWhatsappDiasAgendamento != null && !frasesWhatsappDiasAgendamento.isEmpty()) {
			dialogo.setDias(frasesWhatsappDiasAgendamento);
			dialogo.setMensagemAvisoDias(frasesWhatsappDiasAgendamento.get(0).getFrase());
		}
		dialogo.setVisible(true);
		if (dialogo.getOK()) {
			// The dialog's list replaces the stored one; a null list becomes empty.
			setFrasesWhatsappDiasAgendamento(dialogo.getDias());
			List<Integer> dias = new ArrayList<>();
			for (DiaTituloFraseDTO d : frasesWhatsappDiasAgendamento) {
				dias.add(d.getDia());
			}
			// Days are sorted only for display. For example, 7, 1, 3 becomes "1; 3; 7; ", while
			// the stored list keeps the dialog's order.
			Collections.sort(dias);
			setTextAvisoWhatsAppAgendamento(dias);
		}
	}

	/**
	 * Stops at the first failure with a warning; true only if every check passes.
	 */
	private boolean validaCampos() {
		// Checked in screen order; || stops at the first missing template, so only that one is
		// reported.
		if (!validaFrase(checkAniversario, txtFraseAniversario, "aniversário")
				|| !validaFrase(checkResultados, txtFraseResultado, "resultados")
				|| !validaFrase(checkSenhaWeb, txtFraseSenhaWeb, "senha web")
				|| !validaFrase(checkRecoleta, txtFraseRecoleta, "recoleta")
				|| !validaFrase(checkRequisicao, textFraseRequisicao, "requisição")
				|| !validaFrase(checkAgendamento, textFraseAgendamento, "agendamento")) {
			return false;
		}
		// An active financial summary needs at least one phone, judged by the field text.
		if (checkResumoFinanceiro.isSelected() && Funcoes.textoVazio(textFonesResumoFinanceiro.getText())) {
			Funcoes.mensagem(this, "Nenhum telefone para enviar a mensagem de resumo financeiro foi informado.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Runs before the range check, which compares only hours that all pass verificaHora, so an
		// empty start or end hour skips that check.
		if (checkResumoFinanceiro.isSelected() && !validaHora(textHoraEnviarResumo, "Hora para enviar resumo financeiro incorreta.")) {
			return false;
		}
		// Inclusive bounds: with 08:00 to 18:00, both ends pass.
		if (checkResumoFinanceiro.isSelected() && Funcoes.verificaHora(textHoraEnviarResumo.getText()) && Funcoes.verificaHora(textHoraInicial.getText())
				&& Funcoes.verificaHora(textHoraFinal.getText())
				&& (Funcoes.comparaHora(textHoraEnviarResumo.getText(), textHoraInicial.getText()) < 0
						|| Funcoes.comparaHora(textHoraEnviarResumo.getText(), textHoraFinal.getText()) > 0)) {
			Funcoes.mensagem(this, "A hora informada para gerar o resumo financeiro esta fora do intervalo de horário para enviar WhatsApp.", JOptionPane.WARNING_MESSAGE);
			textHoraEnviarResumo.selectAll();
			textHoraEnviarResumo.grabFocus();
			return false;
		}
		// These four hours are checked whether or not their message kinds are on, but an empty
		// value always passes.
		if (!validaHora(textHoraInicial, "Hora inicial incorreta.") || !validaHora(textHoraFinal, "Hora final incorreta.")
				|| !validaHora(textHoraEnvioAniversario, "Hora para envio de WhatsApp de aniversário incorreta.")
				|| !validaHora(textHoraEnvioAgendamento, "Hora para envio de WhatsApp de agendamento incorreta.")) {
			return false;
		}
		// The reminder days are judged by the displayed text, which an empty day list leaves
		// empty.
		if (checkAvisoAgendamento.isSelected() && Funcoes.textoVazio(textFraseAvisoAgendamento.getText())) {
			Funcoes.mensagem(this, "Dias para WhatsApp de aviso de agendamento não configurados.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The appointment hour is required only for reminders, which is the same check box that
		// enables this field.
		if (checkAvisoAgendamento.isSelected() && Funcoes.textoVazio(textHoraEnvioAgendamento.getText())) {
			Funcoes.mensagem(this, "Hora para envio WhatsApp de agendamento não preenchida.", JOptionPane.WARNING_MESSAGE);
			textHoraEnvioAgendamento.grabFocus();
			return false;
		}
		return true;
	}

	private boolean validaFrase(JCheckBox check, TTextField text, String nome) {
		// The test uses the displayed text, which mostraFrase fills only for a non-empty template,
		// so a template that was never set fails here.
		if (check.isSelected() && Funcoes.textoVazio(text.getText())) {
			Funcoes.mensagem(this, "Mensagem de WhatsApp de " + nome + " não configurada.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * An empty hour is accepted; only non-empty text must be a valid hour.
	 */
	private boolean validaHora(TTextField text, String mensagem) {
		// On failure the text is selected and focused so that the user can retype it at once.
		if (!Funcoes.textoVazio(text.getText()) && !Funcoes.verificaHora(text.getText())) {
			Funcoes.mensagem(this, mensagem, JOptionPane.WARNING_MESSAGE);
			text.selectAll();
			text.grabFocus();
			return false;
		}
		return true;
	}

	private static Date getHora(TTextField text) {
		// Text that verificaHora rejects yields null instead of going to stringToTime.
		if (Funcoes.verificaHora(text.getText())) {
			return Funcoes.stringToTime(text.getText());
		}
		return null;
	}

	private static void setHora(TTextField text, Date hora) {
		// A null hour clears the field instead of writing text.
		if (hora != null) {
			text.setText(Funcoes.formataData(FORMATO_HORA, hora));
		} else {
			text.clear();
		}
	}

	private static void mostraFrase(TTextField text, String frase) {
		// An empty template leaves the field's previous text in place; the field is not cleared.
		if (!StringUtil.isEmpty(frase)) {
			text.setText(MENSAGEM_CONFIGURADA_COM_SUCESSO);
		}
	}

	/**
	 * True only after OK passed validation.
	 */
	public boolean ok() {
		return ok;
	}

	public void setFilial(String filial) {
		this.filial = filial;
	}

	public String getFilial() {
		return filial;
	}

	public boolean isAniversario() {
		return checkAniversario.isSelected();
	}

	/**
	 * Also enables the birthday hour field, so that hour can be edited only while birthday
	 * messages are on.
	 */
	public void setAniversario(boolean ativar) {
		checkAniversario.setSelected(ativar);
		txtFraseAniversario.setEnabled(ativar);
		buttonCamposAniversario.setEnabled(ativar);
		textHoraEnvioAniversario.setEnabled(ativar);
	}

	public boolean isResultado() {
		return checkResultados.isSelected();
	}

	public void setResultado(boolean ativar) {
		checkResultados.setSelected(ativar);
		// Grouping can be toggled only while result messages are on; its selection is kept while
		// it is disabled.
		checkAgruparMultiguia.setEnabled(ativar);
		txtFraseResultado.setEnabled(ativar);
		buttonCamposResultado.setEnabled(ativar);
	}

	public boolean isAgruparMultiguia() {
		return checkAgruparMultiguia.isSelected();
	}

	public void setAgruparMultiguia(boolean agrupar) {
		checkAgruparMultiguia.setSelected(agrupar);
	}

	public boolean isSenhaWeb() {
		return checkSenhaWeb.isSelected();
	}

	public void setSenhaWeb(boolean ativar) {
		checkSenhaWeb.setSelected(ativar);
		txtFraseSenhaWeb.setEnabled(ativar);
		buttonCamposSenhaWeb.setEnabled(ativar);
	}

	public boolean isRecoleta() {
		return checkRecoleta.isSelected();
	}

	public void setRecoleta(boolean ativar) {
		checkRecoleta.setSelected(ativar);
		txtFraseRecoleta.setEnabled(ativar);
		buttonCamposRecoleta.setEnabled(ativar);
	}

	public boolean isRequisicao() {
		return checkRequisicao.isSelected();
	}

	public void setRequisicao(boolean ativar) {
		checkRequisicao.setSelected(ativar);
		textFraseRequisicao.setEnabled(ativar);
		buttonCamposRequisicao.setEnabled(ativar);
	}

	public boolean isAgendamento() {
		return checkAgendamento.isSelected();
	}

	public void setAgendamento(boolean ativar) {
		checkAgendamento.setSelected(ativar);
		textFraseAgendamento.setEnabled(ativar);
		buttonCamposAgendamento.setEnabled(ativar);
	}

	public boolean isAvisoAgendamento() {
		return checkAvisoAgendamento.isSelected();
	}

	/**
	 * Controls the appointment hour field, which setAgendamento leaves alone.
	 */
	public void setAvisoAgendamento(boolean ativar) {
		checkAvisoAgendamento.setSelected(ativar);
		textFraseAvisoAgendamento.setEnabled(ativar);
		buttonAvisoAgendamento.setEnabled(ativar);
		textHoraEnvioAgendamento.setEnabled(ativar);
	}

	public boolean isResumoFinanceiro() {
		return checkResumoFinanceiro.isSelected();
	}

	/**
	 * Enables the phone field, its button and the summary hour together.
	 */
	public void setResumoFinanceiro(boolean ativar) {
		checkResumoFinanceiro.setSelected(ativar);
		textFonesResumoFinanceiro.setEnabled(ativar);
		buttonFonesResumoFinanceiro.setEnabled(ativar);
		textHoraEnviarResumo.setEnabled(ativar);
	}

	public String getFraseAniversario() {
		return fraseAniversario;
	}

	/**
	 * Stores the JSON as given, even null; the field text changes only for a non-empty value.
	 */
	public void setFraseAniversario(String frase) {
		fraseAniversario = frase;
		mostraFrase(txtFraseAniversario, frase);
	}

	public String getFraseResultado() {
		return fraseResultado;
	}

	public void setFraseResultados(String frase) {
		fraseResultado = frase;
		mostraFrase(txtFraseResultado, frase);
	}

	public String getFraseSenhaWeb() {
		return fraseSenhaWeb;
	}

	public void setFraseSenhaWeb(String frase) {
		fraseSenhaWeb = frase;
		mostraFrase(txtFraseSenhaWeb, frase);
	}

	public String getFraseRecoleta() {
		return fraseRecoleta;
	}

	public void setFraseRecoleta(String frase) {
		fraseRecoleta = frase;
		mostraFrase(txtFraseRecoleta, frase);
	}

	public String getFraseRequisicao() {
		return fraseRequisicao;
	}

	public void setFraseRequisicao(String frase) {
		fraseRequisicao = frase;
		mostraFrase(textFraseRequisicao, frase);
	}

	public String getFraseAgendamento() {
		return fraseAgendamento;
	}

	public void setFraseAgendamento(String frase) {
		fraseAgendamento = frase;
		mostraFrase(textFraseAgendamento, frase);
	}

	public String getFonesResumoFinanceiro() {
		return textFonesResumoFinanceiro.getText();
	}

	/**
	 * Written straight into the field, which is also what the phone dialog edits.
	 */
	public void setFonesResumoFinanceiro(String fones) {
		textFonesResumoFinanceiro.setText(fones);
	}

	/**
	 * Returns null when the field does not hold a valid hour; the other hour getters behave the
	 * same way.
	 */
	public Date getHoraEnviarWhatsAppResumoFinanceiro() {
		return getHora(textHoraEnviarResumo);
	}

	public void setHoraEnviarWhatsAppResumoFinanceiro(Date hora) {
		setHora(textHoraEnviarResumo, hora);
	}

	public Date getHoraAgendamento() {
		return getHora(textHoraEnvioAgendamento);
	}

	public void setHoraAgendamento(Date hora) {
		setHora(textHoraEnvioAgendamento, hora);
	}

	public Date getHoraInicial() {
		return getHora(textHoraInicial);
	}

	public void setHoraInicial(Date hora) {
		setHora(textHoraInicial, hora);
	}

	public Date getHoraFinal() {
		return getHora(textHoraFinal);
	}

	public void setHoraFinal(Date hora) {
		setHora(textHoraFinal, hora);
	}

	public Date getHoraWhatsAppEnvioAniversario() {
		return getHora(textHoraEnvioAniversario);
	}

	public void setHoraWhatsAppEnvioAniversario(Date hora) {
		setHora(textHoraEnvioAniversario, hora);
	}

	/**
	 * Writes each day followed by "; ", e.g. [1, 3] gives "1; 3; "; an empty list clears the
	 * field.
	 */
	public void setTextAvisoWhatsAppAgendamento(List<Integer> dias) {
		StringBuilder texto = new StringBuilder();
		if (dias != null) {
			for (Integer d : dias) {
				// The separator is appended after every day, including the last.
				texto.append(d).append("; ");
			}
		}
		textFraseAvisoAgendamento.setText(texto.toString());
	}

	public List<DiaTituloFraseDTO> getFrasesWhatsappDiasAgendamento() {
		return frasesWhatsappDiasAgendamento;
	}

	public void setFrasesWhatsappDiasAgendamento(List<DiaTituloFraseDTO> frases) {
		// Stores the caller's list itself rather than a copy, so later changes by the caller show
		// here.
		frasesWhatsappDiasAgendamento = (frases == null ? new ArrayList<>() : frases);
	}
}
