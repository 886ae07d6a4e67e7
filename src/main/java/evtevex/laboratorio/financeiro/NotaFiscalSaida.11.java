package evtevex.laboratorio.financeiro;
import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.faturamento.integracao.SistemaEmissaoNFSe;
import evtevex.laboratorio.util.EmailUtil;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.exception.EmailUtilException;
import evtevex.util.logger.ErrorLogger;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.Statement;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

	JButton buttonEditar = ComponenteFactory.novoJButton("Editar", 'E', this);
	JButton buttonFechar = ComponenteFactory.novoJButton("Fechar", 'F', this);
	JButton buttonNovo = ComponenteFactory.novoJButton("Novo", 'N', this);
	JButton buttonAssociarFaturas = ComponenteFactory.novoJButton("Associar Faturas", 'A', this);
	JButton buttonImprimir = ComponenteFactory.novoJButton("Imprimir", 'I', this);
	JButton buttonOpcoesNfse = ComponenteFactory.novoJButton("Opções NFSe", 'O', this);
	JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this);
	JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this);
	JButton buttonBuscaSerie = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataEmissao = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaCadastro = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaServico = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
	JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
	JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);

	TTextField textCodigoSerie = new TTextField(2);
	TTextField textNumeroNota = new TTextField(8, 1);
	TTextField textDataEmissao = new TTextField(10, 4);
	TTextField textCodigoCadastro = new TTextField(12, 1);
	TTextField textValorIrrf = new TTextField(10, 2);
	TTextField textValorIss = new TTextField(10, 2);
	TTextField textValorPis = new TTextField(10, 2);
	TTextField textValorCsll = new TTextField(10, 2);
	TTextField textValorCofins = new TTextField(10, 2);
	TTextField textValorInss = new TTextField(10, 2);
	TTextField textValorIssRetido = new TTextField(10, 2);
	TTextField textValorInssRetido = new TTextField(10, 2);
	TTextField textValorCofinsRetido = new TTextField(10, 2);
	TTextField textValorCsllRetido = new TTextField(10, 2);
	TTextField textValorIrrfRetido = new TTextField(10, 2);
	TTextField textValorPisRetido = new TTextField(10, 2);
	TTextField textCodigoServico = new TTextField(5, 1);
	TTextField textCodigoForma = new TTextField(5, 1);
	TTextField textParcela = new TTextField(3, 1);
	TTextField textDataParcela = new TTextField(10, 4);
	TTextField textValorParcela = new TTextField(10, 2);
	TTextField textSubTotal = new TTextField(10, 2);

	TextFieldImposto textPercIrrf = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercPis = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCsll = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCofins = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercInss = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIssRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercInssRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCofinsRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercCsllRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercIrrfRetido = new TextFieldImposto(10, 2, 4);
	TextFieldImposto textPercPisRetido = new TextFieldImposto(10, 2, 4);

	/**
	 * Static like the flags below, so the branch typed here is seen by every instance of the
	 * panel.
	 */
	private static TTextField textFilial = new TTextField(8, 1);
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);

	JComboBox comboTipoCadastro = new JComboBox<>(new TipoCadastro[] { TipoCadastro.PACIENTE, TipoCadastro.CONVENIO,
			TipoCadastro.EMPRESA });

	JTable tableParcela = new JTable(modeloParcela);
	JMenuItem itemEnviarEmail = new JMenuItem("Enviar E-mail");
	JMenuItem itemBaixarXML = new JMenuItem("Baixar XML");
	JMenuItem itemBaixarPDF = new JMenuItem("Baixar PDF");

	JTextArea textObs = new JTextArea(new TTextAreaDocument(500));

	/**
	 * These fields are static, so every open instance of this panel shares the screen type, the
	 * loaded note and the OK/waiting flags; changing them in one instance affects the others.
	 */
	private static int tipoTela = 3;
	private static NotaFiscalBean retorno = null;

	private static boolean isNotaFiscalEletronicaAtivada = false;

	private static boolean isOK = false;
	private static boolean isAguardando = false;

	private void controlaCampos() {
		// Fields are editable only in status 2 or 3, while not waiting, and, when electronic notes
		// are on, only before isOK.
		boolean enabled = (this.getStatus() == 3 || this.getStatus() == 2)
				&& (!isNotaFiscalEletronicaAtivada || !isOK) && !isAguardando;
		boolean enableJuridica = tipoTela == 1 || tipoTela == 3;

		// A blank space stands in for a missing situation, so the letter comparisons below never
		// see null and match nothing.
		String situacao = retorno != null && !Funcoes.textoVazio(retorno.getSituacao()) ? retorno.getSituacao() : " ";

		itemEnviarEmail.setVisible(acessoEnviarEmail && NotaFiscalSaida.enviarEmailAtivo());
		comboTipoCadastro.setEnabled(false);

		textCodigoCadastro.setEnabled(enabled && tipoTela == 3);
		buttonBuscaCadastro.setEnabled(enabled && tipoTela == 3);
		textSubTotal.setEnabled(enabled && tipoTela == 3);
		textCodigoSerie.setEnabled(enabled);
		// The note number is editable only when a series is loaded that both prints the note and
		// relates NFSe.
		textNumeroNota.setEnabled(enabled && serie != null && serie.isImprimirNota() && serie.isRelacionarNfse());
		textDataEmissao.setEnabled(enabled);
		textValorIrrf.setEnabled(enabled);
		textValorIss.setEnabled(enabled);
		textValorPis.setEnabled(enabled);
		textValorCsll.setEnabled(enabled);
		textValorCofins.setEnabled(enabled);
		textValorInss.setEnabled(enabled);
		textValorIssRetido.setEnabled(enabled);
		textValorInssRetido.setEnabled(enabled);
		textValorCofinsRetido.setEnabled(enabled);
		textValorCsllRetido.setEnabled(enabled);
		textValorIrrfRetido.setEnabled(enabled);
		textValorPisRetido.setEnabled(enabled);
		textCodigoServico.setEnabled(enabled);
		textCodigoForma.setEnabled(enabled);
		textParcela.setEnabled(enabled);
		textDataParcela.setEnabled(enabled);
		textValorParcela.setEnabled(enabled);

		textPercIrrf.setEnabled(enabled);
		textPercIss.setEnabled(enabled);
		textPercPis.setEnabled(enabled);
		textPercCsll.setEnabled(enabled);
		textPercCofins.setEnabled(enabled);
		textPercInss.setEnabled(enabled);
		textPercIssRetido.setEnabled(enabled);
		textPercInssRetido.setEnabled(enabled);
		textPercCofinsRetido.setEnabled(enabled);
		textPercCsllRetido.setEnabled(enabled);
		textPercIrrfRetido.setEnabled(enabled);
		textPercPisRetido.setEnabled(enabled);

		buttonAssociarFaturas.setEnabled(enabled);
		buttonBuscaSerie.setEnabled(enabled);
		buttonBuscaDataEmissao.setEnabled(enabled);
		buttonBuscaServico.setEnabled(enabled);
		buttonBuscaForma.setEnabled(enabled);
		buttonBuscaDataParcela.setEnabled(enabled);
		buttonOKParcela.setEnabled(enabled);
		textFilial.setEnabled(tipoTela == 3 && getStatus() != 1);
		buttonBuscaFilial.setEnabled(tipoTela == 3 && getStatus() != 1);

		buttonNovo.setEnabled((isOK || !isAguardando) && this.getStatus() == 1);
		buttonEditar.setEnabled(!isOK && !isAguardando && this.getStatus() == 1);

		if (situacao.equals("A") || situacao.equals("C") || situacao.equals("S")) {
			buttonEditar.setEnabled(false);
		}

		if (retorno != null && retorno.getNumeroRps() != null && situacao.equalsIgnoreCase("A")) {
			buttonSincronizar.setVisible(false);
		}

		// A note with an RPS number in situation X, on screen type 3 and status 3, turns Save into
		// a resend action.
		if (retorno != null && retorno.getNumeroRps() != null && situacao.equalsIgnoreCase("X")
				&& this.getStatus() == 3 && tipoTela == 3) {
			buttonSalvar.setVisible(true);
			buttonSalvar.setText("Reenviar");
		}

		if (retorno != null && retorno.getNumeroRps() == null && this.getStatus() == 2) {
			buttonSalvar.setText("Salvar");
		}

		if (tipoTela != 3) {
			buttonSalvar.setVisible(true);
		}

		if (isOK && getStatus() == 1 && (situacao.equalsIgnoreCase("R") || situacao.equalsIgnoreCase("D"))) {
			buttonSalvar.setEnabled(false);
		}
		
		if (situacao.equalsIgnoreCase("A") && isOK) {
		    buttonSalvar.setEnabled(false);
		}

		// Status 2 forces the Save label and enables it, undoing the disabling above; only the
		// final key/situation check can disable it again.
		if (this.getStatus() == 2) {
			buttonSalvar.setText("Salvar");
			buttonSalvar.setEnabled(true);
		}

		// && binds tighter than ||, so when enableJuridica is false, Cancel is always enabled;
		// otherwise it needs no wait, no OK and a status other than 1.
		buttonCancelar.setEnabled(
				enableJuridica && !isAguardando && !isOK && getStatus() != 1 || !enableJuridica);
		buttonAssociarFaturas.setEnabled(!isAguardando);
		buttonImprimir.setEnabled(isOK && !isAguardando && this.getStatus() == 1);
		buttonFechar.setEnabled(this.getStatus() == 1 || isAguardando || isOK);
		buttonAssociarFaturas.setVisible(tipoTela == 3);
		// This is the last assignment to the button's enabled state, so only status 2 without
		// waiting enables it; the earlier one does not survive.
		buttonAssociarFaturas.setEnabled(this.getStatus() == 2 && !isAguardando);
		tableParcela.setEnabled(enabled);
		textObs.setEnabled(enabled);
		buttonOpcoesNfse.setEnabled(!isAguardando);

		// An empty branch field falls back to the default branch for the e-mail permission check.
		String filial = Funcoes.textoVazio(textFilial) ? Variaveis.filialPadrao : textFilial.getText();
		boolean podeEnviarEmail = this.podeEnviarEmailNotaFiscal(filial) && (retorno != null && retorno.getNumero() != null);

		// This is the last assignment to the item's visibility, so the branch's e-mail setting and
		// an existing note number decide it.
		itemEnviarEmail.setVisible(podeEnviarEmail);

		boolean podeBaixarXML = isNotaFiscalEletronicaAtivada && retorno != null && retorno.getXmlNfse() != null;

		itemBaixarXML.setVisible(podeBaixarXML);

		boolean podeBaixarPDF = isNotaFiscalEletronicaAtivada && retorno != null && retorno.getPdfRps() != null;

		itemBaixarPDF.setVisible(podeBaixarPDF);

		buttonOpcoesNfse.setVisible(
				tipoTela == 2 || (podeEnviarEmail || podeBaixarXML || podeBaixarPDF));

		// Runs last, so it overrides every earlier setting: once the note has an NFSe key and a
		// situation outside X, A, D, C and S, save and edit stay disabled even in status 2.
		if (situacaoPermiteEdicao()) {
			buttonSalvar.setEnabled(false);
			buttonEditar.setEnabled(false);
		}
	}

	/**
	 * Returns false when the permission lookup fails, after showing the error. The statement is
	 * closed in every case.
	 */
	private boolean podeEnviarEmailNotaFiscal(String filial) {
		Statement st = Conexao.getStatement();
		boolean retorno = false;
		try {
			retorno = new EmailUtil().podeEnviarEmailNotaFiscal(st, filial);
		} catch (EmailUtilException e) {
			ErrorLogger.mostraMensagem(this,
					"Não foi possível identificar o envio de e-mail da filial", e
					.getStackTrace());
			return retorno;
		} finally {
			Conexao.fecharStatement(st);
		}
		return retorno;
	}

	// True when the note already has an NFSe key and its situation is none of X, A, D, C or S
	private boolean situacaoPermiteEdicao() {
		return retorno != null && !Funcoes.textoVazio(retorno.getChaveNfse())
				&& !retorno.getSituacao().equals("X") && !retorno.getSituacao().equals("A")
				&& !retorno.getSituacao().equals("D") && !retorno.getSituacao().equals("C")
				&& !retorno.getSituacao().equals("S");
	}

	/**
	 * The field checks run first, then the tax checks, then the service, parcels, values, emission
	 * system and registration data. The first failure shows a message, moves focus and stops.
	 */
	private boolean validaCampos(NotaFiscalBean bean) {
		if (!validaCampos()) {
			return false;
		}

		if (bean != null) {

			if (!validarImpostos(bean)) {
				return false;
			}
		}

		// Every earlier path that reaches here with a null bean stops here, so bean is non-null in
		// all later checks.
		if (bean == null || bean.getServico() == null || bean.getServico().getServico() == null) {
			Funcoes.mensagem(this, "Serviço não informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoServico);
			return false;
		}

		if (modeloParcela.getRowCount() == 0 && tipoTela != 2) {
			Funcoes.mensagem(this, "Forma de pagamento não informada.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoForma);
			return false;
		}

		// The parcel sum must equal the displayed total exactly as doubles, after limpaDecimal
		// strips the label's formatting. Screen type 2 skips this and the empty-parcel check.
		if (this.getSomaParcelas().doubleValue() != Double
				.parseDouble(Funcoes.limpaDecimal(this.labelTotal.getText())) && tipoTela != 2) {
			Funcoes.mensagem(this, "A soma das parcelas é diferente do valor da nota.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textParcela);
			return false;
		}

		if (bean.getValor() <= 0.00) {
			Funcoes.mensagem(this, "O valor líquido da nota deve ser maior que zero.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textParcela);
			return false;
		}
		// The subtotal is optional, but if it is filled it must be above zero.
		if (!Funcoes.textoVazio(textSubTotal.getText()) && Double.parseDouble(textSubTotal.getText()) <= 0.00) {
			Funcoes.mensagem(this, "O valor líquido da nota deve ser maior que zero.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textSubTotal);
			return false;
		}

		// Only ENOTAS passes when a bean is given; any other emission system, including none,
		// blocks saving.
		if (bean != null && sistemaEmissaoNFSe != SistemaEmissaoNFSe.ENOTAS) {
			Funcoes.mensagem(this, "Não foi possível gerar a nota fiscal.\n"
					+ "Verifique as configurações", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		if (bean != null && bean.getPaciente() != null && tipoTela == 2) {
			PacienteVO paciente = bean.getPaciente();

			if (paciente.getCidade() != null && paciente.getCidade().getCodigoIbge() == null) {

				Funcoes.mensagem(this,
						"Não foi possível enviar a Nota Fiscal.\n"
								+ "Não foi encontrado o Código do IBGE no cadastro da Cidade.",
						JOptionPane.WARNING_MESSAGE);

				ScreenUtil.requisitarFoco(textCodigoCadastro);
				return false;
			}
		}

		if (!camposValidos(bean)) {
			return false;
		}

		return true;
	}

	/**
	 * Screen type 2 validates the patient; every other type validates the insurer. A missing city
	 * or an empty CEP skips those checks.
	 */
	private boolean camposValidos(NotaFiscalBean bean) {
		ConvenioVO convenio = null;
		PacienteVO paciente = null;

		if (bean != null && tipoTela != 2) {
			convenio = bean.getConvenio();

		} else if (bean != null && tipoTela == 2) {
			paciente = bean.getPaciente();
		}

		String cepCadastro = (paciente != null) ? paciente.getCep() : convenio.getCep();
		CidadeVO cidade = (paciente != null) ? paciente.getCidade() : convenio.getCidade();

		if (cidade != null && cidade.getCodigoIbge() == null) {

			Funcoes.mensagem(this,
					"Não foi possível enviar a Nota Fiscal.\nNão foi encontrado o Código do IBGE no cadastro da Cidade.",
					JOptionPane.WARNING_MESSAGE);

			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		if (convenio != null && Funcoes.textoVazio(convenio.getCnpj())) {

			Funcoes.mensagem(this,
					"Não foi possível enviar a Nota Fiscal.\nNão foi encontrado o CNPJ no cadastro do Convenio.",
					JOptionPane.WARNING_MESSAGE);

			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		// Hyphens are dropped before counting, so "01234-567" becomes 8 digits and passes; any
		// other length is rejected.
		if (!Funcoes.textoVazio(cepCadastro)) {
			String cep = cepCadastro.replace("-", "");
			if (cep.length() != 8) {

				Funcoes.mensagem(this,
						"Não foi possível enviar a Nota Fiscal.\nCEP inválido no cadastro do Convenio.",
						JOptionPane.WARNING_MESSAGE);

				ScreenUtil.requisitarFoco(textCodigoCadastro);
				return false;
			}
		}
		return true;
	}

	private boolean validaCampos() {

		// The service check is skipped while verificaButtonServicoClickado is true.
		if (!verificaButtonServicoClickado && Funcoes.textoVazio(textCodigoServico.getText())) {
			Funcoes.mensagem(this, "Serviço não informado", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoServico);
			verificaButtonServicoClickado = false;
			return false;
		}

		if (Funcoes.textoVazio(textFilial.getText())) {
			Funcoes.mensagem(this, "Filial não informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textFilial);
			return false;
		}

		if (Funcoes.textoVazio(textCodigoSerie.getText())) {
			Funcoes.mensagem(this, "Série não informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		// The note number is required only when an emission system is set and it is not ENOTAS.
		if (sistemaEmissaoNFSe != null && sistemaEmissaoNFSe != SistemaEmissaoNFSe.ENOTAS
				&& Funcoes.textoVazio(textNumeroNota.getText())) {
			Funcoes.mensagem(this, "Número da nota fiscal não informado.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textNumeroNota);
			return false;
		}

		if (Funcoes.textoVazio(textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão não informada.",
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataEmissao);
			return false;
		}

		// Emptiness was already rejected above, so this only checks the date format.
		if (!Funcoes.textoVazio(textDataEmissao.getText()) && !Funcoes.verificaData(textDataEmissao.getText())) {
			Funcoes.mensagem(this, "Data de emissão inválida.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDataEmissao);
			return false;
		}

		// The label text "Não cadastrado" marks a code that did not resolve to a record, so it
		// counts as missing.
		if (Funcoes.textoVazio(textCodigoCadastro.getText()) || this.labelCadastro.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cadastro não informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoCadastro);
			return false;
		}

		if (!Funcoes.textoVazio(textCodigoSerie.getText())
				&& this.labelDescSerie.getText().equalsIgnoreCase("Não cadastrado")) {
			Funcoes.mensagem(this, "Série não localizada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoSerie);
			return false;
		}

		return true;
	}
}
