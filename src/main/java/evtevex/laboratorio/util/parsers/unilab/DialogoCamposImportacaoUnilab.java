/*
 * Shows a dialog where the user picks one import field from a table of result variables, built
 * from lab-result configurations. iniciar sets up the nine-column model and table. If split exams
 * are given, it fills the combo and a map keyed by exam code, and shows the first exam's fields;
 * otherwise it shows the fields passed in. Changing the combo reloads the table through
 * carregaCamposImportacao. setCampoSelecionado parses a stored selection, selects the exam in the
 * combo, then selects the matching row by its first column.
 */
package evtevex.laboratorio.util.parsers.unilab;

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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

public class DialogoCamposImportacaoUnilab extends DialogoCamposImportacaoSelecionavel{

	private String campoSelecionado = "";
	private JTabbedPane abaCampos;
	private HashMap<String, String[]> campos;

	/**
	 * Returns null when the parent is neither a Frame nor a Dialog.
	 */
	public static DialogoCamposImportacaoUnilab novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if(pai instanceof Frame)
			return new DialogoCamposImportacaoUnilab((Frame)pai, camposImportacao, listaExamesDesmLabExterno);
		if(pai instanceof Dialog)
			return new DialogoCamposImportacaoUnilab((Dialog)pai, camposImportacao, listaExamesDesmLabExterno);
		return null;
	}

	public DialogoCamposImportacaoUnilab(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Unilab", camposImportacao, listaExamesDesmLabExterno);
	}
	
	public DialogoCamposImportacaoUnilab(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, "Seleção de campo de importação do lab. Unilab", camposImportacao, listaExamesDesmLabExterno);
	}
	
	@Override
	public void iniciar(Object camposImportacao) {
		// Every row array built in carregaCamposImportacao has nine entries in this header order.
		modelo = new ModeloGridTable(new String[]{"Linha","Descrição","Configuração","Sexo","Dias Ini.","Dias Fim","Obrig.","Tipo","Unidade"});
		table = ComponenteFactory.novoJTable(modelo,new int[]{0,0,0,35,55,55,40,35,0});
		scroll = new JScrollPane(table);
		// siu must be assigned before the first carregaCamposImportacao call, because numeric rows
		// without a unit call it.
		siu = new ServiceImportacaoUnilab();
		
		getPanelCentral().setLayout(new BorderLayout());
		
        if(listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty()){
			for(CamposImportacao campo:listaExamesDesmLabExterno){
				comboDesm.addItem(campo.getCodigoExame());
				mapTabs.put(campo.getCodigoExame(), campo);
			}
			// The table starts with the first split exam, which matches the combo's first added
			// item.
			carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());
			getComboDesm().setBorder(new TitledBorder("Desmembramento"));
			
			getPanelCentral().add(comboDesm, BorderLayout.NORTH);
        }else{
        	carregaCamposImportacao(camposImportacao);
        }
		
		// The listener is attached only after the combo is filled, so events fired while adding
		// items never reach it.
		comboDesm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selected item is the exam code, the same key used to fill mapTabs.
				CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
				carregaCamposImportacao(campo.getCamposImportacao());
			}
		});
		
		getPanelCentral().add(scroll, BorderLayout.CENTER);
        
		this.setSize(new Dimension(800, 500));
		ScreenUtil.centralizar(this);
	}
	
	/**
	 * Shared by iniciar, which creates it, and carregaCamposImportacao, which uses it for
	 * unit-variable keys.
	 */
	private ServiceImportacaoUnilab siu;
	private void carregaCamposImportacao(Object camposImportacao){

		// Clearing first makes each exam switch replace the rows instead of appending to them.
		modelo.clear();
		List<Configuracao> linhas = (List<Configuracao>) camposImportacao;
		
		String[] linha;

		// Row 0 has an empty key. A selection of "" therefore matches it in setCampoSelecionado
		// and selects "Nenhum".
		linha = new String[9];
		linha[0] = "";
		linha[1] = "Nenhum";
		linha[2] = "";
		linha[3] = "";
		linha[4] = "";
		linha[5] = "";
		linha[6] = "";
		linha[7] = "";
		linha[8] = "";
		modelo.addLine(linha);

		linha = new String[9];
		ServiceImportacaoUnilab siu = this.siu;
		// Fixed key "METODO", listed before every configuration row.
		linha[0] = "metodo".toUpperCase();
		linha[1] = "Metodologia do exame";
		linha[2] = "";
		linha[3] = "";
		linha[4] = "";
		linha[5] = "";
		linha[6] = "";
		linha[7] = "";
		linha[8] = "";
		modelo.addLine(linha);

		// Adds one row per result line of each configuration. The same variable can repeat across
		// configurations that differ in sex or age range.
		for (Configuracao conf : linhas) {
			for (LinhaResultado linhaRes : conf.getLinhasDeResultado()) {
				linha = new String[9];
				linha[0] = linhaRes.getVariavel();
				linha[1] = linhaRes.getDescricao();
				linha[2] = conf.getDescricao();
				linha[3] = conf.getSexoConf();
				// Without an age range, both day columns stay empty.
				if (conf.getFaixaEtaria() != null) {
					linha[4] = conf.getFaixaEtaria().getDiasInicio().toString();
					linha[5] = conf.getFaixaEtaria().getDiasFim().toString();
				} else {
					linha[4] = "";
					linha[5] = "";
				}
				linha[6] = linhaRes.getObrigatorio();
				linha[7] = linhaRes.getTipo();
				linha[8] = linhaRes.getUnidade();
				modelo.addLine(linha);
				// numeric results without a fixed unit get an extra line for the unit variable
				if (Funcoes.textoVazio(linhaRes.getUnidade())
						&& linhaRes.getTipo().equalsIgnoreCase("N")) {
					linha = new String[9];
					// The extra row's key comes from the service. It carries no age range, type or
					// unit.
					linha[0] = siu.getUnidadeMedidaVariavel(linhaRes.getVariavel());
					linha[1] = "Unidade de medida " + linhaRes.getDescricao();
					linha[2] = conf.getDescricao();
					linha[3] = conf.getSexoConf();
					linha[4] = "";
					linha[5] = "";
					linha[6] = linhaRes.getObrigatorio();
					linha[7] = "";
					linha[8] = "";
					modelo.addLine(linha);
				}
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	@Override
	public boolean getOK() {
		return ok;
	}
	
	@Override
	public void setCampoSelecionado(String campoSelecionado) {
		// accepted forms: "campo@exame#..." or "campo#exame"
		if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("@") && campoSelecionado.contains("#")){
			Scanner scanner = null;
			String restante;
		    try {
		      // Example: "GLI@EXA#X" gives the field "GLI" and the remainder "EXA#X".
		      scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
		      campoSelecionado = scanner.next();
		      restante = scanner.next();
		    } finally{
		      if(scanner != null)
		        scanner.close();
		    }
		    try{
		      scanner = new Scanner(restante).useDelimiter("\\#");
		      // From "EXA#X", exam "EXA" is selected. If nothing follows '#', the second next()
		      // throws NoSuchElementException.
		      String exameDesmSelecionado = scanner.next();
		      scanner.next();
		      getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
			} finally{
		      if(scanner != null)
		        scanner.close();
		    }
		}else if(!Funcoes.textoVazio(campoSelecionado) && campoSelecionado.contains("#")){
			// Example: "GLI#EXA" gives exam "EXA" and field "GLI".
			String exameDesmSelecionado = campoSelecionado.split("#")[1];
			campoSelecionado = campoSelecionado.split("#")[0].trim();
			getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
		}
		// The combo is set before this search because selecting it fires the listener that reloads
		// the table with that exam's rows. Matching ignores case. When several rows match, each
		// match replaces the selection, so the last one stays selected.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (table.getValueAt(i, 0).toString().equalsIgnoreCase(campoSelecionado))
				table.setRowSelectionInterval(i, i);
		}
	}
	
}
