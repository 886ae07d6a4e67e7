/*
 * Swing screen that loads one individual-customer invoice and lets the user cancel it, reverse it
 * (estornar) or, for RPS-backed invoices with a pending cancellation, refresh its status. Novo
 * resets the screen, then pesquisar picks an invoice through the service and reloads its full
 * bean. validaNF vets that bean, and preencheDadosRequisicao queries the linked requisition and
 * fills every read-only field. controlaBotoes enables actions from the loaded bean's situacao and
 * RPS number. Editar and Salvar hand off to the service, and exibirMensagem decides between
 * Conexao.arquivaSQL and Conexao.anulaSQL from the returned message before cancelar clears the
 * shared notaFiscalBean state.
 */
package evtevex.laboratorio.financeiro.faturamento;

import evtevex.comum.Conexao;
import evtevex.comum.Tipos;
import evtevex.comum.detalhes.Detalhes;
import evtevex.comum.padroes.FrmCadPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoCancelamento;
import evtevex.model.bean.financeiro.NotaFiscalBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.EntidadeVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.financeiro.ServicoVO;
import evtevex.model.vo.financeiro.NotaFiscalVO;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.JOptionPane;

/**
 * Read-only invoice view built on FrmCadPadrao; the inherited Editar and Salvar buttons are
 * relabelled so that Editar cancels or refreshes and Salvar reverses the loaded invoice.
 */
public class EstornoCancelamentoNotaFiscalPessoaFisica extends FrmCadPadrao {

	// Constantes
	private static final String DESCRICAO_BOTAO_CANCELAR = "Cancelar NF";
	/**
	 * Label for the Salvar button; salvar always runs the reversal path, with cancelaNF false.
	 */
	private static final String DESCRICAO_BOTAO_ESTORNAR = "Estornar NF";
	/**
	 * Label that controlaBotoes puts on Editar when the invoice has an RPS number and situacao N
	 * or S; editar compares the button text against it to pick atualizarNotaFiscal.
	 */
	private static final String DESCRICAO_BOTAO_ATUALIZAR = "Atualizar NF";

	// Serviços
	private NotaFiscalService service = new NotaFiscalService();
	/**
	 * Invoice currently on screen, or null when nothing is loaded. controlaBotoes, the composition
	 * button, cancelarEstornaNF and exibirMensagem all read it, and only cancelar sets it back to
	 * null.
	 */
	private NotaFiscalBean notaFiscalBean = null;
	// Componentes
	private ModeloGridTable modeloServicos = new ModeloGridTable(new String[] { "Cód.", "Serviço", "Valor" });
	/**
	 * Single-row table that preencherDados fills from the invoice's service, with the subtotal as
	 * its value.
	 */
	private JTable tableServicos = new JTable(modeloServicos);
	private ModeloGridTable modeloParcelas = new ModeloGridTable(new String[] { "Parc.", "Vencto.", "Subtotal", "Total", "Obs." });
	/**
	 * One row per ReceberPagarBean in the invoice's parcel list, sorted on the first column after
	 * loading.
	 */
	private JTable tableParcelas = new JTable(modeloParcelas);
	private JTextArea textObservacao = new JTextArea();
	private JScrollPane scrObservacao = new JScrollPane(textObservacao);
	private TTextField textNota = new TTextField(15, TTextField.INTEIRO);
	private TTextField textRPS = new TTextField(8, TTextField.INTEIRO);
	private TTextField textCodCad = new TTextField(8, TTextField.INTEIRO);
	private TTextField textCadastro = new TTextField(150, TTextField.TEXTO);
	private TTextField textEmissao = new TTextField(10, TTextField.DATA);
	private TTextField textUsuario = new TTextField(80, TTextField.TEXTO);
	private TTextField textCodSerie = new TTextField(2, TTextField.TEXTO);
	private TTextField textDescSerie = new TTextField(80, TTextField.TEXTO);
	private TTextField textValor = new TTextField(18, TTextField.DECIMAL, 2);
	private TTextField textImpostos = new TTextField(18, TTextField.DECIMAL, 2);
	private TTextField textTotal = new TTextField(18, TTextField.DECIMAL, 2);
	private TTextField textCodFormaPgto = new TTextField(5, TTextField.INTEIRO);
	private TTextField textDescFormaPgto = new TTextField(40, TTextField.TEXTO);
	// Paciente
	private TTextField textPaciente = new TTextField();
	private TTextField textRequisicao = new TTextField();
	private TTextField textData = new TTextField();
	private TTextField textMedico = new TTextField();

	private JLabel labelTipoCadastro = new JLabel("");
	private JLabel labelSituacaoNotaImpressa = new JLabel("");
	// Rótulos
	private JLabel labelRPS = new JLabel("RPS:");
	private JLabel labelNota = new JLabel("Número:");
	private JLabel labelTipoCadastroRotulo = new JLabel("Tipo Cadastro:");
	private JLabel labelCodCad = new JLabel("Cód. Cad.:");
	private JLabel labelCadastro = new JLabel("Cadastro:");
	private JLabel labelEmissao = new JLabel("Emissão:");
	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelSerie = new JLabel("Série:");
	private JLabel labelFormaPgto = new JLabel("Forma Pagto.:");
	private JLabel labelValor = new JLabel("Subtotal:");
	private JLabel labelImpostos = new JLabel("(-) Imp.:");
	private JLabel labelTotal = new JLabel("Total:");
	private JLabel labelObservacao = new JLabel("Observação");
	// Paciente
	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelData = new JLabel("Data:");
	private JLabel labelPaciente = new JLabel("Paciente:");
	private JLabel labelMedico = new JLabel("Médico:");

	/**
	 * Built with situacao 2, so until a later change in situacao it renders only the heading row
	 * from atualizarDados, not the tax figures.
	 */
	private DetalhesImpostos detalhesImpostos = new DetalhesImpostos(2);
	/**
	 * Opens DialogComposicao for the loaded invoice; it is enabled only while the screen status is
	 * 2, that is, after novo has loaded an invoice.
	 */
	private JButton buttonComposicao = new JButton("...");

	/**
	 * The description bar is created before montaTela so the layout below is added to an already
	 * prepared frame.
	 */
	public EstornoCancelamentoNotaFiscalPessoaFisica() {
		Funcoes.criaBarraDescricao(this, "Estorno/Cancelamento de Nota Fiscal de Pessoa Física", "Estorna/Cancela a nota fiscal de pessoas físicas", "financeiro/estorno_cancelamento_nf_fisica.jpg");
		montaTela();
	}

