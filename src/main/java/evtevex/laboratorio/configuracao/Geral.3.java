package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public class Geral extends FrmPadrao implements ActionListener, ListSelectionListener, ThreadFinalizadaListener {
	private String modeloFatura = ParametrosGerais.getModeloFaturaPadrao();
	private String modeloResumo = ParametrosGerais.getModeloResumoFaturaPadrao();
	private JTabbedPane tabbed = new JTabbedPane();
	private JPanel painelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton botaoFechar = new JButton("Fechar");
	private JButton botaoSalvar = new JButton("Salvar");
	private JButton botaoCancelar = new JButton("Cancelar");
	private JPanel painelCentral = new JPanel(new BorderLayout());
	private JLabel labelMenorIdade = new JLabel("Menor idade abaixo de:");
	private JLabel labelAnoMenorIdade = new JLabel("anos");
	private TTextField textMenorIdade = new TTextField(2, 1);
	private JLabel labelCasasPreco = new JLabel("Casas c\u00e1lculo pre\u00e7o:");
	private JComboBox comboCasasPreco = new JComboBox(new String[] { "1", "2", "3" });
	private JLabel labelManterRastreabilidade = new JLabel("Tempo de rastreabilidade:");
	private JLabel labelArredondaPreco = new JLabel("Arredondamento:");
	private JLabel jLabel1 = new JLabel("Estado:");
	private JLabel jLabel4 = new JLabel("Modelo padr\u00e3o:");
	private JComboBox comboEstado = new JComboBox(ConstantesGerais.ESTADOS);
	private JCheckBox checkUppercase = new JCheckBox("Utilizar CAIXA ALTA nos campos");
	private JCheckBox checkBuscaCPF = new JCheckBox("Localizar paciente duplicado pelo CPF");
	private JCheckBox checkLocalizarPacienteDuplicado = new JCheckBox("Localizar paciente duplicado pelo nome");
	private JCheckBox checkPermitirBuscarPacienteNomeRG = new JCheckBox("Permitir pesquisar paciente por Nome/RG");
	private JCheckBox checkSexoVazioPacientes = new JCheckBox("Apresentar sexo vazio no cadastro de pacientes");
	private JCheckBox checkMedicamento = new JCheckBox("N\u00e3o mostrar mensagens dos medicamentos na requisi\u00e7\u00e3o");
	private JCheckBox checkFilialDigitacao = new JCheckBox("Permitir selecionar filial na digita\u00e7\u00e3o");
	private JCheckBox checkContrassenha = new JCheckBox("Utilizar contrassenha na recep\u00e7\u00e3o para solicitar desconto");
	private JCheckBox checkOrdenarSetor = new JCheckBox("Ordenar exames pelo setor em visualiza\u00e7\u00e3o/impress\u00e3o");
	private JCheckBox checkMalaDireta = new JCheckBox("Marcar mala-direta no cadastro do paciente");
	private JCheckBox checkLoginDuplicado = new JCheckBox("Avisar login duplicado");
	private JCheckBox checkColetor = new JCheckBox("Pedir coletor na Coleta de Materiais");
	private JCheckBox checkPesquisaCopia = new JCheckBox("Mostrar c\u00f3digo da c\u00f3pia entre requisi\u00e7\u00f5es");
	private JCheckBox checkPerguntaSaida = new JCheckBox("Perguntar ao finalizar sistema");
	private JCheckBox checkRemarcarDataFatura = new JCheckBox("Remarcar a data de fatura ao desmarcar requisi\u00e7\u00e3o sem pedido/guia");
	private JCheckBox checkRemarcarMaterialRecebido = new JCheckBox("Remarcar a data de fatura ao receber o material faltante do exame");
	private JCheckBox checkDataAnteriorUsandoColeta = new JCheckBox("Utilizar data de coleta como data para resultado anterior");
	private JCheckBox checkTuboPrimario = new JCheckBox("Utilizar tubo prim\u00e1rio");
	private JCheckBox checkCapacidadeTuboPrimario = new JCheckBox("Calcular a capacidade do tubo prim\u00e1rio");
	private JCheckBox checkPendenciaColeta = new JCheckBox("Avisar quando paciente estiver com exames marcados como Falta Material em requisi\u00e7\u00f5es anteriores");
	private JCheckBox checkAgrupaExameParcial = new JCheckBox("Verificar situa\u00e7\u00e3o de todos os exames na impress\u00e3o parcial");
	private JCheckBox checkAnterioresCrescente = new JCheckBox("Utilizar ordena\u00e7\u00e3o crescente nos resultados anteriores");
	private JCheckBox checkCapaSemMaterial = new JCheckBox("Imprimir capa de coleta com material faltante");
	private JCheckBox checkAgruparSetorImpressao = new JCheckBox("Verificar a situa\u00e7\u00e3o de todos os exames do setor na impress\u00e3o autom\u00e1tica");
	private JCheckBox checkPerguntarRetificar = new JCheckBox("Perguntar se deseja retificar o laudo ao remover a confer\u00eancia da digita\u00e7\u00e3o");
	private JScrollPane scrollPadroes = null;
	String estacoes = "";

	@Override
	public void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Geral", "Configura\u00e7\u00f5es gerais do sistema, altera\u00e7\u00f5es realizadas afetam o comportamento do sistema", "configuracoes/geral_config.jpg");

		// The card brands are loaded once here. The same list is written back as XML on save.
		bandeiras = FinanceiroUtil.getCartoesCredito();

		preencheIndicacoes();

		java.sql.Statement st = Conexao.getStatement();
		try {
			// The validade do orçamento field is disabled when the database lacks its column. A
			// failed check is only printed, and the statement is always closed.
			if (!DBUtil.campoExiste(st, "parametros", "par_validadeorcamento")) textValidadeOrcamento.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}

		comboFontePadrao.setRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Each font name is drawn in its own font. A null value gets an empty label and a
				// default font.
				JLabel l = new JLabel(value != null ? value.toString() : "");
				l.setFont(new Font(value != null ? value.toString() : "", l.getFont().getStyle(), l.getFont().getSize()));
				// Only the selected row is opaque, so only that row paints the selection
				// background.
				l.setOpaque(isSelected);
				if (isSelected) l.setBackground(list.getSelectionBackground());
				return l;
			}
		});
		checkTuboPrimario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The capacity option makes sense only with the primary tube. Unticking the tube
				// also clears the capacity, so this listener never leaves capacity ticked with the
				// tube off.
				checkCapacidadeTuboPrimario.setEnabled(checkTuboPrimario.isSelected());
				if (!checkTuboPrimario.isSelected()) checkCapacidadeTuboPrimario.setSelected(false);
			}
		});
		// Habilita os mnemonicos
		botaoSalvar.setMnemonic('S');
		botaoCancelar.setMnemonic('C');
		botaoFechar.setMnemonic('F');

		// The fixed height lets the scroll pane scroll the absolutely placed rows. Rows sit 21 px
		// apart, and the last one ends at 612 + 20 = 632.
		panelPadroes.setPreferredSize(new Dimension(100, 660));

		jLabel4.setBounds(new Rectangle(7, 2, 117, 20));
		txtCodModelo.setBounds(new Rectangle(175, 2, 52, 20));
		bBuscaModelo.setBounds(new Rectangle(228, 2, 20, 20));
		txtDescModelo.setBounds(new Rectangle(250, 2, 300, 20));

		labelCasasPreco.setBounds(new Rectangle(7, 23, 130, 20));
		comboCasasPreco.setBounds(new Rectangle(175, 23, 52, 20));

		labelArredondaPreco.setBounds(new Rectangle(240, 23, 130, 20));
		comboArredondaPreco.setBounds(new Rectangle(360, 23, 100, 20));

		jLabel1.setBounds(new Rectangle(445, 44, 70, 20));
		comboEstado.setBounds(new Rectangle(491, 44, 52, 20));

		jLabel2.setBounds(new Rectangle(7, 44, 130, 20));
		txtCodCidade.setBounds(new Rectangle(175, 44, 52, 20));
		bBuscaCidade.setBounds(new Rectangle(228, 44, 20, 20));
		txtDescCidade.setBounds(new Rectangle(250, 44, 188, 20));

		lblSequencia.setBounds(new Rectangle(7, 65, 135, 20));
		comboSequencia.setBounds(new Rectangle(175, 65, 300, 20));

		labelQtdeExames.setBounds(new Rectangle(7, 86, 130, 20));
		txtQtdeExames.setBounds(new Rectangle(175, 86, 69, 20));

		labelColunasRodape.setBounds(new Rectangle(270, 86, 130, 20));
		txtColunasRodape.setBounds(new Rectangle(406, 86, 69, 20));

		labelContaCaixa.setBounds(new Rectangle(7, 107, 130, 20));
		txtCodContaCaixa.setBounds(new Rectangle(175, 107, 52, 20));
		bBuscaContaCaixa.setBounds(new Rectangle(228, 107, 20, 20));
		txtDescContaCaixa.setBounds(new Rectangle(250, 107, 300, 20));

		lblInterface.setBounds(new Rectangle(7, 128, 130, 20));
		comboInterface.setBounds(new Rectangle(175, 128, 150, 20));

		lblAgruparInterface.setBounds(new Rectangle(333, 128, 67, 20));
		comboAgruparInterface.setBounds(new Rectangle(400, 128, 150, 20));

		labelAutorizaCompra.setBounds(new Rectangle(7, 149, 130, 20));
		comboAutorizaCompra.setBounds(new Rectangle(175, 149, 300, 20));

		labelRetrocessoColeta.setBounds(7, 170, 130, 20);
		txtRetrocessoColeta.setBounds(175, 170, 69, 20);

		labelDiasRetrocesso.setBounds(247, 170, 50, 20);

		labelMascaraFone.setBounds(7, 191, 130, 20);
		comboMascaraFone.setBounds(175, 191, 300, 20);

		labelMascaraPlanoConta.setBounds(7, 212, 165, 20);
		textMascaraPlano.setBounds(175, 212, 170, 20);

		labelMascaraCentroCusto.setBounds(350, 212, 110, 20);
		textMascaraCentroCusto.setBounds(465, 212, 170, 20);

		labelMovimentarEstoque.setBounds(7, 233, 165, 20);
		comboMovimentarEstoque.setBounds(175, 233, 300, 20);

		labelFontePadrao.setBounds(7, 254, 130, 20);
		comboFontePadrao.setBounds(175, 254, 300, 20);

		labelPendenciaPaciente.setBounds(7, 276, 150, 20);
		comboPendenciaPaciente.setBounds(175, 276, 300, 20);

		labelDigitos.setBounds(7, 297, 150, 20);
		textDigitosFilial.setBounds(175, 297, 30, 20);
		textDigitosRequisicao.setBounds(206, 297, 30, 20);
		textDigitosTubo.setBounds(237, 297, 30, 20);

		labelIntegracao.setBounds(7, 318, 150, 20);
		comboIntegracao.setBounds(175, 318, 120, 20);

		labelIpIntegracao.setBounds(296, 318, 30, 20);
		scrollListIPIntegracao.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollListIPIntegracao.setBounds(317, 318, 130, 20);
		buttonServidoresIntegracaoOffline.setBounds(448, 318, 27, 20);

		buttonPermiteCadastroFilial.setBounds(485, 318, 150, 20);
		buttonPermiteCadastroFilial.setMargin(new Insets(0, 0, 0, 0));

		labelTipoAcesso.setBounds(7, 339, 150, 20);
		comboTipoAcesso.setBounds(175, 339, 300, 20);

		labelTipoSoroteca.setBounds(7, 360, 150, 20);
		comboTipoSoroteca.setBounds(175, 360, 300, 20);

		labelOrdemComprovante.setBounds(7, 381, 150, 20);
		comboOrdenarComprovante.setBounds(175, 381, 300, 20);

		labelExportacaoInterface.setBounds(7, 402, 150, 20);
		comboExportacaoInterface.setBounds(175, 402, 300, 20);

		labelIpWsNfse.setBounds(7, 423, 150, 20);
		textIpWsNfse.setBounds(175, 423, 150, 20);
		labelPortaWsNfse.setBounds(345, 423, 50, 20);
		textPortaWsNfse.setBounds(385, 423, 50, 20);

		labelCasasImposto.setBounds(7, 444, 150, 20);
		comboCasasImposto.setBounds(175, 444, 52, 20);
		labelArredondamentoImposto.setBounds(240, 444, 170, 20);
		comboArredondamentoImposto.setBounds(415, 444, 100, 20);

		labelIdadeCPF.setBounds(7, 465, 150, 20);
		textIdadeCPF.setBounds(175, 465, 52, 20);
		labelAnosIdadeCPF.setBounds(228, 465, 30, 20);

		labelMenorIdade.setBounds(7, 486, 150, 20);
		textMenorIdade.setBounds(175, 486, 52, 20);
		labelAnoMenorIdade.setBounds(228, 486, 30, 20);

		labelValidadeOrcamento.setBounds(7, 507, 150, 20);
		textValidadeOrcamento.setBounds(175, 507, 52, 20);
		labelDiasValidadeOrcamento.setBounds(228, 507, 30, 20);

		labelMaxDiasAgendamento.setBounds(7, 528, 160, 20);
		textMaxDiasAgendamento.setBounds(175, 528, 52, 20);
		labelDiasAgendamento.setBounds(228, 528, 30, 20);

		labelPerguntarValorEstoque.setBounds(7, 549, 150, 20);
		comboPerguntarValorEstoque.setBounds(175, 549, 300, 20);

		buttonBandeirasCartao.setBounds(485, 339, 150, 20);
		buttonBandeirasCartao.setMargin(new Insets(0, 0, 0, 0));

		buttonModeloFatura.setBounds(485, 360, 150, 20);
		buttonModeloFatura.setMargin(new Insets(0, 0, 0, 0));

		buttonModeloResumo.setBounds(485, 381, 150, 20);
		buttonModeloResumo.setMargin(new Insets(0, 0, 0, 0));

		buttonIndicacoesPaciente.setBounds(485, 402, 150, 20);
		buttonIndicacoesPaciente.setMargin(new Insets(0, 0, 0, 0));

		labelValidadeSenhaUsuario.setBounds(7, 570, 165, 20);
		textValidadeSenhaUsuario.setBounds(175, 570, 50, 20);
		labelDias.setBounds(225, 570, 30, 20);
		labelQtdeMinimaCaracter.setBounds(301, 570, 180, 20);
		textQtdeMinimaCaracter.setBounds(436, 570, 50, 20);
		labelValidarSenhasRepitidas.setBounds(535, 570, 180, 20);
		textValidarSenhasRepitidas.setBounds(691, 570, 50, 20);

		labelMaximoFiltroAvancado.setBounds(7, 591, 280, 20);
		textMaximoFiltroAvancado.setBounds(275, 591, 50, 20);

		labelManterRastreabilidade.setBounds(7, 612, 165, 20);
		comboManterRastreabilidade.setBounds(175, 612, 150, 20);

		Funcoes.imagemPesquisa(bBuscaModelo);
		Funcoes.imagemPesquisa(bBuscaCidade);
		Funcoes.imagemPesquisa(bBuscaContaCaixa);

		painelBotoes.add(botaoSalvar);
		painelBotoes.add(botaoCancelar);
		painelBotoes.add(botaoFechar);

		checkAgruparGuiasInterface.setToolTipText("Agrupa as etiquetas e informa\u00e7\u00f5es de interfaceamento para que sejam apresentadas como a requisi\u00e7\u00e3o m\u00e3e");
		checkAgruparEtiquetasPorQuantidade.setToolTipText("Ser\u00e1 considerado o agrupamento pelos tubos(recipientes) de acordo com a quantidade de recipientes");
		checkEtiquetaTriagemTuboTriado.setToolTipText("Considerar impress\u00e3o de etiqueta na Triagem como tubo triado");
		checkTermoConsentimento.setToolTipText("Agrupar impress\u00e3o do termo de consentimento para multiguias");
		checkImprimirMapaPorMetodo.setToolTipText("Possibilitar a impress\u00e3o de mapa atrav\u00e9s das telas de digita\u00e7\u00e3o e confer\u00eancia de acordo com o m\u00e9todo selecionado");
		checkAvisarTermoConsentimento.setToolTipText("Avisar se o termo de consentimento do paciente j\u00e1 foi impresso");
		checkOcultarExamesApenasFaturamento.setToolTipText("Comprovante, recibo, capa de coleta e protocolo destino.");
		checkAtualizarCadastroPacienteDias.setToolTipText("Ser\u00e1 necess\u00e1rio atualizar o casdastro do paciente depois dos dias configurados");

		comboCasasPreco.setToolTipText("Quantidade de casas decimais para considerar no c\u00e1lculo do pre\u00e7o do exame");
		comboCasasImposto.setToolTipText("Quantidade de casas decimais para considerar no c\u00e1lculo dos impostos da nota fiscal");

		txtRetrocessoColeta.setToolTipText("Dias para retroceder a busca de requisi\u00e7\u00f5es na coleta de materiais");

		comboMascaraFone.setEditable(true);

		comboSequencia.setToolTipText("Sequ\u00eancia a ser pesquisada para a busca da impressora na esta\u00e7\u00e3o");

		StringBuffer buf = new StringBuffer("<html>Momento em que o exame ser\u00e1 exportado para o interfaceamento:<br>");
		buf.append("<b>Requisi\u00e7\u00e3o</b> - o exame ser\u00e1 exportado na hora da grava\u00e7\u00e3o da requisi\u00e7\u00e3o<br>");
		buf.append("<b>Etiqueta de coleta</b> - o exame ser\u00e1 exportado na hora da impress\u00e3o das etiquetas de coleta<br>");
		buf.append("<b>Etiqueta de triagem</b> - o exame ser\u00e1 exportado na hora da impress\u00e3o das etiquetas de triagem</html>");
		comboInterface.setToolTipText(buf.toString());

		buf.delete(0, buf.length());
		buf.append("<html>Modo em que os exames ser\u00e3o agrupados para serem enviados para o interfaceamento:<br>");
		buf.append("<b>Coleta</b> - ser\u00e1 considerado o agrupamento pelos tubos(recipientes) informados na coleta<br>");
		buf.append("<b>Triagem</b> - ser\u00e1 considerado o agrupamento pelo tubos(recipientes) informados na triagem<br></html>");
		comboAgruparInterface.setToolTipText(buf.toString());

		checkUppercase.setToolTipText("Permite apenas a digita\u00e7\u00e3o de texto em CAIXA ALTA, n\u00e3o interfere na configura\u00e7\u00e3o de modelos");

		comboOrdenarComprovante.setToolTipText("Ordena os exames pela ordem de adi\u00e7\u00e3o em comprovantes, anexos, guias e faturamento.");

		comboExportacaoInterface.setToolTipText("<html>Permite desabilitar ou exportar os exames para interfaceamento, podendo configurar<br>para enviar para o padr\u00e3o ou para todos os equipamentos.</html>");

		checkBuscaCPF.setToolTipText("Localiza os pacientes cadastrados pelo CPF, evitando duplica\u00e7\u00e3o de pacientes");

		checkSexoVazioPacientes.setToolTipText("Inclus\u00e3o da op\u00e7\u00e3o vazio no campo sexo do cadastro de paciente");

		checkAgrupaExameParcial.setToolTipText("<html>Verifica na impress\u00e3o autom\u00e1tica se todos os exames, <b>com a mesma data de entrega</b>,<br>" +
				"est\u00e3o completos (com resultado).<br>" +
				"Se todos os exames estiverem prontos permite a impress\u00e3o dos exames.</html>");

		checkAgruparSetorImpressao.setToolTipText("<html>Verifica na impress\u00e3o autom\u00e1tica se todos os exames, <b>do mesmo setor (setor padr\u00e3o no cadastro do exame)</b>,<br>" +
				"est\u00e3o completos (com resultado).<br>" +
				"Se todos os exames estiverem prontos permite a impress\u00e3o dos exames.</html>");

		checkPesquisaFornecedor.setToolTipText("Apresentar a pesquisa de fornecedor ao finalizar a nota fiscal de entrada.");

		checkGerarPreviaFaturamento.setToolTipText("Gera pr\u00e9vias de recebimento de faturamentos gerados sem associa\u00e7\u00e3o de nota fiscal");

		checkUtililzarMetodologiaResultadosAnteriores.setToolTipText("Na busca de resultados anteriores ir\u00e1 utilizar o c\u00f3dido do m\u00e9todo utilizado");

		checkPerguntarRetificar.setToolTipText("<html>Pergunta se o usu\u00e1rio vai marcar o laudo como retificado quando remover<br>a <b>confer\u00eancia</b> do resultado</html>");

		textDigitosFilial.setToolTipText("Quantidade de d\u00edgitos para representar o c\u00f3digo da filial em etiquetas e interfaceamento");
		textDigitosRequisicao.setToolTipText("Quantidade de d\u00edgitos para representar o c\u00f3digo da requisi\u00e7\u00e3o em etiquetas e interfaceamento");
		textDigitosTubo.setToolTipText("Quantidade de d\u00edgitos para representar o c\u00f3digo do tubo em etiquetas e interfaceamento");

		textValidadeOrcamento.setToolTipText("Quantidade de dias para calcular automaticamente a data de validade do or\u00e7amento");

		textMaxDiasAgendamento.setToolTipText("Qtde m\u00e1xima de dias para agendar requisi\u00e7\u00f5es");

		checkAgruparSetorImpressao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The setor option and the parcial option exclude each other. Ticking one clears
				// the other, and the listener below does the reverse.
				if (checkAgrupaExameParcial.isSelected()) {
					if (checkAgruparSetorImpressao.isSelected()) {
						checkAgrupaExameParcial.setSelected(false);
					}
				}

			}
		});

		checkAgrupaExameParcial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// This mirrors the listener above: ticking parcial clears setor.
				if (checkAgruparSetorImpressao.isSelected()) {
					if (checkAgrupaExameParcial.isSelected()) {
						checkAgruparSetorImpressao.setSelected(false);
					}
				}

			}
		});

		buttonServidoresIntegracaoOffline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JanelaIPIntegracao janela = JanelaIPIntegracao.novaInstancia(Laboratorio.getInstancia());
				// Only non-blank entries are passed to the dialog. An empty or all-blank list
				// leaves the dialog's own default IPs in place.
				if (modeloListIpIntegracao.size() > 0) {
					ArrayList<String> lista = new ArrayList<String>();
					for (int i = 0; i < modeloListIpIntegracao.size(); i++) {
						if (!Funcoes.textoVazio((String) modeloListIpIntegracao.getElementAt(i))) {
							lista.add((String) modeloListIpIntegracao.getElementAt(i));
						}
					}
					if (lista.size() > 0) {
						janela.setIps(lista);
					}
				}
				janela.setVisible(true);

				// The list is rebuilt entirely from getIPs once setVisible returns, so whatever
				// the dialog holds replaces what was shown.
				modeloListIpIntegracao.clear();
				for (String s : janela.getIPs()) {
					modeloListIpIntegracao.addElement(s);
				}
			}
		});

		labelAvisarAniversarioPaciente.setPreferredSize(new Dimension(200, 15));
		checkAvisarAniversarioPaciente.setPreferredSize(new Dimension(350, 15));
		labelAvisarAniversarioPaciente.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		Font f = labelAvisarAniversarioPaciente.getFont();
		labelAvisarAniversarioPaciente.setFont(new Font(f.getName(), f.getStyle(), 10));

		checkAvisarAniversarioPaciente.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				labelAvisarAniversarioPaciente.setVisible(checkAvisarAniversarioPaciente.isSelected());
			}
		});

		labelAvisarAniversarioPaciente.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The message can be edited only while the check box is ticked. The label is
				// hidden otherwise.
				if (checkAvisarAniversarioPaciente.isSelected()) {
					String aux = JOptionPane.showInputDialog("Mensagem para apresentar na requisi\u00e7\u00e3o", mensagemAniversarioPaciente);
					// A null reply means the dialog was cancelled, so the previous message is
					// kept.
					if (aux != null) {
						// The limit is checked on the trimmed text, but the cut is made on the
						// text as typed. A 250-character entry keeps only its first 199
						// characters.
						if (aux.trim().length() > 200) {
							Funcoes.mensagem(Geral.this, "A mensagem excede 200 caracteres, a mensagem ser\u00e1 truncada.", 1);
							mensagemAniversarioPaciente = aux.substring(0, 199);
						} else {
							mensagemAniversarioPaciente = aux;
						}
					}
				}
			}
		});

		buttonIntegracaoIDSSaude.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configurarPadroesIDSSaude();
			}
		});

		// The search buttons and description fields are left out of the focus cycle, so Tab goes
		// from one code field to the next.
		bBuscaModelo.setFocusable(false);
		bBuscaCidade.setFocusable(false);
		bBuscaContaCaixa.setFocusable(false);
		txtDescModelo.setEditable(false);
		txtDescModelo.setFocusable(false);
		txtDescCidade.setEditable(false);
		txtDescCidade.setFocusable(false);
		txtDescContaCaixa.setEditable(false);
		txtDescContaCaixa.setFocusable(false);

		panelPadroes.add(buttonPermiteCadastroFilial);
		panelPadroes.add(jLabel4);
		panelPadroes.add(txtCodModelo);
		panelPadroes.add(labelCasasPreco);
		panelPadroes.add(comboCasasPreco);
		panelPadroes.add(labelArredondaPreco);
		panelPadroes.add(comboArredondaPreco);
		panelPadroes.add(comboEstado);
		panelPadroes.add(jLabel1);
		panelPadroes.add(bBuscaModelo);
		panelPadroes.add(txtDescModelo);
		panelPadroes.add(txtCodCidade);
		panelPadroes.add(jLabel2);
		panelPadroes.add(bBuscaCidade);
		panelPadroes.add(txtDescCidade);
		panelPadroes.add(txtCodContaCaixa);
		panelPadroes.add(labelContaCaixa);
		panelPadroes.add(bBuscaContaCaixa);
		panelPadroes.add(txtDescContaCaixa);
		panelPadroes.add(lblSequencia);
		panelPadroes.add(comboSequencia);
		panelPadroes.add(lblInterface);
		panelPadroes.add(comboInterface);
		panelPadroes.add(lblAgruparInterface);
		panelPadroes.add(comboAgruparInterface);
		panelPadroes.add(labelAutorizaCompra);
		panelPadroes.add(comboAutorizaCompra);
		panelPadroes.add(labelRetrocessoColeta);
		panelPadroes.add(txtRetrocessoColeta);
		panelPadroes.add(labelDiasRetrocesso);
		panelPadroes.add(labelMascaraFone);
		panelPadroes.add(comboMascaraFone);
		panelPadroes.add(labelMovimentarEstoque);
		panelPadroes.add(comboMovimentarEstoque);
		panelPadroes.add(labelMascaraPlanoConta);
		panelPadroes.add(textMascaraPlano);
		panelPadroes.add(labelMascaraCentroCusto);
		panelPadroes.add(textMascaraCentroCusto);
		panelPadroes.add(labelFontePadrao);
		panelPadroes.add(comboFontePadrao);
		panelPadroes.add(labelPendenciaPaciente);
		panelPadroes.add(comboPendenciaPaciente);
		panelPadroes.add(labelQtdeExames);
		panelPadroes.add(labelColunasRodape);
		panelPadroes.add(txtQtdeExames);
		panelPadroes.add(txtColunasRodape);
		panelPadroes.add(labelDigitos);
		panelPadroes.add(textDigitosFilial);
		panelPadroes.add(textDigitosRequisicao);
		panelPadroes.add(textDigitosTubo);
		panelPadroes.add(labelIntegracao);
		panelPadroes.add(comboIntegracao);
		panelPadroes.add(labelIpIntegracao);
		panelPadroes.add(scrollListIPIntegracao);
		panelPadroes.add(buttonServidoresIntegracaoOffline);
		panelPadroes.add(labelTipoAcesso);
		panelPadroes.add(comboTipoAcesso);
		panelPadroes.add(labelTipoSoroteca);
		panelPadroes.add(comboTipoSoroteca);
		panelPadroes.add(labelOrdemComprovante);
		panelPadroes.add(comboOrdenarComprovante);
		panelPadroes.add(labelExportacaoInterface);
		panelPadroes.add(comboExportacaoInterface);
		panelPadroes.add(buttonModeloFatura);
		panelPadroes.add(buttonModeloResumo);
		panelPadroes.add(buttonBandeirasCartao);
		panelPadroes.add(buttonIndicacoesPaciente);
		panelPadroes.add(labelIpWsNfse);
		panelPadroes.add(textIpWsNfse);
		panelPadroes.add(labelPortaWsNfse);
		panelPadroes.add(textPortaWsNfse);
		panelPadroes.add(labelCasasImposto);
		panelPadroes.add(comboCasasImposto);
		panelPadroes.add(labelArredondamentoImposto);
		panelPadroes.add(comboArredondamentoImposto);
		panelPadroes.add(labelIdadeCPF);
		panelPadroes.add(labelMenorIdade);
		panelPadroes.add(textMenorIdade);
		panelPadroes.add(labelAnoMenorIdade);
		panelPadroes.add(textIdadeCPF);
		panelPadroes.add(labelAnosIdadeCPF);
		panelPadroes.add(labelMaxDiasAgendamento);
		panelPadroes.add(textMaxDiasAgendamento);
		panelPadroes.add(labelDiasAgendamento);
		panelPadroes.add(labelPerguntarValorEstoque);
		panelPadroes.add(comboPerguntarValorEstoque);
		panelPadroes.add(labelValidadeOrcamento);
		panelPadroes.add(textValidadeOrcamento);
		panelPadroes.add(labelDiasValidadeOrcamento);
		panelPadroes.add(labelValidadeSenhaUsuario);
		panelPadroes.add(textValidadeSenhaUsuario);
		panelPadroes.add(labelDias);
		panelPadroes.add(labelQtdeMinimaCaracter);
		panelPadroes.add(textQtdeMinimaCaracter);
		panelPadroes.add(labelValidarSenhasRepitidas);
		panelPadroes.add(textValidarSenhasRepitidas);

		panelPadroes.add(labelMaximoFiltroAvancado);
		panelPadroes.add(textMaximoFiltroAvancado);

		panelPadroes.add(labelManterRastreabilidade);
		panelPadroes.add(comboManterRastreabilidade);

		comboIntegracaoHospital.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection fires a DESELECTED and then a SELECTED event. Filtering
				// on SELECTED runs controlaEventoGeradorSigh once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					controlaEventoGeradorSigh();
				}
			}
		});
		carregarPanelIntegracao();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		Insets in = c.insets;
		c.insets = new Insets(in.top, in.left, 3, in.right);
		for (Component o : listaOpcoes) {
			// A component that isn't a check box defaults to 40 px wide. Check boxes use the width
			// of their text, and the aniversário panel is given 550.
			int fonte = 40;
			if (o instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox)o;
				fonte = cb.getFontMetrics(cb.getFont()).stringWidth(cb.getText());
			} else if (o == panelAvisarAniversarioPaciente) {
				fonte = 550;
			}
			// The extra 30 px leaves room for the check box icon. A check box whose text measures
			// 300 px gets a width of 330.
			o.setPreferredSize(new Dimension(fonte + 30, 14));
			// This option shares one row with its days field and label. The three are wrapped in a
			// panel so they take a single grid row.
			if (o == checkAtualizarCadastroPacienteDias) {
				textQtdeDiasAtualizaPaciente.setPreferredSize(new Dimension(50, 20));
				JPanel panelDiasPaciente = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, 0, 0,
						new Component[] {checkAtualizarCadastroPacienteDias, textQtdeDiasAtualizaPaciente, labelDiasAtualizaPaciente});
				panelOpcoes.add(panelDiasPaciente, c);
			} else {
				panelOpcoes.add(o, c);
			}
			c.gridy++;
		}
		// This option is shown only when the default branch type is "A", but it is saved below
		// whatever its state.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			JCheckBox cb = checkCalcularPrevisaoPorRecebimento;
			int fonte = cb.getFontMetrics(cb.getFont()).stringWidth(cb.getText());
			checkCalcularPrevisaoPorRecebimento.setPreferredSize(new Dimension(fonte + 30, 14));
			panelOpcoes.add(checkCalcularPrevisaoPorRecebimento, c);
			c.gridy++;
		}
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1; c.weighty = 1;
		// The filler takes all the leftover space, keeping the option rows packed at the top left.
		// The same filler is used in the exigências panel.
		panelOpcoes.add(new JPanel(), c);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0; gc.gridy = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0;
		gc.anchor = GridBagConstraints.WEST;
		in = gc.insets;
		gc.insets = new Insets(in.top, in.left, 3, in.right);
		for (Component o : listaExigencias) {
			int fonte = 40;
			if (o instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox)o;
				fonte = cb.getFontMetrics(cb.getFont()).stringWidth(cb.getText());
			}
			o.setPreferredSize(new Dimension(fonte + 30, 14));
			panelExigencias.add(o, gc);
			gc.gridy++;
		}
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1; gc.weighty = 1;
		JPanel pp = new JPanel();
		panelExigencias.add(pp, gc);

		this.add(painelBotoes, BorderLayout.SOUTH);
		this.add(painelCentral, BorderLayout.CENTER);
		painelCentral.add(tabbed, BorderLayout.CENTER);

		panelPadroes.setBorder(ScreenUtil.criarBordaVazia());
		panelOpcoes.setBorder(ScreenUtil.criarBordaVazia());
		panelExigencias.setBorder(ScreenUtil.criarBordaVazia());
		panelAutoCopia.setBorder(ScreenUtil.criarBordaVazia());
		panelIntegracoes.setBorder(ScreenUtil.criarBordaVazia());

		// Every tab except Auto-cópia is wrapped in a scroll pane.
		tabbed.add(scrollPadroes = new JScrollPane(panelPadroes), "Padr\u00f5es");
		tabbed.add(scrollOpcoes = new JScrollPane(panelOpcoes), "Op\u00e7\u00f5es");
		tabbed.add(scrollExigencias = new JScrollPane(panelExigencias), "Exig\u00eancias");
		tabbed.add(panelAutoCopia, "Auto-c\u00f3pia");
		tabbed.add(scrolIntegracoes = new JScrollPane(panelIntegracoes), "Integra\u00e7\u00f5es");
		montaAutoCopia();

		mostrarIpIntegracao();
		carregaFiliaisFilialPadraoSigh();

		// Programa os botoes da janela
		// Botao Salvar
		botaoSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing "no export" is confirmed first. A reply of 1 aborts the save before
				// anything is touched, which matches the Cancel button, where 0 means go ahead.
				if (comboExportacaoInterface.getSelectedItem().toString().equals(Tipos.tipoExportacaoInterface("N"))) {
					if (Funcoes.mensagem(Geral.this, "Nenhuma informa\u00e7\u00e3o para interfaceamento ser\u00e1 criada pelo sistema, confirma a configura\u00e7\u00e3o?",
							4) == 1) {
						return;
					}
				}

				java.sql.Statement st = Conexao.getStatement();
				// Nothing is deleted or written unless validaCampos passes. The statement is still
				// obtained when validation fails.
				if (validaCampos()) {
					try {
						// The whole parametros table is emptied and one new row is inserted below,
						// so every column the screen owns has to be added to salvar. A column left
						// out gets no value from this save, and its previous value is not kept.
						Conexao.execute(Variaveis.filialPadrao, st, "delete from parametros", true);
						SalvaDados salvar = new SalvaDados("parametros");
						salvar.setOperacao(0);
						salvar.adicionaCampo("par_menoridade", 2, false, false, Funcoes.textoVazio(textMenorIdade) ? "0" : textMenorIdade.getText());
						salvar.adicionaCampo("lay_codigo", 2, true, false, txtCodModelo.getText());
						salvar.adicionaCampo("cid_codigo", 2, true, false, txtCodCidade.getText());
						salvar.adicionaCampo("par_tuboprimario", 4, false, false, checkTuboPrimario.isSelected());
						salvar.adicionaCampo("par_usarcapacidadetuboprimario", 4, false, false, checkCapacidadeTuboPrimario.isSelected());
						salvar.adicionaCampo("par_uppercase", 4, false, false, checkUppercase.isSelected());
						salvar.adicionaCampo("par_buscacpf", 4, false, false, checkBuscaCPF.isSelected());
						salvar.adicionaCampo("par_listarpacientepornome", 4, false, false, checkLocalizarPacienteDuplicado.isSelected());
						salvar.adicionaCampo("par_pesquisarnomerg", 4, false, false, checkPermitirBuscarPacienteNomeRG.isSelected());
						salvar.adicionaCampo("par_sexovazio", 4, false, false, checkSexoVazioPacientes.isSelected());
						salvar.adicionaCampo("par_needconferencia", 4, false, false, checkConferencia.isSelected());
						salvar.adicionaCampo("par_mostramedicamento", 4, false, false, checkMedicamento.isSelected());
						salvar.adicionaCampo("par_showfilialdigitacao", 4, false, false, checkFilialDigitacao.isSelected());
						salvar.adicionaCampo("par_contrasenha", 4, false, false, checkContrassenha.isSelected());
						salvar.adicionaCampo("par_ordenarsetor", 4, false, false, checkOrdenarSetor.isSelected());
						// Only the first character of the combo text is stored. Every item in
						// comboOrdenarComprovante therefore has to start with its own distinct
						// code letter. The same rule applies to the tipo de acesso, soroteca and
						// valor de estoque combos below.
						salvar.adicionaCampo("par_ordemcomprovante", 0, false, false, comboOrdenarComprovante.getSelectedItem().toString().subSequence(0, 1));
						salvar.adicionaCampo("par_maladireta", 4, false, false, checkMalaDireta.isSelected());
						salvar.adicionaCampo("par_webarquivo", 4, false, false, checkWebArquivo.isSelected());
						salvar.adicionaCampo("par_loginduplicado", 4, false, false, checkLoginDuplicado.isSelected());
						salvar.adicionaCampo("par_pedircoletor", 4, false, false, checkColetor.isSelected());
						salvar.adicionaCampo("par_pesquisacopia", 4, false, false, checkPesquisaCopia.isSelected());
						salvar.adicionaCampo("par_perguntasaida", 4, false, false, checkPerguntaSaida.isSelected());
						salvar.adicionaCampo("par_obrigadosagem", 4, false, false, checkObrigaDosagem.isSelected());
						salvar.adicionaCampo("par_remarcardatafatura", 4, false, false, checkRemarcarDataFatura.isSelected());
						salvar.adicionaCampo("par_remarcarfaturarecoleta", 4, false, false, checkRemarcarMaterialRecebido.isSelected());
						salvar.adicionaCampo("par_perguntaexclusao", 4, false, false, checkPerguntarMotivo.isSelected());
						salvar.adicionaCampo("par_obrigasituacao", 4, false, false, checkObrigaSituacaoRequisicao.isSelected());
						salvar.adicionaCampo("par_obrigadadoscheque", 4, false, false, checkObrigaDadosChequeCaixa.isSelected());
						salvar.adicionaCampo("par_dataanteriorcoleta", 4, false, false, checkDataAnteriorUsandoColeta.isSelected());
						salvar.adicionaCampo("par_pendenciacoleta", 4, false, false, checkPendenciaColeta.isSelected());
						salvar.adicionaCampo("par_agruparexamesparcial", 4, false, false, checkAgrupaExameParcial.isSelected());
						salvar.adicionaCampo("par_capasemmaterial", 4, false, false, checkCapaSemMaterial.isSelected());
						salvar.adicionaCampo("par_imprimirprontossetor", 4, false, false, checkAgruparSetorImpressao.isSelected());
						salvar.adicionaCampo("par_ordenaranterior", 0, false, false, checkAnterioresCrescente.isSelected() ? "C" : "D");
						// These three combos are stored by position, not by text. Reordering or
						// inserting items in comboSequencia, comboInterface or
						// comboAgruparInterface changes what the rows already saved mean.
						salvar.adicionaCampo("par_seqimpressora", 2, false, false, String.valueOf(comboSequencia.getSelectedIndex()));
						salvar.adicionaCampo("par_exportarinterface", 2, false, false, String.valueOf(comboInterface.getSelectedIndex()));
						salvar.adicionaCampo("par_agruparinterface", 2, false, false, String.valueOf(comboAgruparInterface.getSelectedIndex()));
						salvar.adicionaCampo("par_ufdefault", 0, false, false, comboEstado.getSelectedItem());
						// An empty field or 0 is saved as 20 exams. Text that isn't a number makes
						// parseInt throw, which sends the save into the catch block.
						salvar.adicionaCampo("par_qtdeexamescc", 2, false, false,
								(Funcoes.textoVazio(txtQtdeExames.getText()) || (Integer.parseInt(txtQtdeExames.getText()) == 0)) ? "20" : txtQtdeExames.getText());
						// An empty field or 0 is saved as 1 column, with the same parseInt
						// behaviour as the line above.
						salvar.adicionaCampo("par_colunasrodapecomprovante", 2, false, false,
								(Funcoes.textoVazio(txtColunasRodape.getText()) || (Integer.parseInt(txtColunasRodape.getText()) == 0)) ? "1" : txtColunasRodape.getText());
						// An empty field passes the four-letter text "null" to SalvaDados instead
						// of a code.
						salvar.adicionaCampo("cco_reduzido", 2, false, false, Funcoes.textoVazio(txtCodContaCaixa.getText()) ? "null" : txtCodContaCaixa.getText());
						salvar.adicionaCampo("par_voltacoleta", 2, false, false, Funcoes.textoVazio(txtRetrocessoColeta.getText()) ? "0" : txtRetrocessoColeta.getText());
						salvar.adicionaCampo("par_mascarafone", 0, false, false, comboMascaraFone.getSelectedItem().toString());
						// An empty mask falls back to "#.##.###". The centro de custo mask below
						// uses the same default.
						salvar.adicionaCampo("par_mascaraplanoconta", 0, false, false, Funcoes.textoVazio(textMascaraPlano.getText()) ? "#.##.###" : textMascaraPlano.getText());
						salvar.adicionaCampo("par_mascaracentrocusto", 0, false, false, Funcoes.textoVazio(textMascaraCentroCusto.getText()) ? "#.##.###" : textMascaraCentroCusto.getText());
						salvar.adicionaCampo("par_fontepadrao", 0, false, false, (comboFontePadrao.getSelectedItem() == null) ? "" : comboFontePadrao.getSelectedItem().toString());
						salvar.adicionaCampo("par_pendenciapaciente", 2, false, false, (comboPendenciaPaciente.getSelectedItem() == null) ? 0 : comboPendenciaPaciente.getSelectedIndex());
						// The three digit counts are stored as one text in the order
						// filial;requisição;tubo, each passed through preencheZero with width 3.
						salvar.adicionaCampo("par_digitostubo", 0, false, false, Funcoes.preencheZero(textDigitosFilial.getText(), 3) + ";"
								+ Funcoes.preencheZero(textDigitosRequisicao.getText(), 3) + ";" + Funcoes.preencheZero(textDigitosTubo.getText(), 3));
						salvar.adicionaCampo("par_estacoes", 0, false, false, estacoes);
						salvar.adicionaCampo("par_cliente", 0, false, false, codigoCliente);
						salvar.adicionaCampo("par_copiarcliente", 0, false, false, copiarCliente);
						salvar.adicionaCampo("par_chavecripto", 0, false, false, chaveCriptografia);
						salvar.adicionaCampo("par_casasprecoexame", 2, false, false, comboCasasPreco.getSelectedItem().toString());
						// The selected item has to be an ObjetoComboArredonda, because its code is
						// stored, not its label. The imposto rounding combo below follows the same
						// rule.
						salvar.adicionaCampo("par_tipoarredondamentopreco", 2, false, false, ((ObjetoComboArredonda) comboArredondaPreco.getSelectedItem()).getCodigo());
						salvar.adicionaCampo("par_tipointegracao", 0, false, false, Tipos.tipoIntegracaoDescricao(comboIntegracao.getSelectedItem().toString()));
						salvar.adicionaCampo("par_tipoacesso", 0, false, false, comboTipoAcesso.getSelectedItem().toString().substring(0, 1));
						salvar.adicionaCampo("par_tiposoroteca", 0, false, false, comboTipoSoroteca.getSelectedItem().toString().substring(0, 1));
						salvar.adicionaCampo("par_faturapadrao", 0, false, false, StringUtil.textoDB(modeloFatura));
						salvar.adicionaCampo("par_resumofaturapadrao", 0, false, false, StringUtil.textoDB(modeloResumo));
						salvar.adicionaCampo("par_exigirpaimaemenor", 4, false, false, checkExigirPaiMaeMenor.isSelected());
						salvar.adicionaCampo("par_exigirresponsavelincapaz", 4, false, false, checkExigirResponsavel.isSelected());
						salvar.adicionaCampo("par_exigiremailmenor", 4, false, false, checkExigirEmailMenor.isSelected());
						salvar.adicionaCampo("par_exigiremailpaciente", 4, false, false, checkExigirEmailPaciente.isSelected());
						salvar.adicionaCampo("par_exigircpfcnpj", 4, false, false, checkExigirCPFCNPJ.isSelected());
						salvar.adicionaCampo("par_exigirendereco", 4, false, false, checkExigirEndereco.isSelected());
						salvar.adicionaCampo("par_exigirbairro", 4, false, false, checkExigirBairro.isSelected());
						salvar.adicionaCampo("par_exigircep", 4, false, false, checkExigirCEP.isSelected());
						salvar.adicionaCampo("par_exigircidade", 4, false, false, checkExigirCidade.isSelected());
						salvar.adicionaCampo("par_exigirtelefone", 4, false, false, checkExigirTelefone.isSelected());
						salvar.adicionaCampo("par_perguntarretificarlaudo", 4, false, false, checkPerguntarRetificar.isSelected());
						salvar.adicionaCampo("par_avisaraniversario", 4, false, false, checkAvisarAniversarioPaciente.isSelected());
						salvar.adicionaCampo("par_mensagemaniversario", 0, false, false, StringUtil.textoDB(mensagemAniversarioPaciente));
						salvar.adicionaCampo("par_bandeiracartao", 0, false, false, FinanceiroUtil.montaXMLBandeiras(bandeiras));
						salvar.adicionaCampo("par_perguntardesmarcarlancado", 4, false, false, checkPerguntarDesmarcarLancado.isSelected());
						salvar.adicionaCampo("par_perguntamanterlayout", 4, false, false, checkPerguntarManterResultadoDigitado.isSelected());
						salvar.adicionaCampo("par_perguntarvalorestoque", 0, false, false, comboPerguntarValorEstoque.getSelectedItem().toString().substring(0, 1));
						salvar.adicionaCampo("par_exigircpfpagador", 4, false, false, checkExigirDadosPagadorDmed.isSelected());
						salvar.adicionaCampo("par_anterioresautocopia", 4, false, false, checkPesquisarAnterioresAutoCopiaPaciente.isSelected());
						salvar.adicionaCampo("par_mostrarmetodorequisicao", 4, false, false, checkMostrarMetodoRequisicao.isSelected());
						salvar.adicionaCampo("par_proibirpoliticadesconto", 4, false, false, checkProibirPoliticaDesconto.isSelected());
						salvar.adicionaCampo("par_exigealteracaorequisicao", 4, false, false, checkExigirMotivoAlteracao.isSelected());
						salvar.adicionaCampo("par_agruparinterfaceguias", 4, false, false, checkAgruparGuiasInterface.isSelected());
						salvar.adicionaCampo("par_agruparetiquetaqtde", 4, false, false, checkAgruparEtiquetasPorQuantidade.isSelected());
						salvar.adicionaCampo("par_etiquetacomotriado", 4, false, false, checkEtiquetaTriagemTuboTriado.isSelected());
						salvar.adicionaCampo("par_agruparimpressaotermo", 4, false, false, checkTermoConsentimento.isSelected());
						salvar.adicionaCampo("par_exigirindicacaopaciente", 4, false, false, checkExigirIndicacaoPaciente.isSelected());
						salvar.adicionaCampo("par_exigirempresapaciente", 4, false, false, checkExigirEmpresaPaciente.isSelected());
						salvar.adicionaCampo("par_exigirdatanascimentopaciente", 4, false, false, checkExigirDataNascimentoPaciente.isSelected());
						// Anything that isn't numeric, including an empty field, is saved as 0.
						salvar.adicionaCampo("par_idademinimacpf", 2, false, false, Funcoes.isNumeric(textIdadeCPF.getText())?textIdadeCPF.getText():0);
						salvar.adicionaCampo("par_mapapormetodo", 4, false, false, checkImprimirMapaPorMetodo.isSelected());
						salvar.adicionaCampo("par_avisartermoimpresso", 4, false, false, checkAvisarTermoConsentimento.isSelected());
						salvar.adicionaCampo("par_ocultarapenasfaturamento", 4, false, false, checkOcultarExamesApenasFaturamento.isSelected());
						salvar.adicionaCampo("par_atualizarpaciente", 4, false, false, checkAtualizarCadastroPacienteDias.isSelected());
						// An empty field is saved as 1 day. The focus listener on this field
						// already rejects 0 or negative values while the check box is ticked.
						salvar.adicionaCampo("par_diasatualizapaciente", 2, true, false, Funcoes.textoVazio(textQtdeDiasAtualizaPaciente.getText())?"1":textQtdeDiasAtualizaPaciente.getTextDB());
						salvar.adicionaCampo("par_ipwsnfse", 0, true, false, textIpWsNfse.getTextDB());
						salvar.adicionaCampo("par_portawsnfse", 2, true, false, textPortaWsNfse.getTextDB());
						salvar.adicionaCampo("par_casasimpostonota", 2, false, false, comboCasasImposto.getSelectedItem().toString());
						salvar.adicionaCampo("par_tipoarredondamentoimposto", 2, false, false, ((ObjetoComboArredonda) comboArredondamentoImposto.getSelectedItem()).getCodigo());
						salvar.adicionaCampo("par_apresentarerroparada", 4, false, false, checkApresentarTelaErroParada.isSelected());
						salvar.adicionaCampo("par_exigirconferirtransferencia", 4, false, false, checkExigirConferenciaTransferencia.isSelected());
						salvar.adicionaCampo("par_exigirrg", 4, false, false, checkExigirRegistroGeral.isSelected());
						salvar.adicionaCampo("par_precometodologia", 4, false, false, checkPrecoMetodologia.isSelected());
						salvar.adicionaCampo("par_exigiraberturalote", 4, false, false, checkExigirAberturaFechamentoLote.isSelected());
						salvar.adicionaCampo("par_dataentregarecebimento", 4, false, false, checkCalcularPrevisaoPorRecebimento.isSelected());
						// These columns are added only when the database has them. Without the
						// check, the insert would name a column that doesn't exist.
						if (ParametrosGerais.campoParametroExiste("par_pesquisafornecedor")) {
							salvar.adicionaCampo("par_pesquisafornecedor", 4, false, false, checkPesquisaFornecedor.isSelected());
						}
						if (ParametrosGerais.campoParametroExiste("par_gerarpreviafaturamento")) {
							salvar.adicionaCampo("par_gerarpreviafaturamento", 4, false, false, checkGerarPreviaFaturamento.isSelected());
						}
						if (ParametrosGerais.campoParametroExiste("par_validadeorcamento")) {
							salvar.adicionaCampo("par_validadeorcamento", 2, false, false, Funcoes.isNumeric(textValidadeOrcamento.getText())?textValidadeOrcamento.getText():"0");
						}
						if (ParametrosGerais.campoParametroExiste("par_metodorstanterior")) {
							salvar.adicionaCampo("par_metodorstanterior", 4, false, false, checkUtililzarMetodologiaResultadosAnteriores.isSelected());
						}
						if (ParametrosGerais.campoParametroExiste("par_analisecriticaestoque")) {
							salvar.adicionaCampo("par_analisecriticaestoque", 4, false, false, checkSolicitarAnaliseCriticaMovimentarMateriaisEstoque.isSelected());
						}

						if (ParametrosGerais.campoParametroExiste("par_agruparmapa")) {
							salvar.adicionaCampo("par_agruparmapa", 4, false, false, checkAgruparImpressãoMapaMultiguia.isSelected());
						}
						salvar.adicionaCampo("par_diasmaxagenda", 2, false, false, Funcoes.textoVazio(textMaxDiasAgendamento.getText())?"0":textMaxDiasAgendamento.getText());

						salvar.adicionaCampo("par_tipointegracaosigh", 0, false, false,
								((ObjetoEventoGeradorSigh) comboEventoGeradorIntegracaoSigh.getSelectedItem()).getCodigo());
						salvar.adicionaCampo("par_integracaohospital", 0, false, false,
								((ProtocoloIntegracaoHospital) comboIntegracaoHospital.getSelectedItem()).getCodigo());
						salvar.adicionaCampo("par_filiaisintegracao", 0, false, false, (!Funcoes.textoVazio(filiaisIntegracao))?filiaisIntegracao:"");
						salvar.adicionaCampo("par_prazovalidadesenha", 2, false, false, (!Funcoes.textoVazio(textValidadeSenhaUsuario.getTextDB()))?textValidadeSenhaUsuario.getTextDB():"0");
						salvar.adicionaCampo("par_qtdecaracteressenha", 2, false, false, (!Funcoes.textoVazio(textQtdeMinimaCaracter.getTextDB()))?textQtdeMinimaCaracter.getTextDB():"0");
						salvar.adicionaCampo("par_qtdesenhaanterior", 2, false, false, (!Funcoes.textoVazio(textValidarSenhasRepitidas.getTextDB()))?textValidarSenhasRepitidas.getTextDB():"0");
						salvar.adicionaCampo("par_qtdeitensconsulta", 2, false, false, (!Funcoes.textoVazio(textMaximoFiltroAvancado.getTextDB()))?textMaximoFiltroAvancado.getTextDB():"300");
						salvar.adicionaCampo("par_manterrastreabilidade", 0, false, false, ((CampoCombo)comboManterRastreabilidade.getSelectedItem()).codigo);

						java.sql.Statement stAux = Conexao.getStatement();
						try {
							// This column is checked straight against the table. The statement is
							// closed even if the check throws.
							if (DBUtil.campoExiste(stAux, "parametros", "par_filiaisintegracaohospital")) {
								salvar.adicionaCampo("par_filiaisintegracaohospital", 0, true, false, getFiliaisIntegracaoHospital());
							}
						} finally {
							Conexao.fecharStatement(stAux);
						}

						// Any text that matches none of the three descriptions is saved as "N".
						String tipoAutorizaCompra = "N";
						if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("P"))) {
							tipoAutorizaCompra = "P";
						} else if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("F"))) {
							tipoAutorizaCompra = "F";
						} else if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("E"))) {
							tipoAutorizaCompra = "E";
						}
						salvar.adicionaCampo("par_tipoautorizacaocompra", 0, false, false, tipoAutorizaCompra);

						// Any text that matches neither description is saved as "C".
						String tipoMovimentarEstoque = "C";
						if (comboMovimentarEstoque.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoMovimentarEstoque("N"))) {
							tipoMovimentarEstoque = "N";
						} else if (comboMovimentarEstoque.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoMovimentarEstoque("P"))) {
							tipoMovimentarEstoque = "P";
						}
						salvar.adicionaCampo("par_movimentarestoque", 0, false, false, tipoMovimentarEstoque);

						// Any text that matches neither description is saved as "P".
						String tipoExportacaoInterface = "P";
						if (comboExportacaoInterface.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoExportacaoInterface("N"))) {
							tipoExportacaoInterface = "N";
						} else if (comboExportacaoInterface.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoExportacaoInterface("T"))) {
							tipoExportacaoInterface = "T";
						}
						salvar.adicionaCampo("par_tipoexportarinterface", 0, false, false, tipoExportacaoInterface);

						// IPs are kept only for integration types whose text starts with F or W.
						// For every other type the column is saved empty, even when the list has
						// entries.
						boolean gravarIp = comboIntegracao.getSelectedItem().toString().substring(0, 1).equalsIgnoreCase("F") ||
								comboIntegracao.getSelectedItem().toString().substring(0, 1).equalsIgnoreCase("W");
						ArrayList<String> lista = new ArrayList<String>();
						if (modeloListIpIntegracao.size() > 0) {
							for (int i = 0; i < modeloListIpIntegracao.size(); i++) {
								if (!Funcoes.textoVazio((String) modeloListIpIntegracao.getElementAt(i))) {
									lista.add((String) modeloListIpIntegracao.getElementAt(i));
								}
							}
						}
						// Blank entries were dropped above. The rest are joined with ";", so three
						// entries of 12 characters each come to 12*3 + 2 = 38 characters.
						String ips = StringUtil.implode(lista.toArray(new String[lista.size()]), ";");
						// The joined text is cut at 100 characters. A cut can fall in the middle
						// of an address, and any later addresses are lost.
						if (ips.length() > 100) {
							ips = ips.substring(0, 100);
						}
						salvar.adicionaCampo("par_ipintegracao", 0, false, false, gravarIp ? ips : "");

						// When there is no IDS XML the column is left out of the insert, so it
						// doesn't carry over from the deleted row.
						if (!Funcoes.textoVazio(xmlIntegracaoIDS)) {
							salvar.adicionaCampo("par_integracaoids", 0, false, false, xmlIntegracaoIDS);
						}

						// Each auto-copy table contributes its own column, whose value comes from
						// gravaAutoCopia.
						for (Tabela t : tabelas) {
							salvar.adicionaCampo(t.getCampo(), 0, true, false, gravaAutoCopia(t));
						}

						// An empty command is not executed, but the delete above has already run.
						String comando = salvar.getComando();
						if (!Funcoes.textoVazio(comando)) {
							Conexao.execute(Variaveis.filialPadrao, st, comando, true);
						}
						// Each entry is a String[] holding the code in [0], the description in [1]
						// and a "true"/"false" flag in [2]. An entry flagged "true" that has no
						// code is skipped entirely.
						for (int i = 0; i < indicacoes.size(); i++) {
							salvar = new SalvaDados("indicacaopaciente");
							if (!(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE)) || !Funcoes.textoVazio(((String[]) indicacoes.get(i))[0])) {
								// This branch handles an entry with no code and no "true" flag.
								// Its new code comes from the sequence and is written back into
								// the array, so a second save in the same session treats it as
								// existing.
								if (Funcoes.textoVazio(((String[]) indicacoes.get(i))[0]) && !(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE))) {
									salvar.setOperacao(0);
									((String[]) indicacoes.get(i))[0] = DBUtil.getSequencia(st, "indicacaopaciente", false);
								} else if (!(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE))) {
									// This branch handles an entry with a code and no "true" flag.
									salvar.setOperacao(2);
								} else {
									// This branch handles an entry with a code and the "true"
									// flag.
									salvar.setOperacao(1);
								}

								// The code is added with the fourth argument true. This is the
								// only field in the method added that way.
								salvar.adicionaCampo("ind_codigo", 2, false, true, ((String[]) indicacoes.get(i))[0]);
								salvar.adicionaCampo("ind_descricao", 0, false, false, ((String[]) indicacoes.get(i))[1]);
								Conexao.execute(Variaveis.filialPadrao, st, salvar.getComando(), true);
							}
						}

						// The message says a restart is needed, and this screen does not reload
						// ParametrosGerais itself.
						Funcoes.mensagem(Geral.this,
								"Par\u00e2metros atualizados com sucesso, o sistema deve ser reiniciado para que as configura\u00e7\u00f5es tenham efeito.",
								2);
						// arquivaSQL is reached only after the parametros row and every indicação
						// command have run without an exception.
						Conexao.arquivaSQL();
					} catch (Exception sqlex) {
						try {
							Conexao.anulaSQL();
						} catch (Exception e1) {
						}
						ErrorLogger.mostraMensagem(Geral.this, sqlex.getMessage(), sqlex.getStackTrace(), "Geral (418)");
					}
				}
			}

			// Builds "<filiais>a,b</filiais><padrao>c</padrao>". With nothing selected, the
			// filiais element is empty.
			private String getFiliaisIntegracaoHospital() {
				StringBuilder buf = new StringBuilder();
				buf.append("<").append("filiais").append(">");
				String[] filiais = itemFiliaisIntegrarSigh.getSelecionados();
				if (filiais != null && filiais.length > 0) {
					buf.append(StringUtil.implode(filiais, ","));
				}
				buf.append("</").append("filiais").append(">");

				buf.append("<").append("padrao").append(">");
				// The selected item has to be a DadosFilial. A null selection throws here, inside
				// the save's try block.
				buf.append(((DadosFilial)comboFilialPadraoSigh.getSelectedItem()).getCodigo());
				buf.append("</").append("padrao").append(">");

				return buf.toString();
			}
		});

		// Botao Cancelar
		botaoCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancelling discards the edits by reloading from the database, and only when the
				// user confirms with 0.
				if (Funcoes.mensagem(Geral.this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", 4) == 0) {
					carregaParametros();
				}

			}
		});

		// Botao Fechar
		botaoFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Closing only hides the screen and saves nothing.
				setVisible(false);
			}
		});

		bBuscaModelo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaModelo();
			}
		});

		bBuscaCidade.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaCidade();
			}
		});

		bBuscaContaCaixa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buscaContaCaixa();
			}
		});

		// Programa os campos da janela
		txtCodModelo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodModelo.getText().trim().length() > 0) {
					java.sql.Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							String codigo = codigoNumerico(txtCodModelo.getText());
							// A null code skips the query; rs stays null, so the else branch marks
							// the model as not registered.
							ResultSet rs = (codigo == null) ? null : Conexao.executeQuery(st, "select lay_descricao from layout where lay_codigo=" + codigo);
							if (rs != null && rs.next())
								txtDescModelo.setText(rs.getString("lay_descricao"));
							else
								txtDescModelo.setText("N\u00e3o cadastrado");

						} catch (SQLException sqlex) {
							ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Geral (483)");
						}
					}
				}
			}
		});

		txtCodContaCaixa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!Funcoes.textoVazio(txtCodContaCaixa.getText())) {
					java.sql.Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							String codigo = codigoNumerico(txtCodContaCaixa.getText());
							// Inactive accounts are excluded. When several rows share the reduced
							// code, the one with the lowest fil_codigo is shown, because only the
							// first row is read.
							ResultSet rs = (codigo == null) ? null : Conexao.executeQuery(st, "select cco_conta from contacorrente where cco_reduzido=" + codigo +
									" and cco_inativa = false order by fil_codigo");
							if (rs != null && rs.next()) {
								txtDescContaCaixa.setText(rs.getString("cco_conta"));
							} else {
								txtDescContaCaixa.setText("N\u00e3o cadastrado");
							}
						} catch (SQLException sqlex) {
							ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Geral");
						}
					}
				}
			}
		});

		textQtdeDiasAtualizaPaciente.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The check applies only while the option is ticked. Empty, 0 or negative values
				// are rejected, and text that isn't a number makes Integer.valueOf throw inside
				// this listener.
				if (checkAtualizarCadastroPacienteDias.isSelected()&&
						(Funcoes.textoVazio(textQtdeDiasAtualizaPaciente.getText()) || Integer.valueOf(textQtdeDiasAtualizaPaciente.getText()) <= 0)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "\u00c9 necess\u00e1rio que seja maior ou igual a 1 dia de altera\u00e7\u00e3o", 2);
					// The field is cleared and takes the focus back, so the user can't leave it
					// with an invalid value.
					textQtdeDiasAtualizaPaciente.setText("");
					textQtdeDiasAtualizaPaciente.requestFocus();
				}
			}
		});

		txtCodCidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodCidade.getText().trim().length() > 0) {
					java.sql.Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							String codigo = codigoNumerico(txtCodCidade.getText());
							// The description is shown as "name (UF)", built from the two columns.
							ResultSet rs = (codigo == null) ? null : Conexao.executeQuery(st, "select cid_nome, cid_uf from cidades where cid_codigo=" + codigo);
							if (rs != null && rs.next())
								txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
							else
								txtDescCidade.setText("N\u00e3o cadastrado");

						} catch (SQLException sqlex) {
							ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Geral");
						}
					}
				}
			}
		});

		comboIntegracao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				mostrarIpIntegracao();
			}
		});

		SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Carregando dados");
		// Loading is queued on the event thread so it runs after jbInit returns. That lets the
		// splash be shown first, and the splash is removed once the parameters are in the fields.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				carregaParametros();
				splash.apagar();
			}
		});
	}

	/**
	 * Turns the typed code into its plain numeric form, or null when it isn't a whole number that
	 * fits a long. For example, " 007 " becomes "7", while "12a" or a value past the long range
	 * becomes null. The lookups below concatenate only this result into their SQL, and a null
	 * result shows "Não cadastrado" without running any query.
	 */
	private static String codigoNumerico(String texto) {
		try {
			return String.valueOf(Long.parseLong(texto.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
