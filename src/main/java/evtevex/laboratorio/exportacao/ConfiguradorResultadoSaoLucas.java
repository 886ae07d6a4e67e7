/*
 * Edits, as a modal dialog, an ordered list of pairs that link a field name to one of three result
 * kinds (numeric, text, observation), and turns that list into XML and back. Each table row holds
 * the field name, the kind's display label, and a one-letter kind code at index 2 that the
 * validation reads. The OK button, Delete and Space keys all work on the shared table model and
 * the editandoLinha index. getXml writes the rows in table order, and the static parsers read the
 * same tags back, sorted by their ordem value.
 */
package evtevex.laboratorio.exportacao;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.exportacao.texto.CampoValor;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JOptionPane;

public class ConfiguradorResultadoSaoLucas extends AbstractDialogoOKCancelar implements ActionListener{
	/**
	 * Tag names for each field's kind and name inside a campo element, shared with code that reads
	 * the exported XML.
	 */
	public static final String
		TIPO = "tipo",
		CAMPO = "campomodelo";
	
	/**
	 * The labels are shown in comboTipo and stored in the table's Tipo column, while the single
	 * letters are stored at index 2 as the kind code.
	 */
	private static final String ORDEM = "ordem",
	TEXTO_OBSERVACAO = "Observação",
	RESULTADO_TEXTO = "Resultado Texto",
	RESULTADO_NUMERICO = "Resultado numérico",
	TIPO_NUMERICO = "N",
	TIPO_OBS = "O",
	TIPO_TEXTO = "T";
	
	/**
	 * Root tag of the exported XML and the tag values written for each kind.
	 */
	public static final String 
		EXPORTAR_SAO_LUCAS = "exportarsaolucas",
		TAG_TEXTO_OBSERVACAO = "textobservacao",
		TAG_RESULTADO_TEXTO = "resultadotexto",
		TAG_RESULTADO_NUMERICO = "resultadonumerico";
	
	private final int COLUNA_CAMPO = 0;
	private final int COLUNA_TIPO = 1;
	
	/**
	 * -1 means the OK button adds a new row; any other value is the index of the row loaded with
	 * Space and being edited.
	 */
	private int editandoLinha = -1;
	
	private JComboBox comboCampos = ComponenteFactory.novoJComboBox(new Dimension(40,20));
	private JLabel labelCampos = ComponenteFactory.novoJLabel("Campos",'m',null,comboCampos);
	private JComboBox comboTipo = new JComboBox(new Object[]{
			RESULTADO_NUMERICO,RESULTADO_TEXTO,TEXTO_OBSERVACAO});
	private JLabel labelCodigoExame = ComponenteFactory.novoJLabel("Tipo",'x',null,comboTipo);
	private JButton buttonOKCampo = ComponenteFactory.novoJButton("OK",(char)0,this,null,new Dimension(40,20));
	
	private ModeloGridTable modelo = new ModeloGridTable(new String[]{"Campo","Tipo"});
	private JTable table = new JTable(modelo);
		
	private JScrollPane scroll = new JScrollPane(table);
	
	/**
	 * A Dialog parent gets the Dialog constructor; any other object is cast to Frame, so a parent
	 * of another type fails that cast.
	 */
	public static ConfiguradorResultadoSaoLucas novaInstancia(Object pai){
		if(pai instanceof Dialog){
			return new ConfiguradorResultadoSaoLucas((Dialog)pai,"São Lucas");
		}else{
			return new ConfiguradorResultadoSaoLucas((Frame)pai,"São Lucas");
		}
	}
	
	public ConfiguradorResultadoSaoLucas(Dialog pai, String titulo) {
		super(pai, titulo);
		montaTela();
	}
	
	public ConfiguradorResultadoSaoLucas(Frame pai,String titulo){
		super(pai,titulo);
		montaTela();
	}
	
