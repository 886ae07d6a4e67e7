/*
 * Shows the import fields of the Shift lab in a two-column table so one can be picked. The table
 * is filled in one of two ways: from a list of split-out exams, chosen through a combo that
 * reloads the table when it changes, or from a single field map. setCampoSelecionado parses a
 * stored selection string, sets the combo and then highlights the matching row. The model, table,
 * combo and tab map used here are inherited state.
 */
package evtevex.laboratorio.util.parsers.shift;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class DialogoCamposImportacaoShift extends DialogoCamposImportacaoSelecionavel {
	
	/**
	 * The constructor is chosen by the parent's runtime type; any other parent, null included,
	 * yields null, so callers must check the result.
	 */
	public static DialogoCamposImportacaoShift novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if(pai instanceof Frame ){
            return new DialogoCamposImportacaoShift((Frame)pai, camposImportacao, listaExamesDesmLabExterno);
        }
        if(pai instanceof Dialog){
        	 return new DialogoCamposImportacaoShift((Dialog)pai, camposImportacao, listaExamesDesmLabExterno);
        }
        return null;
	}
	
	public  DialogoCamposImportacaoShift(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno){
		super(pai, "Seleção de campo de importação do lab. Shift", camposImportacao, listaExamesDesmLabExterno);
	}
	
	public DialogoCamposImportacaoShift(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Shift", camposImportacao, listaExamesDesmLabExterno);
	}

	@Override
	public void iniciar(Object camposImportacao) {
		this.modelo = new ModeloGridTable(new String[]{"Linha", "Descrição"});
		this.table = ComponenteFactory.novoJTable(this.modelo, new int[]{170, 0});
		this.scroll = new JScrollPane(this.table);
		this.getPanelCentral().setLayout(new BorderLayout());
		// Each exam code goes both to the combo and to the tab map under the same key, so the
		// listener can find the exam again; the table starts with the first exam's fields.
		if(listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty()){
			for(CamposImportacao campo : listaExamesDesmLabExterno){
				this.comboDesm.addItem(campo.getCodigoExame());
				this.getMapTabs().put(campo.getCodigoExame(), campo);
			}
			this.carregaCamposImportacao(this.listaExamesDesmLabExterno.get(0).getCamposImportacao());
			this.getComboDesm().setBorder(new TitledBorder("Desmembramento"));
			this.getPanelCentral().add(comboDesm, BorderLayout.NORTH);
		}else{
			// In this branch the argument must be a LinkedHashMap; its "nomeFormato" entry is
			// shown as a heading.
			LinkedHashMap<String, String> campos = (LinkedHashMap<String, String>)camposImportacao;
			JLabel labelDescricaoFormato = new JLabel(campos.get("nomeFormato"));
			this.getPanelCentral().add(labelDescricaoFormato, BorderLayout.NORTH);
			this.carregaCamposImportacao(camposImportacao);
		}
		
		// Attached after the initial load; from then on each combo change replaces the table with
		// the chosen exam's fields.
		this.comboDesm.addActionListener((listener) -> {
			CamposImportacao campo = this.getMapTabs().get(this.getComboDesm().getSelectedItem());
			this.carregaCamposImportacao(campo.getCamposImportacao());
		});
		
		this.getPanelCentral().add(this.scroll, BorderLayout.CENTER);
		this.setSize(new Dimension(550, 720));		
		ScreenUtil.centralizar(this);		
	}
	
	/**
	 * Rows follow the map's iteration order, so a LinkedHashMap keeps its insertion order.
	 */
	private void carregaCamposImportacao(Object camposImportacao) {
		this.modelo.clear();
		HashMap<String, String> linhas = (HashMap<String, String>)camposImportacao;
		for(String s : linhas.keySet()) {
			String[] linha = new String[2];
			linha[0] = s;
			linha[1] = linhas.get(s);			
			this.modelo.addLine(linha);
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	@Override
	public boolean getOK() {
		return this.ok;
	}
	
	@Override
	public void setCampoSelecionado(String campoSelecionado){
		// Form text|field@exam#rest: for "x|GLI_UN@GLI#1" the exam is "GLI" (between '@' and the
		// next '#') and the field is "GLI_UN" (between the first '|' and '@'). Selecting the exam
		// fires the combo listener, which reloads the table before the row search.
		if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")){
			String exameDesmSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("@")+1, campoSelecionado.length());
			exameDesmSelecionado = exameDesmSelecionado.substring(0, exameDesmSelecionado.indexOf("#"));
			campoSelecionado = campoSelecionado.substring(campoSelecionado.indexOf("|")+1, campoSelecionado.indexOf("@"));
			this.getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
		}else if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("~")){
			// Only the part after the first '|' is kept; if it still holds '~', the check below
			// selects no row.
			campoSelecionado = campoSelecionado.split("\\|")[1].trim();
		}
		if(!Funcoes.textoVazio(campoSelecionado) && !campoSelecionado.contains("~") ) {
			// The match is case-insensitive, and each match replaces the previous selection, so
			// with duplicate keys the last one stays selected.
			for (int i = 0; i < this.table.getRowCount(); i++) {
				if (this.table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado)) {
					this.table.setRowSelectionInterval(i, i);
				}
			}
		}
	}
}
