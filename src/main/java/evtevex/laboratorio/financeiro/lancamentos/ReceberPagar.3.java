package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Tipos;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Entry form for a receivable or payable record. It can be embedded as a panel or opened as a
 * modal dialog through novaInstanciaDialog.
 */
public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	private JLabel lblIrrf = new JLabel("IRRF:");

	private JLabel lblIss = new JLabel("ISSQN:");

	private JLabel lblPis = new JLabel("PIS:");

	private JLabel lblCsll = new JLabel("CSLL:");

	private JLabel lblIpi = new JLabel("IPI:");

	private JLabel lblIcms = new JLabel("ICMS:");

	private JLabel lblCofins = new JLabel("COFINS:");

	private JLabel lblInss = new JLabel("INSS:");

	private JLabel lblIssRetido = new JLabel("ISS Ret.:");

	private JLabel lblIrrfPerc = new JLabel("%");

	private JLabel lblIssPerc = new JLabel("%");

	private JLabel lblPisPerc = new JLabel("%");

	private JLabel lblCsllPerc = new JLabel("%");

	private JLabel lblIpiPerc = new JLabel("%");

	private JLabel lblIcmsPerc = new JLabel("%");

	private JLabel lblCofinsPerc = new JLabel("%");

	private JLabel lblInssPerc = new JLabel("%");

	private JLabel lblIssRetidoPerc = new JLabel("%");

	private TTextField textIrrf = new TTextField(10, 2, 2);

	private TTextField textIss = new TTextField(10, 2, 2);

	private TTextField textPis = new TTextField(10, 2, 2);

	private TTextField textCsll = new TTextField(10, 2, 2);

	private TTextField textCofins = new TTextField(10, 2, 2);

	private TTextField textInss = new TTextField(10, 2, 2);

	private TTextField textIpi = new TTextField(10, 2, 4);

	private TTextField textIcms = new TTextField(10, 2, 4);

	private TTextField textCodigo = new TTextField(10, 1);

	private TTextField textPercIrrf = new TTextField(8, 2, 4);

	private TTextField textPercIss = new TTextField(8, 2, 4);

	private TTextField textPercCsll = new TTextField(8, 2, 4);

	private TTextField textPercCofins = new TTextField(8, 2, 4);

	private TTextField textPercInss = new TTextField(8, 2, 4);

	private TTextField textPercIpi = new TTextField(8, 2, 4);

	private TTextField textPercIcms = new TTextField(8, 2, 4);

	private TTextField textPercPis = new TTextField(8, 2, 4);

	private TTextField textPercIssRetido = new TTextField(8, 2, 4);

	private TTextField textFrete = new TTextField(10, 2, 2);

	private TTextField textIssRetido = new TTextField(10, 2, 2);

	private TTextField textDataVencimento = new TTextField(10, 4);

	private JButton buttonDataVencimento = new JButton();

	private JButton buttonRateioParcelas = new JButton();

	private TTextField textDataCompetencia = new TTextField(10, 4);

	private JButton buttonDataCompetencia = new JButton();

	private TTextField textValor = new TTextField(10, 2, 2);

	private TTextField textMulta = new TTextField(10, 2, 2);

	private TTextField textJuro = new TTextField(10, 2, 2);

	private JComboBox cbxTipoJuro = new JComboBox(new String[] {
			Tipos.tipoJuros("D"), Tipos.tipoJuros("M"), Tipos.tipoJuros("A") });

	private TTextField textDesconto = new TTextField(10, 2, 2);

	private JComboBox cbxTipoDocumento = new JComboBox(new String[] {
			Tipos.tipoDocumento("B"), Tipos.tipoDocumento("D"),
			Tipos.tipoDocumento("C"), Tipos.tipoDocumento("A") });

	private JComboBox cbxTipo = new JComboBox(new String[] {
			Tipos.tipoReceberPagar("P"), Tipos.tipoReceberPagar("R") });

	private TTextField textNumeroDocumento = new TTextField(40, 3);

	private TTextField textTaxa = new TTextField(10, 2, 2);

	private TTextField textAcrescimo = new TTextField(10, 2, 2);

	private TTextField textParcela = new TTextField(3, 1);

	private TTextField textCodigoDocumento = new TTextField(40, 3);

	private TTextField textDataDocumento = new TTextField(10, 4);

	private JButton buttonDataDocumento = new JButton();

	private TTextField textDataProcessamento = new TTextField(10, 4);

	private JButton buttonDataProcessamento = new JButton();

	private JTextArea textObservacao = new JTextArea();

	private TTextField textCodigoSerie = new TTextField(5, 3);

	private TTextField textDescricaoSerie = new TTextField();

	private JButton buttonBuscaSerie = new JButton();

	private JComboBox cbxTipoCadastro = new JComboBox(new String[] {
			Tipos.tipoCadastro("U"), Tipos.tipoCadastro("F"),
			Tipos.tipoCadastro("C"), Tipos.tipoCadastro("R"),
			Tipos.tipoCadastro("P"), Tipos.tipoCadastro("O") });

	private TTextField textCodigoCadastro = new TTextField(12, 1);

	private boolean isAgrupador = false;

	private boolean isParcela = false;

	/**
	 * Static, so every ReceberPagar shares one result. The dialog's buttons write it and
	 * novaInstanciaDialog reads it back once the modal closes, so two such dialogs open at once
	 * would overwrite each other's result.
	 */
	private static int resultadoModal = -1;

	private boolean haPlanos = false;

	public static ReceberPagarBean novaInstanciaDialog(Frame owner,
			ReceberPagarBean beanPreenchido, String tituloDialog,
			boolean podeAlterar, int tipo) {
		final JDialog aux = new JDialog(owner, tituloDialog, true);
		aux.setSize(700, 600);

		final ReceberPagar recPag = new ReceberPagar();
		// tipo 1 marks the form as an agrupador and tipo 2 as a parcela. Other values set neither
		// flag. tipo 4 only changes the OK button's label below.
		if (tipo == 1)
			recPag.setAgrupador(true);
		else if (tipo == 2) {
			recPag.setParcela(true);
		}
		// The panel's own button bar is hidden because this dialog supplies OK and Cancel.
		recPag.painelBotoes.setVisible(false);

		if (beanPreenchido != null) {
			recPag.editar((ReceberPagarBean) beanPreenchido);
			if (((ReceberPagarBean) beanPreenchido).getSituacao()
					.equalsIgnoreCase("G")
					|| ((ReceberPagarBean) beanPreenchido).getSituacao()
							.equalsIgnoreCase("L")) {
				if (podeAlterar) {
					// Editing a bean whose situation is G or L switches to status 3. Callers must
					// pass a bean whose getSituacao is not null, or this check throws.
					recPag.setStatus(3);
					recPag.controlaCampos();
					// These three are disabled after controlaCampos runs, because controlaCampos
					// would turn them back on in status 3 unless the form is an agrupador or
					// parcela.
					recPag.cbxTipo.setEnabled(false);
					recPag.cbxTipoCadastro.setEnabled(false);
					recPag.textCodigoCadastro.setEnabled(false);
				}
			}
		} else {
			// With no bean given, a fresh bean stands in so the label and inserir checks below
			// have something to read. The form itself starts through novo().
			beanPreenchido = new ReceberPagarBean();
			recPag.novo();
		}

		Container painelConteudo = aux.getContentPane();
		painelConteudo.setLayout(new BorderLayout());

		painelConteudo.add(recPag, BorderLayout.CENTER);
		((JPanel) painelConteudo).setBorder(ScreenUtil.criarBordaVazia());

		JButton buttonOK = null;

		// The button reads "Salvar" for a bean that has a code, or when tipo is 4. Otherwise it
		// reads "OK".
		if ((((ReceberPagarBean) beanPreenchido).getCodigo() != null)
				|| (tipo == 4)) {
			buttonOK = new JButton("Salvar");
			buttonOK.setMnemonic('S');
		} else {
			buttonOK = new JButton("OK");
			buttonOK.setMnemonic('O');
		}

		// OK is offered only in status 2 or 3, the same states in which controlaCampos enables
		// editing.
		if ((recPag.getStatus() == 2) || (recPag.getStatus() == 3))
			buttonOK.setVisible(true);
		else {
			buttonOK.setVisible(false);
		}

		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The result is set to 1 before validation. If validaCampos fails, the dialog
				// stays open with the result already at 1, until Cancel resets it to -1.
				ReceberPagar.setResultadoModal(1);

				// Only beans that already carry a code are validated here. A bean without a code
				// closes the dialog without checking its fields.
				if (((ReceberPagarBean) recPag.getBeanPreenchido()).getCodigo() != null) {
					if (recPag.validaCampos())
						aux.setVisible(false);
				} else
					aux.setVisible(false);
			}
		});
		JButton buttonCancelar = new JButton("Cancelar");
		buttonCancelar.setMnemonic('C');

		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ReceberPagar.setResultadoModal(-1);
				aux.setVisible(false);
			}
		});

		JPanel panelBotoes = new JPanel();
		// 2 is FlowLayout.RIGHT, so the buttons line up at the right edge.
		panelBotoes.setLayout(new FlowLayout(2));
		panelBotoes.add(buttonOK);
		panelBotoes.add(buttonCancelar);

		painelConteudo.add(panelBotoes, BorderLayout.SOUTH);
		aux.setLocationRelativeTo(Laboratorio.getInstancia());
		// The dialog is modal, so this call blocks until a button hides it. Everything below runs
		// only after the user has closed the dialog.
		aux.setVisible(true);

		ReceberPagarBean auxRetorno = (ReceberPagarBean) recPag
				.getBeanPreenchido();

		// The inserir flag of the bean passed in is carried over to the returned bean, which comes
		// from the form.
		if (((ReceberPagarBean) beanPreenchido).isInserir()) {
			auxRetorno.setInserir(true);
		}

		// Returns the edited bean only when OK was the last button to set the result. Otherwise it
		// returns null.
		if (recPag.getResultadoModal() == 1) {
			return auxRetorno;
		}
		return null;
	}

	public void setAgrupador(boolean isAgrupador) {
		this.isAgrupador = isAgrupador;
	}

	public boolean isAgrupador() {
		return this.isAgrupador;
	}

	public void setParcela(boolean isParcela) {
		this.isParcela = isParcela;
	}

	public boolean isParcela() {
		return this.isParcela;
	}

	public static void setResultadoModal(int resultado) {
		resultadoModal = resultado;
	}

	public int getResultadoModal() {
		return resultadoModal;
	}

	/**
	 * Fields are editable only in status 2 or 3. Agrupador mode also locks the amount, interest,
	 * fee and tax fields. Both agrupador and parcela modes lock the entry type, the cadastro
	 * fields and the parcel split.
	 */
	@Override
	protected void controlaCampos() {
		// The code is never editable, whatever the status.
		this.textCodigo.setEnabled(false);

		this.cbxTipo
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textValor.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textObservacao.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataVencimento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataCompetencia.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataVencimento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataCompetencia.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textMulta.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textJuro.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textDesconto.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCodigoSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonBuscaSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDescricaoSerie.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textCodigoCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.buttonBuscaCadastro
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textDescricaoCadastro.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textDataProcessamento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonDataProcessamento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textNumeroDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textCodigoDocumento.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.textParcela.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textTaxa.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textAcrescimo.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textObservacao.setEnabled((getStatus() == 3)
				|| (getStatus() == 2));

		this.cbxTipoJuro.setEnabled((getStatus() == 3) || (getStatus() == 2));

		this.panelPlanoContaCentroCusto.controlaCampos((getStatus() == 3)
				|| (getStatus() == 2));

		this.buttonRateioParcelas
				.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
						&& (!this.isParcela));

		this.textFrete.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		// The comparison is against the literal text "Receber". It must match the label
		// Tipos.tipoReceberPagar gives the receivable option, or the receivable tax fields never
		// show.
		boolean isContaReceber = this.cbxTipo.getSelectedItem().equals(
				"Receber");

		// This flag ignores the status, so in read-only states the receivable tax fields stay
		// visible but disabled. The payable IPI/ICMS fields are shown only in status 2 or 3.
		boolean auxAtivaCamposReceber = (!this.isAgrupador)
				&& (isContaReceber == true);

		boolean auxAtivaCamposPagar = (((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador))
				&& (isContaReceber == false);

		this.textIrrf.setVisible(auxAtivaCamposReceber);
		this.textIss.setVisible(auxAtivaCamposReceber);
		this.textPis.setVisible(auxAtivaCamposReceber);
		this.textCsll.setVisible(auxAtivaCamposReceber);
		this.textCofins.setVisible(auxAtivaCamposReceber);
		this.textInss.setVisible(auxAtivaCamposReceber);
		this.textIssRetido.setVisible(auxAtivaCamposReceber);
		this.textIpi.setVisible(auxAtivaCamposPagar);
		this.textIcms.setVisible(auxAtivaCamposPagar);
		this.textPercIrrf.setVisible(auxAtivaCamposReceber);
		this.textPercIss.setVisible(auxAtivaCamposReceber);
		this.textPercPis.setVisible(auxAtivaCamposReceber);
		this.textPercCsll.setVisible(auxAtivaCamposReceber);
		this.textPercCofins.setVisible(auxAtivaCamposReceber);
		this.textPercInss.setVisible(auxAtivaCamposReceber);
		this.textPercIssRetido.setVisible(auxAtivaCamposReceber);
		this.textPercIpi.setVisible(auxAtivaCamposPagar);
		this.textPercIcms.setVisible(auxAtivaCamposPagar);

		this.textIrrf.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPis.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCsll.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textCofins.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textInss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIpi.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIcms.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textIssRetido.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIrrf.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercPis.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercCsll.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercCofins.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercInss.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIpi.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIcms.setEnabled(((getStatus() == 3) || (getStatus() == 2))
				&& (!this.isAgrupador));

		this.textPercIssRetido.setEnabled((((getStatus() == 3) || (getStatus() == 2)) && (!this.isAgrupador)));

		this.lblIrrf.setVisible(auxAtivaCamposReceber);
		this.lblIss.setVisible(auxAtivaCamposReceber);
		this.lblPis.setVisible(auxAtivaCamposReceber);
		this.lblCsll.setVisible(auxAtivaCamposReceber);
		this.lblCofins.setVisible(auxAtivaCamposReceber);
		this.lblInss.setVisible(auxAtivaCamposReceber);
		this.lblIssRetido.setVisible(auxAtivaCamposReceber);
		this.lblIpi.setVisible(auxAtivaCamposPagar);
		this.lblIcms.setVisible(auxAtivaCamposPagar);
		this.lblIrrfPerc.setVisible(auxAtivaCamposReceber);
		this.lblIssPerc.setVisible(auxAtivaCamposReceber);
		this.lblPisPerc.setVisible(auxAtivaCamposReceber);
		this.lblCsllPerc.setVisible(auxAtivaCamposReceber);
		this.lblCofinsPerc.setVisible(auxAtivaCamposReceber);
		this.lblInssPerc.setVisible(auxAtivaCamposReceber);
		this.lblIssRetidoPerc.setVisible(auxAtivaCamposReceber);
		this.lblIpiPerc.setVisible(auxAtivaCamposPagar);
		this.lblIcmsPerc.setVisible(auxAtivaCamposPagar);
		// Generating apportionments also needs at least one chart-of-accounts plan or cost centre
		// to be present.
		this.buttonGeraApropriacoes
				.setEnabled(((getStatus() == 3) || (getStatus() == 2))
						&& (!this.isAgrupador)
						&& ((this.haPlanos) || (this.haCentros)));
	}

}
