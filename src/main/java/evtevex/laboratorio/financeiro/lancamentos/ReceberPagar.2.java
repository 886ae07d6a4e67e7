package evtevex.laboratorio.financeiro.lancamentos;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.financeiro.lancamentos.componente.BuscaBeanPreenchido;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.service.financeiro.ReceberPagarService;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * This is the maintenance screen for receivable and payable titles. The tax fields can be edited
 * either as a value or as a percentage, and each direction recomputes the other plus the title
 * total.
 */
public class ReceberPagar extends FrmCadPadraoBeanLancamento implements BuscaBeanPreenchido {

	/**
	 * This is the access code checked in the constructor before the plan/cost-centre panel is
	 * shown.
	 */
	private long ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO= Long.parseLong("0600400504");

	private JTabbedPane tabValoresTitulo = new JTabbedPane();
	private JPanel panelValores = new JPanel();
	private JPanel panelImpostos = new JPanel();

	private JLabel lblValorTotal = new JLabel("Valor Total:");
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

	private JLabel lblCodigo = new JLabel("Código:");
	private JLabel lblDataVencimento = new JLabel("Vencimento:");
    private JLabel lblDataCompetencia = new JLabel("Competência:");
	private JLabel lblValor = new JLabel("Valor Título:");
	private JLabel lblMulta = new JLabel("% Multa:");
	private JLabel lblJuro = new JLabel("% Juro:");
	private JLabel lblTipoJuro = new JLabel("Tipo Juro:");
	private JLabel lblDesconto = new JLabel("% Desconto:");
	private JLabel lblTipo = new JLabel("Tipo:");
	private JLabel lblTipoDocumento = new JLabel("Tipo Doc.:");
	private JLabel lblNumeroDocumento = new JLabel("Documento:");
	private JLabel lblTaxa = new JLabel("Valor Taxa:");
	private JLabel lblAcrescimo = new JLabel("% Acréscimo:");
	private JLabel lblParcela = new JLabel("Parcela:");
	private JLabel lblCodigoDocumento = new JLabel("Cód. Doc.:");
	private JLabel lblDataDocumento = new JLabel("Data Doc.:");
	private JLabel lblDataProcessamento = new JLabel("Data Proces.:");
	private JLabel lblObservacao = new JLabel("Observação:");
	private JLabel lblSerie = new JLabel("Série:");
	private JLabel lblTipoCadastro = new JLabel("Tipo Cadastro:");
	private JLabel lblCadastro = new JLabel("Cadastro:");
	private JLabel lblVlrValorTotal = new JLabel("");
	private JLabel lblSituacao = new JLabel("Situação:");
	private TAvisoLabel lblVlrSituacao = new TAvisoLabel();
	private JLabel lblFrete = new JLabel("Valor Frete:");

	private TTextField textIrrf = new TTextField(10,2,2);
	private TTextField textIss = new TTextField(10,2,2);
	private TTextField textPis = new TTextField(10,2,2);
	private TTextField textCsll = new TTextField(10,2,2);
	private TTextField textCofins = new TTextField(10,2,2);
	private TTextField textInss = new TTextField(10,2,2);
	private TTextField textIpi = new TTextField(10,2,4);
	private TTextField textIcms = new TTextField(10,2,4);


	private TTextField textCodigo = new TTextField(10,1);
	private TTextField textPercIrrf = new TTextField(8,2,4);
	private TTextField textPercIss = new TTextField(8,2,4);
	private TTextField textPercCsll = new TTextField(8,2,4);
	private TTextField textPercCofins = new TTextField(8,2,4);
	private TTextField textPercInss = new TTextField(8,2,4);
	private TTextField textPercIpi = new TTextField(8,2,4);
	private TTextField textPercIcms = new TTextField(8,2,4);
	private TTextField textPercPis = new TTextField(8,2,4);
	private TTextField textPercIssRetido = new TTextField(8,2,4);
	private TTextField textFrete = new TTextField(10,2,2);
	private TTextField textIssRetido = new TTextField(10,2,2);

	private JLabel lblVlrDataHora = new JLabel();

	private TTextField textDataVencimento = new TTextField(10,4);
	private JButton buttonDataVencimento = new JButton();
	private JButton buttonRateioParcelas = new JButton();

	// Verificadores
	private String tipoDebitoCredito= null;

