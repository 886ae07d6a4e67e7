/*
 * Imports hospital order files from a configured input directory as patients, requisitions and
 * exam rows, then exports pending exam results as one XML file to a configured output directory.
 * integrarHospital drives each run. carregarDadosConfiguracao fills the configuration fields, then
 * each listed file is parsed by ParserImportacaoAlvaro and passed to processarRegistros, which
 * inserts through one shared Statement and commits or rolls back the whole file. A file that
 * raised no hospital errors is moved to the importados folder. gerarArquivosSaida turns pending
 * exportaintegracaohospital rows into a Registro tree via geraRegistro and writes it through
 * EscreverXML, which builds text in the shared writer field. ConfiguradorIntegracaoWareline edits
 * the configuration XML the run reads.
 */
package evtevex.integracaohospitais.sistemas.wareline;

import evtevex.comum.ConstantesGerais;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.digitacao.Resultado;
import evtevex.laboratorio.exportacao.externo.LogExportaIntegracaoHospital;
import evtevex.laboratorio.exportacao.externo.ParserImportacaoAlvaro;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.auxiliares.EstacaoVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.cadastro.ColetaService;
import evtevex.service.cadastro.ConvenioService;
import evtevex.service.cadastro.DestinoService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.MedicoService;
import evtevex.service.cadastro.auxiliares.EstacaoService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The configuration strings below are filled from xmlConfiguracao at the start of every
 * integrarHospital run, so a run always uses the XML current at that moment. The writer field is
 * shared by every EscreverXML instance. Calls on one object should therefore not overlap: two
 * concurrent runs would overwrite each other's fields and output buffer.
 */
public class IntegracaoHospitalWareline extends AbstractIntegracaoHospital {

	public static final String TIPO_OPERACAO_WARELINE_RESULTADO_EXAME = "R";
	// Campos do XML de configuração
	public static final String CONF_DIRETORIO_ENTRADA = "direntrada";
	/**
	 * Each CONF_ name is an element name in the configuration XML. The dialog's getXML writes
	 * these names, and both the dialog's setXML and carregarDadosConfiguracao read them back, so
	 * changing a value makes saved configurations unreadable.
	 */
	public static final String CONF_DIRETORIO_SAIDA = "dirsaida";
	public static final String CONF_CRM_MEDICO = "crmmedico";
	public static final String CONF_CONSELHO_MEDICO = "conselhomedico";
	public static final String CONF_UF_MEDICO = "ufmedico";
	/**
	 * The element name stored in the configuration differs from the constant's name; saved
	 * configurations depend on the stored text, not the constant name.
	 */
	public static final String CONF_USUARIO_EVTEVEX = "usuariojalis";
	public static final String CONF_ESTACAO = "estacao";
	public static final String CONF_COLETA = "coleta";
	public static final String CONF_DESTINO = "destino";
	public static final String CONF_FILIAL = "filial";
	public static final String CONF_CONVENIO = "convenio";

	/**
	 * Name of the subfolder created inside the input directory; moverArquivoImportado moves each
	 * successfully processed file there. getArquivosEntrada lists only regular files, so this
	 * folder is never read back as input.
	 */
	public static final String IMPORTADOS = "importados";
	public static final String ENVIADOS = "enviados";
	/**
	 * Taken from the running JVM, so paths built with it follow the host platform's separator.
	 */
	public static final String SEPARADOR = System.getProperty("file.separator");

	/**
	 * Root element of the XML stored in requisicao.req_integracaohospital by
	 * getXMLAssociacaoRequisicao. The exam-level XML below uses the same root name.
	 */
	public static final String TAG_ASSOCIACAO_REQUISICAO = "wareline";
	public static final String TAG_ASSOCIACAO_REQUISICAO_VERSAO = "versao";
	public static final String TAG_ASSOCIACAO_REQUISICAO_DATA_HORA = "datahora";
	/**
	 * The element is named operacao, but getXMLAssociacaoRequisicao fills it from the parsed field
	 * operador.
	 */
	public static final String TAG_ASSOCIACAO_REQUISICAO_OPERADOR = "operacao";
	public static final String TAG_ASSOCIACAO_REQUISICAO_LIS = "lis";

	/**
	 * Root and child element names of the per-exam association XML that
	 * getXMLAssociacaoExameRequisicao stores in examerequisicao.exr_integracaohospital.
	 */
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO = "wareline";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME = "exame";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_CODIGO = "codigo";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_DADOS_ADICIONAIS = "dadosadicionais";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_ID_LIS = "idlis";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL = "material";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL_DESCRICAO = "descricao";
	public static final String TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL_MATERIAL = "material";

	/**
	 * Role used, together with SENHA_EVTEVEX, only when integrarHospital finds the server
	 * connection not yet configured.
	 */
	private static final String ROLE_EVTEVEX = "thread";
	private static final String SENHA_EVTEVEX = "<SENHA_EVTEVEX>";

	/**
	 * Hint shown while integrarHospital runs; the finally block replaces it with an error count or
	 * clears it.
	 */
	private static final String HINT_EXECUTANDO = "INTEGRANDO DADOS";

	/**
	 * Separator between the key=value entries of an exam's dados_adicionais field.
	 * carregaDadosAdicionaisExame passes it through Pattern.quote, so it is matched as this exact
	 * literal text and not as a regular expression.
	 */
	private static final String SEPARADOR_DADOS_ADICIONAIS = "&#xA;";

	// Processos
	private static final String PROCESSO_CARREGAR_PARAMETROS = "carregando parâmetros";
	/**
	 * Each PROCESSO_ text names a step. montaExcecao upper-cases it and places it first in the
	 * error message, so a maintainer can tell from the message which step failed.
	 */
	private static final String PROCESSO_PROCESSAR_ARQUIVOS_ENTRADA = "processando arquivos de entrada";
	private static final String PROCESSO_PROCESSAR_REGISTROS = "processando registros dos arquivos de entrada";
	private static final String PROCESSO_LOCALIZAR_PACIENTE_WARELINE = "localizando o paciente do wareline nos dados";
	private static final String PROCESSO_INSERIR_PACIENTE = "inserindo paciente no evtevex";
	private static final String PROCESSO_GERAR_SEQUENCIA = "gerando sequencia";
	private static final String PROCESSO_LOCALIZA_PACIENTE_EVTEVEX = "localizando paciente no evtevex";
	private static final String PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL = "carregando a lista de exame e materiais de coleta";
	private static final String PROCESSO_INSERIR_REQUISICAO = "inserindo a requisição";
	private static final String PROCESSO_INSERIR_EXAME_REQUISICAO = "inserindo exame da requisição";
	private static final String PROCESSO_LER_ARQUIVOS_ENTRADA = "lendo arquivos de entrada";
	private static final String PROCESSO_GERAR_ARQUIVOS_SAIDA = "gerando arquivos de resultado";
	private static final String PROCESSO_INTEGRAR = "integrando com hospital";
	private static final String PROCESSO_MOVER_ARQUIVO = "movendo arquivo";

	/**
	 * TAG_ values double as keys into the parsed Registro objects and as attribute or element
	 * names in the output XML. Changing one affects both reading and writing.
	 */
	private static final String TAG_CODIGO = "codigo";
	private static final String TAG_CODIGO_AOL = "codigo_aol";
	private static final String TAG_CODIGO_LIS = "codigo_lis";
	private static final String TAG_SEXO = "sexo";
	private static final String TAG_NOME = "nome";
	private static final String TAG_DATANASC = "datanasc";
	private static final String TAG_DESCRICAO = "descricao";
	private static final String TAG_TEXTO = "texto";
	/**
	 * Key format for exams in the export: exam code and material code joined by a bar. For
	 * example, exa_codigo GLI with material 12 gives GLI|12, so the same exam on two materials
	 * yields two distinct entries.
	 */
	private static final String MASCARA_EXAME = "%s|%s";
	private static final String TAG_DADOSOBRIGATORIOS = "dadosobrigatorios";
	/**
	 * Format of the dataalteracao attribute written for each exam in the export.
	 */
	private static final String MASCARA_DATA = "dd/MM/yyyy HH:mm:ss";

	private static final String TAG_VERSAO = "versao";
	private static final String TAG_DATAHORA = "datahora";
	private static final String TAG_MATERIAL_PADRAO = "materialpadrao";
	private static final String TAG_NORMAL = "normal";
	private static final String TAG_OBSERVACAO = "observacao";
	private static final String TAG_METODO = "metodo";
	private static final String TAG_DATARESULTADO = "dataresultado";
	private static final String TAG_PONTOS = "pontos";
	private static final String TAG_ID = "id";
	private static final String TAG_RESISTENCIA = "resistencia";
	private static final String TAG_HALO = "halo";
	private static final String TAG_ANTIBIOTICO = "antibiotico";
	private static final String TAG_LINHA_RESULTADO = "linharesultado";
	private static final String TAG_ID_LIS = "id_lis";
	private static final String TAG_IDENTIFICACAO = "identificacao";
	private static final String TAG_LISTALAUDO = "listalaudo";
	private static final String TAG_LABEL = "label";
	private static final String TAG_UNIDADE = "unidade";
	private static final String TAG_DATA_ALTERACAO = "dataalteracao";
	private static final String TAG_CURVA = "curva";
	private static final String TAG_CURVAS = "curvas";
	private static final String TAG_ANTIBIOGRAMA = "antibiograma";
	private static final String TAG_LINHA = "linha";
	private static final String TAG_CADASTROS = "cadastros";
	private static final String TAG_RESULTADOS = "resultados";
	private static final String TAG_RESULTADO = "resultado";
	private static final String TAG_VALOR_REFERENCIA = "valorreferencia";
	private static final String TAG_LINHAS_RESULTADO = "linhasresultado";
	private static final String TAG_CAMPO_COMPLEMENTAR = "campocomplementar";
	private static final String TAG_CAMPOS_COMPLEMENTARES = "camposcomplementares";
	private static final String TAG_MATERIAL = "material";

	/**
	 * Written as the versao attribute of the resultados root element of every output file.
	 */
	private static final String VERSAO_ARQUIVO = "20090405";

	/**
	 * Configuration XML used by integrarHospital and gerarArquivosSaida. It is replaced by the
	 * constructor, setXML and configurar; gerarArquivosSaida reads the output path from it again
	 * rather than from pathSaida.
	 */
	private String xmlConfiguracao;
	/**
	 * These values are overwritten by carregarDadosConfiguracao on each run. When the
	 * configuration XML is empty that method returns early, and they keep whatever a previous run
	 * left, or null.
	 */
	private String pathEntrada = null;
	private String pathSaida = null;
	private String filial = null;
	private String convenio = null;
	private String conselhoMedico = null;
	private String crmMedico = null;
	private String ufMedico = null;
	private String usuario = null;
	private String estacao = null;
	private String coleta = null;
	private String destino = null;
	/**
	 * The initial name is replaced in criarArquivo with the time of writing before any file is
	 * written.
	 */
	private String fileNome = "Resultado_" + getNomeIntegracaoHospital() + "_" + Funcoes.formataData("dd-MM-yyyy_HH:mm:ss", new Date()) + ".xml";

	/**
	 * Output buffer shared by all EscreverXML instances. Each EscreverXML constructor replaces it
	 * with a new buffer holding the XML declaration, and fecharXML returns its text and sets it to
	 * null. Only one document can be built at a time.
	 */
	private StringBuilder writer;

	/**
	 * Single name used to match saved configurations in setXML, to name output files and to filter
	 * exportaintegracaohospital rows in buscaLogExportaIntegracaoWareline.
	 */
	public static String getNomeIntegracaoHospital() {
		return "Wareline";
	}

	public IntegracaoHospitalWareline(String xml) {
		xmlConfiguracao = xml;
	}

	@Override
	public void setXML(String xml) {
		xmlConfiguracao = xml;
	}

	@Override
	public String getXML() {
		return xmlConfiguracao;
	}

	/**
	 * Returns false. The only database this class uses is the server connection that
	 * integrarHospital configures itself.
	 */
	@Override
	public boolean getConectarBanco() {
		return false;
	}

	/**
	 * Stores the incoming XML first, so cancelling the dialog leaves xmlConfiguracao equal to
	 * xmlConfig. The dialog is modal (montaTela calls setModal(true)), so setVisible(true) blocks
	 * until Salvar or Cancelar hides it. Only after a successful Salvar is the dialog's rebuilt
	 * XML kept.
	 */
	@Override
	public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {
		xmlConfiguracao = xmlConfig;

		ConfiguradorIntegracaoWareline conf = new ConfiguradorIntegracaoWareline(parent);
		conf.setXML(xmlConfig);
		conf.setVisible(true);

		if (conf.ok()) {
			xmlConfiguracao = conf.getXML();
		}
	}

	/**
	 * Always reports the connection as usable; no check is made here.
	 */
	@Override
	public boolean isConexaoOK() {
		return true;
	}

	/**
	 * Modal dialog that edits the integration settings. Each code field sits beside a search
	 * button and a value label. F2 or the button opens a search window, leaving the field looks
	 * the code up and shows its description, and Salvar validates every field before closing.
	 * configurar reads ok() and getXML() after the dialog closes.
	 */
	public class ConfiguradorIntegracaoWareline extends JDialog implements ActionListener {

		private JLabel labelFilial = new JLabel("Filial Padrão:");
		private JLabel labelConvenio = new JLabel("Convênio Padrão:");
		private JLabel labelEstacao = new JLabel("Estação Padrão:");
		private JLabel labelColeta = new JLabel("Coleta Padrão:");
		private JLabel labelDestino = new JLabel("Destino Padrão:");
		private JLabel labelMedico = new JLabel("Médico Padrão:");
		private JLabel labelUsuario = new JLabel("Usuário Padrão:");
		private JLabel labelDiretorioEntrada = new JLabel("Diretório entrada:");
		private JLabel labelDiretorioSaida = new JLabel("Diretório saída:");
		private JLabel labelVlrFilial = new JLabel();
		private JLabel labelVlrConvenio = new JLabel();
		private JLabel labelVlrEstacao = new JLabel();
		private JLabel labelVlrColeta = new JLabel();
		private JLabel labelVlrDestino = new JLabel();
		private JLabel labelVlrMedico = new JLabel();
		private JLabel labelVlrUsuario = new JLabel();
		private JLabel labelVlrDiretorioEntrada = new JLabel();
		private JLabel labelVlrDiretorioSaida = new JLabel();
		/**
		 * TTextField takes a width and a content type; INTEIRO fields hold numeric codes (filial,
		 * convenio, estacao, CRM), while TEXTO fields hold coleta, destino and user codes.
		 */
		private TTextField textFilial = new TTextField(2, TTextField.INTEIRO);
		private TTextField textConvenio = new TTextField(5, TTextField.INTEIRO);
		private TTextField textEstacao = new TTextField(10, TTextField.INTEIRO);
		private TTextField textColeta = new TTextField(5, TTextField.TEXTO);
		private TTextField textDestino = new TTextField(5, TTextField.TEXTO);
		private TTextField textUsuarioEvtevex = new TTextField(20, TTextField.TEXTO);
		private TTextField textMedico = new TTextField(10, TTextField.INTEIRO);

		/**
		 * Both combos are filled from ConstantesGerais and are assumed to always have a selected
		 * item: buscaMedico and getXML call toString on getSelectedItem without a null check, and
		 * buscaMedico resets them to index 0.
		 */
		private JComboBox comboUF = new JComboBox(ConstantesGerais.ESTADOS);
		private JComboBox comboConselho = new JComboBox(ConstantesGerais.CONSELHOS);

		private JButton buttonFilial = new JButton();
		private JButton buttonConvenio = new JButton();
		private JButton buttonMedico = new JButton();
		private JButton buttonUsuario = new JButton();
		private JButton buttonEstacao = new JButton();
		private JButton buttonColeta = new JButton();
		private JButton buttonDestino = new JButton();
		private JButton buttonDiretorioEntrada = new JButton();
		private JButton buttonDiretorioSaida = new JButton();
		/**
		 * Created with this dialog as their ActionListener, so clicks reach actionPerformed. Alt+S
		 * and Alt+C act as mnemonics.
		 */
		private JButton buttonSalvar = ComponenteFactory.novoJButton("Salvar", 'S', this, null, null);
		private JButton buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this, null, null);

		JPanel panelCentral = new JPanel(new GridBagLayout());
		JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		/**
		 * Set only by salvar (true after validation) and cancelar (false); configurar reads it
		 * after the modal dialog returns.
		 */
		private boolean ok = false;

		public ConfiguradorIntegracaoWareline(Window owner) {
			super(owner, "Configurando Wareline");

			montaTela(owner);
		}