	/**
	 * Row 0 holds the two labels, row 1 the two combos and the OK button, and row 2 the table,
	 * which spans all three columns and takes the spare space.
	 */
	private void montaTela(){
		setSize(new Dimension(310,180));
		setResizable(false);
		setModal(true);
		JPanel panel = getPanelCentral();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(labelCampos,c);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panel.add(labelCodigoExame,c);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		comboCampos.setMinimumSize(new Dimension(100,20));
		panel.add(comboCampos,c);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		comboTipo.setPreferredSize(new Dimension(150,20));
		comboTipo.setMinimumSize(new Dimension(150,20));
		panel.add(comboTipo,c);
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		buttonOKCampo.setMinimumSize(new Dimension(40,20));
		buttonOKCampo.setMaximumSize(new Dimension(40,20));
		panel.add(buttonOKCampo,c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		panel.add(scroll,c);
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e){
				// Delete asks for confirmation, then shifts editandoLinha so it still points at
				// the same row; for example, editing row 3 and deleting row 1 leaves editandoLinha
				// at 2, and deleting the edited row ends edit mode.
				if(e.getKeyCode() == KeyEvent.VK_DELETE && table.getSelectedRow() > -1){
					if(Funcoes.mensagem(ConfiguradorResultadoSaoLucas.this,"Deseja excluir o registro selecionado?",Funcoes.MENSAGEM_PERGUNTA) == JOptionPane.YES_OPTION){
						int linhaExcluida = table.getSelectedRow();
						modelo.removeLine(linhaExcluida);
						if(editandoLinha == linhaExcluida){
							editandoLinha = -1;
						}else if(editandoLinha > linhaExcluida){
							editandoLinha--;
						}
					}
				}else if(e.getKeyCode() == KeyEvent.VK_SPACE && table.getSelectedRow() > -1){
					editandoLinha = table.getSelectedRow();
					comboTipo.setSelectedItem(modelo.getValueAt(editandoLinha, COLUNA_TIPO).toString());
					comboCampos.setSelectedItem(modelo.getValueAt(editandoLinha, COLUNA_CAMPO).toString());
					ScreenUtil.requisitarFoco(comboCampos);
				}
			}
		});
		ScreenUtil.requisitarFoco(comboCampos);
	}
	
	/**
	 * A null array leaves the current items untouched; otherwise the combo is emptied and refilled
	 * in the given order.
	 */
	public void setCampos(String[] campos){
		if(campos != null){
			comboCampos.removeAllItems();
			for(String s : campos){
				comboCampos.addItem(s);
			}
		}
	}
	
	/**
	 * The row index becomes the ordem value, so reading the XML back restores the rows in the same
	 * order.
	 */
	public String getXml(){
		StringBuilder buf = new StringBuilder();
		for(int i=0;i<modelo.getRowCount();i++){
			buf.append("<campo>");
			buf.append(StringUtil.getTag(ORDEM,String.valueOf(i)));
			buf.append(StringUtil.getTag(CAMPO,modelo.getValueAt(i, COLUNA_CAMPO).toString()));
			buf.append(StringUtil.getTag(TIPO,obterTipoSelecionado(i)));
			buf.append("</campo>");
			
		}
		return StringUtil.getTag(EXPORTAR_SAO_LUCAS,buf.toString());
	}
	
	/**
	 * Maps a row's display label to its XML tag; any label other than the numeric and text ones is
	 * written as the observation tag.
	 */
	private String obterTipoSelecionado(int i){
		String tipo = modelo.getValueAt(i, COLUNA_TIPO).toString();
		if(tipo.equalsIgnoreCase(RESULTADO_NUMERICO))
		{return TAG_RESULTADO_NUMERICO;}
		
		if(tipo.equalsIgnoreCase(RESULTADO_TEXTO))
		{return TAG_RESULTADO_TEXTO;}
		
		return TAG_TEXTO_OBSERVACAO;
	}
	
	/**
	 * A null argument keeps the current rows; otherwise the table is replaced by the parsed rows,
	 * each rebuilt with its label and the matching kind code.
	 */
	public void setXml(String xml){
		if(xml != null){
			List<CampoValor> campos = getListaRelacionamentoCampos(xml);
			modelo.clear();
			for (CampoValor campo : campos) {
				modelo.addLine(new Object[]{campo.getCampo(),obterTipo(campo),getTipoCampoConfigurado(obterTipo(campo))});
			}
		}
	}	

	/**
	 * Turns a display label into the kind code kept at index 2: numeric gives N, text gives T, and
	 * anything else gives O.
	 */
	private String getTipoCampoConfigurado(String tipo) {
		if(tipo.equalsIgnoreCase(RESULTADO_NUMERICO)){
			return TIPO_NUMERICO;
		}else if(tipo.equalsIgnoreCase(RESULTADO_TEXTO)){
			return TIPO_TEXTO;
		}
		return TIPO_OBS;
	}

	/**
	 * Reverse of obterTipoSelecionado: the numeric and text tags map to their labels, and any
	 * other value maps to the observation label.
	 */
	private String obterTipo(CampoValor campo) {
		String valor = campo.getValor();
		if(valor.equalsIgnoreCase(TAG_RESULTADO_NUMERICO))
		{return RESULTADO_NUMERICO;}
		
		if(valor.equalsIgnoreCase(TAG_RESULTADO_TEXTO))
		{return RESULTADO_TEXTO;}
		
		return TEXTO_OBSERVACAO;
}
	
	/**
	 * Keys each entry by field name, so when two entries share a name the one with the higher
	 * ordem, put later, replaces the earlier one.
	 */
	public static Hashtable<String,CampoValor> getRelacionamentoCampos(String xml){
		Hashtable<String,CampoValor> hash = new Hashtable<String,CampoValor>();
		List<CampoValor> lista = getListaRelacionamentoCampos(xml);
		for (CampoValor c : lista) {
			hash.put(c.getCampo(), c);
		}
		return hash;
	}
	
	
	/**
	 * Returns an empty list when the root element's content is empty per Funcoes.textoVazio;
	 * otherwise each campo element becomes a CampoValor holding its order, field name and kind
	 * tag.
	 */
	public static List<CampoValor> getListaRelacionamentoCampos(String xml){
			List<CampoValor> lista = new ArrayList<CampoValor>();
			if(xml != null && !Funcoes.textoVazio(StringUtil.getValor(xml,EXPORTAR_SAO_LUCAS))){
				String[] campos = StringUtil.getValores(xml,"campo");
				for (String s : campos) {
					int ordem = StringUtil.getInt(s,ORDEM);
					String nome = StringUtil.getValor(s,CAMPO);
					String valor = StringUtil.getValor(s,TIPO);
					lista.add(new CampoValor(ordem,nome,valor,null,null));
				}
			}
			// Sorts by ascending ordem; Collections.sort is stable, so entries with equal ordem
			// keep their order in the XML.
			Collections.sort(lista, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					int ordem1 = ((CampoValor)o1).getOrdem();
					int ordem2 = ((CampoValor)o2).getOrdem();
					return (ordem1 > ordem2)?1:(ordem1 < ordem2)?-1:0;
				}
			});
		return lista;
	}
	
	/**
	 * Only the field OK button is handled here; every other action, such as the dialog's own
	 * buttons, goes to the base class.
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == buttonOKCampo){
			adicionar();
		}else super.actionPerformed(e);
	}

	/**
	 * In edit mode the chosen field and label must not already sit on another row; in add mode the
	 * field must be new and the kind rules of permiteInserirConfiguracao must pass.
	 */
	private void adicionar() {
		if(editandoLinha > -1){
			int linhaLocalizadaCampo = modelo.localizar(COLUNA_CAMPO,comboCampos.getSelectedItem().toString());
			int linhaLocalizadaTipo = modelo.localizar(COLUNA_TIPO,comboTipo.getSelectedItem().toString());
			if(linhaLocalizadaCampo >= 0 && linhaLocalizadaCampo != editandoLinha){
				Funcoes.mensagem(this,"Campo já foi adicionado.",Funcoes.MENSAGEM_AVISO);
				return;
			}
			if(linhaLocalizadaTipo >= 0 && linhaLocalizadaTipo != editandoLinha){
				Funcoes.mensagem(this,"Tipo já foi adicionado.",Funcoes.MENSAGEM_AVISO);
				return;
			}
			
			//validando a linha no modo de edicao
			int linhaNumerico = -1;
			int linhaTexto = -1;
			for (int i = 0; i < this.modelo.getRowCount(); i++) {
				//verificando se ja existe um resultado numerico
				String tipo = (String)modelo.getValueAt(i, 2);
				if(tipo.equalsIgnoreCase(TIPO_NUMERICO)){
					linhaNumerico = i;
					break;
				}
			}
			
			for (int i = 0; i < this.modelo.getRowCount(); i++) {
				//verificando se ja existe um resultado texto
				String tipo = (String)modelo.getValueAt(i, 2);
				if(tipo.equalsIgnoreCase(TIPO_TEXTO)){
					linhaTexto = i;
					break;
				}
			}
			String tipoCampoEditado = (String)modelo.getValueAt(editandoLinha, 2);
			String tipoResultado = getTipoCampoConfigurado(comboTipo.getSelectedItem().toString());
			// The kind rules are checked again only when the old or new kind is numeric or text,
			// the kind changes, and another row already holds N or T; for example, with A numeric
			// on row 0 and B observation on row 1, changing B to text calls
			// permiteInserirConfiguracao, which rejects text beside numeric.
			if(tipoCampoEditado.equalsIgnoreCase(TIPO_NUMERICO) || tipoCampoEditado.equalsIgnoreCase(TIPO_TEXTO) ||
					tipoResultado.equalsIgnoreCase(TIPO_NUMERICO) || tipoResultado.equalsIgnoreCase(TIPO_TEXTO)){
				if(!tipoResultado.equalsIgnoreCase(tipoCampoEditado)){
					if((linhaNumerico > -1 && linhaNumerico != editandoLinha)
							|| (linhaTexto > -1 && linhaTexto != editandoLinha)){
						if(!permiteInserirConfiguracao(true)){
							return;
						}
						
					}
				}
			}
			// All three columns are overwritten so the label and the code at index 2 stay in step;
			// edit mode then ends and both combos go back to their first item.
			modelo.setValueAt(comboTipo.getSelectedItem().toString(),editandoLinha,COLUNA_TIPO);
			modelo.setValueAt(comboCampos.getSelectedItem().toString(),editandoLinha,COLUNA_CAMPO);
			modelo.setValueAt(getTipoCampoConfigurado(comboTipo.getSelectedItem().toString()),editandoLinha,2);
			editandoLinha = -1;
			comboCampos.setSelectedIndex(0);
			comboTipo.setSelectedIndex(0);			
		}else if(modelo.localizar(COLUNA_CAMPO,comboCampos.getSelectedItem().toString()) < 0){
			//validando as regras de tipo
			if(permiteInserirConfiguracao(true)){
				modelo.addLine(new Object[]{comboCampos.getSelectedItem().toString(),comboTipo.getSelectedItem().toString(),getTipoCampoConfigurado(comboTipo.getSelectedItem().toString())});
			}
		}else if(modelo.localizar(COLUNA_CAMPO,comboCampos.getSelectedItem().toString()) >= 0){
			Funcoes.mensagem(this,"Campo já foi adicionado.",Funcoes.MENSAGEM_AVISO);
		}
		ScreenUtil.requisitarFoco(comboCampos);
	}

	/**
	 * Rejects the kind selected in comboTipo if any row already has that code, and rejects numeric
	 * beside text in either order; with no rows the loop never runs and the result is true. For
	 * example, rows with codes N and O make text fail with the mixed-kinds message, and
	 * observation fail as a duplicate. The exibirMsg flag controls only the warning, not the
	 * result.
	 */
	public boolean permiteInserirConfiguracao(boolean exibirMsg){
		String tipoInserindo = getTipoCampoConfigurado(comboTipo.getSelectedItem().toString());
		boolean possuiNumerico = false;
		boolean possuiTexto = false;
		for (int i = 0; i < this.modelo.getRowCount(); i++) {
			//verificando se ja existe um resultado numerico
			String tipo = (String)modelo.getValueAt(i, 2);
			if(tipo.equalsIgnoreCase(TIPO_NUMERICO)){
				possuiNumerico = true;
				break;
			}
		}
		
		for (int i = 0; i < this.modelo.getRowCount(); i++) {
			//verificando se ja existe um resultado texto
			String tipo = (String)modelo.getValueAt(i, 2);
			if(tipo.equalsIgnoreCase(TIPO_TEXTO)){
				possuiTexto = true;
				break;
			}
		}
		
		for (int i = 0; i < this.modelo.getRowCount(); i++) {
			String tipo = (String)modelo.getValueAt(i, 2);
			if(tipo.equalsIgnoreCase(tipoInserindo)){
				if(exibirMsg){
					Funcoes.mensagem(this,"Tipo já foi adicionado.",Funcoes.MENSAGEM_AVISO);
				}
				return false;
			}else if(possuiNumerico && tipoInserindo.equalsIgnoreCase(TIPO_TEXTO)){
				if(exibirMsg){
					Funcoes.mensagem(this,"Não é possível adicionar resultado texto e numérico juntos.",Funcoes.MENSAGEM_AVISO);
				}
				return false;
			}else if(possuiTexto && tipoInserindo.equalsIgnoreCase(TIPO_NUMERICO)){
				if(exibirMsg){
					Funcoes.mensagem(this,"Não é possível adicionar resultado numérico e texto juntos.",Funcoes.MENSAGEM_AVISO);
				}
				return false;
			}
		}
		return true;
	}
}
