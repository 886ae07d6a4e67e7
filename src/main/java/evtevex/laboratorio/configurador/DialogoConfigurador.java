/*
 * Swing dialog that edits an exam layout on a single Pagina canvas and returns it as XML. The top
 * palette chooses which Componente class Pagina places next. The centre split pane shows the page
 * with rulers on the left, and the property table plus an external-lab import panel on the right.
 * The bottom bar holds preview, parameters, import/export, guide lines, styles, links and
 * OK/Cancel. Callers construct the dialog, feed it XML through setAtributos and data setters such
 * as setCamposBanco, show it, then read ok() and getAtributos(). Per-protocol field maps loaded
 * from the external lab decide whether a version combo appears and how import mappings are
 * checked. OK runs a chain of validations before disposing, and getAtributos increments
 * versaoExame when the page XML's hash differs from the one loaded.
 */
package evtevex.laboratorio.configurador;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.DisposeListener;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.configurador.componente.AbstractComponente;
import evtevex.laboratorio.configurador.componente.Assinatura;
import evtevex.laboratorio.configurador.componente.Campo;
import evtevex.laboratorio.configurador.componente.CodigoBarrasConf;
import evtevex.laboratorio.configurador.componente.CodigoQRCode;
import evtevex.laboratorio.configurador.componente.Componente;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.componente.Dados;
import evtevex.laboratorio.configurador.componente.Digitavel;
import evtevex.laboratorio.configurador.componente.Expressao;
import evtevex.laboratorio.configurador.componente.Externo;
import evtevex.laboratorio.configurador.componente.Forma;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.configurador.componente.Historico;
import evtevex.laboratorio.configurador.componente.Imagem;
import evtevex.laboratorio.configurador.componente.ReguaReferencial;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.laboratorio.configurador.componente.Rotulo;
import evtevex.laboratorio.configurador.componente.Rtf;
import evtevex.laboratorio.configurador.componente.Texto;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.laboratorio.configurador.propriedade.EditorValorReferencia;
import evtevex.laboratorio.configurador.propriedade.Gerenciador;
import evtevex.laboratorio.digitacao.Digitacao;
import evtevex.laboratorio.digitacao.componente.TextoDigitacao;
import evtevex.laboratorio.digitacao.evento.DigitacaoAdapter;
import evtevex.laboratorio.digitacao.evento.DigitacaoEvento;
import evtevex.laboratorio.impressao.CampoAssinaturaLaudo;
import evtevex.laboratorio.impressao.Documento;
import evtevex.laboratorio.impressao.ExameMaterialPagina;
import evtevex.laboratorio.impressao.Impressao;
import evtevex.laboratorio.util.parsers.CamposDesmembramento;
import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.FabricaConfigurador;
import evtevex.laboratorio.util.parsers.Protocolo;
import evtevex.laboratorio.util.parsers.indlab.resultado.CamposImportacaoIndlab;
import evtevex.laboratorio.util.parsers.mercolabws.resultado.CamposImportacaoMercolab;
import evtevex.laboratorio.util.parsers.pardini.resultado.CamposImportacaoHPardini;
import evtevex.laboratorio.util.parsers.shift.CamposImportacaoShift;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * The dialog is its own ActionListener for every bar button, palette button and the version combo,
 * so actionPerformed dispatches by comparing the event source against these fields. It is also its
 * own ComponentListener, so the split divider follows window resizes.
 */
public class DialogoConfigurador extends JDialog implements ComponentListener, ActionListener, DisposeListener {

