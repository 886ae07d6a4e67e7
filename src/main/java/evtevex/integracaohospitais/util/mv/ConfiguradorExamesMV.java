/*
 * Swing dialog that maps one Evtevex exam and material to an exam and material code of the MV
 * hospital system, and maps laudo fields onto MV result fields, reading and writing both as XML
 * strings. The exam type combo decides the layout. SADT shows a grid of result values, and each
 * value row carries its own list of ConfiguracaoCampoSadt objects, which the lower campos grid
 * shows and edits. Cultura SADT shows combos for general and germ fields plus an antimicrobial
 * grid. setCamposLaudo fills every field combo and should run before carregaDados, because loading
 * flags any stored name missing from those combos and the renderers paint flagged names red.
 * getXmlIntegracaoHospital and getXmlAssociacaoCampos rebuild the XML from the current widgets,
 * and acaoOk checks the code pair and queries examematcoleta for another exam already using the
 * same MV codes.
 */
package evtevex.integracaohospitais.util.mv;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.sistemas.mv.IntegracaoHospitalMV;
import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Janela para configurar a associação de exames do evtevex e do MV.
 * 
 */
@SuppressWarnings("serial")
public class ConfiguradorExamesMV extends AbstractConfiguradorExamesIntegracaoHospital implements WindowListener {

	/**
	 * Responsável por gerar a tela correta para a inserçao da integração
	 * 
	 * @param pai
	 * @param xmlIntegracaoHospital
	 * @param xmlAssociacaoCampos
	 * @param codigoExameEvtevex
	 * @param codigoMaterialEvtevex
	 * @return nova instância para a tela.
	 */
	public static ConfiguradorExamesMV novaInstancia(Window pai, String xmlIntegracaoHospital,
			String xmlAssociacaoCampos, String codigoExameEvtevex, Integer codigoMaterialEvtevex) {
		// Picks the constructor from the runtime type of the parent window, since the superclass
		// is built from either a Frame or a Dialog. Any other Window subtype, or a null parent
		// (null fails both instanceof tests), falls through to the final return and yields null,
		// so callers get no dialog in that case.
		if (pai instanceof Frame) { // Frame
			return new ConfiguradorExamesMV((Frame) pai, "Configuração para exames do MV", xmlIntegracaoHospital, xmlAssociacaoCampos,
					codigoExameEvtevex, codigoMaterialEvtevex);
		} else if (pai instanceof Dialog) { // Dialog
			return new ConfiguradorExamesMV((Dialog) pai, "Configuração para exames do MV", xmlIntegracaoHospital, xmlAssociacaoCampos,
					codigoExameEvtevex, codigoMaterialEvtevex);
		}
		return null;
	}
	
	/**
	 * Guarda as constantes para a listagem de valores.
	 */
	public static final String TAG_LISTA_VALOR = "listavalor";
	/**
	 * Guarda as constantes para a listagem de campos
	 */
	public static final String TAG_LISTA_CAMPO = "listacampo";
	/**
	 * Guarda as constantes para a listagem de germes.
	 */
	public static final String TAG_LISTA_GERME = "listagerme";
	/**
	 * Guarda as constantes para a listagem de antimicrobianos.
	 */
	public static final String TAG_LISTA_ANTIMICROBIANO = "listaanti";
	/**
	 * Tipo de resultado.
	 */
	public static final String TAG_TIPO_RESULTADO = "tipo";
	/**
	 * Guarda o objeto valor
	 */
	public static final String TAG_VALOR = "valor";
	/**
	 * Guarda o objeto campo.
	 */
	public static final String TAG_CAMPO = "campo";
	/**
	 * Guarda o objeto germe
	 */
	public static final String TAG_GERME = "germe";
	/**
	 * Guarda o objeto anti microbiano.
	 */
	public static final String TAG_ANTIMICROBIANO = "antimicrobiano";
	/**
	 * Guarda a descrição no valor.
	 */
	public static final String TAG_VALOR_DESCRICAO = "valdesc";
	/**
	 * Guarda a versão do valor
	 */
	public static final String TAG_VALOR_VERSAO = "valversao";
	/**
	 * Guarda a ordem do valor.
	 */
	public static final String TAG_VALOR_ORDEM = "valordem";
	/**
	 * Guarda o campo evtevex do campo.
	 */
	public static final String TAG_CAMPO_EVTEVEX = "evtevex";
	/**
	 * Guarda o campo do hospital.
	 */
	public static final String TAG_CAMPO_HOSPITAL = "hosp";
	/**
	 * Guarda a contagem de colônias do germe.
	 */
	public static final String TAG_GERME_CONTAGEM_COLONIAS = "germecolonias";
	/**
	 * Guarda a descrição do germe evtevex.
	 */
	public static final String TAG_GERME_EVTEVEX = "germejalis";
	/**
	 * Guarda a versão do germe.
	 */
	public static final String TAG_GERME_VERSAO = "germeversao";
	/**
	 * Guarda a ordem do germe
	 */
	public static final String TAG_GERME_ORDEM = "germeordem";
	/**
	 * Guarda o resultado geral do germe
	 */
	public static final String TAG_GERME_RESULTADO_GERAL = "germeresultgeral";
	/**
	 * Guarda a observação geral do germe
	 */
	public static final String TAG_GERME_OBSERVACAO_GERAL = "germeobsgeral";
	/**
	 * Guarda a descrição do anti evtevex
	 */
	public static final String TAG_ANTIMICROBIANO_EVTEVEX = "antijalis";
	/**
	 * Guarda o resultado do antimicrobiano.
	 */
	public static final String TAG_ANTIMICROBIANO_RESULTADO = "antiresult";
	/**
	 * Guarda o código da associacao de germes.
	 */
	public static final String TAG_ASSOCIACAO_GERME = "assoc";
	/**
	 * Guarda o nome do germe para associacao.
	 */
	public static final String TAG_ASSOCIACAO_GERME_NOME = "assocgerme";
	/**
	 * Guarda o código do germe MV para associacao.
	 */
	public static final String TAG_ASSOCIACAO_GERME_CODIGO_MV = "assocmv";
	/**
	 * Guarda o código da associacao do medicamento.
	 */
	public static final String TAG_ASSOCIACAO_MEDICAMENTO = "assocmed";
	/**
	 * Guarda o nome do medicamento para associacao.
	 */
	public static final String TAG_ASSOCIACAO_MEDICAMENTO_NOME = "assocnomemed";
	/**
	 * Guarda o código do medicamento MV para associacao.
	 */
	public static final String TAG_ASSOCIACAO_MEDICAMENTO_CODIGO_MV = "assocmedmv";
	/**
	 * Guarda o código da associacao de colonias.
	 */
	public static final String TAG_ASSOCIACAO_COLONIA = "assoc";
	/**
	 * Guarda o nome da associacao de colonias
	 */
	public static final String TAG_ASSOCIACAO_COLONIA_NOME = "assocnomecol";
	/**
	 * Guarda o código da associacao de colonia MV.
	 */
	public static final String TAG_ASSOCIACAO_COLONIA_CODIGO_MV = "assocmv";	
	
	/**
	 * Enumera os campos do laudo SADT possíveis de serem associados.
	 */
	public enum CampoResultadoSADT {
		/**
		 * The numeric codigo is what getXmlAssociacaoCampos writes as the hospital value of each
		 * campo element, and what getCampoResultado resolves on load. Changing a code therefore
		 * breaks the link to associations already stored. The tag is shared between constants (six
		 * of them use "valorInicio" or "valorFim"), so only codigo identifies a constant uniquely.
		 */
		ABSOLUTO_ABSURDO_VALOR_INICIO(1, "Absoluto Absurdo - Valor Início", "valorInicio"), 
		ABSOLUTO_ABSURDO_VALOR_FIM(2, "Absoluto Absurdo - Valor Fim", "valorFim"), 
		ABSOLUTO_LIMITE_VALOR_INICIO(4, "Absoluto Limite - Valor Início", "valorInicio"), 
		ABSOLUTO_LIMITE_VALOR_FIM(5, "Absoluto Limite - Valor Fim", "valorFim"), 
		ABSOLUTO_NORMAL_VALOR_INICIO(7, "Absoluto Normal - Valor Início", "valorInicio"), 
		ABSOLUTO_NORMAL_VALOR_FIM(8, "Absoluto Normal - Valor Fim", "valorFim"),
		PERCENTUAL_ABSURDO_VALOR_INICIO(12, "Percentual Absurdo - Valor Início", "valorInicio"),
		PERCENTUAL_ABSURDO_VALOR_FIM(13, "Percentual Absurdo - Valor Fim", "valorFim"),
		PERCENTUAL_LIMITE_VALOR_INICIO(15, "Percentual Limite - Valor Início", "valorInicio"), 
		PERCENTUAL_LIMITE_VALOR_FIM(16, "Percentual Limite - Valor Fim", "valorFim"), 
		PERCENTUAL_NORMAL_VALOR_INICIO(18, "Percentual Normal - Valor Início", "valorInicio"), 
		PERCENTUAL_NORMAL_VALOR_FIM(19, "Percentual Normal - Valor Fim", "valorFim"),
		RESULTADO_EXAME(20, "Resultado Exame", "resultadoExame"),
		UNIDADE_REFERENCIA(21, "Unidade Referência", "unidadeReferencia"),
		OBSERVACAO(23, "Observação", "obs");
		
