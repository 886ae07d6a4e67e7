/*
 * Shows a modal Swing form laid out like a paper billing guide, so the user can review one
 * DadosFaturamento and correct the fields reported as wrong. The constructor builds labelled Campo
 * widgets in static fields and places them row by row in montaGuia. controlaCampos then locks most
 * of them. All filling, value collection and validation go to the AbstractFaturamentoEletronico
 * passed in. Whenever a required field loses focus or a table cell changes, the form copies values
 * back, runs verificaErrosFatura on the single request, refills and marks the errors again.
 * windowOpened focuses the first flagged field, so setCamposIncorretos has to run before the
 * dialog is first shown for that to take effect.
 */
package evtevex.laboratorio.util.faturamento.eletronico;

import evtevex.comum.CBOS;
import evtevex.comum.ConstantesGerais;
import evtevex.comum.TabelaANS;
import evtevex.comum.dados.faturamento.DadosExameFaturamento;
import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.comum.dados.faturamento.DetalhamentoErroFaturamento;
import evtevex.laboratorio.util.faturamento.eletronico.tiss.VersaoTiss;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.TTextField;
import evtevex.util.tabela.Registro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ActionListener serves the OK and Cancel buttons; WindowListener is used only to move focus when
 * the dialog opens. With DO_NOTHING_ON_CLOSE and an empty windowClosing, the title-bar close
 * button does nothing, so OK or Cancel are the only ways out of the dialog.
 */
public class GuiaVirtual extends JDialog implements ActionListener, WindowListener {
	/**
	 * Base form size in pixels. setSize adds 10 to each, giving a 790 x 585 dialog. Every row
	 * panel is forced to exactly LARGURA_GUIA wide, so the rows line up one above another.
	 */
	private final int LARGURA_GUIA = 780;
	private final int ALTURA_GUIA = 575;
	private final int ALTURA_LINHA = 26;
	/**
	 * Divisor in the width formula proporcaoLargura * LARGURA_GUIA / CONSTANTE_LARGURA used by
	 * Campo and CampoTable. A proportion of 1 therefore comes to 31 pixels (780 / 25 = 31.2,
	 * truncated).
	 */
	private final int CONSTANTE_LARGURA = 25;
	private final int ALTURA_LINHA_TABELA = 12;
	private final float TAMANHO_FONTE_ROTULO = 8.0f;
	private final float TAMANHO_FONTE_INTERNA = 8.5f;
	private final float TAMANHO_FONTE_CABECALHO = 9.0f;
	private final float TAMANHO_FONTE_AGRUPAMENTO = 9.0f;
	private final float TAMANHO_FONTE_TABELA = 9.0f;
	private final int INSET_TOP_PAINEL = 0;
	private final int INSET_LEFT_PAINEL = 2;
	private final int INSET_BOTTOM_PAINEL = 0;
	private final int INSET_RIGHT_PAINEL = 0;
	private final int INSET_TOP_AGRUPAMENTO = 2;
	private final int INSET_LEFT_AGRUPAMENTO = 3;
	private final int INSET_BOTTOM_AGRUPAMENTO = 0;
	private final int INSET_RIGHT_AGRUPAMENTO = 0;
	private final int INSET_TOP_CAMPOS = 0;
	private final int INSET_LEFT_CAMPOS = 1;
	private final int INSET_BOTTOM_CAMPOS = 0;
	private final int INSET_RIGHT_CAMPOS = 1;
	private final int INSET_TOP_TABELAS = 0;
	private final int INSET_LEFT_TABELAS = 3;
	private final int INSET_BOTTOM_TABELAS = 0;
	private final int INSET_RIGHT_TABELAS = 1;
	/**
	 * Blue paints required labels, required table headers and the first legend swatch. Red is the
	 * second legend swatch, matching the literal Color.RED borders drawn on incorrect fields and
	 * cells.
	 */
	private final Color COR_OBRIGATORIOS = Color.BLUE;
	private final Color COR_INCORRETOS = Color.RED;
	public final static int CAMPO_DATA = 0;
	public final static int CAMPO_TABELA = 1;
	public final static int CAMPO_DESCRICAO = 2;
	public final static int CAMPO_QUANTIDADE = 3;
	public final static int CAMPO_VALOR_UNITARIO = 4;
	public final static int CAMPO_OBJETOS = 5;
	
	/** SOLICITADOS */
	public final static int SOLICITADOS_TABELA = 0;//25-Tabela
	public final static int SOLICITADOS_COD_PROCEDIMENTO = 1;//26-Código do Procedimento
	public final static int SOLICITADOS_DESC_PROCEDIMENTO = 2;//27-Descrição
	public final static int SOLICITADOS_QTDE_SOLICITADA = 3;//28-Quantidade Solicitada
	public final static int SOLICITADOS_QTDE_AUTORIZADA = 4;//29-Quantidade Autorizada
	/**
	 * Index one past the last visible column of the requested-procedures table. Each row keeps its
	 * DadosExameFaturamento[] there, and the renderer, isCellEditable, ListenerModelo and
	 * getListaExames all read the row's exams from this position.
	 */
	public final static int SOLICITADOS_OBJETOS = 5;
	/** EXECUTADOS */
	public final static int EXECUTADOS_DATA = 0;//51-Data
	public final static int EXECUTADOS_TABELA = 1;// 54-Tabela
	public final static int EXECUTADOS_COD_PROCEDIMENTO = 2;//55-Código do Procedimento
	public final static int EXECUTADOS_DESC_PROCEDIMENTO = 3;//56-Descrição
	public final static int EXECUTADOS_QUANTIDADE = 4;//57-Quantidade
	public final static int EXECUTADOS_VALOR_UNITARIO = 5;//61-Valor Unitário

	public final static int EXECUTADOS_VALOR_TOTAL = 6;//62-Valor Total
	/**
	 * Same role for the executed-procedures table: the DadosExameFaturamento[] sits just after the
	 * seven visible columns 0 to 6.
	 */
	public final static int EXECUTADOS_OBJETOS = 7;
	/**
	 * Passed to CampoTable to choose which object column to read and which cell editors go on
	 * which columns.
	 */
	public final static int TIPO_TABELA_SOLICITADOS = 0;
	public final static int TIPO_TABELA_EXECUTADOS = 1;
	/**
	 * Request, guide code and configuration shared by the focus listener, the table listener and
	 * the OK button. preencheValores replaces all three, and every focus loss refreshes guiaAux
	 * from the guia field.
	 */
	private DadosFaturamento requisicaoAux = null;
	private String guiaAux = null;
	private Registro configuracaoAux = null;
	/**
	 * Becomes true only through OK. It can be read with isOk() after the blocking setVisible(true)
	 * call returns, because the dialog is modal.
	 */
	private boolean isOk = false;
	/**
	 * Field focused by windowOpened. Only setCamposIncorretos assigns it, and it keeps its value
	 * across calls.
	 */
	private Campo primeiroCampoIncorreto = null;
	/**
	 * When true, controlaCampos leaves the identification fields enabled and every listed editable
	 * table column accepts edits. When false, those fields and cells open only where an error was
	 * reported.
	 */
	boolean acessoAlterarTodosCampos = false;
	
	/**
	 * Tipo da coluna de tabela ANS dos procedimentos executados
	 */
	private class Tabela {
	}

	/**
	 * Combo entries whose toString is the coded text the user sees. CampoCombo.setValor compares
	 * toString ignoring case, so an entry can be selected by passing either the constant or its
	 * exact description.
	 */
	private enum CaraterSolicitacao {
		
		ELETIVO("E-Eletivo"),
		URGENCIA_EMERGENCIA("U-Urgência/Emergência");
		
		String descricao = "";
		
