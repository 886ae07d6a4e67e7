/*
 * Swing panel that edits the system-wide settings stored in the first row of the parametros table.
 * It also edits the related indicacaopaciente rows. The constructor runs jbInit, which builds five
 * tabs (Padrões, Opções, Exigências, Auto-cópia, Integrações) and wires the listeners, then defers
 * carregaParametros to the event thread so the controls are filled after construction. State that
 * has no control of its own is held in fields between load and save: invoice models, card brands,
 * indicações, IDS and branch XML, and the per-table auto-copy branch selections. Salvar runs
 * validaCampos, deletes parametros, inserts one row built from every control and writes the
 * indicações changes.
 */
package evtevex.laboratorio.configuracao;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmPadrao;
import evtevex.laboratorio.Laboratorio;
import evtevex.service.cadastro.MotivoAlteracaoService;
import evtevex.util.Funcoes;
import evtevex.util.TTextField;
import evtevex.util.ThreadFinalizadaListener;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionListener;
import evtevex.comum.Conexao;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.util.BandeirasCartoes;
import evtevex.util.CheckItemFiltro;
import evtevex.util.logger.ErrorLogger;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import evtevex.laboratorio.util.FinanceiroUtil;
import evtevex.util.DBUtil;
import evtevex.util.ScreenUtil;
import evtevex.util.SplashMensagem;
import evtevex.util.StringUtil;
import evtevex.util.sql.SalvaDados;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JOptionPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import evtevex.comum.Pesquisas;
import java.util.Hashtable;
import javax.swing.ListSelectionModel;
import evtevex.integracao.apijalisintegracao.ComunicacaoAPI;
import evtevex.integracao.apijalisintegracao.ComunicacaoFactory;
import evtevex.laboratorio.util.faturamento.ImprimirFatura;
import evtevex.laboratorio.util.faturamento.ImprimirResumoFatura;
import evtevex.relatorio.Editor;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.DialogoFiltro;
import evtevex.util.xml.XMLStringBuilder;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;

public class Geral extends FrmPadrao  implements ActionListener,ListSelectionListener, ThreadFinalizadaListener {
    /**
     * Define a quantidade de Dias para ativar a Atualizacao do Cadastro Paciente
     */
    TTextField textQtdeDiasAtualizaPaciente = new  TTextField(4,1);
    
    /** Paramentro indica se permitir ou não selecionar a Filial de integração*/
    private static String PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO 	= "filiaisIntegracao";
    
    private static String PARAMETRO_FILIAL_PADRAO_SIGH 	= "filialIntegracaoSigh";
    
    
    /**
     * Invoice layout text, seeded from the ParametrosGerais default. It is replaced by the Editor
     * in alterarModeloFatura, set to "" by the Remover menu item, and stored through
     * StringUtil.textoDB into par_faturapadrao on save.
     */
    private String modeloFatura = ParametrosGerais.getModeloFaturaPadrao();
    /**
     * Invoice-summary layout text, handled the same way as modeloFatura through
     * alterarModeloResumo and menuRemoverResumo, and saved into par_resumofaturapadrao.
     */
    private String modeloResumo = ParametrosGerais.getModeloResumoFaturaPadrao();
    
    
    /**
     * Holds the five settings tabs. jbInit places it in painelCentral, which fills the centre of
     * this panel's BorderLayout.
     */
    private JTabbedPane tabbed                      = new JTabbedPane();
    /**
     * Right-aligned bar for Salvar, Cancelar and Fechar, added to the SOUTH edge by jbInit.
     */
    private JPanel painelBotoes                     = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton botaoFechar                     = new JButton("Fechar");
    private JButton botaoSalvar                     = new JButton("Salvar");
    private JButton botaoCancelar                   = new JButton("Cancelar");
    private JPanel painelCentral                    = new JPanel(new BorderLayout());
    
    /**
     * Popup opened under buttonModeloFatura. Its items were built with this panel as listener, so
     * their clicks land in actionPerformed and are told apart by source.
     */
    private JPopupMenu menu                         = new JPopupMenu("");
    private JMenuItem menuNovo                      = ComponenteFactory.novoJMenuItem(menu,"Novo/Alterar",this);
    private JMenuItem menuRemover                   = ComponenteFactory.novoJMenuItem(menu,"Remover",this);
    
    /**
     * Popup for the summary model. It is shown under buttonModeloResumo and its two items are
     * dispatched in actionPerformed like the invoice menu.
     */
    private JPopupMenu menuResumo                  	= new JPopupMenu("");
    private JMenuItem menuNovoResumo           		= ComponenteFactory.novoJMenuItem(menuResumo,"Novo/Alterar", this);
    private JMenuItem menuRemoverResumo       		= ComponenteFactory.novoJMenuItem(menuResumo,"Remover",this);
    
    private JLabel labelMenorIdade                  = new JLabel("Menor idade abaixo de:");
    private JLabel labelAnoMenorIdade               = new JLabel("anos");
    /**
     * Age limit for minors, saved as par_menoridade; an empty field is written as "0".
     */
    private TTextField textMenorIdade               = new TTextField(2,1);
    
    
    private JLabel labelCasasPreco                  = new JLabel("Casas cálculo preço:");
    /**
     * Decimal places for exam prices. The selected string is saved as is, and loading selects by
     * the stored string, so only "1", "2" or "3" in par_casasprecoexame reselects an item.
     */
    private JComboBox comboCasasPreco               = new JComboBox(new String[] { "1", "2","3" });
    
    private JLabel labelManterRastreabilidade                  = new JLabel("Tempo de rastreabilidade:");
    /**
     * Each CampoCombo pairs a stored code with its label. Save writes the code to
     * par_manterrastreabilidade, and load scans the items for an equal code. A stored code that
     * matches no item leaves the current selection, which starts at the first item "SP".
     */
    private JComboBox comboManterRastreabilidade               = new JComboBox(new CampoCombo[] {
    		new CampoCombo("SP", "Sempre"),
    		new CampoCombo("1M", "1 mês"),
    		new CampoCombo("2M", "2 meses"),
    		new CampoCombo("6M", "6 meses"),
    		new CampoCombo("1A", "1 ano"),
    		new CampoCombo("2A", "2 anos"),
    		new CampoCombo("3A", "3 anos"),
    		new CampoCombo("4A", "4 anos"),
    		new CampoCombo("5A", "5 anos") });   
    
    private JLabel labelArredondaPreco              = new JLabel("Arredondamento:");
    /**
     * Price-rounding choices keyed 1 to 3. Save writes getCodigo() to par_tipoarredondamentopreco,
     * and carregaParametros loops over the items to reselect the one whose code equals the stored
     * integer.
     */
    private JComboBox comboArredondaPreco           = new JComboBox(new ObjetoComboArredonda[] {
                                                            new ObjetoComboArredonda(1,Tipos.tipoArredondamentoPreco(1)),
                                                            new ObjetoComboArredonda(2,Tipos.tipoArredondamentoPreco(2)),
                                                            new ObjetoComboArredonda(3,Tipos.tipoArredondamentoPreco(3))
                                                            });
    
    private JLabel jLabel1                          = new JLabel("Estado:"); // NOI18N
    private JLabel jLabel4                          = new JLabel("Modelo padrão:"); //NOI18N

    
    /**
     * State abbreviation list; the selected item goes straight into par_ufdefault and is
     * reselected by value on load.
     */
    private JComboBox comboEstado                   = new JComboBox(ConstantesGerais.ESTADOS);

    private JCheckBox checkUppercase                = new JCheckBox("Utilizar CAIXA ALTA nos campos");
    private JCheckBox checkBuscaCPF                 = new JCheckBox("Localizar paciente duplicado pelo CPF");
    private JCheckBox checkLocalizarPacienteDuplicado         = new JCheckBox("Localizar paciente duplicado pelo nome");
    private JCheckBox checkPermitirBuscarPacienteNomeRG     = new JCheckBox("Permitir pesquisar paciente por Nome/RG");

    private JCheckBox checkSexoVazioPacientes           = new JCheckBox("Apresentar sexo vazio no cadastro de pacientes");
    private JCheckBox checkMedicamento              = new JCheckBox("Não mostrar mensagens dos medicamentos na requisição");
    private JCheckBox checkFilialDigitacao          = new JCheckBox("Permitir selecionar filial na digitação");
    private JCheckBox checkContrassenha         	= new JCheckBox("Utilizar contrassenha na recepção para solicitar desconto");
    private JCheckBox checkOrdenarSetor        		= new JCheckBox("Ordenar exames pelo setor em visualização/impressão");
    private JCheckBox checkMalaDireta           	= new JCheckBox("Marcar mala-direta no cadastro do paciente");
     
    /**
     * Only a user click triggers this listener; setSelected calls made during loading do not fire
     * ActionListeners, so the warning appears only on manual ticking.
     */
    private JCheckBox checkWebArquivo = ComponenteFactory.novoJCheckBox("Criar arquivos para internet", new ActionListener() {@Override
		public void actionPerformed(ActionEvent e) { 
        	// The warning shows only when the box becomes ticked; unticking needs no confirmation.
        	if(checkWebArquivo.isSelected()) {
        		String msg =    "Esta opção ativa a criação de arquivos para exportação de requisições para web,\n"+
        						"caso esteja tentando ativar a exportação de requisições para internet,\n"+
				        		"acesse o menu Estações (Configuração/Estações) e ative a estação que será a responsável\n"+
			        			"pelo envio de requisições para web.\n"+
				        		"Deseja selecionar o item mesmo assim?";				
				        	// The tick stays only when the dialog returns 0 (the first option);
				        	// any other answer clears it again.
				        	checkWebArquivo.setSelected(Funcoes.mensagem(Geral.this,msg,4)==0);        	
        	}
        }
	});
    
    private JCheckBox checkLoginDuplicado         	= new JCheckBox("Avisar login duplicado");
    private JCheckBox checkColetor         			= new JCheckBox("Pedir coletor na Coleta de Materiais");
    private JCheckBox checkPesquisaCopia         	= new JCheckBox("Mostrar código da cópia entre requisições");
    private JCheckBox checkPerguntaSaida      		= new JCheckBox("Perguntar ao finalizar sistema");
    private JCheckBox checkRemarcarDataFatura      	= new JCheckBox("Remarcar a data de fatura ao desmarcar requisição sem pedido/guia");
    private JCheckBox checkRemarcarMaterialRecebido = new JCheckBox("Remarcar a data de fatura ao receber o material faltante do exame");
    private JCheckBox checkDataAnteriorUsandoColeta	= new JCheckBox("Utilizar data de coleta como data para resultado anterior");
    private JCheckBox checkTuboPrimario      		= new JCheckBox("Utilizar tubo primário");
    private JCheckBox checkCapacidadeTuboPrimario 	= new JCheckBox("Calcular a capacidade do tubo primário");
    private JCheckBox checkPendenciaColeta      	= new JCheckBox("Avisar quando paciente estiver com exames marcados como Falta Material em requisições anteriores");
    private JCheckBox checkAgrupaExameParcial       = new JCheckBox("Verificar situação de todos os exames na impressão parcial");
    private JCheckBox checkAnterioresCrescente      = new JCheckBox("Utilizar ordenação crescente nos resultados anteriores");
    private JCheckBox checkCapaSemMaterial          = new JCheckBox("Imprimir capa de coleta com material faltante");
    private JCheckBox checkAgruparSetorImpressao    = new JCheckBox("Verificar a situação de todos os exames do setor na impressão automática");
    private JCheckBox checkPerguntarRetificar    	= new JCheckBox("Perguntar se deseja retificar o laudo ao remover a conferência da digitação");
    
    private JCheckBox checkAvisarAniversarioPaciente	= new JCheckBox("Avisar aniversário do paciente na requisição");
    private JLabel labelAvisarAniversarioPaciente		= new JLabel("<html>[<u>Configurar frase</u>]</html>");
    /**
     * Wraps the birthday check box and its clickable label in one row. This is why listaOpcoes
     * holds a panel here and the layout loop gives it a fixed 550-pixel width.
     */
    private JPanel panelAvisarAniversarioPaciente=ComponenteFactory.novoJPanelFlowLayout(0,0,0, new Component[]{checkAvisarAniversarioPaciente,new JLabel("  "),labelAvisarAniversarioPaciente});
    
    
    private JCheckBox checkPerguntarDesmarcarLancado  = ComponenteFactory.novoJCheckBox("Solicitar confirmação ao Desmarcar Lançado", '\0', null, "Solicita uma confirmação ao remover o resultado do exame já digitado");
    private JCheckBox checkPerguntarManterResultadoDigitado  = ComponenteFactory.novoJCheckBox("Perguntar para manter o resultado na troca de exame da digitação/conferência", '\0', null, "<html>Pergunta se o usuário deseja manter o resultado já dgitado<br>na troca de exames na digitação ou conferência quando<br>selecionar para <b>trocar o exame</b></htlm>");
    
    private JCheckBox checkPesquisarAnterioresAutoCopiaPaciente 	= new JCheckBox("Pesquisar resultados anteriores em filiais de auto-cópia de pacientes");
    private JCheckBox checkMostrarMetodoRequisicao 	= new JCheckBox("Permitir selecionar o método do exame na requisição (somente Alimentos)");
    private JCheckBox checkAgruparGuiasInterface    = new JCheckBox("Agrupar etiquetas/interfaceamento para multiguias");
    private JCheckBox checkAgruparEtiquetasPorQuantidade = new JCheckBox("Agrupar etiquetas por quantidade");
    private JCheckBox checkApresentarTelaErroParada = new JCheckBox("Apresentar tela de erro de parada");
    private JCheckBox checkPrecoMetodologia 		= new JCheckBox("Utilizar preço por metodologia");
    private JCheckBox checkPesquisaFornecedor		= new JCheckBox("Preencher pesquisa de fornecedor ao finalizar a nota fiscal de entrada");
    private JCheckBox checkGerarPreviaFaturamento	= new JCheckBox("Gerar prévias para faturamentos");
    private JCheckBox checkUtililzarMetodologiaResultadosAnteriores = new JCheckBox("Utilizar metodologia ao buscar resultados anteriores");
	private JCheckBox checkSolicitarAnaliseCriticaMovimentarMateriaisEstoque = new JCheckBox("Solicitar análise crítica ao corrigir estoque de materiais");
	private JCheckBox checkAgruparImpressãoMapaMultiguia= new JCheckBox("Agrupar impressão de mapa para multiguias");
	private JCheckBox checkEtiquetaTriagemTuboTriado = new JCheckBox("Considerar impressão de etiqueta na Triagem como tubo triado");
	private JCheckBox checkTermoConsentimento = new JCheckBox("Agrupar impressão do termo de consentimento para multiguias");
	private JCheckBox checkImprimirMapaPorMetodo= new JCheckBox("Imprimir mapa por método");
    private JCheckBox checkAvisarTermoConsentimento = new JCheckBox("Avisar se o termo de consentimento do paciente já foi impresso");
	private JCheckBox checkOcultarExamesApenasFaturamento 			= new JCheckBox("Ocultar a impressão de exames marcados como \"Apenas Faturamento\" em documentos destinados a Pacientes.");

	
	/**
	 * Checkbox responsavel pela definicao da atualizacao dos cadastros do paciente apos a quantidade de dias informada
	 */
	private JCheckBox checkAtualizarCadastroPacienteDias  	= ComponenteFactory.novoJCheckBox("Atualizar cadastros do paciente após", new ActionListener() {@Override
    public void actionPerformed(ActionEvent e) {
		textQtdeDiasAtualizaPaciente.setEnabled(checkAtualizarCadastroPacienteDias.isSelected());
		textQtdeDiasAtualizaPaciente.setEditable(checkAtualizarCadastroPacienteDias.isSelected());
	}});