	public ReceberPagar() {
		setLabelDescricao("Manutenção dos Títulos de Receber e Pagar");
		setLabelFormulario("Receber/Pagar");
        setIcone(ImagemUtils.carregaImagemEvtevex("financeiro/rec_pag.jpg"));
		Laboratorio.getInstancia().setComponenteMensagemVisivel(true);

		// An empty titled border gives the read-only value labels a frame without a caption.
		ScreenUtil.setBorda(new Component[] {lblVlrDataHora, lblVlrValorTotal, lblVlrSituacao},
			new TitledBorder(""));

		// Inicializando dimensões dos componentes
		Dimension d;
		// The same Dimension instance is reused for the situation label and the competence field
		// below, so those three share one size.
		textCodigo.setPreferredSize(d= new Dimension(80,20));
		textCodigo.setMinimumSize(d);

		lblVlrSituacao.setPreferredSize(d);
		lblVlrSituacao.setMinimumSize(d);

        textDataCompetencia.setPreferredSize(d);
        textDataCompetencia.setMinimumSize(d);
        textDataCompetencia.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textDataCompetencia.selectAll();
            }
        });

		// Setting the maximum size as well keeps the date/time label at 200x20 even though its
		// cell gets horizontal weight.
		lblVlrDataHora.setSize(d= new Dimension(200,20));
		lblVlrDataHora.setPreferredSize(d);
		lblVlrDataHora.setMinimumSize(d);
		lblVlrDataHora.setMaximumSize(d);


		buttonDataVencimento.setPreferredSize(d= new Dimension(20,20));
		buttonDataVencimento.setMinimumSize(d);
		buttonDataVencimento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataVencimento);
		// Lookup buttons are not focusable, so Tab moves from field to field and skips them.
		buttonDataVencimento.setFocusable(false);

		buttonDataVencimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataVencimento();
			}
		});


		buttonRateioParcelas.setPreferredSize(d= new Dimension(20,20));
		buttonRateioParcelas.setMinimumSize(d);
		buttonRateioParcelas.setText("...");
		buttonRateioParcelas.setFocusable(false);
		buttonRateioParcelas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The parcel split dialog needs all three fields filled. The check is only for the
				// empty string, so a non-numeric parcel count or value still makes parseInt or
				// BigDecimal throw before the dialog opens.
				if (textParcela.getText().equals("")
					|| textDataVencimento.getText().equals("")
					|| textValor.getText().equals("") ) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
						"Por favor, preencha os campos 'Parcela', 'Vencimento' e 'Valor'.",
						2);
				} else {

					// The current split is handed to the dialog so it can start from the parcels
					// already defined.
					DialogVencimentos diag = new DialogVencimentos(Laboratorio.getInstancia(),
						"Parcelas",Integer.parseInt(textParcela.getText()),
						textDataVencimento.getText(), textDataCompetencia.getText(),
						new BigDecimal(textValor.getText()),
						arrayDadosParcelas);
					// The split is replaced only when the dialog is confirmed. Cancelling keeps
					// the previous parcels.
					if (diag.getOK()) {
						arrayDadosParcelas= diag.getArrayDadosParcelas();
					}
				}

			}
		});

        buttonDataCompetencia.setSize(d= new Dimension(20,20));
        buttonDataCompetencia.setPreferredSize(d);
        buttonDataCompetencia.setMinimumSize(d);
        buttonDataCompetencia.setMaximumSize(d);
        buttonDataCompetencia.setMargin(new Insets(2,2,2,2));
        Funcoes.imagemPesquisa(buttonDataCompetencia);
        buttonDataCompetencia.setFocusable(false);

        buttonDataCompetencia.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buscaDataCompetencia();
            }
        });


		// Selecting all on focus lets a new number replace the old one instead of being appended.
		FocusAdapter listenerSelecao = new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (e.getSource() instanceof TTextField)
					((TTextField)e.getSource()).selectAll();
			}
			public void focusLost(FocusEvent e) {
				ReceberPagarBean bean;

				// The discount is only checked here, never recalculated. Anything above 100 is
				// refused, while exactly 100 passes because compareTo returns 0. For example, 150
				// shows the message, resets the field to zero and puts focus back on it.
				if (e.getSource() == textDesconto) {
					// An empty discount field is read as zero, so BigDecimal never sees an empty
					// string.
					BigDecimal auxDesconto= new BigDecimal(Funcoes.textoVazio(textDesconto)
						? "0" : textDesconto.getText());
					if (auxDesconto.compareTo(new BigDecimal("100")) > 0) {
						Funcoes.mensagem(ReceberPagar.this, "O desconto ultrapassa 100%.",
							2);
						textDesconto.setText(Funcoes.formataDecimal(textDesconto.getMaskDecimal(),
							0.0));
						ScreenUtil.requisitarFoco(textDesconto);
					}
					// Leaving the discount field returns early, so the total label is not
					// refreshed on this path.
					return;
				} else {
					// Fine, interest and surcharge fields rebuild the bean from the screen and
					// reapply the discount first. The later steps then work on the discounted
					// bean.
					bean= getBeanPreenchidoValores(null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
				}

				// The order is discount, surcharge, fine, interest, then total. Each step takes
				// the bean returned by the step before, so reordering them changes the total.
				bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
				bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
				// This listener passes the bean's due date to the interest calculation, while the
				// tax listeners below pass null.
				bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, bean.getDataVencimento());
				bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

				// A null total is shown as "0.00" instead of failing on doubleValue().
				lblVlrValorTotal.setText(bean.getValorTotal() == null
					? "0.00"
					: Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

			}
		};
		// This listener handles the percentage-to-value direction. Editing a tax percentage, or
		// the title value itself, recomputes every tax value and the total.
		FocusAdapter listenerPercImpostos = new FocusAdapter() {
            double auxIcms, auxIpi;

			public void focusLost(FocusEvent e) {
				if (e.getSource() == textPercIrrf
					|| e.getSource() == textPercIss
					|| e.getSource() == textPercPis
					|| e.getSource() == textPercCofins
					|| e.getSource() == textPercCsll
					|| e.getSource() == textPercInss
					|| e.getSource() == textPercIpi
					|| e.getSource() == textPercIcms
					|| e.getSource() == textValor
					|| e.getSource() == textPercIssRetido
					) {

	                // Blank ICMS and IPI percentages are filled with a formatted zero before the
	                // bean is read from the screen. This way the bean is always built from a
	                // number in these two fields.
	                if (Funcoes.textoVazio(textPercIcms))
	                    textPercIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
	                if (Funcoes.textoVazio(textPercIpi))
	                    textPercIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));

					ReceberPagarBean bean= getBeanPreenchidoValores(null);

					// Tax values are derived from the percentages first. Only then does the
					// discount, surcharge, fine, interest and total chain run.
					bean= FinanceiroUtil.calculaValorImposto(bean);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, null);
					bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

					// Each tax value is written back with its own field's decimal mask. A null
					// value leaves the mask text itself in the field.
					textIrrf.setText(bean.getIrrfValor() == null ? textIrrf.getMaskDecimal() : Funcoes.formataDecimal(textIrrf.getMaskDecimal(), bean.getIrrfValor().doubleValue()));
					textIss.setText(bean.getIssValor() == null ? textIss.getMaskDecimal() : Funcoes.formataDecimal(textIss.getMaskDecimal(), bean.getIssValor().doubleValue()));
					textPis.setText(bean.getPisValor() == null ? textPis.getMaskDecimal() : Funcoes.formataDecimal(textPis.getMaskDecimal(), bean.getPisValor().doubleValue()));
					textCofins.setText(bean.getCofinsValor() == null ? textCofins.getMaskDecimal() : Funcoes.formataDecimal(textCofins.getMaskDecimal(), bean.getCofinsValor().doubleValue()));
					textCsll.setText(bean.getCsllValor() == null ? textCsll.getMaskDecimal() : Funcoes.formataDecimal(textCsll.getMaskDecimal(), bean.getCsllValor().doubleValue()));
					textInss.setText(bean.getInssValor() == null ? textInss.getMaskDecimal() : Funcoes.formataDecimal(textInss.getMaskDecimal(), bean.getInssValor().doubleValue()));
					textIpi.setText(bean.getValorIpi() == null ? textIpi.getMaskDecimal() : Funcoes.formataDecimal(textIpi.getMaskDecimal(), bean.getValorIpi().doubleValue()));
					textIcms.setText(bean.getValorIcms() == null ? textIcms.getMaskDecimal() : Funcoes.formataDecimal(textIcms.getMaskDecimal(), bean.getValorIcms().doubleValue()));
					textIssRetido.setText(bean.getIssRetidoValor() == null ? textIssRetido.getMaskDecimal() : Funcoes.formataDecimal(textIssRetido.getMaskDecimal(), bean.getIssRetidoValor().doubleValue()));

					lblVlrValorTotal.setText(bean.getValorTotal() == null
						? "0.00"
						: Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

	                // Verifica botão de apropriação
	                controlaBotaoGerarApropriacoes();

				}

			}
			public void focusGained(FocusEvent e) {
	            if (e.getSource() instanceof TTextField) {
	                ((TTextField)e.getSource()).selectAll();
	                auxIcms= Double.parseDouble(Funcoes.textoVazio(textPercIcms.getText())
	                        ? "0.00" : Funcoes.limpaDecimal(textPercIcms.getText()));
	                auxIpi= Double.parseDouble(Funcoes.textoVazio(textPercIpi.getText())
	                        ? "0.00" : Funcoes.limpaDecimal(textPercIpi.getText()));
	            }
            }
		};

        // This listener handles the opposite, value-to-percentage direction. It is attached to the
        // tax value fields and to the due date, freight and fee fields.
        FocusAdapter listenerFoco = new FocusAdapter() {
            public void focusLost(FocusEvent e) {

                // Blank ICMS and IPI values become a formatted zero before the bean is built from
                // the screen.
                if (Funcoes.textoVazio(textIcms))
                    textIcms.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));
                if (Funcoes.textoVazio(textIpi))
                    textIpi.setText(Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, 0));

                ReceberPagarBean bean= getBeanPreenchidoValores(null);

                // Percentages are derived from the typed values, then the same discount-to-total
                // chain runs as in the percentage listener.
                bean= FinanceiroUtil.calculaPercentualImposto(bean);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaDesconto(bean);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaAcrescimo(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaMulta(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.calculaJuros(bean, null);
                bean= (ReceberPagarBean)FinanceiroUtil.atualizaTotal(bean);

                // These six percentages are rewritten on every focus loss, and a null percentage
                // is shown as "0.00".
                textPercIrrf.setText(bean.getIrrfPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIrrfPercentual().doubleValue()));
                textPercIss.setText(bean.getIssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssPercentual().doubleValue()));
                textPercPis.setText(bean.getPisPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getPisPercentual().doubleValue()));
                textPercCofins.setText(bean.getCofinsPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCofinsPercentual().doubleValue()));
                textPercCsll.setText(bean.getCsllPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCsllPercentual().doubleValue()));
                textPercInss.setText(bean.getInssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getInssPercentual().doubleValue()));
                // ICMS and IPI percentages are only rewritten when their own value field lost
                // focus. Leaving any other field keeps the percentage the user typed.
                if (e.getSource() == textIcms)
                    textPercIcms.setText(bean.getPercentualIcms() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIcms().doubleValue()));
                if (e.getSource() == textIpi)
                    textPercIpi.setText(bean.getPercentualIpi() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIpi().doubleValue()));
                textPercIssRetido.setText(bean.getIssRetidoPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssRetidoPercentual().doubleValue()));

                lblVlrValorTotal.setText(bean.getValorTotal() == null
                        ? "0.00"
                        : Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));


                // Verifica botão de apropriação
                controlaBotaoGerarApropriacoes();

            }
            public void focusGained(FocusEvent e) {
                if (e.getSource() instanceof TTextField)
                    ((TTextField)e.getSource()).selectAll();
            }
        };

		textValor.setPreferredSize(d= new Dimension(100,20));
		textValor.setMinimumSize(d);
		textValor.addFocusListener(listenerPercImpostos);

		textMulta.setPreferredSize(d= new Dimension(70,20));
		textMulta.setMinimumSize(d);
        textMulta.addFocusListener(listenerSelecao);

		textJuro.setPreferredSize(d= new Dimension(70,20));
		textJuro.setMinimumSize(d);
        textJuro.addFocusListener(listenerSelecao);

        cbxTipoJuro.setPreferredSize(d= new Dimension(80,20));
        cbxTipoJuro.setMinimumSize(d);

		textDesconto.setPreferredSize(d= new Dimension(70,20));
		textDesconto.setMinimumSize(d);
		textDesconto.addFocusListener(listenerSelecao);

		cbxTipoDocumento.setPreferredSize(d= new Dimension(100,20));
		cbxTipoDocumento.setMinimumSize(d);

		cbxTipo.setPreferredSize(d= new Dimension(100,20));
		cbxTipo.setMinimumSize(d);
		cbxTipo.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// This runs only when the type was recorded on focus gain and the combo now holds
				// a different item. It also needs the plan/cost-centre panel to exist. When it
				// runs, the panel's debit/credit side is kept in step with the receivable/payable
				// choice.
				if (panelPlanoContaCentroCusto != null && tipoDebitoCredito != null
					&& !tipoDebitoCredito.equals(cbxTipo.getSelectedItem())) {
					String aux;

					if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
						aux= "C";
					else
						aux= "D";

					panelPlanoContaCentroCusto.setTipoDebitoCredito(aux);

					if (tipoDebitoCredito != null)
						if (!tipoDebitoCredito.equalsIgnoreCase(aux)) {
                            // Accounts and cost centres already picked belong to the previous
                            // debit/credit side, so they are dropped. This happens only when the
                            // side actually flips, e.g. from "C" to "D", not every time focus
                            // leaves.
                            panelPlanoContaCentroCusto.removerTodosPlanosContas();
                            panelPlanoContaCentroCusto.removerTodosCentrosCusto();
    						ReceberPagarBean bean= getBeanPreenchidoValores(null);

                            // After a side change the tax percentages are recomputed from the
                            // stored values. The total is refreshed without rerunning the
                            // discount, surcharge, fine and interest chain.
                            bean= FinanceiroUtil.calculaPercentualImposto(bean);
                            bean= FinanceiroUtil.atualizaTotalSemRecalculo(bean);

                            textPercIrrf.setText(bean.getIrrfPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIrrfPercentual().doubleValue()));
                            textPercIss.setText(bean.getIssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getIssPercentual().doubleValue()));
                            textPercPis.setText(bean.getPisPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getPisPercentual().doubleValue()));
                            textPercCofins.setText(bean.getCofinsPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCofinsPercentual().doubleValue()));
                            textPercCsll.setText(bean.getCsllPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getCsllPercentual().doubleValue()));
                            textPercInss.setText(bean.getInssPercentual() == null ? "0.00" : Funcoes.formataDecimal("###,##0.00##", bean.getInssPercentual().doubleValue()));
                            textPercIcms.setText(bean.getPercentualIcms() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIcms().doubleValue()));
                            textPercIpi.setText(bean.getPercentualIpi() == null ? "0.00" : Funcoes.formataDecimal(mascaraDecimalExibindoQuatroDigitos, bean.getPercentualIpi().doubleValue()));
                            lblVlrValorTotal.setText(bean.getValorTotal() == null ? "0.00" : Funcoes.formataDecimal(bean.getValorTotal().doubleValue()));

                        }
					// Remember the new side, so that the next focus loss compares against it
					// rather than the stale one.
					tipoDebitoCredito= aux;
				}

				controlaCampos();

			}
			// The current side is captured before the user can change the combo. "R" gives "C" and
			// anything else gives "D". The focusLost handler relies on this snapshot to detect a
			// real change.
			public void focusGained(FocusEvent e) {
				if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
					tipoDebitoCredito= "C";
				else tipoDebitoCredito= "D";
			}
		});

		textNumeroDocumento.setPreferredSize(d= new Dimension(100,20));
		textNumeroDocumento.setMinimumSize(d);


		textDataVencimento.setPreferredSize(d= new Dimension(80,20));
		textDataVencimento.setMinimumSize(d);
		textDataVencimento.addFocusListener(listenerFoco);


		textFrete.setPreferredSize(d= new Dimension(70,20));
		textFrete.setMinimumSize(d);
		textFrete.addFocusListener(listenerFoco);

		textTaxa.setPreferredSize(d= new Dimension(70,20));
		textTaxa.setMinimumSize(d);
		textTaxa.addFocusListener(listenerFoco);

		textAcrescimo.setPreferredSize(d= new Dimension(70,20));
		textAcrescimo.setMinimumSize(d);
		textAcrescimo.addFocusListener(listenerSelecao);

		textParcela.setPreferredSize(d= new Dimension(80,20));
		textParcela.setMinimumSize(d);
		// F2 in the parcel field opens the same split dialog as the "..." button.
		textParcela.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2)
					buttonRateioParcelas.doClick();
			}
		});

		textCodigoDocumento.setPreferredSize(d= new Dimension(300,20));
		textCodigoDocumento.setMinimumSize(d);

		textDataDocumento.setPreferredSize(d= new Dimension(80,20));
		textDataDocumento.setMinimumSize(d);
        textDataDocumento.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // The document date is copied into the competence date only when it is a valid
                // date and the competence field is still empty. A competence date typed by the
                // user is never overwritten.
                if (!Funcoes.textoVazio(textDataDocumento.getText())
                    && Funcoes.textoVazio(textDataCompetencia.getText())
                    && Funcoes.verificaData(textDataDocumento.getText()))
                    textDataCompetencia.setText(textDataDocumento.getText());
            }
        });
		buttonDataDocumento.setPreferredSize(d= new Dimension(20,20));
		buttonDataDocumento.setMinimumSize(d);
		buttonDataDocumento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataDocumento);
		buttonDataDocumento.setFocusable(false);

		buttonDataDocumento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataDocumento();
			}
		});


		textDataProcessamento.setPreferredSize(d= new Dimension(80,20));
		textDataProcessamento.setMinimumSize(d);
        textDataProcessamento.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                textDataProcessamento.selectAll();
            }
        });

		buttonDataProcessamento.setPreferredSize(d= new Dimension(20,20));
		buttonDataProcessamento.setMinimumSize(d);
		buttonDataProcessamento.setMargin(new Insets(2,2,2,2));
		Funcoes.imagemPesquisa(buttonDataProcessamento);
		buttonDataProcessamento.setFocusable(false);

		buttonDataProcessamento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaDataProcessamento();
			}
		});


		scrObservacao.setPreferredSize(d= new Dimension(100,35));
		scrObservacao.setMinimumSize(d);
		ScreenUtil.montaSaidaTextArea(textObservacao);

		textCodigoSerie.setPreferredSize(d= new Dimension(80,20));
		textCodigoSerie.setMinimumSize(d);
		textCodigoSerie.setUpperCase(true);

		// The series is looked up by its typed code as soon as focus leaves the field.
		textCodigoSerie.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaSerie(textCodigoSerie.getText());
			}
		});

		buttonBuscaSerie.setFocusable(false);
		buttonBuscaSerie.setText("");
		buttonBuscaSerie.setPreferredSize(d= new Dimension(20,20));
		buttonBuscaSerie.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaSerie);

		buttonBuscaSerie.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaSerie();
			}
		});

		textDescricaoSerie.setPreferredSize(d= new Dimension(200,20));
		textDescricaoSerie.setMinimumSize(d);
		textDescricaoSerie.setEditable(false);
		textDescricaoSerie.setFocusable(false);

		cbxTipoCadastro.setPreferredSize(d= new Dimension(100,20));
		cbxTipoCadastro.setMinimumSize(d);

		// A code typed for one registration type is cleared when the type changes. JComboBox sends
		// both a deselect and a select event, so this clearing runs twice per change.
		cbxTipoCadastro.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				textCodigoCadastro.setText("");
				textDescricaoCadastro.setText("");
				ScreenUtil.requisitarFoco(textCodigoCadastro);
			}
		});

		textCodigoCadastro.setPreferredSize(d= new Dimension(80,20));
		textCodigoCadastro.setMinimumSize(d);

		// The registration is looked up from the typed code on focus loss, using the type chosen
		// in cbxTipoCadastro.
		textCodigoCadastro.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				buscaCadastro(textCodigoCadastro.getText());
			}
		});

		buttonBuscaCadastro.setFocusable(false);
		buttonBuscaCadastro.setText("");
		buttonBuscaCadastro.setPreferredSize(d= new Dimension(20,20));
		buttonBuscaCadastro.setMinimumSize(d);
		Funcoes.imagemPesquisa(buttonBuscaCadastro);

		buttonBuscaCadastro.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaCadastro();
			}
		});

		textDescricaoCadastro.setPreferredSize(d= new Dimension(200,20));
		textDescricaoCadastro.setMinimumSize(d);
		textDescricaoCadastro.setEditable(false);
		textDescricaoCadastro.setFocusable(false);

        textIrrf.setPreferredSize(d= new Dimension(70,20));
        textIrrf.setMinimumSize(d);
        textIrrf.addFocusListener(listenerFoco);

        textIss.setPreferredSize(d);
        textIss.setMinimumSize(d);
        textIss.addFocusListener(listenerFoco);

        textIssRetido.setPreferredSize(d);
        textIssRetido.setMinimumSize(d);
        textIssRetido.addFocusListener(listenerFoco);

        textPis.setPreferredSize(d);
        textPis.setMinimumSize(d);
        textPis.addFocusListener(listenerFoco);

        textCsll.setPreferredSize(d);
        textCsll.setMinimumSize(d);
        textCsll.addFocusListener(listenerFoco);

        textCofins.setPreferredSize(d);
        textCofins.setMinimumSize(d);
        textCofins.addFocusListener(listenerFoco);

        textInss.setPreferredSize(d);
        textInss.setMinimumSize(d);
        textInss.addFocusListener(listenerFoco);

        textIpi.setPreferredSize(d);
        textIpi.setMinimumSize(d);
        textIpi.addFocusListener(listenerFoco);

        textIcms.setPreferredSize(d);
        textIcms.setMinimumSize(d);
        textIcms.addFocusListener(listenerFoco);


        textPercCofins.setPreferredSize(d= new Dimension(60,20));
        textPercCofins.setMinimumSize(d);
        textPercCofins.addFocusListener(listenerPercImpostos);

        textPercCsll.setPreferredSize(d);
        textPercCsll.setMinimumSize(d);
        textPercCsll.addFocusListener(listenerPercImpostos);

        textPercIpi.setPreferredSize(d);
        textPercIpi.setMinimumSize(d);
        textPercIpi.addFocusListener(listenerPercImpostos);

        textPercIcms.setPreferredSize(d);
        textPercIcms.setMinimumSize(d);
        textPercIcms.addFocusListener(listenerPercImpostos);

        textPercInss.setPreferredSize(d);
        textPercInss.setMinimumSize(d);
        textPercInss.addFocusListener(listenerPercImpostos);

        textPercIrrf.setPreferredSize(d);
        textPercIrrf.setMinimumSize(d);
        textPercIrrf.addFocusListener(listenerPercImpostos);

        textPercIss.setPreferredSize(d);
        textPercIss.setMinimumSize(d);
        textPercIss.addFocusListener(listenerPercImpostos);

        textPercPis.setPreferredSize(d);
        textPercPis.setMinimumSize(d);
        textPercPis.addFocusListener(listenerPercImpostos);

        textPercIssRetido.setPreferredSize(d);
        textPercIssRetido.setMinimumSize(d);
        textPercIssRetido.addFocusListener(listenerPercImpostos);

		lblVlrValorTotal.setPreferredSize(d= new Dimension(100,20));
		lblVlrValorTotal.setMinimumSize(d= new Dimension(100,20));
        lblVlrValorTotal.setHorizontalAlignment(SwingConstants.RIGHT);

		buttonGeraApropriacoes.setPreferredSize(d= new Dimension(140,20));
		buttonGeraApropriacoes.setMargin(new Insets(0,0,0,0));
		buttonGeraApropriacoes.setMinimumSize(d);
		buttonGeraApropriacoes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                // The apportionment uses the fully filled bean from getBeanPreenchido(), not the
                // values-only bean the recalculation listeners build.
                ReceberPagarBean bean= (ReceberPagarBean)getBeanPreenchido();

                bean= (ReceberPagarBean)FinanceiroUtil.gerarApropriacoes(bean, panelPlanoContaCentroCusto, 0, null);

			}
		});

		// One GridBagConstraints object is reused for every panel. Each block resets position,
		// insets, weight and fill first, because values left from the previous block would carry
		// over.
		painelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c= new GridBagConstraints();

		panelValores.setLayout(new GridBagLayout());
		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,1,1,1); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		panelValores.add(lblTipoJuro,c); c.gridx++;
		panelValores.add(cbxTipoJuro,c); c.gridx++;
		JLabel lblAux3= new JLabel(); lblAux3.setPreferredSize(d= new Dimension(20,20));
		lblAux3.setMinimumSize(d);
		panelValores.add(lblAux3,c); c.gridx++;
		panelValores.add(lblJuro,c); c.gridx++;
		panelValores.add(textJuro,c); c.gridx++;
		JLabel lblAux4= new JLabel(); lblAux4.setPreferredSize(d= new Dimension(20,20));
		lblAux4.setMinimumSize(d);
		panelValores.add(lblAux4,c); c.gridx++;
		panelValores.add(lblDesconto,c); c.gridx++;
		panelValores.add(textDesconto,c); c.gridx++;
		JLabel lblAux10= new JLabel(); lblAux10.setPreferredSize(d= new Dimension(20,20));
		lblAux10.setMinimumSize(d);
		panelValores.add(lblAux10,c); c.gridx++;
		panelValores.add(lblAcrescimo,c); c.gridx++;
		panelValores.add(textAcrescimo,c); c.gridx++;
		// A trailing empty label with weight 1 takes the spare width, so the fields stay packed to
		// the left.
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL;
		panelValores.add(new JLabel(),c); c.gridy++; c.gridx= 0;
		c.weightx= 0.0; c.fill= GridBagConstraints.NONE;
		panelValores.add(lblMulta,c); c.gridx++;
		panelValores.add(textMulta,c); c.gridx += 2;
		panelValores.add(lblTaxa,c); c.gridx++;
		panelValores.add(textTaxa,c); c.gridx += 2;
		panelValores.add(lblFrete,c); c.gridx++;
		panelValores.add(textFrete,c);


		panelImpostos.setLayout(new GridBagLayout());
		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,0,1,0); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		panelImpostos.add(lblIrrf,c); c.gridx++;
		panelImpostos.add(textIrrf,c); c.gridx++;
		panelImpostos.add(textPercIrrf,c); c.gridx++;
		panelImpostos.add(lblIrrfPerc,c); c.gridx++;
		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblIss,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIss,c); c.gridx++;
		panelImpostos.add(textPercIss,c); c.gridx++;
		panelImpostos.add(lblIssPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblPis,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textPis,c); c.gridx++;
		panelImpostos.add(textPercPis,c); c.gridx++;
		panelImpostos.add(lblPisPerc,c); c.gridx++;
		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblIssRetido,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIssRetido,c); c.gridx++;
		panelImpostos.add(textPercIssRetido,c); c.gridx++;
		panelImpostos.add(lblIssRetidoPerc,c);
		c.gridy++; c.gridx= 0; c.weightx= 0.0; c.fill= GridBagConstraints.NONE;
		panelImpostos.add(lblCsll,c); c.gridx++;
		panelImpostos.add(textCsll,c); c.gridx++;
		panelImpostos.add(textPercCsll,c); c.gridx++;
		panelImpostos.add(lblCsllPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblCofins,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textCofins,c); c.gridx++;
		panelImpostos.add(textPercCofins,c); c.gridx++;
		panelImpostos.add(lblCofinsPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0);
		panelImpostos.add(lblInss,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textInss,c); c.gridx++;
		panelImpostos.add(textPercInss,c); c.gridx++;
		panelImpostos.add(lblInssPerc,c); c.gridx++;

		c.insets= new Insets(1,10,1,0); c.gridwidth= 4; c.gridx += 3; c.fill= GridBagConstraints.BOTH;
		c.gridwidth= 1;		c.weightx= 1.0; c.weighty= 1.0;
		panelImpostos.add(new JLabel(),c);
		c.gridy= 0; c.gridx= 0; c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		panelImpostos.add(lblIcms,c); c.gridx++;
		panelImpostos.add(textIcms,c); c.gridx++;
		panelImpostos.add(textPercIcms,c); c.gridx++;
		panelImpostos.add(lblIcmsPerc,c); c.gridx++;

		c.insets= new Insets(1,20,1,0);
		panelImpostos.add(lblIpi,c); c.insets= new Insets(1,0,1,0); c.gridx++;
		panelImpostos.add(textIpi,c); c.gridx++;
		panelImpostos.add(textPercIpi,c); c.gridx++;
		panelImpostos.add(lblIpiPerc,c);


		tabValoresTitulo.addTab("Valores (F5)", panelValores);
		tabValoresTitulo.addTab("Impostos (F6)", panelImpostos);

		// The tab shortcuts act only while getStatus() is 2 or 3. Focus is moved only when the
		// target field is focusable.
		inserirAcaoDeTecla("F5", "atalhoF5", new AbstractAction("atalhoF5") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2) {
					tabValoresTitulo.setSelectedComponent(panelValores);
					if (cbxTipoJuro.isFocusable())
						cbxTipoJuro.grabFocus();
				}


			}
		});


		inserirAcaoDeTecla("F6", "atalhoF6", new AbstractAction("atalhoF6") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2) {
					tabValoresTitulo.setSelectedComponent(panelImpostos);
					if (textIrrf.isFocusable())
						textIrrf.grabFocus();
				}

			}
		});

		// F7 and F8 jump to the accounts or cost centres, but only while the plan/cost-centre
		// panel is visible.
		inserirAcaoDeTecla("F7", "atalhoF7", new AbstractAction("atalhoF7") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
				if (panelPlanoContaCentroCusto.isVisible())
					panelPlanoContaCentroCusto.focalizarPlanoContas();

			}
		});
		inserirAcaoDeTecla("F8", "atalhoF8", new AbstractAction("atalhoF8") {
			public void actionPerformed(ActionEvent e) {
				if (getStatus() == 3 || getStatus() == 2)
				if (panelPlanoContaCentroCusto.isVisible())
					panelPlanoContaCentroCusto.focalizarCentroCusto();
			}
		});


		c.gridx= 0; c.gridy= 0; c.anchor= GridBagConstraints.WEST;
		c.insets= new Insets(1,1,1,1); c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.gridwidth= 1; c.gridheight= 1;
		painelCentral.add(lblCodigo,c); c.gridx++;
		// The code field spans two columns, and gridx skips three so the situation label lines up
		// with the columns below.
		c.gridwidth= 2;
		painelCentral.add(textCodigo,c); c.gridx += 3;
		painelCentral.add(lblSituacao,c); c.gridx++;
		painelCentral.add(lblVlrSituacao,c); c.gridx += 3;
		// The date/time label spans four columns anchored east, which pushes it to the right edge.
		c.gridwidth= 4; c.anchor= GridBagConstraints.EAST; c.weightx= 1.0;
		painelCentral.add(lblVlrDataHora,c);
		c.gridy++; c.weightx= 0.0; c.anchor= GridBagConstraints.WEST;
		c.gridx= 0; c.gridwidth= 1;
		lblTipo.setLabelFor(cbxTipo); lblTipo.setDisplayedMnemonic('T');
		painelCentral.add(lblTipo,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipo,c); c.gridx += 2;

		c.gridwidth= 1;
		JLabel lblAux= new JLabel(); lblAux.setPreferredSize(d= new Dimension(20,20)); lblAux.setMinimumSize(d= new Dimension(20,20));
		painelCentral.add(lblAux,c); c.gridx++;

		lblSerie.setLabelFor(textCodigoSerie);
		lblSerie.setDisplayedMnemonic('r');
		painelCentral.add(lblSerie,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textCodigoSerie,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonBuscaSerie,c); c.gridx++;
		c.gridwidth= 5;
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL; c.insets= new Insets(1,1,1,1);
		painelCentral.add(textDescricaoSerie,c);
		c.gridy++; c.gridx= 0;
		c.gridwidth= 1;
		c.weightx= 0.0;
		c.fill= GridBagConstraints.NONE;

		lblTipoCadastro.setLabelFor(cbxTipoCadastro); lblTipoCadastro.setDisplayedMnemonic('i');
		painelCentral.add(lblTipoCadastro,c);
		c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipoCadastro,c);
		c.gridx += 3;

		c.gridwidth= 1;
		lblCadastro.setLabelFor(textCodigoCadastro);
		lblCadastro.setDisplayedMnemonic('a');
		painelCentral.add(lblCadastro,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textCodigoCadastro,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonBuscaCadastro,c); c.gridx++;
		c.gridwidth= 5;
		c.weightx= 1.0; c.fill= GridBagConstraints.HORIZONTAL; c.insets= new Insets(1,1,1,1);
		painelCentral.add(textDescricaoCadastro,c);
		c.gridy++; c.weightx= 0.0;
		c.gridx= 0; c.gridwidth= 1; c.fill= GridBagConstraints.NONE;

		lblTipoDocumento.setLabelFor(cbxTipoDocumento); lblTipoDocumento.setDisplayedMnemonic('p');
		painelCentral.add(lblTipoDocumento,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(cbxTipoDocumento,c); c.gridx += 3;
		c.gridwidth= 1;
		lblCodigoDocumento.setLabelFor(textCodigoDocumento); lblCodigoDocumento.setDisplayedMnemonic('o');
		painelCentral.add(lblCodigoDocumento,c); c.gridx++;
		c.gridwidth= 6;
		painelCentral.add(textCodigoDocumento,c);
		c.gridy++;
		c.gridx= 0;
		c.gridwidth= 1;
		lblNumeroDocumento.setLabelFor(textNumeroDocumento); lblNumeroDocumento.setDisplayedMnemonic('u');
		painelCentral.add(lblNumeroDocumento,c); c.gridx++;
		c.gridwidth= 2;
		painelCentral.add(textNumeroDocumento,c); c.gridx += 3;
		c.gridwidth= 1;
		painelCentral.add(lblDataDocumento,c); c.gridx++;
		c.gridwidth= 2;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataDocumento,c); c.gridx++;
		c.gridwidth= 1;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataDocumento,c); c.gridx++;
		JLabel lblAux2= new JLabel(); lblAux2.setPreferredSize(d= new Dimension(20,20)); lblAux2.setMinimumSize(d);
		painelCentral.add(lblAux2,c); c.gridx++;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblDataProcessamento,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataProcessamento,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataProcessamento,c); c.gridy++; c.gridx= 0; c.insets= new Insets(1,1,1,1);

        lblDataCompetencia.setLabelFor(textDataCompetencia);
        lblDataCompetencia.setDisplayedMnemonic('m');
        painelCentral.add(lblDataCompetencia, c);
        c.gridx++;
        c.insets = new Insets(1, 1, 1, 0);
        painelCentral.add(textDataCompetencia, c);
        c.gridx++;
        c.insets = new Insets(1, 0, 1, 1);
        painelCentral.add(buttonDataCompetencia, c);
        c.gridx += 2;
        c.insets = new Insets(1, 1, 1, 1);

        lblDataVencimento.setLabelFor(textDataVencimento); lblDataVencimento.setDisplayedMnemonic('n');
		painelCentral.add(lblDataVencimento,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textDataVencimento,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonDataVencimento,c); c.gridy++; c.gridx= 0;
		c.insets= new Insets(1,1,1,1);
		lblValor.setLabelFor(textValor); lblValor.setDisplayedMnemonic('V');
		painelCentral.add(lblValor,c); c.gridx++;
		c.gridwidth= 2;
		c.insets= new Insets(2,1,1,1);
		painelCentral.add(textValor,c); c.gridx++;
		JLabel lblAux9= new JLabel(); lblAux9.setPreferredSize(d= new Dimension(20,20)); lblAux9.setMinimumSize(d);
		painelCentral.add(lblAux9,c); c.gridx += 2;
		c.insets= new Insets(1,1,1,1);
		lblParcela.setLabelFor(textParcela); lblParcela.setDisplayedMnemonic('l');
		painelCentral.add(lblParcela,c); c.gridx++;
		c.insets= new Insets(1,1,1,0);
		painelCentral.add(textParcela,c); c.gridx++;
		c.insets= new Insets(1,0,1,1);
		painelCentral.add(buttonRateioParcelas,c); c.gridy++; c.gridx= 0;

		JLabel lblAux7= new JLabel(); lblAux7.setPreferredSize(d= new Dimension(20,5)); lblAux7.setMinimumSize(d= new Dimension(20,5));
		painelCentral.add(lblAux7,c);
		c.gridy++; c.gridx= 0;
		c.fill= GridBagConstraints.HORIZONTAL; c.weightx= 1.0;
		c.gridwidth= 12;
		painelCentral.add(tabValoresTitulo,c);
		// Row under the tabs: the total label and the apportionment button.
		c.gridy++; c.gridx= 0; c.gridwidth= 2; c.weightx= 0.0; c.weighty= 0.0; c.fill= GridBagConstraints.NONE;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblValorTotal,c); c.gridx++;
		c.insets= new Insets(2,1,1,1);
		painelCentral.add(lblVlrValorTotal,c); c.gridx += 3;
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(buttonGeraApropriacoes,c);
		c.gridy++; c.gridx= 0; c.gridwidth= 1;
		JLabel lblAux8= new JLabel(); lblAux8.setPreferredSize(d= new Dimension(20,5)); lblAux8.setMinimumSize(d= new Dimension(20,5));
		c.insets= new Insets(1,1,1,1);
		painelCentral.add(lblAux8,c);
		c.gridy++; c.gridx= 0;
		lblObservacao.setLabelFor(scrObservacao);
		lblObservacao.setDisplayedMnemonic('b');
		painelCentral.add(lblObservacao,c); c.gridx++;
		c.gridwidth= 11;
		c.fill= GridBagConstraints.HORIZONTAL;
		c.gridheight= 2;
		// The observation area spans two rows, so gridy advances by 2.
		painelCentral.add(scrObservacao,c); c.gridy += 2; c.gridx= 1;
		c.gridheight= 1; c.gridwidth= 12;
		// The cancellation panel is placed here and filled later by montaPanelCancelado().
		painelCentral.add(panelCancelado,c); c.gridy++; c.gridx= 0; c.gridwidth= 1;
		// The last row takes all extra height, so the plan/cost-centre panel (or its placeholder)
		// grows with the window.
		painelCentral.add(new JLabel(""),c); c.gridy++; c.gridx= 0; c.gridwidth= 12; c.weightx= 1.0; c.weighty= 1.0; c.fill= GridBagConstraints.BOTH;
        panelPlanoContaCentroCusto.setTituloPlanoContas("Plano de Contas (F7)");
        panelPlanoContaCentroCusto.setTituloCentroCusto("Centros de Custo (F8)");

        // Whether any accounts or cost centres exist is asked for the default branch only.
        try {
			haPlanos= new PlanoContaService().haPlanosContas(Variaveis.filialPadrao);
			haCentros= new CentroCustoService().haCentrosCusto(Variaveis.filialPadrao);

            // The access constant parsed above must be granted, and at least one accounts or
            // cost-centre record must exist. Otherwise an empty JPanel takes the same last grid
            // cell.
            if (Acesso.getAcesso(ACESSO_VISUALIZAR_PLANOCONTA_CENTROCUSTO)
				&& (haPlanos || haCentros)) {

				painelCentral.add(panelPlanoContaCentroCusto,c);

				// Each half of the panel is shown only if that kind of record exists. With
				// accounts but no cost centres, only the accounts half appears.
				panelPlanoContaCentroCusto.setPainelPlanoContaVisivel(haPlanos);
				panelPlanoContaCentroCusto.setPainelCentroCustoVisivel(haCentros);
			} else {
				painelCentral.add(new JPanel(),c);
			}
		} catch (Exception e) {
			// If the query fails, the error is shown and construction goes on. Neither the panel
			// nor the placeholder is added to the last row.
			ErrorLogger.mostraMensagem(this, "Não foi possível verificar dados de planos de contas e centros e custo.\n"+e.getMessage(), e.getStackTrace());
		}
		montaPanelCancelado();
		// The service must exist before it is handed to the plan/cost-centre panel on the next
		// line.
		service= new ReceberPagarService();
		panelPlanoContaCentroCusto.setService((ReceberPagarService)service);

		// The panel's initial debit/credit side follows the combo's first selection, the same "R"
		// to "C" rule used on focus.
		if (cbxTipo.getSelectedItem().equals(Tipos.tipoReceberPagar("R")))
			panelPlanoContaCentroCusto.setTipoDebitoCredito("C");
		else panelPlanoContaCentroCusto.setTipoDebitoCredito("D");

        // Field state is applied only after every component and listener is in place.
        controlaCampos();
        // Upper-case handling is applied last, so it reaches every component added above.
        Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
	}


}
