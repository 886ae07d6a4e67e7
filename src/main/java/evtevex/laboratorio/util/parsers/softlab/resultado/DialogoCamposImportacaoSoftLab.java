/*
 * Shows the code/description pairs of an import-field map in a two-column table inside a dialog.
 * `novaInstancia` picks the constructor that matches the owner's type. `iniciar` builds the table,
 * then branches on the list of split exams. If the list is empty it shows the map passed in.
 * Otherwise it fills the combo with each exam's code, maps each code to its entry and shows the
 * first entry. Choosing another combo item reloads the table from the matching entry's map.
 */
package evtevex.laboratorio.util.parsers.softlab.resultado;

import evtevex.laboratorio.util.parsers.CamposImportacao;
import evtevex.laboratorio.util.parsers.DialogoCamposImportacaoSelecionavel;
import evtevex.util.ModeloGridTable;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class DialogoCamposImportacaoSoftLab extends DialogoCamposImportacaoSelecionavel {
	private static final String TITULO = "Seleção de campos de importação lab. SoftLab";

	/**
	 * Returns null when the owner is neither a `Frame` nor a `Dialog`.
	 */
	public static DialogoCamposImportacaoSoftLab novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if (pai instanceof Frame) {
			return new DialogoCamposImportacaoSoftLab((Frame) pai, camposImportacao, listaExamesDesmLabExterno);
		} else if (pai instanceof Dialog) {
			return new DialogoCamposImportacaoSoftLab((Dialog) pai, camposImportacao, listaExamesDesmLabExterno);
		}
		return null;
	}

	public DialogoCamposImportacaoSoftLab(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, TITULO, camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoSoftLab(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, TITULO, camposImportacao, listaExamesDesmLabExterno);
	}

	@Override
	public void iniciar(Object camposImportacao) {		
		modelo = new ModeloGridTable(new String[] {"Código", "Descrição"});
		table = ComponenteFactory.novoJTable(modelo, new int[] {80, 0});
		scroll = new JScrollPane(table);
		
		getPanelCentral().setLayout(new BorderLayout());
		
		// Without a split list the combo is never placed on the panel, and the table shows the
		// given map directly.
		if ((listaExamesDesmLabExterno == null) || (listaExamesDesmLabExterno.isEmpty())) {
			carregarCamposImportacao(camposImportacao);			
		} else {
			for (CamposImportacao campo : listaExamesDesmLabExterno) {
				// The exam code is both the combo item and the map key: a repeated code gives two
				// combo items, but the map keeps only the last entry.
				comboDesm.addItem(campo.getCodigoExame());
				mapTabs.put(campo.getCodigoExame(), campo);
			}
			
			// The first item added to an empty `JComboBox` becomes its selection, so showing entry
			// 0 keeps the table in step with the combo.
			carregarCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());
			
			getComboDesm().setBorder(new TitledBorder("Desmembramento"));
			getPanelCentral().add(comboDesm, BorderLayout.NORTH);
		}
		
		// Looks up the entry by the selected item, so it relies on the combo items and the
		// `mapTabs` keys being the same objects.
		comboDesm.addActionListener(actionEvent -> {
			CamposImportacao campo = getMapTabs().get(getComboDesm().getSelectedItem());
			carregarCamposImportacao(campo.getCamposImportacao());
		});
		
		getPanelCentral().add(scroll, BorderLayout.CENTER);
		
		setSize(new Dimension(400, 300));
		ScreenUtil.centralizar(this);
	}

	/**
	 * Clears the model, then adds one row per map entry, the "Nenhum" row included, in `HashMap`
	 * iteration order. The argument must be a `HashMap`, or the cast throws.
	 */
	private void carregarCamposImportacao(Object camposImportacao) {
		modelo.clear();
		Map<String, String> linhas = (HashMap)camposImportacao;
		linhas.forEach((k,v) -> {
			String[] linha = {k, v};
			modelo.addLine(linha);
		});
	}
}
