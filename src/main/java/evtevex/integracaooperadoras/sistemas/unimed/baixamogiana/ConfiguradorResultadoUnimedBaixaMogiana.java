/*
 * Swing dialog where the user builds a table of result-field associations for an exam. Each row
 * pairs a free-text description with a data type and with laudo field names chosen for the result
 * value, unit of measure and reference value. Rows are added or merged through the input row and
 * the OK button, loaded back for editing with Space, and removed with Delete. The table
 * round-trips to an XML string through setXML and getXML. The three search buttons ask the static
 * ExameMatCol set by novaInstancia for a field name, and linhaEdicao tells adicionaAssociacao
 * whether OK overwrites a row or adds one.
 */
package evtevex.integracaooperadoras.sistemas.unimed.baixamogiana;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ImagemUtils;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.TTextField;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class ConfiguradorResultadoUnimedBaixaMogiana extends AbstractDialogoOKCancelar {

	public static String TITULO = "Associando campos de resultados - Unimed baixa mogiana";
	/**
	 * Laudo field names offered, after a leading empty entry, in the result, unit and reference
	 * combos; null leaves those combos empty.
	 */
	private String[] camposLaudo = null;
	/**
	 * Root element name written by getXML; each table row becomes one child element named by the
	 * constant below.
	 */
	public static final String TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMED_BAIXA_MOGIANA = "integracaounimedbaixamogiana";
	public static final String TAG_EXAME_INTEGRACOES_LINHA_RESULTADO = "linha";
	private TTextField textDescricao= new TTextField(25);
	private JComboBox comboValorResultado = new JComboBox();
	private JComboBox comboUnidadeMedida = new JComboBox();
	private JComboBox comboReferencia = new JComboBox();
	/**
	 * Index 0 is the empty choice used when the form is reset; index 1 is preselected when the
	 * screen is built.
	 */
	private JComboBox comboTipoDado = new JComboBox(new Object[]{"","ALFANUMERICO","TEXTO","NUMERICO"});
	private JLabel labelDescricao = new JLabel("Descrição");
	private JLabel labelValorResultado = new JLabel("Valor do Resultado");
	private JLabel labelTipoDado = new JLabel("Tipo de dado");
	private JLabel labelUnidadeMedida = new JLabel("Unidade de medida");
	private JLabel labelValorReferencia = new JLabel("Valor de referência");
	/**
	 * Column headers reuse the label texts, and their order must match the COLUNA_ constants below
	 * and the array order used by setXML and adicionaAssociacao.
	 */
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{labelDescricao.getText(), labelTipoDado.getText(), labelValorResultado.getText(), labelUnidadeMedida.getText(), labelValorReferencia.getText()});
	private JTable table = new JTable(modelo);
	private JScrollPane scroll = new JScrollPane(table);
	private JButton buttonOK = new JButton("OK");
	private JButton buttonResultado = new JButton();
	private JButton buttonUnidadeMedida = new JButton();
	private JButton buttonValorReferencia = new JButton();
	/**
	 * Static, so it holds the ExameMatCol from the latest novaInstancia call and is shared by
	 * every instance; the public constructors do not set it.
	 */
	private static ExameMatCol exa;
	private static final int COLUNA_DESCRICAO = 0;
	private static final int COLUNA_TIPO_DADO = 1;
	private static final int COLUNA_VALOR_RESULTADO = 2;
	private static final int COLUNA_UNIDADE_MEDIDA = 3;
	private static final int COLUNA_VALOR_REFERENCIA = 4;
	/**
	 * Index of the table row loaded by modificaLinha for editing, or -1 when OK should add or
	 * merge a row instead.
	 */
	private int linhaEdicao = -1;
	
	/**
	 * Cria o configurador usando o construtor adequado ao tipo da janela pai (Dialog ou JFrame).
	 * 
	 * @param pai
	 */
	public static ConfiguradorResultadoUnimedBaixaMogiana novaInstancia(Window pai, String[] camposLaudo, ExameMatCol ex){
		// The exam is stored before construction so the search buttons of the new dialog already
		// see it. Any parent that is not a Dialog is cast to JFrame, which throws
		// ClassCastException for other Window types.
		exa=ex;
		if(pai instanceof Dialog){
			return new ConfiguradorResultadoUnimedBaixaMogiana((Dialog) pai, camposLaudo);
		}
		else{
			return new ConfiguradorResultadoUnimedBaixaMogiana((JFrame) pai, camposLaudo);
		}
	}
	
	public ConfiguradorResultadoUnimedBaixaMogiana(Dialog pai, String[] camposLaudo){
		super(pai, TITULO);
		this.camposLaudo = camposLaudo;
		montaTela();
	}

	public ConfiguradorResultadoUnimedBaixaMogiana(JFrame pai, String[] camposLaudo){
		super(pai, TITULO);
		this.camposLaudo = camposLaudo;
		montaTela();
	}

	/**
	 * Lays out labels on grid row 0 and inputs on row 1. On row 1 the columns are 0 description, 1
	 * type, 2 result, 3 its search button, 4 unit, 5 its button, 6 reference, 7 its button and 8
	 * OK, with the scroll pane on row 2.
	 */
	private void montaTela(){
		setTitle(TITULO);
		getPanelCentral().setLayout(new GridBagLayout());
		setSize(new Dimension(820, 450));
		setResizable(false);
		ScreenUtil.centralizar(this);
		setIconImage(ImagemUtils.carregaImagemEvtevex("icone64x64.png").getImage());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(1, 0, 0, 1);
		c.weightx = 0;
		c.weighty = 0;
		labelDescricao.setLabelFor(textDescricao);
		labelDescricao.setDisplayedMnemonic('D');
		getPanelCentral().add(labelDescricao, c);
		c.gridx++;
		labelTipoDado.setLabelFor(comboTipoDado);
		labelTipoDado.setDisplayedMnemonic('T');
		getPanelCentral().add(labelTipoDado, c);
		c.gridx++;
		labelValorResultado.setLabelFor(comboValorResultado);
		labelValorResultado.setDisplayedMnemonic('V');
		getPanelCentral().add(labelValorResultado, c);
		// Skips column 3, which on the input row holds the result search button, so the unit label
		// sits above its combo at column 4.
		c.gridx++;
		c.gridx++;
		labelUnidadeMedida.setLabelFor(comboUnidadeMedida);
		labelUnidadeMedida.setDisplayedMnemonic('U');
		getPanelCentral().add(labelUnidadeMedida, c);
		c.gridx++;
		// Skips column 5 for the unit search button, so the reference label lands on column 6
		// above its combo.
		c.gridx++;
		labelValorReferencia.setLabelFor(comboReferencia);
		labelValorReferencia.setDisplayedMnemonic('E');
		getPanelCentral().add(labelValorReferencia, c);
		c.gridy++;
		c.gridx=0;
		// Only the description field grows with the dialog width; the other inputs keep fixed
		// sizes with weightx 0.
		c.weightx =1;
		c.fill = GridBagConstraints.HORIZONTAL;
		textDescricao.setPreferredSize(new Dimension(190, 20));
		textDescricao.setMinimumSize(new Dimension(190, 20));
		textDescricao.setSize(new Dimension(190, 20));
		textDescricao.setMaximumSize(new Dimension(190, 20));
		getPanelCentral().add(textDescricao, c);
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		comboTipoDado.setPreferredSize(new Dimension(400, 20));
		comboTipoDado.setMinimumSize(new Dimension(130, 20));
		comboTipoDado.setSize(new Dimension(130, 20));
		comboTipoDado.setMaximumSize(new Dimension(130, 20));
		getPanelCentral().add(comboTipoDado, c);
		c.gridx++;
		c.fill = GridBagConstraints.NONE;
		comboValorResultado.setPreferredSize(new Dimension(120, 20));
		comboValorResultado.setMinimumSize(new Dimension(120, 20));
		comboValorResultado.setSize(new Dimension(120, 20));
		comboValorResultado.setMaximumSize(new Dimension(120, 20));
		getPanelCentral().add(comboValorResultado, c);
		c.gridx++;
		c.weightx = 0;
		buttonResultado.setPreferredSize(new Dimension(20, 20));
		buttonResultado.setMaximumSize(new Dimension(20, 20));
		buttonResultado.setMinimumSize(new Dimension(20, 20));
		buttonResultado.setSize(new Dimension(20, 20));
		buttonResultado.setText("");
		buttonResultado.setFocusable(false);
		Funcoes.imagemPesquisa(buttonResultado);
		getPanelCentral().add(buttonResultado, c);
		c.gridx++;
		comboUnidadeMedida.setPreferredSize(new Dimension(145, 20));
		comboUnidadeMedida.setMinimumSize(new Dimension(145, 20));
		comboUnidadeMedida.setMaximumSize(new Dimension(145, 20));
		comboUnidadeMedida.setSize(new Dimension(145, 20));
		// Editable, so the unit accepts typed text and modificaLinha can show a stored unit that
		// is not among the laudo fields.
		comboUnidadeMedida.setEditable(true);
		getPanelCentral().add(comboUnidadeMedida, c);
		c.gridx++;
		buttonUnidadeMedida.setPreferredSize(new Dimension(20, 20));
		buttonUnidadeMedida.setMaximumSize(new Dimension(20, 20));
		buttonUnidadeMedida.setMinimumSize(new Dimension(20, 20));
		buttonUnidadeMedida.setSize(new Dimension(20, 20));
		buttonUnidadeMedida.setText("");
		buttonUnidadeMedida.setFocusable(false);
		Funcoes.imagemPesquisa(buttonUnidadeMedida);
		getPanelCentral().add(buttonUnidadeMedida, c);
		c.gridx++;
		comboReferencia.setPreferredSize(new Dimension(145, 20));
		comboReferencia.setMinimumSize(new Dimension(145, 20));
		comboReferencia.setMaximumSize(new Dimension(145, 20));
		comboReferencia.setSize(new Dimension(145, 20));
		comboReferencia.setEditable(false);
		getPanelCentral().add(comboReferencia, c);
		c.gridx++;
		buttonValorReferencia.setPreferredSize(new Dimension(20, 20));
		buttonValorReferencia.setMaximumSize(new Dimension(20, 20));
		buttonValorReferencia.setMinimumSize(new Dimension(20, 20));
		buttonValorReferencia.setSize(new Dimension(20, 20));
		buttonValorReferencia.setText("");
		buttonValorReferencia.setFocusable(false);
		Funcoes.imagemPesquisa(buttonValorReferencia);
		getPanelCentral().add(buttonValorReferencia, c);
		c.gridx++;
		buttonOK.setPreferredSize(new Dimension(30, 20));
		buttonOK.setMinimumSize(new Dimension(30, 20));
		buttonOK.setSize(new Dimension(30, 20));
		buttonOK.setMaximumSize(new Dimension(30, 20));
		buttonOK.setMargin(new Insets(1,0,0,0));
		buttonOK.setMnemonic('K');
		getPanelCentral().add(buttonOK, c);
		c.gridy++;
		c.gridx=0;
		// Nine columns cover the whole input row, indexes 0 to 8, so the table spans under every
		// input.
		c.gridwidth = 9;
		c.weightx =1;
		c.weighty =1;
		c.fill = GridBagConstraints.BOTH;
		getPanelCentral().add(scroll, c);
		modelo.setColumnSize(new int[]{166,130,142,167,0}, table);
		// Preselects ALFANUMERICO; adicionaAssociacao later resets this combo to the empty entry.
		comboTipoDado.setSelectedIndex(1);
		// Listeners are attached before the combos are filled, and focus is requested last so
		// typing starts in the description.
		montaListeners();
		preencheCombosCamposLaudo();
		ScreenUtil.requisitarFoco(textDescricao);
	}
	
	private void montaListeners(){
		// Space and Delete act only when a row is selected: Space loads the row into the inputs
		// for editing, and Delete asks before removing it.
		table.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				int linha = table.getSelectedRow();
				if(linha>-1){
					if(e.getKeyCode()==KeyEvent.VK_SPACE){
						modificaLinha(linha);
					}
					else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
						removeLinha(linha);
					}
				}
			}
		});
		buttonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				adicionaAssociacao();
			}
		});
		buttonResultado.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoResultado();
			}
		});
		buttonUnidadeMedida.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoUnidadeMedida();
			}	
		});
		buttonValorReferencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				configuraCampoValorReferencia();
			}
		});
	}
	
	private void configuraCampoResultado() {
		// The exam is asked for a field name before camposLaudo is checked, so that call happens
		// even when there are no laudo fields. A match ignores case and selects the laudo's own
		// spelling. With no match the selection stays, and if several names differ only by case
		// the last one wins.
		String propriedadeCampoNomeResultado = exa.configuraAssociaCamposDeResultado();
		if(camposLaudo == null) return;
		if(!Funcoes.textoVazio(propriedadeCampoNomeResultado)){
			for (String campo : camposLaudo) {
				if(campo.equalsIgnoreCase(propriedadeCampoNomeResultado)){
					comboValorResultado.setSelectedItem(campo);	
				}						
			}
		}		
	}
	
	private void configuraCampoUnidadeMedida() {
		// Unlike the other two search handlers there is no empty-text check; a null name matches
		// nothing because equalsIgnoreCase(null) returns false.
		String propriedadeCampoNomeUnidade = exa.configuraAssociaCamposDeResultado();
		if(camposLaudo == null) return;
		for (String campo : camposLaudo) {
			if(campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)){
				comboUnidadeMedida.setSelectedItem(campo);	
			}						
		}
	}
	
	private void configuraCampoValorReferencia() {
		// Same lookup as configuraCampoResultado, applied to the reference combo.
		String propriedadeCampoReferencia = exa.configuraAssociaCamposDeResultado();
		if(camposLaudo == null) return;
		if(!Funcoes.textoVazio(propriedadeCampoReferencia)){			
			for (String campo : camposLaudo) {
				if(campo.equalsIgnoreCase(propriedadeCampoReferencia)){
					comboReferencia.setSelectedItem(campo);	
				}						
			}
		}
	}
	
	

	private void modificaLinha(int linha) {
		// Setting linhaEdicao makes the next OK overwrite this row instead of adding one. The
		// result and reference combos are not editable, so Swing ignores a stored value missing
		// from their lists and keeps the current selection. The description cell must be non-null
		// for toString.
		linhaEdicao = linha;
		textDescricao.setText(modelo.getValueAt(linha, COLUNA_DESCRICAO).toString());
		comboTipoDado.setSelectedItem(modelo.getValueAt(linha, COLUNA_TIPO_DADO));
		comboValorResultado.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_RESULTADO));
		comboUnidadeMedida.setSelectedItem(modelo.getValueAt(linha, COLUNA_UNIDADE_MEDIDA));
		comboReferencia.setSelectedItem(modelo.getValueAt(linha, COLUNA_VALOR_REFERENCIA));
		ScreenUtil.requisitarFoco(textDescricao);
	}

	/**
	 * Writes one linha element per table row, in row order, with descricao always present and
	 * unidademedida, tipo, resultado and valorreferencia only for non-null cells. If the builder
	 * throws, the error is shown and the builder's current content is still returned instead of an
	 * exception.
	 */
	public String getXML(){
		XMLStringBuilder xml = new XMLStringBuilder();
		try {
			xml.abrir(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMED_BAIXA_MOGIANA);
			for (int i = 0; i<modelo.getRowCount();i++){
				xml.abrir(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
				xml.escrever("descricao", modelo.getValueAt(i, COLUNA_DESCRICAO).toString());
				Object aux = modelo.getValueAt(i, COLUNA_UNIDADE_MEDIDA);
				if(aux != null){
					xml.escrever("unidademedida", aux.toString());
				}
				aux = modelo.getValueAt(i, COLUNA_TIPO_DADO);
				if(aux != null){
					xml.escrever("tipo", aux.toString());
				}
				aux = modelo.getValueAt(i, COLUNA_VALOR_RESULTADO);
				if(aux != null){
					xml.escrever("resultado", aux.toString());
				}
				aux = modelo.getValueAt(i, COLUNA_VALOR_REFERENCIA);
				if(aux != null){
					xml.escrever("valorreferencia", aux.toString());
				}
				xml.fechar(TAG_EXAME_INTEGRACOES_LINHA_RESULTADO);
			}
			xml.fechar(TAG_EXAME_INTEGRACOES_INTEGRACAO_UNIMED_BAIXA_MOGIANA);
		}
		catch (XMLStringBuilderException e) {
			ErrorLogger.mostraMensagem(this, "Não foi possível montar o XML de configuração.\n" + e.getMessage(), e.getStackTrace());
		}
		return xml.getXML();
	}
	
	/**
	 * Each combo gets a leading empty entry so that adicionaAssociacao can reset it to "" and
	 * optional fields can be left blank. With null camposLaudo nothing is added, and since the
	 * result combo is not editable, validaCamposAdicao then rejects every addition.
	 */
	private void preencheCombosCamposLaudo(){
		if(camposLaudo == null){
			return;
		}
		comboUnidadeMedida.addItem("");
		comboValorResultado.addItem("");
		comboReferencia.addItem("");
		for (String campo : camposLaudo) {
			comboUnidadeMedida.addItem(campo);
			comboValorResultado.addItem(campo);
			comboReferencia.addItem(campo);
		}
	}
	
	public void setXML(String xml){
		// Empty input leaves the table as it is.
		if(Funcoes.textoVazio(xml)) return;
		// Rows are appended to whatever the table already holds, reading the same tag names getXML
		// writes, so a getXML string loads back row for row.
		String[] linhas =  StringUtil.getValores(xml, "linha");
		if(linhas != null){
			for (String linha : linhas) {
				String descricao = StringUtil.getValor(linha, "descricao");
				String tipoDado = StringUtil.getValor(linha, "tipo");
				String resultado = StringUtil.getValor(linha, "resultado");
				String unidadeMedida = StringUtil.getValor(linha, "unidademedida");
				String valorReferencia = StringUtil.getValor(linha, "valorreferencia");
				// Array order follows the table columns: description, type, result, unit,
				// reference.
				modelo.addLine(new Object[]{descricao,tipoDado,resultado,unidadeMedida,valorReferencia});
			}
		}
	}
	
	private void adicionaAssociacao(){
		if(validaCamposAdicao()){
			// Edit mode overwrites the row picked by modificaLinha, then leaves edit mode so the
			// next OK adds again.
			if(linhaEdicao> -1){
				modelo.setValueAt(textDescricao.getText(), linhaEdicao, COLUNA_DESCRICAO);
				modelo.setValueAt(comboTipoDado.getSelectedItem() == null ? null : comboTipoDado.getSelectedItem().toString(), linhaEdicao, COLUNA_TIPO_DADO);
				modelo.setValueAt(comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString(), linhaEdicao, COLUNA_UNIDADE_MEDIDA);
				modelo.setValueAt(comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString(), linhaEdicao, COLUNA_VALOR_RESULTADO);
				modelo.setValueAt(comboReferencia.getSelectedItem() == null ? null : comboReferencia.getSelectedItem().toString(), linhaEdicao, COLUNA_VALOR_REFERENCIA);
				linhaEdicao = -1;
			}
			else {
				// Add mode merges by description, ignoring case. Typing GLICOSE when a row holds
				// Glicose updates that row's other four columns and keeps its original
				// description. Every matching row is updated, and a new row is appended only if
				// none matched.
				boolean jaExiste = false;
				for (int i = 0; i < modelo.getRowCount(); i++) {
					if(modelo.getValueAt(i, COLUNA_DESCRICAO).toString().equalsIgnoreCase(textDescricao.getText())){
						modelo.setValueAt(comboTipoDado.getSelectedItem().toString(), i, COLUNA_TIPO_DADO);
						modelo.setValueAt(comboUnidadeMedida.getSelectedItem().toString(), i, COLUNA_UNIDADE_MEDIDA);
						modelo.setValueAt(comboValorResultado.getSelectedItem().toString(), i, COLUNA_VALOR_RESULTADO);
						modelo.setValueAt(comboReferencia.getSelectedItem().toString(), i, COLUNA_VALOR_REFERENCIA);
						jaExiste = true;
					}
				}
				if(!jaExiste){
					modelo.addLine(new Object[]{textDescricao.getText()
							, comboTipoDado.getSelectedItem() == null ? null : comboTipoDado.getSelectedItem().toString()
							, comboValorResultado.getSelectedItem() == null ? null : comboValorResultado.getSelectedItem().toString()
							, comboUnidadeMedida.getSelectedItem() == null ? null : comboUnidadeMedida.getSelectedItem().toString()
							, comboReferencia.getSelectedItem() == null ? null : comboReferencia.getSelectedItem().toString()
					});
				}
			}
			// Clearing the inputs after either branch prepares the form for the next association.
			textDescricao.clear();
			comboTipoDado.setSelectedItem("");
			comboValorResultado.setSelectedItem("");
			comboUnidadeMedida.setSelectedItem("");
			comboReferencia.setSelectedItem("");
			ScreenUtil.requisitarFoco(textDescricao);
		}
	}

	private void removeLinha(int linha) {
		int resposta = Funcoes.mensagem(this, "Deseja remover a linha de associação?", Funcoes.MENSAGEM_PERGUNTA, true);
		// YES_OPTION corresponde à confirmação da remoção
		if(resposta == JOptionPane.YES_OPTION){
			modelo.removeLine(linha);
			// Removing a row shifts later rows up, so linhaEdicao is adjusted to keep pointing at
			// the same row. Editing row 3 and removing row 1 leaves linhaEdicao at 2, while
			// removing the edited row itself ends edit mode.
			if(linha == linhaEdicao){
				linhaEdicao = -1;
			}
			else if(linha < linhaEdicao){
				linhaEdicao--;
			}
		}
	}
	/**
	 * Only the description and the result field are required; type, unit and reference may stay
	 * empty. Each failure shows a warning and moves focus to the input that failed.
	 */
	private boolean validaCamposAdicao(){
		if(Funcoes.textoVazio(textDescricao)){
			Funcoes.mensagem(this, "A descrição deve ser informada.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(textDescricao);
			return false;
		}
		if(comboValorResultado.getSelectedItem() == null || Funcoes.textoVazio(comboValorResultado.getSelectedItem().toString())){
			Funcoes.mensagem(this, "O valor do resultado deve ser informado.", Funcoes.MENSAGEM_AVISO);
			ScreenUtil.requisitarFoco(comboValorResultado);
			return false;
		}
		return true;
	}
}
