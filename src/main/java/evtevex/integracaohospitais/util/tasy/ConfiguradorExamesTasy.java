/*
 * Swing dialog that configures how a lab exam maps to the Tasy hospital integration, and produces
 * two XML strings from it. The first holds only the protocol name plus the exam and material
 * codes. The second holds the exam type plus either a list of report-field items (SADT) or a list
 * of analytes, each with nested microorganisms and drugs. The constructors build the screen
 * through montaTela. setCamposLaudo supplies the sorted report field names. carregaDados then
 * rebuilds the combos from those names and refills the form and tables from previously saved XML.
 * Rows are added with the OK buttons, reloaded into the form with Space and removed with Delete.
 * Both tables share the isEditando/linhaEditando edit state, and the exam-type combo stays locked
 * while either table has rows.
 */
package evtevex.integracaohospitais.util.tasy;

import evtevex.integracaohospitais.util.AbstractConfiguradorExamesIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Listens to its own window only to warn on open when no report fields were supplied. The
 * actionPerformed override below also makes it the handler for both OK buttons.
 */
public class ConfiguradorExamesTasy extends AbstractConfiguradorExamesIntegracaoHospital implements WindowListener {
	
	// CONSTANTES DE POSICAOES DE COLUNAS
	private static final int COLUNA_ANALITO_CODIGO_TASY = 0;
	/**
	 * Analyte table column indexes, in the same order as the modeloAnalitos header array and every
	 * Object[] row added to it; changing one means changing every addLine and getValueAt that uses
	 * it.
	 */
	private static final int COLUNA_ANALITO_RESULTADO = 1;
	private static final int COLUNA_ANALITO_MICROBIOLOGIA = 2;
	private static final int COLUNA_ANALITO_CONFIGURACAO = 3;
	
	/**
	 * Item table column indexes; the order must match the modeloItens header array and the
	 * seven-element Object[] rows built in adicionaItemExame and preencheDadosCampos.
	 */
	private static final int COLUNA_ITEM_DESCRICAO = 0;
	private static final int COLUNA_ITEM_RESULTADO_DESCRITIVO = 1;
	private static final int COLUNA_ITEM_RESULTADO_VALOR = 2;
	private static final int COLUNA_ITEM_RESULTADO_PERCENTUAL = 3;
	private static final int COLUNA_ITEM_REFERENCIA = 4;
	private static final int COLUNA_ITEM_UNIDADE_MEDIDA = 5;
	private static final int COLUNA_ITEM_OBSERVACAO = 6;
	
	
	// CONSTANTES DE TAMANHO DE COMPONENTES
	final static Dimension TAM_CAMPOS_COMBO = new Dimension(150, 20);
	/**
	 * Narrower size used only for the yes/no microbiology combo.
	 */
	final static Dimension TAM_CAMPOS_COMBO_SIM_NAO = new Dimension(70, 20);
	final static Dimension TAM_CAMPOS_TEXTO = new Dimension(80, 20);
	final static Dimension TAM_BOTOES = new Dimension(40, 20);
	
	
	// CONSTNATES PARA CRIACAO DO XML DE INTEGRACAO
	public static final String TAG_EXAME_AMOSTRA_MICROORGANISMO = "amostramicro";
	/**
	 * The same tag names are used to write in getXmlAssociacaoCampos and to read back in
	 * preencheDadosCampos. Renaming one makes configurations saved under the old name load as
	 * empty.
	 */
	public static final String TAG_EXAME_ANALITO = "analito";
	public static final String TAG_EXAME_CODIGO_ANALITO = "codigoanalito";
	public static final String TAG_EXAME_CODIGO_MEDICAMENTO = "codigomed";
	public static final String TAG_EXAME_CODIGO_MICROORGANISMO = "codigomicro";
	public static final String TAG_EXAME_DESCRICAO_ITEM = "descitem";
	public static final String TAG_EXAME_DESCRICAO_MEDICAMENTO = "descmed";
	public static final String TAG_EXAME_DESCRICAO_MICROORGANISMO = "descmicro";
	public static final String TAG_EXAME_ITEM = "item";
	public static final String TAG_EXAME_LISTA_ANALITOS = "listaanalitos";
	public static final String TAG_EXAME_LISTA_ITENS = "listaitens";
	public static final String TAG_EXAME_LISTA_MEDICAMENTOS = "listamedicamentos";
	public static final String TAG_EXAME_LISTA_MICROORGANISMOS = "listamicroorganismo";
	public static final String TAG_EXAME_MEDICAMENTO = "medicamento";
	public static final String TAG_EXAME_MICROORGANISMO = "microorganismo";
	public static final String TAG_EXAME_OBSERVACAO = "observacao";
	public static final String TAG_EXAME_QUANTIDADE_MICROORGANISMO = "qtdemicro";
	public static final String TAG_EXAME_REFERENCIA = "referencia";
	public static final String TAG_EXAME_RESULTADO_ANALITO = "resultadoanalito";
	public static final String TAG_EXAME_RESULTADO_DESCRITIVO = "descresultado";
	public static final String TAG_EXAME_RESULTADO_MEDICAMENTO = "resultmed";
	public static final String TAG_EXAME_RESULTADO_PERCENTUAL = "percresultado";
	public static final String TAG_EXAME_RESULTADO_VALOR = "valorresultado";
	public static final String TAG_EXAME_TIPO = "tipo";
	public static final String TAG_EXAME_UNIDADE_MEDIDA = "unidade";
	
	public static final String TAG_ASSOCIACAO_GERME = "assoc";
	public static final String TAG_ASSOCIACAO_GERME_NOME = "assocgerme";
	public static final String TAG_ASSOCIACAO_GERME_CODIGO_TASY = "assoctasy";
	public static final String TAG_ASSOCIACAO_MEDICAMENTO = "assocmed";
	public static final String TAG_ASSOCIACAO_MEDICAMENTO_NOME = "assocnomemed";
	public static final String TAG_ASSOCIACAO_MEDICAMENTO_CODIGO_TASY = "assocmedtasy";
	
	
	// CAMPOS CONFIGURACAO XML DE INTEGRACAO
	private JLabel labelCodigoExame = new JLabel("Exame Tasy:");
	/**
	 * Paired with textCodigoMaterial through setLabelFor, so its mnemonic moves focus to that
	 * field.
	 */
	private JLabel labelCodigoMaterial = new JLabel("Material Tasy:");
	
	
	// CAMPOS CONFIGURACAO XML DE ASSOCIACAO DE CAMPOS
	// CAMPOS DE FORMULARIO DE ANALITOS
	private JLabel labelCodigoAnalito = new JLabel("Cód. Tasy");
	/**
	 * Header labels for the analyte form row; they sit in the row above the fields they name.
	 */
	private JLabel labelResultadoAnalito = new JLabel("Resultado");
	private JLabel labelMicrobiologia = new JLabel("Micro?");
	