	/**
	 * Status texts for labelCamposCarregados: the loaded text is drawn in black, the not-loaded
	 * text in red by the exibirDadosCamposImportacao methods.
	 */
	private static final String CAMPOS_CARREGADOS = "Campos Carregados";
	private static final String CAMPOS_NAO_CARREGADOS = "Campos Não Carregados";
	/**
	 * The factory receives this as the listener for each button, which is why no other listener
	 * registration appears for them; only Parâmetros, OK and Cancelar get a non-zero character
	 * argument.
	 */
	JButton buttonVisualizar = ComponenteFactory.novoJButton("Visualizar", (char) 0, this),
			buttonImportar = ComponenteFactory.novoJButton("Importar", (char) 0, this),
			buttonExportar = ComponenteFactory.novoJButton("Exportar", (char) 0, this),
			buttonOcultarLinhas = ComponenteFactory.novoJButton("Ocultar linhas", (char) 0, this),
			buttonParametros = ComponenteFactory.novoJButton("Parâmetros", 'P', this),
			buttonOk = ComponenteFactory.novoJButton("OK", 'O', this),
			buttonCancelar = ComponenteFactory.novoJButton("Cancelar", 'C', this),
			buttonEstilos = ComponenteFactory.novoJButton("Estilos", (char) 0, this);
	/**
	 * Built directly rather than through the factory, so iniciar registers this as its listener;
	 * its selected state is passed straight to mostrarLigacoes on every click.
	 */
	JToggleButton buttonLigacoes = new JToggleButton("Ligações", false);
	/**
	 * criarBotaoComponente registers this as listener and loads editor/<first argument>.jpg as the
	 * icon, with the second argument as tooltip. Every button except buttonSeta is mapped to a
	 * Componente class in botoes by iniciar.
	 */
	JButton buttonSeta = criarBotaoComponente("seta", "Seta"), buttonRotulo = criarBotaoComponente("rotulo", "Rótulo"),
			buttonCampo = criarBotaoComponente("campo", "Campo"), buttonTexto = criarBotaoComponente("texto", "Texto"),
			buttonHistorico = criarBotaoComponente("historico", "Histórico"), buttonDados = criarBotaoComponente("campo_banco", "Dados"),
			buttonExpressao = criarBotaoComponente("expressao", "Expressão"), buttonImagem = criarBotaoComponente("imagem", "Imagem"),
			buttonAssinatura = criarBotaoComponente("assina", "Assinatura"), buttonForma = criarBotaoComponente("forma", "Forma"),
			buttonResAnterior = criarBotaoComponente("res_ant", "Resultado Anterior"),
			buttonCodBarras = criarBotaoComponente("cod_bar", "Código de Barras"),
			buttonRegua = criarBotaoComponente("regua_ref", "Régua Referencial"), buttonExterno = criarBotaoComponente("campo_externo", "Campo Externo"),
			buttonGrafico = criarBotaoComponente("grafico", "Gráfico"), buttonRTF = criarBotaoComponente("rtf", "RTF"),
			buttonCodigoQRCode = criarBotaoComponente("qrcode_32x32", "Código QRCode");
	/**
	 * Left side of the bottom bar; setInterfaceRelacionamento hides it together with the palette
	 * whenever a relationship interface is set.
	 */
	JPanel panelBotoesEsq = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonVisualizar, buttonParametros, buttonImportar,
			buttonExportar, buttonOcultarLinhas, buttonEstilos, buttonLigacoes });
	JPanel panelBotoesDir = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.RIGHT, new Component[] { buttonOk, buttonCancelar });
	/**
	 * Empty until setTipoConfiguracao or setTipoConfiguracaoCampoResultados with tipo 0 puts the
	 * page controller in its centre.
	 */
	JPanel panelPaginador = new JPanel(new BorderLayout());
	JPanel panelBarra = ComponenteFactory.novoJPanelBorderLayout(BorderFactory.createEtchedBorder(), null, panelPaginador, null, panelBotoesDir,
			panelBotoesEsq);
	/**
	 * Palette order on screen follows this array, so Código QRCode sits before RTF even though its
	 * button is declared last.
	 */
	JPanel panelComponentes = ComponenteFactory.novoJPanelFlowLayout(FlowLayout.LEFT, new Component[] { buttonSeta, buttonRotulo, buttonCampo, buttonTexto,
			buttonHistorico, buttonDados, buttonExpressao, buttonResAnterior, buttonImagem, buttonAssinatura, buttonForma, buttonCodBarras, buttonRegua,
			buttonExterno, buttonGrafico, buttonCodigoQRCode, buttonRTF });

	/**
	 * Viewport for pagina, with the page's horizontal and vertical rulers as column and row
	 * headers, set up in iniciar.
	 */
	JScrollPane scrollArea = new JScrollPane();
	JSplitPane splitDivisor = new JSplitPane();
	/**
	 * The one canvas every method reads and writes; component lists, page parameters, signatures
	 * and the selected import version all live on it.
	 */
	Pagina pagina = new Pagina();

	/**
	 * Hidden when built by montarPanelDireita and only made visible by setExameLabExterno.
	 */
	JPanel panelCamposImportacao = ComponenteFactory.novoJPanel(new GridBagLayout(), BorderFactory.createTitledBorder("Campos de laboratório externo"));
	JLabel labelCamposCarregados = ComponenteFactory.novoJLabel("", new Dimension(10, 22), SwingConstants.CENTER);
	JLabel labelExameExterno = ComponenteFactory.novoJLabel("", new Dimension(10, 22));
	JLabel labelVersaoCampos = ComponenteFactory.novoJLabel("", new Dimension(10, 22));
	/**
	 * Holds CamposImportacao objects, one per version of the external exam, added by the
	 * exibirDadosCamposImportacao methods; selecting one is forwarded to
	 * pagina.setVersaoSelecionada in actionPerformed. Its item count is also the number of
	 * mappings validaCamposImportacao expects per component.
	 */
	JComboBox comboVersoes = ComponenteFactory.novoJComboBox(null, this, new Dimension(10, 20));

	/**
	 * Maps each palette button to the class Pagina should create on the next placement; filled in
	 * iniciar or iniciarConfiguraCampoResult.
	 */
	Map<JButton, Class<? extends Componente>> botoes = new HashMap<JButton, Class<? extends Componente>>();
	/**
	 * Set only on the OK path: true after the campo-result OK or when all validations pass, false
	 * when a validation fails; Cancel leaves it untouched.
	 */
	private boolean ok;
	/**
	 * Chooses the simplified selection mode: its OK reads the selected field's name instead of
	 * validating, and configurarPagina enables pagination from it.
	 */
	private boolean isConfiguracaoCampoResult;
	private String propriedadeCampoNome;
	/**
	 * XML of the body parameters; setAtributos loads it, the Parâmetros dialog replaces it, and
	 * validations read destacarValorReferencia, validarItemVazio and conferenciaAutomatica from
	 * it.
	 */
	private String parametros = "";
	/**
	 * Written back by getAtributos only when versoesExameLabExterno is empty;
	 * setVersaoExameLabExterno fills it only while it is still blank.
	 */
	private String versaoExameLabExterno = "";
	/**
	 * Accumulates every version loaded from the protocol maps; getAtributos writes its values as
	 * text, e.g. values A and B become "A, B" after the brackets of the collection text are
	 * stripped.
	 */
	private HashMap<String, CamposImportacao> versoesExameLabExterno = new HashMap<String, CamposImportacao>();
	private Protocolo protocolo;
	private String codigoLabExterno;
	private String xml;
	/**
	 * Kept numeric because getAtributos passes it to Integer.parseInt; setVersaoExame only accepts
	 * values that pass Funcoes.isNumeric.
	 */
	private String versaoExame = "0";
	/**
	 * Raw list of InterfaceDesmembrar entries; when non-empty, setExameLabExterno queries their
	 * dismembered exams and the display methods leave the selected version on pagina unset.
	 */
	private ArrayList examesDesmembradosLabExterno = null;
	boolean reconfigurarLabExterno = false;
	/**
	 * Page XML as loaded by setAtributos; getAtributos compares its hash with the current page XML
	 * to decide whether to increment versaoExame.
	 */
	private String xmlOriginal = null;
	private String impressoraPadraoSistema = "";
	private String cabecalhoImpressaoSistema = "";
	private boolean ocultarImprimirVisualizacao = false;
	/**
	 * Shared with pagina; validarResultadoAnterior accepts an origin listed here, and when this is
	 * null origemNosResultadosAnteriores accepts any origin.
	 */
	private ArrayList<Componente> resultadosAnteriores = new ArrayList<Componente>();
	/**
	 * Appended to by setAtributos, replaced by configurarEstilos on OK, and serialized by
	 * getAtributos only when it has entries.
	 */
	private ArrayList<AtributosEstilo> estilos = new ArrayList<AtributosEstilo>();
	/**
	 * Recreated on every print from the preview, so it only ever describes the last preview
	 * printed.
	 */
	private ExameMaterialPagina exameMaterialPagina;
	private boolean isPermitirConfigurarMascaraPDF = false;

	/**
	 * Per-protocol version maps; each is null until its carregarCampos method runs, and
	 * protocoloUsaComboVersoesPorExame treats a map with more than one entry as needing the
	 * version combo.
	 */
	private Map<String, CamposImportacao> camposHPardini = null;
	private Map<String, CamposImportacao> camposIndLab = null;
	private Map<String, CamposImportacao> camposMercolab = null;
	private Map<String, CamposImportacao> camposShift = null;

	/**
	 * Compared case-insensitively with a field's itemVazio, so "null", "NULL" or "Null" all count
	 * as no empty item chosen.
	 */
	private static final String NULL = "null";

	/**
	 * Every constructor ends in iniciar or iniciarConfiguraCampoResult, which build the whole
	 * window; fields it depends on are assigned before that call.
	 */
	public DialogoConfigurador(Frame pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		iniciar();
	}

	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, Protocolo protocolo) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		this.protocolo = protocolo;
		iniciar();
	}

	/**
	 * Protocol maps are loaded before iniciar so that montarPanelDireita, which runs inside
	 * iniciar, already sees how many versions exist and places the combo instead of the label. The
	 * HPardini branch passes the value of the codigo-material tag in the position the other
	 * protocols use for the full XML.
	 */
	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, Protocolo protocolo, String codLabExterno,
			String codExameLabExterno, String xml) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		this.protocolo = protocolo;
		this.codigoLabExterno = codLabExterno;
		this.xml = xml;
		if (protocolo == Protocolo.HPardini) {
			carregarCamposHPardini(protocolo, codLabExterno, codExameLabExterno, StringUtil.getValor(xml, "codigo-material"), null);
		} else if (protocolo == Protocolo.INDLab) {
			carregarCamposIndlab(protocolo, codLabExterno, codExameLabExterno, xml, null);
		} else if (protocolo == Protocolo.MercolabWS) {
			carregarCamposMercolab(protocolo, codLabExterno, codExameLabExterno, xml, null);
		} else if (protocolo == Protocolo.Shift) {
			carregarCamposShift(protocolo, codLabExterno, codExameLabExterno, null);
		}
		iniciar();
	}

	/**
	 * Selection mode: sets isConfiguracaoCampoResult before iniciarConfiguraCampoResult so
	 * configurarPagina enables pagination and the OK button reads the chosen field name.
	 */
	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, Protocolo protocolo, boolean isConfiguraCamposResult) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		this.protocolo = protocolo;
		this.isConfiguracaoCampoResult = isConfiguraCamposResult;
		iniciarConfiguraCampoResult();
	}

	/**
	 * Same selection mode, but loads fields through the HPardini loader whatever protocolo is
	 * passed, again before the layout is built.
	 */
	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, Protocolo protocolo, String codLabExterno,
			String codExameLabExterno, String xml, boolean isConfiguraCamposResult) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		this.protocolo = protocolo;
		this.codigoLabExterno = codLabExterno;
		isConfiguracaoCampoResult = isConfiguraCamposResult;
		this.xml = xml;
		carregarCamposHPardini(protocolo, codLabExterno, codExameLabExterno, StringUtil.getValor(xml, "codigo-material"), null);
		iniciarConfiguraCampoResult();
	}

	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		iniciar();
	}

	/**
	 * Modal with an empty title, though iniciar replaces the title anyway.
	 */
	public DialogoConfigurador(Frame pai) {
		super(pai, "", true);
		iniciar();
	}

	/**
	 * The variable names reach pagina before iniciar runs, so they are available as soon as the
	 * canvas is configured.
	 */
	public DialogoConfigurador(Dialog pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, String[] camposVariaveis) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		pagina.setListaVariaveis(camposVariaveis);
		iniciar();
	}

	public DialogoConfigurador(Frame pai, String titulo, boolean modal, boolean isPermitirConfigurarMascaraPDF, String[] camposVariaveis) {
		super(pai, titulo, modal);
		this.isPermitirConfigurarMascaraPDF = isPermitirConfigurarMascaraPDF;
		pagina.setListaVariaveis(camposVariaveis);
		iniciar();
	}

	/**
	 * Convenience overload with no dismembered exams, so setExameLabExterno takes its plain path.
	 */
	public void setExameLabExterno(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, Integer codigoMaterialPai) {
		setExameLabExterno(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, null, codigoMaterialPai);
	}

	/**
	 * Loads the protocol's version map, then the generic field set, and shows whichever applies in
	 * the import panel. The protocol map wins only when it has entries; otherwise the generic set
	 * is shown, and a null set gives the red not-loaded status. Whether the combo or the label is
	 * in the panel was fixed when the dialog was built, so maps loaded only here do not change
	 * that layout.
	 */
	public void setExameLabExterno(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno, ArrayList examesDesmembradosLabExterno, Integer codigoMaterialPai) {

		this.protocolo = protocolo;
		this.codigoLabExterno = codigoLabExterno;
		this.examesDesmembradosLabExterno = examesDesmembradosLabExterno;
		CamposImportacao campos = null;

		if (protocolo == Protocolo.HPardini) {
			camposHPardini = carregarCamposHPardini(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoMaterialPai);
		} else if (protocolo == Protocolo.INDLab) {
			camposIndLab = carregarCamposIndlab(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoMaterialPai);
		} else if (protocolo == Protocolo.MercolabWS) {
			camposMercolab = carregarCamposMercolab(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, codigoMaterialPai);
		} else if (protocolo == Protocolo.Shift) {
			camposShift = carregarCamposShift(protocolo, codigoLabExterno, codExameLabExterno, codigoMaterialPai);
		}

		// With dismembered exams, each row from getExamesDesm has its external lab code recomputed
		// from its own XML before Pagina loads fields for all of them.
		if (examesDesmembradosLabExterno != null && !examesDesmembradosLabExterno.isEmpty()) {
			ArrayList<CamposDesmembramento> listaDesmembrados = getExamesDesm();
			for (CamposDesmembramento campoDesm : listaDesmembrados) {
				String codigoLab = FabricaConfigurador.getCodigoIdentExameLabExternoSelecionado(protocolo, codigoLabExterno, campoDesm.getXmlLabExterno());
				campoDesm.setCodigoLabExterno(codigoLab);
			}
			campos = pagina.carregarCamposImportacaoLabExternoAutomaticamente(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, true,
					listaDesmembrados, codigoMaterialPai);
		} else {
			campos = pagina.carregarCamposImportacaoLabExternoAutomaticamente(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno, true,
					codigoMaterialPai);
		}

		if (protocolo == Protocolo.HPardini && !camposHPardini.isEmpty() && camposHPardini.size() > 0) {
			exibirDadosCamposImportacaoPardini(camposHPardini);
		} else if (protocolo == Protocolo.INDLab && !camposIndLab.isEmpty() && camposIndLab.size() > 0) {
			exibirDadosCamposImportacaoIndlab(camposIndLab);
		} else if (protocolo == Protocolo.MercolabWS && !camposMercolab.isEmpty() && camposMercolab.size() > 0) {
			exibirDadosCamposImportacaoMercolab(camposMercolab);
		} else if (protocolo == Protocolo.Shift && !camposShift.isEmpty() && camposShift.size() > 0) {
			exibirDadosCamposImportacaoShift(camposShift);
		} else {
			exibirDadosCamposImportacao(campos);
		}
		panelCamposImportacao.setVisible(true);

	}

	/**
	 * Each loader stores the map in its field and returns the same reference, so callers may use
	 * either the field or the return value.
	 */
	private Map<String, CamposImportacao> carregarCamposHPardini(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno,
			String xmlExameLabExterno, Integer codigoMaterialPai) {
		return camposHPardini = pagina.carregarCamposImportacaoAutomaticamentePardini(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno,
				codigoMaterialPai);
	}

	private Map<String, CamposImportacao> carregarCamposIndlab(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno,
			Integer codigoMaterialPai) {
		return camposIndLab = pagina.carregarCamposImportacaoAutomaticamenteIndlab(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno,
				codigoMaterialPai);
	}

	private Map<String, CamposImportacao> carregarCamposMercolab(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, String xmlExameLabExterno,
			Integer codigoMaterialPai) {
		return camposMercolab = pagina.carregarCamposImportacaoAutomaticamenteMercolab(protocolo, codigoLabExterno, codExameLabExterno, xmlExameLabExterno,
				codigoMaterialPai);
	}

	private Map<String, CamposImportacao> carregarCamposShift(Protocolo protocolo, String codigoLabExterno, String codExameLabExterno, Integer codigoMaterialPai) {
		return camposShift = pagina.carregarCamposImportacaoAutomaticamenteShift(protocolo, codigoLabExterno, codExameLabExterno, codigoMaterialPai);
	}

	// Escapa aspas simples de valores concatenados na consulta SQL
	private static String escaparSql(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}

	/**
	 * Queries the dismemberment table joined to the external-lab exam table for the current
	 * branch, exam, material and lab, turning each row into a CamposDesmembramento. The material
	 * used is the entry's material pai when set, otherwise its material's code. The break after
	 * the first query that completes means only that entry's rows are read; an SQLException is
	 * printed and the loop tries the next entry. Rows already in the list by the class's equals
	 * are skipped.
	 */
	private ArrayList<CamposDesmembramento> getExamesDesm() {
		ArrayList<CamposDesmembramento> listaDesm = new ArrayList<CamposDesmembramento>();
		CamposDesmembramento desm;
		ArrayList<InterfaceDesmembrar> exameDesm = examesDesmembradosLabExterno;
		Statement st = Conexao.getStatement();
		for (InterfaceDesmembrar interfaceDesmembrar : exameDesm) {
			StringBuilder buf = new StringBuilder();
			buf.append("SELECT b.exa_codigo, b.exa_kodigo, b.mco_kodigo,").append("a.ele_padrao, a.ele_bloqueado, a.ele_xmllabexterno ");
			buf.append("FROM examematcoletalabextdesm  b ");
			buf.append("LEFT JOIN examematcoletalabexterno  a ON b.fil_codigo = a.fil_codigo ");
			buf.append(" and b.exa_kodigo = a.exa_codigo  ");
			buf.append(" and  b.lae_codigo = a.lae_codigo ");
			buf.append(" and b.mco_kodigo = a.mco_codigo ");
			buf.append("where b.fil_codigo = ").append(Variaveis.filialPadrao);
			buf.append("  and b.exa_codigo = '").append(escaparSql(interfaceDesmembrar.getCodigoPai())).append("' ");
			buf.append("  and b.mco_codigo = '").append(escaparSql(interfaceDesmembrar.getMaterialPai() == null ? interfaceDesmembrar.getMaterial().getCodigo() : interfaceDesmembrar.getMaterialPai())).append("' ");
			buf.append("  and b.lae_codigo = '").append(escaparSql(codigoLabExterno)).append("' ");
			try {
				ResultSet rs = Conexao.executeQuery(st, buf.toString());
				while (rs.next()) {
					desm = new CamposDesmembramento();
					desm.setCodigo(rs.getString("exa_kodigo"));
					desm.setMaterial(rs.getInt("mco_kodigo"));
					desm.setXmlLabExterno(rs.getString("ele_xmllabexterno"));
					desm.setPadrao(rs.getBoolean("ele_padrao"));
					desm.setBloqueado(rs.getBoolean("ele_bloqueado"));
					desm.setCodigoLabExterno(codigoLabExterno);
					if (!listaDesm.contains(desm)) {
						listaDesm.add(desm);
					}
				}
				rs.close();
				break;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The single Statement is shared by every query in the loop and closed once after it.
		Conexao.fecharStatement(st);

		return listaDesm;
	}

	/**
	 * Null means nothing was loaded: the status turns red and the exam and version labels are
	 * blanked, and versaoExameLabExterno becomes empty.
	 */
	private void exibirDadosCamposImportacao(CamposImportacao campos) {
		versaoExameLabExterno = campos == null ? "" : campos.getVersao();
		labelCamposCarregados.setText(campos == null ? CAMPOS_NAO_CARREGADOS : CAMPOS_CARREGADOS);
		labelCamposCarregados.setForeground(campos == null ? Color.red : Color.black);
		labelExameExterno.setText(campos == null ? "" : campos.getCodigoExameLabExterno());
		labelVersaoCampos.setText(campos == null ? "" : campos.getVersao());
	}

	private void exibirDadosCamposImportacaoPardini(Map<String, CamposImportacao> campos) {
		// Looked up before the combo is filled: with an empty combo the selected item is null, the
		// lookup finds nothing, and versaoExameLabExterno ends null, which makes the loop below
		// write each key into labelVersaoCampos, leaving the last one iterated.
		versaoExameLabExterno = (String) (campos == null ? ("") : campos.get(comboVersoes.getSelectedItem()));
		labelCamposCarregados.setText(campos == null ? CAMPOS_NAO_CARREGADOS : CAMPOS_CARREGADOS);
		labelCamposCarregados.setForeground(campos == null ? Color.red : Color.black);

		if (campos != null && !campos.isEmpty()) {
			for (String key : campos.keySet()) {
				// The exam label is overwritten on each pass, so it ends with the code of the last
				// entry in the map's iteration order.
				labelExameExterno.setText(((CamposImportacaoHPardini) campos.get(key)).getCodigoExameLabExterno());
				comboVersoes.addItem(((CamposImportacaoHPardini) campos.get(key)));
				versoesExameLabExterno.put(key, ((CamposImportacaoHPardini) campos.get(key)));
				if (versaoExameLabExterno == null) {
					labelVersaoCampos.setText(key);
				}
			}
			// The selected version is pushed to pagina only without dismembered exams, which carry
			// their own field sets.
			if (examesDesmembradosLabExterno == null || examesDesmembradosLabExterno.isEmpty()) {
				pagina.setVersaoSelecionada((CamposImportacao) comboVersoes.getSelectedItem());
			}
		}
	}

	private void exibirDadosCamposImportacaoIndlab(Map<String, CamposImportacao> campos) {
		versaoExameLabExterno = (String) ((campos == null ? "" : campos.get(comboVersoes.getSelectedItem())));
		labelCamposCarregados.setText(campos == null ? CAMPOS_NAO_CARREGADOS : CAMPOS_CARREGADOS);
		labelCamposCarregados.setForeground(campos == null ? Color.red : Color.black);

		if (campos != null && !campos.isEmpty()) {
			for (String key : campos.keySet()) {
				labelExameExterno.setText(((CamposImportacaoIndlab)campos.get(key)).getCodigoExameLabExterno());
				comboVersoes.addItem((CamposImportacaoIndlab) campos.get(key));
				versoesExameLabExterno.put(key, ((CamposImportacaoIndlab) campos.get(key)));
				// Unlike the other protocols, the version label is written only while the combo
				// holds at most one item, so it shows the first key added to an empty combo.
				if (comboVersoes.getItemCount() <= 1) {
					labelVersaoCampos.setText(key);
				}
			}
			if (examesDesmembradosLabExterno == null || examesDesmembradosLabExterno.isEmpty()) {
				// Uses item 0 explicitly instead of the current selection.
				pagina.setVersaoSelecionada((CamposImportacao) (comboVersoes.getItemAt(0)));
			}
		}
	}

	private void exibirDadosCamposImportacaoMercolab(Map<String, CamposImportacao> campos) {
		// Same flow as the HPardini display: lookup on the selection before filling, label
		// rewritten per key while the version is null.
		versaoExameLabExterno = (String) (campos == null ? "" : campos.get(comboVersoes.getSelectedItem()));
		labelCamposCarregados.setText(campos == null ? CAMPOS_NAO_CARREGADOS : CAMPOS_CARREGADOS);
		labelCamposCarregados.setForeground(campos == null ? Color.red : Color.black);

		if(campos != null && !campos.isEmpty()) {
			for(String key : campos.keySet()) {
				labelExameExterno.setText(((CamposImportacaoMercolab) campos.get(key)).getCodigoExameLabExterno());
				comboVersoes.addItem((CamposImportacaoMercolab) campos.get(key));
				versoesExameLabExterno.put(key, ((CamposImportacaoMercolab) campos.get(key)));
				if (versaoExameLabExterno == null) {
					labelVersaoCampos.setText(key);
				}
			}
			if (examesDesmembradosLabExterno == null || examesDesmembradosLabExterno.isEmpty()) {
				pagina.setVersaoSelecionada((CamposImportacao) comboVersoes.getSelectedItem());
			}
		}
	}

	private void exibirDadosCamposImportacaoShift(Map<String, CamposImportacao> campos) {
		// Same flow as the HPardini display, but items are added without casting, so the combo
		// holds whatever CamposImportacao the map returns.
		versaoExameLabExterno = (String) (campos == null ? "" : campos.get(comboVersoes.getSelectedItem()));
		labelCamposCarregados.setText(campos == null ? CAMPOS_NAO_CARREGADOS : CAMPOS_CARREGADOS);
		labelCamposCarregados.setForeground(campos == null ? Color.red : Color.black);
		if (campos != null && !campos.isEmpty()) {
			for (String key : campos.keySet()) {
				labelExameExterno.setText(((CamposImportacaoShift) campos.get(key)).getCodigoExameLabExterno());
				comboVersoes.addItem(campos.get(key));
				versoesExameLabExterno.put(key, campos.get(key));
				if (versaoExameLabExterno == null) {
					labelVersaoCampos.setText(key);
				}
			}
			if (examesDesmembradosLabExterno == null || examesDesmembradosLabExterno.isEmpty()) {
				pagina.setVersaoSelecionada((CamposImportacao) comboVersoes.getSelectedItem());
			}
		}
	}

	public void setImpressoraPadraoSistema(String impressora) {
		impressoraPadraoSistema = impressora;
	}

	public void setCabecalhoImpressaoSistema(String cabecalho) {
		cabecalhoImpressaoSistema = cabecalho;
	}

	/**
	 * exibirPreVisualizacao reads this field, not its parameter, to decide whether the preview
	 * offers a print button.
	 */
	public void setOcultarImprimirVisualizacao(boolean b) {
		ocultarImprimirVisualizacao = b;
	}

	/**
	 * The list is shared with pagina and consulted by validarResultadoAnterior; passing null
	 * removes the origin check there.
	 */
	public void setCamposResultadoAnterior(ArrayList<Componente> campos) {
		this.resultadosAnteriores = campos;
		pagina.setCamposResultadoAnterior(resultadosAnteriores);
	}

	/**
	 * Keeps the property panel 250 pixels wide at the right; a 1280-pixel-wide window puts the
	 * divider at 1030.
	 */
	public void componentResized(ComponentEvent ce) {
		int pos = getWidth() - 250;
		splitDivisor.setDividerLocation(pos);
	}

	/**
	 * Reused so the first display also gets the divider position, replacing the 400 set in
	 * iniciar.
	 */
	public void componentShown(ComponentEvent ce) {
		componentResized(ce);
	}

	public String getPropriedadeCampoNome() {
		return propriedadeCampoNome;
	}

	public void setPropriedadeCampoNome(String propriedadeCampoNome) {
		this.propriedadeCampoNome = propriedadeCampoNome;
	}

	public void actionPerformed(ActionEvent ae) {
		// Order of tests matters: buttonSeta clears the pending component (plain selection),
		// palette buttons come next, and the selection-mode OK is checked before the normal OK.
		Object source = ae.getSource();
		if (source == buttonSeta) {
			pagina.setNovoComponente(null);
		} else if (botoes.containsKey(source)) {
			pagina.setNovoComponente(botoes.get(ae.getSource()));
		} else if (source == buttonOk && isConfiguracaoCampoResult) {
			ok = true;
			try {
				String propriedadeNome = (String) ((Gerenciador)pagina.getTablePropriedades().getModel()).valorProp("nome");
				if (!Funcoes.textoVazio(propriedadeNome)) {
					setPropriedadeCampoNome(propriedadeNome);
				}
			} catch (Exception e) {
			}
			if (ok) {
				dispose();
			}
		} else if (source == buttonOk) {
			// Validation short-circuits: validarConfiguracao, then validaCamposImportacao, then
			// validarPropriedades; the first to fail leaves the dialog open with ok false.
			getAtributos();
			ok = validarConfiguracao() && validaCamposImportacao() && validarPropriedades();
			if (ok) {
				dispose();
			}

		} else if (source == buttonCancelar) {
			dispose();
		} else if (source == buttonVisualizar) {
			exibirPreVisualizacao(ocultarImprimirVisualizacao);
		} else if (source == buttonImportar) {
			// Pagina is cleared before reading, so a file that fails to load leaves an empty page,
			// with the error shown as a message.
			JFileChooser fc = ComponenteFactory.novoJFileChooser();
			fc.setFileFilter(ComponenteFactory.novoFileFilter("Configuração de exame", "xml"));
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				pagina.limpar();
				try {
					setAtributos(StringUtil.lerArquivoTexto(fc.getSelectedFile().getPath()));
				} catch (Exception e) {
					Funcoes.mensagem(this, "Não foi possível ler o arquivo de configuração.\nMensagem: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
				}
				pagina.repaint();
			}
		} else if (source == buttonExportar) {
			// Exports through getAtributos, so the file carries an incremented versaoExame when
			// the page changed since loading; the chosen path gets .xml through
			// StringUtil.concatenarExtensao.
			JFileChooser fc = ComponenteFactory.novoJFileChooser();
			fc.setFileFilter(ComponenteFactory.novoFileFilter("Arquivo de relatório", "xml"));
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				try {
					StringUtil.escreverArquivoTexto(StringUtil.concatenarExtensao(fc.getSelectedFile().getPath(), ".xml"), getAtributos());
				} catch (Exception e) {
					Funcoes.mensagem(this, "Não foi possível exportar modelo para o arquivo selecionado.\nMensagem: " + e.getMessage(), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} else if (source == buttonCodigoQRCode) {
			pagina.setNovoComponente(CodigoQRCode.class);
		} else if (source == buttonEstilos) {
			configurarEstilos();
		} else if (source == buttonLigacoes) {
			mostrarLigacoes(buttonLigacoes.isSelected());
		} else if (source == buttonOcultarLinhas) {
			// Toggles guide lines and flips the button caption to describe the next click.
			pagina.setExibirLinhasGuias(!pagina.getExibirLinhasGuias());
			buttonOcultarLinhas.setText(pagina.getExibirLinhasGuias() ? "Ocultar linhas" : "Exibir linhas");
			scrollArea.repaint();
		} else if (source == buttonParametros) {

			// Type 1 opens the header and footer parameters dialog, copying every page setting in
			// and back only when that dialog ends with ok. Type 0 opens the body parameters dialog
			// seeded with parametros and the page's field names. Other types do nothing here.
			if (pagina.getTipoConfiguracao() == 1) {
				DialogoParamCabecRodape dp = DialogoParamCabecRodape.novaInstancia(this, isPermitirConfigurarMascaraPDF);
				if (dp != null) {
					dp.setAtributosPagina(pagina.getTamanho(), pagina.getMargens());
					dp.setDistanciaEntreExames(pagina.getDistanciaEntreExamesCentimetros());
					dp.setExibirSumario(pagina.exibeSumario());
					dp.setExibirRodapeExame(pagina.isExibirRodapeExame());
					dp.setCamposAssinatura(pagina.getCamposAssinatura());
					dp.setAssinaturas(pagina.getAssinaturaSumario(), pagina.getAssinaturaRodape());
					dp.setParametrosAreaLivre(pagina.getParametrosAreaLivre());
					dp.setSeparadorCOA(pagina.getSeparadorCOA());
					dp.setSeparadorSOA(pagina.getSeparadorSOA());
					dp.setSeparadorExame(pagina.getSeparadorExames());
					dp.setParametrosLinhasCorpo(pagina.getParametrosLinhasCorpo());
					dp.setAlinhamentoReferenciaSumario(pagina.getAlinhamentoReferenciaSumario());
					dp.setFonteReferencia(pagina.getFonteReferenciaSumario());
					dp.setAlturaReferenciaSumario(pagina.getAlturaReferenciaSumario());
					dp.setPosicaoReferenciaSumario(pagina.getPosicaoReferenciaSumario());
					dp.setMascaraPdf(pagina.getMascaraPdf());
					dp.setQualidadeImagem(pagina.getQualidadeImagensLaudo());
					dp.setVisible(true);

					if (dp.ok()) {
						pagina.setExibirSumario(dp.exibirSumario());
						pagina.setExibirRodapeExame(dp.isExibirRodapeExame());
						pagina.setDistanciaEntreExames(dp.getDistanciaEntreExames());
						pagina.setTamanho(dp.getTamanhoPagina());
						pagina.setMargens(dp.getMargens());
						pagina.setParametrosAreaLivre(dp.getParametrosAreaLivre());
						pagina.setSeparadorSOA(dp.getSeparadorSOA());
						pagina.setSeparadorCOA(dp.getSeparadorCOA());
						pagina.setQualidadeImagensLaudo(dp.getQualidadeImagem());
						pagina.setSeparadorExames(dp.getSeparadorExame());
						pagina.setParametrosLinhasCorpo(dp.getParametrosLinhasCorpo());
						pagina.setAlinhamentoReferenciaSumario(dp.getAlinhamentoReferenciaSumario());
						pagina.setFonteReferenciaSumario(dp.getFonteReferencia());
						pagina.setAlturaReferenciaSumario(dp.getAlturaReferenciaSumario());
						pagina.setPosicaoReferenciaSumario(dp.getPosicaoReferenciaSumario());
						pagina.setMascaraPdf(dp.getMascaraPdf());
						pagina.setAssinaturaSumario(dp.getAssinaturaSumario());
						pagina.setAssinaturaRodape(dp.getAssinaturaRodape());
					}
				}
			} else if (pagina.getTipoConfiguracao() == 0) {
				DialogoParametrosCorpo dpc = DialogoParametrosCorpo.novaInstancia(this, "Configuração de parâmetros do corpo do exame");
				if (dpc != null) {
					dpc.setAtributos(parametros);
					dpc.setPagina(pagina);
					dpc.setCamposExame(getCamposExame());
					dpc.setVisible(true);
					if (dpc.ok()) {
						parametros = dpc.getAtributos();
						pagina.setParametros(parametros);
					}
				}
			}
		} else if (source == comboVersoes) {
			pagina.setVersaoSelecionada((CamposImportacao) comboVersoes.getSelectedItem());
		}
	}

	/**
	 * Walks the Swing children of pagina and stops at the first Campo or Texto that could never
	 * receive a value, naming it in the message. Both checks also clear reference colouring when
	 * destacarValorReferencia is off, so passing components are changed too.
	 */
	private boolean validarPropriedades() {
		String mensagemErro = "Valor incorreto para propriedade ";
		Component[] c = pagina.getComponents();
		for (Component component : c) {
			if (validarPropriedadesCampo(component)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagemErro + "bloquear foco do componente " + component.getName(), JOptionPane.INFORMATION_MESSAGE);
				return false;
			} else if (validarPropriedadesTexto(component)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), mensagemErro + "editável do componente " + component.getName(), JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private boolean validarPropriedadesTexto(Component componente) {
		if (validarTipoComponenteTexto(componente)) {
			Texto texto = (Texto) componente;
			if (!StringUtil.getBoolean(parametros, "destacarValorReferencia")) {
				texto.setColorirReferencia(false);
			}
			// A Texto is rejected when it is not editable and has no text, no expression and no
			// import field, since nothing could fill it.
			return !texto.getEditavel() && Funcoes.textoVazio(texto.getTexto()) && Funcoes.textoVazio(texto.getExpressao())
					&& Funcoes.textoVazio(texto.getCampoImportacao().campoImportacao);
		}
		return false;
	}

	private boolean validarPropriedadesCampo(Component componente) {
		if (validarTipoComponenteCampo(componente)) {
			Campo campo = (Campo) componente;
			if (!StringUtil.getBoolean(parametros, "destacarValorReferencia")) {
				campo.setColorirReferencia(false);
			}
			// A Campo is rejected when focus is blocked, it is not removed when empty, and it has
			// neither a default value nor an import field.
			return campo.getBloquearFoco() && !campo.getRemoverVazio() && Funcoes.textoVazio(campo.getValorPadrao())
					&& Funcoes.textoVazio(campo.getCampoImportacao().campoImportacao);
		}
		return false;
	}

	private boolean validarTipoComponenteTexto(Component component) {
		return component instanceof Texto;
	}

	private boolean validarTipoComponenteCampo(Component component) {
		return component instanceof Campo;
	}

	/**
	 * Only checked with the version combo, i.e. more than one version: a component mapped for some
	 * versions but not all triggers a continue-or-stop question. Example: 3 versions and a
	 * component mapped for 2 asks; a component with no mappings passes.
	 */
	private boolean validaCamposImportacao() {
		if (protocoloUsaComboVersoesPorExame()) {
			boolean isTodosConfigurados = true;
			for (Componente comp : pagina.getComponentes()) {
				if (!comp.getMapCamposImportacao().isEmpty() && comp.getMapCamposImportacao().size() != comboVersoes.getItemCount()) {
					isTodosConfigurados = false;
					break;
				}
			}
			if (!isTodosConfigurados) {
				if (Funcoes.mensagem(this, "Existem Formatos que não foram configurados para importação de resultados. Deseja continuar?", Funcoes.MENSAGEM_PERGUNTA) != JOptionPane.YES_OPTION) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Names of every component on pagina, in Pagina's list order.
	 */
	public String[] getCampos() {
		ArrayList<String> campos = new ArrayList<String>();
		for (Componente c : pagina.getComponentes()) {
			campos.add(c.getNome());
		}
		return campos.toArray(new String[campos.size()]);
	}

	/**
	 * Type 0 counts only components; other types also count a summary or footer signature that is
	 * set to be shown.
	 */
	public boolean contemConfiguracao() {
		if (pagina.getTipoConfiguracao() == 0) {
			return !pagina.getComponentes().isEmpty();
		} else {
			return !pagina.getComponentes().isEmpty() || pagina.getAssinaturaSumario().exibir() || pagina.getAssinaturaRodape().exibir();
		}
	}

	/**
	 * Tipo 0 gets the full palette, preview, links and paginator; 1 and 2 make the page resizable
	 * and show the barcode; 2 also keeps Texto. Buttons not listed, such as Rótulo or Imagem, keep
	 * their visibility. Example: tipo 2 shows Texto and Código de Barras and hides Campo,
	 * Histórico and Gráfico. QRCode and Estilos are always hidden here, so setHabilitarQRCode must
	 * come afterwards.
	 */
	public void setTipoConfiguracao(int tipo) {
		pagina.setTipoConfiguracao(tipo);
		pagina.setRedimensionavel(tipo == 1 || tipo == 2);
		buttonVisualizar.setVisible(tipo == 0);
		buttonCampo.setVisible(tipo == 0);
		buttonTexto.setVisible(tipo == 0 || tipo == 2);
		buttonHistorico.setVisible(tipo == 0);
		buttonAssinatura.setVisible(tipo == 0);
		buttonResAnterior.setVisible(tipo == 0);
		buttonCodBarras.setVisible(tipo == 1 || tipo == 2);
		buttonRegua.setVisible(tipo == 0);
		buttonExterno.setVisible(tipo == 0);
		buttonGrafico.setVisible(tipo == 0);
		buttonRTF.setVisible(tipo == 0);
		buttonEstilos.setVisible(false);
		buttonLigacoes.setVisible(tipo == 0);
		buttonCodigoQRCode.setVisible(false);
		panelPaginador.setVisible(tipo == 0);
		if (tipo == 0) {
			panelPaginador.add(pagina.getControlePaginas(), BorderLayout.CENTER);
		}
	}

	/**
	 * Selection-mode variant: Texto shows only for tipo 0, and preview and links are left as
	 * iniciarConfiguraCampoResult set them.
	 */
	public void setTipoConfiguracaoCampoResultados(int tipo) {
		pagina.setTipoConfiguracao(tipo);
		pagina.setRedimensionavel(tipo == 1 || tipo == 2);
		buttonCampo.setVisible(tipo == 0);
		buttonTexto.setVisible(tipo == 0);
		buttonHistorico.setVisible(tipo == 0);
		buttonAssinatura.setVisible(tipo == 0);
		buttonResAnterior.setVisible(tipo == 0);
		buttonCodBarras.setVisible(tipo == 1 || tipo == 2);
		buttonCodigoQRCode.setVisible(false);
		buttonRegua.setVisible(tipo == 0);
		buttonExterno.setVisible(tipo == 0);
		buttonGrafico.setVisible(tipo == 0);
		buttonRTF.setVisible(tipo == 0);
		buttonEstilos.setVisible(false);
		panelPaginador.setVisible(tipo == 0);
		if (tipo == 0) {
			panelPaginador.add(pagina.getControlePaginas(), BorderLayout.CENTER);
		}
	}

	/**
	 * A non-null interface hides the palette and left button group, so only the page and OK/Cancel
	 * remain usable.
	 */
	public void setInterfaceRelacionamento(InterfaceRelacionamento inter) {
		pagina.setInterfaceRelacionamento(inter);
		panelComponentes.setVisible(inter == null);
		panelBotoesEsq.setVisible(inter == null);
	}

	public boolean ok() {
		return ok;
	}

	private void mostrarLigacoes(boolean selecionado) {
		pagina.setExibirLigacoes(selecionado);
	}

	public boolean isReconfigurarLabExterno() {
		return reconfigurarLabExterno;
	}

	/**
	 * The list is replaced only when the styles dialog ends with OK.
	 */
	public void configurarEstilos() {
		DialogoConfiguradorEstilos de = DialogoConfiguradorEstilos.novaInstancia(this);
		de.setEstilos(estilos);
		de.setVisible(true);
		if (de.getOK()) {
			this.estilos = de.getEstilos();
		}
	}

	/**
	 * Builds the exame XML: versaoExame, fixed layout version 3.0, tipo, external-lab versions,
	 * page, parameters, optional PDF mask and styles. Example: versaoExame "4" and a page edited
	 * since setAtributos give hashes that differ, so the tag says 5; with no loaded page or an
	 * unchanged one it stays 4. The field itself is not updated, so repeated calls give the same
	 * number.
	 */
	public String getAtributos() {
		StringBuilder bui = new StringBuilder(), buf;
		String hashOriginal = null, hashAtual = null;

		if (!Funcoes.textoVazio(xmlOriginal)) {
			try {
				hashOriginal = StringUtil.calcularCodigoHash(xmlOriginal);
				hashAtual = StringUtil.calcularCodigoHash(pagina.getAtributos());
			} catch (NoSuchAlgorithmException e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível calcular o hash do configurador. \n" + e.getMessage(), e.getStackTrace());
			}
		}

		int versao = Integer.parseInt(versaoExame);
		if (!Funcoes.textoVazio(hashOriginal) && !Funcoes.textoVazio(hashAtual) && !hashOriginal.equals(hashAtual)) {
			versao = Integer.parseInt(versaoExame) + 1;
		}

		bui.append(StringUtil.getTag("versaoExame", String.valueOf(versao)));
		bui.append(StringUtil.getTag("versao", "3.0"));
		bui.append(StringUtil.getTag("tipo", "configuracao"));

		// With loaded versions their values are joined as text; otherwise the single version from
		// setAtributos or the display methods is written.
		if (versoesExameLabExterno != null && versoesExameLabExterno.size() >= 1) {
			String versoes = versoesExameLabExterno.values().toString().replace("[", "").replace("]", "");
			bui.append(StringUtil.getTag("versaoExameLabExterno", versoes));
		} else {
			bui.append(StringUtil.getTag("versaoExameLabExterno", versaoExameLabExterno));
		}
		bui.append(StringUtil.getTag("pagina", pagina.getAtributos()));
		bui.append(StringUtil.getTag("parametros", parametros));
		// The mask tag is written only when masks are allowed and the mask is not blank.
		if (isPermitirConfigurarMascaraPDF) {
			if (pagina.getMascaraPdf().trim().length() > 0) {
				bui.append(StringUtil.getTag("mascaraPDF", pagina.getMascaraPdf()));
			}
		}
		if (estilos != null && estilos.size() > 0) {
			buf = new StringBuilder();
			for (AtributosEstilo estilo : estilos) {
				buf.append(estilo.getXML());
			}
			bui.append(StringUtil.getTag("estilos", buf.toString()));
		}
		return StringUtil.getTag("exame", bui.toString());
	}

	/**
	 * Builds a throwaway Pagina from a saved layout and exports each component as a flat record:
	 * name, CAMPO for Digitavel or TEXTO otherwise, size, font, position and text. Returns "" for
	 * a null layout; a page without components yields whatever an untouched XMLStringBuilder
	 * returns.
	 */
	public static String getAtributosParaExportacao(String formato, boolean tratarHTML, boolean cdata) throws XMLStringBuilderException {
		Pagina pagina = new Pagina();
		if (formato != null) {
			String exame = StringUtil.getValor(formato, "exame");
			String versao = StringUtil.getValor(exame, "versaoExame");
			// A missing or non-numeric versaoExame is exported as 0.
			if (Funcoes.textoVazio(versao) || !Funcoes.isNumeric(versao)) {
				versao = "0";
			}
			exame = StringUtil.getValor(exame, "pagina");
			String tmp = StringUtil.getValor(exame, "propriedades");
			pagina.setMargem(StringUtil.getValor(tmp, "margemEsquerda"), 0);
			pagina.setMargem(StringUtil.getValor(tmp, "margemDireita"), 1);
			// Header height is folded into the top margin and footer plus summary into the bottom.
			// Example: margemInferior 2, alturaRodape 1, alturaSumario 3 gives 6 when
			// exibirSumario is set and 3 otherwise.
			pagina.setMargem(StringUtil.getInt(tmp, "margemSuperior") + StringUtil.getInt(tmp, "alturaCabecalho"), 2);
			pagina.setMargem(
					StringUtil.getInt(tmp, "margemInferior") + StringUtil.getInt(tmp, "alturaRodape") + (StringUtil.getBoolean(tmp, "exibirSumario") ? StringUtil.getInt(tmp, "alturaSumario") : 0), 3);
			pagina.setTamanho(StringUtil.getValor(tmp, "largura"), StringUtil.getValor(tmp, "altura"));
			pagina.limpar();
			pagina.setTipoConfiguracao(Pagina.CORPO);
			pagina.setAtributos(exame, versao);

			List<Componente> lista = pagina.getComponentes();
			XMLStringBuilder xml = new XMLStringBuilder();
			if (lista.size() > 0) {
				XMLStringBuilder temp;
				xml.abrir("exame");
				xml.escrever("versaoExame", versao);
				for (Componente c : lista) {
					temp = new XMLStringBuilder();
					temp.escrever("nome", c.getNome());
					temp.escrever("tipo", c instanceof Digitavel ? "CAMPO" : "TEXTO");
					temp.escrever("altura", String.valueOf(c.getAltura()));
					temp.escrever("largura", String.valueOf(c.getLargura()));
					temp.escrever("nomeFonte", c.getFonte().getFontName());
					temp.escrever("tamanhoFonte", String.valueOf(c.getFonte().getSize()));
					temp.escrever("esquerda", String.valueOf(c.getEsquerda()));
					temp.escrever("topo", String.valueOf(c.getTopo()));
					// Labels export their own text; other components export their default value.
					String texto = c instanceof Rotulo ? ((Rotulo) c).getTexto() : c.getValorPadrao();
					if (tratarHTML) {
						texto = StringUtil.tratarEntidadesHTML(texto);
					}
					// HTML entities are handled first, then the result is wrapped in CDATA when
					// asked.
					if (cdata) {
						texto = "<![CDATA[" + texto + "]]>";
					}
					temp.escrever("texto", texto);
					xml.escrever("componente", temp);
				}
				xml.fechar("exame");
			}
			return xml.getXML();
		}
		return "";
	}

	public static String getAtributosParaExportacao(String formato, boolean tratarHTML) throws XMLStringBuilderException {
		return getAtributosParaExportacao(formato, tratarHTML, false);
	}

	/**
	 * Loads a saved layout: the page XML is kept in xmlOriginal for the hash in getAtributos, the
	 * versions and parameters are taken, and parameters are updated before the page is rebuilt
	 * from the XML. Styles are appended to the list already held, so loading twice keeps both
	 * sets.
	 */
	public void setAtributos(String atr) {
		if (atr != null) {
			String tmp = StringUtil.getValor(atr, "exame");
			this.xmlOriginal = StringUtil.getValor(tmp, "pagina");
			setVersaoExame(StringUtil.getValor(tmp, "versaoExame"));
			setVersaoExameLabExterno(StringUtil.getValor(atr, "versaoExameLabExterno"));
			parametros = StringUtil.getValor(atr, "parametros", false, null, false);
			pagina.setParametros(parametros);
			String mascaraPdf = StringUtil.getValor(atr, "mascaraPDF");
			if (!Funcoes.textoVazio(mascaraPdf)) {
				pagina.setMascaraPdf(mascaraPdf);
			}
			final String versaoXMLLayout = StringUtil.getValor(atr, "versao");
			adicionarParametroAtualizacaoVersao1DoCorpo(versaoXMLLayout);
			pagina.limpar();
			pagina.setAtributos(StringUtil.getValor(tmp, "pagina"), versaoXMLLayout);
			String estilosXML = StringUtil.getValor(tmp, "estilos");
			if (estilosXML != null && estilosXML.trim().length() > 0) {
				String[] temp = StringUtil.getValores(estilosXML, "estilo");
				AtributosEstilo estilo;
				for (String s : temp) {
					estilo = new AtributosEstilo();
					estilo.setXML(StringUtil.getTag("estilo", s));
					estilos.add(estilo);
				}

			}
		}
	}

	/**
	 * For tipo 0, when the layout is version 1.0 or its parameters lack reposicionarComponentes,
	 * parametros are passed through the body parameters dialog's setAtributos and getAtributos
	 * without showing it, and the dialog's output replaces them.
	 */
	private void adicionarParametroAtualizacaoVersao1DoCorpo(final String versaoXMLLayout) {
		if (pagina.getTipoConfiguracao() == 0) {
			DialogoParametrosCorpo dpc = DialogoParametrosCorpo.novaInstancia(this, "");
			if (dpc != null) {
				dpc.setAtributos(parametros);
				if (versaoXMLLayout.equals("1.0") || StringUtil.getValor(parametros, "reposicionarComponentes").trim().length() == 0) {
					parametros = dpc.getAtributos();
				}
			}
		}
	}

	/**
	 * Applies only page size, margins and guide lines, using the same folding of header, footer
	 * and summary heights into margins as the export; components are not loaded.
	 */
	public void setAtributosDaPagina(String xml) {
		if (xml != null) {
			String tmp = StringUtil.getValor(xml, "exame");
			tmp = StringUtil.getValor(tmp, "pagina");
			tmp = StringUtil.getValor(tmp, "propriedades");
			pagina.setMargem(StringUtil.getValor(tmp, "margemEsquerda"), 0);
			pagina.setMargem(StringUtil.getValor(tmp, "margemDireita"), 1);
			pagina.setMargem(StringUtil.getInt(tmp, "margemSuperior") + StringUtil.getInt(tmp, "alturaCabecalho"), 2);
			pagina.setMargem(
					StringUtil.getInt(tmp, "margemInferior") + StringUtil.getInt(tmp, "alturaRodape") + (StringUtil.getBoolean(tmp, "exibirSumario") ? StringUtil.getInt(tmp, "alturaSumario") : 0), 3);
			pagina.setTamanho(StringUtil.getValor(tmp, "largura"), StringUtil.getValor(tmp, "altura"));
			pagina.setLinhaGuiaCabecalho(StringUtil.getValor(tmp, "linhasGuia"));
		}
	}

	/**
	 * Collects names of components in another layout's body whose tipo is a class implementing
	 * Digitavel, loaded with Class.forName. Any failure, such as an unknown class name, aborts the
	 * whole list and shows a message, so pagina's external fields are left unchanged.
	 */
	public void setFormatacaoExterna(String xml) {
		if (xml != null) {
			try {
				ArrayList<String> externos = new ArrayList<String>();
				Class<Digitavel> ClassDigitavel = Digitavel.class;
				String tmp = StringUtil.getValor(xml, "exame");
				tmp = StringUtil.getValor(tmp, "pagina");
				tmp = StringUtil.getValor(StringUtil.getValor(tmp, "itens"), "corpo");
				for (String item : StringUtil.getValores(tmp, "componente")) {
					tmp = StringUtil.getValor(item, "tipo");
					if (ClassDigitavel.isAssignableFrom(Class.forName(tmp))) {
						externos.add(StringUtil.getValor(StringUtil.getValor(item, "atributos"), "nome"));
					}
				}
				pagina.setCamposExternos(externos.toArray(new String[externos.size()]));
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, e.getMessage(), e.getStackTrace(), "DialogoConfigurador : 463");
			}
		}
	}

	/**
	 * Names go through StringUtil.ordenar before reaching pagina; null is ignored.
	 */
	public void setCamposBanco(String[] campos) {
		if (campos != null) {
			StringUtil.ordenar(campos);
			pagina.setCamposBanco(campos);
		}
	}

	public void setCamposAssinatura(CampoAssinaturaLaudo[] campos) {
		if (campos != null) {
			pagina.setCamposAssinatura(campos);
		}
	}

	public void setHistoricos(Map<String, Map<String, String>> historicos) {
		pagina.setHistoricos(historicos);
	}

	public void setTags(String tags) {
		pagina.setTags(tags);
	}

	public Pagina getPagina() {
		return pagina;
	}

	/**
	 * The reference-value prompt runs first and never blocks; then each check runs only while the
	 * previous passed. The summary height check applies only to tipo 1 with the summary shown.
	 */
	private boolean validarConfiguracao() {
		validarValoresDeReferencia();
		boolean res = validarExpressoes();
		if (res) {
			res = validarComponentesComOrigem();
		}
		if (res) {
			res = validarComponentesComTagResultado();
		}
		if (res) {
			res = validarComponentesComConferenciaAutomaticaResultado();
		}
		if (res) {
			res = validaRemoverVazio();
		}
		if (res && (pagina.getTipoConfiguracao() == 1) && pagina.exibeSumario()) {
			res = pagina.validaAlturaSumarioReferencia();
			if (!res) {
				Funcoes.mensagem(this, "A altura informada para as referências não pode ser maior que a altura do sumário", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		return res;
	}

	/**
	 * Stops at the first Campo whose empty item is required but not chosen.
	 */
	private boolean validaRemoverVazio() {
		for (Component c : pagina.getComponents()) {
			if (c instanceof Campo && verificaConfigComponente(c)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "Selecione um item para a propriedade \"item vazio\" no campo " + ((Campo) c).getNome(), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private boolean verificaConfigComponente(Component c) {
		String itemVazio = ((Campo) c).getItemVazio();
		String[] itens = ((Campo) c).getItens();
		// Example: validarItemVazio on, removerVazio true, items A and B and itemVazio "NULL"
		// fails; with no items it passes.
		return ((Campo) c).getRemoverVazio() && StringUtil.getBoolean(parametros, "validarItemVazio") && (Funcoes.textoVazio(itemVazio) || itemVazio.equalsIgnoreCase(NULL)) && itens.length > 0;
	}

	/**
	 * Opens a modal typing preview of the current unsaved layout, fed by getAtributos and the
	 * page's history maps. Four fixed sample previous results keyed 1 to 4 each carry a campo1
	 * value and a result date and time, so previous-result components have data to show. Saving is
	 * hidden; printing depends on ocultarImprimirVisualizacao.
	 */
	private void exibirPreVisualizacao(boolean ocultarImprimir) {

		final JDialog dialogo = new JDialog(this, "Pre-visualização de digitação do exame", true);
		final Digitacao dig = new Digitacao();
		HashMap<Integer, String> resAnte = new HashMap<Integer, String>();

		resAnte.put(1, "<campo1>10,50</campo1><dataResultado>10/08/2006</dataResultado><horaResultado>15:35</horaResultado>");
		resAnte.put(2, "<campo1>5,00</campo1><dataResultado>06/07/2006</dataResultado><horaResultado>09:23</horaResultado>");
		resAnte.put(3, "<campo1>8,45</campo1><dataResultado>25/06/2006</dataResultado><horaResultado>16:00</horaResultado>");
		resAnte.put(4, "<campo1>6,75</campo1><dataResultado>18/06/2006</dataResultado><horaResultado>10:50</horaResultado>");

		dig.carregarCampos(getAtributos(), null, null, pagina.getHistoricos().get("historicoporcodigo"), pagina.getHistoricos().get("historicopormnemonico"),
				resAnte, 1, null);
		dig.setFocoPrimeiroCampo();
		dig.exibirBotaoFechar(true);
		dig.exibirBotaoSalvar(false);
		dig.exibirBotaoSalvarParcial(false);
		dig.exibirCheckBoxImprimir(false);
		dig.exibirBotaoImprimir(!ocultarImprimirVisualizacao);
		dig.addDigitacaoListener(new DigitacaoAdapter() {

			public void acaoFechar(DigitacaoEvento e) {
				dialogo.dispose();
			}

			// Prints the typed result as a one-copy Documento on impressoraPadraoSistema, adding
			// cabecalhoImpressaoSistema only when it is not blank.
			public void acaoImprimir(DigitacaoEvento e) {
				Documento doc = new Documento();
				if (!Funcoes.textoVazio(cabecalhoImpressaoSistema)) {
					doc.setCabecalhoRodape(cabecalhoImpressaoSistema);
				}
				doc.setCopias(1);
				exameMaterialPagina = new ExameMaterialPagina("", -1, null);

				doc.addResultados(new ExameMaterialPagina[] { exameMaterialPagina }, new String[] { dig.getResultado() });

				Impressao imp = new Impressao(impressoraPadraoSistema);
				imp.imprimir(doc);
			}
		});

		// Enter, on key press, clicks a focused button or moves to the next field, except inside a
		// TextoDigitacao, which keeps the key; Escape, Up and Down act on key release.
		ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "ENTER", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component owner = FocusManager.getCurrentManager().getFocusOwner();
				if (owner instanceof JButton) {
					((JButton) owner).doClick();
				} else if (!(owner instanceof TextoDigitacao)) {
					dig.setFocoProximo();
				}
			}
		});

		ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialogo.dispose();
			}
		});

		ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, true), "UP", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dig.setFocoAnterior();
			}
		});

		ScreenUtil.addActionMap(dig, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, true), "DOWN", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dig.setFocoProximo();
			}
		});

		dialogo.getContentPane().setLayout(new BorderLayout());
		dialogo.getContentPane().add(dig, BorderLayout.CENTER);
		dialogo.pack();

		Dimension tamanhoJanela = dialogo.getPreferredSize();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// Each dimension is capped separately at 90 percent of the screen when the preferred size
		// reaches it. Example: 1366-pixel screen and 1500 preferred width give 1229.4, which
		// Dimension.setSize rounds up to 1230.
		if (dialogo.getPreferredSize().getWidth() >= screenSize.getWidth()) {
			tamanhoJanela.setSize((screenSize.width * 0.9), tamanhoJanela.height);
		}
		if (dialogo.getPreferredSize().getHeight() >= screenSize.getHeight()) {
			tamanhoJanela.setSize(tamanhoJanela.width, (screenSize.height * 0.9));
		}

		dialogo.setSize(tamanhoJanela);
		ScreenUtil.centralizar(dialogo);
		dialogo.setVisible(true);
	}

	/**
	 * Rejects an expression whose text contains the name of a label, previous result, shape, image
	 * or QRCode. The match is a lowercase substring test, so a label named hb also rejects an
	 * expression hba1c*2. The message shows the lowercased name.
	 */
	private boolean validarExpressoes() {
		Component[] c = pagina.getComponents();
		String nomeExp, exp, nome;
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof Expressao) {
				for (int j = 0; j < c.length; j++) {
					if (c[j] instanceof Rotulo || c[j] instanceof ResultadoAnterior || c[j] instanceof Forma || c[j] instanceof Imagem || c[j] instanceof CodigoQRCode) {
						nomeExp = ((Componente) c[i]).getNome();
						exp = ((Expressao) c[i]).getExpressao().toLowerCase();
						nome = ((Componente) c[j]).getNome().toLowerCase();
						if (exp.indexOf(nome) > -1) {
							JOptionPane.showMessageDialog(this, "A expressão \"" + nomeExp + "\" não pode referenciar o item \"" + nome + "\"", "Erro com a expressão \""
									+ nomeExp + "\"", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Asks once whether to keep fields whose reference values are empty; Yes returns at once, No
	 * opens the reference editor for each such Campo from last to first. Cancelling an editor
	 * keeps the old values, and the save is never blocked here.
	 */
	private void validarValoresDeReferencia() {
		Component[] c = pagina.getComponents();
		ArrayList<Campo> tmp = new ArrayList<Campo>();
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof Campo) {
				tmp.add((Campo) c[i]);
			}
		}
		Campo[] campos = tmp.toArray(new Campo[tmp.size()]);

		ValoresReferencia vlr;
		EditorValorReferencia.DialogoValorReferencia dvr;
		boolean semValoresReferencia = false;
		for (int i = (campos.length - 1); i >= 0; i--) {
			vlr = campos[i].getValoresDeReferencia();
			if ((vlr != null) && vlr.zero()) {
				semValoresReferencia = true;
				break;
			}
		}

		if (semValoresReferencia) {
			if (Funcoes.mensagem(this, "Há campos sem configuração de valores de referência.\nDeseja salvar o modelo sem os valores de referência?",
					Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
				return;
			}
		}

		for (int i = (campos.length - 1); i >= 0; i--) {
			vlr = campos[i].getValoresDeReferencia();
			if ((vlr != null) && vlr.zero()) {
				dvr = EditorValorReferencia.DialogoValorReferencia.novaInstancia(this, "Valores de referência [" + campos[i].getNome() + "]", campos[i].getMascara(), campos[i].getTipo());
				if (dvr != null) {
					dvr.setValores(vlr);
					dvr.setVisible(true);
					if (dvr.ok()) {
						campos[i].setValoresDeReferencia(dvr.getValores());
					}
				}
			}
		}
	}

	/**
	 * Each instanceof pairs with its own validator because && binds tighter than ||; the
	 * validators show their own messages and the first failure stops the loop.
	 */
	private boolean validarComponentesComOrigem() {
		for (Componente comp : pagina.getComponentesParaArray()) {
			if (comp instanceof ReguaReferencial && !validarReguaReferencial((ReguaReferencial) comp) || comp instanceof Grafico && !validarGrafico((Grafico) comp)
					|| comp instanceof ResultadoAnterior && !validarResultadoAnterior((ResultadoAnterior) comp)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Runs only when the page has tags; Expressao and Historico always pass, and other editors
	 * fail when marked as previous result without a result tag.
	 */
	private boolean validarComponentesComTagResultado() {
		for (Componente comp : pagina.getComponentesParaArray()) {
			if (comp instanceof AbstractComponente && (comp instanceof ComponenteEditor) && !Funcoes.textoVazio(pagina.getTags())
					&& !validarTagResultadoComponente((ComponenteEditor) comp)) {
				Funcoes.mensagem(Laboratorio.getInstancia(), "A tag de resultado do componente \"" + comp.getNome() + "\" deve ser selecionada.",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private boolean validarComponentesComConferenciaAutomaticaResultado() {
		for (Componente comp : pagina.getComponentesParaArray()) {
			// verifica se é diferente de seleção e siginifica que selecionou alguma opção(Sim ou Não)
			if (comp instanceof AbstractComponente && (comp instanceof ComponenteEditor) && !Funcoes.textoVazio(((ComponenteEditor) comp).getConferenciaAutomatica())
					&& !((ComponenteEditor) comp).getConferenciaAutomatica().equalsIgnoreCase("Desativada")) {
				if (!validarValorSelecionadoConferenciaResultado(((ComponenteEditor) comp))) {
					Funcoes.mensagem(Laboratorio.getInstancia(),
							"A conferência automática de resultado do componente \"" + comp.getNome() + "\" deve ser selecionada.", JOptionPane.WARNING_MESSAGE);
					return false;
				}
				// Only a Média calculation with the component set to sim requires a variation
				// percentage.
				String xml = StringUtil.getValor(parametros, "conferenciaAutomatica");
				String tipoCalculo = StringUtil.limpaCdata(StringUtil.getValor(xml, "tipoCalculo"));
				boolean validarMedia = !Funcoes.textoVazio(tipoCalculo) && tipoCalculo.equalsIgnoreCase("Média");

				if (validarMedia && ((ComponenteEditor) comp).getConferenciaAutomatica().equalsIgnoreCase("sim") && !validarPercentualVariacao((ComponenteEditor) comp)) {
					Funcoes.mensagem(Laboratorio.getInstancia(), "O percentual de variação deve ser informado para o componente \"" + comp.getNome() + "\".",
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	private boolean validarValorSelecionadoConferenciaResultado(ComponenteEditor comp) {
		return !Funcoes.textoVazio(comp.getConferenciaAutomatica());
	}

	/**
	 * Blank fails; otherwise the cleaned text is parsed as a double and any value of zero or more
	 * passes.
	 */
	private boolean validarPercentualVariacao(ComponenteEditor comp) {
		if (Funcoes.textoVazio(comp.getPercentualDeVariacao().getPercentualVariacao())) {
			return false;
		} else {
			String valor = Funcoes.limpaDecimal(comp.getPercentualDeVariacao().getPercentualVariacao());
			Double percentual = !Funcoes.textoVazio(comp.getPercentualDeVariacao().getPercentualVariacao()) ? Double.parseDouble(valor) : 0;
			return percentual >= 0;
		}
	}

	private boolean validarTagResultadoComponente(ComponenteEditor comp) {
		if (comp instanceof Expressao || comp instanceof Historico) {
			return true;
		} else {
			ComponenteEditor editor = null;
			if (comp instanceof ComponenteEditor) {
				editor = comp;
			}
			return editor != null && (!editor.getResultadoAnterior() || editor.getTagResultado() != null);
		}
	}

	/**
	 * Tipo 0 rulers need an origin, tipo 1 rulers an expression; other types pass. The message
	 * uses the Swing component name.
	 */
	private boolean validarReguaReferencial(ReguaReferencial regua) {
		String origem = regua.getOrigem().trim();

		if (origem.length() == 0 && regua.getTipoRegua() == 0) {
			Funcoes.mensagem(this, "Nenhuma origem foi especificada para o item \"" + regua.getName() + "\"", JOptionPane.INFORMATION_MESSAGE);
			return false;
		} else if (regua.getExpressao().isEmpty() && regua.getTipoRegua() == 1) {
			Funcoes.mensagem(this, "Nenhuma expressão foi especificada para o item \"" + regua.getName() + "\"", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * A chart that takes its maximum from the result skips all checks; otherwise a maximum is
	 * required, tipo 0 needs an origin and tipo 1 at least one field.
	 */
	private boolean validarGrafico(Grafico grafico) {
		if (grafico.getValorMaximoResultado()) {
			return true;
		}
		if (Funcoes.textoVazio(grafico.getValorMaximo()) || grafico.getValorMaximo().trim().length() == 0) {
			Funcoes.mensagem(this, "O valor máximo não foi especificado para o item \"" + grafico.getNome() + "\"", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		if (grafico.getTipoGrafico() == 0) {
			String origem = grafico.getOrigem().trim();
			if (origem.length() == 0) {
				Funcoes.mensagem(this, "Nenhuma origem foi especificada para o item \"" + grafico.getNome() + "\"", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		} else if (grafico.getTipoGrafico() == 1) {
			if (grafico.getCampos().size() == 0) {
				Funcoes.mensagem(this, "Nenhum campo foi especificado para o item \"" + grafico.getNome() + "\"", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}

	private boolean validarResultadoAnterior(ResultadoAnterior resultado) {
		String origem = resultado.getOrigem().trim();
		// Looked up before the empty check so the same result serves both later tests.
		Component c = ScreenUtil.getComponenteComNome(pagina.getComponentesParaArray(), origem);
		if (origem.length() == 0) {
			JOptionPane.showMessageDialog(this, "Nenhuma origem foi especificada para o item \"" + resultado.getName() + "\"");
			return false;
		}

		// dataResultado and horaResultado are always valid origins; any other must be a page
		// component or a known previous-result field.
		if (!origem.equalsIgnoreCase("dataResultado") && !origem.equalsIgnoreCase("horaResultado") && c == null && !origemNosResultadosAnteriores(origem)) {
			JOptionPane.showMessageDialog(this, "A origem \"" + origem + "\" especificada para \no item \"" + resultado.getName()
					+ "\" não existe neste exame");
			return false;
		}
		// An origin found on the page must itself be flagged as previous result. Example: origin
		// glicose naming a Campo without that flag shows the third message.
		if (((c instanceof Componente) && ((Componente) c).getResultadoAnterior() != true)) {
			JOptionPane.showMessageDialog(this, "A origem \"" + origem + "\" especificada para \no item \"" + resultado.getName()
					+ "\" não foi definido como resultado anterior");
			return false;
		}

		return true;
	}

	/**
	 * A null list accepts any origin; an empty list accepts none.
	 */
	private boolean origemNosResultadosAnteriores(String origem) {
		if (resultadosAnteriores != null) {
			for (Componente c : resultadosAnteriores) {
				if (c.getNome().equalsIgnoreCase(origem)) {
					return true;
				}
			}
		}
		return resultadosAnteriores == null;
	}

	/**
	 * Sorted Swing names of every Componente on the page, offered as choices in the body
	 * parameters dialog.
	 */
	private String[] getCamposExame() {
		ArrayList<String> res = new ArrayList<String>();
		Component[] c = pagina.getComponents();
		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof Componente) {
				res.add(c[i].getName());
			}
		}
		String[] tmp = res.toArray(new String[res.size()]);
		StringUtil.ordenar(tmp);
		return tmp;
	}

	/**
	 * Builds a throwaway body page from a saved layout, with margins from its XML, and returns its
	 * component names; null input returns null.
	 */
	public static String[] getCamposResultado(String xmlAtributos) {
		if (xmlAtributos == null) {
			return null;
		}
		ArrayList<String> tmp = new ArrayList<String>();
		Pagina p = new Pagina();
		String exame = StringUtil.getValor(xmlAtributos, "exame");
		p.setMargensFromXML(exame);
		p.setTipoConfiguracao(Pagina.CORPO);
		p.setAtributos(StringUtil.getValor(exame, "pagina"), StringUtil.getValor(exame, "versao"));
		List<Componente> comps = p.getComponentes();
		for (Componente c : comps) {
			if (c instanceof Componente) {
				tmp.add(c.getNome());
			}
		}
		return tmp.toArray(new String[tmp.size()]);
	}

	/**
	 * Builds the window for normal mode: default font (Arial 12 without a system setting), size
	 * from the display mode, e.g. 1920x1080 gives 1915x1055, and the title, which replaces any
	 * title given to the constructor. montarPanelDireita runs here and checks the protocol maps,
	 * which is why constructors load them first.
	 */
	private void iniciar() {
		pagina.setFontePadrao(new Font(Funcoes.textoVazio(ParametrosGerais.getFontePadrao()) ? "Arial" : ParametrosGerais.getFontePadrao(), Font.PLAIN, 12));

		DisplayMode display = getGraphicsConfiguration().getDevice().getDisplayMode();
		int larguraTela = display.getWidth();
		int alturaTela = display.getHeight();

		setSize(new Dimension(larguraTela - 5, alturaTela - 25));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(SystemColor.control);
		getContentPane().add(panelBarra, BorderLayout.SOUTH);
		getContentPane().add(panelComponentes, BorderLayout.NORTH);
		getContentPane().add(splitDivisor, BorderLayout.CENTER);

		setTitle("Configuração de layout");
		addComponentListener(this);
		splitDivisor.setLeftComponent(scrollArea);
		splitDivisor.setRightComponent(montarPanelDireita());
		// Temporary position; componentShown moves it to 250 pixels from the right edge.
		splitDivisor.setDividerLocation(400);
		splitDivisor.setDividerSize(2);
		scrollArea.setColumnHeaderView(pagina.getReguaHorizontal());
		scrollArea.setRowHeaderView(pagina.getReguaVertical());
		scrollArea.getViewport().add(pagina, null);

		configurarPagina();

		// One Insets object, with left and right set to 4, is shared by the five bar buttons.
		Insets margens = buttonParametros.getMargin();
		margens.left = 4;
		margens.right = 4;

		buttonParametros.setMargin(margens);
		buttonVisualizar.setMargin(margens);
		buttonImportar.setMargin(margens);
		buttonExportar.setMargin(margens);
		buttonOcultarLinhas.setMargin(margens);

		// buttonSeta is left out of the map because actionPerformed handles it first as plain
		// selection.
		botoes.put(buttonRotulo, Rotulo.class);
		botoes.put(buttonCampo, Campo.class);
		botoes.put(buttonTexto, Texto.class);
		botoes.put(buttonHistorico, Historico.class);
		botoes.put(buttonExpressao, Expressao.class);
		botoes.put(buttonResAnterior, ResultadoAnterior.class);
		botoes.put(buttonDados, Dados.class);
		botoes.put(buttonImagem, Imagem.class);
		botoes.put(buttonAssinatura, Assinatura.class);
		botoes.put(buttonForma, Forma.class);
		botoes.put(buttonCodBarras, CodigoBarrasConf.class);
		botoes.put(buttonRegua, ReguaReferencial.class);
		botoes.put(buttonExterno, Externo.class);
		botoes.put(buttonGrafico, Grafico.class);
		botoes.put(buttonRTF, Rtf.class);
		botoes.put(buttonCodigoQRCode, CodigoQRCode.class);

		buttonLigacoes.addActionListener(this);

	}

	/**
	 * Same window as iniciar, but hides the bar buttons, palette and links toggle and renames OK
	 * to Selecionar, leaving page, properties and OK/Cancel.
	 */
	private void iniciarConfiguraCampoResult() {
		pagina.setFontePadrao(new Font(Funcoes.textoVazio(ParametrosGerais.getFontePadrao()) ? "Arial" : ParametrosGerais.getFontePadrao(), Font.PLAIN, 12));

		DisplayMode display = getGraphicsConfiguration().getDevice().getDisplayMode();
		int larguraTela = display.getWidth();
		int alturaTela = display.getHeight();

		setSize(new Dimension(larguraTela - 5, alturaTela - 25));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().setBackground(SystemColor.control);
		getContentPane().add(panelBarra, BorderLayout.SOUTH);
		getContentPane().add(panelComponentes, BorderLayout.NORTH);
		getContentPane().add(splitDivisor, BorderLayout.CENTER);

		setTitle("Configuração de layout");
		addComponentListener(this);
		splitDivisor.setLeftComponent(scrollArea);
		splitDivisor.setRightComponent(montarPanelDireita());
		splitDivisor.setDividerLocation(400);
		splitDivisor.setDividerSize(2);
		scrollArea.setColumnHeaderView(pagina.getReguaHorizontal());
		scrollArea.setRowHeaderView(pagina.getReguaVertical());
		scrollArea.getViewport().add(pagina, null);

		configurarPagina();

		Insets margens = buttonParametros.getMargin();
		margens.left = 4;
		margens.right = 4;

		buttonParametros.setVisible(false);
		buttonVisualizar.setVisible(false);
		buttonImportar.setVisible(false);
		buttonExportar.setVisible(false);
		buttonOcultarLinhas.setVisible(false);

		botoes.put(buttonRotulo, Rotulo.class);
		botoes.put(buttonCampo, Campo.class);
		botoes.put(buttonTexto, Texto.class);
		botoes.put(buttonHistorico, Historico.class);
		botoes.put(buttonExpressao, Expressao.class);
		botoes.put(buttonResAnterior, ResultadoAnterior.class);
		botoes.put(buttonDados, Dados.class);
		botoes.put(buttonImagem, Imagem.class);
		botoes.put(buttonAssinatura, Assinatura.class);
		botoes.put(buttonForma, Forma.class);
		botoes.put(buttonCodBarras, CodigoBarrasConf.class);
		botoes.put(buttonRegua, ReguaReferencial.class);
		botoes.put(buttonExterno, Externo.class);
		botoes.put(buttonGrafico, Grafico.class);
		botoes.put(buttonRTF, Rtf.class);
		botoes.put(buttonCodigoQRCode, CodigoQRCode.class);

		buttonOk.setText("Selecionar");
		buttonLigacoes.setVisible(false);
		panelComponentes.setVisible(false);
	}

	/**
	 * Runs from field initializers during construction, where this is already a valid listener.
	 */
	private JButton criarBotaoComponente(String imagem, String toolTipText) {
		JButton button = new JButton(imagem == null ? new ImageIcon() : ImagemUtils.carregaImagemEvtevex("editor/" + imagem + ".jpg"));
		button.addActionListener(this);
		button.setBackground(Color.white);
		button.setPreferredSize(new Dimension(50, 40));
		button.setToolTipText(toolTipText);
		return button;
	}

	/**
	 * Defaults for a fresh page: body configuration, header, summary and footer heights of 2, size
	 * 21 by 29.7 and margin 1.5 at indexes 0 to 3, which the XML loaders use as left, right, top
	 * and bottom. Pagination follows isConfiguracaoCampoResult, so that flag must be set before
	 * the init methods run.
	 */
	private void configurarPagina() {
		pagina.setLayout(null);
		pagina.setTipoConfiguracao(Pagina.CORPO);
		pagina.setAlturaCabecalho(2D);
		pagina.setAlturaSumario(2D);
		pagina.setAlturaRodape(2D);
		pagina.setTamanho(21, (float) 29.7);
		pagina.setMargem(1.5, 0);
		pagina.setMargem(1.5, 1);
		pagina.setMargem(1.5, 2);
		pagina.setMargem(1.5, 3);
		pagina.setResultadoCampo(isConfiguracaoCampoResult);
		pagina.getControlePaginas().setPermitirPaginacao(isConfiguracaoCampoResult);
	}

	/**
	 * Right side: properties table on top and the import panel below it. Row 0 holds the status
	 * label across four columns, row 1 the exam code and row 2 the version, shown as the combo or
	 * the label. An empty filler panel sits at column 3, row 3.
	 */
	private JPanel montarPanelDireita() {
		JPanel propriedades = ComponenteFactory.novoJPanelBorderLayout("Propriedades", new JScrollPane(pagina.getTablePropriedades()));

		GridBagConstraints cons = new GridBagConstraints(0, 0, 4, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0);
		panelCamposImportacao.add(labelCamposCarregados, cons);
		cons.gridy = 1;
		cons.gridwidth = 1;
		panelCamposImportacao.add(ComponenteFactory.novoJLabel("Exame: ", new Dimension(10, 22)), cons);
		cons.gridx = 1;
		cons.gridwidth = 2;
		panelCamposImportacao.add(labelExameExterno, cons);
		cons.gridx = 0;
		cons.gridy = 2;
		cons.gridwidth = 1;
		panelCamposImportacao.add(ComponenteFactory.novoJLabel("Versão: ", new Dimension(10, 22)), cons);
		cons.gridx = 1;
		cons.gridwidth = 2;
		if (protocoloUsaComboVersoesPorExame()) {
			panelCamposImportacao.add(comboVersoes, cons);
		} else {
			panelCamposImportacao.add(labelVersaoCampos, cons);
			cons.gridx = 3;
			cons.gridy = 3;
			cons.gridwidth = 1;
			cons.weightx = 0;
		}
		cons.gridx = 3;
		cons.gridy = 3;
		cons.gridwidth = 1;
		cons.weightx = 0;

		panelCamposImportacao.add(new JPanel(), cons);
		panelCamposImportacao.setVisible(false);

		return ComponenteFactory.novoJPanelBorderLayout(propriedades, null, panelCamposImportacao, null, null);
	}

	/**
	 * True only when the current protocol's map holds more than one version. Example: HPardini
	 * with 2 entries shows the combo, with 1 entry the label.
	 */
	private boolean protocoloUsaComboVersoesPorExame() {
		return protocolo == Protocolo.HPardini && camposHPardini != null && camposHPardini.size() > 1
				|| protocolo == Protocolo.INDLab && camposIndLab != null && camposIndLab.size() > 1
				|| protocolo == Protocolo.MercolabWS && camposMercolab != null && camposMercolab.size() > 1
				|| protocolo == Protocolo.Shift && camposShift != null && camposShift.size() > 1;
	}

	public void componentHidden(ComponentEvent ce) {
	}

	public void componentMoved(ComponentEvent ce) {
	}

	/**
	 * Must follow setTipoConfiguracao, which hides this button.
	 */
	public void setHabilitarQRCode() {
		buttonCodigoQRCode.setVisible(true);
	}

	/**
	 * Blank or non-numeric values are ignored, keeping the previous value ("0" at first).
	 */
	public void setVersaoExame(String versaoExame) {
		if (!Funcoes.textoVazio(versaoExame) && Funcoes.isNumeric(versaoExame)) {
			this.versaoExame = versaoExame;
		}
	}

	/**
	 * The first non-blank value wins; later values are ignored while the field is not blank.
	 */
	public void setVersaoExameLabExterno(String versaoExameLabExterno) {
		if (versaoExameLabExterno.trim().length() > 0 && Funcoes.textoVazio(this.versaoExameLabExterno)) {
			this.versaoExameLabExterno = versaoExameLabExterno;
		}
	}
}
