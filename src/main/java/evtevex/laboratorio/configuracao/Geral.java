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

public class Geral extends FrmPadrao  implements ActionListener,ListSelectionListener, ThreadFinalizadaListener {
    /**
     * Define a quantidade de Dias para ativar a Atualizacao do Cadastro Paciente
     */
    TTextField textQtdeDiasAtualizaPaciente = new  TTextField(4,1);
    
    /** Paramentro indica se permitir ou não selecionar a Filial de integração*/
    private static String PARAMETRO_PERMITIR_FILIAIS_INTEGRACAO 	= "filiaisIntegracao";
    
    /**
     * Parameter key under which the integration filial used for Sigh is stored.
     */
    private static String PARAMETRO_FILIAL_PADRAO_SIGH 	= "filialIntegracaoSigh";
    
    
    /**
     * Read once when the form is built from the defaults in ParametrosGerais. Later changes to
     * those defaults do not reach an open form.
     */
    private String modeloFatura = ParametrosGerais.getModeloFaturaPadrao();
    private String modeloResumo = ParametrosGerais.getModeloResumoFaturaPadrao();
    
    
    private JTabbedPane tabbed                      = new JTabbedPane();
    private JPanel painelBotoes                     = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private JButton botaoFechar                     = new JButton("Fechar");
    private JButton botaoSalvar                     = new JButton("Salvar");
    private JButton botaoCancelar                   = new JButton("Cancelar");
    private JPanel painelCentral                    = new JPanel(new BorderLayout());
    
    private JPopupMenu menu                         = new JPopupMenu("");
    /**
     * Both popup menus send their items to this form's actionPerformed. Items with the same text,
     * "Novo/Alterar" and "Remover", must be told apart by event source, not by label.
     */
    private JMenuItem menuNovo                      = ComponenteFactory.novoJMenuItem(menu,"Novo/Alterar",this);
    private JMenuItem menuRemover                   = ComponenteFactory.novoJMenuItem(menu,"Remover",this);
    
    private JPopupMenu menuResumo                  	= new JPopupMenu("");
    private JMenuItem menuNovoResumo           		= ComponenteFactory.novoJMenuItem(menuResumo,"Novo/Alterar", this);
    private JMenuItem menuRemoverResumo       		= ComponenteFactory.novoJMenuItem(menuResumo,"Remover",this);
    
    private JLabel labelMenorIdade                  = new JLabel("Menor idade abaixo de:");
    private JLabel labelAnoMenorIdade               = new JLabel("anos");
    private TTextField textMenorIdade               = new TTextField(2,1);
    
    
    private JLabel labelCasasPreco                  = new JLabel("Casas cálculo preço:");
    /**
     * The items are Strings, so the selected value must be parsed before any numeric use.
     */
    private JComboBox comboCasasPreco               = new JComboBox(new String[] { "1", "2","3" });
    
    private JLabel labelManterRastreabilidade                  = new JLabel("Tempo de rastreabilidade:");
    /**
     * Options run from keeping the trail forever ("SP") through 1 month up to 5 years. Each entry
     * pairs a short code with its display text.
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
     * Each option pairs the id 1, 2 or 3 with the text Tipos.tipoArredondamentoPreco gives for
     * that same id, so the label cannot drift from the id.
     */
    private JComboBox comboArredondaPreco           = new JComboBox(new ObjetoComboArredonda[] {
                                                            new ObjetoComboArredonda(1,Tipos.tipoArredondamentoPreco(1)),
                                                            new ObjetoComboArredonda(2,Tipos.tipoArredondamentoPreco(2)),
                                                            new ObjetoComboArredonda(3,Tipos.tipoArredondamentoPreco(3))
                                                            });
    
