/*
 * Dialog in which the user picks which result field of an external-lab exam an import field maps
 * to, encoding the choice as a string. The grid shows three fixed rows, then five rows per result
 * line. When sub-exams are passed in, a combo at the top switches the grid to each sub-exam's
 * fields. getCampoSelecionado builds the string from the selected row and combo item, and
 * setCampoSelecionado parses such a string to reselect the combo item and row.
 */
package evtevex.laboratorio.util.parsers.saomarcos;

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
import java.util.List;
import java.util.Scanner;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

public class DialogoCamposImportacaoSaoMarcos extends DialogoCamposImportacaoSelecionavel {

	private static String titulo = "Seleção de campo de importação do lab. São Marcos";

	/**
	 * Chooses the constructor by the parent's runtime type; any other parent, null included,
	 * yields null.
	 */
	public static DialogoCamposImportacaoSaoMarcos novaInstancia(Object pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		if(pai instanceof Frame) {
			return new DialogoCamposImportacaoSaoMarcos((Frame) pai,camposImportacao, listaExamesDesmLabExterno);
		} else if (pai instanceof Dialog) {
			return new DialogoCamposImportacaoSaoMarcos((Dialog) pai,camposImportacao, listaExamesDesmLabExterno);
		} else {
			return null;
		}
	}

	public DialogoCamposImportacaoSaoMarcos(Frame pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}

	public DialogoCamposImportacaoSaoMarcos(Dialog pai, Object camposImportacao, ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		super(pai, titulo, camposImportacao, listaExamesDesmLabExterno);
	}