	/**
	 * Lays out painelCentral as a grid twelve columns wide. Each row is the header, type and code,
	 * cadastro, issue and user, series, payment form, amounts, notes, tax details and finally the
	 * services, parcels and requisition block. The method ends by wiring Enter navigation and
	 * applying the initial read-only state.
	 */
	private void montaTela() {

		ScreenUtil.setBorda(new Component[] { labelTipoCadastro, labelSituacaoNotaImpressa }, new TitledBorder(""));
		// Excluir is hidden because this screen has no delete action; excluir is empty.
		botaoExcluir.setVisible(false);

		// Editar starts as "Cancelar NF"; controlaBotoes may switch it to "Atualizar NF", and
		// limparCampos always switches it back.
		botaoEditar.setText(DESCRICAO_BOTAO_CANCELAR);
		botaoSalvar.setText(DESCRICAO_BOTAO_ESTORNAR);

		// Sets the column widths in the same order as the header arrays given to each model.
		modeloServicos.setColumnSize(new int[] { 60, 0, 70 }, tableServicos);
		modeloParcelas.setColumnSize(new int[] { 49, 80, 70, 70, 0 }, tableParcelas);
		modeloServicos.ordenarColuna(0);
		modeloParcelas.ordenarColuna(0);

		// Each field gets matching preferred and minimum sizes so GridBagLayout does not shrink it
		// to zero when the window is narrow.
		textRPS.setPreferredSize(new Dimension(100, 20));
		textRPS.setMinimumSize(new Dimension(100, 20));
		textNota.setPreferredSize(new Dimension(130, 20));
		textNota.setMinimumSize(new Dimension(130, 20));
		textCodCad.setPreferredSize(new Dimension(130, 20));
		textCodCad.setMinimumSize(new Dimension(130, 20));
		textCadastro.setPreferredSize(new Dimension(320, 20));
		textCadastro.setMinimumSize(new Dimension(320, 20));
		textEmissao.setPreferredSize(new Dimension(100, 20));
		textEmissao.setMinimumSize(new Dimension(100, 20));
		textUsuario.setPreferredSize(new Dimension(150, 20));
		textUsuario.setMinimumSize(new Dimension(150, 20));
		textCodSerie.setPreferredSize(new Dimension(40, 20));
		textCodSerie.setMinimumSize(new Dimension(40, 20));
		textDescSerie.setPreferredSize(new Dimension(280, 20));
		textDescSerie.setMinimumSize(new Dimension(280, 20));
		textValor.setPreferredSize(new Dimension(100, 20));
		textValor.setMinimumSize(new Dimension(100, 20));
		textImpostos.setPreferredSize(new Dimension(130, 20));
		textImpostos.setMinimumSize(new Dimension(130, 20));
		textTotal.setPreferredSize(new Dimension(100, 20));
		textTotal.setMinimumSize(new Dimension(100, 20));
		textCodFormaPgto.setPreferredSize(new Dimension(40, 20));
		textCodFormaPgto.setMinimumSize(new Dimension(40, 20));
		textDescFormaPgto.setPreferredSize(new Dimension(280, 20));
		textDescFormaPgto.setMinimumSize(new Dimension(280, 20));
		labelTipoCadastro.setPreferredSize(new Dimension(100, 20));
		labelTipoCadastro.setMinimumSize(new Dimension(100, 20));
		buttonComposicao.setPreferredSize(new Dimension(30, 20));
		buttonComposicao.setMinimumSize(new Dimension(30, 20));
		buttonComposicao.setMargin(new Insets(1, 1, 1, 1));
		buttonComposicao.setToolTipText("Mostrar composição dos impostos");
		// The guard on a null notaFiscalBean keeps the dialog from opening with no invoice, even
		// though the button is normally disabled in that state.
		buttonComposicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (notaFiscalBean != null)
					DialogComposicao.invocaTela((Window) getTopLevelAncestor(), notaFiscalBean);
			}
		});
		labelSituacaoNotaImpressa.setPreferredSize(new Dimension(200, 20));
		labelSituacaoNotaImpressa.setMinimumSize(new Dimension(200, 20));
		labelSituacaoNotaImpressa.setHorizontalAlignment(SwingConstants.RIGHT);
		scrObservacao.setPreferredSize(new Dimension(20, 30));
		scrObservacao.setMinimumSize(new Dimension(20, 30));

		// GridBagLayout
		painelCentral.setLayout(new GridBagLayout());
		// One GridBagConstraints object is reused for every cell. GridBagLayout copies the
		// constraints on each add, so changing c afterwards does not affect cells already placed,
		// but any field not reset carries over to the next cell.
		GridBagConstraints c = new GridBagConstraints();

		JScrollPane scrollServicos = new JScrollPane(tableServicos);
		scrollServicos.setPreferredSize(new Dimension(200, 120));
		scrollServicos.setMinimumSize(new Dimension(200, 120));
		scrollServicos.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		JScrollPane scrollParcelas = new JScrollPane(tableParcelas);
		scrollParcelas.setPreferredSize(new Dimension(200, 120));
		scrollParcelas.setMinimumSize(new Dimension(200, 120));
		scrollParcelas.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// RPS
		// ------------------------------------------------------------------------------------
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(4, 2, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		// JPanel.add returns its argument, so this adds labelRPS itself to painelCentral, not a
		// wrapping panel; the same pattern is used for every label below.
		painelCentral.add(new JPanel().add(labelRPS), c);

		// textRPS spans columns 1 and 2; gridx += 3 below skips to column 4 for a spacer, and
		// labelNota lands on column 6 and textNota on 7.
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textRPS, c);

		// NFSe
		// ------------------------------------------------------------------------------------
		c.gridwidth = 1;
		c.gridx += 3;
		painelCentral.add(new JPanel().add(new JLabel(" ")), c);

		c.gridx += 2;
		painelCentral.add(labelNota, c);

		c.gridx++;
		painelCentral.add(textNota, c);

		// Situação Impressão RPS / NFSe
		//-----------------------------------------------------------------------------------
		c.gridx++;
		// The situation label takes columns 8 to 11, which completes the twelve columns, and it is
		// the only header cell with weightx 1, so it absorbs the extra width.
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.insets = new Insets(4, 2, 0, 4);
		painelCentral.add(new JPanel().add(labelSituacaoNotaImpressa), c);
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 0, 0);
		// Tipo Cadastro
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(2, 2, 0, 0);
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;
		// From this row on, left-hand labels sit in column 0 and values start at column 1,
		// matching the RPS row above.
		painelCentral.add(new JPanel().add(labelTipoCadastroRotulo), c);

		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(labelTipoCadastro, c);

		c.gridx += 4;
		c.gridwidth = 1;
		painelCentral.add(new JLabel(" "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelCodCad), c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textCodCad, c);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		// Cadastro
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelCadastro), c);
		c.gridx++;
		// Spanning 11 columns from column 1 reaches column 11, the last one, so the field
		// stretches across the full width.
		c.gridwidth = 11;
		c.insets = new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textCadastro, c);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		// Emissão / Usuário
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelEmissao), c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textEmissao, c);
		c.gridx += 4;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 4);
		painelCentral.add(new JLabel(" "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelUsuario), c);
		c.gridx++;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textUsuario, c);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		// Série / Forma Pagamento
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelSerie), c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 0);
		painelCentral.add(textCodSerie, c);
		c.gridx++;
		c.gridwidth = 11;
		c.insets = new Insets(2, 0, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescSerie, c);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelFormaPgto), c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 0);
		painelCentral.add(textCodFormaPgto, c);
		c.gridx++;
		c.gridwidth = 11;
		c.insets = new Insets(2, 0, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(textDescFormaPgto, c);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		// Subtotal / (-) Impostos / Total
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		painelCentral.add(new JPanel().add(labelValor), c);
		c.gridx++;
		c.gridwidth = 2;
		painelCentral.add(textValor, c);
		c.gridx += 4;
		c.gridwidth = 1;
		painelCentral.add(new JLabel(" "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelImpostos), c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 0);
		painelCentral.add(textImpostos, c);
		c.gridx++;
		c.insets = new Insets(2, 0, 0, 4);
		painelCentral.add(buttonComposicao, c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 4);
		painelCentral.add(new JLabel(" "), c);
		c.gridx++;
		painelCentral.add(new JPanel().add(labelTotal), c);
		c.gridx++;
		c.gridwidth = 1;
		c.insets = new Insets(2, 2, 0, 4);
		painelCentral.add(textTotal, c);
		c.insets = new Insets(2, 2, 0, 0);
		// Observações
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		painelCentral.add(labelObservacao, c);
		c.gridx++;
		c.gridwidth = 11;
		c.insets = new Insets(2, 2, 0, 4);
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(scrObservacao, c);
		
		// Detalhes Impostos
		//-----------------------------------------------------------------------------------
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 12;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelCentral.add(detalhesImpostos, c);
		// Serviços / Parcelas
		//-----------------------------------------------------------------------------------
		c.gridy++;
		// The bottom block spans all 12 columns and is the only row with weighty 1, so it takes
		// any extra height when the window grows.
		c.gridx = 0;
		c.gridwidth = 12;
		c.insets = new Insets(2, 2, 0, 4);
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		JPanel painelInterno = new JPanel();
		// Painel interno de scroll de serviços e Parcelas
		// --------------------------------------------------------------------
		painelInterno.setBorder(BorderFactory.createEtchedBorder());
		painelInterno.setLayout(new GridBagLayout());
		// painelInterno has its own GridBagLayout, so the gridx and gridy reset below are
		// coordinates inside it, not in painelCentral.
		painelCentral.add(painelInterno, c);

		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(2, 2, 0, 0);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.3;
		c.weighty = 0.35;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		// Services take column 0 with weightx 0.3 and parcels column 2 with 0.65, so extra width
		// is split roughly one third to two thirds.
		JPanel panelServicos = ComponenteFactory.novoJPanelBorderLayout("Serviços", scrollServicos);
		panelServicos.setPreferredSize(new Dimension(200, 200));
		painelInterno.add(panelServicos, c);

		c.gridx += 2;
		c.weightx = 0.65;
		JPanel panelParcelas = ComponenteFactory.novoJPanelBorderLayout("Parcelas", scrollParcelas);
		panelParcelas.setPreferredSize(new Dimension(200, 200));
		painelInterno.add(panelParcelas, c);
		
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;

		// The requisition panel sits under both tables and spans columns 0 to 2 of painelInterno.
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.weightx = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		painelInterno.add(montaPanelRequisicao(), c);

		// --------------------------------------------------------------------
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		c.weighty = 0;

		// Funcoes.montaEnter is called after every component has been added, so it sees the whole
		// panel.
		Funcoes.montaEnter(painelCentral);
		// Leaves every data field disabled and sets the buttons for the empty state, since
		// notaFiscalBean is still null here.
		controlaCampos();
	}
	
	/**
	 * Builds the titled requisition box. Row 0 holds the requisition and patient, and row 1 holds
	 * the date and doctor, with labels in columns 0 and 2 and values in columns 1 and 3 to 6.
	 */
	private JPanel montaPanelRequisicao() {
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createTitledBorder("Requisição"));
		
		panel.setLayout(new GridBagLayout());
		
		//========================================================================================
		
		GridBagConstraints gbc_labelRequisicao = new GridBagConstraints();
		gbc_labelRequisicao.insets = new Insets(0, 0, 0, 0);
		gbc_labelRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelRequisicao.gridx = 0;
		gbc_labelRequisicao.gridy = 0;
		panel.add(labelRequisicao, gbc_labelRequisicao);
		
		// A 20-pixel minimum is enough because the patient field fills horizontally across columns
		// 3 to 6 and gets its width from the doctor field's weight in row 1.
		textPaciente.setMinimumSize(new Dimension(20, 20));
		textPaciente.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbc_labelVlrPaciente = new GridBagConstraints();
		gbc_labelVlrPaciente.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrPaciente.fill = GridBagConstraints.HORIZONTAL;
		gbc_labelVlrPaciente.gridwidth = 4;
		gbc_labelVlrPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelVlrPaciente.gridx = 3;
		gbc_labelVlrPaciente.gridy = 0;
		panel.add(textPaciente, gbc_labelVlrPaciente);
		
		// The requisition code is right-aligned, as numbers usually are, and unlike the other
		// requisition fields.
		textRequisicao.setHorizontalAlignment(SwingConstants.RIGHT);
		
		textRequisicao.setMinimumSize(new Dimension(90, 20));
		textRequisicao.setPreferredSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrRequisicao = new GridBagConstraints();
		gbc_labelVlrRequisicao.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrRequisicao.anchor = GridBagConstraints.WEST;
		gbc_labelVlrRequisicao.gridx = 1;
		gbc_labelVlrRequisicao.gridy = 0;
		panel.add(textRequisicao, gbc_labelVlrRequisicao);

		//========================================================================================
		
		GridBagConstraints gbc_labelData = new GridBagConstraints();
		gbc_labelData.insets = new Insets(0, 0, 0, 0);
		gbc_labelData.anchor = GridBagConstraints.WEST;
		gbc_labelData.gridx = 0;
		gbc_labelData.gridy = 1;
		panel.add(labelData, gbc_labelData);
		
		GridBagConstraints gbc_labelPaciente = new GridBagConstraints();
		// The 20-pixel left inset separates the patient label from the requisition code on its
		// left; labelMedico uses the same inset in row 1.
		gbc_labelPaciente.insets = new Insets(0, 20, 0, 0);
		gbc_labelPaciente.anchor = GridBagConstraints.WEST;
		gbc_labelPaciente.gridx = 2;
		gbc_labelPaciente.gridy = 0;
		panel.add(labelPaciente, gbc_labelPaciente);
		
		textData.setMinimumSize(new Dimension(90, 20));
		textData.setPreferredSize(new Dimension(90, 20));
		GridBagConstraints gbc_labelVlrData = new GridBagConstraints();
		gbc_labelVlrData.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrData.anchor = GridBagConstraints.WEST;
		gbc_labelVlrData.gridx = 1;
		gbc_labelVlrData.gridy = 1;
		panel.add(textData, gbc_labelVlrData);
		
		GridBagConstraints gbc_labelMedico = new GridBagConstraints();
		gbc_labelMedico.insets = new Insets(0, 20, 0, 0);
		gbc_labelMedico.anchor = GridBagConstraints.WEST;
		gbc_labelMedico.gridx = 2;
		gbc_labelMedico.gridy = 1;
		panel.add(labelMedico, gbc_labelMedico);
		
		textMedico.setMinimumSize(new Dimension(20, 20));
		textMedico.setPreferredSize(new Dimension(20, 20));
		GridBagConstraints gbc_labelVlrMedico = new GridBagConstraints();
		gbc_labelVlrMedico.insets = new Insets(0, 0, 0, 0);
		gbc_labelVlrMedico.fill = GridBagConstraints.HORIZONTAL;
		// This is the only cell in the panel with weightx, so columns 3 to 6 take all spare width,
		// which also widens textPaciente in the same columns.
		gbc_labelVlrMedico.weightx = 1D;
		gbc_labelVlrMedico.anchor = GridBagConstraints.WEST;
		gbc_labelVlrMedico.gridx = 3;
		gbc_labelVlrMedico.gridy = 1;
		gbc_labelVlrMedico.gridwidth = 4;

		panel.add(textMedico, gbc_labelVlrMedico);

		return panel;
	}

	/**
	 * Every field on the screen is display-only, so this always disables them and varies only the
	 * composition button and the action buttons.
	 */
	public void controlaCampos() {
		textRPS.setEnabled(false);
		textNota.setEnabled(false);
		textCadastro.setEnabled(false);
		textCodCad.setEnabled(false);
		textEmissao.setEnabled(false);
		textUsuario.setEnabled(false);
		textCodSerie.setEnabled(false);
		textDescSerie.setEnabled(false);
		textValor.setEnabled(false);
		textImpostos.setEnabled(false);
		textTotal.setEnabled(false);
		textCodFormaPgto.setEnabled(false);
		textDescFormaPgto.setEnabled(false);
		labelTipoCadastro.setEnabled(false);
		textObservacao.setEnabled(false);
		scrObservacao.setEnabled(false);
		
		textRequisicao.setEnabled(false);
		textPaciente.setEnabled(false);
		textData.setEnabled(false);
		textMedico.setEnabled(false);
		
		// Status 2 is set by novo after an invoice loads and status 1 by cancelar, so the tax
		// composition can be opened only while an invoice is shown.
		buttonComposicao.setEnabled(getStatus() == 2);
		controlaBotoes();
	}

	/**
	 * Chooses the enabled buttons from the loaded invoice. Its branches run only when
	 * controlaCampos calls it after cancelar has already disabled Editar and Salvar, so any
	 * situacao not matched below leaves both disabled.
	 */
	protected void controlaBotoes() {
		if (notaFiscalBean != null) {
			botaoCancelar.setEnabled(true);
			botaoFechar.setEnabled(true);
			botaoNovo.setEnabled(false);
			String situacao = notaFiscalBean.getSituacao();
			if (notaFiscalBean.getNumeroRps() == null) {
				if (situacao.equals("I")) {
					botaoEditar.setEnabled(true);
					botaoSalvar.setEnabled(false);
				} else if (situacao.equals("A")) {
					botaoEditar.setEnabled(false);
					botaoSalvar.setEnabled(true);
				}
			} else {
				// With an RPS number, reversal is never offered, and situacao N or S turns Editar
				// into the status refresh instead of a cancellation.
				if (situacao.equals("N") || situacao.equals("S")) {
					botaoEditar.setText(DESCRICAO_BOTAO_ATUALIZAR);
				}
				botaoEditar.setEnabled(true);
				botaoSalvar.setEnabled(false);
			}
		} else {
			// With no invoice loaded, only Novo and Fechar can be used.
			botaoCancelar.setEnabled(false);
			botaoEditar.setEnabled(false);
			botaoSalvar.setEnabled(false);
			botaoFechar.setEnabled(true);
			botaoNovo.setEnabled(true);
		}
	}

	/**
	 * Order matters: cancelar clears the previous invoice first, and status 2 and the button state
	 * are set only after a bean passes pesquisar, so a cancelled search leaves the screen empty.
	 */
	@Override
	public void novo() {
		cancelar();
		// pesquisar returns null when the user closes the search, when the reload fails or when
		// validaNF rejects the invoice.
		NotaFiscalBean bean = pesquisar();
		if (bean != null) {
			setStatus(2);
			preencheDadosRequisicao(bean);
			controlaCampos();
			painelCentral.grabFocus();
		}
	}

	/**
	 * Stores the bean first, then queries the requisition reached from the invoice through
	 * receivables, payments, cash entries and requisition links. preencherDados runs only if that
	 * query returns a row, so with no row the bean stays loaded and buttons are enabled, but the
	 * fields stay empty.
	 */
	private void preencheDadosRequisicao(NotaFiscalBean bean) {
		if (bean== null)
			return;
		// Assigned before the query, so controlaBotoes and the actions see this invoice even when
		// the requisition lookup finds nothing.
		notaFiscalBean = bean;
		StringBuilder buf = new StringBuilder();
		buf.append(" select req.req_codigo as codigoRequisicao ");
		buf.append("       ,pac.pac_nome as nomePaciente ");
		buf.append("       ,req.req_data as dataRequisicao ");
		buf.append("       ,req.med_conselho as conselhoMedico ");
		buf.append("       ,req.med_crm as crmMedico ");
		buf.append("       ,req.med_uf as ufMedico ");
		buf.append("       ,med.med_nome as nomeMedico ");
		buf.append("   from notafiscal      \t\t\t\tnfi ");
		// Only receivables, payments and cash entries that are not marked cancelled, and
		// requisitions not excluded, can produce a row, per the IS NULL and NOT req_excluida
		// filters.
		buf.append("   join receberpagar      \t\t\trpg on nfi.fil_codigo = rpg.fil_codigo and nfi.nfi_codigo = rpg.nfi_codigo and (rpg.usr_codcancelado IS NULL and rpg.rpg_datacancelado IS NULL) ");
		
		buf.append("   join baixareceberpagar \t\t\tbrp on rpg.fil_codigo = brp.fil_codigo and rpg.rpg_codigo = brp.rpg_codigo ");
		buf.append("   join baixa             \t\t\tbxa on brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo and bxa.bxa_datacancelado IS NULL ");
		buf.append("   join baixalanctocaixa  \t\t\tblc on bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo ");
		buf.append("   join lanctocaixa            \tlcx on blc.fil_codigo = lcx.fil_codigo and blc.lcx_codigo = lcx.lcx_codigo and blc.est_codigo = lcx.est_codigo ");
		buf.append("   join requisicaolanctocaixa  \trlc on lcx.fil_codigo = rlc.fil_codigo and lcx.lcx_codigo = rlc.lcx_codigo and lcx.est_codigo = rlc.est_codigo ");
		buf.append("   join requisicao             \treq on rlc.fil_codigo = req.fil_codigo and rlc.req_codigo = req.req_codigo ");
		buf.append("   join paciente        \t\t\t\tpac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
		buf.append("   join medico          \t\t\t\tmed on req.fil_codigo = med.fil_codigo and req.med_conselho = med.med_conselho and req.med_crm = med.med_crm and req.med_uf = med.med_uf ");
		
		// Filial and invoice codes are appended as literal values from the bean.
		buf.append("  where nfi.fil_codigo = ").append(bean.getFilial().getCodigo());
		buf.append("    and nfi.nfi_codigo = ").append(bean.getCodigo());
		buf.append("    and NOT req.req_excluida ");
		buf.append("    and (lcx.usr_codcancelado IS NULL and lcx.lcx_datacancelado IS NULL) ");
		// Restricts the match to invoices whose nfi_tipo is 'F'.
		buf.append("    and nfi.nfi_tipo = '").append("F").append("' ");
		// Only the first row is read, so when several requisitions link to the invoice, the lowest
		// req_codigo is the one shown.
		buf.append("  order by req.req_codigo ");
		Statement st = Conexao.getStatement();
		ResultSet rs = null;
		try {
			rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				preencherDados(rs);
			} else {
				// The warning leaves the bean in place, so the screen can still cancel or reverse
				// an invoice whose requisition could not be found.
				Funcoes.mensagem(this, "Não foi possível carregar os dados associados à nota fiscal.", Funcoes.MENSAGEM_AVISO);
			}

		} catch (SQLException e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível carregar dados associados à nota fiscal.\n" + e.getMessage(), e.getStackTrace());
		} finally {
			if (rs != null) {
				try {
					rs.close();
					Conexao.fecharStatement(st);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Recupera os dados da requisição dos exames ref. a nota fiscal 
	 * @param rs
	 * @throws SQLException
	 */
	private void preencherDados(ResultSet rs) throws SQLException {
		// Reads the requisition columns from the current row of rs, then fills the rest of the
		// screen from notaFiscalBean, which preencheDadosRequisicao has already set.
		if(rs == null)
			return;
		
		textRequisicao.setText(rs.getString("codigoRequisicao"));
		textPaciente.setText(rs.getString("nomePaciente"));
		textData.setText(Funcoes.formataData(rs.getDate("dataRequisicao")));
		// The doctor field combines four columns, e.g. conselho "CRM", number "1234", UF "SP" and
		// name "Ana" give "CRM 1234 SP - Ana".
		textMedico.setText(rs.getString("conselhoMedico") + " " + rs.getString("crmMedico") + " " + rs.getString("ufMedico") + " - " + rs.getString("nomeMedico"));

		// Number and RPS are written only when present, so a missing value keeps the blank text
		// left by limparCampos.
		if (notaFiscalBean.getNumero() != null)
			textNota.setText(notaFiscalBean.getNumero().toString());

		if (notaFiscalBean.getNumeroRps() != null)
			textRPS.setText(notaFiscalBean.getNumeroRps().toString());

		if (notaFiscalBean.getSituacao().equals("I")) {
			labelSituacaoNotaImpressa.setText("Impressão: " + Funcoes.formataData("dd/MM/yyyy HH:mm", notaFiscalBean.getDataHoraImpressao()) + " por " + notaFiscalBean.getUsuarioImpressao().getCodigo() + ".");			
		} else {
			labelSituacaoNotaImpressa.setText(Tipos.tipoSituacaoNotaFiscal(notaFiscalBean.getSituacao(), notaFiscalBean.getNumeroRps() != null));
		}

		AbstractThreadVO cadastroVO = null;
		// P reads the patient without a null check, O reads the convenio and fills only when one
		// is present, and any other type reads the entidade, whose own tipo supplies the label.
		if (notaFiscalBean.getTipoCadastro().equals("P")) {
			cadastroVO = notaFiscalBean.getPaciente();
			textCadastro.setText(((PacienteVO) cadastroVO).getNome());
			textCodCad.setText(((PacienteVO) cadastroVO).getCodigo().toString());
			labelTipoCadastro.setText(Tipos.tipoCadastro("P"));
		} else if (notaFiscalBean.getTipoCadastro().equals("O")) {
			cadastroVO = notaFiscalBean.getConvenio();
			if (cadastroVO != null) {
				textCadastro.setText(((ConvenioVO) cadastroVO).getFantasia());
				textCodCad.setText(((ConvenioVO) cadastroVO).getCodigo().toString());
				labelTipoCadastro.setText(Tipos.tipoCadastro("O"));
			}
		} else {
			cadastroVO = notaFiscalBean.getEntidade();
			if (cadastroVO != null) {
				textCadastro.setText(((EntidadeVO) cadastroVO).getFantasia());
				textCodCad.setText(((EntidadeVO) cadastroVO).getCodigo().toString());
				labelTipoCadastro.setText(Tipos.tipoCadastro(((EntidadeVO) cadastroVO).getTipo()));
			}
		}

		// The remaining header fields dereference the user, series, payment form and amounts
		// directly, so the bean must carry all of them.
		textEmissao.setText(Funcoes.formataData("dd/MM/yyyy", notaFiscalBean.getDataEmissao()));
		textUsuario.setText(notaFiscalBean.getUsuario().getDescricao());
		textCodSerie.setText(notaFiscalBean.getSerie().getCodigo().toString());
		textDescSerie.setText(notaFiscalBean.getSerie().getDescricao());
		textValor.setText(Funcoes.formataDecimal(textValor.getMaskDecimal(), notaFiscalBean.getSubTotal().doubleValue()));
		// The deductions shown are the sum of the six tax values. For example, Cofins 3.00, Csll
		// 1.00, Inss 0, Irrf 1.50, Iss 5.00 and Pis 0.65 give 11.15. The total comes from getValor
		// and is not derived here.
		textImpostos.setText(Funcoes.formataDecimal(textImpostos.getMaskDecimal(), notaFiscalBean.getCofinsValor().doubleValue() + notaFiscalBean.getCsllValor().doubleValue() + notaFiscalBean.getInssValor().doubleValue()
				+ notaFiscalBean.getIrrfValor().doubleValue() + notaFiscalBean.getIssValor().doubleValue() + notaFiscalBean.getPisValor().doubleValue()));
		textTotal.setText(Funcoes.formataDecimal(textTotal.getMaskDecimal(), notaFiscalBean.getValor().doubleValue()));
		textCodFormaPgto.setText(notaFiscalBean.getFormaPagamento().getCodigo().toString());
		textDescFormaPgto.setText(notaFiscalBean.getFormaPagamento().getDescricao());
		// A null observation becomes an empty string so the text area shows nothing instead of the
		// word "null".
		textObservacao.setText(notaFiscalBean.getObservacao() == null ? "" : notaFiscalBean.getObservacao());

		// Serviços
		// --------------------------------------
		if (notaFiscalBean.getServico() != null) {
			// At most one services row is added, and only when both the invoice's service wrapper
			// and its inner ServicoVO are present.
			if (notaFiscalBean.getServico().getServico() != null) {
				ServicoVO servico = notaFiscalBean.getServico().getServico();
				Object[] linha = new Object[4];
				linha[0] = servico.getCodigo();
				linha[1] = servico.getDescricao();
				// The services row shows the invoice subtotal, formatted with two decimals.
				linha[2] = Funcoes.formataDecimal("0.00", notaFiscalBean.getSubTotal().doubleValue());
				modeloServicos.addLine(linha);
			}
		}

		// Parcelas
		// --------------------------------------
		if (notaFiscalBean.getParcelas() != null) {
			// Each parcel fills number, due date, value, total and observation, in the same order
			// as the modeloParcelas headers.
			Object[] array = notaFiscalBean.getParcelas().toArray();
			for (int i = 0; i < array.length; i++) {
				Object[] linha = new Object[5];
				linha[0] = ((ReceberPagarBean) array[i]).getParcela();
				linha[1] = Funcoes.formataData("dd/MM/yyyy", ((ReceberPagarBean) array[i]).getDataVencimento());
				linha[2] = Funcoes.formataDecimal("0.00", ((ReceberPagarBean) array[i]).getValor().doubleValue());
				linha[3] = Funcoes.formataDecimal("0.00", ((ReceberPagarBean) array[i]).getValorTotal().doubleValue());
				linha[4] = ((ReceberPagarBean) array[i]).getObservacao();
				modeloParcelas.addLine(linha);
			}
		}
		// Detalhes
		// ---------------------------------------------------------------------------
		detalhesImpostos.setValores(notaFiscalBean.getInssValor(), notaFiscalBean.getIssValor(), notaFiscalBean.getPisValor(), notaFiscalBean.getCofinsValor(), notaFiscalBean.getCsllValor(), notaFiscalBean.getIrrfValor(), notaFiscalBean
				.getInssPercentual(), notaFiscalBean.getIssPercentual(), notaFiscalBean.getPisPercentual(), notaFiscalBean.getCofinsPercentual(), notaFiscalBean.getCsllPercentual(), notaFiscalBean.getIrrfPercentual());

		// The tables are sorted on the first column after filling, so services follow their code
		// and parcels their number.
		modeloServicos.ordenarColuna(0);
		modeloParcelas.ordenarColuna(0);
	}

	/**
	 * Returns a fully loaded, validated invoice or null. The user picks an invoice in the
	 * service's search dialog, it is reloaded by filial and code, and then it goes through
	 * validaNF. Any exception is reported and also yields null.
	 */
	protected NotaFiscalBean pesquisar() {
		try {
			NotaFiscalService service = new NotaFiscalService();
			// A null result means the user left the search without choosing an invoice.
			AbstractThreadVO vo = service.pesquisaEstornoCancelamentoPessoaFisicaVO(getTopLevelAncestor(),new NotaFiscalVO(), "Pesquisando Notas Fiscais", true, "P");
			if(vo == null)
				return null;
			// Consulta o objeto carregado para pegar todos os dados associados aos elementos pesquisados
			NotaFiscalBean notaFiscalBean = (NotaFiscalBean) new NotaFiscalService().get(((NotaFiscalVO) vo).getFilial().getCodigo().toString(), ((NotaFiscalVO) vo).getCodigo().toString());
			if(notaFiscalBean == null) 
				return null;
			// validaNF shows its own warning, so a rejection here returns null silently.
			if(!validaNF(notaFiscalBean))
				return null;
			return notaFiscalBean;
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
			return null;
		}
	}

	/**
	 * Valida a Nota Fiscal
	 */
	protected boolean validaNF(NotaFiscalBean bean) {
		// Without an RPS number, invoices with situacao C or E are rejected. With one, only C is
		// rejected, while S and N show a pending-cancellation notice but still load, so the user
		// can press the relabelled Atualizar NF.
		if(bean.getNumeroRps() == null) {
			if(bean.getSituacao().equals("C")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".", Funcoes.MENSAGEM_AVISO);
				return false;
			} else if(bean.getSituacao().equals("E")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Estornada\".", Funcoes.MENSAGEM_AVISO);
				return false;
			}		
		} else {
			String situacao = bean.getSituacao();
			if(situacao.equals("C")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal já foi \"Cancelada\".", Funcoes.MENSAGEM_AVISO);
				return false;
			} else if (situacao.equals("S")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "O cancelamento da Nota fiscal está pendente no servidor.\nClique em \"Atualizar NF\" para consultar o status do cancelamento", Funcoes.MENSAGEM_AVISO);
			} else if (situacao.equals("N")) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "O cancelamento da Nota fiscal está pendente no servidor.\nClique em \"Atualizar NF\" para consultar o status do cancelamento", Funcoes.MENSAGEM_AVISO);
			}			
		}
		
		// Any situacao not listed above passes, and controlaBotoes then decides which action is
		// offered.
		return true;
	}

	/**
	 * Long.parseLong drops the leading zero, so this returns 600201000.
	 */
	public static long getModuloAcesso() {
		return Long.parseLong("0600201000");
	}

	@Override
	public void salvar() {
		// Salvar is labelled "Estornar NF", so it always runs the reversal path.
		cancelarEstornaNF(false);
	}

	@Override
	public void cancelar() {
		// Clearing must come before notaFiscalBean is set to null, and controlaCampos must come
		// after it, so the buttons return to the empty state with Novo enabled.
		limparCampos();
		setStatus(1);
		notaFiscalBean = null;
		controlaCampos();
	}

	/**
	 * Restores every field, both tables, the tax panel and the Editar label. Reset the label here
	 * so that a following invoice without the N or S situation shows "Cancelar NF" again.
	 */
	private void limparCampos() {
		textRPS.clear();
		textNota.setText("");
		textCadastro.setText("");
		textCodCad.setText("");
		textEmissao.setText("");
		labelSituacaoNotaImpressa.setText("");
		textUsuario.setText("");
		textCodSerie.setText("");
		textDescSerie.setText("");
		textValor.setText("");
		textImpostos.setText("");
		textTotal.setText("");
		textCodFormaPgto.setText("");
		textDescFormaPgto.setText("");
		modeloServicos.clear();
		modeloParcelas.clear();
		labelTipoCadastro.setText("");
		textObservacao.setText("");
		// Twelve zeros in the setValores order: six tax values, then six percentages.
		detalhesImpostos.setValores(0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D, 0D);
		
		textRequisicao.clear();
		textPaciente.clear();
		textData.clear();
		textMedico.clear();
		
		// Restoring this label also makes editar's second check fail after a cancellation, since
		// exibirMensagem calls cancelar before that check runs.
		botaoEditar.setText(DESCRICAO_BOTAO_CANCELAR);
	}

	@Override
	public void excluir() {
	}

	/**
	 * The label decides the action. After cancelarEstornaNF the label is again "Cancelar NF",
	 * either unchanged or reset by cancelar, so the refresh check below cannot also fire on the
	 * same click.
	 */
	@Override
	public void editar() {
		if(botaoEditar.getText().equals(DESCRICAO_BOTAO_CANCELAR))
			cancelarEstornaNF(true);
		if(botaoEditar.getText().equals(DESCRICAO_BOTAO_ATUALIZAR))
			atualizarNotaFiscal();
	}

	@Override
	public void fechar() {
		// Closing only hides the frame; the loaded invoice and fields are kept until cancelar or
		// novo runs.
		setVisible(false);
	}

	@Override
	public boolean validaCampos() {
		// No input fields are editable here, so there is nothing to validate.
		return false;
	}

	@Override
	public String getRetornoParaPesquisa() {
		return null;
	}

	@Override
	public String getCampoRetornoParaPesquisa() {
		return null;
	}

	/**
	 * cancelaNF true cancels and false reverses. Both go through the same confirmation, reason
	 * dialog and service call, and differ only in the wording of the messages and in the flag
	 * passed to the service.
	 */
	public void cancelarEstornaNF(boolean cancelaNF) {
		// Only YES_OPTION from the confirmation proceeds. Closing the reason dialog without OK
		// returns silently; OK with no reason chosen (code -1) or with getCancelado() set aborts
		// with a message.
		if(Funcoes.mensagem(this, "Você realmente deseja" + (cancelaNF ? " cancelar " : " estornar ") + "a nota fiscal?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
			// The reason dialog is used with the same title for both cancellation and reversal.
			SolicitarMotivoCancelamento telaMotivoCancelamento = new SolicitarMotivoCancelamento(Laboratorio.getInstancia(), "Motivo de Cancelamento", false);
			telaMotivoCancelamento.setVisible(true);
			if (!telaMotivoCancelamento.getOK()) {
				return;
			} 
			if (telaMotivoCancelamento == null || telaMotivoCancelamento.getCodigoMotivo() == -1 || telaMotivoCancelamento.getCancelado()) {
				Funcoes.mensagem(this, "O Motivo de Cancelamento da Nota Fiscal não foi selecionado.\nO" + (cancelaNF ? " cancelamento" : " estorno") + " será abortado.", Funcoes.MENSAGEM_AVISO);
				return;
			}
		
			try {
				// The service receives the whole reason dialog, not just its code, and the message
				// it returns decides in exibirMensagem whether the changes are kept or undone.
				String msg = new NotaFiscalService().cancelarEstornaNFPessoaFisica(cancelaNF, notaFiscalBean, telaMotivoCancelamento);
				exibirMensagem(msg, cancelaNF);
			} catch (Exception e) {
				// On an exception, anularSQL runs before the error is shown, so pending changes go
				// through Conexao.anulaSQL.
				anularSQL();
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
			}
		}
	}

	/**
	 * Refreshes an RPS invoice whose cancellation is pending. The service's returned message goes
	 * through exibirMensagem with cancelaNF true, so a non-empty result is shown to the user.
	 */
	private void atualizarNotaFiscal() {
		try {
			NotaFiscalService notaService = new NotaFiscalService();
			exibirMensagem(notaService.atualizarSolicitacaoCancelamentoNFSe(notaFiscalBean), true);
		} catch (Exception e) {
			anularSQL();
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * A non-empty message calls Conexao.arquivaSQL, and an empty one calls Conexao.anulaSQL and
	 * shows a warning. In every case the screen is then cleared through cancelar.
	 */
	private void exibirMensagem(String mensagem, boolean cancelaNF) throws SQLException {
		if (!Funcoes.textoVazio(mensagem)) {
			Conexao.arquivaSQL();
			// Without an RPS number a fixed success text with the invoice number is shown. With
			// one, the service message is shown only for cancellations and refreshes, so a
			// reversal of an RPS invoice shows nothing.
			if(notaFiscalBean.getNumeroRps() == null) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A nota fiscal número: \"" + notaFiscalBean.getNumero() + "\" foi" + (cancelaNF ? " cancelada " : " estornada ") + "com sucesso.", Funcoes.MENSAGEM_INFORMACAO);
			}else if(cancelaNF)
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_INFORMACAO);
		} else {
			Conexao.anulaSQL();
			Funcoes.mensagem(Laboratorio.getInstancia(), mensagem, Funcoes.MENSAGEM_AVISO);
		}
		// Runs on both branches, so after any outcome the screen is emptied and Novo is the next
		// step.
		cancelar();
	}
	
	/**
	 * Swallows failures from Conexao.anulaSQL so the caller still reaches its own error message.
	 */
	private void anularSQL(){
		try {
			Conexao.anulaSQL();
		} catch (Exception e) {
		}
	}

	/**
	 * Detalhes para a nota fiscal de serviço
	 * 
	 */
	private class DetalhesImpostos extends Detalhes {
		/**
		 * Six tax values and six percentages rendered by atualizarDados; a null in any of them is
		 * shown as an empty cell.
		 */
		private Double valorInss = new Double(0);
		private Double valorIss = new Double(0);
		private Double valorPis = new Double(0);
		private Double valorCofins = new Double(0);
		private Double valorCsll = new Double(0);
		private Double valorIrrf = new Double(0);
		private Double percInss = new Double(0);
		private Double percIss = new Double(0);
		private Double percPis = new Double(0);
		private Double percCofins = new Double(0);
		private Double percCsll = new Double(0);
		private Double percIrrf = new Double(0);
		

		/**
		 * situacao is passed to Detalhes, and getSituacao later chooses between the heading-only
		 * view and the full tax table.
		 */
		public DetalhesImpostos(int situacao) {
			super(situacao);
			valorInss = new Double(0);
			valorIss = new Double(0);
			valorPis = new Double(0);
			valorCofins = new Double(0);
			valorCsll = new Double(0);
			valorIrrf = new Double(0);
			percInss = new Double(0);
			percIss = new Double(0);
			percPis = new Double(0);
			percCofins = new Double(0);
			percCsll = new Double(0);
			percIrrf = new Double(0);
			// The font is reduced to 11 points for the tax table.
			setFont(getFont().deriveFont(11F));
		}

		@Override
		public void montaExpandido() {
			// The expanded view gets 40 pixels of height for the two tax rows, and the reduced
			// view 20 pixels for one line.
			setPreferredSize(new Dimension(10, 40));
			super.montaExpandido();
		}

		@Override
		public void montaReduzido() {
			setPreferredSize(new Dimension(10, 20));
			super.montaReduzido();
		}
		
		/**
		 * Stores all twelve figures and redraws at once, so the panel always shows the latest set,
		 * as in preencherDados or the zero reset in limparCampos.
		 */
		public void setValores(Double valorInss, Double valorIss, Double valorPis, Double valorCofins, Double valorCsll, Double valorIrrf, Double percInss, Double percIss, Double percPis, Double percCofins, Double percCsll, Double percIrrf){
			this.valorInss = valorInss;
			this.valorIss = valorIss;
			this.valorPis = valorPis;
			this.valorCofins = valorCofins;
			this.valorCsll = valorCsll;
			this.valorIrrf = valorIrrf;
			this.percInss = percInss;
			this.percIss = percIss;
			this.percPis = percPis;
			this.percCofins = percCofins;
			this.percCsll = percCsll;
			this.percIrrf = percIrrf;
			atualizarDados();
		}
		

		@Override
		protected void atualizarDados() {
			StringBuilder html = new StringBuilder();
			// With situacao 2 the panel calls limpaDados and shows only the "Detalhes dos
			// Impostos" heading. Otherwise it builds two rows: Inss, Iss and Pis, then Cofins,
			// Csll and Irrf.
			if (getSituacao() == 2) {
				limpaDados();
				html.append("<html>");
				html.append("<table>");
				
				html.append("<font size=20>");
		
				html.append("<tr>");
				html.append("<td><b>").append("Detalhes dos Impostos").append("</b></td>");
				html.append("</tr>");
				
				html.append("</font>");
				
				html.append("</table>");
				html.append("</html>");
			} else {
				html.append("<html>");
				html.append("<table>");
				
				html.append("<font size=20>");
		
				html.append("<tr>");
				html.append("<td><b>").append("Inss: ").append("</b></td>");
				// Each tax renders as value, dash and percentage with two decimals, e.g. Iss 5.0
				// at 2.0 becomes "5.00 - 2.00%".
				html.append("<td align=\"right\" width=60>").append(valorInss == null ? "" : Funcoes.formataDecimal("0.00", valorInss.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percInss == null ? "" : Funcoes.formataDecimal("0.00", percInss.doubleValue())).append("%</td>");
				html.append("<td width=30>-</td>");
				
				html.append("<td><b>").append("Iss: ").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorIss == null ? "" : Funcoes.formataDecimal("0.00", valorIss.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percIss == null ? "" : Funcoes.formataDecimal("0.00", percIss.doubleValue())).append("%</td>");
				html.append("<td width=30>-</td>");
				
				html.append("<td><b>").append("Pis: ").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorPis == null ? "" : Funcoes.formataDecimal("0.00", valorPis.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percPis == null ? "" : Funcoes.formataDecimal("0.00", percPis.doubleValue())).append("%</td>");

				html.append("</tr>");
				
				// The second row repeats the same cell layout, so both rows line up column by
				// column.
				html.append("<tr>");
				
				html.append("<td><b>").append("Cofins: ").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorCofins == null ? "" : Funcoes.formataDecimal("0.00", valorCofins.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percCofins == null ? "" : Funcoes.formataDecimal("0.00", percCofins.doubleValue())).append("%</td>");
				html.append("<td width=30>-</td>");
				
				html.append("<td><b>").append("Csll: ").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorCsll == null ? "" : Funcoes.formataDecimal("0.00", valorCsll.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percCsll == null ? "" : Funcoes.formataDecimal("0.00", percCsll.doubleValue())).append("%</td>");
				html.append("<td width=30>-</td>");
				
				html.append("<td><b>").append("Irrf: ").append("</b></td>");
				html.append("<td align=\"right\" width=60>").append(valorIrrf == null ? "" : Funcoes.formataDecimal("0.00", valorIrrf.doubleValue())).append("</td>");
				html.append("<td width=15>-</td>");
				html.append("<td align=\"right\" width=40>").append(percIrrf == null ? "" : Funcoes.formataDecimal("0.00", percIrrf.doubleValue())).append("%</td>");
								
				html.append("</tr>");
				
				html.append("</font>");
				
				html.append("</table>");
				html.append("</html>");
			}
			// Passes the built HTML to Detalhes and repaints so the new content appears
			// immediately.
			setDetalhes(html.toString());
			repaint();
		}
	}
}
