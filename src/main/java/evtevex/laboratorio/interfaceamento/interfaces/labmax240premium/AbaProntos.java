/*
 * Extends the ready-results tab so that repeating an exam first selects, in the equipment combo
 * box, the serial port recorded for the selected row. The port address is read from the XML in the
 * row's Valores column. It is matched against each ConfiguracaoSerial's port before the inherited
 * repeat runs.
 */
package evtevex.laboratorio.interfaceamento.interfaces.labmax240premium;

import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultProntos;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;

public class AbaProntos extends AbaDefaultProntos {

    public AbaProntos(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    public void repetirExame() {
        // seta porta do equipamento
        int row = tabelaExames.getSelectedRow();
        // With no row selected nothing happens, not even the inherited repeat.
        if (row < 0) {
            return;
        }
        setaPortaEquipamento(row);
        super.repetirExame();
    }

    private void setaPortaEquipamento(int row) {
        String xmlValores =
                (String) tabelaExames.getValueAt(row, getColIndice("Valores"));
        Map<String, Object> xmlVlrMap = StringUtil.getMapDeXML(xmlValores);

        JComboBox equipamentos = getComboEquipamentos();

        // The exact key enderecoPorta is used when its value is non-empty. Otherwise, if the raw
        // XML mentions it at all, the first map key starting with that prefix is used, in whatever
        // order the map yields its keys.
        if (xmlVlrMap.containsKey("enderecoPorta") &&
                !Funcoes.textoVazio(xmlVlrMap.get("enderecoPorta").toString()) &&
                equipamentos != null) {
            setPortaEnvio(xmlVlrMap.get("enderecoPorta").toString(), equipamentos);
        } else if (equipamentos != null && xmlValores.contains("enderecoPorta")) {
            for (String key : xmlVlrMap.keySet()) {
                if (key.startsWith("enderecoPorta")) {
                    setPortaEnvio(xmlVlrMap.get(key).toString(), equipamentos);
                    break;
                }
            }
        }
    }

    private void setPortaEnvio(String enderecoPorta, JComboBox equipamentos) {
        // Port comparison ignores case. If no entry matches, the combo's selection is left
        // unchanged.
        int pos = -1;
        for (int i = 0; i < equipamentos.getItemCount(); i++) {
            if (((ConfiguracaoSerial) equipamentos.
                    getItemAt(i)).getPorta().equalsIgnoreCase(enderecoPorta)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            equipamentos.setSelectedIndex(pos);
            try { // espera seleção de porta
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
