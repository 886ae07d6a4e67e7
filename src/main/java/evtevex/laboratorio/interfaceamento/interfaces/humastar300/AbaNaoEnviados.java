/*
 * Pending-send tab for the Humastar 300 whose batch action opens an ExameLote dialog over the
 * listed exams and sends the chosen requisitions to the equipment. Only the first chosen row is
 * used to find the serial port configuration.
 */
package evtevex.laboratorio.interfaceamento.interfaces.humastar300;

import evtevex.comum.Acesso;
import evtevex.comum.ParametrosGerais;
import evtevex.laboratorio.interfaceamento.AbstractInterfaceamento;
import evtevex.laboratorio.interfaceamento.abas.AbaDefaultNaoEnviados;
import evtevex.laboratorio.interfaceamento.configuracao.ConfiguracaoSerial;
import evtevex.laboratorio.interfaceamento.util.ExameLote;

import java.util.ArrayList;

import javax.swing.JFrame;

public class AbaNaoEnviados extends AbaDefaultNaoEnviados{

    public AbaNaoEnviados(JFrame parent, AbstractInterfaceamento equip) {
        super(parent, equip);
    }

    @Override
    protected void lote() {
        // Runs only when the user holds that access code and the tab lists at least one exam.
        if (Acesso.getAcesso(1001001003L)
                && (exames != null) && (exames.size() > 0)) {
            ExameLote tela = new ExameLote(owner, exames, getColIndice("Código"), getColIndice("Tubo"),
                    getColIndice("Paciente"), getColIndice("Exame"), getColIndice("Contador"), equipamento);
            tela.setVisible(true);
            ArrayList requisicoes = tela.getRequisicoes();
            if ((requisicoes != null) && (requisicoes.size() > 0)) {
                Object[] req = (Object[]) requisicoes.get(0);
                // The branch code is the leading digits of the first row's code. Together with
                // that row's interface code, it picks the port, and the whole list is sent through
                // that one listener.
                String requisicao = req[getColIndice("Código")].toString();
                String fil_codigo = requisicao.substring(0, ParametrosGerais.getDigitosTuboFilial());
                String int_codigo = req[getColIndice("Interface")].toString();
                ConfiguracaoSerial c = getConfiguracaoPorta(fil_codigo, int_codigo);
                InterfaceListener listener = (InterfaceListener) c.getInterfacementoListener();
                listener.transmitirLote(requisicoes, this);
            }
        }
    }

}