		/**
		 * Lays out one row per setting on a GridBagLayout: directory rows use label, stretched
		 * value label spanning three columns, then button; code rows use label, text field,
		 * button, then value label spanning two columns. The doctor row nests a second panel
		 * holding conselho, UF, CRM, button and name. Listeners are attached only at the end, once
		 * every component exists.
		 */
		private void montaTela(Window owner) {
			setSize(new Dimension(600, 260));
			setResizable(false);
			setLocationRelativeTo(owner);
			setModal(true);
			setLayout(new BorderLayout());

			add(panelCentral, BorderLayout.CENTER);
			add(panelBotoes, BorderLayout.SOUTH);

			// Gives each value label an empty titled border so the read-only descriptions look
			// like framed fields.
			ScreenUtil.setBorda(new Component[] { labelVlrDiretorioEntrada, labelVlrDiretorioSaida, labelVlrMedico, labelVlrMedico, labelVlrUsuario, labelVlrFilial, labelVlrEstacao, labelVlrColeta, labelVlrDestino }, new TitledBorder(""));

			Insets insetsNormal = new Insets(1, 1, 0, 0);
			Insets insetsNormalDireita = new Insets(1, 1, 0, 1);

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = insetsNormal;
			c.weightx = 0;
			c.weighty = 0;
			c.gridwidth = 1;
			panelCentral.add(labelDiretorioEntrada, c);

			// The value label spans three columns with weightx 1, so it absorbs extra width and
			// the search button lands in column 4.
			c.gridx += 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridwidth = 3;
			labelVlrDiretorioEntrada.setMinimumSize(new Dimension(20, 20));
			labelVlrDiretorioEntrada.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrDiretorioEntrada, c);
			c.gridx += 3;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.gridwidth = 1;
			c.insets = insetsNormalDireita;
			buttonDiretorioEntrada.setMinimumSize(new Dimension(20, 20));
			buttonDiretorioEntrada.setPreferredSize(new Dimension(20, 20));
			buttonDiretorioEntrada.setFocusable(false);
			Funcoes.imagemPesquisa(buttonDiretorioEntrada);
			panelCentral.add(buttonDiretorioEntrada, c);

			// Constraints carry over from the previous component, so each new row resets gridx,
			// insets, fill and width explicitly before adding.
			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			panelCentral.add(labelDiretorioSaida, c);