		/**
		 * Set once by the private constructor; descricao is the text the combo and the campos grid
		 * display through toString.
		 */
		int codigo = -1;
		String descricao = null;
		String tag = null;
		private CampoResultadoSADT(int codigo, String descricao, String tag) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.tag = tag;
		}
		public String getTag() {
			return tag;
		}
		/**
		 * Returning the description makes comboCampoMV and the "Campo MV" column show readable
		 * labels while the cell still holds the enum constant itself.
		 */
		public String toString() {
			return descricao;
		}
		
		public int getCodigo() {
			return codigo;
		}
		
		/**
		 * Recebe um código de um campo e busca o mesmo nos valores possíveis.
		 * @param codigo
		 * @return
		 */
		public static CampoResultadoSADT getCampoResultado(Integer codigo) {
			// Linear scan over the constants comparing codigo, e.g. 20 returns RESULTADO_EXAME and
			// 3 returns null because no constant carries it. The comparison unboxes the Integer
			// argument, so it must not be null or the comparison throws NullPointerException.
			CampoResultadoSADT[] campos = CampoResultadoSADT.values();
			for (int i = 0; i < campos.length; i++) {
				if (campos[i].codigo == codigo) {
					return campos[i];
				}
			}
			return null;
		}
	}
	/**
	 * Define o que é possível de ser configurado pelo usuário em um exame formulário do tipo formulário.
	 * 
	 * 
	 */
	static public enum TipoExame {
		/**
		 * The one-letter codes are what getXmlAssociacaoCampos writes under TAG_TIPO_RESULTADO and
		 * what carregaDados reads back. The combo lists CULTURA_SADT first, but montaTela selects
		 * index 0 only to trigger the layout and carregaDados may change it afterwards.
		 */
		CULTURA_SADT("C", "Cultura SADT"), SADT("S", "SADT");
		String codigo = null;
		String descricao = null;
		private TipoExame(String codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}
		public String getCodigo() {
			return codigo;
		}
		public String getDescricao() {
			return descricao;
		}
		
		/**
		 * Combo display text; the combo holds the enum constants themselves, so listeners can
		 * compare the selected item by identity.
		 */
		public String toString() {
			return descricao;
		}
		
		/**
		 * Recebe um código de tipo de exame e retorna o tipo encontrado.
		 * @param codigo
		 * @return
		 */
		public static TipoExame getTipoExame(String codigo) {
			// Case-insensitive match on the code, so "s" and "S" both give SADT. An unknown code
			// or null gives null, because equalsIgnoreCase(null) is false, and carregaDados then
			// falls back to selecting SADT.
			TipoExame[] tipos = TipoExame.values();
			for (int i = 0; i < tipos.length; i++) {
				if (tipos[i].getCodigo().equalsIgnoreCase(codigo)) {
					return tipos[i];
				}
			}
			return null;
		}
	}
	
	/**
	 * Red marks a name that is no longer among the laudo fields (see montaLegenda); black is
	 * written back for every other cell because the renderer component is reused.
	 */
	private static  final Color COR_ERRO = Color.RED;
	private static final Color COR_OK = Color.BLACK;
	
	/**
	 * Column indices into modeloValores rows. The grid is built with three header names, but every
	 * row array also carries a fourth item, the ArrayList of ConfiguracaoCampoSadt for that value,
	 * read at COLUNA_VALOR_OBJETO.
	 */
	private final int COLUNA_VALOR_DESCRICAO = 0;
	private final int COLUNA_VALOR_VERSAO = 1;
	private final int COLUNA_VALOR_ORDEM = 2;
	private final int COLUNA_VALOR_OBJETO = 3;
	
	/**
	 * Column indices into modeloCampos rows: the Evtevex name, the CampoResultadoSADT constant, the
	 * error flag read by RendererCampos, and the ConfiguracaoCampoSadt instance that is also in
	 * the selected value's list.
	 */
	private final int COLUNA_CAMPO_EVTEVEX = 0;
	private final int COLUNA_CAMPO_MV = 1;
	private final int COLUNA_CAMPO_ERRO = 2;
	private final int COLUNA_CAMPO_OBJETO = 3;
	
	/**
	 * Column indices into modeloAntimicrobiano rows: the two visible names, then one error flag
	 * per name, read by RendererAntimicrobianos.
	 */
	private final int COLUNA_ANTI_EVTEVEX = 0;
	private final int COLUNA_ANTI_RESULTADO = 1;
	private final int COLUNA_ANTI_ERRO_EVTEVEX = 2;
	private final int COLUNA_ANTI_ERRO_RESULTADO = 3;
	
	private JLabel labelTipoExame = new JLabel("Tipo de exame:");
	private JLabel labelValorDescricao = new JLabel("Descrição valor");
	private JLabel labelValorVersao = new JLabel("Versão");
	private JLabel labelValorOrdem = new JLabel("Ordem");
	private JLabel labelGermeCampoEvtevex = new JLabel("Descrição do germe:");
	private JLabel labelCampoMV = new JLabel("Campo do MV");
	private JLabel labelCodigoExameMV = new JLabel("Código exame MV:");
	private JLabel labelCodigoMaterialMV = new JLabel("Código material MV:");
	private JLabel labelGermeContagemColonias = new JLabel("Contagem de colônias:");
	private JLabel labelGermeResultadoGeral = new JLabel("Resultado Geral:");
	private JLabel labelGermeObservacaoGeral = new JLabel("Observação Geral:");
	private JLabel labelAntimicrobiano = new JLabel("Antimicrobiano");
	private JLabel labelAntimicrobianoResultado = new JLabel("Resultado");
	private JLabel labelGermeVersao = new JLabel("Versão:");
	private JLabel labelGermeOrdem = new JLabel("Ordem:");
	private JLabel labelCampoEvtevex = new JLabel("Campo Evtevex");
	
	/**
	 * comboTipoExame and comboCampoMV are filled from the enums here. The laudo field combos start
	 * empty and are only filled by setCamposLaudo, and windowOpened warns when comboCampoEvtevex
	 * is still empty.
	 */
	private JComboBox comboTipoExame = new JComboBox(TipoExame.values());
	private JComboBox comboCampoEvtevex = new JComboBox();
	private JComboBox comboCampoMV = new JComboBox(CampoResultadoSADT.values());
	private JComboBox comboGermeContagemColonias = new JComboBox();
	private JComboBox comboGermeResultadoGeral = new JComboBox();
	private JComboBox comboGermeObservacaoGeral = new JComboBox();
	private JComboBox comboAntimicrobiano = new JComboBox(); 
	private JComboBox comboAntimicrobianoResultado = new JComboBox(); 
	private JComboBox comboGermeEvtevex = new JComboBox();
	
	private JButton buttonOkValores = new JButton("OK");
	private JButton buttonOkCampos = new JButton("OK");
	private JButton buttonOkAntimicrobianos = new JButton("OK");
	/**
	 * These three buttons sit in the superclass's left button panel and are shown only while the
	 * Cultura SADT layout is active; the type listener toggles their visibility.
	 */
	private JButton buttonAssociarGermes = new JButton("Germes");
	private JButton buttonAssociarMedicamentos = new JButton("Medicamentos");
	private JButton buttonAssociarColonias = new JButton("Colônias");	
	
	private TTextField textValorDescricao = new TTextField(30, TTextField.TEXTO);
	private TTextField textValorVersao = new TTextField(4, TTextField.INTEIRO);
	private TTextField textValorOrdem = new TTextField(4, TTextField.INTEIRO);	
	private TTextField textCodigoExameMV = new TTextField(10, TTextField.TEXTO);
	private TTextField textCodigoMaterialMV = new TTextField(10, TTextField.TEXTO);
	private TTextField textGermeVersao = new TTextField(4, TTextField.INTEIRO);
	private TTextField textGermeOrdem = new TTextField(4, TTextField.INTEIRO);
	
	private ModeloGridTable modeloValores = new ModeloGridTable(new String[]{"Descrição Valor", "Versão", "Ordem"});
	private JTable tableValores = new JTable(modeloValores);
	private JScrollPane scrollValores = new JScrollPane(tableValores);	
	private ModeloGridTable modeloCampos = new ModeloGridTable(new String[]{"Campo Evtevex", "Campo MV"});
	private JTable tableCampos = new JTable(modeloCampos);
	private JScrollPane scrollCampos = new JScrollPane(tableCampos);
	private ModeloGridTable modeloAntimicrobiano = new ModeloGridTable(new String[]{"Antimicrobiano", "Resultado"});
	private JTable tableAntimicrobiano = new JTable(modeloAntimicrobiano);
	private JScrollPane scrollAntimicrobiano = new JScrollPane(tableAntimicrobiano);
	
	private JPanel panelConfiguracaoLaudo = new JPanel(new BorderLayout());
	private JPanel panelValores = new JPanel(new GridBagLayout());
	private JPanel panelCampos = new JPanel(new GridBagLayout());
	private JPanel panelGermes = new JPanel(new GridBagLayout());
	private JPanel panelGeralGerme = new JPanel(new GridBagLayout());
	private JPanel panelAntimicrobianos = new JPanel(new GridBagLayout());
	
	/**
	 * Row index being edited in each grid, or -1 when the next OK adds a new row. The delete
	 * handlers shift these indices so they keep pointing at the same row after a removal above it.
	 */
	private int editandoLinhaValor = -1;
	private int editandoLinhaGerme = -1;
	private int editandoLinhaAntimicrobiano = -1;
	
	/**
	 * The association loaded for editing with the Space key. It is matched by object identity
	 * rather than by row index, and it is reset whenever the value selection changes or its row is
	 * deleted.
	 */
	private ConfiguracaoCampoSadt objetoEdicaoCampo = null;
	
	private String xmlAssociacaoGermes = null;
	private String xmlAssociacaoMedicamento = null;
	
	/**
	 * The Evtevex exam and material this dialog is configuring, used only to exclude their own row
	 * from the duplicate search in buscaExamesAssociadosMV.
	 */
	private String codigoExameEvtevex = null;
	private Integer codigoMaterialEvtevex = null;
	
	/**
	 * Cria uma nova instância da janela dos exames do MV utilizando como parent uma janela do tipo dialog.
	 * 
	 * @param pai janela pai
	 * @param titulo título da janela
	 * @param xmlIntegracaoHospital XML com a integração do exame
	 * @param xmlAssociacaoCampos XML com a associação dos campos
	 * @param codigoExameEvtevex código do exame no evtevex
	 * @param codigoMaterialEvtevex código do material do exame no evtevex
	 */
	public ConfiguradorExamesMV(Dialog pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos, String codigoExameEvtevex, Integer codigoMaterialEvtevex) {
		// The fields are stored before montaTela, but the UI starts with empty field combos and
		// grids. The XML handed to the superclass is only shown once setCamposLaudo and
		// carregaDados are called on the instance.
		super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
		this.codigoExameEvtevex = codigoExameEvtevex;
		this.codigoMaterialEvtevex = codigoMaterialEvtevex;
		montaTela();
	}
	
	/**
	 * Cria uma nova instância da janela dos exames do MV utilizando como parent uma janela do tipo frame.
	 * 
	 * @param pai janela pai
	 * @param titulo título da janela
	 * @param xmlIntegracaoHospital XML com a integração do exame
	 * @param xmlAssociacaoCampos XML com a associação dos campos
	 * @param codigoExameEvtevex código do exame no evtevex
	 * @param codigoMaterialEvtevex código do material do exame no evtevex
	 */
	public ConfiguradorExamesMV(Frame pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos, String codigoExameEvtevex, Integer codigoMaterialEvtevex) {
		// Same setup as the Dialog constructor; only the parent type given to the superclass
		// differs.
		super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
		this.codigoExameEvtevex = codigoExameEvtevex;
		this.codigoMaterialEvtevex = codigoMaterialEvtevex;
		montaTela();
	}
	
	/**
	 * Recebe a lista dos campos existentes para a montagem do laudo e distribui  nos combos pertinentes.
	 * @param campos
	 */
	public void setCamposLaudo(String[] campos) {
		// A null array leaves every combo untouched. Items are appended with addItem, so a second
		// call adds the names again rather than replacing them.
		if (campos != null) {
			ArrayList<String> listaCampos = new ArrayList<String>();
			for (int i = 0; i < campos.length; i++) {
				listaCampos.add(campos[i]);
			}
			// Sorting uses natural String order, which is case-sensitive: "Zinco" sorts before
			// "albumina" because uppercase letters come first.
			Collections.sort(listaCampos);
			// Only the three general and colony combos get a leading blank entry, so those can be
			// left unassigned and serialize as an empty string. The germ, antimicrobial and campo
			// combos start at the first real field.
			comboGermeContagemColonias.addItem("");
			comboGermeResultadoGeral.addItem("");
			comboGermeObservacaoGeral.addItem("");
			for (String campo : listaCampos) {
				comboCampoEvtevex.addItem(campo);
				comboGermeContagemColonias.addItem(campo);
				comboGermeResultadoGeral.addItem(campo);
				comboGermeObservacaoGeral.addItem(campo);
				comboAntimicrobiano.addItem(campo);
				comboAntimicrobianoResultado.addItem(campo);
				comboGermeEvtevex.addItem(campo);
			}
		}
	}
	
	/**
	 * Recebe informações do componente para gerar a string xml.
	 * 	
	 */
	public String getXmlIntegracaoHospital() {
		// With a blank exam code no integration XML is produced and null is returned. The material
		// code is written as typed, even when empty, because acaoOk is what enforces that both
		// codes are filled or both are blank. buscaExamesAssociadosMV searches stored XML for
		// these same tag names.
		if (!Funcoes.textoVazio(textCodigoExameMV)) {
			XMLStringBuilder xml = new XMLStringBuilder();
			try {
				xml.abrir("xmlexamehospital");
					xml.escrever("protocolo", ProtocoloIntegracaoHospital.MV.getNome());
					xml.escrever("codExame", textCodigoExameMV.getText());
					xml.escrever("codMaterial", textCodigoMaterialMV.getText());
				xml.fechar("xmlexamehospital");
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}			
			return xml.getXML();
		}
		return null;
	}	

	/**
	 * Recebe informações das associações para gerar a string xml.
	 * 
	 */
	public String getXmlAssociacaoCampos() {
		// Unlike the integration XML, this always returns a document carrying the protocol and
		// type code. It returns null only when building fails, after the error is shown to the
		// user.
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir("xmlassociacaocampos");
				xml.escrever("protocolo", ProtocoloIntegracaoHospital.MV.getNome());
				// The cast needs a selected TipoExame. montaTela selects index 0, and later code
				// only selects other constants, so the selection is never empty here.
				xml.escrever(TAG_TIPO_RESULTADO, ((TipoExame)comboTipoExame.getSelectedItem()).codigo);
				if (comboTipoExame.getSelectedItem() == TipoExame.CULTURA_SADT) {
					// Cultura SADT serializes exactly one germ element, taken from the germ combos
					// and text fields rather than from a grid. A blank combo entry is written as
					// an empty string.
					xml.escrever(TAG_GERME_OBSERVACAO_GERAL, comboGermeObservacaoGeral.getSelectedItem().toString());
					xml.escrever(TAG_GERME_RESULTADO_GERAL, comboGermeResultadoGeral.getSelectedItem().toString());
					xml.abrir(TAG_LISTA_GERME);
						xml.abrir(TAG_GERME);
							xml.escrever(TAG_GERME_EVTEVEX, comboGermeEvtevex.getSelectedItem().toString());
							xml.escrever(TAG_GERME_VERSAO, textGermeVersao.getText());
							xml.escrever(TAG_GERME_ORDEM, textGermeOrdem.getText());
							xml.escrever(TAG_GERME_CONTAGEM_COLONIAS, comboGermeContagemColonias.getSelectedItem().toString());
						xml.fechar(TAG_GERME);
					xml.fechar(TAG_LISTA_GERME);
					xml.abrir(TAG_LISTA_ANTIMICROBIANO);
					// Only the two name columns are written; the red error flags are derived again
					// on every load and are not persisted.
					for (int i = 0; i < modeloAntimicrobiano.getRowCount(); i++) {
						xml.abrir(TAG_ANTIMICROBIANO);
						xml.escrever(TAG_ANTIMICROBIANO_EVTEVEX, modeloAntimicrobiano.getValueAt(i, 0).toString());
						xml.escrever(TAG_ANTIMICROBIANO_RESULTADO, modeloAntimicrobiano.getValueAt(i, 1).toString());
						xml.fechar(TAG_ANTIMICROBIANO);
					}
					xml.fechar(TAG_LISTA_ANTIMICROBIANO);
				} else {				
					// SADT writes one valor element per grid row. A value with an empty
					// association list gets no listacampo element at all, which loads back as an
					// empty list.
					xml.abrir(TAG_LISTA_VALOR);
					for (int i = 0; i < modeloValores.getRowCount(); i++) {
						xml.abrir(TAG_VALOR);
							xml.escrever(TAG_VALOR_DESCRICAO, modeloValores.getValueAt(i, 0).toString());
							xml.escrever(TAG_VALOR_VERSAO, modeloValores.getValueAt(i, 1).toString());
							xml.escrever(TAG_VALOR_ORDEM, modeloValores.getValueAt(i, 2).toString());
							// This is the same ArrayList instance the campos grid edits for that
							// row, so additions, edits and deletions made there are already
							// reflected here without copying.
							ArrayList<Object> lista = (ArrayList<Object>)modeloValores.getValueAt(i, 3);
							if (lista != null && !lista.isEmpty()) {
								xml.abrir(TAG_LISTA_CAMPO);
								for (Object campo : lista) {
									xml.abrir(TAG_CAMPO);
										ConfiguracaoCampoSadt aux = (ConfiguracaoCampoSadt)campo;
										xml.escrever(TAG_CAMPO_EVTEVEX, aux.campoEvtevex);
										// The enum code is written as text, e.g. RESULTADO_EXAME
										// becomes "20". On load, preencheDadosCampos parses it
										// back with Integer.parseInt and getCampoResultado.
										xml.escrever(TAG_CAMPO_HOSPITAL, "" + aux.campoMV.getCodigo());
									xml.fechar(TAG_CAMPO);
								}					
								xml.fechar(TAG_LISTA_CAMPO);
							}						
						xml.fechar(TAG_VALOR);
					}
					xml.fechar(TAG_LISTA_VALOR);
				}
			xml.fechar("xmlassociacaocampos");	
		} catch (Exception e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}	
		return xml.getXML();
	}	
	
	/**
	 * Monta a estrutura da tela.
	 */
	private void montaTela() {
		// Builds a BorderLayout with the code fields on top, the type-dependent laudo panel in the
		// centre and the colour legend at the bottom.
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new BorderLayout());
		JPanel panelCodigo = new JPanel(new GridBagLayout());
		JPanel panelLegenda = new JPanel(new GridBagLayout());
		JPanel panelTipoExame = new JPanel(new FlowLayout(FlowLayout.LEFT));
		
		panelCentral.add(panelCodigo, BorderLayout.NORTH);
		panelCentral.add(panelConfiguracaoLaudo, BorderLayout.CENTER);
		panelCentral.add(panelLegenda, BorderLayout.SOUTH);
		
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(5, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;		
		
		labelCodigoExameMV.setDisplayedMnemonic('V');
		labelCodigoExameMV.setLabelFor(textCodigoExameMV);
		panelCodigo.add(labelCodigoExameMV, c);
		
		c.gridx++;
		// A fixed preferred and minimum size keeps GridBagLayout from collapsing the field to a
		// few pixels when space is short.
		textCodigoExameMV.setPreferredSize(d = new Dimension(100, 20));
		textCodigoExameMV.setMinimumSize(d);
		panelCodigo.add(textCodigoExameMV, c);
		
		c.gridx++;
		c.insets = new Insets(5, 20, 1, 1);
		labelCodigoMaterialMV.setDisplayedMnemonic('g');
		labelCodigoMaterialMV.setLabelFor(textCodigoMaterialMV);
		panelCodigo.add(labelCodigoMaterialMV, c);
		
		c.gridx++;
		c.insets = new Insets(5, 1, 1, 1);
		textCodigoMaterialMV.setPreferredSize(d = new Dimension(100, 20));
		textCodigoMaterialMV.setMinimumSize(d);
		panelCodigo.add(textCodigoMaterialMV, c);
		
		// An empty label with weightx 1 absorbs all spare width, keeping the code fields packed to
		// the left.
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelCodigo.add(new JLabel(), c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		labelTipoExame.setDisplayedMnemonic('T');
		labelTipoExame.setLabelFor(comboTipoExame);
		panelTipoExame.add(labelTipoExame);
		comboTipoExame.setPreferredSize(d = new Dimension(140, 20));
		comboTipoExame.setMinimumSize(d);
		panelTipoExame.add(comboTipoExame);
		panelCodigo.add(panelTipoExame, c);
		
		panelConfiguracaoLaudo.setBorder(new TitledBorder("Configuração do laudo"));
		
		montaLegenda(panelLegenda);
		
		// The combo selects its first item on construction. Clearing the selection before the
		// listener is attached makes the later setSelectedIndex(0) a real change that fires
		// SELECTED and builds the SADT layout. Without it, selecting an already-selected index
		// fires no event and the laudo panel would stay empty.
		comboTipoExame.setSelectedIndex(-1);
		
		montaListeners();
		
		comboTipoExame.setSelectedIndex(0);
		// Registered for Object.class so every column of these grids goes through the colour
		// logic, including the enum in the MV column.
		tableCampos.setDefaultRenderer(Object.class, new RendererCampos());
		tableAntimicrobiano.setDefaultRenderer(Object.class, new RendererAntimicrobianos());
		
		// The type listener has already placed the SADT panels, still empty, into the laudo panel;
		// these calls fill all five panels before the window is shown.
		montaPanelValores();
		montaPanelCampos();
		montaPanelGeralGerme();
		montaPanelGermes();
		montaPanelAntimicrobianos();
		
		// The association buttons were hidden by the listener before being added here, and the
		// hidden state stays with the components, so they start invisible in the initial SADT
		// layout.
		montaPanelBotoes();
		
		// Resize
		setSize(570, 500);
		// A fixed 570x500 window; the GridBag minimum sizes set throughout are chosen to fit
		// inside it.
		setResizable(false);
		
		// Posicionamento da tela
		ScreenUtil.centralizar(this);
		
		//Removendo o popup de cancelar
		((JComponent)this.getContentPane()).getActionMap().remove("escape");
		
		// Focus starts on the MV exam code, the first field acaoOk validates.
		ScreenUtil.requisitarFoco(textCodigoExameMV);
		Funcoes.montaEnter(panelCentral);
	}
	
	/**
	 * Adds to the left-side button panel supplied by the superclass.
	 */
	private void montaPanelBotoes() {
		JPanel panelBotoesEsquerda = getPanelBotoesEsquerda();
		buttonAssociarGermes.setMnemonic('e');
		buttonAssociarMedicamentos.setMnemonic('m');
		buttonAssociarColonias.setMnemonic('l');
		panelBotoesEsquerda.add(buttonAssociarGermes);
		panelBotoesEsquerda.add(buttonAssociarMedicamentos);
		panelBotoesEsquerda.add(buttonAssociarColonias);
	}
	
	/**
	 * Monta o panel que possui as associaçãoes dos exames.
	 */
	private void montaPanelCampos() {
		// Row 0 holds the labels, row 1 the Evtevex combo, the MV combo and the OK button, and row
		// 2 the grid spanning three columns. The grid has weight 1 in both directions, so it takes
		// all extra space.
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
		
		c.insets = new Insets(5, 1, 1, 1);
		labelCampoEvtevex.setDisplayedMnemonic('A');
		labelCampoEvtevex.setLabelFor(comboCampoEvtevex);
		panelCampos.add(labelCampoEvtevex, c);
		
		c.gridx++;
		labelCampoMV.setDisplayedMnemonic('s');
		labelCampoMV.setLabelFor(comboCampoMV);
		panelCampos.add(labelCampoMV, c);
		
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(1, 1, 1, 1);
		comboCampoEvtevex.setPreferredSize(d = new Dimension(150, 20));
		comboCampoEvtevex.setMinimumSize(d);
		panelCampos.add(comboCampoEvtevex, c);
		
		c.gridx++;
		comboCampoMV.setPreferredSize(d = new Dimension(250, 20));
		comboCampoMV.setMinimumSize(d);
		panelCampos.add(comboCampoMV, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		buttonOkCampos.setMinimumSize(d = new Dimension(40, 20));
		buttonOkCampos.setPreferredSize(d);
		buttonOkCampos.setMargin(new Insets(1, 1, 1, 1));
		panelCampos.add(buttonOkCampos, c);		
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		modeloCampos.setColumnSize(new int[] {0,0}, tableCampos);
		scrollCampos.setMinimumSize(d = new Dimension(20, 120));
		scrollCampos.setPreferredSize(d = new Dimension(20, 120));
		panelCampos.add(scrollCampos, c);
	}
	
	/**
	 * Monta o panel com os valores possíveis do laudo.
	 */
	private void montaPanelValores() {
		// The description field stretches horizontally while version and order stay at 80 pixels.
		// The grid below spans the whole width and takes the remaining height.
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		panelValores.add(labelValorDescricao, c);
		
		c.gridx++;
		panelValores.add(labelValorVersao, c);
		
		c.gridx++;
		panelValores.add(labelValorOrdem, c);
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelValores.add(textValorDescricao, c);
		
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		textValorVersao.setMinimumSize(d = new Dimension(80, 20));
		textValorVersao.setPreferredSize(d);
		panelValores.add(textValorVersao, c);
		
		c.gridx++;
		textValorOrdem.setMinimumSize(d = new Dimension(80, 20));
		textValorOrdem.setPreferredSize(d);
		panelValores.add(textValorOrdem, c);
		
		c.gridx++;
		buttonOkValores.setMinimumSize(d = new Dimension(40, 20));
		buttonOkValores.setPreferredSize(d);
		buttonOkValores.setMargin(new Insets(1, 1, 1, 1));
		buttonOkValores.setMnemonic('K');
		panelValores.add(buttonOkValores, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		modeloValores.setColumnSize(new int[] {0,80,80}, tableValores);
		scrollValores.setMinimumSize(d = new Dimension(20, 120));
		scrollValores.setPreferredSize(d = new Dimension(20, 120));
		panelValores.add(scrollValores, c);
	}
	
	/**
	 * A two-row grid pairs the germ name with its version and the colony count with its order. The
	 * trailing filler label pushes the controls to the left edge.
	 */
	private void montaPanelGermes() {
		panelGermes.setBorder(new TitledBorder("Dados do germe"));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		panelGermes.add(labelGermeCampoEvtevex, c);
		
		c.gridx++;
		comboGermeEvtevex.setPreferredSize(new Dimension(150, 20));
		comboGermeEvtevex.setMinimumSize(new Dimension(150, 20));
		panelGermes.add(comboGermeEvtevex, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panelGermes.add(labelGermeVersao, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		textGermeVersao.setPreferredSize(new Dimension(80, 20));
		textGermeVersao.setMinimumSize(new Dimension(80, 20));
		panelGermes.add(textGermeVersao, c);
		
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(1, 1, 0, 0);
		panelGermes.add(labelGermeContagemColonias, c);
		
		c.gridx++;
		comboGermeContagemColonias.setPreferredSize(new Dimension(150, 20));
		comboGermeContagemColonias.setMinimumSize(new Dimension(150, 20));
		panelGermes.add(comboGermeContagemColonias, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panelGermes.add(labelGermeOrdem, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		textGermeOrdem.setPreferredSize(new Dimension(80, 20));
		textGermeOrdem.setMinimumSize(new Dimension(80, 20));
		panelGermes.add(textGermeOrdem, c);		
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelGermes.add(new JLabel(), c);
	}
	
	/**
	 * Monta o panel com os dados gerais do resultado do laudo.
	 */
	private void montaPanelGeralGerme() {
		// Shown above the germ panel in the Cultura SADT layout; both combos begin with the blank
		// entry added by setCamposLaudo.
		panelGeralGerme.setBorder(new TitledBorder("Dados gerais do resultado"));
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		
		labelGermeResultadoGeral.setLabelFor(comboGermeResultadoGeral);
		labelGermeResultadoGeral.setDisplayedMnemonic('R');
		panelGeralGerme.add(labelGermeResultadoGeral,c);
		
		c.gridx++;
		comboGermeResultadoGeral.setPreferredSize(new Dimension(150, 20));
		comboGermeResultadoGeral.setMinimumSize(new Dimension(150, 20));
		panelGeralGerme.add(comboGermeResultadoGeral, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		labelGermeObservacaoGeral.setLabelFor(comboGermeObservacaoGeral);
		labelGermeObservacaoGeral.setDisplayedMnemonic('b');
		panelGeralGerme.add(labelGermeObservacaoGeral, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		comboGermeObservacaoGeral.setPreferredSize(new Dimension(150, 20));
		comboGermeObservacaoGeral.setMinimumSize(new Dimension(150, 20));
		panelGeralGerme.add(comboGermeObservacaoGeral, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelGeralGerme.add(new JLabel(), c);
	}
	
	/**
	 * Cria o panel com os dados do combo de antimicrobianos.
	 */
	private void montaPanelAntimicrobianos() {
		// Two combos side by side feed the antimicrobial grid through the OK button. The grid row
		// spans the width and stretches vertically.
		panelAntimicrobianos.setBorder(new TitledBorder("Dados dos antimicrobianos"));
		Dimension d = null;
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 0;
		c.weighty = 0;
		panelAntimicrobianos.add(labelAntimicrobiano, c);
		
		c.gridx++;
		panelAntimicrobianos.add(labelAntimicrobianoResultado, c);		
		
		c.gridy++;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		comboAntimicrobiano.setMinimumSize(d = new Dimension(150, 20));
		comboAntimicrobiano.setPreferredSize(d);
		panelAntimicrobianos.add(comboAntimicrobiano, c);
		
		c.gridx++;
		comboAntimicrobianoResultado.setMinimumSize(d = new Dimension(150, 20));
		comboAntimicrobianoResultado.setPreferredSize(d);
		panelAntimicrobianos.add(comboAntimicrobianoResultado, c);
		
		c.gridx++;
		buttonOkAntimicrobianos.setMinimumSize(d = new Dimension(40, 20));
		buttonOkAntimicrobianos.setPreferredSize(d);
		buttonOkAntimicrobianos.setMargin(new Insets(1, 1, 1, 1));
		buttonOkAntimicrobianos.setMnemonic('K');
		panelAntimicrobianos.add(buttonOkAntimicrobianos, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 5;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		modeloAntimicrobiano.setColumnSize(new int[] {0,80,120}, tableAntimicrobiano);
		scrollAntimicrobiano.setMinimumSize(d = new Dimension(20, 120));
		scrollAntimicrobiano.setPreferredSize(d = new Dimension(20, 120));
		panelAntimicrobianos.add(scrollAntimicrobiano, c);
	}
	
	/**
	 * Cria um panel com as descrições de cores. 
	 * @param panelLegenda
	 */
	private void montaLegenda(JPanel panelLegenda) {
		// The red square uses the same COR_ERRO as the renderers, so the red grid text and this
		// caption explain each other.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 1, 1);
		c.weightx = 0;
		c.weighty = 0;
	
		JPanel aux = new JPanel();
		aux.setPreferredSize(new Dimension(10, 10));
		aux.setBackground(COR_ERRO);
		aux.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		panelLegenda.add(aux, c);
		
		JLabel lblLegenda = new JLabel("Campo removido do laudo");
		lblLegenda.setFont(new Font(lblLegenda.getFont().getName(), Font.PLAIN, 10));
		
		c.gridx++;
		panelLegenda.add(lblLegenda, c);
		
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panelLegenda.add(new JLabel(), c);
	}
	
	/**
	 * Criações dos listeners para a tabela.
	 *
	 */
	private void montaListeners() {
		// Registers the dialog itself so windowOpened can warn when no laudo fields were supplied.
		addWindowListener(this);	
		
		// Reacts only to SELECTED, because a selection change also fires DESELECTED for the old
		// item, and handling both would rebuild twice. controlaCampos disables this combo while
		// either the values grid or the antimicrobial grid has rows, which stops the layout from
		// swapping out entered data.
		comboTipoExame.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					TipoExame aux = (TipoExame)comboTipoExame.getSelectedItem();
					panelConfiguracaoLaudo.removeAll();
					panelConfiguracaoLaudo.revalidate();
					panelConfiguracaoLaudo.repaint();
					// SADT puts the values grid on top and its field associations below. The else
					// branch stacks general data, germ data and antimicrobials, giving the
					// antimicrobial panel the extra height through weighty 1.
					if (aux == TipoExame.SADT) {					
						panelConfiguracaoLaudo.setLayout(new BorderLayout());
						panelConfiguracaoLaudo.add(panelValores, BorderLayout.NORTH);
						panelConfiguracaoLaudo.add(panelCampos, BorderLayout.CENTER);
						buttonAssociarGermes.setVisible(false);
						buttonAssociarMedicamentos.setVisible(false);
						buttonAssociarColonias.setVisible(false);
					} else {
						panelConfiguracaoLaudo.setLayout(new GridBagLayout());
						GridBagConstraints c = new GridBagConstraints();
						c.anchor = GridBagConstraints.WEST;
						c.fill = GridBagConstraints.BOTH;
						c.gridheight = 1;
						c.gridwidth = 1;
						c.gridx = 0;
						c.gridy = 0;
						c.weightx = 1;
						c.weighty = 0;
						panelConfiguracaoLaudo.add(panelGeralGerme, c);
						c.gridy++;						
						panelConfiguracaoLaudo.add(panelGermes, c);						
						c.gridy++;
						c.weighty = 1;
						panelConfiguracaoLaudo.add(panelAntimicrobianos, c);
						buttonAssociarGermes.setVisible(true);
						buttonAssociarMedicamentos.setVisible(true);
						buttonAssociarColonias.setVisible(true);
					}
					panelConfiguracaoLaudo.revalidate();
					panelConfiguracaoLaudo.repaint();
				}
			}
		});
		
		// Delete removes the selected association after confirmation; Space loads it into the
		// combos for editing by the campos OK button.
		tableCampos.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableCampos.getSelectedRow() > -1) {
					if (Funcoes.mensagem(ConfiguradorExamesMV.this, 
							"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// The object is read before removeLine, because removing the row shifts
						// the following rows up and the index would then point at a different
						// entry.
						Object aux = modeloCampos.getValueAt(tableCampos.getSelectedRow(), COLUNA_CAMPO_OBJETO);
						modeloCampos.removeLine(tableCampos.getSelectedRow());
						// The campos grid only holds rows while a value row is selected
						// (preencheDadosCampos clears it otherwise), so this selected index is
						// valid. Removing from the shared list keeps the XML in step with the
						// grid.
						ArrayList<Object> lista = (ArrayList<Object>)modeloValores.getValueAt(tableValores.getSelectedRow(), COLUNA_VALOR_OBJETO);
						lista.remove(aux);
						// Without this reset, a later OK would search the grid for the deleted
						// object, find no row and try to update row -1.
						if (aux == objetoEdicaoCampo) {
							objetoEdicaoCampo = null;
						}
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE && tableCampos.getSelectedRow() > -1) {
					// Holding the object itself lets adicionaAssociacao find its row later even if
					// rows were added in between.
					objetoEdicaoCampo = (ConfiguracaoCampoSadt)modeloCampos.getValueAt(tableCampos.getSelectedRow(), COLUNA_CAMPO_OBJETO);
					comboCampoEvtevex.setSelectedItem(objetoEdicaoCampo.campoEvtevex);
					comboCampoMV.setSelectedItem(objetoEdicaoCampo.campoMV);
					ScreenUtil.requisitarFoco(comboCampoEvtevex);
				}
			}			
		});
		
		// Delete drops a value row together with its association list; Space loads the row into
		// the three text fields for editing.
		tableValores.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableValores.getSelectedRow() > -1) {
					if (Funcoes.mensagem(ConfiguradorExamesMV.this, 
							"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						int linhaRemovida = tableValores.getSelectedRow();
						// Keeps the edit index on the same logical row. Editing row 3 and deleting
						// row 1 moves the index to 2, deleting row 3 itself cancels the edit with
						// -1, and deleting row 5 leaves it at 3.
						if (linhaRemovida == editandoLinhaValor) {
							editandoLinhaValor = -1;
						} else if (linhaRemovida < editandoLinhaValor) {
							editandoLinhaValor--;
						}
						modeloValores.removeLine(linhaRemovida);
						// The campos grid showed the removed value's list, so it is emptied and
						// any association edit in progress is dropped.
						modeloCampos.clear();
						objetoEdicaoCampo = null;
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE && tableValores.getSelectedRow() > -1) {
					// Only description, version and order are loaded; on save adicionaValor
					// overwrites those columns and leaves the association list untouched.
					editandoLinhaValor = tableValores.getSelectedRow();
					textValorDescricao.setText(modeloValores.getValueAt(editandoLinhaValor, COLUNA_VALOR_DESCRICAO).toString());
					textValorVersao.setText(modeloValores.getValueAt(editandoLinhaValor, COLUNA_VALOR_VERSAO).toString());
					textValorOrdem.setText(modeloValores.getValueAt(editandoLinhaValor, COLUNA_VALOR_ORDEM).toString());
					ScreenUtil.requisitarFoco(textValorDescricao);
				}
			}			
		});
		
		tableAntimicrobiano.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE && tableAntimicrobiano.getSelectedRow() > -1) {
					if (Funcoes.mensagem(ConfiguradorExamesMV.this, 
							"Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION) {
						// Same index bookkeeping as the values grid, e.g. editing row 2 and
						// deleting row 0 moves the edit index to 1.
						int linhaRemovida = tableAntimicrobiano.getSelectedRow();
						if (linhaRemovida == editandoLinhaAntimicrobiano) {
							editandoLinhaAntimicrobiano = -1;
						} else if (linhaRemovida < editandoLinhaAntimicrobiano) {
							editandoLinhaAntimicrobiano--;
						}
						modeloAntimicrobiano.removeLine(linhaRemovida);
					}
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE && tableAntimicrobiano.getSelectedRow() > -1) {
					int row = tableAntimicrobiano.getSelectedRow();
					editandoLinhaAntimicrobiano = row;
					// On a non-editable JComboBox, setSelectedItem with a name that is not in the
					// list leaves the current selection unchanged. A name flagged red therefore
					// loads the previous choice instead.
					comboAntimicrobiano.setSelectedItem(modeloAntimicrobiano.getValueAt(row, 0).toString());
					comboAntimicrobianoResultado.setSelectedItem(modeloAntimicrobiano.getValueAt(row, 1).toString());
					ScreenUtil.requisitarFoco(comboAntimicrobiano);
				}
			}			
		});		
		
		buttonOkCampos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionaAssociacao();
			}			
		});

		buttonOkValores.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionaValor();
			}			
		});
		
		// Every selection change reloads the campos grid from the newly selected value's list and
		// re-evaluates which association controls are enabled.
		tableValores.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				preencheDadosCampos();
				controlaCampos();
			}			
		});
		
		buttonOkAntimicrobianos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				adicionaAntimicrobiano();
			}			
		});		

		// Each press builds a new association window with this dialog as its parent and shows it.
		buttonAssociarGermes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JanelaAssociacaoGermes janela = JanelaAssociacaoGermes.novaInstancia(ConfiguradorExamesMV.this);
				janela.setVisible(true);
			}			
		});
		
		buttonAssociarMedicamentos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JanelaAssociacaoMedicamentos janela = JanelaAssociacaoMedicamentos.novaInstancia(ConfiguradorExamesMV.this);
				janela.setVisible(true);
			}			
		});
		
		buttonAssociarColonias.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JanelaAssociacaoColonias janela = JanelaAssociacaoColonias.novaInstancia(ConfiguradorExamesMV.this);
				janela.setVisible(true);
			}			
		});		
	}
	
	/**
	 * Adiciona uma associação ao resultados de culturas do laudo.
	 */
	private void adicionaAntimicrobiano() {
		// Requires both combos to hold a selection, since toString is called on each. A new row is
		// appended without a duplicate check. Editing overwrites the chosen row and clears both
		// red flags, because the names now come from the current field list.
		String descricao = comboAntimicrobiano.getSelectedItem().toString();
		String resultado = comboAntimicrobianoResultado.getSelectedItem().toString();
		if (editandoLinhaAntimicrobiano > -1) {
			modeloAntimicrobiano.setValueAt(descricao, editandoLinhaAntimicrobiano, COLUNA_ANTI_EVTEVEX);
			modeloAntimicrobiano.setValueAt(resultado, editandoLinhaAntimicrobiano, COLUNA_ANTI_RESULTADO);
			modeloAntimicrobiano.setValueAt(false, editandoLinhaAntimicrobiano, COLUNA_ANTI_ERRO_EVTEVEX);
			modeloAntimicrobiano.setValueAt(false, editandoLinhaAntimicrobiano, COLUNA_ANTI_ERRO_RESULTADO);
			editandoLinhaAntimicrobiano = -1;
		} else {
			modeloAntimicrobiano.addLine(new Object[]{descricao, resultado, false, false});
		}
		
		// Adding a row locks the exam type combo through controlaCampos.
		controlaCampos();
		ScreenUtil.requisitarFoco(comboAntimicrobiano);
	}
	
	/**
	 * Preenche os dados da tabela de associação.
	 */
	private void preencheDadosCampos() {
		// The pending edit is dropped first, so an association loaded from one value's list cannot
		// be saved into the rows of another value.
		objetoEdicaoCampo = null;
		int row = tableValores.getSelectedRow();
		if (row > -1) {
			modeloCampos.clear();
			ArrayList<ConfiguracaoCampoSadt> lista = (ArrayList<ConfiguracaoCampoSadt>)modeloValores.getValueAt(row, COLUNA_VALOR_OBJETO);
			if (lista != null) {
				for (ConfiguracaoCampoSadt campo : lista) {
					// Each grid row repeats the object's name, enum and flag for display and keeps
					// the object itself in the last column for identity lookups.
					modeloCampos.addLine(new Object[]{campo.campoEvtevex, campo.campoMV, campo.erro, campo});
				}
			}
		} else {
			modeloCampos.clear();
		}
	}

	/**
	 * Adiciona mais uma descrição de um valor no campo.
	 */
	private void adicionaValor() {
		// Checks run in order: description, then version, then order. The first blank field
		// produces a warning, receives focus and stops the method, leaving all typed text in
		// place.
		if (Funcoes.textoVazio(textValorDescricao)) {
			Funcoes.mensagem(ConfiguradorExamesMV.this, "A descrição do valor deve ser informada.", 
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValorDescricao);
			return;
		}
		if (Funcoes.textoVazio(textValorVersao)) {
			Funcoes.mensagem(ConfiguradorExamesMV.this, "A versão do valor deve ser informada.", 
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValorVersao);
			return;
		}		
		if (Funcoes.textoVazio(textValorOrdem)) {			
			Funcoes.mensagem(ConfiguradorExamesMV.this, "A ordem do valor deve ser informada.", 
					JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textValorOrdem);
			return;
		}
		
		String valor = textValorDescricao.getText();
		String versao = textValorVersao.getText();
		String ordem = textValorOrdem.getText();
		
		// Editing rewrites the three visible columns only, so the association list stored in the
		// fourth column survives the edit.
		if (editandoLinhaValor > -1) {
			modeloValores.setValueAt(valor, editandoLinhaValor, COLUNA_VALOR_DESCRICAO);
			modeloValores.setValueAt(versao, editandoLinhaValor, COLUNA_VALOR_VERSAO);
			modeloValores.setValueAt(ordem, editandoLinhaValor, COLUNA_VALOR_ORDEM);
			editandoLinhaValor = -1;
		} else {
			// Adding a value rejects a description already present, ignoring case: with "Positivo"
			// in the grid, "positivo" is refused and the fields are not cleared.
			for (int i = 0; i < modeloValores.getRowCount(); i++) {
				if (modeloValores.getValueAt(i, COLUNA_VALOR_DESCRICAO).toString().equalsIgnoreCase(valor)) {
					Funcoes.mensagem(ConfiguradorExamesMV.this, "O valor já foi inserido.", 
							JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			// Each new value gets its own empty list, which the campos grid and
			// getXmlAssociacaoCampos share afterwards.
			modeloValores.addLine(new Object[]{valor, versao, ordem, new ArrayList<Object>()});
		}
		
		textValorDescricao.clear();
		textValorVersao.clear();
		textValorOrdem.clear();
		ScreenUtil.requisitarFoco(textValorDescricao);
	}
	
	/**
	 * Importa as informações dos combos no panel de associação de campos.
	 */
	private void adicionaAssociacao() {
		// The grid row and the ConfiguracaoCampoSadt object keep separate copies of the name, enum
		// and flag. The renderer reads the row while getXmlAssociacaoCampos reads the object, so
		// an edit must update both.
		if (objetoEdicaoCampo != null) {
			int pos = -1;
			for (int i = 0; i < modeloCampos.getRowCount(); i++) {
				if (modeloCampos.getValueAt(i, COLUNA_CAMPO_OBJETO) == objetoEdicaoCampo) {
					pos = i;
					break;
				}
			}
			modeloCampos.setValueAt(comboCampoEvtevex.getSelectedItem().toString(), pos, COLUNA_CAMPO_EVTEVEX);
			modeloCampos.setValueAt(comboCampoMV.getSelectedItem(), pos, COLUNA_CAMPO_MV);
			modeloCampos.setValueAt(false, pos, COLUNA_CAMPO_ERRO);
			objetoEdicaoCampo.campoEvtevex = comboCampoEvtevex.getSelectedItem().toString();
			objetoEdicaoCampo.campoMV = (CampoResultadoSADT)comboCampoMV.getSelectedItem();
			objetoEdicaoCampo.erro = false;
			objetoEdicaoCampo = null;
		} else {
			// The add path reads the selected value's list. controlaCampos disables this OK button
			// whenever no value row is selected, which keeps the row index from being -1 here.
			ArrayList<Object> lista = 
				(ArrayList<Object>)modeloValores.getValueAt(tableValores.getSelectedRow(), COLUNA_VALOR_OBJETO);
			ConfiguracaoCampoSadt campo = new ConfiguracaoCampoSadt(comboCampoEvtevex.getSelectedItem().toString(), 
					(CampoResultadoSADT)comboCampoMV.getSelectedItem());
			modeloCampos.addLine(new Object[]{comboCampoEvtevex.getSelectedItem().toString(), comboCampoMV.getSelectedItem(), false, campo});
			lista.add(campo);
		}
		controlaCampos();
		ScreenUtil.requisitarFoco(comboCampoEvtevex);
	}
	
	/**
	 * Controla a possibilidade de editar alguns campos.
	 */
	private void controlaCampos() {
		// The type combo is locked while either grid has rows. The association combos and their OK
		// button follow the value-row selection, because new associations are attached to the
		// selected value.
		if (modeloValores.getRowCount() <= 0 && modeloAntimicrobiano.getRowCount() <= 0) {
			comboTipoExame.setEnabled(true);
		} else {
			comboTipoExame.setEnabled(false);
		}
		
		boolean enabled = tableValores.getSelectedRow() > -1;
		comboCampoEvtevex.setEnabled(enabled);
		comboCampoMV.setEnabled(enabled);
		buttonOkCampos.setEnabled(enabled);
	}
	
	/**
	 * Carrega dados quando a janela iniciar.
	 * 
	 */
	public void carregaDados() {
		// The MV codes are applied only when the stored protocol equals the MV protocol name, and
		// a blank code leaves its text field unchanged.
		if (!Funcoes.textoVazio(xmlIntegracaoHospital)) {
			String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
			
			// verifica protocolo informado
			if (!Funcoes.textoVazio(protocolo) && protocolo.equals(ProtocoloIntegracaoHospital.MV.getNome())) {
				String codigoExame = StringUtil.getValor(xmlIntegracaoHospital, "codExame");
				String codigoMaterial = StringUtil.getValor(xmlIntegracaoHospital, "codMaterial");
				if (!Funcoes.textoVazio(codigoExame)) {
					textCodigoExameMV.setText(codigoExame);
				}
				if (!Funcoes.textoVazio(codigoMaterial)) {
					textCodigoMaterialMV.setText(codigoMaterial);
				}
			}
		}
		
		if (!Funcoes.textoVazio(xmlAssociacaoCampos)) {
			// Replaces the field with the content of the root element, so from here on it holds
			// the inner XML, and the protocol and type are read from that content.
			xmlAssociacaoCampos = StringUtil.getValor(xmlAssociacaoCampos, "xmlassociacaocampos");
			if (!Funcoes.textoVazio(xmlAssociacaoCampos)) {
				String protocolo = StringUtil.getValor(xmlAssociacaoCampos, "protocolo");
				String tipoResultadoAux = StringUtil.getValor(xmlAssociacaoCampos, TAG_TIPO_RESULTADO);
				// An unknown or missing type code still selects SADT in the combo, but the null
				// type passed on below makes preencheDadosCampos load nothing. For example, a type
				// code "X" shows an empty SADT layout.
				TipoExame tipoResultado = TipoExame.getTipoExame(tipoResultadoAux);
				if (tipoResultado != null) {
					// Selecting a different type fires the type listener, which rebuilds the laudo
					// panel before the grids are filled.
					comboTipoExame.setSelectedItem(tipoResultado);
				} else {
					comboTipoExame.setSelectedItem(TipoExame.SADT);
				}
				
				// verifica protocolo informado
				if (!Funcoes.textoVazio(protocolo) && protocolo.equals(ProtocoloIntegracaoHospital.MV.getNome())) {
					preencheDadosCampos(xmlAssociacaoCampos, tipoResultado);
				}
			}
		}
		// Run after loading so that loaded rows lock the type combo and the association controls
		// match the current selection.
		controlaCampos();
	}
	
	/**
	 * Recebe a string xml e preenche o campo do tipo de resultado.
	 * @param xml
	 * @param tipoExame
	 */
	private void preencheDadosCampos(String xml, TipoExame tipoExame) {
		// Rebuilds the grids from stored XML. Each string returned by getValores is parsed as one
		// element, and the fields inside it are read with getValor.
		if (!Funcoes.textoVazio(xml) && tipoExame != null) {
			if (tipoExame == TipoExame.SADT) {				
				String[] valores = StringUtil.getValores(xml, TAG_VALOR);
				if (valores != null) {
					for (String valor : valores) {
						String descricao = StringUtil.getValor(valor, TAG_VALOR_DESCRICAO);
						String versao = StringUtil.getValor(valor, TAG_VALOR_VERSAO);
						String ordem = StringUtil.getValor(valor, TAG_VALOR_ORDEM);
						String[] campos = StringUtil.getValores(valor, TAG_CAMPO);
						ArrayList<Object> lista = new ArrayList<Object>();
						if (campos != null) {
							for (String campo : campos) {
								String campoEvtevex = StringUtil.getValor(campo, TAG_CAMPO_EVTEVEX);
								String campoMV = StringUtil.getValor(campo, TAG_CAMPO_HOSPITAL);
								// A campo whose hospital code is blank or not numeric is dropped
								// during loading and disappears on the next save.
								if (!Funcoes.textoVazio(campoMV) && Funcoes.isNumeric(campoMV)) {
									boolean campoExiste = false;
									// A Evtevex name no longer among the laudo fields is kept but
									// flagged; RendererCampos paints it red, matching the legend
									// "Campo removido do laudo". The match ignores case.
									for (int j = 0; j < comboCampoEvtevex.getItemCount(); j++) {
										// Names are checked against comboCampoEvtevex, which
										// setCamposLaudo fills with the same list as every other
										// field combo. If it is still empty, every loaded
										// association is flagged.
										if (comboCampoEvtevex.getItemAt(j).toString().equalsIgnoreCase(campoEvtevex)) {
											campoExiste = true;
											break;
										}
									}
									CampoResultadoSADT campoAux = 
											CampoResultadoSADT.getCampoResultado(Integer.parseInt(campoMV));
									ConfiguracaoCampoSadt conf = new ConfiguracaoCampoSadt(campoEvtevex, campoAux);
									conf.erro = !campoExiste;
									lista.add(conf);
								}
							}
						}
						// The value row is added even when all of its campos were dropped, keeping
						// the value with an empty list.
						modeloValores.addLine(new Object[]{descricao, versao, ordem, lista});
					}
				}
			} else {
				// The general combos are selected by stored name; a name missing from the combo
				// leaves the blank first entry selected.
				String resultadoGermeGeral = StringUtil.getValor(xml, TAG_GERME_RESULTADO_GERAL);
				String observacaoGermeGeral = StringUtil.getValor(xml, TAG_GERME_OBSERVACAO_GERAL);
				comboGermeResultadoGeral.setSelectedItem(resultadoGermeGeral);
				comboGermeObservacaoGeral.setSelectedItem(observacaoGermeGeral);
				String[] germes = StringUtil.getValores(xml, TAG_GERME);
				if (germes != null) {
					for (String germe : germes) {
						String germeEvtevex = StringUtil.getValor(germe, TAG_GERME_EVTEVEX);
						String versao = StringUtil.getValor(germe, TAG_GERME_VERSAO);
						String ordem = StringUtil.getValor(germe, TAG_GERME_ORDEM);
						String contagemColonias = StringUtil.getValor(germe, TAG_GERME_CONTAGEM_COLONIAS);
						for (int j = 0; j < comboCampoEvtevex.getItemCount(); j++) {
							if (comboCampoEvtevex.getItemAt(j).toString().equalsIgnoreCase(germeEvtevex)) {
								break;
							}
						}
						// Each germ element overwrites the same combos and fields, so with several
						// elements only the last one remains. This matches getXmlAssociacaoCampos,
						// which writes a single germ.
						comboGermeEvtevex.setSelectedItem(germeEvtevex);
						comboGermeContagemColonias.setSelectedItem(contagemColonias);
						textGermeVersao.setText(versao);
						textGermeOrdem.setText(ordem);
					}
				}
				String[] antimicrobianos = StringUtil.getValores(xml, TAG_ANTIMICROBIANO);
				if (antimicrobianos != null) {
					for (String antimicrobiano : antimicrobianos) {
						String antiEvtevex = StringUtil.getValor(antimicrobiano, TAG_ANTIMICROBIANO_EVTEVEX);
						String resultado = StringUtil.getValor(antimicrobiano, TAG_ANTIMICROBIANO_RESULTADO);
						// The name and the result are flagged separately, so
						// RendererAntimicrobianos can paint just the missing one. For example, a
						// name that exists with a result that was removed gives flags false and
						// true.
						boolean campoExisteCampoEvtevex = false;
						for (int j = 0; j < comboCampoEvtevex.getItemCount(); j++) {
							if (comboCampoEvtevex.getItemAt(j).toString().equalsIgnoreCase(antiEvtevex)) {
								campoExisteCampoEvtevex = true;
								break;
							}
						}
						boolean campoExisteResultado = false;
						for (int j = 0; j < comboCampoEvtevex.getItemCount(); j++) {
							if (comboCampoEvtevex.getItemAt(j).toString().equalsIgnoreCase(resultado)) {
								campoExisteResultado = true;
								break;
							}
						}
						modeloAntimicrobiano.addLine(new Object[] { antiEvtevex, resultado, !campoExisteCampoEvtevex, !campoExisteResultado });
					}
				}
			}
		}
	}
	
	/**
	 * Renderer to associar campos.
	 * 
	 * 
	 */
	private class RendererCampos extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// One renderer component is shared by every cell, so the foreground is always set back
			// to COR_OK; otherwise one red cell would leave the cells painted after it red. Only
			// the Evtevex column is ever flagged.
			if (comp != null && row > -1 && column == COLUNA_CAMPO_EVTEVEX) {
				// Every path that adds a row to modeloCampos puts a boolean in this column, so the
				// Boolean cast holds.
				boolean erroCampo = (Boolean)table.getModel().getValueAt(row, COLUNA_CAMPO_ERRO);
				if (erroCampo) {					
					comp.setForeground(COR_ERRO);
				} else {
					comp.setForeground(COR_OK);
				}
			} else if (comp != null) {
				comp.setForeground(COR_OK);
			}
			return comp;
		}
	}
	
	/**
	 * Renderer para os dados do antimicrobianos.
	 * 	
	 */
	private class RendererAntimicrobianos extends DefaultTableCellRenderer {
		
		/**
		 * Each of the two visible columns reads its own flag column, and any other column or a
		 * non-flagged cell is set back to black because the renderer component is shared.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (comp != null && row > -1 && column == COLUNA_ANTI_EVTEVEX) {
				boolean erro = (Boolean)table.getModel().getValueAt(row, COLUNA_ANTI_ERRO_EVTEVEX);
				if (erro) {
					comp.setForeground(COR_ERRO);
				} else {
					comp.setForeground(COR_OK);
				}
			} else if (comp != null && row > -1 && column == COLUNA_ANTI_RESULTADO) {
				boolean erro = (Boolean)table.getModel().getValueAt(row, COLUNA_ANTI_ERRO_RESULTADO);
				if (erro) {
					comp.setForeground(COR_ERRO);
				} else {
					comp.setForeground(COR_OK);
				}
			} else if (comp != null) {
				comp.setForeground(COR_OK);
			}
			return comp;
		} 
	}
	
	/**
	 * Recebe os campos e realiza validações.
	 * 
	 * @return verdadeiro se os dados informados forem válidos.
	 */
	protected boolean acaoOk() {
		// Both MV codes must be filled or both left blank. The duplicate search still runs when
		// both are blank.
		String codigoExame = textCodigoExameMV.getText();
		String codigoMaterial = textCodigoMaterialMV.getText();
		
		// valida se algum dos campor não obrigatórios não foram preenchidos
		if (Funcoes.textoVazio(codigoExame) && !Funcoes.textoVazio(codigoMaterial)) {
			Funcoes.mensagem(this, "O código MV do exame deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoExameMV);
			return false;
		}
		if (!Funcoes.textoVazio(codigoExame) && Funcoes.textoVazio(codigoMaterial)) {
			Funcoes.mensagem(this, "O código MV do material deve ser preenchido.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoMaterialMV);
			return false;
		}
		
		// valida se já há associações com esse mesmo exame/material do evtevex
		HashMap<String, Integer> examesAssociados = buscaExamesAssociadosMV(codigoExame, codigoMaterial);
		if (examesAssociados != null && examesAssociados.size() > 0) {
			StringBuilder msg = new StringBuilder();
			msg.append("Já há exames do evtevex associados com o código MV = ").append(codigoExame).append(" ");
			msg.append("e material MV = ").append(codigoMaterial).append(":").append("\n");
			for (String codExameAux : examesAssociados.keySet()) {
				Integer codMaterialAux = examesAssociados.get(codExameAux);
				if (!Funcoes.textoVazio(codExameAux) && codMaterialAux != null) {
					msg.append("Exame: ").append(codExameAux).append(", ");
					msg.append("material: ").append(codMaterialAux).append(".").append("\n");
				}
			}
			msg.append("Não é possível associar mais de um exame/material do evtevex com o mesmo código de exame e ");
			msg.append("material do MV.");
			Funcoes.mensagem(this, msg.toString(), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Valida se o conjunto exame/material MV já está associado a algum exame/material do Evtevex.
	 * 
	 * @param codigoExame
	 * @param codigoMaterial
	 * @return os códigos do exame/material do evtevex que estão associados ao conjunto exame/material MV informado
	 */
	private HashMap<String, Integer> buscaExamesAssociadosMV(String codigoExame, String codigoMaterial) {
		// The current Evtevex exam/material is excluded so that saving this configuration again does
		// not collide with itself. The LIKE patterns must match the tags written by
		// getXmlIntegracaoHospital; ilike ignores case.
		StringBuilder buf = new StringBuilder();
		// The SQL is assembled as text. The string parts go through textoDBEscape, while the
		// branch and material number are appended as they are. Matching is restricted to the
		// default branch, and the exam and material of this dialog are excluded.
		buf.append(" select exa_codigo as exame ");
		buf.append("       ,mco_codigo as material ");
		buf.append("   from examematcoleta ");
		buf.append("  where fil_codigo = ").append(Variaveis.filialPadrao);
		buf.append("    and not (exa_codigo = ").append(StringUtil.textoDBEscape(codigoExameEvtevex));
		buf.append("             and mco_codigo = ").append(codigoMaterialEvtevex).append(") ");
		buf.append("    and emc_xmlintegrahospital ilike ")
		   .append(StringUtil.textoDBEscape("%<codExame>" + codigoExame + "</codExame>%"));
		buf.append("    and emc_xmlintegrahospital ilike ")
		   .append(StringUtil.textoDBEscape("%<codMaterial>" + codigoMaterial + "</codMaterial>%"));
		buf.append("    and emc_xmlintegrahospital ilike ")
		   .append(StringUtil.textoDBEscape("%<protocolo>" + IntegracaoHospitalMV.getNomeIntegracaoHospital() + "</protocolo>%"));
		
		// The statement is closed in the finally block whether the query succeeds or throws.
		Statement st = Conexao.getStatement();		
		try {			
			ResultSet rs = Conexao.executeQuery(st, buf.toString());
			HashMap<String, Integer> listaExames = new HashMap<String, Integer>();
			if (rs.next()) {
				listaExames.put(rs.getString("exame"), rs.getInt("material"));
			}
			if (listaExames.size() > 0) {
				return listaExames;
			} else {
				return null;
			}
		} catch (Exception e) {
		} finally {
			Conexao.fecharStatement(st);
		}
		
		return null;
	}
	
	/**
	 * Ao abrir a janela, valida se há campos no modelo de laudo para serem configurados.
	 * 
	 */
	public void windowOpened(WindowEvent e) {
		// Runs when the window is first shown. An empty field combo means setCamposLaudo gave no
		// names, so no association can be configured.
		if (comboCampoEvtevex.getItemCount() == 0) {
			Funcoes.mensagem(this, "Não há campos do laudo para serem configurados.", JOptionPane.WARNING_MESSAGE);
		}	
	}
	
	/**
	 * The remaining WindowListener methods are required by the interface and have no work to do
	 * here.
	 */
	public void windowClosing(WindowEvent e) {
	}
	
	public void windowClosed(WindowEvent e) {
	}
	
	public void windowIconified(WindowEvent e) {
	}
	
	public void windowDeiconified(WindowEvent e) {
	}
	
	public void windowActivated(WindowEvent e) {
	}
	
	public void windowDeactivated(WindowEvent e) {
	}
	
	/**
	 * Guarda as informações de um campo para ser integrado.
	 */
	private class ConfiguracaoCampoSadt {
		/**
		 * One instance is referenced both from a value row's list and from the campos grid row
		 * showing it. It does not override equals, so list removal and the edit lookup compare by
		 * identity.
		 */
		private String campoEvtevex = null;
		private CampoResultadoSADT campoMV = null;
		/**
		 * True when loading found the Evtevex field missing from the laudo; cleared when the
		 * association is edited and saved.
		 */
		private boolean erro = false;
		/**
		 * New associations start with erro false; only loading sets the flag, when the stored
		 * Evtevex name is not among the laudo fields.
		 */
		public ConfiguracaoCampoSadt(String campoEvtevex, CampoResultadoSADT campoMV) {
			this.campoEvtevex = campoEvtevex;
			this.campoMV = campoMV;
		}
		public String getCampoEvtevex() {
			return campoEvtevex;
		}
		public CampoResultadoSADT getCampoMV() {
			return campoMV;
		}
		public boolean getErro() {
			return erro;
		}
		public void setErro(boolean erro) {
			this.erro = erro;
		}
	}
}