	// CAMPOS DE FORMULARIO DE ITENS DO EXAME
	private JLabel labelResultado = new JLabel("Resultado Valor:");
	private JLabel labelResultadoPercentual = new JLabel("Resultado Percentual:");
	private JLabel labelResultadoDescritivo = new JLabel("Resultado Descritivo:");
	private JLabel labelTipoExame = new JLabel("Tipo do Exame:");
	/**
	 * Unlike the other labels this one is protected, so subclasses can reach it.
	 */
	protected  JLabel labelDescricaoItem = new JLabel("Descrição Item:");
	private JLabel labelReferencia = new JLabel("Referência:");
	private JLabel labelObservacao = new JLabel("Observação:");
	private JLabel labelUnidadeMedida = new JLabel("Unidade Medida:");
	
	/**
	 * Whether this field is blank decides if getXmlIntegracaoHospital returns XML or null.
	 */
	private TTextField textCodigoExame = new TTextField(12, TTextField.TEXTO);
	private TTextField textCodigoMaterial = new TTextField(12, TTextField.TEXTO);
	
	private TTextField textCodigoAnalito = new TTextField(10, TTextField.TEXTO);
	
	private TTextField textDescricaoItem = new TTextField(20, TTextField.TEXTO);

	/**
	 * Filled by atualizaCombos with a blank first entry followed by the sorted report fields.
	 */
	private JComboBox comboResultadoAnalito = new JComboBox();
	/**
	 * Items are ValorComboMicrobiologia constants; adicionaAnalito casts the selection back to
	 * that type, and the resets select index 0.
	 */
	private JComboBox comboMicrobiologia = new JComboBox(ValorComboMicrobiologia.values());
	
	private JComboBox comboResultadoValor = new JComboBox();
	private JComboBox comboResultadoPercentual = new JComboBox();
	private JComboBox comboResultadoDescritivo = new JComboBox();
	private JComboBox comboReferencia = new JComboBox();
	private JComboBox comboObservacao = new JComboBox();
	private JComboBox comboUnidadeMedida = new JComboBox();
	/**
	 * Its action listener swaps the items and analyte panels. controlaComboTipoExame disables it
	 * whenever either table holds a row, so the type cannot change under existing rows.
	 */
	private JComboBox comboTipoExame = new JComboBox(TipoExame.values());
	
	private JButton buttonOkAnalito = new JButton("OK");
	private JButton buttonOkItem = new JButton("OK");
	
	// MODELOS E TABELAS
	protected ModeloGridTable modeloItens = new ModeloGridTable(new String[]{"Descrição Item", "Res. Descritivo", "Resultado Valor", "Res. Percentual", "Referência", "Unid. Medida", "Observação"});
	