			c.gridx += 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1;
			c.gridwidth = 3;
			labelVlrDiretorioSaida.setMinimumSize(new Dimension(20, 20));
			labelVlrDiretorioSaida.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrDiretorioSaida, c);
			c.gridx += 3;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0;
			c.gridwidth = 1;
			buttonDiretorioSaida.setMinimumSize(new Dimension(20, 20));
			buttonDiretorioSaida.setPreferredSize(new Dimension(20, 20));
			buttonDiretorioSaida.setFocusable(false);
			Funcoes.imagemPesquisa(buttonDiretorioSaida);
			c.insets = insetsNormalDireita;
			panelCentral.add(buttonDiretorioSaida, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelFilial.setDisplayedMnemonic('F');
			labelFilial.setLabelFor(textFilial);
			panelCentral.add(labelFilial, c);

			c.gridx += 1;
			textFilial.setMinimumSize(new Dimension(100, 20));
			textFilial.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textFilial, c);

			c.gridx += 1;
			buttonFilial.setMinimumSize(new Dimension(20, 20));
			buttonFilial.setPreferredSize(new Dimension(20, 20));
			buttonFilial.setFocusable(false);
			Funcoes.imagemPesquisa(buttonFilial);

			panelCentral.add(buttonFilial, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrFilial.setMinimumSize(new Dimension(20, 20));
			labelVlrFilial.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrFilial, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelConvenio.setDisplayedMnemonic('o');
			labelConvenio.setLabelFor(textConvenio);
			panelCentral.add(labelConvenio, c);

			c.gridx += 1;
			textConvenio.setMinimumSize(new Dimension(100, 20));
			textConvenio.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textConvenio, c);

			c.gridx += 1;
			buttonConvenio.setMinimumSize(new Dimension(20, 20));
			buttonConvenio.setPreferredSize(new Dimension(20, 20));
			buttonConvenio.setFocusable(false);
			Funcoes.imagemPesquisa(buttonConvenio);
			panelCentral.add(buttonConvenio, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrConvenio.setMinimumSize(new Dimension(20, 20));
			labelVlrConvenio.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrConvenio, c);

			// Nested panel for the doctor: a doctor is identified by conselho, UF and CRM
			// together, so the three inputs share one row of the outer grid spanning four columns.
			JPanel panelMedico = new JPanel(new GridBagLayout());

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			labelMedico.setDisplayedMnemonic('M');
			// The doctor label's mnemonic focuses the conselho combo, the first of the three key
			// inputs.
			labelMedico.setLabelFor(comboConselho);
			panelCentral.add(labelMedico, c);

			c.gridx += 1;
			c.gridwidth = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			panelCentral.add(panelMedico, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelUsuario.setDisplayedMnemonic('U');
			labelUsuario.setLabelFor(textUsuarioEvtevex);
			panelCentral.add(labelUsuario, c);

			c.gridx += 1;
			textUsuarioEvtevex.setMinimumSize(new Dimension(100, 20));
			textUsuarioEvtevex.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textUsuarioEvtevex, c);

			c.gridx += 1;
			buttonUsuario.setMinimumSize(new Dimension(20, 20));
			buttonUsuario.setPreferredSize(new Dimension(20, 20));
			buttonUsuario.setFocusable(false);
			Funcoes.imagemPesquisa(buttonUsuario);
			panelCentral.add(buttonUsuario, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrUsuario.setMinimumSize(new Dimension(20, 20));
			labelVlrUsuario.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrUsuario, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelEstacao.setDisplayedMnemonic('E');
			labelEstacao.setLabelFor(textEstacao);
			panelCentral.add(labelEstacao, c);

			c.gridx += 1;
			textEstacao.setMinimumSize(new Dimension(100, 20));
			textEstacao.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textEstacao, c);

			c.gridx += 1;
			buttonEstacao.setMinimumSize(new Dimension(20, 20));
			buttonEstacao.setPreferredSize(new Dimension(20, 20));
			buttonEstacao.setFocusable(false);
			Funcoes.imagemPesquisa(buttonEstacao);
			panelCentral.add(buttonEstacao, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrEstacao.setMinimumSize(new Dimension(20, 20));
			labelVlrEstacao.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrEstacao, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelColeta.setDisplayedMnemonic('o');
			labelColeta.setLabelFor(textColeta);
			panelCentral.add(labelColeta, c);

			c.gridx += 1;
			textColeta.setMinimumSize(new Dimension(100, 20));
			textColeta.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textColeta, c);

			c.gridx += 1;
			buttonColeta.setMinimumSize(new Dimension(20, 20));
			buttonColeta.setPreferredSize(new Dimension(20, 20));
			buttonColeta.setFocusable(false);
			Funcoes.imagemPesquisa(buttonColeta);
			panelCentral.add(buttonColeta, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrColeta.setMinimumSize(new Dimension(20, 20));
			labelVlrColeta.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrColeta, c);

			c.gridy += 1;
			c.gridx = 0;
			c.insets = insetsNormal;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			c.weightx = 0;
			labelDestino.setDisplayedMnemonic('D');
			labelDestino.setLabelFor(textDestino);
			panelCentral.add(labelDestino, c);

			c.gridx += 1;
			textDestino.setMinimumSize(new Dimension(100, 20));
			textDestino.setPreferredSize(new Dimension(100, 20));
			panelCentral.add(textDestino, c);

			c.gridx += 1;
			buttonDestino.setMinimumSize(new Dimension(20, 20));
			buttonDestino.setPreferredSize(new Dimension(20, 20));
			buttonDestino.setFocusable(false);
			Funcoes.imagemPesquisa(buttonDestino);
			panelCentral.add(buttonDestino, c);

			c.gridx += 1;
			c.gridwidth = 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = insetsNormalDireita;
			labelVlrDestino.setMinimumSize(new Dimension(20, 20));
			labelVlrDestino.setPreferredSize(new Dimension(20, 20));
			panelCentral.add(labelVlrDestino, c);

			// Empty filler label with weighty 1 takes all spare height, keeping the rows at the
			// top of the 260-pixel dialog.
			c.gridy += 1;
			c.gridx = 0;
			c.gridwidth = 8;
			c.weightx = 1;
			c.weighty = 1;
			panelCentral.add(new JLabel(), c);

			GridBagConstraints cmed = new GridBagConstraints();
			cmed.anchor = GridBagConstraints.WEST;
			cmed.fill = GridBagConstraints.NONE;
			cmed.gridx = 0;
			cmed.gridy = 0;
			cmed.insets = insetsNormal;
			cmed.weightx = 0;
			cmed.weighty = 0;
			cmed.gridwidth = 1;
			comboConselho.setMinimumSize(new Dimension(70, 20));
			comboConselho.setPreferredSize(new Dimension(70, 20));
			panelMedico.add(comboConselho, cmed);

			cmed.gridx += 1;
			comboUF.setMinimumSize(new Dimension(50, 20));
			comboUF.setPreferredSize(new Dimension(50, 20));
			panelMedico.add(comboUF, cmed);

			cmed.gridx += 1;
			textMedico.setMinimumSize(new Dimension(50, 20));
			textMedico.setPreferredSize(new Dimension(50, 20));
			panelMedico.add(textMedico, cmed);

			cmed.gridx += 1;
			buttonMedico.setMinimumSize(new Dimension(20, 20));
			buttonMedico.setPreferredSize(new Dimension(20, 20));
			buttonMedico.setFocusable(false);

			Funcoes.imagemPesquisa(buttonMedico);
			panelMedico.add(buttonMedico, cmed);

			cmed.gridx += 1;
			// Only the doctor's name label gets weightx 1, so it takes the remaining width of the
			// nested panel.
			cmed.weightx = 1;
			cmed.fill = GridBagConstraints.HORIZONTAL;
			cmed.insets = insetsNormalDireita;
			labelVlrMedico.setMinimumSize(new Dimension(20, 20));
			labelVlrMedico.setPreferredSize(new Dimension(20, 20));
			panelMedico.add(labelVlrMedico, cmed);

			panelBotoes.add(buttonSalvar);
			panelBotoes.add(buttonCancelar);

			// Must run after every field and button exists, since it registers listeners on them.
			montaAcoesCamposTexto();

			Funcoes.montaEnter(panelCentral);
			Funcoes.montaEnter(panelBotoes);
		}

		/**
		 * One KeyAdapter and one FocusAdapter are shared by all code fields and pick the action by
		 * comparing the event source. A new field must be added both to the listener registration
		 * below and to these source checks.
		 */
		private void montaAcoesCamposTexto() {
			KeyAdapter keyAdapter = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Only F2 opens a search; every other key passes through to normal typing.
					if (e.getKeyCode() != KeyEvent.VK_F2) {
						return;
					}

					if (e.getSource() == textFilial) {
						pesquisaFilial();
					} else if (e.getSource() == textConvenio) {
						pesquisaConvenio();
					} else if (e.getSource() == textEstacao) {
						pesquisaEstacao();
					} else if (e.getSource() == textColeta) {
						pesquisaColeta();
					} else if (e.getSource() == textDestino) {
						pesquisaDestino();
					} else if (e.getSource() == textMedico) {
						pesquisaMedico();
					} else if (e.getSource() == textUsuarioEvtevex) {
						pesquisaUsuarioEvtevex();
					}
				}
			};

			FocusAdapter focusAdapter = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					// Leaving a field triggers a database lookup. Lookups that depend on the
					// branch read textFilial at that moment, so an empty branch makes them clear
					// the field instead.
					if (e.getSource() == textMedico) {
						buscaMedico(textFilial.getText(), textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUF.getSelectedItem().toString());
					} else if (e.getSource() == textFilial) {
						buscaFilial(textFilial.getText());
					} else if (e.getSource() == textConvenio) {
						buscaConvenio(textFilial.getText(), textConvenio.getText());
					} else if (e.getSource() == textEstacao) {
						buscaEstacao(textEstacao.getText());
					} else if (e.getSource() == textColeta) {
						buscaColeta(textFilial.getText(), textColeta.getText());
					} else if (e.getSource() == textDestino) {
						buscaDestino(textFilial.getText(), textDestino.getText());
					} else if (e.getSource() == textUsuarioEvtevex) {
						buscaUsuarioEvtevex(textUsuarioEvtevex.getText());
					}
				}
			};

			buttonFilial.addActionListener(this);
			buttonConvenio.addActionListener(this);
			buttonMedico.addActionListener(this);
			buttonUsuario.addActionListener(this);
			buttonEstacao.addActionListener(this);
			buttonColeta.addActionListener(this);
			buttonDestino.addActionListener(this);
			buttonDiretorioEntrada.addActionListener(this);
			buttonDiretorioSaida.addActionListener(this);

			textMedico.addKeyListener(keyAdapter);
			textMedico.addFocusListener(focusAdapter);

			textUsuarioEvtevex.addKeyListener(keyAdapter);
			textUsuarioEvtevex.addFocusListener(focusAdapter);

			textFilial.addKeyListener(keyAdapter);
			textFilial.addFocusListener(focusAdapter);

			textConvenio.addKeyListener(keyAdapter);
			textConvenio.addFocusListener(focusAdapter);

			textEstacao.addKeyListener(keyAdapter);
			textEstacao.addFocusListener(focusAdapter);

			textColeta.addKeyListener(keyAdapter);
			textColeta.addFocusListener(focusAdapter);

			textDestino.addKeyListener(keyAdapter);
			textDestino.addFocusListener(focusAdapter);
		}

		/**
		 * Shared lookup pattern: an empty code or branch clears the field and its label; a missing
		 * record keeps the typed code but shows Não cadastrado; an exception shows the message,
		 * clears the field and returns focus to it. Collection sites are keyed by branch and code
		 * together.
		 */
		private void buscaColeta(String filial, String coleta) {
			if (Funcoes.textoVazio(coleta) || Funcoes.textoVazio(filial)) {
				textColeta.clear();
				labelVlrColeta.setText("");
				return;
			}

			try {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", filial);
				chaves.put("col_codigo", coleta);
				ColetaVO coletaVO = (ColetaVO) new ColetaService().getVO(chaves);
				if (coletaVO != null) {
					textColeta.setText(coletaVO.getCodigo());
					labelVlrColeta.setText(coletaVO.getDescricao());
				} else {
					labelVlrColeta.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Coleta não identificada.\n" + e.getMessage(), e.getStackTrace());
				textColeta.clear();
				labelVlrColeta.setText("");
				ScreenUtil.requisitarFoco(textColeta);
			}
		}

		/**
		 * Same pattern as buscaColeta, for destinations keyed by branch and code.
		 */
		private void buscaDestino(String filial, String destino) {
			if (Funcoes.textoVazio(destino) || Funcoes.textoVazio(filial)) {
				textDestino.clear();
				labelVlrDestino.setText("");
				return;
			}

			try {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("fil_codigo", filial);
				chaves.put("des_codigo", destino);
				DestinoVO destinoVO = (DestinoVO) new DestinoService().getVO(chaves);
				if (destinoVO != null) {
					textDestino.setText(destinoVO.getCodigo());
					labelVlrDestino.setText(destinoVO.getDescricao());
				} else {
					labelVlrDestino.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Destino não identificado.\n" + e.getMessage(), e.getStackTrace());
				textDestino.clear();
				labelVlrDestino.setText("");
				ScreenUtil.requisitarFoco(textDestino);
			}
		}

		/**
		 * Stations are looked up by code alone; the branch plays no part, unlike coleta, destino
		 * and convenio.
		 */
		private void buscaEstacao(String codigoEstacao) {
			if (Funcoes.textoVazio(codigoEstacao)) {
				textEstacao.clear();
				labelVlrEstacao.setText("");
				return;
			}

			EstacaoVO estacaoVO = null;
			try {
				// The service returns the code as a non-String object, so toString puts back the
				// stored form of what was typed.
				estacaoVO = (EstacaoVO) new EstacaoService().getVO(codigoEstacao);
				if (estacaoVO != null) {
					textEstacao.setText(estacaoVO.getCodigo().toString());
					labelVlrEstacao.setText(estacaoVO.getDescricao());
				} else {
					labelVlrEstacao.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Estação não identificada.\n" + e.getMessage(), e.getStackTrace());
				textEstacao.clear();
				labelVlrEstacao.setText("");
				ScreenUtil.requisitarFoco(textEstacao);
			}
		}

		/**
		 * Search results overwrite the field and label directly; no focus-lost lookup is needed
		 * because the value comes from the record.
		 */
		private void pesquisaEstacao() {
			EstacaoService estacaoService = new EstacaoService();
			EstacaoVO estacaoVO = (EstacaoVO) estacaoService.pesquisaVO(this, new EstacaoVO(), "Pesquisando estações", false);

			if (estacaoVO != null) {
				textEstacao.setText(estacaoVO.getCodigo().toString());
				labelVlrEstacao.setText(estacaoVO.getDescricao());
			}
		}

		private void pesquisaDestino() {
			// Destinations belong to a branch, so the search refuses to open until textFilial
			// holds a value.
			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
				return;
			}

			DestinoService destinoService = new DestinoService();
			DestinoVO destinoVO = (DestinoVO) destinoService.pesquisaVO(this, new DestinoVO(), "Pesquisando destinos", textFilial.getText(), false);

			if (destinoVO != null) {
				textDestino.setText(destinoVO.getCodigo());
				labelVlrDestino.setText(destinoVO.getDescricao());
			}
		}

		private void pesquisaColeta() {
			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
				return;
			}

			ColetaService coletaService = new ColetaService();
			ColetaVO coletaVO = (ColetaVO) coletaService.pesquisaVO(this, new ColetaVO(), "Pesquisando coletas", textFilial.getText(), false);

			if (coletaVO != null) {
				textColeta.setText(coletaVO.getCodigo());
				labelVlrColeta.setText(coletaVO.getDescricao());
			}
		}

		/**
		 * Users are searched without a branch, like stations and branches themselves.
		 */
		private void pesquisaUsuarioEvtevex() {
			UsuarioService usuarioService = new UsuarioService();
			UsuarioVO usuarioVO = (UsuarioVO) usuarioService.pesquisaVO(this, new UsuarioVO(), "Pesquisando usuários", false);

			if (usuarioVO != null) {
				textUsuarioEvtevex.setText(usuarioVO.getCodigo());
				labelVlrUsuario.setText(usuarioVO.getDescricao());
			}
		}

		/**
		 * Selecting a doctor sets all three key inputs (CRM, conselho, UF) from the chosen record,
		 * keeping them consistent with each other.
		 */
		private void pesquisaMedico() {
			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial padrão deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
				return;
			}

			MedicoService medicoService = new MedicoService();
			MedicoVO medicoVO = (MedicoVO) medicoService.pesquisaVO(this, new MedicoVO(), "Pesquisando médicos", textFilial.getText(), false);

			if (medicoVO != null) {
				textMedico.setText(medicoVO.getCrm());
				comboConselho.setSelectedItem(medicoVO.getConselho());
				comboUF.setSelectedItem(medicoVO.getUf());
				labelVlrMedico.setText(medicoVO.getNome());
			}
		}

		/**
		 * Runs the doctor lookup first with the new branch code, so changing the branch re-checks
		 * the doctor. With an empty branch buscaMedico clears the CRM and resets both combos to
		 * their first item. Coleta, destino and convenio are not re-checked here.
		 */
		private void buscaFilial(String codigo) {
			buscaMedico(codigo, textMedico.getText(), comboConselho.getSelectedItem().toString(), comboUF.getSelectedItem().toString());

			if (Funcoes.textoVazio(codigo)) {
				textFilial.clear();
				labelVlrFilial.setText("");
				return;
			}

			FilialVO filialVO = null;
			try {
				filialVO = (FilialVO) new FilialService().getVO(codigo);
				if (filialVO != null) {
					textFilial.setText(filialVO.getCodigo().toString());
					labelVlrFilial.setText(filialVO.getDescricao());
				} else {
					labelVlrFilial.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Filial não identificada.\n" + e.getMessage(), e.getStackTrace());
				textFilial.clear();
				labelVlrFilial.setText("");
				ScreenUtil.requisitarFoco(textFilial);
			}
		}

		private void buscaConvenio(String filial, String codigo) {
			if (Funcoes.textoVazio(codigo) || Funcoes.textoVazio(filial)) {
				textConvenio.clear();
				labelVlrConvenio.setText("");
				return;
			}

			ConvenioVO convenioVO = null;
			try {
				// The lookup uses textFilial's current text; the filial argument only takes part
				// in the empty check. When called from setXML, buscaFilial has already put the
				// configured branch in textFilial.
				convenioVO = (ConvenioVO) new ConvenioService().getVO(textFilial.getText(), codigo);
				if (convenioVO != null) {
					textConvenio.setText(convenioVO.getCodigo().toString());
					labelVlrConvenio.setText(convenioVO.getFantasia());
				} else {
					labelVlrConvenio.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Convênio não identificado.\n" + e.getMessage(), e.getStackTrace());
				textConvenio.clear();
				labelVlrConvenio.setText("");
				ScreenUtil.requisitarFoco(textConvenio);
			}
		}

		// Pesquisa filial
		private void pesquisaFilial() {
			FilialService filialService = new FilialService();
			FilialVO filialVO = (FilialVO) filialService.pesquisaVO(this, new FilialVO(), "Pesquisando filiais", false);

			if (filialVO != null) {
				textFilial.setText(filialVO.getCodigo().toString());
				labelVlrFilial.setText(filialVO.getDescricao());
			}
		}

		private void pesquisaConvenio() {
			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Convenios are listed per branch, so the branch code is passed to the search window.
			ConvenioService convenioService = new ConvenioService();
			ConvenioVO convenioVO = (ConvenioVO) convenioService.pesquisaVO(this, new ConvenioVO(), "Pesquisando convênios", textFilial.getText(), false);

			if (convenioVO != null) {
				textConvenio.setText(convenioVO.getCodigo().toString());
				labelVlrConvenio.setText(convenioVO.getFantasia());
			}
		}

		/**
		 * A doctor needs all four parts (branch, CRM, conselho, UF); if any is empty the whole
		 * doctor input is reset. Only ThreadDaoException is handled here, unlike the other
		 * lookups, which catch every Exception.
		 */
		private void buscaMedico(String filial, String codigo, String conselho, String uf) {
			if (Funcoes.textoVazio(codigo) || Funcoes.textoVazio(filial) || Funcoes.textoVazio(conselho) || Funcoes.textoVazio(uf)) {
				textMedico.clear();
				comboConselho.setSelectedIndex(0);
				comboUF.setSelectedIndex(0);
				labelVlrMedico.setText("");
				return;
			}

			MedicoVO medicoVO = null;
			MedicoService medico = new MedicoService();
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("fil_codigo", filial);
			chaves.put("med_crm", codigo);
			chaves.put("med_conselho", conselho);
			chaves.put("med_uf", uf);
			try {
				medicoVO = (MedicoVO) medico.getVO(chaves);
				if (medicoVO != null) {
					textMedico.setText(medicoVO.getCrm());
					comboConselho.setSelectedItem(medicoVO.getConselho());
					comboUF.setSelectedItem(medicoVO.getUf());
					labelVlrMedico.setText(medicoVO.getNome());
				} else {
					labelVlrMedico.setText("Não cadastrado");
				}
			} catch (ThreadDaoException e) {
				ErrorLogger.mostraMensagem(this, "Médico não identificado.\n" + e.getMessage(), e.getStackTrace());
				textMedico.clear();
				comboConselho.setSelectedIndex(0);
				comboUF.setSelectedIndex(0);
				labelVlrMedico.setText("");
				ScreenUtil.requisitarFoco(comboConselho);
			}
		}

		/**
		 * Users are looked up by code alone; a missing user keeps the typed code with Não
		 * cadastrado in the label.
		 */
		private void buscaUsuarioEvtevex(String codigoUsuario) {
			if (Funcoes.textoVazio(codigoUsuario)) {
				textUsuarioEvtevex.clear();
				labelVlrUsuario.setText("");
				return;
			}

			UsuarioVO usuarioVO = null;
			try {
				usuarioVO = (UsuarioVO) new UsuarioService().getVO(codigoUsuario);
				if (usuarioVO != null) {
					textUsuarioEvtevex.setText(usuarioVO.getCodigo());
					labelVlrUsuario.setText(usuarioVO.getDescricao());
				} else {
					labelVlrUsuario.setText("Não cadastrado");
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Usuário não identificado.\n" + e.getMessage(), e.getStackTrace());
				textUsuarioEvtevex.clear();
				labelVlrUsuario.setText("");
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
			}
		}

		/**
		 * Single dispatcher for every button registered with this dialog; the two directory
		 * buttons share pesquisaDiretorio and differ only in which label receives the chosen path.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == buttonFilial) {
				pesquisaFilial();
			} else if (e.getSource() == buttonConvenio) {
				pesquisaConvenio();
			} else if (e.getSource() == buttonMedico) {
				pesquisaMedico();
			} else if (e.getSource() == buttonUsuario) {
				pesquisaUsuarioEvtevex();
			} else if (e.getSource() == buttonEstacao) {
				pesquisaEstacao();
			} else if (e.getSource() == buttonColeta) {
				pesquisaColeta();
			} else if (e.getSource() == buttonDestino) {
				pesquisaDestino();
			} else if (e.getSource() == buttonSalvar) {
				salvar();
			} else if (e.getSource() == buttonCancelar) {
				cancelar();
			} else if (e.getSource() == buttonDiretorioEntrada) {
				pesquisaDiretorio(labelVlrDiretorioEntrada);
			} else if (e.getSource() == buttonDiretorioSaida) {
				pesquisaDiretorio(labelVlrDiretorioSaida);
			}
		}

		/**
		 * Opens a directory-only chooser. On approval the chosen directory's absolute path goes
		 * into the label; cancelling leaves the label as it was.
		 */
		private void pesquisaDiretorio(JLabel labelDiretorio) {
			JFileChooser fc = ComponenteFactory.novoJFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

			String caminhoArquivo = null;

			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				labelDiretorio.setText(fc.getSelectedFile().getAbsolutePath());
			}
		}

		/**
		 * Clearing ok before hiding makes configurar keep the XML it already stored.
		 */
		private void cancelar() {
			ok = false;
			setVisible(false);
		}

		/**
		 * The dialog stays open on a failed validation, so the user can correct the field the
		 * message points to.
		 */
		private void salvar() {

			ok = validaCampos();

			if (ok) {
				setVisible(false);
			}
		}

		/**
		 * Checks run in order and stop at the first failure, which shows a message and focuses the
		 * offending field when it is editable. Directory paths are compared ignoring case, so
		 * C:\In and c:\in count as equal. Only the doctor must also exist: for the other codes a
		 * Não cadastrado label still passes.
		 */
		private boolean validaCampos() {
			if (Funcoes.textoVazio(labelVlrDiretorioEntrada.getText())) {
				Funcoes.mensagem(this, "O diretório de entrada deve ser informado.", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			if (Funcoes.textoVazio(labelVlrDiretorioSaida.getText())) {
				Funcoes.mensagem(this, "O diretório de saída deve ser informado.", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			if (labelVlrDiretorioEntrada.getText().equalsIgnoreCase(labelVlrDiretorioSaida.getText())) {
				Funcoes.mensagem(this, "O diretório de entrada e saída não podem ser iguais.", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			if (Funcoes.textoVazio(textFilial)) {
				Funcoes.mensagem(this, "A filial do Evtevex deve ser informada.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textFilial);
				return false;
			}

			if (Funcoes.textoVazio(textConvenio)) {
				Funcoes.mensagem(this, "O convênio do Evtevex deve ser informado.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textConvenio);
				return false;
			}

			if (Funcoes.textoVazio(textMedico) || labelVlrMedico.getText().equals("Não cadastrado")) {
				Funcoes.mensagem(this, "O médico da integração deve ser informado.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textMedico);
				return false;
			}

			if (Funcoes.textoVazio(textUsuarioEvtevex)) {
				Funcoes.mensagem(this, "O usuário do Evtevex deve ser informado.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
				return false;
			}

			if (Funcoes.textoVazio(textEstacao)) {
				Funcoes.mensagem(this, "A estação do Evtevex deve ser informada.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textEstacao);
				return false;
			}

			if (Funcoes.textoVazio(textColeta)) {
				Funcoes.mensagem(this, "A coleta do Evtevex deve ser informada.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textColeta);
				return false;
			}

			if (Funcoes.textoVazio(textDestino)) {
				Funcoes.mensagem(this, "O destino do Evtevex deve ser informado.", JOptionPane.WARNING_MESSAGE);
				ScreenUtil.requisitarFoco(textDestino);
				return false;
			}

			return true;
		}

		/**
		 * Loads the saved configuration only when its NomeIntegracaoHospital matches this
		 * integration, ignoring case; otherwise the dialog opens empty. buscaFilial runs first
		 * because buscaConvenio reads textFilial. The later lookups that take a branch receive it
		 * from the XML.
		 */
		public void setXML(String xml) {
			if (Funcoes.textoVazio(xml)) {
				return;
			}

			if (StringUtil.getValor(xml, "NomeIntegracaoHospital").equalsIgnoreCase(getNomeIntegracaoHospital())) {
				labelVlrDiretorioEntrada.setText(StringUtil.getValor(xml, CONF_DIRETORIO_ENTRADA));
				labelVlrDiretorioSaida.setText(StringUtil.getValor(xml, CONF_DIRETORIO_SAIDA));

				buscaFilial(StringUtil.getValor(xml, CONF_FILIAL, true));
				buscaConvenio(StringUtil.getValor(xml, CONF_FILIAL, true), StringUtil.getValor(xml, CONF_CONVENIO, true));
				buscaUsuarioEvtevex(StringUtil.getValor(xml, CONF_USUARIO_EVTEVEX, true));
				buscaMedico(StringUtil.getValor(xml, CONF_FILIAL, true), StringUtil.getValor(xml, CONF_CRM_MEDICO, true), StringUtil.getValor(xml, CONF_CONSELHO_MEDICO, true), StringUtil.getValor(xml, CONF_UF_MEDICO, true));
				buscaEstacao(StringUtil.getValor(xml, CONF_ESTACAO, true));
				buscaColeta(StringUtil.getValor(xml, CONF_FILIAL, true), StringUtil.getValor(xml, CONF_COLETA, true));
				buscaDestino(StringUtil.getValor(xml, CONF_FILIAL, true), StringUtil.getValor(xml, CONF_DESTINO, true));
			}
		}

		/**
		 * Writes the current field values as the configuration document. CONF_ names become
		 * element names, read back later by setXML and carregarDadosConfiguracao. On failure it
		 * shows the error and returns null, and configurar stores that null as the new
		 * configuration when ok is true.
		 */
		public String getXML() {
			XMLStringBuilder xml = new XMLStringBuilder();

			try {
				xml.abrir("IntegracaoHospital");
				xml.escrever("NomeIntegracaoHospital", getNomeIntegracaoHospital());
				xml.escrever(CONF_DIRETORIO_ENTRADA, labelVlrDiretorioEntrada.getText());
				xml.escrever(CONF_DIRETORIO_SAIDA, labelVlrDiretorioSaida.getText());
				xml.escrever(CONF_FILIAL, textFilial.getText());
				xml.escrever(CONF_CONVENIO, textConvenio.getText());
				xml.escrever(CONF_USUARIO_EVTEVEX, textUsuarioEvtevex.getText());
				xml.escrever(CONF_CONSELHO_MEDICO, comboConselho.getSelectedItem().toString());
				xml.escrever(CONF_UF_MEDICO, comboUF.getSelectedItem().toString());
				xml.escrever(CONF_CRM_MEDICO, textMedico.getText());
				xml.escrever(CONF_ESTACAO, textEstacao.getText());
				xml.escrever(CONF_COLETA, textColeta.getText());
				xml.escrever(CONF_DESTINO, textDestino.getText());
				xml.fechar("IntegracaoHospital");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}

			return xml.getXML();
		}

		/**
		 * Read by configurar after the modal dialog closes.
		 */
		public boolean ok() {
			return ok;
		}
	}

	/**
	 * Runs one full cycle: configuration, connection, import of every input file, then export of
	 * results. Errors are collected instead of thrown. Configuration errors end the run before any
	 * database work, but the finally block still restores the icon and hint. Import errors do not
	 * prevent the export step.
	 */
	@Override
	public DadosErrosIntegracaoHospital integrarHospital() {

		Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_EXECUTANDO);
		Laboratorio.setHintIntegracaoHospital(HINT_EXECUTANDO);

		DadosErrosIntegracaoHospital erros = new DadosErrosIntegracaoHospital();
		Statement st = null;
		try {
			// An empty configuration adds no errors here; the run continues, and
			// getArquivosEntrada then reports the missing input directory.
			carregarDadosConfiguracao(xmlConfiguracao, erros);
			if (erros.getQuantidadeErros() > 0) {
				return erros;
			}

			// The connection persists between runs and is configured only when not connected;
			// fecharConexoes shuts it down.
			if (!ConexaoIntegracaoHospitalServidor.getConnected()) {
				ConexaoIntegracaoHospitalServidor.configuraConexaoIntegracaoHospitalServidor(Variaveis.caminhoBanco, ROLE_EVTEVEX, SENHA_EVTEVEX);
			}

			// This Statement is shared by every insert and query of the import. It is closed in
			// finally whatever happens.
			st = ConexaoIntegracaoHospitalServidor.getStatement();

			ArrayList<File> listaArquivosEntrada = getArquivosEntrada(pathEntrada, erros);
			if (listaArquivosEntrada != null) {
				try {
					// Errors for individual files and records are added to erros inside; this
					// catch handles only exceptions that escape processing entirely.
					processarArquivosEntrada(listaArquivosEntrada, pathEntrada, filial, convenio, crmMedico, conselhoMedico, ufMedico, estacao, usuario, coleta, destino, st, erros);
				} catch (Exception e) {
					erros.errosProcesso.add(montaExcecao(e, PROCESSO_INTEGRAR, null, null));
				}
			}

			// The export step opens its own statements through ConexaoIntegracaoHospitalServidor
			// and commits or rolls back on its own.
			gerarArquivosSaida(erros);
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);

			// Remove ícone de executado
			Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_PARADO);
			// The stopped icon is set first and then replaced by the error icon when any list
			// holds errors, so the final state depends only on erros.
			if (erros.haErros()) {
				Laboratorio.setIconeIntegracaoHospital(AbstractIntegracaoHospital.ICONE_ERRO);
				Laboratorio.setHintIntegracaoHospital(erros.getQuantidadeErros() + " erros ao integrar.");
			} else {
				Laboratorio.setHintIntegracaoHospital(null);
			}
		}

		return erros;
	}

	/**
	 * Builds one error whose text joins the upper-cased step name, a wrapped
	 * IntegracaoHospitalException's message, the given message and the key pairs. A
	 * non-integration exception's toString follows on a new line. Example: step movendo arquivo,
	 * message O arquivo não foi movido para a pasta importados., key Nome Arquivo = a.xml gives
	 * MOVENDO ARQUIVO - O arquivo não foi movido para a pasta importados. - NOME ARQUIVO = a.xml.
	 */
	private IntegracaoHospitalException montaExcecao(Exception exception, String nomeProcesso, String mensagem, HashMap<String, Object> chaves) {
		StringBuilder buf = new StringBuilder();

		if (nomeProcesso != null) {
			buf.append(nomeProcesso.toUpperCase());
		}

		if (exception instanceof IntegracaoHospitalException) {
			buf.append(" - ").append(((IntegracaoHospitalException) exception).getMensagemErro());
		}

		if (mensagem != null) {
			buf.append(" - ").append(mensagem);
		}

		if (chaves != null) {
			buf.append(" - ");
			int i = 0;
			// Keys come out in HashMap iteration order, not insertion order, so the pair order in
			// messages may differ from how chaves was filled.
			for (String chave : chaves.keySet()) {
				if (i > 0) {
					buf.append(", ");
				}

				Object valor = chaves.get(chave);
				buf.append(chave.toUpperCase()).append(" = ").append(valor == null ? "null" : valor.toString());
				i++;
			}
		}

		if (exception != null && !(exception instanceof IntegracaoHospitalException)) {
			buf.append("\n").append(exception.toString());
		}

		IntegracaoHospitalException novaExcecao = new IntegracaoHospitalException(exception, null, null, null, buf.toString(), null, null);

		// Copying the original stack trace makes the wrapped error point at the real failure
		// rather than at this method.
		if (exception != null) {
			novaExcecao.setStackTrace(exception.getStackTrace());
		}

		return novaExcecao;
	}

	/**
	 * Reads every setting even after an earlier one is missing, so a single run reports all
	 * missing values together. Values are stored in fields and also passed explicitly down the
	 * import calls.
	 */
	private void carregarDadosConfiguracao(String xmlConfiguracao, DadosErrosIntegracaoHospital erros) {

		if (Funcoes.textoVazio(xmlConfiguracao)) {
			return;
		}

		pathEntrada = StringUtil.getValor(xmlConfiguracao, CONF_DIRETORIO_ENTRADA);
		if (Funcoes.textoVazio(pathEntrada)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O caminho da entrada da configuração não foi informado.", null));
		}

		pathSaida = StringUtil.getValor(xmlConfiguracao, CONF_DIRETORIO_SAIDA);
		if (Funcoes.textoVazio(pathSaida)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O caminho da saída da configuração não foi informado.", null));
		}

		filial = StringUtil.getValor(xmlConfiguracao, CONF_FILIAL);
		if (Funcoes.textoVazio(filial)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "A filial da configuração não foi informada.", null));
		}

		convenio = StringUtil.getValor(xmlConfiguracao, CONF_CONVENIO);
		if (Funcoes.textoVazio(convenio)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O convênio da configuração não foi informado.", null));
		}

		conselhoMedico = StringUtil.getValor(xmlConfiguracao, CONF_CONSELHO_MEDICO);
		if (Funcoes.textoVazio(conselhoMedico)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O conselho do médico da configuração não foi informado.", null));
		}

		crmMedico = StringUtil.getValor(xmlConfiguracao, CONF_CRM_MEDICO);
		if (Funcoes.textoVazio(crmMedico)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O CRM do médico da configuração não foi informado.", null));
		}

		ufMedico = StringUtil.getValor(xmlConfiguracao, CONF_UF_MEDICO);
		if (Funcoes.textoVazio(ufMedico)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "A UF do médico da configuração não foi informada.", null));
		}

		usuario = StringUtil.getValor(xmlConfiguracao, CONF_USUARIO_EVTEVEX);
		if (Funcoes.textoVazio(usuario)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O usuário da configuração não foi informado.", null));
		}

		estacao = StringUtil.getValor(xmlConfiguracao, CONF_ESTACAO);
		if (Funcoes.textoVazio(estacao)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "A estação da configuração não foi informada.", null));
		}

		coleta = StringUtil.getValor(xmlConfiguracao, CONF_COLETA);
		if (Funcoes.textoVazio(coleta)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "A coleta da configuração não foi informada.", null));
		}

		destino = StringUtil.getValor(xmlConfiguracao, CONF_DESTINO);
		if (Funcoes.textoVazio(destino)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_CARREGAR_PARAMETROS, "O destino da configuração não foi informado.", null));
		}
	}

	/**
	 * Lists only regular, visible files directly inside the input directory; subfolders such as
	 * importados are skipped. Returns an empty list for an empty directory, and null after
	 * recording an error for an undefined or invalid path. File.listFiles gives no ordering
	 * guarantee.
	 */
	private ArrayList<File> getArquivosEntrada(String pathEntrada, DadosErrosIntegracaoHospital erros) {
		if (Funcoes.textoVazio(pathEntrada)) {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_LER_ARQUIVOS_ENTRADA, "O diretório de entrada não foi definido nas configurações da integração com hospital.", null));
			return null;
		}

		File diretorio = new File(pathEntrada);
		if (diretorio.exists() && diretorio.isDirectory()) {

			ArrayList<File> listaArquivos = new ArrayList<File>();
			File[] listaArquivosAux = diretorio.listFiles();
			if (listaArquivosAux != null) {
				for (File arquivoAux : listaArquivosAux) {
					if (arquivoAux.isFile() && !arquivoAux.isHidden()) {
						listaArquivos.add(arquivoAux);
					}
				}
			}

			return listaArquivos;
		} else {
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_LER_ARQUIVOS_ENTRADA, "O caminho \"" + pathEntrada + "\" definido como diretório de entrada da integração com hospital não é válido.", null));
		}

		return null;
	}

	/**
	 * Processes files one at a time with a shared error object. A vanished file is reported and
	 * skipped. After each file, an empty errosHospital list means the file committed and is moved
	 * to importados. Any hospital error stops the loop: that file and every later one stay in the
	 * input directory for the next run. Each hospital error gets the file's name appended.
	 */
	private void processarArquivosEntrada(ArrayList<File> arquivos, String pathEntrada, String filial, String convenio, String crmMedico, String conselhoMedico, String ufMedico, String estacao, String usuario, String coleta, String destino, Statement st, DadosErrosIntegracaoHospital erros) {

		if (arquivos == null || arquivos.isEmpty()) {
			return;
		}

		Registro dadosArquivo;
		for (File arquivoAux : arquivos) {
			if (!arquivoAux.exists()) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				// Builds the path shown in the error; off Linux two separators are inserted
				// between directory and file.
				chaves.put("Caminho", pathEntrada + (Funcoes.isLinux() ? SEPARADOR : SEPARADOR + SEPARADOR) + arquivoAux);
				erros.errosProcesso.add(montaExcecao(null, PROCESSO_PROCESSAR_ARQUIVOS_ENTRADA, "O arquivo \"" + arquivoAux + "\" não foi encontrado.", chaves));
				continue;
			}

			dadosArquivo = null;

			try {
				// A parse failure is a hospital error, so it also stops the loop and leaves the
				// file unmoved.
				dadosArquivo = ParserImportacaoAlvaro.importarRemessa(arquivoAux);
			} catch (Exception e) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Nome arquivo", arquivoAux.getName());
				erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_ARQUIVOS_ENTRADA, "Não foi possível parsear arquivo.", chaves));
			}

			if (dadosArquivo != null) {
				processarRegistros(dadosArquivo, filial, convenio, crmMedico, conselhoMedico, ufMedico, estacao, usuario, coleta, destino, st, erros);
			}

			// errosHospital is empty when each file starts, because any error ends the loop; its
			// size here reflects only this file.
			if (erros.errosHospital.size() == 0) {
				moverArquivoImportado(pathEntrada, arquivoAux, erros);
			} else {
				for (IntegracaoHospitalException excecao : erros.errosHospital) {
					excecao.setMensagemErro(excecao.getMensagemErro() + "\n" + "Arquivo em processamento = \"" + arquivoAux + "\".");
				}
				break;
			}
		}
	}

	/**
	 * Ensures the importados folder exists, deletes any earlier file with the same name so the
	 * rename has no target in the way, then renames into it. A failed rename is a process error
	 * only, so the file stays in the input directory.
	 */
	private void moverArquivoImportado(String path, File arquivo, DadosErrosIntegracaoHospital erros) {
		if (arquivo == null) {
			return;
		}

		String pathNovo = path + (Funcoes.isLinux() ? SEPARADOR : SEPARADOR + SEPARADOR) + IMPORTADOS;
		File novoArquivo = new File(pathNovo);
		if (!novoArquivo.exists()) {
			novoArquivo.mkdir();
		}

		pathNovo = path + (Funcoes.isLinux() ? SEPARADOR : SEPARADOR + SEPARADOR) + IMPORTADOS + (Funcoes.isLinux() ? SEPARADOR : SEPARADOR + SEPARADOR) + arquivo.getName();
		novoArquivo = new File(pathNovo);
		if (novoArquivo.exists()) {
			novoArquivo.delete();
		}

		novoArquivo = new File(pathNovo);
		System.gc();
		boolean aux = arquivo.renameTo(novoArquivo);
		if (!aux) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Nome Arquivo", arquivo.getName());
			erros.errosProcesso.add(montaExcecao(null, PROCESSO_MOVER_ARQUIVO, "O arquivo não foi movido para a pasta importados.", chaves));
		}
	}

	/**
	 * Imports one parsed file. For each request it finds the patient in the file, inserts or
	 * reuses them, reloads them from the database, loads the insurance data and the exam list,
	 * computes totals, then inserts the requisition and its exams. Any failure before the
	 * requisition insert skips the rest of that request. A failing exam does not stop the other
	 * exams. At the end the whole file is committed only if no hospital error was recorded, and
	 * rolled back otherwise.
	 */
	@SuppressWarnings("deprecation")
	private void processarRegistros(Registro dados, String filial, String convenio, String crmMedico, String conselhoMedico, String ufMedico, String estacao, String usuario, String coleta, String destino, Statement st, DadosErrosIntegracaoHospital erros) {
		if (dados == null) {
			return;
		}

		// The parser returns the requests as a list and the patients as a map keyed by the
		// hospital patient code, which codigo_paciente of each request refers to.
		ArrayList<Registro> solicitacoes = (ArrayList<Registro>) dados.getValor("solicitacoes");
		HashMap<String, Registro> pacientes = (HashMap<String, Registro>) dados.getValor("pacientes");
		Registro pacienteAux;
		String codigoPacienteEvtevex;
		Set<PacienteBean> setPacientes;
		PacienteBean paciente;
		TipoIdade tipoIdade;
		DadosConvenios dadosConvenio;
		ArrayList<DadosExameMaterial> listaExames;
		BigDecimal valorTotal;
		int codigoRequisicao;

		for (Registro solicitacao : solicitacoes) {
			String codigoLisPaciente = objectToString(solicitacao.getValor("codigo_paciente"));

			// Procurar paciente no xml
			pacienteAux = null;
			try {
				// Returns null when the code or the patient map is empty; inserePaciente then
				// reports the patient as not loaded.
				pacienteAux = getPacienteWareline(codigoLisPaciente, pacientes, erros);
			} catch (IntegracaoHospitalException e) {
				erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, null, null));
				continue;
			}

			// Inserir paciente
			codigoPacienteEvtevex = null;
			try {
				// Returns the existing local code when a patient with this hospital code already
				// exists in the branch, so repeated files do not duplicate patients.
				codigoPacienteEvtevex = inserePaciente(codigoLisPaciente, pacienteAux, filial, st);
			} catch (IntegracaoHospitalException e) {
				erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, null, null));
				continue;
			}

			// Carregar paciente do evtevex pelo código
			setPacientes = null;
			try {
				// Reloads the full patient bean, which supplies birth date, sex and code for age,
				// exam checks and the requisition insert.
				setPacientes = AbstractThreadDao.load(PacienteBean.class, " where fil_codigo = " + filial + " and pac_codigo = " + codigoPacienteEvtevex, st);
			} catch (Exception e) {
				HashMap<String, Object> chaves = new HashMap<String, Object>();
				chaves.put("Filial", filial);
				chaves.put("Código Paciente", codigoPacienteEvtevex);
				erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, "Não foi possível carregar os dados do paciente.", chaves));
				continue;
			}

			paciente = null;
			if (setPacientes != null && !setPacientes.isEmpty()) {
				paciente = (PacienteBean) setPacientes.toArray()[0];
			}

			// A code that loads no patient skips the request without recording any error.
			if (paciente != null) {
				// Age is measured from the birth date to the request date, not to today; a missing
				// date leaves both age fields null.
				tipoIdade = new TipoIdade(paciente.getDataNascimento(), (Date) solicitacao.getValor("data"));

				// Carregar dados convênio
				dadosConvenio = null;
				try {
					// The configured insurance code must be an integer; a parse failure is caught
					// below like any load failure.
					dadosConvenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(convenio), st);
				} catch (Exception e) {
					HashMap<String, Object> chaves = new HashMap<String, Object>();
					chaves.put("Filial", filial);
					chaves.put("Código Convênio", convenio);
					erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, "Não foi possível carregar os dados do convênio.", chaves));
					continue;
				}

				listaExames = null;
				try {
					listaExames = carregarListaExameMaterial(solicitacao, dadosConvenio, tipoIdade, paciente, filial, st);
				} catch (Exception e) {
					erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, "Não foi possível carregar os dados dos exames e materiais de coleta.", null));
					continue;
				}

				// Exam values are rounded per exam while material values are summed unrounded;
				// both go into the requisition row as they are, and only the total may be raised
				// to the insurance minimum.
				BigDecimal valorExames = calculaValorTotalExames(listaExames);
				BigDecimal valorMateriais = calculaValorTotalMateriais(listaExames);
				valorTotal = calculaValorTotalRequisicao(valorExames, valorMateriais, dadosConvenio);

				codigoRequisicao = 0;
				try {
					codigoRequisicao = insereRequisicao(paciente, solicitacao, valorExames, valorMateriais, valorTotal, tipoIdade, dados, filial, dadosConvenio, crmMedico, conselhoMedico, ufMedico, estacao, usuario, coleta, destino, st);
				} catch (IntegracaoHospitalException e) {
					erros.errosHospital.add(e);
					continue;
				}

				for (DadosExameMaterial exameMat : listaExames) {
					try {
						// The hospital records kept in DadosExameMaterial supply the idlis, sample
						// identification and association XML for each row.
						insereExameRequisicao(codigoRequisicao, exameMat, exameMat.exameWareline, exameMat.materialWareline, solicitacao, filial, dadosConvenio, usuario, st, destino);
					} catch (IntegracaoHospitalException e) {
						erros.errosHospital.add(e);
					} catch (RuntimeException e) {
						erros.errosHospital.add(montaExcecao(e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível inserir o exame da requisição.", null));
					}
				}
			} // Fim paciente não null
		}

		// Commit or rollback covers every insert made through the shared connection since the last
		// commit, which is the whole current file. A failed rollback is ignored because the errors
		// already recorded cause the same outcome: the file is not moved.
		if (erros.errosHospital.size() == 0) {
			try {
				ConexaoIntegracaoHospitalServidor.arquivaSQL();
			} catch (Exception e) {
				erros.errosHospital.add(montaExcecao(e, PROCESSO_PROCESSAR_REGISTROS, "Não foi possível commitar as alterações.", null));
			}
		} else {
			try {
				ConexaoIntegracaoHospitalServidor.anulaSQL();
			} catch (Exception e) {
				// Não necessário fazer nada
			}
		}
	}

	/**
	 * Sums the exam values after rounding each one to the configured number of decimal places and
	 * rounding mode; a null value counts as zero. For example, with two places, 12.345 is rounded
	 * to two places before being added.
	 */
	private BigDecimal calculaValorTotalExames(ArrayList<DadosExameMaterial> listaExames) {
		// Calcular valores da requisição
		BigDecimal valorExames = BigDecimal.ZERO;

		BigDecimal auxValorExame;
		for (DadosExameMaterial exameMat : listaExames) {
			auxValorExame = exameMat.exame.getValorExame() == null ? BigDecimal.ZERO : exameMat.exame.getValorExame();
			valorExames = valorExames.add(auxValorExame.setScale(ParametrosGerais.getCasasPrecoExame(), ParametrosGerais.getArredondamentoPrecoExame()));
		}

		return valorExames;
	}

	/**
	 * Sums the counter material value of every exam, with null counted as zero and no rounding.
	 */
	private BigDecimal calculaValorTotalMateriais(ArrayList<DadosExameMaterial> listaExames) {
		BigDecimal valorMateriais = BigDecimal.ZERO;
		for (DadosExameMaterial exameMat : listaExames) {
			valorMateriais = valorMateriais.add(exameMat.exame.getValorMaterialBalcao() == null ? BigDecimal.ZERO : exameMat.exame.getValorMaterialBalcao());
		}

		return valorMateriais;
	}

	/**
	 * Applies the insurance minimum. When the insurance charges for exams, has a minimum above
	 * zero and the sum is below it, the total becomes the additional minimum value. Example: exams
	 * 20 plus materials 10 gives 30; with a minimum of 50 and an additional value of 50 the total
	 * is 50. Reassigning valorExames here does not reach the caller, so the requisition still
	 * records 20 for exams.
	 */
	private BigDecimal calculaValorTotalRequisicao(BigDecimal valorExames, BigDecimal valorMateriais, DadosConvenios dadosConvenio) {
		BigDecimal valorTotal = valorExames.add(valorMateriais);

		if (dadosConvenio.getCobraExame() && dadosConvenio.getValorMinimoRequisicao() > 0 && valorTotal.doubleValue() < dadosConvenio.getValorMinimoRequisicao()) {
			valorExames = new BigDecimal(dadosConvenio.getValorAdicionalMinimoRequisicao() + "");
			valorTotal = valorExames;
		}

		return valorTotal;
	}

	/**
	 * Builds one entry per exam of each sample in the request. Every sample needs a numeric
	 * material code that exists locally, and every exam must exist for that material, price
	 * without a blocking code and pass the age and sex check. The first failure throws, and
	 * processarRegistros then skips the whole request, so a request is imported with all its exams
	 * or with none.
	 */
	private ArrayList<DadosExameMaterial> carregarListaExameMaterial(Registro solicitacao, DadosConvenios dadosConvenio, TipoIdade tipoIdade, PacienteBean paciente, String filial, Statement st) throws IntegracaoHospitalException {
		ArrayList<DadosExameMaterial> listaExames = new ArrayList<DadosExameMaterial>();
		ArrayList<Registro> listaMaterialAux = (ArrayList<Registro>) solicitacao.getValor("amostras");
		HashMap<String, Object> chaves;
		DadosMaterial dadosMaterial;
		DadosExames dadosExame;
		DadosAdicionaisExame dadosAdicionais;

		for (Registro material : listaMaterialAux) {
			String codigoMaterial = objectToString(material.getValor(TAG_MATERIAL));
			// The material code is parsed with Integer.parseInt next, so anything non-numeric is
			// rejected here with a clear message instead.
			if (Funcoes.textoVazio(codigoMaterial) || !Funcoes.isNumeric(codigoMaterial)) {
				chaves = new HashMap<String, Object>();
				chaves.put("Código Material", codigoMaterial == null ? "NULL" : codigoMaterial);
				throw montaExcecao(null, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "O material de coleta não foi informado pela wareline.", chaves);
			}

			chaves = new HashMap<String, Object>();
			chaves.put("Filial", filial);
			chaves.put("Código Material", codigoMaterial);

			dadosMaterial = null;
			try {
				dadosMaterial = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codigoMaterial), st);
			} catch (Exception e) {
				throw montaExcecao(e, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "Não foi possível carregar os dados do material de coleta.", chaves);
			}

			if (dadosMaterial == null) {
				throw montaExcecao(null, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "O material de coleta não foi localizado no evtevex.", chaves);
			}

			// The Wareline description overwrites the Evtevex material description. All exams of the
			// same sample share this DadosMaterial object.
			dadosMaterial.setDescricao(objectToString(material.getValor(TAG_DESCRICAO)));

			// Exams hang under their sample; the same DadosMaterial instance is passed to every
			// exam of the sample.
			ArrayList<Registro> listaExamesAux = (ArrayList<Registro>) material.getValor("exames");
			for (Registro exame : listaExamesAux) {
				String codigoExame = objectToString(exame.getValor(TAG_CODIGO));

				chaves = new HashMap<String, Object>();
				chaves.put("Filial", filial);
				chaves.put("Código Exame", codigoExame);
				chaves.put("Código Material", dadosMaterial.getCodigo());

				dadosExame = null;
				try {
					dadosExame = ExameUtil.getDadosExame(filial, codigoExame, dadosMaterial, st);
				} catch (Exception e) {
					throw montaExcecao(e, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "Não foi possível carregar os dados do exame.", chaves);
				}

				if (dadosExame == null) {
					throw montaExcecao(null, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "O exame/material de coleta não foi localizado no evtevex.", chaves);
				}

				// Parsed before the price check; an exam that then fails the check throws, and the
				// partly built list is discarded with the request.
				dadosAdicionais = carregaDadosAdicionaisExame(exame);

				listaExames.add(new DadosExameMaterial(dadosExame, dadosMaterial, dadosAdicionais, exame, material));

				// The price call returns a status code, and the check below rejects codes 1, 6, 7
				// and 8. The method code must parse as an integer. The age check receives quantity
				// and unit as one string, such as 35 A or 5 M.
				int precoExame = -1;
				try {
					precoExame = ExameUtil.calculaPrecoExame(filial, dadosExame, dadosMaterial, dadosConvenio, false, false, true, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())), st);
				} catch (Exception e) {
					throw montaExcecao(e, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "Não foi possível calcular o preço do exame.", chaves);
				}

				// Preços 1, 6, 7 e 8 ou restrição de idade/sexo impedem o exame
				if (precoExame == 1 || precoExame == 6 || precoExame == 7 || precoExame == 8 || ExameUtil.verificaIdadeSexo(dadosExame, paciente.getSexo(), tipoIdade.quantidade + " " + tipoIdade.tipoIdade) != 0) {
					chaves.put("Código Convênio", dadosConvenio.getCodigo());
					chaves.put("Código Metodologia", dadosExame.getCodMetodo());
					throw montaExcecao(null, PROCESSO_CARREGAR_LISTA_EXAME_MATERIAL, "O exame está proibido para o convênio/metodologia.", chaves);
				}
			}
		}

		return listaExames;
	}

	/**
	 * Keeps null as null instead of the text null, so callers can test emptiness with
	 * Funcoes.textoVazio.
	 */
	private String objectToString(Object obj) {
		return obj == null ? null : obj.toString();
	}

	/**
	 * Splits dados_adicionais on the literal separator and upper-cases each token before splitting
	 * it at its first '='. VOLUME, PESO and ALTURA are kept (a repeat overwrites the earlier one);
	 * any other entry contributes only its value to outros, joined with ", ". Example: volume=500,
	 * peso=70 and obs=jejum give volume 500, peso 70 and outros JEJUM. Every non-empty token is
	 * expected to contain '='. Absent or empty values become null.
	 */
	private DadosAdicionaisExame carregaDadosAdicionaisExame(Registro exame) {
		String dadosAdicionais = objectToString(exame.getValor("dados_adicionais"));
		if (!Funcoes.textoVazio(dadosAdicionais)) {

			String[] tokens = dadosAdicionais.split(Pattern.quote(SEPARADOR_DADOS_ADICIONAIS));
			String volume = "";
			String peso = "";
			String altura = "";
			String outros = "";
			for (String token : tokens) {

				if (Funcoes.textoVazio(token)) {
					continue;
				}

				token = token.toUpperCase();
				int posIgual = token.indexOf("=");
				String campo = token.substring(0, posIgual);
				String valor = token.substring(posIgual + 1, token.length());

				if (campo.equalsIgnoreCase("VOLUME")) {
					volume = valor;
				} else if (campo.equalsIgnoreCase("PESO")) {
					peso = valor;
				} else if (campo.equalsIgnoreCase("ALTURA")) {
					altura = valor;
				} else {
					if (!Funcoes.textoVazio(outros)) {
						outros = outros + ", ";
					}

					outros = outros + valor;
				}
			}

			// Empty strings become null so insereExameRequisicao can skip their observation lines.
			return new DadosAdicionaisExame(Funcoes.textoVazio(volume) ? null : volume, Funcoes.textoVazio(peso) ? null : peso, Funcoes.textoVazio(altura) ? null : altura, Funcoes.textoVazio(outros) ? null : outros);
		}

		return new DadosAdicionaisExame(null, null, null, null);

	}

	/**
	 * Inserts one examerequisicao row with situation T for the given requisition. The observation
	 * comes from the additional data, the delivery date from ExameUtil, and the values from the
	 * exam and insurance data. The row also carries the association XML, the idlis and the sample
	 * identification from the hospital records. After the insert a situation log entry is written,
	 * and a zero row count is treated as failure.
	 */
	@SuppressWarnings("deprecation")
	private void insereExameRequisicao(int requisicao, DadosExameMaterial exameMaterial, Registro exame, Registro material, Registro solicitacao, String filial, DadosConvenios convenio, String usuario, Statement st, String destino) throws IntegracaoHospitalException {

		// Montar observação exame
		StringBuilder observacao = new StringBuilder();
		if (!Funcoes.textoVazio(exameMaterial.dadosAdicionais.altura)) {
			observacao.append("Altura = ").append(exameMaterial.dadosAdicionais.altura).append("\n");
		}

		if (!Funcoes.textoVazio(exameMaterial.dadosAdicionais.peso)) {
			observacao.append("Peso = ").append(exameMaterial.dadosAdicionais.peso).append("\n");
		}

		String volumeAux = exameMaterial.dadosAdicionais.volume;
		if (!Funcoes.textoVazio(volumeAux)) {
			observacao.append("Volume = ").append(exameMaterial.dadosAdicionais.volume).append("\n");
		}

		if (!Funcoes.textoVazio(exameMaterial.dadosAdicionais.outros)) {
			observacao.append("Outras informações = ").append(exameMaterial.dadosAdicionais.outros);
		}

		// Only a numeric volume goes into exr_volumediurese. Otherwise the Double stays null,
		// which StringBuilder.append writes as the SQL keyword null, while the raw text is still
		// kept in the observation.
		Double volume = null;
		if (!Funcoes.textoVazio(volumeAux) && Funcoes.isNumeric(volumeAux)) {
			volume = Double.parseDouble(volumeAux);
		}

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", filial);
		chaves.put("Código Requisição", requisicao);
		chaves.put("Código Exame", exameMaterial.exame.getCodigo());
		chaves.put("Código Material", exameMaterial.material.getCodigo());

		// Get data do prazo
		Date dataPrevEntrega = null;
		try {

			// The current date and time serve as both the start date and the reference date for
			// the delivery deadline.
			dataPrevEntrega = ExameUtil.calculaDataEntrega(
					filial,
					exameMaterial.exame.getCodPrazo(),
					exameMaterial.exame.getCodigo(),
					String.valueOf(exameMaterial.material.getCodigo()),
					convenio.getCodigo()+"",
					new Date(),
					st,
					destino,
					new Date()
			);
		} catch (Exception e) {
			throw montaExcecao(e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Cálculo de data da entrada do exame incorreto", chaves);
		}

		// Falls back to now when the request has no date, so exr_data and exr_datacoletar are
		// always filled.
		Date dataSolicitacaoAux = (Date) solicitacao.getValor("data");
		if (dataSolicitacaoAux == null) {
			dataSolicitacaoAux = new Date();
		}

		// Montar SQL
		StringBuilder buf = new StringBuilder();
		// The column and value lists must stay in the same order; each appended value below lines
		// up with the column at the same position.
		buf.append(" insert into examerequisicao ");
		buf.append("   (fil_codigo ");
		buf.append("   ,req_codigo ");
		buf.append("   ,exa_codigo ");
		buf.append("   ,mco_codigo ");
		buf.append("   ,exr_dataetqcoleta ");
		buf.append("   ,exr_situacao ");
		buf.append("   ,exr_excluido ");
		buf.append("   ,exr_obs ");
		buf.append("   ,exr_integracaohospital ");
		buf.append("   ,usr_codigo ");
		buf.append("   ,exr_data ");
		buf.append("   ,exr_vlrch ");
		buf.append("   ,exr_vlrbalcaoconvenio ");
		buf.append("   ,exr_vlrchexame ");
		buf.append("   ,exr_vlrexame ");
		buf.append("   ,exr_vlrmaterial ");
		buf.append("   ,exr_valorporte ");
		buf.append("   ,exr_valorcusto ");
		buf.append("   ,exr_porte ");
		buf.append("   ,exr_valoruco ");
		buf.append("   ,exr_valorchexamerepasse ");
		buf.append("   ,exr_valorchrepasse ");
		buf.append("   ,exr_valorporterepasse ");
		buf.append("   ,exr_valorcustorepasse ");
		buf.append("   ,exr_porterepasse ");
		buf.append("   ,exr_valorucorepasse ");
		buf.append("   ,exr_dataentregaprev ");
		buf.append("   ,exr_descricaomaterial ");
		buf.append("   ,exr_datacoletar ");
		buf.append("   ,usr_codcoletar ");
		buf.append("   ,met_codigo ");
		buf.append("   ,exr_volumediurese ");
		buf.append("   ,exr_idlis ");
		buf.append("   ,exr_codigoapoiado ");
		buf.append("   ) ");
		buf.append("   values (").append(filial);
		buf.append("   ,").append(requisicao);
		buf.append("   ,").append(StringUtil.textoDBEscape(exameMaterial.exame.getCodigo()));
		buf.append("   ,").append(exameMaterial.material.getCodigo());
		buf.append("   ,").append("null ");
		buf.append("   ,").append(StringUtil.textoDBEscape("T"));
		buf.append("   ,").append("false ");
		buf.append("   ,").append(StringUtil.textoDBEscape(observacao.toString()));
		buf.append("   ,").append(StringUtil.textoDBEscape(getXMLAssociacaoExameRequisicao(exame, material)));
		buf.append("   ,").append(StringUtil.textoDBEscape(usuario));
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataSolicitacaoAux)));
		buf.append("   ,").append(convenio.getCH());
		buf.append("   ,").append(convenio.getPercentualBalcao());
		buf.append("   ,").append(exameMaterial.exame.getValorCH().doubleValue());
		buf.append("   ,").append(exameMaterial.exame.getValorExame().doubleValue());
		buf.append("   ,").append(exameMaterial.exame.getValorMaterialBalcao().doubleValue());
		buf.append("   ,").append(exameMaterial.exame.getValorPorte().doubleValue());
		buf.append("   ,").append(exameMaterial.exame.getCusto().doubleValue());
		buf.append("   ,").append(StringUtil.textoDBEscape(exameMaterial.exame.getPorte()));
		// The repasse columns are written as zero, and exr_porterepasse as null.
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("null ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataPrevEntrega)));
		buf.append("   ,").append(StringUtil.textoDBEscape(exameMaterial.material.getDescricao()));
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", dataSolicitacaoAux)));
		buf.append("   ,").append(StringUtil.textoDBEscape(usuario));
		buf.append("   ,").append(exameMaterial.exame.getCodMetodo());
		buf.append("   ,").append(volume);
		// Quotes are doubled by hand here instead of through textoDBEscape, keeping the idlis
		// literal intact.
		buf.append("   ,'").append(String.valueOf(exame.getString(TAG_ID_LIS)).replace("'", "''")).append("'");
		// Stored as exr_codigoapoiado; geraRegistro reads it back as codigoapoiado, which becomes
		// the sample identification and the amostra attribute of the exported results.
		buf.append("   ,'").append(String.valueOf(StringUtil.removeZerosEsquerda(exameMaterial.materialWareline.getString(TAG_IDENTIFICACAO))).replace("'", "''")).append("'");
		buf.append("   ) ");

		int qtde = 0;
		try {
			// The situation log runs inside the same try, so a log failure is reported as a failed
			// exam insert even when the row was written.
			qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
			DBUtil.gravaLogSituacaoExameRequisicaoConexaoIntegracaoServidor(filial, requisicao + "", exameMaterial.exame.getCodigo(), exameMaterial.material.getCodigo() + "", "T");
		} catch (Exception e) {
			throw montaExcecao(e, PROCESSO_INSERIR_EXAME_REQUISICAO, "Não foi possível inserir o exame da requisição.", chaves);
		}

		if (qtde == 0) {
			throw montaExcecao(null, PROCESSO_INSERIR_EXAME_REQUISICAO, "O exame da requisição não foi inserido.", chaves);
		}
	}

	/**
	 * Takes the next requisition number from the branch's sequence and inserts the requisition
	 * with the configured doctor, station, user, collection site and destination. Request date and
	 * time are stored both as requisition and as invoice date. Amount paid, discounts and
	 * surcharges start at zero. Returns the number so the exam rows can reference it.
	 */
	private int insereRequisicao(PacienteBean paciente, Registro solicitacao, BigDecimal valorExames,
								 BigDecimal valorMateriais, BigDecimal valorTotal, TipoIdade idade,
								 Registro solicitacoes, String filial, DadosConvenios convenio, String crmMedico,
			String conselhoMedico, String ufMedico, String estacao, String usuario, String coleta, String destino, Statement st) throws IntegracaoHospitalException {

		int sequencia = getSequencia("requisicao", filial, st);

		StringBuilder observacao = new StringBuilder();
		// Every imported requisition's observation starts with a fixed origin line, followed by
		// the request's own observation.
		observacao.append("Integrado do sistema Wareline.\n");
		observacao.append(objectToString(solicitacao.getValor(TAG_OBSERVACAO)));

		StringBuilder buf = new StringBuilder("");
		buf.append(" insert into requisicao(");
		buf.append("   fil_codigo ");
		buf.append("   ,req_codigo ");
		buf.append("   ,con_codigo ");
		buf.append("   ,med_crm ");
		buf.append("   ,med_conselho ");
		buf.append("   ,med_uf ");
		buf.append("   ,pac_codigo ");
		buf.append("   ,req_urgente ");
		buf.append("   ,req_avisarpaciente ");
		buf.append("   ,req_imprimirseparado ");
		buf.append("   ,req_obs ");
		buf.append("   ,req_totpago ");
		buf.append("   ,req_total ");
		buf.append("   ,req_vlrexames ");
		buf.append("   ,req_vlrmateriais ");
		buf.append("   ,req_data ");
		buf.append("   ,req_hora ");
		buf.append("   ,req_gestante ");
		buf.append("   ,req_neonato ");
		buf.append("   ,req_idade ");
		buf.append("   ,req_anomes ");
		buf.append("   ,req_desconto ");
		buf.append("   ,req_vlrdesconto ");
		buf.append("   ,req_acrescimo ");
		buf.append("   ,req_vlracrescimo ");
		buf.append("   ,req_telacoleta ");
		buf.append("   ,est_codigo ");
		buf.append("   ,usr_codigo ");
		buf.append("   ,req_datarequisicao ");
		buf.append("   ,usr_codabertura ");
		buf.append("   ,req_deveguia ");
		buf.append("   ,req_guia ");
		buf.append("   ,req_excluida ");
		buf.append("   ,req_dtfatura ");
		buf.append("   ,req_horafatura ");
		buf.append("   ,col_codigo ");
		buf.append("   ,des_codigo ");
		buf.append("   ,req_integracaohospital ");
		buf.append("   ,req_senhaweb ");
		buf.append("   ,req_codigoapoiado ");
		buf.append("   ) ");
		buf.append("   values (").append(filial);
		buf.append("   ,").append(sequencia);
		buf.append("   ,").append(convenio.getCodigo());
		buf.append("   ,").append(StringUtil.textoDBEscape(crmMedico));
		buf.append("   ,").append(StringUtil.textoDBEscape(conselhoMedico));
		buf.append("   ,").append(StringUtil.textoDBEscape(ufMedico));
		buf.append("   ,").append(paciente.getCodigo());
		buf.append("   ,").append("false ");
		buf.append("   ,").append("false ");
		buf.append("   ,").append("false ");
		buf.append("   ,").append(StringUtil.textoDBEscape(observacao.toString()));
		buf.append("   ,").append("0 ");
		buf.append("   ,").append(valorTotal);
		buf.append("   ,").append(valorExames);
		buf.append("   ,").append(valorMateriais);
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", (Date) solicitacao.getValor("data"))));
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", (Date) solicitacao.getValor("data"))));
		buf.append("   ,").append("false ");
		buf.append("   ,").append("false ");
		// A missing age is written as 0 with a null unit.
		buf.append("   ,").append(idade.quantidade == null ? "0" : idade.quantidade);
		buf.append("   ,").append(StringUtil.textoDBEscape(idade.tipoIdade));
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("0 ");
		buf.append("   ,").append("false ");
		buf.append("   ,").append(estacao);
		buf.append("   ,").append(StringUtil.textoDBEscape(usuario));
		// Record date comes from the database clock, while req_data and req_hora come from the
		// request itself.
		buf.append("   ,").append("LOCALTIMESTAMP ");
		buf.append("   ,").append(StringUtil.textoDBEscape(usuario));
		buf.append("   ,").append("false ");
		buf.append("   ,").append("null ");
		buf.append("   ,").append("false ");
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", (Date) solicitacao.getValor("data"))));
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", (Date) solicitacao.getValor("data"))));
		buf.append("   ,").append(StringUtil.textoDBEscape(coleta));
		buf.append("   ,").append(StringUtil.textoDBEscape(destino));
		// The association XML is built from the whole parsed file (passed in as solicitacoes), so
		// every requisition of one file stores the same file-level data.
		buf.append("   ,").append(StringUtil.textoDBEscape(getXMLAssociacaoRequisicao(solicitacoes)));
		buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.gerarSenhaWeb()));
		// The hospital request code becomes req_codigoapoiado; geraRegistro exports it again as
		// the codigo_lis of the solicitacao.
		buf.append("   ,").append(StringUtil.textoDBEscape(objectToString(solicitacao.getValor(TAG_CODIGO_LIS))));
		buf.append("   ) ");

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Filial", filial);
		chaves.put("Código Requisição", sequencia);

		int qtde = 0;
		try {
			qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
		} catch (Exception e) {
			throw montaExcecao(e, PROCESSO_INSERIR_REQUISICAO, "Não foi possível inserir requisição", chaves);
		}

		if (qtde == 0) {
			throw montaExcecao(null, PROCESSO_INSERIR_REQUISICAO, "A requisição não foi inserida", chaves);
		}

		return sequencia;
	}

	/**
	 * Produces a wareline root with an exame element (codigo, dadosadicionais, idlis) followed by
	 * a material element (descricao, material). Errors raised while closing tags are swallowed, so
	 * whatever was built so far is returned.
	 */
	private String getXMLAssociacaoExameRequisicao(Registro exame, Registro material) {
		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir(TAG_ASSOCIACAO_EXAME_REQUISICAO);

		xml.abrir(TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME);
		xml.escrever(TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_CODIGO, objectToString(exame.getValor(TAG_CODIGO)));
		xml.escrever(TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_DADOS_ADICIONAIS, objectToString(exame.getValor("dados_adicionais")));
		xml.escrever(TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME_ID_LIS, objectToString(exame.getValor(TAG_ID_LIS)));
		try {
			xml.fechar(TAG_ASSOCIACAO_EXAME_REQUISICAO_EXAME);
		} catch (Exception e) {
		}

		xml.abrir(TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL);
		xml.escrever(TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL_DESCRICAO, objectToString(material.getValor(TAG_DESCRICAO)));
		xml.escrever(TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL_MATERIAL, objectToString(material.getValor(TAG_MATERIAL)));
		try {
			xml.fechar(TAG_ASSOCIACAO_EXAME_REQUISICAO_MATERIAL);
			xml.fechar(TAG_ASSOCIACAO_EXAME_REQUISICAO);
		} catch (Exception e) {
		}

		return xml.getXML();
	}

	/**
	 * Records the file-level data: date and time, lis, operator (written under the operacao
	 * element) and version.
	 */
	private String getXMLAssociacaoRequisicao(Registro solicitacoes) {
		XMLStringBuilder xml = new XMLStringBuilder();

		xml.abrir(TAG_ASSOCIACAO_REQUISICAO);
		xml.escrever(TAG_ASSOCIACAO_REQUISICAO_DATA_HORA, objectToString(solicitacoes.getValor(TAG_DATAHORA)));
		xml.escrever(TAG_ASSOCIACAO_REQUISICAO_LIS, objectToString(solicitacoes.getValor(TAG_ASSOCIACAO_REQUISICAO_LIS)));
		xml.escrever(TAG_ASSOCIACAO_REQUISICAO_OPERADOR, objectToString(solicitacoes.getValor("operador")));
		xml.escrever(TAG_ASSOCIACAO_REQUISICAO_VERSAO, objectToString(solicitacoes.getValor(TAG_ASSOCIACAO_REQUISICAO_VERSAO)));
		try {
			xml.fechar(TAG_ASSOCIACAO_REQUISICAO);
		} catch (Exception e) {
		}

		return xml.getXML();
	}

	/**
	 * Returns null for an empty code or an empty map, and throws only when a code is present but
	 * missing from the file's patients.
	 */
	private Registro getPacienteWareline(String codigoLis, HashMap<String, Registro> pacientes, DadosErrosIntegracaoHospital erros) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(codigoLis) || pacientes == null || pacientes.size() == 0) {
			return null;
		}

		Registro paciente = pacientes.get(codigoLis);
		if (paciente == null) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Código Wareline", codigoLis);

			throw montaExcecao(null, PROCESSO_LOCALIZAR_PACIENTE_WARELINE, "Paciente não localizado nos dados recebidos da wareline.", chaves);
		}

		return paciente;
	}

	/**
	 * Reuses an existing patient found by hospital code and branch. Otherwise it requires a name
	 * and sex, takes the next number from the branch's patient sequence and inserts the patient
	 * with height, weight, birth date and hospital code. It returns the local code as text. A zero
	 * row count counts as failure.
	 */
	private String inserePaciente(String codigoLis, Registro paciente, String filial, Statement st) throws IntegracaoHospitalException {

		if (paciente == null) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filial);
			chaves.put("Código Wareline", codigoLis);

			throw montaExcecao(null, PROCESSO_INSERIR_PACIENTE, "O paciente não foi carregado.", chaves);
		}

		String codigoPacienteEvtevex = getCodigoPacienteEvtevex(codigoLis, filial, st);
		if (codigoPacienteEvtevex != null) {
			return codigoPacienteEvtevex;
		}

		String altura = objectToString(paciente.getValor("altura"));
		String peso = objectToString(paciente.getValor("peso"));

		String nome = objectToString(paciente.getValor(TAG_NOME));
		String sexo = objectToString(paciente.getValor(TAG_SEXO));
		// The birth date is formatted only when the parser delivered a Date; any other type is not
		// formatted.
		Object dataNascimento = paciente.getValor(TAG_DATANASC);

		if (Funcoes.textoVazio(nome)) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Código Wareline", codigoLis);

			throw montaExcecao(null, PROCESSO_INSERIR_PACIENTE, "O nome do paciente não foi informado pelo sistema Wareline.", chaves);
		}

		if (Funcoes.textoVazio(sexo)) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Código Wareline", codigoLis);

			throw montaExcecao(null, PROCESSO_INSERIR_PACIENTE, "O sexo do paciente não foi informado pelo sistema Wareline.", chaves);
		}

		int sequencia = getSequencia("paciente", filial, st);

		StringBuilder buf = new StringBuilder();

		buf.append(" insert into paciente(fil_codigo, pac_codigo, pac_nome, pac_sexo, pac_altura, pac_peso, pac_datanasc, pac_codigoapoiado) ");
		buf.append(" values(");
		buf.append(filial).append(", ");
		buf.append(sequencia).append(", ");
		buf.append(StringUtil.textoDBEscape(nome)).append(", ");
		buf.append(StringUtil.textoDBEscape(sexo)).append(", ");
		buf.append(valorNumericoSQL(altura)).append(", ");
		buf.append(valorNumericoSQL(peso)).append(", ");
		buf.append(StringUtil.textoDBEscape(dataNascimento != null && dataNascimento instanceof Date ? Funcoes.formataData("yyyy-MM-dd", (Date) dataNascimento) : "null")).append(", ");
		buf.append(StringUtil.textoDBEscape(codigoLis));
		buf.append(" ) ");

		int qtde = 0;
		try {
			qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
		} catch (Exception e) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Código Wareline", codigoLis);
			chaves.put("Nome Paciente", nome);
			throw montaExcecao(e, PROCESSO_INSERIR_PACIENTE, "Não foi possível inserir o paciente", chaves);
		}

		if (qtde == 0) {
			throw montaExcecao(null, PROCESSO_INSERIR_PACIENTE, "O paciente não foi inserido", null);
		}

		return String.valueOf(sequencia);
	}

	// Converte o valor recebido em literal numérico SQL; valores vazios ou não numéricos viram null
	private String valorNumericoSQL(String valor) {
		// Produces an SQL numeric literal from free text: 1.75 stays 1.75, surrounding spaces are
		// trimmed so 70 with spaces becomes 70, exponent form 1E2 becomes 100, and empty or
		// non-numeric text such as 70kg becomes null.
		if (Funcoes.textoVazio(valor)) {
			return "null";
		}

		try {
			return new BigDecimal(valor.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return "null";
		}
	}

	/**
	 * Reads the next value of the per-branch sequence named table_branch_sequence, for example
	 * paciente_1_sequence for table paciente and branch 1. No row is wrapped again by the outer
	 * catch, so its message ends up nested inside Não foi possível gerar a sequência.
	 */
	private int getSequencia(String tabela, String filial, Statement st) throws IntegracaoHospitalException {
		if (Funcoes.textoVazio(filial)) {
			throw montaExcecao(null, PROCESSO_GERAR_SEQUENCIA, "A filial da sequencia não foi informada.", null);
		} else if (Funcoes.textoVazio(tabela)) {
			throw montaExcecao(null, PROCESSO_GERAR_SEQUENCIA, "A tabela da sequencia não foi informada.", null);
		}

		HashMap<String, Object> chaves = new HashMap<String, Object>();
		chaves.put("Sequencia", tabela + "_" + filial + "_sequence");

		String comando = " select nextval('" + tabela + "_" + filial + "_sequence') as sequencia ";

		ResultSet rs = null;
		try {
			rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, comando);
		} catch (Exception e) {
			throw montaExcecao(e, PROCESSO_GERAR_SEQUENCIA, "Sequência incorreta", chaves);
		}

		try {
			if (rs.next()) {
				return rs.getInt("sequencia");
			} else {
				throw montaExcecao(null, PROCESSO_GERAR_SEQUENCIA, "A sequência não foi gerada", chaves);
			}
		} catch (Exception e) {
			throw montaExcecao(e, PROCESSO_GERAR_SEQUENCIA, "Não foi possível gerar a sequência", chaves);
		}
	}

	/**
	 * Returns the first local patient code whose pac_codigoapoiado matches the hospital code in
	 * the given branch, or null when none does; any query failure becomes an integration error.
	 */
	private String getCodigoPacienteEvtevex(String codigoLis, String filial, Statement st) throws IntegracaoHospitalException {
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select pac_codigo as codigo ");
			buf.append("   from paciente ");
			buf.append("  where fil_codigo = ").append(filial);
			buf.append("    and pac_codigoapoiado = ").append(StringUtil.textoDBEscape(codigoLis));

			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if (!rs.next()) {
				return null;
			} else {
				return rs.getString("codigo");
			}
		} catch (Exception e) {
			HashMap<String, Object> chaves = new HashMap<String, Object>();
			chaves.put("Filial", filial);
			chaves.put("Código Paciente", codigoLis);
			throw montaExcecao(e, PROCESSO_LOCALIZA_PACIENTE_EVTEVEX, "Não foi possível buscar o paciente.", chaves);
		}
	}

	/**
	 * The output path is read again from the configuration, and pending log rows are searched for
	 * Variaveis.filialPadrao, not the configured filial. The order matters: the file is written,
	 * the log rows are marked, then the commit runs. A failure after the file is written rolls
	 * back the marks, so those results are exported again on the next run. All failures here go to
	 * errosEvtevex.
	 */
	private void gerarArquivosSaida(DadosErrosIntegracaoHospital erros) {
		// An empty path is an errosEvtevex entry and skips the export entirely, leaving every
		// pending log row for a later run.
		String pathSaida = StringUtil.getValor(xmlConfiguracao, CONF_DIRETORIO_SAIDA);
		if (Funcoes.textoVazio(pathSaida)) {
			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_GERAR_ARQUIVOS_SAIDA, "O diretório de saída não foi definido nas configurações da integração com hospital.", null));
			return;
		}

		try {
			List<LogExportaIntegracaoHospital> exportaIntegracaoHospitals = buscaLogExportaIntegracaoWareline(Variaveis.filialPadrao);
			Registro lote = geraRegistro(exportaIntegracaoHospitals);
			// geraRegistro always returns a new Registro, so this branch is not taken; when
			// nothing is pending, criarArquivo stops early and no log row is marked.
			if (lote == null) {
				return;
			}

			criarArquivo(pathSaida, exportaIntegracaoHospitals, lote);
			atualizaRegistrosLogExportacao(exportaIntegracaoHospitals);
			ConexaoIntegracaoHospitalServidor.arquivaSQL();
		} catch (Exception e) {
			try {
				ConexaoIntegracaoHospitalServidor.anulaSQL();
			} catch (SQLException e1) {
				// When the rollback itself fails, its cause is recorded in addition to the general
				// message below.
				erros.errosEvtevex.add(montaExcecao(null, PROCESSO_GERAR_ARQUIVOS_SAIDA, e.getMessage(), null));
			}
			erros.errosEvtevex.add(montaExcecao(null, PROCESSO_GERAR_ARQUIVOS_SAIDA, "Não foi possível processar aquivo de saída." + e.getMessage(), null));
		}
	}

	/**
	 * Every row that geraRegistro accepts adds a patient, a material and an exam, so empty maps
	 * mean nothing was accepted; then the method returns before saving, and no file is written.
	 * The layout is a resultados root with a versao and datahora header, a cadastros block of
	 * patients, materials and exams, then the solicitacoes. The name follows
	 * Resultado_Wareline_dd-MM-yyyy_HH-mm-ss.xml.
	 */
	private void criarArquivo(String pathSaida, List<LogExportaIntegracaoHospital> exportaIntegracaoHospitals, Registro lote) throws Exception {
		fileNome = "Resultado_" + getNomeIntegracaoHospital() + "_" + Funcoes.formataData("dd-MM-yyyy_HH-mm-ss", new Date()) + ".xml";

		EscreverXML xml = new EscreverXML(pathSaida);

		// ESCREVE O CABEÇALHO DO ARQUIVO
		Map<String, String> cabecalho = new LinkedHashMap<String, String>();
		// A LinkedHashMap keeps versao before datahora in the root tag; the Map form of escreveTag
		// upper-cases these values.
		cabecalho.put(TAG_VERSAO, VERSAO_ARQUIVO);
		cabecalho.put(TAG_DATAHORA, Funcoes.formataData("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime()));

		xml.escreveTag(TAG_RESULTADOS, false, cabecalho);

		Map<String, Registro> pacientes = (Map<String, Registro>) lote.getValor("pacientes", Map.class);
		Map<String, Registro> materiais = (Map<String, Registro>) lote.getValor("materiais", Map.class);
		Map<String, Registro> exames = (Map<String, Registro>) lote.getValor("exames", Map.class);
		List<Registro> solicitacoes = (List<Registro>) lote.getValor("solicitacoes", List.class);

		if (pacientes.size() == 0 || materiais.size() == 0 || exames.size() == 0) {
			return;
		}

		xml.abreTag(TAG_CADASTROS);

		escrevePacientes(xml, pacientes, "pacientes");
		escreveMateriais(xml, materiais, "materiais");
		escreveExames(xml, exames);

		xml.fechaTag(TAG_CADASTROS);

		escreveSolicitacoes(xml, solicitacoes);

		xml.fechaTag(TAG_RESULTADOS);

		xml.fecharArquivo();
		// The buffer is built in memory and written in one call; fecharXML clears the shared
		// writer afterwards.
		StringUtil.escreverArquivoTexto(pathSaida + (SEPARADOR + fileNome), xml.fecharXML());
	}

	/**
	 * Marks as exported only the rows geraRegistro flagged, those whose query returned a non-empty
	 * result. The others stay pending and are tried again on the next run. The marks become final
	 * only when the caller commits.
	 */
	private void atualizaRegistrosLogExportacao(
			List<LogExportaIntegracaoHospital> exportaIntegracaoHospitals) throws SQLException {

		for (LogExportaIntegracaoHospital registro : exportaIntegracaoHospitals) {
			if (registro.isExportado()) {
				AbstractIntegracaoHospital.atualizaExportaIntegracaoHospital(ConexaoIntegracaoHospitalServidor.getStatement(), String.valueOf(registro.getFilial()), registro.getCodigo());
			}
		}
	}

	/**
	 * Writes one solicitacao element per request. Each holds an amostras block, then its exams
	 * directly without a wrapper. An exam carries its result lines and, when present, its
	 * antibiograma and curvas. A result line self-closes unless it has camposcomplementares, which
	 * are then written inside it before its closing tag.
	 */
	private static void escreveSolicitacoes(EscreverXML xml, List<Registro> solicitacoes) {
		for (Registro solicitacao : solicitacoes) {
			xml.escreveTag(TAG_SOLICITACAO_ROOT, false, solicitacao, TAG_CODIGO, TAG_CODIGO_AOL, TAG_CODIGO_LIS, TAG_PACIENTE);
			Map<String, Registro> amostras = (Map<String, Registro>) solicitacao.getValor(TAG_AMOSTRAS, Map.class);
			xml.abreTag(TAG_AMOSTRAS);

			for (Registro amostra : amostras.values()) {
				xml.escreveTag(TAG_AMOSTRA, true, amostra, TAG_CODIGO, TAG_IDENTIFICACAO, TAG_DESCRICAO, TAG_MATERIAL);
			}

			xml.fechaTag(TAG_AMOSTRAS);

			Map<String, Registro> exames = (Map<String, Registro>) solicitacao.getValor(TAG_EXAMES, Map.class);

			for (String key : exames.keySet()) {
				Registro exame = exames.get(key);
				xml.escreveTag(TAG_EXAME_ROOT, false, exame, TAG_CODIGO, TAG_DATARESULTADO, TAG_METODO, TAG_OBSERVACAO, TAG_NORMAL);
				List<Registro> resultados = (List<Registro>) exame.getValor(TAG_RESULTADOS, List.class);

				for (Registro resultado : resultados) {
					xml.escreveTag(TAG_RESULTADO, !resultado.possuiCampo(TAG_CAMPOS_COMPLEMENTARES), resultado, TAG_AMOSTRA, TAG_LINHA_RESULTADO, TAG_RESULTADO, TAG_ID_LIS);

					if (resultado.possuiCampo(TAG_CAMPOS_COMPLEMENTARES)) {
						List<Registro> camposcomplementares = (List<Registro>) resultado.getValor(TAG_CAMPOS_COMPLEMENTARES, List.class);
						xml.abreTag(TAG_CAMPOS_COMPLEMENTARES);
						for (Registro campo : camposcomplementares) {
							xml.escreveTag(TAG_CAMPO_COMPLEMENTAR, true, campo, TAG_CODIGO, TAG_RESULTADO);
						}
						xml.fechaTag(TAG_CAMPOS_COMPLEMENTARES);
						xml.fechaTag(TAG_RESULTADO);
					}
				}

				if (exame.possuiCampo(TAG_ANTIBIOGRAMA)) {
					Registro antibiograma = exame.getValor(TAG_ANTIBIOGRAMA, Registro.class);
					xml.escreveTag(TAG_ANTIBIOGRAMA, false, antibiograma, TAG_ID_LIS);
					List<Registro> resultadosAntiBiograma = (List<Registro>) antibiograma.getValor(TAG_RESULTADOS, List.class);
					for (Registro res : resultadosAntiBiograma) {
						xml.escreveTag(TAG_RESULTADO, true, res, TAG_ANTIBIOTICO, TAG_HALO, TAG_RESISTENCIA);
					}
					xml.fechaTag(TAG_ANTIBIOGRAMA);
				}

				if (exame.possuiCampo(TAG_CURVAS)) {
					List<Registro> curvas = (List<Registro>) exame.getValor(TAG_CURVAS, List.class);
					xml.abreTag(TAG_CURVAS);
					for (Registro reg : curvas) {
						xml.escreveTag(TAG_CURVA, true, reg, TAG_ID, TAG_PONTOS);
					}
					xml.fechaTag(TAG_CURVAS);
				}

				xml.fechaTag(TAG_EXAME_ROOT);
			}
			xml.fechaTag(TAG_SOLICITACAO_ROOT);
		}
	}

	/**
	 * Writes each exam definition with its result lines, its reference text as CDATA and its
	 * complementary fields. The lines and fields come from HashMaps, so their order in the file is
	 * not fixed.
	 */
	private static void escreveExames(EscreverXML xml, Map<String, Registro> map) {
		for (String key : map.keySet()) {

			xml.escreveTag(TAG_EXAME_ROOT, false, map.get(key), TAG_CODIGO, TAG_DESCRICAO, TAG_DATA_ALTERACAO);

			Map<String, Registro> linhasResultado = (Map<String, Registro>) map.get(key).getValor(TAG_LINHAS_RESULTADO, HashMap.class);
			xml.abreTag(TAG_LINHAS_RESULTADO);
			for (String keyLinha : linhasResultado.keySet()) {
				xml.escreveTag(TAG_LINHA, true, linhasResultado.get(keyLinha), TAG_CODIGO, TAG_DESCRICAO, TAG_UNIDADE);
			}
			xml.fechaTag(TAG_LINHAS_RESULTADO);

			xml.escreveCDATA(TAG_VALOR_REFERENCIA, map.get(key).getString(TAG_VALOR_REFERENCIA));
			xml.abreTag(TAG_CAMPOS_COMPLEMENTARES);
			Map<String, Registro> camposComplementares = (Map<String, Registro>) map.get(key).getValor(TAG_CAMPOS_COMPLEMENTARES, HashMap.class);
			for (String keyComplementar : camposComplementares.keySet()) {
				xml.escreveTag(TAG_CAMPO_COMPLEMENTAR, true, camposComplementares.get(keyComplementar), TAG_CODIGO, TAG_LABEL, TAG_LISTALAUDO);
			}
			xml.fechaTag(TAG_CAMPOS_COMPLEMENTARES);
			xml.fechaTag(TAG_EXAME_ROOT);
		}
	}

	/**
	 * Wraps every material in the given element name, each as a self-closing tag with code and
	 * description.
	 */
	private static void escreveMateriais(EscreverXML xml, Map<String, Registro> map, String tag) {
		xml.abreTag(tag);
		for (String key : map.keySet()) {
			xml.escreveTag(TAG_MATERIAL, true, map.get(key), TAG_CODIGO, TAG_DESCRICAO);
		}
		xml.fechaTag(tag);
	}

	/**
	 * Wraps every patient in the given element name as self-closing tags carrying the local code,
	 * codigo_lis, codigo_aol, birth date, name and sex.
	 */
	private static void escrevePacientes(EscreverXML xml, Map<String, Registro> map, String tag) {
		xml.abreTag(tag);
		for (String key : map.keySet()) {
			xml.escreveTag(TAG_PACIENTE_ROOT, true, map.get(key), TAG_CODIGO, TAG_CODIGO_LIS, TAG_CODIGO_AOL, TAG_DATANASC, TAG_NOME, TAG_SEXO);
		}
		xml.fechaTag(tag);
	}

	/**
	 * Selects the branch's not-yet-exported log rows whose operation text contains the integration
	 * name, in log code order. A row is kept when its NomeIntegracaoHospital is absent or equals
	 * the WARELINE protocol name; requisition, exam and material codes are read from the operation
	 * text, and the branch is set to the argument.
	 */
	public List<LogExportaIntegracaoHospital> buscaLogExportaIntegracaoWareline(String codFilial) throws Exception {
		List<LogExportaIntegracaoHospital> logExportaIntegracaoWareline = new ArrayList<LogExportaIntegracaoHospital>();

		StringBuilder buf = new StringBuilder();
		buf.append(" select * from exportaintegracaohospital");
		buf.append("  where fil_codigo = ").append(codFilial);
		buf.append("    and eih_exportado = false and eih_operacao like '%");
		buf.append(getNomeIntegracaoHospital()).append("%'");
		buf.append("  order by eih_codigo;");

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		ResultSet rs = null;
		String operacao = null;
		String protocolo;
		Long codigo = null;
		String codReq = null;
		String codExa = null;
		String codMat = null;

		// The operation text is read again field by field, because the like filter can match the
		// integration name anywhere in it.
		rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());

		while (rs.next()) {
			operacao = rs.getString("eih_operacao");
			codigo = rs.getLong("eih_codigo");

			if (!Funcoes.textoVazio(operacao)) {
				protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true);
				if (Funcoes.textoVazio(protocolo) || protocolo.equals(ProtocoloIntegracaoHospital.WARELINE.getNome())) {
					StringUtil.getValor(operacao, "filial", true);
					codReq = StringUtil.getValor(operacao, "codReq", true);
					codExa = StringUtil.getValor(operacao, "codExa", true);
					codMat = StringUtil.getValor(operacao, "codMat", true);

					LogExportaIntegracaoHospital obIntegracaoHospital = new LogExportaIntegracaoHospital();
					obIntegracaoHospital.setCodigo(codigo);
					obIntegracaoHospital.setFilial(codFilial);
					obIntegracaoHospital.setRequisicao(codReq);
					obIntegracaoHospital.setExame(codExa);
					obIntegracaoHospital.setMaterial(codMat);
					logExportaIntegracaoWareline.add(obIntegracaoHospital);
				}
			}
		}
		st.close();
		rs.close();

		return logExportaIntegracaoWareline;
	}

	/**
	 * Runs one query per pending log row and keeps only rows with a non-empty result. Patients,
	 * materials and exam definitions are shared across the batch, keyed so each appears once.
	 * Results and samples belong to the current solicitacao, and a new one starts whenever
	 * req_codigo differs from the previous accepted row. Grouping therefore relies on log rows of
	 * one requisition being consecutive.
	 */
	public Registro geraRegistro(List<LogExportaIntegracaoHospital> exportaIntegracaoHospitals) throws Exception {

		ConexaoIntegracaoHospitalServidor.getStatement();

		Registro lote = new Registro();
		Registro solicitacao = null;

		Map<String, Registro> pacientes = new HashMap<String, Registro>();
		Map<String, Registro> exames = new HashMap<String, Registro>();
		Map<String, Registro> materiais = new HashMap<String, Registro>();
		Map<String, Registro> resultadoExame = new HashMap<String, Registro>();
		Map<String, Registro> amostras = new HashMap<String, Registro>();
		List<Registro> solicitacoes = new LinkedList<Registro>();

		StringBuilder resultados = new StringBuilder(" select ");
		resultados.append(" g.pac_codigoapoiado as pacientecodigoapoiado, ");
		resultados.append(" g.pac_codigo as codigo_lis, ");
		resultados.append(" '' as codigo_aol, ");
		resultados.append(" g.pac_datanasc as datanasc, ");
		resultados.append(" substring(g.pac_nome,0 ,40) as nome, ");
		resultados.append(" g.pac_sexo as sexo, ");
		resultados.append(" e.mco_codigo as matcolcodigo, ");
		resultados.append(" substring(e.mco_descricao, 0, 40) as matcoldescricao, ");
		resultados.append(" a.exa_codigo, ");
		resultados.append(" a.mco_codigo, ");
		resultados.append(" a.exr_obs, ");
		resultados.append(" a.exr_dataassina, ");
		resultados.append(" b.fil_codigo, ");
		resultados.append(" b.con_codigo, ");
		resultados.append(" b.des_codigo, ");
		resultados.append(" b.req_idade, ");
		resultados.append(" b.req_anomes, ");
		resultados.append(" pegaResultadoExame(a.fil_codigo, a.req_codigo, a.exa_codigo, a.mco_codigo) as exr_resultado, ");
		resultados.append(" b.req_codigo, ");
		resultados.append(" '' as elm_formato, ");
		resultados.append(" f.met_codigo, ");
		resultados.append(" f.met_descricao, ");
		resultados.append(" h.exa_codigo, ");
		resultados.append(" b.req_codigoapoiado,");
		resultados.append(" substring(h.exa_descricao, 0, 50) as exa_descricao ");
		resultados.append(" ,a.exr_idlis ");
		resultados.append(" ,a.exr_codigoapoiado as codigoapoiado ");

		resultados.append(" from examerequisicao a ");
		resultados.append(" join requisicao b on  a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo");
		resultados.append(" join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
		resultados.append(" join materialcoleta e on a.fil_codigo = e.fil_codigo and a.mco_codigo = e.mco_codigo ");
		resultados.append(" join metodologia f on a.fil_codigo = f.fil_codigo and a.met_codigo = f.met_codigo ");
		resultados.append(" join paciente g on b.fil_codigo = g.fil_codigo  and b.pac_codigo = g.pac_codigo");
		resultados.append(" join exames h on a.fil_codigo = h.fil_codigo and a.exa_codigo = h.exa_codigo ");

		for (LogExportaIntegracaoHospital obExportaIntegracaoHospitals : exportaIntegracaoHospitals) {
			StringBuilder sqlParams = new StringBuilder();
			sqlParams.append(resultados);
			// The base query has no WHERE, so these conditions extend the ON clause of the last
			// inner join; for inner joins this filters rows just as a WHERE would.
			sqlParams.append(" and  b.req_codigo = ").append(obExportaIntegracaoHospitals.getRequisicao());
			sqlParams.append(" and  b.fil_codigo = ").append(obExportaIntegracaoHospitals.getFilial());
			sqlParams.append(" and  a.mco_codigo = ").append(obExportaIntegracaoHospitals.getMaterial());
			sqlParams.append(" and  a.exa_codigo = ").append("'" + obExportaIntegracaoHospitals.getExame() + "'");
			sqlParams.append(" order by g.pac_codigo, b.req_codigo, a.exa_codigo, a.mco_codigo; ");

			ResultSet rs = ConexaoIntegracaoHospitalServidor.getStatement().executeQuery(sqlParams.toString());

			while (rs.next()) {
				if (rs.getString("exr_resultado") != null && !Funcoes.textoVazio(rs.getString("exr_resultado"))) {

					if (solicitacao == null || solicitacao != null && !(solicitacao.getString(TAG_CODIGO).equals(rs.getString("req_codigo")))) {
						solicitacao = geraRegistroSolicitacao(rs.getInt("req_codigo"), rs.getInt("req_codigo"), rs.getString("req_codigoapoiado"), rs.getString("codigo_lis"));
						solicitacao.setValor(TAG_EXAMES, new LinkedHashMap<String, Registro>());
						solicitacao.setValor(TAG_AMOSTRAS, new LinkedHashMap<String, Registro>());
						resultadoExame = (Map<String, Registro>) solicitacao.getValor(TAG_EXAMES, Map.class);
						amostras = (Map<String, Registro>) solicitacao.getValor(TAG_AMOSTRAS, Map.class);
						solicitacoes.add(solicitacao);
					}

					// Patients are keyed by local code. The record carries the local code, the
					// hospital patient code and the exam's codigoapoiado as codigo_aol.
					if (!pacientes.containsKey(rs.getString("codigo_lis"))) {
						pacientes.put(rs.getString("codigo_lis"), geraRegistroPaciente(rs.getInt("codigo_lis"), rs.getString("pacientecodigoapoiado"), rs.getString("codigoapoiado"), rs.getDate("datanasc"),
								rs.getString(TAG_NOME), rs.getString(TAG_SEXO)));
					}

					if (!materiais.containsKey(rs.getString("matcolcodigo"))) {
						materiais.put(rs.getString("matcolcodigo"), geraRegistroMaterial(rs.getInt("matcolcodigo"), rs.getString("matcoldescricao")));
					}

					// The exam key combines exam and material, matching the key used for results
					// so both point to the same definition.
					String codigoExame = String.format(MASCARA_EXAME, rs.getString("exa_codigo"), rs.getString("matcolcodigo"));
					if (!exames.containsKey(codigoExame)) {
						exames.put(codigoExame, geraRegistroExame(codigoExame, rs));
					}

					if (!resultadoExame.containsKey(codigoExame)) {
						// Only the first row for an exam within a solicitacao builds its result;
						// later rows with the same key are ignored.
						resultadoExame.put(codigoExame, geraRegistroResultadoExame(codigoExame, rs.getDate("exr_dataassina"), rs.getString("met_descricao"), rs.getString("exr_obs"), "", rs));
					}

					// Samples are keyed by exr_codigoapoiado, so exams sharing that code share one
					// amostra entry.
					if (!amostras.containsKey(rs.getString("codigoapoiado"))) {
						amostras.put(rs.getString("codigoapoiado"), geraRegistroAmostras(rs.getString("exr_idlis"), rs.getString("codigoapoiado"), rs.getString("matcolcodigo")));
					}
					solicitacao.setValor(TAG_AMOSTRAS, amostras);
					lote.setValor("solicitacoes", solicitacoes);
					// Set only for rows that produced output; atualizaRegistrosLogExportacao uses
					// it to choose which log rows to mark.
					obExportaIntegracaoHospitals.setExportado(true);
				}

			}
		}
		lote.setValor("pacientes", pacientes);
		lote.setValor("materiais", materiais);
		lote.setValor("exames", exames);

		return lote;
	}

	/**
	 * The Evtevex idlis becomes the sample code. The identification is padded to 14 characters with
	 * '0' and also used as the description.
	 */
	private static Registro geraRegistroAmostras(String codigo, String identificao, String material) {
		Registro camposAmostras = new Registro();
		String identificaoDescricao = StringUtil.preencheString(identificao, 14, '0', 1);
		camposAmostras.setValor(TAG_CODIGO, codigo);
		camposAmostras.setValor(TAG_IDENTIFICACAO, identificaoDescricao);
		camposAmostras.setValor(TAG_DESCRICAO, identificaoDescricao);
		camposAmostras.setValor(TAG_MATERIAL, material);
		return camposAmostras;
	}

	/**
	 * Builds the exam result: a missing observation becomes empty text, and the result lines come
	 * from the current row's exr_resultado. The caller passes an empty normal value, which
	 * escreveTag still writes because it is not null.
	 */
	public static Registro geraRegistroResultadoExame(String codigoExame, Date dataResultado, String metodo, String observacao, String normal, ResultSet rs) throws SQLException {
		Registro exame = new Registro();
		exame.setValor(TAG_CODIGO, codigoExame);
		exame.setValor(TAG_DATARESULTADO, dataResultado);
		exame.setValor(TAG_METODO, metodo);
		exame.setValor(TAG_OBSERVACAO, observacao != null ? observacao : "");
		exame.setValor(TAG_NORMAL, normal);
		exame.setValor(TAG_RESULTADOS, geraRegistroLinhasResultados(rs));
		return exame;
	}

	/**
	 * Each field returned by Resultado.getCamposResultado becomes one result line named by its
	 * key. Every line carries the same padded sample code as geraRegistroAmostras produces, so a
	 * result and its sample match, plus the row's idlis.
	 */
	private static List<Registro> geraRegistroLinhasResultados(ResultSet rs) throws SQLException {
		List<Registro> resultados = new LinkedList<Registro>();
		Map<String, Object> campos = Resultado.getCamposResultado(rs.getString("exr_resultado"));
		for (String key : campos.keySet()) {
			Registro resultado = new Registro();
			resultado.setValor(TAG_AMOSTRA, StringUtil.preencheString(rs.getString("codigoapoiado"), 14, '0', 1));
			resultado.setValor(TAG_LINHA_RESULTADO, key);
			resultado.setValor(TAG_RESULTADO, campos.get(key));
			resultado.setValor(TAG_ID_LIS, rs.getString("exr_idlis"));
			resultados.add(resultado);
		}
		return resultados;
	}

	/**
	 * Reads the exam definition from the stored result text. dataalteracao comes from that text
	 * when present, otherwise from now. Result lines come first from componente elements, then
	 * from the parsed result fields. Reference text is added only when present, and complementary
	 * fields are keyed by code.
	 */
	private Registro geraRegistroExame(String codigoExame, ResultSet rs) throws SQLException {
		Registro r = new Registro();
		String dataAlteracao = null;
		String elm_formato = rs.getString("exr_resultado");
		if (Funcoes.textoVazio(StringUtil.getValor(elm_formato, TAG_DATA_ALTERACAO))) {
			dataAlteracao = Funcoes.formataData(MASCARA_DATA, Calendar.getInstance().getTime());
		} else {
			dataAlteracao = Funcoes.formataData(MASCARA_DATA, StringUtil.getValor(elm_formato, TAG_DATA_ALTERACAO));
		}

		r.setValor(TAG_CODIGO, codigoExame);
		r.setValor(TAG_DESCRICAO, rs.getString("exa_descricao"));
		r.setValor(TAG_DATA_ALTERACAO, dataAlteracao);

		// LINHAS RESULTADO
		Map<String, Registro> linhasResultado = new HashMap<String, Registro>();
		Map<String, Object> mapaResultado = Resultado.getTodosCamposResultado(elm_formato, false);

		String[] linhas = StringUtil.getValores(elm_formato, "componente");

		for (String linha : linhas) {
			// Line keys are lower-cased, so a componente and a result field with the same name in
			// different case share a key and the field from the second loop wins.
			linhasResultado.put(StringUtil.getValor(linha, TAG_NOME).toLowerCase(), geraLinhaResultado(StringUtil.getValor(linha, TAG_NOME), StringUtil.getValor(linha, TAG_TEXTO), StringUtil.getValor(linha, "unidade")));
		}

		for (String key : mapaResultado.keySet()) {
			if (mapaResultado.get(key) != null) {
				linhasResultado.put(key.toLowerCase(), geraLinhaResultado(key, mapaResultado.get(key).toString(), StringUtil.getValor(mapaResultado.get(key).toString(), "unidade")));
			}
		}
		r.setValor(TAG_LINHAS_RESULTADO, linhasResultado);
		// FIM LINHAS RESULTADO

		// TEXTO VALORES DE REFERENCIA
		if (!Funcoes.textoVazio(StringUtil.getValor(elm_formato, TAG_VALOR_REFERENCIA))) {
			r.setValor(TAG_VALOR_REFERENCIA, StringUtil.getValor(elm_formato, TAG_VALOR_REFERENCIA));
		}
		// FIM TEXTO VALORES DE REFERENCIA

		// CAMPOS COMPLEMENTARES
		Map<String, Registro> camposComplementares = new HashMap<String, Registro>();
		String[] campos = StringUtil.getValores(elm_formato, TAG_CAMPO_COMPLEMENTAR);
		for (String campo : campos) {
			camposComplementares.put(StringUtil.getValor(campo, TAG_CODIGO), geraRegistroComplementar(StringUtil.getInt(campo, TAG_CODIGO), StringUtil.getValor(campo, TAG_LABEL), StringUtil.getValor(campo, TAG_LISTALAUDO)));
		}
		r.setValor(TAG_CAMPOS_COMPLEMENTARES, camposComplementares);

		return r;
	}

	/**
	 * Builds one complementary field entry with code, label and report list, as read from the
	 * stored result text.
	 */
	private static Registro geraRegistroComplementar(Integer codigo, String label, String listaLaudo) {
		Registro campoComplementar = new Registro();
		campoComplementar.setValor(TAG_CODIGO, codigo);
		campoComplementar.setValor(TAG_LABEL, label);
		campoComplementar.setValor(TAG_LISTALAUDO, listaLaudo);

		return campoComplementar;
	}

	private Registro geraRegistroMaterial(Integer codigo, String descricao) {
		Registro r = new Registro();

		r.setValor(TAG_CODIGO, codigo);
		r.setValor(TAG_DESCRICAO, descricao);

		return r;
	}

	/**
	 * The birth date is written as dd/MM/yyyy text or empty, and the name is cut to 40 characters,
	 * matching the substring already done in the query.
	 */
	private Registro geraRegistroPaciente(Integer codigo, String codigoLis, String codigoAol, Date datanasc, String nome, String sexo) {
		Registro r = new Registro();

		r.setValor(TAG_CODIGO, codigo);
		r.setValor(TAG_CODIGO_LIS, codigoLis);
		r.setValor(TAG_CODIGO_AOL, codigoAol);
		r.setValor(TAG_DATANASC, datanasc != null ? Funcoes.formataData("dd/MM/yyyy", datanasc) : "");
		r.setValor(TAG_NOME, nome.length() > 40 ? nome.substring(0, 40) : nome);
		r.setValor(TAG_SEXO, sexo);

		return r;
	}

	/**
	 * Both codigo and codigo_aol receive the local requisition number; codigo_lis holds the
	 * hospital request code, and a null patient code becomes empty text.
	 */
	private Registro geraRegistroSolicitacao(Integer codigo, Integer codigoAol, String codigoLis, String codigoPaciente) {

		Registro solicitacao = new Registro();
		solicitacao.setValor(TAG_CODIGO, codigo);
		solicitacao.setValor(TAG_CODIGO_AOL, codigoAol);
		solicitacao.setValor(TAG_CODIGO_LIS, codigoLis);
		solicitacao.setValor(TAG_PACIENTE, codigoPaciente == null ? "" : codigoPaciente);

		return solicitacao;
	}

	private Registro geraLinhaResultado(String codigo, String descricao, String unidade) {
		Registro linha = new Registro();
		linha.setValor(TAG_CODIGO, codigo);
		linha.setValor(TAG_DESCRICAO, descricao);
		linha.setValor(TAG_UNIDADE, unidade);
		return linha;
	}
	
	public class TipoIdade {
		public String tipoIdade = null;
		public Integer quantidade = null;

		/**
		 * Picks the largest unit that is not zero: whole years when above zero, else months when
		 * above zero, else days. For a patient born five months before the base date the result is
		 * 5 and M. With either date null both fields stay null.
		 */
		@SuppressWarnings("deprecation")
		public TipoIdade(Date dataNascimento, Date dataBase) {
			if (dataNascimento != null && dataBase != null) {
				int difAno = Funcoes.yearsBetween(dataNascimento, dataBase);
				int difMes = Funcoes.monthBetween(dataNascimento, dataBase);
				int difDia = Funcoes.daysBetween(dataNascimento, dataBase);

				if (difAno > 0) {
					quantidade = difAno;
					tipoIdade = "A";
				} else if (difMes > 0) {
					quantidade = difMes;
					tipoIdade = "M";
				} else {
					quantidade = difDia;
					tipoIdade = "D";
				}
			}
		}
	}

	/**
	 * Pairs the Evtevex exam and material data with the Wareline records they came from. The
	 * Wareline records supply idlis, the sample identification and the association XML.
	 */
	class DadosExameMaterial {
		DadosExames exame = null;
		DadosMaterial material = null;
		DadosAdicionaisExame dadosAdicionais = null;
		Registro exameWareline = null;
		Registro materialWareline = null;

		public DadosExameMaterial(DadosExames exame, DadosMaterial material, DadosAdicionaisExame dadosAdicionais, Registro exameWareline, Registro materialWareline) {
			this.exame = exame;
			this.material = material;
			this.dadosAdicionais = dadosAdicionais;
			this.exameWareline = exameWareline;
			this.materialWareline = materialWareline;
		}
	}

	/**
	 * Holds the values parsed from dados_adicionais, upper-cased; each is null when absent or
	 * empty.
	 */
	class DadosAdicionaisExame {
		String volume = null;
		String peso = null;
		String altura = null;
		String outros = null;

		public DadosAdicionaisExame(String volume, String peso, String altura, String outros) {
			this.volume = volume;
			this.peso = peso;
			this.altura = altura;
			this.outros = outros;
		}
	}

	/**
	 * Element names used only by the export writer methods; TAG_PACIENTE is also the attribute
	 * linking a solicitacao to its patient.
	 */
	private static final String TAG_SOLICITACAO_ROOT = "solicitacao";
	private static final String TAG_PACIENTE_ROOT = "paciente";
	private static final String TAG_AMOSTRAS = "amostras";
	private static final String TAG_AMOSTRA = "amostra";

	private static final String TAG_EXAME_ROOT = "exame";
	private static final String TAG_EXAMES = "exames";
	private static final String TAG_PACIENTE = "paciente";

	/**
	 * Builds the output XML in memory in the outer writer field; nothing is written to disk here.
	 * Both constructors start a new buffer with the ISO-8859-1 XML declaration, discarding any
	 * document in progress. fecharXML hands back the text and ends the document.
	 */
	class EscreverXML {
		public EscreverXML(String nomeArquivo) {
			try {
				writer = new StringBuilder();
				cabecalhoXML(writer);
			} catch (IOException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}

		public EscreverXML() {
			try {
				writer = new StringBuilder();
				cabecalhoXML(writer);
			} catch (IOException e) {
				ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace());
			}
		}

		private void cabecalhoXML(StringBuilder buffer) throws IOException {
			buffer.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		}

		/**
		 * Every write checks writer, because after fecharXML it is null and further writes only
		 * report an error.
		 */
		private void escrever(String texto, boolean quebra) {

			if (writer == null) {
				ErrorLogger.mostraMensagem(null, "O arquivo não pode ser escrito, pois não foi aberto", null, "ParserExportacaoAlvaro");
			} else {
				writer.append(texto);
				if (quebra) {
					writer.append('\n');
				}
			}
		}

		protected void escrever(String texto) {
			escrever(texto, true);
		}

		protected void abreTag(String texto) {
			escrever(String.format("<%s>", texto), true);
		}

		protected void escreveCDATA(String tag, String texto) {
			// Wraps the text in CDATA with a newline before and after it, so the reference text
			// keeps its characters unescaped.
			escrever(String.format("<%s><![CDATA[\n%s\n]]></%s>", tag, texto, tag), true);
		}

		/**
		 * Writes an element from a map of attributes. Values that are blank after trimming are
		 * left out, and the others are upper-cased before escaping. With fecha true the element
		 * closes itself.
		 */
		protected void escreveTag(String tag, boolean fecha, Map<String, String> atributos) {
			StringBuilder sb = new StringBuilder();
			sb.append("<").append(tag).append(" ");

			for (String key : atributos.keySet()) {
				if (!Funcoes.textoVazio(atributos.get(key).trim())) {
					sb.append(key).append("=\"").append(setAtributo(atributos.get(key).toUpperCase())).append("\" ");
				}
			}

			if (fecha) {
				sb.append("/");
			}
			sb.append(">");

			escrever(sb.toString(), true);
		}

		/**
		 * Writes only the listed attributes that have a value. Each is looked up first under the
		 * upper-case key and then under the key as given. Example: codigo 12 and descricao SANGUE
		 * with fecha true give material codigo="12" descricao="SANGUE" /, wrapped in angle
		 * brackets.
		 */
		private void escreveTag(String tag, boolean fecha, Registro reg, String... atributos) {
			StringBuilder sb = new StringBuilder();
			sb.append("<").append(tag).append(" ");
			for (String atributo : atributos) {
				Object valor = reg.getValor(atributo.toUpperCase());
				if (valor == null) {
					valor = reg.getValor(atributo);
				}
				if (valor != null) {
					sb.append(atributo).append("=\"").append(setAtributo((valor))).append("\" ");
				}
			}

			if (fecha) {
				sb.append("/");
			}
			sb.append(">");

			escrever(sb.toString(), true);
		}

		/**
		 * ResultSet form of escreveTag: the same rules, reading each listed column of the current
		 * row by name.
		 */
		protected void escreveTag(String tag, boolean fecha, ResultSet res, String... atributos) throws SQLException {
			StringBuilder sb = new StringBuilder();

			sb.append("<").append(tag).append(" ");
			for (String atributo : atributos) {
				if (res.getObject(atributo) != null) {
					sb.append(atributo).append("=\"").append(setAtributo(res.getObject(atributo))).append("\" ");
				}
			}

			if (fecha) {
				sb.append("/");
			}
			sb.append(">");

			escrever(sb.toString(), true);
		}

		/**
		 * Dates are written as dd/MM/yyyy HH:mm:ss, and Integer and Double values as text. Any
		 * other type must be a String, or the cast throws. Double quotes become spaces so a value
		 * cannot end the attribute early; ampersands and less-than signs are written as entities.
		 */
		private String setAtributo(Object valor) {
			String valorAtt;
			if (valor instanceof Date) {
				valorAtt = Funcoes.formataData("dd/MM/yyyy HH:mm:ss", (Date) valor);
			} else if (valor instanceof Integer) {
				valorAtt = String.valueOf((Integer) valor);
			} else if (valor instanceof Double) {
				valorAtt = String.valueOf((Double) valor);
			} else {
				valorAtt = (String) valor;
			}

			return valorAtt.replace("&", "&amp;").replace("<", "&lt;").replace('\"', ' ');
		}

		/**
		 * Closing tags are written unchecked; callers must close in the reverse order of opening.
		 */
		protected void fechaTag(String texto) {
			escrever(String.format("</%s>", texto), true);
		}

		/**
		 * Only reports an error when no document is open; it writes nothing and leaves the buffer
		 * for fecharXML.
		 */
		public void fecharArquivo() {
			if (writer == null) {
				ErrorLogger.mostraMensagem(null, "Não é possivel fechar o arquivo, pois não está aberto", null, "ParserExportacaoAlvaro (935)");
			}
		}

		/**
		 * Returns the finished text and clears the shared buffer, so a second call returns empty
		 * text after reporting an error.
		 */
		public String fecharXML() {
			String retorno = "";
			if (writer == null) {
				ErrorLogger.mostraMensagem(null, "Não é possivel fechar o xml, pois não está aberto", null, "ParserExportacaoAlvaro (954)");
			} else {
				retorno = writer.toString();
				writer = null;
			}
			return retorno;
		}

		/**
		 * Empties the buffer but keeps it open, so writing can start again without the XML
		 * declaration.
		 */
		public void cancelar() {
			if (writer != null) {
				writer.setLength(0);
			}
		}
	}

	/**
	 * Closes the shared server connection. integrarHospital checks getConnected at the start of
	 * each run and configures the connection again when it is not connected.
	 */
	@Override
	public void fecharConexoes() {
		ConexaoIntegracaoHospitalServidor.shutdown();
	}
}
