package evtevex.laboratorio.recepcao;
import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.requisicao.TermoConsentimentoImpressaoAutomatica;
import evtevex.laboratorio.recepcao.util.AlterarDataEntrega;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.recepcao.util.SolicitarMotivoPrepIncorreto;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Screen for receiving the materials of a requisition: changes each exam's situation, delivery
 * date and preparation data, and offers printing, the caixa (cashier) and the senha (ticket)
 * panel. It is notified of caixa and estorno events through the two listener interfaces.
 */
public class ReceberMaterial extends FrmPadrao implements EstornoCaixaListener, CaixaListener {
	/**
	 * Reset to false every time the caixa dialog is opened.
	 */
	private boolean salvarSaldoDevedor = false;
	private JPanel panelCentro = new JPanel(null);
	private JTable tableExame = new JTable();
	private JScrollPane scrollExame = new JScrollPane(tableExame);
	private JPanel panelExame = new JPanel(new BorderLayout());
	private JPanel panelLateral = new JPanel();
	private JPanel panelOpcao = new JPanel(null);
	private JPanel panelEntrega = new JPanel(null);
	private JPanel panelCaixa = new JPanel(null);
	private JPanel panelReceber = new JPanel(null);
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JPanel panelBotaoOpcao = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelCentral = new JPanel(new BorderLayout());
	private JPanel panelInfoRequisicao = new JPanel(null);
	private JPanel panelMultiguia = new JPanel(new BorderLayout());
	/**
	 * Only the six headed columns are shown. The code also reads and writes hidden columns of each
	 * row: 6 holds the DadosExames, 1 the DadosMaterial, 3 the collection date, 4 the delivery
	 * date, 5 the current situation, 7 the login, 8 the external mark "*", 10 the changed flag, 11
	 * the fasting time, 12 the situation the exam was loaded with, 13 to 15 the recollection date,
	 * login and note, 16 the notify-patient flag, 17 and 18 the diuresis time and volume, 19 and
	 * 20 the label number and label-printed flag.
	 */
	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "C\u00f3digo", "Mat.", "Exame", "Coleta",
			"Entrega", "Sit" });
	private JButton buttonReceberTodos = new JButton("Receber todos");
	private JButton buttonNovo = new JButton("Novo");
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonBuscaRequisicao = new JButton();
	private JLabel labelUsuario = new JLabel("Usu\u00e1rio:");
	private JLabel labelVUsuario = new JLabel();
	private JLabel labelDataHora = new JLabel("Data/Hora:");
	private JLabel labelVDataHora = new JLabel();
	private JLabel labelRequisicao = new JLabel("Requisi\u00e7\u00e3o:");
	private TTextField txtCodRequisicao = new TTextField(12, 1);
	private TAvisoLabel labelVPaciente = new TAvisoLabel();
	private JLabel labelIdade = new JLabel("Idade:");
	private JLabel labelVIdade = new JLabel();
	private JLabel labelSexo = new JLabel("Sexo:");
	private TAvisoLabel labelVSexo = new TAvisoLabel();
	private JLabel labelNasc = new JLabel("Data Nasc.:");
	private JLabel labelVNasc = new JLabel();
	private JLabel labelConvenio = new JLabel("Conv\u00eanio:");
	private JLabel labelVConvenio = new JLabel();
	private JLabel labelMedico = new JLabel("M\u00e9dico:");
	private JLabel labelVMedico = new JLabel();
	private JLabel lblDataPrevista = new JLabel("Data prevista");
	private TTextField txtDataPrevista = new TTextField(10, 4);
	private JLabel lblHoraPrevista = new JLabel("Hora prevista");
	private TTextField txtHoraPrevista = new TTextField(5, 6);
	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
	private JButton buttonBuscaDataPrevista = new JButton("");
	private JButton buttonExterno = new JButton("Mat. Externo"), buttonIncorreto = new JButton("Prep. Incorreto");
	private JButton buttonPergunta = new JButton("Perguntas \u25bc");
	private JButton buttonNotificacao = new JButton("Notificação");
	private JButton buttonEntrega = new JButton("Data entrega");
	private JButton buttonImprimir = new JButton("Imprimir \u25bc");
	private JButton buttonDataColeta = new JButton("Data Coleta");
	private JLabel labelSaldo = new JLabel("Saldo: ");
	private JButton buttonCaixa = new JButton("Caixa");
	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
	private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
	private JMenuItem itemImprimirCapa = new JMenuItem("Capa");
	private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");
	private JMenuItem itemImprimirMapa = new JMenuItem("Mapa");
	private JMenuItem itemImprimirMapaSel = new JMenuItem("Mapa (selecionado)");
	private JMenuItem itemImprimirTriagem = new JMenuItem("Etiqueta de triagem");
	private JMenuItem itemImprimirColeta = new JMenuItem("Etiqueta de coleta");
	private JMenuItem itemImprimirTriagemSel = new JMenuItem("Etiqueta de triagem (selecionado)");
	private JMenuItem itemImprimirColetaSel = new JMenuItem("Etiqueta de coleta (selecionado)");
	private JMenuItem itemImprimirAtestadoPaciente = new JMenuItem("Atestado paciente");
	private JMenuItem itemImprimirAtestadoAcompanhante = new JMenuItem("Atestado acompanhante");
	private JMenuItem itemImprimirProtocoloDestino = new JMenuItem("Protocolo de destino");
	/**
	 * Last diuresis time entered. It is passed back as the default when the next exam asks for it,
	 * so several exams received together share one value.
	 */
	private String tempo = "";

	/**
	 * Builds the form, its menus and every listener. Menu items and panels are filled in here, so
	 * anything that depends on access rights or local parameters is fixed when the form is built.
	 */
	public void jbInit() throws Exception {
		setName("ReceberMaterial");
		setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Recebimento de materiais",
				"Recebimento de materiais", "recepcao/entrega_material.jpg", labelFoto);
		// True only when the local parameter is exactly "1". A missing parameter counts as false
		// and hides the "A Coletar" button.
		parametroAColetar=(ParametrosLocais.getParametro("marcarAColetar")!=null && ParametrosLocais.getParametro("marcarAColetar").equals("1"));

		groupSituacoes.add(buttonRecoleta);
		buttonRecoleta.setName("buttonRecoleta");
		groupSituacoes.add(buttonFaltaMaterial);
		buttonFaltaMaterial.setName("buttonFaltaMaterial");
		groupSituacoes.add(buttonAColetar);
		buttonAColetar.setName("buttonAColetar");
		groupSituacoes.add(buttonReceber);
		buttonReceber.setName("buttonReceber");
		buttonAColetar.setMargin(new Insets(0, 0, 0, 0));
		buttonFaltaMaterial.setMargin(new Insets(0, 0, 0, 0));
		buttonReceber.setMargin(new Insets(0, 0, 0, 0));
		buttonRecoleta.setMargin(new Insets(0, 0, 0, 0));
		buttonFaltaMaterial.setIconTextGap(0);
		buttonAColetar.setIconTextGap(0);
		buttonReceber.setIconTextGap(0);
		buttonRecoleta.setIconTextGap(0);
		panelSituacoes.add(buttonFaltaMaterial);
		panelSituacoes.add(buttonReceber);
		panelSituacoes.add(buttonRecoleta);
		panelSituacoes.add(buttonAColetar);
		buttonAColetar.setVisible(parametroAColetar);
		panelSituacoes.setBorder(new TitledBorder(""));
		menuOpcoes.setName("menuOpcoes");
		menuOpcoes.add(itemSolictarTempoDiurese);
		itemSolictarTempoDiurese.setName("itemSolictarTempoDiurese");
		menuOpcoes.add(itemSolictarVolumeDiurese);
		itemSolictarVolumeDiurese.setName("itemSolictarVolumeDiurese");
		menuImprimir.setName("menuImprimir");
		menuImprimir.add(itemImprimirComprovante);
		itemImprimirComprovante.setName("itemImprimirComprovante");
		menuImprimir.add(itemImprimirRecibo);
		itemImprimirRecibo.setName("itemImprimirRecibo");
		menuImprimir.add(itemImprimirCapa);
		itemImprimirCapa.setName("itemImprimirCapa");
		menuImprimir.add(itemImprimirCarteira);
		itemImprimirCarteira.setName("itemImprimirCarteira");
		menuImprimir.add(itemImprimirAnexo);
		itemImprimirAnexo.setName("itemImprimirAnexo");
		menuImprimir.add(itemImprimirColeta);
		itemImprimirColeta.setName("itemImprimirColeta");
		menuImprimir.add(itemImprimirTriagem);
		itemImprimirTriagem.setName("itemImprimirTriagem");
		menuImprimir.add(itemImprimirColetaSel);
		itemImprimirColetaSel.setName("itemImprimirColetaSel");
		menuImprimir.add(itemImprimirTriagemSel);
		itemImprimirTriagemSel.setName("itemImprimirTriagemSel");
		menuImprimir.add(itemImprimirMapa);
		itemImprimirMapa.setName("itemImprimirMapa");
		menuImprimir.add(itemImprimirMapaSel);
		itemImprimirMapaSel.setName("itemImprimirMapaSel");
		menuImprimir.add(itemImprimirAtestadoPaciente);
		itemImprimirAtestadoPaciente.setName("itemImprimirAtestadoPaciente");
		menuImprimir.add(itemImprimirAtestadoAcompanhante);
		itemImprimirAtestadoAcompanhante.setName("itemImprimirAtestadoAcompanhante");
		menuImprimir.add(itemImprimirProtocoloDestino);
		itemImprimirProtocoloDestino.setName("itemImprimirProtocoloDestino");
		menuImprimir.add(itemImprimirAutorizacao);
		itemImprimirAutorizacao.setName("itemImprimirAutorizacao");
		menuImprimir.add(itemImprimirAnexoCobranca);
		itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");

		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");

		//Adiciona controle por filial de acesso ao item de imprimir recepção amostra
		if (Variaveis.tipoFilialPadrao.equals("A")
				&& Acesso.getAcesso(ACESSO_IMPRIMIR_RECEPCAO_AMOSTRA)) {
			menuImprimir.add(itemImprimirRecepcaoAmostra);

			itemImprimirRecepcaoAmostra.setName("itemImprimirRecepcaoAmostra");
		}

		menuImprimir.add(itemTermoConsentimento);
		itemTermoConsentimento.setName("itemTermoConsentimento");

		// One submenu entry per consent-term description, built once. The entry's text is passed
		// on as the term to print.
		List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
		for (String termo : termos) {
			final JMenuItem itemTermo = new JMenuItem(termo);
			itemTermoConsentimento.add(itemTermo);
			itemTermo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(
																									getCodigoFilial(),
																									txtCodRequisicao.getText(),
																									itemTermo.getText(),
																									ACESSO_TERMO_CONSENTIMENTO,
																									String.valueOf(codigoPaciente));
					// Printing runs on its own thread so the form stays responsive.
					new Thread(impressaoTermoSelecionado).start();
				}
			});
		}

		menuNotificacao.add(itemResponderNotificacao);
		menuNotificacao.add(itemVisualizarNotificacao);
		menuNotificacao.add(itemImprimirNotificacao);
		
		menuPerguntas.setName("menuPerguntas");
		menuPerguntas.add(itemResponder);
		itemResponder.setName("itemResponder");
		menuPerguntas.add(itemVisualizar);
		itemVisualizar.setName("itemVisualizar");
		JPanel panelBotoesPrincipal = new JPanel(new BorderLayout());
		panelBotaoOpcao.setPreferredSize(new Dimension(350, 18));
		panelBotoesPrincipal.add(panelBotaoOpcao, BorderLayout.WEST);
		panelBotaoOpcao.setName("panelBotaoOpcao");
		panelBotoesPrincipal.add(panelBotoes, BorderLayout.EAST);
		add(panelCentral, BorderLayout.CENTER);
		add(panelBotoesPrincipal, BorderLayout.SOUTH);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelCentral.add(panelInfoRequisicao, BorderLayout.NORTH);
		panelCentral.add(panelMultiguia, BorderLayout.WEST);
		panelCentral.add(panelCentro, BorderLayout.CENTER);
		panelMultiguia.add(scrollMultiguia, BorderLayout.CENTER);
		if (mostrarFilial) {
			panelInfoRequisicao.add(labelFilial);
			panelInfoRequisicao.add(textFilial);
			textFilial.setName("textFilial");
			panelInfoRequisicao.add(buttonFilial);
			buttonFilial.setName("buttonFilial");
		}

		if (possuiAcesso()) {
			panelBotoes.add(buttonSenha);
			buttonSenha.setName("buttonSenha");
		}
		panelBotoes.add(buttonReceberTodos);
		buttonReceberTodos.setName("buttonReceberTodos");
		panelBotoes.add(buttonNovo);
		buttonNovo.setName("buttonNovo");
		panelBotoes.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoes.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoes.add(buttonFechar);
		buttonFechar.setName("buttonFechar");

		panelBotaoOpcao.add(buttonOpcoes);
		lblSenhaGerada.setVisible(false);
		panelBotaoOpcao.add(lblSenhaGerada);

		panelCentro.add(panelExame);
		panelCentro.add(panelReceber);
		panelCentro.add(panelLateral);
		
		panelReceber.add(labelUsuario);
		panelReceber.add(labelVUsuario);
		panelReceber.add(labelDataHora);
		panelReceber.add(labelVDataHora);
		panelReceber.add(panelSituacoes);
		panelInfoRequisicao.add(labelRequisicao);
		panelInfoRequisicao.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelInfoRequisicao.add(buttonBuscaRequisicao);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelInfoRequisicao.add(labelVPaciente);
		panelInfoRequisicao.add(labelCamera);
		// Age, sex and birth-date labels are placed only for filial types other than "A".
		// labelVSexo is still read by the DUM check whatever the type.
		if (!Variaveis.tipoFilialPadrao.equals("A")) {
			panelCentro.add(labelIdade);
			panelCentro.add(labelVIdade);
			panelCentro.add(labelSexo);
			panelCentro.add(labelVSexo);
			panelCentro.add(labelNasc);
			panelCentro.add(labelVNasc);
			
		}
		panelCentro.add(labelConvenio);
		panelCentro.add(labelVConvenio);
		panelCentro.add(labelMedico);
		panelCentro.add(labelVMedico);
		panelLateral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 0;
		// Adding panelReceber here takes it out of panelCentro, where it was added above, because
		// a Swing component has only one parent.
		panelLateral.add(panelReceber,c);
		c.gridy++;
		panelLateral.add(panelOpcao,c);
		c.gridy++;
		// Only panelEntrega gets vertical weight, so it takes up all extra height. The other three
		// side panels keep their preferred height.
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		panelLateral.add(panelEntrega,c);
		c.gridy++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		panelLateral.add(panelCaixa,c);
		

		panelEntrega.add(lblDataPrevista);
		panelEntrega.add(txtDataPrevista);
		txtDataPrevista.setName("txtDataPrevista");
		panelEntrega.add(lblHoraPrevista);
		panelEntrega.add(txtHoraPrevista);
		txtHoraPrevista.setName("txtHoraPrevista");
		panelEntrega.add(checkAvisar);
		checkAvisar.setName("checkAvisar");
		panelEntrega.add(buttonBuscaDataPrevista);
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");
		panelOpcao.add(buttonExterno);
		buttonExterno.setName("buttonExterno");
		panelOpcao.add(buttonPergunta);
		buttonPergunta.setName("buttonPergunta");
		panelOpcao.add(buttonEntrega);
		buttonEntrega.setName("buttonEntrega");
		panelOpcao.add(buttonImprimir);
		buttonImprimir.setName("buttonImprimir");
		panelOpcao.add(buttonIncorreto);
		buttonIncorreto.setName("buttonIncorreto");
		panelOpcao.add(buttonDataColeta);
		buttonDataColeta.setName("buttonDataColeta");
		panelOpcao.add(buttonNotificacao);
		buttonExterno.setBounds(new Rectangle(10, 20, 100, 25));
		buttonPergunta.setBounds(new Rectangle(120, 20, 100, 25));
		buttonEntrega.setBounds(new Rectangle(10, 50, 100, 25));
		buttonImprimir.setBounds(new Rectangle(120, 50, 100, 25));
		buttonIncorreto.setBounds(new Rectangle(10, 80, 100, 25));
		buttonDataColeta.setBounds(new Rectangle(120, 80, 100, 25));
		buttonNotificacao.setBounds(new Rectangle(10, 110, 100, 25));

		
		//Desabilita o prep. incorreto para quem possui este acesso
		if (Acesso.getAcesso(Long.parseLong("0200700139"))) {
			buttonIncorreto.setEnabled(false);
		}
		
		buttonExterno.setMargin(new Insets(2, 2, 2, 2));
		buttonPergunta.setMargin(new Insets(2, 2, 2, 2));
		buttonNotificacao.setMargin(new Insets(2, 2, 2, 2));
		buttonImprimir.setMargin(new Insets(2, 2, 2, 2));
		buttonEntrega.setMargin(new Insets(2, 2, 2, 2));
		buttonIncorreto.setMargin(new Insets(2, 2, 2, 2));
		buttonDataColeta.setMargin(new Insets(2, 2, 2, 2));


		panelCaixa.add(labelSaldo);
		panelCaixa.add(buttonCaixa);
		labelSaldo.setBounds(new Rectangle(10, 20, 130, 15));
		labelSaldo.setForeground(Color.RED);
		labelSaldo.setOpaque(true);
		buttonCaixa.setBounds(new Rectangle(140, 16, 80, 25));
		buttonCaixa.setName("buttonCaixa");
		buttonCaixa.setMargin(new Insets(2, 2, 2, 2));

		lblDataPrevista.setBounds(new Rectangle(10, 15, 100, 14));
		txtDataPrevista.setBounds(new Rectangle(10, 30, 100, 20));
		txtDataPrevista.setName("txtDataPrevista");
		lblHoraPrevista.setBounds(new Rectangle(10, 52, 100, 14));
		txtHoraPrevista.setBounds(new Rectangle(10, 67, 100, 20));
		txtHoraPrevista.setName("txtHoraPrevista");
		checkAvisar.setMnemonic('v');
		checkAvisar.setName("checkAvisar");
		checkAvisar.setBounds(new Rectangle(10, 89, 120, 14));
		Funcoes.imagemPesquisa(buttonBuscaDataPrevista);
		buttonBuscaDataPrevista.setBounds(new Rectangle(111, 30, 20, 20));
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");

		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora,
	labelVPaciente, labelVIdade, labelVMedico, labelVConvenio,labelVSexo, labelVNasc}, BorderFactory.createTitledBorder(""));
		posicionaComponentes();
		textFilial.setText(Variaveis.filialPadrao);
		textFilial.setName("textFilial");

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK, true),
				"INFOREQUISICAO", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane().getGlassPane();
					InfoRequisicao info;
					if (getTopLevelAncestor() instanceof java.awt.Frame) {
						info = new InfoRequisicao((java.awt.Frame) getTopLevelAncestor(), glassPaneMensagem);
					} else {
						info = new InfoRequisicao((java.awt.Dialog) getTopLevelAncestor(), glassPaneMensagem);
					}
					info.setRequisicao(getCodigoFilial(), Integer.parseInt(txtCodRequisicao.getText()));
					info.setVisible(true);
					// The same glass pane is installed again after the dialog is closed.
					getRootPane().setGlassPane(glassPaneMensagem);
				}
			}
		});
		buttonReceberTodos.setMnemonic('T');
		buttonReceberTodos.setName("buttonReceberTodos");
		buttonNovo.setMnemonic('N');
		buttonNovo.setName("buttonNovo");
		buttonSalvar.setMnemonic('S');
		buttonSalvar.setName("buttonSalvar");
		buttonCancelar.setMnemonic('C');
		buttonCancelar.setName("buttonCancelar");
		buttonFechar.setMnemonic('F');
		buttonFechar.setName("buttonFechar");

		buttonExterno.setMnemonic('r');
		buttonExterno.setName("buttonExterno");
		buttonPergunta.setMnemonic('g');
		buttonPergunta.setName("buttonPergunta");
		buttonEntrega.setMnemonic('t');
		buttonEntrega.setName("buttonEntrega");
		buttonImprimir.setMnemonic('I');
		buttonImprimir.setName("buttonImprimir");
		buttonCaixa.setMnemonic('x');
		buttonCaixa.setName("buttonCaixa");
		buttonNotificacao.setMnemonic('N');
		buttonNotificacao.setName("buttonNotificacao");
		buttonBuscaDataPrevista.setFocusable(false);
		buttonBuscaDataPrevista.setName("buttonBuscaDataPrevista");
		buttonBuscaRequisicao.setFocusable(false);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelReceber.setBorder(BorderFactory.createTitledBorder("Receber"));
		panelCaixa.setBorder(BorderFactory.createTitledBorder("Caixa"));
		panelOpcao.setBorder(BorderFactory.createTitledBorder("Opções"));
		panelEntrega.setBorder(BorderFactory.createTitledBorder("Entrega"));
		panelMultiguia.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelEntrega.setPreferredSize(new Dimension(100, 100));
		panelCaixa.setPreferredSize(new Dimension(100, 50));
		tableMultiguia.setName("tableMultiguia");
		tableMultiguia.setModel(modeloMultiguia);
		tableMultiguia.setRowSelectionAllowed(true);
		tableMultiguia.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Any change of selection in the multi-guide table reloads the requisition for the
				// selected row. The row index is -1 when the selection is cleared.
				carregarRequisicao(true, tableMultiguia.getSelectedRow());
			}
		});
		
		tableExame.setName("tableExame");
		tableExame.setModel(modeloExame);
		tableExame.setToolTipText("<html>Ctrl + H - Informações do exame<br>Ctrl + I - Informações da requisição");
		tableExame.setDefaultRenderer(Object.class, new RenderizarReceber());
		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		modeloExame.setColumnSize(new int[] { 60, 35, 0, 80, 80, 30 }, tableExame);

		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());


		controlaCampos(false);
		habilitaMenuOpcoes();
		tableExame.setRowSelectionAllowed(true);
		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {				
				if (tableExame.getSelectedRow()>-1) {
					// Column 6 of the selected row must hold a DadosExames. The authorization
					// print item is shown only for exams that have authorization text and only to
					// users with the access right.
					DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(),6);
					itemImprimirAutorizacao.setVisible(Acesso.getAcesso(ACESSO_IMPRIMIR_AUTORIZACAO) && !Funcoes.textoVazio(dados.getAutorizacao()));
					habilitaDesabilitaDataColeta();
				}
				// The menu labels switch to the plural when more than one row is selected.
				if (tableExame.getSelectedRows().length>1) {
					itemImprimirTriagemSel.setText("Etiqueta de triagem (selecionados)");
					itemImprimirColetaSel.setText("Etiqueta de coleta (selecionados)");
					itemImprimirMapaSel.setText("Mapa (selecionados)");
				} else {
					itemImprimirTriagemSel.setText("Etiqueta de triagem (selecionado)");
					itemImprimirColetaSel.setText("Etiqueta de coleta (selecionado)");
					itemImprimirMapaSel.setText("Mapa (selecionado)");
				}
			}
		});
		buttonBuscaDataPrevista.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				Funcoes.mostraData(txtDataPrevista, buttonBuscaDataPrevista,
													   panelEntrega, true);
				// Choosing a date through the picker marks the delivery date as set by hand and
				// stores it on the requisition.
				isDataEntregaManual = true;
				gravaInformacaoRequisicao();
			}
		});

		buttonFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttonCancelar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The message answer 0 confirms. Throughout this form, answer 1 to a type 4
				// message means the user declined.
				if (Funcoes.mensagem(ReceberMaterial.this,
									 "As informações adicionadas serão perdidas.", 4) == 0) {
					cancelar();
				}
			}
		});

		buttonNovo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				novo();
				acaoCancelar = false;
			}
		});

		buttonSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
								
				// With this access right, the save only goes ahead when isContemPergunta() returns
				// true. Without it, the save always goes ahead.
				if (Acesso.getAcesso(CONTEM_RESPOSTA_PERGUNTA)) {
					if (isContemPergunta()) {
						salvar(true);
					}
				} else {
					salvar(true);	
				}
							
			}
		});

		buttonReceberTodos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (Acesso.getAcesso(CONTEM_RESPOSTA_PERGUNTA)) {
					if (isContemPergunta()) {
						receberTodos();
					}
				}  else {
					receberTodos();	
				}
				
			}
		});

		buttonImprimir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuImprimir.show(panelOpcao, buttonImprimir.getX(),
										buttonImprimir.getY()+buttonImprimir.getHeight());
			}
		});

		buttonDataColeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				alterarDataColeta();
			}
		});
		
		
		// Abre as opções
		buttonOpcoes.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The diuresis options are enabled only when a row is selected, its situation is
				// blank and the user has the access right.
				int linhaSelecionada = tableExame.getSelectedRow();

				// Captura situação que está na tabela
				String situacaoExame = null;
				if (linhaSelecionada > -1) {
					situacaoExame = modeloExame.getValueAt(linhaSelecionada, 5) != null ? modeloExame.getValueAt(linhaSelecionada, 5).toString() : "";
			    }

				boolean visualizar = (situacaoExame != null && situacaoExame.trim().equalsIgnoreCase(""));
				itemSolictarTempoDiurese.setEnabled(visualizar && Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE));
				itemSolictarVolumeDiurese.setEnabled(visualizar && Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE));
				itemSolictarTempoDiurese.setToolTipText("Adicionar/Alterar o tempo de diurese");
				itemSolictarVolumeDiurese.setToolTipText("Adicionar/Alterar o volume de diurese");

				String msg = null;

				// Checked first on purpose: when no row is selected, the "Selecione" text below
				// replaces it.
				if (!visualizar) {
					msg = "Somente exames coletados";
				}

				if (linhaSelecionada < 0) {
					msg = "Selecione o exame desejado";
				}

				if (!Funcoes.textoVazio(msg) && Acesso.getAcesso(ACESSO_SOLICITAR_TEMPO_DIURESE)) {
			    	itemSolictarTempoDiurese.setToolTipText(msg);
			    }

				if (!Funcoes.textoVazio(msg) && Acesso.getAcesso(ACESSO_SOLICITAR_VOLUME_DIURESE)) {
			    	itemSolictarVolumeDiurese.setToolTipText(msg);
			    }

				menuOpcoes.show(panelBotaoOpcao, buttonOpcoes.getX(),
										  buttonOpcoes.getY()+buttonOpcoes.getHeight());
			}
		});

		panelCentro.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});

		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				mostraInfoExame();
			}
		});
		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK, true),
				"TELA_INFORMACAO_EXAME",new AbstractAction() {
					public void actionPerformed(ActionEvent e) {
						InfoExame info = new InfoExame((javax.swing.JFrame)getTopLevelAncestor());
						if (tableExame.getSelectedRow()>-1) {
							DadosExames d = (DadosExames)modeloExame.getValueAt(tableExame.getSelectedRow(),6);
							DadosMaterial m = (DadosMaterial)modeloExame.getValueAt(tableExame.getSelectedRow(),1);
							// Material and convenio are passed only when both exist. With no row
							// selected, the dialog opens with no exam.
							if (m!=null && convenio != null)
								info.setExame(d,m,convenio);
							else
								info.setExame(d);
						}
						info.setVisible(true);
					}
				});
		buttonAColetar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					// Each situation button follows the same steps. Check the recollection lock,
					// check podeAlterarExame, widen to the rows with the same material if the user
					// agrees, then rewrite each row and recompute the overall delivery date.
					String situacao = "T"; //A Coletar
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					// Users with this access cannot move an exam that was loaded in recollection
					// ("R"). Recoleta is selected again so the toggle group shows the unchanged
					// situation.
					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", 1);
						buttonRecoleta.setSelected(true);
						return;
					}

					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 2);
						return;
					}
					// The rows returned here are the other exams with the same material. When the
					// user declines, only the selected row is changed.
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 4) == 1) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}

					// Set on the first situation change and kept afterwards, so every exam changed
					// in this session shares one collection timestamp.
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					for (int in: linhas) {
						linha = in;
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";

						// When the change covers several rows, any row loaded in recollection is
						// skipped for users under the lock. The other rows still change.
						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText(Variaveis.login);
							labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm",
									new Date()));

							modeloExame.setValueAt(Variaveis.login, linha, 7);
							modeloExame.setValueAt(new Date(), linha, 3);
							modeloExame.setValueAt("T", linha, 5);

							// The fasting time is copied only for exams that need fasting.
							// Otherwise it is cleared.
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							Date dataEntrega = null;
							DadosExames dados = (DadosExames) modeloExame.getValueAt(
									linha, 6);
							DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(
									linha, 1);
							// The delivery date is counted from now. It needs a material in column
							// 1 and a loaded convenio. On SQLException the error is shown and
							// column 4 is left null.
							try {
								dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(),
										dados.getCodPrazo(),
										dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (450)");
							}
							modeloExame.setValueAt(dataEntrega, linha, 4);
							modeloExame.setValueAt(Boolean.valueOf(false), linha, 16);
							// Marks the row as changed, which is what the saved rows depend on.
							modeloExame.setValueAt(true, linha, 10);
						}
					}
					// Recomputes the requisition's overall delivery date. Whether it asks the user
					// first depends on the local parameter.
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonRecoleta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					// Moving to recollection has no lock check, because the lock only applies when
					// leaving "R".
					String situacao = "R";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";


					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 2);
						return;
					}
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 4) == 1) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					for (int in: linhas) {
						linha = in;
						labelVUsuario.setText("");
						labelVDataHora.setText("");
						modeloExame.setValueAt(Variaveis.login, linha, 7);
						modeloExame.setValueAt(new Date(), linha, 3);
						modeloExame.setValueAt(Variaveis.login, linha, 14);//LOGIN
						// Records who set the recollection and when, and clears the previous note.
						modeloExame.setValueAt(new Date(), linha, 13);//DESTA
						modeloExame.setValueAt(null, linha, 15);//OBS
						modeloExame.setValueAt("R", linha, 5);
						// A recollected exam has no delivery date. Diuresis time and volume are
						// reset, and the label number and label-printed flag are cleared so a new
						// label is needed.
						modeloExame.setValueAt(null, linha, 4);
						modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
						modeloExame.setValueAt(Double.valueOf(0), linha, 18);
						modeloExame.setValueAt("", linha, 17);
						modeloExame.setValueAt(true, linha, 10);
						modeloExame.setValueAt(null, linha, 19);//numetiq
						modeloExame.setValueAt(false, linha, 20);//impetiq
					}
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonFaltaMaterial.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					String situacao = "F";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", 1);
						buttonRecoleta.setSelected(true);
						return;
					}
					
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 2);
						return;
					}
					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 4) == 1) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					for (int in: linhas) {
						linha = in;
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";
						
						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText("");
							labelVDataHora.setText("");
							// Missing material clears the collection user and date and the
							// recollection data.
							modeloExame.setValueAt("", linha, 7);
							modeloExame.setValueAt(null, linha, 3);
							modeloExame.setValueAt("", linha, 14);//LOGIN
							modeloExame.setValueAt(null, linha, 13);//DESTA
							modeloExame.setValueAt("", linha, 15);//OBS

							modeloExame.setValueAt("F", linha, 5);
							modeloExame.setValueAt(null, linha, 4);
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							// Turns on the notify-patient flag for the row.
							modeloExame.setValueAt(true, linha, 16);
							modeloExame.setValueAt(true, linha, 10);
							modeloExame.setValueAt("", linha, 17);
							modeloExame.setValueAt(Double.valueOf(0), linha, 18);
							modeloExame.setValueAt("", linha, 19);//numetiq
						}
					}
					// Passing false means the overall delivery date is recomputed without asking.
					verificaMaiorEntrega(false, true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});
		buttonReceber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DadosExames d;
				int linhaPrincipal = tableExame.getSelectedRow(), linha;
				if (linhaPrincipal > -1) {
					d = (DadosExames) modeloExame.getValueAt(linhaPrincipal, 6);
					// The blank situation is "received". So the textoVazio(situacao) check below
					// is always true in this handler.
					String situacao = "";
					String situacaoAtual = modeloExame.getValueAt(linhaPrincipal, 5) != null ? modeloExame.getValueAt(linhaPrincipal, 5).toString() : "";
					String situacaoOrigem = modeloExame.getValueAt(linhaPrincipal, 12) != null ? modeloExame.getValueAt(linhaPrincipal, 12).toString() : "";

					// Só valida se ele já foi recoletado
					if (Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) && situacaoOrigem.equals("R")) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "Usuário não possui permissão para alterar a situação de um exame em recoleta!", 1);
						buttonRecoleta.setSelected(true);
						return;
					}
					
					if (!podeAlterarExame(situacaoAtual, situacao)) {
						Funcoes.mensagem(ReceberMaterial.this,
						 "A situação não pode ser alterada",
						 2);
						return;
					}
					// The fasting time is asked at most once. It is asked only when the exam needs
					// fasting, no time is known yet and the user has not already chosen not to
					// inform it.
					if (d.getJejum() && !jejumNaoInformado &&
						(Funcoes.textoVazio(tempoJejum) && Funcoes.textoVazio(situacao))) {
						tempoJejum = pedirJejum(tempoJejum);
					}
					dumObrigatorio = d.getObrigaDUM();
					// The DUM is asked only when the exam requires it, none has been entered, the
					// user has not declined, and the sex shown maps to "F".
					if (!dumNaoInformado && dumObrigatorio &&
						Funcoes.textoVazio(tempoDum) &&
						Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
						tempoDum = pedirDum();
					}

					Integer[] linhas = pegaLinhasParaAlterar(linhaPrincipal, situacaoAtual);
					if (linhas.length > 1) {
						if (Funcoes.mensagem(ReceberMaterial.this,
											 "Deseja alterar os outros exames com o mesmo material para a nova situação?",
											 4) == 1) {
							linhas = new Integer[] {tableExame.getSelectedRow()};
						}
					}
					if (dataHoraColetaNovosExames == null) {
						dataHoraColetaNovosExames = new Date();
					}
					for (int in: linhas) {
						linha = in;
						DadosExames dados = (DadosExames) modeloExame.getValueAt(
								linha, 6);
						DadosMaterial material = (DadosMaterial) modeloExame.getValueAt(
								linha, 1);
						String situacaoExame = modeloExame.getValueAt(linha, 12) != null ? modeloExame.getValueAt(linha, 12).toString() : "";

						if (!Acesso.getAcesso(getModuloAcessoNaoAlterarRecoleta()) 
							|| !situacaoExame.equals("R")) {
							labelVUsuario.setText(Variaveis.login);
							labelVDataHora.setText(Funcoes.formataData("dd/MM/yyyy HH:mm",
									new Date()));

							modeloExame.setValueAt(Variaveis.login, linha, 7);
							modeloExame.setValueAt(new Date(), linha, 3);
							modeloExame.setValueAt("", linha, 5);
							modeloExame.setValueAt(d.getJejum() ? tempoJejum : "", linha, 11);
							modeloExame.setValueAt("", linha, 19);//numetiq
							// Both prompts take linhaPrincipal, not the current row. The value
							// entered is kept in the field and reused as the default for the next
							// row.
							if (dados.getObrigaTempoDiurese()) {
								tempo = pedirTempoDiurese(tempo, linhaPrincipal);
							}
							if (dados.getObrigaVolume()) {
								volume = pedirVolume(volume, linhaPrincipal);
							}
							// A diuresis time is written only to exams that require one. A volume
							// is written only when it is above zero and the exam requires one.
							if (!Funcoes.textoVazio(tempo) && dados.getObrigaTempoDiurese()) {
								modeloExame.setValueAt(tempo, linha, 17);
							}
							if (volume > 0 && dados.getObrigaVolume()) {
								modeloExame.setValueAt(volume, linha, 18);
							}
							Date dataEntrega = null;
							// If the main exam did not require a DUM, each further row is checked
							// again. The first row that needs one triggers the prompt.
							if (!dumObrigatorio && !dumNaoInformado) {
								dumObrigatorio = dados.getObrigaDUM();
								if (dumObrigatorio && Funcoes.textoVazio(tempoDum) &&
									Tipos.tipoSexoPorDescricao(labelVSexo.getText()).equals("F")) {
									tempoDum = pedirDum();
								}
							}
							try {
								dataEntrega = ExameUtil.calculaDataEntrega(getCodigoFilial(),
										dados.getCodPrazo(),
										dados.getCodigo(), String.valueOf(material.getCodigo()), String.valueOf(convenio.getCodigo()), new Date(), codigoDestino, new Date());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(), ex.getStackTrace(), "ReceberMaterial (430)");
							}
							modeloExame.setValueAt(dataEntrega, linha, 4);
							modeloExame.setValueAt(Boolean.valueOf(false), linha, 16);
							modeloExame.setValueAt(true, linha, 10);
						}
					}
					verificaMaiorEntrega(
							ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					habilitaDesabilitaDataColeta();
					tableExame.repaint();
					ScreenUtil.requisitarFoco(tableExame);
				}
			}
		});

		buttonCaixa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

					caixa.controlaCampos();
					boolean caixaAlterado = false;
					Caixa caixaRequisicao = new Caixa(null);
					salvarSaldoDevedor = false;

					try {
						MostraCaixa mostraCaixa;
						// registroCaixa keeps one Caixa per multi-guide row, indexed by the
						// selected row. Any failure here, the index included, ends in the catch
						// below.
						if (isExibirMultiguia && registroCaixa[tableMultiguia.getSelectedRow()] != null) {
							caixaRequisicao = registroCaixa[tableMultiguia.getSelectedRow()];
							mostraCaixa = new MostraCaixa((java.awt.Frame)getTopLevelAncestor(), caixaRequisicao);
							caixaAlterado = true;
						} else {
							mostraCaixa = new MostraCaixa((java.awt.Frame)getTopLevelAncestor(), caixa);
						}

						mostraCaixa.setVisible(true);

						// On OK the balance comes from the caixa that was edited. A selected
						// repasse convenio makes the balance shown 0.00.
						if (mostraCaixa.isOK()) {
							if (!caixaAlterado) {
								caixaRequisicao = caixa;
							} 

							if (isExibirMultiguia) {
								registroCaixa[tableMultiguia.getSelectedRow()] = caixaRequisicao;
								saldo = registroCaixa[tableMultiguia.getSelectedRow()].getValorRestante();
								if (registroCaixa[tableMultiguia.getSelectedRow()].getConvenioRepasseSelecionado() != null) {
									saldo = 0.00;
								}
							} else {
								saldo = caixaRequisicao.getValorRestante();
								if (caixaRequisicao.getConvenioRepasseSelecionado() != null) {
									saldo = 0.00;
								}
							}
						} else {
							// On cancel, the requisition's caixa is reloaded from the database
							// only when the dialog changed it.
							if (caixa.getCaixaAlterado()) {
								carregaCaixaRequisicao(txtCodRequisicao.getText());
							}
						}
						// The balance label is refreshed whether the dialog was confirmed or
						// cancelled.
						labelSaldo.setText("Saldo: "+Funcoes.formataDecimal(saldo));
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (123)");
					}
				}
		});

		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Loads the requisition only when the code field is not empty, the focus loss is
				// permanent, and focus is not moving to Fechar or Cancelar. That way closing or
				// cancelling never triggers a lookup. processarNumeroTubo() must also accept the
				// value.
				if (!Funcoes.textoVazio(txtCodRequisicao.getText()) &&
						!e.isTemporary() &&
						e.getOppositeComponent() != buttonFechar &&
						e.getOppositeComponent() != buttonCancelar &&
						processarNumeroTubo(textFilial, txtCodRequisicao)) {
					mostraDadosRequisicao(txtCodRequisicao.getText());
				}
			}
		});
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buscaRequisicao();
			}
		});
		buttonPergunta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuPerguntas.show(panelOpcao, buttonPergunta.getX(),
										buttonPergunta.getY()+buttonPergunta.getHeight());
			}
		});

		itemResponder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 6);
					if (!Funcoes.textoVazio(dados.getPerguntas())) {
						mostraPerguntas(dados.getPerguntas(), false,
										tableExame.getSelectedRow());
					}
				}
			}
		});

		itemVisualizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(
							tableExame.getSelectedRow(), 6);
					if (dados != null) {
						mostraPerguntas(dados.getRespostaPergunta(), true, tableExame.
										getSelectedRow());
					}
				}
			}
		});
		itemSolictarTempoDiurese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int linha = tableExame.getSelectedRow();
				String tempoAtual;
				if (linha > -1) {
					// With a row selected, the prompt starts empty, and an empty answer keeps the
					// stored time. With no row, the stored time is edited and replaced by whatever
					// is returned.
					tempoAtual = pedirTempoDiurese("", linha);
					if (!Funcoes.textoVazio(tempoAtual)) {
						tempo = tempoAtual;
					}
				} else {
					tempo = pedirTempoDiurese(tempo, -1);
				}
			}
		});
		itemSolictarVolumeDiurese.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int linha = tableExame.getSelectedRow();
				Double volumeAtual;
				if (linha > -1) {
					// With a row selected, the returned volume always replaces the stored one,
					// zero included.
					volumeAtual = pedirVolume(Double.valueOf(0), linha);
					volume = volumeAtual;
				} else {
					volume = pedirVolume(volume, -1);
				}
			}
		});
		txtCodRequisicao.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
				}
			}
		});
		buttonExterno.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					// Toggles the external-material mark "*" in column 8, which must not be null,
					// and flags the row as changed.
					if (modeloExame.getValueAt(tableExame.getSelectedRow(), 8).toString().
						equals("*")) {
						modeloExame.setValueAt("", tableExame.getSelectedRow(), 8);
					} else {
						modeloExame.setValueAt("*", tableExame.getSelectedRow(), 8);
					}
					modeloExame.setValueAt(new Boolean(true), tableExame.getSelectedRow(), 10);
				}
			}
		});
		buttonIncorreto.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean marcar;
				boolean atualizarTodos = false;
				String motivo;

				if (exameSelecionado()) {
					// semMotivoRecoleta() true means the exam has no incorrect-preparation reason
					// yet, so the button marks it. Otherwise the button offers to remove the
					// reason.
					marcar = semMotivoRecoleta();
					motivo = retornaMotivoRecoleta();
					DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(tableExame.getSelectedRow(), 1);

					if (!marcar) {
						boolean continuar = Funcoes.mensagem(ReceberMaterial.this, 
								"O exame esta marcado como preparo incorreto pelo motivo: "+motivo+"."+
								"\nDeseja remover a informação de preparo incorreto?",
								4) == 0; //removendo

						if (!continuar) return;

						boolean temMaisDeUmMarcado = false;
						for (int i = 0; i < modeloExame.getRowCount(); i++) {
							if (!validaExameSelecionado(i, m.getCodigo()) && temMaisDeUmMarcado(i)) {
								temMaisDeUmMarcado = temMaisDeUmMarcado(i);
								break;
							}
						}

						if (temMaisDeUmMarcado) {
							atualizarTodos = Funcoes.mensagem(ReceberMaterial.this,
									"Deseja remover a informação de preparo incorreto dos outros exames com o mesmo material?",
									4) == 0; //atualizar todos
						}

					} else {
						/* Solicita motivo */
						SolicitarMotivoPrepIncorreto prep = SolicitarMotivoPrepIncorreto.novaInstancia(getTopLevelAncestor(),
																											false);
						// If novaInstancia returns null, the exam is still marked with the current
						// reason and only the selected row is updated.
						if (prep != null) {
							prep.setDescricaoMotivo(motivo);
							prep.setVisible(true);
							if (!prep.getOK()) {
								return;
							}

							atualizarTodos = prep.isReplicarParaTodos();
							motivo = prep.getDescricaoMotivo();
						}
					}

					preencherPreparoIncorreto(atualizarTodos, marcar, motivo, m.getCodigo());
				}
			}
		});

		buttonEntrega.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow()>-1) {
					String situacao = modeloExame.getValueAt(tableExame.getSelectedRow(), 5).
							toString();
					// Only blank and "T" situations reach the dialog. "F" gets an explanation, and
					// every other situation returns silently.
					if (!(Funcoes.textoVazio(situacao) || situacao.equals("T") ||
						  situacao.equals("F"))) {
						return;
					}

					if (!Funcoes.textoVazio(situacao) && situacao.equals("F")) {
						Funcoes.mensagem(ReceberMaterial.this,
								"A data de entrega não pode ser alterada com a situação como Falta Material",
								1);
						return;
					}

					AlterarDataEntrega data;
					if (getTopLevelAncestor() instanceof java.awt.Dialog) {
						data = new AlterarDataEntrega((java.awt.Dialog)getTopLevelAncestor(), Acesso.getAcesso(ACESSO_ALTERAR_DATA_ENTREGA_TODOS_EXAMES));
					} else {
						data = new AlterarDataEntrega((java.awt.Frame)getTopLevelAncestor(), Acesso.getAcesso(ACESSO_ALTERAR_DATA_ENTREGA_TODOS_EXAMES));
					}
					data.setData((Date) modeloExame.getValueAt(tableExame.getSelectedRow(), 4));
					// Without this access right, the notify-patient option is hidden in the
					// dialog.
					data.setOcultarAvisarPaciente(!Acesso.getAcesso(200700132L));
					data.setVisible(true);
					if (data.isOK()) {
						if (data.getAlterarTodos()) {
							for (int i = 0; i < modeloExame.getRowCount(); i++) {
								if (!modeloExame.getValueAt(i, 12).equals("L")&&
									!modeloExame.getValueAt(i, 12).equals("C")&&
									!modeloExame.getValueAt(i, 12).equals("E")&&
									!modeloExame.getValueAt(i, 12).equals("I")) {
									modeloExame.setValueAt(data.getData(), i, 4);
									modeloExame.setValueAt(data.getAvisarPaciente(), i, 16);
									modeloExame.setValueAt(new Boolean(true), i, 10);
								}
							}
						} else {
							modeloExame.setValueAt(data.getData(),
												   tableExame.getSelectedRow(), 4);
							modeloExame.setValueAt(data.getAvisarPaciente(),
												   tableExame.getSelectedRow(), 16);
							modeloExame.setValueAt(new Boolean(true),
												   tableExame.getSelectedRow(), 10);
						}

						verificaMaiorEntrega(
								ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					}
				}
			}
		});
		checkAvisar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Notifying the patient replaces a fixed forecast, so the date and hour fields are
				// disabled and cleared. When the box is cleared, the forecast is recomputed
				// without asking. Either way the result is stored on the requisition.
				txtDataPrevista.setEnabled(!checkAvisar.isSelected());
				txtHoraPrevista.setEnabled(!checkAvisar.isSelected());
				buttonBuscaDataPrevista.setEnabled(!checkAvisar.isSelected());
				if (checkAvisar.isSelected()) {
					txtDataPrevista.clear();
					txtHoraPrevista.clear();
				} else {
					verificaMaiorEntrega(false, true);
				}
				gravaInformacaoRequisicao();
			}
		});
		itemImprimirComprovante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each print first saves with salvar(false) and prints only if the save succeeded.
				if (salvar(false)) {
					try {
						Impressao.imprimirComprovante(getCodigoFilial(),
								txtCodRequisicao.getText());
						// Commits after a successful print. On failure the work is rolled back,
						// and an error from the rollback itself is ignored so the original error
						// is the one shown.
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (SQLException e1) {
						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (594)");
					}
				}
			}
		});

		itemImprimirRecibo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirRecibo(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (606)");
					}
				}
			}
		});

		itemImprimirCapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirCapa(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (618)");
					}
				}
			}
		});

		itemImprimirAnexo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexo(getCodigoFilial(),
								txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (630)");
					}
				}
			}
		});

		itemImprimirAnexoCobranca.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (salvar(false)) {
					try {
						Impressao.imprimirAnexoCobranca(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}

				}
			}
		});

		itemImprimirRecepcaoAmostra.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (salvar(false)) {
					try {
						Impressao.imprimirRecepcaoAmostra(getCodigoFilial(), txtCodRequisicao.getText());
					} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}

				}
			}
		});

		itemTermoConsentimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						if (convenio.isImprimirTermoConsentimento()) {
							TermoConsentimentoImpressaoAutomatica termo = TermoConsentimentoImpressaoAutomatica.novaInstancia(getTopLevelAncestor());
							ArrayList<Integer> listaTermos = new TermoConsentimentoService().getQtdTermosDisponiveis(Variaveis.filialPadrao);
							if (termo != null && !listaTermos.isEmpty()) {
								// The selection dialog is shown only when more than one term is
								// available. With exactly one, its code is used directly. With
								// none, nothing is printed.
								termo.setVisible(listaTermos.size() > 1);
								String codTermo = listaTermos.size() == 1 ? String.valueOf(listaTermos.get(0)) : termo.getTermoSelecionado();

								if (!Funcoes.textoVazio(codTermo)) {
									Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(
																													getCodigoFilial(),
																													txtCodRequisicao.getText(),
																													codTermo,
																													ACESSO_TERMO_CONSENTIMENTO,
																													String.valueOf(codigoPaciente));
									new Thread(impressaoTermoSelecionado).start();
								}
							}
						}
					} catch (Exception ex) {
						ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
								ex.getStackTrace());
					}
				}
			}
		});

		itemImprimirMapa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirMapa(
								getCodigoFilial(), 
								txtCodRequisicao.getText(), 
								true);
					} catch (Exception ex) {
						Funcoes.mensagem(ReceberMaterial.this, "Não foi possível imprimir o mapa", 1);
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (643)");
					}
				}
			}
		});

		itemImprimirMapaSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection is captured before salvar(false) runs.
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						// Parallel arrays: exames[i] and materiais[i] come from the same selected
						// row.
						String[] exames = new String[linhas.length];
						int[] materiais = new int[linhas.length];
						for (int j : linhas) {
							exames[i] = modeloExame.getValueAt(j, 0).toString();
							materiais[i++] = ((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo();
						}
						try {
							Impressao.imprimirMapa(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, materiais, true, false, -1);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (679)");
						}
					}
				}
			}
		});
		itemImprimirColeta.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirEtiquetaColeta(getCodigoFilial(),
								txtCodRequisicao.getText(), true);
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {

						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (660)");
					}
				}
			}
		});
		itemImprimirTriagem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					try {
						Impressao.imprimirEtiquetaTriagem(getCodigoFilial(),
								txtCodRequisicao.getText(), Variaveis.login);
						Conexao.arquivaSQL();
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {

						}
						ErrorLogger.mostraMensagem(ReceberMaterial.this,
								ex.getMessage(),
								ex.getStackTrace(), "ReceberMaterial (677)");
					}
				}
			}
		});
		itemImprimirColetaSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						String[] exames = new String[linhas.length];
						int[] materiais = new int[linhas.length];
						for (int j : linhas) {
							exames[i] = modeloExame.getValueAt(j, 0).toString();
							materiais[i++] = ((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo();
						}
						try {
							// Reselects the rows captured before the save, so the table shows the
							// rows being printed.
							for (int tableRow : linhas) {
								tableExame.addRowSelectionInterval(tableRow, tableRow);
							}
							Impressao.imprimirEtiquetaColeta(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, materiais, true, 3);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (707)");
						}
					}
				}
			}
		});
		itemImprimirTriagemSel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int[] linhas = tableExame.getSelectedRows();
				int i = 0;
				if (salvar(false)) {
					if (linhas.length > 0) {
						// Exam and material codes are interleaved in pairs. For example, two
						// selected rows give {exam1, material1, exam2, material2}, four entries.
						String[] exames = new String[linhas.length * 2];
						for (int j : linhas) {
							exames[i++] = modeloExame.getValueAt(j, 0).toString();
							exames[i++] = String.valueOf(
									((DadosMaterial) modeloExame.getValueAt(j, 1)).
									getCodigo());

						}
						try {
							for (int tableRow : linhas) {
								tableExame.addRowSelectionInterval(tableRow, tableRow);
							}
							Impressao.imprimirEtiquetaTriagem(getCodigoFilial(),
									txtCodRequisicao.getText(), exames, Variaveis.login, true,
									true);
							Conexao.arquivaSQL();
						} catch (Exception ex) {
							try {
								Conexao.anulaSQL();
							} catch (Exception e1) {

							}
							ErrorLogger.mostraMensagem(ReceberMaterial.this,
									ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (735)");
						}
					}
				}
			}
		});

		itemImprimirProtocoloDestino.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					// Protocol, certificates and card print on their own threads without saving
					// first. Each needs a non-empty requisition code.
					new Thread("Thread - imprimir protocolo destino") {
						public void run() {
							try {
								// The protocol is previewed only when the local parameter is
								// exactly "1". A missing parameter means no preview.
								boolean v= ParametrosLocais.getParametro("visualizarProtocoloDestino")!=null 
										&& ParametrosLocais.getParametro("visualizarProtocoloDestino").equals("1");
								Impressao.imprimirProtocoloDestino(getCodigoFilial(), txtCodRequisicao.getText(), true, v);
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (848)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirAutorizacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableExame.getSelectedRow() > -1) {
					DadosExames dados = (DadosExames) modeloExame.getValueAt(tableExame.getSelectedRow(), 6);
					if (dados != null && !Funcoes.textoVazio(dados.getAutorizacao())) {
						try {
							HashMap<String, Object> map = null;
							try {
								map = RecepcaoUtil.preencheHashDados(getCodigoFilial(),
																	 txtCodRequisicao.getText(),
										"",
										"");
							} catch (Exception ex) {
								// If the data map cannot be filled, the authorization is still
								// rendered with a null map, and the error is only printed to the
								// console.
								map = null;
								ex.printStackTrace();
							}
							Resultado resultado = new Resultado(dados.getAutorizacao(), map, null, 1);
							imprimirAutorizacao(resultado.getResultado());
						} catch (SQLException ex) {
							ErrorLogger.mostraMensagem(ReceberMaterial.this, ex.getMessage(),
									ex.getStackTrace(), "ReceberMaterial (925)");
						}
					}
				}
			}
		});

		itemImprimirAtestadoPaciente.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir atestado paciente") {
						public void run() {
							try {
								Impressao.imprimirAtestadoPaciente(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (750)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirAtestadoAcompanhante.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir atestado acompanhante") {
						public void run() {
							try {
								Impressao.imprimirAtestadoAcompanhante(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (766)");
							}
						}
					}.start();
				}
			}
		});

		itemImprimirCarteira.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Thread - imprimir carteira") {
						public void run() {
							// The statement is opened on the print thread and closed at its end,
							// after SQL errors too.
							Statement st = Conexao.getStatement();
							try {
								String codigo = "";
								String filial = String.valueOf(getCodigoFilial()).trim();
								String requisicao = txtCodRequisicao.getText().trim();
								// Só monta a consulta com códigos numéricos
								if (filial.matches("\\d+") && requisicao.matches("\\d+")) {
									ResultSet rs = Conexao.executeQuery(st,
											"select pac_codigo from requisicao where fil_codigo = " +
											filial + " and req_codigo = " + requisicao);
									// The card is printed for the requisition's patient. If no row
									// matches, nothing is printed.
									if (rs.next()) {
										codigo = rs.getString("pac_codigo");
									}
								}
								if (!Funcoes.textoVazio(codigo)) {
									Impressao.imprimirCarteira(getCodigoFilial(), codigo);
									Conexao.arquivaSQL();
								}
							} catch (SQLException ex) {
								try {
									Conexao.anulaSQL();
								} catch (Exception e) {
								}
								ErrorLogger.mostraMensagem(ReceberMaterial.this,
										ex.getMessage(),
										ex.getStackTrace(), "ReceberMaterial (793)");
							}
							Conexao.fecharStatement(st);
						}
					}.start();
				}
			}
		});
		labelCamera.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				showFotoPaciente(true);
			}

			public void mouseExited(MouseEvent e) {
				showFotoPaciente(false);
			}
		});
		textFilial.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary() && !(e.getSource() instanceof JButton)) {
					RecepcaoUtil.buscaDadosFilial(ReceberMaterial.this, textFilial,
											buttonFilial);
				}
			}

			public void focusGained(FocusEvent e) {
				textFilial.selectAll();
			}
		});
		txtDataPrevista.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// The forecast is stored on every key release, not just when the field loses
				// focus.
				gravaInformacaoRequisicao();
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		txtDataPrevista.addFocusListener(new FocusAdapter() {
			// The text is captured on focus gain. Only a changed value marks the delivery date as
			// manual and triggers the recompute and store.
			String dataAnterior = null;
			public void focusGained(FocusEvent e) {
				dataAnterior = txtDataPrevista.getText();
			}

			public void focusLost(FocusEvent e) {
				if (!dataAnterior.equalsIgnoreCase(txtDataPrevista.getText())) {
					isDataEntregaManual = true;
					verificaMaiorEntrega(ParametrosLocais.isTrue("perguntarTrocaDataEntregaGeral"), true);
					isDataEntregaManual = true;
					gravaInformacaoRequisicao();
				}
			}
		});
		txtHoraPrevista.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				gravaInformacaoRequisicao();
			}

			public void keyPressed(KeyEvent e) {
			}
		});
		txtHoraPrevista.addFocusListener(new FocusAdapter() {
			String horaAnterior = null;
			public void focusGained(FocusEvent e) {
				horaAnterior = txtHoraPrevista.getText();
			}

			public void focusLost(FocusEvent e) {
				// A changed hour marks the delivery date as manual and stores it. Unlike the date,
				// it does not recompute the overall delivery date.
				if (!horaAnterior.equalsIgnoreCase(txtHoraPrevista.getText())) {
					isDataEntregaManual = true;
					gravaInformacaoRequisicao();
				}
			}
		});
		buttonSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removed and added back each time, so "use senha" appears only when a ticket
				// identifier exists. It is always last in the menu and shows the current ticket.
				menuSenha.remove(itemUtilizarSenha);
				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}
				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY() + buttonSenha.getHeight());
			}
		});
		
		itemSolicitarAtendimento.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarAtendimento();
			}
		});
		itemSolicitarFila.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelSenhaSolicitarFila();
			}
		});
		itemRepetirUltimaSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelRepetirUltimaSenha();
			}
		});
		itemChamarPacientePorNome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				painelChamarPacientePorNome();
			}
		});
		itemUtilizarSenha.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				utilizarSenha();
			}
		});
		

		montaListener();
		this.setName("ReceberMaterial");
		txtCodRequisicao.setName("txtCodRequisicao");
	}
}