    private JLabel jLabel1                          = new JLabel("Estado:"); // NOI18N
    private JLabel jLabel4                          = new JLabel("Modelo padrão:"); //NOI18N

    
    /**
     * Options come from ConstantesGerais.ESTADOS, so the selection is one of those entries.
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
     * The listener reads checkWebArquivo only when clicked, after the field is assigned, so the
     * self-reference in its own initializer is valid.
     */
    private JCheckBox checkWebArquivo = ComponenteFactory.novoJCheckBox("Criar arquivos para internet", new ActionListener() {@Override
		public void actionPerformed(ActionEvent e) { 
        	// Only turning the option on asks for confirmation. Clearing the box passes through
        	// without a prompt.
        	if(checkWebArquivo.isSelected()) {
        		String msg =    "Esta opção ativa a criação de arquivos para exportação de requisições para web,\n"+
        						"caso esteja tentando ativar a exportação de requisições para internet,\n"+
				        		"acesse o menu Estações (Configuração/Estações) e ative a estação que será a responsável\n"+
			        			"pelo envio de requisições para web.\n"+
				        		"Deseja selecionar o item mesmo assim?";				
				        	// The box is already selected when this runs, so it stays selected
				        	// only when the dialog returns 0; any other answer clears it again.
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
    /**
     * A plain JLabel made to look like a link by the underline in its HTML text. It does nothing
     * on click unless a mouse listener is attached.
     */
    private JLabel labelAvisarAniversarioPaciente		= new JLabel("<html>[<u>Configurar frase</u>]</html>");
    /**
     * A FlowLayout row with the checkbox, a blank spacer label, and the "Configurar frase" label,
     * kept as one component.
     */
    private JPanel panelAvisarAniversarioPaciente=ComponenteFactory.novoJPanelFlowLayout(0,0,0, new Component[]{checkAvisarAniversarioPaciente,new JLabel("  "),labelAvisarAniversarioPaciente});
    
    
    /**
     * '\0' and null are passed for this box, and the last argument is its tooltip text.
     */
    private JCheckBox checkPerguntarDesmarcarLancado  = ComponenteFactory.novoJCheckBox("Solicitar confirmação ao Desmarcar Lançado", '\0', null, "Solicita uma confirmação ao remover o resultado do exame já digitado");
    /**
     * The tooltip is HTML so its line breaks and bold text render.
     */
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
		// Both enabled and editable follow the box. JCheckBox.setSelected fires no ActionEvent, so
		// code that sets this box directly must also set the field's state itself.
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
     * Checked on selection so the option cannot be switched on while no change reasons exist for
     * the default filial.
     */
    private JCheckBox checkExigirMotivoAlteracao = ComponenteFactory.novoJCheckBox("Exigir motivo de alteração ao modificar uma requisição", new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				if (checkExigirMotivoAlteracao.isSelected()) {
					// Variaveis.filialPadrao must hold a number. Integer.parseInt throws on
					// anything else, and that exception falls into the catch below along with any
					// service failure.
					if (!new MotivoAlteracaoService().possuiRegistros(Integer.parseInt(Variaveis.filialPadrao))) {
						// Requiring a reason for a change makes no sense with no reasons to pick
						// from, so the box is cleared when the default filial has none registered.
						checkExigirMotivoAlteracao.setSelected(false);
						Funcoes.mensagem(Laboratorio.getInstancia(), "Não há motivos de alteração cadastrados.", 2);
					}
				}
			} catch (Exception ex) {
				// The message reports the failure. The catch does not change the box's selection.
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
	private JCheckBox checkCalcularPrevisaoPorRecebimento = new JCheckBox("Calcular data de previsão de entrega da requisição a partir da data de recebimento da amostra");

    // JScrollPane das abas
    private JScrollPane scrollPadroes = null;
    private JScrollPane scrollOpcoes = null;
    private JScrollPane scrollExigencias = null;
    private JScrollPane scrolIntegracoes = null;
    
    /**
     * This array fixes which components belong to the options group and in what order. The
     * aniversário entry is the whole panel, not its checkbox, so the box and its link label stay
     * together.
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
     * The requirements group also holds checkPerguntarRetificar and
     * checkPerguntarManterResultadoDigitado, which ask a question rather than demand data. Keep
     * this array in step when adding or moving a requirement box.
     */
    private Component[] listaExigencias = {checkExigirPaiMaeMenor,checkExigirResponsavel,checkExigirEmailMenor,checkExigirEmailPaciente,checkExigirIndicacaoPaciente,
            checkExigirEmpresaPaciente,checkExigirDataNascimentoPaciente,checkObrigaDadosChequeCaixa,checkPerguntarMotivo,
            checkObrigaSituacaoRequisicao,checkObrigaDosagem,checkConferencia,checkExigirCPFCNPJ,checkExigirEndereco,
            checkExigirBairro,checkExigirCEP,checkExigirCidade,checkExigirTelefone,checkExigirDadosPagadorDmed,checkProibirPoliticaDesconto,
            checkExigirMotivoAlteracao,checkPerguntarRetificar,checkPerguntarManterResultadoDigitado,checkExigirConferenciaTransferencia,
            checkExigirRegistroGeral,checkExigirAberturaFechamentoLote};
    
    /**
     * A null layout means absolute positioning. Every component placed on this panel needs
     * explicit bounds or it will not show.
     */
    JPanel panelPadroes = new JPanel(null);
    JPanel panelOpcoes = new JPanel(new GridBagLayout());
    JPanel panelExigencias = new JPanel(new GridBagLayout());
    JPanel panelIntegracoes = new JPanel(new GridBagLayout());

    TTextField txtCodModelo = new TTextField(5,1);
}