    private JCheckBox checkConferencia      		= new JCheckBox("Conferência obrigatória para impressão/visualização de exames");
    private JCheckBox checkObrigaDosagem      		= new JCheckBox("Não permitir adição de medicamento sem dose e hora da úlima dosagem");
    private JCheckBox checkObrigaSituacaoRequisicao = new JCheckBox("Considerar campo Situação obrigatório na Requisição");
    private JCheckBox checkObrigaDadosChequeCaixa   = new JCheckBox("Considerar dados do cheque obrigatórios no Caixa da Requisição");
    private JCheckBox checkExigirPaiMaeMenor    	= new JCheckBox("Exigir nome do pai, mãe ou responsável quando paciente menor de idade");
    private JCheckBox checkExigirResponsavel    	= new JCheckBox("Exigir responsável quando paciente incapacitado");
    private JCheckBox checkExigirEmailMenor         = new JCheckBox("Exigir e-mail quando paciente menor de idade");
    private JCheckBox checkExigirEmailPaciente      = new JCheckBox("Exigir e-mail no cadastro de paciente");
    private JCheckBox checkPerguntarMotivo      	= new JCheckBox("Perguntar motivo ao excluir registro");
    private JCheckBox checkExigirCPFCNPJ      		= new JCheckBox("Exigir CPF/CNPJ no cadastro de pacientes/clientes/convênios");
    private JCheckBox checkExigirEndereco      		= new JCheckBox("Exigir endereço no cadastro de pacientes/clientes/convênios");
    private JCheckBox checkExigirBairro      		= new JCheckBox("Exigir bairro no cadastro de pacientes/clientes");
    private JCheckBox checkExigirCEP      			= new JCheckBox("Exigir CEP no cadastro de pacientes/clientes/convênios");
    private JCheckBox checkExigirCidade      		= new JCheckBox("Exigir cidade no cadastro de pacientes/clientes");
    private JCheckBox checkExigirTelefone      		= new JCheckBox("Exigir telefone no cadastro de pacientes/clientes/convênios");
    private JCheckBox checkExigirDadosPagadorDmed   = new JCheckBox("Exigir dados do pagador para Dmed");
    private JCheckBox checkProibirPoliticaDesconto  = new JCheckBox("Exigir contrassenha/login para usuários não cadastrados em políticas de desconto");
    /**
     * Ticking this box checks that at least one change reason exists for the default branch before
     * allowing the requirement.
     */
    private JCheckBox checkExigirMotivoAlteracao = ComponenteFactory.novoJCheckBox("Exigir motivo de alteração ao modificar uma requisição", new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (checkExigirMotivoAlteracao.isSelected()) {
					// Variaveis.filialPadrao is parsed as an int, so a non-numeric branch code
					// ends in the generic catch below rather than in the empty-registry branch.
					if (!new MotivoAlteracaoService().possuiRegistros(Integer.parseInt(Variaveis.filialPadrao))) {
						// With no reasons registered, the tick is reverted at once so the
						// requirement can never be saved without a reason to pick.
						checkExigirMotivoAlteracao.setSelected(false);
						Funcoes.mensagem(Laboratorio.getInstancia(), "Não há motivos de alteração cadastrados.", 2);
					}
				}
			} catch (Exception ex) {
				// On any failure the message is shown, but the box keeps whatever state the user's
				// click gave it.
				Funcoes.mensagem(Laboratorio.getInstancia(), "Erro ao buscar motivos de alteração cadastrados.", 1);
			}
		}
	});
	private JCheckBox checkExigirIndicacaoPaciente  	= new JCheckBox("Exigir indicação no cadastro de paciente");
	private JCheckBox checkExigirEmpresaPaciente  		= new JCheckBox("Exigir empresa no cadastro de paciente");
	private JCheckBox checkExigirDataNascimentoPaciente = new JCheckBox("Exigir data de nascimento no cadastro de paciente");
	private JCheckBox checkExigirConferenciaTransferencia  		= new JCheckBox("Exigir conferência de transferência no estoque");
	private JCheckBox checkExigirRegistroGeral  		= new JCheckBox("Exigir registro geral (RG)");
	private JCheckBox checkExigirAberturaFechamentoLote  		= new JCheckBox("Exigir abertura e fechamento de lotes de material");
	/**
	 * Not part of listaOpcoes; jbInit adds it to the Opções tab only when
	 * Variaveis.tipoFilialPadrao is "A". Salvar still writes its state to
	 * par_dataentregarecebimento in every case.
	 */
	private JCheckBox checkCalcularPrevisaoPorRecebimento = new JCheckBox("Calcular data de previsão de entrega da requisição a partir da data de recebimento da amostra");

    // JScrollPane das abas
    private JScrollPane scrollPadroes = null;
    /**
     * Scroll panes wrapping the tab panels, assigned when the tabs are created in jbInit.
     */
    private JScrollPane scrollOpcoes = null;
    private JScrollPane scrollExigencias = null;
    private JScrollPane scrolIntegracoes = null;
    
    /**
     * Defines the rows of the Opções tab, top to bottom, in array order. A new option needs an
     * entry here plus a save line in the Salvar listener and a load line in carregaParametros, or
     * it is shown but never persisted.
     */
    private Component[] listaOpcoes = {checkUppercase,checkTuboPrimario,checkCapacidadeTuboPrimario,checkBuscaCPF,
    		checkLocalizarPacienteDuplicado,checkPermitirBuscarPacienteNomeRG,checkSexoVazioPacientes,checkMedicamento,
            checkFilialDigitacao,checkContrassenha,checkOrdenarSetor,checkMalaDireta,checkWebArquivo,checkLoginDuplicado,
            checkColetor,checkPesquisaCopia,checkPerguntaSaida,checkRemarcarDataFatura,checkRemarcarMaterialRecebido,
            checkDataAnteriorUsandoColeta,checkPendenciaColeta,checkAgrupaExameParcial,checkAnterioresCrescente,
            checkCapaSemMaterial,checkAgruparSetorImpressao,panelAvisarAniversarioPaciente,checkPerguntarDesmarcarLancado,
            checkPesquisarAnterioresAutoCopiaPaciente,checkMostrarMetodoRequisicao,checkAgruparGuiasInterface,
            checkApresentarTelaErroParada,checkPrecoMetodologia,checkPesquisaFornecedor,checkGerarPreviaFaturamento,
            checkUtililzarMetodologiaResultadosAnteriores,checkSolicitarAnaliseCriticaMovimentarMateriaisEstoque,
            checkAgruparEtiquetasPorQuantidade,checkAgruparImpressãoMapaMultiguia,checkEtiquetaTriagemTuboTriado,
            checkTermoConsentimento,checkImprimirMapaPorMetodo,checkAvisarTermoConsentimento,checkOcultarExamesApenasFaturamento,checkAtualizarCadastroPacienteDias};
    
    /**
     * Row order of the Exigências tab, laid out by the second GridBag loop in jbInit. Saving and
     * loading of each box is done field by field elsewhere, so membership here affects display
     * only.
     */
    private Component[] listaExigencias = {checkExigirPaiMaeMenor,checkExigirResponsavel,checkExigirEmailMenor,checkExigirEmailPaciente,checkExigirIndicacaoPaciente,
            checkExigirEmpresaPaciente,checkExigirDataNascimentoPaciente,checkObrigaDadosChequeCaixa,checkPerguntarMotivo,
            checkObrigaSituacaoRequisicao,checkObrigaDosagem,checkConferencia,checkExigirCPFCNPJ,checkExigirEndereco,
            checkExigirBairro,checkExigirCEP,checkExigirCidade,checkExigirTelefone,checkExigirDadosPagadorDmed,checkProibirPoliticaDesconto,
            checkExigirMotivoAlteracao,checkPerguntarRetificar,checkPerguntarManterResultadoDigitado,checkExigirConferenciaTransferencia,
            checkExigirRegistroGeral,checkExigirAberturaFechamentoLote};
    
    /**
     * Uses a null layout: every child is placed with setBounds in jbInit. The preferred height of
     * 660 set there must grow if rows are added below the last one at y = 612, or the scroll pane
     * will not reach them.
     */
    JPanel panelPadroes = new JPanel(null);
    JPanel panelOpcoes = new JPanel(new GridBagLayout());
    JPanel panelExigencias = new JPanel(new GridBagLayout());
    JPanel panelIntegracoes = new JPanel(new GridBagLayout());

    /**
     * Layout code typed or picked through buscaModelo. Its focus-lost listener fills
     * txtDescModelo, and validaCampos refuses an empty code.
     */
    TTextField txtCodModelo = new TTextField(5,1);


    JButton bBuscaModelo = new JButton();

    /**
     * Read-only description that doubles as a lookup result. The literal "Não cadastrado" written
     * by the focus listener is what validaCampos tests to reject an unknown model.
     */
    JTextField txtDescModelo = new JTextField();

    JLabel jLabel2 = new JLabel("Cidade padrão:");

    /**
     * City code. Its focus-lost lookup writes "name (UF)" into txtDescCidade, or the "Não
     * cadastrado" marker that validaCampos rejects.
     */
    TTextField txtCodCidade = new TTextField(5, 1);

    JButton bBuscaCidade = new JButton();

    JTextField txtDescCidade = new JTextField();

    /**
     * Plain JTextField, so any text can be typed. The focus listener passes it through
     * codigoNumerico before building SQL, and validaCampos requires it to be filled and found.
     */
    JTextField txtCodContaCaixa = new JTextField();

    JButton bBuscaContaCaixa = new JButton();

    JTextField txtDescContaCaixa = new JTextField();

    JLabel labelContaCaixa = new JLabel("Conta caixa padrão:");

    JLabel lblSequencia = new JLabel("Sequência impressão:");

    /**
     * The selected index, not the text, is saved in par_seqimpressora and restored with
     * setSelectedIndex. Reordering or inserting entries would change the meaning of stored values.
     */
    JComboBox comboSequencia = new JComboBox(new String[]{"Prioridade-Destino-Estação", "Destino-Prioridade_Estação",
                "Prioridade-Estação", "Destino-Estação", "Estação"});

    JLabel labelQtdeExames = new JLabel("Qtde exames CC:");

    JLabel labelColunasRodape = new JLabel("Colunas rodapé CC:");

    TTextField txtQtdeExames = new TTextField(3, 1);

    TTextField txtColunasRodape = new TTextField(3, 1);

    JLabel lblInterface = new JLabel("Exportar interface:");

    /**
     * Saved and restored by index in par_exportarinterface, so entry order is part of the stored
     * format.
     */
    JComboBox comboInterface = new JComboBox(new String[]{"Requisição",
                "Etiqueta de coleta", "Etiqueta de triagem"});

    JLabel lblAgruparInterface = new JLabel("Agrupar:");

    /**
     * Index-based like comboInterface, stored in par_agruparinterface.
     */
    JComboBox comboAgruparInterface = new JComboBox(new String[]{
                "Etiqueta de coleta", "Etiqueta de triagem"});

    JLabel labelRetrocessoColeta = new JLabel("Retrocesso coleta:");

    TTextField txtRetrocessoColeta = new TTextField(5, 1);

    JLabel labelDiasRetrocesso = new JLabel("dias");

    JLabel labelMascaraFone = new JLabel("Máscara telefone:");

    /**
     * Made editable in jbInit, so the saved par_mascarafone may be a custom mask typed by the user
     * rather than one of these entries.
     */
    JComboBox comboMascaraFone = new JComboBox(new String[]{"(##)*####-###*",
                "(##) *####-###*", "## *####-###*", "## *####.###*",
                "(##)####-####", "(##) ####-####", "## ####-####",
                "## ####.####"});

    JLabel labelFontePadrao = new JLabel("Fonte padrão:");

    /**
     * Lists every font family installed on this machine. The renderer set in jbInit draws each
     * name in its own font, and the chosen name is saved as text.
     */
    JComboBox comboFontePadrao = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

    JLabel labelPerguntarValorEstoque = new JLabel("Cálculo de estoque: ");

    /**
     * Save writes only the first character of the displayed description, and load maps the stored
     * code back through Tipos.tipoParametroCalculoEstoque. The round trip therefore holds only
     * while each description starts with its own code letter.
     */
    JComboBox comboPerguntarValorEstoque = new JComboBox(new String[]{
                Tipos.tipoParametroCalculoEstoque("N"),
                Tipos.tipoParametroCalculoEstoque("C"),
                Tipos.tipoParametroCalculoEstoque("P"),
                Tipos.tipoParametroCalculoEstoque("U")
            });

    JLabel labelAutorizaCompra = new JLabel("Autoriza compra:");

    /**
     * Save does not read a character from the text: it compares the selected description with
     * Tipos.tipoAutorizacaoCompra for P, F and E and falls back to "N".
     */
    JComboBox comboAutorizaCompra = new JComboBox(new String[]{
                Tipos.tipoAutorizacaoCompra("N"),
                Tipos.tipoAutorizacaoCompra("P"),
                Tipos.tipoAutorizacaoCompra("F"),
                Tipos.tipoAutorizacaoCompra("E")
            });

    JLabel labelMascaraPlanoConta = new JLabel("Máscara plano de conta:");

    TTextField textMascaraPlano = new TTextField(20);

    JLabel labelMascaraCentroCusto = new JLabel("Centro de custo:");

    TTextField textMascaraCentroCusto = new TTextField(20);

    JLabel labelValidadeOrcamento = new JLabel("Validade do orçamento:");

    JLabel labelDiasValidadeOrcamento = new JLabel("dias");

    TTextField textValidadeOrcamento = new TTextField(3, 1);

    JLabel labelDiasAtualizaPaciente = new JLabel("dias");

    JLabel labelMaxDiasAgendamento = new JLabel("Qtde máx. dias (Agenda):");

    JLabel labelDiasAgendamento = new JLabel("dias");

    TTextField textMaxDiasAgendamento = new TTextField(3, 1);

    JLabel labelMovimentarEstoque = new JLabel("Movimentar estoque:");

    /**
     * Holds the C and N descriptions. Save maps the selection back by comparing against
     * Tipos.tipoMovimentarEstoque, with "C" as the fallback.
     */
    JComboBox comboMovimentarEstoque = new JComboBox(new String[]{
                Tipos.tipoMovimentarEstoque("C"), Tipos.tipoMovimentarEstoque("N")
            });


    JLabel labelPendenciaPaciente = new JLabel("Mensagem pendência:");

    /**
     * Items are ordered by codes 0, 2, 1, 3, but the index is what gets saved and restored. For
     * example, picking the second entry, the one built from code 2, stores 1 in
     * par_pendenciapaciente.
     */
    private JComboBox comboPendenciaPaciente = new JComboBox(new String[]{
                Tipos.tipoPendenciaPaciente(0),
                Tipos.tipoPendenciaPaciente(2),
                Tipos.tipoPendenciaPaciente(1),
                Tipos.tipoPendenciaPaciente(3)});


    /**
     * Digit widths for branch, request and tube codes. Save joins them as three zero-padded parts,
     * for example 2, 8 and 2 become "002;008;002", and carregaParametros splits that string back.
     */
    TTextField textDigitosFilial = new TTextField(3, 1);

    TTextField textDigitosRequisicao = new TTextField(3, 1);

    TTextField textDigitosTubo = new TTextField(3, 1);

    /**
     * The label's mnemonic 'g' moves focus to the branch digit field, the first of the three.
     */
    JLabel labelDigitos = ComponenteFactory.novoJLabel("Dígitos (fil/req/tubo):", 'g', null, textDigitosFilial);

    /**
     * The first letter of the selected text decides behaviour elsewhere: F or W shows the IP list
     * and makes Salvar store it, and F also makes validaCampos require and probe the IPs.
     */
    JComboBox comboIntegracao = new JComboBox(new String[]{Tipos.tipoIntegracao("N"), Tipos.tipoIntegracao("M"), Tipos.tipoIntegracao("F"), Tipos.tipoIntegracao("W")});

    JLabel labelIntegracao = new JLabel("Integração:");

    JLabel labelIpIntegracao = new JLabel("Ip:");

    /**
     * IP entries of the integration servers, replaced wholesale by the JanelaIPIntegracao dialog.
     * On save they are joined with ";" and cut to 100 characters.
     */
    DefaultListModel modeloListIpIntegracao = new DefaultListModel();

    JList listaIpIntegracao = new JList(modeloListIpIntegracao);

    JScrollPane scrollListIPIntegracao = new JScrollPane(listaIpIntegracao);

    /**
     * Opens the IP editor dialog; the listener installed in jbInit rebuilds modeloListIpIntegracao
     * from the dialog's result.
     */
    JButton buttonServidoresIntegracaoOffline = new JButton("...");


    JLabel labelTipoAcesso = new JLabel("Tipo acesso:");

    /**
     * Save keeps only the first character of the selected description in par_tipoacesso; load
     * converts the code back with Tipos.tipoControleAcesso.
     */
    JComboBox comboTipoAcesso = new JComboBox(new String[]{
                Tipos.tipoControleAcesso("T"), Tipos.tipoControleAcesso("U")
            });

    JLabel labelTipoSoroteca = new JLabel("Etiqueta soroteca:");

    /**
     * Same first-character round trip as comboTipoAcesso, through par_tiposoroteca and
     * Tipos.tipoEtiquetaSoroteca.
     */
    JComboBox comboTipoSoroteca = new JComboBox(new String[]{
                Tipos.tipoEtiquetaSoroteca("C"), Tipos.tipoEtiquetaSoroteca("T")
            });

    JLabel labelOrdemComprovante = new JLabel("Ordem comprovante:");

    /**
     * Stored as the first character of the description via subSequence(0, 1), and reselected
     * through Tipos.tipoOrdemExamesComprovante on load.
     */
    private JComboBox comboOrdenarComprovante = new JComboBox(new String[]{
                Tipos.tipoOrdemExamesComprovante("C"),
                Tipos.tipoOrdemExamesComprovante("A"),
                Tipos.tipoOrdemExamesComprovante("P")});

    JLabel labelExportacaoInterface = new JLabel("Exportação interface:");

    /**
     * Saved through an explicit comparison that yields N, T or the fallback P. Choosing the N
     * description also makes Salvar ask for confirmation before anything is written.
     */
    private JComboBox comboExportacaoInterface = new JComboBox(new String[]{
                Tipos.tipoExportacaoInterface("N"),
                Tipos.tipoExportacaoInterface("P"),
                Tipos.tipoExportacaoInterface("T")});


    private JLabel labelIpWsNfse = new JLabel("IP Webservice NFSe:");

    /**
     * NFS-e web service address. validaCampos warns if this or the port is empty while electronic
     * invoices already exist.
     */
    private TTextField textIpWsNfse = new TTextField(15, 3);

    private JLabel labelPortaWsNfse = new JLabel("Porta:");

    private TTextField textPortaWsNfse = new TTextField(5, 1);


    private JLabel labelCasasImposto = new JLabel("Casas cálculo imposto:");

    /**
     * Decimal places for invoice tax, stored as the selected string in par_casasimpostonota.
     */
    private JComboBox comboCasasImposto = new JComboBox(new String[]{"1", "2", "3"});

    private JLabel labelArredondamentoImposto = new JLabel("Arredondamento imposto:");

    /**
     * Tax rounding choices keyed 1 to 3, saved and matched by code like comboArredondaPreco.
     */
    private JComboBox comboArredondamentoImposto = new JComboBox(new ObjetoComboArredonda[]{
                new ObjetoComboArredonda(1, Tipos.tipoArredondamentoPreco(1)),
                new ObjetoComboArredonda(2, Tipos.tipoArredondamentoPreco(2)),
                new ObjetoComboArredonda(3, Tipos.tipoArredondamentoPreco(3))
            });


    private JLabel labelIdadeCPF = new JLabel("Idade mínima CPF:");

    /**
     * Saved as typed only when Funcoes.isNumeric accepts it, otherwise 0; loaded with rs.getInt,
     * so a null column shows "0".
     */
    private TTextField textIdadeCPF = new TTextField(3, 1);

    private JLabel labelAnosIdadeCPF = new JLabel("anos");


    /**
     * Opens filtraFiliaisPermitidas through this panel's actionPerformed.
     */
    private JButton buttonPermiteCadastroFilial = ComponenteFactory.novoJButton("Permitir Filiais", this);


    /**
     * Shows the invoice-model popup instead of acting directly; the popup items do the editing.
     */
    private JButton buttonModeloFatura = ComponenteFactory.novoJButton("Modelo fatura", this);

    private JButton buttonModeloResumo = ComponenteFactory.novoJButton("Modelo resumo", this);

    /**
     * Opens ConfiguraBandeirasCartoes on the in-memory bandeiras array; only a saved dialog
     * replaces it.
     */
    private JButton buttonBandeirasCartao = ComponenteFactory.novoJButton("Bandeiras de cartões", this);

    /**
     * Opens ConfiguraIndicacoesPaciente on the indicacoes list; the database is touched only when
     * Salvar runs.
     */
    private JButton buttonIndicacoesPaciente = ComponenteFactory.novoJButton("Indicações de paciente", this);


    private JLabel labelIntegracaoHospital = new JLabel("Sistema Hospitalar:");

    private JLabel labelEventoGeradorIntegracaoSigh = new JLabel("Evento Gerador:");

    private JLabel labelFiliaisIntegrarSigh = new JLabel("Filiais para integrar:");

    /**
     * Offers every ProtocoloIntegracaoHospital constant. Its item listener re-evaluates
     * controlaEventoGeradorSigh, which enables the three SIGH controls only for SIGH.
     */
    private JComboBox comboIntegracaoHospital = new JComboBox(ProtocoloIntegracaoHospital.values());

    /**
     * Two events keyed M and R. Load selects by case-insensitive code and uses "M" when the column
     * is null or empty.
     */
    private JComboBox comboEventoGeradorIntegracaoSigh = new JComboBox(new ObjetoEventoGeradorSigh[]{
                new ObjetoEventoGeradorSigh("M", Tipos.tipoEventoGeradorIntegracaoHospital("M")),
                new ObjetoEventoGeradorSigh("R", Tipos.tipoEventoGeradorIntegracaoHospital("R"))
            });

    /**
     * Branch picker whose selected codes are written inside the <filiais> tag of
     * par_filiaisintegracaohospital by getFiliaisIntegracaoHospital.
     */
    private CheckItemFiltro itemFiliaisIntegrarSigh = new CheckItemFiltro("Filiais", "Filtrar", "Pesquisando filiais", "true");


    private JLabel labelFilialPadraoSigh = new JLabel("Filial padrão:");

    /**
     * Filled once by carregaFiliaisFilialPadraoSigh with DadosFilial items. Its selection becomes
     * the <padrao> tag of par_filiaisintegracaohospital.
     */
    private JComboBox comboFilialPadraoSigh = new JComboBox();


    private JLabel labelIntegracaoIDSSaude = new JLabel("Integração com IDS Saúde:");

    /**
     * Its click is handled by the dedicated listener added in jbInit, which calls
     * configurarPadroesIDSSaude.
     */
    private JButton buttonIntegracaoIDSSaude = ComponenteFactory.novoJButton("Configurar", this);


    private JLabel labelValidadeSenhaUsuario = new JLabel("Alterar senha de usuários: ");

    /**
     * Password validity period in days, stored in par_prazovalidadesenha with "0" for empty and
     * shown as "0" when the column is empty.
     */
    private TTextField textValidadeSenhaUsuario = new TTextField(3, 1);

    private JLabel labelDias = new JLabel("dias");

    private JLabel labelQtdeMinimaCaracter = new JLabel("Qtde mín. caracteres: ");

    /**
     * Minimum password length, saved in par_qtdecaracteressenha with the same "0" default for
     * empty text.
     */
    private TTextField textQtdeMinimaCaracter = new TTextField(3, 1);

    private JLabel labelValidarSenhasRepitidas = new JLabel("Validar senhas repetidas: ");

    /**
     * Number of earlier passwords checked for reuse, stored in par_qtdesenhaanterior, "0" when
     * empty.
     */
    private TTextField textValidarSenhasRepitidas = new TTextField(1, 1);

    private JLabel labelMaximoFiltroAvancado = new JLabel("Número máximo de itens no filtro avançado: ");

    /**
     * Cap on items in the advanced filter. Both save and load use 300 when it is empty.
     */
    private TTextField textMaximoFiltroAvancado = new TTextField(99999, 1);


    JPanel panelAutoCopia = new JPanel(new GridBagLayout());

    JLabel labelCadastro = ComponenteFactory.novoJLabel("Cadastro", null);


    /**
     * Holds the Tabela objects shown in the auto-copy list. preencheDadosAutoCopia refills it in
     * tabelas order on every load.
     */
    DefaultListModel modeloTabelaCopia = new DefaultListModel();

    JList listTabelaCopia = new JList(modeloTabelaCopia);


    JPanel panelFiliais = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Filiais"));

    JPanel panelSelecao = ComponenteFactory.novoJPanel(new BorderLayout(), new TitledBorder("Seleção"));


    /**
     * The two models show the selected Tabela: modeloFiliais holds branches it does not copy to,
     * modeloSelecao the ones it does. moveFilial keeps the Tabela itself in sync as items move.
     */
    DefaultListModel modeloFiliais = new DefaultListModel();

    DefaultListModel modeloSelecao = new DefaultListModel();

    /**
     * Lists for the two auto-copy columns, built by ComponenteFactory over modeloFiliais and
     * modeloSelecao and wrapped in scroll panes by montaAutoCopia.
     */
    JList listFiliais = ComponenteFactory.novoJList(modeloFiliais, null, null, null);

    JList listSelecao = ComponenteFactory.novoJList(modeloSelecao, null, null, null);


    /**
     * Arrow buttons between the lists: > and < move the selected branch, >> and << move all of
     * them, for the current table only.
     */
    JButton buttonMarcar = ComponenteFactory.novoJButton(">", this, null, new Dimension(40, 20));

    JButton buttonDesmarcar = ComponenteFactory.novoJButton("<", this, null, new Dimension(40, 20));


    JButton buttonMarcarTodos = ComponenteFactory.novoJButton(">>", this, null, new Dimension(40, 20));

    JButton buttonDesmarcarTodos = ComponenteFactory.novoJButton("<<", this, null, new Dimension(40, 20));


    /**
     * Every branch from filiais_postocoleta, reloaded by preencheDadosAutoCopia. Stored codes are
     * resolved against this list, so codes of branches missing from it are dropped.
     */
    ArrayList<DadosFilial> filiaisDisponiveis = new ArrayList();


    /**
     * Unlike the arrow buttons, these act on every Tabela at once, not only the selected one.
     */
    JButton buttonEnviarTodos = ComponenteFactory.novoJButton("Selecionar todos >>", this);

    JButton buttonRemoverTodos = ComponenteFactory.novoJButton("<< Remover todos", this);


    /**
     * XML of the IDS Saúde settings. It stays null until loaded or configured, and Salvar writes
     * par_integracaoids only when it is non-empty.
     */
    private String xmlIntegracaoIDS = null;


    /**
     * True while the splash thread reported through threadIniciada is running. controlaCampos
     * disables the panels and the three buttons while it is set.
     */
    private boolean isCarregando = false;


    /**
     * These columns have no control on this screen. They are read in carregaParametros and written
     * back unchanged, because Salvar deletes the parametros row before inserting; without this
     * they would be lost on every save.
     */
    String codigoCliente = "";

    String estacoes = "";

    String copiarCliente = "";

    String chaveCriptografia = "";


    /**
     * Each Tabela links a parametros column to the label shown in the Auto-cópia list. Each column
     * stores "<filiais>code,code</filiais>", and array order is both display order and the order
     * in which Salvar adds the columns.
     */
    Tabela[] tabelas = {
        new Tabela("par_copiaacaonaoconformidade", "Ações de Não Conformidade"),
        new Tabela("par_copiaagencia", "Agências"),
        new Tabela("par_copiaagrupafatura", "Agrupamentos de Exames/Faturamento"),
        new Tabela("par_copiaagruparequisicao", "Agrupamentos de Exames/Requisições"),
        new Tabela("par_copiaagrupasituacao", "Agrupamentos de Exames/Situações"),
        new Tabela("par_copiaala", "Alas"),
        new Tabela("par_copiabairro", "Bairros"),
        new Tabela("par_copiabanco", "Bancos"),
        new Tabela("par_copiabanhomaria", "Banhos-Maria"),
        new Tabela("par_copiacategoriaprodutoalimentos", "Categoria de Produtos Alimentos"),
        new Tabela("par_copiacelulaestoque", "Células de Estoque"),
        new Tabela("par_copiacentrocusto", "Centros de Custo"),
        new Tabela("par_copiacidade", "Cidades"),
        new Tabela("par_copiacoleta", "Coletas"),
        new Tabela("par_copiacontas", "Contas Correntes"),
        new Tabela("par_copiaconvenio", "Convênios"),
        new Tabela("par_copiadestino", "Destinos"),
        new Tabela("par_copiaembalagemproduto", "Embalagens Recebidas"),
        new Tabela("par_copiaespecialidade", "Especialidades"),
        new Tabela("par_copiaespecie", "Espécies"),
        new Tabela("par_copiaestante", "Estantes"),
        new Tabela("par_copiaexame", "Exames"),
        new Tabela("par_copiaferiado", "Feriados"),
        new Tabela("par_copiaformapagto", "Formas de Pagamento"),
        new Tabela("par_copiaentidade", "Fornecedores/Funcionários/Coletadores/Representantes"),
        new Tabela("par_copiageladeira", "Geladeiras"),
        new Tabela("par_copiagrupo", "Grupos"),
        new Tabela("par_copiahistorico", "Históricos"),
        new Tabela("par_copiahistoricopadrao", "Históricos Padrão"),
        new Tabela("par_copiaidentificadorlamina", "Identificadores de lâmina"),
        new Tabela("par_copiainterface", "Interfaces"),
        new Tabela("par_copialabexterno", "Laboratórios Externos"),
        new Tabela("par_copiamaterial", "Materiais"),
        new Tabela("par_copiamaterialcoleta", "Materiais Coletados"),
        new Tabela("par_copiamedicamento", "Medicamentos"),
        new Tabela("par_copiamedico", "Médicos"),
        new Tabela("par_copiametodologia", "Metodologias"),
        new Tabela("par_copialayout", "Modelos"),
        new Tabela("par_copiamotivoalteracao", "Motivos de Alteração"),
        new Tabela("par_copiamotivoscancelamentos", "Motivos de Cancelamento"),
        new Tabela("par_copiamotivocontato", "Motivos de Contato"),
        new Tabela("par_copiamotivorecoleta", "Motivos de Recoleta"),
        new Tabela("par_copiaorigemplanocusto", "Origens"),
        new Tabela("par_copiaorigemnaoconformidade", "Origem de Não Conformidade"),
        new Tabela("par_copiapaciente", "Pacientes"),
        new Tabela("par_copiapais", "Países"),
        new Tabela("par_copiaplanoconta", "Planos de Contas"),
        new Tabela("par_copiaprazo", "Prazos de Entrega"),
        new Tabela("par_copiaprincipioativo", "Princípios Ativos"),
        new Tabela("par_copiaprioridade", "Prioridades"),
        new Tabela("par_copiaprocedencianaoconform", "Procedências de Não Conformidade"),
        new Tabela("par_copiaprodutoalimentos", "Produto de Alimentos"),
        new Tabela("par_copiarecipiente", "Recipientes"),
        new Tabela("par_copiarota", "Rotas"),
        new Tabela("par_copiasalaatendimento", "Salas de Atendimento"),
        new Tabela("par_copiaseries", "Séries"),
        new Tabela("par_copiaservico", "Serviços"),
        new Tabela("par_copiasetor", "Setores"),
        new Tabela("par_copiasituacao", "Situações"),
        new Tabela("par_copiatabelapreco", "Tabelas de Preço"),
        new Tabela("par_copiataxa", "Taxas"),
        new Tabela("par_copiatermoconsentimento", "Termo de Consentimento"),
        new Tabela("par_copiatipomaterial", "Tipos de Material"),
        new Tabela("par_copiatipomaterialcoleta", "Tipos de Material de Coleta"),
        new Tabela("par_copiatiponaoconformidade", "Tipo Não Conformidade"),
        new Tabela("par_copiaunidademedida", "Unidades de Medida"),
        new Tabela("par_copiaunidadesaude", "Unidades de Saúde")
    };


    /**
     * Card brands loaded in jbInit from FinanceiroUtil.getCartoesCredito, replaced by the
     * configuration dialog, and serialised with FinanceiroUtil.montaXMLBandeiras into
     * par_bandeiracartao.
     */
    private BandeirasCartoes[] bandeiras = null;

    /**
     * Birthday message edited through the label's input dialog and stored via StringUtil.textoDB
     * in par_mensagemaniversario.
     */
    private String mensagemAniversarioPaciente = "";


    /**
     * Each entry is {code, description, excluded flag}. Rows read from the database carry "" as
     * the flag, and Salvar treats a flag equal to "true" as a deletion mark.
     */
    private ArrayList<String[]> indicacoes = null;

    /**
     * XML holding a comma list of allowed branch codes under the
     * PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO tag, maintained by filtraFiliaisPermitidas and saved
     * in par_filiaisintegracao.
     */
    private String filiaisIntegracao = null;


    /**
     * Positions inside each indicacoes entry; the save loop in Salvar indexes the same positions
     * with the literals 0, 1 and 2.
     */
    private final int INDICACAO_CODIGO = 0;

    private final int INDICACAO_DESCRICAO = 1;

    private final int INDICACAO_EXCLUIDO = 2;

    private final int PORTA = 4446;


    /**
     * jbInit does all construction and schedules the first load. Any exception is reported through
     * ErrorLogger with no parent window, leaving a partly built panel.
     */
    public Geral() {
        try {
            jbInit();
        } catch (Exception ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "Geral (199)");
        }
    }


    /**
     * Returns the largest recipientes.rec_codigo as text, or the current tube-digit text when the
     * query yields nothing. validaCampos compares its length with the digit count, for example a
     * maximum of 1234 has length 4 and fails with 3 digits.
     */
    public String maxValorTubo() {
        Statement st = Conexao.getStatement();
        String retorno = textDigitosTubo.getText();
        if (st != null) {
            try {
                // On an SQL error the message is shown and controlaCampos refreshes the enabled
                // state; the field text is still returned.
                ResultSet rs = Conexao.executeQuery(st, "select max(rec_codigo)  from recipientes");
                // An aggregate max always returns one row, even when recipientes is empty: then the
                // text-field value stays.
                if (rs.next() && rs.getString(1) != null) {
                    retorno = rs.getString(1);
                }
            } catch (SQLException sqlex) {
                Funcoes.mensagem(this, "Situação inesperada.\nMensagem apresentada:\n" + sqlex.getMessage(), 5);
                controlaCampos();
            } finally {
                Conexao.fecharStatement(st);
            }
        }
        return retorno;
    }


	/**
	 * Order matters here: card brands and indicações are loaded first, then layout and listeners,
	 * and carregaParametros is queued last. When it runs, every control and the SIGH branch combo
	 * already exist to receive values.
	 */
	public void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		Funcoes.criaBarraDescricao(this, "Geral", "Configura\u00e7\u00f5es gerais do sistema, altera\u00e7\u00f5es realizadas afetam o comportamento do sistema", "configuracoes/geral_config.jpg");

		// The card brands are read here rather than in carregaParametros, so Cancelar does not
		// reload them.
		bandeiras = FinanceiroUtil.getCartoesCredito();

		// Fills indicacoes once at construction; later reloads do not call it again.
		preencheIndicacoes();

		// When the schema has no par_validadeorcamento column the field is disabled. Salvar and
		// carregaParametros skip the column through ParametrosGerais.campoParametroExiste.
		java.sql.Statement st = Conexao.getStatement();
		try {
			if (!DBUtil.campoExiste(st, "parametros", "par_validadeorcamento")) textValidadeOrcamento.setEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Conexao.fecharStatement(st);
		}

		// Draws each font name in that font, keeping the label's style and size. For a null value
		// the label text and font name are both empty.
		comboFontePadrao.setRenderer(new ListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel l = new JLabel(value != null ? value.toString() : "");
				l.setFont(new Font(value != null ? value.toString() : "", l.getFont().getStyle(), l.getFont().getSize()));
				// Opaque only when selected, so the selection background shows under the chosen
				// row and other rows stay transparent.
				l.setOpaque(isSelected);
				if (isSelected) l.setBackground(list.getSelectionBackground());
				return l;
			}
		});
		// Capacity calculation only applies with primary tubes. Unticking the primary tube
		// disables it and clears its tick, the same rule carregaParametros and controlaCampos
		// apply.
		checkTuboPrimario.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkCapacidadeTuboPrimario.setEnabled(checkTuboPrimario.isSelected());
				if (!checkTuboPrimario.isSelected()) checkCapacidadeTuboPrimario.setSelected(false);
			}
		});
		// Habilita os mnemonicos
		botaoSalvar.setMnemonic('S');
		botaoCancelar.setMnemonic('C');
		botaoFechar.setMnemonic('F');

		// Height 660 covers the last row placed at y = 612 plus its 20-pixel height, so the scroll
		// pane can reach it.
		panelPadroes.setPreferredSize(new Dimension(100, 660));

		// Rows are 21 pixels apart starting at y = 2 (2, 23, 44, 65, ...), with labels at x = 7
		// and main fields at x = 175; a new row must follow this grid and may need the panel
		// height raised.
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

		// From here the int form of setBounds is used; the placement is the same as with a
		// Rectangle.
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
		// The IP list is only 20 pixels tall, so it shows roughly one entry; horizontal scrolling
		// is turned off and editing happens in the dialog.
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

		// Gives the three lookup buttons the search image; each is wired to its buscaX method
		// further down.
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

		// Lets the user type a mask not in the list; Salvar stores whatever text is selected or
		// typed.
		comboMascaraFone.setEditable(true);

		comboSequencia.setToolTipText("Sequ\u00eancia a ser pesquisada para a busca da impressora na esta\u00e7\u00e3o");

		// One buffer is reused for two HTML tooltips; it is emptied with delete before the second
		// is built.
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

		// Together with the next listener, this keeps the two print-grouping boxes mutually
		// exclusive: ticking the by-sector box while the partial box is on clears the partial one,
		// and the reverse listener does the opposite.
		checkAgruparSetorImpressao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkAgrupaExameParcial.isSelected()) {
					if (checkAgruparSetorImpressao.isSelected()) {
						checkAgrupaExameParcial.setSelected(false);
					}
				}

			}
		});

		// Mirror rule: ticking the partial box unticks the by-sector box. Values loaded with
		// setSelected are not checked against each other, since that does not fire these
		// listeners.
		checkAgrupaExameParcial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkAgruparSetorImpressao.isSelected()) {
					if (checkAgrupaExameParcial.isSelected()) {
						checkAgruparSetorImpressao.setSelected(false);
					}
				}

			}
		});

		// The dialog receives only the non-blank IPs already listed. After it closes, the list
		// model is rebuilt from janela.getIPs() whatever button closed it.
		buttonServidoresIntegracaoOffline.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JanelaIPIntegracao janela = JanelaIPIntegracao.novaInstancia(Laboratorio.getInstancia());
				// With an empty list, or only blank entries, setIps is not called and the dialog
				// keeps its own starting content.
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

				// The old entries are cleared first so the list matches the dialog's result
				// exactly, including its order.
				modeloListIpIntegracao.clear();
				for (String s : janela.getIPs()) {
					modeloListIpIntegracao.addElement(s);
				}
			}
		});

		// The link label is a small hand-cursor label with a 10-point font. It is shown only while
		// the birthday box is ticked, by this listener and by carregaParametros.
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

		// Clicking the link does nothing unless the birthday box is ticked. A cancelled dialog
		// returns null and leaves the current message.
		labelAvisarAniversarioPaciente.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (checkAvisarAniversarioPaciente.isSelected()) {
					String aux = JOptionPane.showInputDialog("Mensagem para apresentar na requisi\u00e7\u00e3o", mensagemAniversarioPaciente);
					if (aux != null) {
						// The length test uses the trimmed text. A reply longer than 200
						// characters after trimming is warned about and cut to its first 199
						// characters, while a shorter one is kept untrimmed.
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

		// Separate from the panel's own actionPerformed; this button is only handled here.
		buttonIntegracaoIDSSaude.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configurarPadroesIDSSaude();
			}
		});

		// The lookup buttons take no focus, so clicking them does not trigger focus-lost lookups
		// on the code fields before the search opens. Description fields are display-only.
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

		// Only SELECTED events re-evaluate the SIGH controls; the paired DESELECTED event for the
		// old item is ignored.
		comboIntegracaoHospital.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					controlaEventoGeradorSigh();
				}
			}
		});
		// Builds the Integrações tab before the tabs are assembled below.
		carregarPanelIntegracao();

		// A single constraints object is reused for every Opções row: column 0, west anchor, no
		// stretch, 3-pixel bottom gap, gridy incremented per row.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0;
		Insets in = c.insets;
		c.insets = new Insets(in.top, in.left, 3, in.right);
		// Preferred width is the check box text width plus 30 pixels for the box, at a fixed
		// height of 14. For example, text measuring 300 pixels gets 330; the birthday panel is
		// fixed at 580 and any other component at 70.
		for (Component o : listaOpcoes) {
			int fonte = 40;
			if (o instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox)o;
				fonte = cb.getFontMetrics(cb.getFont()).stringWidth(cb.getText());
			} else if (o == panelAvisarAniversarioPaciente) {
				fonte = 550;
			}
			// The size is set on the check box before it may be wrapped below, so the wrapped
			// panel lays it out at the measured width.
			o.setPreferredSize(new Dimension(fonte + 30, 14));
			// The patient-refresh box is placed inside a left-aligned flow panel together with the
			// day field and its "dias" label, so all three share one row.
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
		// The delivery-date option is shown only for a default branch of type "A" and takes the
		// next free row.
		if (Variaveis.tipoFilialPadrao.equals("A")) {
			JCheckBox cb = checkCalcularPrevisaoPorRecebimento;
			int fonte = cb.getFontMetrics(cb.getFont()).stringWidth(cb.getText());
			checkCalcularPrevisaoPorRecebimento.setPreferredSize(new Dimension(fonte + 30, 14));
			panelOpcoes.add(checkCalcularPrevisaoPorRecebimento, c);
			c.gridy++;
		}
		// A last empty panel with full weight soaks up the extra space, keeping every option
		// packed at the top-left.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1; c.weighty = 1;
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

		// The button bar goes south and the tabbed pane fills the centre.
		this.add(painelBotoes, BorderLayout.SOUTH);
		this.add(painelCentral, BorderLayout.CENTER);
		painelCentral.add(tabbed, BorderLayout.CENTER);

		panelPadroes.setBorder(ScreenUtil.criarBordaVazia());
		panelOpcoes.setBorder(ScreenUtil.criarBordaVazia());
		panelExigencias.setBorder(ScreenUtil.criarBordaVazia());
		panelAutoCopia.setBorder(ScreenUtil.criarBordaVazia());
		panelIntegracoes.setBorder(ScreenUtil.criarBordaVazia());

		// Every tab except Auto-cópia is wrapped in a scroll pane; the auto-copy panel manages its
		// own resizing through GridBag weights.
		tabbed.add(scrollPadroes = new JScrollPane(panelPadroes), "Padr\u00f5es");
		tabbed.add(scrollOpcoes = new JScrollPane(panelOpcoes), "Op\u00e7\u00f5es");
		tabbed.add(scrollExigencias = new JScrollPane(panelExigencias), "Exig\u00eancias");
		tabbed.add(panelAutoCopia, "Auto-c\u00f3pia");
		tabbed.add(scrolIntegracoes = new JScrollPane(panelIntegracoes), "Integra\u00e7\u00f5es");
		// montaAutoCopia registers this panel as selection listener for the table list, which
		// drives tabelaSelecionada.
		montaAutoCopia();

		// Sets the IP controls' visibility for the combo's initial item; the combo listener keeps
		// it current afterwards.
		mostrarIpIntegracao();
		// The SIGH default-branch combo is filled here, before the queued carregaParametros tries
		// to select the stored branch in it.
		carregaFiliaisFilialPadraoSigh();

		// Programa os botoes da janela
		// Botao Salvar
		botaoSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Choosing "no export" asks for confirmation. An answer of 1 abandons the save
				// before any validation or database work.
				if (comboExportacaoInterface.getSelectedItem().toString().equals(Tipos.tipoExportacaoInterface("N"))) {
					if (Funcoes.mensagem(Geral.this, "Nenhuma informa\u00e7\u00e3o para interfaceamento ser\u00e1 criada pelo sistema, confirma a configura\u00e7\u00e3o?",
							4) == 1) {
						return;
					}
				}

				// The statement is taken before validation, and the whole save runs through it.
				java.sql.Statement st = Conexao.getStatement();
				if (validaCampos()) {
					try {
						// The row is recreated rather than updated: everything is deleted and one
						// insert is built. Any column not added below is therefore not carried
						// over from the old row.
						Conexao.execute(Variaveis.filialPadrao, st, "delete from parametros", true);
						// The success path ends with Conexao.arquivaSQL, and any exception calls
						// Conexao.anulaSQL, so the delete and the inserts are handled as one unit
						// by Conexao.
						SalvaDados salvar = new SalvaDados("parametros");
						salvar.setOperacao(0);
						// The second argument follows the kind of value in every call here: 4 with
						// booleans, 2 with numeric text or ints, and 0 with strings.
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
						// Only the first character of the ordering description is stored; load
						// maps it back through Tipos.tipoOrdemExamesComprovante.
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
						// The ascending-order box is stored as "C" when ticked and "D" otherwise;
						// load ticks it only for "C".
						salvar.adicionaCampo("par_ordenaranterior", 0, false, false, checkAnterioresCrescente.isSelected() ? "C" : "D");
						// Index-based storage: the combo's position is saved, not its text, so its
						// entry order must stay stable.
						salvar.adicionaCampo("par_seqimpressora", 2, false, false, String.valueOf(comboSequencia.getSelectedIndex()));
						salvar.adicionaCampo("par_exportarinterface", 2, false, false, String.valueOf(comboInterface.getSelectedIndex()));
						salvar.adicionaCampo("par_agruparinterface", 2, false, false, String.valueOf(comboAgruparInterface.getSelectedIndex()));
						salvar.adicionaCampo("par_ufdefault", 0, false, false, comboEstado.getSelectedItem());
						// Empty or zero counts fall back to defaults: "0" becomes "20" exams here
						// and "1" footer column below. Non-numeric text makes Integer.parseInt
						// throw, which is caught by the outer catch and aborts the save.
						salvar.adicionaCampo("par_qtdeexamescc", 2, false, false,
								(Funcoes.textoVazio(txtQtdeExames.getText()) || (Integer.parseInt(txtQtdeExames.getText()) == 0)) ? "20" : txtQtdeExames.getText());
						salvar.adicionaCampo("par_colunasrodapecomprovante", 2, false, false,
								(Funcoes.textoVazio(txtColunasRodape.getText()) || (Integer.parseInt(txtColunasRodape.getText()) == 0)) ? "1" : txtColunasRodape.getText());
						salvar.adicionaCampo("cco_reduzido", 2, false, false, Funcoes.textoVazio(txtCodContaCaixa.getText()) ? "null" : txtCodContaCaixa.getText());
						// Empty retrocession is stored as "0" days.
						salvar.adicionaCampo("par_voltacoleta", 2, false, false, Funcoes.textoVazio(txtRetrocessoColeta.getText()) ? "0" : txtRetrocessoColeta.getText());
						salvar.adicionaCampo("par_mascarafone", 0, false, false, comboMascaraFone.getSelectedItem().toString());
						// Empty masks for the chart of accounts and the cost centre both default
						// to "#.##.###".
						salvar.adicionaCampo("par_mascaraplanoconta", 0, false, false, Funcoes.textoVazio(textMascaraPlano.getText()) ? "#.##.###" : textMascaraPlano.getText());
						salvar.adicionaCampo("par_mascaracentrocusto", 0, false, false, Funcoes.textoVazio(textMascaraCentroCusto.getText()) ? "#.##.###" : textMascaraCentroCusto.getText());
						// Uses "" when no font is selected, so a null selection does not fail.
						salvar.adicionaCampo("par_fontepadrao", 0, false, false, (comboFontePadrao.getSelectedItem() == null) ? "" : comboFontePadrao.getSelectedItem().toString());
						// Stores the index, matching how carregaParametros restores it with
						// setSelectedIndex.
						salvar.adicionaCampo("par_pendenciapaciente", 2, false, false, (comboPendenciaPaciente.getSelectedItem() == null) ? 0 : comboPendenciaPaciente.getSelectedIndex());
						// The three digit widths are packed into one column as "fff;rrr;ttt", for
						// example "003;008;002"; carregaParametros parses this exact form.
						salvar.adicionaCampo("par_digitostubo", 0, false, false, Funcoes.preencheZero(textDigitosFilial.getText(), 3) + ";"
								+ Funcoes.preencheZero(textDigitosRequisicao.getText(), 3) + ";" + Funcoes.preencheZero(textDigitosTubo.getText(), 3));
						// Carry-through columns loaded earlier, written back unchanged because the
						// row was deleted.
						salvar.adicionaCampo("par_estacoes", 0, false, false, estacoes);
						salvar.adicionaCampo("par_cliente", 0, false, false, codigoCliente);
						salvar.adicionaCampo("par_copiarcliente", 0, false, false, copiarCliente);
						salvar.adicionaCampo("par_chavecripto", 0, false, false, chaveCriptografia);
						// Stores the selected decimal-place string, which carregaParametros
						// reselects by value.
						salvar.adicionaCampo("par_casasprecoexame", 2, false, false, comboCasasPreco.getSelectedItem().toString());
						salvar.adicionaCampo("par_tipoarredondamentopreco", 2, false, false, ((ObjetoComboArredonda) comboArredondaPreco.getSelectedItem()).getCodigo());
						// Converts the displayed description back to its stored code through
						// Tipos.tipoIntegracaoDescricao.
						salvar.adicionaCampo("par_tipointegracao", 0, false, false, Tipos.tipoIntegracaoDescricao(comboIntegracao.getSelectedItem().toString()));
						// Both combos store only the first letter of their description.
						salvar.adicionaCampo("par_tipoacesso", 0, false, false, comboTipoAcesso.getSelectedItem().toString().substring(0, 1));
						salvar.adicionaCampo("par_tiposoroteca", 0, false, false, comboTipoSoroteca.getSelectedItem().toString().substring(0, 1));
						// The model layouts go through StringUtil.textoDB before insertion, as
						// does the birthday message below.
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
						// Card brands are serialised to XML from the in-memory array, including
						// edits made in the brand dialog.
						salvar.adicionaCampo("par_bandeiracartao", 0, false, false, FinanceiroUtil.montaXMLBandeiras(bandeiras));
						salvar.adicionaCampo("par_perguntardesmarcarlancado", 4, false, false, checkPerguntarDesmarcarLancado.isSelected());
						salvar.adicionaCampo("par_perguntamanterlayout", 4, false, false, checkPerguntarManterResultadoDigitado.isSelected());
						// First-character storage for stock calculation, reversed on load by
						// Tipos.tipoParametroCalculoEstoque.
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
						// A non-numeric minimum CPF age is stored as 0.
						salvar.adicionaCampo("par_idademinimacpf", 2, false, false, Funcoes.isNumeric(textIdadeCPF.getText())?textIdadeCPF.getText():0);
						salvar.adicionaCampo("par_mapapormetodo", 4, false, false, checkImprimirMapaPorMetodo.isSelected());
						salvar.adicionaCampo("par_avisartermoimpresso", 4, false, false, checkAvisarTermoConsentimento.isSelected());
						salvar.adicionaCampo("par_ocultarapenasfaturamento", 4, false, false, checkOcultarExamesApenasFaturamento.isSelected());
						salvar.adicionaCampo("par_atualizarpaciente", 4, false, false, checkAtualizarCadastroPacienteDias.isSelected());
						// An empty day count is saved as "1", even when the refresh box is
						// unticked; otherwise getTextDB supplies the value.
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
						// These columns are written only when ParametrosGerais reports they exist,
						// so the same screen works against schemas with or without them; load
						// checks the same way.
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
						// An empty maximum scheduling window is stored as 0 days.
						salvar.adicionaCampo("par_diasmaxagenda", 2, false, false, Funcoes.textoVazio(textMaxDiasAgendamento.getText())?"0":textMaxDiasAgendamento.getText());

						// Stores the selected event code (M or R) and the hospital protocol code
						// from the two integration combos.
						salvar.adicionaCampo("par_tipointegracaosigh", 0, false, false,
								((ObjetoEventoGeradorSigh) comboEventoGeradorIntegracaoSigh.getSelectedItem()).getCodigo());
						salvar.adicionaCampo("par_integracaohospital", 0, false, false,
								((ProtocoloIntegracaoHospital) comboIntegracaoHospital.getSelectedItem()).getCodigo());
						// Stores "" instead of null when no allowed-branch XML has been set.
						salvar.adicionaCampo("par_filiaisintegracao", 0, false, false, (!Funcoes.textoVazio(filiaisIntegracao))?filiaisIntegracao:"");
						// Password settings and the filter cap use getTextDB, with "0" defaults
						// for the password fields and "300" for the filter cap.
						salvar.adicionaCampo("par_prazovalidadesenha", 2, false, false, (!Funcoes.textoVazio(textValidadeSenhaUsuario.getTextDB()))?textValidadeSenhaUsuario.getTextDB():"0");
						salvar.adicionaCampo("par_qtdecaracteressenha", 2, false, false, (!Funcoes.textoVazio(textQtdeMinimaCaracter.getTextDB()))?textQtdeMinimaCaracter.getTextDB():"0");
						salvar.adicionaCampo("par_qtdesenhaanterior", 2, false, false, (!Funcoes.textoVazio(textValidarSenhasRepitidas.getTextDB()))?textValidarSenhasRepitidas.getTextDB():"0");
						salvar.adicionaCampo("par_qtdeitensconsulta", 2, false, false, (!Funcoes.textoVazio(textMaximoFiltroAvancado.getTextDB()))?textMaximoFiltroAvancado.getTextDB():"300");
						// Stores the rastreabilidade CampoCombo code, which load matches by string
						// equality.
						salvar.adicionaCampo("par_manterrastreabilidade", 0, false, false, ((CampoCombo)comboManterRastreabilidade.getSelectedItem()).codigo);

						// A second statement is used just for the schema check so the main one
						// stays free for the save; it is closed in finally.
						java.sql.Statement stAux = Conexao.getStatement();
						try {
							if (DBUtil.campoExiste(stAux, "parametros", "par_filiaisintegracaohospital")) {
								salvar.adicionaCampo("par_filiaisintegracaohospital", 0, true, false, getFiliaisIntegracaoHospital());
							}
						} finally {
							Conexao.fecharStatement(stAux);
						}

						// Maps the chosen description back to its code by comparing with each
						// Tipos description; anything unmatched stays "N".
						String tipoAutorizaCompra = "N";
						if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("P"))) {
							tipoAutorizaCompra = "P";
						} else if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("F"))) {
							tipoAutorizaCompra = "F";
						} else if (comboAutorizaCompra.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoAutorizacaoCompra("E"))) {
							tipoAutorizaCompra = "E";
						}
						salvar.adicionaCampo("par_tipoautorizacaocompra", 0, false, false, tipoAutorizaCompra);

						// "C" is the fallback; only the N and P descriptions change it.
						String tipoMovimentarEstoque = "C";
						if (comboMovimentarEstoque.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoMovimentarEstoque("N"))) {
							tipoMovimentarEstoque = "N";
						} else if (comboMovimentarEstoque.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoMovimentarEstoque("P"))) {
							tipoMovimentarEstoque = "P";
						}
						salvar.adicionaCampo("par_movimentarestoque", 0, false, false, tipoMovimentarEstoque);

						// "P" is the fallback; only the N and T descriptions change it.
						String tipoExportacaoInterface = "P";
						if (comboExportacaoInterface.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoExportacaoInterface("N"))) {
							tipoExportacaoInterface = "N";
						} else if (comboExportacaoInterface.getSelectedItem().toString().equalsIgnoreCase(Tipos.tipoExportacaoInterface("T"))) {
							tipoExportacaoInterface = "T";
						}
						salvar.adicionaCampo("par_tipoexportarinterface", 0, false, false, tipoExportacaoInterface);

						// IPs are persisted only for integration types starting with F or W; other
						// types store "".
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
						// Non-blank IPs are joined with ";", then cut to 100 characters. For
						// example, three 39-character entries join to 119 characters and lose the
						// last 19, leaving the third entry cut short.
						String ips = StringUtil.implode(lista.toArray(new String[lista.size()]), ";");
						if (ips.length() > 100) {
							ips = ips.substring(0, 100);
						}
						salvar.adicionaCampo("par_ipintegracao", 0, false, false, gravarIp ? ips : "");

						// The IDS column is only added when configuration XML exists.
						if (!Funcoes.textoVazio(xmlIntegracaoIDS)) {
							salvar.adicionaCampo("par_integracaoids", 0, false, false, xmlIntegracaoIDS);
						}

						// Each auto-copy column receives the "<filiais>...</filiais>" text of its
						// Tabela's current selection.
						for (Tabela t : tabelas) {
							salvar.adicionaCampo(t.getCampo(), 0, true, false, gravaAutoCopia(t));
						}

						// The built insert is executed only when SalvaDados produced a command.
						String comando = salvar.getComando();
						if (!Funcoes.textoVazio(comando)) {
							Conexao.execute(Variaveis.filialPadrao, st, comando, true);
						}
						// Indicações are written after parametros, one command per entry, through
						// the same statement.
						for (int i = 0; i < indicacoes.size(); i++) {
							salvar = new SalvaDados("indicacaopaciente");
							// Skipped only when the entry is marked excluded and has no code,
							// meaning it was added and removed before any save, so there is
							// nothing to write.
							if (!(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE)) || !Funcoes.textoVazio(((String[]) indicacoes.get(i))[0])) {
								// New entry: no code and not excluded. It gets the next
								// indicacaopaciente sequence value, which is written back into the
								// array so a later save on this screen treats it as existing.
								if (Funcoes.textoVazio(((String[]) indicacoes.get(i))[0]) && !(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE))) {
									salvar.setOperacao(0);
									((String[]) indicacoes.get(i))[0] = DBUtil.getSequencia(st, "indicacaopaciente", false);
								} else if (!(indicacoes.get(i))[2].equals(Boolean.toString(Boolean.TRUE))) {
									// Existing entry not excluded: operation 2 writes its current
									// description under its code.
									salvar.setOperacao(2);
								} else {
									// Existing entry marked excluded: operation 1, keyed by
									// ind_codigo.
									salvar.setOperacao(1);
								}

								// The code is added with the fourth argument true, unlike every
								// parametros field, which is how the key column is passed for
								// operations 2 and 1.
								salvar.adicionaCampo("ind_codigo", 2, false, true, ((String[]) indicacoes.get(i))[0]);
								salvar.adicionaCampo("ind_descricao", 0, false, false, ((String[]) indicacoes.get(i))[1]);
								Conexao.execute(Variaveis.filialPadrao, st, salvar.getComando(), true);
							}
						}

						// Settings take effect only after a restart; this screen does not push
						// them into the running session.
						Funcoes.mensagem(Geral.this,
								"Par\u00e2metros atualizados com sucesso, o sistema deve ser reiniciado para que as configura\u00e7\u00f5es tenham efeito.",
								2);
						// Reached only when every command succeeded.
						Conexao.arquivaSQL();
					} catch (Exception sqlex) {
						try {
							// A failure in this call is swallowed so the original error is still
							// reported below.
							Conexao.anulaSQL();
						} catch (Exception e1) {
						}
						ErrorLogger.mostraMensagem(Geral.this, sqlex.getMessage(), sqlex.getStackTrace(), "Geral (418)");
					}
				}
			}

			// Builds "<filiais>codes</filiais><padrao>code</padrao>"; for example, branches 1 and
			// 3 selected with default 2 give "<filiais>1,3</filiais><padrao>2</padrao>". With
			// nothing selected the filiais tag is empty.
			private String getFiliaisIntegracaoHospital() {
				StringBuilder buf = new StringBuilder();
				buf.append("<").append("filiais").append(">");
				String[] filiais = itemFiliaisIntegrarSigh.getSelecionados();
				if (filiais != null && filiais.length > 0) {
					buf.append(StringUtil.implode(filiais, ","));
				}
				buf.append("</").append("filiais").append(">");

				buf.append("<").append("padrao").append(">");
				// Reads the code of the DadosFilial chosen as SIGH default branch.
				buf.append(((DadosFilial)comboFilialPadraoSigh.getSelectedItem()).getCodigo());
				buf.append("</").append("padrao").append(">");

				return buf.toString();
			}
		});

		// Botao Cancelar
		botaoCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Confirming with 0 reloads everything from the database through
				// carregaParametros, discarding the unsaved edits.
				if (Funcoes.mensagem(Geral.this, "As informa\u00e7\u00f5es adicionadas ser\u00e3o perdidas.", 4) == 0) {
					carregaParametros();
				}

			}
		});

		// Botao Fechar
		botaoFechar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Fechar only hides the panel; nothing is saved or discarded.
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
				// Looks up the layout description when the field loses focus with text. Codes set
				// by buscaModelo reach this through the requestFocus that follows the search.
				if (txtCodModelo.getText().trim().length() > 0) {
					java.sql.Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							// codigoNumerico makes sure only a parsed number is placed in the SQL
							// text: "007" becomes "7", and text that does not parse skips the
							// query and shows "Não cadastrado".
							String codigo = codigoNumerico(txtCodModelo.getText());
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
							// Only active accounts are considered and, when several branches share
							// the reduced code, the one with the lowest fil_codigo supplies the
							// description.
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
				// With the refresh box ticked, an empty value or one at or below 0 is rejected:
				// the field is cleared and focus is pulled back to it.
				if (checkAtualizarCadastroPacienteDias.isSelected()&&
						(Funcoes.textoVazio(textQtdeDiasAtualizaPaciente.getText()) || Integer.valueOf(textQtdeDiasAtualizaPaciente.getText()) <= 0)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "\u00c9 necess\u00e1rio que seja maior ou igual a 1 dia de altera\u00e7\u00e3o", 2);
					textQtdeDiasAtualizaPaciente.setText("");
					textQtdeDiasAtualizaPaciente.requestFocus();
				}
			}
		});

		// Same lookup pattern as the model field, showing the city as "name (UF)".
		txtCodCidade.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCodCidade.getText().trim().length() > 0) {
					java.sql.Statement st = Conexao.getStatement();
					if (st != null) {
						try {
							String codigo = codigoNumerico(txtCodCidade.getText());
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

		// The splash is shown first and the load is queued with invokeLater, so it runs on the
		// event thread after jbInit returns and the splash is removed when it ends.
		SplashMensagem splash = SplashMensagem.getInstancia(this);
		splash.mostrar("Carregando dados");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				carregaParametros();
				splash.apagar();
			}
		});
	}


	/**
	 * Normalises typed codes through Long.parseLong after trimming: " 0012 " gives "12", while
	 * "12a", an empty string or a value beyond the long range give null.
	 */
	private static String codigoNumerico(String texto) {
		try {
			return String.valueOf(Long.parseLong(texto.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}


	/** Montagem do panel para integração com o SIGH
	 */
	private void carregarPanelIntegracao() {
		// Fixed preferred sizes keep the combos and the branch picker from resizing with their
		// content in the GridBag.
		comboIntegracaoHospital.setPreferredSize(new Dimension(350, 20));
		comboEventoGeradorIntegracaoSigh.setPreferredSize(new Dimension(250, 20));
		comboFilialPadraoSigh.setPreferredSize(new Dimension(300, 20));
		buttonIntegracaoIDSSaude.setPreferredSize(new Dimension(150, 20));
		itemFiliaisIntegrarSigh.setPreferredSize(new Dimension(250, 20));

		// The grid has labels in columns 0 or 1 and controls to their right. The protocol combo
		// spans two columns and the IDS button three.
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(0, 2, 2, 0);

		panelIntegracoes.add(labelIntegracaoHospital, gb);
		gb.gridx++;
		gb.gridwidth = 2;
		panelIntegracoes.add(comboIntegracaoHospital, gb);
		gb.gridy++;
		gb.gridwidth = 1;
		panelIntegracoes.add(labelEventoGeradorIntegracaoSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(comboEventoGeradorIntegracaoSigh, gb);
		gb.gridx = 1;
		gb.gridy++;
		panelIntegracoes.add(labelFiliaisIntegrarSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(itemFiliaisIntegrarSigh, gb);
		gb.gridx = 1;
		gb.gridy++;
		panelIntegracoes.add(labelFilialPadraoSigh, gb);
		gb.gridx++;
		panelIntegracoes.add(comboFilialPadraoSigh, gb);
		gb.gridx = 0;
		gb.gridy++;
		panelIntegracoes.add(labelIntegracaoIDSSaude, gb);
		gb.gridx++;
		gb.gridwidth = 3;
		panelIntegracoes.add(buttonIntegracaoIDSSaude, gb);

		//espaços
		gb.gridy++;
		// Two empty spacer panels, 430 pixels tall below the rows and 640 pixels wide in column 4,
		// push the controls to the top-left of the tab.
		JPanel jp = new JPanel(new BorderLayout());
		jp.setPreferredSize(new Dimension(10, 430));
		panelIntegracoes.add(jp, gb);
		gb.gridx = 4;
		gb.gridy = 0;
		JPanel jpa = new JPanel(new BorderLayout());
		jpa.setPreferredSize(new Dimension(640, 10));
		panelIntegracoes.add(jpa, gb);
	}


	/**
	 * The stored XML is handed to the dialog only when present. The field changes only when the
	 * dialog reports OK, so cancelling keeps the previous configuration.
	 */
	protected void configurarPadroesIDSSaude() {
		JanelaConfiguracaoIDSSaude janela = JanelaConfiguracaoIDSSaude.novaInstancia(Laboratorio.getInstancia());
		if (!Funcoes.textoVazio(xmlIntegracaoIDS)) {
			janela.setXML(xmlIntegracaoIDS);
		}
		janela.setVisible(true);
		String xml = null;
		if (janela.isOK()) {
			xmlIntegracaoIDS = xml = janela.getXML();
		}
	}


	/** Carrega as filiais para combo Filial padrão do SIGH
	 */
	private void carregaFiliaisFilialPadraoSigh() {
		// Adds one DadosFilial per row of filiais_postocoleta, ordered by code. It appends without
		// clearing, and jbInit calls it once.
		StringBuilder buf = new StringBuilder();
		buf.append(" select fil_codigo ");
		buf.append("       ,fil_descricao ");
		buf.append("   from filiais_postocoleta ");
		buf.append("  order by fil_codigo ");

		Statement st = Conexao.getStatement();
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// On error the message is shown and the combo keeps whatever items were added before
			// the failure.
			while (rs.next()) {
				comboFilialPadraoSigh.addItem(new DadosFilial(rs.getInt("fil_codigo"), rs.getString("fil_descricao")));
			}
		}
		catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível buscar as informações das filiais.\n" + e.getMessage(), e.getStackTrace());
			return;
		}
		finally {
			Conexao.fecharStatement(st);
		}
	}


	/**
	 * The IP label, list and button are shown together only when the selected integration text
	 * starts with F or W.
	 */
	private void mostrarIpIntegracao() {
		String selecao = comboIntegracao.getSelectedItem().toString().substring(0, 1);
		labelIpIntegracao.setVisible(selecao.equalsIgnoreCase("F")
				|| selecao.equalsIgnoreCase("W"));
		scrollListIPIntegracao.setVisible(labelIpIntegracao.isVisible());
		buttonServidoresIntegracaoOffline.setVisible(labelIpIntegracao.isVisible());
	}


	/**
	 * Builds the Auto-cópia tab. The table list spans the top. The available-branch list is in
	 * column 0, the chosen-branch list in column 2, and the four arrow buttons in column 1, rows 3
	 * to 6, between filler panels at rows 2 and 7. The select-all/remove-all bar is in row 9.
	 */
	private void montaAutoCopia() {
		GridBagConstraints cons = new GridBagConstraints();
		// Single selection lets valueChanged show one table's branches at a time.
		listTabelaCopia.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listTabelaCopia.addListSelectionListener(this);
		panelFiliais.add(new JScrollPane(listFiliais), BorderLayout.CENTER);
		panelSelecao.add(new JScrollPane(listSelecao), BorderLayout.CENTER);
		listFiliais.setFont(new Font(listFiliais.getFont().getName(), Font.PLAIN, listFiliais.getFont().getSize()));
		listSelecao.setFont(new Font(listSelecao.getFont().getName(), Font.PLAIN, listSelecao.getFont().getSize()));
		labelCadastro.setLabelFor(listTabelaCopia);
		labelCadastro.setDisplayedMnemonic('t');

		cons.gridx = 0;
		cons.gridy = 0;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.anchor = GridBagConstraints.WEST;
		panelAutoCopia.add(labelCadastro, cons);

		cons.gridy = 1;
		cons.weightx = 1d;
		cons.gridwidth = 3;
		JScrollPane sp = new JScrollPane(listTabelaCopia);
		sp.setPreferredSize(new Dimension(100, 120));
		panelAutoCopia.add(sp, cons);

		// Both branch lists span six rows and take all extra space, so they grow with the window
		// while the arrow column stays fixed.
		cons.gridy = 2;
		cons.gridwidth = 1;
		cons.gridheight = 6;
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1d;
		cons.weighty = 1d;
		panelFiliais.setPreferredSize(new Dimension(300, 100));
		panelFiliais.setMinimumSize(new Dimension(300, 100));
		panelAutoCopia.add(panelFiliais, cons);

		cons.gridx = 2;
		panelSelecao.setPreferredSize(new Dimension(300, 100));
		panelSelecao.setMinimumSize(new Dimension(300, 100));
		panelAutoCopia.add(panelSelecao, cons);

		cons.gridx = 0;
		cons.gridy = 9;
		cons.gridwidth = 4;
		cons.fill = GridBagConstraints.HORIZONTAL;
		cons.weightx = 1d;
		cons.weighty = 0d;
		JPanel panelBotoesEnviarRemover = new JPanel(new BorderLayout());
		panelBotoesEnviarRemover.setPreferredSize(new Dimension(300, 25));
		panelBotoesEnviarRemover.add(buttonEnviarTodos, BorderLayout.WEST);
		panelBotoesEnviarRemover.add(buttonRemoverTodos, BorderLayout.EAST);
		panelAutoCopia.add(panelBotoesEnviarRemover, cons);

		// Arrow buttons use no fill and no weight so they keep their 40x20 size.
		cons.gridx = 1;
		cons.gridheight = 1;
		cons.gridwidth = 1;
		cons.gridy = 3;
		cons.fill = GridBagConstraints.NONE;
		cons.weightx = 0d;
		cons.weighty = 0d;
		panelAutoCopia.add(buttonMarcar, cons);

		cons.gridy = 4;
		panelAutoCopia.add(buttonDesmarcar, cons);

		cons.gridy = 5;
		panelAutoCopia.add(buttonMarcarTodos, cons);

		cons.gridy = 6;
		panelAutoCopia.add(buttonDesmarcarTodos, cons);

		// The fillers at rows 7 and 2 share the vertical space in the button column, keeping the
		// arrows roughly centred between the lists.
		cons.gridy = 7;
		cons.weighty = 1d;
		cons.fill = GridBagConstraints.VERTICAL;
		panelAutoCopia.add(new JPanel(), cons);

		cons.gridy = 2;
		panelAutoCopia.add(new JPanel(), cons);
	}


	/**
	 * Needs the parametros ResultSet still positioned on the loaded row. It reloads the branch
	 * list, then rebuilds each Tabela's selection from its column and refills the table list in
	 * tabelas order.
	 */
	private void preencheDadosAutoCopia(ResultSet result) {
		Statement st = Conexao.getStatement();
		StringBuilder buf = new StringBuilder("select fil_codigo, fil_descricao from filiais_postocoleta order by fil_codigo, fil_descricao");
		try {
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			// The branch list is refreshed before parsing so stored codes resolve against current
			// branches.
			filiaisDisponiveis.clear();
			while (rs.next()) {
				filiaisDisponiveis.add(new DadosFilial(rs.getInt("fil_codigo"), rs.getString("fil_descricao")));
			}
			modeloTabelaCopia.clear();
			// Every Tabela is listed even when its column is empty; validaFiliais then leaves that
			// table's selection as it was.
			for (Tabela t : tabelas) {
				validaFiliais(result.getString(t.getCampo()), t);
				modeloTabelaCopia.addElement(t);
			}
		}
		catch (Exception ex) {
			ErrorLogger.mostraMensagem(getTopLevelAncestor(), ex.getMessage(), ex.getStackTrace(), "Geral");
		}
		// The statement is closed after the try, so it is closed after both success and a reported
		// error.
		Conexao.fecharStatement(st);
	}


	/**
	 * Serialises the table's selection as a comma list inside a filiais tag. For example, branches
	 * 1 and 4 give "<filiais>1,4</filiais>", and no selection gives "<filiais></filiais>".
	 */
	private String gravaAutoCopia(Tabela tabela) {
		StringBuilder buf = new StringBuilder("<");
		buf.append("filiais");
		buf.append(">");
		ArrayList<DadosFilial> f = tabela.getSelecao();
		for (int i = 0; i < tabela.getSelecao().size(); i++) {
			buf.append(String.valueOf(f.get(i).getCodigo()));
			if (i < tabela.getSelecao().size() - 1) {
				buf.append(",");
			}
		}
		buf.append("</");
		buf.append("filiais");
		buf.append(">");

		return buf.toString();
	}


	/**
	 * Parses "<filiais>1,2</filiais>" from a parametros column into the Tabela's selection, in
	 * stored order.
	 */
	private void validaFiliais(String xml, Tabela t) {
		// An empty column returns before limpaSelecao, so the table keeps its current selection
		// rather than being cleared.
		if (Funcoes.textoVazio(xml)) {
			return;
		}
		// Pieces that are not numeric are skipped, and numeric codes not found in
		// filiaisDisponiveis are dropped. For example, "1,x,9" with branches 1 and 2 available
		// selects only branch 1.
		String[] s = StringUtil.getValor(xml, "filiais").split(",");
		// Clearing before adding keeps a reload from piling duplicates onto the previous
		// selection.
		t.limpaSelecao();
		for (String c : s) {
			if (Funcoes.isNumeric(c)) {
				int filial = Integer.parseInt(c);
				for (DadosFilial d : filiaisDisponiveis) {
					if (d.getCodigo() == filial) {
						t.adicionaSelecao(d);
						break;
					}
				}
			}
		}
	}


	/**
	 * Refills both lists for the selected table: the left shows available branches not yet
	 * selected, compared by code, and the right shows the selection in its stored order.
	 */
	private void tabelaSelecionada() {
		if (listTabelaCopia.getSelectedValue() instanceof Tabela) {
			Tabela tabela = (Tabela) listTabelaCopia.getSelectedValue();
			modeloFiliais.clear();
			for (DadosFilial d : filiaisDisponiveis) {
				if (!localizaSelecionado(tabela, d)) {
					modeloFiliais.addElement(d);
				}
			}
			modeloSelecao.clear();
			for (DadosFilial d : tabela.getSelecao()) {
				modeloSelecao.addElement(d);
			}
		}
	}


	/**
	 * Compares by branch code rather than object identity, since selections built by validaFiliais
	 * and by moveFilial may hold different DadosFilial instances.
	 */
	private boolean localizaSelecionado(Tabela tabela, DadosFilial dados) {
		boolean retorno = false;
		for (DadosFilial d : tabela.getSelecao()) {
			if (d.getCodigo() == dados.getCodigo()) {
				retorno = true;
				break;
			}
		}

		return retorno;
	}


	/**
	 * The search only fills the code; the description appears when the field later loses focus,
	 * which is why focus is put back on the code field.
	 */
	private void buscaModelo() {
		Hashtable resultado = Pesquisas.layout(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodModelo.setText(resultado.get("lay_codigo").toString());
		}
		// Focus returns even when the search is cancelled, so F2 and tabbing continue from the
		// same field.
		txtCodModelo.requestFocus();
	}


	private void buscaCidade() {
		Hashtable resultado = Pesquisas.cidade(getTopLevelAncestor(), true);
		if (resultado != null) {
			txtCodCidade.setText(resultado.get("cid_codigo").toString());
		}
		txtCodCidade.requestFocus();
	}


	private void buscaContaCaixa() {
		Hashtable resultado = Pesquisas.contaCorrente(getTopLevelAncestor(), "X", true, true);
		if (resultado != null) {
			txtCodContaCaixa.setText(resultado.get("cco_reduzido").toString());
		}
		txtCodContaCaixa.requestFocus();
	}


	/**
	 * Appends every indicacaopaciente row to indicacoes, creating the list first if needed. The
	 * third element "" marks the row as not excluded.
	 */
	private void preencheIndicacoes() {
		Statement st = Conexao.getStatement();
		if (st != null) {
			try {
				// The list is created only once, so a second call would append the same rows
				// again.
				if (indicacoes == null) {
					indicacoes = new ArrayList<String[]>();
				}
				ResultSet rs = Conexao.executeQuery(st, "select ind_codigo, ind_descricao from indicacaopaciente");
				while (rs.next()) {
					// The empty third column is the not-deleted state that the save loop compares
					// against "true".
					indicacoes.add(new String[] { rs.getString("ind_codigo"), rs.getString("ind_descricao"), "" });
				}
			}
			catch (SQLException sqlex) {
				ErrorLogger.mostraMensagem(getTopLevelAncestor(), sqlex.getMessage(), sqlex.getStackTrace(), "Geral (483)");
			}
		}
	}


	/**
	 * F2 opens the search that matches the focused code field: model, then city, then cash
	 * account. Other fields ignore it.
	 */
	@Override
	public void pressioneiF2() {
		if (txtCodModelo.hasFocus()) {
			buscaModelo();
		}
		else {
			if (txtCodCidade.hasFocus()) {
				buscaCidade();
			}
			else {
				if (txtCodContaCaixa.hasFocus()) {
					buscaContaCaixa();
				}
			}
		}
	}


    /**
     * Reads the first parametros row with left joins for the model, city and account descriptions,
     * fills every control and helper field, then rebuilds the auto-copy state from the same row.
     * With no row, the controls keep their current values.
     */
    private void carregaParametros() {
        Statement st = Conexao.getStatement();
        try {
            StringBuffer buf = new StringBuffer("select a.*,  ");
            buf.append("b.lay_descricao, c.cid_nome, c.cid_uf, d.cco_conta ");
            buf.append(" from parametros a ");
            buf.append("left join layout b on a.lay_codigo=b.lay_codigo ");
            buf.append("left join cidades c on a.cid_codigo=c.cid_codigo ");
            // The account join can match one row per branch sharing the reduced code; ordering by
            // fil_codigo with limit 1 keeps the lowest branch, as the account focus listener does.
            buf.append("left join contacorrente d on a.cco_reduzido = d.cco_reduzido order by d.fil_codigo limit 1");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // Everything below runs only when a row exists.
            if (rs.next()) {
                // Carry-through values read here so Salvar can write them back after deleting the
                // row.
                codigoCliente = rs.getString("par_cliente");
                estacoes = rs.getString("par_estacoes");
                copiarCliente = rs.getString("par_copiarcliente");
                chaveCriptografia = !Funcoes.textoVazio(rs.getString("par_chavecripto")) ? rs.getString("par_chavecripto") : "";

                this.chaveCriptografia = (!Funcoes.textoVazio(rs.getString("par_chavecripto")) ? rs.getString("par_chavecripto") : "");
                textMenorIdade.setText(rs.getString("par_menoridade"));
                txtCodModelo.setText(rs.getString("lay_codigo"));
                txtCodCidade.setText(rs.getString("cid_codigo"));
                txtDescModelo.setText(rs.getString("lay_descricao"));
                // The city text is set only when a name came back, so a city code with no match
                // leaves the description field as it was.
                if (!DBUtil.campoNull(rs.getString("cid_nome"))) {
                    txtDescCidade.setText(rs.getString("cid_nome") + " (" + rs.getString("cid_uf") + ")");
                }
                // Selected by value; a code not in ConstantesGerais.ESTADOS leaves the combo
                // unchanged.
                comboEstado.setSelectedItem(rs.getString("par_ufdefault"));
                checkTuboPrimario.setSelected(rs.getBoolean("par_tuboprimario"));
                // Reapplies the primary-tube rule: the capacity box is enabled only with primary
                // tubes, and is ticked only if both columns are true.
                this.checkCapacidadeTuboPrimario.setEnabled(checkTuboPrimario.isSelected());
                this.checkCapacidadeTuboPrimario.setSelected(rs.getBoolean("par_usarcapacidadetuboprimario") && checkTuboPrimario.isSelected());
                checkUppercase.setSelected(rs.getBoolean("par_uppercase"));
                checkBuscaCPF.setSelected(rs.getBoolean("par_buscacpf"));
                checkLocalizarPacienteDuplicado.setSelected(rs.getBoolean("par_listarpacientepornome"));
                checkPermitirBuscarPacienteNomeRG.setSelected(rs.getBoolean("par_pesquisarnomerg"));
                checkSexoVazioPacientes.setSelected(rs.getBoolean("par_sexovazio"));
                checkConferencia.setSelected(rs.getBoolean("par_needconferencia"));
                checkMedicamento.setSelected(rs.getBoolean("par_mostramedicamento"));
                checkFilialDigitacao.setSelected(rs.getBoolean("par_showfilialdigitacao"));
                checkContrassenha.setSelected(rs.getBoolean("par_contrasenha"));
                checkOrdenarSetor.setSelected(rs.getBoolean("par_ordenarsetor"));
                // Code-based combos are restored by converting the stored code into its
                // description through Tipos and selecting that string.
                this.comboOrdenarComprovante.setSelectedItem(Tipos.tipoOrdemExamesComprovante(rs.getString("par_ordemcomprovante")));
                this.comboExportacaoInterface.setSelectedItem(Tipos.tipoExportacaoInterface(rs.getString("par_tipoexportarinterface")));
                checkMalaDireta.setSelected(rs.getBoolean("par_maladireta"));
                checkWebArquivo.setSelected(rs.getBoolean("par_webarquivo"));
                checkLoginDuplicado.setSelected(rs.getBoolean("par_loginduplicado"));
                checkColetor.setSelected(rs.getBoolean("par_pedircoletor"));
                checkPesquisaCopia.setSelected(rs.getBoolean("par_pesquisacopia"));
                checkPerguntaSaida.setSelected(rs.getBoolean("par_perguntasaida"));
                checkObrigaDosagem.setSelected(rs.getBoolean("par_obrigadosagem"));
                checkRemarcarDataFatura.setSelected(rs.getBoolean("par_remarcardatafatura"));
                checkRemarcarMaterialRecebido.setSelected(rs.getBoolean("par_remarcarfaturarecoleta"));
                checkPerguntarMotivo.setSelected(rs.getBoolean("par_perguntaexclusao"));
                checkObrigaSituacaoRequisicao.setSelected(rs.getBoolean("par_obrigasituacao"));
                checkObrigaDadosChequeCaixa.setSelected(rs.getBoolean("par_obrigadadoscheque"));
                checkDataAnteriorUsandoColeta.setSelected(rs.getBoolean("par_dataanteriorcoleta"));
                checkPendenciaColeta.setSelected(rs.getBoolean("par_pendenciacoleta"));
                checkAgrupaExameParcial.setSelected(rs.getBoolean("par_agruparexamesparcial"));
                checkAgruparSetorImpressao.setSelected(rs.getBoolean("par_imprimirprontossetor"));
                checkCapaSemMaterial.setSelected(rs.getBoolean("par_capasemmaterial"));
                // Ascending only when the stored value is exactly "C"; null or anything else means
                // descending.
                checkAnterioresCrescente.setSelected(!DBUtil.campoNull(rs.getString("par_ordenaranterior")) && rs.getString("par_ordenaranterior").equals("C"));

                // Optional columns are read under the same existence checks Salvar uses, so older
                // schemas do not fail on a missing column.
                if (ParametrosGerais.campoParametroExiste("par_pesquisafornecedor")) {
                    this.checkPesquisaFornecedor.setSelected(rs.getBoolean("par_pesquisafornecedor"));
                }

                if (ParametrosGerais.campoParametroExiste("par_gerarpreviafaturamento")) {
                    this.checkGerarPreviaFaturamento.setSelected(rs.getBoolean("par_gerarpreviafaturamento"));
                }

                if (ParametrosGerais.campoParametroExiste("par_validadeorcamento")) {
                    this.textValidadeOrcamento.setText(Funcoes.isNumeric(rs.getString("par_validadeorcamento")) ? rs.getString("par_validadeorcamento") : "0");
                }

                if (ParametrosGerais.campoParametroExiste("par_metodorstanterior")) {
                    this.checkUtililzarMetodologiaResultadosAnteriores.setSelected(rs.getBoolean("par_metodorstanterior"));
                }

                if (ParametrosGerais.campoParametroExiste("par_analisecriticaestoque")) {
                    this.checkSolicitarAnaliseCriticaMovimentarMateriaisEstoque.setSelected(rs.getBoolean("par_analisecriticaestoque"));
                }

                if (ParametrosGerais.campoParametroExiste("par_agruparmapa")) {
                    this.checkAgruparImpressãoMapaMultiguia.setSelected(rs.getBoolean("par_agruparmapa"));
                }

                // Index-based combos get back the stored positions saved by Salvar.
                comboSequencia.setSelectedIndex(rs.getInt("par_seqimpressora"));
                comboInterface.setSelectedIndex(rs.getInt("par_exportarinterface"));
                comboAgruparInterface.setSelectedIndex(rs.getInt("par_agruparinterface"));
                txtQtdeExames.setText(rs.getString("par_qtdeexamescc"));
                txtColunasRodape.setText(rs.getString("par_colunasrodapecomprovante"));
                txtCodContaCaixa.setText(rs.getString("cco_reduzido"));
                txtDescContaCaixa.setText(rs.getString("cco_conta"));
                txtRetrocessoColeta.setText(rs.getString("par_voltacoleta"));
                comboMascaraFone.setSelectedItem(rs.getString("par_mascarafone"));
                textMascaraPlano.setText(rs.getString("par_mascaraplanoconta"));
                textMascaraCentroCusto.setText(rs.getString("par_mascaracentrocusto"));
                comboFontePadrao.setSelectedItem(rs.getString("par_fontepadrao"));
                // The pendência combo is restored by position, matching the index Salvar stored.
                comboPendenciaPaciente.setSelectedIndex(rs.getInt("par_pendenciapaciente"));
                // The stored integration code is turned back into its description, and the combo
                // listener then updates the IP controls.
                comboIntegracao.setSelectedItem(Tipos.tipoIntegracao(rs.getString("par_tipointegracao")));
                // Password settings show "0" when the stored value is empty.
                if (Funcoes.textoVazio(rs.getString("par_prazovalidadesenha"))) {
                    textValidadeSenhaUsuario.setText("0");
                } else {
                    textValidadeSenhaUsuario.setText(rs.getString("par_prazovalidadesenha"));
                }
                if (Funcoes.textoVazio(rs.getString("par_qtdecaracteressenha"))) {
                    textQtdeMinimaCaracter.setText("0");
                } else {
                    textQtdeMinimaCaracter.setText(rs.getString("par_qtdecaracteressenha"));
                }
                if (Funcoes.textoVazio(rs.getString("par_qtdesenhaanterior"))) {
                    textValidarSenhasRepitidas.setText("0");
                } else {
                    textValidarSenhasRepitidas.setText(rs.getString("par_qtdesenhaanterior"));
                }
                // The filter cap starts at 300 and is overwritten only by a non-empty stored
                // value.
                textMaximoFiltroAvancado.setText("300");
                if (!Funcoes.textoVazio(rs.getString("par_qtdeitensconsulta"))) {
                    textMaximoFiltroAvancado.setText(rs.getString("par_qtdeitensconsulta"));
                }

                // Stored IPs are split on ";" into the list; an empty column leaves the list
                // empty.
                String[] ips = !Funcoes.textoVazio(rs.getString("par_ipintegracao")) ? rs.getString("par_ipintegracao").split(";") : null;
                modeloListIpIntegracao.clear();
                if (ips != null) {
                    if (ips.length > 0) {
                        for (String s : ips) {
                            modeloListIpIntegracao.addElement(s);
                        }
                    } else {
                        modeloListIpIntegracao.addElement(ips[0]);
                    }
                }
                // These codes are turned back into descriptions for the first-letter and mapped
                // combos.
                comboTipoAcesso.setSelectedItem(Tipos.tipoControleAcesso(rs.getString("par_tipoacesso")));
                comboTipoSoroteca.setSelectedItem(Tipos.tipoEtiquetaSoroteca(rs.getString("par_tiposoroteca")));
                this.textIpWsNfse.setText(rs.getString("par_ipwsnfse"));
                this.textPortaWsNfse.setText(rs.getString("par_portawsnfse"));
                comboAutorizaCompra.setSelectedItem(Tipos.tipoAutorizacaoCompra(rs.getString("par_tipoautorizacaocompra")));
                comboMovimentarEstoque.setSelectedItem(Tipos.tipoMovimentarEstoque(rs.getString("par_movimentarestoque")));

                checkAgruparGuiasInterface.setSelected(rs.getBoolean("par_agruparinterfaceguias"));
                checkAgruparEtiquetasPorQuantidade.setSelected(rs.getBoolean("par_agruparetiquetaqtde"));
                checkEtiquetaTriagemTuboTriado.setSelected(rs.getBoolean("par_etiquetacomotriado"));
                checkTermoConsentimento.setSelected(rs.getBoolean("par_agruparimpressaotermo"));
                checkExigirPaiMaeMenor.setSelected(rs.getBoolean("par_exigirpaimaemenor"));
                checkExigirResponsavel.setSelected(rs.getBoolean("par_exigirresponsavelincapaz"));
                checkExigirEmailMenor.setSelected(rs.getBoolean("par_exigiremailmenor"));
                checkExigirEmailPaciente.setSelected(rs.getBoolean("par_exigiremailpaciente"));
                checkExigirCPFCNPJ.setSelected(rs.getBoolean("par_exigircpfcnpj"));
                checkExigirEndereco.setSelected(rs.getBoolean("par_exigirendereco"));
                checkExigirBairro.setSelected(rs.getBoolean("par_exigirbairro"));
                checkExigirCEP.setSelected(rs.getBoolean("par_exigircep"));
                checkExigirCidade.setSelected(rs.getBoolean("par_exigircidade"));
                checkExigirTelefone.setSelected(rs.getBoolean("par_exigirtelefone"));
                checkExigirDadosPagadorDmed.setSelected(rs.getBoolean("par_exigircpfpagador"));
                checkProibirPoliticaDesconto.setSelected(rs.getBoolean("par_proibirpoliticadesconto"));
                checkExigirMotivoAlteracao.setSelected(rs.getBoolean("par_exigealteracaorequisicao"));
                checkImprimirMapaPorMetodo.setSelected(rs.getBoolean("par_mapapormetodo"));
                checkAvisarTermoConsentimento.setSelected(rs.getBoolean("par_avisartermoimpresso"));
                checkOcultarExamesApenasFaturamento.setSelected(rs.getBoolean("par_ocultarapenasfaturamento"));

                // The day field's enabled state is set here by hand because setSelected does not
                // fire the check box listener.
                checkAtualizarCadastroPacienteDias.setSelected(rs.getBoolean("par_atualizarpaciente"));
                this.textQtdeDiasAtualizaPaciente.setEnabled(checkAtualizarCadastroPacienteDias.isSelected());
                this.textQtdeDiasAtualizaPaciente.setEditable(checkAtualizarCadastroPacienteDias.isSelected());
                // getInt turns a null column into 0, so the field may show "0" even though saving
                // requires at least 1 when the refresh box is ticked.
                this.textQtdeDiasAtualizaPaciente.setText(String.valueOf(rs.getInt("par_diasatualizapaciente")));

                this.checkPerguntarRetificar.setSelected(rs.getBoolean("par_perguntarretificarlaudo"));
                this.checkAvisarAniversarioPaciente.setSelected(rs.getBoolean("par_avisaraniversario"));
                // The birthday message is read as is; the link label follows the birthday box.
                this.mensagemAniversarioPaciente = rs.getString("par_mensagemaniversario");

                // Keeps the "Configurar frase" link hidden unless the birthday warning is ticked.
                this.labelAvisarAniversarioPaciente.setVisible(this.checkAvisarAniversarioPaciente.isSelected());
                this.checkPerguntarDesmarcarLancado.setSelected(rs.getBoolean("par_perguntardesmarcarlancado"));
                this.checkPerguntarManterResultadoDigitado.setSelected(rs.getBoolean("par_perguntamanterlayout"));
                this.checkPesquisarAnterioresAutoCopiaPaciente.setSelected(rs.getBoolean("par_anterioresautocopia"));
                this.checkMostrarMetodoRequisicao.setSelected(rs.getBoolean("par_mostrarmetodorequisicao"));
                this.checkExigirIndicacaoPaciente.setSelected(rs.getBoolean("par_exigirindicacaopaciente"));
                this.checkExigirEmpresaPaciente.setSelected(rs.getBoolean("par_exigirempresapaciente"));
                this.checkExigirDataNascimentoPaciente.setSelected(rs.getBoolean("par_exigirdatanascimentopaciente"));
                this.comboPerguntarValorEstoque.setSelectedItem(Tipos.tipoParametroCalculoEstoque(rs.getString("par_perguntarvalorestoque")));
                this.textIdadeCPF.setText(String.valueOf(rs.getInt("par_idademinimacpf")));

                this.checkApresentarTelaErroParada.setSelected(rs.getBoolean("par_apresentarerroparada"));
                this.checkExigirConferenciaTransferencia.setSelected(rs.getBoolean("par_exigirconferirtransferencia"));
                this.checkExigirRegistroGeral.setSelected(rs.getBoolean("par_exigirrg"));
                this.checkPrecoMetodologia.setSelected(rs.getBoolean("par_precometodologia"));
                this.checkExigirAberturaFechamentoLote.setSelected(rs.getBoolean("par_exigiraberturalote"));
                this.checkCalcularPrevisaoPorRecebimento.setSelected(rs.getBoolean("par_dataentregarecebimento"));
                // XML fields without controls are kept for the dialogs and for Salvar.
                this.filiaisIntegracao = rs.getString("par_filiaisintegracao");
                this.xmlIntegracaoIDS = rs.getString("par_integracaoids");
                this.textMaxDiasAgendamento.setText(rs.getString("par_diasmaxagenda"));

                // Decimal places are reselected by string value; rounding choices are matched by
                // integer code in the loops that follow.
                comboCasasPreco.setSelectedItem(rs.getString("par_casasprecoexame"));
                // A stored code with no matching item leaves the previous selection.
                int tipo = rs.getInt("par_tipoarredondamentopreco");
                for (int i = 0; i < this.comboArredondaPreco.getItemCount(); i++) {
                    ObjetoComboArredonda o = (ObjetoComboArredonda) this.comboArredondaPreco.getItemAt(i);
                    if (o.getCodigo() == tipo) {
                        this.comboArredondaPreco.setSelectedIndex(i);
                        break;
                    }
                }

                this.comboCasasImposto.setSelectedItem(rs.getString("par_casasimpostonota"));
                tipo = rs.getInt("par_tipoarredondamentoimposto");
                for (int i = 0; i < this.comboArredondamentoImposto.getItemCount(); i++) {
                    ObjetoComboArredonda o = (ObjetoComboArredonda) this.comboArredondamentoImposto.getItemAt(i);
                    if (o.getCodigo() == tipo) {
                        this.comboArredondamentoImposto.setSelectedIndex(i);
                        break;
                    }
                }

                // Rastreabilidade is matched by string code; a null column matches no item.
                String rastreabilidade = rs.getString("par_manterrastreabilidade");
                for (int i = 0; i < this.comboManterRastreabilidade.getItemCount(); i++) {
                    CampoCombo o = (CampoCombo) this.comboManterRastreabilidade.getItemAt(i);
                    if (o.codigo.equals(rastreabilidade)) {
                        this.comboManterRastreabilidade.setSelectedIndex(i);
                        break;
                    }
                }

                // An empty column selects NENHUM; otherwise the protocol is looked up by its code.
                // The item listener then updates the SIGH controls.
                this.comboIntegracaoHospital.setSelectedItem(Funcoes.textoVazio(rs.getString("par_integracaohospital")) ? ProtocoloIntegracaoHospital.NENHUM : ProtocoloIntegracaoHospital.getProtocoloCodigo(rs.getString("par_integracaohospital")));

                // The event code defaults to "M" when the column is null or empty, and is matched
                // without regard to case.
                String eventoGerador = ((rs.getString("par_tipointegracaosigh") != null) && (!Funcoes.textoVazio(rs.getString("par_tipointegracaosigh"))) ? rs.getString("par_tipointegracaosigh") : "M");
                for (int i = 0; i < this.comboEventoGeradorIntegracaoSigh.getItemCount(); i++) {
                    ObjetoEventoGeradorSigh o = (ObjetoEventoGeradorSigh) this.comboEventoGeradorIntegracaoSigh.getItemAt(i);
                    if (o.getCodigo().equalsIgnoreCase(eventoGerador)) {
                        this.comboEventoGeradorIntegracaoSigh.setSelectedIndex(i);
                        break;
                    }
                }

                // This statement is opened and closed in finally without being used by the block.
                Statement stAux = Conexao.getStatement();
                try {
                    // Parses "<filiais>1,3</filiais><padrao>2</padrao>": the comma list becomes
                    // the picker's selection and turns it on, and a numeric padrao selects the
                    // default branch.
                    String filiaisIntegracaoHospital = rs.getString("par_filiaisintegracaohospital");
                    if (!Funcoes.textoVazio(filiaisIntegracaoHospital)) {
                        String tagFiliais = StringUtil.getValor(filiaisIntegracaoHospital, "filiais");
                        if (!Funcoes.textoVazio(tagFiliais)) {
                            // The exploded codes are copied into a String array because
                            // setSelecionados takes strings.
                            Object[] filiais = StringUtil.explode(tagFiliais, ",").toArray();

                            String[] filiaisAux = new String[filiais.length];
                            for (int i = 0; i < filiais.length; i++) {
                                filiaisAux[i] = filiais[i].toString();
                            }

                            itemFiliaisIntegrarSigh.setSelecionados(filiaisAux);
                            itemFiliaisIntegrarSigh.setSelected(true);
                        }

                        // A non-numeric or empty padrao leaves the default-branch combo as it was.
                        String tagFilialPadrao = StringUtil.getValor(filiaisIntegracaoHospital, "padrao");
                        if (!Funcoes.textoVazio(tagFilialPadrao) && (Funcoes.isNumeric(tagFilialPadrao))) {
                            // setSelectedItem finds the item through equals, so this selects a
                            // combo entry only if DadosFilial equality matches on the code, since
                            // the description here is "".
                            comboFilialPadraoSigh.setSelectedItem(new DadosFilial(Integer.parseInt(tagFilialPadrao), ""));
                        }
                    }
                } finally {
                    Conexao.fecharStatement(stAux);
                }

                // Formato esperado: filial;requisicao;tubo
                String digitos = DBUtil.campoNull(rs.getString("par_digitostubo")) ? "" : rs.getString("par_digitostubo");
                // A string without ";" after its first character, or with other than three parts,
                // falls back to 2, 8 and 2 digits. For example, "002;008;002" loads as 2, 8 and 2.
                String[] dig = digitos.indexOf(";") > 0 ? digitos.split(";") : null;
                // Integer.parseInt drops the zero padding added on save.
                if ((dig != null) && (dig.length == 3)) {
                    textDigitosFilial.setText(String.valueOf(Integer.parseInt(dig[0])));
                    textDigitosRequisicao.setText(String.valueOf(Integer.parseInt(dig[1])));
                    textDigitosTubo.setText(String.valueOf(Integer.parseInt(dig[2])));
                } else {
                    textDigitosFilial.setText("2");
                    textDigitosRequisicao.setText("8");
                    textDigitosTubo.setText("2");
                }

                // Called while the ResultSet is still on the row, since preencheDadosAutoCopia
                // reads the per-table columns from it.
                preencheDadosAutoCopia(rs);

                // Refreshes the two branch lists for whichever table is selected, if any, so they
                // match the reloaded selections.
                this.tabelaSelecionada();
            }
            // The ResultSet is closed only on the normal path; the statement is closed after the
            // catch in both cases.
            rs.close();
        } catch (SQLException sqlex) {
            ErrorLogger.mostraMensagem(this, sqlex.getMessage(), sqlex.getStackTrace(), "Geral (809)");
        }
        Conexao.fecharStatement(st);
    }


	public static long getModuloAcesso() {
		return 500100000;
	}


	/**
	 * Checks run in order and the first failure shows a message, focuses the field and returns
	 * false: tube digits, then model, city and cash account, then the IP probe for F integration,
	 * then the NFS-e settings.
	 */
	private boolean validaCampos() {
		// The tube digit count must be at least the length of the largest recipient code. For
		// example, a maximum code of 1234 needs at least 4 digits.
		if (Integer.parseInt(textDigitosTubo.getText()) < maxValorTubo().length()) {
			Funcoes.mensagem(
					this,
					"Verifique a configuração de dígitos do tubo, os valores são incompatíveis com os cadastros",
					1);
			textDigitosTubo.selectAll();
			textDigitosTubo.grabFocus();
			return false;
		}

		// Each required code is checked twice: first for presence, then for the "Não cadastrado"
		// text left by its lookup.
		if (Funcoes.textoVazio(txtCodModelo.getText())) {
			Funcoes.mensagem(this, "Campo modelo não informado", 1);
			txtCodModelo.selectAll();
			txtCodModelo.grabFocus();
			return false;
		}
		// Relies on the focus-lost listener having run: a code typed without leaving the field
		// keeps its old description and passes this test.
		if (!Funcoes.textoVazio(txtCodModelo.getText()) && txtDescModelo.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Modelo não localizado", 1);
			txtCodModelo.selectAll();
			txtCodModelo.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodCidade.getText())) {
			Funcoes.mensagem(this, "Campo cidade não informado", 1);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		if (!Funcoes.textoVazio(txtCodCidade.getText()) && txtDescCidade.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Cidade não localizada", 1);
			txtCodCidade.selectAll();
			txtCodCidade.grabFocus();
			return false;
		}
		if (Funcoes.textoVazio(txtCodContaCaixa.getText())) {
			Funcoes.mensagem(this, "Campo conta caixa não informado", 1);
			txtCodContaCaixa.selectAll();
			txtCodContaCaixa.grabFocus();
			return false;
		}

		if (!Funcoes.textoVazio(txtCodContaCaixa.getText()) && txtDescContaCaixa.getText().equals("Não cadastrado")) {
			Funcoes.mensagem(this, "Conta caixa não localizada", 1);
			txtCodContaCaixa.selectAll();
			txtCodContaCaixa.grabFocus();
			return false;
		}

		// Only F integration needs at least one IP and runs the connectivity test.
		if (comboIntegracao.getSelectedItem().toString().substring(0, 1).equalsIgnoreCase("F")) {
			if (modeloListIpIntegracao.size() <= 0) {
				Funcoes.mensagem(this, "Nenhum IP foi informado para integração.", 1);
				return false;
			} else {
				// The splash gets this panel as thread listener; its threadIniciada and
				// threadFinalizada callbacks toggle isCarregando and the enabled state of the
				// controls.
				SplashMensagem splash = SplashMensagem.getInstancia(this);
				splash.addThreadListener(this);

				String msg = "Aguarde, testando conexão com servidor de integração. ";
				splash.mostrar(msg);

				// Every listed host is probed and none stops the loop. A single responding host is
				// enough to skip the warnings.
				boolean temIPValido = false;
				for (int i = 0; i < modeloListIpIntegracao.size(); i++) {
					String host = (String) modeloListIpIntegracao.getElementAt(i);
					// Progress is i × 100 / size before each probe. With 4 hosts it shows 0, 25,
					// 50 and 75%, then 100% after the loop.
					splash.setText(msg + (i * 100) / modeloListIpIntegracao.size() + "%");

					ComunicacaoAPI comunicacaoAPI = ComunicacaoFactory.getComunicacao(host);
					// apiRespondendo sits on the left of ||, so it is called for every host even
					// after an earlier one has answered.
					temIPValido = comunicacaoAPI.apiRespondendo() || temIPValido;
				}
				splash.setText(msg + "100%");

				// With no responding host only a warning is shown, with wording for one IP or
				// several; validation still goes on to the NFS-e check.
				if (!temIPValido) {
					if (modeloListIpIntegracao.size() == 1) {
						Funcoes.mensagem(
								this,
								"O IP informado para o servidor de integração é incorreto, o servidor de integração não está iniciado ou a conexão não pôde ser estabelecida.",
								2);
					} else if (modeloListIpIntegracao.size() > 1) {
						Funcoes.mensagem(
								this,
								"Os IPs informados para o servidor de integração são incorretos, o servidor de integração não está iniciado ou a conexão não pôde ser estabelecida.",
								2);
					}
				}
				listaIpIntegracao.grabFocus();
				splash.apagar();
			}
		}

		// If the invoice lookup fails, the error is shown and the check below treats it as if no
		// electronic invoices exist.
		boolean haNotasEletronicas = false;
		try {
			haNotasEletronicas = new NotaFiscalService().haNotaFiscalEletronicaGerada(Variaveis.filialPadrao);
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
					"Não foi possível buscar notas eletrônicas.\n" + e.getMessage(), e.getStackTrace());
		}

		// Once electronic invoices exist, an empty IP or port needs confirmation. Answer 0 accepts
		// the change; any other answer focuses the IP field and blocks the save.
		if (haNotasEletronicas && (Funcoes.textoVazio(textIpWsNfse) || Funcoes.textoVazio(textPortaWsNfse))) {
			if (Funcoes
					.mensagem(this, "O IP WebService NFSe ou Porta de NFSe foram removidos, deseja continuar?", 4) == 0) {
				return true;
			}
			textIpWsNfse.selectAll();
			ScreenUtil.requisitarFoco(textIpWsNfse);
			return false;
		}
		return true;
	}


	/**
	 * Opens a branch filter preloaded from filiaisIntegracao and, on OK, turns the chosen codes
	 * into a comma list wrapped by XMLStringBuilder under PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO.
	 * Cancelling leaves the field unchanged.
	 */
	private void filtraFiliaisPermitidas() {
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		String selecao = comboIntegracao.getSelectedItem().toString().substring(0, 1);
		// The first letter of the integration type is passed to the dialog and also decides below
		// whether an empty choice clears the setting.
		DialogoFiltro item = new DialogoFiltroPermitirFiliais((JFrame) getTopLevelAncestor(), "Filiais", true, selecao);
		// The stored codes are passed under key 0, the same column read back with
		// getSelecionados(0), so earlier choices appear ticked.
		if (!Funcoes.textoVazio(filiaisIntegracao)) {
			String[] aux = StringUtil.getValores(filiaisIntegracao, PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO, false);
			map.put(new Integer(0), aux[0].split(","));
		}
		// The dialog lists fil_codigo and fil_descricao from filiais_postocoleta, with the code
		// column 70 pixels wide.
		item.setDados(map, "filiais_postocoleta", new String[] { "fil_codigo", "fil_descricao" }, new String[] {
				"Código", "Descrição" }, new int[] { 70, 0 }, "");
		item.setVisible(true);
		StringBuilder bui = new StringBuilder();
		String[] sel = item.getSelecionados(0);
		// Codes are joined in dialog order, for example 1, 2 and 5 become "1,2,5".
		if (item.ok()) {
			if (sel != null && sel.length > 0) {
				for (int i = 0; i < sel.length; i++) {
					bui.append(sel[i]);
					if (i < sel.length - 1)
						bui.append(",");
				}
			} else if (selecao.equalsIgnoreCase("M") || selecao.equalsIgnoreCase("N")) {
				// limpa -> permite todas as filiais
				filiaisIntegracao = "";
			}

			// The XML replaces the field only when something was chosen. An empty choice clears it
			// for types M and N, and keeps the previous value for other types.
			XMLStringBuilder xml = new XMLStringBuilder();
			xml.escrever(PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO, bui.toString());
			if (!Funcoes.textoVazio(bui.toString())) {
				filiaisIntegracao = xml.toString();
			}
		}
	}


	/**
	 * Handles the buttons and popup items created with this panel as listener. The first three
	 * checks are independent ifs; the auto-copy, model and menu sources form one else-if chain.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialogs work on the in-memory copies, which are replaced only when the dialog
		// reports a save; the database is written later by Salvar.
		if (e.getSource() == buttonBandeirasCartao) {
			ConfiguraBandeirasCartoes conf = new ConfiguraBandeirasCartoes(bandeiras, Laboratorio.getInstancia());
			conf.setVisible(true);
			if (conf.getSalvar()) {
				bandeiras = conf.getBandeiras();
			}
		}

		// Replaces indicacoes with the dialog's list, whose entries must keep the {code,
		// description, flag} layout the save loop expects.
		if (e.getSource() == buttonIndicacoesPaciente) {
			ConfiguraIndicacoesPaciente conf = new ConfiguraIndicacoesPaciente(indicacoes);
			conf.setVisible(true);
			if (conf.getSalvar()) {
				indicacoes = conf.getIndicacoes();
			}
		}

		// Edits the allowed-branch XML held in filiaisIntegracao.
		if (e.getSource() == buttonPermiteCadastroFilial) {
			filtraFiliaisPermitidas();
		}

		// Adds every branch not yet present to every Tabela, then refreshes the visible lists when
		// a table is selected.
		if (e.getSource() == buttonEnviarTodos) {
			for (Tabela t : tabelas) {
				for (DadosFilial f : filiaisDisponiveis) {
					if (!t.contemFilial(f.getCodigo()))
						t.adicionaSelecao(f);
				}
			}
			// Without a selected table the lists stay as they are, since there is nothing to show.
			if (listTabelaCopia.getSelectedIndex() > -1)
				tabelaSelecionada();
		} else if (e.getSource() == buttonRemoverTodos) {
			for (Tabela t : tabelas) {
				t.limpaSelecao();
			}
			if (listTabelaCopia.getSelectedIndex() > -1)
				tabelaSelecionada();
		} else if (e.getSource() == buttonMarcar) {
			// Moving needs a selected branch; focus returns to the source list while it still has
			// items.
			if (listFiliais.getSelectedIndex() > -1) {
				moveFilial(modeloFiliais, modeloSelecao, listFiliais.getSelectedIndex());
				if (!modeloFiliais.isEmpty())
					listFiliais.grabFocus();
			}
		} else if (e.getSource() == buttonDesmarcar) {
			// No selection check here: moveFilial returns at once when the index is -1.
			moveFilial(modeloSelecao, modeloFiliais, listSelecao.getSelectedIndex());
			if (!modeloSelecao.isEmpty())
				listSelecao.grabFocus();
		} else if (e.getSource() == buttonMarcarTodos) {
			// Moving index 0 repeatedly empties the source list in order, each step updating the
			// current Tabela.
			while (!modeloFiliais.isEmpty())
				moveFilial(modeloFiliais, modeloSelecao, 0);
		} else if (e.getSource() == buttonDesmarcarTodos) {
			while (!modeloSelecao.isEmpty())
				moveFilial(modeloSelecao, modeloFiliais, 0);
		} else if (e.getSource() == buttonModeloFatura) {
			// The popup opens just below the button, using the button's own position in its
			// parent.
			menu.show(buttonModeloFatura.getParent(), buttonModeloFatura.getX(), buttonModeloFatura.getY()
					+ buttonModeloFatura.getHeight());
		} else if (e.getSource() == buttonModeloResumo) {
			menuResumo.show(buttonModeloResumo.getParent(), buttonModeloResumo.getX(), buttonModeloResumo.getY()
					+ buttonModeloResumo.getHeight());
		} else if (e.getSource() == menuNovo) {
			alterarModeloFatura();
		} else if (e.getSource() == menuRemover) {
			// Clearing the model stores "" on the next save.
			modeloFatura = "";
		} else if (e.getSource() == menuNovoResumo) {
			alterarModeloResumo();
		} else if (e.getSource() == menuRemoverResumo) {
			modeloResumo = "";
		}
	}


	/**
	 * Opens the report editor with the invoice fields and the current model, if any; the model
	 * changes only when the editor reports OK.
	 */
	private void alterarModeloFatura() {
		Editor editor = new Editor((JFrame) getTopLevelAncestor(), "Configurando fatura padrão", true);
		// ImprimirFatura.getCampos supplies the fields the editor can place on the invoice.
		editor.setCamposDoBanco(ImprimirFatura.getCampos());
		if (!Funcoes.textoVazio(modeloFatura)) {
			editor.setAtributos(modeloFatura);
		}
		editor.setVisible(true);
		// Cancelling keeps the previous layout text.
		if (editor.ok())
			modeloFatura = editor.getAtributos();
	}


	/**
	 * Same flow as alterarModeloFatura, using ImprimirResumoFatura.CAMPOS and modeloResumo.
	 */
	private void alterarModeloResumo() {
		Editor editor = new Editor((JFrame) getTopLevelAncestor(), "Configurando resumo de fatura padrão", true);
		editor.setCamposDoBanco(ImprimirResumoFatura.CAMPOS);
		if (!Funcoes.textoVazio(modeloResumo)) {
			editor.setAtributos(modeloResumo);
		}
		editor.setVisible(true);
		if (editor.ok())
			modeloResumo = editor.getAtributos();
	}


	/**
	 * Moves the element at posOrigem between the two list models and records the change in the
	 * selected Tabela. Moving out of modeloSelecao removes it from the selection; any other move
	 * adds it. An empty origin or an out-of-range index does nothing.
	 */
	@SuppressWarnings("unchecked")
	private void moveFilial(DefaultListModel origem, DefaultListModel destino, int posOrigem) {
		if (origem.isEmpty() || posOrigem < 0 || posOrigem >= origem.getSize())
			return;
		Tabela t = (Tabela) listTabelaCopia.getSelectedValue();
		if (origem == modeloSelecao)
			t.removeSelecao((DadosFilial) origem.getElementAt(posOrigem));
		else
			t.adicionaSelecao((DadosFilial) origem.getElementAt(posOrigem));
		destino.addElement(origem.getElementAt(posOrigem));
		origem.remove(posOrigem);
	}


	/**
	 * Refreshes the branch lists whenever the selection of the table list changes; repeated events
	 * for one change only redraw the same content.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == listTabelaCopia) {
			tabelaSelecionada();
		}
	}


	/**
	 * Enables or disables four tab panels and the three buttons according to isCarregando. It then
	 * reapplies the primary-tube rule and the SIGH rule, which the blanket enable would otherwise
	 * override.
	 */
	private void controlaCampos() {
		ScreenUtil.habilitarDesabilitarComponentes(panelPadroes, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelOpcoes, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelExigencias, !isCarregando);
		ScreenUtil.habilitarDesabilitarComponentes(panelAutoCopia, !isCarregando);
		checkCapacidadeTuboPrimario.setEnabled(!isCarregando && checkTuboPrimario.isSelected());

		controlaEventoGeradorSigh();

		botaoCancelar.setEnabled(!isCarregando);
		botaoSalvar.setEnabled(!isCarregando);
		botaoFechar.setEnabled(!isCarregando);
	}


	/**
	 * The event combo, branch picker and default-branch combo are usable only while the hospital
	 * protocol is SIGH.
	 */
	private void controlaEventoGeradorSigh() {
		comboEventoGeradorIntegracaoSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
		itemFiliaisIntegrarSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
		comboFilialPadraoSigh
				.setEnabled(comboIntegracaoHospital.getSelectedItem() == ProtocoloIntegracaoHospital.SIGH);
	}


	/**
	 * Called when the splash thread starts; controls are locked until threadFinalizada.
	 */
	@Override
	public void threadIniciada(EventObject e) {
		isCarregando = true;
		controlaCampos();
	}


	/**
	 * Unlocks the controls once the splash thread ends, restoring the dependent enable rules
	 * through controlaCampos.
	 */
	@Override
	public void threadFinalizada(EventObject e) {
		isCarregando = false;
		controlaCampos();
	}
}
