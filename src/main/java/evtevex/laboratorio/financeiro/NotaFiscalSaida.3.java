package evtevex.laboratorio.financeiro;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.Variaveis;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.financeiro.CentroCustoService;
import evtevex.service.cadastro.financeiro.PlanoContaService;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextAreaDocument;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.sql.SQLException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class NotaFiscalSaida extends JPanel implements ActionListener, FocusListener, ClipboardOwner {

	// Botões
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
	JButton buttonImpostos = ComponenteFactory.novoJButton("Impostos ►", 'm', this);
	JButton buttonBuscaServico = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaForma = ComponenteFactory.novoJButton(this, true);
	JButton buttonBuscaDataParcela = ComponenteFactory.novoJButton(this, true);
	JButton buttonOKParcela = ComponenteFactory.novoJButton("OK", this);
	JButton buttonSincronizar = ComponenteFactory.novoJButton("Sincronizar", this);

	// Texto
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
	// Filial
	private static TTextField textFilial = new TTextField(8, 1);
	private JButton buttonBuscaFilial = ComponenteFactory.novoJButton(this, true);
	/**
	 * textFilial is static, so every instance of this panel shares one branch field. Each call to
	 * montaTela resets it to Variaveis.filialPadrao.
	 */
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'f', null, textFilial);
	private JLabel labelValorFilial = ComponenteFactory.novoJLabel("", new Dimension(100, 20), titled);
	
	JLabel labelSerie = ComponenteFactory.novoJLabel("Série:", 'r', null, textCodigoSerie);
	JLabel labelDescSerie = new JLabel();
	JLabel labelDataHora = new JLabel();
	JLabel labelNumeroNota = new JLabel("Número:");
	JLabel labelDataEmissao = new JLabel("Data emissão:");
	JLabel labelTipoCadastro = new JLabel("Cadastro:");

	/***************************************************************************
	 * Monta Tela
	 * 
	 **************************************************************************/
	private void montaTela() {
		this.setLayout(new BorderLayout());
		
		// The branch must be filled in before anything below reads textFilial. This includes the
		// description, the plan/cost-centre check and the FilialService lookup for the NFSe
		// configuration.
		textFilial.setText(Variaveis.filialPadrao);
		getDescricaoFilial(textFilial.getText());
		
		montaListeners();
		
		// tipoTela 1 and 2 start in status 2, and every other value starts in status 1. tipoTela 2
		// fixes the registration type to patient, and every other value fixes it to health plan.
		setStatus(tipoTela != 2 && tipoTela != 1 ? 1 : 2);
		if (tipoTela == 2)
			comboTipoCadastro.setSelectedItem(TipoCadastro.PACIENTE);
		else
			comboTipoCadastro.setSelectedItem(TipoCadastro.CONVENIO);
		JPanel panelCentral = new JPanel(new GridBagLayout());
		this.add(panelCentral, BorderLayout.CENTER);
		panelCentral.setBorder(ScreenUtil.criarBordaVazia());

		JPanel panelBotoes = new JPanel(new BorderLayout());
		this.add(panelBotoes, BorderLayout.SOUTH);
		// Button sets depend on tipoTela. Only tipoTela 3 gets New, Edit and Synchronize, and
		// tipoTela 2 has no Close.
		if (tipoTela == 3){
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonNovo, buttonEditar, buttonSalvar, buttonSincronizar, buttonCancelar, buttonFechar }), BorderLayout.EAST);
		}
		else if (tipoTela == 1)
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonSalvar, buttonCancelar, buttonFechar }), BorderLayout.EAST);
		else
			panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonSalvar, buttonCancelar }), BorderLayout.EAST);
		panelBotoes.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonImprimir, buttonOpcoesNfse, buttonAssociarFaturas }), BorderLayout.WEST);

		if (tipoTela == 2)
			Funcoes.criaBarraDescricao(this, "Nota Fiscal de Pessoa Física", 
	          "Emissão e impressão de notas fiscais de pessoa física", "financeiro/nota_fiscal_fisica.jpg");
		else Funcoes.criaBarraDescricao(this, "Nota Fiscal de Pessoa Jurídica", 
	        "Emissão e impressão de notas fiscais de pessoa jurídica", "financeiro/imprimir_nota_fiscal.jpg");

		ScreenUtil.setBorda(new Component[] { labelDescSerie, labelDataHora, labelCadastro, labelDescForma, labelDescServico },
		    new TitledBorder(""));

		// The plan item is removed from the popup only when the branch has neither account plans
		// nor cost centres. If the query fails, the item stays and the error is shown.
		try {
			if (!(new PlanoContaService().haPlanosContas(textFilial.getText()) 
					|| new CentroCustoService().haCentrosCusto(textFilial.getText())))
				pop.remove(itemPlano);
		} catch (SQLException e) {
      ErrorLogger.mostraMensagem(this, "Não foi possível buscar informações " +
      		"sobre plano de contas e centro de custo.", e.getStackTrace());
		}

		modeloParcela.setColumnSize(new int[] { 40, 90, 0, 0 }, tableParcela);

		textCodigoSerie.setUpperCase(true);

		menuComposicao.add(itemComposicaoMostrar);
		menuComposicao.add(itemComposicaoMostrarECopiar);
		menuComposicao.add(itemComposicaoCopiar);

		menuOpcoesNfse.add(itemEnviarEmail);
		menuOpcoesNfse.add(itemBaixarXML);
		menuOpcoesNfse.add(itemBaixarPDF);
		
		itemEnviarEmail.addActionListener(this);
		itemBaixarXML.addActionListener(this);
		itemBaixarPDF.addActionListener(this);		
		// The automatic-data submenu and its listeners exist only for tipoTela 2. Other modes
		// never receive events from these items.
		if (tipoTela == 2){
			menuOpcoesNfse.add(menuDadosAutomaticos);
			menuDadosAutomaticos.add(itemDescricaoExames);
			menuDadosAutomaticos.add(itemDescricaoExamesAmb);
			menuDadosAutomaticos.add(itemDescricaoExamesValor);
			menuDadosAutomaticos.add(itemDescricaoExamesAmbValor);
			menuDadosAutomaticos.add(itemNumeroRequisicao);
			menuDadosAutomaticos.add(itemFormaPagamento);
			menuDadosAutomaticos.add(itemNomePacienteCPFNascimento);
			
			itemDescricaoExames.addActionListener(this);
			itemDescricaoExamesAmb.addActionListener(this);
			itemDescricaoExamesValor.addActionListener(this);
			itemDescricaoExamesAmbValor.addActionListener(this);
			itemNumeroRequisicao.addActionListener(this);			
			itemFormaPagamento.addActionListener(this);			
			itemNomePacienteCPFNascimento.addActionListener(this);
		}
		
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		
		// The branch row exists only for tipoTela 3. It pushes the series row down to gridy 1;
		// otherwise the series row starts at gridy 0.
		if (tipoTela == 3){
			//Filial
			panelCentral.add(labelFilial, c);
			c.gridx++;
			textFilial.setPreferredSize(new Dimension(90, 20));
			textFilial.setMinimumSize(new Dimension(90, 20));
			ScreenUtil.requisitarFoco(textFilial);
			panelCentral.add(textFilial, c);
			c.gridx++;
			buttonBuscaFilial.setPreferredSize(new Dimension(20, 20));
			buttonBuscaFilial.setMinimumSize(new Dimension(20, 20));
			panelCentral.add(buttonBuscaFilial, c);
			c.gridx++;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			labelValorFilial.setPreferredSize(new Dimension(90, 20));
			labelValorFilial.setMinimumSize(new Dimension(90, 20));
			panelCentral.add(labelValorFilial, c);
			c.gridx = 0;
			c.gridy = 1;
		}
		
		// Serie
		c.fill = GridBagConstraints.WEST;
		panelCentral.add(labelSerie, c);
		c.gridx++;
		textCodigoSerie.setPreferredSize(new Dimension(90, 20));
		textCodigoSerie.setMinimumSize(new Dimension(90, 20));
		panelCentral.add(textCodigoSerie, c);
		c.gridx++;
		buttonBuscaSerie.setPreferredSize(new Dimension(20, 20));
		buttonBuscaSerie.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaSerie, c);
		c.gridx++;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		c.insets = new Insets(0, 0, 0, 2);
		labelDescSerie.setPreferredSize(new Dimension(20, 20));
		labelDescSerie.setMinimumSize(new Dimension(20, 20));
		// Spans columns 3 to 5 with weightx 1, so the series description absorbs extra width. The
		// date/time label then lands in column 6.
		panelCentral.add(labelDescSerie, c);

		c.gridx += 3;
		c.gridwidth = 1;
		c.weightx = 0;
		c.insets = new Insets(0, 0, 0, 0);

		c.fill = GridBagConstraints.HORIZONTAL;
		labelDataHora.setPreferredSize(new Dimension(200, 20));
		labelDataHora.setMinimumSize(new Dimension(200, 20));
		panelCentral.add(labelDataHora, c);

		c.gridy++;
		c.gridx = 0;

		// Data Emissao
		c.insets = new Insets(2, 0, 0, 0);
		labelDataEmissao.setLabelFor(textDataEmissao);
		labelDataEmissao.setDisplayedMnemonic('D');
		panelCentral.add(labelDataEmissao, c);
		c.gridx++;
		textDataEmissao.setPreferredSize(new Dimension(90, 20));
		textDataEmissao.setMinimumSize(new Dimension(90, 20));
		panelCentral.add(textDataEmissao, c);
		c.gridx++;
		buttonBuscaDataEmissao.setPreferredSize(new Dimension(20, 20));
		buttonBuscaDataEmissao.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaDataEmissao, c);
		// The status label goes into column 5 and its description into column 6, under
		// labelDataHora from the series row.
		c.gridx += 3;
		labelStatusNota.setPreferredSize(new Dimension(30, 20));
		labelStatusNota.setHorizontalAlignment(SwingConstants.RIGHT);
		panelCentral.add(labelStatusNota, c);
		c.gridx++;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		labelDescStatusNota.setPreferredSize(new Dimension(300, 20));
		labelDescStatusNota.setMinimumSize(new Dimension(300, 20));
		labelDescStatusNota.setBorder(new TitledBorder(""));
		panelCentral.add(labelDescStatusNota, c);

		// Steps back from column 6 to column 3, so the note number sits on the same row as the
		// issue date.
		c.gridx -= 3;
		c.fill = 0;

		// Numero
		c.insets = new Insets(2, 20, 0, 0);
		labelNumeroNota.setLabelFor(textNumeroNota);
		labelNumeroNota.setDisplayedMnemonic('p');
		panelCentral.add(labelNumeroNota, c);
		c.gridx++;
		c.insets = new Insets(2, 0, 0, 0);
		c.gridwidth = 2;
		c.weightx = 0;
		textNumeroNota.setPreferredSize(new Dimension(70, 20));
		textNumeroNota.setMinimumSize(new Dimension(70, 20));
		panelCentral.add(textNumeroNota, c);

		c.gridy++;
		c.gridx = 0;

		c.gridwidth = 1;
		labelTipoCadastro.setLabelFor(comboTipoCadastro);
		labelTipoCadastro.setDisplayedMnemonic('a');
		panelCentral.add(labelTipoCadastro, c);

		c.gridx++;
		c.gridwidth = 2;
		comboTipoCadastro.setPreferredSize(new Dimension(110, 20));
		comboTipoCadastro.setMinimumSize(new Dimension(110, 20));
		panelCentral.add(comboTipoCadastro, c);

		c.gridx += 2;
		c.gridwidth = 1;
		textCodigoCadastro.setPreferredSize(new Dimension(70, 20));
		textCodigoCadastro.setMinimumSize(new Dimension(70, 20));
		panelCentral.add(textCodigoCadastro, c);

		c.gridx++;
		c.weightx = 0;
		buttonBuscaCadastro.setPreferredSize(new Dimension(20, 20));
		buttonBuscaCadastro.setMinimumSize(new Dimension(20, 20));
		panelCentral.add(buttonBuscaCadastro, c);

		// The registration row uses these columns: combo in 1-2, code in 3, search button in 4,
		// and description in 5-7, which takes the spare width.
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 3;
		labelCadastro.setMinimumSize(new Dimension(20, 20));
		labelCadastro.setPreferredSize(new Dimension(20, 20));
		panelCentral.add(labelCadastro, c);

		JPanel panelServico = new JPanel(new GridBagLayout());
		panelServico.setBorder(new TitledBorder(""));

		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;

		g.gridx = 0;
		g.gridy = 0;

		labelServico.setLabelFor(textCodigoServico);
		labelServico.setDisplayedMnemonic('v');
		panelServico.add(labelServico, g);
		g.gridx++;
		textCodigoServico.setPreferredSize(new Dimension(70, 20));
		textCodigoServico.setMinimumSize(new Dimension(70, 20));
		panelServico.add(textCodigoServico, g);
		g.gridx++;
		buttonBuscaServico.setPreferredSize(new Dimension(20, 20));
		buttonBuscaServico.setMinimumSize(new Dimension(20, 20));
		panelServico.add(buttonBuscaServico, g);
		g.gridx++;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 1;
		labelDescServico.setPreferredSize(new Dimension(20, 20));
		labelDescServico.setMinimumSize(new Dimension(20, 20));
		panelServico.add(labelDescServico, g);

		c.gridy++;
		c.gridx = 0;
		// A gridwidth of 7 covers every column used by the rows above, so the sub-panels stretch
		// across the full width.
		c.gridwidth = 7;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(5, 0, 5, 0);
		panelCentral.add(panelServico, c);

		JPanel panelTotais = new JPanel(new BorderLayout());

		textSubTotal.setPreferredSize(new Dimension(90, 20));
		labelTotalImpostos.setHorizontalAlignment(SwingConstants.RIGHT);
		labelTotal.setHorizontalAlignment(SwingConstants.RIGHT);
		panelTotais.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 0, 0,
				new Component[] { new JLabel("Vl. Bruto:"), textSubTotal,
						new JLabel("   Impostos:"), labelTotalImpostos,
						new JLabel("   Vl. Líquido:"),labelTotal }), BorderLayout.WEST);
		buttonImpostos.setPreferredSize(new Dimension(120, 20));
		buttonImpostos.setFocusable(false);
		panelTotais.add(ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, 0, 0, new Component[] { buttonImpostos }),
				BorderLayout.EAST);

		c.gridy++;
		c.insets = new Insets(0, 0, 5, 0);
		panelCentral.add(panelTotais, c);

		// Tax grid of panelImpostos: each tax takes three columns starting at 1, 4, 7 and 10. The
		// label sits in the first column, the percentage in the second and "%" in the third, with
		// the value field spanning all three on the row below. Rows 0/1 hold COFINS, CSLL, INSS
		// and IRRF. Rows 2/3 hold ISS, PIS, retained ISS and retained INSS. Rows 4/5 hold retained
		// COFINS, CSLL, IRRF and PIS. Column 0 holds the calculation-base labels.
		Dimension d = new Dimension(80, 20);
		labelImpostosSobre.setPreferredSize(new Dimension(100, 20));
		textPercIrrf.setPreferredSize(d);
		textPercIrrf.setMinimumSize(d);
		textPercPis.setPreferredSize(d);
		textPercPis.setMinimumSize(d);
		textPercCsll.setPreferredSize(d);
		textPercCsll.setMinimumSize(d);
		textPercCofins.setPreferredSize(d);
		textPercCofins.setMinimumSize(d);
		textPercInss.setPreferredSize(d);
		textPercInss.setMinimumSize(d);
		textPercIss.setPreferredSize(d);
		textPercIss.setMinimumSize(d);
		textPercIssRetido.setPreferredSize(d);
		textPercIssRetido.setMinimumSize(d);
		textPercInssRetido.setMinimumSize(d);
		textPercCofinsRetido.setMinimumSize(d);
		textPercCsllRetido.setMinimumSize(d);
		textPercIrrfRetido.setMinimumSize(d);
		textPercPisRetido.setMinimumSize(d);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.insets = new Insets(0, 10, 0, 0);
		panelImpostos.add(new JLabel("Base cálculo", SwingConstants.CENTER), g);
		g.gridy++;
		panelImpostos.add(labelImpostosSobre, g);
		g.gridy++;
		// The composition label uses a 10-point plain red font, centred under the calculation
		// base.
		Font auxFont = labelComposicao.getFont();
		auxFont = auxFont.deriveFont(Font.PLAIN, 10f);
		labelComposicao.setForeground(Color.RED);
		labelComposicao.setFont(auxFont);
		labelComposicao.setHorizontalAlignment(SwingConstants.CENTER);
		panelImpostos.add(labelComposicao, g);

		panelImpostos.setBackground(ConstantesGerais.COR_FUNDO_CREME);
		panelImpostos.setPreferredSize(new Dimension(110, 160));

		g.gridy = 0;
		g.gridx = 1;
		c.weightx = 0;
		g.insets = new Insets(0, 20, 0, 0);
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(labelCofins, g);
		g.gridx += 3;
		panelImpostos.add(labelCsll, g);
		g.gridx += 3;
		panelImpostos.add(labelInss, g);
		g.gridx += 3;
		panelImpostos.add(labelIrrf, g);

		g.gridy = 2;
		g.gridx = 1;
		g.insets = new Insets(10, 20, 0, 0);
		panelImpostos.add(labelIss, g);
		g.gridx += 3;
		panelImpostos.add(labelPis, g);
		g.gridx += 3;
		panelImpostos.add(labelIssRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelInssRetido, g);

		g.gridy = 4;
		g.gridx = 1;
		g.insets = new Insets(10, 20, 0, 0);
		panelImpostos.add(labelCofinsRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelCsllRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelIrrfRetido, g);
		g.gridx += 3;
		panelImpostos.add(labelPisRetido, g);

		// --------------------------------------------------------------------------
		g.gridy = 0;
		g.gridx = 2;
		g.gridwidth = 1;
		g.insets = new Insets(0, 0, 0, 0);
		g.fill = 0;
		panelImpostos.add(textPercCofins, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercCsll, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercInss, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIrrf, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		g.gridy = 2;
		g.gridx = 2;
		g.insets = new Insets(10, 0, 0, 0);
		panelImpostos.add(textPercIss, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercPis, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIssRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textPercInssRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		g.gridy = 4;
		g.gridx = 2;
		g.insets = new Insets(10, 0, 0, 0);
		panelImpostos.add(textPercCofinsRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercCsllRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercIrrfRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);
		g.gridx += 2;
		panelImpostos.add(textPercPisRetido, g);
		g.gridx++;
		panelImpostos.add(new JLabel("%"), g);

		// --------------------------------------------------------------------------

		g.gridy = 1;
		g.gridx = 1;
		g.gridwidth = 3;
		g.insets = new Insets(0, 20, 0, 0);
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textValorCofins, g);
		g.gridx += 3;
		panelImpostos.add(textValorCsll, g);
		g.gridx += 3;
		panelImpostos.add(textValorInss, g);
		g.gridx += 3;
		panelImpostos.add(textValorIrrf, g);
		g.gridx += 3;
		// The empty trailing label takes all extra horizontal space, keeping the tax columns
		// packed to the left.
		g.weightx = 1;
		g.gridwidth = 1;
		panelImpostos.add(new JLabel(), g);

		g.gridy = 3;
		g.gridx = 1;
		g.gridwidth = 3;
		g.weightx = 0;
		g.fill = GridBagConstraints.HORIZONTAL;
		panelImpostos.add(textValorIss, g);
		g.gridx += 3;
		panelImpostos.add(textValorPis, g);
		g.gridx += 3;
		panelImpostos.add(textValorIssRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorInssRetido, g);

		g.gridy = 5;
		g.gridx = 1;
		g.gridwidth = 3;
		g.weightx = 0;
		panelImpostos.add(textValorCofinsRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorCsllRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorIrrfRetido, g);
		g.gridx += 3;
		panelImpostos.add(textValorPisRetido, g);

		g.gridx += 3;

		g.fill = 0;

		c.weightx = 1;
		c.gridwidth = 7;
		c.gridx = 0;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelImpostos, c);

		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.gridwidth = 1;
		panelCentral.add(labelForma, c);

		JPanel p = new JPanel(new GridBagLayout());
		g = new GridBagConstraints();
		textCodigoForma.setPreferredSize(new Dimension(69, 20));
		buttonBuscaForma.setPreferredSize(new Dimension(20, 20));
		labelDescForma.setPreferredSize(new Dimension(20, 20));
		g.gridx = 0;
		g.gridy = 0;
		p.add(textCodigoForma, g);
		g.gridx++;
		p.add(buttonBuscaForma, g);
		g.gridx++;
		g.weightx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		p.add(labelDescForma, g);
		c.gridx = 1;
		c.gridwidth = 6;
		c.weightx = 1;
		panelCentral.add(p, c);

		//painel Parcela - Observação
		JPanel panelTemp = ComponenteFactory.novoJPanel(new BorderLayout(), null);

		// Parcels go on the left at their preferred width, and the observation area fills the rest
		// of the row.
		p = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Parcelas"));
		montaPanelParcela(p);
		panelTemp.add(p, BorderLayout.WEST);

		JPanel panelObs = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Observação"));
		// The observation limit defaults to 500 characters. It is replaced by the "campoObs" entry
		// of the branch's NFSe configuration when both are non-empty. For example, campoObs=2000
		// passes 2000 to TTextAreaDocument. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which is not caught here.
		FilialVO filial = null;
    try {
      filial = (FilialVO) new FilialService().getVO(textFilial.getText());
    } catch (Exception e) {
      ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace());
    }
    String configuracaoNfse = filial.getConfigNfse();
    int qtdeCaracteresCampoObservacao = 500;
    if (!Funcoes.textoVazio(configuracaoNfse) && 
        !Funcoes.textoVazio(StringUtil.getValor(configuracaoNfse, "campoObs")))
      qtdeCaracteresCampoObservacao = Integer.parseInt(StringUtil.getValor(configuracaoNfse, "campoObs"));
		// textObs is created only here, so the wrap settings further down must stay after this
		// line.
		textObs = new JTextArea(new TTextAreaDocument(qtdeCaracteresCampoObservacao));

		panelObs.add(new JScrollPane(textObs), BorderLayout.CENTER);
		panelTemp.add(panelObs, BorderLayout.CENTER);

		c.gridx = 0;
		c.gridy++;
		// weighty 1 makes the parcels/observation row the only one that grows vertically.
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = 7;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelTemp, c);

		textObs.setLineWrap(true);
		textObs.setWrapStyleWord(true);

		// Daqui pra frente eh a lista de desativacao de campos.		
		textValorIrrf.setEditable(false);
		textValorIss.setEditable(false);
		textValorPis.setEditable(false);
		textValorCsll.setEditable(false);
		textValorCofins.setEditable(false);
		textValorInss.setEditable(false);
		textValorIssRetido.setEditable(false);
		textValorInssRetido.setEditable(false);
		textValorCofinsRetido.setEditable(false);
		textValorCsllRetido.setEditable(false);
		textValorIrrfRetido.setEditable(false);
		textValorPisRetido.setEditable(false);

		textValorIrrf.setFocusable(false);
		textValorIss.setFocusable(false);
		textValorPis.setFocusable(false);
		textValorCsll.setFocusable(false);
		textValorCofins.setFocusable(false);
		textValorInss.setFocusable(false);
		textValorIssRetido.setFocusable(false);
		textValorInssRetido.setFocusable(false);
		textValorCofinsRetido.setFocusable(false);
		textValorCsllRetido.setFocusable(false);
		textValorIrrfRetido.setFocusable(false);
		textValorPisRetido.setFocusable(false);

		// In tipoTela 2 the registration chosen above cannot be changed, the payment form is
		// hidden and the parcel inputs are disabled.
		comboTipoCadastro.setEnabled(tipoTela != 2);
		textCodigoCadastro.setEnabled(tipoTela != 2);
		buttonBuscaCadastro.setEnabled(tipoTela != 2);
		labelForma.setVisible(tipoTela != 2);
		textCodigoForma.setVisible(tipoTela != 2);
		buttonBuscaForma.setVisible(tipoTela != 2);
		labelDescForma.setVisible(tipoTela != 2);
		textParcela.setEnabled(tipoTela != 2);
		textDataParcela.setEnabled(tipoTela != 2);
		buttonBuscaDataParcela.setEnabled(tipoTela != 2);
		textValorParcela.setEnabled(tipoTela != 2);
		buttonOKParcela.setEnabled(tipoTela != 2);
		// Added to the button bar for tipoTela 3 but starts hidden.
		buttonSincronizar.setVisible(false);
		controlaCamposNfse();
		inicializaParametroFecharTela();
    // The timer is started only when electronic invoices are enabled.
    if (isNotaFiscalEletronicaAtivada)
      inicializaCronometro();
		// Both flags are cleared before controlaCampos, which runs with the state set above.
		isOK = false;
		isAguardando = false;
		controlaCampos();
		// Called last, once every field has been added to the panel.
		Funcoes.montaEnter(this);
	}

}