		CaraterSolicitacao(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	/**
	 * Public, unlike the other combo enums. Its ten constants fill the tipoAtendimento combo in
	 * declaration order, and no blank entry exists, so the combo starts on REMICAO.
	 */
	public enum TipoAtendimento {
		REMICAO("01-Remição"),
		PEQUENA_CIRURGIA("02-Pequena Cirurgia"),
		TERAPIAS("03-Terapias"),
		CONSULTA("04-Consulta"),
		EXAME("05-Exame"),
		ATENDIMENTO_DOMICILIAR("06-Atendimento Domiciliar"),
		SADT_INTERNADO("07-SADT Internado"),
		QUIMIOTERAPIA("08-Quimioterapia"),
		RADIOTERAPIA("09-Radioterapia"),
		TRS("10-TRS-Terapia Renal Substitutiva");
		
		String descricao = "";
		
		TipoAtendimento(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	/**
	 * NAO_INFORMADO shows a single space, the same blank item the string combos start with.
	 * inicializaCamposFixos preselects it here and in TipoDoenca, TempoDoenca and
	 * GrauParticipacao.
	 */
	private enum IndicacaoAcidente {
		ACIDENTE_DOENCA_RELACIONADA_TRABALHO("0-Acidente ou Doença Relacionada ao Trabalho"),
		TRANSITO("1-Trânsito"),
		OUTRO("2-Outro"),
		NAO_INFORMADO(" ");
		
		String descricao = " ";
		
		IndicacaoAcidente(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	/**
	 * Has no blank entry and is not preset in inicializaCamposFixos, so the combo starts on its
	 * first item, RETORNO, until the filling code selects another.
	 */
	public enum TipoSaida {
		RETORNO("1-Retorno"),
		RETORNO_SADT("2-Retorno SADT"),
		REFERENCIA("3-Referência"),
		INTERNACAO("4-Internação");
		
		String descricao = "";
		
		TipoSaida(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	
	private enum TipoDoenca {
		AGUDA("A-Aguda"),
		CRONICA("C-Crônica"),
		NAO_INFORMADO(" ");
		
		String descricao = " ";
		
		TipoDoenca(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	private enum TempoDoenca { 
		ANOS("A-Anos"),
		MESES("M-Meses"),
		DIAS("D-Dias"),
		NAO_INFORMADO(" ");
		
		String descricao = " ";
		
		TempoDoenca(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};
	
	/**
	 * Entries are added to the grauParticipacao combo in this same order, ending with the blank
	 * NAO_INFORMADO that is preselected.
	 */
	private enum GrauParticipacao {
		CIRURGIAO("00-Cirurgião"), // Responsável pela execução
		// de um procedimento Cirúrgico
		PRIMEIRO_AUXILIAR("01-1º Auxiliar"), // Auxiliar no ato Cirúrgico
		SEGUNDO_AUXILIAR("02-2º AUXILIAR"), // Auxiliar no ato Cirúrgico
		TERCEIRO_AUXILIAR("03-3º Auxiliar"), // Auxiliar no ato Cirúrgico
		QUARTO_AUXILIAR("04-4º Auxiliar"), // Auxiliar no ato Cirúrgico
		INSTRUMENTADOR("05-Instrumentador"),
		ANESTESISTA("06-Anestesista"),
		AUXILIAR_ANESTESIA("07-Aux. Anestesia"),
		CONSULTOR("08-Consultor"),
		PERFUSIONISTA("09-Perfusionista"),
		PEDIATRA("10-Pediatra na Sala de Parto"),
		AUXILIAR_SADT("11-Aux. SADT"),
		CLINICO("12-Clínico"),
		NAO_INFORMADO(" ");
		
		String descricao = " ";
		
		GrauParticipacao(String descricao){
			this.descricao = descricao;
		}
		
		public String toString(){
			return descricao;
		}
	};

	/**
	 * Every form field is a static reference assigned in the constructor. Once a second
	 * GuiaVirtual is built, these names point at the newest dialog's widgets, and any code reading
	 * them through the class sees only that dialog.
	 */
	public static CampoTexto registroAns = null; // 1-Registro ANS
	public static CampoTexto numeroGuiaPrincipal = null; // 3-Número da guia principal (paciente internado)
	public static CampoTexto dataAutorizacao = null; // 4-Data de autorização
	public static CampoTexto senha = null; // 5-Senha
	public static CampoTexto validadeSenha = null; // 6-Validade da senha
	public static CampoTexto dataEmissaoGuia = null; // 7-Data de emissão da guia
	public static CampoTexto guia = null; // 2-Guia
	public static CampoTexto numeroCarteirinha = null; // 8-Número da carteirinha
	public static CampoTexto plano = null; // 9-Plano
	public static CampoTexto validadeCarteirinha = null; // 10-Validade da carteirinha
	public static CampoTexto nome = null; // 11-Nome
	public static CampoTexto numeroCartaoNacionalSaude = null; // 12-Número do cartão nacional de saúde
	public static CampoTexto codigoOperadoraSolicitante = null; // 13-Código na operadora/CNPJ/CPF do solicitante
	public static CampoTexto nomeContratadoSolicitante = null; // 14-Nome do contratado solicitante
	public static CampoTexto codigoCnesSolicitante = null; // 15-CNES
	public static CampoTexto registroAnsDestino = null; // Registro ANS de destino
	public static CampoTexto nomeProfissionalSolicitante = null; // 16-Nome do profissional solicitante
	public static CampoCombo conselhoProfissionalSolicitante = null; // 17-Conselho profissional
	public static CampoTexto numeroConselhoProfissionalSolicitante = null;// 18-Número do conselho profissional
	public static CampoCombo ufProfissionalSolicitante = null; // 19-UF
	public static CampoCombo codigoCBOS = null; // 20-Código CBO-S
	public static CampoTexto dataHoraSolicitacao = null; // 21-Data / hora da solicitação
	public static CampoCombo caraterSolicitacao = null; // 22-Caráter da solicitação
	public static CampoTexto cid10 = null; // 23-CID 10
	public static CampoTexto indicacaoClinica = null; // 24-Indicação clínica
	public static CampoTable procedimentos1 = null; // 25 a 29-Procedimentos solicitados
	public static CampoTexto codigoOperadoraExecutante = null; // 30-Código na operadora/CNPJ do executante
	public static CampoTexto nomeContratadoExecutante = null; // 31-Nome do contratado executante
	public static CampoTexto ti = null; // 32-T.I.
	public static CampoTexto logradouroNumeroComplemento = null; // 33,34,35-Logradouro, número e complemento
	public static CampoTexto municipio = null; // 36-Município
	public static CampoCombo ufExecutante = null; // 37-UF
	public static CampoTexto codigoIbge = null; // 38-Código IBGE
	public static CampoTexto cep = null; // 39-CEP
	public static CampoTexto codigoCnesExecutante = null; // 40-CNES
	public static CampoTexto codigoOperadoraExecutanteComplementar = null; // 40a-Código na operadora do executante complementar
	public static CampoTexto nomeProfissionalExecutanteComplementar = null; // 41-Nome do profissional executante complementar
	public static CampoCombo conselhoProfissionalExecutante = null; // 42-Conselho profissional
	public static CampoTexto numeroConselhoExecutante = null; // 43-Número do conselho profissional
	public static CampoCombo ufProfissionalExecutante = null; // 44-UF
	public static CampoCombo codigoCbosExecutante = null; // 45-Código CBOS
	public static CampoCombo grauParticipacao = null; // 45a-Grau de participação
	public static CampoCombo tipoAtendimento = null; // 46-Tipo de atendimento
	public static CampoCombo indicacaoAcidente = null; // 47-Indicação de acidente
	public static CampoCombo tipoSaida = null; // 48-Tipo de saída
	public static CampoCombo tipoDoenca = null; // 49-Tipo de doença
	public static CampoCombo tempoDoenca = null; // 50-Tempo de doença
	public static CampoTable procedimentos2 = null; // 51 a 62-Procedimentos executados
	public static CampoTexto dataAssinaturaProcedimentoSerie = null; // 63-Data e assinatura de procedimentos em série
	public static CampoTexto observacao = null; // 64-Observação
	public static CampoTexto totalProcedimento = null; // 65-Total de procedimentos
	public static CampoTexto totalTaxasAlugueis = null; // 66-Total de taxas e aluguéis
	public static CampoTexto totalMateriais = null; // 67-Total de materiais
	public static CampoTexto totalMedicamentos = null; // 68-Total de medicamentos
	public static CampoTexto totalDiarias = null; // 69-Total de diárias
	public static CampoTexto totalGasesMedicinais = null; // 70-Total de gases medicinais
	public static CampoTexto totalGeralGuia = null; // 71-Total geral da guia
	public static CampoTexto dataAssinaturaSolicitante = null; // 86-Data e assinatura do solicitante
	public static CampoTexto dataAssinaturaResponsavelAutorizacao = null; // 87-Data e assinatura do responsável pela autorização
	public static CampoTexto dataAssinaturaBeneficiarioResponsavel = null; // 88-Data e assinatura do beneficiário ou responsável
	public static CampoTexto dataAssinaturaPrestadorExecutante = null; // 89-Data e assinatura do prestador executante
	/**
	 * Thirteen fixed-height rows, each filled with fields by its own GridBagLayout in montaGuia.
	 * panelRodape holds the legend, and panelBotoes holds the OK and Cancel buttons, aligned
	 * right.
	 */
	private JPanel panel1 = new JPanel(new GridBagLayout());
	private JPanel panel2 = new JPanel(new GridBagLayout());
	private JPanel panel3 = new JPanel(new GridBagLayout());
	private JPanel panel4 = new JPanel(new GridBagLayout());
	private JPanel panel5 = new JPanel(new GridBagLayout());
	private JPanel panel6 = new JPanel(new GridBagLayout());
	private JPanel panel7 = new JPanel(new GridBagLayout());
	private JPanel panel8 = new JPanel(new GridBagLayout());
	private JPanel panel9 = new JPanel(new GridBagLayout());
	private JPanel panel10 = new JPanel(new GridBagLayout());
	private JPanel panel11 = new JPanel(new GridBagLayout());
	private JPanel panel12 = new JPanel(new GridBagLayout());
	private JPanel panel13 = new JPanel(new GridBagLayout());
	private JPanel panelRodape = new JPanel(new GridBagLayout());
	private JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JLabel labelBeneficiario = new JLabel("Dados do Beneficiário"); //$NON-NLS-1$
	private JLabel labelContratadoSolicitante = new JLabel("Dados do Contratado Solicitante"); //$NON-NLS-1$
	private JLabel labelSolicitacao = new JLabel("Dados da Solicitação / Procedimentos e Exames Solicitados"); //$NON-NLS-1$
	private JLabel labelContratadoExecutante = new JLabel("Dados do Contratado Executante"); //$NON-NLS-1$
	private JLabel labelAtendimento = new JLabel("Dados do Atendimento"); //$NON-NLS-1$
	private JButton buttonOk = new JButton("OK"); //$NON-NLS-1$
	private JButton buttonCancelar = new JButton("Cancelar"); //$NON-NLS-1$
	/**
	 * Performs all filling, value collection and validation. The dialog only displays the values
	 * and forwards edits to it.
	 */
	private AbstractFaturamentoEletronico faturamentoEletronico = null;
	Registro config = null;

	/**
	 * The field objects must exist before montaGuia adds them. configuracaoAux must also be set
	 * before its versaoArquivo key is read, since the resulting TISS version selects both CBO
	 * lists.
	 */
	public GuiaVirtual(Window owner, AbstractFaturamentoEletronico faturamentoEletronico,
			boolean acessoAlterarTodosCampos, Registro configuracaoEletronico) {
		super(owner);
		addWindowListener(this);
		this.faturamentoEletronico = faturamentoEletronico;
		this.acessoAlterarTodosCampos = acessoAlterarTodosCampos;
		configuracaoAux = configuracaoEletronico;
		// CampoTexto takes the label, qtdeCaracteres and tipoDado (both passed straight to
		// TTextField) and the width proportion. This class itself only treats tipoDado 2
		// specially, in setValor.
		registroAns = new CampoTexto("1-Registro ANS", 6, 3, 2.6f);
		numeroGuiaPrincipal = new CampoTexto("3-N° Guia Principal (Pac. Internado)", 4.8f);
		dataAutorizacao = new CampoTexto("4-Data Autorização", 10, 4, 2.9f);
		senha = new CampoTexto("5-Senha", 30, 3, 4.2f);
		validadeSenha = new CampoTexto("6-Validade Senha", 10, 4, 2.6f);
		dataEmissaoGuia = new CampoTexto("7-Data Emissão Guia", 10, 4, 3.4f);
		// The two-argument constructor, also used for numeroGuiaPrincipal, builds a 20-column
		// TTextField with a pattern accepting letters, digits, dot, slash and hyphen.
		guia = new CampoTexto("2-Guia", 1);
		// BENEFICIARIO
		numeroCarteirinha = new CampoTexto("8-Número Carteirinha", 20, 3, 4.1f);
		plano = new CampoTexto("9-Plano", 40, 3, 5.2f);
		validadeCarteirinha = new CampoTexto("10-Val. Carteirinha", 10, 4, 2.8f);
		nome = new CampoTexto("11-Nome", 70, 3, 9.4f);
		numeroCartaoNacionalSaude = new CampoTexto("12-Número CNS", 15, 3, 1f);
		// CONTRATADO SOLICITANTE
		codigoOperadoraSolicitante = new CampoTexto("13-Código Operadora/CNPJ/CPF", 20, 1, 5.1f);
		nomeContratadoSolicitante = new CampoTexto("14-Nome do Contratado", 70, 3, 12f);
		codigoCnesSolicitante = new CampoTexto("15-Código CNES", 7, 1, 2f);
		registroAnsDestino = new CampoTexto("Registro ANS (destino)", 7, 1, 3.2f);
		nomeProfissionalSolicitante = new CampoTexto("16-Nome do Profissional Solicitante", 70, 3,
				14f);
		conselhoProfissionalSolicitante = new CampoCombo("17-Conselho Prof.", ArraysUtil.concatenar(
				new String[] { " " }, ConstantesGerais.CONSELHOS), 3.3f);
		numeroConselhoProfissionalSolicitante = new CampoTexto("18-Nº do Conselho", 15, 1, 3.3f);
		ufProfissionalSolicitante = new CampoCombo("19-UF", ArraysUtil.concatenar(new String[] { " " },
				ConstantesGerais.ESTADOS), 1.3f);
		// The version read here feeds Util.atualizaCodigoCbo for the solicitor CBO list and
		// CBOS.getCBOS for the executor CBO list.
		VersaoTiss versaoTiss = VersaoTiss.getVersaoPorDescricao(configuracaoAux.getString("versaoArquivo"));
		HashMap<String, String> lista = new HashMap<String, String>();
		Util.atualizaCodigoCbo(lista, versaoTiss);
		List<String> teste = new ArrayList<String>();
		// Each CBO value gets a dot before its last two characters, so "123456" becomes "1234.56",
		// the same form validaCBOS builds when selecting. A value shorter than two characters
		// would make insert throw. HashMap iteration order is unspecified, so the combo items come
		// in no fixed order.
		lista.forEach((k,v)->{
			StringBuilder stb = new StringBuilder(v);
			stb.insert(v.length() - 2,".");
			teste.add(stb.toString());
		});
		codigoCBOS = new CampoCombo("20-Código CBO-S",
				teste.toArray(), 1f);
		// SOLICITACAO
		dataHoraSolicitacao = new CampoTexto("21-Data/Hora Solicitação", 16, 14, 3.8f);
		caraterSolicitacao = new CampoCombo("22-Caráter da Solicitação", new Object[] { CaraterSolicitacao.ELETIVO,
				CaraterSolicitacao.URGENCIA_EMERGENCIA }, 4.5f);
		cid10 = new CampoTexto("23-CID 10", 5, 1, 1.6f);
		indicacaoClinica = new CampoTexto("24-Indicação Clínica (Obrigatório se Pequena Cirurgia, Terapia, Consulta Referenciada e Alto Custo)", 500, 3, 1f);
				// Requested-procedures table. Columns 0 and 1 (table and code) are the editable
				// ones, type 0 selects its editors and object column 5, and the width proportion
				// of 1 is only a preferred size, since the main grid stretches the table
				// horizontally.
				procedimentos1 = new CampoTable(new String[] { "25-Tabela", "26-Cód. Procedimento", "27-Descrição",
				"28-Qtde. Solic.", "29-Qtde. Aut." }, new int[] { 190, 105, 0, 70, 70 }, new Class[] { String.class,
				String.class, String.class, Integer.class, Integer.class }, new int[] { 0, 1 }, 0, 1f);
		// EXECUTANTE
		codigoOperadoraExecutante = new CampoTexto("30-Cód. Operadora/CNPJ", 20, 3, 4.1f);

		nomeContratadoExecutante = new CampoTexto("31-Nome do Contratado", 70, 3, 6.1f);

		ti = new CampoTexto("32-T.I.", 70, 3, 1.2f);
		logradouroNumeroComplemento = new CampoTexto("33,34,35-Logradouro-Nº-Compl.", 500, 3, 4.8f);
		
		municipio = new CampoTexto("36-Município", 40, 3, 3.3f);
		
		ufExecutante = new CampoCombo("37-UF", ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.ESTADOS),
				1.3f);
		codigoIbge = new CampoTexto("38-Cód. IBGE", 7, 1, 1.9f);
		cep = new CampoTexto("39-CEP", 8, 9, 1f);
		codigoCnesExecutante = new CampoTexto("40-Cód. CNES", 7, 1, 2.2f);
		codigoOperadoraExecutanteComplementar = new CampoTexto("40a-Cód. Oper./CPF Exec. Comp.", 20, 1, 4.8f);
		nomeProfissionalExecutanteComplementar = new CampoTexto("41-Nome Prof. Executante Comp.", 70, 3, 5.6f);
		
		conselhoProfissionalExecutante = new CampoCombo("42-Conselho Prof.", ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.CONSELHOS), 2.7f);
		numeroConselhoExecutante = new CampoTexto("43-Nº do Conselho", 15, 1, 3.1f);
		ufProfissionalExecutante = new CampoCombo("44-UF", ArraysUtil.concatenar(new String[] { " " }, ConstantesGerais.ESTADOS), 1.3f);
		codigoCbosExecutante = new CampoCombo("45-Cód. CBOS", CBOS.getCBOS(versaoTiss), 2.2f);
		grauParticipacao = new CampoCombo("45a-Grau Particip." ,new Object[] {
				GrauParticipacao.CIRURGIAO,
				GrauParticipacao.PRIMEIRO_AUXILIAR,
				GrauParticipacao.SEGUNDO_AUXILIAR,
				GrauParticipacao.TERCEIRO_AUXILIAR,
				GrauParticipacao.QUARTO_AUXILIAR,
				GrauParticipacao.INSTRUMENTADOR,
				GrauParticipacao.ANESTESISTA,
				GrauParticipacao.AUXILIAR_ANESTESIA,
				GrauParticipacao.CONSULTOR,
				GrauParticipacao.PERFUSIONISTA,
				GrauParticipacao.PEDIATRA,
				GrauParticipacao.AUXILIAR_SADT,
				GrauParticipacao.CLINICO,
				GrauParticipacao.NAO_INFORMADO}, 1f);		
		// ATENDIMENTO
		
		tipoAtendimento = new CampoCombo("46-Tipo de Atendimento", new Object[] { TipoAtendimento.REMICAO, 
				TipoAtendimento.PEQUENA_CIRURGIA,
				TipoAtendimento.TERAPIAS, 
				TipoAtendimento.CONSULTA,
				TipoAtendimento.EXAME,
				TipoAtendimento.ATENDIMENTO_DOMICILIAR,
				TipoAtendimento.SADT_INTERNADO,
				TipoAtendimento.QUIMIOTERAPIA,
				TipoAtendimento.RADIOTERAPIA,
				TipoAtendimento.TRS}, 11.3f);
		indicacaoAcidente = new CampoCombo("47-Indicação de Acidente", new Object[] { IndicacaoAcidente.ACIDENTE_DOENCA_RELACIONADA_TRABALHO, 
				IndicacaoAcidente.TRANSITO,
				IndicacaoAcidente.OUTRO,
				IndicacaoAcidente.NAO_INFORMADO}, 6.8f);
		tipoSaida = new CampoCombo("48-Tipo de Saída", new Object[] { TipoSaida.RETORNO, 
				TipoSaida.RETORNO_SADT,
				TipoSaida.REFERENCIA,
				TipoSaida.INTERNACAO}, 1f);
		
		tipoDoenca = new CampoCombo("49-Tipo de Doença", new Object[] { TipoDoenca.AGUDA, 
				TipoDoenca.CRONICA,
				TipoDoenca.NAO_INFORMADO}, 3.3f);
		
		tempoDoenca = new CampoCombo("50-Tempo de Doença", new Object[] { TempoDoenca.ANOS, 
				TempoDoenca.MESES,
				TempoDoenca.DIAS,
				TempoDoenca.NAO_INFORMADO}, 3.3f);
		
		// Executed-procedures table. Columns 0 to 2 (date, table, code) are editable, and type 1
		// gives them the date, ANS table and code editors, with the row's exams read from column
		// 7.
		procedimentos2 = new CampoTable(new String[] { "51-Data", "54-Tabela", "55-Cód. Procedimento", 
				"56-Descrição", "57-Qtde.", "61-Valor Unitário", "62-Valor Total" },
				new int[] { 65, 190, 105, 0, 45, 80, 70 }, new Class[] { Date.class, Tabela.class, String.class,
					String.class, Integer.class, String.class, String.class }, new int[] { 0, 1, 2 }, 1, 1f);
		// The signature fields pass a qtdeCaracteres of 0, and controlaCampos disables all of them
		// for every user.
		dataAssinaturaProcedimentoSerie = new CampoTexto(
				"63-Data e Assinatura de Procedimentos em Série", 0, 1, 1f);
		observacao = new CampoTexto("64-Observação", 240, 3, 1f);
		// The totals use tipoDado 2, so setValor reformats numeric text with
		// Funcoes.formataDecimal, while non-numeric text is shown as given.
		totalProcedimento = new CampoTexto("65-Tot. Procedimento", 10, 2, 3f);
		totalTaxasAlugueis = new CampoTexto("66-Tot. Tx. e Alugueis", 10, 2, 3.1f);
		totalMateriais = new CampoTexto("67-Total Materiais", 10, 2, 3.1f);
		totalMedicamentos = new CampoTexto("68-Total Medicamentos", 10, 2, 3.6f);
		totalDiarias = new CampoTexto("69-Total Diárias", 10, 2, 2.9f);
		totalGasesMedicinais = new CampoTexto("70-Total Gases Medicinais", 10, 2, 4.2f);
		totalGeralGuia = new CampoTexto("71-Total Geral da Guia", 10, 2, 1f);
		
		dataAssinaturaSolicitante = new CampoTexto("86-Data e Assinatura do Solicitante", 0, 1, 5.8f);
		dataAssinaturaResponsavelAutorizacao  = new CampoTexto("87-Data e Assinatura Respons. Autorização", 0, 1, 6.4f);
		dataAssinaturaBeneficiarioResponsavel = new CampoTexto("88-Data e Assinatura Benefic. Responsável", 0, 1, 6.3f);
		dataAssinaturaPrestadorExecutante = new CampoTexto("89-Data e Assinatura Prestador Executante", 0, 1, 1f);		

		// Size, modality and centering are set before the components are added. Modality makes
		// setVisible(true) block the caller until OK or Cancel hides the dialog.
		setSize(LARGURA_GUIA + 10, ALTURA_GUIA + 10);
		setTitle("Guia Virtual");
		setModal(true);
		setResizable(false);
		ScreenUtil.centralizar(this);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// montaEnter receives the content pane only after montaGuia has filled it with every row.
		montaGuia();
		Funcoes.montaEnter((JComponent) getContentPane());
	}

	/**
	 * Stacks all rows in one GridBagLayout column. Field rows use the PAINEL insets, group titles
	 * use the AGRUPAMENTO insets with a 2-pixel top gap, and the two tables use the TABELAS
	 * insets. Every item fills horizontally, so the tables stretch to the column width set by the
	 * 780-pixel row panels. Inside each row, every field has weightx 0 except the last, which gets
	 * fill and weightx 1 and so takes whatever width remains.
	 */
	private void montaGuia() {
		setLayout(new GridBagLayout());
		// Preferred and minimum sizes are both fixed, so GridBagLayout never squeezes a row below
		// one field height when space runs short.
		panel1.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel1.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel2.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel2.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel3.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel3.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA)); 
		panel4.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel4.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel5.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel5.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel6.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel6.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel7.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel7.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel8.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel8.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel9.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel9.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel10.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel10.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel11.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel11.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel12.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel12.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel13.setPreferredSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));
		panel13.setMinimumSize(new Dimension(LARGURA_GUIA, ALTURA_LINHA));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0;
		c.weightx = 0;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);

		add(panel1, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_AGRUPAMENTO, INSET_BOTTOM_AGRUPAMENTO,
				INSET_RIGHT_AGRUPAMENTO);
		add(labelBeneficiario, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel2, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_AGRUPAMENTO, INSET_BOTTOM_AGRUPAMENTO,
				INSET_RIGHT_AGRUPAMENTO);
		add(labelContratadoSolicitante, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel3, c);
		c.gridy++;
		add(panel4, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_AGRUPAMENTO, INSET_BOTTOM_AGRUPAMENTO,
				INSET_RIGHT_AGRUPAMENTO);
		add(labelSolicitacao, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel5, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_TABELAS, INSET_LEFT_TABELAS, INSET_BOTTOM_TABELAS, INSET_RIGHT_TABELAS);
		add(procedimentos1, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_AGRUPAMENTO, INSET_BOTTOM_AGRUPAMENTO,
				INSET_RIGHT_AGRUPAMENTO);
		add(labelContratadoExecutante, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel6, c);
		c.gridy++;
		add(panel7, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_AGRUPAMENTO, INSET_LEFT_AGRUPAMENTO, INSET_BOTTOM_AGRUPAMENTO,
				INSET_RIGHT_AGRUPAMENTO);
		add(labelAtendimento, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel8, c);
		c.gridy++;
		add(panel9, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_TABELAS, INSET_LEFT_TABELAS, INSET_BOTTOM_TABELAS, INSET_RIGHT_TABELAS);
		add(procedimentos2, c);
		c.gridy++;
		c.insets = new Insets(INSET_TOP_PAINEL, INSET_LEFT_PAINEL, INSET_BOTTOM_PAINEL, INSET_RIGHT_PAINEL);
		add(panel10, c);
		c.gridy++;
		add(panel11, c);
		c.gridy++;
		add(panel12, c);
		c.gridy++;
		add(panel13, c);

		// The footer spans two columns and is the only main-grid item with weightx 1.
		c.gridy++;
		c.gridwidth = 2;
		c.weightx = 1;
		add(panelRodape, c);

		// painel rodapé
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panelRodape.add(getPanelLegenda(), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelRodape.add(new JLabel(), c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		panelRodape.add(panelBotoes, c);

		// painel1
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel1.add(registroAns, c);
		c.gridx++;
		panel1.add(numeroGuiaPrincipal, c);
		c.gridx++;
		panel1.add(dataAutorizacao, c);
		c.gridx++;
		panel1.add(senha, c);
		c.gridx++;
		panel1.add(validadeSenha, c);
		c.gridx++;
		panel1.add(dataEmissaoGuia, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel1.add(guia, c);
		// painel2
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel2.add(numeroCarteirinha, c);
		c.gridx++;
		panel2.add(plano, c);
		c.gridx++;
		panel2.add(validadeCarteirinha, c);
		c.gridx++;
		panel2.add(nome, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel2.add(numeroCartaoNacionalSaude, c);
		// painel3
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel3.add(codigoOperadoraSolicitante, c);
		c.gridx++;
		panel3.add(nomeContratadoSolicitante, c);
		c.gridx++;
		panel3.add(registroAnsDestino, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel3.add(codigoCnesSolicitante, c);
		// painel4
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel4.add(nomeProfissionalSolicitante, c);
		c.gridx++;
		panel4.add(conselhoProfissionalSolicitante, c);
		c.gridx++;
		panel4.add(numeroConselhoProfissionalSolicitante, c);
		c.gridx++;
		panel4.add(ufProfissionalSolicitante, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel4.add(codigoCBOS, c);
		// painel5
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel5.add(dataHoraSolicitacao, c);
		c.gridx++;
		panel5.add(caraterSolicitacao, c);
		c.gridx++;
		panel5.add(cid10, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel5.add(indicacaoClinica, c);
		// painel6
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel6.add(codigoOperadoraExecutante, c);
		c.gridx++;
		panel6.add(nomeContratadoExecutante, c);
		c.gridx++;
		panel6.add(ti, c);
		c.gridx++;
		panel6.add(logradouroNumeroComplemento, c);
		c.gridx++;
		panel6.add(municipio, c);
		c.gridx++;
		panel6.add(ufExecutante, c);
		c.gridx++;
		panel6.add(codigoIbge, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel6.add(cep, c);
		// painel7
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel7.add(codigoCnesExecutante, c);
		c.gridx++;
		panel7.add(codigoOperadoraExecutanteComplementar, c);
		c.gridx++;
		panel7.add(nomeProfissionalExecutanteComplementar, c);
		c.gridx++;
		panel7.add(conselhoProfissionalExecutante, c);
		c.gridx++;
		panel7.add(numeroConselhoExecutante, c);
		c.gridx++;
		panel7.add(ufProfissionalExecutante, c);
		c.gridx++;
		panel7.add(codigoCbosExecutante, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel7.add(grauParticipacao, c);
		// painel8
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		panel8.add(tipoAtendimento, c);
		c.gridx++;
		panel8.add(indicacaoAcidente, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel8.add(tipoSaida, c);
		// painel9
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel9.add(tipoDoenca, c);
		c.gridx++;
		panel9.add(tempoDoenca, c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel9.add(new JLabel(), c);
		// painel10
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		// A single field fills the whole row here, as in panel11.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel10.add(dataAssinaturaProcedimentoSerie, c);
		// painel11
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel11.add(observacao, c);
		// painel12
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		panel12.add(totalProcedimento, c);
		c.gridx++;
		panel12.add(totalTaxasAlugueis, c);
		c.gridx++;
		panel12.add(totalMateriais, c);
		c.gridx++;
		panel12.add(totalMedicamentos, c);
		c.gridx++;
		panel12.add(totalDiarias, c);
		c.gridx++;
		panel12.add(totalGasesMedicinais, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel12.add(totalGeralGuia, c);
		// painel13
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(INSET_TOP_CAMPOS, INSET_LEFT_CAMPOS, INSET_BOTTOM_CAMPOS, INSET_RIGHT_CAMPOS);
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 1;
		
		panel13.add(dataAssinaturaSolicitante, c);
		c.gridx++;
		panel13.add(dataAssinaturaResponsavelAutorizacao, c);
		c.gridx++;
		panel13.add(dataAssinaturaBeneficiarioResponsavel, c);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel13.add(dataAssinaturaPrestadorExecutante, c);

		// botões do rodapé
		panelBotoes.add(buttonOk);
		panelBotoes.add(buttonCancelar);
		buttonOk.setMnemonic('O');
		buttonOk.addActionListener(this);
		buttonCancelar.setMnemonic('C');
		buttonCancelar.addActionListener(this);

		// Defaults are set after every combo exists and before controlaCampos disables fields.
		// setValor still changes the selection of a disabled combo.
		inicializaCamposFixos();
		controlaCampos();
	}

	/**
	 * Sets the fonts of the group titles and the starting values. Optional combos and the council
	 * and UF lists start blank, the request character starts as ELETIVO, ti gets fixed text, and
	 * the five secondary totals start at "0", which tipoDado 2 then shows through formataDecimal.
	 */
	private void inicializaCamposFixos() {
		labelBeneficiario.setFont(labelBeneficiario.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelContratadoSolicitante.setFont(labelContratadoSolicitante.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelSolicitacao.setFont(labelSolicitacao.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelContratadoExecutante.setFont(labelContratadoExecutante.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));
		labelAtendimento.setFont(labelAtendimento.getFont().deriveFont(TAMANHO_FONTE_AGRUPAMENTO));

		caraterSolicitacao.setValor(CaraterSolicitacao.ELETIVO);
		grauParticipacao.setValor(GrauParticipacao.NAO_INFORMADO);
		indicacaoAcidente.setValor(IndicacaoAcidente.NAO_INFORMADO);
		tipoDoenca.setValor(TipoDoenca.NAO_INFORMADO);
		tempoDoenca.setValor(TempoDoenca.NAO_INFORMADO);
		ti.setValor("Sistema Lab"); //$NON-NLS-1$
		totalTaxasAlugueis.setValor("0"); //$NON-NLS-1$
		totalMedicamentos.setValor("0"); //$NON-NLS-1$
		totalDiarias.setValor("0"); //$NON-NLS-1$
		totalGasesMedicinais.setValor("0"); //$NON-NLS-1$
		totalMateriais.setValor("0"); //$NON-NLS-1$
		conselhoProfissionalSolicitante.setValor(" "); //$NON-NLS-1$
		conselhoProfissionalExecutante.setValor(" "); //$NON-NLS-1$

		ufProfissionalSolicitante.setValor(" "); //$NON-NLS-1$
		ufExecutante.setValor(" "); //$NON-NLS-1$
		ufProfissionalExecutante.setValor(" "); //$NON-NLS-1$

		// CampoCombo.setValor matches "0000.00" against the item texts. If no item has that text,
		// the combo keeps its default first item.
		codigoCBOS.setValor("0000.00"); //$NON-NLS-1$
		codigoCbosExecutante.setValor("0000.00"); //$NON-NLS-1$
	}

	/**
	 * Without full access, a first group of fields is locked: guide data, card data, solicitor and
	 * executor codes, CBO, request date and CID. The second group is locked for every user.
	 * Disabling a Campo also makes its inner control unfocusable, so keyboard navigation skips it.
	 * setCamposIncorretos can later re-enable individual required fields.
	 */
	private void controlaCampos() {
		if (!acessoAlterarTodosCampos) {
			registroAns.setEnabled(false);
			numeroGuiaPrincipal.setEnabled(false);
			dataAutorizacao.setEnabled(false);
			senha.setEnabled(false);
			validadeSenha.setEnabled(false);
			dataEmissaoGuia.setEnabled(false);
			guia.setEnabled(false);
			numeroCarteirinha.setEnabled(false);
			plano.setEnabled(false);
			validadeCarteirinha.setEnabled(false);
			codigoOperadoraSolicitante.setEnabled(false);
			registroAnsDestino.setEnabled(false);
			nomeProfissionalSolicitante.setEnabled(false);
			codigoCBOS.setEnabled(false);
			dataHoraSolicitacao.setEnabled(false);
			cid10.setEnabled(false);
			codigoOperadoraExecutante.setEnabled(false);
			codigoCnesExecutante.setEnabled(false);
		}
		
		nome.setEnabled(false);
		nomeContratadoSolicitante.setEnabled(false);
		nomeContratadoExecutante.setEnabled(false);
		conselhoProfissionalSolicitante.setEnabled(false);
		numeroConselhoProfissionalSolicitante.setEnabled(false);
		ufProfissionalSolicitante.setEnabled(false);
		numeroCartaoNacionalSaude.setEnabled(false);
		codigoCnesSolicitante.setEnabled(false);
		indicacaoClinica.setEnabled(false);
		logradouroNumeroComplemento.setEnabled(false);
		municipio.setEnabled(false);
		ufExecutante.setEnabled(false);
		codigoIbge.setEnabled(false);
		cep.setEnabled(false);
		codigoOperadoraExecutanteComplementar.setEnabled(false);
		nomeProfissionalExecutanteComplementar.setEnabled(false);
		conselhoProfissionalExecutante.setEnabled(false);
		numeroConselhoExecutante.setEnabled(false);
		ufProfissionalExecutante.setEnabled(false);
		codigoCbosExecutante.setEnabled(false);
		grauParticipacao.setEnabled(false);
		observacao.setEnabled(false);
		totalMateriais.setEnabled(false);
		ti.setEnabled(false);
		caraterSolicitacao.setEnabled(false);
		grauParticipacao.setEnabled(false);
		tipoAtendimento.setEnabled(false);
		indicacaoAcidente.setEnabled(false);
		tipoSaida.setEnabled(false);
		tipoDoenca.setEnabled(false);
		tempoDoenca.setEnabled(false);
		dataAssinaturaProcedimentoSerie.setEnabled(false);
		dataAssinaturaSolicitante.setEnabled(false);
		dataAssinaturaResponsavelAutorizacao.setEnabled(false);
		dataAssinaturaBeneficiarioResponsavel.setEnabled(false);
		dataAssinaturaPrestadorExecutante.setEnabled(false);
		
		totalProcedimento.setEnabled(false);
		totalTaxasAlugueis.setEnabled(false);
		totalMedicamentos.setEnabled(false);
		totalDiarias.setEnabled(false);
		totalGasesMedicinais.setEnabled(false);
		totalGeralGuia.setEnabled(false);
	}

	/**
	 * Marks each non-null field as required. That turns its label blue on the next paint and makes
	 * it eligible both for error marking and for the recheck on focus loss. Nothing here unmarks a
	 * field, so calling again only adds requirements. Column arrays are applied only when
	 * non-empty, and an index beyond the table's columns would make getColumn throw.
	 */
	public void setCamposObrigatorios(ArrayList<Campo> campos, int[] colunasObrigatoriasSolicitados,
			int[] colunasObrigatoriasExecutados) {
		if (campos != null) {
			Campo campo = null;

			for (int i = 0; i < campos.size(); i++) {
				campo = campos.get(i);
				if (campo != null) {
					campo.setObrigatorio(true);
				}
			}
		}

		if (colunasObrigatoriasSolicitados != null && colunasObrigatoriasSolicitados.length > 0) {
			procedimentos1.setColunasObrigatorias(colunasObrigatoriasSolicitados);
		}
		if (colunasObrigatoriasExecutados != null && colunasObrigatoriasExecutados.length > 0) {
			procedimentos2.setColunasObrigatorias(colunasObrigatoriasExecutados);
		}
	}

	/**
	 * Stores the request, guide and configuration for the listeners, then has
	 * faturamentoEletronico write the field values and the table rows. ListenerFocoCampo calls it
	 * again after each recheck, refilling the whole form from the updated request.
	 */
	public void preencheValores(DadosFaturamento requisicao, Registro configuracaoEletronico, String guia) {
		requisicaoAux = requisicao;
		guiaAux = guia;
		configuracaoAux = configuracaoEletronico;

		faturamentoEletronico.preencheValoresCampos(requisicaoAux, configuracaoEletronico, guia);
		faturamentoEletronico.preencheValoresTabelas(requisicaoAux, guia);
	}

	/**
	 * Clears every earlier red border first, then flags only required fields; an error on a field
	 * that is not required is ignored. Each flagged field shows the error text as a tooltip on
	 * both control and label. With restricted access the field is also re-enabled so the user can
	 * correct it. Table errors are stored on the tables and drawn on the next repaint, and passing
	 * null removes them.
	 */
	public void setCamposIncorretos(ArrayList<AbstractFaturamentoEletronico.ErroCampo> campos,
			ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasSolicitados,
			ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasExecutados) {
		// desmarca todos os campos incorretos
		limpaCamposIncorretos(getContentPane());

		// marca os campos incorretos
		if (campos != null) {
			Campo comp = null;

			for (int i = 0; i < campos.size(); i++) {
				comp = campos.get(i).getCampo();
				if (comp != null && comp.isObrigatorio) {
					comp.setIncorreto(true);
					DetalhamentoErroFaturamento erro = (campos.get(i).erro);
					if (erro != null) {
						comp.setToolTipText(erro.toString());
					}
					// A candidate replaces the current first field only when it lies both higher
					// and further left. getLocation is relative to each field's own row panel, so
					// fields in different rows compare by their offsets inside their rows.
					if (primeiroCampoIncorreto != null) {
						if (comp.getLocation().y < primeiroCampoIncorreto.getLocation().y
								&& comp.getLocation().x < primeiroCampoIncorreto.getLocation().x) {
							primeiroCampoIncorreto = comp;
						}
					} else {
						primeiroCampoIncorreto = comp;
					}

					if (!acessoAlterarTodosCampos) {
						comp.setEnabled(true);
					}
				}
			}
		}
		procedimentos1.setColunasIncorretas(colunasSolicitados);
		procedimentos1.repaint();
		procedimentos2.setColunasIncorretas(colunasExecutados);
		procedimentos2.repaint();
	}

	/**
	 * Walks the component tree depth first. A Campo is handled and not searched inside, while any
	 * other Container is searched recursively. Only required fields are cleared, because
	 * setCamposIncorretos flags nothing else.
	 */
	private void limpaCamposIncorretos(Container container) {
		Component[] componentes = container.getComponents();
		if (componentes != null) {
			for (int i = 0; i < componentes.length; i++) {
				Component aux = componentes[i];
				if (aux instanceof Campo) {
					Campo comp = (Campo) aux;
					if (comp.isObrigatorio) {
						comp.setIncorreto(false);
					}
				} else if (aux instanceof Container) {
					limpaCamposIncorretos((Container) aux);
				}
			}
		}
	}

	/**
	 * Faz a montagem de um campo da guia com o seu rótulo e largura proporcional
	 */
	abstract class Campo extends JPanel implements FocusListener {
		/**
		 * isIncorreto mirrors the last setIncorreto call. bordaOriginal is captured the first time
		 * the field is flagged. valorAnterior holds the text the inner control had when it last
		 * gained focus.
		 */
		protected JLabel labelRotulo = null;
		protected float proporcaoLargura = 0;
		protected boolean isObrigatorio = false;
		protected boolean isIncorreto = false;
		protected Border bordaOriginal = null;
		protected String valorAnterior = ""; //$NON-NLS-1$

		/**
		 * A null or blank rotulo leaves labelRotulo null. The panel listens to its own focus so
		 * subclasses can pass focus on to the inner control. isObrigatorio is still false here, so
		 * the blue label colour is applied later, by paint.
		 */
		public Campo(String rotulo, float proporcaoLargura) {
			this.proporcaoLargura = proporcaoLargura;
			if (rotulo != null && !Funcoes.textoVazio(rotulo)) {
				labelRotulo = new JLabel(rotulo);
				labelRotulo.setFont(labelRotulo.getFont().deriveFont(TAMANHO_FONTE_ROTULO));
				if (isObrigatorio) {
					labelRotulo.setForeground(COR_OBRIGATORIOS);
				}
			}
			addFocusListener(this);
		}

		/**
		 * Private, yet GuiaVirtual calls it, because private members of an inner class are visible
		 * to the enclosing class. It expects a label to exist.
		 */
		private void setObrigatorio(boolean isObrigatorio) {
			this.isObrigatorio = isObrigatorio;
			labelRotulo.repaint();
		}
		
		private boolean getObrigatorio() {
			return isObrigatorio;
		}

		/**
		 * Puts the label on top; the subclass adds its control in the centre. Width is
		 * proporcaoLargura * 780 / 25, truncated: 2.6 gives 81 pixels and 14 gives 436. Height is
		 * one 26-pixel row. A maximum size is set as well, but GridBagLayout ignores it and still
		 * stretches the last field of a row.
		 */
		private void montaCampo() {
			setLayout(new BorderLayout());
			add(labelRotulo, BorderLayout.NORTH);

			int largura = (int) ((proporcaoLargura * LARGURA_GUIA) / CONSTANTE_LARGURA);
			setPreferredSize(new Dimension(largura, ALTURA_LINHA));
			setMinimumSize(new Dimension(largura, ALTURA_LINHA));
			setMaximumSize(new Dimension(largura, ALTURA_LINHA));
		}

		public abstract Object getValor();

		public abstract void setIncorreto(boolean incorreto);

		@Override
		public abstract void setEnabled(boolean habilitado);

		/**
		 * Reapplies the blue label colour on every paint, so a field marked required after
		 * construction shows the colour at its next repaint.
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			if (isObrigatorio) {
				labelRotulo.setForeground(COR_OBRIGATORIOS);
			}

		}
		
		/**
		 * Each subclass puts the tooltip on its inner control and on the label instead of on the
		 * panel itself.
		 */
		abstract public void setToolTipText(String s) ;

		/**
		 * Attached to the inner text field or combo of every field. On focus gained it records the
		 * current value as text. On a permanent focus loss of a required field it runs the full
		 * recheck: copy the form into requisicaoAux with the executed exams, validate that single
		 * request, refill the form from it and mark the errors again.
		 */
		class ListenerFocoCampo implements FocusListener {
			@Override
			public void focusGained(FocusEvent e) {
				valorAnterior = getValor() == null ? "" : getValor().toString(); //$NON-NLS-1$
			}

			@Override
			public void focusLost(FocusEvent e) {
				// guiaAux is refreshed from the guia field on every focus loss, before the recheck
				// passes it to preencheValores and the error queries.
				guiaAux = guia.getValor() == null ? "" : guia.getValor().toString(); //$NON-NLS-1$

				// Temporary losses, such as switching to another window, and fields that are not
				// required skip the recheck.
				if (!e.isTemporary() && isObrigatorio ) {
					faturamentoEletronico.getValoresPreenchidos(requisicaoAux,
							procedimentos2.getListaExames(), configuracaoAux);

					ArrayList<DadosFaturamento> lista = new ArrayList<DadosFaturamento>();
					lista.add(requisicaoAux);
					faturamentoEletronico.verificaErrosFatura(lista, configuracaoAux);
					preencheValores(requisicaoAux, configuracaoAux, guiaAux);
					setCamposIncorretos(faturamentoEletronico.getCamposIncorretos(requisicaoAux, guiaAux),
							faturamentoEletronico.getColunasIncorretasSolicitados(requisicaoAux, guiaAux),
							faturamentoEletronico.getColunasIncorretasExecutados(requisicaoAux, guiaAux));

				}

			}
		}
	}

	/**
	 * Extende a classe Campo e gerencia os campos de Jtextfield
	 */
	class CampoTexto extends Campo implements FocusListener {
		/**
		 * tipoDado is kept only for the decimal formatting in setValor; TTextField receives its
		 * own copy at construction.
		 */
		private TTextField textValor = null;
		private int tipoDado = -1;

		public CampoTexto(String rotulo, int qtdeCaracteres, int tipoDado, float proporcaoLargura) {
			super(rotulo, proporcaoLargura);
			this.tipoDado = tipoDado;
			textValor = new TTextField(qtdeCaracteres, tipoDado);
			textValor.setFont(textValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			textValor.addFocusListener(new ListenerFocoCampo());
			montaCampo();
		}

		public CampoTexto(String rotulo, float proporcaoLargura) {
			super(rotulo, proporcaoLargura);
			tipoDado = 3;
			textValor = new TTextField(20, "[a-zA-Z0-9./-]+"); //$NON-NLS-1$;
			textValor.setFont(textValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			textValor.addFocusListener(new ListenerFocoCampo());
			montaCampo();
		}

		private void montaCampo() {
			super.montaCampo();
			add(textValor, BorderLayout.CENTER);
		}

		/**
		 * For tipoDado 2, numeric text goes through Funcoes.limpaDecimal, Double.parseDouble and
		 * Funcoes.formataDecimal before display. Any other text, including null or text that
		 * Funcoes.isNumeric rejects, is set unchanged.
		 */
		public void setValor(String valor) {
			// tipo 2: valor decimal, exibido formatado
			if (tipoDado == 2 && (valor != null) && !Funcoes.textoVazio(valor)
					&& Funcoes.isNumeric(valor)) {
				textValor.setText(Funcoes.formataDecimal(Double.parseDouble(Funcoes.limpaDecimal(valor))));
			} else {
				textValor.setText(valor);
			}
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			textValor.setEnabled(isEnabled);
			textValor.setFocusable(isEnabled);
		}

		/**
		 * Returns null instead of an empty string for an empty field; the focus listener turns
		 * that back into "" when recording valorAnterior.
		 */
		@Override
		public Object getValor() {
			return Funcoes.textoVazio(textValor) ? null : textValor.getText();
		}

		/**
		 * bordaOriginal is saved only the first time, so flagging twice never stores the red
		 * border as the original. Clearing a field that was never flagged leaves its border as it
		 * is. The red line sits inside a 1-pixel empty margin at the bottom.
		 */
		@Override
		public void setIncorreto(boolean isIncorreto) {
			this.isIncorreto = isIncorreto;

			if (isIncorreto) {
				if (bordaOriginal == null) {
					bordaOriginal = textValor.getBorder();
				}
				textValor.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 1, 0), new LineBorder(Color.RED, 1, false)));
				textValor.repaint();
			} else if (bordaOriginal != null) {
				textValor.setBorder(bordaOriginal);
				textValor.repaint();
			}

		}

		/**
		 * When the panel itself gets focus, for example from windowOpened, focus is passed on to
		 * the text field.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			ScreenUtil.requisitarFoco(textValor);
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
		
		@Override
		public void setToolTipText(String toolTip) {
			textValor.setToolTipText(toolTip);
			labelRotulo.setToolTipText(toolTip);
		}
	}

	/**
	 * Extende a classe Campo e gerencia os campos de Jcombo
	 */
	class CampoCombo extends Campo {
		/**
		 * Holds the raw items it was built with: enum constants for the enum combos and strings
		 * for the others.
		 */
		private JComboBox comboValor = null;

		public CampoCombo(String rotulo, Object[] valores, float proporcaoLargura) {
			super(rotulo, proporcaoLargura);
			comboValor = new JComboBox(valores);
			comboValor.setFont(comboValor.getFont().deriveFont(TAMANHO_FONTE_INTERNA));
			comboValor.addFocusListener(new ListenerFocoCampo());

			montaCampo();
		}

		private void montaCampo() {
			super.montaCampo();
			add(comboValor, BorderLayout.CENTER);
		}

		/**
		 * Selects the first item whose toString equals valor.toString(), ignoring case. With no
		 * match the current selection stays, and a null valor throws.
		 */
		public void setValor(Object valor) {
			for (int i = 0; i < comboValor.getItemCount(); i++) {
				if (comboValor.getItemAt(i).toString().equalsIgnoreCase(valor.toString())) {
					comboValor.setSelectedIndex(i);
					break;
				}
			}
		}
		
		/**
		 * Takes a CBO code without the dot, inserts one before its last two characters ("123456"
		 * becomes "1234.56") and selects the matching item the same way as setValor. A value
		 * shorter than two characters makes insert throw.
		 */
		public void validaCBOS(Object valor) {
			StringBuilder stb = new StringBuilder(valor.toString());
			stb.insert(valor.toString().length() - 2,".");
			for (int i = 0; i < comboValor.getItemCount(); i++) {
				if (comboValor.getItemAt(i).toString().equalsIgnoreCase(stb.toString())) {
					comboValor.setSelectedIndex(i);
					break;
				}
			}
		}

		@Override
		public void setEnabled(boolean isEnabled) {
			comboValor.setEnabled(isEnabled);
			comboValor.setFocusable(isEnabled);
		}

		/**
		 * Returns the selected object itself, such as an enum constant, not its description text.
		 */
		@Override
		public Object getValor() {
			return comboValor.getSelectedItem();
		}

		/**
		 * Same border logic as CampoTexto.setIncorreto, applied to the combo.
		 */
		@Override
		public void setIncorreto(boolean isIncorreto) {
			this.isIncorreto = isIncorreto;

			if (isIncorreto) {
				if (bordaOriginal == null) {
					bordaOriginal = comboValor.getBorder();
				}
				comboValor.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 1, 0), new LineBorder(Color.RED, 1,
						false)));
				comboValor.repaint();
			} else if (bordaOriginal != null) {
				comboValor.setBorder(bordaOriginal);
				comboValor.repaint();
			}

		}

		/**
		 * Passes focus from the panel on to the combo, as CampoTexto does for its text field.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			ScreenUtil.requisitarFoco(comboValor);
		}

		@Override
		public void focusLost(FocusEvent e) {
		}
		
		@Override
		public void setToolTipText(String toollTip) {
			comboValor.setToolTipText(toollTip);
			labelRotulo.setToolTipText(toollTip);
		}

	}

	/**
	 * Campo da guia que contém uma tabela de procedimentos
	 */
	class CampoTable extends JPanel {
		/**
		 * colunasIncorretas is the latest error list from setCamposIncorretos. It drives both the
		 * red cell borders and which cells open for editing. bordaOriginal is a fresh JLabel's
		 * border, used to reset cells that are no longer flagged.
		 */
		private ModeloGridTable modelo = null;
		private JTable table = null;
		private JScrollPane scroll = null;
		private float proporcaoLargura = 0;
		private int[] colunasObrigatorias = null;
		private int[] colunasEditaveis = null;
		private ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasIncorretas = null;
		private Border bordaOriginal = (new JLabel()).getBorder();
		private int tipoTabela = -1; // 0 - solicitados / 1 - executados

		/**
		 * Builds the model, table, renderer and editors, then sizes the panel. tipoTabela decides
		 * which column holds the row's DadosExameFaturamento[] and which editor goes on each
		 * editable column.
		 */
		public CampoTable(String[] colunas, int[] tamanhoColunas, Class[] tipoColunas, int[] colunasEditaveis,
				int tipoTabela, float proporcaoLargura) {
			this.proporcaoLargura = proporcaoLargura;
			this.tipoTabela = tipoTabela;
			this.colunasEditaveis = colunasEditaveis;
			modelo = new ModeloGridTable(colunas) {
				// Every column reports Object, so every cell is drawn by the RendererTabela
				// registered for Object.class.
				public Class getColumnClass(int i) {
					return Object.class;
				}

				// A cell is editable only in one of colunasEditaveis, and with full access that is
				// enough. Otherwise some error in colunasIncorretas must name this column and an
				// exam matching one in this row's object array, by code ignoring case and by
				// material code compared with ==. Example: an error on column 2 for exam X opens
				// column 2 only in the row that holds X.
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					if (colunasEditaveis != null) {
						for (int i = 0; i < colunasEditaveis.length; i++) {
							if (colunasEditaveis[i] == columnIndex) {
								if (acessoAlterarTodosCampos) {
									return true;
								}
								if (colunasIncorretas != null) {
									for (int j = 0; j < colunasIncorretas.size(); j++) {
										AbstractFaturamentoEletronico.ErroExame erroExame = colunasIncorretas.get(j);
										if (erroExame != null && erroExame.coluna == columnIndex) {
											DadosExameFaturamento[] exames = null;
											if (tipoTabela == TIPO_TABELA_SOLICITADOS) {
												exames = (DadosExameFaturamento[]) procedimentos1.modelo.getValueAt(rowIndex,
														SOLICITADOS_OBJETOS);
											} else {
												exames = (DadosExameFaturamento[]) procedimentos2.modelo.getValueAt(rowIndex,
														EXECUTADOS_OBJETOS);
											}

											if (exames != null) {
												for (int k = 0; k < exames.length; k++) {
													if (exames[k].getCodigoExame().equalsIgnoreCase(
															erroExame.exame.getCodigoExame())
															&& exames[k].getCodigoMaterial() == erroExame.exame
																	.getCodigoMaterial()) {
														return true;
													}
												}
											}
										}
									}
								}

							}

						}
						return false;
					} else {
						return false;
					}
				}
			};
			// Every cell update, including values committed by the editors, reaches ListenerModelo
			// and is written back into the exam objects.
			modelo.addTableModelListener(new ListenerModelo());
			table = new JTable(modelo);
			table.getTableHeader().setReorderingAllowed(false);
			// Rows are 12 pixels high. Selection covers a single cell instead of a whole row.
			table.setRowHeight(12);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setRowSelectionAllowed(false);
			table.setCellSelectionEnabled(true);

			scroll = new JScrollPane(table);

			RendererTabela renderer = new RendererTabela();
			table.setDefaultRenderer(Object.class, renderer);
			table.setDefaultRenderer(String.class, renderer);
			table.setDefaultRenderer(Integer.class, renderer);
			table.setDefaultRenderer(Date.class, renderer);

			table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(TAMANHO_FONTE_CABECALHO));
			modelo.setColumnSize(tamanhoColunas, table);

			// Editors follow the editable columns. The executed table gets the date, ANS table and
			// code editors on columns 0 to 2; the requested table gets the ANS table and code
			// editors on columns 0 and 1.
			if (tipoTabela == TIPO_TABELA_EXECUTADOS) {
				table.getColumnModel().getColumn(0).setCellEditor(new EditorData());
				table.getColumnModel().getColumn(1).setCellEditor(new EditorTabelaAns(TabelaANS.TiposTabela.getTipos()));
				table.getColumnModel().getColumn(2).setCellEditor(new EditorProcedimento());
			} else {
				table.getColumnModel().getColumn(0).setCellEditor(new EditorTabelaAns(TabelaANS.TiposTabela.getTipos()));
				table.getColumnModel().getColumn(1).setCellEditor(new EditorProcedimento());
			}

			montaCampo();
		}

		public void clear() {
			if (modelo != null) {
				modelo.clear();
			}
		}

		/**
		 * Replaces the header renderer of each listed column with RendererObrigatorio. The array
		 * is applied to the columns directly and is not stored in the colunasObrigatorias field.
		 */
		private void setColunasObrigatorias(int[] colunasObrigatorias) {
			if (colunasObrigatorias != null) {
				for (int i = 0; i < colunasObrigatorias.length; i++) {
					table.getColumnModel().getColumn(colunasObrigatorias[i]).setHeaderRenderer(new RendererObrigatorio());
				}
			}
		}

		public int[] getColunasObrigatorias() {
			return colunasObrigatorias;
		}

		/**
		 * Height is two rows (52 pixels). Width is proporcaoLargura * 780 / 25, but the main grid
		 * stretches the table to the full column width.
		 */
		private void montaCampo() {
			setLayout(new BorderLayout());
			add(scroll, BorderLayout.CENTER);
			setPreferredSize(new Dimension((int) ((proporcaoLargura * LARGURA_GUIA) / CONSTANTE_LARGURA),
					(ALTURA_LINHA * 2)));
			setMinimumSize(new Dimension((int) ((proporcaoLargura * LARGURA_GUIA) / CONSTANTE_LARGURA),
					(ALTURA_LINHA * 2)));
		}

		public void addLinha(Object[] linha) {
			modelo.addLine(linha);
		}

		public int getRowCount() {
			return modelo.getRowCount();
		}

		public HashMap<String, Object> getLineAt(int line) {
			return modelo.getLine(line);
		}

		public void setColunasIncorretas(ArrayList<AbstractFaturamentoEletronico.ErroExame> colunasIncorretas) {
			this.colunasIncorretas = colunasIncorretas;
		}

		/**
		 * Header renderer that copies the look-and-feel header border, background and font but
		 * draws the text blue and centred. It is set only on the listed columns, so the other
		 * headers keep the default renderer.
		 */
		class RendererObrigatorio extends DefaultTableCellRenderer {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				comp.setForeground(COR_OBRIGATORIOS);
				setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
				setBackground(UIManager.getColor("TableHeader.cellBackground")); //$NON-NLS-1$
				setFont(UIManager.getFont("TableHeader.font").deriveFont(TAMANHO_FONTE_CABECALHO)); //$NON-NLS-1$
				setHorizontalAlignment(JLabel.CENTER);
				return comp;
			}
		}

		/**
		 * The renderer component is reused for every cell, so its text is cleared before each one.
		 * Dates are shown as dd/MM/yyyy, Double values through formataDecimal, and anything else
		 * through toString.
		 */
		class RendererTabela extends DefaultTableCellRenderer {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
						column);

				comp.setFont(comp.getFont().deriveFont(TAMANHO_FONTE_TABELA));
				comp.setText(""); //$NON-NLS-1$
				if (value instanceof Date) {
					comp.setText(Funcoes.formataData("dd/MM/yyyy", (Date) value)); //$NON-NLS-1$
				} else if (value instanceof Double) {
					comp.setText(Funcoes.formataDecimal((Double) value));
				} else if (value != null) {
					comp.setText(value.toString());
				}

				// /SETA O ToolTip caso o campo seja editável e pinta de
				// vermelho os campos incorretos
				StringBuilder bufToolTip = new StringBuilder();
				// Editable columns get a hint. The ANS table combo opens on a single click, while
				// the text editors need a double click, matching DefaultCellEditor's click counts
				// for combo and text-field editors.
				if (colunasEditaveis != null) {
					boolean isEditavel = false;

					for (int i = 0; i < colunasEditaveis.length; i++) {
						if (colunasEditaveis[i] == column) {
							isEditavel = true;
							break;
						}
					}

					if (isEditavel) {
						if (value instanceof TabelaANS.TiposTabela) {
							bufToolTip.append("<html>Clique para selecionar o tipo da tabela ans"); //$NON-NLS-1$
						} else {
							bufToolTip.append("<html>Clique duplo para editar"); //$NON-NLS-1$
						}
					} else {
						bufToolTip.append(""); //$NON-NLS-1$
					}
				}

				// Flags the cell when an error names this column and an exam equal to one in this
				// row's array. The first match for an exam ends the inner loop, and the first
				// flagged exam ends the outer one, so at most one message is added. The message is
				// appended in bold after the hint with <br>, or opens its own <html> when there is
				// no hint.
				boolean isIncorreto = false;
				if (colunasIncorretas != null) {
					DadosExameFaturamento[] exames = (DadosExameFaturamento[]) modelo.getValueAt(row,
							tipoTabela == TIPO_TABELA_SOLICITADOS ? SOLICITADOS_OBJETOS : EXECUTADOS_OBJETOS);
					DadosExameFaturamento exame = null;
					if (exames == null) {
						exames = new DadosExameFaturamento[0];
					}

					for (int j = 0; j < exames.length; j++) {
						exame = exames[j];
						if (exame != null) {
							for (int i = 0; i < colunasIncorretas.size(); i++) {
								AbstractFaturamentoEletronico.ErroExame erro = colunasIncorretas.get(i);
								if (erro != null && erro.exame != null && erro.coluna > -1) {
									if (erro.exame.equals(exame) && erro.coluna == column) {
										isIncorreto = true;
										if (bufToolTip.length() > 0) {
											bufToolTip.append("<br>"); //$NON-NLS-1$
										} else {
											bufToolTip.append("<html>"); //$NON-NLS-1$
										}
										bufToolTip.append("<b>").append(erro.erro.toString()).append("</b></html>"); //$NON-NLS-1$ //$NON-NLS-2$
										break;
									}
								}
							}
						}

						if (isIncorreto) {
							break;
						}
					}

					if (isIncorreto) {
						comp.setBorder(new LineBorder(Color.RED, 1, false));
					} else {
						comp.setBorder(bordaOriginal);
					}
				} else {
					comp.setBorder(bordaOriginal);
				}

				if (bufToolTip.length() > 0) {
					comp.setToolTipText(bufToolTip.toString());
				}
				return comp;
			}
		}

		// ////////////////////////////////////
		// EDITORES
		class EditorTabelaAns extends DefaultCellEditor {

			/**
			 * Combo editor for the ANS table column. The arrow button reports a width of 0, so the
			 * combo looks like a plain cell.
			 */
			public EditorTabelaAns(Object[] items) {
				super(new JComboBox(items));
				JComboBox combo = (JComboBox) getComponent();
				combo.setFont(getFont().deriveFont(TAMANHO_FONTE_TABELA));
				// combo sem o botão de seta
				combo.setUI(new BasicComboBoxUI() {
					protected JButton createArrowButton() {
						return new JButton() {
							@Override
							public int getWidth() {
								return 0;
							}
						};
					}
				});
			}
		}

		class EditorData extends DefaultCellEditor {

			public EditorData() {
				// Uses the date type, the same as the date fields of the guide, with a character
				// count of 12.
				super(new TTextField(12, TTextField.DATA));
				TTextField text = (TTextField) getComponent();
				text.setFont(getFont().deriveFont(TAMANHO_FONTE_TABELA));
				text.setBorder(null);
			}
		}

		class EditorProcedimento extends DefaultCellEditor {

			public EditorProcedimento() {
				super(new TTextField());
				TTextField text = (TTextField) getComponent();
				text.setFont(getFont().deriveFont(TAMANHO_FONTE_TABELA));
				text.setBorder(null);

			}
		}

		/**
		 * Writes a single-cell edit back into the DadosExameFaturamento objects of that row, then
		 * revalidates. Events for whole rows or structure changes report -1 as row or column and
		 * are ignored, as are rows without exams.
		 */
		class ListenerModelo implements TableModelListener {

			@Override
			public void tableChanged(TableModelEvent e) {
				if (e.getType() == TableModelEvent.UPDATE) {
					if (e.getSource() instanceof ModeloGridTable && e.getFirstRow() >= 0 && e.getColumn() >= 0) {
						ModeloGridTable modelo = (ModeloGridTable) e.getSource();
						DadosExameFaturamento[] exames = (DadosExameFaturamento[]) modelo.getValueAt(e
								.getFirstRow(), tipoTabela == TIPO_TABELA_SOLICITADOS ? SOLICITADOS_OBJETOS
										: EXECUTADOS_OBJETOS);
						if (modelo != null && exames != null && exames.length > 0) {
							// The date editor produces text, so the value is read as a String and
							// parsed as dd/MM/yyyy. A valid date is set on every exam of the row.
							// An invalid one only shows a warning and leaves the exams as they
							// were, though the recheck below still runs.
							if (tipoTabela == TIPO_TABELA_EXECUTADOS && e.getColumn() == EXECUTADOS_DATA) {
								String dataAux = (String) modelo.getValueAt(e.getFirstRow(), e.getColumn());
								if (Funcoes.verificaData(dataAux)) {
									Date data = Funcoes.getData("dd/MM/yyyy", dataAux); //$NON-NLS-1$
									DadosExameFaturamento exame = null;
									for (int i = 0; i < exames.length; i++) {
										exame = exames[i];
										exame.setDataExame(data);
									}
								} else {
									Funcoes.mensagem(GuiaVirtual.this, "Data inválida.", Funcoes.MENSAGEM_AVISO); //$NON-NLS-1$
								}

							} else if (tipoTabela == TIPO_TABELA_SOLICITADOS && e.getColumn() == SOLICITADOS_TABELA
									|| tipoTabela == TIPO_TABELA_EXECUTADOS && e.getColumn() == EXECUTADOS_TABELA) {
								// A table type chosen in any row is stored on the whole request
								// through setTipoTabela, not on the row's exams.
								TabelaANS.TiposTabela tabela = (TabelaANS.TiposTabela) modelo.getValueAt(e.getFirstRow(), e.getColumn());
								requisicaoAux.setTipoTabela(tabela);
							} else if (tipoTabela == TIPO_TABELA_SOLICITADOS && e.getColumn() == SOLICITADOS_COD_PROCEDIMENTO
									|| tipoTabela == TIPO_TABELA_EXECUTADOS && e.getColumn() == EXECUTADOS_COD_PROCEDIMENTO) {
								// The code is cut to at most 11 characters before being stored on
								// every exam of the row; a 14-character entry keeps only its first
								// 11.
								String amb = (String) modelo.getValueAt(e.getFirstRow(), e.getColumn());
								DadosExameFaturamento exame = null;
								for (int i = 0; i < exames.length; i++) {
									exame = exames[i];
									exame.setCodigoAMB(amb.substring(0, amb.length() < 11 ? amb
											.length() : 11));
								}
							}

							// Validates the single request and refills only the tables, not the
							// fields, before marking errors again. An edit in one table can
							// therefore add or remove red marks anywhere on the form.
							ArrayList<DadosFaturamento> lista = new ArrayList<DadosFaturamento>();
							lista.add(requisicaoAux);
							faturamentoEletronico.verificaErrosFatura(lista, configuracaoAux);
							faturamentoEletronico.preencheValoresTabelas(requisicaoAux, guiaAux);
							setCamposIncorretos(faturamentoEletronico.getCamposIncorretos(requisicaoAux, guiaAux),
									faturamentoEletronico.getColunasIncorretasSolicitados(requisicaoAux, guiaAux),
									faturamentoEletronico.getColunasIncorretasExecutados(requisicaoAux, guiaAux));
						}
					}
				}
			}
		}

		/**
		 * Flattens the object arrays of all rows in row order, skipping rows whose array is null.
		 * Returns null, not an empty list, when the table holds no exams, so callers must accept
		 * null.
		 */
		public ArrayList<DadosExameFaturamento> getListaExames() {
			int coluna = tipoTabela == TIPO_TABELA_SOLICITADOS ? SOLICITADOS_OBJETOS : EXECUTADOS_OBJETOS;
			if (modelo != null) {
				ArrayList<DadosExameFaturamento> listaExames = new ArrayList<DadosExameFaturamento>();
				for (int i = 0; i < modelo.getRowCount(); i++) {
					DadosExameFaturamento[] exames = (DadosExameFaturamento[]) modelo.getValueAt(i, coluna);
					if (exames != null) {
						for (int j = 0; j < exames.length; j++) {
							listaExames.add(exames[j]);
						}
					}
				}

				return listaExames.size() > 0 ? listaExames : null;
			}

			return null;
		}
	}

	public boolean isOk() {
		return isOk;
	}

	/**
	 * OK copies the form into requisicaoAux with the executed exams before hiding, so
	 * getRequisicao then returns the updated request. Cancel skips that copy, but table edits and
	 * rechecks on focus loss have already written into the same request objects. Hiding ends the
	 * modal wait started by setVisible(true).
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == buttonOk) {
			faturamentoEletronico.getValoresPreenchidos(requisicaoAux, procedimentos2.getListaExames(), configuracaoAux);
			isOk = true;
			setVisible(false);
		} else if (e.getSource() == buttonCancelar) {
			isOk = false;
			setVisible(false);
		}
	}

	/**
	 * Builds two 10-pixel colour swatches, each followed by a 10-point label. The second pair gets
	 * a 10-pixel left inset to set it apart from the first.
	 */
	private JPanel getPanelLegenda() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0d;
		c.weighty = 0d;

		JPanel panelLegenda = new JPanel();
		panelLegenda.setPreferredSize( new Dimension(10, 10));
		panelLegenda.setBackground(COR_OBRIGATORIOS);
		panelLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		
		panel.add(panelLegenda, c);
		JLabel labelLegenda = new JLabel("Campo obrigatório");
		Font font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);

		c.gridx++;
		panel.add(labelLegenda,c);

		c.gridx++;
		c.insets = new Insets(1, 10, 1, 1);
		
		panelLegenda = new JPanel();
		panelLegenda.setPreferredSize( new Dimension(10, 10));
		panelLegenda.setBackground(COR_INCORRETOS);
		panelLegenda.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		
		panel.add(panelLegenda,c);
		labelLegenda = new JLabel("Campo incorreto");
		font = new Font(labelLegenda.getFont().getName(), Font.PLAIN, 10);
		labelLegenda.setFont(font);
		c.gridx++;
		c.insets = new Insets(1, 1, 1, 1);
		panel.add(labelLegenda, c);
		return panel;

	}

	public DadosFaturamento getRequisicao() {
		return requisicaoAux;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		
	}

	@Override
	public void windowClosed(WindowEvent e) {
		
	}

	@Override
	public void windowClosing(WindowEvent e) {
		
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
		
	}

	@Override
	public void windowIconified(WindowEvent e) {
		
	}

	/**
	 * Runs when the dialog is first opened. It focuses the first flagged field, and that Campo
	 * then passes focus to its control through its own focusGained. Fields flagged after the
	 * dialog has opened do not move the focus.
	 */
	@Override
	public void windowOpened(WindowEvent e) {
		if (primeiroCampoIncorreto != null) {
			ScreenUtil.requisitarFoco(primeiroCampoIncorreto);
		}
	}

	
}
