/*
 * Lets a result tag be chosen from the page's semicolon-separated tag list, and refuses a tag that
 * another component already uses. setPagina fills the combo, and setComponente names the component
 * being edited. A selection fires the change only when the action command is "ok" and validarValor
 * passes. setValor switches the command to "cancelado" around its own selection, so that
 * programmatic change neither validates nor fires.
 */
package evtevex.laboratorio.configurador.propriedade;

import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.configurador.componente.ComponenteEditor;
import evtevex.laboratorio.configurador.componente.Grafico;
import evtevex.laboratorio.configurador.componente.ResultadoAnterior;
import evtevex.laboratorio.configurador.pagina.Pagina;
import evtevex.util.Funcoes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class EditorTag extends Editor {
	public static final String TAG_RESULTADO = "tagResultado";
	private JComboBox combo = new JComboBox();
	private ComponenteEditor componente = null;
	
	public EditorTag() {
		super();
		add(combo, BorderLayout.CENTER);		
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// The command is compared by reference against the same literal that setValor
				// sets. Until setValor has run, the combo carries its default command, so
				// selections do not fire.
				if (e.getActionCommand() == "ok" && validarValor(combo.getSelectedItem()))
					fireChangeListener();
			}						
		});		
	}
	public void setComponente(ComponenteEditor componente) {
		this.componente = componente;
	}
	public static String getDescricaoTag(){
		return "tag resultado";
	}
	@Override
	public void setPagina(Pagina pagina){
		super.setPagina(pagina);	
		// An empty or missing tag string becomes "" before the split. For example, "A;B" gives the
		// items "", "A" and "B"; the blank first entry is added only when the combo is empty and
		// the first tag is not blank. Repeated calls append rather than replace.
		if(Funcoes.textoVazio(pagina.getTags()))
			pagina.setTags("");
		String [] tags = pagina.getTags().split(";");
		for(String s : tags){
			if(combo.getItemCount()==0)
				if(!Funcoes.textoVazio(s))
					combo.addItem("");
			combo.addItem(s);
		}
	}
	@Override
	protected boolean validarValor(Object valor){
		// A tag counts as taken only when a different component holds it. The component being
		// edited may reuse it anyway if it is a ResultadoAnterior or a Grafico with tipoGrafico 0.
		// valor must be non-null because toString is called on it.
		boolean isEmUso = pagina.getTagsEmUso().containsKey(valor.toString());
		ComponenteEditor componente = pagina.getTagsEmUso().get(valor.toString());
		if (isEmUso && componente!=this.componente && !(this.componente instanceof ResultadoAnterior) && !(this.componente instanceof Grafico && ((Grafico)this.componente).getTipoGrafico() == 0)){
			Funcoes.mensagem(Laboratorio.getInstancia(), "A tag de resultado selecionada está em uso.\nSelecione outra tag de resultado.", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	
	public void setValor(Object valor) {
		combo.setActionCommand("cancelado");
		// A value not in the list clears the selection, unless the combo is editable, in which
		// case any value is shown.
		combo.setSelectedItem(combo.isEditable() || ((DefaultComboBoxModel) combo.getModel()).getIndexOf(valor) > -1 ? valor : null);
		combo.setActionCommand("ok");
	}	
	
	public Object getValor() {
		return combo.getSelectedItem();
	}
	
	public Object getValorUsuario() {
		Object tmp = combo.getSelectedItem();
		// A null selection is shown as "".
		return tmp == null ? "" : tmp.toString();
	}	
}
