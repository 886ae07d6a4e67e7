package evtevex.laboratorio.recepcao;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.comum.informacao.InfoExame;
import evtevex.comum.informacao.InfoRequisicao;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracao.painelsenhas.LabelSenhaSolicitada;
import evtevex.laboratorio.GlassPaneMensagem;
import evtevex.laboratorio.recepcao.caixa.Caixa;
import evtevex.laboratorio.recepcao.caixa.CaixaListener;
import evtevex.laboratorio.recepcao.util.DadosEntrega;
import evtevex.laboratorio.recepcao.util.EstornoCaixaListener;
import evtevex.laboratorio.recepcao.util.MostraCaixa;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.RecepcaoUtil;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.laboratorio.util.impressao.ImprimirTermoConsentimento;
import evtevex.service.cadastro.auxiliares.TermoConsentimentoService;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TAvisoLabel;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * This screen delivers lab results to the patient. It handles delivery per exam, printing, the
 * cash balance and ticket calls. It also listens for cash reversal and cash events.
 */
public class EntregaResultado extends FrmPadrao implements ActionListener,
		EstornoCaixaListener, CaixaListener {

	private String impressoraSelecionada;
	private JPanel panelCentro = new JPanel(null);
	private JTable tableExame = new JTable();
	private JScrollPane scrollExame = new JScrollPane(tableExame);
	private JPanel panelExame = new JPanel(new BorderLayout());
	private JPanel panelCampos = new JPanel(null);
	private JPanel panelMultiguia = new JPanel(new BorderLayout());
	private JTable tableMultiguia = new JTable();
	private JScrollPane scrollMultiguia = new JScrollPane(tableMultiguia);
	private JPanel panelLateral = new JPanel(new BorderLayout());
	private JPanel panelOpcao = new JPanel(null);
	private JPanel panelSul = new JPanel(null);
	private JPanel panelNotificacao = new JPanel(null);
	private JPanel panelEntrega = new JPanel(null);
	private JPanel panelCaixa = new JPanel(null);
	private JPanel panelEntregar = new JPanel(null);
	private JPanel panelBotoes = new JPanel(new BorderLayout());
	private JPanel panelBotoesA = new JPanel(new FlowLayout(FlowLayout.LEFT));
	private JPanel panelBotoesB = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	private ModeloGridTable modeloExame = new ModeloGridTable(new String[] { "Código", "Mat.",
			"Exame", "Previsão", "Entrega", "Sit" });

	private ModeloGridTable modeloMultiguia = new ModeloGridTable(new String[] { "Código", "Data" });

	private JButton buttonObservacoes = ComponenteFactory.novoJButton("Observações", 'b', this);
	private JButton buttonEntregarTodos = new JButton("Entregar todos");
	private final LabelSenhaSolicitada lblSenhaGerada = new LabelSenhaSolicitada(true);
	private JButton buttonNovo = new JButton("Novo");
	private JButton buttonSalvar = new JButton("Salvar");
	private JButton buttonCancelar = new JButton("Cancelar");
	private JButton buttonFechar = new JButton("Fechar");
	private JButton buttonNaoEntregue = new JButton("Não entregue");
	private JButton buttonBuscaRequisicao = new JButton();
	private JButton buttonNotificacao = new JButton("Notificação");

	private JLabel labelUsuario = new JLabel("Usuário:");
	private JLabel labelVUsuario = new JLabel();
	private JLabel labelDataHora = new JLabel("Data/Hora:");
	private JLabel labelVDataHora = new JLabel();

	private JLabel labelRequisicao = new JLabel("Requisição:");
	private JLabel labelPara = new JLabel("Para:");
	private TTextField txtPara = new TTextField(40);
	private TTextField txtCodRequisicao = new TTextField(12, 1);

	private TTextField textFilial = new TTextField(5, 1);
	private JLabel labelFilial = ComponenteFactory.novoJLabel("Filial:", 'l', null, textFilial);
	private JButton buttonFilial = ComponenteFactory.novoJButton(e -> pesquisarFilial(), true);

	private TAvisoLabel labelVPaciente = new TAvisoLabel();
	private JLabel labelIdade = new JLabel("Idade:");
	private JLabel labelVIdade = new JLabel();
	private JLabel labelNasc = new JLabel("Data Nasc:");
	private JLabel labelVNasc = new JLabel();
	private JLabel labelSexo = new JLabel("Sexo:");
	private TAvisoLabel labelVSexo = new TAvisoLabel();
	private JLabel labelDestino = new JLabel("Destino:");
	private JLabel labelCodDestino = new JLabel();
	private JLabel labelDescDestino = new JLabel();
	private JLabel labelConvenio = new JLabel("Convênio:");
	private JLabel labelVConvenio = new JLabel();
	private JLabel labelMedico = new JLabel("Médico:");
	private JLabel labelVMedico = new JLabel();
	private JLabel lblDataPrevista = new JLabel("Data prevista");
	private TTextField txtDataPrevista = new TTextField(10, 4);
	private JLabel lblHoraPrevista = new JLabel("Hora prevista");
	private TTextField txtHoraPrevista = new TTextField(5, 6);
	private JCheckBox checkAvisar = new JCheckBox("Avisar paciente");
	private JButton buttonImprimir = new JButton("Imprimir ▼");
	private JButton buttonImprimirTodos = new JButton("Imprimir todos");
	private JLabel labelSaldo = new JLabel("Saldo: ");
	private JButton buttonCaixa = new JButton("Caixa");

	private JPopupMenu menuImprimir = new JPopupMenu();
	private JMenuItem itemImprimirComprovante = new JMenuItem("Comprovante");
	private JMenuItem itemImprimirRecibo = new JMenuItem("Recibo");
	private JMenuItem itemImprimirCapa = new JMenuItem("Capa");
	private JMenuItem itemImprimirAnexo = new JMenuItem("Anexo de faturamento");
	private JLabel labelFoto = new JLabel("");

	/**
	 * This builds the screen. Menus and panels are assembled first, then components are
	 * positioned, then listeners are attached. montaListener runs last, once every component
	 * exists.
	 */
	public void jbInit() throws Exception {
		this.setName("EntregaResultado");
		this.txtCodRequisicao.setName("txtCodRequisicao");
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Entrega de resultados", "Entrega de resultados ao paciente",
				"recepcao/entrega_resultado.jpg", labelFoto);

		menuImprimir.setName("menuImprimir");
		menuImprimir.add(itemImprimirComprovante);
		itemImprimirComprovante.setName("itemImprimirComprovante");
		menuImprimir.add(itemImprimirRecibo);
		itemImprimirRecibo.setName("itemImprimirRecibo");
		menuImprimir.add(itemImprimirCapa);
		itemImprimirCapa.setName("itemImprimirCapa");
		menuImprimir.add(itemImprimirAnexo);
		itemImprimirAnexo.setName("itemImprimirAnexo");
		menuImprimir.add(itemImprimirCarteira);
		itemImprimirCarteira.setName("itemImprimirCarteira");
		menuImprimir.add(itemImprimirAtestadoPaciente);
		itemImprimirAtestadoPaciente.setName("itemImprimirAtestadoPaciente");
		menuImprimir.add(itemImprimirAtestadoAcompanhante);
		itemImprimirAtestadoAcompanhante.setName("itemImprimirAtestadoAcompanhante");
		menuImprimir.add(itemImprimirExames);
		itemImprimirExames.setName("itemImprimirExames");
		// Visibility is computed from the state at build time. The exam table's selection listener
		// recomputes it whenever the selection changes.
		itemImprimirExames.setVisible(telaEstaEmUpdate()
				&& naoEstaDevendoHaGuia()
				&& (saldo == 0 || acessoImprimirDevedora)
				&& tableExame.getSelectedRow() > -1);
		menuImprimir.add(itemImprimirAnexoCobranca);
		itemImprimirAnexoCobranca.setName("itemImprimirAnexoCobranca");
		menuImprimir.add(itemImprimirEtiquetaLaudo);
		itemImprimirEtiquetaLaudo.setName("itemImprimirEtiquetaLaudo");
		menuImprimir.add(itemTermoConsentimento);
		itemTermoConsentimento.setName("itemTermoConsentimento");
		// One submenu entry is created per consent term description. An empty list leaves the
		// submenu without entries.
		List<String> termos = new TermoConsentimentoService().getDescricaoTermos();
		for(String termo: termos){
			JMenuItem itemTermo = new JMenuItem(termo);
			itemTermoConsentimento.add(itemTermo);
			itemTermo.addActionListener(e -> {
				// The filial, requisition text and patient code are read on the event thread at
				// click time. Only the printing itself runs on the new thread, which keeps the
				// screen responsive.
				Runnable impressaoTermoSelecionado = new ImprimirTermoConsentimento().enviarImpressaoRun(getCodigoFilial(), txtCodRequisicao.getText(),
						itemTermo.getText(), ACESSO_TERMO_CONSENTIMENTO, String.valueOf(codigoPaciente));
				new Thread(impressaoTermoSelecionado).start();
			});
		}
		menuNotificacao.add(itemResponderNotificacao);
		menuNotificacao.add(itemVisualizarNotificacao);
		menuNotificacao.add(itemImprimirNotificacao);
		menuSenha.setName("menuSenha");
		menuSenha.add(itemSolicitarAtendimento);
		itemSolicitarAtendimento.setName("itemSolicitarAtendimento");
		menuSenha.add(itemSolicitarFila);
		itemSolicitarFila.setName("itemSolicitarFila");
		menuSenha.add(itemRepetirUltimaSenha);
		itemRepetirUltimaSenha.setName("itemRepetirUltimaSenha");
		menuSenha.add(itemChamarPacientePorNome);
		itemChamarPacientePorNome.setName("itemChamarPacientePorNome");

		this.add(panelCentro, BorderLayout.CENTER);
		this.add(panelBotoes, BorderLayout.SOUTH);
		panelBotoes.add(panelBotoesA, BorderLayout.WEST);
		panelBotoes.add(panelBotoesB, BorderLayout.EAST);
		panelMultiguia.add(scrollMultiguia, BorderLayout.CENTER);
		panelExame.add(scrollExame, BorderLayout.CENTER);
		panelBotoesA.add(this.buttonReceberGuia);
		buttonReceberGuia.setName("buttonReceberGuia");
		panelBotoesB.add(buttonObservacoes);
		buttonObservacoes.setName("buttonObservacoes");
		// The ticket label and button are added only when possuiAcesso() holds.
		if (possuiAcesso()) {
			lblSenhaGerada.setVisible(false);
			lblSenhaGerada.setPreferredSize(new Dimension(142, 20));
			panelBotoesA.add(lblSenhaGerada);
			panelBotoesB.add(buttonSenha);
			buttonSenha.setName("buttonSenha");
		}
		panelBotoesB.add(buttonNovo);
		buttonNovo.setName("buttonNovo");
		panelBotoesB.add(buttonSalvar);
		buttonSalvar.setName("buttonSalvar");
		panelBotoesB.add(buttonCancelar);
		buttonCancelar.setName("buttonCancelar");
		panelBotoesB.add(buttonFechar);
		buttonFechar.setName("buttonFechar");
		panelCentro.add(panelExame);
		panelCentro.add(panelEntregar);
		panelCentro.add(panelLateral);
		panelCentro.add(buttonBuscaRequisicao);
		buttonBuscaRequisicao.setName("buttonBuscaRequisicao");
		panelCentro.add(panelMultiguia);
		panelCentro.add(panelCampos);
		panelEntregar.add(this.labelUsuario);
		panelEntregar.add(this.labelVUsuario);
		panelEntregar.add(this.labelDataHora);
		panelEntregar.add(this.labelVDataHora);
		panelEntregar.add(labelPara);
		panelEntregar.add(txtPara);
		txtPara.setName("txtPara");
		panelEntregar.add(buttonNaoEntregue);
		buttonNaoEntregue.setName("buttonNaoEntregue");
		// The branch field is shown only when integrating. textFilial still receives
		// Variaveis.filialPadrao further down either way.
		if(integrar){
			panelCentro.add(this.labelFilial);
			panelCentro.add(textFilial);
			textFilial.setName("textFilial");
			panelCentro.add(this.buttonFilial);
			buttonFilial.setName("buttonFilial");
		}
		panelCentro.add(labelRequisicao);
		panelCentro.add(txtCodRequisicao);
		txtCodRequisicao.setName("txtCodRequisicao");
		panelCentro.add(labelVPaciente);
		panelCentro.add(labelCamera);
		panelCampos.add(this.labelIdade);
		panelCampos.add(this.labelVIdade);
		panelCampos.add(this.labelSexo);
		panelCampos.add(labelVSexo);
		// The birth date is not shown when the default branch type is "A".
		if (!Variaveis.tipoFilialPadrao.equals("A")) {
			panelCampos.add(this.labelNasc);
			panelCampos.add(this.labelVNasc);
		}
		panelCampos.add(this.labelDestino);
		panelCampos.add(this.labelCodDestino);
		panelCampos.add(this.labelDescDestino);
		panelCampos.add(labelConvenio);
		panelCampos.add(labelVConvenio);
		panelCampos.add(labelMedico);
		panelCampos.add(labelVMedico);

		panelSul.setLayout(new BorderLayout());
		buttonNotificacao.setName("buttonNotificacao");
		buttonNotificacao.setBounds(new Rectangle(80, 16, 80, 25));
		buttonNotificacao.setMargin(new Insets(2, 2, 2, 2));
		buttonNotificacao.setEnabled(false);
		panelNotificacao.add(buttonNotificacao);
		panelSul.add(panelNotificacao, BorderLayout.CENTER);
		panelSul.add(panelCaixa, BorderLayout.SOUTH);
		panelLateral.add(panelOpcao, BorderLayout.CENTER);
		panelLateral.add(panelEntrega, BorderLayout.NORTH);
		panelLateral.add(panelSul, BorderLayout.SOUTH);

		panelEntrega.add(lblDataPrevista);
		panelEntrega.add(txtDataPrevista);
		txtDataPrevista.setName("txtDataPrevista");
		panelEntrega.add(lblHoraPrevista);
		panelEntrega.add(txtHoraPrevista);
		txtHoraPrevista.setName("txtHoraPrevista");
		panelEntrega.add(checkAvisar);
		checkAvisar.setName("checkAvisar");

		buttonImprimir.setName("buttonImprimir");
		panelOpcao.add(buttonImprimir);
		buttonImprimir.setBounds(new Rectangle(10, 20, 90, 25));
		buttonImprimir.setMargin(new Insets(2, 2, 2, 2));
		panelOpcao.add(buttonImprimirTodos);
		buttonImprimirTodos.setName("buttonImprimirTodos");
		buttonImprimirTodos.setBounds(102, 20, 120, 25);
		buttonImprimirTodos.setMargin(new Insets(2, 2, 2, 2));
		panelOpcao.add(buttonEntregarTodos);
		buttonEntregarTodos.setName("buttonEntregarTodos");
		buttonEntregarTodos.setBounds(new Rectangle(102, 50, 120, 25));

		panelCaixa.add(labelSaldo);
		panelCaixa.add(buttonCaixa);
		buttonCaixa.setName("buttonCaixa");
		labelSaldo.setBounds(new Rectangle(10, 20, 120, 15));
		labelSaldo.setForeground(Color.RED);
		labelSaldo.setOpaque(true);
		buttonCaixa.setBounds(new Rectangle(140, 16, 80, 25));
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

		// An empty titled border only draws a frame around each value label.
		ScreenUtil.setBorda(new Component[] { labelVUsuario, labelVDataHora, labelVPaciente,
				labelVIdade, labelVMedico, labelVConvenio, labelVSexo, labelCodDestino,
				labelDescDestino, labelVNasc }, BorderFactory.createTitledBorder(""));

		// Positioning needs every component already added. It runs again whenever panelCentro is
		// resized.
		posicionaComponentes();
		textFilial.setText(Variaveis.filialPadrao);
		textFilial.setName("textFilial");
		buttonObservacoes.setVisible(false);
		buttonObservacoes.setName("buttonObservacoes");
		buttonReceberGuia.setVisible(false);
		buttonReceberGuia.setName("buttonReceberGuia");
		buttonEntregarTodos.setMnemonic('o');
		buttonEntregarTodos.setName("buttonEntregarTodos");
		buttonNovo.setMnemonic('N');
		buttonSalvar.setMnemonic('S');
		buttonCancelar.setMnemonic('C');
		buttonFechar.setMnemonic('F');
		buttonNaoEntregue.setMnemonic('N');
		buttonImprimir.setMnemonic('I');
		buttonImprimirTodos.setMnemonic('T');
		buttonCaixa.setMnemonic('x');
		buttonCaixa.setName("buttonCaixa");
		buttonBuscaRequisicao.setFocusable(false);
		labelRequisicao.setDisplayedMnemonic('q');
		labelRequisicao.setLabelFor(txtCodRequisicao);
		labelPara.setDisplayedMnemonic('r');
		labelPara.setLabelFor(txtPara);

		panelExame.setBorder(BorderFactory.createTitledBorder("Exames"));
		panelMultiguia.setBorder(BorderFactory.createTitledBorder("Requisições"));
		panelEntregar.setBorder(BorderFactory.createTitledBorder("Entrega"));
		panelCaixa.setBorder(BorderFactory.createTitledBorder("Caixa"));
		panelOpcao.setBorder(BorderFactory.createTitledBorder("Opções"));
		panelEntrega.setBorder(BorderFactory.createTitledBorder("Entrega geral"));
		panelNotificacao.setBorder(BorderFactory.createTitledBorder("Notificação"));
		panelEntrega.setPreferredSize(new Dimension(100, 110));
		panelCaixa.setPreferredSize(new Dimension(100, 50));
		panelNotificacao.setPreferredSize(new Dimension(100, 50));
		tableExame.setName("tableExame");
		tableExame.setModel(modeloExame);
		tableExame.setToolTipText("<html>Ctrl + H - Informações do exame<br>Ctrl + I - Informações da requisição</html>");
		tableExame.setDefaultRenderer(Object.class, new RenderizarEntrega());
		tableMultiguia.setName("tableMultiguia");
		tableMultiguia.setModel(modeloMultiguia);

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_I,
				InputEvent.CTRL_MASK, true), "INFOREQUISICAO", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Funcoes.textoVazio(txtCodRequisicao.getText())) {
					return;
				}
				InfoRequisicao info;
				GlassPaneMensagem glassPaneMensagem = (GlassPaneMensagem) getRootPane()
						.getGlassPane();
				// The top-level ancestor may be either a Frame or a Dialog, so the owner is cast
				// to match.
				if (getTopLevelAncestor() instanceof Frame) {
					info = new InfoRequisicao((Frame) getTopLevelAncestor(), glassPaneMensagem);
				} else {
					info = new InfoRequisicao((Dialog) getTopLevelAncestor(), glassPaneMensagem);
				}
				// Long.parseLong throws NumberFormatException on non-numeric text. Only empty text
				// is filtered out above.
				info.setRequisicao(getCodigoFilial(), Long.parseLong(txtCodRequisicao.getText()));
				info.setVisible(true);
				// The dialog is given the same glass pane instance. It is installed again on the
				// root pane after setVisible returns.
				getRootPane().setGlassPane(glassPaneMensagem);
			}
		});

		Funcoes.imagemPesquisa(buttonBuscaRequisicao);
		modeloExame.setColumnSize(new int[] { 60, 35, 0, 80, 80, 30 }, tableExame);
		modeloMultiguia.setColumnSize(new int[] { 60, 0 }, tableMultiguia);
		Funcoes.defineUpperCase(this, ParametrosGerais.getUpperCase());
		controlaCampos(false);
		txtDataPrevista.setEnabled(false);
		txtHoraPrevista.setEnabled(false);
		checkAvisar.setEnabled(false);
		txtPara.setEnabled(false);
		tableExame.setRowSelectionAllowed(true);
		tableExame.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int linhaSelecionada = getLinhaSelecionadaExame();
				// With no row selected, nothing is updated. Nothing is updated either while a
				// nonzero balance is open and the user lacks the right to print for debtors.
				if (linhaSelecionada <= -1
						|| (!Acesso.getAcesso(ACESSO_IMPRIMIR_DEVEDORA) && saldo != 0))
					return;
				atualizarPanelEntrega();

                itemImprimirExames.setToolTipText(null);
				if (permiteReimprimir(linhaSelecionada)){
					itemImprimirExames.setVisible(false);
                    itemImprimirExames.setToolTipText("Usuário não possui acesso para reimprimir");
                } else {
					itemImprimirExames.setVisible(true);
                }

				if (tableExame.getSelectedRows().length > 1) {
					itemImprimirExames.setText("Exames selecionados");
				} else {
					itemImprimirExames.setText("Exame selecionado");
				}
				// Printing is offered if at least one selected row has a situation other than "E".
				int rows[] = tableExame.getSelectedRows();
				boolean podeImprimir = false;
				for (int i = 0; i < rows.length; i++) {
					if (!modeloExame.getValueAt(rows[i], 5).toString().equalsIgnoreCase("E")) {
						podeImprimir = true;
						break;
					}
				}
				if (podeImprimir) {
					itemImprimirExames.setVisible(true);
				} else {
					itemImprimirExames.setVisible(false);
				}

                if( linhaSelecionada >= 0 && modeloExame.getValueAt(linhaSelecionada, 5).toString().equalsIgnoreCase("I") && !getPermiteReimprimirExames()){
                    itemImprimirExames.setVisible(false);
                    itemImprimirExames.setToolTipText("Usuário não possui acesso para reimprimir");
                }else{
                    itemImprimirExames.setVisible(true);
                }

			}

		});
		modeloExame.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// This is recomputed on every model change. It is true when any row has situation
				// "I" in column 5. Field states are then refreshed from it.
				haExamesParaEntregar = false;
				for (int i = 0; i < tableExame.getRowCount(); i++) {
					if (modeloExame.getValueAt(i, 5).toString().equalsIgnoreCase("I")
							&& !haExamesParaEntregar) {
						haExamesParaEntregar = true;
					}
				}
				controlaCampos(false);
			}
		});
		tableMultiguia.setRowSelectionAllowed(true);
		tableMultiguia.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Selecting a requisition copies its code (column 0, a String) into the
				// requisition field and reloads that requisition's data.
				if (tableMultiguia.getSelectedRow() > -1) {
					String codigo = ((String) modeloMultiguia.getValueAt(tableMultiguia
							.getSelectedRow(), 0));
					txtCodRequisicao.setText(codigo);
					atualizarInfoRequisicao(codigo);
				}
			}
		});
		buttonFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Attendance data is cleared before the screen is hidden.
				limpaDadosAtendimento();
				EntregaResultado.this.setVisible(false);
			}
		});
		buttonCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The panel is cleared only when the confirmation returns 0.
				if (Funcoes.mensagem(EntregaResultado.this,
						"As informações adicionadas serão perdidas.",
						4) == 0) {
					panelMultiguia.setVisible(false);
					cancelar();
				}
			}
		});

		buttonNovo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				novo();
			}
		});
		buttonSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				salvar(true);
			}
		});
		buttonEntregarTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				entregarTodos();
			}
		});
		buttonImprimir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The menu is placed just below the button, in panelOpcao coordinates, since the
				// button is a child of that panel.
				menuImprimir.show(panelOpcao, buttonImprimir.getX(), buttonImprimir.getY()
						+ buttonImprimir.getHeight());
			}
		});
		buttonImprimirTodos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				imprimirTodos();
			}
		});
		panelCentro.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				posicionaComponentes();
			}
		});
		tableExame.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				mostraInfoExame();
			}
		});
		tableExame.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				mostraInfoExame();
			}
		});
		tableExame.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Info is refreshed on key release, after the selection has already moved to the
				// new row.
				if (linhaEstaSelecionada()
						&& (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
					mostraInfoExame();
				}
			}

		});

		ScreenUtil.addActionMap(this, KeyStroke.getKeyStroke(KeyEvent.VK_H,
				InputEvent.CTRL_MASK, true), "TELA_INFORMACAO_EXAME", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				InfoExame info;
				info = new InfoExame((JFrame) getTopLevelAncestor());
				// With no row selected, the dialog opens without an exam. The overload that takes
				// material and convenio is used only when both are non-null.
				if (linhaEstaSelecionada()) {
					DadosExames d = (DadosExames) modeloExame.getValueAt(
							getLinhaSelecionadaExame(), 9);
					DadosMaterial m = (DadosMaterial) modeloExame.getValueAt(
							getLinhaSelecionadaExame(), 1);
					if (m != null && convenio != null) {
						info.setExame(d, m, convenio);
					} else {
						info.setExame(d);
					}
				}
				info.setVisible(true);
			}
		});

		buttonNaoEntregue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (linhaEstaSelecionada()) {
					if (statusbuttonNaoEntregue == 1) {
						labelVUsuario.setText(Variaveis.login);
						labelVDataHora.setText(Funcoes.formataData(new Date()) + " "
								+ Funcoes.formataHora(new Date(), false));
						txtPara.setText("Paciente");
						dadosEntrega = new DadosEntrega(getCodigoDaRequisicaoSelecionada(),
								getCodigoDoExameSelecionado(), getCodigoDoMaterialSelecionado(),
								getAbreviaturaDoMaterialSelecionado(), Variaveis.login,
								txtPara.getText().trim(), getDataEntrega());

						// Biometric identification is asked only once per screen state. It applies
						// only while no fingerprint has been confirmed yet and the local parameter
						// "biometriaCaptura" exists and is not "Sem biometria". Even then, it is
						// asked only for exams whose row data requires it and when the patient has
						// a registered fingerprint.
						if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
							DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
							if (aux.isObrigaBiometriaPaciente() && biometriaPaciente != null) {
								int resp = Funcoes.mensagem(EntregaResultado.this,
										"É necessária a identificação biométrica para entregar o resultado.\n"
											+ "Deseja fazer a leitura da digital do paciente?", 4, true);
								// Answer 0 means the operator will read the fingerprint. A
								// mismatch aborts the delivery. A match sets biometriaInformada,
								// so later deliveries in the same state skip the question.
								if (resp == 0) {
									if (!verificaImpressaoDigital()) {
										Funcoes.mensagem(EntregaResultado.this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", 2);
										return;
									}
									biometriaInformada = true;
								} else {
									// Declining the reading needs this access right plus a second
									// confirmation. Answer 1 to that confirmation aborts.
									if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
										Funcoes.mensagem(EntregaResultado.this, "O resultado não pode ser entregue.", 2);
										ScreenUtil.requisitarFoco(buttonNaoEntregue);
										return;
									}
									resp = Funcoes.mensagem(EntregaResultado.this,
											"Deseja entregar o resultado sem informar a impressão digital?", 4, false);
									if (resp == 1) {
										return;
									}
								}
							}
						}
						// With a confirmed fingerprint the delivery is recorded at once, with the
						// recipient "Paciente - biometria". Without one, the recipient field is
						// opened instead, and the delivery is committed only when that field gets
						// Enter or loses focus.
						if (biometriaInformada) {
							txtPara.setText("Paciente - biometria");
							realizarEntregaDoExameSelecionado();
						}
						if (!biometriaInformada) {
							txtPara.setEnabled(true);
							txtPara.grabFocus();
						}
					} else {
						// Any status other than 1 undoes the mark. It clears the delivery column
						// (index 4), the user and date labels, and the recipient.
						modeloExame.setValueAt(null, getLinhaSelecionadaExame(), 4);
						definirPanelEntregaComoNaoEntregar();
						labelVUsuario.setText("");
						labelVDataHora.setText("");
						txtPara.clear();
						txtPara.setEnabled(false);
					}
					// Column 8 is set to true in both branches, after the delivery state of the
					// row has changed.
					modeloExame.setValueAt(new Boolean(true), getLinhaSelecionadaExame(), 8);
					definirBotaoComoNaoEntregue();
				}
				// montaListener runs even when no exam row is selected.
				montaListener();
			}

			private void realizarEntregaDoExameSelecionado() {
				String exame = getCodigoDoExameSelecionado();
				Integer codigoMaterial = getCodigoDoMaterialSelecionado();
				String abreviaturaMaterial = getAbreviaturaDoMaterialSelecionado();
				Integer requisicao = getCodigoDaRequisicaoSelecionada();
				entregasRealizadas.adicionar(new DadosEntrega(requisicao, exame, codigoMaterial,
						abreviaturaMaterial, Variaveis.login, txtPara.getText(), new Date()));
			}

		});
		// Enter commits the typed recipient. dadosEntrega is then cleared, and the panel is
		// refreshed from the table.
		txtPara.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				txtPara.setEnabled(false);
				atualizarDadosEntrega();
				dadosEntrega = null;
				atualizarPanelEntrega();
				txtPara.grabFocus();
			}
		});
		// Leaving the field commits the recipient the same way as Enter.
		txtPara.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				txtPara.setEnabled(false);
				atualizarDadosEntrega();
				dadosEntrega = null;
				atualizarPanelEntrega();
			}
		});
		buttonCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				caixa.controlaCampos();
				Caixa caixaRequisicao = new Caixa(null);
				boolean caixaAlterado = false;
				try {
					MostraCaixa mostraCaixa;
					// In multi-requisition mode, the Caixa stored in registroCaixa for the
					// selected requisition is edited if one exists. Otherwise the shared caixa is
					// shown.
					if (isExibirMultiguia
							&& registroCaixa[tableMultiguia.getSelectedRow()] != null) {
						caixaRequisicao = registroCaixa[tableMultiguia.getSelectedRow()];
						mostraCaixa = new MostraCaixa((Frame) getTopLevelAncestor(), caixaRequisicao);
						caixaAlterado = true;
					} else {
						mostraCaixa = new MostraCaixa((Frame) getTopLevelAncestor(), caixa);
					}
					mostraCaixa.setVisible(true);
					// On OK, the balance becomes the remaining value of the Caixa in use. A
					// selected convenio repasse forces the balance to 0.
					if (mostraCaixa.isOK()) {
						if (!caixaAlterado) {
							caixaRequisicao = caixa;
						}
						if (isExibirMultiguia) {
							registroCaixa[tableMultiguia.getSelectedRow()] = caixaRequisicao;
							saldo = registroCaixa[tableMultiguia.getSelectedRow()].getValorRestante();
							if (registroCaixa[tableMultiguia.getSelectedRow()].getConvenioRepasseSelecionado() != null) {
								saldo = 0;
							}
						} else {
							saldo = caixaRequisicao.getValorRestante();
							if (caixaRequisicao.getConvenioRepasseSelecionado() != null) {
								saldo = 0;
							}
						}
					} else if (caixa.getCaixaAlterado()) {
						carregaCaixaRequisicao(txtCodRequisicao.getText());
					}
					labelSaldo.setText("Saldo: " + Funcoes.formataDecimal(saldo));
					controlaCampos(false);
				} catch (Exception erro) {
					try {
						Conexao.anulaSQL();
					} catch (Exception erroAnulacao) {
						ErrorLogger.mostraMensagem(EntregaResultado.this, erroAnulacao.getMessage(),
								erroAnulacao.getStackTrace(), "EntregaResultado (901)");
					}
				}
			}
		});
		txtCodRequisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The lookup is skipped in three cases: when focus moves to the filial field,
				// which may still change; on temporary focus loss; and when the requisition text
				// is empty.
				if (e.getOppositeComponent() != textFilial && !e.isTemporary() && !Funcoes.textoVazio(txtCodRequisicao.getText())) {
					if (processarNumeroTubo(textFilial, txtCodRequisicao))
						;

					mostraDadosRequisicao(txtCodRequisicao.getText(),
							Acesso.getAcesso(Long.parseLong("0200900116")));
				}
			}
		});
		buttonBuscaRequisicao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaRequisicao();
			}
		});
		txtCodRequisicao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					buscaRequisicao();
				}
			}
		});
		textFilial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F2) {
					pesquisarFilial();
				}
			}
		});
		itemImprimirComprovante.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Every print except the card and the certificates saves first. Printing is
				// skipped if saving fails.
				if (salvar(false)) {
					new Thread("Imprimir Comprovante - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirComprovante(getCodigoFilial(),
										txtCodRequisicao.getText());
								// This handler commits after printing and rolls back on failure.
								// The recibo, capa, anexo, cobrança and etiqueta handlers do
								// neither.
								Conexao.arquivaSQL();
							} catch (Exception ex) {
								try {
									Conexao.anulaSQL();
								} catch (SQLException erroSql) {
									erroSql.printStackTrace();
								}
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(),
										"EntregaResultado (483)");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirRecibo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir recibo - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirRecibo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirCapa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Capa - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirCapa(getCodigoFilial(), txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAnexo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Anexo - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAnexo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAnexoCobranca.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir Anexo de Cobrança - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAnexoCobranca(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace());
							}
						}
					}.start();
				}
			}
		});
		itemImprimirCarteira.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The card needs only a patient code above -1. It does not save the screen first.
				if (codigoPaciente > -1) {
					new Thread("Imprimir Carteira - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirCarteira(getCodigoFilial(),
										String.valueOf(codigoPaciente));
								Conexao.arquivaSQL();
							} catch (SQLException ex) {
								try {
									Conexao.anulaSQL();
								} catch (Exception e) {
								}
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAtestadoPaciente.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The certificates need only a non-empty requisition code. They do not save the
				// screen first.
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Imprimir Atestado - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAtestadoPaciente(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirAtestadoAcompanhante.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!Funcoes.textoVazio(txtCodRequisicao.getText())) {
					new Thread("Imprimir Atestado - Evtevex") {
						@Override
						public void run() {
							try {
								Impressao.imprimirAtestadoAcompanhante(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (SQLException ex) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
							}
						}
					}.start();
				}
			}
		});
		itemImprimirEtiquetaLaudo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (salvar(false)) {
					new Thread("Imprimir etiqueta de laudo") {
						@Override
						public void run() {
							try {
								Impressao.imprimirEtiquetaLaudo(getCodigoFilial(),
										txtCodRequisicao.getText());
							} catch (Exception e) {
								ErrorLogger.mostraMensagem(EntregaResultado.this,
										e.getMessage(), e.getStackTrace());
							}
						}
					}.start();
				}
			}

		});
		itemImprimirExames.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(tableExame.getSelectedRows().length == 0){
					return;
				}

				// This is the same biometric rule as the "Não entregue" button. Printing without a
				// fingerprint reuses the right to deliver without one.
				if (!biometriaInformada && ParametrosLocais.existeParametro("biometriaCaptura") && !ParametrosLocais.getParametro("biometriaCaptura").equals("Sem biometria")) {
					DadosExames aux = (DadosExames) modeloExame.getValueAt(getLinhaSelecionadaExame(), 9);
					if (aux.isObrigaBiometriaPaciente() && biometriaPaciente != null) {
						int resp = Funcoes.mensagem(EntregaResultado.this,
								"É necessária a identificação biométrica para imprimir o resultado.\n"
									+ "Deseja fazer a leitura da digital do paciente?", 4, true);
						if (resp == 0) {
							if (!verificaImpressaoDigital()) {
								Funcoes.mensagem(EntregaResultado.this, "A impressão digital informada não confere com a impressão digital cadastrada para o paciente.", 2);
								return;
							}
							biometriaInformada = true;
						} else {
							if (!Acesso.getAcesso(ACESSO_ENTREGAR_RESULTADO_SEM_IMPRESSAO_DIGITAL_PACIENTE)) {
								Funcoes.mensagem(EntregaResultado.this, "O resultado não pode ser impresso.", 2);
								ScreenUtil.requisitarFoco(buttonNaoEntregue);
								return;
							}
							resp = Funcoes.mensagem(EntregaResultado.this,
									"Deseja imprimir o resultado sem informar a impressão digital?", 4, false);
							if (resp == 1) {
								return;
							}
						}
					}
				}

				// Nothing is printed unless salvar(false) succeeds. Exam and material codes are
				// gathered in selected-row order, so exames[i] and materiais[i] always refer to
				// the same row.
				if (salvar(false)) {
					String exames[] = new String[tableExame.getSelectedRows().length];
					String materiais[] = new String[tableExame.getSelectedRows().length];
					try {
						int i = 0;
						for(int linha : tableExame.getSelectedRows()){
							exames[i] = getCodigoExame(linha);
							materiais[i] = String.valueOf(((DadosMaterial)modeloExame.getValueAt(linha,1)).getCodigo());
							i++;
						}
						
						int situacao = situacaoExames(true, tableExame.getSelectedRows());
						
						// The reprint flag is passed only when situacaoExames returns 2 and the
						// user may reprint exams.
						RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExames(impressoraSelecionada, getTopLevelAncestor(), getCodigoFilial(),
								txtCodRequisicao.getText(), (situacao == 2 && getPermiteReimprimirExames()), null, exames, materiais, false);
						
						// The first printer chosen is kept in impressoraSelecionada, so later exam
						// prints on this screen reuse it.
						if(Funcoes.textoVazio(impressoraSelecionada)){
							impressoraSelecionada = retorno.getImpressoraSelecionada();
						}
						// The transaction is committed before the requisition is reloaded, so the
						// reloaded rows show the new situation. On any failure it is rolled back
						// instead.
						Conexao.arquivaSQL();
						mostraDadosRequisicao(txtCodRequisicao.getText(), Acesso.getAcesso(Long.parseLong("0200900116")));// para atualizar a situação do exame
					} catch (Exception ex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {
						}
						ErrorLogger.mostraMensagem(EntregaResultado.this, ex.getMessage(), ex.getStackTrace(), "EntregaResultado");
					}
				}
				validaBotaoImprimirTodos(acessoImprimirDevedora);
			}
		});
		// The patient photo is shown only while the pointer is over the camera label.
		labelCamera.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				showFotoPaciente(true);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				showFotoPaciente(false);
			}
		});
		textFilial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The branch data is looked up only on permanent focus loss.
				if (!e.isTemporary() && !(e.getSource() instanceof JButton)) {
					RecepcaoUtil.buscaDadosFilial(EntregaResultado.this, textFilial,
							buttonFilial);
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				// All text is selected on focus so that typing replaces the branch code.
				textFilial.selectAll();
			}
		});
		buttonSenha.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The "utilizar senha" item is removed and added again only while the ticket panel
				// holds an identifier. This keeps it in the menu at most once, with the current
				// ticket as its text.
				menuSenha.remove(itemUtilizarSenha);
				if (!Funcoes.textoVazio(Variaveis.retornoAtendimentoPainelSenhas.getIdentificador())) {
					itemUtilizarSenha.setText(getSenha());
					menuSenha.add(itemUtilizarSenha);
				}
				menuSenha.show(buttonSenha.getParent(), buttonSenha.getX(), buttonSenha.getY()
						+ buttonSenha.getHeight());
			}
		});

		itemSolicitarAtendimento.addActionListener(action -> painelSenhaSolicitarAtendimento());

		itemSolicitarFila.addActionListener(action -> painelSenhaSolicitarFila());

		itemRepetirUltimaSenha.addActionListener(action -> painelRepetirUltimaSenha());

		itemChamarPacientePorNome.addActionListener(action -> painelChamarPacientePorNome());

		itemUtilizarSenha.addActionListener(action -> utilizarSenha());

		montaListener();
	}
}
