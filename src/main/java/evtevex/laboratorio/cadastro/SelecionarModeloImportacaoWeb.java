/*
 * OK/Cancel dialog for picking one NomeModeloWeb from a combo box. The first entry is always an
 * added option, code -1, meaning no model is imported. A caller can preselect an entry by code
 * with setCodigoModeloSelecionado and, once the dialog closes, read the chosen code with
 * getCodigoModeloSelecionado.
 */
package evtevex.laboratorio.cadastro;

import evtevex.comum.padroes.AbstractDialogoOKCancelar;
import evtevex.laboratorio.util.parsers.NomeModeloWeb;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class SelecionarModeloImportacaoWeb extends AbstractDialogoOKCancelar {

	private JComboBox combo = new JComboBox();
	
	public SelecionarModeloImportacaoWeb(Frame pai, NomeModeloWeb[] modelos) {
		super(pai, "Selecionar modelo");
		
		JPanel panel = getPanelCentral();
		panel.setLayout(new BorderLayout());
		
		panel.add(
				new JLabel("<html>Selecione o modelo para importação de layout.<br>Este modelo será utilizado na importação<br>de resultados do apoio.</html>"), 
				BorderLayout.CENTER);

		panel.add(combo, BorderLayout.SOUTH);
		
		setSize(380, 150);
		setLocationRelativeTo(pai);
		
		// Because this option is added first, the combo box is never empty and the selection
		// starts on -1.
		NomeModeloWeb m = new NomeModeloWeb();
		m.setCodigo(-1);
		m.setDescricao("Não importar modelo");
		
		combo.addItem(m);
		
		for (NomeModeloWeb modelo : modelos) 
			combo.addItem(modelo);
	}
	
	public int getCodigoModeloSelecionado() {
		// Returns -1 when the "Não importar modelo" option is selected.
		return ((NomeModeloWeb)combo.getSelectedItem()).getCodigo();
	}
	
	public void setCodigoModeloSelecionado(int codigo) {
		// The first entry with a matching code is selected. A code not in the list, such as 7 when
		// no model has it, leaves the selection unchanged.
		for(int i = 0; i < combo.getItemCount(); i++) {
			NomeModeloWeb m = (NomeModeloWeb) combo.getItemAt(i);
			if(m.getCodigo()==codigo) {
				combo.setSelectedIndex(i);
				break;
			}
		}
	}
	
	
}
