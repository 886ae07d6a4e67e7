/*
 * Lets the user pick convênios of one filial in a DialogoFiltro over the convenios table, showing
 * code and name and preselecting codes passed as a comma-separated string. Each constructor loads
 * the data and calls setVisible(true) itself. Pressing OK runs marcarOk, which turns the selection
 * into a comma-separated code string and a code-to-description map that callers read afterwards
 * through the two getters.
 */
package evtevex.laboratorio.cadastro;

import evtevex.util.DialogoFiltro;
import evtevex.util.Funcoes;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

public class DialogoFiltroConvenio extends DialogoFiltro {

	private static final String TITULO = "Selecionando Convênio";

	private Map<String, String> convenioCodigoDescricao = new HashMap<String, String>();

	private StringBuilder filiaisSelecionadas = new StringBuilder();

	public DialogoFiltroConvenio(Dialog pai, String filtroConvenio, String filialSelecionada) {
		super(pai, TITULO, true);
		setDados(filtroConvenio, filialSelecionada);
		setVisible(true);
	}

	public DialogoFiltroConvenio(Frame pai, String filtroConvenio, String filialSelecionada) {
		super(pai, TITULO, true);
		setDados(filtroConvenio, filialSelecionada);
		setVisible(true);
	}

	public static DialogoFiltroConvenio novaInstancia(Component pai, String filtroConvenio, String filiaisSelecionada){
		// Any parent that is not a Frame is cast to Dialog, so other component types throw
		// ClassCastException.
		return (pai instanceof Frame) ? new DialogoFiltroConvenio((Frame)pai,filtroConvenio, filiaisSelecionada) :
											new DialogoFiltroConvenio((Dialog)pai,filtroConvenio, filiaisSelecionada);
	}

	protected void setDados(String filtroConvenio, String filialSelecionada) {
		Map<Integer, String[]> map = new HashMap<Integer, String[]>();
		// Example: filtroConvenio "10,12" puts {"10","12"} under key 0, the code column; with no
		// text an empty map is passed.
		if (!Funcoes.textoVazio(filtroConvenio)) {
			map.put(0, filtroConvenio.split(","));
		}

		setDados(
			map,
			"convenios",
			new String[]{"con_codigo", "con_razao"},
			new String[]{"Código", "Fastasia"},
			new int[]{70, 0},
			"fil_codigo = " + filialSelecionada
		);
	}

	private String[] getConvenioCodigo(){
		return getSelecionados(0);
	}

	private String[] getConvenioDescricao(){
		return getSelecionados(1);
	}

	public void marcarOk() {
		// The string is rebuilt on every OK but the map is never cleared, so codes from earlier
		// confirmations stay in it. Codes ["5","9"] give "5,9", a comma only between elements, and
		// each description is read at the same index as its code.
		filiaisSelecionadas = new StringBuilder();
		if (getConvenioCodigo() != null && getConvenioCodigo().length > 0) {
			for (int i = 0; i < getConvenioCodigo().length; i++) {
				convenioCodigoDescricao.put(getConvenioCodigo()[i], getConvenioDescricao()[i]);
				filiaisSelecionadas.append(getConvenioCodigo()[i]).append((i < getConvenioCodigo().length - 1 ? "," : ""));
			}
		}
	}

	public String getConvenioSelecionadas() {
		return filiaisSelecionadas.toString();
	}

	public Map<String, String> getMapConvenioCodigoDescricao() {
		return convenioCodigoDescricao;
	}

	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == buttonMarcarTodos) {
			marcarDesmarcarTodos(true);
		} else if (o == buttonDesmarcarTodos) {
			marcarDesmarcarTodos(false);
		} else if (o == buttonOk) {
			marcarOk();
			// ok is set only on this branch; cancel just hides the dialog and leaves ok as it was.
			ok = o == buttonOk;
			setVisible(false);
		} else if (o == buttonCancelar) {
			setVisible(false);
		} else if (o == buttonFiltro) {
			filtrar();
		}
	}
}