	@Override
	public void iniciar(Object camposImportacao) {
		modelo=new ModeloGridTable(new String[]{"LinhaResultado","Atributo","Descrição","Campos"});
		table=ComponenteFactory.novoJTable(modelo,new int[]{0,0,0,0});
		scroll=new JScrollPane(table);
		getPanelCentral().setLayout(new BorderLayout());
		if(listaValida(listaExamesDesmLabExterno)){
			for(CamposImportacao campo: listaExamesDesmLabExterno){
				comboDesm.addItem(campo.getCodigoExame());
				mapTabs.put(campo.getCodigoExame(), campo);
			}
			carregaCamposImportacao(listaExamesDesmLabExterno.get(0).getCamposImportacao());
			getComboDesm().setBorder(new TitledBorder("Desmembramento"));
			getPanelCentral().add(comboDesm, BorderLayout.NORTH);
		} else {
			carregaCamposImportacao(camposImportacao);
		}

		// Attached after the combo is filled, so adding items does not reload the grid; afterwards
		// each selection reloads it with that code's fields.
		comboDesm.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				CamposImportacao campo=getMapTabs().get(getComboDesm().getSelectedItem());
				carregaCamposImportacao(campo.getCamposImportacao());
			}
		});

		getPanelCentral().add(scroll, BorderLayout.CENTER);
		
		setSize(new Dimension(800, 500));
		ScreenUtil.centralizar(this);
	}

	@SuppressWarnings("unchecked")
	private void carregaCamposImportacao(Object camposImportacao) {
		modelo.clear();
		List<CamposResultadosSaoMarcos> linhas=(List<CamposResultadosSaoMarcos>)camposImportacao;
		modelo.addLine(campoNenhumPadrao());
		modelo.addLine(campoObservacaoPadrao());
		modelo.addLine(campoDataResultadoPadrao());
		for (CamposResultadosSaoMarcos camposResultadosSaoMarcos : linhas) {
			modelo.addLine(inserirLinha(camposResultadosSaoMarcos, camposResultadosSaoMarcos.getResultado()));
			modelo.addLine(inserirLinha(camposResultadosSaoMarcos, camposResultadosSaoMarcos.getMetodo()));
			modelo.addLine(inserirLinha(camposResultadosSaoMarcos, camposResultadosSaoMarcos.getConclusao()));
			modelo.addLine(inserirLinha(camposResultadosSaoMarcos, camposResultadosSaoMarcos.getValorReferencia()));
			modelo.addLine(inserirLinha(camposResultadosSaoMarcos, camposResultadosSaoMarcos.getObservacao()));
		}
	}

	/**
	 * The fixed rows use "*" as attribute, so getCampoSelecionado produces a non-empty string for
	 * them.
	 */
	private Object[] campoDataResultadoPadrao() {
		CamposResultadosSaoMarcos campoResultado = new CamposResultadosSaoMarcos();
		campoResultado.setLinhaResultado("dataresultado");
		campoResultado.setNomeParametro("*");
		campoResultado.setDescricaoParametro("Data do Resultado");
		return inserirLinha(campoResultado, "Data");
	}

	private Object[] campoObservacaoPadrao() {
		CamposResultadosSaoMarcos campoResultado = new CamposResultadosSaoMarcos();
		campoResultado.setLinhaResultado("observacao");
		campoResultado.setNomeParametro("*");
		campoResultado.setDescricaoParametro("Observação do Exame");
		return inserirLinha(campoResultado, "Observação");
	}

	/**
	 * Its empty attribute makes getCampoSelecionado return an empty string when this row is
	 * chosen.
	 */
	private Object[] campoNenhumPadrao() {
		CamposResultadosSaoMarcos campoResultado = new CamposResultadosSaoMarcos();
		campoResultado.setLinhaResultado("Nenhum");
		campoResultado.setNomeParametro("");
		campoResultado.setDescricaoParametro("");
		return inserirLinha(campoResultado, "");
	}

	private Object[] inserirLinha(CamposResultadosSaoMarcos camposResultadosSaoMarcos, String campo) {
		String[] linha=new String[4];
		linha[0]=camposResultadosSaoMarcos.getLinhaResultado();
		linha[1]=camposResultadosSaoMarcos.getNomeParametro();
		linha[2]=camposResultadosSaoMarcos.getDescricaoParametro();
		linha[3]=campo;
		return linha;
	}

	@Override
	public void setCampoSelecionado(String campoSelecionado) {
		String campos = "";
		if (campoSelecionadoValido(campoSelecionado)) {
			Scanner scanner = new Scanner(campoSelecionado).useDelimiter("\\@");
			campoSelecionado = scanner.next();
			String exameDesmSelecionado = "";
			if (scanner.hasNext()) {
				exameDesmSelecionado = scanner.next();
				campos = exameDesmSelecionado;
				if (scanner.hasNext()) {
					campos = scanner.next();
					if (campos.contains("#")) {
						campos = campos.substring(0, campos.indexOf("#"));
					}
				}
			}
			// Set before the matching loop because the combo's action listener reloads the grid
			// with that exam's rows.
			getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
		} else if (campoSelecionadoCaractere(campoSelecionado)) {
			String exameDesmSelecionado = campoSelecionado;
			getComboDesm().setSelectedItem(exameDesmSelecionado.trim());
		}
		// Each matching row replaces the selection, so the last match stays selected; no match
		// leaves the selection as it was.
		for (int i = 0; i < table.getRowCount(); i++) {
			if (validarSelecaoTabela(table, i, campoSelecionado, campos)) {
				table.setRowSelectionInterval(i, i);
			}
		}
	}

	@Override
	public String getCampoSelecionado() {
		String campoSelecionado="";
		if(tabelaPreenchida(table.getSelectedRow())) {
			String exameDesmSelecionado = listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty() ? "@" + getComboDesm().getSelectedItem() : "";
			String resultadoSelecionado = table.getValueAt(table.getSelectedRow(), 3).toString();
			campoSelecionado = table.getValueAt(table.getSelectedRow(), 1).toString();
			campoSelecionado = !Funcoes.textoVazio(campoSelecionado) ? campoSelecionado + exameDesmSelecionado + "@" + resultadoSelecionado : "";
			if(listaValida(listaExamesDesmLabExterno) && !Funcoes.textoVazio(campoSelecionado)){
				// When the list is non-empty and a field is chosen, "#" and the material of the
				// combo's exam are appended.
				campoSelecionado+="#"+mapTabs.get(getComboDesm().getSelectedItem().toString()).getMaterialPaiDesm();
			}
		}
		return campoSelecionado;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}
	
	@Override
	public boolean getOK() {
		return ok;
	}
	
	/**
	 * Both the attribute (column 1) and the Campos value (column 3) must match, ignoring case.
	 */
	private boolean validarSelecaoTabela(JTable table, int i, String campoSelecionado, String campos) {
		return table.getValueAt(i, 1).toString().equalsIgnoreCase(campoSelecionado) && table.getValueAt(i, 3).toString().equalsIgnoreCase(campos);
	}

	/**
	 * "@" marks a string carrying a combo item or Campos value, as built by getCampoSelecionado.
	 */
	private boolean campoSelecionadoValido(String campoSelecionado) {
		return campoSelecionadoCaractere(campoSelecionado) && campoSelecionado.contains("@");
	}

	private boolean campoSelecionadoCaractere(String campoSelecionado) {
		return !Funcoes.textoVazio(campoSelecionado);
	}

	private boolean listaValida(ArrayList<CamposImportacao> listaExamesDesmLabExterno) {
		return listaExamesDesmLabExterno != null && !listaExamesDesmLabExterno.isEmpty();
	}
	
	/**
	 * getSelectedRow gives -1 when no row is selected.
	 */
	private boolean tabelaPreenchida(int index) {
		return index > -1;
	}
}
