/*
 * Not-sent tab for the BTLyzer 150 that replaces the default batch action. The batch dialog is
 * opened only when the access check passes and the tab holds exams. The first chosen row selects
 * the serial port configuration, and that port's listener receives the whole selection. The
 * listener then builds the work records, writes them to the port and updates the exam situations.
 */
package evtevex.laboratorio.interfaceamento.interfaces.bt150;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.ExameLote;

import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados {

    public AbaNaoEnviados(JFrame owner, AbstractInterfaceamento equip) {
        super(owner, equip);
    }

    /**
     * Every selected row goes through the listener of the first row's port, so a mixed selection
     * is sent through one interface. The cast assumes that port's listener is the bt150
     * InterfaceListener.
     */
    protected void lote() {
        if (Acesso.getAcesso(1001001003L) && exames != null && exames.size() > 0) {
            ExameLote tela = new ExameLote(owner, exames, getColIndice("Código"), getColIndice("Tubo"), getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
            tela.setVisible(true);
            ArrayList requisicoes = tela.getRequisicoes();
            if (requisicoes != null && requisicoes.size() > 0) {
                Object[] req = (Object[]) requisicoes.get(0);
                String requisicao = req[getColIndice("Código")].toString();
                // "Código" begins with the branch digits. For example, with 2 branch digits,
                // "0112345" gives fil_codigo "01".
                String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String int_codigo = req[getColIndice("Interface")].toString();
                ConfiguracaoSerial c = getConfiguracaoPorta(fil_codigo, int_codigo);
                InterfaceListener listener = (InterfaceListener) c.getInterfacementoListener();
                listener.transmitirLote(requisicoes, this);
            }

        }
    }

}