	/**
	 * Anonymous model. The Micro column reports Boolean so JTable draws it as a check box, and the
	 * Conf column reports ArrayList so the table picks the editor and renderer registered for that
	 * class in montaPanelAnalitos.
	 */
	private ModeloGridTable modeloAnalitos = new ModeloGridTable(new String[]{"Cód. Tasy", "Resultado", "Micro", "Conf."}){
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Any other column falls through to the class reported by ModeloGridTable.
			if(columnIndex == COLUNA_ANALITO_MICROBIOLOGIA) {
				return Boolean.class;
				
			}else if(columnIndex == COLUNA_ANALITO_CONFIGURACAO){
				return ArrayList.class;
			}
			
			return super.getColumnClass(columnIndex);
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the Conf cell can be edited in place, and only on rows whose Micro flag is
			// true. Every analyte row added in this class stores a Boolean in that column, so the
			// cast has a value to unbox.
			if(columnIndex == COLUNA_ANALITO_CONFIGURACAO){
				// Reads through tableAnalitos, which is initialised after this model. That works
				// because the method only runs once the table exists.
				return (Boolean)tableAnalitos.getValueAt(rowIndex, COLUNA_ANALITO_MICROBIOLOGIA);
				
			}else{
				// All other columns are read-only; code, result and Micro change only through the
				// form and its OK button.
				return false;
			}
		}
	};
	
	/**
	 * Each table is bound to its model and wrapped in its scroll pane below.
	 */
	private JTable tableItens = new JTable(modeloItens);
	private JTable tableAnalitos = new JTable(modeloAnalitos);

	private JScrollPane scrollItens = new JScrollPane(tableItens);
	private JScrollPane scrollAnalitos = new JScrollPane(tableAnalitos);
	
	
	// DEFINICAO DE CAMPOS PARA COMBOS DE LAUDO
	private List<String> listaCampos = null;
	
	// DEFINICAO DE PAINEIS
	private JPanel panelExameMaterial = new JPanel(new GridBagLayout());
	private JPanel panelItensExame = new JPanel(new GridBagLayout());
	private JPanel panelAnalitos = new JPanel(new GridBagLayout());
	private JPanel panelTipoExame = new JPanel(new GridBagLayout());
	
	/**
	 * Indica se está editando itens
	 */
	private boolean isEditando = false;
	/**
	 * Index of the row loaded into the form by Space, or -1 when none. It is shared by both
	 * tables, together with isEditando, so a selection change in either table can cancel the edit.
	 */
	private int linhaEditando = -1;
	
	/**
	 * Cria uma nova instancia da tela de configuração para o Tasy, de acordo com a janela pai recebida.
	 * @param pai - janela pai da que está sendo chamada.
	 * @param xmlIntegracaoHospital - xml de configuração protocolo.
	 * @param xmlAssociacaoCampos - xml com os dados de preenchimento automático da janela.
	 * @return nova instância de configurador, ou <code>null</code> caso a janela pai não seja 
	 * uma instância de <code>Dialog</code> ou <code>Frame</code>.
	 */
	public static ConfiguradorExamesTasy novaInstancia(Window pai, String xmlIntegracaoHospital, String xmlAssociacaoCampos) {
		// Dispatches on the parent's runtime type because the two constructors take Frame and
		// Dialog; a parent of any other kind yields null.
		if (pai instanceof Frame) {
            return new ConfiguradorExamesTasy((Frame)pai, "Configuração para exames do Tasy", xmlIntegracaoHospital, xmlAssociacaoCampos);
            
        } else if (pai instanceof Dialog) {
            return new ConfiguradorExamesTasy((Dialog)pai, "Configuração para exames do Tasy", xmlIntegracaoHospital, xmlAssociacaoCampos);
            
        } else {
            return null;
        }
	}
	
	/**
	 * Both constructors pass everything to the superclass and then build the layout. The saved XML
	 * is not applied here; carregaDados does that later.
	 */
	public ConfiguradorExamesTasy(Dialog pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos){
		super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
		montaTela();
	}
	public ConfiguradorExamesTasy(Frame pai, String titulo, String xmlIntegracaoHospital, String xmlAssociacaoCampos){
		super(pai, titulo, xmlIntegracaoHospital, xmlAssociacaoCampos);
		montaTela();
	}
	
	@Override
	public String getXmlIntegracaoHospital() {
		// Example: exam code "123" and material code "SG" yield an xmlexamehospital element with
		// protocolo, codExame "123" and codMaterial "SG". A blank exam code returns null even when
		// a material code is filled in.
		if(!Funcoes.textoVazio(textCodigoExame)){
			XMLStringBuilder xml = new XMLStringBuilder();
			
			try{
				xml.abrir("xmlexamehospital");
				xml.escrever("protocolo", getProcotoloName());
				xml.escrever("codExame", textCodigoExame.getText());
				xml.escrever("codMaterial", textCodigoMaterial.getText());
				xml.fechar("xmlexamehospital");
			}catch(Exception e){
				// Any builder failure is shown to the user and turned into a null result instead
				// of propagating.
				ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
				return null;
			}
			
			return xml.getXML();
		}
		
		return null;
	}
	
	/**
	 * Retorna o nome do protocolo de acordo com o valor retornado por ProtocoloIntegracaoHospital.TASY.getNome
	 * Este método é importante para as classes que vão herdar do configurador do Tasy acessarem o xml correto de configuração do Tasy
	 * @return - textuial do protocolo.
	 */
	protected String getProcotoloName() {
		// Subclasses override this so their own protocol name is both written to and matched in
		// the integration XML, and carregaDados then ignores XML saved for another protocol.
		return ProtocoloIntegracaoHospital.TASY.getNome();
	}

	@Override
	public String getXmlAssociacaoCampos() {
		// Always produces the wrapper element with the tipo tag. At most the item list or the
		// analyte list follows, according to the type text and the row counts.
		XMLStringBuilder xml = new XMLStringBuilder();
		
		try{
			xml.abrir("xmlassociacaocampos");
			
			// The selected constant's toString text is what gets stored and later compared when
			// the XML is read back.
			String tipoExame = comboTipoExame.getSelectedItem().toString();
			xml.escrever(TAG_EXAME_TIPO, tipoExame);

			// The item list is guarded by the model having rows and by the SADT check against the
			// stored type text, so an empty table writes no listaitens element.
			if(modeloItens.getRowCount() > 0 && TipoExame.SADT.equals(tipoExame)){
				xml.abrir(TAG_EXAME_LISTA_ITENS);
				
				// Each row becomes one item element with all seven columns. Cells left at the
				// blank combo entry are written as empty strings.
				for(int i=0;i<modeloItens.getRowCount();i++){
					String descricaoItem = (String)modeloItens.getValueAt(i, COLUNA_ITEM_DESCRICAO);
					String resultadoDesc = (String)modeloItens.getValueAt(i, COLUNA_ITEM_RESULTADO_DESCRITIVO);
					String resultadoValor = (String)modeloItens.getValueAt(i, COLUNA_ITEM_RESULTADO_VALOR);
					String resultadoPerc = (String)modeloItens.getValueAt(i, COLUNA_ITEM_RESULTADO_PERCENTUAL);
					String referencia = (String)modeloItens.getValueAt(i, COLUNA_ITEM_REFERENCIA);
					String unidade = (String)modeloItens.getValueAt(i, COLUNA_ITEM_UNIDADE_MEDIDA);
					String observacao = (String)modeloItens.getValueAt(i, COLUNA_ITEM_OBSERVACAO);
					
					xml.abrir(TAG_EXAME_ITEM);
					xml.escrever(TAG_EXAME_DESCRICAO_ITEM, descricaoItem);
					xml.escrever(TAG_EXAME_RESULTADO_DESCRITIVO, resultadoDesc);
					xml.escrever(TAG_EXAME_RESULTADO_VALOR, resultadoValor);
					xml.escrever(TAG_EXAME_RESULTADO_PERCENTUAL, resultadoPerc);
					xml.escrever(TAG_EXAME_REFERENCIA, referencia);
					xml.escrever(TAG_EXAME_UNIDADE_MEDIDA, unidade);
					xml.escrever(TAG_EXAME_OBSERVACAO, observacao);
					xml.fechar(TAG_EXAME_ITEM);
				}
				
				xml.fechar(TAG_EXAME_LISTA_ITENS);
			}
			
			// The analyte list is guarded the same way, by row count and by the CULTURA check
			// against the type text.
			if(modeloAnalitos.getRowCount() > 0 && TipoExame.CULTURA.equals(tipoExame)){
				// Lista de analitos
				xml.abrir(TAG_EXAME_LISTA_ANALITOS);
				
				for(int i=0;i<modeloAnalitos.getRowCount();i++){
					String codigo = (String)modeloAnalitos.getValueAt(i, COLUNA_ANALITO_CODIGO_TASY);
					String resultado = (String)modeloAnalitos.getValueAt(i, COLUNA_ANALITO_RESULTADO);
					// The Conf cell is null for rows added without configuration or switched to
					// non-micro, and it holds the editor's list otherwise.
					@SuppressWarnings("unchecked")
					ArrayList<DadosMicroorganismo> listaMicroorganismos = (ArrayList<DadosMicroorganismo>)modeloAnalitos.getValueAt(i, COLUNA_ANALITO_CONFIGURACAO);
					
					xml.abrir(TAG_EXAME_ANALITO);
					xml.escrever(TAG_EXAME_CODIGO_ANALITO, codigo);
					xml.escrever(TAG_EXAME_RESULTADO_ANALITO, resultado);
					
					// A null or empty organism list writes no listamicroorganismo element. On
					// reload, such an analyte comes back with Micro = false.
					if(listaMicroorganismos != null && !listaMicroorganismos.isEmpty()){
						xml.abrir(TAG_EXAME_LISTA_MICROORGANISMOS);

						for (DadosMicroorganismo microorganismo : listaMicroorganismos) {
							xml.abrir(TAG_EXAME_MICROORGANISMO);
							xml.escrever(TAG_EXAME_CODIGO_MICROORGANISMO, microorganismo.getCodigo());
							xml.escrever(TAG_EXAME_DESCRICAO_MICROORGANISMO, microorganismo.getDescricao());
							xml.escrever(TAG_EXAME_QUANTIDADE_MICROORGANISMO, microorganismo.getQuantidade());
							xml.escrever(TAG_EXAME_AMOSTRA_MICROORGANISMO, microorganismo.getAmostra());
							
							List<DadosMedicamento> listaMedicamentos = microorganismo.getMedicamentos();
							// Drugs are nested per microorganism; an organism without drugs omits
							// the listamedicamentos element entirely.
							if(listaMedicamentos != null && !listaMedicamentos.isEmpty()) {
								xml.abrir(TAG_EXAME_LISTA_MEDICAMENTOS);
								
								for (DadosMedicamento medicamento : listaMedicamentos) {
									xml.abrir(TAG_EXAME_MEDICAMENTO);
									xml.escrever(TAG_EXAME_CODIGO_MEDICAMENTO, medicamento.getCodigo());
									xml.escrever(TAG_EXAME_DESCRICAO_MEDICAMENTO, medicamento.getDescricao());
									xml.escrever(TAG_EXAME_RESULTADO_MEDICAMENTO, medicamento.getResultado());
									xml.fechar(TAG_EXAME_MEDICAMENTO);
								}
								
								xml.fechar(TAG_EXAME_LISTA_MEDICAMENTOS);
							}
							xml.fechar(TAG_EXAME_MICROORGANISMO);
						}

						xml.fechar(TAG_EXAME_LISTA_MICROORGANISMOS);
					}
					xml.fechar(TAG_EXAME_ANALITO);
				}
				
				xml.fechar(TAG_EXAME_LISTA_ANALITOS);
			}
			
			xml.fechar("xmlassociacaocampos");
		}catch(Exception e){
			// Same failure handling as the integration XML: the message is shown and null is
			// returned.
			ErrorLogger.mostraMensagem(this, "Não foi possível gerar XML.\n" + e.getMessage(), e.getStackTrace());
			return null;
		}
		
		return xml.getXML();
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
		// Warns when setCamposLaudo was never called with names, or got an empty array, since
		// every result combo then offers only the blank entry.
		if(listaCampos == null || listaCampos.isEmpty()){
			Funcoes.mensagem(this, "Não há campos do laudo para serem configurados.", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * The remaining window callbacks have empty bodies.
	 */
	@Override
	@Deprecated
	public void windowClosing(WindowEvent e) {}
	
	@Override
	@Deprecated
	public void windowClosed(WindowEvent e) {}
	
	@Override
	@Deprecated
	public void windowIconified(WindowEvent e) {}
	
	@Override
	@Deprecated
	public void windowDeiconified(WindowEvent e) {}
	
	@Override
	@Deprecated
	public void windowActivated(WindowEvent e) {}
	
	@Override
	@Deprecated
	public void windowDeactivated(WindowEvent e) {}
	
	/**
	 * A null array leaves the previous list untouched. Otherwise the names are copied and sorted,
	 * so {"b","a"} becomes ["a","b"]. The list only reaches the combos on the next atualizaCombos,
	 * which runs from carregaDados, so call this first.
	 */
	public void setCamposLaudo(String[] campos) {
		if(campos != null){
			List<String> listaCamposOrdenados = new ArrayList<String>();
			for (int i = 0; i < campos.length; i++) {
				listaCamposOrdenados.add(campos[i]);
			}
			
			Collections.sort(listaCamposOrdenados);
			listaCampos = listaCamposOrdenados;
		}
	}
	
	/* *************************************************
	 * 					CONFIGURA TELA 
	 * ************************************************* */
	protected void montaTela(){
		// Stacks four panels vertically in the central panel: codes, type, items and analytes.
		// Afterwards the window gets its size, the focus and the key setup.
		JPanel panelCentral = getPanelCentral();
		panelCentral.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The code panel spans three columns; later rows reset gridwidth to 1.
		c.gridwidth = 3;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 1, 0, 0);
		c.weightx = 1;
		c.weighty = 0;
		
		panelCentral.add(panelExameMaterial, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelCentral.add(panelTipoExame, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		// Both table panels take vertical extra space, and only one of them is visible at a time,
		// per atualizaPaineisTipoExame.
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelItensExame, c);
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		panelCentral.add(panelAnalitos, c);
		
		montaPanelExameMaterial();
		montaPanelTipoExame();
		montaPanelItensExame();
		montaPanelAnalitos();
		
		// Fixed 800x400 size that cannot be resized; centring runs after sizing so it uses the
		// final dimensions.
		setSize(800, 400);
		setResizable(false);
		ScreenUtil.centralizar(this);

		Funcoes.montaEnter(panelCentral);
		((JComponent) this.getContentPane()).getActionMap().remove("escape");
		
		// The exam code field is the first input to receive focus.
		ScreenUtil.requisitarFoco(textCodigoExame);
	}
	
	private void montaPanelTipoExame() {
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
		
		panelTipoExame.add(labelTipoExame, c);
		
		c.gridx++;
		panelTipoExame.add(comboTipoExame, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panelTipoExame.add(new JLabel(), c);
		
		// Any action on the type combo, including setSelectedItem calls from preencheDadosCampos,
		// refreshes which panel is shown.
		comboTipoExame.addActionListener(listener -> atualizaPaineisTipoExame());
	}

	private void atualizaPaineisTipoExame() {
		// Identity check against the enum constant. Every type other than SADT shows the analyte
		// panel.
		if(comboTipoExame.getSelectedItem() == TipoExame.SADT) {
			panelItensExame.setVisible(true);
			panelAnalitos.setVisible(false);
		}else {
			panelItensExame.setVisible(false);
			panelAnalitos.setVisible(true);
		}
		
	}

	private void montaPanelExameMaterial(){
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
		
		// Mnemonics let Alt+E and Alt+M jump to the exam and material fields through setLabelFor.
		labelCodigoExame.setDisplayedMnemonic('E');
		labelCodigoExame.setLabelFor(textCodigoExame);
		panelExameMaterial.add(labelCodigoExame, c);
		
		c.gridx++;
		textCodigoExame.setPreferredSize(TAM_CAMPOS_TEXTO);
		textCodigoExame.setMinimumSize(TAM_CAMPOS_TEXTO);
		panelExameMaterial.add(textCodigoExame, c);
		
		
		c.gridx++;
		// The wider left inset separates the material pair from the exam pair.
		c.insets = new Insets(5, 20, 1, 1);
		labelCodigoMaterial.setDisplayedMnemonic('M');
		labelCodigoMaterial.setLabelFor(textCodigoMaterial);
		panelExameMaterial.add(labelCodigoMaterial, c);
		
		c.gridx++;
		c.insets = new Insets(5, 1, 1, 1);
		textCodigoMaterial.setPreferredSize(TAM_CAMPOS_TEXTO);
		textCodigoMaterial.setMinimumSize(TAM_CAMPOS_TEXTO);
		panelExameMaterial.add(textCodigoMaterial, c);

		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// An empty label with weightx 1 soaks up spare width so the fields stay left-aligned.
		panelExameMaterial.add(new JLabel(), c);
	}
	
	private void montaPanelItensExame(){
		// The form grid has four columns in pairs (label, field, label, field) plus the OK button
		// in a fifth column on the last form row.
		panelItensExame.setBorder(new TitledBorder("Ítens do Exame"));
		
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

		panelItensExame.add(labelDescricaoItem, c);
		
		c.gridx++;
		textDescricaoItem.setPreferredSize(TAM_CAMPOS_COMBO);
		textDescricaoItem.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(textDescricaoItem, c);
		
		c.gridy++;
		c.gridx = 0;

		panelItensExame.add(labelResultadoDescritivo, c);
		
		c.gridx++;
		comboResultadoDescritivo.setPreferredSize(TAM_CAMPOS_COMBO);
		comboResultadoDescritivo.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboResultadoDescritivo, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panelItensExame.add(labelResultado, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		comboResultadoValor.setPreferredSize(TAM_CAMPOS_COMBO);
		comboResultadoValor.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboResultadoValor, c);
		
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(1, 1, 0, 0);
		panelItensExame.add(labelResultadoPercentual, c);
		
		c.gridx++;
		comboResultadoPercentual.setPreferredSize(TAM_CAMPOS_COMBO);
		comboResultadoPercentual.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboResultadoPercentual, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panelItensExame.add(labelReferencia, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		comboReferencia.setPreferredSize(TAM_CAMPOS_COMBO);
		comboReferencia.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboReferencia, c);
		
		
		c.gridy++;
		c.gridx = 0;
		c.insets = new Insets(1, 1, 0, 0);
		panelItensExame.add(labelUnidadeMedida, c);
		
		c.gridx++;
		comboUnidadeMedida.setPreferredSize(TAM_CAMPOS_COMBO);
		comboUnidadeMedida.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboUnidadeMedida, c);
		
		c.gridx++;
		c.insets = new Insets(1, 20, 0, 0);
		panelItensExame.add(labelObservacao, c);
		
		c.gridx++;
		c.insets = new Insets(1, 1, 0, 0);
		comboObservacao.setPreferredSize(TAM_CAMPOS_COMBO);
		comboObservacao.setMinimumSize(TAM_CAMPOS_COMBO);
		panelItensExame.add(comboObservacao, c);
		
		c.gridx++;
		buttonOkItem.setPreferredSize(TAM_BOTOES);
		buttonOkItem.setMinimumSize(TAM_BOTOES);
		buttonOkItem.setMargin(new Insets(1, 1, 1, 1));
		buttonOkItem.addActionListener(this);
		panelItensExame.add(buttonOkItem, c);
		
		// Configurando a scroll com os ítens adicionados
		c.gridy++;
		c.gridx = 0;
		// The table spans the five grid columns used by the form above it.
		c.gridwidth = 5;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		
		panelItensExame.add(scrollItens, c);
		
		// Configura a tabela de ítens do exame
		tableItens.setToolTipText("<html>Pressione ESPAÇO para editar<br>Pressione DELETE para remover</html>");
		modeloItens.setColumnSize(new int[] {0,110,110,110,110,110,110}, tableItens);
		
		// Listener da tabela para resetar os campos do item do exame que está sendo editado
		tableItens.getSelectionModel().addListSelectionListener(listener -> {
			// When an edit is pending and the user selects a different row, the form is cleared
			// and edit mode is dropped. This keeps OK from overwriting a row other than the one
			// that was loaded.
			int row = tableItens.getSelectedRow();
			
			if(isEditando && row != linhaEditando) {
				textDescricaoItem.clear();
				// Index 0 is the blank entry added by atualizaCombos.
				comboResultadoDescritivo.setSelectedIndex(0);
				comboResultadoValor.setSelectedIndex(0);
				comboResultadoPercentual.setSelectedIndex(0);
				comboReferencia.setSelectedIndex(0);
				comboUnidadeMedida.setSelectedIndex(0);
				comboObservacao.setSelectedIndex(0);
				
				isEditando = false;
				linhaEditando = -1;
			}
		});
		
		// Listener para preencher os campos de edição ou remover o item selecionado de acordo com a tecla pressionada
		tableItens.addKeyListener(new KeyAdapter(){
			// Space loads the selected row into the form for editing, and Delete removes it. With
			// no selection (-1) both keys are ignored.
			public void keyPressed(KeyEvent e){
				int row = tableItens.getSelectedRow();
				if(row == -1){
					return;
				}
				
				// Espaço
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					// Marks the row, so the next OK in adicionaItemExame overwrites it instead of
					// appending a new row.
					isEditando = true;
					linhaEditando = row;
					
					String descricaoItem = (String)modeloItens.getValueAt(row, COLUNA_ITEM_DESCRICAO);
					String resultadoDesc = (String)modeloItens.getValueAt(row, COLUNA_ITEM_RESULTADO_DESCRITIVO);
					String resultadoValor = (String)modeloItens.getValueAt(row, COLUNA_ITEM_RESULTADO_VALOR);
					String resultadoPerc = (String)modeloItens.getValueAt(row, COLUNA_ITEM_RESULTADO_PERCENTUAL);
					String referencia = (String)modeloItens.getValueAt(row, COLUNA_ITEM_REFERENCIA);
					String unidadeMedida = (String)modeloItens.getValueAt(row, COLUNA_ITEM_UNIDADE_MEDIDA);
					String observacao = (String)modeloItens.getValueAt(row, COLUNA_ITEM_OBSERVACAO);
					
					textDescricaoItem.setText(descricaoItem);
					// Restores each combo to the stored field name; the form then mirrors the row
					// until OK or a selection change.
					comboResultadoDescritivo.setSelectedItem(resultadoDesc);
					comboResultadoValor.setSelectedItem(resultadoValor);
					comboResultadoPercentual.setSelectedItem(resultadoPerc);
					comboReferencia.setSelectedItem(referencia);
					comboUnidadeMedida.setSelectedItem(unidadeMedida);
					comboObservacao.setSelectedItem(observacao);

					ScreenUtil.requisitarFoco(comboResultadoDescritivo);
				}else if(e.getKeyCode() == KeyEvent.VK_DELETE){
					// Removing shifts the indexes of later rows, so any pending edit index is
					// dropped rather than left pointing at another row.
					modeloItens.removeLine(row);
					isEditando = false;
					linhaEditando = -1;
					
					// Re-enables the type combo once both tables are empty.
					controlaComboTipoExame();
				}
			}
		});
	}
	
	private void montaPanelAnalitos(){
		panelAnalitos.setBorder(new TitledBorder("Analitos"));
		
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
		
		panelAnalitos.add(labelCodigoAnalito, c);
		
		c.gridx++;
		panelAnalitos.add(labelResultadoAnalito, c);
		
		c.gridx++;
		panelAnalitos.add(labelMicrobiologia, c);
		
		c.gridy++;
		c.gridx = 0;
		textCodigoAnalito.setPreferredSize(TAM_CAMPOS_TEXTO);
		textCodigoAnalito.setMinimumSize(TAM_CAMPOS_TEXTO);
		panelAnalitos.add(textCodigoAnalito, c);
		
		c.gridx++;
		comboResultadoAnalito.setPreferredSize(TAM_CAMPOS_COMBO);
		comboResultadoAnalito.setMinimumSize(TAM_CAMPOS_COMBO);
		panelAnalitos.add(comboResultadoAnalito, c);
		
		c.gridx++;
		comboMicrobiologia.setPreferredSize(TAM_CAMPOS_COMBO_SIM_NAO);
		comboMicrobiologia.setMinimumSize(TAM_CAMPOS_COMBO_SIM_NAO);
		panelAnalitos.add(comboMicrobiologia, c);

		c.gridx++;
		buttonOkAnalito.setPreferredSize(TAM_BOTOES);
		buttonOkAnalito.setMinimumSize(TAM_BOTOES);
		buttonOkAnalito.setMargin(new Insets(1, 1, 1, 1));
		buttonOkAnalito.addActionListener(this);
		panelAnalitos.add(buttonOkAnalito, c);
		
		
		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panelAnalitos.add(scrollAnalitos, c);
		
		// Configura a tabela de analitos
		tableAnalitos.setToolTipText("<html>Pressione ESPAÇO para editar<br>Pressione DELETE para remover</html>");
		// The editor receives the subclass flag from isWebService, and the renderer draws the Conf
		// column for rows flagged as microbiology.
		tableAnalitos.setDefaultEditor(ArrayList.class, new DadosMicrobiologiaEditor(isWebService()));
		tableAnalitos.setDefaultRenderer(ArrayList.class, new DadosMicrobiologiaRenderer());
		modeloAnalitos.setColumnSize(new int[] {80,0,40,50}, tableAnalitos);
		
		// Listener da tabela para resetar os campos do analito que está sendo editado
		tableAnalitos.getSelectionModel().addListSelectionListener(listener -> {
			int row = tableAnalitos.getSelectedRow();
			
			if(isEditando && row != linhaEditando) {
				textCodigoAnalito.clear();
				comboResultadoAnalito.setSelectedIndex(0);
				comboMicrobiologia.setSelectedIndex(0);
				
				isEditando = false;
				linhaEditando = -1;
			}
		});
		
		// Listener para preencher os campos de edição ou remover o analito selecionado de acordo com a tecla pressionada
		tableAnalitos.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e){
				int row = tableAnalitos.getSelectedRow();
				if(row == -1){
					return;
				}
				
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					isEditando = true;
					linhaEditando = row;
					
					String codigo = (String)modeloAnalitos.getValueAt(row, COLUNA_ANALITO_CODIGO_TASY);
					String resultado = (String)modeloAnalitos.getValueAt(row, COLUNA_ANALITO_RESULTADO);
					// Reloads the Micro flag into the yes/no combo; adicionaAnalito converts it
					// back through getValor.
					boolean isMicrobiologia = (Boolean)modeloAnalitos.getValueAt(row, COLUNA_ANALITO_MICROBIOLOGIA);
					
					textCodigoAnalito.setText(codigo);
					comboResultadoAnalito.setSelectedItem(resultado);
					comboMicrobiologia.setSelectedItem(isMicrobiologia ? ValorComboMicrobiologia.SIM : ValorComboMicrobiologia.NAO);
					
					ScreenUtil.requisitarFoco(textCodigoAnalito);
				}else if(e.getKeyCode() == KeyEvent.VK_DELETE){
					// As with items, a delete drops the pending edit and may unlock the type
					// combo.
					modeloAnalitos.removeLine(row);
					
					isEditando = false;
					linhaEditando = -1;
					
					controlaComboTipoExame();
				}
			}
		});
		
		// The analyte panel starts hidden, and atualizaPaineisTipoExame shows it when a non-SADT
		// type is selected.
		panelAnalitos.setVisible(false);
	}
	
	/**
	 * Hook for subclasses; its value is fixed into the microbiology editor when the panel is
	 * built, so overriding it later has no effect on that editor.
	 */
	protected boolean isWebService() {
		return false;
	}

	/* ***********************************************
	 * 					DADOS DA TELA
	 * *********************************************** */
	public void carregaDados(){
		// Codes are restored only when the saved protocol equals getProcotoloName(). XML written
		// by another protocol leaves both fields empty.
		if(!Funcoes.textoVazio(xmlIntegracaoHospital)){
			String protocolo = StringUtil.getValor(xmlIntegracaoHospital, "protocolo");
			if(!Funcoes.textoVazio(protocolo) && protocolo.equals(getProcotoloName())){
				String codigoExame = StringUtil.getValor(xmlIntegracaoHospital, "codExame");
				String codigoMaterial = StringUtil.getValor(xmlIntegracaoHospital, "codMaterial");
				
				if(!Funcoes.textoVazio(codigoExame)){
					textCodigoExame.setText(codigoExame);
				}
				
				if(!Funcoes.textoVazio(codigoMaterial)){
					textCodigoMaterial.setText(codigoMaterial);
				}
			}
		}
		
		// Rebuilds every result combo from listaCampos on each load, before the tables are filled
		// and before any reset selects index 0.
		atualizaCombos();
		
		if(!Funcoes.textoVazio(xmlAssociacaoCampos)){
			// Keeps only the inner content of the xmlassociacaocampos element; the field now holds
			// that inner text.
			xmlAssociacaoCampos = StringUtil.getValor(xmlAssociacaoCampos, "xmlassociacaocampos", true);
			preencheDadosCampos(xmlAssociacaoCampos);
		}
		
		// If the saved XML produced rows, the type combo is locked right away.
		controlaComboTipoExame();
	}
	
	private void controlaComboTipoExame() {
		// Enabled only when both models are empty; any row in either table disables it.
		comboTipoExame.setEnabled(modeloAnalitos.getRowCount() == 0 && modeloItens.getRowCount() == 0);
	}

	/**
	 * <p>Monta a tabela de itens e de analitos do exame com base no XML de associacao previamente montado,
	 * de acordo com o tipo de exame informado (SADT ou CULTURA).</p>
	 * @param xml - xml de associacao de campos.
	 */
	private void preencheDadosCampos(String xml){
		if(!Funcoes.textoVazio(xml)){
			// getValores returns every occurrence of the tag. The items and analytes are collected
			// up front, and the type text then decides which of them is used.
			String[] itens = StringUtil.getValores(xml, TAG_EXAME_ITEM);
			String[] analitos = StringUtil.getValores(xml, TAG_EXAME_ANALITO);
			String tipoExame = StringUtil.getValor(xml, TAG_EXAME_TIPO);
			
			// Preenchendo os itens do exame
			if(itens != null && TipoExame.SADT.equals(tipoExame)){
				for (String item : itens) {
					String descricaoItem = StringUtil.getValor(item, TAG_EXAME_DESCRICAO_ITEM);
					String resultadoDescritivo = StringUtil.getValor(item, TAG_EXAME_RESULTADO_DESCRITIVO);
					String resultadoValor = StringUtil.getValor(item, TAG_EXAME_RESULTADO_VALOR);
					String resultadoPercentual = StringUtil.getValor(item, TAG_EXAME_RESULTADO_PERCENTUAL);
					String referencia = StringUtil.getValor(item, TAG_EXAME_REFERENCIA);
					String unidadeMedida = StringUtil.getValor(item, TAG_EXAME_UNIDADE_MEDIDA);
					String observacao = StringUtil.getValor(item, TAG_EXAME_OBSERVACAO);
					
					modeloItens.addLine(new Object[]{descricaoItem, resultadoDescritivo, resultadoValor, resultadoPercentual, referencia, unidadeMedida, observacao});
				}
			}
			
			// preenchendo a lista de analitos
			if(analitos != null && TipoExame.CULTURA.equals(tipoExame)) {
				// Selecting CULTURA fires the combo's action listener, so the analyte panel
				// becomes visible before its rows are added.
				comboTipoExame.setSelectedItem(TipoExame.CULTURA);
				
				for (String analito : analitos) {
					String codigoAnalito = StringUtil.getValor(analito, TAG_EXAME_CODIGO_ANALITO);
					String resultadoAnalito = StringUtil.getValor(analito, TAG_EXAME_RESULTADO_ANALITO);
					ArrayList<DadosMicroorganismo> listaMicroorganismos = null;
					String[] microorganismos = StringUtil.getValores(analito, TAG_EXAME_MICROORGANISMO);
					
					// The organism list is created only when at least one microorganism tag
					// exists. For example, an analyte saved with Micro = yes but no organisms
					// reloads with a null list and Micro = false.
					if(microorganismos != null && microorganismos.length > 0){
						listaMicroorganismos = new ArrayList<DadosMicroorganismo>();
						
						for(String microorganismo : microorganismos){
							String codigoMicroorganismo = StringUtil.getValor(microorganismo, TAG_EXAME_CODIGO_MICROORGANISMO);
							String descricaoMicroorganismo = StringUtil.getValor(microorganismo, TAG_EXAME_DESCRICAO_MICROORGANISMO);
							String quantidadeMicroorganismo = StringUtil.getValor(microorganismo, TAG_EXAME_QUANTIDADE_MICROORGANISMO);
							String amostraMicroorganismo = StringUtil.getValor(microorganismo, TAG_EXAME_AMOSTRA_MICROORGANISMO);
							
							ArrayList<DadosMedicamento> listaMedicamentos = null;
							// Drugs are searched within this microorganism's text only, so each
							// drug stays attached to its own organism.
							String[] medicamentos = StringUtil.getValores(microorganismo, TAG_EXAME_MEDICAMENTO);
							
							if(medicamentos != null && medicamentos.length > 0){
								listaMedicamentos = new ArrayList<DadosMedicamento>();
								
								for(String medicamento : medicamentos){
									String codigoMedicamento = StringUtil.getValor(medicamento, TAG_EXAME_CODIGO_MEDICAMENTO);
									String descricaoMedicamento = StringUtil.getValor(medicamento, TAG_EXAME_DESCRICAO_MEDICAMENTO);
									String resultadoMedicamento = StringUtil.getValor(medicamento, TAG_EXAME_RESULTADO_MEDICAMENTO);
									
									listaMedicamentos.add(new DadosMedicamento(codigoMedicamento, descricaoMedicamento, resultadoMedicamento));
								}
							}
							
							listaMicroorganismos.add(new DadosMicroorganismo(codigoMicroorganismo, descricaoMicroorganismo, quantidadeMicroorganismo,
									amostraMicroorganismo, listaMedicamentos));
						}
					}
					
					// The Micro flag is derived from whether a list was built, not read from the
					// XML.
					modeloAnalitos.addLine(new Object[]{codigoAnalito, resultadoAnalito, listaMicroorganismos != null, listaMicroorganismos});
				}
			}else {
				// The SADT branch also covers XML with no analytes or with a type other than
				// CULTURA.
				comboTipoExame.setSelectedItem(TipoExame.SADT);
			}
		}
	}
	
	private void atualizaCombos() {
		// Old entries are cleared first so repeated loads do not accumulate duplicate field names.
		comboResultadoDescritivo.removeAllItems();
		comboResultadoAnalito.removeAllItems();
		comboResultadoValor.removeAllItems();
		comboReferencia.removeAllItems();
		comboObservacao.removeAllItems();
		comboUnidadeMedida.removeAllItems();
		comboResultadoPercentual.removeAllItems();
		
		// The blank first entry is the "no field" choice: resets select it, and the validators
		// treat it as empty.
		comboResultadoDescritivo.addItem("");
		comboResultadoAnalito.addItem("");
		comboResultadoValor.addItem("");
		comboReferencia.addItem("");
		comboObservacao.addItem("");
		comboUnidadeMedida.addItem("");
		comboResultadoPercentual.addItem("");
		
		if(listaCampos != null){
			for (int i = 0; i < listaCampos.size(); i++) {
				String campo = listaCampos.get(i);
				
				comboResultadoDescritivo.addItem(campo);
				comboResultadoAnalito.addItem(campo);
				comboResultadoValor.addItem(campo);
				comboReferencia.addItem(campo);
				comboObservacao.addItem(campo);
				comboUnidadeMedida.addItem(campo);
				comboResultadoPercentual.addItem(campo);
			}
		}
		
		// A single flag drives all seven combos, and here it is always true.
		boolean enabled = true;
		comboResultadoDescritivo.setEnabled(enabled);
		comboResultadoAnalito.setEnabled(enabled);
		comboResultadoValor.setEnabled(enabled);
		comboReferencia.setEnabled(enabled);
		comboObservacao.setEnabled(enabled);
		comboUnidadeMedida.setEnabled(enabled);
		comboResultadoPercentual.setEnabled(enabled);
	}
	
	/**
	 * Classe para editar a coluna referente aos dados de microbiologia
	 *
	 */
	private class DadosMicrobiologiaEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{
		/**
		 * One button instance serves as the editor for every Conf cell; its click opens the
		 * microbiology configurator.
		 */
		private JButton botao;
		private static final String ABRIR_CONF = "abrir_conf";
		/**
		 * Holds the list of the cell being edited. It is set when editing starts and returned as
		 * the cell value when editing stops.
		 */
		private List<DadosMicroorganismo> dadosMicroorganismos = null;
		private ConfiguradorDadosMicrobiologia configurador = null;
		private boolean isWebService = false;
		
		public DadosMicrobiologiaEditor(boolean isWebService){
			botao = new JButton();
			botao.setText("...");
			botao.setActionCommand(ABRIR_CONF);
			botao.addActionListener(this);
			this.isWebService = isWebService;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			if(ABRIR_CONF.equals(e.getActionCommand())){
				// Receives the current report fields and the cell's list. The code reads getOK
				// right after setVisible returns, so it relies on the dialog blocking until it
				// closes.
				configurador = new ConfiguradorDadosMicrobiologia(ConfiguradorExamesTasy.this, listaCampos, dadosMicroorganismos, isWebService);
				configurador.setVisible(true);
				
				// On cancel the list handed in is kept, so the cell ends with its previous value.
				if(configurador.getOK()) {
					dadosMicroorganismos = configurador.getDadosMicroorganismos();
				}
				
				// Stopping the edit makes the table call getCellEditorValue and store the result
				// in the Conf cell, which is how the configured list reaches the model.
				fireEditingStopped();
			}
		}

		@Override
		public Object getCellEditorValue() {
			return dadosMicroorganismos;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// Unchecked cast; the Conf cell holds either null or the ArrayList placed by this
			// editor or preencheDadosCampos.
			dadosMicroorganismos = (ArrayList<DadosMicroorganismo>)value;
			return botao;
		}
	}
	
	/**
	 * Classe para desenhar as colunas de configuracao de dados de microbiologia.
	 * As colunas que possuirem os dados de microbiologia serão exibidos como um botao.
	 *
	 */
	public class DadosMicrobiologiaRenderer extends JButton implements TableCellRenderer{
		/**
		 * One shared button is the rendered look for every Conf cell of a microbiology row.
		 */
		public DadosMicrobiologiaRenderer(){
			setText("...");
			setToolTipText("Clique para configurar");
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object color, boolean isSelected, boolean hasFocus, int row, int column) {
			// Reads the Micro flag from the table rather than using the cell value, so a row shows
			// the button even while its list is still null. Non-micro rows get a fresh empty
			// label.
			Boolean valor = (Boolean)table.getValueAt(row, COLUNA_ANALITO_MICROBIOLOGIA);
			return valor != null && valor ? this : new JLabel();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass handles its own buttons first; then the source decides which OK button
		// was pressed.
		super.actionPerformed(e);
		
		if(e.getSource() == buttonOkAnalito){
			if(validaAnalito()){
				adicionaAnalito();
			}
		}else if(e.getSource() == buttonOkItem){
			if(validaItemExame()){
				adicionaItemExame();
			}
		}
	}
	
	/**
	 * When both code and result are blank, focus just returns to the code field with no message,
	 * so a stray OK is silent. When only one of them is blank, a warning names the missing value.
	 */
	private boolean validaAnalito(){
		String codigoAux = textCodigoAnalito.getText();
		String resultadoAux = (String)comboResultadoAnalito.getSelectedItem();
		
		if(Funcoes.textoVazio(codigoAux) && Funcoes.textoVazio(resultadoAux)){
			ScreenUtil.requisitarFoco(textCodigoAnalito);
			return false;
		}
		
		if(Funcoes.textoVazio(codigoAux)){
			Funcoes.mensagem(this, "O código do analito deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textCodigoAnalito);
			return false;
		}
		
		if(Funcoes.textoVazio(resultadoAux)){
			Funcoes.mensagem(this, "O campo de resultado do analito deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboResultadoAnalito);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Requires a description and at least one of the three result fields. For example, description
	 * "Hb" with only Resultado Valor chosen passes, and an all-blank form only moves the focus.
	 */
	private boolean validaItemExame(){
		String resultadoValor = (String)comboResultadoValor.getSelectedItem();
		String resultadoPercentual = (String)comboResultadoPercentual.getSelectedItem();
		String resultadoDescritivo = (String)comboResultadoDescritivo.getSelectedItem();
		
		if(Funcoes.textoVazio(textDescricaoItem) && (Funcoes.textoVazio(resultadoValor) && Funcoes.textoVazio(resultadoPercentual) && Funcoes.textoVazio(resultadoDescritivo))){
			ScreenUtil.requisitarFoco(textDescricaoItem);
			return false;
		}
		
		if(Funcoes.textoVazio(textDescricaoItem)){
			Funcoes.mensagem(this, "A descrição do item deve ser informada.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(textDescricaoItem);
			return false;
		}
		
		if((Funcoes.textoVazio(resultadoValor) && Funcoes.textoVazio(resultadoPercentual) && Funcoes.textoVazio(resultadoDescritivo))){
			Funcoes.mensagem(this, "O resultado descritivo, percentual e valor não foram informados.\nPelo menos um tipo de resultado deve ser informado.", JOptionPane.WARNING_MESSAGE);
			ScreenUtil.requisitarFoco(comboResultadoDescritivo);
			return false;
		}
		
		return true;
	}
	
	private void adicionaAnalito(){
		String codigo = textCodigoAnalito.getText();
		String resultado = (String)comboResultadoAnalito.getSelectedItem();
		// getValor turns the SIM/NAO choice into the boolean stored in the Micro column.
		boolean isMicrobiologia = ((ValorComboMicrobiologia)comboMicrobiologia.getSelectedItem()).getValor();
		
		// Overwrites the row loaded by Space when an edit is pending; otherwise appends a new row.
		if(isEditando && linhaEditando > -1){
			modeloAnalitos.setValueAt(codigo, linhaEditando, COLUNA_ANALITO_CODIGO_TASY);
			modeloAnalitos.setValueAt(resultado, linhaEditando, COLUNA_ANALITO_RESULTADO);
			modeloAnalitos.setValueAt(isMicrobiologia, linhaEditando, COLUNA_ANALITO_MICROBIOLOGIA);
			
			// Switching to non-micro discards the organism configuration. Switching to micro
			// without one installs an empty list, so the editor has a list to work on.
			if(!isMicrobiologia){
				modeloAnalitos.setValueAt(null, linhaEditando, COLUNA_ANALITO_CONFIGURACAO);
			}else if (modeloAnalitos.getValueAt(linhaEditando, COLUNA_ANALITO_CONFIGURACAO) == null){
				modeloAnalitos.setValueAt(new ArrayList<DadosMicroorganismo>(), linhaEditando, COLUNA_ANALITO_CONFIGURACAO);
			}
		}else{
			// New rows start with a null configuration even when flagged as micro; the Conf button
			// then opens the configurator with no data.
			modeloAnalitos.addLine(new Object[] {codigo, resultado, isMicrobiologia, null});
		}

		// The form is cleared and edit mode ends after every successful OK, whether the row was
		// added or updated.
		textCodigoAnalito.clear();
		comboResultadoAnalito.setSelectedIndex(0);
		comboMicrobiologia.setSelectedIndex(0);
		
		linhaEditando = -1;
		isEditando = false;
		
		// The first added row locks the type combo.
		controlaComboTipoExame();
		
		ScreenUtil.requisitarFoco(textCodigoAnalito);
	}
	
	private void adicionaItemExame(){
		String descricaoItem = textDescricaoItem.getText();
		String resultadoDesc = (String)comboResultadoDescritivo.getSelectedItem();
		String resultadoValor = (String)comboResultadoValor.getSelectedItem();
		String resultadoPerc = (String)comboResultadoPercentual.getSelectedItem();
		String referencia = (String)comboReferencia.getSelectedItem();
		String unidadeMedida = (String)comboUnidadeMedida.getSelectedItem();
		String observacao = (String)comboObservacao.getSelectedItem();
		
		// Same add-or-overwrite rule as adicionaAnalito, applied to all seven item columns.
		if(isEditando && linhaEditando > -1){
			modeloItens.setValueAt(descricaoItem, linhaEditando, COLUNA_ITEM_DESCRICAO);
			modeloItens.setValueAt(resultadoDesc, linhaEditando, COLUNA_ITEM_RESULTADO_DESCRITIVO);
			modeloItens.setValueAt(resultadoValor, linhaEditando, COLUNA_ITEM_RESULTADO_VALOR);
			modeloItens.setValueAt(resultadoPerc, linhaEditando, COLUNA_ITEM_RESULTADO_PERCENTUAL);
			modeloItens.setValueAt(referencia, linhaEditando, COLUNA_ITEM_REFERENCIA);
			modeloItens.setValueAt(unidadeMedida, linhaEditando, COLUNA_ITEM_UNIDADE_MEDIDA);
			modeloItens.setValueAt(observacao, linhaEditando, COLUNA_ITEM_OBSERVACAO);
		}else{
			modeloItens.addLine(new Object[]{descricaoItem, resultadoDesc, resultadoValor, resultadoPerc, referencia, unidadeMedida, observacao});
		}

		// The reset mirrors the selection listener's, and then focus returns to the description
		// field for the next item.
		textDescricaoItem.clear();
		comboResultadoDescritivo.setSelectedIndex(0);
		comboResultadoValor.setSelectedIndex(0);
		comboResultadoPercentual.setSelectedIndex(0);
		comboReferencia.setSelectedIndex(0);
		comboUnidadeMedida.setSelectedIndex(0);
		comboObservacao.setSelectedIndex(0);
		
		linhaEditando = -1;
		isEditando = false;
		
		controlaComboTipoExame();
		
		ScreenUtil.requisitarFoco(textDescricaoItem);
	}
}
