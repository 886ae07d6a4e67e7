/*
 * A modal dialog that maps Evtevex report fields to Nephrosys exam codes, with an optional
 * titulação field for each mapping and one hemograma flag shared by the whole mapping. The user
 * picks values in the combos and presses OK to add a row to the three-column table or to update
 * one; the space key loads a row for editing and the delete key removes it. getXml turns the table
 * into tagged text, setXml loads such text back, and the static parsers read it without a dialog.
 * editandoLinha is shared by the key listener and adicionar, and isPreenchendoDados makes the
 * checkbox listener ignore events while setXml runs. setCampos must be called before rows can be
 * added or searched, and setExameMatColeta before either search button is used.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.cadastro.ExameMatCol;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.StringUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class ConfiguradorResultadoNephrosys extends AbstractDialogoOKCancelar implements ActionListener{

	/**
	 * Root tag that getXml wraps around all the campo elements.
	 */
	public static final String EXPORTAR_NEPHROSYS="exportarnephrosys";
	
	/**
	 * Tags used inside each campo element, one element per table row.
	 */
	public static final String TAG_CAMPO="campo";
	public static final String TAG_ORDEM="ordem";
	public static final String TAG_NOME="nome";
	public static final String TAG_VALOR="valor";
	public static final String TAG_MARCADOR="marcador";
	public static final String TAG_HEMOGRAMA="hemograma";
	
	/**
	 * Column indexes into modelo, in the same order as the header array given to ModeloGridTable.
	 */
	private final int COLUNA_CAMPO_EVTEVEX = 0				;
	private final int COLUNA_EXAME_NEPHROSYS = 1			;
	private final int COLUNA_MARCADOR = 2					;
	
	private 
	JCheckBox checkHemograma = new JCheckBox("Hemograma")	;
	private JComboBox comboExameNephrosys = new JComboBox()			;
	/**
	 * Filled by setCampos with the same fields as comboCampoEvtevex plus a leading empty entry, so
	 * a row can have a blank titulação.
	 */
	private JComboBox comboMarcador = ComponenteFactory.novoJComboBox(new Dimension(40,20)) ;
	private JComboBox comboCampoEvtevex = ComponenteFactory.novoJComboBox(new Dimension(40,20)) ;

	private 
	JButton buttonCampoEvtevex = ComponenteFactory.novoJButton("", this, null, new Dimension(20,20));
	private JButton buttonExameNephrosys = ComponenteFactory.novoJButton("", this, null, new Dimension(20,20));
	private JLabel labelCampoEvtevex = ComponenteFactory.novoJLabel("Campo Evtevex", 'm', null, comboCampoEvtevex);
	private JLabel labelExameNephosys = ComponenteFactory.novoJLabel("Exame Nephrosys", 'x', null, comboExameNephrosys);
	private JLabel labelCampoValorMarcador = ComponenteFactory.novoJLabel("Titulação", 'T', null, comboMarcador);
	private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK", '\0', this, null, new Dimension(40,20));
	
	private
	ModeloGridTable modelo = new ModeloGridTable(new String[] { "Campo Evtevex","Exame Nephrosys", "Titulação"});
	private
	JTable table = new JTable(modelo);
	private
	JScrollPane scroll = new JScrollPane(table)				;
	
	/**
	 * The checkbox listener returns at once while this is true; setXml sets it for its whole run
	 * and clears it at the end.
	 */
	boolean isPreenchendoDados=false;
	private String[] camposLaudo=null;
	private ExameMatCol exameMatColeta=null;
	/**
	 * Index of the row loaded with the space key, or -1, in which case OK adds a new row instead
	 * of overwriting one.
	 */
	private int editandoLinha=-1;
	
	/**
	 * pai must be a Dialog or a Frame; any other non-null object fails the Frame cast with a
	 * ClassCastException.
	 */
	public static ConfiguradorResultadoNephrosys novaInstancia(Object pai){
		if (pai instanceof Dialog){
			return new ConfiguradorResultadoNephrosys((Dialog)pai,"Configurando Nephrosys");
		}else{
			return new ConfiguradorResultadoNephrosys((Frame)pai,"Configurando Nephrosys");
		}
	}
	
	public ConfiguradorResultadoNephrosys(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}

	public ConfiguradorResultadoNephrosys(Frame pai, String titulo) {
		super(pai,titulo);
		montaTela();
	}
	
	/**
	 * Rows of the grid: row 0 holds the checkbox, row 1 the labels, row 2 the combos and buttons,
	 * and row 3 the table, which spans six columns and takes the spare space.
	 */
	private void montaTela(){
        this.setSize(new Dimension(680,400));
        this.setResizable(false);
        this.setModal(true);
		JPanel panel = getPanelCentral();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill=GridBagConstraints.NONE;
        c.weightx=0;
        c.gridwidth=1;
        panel.add(checkHemograma, c);
        c.gridy++;
        panel.add(labelCampoEvtevex, c);
        // The labels sit at columns 0, 2 and 3, above the Evtevex combo, the exam combo and the
        // titulação combo. Column 1 holds the search button.
        c.gridx+=2;
        panel.add(labelExameNephosys, c);
        c.gridx++;
        panel.add(labelCampoValorMarcador, c);
        c.gridy++;
        c.gridx=0;
        c.gridwidth=1;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.weightx=1;
        comboCampoEvtevex.setPreferredSize(new Dimension(180,20));
        comboCampoEvtevex.setMinimumSize(new Dimension(180,20));
        panel.add(comboCampoEvtevex, c);
        c.gridx++;
        buttonCampoEvtevex.setPreferredSize(new Dimension(20,20));
        buttonCampoEvtevex.setMinimumSize(new Dimension(20,20));        
        Funcoes.imagemPesquisa(buttonCampoEvtevex);
        panel.add(buttonCampoEvtevex, c);
        c.gridx++;
        c.fill=GridBagConstraints.NONE;
        c.weightx=0;
        comboExameNephrosys.setPreferredSize(new Dimension(180,20));
        comboExameNephrosys.setMinimumSize(new Dimension(180,20));
        panel.add(comboExameNephrosys, c);
        c.gridx++;
        c.fill=GridBagConstraints.HORIZONTAL;
        c.weightx=1;
        comboMarcador.setPreferredSize(new Dimension(200,20));
        comboMarcador.setMinimumSize(new Dimension(200,20));
        panel.add(comboMarcador, c);
        // Column 4; when pressed, this button fills comboMarcador rather than the exam combo (see
        // actionPerformed).
        c.gridx++;
        buttonExameNephrosys.setPreferredSize(new Dimension(20,20));
        buttonExameNephrosys.setMinimumSize(new Dimension(20,20));        
        Funcoes.imagemPesquisa(buttonExameNephrosys);
        panel.add(buttonExameNephrosys, c);
        c.gridx++;
        c.fill=GridBagConstraints.NONE;
        c.weightx=0;
        buttonOKCampo.setMinimumSize(new Dimension(40,20));
        buttonOKCampo.setPreferredSize(new Dimension(40,20));        
        panel.add(buttonOKCampo, c);
        c.gridx=0;
        c.gridy++;
        c.gridwidth=6;
        c.fill=GridBagConstraints.BOTH;
        c.weightx=1;
        c.weighty=1;
        panel.add(scroll, c);
        modelo.setColumnSize(new int[]{0,0,0},table);
        table.addKeyListener(new KeyAdapter(){
        	public void keyPressed(KeyEvent e){
				if (e.getKeyCode()==KeyEvent.VK_DELETE && table.getSelectedRow()>-1){
					// YES_OPTION confirms the removal.
					if (Funcoes.mensagem(ConfiguradorResultadoNephrosys.this, "Deseja excluir o registro selecionado?", Funcoes.MENSAGEM_PERGUNTA)==JOptionPane.YES_OPTION){
						int linha = table.getSelectedRow();
						modelo.removeLine(linha);
						// Keeps editandoLinha on the same row after a removal. For example, if row
						// 3 is being edited and row 1 is deleted, it becomes 2. Deleting the
						// edited row itself ends edit mode, so the next OK adds a row.
						if (linha==editandoLinha) editandoLinha=-1;
						else if (linha<editandoLinha) editandoLinha--;
					}
				}else if (e.getKeyCode()==KeyEvent.VK_SPACE && table.getSelectedRow()>-1){
					// Loads the selected row into the combos, so the next OK overwrites this row
					// instead of adding one.
					editandoLinha=table.getSelectedRow();
					comboExameNephrosys.setSelectedItem((ExamesNephrosys)modelo.getValueAt(editandoLinha,COLUNA_EXAME_NEPHROSYS));
					comboCampoEvtevex.setSelectedItem(modelo.getValueAt(editandoLinha,COLUNA_CAMPO_EVTEVEX).toString());
					comboMarcador.setSelectedItem(modelo.getValueAt(editandoLinha,COLUNA_MARCADOR).toString());
					ScreenUtil.requisitarFoco(comboExameNephrosys);
				}
        	}
        });
        checkHemograma.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (isPreenchendoDados) return;
				// Every row shares the checkbox's hemograma flag, so changing it while rows exist
				// asks first. Yes clears the table and reloads the exam list for the new type; No
				// undoes the click so the checkbox still matches the rows.
				if (modelo.getRowCount()>0){
					int resp = Funcoes.mensagem(ConfiguradorResultadoNephrosys.this, "Mudar o tipo do exame removerá as configurações feitas.\nDeseja mudar o tipo?", Funcoes.MENSAGEM_PERGUNTA);
					if (resp==JOptionPane.YES_OPTION){
						modelo.clear();
						// checa as opcoes de exame nephrosys...
						comboExameNephrosys.setModel(new DefaultComboBoxModel(ExamesNephrosys.getExames(checkHemograma.isSelected())));
					}else{
						checkHemograma.setSelected(!checkHemograma.isSelected());
					}
				}else{
					// checa as opcoes de exame nephrosys...
					comboExameNephrosys.setModel(new DefaultComboBoxModel(ExamesNephrosys.getExames(checkHemograma.isSelected())));
				}
			}
        });
        ScreenUtil.requisitarFoco(comboCampoEvtevex);
	}
	
	/**
	 * A null array leaves the combos as they were. The combos get a sorted copy, while camposLaudo
	 * keeps the original order for configuraCampoLaudo. Example: {"Ureia","Creatinina"} gives the
	 * Evtevex combo Creatinina, Ureia and the titulação combo "", Creatinina, Ureia.
	 */
	public void setCampos(String[] campos){
		if (campos!=null){
			comboCampoEvtevex.removeAllItems();
			comboMarcador.removeAllItems();
			comboMarcador.addItem("");
			this.camposLaudo=campos;
			ArrayList<String> listaCampos = new ArrayList<String>();
			for(String aux : campos){
				listaCampos.add(aux);
			}
			Collections.sort(listaCampos);
			for(String aux : listaCampos){
				comboCampoEvtevex.addItem(aux);
				comboMarcador.addItem(aux);
			}
		}
	}
	
	/**
	 * Rows are written in table order with ordem set to the row index (0 to n-1), so the parser's
	 * sort by ordem restores that order. valor is the exam's codigo, and the single checkbox value
	 * is repeated in every element.
	 */
	public String getXml(){
		StringBuilder buf = new StringBuilder();
		for(int i=0; i < modelo.getRowCount(); i++){
			buf.append("<").append(TAG_CAMPO).append(">");
			buf.append(StringUtil.getTag(TAG_ORDEM, String.valueOf(i)));
			buf.append(StringUtil.getTag(TAG_NOME, modelo.getValueAt(i, COLUNA_CAMPO_EVTEVEX).toString()));
			buf.append(StringUtil.getTag(TAG_VALOR, ((ExamesNephrosys)modelo.getValueAt(i, COLUNA_EXAME_NEPHROSYS)).codigo));
			buf.append(StringUtil.getTag(TAG_MARCADOR, modelo.getValueAt(i, COLUNA_MARCADOR).toString()));
			buf.append(StringUtil.getTag(TAG_HEMOGRAMA, checkHemograma.isSelected()?"true":"false"));
			buf.append("</").append(TAG_CAMPO).append(">");
		}
		return StringUtil.getTag(EXPORTAR_NEPHROSYS, buf.toString());
	}
	
	/**
	 * A null xml leaves the table and the exam list untouched. Otherwise the checkbox ends on the
	 * last element's flag, and the exam list is rebuilt for that flag, or for non-hemograma when
	 * there are no elements.
	 */
	public void setXml(String xml){
		isPreenchendoDados=true;
		if (xml!=null){
			List<CampoValorNephrosys> campos = getListaRelacionamentoCampos(xml);
			modelo.clear();
			boolean isHemograma=false;
			for(CampoValorNephrosys campo : campos){
				checkHemograma.setSelected(isHemograma = campo.getHemograma());
				// Each exam is looked up again from its stored code and that element's hemograma
				// flag.
				modelo.addLine(new Object[]{campo.getCampo(), ExamesNephrosys.getExame(campo.getValor(), campo.getHemograma()), campo.getMarcador()});
			}
			comboExameNephrosys.setModel(new DefaultComboBoxModel(ExamesNephrosys.getExames(isHemograma)));
		}
		isPreenchendoDados=false;
	}
	
	/**
	 * Keyed by Evtevex field name. If a name appears twice, the entry later in the order wins.
	 */
	public static Hashtable<String, CampoValorNephrosys> getRelacionamentoCampos(String xml){
		Hashtable<String, CampoValorNephrosys> hash = new Hashtable<String, CampoValorNephrosys>();
		List<CampoValorNephrosys> lista = getListaRelacionamentoCampos(xml);
		for(CampoValorNephrosys c : lista){
			hash.put(c.getCampo(), c);
		}
		return hash;
	}
	
	/**
	 * Retorna a lista de campos relacionados ao exame nephrosys.<br>
	 * Este metodo faz o parser do xml e monta uma lista de objetos do tipo
	 * CampoValorNephrosys.
	 * @param xml String XML referente ao relacionamento dos campos
	 * @return List<CampoValorNephrosys>
	 */
	public static List<CampoValorNephrosys> getListaRelacionamentoCampos(String xml){
		List<CampoValorNephrosys> lista = new ArrayList<CampoValorNephrosys>();
		if (xml!=null){
			// Each entry is the inner text of one campo element, read field by field below.
			String[] campos = StringUtil.getValores(xml, TAG_CAMPO);
			for(String s : campos){
				int ordem = StringUtil.getInt(s, TAG_ORDEM);
				String nome = StringUtil.getValor(s, TAG_NOME);
				String valor = StringUtil.getValor(s, TAG_VALOR);
				String marcador = StringUtil.getValor(s, TAG_MARCADOR);
				// Only the text "true", in any letter case, counts as hemograma; any other value
				// is false.
				boolean hemograma = StringUtil.getValor(s, TAG_HEMOGRAMA).equalsIgnoreCase("true");
				lista.add(new CampoValorNephrosys(ordem, nome, valor, marcador, hemograma));
			}
		}
		// Sorts by ordem so rows come back in table order whatever order the elements have in the
		// text. Example: ordem 2, 0, 1 becomes 0, 1, 2. Collections.sort is stable, so equal ordem
		// values keep their text order. A null xml gives an empty list.
		Collections.sort(lista, new Comparator(){
			public int compare(Object o1, Object o2) {
				int ordem1 = ((CampoValorNephrosys)o1).getOrdem();
				int ordem2 = ((CampoValorNephrosys)o2).getOrdem();
				return (ordem1>ordem2)?1:(ordem1<ordem2)?-1:0;
			}
		});
		return lista;
	}
	
	/**
	 * Events from buttons that this class does not handle, such as the base dialog's own buttons,
	 * go to the superclass.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getSource()==buttonOKCampo){
			adicionar();
		}else if (e.getSource()==buttonCampoEvtevex){
			configuraCampoLaudo(comboCampoEvtevex);
		}else if (e.getSource()==buttonExameNephrosys){
			configuraCampoLaudo(comboMarcador);
		}else{
			super.actionPerformed(e);
		}
	}
	
	/**
	 * Asks exameMatColeta for a field name and selects the laudo field equal to it, ignoring case.
	 * The stored spelling is selected so that it matches a combo item. If nothing matches, the
	 * selection stays as it was. camposLaudo and exameMatColeta must already be set.
	 */
	private void configuraCampoLaudo(JComboBox combo){
		String propriedadeCampoNomeUnidade = exameMatColeta.configuraAssociaCamposDeResultado();
		for(String campo : camposLaudo){
			if (campo.equalsIgnoreCase(propriedadeCampoNomeUnidade)){
				combo.setSelectedItem(campo);
			}
		}
	}
	
	/**
	 * In edit mode, the three columns of editandoLinha are overwritten and edit mode ends.
	 * Otherwise a row is added only when localizar does not find the chosen Evtevex field in
	 * column 0, so picking an existing field again adds nothing. Either way, the exam combo
	 * returns to its first entry and focus goes back to the Evtevex combo.
	 */
	private void adicionar(){
		if (editandoLinha>-1){
			modelo.setValueAt(((ExamesNephrosys)comboExameNephrosys.getSelectedItem()), editandoLinha, COLUNA_EXAME_NEPHROSYS);
			modelo.setValueAt(comboCampoEvtevex.getSelectedItem().toString(), editandoLinha, COLUNA_CAMPO_EVTEVEX);
			modelo.setValueAt(comboMarcador.getSelectedItem().toString(), editandoLinha, COLUNA_MARCADOR);
			editandoLinha=-1;
		}else if (modelo.localizar(COLUNA_CAMPO_EVTEVEX, comboCampoEvtevex.getSelectedItem().toString())<0){
			modelo.addLine(new Object[]{comboCampoEvtevex.getSelectedItem().toString(), ((ExamesNephrosys)comboExameNephrosys.getSelectedItem()), comboMarcador.getSelectedItem().toString()});
		}
		comboExameNephrosys.setSelectedIndex(0);
		ScreenUtil.requisitarFoco(comboCampoEvtevex);
	}
	
	public ExameMatCol getExameMatColeta() {
		return exameMatColeta;
	}

	public void setExameMatColeta(ExameMatCol exameMatColeta) {
		this.exameMatColeta = exameMatColeta;
	}	
}
