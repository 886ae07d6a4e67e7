/*
 * Changes the ready-exams tab so that repeating an exam first selects, in the equipment combo box,
 * the serial port named in the row's stored values, then runs the default repeat. The port comes
 * from the XML text in the row's "Valores" column, under the key ASTMRecordParser.ENDERECO_PORTA.
 */
package evtevex.laboratorio.interfaceamento.interfaces.startmax;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {
	
	public AbaProntos(JFrame parent, AbstractInterfaceamento equip){
		super(parent, equip);
	}
	
	@Override
	public void repetirExame() {
		
		int row = tabelaExames.getSelectedRow();
		// getSelectedRow gives -1 when no row is selected; then neither the port selection nor the
		// inherited repeat runs.
		if(row < 0){
			return;
		}
		
		setaPortaEquipamento(row);
		
		super.repetirExame();
	}

	private void setaPortaEquipamento(int row) {
		String xmlValores = (String) tabelaExames.getValueAt(row, getColIndice("Valores"));
		Map<String,Object> xmlVlrMap = StringUtil.getMapDeXML(xmlValores);
		
		JComboBox equipamentos = getComboEquipamentos();
		
		// The exact key is tried first; if it is absent or blank, the scan below takes the first
		// key that the map's iterator yields starting with that name.
		if(xmlVlrMap.containsKey(ASTMRecordParser.ENDERECO_PORTA) && !Funcoes.textoVazio(xmlVlrMap.get(ASTMRecordParser.ENDERECO_PORTA).toString()) && equipamentos != null){
			setPortaEnvio(xmlVlrMap.get(ASTMRecordParser.ENDERECO_PORTA).toString(), equipamentos);
		} else if(equipamentos != null && xmlValores.contains(ASTMRecordParser.ENDERECO_PORTA)){
			String key;
			for (Iterator it = xmlVlrMap.keySet().iterator(); it.hasNext();) {
				key = (String) it.next();
				if(key.startsWith(ASTMRecordParser.ENDERECO_PORTA)){
					setPortaEnvio(xmlVlrMap.get(key).toString(), equipamentos);
					break;
				}
			}
		}
		
	}

	private void setPortaEnvio(String enderecoPorta, JComboBox equipamentos) {
		int pos = -1;
		
		// Ports are compared ignoring case, and every combo item is cast to ConfiguracaoSerial;
		// with no match the current selection is left unchanged.
		for (int i = 0; i < equipamentos.getItemCount(); i++) {
			if(((ConfiguracaoSerial) equipamentos.getItemAt(i)).getPorta().equalsIgnoreCase(enderecoPorta)){
				pos = i;
				break;
			}
		}
		
		if(pos > -1){
			equipamentos.setSelectedIndex(pos);
			
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
