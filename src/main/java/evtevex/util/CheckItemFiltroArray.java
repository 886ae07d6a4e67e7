/*
 * Provides a check box and a button that filter over a plain String array, always through the
 * classic DialogoFiltro. Ticking the box enables the button. The button opens the dialog with the
 * array given to setDados as fixed data and, if the user confirms, copies back the count, the
 * column 0 choices and a tooltip of up to ten values. Registered listeners are notified in order
 * with "outros" when the box is toggled, "abrirJanela" before the dialog is created and
 * "janelaFechada" after it closes.
 */
package evtevex.util;

import evtevex.util.componentes.ComponenteFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckItemFiltroArray extends JComponent implements ActionListener {

	public static final String COMANDO_ABRIR_JANELA = "abrirJanela";

	public static final String COMANDO_JANELA_FECHADA = "janelaFechada";

	public static final String COMANDO_OUTROS = "outros";

	private JCheckBox checkBox;
	private JButton button;

	private String tituloFiltro;
	/**
	 * Sized for exactly two columns, which setDados fills in.
	 */
	private String [] campos = new String[2];
	private String [] colunas = new String[2];
	private String [] arrayDados;
	private int [] colunasSelecao;
	private int [] tamanhoColunas = new int[2];

	private int colunaHint;
	private int qtdeRegistros;

	private Map<Integer, String[]> selecionados = new HashMap<Integer, String[]>();

	private Object[] selecionadosNovoFiltro = null;

	private Object[] consultaFixa = null;

	private ArrayList<ActionListener> listeners = new ArrayList<ActionListener>();

	/**
	 * @param titulo
	 * @param tituloBotao
	 * @param filtrando
	 */
	public CheckItemFiltroArray(String titulo,
			String tituloBotao,
			String filtrando) {
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new java.awt.BorderLayout());
		add(checkBox = ComponenteFactory.
				novoJCheckBox(titulo, this), java.awt.BorderLayout.WEST);
		if(titulo != null){
			checkBox.setName(titulo);
		}
		add(button = ComponenteFactory.
				novoJButton(tituloBotao, (char) 0, this, null, null, false), java.awt.BorderLayout.EAST);
		if(titulo != null){
			button.setName(titulo);
		}
		button.setMaximumSize(new Dimension(60, 20));
		button.setPreferredSize(new Dimension(60, 20));
		tituloFiltro = filtrando;
		// The field is still null here, so the selection list is always {0} and only column 0 is
		// read back.
		colunasSelecao = (colunasSelecao == null ? new int[] {0} : colunasSelecao);
		setMinimumSize(new Dimension(20, 20));
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				if (checkBox.isEnabled() && checkBox.isFocusable()) {
					checkBox.grabFocus();
				}
			}
		});
	}

	/**
	 * @param arrayDados
	 * @param campos
	 */
	public void setDados(String [] arrayDados,
			 String [] campos) {
		this.arrayDados = arrayDados;
		this.campos[0] = campos[0];
		colunas[0] = campos[0];
		colunas[1] = "";
		tamanhoColunas[0] = 0;
		tamanhoColunas[1] = 20;
		consultaFixa = arrayDados;
	}

	/**
	 * @param sel
	 */
	public void setSelecionados(String[] sel) {
		setSelecionados(sel, 0);
	}

	/**
	 * @param sel
	 * @param coluna
	 */
	public void setSelecionados(String[] sel, int coluna) {
		if (sel != null && sel.length > 0) {
			selecionados.put(new Integer(coluna), sel);
		}
	}

	public String[] getSelecionados() {
		return getSelecionados(0);
	}

	/**
	 * @param coluna
	 */
	public String[] getSelecionados(int coluna) {
		return (selecionados.get(new Integer(coluna)) != null)&&
		(selecionados.get(new Integer(coluna)).length > 0)
		? selecionados.get(new Integer(coluna))
				: null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		checkBox.setEnabled(enabled);
		button.setEnabled(checkBox.isSelected() && enabled);
	}

	public boolean isSelected() {
		return checkBox.isSelected();
	}

	/**
	 * Only column 0 is checked, and an unticked box counts as empty.
	 */
	public boolean vazio() {
		return !isSelected() ||
		selecionados.get(0) == null ||
		selecionados.get(0).length == 0;
	}

	/**
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		checkBox.setSelected(selected);
		button.setEnabled(selected);
	}

	public void clear() {
		checkBox.setSelected(false);
		button.setEnabled(false);
		setToolTipText(null);
		selecionados.clear();
	}

	/**
	 * @param coluna
	 */
	public void setColunaHint(int coluna) {
		colunaHint = coluna;
	}

	public int getQtdeRegistros() {
		return qtdeRegistros;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == checkBox) {
			button.setEnabled(checkBox.isSelected());
			if (!checkBox.isSelected()) {
				selecionados.clear();
				setToolTipText(null);
			}
			fireActionPerformed(COMANDO_OUTROS);
		}else if (o == button) {
			// Fired before the dialog is created, so when novaInstancia returns null the listeners
			// get "abrirJanela" with no matching "janelaFechada".
			fireActionPerformed(COMANDO_ABRIR_JANELA);
			DialogoFiltro df = DialogoFiltro.novaInstancia
			(getTopLevelAncestor(),tituloFiltro);
			if (df != null) {
				// Without a fixed list the dialog is shown without being given any data.
				if (consultaFixa != null) {
					df.setDados(selecionados, consultaFixa, campos, colunas,
							tamanhoColunas);
				}
				df.setVisible(true);
				if (df.ok()) {
					qtdeRegistros = df.getQtdeRegistros();
					atualizarSelecionados(df);
				}
				fireActionPerformed(COMANDO_JANELA_FECHADA);
			}
		}
	}

	/**
	 * Rebuilds only the chosen values, and the tooltip lists at most ten of them followed by "..."
	 * once a tenth is reached.
	 */
	private void atualizarSelecionados(DialogoFiltro df) {
		selecionados.clear();
		for (int col : colunasSelecao) {
			selecionados.put(new Integer(col), df.getSelecionados(col));
		}

		String[] tmp = df.getSelecionados(colunaHint);
		if (tmp.length == 0) {
			setToolTipText(null);
		}
		else {
			StringBuilder bui = new StringBuilder("<html><b>Filtro selecionado: </b><br>");
			for (int i = 0; i < 10 && i < tmp.length; i++) {
				bui.append("<li>");
				bui.append(tmp[i]);
				bui.append("<br>");
				if (i == 9) {
					bui.append("<li>...<br>");
				}
			}
			bui.append("</html>");
			setToolTipText(bui.toString());
		}
	}

	/**
	 * @param valores the consultaFixa to set
	 */
	public void setConsultaFixa(Object[] valores) {
		// Null is ignored, and a later setDados call replaces this list.
		if (valores != null) {
			consultaFixa = valores;
		}
	}

	/**
	 * @return Retorna a Lista de valores para consulta fixa, caso esta exista.
	 */
	public Object[] getConsultaFixa() {
		return consultaFixa;
	}

	/**
	 * Metodo para realizar a reinicializacao da lista de consulta fixa
	 */
	public void removerConsultaFixa() {
		if(consultaFixa != null){
			consultaFixa = null;
		}
	}

	/**
	 * @param titulo
	 */
	public void setTitulo(String titulo){
		checkBox.setText(titulo);
	}

	/**
	 * @param listener
	 */
	public void addActionListener(ActionListener listener){
		listeners.add(listener);
	}

	/**
	 * @param comando
	 */
	private void fireActionPerformed(String comando){
		for (ActionListener aux : listeners) {
			aux.actionPerformed(new ActionEvent(this, 0, comando));
		}
	}
}
